/*
 * Packs one terminal cell into a single long and reads it back. Bits 0-15 hold the character, bits
 * 16-23 the background color index and bits 24-31 the foreground color index. Bits 32-41 are one
 * flag each, from bold to new line, and bits 42 and 43 mark whether the background and foreground
 * colors are set. All methods are static and pure: each setter returns the changed long, and the
 * caller must store it.
 */
package com.valmenex.terminal;

/**
 * A class to manage terminal buffer elements (setter, getter, etc)
 */
public final class BufferElementManager {

	/**
	 * A bare character with every attribute and color-flag bit at zero, so both colors read back
	 * as -1.
	 */
	public static final long EMPTY_ELEMENT = (short) ' ';
	public static final long FILL_ELEMENT = (short) 'E';
	
	//Character
	private static final long CH_MASK = 0xFFFFL;
	// background color
	private static final long COLOR_MASK = 0xFFL;
	/**
	 * The background index sits in bits 16-23, and COLOR_MASK trims a shifted value back to those
	 * 8 bits.
	 */
	private static final long COLOR_BG_MASK = 0xFF0000L;
    private static final long COLOR_BG_OFFSET = 16L;
	/**
	 * This flag is set once a background color is chosen, so index 0 can be told apart from no
	 * color.
	 */
	private static final long COLOR_BG_FLAG_MASK = 0x40000000000L;
	private static final long COLOR_BG_FLAG_OFFSET = 42L;
	// foreground color
	private static final long COLOR_FG_MASK = 0xFF000000L;
	private static final long COLOR_FG_OFFSET = 24L;
	private static final long COLOR_FG_FLAG_MASK = 0x80000000000L;
	private static final long COLOR_FG_FLAG_OFFSET = 43L;
	
	/**
	 * Keeps every bit above the character, so setChar swaps the character without touching colors
	 * or attributes.
	 */
	private static final long PARAMS_RESET = 0xFFFFFFFFFFFF0000L;
	
	/**
	 * Each attribute takes one bit, from 32 (bold) to 41 (new line), and every OFFSET is the bit
	 * position of its MASK.
	 */
	private static final long BOLD_OFFSET = 32L;
	private static final long BOLD_MASK = 0x100000000L;
	
	private static final long ITALIC_OFFSET = 33L;
	private static final long ITALIC_MASK = 0x200000000L;
	
	private static final long UNDERLINE_OFFSET = 34L;
	private static final long UNDERLINE_MASK = 0x400000000L;
	
	private static final long INVERSE_OFFSET = 35L;
	private static final long INVERSE_MASK = 0x800000000L;
	
	private static final long HIGHLIGHT_OFFSET = 36L;
	private static final long HIGHLIGHT_MASK = 0x1000000000L;
	
	private static final long ALT_OFFSET = 37L;
	private static final long ALT_MASK = 0x2000000000L;
	
	private static final long GUARD_OFFSET = 38L;
	private static final long GUARD_MASK = 0x4000000000L;
	
	private static final long BLINK_SLOW_OFFSET = 39L;
	private static final long BLINK_SLOW_MASK = 0x8000000000L;
	
	private static final long BLINK_RAPID_OFFSET = 40L;
	private static final long BLINK_RAPID_MASK = 0x10000000000L;
	
	private static final long NEW_LINE_OFFSET = 41L;
	private static final long NEW_LINE_MASK = 0x20000000000L;
	
	/**
	 * Isolates a single flag after it has been shifted down to bit 0.
	 */
	private static final long OPTION_MASK = 1L;
	
	/**
	 * The class holds only static methods, so the constructor is private.
	 */
	private BufferElementManager () {}

	public static char getChar(long bufferValue) {
		// The low 16 bits hold exactly one UTF-16 code unit, so the cast loses nothing.
		return (char) (bufferValue & CH_MASK);
	}
	
	public static int getColorBG(long bufferValue) {
		// Adds the set flag to the stored index and subtracts one. Index 5 with the flag set gives
		// 5 + 1 - 1 = 5, while a cleared cell gives 0 + 0 - 1 = -1, the default. A value above 255
		// comes back as its low byte, so 300 reads as 44.
		return (int) ((bufferValue >>> COLOR_BG_OFFSET) & COLOR_MASK) + (int) ((bufferValue >>> COLOR_BG_FLAG_OFFSET) & OPTION_MASK) - 1;
	}
	
	public static int getColorFG(long bufferValue) {
		// Same decoding as getColorBG, using bits 24-31 and flag bit 43.
		return (int) ((bufferValue >>> COLOR_FG_OFFSET) & COLOR_MASK) + (int) ((bufferValue >>> COLOR_FG_FLAG_OFFSET) & OPTION_MASK) - 1;
	}
	
	public static boolean isBold(long bufferValue) {
		// The unsigned shift moves the bold bit to position 0 and OPTION_MASK isolates it. The
		// other is-getters follow the same pattern with their own offsets.
		return (((bufferValue >>> BOLD_OFFSET) & (OPTION_MASK)) != 0);
	}
    
	public static boolean isItalic(long bufferValue) {
		return (((bufferValue >>> ITALIC_OFFSET) & (OPTION_MASK)) != 0);
	}
    
	public static boolean isUnderline(long bufferValue) {
		return (((bufferValue >>> UNDERLINE_OFFSET) & (OPTION_MASK)) != 0);
	}
    
	public static boolean isInverse(long bufferValue) {
		return (((bufferValue >>> INVERSE_OFFSET) & (OPTION_MASK)) != 0);
	}
    
	public static boolean isHighLight(long bufferValue) {
		return (((bufferValue >>> HIGHLIGHT_OFFSET) & (OPTION_MASK)) != 0);
	}
    
	public static boolean isALT(long bufferValue) {
		return (((bufferValue >>> ALT_OFFSET) & (OPTION_MASK)) != 0);
	}
	
	public static boolean isGuard(long bufferValue)	{
		 return (((bufferValue >>> GUARD_OFFSET) & (OPTION_MASK)) != 0);
	}
	
	public static boolean isBlinkSlow(long bufferValue) {
		return (((bufferValue >>> BLINK_SLOW_OFFSET) & (OPTION_MASK)) != 0);
	}
	
	public static boolean isBlinkRapid(long bufferValue) {
		return (((bufferValue >>> BLINK_RAPID_OFFSET) & (OPTION_MASK)) != 0);
	}
	
	public static boolean isNewLine(long bufferValue) {
		// The new-line bit is written only by setNewLineMask. It survives setChar, but setParams
		// clears it.
		return (((bufferValue >>> NEW_LINE_OFFSET) & (OPTION_MASK)) != 0);
	}
	
	/**
	 * Rebuilds the cell from its character alone, so any attribute passed as false ends up
	 * cleared, and so does the new-line bit.
	 */
	public static long setParams(long bufferValue, int colorBGValue, int colorFGValue, boolean bold, boolean italic,
                                 boolean underline, boolean inverse, boolean highLight, boolean alt, boolean guard, boolean slow,
                                 boolean rapid) {
		long bufferValueTMP = (bufferValue & CH_MASK);
		
		// Only the low byte of each color is kept; -1 leaves the flag clear and reads back as
		// the default.
		bufferValueTMP = setColorBG(bufferValueTMP, colorBGValue);
		bufferValueTMP = setColorFG(bufferValueTMP, colorFGValue);
		
		// Each true flag ORs in its bit. A false one needs no action, because the bit is already
		// zero after keeping only the character.
		if (bold) {
            bufferValueTMP |= BOLD_MASK;
        }
        
		if (italic){
            bufferValueTMP |= ITALIC_MASK;
        }
        
		if (underline) {
            bufferValueTMP |= UNDERLINE_MASK;
        }
        
		if (inverse) {
            bufferValueTMP |= INVERSE_MASK;
        }
        
		if (highLight) {
            bufferValueTMP |= HIGHLIGHT_MASK;
        }
        
		if (alt) {
            bufferValueTMP |= ALT_MASK;
        }
        
		if (guard) {
            bufferValueTMP |= GUARD_MASK;
        }
        
		if (slow) {
            bufferValueTMP |= BLINK_SLOW_MASK;
        }
        
		if (rapid) {
            bufferValueTMP |= BLINK_RAPID_MASK;
        }
        
		return bufferValueTMP;
	}
	
	//set char
	public static long setChar(long bufferValue, char chValue) {
		long bufferValueTMP = bufferValue & PARAMS_RESET;
		// A char widens to a non-negative value below 65536, so the OR stays within the 16 bits
		// just cleared.
		bufferValueTMP |= chValue;
		return bufferValueTMP;
	}

	// background color
	public static long setColorBG(long bufferValue, int colorValue) {
		long colorOffset		= 0;
		long colorDefaultValue	= 1;
		
		// Only -1 means the default color, and it stores both index and flag as zero. Every other
		// int, negatives included, keeps its low byte and sets the flag, so -2 stores 254.
		if (colorValue == -1) {
			colorOffset			= 0;
			colorDefaultValue	= 0;
		} else {
			colorOffset			= (colorValue & 255L);
			colorDefaultValue	= 1;
		}
		
		// The old index and flag are cleared before the OR, or bits from the previous color would
		// merge with the new one.
		return ((colorOffset << COLOR_BG_OFFSET) | (colorDefaultValue << COLOR_BG_FLAG_OFFSET)) | (bufferValue & ~(COLOR_BG_MASK | COLOR_BG_FLAG_MASK));
	}
	
	// foreground color
	public static long setColorFG(long bufferValue, int colorValue) {
		long colorOffset		= 0;
		long colorDefaultValue	= 1;
		
		if (colorValue == -1)
		{
			colorOffset = 0;
			colorDefaultValue = 0;
		}
		else
		{
			colorOffset = (colorValue & 255L);
			colorDefaultValue = 1;
		}
		
		return ((colorOffset << COLOR_FG_OFFSET) | (colorDefaultValue << COLOR_FG_FLAG_OFFSET) | (bufferValue & ~(COLOR_FG_MASK | COLOR_FG_FLAG_MASK)));
	}
	
	public static long setBold(long bufferValue, boolean boldValue) {
		// Clearing first makes the call work both ways: false removes the bit, and true sets it
		// whatever its previous state. Every set method below repeats this.
		long bufferValueTMP = bufferValue & ~BOLD_MASK;
		if (boldValue) {
            bufferValueTMP |= BOLD_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setItalic(long bufferValue, boolean italicValue) {
		long bufferValueTMP = bufferValue & ~ITALIC_MASK;
		if (italicValue) {
            bufferValueTMP |= ITALIC_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setUnderline(long bufferValue, boolean underlineValue) {
		long bufferValueTMP = bufferValue & ~UNDERLINE_MASK;
		if (underlineValue) {
            bufferValueTMP |= UNDERLINE_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setInverse(long bufferValue, boolean inverseValue) {
		long bufferValueTMP = bufferValue & ~INVERSE_MASK;
		if (inverseValue) {
            bufferValueTMP |= INVERSE_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setHighLight(long bufferValue, boolean highLightValue) {
		long bufferValueTMP = bufferValue & ~HIGHLIGHT_MASK;
		if (highLightValue) {
            bufferValueTMP |= HIGHLIGHT_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setAlt(long bufferValue, boolean altValue) {
		long bufferValueTMP = bufferValue & ~ALT_MASK;
		if (altValue) {
            bufferValueTMP |= ALT_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setGuard(long bufferValue, boolean guardValue) {
		long bufferValueTMP = bufferValue & ~GUARD_MASK;
		if (guardValue){
            bufferValueTMP |= GUARD_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setBlinkSlow(long bufferValue, boolean slowValue) {
		long bufferValueTMP = bufferValue & ~BLINK_SLOW_MASK;
		if (slowValue) {
            bufferValueTMP |= BLINK_SLOW_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setBlinkRapid(long bufferValue, boolean rapidValue) {
		long bufferValueTMP = bufferValue & ~BLINK_RAPID_MASK;
		if (rapidValue) {
            bufferValueTMP |= BLINK_RAPID_MASK;
        }
		return bufferValueTMP;
	}
	
	public static long setNewLineMask(long bufferValue, boolean newLine) {
		long bufferValueTMP = bufferValue & ~NEW_LINE_MASK;
		if (newLine) {
            bufferValueTMP |= NEW_LINE_MASK;
        }
		return bufferValueTMP;
	}
}

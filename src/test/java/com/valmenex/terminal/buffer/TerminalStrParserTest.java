/*
 * Feeds text with escape sequences to a TerminalStrParser bound to a 4-row, 10-column xterm
 * display, then checks the display's buffer, decoded through BufferElementManager, against the
 * expected rows, characters and attributes. Replies the display sends through its query listener
 * are collected in mReplies, in the order their queries were parsed. screen() and text() turn each
 * row of packed long elements into a string with trailing blanks dropped, so an empty row compares
 * as an empty string.
 */
package com.valmenex.terminal.buffer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalDisplayQuery;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalDisplayFactory;

/**
 * The terminal engine as a session drives it: output from the server, with its escape sequences,
 * parsed into the screen buffer the widget draws; replies to queries go back to the channel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalStrParserTest {

    private TerminalDisplay mDisplay;
    private TerminalStrParser mParser;
    private final List<String> mReplies = new ArrayList<>();

    @Before
    public void setUp() {
        // The display is 4 rows of 10 columns, as the expected rows show: "0123456789wrap" wraps
        // after ten characters.
        mDisplay = TerminalDisplayFactory.createTerminalDisplay("xterm", 4, 10);
        mDisplay.setOnTerminalDisplayQueryListener(new TerminalDisplayQuery() {
            @Override
            public void onTerminalQuery(byte[] reply) {
                mReplies.add(new String(reply));
            }

            @Override
            public void onResizeRequest(int rows, int columns) {
            }
        });
        mParser = new TerminalStrParser(mDisplay);
    }

    @Test
    public void textLineBreaksCursorMovesAndErasesMakeTheScreen() {
        // Backspace steps back onto b, so c overwrites it, and the tab goes to the stop at index
        // 8, which gives "ac", six blanks, then z.
        mParser.parse("$ ls\r\nab\bc\tz\r\n");
        mParser.parse("0123456789wrap");
        assertEquals(Arrays.asList("$ ls", "ac      z", "0123456789", "wrap"), screen());

        // Cursor to row 1 column 3, overwrite; then erase to the end of row 2 from column 2.
        mParser.parse("\033[1;3HLS\033[2;2H\033[K");
        // CSI positions are 1-based, so 1;3 is index 2, where "LS" covers "ls"; 2;2 followed by K
        // keeps only the "a" at index 0.
        assertEquals(Arrays.asList("$ LS", "a", "0123456789", "wrap"), screen());

        // A line feed on the last row scrolls the screen up by one.
        mParser.parse("\033[4;1H\nend");
        // The cursor stays in column 0 through the line feed, so "end" starts the new bottom row
        // and "$ LS" scrolls off.
        assertEquals(Arrays.asList("a", "0123456789", "wrap", "end"), screen());

        // Erase the whole screen; the cursor stays where it was.
        mParser.parse("\033[2J!");
        // After "end" the cursor is at index 3 of row 4, so "!" lands there on the cleared screen.
        assertEquals(Arrays.asList("", "", "", "   !"), screen());
    }

    @Test
    public void coloursAndAttributesApplyToTheCharactersThatFollow() {
        // A sequence split over two reads of the channel still counts.
        mParser.parse("a\033[1;3");
        // "1;31m" completes to bold with foreground 1; 0m resets; 38;5;208 picks 256-colour index
        // 208; 44m adds background 4 and keeps that foreground.
        mParser.parse("1mb\033[0mc\033[38;5;208md\033[44me");
        long[] row = mDisplay.getDisplayData()[0];
        assertEquals("abcde", text(row));
        assertEquals(false, BufferElementManager.isBold(row[0]));
        assertEquals(true, BufferElementManager.isBold(row[1]));
        assertEquals(1, BufferElementManager.getColorFG(row[1]));
        assertEquals(false, BufferElementManager.isBold(row[2]));
        assertEquals(BufferElementManager.getColorFG(row[0]), BufferElementManager.getColorFG(row[2]));
        assertEquals(208, BufferElementManager.getColorFG(row[3]));
        assertEquals(208, BufferElementManager.getColorFG(row[4]));
        assertEquals(4, BufferElementManager.getColorBG(row[4]));
    }

    @Test
    public void queriesAreAnsweredAndTheAlternateScreenGivesTheShellScreenBack() {
        mParser.parse("one\r\ntwo\033[6n\033[c");
        // After "two" the cursor is at row 2, 1-based column 4, which the 6n report gives; the c
        // query is answered with the terminal id, second because it was parsed second.
        assertEquals(Arrays.asList("\033[2;4R", new String(mDisplay.getTerminalId())), mReplies);

        // A full-screen program (less, vi) works on the alternate screen and leaves it as it was.
        mParser.parse("\033[?1049h\033[Hpager\033]0;title\007");
        // The title OSC ends at BEL and draws nothing, and the alternate screen starts blank, so
        // only "pager" shows.
        assertEquals(Arrays.asList("pager", "", "", ""), screen());
        mParser.parse("\033[?1049l!");
        assertEquals(Arrays.asList("one", "two!", "", ""), screen());
    }

    @Test
    public void titlesRepeatsLineEditsAndInsertModeLeaveTheRestOfTheOutputShowing() {
        // A title ended by ESC \ instead of BEL; the text after it still shows.
        mParser.parse("\033]0;title\033\\ok a\033[3bZ");
        // "ok a" is followed by CSI 3 b, which repeats the last printed "a" three times before Z.
        assertEquals(Arrays.asList("ok aaaaZ", "", "", ""), screen());

        // Delete line and insert line on the bottom row of the screen.
        mParser.parse("\r\n2\r\n3\r\n4\033[M");
        // After "4" the cursor is on the bottom row, so M removes that row and a blank one takes
        // its place.
        assertEquals(Arrays.asList("ok aaaaZ", "2", "3", ""), screen());
        mParser.parse("x\033[L");
        assertEquals(Arrays.asList("ok aaaaZ", "2", "3", ""), screen());

        // Insert mode with the cursor past the last column, then auto-wrap turned off.
        mParser.parse("\033[H\033[4h0123456789\033[?7lX\033[4l\033[?7h\r\n!");
        // In insert mode the ten digits push "ok aaaaZ" wholly off the 10-column row; the CR LF
        // then moves to row 2, where "!" overwrites "2".
        assertEquals(Arrays.asList("0123456789", "!", "3", ""), screen());
    }

    @Test
    public void attributesTheTerminalDoesNotDrawLeaveTheOthersAndInsertedBlanksHaveNone() {
        // 31;7 makes a red and inverse, 27 drops inverse for b, and 3 leaves red on c. After 0m,
        // the CR and CSI 2 @ insert two blanks at column 0, which shifts the row right.
        mParser.parse("\033[31;7ma\033[27mb\033[3mc\033[0mxyz\r\033[2@");
        long[] row = mDisplay.getDisplayData()[0];
        assertEquals("  abcxyz", text(row));
        assertEquals(-1, BufferElementManager.getColorFG(row[0]));
        assertEquals(-1, BufferElementManager.getColorBG(row[0]));
        assertEquals(true, BufferElementManager.isInverse(row[2]));
        assertEquals(false, BufferElementManager.isInverse(row[3]));
        assertEquals(1, BufferElementManager.getColorFG(row[4]));
    }

    private List<String> screen() {
        List<String> rows = new ArrayList<>();
        for (long[] row : mDisplay.getDisplayData()) {
            rows.add(text(row).replaceAll(" +$", ""));
        }
        return rows;
    }

    /**
     * Joins getChar of every element and strips trailing blanks, so inner blanks, such as those
     * before "!", remain.
     */
    private static String text(long[] row) {
        StringBuilder text = new StringBuilder();
        for (long element : row) {
            text.append(BufferElementManager.getChar(element));
        }
        return text.toString().replaceAll(" +$", "");
    }
}

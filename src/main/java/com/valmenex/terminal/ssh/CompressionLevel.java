/*
 * Maps each level to and from its position in declaration order, Disabled 0 through High 4; a null
 * level or an out-of-range index falls back to Disabled.
 */
package com.valmenex.terminal.ssh;

/**
 * Compression level
 * 
 */
public enum CompressionLevel {
    Disabled, 
    Low,
    Normal,
    Good,
    High,
    ;
    
    public static int getValue(CompressionLevel level) {
        for (int value = 0; value < values().length; ++value) {
            if (values()[value] == level) {
                return value;
            }
        }
        
        return 0;
    }
    
    public static CompressionLevel getLevel(int level) {
        return level < values().length && level >= 0 ? values()[level] : Disabled;
    }
    
}

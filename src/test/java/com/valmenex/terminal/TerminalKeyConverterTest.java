package com.valmenex.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TerminalKeyConverterTest {

    @Test
    public void ctrlLettersAndSpecialsBecomeControlCodes() {
        assertEquals(3, TerminalKeyConverter.convertToControl('c'));
        assertEquals(3, TerminalKeyConverter.convertToControl('C'));
        assertEquals(0, TerminalKeyConverter.convertToControl(' '));
        assertEquals(127, TerminalKeyConverter.convertToControl('?'));
        assertEquals('1', TerminalKeyConverter.convertToControl('1'));
    }

    @Test
    public void arrowKeySendsItsEscapeSequence() {
        assertArrayEquals("\u001bOA".toCharArray(), TerminalKeyConverter.decodeKey(TerminalKeys.Key_UpArrow));
    }
}

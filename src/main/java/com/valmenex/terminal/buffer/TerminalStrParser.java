package com.valmenex.terminal.buffer;

import com.valmenex.terminal.display.TerminalDisplay;

public class TerminalStrParser {

    public static final char START_HEADER = '\033';
    public static final char HEADER_CSI = '[';
    public static final char HEADER_QUESTION_CSI = '?';
    public static final char HEADER_OSC = ']';
    public static final char HEADER_SWITCHON = '(';
    public static final char HEADER_SWITCHOFF = ')';
    public static final char HEADER_SCREEN = '#';
    public static final char DELIMETR = ';';

    private static final int sStateDefaultChar = 0;
    private static final int sStateESC = 1;
    private static final int sStateCSI = 2;
    private static final int sStateOSC = 3;
    private static final int sStateSwitchOn = 4;
    private static final int sStateSwitchOff = 5;
    private static final int sStateScreen = 6;
    private static final int sStateQuestionCSI = 7;


    private TerminalDisplay mTerminalDisplay;
    private int STATE = sStateDefaultChar;
    private int mParamCurrentNumber = 0;
    private int[] mParams = new int[30];

    private boolean mIsBufferLocked;

    public TerminalStrParser(TerminalDisplay terminalDisplay) {
        mTerminalDisplay = terminalDisplay;
    }

    public void setBufferLocked(boolean isBufferLocked) {
        mIsBufferLocked = isBufferLocked;
    }

    public boolean isBufferLocked() {
        return mIsBufferLocked;
    }

    public void parse(String str) {
        char[] chars = str.toCharArray();
        int charsLength = str.length();
        for (int i = 0; i < charsLength && !mIsBufferLocked; i++) {
            handleChar(chars[i]);
        }
    }

    // Feeds one character into the escape-sequence state machine.
    private void handleChar(char ch) {
        switch (STATE) {
            case sStateDefaultChar:
                switch (ch) {
                    case START_HEADER:
                        STATE = sStateESC;
                        break;

                    default:
                        mTerminalDisplay.addChar(ch);
                        break;
                }
                break;
            case sStateESC:
                switch (ch) {
                    case '7':
                        mTerminalDisplay.saveCursor();
                        STATE = sStateDefaultChar;
                        break;
                    case '8':
                        mTerminalDisplay.restoreCursor();
                        STATE = sStateDefaultChar;
                        break;
                    case '6': {
                        STATE = sStateDefaultChar;
                        resetParser();
                        break;
                    }
                    case 'Z':
                        STATE = sStateDefaultChar;
                        break;
                    case 'F':
                        STATE = sStateDefaultChar;
                        break;
                    case 'c':
                        STATE = sStateDefaultChar;
                        break;
                    case 'l':
                        STATE = sStateDefaultChar;
                        break;
                    case 'm':
                        STATE = sStateDefaultChar;
                        break;
                    case 'n':
                        STATE = sStateDefaultChar;
                        break;
                    case 'o':
                        STATE = sStateDefaultChar;
                        break;
                    case '|':
                        STATE = sStateDefaultChar;
                        break;
                    case '}':
                        STATE = sStateDefaultChar;
                        break;
                    case '~':
                        STATE = sStateDefaultChar;
                        break;
                    case 'N':
                        STATE = sStateDefaultChar;
                        break;
                    case 'O':
                        STATE = sStateDefaultChar;
                        break;
                    case 'P':
                        STATE = sStateDefaultChar;
                        break;
                    case 'X':
                        STATE = sStateDefaultChar;
                        break;
                    case '=':
                        STATE = sStateDefaultChar;
                        break;
                    case '>':
                        STATE = sStateDefaultChar;
                        break;
                    case 'D':
                        mTerminalDisplay.scrollWindow(false);
                        STATE = sStateDefaultChar;
                        resetParser();
                        break;
                    case 'E':
                        mTerminalDisplay.moveToNextLine();
                        STATE = sStateDefaultChar;
                        resetParser();
                        break;
                    case 'H':
                        mTerminalDisplay.setTabStop();
                        STATE = sStateDefaultChar;
                        break;
                    case 'M':
                        mTerminalDisplay.scrollWindow(true);
                        STATE = sStateDefaultChar;
                        resetParser();
                        break;
                    case 'V':
                        mTerminalDisplay.setGuardArea(true);
                        STATE = sStateDefaultChar;
                        break;
                    case 'W':
                        mTerminalDisplay.setGuardArea(false);
                        STATE = sStateDefaultChar;
                        break;
                    case HEADER_CSI:
                        STATE = sStateCSI;
                        break;
                    case HEADER_OSC:
                        STATE = sStateOSC;
                        break;
                    case HEADER_SWITCHON:
                        STATE = sStateSwitchOn;
                        break;
                    case HEADER_SWITCHOFF:
                        STATE = sStateSwitchOff;
                        break;
                    case HEADER_SCREEN:
                        STATE = sStateScreen;
                        break;
                    case HEADER_QUESTION_CSI:
                        STATE = sStateQuestionCSI;
                        break;
                    default:
                        STATE = sStateDefaultChar;
                        break;
                }
                break;
            case sStateSwitchOn:
            case sStateSwitchOff:
                switch (ch) {
                    case '0':
                        mTerminalDisplay.getScreenBackBuffer().getSettings().setIsAlternativeCharset(true);
                        STATE = sStateDefaultChar;
                        break;
                    case 'A':
                        mTerminalDisplay.getScreenBackBuffer().getSettings().setIsAlternativeCharset(false);
                        STATE = sStateDefaultChar;
                        break;
                    case 'B':
                        mTerminalDisplay.getScreenBackBuffer().getSettings().setIsAlternativeCharset(false);
                        STATE = sStateDefaultChar;
                        break;
                    default:
                        mTerminalDisplay.writeSpecial(ch);
                        STATE = sStateDefaultChar;
                        break;
                }
                break;
            case sStateScreen:
                switch (ch) {
                    case '3':
                        STATE = sStateDefaultChar;
                        break;
                    case '4':
                        STATE = sStateDefaultChar;
                        break;
                    case '5':
                        STATE = sStateDefaultChar;
                        break;
                    case '6':
                        STATE = sStateDefaultChar;
                        break;
                    case '8':
                        mTerminalDisplay.setScreenAligmentDisplay();
                        STATE = sStateDefaultChar;
                        break;
                    default:
                        mTerminalDisplay.writeSpecial(ch);
                        STATE = sStateDefaultChar;
                        break;
                }
                break;
            case sStateCSI:
                switch (ch) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        mParams[mParamCurrentNumber] *= 10;
                        mParams[mParamCurrentNumber] += (ch - '0');
                        break;
                    case DELIMETR:
                        nextParam();
                        break;
                    case 'P':
                        mTerminalDisplay.makeDeleteCharacters(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case '@':
                        mTerminalDisplay.insertBlank(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'i':
                        resetParser();
                        break;
                    case 'm':
                        mTerminalDisplay.changeCharsAttrs(mParams, mParamCurrentNumber);
                        resetParser();
                        break;
                    case 'h':
                        mTerminalDisplay.setModes(mParams[0], true);
                        resetParser();
                        break;
                    case 'l':
                        mTerminalDisplay.setModes(mParams[0], false);
                        resetParser();
                        break;
                    case 'c':
                        mTerminalDisplay.sendTerminalAnswer(mTerminalDisplay.getTerminalId());
                        resetParser();
                        break;
                    case 'H':
                    case 'f':
                        mTerminalDisplay.move(mParams[1] - 1, (mTerminalDisplay.getScreenBackBuffer().isOriginMode() ? mTerminalDisplay.getScrollTop() : 0) + mParams[0] - 1, mTerminalDisplay.getScreenBackBuffer().isOriginMode() ? 2 : 0);
                        resetParser();
                        break;
                    case 'r':
                        mTerminalDisplay.setMargins(mParams[0] - 1, mParams[1] - 1);
                        resetParser();
                        break;
                    case 'A':
                        mTerminalDisplay.move(mTerminalDisplay.getCursorX(), mTerminalDisplay.getScreenCursorY() - (mParams[0] == 0 ? 1 : mParams[0]), 1);
                        resetParser();
                        break;
                    case 'd':
                        mTerminalDisplay.setVerticalPositionAbsolute(mParams[0]);
                        resetParser();
                        break;
                    case 'J':
                        mTerminalDisplay.clearScreen(mParams[0]);
                        resetParser();
                        break;
                    case 'K':
                        mTerminalDisplay.clearLine(mParams[0]);
                        resetParser();
                        break;
                    case 'p':
                    case 'q':
                    case 's':
                    case 't':
                    case 'u':
                    case 'v':
                    case 'w':
                    case 'x':
                    case 'y':
                    case 'z':
                    case '{':
                    case '|':
                    case '}':
                    case '~':
                        resetParser();
                        break;
                    case 'C':
                        mTerminalDisplay.move(mTerminalDisplay.getCursorX() + (mParams[0] == 0 ? 1 : mParams[0]), mTerminalDisplay.getScreenCursorY(), 1);
                        resetParser();
                        break;
                    case 'D':
                        mTerminalDisplay.move(mTerminalDisplay.getCursorX() - (mParams[0] == 0 ? 1 : mParams[0]), mTerminalDisplay.getScreenCursorY(), 1);
                        resetParser();
                        break;
                    case 'g':
                        mTerminalDisplay.resetTabStops(mParams[0]);
                        resetParser();
                        break;
                    case 'L':
                        mTerminalDisplay.makeInsertLines(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'M':
                        mTerminalDisplay.makeDeleteLine(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'B':
                        mTerminalDisplay.move(mTerminalDisplay.getCursorX(), mTerminalDisplay.getScreenCursorY() + (mParams[0] == 0 ? 1 : mParams[0]), 1);
                        resetParser();
                        break;
                    case 'G':
                        mTerminalDisplay.move((mParams[0] == 0 ? 1 : mParams[0]) - 1, mTerminalDisplay.getScreenCursorY(), 1);
                        resetParser();
                        break;
                    case 'e':
                        mTerminalDisplay.setVerticalPositionRelative(mParams[0]);
                        resetParser();
                        break;
                    case '`':
                        mTerminalDisplay.setCharacterPositionAbsolute((mParams[0] != 0 ? mParams[0] : 1) - 1);
                        resetParser();
                        break;
                    case 'a':
                        resetParser();
                        break;
                    case 'b':
                        mTerminalDisplay.makeRepeatCharacter(mParams[0]);
                        resetParser();
                        break;
                    case 'Z':
                        mTerminalDisplay.makeCursorBackwardTabulation(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case ' ':
                        resetParser();
                        break;
                    case 'E':
                        mTerminalDisplay.move(0, mTerminalDisplay.getScreenCursorY() + (mParams[0] == 0 ? 1 : mParams[0]), 1);
                        resetParser();
                        break;
                    case 'F':
                        mTerminalDisplay.move(0, mTerminalDisplay.getScreenCursorY() - (mParams[0] == 0 ? 1 : mParams[0]), 1);
                        resetParser();
                        break;
                    case 'X':
                        mTerminalDisplay.makeErasePsCharacters(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'I':
                        mTerminalDisplay.makeCursorForwardTabulation(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'S':
                        mTerminalDisplay.makeScroolUpPsLines(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'T':
                        mTerminalDisplay.makeScroolDownPsLines(mParams[0] != 0 ? mParams[0] : 1);
                        resetParser();
                        break;
                    case 'n':
                        mTerminalDisplay.deviceReportRequest(mParams[0], false);
                        resetParser();
                        break;
                    case HEADER_QUESTION_CSI:
                        STATE = sStateQuestionCSI;
                        break;
                    default:
                        mTerminalDisplay.writeSpecial(ch);
                        break;
                }
                break;
            case sStateQuestionCSI:
                switch (ch) {
                    case 'J':
                        resetParser();
                        break;
                    case 'h':
                        mTerminalDisplay.setPrivateModes(mParams[0], true);
                        resetParser();
                        break;
                    case 'i':
                        resetParser();
                        break;
                    case 'l':
                        mTerminalDisplay.setPrivateModes(mParams[0], false);
                        resetParser();
                        break;
                    case 'K':
                        resetParser();
                        break;
                    case 'r':
                        resetParser();
                        break;
                    case 's':
                        resetParser();
                        break;
                    case 'n':
                        mTerminalDisplay.deviceReportRequest(mParams[0], false);
                        resetParser();
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        mParams[mParamCurrentNumber] *= 10;
                        mParams[mParamCurrentNumber] += (ch - '0');
                        break;
                    case ';':
                        nextParam();
                        break;
                    default:
                        mTerminalDisplay.writeSpecial(ch);
                        break;
                }
                break;
            case sStateOSC:
                // BEL or ESC \ terminates the OSC sequence
                if (ch == '\u0007') {
                    resetParser();
                } else if (ch == START_HEADER) {
                    STATE = sStateESC;
                } else {
                    mTerminalDisplay.writeSpecial(ch);
                }
                break;
        }
    }

    private void nextParam() {
        if (mParamCurrentNumber < mParams.length - 1) {
            mParamCurrentNumber++;
        }
        mParams[mParamCurrentNumber] = 0;
    }

    private void resetParser() {
        STATE = 0;
        for (int i = 0; i <= mParamCurrentNumber; i++) {
            mParams[i] = 0;
        }
        mParamCurrentNumber = 0;
    }
}

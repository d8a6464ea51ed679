/*
 * Its ordinals 0 to 11 follow the action names at indices 16 to 27.
 */
package com.valmenex.terminal;

public enum TerminalAdditionalActionsKeys$OtherKey {
    Tab,
    Space,
    CtrlC,
    CtrlX,
    CtrlZ,
    CtrlL,
    Dot,
    Slash,
    Colon,
    Question,
    Minus,
    Dollar
}

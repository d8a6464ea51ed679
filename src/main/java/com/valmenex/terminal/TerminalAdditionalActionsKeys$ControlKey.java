/*
 * Its ordinals 0 to 6 follow the first seven action names.
 */
package com.valmenex.terminal;

public enum TerminalAdditionalActionsKeys$ControlKey {
    Disable,
    IncreaseFontSize,
    DecreaseFontSize,
    Close,
    Hide,
    SwipeRight,
    SwipeLeft
}

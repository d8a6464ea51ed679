/*
 * Two selection modes: copying text from the terminal, or pasting into it.
 */
package com.valmenex.terminal.selective;

/**
 * Mode of the selection manager.
 */
public enum State {
    copy,
    paste
}

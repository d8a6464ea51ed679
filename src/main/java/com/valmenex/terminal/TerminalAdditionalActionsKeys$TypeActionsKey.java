/*
 * Names which index range an action name fell into.
 */
package com.valmenex.terminal;

public enum TerminalAdditionalActionsKeys$TypeActionsKey {
    Control_Key,
    Terminal_Key,
    Other_Key
}

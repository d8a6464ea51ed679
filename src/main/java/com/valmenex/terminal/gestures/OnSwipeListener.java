/*
 * Callbacks the swipe detector fires on the terminal view: pinch scaling, the four swipe
 * directions, paging, home and end keys, and scrolling.
 */
package com.valmenex.terminal.gestures;

/**
 * Actions the swipe detector asks of the terminal view.
 */
public interface OnSwipeListener {

    public void pinch(float scale);

    public void bottom2top();

    public void top2bottom();

    public void left2right();

    public void right2left();

    public void pageUp();

    public void pageDown();

    public void home();

    public void end();

    public void scroll(int amount, boolean isTermscroll);
}

package com.valmenex.terminal.selective;

public interface OnManagerEventsListener {
    /**
     * @param end What pointer need to scroll
     */
    public void onScroll(int scroll,boolean end);
    public void onCancel();
    /**
     * Reports whether the scroll bar is being activated.
     */
    public void onActivateScBar(boolean scBar);
}

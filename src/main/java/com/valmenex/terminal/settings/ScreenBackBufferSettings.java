/*
 * Keeps the current text attributes (bold, underline, highlight, inverse, alternative charset,
 * slow and rapid blink, foreground and background colour) packed in one long. Each attribute is
 * read and written through BufferElementManager's static helpers. Every setter replaces the long
 * with the value the helper returns, so the object holds no other state. getCurrentSettings
 * exposes the packed value as a whole, and equals compares only that value.
 */
package com.valmenex.terminal.settings;

import com.valmenex.terminal.BufferElementManager;

public final class ScreenBackBufferSettings {
    /**
     * Packed attribute word; its bit layout is defined by BufferElementManager.
     */
    private long mCurrentSettings;

    public ScreenBackBufferSettings(){
        reset();
    }


    public boolean isBoldMode(){
        return BufferElementManager.isBold(mCurrentSettings);
    }

    public void setBoldMode(boolean isEnable){
        mCurrentSettings = BufferElementManager.setBold(mCurrentSettings, isEnable);
    }

    public boolean isUnderlineMode(){
        return BufferElementManager.isUnderline(mCurrentSettings);
    }

    public void setUnderlineMode(boolean isEnable){
        mCurrentSettings = BufferElementManager.setUnderline(mCurrentSettings, isEnable);
    }

    public boolean isHighlightMode(){
        return BufferElementManager.isHighLight(mCurrentSettings);
    }

    public void setHighLightMode(boolean isEnable){
        mCurrentSettings = BufferElementManager.setHighLight(mCurrentSettings, isEnable);
    }

    public boolean isInverseMode(){
        return BufferElementManager.isInverse(mCurrentSettings);
    }

    public void setInverseMode(boolean isEnable){
        mCurrentSettings = BufferElementManager.setInverse(mCurrentSettings, isEnable);
    }

    public boolean isAlternativeCharset() {
        return BufferElementManager.isALT(mCurrentSettings);
    }

    public void setIsAlternativeCharset(boolean isAlternative) {
        mCurrentSettings = BufferElementManager.setAlt(mCurrentSettings, isAlternative);
    }

    public void reset(){
        // Restores the packed word to a fixed start value. The constructor calls this, so a new
        // instance and a reset one compare equal.
        mCurrentSettings = 32;
    }

    public void setFontColor(int color){
        mCurrentSettings = BufferElementManager.setColorFG(mCurrentSettings, color);
    }

    public void setBackColor(int color){
        mCurrentSettings = BufferElementManager.setColorBG(mCurrentSettings, color);
    }

    public int getFontColor(){
        return BufferElementManager.getColorFG(mCurrentSettings);
    }

    public int getBackColor(){
        return BufferElementManager.getColorBG(mCurrentSettings);
    }

    public boolean isBlinkSlow() { return BufferElementManager.isBlinkSlow(mCurrentSettings); }

    public void setBlinkSlow(boolean isBlink) {
        // Turning slow blink on first clears rapid blink, so enabling slow blink never leaves
        // rapid blink set. Turning slow blink off leaves rapid blink as it is.
        if(isBlink) {
            mCurrentSettings = BufferElementManager.setBlinkRapid(mCurrentSettings, false);
        }
        mCurrentSettings = BufferElementManager.setBlinkSlow(mCurrentSettings, isBlink);
    }

    public boolean isBlinkRapid() { return BufferElementManager.isBlinkRapid(mCurrentSettings); }

    public void setBlinkRapid(boolean isBlink) {
        // Same rule in the other direction: enabling rapid blink clears slow blink first.
        if(isBlink) {
            mCurrentSettings = BufferElementManager.setBlinkSlow(mCurrentSettings, false);
        }
        mCurrentSettings = BufferElementManager.setBlinkRapid(mCurrentSettings, isBlink);
    }

    public long getCurrentSettings(){
        return mCurrentSettings;
    }

    @Override
    public String toString(){
        // Lists the class name, the four style flags and both colours, one per line with CRLF
        // endings.
        String format = "%s\r\n" + " Bold: %s\r\n" +
        " Underline: %s\r\n" +
        " Highlight: %s\r\n" +
        " Inverse: %s\r\n" +
        " FontColor: %s\r\n" +
        " BackColor: %s\r\n";
        return String.format(format, this.getClass().getName(),
                                     String.valueOf(isBoldMode()),
                                     String.valueOf(isUnderlineMode()),
                                     String.valueOf(isHighlightMode()),
                                     String.valueOf(isInverseMode()),
                                     String.valueOf(getFontColor()),
                                     String.valueOf(getBackColor()));
    }

    @Override
    public boolean equals(Object otherObject) {
        boolean retValue = false;

        // isInstance is false for null and for other types, so those never compare equal.
        if(ScreenBackBufferSettings.class.isInstance(otherObject)){
            retValue = mCurrentSettings == ((ScreenBackBufferSettings)otherObject).mCurrentSettings;
        }

        return retValue;
    }
}

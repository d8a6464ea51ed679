/*
 * Extends the SSH settings with terminal display and input options read from SharedPreferences,
 * and builds one TerminalSettings object holding the font, colors, pixel font size and backspace
 * behaviour. The three-argument constructor sets the scaled density before init, and init depends
 * on it: sizes are kept unscaled in mDefaultFontSize and multiplied by the density for the
 * settings. A connection's own font size changes only the pixel size in the settings. The
 * connection code reads these values and writes the start size back.
 */
package com.server.auditor.ssh.client.ssh;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.valmenex.terminal.TerminalAdditionalActionsKeys;
import com.valmenex.terminal.TerminalWidget;
import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.valmenex.terminal.settings.TerminalSettings;
import com.valmenex.terminal.settings.TerminalSettings.BackSpaceKeySetting;
import com.server.auditor.ssh.client.models.SshConnection;

import java.util.ArrayList;
import java.util.List;

public class SshTerminalSessionParameters
        extends SshSessionParameters
{
    private boolean mPreventSleeping;
    private boolean mAgentForwardingEnabled;
    private boolean mUseAdditionalKeyboard;
    private String mEmulationType;
    private String mDefaultColorScheme;
    private TerminalSettings mSettings;
    private int mBackBufferSize;
    private int mCursorSpeed;
    private int mShakeSensitivity;
    private boolean mCanGetOsType;
    private TerminalAdditionalActionsKeys mVolumeUpAction;
    private TerminalAdditionalActionsKeys mVolumeDownAction;
    private TerminalAdditionalActionsKeys mShakeAction;
    private float mScaledDensity;
    //fontSize, which defined in preference and original font size (that at what open keyboard)
    private int mDefaultFontSize;
    //fontSize, which used for current connection (if in preferences it was changed)
    private int mStartFontSize;

    /**
     * Shake sensitivity maps a 0 to 100 preference onto this scale: values below
     * sMinValueCloseShake give sMinValueShakeSensitivity; otherwise (100 - value) * 800 * 2 / 100
     * is used, so 50 gives 800 and 10 gives 1440.
     */
    private static final int sShakeThreshold = 800;
    private static final int sMinValueCloseShake = 10;
    private static final int sMinValueShakeSensitivity = 160;
    private static final String sIsMigratedFontSizeSettings = "isMigratedFontSize";

    /**
     * Leaves the scaled density at 0, so setDensityScreen must be called before init for the font
     * sizes to be meaningful.
     */
    public SshTerminalSessionParameters() { }

    public SshTerminalSessionParameters(SharedPreferences prefs, AssetManager mgr, SshConnection connection)
    {
        super(prefs);
        setDensityScreen(Resources.getSystem().getDisplayMetrics().scaledDensity);
        init(prefs, mgr, connection);
    }

    public void init(SharedPreferences prefs, AssetManager mgr, SshConnection connection) {
        super.init(prefs);

        mSettings = new TerminalSettings();
        String fontName = prefs.getString("fontTerminal", null);
        // Any font name other than "Monospace" is loaded from the app assets by that file name.
        if (fontName != null && !fontName.equals("Monospace")) {
            mSettings.setFont(
                    Typeface.createFromAsset(mgr, fontName)
            );
        }

        mCursorSpeed = prefs.getInt("swipe_timer_serverauditor", 2);
        String volumeUpAction = prefs.getString("volumeUp", "Disabled");
        mVolumeUpAction = new TerminalAdditionalActionsKeys(volumeUpAction);
        String volumeDownAction = prefs.getString("volumeDown", "Disabled");
        mVolumeDownAction = new TerminalAdditionalActionsKeys(volumeDownAction);
        String shakeAction = prefs.getString("shake_action", "Disabled");
        mShakeAction = new TerminalAdditionalActionsKeys(shakeAction);
        String fontSizeStr = prefs.getString("fontSize", "12");
        String backSizeStr = prefs.getString("sizeBackBuffer", "1000");
        int colorFont = prefs.getInt("colorFont", 0xff000000);
        int colorBack = prefs.getInt("colorBack", 0xffffffff);
        int colorCursor = prefs.getInt("colorCursor", 0x3200ff00);
        int colorSelection = prefs.getInt("colorSelection", 0x64000000);
        int shakeSensitivity = prefs.getInt("shake_sensitivity", 50);

        if (shakeSensitivity < sMinValueCloseShake){
            mShakeSensitivity = sMinValueShakeSensitivity;
        } else {
            int minShakeSensitivity = 100 - shakeSensitivity;
            mShakeSensitivity = minShakeSensitivity * sShakeThreshold * 2 / 100;
        }

        try {
            mBackBufferSize = Integer.parseInt(backSizeStr);
        } catch (NumberFormatException exception) {
            mBackBufferSize = Integer.parseInt("1000");
        }

        int fontSize;
        try {
            fontSize = Integer.parseInt(fontSizeStr);
        } catch (NumberFormatException exception) {
            fontSize = Integer.parseInt("12");
        }

        // Runs once per preference store. A stored size other than 12 is divided by the scaled
        // density and written back, for example 28 at density 2.0 becoming 14. The flag is then
        // committed so the division never repeats.
        if (!prefs.getBoolean(sIsMigratedFontSizeSettings, false)) {
            if (fontSize != 12) {
                fontSize = (int) (fontSize / mScaledDensity);
                prefs.edit().putString("fontSize", Integer.toString(fontSize)).commit();
            }
            prefs.edit().putBoolean(sIsMigratedFontSizeSettings, true).commit();
        }

        // Sizes outside 2 to 72 fall back to 12. The settings get the scaled pixel size, while
        // mDefaultFontSize keeps the unscaled value.
        if (fontSize > 72 || fontSize < 2) {
            mSettings.setFontSize((int) (12 * mScaledDensity));
            mDefaultFontSize = 12;
        } else {
            mSettings.setFontSize((int)(fontSize * mScaledDensity));
            mDefaultFontSize = fontSize;
        }

        if (connection != null) {
            // A connection size of null or -1 means "none". Otherwise only the settings' pixel
            // size changes, and mDefaultFontSize stays at the preference value.
            if (connection.getFontSize() != null && connection.getFontSize() != -1) {
                mSettings.setFontSize((int)(connection.getFontSize() * mScaledDensity));
            }
        }

        mPreventSleeping = prefs.getBoolean("preventSleeping", false);
        mSettings.setTerminalBackColor(colorBack);
        mSettings.setTerminalForeColor(colorFont);
        mSettings.setTerminalCursorColor(colorCursor);
        mSettings.setTerminalSelectionColor(colorSelection);
        mCanGetOsType = prefs.getBoolean("host_os_permission", true);
        mEmulationType = prefs.getString("emulationkey", "xterm");
        mDefaultColorScheme = prefs.getString("color_scheme_settings",
                TerminalColorSchemes.getDefaultColorSchemeNameGlobal());
        mUseAdditionalKeyboard = prefs.getBoolean("additional_popup_showing_settings", true);
        mAgentForwardingEnabled = prefs.getBoolean("use_ssh_agent_forwarding", false);

        String backspaceKeySettingStr = prefs.getString("backspace_key", "Default (Delete)");
        String backspaceKeySettingDef = "Default (Delete)";
        // Only the exact default string selects Delete; any other stored value selects Ctrl-H.
        if(backspaceKeySettingStr.equals(backspaceKeySettingDef)) {
            mSettings.setBackSpaceKeySetting(BackSpaceKeySetting.Delete);
        } else  {
            mSettings.setBackSpaceKeySetting(BackSpaceKeySetting.CtrlH);
        }
    }

    public TerminalAdditionalActionsKeys getVolumeUpAction() {
        return mVolumeUpAction;
    }

    public TerminalAdditionalActionsKeys getVolumeDownAction() {
        return mVolumeDownAction;
    }

    public TerminalAdditionalActionsKeys getShakeAction() {
        return mShakeAction;
    }

    public int getShakeSensitivity() {
        return mShakeSensitivity;
    }

    public int getBackBufferSize() {
        return mBackBufferSize;
    }

    public boolean isPreventSleeping() {
        return mPreventSleeping;
    }

    public int getCursorSpeed()
    {
        return mCursorSpeed;
    }

    public TerminalSettings getSettings()
    {
        return mSettings;
    }

    public boolean isCanGetOsType() {
        return mCanGetOsType;
    }

    public String getEmulationType()
    {
        return mEmulationType;
    }

    public String getDefaultColorScheme() {
        return mDefaultColorScheme;
    }

    public boolean isUseAdditionalKeyboard()
    {
        return mUseAdditionalKeyboard;
    }

    public boolean isAgentForwardingEnabled() {
        return mAgentForwardingEnabled;
    }

    /**
     * Builds a new list on each call, with edit mode first and then preview mode.
     */
    public List<TerminalWidget.TerminalMode> getModeOrder() {
        List<TerminalWidget.TerminalMode> modeOrder = new ArrayList<TerminalWidget.TerminalMode>();
        modeOrder.add(TerminalWidget.TerminalMode.EDIT_MODE);
        modeOrder.add(TerminalWidget.TerminalMode.PREVIEW_MODE);
        return modeOrder;
    }

    public void setDensityScreen(float sacledDensity) {
        mScaledDensity = sacledDensity;
    }

    public float getScaledDensity() {
        return mScaledDensity;
    }

    public int getDefaultFontSize() {
        return mDefaultFontSize;
    }

    /**
     * Written by the connection code with the size chosen for the session that was just made or
     * reattached.
     */
    public void setStartFontSize(int mStartFontSize) {
        this.mStartFontSize = mStartFontSize;
    }

    public int getStartFontSize() {
        return mStartFontSize;
    }
}

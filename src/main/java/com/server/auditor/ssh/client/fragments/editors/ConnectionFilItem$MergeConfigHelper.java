/*
 * Shows the parent group's merged SSH settings in the connection editor, but only in places where
 * the user has set nothing of their own, mostly as hints or gray text. updateConfigFromParentGroup
 * loads the merged config into the editor's mSshConfigMergeGroup field and then applies port,
 * charset, font and colour, identity and startup snippet in turn.
 * updateStartupSnippetFromParentGroup repeats only the snippet step. The editor also calls
 * setFontSizeAndColor and setCharset directly to draw its own values. For that reason both read
 * and write the editor's fields (mColorScheme, mFontSize, mCharset, the buttons) and keep no state
 * here.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.utils.SshConfigMergeUtils;

/**
 * Holds no state beyond the owning editor, so every decision below is taken from the editor's
 * current fields at call time.
 */
class MergeConfigHelper {

	final ConnectionFilItem connectionItem;

	MergeConfigHelper(ConnectionFilItem connectionItem) {this.connectionItem = connectionItem;}

	/**
	 * The caller must have set mGroupParentDBModel, because its database id is read without a null
	 * check. Each step applies a group value only where the user's own value is empty, so anything
	 * typed or chosen by the user wins over the group.
	 */
	protected void updateConfigFromParentGroup() {
		connectionItem.mSshConfigMergeGroup = SshConfigMergeUtils.getMergedSshConfig(connectionItem.mGroupParentDBModel.getIdInDatabase());
		// The group port becomes only a hint, and only when the port field is empty; a null group
		// port leaves the existing hint unchanged.
		if (TextUtils.isEmpty(connectionItem.getPort())) {
			if (connectionItem.mSshConfigMergeGroup.getPort() != null) {
				setPort(Integer.toString(connectionItem.mSshConfigMergeGroup.getPort()));
			}
		}

		if (TextUtils.isEmpty(connectionItem.getCharset())) {
			// Passing true makes setCharset paint the group charset gray without storing it in
			// mCharset, so it is not saved as the host's own value.
			setCharset(connectionItem.mSshConfigMergeGroup.getCharset(), true);
		}

		// The whole button label is rebuilt when either part is unset; setFontSizeAndColor still
		// keeps the user's own part in normal colour and grays only the inherited part.
		if (connectionItem.mFontSize == null || TextUtils.isEmpty(connectionItem.mColorScheme)) {
			setFontSizeAndColor(connectionItem.mSshConfigMergeGroup.getColorScheme(), connectionItem.mSshConfigMergeGroup.getFontSize());
		}

		setMergeIdentity(connectionItem.mSshConfigMergeGroup.getSshIdentity());
		setMergeStartupSnippet(connectionItem.mSshConfigMergeGroup.getStartupSnippet());
	}

	/**
	 * Called after the user removes their own snippet, so that the group's snippet shows again as
	 * a hint.
	 */
	protected void updateStartupSnippetFromParentGroup() {
		connectionItem.mSshConfigMergeGroup = SshConfigMergeUtils.getMergedSshConfig(connectionItem.mGroupParentDBModel.getIdInDatabase());
		setMergeStartupSnippet(connectionItem.mSshConfigMergeGroup.getStartupSnippet());
	}

	private void setMergeStartupSnippet(SnippetItem startupSnippetItem) {
		// The group snippet is offered only when neither the editor nor a loaded config holds a
		// snippet; with isFromMergeGroup true, setStartupSnippet sets only the chip hint for a
		// non-null item.
		if (connectionItem.mStartupSnippetItem == null &&
				(connectionItem.mSshConfig == null || connectionItem.mSshConfig.getStartupSnippet() == null)) {
			connectionItem.setStartupSnippet(startupSnippetItem, true, false);
		}
	}

	/**
	 * Handles three cases. With no own identity and an empty user field, the group identity is
	 * applied as merged, unless a loaded config has its own. With a hidden or absent own identity
	 * and empty user, password and key, it is applied the same way. Otherwise a hidden group
	 * identity only fills the hints of the fields that are still empty, and its key becomes a
	 * merged key hint.
	 */
	private void setMergeIdentity(SshIdentity sshIdentity) {
		// With a user already typed, the group's identity only gives hints, as for an inline one.
		if (connectionItem.mSshIdentity == null && (connectionItem.mUserEditText == null || TextUtils.isEmpty(connectionItem.mUserEditText.getText()))) {
			// A loaded config's identity takes priority over the group's, so nothing is applied
			// here when one exists.
			if (connectionItem.mSshConfig == null || connectionItem.mSshConfig.getSshIdentity() == null) {
				connectionItem.setIdentity(sshIdentity, true, false);
			}
		} else if (connectionItem.mSshIdentity == null || !connectionItem.mSshIdentity.isVisible()) {
			// Reached when the user field has text but no own identity is set, or when the own
			// identity is hidden. All three of user, password and key must be empty before the
			// group identity is applied as a whole.
			if (connectionItem.mUserEditText != null && TextUtils.isEmpty(connectionItem.mUserEditText.getText()) &&
					connectionItem.mPasswordEditText != null && TextUtils.isEmpty(connectionItem.mPasswordEditText.getText())
					&& connectionItem.mSshKeyDBModel == null) {
				connectionItem.setIdentity(sshIdentity, true, false);
			} else if (sshIdentity != null && !sshIdentity.isVisible()) {

				// Each hint is set separately, so a typed username keeps its text while an empty
				// password field can still show the group password as bullets.
				if (connectionItem.mUserEditText != null && TextUtils.isEmpty(connectionItem.mUserEditText.getText()) && !TextUtils.isEmpty(sshIdentity.getUsername())) {
					connectionItem.mUserEditText.setHint(sshIdentity.getUsername());
				}
				if (connectionItem.mPasswordEditText != null && TextUtils.isEmpty(connectionItem.mPasswordEditText.getText()) && !TextUtils.isEmpty(sshIdentity.getPassword())) {
					connectionItem.mPasswordEditText.setHint(connectionItem.preparePasswordHint(sshIdentity.getPassword()));
				}
				// The group key is passed with the merge flag, so setSshKey only shows it as a
				// chip hint and leaves mSshKeyDBModel null.
				if (connectionItem.mSshKeyDBModel == null && sshIdentity.getSshKey() != null) {
					connectionItem.setSshKey(sshIdentity.getSshKey(), true, false);
				}
			}
		}
	}

	/**
	 * Builds the font button label as "scheme/size" and grays every part that does not come from
	 * the editor's own values. Scheme order: own mColorScheme, then the argument, then the
	 * "color_scheme_settings" preference. Size order: own mFontSize, then the argument, then the
	 * "fontSize" preference, which falls back to "12". Example: no own values, null scheme
	 * argument, size 14 and preference scheme S gives "S/14", all gray.
	 */
	final void setFontSizeAndColor(String colorScheme, Integer fontSize) {
		String fontSizeTextFromSettings = connectionItem.mSharedPreferences.getString("fontSize", "12");
		String colorSchemeName = connectionItem.mSharedPreferences.getString("color_scheme_settings", TerminalColorSchemes.getDefaultColorSchemeNameGlobal());

		SpannableStringBuilder builder = new SpannableStringBuilder();

		if (TextUtils.isEmpty(connectionItem.mColorScheme)) {
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(connectionItem.getResources().getColor(R.color.views_gray_border));
			builder.append(TextUtils.isEmpty(colorScheme) ? colorSchemeName : colorScheme);
			// The builder is empty here, so the span runs from 0 to the length of whichever string
			// was appended on the line before.
			builder.setSpan(foregroundColorSpan, 0, TextUtils.isEmpty(colorScheme) ? colorSchemeName.length() : colorScheme.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(connectionItem.mColorScheme);
		}

		ForegroundColorSpan dividerColorSpan = new ForegroundColorSpan(connectionItem.getResources().getColor(R.color.views_gray_border));
		builder.append("/");
		// The slash is always gray; the span covers only the last character just appended.
		builder.setSpan(dividerColorSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (connectionItem.mFontSize == null) {
			fontSizeTextFromSettings = fontSize != null ? Integer.toString(fontSize) : fontSizeTextFromSettings;
			ForegroundColorSpan foregroundColorSpanFontSize = new ForegroundColorSpan(connectionItem.getResources().getColor(R.color.views_gray_border));
			builder.append(fontSizeTextFromSettings);
			// The span starts at the builder length minus the size text length, so only the size
			// digits are grayed; for example "S/14" grays indexes 2 to 4.
			builder.setSpan(foregroundColorSpanFontSize, builder.length() - fontSizeTextFromSettings.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			builder.append(Integer.toString(connectionItem.mFontSize));
		}
		connectionItem.mFontSettingsButton.setText(builder);
	}


	private void setPort(String mergePort) {
		connectionItem.setPortMergeConfig(mergePort);
	}


	/**
	 * With the flag true, a non-empty value is shown gray and never stored, which is how group
	 * charsets are shown; an empty value then leaves the button as it was. With the flag false,
	 * the value is the user's own: non-empty is shown black, empty shows gray "UTF-8", and
	 * mCharset is set either way (null clears it). If the button does not exist yet, nothing is
	 * shown or stored.
	 */
	final void setCharset(String charset, boolean trueSetFalseMerge) {

		if (connectionItem.mCharsetButton != null) {
			if (TextUtils.isEmpty(charset)) {
				if (!trueSetFalseMerge) {
					connectionItem.mCharsetButton.setText("UTF-8");
					connectionItem.mCharsetButton.setTextColor(connectionItem.getResources().getColor(R.color.views_gray_border));
				}
			} else {
				connectionItem.mCharsetButton.setText(charset);
				if (trueSetFalseMerge) {
					connectionItem.mCharsetButton.setTextColor(connectionItem.getResources().getColor(R.color.views_gray_border));
				} else {
					connectionItem.mCharsetButton.setTextColor(connectionItem.getResources().getColor(android.R.color.black));
				}
			}
			if (!trueSetFalseMerge) {
				connectionItem.mCharset = charset;
			}
		}
	}
}

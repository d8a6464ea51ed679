/*
 * Sends clicks from the editor's buttons and clickable rows to the matching action on the editor.
 * The actions are opening the tag and group dialogs, opening the font and charset dialogs,
 * dropping down the identity, key and snippet lists, or clearing the identity, key or snippet. The
 * editor holds one instance and attaches it to many views, so the clicked view's id selects the
 * action.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

class QuickConnectClickListener implements View.OnClickListener {

	final ConnectionFilItem connectionItem;

	QuickConnectClickListener(ConnectionFilItem connectionItem) {this.connectionItem = connectionItem;}

	@Override
	public void onClick(View v) {
		boolean canAddNewGroup = true;
		switch (v.getId()) {
			case R.id.tags_chooser_btn:
			case R.id.tags_layout:
				connectionItem.mDialogs.showTagsManagerDialog(connectionItem.mChipsTagsTextView, connectionItem.mListOfTags);
				break;

			case R.id.quick_connect_groups_layout:
			case R.id.quick_connect_group_add_btn:
				// The group dialog offers "add new group" only when the editor is not itself
				// creating or editing a group.
				canAddNewGroup = (connectionItem.mFragmentState == StateFragmentNavigation.CreateNewGroup || connectionItem.mFragmentState == StateFragmentNavigation.EditGroup) ? false : true;
				// The current parent group's id is passed so the dialog can mark it; null is
				// passed when the host has no parent.
				if (connectionItem.mGroupParentDBModel != null) {
					connectionItem.mDialogs.showGroupManagerDialog(connectionItem.mGroupList, connectionItem.mGroupParentDBModel.getIdInDatabase(), canAddNewGroup);

				} else {
					connectionItem.mDialogs.showGroupManagerDialog(connectionItem.mGroupList, null, canAddNewGroup);
				}
				break;

			case R.id.remove_identity_btn:
				// Clearing is an own choice (isFromMergeGroup false), so mSshIdentity becomes
				// null, the same null is written into the loaded and merged configs, and the card
				// flips back with animation.
				connectionItem.setIdentity(null, false, true);
				break;

			case R.id.browse_identity_btn:
				if (connectionItem.mSpinnerDialogIdentities != null) {
					connectionItem.mSpinnerDialogIdentities.showAsDropDown(v);
				}
				break;

			case R.id.font_settings_button_layout:
			case R.id.font_settings_button:
				connectionItem.onClickFontSizeSettings();
				break;

			case R.id.charset_button_layout:
			case R.id.charset_button:
				connectionItem.showCharsetDialog();
				break;

			case R.id.key_delete_btn:
				connectionItem.setSshKey(null, false, true);
				break;

			case R.id.key_add_btn:
				if (connectionItem.mSpinnerDialogSshKeys != null) {
					connectionItem.mSpinnerDialogSshKeys.showAsDropDown(v);
				}
				break;

			case R.id.startup_snippet_browse:
				if (connectionItem.mSpinnerDialogSnippets != null) {
					connectionItem.mSpinnerDialogSnippets.showAsDropDown(v);
				}

				break;

			case R.id.startup_snippet_delete:
				// Removing the own snippet stores null; the group's snippet is then re-applied as
				// a hint, but only with a parent group and an attached activity, because the merge
				// reads the group's database id.
				connectionItem.setStartupSnippet(null, false, true);

				if (connectionItem.mMergeConfigHelper != null && connectionItem.mGroupParentDBModel != null && connectionItem.getActivity() != null) {
					connectionItem.mMergeConfigHelper.updateStartupSnippetFromParentGroup();
				}
				break;

			case R.id.ssh_key_layout:
				// Tapping the key row opens the identity list, and only while no own key is
				// chosen.
				if (connectionItem.mSshKeyDBModel == null && connectionItem.mSpinnerDialogIdentities != null) {
					connectionItem.mSpinnerDialogIdentities.showAsDropDown(v);
				}
				break;
		}
	}
}

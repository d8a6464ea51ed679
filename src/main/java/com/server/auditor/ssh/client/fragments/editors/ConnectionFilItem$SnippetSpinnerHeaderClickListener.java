/*
 * Handles taps on the snippet drop-down's header rows. It closes the drop-down and, for the header
 * the editor created with tag 4, asks the activity to create a new snippet in the current editor
 * state. The view tag must be an Integer.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.view.View;

class SnippetSpinnerHeaderClickListener implements View.OnClickListener {

	final ConnectionFilItem connectionItem;

	SnippetSpinnerHeaderClickListener(ConnectionFilItem connectionItem) {this.connectionItem = connectionItem;}

	@Override
	public void onClick(View v) {
		int intFromTag = (Integer) v.getTag();
		connectionItem.mSpinnerDialogSnippets.dismissWindow();
		switch (intFromTag) {
			case 4:
				connectionItem.mManager.newSnippet(connectionItem.mFragmentState);
				break;
		}
	}
}

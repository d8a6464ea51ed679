/*
 * Handles taps on the header rows of the identity and key drop-downs. It closes both drop-downs,
 * then by the header's Integer tag asks the activity to create an identity (0), import a key (1)
 * or paste a key (2). These are the tags the editor gives those headers.
 */
package com.server.auditor.ssh.client.fragments.editors;

import android.view.View;

class SpinnerHeaderClickListener implements View.OnClickListener {

	final ConnectionFilItem connectionItem;

	SpinnerHeaderClickListener(ConnectionFilItem connectionItem) {this.connectionItem = connectionItem;}

	@Override
	public void onClick(View v) {
		int intFromTag = (Integer) v.getTag();
		connectionItem.mSpinnerDialogIdentities.dismissWindow();
		connectionItem.mSpinnerDialogSshKeys.dismissWindow();
		switch (intFromTag) {
			case 0:
				connectionItem.mManager.newSshIdentity(connectionItem.mFragmentState);
				break;
			case 1:
				connectionItem.mManager.importKey(connectionItem);
				break;
			case 2:
				connectionItem.mManager.pasteKey(connectionItem);
				break;
		}
	}
}

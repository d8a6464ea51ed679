/*
 * Builds and shows the SFTP screen's dialogs: browser settings, transfer or remove error prompts,
 * fixed prompts chosen by a string resource id, a Unix permission editor, and a prompt choosing
 * which connection a copy between two panes uses. Settings are read from and written to the
 * default SharedPreferences. The nine checkbox fields are shared state: prepareView binds them to
 * a freshly inflated permission view and the OK listener of showPermissionDialog reads them back.
 * showScpDialog leaves its choice in two fields that callers read through getChosenUri and
 * getCheckedSshConnection, which is meaningful from within the listener passed in onward.
 */
package com.server.auditor.ssh.client.fragments.sftp;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.valmenex.terminal.sftp.FileModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.sftp.SftpFactory;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.net.URI;

public class SftpDialogHelper {
	/**
	 * Bound by prepareView to the current permission dialog's view and read again when OK is
	 * pressed, so opening a second permission dialog before confirming the first rebinds them to
	 * the newer view.
	 */
	CheckBox boxRO;
	CheckBox boxRR;
	CheckBox boxRA;
	CheckBox boxWO;
	CheckBox boxWR;
	CheckBox boxWA;
	CheckBox boxEO;
	CheckBox boxER;
	CheckBox boxEA;

	/**
	 * Preference key whose stored int is an index into the max_size_limits array, not a size
	 * itself.
	 */
	String MAX_SIZE = "Max_size_limit_scp";
	/**
	 * Set only by showScpDialog, either automatically before the dialog shows or from the radio
	 * choice on the positive button.
	 */
	SshConnection mCheckedSshConnection;
	URI mCheckedURI;
	private static final String TAG = "SftpDialogHelper";

	/**
	 * Returns without showing anything when context is null; listener runs only after OK when a
	 * checkbox value actually changed.
	 */
	public void showPrefsDialog(Context context, OnClickListener listener) {
		if (context == null)
			return;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		Builder builder = new Builder(context);
		builder.setTitle(R.string.sftp_settings_title);
		builder.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sftp_settings_dialog, null);
		builder.setView(view);

		final CheckBox checkboxHiddenFile = (CheckBox) view.findViewById(R.id.check_box1);
		final CheckBox checkboxMoreFileInfo = (CheckBox) view.findViewById(R.id.check_box2);
		checkboxHiddenFile.setChecked(prefs.getBoolean("show_hidden_settings", true));
		checkboxMoreFileInfo.setChecked(prefs.getBoolean("more_info_for_files", true));


		final String[] sizes = context.getResources().getStringArray(R.array.max_size_limits);
		final TextView tv = (TextView) view.findViewById(R.id.view_size_scp);
		SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekBarScp);
		// Max is length minus one so every progress value is a valid index into sizes.
		seekbar.setMax(sizes.length - 1);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				EasyTracker.getTracker().sendEvent(TAG, "showPrefsDialog", "onStopTrackingTouch", (long) seekBar.getProgress());
				// Saved on each touch release, independently of the OK and Cancel buttons, so a
				// cancelled dialog still keeps the new size index.
				prefs.edit().putInt(MAX_SIZE, seekBar.getProgress()).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv.setText(sizes[progress]);
			}
		});

		// Default is the middle entry, for example index 2 when the array holds five entries.
		seekbar.setProgress(prefs.getInt(MAX_SIZE, sizes.length / 2));
		// Sets the label directly because setProgress does not report a change when the value
		// equals the current progress, as with a stored index of 0.
		tv.setText(sizes[prefs.getInt(MAX_SIZE, sizes.length / 2)]);

		builder.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the two checkboxes are compared; a seekbar change alone never reaches
				// listener, since that value is already stored.
				if (prefs.getBoolean("show_hidden_settings", true) != checkboxHiddenFile.isChecked() ||
					prefs.getBoolean("more_info_for_files", true) != checkboxMoreFileInfo.isChecked()) {

					prefs.edit().putBoolean("show_hidden_settings", checkboxHiddenFile.isChecked()).putBoolean(
							"more_info_for_files", checkboxMoreFileInfo.isChecked()).commit();
					// Invoked after the commit, so the listener sees the updated preferences.
					listener.onClick(dialog, which);
					EasyTracker.getTracker().sendEvent(TAG, "showPrefsDialog", "onClick" + " "
								+ "show_hidden_settings" + " = " + checkboxHiddenFile.isChecked() + "; "
								+ "more_info_for_files" + " = " + checkboxMoreFileInfo.isChecked() + "; "
								+ MAX_SIZE + " = " + seekbar.getProgress(), 0l);
				}

			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Not cancellable, so the user must pick one of the four buttons, each of which dismisses the
	 * dialog and forwards the clicked View to listener; the caller tells the buttons apart by the
	 * view's id.
	 */
	public void showTransferErrorAlertDialog(final Context context, final View.OnClickListener listener, final String fileName,
			final String reason, final TypeDialogError typeDialog) {
		if (context == null) {
			Logger.e(TAG, "showTransferErrorAlertDialog, context == null");
			return;
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.sftp_transfer_error_title).setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.sftp_transfer_error_dialog, null);

		Button bSkip = (Button) view.findViewById(R.id.buttonErrorSkip);
		Button bAbort = (Button) view.findViewById(R.id.buttonErrorAbort);
		Button bRetry = (Button) view.findViewById(R.id.buttonErrorRetry);
		Button bCancel = (Button) view.findViewById(R.id.buttonErrorCancel);

		builder.setView(view);
		// The resource text is joined with the Reason suffix first, then fileName and reason are
		// supplied as format arguments in that order.
		if (typeDialog == TypeDialogError.remove)
			builder.setMessage(String.format(context.getString(R.string.sftp_remove_error_message) + "\n Reason: %s", fileName, reason));
		else
			builder.setMessage(String.format(context.getString(R.string.sftp_transfer_error_message) + "\n Reason: %s", fileName, reason));

		final AlertDialog dialog = builder.create();
		dialog.show();
		// One shared listener serves all four buttons, dismissing before delegating so the caller
		// may open another dialog in its callback.
		View.OnClickListener ourListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				listener.onClick(view);
			}
		};
		bRetry.setOnClickListener(ourListener);
		bSkip.setOnClickListener(ourListener);
		bCancel.setOnClickListener(ourListener);
		bAbort.setOnClickListener(ourListener);
	}

	enum TypeDialogError {
		remove, transfer
	}


	/**
	 * The id doubles as a selector for which dialog variant to build, and any id not listed throws
	 * IllegalArgumentException; et is used only by the mkdir and rename variants and view only by
	 * script, mkdir and rename.
	 */
	public void showAlertDialog(final SftpFileSystemFragment fragment, int id, final OnClickListener listener, final EditText et,
								View view)
	{
		Builder builder =  new AlertDialog.Builder(fragment.getActivity());

		switch(id) {
		case R.string.script:
			builder.setIcon(R.drawable.ic_sftp_script);
			builder.setTitle(id);

			builder.setView(view);

			builder.setPositiveButton(R.string.sftp_script_paste, listener);
			builder.setNegativeButton(R.string.cancel, listener);
			builder.show();
			break;

		case R.string.question_message:
			builder.setIcon(R.drawable.ic_sftp_warning);
			builder.setTitle(android.R.string.dialog_alert_title)
				   .setMessage(R.string.question_message);
			builder.setPositiveButton(R.string.ok, listener)
				   .setNegativeButton(android.R.string.no, null);
			builder.show();
			break;
		case R.string.dialog_not_discard:
			builder.setIcon(R.drawable.ic_sftp_warning);
			builder.setTitle(android.R.string.dialog_alert_title).setMessage(R.string.dialog_not_discard).setCancelable(false);
			builder.setPositiveButton(R.string.sftp_upload, listener).setNegativeButton(R.string.sftp_discard, listener);
			builder.show();
			break;
		case R.string.mkdir_title:
			builder.setTitle(R.string.mkdir_title);
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, listener)
				   .setNegativeButton(android.R.string.no, null);
			// Created before the editor listener is attached so that listener can pass this dialog
			// instance to the click callback.
			final AlertDialog dialogPer = builder.create();
			et.setSingleLine();
			et.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			et.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Pressing Done calls listener exactly as the OK button would with
					// BUTTON_POSITIVE, but the dialog is not dismissed here.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						listener.onClick(dialogPer, AlertDialog.BUTTON_POSITIVE);
					}
					// Returning false leaves the action unconsumed, so the editor's default
					// handling of Done still runs.
					return false;
				}
			});
			et.setHint(R.string.sftp_new_folder_hint);
			dialogPer.show();
			break;
		case R.string.dialog_cancelable_open_after_get:
			builder.setIcon(R.drawable.ic_sftp_warning);
			builder.setTitle(R.string.dialog_cancelable_open_after_get);
			builder.setMessage(R.string.sftp_open_after_get_message);
			builder.setPositiveButton(R.string.sftp_download, listener);
			builder.setNegativeButton(android.R.string.no, null);
			builder.show();
			break;
		case R.string.rename:
			builder.setIcon(R.drawable.ic_sftp_warning);
			builder.setView(view);
			builder.setPositiveButton(R.string.ok, listener).setNegativeButton(android.R.string.no, null);
			// Same pattern as the mkdir case: create first so the Done action can report this
			// dialog as the source of a positive click.
			final AlertDialog diaPort = builder.create();
			et.setSingleLine();
			et.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			et.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						listener.onClick(diaPort, AlertDialog.BUTTON_POSITIVE);
					}
					return false;
				}
			});
			et.setHint(R.string.sftp_rename_hint);
			diaPort.show();
			break;
		default:
			throw new IllegalArgumentException("'int res' param has no diclaration");		}
	}


	/**
	 * Must run before the OK listener of showPermissionDialog reads the box fields, because it is
	 * what binds them to this dialog's view.
	 */
	private void prepareView(SftpFileSystemFragment fragment, View view, FileModel selected) {

		boxRO = (CheckBox) view.findViewById(R.id.checkBoxRO);
		boxRR = (CheckBox) view.findViewById(R.id.checkBoxRR);
		boxRA = (CheckBox) view.findViewById(R.id.checkBoxRA);
		boxWO = (CheckBox) view.findViewById(R.id.checkBoxWO);
		boxWR = (CheckBox) view.findViewById(R.id.checkBoxWR);
		boxWA = (CheckBox) view.findViewById(R.id.checkBoxWA);
		boxEO = (CheckBox) view.findViewById(R.id.checkBoxEO);
		boxER = (CheckBox) view.findViewById(R.id.checkBoxER);
		boxEA = (CheckBox) view.findViewById(R.id.checkBoxEA);
        // With manager id 0 only the owner permissions can be changed.
        if (fragment.getSftpManager().getId() == 0) {
            boxRR.setEnabled(false);
            boxRA.setEnabled(false);
            boxWR.setEnabled(false);
            boxWA.setEnabled(false);
            boxER.setEnabled(false);
            boxEA.setEnabled(false);
        }

		// Uses the Unix layout of three read, write, execute triples at bits 8 to 6, 5 to 3 and 2
		// to 0; for 0755 (493) bits 8, 7, 6, 5, 3, 2 and 0 are set, so every box except boxWR and
		// boxWA is checked.
		int permissions = selected.getPermissions();
		boxRO.setChecked((permissions & (1 << 8)) != 0);
		boxWO.setChecked(((permissions & (1 << 7)) != 0));
		boxRR.setChecked((permissions & (1 << 5)) != 0);
		boxWR.setChecked((permissions & (1 << 4)) != 0);
		boxRA.setChecked((permissions & (1 << 2)) != 0);
		boxWA.setChecked((permissions & (1 << 1)) != 0);
		boxEA.setChecked((permissions & (1 << 0)) != 0);
		boxEO.setChecked((permissions & (1 << 6)) != 0);
		boxER.setChecked((permissions & (1 << 3)) != 0);
	}

	/**
	 * Sends the rebuilt mode for the selected file name to the fragment's SFTP manager only on OK;
	 * Cancel changes nothing.
	 */
	public void showPermissionDialog(final SftpFileSystemFragment fragment, final FileModel selected) {

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(R.string.sftp_permissions_title);
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.sftp_permissions_dialog, null);

		prepareView(fragment, view, selected);

		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Disabled boxes still report the checked state prepareView gave them, so when
				// only owner bits are editable the other bits go back unchanged.
				int summ = getPervissionFromView();
				fragment.getSftpManager().changeMode(selected.getFileName(), summ);
			}

			// Inverse of prepareView's bit mapping; with all three owner boxes, boxRR and boxRA
			// checked the sum is 256 + 128 + 64 + 32 + 4 = 484, which is 0744.
			private int getPervissionFromView() {
				int summ = 0;
				if (boxRO.isChecked())
					summ += 1 << 8;
				if (boxRR.isChecked())
					summ += 1 << 5;
				if (boxRA.isChecked())
					summ += 1 << 2;

				if (boxWO.isChecked())
					summ += 1 << 7;
				if (boxWR.isChecked())
					summ += 1 << 4;
				if (boxWA.isChecked())
					summ += 1 << 1;

				if (boxEO.isChecked())
					summ += 1 << 6;
				if (boxER.isChecked())
					summ += 1 << 3;
				if (boxEA.isChecked())
					summ += 1 << 0;
				return summ;
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Works out which connection the copy should use. Once mCheckedURI is set, the radio buttons'
	 * container is hidden and the user's choice is ignored. These fields are cleared at the start
	 * of each call, so a value from an earlier call on the same helper does not carry over.
	 */
	public void showScpDialog(final SftpFileSystemFragment fragment, final OnClickListener listener, DialogInterface.OnCancelListener onCancelListener, final SftpFileSystemFragment anotherFragment) {
		// Clearing first lets the automatic checks below detect, through a null mCheckedURI, that
		// none of them has chosen yet.
		mCheckedURI = null;
		mCheckedSshConnection = null;
		String header = fragment.getString(R.string.sftp_scp_header);
		View scpContent = View.inflate(fragment.getActivity(), R.layout.sftp_scp_dialog, null);
		((TextView) scpContent.findViewById(R.id.view_scp)).setText(header);
		final RadioButton firstButton = (RadioButton) scpContent.findViewById(R.id.radio_first);
		final RadioButton secondButton = (RadioButton) scpContent.findViewById(R.id.radio_second);
		// Each radio button shows the authority of its pane's connection URI, firstButton for
		// fragment and secondButton for anotherFragment.
		firstButton.setText(fragment.getSftpManager().getSshConnection().getUri().getAuthority());
		secondButton.setText(anotherFragment.getSftpManager().getSshConnection().getUri().getAuthority());

        // Defaults to the local URI unless the terminal activity reports its current one.
        URI selectedFragmentsURI = SftpFactory.LOCAL_URI;
        if (fragment.getActivity() instanceof SshTerminalActivity) {
            SshTerminalActivity terminalActivity = (SshTerminalActivity) fragment.getActivity();
            selectedFragmentsURI = terminalActivity.getCurrentUri();
        }
        // A local URI never selects a connection; a remote one is taken only if it matches one of
        // the two panes' connections.
        if (!selectedFragmentsURI.equals(SftpFactory.LOCAL_URI)) {
            if (selectedFragmentsURI.equals(fragment.getSftpManager().getSshConnection().getUri())) {
                mCheckedSshConnection = fragment.getSftpManager().getSshConnection();
                mCheckedURI = selectedFragmentsURI;
                ((View) firstButton.getParent().getParent()).setVisibility(View.GONE);
            } else if (selectedFragmentsURI.equals(anotherFragment.getSftpManager().getSshConnection().getUri())) {
                mCheckedSshConnection = anotherFragment.getSftpManager().getSshConnection();
                mCheckedURI = selectedFragmentsURI;
                ((View) firstButton.getParent().getParent()).setVisibility(View.GONE);
            }
        }

        // Runs after the terminal check and overrides it: when both panes use the same URI there
        // is nothing to choose, so fragment's connection is taken.
        if (fragment.getSftpManager().getSshConnection().getUri().equals(anotherFragment.getSftpManager().getSshConnection().getUri())) {
            mCheckedSshConnection = fragment.getSftpManager().getSshConnection();
            mCheckedURI = fragment.getSftpManager().getSshConnection().getUri();
            ((View) firstButton.getParent().getParent()).setVisibility(View.GONE);
        }

        // Last automatic rule, applied only when nothing matched above: prefer whichever pane has
        // a terminal session, checking fragment first.
        if (mCheckedURI == null) {
            if (fragment.getSftpManager().getTerminalSession() != null) {
                mCheckedSshConnection = fragment.getSftpManager().getSshConnection();
                mCheckedURI = fragment.getSftpManager().getSshConnection().getUri();
                ((View) firstButton.getParent().getParent()).setVisibility(View.GONE);
            } else if (anotherFragment.getSftpManager().getTerminalSession() != null) {
                mCheckedSshConnection = anotherFragment.getSftpManager().getSshConnection();
                mCheckedURI = anotherFragment.getSftpManager().getSshConnection().getUri();
                ((View) firstButton.getParent().getParent()).setVisibility(View.GONE);
            }
        }



		// Each branch fills or logs before listener is called, so the caller can read getChosenUri
		// and getCheckedSshConnection inside its own onClick.
		OnClickListener myListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The negative button only logs; any connection chosen automatically above stays
				// set, so the getters can be non-null after a Local choice.
				case DialogInterface.BUTTON_NEGATIVE:
                    EasyTracker.getTracker().sendEvent(TAG, "showScpDialog", "onClick Local", 0l);
					break;

				case Dialog.BUTTON_POSITIVE:
					// The radio buttons decide only when no automatic rule applied;
					// anotherFragment is used whenever firstButton is unchecked, including when
					// neither is checked.
					if (mCheckedURI == null) {
						if (firstButton.isChecked()) {
							mCheckedURI = fragment.getSftpManager().getSshConnection().getUri();
							mCheckedSshConnection = fragment.getSftpManager().getSshConnection();
						} else {
							mCheckedURI = anotherFragment.getSftpManager().getSshConnection().getUri();
							mCheckedSshConnection =  anotherFragment.getSftpManager().getSshConnection();
						}
					}
					EasyTracker.getTracker().sendEvent(TAG, "showScpDialog", "onClick scp firstButton.isChecked = " +
							firstButton.isChecked(), 0l);
					break;
				}
				listener.onClick(dialog, which);
			}
		};
		// Cancelling goes to onCancelListener, not listener, leaving the fields as the automatic
		// rules set them.
		Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(R.string.sftp_scp_title).setView(scpContent)
				.setPositiveButton(R.string.sftp_scp_remote, myListener).setNegativeButton(R.string.sftp_scp_local, myListener)
				.setOnCancelListener(onCancelListener).show();

	}
    /**
     * Returns null before any showScpDialog call, or when no rule and no positive click has chosen
     * a connection.
     */
    public URI getChosenUri(){
        return mCheckedURI;
    }
    /**
     * Holds the same choice as getChosenUri, as the connection object it came from.
     */
    public SshConnection getCheckedSshConnection() {
        return mCheckedSshConnection;
    }
}

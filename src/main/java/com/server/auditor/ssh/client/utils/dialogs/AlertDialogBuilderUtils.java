/*
 * Wraps one AlertDialog.Builder and fills in the title, icon, message and cancel setting for each
 * of the app's prompts. Each build method changes the same builder and returns it, so the caller
 * adds buttons and shows the dialog. Calling two build methods on one instance stacks their
 * settings; a message set by the first call stays when the second sets none. The class also holds
 * a static list of colour scheme names with the default scheme first.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.SshConnection;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogBuilderUtils {

    /**
     * The single builder that every build method changes; setBuilder swaps it.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * A copy of the scheme names that the static block then prepends the default name to, so every
     * copied name moves down by one index.
     */
    public static List<String> COLOR_SCHEMES = new ArrayList<>(TerminalColorSchemes.COLOR_SCHEMES_NAME);
    private static String mDefaultColorScheme = TerminalColorSchemes.getDefaultColorSchemeName();

    static {
        // Static initialisers run in textual order, so mDefaultColorScheme is already set when
        // this runs.
        COLOR_SCHEMES.add(0, mDefaultColorScheme);
    }

    public AlertDialogBuilderUtils(AlertDialog.Builder builder) {
        setBuilder(builder);
    }

    /**
     * Sets no buttons; the caller supplies them.
     */
    public AlertDialog.Builder buildPromtDeleteGroupDialog(){
        mBuilder.setTitle(R.string.are_you_sure)
                .setMessage(R.string.alert_message_warning_delete_group)
                .setIcon(R.drawable.st_ic_launcher)
                .setCancelable(true);
        return mBuilder;
    }

    public AlertDialog.Builder buildAskNetworkDialog(){
        mBuilder.setTitle(R.string.alert_dialog_network_passwrod_title)
                .setIcon(R.drawable.st_ic_launcher)
                .setMessage(R.string.alert_dialog_network_passwrod_message)
                .setCancelable(true);

        return mBuilder;
    }

    /**
     * Not cancelable, so the dialog can only be closed through a button the caller adds; the same
     * holds for the failed-key, suggest-password and logout dialogs.
     */
    public AlertDialog.Builder buildClearAllRecentConnections(){
        mBuilder.setTitle(R.string.alert_dialog_recent_connections_title)
                .setIcon(R.drawable.st_ic_launcher)
                .setMessage(R.string.alert_dialog_clear_all_recent_connections)
                .setCancelable(false);
        return mBuilder;
    }

    public AlertDialog.Builder buildFailedParsedPrivateKey(){
        mBuilder.setTitle(R.string.alert_dialog_parse_private_key_fail_title)
                .setIcon(R.drawable.st_ic_launcher)
                .setMessage(R.string.alert_dialog_parse_private_key_fail_message)
                .setCancelable(false);
        return mBuilder;
    }

    public AlertDialog.Builder buildDeleteAllCurrentConnections(){
        mBuilder.setTitle(R.string.alert_dialog_current_connections_title)
                .setIcon(R.drawable.st_ic_launcher)
                .setMessage(R.string.alert_dialog_delete_current_connections)
                .setCancelable(true);
        return mBuilder;
    }

    /**
     * dialogLayout must hold a TextView with id title_password_question, or findViewById returns
     * null and setText throws; the given user name is shown there.
     */
    public AlertDialog.Builder buildAskPasswordForConnect(String showableUserName, View dialogLayout){
        mBuilder.setView(dialogLayout)
                .setTitle(R.string.alert_dialog_password)
                .setIcon(R.drawable.st_ic_launcher);
        TextView titleTextPasswrod = (TextView) dialogLayout.findViewById(R.id.title_password_question);
        titleTextPasswrod.setText(showableUserName);
        return mBuilder;
    }

    /**
     * Same as the String version, but the label text comes from a string resource.
     */
    private AlertDialog.Builder buildAskPasswordForConnectByTitleId(int titleId, View dialogLayout){
        mBuilder.setView(dialogLayout)
                .setTitle(R.string.alert_dialog_password)
                .setIcon(R.drawable.st_ic_launcher);
        TextView titleTextPasswrod = (TextView) dialogLayout.findViewById(R.id.title_password_question);
        titleTextPasswrod.setText(titleId);

        return mBuilder;
    }

    /**
     * Code 113 picks dialog_title_ask_password_susses_connection, 151 picks the current-connection
     * title and 152 the recent-connection title; any other code returns the builder with no view,
     * title or icon set by this call.
     */
    public AlertDialog.Builder buildAskPasswordForConnect(int getPasswordForWhat, View dialogLayout){
        switch (getPasswordForWhat) {
            case 113:
                buildAskPasswordForConnectByTitleId(R.string.dialog_title_ask_password_susses_connection, dialogLayout);
                break;
            case 151:
                buildAskPasswordForConnectByTitleId(R.string.dialog_title_ask_password_current_connection, dialogLayout);
                break;
            case 152:
                buildAskPasswordForConnectByTitleId(R.string.dialog_title_ask_password_recent_connection, dialogLayout);
                break;
        }
        return mBuilder;
    }


    public AlertDialog.Builder buildSuggestPasswordAuth(){
        mBuilder.setTitle(R.string.warning)
                .setMessage(R.string.alert_suggest_password_auth)
                .setCancelable(false)
                .setIcon(R.drawable.st_ic_launcher);
        return mBuilder;
    }

    public AlertDialog.Builder buildAskPasswordForExportKey(View dialogLayout){
        // Reuses code 113, so the label shows dialog_title_ask_password_susses_connection.
        return buildAskPasswordForConnect(113, dialogLayout);
    }

    /**
     * Unlike the password prompts, this leaves the layout's text as it is.
     */
    public AlertDialog.Builder buildAskPassphrase(View dialogLayout){
        mBuilder.setView(dialogLayout)
                .setTitle(R.string.alert_dialog_passwrod_title)
                .setIcon(R.drawable.st_ic_launcher);
        return mBuilder;
    }

    public AlertDialog.Builder buildLogoutWarning(){
        mBuilder.setTitle(R.string.alert_logout_title)
                .setIcon(R.drawable.st_ic_launcher)
                .setMessage(R.string.alert_logout_message)
                .setCancelable(false);
        return mBuilder;
    }

    /**
     * The list size picks the plural or single message, and an empty list throws
     * IllegalArgumentException. The message is formatted with the key title, then the connection
     * headers are appended; two connections A and B give "text\n - A\n - B", while one connection
     * A gives "text - A" on the same line.
     */
    public AlertDialog.Builder buildDeleteSshKeyItemAlert(String sshKeyTitle, List<SshConnection> linckedSshConnections){
        int resId;

        int size = linckedSshConnections.size();
        if (size > 1)
            resId = R.string.message_delete_related_ssh_connection_multiple;
        else if (size == 1)
            resId = R.string.message_delete_related_ssh_connection_single;
        else
            throw new IllegalArgumentException("How can you delete 0 ssh keys?O_o");

        // The string comes from the app resources held by SAFactory, not from the builder's
        // context.
        String message = SAFactory.getInstance().getRes().getString(resId);

        StringBuilder builder = new StringBuilder(String.format(message, sshKeyTitle));

        if(size > 1){
            for(SshConnection connection: linckedSshConnections){
                builder.append("\n - ").append(connection.getHeaderText());
            }
        }else {
            builder.append(" - ").append(linckedSshConnections.get(0).getHeaderText());
        }

        mBuilder.setMessage(builder.toString())
                .setCancelable(true)
                .setIcon(R.drawable.st_ic_launcher)
                .setTitle(R.string.delete_key_alert_title);

        return mBuilder;


    }
    public AlertDialog.Builder getBuilder() {
        return mBuilder;
    }

    public void setBuilder(AlertDialog.Builder builder) {
        mBuilder = builder;
    }
}

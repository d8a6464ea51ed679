/*
 * Holds the data for one widget list row. SaRemoteViewsListAdapter fills it while building its
 * list and reads it back in getViewAt. A Terminals row uses mId and its connection object for the
 * open and close intents. A Hosts row uses the active-connection count to build its footer.
 */
package com.server.auditor.ssh.client.screenwidget;

import com.server.auditor.ssh.client.models.SshConnection;

public class ScreenListItemModel {

    private TypeItem mTypeItem;
    private String mAlias;
    /**
     * Starts empty rather than null, so a row whose footer is never set still gets valid text.
     */
    private String mFooter = "";
    private SshConnection mSshConnection;
    /**
     * Stays 0 when no icon is assigned.
     */
    private int mIconResourceId;
    private int mId;
    private int mCountActiveConnections;
    /**
     * Set only on the first row of each group, where the type name is shown as a section header.
     */
    private boolean mHasHeader = false;

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }

    public int getCountActiveConnections() {
        return mCountActiveConnections;
    }

    public void setCountActiveConnections(int countActiveConnections) {
        mCountActiveConnections = countActiveConnections;
    }

    /**
     * toString of these constants is used as the header text, so their names are what the user
     * sees.
     */
    public enum TypeItem {Hosts, Terminals}

    public void setIconResId(int resId) {
        mIconResourceId = resId;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public void setTypeItem(TypeItem typeItem) {
        mTypeItem = typeItem;
    }

    public TypeItem getTypeItem() {
        return mTypeItem;
    }

    public void setHeader(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public void setFooter(String footer) {
        mFooter = footer;
    }

    public String getFooter() {
        return mFooter;
    }

    public void setConnection(SshConnection connection) {
        mSshConnection = connection;
    }

    public SshConnection getSshConnection() {
        return mSshConnection;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

}

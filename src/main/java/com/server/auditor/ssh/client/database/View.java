/*
 * Holds ten public string constants giving fixed names such as ssh_host, host_app and
 * tag_host_api. The class has no state and no methods.
 */
package com.server.auditor.ssh.client.database;

public class View {
    public static final String SSH_HOST = "ssh_host";
    public static final String TAG_HOST = "title_tag_host";
    public static final String SSH_IDENTITY_APP_MODEL = "ssh_identity_app";
    public static final String HOST_APP_MODEL = "host_app";
    public static final String PF_APP_MODEL = "pf_app";
    public static final String HOST_API = "host_api";
    public static final String CONFIG_API = "config_api";
    public static final String IDENTITY_API = "identity_api";
    public static final String GROUP_API = "group_api";
    public static final String TAG_HOST_API = "tag_host_api";
}

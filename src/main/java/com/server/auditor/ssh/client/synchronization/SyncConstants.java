/*
 * Groups the string constants that tie requests to the service. Each request's intent action comes
 * from Actions and is copied into an extra. Its payload and reply channel travel under the
 * BundleKeys names.
 */
package com.server.auditor.ssh.client.synchronization;

/**
 * Names shared by SyncServiceHelper and SyncIntentService: intent actions and extras keys.
 */
public class SyncConstants {

    /**
     * Values of the intent action each request is sent with. SyncServiceHelper also puts the same
     * value under the ACTION extra.
     */
    public static class Actions {
        public static final String LOGIN = "action_login";
        public static final String CHECK_USERNAME = "action_check_username";
        public static final String REGISTRATION = "action_registration";
        public static final String RESET_PASSWORD = "action_reset_password";
        public static final String PUT_SETTINGS = "action_put_settings";
        public static final String FIRST_SYNC = "action_first_sync";
        public static final String FULL_SYNC = "action_full_sync";
        /**
         * Contains SPECIFIC_HANDLER_BULK, which puts the partial sync among the bulk actions.
         * FIRST_SYNC and FULL_SYNC don't contain it.
         */
        public static final String GET_BULK_WITH_LAST_SYNCED = "action_get_bulk_with_last_synced";
        public static final String RELOAD_ALL_DATA = "action_reload_all_data";
        public static final String GET_USER_PROFILE = "action_get_user_profile";
        public static final String GET_USER_SUBSCRIPTION_INFO = "action_get_user_subscription_info";
        public static final String ACTIVATE_CURRENT_MOBILE_DEVICE = "action_activate_current_mobile_device";
        public static final String VERIFY_EMAIL = "action_verify_email";
        public static final String CHANGE_USERNAME = "action_change_username";

        /**
         * Part of every bulk action (action_put_bulk, action_get_bulk, action_get_first_bulk,
         * action_get_bulk_with_last_synced) and of no other, so their responses go to the bulk
         * handler.
         */
        public static final String SPECIFIC_HANDLER_BULK = "_bulk";
    }

    /**
     * Extras keys. API_KEY carries the account key and RESULT_RECEIVER the receiver that results
     * come back through. ENTITY holds a string payload, either a bare username or a JSON text.
     * JSON holds a Parcelable payload, and ACTION holds a copy of the intent action.
     */
    public static class BundleKeys {
        public static final String API_KEY = "bundle_api_key";
        public static final String RESULT_RECEIVER = "bundle_result_receiver";
        public static final String ENTITY = "bundle_entity";
        public static final String JSON = "bundle_json";
        public static final String ACTION = "bundle_action";
    }
}

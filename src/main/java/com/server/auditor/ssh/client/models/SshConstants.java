/*
 * Groups the app's shared constants into nested holders by area: menu item IDs, extra and
 * preference keys with their default values, key-manager request codes and SQLite names,
 * connection modes and request codes, exception texts and codes, and activity result codes. Every
 * member is a compile-time static final value, so javac copies it into each class that uses it,
 * and changing a value only takes effect once those classes are recompiled. For the string keys,
 * the string itself is what gets looked up, not the field name. Renaming a field is therefore
 * harmless, but editing a string means anything already saved under the old string is no longer
 * found. The holders contain no methods and no mutable state.
 */
package com.server.auditor.ssh.client.models;

/**
 * Constants
 */
public abstract class SshConstants {
    /**
     * Special constants for work with dialog and switches connections dialog
     */
    public static abstract class Connections {
        /**
         * The eight item IDs are distinct and fill 10 to 17 with no gaps, though they are declared
         * out of numeric order; a new item needs a number outside that range or it will collide
         * with an existing one.
         */
        public static final int ID_STAR_QUICK_ITEM = 13;
        public static final int ID_CONNECT_QUICK_ITEM = 14;
        public static final int ID_CHANGE_AND_CONNECT_ITEM = 15;
        public static final int ID_ADD_TO_HOST_ITEM = 16;
        public static final int ID_EXPORT_QUICK_ITEM = 17;
        public static final int ID_EDIT_QUICK_ITEM = 12;
        public static final int ID_CLOSE_QUICK_ITEM = 10;
        public static final int ID_DISCARD_QUICK_ITEM = 11;
    }

    /**
     * Extra constants
     */
    public static abstract class ExtraKeys {
        /**
         * The side that stores the value and the side that reads it must both use this constant,
         * since a differing literal finds nothing.
         */
        public static final String SSH_KEY = "ssh_key_extra";
    }

    /**
     * Preferences
     */
    public static abstract class PreferencesConstants {
        /**
         * Each of these is a lookup string rather than a value; the Default-prefixed entries below
         * hold values to fall back on.
         */
        public static final String EMULATION = "emulationkey";
        public static final String KEY_TIMEOUT = "ssh_connection_timeout";
        public static final String KEY_KEEP_ALIVE_INTERVAL = "keep_alive_interval";
        public static final String KEY_KEEP_ALIVE_MAX_COUNT = "keep_alive_max_count";
        public static final String COMPRESSION_LEVEL = "compression_level_new";
        public static final String KEY_PREFS_SEND_EMAIL = "send_email";
        public static final String KEY_PREFS_VISIT_US = "visit_site";
        public static final String MORE_INFO = "more_info_for_files";
        public static final String NOTIFICATION = "notification";
        public static final String PATH = "path";
        public static final String UPDATE = "update";
        public static final String TERMINAL_FONT = "fontTerminal";
        public static final String DefaultEmulation = "xterm";
        public static final String FontSize = "fontSize";
        /**
         * Numeric defaults such as this one and the back-buffer size are stored as strings, so
         * code that needs a number must parse them, for example "12" to 12.
         */
        public static final String DefaultFontSize = "12";
        public static final String ShakeAction = "shake_action";
        public static final String DefaultShakeAction = "Disabled";
        /**
         * Unlike the string defaults around them, the timeout and keep-alive defaults are ints:
         * timeout and interval are both 60, and the maximum count is 1.
         */
        public static final int DEFAULT_TIMEOUT = 60                                        ;
        public static final int DEFAULT_KEEP_ALIVE_INTERVAL = 60;
        public static final int DEFAULT_KEEP_ALIVE_MAX_COUNT = 1;
        public static final String VolumeDown = "volumeDown";
        public static final String DefaultVolumeDown = "Disabled";
        public static final String VolumeUp = "volumeUp";
        public static final String DefaultVolumeUp = "Disabled";
        public static final String SizeBackBuffer = "sizeBackBuffer";
        public static final String DefaultSizeBackBuffer = "1000";
        public static final String DefaultTerminalStyle = "Material Light";
        /**
         * The same number 2 appears here as a string and again as the int DEFAULT_TIMER_TICK, so
         * the two cannot be swapped without converting the type.
         */
        public final static String DefaultScrollSize = "2";
        public static final String PreventSleeping = "preventSleeping";
        public static final String TimerClosing = "timeClosing";
        /**
         * Like the other string defaults, this negative value needs parsing before any numeric
         * comparison.
         */
        public static final String TermerClosingDefault = "-1";
        public static final String CLOSE_STATE_NOTIFICATION = "close_notification";
        public static final String IS_PINCH_ENABLED = "is_pinch_to_zoon_enabled";
        public static final String SHAKE_SENSITIVITY = "shake_sensitivity";
        public static final String ColorCursor = "colorCursor";
        public static final String ColorBack = "colorBack";
        public static final String ColorFont = "colorFont";
        public static final String ColorSelection = "colorSelection";
        public static final String PIN_CODE_USE = "use_pin_code";
        public static final String PIN_CODE_TIME = "pin_code_time";
        public static final String PIN_CATEGORY = "pin_category";
        public static final String SWIPE_TIMER = "swipe_timer_serverauditor";
        public static final String IS_LAST_MODE_STATE_EDIT = "is_last_mode_state_edit";
        public static final String IS_LAST_KEYBOARD_OPENED = "is_last_keyboard_state";
        public static final int DEFAULT_TIMER_TICK = 2;
        /**
         * Terminal settings
         */
        public static final String BELL = "bell_settings";
        /**
         * The value is the lookup string, whatever the field name says; TerminalStyle, for
         * example, holds a different string from DefaultTerminalStyle.
         */
        public static final String TERMINAL_SCHEME = "color_scheme_settings";
        public static final String TerminalStyle = "terminal_style_setting";
        public static final String BELL_SOUND = "bell_sound";
        public static final String BELL_VIBRATION = "bell_vibration";
        public static final String USE_ADDITIONAL_KEYBOARD = "additional_popup_showing_settings";
        public static final String DEFAULT_TERMINAL_FONT = "Monospace";                      // Terminal default font
        public static final String SHOW_HIDDEN = "show_hidden_settings";
        public static final String BACKSPACE_KEY = "backspace_key";
        /**
         * The two backspace options are full labels with spaces and parentheses. Any stored value
         * compared against them must match exactly, including case.
         */
        public static final String BACKSPACE_KEY_DEFAULT = "Default (Delete)";
        public static final String BACKSPACE_KEY_LEGACE = "Legacy (Ctrl+H)";

        /**
         * Pro settings
         */
        public static abstract class Pro {
            /**
             * These Pro keys are nested one level deeper, so they are reached as
             * PreferencesConstants.Pro.NAME, while their values share the same flat namespace as
             * every other key string.
             */
            public static final String USE_SYNC_KEYS_PASSWORDS = "use_sync_keys_and_passwords";
            public static final String LOCK_PATTERN_PASS = "lock_pattern_pass";
            public static final String LOCK_PATTERN_USE_KEY = "use_lock_pattern";
            public static final String LOGIN_KEY = "login_key";
            public static final String USE_TABS_KEY = "use_tabs_key";                       // use tabs settings
            public static final String MORE_KEY = "more_key";
            public static final String TERMINAL_TABS_KEY = "terminal_tabs_settings";        // tabs behavior
            /**
             * These three are short words rather than names built like the surrounding keys; any
             * comparison with them must match exactly.
             */
            public static final String TERMINAL_TABS_SHOW_ALWAYS = "show_always";
            public static final String TERMINAL_TABS_SHOW_TIME = "show_time";
            public static final String TERMINAL_TABS_HIDE = "hide";
            public static final String GO_PRO = "go_pro";
            public static final String LAST_SYNC_DATETIME = "last_sync_datetime";
        }

        /**
         * Encryption
         */
        public static abstract class Encryption {
            /**
             * Only the names of the hash and secret-key entries live here; no key material or hash
             * value is held in this class.
             */
            public static final String MASTER_PASSWORD_HASH = "master_password_hash";
            public static final String LOCAL_SECRET_KEY = "local_secret_key";
            public static final String SYNC_SECRET_KEY = "remote_secret_key";
            public static final String SYNC_HMAC_SECRET_KEY = "remote_hmac_secret_key";
        }

        /**
         * Declared after the nested classes but still members of PreferencesConstants itself, not
         * of Pro or Encryption.
         */
        public static final String KEY_GET_OS_TYPE = "host_os_permission";
        public static final String AGENT_FORWARDING = "use_ssh_agent_forwarding";
        public static final String PRO_PROFILE = "pro_profile";
        public static final String PRO_VERISON = "pro_version";
        public static final String PRO_SET_MASTER_PASS = "pro_master_pass";
        public static final String PRO_SYNCHRONIZE_NOW = "pro_synchronize_immediately";
        public static final String USE_PRO_SYNC = "use_pro_sync";
        public static final String USE_PRO_ENCRYPTION = "pro_encryption";
    }

    /**
     * Work with keys in Key Manager
     */
    public static abstract class SshKeyManager {
        /**
         * Bundle key strings for the key manager are used verbatim; a literal spelled differently
         * from these values is a different key.
         */
        public static final String IdOfKeyOfDataBase = "idOfKeyOfDataBase";
        public static final String CountOfKey = "countOfKeys";
        public static final String TitleOfKey = "titlteOfKey";
        public static final String PublicKey = "publickey";
        public static final String PrivateKey = "privateKey";
        public static final String PassPhrase = "passPhrase";
        public static final String NumberOfEditKey = "editKey";
        public static final String KeyForPrepareEditTitle = "prepareEditTitle";
        public static final String KeyForPrepareEditPublicKey = "prepareEditPublicKey";
        /**
         * The five request codes 1 to 5 are distinct from one another, so a result handler can
         * tell each request apart by value alone.
         */
        public static final int REQUEST_CODE_FOR_START_KEY_MANAGER = 5;
        public static final int Request_Code_New_public_key = 1;
        public static final int Request_Code_Edit_public_key = 2;
        public static final int Request_Code_Choose = 3;
        public static final int Request_Code_Generate_Key = 4;
        /**
         * Database, table and column names are all plain strings. Changing any of them makes
         * queries point at a different database, table or column, and existing rows are not found
         * unless the data is migrated.
         */
        public static final String SQLiteDataBaseName = "myDataBaseWithPublicKeys";
        public static final String SQLiteTableBaseName = "myTableWithPublicKeys";
        /**
         * "_id" is the row-id column name that Android's cursor adapters require.
         */
        public static final String SQLiteIdColumn = "_id";
        public static final String SQLiteTitleOfKey = "title";
        public static final String SQLitePublicKey = "publicKey";
        public static final String SQLitePrivateKey = "privateKey";
        public static final String SQLitePassPhrase = "passPhrase";
        public static final String SQLiteTime = "timeOfCreateKey";
        public static final String SQLiteDate = "dateOfCreateKey";
    }

    /**
     * Special codes and constants for work with Async operation in SshConnection
     */
    public static abstract class SshConnections {
        public static final String EXPORT_KEY_CONNECTION = "export_key_connection";
        public static final String CONNECTION_MODE = "connectionMode";
        /**
         * None of the ints in this holder (105 to 107, 113 and 150 to 152) occurs in any other
         * holder of this class, so a code value reveals which set it came from.
         */
        public static final int CONNECT_WITH_ONLY_PASSWORD = 105;
        public static final int CONNECT_WITH_ONLY_KEY = 106;
        public static final int CONNECT_WITH_PASANDKEY = 107;

        public static final String START_COMMAND = "start_command";
        public static final String PARAMETER_CONNECTION = "parameter_connection";

        public static final String TERMINAL_CONNECTION = "terminal_connection";                 // key for getting parameters connection on terminal fragment
        /**
         * The value "parameter_history" does not resemble the field name, so readers and writers
         * must both use the constant rather than guessing the string.
         */
        public static final String CURRENT_CONNECTION_ID = "parameter_history";              // special name for getting parameters connection on terminal fragment
        /**
         * Four distinct password-request codes, one for each case named, let the handler tell them
         * apart by value; 113 sits in the gap between result codes 112 and 121.
         */
        public static final int REQUEST_PASSWORD_AND_CONNECT = 113;                             // code for request password with connection
        public static final int REQUEST_PASSWORD_AND_CONNECT_AFTER_INVALID_KEY = 150;                             // code for request password with connection
        public static final int REQUEST_PASSWORD_AND_CONNECT_AFTER_KEY_AUTH_FAILED = 151;                             // code for request password with connection
        public static final int REQUEST_PASSWORD_AND_CONNECT_AFTER_INCORRECT_PASSWORD = 152;                             // code for request password with connection

        public static final String PORT_FORWARDING_CONNECTION = "export_key_connection";
    }

    public static abstract class SshConnectionsChange {
        /**
         * Lookups are case-sensitive, so the capitalised "KeyId" must be reproduced exactly.
         */
        public static final String KEY_ID = "KeyId";
    }

    /**
     * Special constants  for work with exception
     */
    public static abstract class EXCEPTION {
        /**
         * These are fragments of message text, not keys; code matching them against a message must
         * reproduce the case and wording exactly.
         */
        public static final String NO_ROUTE_TO_HOST_EXCEPTION = "No route to host";
        public static final String INVALIDE_KEY_EXCEPTON = "invalid private key";
        public static final String AUTH_EXCEPTION = "Auth cancel";
        public static final String KRB_EXCEPTION = "No Kerberos";
        public static final String REJECT_HOST_KEY = "reject HostKey";
        public static final String CONNECTION_REFUSED = "Connection refused";

        /**
         * Unlike the text fragments above, this is a key under which a message is stored.
         */
        public static final String EXCEPTION_MESSAGE = "exceptionMessage";                           // key for getting message about exception in Jcsh
        /**
         * The codes 200 to 208 run consecutively, but the Kerberos code is 912, so a range check
         * over 200 to 208 leaves it out.
         */
        public static final int EXCEPTION_JSCH_AUTORIZE = 200;                                       // Exception in Jsch
        public static final int EXCEPTION_JSCH_INVALIDE_KEY = 201;
        public static final int EXCEPTION_JAVA_UNKNOWN_HOST = 202;                                                // Exception in Java
        public static final int EXCEPTION_JAVA_SOCKET = 203;                                         // Exception socket in Java
        public static final int EXCEPTION_JAVA_CONNECT = 204;                                        // Exception IOException Java
        public static final int EXCEPTION_UNKNOWN = 205;                                             // Unknown  Exception
        public static final int EXCEPTION_JSCH_REJECT_HOST_KEY = 206;
        public static final int EXCEPTION_JSCH_CONNECTION_REFUSED = 207;                            // Exception connection refused
        public static final int EXCEPTION_JSCH_NO_ROUTE_TO_HOSt = 208;
        public static final int EXCEPTION_JSCH_NO_KERBEROS = 912;
    }

    /**
     * Result for Activity
     */
    public static abstract class SshResultActivityCode {
        /**
         * The result codes are 108 to 112 and 121 to 124; none of them overlaps the
         * connection-mode or password-request codes.
         */
        public static final int RESULT_CANCELED_BY_USER = 108;
        public static final int RESULT_CONNECTION_FAILED = 109;
        public static final int RESULT_AUTHORIZATION_EXCEPTION = 110;                               // Result Authorization in Jcsh
        public static final int RESULT_REQUEST_PASSWORD = 111;                                      // Result request for password
        public static final int RESULT_REQUEST_SAVEV_PASSWORD = 112;                                // Result saved password for connection
        public static final int RESULT_SOCKET_EXCEPTION = 121;                                      // Result exception socket in Java
        public static final int RESULT_UNKNOWN_HOST_EXCEPTION = 122;                                // Result exception unknown host in Java
        public static final int RESULT_CONNECT_EXCEPTION = 123;                                     // Result exception IOException Java
        public static final int RESULT_INVALID_KEY_EXCEPTION = 124;                                 // Result exception   invalid private key
    }

    public static final class SupportedOS {
        /**
         * This class's only member; comparisons against it are case-sensitive.
         */
        public static final String UNKNOWN = "Unknown";
    }
}

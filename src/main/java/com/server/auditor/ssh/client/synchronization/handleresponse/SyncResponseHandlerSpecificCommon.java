/*
 * Processes the server's answers to account-level requests such as login, user profile, crypto
 * specs, username checks, registration, settings and subscription. The base class's handleResponse
 * runs first and supplies the status code. Unless that code is 401 or -1, the JSON body is read
 * and dispatched on the action string. Depending on the action, the parsed result goes into the
 * shared result bundle, into ServerAuditorStorage, or into shared preferences. The profile branch
 * also broadcasts when the pro-mode flag changes. The status code is returned, and it becomes -1
 * when applying settings throws.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.SASettingsFullData;
import com.server.auditor.ssh.client.synchronization.api.models.user.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserProfile;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserSubscrioption;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class SyncResponseHandlerSpecificCommon extends SyncResponseHandlerAbstract {

    public SyncResponseHandlerSpecificCommon(String action, HttpResponse response, Integer version, Class<? extends Parcelable> cls, Context context, Bundle bundleResult) {
        super(action, response, version, cls, context, bundleResult);
    }

    @Override
    public int handleResponse() {
        // 401 and -1 skip all body parsing and are returned exactly as the base class produced
        // them.
        int statusCode = super.handleResponse();
        if (statusCode != HttpStatus.SC_UNAUTHORIZED && statusCode != -1) {
            String json = getJson();

            // Both actions parse into mClass, the type given to the constructor, and cast the
            // result to ApiKey, so that type must be ApiKey or a subclass. Non-200 responses put
            // nothing in the bundle.
            if (mAction.equals("action_login") || mAction.equals("action_relogin")) {
                if (statusCode == HttpStatus.SC_OK) {
                    ApiKey apiKey = (ApiKey) getObject(json, mClass);
                    mBundleResult.putParcelable("bundle_api_key", apiKey);
                }
            } else if (mAction.equals("action_get_user_profile")) {
                // Read before any write, so the later comparison can tell whether this response
                // changed the flag.
                boolean previousActiveModeState = ServerAuditorStorage.getInstance().isProModeActive();
                if (statusCode == HttpStatus.SC_OK) {
                    UserProfile userProfile = getObject(json, UserProfile.class);
                    ServerAuditorStorage.getInstance().setProModeActive(userProfile.isProMode());
                    ServerAuditorStorage.getInstance().setEmailVerified(userProfile.isEmailVerified());
                } else {
                    ServerAuditorStorage.getInstance().setProModeActive(false);
                }

                // The widget preference always mirrors pro mode as it stands after this response,
                // and it is written synchronously with commit.
                mSharedPreferences
                        .edit()
                        .putBoolean(
                                "is_widget_enabled",
                                ServerAuditorStorage.getInstance().isProModeActive())
                        .commit();
                // The broadcast is sent only on a change, for example from false to true. A
                // repeated identical profile sends nothing.
                if (previousActiveModeState != ServerAuditorStorage.getInstance().isProModeActive()) {
                    Intent intentSendConnectionAction = new Intent("action_send_connections");
                    mContext.sendBroadcast(intentSendConnectionAction);
                }

            } else if (mAction.equals("action_change_password") ||
                    mAction.equals("action_reset_password")) {
                // Nothing to handle for this action
            } else if (mAction.equals("action_regenerate_crypto_specs")) {
                if (statusCode == HttpStatus.SC_OK) {
                    CryptoSpec cryptoSpec = getObject(json, CryptoSpec.class);
                    // setHMacSalt returns the storage, so setSalt is chained onto the same
                    // instance. Both salts are stored in the base64 form given by the spec.
                    ServerAuditorStorage.getInstance().setHMacSalt(cryptoSpec.getBase64HMacSalt())
                            .setSalt(cryptoSpec.getBase64Salt());
                }

            } else if (mAction.equals("action_change_username")) {
                // Nothing to handle for this action
            } else if (mAction.equals("action_check_username")) {
                if (statusCode == HttpStatus.SC_OK) {
                    CheckUserName user = getObject(json, CheckUserName.class);
                    mBundleResult.putParcelable("bundle_result", user);
                }
            } else if (mAction.equals("action_registration")) {
                // A 201 puts nothing in the bundle. Any other status, for example 400, is parsed
                // as a RegistrationBadRequest and placed under bundle_result.
                if (statusCode != HttpStatus.SC_CREATED) {
                    RegistrationBadRequest regUserResult = getObject(json, RegistrationBadRequest.class);
                    mBundleResult.putParcelable("bundle_result", regUserResult);
                }
            } else if (mAction.equals("action_get_settings")) {
                if (statusCode == HttpStatus.SC_OK) {
                    // Any exception from the cast, the parse or apply changes the returned status
                    // to -1. The caller then sees a failure even though the server answered 200.
                    try {
                        SASettingsFullData settingsFullData = (SASettingsFullData) getObject(json, mClass);
                        settingsFullData.apply(mContext);
                    } catch (Exception e) {
                        statusCode = -1;
                    }
                }
            } else if (mAction.equals("action_get_user_subscription_info")) {
                if (statusCode == HttpStatus.SC_OK) {
                    UserSubscrioption subscription = getObject(json, UserSubscrioption.class);
                    // Two separate edits, each committed synchronously. They store the
                    // subscription's valid-until value and the server time as given.
                    mSharedPreferences.edit().putString("SA_SUB_VALID", subscription.getmValidUntil()).commit();
                    mSharedPreferences.edit().putString("SA_SERV_TIME", subscription.getmServerTime()).commit();
                }
            }
        }

        return statusCode;
    }
}

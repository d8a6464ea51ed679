package com.server.auditor.ssh.client.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Google Cloud Messaging registration with the ID cached in shared preferences per app version.
 */
class GcmWrapper implements MessagingServiceWrapper {

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String mRegid;
    /**
     * GCM sender ID (project number).
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    GoogleCloudMessaging gcm;

    Context mContext;

    /**
     * An AsyncTask runs at most once, so this wrapper can start registration a single time in its
     * lifetime.
     */
    private GcmGetRegIdAsyncTask mRegisterTask = new GcmGetRegIdAsyncTask(this);
    MessagingServiceCallback mCallback;

    public GcmWrapper(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean checkServices(Activity activity) {
        // Check device for Play Services APK.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // The error cannot be fixed by the user, so the calling activity is closed.
                activity.finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void connect(Activity activity) {
        gcm = GoogleCloudMessaging.getInstance(activity);
        mRegid = getRegistrationId(mContext);

        // An empty ID means none was stored or the app version changed, so a new one is requested.
        if (mRegid.isEmpty()) {
            registerInBackground();
        }else{
            if(mCallback !=null){
                mCallback.onGetPushToken(getToken());
            }
        }
    }

    @Override
    public String getToken() {
        return mRegid;
    }

    @Override
    public void setCallback(MessagingServiceCallback callback) {
        this.mCallback = callback;
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // A task that is already running or finished is not started again, so a second connect
        // does nothing.
        if(mRegisterTask.getStatus() == AsyncTask.Status.PENDING){
            // Zero is the delay in milliseconds before registering.
            mRegisterTask.execute(0);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Preferences file is named after this class, so renaming the class loses the stored ID.
        return context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // Writes in the background; a read right after still sees the new values in this process.
        editor.apply();
    }

    static class GcmGetRegIdAsyncTask extends AsyncTask<Integer, Void, Boolean> {

        final GcmWrapper wrapper;

        GcmGetRegIdAsyncTask(GcmWrapper wrapper) {
            super();
            this.wrapper = wrapper;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                // Waits params[0] milliseconds; an interruption is logged and registration goes
                // ahead.
                Thread.sleep(params[0] != null ? params[0] : 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                if (wrapper.gcm == null) {
                    wrapper.gcm = GoogleCloudMessaging.getInstance(wrapper.mContext);
                }
                // A blocking network call, which is why it runs off the main thread; any failure
                // yields false.
                wrapper.mRegid = wrapper.gcm.register(SENDER_ID);
                wrapper.storeRegistrationId(wrapper.mContext, wrapper.mRegid);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; without a callback the result is dropped, though a
            // successful ID is still stored.
            if(wrapper.mCallback != null) {
                if (result) {
                    wrapper.mCallback.onGetPushToken(wrapper.getToken());
                } else {
                    wrapper.mCallback.onErrorOccur();
                }
            }
        }
    }
}

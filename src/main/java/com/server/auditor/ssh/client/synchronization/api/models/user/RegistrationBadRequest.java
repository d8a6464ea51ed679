/*
 * Models the error body of a registration request that was answered with a bad request. Gson fills
 * the nested "error" object, whose optional "username" part carries a field-specific error, and
 * getMessage picks the text to show. In a Parcel the same nesting is flattened into four values in
 * a fixed order: the username code and message, then the error's own code and message. Reading and
 * writing must keep that order in step.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RegistrationBadRequest implements Parcelable {
    public static final Parcelable.Creator<RegistrationBadRequest> CREATOR = new Parcelable.Creator<RegistrationBadRequest>() {
        @Override
        public RegistrationBadRequest createFromParcel(Parcel parcel) {
            return new RegistrationBadRequest(parcel);
        }

        @Override
        public RegistrationBadRequest[] newArray(int i) {
            return new RegistrationBadRequest[i];
        }
    };

    @SerializedName("error")
    private InnerRegistrationError mError;

    public RegistrationBadRequest() {
    }

    /**
     * Rebuilds the nested error from a parcel written by writeToParcel; the parcel holds no outer
     * fields of its own.
     */
    public RegistrationBadRequest(Parcel parcel) {
        mError = new InnerRegistrationError(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        mError.writeToParcel(parcel, i);
    }

    /**
     * Returns an empty string rather than null when the body had no error object, so callers can
     * show the result directly.
     */
    public String getMessage() {
        return mError != null ? mError.getMessage() : "";
    }

    private class InnerRegistrationError implements Parcelable {
        @SerializedName("code")
        private Long mCode;

        @SerializedName("message")
        private String mMessage;

        @SerializedName("username")
        private InnerUserError mUserError;

        /**
         * The username part is read first because writeToParcel writes it first; the error's own
         * code and message follow it.
         */
        public InnerRegistrationError(Parcel parcel) {
            mCode = 0L;
            mMessage = "";
            mUserError = new InnerUserError(parcel);

            mCode = parcel.readLong();
            mMessage = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // With no username error, a zero code and a null message stand in for it, so a reader
            // still finds four values in the same positions.
            if (mUserError != null) {
                mUserError.writeToParcel(parcel, i);
            } else {
                parcel.writeLong(0L);
                parcel.writeString(null);
            }

            parcel.writeLong(mCode);
            parcel.writeString(mMessage);
        }

        public String getMessage() {
            // The username message wins when it is present and non-empty. For example, a username
            // message of "taken" beside a general message returns "taken", while an empty username
            // message falls back to the general one.
            return mUserError != null && !TextUtils.isEmpty(mUserError.getMessage())
                    ? mUserError.getMessage()
                    : mMessage;
        }

        private class InnerUserError implements Parcelable {
            @SerializedName("code")
            private Long mCode;

            @SerializedName("message")
            private String mMessage;

            public InnerUserError() {
            }

            public InnerUserError(Parcel parcel) {
                mCode = parcel.readLong();
                mMessage = parcel.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeLong(mCode);
                parcel.writeString(mMessage);
            }

            public String getMessage() {
                return mMessage;
            }
        }
    }

}

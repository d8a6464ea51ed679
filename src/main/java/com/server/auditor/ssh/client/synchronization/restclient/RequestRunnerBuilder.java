/*
 * Collects the action, response class, request and optional local item id, then creates a
 * RequestRunner. build chooses the constructor by whether an id was set, so runners without one
 * report a null item id.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import android.os.Parcelable;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestRunnerBuilder {
    private String mAction;
    private Class<? extends Parcelable> mResponceClass;
    private HttpUriRequest mHttpUriRequest;
    /**
     * A local database id that travels with the runner to the response handler. It is null when
     * not set.
     */
    private Integer mIdInDatabase;

    public RequestRunnerBuilder setAction(String action) {
        this.mAction = action;
        return this;
    }

    public RequestRunnerBuilder setResponceClass(Class<? extends Parcelable> responceClass) {
        this.mResponceClass = responceClass;
        return this;
    }

    public RequestRunnerBuilder setRequest(HttpUriRequest httpUriRequest) {
        this.mHttpUriRequest = httpUriRequest;
        return this;
    }
    public RequestRunnerBuilder setIdInDatabase(Integer idInDatabase) {
        this.mIdInDatabase = idInDatabase;
        return this;
    }

    public RequestRunner build() {
        RequestRunner runner;
        // The Integer is unboxed only in the else branch, after it has been checked for null, so a
        // missing id cannot cause an unboxing NullPointerException.
        if (mIdInDatabase == null) {
            runner = new RequestRunner(mAction, mResponceClass, mHttpUriRequest);
        }else {
            runner = new RequestRunner(mAction, mResponceClass, mHttpUriRequest, mIdInDatabase);
        }
        return runner;
    }
}

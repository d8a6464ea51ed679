/*
 * Fluent builder that gathers a relative URI, an optional detail id, a JSON body, an API key and
 * an HTTP method, then turns them into an Apache request through RequestGetter. The setters can be
 * chained in any order, and a later call overwrites the value set by an earlier one. build needs
 * the method to be set.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.apache.http.client.methods.HttpUriRequest;

public class RequestBuilder {
    public String mListUri;
    public RequestType mType;
    public Integer mId;
    public String mJson;
    public ApiKey mApiKey;

    public enum RequestType {
        POST, GET, PUT, DELETE
    }

    public RequestBuilder setListUri(String mListUri) {
        this.mListUri = mListUri;
        return this;
    }

    /**
     * A null spec is ignored and earlier values are kept. A non-null spec replaces both the list
     * URI and the type.
     */
    public RequestBuilder setRequestSpec(RequestSpecContainer requestSpec) {
        if (requestSpec != null) {
            mListUri = requestSpec.getUri();
            mType = requestSpec.getType();
        }
        return this;
    }

    public RequestBuilder setDetailId(Integer mId) {
        this.mId = mId;
        return this;
    }

    public RequestBuilder setJSON(String mJson) {
        this.mJson = mJson;
        return this;
    }

    public RequestBuilder setType(RequestType mType) {
        this.mType = mType;
        return this;
    }

    public RequestBuilder setApiKey(ApiKey mApiKey) {
        this.mApiKey = mApiKey;
        return this;
    }

    public HttpUriRequest build() {
        HttpUriRequest request = null;
        // A null mType makes this switch throw NullPointerException, so setType or setRequestSpec
        // must be called first.
        switch (mType) {
            case POST:
                request = RequestGetter.getPOSTRequest(generateRequestUri(), mApiKey, mJson);
                break;
            case GET:
                // GET is the only method that takes the no-key path. The other methods pass the
                // key along even when it is null, and the header is then left out downstream.
                request = mApiKey == null ?
                RequestGetter.getGETRequest(generateRequestUri()) :
                RequestGetter.getGETRequest(generateRequestUri(), mApiKey);
                break;
            case PUT:
                request = RequestGetter.getPUTRequest(generateRequestUri(), mApiKey, mJson);
                break;
            case DELETE:
                request = RequestGetter.getDELETERequest(generateRequestUri(), mApiKey);
                break;
        }
        return request;
    }

    private String generateRequestUri() {
        // The id is appended with a trailing slash, for example "api/v1/tag/" with id 5 gives
        // "api/v1/tag/5/". The list URI therefore needs to end with a slash.
        return mId != null ? String.format("%s%s/", mListUri, mId) : mListUri;
    }
}

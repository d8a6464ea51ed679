/*
 * Holds a request's response class, HTTP method and relative URI. RequestBuilder.setRequestSpec
 * copies the URI and method from it. The first constructor takes the URI from the RestClientUri
 * annotation on the response class, while the second accepts a URI directly.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import android.os.Parcelable;

import com.server.auditor.ssh.client.annotations.RestClientUri;
import com.server.auditor.ssh.client.synchronization.restclient.RequestBuilder.RequestType;

public class RequestSpecContainer {
    private String mUri;
    private RequestType mType;
    private Class<? extends Parcelable> mClass;

    public RequestSpecContainer(Class<? extends Parcelable> responseClass, RequestType type) {
        mClass = responseClass;
        // A class without the annotation is rejected with IllegalArgumentException, and a null
        // class throws NullPointerException here.
        if (!responseClass.isAnnotationPresent(RestClientUri.class)) {
            throw new IllegalArgumentException(
                    String.format("%s does not annotated by %s",
                            responseClass.getName(),
                            RestClientUri.class.getName()));
        }
        // The annotation's uri value becomes the list URI, to which RequestBuilder may append an
        // id.
        mUri = responseClass.getAnnotation(RestClientUri.class).uri();

        mType = type;
    }

    public RequestSpecContainer(Class<? extends Parcelable> responseClass, RequestType type,
                                String uri) {
        mClass = responseClass;

        mType = type;

        // The URI is stored as given, and the response class does not need the annotation here.
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public RequestType getType() {
        return mType;
    }

    public Class<? extends Parcelable> getResponceClass() {
        return mClass;
    }
}

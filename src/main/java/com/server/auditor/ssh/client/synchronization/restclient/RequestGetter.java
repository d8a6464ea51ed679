/*
 * Static factory for the Apache requests sent to the sync service. Every relative URI is resolved
 * against a base taken from a system property, falling back to HOST. Requests built for the API
 * get JSON Accept/Content-Type headers, device headers and, when a key is given, an ApiKey
 * Authorization header. Authentication requests instead send Basic credentials plus device
 * headers, and registration posts JSON with an explicit Host header.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import android.util.Base64;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Factory for HTTP requests to the sync service; relative URIs resolve against the host.
 */
public class RequestGetter {
    public static final String HOST = "https://sync-service.example/";
    /**
     * System property naming another sync server, such as a local test server; HOST when unset.
     */
    public static final String HOST_PROPERTY = "sa.sync.host";

    /**
     * The property is read on every call, so changing it affects later requests. A malformed value
     * makes URI.create throw IllegalArgumentException.
     */
    private static URI getHostUri() {
        return URI.create(System.getProperty(HOST_PROPERTY, HOST));
    }

    public static HttpUriRequest getRegistrationRequest(String uri, String jsonData) {
        // Resolution follows java.net.URI rules: a relative path is appended to the base path,
        // while a path starting with "/" replaces it.
        HttpPost post = new HttpPost(getHostUri().resolve(uri).toString());
        // The Host header carries only the host part of the base URI, without scheme or port.
        post.addHeader("Host", getHostUri().getHost());
        post.addHeader("Content-type", "application/json");
		try {
			// StringEntity uses ISO-8859-1 by default, so the charset is given explicitly.
			post.setEntity(new StringEntity(jsonData, "application/json", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// On this failure the request is still returned, but without a body.
			e.printStackTrace();
		}
		return post;
	}

	public static HttpUriRequest getAuthenticationRequest(String uri, 
			String login,
			String pass, 
			String token)
	{
		HttpGet get = new HttpGet(getHostUri().resolve(uri));
		// getBytes uses the platform default charset. NO_WRAP keeps the Base64 text on one line,
		// because a line break would break the header.
		String loginPass = login + ":" + pass;
		String cred = "Basic " + Base64.encodeToString(loginPass.getBytes(),
                Base64.NO_WRAP);
		get.addHeader("Authorization", cred);
        // The push token header is sent only when a token is available.
        if (token != null) {
            get.addHeader("X-SA-DEVICE-PUSH-TOKEN", token);
        }
        // Only the device headers are added, without Accept or Content-Type.
        setDeviceHeaders(get);
		return get;
	}

    public static HttpUriRequest getGETRequest(String uri, ApiKey apiKey) {
        HttpGet get = new HttpGet(getHostUri().resolve(uri));
        addRequiredHeadersAndApiKey(get, apiKey);
		return get;
	}

    /**
     * No Authorization header is added. RequestBuilder uses this overload for GET requests without
     * a key.
     */
    public static HttpUriRequest getGETRequest(String uri) {
        HttpGet get = new HttpGet(getHostUri().resolve(uri));
        addRequiredHeaders(get);
        return get;
    }

	public static HttpUriRequest getPUTRequest(String uri, ApiKey apiKey, String jsonData) {
        HttpPut put = new HttpPut(getHostUri().resolve(uri));
        addRequiredHeadersAndApiKey(put, apiKey);
		try {
			put.setEntity(new StringEntity(jsonData, "application/json", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return put;
	}

    public static HttpUriRequest getDELETERequest(String uri, ApiKey apiKey) {
        HttpDelete delete = new HttpDelete(getHostUri().resolve(uri));
        addRequiredHeadersAndApiKey(delete, apiKey);
		return delete;
	}

    public static HttpUriRequest getPOSTRequest(String uri, ApiKey apiKey, String jsonData) {
        HttpPost post = new HttpPost(getHostUri().resolve(uri));
        addRequiredHeadersAndApiKey(post, apiKey);
		try {
			post.setEntity(new StringEntity(jsonData, "application/json", "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return post;
	}

    private static void addRequiredHeaders(HttpUriRequest request) {
        // These JSON headers are added to every API request, including GET and DELETE requests
        // that have no body.
        request.addHeader("Accept", "application/json, text/javascript");
        request.addHeader("Content-Type", "application/json");
        setDeviceHeaders(request);
    }

    private static void addRequiredHeadersAndApiKey(HttpUriRequest request, ApiKey apiKey) {
        addRequiredHeaders(request);
        if (apiKey != null) {
            // The header value is whatever ApiKey.toString returns, prefixed with "ApiKey ".
            request.addHeader("Authorization", String.format("ApiKey %s", apiKey.toString()));
        }
    }

    private static void setDeviceHeaders(HttpRequest request) {
        // A new MobileDevice is created for each request, and its getters supply the four header
        // values.
        MobileDevice mobileDevice = new MobileDevice();
        request.addHeader("X-SA-DEVICE-TOKEN", mobileDevice.getToken());
        request.addHeader("X-SA-DEVICE-OS-VERSION", mobileDevice.getOsVersion());
        request.addHeader("X-SA-DEVICE-TYPE", mobileDevice.getType());
        request.addHeader("X-SA-DEVICE-APP-VERSION", mobileDevice.getAppVersion());
    }
}

/*
 * Runs one prepared HTTP request and passes the outcome to a response handler. run builds a fresh
 * client with 10-second connect and read timeouts, executes the request on the calling thread,
 * keeps the response and logs how long it took. handleResult then gives the action, response,
 * optional item id, response class, context and caller's bundle to the handler chosen for the
 * action. Calls must happen in order: setContext and run before handleResult, otherwise the
 * handler gets a null context or response.
 */
package com.server.auditor.ssh.client.synchronization.restclient;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.server.auditor.ssh.client.synchronization.handleresponse.SyncResponseHandlerFactory;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestRunner{
    /**
     * Stays null until a run completes, and stays as it was when execution throws IOException.
     */
    private HttpResponse mResponse = null;
	private Context mContext;
    protected String mAction = null;
    private HttpUriRequest mRequest = null;
    /**
     * Null for runners built without an item id; it is passed through to the response handler.
     */
    private Integer mItemId;
    private Class<? extends Parcelable> mClass;

    private HttpClient mClient;
    /**
     * Both timeouts are in milliseconds: 10 seconds to connect and 10 seconds of silence while
     * reading.
     */
    private static final int sTimeoutConnection = 10000;
    private static final int sTimeoutSocket = 10000;

    public RequestRunner( String action, Class<? extends Parcelable> responseClass,
                                                                HttpUriRequest request) {
		mAction = action;
        mClass = responseClass;
		mRequest	= request;
        mItemId = null;
	}

    public RequestRunner(String action, Class<? extends Parcelable> responseClass,
                         HttpUriRequest request, int chId) {
        mAction = action;
        mClass = responseClass;
        mRequest	= request;
        mItemId = chId;
    }
	
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void run() {
        // Each run creates a new client, so no connection pool is shared between runners or
        // repeated runs.
        mClient = getNewHttpClient();
        HttpConnectionParams.setConnectionTimeout(mClient.getParams(), sTimeoutConnection);
        HttpConnectionParams.setSoTimeout(mClient.getParams(), sTimeoutSocket);

        try {
            long prevTime = System.currentTimeMillis();
            HttpResponse httpResp;
            // Blocks the calling thread until the response headers arrive or a timeout ends the
            // attempt with IOException.
            httpResp = mClient.execute(mRequest);
            setResponse(httpResp);
            // The measured time covers only the execute call, and it is logged together with the
            // action name.
            long time = System.currentTimeMillis() - prevTime;
            Logger.v("Request", "Action = " + mAction + ";  time = " + Long.toString(time));
        } catch (IOException e) {
            // The exception is not rethrown, so callers can only detect failure through a null or
            // stale getResponse.
            e.printStackTrace();
        }
    }

    public HttpResponse getResponse() {
		return mResponse;
	}

    public void setResponse(HttpResponse response) {
		mResponse = response;
	}

    public Integer getItemId() {
        return mItemId;
    }

    public String getAction() {
        return mAction;
    }

    public Class<? extends Parcelable> getRequestClass() {
        return mClass;
    }

    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore has to be loaded before use, and loading from a null stream creates an
            // empty one. Trust actually comes from the default trust managers set up in
            // HttpsSSLSocketFactory.
            trustStore.load(null, null);

            SSLSocketFactory sf = new HttpsSSLSocketFactory(trustStore);
            // HttpsSSLSocketFactory.createSocket checks layered TLS sockets against this verifier.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Plain HTTP uses port 80 and HTTPS uses port 443 with the custom TLS factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure, the run falls back to a default client without the custom TLS
            // factory.
            return new DefaultHttpClient();
        }
    }

    // Calls the response handler that corresponds to the action and returns its result.
    public int handleResult(Bundle bundle){
        // The handler receives whatever mResponse holds, which is null when run was not called or
        // failed, and its integer result is returned unchanged.
        return SyncResponseHandlerFactory.getSyncResponseHandlerSpecific(mAction,
                mResponse,
                mItemId,
                mClass,
                mContext,
                bundle
        )
        .handleResponse();
    }
}

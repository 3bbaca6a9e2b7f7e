/*
 * Fetches one JSON document with a signed Basic-auth header, wraps it in an Entry and hands it to
 * a listener. A token is first obtained from the auth URL using a signature over device id,
 * locale, a random salt and the shared secret. The token is cached in a static field shared by
 * every instance, together with the offset between server and local clocks. Each request's
 * password hashes token, secret and the corrected time. An authorization error drops the cached
 * token and retries, up to MAX_RETRY attempts.
 */
package com.zennolor.avc.diga.musicstreaming.airable;

import android.net.Uri;
import android.util.Log;

import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

class GetEntry implements Callable<Entry> {
    private static final String TAG = "GetEntry";
    private static final boolean DEBUG = false;

    /**
     * Attempt limit for both retry loops: 5 attempts with 100 ms sleeps between them, so at most 4
     * sleeps.
     */
    private static final int MAX_RETRY = 5;
    private static final long RETRY_CYCLE = 100L;
    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new AndroidJsonFactory();
    /**
     * Static, so a token taken by one request is reused by all later ones until an authorization
     * error clears it.
     */
    private static TokenInfo mTokenInfo = null;

    /**
     * Only read when no token is cached; get blocks until the id is available.
     */
    private final Future<String> mDeviceId;
    private final String mSecret;
    private final OnDoneGetEntry mListener;
    private final String mUrl;
    private final Object mUserData;
    private final String mAuthURL;
    private final String mName;
    private final String mVersion;

    interface OnDoneGetEntry {
        /**
         * result is null when the retries ran out or an exception ended the call.
         */
        void onDoneGetEntry(final String original, final Entry result, Object userData);
    }

    private static class TokenInfo {
        private final String mToken;
        private final long mTimeDifference;

        TokenInfo(String token, long timeDiff) {
            mToken = token;
            mTimeDifference = timeDiff;
        }

        String getToken() {
            // Returns "" rather than null, so the header and the hash never contain the text
            // "null".
            return mToken == null ? "" : mToken;
        }

        long getTimeDifference() {
            return mTimeDifference;
        }
    }

    GetEntry(String authURL, String name, String version, String secret, Future<String> deviceId, String url, Object userData, OnDoneGetEntry listener) {
        mAuthURL = authURL;
        mName = name;
        mVersion = version;
        mSecret = secret;
        mDeviceId = deviceId;
        mUrl = url;
        mUserData = userData;
        mListener = listener;
    }

    @Override
    public Entry call() throws Exception {
        boolean retry;
        boolean requestSucceed = false;
        int retryCount = 0;
        Entry result = null;

        try {
            if (DEBUG) {
                enableLogging();
            }
            do {
                result = null;
                retry = false;
                try {
                    if (mTokenInfo == null)
                        mTokenInfo = takeToken(mDeviceId.get());

                    HttpRequest request = buildRequest(mUrl, mTokenInfo);
                    request.setParser(JSON_FACTORY.createJsonObjectParser());
                    // The request is rebuilt on each pass, so a retry uses the fresh token and a
                    // new timestamp.
                    result = new Entry(request.execute().parseAs(GenericJson.class));

                    // Matches only an id that starts with "airable", "error", "authorization"; any
                    // other response counts as success.
                    if (result != null && result.getId() != null && result.getId().get(0).toString().equals("airable") && result.getId().get(1).toString().equals("error") && result.getId().get(2).toString().equals("authorization")) {
                        result = null;
                        retry = false;
                    } else {
                        requestSucceed = true;
                    }

                    if (!requestSucceed) {
                        // authorization rejected: drop the cached token and try again
                        retry = true;
                        mTokenInfo = null;
                        // Trace: failures 1 to 4 each sleep and loop again, and the fifth sets
                        // retryCount to 5 and ends the loop with result null.
                        if (++retryCount >= MAX_RETRY) {
                            retry = false;
                        } else {
                            try {
                                Thread.sleep(RETRY_CYCLE);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                throw e;
                            }
                        }
                    }
                } catch (Exception e) {
                    retry = false;
                    result = null;
                    // Rethrowing leaves the loop at once; the finally block still reports the null
                    // result.
                    throw e;
                }
            } while (retry);
        } finally {
            if (mListener != null) {
                mListener.onDoneGetEntry(mUrl, result, mUserData);
            }
        }

        return result;
    }

    /**
     * Copies the HTTP library's java.util.logging output to the Android log; it is called only
     * when DEBUG is true.
     */
    private static void enableLogging() {
        Logger logger = Logger.getLogger(HttpTransport.class.getName());
        logger.setLevel(Level.CONFIG);
        logger.addHandler(new Handler() {
            @Override
            public void close() {
            }

            @Override
            public void flush() {
            }

            @Override
            public void publish(LogRecord record) {
                Log.d("HttpTransport", record.getMessage());
            }
        });
    }

    private TokenInfo takeToken(String did) throws Exception {
        AuthResponse resp;
        boolean retry;
        int retryCount = 0;
        boolean authenticateSucceed = false;
        String locale;
        do {
            retry = false;
            // For example, a default locale en_US becomes "en-US", and that is the form used in
            // both the query and the signature.
            locale = Locale.getDefault().toString().replace("_", "-");
            byte[] bytes = new byte[12];
            new SecureRandom().nextBytes(bytes);
            // The salt is the 32-character hex MD5 of 12 random bytes, so each attempt signs with
            // a new value.
            String salt = MD5(bytes);
            String sig = MD5(did + locale + salt + mSecret);

            Uri.Builder builder = Uri.parse(mAuthURL).buildUpon();
            Uri uri = builder.appendQueryParameter("device", did).appendQueryParameter("name", mName).appendQueryParameter("version", mVersion).appendQueryParameter("locale", locale).appendQueryParameter("salt", salt).appendQueryParameter("signature", sig).build();

            HttpRequest request = HTTP_TRANSPORT.createRequestFactory().buildGetRequest(new GenericUrl(uri.toString()));
            request.setParser(JSON_FACTORY.createJsonObjectParser());
            resp = request.execute().parseAs(AuthResponse.class);

            // An authentication error response triggers a retry; after MAX_RETRY failures resp is
            // null and the method throws.
            if (resp.getId().get(0).toString().equals("airable") && resp.getId().get(1).toString().equals("error") && resp.getId().get(2).toString().equals("authentication")) {
                resp = null;
                retry = true;
            } else
                authenticateSucceed = true;

            if (!authenticateSucceed) {
                retry = true;
                if (++retryCount >= MAX_RETRY) {
                    retry = false;
                } else {
                    try {
                        Thread.sleep(RETRY_CYCLE);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
        } while (retry);

        if (resp == null)
            throw new RuntimeException("Could not take authentication data.");
        // Offset = server time minus local epoch seconds; e.g. a server time of 1000 with a local
        // time of 990 stores 10.
        return new TokenInfo(resp.getToken(), (resp.getTime() - (System.currentTimeMillis() / 1000L)));
    }

    private HttpRequest buildRequest(final String url, final TokenInfo token) throws IOException {
        return HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) throws IOException {
                HttpHeaders headers = new HttpHeaders();
                long ts = System.currentTimeMillis() / 1000L;

                // The password adds the stored offset to the local clock: with ts 990 and offset
                // 10 it hashes token + secret + "1000".
                headers.setBasicAuthentication(token.getToken(), MD5(token.getToken() + mSecret + (ts + token.getTimeDifference())));

                httpRequest.setHeaders(headers);
            }
        }).buildGetRequest(new GenericUrl(url));
    }

    /**
     * Lowercase hex, two characters per byte; the check below pads small bytes, e.g. 0x0a becomes
     * "0a" rather than "a". The result is "" if MD5 is unavailable.
     */
    private static String MD5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            bytes = digest.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                int b = 0xff & bytes[i];
                if (b < 0x10)
                    sb.append('0');
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /*package*/ static String MD5(String hash) {
        try {
            // Hashes the UTF-8 bytes of the text; "" is returned if that encoding is unavailable.
            return MD5(hash.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
        return "";
    }

}

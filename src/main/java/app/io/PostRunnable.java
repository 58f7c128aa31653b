/*
 * Sends a form-style POST over HTTPS on whichever thread calls run, and reports the JSON reply
 * through an AuthCallback. The constructor builds the request body once from the parameter map,
 * and run picks one of two request methods based on the flag passed at construction. Both methods
 * set up the same connection and differ only in how they read the reply. postCode reads "code" and
 * "codemsg", while postStatus first checks the HTTP status and then reads "status", "msg" and
 * "result". Each request also replaces the process-wide default hostname verifier with one that
 * logs the host and session, then defers to the platform verifier.
 */
package app.io;

import android.text.TextUtils;

import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.sdk.SDKHelper.AuthCallback;

import app.report.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class PostRunnable implements Runnable {
    // 系统默认的域名校验器
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private String url;
    private String body = "";
    private AuthCallback callback;

    /**
     * True sends the request through postStatus; false sends it through postCode.
     */
    private boolean useStatusApi;

    /**
     * Entries are joined in the map's iteration order, and keys and values are appended exactly as
     * given. For example, {a=1, b=2} becomes "a=1&b=2&", and then "a=1&b=2" once the trailing & is
     * removed. A null map leaves body as "".
     */
    public PostRunnable(String url, Map<String, String> parma,
            AuthCallback callback, boolean use) {
        this.url = url;
        this.callback = callback;
        useStatusApi = use;
        if (parma != null) {
            StringBuffer params = new StringBuffer();
            for (Map.Entry<String, String> entry : parma.entrySet()) {
                params.append(entry.getKey());
                params.append("=");
                params.append(entry.getValue());
                params.append("&");
            }
            // An empty map leaves params empty, so this guard keeps the delete from running on
            // length 0.
            if (params.length() > 0) {
                params.delete(params.length() - 1, params.length());
            }
            body = params.toString();
        }
    }

    private void postCode() {
        HttpsURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        OutputStream os = null;
        InputStreamReader isr = null;

        try {
            // A null or empty URL returns without calling the callback at all; only the finally
            // block runs, and it finds every resource still null.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            String resuitString;
            /* 记录 https 域名并使用默认校验 */
            HttpsURLConnection
                    .setDefaultHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname,
                                SSLSession session) {
                            SWLog.e(
                                    "PostRunnable",
                                    "hostname = " + hostname);
                            SWLog.e(
                                    "PostRunnable",
                                    "session = " + session.toString());
                            // The static default set above affects every HttpsURLConnection the
                            // process opens later, not just this one.
                            return DEFAULT_VERIFIER.verify(hostname, session);
                        }
                    });
            // The cast requires an https URL. Any failure here, as in the rest of the try, lands
            // in the catch clauses below.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the installed defaults. A fresh
            // context is built for each request.
            sslcontext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslcontext.getSocketFactory());
            connection.setRequestMethod("POST");
            // Both limits are in milliseconds, so each is 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // The output stream is opened only when there is a body to write; otherwise os stays
            // null until finally.
            if (body != null && !"".equals(body)) {
                os = connection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
            }
            is = connection.getInputStream();
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String temp = null;
            // Lines are joined without separators, which drops the reply's line breaks before the
            // JSON is parsed.
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            resuitString = sb.toString();
            // optString returns "" and optInt returns 0 for a missing key. A reply that lacks
            // "code" therefore takes the success branch.
            JSONObject jo = new JSONObject(resuitString);
            String description = jo.optString("codemsg");
            int statusCode = jo.optInt("code");
            // A code of 0 calls onSuccess with codemsg; every other code calls onFailure. The
            // second argument is always "".
            if (statusCode == 0) {
                callback.onSuccess(description, "");
            } else {
                callback.onFailure(description, "");
            }
        } catch (SSLException e) {
            callback.onFailure(e.getMessage(), "");
        } catch (Exception e) {
            callback.onSuccess(e.getMessage(), "");
        } finally {
            // The reader chain is closed before the raw streams, and the connection is
            // disconnected last.
            StreamUtils.closeQuietly(br);
            StreamUtils.closeQuietly(isr);
            StreamUtils.closeQuietly(os);
            StreamUtils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postStatus() {
        HttpsURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        OutputStream os = null;
        InputStreamReader isr = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            String resuitString;

            /* 记录 https 域名并使用默认校验 */
            HttpsURLConnection
                    .setDefaultHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname,
                                SSLSession session) {
                            SWLog.e(
                                    "PostRunnable",
                                    "hostname = " + hostname);
                            SWLog.e(
                                    "PostRunnable",
                                    "session = " + session.toString());
                            return DEFAULT_VERIFIER.verify(hostname, session);
                        }
                    });
            connection = (HttpsURLConnection) new URL(url).openConnection();
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslcontext.getSocketFactory());
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if (body != null && !"".equals(body)) {
                os = connection.getOutputStream();
                os.write(body.getBytes("UTF-8"));
            }

            // Calling getResponseCode sends the request if it has not gone out yet. Any status
            // other than 200 reports two empty strings and returns before any body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onSuccess("", "");
                return;
            } else {
                is = connection.getInputStream();
            }
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String temp = null;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            resuitString = sb.toString();
            JSONObject jo = new JSONObject(resuitString);
            int status = jo.optInt("status");
            String msg = jo.optString("msg");
            String result = jo.optString("result");
            // Only a status of 2 calls onFailure. Any other value, including 0 when "status" is
            // missing, passes msg and result to onSuccess.
            if (status != 2) {
                callback.onSuccess(msg, result);
            } else {
                callback.onFailure(msg, "");
            }
        } catch (SSLException e) {
            callback.onFailure(e.getMessage(), "");
        } catch (Exception e) {
            callback.onSuccess(e.getMessage(), "");
        } finally {
            StreamUtils.closeQuietly(br);
            StreamUtils.closeQuietly(isr);
            StreamUtils.closeQuietly(os);
            StreamUtils.closeQuietly(is);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void run() {
        // Does the whole request synchronously; the runnable creates no thread of its own.
        if (!useStatusApi) {
            postCode();
        } else {
            postStatus();
        }
    }
}

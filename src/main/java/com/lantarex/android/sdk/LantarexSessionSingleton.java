/*
 * Static access to one shared factory: createLantarexSession builds a session and
 * getLantarexSession returns the newest one, or null before the first create. getSDKVersion
 * returns a fixed string.
 */
package com.lantarex.android.sdk;

import android.app.Application;

import com.lantarex.android.sdk.session.LantarexSessionFactory;

public class LantarexSessionSingleton
{
    /**
     * Shared by the static methods; each createLantarexSession replaces the session that
     * getLantarexSession returns.
     */
    private static final LantarexSessionFactory factory = new LantarexSessionFactory();
    public static LantarexSession createLantarexSession(Application application, String clientId, String host, int port, LantarexSessionDelegate delegate) {
        return factory.createSession(application, clientId, host, port, delegate);
    }

    public static LantarexSession getLantarexSession() {
        return factory.getSession();
    }

    public static String getSDKVersion() {
        return "2.2.15-7ad8643d";
    }
}

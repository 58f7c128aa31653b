/*
 * Creates each session with a SysInfoProvider and a SpecialActionProvider wrapping the same
 * delegate, and keeps the newest session as the current one.
 */
package com.lantarex.android.sdk.session;

import android.app.Application;

import com.lantarex.android.sdk.LantarexSession;
import com.lantarex.android.sdk.LantarexSessionDelegate;

public class LantarexSessionFactory
{
    /**
     * Null until createSession first runs; each later call replaces it without ending the earlier
     * session.
     */
    private LantarexSessionImpl session;

    public LantarexSession createSession(Application application, String clientId, String host, int port, LantarexSessionDelegate delegate)
    {
        SysInfoProvider sysInfoProvider = new SysInfoProvider(application, delegate);
        SpecialActionProvider specialActionProvider = new SpecialActionProvider(delegate);
        session = new LantarexSessionImpl(application, clientId, host, port, delegate, sysInfoProvider, specialActionProvider);
        return session;
    }

    public LantarexSession getSession() {
        return session;
    }
}

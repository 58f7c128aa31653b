// Stand-in for Headwind MDM's client library (com.hmdm), which talks to the device-management agent
// and which no registry serves: a plain stand-in for a device without that agent. connect() fails,
// so the app's update check does not run.
package com.hmdm;

import android.content.Context;

public class HeadwindMDM {
    public interface EventHandler {
        void onHeadwindMDMConnected();
        void onHeadwindMDMDisconnected();
        void onHeadwindMDMConfigChanged();
    }

    private static final HeadwindMDM instance = new HeadwindMDM();

    public static HeadwindMDM getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return false;
    }

    /** Returns false: there is no agent to bind to, and the handler is never called. */
    public boolean connect(Context context, EventHandler handler) {
        return false;
    }

    public String getServerUrl() {
        return null;
    }

    public String getDeviceId() {
        return null;
    }
}

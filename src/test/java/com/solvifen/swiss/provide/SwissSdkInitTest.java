/*
 * Checks the SDK's initialisation gate from a cleared state. Before init,
 * SWDeviceManager.getInstance throws an SWException mentioning 10000. Init with null keys throws
 * one mentioning 10001 and leaves the SDK unavailable. Init with a context and both keys makes it
 * available and lets getInstance return a manager.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.sdk.SDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The app's start initialises the SDK itself; this test starts from an SDK that nobody has initialised.
@Config(sdk = 35, application = android.app.Application.class)
public class SwissSdkInitTest {

    @Test
    public void deviceNeedsInitAndKeys() {
        Context context = ApplicationProvider.getApplicationContext();
        // the SDK state is per process: other tests' application start has initialised it
        SDKHelper.setContext(null);
        SDKHelper.setAppKey(null);
        SDKHelper.setAppValue(null);
        // All three setters must run first; with any of them left set by an earlier test the
        // refusal would not be guaranteed.
        SWException beforeInit = assertThrows(SWException.class, SWDeviceManager::getInstance);
        assertTrue(beforeInit.getMessage().contains("10000"));

        // The failed init is followed by isAvailable, so a rejected call must leave the SDK
        // unavailable rather than half initialised.
        SWException noKeys = assertThrows(SWException.class, () -> SWSDKManager.init(context, null, null));
        assertTrue(noKeys.getMessage().contains("10001"));
        assertFalse(SDKHelper.isAvailable());

        SWSDKManager.init(context, "YOUR_SOLVIFEN_APP_KEY", "YOUR_SOLVIFEN_APP_SECRET");
        assertTrue(SDKHelper.isAvailable());
        assertNotNull(SWDeviceManager.getInstance());
    }
}

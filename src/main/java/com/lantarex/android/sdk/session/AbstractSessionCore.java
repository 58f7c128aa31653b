/*
 * Session controller base whose subclass supplies the system-info provider through
 * getSysInfoProvider and the action provider through createActionProvider; initChannels stores
 * both before the parent's channel setup runs. setActivity hands the current activity to the
 * stream controller's capturer and to the input injector, but only to those that are
 * activity-based.
 */
package com.lantarex.android.sdk.session;

import android.app.Activity;
import android.content.Context;

import com.lantarex.android.common.android.screensharing.capture.ActivityCapture;
import com.lantarex.android.common.android.screensharing.capture.CaptureSource;
import com.lantarex.android.common.android.screensharing.injectors.ActivityInjector;
import com.lantarex.android.common.android.screensharing.injectors.InputInjector;
import com.lantarex.android.common.appliance.ServerAddress;
import com.lantarex.android.scccommon.ThinSessionController;
import com.lantarex.android.util.ServiceFactory;

public abstract class AbstractSessionCore extends ThinSessionController
{
    protected Activity activity;
    @Override
    protected void initChannels() {
        sysInfo = getSysInfoProvider();
        actionProvider = createActionProvider();
        super.initChannels();
    }

    public AbstractSessionCore(ServiceFactory services, Context context, ServerAddress address)
    {
        super(services, context, address);
        setPromptAllowed(false);
    }

    protected abstract com.lantarex.android.scccommon.sysinfo.SysInfoProvider getSysInfoProvider();

    public void setActivity(Activity activity) {
        this.activity = activity;
        CaptureSource scraper = getStreamController().getCapturer();
        // Other capture sources never receive the activity; after an activity capture gets one,
        // the stream controller's active state is refreshed.
        if(scraper instanceof ActivityCapture) {
            ((ActivityCapture) scraper).setActivity(activity);
            getStreamController().updateActiveState();
        }
        InputInjector injector = getScreenSharingInfo();
        if(injector instanceof ActivityInjector) {
            ((ActivityInjector) injector).setActivity(activity);
        }
    }
}

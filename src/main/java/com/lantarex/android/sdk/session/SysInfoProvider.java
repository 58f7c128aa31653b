/*
 * Extends the base system-info provider with categories from the delegate, read afresh on each
 * call: buildCategories appends them after the base ones, and getData asks the delegate's
 * categories first and the base provider second.
 */
package com.lantarex.android.sdk.session;

import android.app.Application;

import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;
import com.lantarex.android.sdk.LantarexSessionDelegate;

public class SysInfoProvider extends com.lantarex.android.scccommon.sysinfo.SysInfoProvider
{
    private LantarexSessionDelegate delegate;

    public SysInfoProvider(Application application, LantarexSessionDelegate delegate) {
        super(application);
        this.delegate = delegate;
    }

    @Override
    public SysInfoCategories buildCategories(int psVersion) {
        SysInfoCategories categories = super.buildCategories(psVersion);
        // With a null result only the base categories are returned.
        SysInfoCategories additionalCategories = delegate.getAdditionalSysInfoCategories();
        if (additionalCategories != null) {
            for (SysInfoCategories.Category category : additionalCategories.getCategories()) {
                categories.addCategory(category);
            }
        }

        return categories;
    }

    @Override
    public String getData(String id) {
        // Starting from "" makes a null delegate result fall through to the base provider, and so
        // does an id that the delegate's categories answer with "".
        String data = "";
        SysInfoCategories additionalCategories = delegate.getAdditionalSysInfoCategories();
        if (additionalCategories != null) {
            data = additionalCategories.getData(id);
        }
        if (data.equals("")) {
            data = super.getData(id);
        }
        return data;
    }
}

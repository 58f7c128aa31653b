package com.lantarex.android.sdk;

import android.content.Intent;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;

import java.util.List;

/**
 * No-op base for LantarexSessionDelegate so an app overrides only the callbacks it needs. The null
 * getters count as absent: the user name falls back to Build.PRODUCT, the device name to
 * "Android", and no extra actions or system info categories are added.
 */
public abstract class AbstractLantarexSessionDelegate implements LantarexSessionDelegate
{
    @Override
    public void didReceiveChatMessage(String message) {

    }

    @Override
    public void repDidConnect() {

    }

    @Override
    public void repDidDisconnect() {

    }

    @Override
    public void sessionReconnectStart() {

    }

    @Override
    public void sessionReconnectSucceeded() {

    }

    @Override
    public void sessionDidConnect() {

    }

    @Override
    public void sessionDidDisconnect() {

    }

    @Override
    public void didReceiveUrlPush(String url) {

    }

    @Override
    public void screenSharingStarted() {

    }

    @Override
    public void screenSharingStopped() {

    }

    @Override
    public void annotationsStarted() {

    }

    @Override
    public void annotationsEnded() {

    }

    @Override
    public void showPrompt(String message, List<String> options, int icon, PromptSelection selection) {

    }

    @Override
    public String getSessionUser() {
        return null;
    }

    @Override
    public String getSessionDevice() {
        return null;
    }

    @Override
    public List<SpecialActionHandler> getSpecialActionHandlers() {
        return null;
    }

    @Override
    public SysInfoCategories getAdditionalSysInfoCategories() {
        return null;
    }

    @Override
    public void storagePermissionRequested(Intent intent) {

    }
}

/*
 * Callbacks the session uses to reach the app (connection, reconnect and rep changes, chat, URL
 * pushes, screen sharing, annotations, prompts, storage requests), plus getters read while a
 * session runs, where null means the session's default.
 */
package com.lantarex.android.sdk;

import android.content.Intent;

import com.lantarex.android.scccommon.SpecialActionHandler;
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;

import java.util.List;

public interface LantarexSessionDelegate
{
    String getSessionUser();
    String getSessionDevice();
    void didReceiveChatMessage(String message);
    void repDidConnect();
    void repDidDisconnect();
    void sessionReconnectStart();
    void sessionReconnectSucceeded();
    void sessionDidConnect();
    void sessionDidDisconnect();
    void didReceiveUrlPush(String url);
    void screenSharingStarted();
    void screenSharingStopped();
    void annotationsStarted();
    void annotationsEnded();
    /**
     * Answer by calling result.buttonSelected with the position in buttons; the session sends it
     * back paired with that prompt's id.
     */
    void showPrompt(String message, List<String> buttons, int icon, PromptSelection result);
    void storagePermissionRequested(Intent intent);
    SysInfoCategories getAdditionalSysInfoCategories();
    List<SpecialActionHandler> getSpecialActionHandlers();
}

/*
 * Public control surface of a support session: start by session key or issue id, track connection
 * and rep presence, chat, hand over the current activity, relay screen-capture and storage
 * permission results, run one camera stream, and end.
 */
package com.lantarex.android.sdk;

import android.app.Activity;
import android.content.Intent;

public interface LantarexSession
{
    boolean isSessionConnected();
    boolean isRepInSession();
    void sendChat(String message);
    LantarexSession startWithSessionKey(String sessionKey) throws SessionStartException;
    LantarexSession startWithIssueId(String issueId) throws SessionStartException;
    void setRunningActivity(Activity activity);
    void endSession();
    void promptScraperPermission(Activity activity, int requestCode);
    /**
     * Pass the onActivityResult values of the request started by promptScraperPermission with the
     * same request code.
     */
    void grantScraperPermission(int resultCode, Intent data);
    void grantStoragePermission(Intent uri);
    void startCamera(LantarexInsightView stream, int camera) throws Exception;
    void stopCamera();
    void swapCamera(int camera) throws Exception;
    boolean enableTorch(boolean torch);
    void setPrivacyScreen(boolean privacy);
}

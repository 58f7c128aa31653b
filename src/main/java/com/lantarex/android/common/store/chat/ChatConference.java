/*
 * Gives a chat conference's name and its ChatState, as used by ChatEventBinder.
 */
package com.lantarex.android.common.store.chat;

public interface ChatConference
{
    public String getName();

    public ChatState getState();
}

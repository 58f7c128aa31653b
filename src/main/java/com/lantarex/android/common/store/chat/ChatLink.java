/*
 * A chat message that carries a URL and an id, which ChatState uses as the link's key so that a
 * later event can deactivate it.
 */
package com.lantarex.android.common.store.chat;

import com.lantarex.android.util.ByteArray;

public class ChatLink extends ChatMessage
{
    private boolean active = true;
    private ByteArray conferenceId;

    private String url;

    public ChatLink(String text, ByteArray conferenceId, String url)
    {
        // Links start with style 2 and weight 255; deactivate drops the weight to 0 through
        // resetStyle and keeps style 2.
        super(text, 2, 255);

        this.conferenceId = conferenceId;
        this.url = url;
    }

    public void deactivate()
    {
        this.active = false;
        this.resetStyle();
    }

    public boolean isLink()
    {
        return true;
    }

    public ByteArray getConferenceId()
    {
        return this.conferenceId;
    }
}

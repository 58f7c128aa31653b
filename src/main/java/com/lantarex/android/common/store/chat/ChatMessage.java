/*
 * Holds chat text, a read flag, and a style and weight passed through from the event. ChatState
 * marks only the last message of each flushed batch as read.
 */
package com.lantarex.android.common.store.chat;

public class ChatMessage
{
    private String text;

    private boolean read = false;

    private Integer style;

    private Integer weight;

    public ChatMessage(String text, Integer style, Integer weight)
    {
        this.text = text;
        this.style = style;
        this.weight = weight;
   }

    public String getText()
    {
        return this.text;
    }

    public boolean isRead() { return this.read; }
    public void markRead()
    {
        this.read = true;
    }

    public boolean isLink()
    {
        return false;
    }

    /**
     * Plain messages fall back to style 0, while links keep style 2 because isLink is overridden;
     * the weight is always zeroed.
     */
    protected void resetStyle()
    {
        this.style = this.isLink() ? 2 : 0;
        this.weight = 0;
    }

    public String toString()
    {
        return this.text;
    }
}

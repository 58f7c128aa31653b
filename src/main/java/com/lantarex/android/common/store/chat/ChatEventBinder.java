/*
 * Routes chat events from a ThinClientRouter to the ChatState of the conference each event names.
 * The constructor subscribes to six channels on the given SignalQueue. Every handler resolves its
 * conference with the abstract findConference. When that returns null it logs a warning and drops
 * the event; otherwise it logs and calls one ChatState method. Messages and links only enter the
 * pending list, and they reach listeners and history when a flush event arrives.
 */
package com.lantarex.android.common.store.chat;

import com.lantarex.android.net.thinfile.ThinClientRouter;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.TriSink;
import com.lantarex.android.util.signal.QuadSink;
import com.lantarex.android.util.signal.QuintSink;
import com.lantarex.android.util.signal.SignalQueue;

// This gets added to the event channel to keep track of chat and send those events
// off to the chat state object
public abstract class ChatEventBinder
{
    public ChatEventBinder(ThinClientRouter client, SignalQueue queue)
    {
        // Passes the disable flag through to ChatState.disableLink, which deactivates the link
        // whatever the flag is and then fires linkDisabled with the flag; a linkId not in the
        // state's link table does nothing.
        client.chatDisableLink.subscribe( queue, new TriSink<Boolean,ByteArray,ByteArray>()
        {
            @Override
            public void receive(Boolean disable, ByteArray linkId, ByteArray conferenceId)
            {
                ChatConference c = findConference(conferenceId);
                if (c != null)
                {
                    BlogLogger.debug(this, "eventChatDisableLink conference=" + c.getName() + ", linkId=" + linkId);
                    c.getState().disableLink(linkId, disable);
                }
                else
                {
                    BlogLogger.warn(this, "eventChatDisableLink IGNORED linkId=" + linkId);
                }
            }
        } );

        // Calls ChatState.flush, which hands the pending messages to listeners and moves them into
        // history; when nothing is pending it does nothing.
        client.chatFlush.subscribe( queue, new TriSink<ByteArray,Integer,ByteArray>()
        {
            @Override
            public void receive(ByteArray conferenceId, Integer seqNum, ByteArray cachedEvts)
            {
                ChatConference c = findConference(conferenceId);
                if (c != null)
                {
                    BlogLogger.debug(this, "eventChatFlush conference=" + c.getName());
                    c.getState().flush();
                }
                else
                {
                    BlogLogger.warn(this, "eventChatFlush IGNORED");
                }
            }
        } );

        // The status text is handed to markTyping, which fires memberTyping with it as the value.
        client.chatStatus.subscribe( queue, new BiSink<ByteArray,ByteArray>()
        {
            @Override
            public void receive(ByteArray text, ByteArray conferenceId)
            {
                ChatConference c = findConference(conferenceId);

                if( c != null )
                {
                    BlogLogger.debug(this, "eventChatStatus conference=" + c.getName() + ", text=" + text);
                    c.getState().markTyping( text );
                }
                else
                {
                    BlogLogger.warn(this, "eventChatStatus IGNORED text=" + text);
                }
            }
        } );

        // The conference is found by linkConferenceId, while conferenceId is stored in the link
        // and becomes its key in ChatState's link table; later disable events match that key by
        // linkId.
        client.chatLink.subscribe( queue, new QuadSink<String,ByteArray,String,ByteArray>()
        {
            @Override
            public void receive(String text, ByteArray conferenceId, String url, ByteArray linkConferenceId)
            {
                ChatLink link = new ChatLink(text, conferenceId, url);

                ChatConference c = findConference(linkConferenceId);
                if (c != null)
                {
                    BlogLogger.debug(this, "eventChatLink conference=" + c.getName() + ", text=" + text + ", url=" + url);
                    c.getState().addMessage(link);
                }
                else
                {
                    BlogLogger.warn(this, "eventChatLink IGNORED text=" + text + ", url=" + url);
                }
            }
        } );

        // updateTyping looks memberId up in the state's own ChatConferenceRegistry and fires
        // typingChanged only when it finds an entry.
        client.chatMemberTyping.subscribe(queue, new TriSink<ByteArray,ByteArray,Integer>()
        {
            @Override
            public void receive(ByteArray conferenceId, ByteArray memberId, Integer isActive)
            {
                ChatConference c = findConference(conferenceId);

                if( c != null )
                {
                    BlogLogger.debug(this, "eventChatMemberIsTyping conference=" + c.getName() + ", memberId=" + memberId);
                    c.getState().updateTyping(memberId, isActive);
                }
                else
                {
                    BlogLogger.warn(this, "eventChatMemberIsTyping IGNORED memberId=" + memberId);
                }
            }
        } );

        client.chatFormatted.subscribe( queue, new QuintSink<Integer,Integer,String,ByteArray,Integer>()
        {
            @Override
            public void receive(Integer style, Integer weight, String text, ByteArray conferenceId, Integer cachingHealth)
            {
                // Style and weight pass into the message unchanged, and it stays pending until the
                // next flush.
                ChatMessage msg = new ChatMessage(text, style, weight);

                ChatConference c = findConference(conferenceId);

                if( c != null )
                {
                    BlogLogger.debug(this, "eventChatFormatted conference=" + c.getName() + ", text=" + text);
                    c.getState().addMessage(msg);
                }
                else
                {
                    BlogLogger.warn(this, "eventChatFormatted IGNORED text=" + text);
                }
            }
        } );
    }

    /**
     * Subclasses map a runtime id to a conference; returning null makes the calling handler warn
     * and ignore the event.
     */
    protected abstract ChatConference findConference(ByteArray runtimeId);
}

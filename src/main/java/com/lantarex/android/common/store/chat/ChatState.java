package com.lantarex.android.common.store.chat;

import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.signal.ValueNotifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/*
 * This class keeps track of the current chat and provides event callbacks
 * for when the chat needs to be updated.
 */
public class ChatState
{
    // Signal indicating that pending chat messages have been flushed
    public SingleKeyChannel<List<ChatMessage>,Boolean> flushedMessages = new SingleKeyChannel<List<ChatMessage>,Boolean>();

    // Signal indicating that a member has started or stopped giving typing
    public SingleKeyChannel<ChatConferenceInfo,Integer> typingChanged = new SingleKeyChannel<ChatConferenceInfo,Integer>();

    // Signal indicating that a link was disabled
    public SingleKeyChannel<ChatLink,Boolean> linkDisabled = new SingleKeyChannel<ChatLink,Boolean>();

    // Signal indicating that we've updated our sequence number for a conference
    public SingleKeyChannel<ByteArray,Integer> sequenceNumbers = new SingleKeyChannel<ByteArray,Integer>();

    // Signal indicating that chat is active for a member
    public ValueNotifier<ByteArray> memberTyping = new ValueNotifier<ByteArray>();

    // Signal indicating that chat has been trimmed
    public Signal historyTrimmed = new Signal();

    // sequence number for what conference we've processed
    private int flushCount = 0;

    // messages waiting to be sent to a listener
    private List<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();

    // how long the chat history is
    private int lineCount = 0;

    // how far the chat history should be allowed to go
    private int maxLines = 75;

    // the actual chat history
    private List<ChatMessage> history = new ArrayList();
    /**
     * Links are keyed by their conference id, so a later link with the same id replaces the
     * earlier entry.
     */
    private LinkedHashMap<ByteArray,ChatLink> linksById = new LinkedHashMap<ByteArray,ChatLink>();

    // which conference the history is for
    private ChatConferenceRegistry conferenceRegistry = new ChatConferenceRegistry();
    private ByteArray conferenceId;

    public ChatState(ByteArray conferenceId)
    {
        this.conferenceId = conferenceId;
    }

    /**
     * Does nothing when no messages are pending, so empty flushes never advance the sequence
     * number.
     */
    public void flush()
    {
        if( this.pendingMessages.size() != 0 )
        {
            // Only the last message of each batch is marked read, so each flush adds exactly one
            // read message to the history.
            this.pendingMessages.get( this.pendingMessages.size() - 1).markRead();

            this.flushedMessages.fire( this.pendingMessages, false );

            // lineCount counts flushed batches, not messages.
            this.lineCount++;

            // move the flushed messages into the history
            for( ChatMessage msg : this.pendingMessages )
            {
                this.history.add(msg);
            }


            // A new list is made instead of clearing the old one, so this class never empties the
            // list already posted to listeners.
            this.pendingMessages = new ArrayList<ChatMessage>();

            // trim chat history
            if (this.lineCount > this.maxLines)
            {
                // With maxLines 75, trimming starts at 76 lines and stops at 65, which drops 11
                // batches.
                while (this.lineCount > (this.maxLines - 10))
                {
                    ChatMessage msg = this.history.remove(0);
                    if (msg instanceof ChatLink)
                    {
                        linksById.remove(((ChatLink) msg).getConferenceId());
                    }

                    // Unread messages are removed without counting, so a batch is removed in full
                    // up to and including its read last message.
                    if (msg.isRead())
                    {
                        this.lineCount--;
                    }
                }

                // notify all listeners that we've trimmed history
                this.historyTrimmed.fire();
            }

            // update our sequence number to keep track of what messages have already been processed
            this.flushCount += 1;
            // The count rises after any trimming, so listeners see it once the history is final.
            this.sequenceNumbers.fire(this.conferenceId, this.flushCount);
        }
    }

    public void markTyping(ByteArray memberId)
    {
        this.memberTyping.fire(memberId);
    }

    /**
     * An unknown or already trimmed link id is ignored.
     */
    public void disableLink(ByteArray linkId, boolean disable)
    {
        ChatLink link = this.linksById.get(linkId);
        if (link != null)
        {
            // The link is deactivated whatever the disable flag is; the flag is only passed on to
            // listeners.
            link.deactivate();
            this.linkDisabled.fire(link, disable);
        }
    }

    public void updateTyping(ByteArray id, Integer typing)
    {
        // Members are looked up in this state's own registry; unknown ids are dropped without
        // posting.
        ChatConferenceInfo c = this.conferenceRegistry.findConference(id);
        if (c == null)
        {
            return;
        }

        this.typingChanged.fire(c, typing);
    }

    public void addMessage(ChatMessage msg)
    {
        this.pendingMessages.add( msg );

        if (msg.isLink())
        {
            ChatLink link = (ChatLink) msg;
            linksById.put(link.getConferenceId(), link);
        }
    }
}

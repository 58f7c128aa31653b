/*
 * Builds the twelve whiteboard message objects for one connection and registers them with a
 * MessageRouter that observes that connection. The field names do not describe their contents;
 * each field holds its declared type, for example chatEvents holds a DrawEraseMessage. The router
 * is a local variable, so after construction it stays reachable only through the connection's
 * observer list.
 */
package com.lantarex.android.net.thinfile;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.MessageRouter;
import com.lantarex.android.net.protocol.WhiteboardMessages.BeginStrokeMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.BeginToolingMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.ClearMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawEllipseMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawEraseMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawImageMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawLineMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawPointMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.DrawRectangleMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.EndStrokeMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.EndToolingMessage;
import com.lantarex.android.net.protocol.WhiteboardMessages.UndoMessage;

public class ControlEventHandlers {
    public final DrawEraseMessage chatEvents;
    public final DrawImageMessage chatInbox;
    public final DrawEllipseMessage chatFormattedEvents;
    public final DrawRectangleMessage chatStatus;
    public final DrawLineMessage chatMemberTyping;
    public final DrawPointMessage chatFormatted;
    public final ClearMessage chatLink;
    public final UndoMessage chatSimple;
    public final EndToolingMessage chatFlush;
    public final BeginToolingMessage chatDisableLink;
    public final EndStrokeMessage chatActivateLink;
    public final BeginStrokeMessage chatIsTypingToMembers;

    /**
     * Each new instance adds another router to the connection. Two instances for the same
     * connection leave two routers observing it, each with its own full set of handlers.
     */
    public ControlEventHandlers(AbstractThinClient connection) {
        MessageRouter router = new MessageRouter();
        // The router is attached before any handler is registered, so a handler can only be
        // reached through it once its own registerHandler call below has run.
        connection.addObserver(router);
        this.chatIsTypingToMembers = new BeginStrokeMessage(connection);
        this.chatActivateLink = new EndStrokeMessage(connection);
        this.chatDisableLink = new BeginToolingMessage(connection);
        this.chatFlush = new EndToolingMessage(connection);
        this.chatSimple = new UndoMessage(connection);
        this.chatLink = new ClearMessage(connection);
        this.chatFormatted = new DrawPointMessage(connection);
        this.chatMemberTyping = new DrawLineMessage(connection);
        this.chatStatus = new DrawRectangleMessage(connection);
        this.chatFormattedEvents = new DrawEllipseMessage(connection);
        this.chatInbox = new DrawImageMessage(connection);
        this.chatEvents = new DrawEraseMessage(connection);
        // Registration follows the construction order above, from BeginStrokeMessage through
        // DrawEraseMessage.
        router.registerHandler(this.chatIsTypingToMembers);
        router.registerHandler(this.chatActivateLink);
        router.registerHandler(this.chatDisableLink);
        router.registerHandler(this.chatFlush);
        router.registerHandler(this.chatSimple);
        router.registerHandler(this.chatLink);
        router.registerHandler(this.chatFormatted);
        router.registerHandler(this.chatMemberTyping);
        router.registerHandler(this.chatStatus);
        router.registerHandler(this.chatFormattedEvents);
        router.registerHandler(this.chatInbox);
        router.registerHandler(this.chatEvents);
    }
}

/*
 * Declares the chat message types of the thin protocol as small subclasses of generic reader and
 * writer bases. Each subclass binds one MessageType to an ordered list of field codecs. The
 * generic type arguments line up position by position with the codecs passed to super, so changing
 * one without the other puts the Java types out of step with the field layout. Arguments to super
 * cannot use instance members, so the shared codecs used here are static members reached through
 * ThinCodecs.
 */
package com.lantarex.android.net.protocol;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.protocol.PacketWriters.FourFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.TwoFieldWriter;
import com.lantarex.android.net.protocol.Readers.FiveValueReader;
import com.lantarex.android.net.protocol.Readers.FourValueReader;
import com.lantarex.android.net.protocol.Readers.ThreeValueReader;
import com.lantarex.android.net.protocol.Readers.TwoValueReader;
import com.lantarex.android.util.ByteArray;

import java.util.List;

public class ChatEvents extends ThinCodecs {
    /**
     * Fields in order are a boolean, a data blob, then an atom wrapped in
     * ProtocolAdditionMarkerCodec. Every type in this file wraps at least one field in that marker
     * codec.
     */
    public static class ChatDisableLink extends ThreeValueReader<Boolean, ByteArray, ByteArray> {
        public ChatDisableLink(AbstractThinClient connection) {
            super(connection, MessageType.thinChatDisableLink, booleanCodec, dataCodec, new ProtocolAdditionMarkerCodec(atomCodec));
        }
    }

    /**
     * The middle field is an unsigned byte wrapped in the marker codec, between two plain atoms.
     */
    public static class ChatFlush extends ThreeValueReader<ByteArray, Integer, ByteArray> {
        public ChatFlush(AbstractThinClient connection) {
            super(connection, MessageType.thinChatFlush, atomCodec, new ProtocolAdditionMarkerCodec(u8Codec), atomCodec);
        }
    }

    /**
     * Five fields; the last two are both wrapped in ProtocolAdditionMarkerCodec, one around an
     * atom and one around a variable-length integer.
     */
    public static class ChatFormatted extends FiveValueReader<Integer, Integer, String, ByteArray, Integer> {
        public ChatFormatted(AbstractThinClient connection) {
            super(connection, MessageType.thinChatFormatted, u8Codec, variableIntCodec, stringCodec, new ProtocolAdditionMarkerCodec(atomCodec), new ProtocolAdditionMarkerCodec(variableIntCodec));
        }

        /**
         * Returning false turns off whatever logging the base reader gates on shouldLog, for this
         * message type only. It is the only type in the file that overrides it.
         */
        @Override
        protected boolean shouldLog() {
            return false;
        }
    }

    public static class ChatLink extends FourValueReader<String, ByteArray, String, ByteArray> {
        public ChatLink(AbstractThinClient connection) {
            super(connection, MessageType.thinChatLink, stringCodec, dataCodec, stringCodec, new ProtocolAdditionMarkerCodec(atomCodec));
        }
    }

    public static class ChatMemberTyping extends ThreeValueReader<ByteArray, ByteArray, Integer> {
        public ChatMemberTyping(AbstractThinClient connection) {
            super(connection, MessageType.thinChatMemberIsTyping, new ProtocolAdditionMarkerCodec(atomCodec), atomCodec, variableIntCodec);
        }
    }

    /**
     * The list field is encoded by ArrayListCodec with dataCodec for each element, which matches
     * the List<ByteArray> type argument.
     */
    public static class ChatSimple extends FourFieldWriter<Boolean, String, ByteArray, List<ByteArray>> {
        public ChatSimple(AbstractThinClient connection) {
            super(connection, MessageType.thinChatSimple, booleanCodec, stringCodec, new ProtocolAdditionMarkerCodec(atomCodec), new ArrayListCodec(dataCodec));
        }
    }

    public static class ChatIsTypingToMembers extends TwoFieldWriter<ByteArray, List<ByteArray>> {
        public ChatIsTypingToMembers(AbstractThinClient connection) {
            super(connection, MessageType.thinChatIsTypingToMembers, new ProtocolAdditionMarkerCodec(atomCodec), new ArrayListCodec(dataCodec));
        }
    }

    public static class ChatActivateLink extends TwoFieldWriter<ByteArray, ByteArray> {
        public ChatActivateLink(AbstractThinClient connection) {
            super(connection, MessageType.thinChatActivateLink, dataCodec, new ProtocolAdditionMarkerCodec(atomCodec));
        }
    }

    public static class ChatStatus extends TwoValueReader<ByteArray, ByteArray> {
        public ChatStatus(AbstractThinClient connection) {
            super(connection, MessageType.thinChatStatus, atomCodec, new ProtocolAdditionMarkerCodec(atomCodec));
        }
    }
}

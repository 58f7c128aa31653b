/*
 * Encodes a fixed list of typed values into one payload and sends it over the client as a
 * ThinMessage. Each writer holds one Codec per field, and its write method runs those codecs in
 * argument order into a fresh ByteSink, passing the client so a codec can use it. Encoding stops
 * at the first codec that reports failure. On success the method logs a debug line built from each
 * codec's describe output, then hands session, packet id, payload bytes and header to
 * BasePacketWriter.send, which does the delivery.
 */
package com.lantarex.android.net.protocol;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.protocol.ThinCodecs.Codec;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.io.ByteSink;

import java.io.IOException;

/**
 * Groups the writers by field count; every nested writer extends the private BasePacketWriter, so
 * that base can be named only inside this class.
 */
class PacketWriters {
	/**
	 * Stores eight codecs, one per field type, for use by code in this package; the field order
	 * fixes the payload order.
	 */
	static class EightFieldWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7, PrimType8> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;
		protected Codec<PrimType3> thirdCodec;
		protected Codec<PrimType4> fourthCodec;
		protected Codec<PrimType5> fifthCodec;
		protected Codec<PrimType6> sixthCodec;
		protected Codec<PrimType7> seventhCodec;
		protected Codec<PrimType8> eighthCodec;

		/**
		 * The base constructor runs first and sets channel, session and tag before the codecs are
		 * stored.
		 */
		EightFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec, Codec<PrimType3> thirdCodec, Codec<PrimType4> fourthCodec, Codec<PrimType5> fifthCodec, Codec<PrimType6> sixthCodec, Codec<PrimType7> seventhCodec, Codec<PrimType8> eighthCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
			this.thirdCodec = thirdCodec;
			this.fourthCodec = fourthCodec;
			this.fifthCodec = fifthCodec;
			this.sixthCodec = sixthCodec;
			this.seventhCodec = seventhCodec;
			this.eighthCodec = eighthCodec;
		}
	}
	/**
	 * Holds seven per-field codecs in the same order as its type parameters.
	 */
	static class SevenFieldWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;
		protected Codec<PrimType3> thirdCodec;
		protected Codec<PrimType4> fourthCodec;
		protected Codec<PrimType5> fifthCodec;
		protected Codec<PrimType6> sixthCodec;
		protected Codec<PrimType7> seventhCodec;

		SevenFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec, Codec<PrimType3> thirdCodec, Codec<PrimType4> fourthCodec, Codec<PrimType5> fifthCodec, Codec<PrimType6> sixthCodec, Codec<PrimType7> seventhCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
			this.thirdCodec = thirdCodec;
			this.fourthCodec = fourthCodec;
			this.fifthCodec = fifthCodec;
			this.sixthCodec = sixthCodec;
			this.seventhCodec = seventhCodec;
		}
	}
	/**
	 * Holds six per-field codecs in the same order as its type parameters.
	 */
	static class SixFieldWriter<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;
		protected Codec<PrimType3> thirdCodec;
		protected Codec<PrimType4> fourthCodec;
		protected Codec<PrimType5> fifthCodec;
		protected Codec<PrimType6> sixthCodec;

		SixFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec, Codec<PrimType3> thirdCodec, Codec<PrimType4> fourthCodec, Codec<PrimType5> fifthCodec, Codec<PrimType6> sixthCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
			this.thirdCodec = thirdCodec;
			this.fourthCodec = fourthCodec;
			this.fifthCodec = fifthCodec;
			this.sixthCodec = sixthCodec;
		}
	}
	static class FourFieldWriter<PrimType1, PrimType2, PrimType3, PrimType4> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;
		protected Codec<PrimType3> thirdCodec;
		protected Codec<PrimType4> fourthCodec;

		FourFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec, Codec<PrimType3> thirdCodec, Codec<PrimType4> fourthCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
			this.thirdCodec = thirdCodec;
			this.fourthCodec = fourthCodec;
		}

		/**
		 * The packetId and header go into the ThinMessage unchanged; only the four values are
		 * encoded into the payload.
		 */
		public void write(PrimType1 first, PrimType2 second, PrimType3 third, PrimType4 fourth, int packetId, EventHeader header) {
			ByteSink s = new ByteSink();

			// The || chain short-circuits, so if secondCodec returns false, thirdCodec and
			// fourthCodec never run. The bytes already in s are then dropped.
			if(!firstCodec.write(s, first, channel) || !secondCodec.write(s, second, channel) || !thirdCodec.write(s, third, channel) || !fourthCodec.write(s, fourth, channel)) {
				BlogLogger.warn(tag, "Writing " + session + " FAILED");
				// A failed encode sends nothing and does not notify the caller; the warning is the
				// only trace.
				return;
			}

			// The describe calls run only after every codec has succeeded, so the log line never
			// shows values that were not encoded.
			if(isLoggingEnabled()) {
				BlogLogger.debug(tag, "Writing " + session + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + ", " + thirdCodec.describe(third) + ", " + fourthCodec.describe(fourth) + " ]]-----");
			}

			// s.toBytes() holds the encoded fields back to back. For example, with three byte-long
			// fields the payload is 3 bytes, ordered first, second, third.
			send(new ThinMessage(session, packetId, s.toBytes(), header));
		}
	}
	static class ThreeFieldWriter<PrimType1, PrimType2, PrimType3> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;
		protected Codec<PrimType3> thirdCodec;

		ThreeFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec, Codec<PrimType3> thirdCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
			this.thirdCodec = thirdCodec;
		}

		public void write(PrimType1 first, PrimType2 second, PrimType3 third, int packetId, EventHeader header) {
			ByteSink s = new ByteSink();

			// Same short-circuit rule as the four-field write: the first false result skips the
			// remaining codecs and the send.
			if(!firstCodec.write(s, first, channel) || !secondCodec.write(s, second, channel) || !thirdCodec.write(s, third, channel)) {
				BlogLogger.warn(tag, "Writing " + session + " FAILED");
				return;
			}

			if(isLoggingEnabled()) {
				BlogLogger.debug(tag, "Writing " + session + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + ", " + thirdCodec.describe(third) + " ]]-----");
			}

			send(new ThinMessage(session, packetId, s.toBytes(), header));
		}
	}
	static class TwoFieldWriter<PrimType1, PrimType2> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;
		protected Codec<PrimType2> secondCodec;

		TwoFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec, Codec<PrimType2> secondCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
			this.secondCodec = secondCodec;
		}

		public void write(PrimType1 first, PrimType2 second, int packetId, EventHeader header) {
			ByteSink s = new ByteSink();

			// If firstCodec fails, secondCodec is never called and no message is built.
			if(!firstCodec.write(s, first, channel) || !secondCodec.write(s, second, channel)) {
				BlogLogger.warn(tag, "Writing " + session + " FAILED");
				return;
			}

			if(isLoggingEnabled()) {
				BlogLogger.debug(tag, "Writing " + session + " -----[[ " + firstCodec.describe(first) + ", " + secondCodec.describe(second) + " ]]-----");
			}

			send(new ThinMessage(session, packetId, s.toBytes(), header));
		}
	}
	static class OneFieldWriter<PrimType1> extends BasePacketWriter {
		protected Codec<PrimType1> firstCodec;

		OneFieldWriter(AbstractThinClient channel, MessageType session, Codec<PrimType1> firstCodec) {
			super(channel, session);
			this.firstCodec = firstCodec;
		}

		public void write(PrimType1 first, int packetId, EventHeader header) {
			ByteSink s = new ByteSink();

			// Uses if/else instead of an early return, with the same result: send happens only
			// after a successful encode.
			if(!firstCodec.write(s, first, channel)) {
				BlogLogger.warn(tag, "Writing " + session + " FAILED");
			} else {
				if(isLoggingEnabled()) {
					BlogLogger.debug(tag, "Writing " + session + " -----[[ " + firstCodec.describe(first) + " ]]-----");
				}
				send(new ThinMessage(session, packetId, s.toBytes(), header));
			}
		}
	}

	/**
	 * Owns the client and message type that every writer shares, plus the delivery and logging
	 * policy.
	 */
	private static abstract class BasePacketWriter {
		protected final AbstractThinClient channel;
		protected final MessageType session;
		protected final String tag;

		protected BasePacketWriter(AbstractThinClient channel, MessageType session) {
			this.channel = channel;
			this.session = session;
			// getClass() gives the runtime class, so the tag is the concrete writer's name, such
			// as TwoFieldWriter, not BasePacketWriter.
			this.tag = getClass().getSimpleName();
		}

		/**
		 * All writers route delivery through here so the handling of I/O failures stays in one
		 * place.
		 */
		protected void send(ThinMessage msg) {
			try {
				channel.sendMessage(msg);
			} catch (IOException e) {
				// The IOException is logged with its stack trace and not rethrown, so write
				// returns normally even when delivery fails.
				BlogLogger.warnStackTrace(tag, e);
			}
		}

		/**
		 * Returns true in every case, so each successful write pays for the describe calls and the
		 * string concatenation.
		 */
		protected boolean isLoggingEnabled() {
			return true;
		}
	}
}

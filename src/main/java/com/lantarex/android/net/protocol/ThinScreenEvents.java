package com.lantarex.android.net.protocol;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.EncodingType;
import com.lantarex.android.net.ThinProtocol.EventHeader;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.net.ThinProtocol.PointerButtonState;
import com.lantarex.android.net.ThinProtocol.ScreenFormat;
import com.lantarex.android.net.protocol.Readers.FourValueReader;
import com.lantarex.android.net.protocol.Readers.ThreeValueReader;
import com.lantarex.android.net.protocol.Readers.TwoValueReader;
import com.lantarex.android.net.protocol.PacketWriters.EightFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.FourFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.OneFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.SevenFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.SixFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.ThreeFieldWriter;
import com.lantarex.android.net.protocol.PacketWriters.TwoFieldWriter;
import com.lantarex.android.net.thinfile.ThinChannelRegistry;
import com.lantarex.android.net.thinfile.ThinChannelRegistry.CacheAction;
import com.lantarex.android.util.ArrayUtils;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.SortedStringMap;
import com.lantarex.android.util.StringCodec;
import com.lantarex.android.util.geometry.IntPoint;
import com.lantarex.android.util.geometry.VectorAlias;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.tuple.Bounds;
import com.lantarex.android.util.tuple.MonitorEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class ThinScreenEvents extends ThinCodecs {

    /**
     * Sends one screen rectangle, either as encoded image data or, when the session already holds
     * cacheId, as a reference to the cached image.
     */
    public static class ThinScreenUpdate extends EightFieldWriter<ByteArray, Integer, Integer, Integer, Integer,EncodingType,byte[],Long> {
        private ThinChannelRegistry registry;

        public ThinScreenUpdate(AbstractThinClient session, ThinChannelRegistry registry) {
            // No field codecs are given; both write methods below build the message body
            // themselves.
            super(session, MessageType.thinScreenUpdate, null, null, null, null, null, null, null, null);
            this.registry = registry;
        }

        public void writeUpdateBytes(ByteArray sessionId, Integer x, Integer y,
                                        Integer w, Integer h, EncodingType encodingType,
                                        byte[] data,Integer length, Long cacheId,
                                        int responseTo,EventHeader eventHeader) {
            // This runs outside the try, so a null cacheId throws to the caller instead of being
            // logged. Null coordinates fail inside the try on unboxing and are reported as FAILED.
            String cacheIdStr = cacheId.toString();
            ByteSink os = new ByteSink();

            try {
                // Empty data or a negative coordinate or size sends nothing. The check runs before
                // the cache lookup, so invalid input fails even when the image is already cached.
                if (Arrays.equals(data, ArrayUtils.EMPTY_BYTES) || x < 0 || y < 0 || w < 0 || h < 0) {
                    throw new Exception();
                }
                // Already cached on the other side: only send a reference to the cached image
                if(registry.getSession(sessionId).containsCacheId(cacheId)) {
                    registry.sendMessage(x,y,cacheIdStr,sessionId);
                    return;
                }
                // The receiver depends on this field order: session id, x, y, w, h, one encoding
                // byte, cache id text, payload.
                channel.writeAtom(os, sessionId.getBytes());
                os.writeInt(x);
                os.writeInt(y);
                os.writeInt(w);
                os.writeInt(h);
                os.writeByte(encodingType.getValue());
                os.writeBytes(cacheIdStr.getBytes("UTF-8"));
                os.writeByteRange(data,length);

				if(isLoggingEnabled()) {
	                BlogLogger.debug(tag,
	                        "Writing " + session + " -----[[ sessionId = " + sessionId.toListString() + ", " + 
	                        "x = " + x + ", y = " + y + ", " + 
	                        "width = " + w + ", height = " + h + ", " + 
	                        encodingType.getClass().getSimpleName() + " = " + encodingType + ", " + 
	                        "data = byte[" + length + "], " + 
	                        "cacheId = " + cacheId + " ]]-----");
				}
                send(new ThinMessage(session, responseTo, os.toBytes(),eventHeader));
                return;
            } catch (IOException e) {
                BlogLogger.warnStackTrace(tag, e);
            } catch (Exception e) {
                // invalid input: reported as a failed write below
            }
            BlogLogger.warn(tag, "Writing " + session + " FAILED");
        }
        
        public void writeUpdateBuffer(ByteArray sessionId, Integer x, Integer y,
                Integer w, Integer h, EncodingType encodingType, ByteBuffer data,
                Long cacheId, int responseTo,EventHeader eventHeader) {
            String cacheIdStr = cacheId.toString();
            ByteSink os = new ByteSink();
            try {
                // A buffer whose position has reached its limit counts as empty and is rejected.
                if (!data.hasRemaining() || x < 0 || y < 0 || w < 0 || h < 0) {
                    throw new Exception();
                }
                // Already cached on the other side: only send a reference to the cached image
                if(registry.getSession(sessionId).containsCacheId(cacheId)) {
                    registry.sendMessage(x,y,cacheIdStr,sessionId);
                    return;
                }
                channel.writeAtom(os, sessionId.getBytes());
                os.writeInt(x);
                os.writeInt(y);
                os.writeInt(w);
                os.writeInt(h);
                os.writeByte(encodingType.getValue());
                os.writeBytes(cacheIdStr.getBytes("UTF-8"));
                os.writeBuffer(data);
                if(isLoggingEnabled()){
	                BlogLogger.debug(tag,
	                        "Writing " + session + " -----[[ sessionId = " + sessionId.toListString() + ", " + 
	                        "x = " + x + ", y = " + y + ", " + 
	                        "width = " + w + ", height = " + h + ", " + 
	                        encodingType.getClass().getSimpleName() + " = " + encodingType + ", " + 
	                        "data = ByteBuffer(" + data.capacity() + "), " + 
	                        "cacheId = " + cacheId + " ]]-----");
                }
                send(new ThinMessage(session, responseTo, os.toBytes(),eventHeader));
                return;
            } catch (IOException e) {
                BlogLogger.warnStackTrace(tag, e);
            } catch (Exception e) {
                // invalid input: reported as a failed write below
            }
            BlogLogger.warn(tag, "Writing " + session + " FAILED");
        }
        
        /**
         * Always false, so the debug blocks in both write methods never run for this writer.
         */
        @Override
        protected boolean isLoggingEnabled() {
        	return false;
        }


    }
    public static class ThinScreenUpdateCache extends FourFieldWriter<Integer, Integer, String, ByteArray> {

    	
    	public ThinScreenUpdateCache(AbstractThinClient session) {
            super(session, MessageType.thinScreenUpdateCache, variableIntCodec, variableIntCodec, stringCodec, atomCodec);
        }
    	
		@Override
		protected boolean isLoggingEnabled() {
			return false;
		}

    }
    public static class ThinScreenCacheDelete extends TwoFieldWriter<ByteArray, ByteArray> {


		public ThinScreenCacheDelete(AbstractThinClient session) {
			super(session, MessageType.thinScreenCacheDelete, atomCodec, dataCodec);
		}

		@Override
		protected boolean isLoggingEnabled() {
			return false;
		}


   	}
   	public static class ThinScreenPointerMoved extends ThreeFieldWriter<ByteArray, Integer, Integer> {

   		public ThinScreenPointerMoved(AbstractThinClient session) {
            super(session, MessageType.thinScreenPointerMoved, atomCodec, variableIntCodec, variableIntCodec);
   		}

   	}

    public static class ThinScreenPointerImageChanged extends TwoFieldWriter<ByteArray, ByteArray> {

        public ThinScreenPointerImageChanged(AbstractThinClient session) {
            super(session, MessageType.thinScreenPointerImageChanged, atomCodec, atomCodec);
        }

    }

    public static class ThinScreenSetSpecialActions extends TwoFieldWriter<ByteArray, List<CacheAction>> {

        public ThinScreenSetSpecialActions(AbstractThinClient session) {
            super(session, MessageType.thinScreenSetSpecialActions, atomCodec, new ArrayListCodec<CacheAction>(null) {

                @Override
                public boolean write(ByteSink os, List<CacheAction> specialActions,AbstractThinClient session) {
                    // Each action becomes an encoded map of id, name and, only when it is not
                    // null, prompt. These maps are stored under their list index as text, so two
                    // actions give keys "0" and "1".
                    SortedStringMap actionsMap = new SortedStringMap();
                    int i = 0;
                    for (CacheAction a : specialActions) {
                        SortedStringMap actionMap = new SortedStringMap();
                        actionMap.put("id", a.getId());
                        actionMap.put("name",a.getName());
                        if(a.getPrompt() != null) {
                            actionMap.put("prompt",a.getPrompt());
                        }
                        actionsMap.put(Integer.toString(i++),com.lantarex.android.util.StringCodec.encodeMap(actionMap));
                    }
                    try {
                        // On an IOException the method returns false and nothing further is
                        // written by this codec.
                        os.writeBytes(com.lantarex.android.util.StringCodec.encodeMap(actionsMap).getBytes("UTF-8"));
                        return true;
                    } catch (IOException e) {
                        BlogLogger.warnStackTrace(elementName, e);
                        return false;
                    }
                }
                

            });
        }
    }
    /**
     * Writes the monitor layout. The body is built by hand so that positions can be normalised
     * against the top-left corner of the whole desktop.
     */
    public static class ThinScreenSetMonitors extends ThreeFieldWriter<ByteArray, Map<String,String>, String> {
        

        public ThinScreenSetMonitors(AbstractThinClient session) {
            super(session, MessageType.thinScreenSetMonitors, atomCodec, new HashMapCodec<String, String>(null,null),stringCodec);
        }
        
        @Override
        public void write(ByteArray sessionId, Map<String, String> monitors,String selectedMonitor,
        		int responseTo,EventHeader eventHeader) {
        	ByteSink os = new ByteSink();

        	// The result of writing the session id is only checked after the whole body is built;
        	// if that write failed, nothing is sent.
        	boolean success = firstCodec.write(os, sessionId, channel);
        try {
                List<MonitorEntry<String, Bounds<Integer, Integer, Integer, Integer>>> orderedMonitors = new ArrayList<>();
                
                int minX = 0;
                int minY = 0; 
                int maxX = 0;
                int maxY = 0;
                // Min and max are seeded from the first monitor rather than from zero. Monitors at
                // x = 1920 and x = 3840 give minX = 1920, so they go out as 0 and 1920 instead of
                // keeping the empty gap on the left.
                boolean first = true;
                for (String key : monitors.keySet()) {
                    // Each map value is itself an encoded map with x, y, w and h. A value that
                    // does not parse as an int throws NumberFormatException, which the generic
                    // catch turns into the FAILED warning.
                    SortedStringMap monitorMap = com.lantarex.android.util.StringCodec.decodeMap(monitors.get(key));
                    int x = Integer.parseInt(monitorMap.get("x"));
                    int y = Integer.parseInt(monitorMap.get("y"));
                    int w = Integer.parseInt(monitorMap.get("w"));
                    int h = Integer.parseInt(monitorMap.get("h"));
                    // a monitor with a negative size ends the list
                    if(w < 0 || h < 0) {
                    	break;
                    }
                    if(!first) {
                    	minX = Math.min(x, minX);
                    	maxX = Math.max(x, maxX);
                    	minY = Math.min(y, minY);
                    	maxY = Math.max(y, maxY);
                    }
                    else {
                    	first = false;
                    	minX = x;
                    	maxX = x;
                    	minY = y;
                    	maxY = y;
                    }
                    Bounds<Integer, Integer, Integer, Integer> monitorBounds = new Bounds<>(x, y, w, h);
                    // the selected monitor is written first
                    if(key.equals(selectedMonitor)){
                    	// Insertion at index 0 puts the selected monitor ahead of all others; the
                    	// rest keep the map's iteration order. If no key equals selectedMonitor,
                    	// no entry is moved to the front.
                    	orderedMonitors.add(0, new MonitorEntry<>(key, monitorBounds));
                    }
                    else {
                    	orderedMonitors.add(new MonitorEntry<>(key, monitorBounds));
                    }
                }
                
                // The span check only matters when monitors lie on both sides of zero; otherwise
                // the shift below cannot push a corner past the int range. After the shift the
                // rightmost corner sits at maxX - minX, so minX = -100 with maxX =
                // Integer.MAX_VALUE - 50 fails because 50 < 100. A failure ends in the FAILED
                // warning and nothing is sent.
                boolean overflowOccursForX = minX < 0 && maxX > 0 ? Integer.MAX_VALUE - maxX < Math.abs(minX) : false;
                boolean overflowOccursForY = minY < 0 && maxY > 0 ? Integer.MAX_VALUE - maxY < Math.abs(minY) : false;
                
                if(overflowOccursForX || overflowOccursForY) {
                	throw new Exception();
                }
                // shift all monitors so that the top-left corner of the desktop becomes the origin
                IntPoint displacement = new IntPoint(minX, minY);
                // Negating the minimum corner makes adding it move that corner to (0, 0). With
                // monitors at x = -1920 and x = 0, the displacement is +1920, and they are written
                // at 0 and 1920.
                displacement.negate();
                os.writeInt(orderedMonitors.size());
                
                for (MonitorEntry<String, Bounds<Integer, Integer, Integer, Integer>> m : orderedMonitors) {
                    // Only the top-left corner is shifted; width and height go out unchanged. The
                    // min and max above cover corners only, not right or bottom edges.
                    IntPoint baggedBounds = new IntPoint((int)m.getValue().getFirst(), (int)m.getValue().getSecond());
                    baggedBounds.add(displacement);
                    os.writeBytes(m.getKey().getBytes("UTF-8"));
                    os.writeInt(baggedBounds.dx);
                    os.writeInt(baggedBounds.dy);
                    os.writeInt(m.getValue().getThird());
                    os.writeInt(m.getValue().getFourth());
                }
                if (success) {
    				if(isLoggingEnabled()){
    	            	BlogLogger.debug(tag,
    	            			"Writing " + session + " -----[[ " + 
    	                        firstCodec.describe(sessionId) + ", " + 
    	                        secondCodec.describe(monitors) + ", " + 
    	                        thirdCodec.describe(selectedMonitor) + " ]]-----");
    				}
                    send(new ThinMessage(session, responseTo, os.toBytes(),eventHeader));
                    return;
                }
                else {
                	throw new Exception();
                }
            } catch (IOException e) {
                BlogLogger.warnStackTrace(tag, e);
            } catch (Exception e) {
                // invalid input: reported as a failed write below
            }
            BlogLogger.warn(tag, "Writing " + session + " FAILED");
        }
    }
    
    public static class ThinScreenSetSize extends ThreeFieldWriter<Integer, Integer, ByteArray> {

        public ThinScreenSetSize(AbstractThinClient session) {
            super(session, MessageType.thinScreenSetSize, variableIntCodec, variableIntCodec,atomCodec );
        }


		/**
		 * Unlike most writers here, this one always logs.
		 */
		@Override
		protected boolean isLoggingEnabled() {
			return true;
		}

    }
    public static class ThinScreenUpdateFlush extends OneFieldWriter<ByteArray> {

        public ThinScreenUpdateFlush(AbstractThinClient session) {
            super(session, MessageType.thinScreenUpdateFlush, atomCodec );
        }


		@Override
		protected boolean isLoggingEnabled() {
			return false;
		}

    }

    public static class ThinScreenOverlayChanged extends SixFieldWriter<ByteArray, ByteArray, ByteArray, IntPoint, VectorAlias<Integer>, Map<Integer, Integer>> {

		public ThinScreenOverlayChanged(AbstractThinClient session) {
			super(session, MessageType.thinScreenOverlayChanged, atomCodec, atomCodec, atomCodec,
					new Codec<IntPoint>() {

						@Override
						public boolean write(ByteSink os, IntPoint p, AbstractThinClient session) {
							try {
								os.writeInt(p.dx);
								os.writeInt(p.dy);
								return true;
							} catch (IOException e) {
								BlogLogger.warnStackTrace("WireConverter", e);
							}
							return false;
						}
					    @Override
						public boolean read(InputReader ir, AbstractThinClient session, ValueHolder<IntPoint> value) throws IOException {
							// Reading consumes no bytes and leaves value unset.
							return true;
						}
						@Override
						public String describe(IntPoint p) {
							StringBuilder b = new StringBuilder();
							b.append("Point");
							b.append(" = [");
		                    b.append("x");
		                    b.append(" = ");
		                    b.append(p.dx);
		                    b.append(", ");
		                    b.append("y");
		                    b.append(" = ");
		                    b.append(p.dy);
		                    b.append("]");
							return b.toString();
						}
					},
					new Codec<VectorAlias<Integer>>() {
						
						@Override
						public boolean write(ByteSink os, VectorAlias<Integer> s, AbstractThinClient session) {
							try {
								os.writeInt(s.getX());
								os.writeInt(s.getY());
								return true;
							} catch (IOException e) {
								BlogLogger.warnStackTrace("WireConverter", e);
							}
							return false;
						}
						@Override
						public boolean read(InputReader ir, AbstractThinClient session,
								ValueHolder<VectorAlias<Integer>> value) throws IOException {
							// Reading consumes no bytes and leaves value unset.
							return true;
						}
						@Override
						public String describe(VectorAlias<Integer> x) {
							StringBuilder b = new StringBuilder();
							b.append("Size2d<Integer>");
							b.append(" = [");
		                    b.append("width");
		                    b.append(" = ");
		                    b.append(x.getX());
		                    b.append(", ");
		                    b.append("height");
		                    b.append(" = ");
		                    b.append(x.getY());
		                    b.append("]");
							return b.toString();
						}
					}, new HashMapCodec<Integer, Integer>(variableIntCodec, variableIntCodec));
		}
    }

    public static class ThinScreenUpdateNSTVCopyRect extends SevenFieldWriter<ByteArray, Integer, Integer, Integer, Integer, Integer, Integer> {

        public ThinScreenUpdateNSTVCopyRect(AbstractThinClient session) {
            super(session, MessageType.thinScreenUpdateNSTVCopyRect, atomCodec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec, variableIntCodec);
        }

    }

    public static class ThinScreenSharingStarted extends TwoFieldWriter<ByteArray, Boolean> {

        public ThinScreenSharingStarted(AbstractThinClient session) {
            super(session, MessageType.thinScreenSharingStarted, atomCodec,booleanCodec);
        }


    }

    public static class ThinScreenReboot extends TwoValueReader<ByteArray, Boolean> {

        public ThinScreenReboot(AbstractThinClient session) {
            super(session, MessageType.thinScreenReboot, atomCodec, booleanCodec);
        }
        

    }
    public static class ThinScreenPointerWheelEvent extends FourValueReader<ByteArray, Boolean,Boolean,Integer> {

        public ThinScreenPointerWheelEvent(AbstractThinClient session) {
            super(session, MessageType.thinScreenPointerWheelEvent, atomCodec,booleanCodec,booleanCodec,variableIntCodec);
        }
    }
    public static class ThinScreenPointerEvent extends FourValueReader<Integer,Integer,EnumSet<PointerButtonState>,ByteArray> {

        public ThinScreenPointerEvent(AbstractThinClient session) {
            super(session, MessageType.thinScreenPointerEvent, variableIntCodec,variableIntCodec,new ThinCodecs.Codec<EnumSet<PointerButtonState>>() {
						
						@Override
						public boolean read(InputReader ir, AbstractThinClient session,
								ValueHolder<EnumSet<PointerButtonState>> value) throws IOException {
							int pointerButtons = ir.readInt();
							// The buttons field is a bit set of flags. A value with no matching
							// set throws an IOException, which aborts decoding of the whole
							// pointer event.
							EnumSet<PointerButtonState> pointerButtonFlags = PointerButtonState.fromFlags(pointerButtons);
							if (pointerButtonFlags == null) {
								throw new IOException(
										"ThinProtocolPointerButtonState has no enum defined with value " + pointerButtons
												+ " (\"buttons\" parameter). Aborting eventScreenPointer.");
							}
							value.set(pointerButtonFlags);
							return true;
						}
						@Override
						public boolean write(ByteSink os, EnumSet<PointerButtonState> set,
								AbstractThinClient session) {
							// Writing emits no bytes for the button set.
							return true;
						}
						@Override
						public String describe(EnumSet<PointerButtonState> set) {
							return "EnumSet<ThinProtocolPointerButtonState> = " + set;
						}
            }, new ProtocolAdditionMarkerCodec<ByteArray>(atomCodec));
        }

		/**
		 * Pointer events are not logged.
		 */
		@Override
		protected boolean shouldLog() {
			return false;
		}
    }
    public static class ThinScreenKeyboardEvent extends ThreeValueReader<Integer,Boolean,ByteArray> {

        public ThinScreenKeyboardEvent(AbstractThinClient session) {
            super(session, MessageType.thinScreenKeyboardEvent, variableIntCodec,booleanCodec, new ProtocolAdditionMarkerCodec<ByteArray>(atomCodec));
        }
		/**
		 * Keyboard events are not logged.
		 */
		@Override
		protected boolean shouldLog() {
			return false;
		}

    }
    public static class ThinScreenSpecialAction extends TwoValueReader<ByteArray, String> {

        public ThinScreenSpecialAction(AbstractThinClient session) {
            super(session, MessageType.thinScreenSpecialAction, atomCodec, stringCodec);
        }

    }
    public static class ThinScreenSelectMonitor extends TwoValueReader<ByteArray, ByteArray> {

        public ThinScreenSelectMonitor(AbstractThinClient session) {
            super(session, MessageType.thinScreenSelectMonitor, atomCodec, dataCodec);
        }

    }
    public static class ThinScreenRequestFormat
			extends TwoValueReader<ScreenFormat, ByteArray> {

		public ThinScreenRequestFormat(AbstractThinClient session) {
			super(session, MessageType.thinScreenRequestFormat, new ThinCodecs.Decoder<ScreenFormat>() {

				@Override
				public boolean read(InputReader ir, AbstractThinClient session,
						ValueHolder<ScreenFormat> value) throws IOException {
					// The format is a single unsigned byte (0 to 255). An undefined value throws
					// an IOException, which aborts this request instead of passing on a null
					// format.
					int screenFormat = ir.readUnsignedByte();
					ScreenFormat screenFormatFlag = ScreenFormat.fromValue(screenFormat);
					if (screenFormatFlag == null) {
						throw new IOException(
								"ThinProtocolScreenFormat has no enum defined with value " + screenFormat + " (\"format\" parameter). Aborting eventScreenRequestFormat.");
					}
					value.set(screenFormatFlag);
					return true;
				}

			}, new ProtocolAdditionMarkerCodec<ByteArray>(atomCodec));
		}


	}
    public static class ThinScreenGetUpdates extends TwoValueReader<Boolean, ByteArray> {


        public ThinScreenGetUpdates(AbstractThinClient session) {
            super(session, MessageType.thinScreenGetUpdates, ThinCodecs.booleanCodec, new ThinCodecs.ProtocolAdditionMarkerCodec<ByteArray>(atomCodec) );
        }
		@Override
		protected boolean shouldLog() {
			return false;
		}


    }
    public static class ThinScreenStartSharing extends TwoValueReader<ByteArray, Boolean> {

        public ThinScreenStartSharing(AbstractThinClient session) {
            super(session, MessageType.thinScreenStartSharing, atomCodec, booleanCodec);
        }
		@Override
		protected boolean shouldLog() {
			return true;
		}


    }
}

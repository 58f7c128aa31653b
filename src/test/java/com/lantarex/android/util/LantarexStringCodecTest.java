/*
 * Checks that StringCodec encodes a SortedStringMap in key order as key=value pairs joined by
 * semicolons, with a semicolon inside a value escaped by a backslash ("b" is put first yet encoded
 * last). It also checks that decodeMap restores keys and values holding '=', newlines and
 * backslashes, even when one encoded map is a value inside another.
 */
package com.lantarex.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LantarexStringCodecTest
{
	@Test
	public void mapsRoundTripWithSeparatorsEscaped()
	{
		SortedStringMap map = new SortedStringMap();
		map.put("b", "x;y");
		map.put("a", "1");
		assertEquals("a=1;b=x\\;y", StringCodec.encodeMap(map));

		SortedStringMap inner = new SortedStringMap();
		inner.put("k=ey", "line\nbreak\\");
		map.put("nested", StringCodec.encodeMap(inner));
		SortedStringMap back = StringCodec.decodeMap(StringCodec.encodeMap(map));
		assertEquals(3, back.size());
		assertEquals("x;y", back.get("b"));
		assertEquals("line\nbreak\\", StringCodec.decodeMap(back.get("nested")).get("k=ey"));
	}
}

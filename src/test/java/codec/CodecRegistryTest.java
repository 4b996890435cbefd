package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import sdp.SessionDescriptor;

public class CodecRegistryTest
{
	static CodecRegistry.CodecMatch negotiate(String media)
	{
		return CodecRegistry.negotiate(new SessionDescriptor("v=0\r\ns=-\r\n" + media));
	}

	@Test
	public void picksG729FromTheOffer()
	{
		CodecRegistry.CodecMatch match = negotiate("m=audio 4000 RTP/AVP 0 18 101\r\na=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:18 G729/8000\r\na=fmtp:18 annexb=no\r\na=ptime:20\r\na=sendrecv\r\n");
		assertEquals(18, match.payloadType);
		assertSame(CodecRegistry.byName.get("G729"), match.codec);
		assertEquals("Codecs.Map { 18: G729}", match.toString());
	}

	@Test
	public void matchesByNameFirstAndByStaticPayloadTypeOnlyWithoutName()
	{
		assertEquals(96, negotiate("m=audio 4000 RTP/SAVP 96\r\na=rtpmap:96 g729/8000\r\n").payloadType);
		assertEquals(18, negotiate("m=audio 4000 RTP/AVP 18\r\n").payloadType);
		assertNull(negotiate("m=audio 4000 RTP/AVP 18\r\na=rtpmap:18 OPUS/48000\r\n"));
		assertNull(negotiate("m=audio 4000 UDP/TLS/RTP/SAVPF 18\r\n"));
		assertNull(negotiate(""));
	}
}

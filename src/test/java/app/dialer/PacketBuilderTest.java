package app.dialer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import org.junit.Test;

public class PacketBuilderTest
{
	@Test
	public void buildsTheHeaderTheOpcodeAndTheKnownFields()
	{
		PacketBuilder p = new PacketBuilder();
		p.initResponse(1, 1, 0x2a);
		p.initRequest(7, 2, 3, 1, "ab", 2);
		LinkedHashMap<String, String> fields = new LinkedHashMap<>();
		fields.put("reason", "x");
		fields.put("did", "123");
		fields.put("obip", "10.0.0.1");
		fields.put("city", "");
		fields.put("other", "z");
		p.addFields(fields);
		assertEquals("21292a0007231203026162" + "3078" + "811230" + "230a000001", PacketBuilder.toHex(p.build()));
	}

	@Test
	public void aLongTextFieldIsCutToSixteenBytes()
	{
		PacketBuilder p = new PacketBuilder();
		p.initRequest(0, 0, 0, 0, "", 0);
		String city = "Abu Dhabi Emirïte";
		byte[] cut = Arrays.copyOf(city.getBytes(), 16);
		LinkedHashMap<String, String> fields = new LinkedHashMap<>();
		fields.put("city", city);
		p.addFields(fields);
		byte[] packet = p.build();
		assertEquals(9 + 1 + 16, packet.length);
		assertEquals((byte) 0x6f, packet[9]);
		assertArrayEquals(cut, Arrays.copyOfRange(packet, 10, 26));
	}
}

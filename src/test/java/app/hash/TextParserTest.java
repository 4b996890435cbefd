package app.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TextParserTest
{
	@Test
	public void readsTokensQuotedStringsAndNumbersInTurn()
	{
		TextParser p = new TextParser("  SIP/2.0 200 \"all good\"\r\nrest");
		assertEquals("SIP/2.0", p.nextToken());
		assertEquals(200, p.nextInt());
		assertEquals("all good", p.nextString());
		p.skipLine();
		assertEquals("rest", p.rest());
		assertEquals("rest", p.nextToken());
		assertFalse(p.hasMore());
		assertEquals("", p.nextToken());
	}

	@Test(expected = NumberFormatException.class)
	public void nextIntOnAWordThrows()
	{
		new TextParser("abc").nextInt();
	}
}

/*
 * One shared Random, seeded with the time its class loads.
 */
package app.hash;

import java.util.Random;

public final class SeededRandom
{
	public static final Random random; 

	static
	{
		long lTmp = System.currentTimeMillis();
		random = new Random( lTmp );
	}
		
}

/*
 * Folds a key's bytes into an 8-byte buffer that starts as 0..7. A running byte sum is XORed into
 * positions 0..7 in turn, wrapping after 8. digest() pads the positions not yet filled and XORs
 * the final sum into every byte.
 */
package app.hash;

public final class ByteMixer extends Digest
{
	public byte[] buffer;
	
	public int index;
	
	public byte accumulator;
	
	// Starts from the bytes 0..7 and mixes the key's bytes into them.
	public ByteMixer(final String utf_8_key)
	{
		buffer = new byte[8];
		
		int
			start = 0,
			end = 8;
		
		for(int i1=start;i1 < end; i1++) 
			buffer[i1] = (byte)i1;
			
		index = 0;
		accumulator = 0;

		byte[] tmp= utf_8_key.getBytes();
		
		update(tmp, tmp.length);
	}
			
	public final byte[] digest()
	{
		// Positions not yet filled get increasing counts. After 3 input bytes, index is 3, so
		// positions 3..7 are XORed with 5, 6, 7, 8 and 9.
		if( index < buffer.length ) 
		
			for(int count = buffer.length - index; index < buffer.length; count++, index++ )
			{
				buffer[ index ] ^= count;
			}

		// Routine accumulator-XOR...
		for(int i=0; i < buffer.length; i++ ) buffer[ i ] ^= accumulator;
		
		return buffer;
	}
	
	public final Digest update(final byte[] input, final int length)
	{ 
		for(int i=0; i < length; i++)
		{
			if( index == buffer.length ) index = 0;

			accumulator+=input[ 0 + i ];

			buffer[index] ^= accumulator;
		
			index+=1;
		}
		
		return this;
	}

}

package app.hash;

/**
 * Cursor over a fixed source string; each next, skip and advance method moves position past what
 * it read.
 */
public class TextParser
{
	/** The String being parsed. */	
	public final String source;
	
	/**
	 * Index of the next unread char, normally 0 to source.length(); the two-argument constructor
	 * takes it as given, and rest() or substring calls throw if it lies outside that range.
	 */
	public int position;
	
	/**
	Construct a Parser object.
	
	@param source The String object to parse.
	
	@throws RuntimeException If the given source String is null.
	*/
	public TextParser(final String source)
	{
		if( source == null ) throw new RuntimeException("Tried to costruct a new Parser with a null String");
		this.source = source;
		this.position = 0;
	}
	
	/** Constructs a Parser that starts at the given position, e.g. to continue after a previous Parse operation. */
	public TextParser(final String source,final int position)
	{
		if( source == null ) throw new RuntimeException("Tried to costruct a new Parser with a null String");
		this.source = source;
		this.position = position;
	}	
	
	public static final char[] blankChars = { ' ' , '\t' };
	
	/** Line break characters. */
	public static final char[] newlineChars = { '\r' , '\n' };
	
	/** Whitespace characters. */
	public static final char[] whitespaceChars = { ' ' , '\t' , '\r' , '\n'};
	
	/** Tests a char array for containing a specific char. */
	public static boolean containsChar( final char[] set , final char c )
	{
		boolean found = false;
		for(int c1=0; c1 < set.length; c1++) if(set[c1] == c) { found = true; break; }
		return found;
	}
	
	/** Checks for printable ASCII characters. */
	public static boolean isPrintable(final char c)
	{
		// Only codes 33 to 126 count, so space, tab, line breaks, other control chars and every
		// non-ASCII char separate tokens.
		return c > (char)32 && c <= (char)126;
	}
	
	/** Reads the next token as an Integer, and then advances as per nextToken(). */
	public final int nextInt()
	{
		// A non-numeric or empty token makes parseInt throw after position has already moved past
		// it.
		return Integer.parseInt(nextToken());
	}
		
	/** Returns the remainder of the String from the current position. */
	public final String rest()
	{
		return source.substring(position);
	}

	/** 
	Returns the next token, where 'token' is defined as a contiguous run of printable characters.
	Any non-printable characters at the current position are skipped.	
	*/
	public final String nextToken()
	{
		int 
			start = position, 
			end;

		while( start < source.length() && !isPrintable( source.charAt(start) ) ) start++;

		end = start;
		
		while( end < source.length() && isPrintable( source.charAt(end) ) ) end++;
		
		// Position stops on the separator after the token, which the next call skips; at the end
		// this returns "" and position stays at length.
		position = end;
		
		return source.substring(start, end);
	}
	
	/** Returns a String composed of the next i chars, advancing the parser by i. */
	public final String nextChars(int i)
	{
		int start = position;
		// Position is moved before substring checks bounds, so an out-of-range i throws with
		// position already changed.
		position += i;
		return source.substring(start, position);
	}
	
	/** Reads the next token, where token is defined as a contiguous string up to a whitspace char or quoted string containing whitspace chars.
	Any whitespace preceeding the current position of the parser is skipped.
	Returns the token at the current position.
	Advances the parser.
	*/
	public final String nextString()
	{
		int a;
		
		while( position < source.length() && !isPrintable( source.charAt(position) ) ) position++;
		
		// Returns "" once only non-printable chars remain.
		if( position == source.length() ) return source.substring(position, position);
		
		if( source.charAt(position) == '"' )
		{
			a = source.indexOf("\"", position+1 );
			
			// A match always lies after position, so a > 0 only excludes -1. Example: "\"ab cd\"
			// x" from 0 returns "ab cd" with position 7.
			if( a > 0 )
			{
				String tmp = source.substring(position+1, a);
				
				position = a + 1;
				
				return tmp;
			}				 
		}

		// An opening quote with no closing quote falls through here and stays part of the token.
		return nextToken();
	}

	/**
	Returns a String composed of all non-terminator chars (from current position) up to a char contained in the terminators array.
	Any leading terminator chars preceeding the current position are skipped.
	*/
	public final String nextFieldUntil(final char[] terminators)
	{
		int 
			start = position, 
			end;

		while( start < source.length() && containsChar(terminators,source.charAt(start)) ) start++;

		end = start;
		
		while( end < source.length() && !containsChar(terminators,source.charAt(end)))	end++;
		
		// Example: terminators {','} on ",,a,b" from 0 returns "a" and leaves position 3, on the
		// comma before b.
		position = end;
		
		return source.substring(start, end);
	}

	/**
	Moves the parser to the next occurance of c, or to the end of the String if there is none.
	@param c The character to advance to.
	*/
	public final void skipUntil(final char c)
	{
		// Position lands on c itself, not past it.
		position = source.indexOf(c,position);
		if( position < 0 ) position = source.length();
	}

	/**
	Advances the parser to the next position of any of a set of strings, or to the end of the String if there is none.
	@param targetArr The array of strings to advance to.
	*/
	public final void skipToAny(final String[] targetArr)
	{
		int c;
		boolean foundOne = false;

		for
		(	
			c = position; 
			c < source.length() && !foundOne; 
			c++
		)	
		{
			for(int c1=0; c1 < targetArr.length; c1++) 
				if(source.startsWith(targetArr[c1],c)) 
				{ 
					foundOne = true; break;
				}
		}
		
		// The loop's c++ runs once more after the match sets foundOne, hence c-1; the result is
		// the earliest index where any target starts.
		position = (foundOne ? (c-1) : -1);
		if( position < 0 ) position = source.length();
	}
	
	/** Advances the parser past the end of the current line. */
	public final void skipLine() 
	{
		while( position < source.length() && !containsChar(newlineChars,source.charAt(position))) position++;
		
		// Consumes "\r\n" as one break, and a lone '\r' or '\n' as one char.
		if( position < source.length() ) position = source.startsWith("\r\n",position) ? position + 2 : ++position;
	}
		
	/**
	Advances the parser to the next occurance of targetChar outside of double quotes.
	*/
	public final void skipToChar(final char targetChar)
	{
		int c = 0;
		boolean isQuoted = false;

		try
		{
			for
			(	
				c=0; 
				position+c < source.length() && ( source.charAt(position+c) != targetChar || isQuoted ); 
				c++
			)
			{
				// Each quote toggles quoting, so targetChar inside "..." is passed over; position
				// stops on targetChar or at the end.
				if( source.charAt(position+c) == '"' ) isQuoted = !isQuoted;
			}
			
			position += c;
		}
		catch(RuntimeException e)
		{
			// Position is still unchanged here, because it is only updated after the loop
			// completes.
			System.out.println("len= " + source.length() );
			System.out.println("index= " + (position+c)  );
			throw e;
		}
	}
	
	/** Checks whether any characters remain after the current position. */
	public final boolean hasMore()
	{
		return source.length()-position > 0;
	}
	
	/** Returns the index of the next occurance of any of a set of characters, or -1. */
	public final int indexOfAny(final char[] set)
	{
		int i=position;
		boolean found=false;
		while( i < source.length() && ! found )
		{
			for(int c=0; c<set.length; c++) if( source.charAt(i) == set[c] ) { found=true; break; }
			i++;
		}
		// i was incremented past the match, hence i-1; position is not moved.
		return found ? i-1 : -1;
	}
	
	/** 
	Advances the parser by one character. 
	Does nothing if the parser is at the end of its String. 
	*/
	public final void advance()
	{
		if( position < source.length() ) position++;
	}
	
	/** 
	Advances the parser by count characters.
	If count exceeds the end of the String, parser is advanced to end of String.
	Does not check for negative count.
	@param count The number of characters to advance.
	*/
	public final void advanceBy(int count)
	{
		position += count;
		if( position > source.length() ) position = source.length();
	}
	
	/** 
	Skips consecutive spaces, but not other whitespace.
	To skip whitespace, use skipWhitespace().
	*/
	public final void skipSpaces()
	{
		while( position<source.length() && source.charAt(position)==' ' ) position++;
	}

	/** Skips consecutive whitespace characters. */
	public final void skipWhitespace()
	{
		while( position < source.length() && containsChar(whitespaceChars,source.charAt(position)) ) position++;
	}

	/** Returns the string following the current position. */
	public final String toString()
	{
		return rest();
	}

}

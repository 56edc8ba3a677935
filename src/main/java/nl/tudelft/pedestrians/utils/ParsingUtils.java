/*
 * Splits text into tokens on chosen sets of separator characters, and squeezes spaces out of
 * parenthesised lists. Each tokenizer copies the input into a StringBuffer and repeatedly finds
 * the earliest separator of its set. It emits the text before that separator as a token and
 * deletes through it, so runs of separators yield no empty tokens; the tokenizers differ only in
 * which characters count as separators. compactNM6Lists handles the first top-level "((...))"
 * group itself, passes the text before it to compactNM6ParenthesisLists, and hands the text after
 * it to compactNM6ListsBuffer, which repeats the same split.
 */
package nl.tudelft.pedestrians.utils;

import java.util.ArrayList;

public class ParsingUtils
{
	/**
	 * Holds no state; every method is static, so instances are not needed.
	 */
	public ParsingUtils ()
	{
		
	}
	
	/**
	 * Splits on space, tab, both parentheses, comma, semicolon, colon and newline. For example "a,
	 * b(c)" gives [a, b, c]: "a" is cut at the comma, the leading space is dropped alone, "b" is
	 * cut at "(", "c" is cut at ")", and the final ")" is dropped. Null input gives an empty list,
	 * not null.
	 */
	public static ArrayList<String> eliminateAllSeparators( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		// Working on a copy in a StringBuffer lets the loop consume the front of the text while
		// str stays untouched.
		StringBuffer sb = new StringBuffer(str);

		// Each pass removes at least one character, so the loop always ends.
		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			int openParenthesisPosition = sb.toString().indexOf("(");
			int closeParenthesisPosition = sb.toString().indexOf(")");
			int commaPosition = sb.toString().indexOf( "," );
			int semicolonPosition = sb.toString().indexOf( ";" );
			int doublePointPosition = sb.toString().indexOf( ":" );
			int endLinePosition = sb.toString().indexOf( "\n" );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			// The bitwise operators evaluate both sides, which has no effect here since the
			// operands have no side effects. While nothing has been chosen yet, the position is
			// taken as is, even -1, which leaves the choice still empty. Otherwise it replaces the
			// choice only when it is found and earlier, so after all checks the earliest separator
			// wins.
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( openParenthesisPosition >= 0
				& openParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = openParenthesisPosition;
			}
			
			if( ( closeParenthesisPosition >= 0
				& closeParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = closeParenthesisPosition;
			}	
			
			if( ( commaPosition >= 0
					& commaPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = commaPosition;
			}
			
			if( ( semicolonPosition >= 0
					& semicolonPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = semicolonPosition;
			}			
			
			if( ( doublePointPosition >= 0
					& doublePointPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = doublePointPosition;
			}	
			
			if( ( endLinePosition >= 0
					& endLinePosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = endLinePosition;
			}	
			
			if( presentSeparator != -1 )
			{
				// A separator at index 0 means the input starts with one or the previous separator
				// was followed directly by another. Deleting just that character without adding a
				// token keeps empty strings out of the result.
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					// Deleting through presentSeparator + 1 removes the token and its one
					// separator character, so the next pass searches the remainder from index 0.
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				// The remainder has no separator, so it is the last token; clearing the buffer
				// ends the loop.
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Same loop, splitting only on space, tab, semicolon and newline, so parentheses, colons and
	 * commas stay inside tokens: "p(1, 2);q" gives the tokens "p(1,", "2)" and "q".
	 */
	public static ArrayList<String> eliminateSeparatorsButParenthesisDoublePointsAndCommas( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			int semicolonPosition = sb.toString().indexOf( ";" );
			int endLinePosition = sb.toString().indexOf( "\n" );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( semicolonPosition >= 0
					& semicolonPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = semicolonPosition;
			}			
			
			if( ( endLinePosition >= 0
					& endLinePosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = endLinePosition;
			}	
			
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Same loop on space, tab, semicolon, colon and newline; parentheses and commas stay inside
	 * tokens.
	 */
	public static ArrayList<String> eliminateSeparatorsButParenthesisAndCommas( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			int semicolonPosition = sb.toString().indexOf( ";" );
			int doublePointPosition = sb.toString().indexOf( ":" );
			int endLinePosition = sb.toString().indexOf( "\n" );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( semicolonPosition >= 0
					& semicolonPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = semicolonPosition;
			}			
			
			if( ( doublePointPosition >= 0
					& doublePointPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = doublePointPosition;
			}	
			
			if( ( endLinePosition >= 0
					& endLinePosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = endLinePosition;
			}	
			
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Same loop on every separator of eliminateAllSeparators except the comma, so "f(a,b)" gives
	 * [f, a,b]: "f" is cut at "(", and "a,b" is cut at ")".
	 */
	public static ArrayList<String> eliminateSeparatorsButComma( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			int openParenthesisPosition = sb.toString().indexOf("(");
			int closeParenthesisPosition = sb.toString().indexOf(")");
			int semicolonPosition = sb.toString().indexOf( ";" );
			int doublePointPosition = sb.toString().indexOf( ":" );
			int endLinePosition = sb.toString().indexOf( "\n" );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( openParenthesisPosition >= 0
				& openParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = openParenthesisPosition;
			}
			
			if( ( closeParenthesisPosition >= 0
				& closeParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = closeParenthesisPosition;
			}	
			
			if( ( semicolonPosition >= 0
					& semicolonPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = semicolonPosition;
			}			
			
			if( ( doublePointPosition >= 0
					& doublePointPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = doublePointPosition;
			}	
			
			if( ( endLinePosition >= 0
					& endLinePosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = endLinePosition;
			}	
			
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Splits on space, tab and the given separator, whichever occurs first. Removal after a match
	 * always takes one character. A separator longer than one character therefore leaves its
	 * remaining characters at the front of the next token: ";;" on "a;;b" gives [a, ;b].
	 */
	public static ArrayList<String> eliminateOneSeparator( String str, String separator )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			// A null separator makes indexOf throw NullPointerException.
			int workingSeparatorPosition = sb.toString().indexOf( separator );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( workingSeparatorPosition >= 0
					& workingSeparatorPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = workingSeparatorPosition;
			}					
			
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Like eliminateOneSeparator but without splitting on spaces, so tokens may hold spaces: ","
	 * on "a b,c" gives [a b, c].
	 */
	public static ArrayList<String> eliminateOnlyOneSeparator( String str, String separator )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int tabPosition = sb.toString().indexOf( "\t" );
			int workingSeparatorPosition = sb.toString().indexOf( separator );
			
			// presentSeparator is still -1 here, so the tab position is always taken, found or
			// not.
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( workingSeparatorPosition >= 0
					& workingSeparatorPosition < presentSeparator )
					| presentSeparator == -1 )
			{
				presentSeparator = workingSeparatorPosition;
			}					
			
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Splits on space, tab and both parentheses only; commas, colons and semicolons stay in
	 * tokens.
	 */
	public static ArrayList<String> eliminateParenthesis( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			int openParenthesisPosition = sb.toString().indexOf("(");
			int closeParenthesisPosition = sb.toString().indexOf(")");
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
			
			if( ( openParenthesisPosition >= 0
				& openParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = openParenthesisPosition;
			}
			
			if( ( closeParenthesisPosition >= 0
				& closeParenthesisPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = closeParenthesisPosition;
			}	
						
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Removes spaces inside parenthesised lists while keeping the text outside them. Only the
	 * first "((" and the first "))" are examined. The sample input in main comes out as "
	 * (0,0,255) ((0.5,0.5)(4.5,0.5)(4.5,4.5)(0.5,4.5)) (0,0,255)".
	 */
	public static String compactNM6Lists( String str )
	{
		if( str == null )
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		StringBuffer compactingLine = new StringBuffer( str );

		int beginingDoubleParenthesis = compactingLine.indexOf("((");
		int endingDoubleParenthesis = compactingLine.indexOf("))");
		
		// If either marker is missing or they are out of order, the whole string goes through the
		// per-pair loop. Otherwise the span from "((" through "))" loses every space at once. The
		// per-pair loop ends each span at the first ")", so it would keep spaces between inner
		// groups such as "(a b) (c d)".
		if( beginingDoubleParenthesis < 0 | endingDoubleParenthesis < 0 | beginingDoubleParenthesis >= endingDoubleParenthesis )
		{
			sb.append( compactNM6ParenthesisLists( compactingLine ) );
		}
		else
		{
			// compact the part that is situated before the (( and ))		
			sb.append( compactNM6ParenthesisLists( compactingLine.substring( 0, beginingDoubleParenthesis ) ) );
			// compact the part of the string situated between (( and ))
			sb.append( compactingLine.substring( beginingDoubleParenthesis, endingDoubleParenthesis + 2 ).replace( " ", "" ) );		
			
			
			// compact the part from after the ))
			
			if( endingDoubleParenthesis + 3 < compactingLine.length() )
			{
				// The rest starts at endingDoubleParenthesis + 3, skipping the single character
				// right after "))" whatever it is, and a space is written in its place. When that
				// character is the last one of the input, nothing is appended. Recursing through
				// compactNM6ListsBuffer lets later "((...))" groups be handled the same way.
				StringBuffer restOfTheLine = compactNM6ListsBuffer( compactingLine.substring( endingDoubleParenthesis + 3, compactingLine.length() ) );
				sb.append(" " + restOfTheLine);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Same split as compactNM6Lists, but returns a StringBuffer so it can recurse on the text
	 * after each "))". In the fallback branch the result may be the very buffer built from str,
	 * returned without copying.
	 */
	public static StringBuffer compactNM6ListsBuffer( String str )
	{
		if( str == null )
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		StringBuffer compactingLine = new StringBuffer( str );

		int beginingDoubleParenthesis = compactingLine.indexOf("((");
		int endingDoubleParenthesis = compactingLine.indexOf("))");
		
		if( beginingDoubleParenthesis < 0 | endingDoubleParenthesis < 0 | beginingDoubleParenthesis >= endingDoubleParenthesis )
		{
			sb = compactNM6ParenthesisLists( compactingLine );
		}
		else
		{
			// compact the part that is situated before the (( and ))		
			sb.append( compactNM6ParenthesisLists( compactingLine.substring( 0, beginingDoubleParenthesis ) ) );
			// compact the part of the string situated between (( and ))
			sb.append( compactingLine.substring( beginingDoubleParenthesis, endingDoubleParenthesis + 2 ).replace( " ", "" ) );		
			
			
			// compact the part from after the ))
			
			if( endingDoubleParenthesis + 3 < compactingLine.length() )
			{
				StringBuffer restOfTheLine = compactNM6ListsBuffer( compactingLine.substring( endingDoubleParenthesis + 3, compactingLine.length() ) );
				sb.append(" " + restOfTheLine);
			}
		}
		
		return sb;
	}
	
	/**
	 * Walks the string one pair at a time. It copies the text before the first "(", copies that
	 * "(" through the first ")" with spaces removed, deletes that much and searches again. The
	 * loop stops when either character is missing or the first remaining ")" comes before the
	 * first "(", and everything left is copied unchanged: " (1, 2) x" gives " (1,2) x". With
	 * nesting each span ends at the first ")", so "((a b) (c d))" gives "((ab) (cd))".
	 */
	public static String compactNM6ParenthesisLists( String str )
	{
		if( str == null )
			return null;
		
		StringBuffer compactingLine = new StringBuffer( str );
		StringBuffer sb = new StringBuffer();
		
		int openingParenthesis = compactingLine.indexOf( "(" );
		int closingParenthesis = compactingLine.indexOf( ")" );
		
		// With no usable pair the input comes back unchanged.
		if( openingParenthesis < 0 | closingParenthesis < 0 | openingParenthesis >= closingParenthesis )
			return compactingLine.toString();
		
		while( openingParenthesis >= 0 & closingParenthesis >= 0 & openingParenthesis < closingParenthesis )
		{
			sb.append( compactingLine.toString().substring( 0, openingParenthesis ));
			sb.append( compactingLine.toString().substring( openingParenthesis, closingParenthesis + 1 ).replace( " ", "" ) );
			
			compactingLine.delete( 0, closingParenthesis + 1 );
			
			openingParenthesis = compactingLine.toString().indexOf( "(" );
			closingParenthesis = compactingLine.toString().indexOf( ")" );
		}
		
		// add the last chunk of the initial string:
		
		sb.append( compactingLine );
		
		return sb.toString();
	}	
	
	/**
	 * Same loop as the String overload, but it deletes from the caller's buffer, so afterwards
	 * compactingLine holds only the text past the last pair. When no pair is found, the caller's
	 * buffer itself is returned; otherwise a new buffer is returned.
	 */
	public static StringBuffer compactNM6ParenthesisLists( StringBuffer compactingLine )
	{
		if( compactingLine == null )
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		int openingParenthesis = compactingLine.indexOf( "(" );
		int closingParenthesis = compactingLine.indexOf( ")" );
		
		if( openingParenthesis < 0 | closingParenthesis < 0 | openingParenthesis >= closingParenthesis )
			return compactingLine;
		
		while( openingParenthesis >= 0 & closingParenthesis >= 0 & openingParenthesis < closingParenthesis )
		{
			sb.append( compactingLine.toString().substring( 0, openingParenthesis ));
			sb.append( compactingLine.toString().substring( openingParenthesis, closingParenthesis + 1 ).replace( " ", "" ) );
			
			// Deleting the processed prefix lets each search start from index 0 and shortens the
			// buffer on every pass, so the loop ends.
			compactingLine.delete( 0, closingParenthesis + 1 );
			
			openingParenthesis = compactingLine.toString().indexOf( "(" );
			closingParenthesis = compactingLine.toString().indexOf( ")" );
		}
		
		// add the last chunk of the initial string:
		
		sb.append( compactingLine );
		
		return sb;
	}
	
	/**
	 * Splits on spaces and tabs only, dropping runs of them: "a \tb" gives [a, b], since the tab
	 * left at index 0 is deleted without a token.
	 */
	public static ArrayList<String> eliminateSpaces( String str )
	{
		ArrayList<String> strs = new ArrayList<String>();
		
		if( str == null )
			return strs;
		
		StringBuffer sb = new StringBuffer(str);

		while( sb.length() > 0 )
		{
			int presentSeparator = -1;
			int spacePosition = sb.toString().indexOf( " " );
			int tabPosition = sb.toString().indexOf( "\t" );
			
			if( spacePosition >= 0 )
			{
				presentSeparator = spacePosition;
			}
			
			if( ( tabPosition >= 0
				& tabPosition < presentSeparator )
				| presentSeparator == -1 )
			{
				presentSeparator = tabPosition;
			}
						
			if( presentSeparator != -1 )
			{
				if( presentSeparator != 0 )
				{
					strs.add( sb.toString().substring( 0, presentSeparator ) );
					sb.delete( 0, presentSeparator + 1 );
				}
				else
					sb.delete( 0, presentSeparator + 1 );
			}
			else // no separator left
			{
				strs.add( sb.toString() );
				sb.setLength( 0 );
			}
		}
		
		return strs;
	}
	
	/**
	 * Prints the compacted form of one sample line as a quick check of compactNM6Lists.
	 */
	public static void main( String[] args )
	{	
		String line = compactNM6Lists("  (0,0 ,255 ) ((0.5,0.5 )(4.5, 0.5)( 4.5,4.5)(0.5,4.5)) (0,0 ,255 )" );
		System.out.println(line);
	}
	
}

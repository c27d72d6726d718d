package syteto.utils;

import java.util.StringTokenizer;

/**
 * What a TextLineTokenExtractor takes from the text lines of a response: the line that holds the
 * search pattern (at its start, anywhere, or at its end), the line the line offset away from it, and
 * of that line the token with the number (counted from 1; the tokens are separated by the
 * delimiter chars). After the extraction the item holds the token found.
 */
public class TextLineTokenExtractorItem
	{
	public static final int SEARCH_PATTERN_AT_LINE_START = 1;
	public static final int SEARCH_PATTERN_IN_LINE = 2;
	public static final int SEARCH_PATTERN_AT_LINE_END = 3;

	private int searchPatternPosition;
	private String searchPattern;
	private int lineOffset;
	private String delimiterChars;
	private int tokenNumber;

	private String resultToken = null;

	public TextLineTokenExtractorItem(int searchPatternPosition, String searchPattern, int lineOffset, String delimiterChars, int tokenNumber)
		{
		this.searchPatternPosition = searchPatternPosition;
		this.searchPattern = searchPattern;
		this.lineOffset = lineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
		}

	/**
	 * The name of the constant for the position, as the generated source writes it.
	 */
	public static String searchPatternPositionToJavaVar(int searchPatternPosition)
		{
		switch (searchPatternPosition)
			{
			case SEARCH_PATTERN_AT_LINE_START: return "TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_START";
			case SEARCH_PATTERN_IN_LINE:       return "TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE";
			case SEARCH_PATTERN_AT_LINE_END:   return "TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_END";
			default:                           return "" + searchPatternPosition;
			}
		}

	/**
	 * Whether the line holds the search pattern at the position.
	 */
	public static boolean lineMatches(String line, int searchPatternPosition, String searchPattern)
		{
		switch (searchPatternPosition)
			{
			case SEARCH_PATTERN_AT_LINE_START: return line.startsWith(searchPattern);
			case SEARCH_PATTERN_IN_LINE:       return line.indexOf(searchPattern) != -1;
			case SEARCH_PATTERN_AT_LINE_END:   return line.endsWith(searchPattern);
			default:                           return false;
			}
		}

	/**
	 * Searches the lines (trimmed) for the token: the first line that matches counts. Returns
	 * whether the token was found.
	 */
	boolean extract(String[] lines)
		{
		resultToken = null;
		for (int i = 0; i < lines.length; i++)
			{
			if (lineMatches(lines[i], searchPatternPosition, searchPattern))
				{
				int target = i + lineOffset;
				if ((target < 0) || (target >= lines.length))
					return false;
				StringTokenizer tokens = new StringTokenizer(lines[target], delimiterChars);
				for (int n = 1; tokens.hasMoreTokens(); n++)
					{
					String token = tokens.nextToken();
					if (n == tokenNumber)
						{
						resultToken = token;
						return true;
						}
					}
				return false;
				}
			}
		return false;
		}

	/**
	 * The token found by the extraction.
	 *
	 * @throws TextLineTokenExtractorException if the extraction found none
	 */
	public String getResultToken() throws TextLineTokenExtractorException
		{
		if (resultToken == null)
			throw new TextLineTokenExtractorException("text line token not found: search pattern \"" + searchPattern + "\", line offset " + lineOffset + ", token " + tokenNumber);
		return resultToken;
		}
	}

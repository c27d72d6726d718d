package syteto.utils;

/**
 * A TextLineTokenExtractorItem did not find its token.
 */
public class TextLineTokenExtractorException extends Exception
	{
	public TextLineTokenExtractorException(String message)
		{
		super(message);
		}
	}

package syteto.utils;

/**
 * Implemented by objects that collect log lines (for example the log of a load test program).
 */
public interface LogVectorInterface
	{
	/**
	 * adds a line to the log.
	 */
	public void log(String text);
	}

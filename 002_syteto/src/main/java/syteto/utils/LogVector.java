package syteto.utils;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Collects log lines in memory, to be shown or dumped later.
 */
public class LogVector implements LogVectorInterface
	{
	private Vector logVector = new Vector();

	/**
	 * adds a line to the log.
	 */
	public synchronized void log(String text)
		{
		logVector.addElement(text);
		}

	/**
	 * returns the log lines (Strings), oldest first.
	 */
	public Vector getLog()
		{
		return logVector;
		}

	/**
	 * prints all log lines to a stream.
	 */
	public synchronized void dumpLog(PrintStream out)
		{
		for (int i = 0; i < logVector.size(); i++)
			out.println((String) logVector.elementAt(i));
		}

	/**
	 * prints all log lines to stdout.
	 */
	public void dumpLogToStdout()
		{
		dumpLog(System.out);
		}
	}

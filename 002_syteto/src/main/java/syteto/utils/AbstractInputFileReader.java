package syteto.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the lines of an input file of a load test, each line giving values for variables. Text from the comment tag on
 * is ignored, and so are lines that are then empty. The values of a line are divided by the var delimiter; getLineVar()
 * returns them by column, counted from 1. At the end of the file the reader starts again from the first line
 * (EOF_REOPEN_FILE) or reports that no line is left (EOF_STOP_READ).
 */
public abstract class AbstractInputFileReader {

	public static final int EOF_REOPEN_FILE = 1;
	public static final int EOF_STOP_READ = 2;

	protected String filename;
	private String commentTag;
	private String varDelimiter;
	protected int eofAction;
	private boolean trimValues = false;
	private String[] lineVars = null;

	protected AbstractInputFileReader(String filename, String commentTag, String varDelimiter, int eofAction) {
		this.filename = filename;
		this.commentTag = commentTag;
		this.varDelimiter = varDelimiter;
		this.eofAction = eofAction;
	}

	// trim blanks from the values
	public void setTrimValues(boolean trimValues) {
		this.trimValues = trimValues;
	}

	/**
	 * Moves to the next line of the file.
	 * @return false if there is no line left
	 */
	public abstract boolean getNextLine() throws IOException;

	// the line without its comment, or null if nothing is left of it
	protected String stripLine(String line) {
		if (commentTag != null && commentTag.length() > 0) {
			int pos = line.indexOf(commentTag);
			if (pos >= 0)
				line = line.substring(0, pos);
		}
		if (line.trim().length() == 0)
			return null;
		return line;
	}

	// reads the lines of the file that hold values
	protected ArrayList<String> readValidLines() throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = stripLine(line);
				if (line != null)
					lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	// makes line the current line; null means there is no current line
	protected synchronized void setCurrentLine(String line) {
		if (line == null) {
			lineVars = null;
			return;
		}
		ArrayList<String> values = new ArrayList<String>();
		if (varDelimiter == null || varDelimiter.length() == 0)
			values.add(line);
		else {
			int start = 0;
			int pos;
			while ((pos = line.indexOf(varDelimiter, start)) >= 0) {
				values.add(line.substring(start, pos));
				start = pos + varDelimiter.length();
			}
			values.add(line.substring(start));
		}
		lineVars = values.toArray(new String[0]);
	}

	/**
	 * The value in a column of the current line.
	 * @param column 1 for the first value
	 * @exception RuntimeException if there is no current line or no such column
	 */
	public synchronized String getLineVar(int column) {
		if (lineVars == null)
			throw new RuntimeException("no current line of input file " + filename);
		if (column < 1 || column > lineVars.length)
			throw new RuntimeException("column " + column + " not found in current line of input file " + filename);
		if (trimValues)
			return lineVars[column - 1].trim();
		return lineVars[column - 1];
	}
}

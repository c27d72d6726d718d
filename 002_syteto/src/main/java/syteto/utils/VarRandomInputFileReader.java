package syteto.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

// reads the lines of an input file in random order: each line once per pass through the file
public class VarRandomInputFileReader extends AbstractInputFileReader {

	private ArrayList<String> lines = null;
	private int nextIndex = 0;
	private boolean stopped = false;
	private Random random = new Random();

	// eofAction: EOF_REOPEN_FILE (start a new random pass) or EOF_STOP_READ
	public VarRandomInputFileReader(String filename, String commentTag, String varDelimiter, int eofAction) {
		super(filename, commentTag, varDelimiter, eofAction);
	}

	public synchronized boolean getNextLine() throws IOException {
		if (stopped)
			return false;
		if (lines == null || (nextIndex >= lines.size() && eofAction == EOF_REOPEN_FILE)) {
			lines = readValidLines();
			Collections.shuffle(lines, random);
			nextIndex = 0;
		}
		if (nextIndex >= lines.size()) {
			stopped = true;
			setCurrentLine(null);
			return false;
		}
		setCurrentLine(lines.get(nextIndex++));
		return true;
	}
}

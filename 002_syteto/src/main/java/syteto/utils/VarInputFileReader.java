package syteto.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

// reads the lines of an input file in their order
public class VarInputFileReader extends AbstractInputFileReader {

	private BufferedReader reader = null;
	private boolean stopped = false;

	// eofAction: EOF_REOPEN_FILE or EOF_STOP_READ
	public VarInputFileReader(String filename, String commentTag, String varDelimiter, int eofAction) {
		super(filename, commentTag, varDelimiter, eofAction);
	}

	public synchronized boolean getNextLine() throws IOException {
		if (stopped)
			return false;
		boolean reopened = false;
		while (true) {
			if (reader == null)
				reader = new BufferedReader(new FileReader(filename));
			String line = reader.readLine();
			if (line == null) {
				reader.close();
				reader = null;
				// a file without any valid line ends also when it would be opened again
				if (eofAction != EOF_REOPEN_FILE || reopened) {
					stopped = true;
					setCurrentLine(null);
					return false;
				}
				reopened = true;
				continue;
			}
			line = stripLine(line);
			if (line != null) {
				setCurrentLine(line);
				return true;
			}
		}
	}
}

package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Splits an input file of a load test over the members of a cluster, so that each member reads
 * its own part of the data lines. A data line is a line that holds more than blanks before the
 * comment tag (a line or the rest of a line from the comment tag on is a comment, as the input
 * file readers take it; an empty tag marks no comments). The data lines are split in consecutive
 * blocks in the order of the members, each block as large as the member's share of the concurrent
 * users (rounded by largest remainder, so the blocks add up to all data lines); a member without
 * users gets none. Every part keeps all the other lines (comments, blank lines) in their places.
 * The bytes of the lines are kept as they are; the parts end their lines with CR LF.
 */
public class SplitInputFile {

	private String[] lines = new String[0];
	private int[] lineMember = new int[0];		// member index of each data line, -1 for the lines of every part

	public SplitInputFile() {
	}

	public SplitInputFile(File file, String commentTag, int[] dstConcurrentUsers) throws IOException {
		Vector<String> lineVector = new Vector<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lineVector.addElement(line);
			}
		}
		finally {
			in.close();
		}
		lines = lineVector.toArray(new String[0]);

		lineMember = new int[lines.length];
		int dataLines = 0;
		for (int i = 0; i < lines.length; i++) {
			String data = lines[i];
			if (commentTag != null && commentTag.length() > 0 && data.indexOf(commentTag) >= 0) {
				data = data.substring(0, data.indexOf(commentTag));
			}
			lineMember[i] = (data.trim().length() > 0) ? 0 : -1;
			if (lineMember[i] == 0) dataLines++;
		}

		int[] blockSize = splitLines(dataLines, dstConcurrentUsers);
		int member = 0;
		int inBlock = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lineMember[i] == -1) continue;
			while (member < blockSize.length && inBlock == blockSize[member]) {
				member++;
				inBlock = 0;
			}
			lineMember[i] = (member < blockSize.length) ? member : -2;	// -2: no member has users
			inBlock++;
		}
	}

	/** The number of data lines of each member: its share of the users, by largest remainder. */
	private static int[] splitLines(int dataLines, int[] concurrentUsers) {
		int[] blockSize = new int[concurrentUsers.length];
		long totalUsers = 0;
		for (int i = 0; i < concurrentUsers.length; i++) {
			if (concurrentUsers[i] > 0) totalUsers += concurrentUsers[i];
		}
		if (totalUsers == 0) return blockSize;

		long[] remainder = new long[concurrentUsers.length];
		int assigned = 0;
		for (int i = 0; i < concurrentUsers.length; i++) {
			if (concurrentUsers[i] <= 0) {
				remainder[i] = -1;
				continue;
			}
			blockSize[i] = (int) ((long) dataLines * concurrentUsers[i] / totalUsers);
			remainder[i] = (long) dataLines * concurrentUsers[i] % totalUsers;
			assigned += blockSize[i];
		}
		for (; assigned < dataLines; assigned++) {
			int largest = 0;
			for (int i = 1; i < remainder.length; i++) {
				if (remainder[i] > remainder[largest]) largest = i;
			}
			blockSize[largest]++;
			remainder[largest] = -1;
		}
		return blockSize;
	}

	/** The lines of the part of the member with this index (the index into the users given). */
	public String[] getSplit(int member) {
		Vector<String> split = new Vector<String>();
		for (int i = 0; i < lines.length; i++) {
			if (lineMember[i] == -1 || lineMember[i] == member) split.addElement(lines[i]);
		}
		return split.toArray(new String[0]);
	}

	/** Writes the part of the member with this index (the index into the users given). */
	public void writeSplit(int member, File file) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1));
		try {
			for (int i = 0; i < lines.length; i++) {
				if (lineMember[i] == -1 || lineMember[i] == member) {
					out.write(lines[i]);
					out.write("\r\n");
				}
			}
		}
		finally {
			out.close();
		}
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(lines.length);
		for (int i = 0; i < lines.length; i++) {
			byte[] b = lines[i].getBytes(StandardCharsets.ISO_8859_1);
			out.writeInt(b.length);
			out.write(b);
			out.writeInt(lineMember[i]);
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		int n = in.readInt();
		lines = new String[n];
		lineMember = new int[n];
		for (int i = 0; i < n; i++) {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			lines[i] = new String(b, StandardCharsets.ISO_8859_1);
			lineMember[i] = in.readInt();
		}
	}
}

package syteto.jobcontroller;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitInputFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File input(String text) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	private String part(SplitInputFile split, int member) throws IOException {
		File file = folder.newFile();
		split.writeSplit(member, file);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Blocks in the ratio of the users; comments and blank lines go into every part in place. */
	@Test
	public void splitsDataLinesByUsersAndKeepsComments() throws IOException {
		File file = input("# user;password\nu1;p1\nu2;p2\n\nu3;p3 # third\n   # indented comment\nu4;p4\n");
		SplitInputFile split = new SplitInputFile(file, "#", new int[] {30, 10});

		assertEquals("# user;password\r\nu1;p1\r\nu2;p2\r\n\r\nu3;p3 # third\r\n   # indented comment\r\n", part(split, 0));
		assertEquals("# user;password\r\n\r\n   # indented comment\r\nu4;p4\r\n", part(split, 1));
	}

	/** Largest remainders get the rest; a member without users gets no data; an empty tag marks no comments. */
	@Test
	public void roundsByLargestRemainderAndSkipsMembersWithoutUsers() throws IOException {
		// 5 lines over users 1, 0, 1, 1: quotas 1.67 / 0 / 1.67 / 1.67 give 2, 0, 2, 1
		File file = input("a\nb\n#c\nd\ne\n");
		SplitInputFile split = new SplitInputFile(file, "", new int[] {1, 0, 1, 1});

		assertEquals("a\r\nb\r\n", part(split, 0));
		assertEquals("", part(split, 1));
		assertEquals("#c\r\nd\r\n", part(split, 2));
		assertEquals("e\r\n", part(split, 3));
	}

	/** The virtual split that the job controller sends to the web admin reads back whole, bytes kept. */
	@Test
	public void virtualSplitRoundTripsOverTheStream() throws IOException {
		File file = input("-- list\nM\u00fcller\nM\u00e9tro\n");
		SplitInputFile split = new SplitInputFile(file, "--", new int[] {1, 1});

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		split.writeObject(out);
		out.close();
		SplitInputFile copy = new SplitInputFile();
		copy.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals("-- list\r\nM\u00fcller\r\n", part(copy, 0));
		assertEquals("-- list\r\nM\u00e9tro\r\n", part(copy, 1));
	}
}

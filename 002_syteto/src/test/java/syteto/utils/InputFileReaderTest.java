package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InputFileReaderTest {

	private File file;

	@Before
	public void writeFile() throws Exception {
		file = File.createTempFile("input", ".txt");
		FileWriter writer = new FileWriter(file);
		writer.write("# users\n anna ; secret1\n\nbert;secret2 # second user\n   # only a comment\ncarl;secret3;extra\n");
		writer.close();
	}

	@After
	public void deleteFile() {
		file.delete();
	}

	@Test
	public void sequentialLinesStopAtEndOfFile() throws Exception {
		VarInputFileReader reader = new VarInputFileReader(file.getPath(), "#", ";", AbstractInputFileReader.EOF_STOP_READ);
		assertTrue(reader.getNextLine());
		assertEquals(" anna ", reader.getLineVar(1));
		reader.setTrimValues(true);
		assertEquals("anna", reader.getLineVar(1));
		assertEquals("secret1", reader.getLineVar(2));
		assertTrue(reader.getNextLine());
		assertEquals("secret2", reader.getLineVar(2));
		assertTrue(reader.getNextLine());
		assertEquals("extra", reader.getLineVar(3));
		try {
			reader.getLineVar(4);
			fail("column 4 does not exist");
		} catch (RuntimeException e) {
		}
		assertFalse(reader.getNextLine());
		assertFalse(reader.getNextLine());
	}

	@Test
	public void sequentialLinesStartAgainAtEndOfFile() throws Exception {
		VarInputFileReader reader = new VarInputFileReader(file.getPath(), "#", ";", AbstractInputFileReader.EOF_REOPEN_FILE);
		for (int a = 0; a < 4; a++)
			assertTrue(reader.getNextLine());
		assertEquals(" anna ", reader.getLineVar(1));
	}

	@Test
	public void randomLinesEachOncePerPass() throws Exception {
		VarRandomInputFileReader reader = new VarRandomInputFileReader(file.getPath(), "#", ";", AbstractInputFileReader.EOF_STOP_READ);
		reader.setTrimValues(true);
		HashSet<String> names = new HashSet<String>();
		for (int a = 0; a < 3; a++) {
			assertTrue(reader.getNextLine());
			names.add(reader.getLineVar(1));
		}
		assertEquals(3, names.size());
		assertTrue(names.contains("anna") && names.contains("bert") && names.contains("carl"));
		assertFalse(reader.getNextLine());

		VarRandomInputFileReader reopening = new VarRandomInputFileReader(file.getPath(), "#", ";", AbstractInputFileReader.EOF_REOPEN_FILE);
		for (int a = 0; a < 7; a++)
			assertTrue(reopening.getNextLine());
	}
}

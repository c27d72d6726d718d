package syteto.generator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToJavaTest {

	@Test
	public void convertEscapesWhatEndsALiteralAndKeepsTheRest() {
		assertEquals("a\\\"b\\\\c\\r\\n\u00e4\t", StringToJava.convert("a\"b\\c\r\n\u00e4\t"));
	}

	@Test
	public void convertFullGivesPlainAsciiWithoutUnicodeEscapesOfLineEnds() {
		// a unicode escape of a line end would end the literal (javac reads it as a line end)
		assertEquals("\\r\\n\\t\\001\\0037\\u00e4\\\\u000a", StringToJava.convertFull("\r\n\t\u0001\u00037\u00e4\\u000a"));
		assertEquals("A\\u00ff\\000", StringToJava.convertFull(new byte[] {'A', (byte) 0xff, 0}));
	}

	@Test
	public void charToJavaEscapesAndPadsToTheWidth() {
		assertEquals("\\'", CharToJava.convert('\''));
		assertEquals("", CharToJava.getFillingSpaces('\'', 2));
		assertEquals(" ", CharToJava.getFillingSpaces(',', 2));
	}
}

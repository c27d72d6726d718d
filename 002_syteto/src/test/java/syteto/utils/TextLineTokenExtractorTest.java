package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TextLineTokenExtractorTest {

	@Test
	public void takesTheTokenOfTheFirstMatchingLineAndFailsWhenThereIsNone() throws Exception {
		TextLineTokenExtractor extractor = new TextLineTokenExtractor(new Vector<String>(Arrays.asList("<form>", "id: 1;x", "id: 2;y", "end")));
		TextLineTokenExtractorItem found = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_START, "id:", 1, " ;", 3);
		TextLineTokenExtractorItem missing = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_END, "end", 1, ";", 1);
		extractor.addTokenExtractorItem(found);
		extractor.addTokenExtractorItem(missing);
		extractor.extractTokens();
		assertEquals("y", found.getResultToken());
		try {
			missing.getResultToken();
			fail("a token beyond the last line was found");
		}
		catch (TextLineTokenExtractorException expected) {
		}
	}
}

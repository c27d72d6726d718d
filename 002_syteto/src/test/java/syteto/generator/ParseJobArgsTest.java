package syteto.generator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseJobArgsTest {

	@Test
	public void readsUsersDurationAndLoopsAndGivesZeroForMissingOrWrongValues() {
		ParseJobArgs args = new ParseJobArgs("-u 5 -d 60 -maxloops x -t");
		assertEquals(5, args.getConcurrentUsers());
		assertEquals(60, args.getPlannedTestDuration());
		assertEquals(0, args.getMaxLoops());
		assertEquals(0, new ParseJobArgs(null).getConcurrentUsers());
	}

	@Test
	public void largeContentIsContentWhoseBase64DoesNotFitOneLiteral() {
		assertEquals(false, LargeRequestContentHandler.isLargeContent(new byte[36864]));	// 49152 Base64 chars
		assertEquals(true, LargeRequestContentHandler.isLargeContent(new byte[36865]));
	}
}

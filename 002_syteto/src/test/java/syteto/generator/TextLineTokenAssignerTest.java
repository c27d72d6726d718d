package syteto.generator;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import syteto.utils.TextLineTokenExtractorItem;

public class TextLineTokenAssignerTest {

	private static String render(Vector line) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < line.size(); i++) {
			TextLineTokenAssignerFragment fragment = (TextLineTokenAssignerFragment) line.elementAt(i);
			text.append(fragment.getFragmentType() == 1 ? fragment.getFragmentValue() : "<" + fragment.getFragmentValue() + ">");
		}
		return text.toString();
	}

	@Test
	public void replacesTheTokenOfTheLineTheOffsetAwayFromThePattern() {
		TextLineTokenAssigner assigner = new TextLineTokenAssigner("header\r\n  session: a;42;z\nid=7\n");
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_START, "session:", 0, ";", 2, "vSession", null), false);
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_END, "a;42;z", 1, "=", 2, "vId", null), false);
		// no line holds the pattern, and a token number beyond the line: nothing changes
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE, "nothing", 0, ";", 1, "vX", null), false);
		assigner.applyAssignerItem(new TextLineTokenAssignerItem(TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE, "header", 0, ";", 2, "vY", null), false);
		Vector[] lines = assigner.getLineFragments();
		assertEquals(3, lines.length);
		assertEquals("header", render(lines[0]));
		assertEquals("  session: a;<vSession>;z", render(lines[1]));
		assertEquals("id=<vId>", render(lines[2]));
	}

	@Test
	public void replaceVarPatternPutsTheVarsIntoTheLiteral() {
		syteto.proxysniffer.ProxySnifferVar[] vars = {new syteto.proxysniffer.ProxySnifferVar(1, "x")};
		ReplaceVarPattern replaced = new ReplaceVarPattern("a{$x}b{$x}{$y}", vars);
		assertEquals(true, replaced.varReplaced());
		assertEquals("a\" + x + \"b\" + x + \"{$y}", replaced.getResult());
		assertEquals(false, new ReplaceVarPattern(replaced.getResult(), vars).varReplaced());
	}
}

package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class XmlContentParserTest {

	@Test
	public void readsAndReplacesValuesByPathAndOccurrence() throws Exception {
		XmlContentParser parser = new XmlContentParser("<order id=\"o-17\"><item price=\"1.5 EUR\">a;b</item><item>c;d</item></order>", null);
		assertEquals("c;d", parser.getNodeValue("/order/item", 2));
		assertEquals("b", parser.getNodeValueToken("/order/item", 1, 2, ";", true));
		assertEquals("EUR", parser.getAttributeValueToken("/order/item", 1, "price", 2, " ", false));
		parser.setNodeValuePattern("/order/item", 2, "d", 0, "x");
		parser.setAttributeValue("/order", 1, "id", "o-18");
		assertEquals("o-18", parser.getAttributeValue("order", 1, "id"));
		assertTrue(parser.getXMLAsText(), parser.getXMLAsText().contains("c;x"));
		try {
			parser.getNodeValue("/order/item", 3);
			fail("a third item was found");
		}
		catch (IOException expected) {
		}
	}
}

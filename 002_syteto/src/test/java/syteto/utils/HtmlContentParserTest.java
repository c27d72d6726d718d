package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class HtmlContentParserTest {

	private static final String PAGE = "<html><body><!-- <form name=\"old\"></form> -->"
		+ "<a href=\"/shop/list.jsp;jsessionid=A1B2?sid=9&amp;page=2\">list</a>"
		+ "<form name=\"login\" action=\"/login.do?token=t1&x\" target=\"main?frame=3\">"
		+ "<input type=\"hidden\" name=\"csrf\" value=\"c&amp;1\"><textarea name=\"note\">a &lt; b</textarea>"
		+ "<select name=\"lang\"><option value=\"en\">English<option selected value=\"de\">Deutsch<option>Other</select>"
		+ "</form><form><input name=\"q\" value=x></form></body></html>";

	@Test
	public void readsFormsTheirItemsAndOptions() throws Exception {
		HtmlContentParser parser = new HtmlContentParser(PAGE.getBytes("ISO-8859-1"), null);
		assertEquals(2, parser.getFormTable().size());
		HtmlParserForm login = parser.getFormTable().getForm("login");
		assertEquals("t1", login.getActionParam("token"));
		assertEquals("3", login.getTargetParam("frame"));
		assertEquals("c&1", login.getFormItemValue("csrf"));
		assertEquals("a < b", login.getFormItemValue("note"));
		assertEquals("de", login.getFormItemValue("lang"));
		assertEquals("en", login.getFormItemTable().getFormItem("lang").getOptionValue(0));
		assertEquals("Other", login.getFormItemTable().getFormItem("lang").getOptionValue("Other"));
		assertEquals("x", parser.getFormTable().getForm(1).getFormItemValue("q"));
		try {
			login.getActionParam("missing");
			fail("a missing action parameter gave a value");
		}
		catch (IOException expected) {
		}
	}

	@Test
	public void readsHyperlinkParametersByKeyAndUrlRewriteValues() throws Exception {
		HtmlContentParser parser = new HtmlContentParser(PAGE.getBytes("ISO-8859-1"), null);
		assertEquals("2", parser.getHyperlinkTable().getUniqueHttpCgiHyperlink("/shop/list.jsp;jsessionid=A1B2?sid&page").getCgiParameter("page"));
		assertEquals("A1B2", parser.extractUrlRewriteParamValue("jsessionid"));
		try {
			parser.getHyperlinkTable().getUniqueHttpCgiHyperlink("/shop/list.jsp?sid");
			fail("a link with other parameters was taken");
		}
		catch (IOException expected) {
		}
	}
}

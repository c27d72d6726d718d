package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HtmlSearchResultTest {

  private static int count(String text, String part) {
    int n = 0;
    for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1))
      n++;
    return n;
  }

  @Test
  public void matchesAreFoundRegardlessOfCaseAndMarkedAsHtml() {
    Vector lines = new Vector();
    lines.addElement("<b>Error</b> here");
    lines.addElement("nothing");
    lines.addElement("ERROR and error");
    HtmlSearchResult result = new HtmlSearchResult(lines, "error");

    assertEquals(3, result.getMatchCount());
    assertTrue(result.matchLine(0));
    assertFalse(result.matchLine(1));
    assertTrue(result.matchLine(2));
    assertFalse(result.matchLine(3));
    Vector html = result.getFormattedResult();
    assertEquals(3, html.size());
    String first = (String)html.elementAt(0);
    assertFalse(first, first.contains("<b>"));
    assertTrue(first, first.contains("<B>Error</B>"));
    String all = html.toString();
    assertEquals(1, count(all, "NAME=\"" + HtmlSearchResult.FIRST_MATCH_ANCHOR + "\""));

    HtmlSearchResult none = new HtmlSearchResult(lines, null);
    assertEquals(0, none.getMatchCount());
    assertFalse(none.matchLine(0));
  }

  @Test
  public void textSearchObjectKeepsLineNumbersAndMarksTheFirstMatch() {
    HtmlTextSearchObject search = new HtmlTextSearchObject();
    search.add(1, "first Line");
    search.add(3, "second line with LINE");
    assertFalse(search.search("absent"));
    assertTrue(search.search("line"));
    String numbers = search.getHtmlLineNumbers("", "|");
    assertEquals("<B><FONT COLOR=\"RED\">1</FONT></B>|<B><FONT COLOR=\"RED\">3</FONT></B>|", numbers);
    String text = search.getHtmlLineText("", "|");
    assertEquals(1, count(text, "NAME=\"searchMark\""));
    assertEquals(3, count(text, "background-color:#FFFF00"));
    assertTrue(search.getJavaScriptCode(5).contains("searchMatchLines = [1,3]"));
  }

}

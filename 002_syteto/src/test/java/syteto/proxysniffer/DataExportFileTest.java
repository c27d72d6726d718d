package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataExportFileTest {

  @Test
  public void csvAndHtmlOfTheSameTable() {
    DataExportFile export = new DataExportFile("export.csv", ';', ',');
    export.setCommentChar('#');
    export.addTextItem("Page");
    export.addTextItem("Time [s]");
    export.nextLine();
    export.setTableHeader(true);
    export.addTextItem("a;\"b\"");
    export.addFloatItem(1.25f, 1);
    export.nextLine();
    export.addIntItem(7);
    export.addEmptyItem().setHtmlBgColor("EEEEEE");
    export.nextLine();

    assertEquals("#Page;Time [s]\r\n\"a;\"\"b\"\"\";1,3\r\n7;\r\n", export.toCsvText());
    String html = export.toHtmlTable();
    assertTrue(html, html.contains("<TH NOWRAP>Page</TH>"));
    assertTrue(html, html.contains("<TD NOWRAP>a&#059;&quot;b&quot;</TD>"));
    assertTrue(html, html.contains("<TD NOWRAP ALIGN=RIGHT>1,3</TD>"));
    assertTrue(html, html.contains("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;</TD>"));
  }
}

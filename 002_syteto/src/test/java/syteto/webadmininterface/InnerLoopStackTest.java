package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;

public class InnerLoopStackTest {

  private DisplayListCache cache;
  private ProxyDataRecord page1, a, b, page2, c, noResponse, page3;

  private static Vector<String> lines(String... lines) {
    Vector<String> v = new Vector<String>();
    for (String line : lines)
      v.addElement(line);
    return v;
  }

  private static ProxyDataRecord http(String url, boolean withResponse) {
    ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, lines("GET " + url + " HTTP/1.1"), null, 0L, 0L, 0L));
    if (withResponse)
      record.setHttpResponse(new HttpResponse(lines("HTTP/1.1 200 OK", "Content-Type: text/html"), "<html></html>".getBytes(), 0L, 0L, 0L, 1L));
    return record;
  }

  private static PageBreakActionInnerLoop loop(ProxyDataRecord start, ProxyDataRecord end) {
    return new PageBreakActionInnerLoop("loop", start.getId(), end.getId(), 3, 0);
  }

  @Before
  public void setUp() {
    page1 = new ProxyDataRecord((HttpPageBreak)null);
    a = http("http://127.0.0.1/a", true);
    b = http("http://127.0.0.1/b", true);
    page2 = new ProxyDataRecord((HttpPageBreak)null);
    c = http("http://127.0.0.1/c", true);
    noResponse = http("http://127.0.0.1/lost", false);
    page3 = new ProxyDataRecord((HttpPageBreak)null);
    cache = new DisplayListCache();
    ProxyDataRecord[] records = { page1, a, b, page2, c, noResponse, page3 };
    for (int i = 0; i < records.length; i++)
      cache.add(records[i], i, i);
  }

  @Test
  public void generatorLoopEndsAtTheLastGeneratedRecordOfItsEndPage() {
    PageBreakActionInnerLoop outer = loop(page1, page3);
    PageBreakActionInnerLoop inner = loop(page1, page2);
    // steps of one pass: the HTTP records with request and response from the start page break
    // to the end of the end page
    assertEquals(3, InnerLoopStack.getInnerLoopEndThreadStepOffset(cache, page1.getId(), inner));
    assertEquals(3, InnerLoopStack.getInnerLoopEndThreadStepOffset(cache, page1.getId(), outer));

    InnerLoopStack stack = new InnerLoopStack(cache);
    String outerContext = stack.getNextInnerLoopContextVarName();
    stack.push(outer, 1);
    String innerIteration = stack.getNextLoopIterationVarName();
    String innerContext = stack.getNextInnerLoopContextVarName();
    assertNotEquals(outerContext, innerContext);
    stack.push(inner, 1);
    assertEquals(2, stack.getDepth());
    assertEquals("\t\t", stack.getTabs());
    assertEquals(innerContext, stack.getInnerLoopContextVarVame());
    assertSame(outer, stack.getInnerLoopStack().elementAt(0));

    assertFalse(stack.hasNextEndLoop(b, 1));
    // c is the last record of page 2 that produces code; the record without response does not
    assertFalse(stack.hasNextEndLoop(page2, 2));
    assertTrue(stack.hasNextEndLoop(c, 2));
    assertSame(inner, stack.getNextEndInnerLoop());
    assertEquals(innerIteration, stack.getNextEndLoopIterationVarName());
    assertEquals(1, stack.getDepth());
    assertEquals(outerContext, stack.getInnerLoopContextVarVame());
    assertFalse(stack.hasNextEndLoop(c, 2));
    // page 3 holds no generated record: its page break ends the loop
    assertTrue(stack.hasNextEndLoop(page3, 3));
    assertSame(outer, stack.getNextEndInnerLoop());
    assertEquals(0, stack.getDepth());
    assertFalse(stack.hasNextEndLoop(page3, 3));
  }

  @Test
  public void viewClosesTheLoopsEndingWithAPage() {
    InnerLoopStack stack = new InnerLoopStack("C0C0C0");
    stack.pushInnerLoopAction(loop(page1, page3));
    stack.pushInnerLoopAction(loop(page1, page2));
    assertEquals(2, stack.getColorList().length);
    stack.markPosition(page1.getId());
    assertEquals(2, stack.getColorList().length);
    stack.markPosition(page2.getId());
    assertEquals(1, stack.getColorList().length);
    stack.markPosition(page3.getId());
    assertEquals(0, stack.getColorList().length);
    assertEquals("C0C0C0", stack.getUserBgColor());
  }

}

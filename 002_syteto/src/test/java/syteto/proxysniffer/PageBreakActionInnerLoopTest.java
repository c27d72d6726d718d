package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class PageBreakActionInnerLoopTest {

  @Test
  public void pageBreakWithInnerLoopAndConditionsRoundTrips() throws Exception {
    HttpPageBreak pageBreak = new HttpPageBreak("Login", 3000, null, 20);
    PageBreakActionInnerLoop loop = new PageBreakActionInnerLoop("search loop", 10L, 20L, "loops", PageBreakActionInnerLoop.ON_TEST_TIME_EXCEEDED_CONTINUE);
    loop.setPacing(true, PageBreakActionInnerLoop.PACING_TYPE_FIXED, 5, "ignored");
    loop.addBreakInnerLoopCondition(new BreakInnerLoopCondition(1L, BreakInnerLoopCondition.CONDITION_ACTION_BREAK, 2, 10L, 15L, Integer.valueOf(404), null));
    loop.addBreakInnerLoopCondition(new BreakInnerLoopCondition(2L, BreakInnerLoopCondition.CONDITION_ACTION_CONTINUE, BreakInnerLoopCondition.CONDITION_TYPE_VAR_AFTER_CALL, 1, 10L, 16L, 5, "count", "3"));
    loop.addBreakInnerLoopCondition(new BreakInnerLoopCondition(3L, BreakInnerLoopCondition.CONDITION_ACTION_BREAK, 1, 10L, 17L, BreakInnerLoopCondition.RESPONSE_TEXT_OP_OR, "done", null));
    loop.deleteBreakInnerLoopCondition(Long.valueOf(3L));
    pageBreak.getPageBreakActionHandler().addPageBreakAction(loop);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    pageBreak.writeObject(new DataOutputStream(bytes));
    HttpPageBreak read = new HttpPageBreak();
    read.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "V4.6-Z");

    assertEquals("Login", read.getComment());
    assertEquals(3000, read.getDelayMillis());
    assertEquals(20, read.getRandomization());
    assertNull(read.getScreenshotImage());
    PageBreakActionInnerLoop readLoop = read.getPageBreakActionHandler().getPageBreakActionInnerLoop(loop.getUniqueKey());
    assertEquals("search loop", readLoop.getLoopDescription());
    assertEquals(PageBreakActionInnerLoop.LOOP_TYPE_VAR, readLoop.getLoopType());
    assertEquals("loops", readLoop.getVarIterationsVarName());
    assertEquals(20L, readLoop.getEndPageBreakId());
    assertEquals(5, readLoop.getFixedPacingTime());
    assertNull(readLoop.getVarPacingTimeVarName());
    BreakInnerLoopCondition[] conditions = readLoop.getBreakInnerLoopConditions();
    assertEquals(2, conditions.length);
    assertEquals(Integer.valueOf(404), conditions[0].getHttpStatus1());
    assertNull(conditions[0].getHttpStatus2());
    assertEquals(BreakInnerLoopCondition.CONDITION_TYPE_VAR_AFTER_CALL, conditions[1].getConditionType());
    assertEquals("count", conditions[1].getCheckVarName());
    assertEquals(">", BreakInnerLoopCondition.checkVarValueConditionToJavaCode(conditions[1].getCheckVarValueCondition()));
  }
}

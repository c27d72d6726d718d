package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataRecordVarFinderAutoAmfConfigElementTest {

  @Test
  public void elementReadsBackFromItsBytes() throws Exception {
    StringBuffer longValue = new StringBuffer();
    for (int i = 0; i < 70000; i++)
      longValue.append('x');
    DataRecordVarFinderAutoAmfConfigElement sent = new DataRecordVarFinderAutoAmfConfigElement(
      1234567890123L, true, "0/body/sessionId", 17, "sessionId", "Ä-" + longValue);
    DataRecordVarFinderAutoAmfConfigElement received = new DataRecordVarFinderAutoAmfConfigElement(sent.toByteArray());
    assertEquals(1234567890123L, received.getExtractDataRecordId());
    assertTrue(received.extractFromBodies());
    assertEquals("0/body/sessionId", received.getExtractAmfTreeKey());
    assertEquals(17, received.getExtractAmfId());
    assertEquals("sessionId", received.getExtractAmfKey());
    assertEquals("Ä-" + longValue, received.getRecordedValue());
  }

}

package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ErrorStatusTypeTranslationTableTest {

  @Test
  public void changesMergeAndStreamRoundTrip() throws Exception {
    ErrorStatusTypeTranslationTable table = new ErrorStatusTypeTranslationTable();
    assertTrue(table.put(7, "Login failed"));
    assertFalse(table.put(7, "Login failed"));           // no change
    assertTrue(table.put(7, "Login refused"));
    assertFalse(table.remove(8));
    ErrorStatusTypeTranslationTable member = new ErrorStatusTypeTranslationTable();
    member.put(7, "other text");
    member.put(8, "Cart empty");
    table.mergeAdditionalTable(member);                   // adds 8, keeps own 7
    assertEquals("Login refused", table.get(7));
    assertEquals("Cart empty", table.get(8));

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    table.writeObject(new DataOutputStream(buffer));
    ErrorStatusTypeTranslationTable read = new ErrorStatusTypeTranslationTable();
    read.readObject(new DataInputStream(new ByteArrayInputStream(buffer.toByteArray())));
    assertEquals("Login refused", read.get(7));
    assertEquals("Cart empty", read.get(8));
    assertTrue(read.remove(8));
    assertNull(read.get(8));
  }
}

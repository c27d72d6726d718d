package syteto.proxysniffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class ObjectTransferTest {

  @Test
  public void everyTypeRoundTripsWithNullsAndLongStrings() throws IOException {
    char[] big = new char[70000];
    Arrays.fill(big, '\u00e4');
    String longString = new String(big);
    Vector<String> strings = new Vector<String>(Arrays.asList("a", null, ""));
    Vector<Integer> integers = new Vector<Integer>(Arrays.asList(3, -1, 7));
    Date date = new Date(1234567890123L);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    ObjectTransfer.writeObjectString(out, longString);
    ObjectTransfer.writeObjectString(out, null);
    ObjectTransfer.writeObjectByteArray(out, new byte[] {1, 2, 3});
    ObjectTransfer.writeObjectByteArray(out, null);
    ObjectTransfer.writeObjectStringArray(out, new String[] {"x", null});
    ObjectTransfer.writeObjectStringVector(out, strings);
    ObjectTransfer.writeObjectStringVector(out, null);
    ObjectTransfer.writeObjectIntegerVector(out, integers);
    ObjectTransfer.writeObjectLongArray(out, new long[] {Long.MIN_VALUE, 42});
    ObjectTransfer.writeDate(out, date);
    ObjectTransfer.writeDate(out, null);
    out.writeInt(99);
    out.flush();

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(longString, ObjectTransfer.readObjectString(in));
    assertNull(ObjectTransfer.readObjectString(in));
    assertArrayEquals(new byte[] {1, 2, 3}, ObjectTransfer.readObjectByteArray(in));
    assertNull(ObjectTransfer.readObjectByteArray(in));
    assertArrayEquals(new String[] {"x", null}, ObjectTransfer.readObjectStringArray(in));
    assertEquals(strings, ObjectTransfer.readObjectStringVector(in));
    assertNull(ObjectTransfer.readObjectStringVector(in));
    assertEquals(integers, ObjectTransfer.readObjectIntegerVector(in));
    assertArrayEquals(new long[] {Long.MIN_VALUE, 42}, ObjectTransfer.readObjectLongArray(in));
    assertEquals(date, ObjectTransfer.readDate(in));
    assertNull(ObjectTransfer.readDate(in));
    assertEquals(99, in.readInt());
  }

  @Test
  public void negativeLengthIsRejected() {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe}));
    try {
      ObjectTransfer.readObjectByteArray(in);
      fail("length -2 accepted");
    } catch (IOException expected) {
    }
  }
}

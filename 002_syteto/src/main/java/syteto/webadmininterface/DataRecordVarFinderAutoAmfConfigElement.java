package syteto.webadmininterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
* One row of the AMF autoconfig of the var finder: where a value is extracted from (the
* response of a recorded item, the bodies or headers section of its AMF data, the tree key,
* the AMF id and key of the value) and the recorded value. The page sends it as bytes
* (toByteArray) with the form; the constructor from bytes reads it back.
*/
public class DataRecordVarFinderAutoAmfConfigElement {

  private long extractDataRecordId;
  private boolean extractFromBodies;
  private String extractAmfTreeKey;
  private int extractAmfId;
  private String extractAmfKey;
  private String recordedValue;


  public DataRecordVarFinderAutoAmfConfigElement(long extractDataRecordId, boolean extractFromBodies, String extractAmfTreeKey,
      int extractAmfId, String extractAmfKey, String recordedValue) {
    this.extractDataRecordId = extractDataRecordId;
    this.extractFromBodies = extractFromBodies;
    this.extractAmfTreeKey = extractAmfTreeKey;
    this.extractAmfId = extractAmfId;
    this.extractAmfKey = extractAmfKey;
    this.recordedValue = recordedValue;
  }

  /**
  * Reads the element from the bytes of toByteArray.
  */
  public DataRecordVarFinderAutoAmfConfigElement(byte[] bytes) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
    extractDataRecordId = in.readLong();
    extractFromBodies = in.readBoolean();
    extractAmfTreeKey = readString(in);
    extractAmfId = in.readInt();
    extractAmfKey = readString(in);
    recordedValue = readString(in);
  }

  private static String readString(DataInputStream in) throws IOException {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static void writeString(DataOutputStream out, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public byte[] toByteArray() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeLong(extractDataRecordId);
    out.writeBoolean(extractFromBodies);
    writeString(out, extractAmfTreeKey);
    out.writeInt(extractAmfId);
    writeString(out, extractAmfKey);
    writeString(out, recordedValue);
    out.close();
    return bytes.toByteArray();
  }

  public long getExtractDataRecordId() {
    return extractDataRecordId;
  }

  public boolean extractFromBodies() {
    return extractFromBodies;
  }

  public String getExtractAmfTreeKey() {
    return extractAmfTreeKey;
  }

  public int getExtractAmfId() {
    return extractAmfId;
  }

  public String getExtractAmfKey() {
    return extractAmfKey;
  }

  public String getRecordedValue() {
    return recordedValue;
  }

}

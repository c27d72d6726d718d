package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Typed read and write of values on a data stream, used by every network command and by the
 * files that the recorder and the exec agent store. Every value starts with an int: the number of
 * bytes or elements that follow, or -1 for null. Strings are sent as UTF-8 bytes, so they have no
 * length limit. Each read method is the counterpart of the write method of the same type.
 */
public class ObjectTransfer {

  private static final int NULL_LENGTH=-1;

  //############################################################################
  public static void writeObjectString(DataOutputStream out,String value) throws IOException{
    writeObjectByteArray(out,value==null?null:value.getBytes("UTF-8"));
  }

  //############################################################################
  public static String readObjectString(DataInputStream in) throws IOException{
    byte [] bytes=readObjectByteArray(in);
    return bytes==null?null:new String(bytes,"UTF-8");
  }

  //############################################################################
  public static void writeObjectByteArray(DataOutputStream out,byte [] value) throws IOException{
    if(value==null){
      out.writeInt(NULL_LENGTH);
      return;
    }
    out.writeInt(value.length);
    out.write(value);
  }

  //############################################################################
  public static byte [] readObjectByteArray(DataInputStream in) throws IOException{
    int length=readLength(in);
    if(length==NULL_LENGTH){
      return null;
    }
    byte [] value=new byte[length];
    in.readFully(value);
    return value;
  }

  //############################################################################
  public static void writeObjectStringArray(DataOutputStream out,String [] value) throws IOException{
    if(value==null){
      out.writeInt(NULL_LENGTH);
      return;
    }
    out.writeInt(value.length);
    for(int i=0;i<value.length;i++){
      writeObjectString(out,value[i]);
    }
  }

  //############################################################################
  public static String [] readObjectStringArray(DataInputStream in) throws IOException{
    int length=readLength(in);
    if(length==NULL_LENGTH){
      return null;
    }
    String [] value=new String[length];
    for(int i=0;i<length;i++){
      value[i]=readObjectString(in);
    }
    return value;
  }

  //############################################################################
  /**
   * Writes a vector of strings. The elements are written through toString, so the vector may
   * hold other objects; null elements stay null.
   */
  public static void writeObjectStringVector(DataOutputStream out,Vector value) throws IOException{
    if(value==null){
      out.writeInt(NULL_LENGTH);
      return;
    }
    synchronized(value){
      out.writeInt(value.size());
      for(int i=0;i<value.size();i++){
        Object element=value.elementAt(i);
        writeObjectString(out,element==null?null:element.toString());
      }
    }
  }

  //############################################################################
  public static Vector<String> readObjectStringVector(DataInputStream in) throws IOException{
    int length=readLength(in);
    if(length==NULL_LENGTH){
      return null;
    }
    Vector<String> value=new Vector<String>(length);
    for(int i=0;i<length;i++){
      value.addElement(readObjectString(in));
    }
    return value;
  }

  //############################################################################
  /**
   * Writes a vector of Integer values; a null element is written as 0.
   */
  public static void writeObjectIntegerVector(DataOutputStream out,Vector value) throws IOException{
    if(value==null){
      out.writeInt(NULL_LENGTH);
      return;
    }
    synchronized(value){
      out.writeInt(value.size());
      for(int i=0;i<value.size();i++){
        Integer element=(Integer)value.elementAt(i);
        out.writeInt(element==null?0:element.intValue());
      }
    }
  }

  //############################################################################
  public static Vector<Integer> readObjectIntegerVector(DataInputStream in) throws IOException{
    int length=readLength(in);
    if(length==NULL_LENGTH){
      return null;
    }
    Vector<Integer> value=new Vector<Integer>(length);
    for(int i=0;i<length;i++){
      value.addElement(Integer.valueOf(in.readInt()));
    }
    return value;
  }

  //############################################################################
  public static void writeObjectLongArray(DataOutputStream out,long [] value) throws IOException{
    if(value==null){
      out.writeInt(NULL_LENGTH);
      return;
    }
    out.writeInt(value.length);
    for(int i=0;i<value.length;i++){
      out.writeLong(value[i]);
    }
  }

  //############################################################################
  public static long [] readObjectLongArray(DataInputStream in) throws IOException{
    int length=readLength(in);
    if(length==NULL_LENGTH){
      return null;
    }
    long [] value=new long[length];
    for(int i=0;i<length;i++){
      value[i]=in.readLong();
    }
    return value;
  }

  //############################################################################
  /**
   * Writes a date as a null flag followed by its milliseconds since 1970.
   */
  public static void writeDate(DataOutputStream out,Date value) throws IOException{
    out.writeBoolean(value!=null);
    if(value!=null){
      out.writeLong(value.getTime());
    }
  }

  //############################################################################
  public static Date readDate(DataInputStream in) throws IOException{
    if(in.readBoolean()==false){
      return null;
    }
    return new Date(in.readLong());
  }

  //############################################################################
  private static int readLength(DataInputStream in) throws IOException{
    int length=in.readInt();
    if(length<NULL_LENGTH){
      throw new IOException("invalid length in object stream: "+length);
    }
    return length;
  }

}

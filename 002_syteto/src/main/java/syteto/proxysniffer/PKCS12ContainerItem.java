package syteto.proxysniffer;

import syteto.utils.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyStore;

/**
 * An SSL client certificate of the user: the data of a PKCS#12 file with the file's name, its
 * password and a comment. The id tells the items of a PKCS12Container apart; at most one item of
 * a container is active, the one that the proxy shows to web servers.
 */
public class PKCS12ContainerItem {

  private long id=-1;
  private byte [] data=null;
  private String filename=null;
  private String password=null;
  private String comment=null;
  private boolean active=false;

  //############################################################################
  public PKCS12ContainerItem(){
  }

  //############################################################################
  public PKCS12ContainerItem(byte [] data,String filename,String password,String comment){
    this.id=Stdlib.getSaveTimeStamp();
    this.data=data;
    this.filename=filename;
    this.password=password;
    this.comment=comment;
  }

  //############################################################################
  /**
   * Whether the data is a PKCS#12 file that opens with the password.
   */
  public boolean passwordOk(){
    if(data==null || password==null){
      return false;
    }
    try{
      KeyStore keyStore=KeyStore.getInstance("PKCS12");
      keyStore.load(new ByteArrayInputStream(data),password.toCharArray());
      return true;
    }
    catch(Exception exception){
      return false;
    }
  }

  //############################################################################
  public long getId(){
    return id;
  }

  public String getFilename(){
    return filename;
  }

  /**
   * The PKCS#12 data opened with the password.
   */
  public KeyStore getKeyStore() throws Exception{
    KeyStore keyStore=KeyStore.getInstance("PKCS12");
    keyStore.load(new ByteArrayInputStream(data),password.toCharArray());
    return keyStore;
  }

  public String getPassword(){
    return password;
  }

  public boolean isActive(){
    return active;
  }

  void setActive(boolean active){
    this.active=active;
  }

  //############################################################################
  /**
   * The item as text (Base64 of what writeObject writes), for embedding in a load test program.
   */
  public String writeToStringFormat() throws IOException{
    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    DataOutputStream out=new DataOutputStream(bytes);
    writeObject(out);
    out.flush();
    return Base64Encoder.encode(bytes.toByteArray());
  }

  //############################################################################
  public void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    out.writeLong(id);
    ObjectTransfer.writeObjectByteArray(out,data);
    ObjectTransfer.writeObjectString(out,filename);
    ObjectTransfer.writeObjectString(out,password);
    ObjectTransfer.writeObjectString(out,comment);
    out.writeBoolean(active);
  }

  //############################################################################
  public void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    id=in.readLong();
    data=ObjectTransfer.readObjectByteArray(in);
    filename=ObjectTransfer.readObjectString(in);
    password=ObjectTransfer.readObjectString(in);
    comment=ObjectTransfer.readObjectString(in);
    active=in.readBoolean();
  }

}

package syteto.proxysniffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The user's SSL client certificates (PKCS12ContainerItem), of which at most one is active. The
 * proxy keeps them in the file FILE_NAME in the working directory.
 */
public class PKCS12Container {

  public static final String FILE_NAME="prxsniff.pkcs12";

  private Vector<PKCS12ContainerItem> items=new Vector<PKCS12ContainerItem>();

  //############################################################################
  public synchronized void addItem(PKCS12ContainerItem item){
    items.addElement(item);
  }

  //############################################################################
  /**
   * Removes the item of this id, if there is one.
   */
  public synchronized void dropItem(long id){
    PKCS12ContainerItem item=getItem(id);
    if(item!=null){
      items.removeElement(item);
    }
  }

  //############################################################################
  /**
   * Makes the item of this id the active one (and no other).
   */
  public synchronized void setActive(long id){
    for(int i=0;i<items.size();i++){
      items.elementAt(i).setActive(items.elementAt(i).getId()==id);
    }
  }

  //############################################################################
  public synchronized void setInactive(long id){
    PKCS12ContainerItem item=getItem(id);
    if(item!=null){
      item.setActive(false);
    }
  }

  //############################################################################
  private PKCS12ContainerItem getItem(long id){
    for(int i=0;i<items.size();i++){
      if(items.elementAt(i).getId()==id){
        return items.elementAt(i);
      }
    }
    return null;
  }

  //############################################################################
  public synchronized boolean hasActiveItem(){
    return getActiveItem()!=null;
  }

  //############################################################################
  /**
   * The active item, or null.
   */
  public synchronized PKCS12ContainerItem getActiveItem(){
    for(int i=0;i<items.size();i++){
      if(items.elementAt(i).isActive()){
        return items.elementAt(i);
      }
    }
    return null;
  }

  //############################################################################
  public synchronized int getItemCount(){
    return items.size();
  }

  //############################################################################
  public synchronized PKCS12ContainerItem [] getItemList(){
    return items.toArray(new PKCS12ContainerItem[0]);
  }

  //############################################################################
  public synchronized void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    out.writeInt(items.size());
    for(int i=0;i<items.size();i++){
      items.elementAt(i).writeObject(out);
    }
  }

  //############################################################################
  public synchronized void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    int count=in.readInt();
    Vector<PKCS12ContainerItem> read=new Vector<PKCS12ContainerItem>(count);
    for(int i=0;i<count;i++){
      PKCS12ContainerItem item=new PKCS12ContainerItem();
      item.readObject(in);
      read.addElement(item);
    }
    items=read;
  }

  //############################################################################
  public synchronized void writeToFile() throws IOException{
    DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(FILE_NAME)));
    try{
      writeObject(out);
    }
    finally{
      out.close();
    }
  }

  //############################################################################
  /**
   * Reads the file; without it (or on an error, which is thrown) the container stays as it is.
   */
  public synchronized void readFromFile() throws IOException{
    DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(FILE_NAME)));
    try{
      readObject(in);
    }
    finally{
      in.close();
    }
  }

}

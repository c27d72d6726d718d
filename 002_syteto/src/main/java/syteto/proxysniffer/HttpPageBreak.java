package syteto.proxysniffer;

import syteto.utils.ScreenshotImage;
import syteto.utils.URLImportReaderPageBreakItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A page break of the recording: the start of a web page, with its comment (the page's name),
 * the user's think time before it (delayMillis, or the value in seconds of the variable
 * delaySecondsVarName), the randomization of that time, an optional screenshot, the page break's
 * actions (inner loops), and whether the web admin shows the page collapsed or selected.
 */
public class HttpPageBreak {

  private String comment="";
  private long delayMillis=0;
  private String delaySecondsVarName=null;
  private int randomization=0;
  private ScreenshotImage screenshotImage=null;
  private PageBreakActionHandler pageBreakActionHandler=new PageBreakActionHandler();
  private boolean collapsed=false;
  private boolean selected=false;

  //############################################################################
  public HttpPageBreak(){
  }

  //############################################################################
  public HttpPageBreak(String comment,long delayMillis,String delaySecondsVarName,int randomization){
    update(comment,delayMillis,delaySecondsVarName,randomization);
  }

  //############################################################################
  /**
   * A page break of an imported list of URL calls: it has no name and no think time.
   */
  public HttpPageBreak(URLImportReaderPageBreakItem pageBreakItem){
    this("",0,null,0);
  }

  //############################################################################
  public void update(String comment,long delayMillis,String delaySecondsVarName,int randomization){
    this.comment=comment;
    this.delayMillis=delayMillis;
    this.delaySecondsVarName=delaySecondsVarName;
    this.randomization=randomization;
  }

  //############################################################################
  public String getComment(){
    return comment;
  }

  /**
   * The comment, or "" if there is none.
   */
  public String getCommentOrBlank(){
    return comment==null?"":comment;
  }

  public long getDelayMillis(){
    return delayMillis;
  }

  public void setDelayMillis(long delayMillis){
    this.delayMillis=delayMillis;
  }

  /**
   * The variable whose value is the think time in seconds, or null when it is getDelayMillis.
   */
  public String getDelaySecondsVarName(){
    return delaySecondsVarName;
  }

  public void setDelaySecondsVarName(String delaySecondsVarName){
    this.delaySecondsVarName=delaySecondsVarName;
  }

  public int getRandomization(){
    return randomization;
  }

  public void setRandomization(int randomization){
    this.randomization=randomization;
  }

  public ScreenshotImage getScreenshotImage(){
    return screenshotImage;
  }

  public void setScreenshotImage(ScreenshotImage screenshotImage){
    this.screenshotImage=screenshotImage;
  }

  public PageBreakActionHandler getPageBreakActionHandler(){
    return pageBreakActionHandler;
  }

  public void setPageBreakActionHandler(PageBreakActionHandler pageBreakActionHandler){
    this.pageBreakActionHandler=pageBreakActionHandler;
  }

  public boolean isCollapsed(){
    return collapsed;
  }

  public void setCollapsed(boolean collapsed){
    this.collapsed=collapsed;
  }

  public boolean isSelected(){
    return selected;
  }

  public void setSelected(boolean selected){
    this.selected=selected;
  }

  //############################################################################
  public void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,comment);
    out.writeLong(delayMillis);
    ObjectTransfer.writeObjectString(out,delaySecondsVarName);
    out.writeInt(randomization);
    out.writeBoolean(collapsed);
    out.writeBoolean(selected);
    out.writeBoolean(screenshotImage!=null);
    if(screenshotImage!=null){
      screenshotImage.writeObject(out);
    }
    pageBreakActionHandler.writeObject(out);
  }

  //############################################################################
  /**
   * Reads what writeObject wrote; version is the version of the data record around it.
   */
  public void readObject(DataInputStream in,String version) throws IOException{
    comment=ObjectTransfer.readObjectString(in);
    delayMillis=in.readLong();
    delaySecondsVarName=ObjectTransfer.readObjectString(in);
    randomization=in.readInt();
    collapsed=in.readBoolean();
    selected=in.readBoolean();
    screenshotImage=null;
    if(in.readBoolean()){
      screenshotImage=new ScreenshotImage();
      screenshotImage.readObject(in);
    }
    pageBreakActionHandler=new PageBreakActionHandler();
    pageBreakActionHandler.readObject(in);
  }

  //############################################################################
  /**
   * Reads a page break stored by versions before V3.8-F: its comment and think time only.
   */
  public void readObjectOldPre38F(DataInputStream in) throws IOException{
    update(ObjectTransfer.readObjectString(in),in.readLong(),null,0);
  }

}

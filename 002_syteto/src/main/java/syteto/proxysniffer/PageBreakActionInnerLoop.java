package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An inner loop of the load test: the pages from the page break startPageBreakId up to the page
 * break endPageBreakId are repeated, a fixed number of times (LOOP_TYPE_FIXED) or as often as a
 * variable's value says (LOOP_TYPE_VAR). Optionally each iteration lasts at least a pacing time,
 * fixed (PACING_TYPE_FIXED, seconds) or from a variable (PACING_TYPE_VAR). When the test time is
 * over, the loop ends after the current iteration (ON_TEST_TIME_EXCEEDED_ABORT) or goes on
 * (ON_TEST_TIME_EXCEEDED_CONTINUE). Its conditions can continue or leave it early, and it may
 * report an error when all its iterations have run.
 */
public class PageBreakActionInnerLoop extends PageBreakActionDataInstance {

  public static final int LOOP_TYPE_FIXED=1;
  public static final int LOOP_TYPE_VAR=2;

  public static final int PACING_TYPE_FIXED=1;
  public static final int PACING_TYPE_VAR=2;

  public static final int ON_TEST_TIME_EXCEEDED_ABORT=1;
  public static final int ON_TEST_TIME_EXCEEDED_CONTINUE=2;

  private String uniqueKey=null;
  private String loopDescription="";
  private long startPageBreakId=-1;
  private long endPageBreakId=-1;
  private int loopType=LOOP_TYPE_FIXED;
  private int fixedIterationsCount=1;
  private String varIterationsVarName=null;
  private int onTestTimeExceededAction=ON_TEST_TIME_EXCEEDED_ABORT;
  private boolean enablePacing=false;
  private int pacingType=PACING_TYPE_FIXED;
  private int fixedPacingTime=0;
  private String varPacingTimeVarName=null;
  private boolean reportErrorIfAllIterationsDone=false;
  private String allIterationsDoneErrorMessage=null;
  private Vector<BreakInnerLoopCondition> breakInnerLoopConditions=new Vector<BreakInnerLoopCondition>();

  //############################################################################
  public PageBreakActionInnerLoop(){
  }

  //############################################################################
  /**
   * A loop of fixedIterationsCount iterations.
   */
  public PageBreakActionInnerLoop(String loopDescription,long startPageBreakId,long endPageBreakId,int fixedIterationsCount,int onTestTimeExceededAction){
    this(loopDescription,startPageBreakId,endPageBreakId,onTestTimeExceededAction);
    this.loopType=LOOP_TYPE_FIXED;
    this.fixedIterationsCount=fixedIterationsCount;
  }

  //############################################################################
  /**
   * A loop of as many iterations as the variable's value says.
   */
  public PageBreakActionInnerLoop(String loopDescription,long startPageBreakId,long endPageBreakId,String varIterationsVarName,int onTestTimeExceededAction){
    this(loopDescription,startPageBreakId,endPageBreakId,onTestTimeExceededAction);
    this.loopType=LOOP_TYPE_VAR;
    this.varIterationsVarName=varIterationsVarName;
  }

  //############################################################################
  private PageBreakActionInnerLoop(String loopDescription,long startPageBreakId,long endPageBreakId,int onTestTimeExceededAction){
    this.uniqueKey="InnerLoop"+Stdlib.getSaveTimeStamp();
    this.loopDescription=loopDescription;
    this.startPageBreakId=startPageBreakId;
    this.endPageBreakId=endPageBreakId;
    this.onTestTimeExceededAction=onTestTimeExceededAction;
  }

  //############################################################################
  /**
   * Changes the loop; its key, pages, pacing and conditions stay.
   */
  public void update(String loopDescription,int loopType,int fixedIterationsCount,String varIterationsVarName,int onTestTimeExceededAction){
    this.loopDescription=loopDescription;
    this.loopType=loopType;
    this.fixedIterationsCount=fixedIterationsCount;
    this.varIterationsVarName=loopType==LOOP_TYPE_VAR?varIterationsVarName:null;
    this.onTestTimeExceededAction=onTestTimeExceededAction;
  }

  //############################################################################
  public void setPacing(boolean enablePacing,int pacingType,int fixedPacingTime,String varPacingTimeVarName){
    this.enablePacing=enablePacing;
    this.pacingType=pacingType;
    this.fixedPacingTime=fixedPacingTime;
    this.varPacingTimeVarName=pacingType==PACING_TYPE_VAR?varPacingTimeVarName:null;
  }

  //############################################################################
  public int getActionType(){
    return ACTION_TYPE_INNER_LOOP;
  }

  public String getUniqueKey(){
    return uniqueKey;
  }

  public String getLoopDescription(){
    return loopDescription;
  }

  public long getStartPageBreakId(){
    return startPageBreakId;
  }

  public long getEndPageBreakId(){
    return endPageBreakId;
  }

  public int getLoopType(){
    return loopType;
  }

  public int getFixedIterationsCount(){
    return fixedIterationsCount;
  }

  public String getVarIterationsVarName(){
    return varIterationsVarName;
  }

  public int getOnTestTimeExceededAction(){
    return onTestTimeExceededAction;
  }

  public boolean isEnablePacing(){
    return enablePacing;
  }

  public int getPacingType(){
    return pacingType;
  }

  public int getFixedPacingTime(){
    return fixedPacingTime;
  }

  public String getVarPacingTimeVarName(){
    return varPacingTimeVarName;
  }

  public boolean getReportErrorIfAllIterationsDone(){
    return reportErrorIfAllIterationsDone;
  }

  public void setReportErrorIfAllIterationsDone(boolean reportErrorIfAllIterationsDone){
    this.reportErrorIfAllIterationsDone=reportErrorIfAllIterationsDone;
  }

  public String getAllIterationsDoneErrorMessage(){
    return allIterationsDoneErrorMessage;
  }

  public void setAllIterationsDoneErrorMessage(String allIterationsDoneErrorMessage){
    this.allIterationsDoneErrorMessage=allIterationsDoneErrorMessage;
  }

  //############################################################################
  public synchronized void addBreakInnerLoopCondition(BreakInnerLoopCondition breakInnerLoopCondition){
    breakInnerLoopConditions.addElement(breakInnerLoopCondition);
  }

  //############################################################################
  /**
   * Removes the conditions of this id; an unknown id changes nothing.
   */
  public synchronized void deleteBreakInnerLoopCondition(long conditionId){
    for(int i=breakInnerLoopConditions.size()-1;i>=0;i--){
      if(breakInnerLoopConditions.elementAt(i).getConditionId()==conditionId){
        breakInnerLoopConditions.removeElementAt(i);
      }
    }
  }

  //############################################################################
  /**
   * A snapshot, in the order the conditions were added.
   */
  public synchronized BreakInnerLoopCondition[] getBreakInnerLoopConditions(){
    return breakInnerLoopConditions.toArray(new BreakInnerLoopCondition[0]);
  }

  //############################################################################
  public synchronized void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    ObjectTransfer.writeObjectString(out,uniqueKey);
    ObjectTransfer.writeObjectString(out,loopDescription);
    out.writeLong(startPageBreakId);
    out.writeLong(endPageBreakId);
    out.writeInt(loopType);
    out.writeInt(fixedIterationsCount);
    ObjectTransfer.writeObjectString(out,varIterationsVarName);
    out.writeInt(onTestTimeExceededAction);
    out.writeBoolean(enablePacing);
    out.writeInt(pacingType);
    out.writeInt(fixedPacingTime);
    ObjectTransfer.writeObjectString(out,varPacingTimeVarName);
    out.writeBoolean(reportErrorIfAllIterationsDone);
    ObjectTransfer.writeObjectString(out,allIterationsDoneErrorMessage);
    out.writeInt(breakInnerLoopConditions.size());
    for(int i=0;i<breakInnerLoopConditions.size();i++){
      breakInnerLoopConditions.elementAt(i).writeObject(out);
    }
  }

  //############################################################################
  public synchronized void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    uniqueKey=ObjectTransfer.readObjectString(in);
    loopDescription=ObjectTransfer.readObjectString(in);
    startPageBreakId=in.readLong();
    endPageBreakId=in.readLong();
    loopType=in.readInt();
    fixedIterationsCount=in.readInt();
    varIterationsVarName=ObjectTransfer.readObjectString(in);
    onTestTimeExceededAction=in.readInt();
    enablePacing=in.readBoolean();
    pacingType=in.readInt();
    fixedPacingTime=in.readInt();
    varPacingTimeVarName=ObjectTransfer.readObjectString(in);
    reportErrorIfAllIterationsDone=in.readBoolean();
    allIterationsDoneErrorMessage=ObjectTransfer.readObjectString(in);
    int count=in.readInt();
    breakInnerLoopConditions=new Vector<BreakInnerLoopCondition>(count);
    for(int i=0;i<count;i++){
      BreakInnerLoopCondition condition=new BreakInnerLoopCondition();
      condition.readObject(in);
      breakInnerLoopConditions.addElement(condition);
    }
  }

}

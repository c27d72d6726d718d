package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A condition on which the load test continues with the next iteration of an inner loop
 * (CONDITION_ACTION_CONTINUE) or leaves it (CONDITION_ACTION_BREAK). It belongs to the inner loop
 * that starts at the page break pageBreakDataRecordId and is checked at the URL call
 * testDataRecordId. The condition type says what is checked:
 * <UL>
 * <LI>CONDITION_TYPE_HTTP_STATUS: the call's HTTP status is httpStatus1 or httpStatus2 (may be null)
 * <LI>CONDITION_TYPE_RESPONSE_TEXT: the response content holds responseText1, and (op AND) or
 *     (op OR) responseText2 (may be null)
 * <LI>CONDITION_TYPE_VAR_BEFORE_CALL / CONDITION_TYPE_VAR_AFTER_CALL: before / after the call, the
 *     value of the variable checkVarName compares by checkVarValueCondition with checkVarValueText
 * </UL>
 * The exec type says when a condition of the call is checked (EXEC_TYPE_BEFORE_VERIFICATION or
 * EXEC_TYPE_AFTER_VERIFICATION of the response). The condition id is its creation time.
 */
public class BreakInnerLoopCondition {

  public static final int CONDITION_ACTION_CONTINUE=1;
  public static final int CONDITION_ACTION_BREAK=2;

  public static final int CONDITION_TYPE_HTTP_STATUS=1;
  public static final int CONDITION_TYPE_RESPONSE_TEXT=2;
  public static final int CONDITION_TYPE_VAR_BEFORE_CALL=3;
  public static final int CONDITION_TYPE_VAR_AFTER_CALL=4;

  public static final int EXEC_TYPE_BEFORE_VERIFICATION=1;
  public static final int EXEC_TYPE_AFTER_VERIFICATION=2;

  public static final int RESPONSE_TEXT_OP_OR=1;
  public static final int RESPONSE_TEXT_OP_AND=2;

  /**
   * checkVarValueCondition 10: the value contains the text; 1..6 compare the value with the text
   * (as numbers if both are numbers).
   */
  public static final int CHECK_VAR_VALUE_CONTAINS=10;

  private long conditionId=-1;
  private int conditionAction=CONDITION_ACTION_BREAK;
  private int conditionType=CONDITION_TYPE_HTTP_STATUS;
  private int execType=EXEC_TYPE_AFTER_VERIFICATION;
  private long pageBreakDataRecordId=-1;
  private long testDataRecordId=-1;
  private Integer httpStatus1=null;
  private Integer httpStatus2=null;
  private int responseTextOp=RESPONSE_TEXT_OP_OR;
  private String responseText1=null;
  private String responseText2=null;
  private int checkVarValueCondition=CHECK_VAR_VALUE_CONTAINS;
  private String checkVarName=null;
  private String checkVarValueText=null;

  //############################################################################
  public BreakInnerLoopCondition(){
  }

  //############################################################################
  /**
   * A condition on the HTTP status of the call.
   */
  public BreakInnerLoopCondition(long conditionId,int conditionAction,int execType,long pageBreakDataRecordId,long testDataRecordId,Integer httpStatus1,Integer httpStatus2){
    this(conditionId,conditionAction,CONDITION_TYPE_HTTP_STATUS,execType,pageBreakDataRecordId,testDataRecordId);
    this.httpStatus1=httpStatus1;
    this.httpStatus2=httpStatus2;
  }

  //############################################################################
  /**
   * A condition on text in the response content of the call.
   */
  public BreakInnerLoopCondition(long conditionId,int conditionAction,int execType,long pageBreakDataRecordId,long testDataRecordId,int responseTextOp,String responseText1,String responseText2){
    this(conditionId,conditionAction,CONDITION_TYPE_RESPONSE_TEXT,execType,pageBreakDataRecordId,testDataRecordId);
    this.responseTextOp=responseTextOp;
    this.responseText1=responseText1;
    this.responseText2=responseText2;
  }

  //############################################################################
  /**
   * A condition on a variable's value, before (CONDITION_TYPE_VAR_BEFORE_CALL) or after
   * (CONDITION_TYPE_VAR_AFTER_CALL) the call.
   */
  public BreakInnerLoopCondition(long conditionId,int conditionAction,int conditionType,int execType,long pageBreakDataRecordId,long testDataRecordId,int checkVarValueCondition,String checkVarName,String checkVarValueText){
    this(conditionId,conditionAction,conditionType,execType,pageBreakDataRecordId,testDataRecordId);
    this.checkVarValueCondition=checkVarValueCondition;
    this.checkVarName=checkVarName;
    this.checkVarValueText=checkVarValueText;
  }

  //############################################################################
  private BreakInnerLoopCondition(long conditionId,int conditionAction,int conditionType,int execType,long pageBreakDataRecordId,long testDataRecordId){
    this.conditionId=conditionId;
    this.conditionAction=conditionAction;
    this.conditionType=conditionType;
    this.execType=execType;
    this.pageBreakDataRecordId=pageBreakDataRecordId;
    this.testDataRecordId=testDataRecordId;
  }

  //############################################################################
  public static String conditionActionToString(int conditionAction){
    switch(conditionAction){
      case CONDITION_ACTION_CONTINUE: return "Continue";
      case CONDITION_ACTION_BREAK: return "Break";
      default: return "*** error: invalid condition action "+conditionAction;
    }
  }

  //############################################################################
  public static String execTypeToString(int execType){
    switch(execType){
      case EXEC_TYPE_BEFORE_VERIFICATION: return "immediately after the URL call, before the response verification";
      case EXEC_TYPE_AFTER_VERIFICATION: return "after the response verification of the URL call";
      default: return "*** error: invalid exec type "+execType;
    }
  }

  //############################################################################
  public static String responseTextOpToString(int responseTextOp){
    switch(responseTextOp){
      case RESPONSE_TEXT_OP_OR: return "or";
      case RESPONSE_TEXT_OP_AND: return "and";
      default: return "*** error: invalid operator "+responseTextOp;
    }
  }

  //############################################################################
  public static String checkVarValueConditionToString(int checkVarValueCondition){
    switch(checkVarValueCondition){
      case 1: return "is equal to";
      case 2: return "is not equal to";
      case 3: return "is less than";
      case 4: return "is less than or equal to";
      case 5: return "is greater than";
      case 6: return "is greater than or equal to";
      case CHECK_VAR_VALUE_CONTAINS: return "contains the text fragment";
      default: return "*** error: invalid condition "+checkVarValueCondition;
    }
  }

  //############################################################################
  /**
   * The Java operator of the comparing conditions 1..6; null for the others.
   */
  public static String checkVarValueConditionToJavaCode(int checkVarValueCondition){
    switch(checkVarValueCondition){
      case 1: return "==";
      case 2: return "!=";
      case 3: return "<";
      case 4: return "<=";
      case 5: return ">";
      case 6: return ">=";
      default: return null;
    }
  }

  //############################################################################
  public long getConditionId(){
    return conditionId;
  }

  public int getConditionAction(){
    return conditionAction;
  }

  public int getConditionType(){
    return conditionType;
  }

  public int getExecType(){
    return execType;
  }

  public long getPageBreakDataRecordId(){
    return pageBreakDataRecordId;
  }

  public long getTestDataRecordId(){
    return testDataRecordId;
  }

  public Integer getHttpStatus1(){
    return httpStatus1;
  }

  public Integer getHttpStatus2(){
    return httpStatus2;
  }

  public int getResponseTextOp(){
    return responseTextOp;
  }

  public String getResponseText1(){
    return responseText1;
  }

  public String getResponseText2(){
    return responseText2;
  }

  public int getCheckVarValueCondition(){
    return checkVarValueCondition;
  }

  public String getCheckVarName(){
    return checkVarName;
  }

  public String getCheckVarValueText(){
    return checkVarValueText;
  }

  //############################################################################
  public void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    out.writeLong(conditionId);
    out.writeInt(conditionAction);
    out.writeInt(conditionType);
    out.writeInt(execType);
    out.writeLong(pageBreakDataRecordId);
    out.writeLong(testDataRecordId);
    out.writeInt(httpStatus1==null?-1:httpStatus1.intValue());
    out.writeInt(httpStatus2==null?-1:httpStatus2.intValue());
    out.writeInt(responseTextOp);
    ObjectTransfer.writeObjectString(out,responseText1);
    ObjectTransfer.writeObjectString(out,responseText2);
    out.writeInt(checkVarValueCondition);
    ObjectTransfer.writeObjectString(out,checkVarName);
    ObjectTransfer.writeObjectString(out,checkVarValueText);
  }

  //############################################################################
  public void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    conditionId=in.readLong();
    conditionAction=in.readInt();
    conditionType=in.readInt();
    execType=in.readInt();
    pageBreakDataRecordId=in.readLong();
    testDataRecordId=in.readLong();
    int status1=in.readInt();
    httpStatus1=status1==-1?null:Integer.valueOf(status1);
    int status2=in.readInt();
    httpStatus2=status2==-1?null:Integer.valueOf(status2);
    responseTextOp=in.readInt();
    responseText1=ObjectTransfer.readObjectString(in);
    responseText2=ObjectTransfer.readObjectString(in);
    checkVarValueCondition=in.readInt();
    checkVarName=ObjectTransfer.readObjectString(in);
    checkVarValueText=ObjectTransfer.readObjectString(in);
  }

}

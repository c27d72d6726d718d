package syteto.proxysniffer;

import syteto.utils.URLImportReaderURLItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The response verification of one recorded URL call: which status code (or an alternate one) and
 * content type the response must have, how its content is verified (TEST_METHOD_STRING: it holds
 * one or two strings; TEST_METHOD_SIZE: its size lies within a deviation in percent of a size or
 * of a variable's value; TEST_METHOD_NONE), what a failed verification does (FAILURE_ACTION_NONE:
 * go on; FAILURE_ACTION_ABORT_LOOP) and how much of the content a load test keeps (-1:
 * everything). A test made from a response starts with the heuristic test of the response
 * verification defaults.
 */
public class HttpContentTest {

  public static final int TEST_METHOD_STRING=1;
  public static final int TEST_METHOD_SIZE=2;
  public static final int TEST_METHOD_NONE=3;

  public static final int TEST_STRING_OP_OR=1;
  public static final int TEST_STRING_OP_AND=2;

  public static final int FAILURE_ACTION_NONE=1;
  public static final int FAILURE_ACTION_ABORT_LOOP=2;

  /**
   * The size deviation of the heuristic size test, in percent.
   */
  public static final int DEFAULT_SIZE_DEVIATION=5;

  private Integer originalHttpStatusCode=null;
  private String originalMimeType=null;
  private long originalContentSize=0;

  private Integer testHttpStatusCode=null;
  private Integer alternateHttpStatusCode=null;
  private String testMimeType=null;

  private int testMethod=TEST_METHOD_NONE;
  private String testString="";
  private int testStringOp1=TEST_STRING_OP_OR;
  private String testString2="";
  private long testSizeSize=0;
  private int testSizeDeviation=DEFAULT_SIZE_DEVIATION;
  private String testSizeVarName=null;

  private int failureAction=FAILURE_ACTION_ABORT_LOOP;
  private long maxStoredResponseContentSize=-1;

  //############################################################################
  public HttpContentTest(){
  }

  //############################################################################
  /**
   * The heuristic test of the response: its status code and content type are verified (the
   * content type not for a status code whose content is not verified) and the failure action
   * follows the defaults.
   */
  public HttpContentTest(HttpResponse httpResponse){
    if(httpResponse==null){
      return;
    }
    originalHttpStatusCode=Integer.valueOf(httpResponse.getStatus());
    originalMimeType=httpResponse.getContentType();
    originalContentSize=httpResponse.getContentLength();
    ResponseVerificationDefaults defaults=getDefaults();
    testHttpStatusCode=originalHttpStatusCode;
    if(defaults.isNoResponseContentVerificationHttpResponseCode(originalHttpStatusCode)==false){
      testMimeType=originalMimeType;
    }
    if(defaults.isNoFailureActionContentType(originalMimeType) || defaults.isNoFailureActionHttpResponseCode(originalHttpStatusCode)){
      failureAction=FAILURE_ACTION_NONE;
    }
    applyHeuristicTest(httpResponse);
  }

  //############################################################################
  /**
   * The test of an imported URL call: the heuristic test of the response made from it.
   */
  public HttpContentTest(URLImportReaderURLItem urlItem){
    this(new HttpResponse(urlItem));
  }

  //############################################################################
  private static ResponseVerificationDefaults getDefaults(){
    if(ProxySniffer.responseVerificationDefaults==null){
      ResponseVerificationDefaults defaults=new ResponseVerificationDefaults();
      defaults.readFromFile();
      ProxySniffer.responseVerificationDefaults=defaults;
    }
    return ProxySniffer.responseVerificationDefaults;
  }

  //############################################################################
  /**
   * The content test of the defaults: none for a status code whose content is not verified or
   * for a response without content, else the size of the recorded content within
   * DEFAULT_SIZE_DEVIATION percent.
   */
  public void applyHeuristicTest(HttpResponse httpResponse){
    originalContentSize=httpResponse.getContentLength();
    if(getDefaults().isNoResponseContentVerificationHttpResponseCode(Integer.valueOf(httpResponse.getStatus())) || httpResponse.hasContent()==false){
      applyNoTest();
    }
    else{
      applySizeTest(DEFAULT_SIZE_DEVIATION);
    }
  }

  //############################################################################
  public void applyNoTest(){
    testMethod=TEST_METHOD_NONE;
  }

  //############################################################################
  /**
   * Verifies the size of the recorded content within the deviation.
   */
  public void applySizeTest(int deviation){
    testMethod=TEST_METHOD_SIZE;
    testSizeDeviation=deviation;
    testSizeSize=originalContentSize;
    testSizeVarName=null;
  }

  //############################################################################
  /**
   * Verifies the size within the deviation: sizeOrVar is a size in bytes, or else the name of the
   * variable whose value is the size; null or blank stands for the recorded size.
   */
  public void applySizeTest(int deviation,String sizeOrVar){
    applySizeTest(deviation);
    if(sizeOrVar==null || sizeOrVar.trim().length()==0){
      return;
    }
    try{
      testSizeSize=Long.parseLong(sizeOrVar.trim());
    }
    catch(NumberFormatException nfEx){
      testSizeVarName=sizeOrVar.trim();
    }
  }

  //############################################################################
  /**
   * Verifies that the content holds testString, and if testString2 is not empty, also (op
   * TEST_STRING_OP_AND) or instead (TEST_STRING_OP_OR) testString2.
   */
  public void applyStringTest(String testString,int op,String testString2){
    testMethod=TEST_METHOD_STRING;
    this.testString=testString==null?"":testString;
    testStringOp1=op;
    this.testString2=testString2==null?"":testString2;
  }

  //############################################################################
  public Integer getOriginalHttpStatusCode(){
    return originalHttpStatusCode;
  }

  public String getOriginalMimeType(){
    return originalMimeType;
  }

  public Integer getTestHttpStatusCode(){
    return testHttpStatusCode;
  }

  /**
   * null: the status code is not verified.
   */
  public void setTestHttpStatusCode(Integer testHttpStatusCode){
    this.testHttpStatusCode=testHttpStatusCode;
  }

  public Integer getAlternateHttpStatusCode(){
    return alternateHttpStatusCode;
  }

  /**
   * null: no alternate status code.
   */
  public void setAlternateHttpStatusCode(Integer alternateHttpStatusCode){
    this.alternateHttpStatusCode=alternateHttpStatusCode;
  }

  public String getTestMimeType(){
    return testMimeType;
  }

  /**
   * null: the content type is not verified.
   */
  public void setTestMimeType(String testMimeType){
    this.testMimeType=testMimeType;
  }

  public int getTestMethod(){
    return testMethod;
  }

  public String getTestString(){
    return testString;
  }

  public void setTestString(String testString){
    this.testString=testString==null?"":testString;
  }

  public int getTestStringOp1(){
    return testStringOp1;
  }

  /**
   * "" if there is no second test string.
   */
  public String getTestString2(){
    return testString2;
  }

  public void setTestString2(String testString2){
    this.testString2=testString2==null?"":testString2;
  }

  public long getTestSizeSize(){
    return testSizeSize;
  }

  public int getTestSizeDeviation(){
    return testSizeDeviation;
  }

  /**
   * The variable that holds the size, or null when the size is getTestSizeSize.
   */
  public String getTestSizeVarName(){
    return testSizeVarName;
  }

  public int getFailureAction(){
    return failureAction;
  }

  public void setFailureAction(int failureAction){
    this.failureAction=failureAction;
  }

  public long getMaxStoredResponseContentSize(){
    return maxStoredResponseContentSize;
  }

  public void setMaxStoredResponseContentSize(long maxStoredResponseContentSize){
    this.maxStoredResponseContentSize=maxStoredResponseContentSize;
  }

  //############################################################################
  public void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    writeInteger(out,originalHttpStatusCode);
    ObjectTransfer.writeObjectString(out,originalMimeType);
    out.writeLong(originalContentSize);
    writeInteger(out,testHttpStatusCode);
    writeInteger(out,alternateHttpStatusCode);
    ObjectTransfer.writeObjectString(out,testMimeType);
    out.writeInt(testMethod);
    ObjectTransfer.writeObjectString(out,testString);
    out.writeInt(testStringOp1);
    ObjectTransfer.writeObjectString(out,testString2);
    out.writeLong(testSizeSize);
    out.writeInt(testSizeDeviation);
    ObjectTransfer.writeObjectString(out,testSizeVarName);
    out.writeInt(failureAction);
    out.writeLong(maxStoredResponseContentSize);
  }

  //############################################################################
  public void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    originalHttpStatusCode=readInteger(in);
    originalMimeType=ObjectTransfer.readObjectString(in);
    originalContentSize=in.readLong();
    testHttpStatusCode=readInteger(in);
    alternateHttpStatusCode=readInteger(in);
    testMimeType=ObjectTransfer.readObjectString(in);
    testMethod=in.readInt();
    testString=ObjectTransfer.readObjectString(in);
    testStringOp1=in.readInt();
    testString2=ObjectTransfer.readObjectString(in);
    testSizeSize=in.readLong();
    testSizeDeviation=in.readInt();
    testSizeVarName=ObjectTransfer.readObjectString(in);
    failureAction=in.readInt();
    maxStoredResponseContentSize=in.readLong();
  }

  //############################################################################
  /**
   * Reads a test stored by versions before V3.8-F: its test method, test string and size
   * deviation. The rest is made anew from the record's response, as for a new test.
   */
  public void readObjectOldPre38F(DataInputStream in,HttpResponse httpResponse) throws IOException{
    int oldTestMethod=in.readInt();
    String oldTestString=ObjectTransfer.readObjectString(in);
    int oldTestSizeDeviation=in.readInt();
    if(httpResponse!=null){
      HttpContentTest fromResponse=new HttpContentTest(httpResponse);
      originalHttpStatusCode=fromResponse.originalHttpStatusCode;
      originalMimeType=fromResponse.originalMimeType;
      originalContentSize=fromResponse.originalContentSize;
      testHttpStatusCode=fromResponse.testHttpStatusCode;
      testMimeType=fromResponse.testMimeType;
      failureAction=fromResponse.failureAction;
    }
    switch(oldTestMethod){
      case TEST_METHOD_STRING:
        applyStringTest(oldTestString,TEST_STRING_OP_OR,"");
        break;
      case TEST_METHOD_SIZE:
        applySizeTest(oldTestSizeDeviation);
        break;
      default:
        applyNoTest();
    }
  }

  //############################################################################
  private static void writeInteger(DataOutputStream out,Integer value) throws IOException{
    out.writeBoolean(value!=null);
    if(value!=null){
      out.writeInt(value.intValue());
    }
  }

  //############################################################################
  private static Integer readInteger(DataInputStream in) throws IOException{
    return in.readBoolean()?Integer.valueOf(in.readInt()):null;
  }

}

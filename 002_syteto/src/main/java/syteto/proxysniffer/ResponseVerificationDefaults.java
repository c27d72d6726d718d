package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * The defaults by which a recorded response gets its response verification: the HTTP status codes
 * whose responses are not verified by their content, and the status codes and content types
 * whose failed verification does not abort the loop. readFromFile takes them from the file
 * ResponseVerificationDefaults.txt in the working directory, where it exists; its lines are
 * <PRE>
 *   noContentVerificationHttpResponseCodes = 204, 301, ...
 *   noFailureActionHttpResponseCodes = 404, ...
 *   noFailureActionContentTypes = image/gif, ...
 * </PRE>
 * and a key that it lacks keeps the built-in list.
 */
public class ResponseVerificationDefaults {

  public static final String FILE_NAME="ResponseVerificationDefaults.txt";

  private HashSet<Integer> noContentVerificationHttpResponseCodes=toCodeSet("204, 301, 302, 303, 304, 307, 308");
  private HashSet<Integer> noFailureActionHttpResponseCodes=toCodeSet("");
  private HashSet<String> noFailureActionContentTypes=toTypeSet("image/gif, image/jpeg, image/png, image/x-icon, image/vnd.microsoft.icon");

  //############################################################################
  /**
   * Reads the file, if there is one; a line that cannot be read keeps its built-in list.
   */
  public void readFromFile(){
    File file=new File(FILE_NAME);
    if(file.exists()==false){
      return;
    }
    try{
      BufferedReader in=new BufferedReader(new FileReader(file));
      try{
        String line;
        while((line=in.readLine())!=null){
          int equals=line.indexOf('=');
          if(line.trim().startsWith("#") || equals<0){
            continue;
          }
          String key=line.substring(0,equals).trim();
          String value=line.substring(equals+1);
          try{
            if(key.equalsIgnoreCase("noContentVerificationHttpResponseCodes")){
              noContentVerificationHttpResponseCodes=toCodeSet(value);
            }
            else if(key.equalsIgnoreCase("noFailureActionHttpResponseCodes")){
              noFailureActionHttpResponseCodes=toCodeSet(value);
            }
            else if(key.equalsIgnoreCase("noFailureActionContentTypes")){
              noFailureActionContentTypes=toTypeSet(value);
            }
          }
          catch(NumberFormatException nfEx){
            Stdout.log("*** warning: invalid line in "+FILE_NAME+": "+line);
          }
        }
      }
      finally{
        in.close();
      }
    }
    catch(IOException ioException){
      Stdout.log(ioException);
    }
  }

  //############################################################################
  private static HashSet<Integer> toCodeSet(String list){
    HashSet<Integer> set=new HashSet<Integer>();
    StringTokenizer tokenizer=new StringTokenizer(list,", \t");
    while(tokenizer.hasMoreTokens()){
      set.add(Integer.valueOf(tokenizer.nextToken()));
    }
    return set;
  }

  //############################################################################
  private static HashSet<String> toTypeSet(String list){
    HashSet<String> set=new HashSet<String>();
    StringTokenizer tokenizer=new StringTokenizer(list,", \t");
    while(tokenizer.hasMoreTokens()){
      set.add(tokenizer.nextToken().toLowerCase());
    }
    return set;
  }

  //############################################################################
  /**
   * Whether responses of this status code are verified by status alone (false for null).
   */
  public boolean isNoResponseContentVerificationHttpResponseCode(Integer httpStatusCode){
    return httpStatusCode!=null && noContentVerificationHttpResponseCodes.contains(httpStatusCode);
  }

  //############################################################################
  public boolean isNoFailureActionHttpResponseCode(Integer httpStatusCode){
    return httpStatusCode!=null && noFailureActionHttpResponseCodes.contains(httpStatusCode);
  }

  //############################################################################
  /**
   * Whether a failed verification of a response of this content type (ignoring case) is only
   * reported (false for null).
   */
  public boolean isNoFailureActionContentType(String contentType){
    return contentType!=null && noFailureActionContentTypes.contains(contentType.toLowerCase());
  }

}

package syteto.proxysniffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether this program runs on an Amazon cloud instance: such an instance answers a request
 * for its instance id at the instance metadata service. The service's URL is the system property
 * METADATA_URL_PROPERTY; without it, the URL is on this machine (DEFAULT_METADATA_URL). The
 * request runs in this thread and is given up after TIMEOUT_MILLIS; the answer is asked for once.
 */
public class RunsOnAmazonCloudThread extends Thread {

  public static final String METADATA_URL_PROPERTY="syteto.ec2MetadataUrl";
  public static final String DEFAULT_METADATA_URL="http://127.0.0.1/latest/meta-data/instance-id";
  static final int TIMEOUT_MILLIS=3000;

  private static Boolean runsOnAmazonCloud=null;

  private volatile boolean answered=false;

  //############################################################################
  /**
   * True if the metadata service answered with an instance id in time.
   */
  public static synchronized boolean execute(){
    if(runsOnAmazonCloud==null){
      RunsOnAmazonCloudThread thread=new RunsOnAmazonCloudThread();
      thread.setDaemon(true);
      thread.start();
      try{
        thread.join(TIMEOUT_MILLIS);
      }
      catch(InterruptedException iEx){
        Thread.currentThread().interrupt();
      }
      runsOnAmazonCloud=Boolean.valueOf(thread.answered);
    }
    return runsOnAmazonCloud.booleanValue();
  }

  //############################################################################
  public void run(){
    HttpURLConnection connection=null;
    try{
      connection=(HttpURLConnection)new URL(System.getProperty(METADATA_URL_PROPERTY,DEFAULT_METADATA_URL)).openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      if(connection.getResponseCode()==200){
        InputStream in=connection.getInputStream();
        try{
          answered=new String(in.readAllBytes(),"ISO-8859-1").trim().length()>0;
        }
        finally{
          in.close();
        }
      }
    }
    catch(IOException ioException){
      // no metadata service: not on the Amazon cloud
    }
    finally{
      if(connection!=null){
        connection.disconnect();
      }
    }
  }

}

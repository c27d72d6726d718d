package syteto.prxutils;

import syteto.proxysniffer.Stdout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Starts an operating system command (an editor, a script) from the web admin without waiting for
 * it; its output lines go to the program's log. With setDebug the start and the exit value of
 * the command are logged too.
 */
public class ExecOsCommandNowait2 {

  private String command;
  private String [] envp;
  private File dir;
  private boolean debug=false;

  //############################################################################
  public ExecOsCommandNowait2(String command,String [] envp,File dir){
    this.command=command;
    this.envp=envp;
    this.dir=dir;
  }

  //############################################################################
  public void setDebug(){
    debug=true;
  }

  //############################################################################
  /**
   * Starts the command (split at blanks; on Unix run by /bin/sh) and returns the thread that logs
   * its output until it ends.
   */
  public Thread exec(){
    Thread thread=new Thread(){
      public void run(){
        try{
          if(debug){
            Stdout.log("start: "+command);
          }
          Process process;
          if(File.separatorChar=='\\'){
            process=Runtime.getRuntime().exec(command,envp,dir);
          }
          else{
            process=Runtime.getRuntime().exec(new String[]{"/bin/sh","-c",command},envp,dir);
          }
          process.getOutputStream().close();
          Thread stderrLog=logInBackground(process.getErrorStream());
          logLines(process.getInputStream());
          stderrLog.join();
          int exitValue=process.waitFor();
          if(debug){
            Stdout.log("exit value "+exitValue+": "+command);
          }
        }
        catch(Exception exception){
          Stdout.log("*** error: unable to execute "+command);
          Stdout.log(exception);
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  //############################################################################
  private static Thread logInBackground(final InputStream in){
    Thread thread=new Thread(){
      public void run(){
        try{
          logLines(in);
        }
        catch(IOException ioException){
          // the process ended
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  //############################################################################
  private static void logLines(InputStream in) throws IOException{
    BufferedReader reader=new BufferedReader(new InputStreamReader(in));
    try{
      String line;
      while((line=reader.readLine())!=null){
        Stdout.log(line);
      }
    }
    finally{
      reader.close();
    }
  }

}

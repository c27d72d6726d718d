package syteto.prxutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts an operating system command without waiting for it: exec starts the process in the
 * directory dir (with the environment envp, or null for this program's) and returns a thread that
 * writes the command's standard output and standard error to the two files and ends when the
 * command has ended; getExitValue then gives its exit value. The command line is split at blanks,
 * as Windows runs it.
 */
public class ExecOsCommandNowait {

  private String command;
  private String [] envp;
  private File dir;
  private File stdoutFile;
  private File stderrFile;
  private volatile int exitValue=-1;

  //############################################################################
  public ExecOsCommandNowait(String command,String [] envp,File dir,File stdoutFile,File stderrFile){
    this.command=command;
    this.envp=envp;
    this.dir=dir;
    this.stdoutFile=stdoutFile;
    this.stderrFile=stderrFile;
  }

  //############################################################################
  /**
   * The process to start for the command line.
   */
  Process startProcess(String command,String [] envp,File dir) throws IOException{
    return Runtime.getRuntime().exec(command,envp,dir);
  }

  //############################################################################
  /**
   * Starts the command; the returned thread runs until it has ended. A command that cannot be
   * started gives a thread that writes the error to the standard error file and ends with exit
   * value -1.
   */
  public Thread exec(){
    Thread thread=new Thread(){
      public void run(){
        try{
          Process process=startProcess(command,envp,dir);
          process.getOutputStream().close();
          Thread stderrCopy=copyInBackground(process.getErrorStream(),stderrFile);
          copy(process.getInputStream(),stdoutFile);
          stderrCopy.join();
          exitValue=process.waitFor();
        }
        catch(Exception exception){
          try{
            OutputStream out=new FileOutputStream(stderrFile,true);
            out.write(("unable to execute "+command+": "+exception+"\n").getBytes());
            out.close();
          }
          catch(IOException ioException){
            // nowhere to report it
          }
          exitValue=-1;
        }
      }
    };
    thread.start();
    return thread;
  }

  //############################################################################
  /**
   * The exit value of the command, once the thread of exec has ended (-1 before).
   */
  public int getExitValue(){
    return exitValue;
  }

  //############################################################################
  private static Thread copyInBackground(final InputStream in,final File file){
    Thread thread=new Thread(){
      public void run(){
        try{
          copy(in,file);
        }
        catch(IOException ioException){
          // the process ended or the file cannot be written
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  //############################################################################
  private static void copy(InputStream in,File file) throws IOException{
    OutputStream out=new FileOutputStream(file);
    try{
      byte [] buffer=new byte[8192];
      int count;
      while((count=in.read(buffer))>=0){
        out.write(buffer,0,count);
        out.flush();
      }
    }
    finally{
      out.close();
      in.close();
    }
  }

}

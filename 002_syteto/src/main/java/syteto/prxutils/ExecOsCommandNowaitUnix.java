package syteto.prxutils;

import java.io.File;
import java.io.IOException;

/**
 * ExecOsCommandNowait for Unix: the command line is run by /bin/sh, so quotes and other shell
 * syntax in it work as in a shell.
 */
public class ExecOsCommandNowaitUnix extends ExecOsCommandNowait {

  //############################################################################
  public ExecOsCommandNowaitUnix(String command,String [] envp,File dir,File stdoutFile,File stderrFile){
    super(command,envp,dir,stdoutFile,stderrFile);
  }

  //############################################################################
  Process startProcess(String command,String [] envp,File dir) throws IOException{
    return Runtime.getRuntime().exec(new String[]{"/bin/sh","-c",command},envp,dir);
  }

}

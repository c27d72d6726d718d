package syteto.proxysniffer;

import syteto.execagent.ExecAgent;

import java.util.Vector;

/**
 * Runs the exec agent (the -execagent option) inside the proxy's process, as its main would run
 * with the given job directory (null: its default) and, if enabled, -enableRemoteOsCommands.
 */
class ProxySnifferExecAgentThread extends Thread {

  private String jobdir;
  private boolean enableRemoteOsCommands;

  //############################################################################
  public ProxySnifferExecAgentThread(String jobdir,boolean enableRemoteOsCommands){
    this.jobdir=jobdir;
    this.enableRemoteOsCommands=enableRemoteOsCommands;
  }

  //############################################################################
  public void run(){
    Thread.currentThread().setName("exec agent");
    Vector<String> args=new Vector<String>();
    args.addElement("-nowelcome");
    if(jobdir!=null){
      args.addElement("-jobdir");
      args.addElement(jobdir);
    }
    if(enableRemoteOsCommands){
      args.addElement("-enableRemoteOsCommands");
    }
    ExecAgent.main(args.toArray(new String[0]));
  }

}

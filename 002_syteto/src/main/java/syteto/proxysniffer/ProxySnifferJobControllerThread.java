package syteto.proxysniffer;

import syteto.jobcontroller.JobController;

/**
 * Runs the job controller (the -jobcontroller option) inside the proxy's process, as its main
 * would run with the given cluster job directory (null: its default).
 */
class ProxySnifferJobControllerThread extends Thread {

  private String clusterjobdir;

  //############################################################################
  public ProxySnifferJobControllerThread(String clusterjobdir){
    this.clusterjobdir=clusterjobdir;
  }

  //############################################################################
  public void run(){
    Thread.currentThread().setName("job ctrl  ");
    if(clusterjobdir!=null){
      JobController.main(new String[]{"-clusterjobdir",clusterjobdir});
    }
    else{
      JobController.main(new String[0]);
    }
  }

}

package syteto.proxysniffer;

import syteto.webadmininterface.WebAdmin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The admin port of the recording proxy: it listens on loopback at WebAdmin.adminPort, where the
 * web admin's ProxyAdminNetCmd connects, and serves each connection in a ProxyAdminClientThread.
 * It ends when it is interrupted (the admin command 99), which also ends main.
 */
class ProxyAdminThread extends Thread {

  private ServerSocket adminServerSocket=null;

  //############################################################################
  /**
   * Binds the admin port here, so that a port already in use makes the start fail at once.
   */
  public ProxyAdminThread() throws IOException{
    adminServerSocket=new ServerSocket(WebAdmin.adminPort,20,InetAddress.getLoopbackAddress());
  }

  //############################################################################
  /**
   * Closes the server socket, so that the accept in run ends.
   */
  public void interrupt(){
    super.interrupt();
    try{
      adminServerSocket.close();
    }
    catch(IOException ioException){
      // ignored
    }
  }

  //############################################################################
  public void run(){
    Thread.currentThread().setName("admin srv ");
    Stdout.log("proxy admin server ready on "+adminServerSocket.getInetAddress().getHostAddress()+":"+adminServerSocket.getLocalPort());
    while(isInterrupted()==false){
      try{
        Socket clientSocket=adminServerSocket.accept();
        ProxyAdminClientThread clientThread=new ProxyAdminClientThread(this,clientSocket);
        clientThread.setDaemon(true);
        clientThread.start();
      }
      catch(IOException ioException){
        if(isInterrupted()==false){
          Stdout.log("*** error: unable to accept admin client");
          Stdout.log(ioException);
        }
      }
    }
    Stdout.log("proxy admin server stopped");
  }

}

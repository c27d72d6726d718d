package syteto.proxysniffer;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The window of the -window option: titled with the option's value, it lists each request that
 * passes through the proxy ("#id METHOD URL") and the status of its response ("#id -> STATUS").
 * Closing it ends the program.
 */
class ProxySnifferWindowThread extends Thread implements ProxySnifferListenerHandler.Listener {

  private String windowName;
  private ProxySnifferListenerHandler listenerHandler;
  private JTextArea textArea=null;

  //############################################################################
  /**
   * @param arg the program's arguments (shown in the window's first line)
   */
  public ProxySnifferWindowThread(String windowName,ProxySnifferListenerHandler listenerHandler,String [] arg){
    this.windowName=windowName;
    this.listenerHandler=listenerHandler;
    this.textArea=new JTextArea("Proxy Sniffer V4.6-Z "+String.join(" ",arg)+"\n",30,100);
  }

  //############################################################################
  public void run(){
    Thread.currentThread().setName("window    ");
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        JFrame frame=new JFrame(windowName);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED,Font.PLAIN,12));
        frame.getContentPane().add(new JScrollPane(textArea),BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
      }
    });
    listenerHandler.addListener(this);
  }

  //############################################################################
  public void requestReceived(HttpRequestInterface httpRequest,int requestId){
    appendLine("#"+requestId+" "+httpRequest.getHttpMethod()+" "+httpRequest.getUrl());
  }

  //############################################################################
  public void responseReceived(HttpResponseInterface httpResponse,int requestId){
    appendLine("#"+requestId+" -> "+httpResponse.getStatus());
  }

  //############################################################################
  private void appendLine(final String line){
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        textArea.append(line+"\n");
      }
    });
  }

}

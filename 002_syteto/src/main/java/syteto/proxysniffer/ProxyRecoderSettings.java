package syteto.proxysniffer;

import syteto.utils.NextProxyConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings of the recording proxy that the web admin changes: the SSL protocol version of the
 * connections to the web servers ("all", "TLS", "v3" or "v2"), the SSL session cache and its
 * timeout in seconds, the SSL compatibility mode, the timeout in seconds for an HTTPS response,
 * and the next proxy. The proxy keeps them in the file prxsniff.recorder.
 */
public class ProxyRecoderSettings {

  private String sslProtocolVersion="all";
  private boolean sslCacheEnabled=true;
  private int sslCacheTimeout=5*60;
  private boolean sslApplyCompatibilityBugfix=false;
  private int sslTunnelTimeout=60;
  private NextProxyConfig nextProxyConfig=new NextProxyConfig();

  //############################################################################
  public String getSslProtocolVersion(){
    return sslProtocolVersion;
  }

  public void setSslProtocolVersion(String sslProtocolVersion){
    this.sslProtocolVersion=sslProtocolVersion;
  }

  public boolean getSslCacheEnabled(){
    return sslCacheEnabled;
  }

  public void setSslCacheEnabled(boolean sslCacheEnabled){
    this.sslCacheEnabled=sslCacheEnabled;
  }

  public int getSslCacheTimeout(){
    return sslCacheTimeout;
  }

  public void setSslCacheTimeout(int sslCacheTimeout){
    this.sslCacheTimeout=sslCacheTimeout;
  }

  public boolean getSslApplyCompatibilityBugfix(){
    return sslApplyCompatibilityBugfix;
  }

  public void setSslApplyCompatibilityBugfix(boolean sslApplyCompatibilityBugfix){
    this.sslApplyCompatibilityBugfix=sslApplyCompatibilityBugfix;
  }

  public int getSslTunnelTimeout(){
    return sslTunnelTimeout;
  }

  public void setSslTunnelTimeout(int sslTunnelTimeout){
    this.sslTunnelTimeout=sslTunnelTimeout;
  }

  public NextProxyConfig getNextProxyConfig(){
    return nextProxyConfig;
  }

  public void setNextProxyConfig(NextProxyConfig nextProxyConfig){
    this.nextProxyConfig=nextProxyConfig;
  }

  //############################################################################
  public void writeObject(DataOutputStream out) throws IOException{
    ObjectTransfer.writeObjectString(out,"V4.6-Z");
    ObjectTransfer.writeObjectString(out,sslProtocolVersion);
    out.writeBoolean(sslCacheEnabled);
    out.writeInt(sslCacheTimeout);
    out.writeBoolean(sslApplyCompatibilityBugfix);
    out.writeInt(sslTunnelTimeout);
    out.writeBoolean(nextProxyConfig.isActive());
    out.writeBoolean(nextProxyConfig.isDisabledHttpProxyCache());
    ObjectTransfer.writeObjectString(out,nextProxyConfig.getHttpHost());
    out.writeInt(nextProxyConfig.getHttpPort());
    ObjectTransfer.writeObjectString(out,nextProxyConfig.getHttpsHost());
    out.writeInt(nextProxyConfig.getHttpsPort());
    ObjectTransfer.writeObjectString(out,nextProxyConfig.getAuthUsername());
    ObjectTransfer.writeObjectString(out,nextProxyConfig.getAuthPassword());
    ObjectTransfer.writeObjectString(out,nextProxyConfig.getNoNextProxy());
  }

  //############################################################################
  public void readObject(DataInputStream in) throws IOException{
    ObjectTransfer.readObjectString(in);  // version
    sslProtocolVersion=ObjectTransfer.readObjectString(in);
    sslCacheEnabled=in.readBoolean();
    sslCacheTimeout=in.readInt();
    sslApplyCompatibilityBugfix=in.readBoolean();
    sslTunnelTimeout=in.readInt();
    NextProxyConfig config=new NextProxyConfig();
    config.setActive(in.readBoolean());
    config.disableHttpProxyCache(in.readBoolean());
    config.setHttpHost(ObjectTransfer.readObjectString(in));
    config.setHttpPort(in.readInt());
    config.setHttpsHost(ObjectTransfer.readObjectString(in));
    config.setHttpsPort(in.readInt());
    config.setAuthUsername(ObjectTransfer.readObjectString(in));
    config.setAuthPassword(ObjectTransfer.readObjectString(in));
    config.setNoNextProxy(ObjectTransfer.readObjectString(in));
    nextProxyConfig=config;
  }

  //############################################################################
  /**
   * Stores the settings; a failure is logged and the file is left as it was written.
   */
  public void writeObjectToFile(String fileName){
    try{
      DataOutputStream out=new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
      try{
        writeObject(out);
      }
      finally{
        out.close();
      }
    }
    catch(IOException ioException){
      Stdout.log("*** error: unable to write the recorder settings to "+fileName);
      Stdout.log(ioException);
    }
  }

  //############################################################################
  /**
   * Loads the settings; on a failure they stay as they were, and the failure is logged.
   */
  public void readObjectFromFile(String fileName){
    try{
      DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
      try{
        ProxyRecoderSettings read=new ProxyRecoderSettings();
        read.readObject(in);
        sslProtocolVersion=read.sslProtocolVersion;
        sslCacheEnabled=read.sslCacheEnabled;
        sslCacheTimeout=read.sslCacheTimeout;
        sslApplyCompatibilityBugfix=read.sslApplyCompatibilityBugfix;
        sslTunnelTimeout=read.sslTunnelTimeout;
        nextProxyConfig=read.nextProxyConfig;
      }
      finally{
        in.close();
      }
    }
    catch(IOException ioException){
      Stdout.log("*** error: unable to read the recorder settings from "+fileName);
      Stdout.log(ioException);
    }
  }

}

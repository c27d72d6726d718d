package syteto.proxysniffer;

import syteto.keymanager.common.Key;
import syteto.utils.ZoneTime;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The program-wide settings of the proxy recorder and of the servers that run in its process
 * (web admin, exec agent, job controller). main sets them from the command line and the startup
 * options; the license key is set only after it has passed the key check.
 */
public class ProxySnifferSettings {

  /**
   * This installation kit is the professional edition.
   */
  public static final boolean IS_PROFESSIONAL_EDITION=true;

  /**
   * The license key, set by main after the key check; null before it.
   */
  public static Key key=null;

  public static boolean debugLog=false;
  public static boolean debugContent=false;
  public static boolean debugInternal=false;
  public static boolean debugSSLTunnel=false;

  /**
   * 'a' or 'b', from -ssltunneloption.
   */
  public static char sslTunnelOption='a';

  /**
   * The digit grouping character of the numbers shown and of the generated load test programs.
   */
  public static char defaultNumberGroupingSeparator='\'';

  /**
   * The generated load test program splits a page with more URL calls into sub-methods (large code
   * model).
   */
  public static int MAX_URL_CALLS_PER_SUBPAGE=50;

  /**
   * The ports that the exec agent hands out, in turn, to the load tests it starts.
   */
  public static int execAgentLoadTestStartRange=40001;
  public static int execAgentLoadTestEndRange=43999;

  /**
   * Where the web admin reaches the job controller: on this machine.
   */
  public static String jobControllerHost="127.0.0.1";
  public static int jobControllerPort=7995;

  private static final int PROXY_SNIFFER_RELEASE_YEAR=2011;
  private static final int PROXY_SNIFFER_RELEASE_MONTH=Calendar.DECEMBER;
  private static final int PROXY_SNIFFER_RELEASE_DAY=28;

  private static int proxyServerPort=7999;
  private static String timeZone=null;

  //############################################################################
  public static int getProxyServerPort(){
    return proxyServerPort;
  }

  //############################################################################
  public static void setProxyServerPort(int port){
    proxyServerPort=port;
  }

  //############################################################################
  /**
   * The time zone set by -tz or in the settings; the default time zone of ZoneTime until then.
   */
  public static String getTimeZone(){
    if(timeZone==null){
      return ZoneTime.getDefaultTimeZone();
    }
    return timeZone;
  }

  //############################################################################
  public static void setTimeZone(String timeZoneNew){
    timeZone=timeZoneNew;
  }

  //############################################################################
  /**
   * The release date of this version (V4.6-Z: December 28, 2011), a new calendar on each call
   * (callers shift it).
   */
  public static GregorianCalendar getProxySnifferReleaseDate(){
    return new GregorianCalendar(PROXY_SNIFFER_RELEASE_YEAR,PROXY_SNIFFER_RELEASE_MONTH,PROXY_SNIFFER_RELEASE_DAY);
  }

}

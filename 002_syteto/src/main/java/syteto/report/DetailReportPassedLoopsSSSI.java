package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * This class creates the number of passed loops.
 */
public class DetailReportPassedLoopsSSSI extends DetailReportAbstractBaseSSSI 
   implements HttpdSssiInterface {
  
  /**
   * Implements the method of {@link HttpdSssiInterface}.
   */
  public String execute(String[] args, HttpRequest originalHttpRequest, HttpdProperties httpdProperties)
      throws Exception {
    executeFirst( args, originalHttpRequest, httpdProperties);
    // The passed loop count is returned as plain formatted text; no table cell is ever built.
    return Lib.formatLong( getPerformanceData().getPassedLoops());
  }
  
}

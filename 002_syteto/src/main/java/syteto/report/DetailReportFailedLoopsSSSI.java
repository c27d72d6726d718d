package syteto.report;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * This class creates the number of failed loops, optionally as a table cell.
 * 
 * <br /><br />Optional parameters, in this order:
 *   <i>createTableCell, bodyTableCellCssClass</i>
 */
public class DetailReportFailedLoopsSSSI extends DetailReportAbstractBaseSSSI 
   implements HttpdSssiInterface {
  
  /**
   * Implements the method of {@link HttpdSssiInterface}.
   */
  public String execute(String[] args, HttpRequest originalHttpRequest, HttpdProperties httpdProperties)
      throws Exception {
    executeFirst( args, originalHttpRequest, httpdProperties);
    boolean createTableCell = false;
    // Only a first argument equal to "true", ignoring case but not trimmed, selects the table
    // cell; anything else returns the bare number.
    if( args.length > 0 ) {
      if( args[ 0].equalsIgnoreCase( "true")) {
        createTableCell = true;
      }
    }
    if( !createTableCell ) {
      // Without the cell, the CSS class argument is never read.
      return Lib.formatLong( getPerformanceData().getFailedLoops());
    }
    String bodyCssClass = "";
    if( args.length > 1 ) {
      // this parameter defines the cell CSS class used while rendering the cells
      if( args[ 1].trim().length() > 0 ) {
        bodyCssClass = " class=\"" + args[ 1].trim() + "\"";
      }
    }
    // A cell gets the failure background colour only when at least one loop failed; zero keeps the
    // plain cell.
    if( getPerformanceData().getFailedLoops() == 0 ) {
      return "<td" + bodyCssClass + ">" + Lib.formatLong( getPerformanceData().getFailedLoops()) + "</td>";
    }
    else {
      return "<td" + bodyCssClass + " bgcolor=\"" + ServerImageColor.prxFailure().toString() + "\">" + 
          Lib.formatLong( getPerformanceData().getFailedLoops()) + "</td>";
    }
  }
  
}

package syteto.report;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.webadmininterface.AnalyseLoadtestResultCache;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;

/**
 * Base of the SSSI sections of the comparison report of several load test results. Each section
 * calls executeFirst before anything else; it reads the results that the request names by
 * key_0, key_1, ... (in that order, up to the first missing one) from the results loaded into
 * the result analysis.
 */
public abstract class ComparisonReportAbstractBaseSSSI {

  private String[] keys;

  private PerformanceData[] performanceData;


  /** Reads the results of the request's keys. Throws if a key names no loaded result. */
  protected void executeFirst( String[] args, HttpRequest request, HttpdProperties httpdProperties ) throws Exception {
    Vector keyVector = new Vector();
    Vector dataVector = new Vector();
    for( int ii=0; request.getParameter( "key_" + ii ) != null; ii++ ) {
      String key = request.getParameter( "key_" + ii );
      AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem( key );
      if( item == null ) {
        throw new Exception( "no load test result loaded under key_" + ii + "=" + key );
      }
      keyVector.addElement( key );
      dataVector.addElement( item.getPerformanceData() );
    }
    keys = new String[keyVector.size()];
    keyVector.copyInto( keys );
    performanceData = new PerformanceData[dataVector.size()];
    dataVector.copyInto( performanceData );
  }


  /** the keys of the compared results, in request order */
  protected String[] getKeys() {
    return keys;
  }


  /** the compared results, in request order */
  protected PerformanceData[] getPerformanceData() {
    return performanceData;
  }
}

package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultCache;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;

/**
 * Base of the SSSI sections of the report of one load test result. Each section calls
 * executeFirst before anything else; it reads the result that the request names by key_0 from
 * the results loaded into the result analysis.
 */
public abstract class DetailReportAbstractBaseSSSI {

  private String key;

  private PerformanceData performanceData;


  /**
   * Reads the result of the request's key_0. Throws if no result is loaded under that key, so
   * that the section shows an SSSI error.
   */
  protected void executeFirst( String[] args, HttpRequest request, HttpdProperties httpdProperties ) throws Exception {
    key = request.getParameter( "key_0" );
    AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem( key );
    if( item == null ) {
      throw new Exception( "no load test result loaded under key_0=" + key );
    }
    performanceData = item.getPerformanceData();
  }


  /** the key of the result in the result analysis, for the URLs of its diagrams */
  protected String getKey() {
    return key;
  }


  protected PerformanceData getPerformanceData() {
    return performanceData;
  }


  /** the records (page breaks and URLs) of the result */
  protected PerformanceDataRecord[] getPerformanceDataRecord() {
    return performanceData.getPerformanceDataRecord();
  }
}

/*
 * Sums the statistics of one page from the performance records of its URLs. The constructor binds
 * the page's own record and index; addUrlData is then called for each URL and folds its counts
 * into the fields; the getters read the totals.
 */
package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;

public class LiveStatisticPageData {
  private PerformanceDataRecord performanceDataRecord = null;
  
  /**
   * Both indexes are -1 until set; lastUrlIndex stays -1 if addUrlData is never called.
   */
  private int pageIndex = -1;
  private int lastUrlIndex = -1;

  private int passedCount = 0;
  private int failedCount = 0; // failedCounts from Urls with any other FailureActionType
  private int failedCountNoFailureActionPageFailed = 0; // Only failedCounts from Urls with FailureActionType = no_failure_page_failed
  
  private long averageTime = 0L;
  private long averageSize = 0L;
  
  /**
   * -1 means never incremented. The first incThreadStepCount starts from 0, so inc 3 gives 3, not
   * 2.
   */
  private int threadStepCount = -1;
  
  public LiveStatisticPageData(PerformanceDataRecord performanceDataRecord, int pageIndex) {
    this.performanceDataRecord = performanceDataRecord;
    this.pageIndex = pageIndex;
  }
  
  public void addUrlData(PerformanceDataRecord urlPerformanceDataRecord, int lastUrlIndex) {
    this.lastUrlIndex = lastUrlIndex;
    
    //
    // passedCount
    //
    passedCount = (int)urlPerformanceDataRecord.getPassedCount();
    
    //
    // failedCount (failure action type 1 = no_failure_page_failed)
    //
    if (urlPerformanceDataRecord.getFailureActionType() != 1) {
      failedCount += urlPerformanceDataRecord.getFailedCount();
    } else {
      // Failures of type 1 keep the maximum, not the sum: counts 2, 5, 3 give 5, while the same
      // counts of other types give 10.
      if (urlPerformanceDataRecord.getFailedCount() > failedCountNoFailureActionPageFailed) {
        failedCountNoFailureActionPageFailed = (int)urlPerformanceDataRecord.getFailedCount();
      }
    }
    
    //
    // averageTime and averageSize
    //
    if (urlPerformanceDataRecord.getAverageTime() > 0) {
      // Adds up the per-URL averages and skips values of zero or less: 120 and 80 give 200.
      averageTime += urlPerformanceDataRecord.getAverageTime();
    }
    if (urlPerformanceDataRecord.getAverageSize() > 0) {
      averageSize += urlPerformanceDataRecord.getAverageSize();
    }
  }
  
  public void incThreadStepCount(int inc) {
    if (threadStepCount == -1) {
      threadStepCount = 0;
    }
    
    threadStepCount += inc;
  }
  
  //
  // Get Methods
  //
  public int getPageIndex() {
    return pageIndex;
  }
  
  public int getLastUrlIndex() {
    return lastUrlIndex;
  }
  
  public String getPageInfoText() {
    return performanceDataRecord.getInfoText();
  }
  
  public int getPassedCount() {
    return passedCount;
  }
  
  /**
   * Returns the sum of failures of every type except 1.
   */
  public int getFailedCountAbortLoop() {
    return failedCount;
  }
  
  public int getFailedCountNoFailureActionPageFailed() {
    return failedCountNoFailureActionPageFailed;
  }
  
  public long getAverageTime() {
    return averageTime;
  }
  
  public long getAverageSize() {
    return averageSize;
  }
  
  public int getThreadStepCount() {
    return threadStepCount;
  }
}

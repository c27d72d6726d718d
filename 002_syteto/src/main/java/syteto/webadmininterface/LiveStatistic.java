package syteto.webadmininterface;

import java.util.Vector;

import syteto.utils.PerformanceDataRecord;

/**
* The live statistic of a running load test per page: the real-time performance data records of
* the job (a page record, data type 0, followed by the URL records of the page, data type 1)
* summed up per page, with the number of users currently at a step of the page.
*/
public class LiveStatistic {

  private Vector<LiveStatisticPageData> pages = new Vector<LiveStatisticPageData>();


  /**
  * @param dataRecords        the job's performance data records
  * @param threadSteps        per data record the number of users at that step; null when unknown
  * @param inactiveStepCount  the number of users at no step (not part of any page)
  */
  public LiveStatistic(PerformanceDataRecord[] dataRecords, int[] threadSteps, int inactiveStepCount) {
    LiveStatisticPageData page = null;
    for (int i = 0; i < dataRecords.length; i++) {
      if (dataRecords[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
        page = new LiveStatisticPageData(dataRecords[i], i);
        pages.addElement(page);
      }
      else if ((page != null) && (dataRecords[i].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA)) {
        page.addUrlData(dataRecords[i], i);
      }
      else {
        continue;
      }
      if ((threadSteps != null) && (i < threadSteps.length))
        page.incThreadStepCount(threadSteps[i]);
    }
  }

  public int getPageCount() {
    return pages.size();
  }

  public LiveStatisticPageData getPageData(int pageNumber) {
    return pages.elementAt(pageNumber);
  }

}

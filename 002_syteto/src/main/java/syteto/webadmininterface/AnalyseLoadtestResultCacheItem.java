package syteto.webadmininterface;

import syteto.utils.PerformanceData;

/**
* One load-test result loaded into the result analysis (AnalyseLoadtestResultCache): the data,
* the name of the file it came from, and the key it is kept under.
*/
public class AnalyseLoadtestResultCacheItem {

  private String uploadFilename;
  private PerformanceData performanceData;
  private String key;


  public AnalyseLoadtestResultCacheItem(String uploadFilename, PerformanceData performanceData, String key) {
    this.uploadFilename = uploadFilename;
    this.performanceData = performanceData;
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public PerformanceData getPerformanceData() {
    return performanceData;
  }

  /**
  * The file name without the directories (a browser may upload it with a path of its machine).
  */
  public String getShortUploadFilename() {
    if (uploadFilename == null)
      return "";
    int cut = Math.max(uploadFilename.lastIndexOf('/'), uploadFilename.lastIndexOf('\\'));
    return uploadFilename.substring(cut + 1);
  }

}

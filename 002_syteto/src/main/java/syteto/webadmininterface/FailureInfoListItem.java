package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

/**
* One failure of a FailureInfoList: the failure info at a position of the failure list of a
* performance data record, with the record's index.
*/
public class FailureInfoListItem {

  private int dataRecordIndex;
  private int failureInfoIndex;
  private PerformanceDataRecord dataRecord;
  private PerformanceDataRecordFailureInfo failureInfo;
  private boolean clusterDataCollection;


  public FailureInfoListItem(int dataRecordIndex, int failureInfoIndex, PerformanceDataRecord dataRecord,
      PerformanceDataRecordFailureInfo failureInfo, boolean clusterDataCollection) {
    this.dataRecordIndex = dataRecordIndex;
    this.failureInfoIndex = failureInfoIndex;
    this.dataRecord = dataRecord;
    this.failureInfo = failureInfo;
    this.clusterDataCollection = clusterDataCollection;
  }

  public int getDataRecordIndex() {
    return dataRecordIndex;
  }

  public int getFailureInfoIndex() {
    return failureInfoIndex;
  }

  public PerformanceDataRecord getDataRecord() {
    return dataRecord;
  }

  public PerformanceDataRecordFailureInfo getFailureInfo() {
    return failureInfo;
  }

  public boolean isClusterDataCollection() {
    return clusterDataCollection;
  }

}

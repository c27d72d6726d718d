package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataRecord;

/**
* A recorded request that sends the parameter handled by the AutoVarHandler: where it sends it
* (1 = URL query, 2 = POST form parameter) and the recorded value.
*/
public class AutoVarHandlerAssignItem {

  public static final int LOCATION_URL_QUERY = 1;
  public static final int LOCATION_POST_PARAMETER = 2;

  private int displayIndex;
  private ProxyDataRecord dataRecord;
  private int location;
  private String recordedValue;


  public AutoVarHandlerAssignItem(int displayIndex, ProxyDataRecord dataRecord, int location, String recordedValue) {
    this.displayIndex = displayIndex;
    this.dataRecord = dataRecord;
    this.location = location;
    this.recordedValue = recordedValue;
  }

  public int getDisplayIndex() {
    return displayIndex;
  }

  public ProxyDataRecord getDataRecord() {
    return dataRecord;
  }

  public int getLocation() {
    return location;
  }

  public String getRecordedValue() {
    return recordedValue;
  }

}

package syteto.webadmininterface;

import java.util.Hashtable;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;

/**
* The load-test jobs of single exec agents that the web admin shows live (WebAdmin.jobPerformanceTable),
* each under the key ExecAgentPerformanceSet.getKey(jobId, exec agent): the performance data
* last fetched from the exec agent, and the real-time comment last added to the job.
*/
public class ExecAgentJobPerformanceTable {

  private static class Entry {
    ExecAgentPerformanceData performanceData = null;
    String realTimeComment = null;
  }

  private final Hashtable<String,Entry> table = new Hashtable<String,Entry>();


  /**
  * Starts an empty entry for the job (an entry of the key is replaced).
  */
  public void createPerformanceSet(int jobId, ExecAgentConnectDataItem execAgent) {
    table.put(ExecAgentPerformanceSet.getKey(jobId, execAgent), new Entry());
  }

  public void remove(String key) {
    table.remove(key);
  }

  private synchronized Entry getOrCreate(String key) {
    Entry entry = table.get(key);
    if (entry == null) {
      entry = new Entry();
      table.put(key, entry);
    }
    return entry;
  }

  /**
  * Keeps the performance data fetched last for the job.
  */
  public void putPerformanceData(String key, ExecAgentPerformanceData performanceData) {
    getOrCreate(key).performanceData = performanceData;
  }

  /**
  * The performance data kept last for the job; null when none was kept.
  */
  public ExecAgentPerformanceData getPerformanceData(String key) {
    Entry entry = table.get(key);
    return (entry == null) ? null : entry.performanceData;
  }

  /**
  * Keeps the real-time comment added last to the job (null is ignored).
  */
  public void putRealTimeComment(String key, String comment) {
    if (comment != null)
      getOrCreate(key).realTimeComment = comment;
  }

}

package syteto.webadmininterface;

import java.util.Hashtable;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.jobcontroller.JobPerformanceSet;
import syteto.jobcontroller.JobPerformanceSetItem;

/**
* The load-test jobs of single exec agents that the web admin shows live (WebAdmin.jobPerformanceTable),
* each under the key ExecAgentPerformanceSet.getKey(jobId, exec agent): the performance data
* last fetched from the exec agent, and the real-time comment last added to the job; the samples
* of the last fetches are kept for the live images (ExecAgentPerformanceDataImageWeblet).
*/
public class ExecAgentJobPerformanceTable {

  private static class Entry {
    ExecAgentPerformanceData performanceData = null;
    String realTimeComment = null;
  }

  private final Hashtable<String,Entry> table = new Hashtable<String,Entry>();

  private final ClusterJobPerformanceTable samples = new ClusterJobPerformanceTable();


  /**
  * Starts an empty entry for the job (an entry of the key is replaced).
  */
  public void createPerformanceSet(int jobId, ExecAgentConnectDataItem execAgent) {
    String key = ExecAgentPerformanceSet.getKey(jobId, execAgent);
    table.put(key, new Entry());
    samples.putPerformanceSet(key, new JobPerformanceSet(jobId, key));
  }

  public void remove(String key) {
    table.remove(key);
    samples.remove(key);
  }

  private synchronized Entry getOrCreate(String key) {
    Entry entry = table.get(key);
    if (entry == null) {
      entry = new Entry();
      table.put(key, entry);
      samples.putPerformanceSet(key, new JobPerformanceSet(-1, key));
    }
    return entry;
  }

  /**
  * Keeps the performance data fetched last for the job.
  */
  public void putPerformanceData(String key, ExecAgentPerformanceData performanceData) {
    getOrCreate(key).performanceData = performanceData;
    samples.putPerformanceData(key, new JobPerformanceSetItem(performanceData.getPassedUrlCalls(), (int) performanceData.getFailedLoops(), (int) performanceData.getFailedUrlCallsIgnoreError(), performanceData.getActiveThreads(), performanceData.getOutstandingRequests(), performanceData.isNearEndOfTest()));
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
    samples.putRealTimeComment(key, comment);
  }

  /**
  * The samples of the jobs, under the same keys.
  */
  public ClusterJobPerformanceTable getSamples() {
    return samples;
  }

}

package syteto.webadmininterface;

import java.util.Hashtable;

import syteto.jobcontroller.JobPerformanceSet;
import syteto.jobcontroller.JobPerformanceSetItem;

/**
* The cluster jobs that the web admin shows live (WebAdmin.clusterJobPerformanceTable): one
* JobPerformanceSet per cluster job and job controller. An unknown key reads as an empty set.
*/
public class ClusterJobPerformanceTable {

  private final Hashtable<String,JobPerformanceSet> table = new Hashtable<String,JobPerformanceSet>();


  public String getPerformanceSetKey(int clusterJobId, String jobControllerHost) {
    return JobPerformanceSet.getKey(clusterJobId, jobControllerHost);
  }

  public boolean hasPerformanceSet(int clusterJobId, String jobControllerHost) {
    return table.containsKey(getPerformanceSetKey(clusterJobId, jobControllerHost));
  }

  public void createPerformanceSet(int clusterJobId, String jobControllerHost) {
    JobPerformanceSet set = new JobPerformanceSet(clusterJobId, jobControllerHost);
    table.put(set.getKey(), set);
  }

  /** Keeps the set under the key (the exec agent jobs' keys, see ExecAgentJobPerformanceTable). */
  void putPerformanceSet(String key, JobPerformanceSet set) {
    table.put(key, set);
  }

  public void remove(String key) {
    table.remove(key);
  }

  private JobPerformanceSet getSet(String key) {
    JobPerformanceSet set = (key == null) ? null : table.get(key);
    return (set != null) ? set : new JobPerformanceSet(-1, "");
  }

  public void putPerformanceData(String key, JobPerformanceSetItem item) {
    JobPerformanceSet set = table.get(key);
    if (set != null)
      set.put(item);
  }

  public JobPerformanceSetItem getPerformanceData(String key) {
    return getSet(key).get();
  }

  public boolean isNearEndOfTest(String key) {
    return getSet(key).isNearEndOfTest();
  }

  public void putRealTimeComment(String key, String comment) {
    JobPerformanceSet set = table.get(key);
    if (set != null)
      set.putRealTimeComment(comment);
  }

  public String getRealTimeComment(String key) {
    return getSet(key).getRealTimeComment();
  }

  public float[] getWebTransactionRateDiffSet(String key) {
    return getSet(key).getWebTransactionRateDiffSet();
  }

  public long[] getFailedLoopsDiffSet(String key) {
    return getSet(key).getFailedLoopsDiffSet();
  }

  public long[] getFailedUrlCallsIgnoreErrorDiffSet(String key) {
    return getSet(key).getFailedUrlCallsIgnoreErrorDiffSet();
  }

  public int[] getActiveThreadsSet(String key) {
    return getSet(key).getActiveThreadsSet();
  }

  public int[] getOutstandingRequestsSet(String key) {
    return getSet(key).getOutstandingRequestsSet();
  }

}

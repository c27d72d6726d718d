package syteto.execagent;

import syteto.jobcontroller.JobPerformanceDataImageWeblet;
import syteto.webadmininterface.ClusterJobPerformanceTable;
import syteto.webadmininterface.WebAdmin;

/**
 * The live images of a load test on a single exec agent (transaction rate, failures, users), drawn
 * like the cluster job's images from the samples the web admin fetched from the exec agent
 * (WebAdmin.jobPerformanceTable, under ExecAgentPerformanceSet.getKey).
 */
public class ExecAgentPerformanceDataImageWeblet
  extends JobPerformanceDataImageWeblet
{
  protected ClusterJobPerformanceTable performanceTable()
  {
    return WebAdmin.jobPerformanceTable.getSamples();
  }
}

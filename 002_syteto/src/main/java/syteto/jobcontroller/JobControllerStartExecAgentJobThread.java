package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentInsufficientLicenseException;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.proxysniffer.Stdout;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

/**
 * Starts a new Exec Agent job.
 */
public class JobControllerStartExecAgentJobThread
  extends Thread
{
  /**
   * Fields without volatile are set only in the constructor, before start(), so run() and any
   * later reader see them as given.
   */
  private int clusterJobId = -1;
  private long execAgentId = -1;
  private long execAgentDeltaTime = -1;
  private int concurrentUsers = -1;
  private short totalClusterMembers = -1;
  private volatile String execAgentDescription = "";

  /**
   * These results are written by run() on this thread and read by the controller through the
   * getters. If startup fails before a step is reached, that field keeps its initial value.
   */
  private volatile int execAgentJobId = -1;
  private volatile ExecAgentConnectDataItem execAgentConnectDataItem = null;
  private volatile Exception startupException = null;
  private volatile ExecAgentStartJobResult execAgentStartJobResult = null;

  /**
   * Public constructor.
   */
  public JobControllerStartExecAgentJobThread(
    int clusterJobId, long execAgentId, long execAgentDeltaTime, int concurrentUsers,
    short totalClusterMembers )
  {
    this.clusterJobId = clusterJobId;
    this.execAgentId = execAgentId;
    this.execAgentDeltaTime = execAgentDeltaTime;
    this.concurrentUsers = concurrentUsers;
    this.totalClusterMembers = totalClusterMembers;
  }

  /**
   * Get cluster job ID.
   *
   *@return     This thread's associated cluster job ID.
   */
  public int getClusterJobId()
  {
    return clusterJobId;
  }

  /**
   * Get Exec Agent ID.
   *
   *@return     This thread's associated Exec Agent ID
   */
  public long getExecAgentId()
  {
    return execAgentId;
  }

  /**
   * Get delta time between local and remote system clock's time-of-day values
   * in seconds: positive value means remote system time is ahead.
   *
   *@return     Value indicating by the number of seconds how the Exec Agent's
   *            system time is lying ahead of the JobController's time (or
   *            behind, if given negative value).
   */
  public long getExecAgentDeltaTime()
  {
    return execAgentDeltaTime;
  }

  /**
   * Get description of the Exec Agent connect data item.
   *
   *@return    description of the Exec Agent connect data item
   */
  public String getExecAgentDescription()
  {
    return execAgentDescription;
  }

  /**
   * Get the number of concurrent users that should be spawned
   * by this thread's associated Exec Agent.
   *
   *@return   The number of concurrent users that should be spawned
   */
  public int getConcurrentUsers()
  {
    return concurrentUsers;
  }

  public short getTotalClusterMembers()
  {
    return totalClusterMembers;
  }

  /**
   * Get Exec Agent's job ID. Each job on the remote Exec Agent is given
   * a unique ID. This ID is used to reference the exact job.
   *
   *@return    Exec Agent's job ID
   */
  public int getExecAgentJobId()
  {
    return execAgentJobId;
  }

  /**
   * Get connection data item.
   *
   *@return    the connection data item read from the Exec Agent subdirectory
   *@see ExecAgentConnectDataItem
   */
  public ExecAgentConnectDataItem getExecAgentConnectDataItem()
  {
    return execAgentConnectDataItem;
  }

  /**
   * Get Exception. If any exception has been thrown, it will be
   * assigned to this thread instance and returned to the caller.
   *
   *@return the thrown Exception
   *@see Exception
   */
  public Exception getStartupException()
  {
    return startupException;
  }

  /**
   * Overwritten <code>run()</code> method from the Thread class.
   */
  public void run()
  {
    // Declared outside the try so the catch block can close whatever was opened before a failure.
    BufferedReader in = null;
    BufferedReader loadTestArgsIn = null;
    BufferedInputStream loadTestArgsBin = null;
    try
    {
      // The connect data is read first because its description and cluster member local ID feed
      // the job and the network connection below.
      String filename =
        JobControllerClientThread.getExecAgentSubdir( clusterJobId, execAgentId )
          + JobController.FILE_SEPARATOR + "execAgent.dat";
      in = new BufferedReader( new FileReader(filename) );
      execAgentConnectDataItem = ExecAgentConnectDataItem.readFromTextFile(in);
      in.close();

      String loadedFromLocalPath = null;
      String loadTestProgFilename = null;
      String loadTestProgArgs = null;
      boolean isZipped = false;

      String loadTestArgsFilename =
        JobControllerClientThread.getExecAgentInputFileName( clusterJobId, execAgentId );
      loadTestArgsIn = new BufferedReader( new FileReader(loadTestArgsFilename) );
      // The input file holds key=value lines. Keys match case-insensitively, blank lines are
      // skipped, and a repeated key overwrites the earlier value.
      String line = loadTestArgsIn.readLine();
      while( line != null )
      {
        line = line.trim();
        if( line.length() == 0 )
        {
          line = loadTestArgsIn.readLine();
          continue;
        }

        String key = "";
        String value = "";

        int n = line.indexOf("=");
        // A line without '=' or starting with '=' leaves key empty, matches nothing and is
        // ignored. "key=" yields an empty value.
        if( n > 0 )
        {
          key = line.substring( 0, n );
          if( n < line.length()-1 )
            value = line.substring(n+1);
        }

        if( key.equalsIgnoreCase("loadedFromLocalPath") )
          loadedFromLocalPath = value;
        if( key.equalsIgnoreCase("loadTestFilename") )
          loadTestProgFilename = value;
        if( key.equalsIgnoreCase("loadTestArgs") )
          loadTestProgArgs = value;
        if( key.equalsIgnoreCase("isZipped") )
        {
          // Any value other than "true" (in any case) clears the flag, so the last isZipped line
          // decides.
          if( value.equalsIgnoreCase("true") )
            isZipped = true;
          else
            isZipped = false;
        }

        line = loadTestArgsIn.readLine();
      }

      loadTestArgsIn.close();

      ExecAgentJob execAgentJob = null;
      byte[] loadTestByteCodeSet = null;

      if( !isZipped )
      {
        String classLoaderFilename =
          JobControllerClientThread.getExecAgentSubdir( clusterJobId, execAgentId )
          + JobController.FILE_SEPARATOR + loadTestProgFilename + ".class";

        File f = new File( classLoaderFilename );

        // The whole class file is held in memory; the array size is the file length at this
        // moment.
        int len = (int) f.length();
        loadTestByteCodeSet = new byte[ len ];
        int off = 0;
        loadTestArgsBin =
          new BufferedInputStream( new FileInputStream(f) );
        // read may return fewer bytes than asked, so loop until the array is full or the stream
        // ends; if the file shrank, the tail stays zero. For an empty file, read returns 0, off
        // equals len and the loop ends.
        int read = loadTestArgsBin.read( loadTestByteCodeSet, off, len - off );
        while( read != -1 )
        {
          off += read;
          if( off == len )
            break;
          read = loadTestArgsBin.read( loadTestByteCodeSet, off, len - off );
        }
        loadTestArgsBin.close();

        execAgentJob =
          new ExecAgentJob(
            loadedFromLocalPath,
            loadTestProgFilename,
            loadTestProgArgs,
            loadTestByteCodeSet,
            execAgentConnectDataItem.getDescription() );
      }
      else
      {
        String zipFilename =
          JobControllerClientThread.getExecAgentSubdir( clusterJobId, execAgentId )
          + JobController.FILE_SEPARATOR + loadTestProgFilename + ".zip";
        File f = new File(zipFilename);
        PopupDirectoryNavigatorMimeZippedLoadTestProgram srsZippedFile =
          new PopupDirectoryNavigatorMimeZippedLoadTestProgram( f );
        execAgentJob =
            new ExecAgentJob(
              loadedFromLocalPath,
              srsZippedFile,
              loadTestProgArgs,
              execAgentConnectDataItem.getDescription() );
      }
      // Set only once the job object is built, so after an earlier failure the getter still
      // returns the empty string.
      execAgentDescription = execAgentConnectDataItem.getDescription();

      execAgentJob.setClusterMemberLocalId( execAgentConnectDataItem.getClusterMemberLocalId() );
      execAgentJob.setTotalClusterMembers( totalClusterMembers );
      execAgentJob.setClusterJobId( clusterJobId );
      
      // connect and start execAgent job
      ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(
        execAgentConnectDataItem );

      // The order is fixed: transmit the job to get its ID, fetch the agent's key, then start the
      // job with both. The configured sleeps separate the steps.
      execAgentJobId = execAgentNetCmd.transmitJobRequest( execAgentJob );

      JobControllerProperties.sleep(
        JobController.jobControllerProperties.getStartExecAgentJobThreadTransmitJobDelay() );

      String secreteKey = execAgentNetCmd.getExecAgentPublicKey();

      JobControllerProperties.sleep(
        JobController.jobControllerProperties.getStartExecAgentJobThreadGetPublicKeyDelay() );

      execAgentStartJobResult =
        execAgentNetCmd.startJob(
          secreteKey, execAgentJobId );

      // start status 2: insufficient license
      if( execAgentStartJobResult.getStartStatus() == 2 )
      {
        // Thrown so the catch below reports it through getStartupException like any other startup
        // failure. Any other status is logged as started.
        throw new ExecAgentInsufficientLicenseException(
          execAgentStartJobResult.getFailureExceptionString() );
      }

      Stdout.log(
        "cluster job " +  clusterJobId + ": exec agent job " + execAgentJobId + " started" +
        " on '" + execAgentConnectDataItem.getDescription() + "'" );
    }
    catch( Exception e )
    {
      // Nothing is rethrown. The caller must check getStartupException after the thread ends,
      // because the job ID or result may already be set when a later step failed.
      startupException = e;
      e.printStackTrace();

      // Closes whichever streams are still open. On the normal path they were already closed, and
      // closing a BufferedReader or BufferedInputStream again has no effect.
      if( loadTestArgsIn != null )
      {
        try {
          loadTestArgsIn.close();
        } catch( Exception e2 )  {   // ignore
        }
      }
      if( loadTestArgsBin != null )
      {
        try {
          loadTestArgsBin.close();
        } catch( Exception e2 )  {   // ignore
        }
      }
      if( in != null )
      {
        try {
          in.close();
        } catch( Exception e3 )  {   // ignore
        }
      }
    }
  }
}

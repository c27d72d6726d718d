/*
 * Collects the per-agent .prxres result files of one cluster job and merges them into one
 * aggregated result file. The constructor looks up the job's agent list, cluster members, input
 * file and status through JobControllerClientThread. It then downloads every .prxres file from
 * each member that has users, filling four vectors whose entry ii describes one downloaded file.
 * executeAggregate must be called afterwards: it reloads those files, shifts each one by its
 * agent's time delta, merges them and writes the result into the job directory. The shared
 * ClusterJobStatus records a status code during the download and the merged agent ids, and it is
 * stored back at the end of executeAggregate.
 */
package syteto.jobcontroller;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class AggregatePerformanceData
    {
    private int clusterJobId = -1;
    private ClusterJobInputFile clusterJobInputFile = null;
    private ExecAgentClusterData clusterData = null;
    private ClusterJobStatus clusterJobStatus = null;
    /**
     * outputNameVector, outputFileVector, execAgentIdVector and execAgentDescVector are always
     * appended together in the constructor, so entry ii of each describes the same downloaded
     * file; executeAggregate depends on that alignment.
     */
    private Vector outputNameVector = new Vector(); 
    private Vector outputFileVector = new Vector();
    private Vector execAgentIdVector = new Vector();
    private Vector execAgentDescVector = new Vector();
    /**
     * Stays null until executeAggregate writes an aggregated file, and then holds only the file
     * name without the job directory.
     */
    private String outputFileName = null;

    public AggregatePerformanceData( int clusterJobId ) throws IOException
        {
        this.clusterJobId = clusterJobId;
        ExecAgentConnectDataList execAgentConnectDataList = JobControllerClientThread.getExecAgentList( clusterJobId );
        clusterData = JobControllerClientThread.getClusterData( clusterJobId );
        ExecAgentClusterDataMember[] execAgentClusterDataMember = clusterData.getMembers();
        clusterJobInputFile = JobControllerClientThread.getJobInputFile( clusterJobId );
        clusterJobStatus = JobControllerClientThread.getClusterJobStatus( clusterJobId );
        // Status 1 is set before any download and the agent id list is cleared; each failure below
        // sets 2, and nothing in this class sets 1 again, so one failing member leaves 2 for the
        // whole job.
        clusterJobStatus.setAggregatePerformanceDataStatus( 1 );
        clusterJobStatus.clearAggregatePerformanceDataExecAgentId();
        // Download the .prxres files for each ExecAgent
        for ( int ii = 0; ii < execAgentClusterDataMember.length; ii++ )
            {
            // Members with no concurrent users are skipped entirely: they add no entry and do not
            // change the status.
            if ( execAgentClusterDataMember[ii].getConcurrentUsers() > 0)
                {
                BufferedOutputStream outStream = null;
                // Any exception for one member is caught below, so the remaining members are still
                // processed.
                try
                    {
                    // First Check the status of the ExecAgent
                    String startStatusFileName = JobControllerClientThread.getExecAgentJobStartStatusFileName( clusterJobId, execAgentClusterDataMember[ii].getExecAgentId() );
                    ExecAgentJobStartStatus status = new ExecAgentJobStartStatus();
                    status.readFromTextFile( startStatusFileName );
                    // Only a final start status of 4 leads to a download; any other value sets
                    // status 2 in the else branch.
                    if ( status.getFinalStatus() == 4 )
                        {
                        ExecAgentConnectDataItem execAgentConnectDataItem = execAgentConnectDataList.getDataItem( execAgentClusterDataMember[ii].getExecAgentId() );
                        ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd( execAgentConnectDataItem );
                        ExecAgentJobFileItem[] items = execAgentNetCmd.getJobDirectoryLookup( status.getExecAgentJobId() );
                        boolean foundPrxResFile = false;
                        // Every file in the agent's job directory that ends in .prxres is fetched,
                        // so one agent can add several entries, each repeating its id and
                        // description.
                        for ( int jj = 0; jj < items.length; jj++ )
                            {
                            if ( items[jj].getFileName().endsWith( ".prxres" ) )
                                {
                                foundPrxResFile = true;
                                byte[] data = execAgentNetCmd.acquireJobFile( status.getExecAgentJobId(), items[jj].getFileName() ); 
                                // The local copy keeps the remote file name, placed under that
                                // agent's own subdirectory of the job.
                                String dstFileName = JobControllerClientThread.getExecAgentSubdir( clusterJobId, execAgentClusterDataMember[ii].getExecAgentId() ) + JobController.FILE_SEPARATOR + items[jj].getFileName();
                                outStream = new BufferedOutputStream( new FileOutputStream( dstFileName ));
                                outStream.write( data );
                                outStream.flush();
                                outStream.close();
                                outputNameVector.addElement( items[jj].getFileName() );
                                outputFileVector.addElement( dstFileName );
                                execAgentIdVector.addElement( new Long( execAgentClusterDataMember[ii].getExecAgentId() ));
                                execAgentDescVector.addElement( execAgentConnectDataList.getDataItem( execAgentClusterDataMember[ii].getExecAgentId() ).getDescription() );
                                }
                            }
                        // An agent that passed the status check but offered no .prxres file also
                        // sets status 2, even though it added no entry.
                        if ( foundPrxResFile == false ) 
                            {
                            clusterJobStatus.setAggregatePerformanceDataStatus( 2 );
                            }
                        }
                    else
                        {
                        clusterJobStatus.setAggregatePerformanceDataStatus( 2 );
                        }
                    }
                catch ( Exception e )
                    {
                    // Closes a stream left open by a failed write, ignoring any error while
                    // closing.
                    if ( outStream != null ) { try { outStream.close(); } catch ( Exception zz ) { } }
                    clusterJobStatus.setAggregatePerformanceDataStatus( 2 );
                    e.printStackTrace();
                    }
                }
            }
        }

    /**
     * Works only on the files the constructor downloaded; with none it returns at once, leaving
     * outputFileName null and the job status unsaved.
     */
    public void executeAggregate() throws IOException
        {
        String dynaTraceSessionName = JobControllerClientThread.getDynaTraceSessionName( clusterJobId );
        PerformanceData[] performanceData = new PerformanceData[ outputFileVector.size() ];
        if ( performanceData.length == 0 ) { return; }; 
        for ( int ii = 0; ii < performanceData.length ; ii++ ) 
            {
            performanceData[ii] = new PerformanceData();
            performanceData[ii].readObjectFromFile( (String) outputFileVector.elementAt(ii) );
            // When the job has a session name, it is added to each member's test description.
            if ( dynaTraceSessionName != null )
                {
                performanceData[ii].addTestDescription( "dynaTrace Session = " + dynaTraceSessionName );
                }
            long execAgentId = ((Long) execAgentIdVector.elementAt( ii )).longValue();
            ExecAgentJobStartStatus execAgentJobStartStatus = JobControllerClientThread.getExecAgentJobStartStatus( clusterJobId, execAgentId );
            // The agent's recorded delta time is negated before the correction, e.g. a delta of
            // 1500 shifts that member's times by -1500.
            performanceData[ii].correctClusterMemberTime( execAgentJobStartStatus.getExecAgentDeltaTime() * -1L );
            // Each merged agent id is recorded in the status; an agent that supplied two files is
            // added twice.
            clusterJobStatus.addAggregatePerformanceDataExecAgentId( execAgentId );
            }
        PerformanceData aggregated = new PerformanceData();
        aggregated.setCusterName( clusterData.getClusterName() );
        aggregated.setClusterJobId( clusterJobId );
        // Names and descriptions are read at the same index as the file, which relies on the
        // aligned vectors.
        for ( int ii = 0; ii < performanceData.length; ii++ )
            {
            performanceData[ii].setClusterJobId( clusterJobId );
            aggregated.addClusterMemberPerformanceData( performanceData[ii], (String) outputNameVector.elementAt( ii ), (String) execAgentDescVector.elementAt(ii) );
            }  
        // Both merges run only after every member has been added to the aggregate.
        aggregated.mergePerformanceDataSnapshots(); 
        aggregated.mergeDataCollectionSets(); 
        // Built from the test file name, the sanitized cluster name, the aggregate's start date
        // and the total user count, e.g. test MyTest, cluster 'Lab 1' and 100 users give
        // MyTest_Lab_1_<date>_100u.prxres.
        String aggPerformanceDataFileName = clusterJobInputFile.getLoadTestFilename() + "_" + clusterNameToFileString( clusterData.getClusterName() ) + "_" + ZoneTime.dateToFileString( new Date( aggregated.getStartDate() ), true, false ) + "_" + clusterData.getTotalConcurrentUsers() + "u.prxres";
        aggregated.writeObjectToFile( JobControllerClientThread.getJobDirectory ( clusterJobId ) + JobController.FILE_SEPARATOR + aggPerformanceDataFileName );
        outputFileName = aggPerformanceDataFileName;
        // Stores the status updated above, including the merged agent ids.
        JobControllerClientThread.setClusterJobStatus( clusterJobId, clusterJobStatus );
        }

    public String getOutputFileName()
        {
        return outputFileName;
        }
    
    /**
     * Keeps ASCII letters, digits and '-' and replaces every other character with '_', one for
     * one, so the length does not change; 'Lab/East 2' becomes 'Lab_East_2'.
     */
    private static String clusterNameToFileString( String msg )
        {
        StringBuffer rc = new StringBuffer( msg.length() );
        for ( int ii = 0; ii < msg.length(); ii++ )
            {
            char ch = msg.charAt( ii );
            if ( ch >= '0' && ch <= '9' ) { rc.append( ch ); continue; }
            if ( ch >= 'A' && ch <= 'Z' ) { rc.append( ch ); continue; }
            if ( ch >= 'a' && ch <= 'z' ) { rc.append( ch ); continue; }
            if ( ch == '-' ) { rc.append( ch ); continue; }
            rc.append( '_' );
            continue;
            }
        return rc.toString();
        }


    }

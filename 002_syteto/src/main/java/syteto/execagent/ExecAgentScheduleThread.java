package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

//----------------------------------------------------------------------------------------------------------------------------------
// this thread takes care of the scheduled job execution points
//----------------------------------------------------------------------------------------------------------------------------------

public class ExecAgentScheduleThread extends Thread
{

   // declare static variables
   private static long SCHEDULE_INTERVAL=30000;                // 30 seconds
   private static long SCHEDULE_DELTA_TIME_TOO_LARGE=600000;   // 10 minutes
   
   // declare variables
   boolean          debug=false;

   //----------------------------------------------------------------------------------------------------------------------------------
   // constructor
   //----------------------------------------------------------------------------------------------------------------------------------

   //-----------------------------------------------------------------------------
   public ExecAgentScheduleThread(boolean debug)
   //-----------------------------------------------------------------------------
   {
      this.debug=debug;
   }

   //----------------------------------------------------------------------------------------------------------------------------------
   // methods
   //----------------------------------------------------------------------------------------------------------------------------------

   //-----------------------------------------------------------------------------
   public void run()
   //-----------------------------------------------------------------------------
   {
      // set the name of the thread
      Thread.currentThread().setName("J-SCHEDULE");

      // sleep on start for the schedule interval tick count
      try { Thread.currentThread().sleep(SCHEDULE_INTERVAL); } catch (InterruptedException e) { }

      // loop for thread execution
      while (true)
      {
         // sample the current time to measure how long the scheduling step takes
         long scheduleCheckStartTime=System.currentTimeMillis();

         // trigger the scheduling step
         if (debug) Stdout.log("--- checking jobs for scheduling  ---");
         try
         {
            getScheduleJobsFromDisk();
         }
         catch(Exception e) {if (debug) Stdout.log(e);}

         // sample the current time to measure how long the scheduling task took and compute differential
         long diff=System.currentTimeMillis()-scheduleCheckStartTime;

         // sleep only if the task did not already processed for an amount of time longer wanted
         if (diff<SCHEDULE_INTERVAL)
         {
            try { Thread.currentThread().sleep(SCHEDULE_INTERVAL-diff); } catch (InterruptedException e) { }
         }
      }
   }

   //-----------------------------------------------------------------------------
   public void getScheduleJobsFromDisk()
   //-----------------------------------------------------------------------------
   {
      // get the list of entries in the working directory
      ExecAgentJobFileItem[] fileItems=ExecAgentClientThread.getWorkingDirectoryLookup(null);

      // filter job directories
      Vector jobDirectories=new Vector();

      for (int i=0;i<fileItems.length;i++)
      {
         // check type and naming convention
         if (isJobDirectory(fileItems[i]))
         {
            // extract job id
            int jobId=getJobId(fileItems[i]);
            if (jobId!=-1)
            {
               // update current item with the job id
               fileItems[i].setJobId(jobId);

               jobDirectories.addElement(fileItems[i]);
            }
         }
      }

      // process the job directory to trigger scheduling on markes items
      for (int i=0;i<jobDirectories.size();i++)
      {
         try
         {
            ExecAgentJobFileItem fileItem=(ExecAgentJobFileItem)jobDirectories.elementAt(i);
            int jobId=fileItem.getJobId();

            if (!ExecAgentJob.isConfiguredJob(jobId)) continue;

            // check if the job is pending (status -2)
            if (ExecAgentClientThread.getJobStatus(fileItem.getJobId())==-2)
            {
               // read in the job
               ExecAgentJob job=ExecAgentJob.readJobDataFromDisk(jobId);
   
               // check for the presence of a schedule time
               if (job.getScheduleTime()==-1) continue;
               else if (debug) Stdout.log("job "+jobId+" marked for scheduling at "+ZoneTime.dateToShortString(new Date(job.getScheduleTime()),false));
   
               // check if the schedule file is ready to be launched
               boolean launch=false;
               if (job.getScheduleTime()<System.currentTimeMillis())
               { 
                  // check if the delta time with the scheduling time point is too large
                  long delta=System.currentTimeMillis()-job.getScheduleTime();
                  if (delta>SCHEDULE_DELTA_TIME_TOO_LARGE)
                  {
                     Stdout.log("*** Information: scheduling for pending job "+jobId+" cancelled - schedule point in time expired since "+Lib.formatElapsedSeconds(Math.round(delta/1000.0f))+" ***");
                     ExecAgentJob.removeScheduleTime(jobId);
                  }
                  else launch=true;
               }
   
               // if we have to launch the job, read the data file and start the job
               if (launch)
               {
                  // read the schedule data file for the job
                  byte[] scheduleData=ExecAgentJob.readScheduleDataFile(jobId);
                  if (scheduleData!=null)
                  {
                     DataInputStream dis=new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(scheduleData)));
   
                     ObjectTransfer.readObjectString(dis);  // skipped
                     String sourceFile=ObjectTransfer.readObjectString(dis);
                     int tmpJobId=dis.readInt();
                     dis.readLong(); // skipped
                     long tmpScheduleTime=dis.readLong();
                     boolean ticketExists=dis.readBoolean();
                     ExecAgentTicket ticket=null;
                     String ticketPassword=null;
                     if (ticketExists)
                     {
                        ticket=new ExecAgentTicket();
                        ticket.readObject(dis,false);
                        ticketPassword=ObjectTransfer.readObjectString(dis);
                     }
   
                     dis.close();
   
                     // sanity check on read parameters
                     if (tmpJobId!=jobId || tmpScheduleTime!=job.getScheduleTime())
                     {
                        throw new RuntimeException("*** Error: integrity check failed for 'schedulejob_"+jobId+".dat' ***");
                     }
   
                     // start the job with the read parameters
                     startJob(jobId,sourceFile,ticket,ticketPassword);
                  }
                  else if (debug) Stdout.log("*** Error: unable to read data or file not found 'schedulejob_"+jobId+".dat' ***");
               }
            }
         }
         catch(Exception e) { Stdout.log(e); }
      }
   }

   //-----------------------------------------------------------------------------
   public void startJob(int jobId, String sourceFile, ExecAgentTicket ticket, String ticketPassword)
   //-----------------------------------------------------------------------------
   {
      try
      {
         // get the local host interface bind address
         String execAgentHost="127.0.0.1";
         if (ExecAgent.getExecAgentBindAddress()!=null) execAgentHost=ExecAgent.getExecAgentBindAddress();

         // derive the connection parameters for a local call
         ExecAgentConnectDataItem connectData=new ExecAgentConnectDataItem(
            "Job Scheduler: Local Exec Agent",
            execAgentHost,
            ExecAgent.getDispatcherPort(),
            ExecAgent.getExecAgentProtocol(),
            ExecAgent.getExecAgentAuthUsername(),
            ExecAgent.getExecAgentAuthPassword());

         // set the ticket if present
         if (ticket!=null) connectData.setServiceProviderTicket(ticket);

         // create a new local exec agent transaction
         ExecAgentNetCmd netCmd=new ExecAgentNetCmd(connectData);

         // send job to local exec agent to trigger execution
         ExecAgentStartJobResult result=netCmd.startJob(ExecAgentKeyPair.getPublicKey(),sourceFile,jobId,ticketPassword);
         Stdout.log("start of job "+jobId+" triggered. status = "+ExecAgentStartJobResult.startStatusToString(result.getStartStatus()));
      }
      catch(Exception e)
      {
         Stdout.log("*** Error: start of job "+jobId+" failed ***");
         Stdout.log(e);
      }
   }

   //-----------------------------------------------------------------------------
   private boolean isJobDirectory(ExecAgentJobFileItem item)
   //-----------------------------------------------------------------------------
   {
      // check if it is a directory
      if (!item.isDirectory()) return(false);

      // check the naming scheme
      if (!item.getFileName().startsWith("job_")) return(false);

      // otherwise return true
      return(true);
   }

   //-----------------------------------------------------------------------------
   private int getJobId(ExecAgentJobFileItem item)
   //-----------------------------------------------------------------------------
   {
      // get the filename
      String fileName=item.getFileName();

      // extract the job id from the file name
      int pos=fileName.lastIndexOf("_");
      if (pos<=0) return(-1);
      String jobIdStr=fileName.substring(pos+1);

      // convert to integer
      int jobId=-1;
      try { jobId=Integer.valueOf(jobIdStr).intValue(); }
      catch(NumberFormatException e) { return(-1); }

      return(jobId);
   }

}

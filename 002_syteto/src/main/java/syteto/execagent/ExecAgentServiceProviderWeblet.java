/*
 * Serves an HTML admin page for an exec agent running as a service provider, and refuses with 403
 * on any other local ticket type. A request is authenticated either by a cookie holding a hash
 * derived from the service provider password or by posting that password, and failures are slowed
 * down through a counter shared in ExecAgent. Once authenticated, an optional action (blacklisting
 * a ticket or aborting a job) runs before any output, so the page rendered afterwards already
 * reflects it. The page then lists running jobs found as "job_<id>" directories in the working
 * directory, the ticket blacklist and the cumulated traffic per ticket.
 */
package syteto.execagent;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Vector;

public class ExecAgentServiceProviderWeblet implements HttpdWebletInterface
{
   //-----------------------------------------------------------------------------------------------------------------------------------
   // Const data
   //-----------------------------------------------------------------------------------------------------------------------------------

   private static final String AUTH_COOKIE_NAME="prxServiceProvider";

   /**
    * Random salt drawn once per class load, so auth cookies issued before a restart no longer
    * match and the user must enter the password again.
    */
   private static final String AUTH_TOKEN_SALT=Long.toHexString(new SecureRandom().nextLong());

   //-----------------------------------------------------------------------------------------------------------------------------------
   // Methods
   //-----------------------------------------------------------------------------------------------------------------------------------

   //-----------------------------------------------------------------------------
   public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception
   //-----------------------------------------------------------------------------
   {
      // check if we are a service provider (local ticket type 4)
      if (ExecAgent.ticketManager.getLocalTicketType()!=4)
      {
         // The weblet is available only in service provider mode (local ticket type 4); other
         // modes get an empty 403 and nothing else is evaluated.
         res.setStatus(403,"Forbidden");
         return;
      }

      // flag to monitor authentication status
      boolean authenticated=false;
      
      // check for authentication
      String cookieValue=req.getCookieValue(AUTH_COOKIE_NAME);
      // The cookie is compared with the token recomputed now, so changing the password or
      // restarting the agent invalidates existing cookies.
      if (cookieValue!=null && cookieValue.equals(getAuthToken())) authenticated=true;

      // check for authentication
      if (!authenticated && req.getParameter("auth")!=null)
      {
         // A posted password replaces a missing or stale cookie; on a match a fresh token cookie
         // is set, scoped to this weblet's path.
         if (req.getParameterString("auth").compareTo(ExecAgent.serviceProviderPassword)==0)
         {
            authenticated=true;
            res.setTransientCookie(AUTH_COOKIE_NAME,getAuthToken(),"/syteto/execagent/ExecAgentServiceProviderWeblet",false);
         }
      }

      // no authentication - show a password field
      if (!authenticated)
      {
         // increment the authentication attampt counter
         ExecAgent.serviceProviderAuthFailCount++;

         // sleep longer with each failed attempt
         Thread.currentThread().sleep(1000*ExecAgent.serviceProviderAuthFailCount*ExecAgent.serviceProviderAuthFailCount);

         // Any unauthenticated request, including a first visit with no password posted, counts as
         // a failure before this form is shown; the form posts back to the same request path.
         res.println("<HTML>");
         res.println("<BODY>");
         res.println("<FORM ACTION=\"" + Lib.toHtmlText(req.getRequest()) + "\" METHOD=POST>");
         res.println("<INPUT TYPE=\"PASSWORD\" autocomplete=\"off\" NAME=\"auth\">");
         res.println("<INPUT TYPE=\"SUBMIT\">");
         res.println("</FORM>");
         res.println("</BODY>");
         res.println("</HTML>");
         return;
      }

      // reset the authentication counter
      ExecAgent.serviceProviderAuthFailCount=0;

      // check for the action parameter
      String action=req.getParameterString("action");

      // check for add to blacklist
      if (action.equalsIgnoreCase("addToBlacklist"))
      {
         // get the ticket Id
         int ticketId=req.getParameterAsInt("blacklistId");
         // Ticket ids of zero or below are ignored, which also covers a missing or non-numeric
         // field if getParameterAsInt yields zero for it.
         if (ticketId>0) ExecAgent.ticketBlackListThread.addTicketToBlackList(ticketId,true);
      }

      // check to abort a job
      if (action.equalsIgnoreCase("abortJob"))
      {
         // get the job id
         int jobId=req.getParameterAsInt("jobId");

         // Only positive job ids are aborted; the message passed here is what the job records as
         // its abort reason.
         if (jobId>0)
         {
            // abort running job
            ExecAgentJob.abortRunningJobWithMessage(jobId,"*** job "+jobId+" aborted by service provider ***");
         }
      }

      // output the header
      res.println("<HTML>");
      res.println("<HEAD>");
      res.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      res.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      // Title and heading show the local IP and the dispatcher port, so several agents on one host
      // can be told apart.
      res.println("<TITLE>PRX Exec Agent on " + Lib.getLocalHostIpAddress() + " (" + ExecAgent.getDispatcherPort() + ")</TITLE>");
      res.println("<STYLE TYPE=\"text/css\">");
      res.println("<!--");
      res.println("body,p,a,ul,ol,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
      res.println("//-->");
      res.println("</STYLE>");
      res.println("</HEAD>");
      res.println("<BODY>");
      res.println("<FONT SIZE=+1><B>Exec Agent on " + Lib.getLocalHostIpAddress() + ":" + ExecAgent.getDispatcherPort() + " (Service Provider Mode) - Host '" + Lib.toHtmlText(Lib.getLocalHostName()) + "'</FONT></B><BR>");
      res.println("<HR SIZE=1>");
      
      // display the load test directory
      res.println("Job Directory: " + Lib.toHtmlText(ExecAgent.getWorkingDirectory()) + "<BR>");
      res.println("<HR SIZE=1>");
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.println("<TD NOWRAP><A HREF=\"" + Lib.toHtmlText(req.getRequest()) + "\">Refresh Display</A>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      res.println("<TD NOWRAP>");
      // Posts back to this weblet with action=addToBlacklist and the id from the text field, which
      // is handled above on the next request.
      res.println("<FORM style=\"display: inline\" ACTION=\"" + Lib.toHtmlText(req.getRequest()) + "\" METHOD=POST>");
      res.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addToBlacklist\">");
      res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"#DDDDDD\"><TR>");
      res.println("<TD NOWRAP>&nbsp;Add Ticket to Blacklist: ID =&nbsp;</TD>");
      res.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=6 NAME=\"blacklistId\"></TD>");
      res.println("<TD NOWRAP>&nbsp;</TD>");
      res.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Add\"></TD>");
      res.println("</TR></TABLE>");
      res.println("</FORM>");
      res.println("</TD>");
      res.println("</TR></TABLE>");

      // display jobs
      displayActiveJobs(req,res);

      // display the ticket blacklist
      displayTicketBlacklist(res);

      // display the max traffic table
      displayMaxTrafficTable(res);

      // terminate the query
      res.println("</BODY>");
      res.println("</HTML>");
   }

   //-----------------------------------------------------------------------------
   private static String getAuthToken() throws Exception
   //-----------------------------------------------------------------------------
   {
      // The token is the SHA-256 of salt plus password, rendered as 64 lowercase hex characters,
      // so the cookie never carries the password itself.
      MessageDigest md=MessageDigest.getInstance("SHA-256");
      byte[] digest=md.digest((AUTH_TOKEN_SALT+ExecAgent.serviceProviderPassword).getBytes("UTF-8"));
      StringBuffer sb=new StringBuffer();
      // OR-ing 0x100 forces three hex digits and substring(1) drops the leading "1", keeping
      // leading zeros: byte 0x0a becomes 0x10a, "10a", then "0a".
      for (int i=0;i<digest.length;i++) sb.append(Integer.toHexString((digest[i]&0xff)|0x100).substring(1));
      return(sb.toString());
   }

   //-----------------------------------------------------------------------------
   private void displayActiveJobs(HttpRequest req, HttpResponse res)
   //-----------------------------------------------------------------------------
   {
      // get the list of entries in the working directory
      ExecAgentJobFileItem[] fileItems=ExecAgentClientThread.getWorkingDirectoryLookup(null);

      // filter job directories
      Vector jobDirectories=new Vector();

      // Keeps only entries that are directories named "job_<number>" and stores the parsed id on
      // each item for the loop below.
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

      // display a title
      res.println("&nbsp;<BR>");
      res.println("<B>List of Running Jobs:</B><BR>");
      res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
      res.println("<TR>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>State</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Job ID</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Ticket ID</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Started</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Elapsed</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Traffic (Bytes)</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Remote IP</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Users</B>&nbsp;</TD>");
      res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Command</B>&nbsp;</TD>");
      res.println("</TR>");

      // list the running jobs of the job directory
      int running=0;
      // The status comes from ExecAgentClientThread and not from the job file; only states 0 and
      // -1 produce a row.
      for (int i=0;i<jobDirectories.size();i++)
      {
         // get the item representing the current job
         ExecAgentJobFileItem fileItem=(ExecAgentJobFileItem)jobDirectories.elementAt(i);

         // get the job state
         int jobState=ExecAgentClientThread.getJobStatus(fileItem.getJobId());

         // display only running (0) and stopping (-1) jobs
         if (jobState==0 || jobState==-1)
         {
            // The counter is raised before the job file is read, so a job whose data fails to load
            // still counts as running even though it gets no row.
            running++;
            String backGroundColor="#A3D8EE";
            // Stopping jobs (-1) get a red background, running jobs (0) a blue one.
            if (jobState==-1) backGroundColor="#F8BFBF";

            try
            {
               // An IOException here skips the whole row and only prints a stack trace; the rest
               // of the table is still rendered.
               ExecAgentJob job=ExecAgentJob.readJobDataFromDisk(fileItem.getJobId());

               res.println("<TR>");

               // display the job state
               res.println("<TD NOWRAP BGCOLOR=\""+backGroundColor+"\">&nbsp;"+Lib.toHtmlText(ExecAgentJob.jobStatusToString(jobState))+"&nbsp;</TD>");

               // job id and abort button
               String baseUrl=req.getRequest()+"?action=abortJob&jobId="+fileItem.getJobId();
               // The abort link targets this weblet with action=abortJob; escaping the URL turns
               // the "&" into "&amp;" so the href stays valid HTML.
               res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+fileItem.getJobId()+"&nbsp;<A HREF=\""+Lib.toHtmlText(baseUrl)+"\">abort</A>&nbsp;</TD>");

               // ticket id
               res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+job.getTicketId()+"&nbsp;</TD>");

               // start time
               if (job.getExecStartTime()>0)
               {
                  // A start time of zero or less means the job has not started executing yet, so
                  // both Started and Elapsed show "---".
                  res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+Lib.toHtmlText(ZoneTime.dateToShortString(new Date(job.getExecStartTime()),ZoneTime.getDefaultTimeZone(),false))+"&nbsp;</TD>");
               }
               else res.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;---&nbsp;</TD>");
               
               // elapsed
               if (job.getExecStartTime()>0) res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+Lib.formatElapsedSeconds((int)((System.currentTimeMillis()-job.getExecStartTime())/1000))+"&nbsp;</TD>");
               else res.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;---&nbsp;</TD>");

               // traffic
               long bytes=ExecAgentJob.getCumulatedTraffic(fileItem.getJobId());
               // Cumulated traffic of zero shows as "---" instead of "0".
               if (bytes>0) res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+Lib.formatLong(bytes)+"&nbsp;</TD>");
               else res.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;---&nbsp;</TD>");

               // remote ip
               res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+job.getLoadedFromIP()+"&nbsp;</TD>");

               // display the number of users
               res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+job.getConcurrentUsers()+"&nbsp;</TD>");

               // command line
               res.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+Lib.toHtmlText(job.getLoadTestFilename()+" "+job.getLoadTestArgs())+"&nbsp;</TD>");

               res.println("</TR>");
            }
            catch(IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      res.println("</TABLE>");

      // Shown only when no job was in state 0 or -1; the empty table header is printed above it
      // either way.
      if (running==0) res.println("[no running jobs]<BR>");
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
      // A missing underscore yields -1; with the "job_" prefix already checked, the underscore is
      // at index 3 or later.
      if (pos<=0) return(-1);
      // Takes the text after the last underscore: "job_42" gives "42", and "job_a_7" gives "7".
      String jobIdStr=fileName.substring(pos+1);

      // convert to integer
      int jobId=-1;
      // A non-numeric suffix, or an empty one as in "job_", throws NumberFormatException and the
      // entry is rejected with -1.
      try { jobId=Integer.valueOf(jobIdStr).intValue(); }
      catch(NumberFormatException e) { return(-1); }

      return(jobId);
   }

   //-----------------------------------------------------------------------------
   private void displayTicketBlacklist(HttpResponse res)
   //-----------------------------------------------------------------------------
   {
      res.println("&nbsp;<BR>");
      res.println("<B>List of Blacklisted Tickets:</B><BR>");

      // get the blacklist from the blacklist manager
      int[] blacklistedTickets=ExecAgent.ticketBlackListThread.getTicketBlacklist();

      // Ticket ids come straight from the blacklist thread in the order it returns them; no
      // sorting is applied here.
      if (blacklistedTickets.length==0) res.println("[no blacklist entries]<BR>");
      else 
      {
         res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
         for (int i=0;i<blacklistedTickets.length;i++)
         {
            res.println("<TR><TD NOWRAP><FONT COLOR=\"RED\">- Ticket ID "+blacklistedTickets[i]+"</FONT></TD></TR>");
         }

         res.println("</TABLE>");
      }
   }

   //-----------------------------------------------------------------------------
   private void displayMaxTrafficTable(HttpResponse res)
   //-----------------------------------------------------------------------------
   {
      res.println("&nbsp;<BR>");
      res.println("<B>List of Cumulated Traffic per Ticket:</B><BR>");

      // get the ticket list
      Integer[] ticketList=ExecAgent.maxTrafficTable.getTicketList();

      // Unlike the blacklist, the traffic table is sorted before display through
      // ExecAgentTicketMaxTrafficTable.sortTicketList.
      if (ticketList.length==0) res.println("[no ticket traffic data]<BR>");
      else 
      {
         // sort the ticket list
         ExecAgentTicketMaxTrafficTable.sortTicketList(ticketList);

         res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
         res.println("<TR>");
         res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Ticket ID</B>&nbsp;</TD>");
         res.println("<TD NOWRAP BGCOLOR=\"#DDDDDD\">&nbsp;<B>Traffic (MB)</B>&nbsp;</TD>");
         res.println("</TR>");

         for (int i=0;i<ticketList.length;i++)
         {
            res.println("<TR>");
            res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+ticketList[i].intValue()+"&nbsp;</TD>");
            // Traffic is shown in megabytes with one decimal place, as returned by getTrafficMb
            // for the ticket id.
            res.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEEEEE\">&nbsp;"+Lib.formatFloat(ExecAgent.maxTrafficTable.getTrafficMb(ticketList[i].intValue()),1)+"&nbsp;</TD>");
            res.println("</TR>");
         }

         res.println("</TABLE>");
      }
   }
}

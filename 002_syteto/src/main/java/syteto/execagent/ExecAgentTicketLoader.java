/*
 * Finds, reads, checks and rewrites the exec agent license ticket, and also reads an optional logo
 * file. Every lookup probes the same places in the same order: the user home directory, the
 * working directory, the parent of the java.home directory and then a classpath resource.
 * loadFromFile and loadFromUpload both hand the candidate ticket to verifyTicketOnLoad, which runs
 * its checks in a fixed order and nulls the ticket on the first failure. Only full success sets
 * ticketLoaded, which getLoadedTicket and writeTicketToFile both require. Progress and errors go
 * to the inherited log, which main prints with dumpLog.
 */
package syteto.execagent;

import syteto.jobcontroller.JobControllerClientThread;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.RunsOnAmazonCloudThread;
import syteto.utils.LogVector;
import syteto.utils.ParseArgs;
import syteto.utils.ZoneTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExecAgentTicketLoader extends LogVector
{
  /**
   * Resolved by readFile through the same four-place search used for the ticket.
   */
  static final String SERVICE_PROVIDER_LOGO_FILE = "ServiceProviderLogo.gif";
  
  /**
   * Platform separator used to build every candidate path in this class.
   */
  public static final String FILE_SEP = System.getProperty("file.separator");
  public static final String EXEC_AGENT_TICKET_FILE = "ExecAgentTicket.dat";
  /**
   * writeTicketToFile derives the backup path by swapping the trailing ticket file name for this
   * name, so the backup lands beside the ticket it copies.
   */
  public static final String EXEC_AGENT_TICKET_FILE_BACKUP = "ExecAgentTicket_Backup.dat";
  
  /**
   * Passed to hasMaxValidDays both when an upload is accepted and in the cloud check of
   * verifyTicketOnLoad.
   */
  public static final int ACCEPT_MAX_UPLOADED_SITE_LICENSE_DAYS = 93 + 3; // 3 months + 3 days buffer
  
  /**
   * Set to true only at the end of a fully successful verifyTicketOnLoad.
   */
  private boolean ticketLoaded = false;
  /**
   * Holds the candidate ticket even while it is still unverified, which is why getLoadedTicket
   * also checks ticketLoaded.
   */
  private ExecAgentTicket ticket = null;
  
  // extra days a ticket is accepted before its start date (see ticketStartDateValidExtraDays)
  private static int SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE = 7;
  
  // extra days a ticket is accepted after its end date (see ticketEndDateValidExtraDays)
  private static int SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER = 7;
  
  public ExecAgentTicketLoader() 
  {
  }
  
  /**
   * Returns null until a load has passed every check in verifyTicketOnLoad.
   */
  public ExecAgentTicket getLoadedTicket()
  {
    if (ticketLoaded) return ticket;
    else return null;
  }
  
  /**
   * Stops at the first existing file in the search order, so a ticket in the home directory hides
   * one in the working directory. The port is only forwarded to verification for tickets bound to
   * a server port.
   */
  public boolean loadFromFile(int port) // try to load license ticket from file
  {
    log("search exec agent license ticket file \"" + EXEC_AGENT_TICKET_FILE + "\" ...");
    
    String ticketFileName = System.getProperty("user.home") + FILE_SEP + EXEC_AGENT_TICKET_FILE;
    
    log("try " + ticketFileName + " ...");
    File ticketFile = new File(ticketFileName);
    // Not in the home directory, so fall through to the working directory.
    if (!ticketFile.exists()) 
    {
      ticketFile = null;
      ticketFileName = System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE;
      log("try " + ticketFileName + " ...");
      ticketFile = new File(ticketFileName);
      if (!ticketFile.exists()) 
      {
        ticketFile = null;
        
        // java.home may be unset; when set, the ticket is looked for next to the JRE directory
        // rather than inside it.
        String dirName = System.getProperty("java.home");
        if (dirName != null) 
        {
          // probe parent directory of java jre path
  
          File dirRef = new File(dirName);
          File parentDir = dirRef.getParentFile();
          if (parentDir != null) 
          {
            String parentDirName = parentDir.getPath();
            ticketFileName = parentDirName + FILE_SEP + EXEC_AGENT_TICKET_FILE;
            log("try " + ticketFileName + " ...");
            ticketFile = new File(ticketFileName);
            if (!ticketFile.exists()) ticketFile = null;
          }
        }
      }
      
      // Reached when the working-directory probe and the java.home probe both missed, so the
      // classpath is the last place tried.
      if (ticketFile == null)
      {
        log("try top directories of CLASSPATH --> " + EXEC_AGENT_TICKET_FILE + " ...");
        URL exeURL = ClassLoader.getSystemClassLoader().getResource(EXEC_AGENT_TICKET_FILE);
        if (exeURL == null)
        {
          log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
          return false;
        }
        // URL.getFile returns an encoded path, so for example a space arrives as %20 and must be
        // decoded before File can find it; a resource packed inside a jar yields a path with no
        // file behind it and ends in the not-found branch.
        ticketFileName = URLDecoder.decode(exeURL.getFile());
        log("try CLASSPATH file " + ticketFileName + " ...");
        ticketFile = new File(ticketFileName);
        if (!ticketFile.exists())
        {
          log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
          return false;
        }
      }
    }
    
    if (ticketFile == null)
    {
      log("... file \"" + EXEC_AGENT_TICKET_FILE + "\" not found");
      return false;
    }
    
    log("file " + EXEC_AGENT_TICKET_FILE + " found. read ticket data ...");
    
    // The field is assigned before reading, so a failed read must reset it to keep a half-read
    // ticket from being verified later.
    try { ticket = new ExecAgentTicket(); ticket.readFromB64File(ticketFile); }
    catch (IOException e)
    {
      log("*** error: unable to read data from " + EXEC_AGENT_TICKET_FILE + " ***");
      log("" + e);
      ticket = null;
      return false;
    }
    
    // Whether the ticket counts as loaded is decided entirely by verification.
    return verifyTicketOnLoad(port);
  }
  
  /**
   * Overwrites the first existing ticket file found in the usual search order after copying it to
   * a backup beside it; if no ticket file exists, a new one is written in the working directory.
   * Progress and status go into the returned result rather than this loader's log.
   */
  public ExecAgentCmdLogResult writeTicketToFile() // write license ticket to file
  {
    // Refuses to write unless a ticket has passed verifyTicketOnLoad and is still held.
    if (!ticketLoaded || ticket == null)
    {
      return new ExecAgentCmdLogResult(false, "*** error: no valid license ticket loaded in exec agent - unable to write ticket to file  ***");
    }
    else
    {
      ExecAgentCmdLogResult result = new ExecAgentCmdLogResult();

      File ticketFile = null;
      
      File f = new File(System.getProperty("user.home") + FILE_SEP + EXEC_AGENT_TICKET_FILE);
      if (f.exists()) ticketFile = f;
      else
      {
        f = new File(System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE);
        if (f.exists()) ticketFile = f;
        else
        {
          String dirName = System.getProperty("java.home");
          if (dirName != null) 
          {
            File dirRef = new File(dirName);
            File parentDir = dirRef.getParentFile();
            if (parentDir != null) 
            {
              String parentDirName = parentDir.getPath();
              f = new File(parentDirName + FILE_SEP + EXEC_AGENT_TICKET_FILE);
              if (f.exists()) ticketFile = f;
            }
          }  
        }
      }
      
      // As in loadFromFile, the classpath resource is the last place tried.
      if (ticketFile == null)
      {
        URL exeURL = ClassLoader.getSystemClassLoader().getResource(EXEC_AGENT_TICKET_FILE);
        if (exeURL != null)
        {
          f = new File(URLDecoder.decode(exeURL.getFile()));
          if (f.exists()) ticketFile = f;
        }
      }
      
      if (ticketFile != null)
      {
        String ticketFileNameBackup = null;
        boolean backupCreated = false;
        try
        {
          String ticketFileName = ticketFile.getAbsolutePath();
          // Works because every found file name ends with the ticket file name:
          // /home/u/ExecAgentTicket.dat loses its last 19 characters and becomes
          // /home/u/ExecAgentTicket_Backup.dat.
          ticketFileNameBackup = ticketFile.getAbsolutePath().substring(0, ticketFile.getAbsolutePath().length() - EXEC_AGENT_TICKET_FILE.length()) + EXEC_AGENT_TICKET_FILE_BACKUP;

          result.addLog("creating backup file " + ticketFileNameBackup + " ...");
          // The backup is made before overwriting, so the previous ticket is still on disk in copy
          // if the write fails.
          JobControllerClientThread.copyFile(ticketFileName, ticketFileNameBackup);
          backupCreated = true;

          result.addLog("replacing exec agent license ticket in file " + ticketFile.getAbsolutePath() + " ...");
          ticket.writeToB64File(ticketFile);
          result.addLog("... ok: exec agent license ticket successful replaced.");

          result.setCmdResultStatus(true);
        }
        catch (Exception e)
        {
          // On a failed write the fresh backup is removed again; a failed copy leaves
          // backupCreated false and nothing to delete.
          if (backupCreated)
          {
            try { new File(ticketFileNameBackup).delete(); }
            catch (Exception ex) { e.printStackTrace(); }
          }

          result.addLog("*** error: replacing of exec agent license ticke failed ***");
          result.addLog("" + e);
          result.setCmdResultStatus(false);
        }
      }
      else
      {
        // No ticket file exists anywhere, so an empty backup file and a new ticket file are both
        // created in the working directory.
        try
        {
          File ticketFileBak = new File(System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE_BACKUP);
          result.addLog("creating backup file " + ticketFileBak.getAbsolutePath() + " ...");

          // Any older backup is deleted first so createNewFile can make a fresh empty one.
          if (ticketFileBak.exists()) ticketFileBak.delete();
          new File(System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE_BACKUP).createNewFile();

          File ticketFileNew = new File(System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE);
          result.addLog("writing exec agent license ticket to new file " + ticketFileNew.getAbsolutePath() + " ...");
          ticket.writeToB64File(ticketFileNew);
          result.addLog("... ok: exec agent license ticket successful written.");

          result.setCmdResultStatus(true);
        }
        catch (Exception e)
        {
          result.addLog("*** error: writing of exec agent license ticke failed ***");
          result.addLog("" + e);
          result.setCmdResultStatus(false);
        }
      }

      return result;
    }
  }
  
  /**
   * Uses the same search order as the ticket lookup, but for the backup name; returns null when no
   * backup exists in any of the four places.
   */
  public File getBackupFile()
  {
    File ticketFile = null;
    
    File f = new File(System.getProperty("user.home") + FILE_SEP + EXEC_AGENT_TICKET_FILE_BACKUP);
    if (f.exists()) ticketFile = f;
    else
    {
      f = new File(System.getProperty("user.dir") + FILE_SEP + EXEC_AGENT_TICKET_FILE_BACKUP);
      if (f.exists()) ticketFile = f;
      else
      {
        String dirName = System.getProperty("java.home");
        if (dirName != null) 
        {
          File dirRef = new File(dirName);
          File parentDir = dirRef.getParentFile();
          if (parentDir != null) 
          {
            String parentDirName = parentDir.getPath();
            f = new File(parentDirName + FILE_SEP + EXEC_AGENT_TICKET_FILE_BACKUP);
            if (f.exists()) ticketFile = f;
          }
        }  
      }
    }
    
    if (ticketFile == null)
    {
      URL exeURL = ClassLoader.getSystemClassLoader().getResource(EXEC_AGENT_TICKET_FILE_BACKUP);
      if (exeURL != null)
      {
        f = new File(URLDecoder.decode(exeURL.getFile()));
        if (f.exists()) ticketFile = f;
      }
    }
    
    return ticketFile;
  }
  
  /**
   * Accepts only site licenses of type 1 without flag 1, with no host, port, cluster or
   * floating-server binding and an unlimited user count, and only if valid for at most 96 days.
   * The parameter shadows the field, so the rejection paths clear this.ticket, the previously held
   * ticket.
   */
  public boolean loadFromUpload(int port, ExecAgentTicket ticket) // load an uploaded license ticket
  {
    // accept only site license tickets which are not bound to a host, port, cluster or user limit
    boolean ticketAccept = (ticket.getTicketType() == 1 &&
                            !ticket.hasTicketFlag(1) &&
                            ticket.getExecAgentIpOrHost().length() == 0 &&
                            ticket.getExecAgentPort() == -1 &&
                            ticket.getExecAgentClusterName().length() == 0 &&
                            !ticket.isFloatingLicenseServerTicket() &&
                            ticket.getMaxUsers() == -1);
    if (!ticketAccept)
    {
      log("*** error: no unlimited site license - upload of licenses is only supported for temporary and unlimited site licenses ***");
      log("hint: install your license ticket in a normal way (see [i] icon in the GUI)");
      this.ticket = null;
      return false;
    }
      
    // hasMaxValidDays(96) bounds how long an uploaded site license may run.
    if (!ticket.hasMaxValidDays(ACCEPT_MAX_UPLOADED_SITE_LICENSE_DAYS))
    {
      log("*** error: upload of an unlimited site license which is valid for a time longer than 3 months is not supported ***");
      log("hint: install your license ticket in a normal way (see [i] icon in the GUI)");
      this.ticket = null;
      return false;
    }
    
    // Stored in the field before verification, because verifyTicketOnLoad works only on the field.
    this.ticket = ticket;
    return verifyTicketOnLoad(port);
  }
  
  /**
   * Checks signature, ticket type, product version, start date, end date, system clock, host
   * binding, port binding and cloud use, in that order. Each failure logs the reason, nulls the
   * ticket and returns false; only passing all of them sets ticketLoaded.
   */
  private boolean verifyTicketOnLoad(int port)
  {
    log("verify ticket signature ...");

    try
    {
      // The embedded string is the public key data handed to signatureValid; an exception thrown
      // during verification is treated like an invalid signature.
      if (!ticket.signatureValid("rO0ABXNyAB5pYWlrLnNlY3VyaXR5LnJzYS5SU0FQdWJsaWNLZXnoVpMTgk1e3wIAAkwAAWJ0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAABY3EAfgABeHIAF2lhaWsueDUwOS5QdWJsaWNLZXlJbmZv9oGz.bXj7u0DAAJMAAFhdAAQTGlhaWsvYXNuMS9BU04xO0wAFHB1YmxpY19rZXlfYWxnb3JpdGhtdAAiTGlhaWsvYXNuMS9zdHJ1Y3R1cmVzL0FsZ29yaXRobUlEO3hwd6IwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAONWi4cuXfKAS3yZEUP9RI0mEiEVTj56sMvcCX9E0BcQAxqdYLts8S361QD4ZpTx4vfb84t4ifjhUTFSd79ZzkTpKfPvPnIQBktggSJJvQGeDYe57oCUjYd4J4EZRxw.0lLkgpSUojb3iJaSJ8qpXoXQP$g29nFUzgUG9N5Ni8dlAgMBAAF4c3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7$x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP...............v....4AAAABdXIAAltCrPMX$AYIVOACAAB4cAAAAAMBAAF4c3EAfgAG...............$.....gAAAAF1cQB$AAoAAACA41aLhy5d8oBLfJkRQ.1EjSYSIRVOPnqwy9wJf0TQFxADGp1gu2zxLfrVAPhmlPHi99vzi3iJ$OFRMVJ3v1nOROkp8$8$chAGS2CBIkm9AZ4Nh7nugJSNh3gngRlHHD.SUuSClJSiNveIlpInyqlehdA.6Db2cVTOBQb03k2Lx2V4"))
      {
        log("*** error: ticket signature not valid ***");
        
        ticket = null;
        return false;
      }
    }
    catch (Exception e)
    {
      log("*** error: verify ticket signature failed ***");
      log("" + e);
      ticket = null;
      return false;
    }
    
    log("ticket signature valid");
    log("ticket id = " + ticket.getTicketNumber());

    // Only types 1 and 4 may be loaded; type 1 is also the type the site-license tests below look
    // for.
    if (ticket.getTicketType() != 1
    &&  ticket.getTicketType() != 4)
    {
      log("*** error: ticket type = '" + ExecAgentTicket.ticketTypeToShortString(ticket.getTicketType()) + "' (ticket type not allowed to load) ***");
      ticket = null;
      return false;
    }
    
    if (!ticketProductVersionValid(ticket))
    {
      log("*** error: ticket not valid for this product version V4.6-Z ***");
      ticket = null;
      return false;
    }
    
    if (!ticketStartDateValid(ticket))
    {
      // The ticket month indexes MONTH_SHORT_STRING directly, since ticket months use the same
      // zero-based numbering as Calendar.MONTH.
      log("*** error: ticket not valid before " + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear() + " (current exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ") ***");
      ticket = null;
      return false;        
    }
    
    if (!ticketEndDateValid(ticket))
    {
      log("*** error: ticket expired after " + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + " (current exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ") ***");
      ticket = null;
      return false;
    }
    
    // Only tickets with a restricted end date check that the system clock is not set back before
    // the product release.
    if (ticket.hasRestrictTicketEndDate())
    {
      // reject a system clock which is set before the product release date
      GregorianCalendar currentDateGreg = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
      GregorianCalendar releaseDateGreg = ProxySnifferSettings.getProxySnifferReleaseDate();
      if (releaseDateGreg == null)
      {
        log("*** INTERNAL ERROR: invalid release date of the Proxy Sniffer product ***");
        ticket = null;
        return false;
      }
      // One day of slack: with a release date on the 10th, a current date of the 9th passes
      // (compareTo gives 0) and the 8th is rejected.
      releaseDateGreg.add(Calendar.DAY_OF_MONTH, -1);
      if (releaseDateGreg.compareTo(currentDateGreg) > 0)
      {
        log("error: unable to validate license ticket - invalid operating system time configured!");
        ticket = null;
        return false;
      }
    }
    
   	// A host-bound ticket passes if its value equals the local IP address ignoring case or the
   	// local host name exactly with case; a failed local lookup also rejects it.
   	if (ticket.getExecAgentIpOrHost().length() != 0)
    {
      log("ticket bound to exec agent ip-address or host name. check now ...");

      try
      {
    	InetAddress addr = InetAddress.getLocalHost();
    	String ipAddress = addr.getHostAddress();
    	String hostName = addr.getHostName();
    	
    	if (!ticket.getExecAgentIpOrHost().equalsIgnoreCase(ipAddress) &&
	    	ticket.getExecAgentIpOrHost().compareTo(hostName) != 0
    	   ) 
    	{
    	  log("*** error: ticket not valid for host name '" + hostName + "' or ip address " + ipAddress + " ***");
          ticket = null;
          return false;          
    	}   
      } 
      catch (Exception e)
      {
      	log("*** error: ticket check failed - " + e + " ***");
        ticket = null;
    	return false;
      }
    }
    
    log("... ok");
    
    // A port-bound ticket must name exactly the port the exec agent serves on, as passed in by the
    // caller.
    if (ticket.getExecAgentPort() != -1)
    {
      log("ticket bound to exec agent tcp/ip server port number. check now ...");
      
      int execAgentServerPort = port;
      if (ticket.getExecAgentPort() != execAgentServerPort)
      {
    	log("*** error: ticket not valid for exec agent tcp/ip server port number " + execAgentServerPort + " ***");
        ticket = null;
        return false;          
  	  } 
    }
    
    log("... ok");
    
    // unbound site license tickets valid for a longer time are not accepted in the Amazon cloud
    boolean isSiteLicense = (ticket.getTicketType() == 1
                             && !ticket.hasTicketFlag(1)
                             && (ticket.getExecAgentIpOrHost().length() == 0)
                             && (ticket.getExecAgentPort() == -1)
                             && (ticket.getExecAgentClusterName().length() == 0)
                             && !ticket.isFloatingLicenseServerTicket()
                             && ticket.getMaxUsers() == -1);

    if (isSiteLicense)
    {
      log("site license ticket. check now ...");
      // Such a license is rejected only when RunsOnAmazonCloudThread.execute() returns true and
      // the ticket runs longer than 96 days.
      if (RunsOnAmazonCloudThread.execute() && !ticket.hasMaxValidDays(ACCEPT_MAX_UPLOADED_SITE_LICENSE_DAYS))
      {
        log("*** error: ticket of LOCAL site license not valid for Amazon cloud ***");

        ticket = null;
        return false;          
      }
    }

    log("... ok");
    log("[ticket valid]");
    // The only place the loaded state is set.
    ticketLoaded = true;
    return true;
  }
  
  /**
   * Takes the digit before and the digit after the first dot of "V4.6-Z", giving 4 and 6, so each
   * part must be one digit. A ticket passes if its maximum version is at least that: max 4.5
   * fails, 4.6 and 5.0 pass.
   */
  public static boolean ticketProductVersionValid(ExecAgentTicket ticket)
  {
    int curProductVersionMajor = -1;
    int point = "V4.6-Z".indexOf(".");
    curProductVersionMajor = (Integer.valueOf("" + "V4.6-Z".charAt(point - 1))).intValue();
    int curProductVersionMinor = (Integer.valueOf("" + "V4.6-Z".charAt(point + 1))).intValue();
    
    if (ticket.getMaxMajorPrxVersion() > curProductVersionMajor) return true;
    else if (ticket.getMaxMajorPrxVersion() < curProductVersionMajor) return false;
    else
    {
      if (ticket.getMaxMinorPrxVersion() > curProductVersionMinor) return true;
      else if (ticket.getMaxMinorPrxVersion() < curProductVersionMinor) return false;
      else return true;
    }
  }
  
  /**
   * Checks against the current date in the default time zone, which main's -tz option can change.
   */
  public static boolean ticketStartDateValid(ExecAgentTicket ticket)
  {  
    GregorianCalendar ticketValidationDateGreg = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    
    return ticketStartDateValid(ticket, ticketValidationDateGreg);
  }
  
  /**
   * Compares year, then month, then day, with months zero-based as in Calendar.MONTH. The start
   * day itself is valid: in the same year and month, start day 10 against current day 9 fails and
   * against day 10 passes. Tickets without a restricted start date always pass.
   */
  public static boolean ticketStartDateValid(ExecAgentTicket ticket, GregorianCalendar ticketValidationDateGreg)
  {  
    if (!ticket.hasRestrictTicketStartDate()) return true;
    
    int curDay = ticketValidationDateGreg.get(Calendar.DAY_OF_MONTH);
    int curMonth = ticketValidationDateGreg.get(Calendar.MONTH);
    int curYear = ticketValidationDateGreg.get(Calendar.YEAR);
    
    if (ticket.getTicketStartYear() > curYear) return false;
    else if (ticket.getTicketStartYear() < curYear) return true;
    else 
    {
      if (ticket.getTicketStartMonth() > curMonth) return false;
      else if (ticket.getTicketStartMonth() < curMonth) return true;
      else 
      {
        if (ticket.getTicketStartDay() > curDay) return false;
        else if (ticket.getTicketStartDay() < curDay) return true;
        else return true;
      }  
    }
  }
  
  /**
   * Measures from now to midnight of the start day and accepts a start up to 7 days ahead: 3 days
   * ahead gives 259200000 ms, within the limit of 604800000 ms, so true. A start already reached
   * gives a difference of zero or less and passes.
   */
  public static boolean ticketStartDateValidExtraDays(ExecAgentTicket ticket)
  {  
    if (!ticket.hasRestrictTicketStartDate()) return true;
    
    GregorianCalendar ticketValidationDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());   
    GregorianCalendar ticketValidationDateGreg = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    ticketValidationDateGreg.set(ticket.getTicketStartYear(), ticket.getTicketStartMonth(), ticket.getTicketStartDay(), 0, 0, 0);
    
    long millisDiff = ticketValidationDateGreg.getTimeInMillis() - ticketValidationDate.getTimeInMillis();
    if (millisDiff <= 0L) return true;
    else if (millisDiff <= (((long) ExecAgentTicketLoader.SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_BEFORE) * 24L * 3600L * 1000L)) return true;
    else return false;
  }
  
  public static boolean ticketEndDateValid(ExecAgentTicket ticket)
  {
    GregorianCalendar ticketValidationDateGreg = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    
    return ticketEndDateValid(ticket, ticketValidationDateGreg);
  }
  
  /**
   * Mirrors the start check with the comparisons reversed, so the ticket stays valid through its
   * end day inclusive; tickets without a restricted end date always pass.
   */
  public static boolean ticketEndDateValid(ExecAgentTicket ticket, GregorianCalendar ticketValidationDateGreg)
  {  
    if (!ticket.hasRestrictTicketEndDate()) return true;
    
    int curDay = ticketValidationDateGreg.get(Calendar.DAY_OF_MONTH);
    int curMonth = ticketValidationDateGreg.get(Calendar.MONTH);
    int curYear = ticketValidationDateGreg.get(Calendar.YEAR);
    
    if (ticket.getTicketEndYear() < curYear) return false;
    else if (ticket.getTicketEndYear() > curYear) return true;
    else 
    {
      if (ticket.getTicketEndMonth() < curMonth) return false;
      else if (ticket.getTicketEndMonth() > curMonth) return true;
      else 
      {
        if (ticket.getTicketEndDay() < curDay) return false;
        else if (ticket.getTicketEndDay() > curDay) return true;
        else return true;
      }  
    }
  }
  
  /**
   * Measures from 23:59:59 of the end day to now and accepts up to 7 days past it; any time before
   * that moment gives a difference of zero or less and passes.
   */
  public static boolean ticketEndDateValidExtraDays(ExecAgentTicket ticket)
  {  
    if (!ticket.hasRestrictTicketEndDate()) return true;
    
    GregorianCalendar ticketValidationDate = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    GregorianCalendar ticketValidationDateGreg = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
    ticketValidationDateGreg.set(ticket.getTicketEndYear(), ticket.getTicketEndMonth(), ticket.getTicketEndDay(), 23, 59, 59);
    
    long millisDiff = ticketValidationDate.getTimeInMillis() - ticketValidationDateGreg.getTimeInMillis(); 
    if (millisDiff <= 0L) return true;
    else if (millisDiff <= (((long) ExecAgentTicketLoader.SERVICE_PROVIDER_TICKETS_EXTRA_DAYS_AFTER) * 24L * 3600L * 1000L)) return true;
    else return false;
  }
  
  /**
   * Searches for the file in the same four places as the ticket and returns its whole content, or
   * null when it is not found, cannot be read, or a single read call returns fewer bytes than the
   * file length.
   */
  private static byte[] readFile(String fileName)
  {
    File logoFile = null;

    String logoFileName = System.getProperty("user.home") + FILE_SEP + fileName;
    File logoFileRef = new File(logoFileName);
    if (!logoFileRef.exists()) 
    {
      logoFileRef = null; 
      logoFileName = System.getProperty("user.dir") + FILE_SEP + fileName;
      logoFileRef = new File(logoFileName);
      if (!logoFileRef.exists()) 
      {
        logoFileRef = null; 
        String dirName = System.getProperty("java.home");
        if (dirName != null) 
        {
          // probe parent directory of java jre path
          File dirRef = new File(dirName);
          File parentDir = dirRef.getParentFile();
          if (parentDir != null) 
          {
            String parentDirName = parentDir.getPath();
            logoFileName = parentDirName + FILE_SEP + fileName;
            logoFileRef = new File(logoFileName);
            if (!logoFileRef.exists()) logoFileRef = null;
          }
        }
      }
      if (logoFileRef == null)
      {
        URL exeURL = ClassLoader.getSystemClassLoader().getResource(fileName);
        
        if (exeURL == null) return null;

        logoFileRef = new File(URLDecoder.decode(exeURL.getFile()));
        if (!logoFileRef.exists()) return null;
      }
    }

    if (logoFileRef != null) logoFile = logoFileRef;
    else return null;

    // The buffer is sized to the file length narrowed to int.
    byte[] logo = new byte[(int) logoFile.length()];
    try (BufferedInputStream binRead = new BufferedInputStream(new FileInputStream(logoFile)))
    {
      if (binRead.read(logo, 0, (int) logoFile.length()) != logoFile.length()) // read the whole file
      {
        binRead.close();
        return null;  
      }
      binRead.close();
    }
    catch (IOException e)
    {
      e.printStackTrace(); 
      return null;
    }  
    return logo;
  }
  
  /**
   * Any exception from reading is turned into null, the same result as a missing logo.
   */
  public byte[] readServiceProviderLogo()
  {
    try
    {
      return readFile(SERVICE_PROVIDER_LOGO_FILE);
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  /**
   * Loads the ticket once from file and prints the log. -tz sets the time zone for both ZoneTime
   * and the settings before loading, since the date checks use the default zone; -port defaults to
   * 7993 and only matters for port-bound tickets.
   */
  public static void main(String[] args)
  {
    String timeZone = ParseArgs.getString(args, "-tz");
    if (timeZone != null) 
    {
      syteto.utils.ZoneTime.setDefaultTimeZone(timeZone);
      ProxySnifferSettings.setTimeZone(timeZone);
    }
    
    int port = 7993;
    String portS = ParseArgs.getString(args, "-port");
    if (portS != null) port = (Integer.valueOf(portS)).intValue();
    
    try
    {
    
      ExecAgentTicketLoader ticketLoader = new ExecAgentTicketLoader();
      // The boolean result is not used; the printed log shows the outcome.
      ticketLoader.loadFromFile(port);
      ticketLoader.dumpLog(System.out);
    
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("");
      System.out.println("Usage: syteto.execagent.ExecAgentTicketLoader [-tz <time zone>] [-port <exec agent port number>]");
    }
  }
}

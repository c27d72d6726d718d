/*
 * Starts and runs a remote job execution agent from command line options. main runs in a fixed
 * order: redirect the log, show the banner or help, load tickets, resolve credentials, create the
 * working directory and job counter file, start the watchdog and scheduler threads, then start
 * either a plain dispatcher or an Httpd server. After that it blocks, polling once a second until
 * that server thread dies. The static fields set during startup are the shared state that other
 * classes read back through the getters. getNextJobId hands out job numbers from a counter file in
 * the working directory.
 */
package syteto.execagent;

import syteto.femtowebserver.httpd.Httpd;
import syteto.utils.ZoneTime;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Decoder;
import syteto.utils.ParseArgs;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds only static state and methods; main must run first, because the working directory, ticket
 * manager and protocol fields stay at their initial values until it sets them.
 */
public class ExecAgent {

   /**
    * Parent of the default jobs directory when -jobdir is not given.
    */
   public static final String SYSTEM_TMPDIR    = System.getProperty("java.io.tmpdir");
   public static final String FILE_SEPARATOR   = System.getProperty("file.separator");

   public static final String DEFAULT_WORKDIR  = "PrxExecAgentJobs";
   /**
    * Resolved inside the working directory; the same constant string also serves as the lock
    * object in getNextJobId.
    */
   public static final String JOB_ID_CONTER_FILE = "jobIdCounter.dat";
   /**
    * A relative name, so it is looked up in the process's current directory and not in the working
    * directory.
    */
   public static final String AUTH_USERPWD_FILE  = "ExecAgentAuthUsrPwd.dat";

   /* protocol settings */
   private static int execAgentProtocol = 1; // 1 = plain, 2 = http, 3 = https
   /**
    * Assigned only when -bind is given; null here means the server listens on all local addresses.
    */
   private static String execAgentBindAddress = null; // may be null
   /**
    * Default of 7993; -plain, -http or -https replace it, and -http or -https win because they are
    * read after -plain.
    */
   private static int    dispatcherPort       = 7993;

   /**
    * Both fields stay null until main finds startup credentials; setAuthorization can replace them
    * at run time.
    */
   private static String execAgentAuthUsername = null;
   private static String execAgentAuthPassword = null;

   /* executes a thread which checks if the authorization username/password file ExecAgentAuthUsrPwd.dat was updated */
   public static ExecAgentAuthorizationWatchdogThread authorizationWatchdogThread = null;

   /**
    * Assigned once in main before the counter file is created; getNextJobId depends on it being
    * set.
    */
   private static String workingDir = null; // working directory where logs of executed jobs are stored
   /**
    * Stays null in plain mode, because only the http and https path creates the server.
    */
   private static Httpd httpdThread = null; // reference to httpd thread for http and https protocol

   /**
    * Created before any other ticket component; several startup branches test its local ticket
    * type, where 4 marks meta ticket mode.
    */
   public static ExecAgentTicketManager ticketManager = null; // reference to ticket manager

   /* executes a thread which checks if the ticket is still valid */
   static ExecAgentTicketWatchdog ticketWatchdog = null;

   /* ticket loader watchdog thread */
   public static ExecAgentTicketLoaderWatchdogThread ticketLoaderWatchdogThread = null;

   /* register of all stand alone registered users for meta ticket mode */
   static ExecAgentTicketStandAloneUserTable standAloneUserTable = null;

   /* register of all max allowed traffic for each local ticket in meta ticket mode */
   public static ExecAgentTicketMaxTrafficTable maxTrafficTable = null;

   /* thread to blacklist meta tickets after exedded max allowed traffic */
   public static ExecAgentTicketBlackListThread ticketBlackListThread = null;

   /* register of all housekeeping information for each remote license */
   static ExecAgentTicketHousekeepingTable ticketHousekeepingTable = null;


   /**
    * Loaded only in meta ticket mode, and startup aborts there if it cannot be read.
    */
   public static byte[] serviceProviderLogo = null;
   /**
    * Taken from -spwd in meta ticket mode, where a blank value counts as missing.
    */
   public static String serviceProviderPassword = null;
   public static long   serviceProviderAuthFailCount = 0;

   /**
    * Both flags come from command line options, but meta ticket mode forces the security manager
    * on whatever was passed.
    */
   private static boolean enableRemoteOsCommands = false;
   private static boolean useAlwaysSecurityManager = false; // sandbox for all users
   public static boolean logClientCommands = false; // write basic information about each valid client command to stdout

   /**
    * this is the main method
    * several configurations are possible
    * jobdir .. specifies the working directory
    * <p/>
    * help .. displays the command line arguments
    *
    * @param args the command line arguments
    */
   public static void main(String args[]) {

      // redirect stdout an stderr is requested
      String redirectLog = ParseArgs.getString(args, "-redirectLog");
      // Done before anything is printed, so the banner and help text also go to the log; the file
      // is opened in append mode with autoflush, and failure exits with code 1.
      if (redirectLog != null) {
         PrintStream ps = null;
         try {
            ps = new PrintStream(new FileOutputStream(redirectLog, true), true);
            System.setOut(ps);
            System.setErr(ps);
         } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
         }
      }


      String versionName = "Proxy Sniffer V4.6-Z";

      if (!ParseArgs.hasIgnoreCaseOption(args, "-nowelcome")) {
         System.out.println("");
         System.out.println("+----------------------------------------------------------------+");
         System.out.print("| " + versionName);
         // Pads the version text so the right border lines up: 2 leading characters, 63 padded
         // characters and the closing bar give 66, the width of the frame lines; for a 20
         // character name this prints 43 spaces.
         for (int i = 0; i < 63 - versionName.length(); i++) {
            System.out.print(" ");
         }
         System.out.println("|");
         System.out.println("| Welcome to the Proxy Sniffer Exec Agent                        |");
         System.out.println("| Copyright by Example Engineering Company Ltd., Switzerland     |");
         System.out.println("| http://www.vendor.example                                      |");
         System.out.println("| All Rights Reserved                                            |");
         System.out.println("+----------------------------------------------------------------+");
         System.out.println("");
      }

      // display help
      if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help")) {
         System.out.println("Help:");
         System.out.println("");

         System.out.println("-jobdir                           ->> set the jobs working directory path (default = " + new File(SYSTEM_TMPDIR, DEFAULT_WORKDIR).getPath() + ")");

         System.out.println("-tz <timezone>                    ->> set time zone (default = ECT)");
         System.out.println("-dgs a|c                          ->> set number format (decimal group separator) a = \' " + " c = ,");

         System.out.println("");
         System.out.println("-plain <port>                     ->> use plain/raw protocol for web admin communication (default: port 7993)");
         System.out.println("-http <port>                      ->> use http protocol for web admin communication");
         System.out.println("-https <port>                     ->> use https protocol for web admin communication");
         System.out.println("-bind <ip-address>                ->> binds the server port to a particular ip-address");
         System.out.println("-restrict \"<ip-address [, ...]>\"  ->> restrict access to a list of remote ip addresses");
         System.out.println("-internalmonitorports <port>:<port> ->> set the range of ports used for internal monitoring (default: 40001-43999)");
         System.out.println("-enableJobSecurityManager         ->> enable security sandbox for all load test jobs");
         System.out.println("-enableRemoteOsCommands           ->> enable the local execution of remotely feed in os commands");

         System.out.println("");
         System.out.println("-debugTicket                      ->> debug internal license check for max allowed virtual users");
         System.out.println("-debug                            ->> debug integrated femto web server (supported for http or https)");
         System.out.println("-webserver                        ->> enable serving of local web pages (supported for http or https)");
         System.out.println("-periodicTimestamp <seconds>      ->> write periodically a time stamp to stdout");
         System.out.println("-logClientCommands                ->> write basic information about each valid client command to stdout");
         System.out.println("-auth <base64autorisation>        ->> protect access with username/password (supported for http or https)");
         System.out.println("-redirectLog <log file>           ->> redirects stdout and stderr to a log file, new output will be appended if the file already exists)");

         System.out.println("");
         System.out.println("-h                                ->> display this help text");
         System.out.println("-help                             ->> display this help text");
         System.out.println("");
         return;
      }

      ExecAgentKeyPair.init();

      // set the timezone if requested
      String tzSetting = ParseArgs.getString(args, "-tz");
      // Applied both to the ZoneTime default and to the settings object, which later also sets the
      // Httpd time zone.
      if (tzSetting != null) {
         ZoneTime.setDefaultTimeZone(tzSetting);
         ProxySnifferSettings.setTimeZone(tzSetting);
      }

      // set the number grouping separator if requested
      String tmpDecimalGroupSep = ParseArgs.getString(args, "-dgs");
      if (tmpDecimalGroupSep != null) {
         // Only "a" or "c", in any case, change the separator; any other value leaves the default
         // unchanged.
         if (tmpDecimalGroupSep.equalsIgnoreCase("a")) {
            ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';
         }

         if (tmpDecimalGroupSep.equalsIgnoreCase("c")) {
            ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
         }
      }

      // check for plain protocol
      Integer tmpPort = null;
      // The -plain port is read first; a later -http or -https option overrides it.
      tmpPort = ParseArgs.getInteger(args, "-plain");

      if (tmpPort != null) {
         dispatcherPort = tmpPort;
      }

      String bindAddress = ParseArgs.getString(args, "-bind");

      // After the -http and -https lookups below, tmpPort holds one of their ports, or null if
      // neither is given; null is what later selects plain mode, even when -plain was used, for
      // example -plain 8000 leaves tmpPort null with port 8000.
      boolean useSSL = false;

      // check for http protocol
      tmpPort = ParseArgs.getInteger(args, "-http");

      // found it
      if (tmpPort != null) {
         dispatcherPort = tmpPort;
      }

      // check for https protocol
      else {
         // Only consulted when -http is absent, so giving both options results in http on the
         // -http port.
         tmpPort = ParseArgs.getInteger(args, "-https");

         if (tmpPort != null) {
            dispatcherPort = tmpPort;
            useSSL = true;
         }
      }

      /* initialize the ticket manager and, if enabled, meta ticket mode */
      ticketManager = new ExecAgentTicketManager(dispatcherPort);

      // The RuntimeExceptions thrown in this block are outside main's try block, so they end main
      // with the message instead of a controlled exit code.
      if (ticketManager.getLocalTicketType() == 4) { // 4 = meta ticket
         maxTrafficTable = new ExecAgentTicketMaxTrafficTable();

         // Marked as a daemon, like the other background threads, so it does not prevent the JVM
         // from exiting.
         ticketBlackListThread = new ExecAgentTicketBlackListThread();
         ticketBlackListThread.setDaemon(true);
         ticketBlackListThread.start();

         ticketHousekeepingTable = new ExecAgentTicketHousekeepingTable();

         serviceProviderLogo = ticketManager.getLocalTicketLoader().readServiceProviderLogo();

         if (serviceProviderLogo == null ) {
            final String errMsg = "*** exec agent not started - file ServiceProviderLogo.gif not found (270 x 80 pixels) ***";
            throw new RuntimeException(errMsg);
         }

         serviceProviderPassword = ParseArgs.getString(args, "-spwd");
         // A value of only spaces is treated as absent, so it aborts startup in the check below.
         if (serviceProviderPassword != null && serviceProviderPassword.trim().length() == 0 ) serviceProviderPassword = null;

         if (serviceProviderPassword == null ) {
            final String errMsg = "*** exec agent not started: argument -spwd <password> required for service provider mode ***";
            throw new RuntimeException(errMsg);
         }
      }

      // Started after the ticket manager exists, since it is created only once the local ticket
      // has been loaded.
      ticketLoaderWatchdogThread = new ExecAgentTicketLoaderWatchdogThread();
      ticketLoaderWatchdogThread.start();

      // table for stand alone registered users
      standAloneUserTable = new ExecAgentTicketStandAloneUserTable(false);

      // check if http handler or https handler with authorization is requested
      String auth = ParseArgs.getString(args, "-auth");

      // Empty strings here mean no credentials; later code checks both lengths to decide whether
      // authorization is used.
      String user = "";
      String pwd = "";

      if (auth != null) {
         Base64Decoder decoder = new Base64Decoder(auth);

         // The decoded text is split at colons; the first token becomes the user and the second
         // the password, and further tokens are ignored. Because StringTokenizer skips empty
         // tokens, decoded "admin:secret" gives admin and secret, while ":secret" gives the user
         // secret and no password, which aborts startup.
         StringTokenizer st = new StringTokenizer(decoder.processString(), ":");

         if (st.hasMoreTokens()) {
            user = st.nextToken();
         }

         if (st.hasMoreTokens()) {
            pwd = st.nextToken();
         }

         // A user without a password, or the reverse, is rejected and exits with code 1.
         if (user.length() == 0 || pwd.length() == 0) {
            System.out.println("*** configuration error - exec agent process aborted. argument -auth requires user name AND password ***");
            System.exit(1);
         }
      }

      // The credentials file is read only when -auth did not supply credentials.
      if (user.length()==0 && pwd.length()==0) {

         File b64Authfile = new File(AUTH_USERPWD_FILE);
         if (b64Authfile.exists()) {

            BufferedReader in = null;

            try {
               in = new BufferedReader(new FileReader(b64Authfile));
               // Blank lines are skipped, so the first non-blank line of the file holds the Base64
               // text.
               String line = in.readLine();
               while (line != null && line.trim().length() == 0) line = in.readLine();
               in.close();

               // A file with no non-blank line is rejected; the exception is caught below and ends
               // the process.
               if (line == null) throw new RuntimeException("*** error: file " + AUTH_USERPWD_FILE + " is empty ***");

               line = line.trim();

               if (line.length() == 0) throw new RuntimeException("*** error: file " + AUTH_USERPWD_FILE + " is empty ***");

               Base64Decoder decoder = new Base64Decoder(line);

               StringTokenizer st = new StringTokenizer(decoder.processString(), ":");

               if (st.hasMoreTokens()) {
                  user = st.nextToken();
               }

               if (st.hasMoreTokens()) {
                  pwd = st.nextToken();
               }

               if (user.length() == 0 || pwd.length() == 0) {
                  throw new RuntimeException("*** error: B64 user name AND password in file " + AUTH_USERPWD_FILE + " required ***");
               }

            }

            catch (Exception e) {
               // Every failure in the block ends here, including the RuntimeExceptions thrown
               // above for an empty file or missing user or password, and the process exits with
               // code 1.
               if (in != null) try { in.close(); } catch (Exception e2) { }
               e.printStackTrace();
               System.out.println("*** configuration error - exec agent process aborted ***");
               System.exit(1);
            }
         }
      }

      // Started after the startup credentials have been resolved, whichever source they came from.
      authorizationWatchdogThread = new ExecAgentAuthorizationWatchdogThread();
      authorizationWatchdogThread.start();

      // check for restricted ip addresses
      String restrictValue = ParseArgs.getString(args, "-restrict");
      Vector restrictedIpAddresses = new Vector();

      if (restrictValue != null) {
         StringTokenizer st = new StringTokenizer(restrictValue, ",");

         while (st.hasMoreTokens()) {
            String ipAddress = st.nextToken().trim();

            if (ipAddress.length() > 0) {
               restrictedIpAddresses.addElement(ipAddress);
            }
         }

         // allow access from local host address and the bind address (if any) per default
         restrictedIpAddresses.addElement("127.0.0.1");

         // The bind address is added only inside the -restrict branch, so without -restrict there
         // is no address list at all.
         if (bindAddress != null) {
            restrictedIpAddresses.addElement(bindAddress);
         }
      }

      String startRangeStr = ParseArgs.getString(args, "-internalmonitorports");

      if (startRangeStr != null) {
         int startRange = -1;
         int endRange   = -1;

         // Both space and colon separate the two ports, so "40001:43999" and "40001 43999" are
         // parsed the same way.
         StringTokenizer st = new StringTokenizer(startRangeStr, " :");

         if (st.hasMoreTokens()) {
            try {
               startRange = Integer.valueOf(st.nextToken());

               if (st.hasMoreTokens()) {
                  endRange = Integer.valueOf(st.nextToken());
               }

            } catch (Exception e) { }

            // Both ports must lie in 1..65535 and the range must span at least 10 ports. For
            // example "40001:40005" is rejected because 40005 is below 40011. A missing or
            // unparsable token leaves -1, which also fails, and the default range is then kept
            // without any message.
            if ( (startRange > 0 && startRange < 65536) && (endRange > 0 && endRange < 65536) && endRange >= startRange + 10) {
               ProxySnifferSettings.execAgentLoadTestStartRange = startRange;
               ProxySnifferSettings.execAgentLoadTestEndRange   = endRange;
            }
         }
      }

      // enable the execution of remotely feed in os commands
      enableRemoteOsCommands = ParseArgs.hasIgnoreCaseOption(args, "-enableRemoteOsCommands");
      useAlwaysSecurityManager = ParseArgs.hasIgnoreCaseOption(args, "-enableJobSecurityManager");

      // for meta ticket mode, always use security manager
      if (ticketManager.getLocalTicketType() == 4) {
         // Overrides -enableJobSecurityManager, so meta ticket mode cannot run jobs without the
         // sandbox.
         useAlwaysSecurityManager = true;
      }

      // set debug mode for integrated http server
      boolean debugMode = ParseArgs.hasIgnoreCaseOption(args, "-debug");

      // enable serving of local web pages
      boolean isWebServerEnabled = ParseArgs.hasIgnoreCaseOption(args, "-webserver");

      // check if job working directory is specified
      String tmpWorkDir = ParseArgs.getString(args, "-jobdir");

      // set the job working directory path from command line argument
      if (tmpWorkDir != null) {
         // Trimmed so stray spaces around the option value do not become part of the path.
         workingDir = new String(tmpWorkDir.trim());
      }

      // set the job working directory to the default value (java.io.tmpdir/PrxExecAgentJobs)
      else {
         // Adds the separator only if the temp directory path does not already end with one, which
         // avoids a doubled separator.
         workingDir = SYSTEM_TMPDIR;

         if (!workingDir.endsWith(FILE_SEPARATOR)) {
            workingDir = workingDir + FILE_SEPARATOR;
         }

         workingDir = workingDir + DEFAULT_WORKDIR;
      }

      // make sure the working directory exists; exit if not
      File workingDirFile = new File(workingDir);

      // mkdirs also creates missing parent directories; failure exits with code -2, the same code
      // used for the counter file.
      if (!workingDirFile.exists()) {
         boolean ok = workingDirFile.mkdirs();

         if (!ok) {
            Stdout.log("*** error: unable to create working directory: \'" + workingDir + "\'");
            System.exit( -2);
         }
      }

      // make sure the jobid counter file exists; exit if not
      File jobIdCounterFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);

      // A new counter is seeded with 0 so that the first call to getNextJobId returns 1; an
      // existing file is left as it is, so numbering continues across restarts.
      if (!jobIdCounterFile.exists()) {
         try {
            BufferedWriter out = new BufferedWriter(new FileWriter(jobIdCounterFile));
            out.write("0\r\n");
            out.close();
         }

         catch(Exception e) {
            Stdout.log("*** error: unable to create file \'" + jobIdCounterFile.getPath() + "\'");
            Stdout.log(e);
            System.exit( -2);
         }
      }

      // start internal watchdog jobs

      // is ticket still valid?
      boolean ticketWatchdogDebugMode = ParseArgs.hasIgnoreCaseOption(args, "-debugTicket");

      // Started after the working directory exists and before the server, with ticket debugging
      // controlled by -debugTicket.
      ticketWatchdog = new ExecAgentTicketWatchdog(ticketWatchdogDebugMode);
      ticketWatchdog.setDaemon(true);
      ticketWatchdog.start();

      // The housekeeping thread runs only in meta ticket mode, the same mode that created the
      // housekeeping table above.
      if (ticketManager.getLocalTicketType() == 4) {
         // housekeeping daemon
         ExecAgentHousekeepingMainThread housekeepingMainThread = new ExecAgentHousekeepingMainThread();
         housekeepingMainThread.setDaemon(true);
         housekeepingMainThread.start();
      }

      boolean debugScheduler = ParseArgs.hasIgnoreCaseOption(args, "-debugSchedule");

      // The scheduler is started in every mode; -debugSchedule is not listed in the help text.
      ExecAgentScheduleThread scheduleThread = new ExecAgentScheduleThread(debugScheduler);
      scheduleThread.setDaemon(true);
      scheduleThread.start();


      // Null when the option is absent; a value of zero or less also disables the time stamps,
      // because of the check in the wait loops.
      Integer periodicTimestamp = ParseArgs.getInteger(args, "-periodicTimestamp");
      long lastTimeStampMilis = System.currentTimeMillis();
      int elapsedSeconds = 0;

      // Assigned after the background threads have started but before the server thread exists.
      logClientCommands = ParseArgs.hasIgnoreCaseOption(args, "-logClientCommands");


      try {
         // display startup settings
         displayStartupSettings(tmpPort, bindAddress, useSSL);

         // using plain protocol
         if (tmpPort == null) {

            // use authorization for "http(s)" and "plain" protocol
            if ( (user.length() > 0 && pwd.length() > 0) ) {
               execAgentAuthUsername = user;
               execAgentAuthPassword = pwd;
            }

            // set the protocol being used
            execAgentProtocol = 1;

            // set the bind address if provided
            if (bindAddress != null) {
               execAgentBindAddress = bindAddress;
            }

            // The dispatcher gets the restricted address list, which is empty when -restrict was
            // not given.
            ExecAgentDispatcherThread dispatcherThread = new ExecAgentDispatcherThread(dispatcherPort, bindAddress, restrictedIpAddresses);
            dispatcherThread.setDaemon(true);
            dispatcherThread.start();

            // main waits here, polling once a second, and returns once the dispatcher thread has
            // ended.
            while (dispatcherThread.isAlive()) {
               try {
                  Thread.currentThread().sleep(1000);

                  // The elapsed time is rounded to whole seconds. With -periodicTimestamp 60, a
                  // gap of 59.6 s rounds to 60 and logs; the reference time is then reset, so the
                  // next stamp follows about one interval later.
                  elapsedSeconds = Math.round( (float)(System.currentTimeMillis() - lastTimeStampMilis) / 1000);

                  if (periodicTimestamp != null && elapsedSeconds >= periodicTimestamp.intValue() && periodicTimestamp.intValue() > 0) {
                     Stdout.log("time stamp");
                     lastTimeStampMilis = System.currentTimeMillis();
                  }
               }

               catch (InterruptedException ie) {
                  Stdout.log("exec agent stopped");
                  System.exit(1);
               }
            }

            Stdout.log("exec agent stopped: dispatcherThread is no longer alive");
            return;
         }

         // Only reached with -http or -https; tmpPort is non-null from here on.
         httpdThread = new Httpd();
         Httpd.setTimeZone(ProxySnifferSettings.getTimeZone());

         // set the name of the server and the port
         String serverName = "127.0.0.1";

         // If the host name cannot be resolved, the server name stays 127.0.0.1.
         try {
            serverName = InetAddress.getLocalHost().getHostName();
         }

         catch(Exception e) { }

         httpdThread.setWelcomePage("/index.html");
         httpdThread.setRestrictedMimeMapping();
         httpdThread.setServerName(serverName);
         httpdThread.setServerPort(dispatcherPort);
         httpdThread.setRequestTimeout(900);

         // set the bind address if provided
         if (bindAddress != null) {
            execAgentBindAddress = bindAddress;
            httpdThread.setBindAddress(bindAddress);
         }

         // Httpd logging is switched off unless -debug was given.
         if (!debugMode) {
            Httpd.setLogStream(null);
         }

         // Without -webserver, the call filter is installed for every request to the server.
         if (isWebServerEnabled == false) {
            httpdThread.addFilter("syteto.execagent.ExecAgentHttpCallFilter");
         }

         // set the protocol being used
         execAgentProtocol = 2;

         // set the connection adapter if https is requested
         if (useSSL) {
            // Only https swaps in the SSL connection adapter; plain http keeps the default adapter
            // and protocol code 2.
            httpdThread.setConnectionAdapterClass("syteto.execagent.ExecAgentSslSocketConnectionAdapter");

            // set the protocol being used
            execAgentProtocol = 3;
         }

         // add the access filter both for "http(s)" protocol username/pwd and restriced ip addresses
         if ( (user.length() > 0 && pwd.length() > 0) || restrictedIpAddresses.size() > 0) {

            // use authorization for "http(s)" and "plain" protocol
            if ( (user.length() > 0 && pwd.length() > 0) ) {
               execAgentAuthUsername = user;
               execAgentAuthPassword = pwd;
            }

            String filterParams[] = new String[2 + restrictedIpAddresses.size()];
            filterParams[0] = user; // user
            filterParams[1] = pwd;  // password

            for (int i = 0; i < restrictedIpAddresses.size(); i++) {
               filterParams[2 + i] = (String)restrictedIpAddresses.elementAt(i);
            }

            httpdThread.addFilter("syteto.execagent.ExecAgentHttpAccessFilter", filterParams);
         }

         // Marked as a daemon before start; main then waits on it in the loop below.
         httpdThread.setDaemon(true);
         httpdThread.start();

         // check every second if the httpd thread is still alive
         while (httpdThread.isAlive()) {
            // Same polling and time stamp logic as the plain dispatcher loop.
            try {
               Thread.sleep(1000);

               elapsedSeconds = Math.round( (float)(System.currentTimeMillis() - lastTimeStampMilis) / 1000);

               if (periodicTimestamp != null && elapsedSeconds >= periodicTimestamp.intValue() && periodicTimestamp.intValue() > 0) {
                  Stdout.log("time stamp");
                  lastTimeStampMilis = System.currentTimeMillis();
               }
            }

            catch (InterruptedException ie) {
               Stdout.log("exec agent stopped");
               System.exit(1);
            }
         }

         Stdout.log("exec agent stopped: httpdThread is no longer alive");
      }

      catch(Exception e) {
         // Catches the IOException from displayStartupSettings and any other exception from server
         // setup, and exits with code 1.
         Stdout.log(e);
         System.exit(1);
      }
   }

   // returns the protocol being used
   public static int getExecAgentProtocol() {
      return execAgentProtocol;
   }

   // returns the httpd thread or null
   public static Httpd getHttpdThread() {
      // Null in plain mode, because the server thread is created only for http and https.
      return httpdThread;
   }

   // returns the exec agent bind address
   public static String getExecAgentBindAddress() {
      // Null unless -bind was given.
      return execAgentBindAddress;
   }

   // returns the dispatcher port
   public static int getDispatcherPort() {
      return dispatcherPort;
   }

   // returns the authorization username
   public static String getExecAgentAuthUsername() {
      return execAgentAuthUsername;
   }

   // returns the authorization password
   public static String getExecAgentAuthPassword() {
      return execAgentAuthPassword;
   }

   // returns true or false if username and password has been set
   public static boolean hasAuthorization() {
      // True only when both user name and password are non-null and non-empty; a missing password
      // alone is enough to return false.
      boolean hasAuthorizationUsername = false;
      if (execAgentAuthUsername != null && (execAgentAuthUsername.length() > 0)) hasAuthorizationUsername = true;

      boolean hasAuthorizationPassword = false;
      if (execAgentAuthPassword != null && (execAgentAuthPassword.length() > 0)) hasAuthorizationPassword = true;

      return hasAuthorizationUsername && hasAuthorizationPassword;
   }

   public static void setAuthorization(String user, String pwd) {

      // A null argument clears the field; anything else is stored as a new String copy.
      if (user == null) execAgentAuthUsername = null;
      else execAgentAuthUsername = new String(user);

      if (pwd == null) execAgentAuthPassword = null;
      else execAgentAuthPassword = new String(pwd);
   }

  // getter for working directory
  public static String getWorkingDirectory() {
      // Null until main has chosen the directory.
      return workingDir;
  }

  // returns the current job id of a new job
  public static int getNextJobId() {
        // Stays -1 if reading or writing the counter file throws an IOException.
        int next = -1;

        // The constant string literal is interned, so every caller in this JVM shares one lock;
        // this keeps the read, increment and write sequence from interleaving between threads.
        synchronized (JOB_ID_CONTER_FILE) {
            try {
                File jobIdFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);

                BufferedReader in = new BufferedReader(new FileReader(jobIdFile));
                // Only the first line is read, trimmed of the CRLF format written by main and
                // below.
                String line = in.readLine().trim();
                in.close();

                // For example, a file holding 41 makes this call return 42 and write 42 back.
                next = Integer.valueOf(line);
                next++;

                // write to disk
                jobIdFile = new File(workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
                BufferedWriter out = new BufferedWriter(new FileWriter(jobIdFile));
                // Written in the same CRLF format as the seed value, so the next read parses it
                // the same way.
                out.write("" + next + "\r\n");
                out.close();
            }

            catch (IOException io) {
                Stdout.log("*** error: unable to update file " + workingDir + FILE_SEPARATOR + JOB_ID_CONTER_FILE);
                Stdout.log(io);
            }
        }

        return next;
    }

   /**
    * Returns the Java setup as read from disk; an IOException from the read is passed on to the
    * caller.
    */
   public static WebAdminJavaSetup getWebAdminJavaSetup() throws IOException {
      new WebAdminJavaSetup().applyDefaults();

      // settings read from disk
      return WebAdminJavaSetup.readFromDisk();
   }

   public static boolean allowRemoteOsCommands() {
      return enableRemoteOsCommands;
   }

   public static boolean useAlwaysSecurityManager() {
      return useAlwaysSecurityManager;
   }

   // display startup settings
   private static void displayStartupSettings(Integer plainPort, String bindAddress, boolean useSSL) throws IOException {
      // Any IOException, from reading the Java setup or from resolving the local host, goes up to
      // main's catch block.
      final WebAdminJavaSetup webAdminJavaSetup = getWebAdminJavaSetup();

      System.out.println();
      System.out.println("### [exec agent startup settings]");
      System.out.println("###");
      System.out.println("### exec agent port = " + dispatcherPort);

      System.out.print("### exec agent bind address = ");
      if (bindAddress == null) {
         System.out.println("[all local tcp/ip addresses]");
      } else {
         System.out.println(bindAddress);
      }

      System.out.print("### exec agent protocol = ");
      // Picks the protocol the same way main does: no http or https port means plain, otherwise
      // useSSL separates http from https.
      if (plainPort == null) System.out.println("plain");
      else if (useSSL == false) System.out.println("http");
      else System.out.println("https");

      System.out.println("### working directory = " + ExecAgent.getWorkingDirectory());

      System.out.println("### internal monitoring port range = " + ProxySnifferSettings.execAgentLoadTestStartRange + ".." + ProxySnifferSettings.execAgentLoadTestEndRange);
      System.out.println("### execution of remotely feed in os commands = " + enabledDisabled(enableRemoteOsCommands));
      System.out.println("### security manager for load test jobs = " + enabledDisabled(useAlwaysSecurityManager));

      System.out.println("### time zone = " + ProxySnifferSettings.getTimeZone());
      System.out.println("###");

      System.out.println("### java interpreter = " + webAdminJavaSetup.javaPath);
      System.out.println("### CLASSPATH = " + webAdminJavaSetup.javaClasspath);
      System.out.println("### -Xbootclasspath/p: = " + webAdminJavaSetup.javaBootclasspath);

      final int javaXmx = webAdminJavaSetup.javaXmx;

      // A value of zero or less means no -Xmx value is set, so it is shown as default.
      if (javaXmx <= 0) {
         System.out.println("### -Xmx (Megabytes) = default");
      }

      else {
         System.out.println("### -Xmx (Megabytes) = " + javaXmx);
      }


      System.out.println("### java interpreter options = " + webAdminJavaSetup.javaOptions);

      // Printed only when at least one local IP address is configured.
      if (webAdminJavaSetup.javaVirtualIpAddresses.length() > 0)
         System.out.println("### local ip addresses = " + webAdminJavaSetup.javaVirtualIpAddresses);

      System.out.println("###");
      System.out.println("### [end of exec agent startup settings]");
      System.out.println();


      // Resolved here only for display; the meta ticket block below prints both values.
      InetAddress localhost = InetAddress.getLocalHost();
      String ipAddress = localhost.getHostAddress();
      String hostName = localhost.getHostName();

      int maxConcurrentExecAgentUsers = ticketManager.getMaxConcurrentVirtualExecAgentUsers();
      int ticketType                  = ticketManager.getLocalTicketType();


      System.out.println("### [exec agent ticket data]");
      System.out.print("### ticket type = ");
      // -1 is how the ticket manager reports that no ticket was loaded.
      if (ticketType == -1) System.out.println("[no ticket]");
      else System.out.println(ExecAgentTicket.ticketTypeToShortString(ticketType));


      // Remote jobs are shown as allowed only when a ticket exists and it lacks flag 1.
      String canDoRemoteJobs = "no";
      if (ticketManager.getLocalTicket() != null) {
         canDoRemoteJobs = "yes";
         if (ticketManager.getLocalTicket().hasTicketFlag(1)) {
            canDoRemoteJobs = "no";
         }
      }

      System.out.println("### ticket allows remote jobs = " + canDoRemoteJobs);


      // Without a ticket this shows yes; with a ticket, only flag 2 makes it yes.
      String canUseFreeModeEdition = "yes";
      if (ticketManager.getLocalTicket() != null) {
         canUseFreeModeEdition = "no";
         if (ticketManager.getLocalTicket().hasTicketFlag(2)) {
            canUseFreeModeEdition = "yes";
         }
      }

      System.out.println("### ticket allows jobs from free edition = " + canUseFreeModeEdition);

      // Only meta tickets carry host, port, provider and cluster bindings, so these lines are
      // printed only for ticket type 4.
      if (ticketType == 4) {
         String canCallAll = "[meta ticket supports any to host]";
         String canUseAll = "[meta ticket supports any to port]";

         if (ticketManager.getLocalTicket().getExecAgentIpOrHost().length() > 0) {
            canCallAll = "[meta ticket bound to host or ip address \'" + ticketManager.getLocalTicket().getExecAgentIpOrHost() + "\']";
         }

         // A port of -1 on the ticket means it accepts any server port.
         if (ticketManager.getLocalTicket().getExecAgentPort() != -1) {
            canUseAll = "[meta ticket bound to server port " + ticketManager.getLocalTicket().getExecAgentPort() + "]";
         }

         System.out.println("### ticket service provider = " + ticketManager.getLocalTicket().getTicketServiceProvider());
         System.out.println("### exec agent host name / ip address = \'" + hostName + "\' / " + ipAddress + " " + canCallAll);
         System.out.println("### exec agent server port = " + dispatcherPort + " " + canUseAll);
         System.out.println("### exec agent cluster name = \'" + ticketManager.getLocalTicket().getExecAgentClusterName() + "\'");
      }

      System.out.print("### max local virtual users for this exec agent = ");
      // -1 from the ticket manager means no limit on local virtual users.
      if (maxConcurrentExecAgentUsers == -1) System.out.println("unlimited");
      else System.out.println("" + maxConcurrentExecAgentUsers);

      System.out.println("### currently running virtual users on this exec agent = " + ExecAgentTicketWatchdog.getTotalRunningUsers());

      System.out.println("### [end of exec agent ticket data]");
      System.out.println();
   }

   // convert boolean to string
   private static String enabledDisabled(boolean value) {
      // Turns a flag into enabled or disabled for the startup settings lines.
      if (value) return "enabled";
      else return "disabled";
   }
}

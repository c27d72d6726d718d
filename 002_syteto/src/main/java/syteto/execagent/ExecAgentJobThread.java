/*
 * Checks that one stored load-test job may run on this agent, builds the Java command line that
 * launches it, then runs it as a separate OS process and handles its end. The constructor reads
 * the job from disk and runs the ticket, host, duration, user-count, traffic and blacklist checks,
 * throwing ExecAgentInsufficientLicenseException on any failure. Only after all checks pass does
 * it fill osCommandVector. run() joins those elements, appends the agent connection options,
 * launches the process and keeps the ticket watchdog's counts while it runs; it then writes the
 * exit code to a .status file and sends alerts. getRemoteExecCommandText() and run() both read
 * osCommandVector, so each depends on a constructor that returned normally; the static helpers
 * list and read files in the job directory.
 */
package syteto.execagent;

import syteto.alert.AlertDispatcher;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.ExecOsCommandNowait;
import syteto.prxutils.ExecOsCommandNowaitUnix;
import syteto.utils.AlertConfig;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdminJavaSetup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExecAgentJobThread extends Thread {
    /**
     * Evaluated once when the class loads, from the os.name property; it picks the quoting style
     * and path separator used for the classpath and boot classpath options.
     */
    public static boolean isWindows = (System.getProperty("os.name").toLowerCase().startsWith("windows"));

    private int jobId = -1;
    private int remotePort = -1;
    /**
     * Loaded from disk in the constructor; run() takes the cluster ids, ticket id, load test file
     * name and arguments from it.
     */
    private ExecAgentJob execAgentJob = null;
    /**
     * Client ticket given by the caller; it is required and checked only when the local ticket
     * type is 4, and stays null otherwise.
     */
    private ExecAgentTicket serviceProviderTicket = null;
    /**
     * Receives the start, end, threshold and internal-error notifications sent by run(), whose
     * transmit queues are stopped as the last step of run().
     */
    private AlertDispatcher alertDispatcher = null;

    /**
     * Launch elements in order: java path, optional security manager property, -Xmx, classpath,
     * boot classpath options, extra Java options, then the load test file name and its arguments
     * as a single element; filled only by the constructor.
     */
    private Vector osCommandVector = null;

    /**
     * Runs every admission check before building the command, so a rejected job never writes
     * localIp.dat or the job classpath. Checks fail with ExecAgentInsufficientLicenseException;
     * disk reads and host-name lookups can throw IOException.
     */
    public ExecAgentJobThread(int jobId, ExecAgentTicket serviceProviderTicket, AlertDispatcher alertDispatcher) throws IOException, ExecAgentInsufficientLicenseException {
        this.jobId = jobId;
        this.serviceProviderTicket = serviceProviderTicket;
        this.alertDispatcher = alertDispatcher;

        // ticket type 4: exec agent in service provider mode
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // In ticket type 4 the later checks dereference serviceProviderTicket and the
            // blacklist thread, so a missing prerequisite stops the agent JVM with status 2
            // instead of throwing.
            if (serviceProviderTicket == null) {
                System.out.println("*** fatal internal error - exec agent stopped: exec agent in service provider mode but no client ticket available ***");
                System.exit(2);
            }
            if (ExecAgent.ticketBlackListThread == null) {
                System.out.println("*** fatal internal error - exec agent stopped: blacklist thread not initialized ***");
                System.exit(2);
            }
            if (ExecAgent.ticketBlackListThread.isAlive() == false) {
                System.out.println("*** fatal internal error - exec agent stopped: blacklist thread not alive ***");
                System.exit(2);
            }
        }

        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            // The ticket's start and end dates are checked separately so the message can say which
            // bound failed; MONTH_SHORT_STRING is indexed by the ticket's month value to format
            // the date.
            boolean ticketValidDateReached = ExecAgentTicketLoader.ticketStartDateValid(serviceProviderTicket);
            if (ticketValidDateReached == false) {
                throw new ExecAgentInsufficientLicenseException("validity of service provider ticket not yet started" + " - ticket start date is " + serviceProviderTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketStartMonth()] + " " + serviceProviderTicket.getTicketStartYear() + " 00:00");
            }
        }

        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            boolean ticketEndDateValid = ExecAgentTicketLoader.ticketEndDateValid(serviceProviderTicket);
            if (ticketEndDateValid == false) {
                throw new ExecAgentInsufficientLicenseException("service provider ticket has expired at " + serviceProviderTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[serviceProviderTicket.getTicketEndMonth()] + " " + serviceProviderTicket.getTicketEndYear() + " 23:59");
            }
        }

        execAgentJob = ExecAgentJob.readJobDataFromDisk(jobId);
        String loadTestArgs = execAgentJob.getLoadTestArgs();
        // Stored in the field declared further down, so run() can register the same user count
        // with the ticket watchdog.
        concurrentUsers = execAgentJob.getConcurrentUsers();
        remotePort = execAgentJob.getRemotePort();

        // The flag turns true only when a local ticket exists and lacks flag 1; the host
        // comparison below runs in every other case, including when there is no local ticket.
        boolean checkLoadedFromIp = false;
        if (ExecAgent.ticketManager.getLocalTicket() != null) {
            if (ExecAgent.ticketManager.getLocalTicket().hasTicketFlag(1) == false) {
                checkLoadedFromIp = true;
            }
        }
        if (checkLoadedFromIp == false) {
            String loadedFromIp = execAgentJob.getLoadedFromIP().trim();
            if (loadedFromIp.equalsIgnoreCase("127.0.0.1") == false) {
                boolean ipCheckOkay = false;
                InetAddress[] localAddressVector = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
                for (int idx = 0; idx < localAddressVector.length; idx++) {
                    if (localAddressVector[idx].getHostAddress().equalsIgnoreCase(loadedFromIp)) {
                        ipCheckOkay = true;
                        break;
                    }
                }
                if (ipCheckOkay == false) {
                    throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket does not allow to start jobs from remote hosts");
                }
            }
        }

        // The agent's own license ticket dates are checked independently of the client ticket, and
        // the messages name the agent's default time zone because the comparison uses it.
        if (ExecAgent.ticketManager.getLocalTicket() != null) {
            ExecAgentTicket ticket = ExecAgent.ticketManager.getLocalTicket();
            boolean ticketValidDateReached = ExecAgentTicketLoader.ticketStartDateValid(ticket);
            if (ticketValidDateReached == false) {
                throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket not valid before " + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear() + " (exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ")");
            }
            boolean ticketEndDateValid = ExecAgentTicketLoader.ticketEndDateValid(ticket);
            if (ticketEndDateValid == false) {
                throw new ExecAgentInsufficientLicenseException("Exec Agent license ticket expired after " + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + " (exec agent time zone = " + ZoneTime.getDefaultTimeZone() + ")");
            }
        }

        // A maximum of 0 means no limit. With a limit, an unparsable duration (negative) and a
        // duration of 0 are both refused, as is one above the limit; the message shows the limit
        // divided by 60 as minutes, e.g. 3600 shows 60 Minutes.
        int maxDuration = ExecAgent.ticketManager.getMaxLoadTestDuration(serviceProviderTicket);
        if (maxDuration != 0) {
            int loadTestDuration = execAgentJob.getLoadTestDuration();
            if (loadTestDuration < 0) {
                throw new ExecAgentInsufficientLicenseException("unable determine 'load test duration' from os command");
            }
            if (loadTestDuration == 0 || loadTestDuration > maxDuration) {
                throw new ExecAgentInsufficientLicenseException("Max. Duration per Load Test Job restricted on this Load Generator to " + (maxDuration / 60) + " Minutes");
            }
        }

        // A non-positive user count means the count could not be taken from the job's command, so
        // the job is refused before the license pool is asked.
        if (concurrentUsers <= 0) {
            throw new ExecAgentInsufficientLicenseException("unable determine number of 'concurrent users' from os command");
        }
        // This branch only builds the refusal message. The effective maximum is the local maximum
        // without a client ticket; with one, a -1 on either side yields the other value, otherwise
        // the smaller wins, e.g. local 500 and client 200 give 200. Available users are shown only
        // when the watchdog thread is alive to report the running count.
        if (ExecAgent.ticketManager.hasFreeVirtualUsers(concurrentUsers, serviceProviderTicket) == false) {
            int currRunning = -1;
            String currRunningText = "???";
            if (ExecAgent.ticketWatchdog.isAlive()) {
                currRunning = ExecAgentTicketWatchdog.getTotalRunningUsers();
                currRunningText = "" + currRunning;
            }

            int maxVirtualUsers = 0;
            if (serviceProviderTicket == null) {
                maxVirtualUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
            } else {
                int localMaxVirtualUsers = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers();
                int clientTicketMaxVirtualUsers = serviceProviderTicket.getMaxUsers();
                if (localMaxVirtualUsers == -1) {
                    maxVirtualUsers = clientTicketMaxVirtualUsers;
                } else {
                    if (clientTicketMaxVirtualUsers == -1) {
                        maxVirtualUsers = localMaxVirtualUsers;
                    } else {
                        maxVirtualUsers = localMaxVirtualUsers;
                        if (clientTicketMaxVirtualUsers < localMaxVirtualUsers) {
                            maxVirtualUsers = clientTicketMaxVirtualUsers;
                        }
                    }
                }
            }
            String availableUsersText = "";
            if (currRunning != -1) {
                availableUsersText = ", available = " + (maxVirtualUsers - currRunning);
            }
            throw new ExecAgentInsufficientLicenseException("Insufficient number of licensed virtual users on this Load Generator - currently running = " + currRunningText + ", max licensed = " + maxVirtualUsers + availableUsersText);
        }

        // Traffic already used by this client ticket, looked up by ticket number, is compared in
        // megabytes with the ticket's allowance; equal to the allowance still passes.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            float cumulatedTraffic = ExecAgent.maxTrafficTable.getTrafficMb(serviceProviderTicket.getTicketNumber());
            if (cumulatedTraffic > serviceProviderTicket.getMaxCumulatedTraffic()) {
                throw new ExecAgentInsufficientLicenseException("max. cumulated traffic for ticket id " + serviceProviderTicket.getTicketNumber() + " exceeded - currently used = " + cumulatedTraffic + " MB, max. allowed = " + serviceProviderTicket.getMaxCumulatedTraffic() + " MB");
            }
        }

        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            if (ExecAgent.ticketBlackListThread.ticketInBlackList(serviceProviderTicket.getTicketNumber())) {
                throw new ExecAgentInsufficientLicenseException("ticket ID " + serviceProviderTicket.getTicketNumber() + " in blacklist - not accepted by service provider");
            }
        }

        // Command building starts here; nothing below throws the license exception.
        WebAdminJavaSetup webAdminJavaSetup = ExecAgent.getWebAdminJavaSetup();

        osCommandVector = new Vector();
        osCommandVector.addElement(webAdminJavaSetup.javaPath);

        // The security manager property is added in ticket type 4 or when the agent is set to
        // always use it.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4 || ExecAgent.useAlwaysSecurityManager()) {
            osCommandVector.addElement("-Djava.security.manager=syteto.execagent.ExecAgentJobSecurityManager");
        }

        // A heap limit in megabytes is passed only when the setup value is positive.
        if (webAdminJavaSetup.javaXmx > 0) {
            osCommandVector.addElement("-Xmx" + webAdminJavaSetup.javaXmx + "m");
        }

        // The setup classpath and the job's extra classpath are concatenated as given; option name
        // and value form one element, with the value quoted on Windows. The same string is saved
        // to the job input file at the end of the constructor.
        String classPath = webAdminJavaSetup.javaClasspath + execAgentJob.getExtraClasspath();
        if (isWindows == false) {
            // on windows, double quotes are used
            osCommandVector.addElement("-classpath " + classPath);
        } else {
            osCommandVector.addElement("-classpath \"" + classPath + "\"");
        }

        String loadTestBootclasspathP = "";
        // Takes the text after the first -Xbootclasspath/p: up to the next space. For args "-u 10
        // -Xbootclasspath/p:a.jar -d 60" the token is "a.jar".
        int idxBootclasspathP = loadTestArgs.indexOf("-Xbootclasspath/p:");
        if (idxBootclasspathP != -1) {
            String tok = loadTestArgs.substring(idxBootclasspathP + "-Xbootclasspath/p:".length());
            StringTokenizer st = new StringTokenizer(tok, " ");
            if (st.hasMoreTokens()) {
                loadTestBootclasspathP = st.nextToken();
            }
        }

        // Cuts the option and its token out of the arguments so they are not passed twice; idx2
        // points just past the token. The example above becomes "-u 10" + " " + "-d 60", i.e. "-u
        // 10 -d 60".
        if (loadTestBootclasspathP.length() > 0) {
            int idx1 = idxBootclasspathP;
            int idx2 = idx1 + "-Xbootclasspath/p:".length() + loadTestBootclasspathP.length();
            String t1 = loadTestArgs.substring(0, idx1);
            String t2 = loadTestArgs.substring(idx2);
            loadTestArgs = t1.trim() + " " + t2.trim();
        }

        // The setup boot classpath comes first and the job's entry is joined after a ':'. When the
        // security manager is always used the job's entry is dropped, although it has already been
        // removed from the arguments.
        String bootclasspathP = "";
        if (webAdminJavaSetup.javaBootclasspath.trim().length() > 0) {
            bootclasspathP = webAdminJavaSetup.javaBootclasspath;
        }
        if (loadTestBootclasspathP.length() > 0) {
            if (!ExecAgent.useAlwaysSecurityManager()) {
                if (bootclasspathP.length() > 0) {
                    bootclasspathP += ":";
                }
                bootclasspathP += loadTestBootclasspathP;
            }
        }
        // Separators are normalised for the platform: ';' becomes ':' elsewhere and ':' becomes
        // ';' on Windows, where the whole option is wrapped in double quotes.
        if (bootclasspathP.length() > 0) {
            if (isWindows == false) {
                // on windows, double quotes are used
                String x = bootclasspathP.replace(';', ':');
                osCommandVector.addElement("-Xbootclasspath/p:" + x);
            } else {
                String x = bootclasspathP.replace(':', ';');
                osCommandVector.addElement("\"-Xbootclasspath/p:" + x + "\"");
            }
        }

        // The append variant is extracted and removed from the arguments the same way; unlike the
        // prepend form it is not merged with any setup value.
        String loadTestBootclasspathA = "";
        int idxBootclasspathA = loadTestArgs.indexOf("-Xbootclasspath/a:");
        if (idxBootclasspathA != -1) {
            String tok = loadTestArgs.substring(idxBootclasspathA + "-Xbootclasspath/a:".length());
            StringTokenizer st = new StringTokenizer(tok, " ");
            if (st.hasMoreTokens()) {
                loadTestBootclasspathA = st.nextToken();
            }
        }
        if (loadTestBootclasspathA.length() > 0) {
            int idx1 = idxBootclasspathA;
            int idx2 = idx1 + "-Xbootclasspath/a:".length() + loadTestBootclasspathA.length();
            String t1 = loadTestArgs.substring(0, idx1);
            String t2 = loadTestArgs.substring(idx2);
            loadTestArgs = t1.trim() + " " + t2.trim();
        }
        // The job's append entry is passed only when the security manager is not always used;
        // otherwise it is discarded.
        if (loadTestBootclasspathA.length() > 0) {
            if (!ExecAgent.useAlwaysSecurityManager()) {
                if (isWindows == false) {
                    // on windows, double quotes are used
                    String x = loadTestBootclasspathA.replace(';', ':');
                    osCommandVector.addElement("-Xbootclasspath/a:" + x);
                } else {
                    String x = loadTestBootclasspathA.replace(':', ';');
                    osCommandVector.addElement("\"-Xbootclasspath/a:" + x + "\"");
                }
            }
        }

        // Extra Java options from the setup are added as one element, as written there.
        if (webAdminJavaSetup.javaOptions.length() > 0) {
            osCommandVector.addElement(webAdminJavaSetup.javaOptions);
        }

        // Only the first -multihomed is handled. With virtual addresses configured it is rewritten
        // to "-multihomed localIp.dat" and that file is written in the job directory with the
        // addresses; without them the flag is removed.
        int idx = loadTestArgs.indexOf("-multihomed");
        if (idx >= 0) {
            String t1 = loadTestArgs.substring(0, idx);
            String t2 = loadTestArgs.substring(idx + "-multihomed".length());
            if (webAdminJavaSetup.javaVirtualIpAddresses.length() > 0) {
                loadTestArgs = t1 + "-multihomed localIp.dat" + t2;

                File jobDirectory = ExecAgentJob.getJobDirectory(jobId);
                File multihomedFileObject = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "localIp.dat");
                PrintWriter multihomedFileWriter = new PrintWriter(new FileWriter(multihomedFileObject));
                multihomedFileWriter.println(webAdminJavaSetup.javaVirtualIpAddresses);
                multihomedFileWriter.close();
            } else {
                loadTestArgs = t1.trim() + " " + t2.trim();
            }
        }

        // The load test file name and the remaining arguments form the final element, so they stay
        // after all JVM options.
        osCommandVector.addElement(execAgentJob.getLoadTestFilename() + " " + loadTestArgs);

        // Failing to save the classpath is only logged, so the job can still be constructed and
        // run.
        try {
            ExecAgentJob.writeJobClasspath(jobId, classPath);
        } catch (IOException ex) {
            Stdout.log("*** error: unable to write CLASSPATH to job input file ***");
            Stdout.log(ex);
        }
    }

    /**
     * Copies the elements into a new array in launch order on each call; it needs a constructor
     * that returned normally.
     */
    public String[] getRemoteExecCommandText() {
        String[] returnStrings = null;
        returnStrings = new String[osCommandVector.size()];
        for (int i = 0; i < osCommandVector.size(); i++) {
            returnStrings[i] = (String) osCommandVector.elementAt(i);
        }
        return returnStrings;
    }

    /**
     * Set from the job data in the constructor and used by run() when registering and reporting
     * the job's users.
     */
    private int concurrentUsers = -1;

    /**
     * Launches the job built by the constructor, waits for the process to end, then records its
     * result and sends alerts. It returns early, launching nothing, if the start time cannot be
     * recorded.
     */
    public void run() {
        ExecAgentJobMaxTrafficThread maxTrafficTread = null;
        StringBuffer sb = new StringBuffer(512);
        // Elements are joined with single spaces into one command line; options below are appended
        // after the load test arguments.
        for (int i = 0; i < osCommandVector.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append((String) osCommandVector.elementAt(i));
        }

        // Cluster options are added only when the job carries values other than -1.
        if (execAgentJob.getClusterMemberLocalId() != -1) {
            sb.append(" -clusterMemberId " + execAgentJob.getClusterMemberLocalId());
        }
        if (execAgentJob.getTotalClusterMembers() != -1) {
            sb.append(" -clusterTotalMembers " + execAgentJob.getTotalClusterMembers());
        }

        // These options point the launched job back at this agent's dispatcher. Protocol 1 adds
        // nothing, 2 is passed as http and any other value as https; credentials are added when
        // authorization is configured.
        sb.append(" -remotePort " + remotePort);

        // the job takes its licence from this exec agent
        if (ExecAgent.getExecAgentBindAddress() != null) {
            sb.append(" -execAgentHost " + ExecAgent.getExecAgentBindAddress());
        }
        sb.append(" -execAgentPort " + ExecAgent.getDispatcherPort());
        if (ExecAgent.getExecAgentProtocol() != 1) {
            sb.append(" -execAgentProtocol " + ((ExecAgent.getExecAgentProtocol() == 2) ? "http" : "https"));
        }
        if (ExecAgent.hasAuthorization()) {
            sb.append(" -execAgentUsername " + ExecAgent.getExecAgentAuthUsername() + " -execAgentPassword " + ExecAgent.getExecAgentAuthPassword());
        }

        // Ticket type 4 is passed on to the job as -prxspmode.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            sb.append(" -prxspmode");
        }

        // The schedule time is removed and the start time stamped before launch; if either step
        // fails, a start-failed alert is attempted and run() returns without touching the
        // watchdog.
        try {
            ExecAgentJob.removeScheduleTime(jobId);
            ExecAgentJob.writeJobExecStartTime(jobId, System.currentTimeMillis());
        } catch (IOException ex) {
            try {
                alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartFailed(execAgentJob, "unable to mark exec start time in job input file", ex));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Stdout.log("*** error: unable to mark exec start time in job input file ***");
            Stdout.log(ex);
            return;
        }

        // The launched process's output goes to job_<id>.out and job_<id>.err in the job
        // directory; the .err file is read again for internal-error alerts.
        File jobDirectory = execAgentJob.getJobDirectory(jobId);
        File stdoutFileObject = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".out");
        File stderrFileObject = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".err");

        // Same test as isWindows; it chooses which launcher class runs the command.
        boolean isWinos = System.getProperty("os.name").toLowerCase().startsWith("windows");
        ExecOsCommandNowait execOsCommandNowait = null;
        ExecOsCommandNowaitUnix execOsCommandNowaitUnix = null;
        if (isWinos) {
            execOsCommandNowait = new ExecOsCommandNowait(sb.toString(), null, jobDirectory, stdoutFileObject, stderrFileObject);
        } else {
            execOsCommandNowaitUnix = new ExecOsCommandNowaitUnix(sb.toString(), null, jobDirectory, stdoutFileObject, stderrFileObject);
        }
        // Users are registered with the watchdog before launch, and per ticket as well when the
        // job has a ticket id. Both registrations are removed right after the wait, so they cover
        // the whole run.
        ExecAgentTicketWatchdog.addJob(jobId, concurrentUsers);

        if (execAgentJob.getTicketId() != -1) {
            ExecAgentTicketWatchdog.addJob(execAgentJob.getTicketId(), jobId, concurrentUsers);
        }

        // exec() returns a thread whose end marks the end of the process; run() joins it and the
        // alert thread receives it.
        Thread procThread = null;
        if (isWinos) {
            procThread = execOsCommandNowait.exec();
        } else {
            procThread = execOsCommandNowaitUnix.exec();
        }

        String startMsg = "job started";
        if (execAgentJob.getTicketId() != -1) {
            startMsg += " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
        Stdout.log(startMsg + ": " + execAgentJob.getLoadTestFilename() + " " + execAgentJob.getLoadTestArgs());

        // Ticket type 4 logs the start for the service provider and starts the traffic thread,
        // which is stopped after the job ends.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            ExecAgentServiceProviderLog.appendStartJobLog(execAgentJob.getLoadedFromIP(), jobId, execAgentJob.getTicketId(), sb.toString());

            maxTrafficTread = new ExecAgentJobMaxTrafficThread(jobId, serviceProviderTicket);
            maxTrafficTread.start();
        }

        // A failed start notification is printed and ignored so the job keeps running.
        try {
            alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobStartInfo(execAgentJob));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The periodic alert thread starts only when at least one of the four periodic conditions
        // is proposed; it is interrupted once the process ends.
        ExecAgentJobAlertThread alertThread = null;
        AlertConfig alertConfig = alertDispatcher.getAlertConfig();
        if (alertConfig != null) {
            if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalInfo()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimePerPageExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigPeriodicIntervalAvResponseTimeOfSlowestPageExceeded())) {
                alertThread = new ExecAgentJobAlertThread(alertDispatcher, execAgentJob, jobId, procThread);
                alertThread.start();
            }
        }

        // An interrupt ends the wait and is ignored; processing continues with cleanup and reading
        // the exit value.
        try {
            procThread.join();
        } catch (InterruptedException ex) {
        }

        ExecAgentTicketWatchdog.removeJob(jobId);

        if (execAgentJob.getTicketId() != -1) {
            ExecAgentTicketWatchdog.removeJob(execAgentJob.getTicketId(), jobId);
        }

        // Stays -1 if the launcher has no exit value.
        int procExitCode = -1;
        if (isWinos) {
            procExitCode = execOsCommandNowait.getExitValue();
        } else {
            procExitCode = execOsCommandNowaitUnix.getExitValue();
        }

        // The .status file holds the exit code followed by CRLF; checkIfJobCompleted() treats its
        // existence as completion, so it is written once the wait is over and before the alerts.
        File jobStatusFile = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(jobStatusFile));
            bw.write("" + procExitCode + "\r\n");
            bw.close();
        } catch (IOException ex) {
            Stdout.log("*** error: unable to write file " + jobStatusFile.getPath());
            Stdout.log(ex);
        }

        // Stays -1 when no traffic is read, and the end log then shows -1 bytes.
        long jobTraffic = -1;
        // In ticket type 4 the first space-separated token of the first line of job_traffic.out is
        // taken as the job's byte count and added to the ticket's total. A missing file only
        // prints a warning; unreadable or unparsable content stops the agent with status 2.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            BufferedReader trafficReader = null;
            try {
                File trafficFile = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out");
                if (trafficFile.exists()) {
                    trafficReader = new BufferedReader(new FileReader(trafficFile));
                    String trafficFileLine = trafficReader.readLine();
                    trafficReader.close();
                    StringTokenizer st = new StringTokenizer(trafficFileLine, " ");
                    jobTraffic = Long.valueOf(st.nextToken()).longValue();
                    ExecAgent.maxTrafficTable.addTraffic(execAgentJob.getTicketId(), jobTraffic, true);
                } else {
                    System.out.println("");
                    System.out.println("*** FATAL WARNING: file " + jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out does NOT EXISTS ***");
                    System.out.println("*** CUMULATED TRAFFIC FOR TICKET ID = " + execAgentJob.getTicketId() + " NOT UPDATED ***");
                    System.out.println("");
                }
            } catch (Exception ex) {
                if (trafficReader != null) {
                    try {
                        trafficReader.close();
                    } catch (Exception ex1) {
                    }
                }
                System.out.println("*** fatal error - exec agent stopped: failure while reading traffic data from file " + jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_traffic.out ***");
                ex.printStackTrace();
                System.exit(2);
            }
        }

        // The end log names the ticket id when there is one and always shows the exit status.
        String endMsg = "job done";
        if (execAgentJob.getTicketId() != -1) {
            endMsg += " [ticket id = " + execAgentJob.getTicketId() + "]";
        }
        endMsg += ": exit status = " + procExitCode;
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            endMsg += ", job traffic = " + jobTraffic + " bytes";
        }
        Stdout.log(endMsg);

        // The traffic thread exists here because it was created under the same ticket-type
        // condition.
        if (ExecAgent.ticketManager.getLocalTicketType() == 4) {
            ExecAgentServiceProviderLog.appendEndJobLog(execAgentJob.getLoadedFromIP(), jobId, execAgentJob.getTicketId(), jobTraffic);

            maxTrafficTread.stopThread();
        }

        // interrupt alert thread after job done
        try {
            if (alertThread != null) {
                if (alertThread.isAlive()) {
                    alertThread.interrupt();
                }
            }
        } catch (Exception ex) {
        }

        // check for errors in exec agent
        try {
            // End alerts are evaluated only when at least one of the five end conditions is
            // proposed.
            if (alertConfig != null) {
                if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded())) {
                    boolean isInternalError = true;
                    PerformanceData performanceData = null;

                    try {
                        // Any .prxres file in the job directory marks the run as not an internal
                        // error. The first one found is loaded as PerformanceData when a
                        // result-based condition is proposed, and the loop stops at it.
                        ExecAgentJobFileItem[] itemLookup = getJobDirectoryLookup(jobId);
                        for (int idx = 0; idx < itemLookup.length; idx++) {
                            if (itemLookup[idx].getFileName().endsWith(".prxres")) {
                                isInternalError = false;
                                if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded()) || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded())) {
                                    File jobDirectory1 = execAgentJob.getJobDirectory(jobId);

                                    performanceData = new PerformanceData();
                                    performanceData.readObjectFromFile(jobDirectory1.getPath() + ExecAgent.FILE_SEPARATOR + itemLookup[idx].getFileName());
                                }
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        performanceData = null;
                        ex.printStackTrace();
                    } catch (Error ex) {
                        performanceData = null;
                        ex.printStackTrace();
                    }

                    // The end info goes out when proposed, except for a run with no results while
                    // the internal-error alert is also proposed; such a run gets only the
                    // internal-error alert.
                    if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndInfo())) {
                        if (isInternalError == false || alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError()) == false) {
                            alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobEndInfo(execAgentJob, performanceData));
                        }
                    }

                    if (performanceData != null) {
                        // session failure rate limit exceeded
                        if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded())) {
                            // The threshold is strict: a failure rate equal to the limit sends
                            // nothing.
                            float sessionFailureRatePercent = performanceData.getSessionErrorRate();
                            if (sessionFailureRatePercent > alertConfig.getNotificationConditions().getAlertConfigJobEndSessionFailureRateExceeded().getSessionFailureRateLimit()) {
                                alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndSessionFailureRateExceeded(execAgentJob, performanceData));
                            }
                        }
                        // av response time limit exceeded
                        float averageResponseTime = 0f;
                        // The average page time is divided by 1000 before comparison, e.g. 2500
                        // becomes 2.5; a non-positive value leaves 0, which never exceeds a
                        // non-negative limit.
                        long averageResponseTimeValue = performanceData.getAveragePageTime();
                        if (averageResponseTimeValue > 0) {
                            averageResponseTime = ((float) averageResponseTimeValue) / 1000;
                        }
                        if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded())) {
                            if (averageResponseTime > alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimePerPageExceeded().getAvResponseTimePerPageLimit()) {
                                alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndAvResponseTimePerPageExceeded(execAgentJob, performanceData));
                            }
                        }
                        // slowest page time
                        int pageIdx = AlertDispatcher.getPageBreakIndexOfSlowestPage(performanceData);
                        // -1 means no slowest page was found; otherwise its page time is divided
                        // by 1000 like the average and compared strictly with the limit.
                        if (pageIdx != -1) {
                            float slowestPageTime = performanceData.getPageTime(pageIdx) / 1000f;
                            if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded())) {
                                if (slowestPageTime > alertConfig.getNotificationConditions().getAlertConfigJobEndAvResponseTimeOfSlowestPageExceeded().getAvResponseTimeOfSlowestPageLimit()) {
                                    alertDispatcher.sendNotification(alertDispatcher.getInstanceJobEndAvResponseTimeOfSlowestPageExceeded(execAgentJob, performanceData));
                                }
                            }
                        }
                    }

                    // The internal-error alert carries the first lines of the .err file: the
                    // counter rises after each stored line and the loop breaks once it passes
                    // 1000, so at most 1001 lines are sent. stderrData stays null when the file is
                    // missing or empty.
                    if (alertConfig.alertTransmissionProposed(alertConfig.getNotificationConditions().getAlertConfigJobInternalError())) {
                        if (isInternalError) {
                            Vector stderrData = null;
                            BufferedReader stderrReader = null;
                            try {
                                File jobDirectory1 = execAgentJob.getJobDirectory(jobId);
                                File errFileObject = new File(jobDirectory1.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".err");
                                if (errFileObject.exists() && errFileObject.length() > 0) {
                                    stderrData = new Vector();
                                    stderrReader = new BufferedReader(new FileReader(errFileObject));
                                    int counter = 0;
                                    String stduotLine = stderrReader.readLine();
                                    while (stduotLine != null) {
                                        stderrData.addElement(stduotLine);
                                        counter++;
                                        if (counter > 1000) {
                                            break;
                                        }
                                        stduotLine = stderrReader.readLine();
                                    }
                                    stderrReader.close();
                                    stderrReader = null;
                                }
                            } catch (Exception ex) {
                                if (stderrReader != null) {
                                    try {
                                        stderrReader.close();
                                    } catch (Exception ex1) {
                                    }
                                }
                                ex.printStackTrace();
                            }
                            alertDispatcher.sendNotification(alertDispatcher.getInstanceExecAgentJobInternalError(execAgentJob, stderrData));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called after this job's last notification.
        alertDispatcher.stopAlertTransmitQueues();
    }

    /**
     * True once run() has written the .status file, whatever the exit code.
     */
    public static boolean checkIfJobCompleted(int jobId) {
        File jobDirectory = ExecAgentJob.getJobDirectory(jobId);
        File jobStatusFile = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + "job_" + jobId + ".status");
        return jobStatusFile.exists();
    }

    /**
     * Builds one item per entry that listFiles() returns, in that order; a null result, such as
     * for a missing directory, gives an empty array instead of null.
     */
    public static ExecAgentJobFileItem[] getJobDirectoryLookup(int jobId) {
        File jobDirectory = ExecAgentJob.getJobDirectory(jobId);

        File[] fileObjects = jobDirectory.listFiles();
        Vector fileLookup = null;
        ExecAgentJobFileItem[] fileLookup2 = null;
        if (fileObjects == null) {
            fileLookup2 = new ExecAgentJobFileItem[0];
        } else {
            fileLookup2 = new ExecAgentJobFileItem[fileObjects.length];
            for (int idx = 0; idx < fileObjects.length; idx++) {
                fileLookup2[idx] = new ExecAgentJobFileItem(fileObjects[idx]);
            }
        }
        return fileLookup2;
    }

    public static byte[] acquireJobFile(int jobId, String jobFileName) throws IOException {
        // Returns null when the name contains any of these substrings, so parent references, path
        // separators and drive colons are refused and only names directly inside the job directory
        // are read.
        String[] invalid = {"..", "/", "\\", ":", "~", "^", "*", "$", "@", "\"", "'", "%", "`", "?", "&", "!"};
        for (int i = 0; i < invalid.length; i++) {
            if (jobFileName.indexOf(invalid[i]) != -1) {
                return null;
            }
        }

        File jobDirectory = ExecAgentJob.getJobDirectory(jobId);
        File jobFileObject = new File(jobDirectory.getPath() + ExecAgent.FILE_SEPARATOR + jobFileName);
        // A missing file also gives null, so callers cannot tell it from a refused name.
        if (jobFileObject.exists() == false) {
            return null;
        }

        // The buffer is sized from the file length when opened, and the loop reads until the
        // buffer is full or the stream ends. A zero-length file breaks on the first pass and
        // returns an empty array.
        int fileLength = ((int) (jobFileObject.length()));
        byte[] fileBytes = new byte[fileLength];

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(jobFileObject));
        int bytesRead = 0;
        int totalBytesRead = 0;
        bytesRead = bis.read(fileBytes, totalBytesRead, fileLength - totalBytesRead);
        while (bytesRead != -1) {
            totalBytesRead += bytesRead;
            if (totalBytesRead == fileLength) {
                break;
            }
            bytesRead = bis.read(fileBytes, totalBytesRead, fileLength - totalBytesRead);
        }
        bis.close();
        bis = null;

        return fileBytes;
    }
}

/*
 * Serves a popup page that turns a compiled load test program, or a ZIP archive holding one, into
 * a load test job, through one execute method that branches on the action parameter. With no
 * action it inspects the program and shows one of two things: an offer to zip it with the files it
 * depends on, or the parameter form. The doZip action writes that archive and auto-submits back
 * with its path. The start action builds a command line from the form, can save a template, sends
 * the job to an exec agent or cluster, and redirects. Option helpers preselect the submitted value
 * or the value stored in WebAdminHashtable by the last successful start.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJob;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.UserInputField;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * PopupDirectoryNavigatorStartLoadTestWeblet
 * HTTP URL: /syteto/webadmininterface/PopupDirectoryNavigatorStartLoadTestWeblet
 *<p>
 * get parameters:
 * 
 * FORM INPUT TYPE=HIDDEN NAME="selectDirB64" VALUE=""
 * 
 * FORM INPUT TYPE=HIDDEN NAME="filePathB64" VALUE=""
 * 
 * FORM INPUT TYPE=HIDDEN NAME="action" VALUE=""
 */

public class PopupDirectoryNavigatorStartLoadTestWeblet implements HttpdWebletInterface
{
  /**
   * Handles one request and dispatches on the action value, compared case-insensitively. Each path
   * writes htmlHeader before its own output and htmlFooter before it returns. An action other than
   * empty, doZip or start yields only the header and footer. Exceptions that are not caught
   * inside, such as I/O failures while zipping or reading the program, leave this method and reach
   * the caller.
   */
  public void execute (HttpRequest req, HttpResponse res, HttpdProperties props)
       throws Exception
  {
    Key                      key;
    // parms, parmName and parmValue are shared scratch variables. The zip-list loop, the
    // user-field option loop and the loop that stores values each refill parms from
    // getParameterNames before using it.
    String[]                 parms;
    String                   parmName;
    String                   parmValue;
    // Stays empty unless a branch sets it. The form branch fills in baseName plus ".xml" as the
    // suggested template name, and the start branch reads the name the user submitted.
    String                   templateFileName = "";

    // Reads the key into a local and stops at once when none is loaded. No parameters are read and
    // no job can be built without it. The key later decides which demo limits, SSL options and
    // extra user counts appear.
    if ( (key = ProxySnifferSettings.key) == null)
    {
      htmlHeader (req, res);
      res.println ("<B>Invalid GUI License Key</B>");
      htmlFooter (res);
      return;
    }

    // One list of exec agents serves three purposes: building the host options, looking up the
    // description saved with a template or job, and finding the connection used to transmit a
    // single-agent job.
    ExecAgentConnectDataList connectDataList = WebAdmin.getExecAgentConnectDataList();

    // selectDirB64 is decoded for the template directory but is passed back unchanged in every
    // hidden field. This lets each later request in the popup carry the same directory without
    // encoding it again.
    String selectDirB64 = req.getParameterString ("selectDirB64");
    String selectDir = Base64Decoder.decodeForCGI (selectDirB64);
    String filePathB64 = req.getParameter ("filePathB64");
    // filePath is the program chosen in the navigator. After doZip it is replaced by the path of
    // the new archive, so a later request may point to a class file or a ZIP file.
    String filePath = (new Base64Decoder (filePathB64, true)).processString();
    String action = req.getParameterString ("action");
    // Keeps -1 when the request has no execAgentId, as on the first visit. A value that is present
    // but not numeric makes Long.valueOf throw NumberFormatException, and that exception leaves
    // execute.
    long execAgentId = -1;
    String execAgentIdParm = req.getParameter ("execAgentId");
    if (execAgentIdParm != null)
    {
      execAgentId = Long.valueOf (execAgentIdParm);
    }
    // These values serve two purposes. In the form branch they choose which option is preselected;
    // most helpers treat zero or below as not given and fall back to the stored value. In the
    // start branch they become command-line arguments.
    int inputConcurrentUsers = req.getParameterAsInt ("concurrentUsers");
    int inputTestDuration = req.getParameterAsInt ("testDuration");
    int inputMaxLoops = req.getParameterAsInt ("loopsPerUser");
    long inputDownlinkBandwidth = req.getParameterAsLong ("downlinkBandwidth");
    long inputUplinkBandwidth = req.getParameterAsLong ("uplinkBandwidth");
    int inputRequestTimeout = req.getParameterAsInt ("requestTimeout");
    int inputStartupDelay = req.getParameterAsInt ("startupDelayPerUser");
    int inputStatisticSamplingInterval = req.getParameterAsInt ("statisticSamplingInterval");
    int inputPercentilePageSamplingPercent = req.getParameterAsInt ("percentilePageSamplingPercent");
    int inputPercentileUrlSamplingPercent = req.getParameterAsInt ("percentileUrlSamplingPercent");
    int inputPercentileUrlSamplingPercentAddOption = req.getParameterAsInt ("percentileUrlSamplingPercentAddOption");
    int inputMaxErrorSnapshots = req.getParameterAsInt ("maxErrorSnapshots");
    // The string options are trimmed so that spaces typed around them do not change whether they
    // count as empty. The emptiness checks in the start branch and in the option helpers depend on
    // this.
    String inputDebugOptions = req.getParameterString ("debugOptions").trim();
    String inputAdditionalOptions = req.getParameterString ("additionalOptions").trim();
    String inputSslOptions = req.getParameterString ("sslOptions").trim();
    String inputTestRunAnnotation = req.getParameterString ("testRunAnnotation").trim();

    // Written only after the parameters are read and the key is checked, so the cluster alert
    // below lands inside the page's script area and before any form.
    htmlHeader (req, res);

    // check if cluster got selected but test duration is unlimited
    if (action.equalsIgnoreCase ("start"))
    {
      // Runs before the doZip and empty-action branches on purpose. Setting action to "" makes the
      // request fall into the form branch, so the form is shown again beneath the alert instead of
      // a job being started. Example: if execAgentId is a cluster id and testDuration is 0, an
      // alert appears and the form reloads. Because 0 counts as not given there, the stored
      // duration, or 60 seconds, is preselected.
      boolean isCluster = false;
      ExecAgentClusterList clusterList = new ExecAgentClusterList();
      ExecAgentClusterList.readFromDisk (clusterList);
      if (clusterList.getCluster (execAgentId) != null)
      {
        isCluster = true;
      }
      if (isCluster && (inputTestDuration == 0))
      {
        action = "";
        res.println ("<script type=\"text/javascript\">");
        res.println ("<!--");
        res.println ("alert('Unlimited Load Test Duration not supported for Cluster Jobs.');");
        res.println ("// -->");
        res.println ("</script>");
      }
    }

    if (action.equalsIgnoreCase ("doZip"))
    {
      res.println ("<SPAN CLASS=\"subtit\">Start Load Test: ZIP Files</SPAN><BR>");
      res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
      boolean execute = true;
      // Splits filePath at the last separator, with the separator kept in directoryName. Example:
      // "/proj/Test.class" gives directoryName "/proj/", simpleName "Test.class" and baseName
      // "Test", so the archive becomes "/proj/Test.zip". This is the same name the form branch
      // showed as "New Zip Archive".
      int slashPos = filePath.lastIndexOf (File.separatorChar);
      String directoryName = filePath.substring (0, slashPos + 1);
      String simpleName = filePath.substring (slashPos + 1);
      String baseName = simpleName.substring (0, simpleName.lastIndexOf ("."));
      // Collects every parameter whose name begins with zipVector, whatever its number. The
      // numbers given by the form branch only keep the names distinct. Entries are added, and
      // later zipped, in the order getParameterNames returns them.
      Vector zipVector = new Vector();
      parms = req.getParameterNames();
      for (int i = 0; i < parms.length; i++)
      {
        parmName = parms [i];
        if (parmName.startsWith ("zipVector"))
        {
          zipVector.addElement (req.getParameterString (parmName));
        }
      }

      // before we start: check if all specified files really exist
      Vector errVector = new Vector();
      // Each name is resolved relative to the program's directory. A name is rejected if any path
      // segment is "..", or if the file does not exist. Every rejected name is collected so they
      // can all be listed together, and nothing is written while any name is rejected.
      for (int i = 0; i < zipVector.size(); i++)
      {
        File tmpFile = new File (directoryName + (String) zipVector.elementAt (i));
        if (hasParentSegment ((String) zipVector.elementAt (i)) || !tmpFile.exists())
        {
          execute = false;
          errVector.addElement (zipVector.elementAt (i));
        }
      }
      if (!execute)
      {
        // The error page lists the rejected names escaped for HTML and returns before any archive
        // is created. A ZIP file from an earlier run is therefore left as it was.
        res.println ("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD>");
        res.println ("<B><FONT COLOR=RED>Error: Unable to ZIP Files.</FONT></B><BR>");
        res.println ("The following files have not been found in the directory <B>"+Lib.toHtmlText(directoryName)+"</B>");
        res.println ("<UL>");
        for (int i = 0; i < errVector.size(); i++)
        {
          res.println ("<LI><B><FONT COLOR=RED>" + toHtmlAttribute ((String) errVector.elementAt (i)) + "</B></FONT></LI>");
        }
        res.println ("</UL>");
        res.println ("Please copy the missing files to this directory or create the files manually.");
        res.println ("</TD></TR></TABLE>");
        htmlFooter (res);
        return;
      }

      // FileOutputStream creates the archive or truncates an existing file of the same name. The
      // entry names are the relative names as submitted, so files in subfolders keep their
      // relative paths inside the archive.
      ZipOutputStream zos = new ZipOutputStream (new FileOutputStream (directoryName + baseName + ".zip"));
      for (int i = 0; i < zipVector.size(); i++)
      {
        ZipEntry ze = new ZipEntry ( (String) zipVector.elementAt (i));
        zos.putNextEntry (ze);
        // Copies each file in 8 KB chunks until read returns -1. Each input stream is closed and
        // its entry is finished before the next entry begins, because ZipOutputStream writes one
        // entry at a time.
        BufferedInputStream input = new BufferedInputStream (new FileInputStream (directoryName + (String) zipVector.elementAt (i)));
        int readBytes;
        int totalReadBytes = 0;
        byte[] buffer = new byte[8192];
        while ( (readBytes = input.read (buffer)) != -1)
        {
          zos.write (buffer, 0, readBytes);
        }
        input.close();
        zos.closeEntry();
      }
      zos.close();
      // The continue form has no action field and is submitted by script straight away. The next
      // request therefore takes the empty-action branch with filePath set to the new archive, and
      // that branch shows the parameter form for the zipped program.
      String targetB64 = Base64Encoder.encodeForCGI (directoryName + baseName + ".zip");
      res.println ("<FORM NAME=\"zipContinueForm\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\">");
      res.println ("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
      res.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + targetB64 + "\">");
      res.println ("<INPUT TYPE=SUBMIT NAME=\"zipzipContinueFormSubmit\" style=\"font-weight:bold\" VALUE=\"&#062;&#062; Continue\">");
      res.println ("</FORM>");
      res.println ("<script type=\"text/javascript\">");
      res.println ("<!--");
      res.println ("document.zipContinueForm.zipzipContinueFormSubmit.focus();");
      res.println ("document.zipContinueForm.submit();");
      res.println ("// -->");
      res.println ("</script>");
      htmlFooter (res);
      return;
    }

    // Also reached after the cluster check above cleared action, so the form is re-rendered with
    // the submitted values. Both program kinds must set userInputFields and
    // isKerberosConfiguration before the shared form code below uses them.
    if ( (action.length() == 0))
    {
      PopupDirectoryNavigatorClassLoader classLoader = null;
      PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedLoadTestProgram = null;
      File inputFile = new File (filePath);
      String testProgramName = inputFile.getName();
      UserInputField[] userInputFields;
      boolean isKerberosConfiguration;
      // Decided by file name alone. For an archive, the class name, the user input fields and the
      // Kerberos flag all come from the archive. A bare class file is loaded here so its
      // declarations can be inspected.
      if (PopupDirectoryNavigatorMime.isZipFile (testProgramName))
      {
        try
        {
          // Error is caught as well as Exception. A failure raised as an Error while the archive
          // is opened is then printed inside the page, and the footer is written, instead of
          // leaving execute.
          zippedLoadTestProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram (inputFile);
        }
        catch (Exception e2)
        {
          res.println ("<PRE>" + e2 + "</PRE>");
          htmlFooter (res);
          return;
        }
        catch (Error e2)
        {
          res.println ("<PRE>" + e2 + "</PRE>");
          htmlFooter (res);
          return;
        }
        // From here on testProgramName is the class name inside the archive, not the archive file
        // name. The baseName derived below, and so the page title and template name, come from the
        // class.
        testProgramName = zippedLoadTestProgram.getClassName();
        userInputFields = zippedLoadTestProgram.getUserInputFields();
        isKerberosConfiguration = zippedLoadTestProgram.isKerberosConfiguration();
      }
      else
      {
        // Defines the raw class bytes in a new loader created for this request. Both the
        // definition and the field extraction run inside the try, so a class that cannot be
        // defined gives a message on the page.
        byte[] classBytes = PopupDirectoryNavigatorClassLoader.readFileBytes (inputFile);
        classLoader = new PopupDirectoryNavigatorClassLoader();
        try
        {
          classLoader.defineClass (null, classBytes);
          userInputFields = classLoader.extractUserInputFields();
        }
        catch (Exception e2)
        {
          res.println ("<PRE>" + e2 + "</PRE>");
          htmlFooter (res);
          return;
        }
        catch (Error e2)
        {
          res.println ("<PRE>" + e2 + "</PRE>");
          htmlFooter (res);
          return;
        }
        // Four kinds of dependency are looked for: fields that read input files, plug-in classes,
        // a Kerberos configuration, and external data files for large requests. If any one of them
        // is present, the bare class cannot be run by itself.
        Field[] inputFileReaders = classLoader.getVarInputFileReaders();
        String[] pluginClasses = classLoader.getPluginClasses();
        isKerberosConfiguration = classLoader.isKerberosConfiguration();
        String[] xmlFileNames = classLoader.getLargeASCIIrequestExternalFileNames();

        // When dependencies exist, this branch shows the list of files to zip and a doZip form,
        // then returns. The parameter form is never shown for such a class until it has been
        // zipped.
        if ( (inputFileReaders.length > 0) || (pluginClasses.length > 0) || isKerberosConfiguration || (xmlFileNames.length > 0))
        {
          Vector zipVector = new Vector();
          // Drops the last six characters, the length of ".class". For example, "Test.class"
          // becomes "Test".
          String baseName = testProgramName.substring (0, testProgramName.length() - 6);
          res.println ("<SPAN CLASS=\"subtit\">Start Load Test: " + baseName + "</SPAN><BR>");
          res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
          res.print ("<B><FONT COLOR=RED>This load test program must first be zipped with other files before it can be executed."+
                     "</FONT><BR></B>Click on the &quot;&#062;&#062; ZIP and execute...&quot; button below to combine the compiled load test program together with ");
          // Joins the dependency kinds that are present with " and ", in a fixed order. Example:
          // input files plus Kerberos gives "the Input File(s) and the Kerberos Configuration".
          String p = "";
          if (inputFileReaders.length > 0)
          {
            p = "the Input File(s)";
          }
          if (pluginClasses.length > 0)
          {
            if (p.length() > 0)
            {
              p += " and ";
            }
            p += "the Plug-In(s)";
          }
          if (isKerberosConfiguration)
          {
            if (p.length() > 0)
            {
              p += " and ";
            }
            p += "the Kerberos Configuration";
          }
          if (xmlFileNames.length > 0)
          {
            if (p.length() > 0)
            {
              p += " and ";
            }
            p += "the Data Files for large XML, SOAP and ASCII requests";
          }
          res.print (p);
          res.println (" to a ZIP archive.<P>");

          res.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
          int        dotPos;
          /**
           * suggest name for ZIP-Archive
           */
          String zipFileName = "";
          // Cuts at the last dot only when it comes after the first character. "Test.class"
          // becomes "Test.zip", which matches the doZip naming. A name with no dot, or one
          // starting with its only dot, gets no suggestion row.
          if ( (dotPos = testProgramName.lastIndexOf (".")) > 0)
          {
            zipFileName = testProgramName.substring (0, dotPos) + ".zip";
          }
          if (zipFileName.length() > 0)
          {
            res.println ("<TR BGCOLOR=\"#CCCCCC\">");
            res.println ("<TD VALIGN=TOP>&nbsp;<B>New Zip Archive:</B>&nbsp;</TD>");
            res.println ("<TD VALIGN=TOP>&nbsp;<B>" + zipFileName + "</B>&nbsp;</TD>");
            res.println ("</TR>");
          }

          // The program itself is always the first name in zipVector, so it becomes the first
          // hidden zipVector field and normally the first entry in the archive.
          zipVector.addElement (testProgramName);
          res.println ("<TR BGCOLOR=\"#EEEEEE\">");
          res.println ("<TD VALIGN=TOP>&nbsp;<B>Load Test Program:</B>&nbsp;</TD>");
          res.println ("<TD VALIGN=TOP>&nbsp;" + testProgramName + "&nbsp;</TD>");
          res.println ("</TR>");

          // The label cell spans as many rows as there are input files. The first file shares the
          // label's row, and each later file opens its own TR. The file name is worked out from
          // the field name by inputFileFieldToFileName.
          if (inputFileReaders.length > 0)
          {
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP ROWSPAN=" + inputFileReaders.length + ">&nbsp;<B>Input Files:</B>&nbsp;</TD>");
            for (int i = 0; i < inputFileReaders.length; i++)
            {
              zipVector.addElement (PopupDirectoryNavigatorStartLoadTestWeblet.inputFileFieldToFileName (inputFileReaders [i]));
              if (i > 0)
              {
                res.println ("<TR BGCOLOR=\"#EEEEEE\">");
              }
              res.println ("<TD VALIGN=TOP>&nbsp;" + PopupDirectoryNavigatorStartLoadTestWeblet.inputFileFieldToFileName (inputFileReaders [i]) + "&nbsp;</TD></TR>");
            }
          }

          if (pluginClasses.length > 0)
          {
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP ROWSPAN=" + pluginClasses.length + ">&nbsp;<B>Plug-ins:</B>&nbsp;</TD>");
            for (int i = 0; i < pluginClasses.length; i++)
            {
              // Plug-ins are known only by class name, so ".class" is added to build the file name
              // expected next to the program.
              zipVector.addElement (pluginClasses [i] + ".class");
              if (i > 0)
              {
                res.println ("<TR BGCOLOR=\"#EEEEEE\">");
              }
              res.println ("<TD VALIGN=TOP>&nbsp;" + pluginClasses [i] + ".class" + "&nbsp;</TD></TR>");
            }
          }

          // A Kerberos configuration always adds the same three file names, which is why this
          // label's ROWSPAN is a fixed 3 rather than a count.
          if (isKerberosConfiguration)
          {
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP ROWSPAN=3>&nbsp;<B>Kerberos Configuration:</B>&nbsp;</TD>");
            zipVector.addElement ("kerberos.conf");
            res.println ("<TD VALIGN=TOP>&nbsp;kerberos.conf&nbsp;</TD></TR>");
            zipVector.addElement ("krb5.conf");
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP>&nbsp;krb5.conf&nbsp;</TD></TR>");
            zipVector.addElement ("krb5LoginModule.conf");
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP>&nbsp;krb5LoginModule.conf&nbsp;</TD></TR>");
          }

          if (xmlFileNames.length > 0)
          {
            res.println ("<TR BGCOLOR=\"#EEEEEE\">");
            res.println ("<TD VALIGN=TOP ROWSPAN=" + xmlFileNames.length + ">&nbsp;<B>Data Files for large XML, SOAP and ASCII requests:</B>&nbsp;</TD>");
            for (int i = 0; i < xmlFileNames.length; i++)
            {
              zipVector.addElement (xmlFileNames [i]);
              if (i > 0)
              {
                res.println ("<TR BGCOLOR=\"#EEEEEE\">");
              }
              res.println ("<TD VALIGN=TOP>&nbsp;" + xmlFileNames [i] + "&nbsp;</TD></TR>");
            }
          }

          res.println ("</TABLE>");
          res.println ("&nbsp;<BR>");
          // The form posts action doZip and passes filePathB64 unchanged. The listed names go as
          // hidden fields zipVector0, zipVector1 and so on, which is the only place the doZip
          // branch gets the list from.
          res.println ("<FORM NAME=\"zipForm\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
          res.println ("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
          res.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
          res.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doZip\">");
          for (int i = 0; i < zipVector.size(); i++)
          {
            res.println ("<INPUT TYPE=HIDDEN NAME=\"zipVector" + i + "\" VALUE=\"" + (String) zipVector.elementAt (i) + "\">");
          }
          res.println ("<INPUT TYPE=SUBMIT NAME=\"zipFormSubmit\" style=\"font-weight:bold\" VALUE=\"&#062;&#062; ZIP and execute...\">");
          res.println ("</FORM>");

          res.println ("<BR>&nbsp;<BR><HR SIZE=1>");
          res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4 BORDER=0><BR>");
          res.println (
              "Note: executable ZIP archives are can also be created manually using the ZIP icon <IMG SRC=\"/syteto/webadmininterface/htdocs/fileZipSmall.gif\" WIDTH=14 HEIGHT=14> inside Project Navigator. ");
          res.println (
              "Hint: You only have to <B>create the ZIP archive once</B>; afterwards, you can just start the " +
              "zipped load test program. If the date of one of the files which has been added to the ZIP " +
              "archive is newer than the date of archive itself, you will be asked, at the start of the " +
              "load test, if the archive should be <B>automatically re-zipped</B>.<BR>");

          res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4 BORDER=0><BR>");
          res.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/helpZipInputFile1.gif\" WIDTH=600 HEIGHT=221 BORDER=0></TD>");
          res.println ("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/helpZipInputFile3.gif\" WIDTH=140 HEIGHT=60 BORDER=0></TD>");

          res.println ("</TR></TABLE>");
          res.println ("<script type=\"text/javascript\">");
          res.println ("<!--");
          res.println ("document.zipForm.zipFormSubmit.focus();");
          res.println ("// -->");
          res.println ("</script>");
          htmlFooter (res);
          return;
        }
      }
      // Reached by zipped programs and by classes without dependencies. The same six-character
      // trim is applied to the class name, giving the title and the default template name.
      String baseName = testProgramName.substring (0, testProgramName.length() - 6);
      res.println ("<SPAN CLASS=\"subtit\">Execute Load Test Job: <FONT COLOR=RED>"+baseName+"</FONT></SPAN><BR>");
      res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
      // This form posts action start. When the program has a Kerberos configuration, it passes
      // that fact on as a hidden field with value 1.
      res.println ("<FORM NAME=\"loadTestInput\" style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
      res.println ("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + selectDirB64 + "\">");
      res.println ("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + filePathB64 + "\">");
      res.println ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"start\">");
      if (isKerberosConfiguration)
      {
        res.println ("<INPUT TYPE=HIDDEN NAME=\"isKerberosConfiguration\" VALUE=\"1\">");
      }
      res.println ("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0><TR><TD>");
      res.println ("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
      // The table has two columns when the program declares no user input fields. With such fields
      // it has five: label, control, a spacer column, and the field's label and input.
      int           tableHeaderColSpan = 2;
      if (userInputFields.length >= 1)
      {
        tableHeaderColSpan = 5;
      }
      res.println ("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
      res.println ("<TD NOWRAP COLSPAN=" + tableHeaderColSpan + " HEIGHT=22>");
      res.print ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.print ("<TD NOWRAP>&nbsp;<B>Load Test Input Parameter</B>&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpInputParameter()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");
      templateFileName = baseName + ".xml";
      res.print ("<TD NOWRAP WIDTH=100%>&nbsp;</TD>");
      res.print (
          "<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"saveTemplate\" VALUE=\"1\" CHECKED>"+
          "<TD NOWRAP>&nbsp;save as template&nbsp;&nbsp;</TD>"+
          "<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT class=\"smallFormTextInputPlain\" NAME=\"templateFileName\" VALUE=\"" + templateFileName + "\" SIZE=\"30\" MAXLENGTH=\"50\"></TD>");
      res.println ("</TR></TABLE>");
      res.println ("</TD>");
      res.println ("</TR>");
      res.println ("<TR BGCOLOR=\"#666666\">");
      res.println ("<TD NOWRAP COLSPAN=" + tableHeaderColSpan + "><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0></TD>");
      res.println ("</TR>");

      // Agent execution list
      ExecAgentClusterList clusterList = new ExecAgentClusterList();
      // The cluster list is read from disk again for this select. Clusters and hosts share one
      // select and one execAgentId name. The start branch decides which was picked by looking the
      // id up in the cluster list first.
      ExecAgentClusterList.readFromDisk (clusterList);
      res.println ("<TR>");
      res.println ("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Execute Test from&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<SELECT NAME=\"execAgentId\" SIZE=\"1\">");
      displayExecAgentOptions (res, clusterList, connectDataList, key);
      res.println ("</SELECT>&nbsp;</TD>");
      // The spacer cell spans 13 rows, one for each standard row below. Each of those rows calls
      // displayUserInputField with selectors 0 to 12, so at most the first 13 user input fields
      // are shown.
      if (userInputFields.length >= 1)
      {
        res.println ("<TD ROWSPAN=13>&nbsp;</TD>");
      }

      // Each standard row ends with the user input field at the same index, and the closing TR
      // follows that call. Rows past the last declared field get two empty cells so the columns
      // stay aligned.
      displayUserInputField (res, userInputFields, 0);
      res.println ("</TR>");

      // concurrent users
      res.println ("<TR>");
      res.print ("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>Number of Concurrent Users</B>");
      res.println ("&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.print ("<TD NOWRAP>&nbsp;<SELECT NAME=\"concurrentUsers\" SIZE=\"1\">");
      displayConcurrentUsersOptions (res, inputConcurrentUsers, key);
      res.println ("</SELECT>&nbsp;</TD>");
      // In demo mode, notes on the limits appear beside the select, and
      // displayConcurrentUsersOptions leaves out the options of 30,000 and above.
      if (key.isOnlyDemo() == true)
      {
        res.println ("<TD NOWRAP CLASS=\"foot\" style=\"padding-left:12px; padding-right:4px; color:#F10101\">Free Edition: Local Exec Agent max. 20 Users,<BR>Global Cloud load generators max. 20 * 1,000 Users "+
                     "<A HREF=\"javascript:PopupCloudOffer()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A></TD>");
      }
      res.println ("</TR></TABLE></TD>");

      displayUserInputField (res, userInputFields, 1);
      res.println ("</TR>");

      // test duration
      res.println ("<TR BGCOLOR=\"#CCCCCC\">");
      res.print ("<TD NOWRAP>&nbsp;<B>Load Test Duration</B>");
      res.println ("&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // Changing the duration or the loop count runs checkStatisticSamplingInterval, which is
      // written by htmlHeader. That script may rewrite the sampling interval and sampling
      // percentages on this form.
      res.print ("<TD NOWRAP>&nbsp;<SELECT NAME=\"testDuration\" SIZE=\"1\" onChange=\"checkStatisticSamplingInterval()\">");
      displayTestDurationOptions (res, inputTestDuration, key);
      res.println ("</SELECT>&nbsp;</TD>");
      if (key.isOnlyDemo() == true)
      {
        res.println ("<TD NOWRAP CLASS=\"foot\" style=\"padding-left:12px; padding-right:4px; color:#F10101\">Free Edition: Local Exec Agent max. 10 Minutes,<BR>Global Cloud load generators = unlimited</TD>");
      }
      res.println ("</TR></TABLE></TD>");

      displayUserInputField (res, userInputFields, 2);
      res.println ("</TR>");

      // user loops
      res.println ("<TR BGCOLOR=\"#CCCCCC\">");
      res.println ("<TD NOWRAP>&nbsp;<B>Max. Loops per User</B>&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"loopsPerUser\" SIZE=\"1\" onChange=\"checkStatisticSamplingInterval()\">");
      displayLoopsPerUserOptions (res, inputMaxLoops, key);
      res.println ("</SELECT>&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 3);
      res.println ("</TR>");

      // start delay
      res.println ("<TR BGCOLOR=\"#CCCCCC\">");
      res.println ("<TD NOWRAP>&nbsp;<B>Startup Delay per User</B>&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"startupDelayPerUser\" SIZE=\"1\">");
      displayStartupDelayPerUserOptions (res, inputStartupDelay);
      res.println ("</SELECT>&nbsp;&nbsp;Milliseconds&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 4);
      res.println ("</TR>");

      // bandwidth
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Max. Network Bandwidth per User&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"downlinkBandwidth\" SIZE=\"1\">");
      // Each bandwidth select is filled by its own helper. The value 0 stands for unlimited, and
      // in the start branch only positive values add -downlink or -uplink.
      displayDownlinkBandwidthOptions (res, inputDownlinkBandwidth);
      res.println ("</SELECT>&nbsp;</TD>");
      res.println ("<TD NOWRAP>Downlink&nbsp;&nbsp;</TD>");

      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"uplinkBandwidth\" SIZE=\"1\">");
      displayUplinkBandwidthOptions (res, inputUplinkBandwidth);
      res.println ("</SELECT>&nbsp;</TD>");
      res.println ("<TD NOWRAP>Uplink&nbsp;</TD>");
      res.println ("</TR></TABLE></TD>");

      displayUserInputField (res, userInputFields, 5);
      res.println ("</TR>");

      // request timeout
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Request Timeout per URL&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"requestTimeout\" SIZE=\"1\">");
      displayRequestTimeoutOptions (res, inputRequestTimeout);
      res.println ("</SELECT>&nbsp;&nbsp;Seconds&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 6);
      res.println ("</TR>");

      // max Error snapshots
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Max. Error-Snapshots&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"maxErrorSnapshots\" SIZE=\"1\">");
      // Negative option values stand for a memory limit in MB and positive ones for snapshots per
      // URL. The start branch turns the chosen number into -maxerrmem or -maxerrsnap arguments.
      displayMaxErrorSnapshots (res, inputMaxErrorSnapshots);
      res.println ("</SELECT>&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 7);
      res.println ("</TR>");

      // statistic sampling interval
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Statistic Sampling Interval&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"statisticSamplingInterval\" SIZE=\"1\">");
      displayRequestStatisticSamplingIntervalOptions (res, inputStatisticSamplingInterval, key);
      res.println ("</SELECT>&nbsp;&nbsp;Seconds&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 8);
      res.println ("</TR>");

      // percentile sampling per page call
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Additional Sampling Rate per Page Call&nbsp;&nbsp;</TD>");
      // Both sampling selects run a script check when they change. Those checks only warn and
      // never change the value, unlike the check tied to duration and loops.
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentilePageSamplingPercent\" SIZE=\"1\" onChange=\"checkSamplingRatePerPageCall()\">");
      displayPercentilePageOptions (res, inputPercentilePageSamplingPercent);
      res.println ("</SELECT>&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 9);
      res.println ("</TR>");

      // percentile sampling per URL call
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Additional Sampling Rate per URL Call&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentileUrlSamplingPercent\" SIZE=\"1\" onChange=\"checkSamplingRatePerUrlCall()\">");
      displayPercentileUrlOptions (res, inputPercentileUrlSamplingPercent, key);
      res.println ("</SELECT>&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;Add:&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentileUrlSamplingPercentAddOption\" SIZE=\"1\">");
      displayPercentileUrlAddOptions (res, inputPercentileUrlSamplingPercentAddOption);
      res.println ("</SELECT>&nbsp;</TD>");

      res.println ("</TR></TABLE></TD>");

      displayUserInputField (res, userInputFields, 10);
      res.println ("</TR>");

      // debug options
      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP>&nbsp;Debug Options&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"debugOptions\" SIZE=\"1\">");
      displayDebugOptions (res, inputDebugOptions, key);
      res.println ("</SELECT>&nbsp;</TD>");

      displayUserInputField (res, userInputFields, 11);
      res.println ("</TR>");

      // additional options
      if (inputAdditionalOptions.length() == 0)
      {
        inputAdditionalOptions = WebAdminHashtable.getString ("LoadTestAdditionalOptions", "");
      }

      res.println ("<TR BGCOLOR=\"#EEEEEE\">");
      res.println ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.println ("<TD NOWRAP>&nbsp;Additional Options&nbsp;&nbsp;</TD>");
      res.println ("<TD NOWRAP><A HREF=\"javascript:PopupHelpAdditionalOptions()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
      res.println ("</TR></TABLE></TD>");
      res.println ("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // The value is escaped with toHtmlAttribute, so quotes and angle brackets in stored options
      // cannot end the VALUE attribute early.
      res.println ("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=28 MAXLENGTH=512 NAME=\"additionalOptions\" VALUE=\""+
                   toHtmlAttribute (inputAdditionalOptions)+ "\">&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;SSL&nbsp;</TD>");
      res.println ("<TD NOWRAP>&nbsp;<SELECT NAME=\"sslOptions\" SIZE=\"1\">");
      // Passes an empty string, so the SSL select always shows the stored choice, or "all", rather
      // than any submitted sslOptions value.
      displaySslOptions (res, "");
      res.println ("</SELECT>&nbsp;</TD>");
      res.println ("</TR></TABLE></TD>");

      displayUserInputField (res, userInputFields, 12);
      res.println ("</TR>");

      res.println ("</TABLE>");
      res.println ("</TD></TR></TABLE>");
      res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");

      // annotation line
      res.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      res.println ("<TD NOWRAP>&nbsp;<B>Annotation</B>&nbsp;<FONT COLOR=\"RED\"><B>&sup1;</B></FONT>&nbsp;&nbsp;</TD>");
      // The annotation is escaped for the attribute here. In the start branch it is placed raw
      // inside double quotes after -annotation.
      res.println ("<TD NOWRAP><INPUT TYPE=TEXT SIZE=76 MAXLENGTH=78"+
                   " NAME=\"testRunAnnotation\" VALUE=\"" + toHtmlAttribute (inputTestRunAnnotation) + "\"></TD>");
      res.println ("</TR></TABLE>");

      res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
      res.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

      // submit line
      res.println ("<TD><INPUT TYPE=SUBMIT style=\"font-weight:bold\" NAME=\"submitButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Continue\"></TD>");
      res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=90 HEIGHT=1></TD>");
      res.println ("<TD NOWRAP><FONT COLOR=RED><SMALL>&sup1; recommended:&nbsp;&nbsp;will be displayed as hint in Project Navigator</SMALL></FONT></TD>");

      res.println ("</TR></TABLE>");

      res.println ("</FORM>");
      res.println ("<script type=\"text/javascript\">");
      res.println ("<!--");
      res.println ("document.loadTestInput.submitButton.focus();");
      res.println ("// -->");
      res.println ("</script>");
    }

    if (action.equalsIgnoreCase ("start"))
    {
      boolean                  isKerberosConfiguration = false;

      // The flag arrives as the hidden field written by the form branch. The value 1 is the only
      // one that sets it.
      if (req.getParameterAsInt ("isKerberosConfiguration") == 1)
      {
        isKerberosConfiguration = true;
      }

      boolean isClusterJob = false;
      ExecAgentClusterList clusterList = new ExecAgentClusterList();
      ExecAgentClusterList.readFromDisk (clusterList);
      ExecAgentClusterData clusterData;
      // clusterData is assigned inside the condition and is non-null only for a cluster job. Every
      // later use of clusterData sits behind isClusterJob.
      if ((clusterData = clusterList.getCluster (execAgentId)) != null)
      {
        isClusterJob = true;
      }

      File inputFile = new File (filePath);
      String testProgramName = inputFile.getName();
      PopupDirectoryNavigatorMimeZippedLoadTestProgram zippedLoadTestProgram = null;
      // Unlike the form branch, an exception from opening the archive is not caught here and
      // leaves execute. The class name from the archive again drives baseName.
      if (PopupDirectoryNavigatorMime.isZipFile (testProgramName))
      {
        zippedLoadTestProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram (inputFile);
        testProgramName = zippedLoadTestProgram.getClassName();
      }
      String baseName = testProgramName.substring (0, testProgramName.length() - 6);

      // A template is saved only when the checkbox was sent with value 1 and the trimmed name is
      // non-empty with no ".." segment. It is written into the selected directory. For a cluster
      // job the cluster name is recorded, otherwise the agent's description.
      if (req.getParameterAsInt ("saveTemplate") == 1)
      {
        templateFileName = req.getParameterString ("templateFileName").trim();
        if ( (templateFileName.length() > 0) && !hasParentSegment (templateFileName))
        {
          String agentDescription = "";
          String cluster = "";
          if (isClusterJob)
          {
            cluster = clusterData.getClusterName();
          }
          else
          {
            agentDescription = connectDataList.getDataItem (execAgentId).getDescription();
          }
          LoadTestTemplateXmlData xmlData = new LoadTestTemplateXmlData (req, agentDescription, cluster);
          xmlData.saveToXml (selectDir + File.separatorChar + templateFileName);
        }
      }

      // A single-agent job gets a title. Both job kinds end with a script redirect once the job is
      // sent.
      if (! isClusterJob)
      {
        res.println ("<SPAN CLASS=\"subtit\">Load Test Job: <FONT COLOR=\"RED\">"+baseName+"</FONT></SPAN><BR>");
        res.println ("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
      }

      // Each field named USER_INPUT_FIELD_x becomes the argument -x followed by its value in
      // double quotes. These arguments lead the command line. Example: USER_INPUT_FIELD_host with
      // value "srv1" adds ` -host "srv1"`.
      String additionalOptions = "";
      parms = req.getParameterNames();
      for (int i = 0; i < parms.length; i++)
      {
        parmName = parms [i];
        if (parmName.startsWith ("USER_INPUT_FIELD_"))
        {
          parmName = "-" + parmName.substring ("USER_INPUT_FIELD_".length());
          parmValue = req.getParameterString (parms [i]);
          additionalOptions = additionalOptions + " " + parmName + " \"" + parmValue + "\"";
        }
      }

      // Users, duration, timeout, startup delay, loop count, sampling interval and both percentile
      // rates are always added. Example with 10 users, 60 s, timeout 60, delay 200, 0 loops,
      // sampling 15, page 100, URL 20 and snapshots -20: " -u 10 -d 60 -t 60 -sdelay 200 -maxloops
      // 0 -sampling 15 -percpage 100 -percurl 20 -maxerrmem 20 -nolog".
      String commandLine = additionalOptions + " -u " + inputConcurrentUsers;
      commandLine += " -d " + inputTestDuration;
      commandLine += " -t " + inputRequestTimeout;

      commandLine += " -sdelay " + inputStartupDelay;
      commandLine += " -maxloops " + inputMaxLoops;
      if (inputDownlinkBandwidth > 0)
      {
        commandLine += " -downlink " + inputDownlinkBandwidth;
      }
      if (inputUplinkBandwidth > 0)
      {
        commandLine += " -uplink " + inputUplinkBandwidth;
      }
      commandLine += " -sampling " + inputStatisticSamplingInterval;
      commandLine += " -percpage " + inputPercentilePageSamplingPercent;
      commandLine += " -percurl " + inputPercentileUrlSamplingPercent;
      if (inputPercentileUrlSamplingPercentAddOption > 0)
      {
        commandLine += " -percurlopt " + inputPercentileUrlSamplingPercentAddOption;
      }
      // activate error snapshots
      if (inputMaxErrorSnapshots < 0)
      {
        commandLine += " -maxerrmem " + (-1 * inputMaxErrorSnapshots);
      }
      if (inputMaxErrorSnapshots == 0)
      {
        commandLine += " -maxerrmem -1";
      }
      if (inputMaxErrorSnapshots > 0)
      {
        commandLine += " -maxerrsnap " + inputMaxErrorSnapshots + " -maxerrmem -1";
      }
      // never write log file
      commandLine += " -nolog";

      // Debug and additional options are added as typed, after the fixed arguments, so they come
      // later on the command line than the generated options.
      if (inputDebugOptions.length() > 0)
      {
        commandLine += " " + inputDebugOptions;
      }

      if (inputAdditionalOptions.length() > 0)
      {
        commandLine += " " + inputAdditionalOptions;
      }

      // -ssl is added only when the key allows SSL and the choice is anything other than "all".
      // Choosing "all" leaves the SSL setting out of the command line.
      if ( (! inputSslOptions.equalsIgnoreCase ("all")) && key.isSslEnabled())
      {
        commandLine += " -ssl " + inputSslOptions;
      }
      if (inputTestRunAnnotation.length() > 0)
      {
        commandLine += " -annotation \"" + inputTestRunAnnotation + "\"";
      }

      String testRunParmsB64 = Base64Encoder.encodeForCGI (commandLine);
      ExecAgentJob job = null;
      ClusterJob   clusterJob = null;

      // For a bare class file, the whole file is read into memory and passed as the program data.
      // For an archive, the job objects take the archive object itself.
      if (zippedLoadTestProgram == null)
      {
        // The buffer is sized from File.length cast to int. Reading continues until the buffer is
        // full or read returns -1, because one read call may return fewer bytes than asked for. An
        // empty file stops at once, since current already equals the length of 0.
        int inputFileLength = (int) inputFile.length();
        byte[] zipData = new byte [inputFileLength];
        BufferedInputStream  bufInputStream = new BufferedInputStream (new FileInputStream (inputFile));
        int current = 0;
        int read = 0;
        while ( (read = bufInputStream.read (zipData, current, inputFileLength - current)) != -1)
        {
          current += read;
          if (current == inputFileLength)
          {
            break;
          }
        }
        bufInputStream.close();
        // Cluster jobs take the cluster name. Agent jobs take the agent description looked up by
        // execAgentId.
        if (isClusterJob)
        {
          clusterJob = new ClusterJob (filePath, baseName, commandLine, zipData, clusterData.getClusterName());
        }
        else
        {
          job = new ExecAgentJob (filePath, baseName, commandLine, zipData, connectDataList.getDataItem (execAgentId).getDescription());
        }
      }
      else
      {
        if (isClusterJob)
        {
          clusterJob = new ClusterJob (filePath, zippedLoadTestProgram, commandLine, clusterData.getClusterName());
        }
        else
        {
          job = new ExecAgentJob (filePath, zippedLoadTestProgram, commandLine, connectDataList.getDataItem (execAgentId).getDescription());
        }
      }

      ExecAgentConnectDataItem connectDataItem = null;
      ExecAgentNetCmd remoteSystem = null;
      JobControllerNetCmd clusterCmd = null;
      int jobId = -1;

      // Either the job controller sends the job to the cluster with the full connect list, or a
      // command object built from one agent's connection data sends it to that agent. Both return
      // the job id used in the redirect.
      try
      {
        if (isClusterJob)
        {
          clusterCmd = new JobControllerNetCmd();
          jobId = clusterCmd.transmitJobRequest (clusterJob, clusterData, connectDataList);
        }
        else
        {
          connectDataItem = connectDataList.getDataItem (execAgentId);
          remoteSystem = new ExecAgentNetCmd (connectDataItem);
          jobId = remoteSystem.transmitJobRequest (job);
        }
      }
      catch (Exception e)
      {
        // On failure the page names the cluster, or the agent's host and description, prints the
        // exception text and returns. This happens before any values are stored, so the form keeps
        // its earlier defaults.
        if (isClusterJob)
        {
          res.println ("<B>Error: unable to define job on cluster "+Lib.toHtmlText (clusterData.getClusterName())+"</B><BR>");
        }
        else
        {
          res.println ("<B>Error: unable to execute job on host "+
                       connectDataList.getDataItem (execAgentId).getAgentHost()+" ("+Lib.toHtmlText (connectDataList.getDataItem (execAgentId).getDescription())+")</B><BR>");
        }
        res.println ("" + e);
        htmlFooter (res);
        return;
      }

      // Values are stored only after a successful send. These keys are the fallbacks the option
      // helpers read the next time the form is shown, so the form reopens with the last values
      // used.
      WebAdminHashtable.putLong ("LoadTestExecAgentId", execAgentId);
      WebAdminHashtable.putInt ("LoadTestConcurrentUsers", inputConcurrentUsers);
      WebAdminHashtable.putInt ("LoadTestTestDuration", inputTestDuration);
      WebAdminHashtable.putInt ("LoadTestLoopsPerUser", inputMaxLoops);
      WebAdminHashtable.putLong ("LoadTestDownlinkBandwidth", inputDownlinkBandwidth);
      WebAdminHashtable.putLong ("LoadTestUplinkBandwidth", inputUplinkBandwidth);
      WebAdminHashtable.putInt ("LoadTestRequestTimeout", inputRequestTimeout);
      WebAdminHashtable.putInt ("LoadTestStartupDelayPerUser", inputStartupDelay);
      WebAdminHashtable.putInt ("LoadTestStatisticSamplingInterval", inputStatisticSamplingInterval);
      WebAdminHashtable.putInt ("LoadTestPercentilePageSamplingPercent", inputPercentilePageSamplingPercent);
      WebAdminHashtable.putInt ("LoadTestPercentileUrlSamplingPercent", inputPercentileUrlSamplingPercent);
      WebAdminHashtable.putInt ("LoadTestPercentileUrlSamplingPercentAddOption", inputPercentileUrlSamplingPercentAddOption);
      WebAdminHashtable.putInt ("LoadTestMaxErrorSnapshots", inputMaxErrorSnapshots);

      WebAdminHashtable.putString ("LoadTestDebugOptions", inputDebugOptions);
      WebAdminHashtable.putString ("LoadTestAdditionalOptions", inputAdditionalOptions);
      WebAdminHashtable.putString ("LoadTestSslOptions", inputSslOptions);

      // User fields are stored under their full parameter name. displayUserInputField uses that
      // same marked name for both the input's NAME and its lookup key, so each field gets its last
      // value back.
      parms = req.getParameterNames();
      for (int i = 0; i < parms.length; i++)
      {
        parmName = parms [i];
        if (parmName.startsWith ("USER_INPUT_FIELD_"))
        {
          WebAdminHashtable.putString (parmName, req.getParameterString (parms [i]));
        }
      }

      // The redirect goes to a different page depending on the target. A cluster job passes the
      // job id and user count, and a single-agent job passes the agent id and job id.
      if (isClusterJob)
      {
        res.println ("<script type=\"text/javascript\">");
        res.println ("<!--");
        res.println ("window.location.href = \"" + "/syteto/webadmininterface/PopupClusterStartConfigUsersWeblet" +
                     "?jobId=" + jobId +
                     "&concurrentUsers=" + inputConcurrentUsers + "\";");
        res.println ("// -->");
        res.println ("</script>");
      }
      else
      {
        res.println ("<script type=\"text/javascript\">");
        res.println ("<!--");
        res.println ("window.location.href = \"" + "/syteto/webadmininterface/PopupExecAgentStartConfigWeblet" +
                     "?execAgentId=" + execAgentId +
                     "&jobId=" + jobId + "\";");
        res.println ("// -->");
        res.println ("</script>");
      }
    } // action.equalsIgnoreCase ("start")
    // Ends the page for the start branch, the form branch and any unrecognised action. Branches
    // that return early have already written the footer.
    htmlFooter (res);
  }


  // -----------------------------------------------------------------------
  // - html header/footer methods                                          -
  // -----------------------------------------------------------------------

  private void htmlHeader (HttpRequest req, HttpResponse res)
       throws IOException
  {
    // Writes the document head, the body tag built by SssiGetHtmlBody, the script functions the
    // form relies on, and a toolbar. The iso-8859-1 meta tag and the expiry of 0 apply to every
    // page this weblet produces.
    res.println ("<HTML>");
    res.println ("<HEAD>");
    res.println ("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    res.println ("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println ("<TITLE>PRX: Execute Load Test</TITLE>");
    res.println ("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    res.println ("</HEAD>");
    res.println (SssiGetHtmlBody.htmlBody ("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));
    res.println ("<script type=\"text/javascript\">");
    res.println ("<!--");
    res.println ("window.focus();");
    res.println ("function PopupWindowAboutProxySniffer() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupHelp() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupHelpInputParameter() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html#InputParameter\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupHelpAdditionalOptions() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html#AdditionalOptions\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupHelpProjectNavigatorJobs() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupNotImplemented() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    res.println ("}");

    res.println ("");
    res.println ("function PopupDisplayJobs() {");
    res.println ("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    res.println ("}");
    res.println ("function PopupCloudOffer() {");
    // The window name includes the current time in milliseconds, so each rendered page opens the
    // offer in its own window. Repeated clicks from the same page reuse that window.
    res.println ("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI ("http://www.vendor.example/ec2-pricing") +
                 "\", \"PrxGcl" + System.currentTimeMillis() +
                 "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    res.println ("}");
    res.println ("");

    res.println ("function PopupWindowClose() {");
    res.println ("if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println ("window.close();");
    res.println ("}");
    // This script compares form values as numbers against fixed second counts. Take a test that is
    // unlimited or longer than 7200 s, with loops unlimited or above 100 and sampling under 60:
    // the interval is raised to 60. For example, duration 0, loops 0 and sampling 15 give 60. A
    // limited test of up to 7200 s with sampling of 60 or more is cut to 15.
    res.println ("function checkStatisticSamplingInterval() {");
    res.println ("var testUsers = document.loadTestInput.concurrentUsers.value;");
    res.println ("var testSeconds = document.loadTestInput.testDuration.value;");
    res.println ("var maxLoops = document.loadTestInput.loopsPerUser.value;");
    res.println ("var samplingInterval = document.loadTestInput.statisticSamplingInterval.value;");
    res.println ("var percentilePageSampling = document.loadTestInput.percentilePageSamplingPercent.value;");
    res.println ("var percentileUrlSampling = document.loadTestInput.percentileUrlSamplingPercent.value;");
    res.println ("if (((testSeconds > 7200) || (testSeconds == 0)) && ((maxLoops == 0) || (maxLoops > 100)) && (samplingInterval < 60))");
    res.println ("{");
    res.println ("  document.loadTestInput.statisticSamplingInterval.value = 60;");
    res.println ("  alert('Recommended value of \\'Statistic Sampling Interval\\' too short: increased to 60 Seconds');");
    res.println ("}");
    res.println ("else");
    res.println ("{");
    res.println ("  if (((testSeconds <= 7200) && (testSeconds != 0)) && (samplingInterval >= 60))");
    res.println ("  {");
    res.println ("    document.loadTestInput.statisticSamplingInterval.value = 15;");
    res.println ("    alert('Recommended value of \\'Statistic Sampling Interval\\' too long: reduced to 15 Seconds');");
    res.println ("  }");
    res.println ("}");
    // correct percentile url sampling percentage
    res.println ("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
    res.println ("{");
    res.println ("  var recMaxPercentileUrlSampling = -1;");
    res.println ("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentileUrlSampling > 5))");
    res.println ("    recMaxPercentileUrlSampling = 5;");
    res.println ("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentileUrlSampling > 2))");
    res.println ("    recMaxPercentileUrlSampling = 2;");
    res.println ("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentileUrlSampling > 1))");
    res.println ("    recMaxPercentileUrlSampling = 1;");
    res.println ("  if (recMaxPercentileUrlSampling != -1)");
    res.println ("  {");
    res.println ("     document.loadTestInput.percentileUrlSamplingPercent.value = recMaxPercentileUrlSampling;");
    res.println ("     if (recMaxPercentileUrlSampling == 1)");
    res.println ("        document.loadTestInput.percentilePageSamplingPercent.value = 2;");
    res.println ("     if (recMaxPercentileUrlSampling == 2)");
    res.println ("        document.loadTestInput.percentilePageSamplingPercent.value = 5;");
    res.println ("     if (recMaxPercentileUrlSampling == 5)");
    res.println ("        document.loadTestInput.percentilePageSamplingPercent.value = 10;");
    res.println ("  }");
    res.println ("}");
    // raise percentile sampling for short-time load tests
    res.println ("if ((document.loadTestInput.testDuration.value <= 2700) && (!(document.loadTestInput.testDuration.value == 0)) && ((document.loadTestInput.percentileUrlSamplingPercent.value < 20) || (document.loadTestInput.percentilePageSamplingPercent.value < 50)))");
    res.println ("{");
    res.println ("  document.loadTestInput.percentileUrlSamplingPercent.value = 20;");
    res.println ("  document.loadTestInput.percentilePageSamplingPercent.value = 100;");
    res.println ("}");
    res.println ("}");
    // Uses the same conditions as the URL cap, but for the page rate with tiers of 10, 5 and 2. It
    // only warns with the suggested value and leaves the selection as it is.
    res.println ("function checkSamplingRatePerPageCall() {");
    res.println ("var testUsers = document.loadTestInput.concurrentUsers.value;");
    res.println ("var testSeconds = document.loadTestInput.testDuration.value;");
    res.println ("var maxLoops = document.loadTestInput.loopsPerUser.value;");
    res.println ("var percentilePageSampling = document.loadTestInput.percentilePageSamplingPercent.value;");
    res.println ("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
    res.println ("{");
    res.println ("  var recMaxPercentilePageSampling = -1;");
    res.println ("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentilePageSampling > 10))");
    res.println ("    recMaxPercentilePageSampling = 10;");
    res.println ("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentilePageSampling > 5))");
    res.println ("    recMaxPercentilePageSampling = 5;");
    res.println ("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentilePageSampling > 2))");
    res.println ("    recMaxPercentilePageSampling = 2;");
    res.println ("  if (recMaxPercentilePageSampling != -1)");
    res.println ("    alert('Selected value of \\'Additional Sampling Rate per Page Call\\' is too high in comparison to \\'Load Test Duration\\': suggested value of sampling rate is ' + recMaxPercentilePageSampling + '%');");
    res.println ("}");
    res.println ("}");
    // Uses the URL tiers of 5, 2 and 1 under the same user and loop conditions. Like the page
    // check, it only alerts.
    res.println ("function checkSamplingRatePerUrlCall() {");
    res.println ("var testUsers = document.loadTestInput.concurrentUsers.value;");
    res.println ("var testSeconds = document.loadTestInput.testDuration.value;");
    res.println ("var maxLoops = document.loadTestInput.loopsPerUser.value;");
    res.println ("var percentileUrlSampling = document.loadTestInput.percentileUrlSamplingPercent.value;");
    res.println ("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
    res.println ("{");
    res.println ("  var recMaxPercentileUrlSampling = -1;");
    res.println ("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentileUrlSampling > 5))");
    res.println ("    recMaxPercentileUrlSampling = 5;");
    res.println ("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentileUrlSampling > 2))");
    res.println ("    recMaxPercentileUrlSampling = 2;");
    res.println ("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentileUrlSampling > 1))");
    res.println ("    recMaxPercentileUrlSampling = 1;");
    res.println ("  if (recMaxPercentileUrlSampling != -1)");
    res.println ("    alert('Selected value of \\'Additional Sampling Rate per URL Call\\' is too high in comparison to \\'Load Test Duration\\': suggested value of sampling rate is ' + recMaxPercentileUrlSampling + '%');");
    res.println ("}");
    res.println ("}");
    res.println ("// -->");
    res.println ("</script>");

    // The toolbar has a top row of icons and a bottom row of labels in matching columns. Spacer
    // cells of the same width keep each label under its icon.
    res.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println ("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" " +
                 "WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    res.println ("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    res.println ("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - Execute Load Test</SPAN></TD>");
    res.println ("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    res.println ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println ("<TR>");
    res.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><A HREF=\"javascript:location.reload()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println ("</TR>");
    res.println ("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    res.println ("<TR>");
    res.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println ("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    res.println ("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println ("</TR>");
    res.println ("</TABLE>");
    res.println ("</TD>");
    res.println ("</TR></TABLE>");
    res.println ("<HR SIZE=1>");
  }


  /**
   * Closes the body and the document. It is called once per request, either at the end of execute
   * or just before an early return.
   */
  private void htmlFooter (HttpResponse res)
  {
    res.println ("</BODY>");
    res.println ("</HTML>");
  }


  /**
   * Writes nothing when the program declares no fields, which matches the two-column layout. When
   * the selector is past the last field, it writes two empty cells to keep the five columns.
   * Example: with two fields, selectors 0 and 1 give inputs and 2 to 12 give blanks. The input's
   * value is the stored value, or else the field's default.
   */
  private void displayUserInputField (HttpResponse res, UserInputField[] userInputFields, int selector)
  {
    if (userInputFields.length >= 1)
    {
      if (selector <= userInputFields.length - 1)
      {
        res.println ("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>"+Lib.toHtmlText (userInputFields [selector].getVarLabelText())+"</B>&nbsp;&nbsp;</TD>");
        res.println ("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<INPUT TYPE=TEXT SIZE=20 MAXLENGTH=512 NAME=\"" +
                     userInputFields [selector].getMarkedVarName() +
                     "\" VALUE=\"" + WebAdminHashtable.getString (userInputFields [selector].getMarkedVarName(), userInputFields [selector].getDefaultValue()) + "\">&nbsp;</TD>");
      }
      else
      {
        res.println ("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;</TD>");
        res.println ("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;</TD>");
      }
    }
  }


  // -----------------------------------------------------------------------
  // - field options methods                                               -
  // -----------------------------------------------------------------------
  private void displayExecAgentOptions (HttpResponse res, ExecAgentClusterList clusterList, ExecAgentConnectDataList connectDataList, Key key)
  {
    // Only clusters that have at least one member are listed, sorted by name, followed by all
    // hosts sorted by description. The option whose id matches the stored agent id is preselected.
    ExecAgentClusterData[]     clusterItems;
    clusterItems = clusterList.getClusters();
    ExecAgentClusterData.sortByClusterNameIgnoreCase (clusterItems);
    for (int i = 0; i < clusterItems.length; i++)
    {
      if (clusterItems [i].getMembers().length > 0)
      {
        res.println ("<OPTION VALUE=\"" + clusterItems [i].getClusterId() + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (WebAdminHashtable.getLong ("LoadTestExecAgentId", -1L) == clusterItems [i].getClusterId()) + ">Cluster:&nbsp;&nbsp;"+Lib.toHtmlText (clusterItems [i].getClusterName()) + "</OPTION>");
      }
    }
    ExecAgentConnectDataItem[] connectDataItems = connectDataList.getDataItemList();
    ExecAgentConnectDataItem.sortByDescriptionIgnoreCase (connectDataItems);
    for (int i = 0; i < connectDataItems.length; i++)
    {
      res.println ("<OPTION VALUE=\"" + connectDataItems [i].getId() + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (WebAdminHashtable.getLong ("LoadTestExecAgentId", -1L) == connectDataItems [i].getId()) + ">Host:&nbsp;&nbsp;"+Lib.toHtmlText (connectDataItems [i].getDescription()) + "</OPTION>");
    }
  }


  /**
   * Zero or below falls back to the stored count, or 1. The options run 1 to 20, then in steps
   * growing from 5 to 1000 up to 29,000. Without demo mode they continue from 30,000 up to
   * 250,000. A stored value that is not in the list, such as 23, matches no option.
   */
  private void displayConcurrentUsersOptions (HttpResponse res, int inputParm, Key key)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      inputParm = WebAdminHashtable.getInt ("LoadTestConcurrentUsers", 1);
    }

    for (int i = 1; i <= 20; i++)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 25; i <= 30; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 35; i <= 60; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 65; i <= 80; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 85; i <= 95; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 100; i < 500; i += 10)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 500; i < 1000; i += 50)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 1000; i < 5000; i += 100)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 5000; i < 10000; i += 500)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 10000; i < 30000; i += 1000)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    if (key.isOnlyDemo() == false)
    {
      for (int i = 30000; i <= 100000; i += 5000)
      {
        number = i;
        res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
      }
      for (int i = 110000; i <= 250000; i += 10000)
      {
        number = i;
        res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
      }
    }
  }


  /**
   * Zero or below falls back to the stored duration, or 60. A submitted 0 is therefore replaced,
   * and "unlimited" is preselected only when 0 was stored. Every option's value is in seconds, and
   * the label states minutes, hours or days: 720 appears as 12 min and 86400 as 1 day.
   */
  private void displayTestDurationOptions (HttpResponse res, int inputParm, Key key)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      inputParm = WebAdminHashtable.getInt ("LoadTestTestDuration", 60);
    }

    for (int i = 1; i <= 3; i++)
    {
      number = 15 * i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" +
                   Lib.formatInt (15 * i) + " sec</OPTION>");
    }
    for (int i = 1; i <= 10; i++)
    {
      number = 60 * i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" +
                   Lib.formatInt (i) + " min</OPTION>");
    }
    res.println ("<OPTION VALUE=\"" + 720 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 720) + ">" +
                 Lib.formatInt (12) + " min</OPTION>");
    for (int i = 15; i <= 30; i += 5)
    {
      number = 60 * i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" +
                   Lib.formatInt (i) + " min</OPTION>");
    }
    res.println ("<OPTION VALUE=\"" + 2700 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 2700) + ">" +
                 Lib.formatInt (45) + " min</OPTION>");
    res.println ("<OPTION VALUE=\"" + 3600 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 3600) + ">" +
                 1 + ":00 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 4500 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 4500) + ">" +
                 1 + ":15 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 5400 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 5400) + ">" +
                 1 + ":30 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 6300 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 6300) + ">" +
                 1 + ":45 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 7200 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 7200) + ">" +
                 2 + ":00 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 9000 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 9000) + ">" +
                 2 + ":30 h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 10800 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 10800) + ">" +
                 3 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 14400 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 14400) + ">" +
                 4 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 18000 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 18000) + ">" +
                 5 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 21600 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 21600) + ">" +
                 6 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 25200 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 25200) + ">" +
                 7 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 28800 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 28800) + ">" +
                 8 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 32400 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 32400) + ">" +
                 9 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 36000 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 36000) + ">" +
                 10 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 43200 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 43200) + ">" +
                 12 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 50400 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 50400) + ">" +
                 14 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 57600 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 57600) + ">" +
                 16 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 64800 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 64800) + ">" +
                 18 + " h</OPTION>");
    res.println ("<OPTION VALUE=\"" + 86400 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 86400) + ">" +
                 "1 day</OPTION>");
    res.println ("<OPTION VALUE=\"" + 172800 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 172800) + ">" +
                 "2 days</OPTION>");
    res.println ("<OPTION VALUE=\"" + 259200 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 259200) + ">" +
                 "3 days</OPTION>");
    res.println ("<OPTION VALUE=\"" + 0 + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == 0) + ">" +
                 "unlimited</OPTION>");
  }


  /**
   * Falls back to the stored loop count, or 0, which is the first option, "unlimited". The counts
   * then rise in steps of 1, 5, 10, 50, 100, 500 and 5000, up to 100,000.
   */
  private void displayLoopsPerUserOptions (HttpResponse res, int inputParm, Key key)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      inputParm = WebAdminHashtable.getInt ("LoadTestLoopsPerUser", 0);
    }

    number = 0;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + "unlimited</OPTION>");
    for (int i = 1; i < 20; i++)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 20; i < 100; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 100; i <= 500; i += 10)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 550; i < 1000; i += 50)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 1000; i < 2000; i += 100)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 2000; i < 10000; i += 500)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 10000; i <= 100000; i += 5000)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
  }


  /**
   * Values are milliseconds from 0 to 600,000. A submitted 0 counts as not given and is replaced
   * by the stored delay, or 200. The 0 option is preselected only when 0 was stored.
   */
  private void displayStartupDelayPerUserOptions (HttpResponse res, int inputParm)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      inputParm = WebAdminHashtable.getInt ("LoadTestStartupDelayPerUser", 200);
    }

    for (int i = 0; i < 100; i += 10)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 100; i < 1000; i += 50)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 1000; i < 5000; i += 100)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 5000; i < 10000; i += 500)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 10000; i < 60000; i += 1000)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 60000; i <= 600000; i += 30000)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
  }


  /**
   * Values are in seconds: 1 to 19, then steps of 5 to 55, steps of 10 from 60 to 300, and finally
   * 600 and 900. The fallback when nothing is given is the stored value, or 60.
   */
  private void displayRequestTimeoutOptions (HttpResponse res, int inputParm)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      inputParm = WebAdminHashtable.getInt ("LoadTestRequestTimeout", 60);
    }

    for (int i = 1; i < 20; i++)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 20; i < 60; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 60; i <= 300; i += 10)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 600; i <= 900; i += 300)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
  }


  /**
   * The default when nothing is stored is 15 seconds, or 10 in demo mode. The list from 5 to 55,
   * then 60 to 240, then 300, 600 and 900 includes both 15 and 60, the values the header script
   * may set.
   */
  private void displayRequestStatisticSamplingIntervalOptions (HttpResponse res, int inputParm, Key key)
  {
    int number = 0;
    if (inputParm <= 0)
    {
      if (key.isOnlyDemo() == false)
      {
        inputParm = WebAdminHashtable.getInt ("LoadTestStatisticSamplingInterval", 15);
      }
      else
      {
        inputParm = WebAdminHashtable.getInt ("LoadTestStatisticSamplingInterval", 10);
      }
    }

    for (int i = 5; i < 60; i += 5)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 60; i < 300; i += 60)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
    for (int i = 300; i <= 900; i += 300)
    {
      number = i;
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + Lib.formatInt (number) + "</OPTION>");
    }
  }


  /**
   * Zero or below falls back to the stored rate, or 100. The "---" option with value 0 is
   * preselected only when 0 was stored.
   */
  private void displayPercentilePageOptions (HttpResponse res, int selectedValue)
  {
    if (selectedValue <= 0)
    {
      selectedValue = WebAdminHashtable.getInt ("LoadTestPercentilePageSamplingPercent", 100);
    }

    res.println ("<OPTION VALUE=\"0\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 0) + ">---</OPTION>");
    res.println ("<OPTION VALUE=\"1\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 1) + ">1%</OPTION>");
    res.println ("<OPTION VALUE=\"2\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 2) + ">2%</OPTION>");
    res.println ("<OPTION VALUE=\"5\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 5) + ">5%</OPTION>");
    res.println ("<OPTION VALUE=\"10\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 10) + ">10%</OPTION>");
    res.println ("<OPTION VALUE=\"20\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 20) + ">20%</OPTION>");
    res.println ("<OPTION VALUE=\"50\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 50) + ">50%</OPTION>");
    res.println ("<OPTION VALUE=\"100\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 100) + ">100%</OPTION>");
  }


  /**
   * Uses the same list as the page rate. The default when nothing is stored is 100 in demo mode
   * and 20 otherwise.
   */
  private void displayPercentileUrlOptions (HttpResponse res, int selectedValue, Key key)
  {
    if (selectedValue <= 0)
    {
      if (key.isOnlyDemo())
      {
        selectedValue = WebAdminHashtable.getInt ("LoadTestPercentileUrlSamplingPercent", 100);
      }
      else
      {
        selectedValue = WebAdminHashtable.getInt ("LoadTestPercentileUrlSamplingPercent", 20);
      }
    }

    res.println ("<OPTION VALUE=\"0\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 0) + ">---</OPTION>");
    res.println ("<OPTION VALUE=\"1\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 1) + ">1%</OPTION>");
    res.println ("<OPTION VALUE=\"2\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 2) + ">2%</OPTION>");
    res.println ("<OPTION VALUE=\"5\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 5) + ">5%</OPTION>");
    res.println ("<OPTION VALUE=\"10\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 10) + ">10%</OPTION>");
    res.println ("<OPTION VALUE=\"20\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 20) + ">20%</OPTION>");
    res.println ("<OPTION VALUE=\"50\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 50) + ">50%</OPTION>");
    res.println ("<OPTION VALUE=\"100\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 100) + ">100%</OPTION>");
  }


  /**
   * The option values are codes rather than amounts and do not follow display order, with 11
   * listed after 1. Only a code above 0 adds -percurlopt in the start branch.
   */
  private void displayPercentileUrlAddOptions (HttpResponse res, int selectedValue)
  {
    if (selectedValue <= 0)
    {
      selectedValue = WebAdminHashtable.getInt ("LoadTestPercentileUrlSamplingPercentAddOption", 0);
    }

    res.println ("<OPTION VALUE=\"0\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 0) + ">--- recommended</OPTION>");
    res.println ("<OPTION VALUE=\"1\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 1) + ">Performance Details per Call</OPTION>");
    res.println ("<OPTION VALUE=\"11\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 11) + ">Resp. Throughput Chart per Call</OPTION>");
    res.println ("<OPTION VALUE=\"2\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 2) + ">Request Headers</OPTION>");
    res.println ("<OPTION VALUE=\"3\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 3) + ">Request Content</OPTION>");
    res.println ("<OPTION VALUE=\"4\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 4) + ">Request Headers &amp; Content</OPTION>");
    res.println ("<OPTION VALUE=\"5\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 5) + ">Response Headers</OPTION>");
    res.println ("<OPTION VALUE=\"6\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 6) + ">Response Headers &amp; Content</OPTION>");
    res.println ("<OPTION VALUE=\"7\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 7) + ">All - But w/o Response Content</OPTION>");
    res.println ("<OPTION VALUE=\"8\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 8) + ">All - Full URL Snapshots</OPTION>");
  }


  /**
   * Unlike the integer helpers, only a negative value triggers the fallback. A submitted 0 keeps
   * "unlimited" preselected. Values are in Kbps, so 10000 is shown as 10 Mbps and 100000 as 100
   * Mbps.
   */
  private void displayDownlinkBandwidthOptions (HttpResponse res, long inputParm)
  {
    long number = 0;
    if (inputParm < 0)
    {
      inputParm = WebAdminHashtable.getLong ("LoadTestDownlinkBandwidth", 0);
    }
    int[] val = {
                   50, 64, 100, 128, 150, 200, 256, 300, 400, 500,
                   512, 600, 700, 800, 900, 1000, 1024, 1200, 1500,
                   2000, 3000, 4000, 5000, 6000, 8000};
    for (int i = 0; i < val.length; i++)
    {
      number = val [i];
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + number + " Kbps</OPTION>");
    }
    number = 10000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">10 Mbps</OPTION>");
    number = 22000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">22 Mbps</OPTION>");
    number = 54000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">54 Mbps</OPTION>");
    number = 100000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">100 Mbps</OPTION>");
    number = 0;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">unlimited</OPTION>");
  }


  /**
   * Same list and the same rule for negative values as the downlink helper, but the fallback reads
   * the stored uplink value.
   */
  private void displayUplinkBandwidthOptions (HttpResponse res, long inputParm)
  {
    long number = 0;
    if (inputParm < 0)
    {
      inputParm = WebAdminHashtable.getLong ("LoadTestUplinkBandwidth", 0);
    }

    int[] val = {
                   50, 64, 100, 128, 150, 200, 256, 300, 400, 500,
                   512, 600, 700, 800, 900, 1000, 1024, 1200, 1500,
                   2000, 3000, 4000, 5000, 6000, 8000};
    for (int i = 0; i < val.length; i++)
    {
      number = val [i];
      res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">" + number + " Kbps</OPTION>");
    }
    number = 10000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">10 Mbps</OPTION>");
    number = 22000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">22 Mbps</OPTION>");
    number = 54000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">54 Mbps</OPTION>");
    number = 100000;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">100 Mbps</OPTION>");
    number = 0;
    res.println ("<OPTION VALUE=\"" + number + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm == number) + ">unlimited</OPTION>");
  }


  /**
   * A negative value falls back to the stored choice, or -20. Non-negative values are kept as
   * given. The options pair each value with the command-line meaning the start branch gives it.
   */
  private void displayMaxErrorSnapshots (HttpResponse res, int selectedValue)
  {
    if (selectedValue < 0)
    {
      selectedValue = WebAdminHashtable.getInt ("LoadTestMaxErrorSnapshots", -20);
    }

    res.println ("<OPTION VALUE=\"-10\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == -10) + ">10MB memory</OPTION>");
    res.println ("<OPTION VALUE=\"-20\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == -20) + ">20MB memory</OPTION>");
    res.println ("<OPTION VALUE=\"-50\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == -50) + ">50MB memory</OPTION>");
    res.println ("<OPTION VALUE=\"-100\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == -100) + ">100MB memory --- not recommended</OPTION>");
    res.println ("<OPTION VALUE=\"-200\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == -200) + ">200MB memory --- not recommended</OPTION>");
    res.println ("<OPTION VALUE=\"1\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 1) + ">1 snapshot per URL</OPTION>");
    res.println ("<OPTION VALUE=\"5\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 5) + ">5 snapshots per URL</OPTION>");
    res.println ("<OPTION VALUE=\"10\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 10) + ">10 snapshots per URL</OPTION>");
    res.println ("<OPTION VALUE=\"50\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 50) + ">50 snapshots per URL</OPTION>");
    res.println ("<OPTION VALUE=\"100\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (selectedValue == 100) + ">100 snapshots per URL</OPTION>");
  }


  /**
   * A blank value falls back to the stored debug flags, and a match needs exact, case-sensitive
   * equality. The last entry, -dssl, is left out when the key does not allow SSL, because the loop
   * then stops one entry early.
   */
  private void displayDebugOptions (HttpResponse res, String inputParm, Key key)
  {
    if (inputParm.trim().length() == 0)
    {
      inputParm = WebAdminHashtable.getString ("LoadTestDebugOptions", "");
    }

    String[][] val = {
                        {"",              "none - recommended"},
                        {"-dl",           "debug loops (including var handler)"},
                        {"-dh",           "debug headers &amp; loops"},
                        {"-dc",           "debug content &amp; loops"},
                        {"-dhc",          "debug headers, content &amp; loops"},
                        {"-dC",           "debug cookies &amp; loops"},
                        {"-dK",           "debug keep-alive &amp; loops"},
                        {"-dssl",         "debug SSL handshake &amp; loops"}
    };
    if (key.isSslEnabled())
    {
      for (int i = 0; i < val.length; i++)
      {
        res.println ("<OPTION VALUE=\"" + val [i][0] + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (val [i][0].compareTo (inputParm) == 0) + ">" + val [i][1] + "</OPTION>");
      }
    }
    else
    {
      for (int i = 0; i < val.length - 1; i++)
      {
        res.println ("<OPTION VALUE=\"" + val [i][0] + "\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (val [i][0].compareTo (inputParm) == 0) + ">" + val [i][1] + "</OPTION>");
      }
    }
  }


  /**
   * A blank value falls back to the stored choice, or "all", and matching ignores case. "all" is
   * the one choice that adds no -ssl argument in the start branch.
   */
  private void displaySslOptions (HttpResponse res, String inputParm)
  {
    if (inputParm.trim().length() == 0)
    {
      inputParm = WebAdminHashtable.getString ("LoadTestSslOptions", "all");
    }
    res.println ("<OPTION VALUE=\"all\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm.equalsIgnoreCase ("all")) + ">v2/v3/TLS</OPTION>");
    res.println ("<OPTION VALUE=\"tls\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm.equalsIgnoreCase ("tls")) + ">TLS</OPTION>");
    res.println ("<OPTION VALUE=\"v3\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm.equalsIgnoreCase ("v3")) + ">v3</OPTION>");
    res.println ("<OPTION VALUE=\"v2\"" + PopupDirectoryNavigatorStartLoadTestWeblet.selected (inputParm.equalsIgnoreCase ("v2")) + ">v2</OPTION>");
  }


  /**
   * Returns the attribute with a leading space so it can be joined straight after the closing
   * quote of VALUE.
   */
  private static String selected (boolean condition)
  {
    if (condition)
    {
      return " SELECTED";
    }
    else
    {
      return "";
    }
  }


  /**
   * Splits on both forward and back slashes and looks for a segment that is exactly "..". "a/../b"
   * and "..\\x" return true, while "a..b" and "a/.b" return false.
   */
  private static boolean hasParentSegment (String path)
  {
    String[] segments = path.split ("[/\\\\]");
    for (int i = 0; i < segments.length; i++)
    {
      if (segments [i].equals (".."))
      {
        return true;
      }
    }
    return false;
  }


  /**
   * The ampersand is replaced first, so the entities added by the later replacements are not
   * escaped a second time. Example: `a"<b` becomes `a&quot;&lt;b`.
   */
  private static String toHtmlAttribute (String value)
  {
    return value.replace ("&", "&amp;").replace ("\"", "&quot;").replace ("'", "&#39;").replace ("<", "&lt;").replace (">", "&gt;");
  }


  /**
   * Turns the last underscore into a dot when it is not the first character. "users_txt" becomes
   * "users.txt" and "my_data_csv" becomes "my_data.csv". A name with no underscore, or one like
   * "_x", is returned unchanged.
   */
  private static String inputFileFieldToFileName (Field inputFileField)
  {
    String info = inputFileField.getName();
    int b = info.lastIndexOf ("_");
    if (b > 0)
    {
      info = info.substring (0, b) + "." + info.substring (b + 1);
    }
    return info;
  }
}

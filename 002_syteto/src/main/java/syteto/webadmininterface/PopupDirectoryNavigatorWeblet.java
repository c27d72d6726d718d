/*
 * Serves the project navigator page. Each request runs at most one file or directory action,
 * chosen by the "action" parameter, and then renders a directory tree and a sortable, filterable
 * file table for the selected directory. execute first settles the current directory and checks
 * every path parameter against the top and trash directories. It then runs the matching action
 * block, which only sets a message, a highlight list and sometimes a deferred script, and
 * afterwards writes the header, scripts, tree, table and footer. Many actions take two requests: a
 * "Start" or "Ask" step renders a confirmation form whose submit returns with the matching "Do"
 * action.
 */
package syteto.webadmininterface;

import syteto.appserver.DirectoryLookupHtmlTree;
import syteto.appserver.DirectoryLookupItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.prxutils.ExecOsCommandNowait2;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.prxutils.TextFileGlobalReplace;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.FileCacheElement;
import syteto.utils.HttpTestURL;
import syteto.utils.KerberosConfig;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;
import syteto.xml.LoadTestTemplateSetXmlData;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
* Directory Navigator: Display-, up-load-, down-load- and zip-files upon request.
*/
public class PopupDirectoryNavigatorWeblet implements HttpdWebletInterface
{
  /**
   * Separator as a String so it can be concatenated; every child path in this class is built as
   * directory + fileSeparator + name.
   */
  private static final String fileSeparator = File.separatorChar + "";
  /**
   * Root of the navigable tree and the bound for every path check. It is read once when the class
   * is initialised, so a later change of the configured path is not seen here.
   */
  private static final String TOP_DIR = WebAdmin.getMyTestsPath();
  /**
   * Directory that overwritten and deleted files are moved into. It can be selected and browsed
   * like TOP_DIR, and inside it deletes are final.
   */
  private static final String TRASH_DIR = WebAdmin.getMyTestsTrashPath();

  /**
   * Colours of the directory bar, of the message bar and its text, and of the multi-select column.
   */
  public static final String BAR_BG_COLOR = "#CCCCCC";
  public static final String BAR_BG_COLOR_MSG = "#EEA9A9";
  public static final String BAR_COLOR_MSG = "#C70000";
  public static final String SELECT_COLOR = "#999999";
  /**
   * Normal row background and highlighted row background. getFileBgColor picks between them on the
   * server, and the MarkSelectedFile script switches them in the browser.
   */
  public static final String TREE_BG_COLOR = "#81B5E5";
  public static final String SELECT_TREE_BG_COLOR = "#5994CB";

  /**
   * Pixel widths of the name, size and date columns in the file table.
   */
  public static final int NAME_WIDTH = 360;
  public static final int SIZE_WIDTH = 62;
  public static final int DATE_WIDTH = 124;

  /**
  * Process the HTTP Request.
  * @param request Request object that encapsulates the input from the client
  * @param response Response generator that creates the HTML response to the client
  * @param httpdProperties Server properties
  */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
  {
    // A null key hides the plugin template icon, the plugin list, the agent configuration icon and
    // its label (see the checks further down and in htmlHeader).
    Key proxySnifferSettingsKey = ProxySnifferSettings.key;
    DirectoryLookupItem directoryLookupItem;
    // The directory is passed Base64-encoded so that any path characters survive in URLs and
    // hidden form fields.
    String selectDirB64 = request.getParameter("selectDir");
    String currentDir = null;
    String action = "";
    String message = null;
    File tmpFile;
    File[] fileFiles;
    String directoryHeaderMessageB64;

    if (selectDirB64 != null)
    {
      // Decoded here, and then accepted only if the check below passes.
      currentDir = new Base64Decoder(selectDirB64, true).processString();
      // only the top directory, the trash and what lies in them can be selected
      String currentDirCanonicalPath = new File(currentDir).getCanonicalPath() + File.separator;
      // Accepted only if the directory exists and its canonical path, with a separator appended,
      // starts with the canonical top or trash path plus a separator. The top directory itself
      // passes because both strings are equal. For example, with top /data/tests the value
      // /data/tests2 gives "/data/tests2/", which does not start with "/data/tests/", and
      // /data/tests/../x resolves outside the tree; both fall back to the defaults below.
      if (!new File(currentDir).exists()  ||  !(currentDirCanonicalPath.startsWith(new File(TOP_DIR).getCanonicalPath() + File.separator)  ||  currentDirCanonicalPath.startsWith(new File(TRASH_DIR).getCanonicalPath() + File.separator)))
      {
        currentDir = null;
      }
    }
    // Fallback order: the directory stored in the user context from an earlier request, then
    // TOP_DIR.
    if (currentDir == null)
    {
      currentDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
    }
    if (currentDir == null)
    {
      currentDir = TOP_DIR;
    }
    // Stored now so that a reload without selectDir comes back here. It is stored again at the
    // end, because createDir and renameDir change currentDir.
    WebUserContextFilter.getWebUserContext(request).setCurrentProjectDirectory(currentDir);
    // Exact string comparison with TRASH_DIR. The flag decides whether overwrites and deletes go
    // to the trash or remove files outright, and it selects the toolbar shown in the directory
    // bar.
    boolean currentDirIsTRASH = (currentDir.compareTo(TRASH_DIR) == 0);

//--- Filter setup ---
    action = request.getParameterString("action");
    // The filter can come from the drop-down, whose onchange submits this action, or from the text
    // field, whose form default action is setFileFilterByInputField. Both store the same key, so
    // the last one used wins.
    if (action.equalsIgnoreCase("setFileFilterBySelectOption"))
    {
      WebAdminHashtable.putString("webAdmineFileFilterText", request.getParameterString("webAdmineFileFilterOption").trim());
    }
    if (action.equalsIgnoreCase("setFileFilterByInputField"))
    {
      WebAdminHashtable.putString("webAdmineFileFilterText", request.getParameterString("webAdmineFileFilterText").trim());
    }
    // Read back from the shared hashtable on every request, so the filter stays in force until it
    // is changed; an empty string means no filter.
    String webAdmineFileFilterText = WebAdminHashtable.getString("webAdmineFileFilterText", "");
//--- Filter setup ---

    directoryHeaderMessageB64 = null;
    // Sent by the ReloadWithHighlight script. It is decoded and HTML-escaped because it is placed
    // into the message bar as markup.
    if (request.getParameter("directoryHeaderMessageB64") != null)
    {
      directoryHeaderMessageB64 = request.getParameter("directoryHeaderMessageB64");
      message = Lib.toHtmlText(Base64Decoder.decodeForCGI(directoryHeaderMessageB64));
    }

    // Holds the File objects whose rows are drawn highlighted. getFileBgColor matches them with
    // File.equals, so a path must be written exactly as the listing writes it to match.
    Vector highlightFileVector = new Vector();
    String hightlightFileB64;
     //--- Multiple "Me too" highlights from array ---
    if (request.getParameter("highlightFileB64") != null)
    {
      hightlightFileB64 = request.getParameter("highlightFileB64");
      highlightFileVector.addElement(new File(Base64Decoder.decodeForCGI(hightlightFileB64)));
    }
    // A highlight list left by multiZipDo for the following request. It is copied in, then removed
    // so it takes effect only once.
    Vector nextHighlightFileVector = (Vector)WebAdminHashtable.getAttribute("nextHighlightFileVector");
    if (nextHighlightFileVector != null)
    {
      for (int i=0; i<nextHighlightFileVector.size(); i++)
      {
        highlightFileVector.addElement(nextHighlightFileVector.elementAt(i));
      }
      WebAdminHashtable.removeAttribute("nextHighlightFileVector");
      nextHighlightFileVector = null;
    }

    // JavaScript run one second after the page loads (see the end of execute); an empty string
    // means there is nothing to run.
    String optionDuringInnerEventHandling = "";

    //--- the files and directories an action names must lie in the top directory or in the trash ---
    String[] requestParameterNamesArray = request.getParameterNames();
    // Every filePath, delDir or selectFile_ parameter must decode to a path inside the top or
    // trash directory. If any fails, action is cleared, so no action block below runs and only the
    // error message and the listing appear.
    for (int p=0; p<requestParameterNamesArray.length; p++)
    {
      if ((requestParameterNamesArray[p].equals("filePath")  ||  requestParameterNamesArray[p].equals("delDir")  ||  requestParameterNamesArray[p].startsWith("selectFile_"))  &&  !isInsideTopOrTrashDir(new File(new Base64Decoder(request.getParameter(requestParameterNamesArray[p]).trim(), true).processString())))
      {
        action = "";
        message = "Error: file or directory not in the project directory";
      }
    }

// --- Compatibility: save current product under convenient version identifier name ---
    if (action.equalsIgnoreCase("saveProductVersion"))
    {
      // The target name is fixed, and the copy is written into the current directory.
      String outFileName = "prxsniff-V4.6-Z.jar";
      String outFilePath = currentDir + fileSeparator + outFileName;
      try
      {
        // The jar is first looked up as a resource of the system class loader, then at a fixed
        // local path. If neither exists, sourceUrl stays null and only an error message results.
        URL sourceUrl = ClassLoader.getSystemClassLoader().getResource("prxsniff.jar");
        if (sourceUrl == null)
        {
          String sourceUrlPath = "D:/ProxySnifferProjectV30/kit/prxsniff.jar";
          if (new File(sourceUrlPath).exists())
          {
            sourceUrl = new URL("file:/" + sourceUrlPath);
          }
        }
        if (sourceUrl == null)
        {
          message = "Error: prxsniff.jar not found in CLASSPATH";
        }
        else
        {
          // Captured before the output stream is opened, because opening it creates or truncates
          // the file and the message must still say whether something was overwritten.
          boolean alreadyExists = new File(outFilePath).exists();
          BufferedInputStream inputStream = new BufferedInputStream(sourceUrl.openStream());
          BufferedOutputStream outputStream = null;
          try
          {
            outputStream = new BufferedOutputStream(new FileOutputStream(outFilePath));
            // Copied in 32 KB blocks until read returns -1; only the bytes actually read are
            // written each time.
            byte[] byteArray = new byte[32768];
            int length = byteArray.length;
            int readedBytes = inputStream.read(byteArray, 0, length);
            while (readedBytes != -1)
            {
              outputStream.write(byteArray, 0, readedBytes);
              readedBytes = inputStream.read(byteArray, 0, length);
            }
            // The stream is set to null after a normal close so the finally block does not close
            // it again. If the copy fails midway, finally still closes both streams.
            outputStream.close();
            outputStream = null;
          }
          finally
          {
            if (outputStream != null)
            {
              try
              {
                outputStream.close();
              }
              catch (Exception ex2) {}
            }
            inputStream.close();
          }
          message = "Compatibility: product saved as " + outFileName;
          if (alreadyExists)
          {
            message += " (overwritten)";
          }
        }
      }
      catch (Exception ex)
      {
        // Any failure becomes a message; the page is still rendered.
        message = "Error: unable to save product: " + ex;
      }
    }
// --- Compatibility: save current product under convenient version identifier name ---

// --- Create New Directory ---
    if (action.equalsIgnoreCase("createDir"))
    {
      // The name is trimmed and must pass isValidDirectoryName, which rules out "..", separators
      // and other special characters, so the new directory is always a direct child of currentDir.
      String newDirValue = request.getParameterString("newDir").trim();
      if (isValidDirectoryName(newDirValue))
      {
        // After a successful create, the navigator moves into the new directory, and that
        // directory is stored as the user's current directory at the end of execute.
        String newDirFullPath = currentDir + fileSeparator + newDirValue;
        tmpFile = new File(newDirFullPath);
        // An existing name is only reported; nothing is created or changed.
        if (! tmpFile.exists())
        {
          tmpFile.mkdir();
          currentDir = newDirFullPath;
          message = "Directory " + tmpFile.getName() + " created";
        }
        else
        {
          message = "Directory " + tmpFile.getName() + " already exists";
        }
      }
      else
      {
        message = "Error: invalid directory name";
      }
    }
// --- Create New Directory ---

// --- Rename Directory ---
    if (action.equalsIgnoreCase("renameDir"))
    {
      // Renames the current directory itself within its parent, and the new name is validated the
      // same way as for createDir.
      String newNameValue = request.getParameterString("newName").trim();
      if (isValidDirectoryName(newNameValue))
      {
        tmpFile = new File(currentDir);
        // File.compareTo compares the path strings, so the top directory is refused only when
        // currentDir is written exactly as TOP_DIR.
        if (tmpFile.compareTo(new File(TOP_DIR)) == 0)
        {
          message = "Error: unable to rename top directory";
        }
        else
        {
          File newNameFile = new File(tmpFile.getParentFile() + fileSeparator + newNameValue);
          // renameTo reports failure as false, and the error message shows both names. On success
          // the navigator follows the directory to its new path.
          if (tmpFile.renameTo(newNameFile))
          {
            currentDir = newNameFile.getPath();
            message = "Directory " + tmpFile.getName() + " renamed to " + newNameFile.getName();
          }
          else
          {
            message = "Error: unable to rename directory " + tmpFile.getName() + " to " + newNameFile.getName();
          }
        }
      }
      else
      {
        message = "Error: invalid new directory name";
      }
    }
// --- Rename Directory ---

// --- Delete Directory (if empty) ---
    if (action.equalsIgnoreCase("deleteDir"))
    {
      // delDir has already passed the top/trash check. The link that sends it also sets selectDir
      // to the parent, so after deletion the page shows the parent directory.
      String delDirB64 = request.getParameterString("delDir").trim();
      String delDir = new Base64Decoder(delDirB64, true).processString();
      File delDirFile = new File(delDir);
      // File.delete removes a directory only when it is empty. The link for this action is offered
      // only when the listing of the directory is empty and it is not the top directory.
      delDirFile.delete();
      message = "Directory " + delDirFile.getName() + " deleted";
    }
// --- Delete Directory (if empty) ---

// --- Load File: upload a file ---
    if (action.equalsIgnoreCase("loadFile"))
    {
      // The upload form field is named uploadFileName; its client file name may include a full
      // client-side path.
      HttpUploadFile uploadFile = request.getUploadFile("uploadFileName");
      String upLoadfileName = uploadFile.getUploadFilename();

      String newFileName = null;
      // Only the last token survives the loop, which strips any client path. For example,
      // "C:\work\Test.java" gives "Test.java". If the name has no tokens, newFileName stays null
      // and isValidFileName rejects it.
      StringTokenizer stringTokenizer = new StringTokenizer(upLoadfileName, "\\/:");   // path is delimited by slash "/" for UNIX or backslash "\" for Windows or colon ":" for Mac OS
      while (stringTokenizer.hasMoreTokens())
      {
        newFileName = stringTokenizer.nextToken().trim();
      }

      // Validation keeps the uploaded name free of separators and "..", so the file always lands
      // directly in currentDir.
      if (isValidFileName(newFileName))
      {
        File oldFile = new File(currentDir + fileSeparator + newFileName);
        // Outside the trash, an existing file with the same name is moved to the trash first,
        // replacing any same-named file already there. Inside the trash it is simply overwritten.
        if (oldFile.exists()  &&  (! currentDirIsTRASH))
        {
          File oldFileTrash = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + oldFile.getName());
          if (oldFileTrash.exists())
          {
            oldFileTrash.delete();
          }
          oldFile.renameTo(oldFileTrash);
        }

        // The whole upload is held in memory and written in one call; the new file is then
        // highlighted.
        byte[] dataAsByte = uploadFile.getData();
        File newFile = new File(currentDir + fileSeparator + newFileName);
        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
        fileOutputStream.write(dataAsByte);
        fileOutputStream.close();
        message = "File " + newFileName + " loaded";
        highlightFileVector.addElement(newFile);
      }
      else
      {
        message = "Error: invalid file name - file not loaded";
      }
    }
// --- Load File: upload a file ---

// --- Rename File ---
    if (action.equalsIgnoreCase("renameFile"))
    {
      // The path has passed the top/trash check; the new name is only a file name, and it is
      // placed in the same parent directory.
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      String newName = request.getParameterString("newName").trim();
      // With copyFile=1, the file is renamed and then copied back to its old name, so both names
      // exist afterwards.
      boolean copyFile = (request.getParameterAsInt("copyFile") == 1);
      if (isValidFileName(newName))
      {
        File newFile = null;
        File oldLastModifiedFile = new File(filePath);
        newFile = new File(oldLastModifiedFile.getParent() + fileSeparator + newName);

        // File.compareTo compares paths, so typing the unchanged name gives an error rather than a
        // no-op rename.
        if (oldLastModifiedFile.compareTo(newFile) == 0)
        {
          message = "Error: old file name same as new file name";
          highlightFileVector.addElement(oldLastModifiedFile);
        }
        else if (oldLastModifiedFile.renameTo(newFile))
        {
          if (copyFile)
          {
            copyFile(newFile, oldLastModifiedFile);
          }
          String additionalInfo = "";
          // When a .java file is renamed to another .java file, every occurrence of the old base
          // name in the source is replaced with the new one. For example, Foo.java to Bar.java
          // replaces "Foo" with "Bar".
          if (oldLastModifiedFile.getName().toLowerCase().endsWith(".java")  &&  newFile.getName().toLowerCase().endsWith(".java"))
          {
            String oldNameWithoutExtension = oldLastModifiedFile.getName().substring(0, oldLastModifiedFile.getName().lastIndexOf("."));
            String newNameWithoutExtension = newFile.getName().substring(0, newFile.getName().lastIndexOf("."));
            TextFileGlobalReplace textFileGlobalReplace = new TextFileGlobalReplace(newFile);
            int replaceCounter = textFileGlobalReplace.replace(oldNameWithoutExtension, newNameWithoutExtension);
            // The replaced text is written back when exactly 9 replacements were counted.
            // Otherwise it is written back only if the source mentions one of the two plugin
            // interface names.
            if (replaceCounter == 9)
            {
              textFileGlobalReplace.writeOutput(newFile);
              additionalInfo = " - source code successfully readjusted";
            }
            else
            {
              replaceCounter = textFileGlobalReplace.getSearchCount("GenericPluginInterface");
              if (replaceCounter == 0)
              {
                replaceCounter = textFileGlobalReplace.getSearchCount("LoadtestPluginInterface");
              }
              if (replaceCounter > 0)
              {
                textFileGlobalReplace.writeOutput(newFile);
                additionalInfo = " - source code successfully readjusted";  // is OK
              }
              else
              {
                // In this case the renamed file keeps its old contents, and the message warns that
                // the class name no longer matches the file name.
                additionalInfo = " - class name in source code not readjusted - compilation will fail!";
              }
            }
          }
          message = "File " + oldLastModifiedFile.getName() + " renamed to " + newFile.getName() + additionalInfo;
          highlightFileVector.addElement(newFile);
        }
        else
        {
          // renameTo fails, for example, when another process holds the file; nothing is changed
          // then.
          message = "Rename of " + oldLastModifiedFile.getName() + " failed. File open in editor?";
        }
      }
      else
      {
        message = "Error: invalid new file name";
      }
    }
// --- Rename File ---

// --- Update Executors Annotation ---
    if (action.equalsIgnoreCase("updateExecutorsAnnotation"))
    {
      // Rewrites only the executors annotation stored inside a result file.
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      long oldLastModified = -1;
      tmpFile = new File(filePath);
      if (tmpFile.exists())
      {
        // The modification time is saved before the rewrite and restored after it. This keeps the
        // file's date column and its position in the Modified sort unchanged by an annotation
        // edit.
        oldLastModified = tmpFile.lastModified();
      }
      PerformanceData performanceData = new PerformanceData();
      performanceData.readObjectFromFile(filePath);
      performanceData.setExecutorsAnnotation(request.getParameterString("executorsAnnotation"));
      performanceData.writeObjectToFile(filePath);
      if (oldLastModified != -1)
      {
        tmpFile = new File(filePath);
        tmpFile.setLastModified(oldLastModified);
      }
      highlightFileVector.addElement(new File(filePath));
    }
// --- Update Executors Annotation ---

// --- Highlight File Coming for Java Compiler ---
    if (action.equalsIgnoreCase("highlightCompiledClass"))
    {
      // Sent back by the compiler popup. The compiled class is highlighted here, and near the end
      // of execute the page scrolls to its anchor.
      String base64LastModifiedCompiledClass = request.getParameter("compiledClassB64");
      String lastModifiedCompiledClassFilePath = new Base64Decoder(base64LastModifiedCompiledClass, true).processString();
      highlightFileVector.addElement(new File(lastModifiedCompiledClassFilePath));
      base64LastModifiedCompiledClass = request.getParameter("directoryHeaderMessageB64");
      if (base64LastModifiedCompiledClass != null)
      {
        // The optional message comes Base64-encoded and is HTML-escaped before it goes into the
        // message bar.
        message = Lib.toHtmlText(new Base64Decoder(base64LastModifiedCompiledClass, true).processString());
      }
    }
// --- Highlight File Coming for Java Compiler ---

// --- Launch External Java source code editor ---
    if (action.equalsIgnoreCase("startExternalJavaEditor"))
    {
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      highlightFileVector.addElement(new File(filePath));
      // On Windows the path is wrapped in quotes so that a path with spaces reaches the editor as
      // one argument.
      String osName = System.getProperty("os.name");
      String s;
      if (osName.toLowerCase().startsWith("windows"))
      {
        s = "\"" + filePath + "\"";
      }
      else
      {
        s = filePath;
      }
      WebAdminJavaSetup webAdminJavaSetup = WebAdmin.getWebAdminJavaSetup();
      // Starts the configured editor command on the server host, with currentDir as working
      // directory, and does not wait for it. Links for this action are rendered only when the
      // request's virtual host is 127.0.0.1.
      ExecOsCommandNowait2 execOsCommandNowait2 = new ExecOsCommandNowait2(webAdminJavaSetup.javaEditor + " " + s, null, new File(currentDir));
      execOsCommandNowait2.exec();
    }
// --- Launch External Java source code editor ---

// --- Launch External Windows Command File or Shell Script ---
    if (action.equalsIgnoreCase("startWindowsScript"))
    {
      String base64FilePath = request.getParameter("filePath");
      // The script path has already passed the top/trash check, but it is checked again below with
      // stricter rules.
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File scriptFile = new File(filePath);
      // Runs only a regular file of a script type that lies under TOP_DIR; a script in the trash
      // is refused. The process output goes to the console through setDebug.
      if (scriptFile.isFile()  &&  PopupDirectoryNavigatorMime.isWindowsScriptFile(scriptFile.getName())  &&  isInsideTopDir(scriptFile))
      {
        ExecOsCommandNowait2 execOsCommandNowait2 = new ExecOsCommandNowait2(filePath, null, new File(currentDir));
        execOsCommandNowait2.setDebug();
        execOsCommandNowait2.exec();
        message = "Script " + scriptFile.getName() + " started&nbsp;&nbsp;-&nbsp;&nbsp;Output is written to Proxy Sniffer Console&nbsp;&nbsp;-&nbsp;&nbsp;Call the Jobs menu for real-time monitoring";
      }
      else
      {
        message = "Error: invalid script file - script not started";
      }
    }
// --- Launch External Windows Command File or Shell Script ---

    String selectDir = Base64Encoder.encodeForCGI(currentDir);
    // The header is written here, so the action blocks above can only set the message and
    // highlights. The blocks below may also print script tags into the body, because the header is
    // already out.
    htmlHeader(request, response, selectDir, proxySnifferSettingsKey);

// --- Load Proxy Data Dump ---
    if (action.equalsIgnoreCase("loadProxyDataDump"))
    {
      // Reads a recorded session file from disk and hands its data to the proxy admin over
      // ProxyAdminNetCmd.
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File tempFile = new File(filePath);
      try
      {
        DataInputStream dataInputStream = new DataInputStream(new FileInputStream(tempFile));
        ProxyDataDump proxyDataDump = new ProxyDataDump(tempFile.getName());
        try
        {
          // The input stream is closed in finally whether or not reading succeeds.
          proxyDataDump.readObject(dataInputStream);
        }
        finally
        {
          dataInputStream.close();
        }
        // Request content is decompressed before the records are sent, and the records, variable
        // sources, variables and session filter are each set on the admin connection.
        proxyDataDump.decompressAllRequestContent();
        ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        proxyAdminNetCmd.setRecordVector(proxyDataDump.getProxyData());
        proxyAdminNetCmd.setVarSourceHandler(proxyDataDump.getVarSourceHandler());
        proxyAdminNetCmd.setVarHandler(proxyDataDump.getVarHandler());
        proxyAdminNetCmd.setSessionFilter(proxyDataDump.getSessionFilter());
        // The session filter is also copied into the shared hashtable so that other pages see the
        // filter that was loaded.
        proxyDataDump.getSessionFilter().writeToWebAdminHashtable();
        WebAdmin.setProxyDataDumpInfo(new ProxyDataDumpInfo(proxyDataDump));
        WebAdmin.getProxyDataDumpInfo().setFilename(tempFile.getName());
        // A fresh display cache replaces the user's old one, and two flags from earlier work are
        // cleared so that leftovers do not carry over to the new session.
        DisplayListCache displayListCache = new DisplayListCache();
        displayListCache.putToSession(request);
        WebAdminHashtable.removeAttribute("PopupCreateLoadtestWeblet-optionSaveAndCompile");
        WebAdminHashtable.removeAttribute("varFinderNeverCalledWarningEnabled");
        WebAdminHashtable.putBoolean("NewWebSessionLoaded", true);
        // The main menu window is reloaded one second after this page loads (through
        // optionDuringInnerEventHandling) so that it shows the loaded session.
        optionDuringInnerEventHandling = "ReloadTopWindow();";
        message = "Session " + tempFile.getName() + " loaded - click on &quot;Refresh Display&quot; in Main Menu";
        highlightFileVector.addElement(tempFile);
      }
      catch (Exception ex)
      {
        // Error is caught as well as Exception, so any failure while reading or sending the
        // session ends in a message and a stack trace rather than aborting the page.
        message = "Error: unable to load session: " + ex;
        ex.printStackTrace();
      }
      catch (Error err)
      {
        message = "Error: unable to load session: " + err;
        err.printStackTrace();
      }
    }
// --- Load Proxy Data Dump ---

// --- Handle outcome of the store file dialogue ---
    if (action.equalsIgnoreCase("storeNewFile"))
    {
      // The Base64 context describes what to store: a hyperlink to fetch, the proposed file name
      // and follow-up flags.
      String base64context = request.getParameter("context");
      boolean overwriteOldFile = (request.getParameterAsInt("overwriteOldFile") == 1);
      boolean optionSaveAndCompile = (request.getParameterAsInt("optionSaveAndCompile") == 1);
      DirectoryNavigatorStoreContext context = null;

      // The context is filled from the Base64 object string, and its type selects the branch
      // below; only type 1 has a branch, so other types store nothing.
      context = new DirectoryNavigatorStoreContext();
      context.setObjectString(base64context);

      switch (context.getContextType())
      {
        // Case 1 fetches a URL from this server and stores the response body as a file in
        // currentDir.
        case 1:
          //--- Load the url in the context ---
          if (!isValidFileName(context.getProposedFilename()))
          {
            message = "Error: invalid file name - file not saved";
            break;
          }
          // fileObj stays null until a response with content has arrived.
          File fileObj = null;
          // the browser's cookies go with it, so that the content is the one of the browser's session
          String cookie = request.getHeaderField("Cookie");
          // A plain HTTP/1.0 GET is built by hand, with the browser's Cookie header copied when
          // present, so the server answers within the same user session.
          String httpClientHeader = "GET " + context.getHyperlink() + " HTTP/1.0\r\n" + ((cookie != null) ? "Cookie: " + cookie + "\r\n" : "") + "\r\n";
          HttpTestURL httpTestURL = new HttpTestURL("http", "127.0.0.1", httpdProperties.getServerPort(), httpClientHeader, null, httpdProperties.getRequestTimeout(), null, null, null);
          int responseCode = httpTestURL.execute();
          // Only a 200 response with a body leads anywhere. Any other outcome leaves message null,
          // and nothing is stored.
          if (responseCode == 200)
          {
            byte[] byteArray = httpTestURL.getContent();
            if (byteArray != null)
            {
              //--- Store the content of the url into a file in the current directory ---
              fileObj = new File(currentDir + fileSeparator + context.getProposedFilename());
              // If the file exists and overwriting was neither confirmed nor implied by
              // save-and-compile, nothing is written. Instead a no/yes prompt is shown; "yes"
              // resubmits the same context with overwriteOldFile=1, and "no" simply reloads the
              // directory.
              if (fileObj.exists()  &&  (!overwriteOldFile)  &&  (!optionSaveAndCompile))
              { // file exists - ask for confirmation
                // The message bar takes raw HTML, so forms and a focus script can be embedded in
                // the message.
                message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
                message += "Overwrite file " + context.getProposedFilename() + " ?&nbsp;&nbsp;&nbsp;";
                message += "<FORM NAME=\"askForOverwriteNoForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
                message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
                message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForOverwriteNoFormSubmit\" CLASS=\"smallFormText\" VALUE=\"no\"></span>";
                message += "</FORM>";
                message += "&nbsp;&nbsp;&nbsp;";
                message += "<FORM NAME=\"askForOverwriteYesForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
                message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
                message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"storeNewFile\">";
                message += "<INPUT TYPE=HIDDEN NAME=\"context\" VALUE=\"" + base64context  + "\">";
                message += "<INPUT TYPE=HIDDEN NAME=\"overwriteOldFile\" VALUE=\"1\">";
                message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForOverwriteYesFormSubmit\" CLASS=\"smallFormText\" VALUE=\"yes\"></span>";
                message += "</FORM>";
                message += "<script type=\"text/javascript\">document.askForOverwriteYesForm.askForOverwriteYesFormSubmit.focus();</script>";
                highlightFileVector.addElement(fileObj);
              }
              else
              {
                // On overwrite outside the trash, the old file moves to the trash first, replacing
                // a same-named trash file, and fileObj is rebuilt for the new write.
                if (fileObj.exists()  &&  (! currentDirIsTRASH))
                {
                  File oldFileTrash = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + fileObj.getName());
                  if (oldFileTrash.exists())
                  {
                    oldFileTrash.delete();
                  }
                  fileObj.renameTo(oldFileTrash);
                  fileObj = new File(currentDir + fileSeparator + context.getProposedFilename());
                }
                // check if content was read completely
                boolean integrityCheckFailed = false;
                // If the response carries this header, its number must equal the count of bytes
                // received; otherwise the content is treated as incomplete. A non-numeric header
                // value makes Integer.valueOf throw NumberFormatException.
                String headerCheckBytes = httpTestURL.getHeaderField("Prx-IntegrityCheckBytes");
                if (headerCheckBytes != null)
                {
                  if (Integer.valueOf(headerCheckBytes).intValue() != byteArray.length)
                  {
                    integrityCheckFailed = true;
                  }
                }
                // An incomplete download is not written; the received length and every response
                // header line are printed to standard output instead.
                if (integrityCheckFailed)
                {
                  message = "Stability Problem: Integrity Check Failed - Click on &quot;Refresh Display&quot; in Main Menu and try again";
                  // display protocol
                  Vector headerFileds = httpTestURL.getHeader();
                  System.out.println("--- vvv ---------- Stability Problem ---------- vvv ---");
                  System.out.println("Received Bytes: " + byteArray.length);
                  System.out.println("");
                  System.out.println("Header Fields:");
                  for (int i=0; i<headerFileds.size(); i++)
                  {
                    System.out.println((String)headerFileds.elementAt(i));
                  }
                  System.out.println("--- ^^^ ---------- Stability Problem ---------- ^^^ ---");
                }
                else
                {
                  // The whole body is written in one call, and then the optional follow-ups named
                  // by the context run in order.
                  FileOutputStream fileOutputStream = new FileOutputStream(fileObj);
                  fileOutputStream.write(byteArray);
                  fileOutputStream.close();
                  // Plugin class files and Kerberos configuration files are written into the same
                  // directory as the saved file.
                  if (context.createLoadtestPluginClasses())
                  {
                    createLoadtestPluginClasses(currentDir);
                  }
                  if (context.createKerberosFiles())
                  {
                    createKerberosFiles(currentDir);
                  }
                  if (context.loadProxyDataDump())
                  {
                    // Target 0 points this popup at the loadProxyDataDump action for the saved
                    // file; targets 1 and 2 reload the main window; any other value schedules
                    // nothing.
                    switch(context.getLoadProxyDataDumpTarget())
                    {
                      case 0:
                        // url: ?action=loadProxyDataDump&selectDir=<dir>&filePath=<filename>
                        String popupUrl = request.getRequest() + "?action=loadProxyDataDump&selectDir=" + selectDir + "&filePath=" + Base64Encoder.encodeForCGI(fileObj.getPath());
                        optionDuringInnerEventHandling = "window.location.href = \"" + popupUrl + "\";";
                        break;
                      case 1:
                        optionDuringInnerEventHandling = "ReloadTopWindow();";
                        break;
                      case 2:
                        optionDuringInnerEventHandling = "ReloadTopWindow();";
                        break;
                    }
                  }
                  // Set before the companion and parameter steps, which append to this text.
                  message = "File " + context.getProposedFilename() + " saved";
                  if (overwriteOldFile)
                  {
                    message += " (overwritten)";
                  }

                  highlightFileVector.addElement(fileObj);

                  //--- create companion file(s) - if any ---
                  Object obj = WebAdminHashtable.getAttribute("createLoadtestLargeASCIIrequestFileCache");
                  // Another page leaves a FileCache of companion files in the shared hashtable.
                  // Each entry is written next to the saved file, with any old copy moved to the
                  // trash, and the attribute is removed afterwards so the files are written only
                  // once.
                  if (obj != null)
                  {
                    FileCache fileCache = (FileCache)obj;
                    String[] fileNames = fileCache.getAllFileNames();
                    for (int i=0; i<fileNames.length; i++)
                    {
                      FileCacheElement fileCacheElement = fileCache.getElement(fileNames[i]);
                      File companionFile = new File(currentDir + fileSeparator + fileNames[i]);
                      if (companionFile.exists()  &&  (! currentDirIsTRASH))
                      {
                        File oldFileTrash = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + companionFile.getName());
                        if (oldFileTrash.exists())
                        {
                          oldFileTrash.delete();
                        }
                        // Same trash rule as for the main file: the old copy replaces a same-named
                        // trash file, and the File is rebuilt for the write.
                        companionFile.renameTo(oldFileTrash);
                        companionFile = new File(currentDir + fileSeparator + fileNames[i]);
                      }
                      BufferedOutputStream bufferedOutputStream = null;
                      try
                      {
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(companionFile));
                        byte[] dataAsByte = fileCacheElement.getFileData();
                        bufferedOutputStream.write(dataAsByte, 0, dataAsByte.length);
                        bufferedOutputStream.close();
                        bufferedOutputStream = null;
                      }
                      finally
                      {
                        if (bufferedOutputStream != null)
                        {
                          try
                          {
                            bufferedOutputStream.close();
                          }
                          catch (Exception ex2) {}
                        }
                      }
                    } // all companion files of this loadtest done
                    WebAdminHashtable.removeAttribute("createLoadtestLargeASCIIrequestFileCache");
                  }//end: "create companion file(s) - if any"

                  //--- create external parameter file ---
                  boolean warningMessageAdded = false;
                  // An external parameter file left in the hashtable is written only if it holds
                  // at least one parameter; an empty one is left in place untouched.
                  Object creLoadtesteExternalParamFileObj = WebAdminHashtable.getAttribute("createLoadtesteExternalParamFile");
                  if (creLoadtesteExternalParamFileObj != null)
                  {
                    ExternalParamFile externalParamFile = (ExternalParamFile)creLoadtesteExternalParamFileObj;
                    if (externalParamFile.getParamCount() > 0)
                    {
                      File externalParamFileDiskObj = new File(currentDir + fileSeparator + externalParamFile.getFilename());
                      if (externalParamFileDiskObj.exists()  &&  (! currentDirIsTRASH))
                      {
                        File oldFileTrash = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + externalParamFileDiskObj.getName());
                        if (oldFileTrash.exists())
                        {
                          oldFileTrash.delete();
                        }
                        externalParamFileDiskObj.renameTo(oldFileTrash);
                        externalParamFileDiskObj = new File(currentDir + fileSeparator + externalParamFile.getFilename());
                      }
                      // Written into currentDir under the name the parameter file carries, and
                      // then removed from the hashtable.
                      externalParamFile.write(externalParamFileDiskObj);
                      WebAdminHashtable.removeAttribute("createLoadtesteExternalParamFile");
                      // Setting this flag suppresses the compile prompt below, so the
                      // parameter-file warning stays visible in the message bar.
                      warningMessageAdded = true;
                      message += " - zip external parameter file together with compiled class.&nbsp;&nbsp;";
                      message += "<FONT COLOR=\"YELLOW\" style=\"background-color:" + SELECT_COLOR + "\">&nbsp;&nbsp;Warning:&nbsp;&nbsp;<A HREF=\"javascript:PopupWindowDisplayExtParamsWarning()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Warning Message\"></A>&nbsp;&nbsp;</FONT>";
                      highlightFileVector.addElement(externalParamFileDiskObj);
                    }
                  }
                  if (!warningMessageAdded)
                  {
                    // Only a saved .java file leads to the compile step, and only when no
                    // parameter-file warning was added.
                    if (context.getProposedFilename().endsWith(".java"))
                    {
                      //--- ask for direct compile ---
                      String base64FilePath = Base64Encoder.encodeForCGI(fileObj.getAbsolutePath());
                      // The file path and directory are both passed Base64-encoded to the compiler
                      // popup.
                      String javaCompilerPopupUrl = "javascript:PopupWindowJavaCompilerWeblet('?filePathB64=" + base64FilePath + "&selectDirB64=" + selectDir + "')";
                      // Without save-and-compile, the user gets a Compile button with focus and
                      // the stored option is cleared. With it, the option is stored as 1 and the
                      // compiler popup opens by itself after 500 ms.
                      if (!optionSaveAndCompile)
                      {
                        WebAdminHashtable.removeAttribute("PopupCreateLoadtestWeblet-optionSaveAndCompile");
                        message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>" + message;
                        if (context.getSpecialCompileMessage() == null)
                        {
                          message += " - next action: compile load test program&nbsp;&nbsp;&nbsp;";
                        }
                        else
                        {
                          message += " - next action: compile " + context.getSpecialCompileMessage() + "&nbsp;&nbsp;&nbsp;";
                        }
                        message += "<FORM NAME=\"askForCompileForm\" style=\"display: inline\" ACTION=\"" + javaCompilerPopupUrl + "\" METHOD=GET>";
                        message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForCompileFormSubmit\" CLASS=\"smallFormText\" VALUE=\"Compile\"></span>";
                        message += "</FORM>";
                        message += "<script type=\"text/javascript\">document.askForCompileForm.askForCompileFormSubmit.focus();</script>";
                      }
                      else
                      {
                        WebAdminHashtable.putInt("PopupCreateLoadtestWeblet-optionSaveAndCompile", 1);
                        response.println("<script type=\"text/javascript\">");
                        response.println("<!--");
                        response.println("window.setTimeout(\"PopupWindowJavaCompilerWeblet('?filePathB64=" + base64FilePath + "&selectDirB64=" + selectDir + "')\",500);");
                        response.println("// -->");
                        response.println("</script>");
                      }
                    }
                  }
                }
              }
            }
          }
          // Only case 1 exists, so every other context type falls out of the switch without
          // storing anything.
          break;
      } // end of "switch (context.getContextType())"
    }
// --- Handle outcome of the store file dialogue ---

// --- Execute zipped load test program ---
    boolean zipFileRecentlyRezipped = true;
    // Before a zipped load test runs, the archive is compared with the files of the same names in
    // currentDir. If any of them is newer, the user is asked whether to rebuild the archive first.
    // The NoRezip action skips this check.
    if (action.equalsIgnoreCase("startZippedLoadTestProgram")  ||  action.equalsIgnoreCase("startZippedLoadTestProgramNoRezip"))
    {
      boolean rezipAsked = false;

      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File file = new File(filePath);

      if (!action.equalsIgnoreCase("startZippedLoadTestProgramNoRezip"))
      {
        // The counter includes directory entries, but only existing non-directory files are added
        // to the vector. The newer-file check below runs only when the two numbers match, so each
        // entry must have a file on disk.
        int zipEntryCounter = 0;
        Vector zipEntryFiles = new Vector();
        ZipFile zipFile = new ZipFile(file);
        Enumeration enumeration = zipFile.entries();
        while (enumeration.hasMoreElements())
        {
          ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
          zipEntryCounter++;
          if (! zipEntry.isDirectory())
          {
            String extractFilePath = zipEntry.getName();
            tmpFile = new File(currentDir + fileSeparator + extractFilePath);
            if (tmpFile.exists())
            {
              zipEntryFiles.addElement(tmpFile);
            }
          }
        }
        zipFile.close();

        if (zipEntryCounter == zipEntryFiles.size())
        {
          // Example: an archive modified at time 100 with entries A (time 90) and B (time 120). B
          // is newer, so a rebuild is offered and the direct start is held back.
          long fileZipLastModified = file.lastModified();
          for (int z=0; z<zipEntryFiles.size(); z++)
          {
            if (((File)zipEntryFiles.elementAt(z)).lastModified() > fileZipLastModified)
            {
              rezipAsked = true;
              zipFileRecentlyRezipped = false;
              break;
            }
          }
        }
      }

      // "no" resubmits with startZippedLoadTestProgramNoRezip, which skips the check and starts
      // the test. "yes" resubmits with startZippedLoadTestProgramYesRezip, which rebuilds the
      // archive and then starts the test.
      if (rezipAsked)
      {
        message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
        message += "File " + file.getName() + " out of date. Re-ZIP before executing the load test ?&nbsp;&nbsp;&nbsp;";
        message += "<FORM NAME=\"askForRezipNoForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
        message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startZippedLoadTestProgramNoRezip\">";
        message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
        message += "<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + base64FilePath  + "\">";
        message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForRezipNoFormSubmit\" CLASS=\"smallFormText\" VALUE=\"no\"></span>";
        message += "</FORM>";
        message += "&nbsp;&nbsp;&nbsp;";
        message += "<FORM NAME=\"askForRezipYesForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
        message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startZippedLoadTestProgramYesRezip\">";
        message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
        message += "<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + base64FilePath  + "\">";
        message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForRezipYesFormSubmit\" CLASS=\"smallFormText\" VALUE=\"yes\"></span>";
        message += "</FORM>";
        message += "<script type=\"text/javascript\">document.askForRezipYesForm.askForRezipYesFormSubmit.focus();</script>";
      }
      else
      {
        // With no rebuild needed, the start popup opens at once through a script in the body,
        // which is possible because the header is already written.
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("PopupWindowStartLoadTestWeblet('?filePathB64=" + base64FilePath + "&selectDirB64=" + selectDir + "');");
        response.println("// -->");
        response.println("</script>");
      }
      highlightFileVector.addElement(file);
    }

    // Rebuilds the archive with its existing entry names, each filled from the file of that name
    // in currentDir, and then opens the start popup.
    if (action.equalsIgnoreCase("startZippedLoadTestProgramYesRezip"))
    {
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File file = new File(filePath);
      Vector extractFileVector = new Vector();
      // Only the entry names are read here; the old content is not reused.
      ZipFile zipFile = new ZipFile(file);
      Enumeration enumeration = zipFile.entries();
      while (enumeration.hasMoreElements())
      {
        ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
        extractFileVector.addElement(zipEntry.getName());
      }
      zipFile.close();
      // The old archive must be deleted before a new one is written under the same path. If
      // deletion fails, for example because the file is open, nothing is rebuilt.
      if (file.delete())
      {
        File outFile = new File(filePath);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outFile));
        for (int z=0; z<extractFileVector.size(); z++)
        {
          zipOutputStream.putNextEntry(new ZipEntry((String)extractFileVector.elementAt(z)));
          // Each entry name is resolved against currentDir, so entries with subpaths read from
          // matching subdirectories.
          BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(currentDir + fileSeparator + (String)extractFileVector.elementAt(z)));
          byte[] byteArray = new byte[8192];
          int readedBytes = 0;
          while ((readedBytes = bufferedInputStream.read(byteArray)) != -1)
          {
            zipOutputStream.write(byteArray, 0, readedBytes);
          }
          bufferedInputStream.close();
          zipOutputStream.closeEntry();
        }
        zipOutputStream.close();
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("PopupWindowStartLoadTestWeblet('?filePathB64=" + base64FilePath + "&selectDirB64=" + selectDir + "');");
        response.println("// -->");
        response.println("</script>");
        message = "File " + outFile.getName() + " updated";
        highlightFileVector.addElement(outFile);
      }
      else
      {
        message = "Error: unable to delete old ZIP file " + file.getName() + " - file currently open ?";
        highlightFileVector.addElement(file);
      }
    }
// --- Execute zipped load test program ---

// --- Unzip Files ---
    if (action.equalsIgnoreCase("unzipFiles"))
    {
      // Extraction takes two requests: without unzipDo=1 only a confirmation with no/yes links is
      // shown, and the "yes" link repeats the request with unzipDo=1.
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File file = new File(filePath);
      boolean doUnzip = (request.getParameterAsInt("unzipDo") == 1);
      if (doUnzip)
      {
      //--- unzip and extract all files from zip archive ---
        ZipFile zipFile;
        BufferedInputStream bufferedInputStream;
        BufferedOutputStream bufferedOutputStream;
        ZipEntry zipEntry;
        String extractFilePath;
        File outFile;
        File outFileParent;
        Enumeration enumeration;
        byte[] byteArray = new byte[32768];
        int length;
        int readedBytes;
        int extractCounter;
        boolean existsError = false;
        // The first pass over the archive only checks targets. If any target file already exists,
        // nothing at all is extracted.
        zipFile = new ZipFile(file);
        enumeration = zipFile.entries();
        while (enumeration.hasMoreElements())
        {
          zipEntry = (ZipEntry)enumeration.nextElement();
          if (! zipEntry.isDirectory())
          {
            // Entry names may use either slash; both are converted to the platform separator. For
            // example, "lib/a.jar" becomes lib\a.jar on Windows.
            extractFilePath = (currentDir + fileSeparator + zipEntry.getName()).replace('/', File.separatorChar).replace('\\', File.separatorChar);
            if (new File(extractFilePath).exists())
            {
              message = "No files extracted - overwriting " + zipEntry.getName() + " not supported";
              existsError = true;
              break;
            }
          }
        }
        zipFile.close();
        if (!existsError)
        {
          // The canonical current directory with a trailing separator is the prefix every
          // extracted file must keep.
          String currentDirCanonicalPath = new File(currentDir).getCanonicalPath();
          if (!currentDirCanonicalPath.endsWith(File.separator))
          {
            currentDirCanonicalPath += File.separator;
          }
          // The archive is reopened for the second pass and closed in finally, even if an
          // extraction fails.
          zipFile = new ZipFile(file);
          extractCounter = 0;
          try
          {
            enumeration = zipFile.entries();
            while (enumeration.hasMoreElements())
            {
              zipEntry = (ZipEntry)enumeration.nextElement();
              if (! zipEntry.isDirectory())
              {
                extractFilePath = (currentDir + fileSeparator + zipEntry.getName()).replace('/', File.separatorChar).replace('\\', File.separatorChar);
                // An entry such as "../x.txt" resolves above currentDir, fails the prefix test
                // below and is skipped without being counted.
                outFile = new File(extractFilePath);
                // skip entries that would be written outside of the current directory
                if (!outFile.getCanonicalPath().startsWith(currentDirCanonicalPath))
                {
                  continue;
                }
                // Missing parent directories of nested entries are created before the file is
                // opened.
                outFileParent = new File(outFile.getParent());
                if (!outFileParent.exists())
                {
                  outFileParent.mkdirs();
                }
                System.out.println(">>> --- extractFilePath = " + extractFilePath);
                bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                bufferedOutputStream = null;
                try
                {
                  bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                  length = byteArray.length;
                  readedBytes = bufferedInputStream.read(byteArray, 0, length);
                  while (readedBytes != -1)
                  {
                    bufferedOutputStream.write(byteArray, 0, readedBytes);
                    readedBytes = bufferedInputStream.read(byteArray, 0, length);
                  }
                }
                finally
                {
                  if (bufferedOutputStream != null)
                  {
                    bufferedOutputStream.close();
                  }
                  bufferedInputStream.close();
                }
                // Every extracted file is highlighted, and the count in the message includes only
                // files actually written.
                highlightFileVector.addElement(outFile);
                extractCounter++;
              }
            }
          }
          finally
          {
            zipFile.close();
          }
          message = "" + extractCounter + " files extracted from " + file.getName();
        }
      }
      else
      {
        // The "no/abort" link only reloads the directory, and the "yes" link repeats the action
        // with unzipDo=1.
        String javaScriptNo = request.getRequest() + "?selectDir=" + selectDir;
        String javaScriptYes = request.getRequest() + "?selectDir=" + selectDir + "&action=unzipFiles&filePath=" + base64FilePath + "&unzipDo=1";
        message = "Extract/unzip all files from " + file.getName() + " ?&nbsp;&nbsp;&nbsp;";
        message += "<A HREF=\"" + javaScriptNo + "\">no/abort</A>";
        message += "&nbsp;&nbsp;&nbsp;";
        message += "<A HREF=\"" + javaScriptYes + "\">yes</A>";
        highlightFileVector.addElement(file);
      }
    }
// --- Unzip Files ---

// --- Execute Load Test XML Template Set ---
    if (action.equalsIgnoreCase("startLoadTestXmlTemplateSet"))
    {
      // Starts one load test per template in an XML set by printing one script call per template
      // index.
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      File file = new File(filePath);

      LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = LoadTestTemplateSetXmlData.loadFromXml(file);

      response.println("<SCRIPT LANGUAGE=\"JavaScript\">");
      response.println("<!-- start of JavaScript code ---");

      LoadTestTemplateXmlData[] loadTestTemplateXmlData = loadTestTemplateSetXmlData.getTemplates();
      // Each call passes the set file plus templateIndex, and the XmlStartLoadTestWebletSetEntry
      // script opens one window for each.
      for (int i=0; i<loadTestTemplateXmlData.length; i++)
      {
        response.println("XmlStartLoadTestWebletSetEntry('?filePathB64=" + base64FilePath + "&templateIndex=" + i + "&selectDirB64=" + selectDir + "');");
        // Thread.sleep is static, so this pauses the request thread for 50 ms after each emitted
        // call.
        Thread.currentThread().sleep(50);
      }

      response.println("// -- end of JavaScript code --- -->");
      response.println("</SCRIPT>");

      highlightFileVector.addElement(file);
    }
// --- Execute Load Test XML Template Set ---

// --- EmptyTrash function: display confirmation message ---
    if (action.equalsIgnoreCase("emptyTrashAsk"))
    {
      // The prompt appears only while the trash is the current directory, and every file it would
      // delete is highlighted.
      if (currentDirIsTRASH)
      {
        message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
        message += "Empty Trash - delete all files ?&nbsp;&nbsp;&nbsp;";
        String javaScriptNo = request.getRequest() + "?selectDir=" + selectDir;
        String javaScriptYes = request.getRequest() + "?selectDir=" + selectDir + "&action=emptyTrashDo";
        message += "<A HREF=\"" + javaScriptNo + "\">no/abort</A>";
        message += "&nbsp;&nbsp;&nbsp;";
        message += "<A HREF=\"" + javaScriptYes + "\">yes</A>";
        // The listing here is unfiltered, unlike the page listing later on, so the highlight
        // covers every file in the trash.
        directoryLookupItem = new DirectoryLookupItem(currentDir, -1);
        directoryLookupItem.addFileInfo();
        directoryLookupItem.scan();
        fileFiles = directoryLookupItem.getFileFiles();
        for (int f=0; f<fileFiles.length; f++)
        {
          highlightFileVector.addElement(fileFiles[f]);
        }
        directoryLookupItem = null;
        fileFiles = null;
      }
    }
// --- EmptyTrash function: display confirmation message ---

// --- EmptyTrash function: execute action ---
    if (action.equalsIgnoreCase("emptyTrashDo"))
    {
      // Repeats the trash check, because this action can also arrive from a typed URL.
      if (currentDirIsTRASH)
      {
        directoryLookupItem = new DirectoryLookupItem(currentDir, -1);
        directoryLookupItem.addFileInfo();
        directoryLookupItem.scan();
        fileFiles = directoryLookupItem.getFileFiles();
        for (int f=0; f<fileFiles.length; f++)
        {
          // Each file from the unfiltered scan is deleted outright, with no trash step.
          fileFiles[f].delete();
        }
        message = "Empty Trash - all files deleted";
        directoryLookupItem = null;
        fileFiles = null;
      }
    }
// --- EmptyTrash function: execute action ---

    //--- multi-select actions ---
    boolean awaitingZipDelete = false;
    // Holds the raw Base64 values of every selectFile_ parameter. They are reused unchanged as
    // hidden fields in the confirmation forms and compared by checkedDisabled.
    Vector selectedFileFiles = new Vector();
    // All multi-select actions share the collection below; the individual branches then differ
    // only in what they do with the two arrays.
    if (action.equalsIgnoreCase("multiZipStart")  ||  action.equalsIgnoreCase("multiZipDo")  ||  action.equalsIgnoreCase("multiZipDoXmlLoadTestTemplateSet")  ||  action.equalsIgnoreCase("multiZipDeleteFiles")  ||   action.equalsIgnoreCase("multiDeleteStart")  ||   action.equalsIgnoreCase("multiDeleteDo")  ||   action.equalsIgnoreCase("multiMoveStart")  ||  action.equalsIgnoreCase("multiMoveDo")  ||   action.equalsIgnoreCase("multiCopyStart")  ||  action.equalsIgnoreCase("multiCopyDo"))
    {
      //--- collect all selected file-select entries from the request object ---
      String[] allRequestParameterNamesArray = request.getParameterNames();
      // Checkbox names are selectFile_ plus a row index, so the index has no meaning here; only
      // the Base64 value is used.
      for (int w=0; w<allRequestParameterNamesArray.length; w++)
      {
        if (allRequestParameterNamesArray[w].startsWith("selectFile_"))
        {
          selectedFileFiles.addElement(request.getParameter(allRequestParameterNamesArray[w]));
        }
      }

      //--- prepare File array for the zip/move/delete actions ---
      File[] selectedSourceFileArray = new File[selectedFileFiles.size()];
      // Each target has the same name inside currentDir. For move and copy, currentDir is the
      // directory the user clicked in the tree, because the tree links carry the selection as
      // hidden parameters.
      File[] selectedTargetFileArray = new File[selectedFileFiles.size()];
      Base64Decoder base64Decoder;
      for (int w=0; w<selectedFileFiles.size(); w++)
      {
        base64Decoder = new Base64Decoder((String)selectedFileFiles.elementAt(w), true);
        selectedSourceFileArray[w] = new File(base64Decoder.processString());
        // Every selected source is highlighted, so the selection stays visible on the confirmation
        // page.
        selectedTargetFileArray[w] = new File(currentDir + fileSeparator + selectedSourceFileArray[w].getName());
        highlightFileVector.addElement(selectedSourceFileArray[w]);
      }

      // Builds the prompt for the second step. If every selected file is an XML load test
      // template, the prompt asks for a template-set file name and a label; otherwise it asks for
      // a zip file name.
      if (action.equalsIgnoreCase("multiZipStart"))
      {
        //--- set action to NULL, display a message ---
        if (selectedFileFiles.size() == 0)
        {
          // Clearing the action also keeps the checkboxes enabled, because the disabled rendering
          // checks the action name.
          action = "";
          message = "Input Error - No Files Selected";
        }
        else
        {
          // A single file that is not a template switches the whole request to the plain zip
          // branch.
          boolean allTemplatesSelected = true;
          for (int s=0; s<selectedSourceFileArray.length; s++)
          {
            if (! PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(selectedSourceFileArray[s]))
            {
              allTemplatesSelected = false;
              break;
            }
          }

          if (allTemplatesSelected)
          {
            //--- asked for the name of the template file and label of the template-set collection ---
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            // The selected values are carried as hidden fields, so the next request rebuilds the
            // same selection.
            message += "Create load test template-set.&nbsp;&nbsp;&nbsp;";
            message += "<FORM NAME=\"askForSetForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
            message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
            message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDoXmlLoadTestTemplateSet\">";
            for (int x=0; x<selectedFileFiles.size(); x++)
            {
              message += "<INPUT TYPE=HIDDEN NAME=\"selectFile_" + x + "\" VALUE=\"" + (String)selectedFileFiles.elementAt(x) + "\">";
            }
            message += "XML file name:&nbsp;";
            message += "<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=24 MAXLENGTH=100 NAME=\"zipFileName\" VALUE=\".xml\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>";
            message += "Label of template-set:&nbsp;";
            message += "<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=24 MAXLENGTH=100 NAME=\"setLabel\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>";
            message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" VALUE=\"Continue\"></span>";
            message += "</FORM>";
            message += "<script type=\"text/javascript\">document.askForSetForm.zipFileName.focus();</script>";
          }
          else
          {
            //--- come here: zip small files together into one file - ask for name of the zip file ---
            String defaultZipFileName = ".zip";
            // The first selected load test program supplies the default archive name, and its
            // presence also suppresses the later offer to delete the originals.
            boolean existTestJar = false;
            for (int s=0; s<selectedSourceFileArray.length; s++)
            {
              if (PopupDirectoryNavigatorMime.isLoadTestProgram(selectedSourceFileArray[s].getPath()))
              {
                String oldName = selectedSourceFileArray[s].getName();
                // The last six characters are dropped and ".zip" appended; for example,
                // "MyTest.class" gives "MyTest.zip".
                defaultZipFileName = oldName.substring(0, oldName.length() - 6) + ".zip";
                existTestJar = true;
                break;
              }
            }
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            message += "Zip selected files to:&nbsp;&nbsp;&nbsp;";
            message += "<FORM NAME=\"askForZipForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>";
            message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
            message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDo\">";
            // Only when no load test program is selected does the form ask multiZipDo to offer
            // deleting the zipped originals afterwards.
            if (!existTestJar)
            {
              message += "<INPUT TYPE=HIDDEN NAME=\"multiZipDoAskDelete\" VALUE=\"1\">";
            }
            for (int x=0; x<selectedFileFiles.size(); x++)
            {
              message += "<INPUT TYPE=HIDDEN NAME=\"selectFile_" + x + "\" VALUE=\"" + (String)selectedFileFiles.elementAt(x) + "\">";
            }
            message += "<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=24 MAXLENGTH=100 NAME=\"zipFileName\" VALUE=\"" + defaultZipFileName + "\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>";
            message += "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForZipFormSubmit\" CLASS=\"smallFormText\" VALUE=\"Continue\"></span>";
            message += "</FORM>";
            message += "<script type=\"text/javascript\">document.askForZipForm.askForZipFormSubmit.focus();</script>";
          }
        }
      }//--end: "if (action.equalsIgnoreCase("multiZipStart"))" ---

      // The action is cleared at once, so the checkboxes are rendered enabled unless
      // awaitingZipDelete is set below.
      if (action.equalsIgnoreCase("multiZipDo"))
      {
        action = "";
        String zipFileName = request.getParameterString("zipFileName").trim();
        // A name with no dot gets ".zip" appended; for example, "backup" becomes "backup.zip". A
        // name with any other extension is then refused by the suffix test.
        if ((zipFileName.length() > 0)  &&  (zipFileName.indexOf(".") == -1))
        {
          zipFileName += ".zip";
        }
        File zipFile = new File(currentDir + fileSeparator + zipFileName);
        // The length of at least 5 refuses a bare ".zip", which is only 4 characters.
        if (isValidFileName(zipFileName)  &&  zipFileName.endsWith(".zip")  &&  (zipFileName.length() >= 5))
        {
          // An existing archive of that name is deleted and fully replaced, with no trash step.
          if (zipFile.exists())
          {
            zipFile.delete();
            zipFile = new File(currentDir + fileSeparator + zipFileName);
          }
          // Entries are stored flat under each file's name only, so two selected files with the
          // same name would give duplicate entry names.
          ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
          for (int s=0; s<selectedSourceFileArray.length; s++)
          {
            // Each file is streamed in 8 KB blocks, and each entry is closed before the next
            // begins.
            zipOutputStream.putNextEntry(new ZipEntry(selectedSourceFileArray[s].getName()));
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(selectedSourceFileArray[s]));
            byte[] byteArray = new byte[8192];
            int readedBytes = 0;
            while ((readedBytes = bufferedInputStream.read(byteArray)) != -1)
            {
              zipOutputStream.write(byteArray, 0, readedBytes);
            }
            bufferedInputStream.close();
            zipOutputStream.closeEntry();
          }
          zipOutputStream.close();
          // The delete prompt is a hidden form plus a "yes" link that submits it through
          // JavaScript, and "no" just reloads the directory.
          if (request.getParameterAsInt("multiZipDoAskDelete") == 1)
          {
            String javaScriptCall = "";
            String formMultiZipDelete = "";
            formMultiZipDelete += "<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" NAME=\"multiZipDeleteForm\" METHOD=POST>";
            formMultiZipDelete += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
            formMultiZipDelete += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDeleteFiles\">";
            formMultiZipDelete += "<INPUT TYPE=HIDDEN NAME=\"zipFileName\" VALUE=\"" + zipFileName  + "\">";
            for (int x=0; x<selectedFileFiles.size(); x++)
            {
              formMultiZipDelete += "<INPUT TYPE=HIDDEN NAME=\"selectFile_" + x + "\" VALUE=\"" + (String)selectedFileFiles.elementAt(x) + "\">";
            }
            formMultiZipDelete += "</FORM>";
            javaScriptCall = "javascript:document.multiZipDeleteForm.submit()";

            message = formMultiZipDelete;
            message += zipFile.getName() + " created (" + selectedFileFiles.size() + " entries) - delete zipped/archived files ?";
            message += "&nbsp;&nbsp;&nbsp;";
            message += "<A HREF=\"" + request.getRequest() + "?selectDir=" + selectDir + "\">no</A>";
            message += "&nbsp;&nbsp;&nbsp;";
            message += "<A HREF=\"" + javaScriptCall + "\">yes</A>";
            // Keeps the checkboxes disabled while the delete question is open.
            awaitingZipDelete = true;

            Vector oneFileVector = new Vector();
            oneFileVector.addElement(zipFile);
            // Stored for the next request, so the new archive stays highlighted whichever answer
            // is chosen.
            WebAdminHashtable.setAttribute("nextHighlightFileVector", oneFileVector);
          }
          else
          {
            message = zipFile.getName() + " created (" + selectedFileFiles.size() + " entries)";
            awaitingZipDelete = false;
            // The highlight is replaced, not extended, so only the new archive is marked.
            highlightFileVector = new Vector();
            highlightFileVector.addElement(zipFile);
          }
        }
        else
        {
          message = "No files zipped - invalid zip-filename";
        }
      }

      // Same naming rules as multiZipDo, but with ".xml"; each selected template is loaded and
      // added to a new set with the given label.
      if (action.equalsIgnoreCase("multiZipDoXmlLoadTestTemplateSet"))
      {
        action = "";
        String xmlFileName = request.getParameterString("zipFileName").trim();
        if ((xmlFileName.length() > 0)  &&  (xmlFileName.indexOf(".") == -1))
        {
          xmlFileName += ".xml";
        }
        File xmlFile = new File(currentDir + fileSeparator + xmlFileName);
        // A bare ".xml" is 4 characters and is refused.
        if (isValidFileName(xmlFileName)  &&  xmlFileName.endsWith(".xml")  &&  (xmlFileName.length() >= 5))
        {
          if (xmlFile.exists())
          {
            xmlFile.delete();
            xmlFile = new File(currentDir + fileSeparator + xmlFileName);
          }

          // The label may be empty; it is only trimmed.
          String setLabel = request.getParameterString("setLabel").trim();
          LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = new LoadTestTemplateSetXmlData(setLabel);
          for (int s=0; s<selectedSourceFileArray.length; s++)
          {
           loadTestTemplateSetXmlData.addTemplate(LoadTestTemplateXmlData.loadFromXml(selectedSourceFileArray[s]));
          }
          // The success message is set only when saving works. On failure message stays null, but
          // the file name is still highlighted.
          if (loadTestTemplateSetXmlData.saveToXml(currentDir + fileSeparator + xmlFileName))
          {
            message = xmlFile.getName() + " created (" + selectedFileFiles.size() + " load test template added)";
          }
          awaitingZipDelete = false;
          highlightFileVector = new Vector();
          highlightFileVector.addElement(xmlFile);
        }
        else
        {
          message = "No load test templates added - invalid filename for template-set";
        }
      }

      // Reached from the delete prompt of multiZipDo. The selected originals are deleted outright,
      // not moved to the trash, since their contents are now in the archive.
      if (action.equalsIgnoreCase("multiZipDeleteFiles"))
      {
        action = "";
        String zipFileName = request.getParameterString("zipFileName").trim();
        //--- delete all selected files ---
        for (int s=0; s<selectedSourceFileArray.length; s++)
        {
          // The return value of delete is not checked, so the message reports the selected count.
          selectedSourceFileArray[s].delete();
        }
        // The message names the single file when one was selected, and gives the count when there
        // were more.
        if (selectedSourceFileArray.length > 1)
        {
          message = "" + selectedSourceFileArray.length + " Files deleted (zipped to " + zipFileName + ")";
        }
        else
        {
          message = "File " + selectedSourceFileArray[0].getName() + " deleted (zipped to " + zipFileName + ")";
        }
      }

      // Only shows a message. The tree rendered below receives the selection and the multiMoveDo
      // action as hidden parameters, so clicking a target directory performs the move.
      if (action.equalsIgnoreCase("multiMoveStart"))
      {
        //--- set action to NULL, display a message ---
        if (selectedFileFiles.size() == 0)
        {
          action = "";
          message = "Input Error - No Files Selected";
        }
        else
        {
          message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
          message += "Move Files - Select Target Directory";
        }
      }

      // Runs in the clicked target directory; the selected files are renamed into it by name.
      if (action.equalsIgnoreCase("multiMoveDo"))
      {
        //--- move all selected files ---
        action = "";
        // All targets are checked first, and one existing target blocks the whole move. For
        // example, moving into the directory the files already sit in finds every target present
        // and moves nothing.
        Vector overwriteTargetFileVector = new Vector();
        for (int t=0; t<selectedTargetFileArray.length; t++)
        {
          if (selectedTargetFileArray[t].exists())
          {
            overwriteTargetFileVector.addElement(selectedTargetFileArray[t]);
          }
        }
        if (overwriteTargetFileVector.size() > 0)
        {
          message = "No files moved - overwriting existing files not supported:&nbsp;&nbsp;" + ((File)overwriteTargetFileVector.elementAt(0)).getName();
        }
        else
        {
          // renameTo results are not checked, so the message reports the selected count.
          for (int m=0; m<selectedSourceFileArray.length; m++)
          {
            selectedSourceFileArray[m].renameTo(selectedTargetFileArray[m]);
          }
          if (selectedSourceFileArray.length > 1)
          {
            message = "" + selectedSourceFileArray.length + " Files moved";
          }
          else
          {
            message = "File " + selectedSourceFileArray[0].getName() + " moved";
          }
        }
      }//--end: "if (action.equalsIgnoreCase("multiMoveDo")) ..."---

      // Two steps: this request shows a confirmation form with the selection as hidden fields, and
      // its "yes" link submits multiDeleteDo.
      if (action.equalsIgnoreCase("multiDeleteStart"))
      {
        //--- set action to NULL, display a message ---
        if (selectedFileFiles.size() == 0)
        {
          action = "";
          message = "Input Error - No Files Selected";
        }
        else
        {
          if (selectedFileFiles.size() == 1)
          {
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            message += "Delete " + selectedSourceFileArray[0].getName() + " ?&nbsp;&nbsp;&nbsp;";
          }
          else
          {
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            message += "Delete selected Files ?&nbsp;&nbsp;&nbsp;";
          }
          // The form has no visible controls; it is submitted only by the "yes" link's script.
          message += "<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" NAME=\"multiDeleteFormDo\" METHOD=POST>";
          message += "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiDeleteDo\">";
          message += "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">";
          for (int x=0; x<selectedFileFiles.size(); x++)
          {
            message += "<INPUT TYPE=HIDDEN NAME=\"selectFile_" + x + "\" VALUE=\"" + (String)selectedFileFiles.elementAt(x) + "\">";
          }
          message += "</FORM>";
          String javaScriptNo = request.getRequest() + "?selectDir=" + selectDir;
          String javaScriptYes = "javascript:document.multiDeleteFormDo.submit()";
          message += "<A HREF=\"" + javaScriptNo + "\">no/abort</A>";
          message += "&nbsp;&nbsp;&nbsp;";
          message += "<A HREF=\"" + javaScriptYes + "\">yes</A>";
        }
      }//--end: "if ((action.equalsIgnoreCase("multiDeleteStart")) ..."---

      // Clears the action first, so the rows are shown enabled after deletion.
      if (action.equalsIgnoreCase("multiDeleteDo"))
      {
        //--- delete all selected files ---
        action = "";
        // Outside the trash each file moves to the trash, replacing any same-named trash file;
        // inside the trash each file is deleted outright.
        for (int s=0; s<selectedSourceFileArray.length; s++)
        {
          if (! currentDirIsTRASH)
          {
            File tmpFileTrash = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + selectedSourceFileArray[s].getName());
            if (tmpFileTrash.exists())
            {
              tmpFileTrash.delete();
            }
            selectedSourceFileArray[s].renameTo(tmpFileTrash);
          }
          else
          {
            selectedSourceFileArray[s].delete();
          }
        }
        if (selectedSourceFileArray.length > 1)
        {
          message = "" + selectedSourceFileArray.length + " Files deleted";
        }
        else
        {
          message = "File " + selectedSourceFileArray[0].getName() + " deleted";
        }
      }//--end: "if (action.equalsIgnoreCase("multiDeleteDo")) ..."---

      // Like multiMoveStart, this only shows a message; the tree passes the selection and
      // multiCopyDo on to the directory the user clicks.
      if (action.equalsIgnoreCase("multiCopyStart"))
      {
        //--- set action to NULL, display a message ---
        if (selectedFileFiles.size() == 0)
        {
          action = "";
          message = "Input Error - No Files Selected";
        }
        else
        {
          if (selectedFileFiles.size() == 1)
          {
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            message += "Copy File - Select Target Directory";
          }
          else
          {
            message = "<IMG SRC=\"/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif\" WIDTH=20 HEIGHT=11 BORDER=0>";
            message += "Copy Files - Select Target Directory";
          }
        }
      }//--end: "if (action.equalsIgnoreCase("multiCopyStart")) ..."---

      // Runs in the clicked target directory and copies the selected files into it by name.
      if (action.equalsIgnoreCase("multiCopyDo"))
      {
        //--- copy all selected files ---
        action = "";
        // As with the move, any existing target refuses the whole copy before anything is written.
        Vector overwriteTargetFileVector = new Vector();
        for (int t=0; t<selectedTargetFileArray.length; t++)
        {
          if (selectedTargetFileArray[t].exists())
          {
            overwriteTargetFileVector.addElement(selectedTargetFileArray[t]);
          }
        }
        if (overwriteTargetFileVector.size() > 0)
        {
          message = "No files copied - overwriting existing files not supported:&nbsp;&nbsp;" + ((File)overwriteTargetFileVector.elementAt(0)).getName();
        }
        else
        {
          // One 32 KB buffer is shared across all files, and each file pair is copied until read
          // returns -1.
          BufferedInputStream bufferedInputStream;
          BufferedOutputStream bufferedOutputStream;
          byte[] byteArray = new byte[32768];
          int length = 0;
          int readedBytes = 0;
          for (int m=0; m<selectedSourceFileArray.length; m++)
          {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(selectedSourceFileArray[m]));
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(selectedTargetFileArray[m]));
            length = byteArray.length;
            readedBytes = bufferedInputStream.read(byteArray, 0, length);
            while (readedBytes != -1)
            {
              bufferedOutputStream.write(byteArray, 0, readedBytes);
              readedBytes = bufferedInputStream.read(byteArray, 0, length);
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();
          }
          if (selectedSourceFileArray.length > 1)
          {
            message = "" + selectedSourceFileArray.length + " Files copied";
          }
          else
          {
            message = "File " + selectedSourceFileArray[0].getName() + " copied";
          }
        }
      }//--end: "if (action.equalsIgnoreCase("multiCopyDo")) ..."---

    }

    // These functions set the multiSelect form's action field before submitting. The field's
    // default value, setFileFilterByInputField, is what applies when the form is submitted by
    // pressing Enter in the filter box.
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("");
    response.println("function submitMultiZip()");
    response.println("{");
    response.println("  document.multiSelect.action.value = \"multiZipStart\";");
    response.println("  document.multiSelect.submit();");
    response.println("}");
    response.println("");
    response.println("function submitMultiDelete()");
    response.println("{");
    response.println("  document.multiSelect.action.value = \"multiDeleteStart\";");
    response.println("  document.multiSelect.submit();");
    response.println("}");
    response.println("");
    response.println("function submitMultiMove()");
    response.println("{");
    response.println("  document.multiSelect.action.value = \"multiMoveStart\";");
    response.println("  document.multiSelect.submit();");
    response.println("}");
    response.println("");
    response.println("function submitMultiCopy()");
    response.println("{");
    response.println("  document.multiSelect.action.value = \"multiCopyStart\";");
    response.println("  document.multiSelect.submit();");
    response.println("}");
    response.println("");
    response.println("// -->");
    response.println("</script>");

    // The main listing applies the stored filter, ignoring case, so files hidden by it are neither
    // shown nor selectable.
    directoryLookupItem = new DirectoryLookupItem(currentDir, -1);
    if (webAdmineFileFilterText.trim().length() > 0)
    {
      directoryLookupItem.setPatternFilterIgnoreCase(webAdmineFileFilterText);
    }
    directoryLookupItem.addFileInfo();
    directoryLookupItem.scan();
    // Regular files only; subdirectories appear in the tree on the left.
    fileFiles = directoryLookupItem.getFileFiles();

    // The sort column and direction come from the request's sort links, or else from the stored
    // values, and default to Modified, down.
    String DirectoryNavigatorSortFilesByNow = request.getParameterString("sortFilesBy");
    String DirectoryNavigatorSortDirectionNow = request.getParameterString("sortDirection");
    if (DirectoryNavigatorSortFilesByNow.length() == 0)
    {
      DirectoryNavigatorSortFilesByNow = WebAdminHashtable.getString("DirectoryNavigatorSortFilesBy", "Modified");
    }
    if (DirectoryNavigatorSortDirectionNow.length() == 0)
    {
      DirectoryNavigatorSortDirectionNow = WebAdminHashtable.getString("DirectoryNavigatorSortDirection", "down");
    }
    // Values are compared ignoring case, because the sort links send "file" and "modified" in
    // lower case. Any other value leaves the array in scan order.
    if (DirectoryNavigatorSortFilesByNow.equalsIgnoreCase("File"))
    {
      if (DirectoryNavigatorSortDirectionNow.equalsIgnoreCase("up"))
      {
        DirectoryLookupItem.sortFileFilesByNameReverse(fileFiles);
      }
      else
      {
        DirectoryLookupItem.sortFileFilesByName(fileFiles);
      }
    }
    if (DirectoryNavigatorSortFilesByNow.equalsIgnoreCase("Modified"))
    {
      if (DirectoryNavigatorSortDirectionNow.equalsIgnoreCase("up"))
      {
        DirectoryLookupItem.sortFileFilesByLastModifiedReverse(fileFiles);
      }
      else
      {
        DirectoryLookupItem.sortFileFilesByLastModified(fileFiles);
      }
    }
    // Stored back, so the next request without sort parameters keeps the same order.
    WebAdminHashtable.putString("DirectoryNavigatorSortFilesBy", DirectoryNavigatorSortFilesByNow);
    WebAdminHashtable.putString("DirectoryNavigatorSortDirection", DirectoryNavigatorSortDirectionNow);

    String javaScript;

    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    response.println("<TR>");
    response.println("<TD COLSPAN=2 NOWRAP>");
    if (currentDir != null)
    {
      // The directory bar holds the full path plus the new file, new directory, delete directory
      // and rename icons, or in the trash only the empty-trash icon.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"" + BAR_BG_COLOR + "\">");

      response.print("<TD NOWRAP WIDTH=100%>&nbsp;<B>" + currentDir + "</B></TD>");

      if (!currentDirIsTRASH)
      {
//new file
        javaScript = "?action=newFile&selectDirB64=" + selectDir;
        response.print("<TD>");
        response.print(icon("fileNew.gif", "Create New Text File", "javascript:PopupWindowTextFileWeblet('" + javaScript + "')"));
        response.print("</TD>");

//new directory
        javaScript = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=newDir&selectDir=" + selectDir;
        response.print("<TD>");
        response.print(icon("DirectoryNew.gif", "Create New Sub-Directory", "javascript:PopupDirectoryNavigatorActionWeblet('" + javaScript + "')"));
        response.print("</TD>");

//delete current directory - but only if directory is empty and not top directory
        if ((fileFiles.length == 0  &&  directoryLookupItem.getDirectoryFiles().length == 0)  &&  (! currentDir.equalsIgnoreCase(TOP_DIR)))
        {
          // The delete link is offered only when the filtered listing has no files, the directory
          // has no subdirectories and it is not the top directory; otherwise a grey icon is shown.
          String parentDirB64 = Base64Encoder.encodeForCGI((new File(currentDir)).getParentFile().getPath());
          // delDir names the current directory and selectDir names its parent, so the page after
          // the delete shows the parent.
          javaScript = request.getRequest() + "?action=deleteDir&delDir=" + selectDir + "&selectDir=" + parentDirB64;
          response.print("<TD>");
          response.print(icon("DirectoryDelete.gif", "Delete Directory", javaScript));
          response.print("</TD>");
        }
        else
        {
          response.print("<TD>");
          response.print(icon("DirectoryDeleteGrey.gif", ""));
          response.print("</TD>");
        }

//rename current directory
        javaScript = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=dirDetail&selectDir=" + selectDir;
        response.print("<TD>");
        response.print(icon("DirectoryDetail.gif", "Rename Directory", "javascript:PopupDirectoryNavigatorActionWeblet('" + javaScript + "')"));
        response.println("</TD>");
      }
      else
      {
//empty trash
        javaScript = request.getRequest() + "?action=emptyTrashAsk&selectDir=" + selectDir;
        // Starts the two-step empty-trash sequence with its confirmation prompt.
        response.print("<TD>");
        response.print(icon("TrashEmpty.gif", "Empty Trash - Delete All Files", javaScript));
        response.print("</TD>");
      }

      response.println("</TR></TABLE>");
    }
    response.println("</TD>");
    response.println("</TR>");

//message bar
    response.print("<TR>");
    // An empty row of the same height keeps the layout steady when there is no message.
    if (message == null)
    {
      response.print("<TD NOWRAP COLSPAN=2 HEIGHT=20>");
      response.print("&nbsp;");
      response.print("</TD>");
    }
    else
    {
      // The message is inserted as HTML, not escaped, which is how the confirmation forms built
      // above reach the page. Text taken from request parameters is escaped where it is decoded.
      response.print("<TD NOWRAP COLSPAN=2 HEIGHT=20 ALIGN=CENTER BGCOLOR=" + BAR_BG_COLOR_MSG + " WIDTH=100%>&nbsp;<FONT COLOR=\"" + BAR_COLOR_MSG + "\"><B>" + message + "</B></FONT>&nbsp;</TD>");
    }
    response.println("</TR>");

    response.println("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");

    response.println("<TR>");
    response.println("<TD NOWRAP VALIGN=TOP>");
    // The tree always starts at TOP_DIR, marks currentDir and also shows the trash directory.
    DirectoryLookupHtmlTree directoryLookupHtmlTree = new DirectoryLookupHtmlTree(request, response, TOP_DIR, TREE_BG_COLOR);
    directoryLookupHtmlTree.setSelectUrlAction(request.getRequest());
    directoryLookupHtmlTree.setSelectDir(currentDir);
    directoryLookupHtmlTree.setTrashDir(TRASH_DIR);
    // During the move, copy and delete confirmation steps, each tree link carries the selection.
    // For move and copy it also carries the matching Do action, so choosing a directory completes
    // the operation there.
    if ((action.equalsIgnoreCase("multiDeleteStart"))  ||  (action.equalsIgnoreCase("multiMoveStart"))  ||  (action.equalsIgnoreCase("multiCopyStart")))
    {
      for (int x=0; x<selectedFileFiles.size(); x++)
      {
        directoryLookupHtmlTree.addHiddenParam("selectFile_" + x, (String)selectedFileFiles.elementAt(x));
      }
      if (action.equalsIgnoreCase("multiMoveStart"))
      {
        directoryLookupHtmlTree.addHiddenParam("action", "multiMoveDo");
      }
      if (action.equalsIgnoreCase("multiCopyStart"))
      {
        directoryLookupHtmlTree.addHiddenParam("action", "multiCopyDo");
      }
    }
    directoryLookupHtmlTree.display();
    response.println("</TD>");


    // The annotation switch is sent by the toggle link in the File column header. It is stored so
    // that it persists, and it defaults to "0" (off).
    String displayAnnotationDetails = request.getParameterString("displayAnnotationDetails");
    if (displayAnnotationDetails.length() > 0)
    {
      WebAdminHashtable.putString("DirectoryNavigatorDisplayAnnotationDetails", displayAnnotationDetails);
    }
    String DirectoryNavigatorDisplayAnnotationDetails = WebAdminHashtable.getString("DirectoryNavigatorDisplayAnnotationDetails", "0");


    if (currentDir != null)
    {
      response.println("<TD NOWRAP VALIGN=TOP BGCOLOR=" + TREE_BG_COLOR + ">");
      // Every checkbox lives in this form, which is submitted by the submitMulti functions and by
      // the filter controls.
      response.println("<FORM ACTION=\"" + request.getRequest() + "\" NAME=\"multiSelect\" METHOD=POST>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDir  + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setFileFilterByInputField\">");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
      response.println("<TR>");

//upload file
      javaScript = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=uploadFile&selectDir=" + selectDir;
      response.print("<TD>");
      response.print(icon("fileUpload.gif", "Upload File", "javascript:PopupDirectoryNavigatorActionWeblet('" + javaScript + "')"));
      response.println("</TD>");

      response.println("<TD>" + blank(10, 1) + "</TD>");

      // The create-plugin icon is shown only in a directory whose path ends in "Plugins", and only
      // when the settings key exists.
      if (currentDir.endsWith(fileSeparator + "Plugins")  &&  proxySnifferSettingsKey != null)
      {
        javaScript = "javascript:PopupCreatePluginTemplate('" + selectDir + "')";
        response.println("<TD NOWRAP WIDTH=" + NAME_WIDTH + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP>" + displaySortUpDown(request, "File", selectDir, DirectoryNavigatorSortFilesByNow, DirectoryNavigatorSortDirectionNow) + "</TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        response.println("<TD NOWRAP>" + icon("newPlugin.gif", "Create Plug-in Template", javaScript) + "</TD>");
        response.println("</TR></TABLE></TD>");
      }
      else
      {
        response.println("<TD NOWRAP WIDTH=" + NAME_WIDTH + ">" + displaySortUpDown(request, "File", selectDir, DirectoryNavigatorSortFilesByNow, DirectoryNavigatorSortDirectionNow) + "</TD>");
      }

      response.println("<TD>" + blank(10, 1) + "</TD>");

      response.println("<TD NOWRAP WIDTH=" + SIZE_WIDTH + "><B>Size</B></TD>");

      response.println("<TD>" + blank(10, 1) + "</TD>");

      response.println("<TD NOWRAP WIDTH=" + DATE_WIDTH + ">" + displaySortUpDown(request, "Modified", selectDir, DirectoryNavigatorSortFilesByNow, DirectoryNavigatorSortDirectionNow) + "</TD>");

      response.println("<TD>" + blank(10, 1) + "</TD>");

      // These four icons work on the checked rows through the submitMulti script functions.
      response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">" + icon("fileZip.gif", "Zip Selected Files", "Javascript:submitMultiZip()") + "</TD>");
      response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">" + icon("fileCopy.gif", "Copy Selected Files", "Javascript:submitMultiCopy()") + "</TD>");
      response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">" + icon("fileDelete.gif", "Delete Selected Files", "Javascript:submitMultiDelete()") + "</TD>");
      response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">" + icon("fileMove.gif", "Move Selected Files", "Javascript:submitMultiMove()") + "</TD>");

      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP><HR SIZE=1></TD>");
      response.println("<TD>" + blank(10, 1) + "</TD>");
      response.println("<TD NOWRAP><HR SIZE=1></TD>");
      response.println("<TD>" + blank(10, 1) + "</TD>");
      response.println("<TD NOWRAP><HR SIZE=1></TD>");
      response.println("<TD>" + blank(10, 1) + "</TD>");
      response.println("<TD NOWRAP><HR SIZE=1></TD>");
      response.println("<TD>" + blank(10, 1) + "</TD>");
      response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">" + blank(20, 1) + "</TD>");
      response.println("<TD NOWRAP COLSPAN=3><HR SIZE=1></TD>");
      response.println("</TR>");


      // An empty array means no plugin version comparison; it is filled only when the settings key
      // exists.
      GenericPluginClassLoader[] genericPluginClassLoaderInterface = new GenericPluginClassLoader[0];
      if (proxySnifferSettingsKey != null)
      {
        genericPluginClassLoaderInterface = WebAdmin.loadPluginList(1);
      }

      for (int f=0; f<fileFiles.length; f++)
      {
        // The Base64 path is used in every link and checkbox of this row.
        String fileFilesB64 = Base64Encoder.encodeForCGI(fileFiles[f].getPath());
        // A load test program or a zip that holds one is shown in red and gets an execute icon.
        boolean isLoadtestProgramJarOrClass = PopupDirectoryNavigatorMime.isLoadTestProgram(fileFiles[f].getAbsolutePath());
        boolean isLoadtestExchangeFormat = PopupDirectoryNavigatorMime.isZipFileWithLoadTestProgram(fileFiles[f]);

        //--- collect annotation(s) for display (if enabled by user) ---
        String annotationContent = null;
        // Annotations are read from the file contents only when the switch is on, and a later
        // matching type overwrites an earlier one.
        if (DirectoryNavigatorDisplayAnnotationDetails.equalsIgnoreCase("1"))
        {
          if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[f].getName()))
          {
            // A partial read; a null result means no comment is shown.
            ProxyDataDump proxyDataDump = PopupDirectoryNavigatorMime.readProxyDataDumpPartially(fileFiles[f]);
            if (proxyDataDump != null)
            {
              annotationContent = proxyDataDump.getComment();
            }
          }

          if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[f].getName()))
          {
            Object o = PopupDirectoryNavigatorMime.readPerformanceDataPartially(fileFiles[f]);
            if (o != null)
            {
              PerformanceData performanceData = (PerformanceData)o;
              annotationContent = performanceData.getExecutorsAnnotation();
              // A plain string comparison against "V4.0-A" decides whether the preview figures
              // exist. When they do, they are appended after the annotation.
              if (performanceData.getPrxVersion().compareTo("V4.0-A") >= 0)  // first available in V4.0-A
              {
                float performancePreviewWebTransactionRate = performanceData.getPreviewWebTransactionRate();
                float performancePreviewSessionFailureRate = performanceData.getPreviewSessionFailureRate();
                long performancePreviewTestDurationSeconds = performanceData.getPreviewTestDurationSeconds();
                StringBuffer stringBuffer = new StringBuffer(60);
                // The " | " separator is added only when an annotation is present, to keep the two
                // parts apart.
                if (annotationContent.length() > 0)
                {
                  stringBuffer.append(" | ");
                }
                stringBuffer.append(Lib.formatFloat(performancePreviewWebTransactionRate, 1));
                stringBuffer.append(" tr/sec, ");
                stringBuffer.append(Math.round(performancePreviewSessionFailureRate));
                stringBuffer.append("% failed, ");
                stringBuffer.append(Lib.formatElapsedSeconds((int)performancePreviewTestDurationSeconds));
                stringBuffer.append(" exec");
                if (annotationContent.length() > 0)
                {
                  // The annotation is cut so that annotation plus statistics fit in 105
                  // characters. For example, 30 characters of statistics leave 75 for the
                  // annotation.
                  annotationContent = Lib.truncateString(annotationContent, 105 - stringBuffer.length(), "...");
                }
                annotationContent += stringBuffer.toString();
              }
            }
          }

          if (isLoadtestProgramJarOrClass)
          {
            // Reads the test description from the class or jar.
            PopupDirectoryNavigatorMimeLoadTestClass p = new PopupDirectoryNavigatorMimeLoadTestClass(fileFiles[f].getAbsolutePath());
            annotationContent = p.getTestDescription();
          }

          if (PopupDirectoryNavigatorMime.isPagePageScannerFile(fileFiles[f].getName()))
          {
            try
            {
              // Loading the scan file supplies the comment and counters; any failure is only
              // printed, and the row then has no annotation.
              PageScannerThread pageScannerThread = new PageScannerThread(fileFiles[f].getPath(), true);
              HtmlPageScannerProcessor htmlPageScannerProcessor = pageScannerThread.getHtmlPageScannerProcessor();
              if (pageScannerThread.getComment().length() > 0)
              {
                // The comment is escaped and cut to 79 characters before the page and URL counts
                // and the elapsed time are appended.
                annotationContent = Lib.truncateString(Lib.toHtmlText(pageScannerThread.getComment()), 79, "...") + " | ";
              }
              else
              {
                annotationContent = "";
              }
              annotationContent += Lib.formatInt(htmlPageScannerProcessor.getScannedWebPagesCounter()) + " pages, " +
                                   Lib.formatInt(htmlPageScannerProcessor.getExecutedUrlCounter()) + " urls, " +
                                   Lib.formatElapsedSeconds(htmlPageScannerProcessor.getElapsedScanTime()) + " exec";
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          }

          if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[f]))
          {
            // A duration or loop count of 0 is shown as "unlimited".
            LoadTestTemplateXmlData loadTestTemplateXmlData = LoadTestTemplateXmlData.loadFromXml(fileFiles[f]);
            annotationContent = "" + loadTestTemplateXmlData.getConcurrentUsers() + " user, ";
            annotationContent += "test duration = ";
            if (loadTestTemplateXmlData.getTestDuration() == 0)
            {
              annotationContent += "unlimited, ";
            }
            else
            {
              annotationContent += Lib.formatElapsedSeconds(loadTestTemplateXmlData.getTestDuration()) + ", ";
            }
            annotationContent += "max loops = ";
            if (loadTestTemplateXmlData.getLoopsPerUser() == 0)
            {
              annotationContent += "unlimited";
            }
            else
            {
              annotationContent += loadTestTemplateXmlData.getLoopsPerUser();
            }
          }

          if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplateSet(fileFiles[f]))
          {
            LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = LoadTestTemplateSetXmlData.loadFromXml(fileFiles[f]);
            // The set label is escaped and cut to 59 characters, followed by the number of
            // templates in the set.
            annotationContent = Lib.truncateString(Lib.toHtmlText(loadTestTemplateSetXmlData.getSetLabel()), 59, "...");
            if (annotationContent.length() > 0)
            {
              annotationContent += " | ";
            }
            annotationContent += "(" + loadTestTemplateSetXmlData.getTemplates().length + " load test programs)";
          }

        }

        // An annotation of only spaces does not add the extra row.
        boolean hasAnnotation = false;
        if (annotationContent != null)
        {
          hasAnnotation = (annotationContent.trim().length() > 0);
        }

        // The row id fileLine plus the index is what MarkSelectedFile and
        // PopupWindowAnalyseLoadtest look up in the page.
        response.println("<TR id=\"fileLine" + f + "\" BGCOLOR=\"" + getFileBgColor(fileFiles[f], highlightFileVector) + "\">");

// 1: download file
        String downloadUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=downloadFile&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
        response.println("<TD>" + icon("fileDownload.gif", "Download File", downloadUrl) + "</TD>");

// 2: target position for scroll up (file to be modified)
        File nextFileFile = fileFiles[f];
        // Each row's anchor carries the hash of the next file's name, and the last row's anchor
        // carries its own. Jumping to a file's anchor therefore brings the row above it to the top
        // of the window, with the file one row below.
        if (f < (fileFiles.length - 1))
        {
          nextFileFile = fileFiles[f + 1];
        }
        // Only the file name is hashed, so within one directory listing the anchors are unique per
        // name.
        response.println("<TD><A NAME=\"fileAnchorMD5" + createMD5fromFileName(nextFileFile) + "\">" + blank(10, 1) + "</A></TD>");

// 3: file name
        if (isLoadtestProgramJarOrClass  ||  isLoadtestExchangeFormat)
        {
          // Executable Jar Archive or ZIP-file that contains an executable load test program
          response.println("<TD NOWRAP><FONT COLOR=\"#C00000\">" + fileFiles[f].getName() + "</FONT></TD>");
        }
        else
        { // not an executable load test
          // A result file's name gets a coloured background based on its preview failure rate.
          if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[f].getName()))
          {
            Object o = PopupDirectoryNavigatorMime.readPerformanceDataPartially(fileFiles[f]);
            String bgC = "";
            if (o != null)
            {
              PerformanceData performanceData = (PerformanceData)o;
              float performancePreviewSessionFailureRate = performanceData.getPreviewSessionFailureRate();
              String additionalFormat = "padding-left:2px;padding-top:1px;padding-bottom:1px;padding-right:2px";
              // A rate of 0.5 or less is green, 2.0 or less is yellow, and anything higher is red.
              // For example, 1.2 gives yellow and 2.5 gives red.
              if (performancePreviewSessionFailureRate <= 0.5F)
              {
                bgC = " style=\"background-color:#00CC00;" + additionalFormat + "\"";
              }
              else if (performancePreviewSessionFailureRate <= 2.0F)
              {
                bgC = " style=\"background-color:#CCCC00;" + additionalFormat + "\"";
              }
              else
              {
                bgC = " style=\"background-color:#EC6A6A;" + additionalFormat + "\"";
              }
            }
            response.println("<TD NOWRAP><SPAN" + bgC + ">" + fileFiles[f].getName() + "</SPAN></TD>");
          }
          else if (PopupDirectoryNavigatorMime.isCsvDataExport(fileFiles[f].getName()))
          {
            response.println("<TD NOWRAP><FONT COLOR=\"#004F00\">" + fileFiles[f].getName() + "</FONT></TD>");
          }
          else if (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[f].getName())  &&  request.getVirtualHost().equalsIgnoreCase("127.0.0.1"))
          { // start external java-editor
            javaScript = request.getRequest() + "?action=startExternalJavaEditor&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
            response.println("<TD NOWRAP><A HREF=\"" + javaScript + "\">" + fileFiles[f].getName() + "</A></TD>");
          }
          else if (PopupDirectoryNavigatorMime.isWindowsScriptFile(fileFiles[f].getName())  &&  request.getVirtualHost().equalsIgnoreCase("127.0.0.1"))
          { // start external java-editor
            javaScript = request.getRequest() + "?action=startExternalJavaEditor&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
            response.println("<TD NOWRAP><A HREF=\"" + javaScript + "\">" + fileFiles[f].getName() + "</A></TD>");
          }
          else if (PopupDirectoryNavigatorMime.isLoadtestPlugin(fileFiles[f]) != null)
          {
            // A plugin shows a plain name; its actions sit in column 8.
            response.println("<TD NOWRAP>" + fileFiles[f].getName() + "</TD>");
          }
          else if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[f]))
          {
            response.print("<TD NOWRAP><A HREF=\"javascript:PopupDisplayDiskFile('" + fileFilesB64 + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')\"");
            response.print(" TITLE=\"Display Load Test Template\">");
            response.print("<FONT COLOR=\"#C00000\">" + fileFiles[f].getName() + "</FONT>");
            response.print("</A></TD>");
          }
          else if (PopupDirectoryNavigatorMime.getMimeType(fileFiles[f].getName()) == null)
          {
            // A file with no known MIME type cannot be displayed, so its name is plain text.
            response.println("<TD NOWRAP>" + fileFiles[f].getName() + "</TD>");
          }
          else
          { // normal display file
            response.print("<TD NOWRAP>");
            // PDF files get an extra icon that opens the same display popup.
            if (fileFiles[f].getName().toLowerCase().endsWith(".pdf"))
            {
              response.print("<A HREF=\"javascript:PopupDisplayDiskFile('" + fileFilesB64 + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')\"");
              response.print(" TITLE=\"Display\"><IMG SRC=\"/syteto/webadmininterface/htdocs/pdf_icon_16x16.gif\" WIDTH=16 HEIGHT=16 BORDER=0></A>&nbsp;");
            }
            response.print("<A HREF=\"javascript:PopupDisplayDiskFile('" + fileFilesB64 + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')\"");
            response.print(" TITLE=\"Display\">" + fileFiles[f].getName() + "</A>");
            response.println("</TD>");
          }
        }

// 4: file size
        response.println("<TD>" + blank(10, 1) + "</TD>");
        // The size is the file length in bytes.
        response.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatLong(fileFiles[f].length()) + "</TD>");

// 5: last modified
        response.println("<TD>" + blank(10, 1) + "</TD>");
        // The date is shown in the short format of ZoneTime.
        response.println("<TD NOWRAP>" + ZoneTime.dateToShortString(new Date(fileFiles[f].lastModified()), false) + "</TD>");

// 6: multi-select
        response.println("<TD>" + blank(10, 1) + "</TD>");
        response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">");
        // The checkbox value is the Base64 path, which the multi-select actions decode back.
        response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"selectFile_" + f + "\" VALUE=\"" + fileFilesB64 + "\"");
        // During confirmation steps every checkbox is disabled, and the rows in the current
        // selection are also shown checked.
        if ((action.equalsIgnoreCase("multiZipStart"))  ||  (awaitingZipDelete == true)  ||  (action.equalsIgnoreCase("multiDeleteStart"))  ||  (action.equalsIgnoreCase("multiMoveStart"))  ||  (action.equalsIgnoreCase("multiCopyStart")))
        {
          response.println(checkedDisabled(fileFilesB64, selectedFileFiles));
        }
        response.println(">");
        response.println("</TD>");

// 7: edit text file
        if (PopupDirectoryNavigatorMime.isEditableTextFile(fileFiles[f].getPath()))
        {
          // XML files only get a different tooltip; both open the same text editor popup.
          String fn = "Edit Text File";
          if (fileFiles[f].getName().toLowerCase().endsWith(".xml"))
          {
            fn = "Edit XML File";
          }
          javaScript = "?action=editFile&filePathB64=" + fileFilesB64 + "&selectDirB64=" + selectDir;
          response.println("<TD>" + icon("fileEdit.gif", fn, "javascript:PopupWindowTextFileWeblet('" + javaScript + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')") + "</TD>");
        }
        else
        {
          // Files that cannot be edited get the unzip icon if they are zip files, and an empty
          // placeholder otherwise.
          if (PopupDirectoryNavigatorMime.isZipFile(fileFiles[f].getName()))
          {
            javaScript = request.getRequest() + "?action=unzipFiles&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
            response.println("<TD>" + icon("fileUnzip.gif", "Unzip: Extract All Files", javaScript) + "</TD>");
          }
          else
          {
            response.println("<TD>" + icon("XXXXXX.gif") + "</TD>");
          }
        }

// 8: show file in another window - or execute integrated java compiler
        if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[f].getName()))
        {
          // Column 8 tries the file types in order, and the first match picks the icon. Recorded
          // sessions come first; the next checks are only reached when the earlier ones fail.
          javaScript = request.getRequest() + "?action=loadProxyDataDump&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
          response.print("<TD>" + icon("filePrxDataDump.gif", "Load Recorded Session", javaScript) + "</TD>");
        }
        else
        {
          if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[f].getName()))
          {
            javaScript = "javascript:PopupWindowAnalyseLoadtest('" + fileFilesB64 + "','" + f + "')";
            response.println("<TD>" + icon("filePrxPerfData.gif", "Analyse Result File", javaScript) + "</TD>");
          }
          else
          {
            if (PopupDirectoryNavigatorMime.isPrxJar(fileFiles[f].getName()))
            {
              javaScript = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=loadProductVersion&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
              response.println("<TD>" + icon("prxVersionLoad.gif", "Compatibility: Load Product Version", "javascript:PopupDirectoryNavigatorActionWebletMed('" + javaScript + "')") + "</TD>");
            }
            else
            {
              if (isLoadtestExchangeFormat)
              {
                javaScript = request.getRequest() + "?action=startZippedLoadTestProgram&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
                response.println("<TD>" + icon("fileExecLoadtest.gif", "Execute Load Test (executable ZIP Archive)", javaScript) + "</TD>");
              }
              else
              {
                if (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[f].getName()))
                {
                  javaScript = "javascript:PopupWindowJavaCompilerWeblet('?filePathB64=" + fileFilesB64 + "&selectDirB64=" + selectDir + "')";
                  javaScript += ";MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
                  response.println("<TD>" + icon("javaCompilerSmallJ.gif", "Compile", javaScript) + "</TD>");
                }
                else
                {
                  if (isLoadtestProgramJarOrClass)
                  {
                    javaScript = "javascript:PopupWindowStartLoadTestWeblet('?filePathB64=" + fileFilesB64 + "&selectDirB64=" + selectDir + "')";
                    javaScript += ";MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
                    response.println("<TD>" + icon("fileExecLoadtest.gif", "Execute Load Test", javaScript) + "</TD>");
                  }
                  else
                  {
                    if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[f]))
                    {
                      javaScript = "javascript:XmlStartLoadTestWeblet('?filePathB64=" + fileFilesB64 + "&selectDirB64=" + selectDir + "')";
                      javaScript += ";MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
                      response.println("<TD>" + icon("fileExecLoadtestXml.gif", "Execute Load Test (XML Template)", javaScript) + "</TD>");
                    }
                    else
                    {
                      if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplateSet(fileFiles[f]))
                      {
                        javaScript = request.getRequest() + "?action=startLoadTestXmlTemplateSet&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
                        response.println("<TD>" + icon("fileExecLoadtestSetXml.gif", "Execute Multiple Load Tests (Set of XML Templates)", javaScript) + "</TD>");
                      }
                      else
                      {
                        if (PopupDirectoryNavigatorMime.isCsvDataExport(fileFiles[f].getName()))
                        {
                          response.println("<TD>" + icon("fileCsvDataExport.gif", "Download CSV Data Export", downloadUrl) + "</TD>");
                        }
                        else
                        {
                          // A non-null result is the loader of the plugin file on disk, which is
                          // compared with the loaded plugin list.
                          GenericPluginClassLoader genericPluginClassLoaderInterfaceEntry = PopupDirectoryNavigatorMime.isLoadtestPlugin(fileFiles[f]);
                          if (genericPluginClassLoaderInterfaceEntry != null)
                          {
                            // A plugin counts as out of date when a loaded plugin with the same
                            // class name has a later file time than the disk file and different
                            // class bytes.
                            boolean recentVersionInMemory = false;
                            for (int p=0; p<genericPluginClassLoaderInterface.length; p++)
                            {
                              if (genericPluginClassLoaderInterface[p].getClassName().compareTo(genericPluginClassLoaderInterfaceEntry.getClassName()) == 0)
                              {
                                // A newer time alone is not enough; hasSameBinaryClassData must
                                // also report a difference.
                                recentVersionInMemory = (genericPluginClassLoaderInterface[p].getFileLastModified() > genericPluginClassLoaderInterfaceEntry.getFileLastModified());
                                if (recentVersionInMemory)
                                {
                                  // Equal bytes with a newer time still show the normal details
                                  // icon.
                                  recentVersionInMemory = (GenericPluginClassLoader.hasSameBinaryClassData(genericPluginClassLoaderInterfaceEntry, genericPluginClassLoaderInterface[p]) == false);
                                }
                                break;
                              }
                            }
                            // Both icons open the same details popup; only the image and tooltip
                            // differ.
                            String queryString = "?selectDir=" + selectDir + "&filePath=" + fileFilesB64;
                            if (recentVersionInMemory == false)
                            {
                              response.println("<TD>" + icon("filePlugin.gif", "Display Plug-in Details", "javascript:PopupWindowDisplayUpdatePluginWeblet('" + queryString + "');MarkSelectedFile('" + f + "','" + fileFiles.length+ "')") + "</TD>");
                            }
                            else
                            { // plugin out of date
                              response.println("<TD>" + icon("filePluginNeedUpdate.gif", "Plug-in out of date - Update", "javascript:PopupWindowDisplayUpdatePluginWeblet('" + queryString + "');MarkSelectedFile('" + f + "','" + fileFiles.length+ "')") + "</TD>");
                            }
                          }
                          else
                          {
                            if (PopupDirectoryNavigatorMime.isWindowsScriptFile(fileFiles[f].getName()))
                            {
                              javaScript = request.getRequest() + "?action=startWindowsScript&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
                              response.println("<TD>" + icon("fileExecScript.gif", "Execute Script", javaScript) + "</TD>");
                            }
                            else
                            {
                              if (PopupDirectoryNavigatorMime.isPagePageScannerFile(fileFiles[f].getName()))
                              {
                                javaScript = "javascript:PopupWindowPageScannerResult('" + "?action=loadScanFile&selectDir=" + selectDir + "&filePath=" + fileFilesB64 + "','" + fileFilesB64 + "','" + Base64Encoder.encodeForCGI("Page Scan " + fileFiles[f].getName() + " loaded") + "')";
                                response.println("<TD>" + icon("pageScannerIcon.gif", "Load Page Scan", javaScript) + "</TD>");
                              }
                              else
                              {
                                if (PopupDirectoryNavigatorMime.isLoadtestPluginTemplate(fileFiles[f]))
                                {
                                  javaScript = "javascript:PopupLoadPluginTemplate('?selectDirB64=" + selectDir + "&filePathB64=" + fileFilesB64 + "')";
                                  response.println("<TD>" + icon("filePluginTemplate.gif", "Load Plug-in Template", javaScript) + "</TD>");
                                }
                                else
                                { // nothing
                                  response.println("<TD>" + icon("XXXXXX.gif") + "</TD>");
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }

        // The details popup height depends on the type: Long for zip and session files, Med for
        // load tests, Java sources and result files. When a file is both, the later assignment
        // wins.
        String fileDetailUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=fileDetail&selectDir=" + selectDir + "&filePath=" + fileFilesB64;
        String fileDetailTitle = "Rename or Copy File";
        javaScript = "javascript:PopupDirectoryNavigatorActionWeblet('" + fileDetailUrl + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
        // Each matching type appends its extra function to the tooltip, so the title lists every
        // operation the popup offers.
        if ((PopupDirectoryNavigatorMime.isZipFile(fileFiles[f].getName())) || (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[f].getName())))
        {
          javaScript = "javascript:PopupDirectoryNavigatorActionWebletLong('" + fileDetailUrl + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
        }
        if ((isLoadtestProgramJarOrClass)  ||  (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[f].getPath()))  ||  (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[f].getName())) )
        {
          javaScript = "javascript:PopupDirectoryNavigatorActionWebletMed('" + fileDetailUrl + "');MarkSelectedFile('" + f + "','" + fileFiles.length + "')";
        }
        if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[f].getName()))
        {
          fileDetailTitle += " / View and Modify Comment";
        }
        if (PopupDirectoryNavigatorMime.isZipFile(fileFiles[f].getName()))
        {
          fileDetailTitle += " / Extract Entries";
        }
        if ((isLoadtestProgramJarOrClass)  ||  (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[f].getPath())))
        {
          fileDetailTitle += " / View Program Description";
        }
        if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[f].getName()))
        {
          fileDetailTitle += " / View and Modify Annotation";
        }
        response.println("<TD>" + icon("fileDetail.gif", fileDetailTitle, javaScript) + "</TD>");

        response.println("</TR>");
        // The annotation row uses the same background as its file row, so both rows highlight
        // together. The text is cut to 105 characters and escaped.
        if (hasAnnotation)
        {
          response.println("<TR BGCOLOR=\"" + getFileBgColor(fileFiles[f], highlightFileVector) + "\">");
          response.println("<TD NOWRAP COLSPAN=2>" + blank(1, 16) +"</TD>");
          // The column spans add up to the row's eleven cells, including the grey cell under the
          // checkbox column.
          response.println("<TD NOWRAP COLSPAN=5 VALIGN=TOP><SMALL><FONT COLOR=\"505050\">&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(Lib.truncateString(annotationContent, 105, " ...")) + "</FONT></SMALL></TD>");
          response.println("<TD NOWRAP COLSPAN=1>" + blank(1, 1) +"</TD>");
          response.println("<TD NOWRAP COLSPAN=1 BGCOLOR=\"A4A4A4\">" + blank(1, 1) +"</TD>");
          response.println("<TD NOWRAP COLSPAN=3>" + blank(1, 1) +"</TD>");
          response.println("</TR>");
        }
      }

      response.println("</TABLE>");
      response.println("</FORM>");
      response.println("</TD>");
    }
    response.println("</TR>");

    response.println("</TABLE>");

    // Deferred by one second so the scheduled action, such as reloading the main window, runs
    // after this page has finished loading.
    if (optionDuringInnerEventHandling.length() > 0)
    {
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("function executeScriptLater() { ");
      response.println(optionDuringInnerEventHandling);
      response.println("}");
      response.println("window.setTimeout(\"executeScriptLater()\", 1000);");
      response.println("// -->");
      response.println("</script>");
    }

    // Scrolls to the compiled class's anchor; replace does not add a history entry.
    if (action.equalsIgnoreCase("highlightCompiledClass"))
    {
      String base64LastModifiedCompiledClass = request.getParameter("compiledClassB64");
      String lastModifiedCompiledClassFilePath;
      lastModifiedCompiledClassFilePath = new Base64Decoder(base64LastModifiedCompiledClass, true).processString();
      // Uses the same file-name hash as the row anchors, so the page lands on the row above the
      // class.
      String referencedAnchor = "fileAnchorMD5" + createMD5fromFileName(new File(lastModifiedCompiledClassFilePath));
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("window.location.replace('#" + referencedAnchor + "');");
      response.println("// -->");
      response.println("</script>");
    }

    // After a direct start of a zipped test, the page scrolls to its row. When a rebuild prompt is
    // shown instead, zipFileRecentlyRezipped is false and the page does not scroll.
    if ((action.equalsIgnoreCase("startZippedLoadTestProgram"))  &&  (zipFileRecentlyRezipped == true))
    {
      String base64FilePath = request.getParameter("filePath");
      String filePath = new Base64Decoder(base64FilePath, true).processString();
      String referencedAnchor = "fileAnchorMD5" + createMD5fromFileName(new File(filePath));
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("window.location.replace('#" + referencedAnchor + "');");
      response.println("// -->");
      response.println("</script>");
    }

    htmlFooter(response);
    // Stored again because createDir and renameDir may have changed currentDir after the first
    // store.
    WebUserContextFilter.getWebUserContext(request).setCurrentProjectDirectory(currentDir);
  } //end: public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception


  /**
   * Writes the HTML head and the script functions every link on the page relies on, then the title
   * bar with its tool icons. It must run before any action block prints script into the body.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response, String selectDir, Key proxySnifferSettingsKey) throws IOException
  {
    // The setup is read from disk on every request, so changes show up at the next page load.
    WebAdminDynaTraceSetup webAdminDynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Project Navigator</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
//--------------------
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // ReloadWithHighlight sends nofocus=1, so a reload caused by another window does not pull this
    // window to the front.
    if (request.getParameterAsInt("nofocus") != 1)
    {
      response.println("window.focus();");
    }
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigator.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowDisplayExtParamsWarning() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWarningExtParamWeblet\", \"ExtParamWarning\", \"width=700,height=270,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupWindowDynaTrace() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceWeblet\", \"DynaTraceRecording\", \"width=820,height=570,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupJavaSetup() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet\", \"DirNavSetup\", \"width=870,height=785,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupExecAgentConfig() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigWeblet\", \"DirNavExecAgentConfig\", \"width=1220,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupDisplayJobs() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", \"width=920,height=320,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupDirectoryNavigatorActionWeblet(params) {");
    response.println("F = window.open(params, \"NavigatorAction\", \"width=740,height=160,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupDirectoryNavigatorActionWebletLong(params) {");
    response.println("F = window.open(params, \"NavigatorAction\", \"width=740,height=340,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupDirectoryNavigatorActionWebletMed(params) {");
    response.println("F = window.open(params, \"NavigatorAction\", \"width=740,height=200,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    // Resets rows 0 to flength-1 to the normal colour, then colours row x as selected. flength
    // must be the row count for every earlier mark to be cleared.
    response.println("function MarkSelectedFile(x,flength) {");
    response.println("for (var i = 0; i < flength; i++) {");
    response.println("  var tabRowElementNormal = document.getElementById('fileLine' + i);");
    response.println("  if (tabRowElementNormal != null)");
    response.println("    tabRowElementNormal.style.backgroundColor = '" + TREE_BG_COLOR + "';");
    response.println("}");
    response.println("var tabRowElement = document.getElementById('fileLine' + x);");
    response.println("tabRowElement.style.backgroundColor = '" + SELECT_TREE_BG_COLOR + "';");
    response.println("}");

    response.println("");
    response.println("function PopupCreatePluginTemplate(selectDirB64) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorCreatePluginWeblet?selectDirB64=\" + selectDirB64, \"CreatePluginTemplate\", \"width=960,height=725,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupLoadPluginTemplate(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorCreatePluginWeblet\" + params, \"CreatePluginTemplate\", \"width=960,height=725,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupAnalyseLoadtests() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet\", \"AnalyseLoadtest\", \"width=1130,height=500,resizable=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowAnalyseLoadtest(loadFileB64,x) {");
    response.println("var tabRowElement = document.getElementById('fileLine' + x);");
    response.println("tabRowElement.style.backgroundColor = '" + SELECT_TREE_BG_COLOR + "';");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=\" + loadFileB64, \"AnalyseLoadtest\", \"width=1130,height=500,resizable=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowTextFileWeblet(params, windowName) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet\" + params, \"DirNavEditTextFile\", \"width=980,height=720,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowJavaCompilerWeblet(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorJavaCompilerWeblet\" + params, \"CompileLoadTest\", \"width=780,height=300,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowStartLoadTestWeblet(params) {");
    // The window name ends in the current millisecond, so each start opens its own window instead
    // of reusing an earlier one.
    response.println("var zeit = new Date();");
    response.println("var ms = zeit.getMilliseconds();");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorStartLoadTestWeblet\" + params, \"StartLoadTest\" + ms, \"width=860,height=580,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function XmlStartLoadTestWeblet(params) {");
    response.println("var zeit = new Date();");
    response.println("var ms = zeit.getMilliseconds();");
    response.println("F = window.open(\"/syteto/webadmininterface/XmlStartLoadTestWeblet\" + params, \"XmlStartLoadTest\" + ms, \"width=860,height=580,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function XmlStartLoadTestWebletSetEntry(params) {");
    response.println("var zeit = new Date();");
    response.println("var ms = zeit.getMilliseconds();");
    response.println("F = window.open(\"/syteto/webadmininterface/XmlStartLoadTestWebletSetEntry\" + params, \"XmlStartLoadTestSetEntry\" + ms, \"width=860,height=580,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowDisplayUpdatePluginWeblet(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayUpdatePluginDetailWeblet\" + params, \"DisplayUpdatePluginDetail\", \"width=850,height=630,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("");
    response.println("function PopupWindowPageScannerResult(params, highlightFileB64, directoryHeaderMessageB64) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultWeblet\" + params, \"PageScannerResult\", \"width=980,height=800,resizable=yes,scrollbars=yes\");");
    response.println("ReloadWithHighlightDelayed(highlightFileB64, directoryHeaderMessageB64);");
    response.println("}");

    response.println("");
    // Walks up the opener chain, at most 12 steps, looking for the window named PrxMainMenu and
    // reloads it. When an opener is missing it moves to the parent frame, and errors such as
    // blocked access end the search silently.
    response.println("function ReloadTopWindow() {");
    response.println("var x = opener;");
    response.println("var y;");
    response.println("var tryCount = 0;");
    response.println("try {");
    response.println("while (x)");
    response.println("{");
    response.println("tryCount++;");
    response.println("if (tryCount > 12) break;");
    response.println("if ((!x.closed) && (x.name == 'PrxMainMenu'))");
    response.println("{");
    response.println("x.location.reload();");
    response.println("break;");
    response.println("}");
    response.println("if (!x.closed)");
    response.println("{");
    response.println("y = x;");
    response.println("x = x.opener;");
    response.println("if (!x) x = y.parent;");
    response.println("}");
    response.println("}");
    response.println("} catch (e) { }");
    response.println("}");

    response.println("");
    // Reloads this page with a highlight and a message, which the start of execute reads back from
    // highlightFileB64 and directoryHeaderMessageB64.
    response.println("function ReloadWithHighlight(highlightFileB64, directoryHeaderMessageB64) {");
    response.println("window.location.href = \"" + request.getRequest() + "?selectDir=" + selectDir + "&highlightFileB64=\" + highlightFileB64 + \"&nofocus=1&directoryHeaderMessageB64=\" + directoryHeaderMessageB64;");
    response.println("}");

    response.println("");
    // Waits one second before reloading, so the popup it follows can open first.
    response.println("function ReloadWithHighlightDelayed(highlightFileB64, directoryHeaderMessageB64) {");
    response.println("window.setTimeout(function() { ReloadWithHighlight(highlightFileB64, directoryHeaderMessageB64); }, 1000);");
    response.println("}");

    response.println("");
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");

    response.println("function PopupDisplayDiskFile(filePathB64) {");
    // The server time is part of the window name, so each file display opens a new window.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDiskFileContentWeblet?filePathB64=\" + filePathB64, \"PrxDiskFile" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");

    // Lets the filter drop-down submit the multiSelect form with its own action, because that
    // form's default action is the text field filter.
    response.println("function setFileFilterBySelectOption() {");
    response.println("document.multiSelect.action.value = \"setFileFilterBySelectOption\";");
    response.println("document.multiSelect.submit();");
    response.println("}");

    response.println("// -->");
    response.println("</script>");
//--------------------
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator</SPAN></TD>");

    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");

    // The recording icon appears only when it is enabled for the GUI and a start command is
    // configured; the same condition governs its label below.
    if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI()   &&   webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0)
    {
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDynaTrace()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"dynaTrace Recording\"></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    }

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupJavaSetup()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/javaCompiler.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Java Setup and PDF Report Branding\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=9 HEIGHT=1></TD>");

    // The agent configuration icon appears only when the settings key exists.
    if (proxySnifferSettingsKey != null)
    {
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExecAgentConfig()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/execAgentConfig.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Configure and Add Exec Agents\"></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");
    }

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER VALIGN=BOTTOM><A HREF=\"javascript:PopupAnalyseLoadtests()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/analyseLoadtestResult.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Analyse Load Test Results\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?selectDir=" + selectDir + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // -------------------------------------- //
    if (proxySnifferSettingsKey != null)
    {
      // The spacer row spans the icon row's cells: 12 normally, 14 with the settings key, and 16
      // when the recording icon is also shown.
      if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI()   &&   webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0)
      {
        response.println("<TR><TD COLSPAN=16><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      }
      else
      {
        response.println("<TR><TD COLSPAN=14><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      }
    }
    else
    {
      response.println("<TR><TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    }
    // -------------------------------------- //
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
    // Labels follow the same conditions as the icons above, so each label sits under its icon.
    if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI()   &&   webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0)
    {
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">dynaTrace</SPAN></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    }
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Setup</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=9 HEIGHT=1></TD>");
    if (proxySnifferSettingsKey != null)
    {
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Network</SPAN></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");
    }
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Analyse</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    // -------------------------------------- //

    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
  }

  /**
   * Closes the body and document that htmlHeader opened; it must be the last output.
   */
  private void htmlFooter(HttpResponse response)
  {
    response.println("</BODY>");
    response.println("</HTML>");
  }

  //------ some helper functions ---------
  public static String icon(String file)
  {
    // A 20x20 image with no link, used as a placeholder where a row has no action.
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + file + "\" WIDTH=20 HEIGHT=20 BORDER=0>";
  }

  public static String icon(String file, String title)
  {
    // Title and href are placed between quotes without escaping, so callers pass values that
    // contain no double quote.
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + file + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + title + "\">";
  }

  public static String icon(String file, String title, String href)
  {
    // The variant used for almost every action; href may be a URL or a javascript: call.
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + file + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + title + "\"></A>";
  }

  public static String icon(String file, String title, String href, String target)
  {
    // The target attribute names the window or frame the link opens in.
    return "<A HREF=\"" + href + "\" TARGET=\"" + target + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + file + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + title + "\"></A>";
  }

  /**
   * A sized transparent spacer image used for gaps and column padding.
   */
  static String blank(int width, int height)
  {
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0>";
  }

  private static String selected(boolean isSelect)
  {
    // Returns the SELECTED attribute text for an option tag, or an empty string.
    if (isSelect)
    {
      return " SELECTED";
    }
    return "";
  }

  /**
   * Returns " CHECKED DISABLED" when f equals one of the selected Base64 values exactly, otherwise
   * " DISABLED". Comparing the encoded strings works because the checkbox values and the selection
   * come from the same encoder.
   */
  private String checkedDisabled(String f, Vector m)
  {
    for (int x=0; x<m.size(); x++)
    {
      if (f.compareTo((String)m.elementAt(x)) == 0)
      {
        return " CHECKED DISABLED";
      }
    }
    return " DISABLED";
  }

  /**
   * A directory name is accepted only if it is non-empty, contains no ".." and is made up of
   * letters, digits, underscore, hyphen, space and round or square brackets. For example, "Test
   * Run (2)" passes, while "a/b", "a.b" and "x..y" fail.
   */
  public static boolean isValidDirectoryName(String name)
  {
    if (name == null)
    {
      return false;
    }
    if (name.length() == 0)
    {
      return false;
    }
    // Any ".." anywhere is refused, so no name can climb to a parent directory.
    if (name.indexOf("..") >= 0)
    {
      return false;
    }
    for (int i=0; i<name.length(); i++)
    {
      char c = name.charAt(i);
      // Letters are limited to ASCII, so accented letters and separators of any kind are refused.
      if (   !((c >= 'a' && c<= 'z') || (c >= 'A' && c<= 'Z') || (c >= '0' && c<= '9') || (c == '_') || (c == '-') || (c == ' '))
          && !((c == '(') || (c == ')') || (c == '[') || (c == ']')) )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Same rules as isValidDirectoryName, but dots are allowed too. "..", though, is still refused
   * anywhere, so "a..txt" fails while "a.b.txt" passes.
   */
  public static boolean isValidFileName(String name)
  {
    if (name == null)
    {
      return false;
    }
    if (name.length() == 0)
    {
      return false;
    }
    if (name.indexOf("..") >= 0)
    {
      return false;
    }
    for (int i=0; i<name.length(); i++)
    {
      char c = name.charAt(i);
      if (   !((c >= 'a' && c<= 'z') || (c >= 'A' && c<= 'Z') || (c >= '0' && c<= '9') || (c == '_') || (c == '-') || (c == ' ') || (c == '.'))
          && !((c == '(') || (c == ')') || (c == '[') || (c == ']')) )
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the highlight colour when the file equals any entry in the vector, otherwise the
   * normal tree colour.
   */
  private static String getFileBgColor(File fileFile, Vector highlightFileVector)
  {
    for (int w=0; w<highlightFileVector.size(); w++)
    {
      if (fileFile.equals(highlightFileVector.elementAt(w)))
      {
        return SELECT_TREE_BG_COLOR;
      }
    }
    return TREE_BG_COLOR;
  }

  /**
   * Copies source to target in 32 KB blocks; the target is created or truncated.
   */
  public static void copyFile(File source, File target) throws IOException
  {
    BufferedInputStream bufferedInputStream = null;
    BufferedOutputStream bufferedOutputStream = null;
    try
    {
      // If either stream fails to open or a read or write fails, the catch block closes whatever
      // is open and rethrows the same IOException.
      bufferedInputStream = new BufferedInputStream(new FileInputStream(source));
      bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
      byte[] byteArray = new byte[32768];
      int length = byteArray.length;
      int readedBytes = bufferedInputStream.read(byteArray, 0, length);
      while (readedBytes != -1)
      {
        bufferedOutputStream.write(byteArray, 0, readedBytes);
        readedBytes = bufferedInputStream.read(byteArray, 0, length);
      }
      bufferedInputStream.close();
      bufferedOutputStream.close();
    }
    catch (IOException ex)
    {
      if (bufferedInputStream != null)
      {
        try
        {
          bufferedInputStream.close();
        }
        catch (Exception ex2) {}
      }
      if (bufferedOutputStream != null)
      {
        try
        {
          bufferedOutputStream.close();
        }
        catch (Exception ex2) {}
      }
      // Rethrown after closing, so the caller still sees the original failure.
      throw ex;
    }
  }

  /**
   * Builds one column header with down and up sort links. For the File column it also adds the
   * annotation toggle and the filter controls, which reach the server through the multiSelect
   * form.
   */
  private static String displaySortUpDown(HttpRequest request, String sortBy, String selectDir, String sortFilesBy, String sortDirection)
  {
    String javaScriptDown;
    String javaScriptUp;
    StringBuffer stringBuffer = new StringBuffer(512);
    // Every link keeps selectDir, so sorting stays in the current directory.
    String baseUrl = request.getRequest() + "?selectDir=" + selectDir;
    javaScriptDown = baseUrl;
    javaScriptDown +=  "&sortFilesBy=" + sortBy.toLowerCase() + "&sortDirection=down";
    javaScriptUp = baseUrl;
    javaScriptUp +=  "&sortFilesBy=" + sortBy.toLowerCase() + "&sortDirection=up";
    stringBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    stringBuffer.append("<TD NOWRAP><B>" + sortBy + "</B>&nbsp;&nbsp;</TD>");
    String image = "/syteto/webadmininterface/htdocs/sortDown.gif";
    // An arrow uses its highlighted image only when this column is the active sort column and that
    // direction is active.
    if (sortBy.equalsIgnoreCase(sortFilesBy)  &&  sortDirection.equalsIgnoreCase("down"))
    {
      image = "/syteto/webadmininterface/htdocs/sortDownSelected.gif";
    }
    String image2 = "/syteto/webadmininterface/htdocs/sortUp.gif";
    if (sortBy.equalsIgnoreCase(sortFilesBy)  &&  sortDirection.equalsIgnoreCase("up"))
    {
      image2 = "/syteto/webadmininterface/htdocs/sortUpSelected.gif";
    }
    stringBuffer.append("<TD><A HREF=\"" + javaScriptDown + "\"><IMG SRC=\"" + image + "\" WIDTH=19 HEIGHT=14 BORDER=0 ALT=\"\"></A></TD>");
    stringBuffer.append("<TD><A HREF=\"" + javaScriptUp + "\"><IMG SRC=\"" + image2 + "\" WIDTH=19 HEIGHT=14 BORDER=0 ALT=\"\"></A></TD>");

    if (sortBy.equalsIgnoreCase("File"))
    {
      // The up-link and image variables are reused here as the toggle URL, icon path and tooltip.
      javaScriptUp = baseUrl;
      String webAdmineDescriptionDetails = WebAdminHashtable.getString("DirectoryNavigatorDisplayAnnotationDetails", "0");
      if (webAdmineDescriptionDetails.equalsIgnoreCase("1"))
      {
        javaScriptUp += "&displayAnnotationDetails=0";
        // The icon and tooltip show what a click will do: hide when annotations are shown, display
        // when they are hidden.
        image = "/syteto/webadmininterface/htdocs/smallDisplayFileDetailsInfoDisabled.gif";
        image2 = "Hide Annotations / Comments";
      }
      else
      {
        javaScriptUp += "&displayAnnotationDetails=1";
        image = "/syteto/webadmininterface/htdocs/smallDisplayFileDetailsInfo.gif";
        image2 = "Display Annotations / Comments";
      }
      stringBuffer.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      stringBuffer.append("<TD><A HREF=\"" + javaScriptUp + "\"><IMG SRC=\"" + image + "\" WIDTH=16 HEIGHT=14 BORDER=0 TITLE=\"" + image2 + "\"></A></TD>");
    }

    if (sortBy.equalsIgnoreCase("File"))
    {
      String webAdmineFileFilterText = WebAdminHashtable.getString("webAdmineFileFilterText", "");
      // Suffix filters offered in the drop-down; each option's value is "*" plus the suffix.
      String webAdmineFileFilterType[] = {".class", ".java", ".prxdat", ".prxres", ".txt", ".xml", ".zip"};
      // An empty filter, "*" or "*.*" all count as no filter and select the [All Files] option.
      boolean webAdmineFileFilterAllFiles = ((webAdmineFileFilterText.trim().length() == 0)   ||   (webAdmineFileFilterText.trim().equalsIgnoreCase("*"))   ||   (webAdmineFileFilterText.trim().equalsIgnoreCase("*.*")));

      stringBuffer.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      stringBuffer.append("<TD NOWRAP>Filter:</TD>");
      stringBuffer.append("<TD CLASS=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" style=\"padding:1px;margin:0px\" SIZE=12 MAXLENGTH=256 NAME=\"webAdmineFileFilterText\" VALUE=\"" + Lib.toHtmlText(webAdmineFileFilterText) + "\"></TD>");
      stringBuffer.append("<TD CLASS=\"smallFormText\"><SELECT CLASS=\"smallFormText\" style=\"padding:1px;margin:0px\" NAME=\"webAdmineFileFilterOption\" SIZE=\"1\" onchange=\"setFileFilterBySelectOption()\">");
      stringBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"\"" + selected(webAdmineFileFilterAllFiles) + ">[All Files]</OPTION>");
      boolean foundSuffixOption = false;
      for (int w=0; w<webAdmineFileFilterType.length; w++)
      {
        // An option is selected when the current filter ends with its suffix. For example,
        // "Test*.java" selects "*.java".
        if (webAdmineFileFilterText.toLowerCase().endsWith(webAdmineFileFilterType[w]))
        {
          foundSuffixOption = true;
        }
        stringBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"*" + webAdmineFileFilterType[w] + "\"" + selected(webAdmineFileFilterText.toLowerCase().endsWith(webAdmineFileFilterType[w])) + ">*" + webAdmineFileFilterType[w] + "</OPTION>");
      }
      // A filter that matches no suffix and is not "all" gets an extra selected [Specific Files]
      // option carrying the filter text, so the drop-down shows the current state.
      if (  (!foundSuffixOption)   &&   (!webAdmineFileFilterAllFiles)  )
      {
        stringBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" + Lib.toHtmlText(webAdmineFileFilterText) + "\" SELECTED>[Specific Files]</OPTION>");
      }
      stringBuffer.append("</SELECT>");
    }

    stringBuffer.append("</TR></TABLE>");
    return stringBuffer.toString();
  }//end: "private static String displaySortUpDown(...)"

  /**
   * Writes one .class file per plugin variable source known to the proxy admin into dirPath,
   * giving each the stored file time.
   */
  private void createLoadtestPluginClasses(String dirPath) throws IOException
  {
    ProxySnifferVarSourceDataInstance[] varSources;
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    // The variable sources are fetched from the admin for the argument 5; if the array is empty,
    // nothing is written.
    varSources = proxyAdminNetCmd.getVarSourceHandler().getVarSources(5);
    if (varSources.length > 0)
    {
      ProxySnifferVarSourceLoadtestPlugin[] vs = new ProxySnifferVarSourceLoadtestPlugin[varSources.length];
      String classFilePath;
      FileOutputStream fileOutputStream;
      for (int v=0; v<varSources.length; v++)
      {
        // Each entry is cast to the plugin variable source type to reach its class name and byte
        // code.
        vs[v] = (ProxySnifferVarSourceLoadtestPlugin)varSources[v];
        classFilePath = dirPath + fileSeparator + vs[v].getPluginClassName() + ".class";
        fileOutputStream = new FileOutputStream(classFilePath);
        fileOutputStream.write(vs[v].getPluginCode());
        fileOutputStream.close();
        // The stored modification time is restored, so the plugin version comparison sees the
        // original time.
        new File(classFilePath).setLastModified(vs[v].getFileLastModified());
      }
    }
  }

  /**
   * Writes three files into dirPath: the admin's Kerberos configuration, saved as active, and the
   * admin's text files krb5.conf and krb5LoginModule.conf, copied line by line.
   */
  private void createKerberosFiles(String dirPath) throws IOException
  {
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    KerberosConfig kerberosConfig = proxyAdminNetCmd.getKerberosConfig();
    // The configuration is marked active before writing, so the saved copy is active whatever the
    // admin's state is.
    kerberosConfig.setActive(true);
    kerberosConfig.writeObjectToFile(new File(dirPath + fileSeparator + "kerberos.conf"), true);
    Vector content;
    // Each text file is read from the admin as a vector of lines and rewritten with the platform
    // line ending.
    content = proxyAdminNetCmd.readAsciiTextFile("krb5.conf");
    PrintWriter printWriter = new PrintWriter(new FileWriter(dirPath + fileSeparator + "krb5.conf"));
    for (int c=0; c<content.size(); c++)
    {
      printWriter.println((String)content.elementAt(c));
    }
    printWriter.close();
    content = proxyAdminNetCmd.readAsciiTextFile("krb5LoginModule.conf");
    printWriter = new PrintWriter(new FileWriter(dirPath + fileSeparator + "krb5LoginModule.conf"));
    for (int c=0; c<content.size(); c++)
    {
      printWriter.println((String)content.elementAt(c));
    }
    printWriter.close();
  }

  /**
   * Canonical comparison with a trailing separator, so /tests/../other is resolved before the test
   * and a sibling such as /tests2/x does not match /tests/.
   */
  private static boolean isInsideTopDir(File f) throws IOException
  {
    // The separator is appended only when missing, which covers a top directory that is a
    // filesystem root.
    String base = new File(TOP_DIR).getCanonicalPath();
    if (!base.endsWith(File.separator))
    {
      base += File.separator;
    }
    // The top directory itself, whose canonical path has no trailing separator, does not pass this
    // test; only what lies inside it does.
    return f.getCanonicalPath().startsWith(base);
  }

  /** True if the file lies in the directory tree or in the trash that the navigator shows. */
  static boolean isInsideTopOrTrashDir(File f) throws IOException
  {
    // Example: with trash /data/trash, /data/trash/a.txt passes and /data/trashbin/a.txt does not.
    // The trash directory itself fails the second test, like the top directory in isInsideTopDir.
    return isInsideTopDir(f) || f.getCanonicalPath().startsWith(new File(TRASH_DIR).getCanonicalPath() + File.separator);
  }

  /**
   * Hashes only the file name, for use as an anchor name that is free of path characters. Row
   * anchors and scroll targets are both built here, so they always match.
   */
  private String createMD5fromFileName(File f)
  {
    // The MD5 helper computes the hash on calc, and toString returns the text used in the anchor.
    MD5 md5Obj = new MD5(f.getName());
    md5Obj.calc();
    return md5Obj.toString();
  }

}

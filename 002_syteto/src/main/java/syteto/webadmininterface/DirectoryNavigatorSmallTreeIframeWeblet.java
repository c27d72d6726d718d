package syteto.webadmininterface;

import java.io.File;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * The small directory tree of the store, load and export pages: the folders under the MyTests
 * directory. Clicking a folder makes it the current project directory of the user (where the
 * page stores its files) and then runs the JavaScript of javascriptSelectActionB64, if any.
 */
public class DirectoryNavigatorSmallTreeIframeWeblet implements HttpdWebletInterface
  {
  private static final byte[] ACTION_KEY = newActionKey();

  private static byte[] newActionKey()
    {
    byte[] key = new byte[32];
    new SecureRandom().nextBytes(key);
    return key;
    }

  private static String actionToken(String javascriptSelectActionB64)
    {
    try
      {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(ACTION_KEY, "HmacSHA256"));
      return new BigInteger(1, mac.doFinal(javascriptSelectActionB64.getBytes("UTF-8"))).toString(16);
      }
    catch (GeneralSecurityException | java.io.UnsupportedEncodingException e)
      {
      throw new IllegalStateException(e);
      }
    }

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
    {
    String topDir = WebAdmin.getMyTestsPath();
    WebUserContext context = WebUserContextFilter.getWebUserContext(request);
    String javascriptSelectActionB64 = request.getParameterString("javascriptSelectActionB64");

    String selectDirB64 = request.getParameterString("selectDir");
    if (selectDirB64.length() > 0)
      {
      String selectDir = Base64Decoder.decodeForCGI(selectDirB64);
      // only folders inside the MyTests directory can be selected
      if (new File(selectDir).isDirectory() && new File(selectDir).getCanonicalPath().startsWith(new File(topDir).getCanonicalPath()))
        context.setCurrentProjectDirectory(selectDir);
      }
    String currentDir = context.getCurrentProjectDirectory();
    if (currentDir == null || !new File(currentDir).isDirectory())
      {
      currentDir = topDir;
      context.setCurrentProjectDirectory(currentDir);
      }

    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\"", request));
    if (selectDirB64.length() > 0 && javascriptSelectActionB64.length() > 0
        && MessageDigest.isEqual(actionToken(javascriptSelectActionB64).getBytes("UTF-8"), request.getParameterString("actionToken").getBytes("UTF-8")))
      {
      response.println("<script type=\"text/javascript\">");
      response.println(Base64Decoder.decodeForCGI(javascriptSelectActionB64));
      response.println("</script>");
      }
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    printDir(request, response, new File(topDir), 0, currentDir, javascriptSelectActionB64);
    response.println("</TABLE>");
    response.println("</BODY>");
    response.println("</HTML>");
    }

  private void printDir(HttpRequest request, HttpResponse response, File dir, int depth, String currentDir, String javascriptSelectActionB64)
    {
    String url = request.getRequest() + "?selectDir=" + Base64Encoder.encodeForCGI(dir.getPath());
    if (javascriptSelectActionB64.length() > 0)
      url += "&javascriptSelectActionB64=" + javascriptSelectActionB64 + "&actionToken=" + actionToken(javascriptSelectActionB64);
    String name = Lib.toHtmlText(dir.getName());
    if (dir.getPath().equals(currentDir))
      name = "<B>" + name + "</B>";
    response.println("<TR><TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + (1 + depth * 16) + " HEIGHT=1>"
        + "<A HREF=\"" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\">" + name + "</A></TD></TR>");
    File[] subDirs = dir.listFiles();
    if (subDirs == null)
      return;
    Arrays.sort(subDirs);
    for (int i = 0; i < subDirs.length; i++)
      if (subDirs[i].isDirectory())
        printDir(request, response, subDirs[i], depth + 1, currentDir, javascriptSelectActionB64);
    }
  }

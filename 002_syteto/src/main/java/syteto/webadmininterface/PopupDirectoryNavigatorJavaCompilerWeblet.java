package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

/**
* Compiles a Java source of the project navigator (filePathB64) with the JDK's compiler, by the
* class path and options of the Java setup; the class files go beside the source. The messages
* of the compiler are shown; on success the navigator (the opener, showing selectDirB64) is
* reloaded so that it lists the class.
*/
public class PopupDirectoryNavigatorJavaCompilerWeblet implements HttpdWebletInterface
{
public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception
  {
  String selectDirB64 = httpRequest.getParameterString("selectDirB64");
  String filePath = Base64Decoder.decodeForCGI(httpRequest.getParameterString("filePathB64"));
  File sourceFile = new File(filePath);

  SssiGetHtmlBody.popupHead(httpRequest, httpResponse, "Compile " + Lib.toHtmlText(sourceFile.getName()));
  httpResponse.println("<SPAN CLASS=\"subtit\">Compile " + Lib.toHtmlText(filePath) + "</SPAN><BR>");
  httpResponse.println("<HR SIZE=1>");

  JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
  if (!sourceFile.isFile() || !sourceFile.getName().endsWith(".java"))
    httpResponse.println("<FONT COLOR=\"RED\"><B>Error: no Java source file</B></FONT><BR>");
  else if (compiler == null)
    httpResponse.println("<FONT COLOR=\"RED\"><B>Error: no Java compiler - the web admin must run on a JDK</B></FONT><BR>");
  else
    {
    WebAdminJavaSetup setup = WebAdmin.getWebAdminJavaSetup();
    Vector<String> args = new Vector<String>();
    if (setup.javacClasspath.length() > 0)
      {
      args.addElement("-classpath");
      args.addElement(setup.javacClasspath);
      }
    args.addElement("-d");
    args.addElement(sourceFile.getAbsoluteFile().getParent());
    StringTokenizer options = new StringTokenizer(setup.javacOptions);
    while (options.hasMoreTokens())
      args.addElement(options.nextToken());
    args.addElement(sourceFile.getAbsolutePath());

    ByteArrayOutputStream messages = new ByteArrayOutputStream();
    int rc = compiler.run(null, messages, messages, args.toArray(new String[0]));
    if (rc == 0)
      {
      httpResponse.println("<B>" + Lib.toHtmlText(sourceFile.getName()) + " compiled</B><BR>");
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      httpResponse.println("if (window.opener && !window.opener.closed) window.opener.location.replace(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?selectDir=" + toJsStringContent(selectDirB64) + "\");");
      httpResponse.println("// -->");
      httpResponse.println("</script>");
      }
    else
      httpResponse.println("<FONT COLOR=\"RED\"><B>Compilation of " + Lib.toHtmlText(sourceFile.getName()) + " failed</B></FONT><BR>");
    if (messages.size() > 0)
      httpResponse.println("<PRE>" + Lib.toHtmlText(messages.toString()) + "</PRE>");
    }

  httpResponse.println("<BR><FORM style=\"display: inline\" ACTION=\"\" onsubmit=\"return PopupWindowClose();\"><INPUT TYPE=SUBMIT VALUE=\"Close\"></FORM>");
  httpResponse.println("</BODY>");
  httpResponse.println("</HTML>");
  }

private static String toJsStringContent(String s)
  {
  String text = String.valueOf(s);
  StringBuilder sb = new StringBuilder();
  for (int i = 0; i < text.length(); i++)
    {
    char c = text.charAt(i);
    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
      sb.append(c);
    else
      sb.append(String.format("\\u%04x", (int) c));
    }
  return sb.toString();
  }
}

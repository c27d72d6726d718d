package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.util.Vector;

/**
 * Weblet for the variable handler iframe of a data record; the helpers below build HTML fragments
 * and create variable assigners across the recorded data records.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {
  
  /**
   * Copies the given assigner onto every HTTP data record whose request header contains its
   * replace text, keeping its recorded value, occurrence position and value action but using each
   * matching record's own id. The named variable must already exist in the handler, because its
   * result is used without a null check.
   */
  private static void assignVarToAllHttpRequestHeaderTextPattern( DisplayListCache displayListCache, ProxySnifferVarHandler proxySnifferVarHandler, ProxySnifferVarAssignerRequestHeaderTextPattern newVarAssigner)
  {
     ProxySnifferVar item;
     item = proxySnifferVarHandler.getVar(newVarAssigner.getVarName());
     
     DisplayListCacheItem[] itemList = displayListCache.getItemList();
     
     for (int n=0; n<itemList.length; n++)
     {
       // Records that are not HTTP data, or that have no request, are skipped before the header is
       // searched.
       if (itemList[n].getProxyDataRecord().isDataTypeHttpData())
          if (itemList[n].getProxyDataRecord().hasHttpRequest())
            if (itemList[n].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(newVarAssigner.getReplaceText()))
            {
               item.addVarAssigner( new ProxySnifferVarAssignerRequestHeaderTextPattern(newVarAssigner.getVarName(), itemList[n].getProxyDataRecord().getId(), newVarAssigner.getReordedValue(), 
                                                                                                            newVarAssigner.getReplaceText(), newVarAssigner.getReplaceOccurrencePosition(), newVarAssigner.getValueAction()) );
            }
     }
  }
  
  /**
   * Same as the assigner-based variant, but the new assigners get occurrence position 0 and value
   * action 0; position 0 is the "all" choice offered by selectReplacePosition.
   */
  private static void assignVarToAllHttpRequestHeaderTextPattern( DisplayListCache displayListCache, ProxySnifferVarHandler proxySnifferVarHandler, String varname, String reordedValue, String replaceText)
  {
     ProxySnifferVar item;
     
     item = proxySnifferVarHandler.getVar(varname);
     
     DisplayListCacheItem[] itemList = displayListCache.getItemList();
     
     for (int n=0; n<itemList.length; n++)
     {
       if (itemList[n].getProxyDataRecord().isDataTypeHttpData())
         if (itemList[n].getProxyDataRecord().hasHttpRequest())
            if (itemList[n].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(replaceText))
            {
               item.addVarAssigner( new ProxySnifferVarAssignerRequestHeaderTextPattern(varname, itemList[n].getProxyDataRecord().getId(), reordedValue, replaceText, 0, 0) );
            }
     }
  }
  
  /**
   * Builds a variable name from free text: only ASCII letters and digits are kept, a "v" is put in
   * front and the first kept character is uppercased. For example "sess-ID" gives "vSessID". If
   * the text has no usable characters the result is just "v".
   */
  public static String proposeUniqueVarName(String varname, ProxySnifferVarHandler proxySnifferVarHandler)
  {
    StringBuffer result = new StringBuffer();
    
    char c;
    
    for(int n=0; n<varname.length(); n++)
    {
      c = varname.charAt(n);
      
      if ((c>='A') && (c<='Z')) result.append(c);
      else if ((c>='a') && (c<='z')) result.append(c);
      else if ((c>='0') && (c<='9')) result.append(c);
    }
    
    String varName = result.toString();
    
    String baseName = "v"+varName;
    // The "v" prefix makes the length at least 1, so this test only skips the uppercase step when
    // nothing was kept.
    if (baseName.length()>=2)
      baseName = baseName.substring(0, 1) + baseName.toUpperCase().charAt(1) + baseName.substring(2);
    
    // On a clash with an existing variable or a Java keyword, suffixes are tried from "_1" upward,
    // e.g. "vSessID_1", then "vSessID_2". The loop ends only once a free name is found.
    if ((proxySnifferVarHandler.getVar(baseName) != null) || (ProxySnifferVarHandler.isJavaKeyword(baseName)))
    {
      int i = 1;
      while(true)
      {
        String newName = baseName + "_" + i;
        
        if (proxySnifferVarHandler.getVar(newName) == null)
        {
          baseName = newName;
          break;
        } else i++;
      }
    }
    
    return baseName;
  }
  
  /**
   * Returns baseName if it is free. Otherwise suffixes start at "_2", because i is incremented
   * before the first one is built: "vX" taken gives "vX_2". This differs from
   * proposeUniqueVarName, which starts at "_1".
   */
  private static String getNewVarName(ProxySnifferVarHandler proxySnifferVarHandler, String baseName)
  {
    String varName = baseName;
    
    int i = 1;
    while (true)
    {
      if (proxySnifferVarHandler.getVar(varName) != null)
      {
        i++;
        varName = baseName + "_" + i;
      } else return varName;
    }
  }
  
  
  /**
   * Lists candidate input files in the current project directory. An empty array comes back when
   * no project directory is set, or when the path does not exist or is not a directory. The order
   * is whatever File.listFiles gives, which is not sorted.
   */
  private String[] doDirectoryLoopupForInputFiles(HttpRequest httpRequest)
  {
    Vector<String> result = new Vector<String>();
    String filenameLc;
    
    String inputFileDirectory = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    if (inputFileDirectory == null) return new String[0];
    
    File inputFileDir = new File(inputFileDirectory);
    if (!(inputFileDir.exists())) return new String[0];
    if (!(inputFileDir.isDirectory())) return new String[0];
    
    File[] list = inputFileDir.listFiles();
    
    for (int fc=0; fc<list.length; fc++)
    {
      if (ProxySnifferVarSourceTextfile.isValidFileName(list[fc].getName()))
      {
        // Extensions are compared in lowercase, so "DATA.ZIP" is excluded just like "data.zip".
        filenameLc = list[fc].getName().toLowerCase();
        
        if ((!(filenameLc.endsWith(".class"))) && (!(filenameLc.endsWith(".java"))) && (!(filenameLc.endsWith(".zip"))) && (!(filenameLc.endsWith(".xml"))) &&
            (!(filenameLc.endsWith(".prxres"))) && (!(filenameLc.endsWith(".prxdat"))) && (!(filenameLc.endsWith(".prxscn"))) &&
            (!(filenameLc.endsWith(".exe"))) && (!(filenameLc.endsWith(".bat"))) && (!(filenameLc.endsWith(".pdf"))) && (!(filenameLc.endsWith(".doc"))) && (!(filenameLc.endsWith(".docx"))) && 
            (!(filenameLc.endsWith(".gif"))) && (!(filenameLc.endsWith(".jpg"))) && (!(filenameLc.endsWith(".bmp"))) && (!(filenameLc.endsWith(".dll"))) && (!(filenameLc.endsWith(".jar"))) )
          result.addElement(list[fc].getName());
      }
    }
    
    String[] r = new String[result.size()];
    for(int n=0; n<result.size(); n++)
      r[n] = (String)result.elementAt(n);
    
    return r;
  }
  
  
  /**
   * Prints a fixed worked example. With delimiters = and " the example line splits into "...
   * call(", "listener?sessID", "5668BC9D", ..., so token 3 is 5668BC9D. If one example value here
   * is changed, the others must be changed to match.
   */
  private static void displayHintExtractVarFromTextLinePattern(HttpResponse httpResponse)
  {
    httpResponse.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    httpResponse.println("<IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
    httpResponse.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>");
    String fs = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Text Line:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">contains text</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Search Text:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">(&quot;listener?sessID</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Extract Var on:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">located line</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Token Delimiters:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">=&quot;</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">Extract Token No.:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\""+fs+"\">3</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3><IMG SRC=\""+"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    httpResponse.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD></TR></TABLE></CENTER>");
  } // displayHintExtractVarFromTextLinePattern
  
  /**
   * Value 0 means all occurrences and 1 to 9 a single occurrence. A selected value outside 0..9
   * marks no option, so the browser shows the first one, "all".
   */
  private String selectReplacePosition(String name, int selected)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT class=\"smallFormText\" NAME=\""+name+"\" SIZE=\"1\">");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"0\""+selected(selected==0)+">all</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"1\""+selected(selected==1)+">1</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"2\""+selected(selected==2)+">2</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"3\""+selected(selected==3)+">3</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"4\""+selected(selected==4)+">4</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"5\""+selected(selected==5)+">5</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"6\""+selected(selected==6)+">6</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"7\""+selected(selected==7)+">7</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"8\""+selected(selected==8)+">8</OPTION>");
    sb.append("<OPTION class=\"smallFormText\" VALUE=\"9\""+selected(selected==9)+">9</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Offers offsets from -366 to +366 days with 0 preselected, e.g. "+5 days", "-1 day". Focusing
   * the list checks the eighth initialValueType radio of askCreateNewVarForm, so that form must
   * keep its radios in that order.
   */
  private String selectDaysOffset(String name)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\" onFocus=\"document.askCreateNewVarForm.initialValueType[7].checked=true;\">");
    for(int n=-366; n<=366; n++)
       if (n==0) sb.append("<OPTION VALUE=\"0\" class=\"smallFormText\" SELECTED>0 [none]</OPTION>");
       else
       {
         String unit = "days";
         if ((n==-1) || (n==1)) unit = "day";
         String displayName = ((n>0)?"+":"") + (n+" "+unit);
         sb.append("<OPTION VALUE=\""+n+"\" class=\"smallFormText\">"+displayName+"</OPTION>");
       }  
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * Column 1 of ZoneTime.timeZoneArray serves as both value and label. The match ignores case, and
   * selected must not be null.
   */
  private String selectTimeZone(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\" onFocus=\"document.askCreateNewVarForm.initialValueType[7].checked=true;\">");
    for(int n=0; n<ZoneTime.timeZoneArray.length; n++)
       sb.append("<OPTION VALUE=\""+ZoneTime.timeZoneArray[n][1]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(ZoneTime.timeZoneArray[n][1]))+">"+ZoneTime.timeZoneArray[n][1]+"</OPTION>");
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * A null selection becomes "", which selects the OS default entry whose submitted value is
   * empty. A stored name equal to the default charset instead selects the explicit entry further
   * down.
   */
  private String selectCharset(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    if (selected==null) selected = "";
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\">");
    sb.append("<OPTION VALUE=\""+""+"\" class=\"smallFormText\""+selected(selected.length()==0)+">[OS default: "+Lib.getDefaultCharset()+" on this system]</OPTION>");
    sb.append("<OPTION VALUE=\""+"ISO-8859-1"+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase("ISO-8859-1"))+">ISO-8859-1</OPTION>");
    sb.append("<OPTION VALUE=\""+"UTF-8"+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase("UTF-8"))+">UTF-8</OPTION>");
    sb.append("<OPTION VALUE=\""+Lib.getDefaultCharset()+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(Lib.getDefaultCharset()))+">"+Lib.getDefaultCharset()+"</OPTION>");
    // The separator is disabled so it can never be submitted.
    sb.append("<OPTION VALUE=\""+""+"\" disabled class=\"smallFormText\">----------</OPTION>");
    
    String[] charsetList = Lib.getCharsetList();
    
    for (int n=0; n<charsetList.length; n++)
      sb.append("<OPTION VALUE=\""+charsetList[n]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(charsetList[n]))+">"+charsetList[n]+"</OPTION>");
      
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
  
  /**
   * Unlike selectCharset, a null selection defaults to UTF-8 here. An empty string still selects
   * the OS default entry.
   */
  private String selectXMLCharset(String name, String selected)
  {
    StringBuffer sb = new StringBuffer();
    
    if (selected==null) selected = "UTF-8";
    
    sb.append("<SELECT NAME=\""+name+"\" SIZE=\"1\" class=\"smallFormText\">");
    sb.append("<OPTION VALUE=\""+""+"\" class=\"smallFormText\""+selected(selected.length()==0)+">[OS default: "+Lib.getDefaultCharset()+" on this system]</OPTION>");
    sb.append("<OPTION VALUE=\""+""+"\" disabled class=\"smallFormText\">----------</OPTION>");
    
    String[] charsetList = Lib.getCharsetList();
    
    for (int n=0; n<charsetList.length; n++)
      sb.append("<OPTION VALUE=\""+charsetList[n]+"\" class=\"smallFormText\""+selected(selected.equalsIgnoreCase(charsetList[n]))+">"+charsetList[n]+"</OPTION>");
      
    sb.append("</SELECT>");
    
    return sb.toString();
  }
  
}

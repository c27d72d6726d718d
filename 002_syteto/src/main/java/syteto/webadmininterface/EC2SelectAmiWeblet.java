/*
 * Renders an HTML popup that lists Amazon EC2 machine images (AMIs) so the user can pick one for a
 * load generator. execute reads EC2Config, builds an EC2 client (through a proxy if configured),
 * and resolves the region named by the selectedEndpoint parameter. It then writes the header, a
 * radio form that toggles version filtering, a table of matching images, and the footer, in that
 * order. WebAdmin.oldCompatibleVersionList is read once and used twice: for the radio label and as
 * extra version strings when filtering. Clicking an AMI ID runs the header's CopyAmiIdToParent
 * script, which submits the ID to the opener window's LaunchAmiForm and closes the popup.
 */
package syteto.webadmininterface;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.ProductCode;
import com.amazonaws.services.ec2.model.Region;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Holds no fields, so each request is handled entirely inside execute using only its parameters
 * and static lookups.
 */
public class EC2SelectAmiWeblet implements HttpdWebletInterface {

  /**
   * Writes the whole page into httpResponse. The header must go first and the footer last, because
   * the body content sits between the tags they open and close.
   */
  @Override
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties defaultProperties) throws Exception {
    
    // Without a license key, demo mode is off. In demo mode, images without product codes are
    // shown greyed out and cannot be selected.
    boolean isDemo = false; if (ProxySnifferSettings.key!=null) isDemo = ProxySnifferSettings.key.isOnlyDemo();
    
    // Compared case-insensitively with each region endpoint below. If nothing matches, the region
    // name stays "???" and the client keeps the configured or default endpoint.
    String selectedEndpoint = httpRequest.getParameterString("selectedEndpoint");
    
    String selectPrxVersion = httpRequest.getParameterString("selectPrxVersion");
    // An empty parameter means exact filtering. Only the value "exact" turns on the version
    // filter; any other value lists all versions, and unless it is "any", no radio button is
    // checked.
    if (selectPrxVersion.length()==0) selectPrxVersion = "exact";
    
    // read EC2 setup
    EC2Config ec2Config = EC2Config.readFromFile();

    // Setup Amazon SDK
    BasicAWSCredentials aws = new BasicAWSCredentials(ec2Config.getAwsAccessKeyId(), ec2Config.getAwsSecretKey());
    // Both timeouts are in milliseconds: 120000 ms is 2 minutes, for connecting and for waiting on
    // socket data.
    ClientConfiguration clientConfig = new ClientConfiguration();
    clientConfig.setConnectionTimeout(120000); // 2 minutes
    clientConfig.setSocketTimeout(120000);     // 2 minutes
    // Proxy host and port are always set together. Username and password are only set when
    // non-empty, so an unauthenticated proxy needs no credentials.
    if (ec2Config.getUseProxy()) {
      clientConfig.setProxyHost(ec2Config.getProxyHost()); clientConfig.setProxyPort(ec2Config.getProxyPort());
      if (ec2Config.getProxyAuthUsername().length()>0) clientConfig.setProxyUsername(ec2Config.getProxyAuthUsername());
      if (ec2Config.getProxyAuthPassword().length()>0) clientConfig.setProxyPassword(ec2Config.getProxyAuthPassword());
    }
    AmazonEC2Client ec2client = new AmazonEC2Client(aws, clientConfig);
    // The configured endpoint applies to the region lookup just below. A matching region endpoint
    // then replaces it for the image query.
    if (ec2Config.getServiceEndpoint().length()>0) ec2client.setEndpoint(ec2Config.getServiceEndpoint());

    // get a list of all Amazon Datacenter-Regions
    String regionName = "???";
    DescribeRegionsResult describeRegionsResult = ec2client.describeRegions();
    Region[] emptyRegions = new Region[0];
    // Passing a zero-length Region array makes toArray allocate a correctly typed array of the
    // list's size.
    Region[] regionList   = describeRegionsResult.getRegions().toArray(emptyRegions);
    // Regions are sorted by name in reverse before searching, so if several entries share an
    // endpoint, the first one in that order supplies the region name.
    EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(regionList);
    for (int i=0; i<regionList.length; i++) {
      if (regionList[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
        // Break after the first match so later entries cannot overwrite the chosen endpoint.
        regionName = regionList[i].getRegionName(); ec2client.setEndpoint(regionList[i].getEndpoint()); break;
      }
    }

    // Load Generator Version
    StringTokenizer st = new StringTokenizer("V4.6-Z","V.-");
    // Splitting "V4.6-Z" on the delimiters V, "." and "-" gives "4", "6" and "Z". These become the
    // label "4.6-Z" and the lowercase search string "46-z".
    String  majorVersion = st.nextToken();
    String  minorVersion = st.nextToken();
    String  subVersion   = st.nextToken();

    // HTML-Form
    htmlHeader(httpRequest, httpResponse, selectedEndpoint, regionName);
    httpResponse.println("The following list shows the AMIs for all Load Generators available in the Amazon Cloud - in the Datacenter Region '"+Lib.toHtmlText(regionName)+"'.<BR>");
    httpResponse.println("Select the AMI by clicking on the <B>AMI ID</B>.<BR>");
    
    // Search Parameters
    httpResponse.println("<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=\"POST\">");

    // Carries the region through the POST that a radio click triggers, so the reloaded page
    // queries the same region.
    httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
    
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px\">");
    httpResponse.println("<TR>");
    String version = "";
    // Each item contributes its full version string to the label here and its compatible
    // major/minor/sub parts to the filter further down.
    EC2oldCompatibleVersionItem[] oldVerList = WebAdmin.oldCompatibleVersionList.getAllItems();
    for (int i=0; i<oldVerList.length; i++) {
      // Every item is prefixed with ", ", so the label reads "4.6-Z" followed by one ", version"
      // per compatible entry.
      version += ", "+oldVerList[i].getFullVersionString();
    }
    // Each radio submits the form on click, reloading this page by POST with the new filter value
    // and the hidden endpoint.
    httpResponse.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"selectPrxVersion\" VALUE=\"exact\""+checked(selectPrxVersion.equalsIgnoreCase("exact"))+" onclick=\"this.form.submit();\"></TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;<B>Compatible to Proxy Sniffer Version "+majorVersion+"."+minorVersion+"-"+subVersion+version+"</B>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    httpResponse.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"selectPrxVersion\" VALUE=\"any\""+checked(selectPrxVersion.equalsIgnoreCase("any"))+" onclick=\"this.form.submit();\"></TD>");
    httpResponse.println("<TD NOWRAP>&nbsp;All Proxy Sniffer Versions (some AMIs may be incompatible)</TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");

    httpResponse.println("</FORM>");
    
    //================================================================================================================================================================
    
    // get a list of all AMIs
    DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();
    // Only images owned by the accounts in EC2ConfigWeblet.EC2_OWNER_LIST are requested.
    describeImagesRequest.setOwners(EC2ConfigWeblet.EC2_OWNER_LIST);
    DescribeImagesResult describeImagesResult = ec2client.describeImages(describeImagesRequest);
    Image[] images = describeImagesResult.getImages().toArray(new Image[0]);
    
    // display AMI list
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px\">");
    httpResponse.println("<TR>");
     httpResponse.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>AMI ID</B></TD>");
     httpResponse.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Manifest</B></TD>");
     httpResponse.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Product Code</B></TD>");
     httpResponse.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Licensing Information</B></TD>");
    httpResponse.println("</TR>");
    for (int i=0; i<images.length; i++) {
      // Images in any state other than "available" are skipped silently.
      if (images[i].getState().equalsIgnoreCase("available")) {
        // Matching is case-insensitive on the image location. Images whose location contains the
        // GUI marker are left out of the list.
        if (images[i].getImageLocation().toLowerCase().indexOf("ProxySnifferGUI".toLowerCase())==-1) { // do not display GUI-Servers
          
          // check prx-version, if all versions should not be allowed
          if (selectPrxVersion.equalsIgnoreCase("exact")) {
              
            // which version should we search for in image location
            String verStr = (majorVersion+minorVersion+"-"+subVersion).toLowerCase();

            // check that as well
            if (images[i].getImageLocation().toLowerCase().indexOf(verStr)==-1) {

              // check for compatible versions
              int cnt = 0;
              // The current version string such as "46-z" was not found in the location. Each
              // compatible entry is then tried as major+minor+"-"+sub in lowercase, and the first
              // substring hit keeps the image.
              boolean found = false;
              for (;cnt<oldVerList.length; cnt++) {

                // which version should we search for in image location
                verStr = (oldVerList[cnt].getCompatiblePrxMajorVersion()+oldVerList[cnt].getCompatiblePrxMinorVersion()+"-"+oldVerList[cnt].getCompatiblePrxSubVersion()).toLowerCase();

                // check that as well
                if (images[i].getImageLocation().toLowerCase().indexOf(verStr) >= 0) {
                  // One match is enough, so the search stops at the first compatible version.
                  found = true; break;
                }
              }

              // not found
              if (!found) continue;
            }
          }
          
          // get product codes
          boolean productCodeAvailable = false;
          // Having any product code decides three things: whether demo users may select the image,
          // what the code column shows, and which licensing text appears.
          ProductCode[] productCodes = images[i].getProductCodes().toArray(new ProductCode[0]);
          if (productCodes.length>0) productCodeAvailable = true;
          
          // display this AMI
          httpResponse.println("<TR>");
          
            // AMI
            if ((!productCodeAvailable)&&(isDemo)) {
              // Demo mode with no product code: the ID and location are printed in grey without a
              // link.
              httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\"><FONT COLOR=\"#888888\">"+Lib.toHtmlText(images[i].getImageId())+"</FONT></TD>");
              httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\"><FONT COLOR=\"#888888\">"+formatImageLocation(images[i].getImageLocation())+"</FONT></TD>");
            }
            else {
              // The link calls CopyAmiIdToParent, which is defined in the header script and hands
              // the ID to the opener window.
              httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\"><A HREF=\"javascript:CopyAmiIdToParent('"+images[i].getImageId()+"')\">"+Lib.toHtmlText(images[i].getImageId())+"</A></TD>");
              httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\">"+formatImageLocation(images[i].getImageLocation())+"</TD>");
            }
            
            // Product Codes
            if (productCodeAvailable) {
              httpResponse.print("<TD NOWRAP class=\"blackBorderBlack\">");
              // Product code IDs are HTML-escaped and joined with ", ", with no separator before
              // the first.
              for (int j=0; j<productCodes.length; j++) {
                if (j>0) httpResponse.print(", ");
                httpResponse.print(Lib.toHtmlText(productCodes[j].getProductCodeId()));
              }
              httpResponse.println("</TD>");
            }
            else httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\">---</TD>");
            
            // Licensing Information
            if (!productCodeAvailable) httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\">Professional Edition only + Unlimited Short Time License required</TD>");
            else                       httpResponse.println("<TD NOWRAP class=\"blackBorderBlack\">Can be instantly rented per hour - Free Edition &amp; Professional Edition are supported</TD>");

          httpResponse.println("</TR>");
        }
      }
    }
    // The table is closed even when no image passed the filters; in that case it holds only the
    // heading row.
    httpResponse.println("</TABLE>");
    
    // Closes the BODY and HTML tags that htmlHeader opened.
    htmlFooter(httpResponse);
  }

  /**
   * Writes the HEAD, the BODY tag, the JavaScript helpers and a title bar with Help, Refresh and
   * Close icons. Call it before any page content.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, String endpoint, String regionName) throws IOException {
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse.println("<TITLE>PRX: Select Amazon AMI</TITLE>");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    // SssiGetHtmlBody builds the BODY tag for this request, with blue link and visited-link
    // colours.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
      httpResponse.println("window.focus();");
      httpResponse.println("function PopupWindowAboutProxySniffer() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupHelp() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAmazonLoadGenerators.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupNotImplemented() {");
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
      httpResponse.println("}");
      httpResponse.println("function PopupEC2() {");
      // The window name ends in the current time in milliseconds, so each click opens a new window
      // instead of reusing an old one.
      httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+Base64Encoder.encodeForCGI("http://www.vendor.example/ec2.html")+"\", \"EC2"+System.currentTimeMillis()+"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
      httpResponse.println("}");
      // Needs the opener page to have a form named LaunchAmiForm with a launchAmiID field. The
      // script fills that field, submits the form, then closes this popup.
      httpResponse.println("function CopyAmiIdToParent(amiId) {");
      httpResponse.println("opener.document.LaunchAmiForm.launchAmiID.value = amiId;");
      httpResponse.println("opener.document.LaunchAmiForm.submit();");
      httpResponse.println("PopupWindowClose();");
      httpResponse.println("}");
      httpResponse.println("function PopupWindowClose() {");
      // Returns focus to the opener only if it still exists and is open, then closes this popup.
      httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      httpResponse.println("window.close();");
      httpResponse.println("}");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    
    // projectInfo
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
      httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      // The city name from translateRegionToCityName is appended straight after the quoted region
      // name, so any spacing must come from that method.
      httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Select Amazon AMI - Region '"+Lib.toHtmlText(regionName)+"'"+EC2ConfigWeblet.translateRegionToCityName(regionName)+"</B></FONT></TD>");
      httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
          httpResponse.println("<TR>");
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
            // Refresh reloads by GET with only selectedEndpoint, so selectPrxVersion falls back to
            // "exact". The endpoint is URL-encoded for the query and then HTML-escaped for the
            // attribute.
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\""+httpRequest.getRequest()+"?selectedEndpoint="+Lib.toHtmlText(URLEncoder.encode(endpoint, "UTF-8"))+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
          httpResponse.println("</TR>");
          httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
          httpResponse.println("<TR>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
            httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
            httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
          httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
      httpResponse.println("</TD>");
    httpResponse.println("</TR></TABLE>");
    httpResponse.println("<HR SIZE=1>");
    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
  }

  /**
   * Splits on "-" and keeps the dashes as tokens, so the output rebuilds the whole location with
   * each piece HTML-escaped. Tokens ending in "vu" or "win64" (case-insensitive) are bolded. For
   * example, "dir/img-4vu-x" yields "dir/img", "-", "4vu", "-", "x", and only "4vu" is wrapped in
   * B tags.
   */
  private String formatImageLocation(String imageLocation) {
    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(imageLocation, "-", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ((token.toLowerCase().endsWith("vu"))||(token.toLowerCase().endsWith("win64"))) sb.append("<B>"+Lib.toHtmlText(token)+"</B>");
      else                                                                               sb.append(Lib.toHtmlText(token));
    }
    return sb.toString();
  }
  
  /**
   * Closes only the BODY and HTML tags; every table opened earlier must already be closed.
   */
  private void htmlFooter(HttpResponse httpResponse) {
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }

  /**
   * Returns the attribute with a leading space, or an empty string, so it can be appended directly
   * inside an OPTION tag.
   */
  private static String selected(boolean b) {
    if (b) return " SELECTED";
    else   return "";
  }
  
  /**
   * Returns the attribute with a leading space, or an empty string, so it can be appended directly
   * after the VALUE attribute of a radio input.
   */
  private static String checked(boolean b) {
    if (b) return " CHECKED";
    else   return "";
  }

}

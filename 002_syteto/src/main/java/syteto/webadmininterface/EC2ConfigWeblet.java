/*
 * Serves the admin page for cloud load generators. It stores AWS credentials and proxy settings,
 * lists EC2 regions, launches and terminates instances in a chosen region, and registers running
 * instances as Exec Agents in the local connect-data and cluster lists. execute reads EC2Config,
 * writes the header, then takes one of two branches. The first shows the access form and region
 * chooser. The second ensures the security group, performs a launch or termination, lists the
 * instances and calls synchInstanceWithProxySniffer for each one. WebAdminHashtable carries the
 * disclaimer flag, the default region index and the chosen agent protocol between requests. Static
 * helpers build HTML fragments, escape JavaScript text and sort regions.
 */
package syteto.webadmininterface;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.CreateSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DeleteSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.ec2.model.ProductCode;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.RunInstancesRequest;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
* Launch Amazon Load Generators (Exec Agents)
*/
public class EC2ConfigWeblet implements HttpdWebletInterface {

  // Owner (account) IDs of the AWS accounts whose AMIs are shown
  // The EC2_OWNER_LIST string has no spaces and is separated by commas
  public static final ArrayList<String> EC2_OWNER_LIST = new ArrayList<String>(Arrays.asList("OWNER_ACCOUNT_ID_1,OWNER_ACCOUNT_ID_2,OWNER_ACCOUNT_ID_3".split(",")));
  public static final String PRX_AMI_SAV_OWNER_ID = "OWNER_ACCOUNT_ID_1";
  public static final String PRX_AMI_GCL_OWNER_ID = "OWNER_ACCOUNT_ID_2";
  public static final String PRX_AMI_FISCHER_OWNER_ID = "OWNER_ACCOUNT_ID_3";  
  // Names of EC2 security group and cluster to automatically make our instances member of
  public static final String PRX_SECURITY_GROUP_NAME = "ProxySniffer";
  /**
   * Cluster that receives new agents by default. execute creates it when missing,
   * synchInstanceWithProxySniffer falls back to it when an instance's mapped cluster does not
   * exist, and selectAddToCluster always lists it first and preselected.
   */
  public static final String PRX_EC2_CLUSTER_NAME = "Amazon-Prx-Cluster";

  // Region names and their cities
  // {region: {'city'}}
  public static final String EC2_REGION_NAMES [][] = {
    {"ap-northeast-1",    "Tokyo"},
    {"ap-southeast-1",    "Singapore"},
    {"eu-west-1",         "Ireland"},    
    {"sa-east-1",         "Sao Paulo"},
    {"us-east-1",         "Virginia"},
    {"us-west-1",         "N. California"},
    {"us-west-2",         "Oregon"}
  };

  /**
   * Raw HTML shown below the instance table or the launch button. The hintShown flag in execute
   * keeps it to at most one appearance per page.
   */
  public static final String LAUCH_HINT = 
      "<B><FONT COLOR=\"RED\">Hint: </FONT></B>"+
      "After launching new instances you should <B><FONT COLOR=\"RED\">repeatedly click</FONT></B> "+
      "on the <B>Refresh Icon</B> at the upper right corner of this window "+
      "you until you see that all launched instances are in the <B>running state</B>. "+
      "After that, <B>wait 60 seconds for booting Unix-like instances</B> or "+
      "<B>wait 3 minutes for booting Windows instances</B> "+
      "and then <B>close</B> this window. Each launched instance will be registered "+
      "two times as an additional Exec Agent (load generator). "+
      "The new registered Exec Agents are automatically added to your local defined "+
      "load generating cluster.";
  /**
   * Raw HTML inserted right after LAUCH_HINT, under the same hintShown guard, so the two hints
   * always appear together.
   */
  public static final String SHUTDOWN_HINT =
      "<B><FONT COLOR=\"RED\">Do not forget to stop all of your load generators "+ 
      "after you have performed the load test!</FONT></B> You will be charged for every hour "+ 
      "(or part thereof) our load generators are running. "+
      "<B><FONT COLOR=\"RED\">No automatic shutdowns will occur. It is your responsibility "+
      "to ensure that all load generators have been correctly terminated.</FONT></B>";
  /**
   * Raw HTML printed on the access page whenever credentials are stored, whether or not the region
   * list loaded. Its link calls the AmazonConsole JavaScript function defined in htmlHeader.
   */
  public static final String DISCLAIMER = 
    "<SPAN CLASS=\"smallFormText\"><B>Disclaimer:</B> By using this feature of Proxy Sniffer you "+
    "agree that you'll verify with a third party EC2 management tool in "+
    "ALL EC2 regions that:<OL style=\"margin-top:0px; margin-bottom:8px; margin-left:10px; padding-left:20px; padding-top:0px\">"+
    "<LI style=\"padding-top:5px\" CLASS=\"smallFormText\">the desired type and number of EC2 instances"+
    " have been launched</LI>"+
    "<LI style=\"padding-top:5px\" CLASS=\"smallFormText\">those EC2 instances are correctly "+
    "terminated in <U>all regions</U> upon completion of your load tests</LI>"+
    "</OL>We recommend to use Amazon's \"AWS Management Console\" at "+
    "<A HREF=\"javascript:AmazonConsole()\" CLASS=\"smallFormText\">"+
    "http://aws.amazon.com/console</A> (select EC2) for this purpose."+
    "<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5><BR>"+
    "We will not refund under any circumstances any costs that you might incur "+
    "as a consequence of using this feature of Proxy Sniffer, "+
    "including costs you might have incurred because of a technical fault in this product.</SPAN>";
  /**
   * Raw HTML shown beside the access form only until the disclaimer has been accepted. Its links
   * call AmazonAccount and PopupGCL from htmlHeader.
   */
  public static final String ACCESS_HINT = 
    "<SPAN CLASS=\"smallFormText\">Hint: Log into your Amazon account at "+
    "<A HREF=\"javascript:AmazonAccount()\" CLASS=\"smallFormText\">"+
    "http://aws.amazon.com/account</A> and choose <B>Security Credentials</B>. "+
    "After that copy your \"Access Key ID\" and your \"Secret Access Key\" "+
    "into the input fields.<BR>&nbsp;<BR>"+
    "The ready-to-use <B>Load Generators</B> are provided by "+
    "<A HREF=\"javascript:PopupGCL()\" CLASS=\"smallFormText\">"+
    "www.cloud-agents.example</A></SPAN>.";  

  /**
  * execute()
  */
  public void execute(HttpRequest incoming, HttpResponse outgoing, 
                      HttpdProperties properties)
                                                          throws Exception {
    // Local variables
    String userId = null; 
    // Set once either hint pair is printed, so the launch and shutdown hints are not repeated when
    // both the instance table and the launch button qualify on the same page.
    boolean hintShown = false;

    // Read configuration file
    EC2Config ec2config = EC2Config.readFromFile();

    // Selected region endpoint
    String selectedEndpoint = incoming.getParameterString("selectedEndpoint");

    // Save parameter: disclaimer accepted or still shown
    if (incoming.getParameterAsInt("readEC2disclaimerOk") == 1) {
      // Acceptance is stored in WebAdminHashtable and is never cleared in this class. Later
      // requests therefore skip both the disclaimer checkbox and the access hint.
      WebAdminHashtable.putBoolean("readEC2disclaimerOk", true);
    } else {   
      // If disclaimer is not yet accepted do not call amazon stuff
      if (!WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) { 
        // Blanking the endpoint forces the access-form branch below. No region-specific work (IAM
        // lookup, security groups, instances) runs until the user ticks the disclaimer box. The
        // access branch still lists regions if credentials exist.
        selectedEndpoint = ""; 
      }
    }

    // Optional parameter: AMI ID to launch
    String paramLaunchAmiId = incoming.getParameterString("launchAmiID").trim(); 

    // HTML header with big boxed navigation icons
    htmlHeader(incoming, outgoing, selectedEndpoint);

    // Which action have we to execute?
    String action = incoming.getParameterString("action");


    // Saving the access form. Every field except the proxy password is trimmed, so spaces inside a
    // password are kept as typed. Because this action also selects the access branch below, the
    // page redraws the form instead of the instance list.
    if (action.equalsIgnoreCase("updateAmazoneAccess")) {
      ec2config.setAwsAccessKeyId(incoming.getParameterString("awsAccessKeyId").trim());
      ec2config.setAwsSecretKey(incoming.getParameterString("awsSecretKey").trim());

      ec2config.setUseProxy(incoming.getParameterAsInt("useProxy") == 1);
      ec2config.setProxyHost(incoming.getParameterString("proxyHost").trim());
        // Out-of-range ports leave the stored port unchanged. For example, 70000 or -1 is ignored
        // while 8080 is saved. The proxy host is still stored either way.
        int proxyPort = incoming.getParameterAsInt("proxyPort");
      if (proxyPort >= 0 && proxyPort < 65536) { ec2config.setProxyPort(proxyPort); }
      ec2config.setProxyAuthUsername(incoming.getParameterString("proxyAuthUsername").trim());
      // Not trimmed, unlike the username, so leading or trailing spaces count as part of the
      // password.
      ec2config.setProxyAuthPassword(incoming.getParameterString("proxyAuthPassword"));     

      // Save persistent configuration file
      ec2config.writeToFile();
    }    

    // Credentials and client configuration for the Amazon clients
    BasicAWSCredentials creds = 
      new BasicAWSCredentials(ec2config.getAwsAccessKeyId(), ec2config.getAwsSecretKey());
    // One configuration is shared by every EC2 and IAM client built later. Each branch sets its
    // own timeouts before creating a client: 20 s on the access page and 60 s in the region view.
    ClientConfiguration clientConf = new ClientConfiguration();
    // Connection and socket timeouts
    clientConf.setConnectionTimeout(60 * 1000);
    clientConf.setSocketTimeout(90 * 1000); 
    // Activate outbound Proxy Settings
    if (ec2config.getUseProxy()) {
      // Proxy values are applied only when the proxy is enabled. Username and password are set
      // only when non-empty, so blank fields leave the proxy connection without authentication.
      clientConf.setProxyHost(ec2config.getProxyHost());
      clientConf.setProxyPort(ec2config.getProxyPort());
      if (ec2config.getProxyAuthUsername().length() > 0) {
        clientConf.setProxyUsername(ec2config.getProxyAuthUsername());
      }
      if (ec2config.getProxyAuthPassword().length() > 0) {
        clientConf.setProxyPassword(ec2config.getProxyAuthPassword());
      }
    }

    // No region selected or access update: show the access configuration
    if (selectedEndpoint.length() == 0 || 
        action.equalsIgnoreCase("updateAmazoneAccess")) {

      // Form to enter valid Amazon Web access parameters
      outgoing.println("<FORM style=\"display: inline\" ACTION=\""+incoming.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
      // The hidden action turns a submit of this form into a credentials update, which is saved
      // above and then redisplayed.
      outgoing.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"updateAmazoneAccess\">");
      outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
      outgoing.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
      outgoing.println("<TR>");
      outgoing.println("<TD NOWRAP COLSPAN=2><B>Access Configuration for Amazon EC2 Service</B></TD>");
      outgoing.println("</TR>");
      outgoing.println("<TR>");
      outgoing.println("<TD NOWRAP>AWS Access Key ID:&nbsp;</TD>");
      // Inputs are prefilled with the stored configuration, so an unchanged submit writes the same
      // values back.
      outgoing.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=256 NAME=\"awsAccessKeyId\" VALUE=\""+ec2config.getAwsAccessKeyId()+"\"></TD>");
      outgoing.println("</TR>");
      outgoing.println("<TR>");
      outgoing.println("<TD NOWRAP>AWS Secret Access Key:&nbsp;</TD>");
      outgoing.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=64 MAXLENGTH=256 NAME=\"awsSecretKey\" VALUE=\""+ec2config.getAwsSecretKey()+"\"></TD>");
      outgoing.println("</TR>");
      // Space
      outgoing.println("<TR>");
      outgoing.println("<TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3></TD>");
      outgoing.println("</TR>");
      // Proxy Yes / No  
      outgoing.println("<TR><TD COLSPAN=2 BGCOLOR=\"#AAAAAA\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // An unticked checkbox sends no useProxy parameter at all. The value read above is then not
      // 1, so submitting with the box clear switches proxy use off.
      outgoing.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"useProxy\" VALUE=\"1\""+checked(ec2config.getUseProxy())+"></TD>");
      outgoing.println("<TD NOWRAP>&nbsp;<B>Use Outbound HTTP(S) Proxy for accessing the Amazon EC2 Service</B></TD>");
      outgoing.println("</TR></TABLE></TD></TR>");      
      // Proxy Host
      outgoing.println("<TR BGCOLOR=\"#DDDDDD\">");
      outgoing.println("<TD NOWRAP>&nbsp;Proxy Host:</TD>");
      outgoing.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=256 NAME=\"proxyHost\" VALUE=\""+ec2config.getProxyHost()+"\"></TD>");
      outgoing.println("</TR>");
      // Proxy Port
      outgoing.println("<TR BGCOLOR=\"#DDDDDD\">");
      outgoing.println("<TD NOWRAP>&nbsp;Proxy Port:</TD>");
      outgoing.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=4 MAXLENGTH=5 NAME=\"proxyPort\" VALUE=\""+ec2config.getProxyPort()+"\"></TD>");
      outgoing.println("</TR>");
      // Proxy Username
      outgoing.println("<TR BGCOLOR=\"#DDDDDD\">");
      outgoing.println("<TD NOWRAP>&nbsp;Proxy Username:</TD>");
      outgoing.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=64 MAXLENGTH=128 NAME=\"proxyAuthUsername\" VALUE=\""+ec2config.getProxyAuthUsername()+"\"></TD>");
      outgoing.println("</TR>");
      // Proxy Password
      outgoing.println("<TR BGCOLOR=\"#DDDDDD\">");
      outgoing.println("<TD NOWRAP>&nbsp;Proxy Password:</TD>");
      outgoing.println("<TD NOWRAP><INPUT TYPE=PASSWORD SIZE=64 MAXLENGTH=128 NAME=\"proxyAuthPassword\" VALUE=\""+ec2config.getProxyAuthPassword()+"\"></TD>");
      outgoing.println("</TR>");
      outgoing.println("</TABLE>");
      // Update button
      outgoing.println("</TD><TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      outgoing.println("<TD NOWRAP VALIGN=BOTTOM><INPUT TYPE=SUBMIT VALUE=\"Update\" CLASS=\"smallFormText\"></TD>"); 
      // Show the access hint until the disclaimer is accepted
      if (!WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) {
        // Shown only while the disclaimer flag is unset, the same condition that adds the
        // disclaimer checkbox to the region form.
        outgoing.println("<TD VALIGN=TOP style=\"padding-top:20px\">"+ACCESS_HINT+"</TD>"); 
      }    
      outgoing.println("</TR></TABLE>");
      outgoing.println("</FORM>");
      outgoing.println("<HR SIZE=1>"); 
  
      // Access information available?
      if (ec2config.getAwsAccessKeyId().length() > 0 && 
          ec2config.getAwsSecretKey().length() > 0) {
  
        // We set the timeout for the networking connection between the client 
        // and the server to 20 seconds
        clientConf.setConnectionTimeout(20 * 1000);
        // Shorter timeouts for the landing page so a bad network or proxy setting fails quickly.
        // The failure is caught and printed below rather than aborting the page.
        clientConf.setSocketTimeout(20 * 1000);

        // Create AmazonEC2Client Object
        AmazonEC2Client ec2 = new AmazonEC2Client(creds, clientConf);
        // A configured service endpoint replaces the client's default. describeRegions then asks
        // that endpoint for the region list.
        if (ec2config.getServiceEndpoint().length() > 0) ec2.setEndpoint(ec2config.getServiceEndpoint());
        // Communication errors are treated as error to be shown
        try {
          // Any exception from here to the end of the try block, including an empty or failing
          // response, is reported in the page. The disclaimer and console hints are still printed
          // afterwards.
          DescribeRegionsResult regionsResult = ec2.describeRegions();
          Region[] regions = regionsResult.getRegions().toArray(new Region [0]);
          // Sort regions by region name in reverse order
          sortEC2RegionsByRegionNameReverse(regions);
          // Regions?
          if (regions.length > 0) {

            // Region / Data Center selection radio buttons
            outgoing.println("<B>Select Amazon EC2 Region / Data Center:</B><BR>");
            outgoing.println("<FORM NAME=\"EC2entryForm\" style=\"display: inline\" ACTION=\""+incoming.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");    
            // HTTP-session save: default data center might be one of "0" to numRegions-1
            int setDefaultEndpointIndex = WebAdminHashtable.getInt("defaultEndpointIndex", 0);
            // If the endpoint was passed as parameter also update the HTTP-session
            for (int ix = 0; ix < regions.length; ix++) {
              // Reads the raw request parameter rather than selectedEndpoint, which may have been
              // blanked before the disclaimer was accepted, so a region picked on that earlier
              // submit is still preselected. The saved index refers to the reverse-sorted order.
              // With regions us-west-2, us-west-1, us-east-1, for example, index 0 means
              // us-west-2.
              if (incoming.getParameterString("selectedEndpoint").equalsIgnoreCase(regions[ix].getEndpoint())) { 
                setDefaultEndpointIndex = ix;
                WebAdminHashtable.putInt("defaultEndpointIndex", ix);
              }
            }
            // One radio button per region
            for (int ix = 0; ix < regions.length; ix++) {
              // One radio button per region, labelled with the region name and the city from
              // translateRegionToCityName. Only the button at the stored index is checked. If the
              // stored index is beyond the current list, none is checked and Continue posts no
              // endpoint.
              outgoing.println("<INPUT TYPE=RADIO NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(regions[ix].getEndpoint())+"\""+checked(ix == setDefaultEndpointIndex)+">"+Lib.toHtmlText(regions[ix].getRegionName())+translateRegionToCityName(regions[ix].getRegionName())+"<BR>");
            }
            outgoing.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:10px\"><TR>");
            outgoing.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Continue\" CLASS=\"smallFormText\" style=\"font-weight:bold\"></TD>");
            // The checkbox posts readEC2disclaimerOk=1 together with the endpoint. The top of
            // execute stores it on that next request, before deciding which branch to run.
            if (!WebAdminHashtable.getBoolean("readEC2disclaimerOk", false)) {
              // Leaving this unticked keeps the user on the access page even after a region is
              // chosen, because selectedEndpoint is blanked again at the top of execute.
              outgoing.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"readEC2disclaimerOk\" VALUE=\"1\"></TD>");
              outgoing.println("<TD NOWRAP>I have read the disclaimer</TD>");
            }
            outgoing.println("</TR></TABLE>");
            outgoing.println("</FORM>");

          // Regions not received?
          } else {

            // Show error message: Communication Problems with Amazon EC2 Server
            outgoing.println("<B><FONT COLOR=\"RED\">Communication Error "+
                "with Amazon EC2 Service: No Region Data received.</FONT></B>"+
                "<BR>");

          }

        // Ec2 communication exception?
        } catch (Exception e) {
          // Show error message: Communication Problems with Amazon EC2 Server
          outgoing.println("<B><FONT COLOR=\"RED\">Error: Network Connection to Amazon EC2 "+
            "Service failed:</FONT></B><BR>");
          // The exception text is HTML-escaped by Lib.toHtmlText. The disclaimer below is still
          // shown so the user keeps the termination instructions.
          outgoing.println(Lib.toHtmlText(""+e)+"<BR>");
        }

        // Show Disclaimer
        outgoing.println("<HR SIZE=1 style=\"margin-bottom:10px\">");
        // Printed whenever credentials exist, independently of whether the region request
        // succeeded.
        outgoing.println(DISCLAIMER+"<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=9><BR>");

        // How to verify the termination in the AWS Management Console
        outgoing.println("<HR SIZE=1 style=\"margin-bottom:3px\">");
        outgoing.println("<SPAN CLASS=\"smallFormText\">AWS Management Console: how to verify that all instances are terminated?</SPAN><BR>");
        outgoing.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:2px\">");
        outgoing.println("<TR>");
        outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/EC2doublecheck1.gif\" WIDTH=160 HEIGHT=98></TD>");
        outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/EC2doublecheck2.gif\" WIDTH=600 HEIGHT=190></TD>");
        outgoing.println("</TR>");
        outgoing.println("</TABLE>");   

      }

    // Region selected and no access update: manage the instances of the region
    } else {

      // Load the Exec Agent connect data and cluster lists
      ExecAgentConnectDataList execAgentConnectDataList = new ExecAgentConnectDataList();
      // Both lists are loaded into fresh objects from disk. Any changes made by
      // synchInstanceWithProxySniffer stay in memory until they are written back, which happens
      // only when updateClusterInfo becomes true.
      ExecAgentConnectDataList.readFromDisk(execAgentConnectDataList);
      ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
      ExecAgentClusterList.readFromDisk(execAgentClusterList);
      // Create the default cluster if missing
      if (execAgentClusterList.getCluster(PRX_EC2_CLUSTER_NAME) == null) {
        // The default cluster gets the current time as its ID and is written out at once. It must
        // exist before synchInstanceWithProxySniffer uses it as a fallback, because that method
        // calls addMember on the result without a null check.
        execAgentClusterList.addCluster(new ExecAgentClusterData(System.currentTimeMillis(), PRX_EC2_CLUSTER_NAME));
        execAgentClusterList.writeToTextFile();
      }

      // Longer timeouts for this branch, which makes several sequential calls: regions, IAM,
      // security groups, instances and images.
      clientConf.setConnectionTimeout(60 * 1000);
      clientConf.setSocketTimeout(60 * 1000);
      // One client serves every EC2 call in this branch. Its endpoint is switched to the chosen
      // region just below.
      AmazonEC2Client ec2 = new AmazonEC2Client(creds, clientConf);

      // Select and connect to a specific EC2 region (data center) of the region list
      if (ec2config.getServiceEndpoint().length() > 0) ec2.setEndpoint(ec2config.getServiceEndpoint());
      // Regions are listed through the base endpoint, and the client switches only if one matches
      // the chosen endpoint case-insensitively. With no match the client stays on the base
      // endpoint, and every later call in this branch goes there.
      for (Region region : ec2.describeRegions().getRegions())
        if (region.getEndpoint().equalsIgnoreCase(selectedEndpoint)) ec2.setEndpoint(region.getEndpoint());

      // Amazon Web Service account identifier 
      AmazonIdentityManagementClient iam = new AmazonIdentityManagementClient(creds, clientConf);
      // The IAM client shares the credentials, proxy and timeouts. The configured service endpoint
      // also overrides its default.
      if (ec2config.getServiceEndpoint().length() > 0) iam.setEndpoint(ec2config.getServiceEndpoint());
      // The account user ID is kept for htmlFooter, which writes it into the wait-hint cell. It
      // stays null on the access page, where the plain clearWaitHint is used. An IAM failure here
      // propagates out of execute.
      userId = iam.getUser(new GetUserRequest()).getUser().getUserId();

      // Name of the existing security group, empty if not found
      String prxSecurityGroupName = "";
      // Each flag becomes true only if the existing group has an ingress rule for exactly that
      // single TCP port.
      boolean portCheckTcp80 = false;
      boolean portCheckTcp443 = false;
      boolean portCheckTcp7993 = false;

      // Find out if our proxy sniffer security group name existing (is needed to compare permissions)
      DescribeSecurityGroupsResult securityResult = ec2.describeSecurityGroups();
      SecurityGroup securityGroups[] = securityResult.getSecurityGroups().toArray(new SecurityGroup[0]);
      // Takes the first group whose name matches case-insensitively and keeps its name as AWS
      // spells it. A rule counts only when both from-port and to-port equal the port, so a range
      // such as 0-65535 leaves the flags false. Non-tcp rules are ignored.
      for (int ix=0; ix < securityGroups.length; ix++) {
        if (securityGroups[ix].getGroupName().equalsIgnoreCase(PRX_SECURITY_GROUP_NAME)) {
          prxSecurityGroupName = new String(securityGroups[ix].getGroupName());
          IpPermission [] ipPermissions = securityGroups[ix].getIpPermissions().toArray(new IpPermission [0]);
          for (int iy = 0; iy < ipPermissions.length; iy++) {
            if (ipPermissions[iy].getIpProtocol().equalsIgnoreCase("tcp")) {
              if (ipPermissions[iy].getFromPort().intValue() == 80 && ipPermissions[iy].getToPort().intValue() == 80) {
                portCheckTcp80 = true;
              }
              if (ipPermissions[iy].getFromPort().intValue() == 443 && ipPermissions[iy].getToPort().intValue() == 443) {
                portCheckTcp443 = true;
              }
              if (ipPermissions[iy].getFromPort().intValue() == 7993 && ipPermissions[iy].getToPort().intValue() == 7993) {
                portCheckTcp7993 = true;
              }
            }
          }
          break;
        }
      }
      // Existing group name without port: delete and force creation in next statement
      boolean proxySnifferDeleted = false;
      // A group missing any of the three single-port rules is deleted and rebuilt. For example, a
      // group with rules for 80 and 443 but not 7993 is deleted here and recreated in the next
      // block. Failures of the delete call propagate.
      if (prxSecurityGroupName.length() > 0 && 
          (!portCheckTcp80 || !portCheckTcp443 || !portCheckTcp7993)) {
        // Delete and force re-creation in next code step 
        DeleteSecurityGroupRequest deleteSecurityGroupRequest = new DeleteSecurityGroupRequest();
        deleteSecurityGroupRequest.setGroupName(prxSecurityGroupName);   
        ec2.deleteSecurityGroup(deleteSecurityGroupRequest);
        proxySnifferDeleted = true;
      }

      // Group required?
      if (prxSecurityGroupName.length() == 0 || proxySnifferDeleted) {

        // Create security group
        CreateSecurityGroupRequest csreq = new CreateSecurityGroupRequest();
        // Created under the constant name, which may differ in case from a deleted group found by
        // the case-insensitive match.
        csreq.setGroupName(PRX_SECURITY_GROUP_NAME);
        csreq.setDescription("Proxy Sniffer: Web Load and Stress Testing Tool - Load Generator (Exec Agent)");
        ec2.createSecurityGroup(csreq);

        // Open up TCP ports 80, 443 and 7993
        int [] permissionList = new int [] {80,443,7993};  
        // Adds one rule per port, ports 80, 443 and 7993 in order. Each rule allows TCP from any
        // IPv4 source, with from-port equal to to-port, which is exactly the shape the check above
        // looks for on the next request.
        for (int ix = 0; ix < permissionList.length; ix++) {
          AuthorizeSecurityGroupIngressRequest iprreq = new AuthorizeSecurityGroupIngressRequest();
          iprreq.setGroupName(PRX_SECURITY_GROUP_NAME);
          iprreq.setIpProtocol("tcp");
          iprreq.setFromPort(permissionList[ix]);
          iprreq.setToPort(permissionList[ix]);
          iprreq.setCidrIp("0.0.0.0/0");
          ec2.authorizeSecurityGroupIngress(iprreq);
        }
      }

      // Launch instance(s)?
      if (action.equalsIgnoreCase("launchAmi")) {
        // Read parameters from input form
        int launchAmiNumbers = incoming.getParameterAsInt("launchAmiNumbers");
        // The protocol value has the form protocol_port, such as "tcp_7993". It is saved in
        // WebAdminHashtable because synchInstanceWithProxySniffer reads it there when it registers
        // running instances on later page loads.
        String launchAmiExecAgentProtocol = incoming.getParameterString("launchAmiExecAgentProtocol");
        String launchAmiAddToClusterName = incoming.getParameterString("launchAmiAddToClusterName");
        // A blank or whitespace-only cluster name falls back to the default cluster.
        if (launchAmiAddToClusterName.trim().length() == 0) {
          launchAmiAddToClusterName = PRX_EC2_CLUSTER_NAME;
        }
        String manifestInfo = incoming.getParameterString("manifestInfo").trim();
        String win64InstanceType = incoming.getParameterString("win64InstanceType").trim();
        String anyInstanceType = incoming.getParameterString("anyInstanceType").trim();
        // Save for next call
        WebAdminHashtable.putString("launchAmiExecAgentProtocol", launchAmiExecAgentProtocol);  
        // Create request object
        RunInstancesRequest runInstancesRequest = new RunInstancesRequest();
        // Parameter AMI Image ID
        runInstancesRequest.setImageId(paramLaunchAmiId);
        // Instance type
        String instanceType = "m1.large";
        // The instance type is chosen in a fixed order, with later matches winning. The default is
        // m1.large. A manifest containing "-unlimitedvu-" gives m2.xlarge, "-winspecialapp-" gives
        // c1.medium, then the Win64 select, then the any-type select. The checks use indexOf > 0,
        // so a marker at position 0 does not count. Example: manifest "b/x-unlimitedvu-y" with
        // win64InstanceType "m2.4xlarge" launches m2.4xlarge.
        if (manifestInfo.toLowerCase().indexOf("-unlimitedvu-") > 0) { 
          instanceType = "m2.xlarge"; } 
        if (manifestInfo.toLowerCase().indexOf("-winspecialapp-") > 0) { 
          instanceType = "c1.medium";  }
        if (win64InstanceType.length() > 0) { instanceType = win64InstanceType; }
        if (anyInstanceType.length() > 0) { instanceType = anyInstanceType; }
        runInstancesRequest.setInstanceType(instanceType);
        // Min and max number of instances
        runInstancesRequest.setMinCount(launchAmiNumbers);
        runInstancesRequest.setMaxCount(launchAmiNumbers);
        // To allow control over the ports that a single instance may access
        Vector<String> securityGroupIds = new Vector<String>();
        // setSecurityGroups takes group names, so the constant name is passed directly.
        securityGroupIds.addElement(PRX_SECURITY_GROUP_NAME);
        runInstancesRequest.setSecurityGroups(securityGroupIds); // Members are group names
        // To allow enabling the ability to terminate a particular EC2 instance via API
        runInstancesRequest.setDisableApiTermination(false); // to enable it     
        // Launch new instances
        try {
          // Nothing is printed on success. The new instances appear in the instance table rendered
          // further down on the same page.
          Reservation reservation = ec2.runInstances(runInstancesRequest).getReservation();

          // Instances of the new reservation
          Instance reservedInstances [] = reservation.getInstances().toArray(new Instance [0]);

          // Remember the target cluster of each new instance
          EC2InstanceIdToClusterNameMap etoc = new EC2InstanceIdToClusterNameMap();
          for (int ix = 0; ix < reservedInstances.length; ix++) {
            // Stores the target cluster for each new instance ID. synchInstanceWithProxySniffer
            // looks it up later through its own EC2InstanceIdToClusterNameMap when the instance
            // first reports running.
            etoc.addInstanceId(reservedInstances[ix].getInstanceId(), 
                    launchAmiAddToClusterName); 
          }
        
        // Error launching instances
        } catch(Exception e) { 

          boolean flagDevPayEmphasize = false; 

          // Prefers the trimmed exception message and falls back to the exception's toString when
          // the message is null or blank.
          String errorMessage = ""+e; // get all available
          if (e.getMessage() != null && e.getMessage().trim().length() > 0) {
            errorMessage = e.getMessage().trim();
          }
          // Subscription errors are shown with a hint to the rental offer
          if (e instanceof AmazonServiceException && 
              errorMessage.toLowerCase().indexOf("subscription") != -1) {
            // Only service exceptions whose message contains "subscription" (compared in lower
            // case) get the rental hint. Any other failure shows the plain "No instances are
            // launched" text.
            flagDevPayEmphasize = true;
          }

          // Error message
          if (flagDevPayEmphasize) {
            outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
            outgoing.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: "+Lib.toHtmlText(errorMessage)+"</B></FONT><BR>"+
              "Please visit <A HREF=\"javascript:PopupGCL()\">www.cloud-agents.example</A>"+
              " to learn more about how this load generator can be rented per hour.</TD>");
            outgoing.println("</TR></TABLE>");
          } else {
            outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
            outgoing.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: "+Lib.toHtmlText(errorMessage)+"</B></FONT><BR>"+
              "No instances are launched.</TD>");
            outgoing.println("</TR></TABLE>");
          }
        }

        // Clear some variables to skip sub-routines below
        action = "";
        // Clearing action lets the terminate/list block below run. No alterInstanceAction is sent
        // by the launch form, so no termination happens. Clearing the AMI ID makes the launch
        // section show the empty AMI input again instead of a second launch form.
        paramLaunchAmiId = "";       
      }

      // Alter: terminate instance(s)?
      if (action.length() == 0) { // relates to launch action

        // Parameter: "terminate" or empty
        String alterInstanceAction = incoming.getParameterString("alterInstanceAction");
        // Only the instance table form sends alterInstanceAction. Page loads from the region
        // select or the refresh link skip termination.
        if (alterInstanceAction.length() > 0) {

          // Each instance checkbox is named selectInstance followed by its instance ID and has the
          // ID as its value. Browsers send only ticked boxes, so this collects exactly the ticked
          // instances.
          String [] parameterNames = incoming.getParameterNames(); // Names of all parameters
          // Which instances marked for termination?
          Vector<String> instancesToTerminate = new Vector<String>();
          for (int ix = 0; ix < parameterNames.length; ix++) {
            if (parameterNames[ix].startsWith("selectInstance")) {
              instancesToTerminate.addElement(incoming.getParameterString(parameterNames[ix]));
            }
          }

          // Instances to terminate available and the action requested is terminate?
          if (instancesToTerminate.size() > 0 &&
              alterInstanceAction.equalsIgnoreCase("terminate")) {
 
            // Create TerminateInstancesRequest object
            TerminateInstancesRequest terminateInstancesRequest = new TerminateInstancesRequest();
            // Terminates all selected instances in one call, then pauses 3 seconds before the
            // instance list below is fetched.
            terminateInstancesRequest.setInstanceIds(instancesToTerminate);
            ec2.terminateInstances(terminateInstancesRequest);
            Thread.sleep(3 * 1000);
          }
        }
      
        // List region(s)
        DescribeRegionsResult describeRegionsResult = ec2.describeRegions();
        // Regions are fetched again for the region select, sorted the same way as on the access
        // page.
        Region[] regions = describeRegionsResult.getRegions().toArray(new Region [0]);
        sortEC2RegionsByRegionNameReverse(regions);

        // Selected data-center Select-Input
        outgoing.print("<B>Region / Data Center:</B> ");
        outgoing.println("<FORM style=\"display:inline\" ACTION=\""+incoming.getRequest()+"\" METHOD=\"POST\">"); 
        // One option per region
        outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // Changing the option submits at once with only selectedEndpoint. With no action
        // parameter, the next request just lists that region.
        outgoing.println("<TD><SELECT NAME=\"selectedEndpoint\" SIZE=\"1\" onchange=\"setWaitHint(); this.form.submit();\">");
        for (int ix = 0; ix < regions.length; ix++) {
          outgoing.println("<OPTION VALUE=\""+Lib.toHtmlText(regions[ix].getEndpoint())+"\""+(selected(regions[ix].getEndpoint().equalsIgnoreCase(selectedEndpoint)))+">"+
            Lib.toHtmlText(regions[ix].getRegionName())+translateRegionToCityName(regions[ix].getRegionName())+"</OPTION>");
          // Set last selected as default
          if (regions[ix].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
            // Stores the index of the shown region so the access page preselects it next time. The
            // index is in the same reverse-sorted order used there.
            WebAdminHashtable.putInt("defaultEndpointIndex", ix);
          }
        }
        outgoing.println("</SELECT></TD>");   
        outgoing.println("</TR></TABLE>");
        outgoing.println("</FORM>");
 
        // Show all instances of the region
        DescribeInstancesResult describeInstancesResult = ec2.describeInstances();
        // Every reservation in the client's current region. The loop below flattens them into one
        // numbered table.
        Reservation[] reservations = describeInstancesResult.getReservations().toArray(new Reservation [0]);
       
        // Table with headline
        outgoing.println("<FORM style=\"display: inline\" ACTION=\""+incoming.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
        // Keeps the region on a Terminate submit. Without it, selectedEndpoint would be empty and
        // the next request would fall back to the access page.
        outgoing.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
        outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px\">");

        // Headline
        outgoing.println("<TR>"); 
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>No.</B></TD>");
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Instance ID</B></TD>");
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>AMI ID</B></TD>");
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Type</B></TD>"); 
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Status</B></TD>");       
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Public DNS Name</B>: "+
          "Monitor CPU, Memory and TCP/IP Connections</TD>"); 
        // The column header names the time zone that ZoneTime.dateToShortString uses for the
        // launch times below.
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Launch Time</B> ("+ZoneTime.getDefaultTimeZone()+")</TD>"); 
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Security Group</B></TD>");
        outgoing.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Cluster</B></TD>");
        outgoing.println("</TR>");

        // Nummerate ...
        int prxInstanceNo = 0;
        // State of cluster changed and have we to re-fresh the parent windows
        boolean updateClusterInfo = false;
        // Any instances pending or running
        boolean stillRunningInstances = false;
        // Tracked next to stillRunningInstances. Either one being true causes the hints to be
        // printed after the table.
        boolean fStillPendingInstances = false;        

        // Collect current instance to cluster names mapping
        EC2InstanceIdToClusterNameMap etoc = new EC2InstanceIdToClusterNameMap();

        // Lookup all instances from all reservations ...
        long instanceLaunchId = System.currentTimeMillis(); // for auto-add of new launched instances
        // instanceLaunchId starts at the current time and advances 20 per listed instance. A sync
        // call may use that value and the next one for its two agent entries. Example: start T,
        // first instance T+20 (entries T+20 and T+21), second instance T+40.
        for (int ix = 0; ix < reservations.length; ix++) {

          // Security group names of the reservation
          String [] groupNames = reservations[ix].getGroupNames().toArray(new String[0]); 

          // Skip ProxySniffer GUI instances
          boolean proxySnifferGui = false;
          for (int iy = 0; iy < groupNames.length; iy++) {
            // A reservation carrying any group name with this prefix is skipped entirely: it is
            // not numbered, not shown and not synced.
            if (groupNames[iy].startsWith("ProxySnifferGUI_")) {
              proxySnifferGui = true;
              break;
            }
          }            

          // Show
          if (!proxySnifferGui) {

            // Instances of this reservation
            Instance [] reservationInstances = reservations[ix].getInstances().toArray(new Instance [0]);
            for (int iz = 0; iz < reservationInstances.length; iz++) {
              // This should increment over all instances
              prxInstanceNo++;
              // Advanced for every shown instance, even ones that are not synced, so IDs stay
              // spaced by 20.
              instanceLaunchId += 20; // 20 ms steps between the ids of the instances

              outgoing.println("<TR>");
  
              // No.
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>"+prxInstanceNo+"</TD>");


              // Running instances have their checkbox preselected, so pressing Terminate without
              // changes targets every running instance listed.
              boolean running = reservationInstances[iz].getState().getName().equalsIgnoreCase("running"); 

              // Instance Hint + "Instance ID"
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
              // Checkbox
              outgoing.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"selectInstance"+
                Lib.toHtmlText(reservationInstances[iz].getInstanceId())+
                "\" VALUE=\""+Lib.toHtmlText(reservationInstances[iz].getInstanceId())+"\"" +
                checked(running)+// preselected if running
                "></TD>");
              // Instance ID (2nd sub-level of the first column)
              outgoing.println("<TD NOWRAP>"+
                Lib.toHtmlText(reservationInstances[iz].getInstanceId())+"</TD>");
              outgoing.println("</TR></TABLE></TD>");

              // AMI ID
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+
                Lib.toHtmlText(reservationInstances[iz].getImageId()) + "</TD>");

              // Type
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+
                Lib.toHtmlText(reservationInstances[iz].getInstanceType())+"</TD>");


              // Status
              String instanceStateString = reservationInstances[iz].getState().getName();
              // Convert to displayed representation
              if (instanceStateString.equalsIgnoreCase("pending")) { 
                // Pending instances are shown in red, running ones in bold, and every other state
                // in grey.
                instanceStateString = "<FONT COLOR=\"RED\">"+
                  instanceStateString+"</FONT>"; 
              } else if (instanceStateString.equalsIgnoreCase("running")) {
                instanceStateString = 
                  "<B>"+instanceStateString+"</B>"; 
              } else {
                instanceStateString = 
                  "<FONT COLOR=\"#666666\">"+
                  instanceStateString+"</FONT>"; 
              }
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+
                instanceStateString+"</TD>");


              // Pending?
              if (reservationInstances[iz].getState().getName().equalsIgnoreCase("pending")) { 
                // Any pending instance sets the flag that triggers the hints below.
                if (!fStillPendingInstances) { 
                  fStillPendingInstances = true; 
                }
              }

              // Address: is only available if instance state is running
              if (reservationInstances[iz].getState().getName().equalsIgnoreCase("running")) {
                // Only running instances get a monitor link. The DNS name goes through
                // toJavaScriptText so it stays one single-quoted JavaScript string when
                // MonitorInstance receives it.
                outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+ 
                  "http://<A HREF=\"javascript:MonitorInstance('"+
                  toJavaScriptText(reservationInstances[iz].getPublicDnsName())+"\')\">"+ 
                  Lib.toHtmlText(reservationInstances[iz].getPublicDnsName())+"</A></TD>");
                stillRunningInstances = true;
              } else {
                // Non-running instances show the DNS name as plain escaped text, which may be
                // empty.
                outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+ 
                  Lib.toHtmlText(reservationInstances[iz].getPublicDnsName())+"</TD>");               
              }

              // Launch Time
              outgoing.println("<TD NOWRAP class=\"blackBorderBlack2\">"+
                Lib.toHtmlText(ZoneTime.dateToShortString(reservationInstances[iz].getLaunchTime(), false))+
                "</TD>");


              // Security group(s)
              boolean synchAgainstProxySniffer = false;
              // Prints every group name of the reservation and notes, case-insensitively, whether
              // the load-generator group is among them. Only such instances are synced below.
              outgoing.print("<TD NOWRAP class=\"blackBorderBlack2\">");
              for (int ix2 = 0; ix2 < groupNames.length; ix2++) {
                if (ix2 > 0) { outgoing.print(", "); }
                outgoing.print(Lib.toHtmlText(groupNames[ix2]));
                if (!synchAgainstProxySniffer && 
                    groupNames[ix2].equalsIgnoreCase(PRX_SECURITY_GROUP_NAME)) {
                  synchAgainstProxySniffer = true; 
                }
              }
              outgoing.println("</TD>");

              // Cluster
              String cluster = etoc.getClusterName(reservationInstances[iz].getInstanceId());
              // Cluster column from the stored instance-to-cluster mapping. A null result, meaning
              // no mapping exists, prints a blank cell.
              outgoing.print("<TD NOWRAP class=\"blackBorderBlack2\">");
              if (cluster != null) {
                outgoing.print(Lib.toHtmlText(cluster));
              } else {
                outgoing.print("&nbsp;");
              }
              outgoing.println("</TD>");

              outgoing.println("</TR>");

              // Add or remove the Exec Agent entries of this instance
              if (synchAgainstProxySniffer) {
                // Any sync that adds or removes an agent entry sets updateClusterInfo, which later
                // triggers saving both lists and reloading the opener.
                if (synchInstanceWithProxySniffer(ec2config, execAgentClusterList, execAgentConnectDataList, instanceLaunchId, 
                                                  reservationInstances[iz])) {
                  // If instances launched or removed
                  if (!updateClusterInfo) { updateClusterInfo = true; }
                }
              }
            }
          }
        }

        // Close table
        outgoing.println("</TABLE>");

        // Hint: You are charged for any running instance
        if ((fStillPendingInstances || stillRunningInstances) && !hintShown) {
          // Hints appear under the table when anything is pending or running, and are not repeated
          // later at the launch button.
          outgoing.println("&nbsp;<BR>");
          outgoing.println(LAUCH_HINT+"<BR>");
          outgoing.println("&nbsp;<BR>");
          outgoing.println(SHUTDOWN_HINT+"<BR>");
          hintShown = true;
        }
 
        // Update dialog for re-load via java script
        if (updateClusterInfo) {

          // Persist the connect data list
          execAgentConnectDataList.writeToTextFile();
          // The updated list is written to disk and also handed to WebAdmin.
          WebAdmin.setExecAgentConnectDataList(execAgentConnectDataList);

          // Persist the cluster list
          execAgentClusterList.writeToTextFile();

          // Reload the opener window
          outgoing.println("<script type=\"text/javascript\">");
          outgoing.println("<!--");   
          // The opener URL carries a timestamp so the reload fetches a fresh page showing the new
          // agents.
          outgoing.println("if (window.opener && !window.opener.closed) { "+
                           "window.opener.location.href = "+
                      "'/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigWeblet?tsp="+
                      System.currentTimeMillis()+"'; }");
          outgoing.println("// -->");
          outgoing.println("</script>");
        }

        // If instances are removed or no instance exists
        if (prxInstanceNo > 0) {
          // Terminate selected actions
          outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px\">");
          outgoing.println("<TR>");
          // The radio button is preselected, so any Terminate submit posts
          // alterInstanceAction=terminate for the ticked instances.
          outgoing.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"alterInstanceAction\" VALUE=\"terminate\" CHECKED></TD>"); 

    
          outgoing.println("<TD NOWRAP>Terminate Selected Instances</TD>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
          outgoing.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Terminate\" CLASS=\"smallFormText\"></TD>");       
          outgoing.println("</TR>");
          outgoing.println("</TABLE>");

        } else {
        
        // No instances to terminate for the current selected region
          outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px\">");
          outgoing.println("<TR>");
          // No instances listed, so no termination controls are shown. The form still carries only
          // the hidden endpoint.
          outgoing.println("<TD NOWRAP>&nbsp;[no instances are launched in the selected region]</TD>");
          outgoing.println("</TR>");        
          outgoing.println("</TABLE>");

        }
        outgoing.println("</FORM>");

        outgoing.println("<HR SIZE=1>");   

        // Existing AMI image id?
        boolean flagImageFound = false;
        Image amiImage = null; // only set if found
        // Looks up the typed AMI in the current region. Any exception is swallowed and treated as
        // not found. The input is then refilled with a marker text in place of the ID, and the
        // user must enter a valid one.
        if (paramLaunchAmiId.length() > 0) {
        // Read image information for this instance
          try {
            DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();
            Vector<String> amiimageids = new Vector<String>();
            amiimageids.addElement(paramLaunchAmiId);
            describeImagesRequest.setImageIds(amiimageids);
            // Run query
            DescribeImagesResult describeImagesResult = ec2.describeImages(describeImagesRequest);
            Image [] amiImages = describeImagesResult.getImages().toArray(new Image[0]);
            // Found image?
            if (amiImages.length > 0) {
              flagImageFound = true;
              // Only the first returned image is used.
              amiImage = amiImages[0];
            }
          } catch (Exception e) { /* Unused */ }

          // Invalid image id
          if (!flagImageFound) { paramLaunchAmiId = "[invalid AMI ID / Wrong Region?]"; }
        }
          
        // Launch additional instances
        outgoing.println("<B>Launch Instances - Add Load Generators (Exec Agents)</B><BR>");
        outgoing.println("<FORM style=\"display: inline\" NAME=\"LaunchAmiForm\" ACTION=\""+incoming.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
        outgoing.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");

        // Continue or Launch Instances button
        if (!flagImageFound) {

          // Step one of the launch form: free-text AMI ID with a link that opens the AMI chooser
          // for this region. Submitting with Continue re-runs this lookup.
          outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px;margin-bottom:7px\" BGCOLOR=\"#DDDDDD\">");
          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;AMI ID:&nbsp;&nbsp;</TD>");
          outgoing.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=128 NAME=\"launchAmiID\" VALUE=\""+
            Lib.toHtmlText(paramLaunchAmiId)+"\"></TD>");
          // Popup select Amazon AMI by Proxy Sniffer owner ID
          outgoing.println("<TD NOWRAP><A HREF=\"javascript:PopusSelectAmiWeblet('"+
            toJavaScriptText(selectedEndpoint)+"')\">"+
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" "+
            "WIDTH=\"13\" HEIGHT=\"11\" BORDER=\"0\" "+
            "TITLE=\"List and Select Proxy Sniffer AMIs\" style=\"margin-left:10px;margin-right:10px\"></A></TD>");
          outgoing.println("</TR>");

        // Image found: ask for number of instances to launch
        } else {

          // Hidden field
          outgoing.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"launchAmi\">");
          // Step two: the hidden fields post action=launchAmi, the AMI ID and the image location.
          // The launch code matches markers in that location to choose the default instance type.
          outgoing.println("<INPUT TYPE=HIDDEN NAME=\"launchAmiID\" VALUE=\""+Lib.toHtmlText(paramLaunchAmiId)+"\">");
          outgoing.println("<INPUT TYPE=HIDDEN NAME=\"manifestInfo\" VALUE=\""+Lib.toHtmlText(amiImage.getImageLocation())+"\">");

          // Select Number of Instances + kind + Launch button
          outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px;margin-bottom:7px\" BGCOLOR=\"#DDDDDD\">");

          // Image ID
          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;AMI ID:&nbsp;</TD>");
          outgoing.println("<TD NOWRAP><B>"+Lib.toHtmlText(amiImage.getImageId())+"</B>&nbsp;&nbsp;</TD>");
          outgoing.println("</TR>");

          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Number of Instances:&nbsp;</TD>");
          outgoing.print("<TD NOWRAP style=\"padding-bottom:2px\">");
          outgoing.print("<SELECT NAME=\"launchAmiNumbers\" SIZE=\"1\">");
          // The instance count offered is 1 to 50. It becomes both the minimum and maximum count
          // of the launch request.
          for (int ix = 1; ix <= 50; ix++) {
            outgoing.print("<OPTION VALUE=\""+ix+"\">"+ix+"</OPTION>");
          }
          outgoing.print("</SELECT>");
          outgoing.println("</TD>");
          outgoing.println("</TR>");

          // Exec Agent Protocol
          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Internal Protocol (GUI &raquo; Exec Agents):&nbsp;</TD>");        
          outgoing.print("<TD NOWRAP style=\"padding-top:2px; padding-bottom:2px\">");
          outgoing.print("<SELECT NAME=\"launchAmiExecAgentProtocol\" SIZE=\"1\">");
          // With an outbound proxy only the HTTP and HTTPS options are offered, with HTTP
          // preselected. Without a proxy, plain TCP on 7993 is preselected. Each value has the
          // form protocol_port that synchInstanceWithProxySniffer parses.
          if (ec2config.getUseProxy()) { // allows only web ports
            outgoing.print("<OPTION VALUE=\"http_80\" SELECTED>HTTP - Port 80 (recommended)</OPTION>");
            outgoing.print("<OPTION VALUE=\"https_443\">HTTPS - Port 443</OPTION>"); 
          } else {  // may allow all ports
            outgoing.print("<OPTION VALUE=\"tcp_7993\" SELECTED>TCP plain - Port 7993</OPTION>");
            outgoing.print("<OPTION VALUE=\"http_80\">HTTP - Port 80</OPTION>");
            outgoing.print("<OPTION VALUE=\"https_443\">HTTPS - Port 443</OPTION>");                
          }
          outgoing.print("</SELECT>");
          outgoing.println("</TD>");
          outgoing.println("</TR>");       

          // Launch all new instances added automatically to a cluster
          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Add Instances to Cluster:&nbsp;</TD>");
          outgoing.println("<TD NOWRAP style=\"padding-top:2px\">"+
            selectAddToCluster("launchAmiAddToClusterName")+"</TD>");
          outgoing.println("</TR>");

          // Manifest location
          outgoing.println("<TR HEIGHT=22>");
          outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Manifest:&nbsp;</TD>");
          outgoing.println("<TD NOWRAP>"+
            Lib.toHtmlText(amiImage.getImageLocation())+"&nbsp;&nbsp;</TD>");
          outgoing.println("</TR>");
           
          // Product codes of the image
          ProductCode[] productCodes = amiImage.getProductCodes().toArray(new ProductCode[0]);
            
          // Instance type is only selectable if the image has no product code
          if (productCodes.length == 0) {
            // A type chooser appears only for images without product codes. Win64 "-unlimitedvu-"
            // images get the two-option Win64 list. "-anytype-" images get the full list. If both
            // match, both selects are posted and anyInstanceType wins at launch.
            if (amiImage.getImageLocation().toLowerCase().indexOf("-win64-") >= 0 &&
                amiImage.getImageLocation().toLowerCase().indexOf("-unlimitedvu-") >= 0) {
              outgoing.println("<TR HEIGHT=22>");
              outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Instance Type:&nbsp;</TD>");
              outgoing.println(
                "<TD NOWRAP>"+
                selectWin64InstanceType("win64InstanceType")+"</TD>");
              outgoing.println("</TR>");
            } 
            if (amiImage.getImageLocation().toLowerCase().indexOf("-anytype-") >= 0) {
              outgoing.println("<TR HEIGHT=22>");
              outgoing.println("<TD NOWRAP>&nbsp;&nbsp;Instance Type:&nbsp;</TD>");
              outgoing.println(
                "<TD NOWRAP>"+
                selectAnyInstanceType("anyInstanceType")+"</TD>");
              outgoing.println("</TR>");
            }
          }

          // Product code and additional costs or amazon standard prices
          if (productCodes.length > 0) {
            // Product codes are listed comma-separated with a charge note. Images without codes
            // get the standard-price note instead.
            outgoing.println("<TR HEIGHT=22>");
            outgoing.println("<TD NOWRAP>&nbsp;&nbsp;AWS DevPay Product Code:&nbsp;</TD>");
            outgoing.print("<TD NOWRAP>");
            for (int ix = 0; ix < productCodes.length; ix++) {
              if (ix > 0) { outgoing.print(", "); }
              outgoing.print(Lib.toHtmlText(productCodes[ix].getProductCodeId()));
            }
            outgoing.print("&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">Note: Additional Costs will be charged per hour. "+
              "See <A HREF=\"javascript:PopupGCL()\">www.cloud-agents.example</A></FONT>&nbsp;&nbsp;");
            outgoing.println("</TD>");
            outgoing.println("</TR>");
          } else {
            outgoing.println("<TR HEIGHT=22>");
            outgoing.println("<TD NOWRAP COLSPAN=2>&nbsp;&nbsp;<FONT COLOR=\"GREEN\">Note: Only the "+
              "<A HREF=\"javascript:PopupAmazonStandardPrice()\">Amazon standard price</A> "+
              "will be charged.</FONT>&nbsp;&nbsp;</TD>");            
            outgoing.println("</TR>");
          }

        }

        // Closes whichever table the found or not-found branch opened.
        outgoing.println("</TABLE>");

        // Buttons and hints
        if (!flagImageFound) {
          // Continue to next step: further method selections
          outgoing.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\" CLASS=\"smallFormText\">");            
        } else {
          // Launch Instances button
          outgoing.println("<INPUT TYPE=SUBMIT VALUE=\"Launch Instances\" CLASS=\"smallFormText\" style=\"font-weight:bold\">");
          // Hint
          if (!hintShown) {
            // Printed only if the hints were not already shown under the instance table.
            outgoing.println("<BR>&nbsp;<BR>");
            outgoing.println(LAUCH_HINT);
            outgoing.println("<BR>&nbsp;<BR>");
            outgoing.println(SHUTDOWN_HINT);      
            hintShown = true;
          }
        }
        // The form closes in both cases, after the Continue or Launch Instances button.
        outgoing.println("</FORM><BR>"); // space in any case      

        // Overview of the running instances in an inline frame
        outgoing.println("&nbsp;<BR>");
        outgoing.println("<HR SIZE=1>");   
        // The endpoint is URL-encoded as a query value for the overview weblet loaded in the
        // iframe below.
        String webletUrl = "/syteto/webadmininterface/EC2RunningInstancesOverviewIframeWeblet?selectedEndpoint="+URLEncoder.encode(selectedEndpoint, "UTF-8");
        outgoing.println("<IFRAME SRC=\""+webletUrl+"\" WIDTH=\"800\" HEIGHT=\"200\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"EC2RunningInstancesOverviewIframe\"></IFRAME><BR>");
      }
    
    // Selected a region
    }

    // HTML footer (java script closing windows)
    htmlFooter(outgoing, userId);

  }

  /**
  * synchInstanceWithProxySniffer - returns true if the connect data or cluster list has been updated
  */
  private boolean synchInstanceWithProxySniffer(EC2Config ec2config, ExecAgentClusterList execAgentClusterList, 
    ExecAgentConnectDataList execAgentConnectDataList, long instanceLaunchId, 
    Instance instance) throws IOException {

    // Each running instance is registered as two agent entries, A and B. The names are derived
    // only from the instance ID, so later calls detect existing entries by name and do not add
    // them twice.
    String instanceConnectNameA = "EC2-"+instance.getInstanceId()+"-A";
    String instanceConnectNameB = "EC2-"+instance.getInstanceId()+"-B";
    boolean executedSynch = false;

    // Protocol (1 = TCP, 2 = HTTP, 3 = HTTPS) and port to connect to the remote ExecAgent
    // Set via the input-form and WebAdminHashTable before this function is called
    int execAgentConnectProtocol = 2;
    int execAgentConnectPort = 80;
    // Parses the protocol_port value from the last launch in this session, defaulting to HTTP on
    // port 80. "https_443" gives protocol 3 and port 443. "tcp" alone gives protocol 1 with the
    // default port 80. A non-numeric port throws NumberFormatException. Every instance registered
    // by this call uses this one value.
    String execAgentConnectProperty_1 = WebAdminHashtable.getString("launchAmiExecAgentProtocol", "");
    StringTokenizer st = new StringTokenizer(execAgentConnectProperty_1, "_");
    if (st.hasMoreTokens()) {
      String tempProtocol = st.nextToken();
      if (tempProtocol.equalsIgnoreCase("tcp")) { execAgentConnectProtocol = 1; }
      if (tempProtocol.equalsIgnoreCase("http")) { execAgentConnectProtocol = 2; }
      if (tempProtocol.equalsIgnoreCase("https")) { execAgentConnectProtocol = 3; }
      if (st.hasMoreTokens()) { execAgentConnectPort = Integer.valueOf(st.nextToken()); }
    }

    // Running instances should be added as virtual ExecAgent load generators 
    if (instance.getState().getName().equalsIgnoreCase("running")) {

      // Add?
      if (instance.getPublicDnsName() != null && instance.getPublicDnsName().trim().length() > 0) {

        // An entry is added only when the instance is running with a non-blank DNS name and no A
        // entry exists yet. A running instance still without a DNS name is picked up on a later
        // refresh.
        if (execAgentConnectDataList.getDataItem(instanceConnectNameA) == null) {
          ExecAgentConnectDataItem connectData = 
            new ExecAgentConnectDataItem(
              instanceConnectNameA, // First entry of the instance
              instance.getPublicDnsName(), execAgentConnectPort, 
              execAgentConnectProtocol, null, null); // No authentication tokens needed here
          // Unique id, also used as cluster member id
          connectData.setId(instanceLaunchId);
          // Proxy
          if (ec2config.getUseProxy()) {
            // When the proxy is enabled, the current proxy settings are copied into the agent
            // entry so the GUI reaches the agent through the same proxy.
            connectData.setProxy(ec2config.getProxyHost(), ec2config.getProxyPort(), 
              ec2config.getProxyAuthUsername(), ec2config.getProxyAuthPassword());
          }
          // Added to the in-memory list only. execute writes the list to disk when this method
          // reports a change.
          execAgentConnectDataList.addDataItem(connectData);

          // Add new instance to cluster
          EC2InstanceIdToClusterNameMap etoc = new EC2InstanceIdToClusterNameMap();
          // Uses the cluster recorded at launch if that cluster still exists, otherwise the
          // default cluster. execute creates the default cluster beforehand, so the addMember call
          // below has a target.
          ExecAgentClusterData execAgentCluster = null;
          // Is the instance member of a cluster?
          String clusterName = etoc.getClusterName(instance.getInstanceId());
          if (clusterName != null) { // yes: does this cluster existing?
            execAgentCluster = execAgentClusterList.getCluster(clusterName);
          }
          // Member of new or non-existing cluster: push into default cluster name
          if (execAgentCluster == null) {
            execAgentCluster = execAgentClusterList.getCluster(PRX_EC2_CLUSTER_NAME);
          }
          // Add as member to the cluster object
          execAgentCluster.addMember(new ExecAgentClusterDataMember(execAgentCluster.getClusterId(), 
                                                                    instanceLaunchId, 1.0f));
          executedSynch = true;
          // Only the local copy of the ID is incremented, so the B entry gets the caller's ID + 1.
          // That is why execute steps its counter by 20.
          instanceLaunchId++;
        }

        // Add twice
        if (execAgentConnectDataList.getDataItem(instanceConnectNameB) == null) {
          // Second entry for the same host, port and protocol, with its own ID and cluster
          // membership, built the same way as entry A.
          ExecAgentConnectDataItem connectData = 
            new ExecAgentConnectDataItem(
              instanceConnectNameB, // Second entry of the instance
              instance.getPublicDnsName(), execAgentConnectPort, 
              execAgentConnectProtocol, null, null); // No authentication tokens needed here
          // Unique id, also used as cluster member id
          connectData.setId(instanceLaunchId);
          // Proxy
          if (ec2config.getUseProxy()) {
            connectData.setProxy(ec2config.getProxyHost(), ec2config.getProxyPort(), 
              ec2config.getProxyAuthUsername(), ec2config.getProxyAuthPassword());
          }
          execAgentConnectDataList.addDataItem(connectData);

          // Add new instance to cluster
          EC2InstanceIdToClusterNameMap etoc = new EC2InstanceIdToClusterNameMap();
          ExecAgentClusterData execAgentCluster = null;
          // Is the instance member of a cluster?
          String clusterName = etoc.getClusterName(instance.getInstanceId());
          if (clusterName != null) { // yes: does this cluster existing?
            execAgentCluster = execAgentClusterList.getCluster(clusterName);
          }
          // Member of new or non-existing cluster: push into default cluster name
          if (execAgentCluster == null) {
            execAgentCluster = execAgentClusterList.getCluster(PRX_EC2_CLUSTER_NAME);
          }
          // Add as member to the cluster object
          execAgentCluster.addMember(new ExecAgentClusterDataMember(execAgentCluster.getClusterId(), 
                                                                    instanceLaunchId, 1.0f));         
          executedSynch = true;
          instanceLaunchId++;
        }
      }          
    } else {

      // Remove instance from Exec Agent list if no longer running 
      // does the instance connect data item exist?
      ExecAgentConnectDataItem connectData = 
        execAgentConnectDataList.getDataItem(instanceConnectNameA);

      // A non-running instance, in any state other than running, has its A entry deleted. Its
      // member ID is removed from every cluster, not only the mapped one, and its
      // instance-to-cluster mapping is dropped.
      if (connectData != null) {
        execAgentConnectDataList.deleteDataItem(connectData.getId());

        // Remove instance from exec agent cluster list
        ExecAgentClusterData execAgentClusterData[] = 
          execAgentClusterList.getClusters();
        for (int ack = 0; ack < execAgentClusterData.length; ack++) {
          execAgentClusterData[ack].removeMember(connectData.getId());
        }
        EC2InstanceIdToClusterNameMap etoc = 
          new EC2InstanceIdToClusterNameMap(); 
        etoc.removeInstanceId(instance.getInstanceId());
        executedSynch = true;
      }

      // Remove instance from Exec Agent list if no longer running 
      // does the instance connect data item exist?
      connectData = execAgentConnectDataList.getDataItem(instanceConnectNameB);
      // Same removal for the B entry. Either removal marks the call as a change.
      if (connectData != null) { 
        execAgentConnectDataList.deleteDataItem(connectData.getId());

        // Remove instance from exec agent cluster list
        ExecAgentClusterData execAgentClusterData[] = 
          execAgentClusterList.getClusters();
        for (int ack = 0; ack < execAgentClusterData.length; ack++) {
          execAgentClusterData[ack].removeMember(connectData.getId());
        }
        EC2InstanceIdToClusterNameMap etoc = 
          new EC2InstanceIdToClusterNameMap(); 
        etoc.removeInstanceId(instance.getInstanceId());
        executedSynch = true;
      }
    } 

    // True if any entry was added or removed. Unchanged instances return false, so refreshing an
    // unchanged page writes nothing.
    return executedSynch;
  }  

  /**
  * htmlHeader
  */
  private void htmlHeader(HttpRequest incoming, HttpResponse outgoing, 
      String selectedEndpoint) throws IOException {

    // Pure Cloud icons are disabled
    boolean pureCloudEnabled = false;

    outgoing.println("<HTML>");

    // HTML-Header with content type, title and style sheet
    outgoing.println("<HEAD>");
    // The declared charset must match how HttpResponse encodes the page.
    outgoing.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    // An immediate expiry so the browser refetches the page instead of showing a stale instance
    // list.
    outgoing.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    outgoing.println("<TITLE>PRX: Amazon EC2 Configuration</TITLE>");
    outgoing.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    outgoing.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody, built from the link colours and the request.
    // htmlFooter closes it.
    outgoing.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",incoming));
    
    outgoing.println("<script type=\"text/javascript\">");
    outgoing.println("<!--");
    // Java script - Preload gif
    outgoing.println("var img1 = new Image();");
    // Preloading the spinner lets setWaitHint show it without delay while a form submit is in
    // progress.
    outgoing.println("img1.src = \"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\";");

    // Java script - open about window
    outgoing.println("window.focus();");         
    outgoing.println("function PopupWindowAboutProxySniffer() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", "+
                     "\"width=620,height=680,resizable=yes,scrollbars=yes\");");  
    outgoing.println("}");

    // java script - help window
    outgoing.println("function PopupHelp() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAmazonLoadGenerators.html\", \"Help\", "+
                     "\"width=530,height=590,resizable=yes,scrollbars=yes\");");
    outgoing.println("}");

    // java script - info popup
    outgoing.println("function PopupNotImplemented() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", "+
                     "\"width=400,height=200,resizable=yes\");");  
    outgoing.println("}");

    // java script - AMI ids info popup
    outgoing.println("function PopusSelectAmiWeblet(selectedEndpoint) {");
    // Opens the AMI chooser for the region. Callers pass the endpoint already escaped by
    // toJavaScriptText.
    outgoing.println("F = window.open(\"/syteto/webadmininterface/EC2SelectAmiWeblet?selectedEndpoint=\" + selectedEndpoint, "+
                     "\"PopupSelectAmi\", "+
                     "\"width=1100,height=380,resizable=yes,scrollbars=yes\");");  
    outgoing.println("}");

    // java script - GUI volumes popup
    outgoing.println("function PopupGUIVolumesWeblet(selectedEndpoint) {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/EC2GUIVolumesWeblet?selectedEndpoint=\" + selectedEndpoint, "+
                     "\"PopupEC2GUIVolumes\", "+
                     "\"width=1180,height=760,resizable=yes,scrollbars=yes\");");  
    outgoing.println("}");

    // java script - open the load generator provider's page
    outgoing.println("function PopupGCL() {");
    // External pages open through GenericRedirectWeblet with the target Base64-encoded for CGI.
    // The timestamp in the window name gives each rendered page its own popup window.
    outgoing.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+
        Base64Encoder.encodeForCGI("http://www.cloud-agents.example")+"\", \"GCL"+System.currentTimeMillis()+"\", "+
        "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    outgoing.println("}");

    // java script - Redirect weblet to amazon
    outgoing.println("function PopupAmazonStandardPrice() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+
        Base64Encoder.encodeForCGI("http://aws.amazon.com/ec2/#pricing")+"\", \"AmazonStandardPrice"+System.currentTimeMillis()+"\", "+
        "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    outgoing.println("}");

    // java script - open amazon console
    outgoing.println("function AmazonConsole() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+
        Base64Encoder.encodeForCGI("http://aws.amazon.com/console")+"\", \"AmazonConsole"+System.currentTimeMillis()+"\", "+
        "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    outgoing.println("}");

    // Open amazon web access account stuff
    outgoing.println("function AmazonAccount() {");
    outgoing.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+
        Base64Encoder.encodeForCGI("http://aws.amazon.com/account")+"\", \"AmazonAccount"+System.currentTimeMillis()+"\", "+
        "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    outgoing.println("}");

    // Monitor the resources of the selected instance via the redirect weblet
    outgoing.println("function MonitorInstance(amiDnsName) {");
    // The monitor target is built in the browser from the instance DNS name plus a fixed escaped
    // path and query, and passed unencoded as the target parameter.
    outgoing.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?target=http://\" + amiDnsName + escape(\"/index.html?timePeriodSeconds=300&timeZone=GMT&autoUpdate=1\"), \"MonitorInstance"+
        System.currentTimeMillis()+"\", "+
        "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    outgoing.println("}");

    // Java script - window close
    outgoing.println("function PopupWindowClose() {");
    // Closing the popup refreshes and focuses the opener's Exec Agent page, when it is still open,
    // so new or removed agents become visible there.
    outgoing.println("if (window.opener && !window.opener.closed) { "+
                     "window.opener.focus();  "+
                     "window.opener.location.href = "+
                     "'/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigWeblet?tsp="+
                     System.currentTimeMillis()+"'; } ");
    outgoing.println("window.close();");
    outgoing.println("}");

    // java script - set wait hint
    outgoing.println("function setWaitHint() {");
    // Fills the two cells created by includeWaitHintDefinition. The element IDs here must stay in
    // step with that method.
    outgoing.println("document.getElementById(\'waitHintImgID\').innerHTML = \'<IMG SRC=\\\"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\\\" WIDTH=15 HEIGHT=15>\';");
    outgoing.println("document.getElementById(\'waitHintTxtID\').innerHTML = \'&nbsp;&nbsp;<B><FONT COLOR=\\\"RED\\\">Please Wait ...</FONT></B>\';");
    outgoing.println("}");

    // java script - clear wait hint
    outgoing.println("function clearWaitHint() {");
    // Resets the cells to a blank image and space. htmlFooter calls this once the page is fully
    // written.
    outgoing.println("document.getElementById(\'waitHintImgID\').innerHTML = \'<IMG SRC=\\\"/syteto/webadmininterface/htdocs/XXXXXX.gif\\\" WIDTH=15 HEIGHT=15>\';");
    outgoing.println("document.getElementById(\'waitHintTxtID\').innerHTML = \'&nbsp;\';");
    outgoing.println("}");

    // java script - user id at clear wait hint
    outgoing.println("function clearWaitHintWithAWSAccountNumber(awsUserId) {");
    // Replaces the spinner cell with the account number from the IAM lookup.
    outgoing.println("document.getElementById(\'waitHintImgID\').innerHTML = \'AWS Account Number \' + awsUserId;");
    outgoing.println("document.getElementById(\'waitHintTxtID\').innerHTML = \'&nbsp;\';");
    outgoing.println("}");
    outgoing.println("// -->");
    outgoing.println("</script>");

    // Header table with the logo in the left column
    outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); 

    // Logo icon to about page
    outgoing.println("<TD NOWRAP>"+
      "<A HREF=\"javascript:PopupWindowAboutProxySniffer()\">"+
      "<IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    outgoing.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    // The title cell shows the current date and default time zone, and embeds the wait-hint cells
    // used by the scripts above.
    outgoing.println("<TD NOWRAP VALIGN=BOTTOM>"+
      "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"+
      "<TD NOWRAP><FONT SIZE=+2 style=\"font-size: 15pt; font-family: "+
      "Arial, Helvetica\"><B>Amazon Load Generators</B></FONT></TD>"+
      "<TD NOWRAP style=\"padding-left:30px; vertical-align:bottom\">"+
      "<FONT COLOR=\"RED\">"+Lib.toHtmlText(ZoneTime.dateToShortString(false))+
      "&nbsp;"+ZoneTime.getDefaultTimeZone()+"</FONT></TD>"+
      "<TD NOWRAP style=\"padding-left:20px; vertical-align:bottom\">"+
      includeWaitHintDefinition()+"</TD>"+
      "</TR></TABLE>"+
      "</TD>");
    // Right-aligned icon table with Help, Refresh and Close. Refresh reloads with only the
    // selected endpoint, so it never repeats a launch or termination.
    outgoing.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    outgoing.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    // Icon row 
    outgoing.println("<TR>");

    // Information/help and logo icon
    outgoing.println("<TD ALIGN=CENTER>"+
                     "<A HREF=\"javascript:PopupHelp()\">"+
                     "<IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\">"+
                     "</A></TD>");
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>"); 

    // Pure Cloud icon
    if (pureCloudEnabled) {
      outgoing.println("<TD ALIGN=CENTER>"+
                       "<A HREF=\"javascript:PopupGUIVolumesWeblet('"+toJavaScriptText(selectedEndpoint)+"')\">"+
                       "<IMG SRC=\"/syteto/webadmininterface/htdocs/pureCloud.gif\" WIDTH=33 HEIGHT=19 BORDER=0 TITLE=\"Pure Cloud\">"+
                       "</A></TD>");
      outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
    }

    // Refresh with the selected endpoint
    outgoing.println("<TD ALIGN=CENTER><A HREF=\""+incoming.getRequest()+
        "?selectedEndpoint=" + Lib.toHtmlText(selectedEndpoint) + "\""+
        " onclick=\"setWaitHint();\""+
        "><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0>"+
        "</A></TD>");
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 

    // Close icon
    outgoing.println("<TD ALIGN=CENTER>"+
                     "<A HREF=\"javascript:PopupWindowClose()\">"+
                     "<IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0>"+
                     "</A></TD>");
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 

    outgoing.println("</TR>");

    // Text row 
    if (pureCloudEnabled) {
      // Column spans match the icon row: six cells normally, eight when the extra icon and its
      // spacer are present.
      outgoing.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    } else {
      outgoing.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    }
    outgoing.println("<TR>");

    // Icon Texte
    outgoing.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>"); 

    // Pure Cloud icon text
    if (pureCloudEnabled) {
      outgoing.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Pure Cloud</SPAN></TD>");
      outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
    }

    // Refresh
    outgoing.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");

    // Space
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 

    // Close
    outgoing.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");

    // Last col
    outgoing.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 

    outgoing.println("</TR>");

    // Table with navigation icons
    outgoing.println("</TABLE>");

    // End of the header table
    outgoing.println("</TD>");
    outgoing.println("</TR></TABLE>");
    outgoing.println("<HR SIZE=1>");

    // Add a small spacer for to separate the information window 
    outgoing.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
  }

  /**
  * includeWaitHintDefinition
  */
  private String includeWaitHintDefinition() {
    // The IDs waitHintImgID and waitHintTxtID are the targets of setWaitHint, clearWaitHint and
    // clearWaitHintWithAWSAccountNumber.
    StringBuffer waitHintTable = new StringBuffer();
    waitHintTable.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    waitHintTable.append("<TD NOWRAP ID=\"waitHintImgID\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=15></TD>");
    waitHintTable.append("<TD NOWRAP ID=\"waitHintTxtID\">&nbsp;</TD>");
    waitHintTable.append("</TR></TABLE>");
    return waitHintTable.toString();
  }

  /**
  * htmlFooter()
  */
  private void htmlFooter(HttpResponse outgoing, String amazonAccountNumber) {
    // java script - clear wait hint
    outgoing.println("<script type=\"text/javascript\">");
    // Runs after the whole page has been written, replacing the spinner shown during submits.
    outgoing.println("<!--");
    // Clear wait hint icon
    if (amazonAccountNumber == null) {
      // A null account number means no IAM lookup ran, as on the access page.
      outgoing.println("clearWaitHint();");
    } else {
      // Escaped so the ID fits inside the single-quoted JavaScript argument.
      outgoing.println("clearWaitHintWithAWSAccountNumber('"+toJavaScriptText(amazonAccountNumber)+"');");
    }
    outgoing.println("// -->");
    outgoing.println("</script>");

    outgoing.println("</BODY>");
    outgoing.println("</HTML>");
  }
  
  /**
  * Text as content of a JavaScript string literal
  */
  private static String toJavaScriptText(String s) {
    StringBuilder sb = new StringBuilder();
    if (s == null) { return ""; }
    for (int ix = 0; ix < s.length(); ix++) {
      char c = s.charAt(ix);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
          c == '.' || c == '-' || c == '_') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
  * selected
  */
  private static String selected(boolean selected) {
    // Returns the SELECTED attribute with a leading space, so it can be appended straight after an
    // OPTION's VALUE attribute.
    String s = "";    
    if (selected) {
      s = " SELECTED";
    }
    return s;
  }

  /**
  * checked
  */
  private static String checked(boolean checked) {
    // Returns the CHECKED attribute with a leading space, for appending after an INPUT's
    // attributes.
    String c = "";    
    if (checked) {
      c = " CHECKED";
    }
    return c;
  }


  /** 
  * Compares regions by region name
  */
  public static class comp1 implements Comparator<Region> {
    public int compare(Region o1, Region o2) {
      // Ascending order by region name, using String.compareTo, which is case-sensitive.
      return o1.getRegionName().compareTo(o2.getRegionName());
    }
  }

  /**
  * Compares regions by region name in reverse order
  */
  public static class comp2 implements Comparator<Region> {
    public int compare(Region o1, Region o2) {
      // Arguments are swapped, giving descending order. For example, us-west-2, us-west-1,
      // us-east-1, sa-east-1, eu-west-1. Both region views use this order, so the stored default
      // index always refers to it.
      return o2.getRegionName().compareTo(o1.getRegionName());
    }
  }

  /**
  * Sort input array
  */
  public static void sortEC2RegionsByRegionNameReverse(Region [] e) {
    // Sort region array in reverse order
    Arrays.sort(e, new comp2());
  }

  /**
  * convert the given region name to a city name for user friendly rendering
  */
  public static String translateRegionToCityName(String endpoint) {
    // The argument is a region name, despite the parameter name. It is matched case-insensitively
    // against EC2_REGION_NAMES. "eu-west-1" gives " (Ireland)", while a region not in the table
    // gives "", so only the region name is shown.
    String city = "";
    for (int ix=0; ix < EC2_REGION_NAMES.length; ix++) {
      if (EC2_REGION_NAMES[ix][0].equalsIgnoreCase(endpoint)) {
        city =  " ("+EC2_REGION_NAMES[ix][1]+")";
        break;
      }
    }
    return city;
  }

  /**
  * Select box with the Windows 64 bit instance types
  */
  private static String selectWin64InstanceType(String formParameterName) {
    // m2.2xlarge is preselected. The chosen value overrides the manifest-based default type at
    // launch.
    StringBuffer select = new StringBuffer();
    select.append("<SELECT NAME=\""+formParameterName+"\" SIZE=\"1\">");
    select.append("<OPTION VALUE=\"m2.2xlarge\" SELECTED>Windows 64 Bit: High-Memory Double Extra Large (m2.2xlarge): 13 ECUs</OPTION>");
    select.append("<OPTION VALUE=\"m2.4xlarge\">Windows 64 Bit: High-Memory Quadruple Extra Large (m2.4xlarge): 26 ECUs</OPTION>");
    select.append("</SELECT>");
    return select.toString();
  }

  /** 
  * Select box with all selectable instance types
  */
  private static String selectAnyInstanceType(String formParameterName) {
    StringBuffer select = new StringBuffer();
    select.append("<SELECT NAME=\""+formParameterName+"\" SIZE=\"1\">");
    // m2.xlarge is preselected. When posted, this value wins over every other instance-type
    // source.
    select.append("<OPTION VALUE=\"t1.micro\">t1.micro: Micro</OPTION>");
    select.append("<OPTION VALUE=\"m1.small\">m1.small: Standard Small</OPTION>");
    select.append("<OPTION VALUE=\"m1.large\">m1.large: Standard Large</OPTION>");
    select.append("<OPTION VALUE=\"m1.xlarge\">m1.xlarge: Standard Extra Large</OPTION>");
    select.append("<OPTION VALUE=\"m2.xlarge\" SELECTED>m2.xlarge: High-Memory Extra Large</OPTION>");
    select.append("<OPTION VALUE=\"m2.2xlarge\">m2.2xlarge: High-Memory Double Extra Large</OPTION>");
    select.append("<OPTION VALUE=\"m2.4xlarge\">m2.4xlarge: High-Memory Quadruple Extra Large</OPTION>");
    select.append("<OPTION VALUE=\"c1.medium\">c1.medium: High-CPU Medium</OPTION>");
    select.append("<OPTION VALUE=\"c1.xlarge\">c1.xlarge: High-CPU Extra Large</OPTION>");
    select.append("</SELECT>");
    return select.toString();
  } 

  /**
  * select existing cluster names, place default cluster name on top of all
  */
  private static String selectAddToCluster(String formParameterName) throws IOException {
    // Load list of any stored cluster from disk
    ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
    // Reads the cluster list from disk, so it includes the default cluster written earlier in this
    // request.
    ExecAgentClusterList.readFromDisk(execAgentClusterList);
    // Get list of all clusters
    ExecAgentClusterData [] clusters = execAgentClusterList.getClusters();
    // Sort by cluster name
    ExecAgentClusterData.sortByClusterNameIgnoreCase(clusters);
    // Write output in a form html select box
    StringBuffer select = new StringBuffer();
    select.append("<SELECT NAME=\""+formParameterName+"\" SIZE=\"1\">");
    // Default cluster name first
    select.append("<OPTION VALUE=\""+PRX_EC2_CLUSTER_NAME+"\" SELECTED>"+PRX_EC2_CLUSTER_NAME+"</OPTION>");
    // List of all items
    for (int ix = 0; ix < clusters.length; ix++) {
      // The default name is skipped because it was already added first. The check uses exact
      // compareTo, so a name differing only in case is listed separately.
      if (clusters[ix].getClusterName().compareTo(PRX_EC2_CLUSTER_NAME) != 0) {
        select.append("<OPTION VALUE=\""+Lib.toHtmlText(clusters[ix].getClusterName())+"\">"+Lib.toHtmlText(clusters[ix].getClusterName())+"</OPTION>");
      }          
    }
    select.append("</SELECT>");

    return select.toString();
  }
}

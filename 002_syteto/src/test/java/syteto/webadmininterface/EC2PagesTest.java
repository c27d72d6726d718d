package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ec2standin.Ec2StandIn;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.report.ResultPagesTestServer;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.EC2Config;

/**
 * The EC2 pages against the EC2 and IAM stand-in (a loopback port, one load generator image),
 * reached through the setting serviceEndpoint: access keys, regions, the image list, running and
 * terminating an instance (in its security group an exec agent of the cluster), a data disk made from a template snapshot
 * and deleted again, and a GUI instance launched with a data disk.
 */
public class EC2PagesTest {

  private static String find(String regex, String text) {
    Matcher m = Pattern.compile(regex).matcher(text);
    if (!m.find()) throw new AssertionError("no " + regex + " in\n" + text);
    return m.group(1);
  }

  private static String unescape(String html) {
    Matcher m = Pattern.compile("&#(\\d+);").matcher(html);
    StringBuffer text = new StringBuffer();
    while (m.find()) m.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
    m.appendTail(text);
    return text.toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  @Test
  public void cloudPagesWorkAgainstTheStandIn() throws Exception {
    File configFile = new File(EC2Config.CONFIG_FILE);
    // the files the pages keep in the working directory (a launched instance becomes an exec agent of a cluster)
    File[] files = {configFile, new File(EC2InstanceIdToClusterNameMap.EC2_INSTANCE_ID_CLUSTER_MAP_FILENAME),
        new File("ExecAgentConnectData.txt"), new File("ExecAgentClusterData.txt")};
    byte[][] before = new byte[files.length][];
    for (int i = 0; i < files.length; i++)
      before[i] = files[i].exists() ? Files.readAllBytes(files[i].toPath()) : null;
    Key key = ProxySnifferSettings.key;
    Ec2StandIn standIn = new Ec2StandIn(0, Arrays.asList("loadgen/prxsniff-46-Z/image.manifest.xml",
        // its snapshot is the template of the data disks
        EC2GUIVolumesWeblet.PRX_EC2_SNAPSHOT_EXT3_10_DATADISK_DESCRIPTION, "gui/ProxySnifferGUI-46-Z-linux64/image.manifest.xml"));
    ResultPagesTestServer web = new ResultPagesTestServer();
    try {
      standIn.start();
      // behind the licence check: a key built in the test
      ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
      // the setting that points the EC2 and IAM clients at the stand-in
      Files.write(configFile.toPath(), ("serviceEndpoint=" + standIn.getEndpoint().replace(":", "\\:") + "\n").getBytes(StandardCharsets.ISO_8859_1));
      web.start();
      String form = "application/x-www-form-urlencoded";
      String page = "/syteto/webadmininterface/EC2ConfigWeblet";

      String access = web.post(page, form, "action=updateAmazoneAccess&awsAccessKeyId=AKIDTEST&awsSecretKey=secret&proxyPort=8080&readEC2disclaimerOk=1");
      assertEquals("AKIDTEST", EC2Config.readFromFile().getAwsAccessKeyId());
      assertEquals(standIn.getEndpoint(), EC2Config.readFromFile().getServiceEndpoint());
      // the value of the region's radio button, as the browser reads it
      String endpoint = unescape(find("NAME=\"selectedEndpoint\" VALUE=\"([^\"]*)\"", access));
      String e = URLEncoder.encode(endpoint, "UTF-8");

      String region = body(web.get(page + "?readEC2disclaimerOk=1&selectedEndpoint=" + e));
      assertTrue(region, region.contains("[no instances are launched in the selected region]"));

      // the image list, as the launch form's AMI picker shows it
      String amis = body(web.get("/syteto/webadmininterface/EC2SelectAmiWeblet?selectedEndpoint=" + e + "&selectPrxVersion=exact"));
      String ami = find("CopyAmiIdToParent\\('(ami-[0-9a-z]+)'\\)", amis);

      // run an instance, then terminate it
      String launched = body(web.get(page + "?readEC2disclaimerOk=1&selectedEndpoint=" + e + "&action=launchAmi&launchAmiID=" + ami
          + "&launchAmiNumbers=1&launchAmiExecAgentProtocol=tcp"));
      String instance = find("NAME=\"selectInstance[^\"]*\" VALUE=\"(i-[0-9a-z]+)\"", launched);
      assertTrue(launched, launched.contains(">running<") || launched.contains("running"));
      assertEquals(EC2ConfigWeblet.PRX_EC2_CLUSTER_NAME, new EC2InstanceIdToClusterNameMap().getClusterName(instance));
      // in its security group, registered as exec agent and member of the cluster
      assertTrue(launched, launched.contains("<TD NOWRAP class=\"blackBorderBlack2\">" + EC2ConfigWeblet.PRX_SECURITY_GROUP_NAME + "</TD>"));
      ExecAgentConnectDataList agents = new ExecAgentConnectDataList();
      ExecAgentConnectDataList.readFromDisk(agents);
      long agentId = agents.getDataItem("EC2-" + instance + "-A").getId();
      ExecAgentClusterList clusters = new ExecAgentClusterList();
      ExecAgentClusterList.readFromDisk(clusters);
      assertEquals(agentId, clusters.getCluster(EC2ConfigWeblet.PRX_EC2_CLUSTER_NAME).getMembers()[0].getExecAgentId());
      String terminated = body(web.get(page + "?readEC2disclaimerOk=1&selectedEndpoint=" + e + "&alterInstanceAction=terminate&selectInstance1=" + instance));
      assertTrue(terminated, !terminated.contains("VALUE=\"" + instance + "\"") || terminated.contains("terminated"));

      // a data disk from the template snapshot, deleted again
      String volumePage = "/syteto/webadmininterface/EC2GUIVolumesWeblet?selectedEndpoint=" + e;
      String templates = body(web.get(volumePage));
      String snapshot = find("(snap-[0-9a-z]+)", templates);
      String created = body(web.get(volumePage + "&action=doCreateVolume&selectedSnapshotId=" + snapshot + "&selectedAvailabilityZone=us-east-1a&volumeDescription=results"));
      String volume = find("Data Disk successfully created. Volume ID = (vol-[0-9a-z]+)", created);
      assertTrue(created, created.contains("&quot;results&quot;"));
      String deleted = body(web.get(volumePage + "&action=doDeleteVolume&selectedVolumeId=" + volume));
      assertTrue(deleted, deleted.contains("[no volume created]"));

      // a GUI instance launched from the offered GUI image with a new data disk, which is attached to it
      volume = find("Volume ID = (vol-[0-9a-z]+)", body(web.get(volumePage + "&action=doCreateVolume&selectedSnapshotId=" + snapshot
          + "&selectedAvailabilityZone=us-east-1a&volumeDescription=gui")));
      String offer = body(web.get(volumePage));
      String gui = "&selectedImageId=" + find("NAME=\"selectedImageId\" VALUE=\"(ami-[0-9a-z]+)\"", offer)
          + "&manifestNameB64=" + find("NAME=\"manifestNameB64\" VALUE=\"([^\"]+)\"", offer);
      assertTrue(offer, offer.contains("<OPTION VALUE=\"" + volume + "\">"));
      String guiLaunched = body(web.get(volumePage + "&action=doLaunchInstance" + gui + "&selectedVolumeId=" + volume + "&plainPassword=pw&firewallPort7990=1"));
      String guiInstance = find("successful attached to instance (i-[0-9a-z]+)", guiLaunched);
      // listed as GUI instance with its data disk, its security group kept
      String listed = body(web.get(volumePage));
      assertTrue(listed, listed.contains("&selectedInstanceId=" + guiInstance + "&selectedVolumeId=" + volume + "\""));
      String group = find("New Security Group Created: (ProxySnifferGUI_[0-9]+)", guiLaunched);
      try (java.io.InputStream in = new java.net.URL(standIn.getEndpoint() + "/?Action=DescribeSecurityGroups").openStream()) {
        assertTrue(group, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(group));
      }
    } finally {
      web.stop();
      standIn.stop();
      ProxySnifferSettings.key = key;
      WebAdmin.setExecAgentConnectDataList(null);
      for (int i = 0; i < files.length; i++) {
        files[i].delete();
        if (before[i] != null) Files.write(files[i].toPath(), before[i]);
      }
    }
  }
}

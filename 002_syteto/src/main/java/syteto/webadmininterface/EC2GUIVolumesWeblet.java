/*
 * Renders the single HTML page of the web admin interface for managing EC2 data disks and GUI
 * instances, and carries out the EC2 actions that its forms post back. execute builds IAM and EC2
 * clients from EC2Config, resolves the caller's user ID, then branches on the "action" parameter:
 * each "...Request" action prints a confirmation form and returns early, while each "do..." action
 * calls EC2 and then either returns or falls through to the listing. The listing walks every
 * region four times, in this order: template snapshots, volumes created from them, compatible
 * AMIs, and instances of those AMIs. Each pass stores per-region Vectors in HashMaps that the
 * later passes read, so the passes cannot be reordered. The last pass also deletes security groups
 * that carry the GUI name prefix and that no reservation in the region uses. htmlHeader writes the
 * JavaScript functions that the forms and links call, and htmlFooter calls clearWaitHint once the
 * page is complete.
 */
package syteto.webadmininterface;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.AttachVolumeRequest;
import com.amazonaws.services.ec2.model.AttachVolumeResult;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.CreateSecurityGroupRequest;
import com.amazonaws.services.ec2.model.CreateTagsRequest;
import com.amazonaws.services.ec2.model.CreateVolumeRequest;
import com.amazonaws.services.ec2.model.CreateVolumeResult;
import com.amazonaws.services.ec2.model.DeleteSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DeleteVolumeRequest;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.DescribeSnapshotsRequest;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.ProductCode;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.RunInstancesRequest;
import com.amazonaws.services.ec2.model.RunInstancesResult;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.ec2.model.VolumeAttachment;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class EC2GUIVolumesWeblet implements HttpdWebletInterface {


	/**
	 * Snapshot descriptions that mark a snapshot as a data disk template. The match ignores case
	 * and compares the whole description. Later code offers a volume to Windows AMIs only when its
	 * source snapshot's description contains "NTFS", so these texts also encode the file system.
	 */
	public final static String PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk NTFS 10 GB";
	public final static String PRX_EC2_SNAPSHOT_NTFS_20_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk NTFS 20 GB";
	public final static String PRX_EC2_SNAPSHOT_NTFS_50_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk NTFS 50 GB";
	public final static String PRX_EC2_SNAPSHOT_EXT3_10_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk ext3 10 GB";
	public final static String PRX_EC2_SNAPSHOT_EXT3_20_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk ext3 20 GB";
	public final static String PRX_EC2_SNAPSHOT_EXT3_50_DATADISK_DESCRIPTION = "Proxy Sniffer Data Disk ext3 50 GB";


	/**
	 * Iterated for each snapshot of each region to decide whether that snapshot is listed as a
	 * template.
	 */
	public final static ArrayList<String> PRX_EC2_SNAPSHOT_LIST = new ArrayList<String>(Arrays.asList(
		new String[] { PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION, PRX_EC2_SNAPSHOT_NTFS_20_DATADISK_DESCRIPTION, PRX_EC2_SNAPSHOT_NTFS_50_DATADISK_DESCRIPTION,
					 	       PRX_EC2_SNAPSHOT_EXT3_10_DATADISK_DESCRIPTION, PRX_EC2_SNAPSHOT_EXT3_20_DATADISK_DESCRIPTION, PRX_EC2_SNAPSHOT_EXT3_50_DATADISK_DESCRIPTION }));


	/**
	 * An AMI is listed only if its name contains this text, compared in lower case, and also
	 * passes isCompatibleAmi.
	 */
	public final static String PRX_EC2_GUI_AMI_PATTERN					= "ProxySnifferGUI";


	/**
	 * Prefix for the security group created at every launch, followed by the current time in
	 * milliseconds. The cleanup pass deletes any group in a region whose name starts with this
	 * prefix and that no reservation lists, so unrelated groups must not use it.
	 */
	public final static String PRX_EC2_GUI_SECURITY_GROUP_PATTERN				= "ProxySnifferGUI_";


	// Manifest name patterns of GUI AMIs that can be launched together with the data disks managed here.


	public final static String[] PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN		= { "-46-Z-" };


	/**
	 * Instance type used for every launch. The description below is only shown in the pricing text
	 * of the launch form.
	 */
	public final static String PRX_EC2_GUI_INSTANCE_TYPE					= "m2.xlarge";
	public final static String PRX_EC2_GUI_INSTANCE_TYPE_DESCRIPTION			= "High-Memory Extra Large";


	/**
	 * Device name used when attaching the data disk. Windows is chosen when the manifest name
	 * contains "-win", otherwise the Linux name is used.
	 */
	final static public String WINDOWS_DATA_DISK_ATTACH_DEVICE				= "/dev/xvdf";		// attach EBS data disk to
	final static public String LINUX_DATA_DISK_ATTACH_DEVICE				= "/dev/sdh";		// other than the system disk


	/**
	 * The launch form shows this name in a disabled input, which browsers do not submit.
	 * doLaunchInstance therefore puts this constant into the user data rather than reading a
	 * parameter.
	 */
	public final static String PRX_EC2_GUI_USER_ACCOUNT					= "PrxUser";


	 /**
	  * Handles one request. It reads the parameters, sets up the AWS clients, and resolves the
	  * selected region. It then runs at most one action branch and, unless that branch returned,
	  * prints the four region-wide tables and an iframe. Output goes to the response as it is
	  * produced, so a long EC2 call (the launch polling takes up to about three minutes) keeps the
	  * browser waiting on a partly written page. The EC2 client is shut down in the finally block
	  * on every return path.
	  */
	 @SuppressWarnings("deprecation")
	public void execute(final HttpRequest request, final HttpResponse response, final HttpdProperties properties) throws Exception
	 {

	  	 // 1. Check the license key

		if (ProxySnifferSettings.key != null) {

			ProxySnifferSettings.key.isOnlyDemo();

			}


		// 2. Get input parameters

		String selectedEndpoint = request.getParameterString("selectedEndpoint");
		// These identifiers arrive from hidden form fields or from query strings that the listing
		// builds. Every form re-posts selectedEndpoint, so the chosen region survives each round
		// trip.
		String selectedSnapshotId = request.getParameterString("selectedSnapshotId");
		String selectedVolumeId = request.getParameterString("selectedVolumeId");
		String selectedImageId = request.getParameterString("selectedImageId");
		String action = request.getParameterString("action");


		// 3. Configure AWS

		EC2Config config = EC2Config.readFromFile();


		// The access key ID and secret key come from the file read by EC2Config. The IAM and EC2
		// clients share these credentials and clientConfig.
		BasicAWSCredentials credentials = new BasicAWSCredentials(config.getAwsAccessKeyId(), config.getAwsSecretKey());


		ClientConfiguration clientConfig = new ClientConfiguration();

		// 2 * 60 * 1000 = 120000 ms, used both for connecting and for socket reads.
		clientConfig.setConnectionTimeout(2 * 60 * 1000);		// 2 minutes
		clientConfig.setSocketTimeout(2 * 60 * 1000);			// -,"-


		// The proxy is applied only when enabled in the config. Username and password are each set
		// only when non-empty, so a proxy without authentication needs both fields blank.
		if (config.getUseProxy()) {

			clientConfig.setProxyHost(config.getProxyHost());

			clientConfig.setProxyPort(config.getProxyPort());

			if (config.getProxyAuthUsername().length() > 0) {

				clientConfig.setProxyUsername(config.getProxyAuthUsername());

				}

			if (config.getProxyAuthPassword().length() > 0) {

				clientConfig.setProxyPassword(config.getProxyAuthPassword());

			}


		} 


		// The IAM client is used only to fetch the user ID that clearWaitHint shows as the account
		// number. If getUser throws, execute fails before any HTML is written, and the finally
		// block still releases the client.
		AmazonIdentityManagementClient iamClient = new AmazonIdentityManagementClient(credentials, clientConfig);
		// A configured service endpoint overrides the default for both clients. For EC2 it is
		// replaced below whenever a region matches selectedEndpoint.
		if (config.getServiceEndpoint().length() > 0) iamClient.setEndpoint(config.getServiceEndpoint());

		GetUserRequest getUserRequest = new GetUserRequest();

		String awsAccountNumber;
		try {
			// The user ID of the caller's IAM identity, later embedded into the clearWaitHint
			// script.
			awsAccountNumber = iamClient.getUser(getUserRequest).getUser().getUserId();
		} finally {
			iamClient.shutdown();
		}


		// One EC2 client serves every region. The code switches it with setEndpoint before each
		// region's calls, so every call uses whatever endpoint was set last. The matching shutdown
		// is in the finally block at the end of execute.
		AmazonEC2Client ec2 = new AmazonEC2Client(credentials, clientConfig);
		try {

		if (config.getServiceEndpoint().length() > 0) ec2.setEndpoint(config.getServiceEndpoint());


		 // 4. Find all AWS regions

		DescribeRegionsResult describeRegionsRequest = ec2.describeRegions();

		// The regions are copied into an array and sorted by EC2ConfigWeblet. Every table lists
		// its rows in this region order.
		List<Region> regionList = describeRegionsRequest.getRegions();

		Region[] regions = new Region[0];

		regions = regionList.toArray(regions);

		EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(regions);

		// Points the client at the region whose endpoint matches selectedEndpoint, ignoring case.
		// If no region matches, for example on a first visit without the parameter, the client
		// keeps the configured or default endpoint for the action calls.
		for (int i=0; i<regions.length; i++)
			if (regions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) ec2.setEndpoint(regions[i].getEndpoint());


		 // 5. Parse the product version (tokens are not evaluated further)

		StringTokenizer doubleCheckVersionTokenizer = new StringTokenizer("V4.6-Z", "V.-");

		doubleCheckVersionTokenizer.nextToken();

		doubleCheckVersionTokenizer.nextToken();

		doubleCheckVersionTokenizer.nextToken();


	 	// 6. Generate output - header

		htmlHeader(request, response, awsAccountNumber, selectedEndpoint);


		// Writes the status cells waitHintImgID and waitHintTxtID. setWaitHint and clearWaitHint
		// rewrite their innerHTML, so these cells must appear on every page before any form that
		// calls setWaitHint is submitted.
		response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\"><TR>");

		response.print("<TD NOWRAP ID=\"waitHintImgID\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=15></TD>");

		response.print("<TD NOWRAP ID=\"waitHintTxtID\">&nbsp;</TD>");


		response.println("</TR></TABLE>");


		// 7. Create volume request (not entered by user yet)

		if (action.equalsIgnoreCase("createVolumeRequest")) {

			// Looks up the Region object for the endpoint posted by the snapshot table. That table
			// posts a region's own endpoint, so a match is expected.
			Region currentRegion = null;

			for (int i=0; i<regions.length; i++) {

				if (regions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {

					currentRegion = regions[i];

					break;

					}

				  }


			// The zone chosen in the SELECT of the snapshot row. The new volume is created in this
			// zone.
			String selectedAvailabilityZone = request.getParameterString("selectedAvailabilityZone");


			// The city name from translateRegionToCityName is appended directly after the zone
			// text.
			response.println("<B>Create New Data Disk from Snapshot " + Lib.toHtmlText(selectedSnapshotId) + " in " + Lib.toHtmlText(selectedAvailabilityZone) + EC2ConfigWeblet.translateRegionToCityName(currentRegion.getRegionName()) + " ?</B><BR>");


			response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>");

			response.println("Only the <A HREF=\"javascript:PopupAmazonStandardPrice()\">Amazon standard price</A> for EBS (Elastic Block Store) devices will be charged.<BR>");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:10px\"><TR>");

			// yes / create

			response.println("<TD NOWRAP>");

			// The confirm form posts doCreateVolume together with endpoint, zone and snapshot. The
			// free-text volumeDescription entered here becomes the VolumeDescription tag.
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doCreateVolume\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedAvailabilityZone\" VALUE=\"" + Lib.toHtmlText(selectedAvailabilityZone) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedSnapshotId\" VALUE=\"" + Lib.toHtmlText(selectedSnapshotId) + "\">");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

			response.println("<TD NOWRAP>Data Disk Description&sup1; :</TD>");

			response.println("<TD NOWRAP style=\"padding-left:6px;padding-right:6px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"volumeDescription\"></TD>");

			response.println("<TD NOWRAP><INPUT TYPE=\"Submit\" VALUE=\"Yes / Create\" class=\"smallFormText\"></TD>");

			response.println("</TR></TABLE>");

			response.println("</FORM>");

			response.println("</TD>");


			// no / abort

			response.println("<TD NOWRAP style=\"padding-left:26px\">");

			// The abort form posts only the endpoint, with no action field, so none of the action
			// branches run and the page shows the plain listing for the same region.
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"No / Abort\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			response.println("</TR></TABLE>");


			response.println("<BR>&sup1;<SPAN class=\"smallFormText\"> = optional, but recommended. Enter your project name or any arbitrary text.</SPAN><BR>");


			// The footer must be written before the early return, because the footer call at the
			// end of execute is skipped. The finally block still shuts down the EC2 client.
			htmlFooter(response);


			return;

			}


		// 8. Create volume entered by user

		if (action.equalsIgnoreCase("doCreateVolume")) {

			// The description is trimmed, so input made only of spaces counts as empty and no tag
			// is written.
			String selectedAvailabilityZone = request.getParameterString("selectedAvailabilityZone");

			String volumeDescription = request.getParameterString("volumeDescription").trim();


			// The request carries only the snapshot ID and the zone, so the volume takes its size
			// from the snapshot.
			CreateVolumeResult result = ec2.createVolume(new CreateVolumeRequest(selectedSnapshotId, selectedAvailabilityZone));


			// The tag is written only for a non-empty description. A volume without the tag shows
			// a blank description in the listing.
			if (volumeDescription.length() > 0) {

				final String volumeId = result.getVolume().getVolumeId();

				 // set tag: human-readable volume description

				final ArrayList<String> resourceIds = new ArrayList<String>();

				resourceIds.add(volumeId);


				// The key "VolumeDescription" is the one every description lookup in this class
				// searches for, compared ignoring case.
				final Tag newTag = new Tag("VolumeDescription", volumeDescription);

				final ArrayList<Tag> tagList = new ArrayList<Tag>();

				tagList.add(newTag);


				ec2.createTags(new CreateTagsRequest(resourceIds, tagList));

				}


			// No return follows, so the listing below is printed and the new volume appears in it,
			// possibly still in a transitional state.
			response.println("<B>Data Disk successfully created. Volume ID = " + result.getVolume().getVolumeId() + "</B><BR>");

			response.println("<HR SIZE=1>");
	    		}


		// 9. Modify volume request (not entered by user yet)

		if (action.equalsIgnoreCase("modifyVolumeDescriptionRequest")) {

			// Starts empty and is replaced by the existing tag value, if any, so the input field
			// below is prefilled with the current description.
			String description = "";

			final ArrayList<String> volumeIds = new ArrayList<String>();

			volumeIds.add(selectedVolumeId);


				// get existing description
	
			DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(volumeIds));

			Volume[] volumes = new Volume[0];

			// The DescribeVolumes result is copied into an array for the lookup loop.
			volumes = describeVolumesResult.getVolumes().toArray(volumes);


			// The same lookup appears in several branches. It finds the volume whose ID equals the
			// selected one ignoring case, then takes the first tag whose key is VolumeDescription.
			// The inner break stops at that tag and the outer break stops at the volume.
			for (int i=0; i<volumes.length; i++) {

				if (volumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {

					Tag[] tags = new Tag[0];

					tags = volumes[i].getTags().toArray(tags);

					for (int j=0; j<tags.length; j++) {

						if (tags[j].getKey().equalsIgnoreCase("VolumeDescription")) {

							description = tags[j].getValue();

							break;

							}

					  	}

					break;

					}

				}

			
			// Only the ID is shown in the heading; the current description is shown in the input
			// field below.
			response.println("<B>Modify Description of Volume " + Lib.toHtmlText(selectedVolumeId) + " ?</B><BR>");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");

			// yes / modify

			response.println("<TD NOWRAP>");

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			// The action and IDs travel in hidden fields; the new text comes from the visible
			// volumeDescription field.
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doModifyVolumeDescription\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\"" + Lib.toHtmlText(selectedVolumeId) + "\">");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

			response.println("<TD NOWRAP>New Volume Description:</TD>");

			   // modify the description

			response.println("<TD NOWRAP style=\"padding-left:6px;padding-right:6px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"volumeDescription\" VALUE=\"" + Lib.toHtmlText(description) + "\"></TD>");

			response.println("<TD NOWRAP><INPUT TYPE=\"Submit\" VALUE=\"Yes / Modify\" class=\"smallFormText\"></TD>");

			response.println("</TR></TABLE>");

			response.println("</FORM>");

			response.println("</TD>");


			// no / abort

			response.println("<TD NOWRAP style=\"padding-left:20px\">");

			// Posts only the endpoint, so the page returns to the listing without changing
			// anything.
			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"No / Abort\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			response.println("</TR></TABLE>");


			htmlFooter(response);


			return;


			}


		// 10. Modify volume entered by user

		if (action.equalsIgnoreCase("doModifyVolumeDescription")) {

			// Unlike the create branch, this value is not trimmed. An empty submission writes the
			// tag with an empty value, which the listing then shows as an empty quoted string.
			String volumeDescription = request.getParameterString("volumeDescription");


			final ArrayList<String> volumeIds = new ArrayList<String>();

			volumeIds.add(selectedVolumeId);


			final Tag newTag = new Tag("VolumeDescription", volumeDescription);

			final ArrayList<Tag> tagList = new ArrayList<Tag>();

			tagList.add(newTag);


			// createTags replaces the value of an existing tag with the same key on the volume, so
			// no delete is needed first.
			ec2.createTags(new CreateTagsRequest(volumeIds, tagList));


			}


		// 11. Delete volume request (not entered by user yet)

		if (action.equalsIgnoreCase("deleteVolumeRequest")) {

			// Same description lookup as in the modify branch, used only to name the volume in the
			// warning.
			String description = "";

			final ArrayList<String> volumeIds = new ArrayList<String>();

			volumeIds.add(selectedVolumeId);


				// get existing description
	
			DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(volumeIds));

			Volume[] volumes = new Volume[0];

			volumes = describeVolumesResult.getVolumes().toArray(volumes);


			for (int i=0; i<volumes.length; i++) {

				if (volumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {

					Tag[] tags = new Tag[0];

					tags = volumes[i].getTags().toArray(tags);

					for (int j=0; j<tags.length; j++) {

						if (tags[j].getKey().equalsIgnoreCase("VolumeDescription")) {

							description = tags[j].getValue();

							break;

							}

					  	}

					break;

					}

				}

			
			// When a description exists it is escaped and wrapped in quotes with a trailing space,
			// giving a heading like Delete Volume vol-1 "Project A" ?.
			if (description.length() > 0) {

				description = "&quot;" + Lib.toHtmlText(description) + "&quot; ";

				}


			// The warning is printed before the confirm form because deleting the volume discards
			// its data.
			response.println("<B><FONT COLOR=\"RED\">Warning: All data on this volume will be lost.</FONT></B><BR>");

			response.println("<B>Delete Volume " + Lib.toHtmlText(selectedVolumeId) + " " + description + "?</B><BR>");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");

			// yes / delete

			response.println("<TD NOWRAP>");

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			// Submitting this form is the only way to reach doDeleteVolume from this page.
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doDeleteVolume\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\"" + Lib.toHtmlText(selectedVolumeId) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"Yes / Delete\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			// no / abort

			response.println("<TD NOWRAP style=\"padding-left:20px\">");

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"No / Abort\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			response.println("</TR></TABLE>");


			htmlFooter(response);


			return;


			}


		// 12. Delete volume entered by user

		if (action.equalsIgnoreCase("doDeleteVolume")) {

			// The listing shows the delete link only for volumes in state "available", that is,
			// volumes not attached to an instance. Execution then falls through to the listing.
			ec2.deleteVolume(new DeleteVolumeRequest(selectedVolumeId));

			selectedVolumeId = "";
	
			}


		// 13. Launch instance request (not entered by user yet)

		if (action.equalsIgnoreCase("launchInstanceRequest")) {

			// The manifest (AMI) name arrives base64-encoded from the AMI table, which keeps
			// arbitrary characters intact inside the hidden field.
			String manifestBase64 = request.getParameterString("manifestNameB64");

			String manifest = Base64Decoder.decodeForCGI(manifestBase64);

			// The OS is inferred only from the substring "-win" in the manifest name. The AMI
			// table uses the same test to choose which volumes to offer, so both tests must stay
			// identical.
			final boolean isWindowsOS = (manifest.indexOf("-win") != -1) ? true : false;


			// Same description lookup as above, used here only for display. This variant puts a
			// leading space before the quoted text, because the text is appended right after the
			// volume ID.
			String description = "";

			ArrayList<String> volumeIds = new ArrayList<String>();

			volumeIds.add(selectedVolumeId);


				// get existing description
	
			DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(volumeIds));

			Volume[] volumes = new Volume[0];

			volumes = describeVolumesResult.getVolumes().toArray(volumes);


			for (int i=0; i<volumes.length; i++) {

				if (volumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {

					Tag[] tags = new Tag[0];

					tags = volumes[i].getTags().toArray(tags);

					for (int j=0; j<tags.length; j++) {

						if (tags[j].getKey().equalsIgnoreCase("VolumeDescription")) {

							description = tags[j].getValue();

							break;

							}

					  	}

					break;

					}

				}

			
			if (description.length() > 0) {

				description = " &quot;" + Lib.toHtmlText(description) + "&quot;";

				}


			response.println("<B>Launch GUI Instance</B><BR>");


			// The onsubmit handler is checkLaunchInstanceForm from htmlHeader, which blocks
			// submission when the password field is empty.
			response.println("<FORM style=\"display: inline\" name=\"launchInstanceForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"return checkLaunchInstanceForm();\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doLaunchInstance\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedImageId\" VALUE=\"" + Lib.toHtmlText(selectedImageId) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\"" + Lib.toHtmlText(selectedVolumeId) + "\">");

			// The manifest name is re-posted still encoded, so that doLaunchInstance can repeat
			// the OS test.
			response.println("<INPUT TYPE=HIDDEN NAME=\"manifestNameB64\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("manifestNameB64")) + "\">");


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:7px; margin-bottom:7px;\">");


			 // region

			String regionName = "";

			// Region name for display only. It stays empty if no region matches the endpoint.
			for (int i=0; i<regions.length; i++) {

				if (regions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {

					regionName = regions[i].getRegionName();

					break;

					}

				  }


			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\"#DDDDDD\">Region / Data Center</TD>");

			response.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\"#DDDDDD\">" + Lib.toHtmlText(regionName) + EC2ConfigWeblet.translateRegionToCityName(regionName) + "</TD>");

			response.println("</TR>");


			 // AMI image

			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">AMI ID</TD>");

			response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">" + Lib.toHtmlText(selectedImageId) + "</TD>");

			response.println("</TR>");


			 // manifest image

			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">Manifest</TD>");

			response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">" + Lib.toHtmlText(manifest) + "</TD>");

			response.println("</TR>");


			 // instance type + price

			String instanceTypeDescription = PRX_EC2_GUI_INSTANCE_TYPE + " (" + PRX_EC2_GUI_INSTANCE_TYPE_DESCRIPTION + ")";

			// Only the text changes with the OS; the instance type is the same constant for both.
			if (isWindowsOS) {

				instanceTypeDescription += " Windows";

				}

			else {

				instanceTypeDescription += " Linux";

				}


			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">EC2 Pricing</TD>");

			response.println("<TD NOWRAP class=\"blackBorder2\">Only the <A HREF=\"javascript:PopupAmazonStandardPrice()\">Amazon standard price</A> for " + instanceTypeDescription + " instances will be charged.</TD>");

			response.println("</TR>");


			 // volume (data disk)

			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorder2BgBlue\">Volume (Data Disk)</TD>");

			response.println("<TD NOWRAP class=\"blackBorder2BgBlue\">" + Lib.toHtmlText(selectedVolumeId) + description + "</TD>");

			response.println("</TR>");


			 // username

			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorderBlack2\">Remote Username &sup1; :</TD>");

			// The disabled username field is display only and is not part of the submitted form.
			response.println("<TD NOWRAP class=\"blackBorderBlack2\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"username\" VALUE=\"" + PRX_EC2_GUI_USER_ACCOUNT + "\" disabled></TD>");

			response.println("</TR>");


			 // password

			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorderBlack2\">Remote Password &sup2; :</TD>");

			// Sent to the instance in plain text inside the user data; the footnote below lists
			// the characters the user should avoid.
			response.println("<TD NOWRAP class=\"blackBorderBlack2\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainPassword\"></TD>");

			response.println("</TR>");


			// If the key installed in this application qualifies for cloud use, the Professional
			// option is preselected and the field is filled with that key's string. Otherwise the
			// field shows a fixed default text.
			boolean selectProfessionalGuiLicenseFlag = false;

			String professionalGuiCloudLicenseStr = "XXXX-XXXX-XXXX-XXXX-XXXX";

			if (isFormalValidProfessionalGuiCloudLicense(ProxySnifferSettings.key)) {

				selectProfessionalGuiLicenseFlag = true;

				professionalGuiCloudLicenseStr = ProxySnifferSettings.key.toString();

				}


			 // professional GUI cloud license


			response.println("<TR>");

			response.println("<TD NOWRAP class=\"blackBorderBlack2\" VALIGN=TOP>GUI License Key<BR>(on remote machine)</TD>");

			response.print("<TD NOWRAP class=\"blackBorderBlack2\" VALIGN=TOP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");


			response.print("<TR>");

			// The radio values 0 and 1 are read back with getParameterAsInt in doLaunchInstance,
			// where only 1 selects the Professional edition.
			response.print("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"selectProfessionalGuiLicense\" VALUE=\"" + ( "0") + "\"" + checked(!selectProfessionalGuiLicenseFlag) + "></TD>");

			response.print("<TD NOWRAP COLSPAN=3>Start Free Edition. No cloud-enabled GUI License Key required.</TD>");

			response.print("</TR>");


			response.print("<TR>");

			response.print("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"selectProfessionalGuiLicense\" VALUE=\"" + ( "1") + "\"" + checked(selectProfessionalGuiLicenseFlag) + "></TD>");

			response.print("<TD NOWRAP>Start Professional Edition. Enter cloud-enabled GUI License Key:</TD>");

			// Clicking the key field selects radio index 1, the Professional option, so the
			// entered key is not ignored.
			response.print("<TD NOWRAP style=\"padding-left:5px; padding-right:5px\"><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=30 NAME=\"professionalGuiCloudLicenseStr\" VALUE=\"" + professionalGuiCloudLicenseStr + "\" onclick=\"document.launchInstanceForm.selectProfessionalGuiLicense[1].checked = true;\"></TD>");

			response.print("<TD NOWRAP style=\"padding-right:5px\"><A HREF=\"javascript:PopupHelpProfessionalGUICloudLicense()\" TITLE=\"Further Information\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A></TD>");

			response.print("</TR>");


			response.println("</TABLE></TD>");

			response.println("</TR>");
	

			 // firewall settings

			response.println("<TR>");

			response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorderBlack2\">Firewall Settings:<BR>(inbound rules)<BR>&nbsp;<BR><I>Note: a corresponding<BR>EC2 security group<BR>will be created.</I></TD>");

			response.print("<TD NOWRAP VALIGN=TOP class=\"blackBorderBlack2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");


			 // SSH flag

			response.println("<TR>");

			// SSH is checked and enabled only for non-Windows images, and RDP only for Windows
			// images. A disabled checkbox is not submitted, so its port is never opened for that
			// OS.
			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort22\" VALUE=\"1\"" + checked(!isWindowsOS) + disabled(isWindowsOS) + "></TD>");

			response.println("<TD NOWRAP>Enable SSH (port 22)</TD>");

			response.println("</TR>");


			 // RDP flag

			response.println("<TR>");

			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort3389\" VALUE=\"1\"" + checked(isWindowsOS) + disabled(!isWindowsOS) + "></TD>");

			response.println("<TD NOWRAP>Enable RDP (port 3389 - Remote Desktop)</TD>");

			response.println("</TR>");


			 // GUI Flag

			response.println("<TR>");

			// The web admin port is checked by default but can be unchecked, in which case no rule
			// for 7990 is created.
			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort7990\" VALUE=\"1\" CHECKED></TD>");

			response.println("<TD NOWRAP>Enable Proxy Sniffer Web Admin GUI (port 7990 - HTTP)</TD>");

			response.println("</TR>");


			 // DAV flag

			response.println("<TR>");

			// The WebDAV port is checked by default but can be unchecked, in which case no rule
			// for 81 is created.
			response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort81\" VALUE=\"1\" CHECKED></TD>");

			response.println("<TD NOWRAP>Enable WebDAV &sup3; (port 81 - HTTP, Data Disk)</TD>");

			response.println("</TR>");


			 // allowed source IP addresses

			response.println("<TR>");

			response.println("<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

			response.println("<TD NOWRAP style=\"padding-left:3px;padding-right:3px\">Allowed Source IP Addresses:</TD>");

			response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=20 MAXLENGTH=255 NAME=\"firewallSourceIPs\" VALUE=\"0.0.0.0/0\"></TD>");

			response.println("</TR></TABLE></TD>");

			response.println("</TR>");


			 // finish

			response.println("</TABLE></TD>");

			// Closes the row that holds the nested firewall table, before the outer table ends.
			response.println("</TR>");


			response.println("</TABLE>");


			response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Launch GUI Instance\">");

			response.println("</FORM>");



			// The footnote marks tie the numbered labels in the table (username, password, WebDAV)
			// to these notes.
			response.println("<BR>&nbsp;<BR>&sup1;<SPAN class=\"smallFormText\"> = Hint: use always the username <B>" + PRX_EC2_GUI_USER_ACCOUNT + "</B> to access any network service of the GUI instance.</SPAN><BR>");

			// The character limits matter because the password is joined into semicolon-separated
			// user data, where a semicolon would split it into two fields.
			response.println("&sup2;<SPAN class=\"smallFormText\"> = This arbitrary password protects your GUI instance from unauthorized access. You can enter any value, but without space, semicolon and quote characters.</SPAN><BR>");

			response.println("&sup3;<SPAN class=\"smallFormText\"> = The WebDAV main directory is accessible at http://&lt;ec2-host-name&gt;:81<B>/MyTests/</B></SPAN><BR>");


			response.println("&nbsp;<BR>");

			// The warning is placed after the form because the launched instance keeps running
			// until it is explicitly stopped or terminated.
			response.println("<B><FONT COLOR=\"RED\">Do not forget to stop your GUI instance after you have performed the load test!</FONT></B> You will be charged for every hour (or part thereof) your GUI instances are running.<BR><B><FONT COLOR=\"RED\">No automatic shutdowns will occur. It is your responsibility to ensure that all GUI instances have been correctly terminated.</FONT></B>");


			response.println("<HR SIZE=1>");


			// Abort launch function

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"Abort\">");

			response.println("</FORM>");



			htmlFooter(response);


			return;


			}


		// 14. Launch instance (entered by user)

		if (action.equalsIgnoreCase("doLaunchInstance")) {

			// The OS is derived again from the re-posted manifest name, using the same "-win" test
			// as the launch form.
			String manifestBase64 = request.getParameterString("manifestNameB64");

			String manifest = Base64Decoder.decodeForCGI(manifestBase64);

			final boolean isWindowsOS = (manifest.indexOf("-win") != -1) ? true : false;


			String username = PRX_EC2_GUI_USER_ACCOUNT;

			String plainPassword = request.getParameterString("plainPassword");

			// True only when the Professional radio (value 1) was submitted.
			boolean professionalGuiCloudLicenseFlag = (request.getParameterAsInt("selectProfessionalGuiLicense") == 1) ? true : false;

			// The key string is trimmed before parsing, so surrounding spaces do not make a valid
			// key fail.
			String professionalGuiCloudLicenseStr = request.getParameterString("professionalGuiCloudLicenseStr").trim();


			// Used as a set: each checked port is a key with a null value, which removes
			// duplicates.
			HashMap firewallPortsMap = new HashMap();


			if (request.getParameterAsInt("firewallPort22")	== 1) {

				firewallPortsMap.put(new Integer(22), null);

				}

			if (request.getParameterAsInt("firewallPort3389")	== 1) {

				firewallPortsMap.put(new Integer(3389), null);

				}

			if (request.getParameterAsInt("firewallPort7990")	== 1) {

				firewallPortsMap.put(new Integer(7990), null);

				}

			if (request.getParameterAsInt("firewallPort81")	== 1) {

				firewallPortsMap.put(new Integer(81), null);

				}


			Integer[] firewallPorts = new Integer[0];

			// Sorting gives a fixed ascending order. For example, with all four boxes checked the
			// order is 22, 81, 3389, 7990, and that is the order of both the ingress rules and the
			// firewallport entries in the user data.
			firewallPorts = (Integer[]) firewallPortsMap.keySet().toArray(firewallPorts);

			Arrays.sort(firewallPorts);


			String firewallSourceIPs = request.getParameterString("firewallSourceIPs").trim();

			if (firewallSourceIPs.length() == 0) {

				firewallSourceIPs = "0.0.0.0/0";

				}


			// Becomes true only when the user chose Professional and the entered key passes both
			// checks below.
			boolean finalSelectProfessionalGuiLicenseFlag = false;						// check whether key form is correct


			if (professionalGuiCloudLicenseFlag) {

				try {

					// The Key constructor may throw on a malformed string; the catch leaves the
					// flag false, so the error page below is shown.
					Key checkKey = new Key(professionalGuiCloudLicenseStr);

					// The key must first be formally valid and then meet the cloud rules of
					// isFormalValidProfessionalGuiCloudLicense.
					if (checkKey.isFormalValid() && isFormalValidProfessionalGuiCloudLicense(checkKey)) {

						finalSelectProfessionalGuiLicenseFlag = true;

					}

				} catch (Exception e) { }


				// A rejected key stops the launch before any security group or instance is
				// created. The user can only return to the listing from here.
				if (! finalSelectProfessionalGuiLicenseFlag) {

					response.println("<B><FONT COLOR=\"RED\">Input Error:</FONT> Entered GUI License Key not valid for cloud-based GUI instances of Professional Edition.</B><BR>&nbsp;<BR>");


					// Abort launch function

					response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

					response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

					response.println("<INPUT TYPE=\"Submit\" VALUE=\"Abort Launch / Continue\">");

					response.println("</FORM>");


					htmlFooter(response);

					return;

					}

				}


			// The volume is described by its ID alone, and get(0) takes the first and only result.
			DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(new ArrayList<String>(Arrays.asList(new String[] { selectedVolumeId }))));

			final String currentAvailabilityZone = describeVolumesResult.getVolumes().get(0).getAvailabilityZone();			// instance must run in the zone of the volume

			
			 // create security group

			String newSecurityGroupName = PRX_EC2_GUI_SECURITY_GROUP_PATTERN + System.currentTimeMillis();

			// Each launch gets a new group named with the prefix and the current milliseconds. The
			// cleanup pass in the instance listing later deletes it once no reservation uses it.
			CreateSecurityGroupRequest createSecurityGroupRequest = new CreateSecurityGroupRequest();

			createSecurityGroupRequest.setGroupName(newSecurityGroupName);

			createSecurityGroupRequest.setDescription("Proxy Sniffer: Web Load and Stress Testing Tool - GUI (Web Admin)");

			ec2.createSecurityGroup(createSecurityGroupRequest);


			 // set IP permissions

			for (int i=0; i<firewallPorts.length; i++) {

				// One TCP rule per checked port, with the same from and to port, all allowing the
				// same source CIDR. With no box checked, the group gets no inbound rules.
				AuthorizeSecurityGroupIngressRequest authorizeRequest = new AuthorizeSecurityGroupIngressRequest();

				authorizeRequest.setGroupName(newSecurityGroupName);

				authorizeRequest.setIpProtocol("tcp");

				authorizeRequest.setFromPort(firewallPorts[i].intValue());

				authorizeRequest.setToPort(firewallPorts[i].intValue());

				authorizeRequest.setCidrIp(firewallSourceIPs);

				ec2.authorizeSecurityGroupIngress(authorizeRequest);

				}


			// The group name is printed right away, so the user sees it even if the launch below
			// fails.
			response.println("New Security Group Created: " + newSecurityGroupName + "<BR>");


			 // encode launch wizard parameters into UserData

			String userData = "username=" + username +
				      ";password=" + plainPassword;

			// The user data is a semicolon-separated key=value list, for example
			// username=PrxUser;password=secret;firewallport=22;firewallport=7990. The license
			// entry is included only for an accepted Professional key.
			if (finalSelectProfessionalGuiLicenseFlag) {
 
				userData += ";professionalGuiCloudLicense=" + professionalGuiCloudLicenseStr;

				}

			for (int i=0; i<firewallPorts.length; i++) {

				userData += ";firewallport=" + firewallPorts[i].intValue();
	
				}


			// Remains null if the launch throws or returns no instances; in that case the attach
			// step below is skipped.
			Instance currentInstance = null;


			Placement placement = new Placement(currentAvailabilityZone);


			RunInstancesRequest runInstancesRequest = new RunInstancesRequest();

			runInstancesRequest.setImageId(selectedImageId);
			// Instance type and a count of exactly one come from the constants and literals here,
			// not from the form.
			runInstancesRequest.setInstanceType(PRX_EC2_GUI_INSTANCE_TYPE);			
			runInstancesRequest.setMinCount(1);
			runInstancesRequest.setMaxCount(1);

			// The only security group is the one just created, so the instance's firewall is
			// exactly the ports chosen in the form.
			Vector securityGroupVector = new Vector();
			securityGroupVector.addElement(newSecurityGroupName);				


			runInstancesRequest.setSecurityGroups(securityGroupVector);
			// Termination through the API stays allowed, which the terminate action of this page
			// relies on. A shutdown started inside the instance stops it instead of terminating
			// it, so the instance and its attached volume remain.
			runInstancesRequest.setDisableApiTermination(false);
			runInstancesRequest.setInstanceInitiatedShutdownBehavior("stop");				
			runInstancesRequest.setPlacement(placement);

			// The user data is base64-encoded, the form that RunInstances expects for user data.
			runInstancesRequest.setUserData(Base64Encoder.encode(userData));				// pass the launch parameters to the instance

			// The try covers the launch and the polling, so any failure there, including an
			// interrupted sleep, is reported by the catch below rather than thrown from execute.
			try {


			RunInstancesResult result = ec2.runInstances(runInstancesRequest);

			Reservation reservation = result.getReservation();

			Instance[] instances = new Instance[0];

			instances = reservation.getInstances().toArray(instances);


			if (instances.length > 0) {

				// With min and max both 1, the reservation holds at most one instance.
				currentInstance = instances[0];				// only one because min=1 and max=1

				response.println("New Instance Launched: " + currentInstance.getInstanceId() + "<BR>");


				Thread.currentThread();
				// Pauses 5 s before the first status query.
				Thread.sleep(5 * 1000);


				// 3 * 60 / 5 = 36 polls, each followed by a 5 s sleep, giving about 3 minutes plus
				// the first pause. If the instance never reports "running", the loop ends without
				// a message and the attach step runs with the instance as first returned.
				for (int i=0; i<(3 * 60 / 5); i++) { 			// wait up to 3 minutes until running


					// Each poll prints a line, so the browser shows progress while the request is
					// still open.
					response.println("Waiting for running state ...<BR>");


					// The request is limited to the new instance, so the first instance of the
					// first reservation is the one being waited for.
					ArrayList<String> instanceList = new ArrayList<String>(Arrays.asList(new String[] { currentInstance.getInstanceId() }));
	
					DescribeInstancesRequest describeInstancesRequest = new DescribeInstancesRequest();
	
					describeInstancesRequest.setInstanceIds(instanceList);
	
					DescribeInstancesResult describeInstancesResult = ec2.describeInstances(describeInstancesRequest);
	
					Reservation[] runningReservation = new Reservation[0];
					runningReservation = describeInstancesResult.getReservations().toArray(runningReservation);
	
					if (runningReservation.length > 0) {
	
						Instance[] runningInstances = new Instance[0];
						runningInstances = runningReservation[0].getInstances().toArray(runningInstances);
	
						if ((runningInstances.length > 0) && runningInstances[0].getState().getName().equalsIgnoreCase("running")) {
	
							// The fresh Instance object replaces the one from the launch, because
							// the public DNS name printed next and used later is filled in only
							// once the instance is running.
							currentInstance = runningInstances[0];


							response.println("... ok: instance is running<BR>");


							response.println("Public DNS Name = " + Lib.toHtmlText(currentInstance.getPublicDnsName()) + "<BR>");
	
							break;						// success
	
							}
	
						}


						Thread.currentThread();
						// The sleep runs only after a poll that did not see "running"; the break
						// above skips it on success.
						Thread.sleep(5 * 1000);
	
						}


				}

			else {


				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");

				response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: </B></FONT><BR>Launch of GUI instance failed.</TD>");

				response.println("</TR></TABLE>");


				}

			}

			catch (Exception e) {

				// A service error whose message mentions "subscription" gets its own message with
				// a link explaining how the instance can be rented per hour; every other error
				// gets the generic launch failure text.
				boolean flagIsSubscribedError = false;


				// Falls back to the exception's toString and is replaced by the trimmed message
				// when one is present and not blank.
				String errorText = "" + e;

	
				if ((e.getMessage() != null) && (e.getMessage().trim().length() > 0)) {

					errorText = e.getMessage().trim();

					}

		
				if ((e instanceof AmazonServiceException) && (errorText.toLowerCase().indexOf("subscription") != -1)) {

					flagIsSubscribedError = true;

					}
		

				if (flagIsSubscribedError) {

					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");

					// The error text is HTML-escaped before it is printed.
					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: " + Lib.toHtmlText(errorText) + "</B></FONT><BR>Please visit <A HREF=\"javascript:PopupGCL()\">www.vendor-portal.example</A> to learn more about how this GUI instance can be rented per hour.</TD>");

					response.println("</TR></TABLE>");

					}

				else {

					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");

					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: " + Lib.toHtmlText(errorText) + "</B></FONT><BR>Launch of GUI instance failed.</TD>");

					response.println("</TR></TABLE>");

					}
				}


			 // attach data disk

			if (currentInstance != null) {


				try {


				// The data disk is attached at the device name chosen by OS: /dev/xvdf for Windows
				// and /dev/sdh otherwise, both different from the system disk.
				final boolean currentOsIsWindowsOS = isWindowsOS;


				boolean attachDataDiskToInstanceSuccess = false;


				String localDeviceName = LINUX_DATA_DISK_ATTACH_DEVICE;

				if (currentOsIsWindowsOS) {

					localDeviceName = WINDOWS_DATA_DISK_ATTACH_DEVICE;

					}

				
				// Attaches the volume the user picked in the AMI table to the instance that was
				// just launched.
				AttachVolumeRequest attachRequest = new AttachVolumeRequest(selectedVolumeId, currentInstance.getInstanceId(), localDeviceName);

				AttachVolumeResult attachResult = ec2.attachVolume(attachRequest);

				VolumeAttachment volumeAttachment = attachResult.getAttachment();


				// Success requires an attachment with a non-empty device name. Anything else
				// prints the error table below.
				if (volumeAttachment != null) {

					if ((volumeAttachment.getDevice() != null) && (volumeAttachment.getDevice().length() > 0)) {

						attachDataDiskToInstanceSuccess = true;

						response.println("Volume " + Lib.toHtmlText(selectedVolumeId) + " successful attached to instance " + Lib.toHtmlText(currentInstance.getInstanceId()) + "<BR>");

		
						// The countdownID span starts at 180. countdownWaitInstanceReady from
						// htmlHeader counts it down once per second and then submits the Continue
						// form.
						response.println("<B><FONT COLOR=\"RED\">Booting the OS. Wait </FONT><SPAN ID=countdownID>180</SPAN><FONT COLOR=\"RED\"> seconds before start working with this instance.</FONT></B><BR>");


						response.println("<script type=\"text/javascript\">");							// start countdown, then continue automatically

						response.println("<!--");

						// The script runs at once, but it first touches instanceLaunchContinueForm
						// only when the count reaches zero, so it does not matter that the form is
						// written further down the page.
						response.println("countdownWaitInstanceReady();");

						response.println("// -->");

						response.println("</script>");


						}

					}


				if (! attachDataDiskToInstanceSuccess) {

					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");

					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: </B></FONT><BR>Instance launched but unable to attach volume (Proxy Sniffer data disk).</TD>");

					response.println("</TR></TABLE>");

					}

				}

				catch (Exception e) {

					// Unlike the launch catch, this uses the exception's toString, so the
					// exception class name appears in the message.
					String errorText = ("" + e).trim();

					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");

					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: " + Lib.toHtmlText(errorText) + "</B></FONT><BR>Instance launched but unable to attach volume (Proxy Sniffer data disk).</TD>");

					response.println("</TR></TABLE>");


					}

				}


			// The Continue form is printed on every outcome of the launch, whether it succeeded or
			// failed.
			response.println("<HR SIZE=1>");


			// Continue function

			response.println("<FORM style=\"display: inline\" NAME=\"instanceLaunchContinueForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			// Carries only the endpoint, so the automatic or manual submit shows the listing for
			// the same region.
			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			// The name submitButton is referenced by countdownWaitInstanceReady, which disables
			// this button before submitting.
			response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Continue\">");

			response.println("</FORM>");



			// The launch result page ends here; the listing is shown only after Continue.
			htmlFooter(response);


			return;


			}


		// 15. Terminate running instance request (requested by user)

		if (action.equalsIgnoreCase("terminateInstanceRequest")) {

			// The instance ID comes from the terminate link in the instance table. That link also
			// passes the attached data disk's volume ID, which may be empty.
			String selectedInstanceId = request.getParameterString("selectedInstanceId");


			response.println("<B>Terminate GUI Instance " + Lib.toHtmlText(selectedInstanceId) + " ?</B><BR>");


			// The note about the data disk is printed only when the link supplied a volume ID, and
			// its description is looked up the same way as in the other branches.
			if (selectedVolumeId.length() > 0) {

				String description = "";

				ArrayList<String> volumeIds = new ArrayList<String>();

				volumeIds.add(selectedVolumeId);


					// get existing description
	
				DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(volumeIds));
	
				Volume[] volumes = new Volume[0];
	
				volumes = describeVolumesResult.getVolumes().toArray(volumes);
	
	
				for (int i=0; i<volumes.length; i++) {
	
					if (volumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {

						Tag[] tags = new Tag[0];

						tags = volumes[i].getTags().toArray(tags);

						for (int j=0; j<tags.length; j++) {

							if (tags[j].getKey().equalsIgnoreCase("VolumeDescription")) {

								description = tags[j].getValue();

								break;

								}
	
						  	}

						break;

						}

					}


				if (description.length() > 0) {

					description = " &quot;" + Lib.toHtmlText(description) + "&quot;";

					}


				// The note states that the data on the volume is kept after the instance is
				// terminated.
				response.println("Note: Your data on volume " + Lib.toHtmlText(selectedVolumeId) + description + " will still remain intact.<BR>");

				}


			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");

			// yes / terminate

			response.println("<TD NOWRAP>");

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			// Submitting this form is the only way to reach doTerminateInstance from this page.
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doTerminateInstance\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedInstanceId\" VALUE=\"" + Lib.toHtmlText(selectedInstanceId) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"Yes / Terminate\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			// no / abort

			response.println("<TD NOWRAP style=\"padding-left:20px\">");

			response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

			response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + Lib.toHtmlText(selectedEndpoint) + "\">");

			response.println("<INPUT TYPE=\"Submit\" VALUE=\"No / Abort\" class=\"smallFormText\">");

			response.println("</FORM>");

			response.println("</TD>");


			response.println("</TR></TABLE>");


			htmlFooter(response);


			return;


			}


		// 16. Terminate running instance (requested by user)

		if (action.equalsIgnoreCase("doTerminateInstance")) {

			String selectedInstanceId = request.getParameterString("selectedInstanceId");


			ArrayList<String> instanceIds = new ArrayList<String>(Arrays.asList(new String[] { selectedInstanceId }));


			// Only the instance is terminated. A volume attached with AttachVolume is not deleted
			// with the instance by default, so the data disk stays. Its security group is removed
			// by the cleanup pass once no reservation lists the group.
			ec2.terminateInstances(new TerminateInstancesRequest(instanceIds));
	
			}


		 // 17. Through all AWS regions (to get a global view): read all data disk snapshots from all AWS regions

		HashMap regionSnapshotMap = new HashMap();


		// Pass 1 fills regionSnapshotMap (region name to a Vector of template snapshots in state
		// "completed"). The volume pass and the AMI pass read this map.
		response.println("<B>Data Disk Templates - Available EBS Snapshots</B><BR>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");


		response.println("<TR>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Region / Data Center</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Snapshot ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>State</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Description</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\" style=\"background-color:#D1DFF5\"><B>Availability Zone</B></TD>");

		response.println("</TR>");


		// From here on the client's endpoint changes per region, which is why all action calls
		// above run before this loop.
		for (int i=0; i<regions.length; i++) {

			ec2.setEndpoint(regions[i].getEndpoint());


			Vector dataDiskSnapshotVector = new Vector();

			// The Vector is stored before it is filled, so a region without matching snapshots
			// still maps to an empty Vector rather than to null.
			regionSnapshotMap.put(regions[i].getRegionName(), dataDiskSnapshotVector);


			 // read all availability zones

			DescribeAvailabilityZonesResult describeAvailabilityZonesResult = ec2.describeAvailabilityZones();

			AvailabilityZone[] availabilityZones = new AvailabilityZone[0];

			// The zones of this region fill the zone SELECT of each completed snapshot row.
			availabilityZones = describeAvailabilityZonesResult.getAvailabilityZones().toArray(availabilityZones);


			 // read the snapshots of the configured owners

			DescribeSnapshotsRequest describeSnapshotsRequest = new DescribeSnapshotsRequest();

			// Only snapshots owned by the accounts in EC2ConfigWeblet.EC2_OWNER_LIST are read.
			describeSnapshotsRequest.setOwnerIds(EC2ConfigWeblet.EC2_OWNER_LIST);

			DescribeSnapshotsResult describeSnapshotsResult = ec2.describeSnapshots(describeSnapshotsRequest);

			Snapshot[] snapshots = new Snapshot[0];

			snapshots = describeSnapshotsResult.getSnapshots().toArray(snapshots);


			for (int j=0; j<snapshots.length; j++) {


				boolean compatibleDataDisk = false;


				Iterator it = PRX_EC2_SNAPSHOT_LIST.iterator();

				while (it.hasNext()) {

					// A snapshot qualifies when its description equals one of the template
					// descriptions, ignoring case.
					if (snapshots[j].getDescription().equalsIgnoreCase((String) it.next())) {

						compatibleDataDisk = true;

						break;

						}

					}

					
				if (compatibleDataDisk) {


					// Snapshots that are not yet completed are still listed, but they are left out
					// of the Vector. Volumes made from them are therefore not recognized as data
					// disks.
					if (snapshots[j].getState().equalsIgnoreCase("completed")) {

						dataDiskSnapshotVector.addElement(snapshots[j]);

						}


					response.println("<TR>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(regions[i].getRegionName()) + "" + EC2ConfigWeblet.translateRegionToCityName(regions[i].getRegionName()) + "</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(snapshots[j].getSnapshotId()) + "</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(snapshots[j].getState()) + "</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(snapshots[j].getDescription()) + "</TD>");


					if (snapshots[j].getState().equalsIgnoreCase("completed")) {

						response.println("<TD NOWRAP class=\"blackBorder2\" style=\"background-color:#D1DFF5\">");

						// Each completed snapshot gets its own form that starts the
						// createVolumeRequest confirmation for that snapshot and region.
						response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

						response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"createVolumeRequest\">");

						response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + regions[i].getEndpoint() + "\">");

						response.println("<INPUT TYPE=HIDDEN NAME=\"selectedSnapshotId\" VALUE=\"" + snapshots[j].getSnapshotId() + "\">");

						response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

						// select availability zone

						response.println("<TD NOWRAP WIDTH=\"130px\"><SELECT NAME=\"selectedAvailabilityZone\">");

						// Every zone of the region is offered; the first option is preselected by
						// the browser.
						for (int k=0; k<availabilityZones.length; k++) {

							response.println("<OPTION VALUE=\"" + availabilityZones[k].getZoneName() + "\">" + availabilityZones[k].getZoneName() + "</OPTION>");

							}


						response.println("</SELECT></TD>");


						// create button

						response.println("<TD NOWRAP style=\"padding-left:10px\"><INPUT TYPE=\"Submit\" class=\"smallFormText\" style=\"font-weight:bold;\" VALUE=\"Create Data Disk\"></TD>");


						response.println("</TR></TABLE>");

						response.println("</FORM>");

						response.println("</TD>");

						}

					else {

						 // snapshot not yet completed

						response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");

						}



					response.println("</TR>");


					}


				   }

			}


		response.println("</TABLE>");


		 // 18. batch: read all Proxy Sniffer data disks from all AWS regions ------------------------------------------------------------------------------------------------------------------------------------

		HashMap dataDiskRegionVolumesMap = new HashMap();

		// Pass 2 fills two maps keyed by region name. One holds every volume made from a template
		// snapshot and is used to find the data disks of instances. The other holds only the
		// volumes in state "available" and is offered in the launch form.
		HashMap dataDiskRegionAvailableVolumesMap = new HashMap();


		response.println("&nbsp;<BR>");


		response.println("<B>Proxy Sniffer Data Disks - Created EBS Volumes</B><BR>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");


		response.println("<TR>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Region / Data Center</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Snapshot ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Volume ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>State</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Availability Zone</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Size (GB)</B></TD>");

		// The date column header names the time zone used by ZoneTime for the dates in this table.
		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Creation Date</B> (" + ZoneTime.getDefaultTimeZone() + ")</TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Attached to Instance</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Description</B></TD>");

		response.println("</TR>");


		// Counts the matching volumes across all regions; zero prints the "[no volume created]"
		// note after the table.
		int usedByMe = 0;


		for (int i=0; i<regions.length; i++) {

			ec2.setEndpoint(regions[i].getEndpoint());


			Vector volumeForActionVector = new Vector();

			dataDiskRegionVolumesMap.put(regions[i].getRegionName(), volumeForActionVector);

			Vector dataDiskRegionAvailableVolumeVector = new Vector();

			dataDiskRegionAvailableVolumesMap.put(regions[i].getRegionName(), dataDiskRegionAvailableVolumeVector);


			Vector dataDiskSnapshotVector = (Vector) regionSnapshotMap.get(regions[i].getRegionName());


			// Without a filter this returns every volume of the account in the current region, so
			// non-data-disk volumes are filtered out by the snapshot match below.
			DescribeVolumesResult result = ec2.describeVolumes();

			Volume[] volumes = new Volume[0];

			volumes = result.getVolumes().toArray(volumes);


			for (int j=0; j<volumes.length; j++) {

			 	for (int k=0; k<dataDiskSnapshotVector.size(); k++) {

			 		// A volume counts as a data disk when its snapshot ID equals, exactly and with
			 		// case, the ID of a completed template snapshot in the same region.
			 		if (volumes[j].getSnapshotId().compareTo(((Snapshot) dataDiskSnapshotVector.elementAt(k)).getSnapshotId()) == 0) {


						usedByMe++;


						volumeForActionVector.addElement(volumes[j]);				// mark as Proxy Sniffer volume


						response.println("<TR>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(regions[i].getRegionName()) + "" + EC2ConfigWeblet.translateRegionToCityName(regions[i].getRegionName()) + "</TD>");

						response.print("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(volumes[j].getSnapshotId()) + "</TD>");


						response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


						if (volumes[j].getState().equalsIgnoreCase("available")) {

							// The delete link is offered only while the volume is "available". It
							// uses a GET query string that leads to the deleteVolumeRequest
							// confirmation, not to the deletion itself.
							String url = request.getRequest() + "?action=deleteVolumeRequest&selectedEndpoint=" + regions[i].getEndpoint() + "&selectedVolumeId=" + volumes[j].getVolumeId();

							response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\"" + url + "\" TITLE=\"Delete Volume\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");

							}


						response.print("<TD NOWRAP>" + Lib.toHtmlText(volumes[j].getVolumeId()) + "</TD>");


						response.println("</TR></TABLE></TD>");


						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(volumes[j].getState()) + "</TD>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(volumes[j].getAvailabilityZone()) + "</TD>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + volumes[j].getSize() + "</TD>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(ZoneTime.dateToShortString(volumes[j].getCreateTime(), false)) + "</TD>");


						VolumeAttachment[] volumeAttachments = new VolumeAttachment[0];

						volumeAttachments = volumes[j].getAttachments().toArray(volumeAttachments);

						if (volumeAttachments.length == 0) {

							response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");

							}

						else {

							// Attachments are joined as instance ID with state in parentheses, for
							// example i-1 (attached), i-2 (detaching).
							StringBuffer allAttachments = new StringBuffer();

							for (int n=0; n<volumeAttachments.length; n++) {

								if (n > 0) {

									allAttachments.append(", ");

									}

								allAttachments.append(volumeAttachments[n].getInstanceId() + " (" + volumeAttachments[n].getState() + ")");

								}

							response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(allAttachments.toString()) + "</TD>");


							}


						// A non-breaking space keeps the cell from being empty when the volume has
						// no description tag.
						String description = "&nbsp;";

						Tag[] volumeTags = new Tag[0];

						volumeTags = volumes[j].getTags().toArray(volumeTags);

						for (int m=0; m<volumeTags.length; m++) {

							if (volumeTags[m].getKey().equalsIgnoreCase("VolumeDescription")) {

								description = "&quot;" + Lib.toHtmlText(volumeTags[m].getValue()) + "&quot;";

								break;

								}

							}


						// The edit link is offered for every listed volume, whatever its state.
						String url = request.getRequest() + "?action=modifyVolumeDescriptionRequest&selectedEndpoint=" + regions[i].getEndpoint() + "&selectedVolumeId=" + volumes[j].getVolumeId();

						response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


						response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\"" + url + "\" TITLE=\"Edit Description\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");


						response.print("<TD NOWRAP>" + description + "</TD>");


						response.println("</TR></TABLE></TD>");


						response.println("</TR>");


						// Only unattached volumes go into the map that the launch form draws its
						// volume choices from.
						if (volumes[j].getState().equalsIgnoreCase("available")) {

							dataDiskRegionAvailableVolumeVector.addElement(volumes[j]);

							}


						}

					}

			}

		}

		response.println("</TABLE>");


		if (usedByMe == 0) {

			response.println("[no volume created]<BR>");

			}


		 // 19a. batch: read all AMI


		HashMap productMap = new HashMap();


		// Pass 3 fills productMap (region name to a Vector of compatible AMIs), which the instance
		// pass uses to decide which instances to list.
		response.println("&nbsp;<BR>");


		response.println("<B>Available Proxy Sniffer GUI AMIs - Virtual Machine Templates</B><BR>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");


		response.println("<TR>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Region / Data Center</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>AMI ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Manifest</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Product Code</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Launch GUI Instance</B></TD>");

		response.println("</TR>");


		for (int i=0; i<regions.length; i++) {

			ec2.setEndpoint(regions[i].getEndpoint());


			Vector dataDiskSnapshotVector = (Vector) regionSnapshotMap.get(regions[i].getRegionName());

			// Despite its name, this Vector holds only the "available" data disk volumes of the
			// region.
			Vector volumeForActionVector = (Vector) dataDiskRegionAvailableVolumesMap.get(regions[i].getRegionName());

			Vector gui64BitAmisVector = new Vector();

			productMap.put(regions[i].getRegionName(), gui64BitAmisVector);


			 // list all GUI AMIs

			DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();

			// Only images owned by the accounts in EC2_OWNER_LIST are read.
			describeImagesRequest.setOwners(EC2ConfigWeblet.EC2_OWNER_LIST);

			DescribeImagesResult result = ec2.describeImages(describeImagesRequest);

			Image[] images = new Image[0];

			images = result.getImages().toArray(images);



			for (int j=0; j<images.length; j++) {

				if (images[j].getState().equalsIgnoreCase("available")) {

					 // first pattern: GUI AMI name

				   if ((images[j].getName() != null) && (images[j].getName().toLowerCase().indexOf(PRX_EC2_GUI_AMI_PATTERN.toLowerCase()) >= 0)) {

					   	// second pattern: compatible manifest version

						if (! isCompatibleAmi(images[j].getName())) {

						 	// An AMI whose name lacks a compatible version pattern is skipped: it
						 	// is neither listed nor added to productMap.
						 	continue;

							}

						

						// Every listed AMI is added, so instances of any listed AMI appear in the
						// instance table.
						gui64BitAmisVector.addElement(images[j]);

					

						// The product code column shows the codes joined by commas, or "---" when
						// the image has none.
						boolean hasProductCode = false;

						ProductCode[] productCodes = new ProductCode[0];

						productCodes = images[j].getProductCodes().toArray(productCodes);

						if (productCodes.length > 0) {

							hasProductCode = true;

							}
						

						response.println("<TR>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(regions[i].getRegionName()) + "" + EC2ConfigWeblet.translateRegionToCityName(regions[i].getRegionName()) + "</TD>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(images[j].getImageId()) + "</TD>");

						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(images[j].getName()) + "</TD>");

	
						if (hasProductCode) {

							response.print("<TD NOWRAP class=\"blackBorder2\">");

							for (int k=0; k<productCodes.length; k++) {

								if (k > 0) {

									response.print(", ");

									}

								response.print(Lib.toHtmlText(productCodes[k].getProductCodeId()));

								}

							response.println("</TD>");

							}

						else {

							response.println("<TD NOWRAP class=\"blackBorder2\">---</TD>");

							}	


						// The launch form appears only when the region has at least one unattached
						// data disk volume.
						if (volumeForActionVector.size() > 0) {

							// The image name is base64-encoded for the hidden manifestNameB64
							// field, which the launch branches decode again.
							String base64 = Base64Encoder.encodeForCGI(images[j].getName());

							// Same "-win" test as in the launch branches, so the volumes offered
							// here match the OS the launch will assume.
							boolean currentOsIsWindowsOS = (images[j].getName().indexOf("-win") != -1) ? true : false;


							response.print("<TD NOWRAP class=\"blackBorder2BgOrange\">");


							response.print("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");

							response.print("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"launchInstanceRequest\">");

							response.print("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\"" + regions[i].getEndpoint() + "\">");

							response.print("<INPUT TYPE=HIDDEN NAME=\"selectedImageId\" VALUE=\"" + images[j].getImageId() + "\">");

							response.print("<INPUT TYPE=HIDDEN NAME=\"manifestNameB64\" VALUE=\"" + base64 + "\">");


							response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");


							response.print("<TD NOWRAP>Launch GUI Instance with Volume</TD>");


							// create a selection of available data disks

							response.print("<TD NOWRAP style=\"padding-left:3px\">");

							response.print("<SELECT NAME=\"selectedVolumeId\" SIZE=\"1\">");


							boolean existsCompatibleVolumeType = false;


							// For each available volume, the source snapshot is found in the
							// template Vector, and the volume counts as NTFS when that snapshot's
							// description contains "NTFS" (case-sensitive).
							for (int k=0; k<volumeForActionVector.size(); k++) {

								boolean dataDiskUsesNTFS = false;


							   	for (int m=0; m<dataDiskSnapshotVector.size(); m++) {

									if	   ((((Snapshot) dataDiskSnapshotVector.elementAt(m)).getSnapshotId()).equalsIgnoreCase(((Volume) volumeForActionVector.elementAt(k)).getSnapshotId())) {

										dataDiskUsesNTFS = (((Snapshot) dataDiskSnapshotVector.elementAt(m)).getDescription().indexOf("NTFS") != -1) ? true : false;

										break;

										}

									}


									// compatibility check: only offer volumes whose file system fits the OS

								if    (currentOsIsWindowsOS && dataDiskUsesNTFS) {

									}

								else if (!currentOsIsWindowsOS && !dataDiskUsesNTFS) {

									}

								else {

									 // Volumes whose file system does not fit the OS are not
									 // offered: Windows AMIs get NTFS volumes and other AMIs get
									 // non-NTFS ones. For example, an ext3 volume is offered to a
									 // Linux AMI but not to a Windows AMI.
									 continue;

									}


								existsCompatibleVolumeType = true;


								response.print("<OPTION VALUE=\"" + ((Volume) volumeForActionVector.elementAt(k)).getVolumeId() + "\">" + ((Volume) volumeForActionVector.elementAt(k)).getVolumeId() + "</OPTION>");

								}


							response.print("</SELECT>");

							response.print("</TD>");


							 // launch instance button


							if (existsCompatibleVolumeType) {

								// Without a compatible volume the SELECT stays empty and no submit
								// button is printed, so the form cannot start a launch.
								response.print("<TD NOWRAP style=\"padding-left:3px\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Launch GUI Instance\" class=\"smallFormText\" style=\"font-weight:bold;\"></TD>");

								}


							response.print("</TR></TABLE>");


							response.print("</FORM>");


							response.println("</TD>");

							}

						else {

							// Printed when the region has no unattached data disk volume to offer.
							response.println("<TD NOWRAP class=\"blackBorder2\">[no volume created or no secondary volume available in this region]</TD>");

							}

	
						response.println("</TR>");


						} // data disk pattern

					} // available

				} // all images

			}


		response.println("</TABLE>");


		 // 19b. batch: read all Proxy Sniffer GUI instances -----------------------------------------------------------------------------------

		response.println("&nbsp;<BR>");


 		response.println("<B>Launched Proxy Sniffer GUI Instances - Running Virtual Machines</B><BR>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");


		response.println("<TR>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Region / Data Center</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>AMI ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Instance ID</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Status</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Public DNS Name</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Launch Time</B> (" + ZoneTime.getDefaultTimeZone() + ")</TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Type</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Allowed Firewall Ports</B></TD>");

		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Volume ID: Data Disk</B></TD>");

		response.println("</TR>");


		// Pass 4 lists instances and then cleans up security groups, region by region.
		for (int i=0; i<regions.length; i++) {

			ec2.setEndpoint(regions[i].getEndpoint());


			// The AMI Vector from pass 3 picks the instances to list. The full data disk Vector
			// from pass 2 (not just the available volumes) finds the disk attached to each
			// instance.
			Vector gui64BitAmiv = (Vector) productMap.get(regions[i].getRegionName());

			Vector volumeForActionVector = (Vector) dataDiskRegionVolumesMap.get(regions[i].getRegionName());


			// Collects the group names of every reservation in the region, including reservations
			// whose instances are not listed. The cleanup at the end of the region pass keeps
			// exactly these groups.
			HashMap groupMap = new HashMap();


			DescribeInstancesResult describeInstancesResult = ec2.describeInstances();

			Reservation[] reservations = new Reservation[0];															// lists all reservations of that region

			reservations = describeInstancesResult.getReservations().toArray(reservations);

			for (int j=0; j<reservations.length; j++) {

				String[] groupNames = new String[0];

				groupNames = reservations[j].getGroupNames().toArray(groupNames);

				for (int k=0; k<groupNames.length; k++) {

					groupMap.put(groupNames[k], null);

					}


				// Holds, for the current reservation, the union of all ports opened by its groups.
				// For example, a rule from 8000 to 8002 adds 8000, 8001 and 8002. Every instance
				// of the reservation shows the same ports.
				HashMap allowedPortsMap = new HashMap();

				List groupList = Arrays.asList(groupNames);


				DescribeSecurityGroupsRequest describeSecurityGroupsRequest = new DescribeSecurityGroupsRequest();

				// The groups are requested by the reservation's own group names.
				describeSecurityGroupsRequest.setGroupNames(groupList);

				DescribeSecurityGroupsResult describeSecurityGroupsResult = ec2.describeSecurityGroups(describeSecurityGroupsRequest);

				SecurityGroup[] groups = new SecurityGroup[0];

				groups = describeSecurityGroupsResult.getSecurityGroups().toArray(groups);


					// security groups of the current reservation

				for (int k=0; k<groups.length; k++) {


					IpPermission[] permissions = new IpPermission[0];

					permissions = groups[k].getIpPermissions().toArray(permissions);

					for (int m=0; m<permissions.length; m++) {

						Integer fromPort = permissions[m].getFromPort();

						Integer toPort = permissions[m].getToPort();

						// Rules without a port range are skipped, so they add no ports.
						if ((fromPort == null) || (toPort == null)) {			// rule without port range

							continue;

							}

						for (int p=fromPort.intValue(); p<=toPort.intValue(); p++) {

							allowedPortsMap.put(new Integer(p), null);

							}

						}

					}



				Instance[] instances = new Instance[0];

				instances = reservations[j].getInstances().toArray(instances);												// lists all instances


				for (int k=0; k<instances.length; k++) {

					 // check if instance belongs to the listed Proxy Sniffer GUI AMIs


					boolean gui64Bit = false;


					// An instance is listed only if its image ID equals the ID of a compatible AMI
					// of the region.
					for (int m=0; m<gui64BitAmiv.size(); m++) {

						if (instances[k].getImageId().compareTo(((Image) gui64BitAmiv.elementAt(m)).getImageId()) == 0) {

							gui64Bit = true;

							break;

							}

						}


					if (!gui64Bit) {

						continue;

						}

					
					// The state name decides both the terminate link and whether the service links
					// for ports appear.
					String status = instances[k].getState().getName();

					
					// find already attached data disk for this instance


					String dataDiskForInstanceVolumeId = "";


					// The instance's block device mappings include the system disk. Each mapped
					// volume ID is checked against the region's data disks, and if several match,
					// the last mapping checked wins.
					InstanceBlockDeviceMapping[] instanceBlockDeviceMappings = new InstanceBlockDeviceMapping[0];

					instanceBlockDeviceMappings = instances[k].getBlockDeviceMappings().toArray(instanceBlockDeviceMappings);				// system + data disk

					for (int m=0; m<instanceBlockDeviceMappings.length; m++) {

						String globalId = instanceBlockDeviceMappings[m].getEbs().getVolumeId();

	
					 	for (int n=0; n<volumeForActionVector.size(); n++) {

							if (((Volume) volumeForActionVector.elementAt(n)).getVolumeId().compareTo(globalId) == 0) {

								dataDiskForInstanceVolumeId = globalId;

								break;

								}

							}

						}



					response.println("<TR>");




					// info
					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(regions[i].getRegionName()) + "" + EC2ConfigWeblet.translateRegionToCityName(regions[i].getRegionName()) + "</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(instances[k].getImageId()) + "</TD>");


					response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

					if (status.equalsIgnoreCase("running")) {

						// The terminate link appears only for running instances. It also passes
						// the data disk's volume ID, so the confirmation can say that the disk is
						// kept.
						String url = request.getRequest() + "?action=terminateInstanceRequest&selectedEndpoint=" + regions[i].getEndpoint() + "&selectedInstanceId=" + instances[k].getInstanceId() + "&selectedVolumeId=" + dataDiskForInstanceVolumeId;

						response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\"" + url + "\" TITLE=\"Terminate Instance\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");	
	
						}

	
					response.print("<TD NOWRAP>" + Lib.toHtmlText(instances[k].getInstanceId()) + "</TD>");


					response.println("</TR></TABLE></TD>");


					String statusStr;


					// Running instances are shown in bold, any other state in grey.
					if (status.equalsIgnoreCase("running")) {

						statusStr = "<B>" + status + "</B>";

						}

					else {

						statusStr = "<FONT COLOR=\"#666666\">" + status + "</FONT>";

						}

					response.println("<TD NOWRAP class=\"blackBorder2\">" + statusStr + "</TD>");


					String publicDnsName = instances[k].getPublicDnsName();

					// Instances that are not running have an empty public DNS name, which is
					// replaced by a non-breaking space.
					if (publicDnsName.length() == 0) {

						publicDnsName = "&nbsp;";

						}

					response.println("<TD NOWRAP class=\"blackBorder2\">" + publicDnsName + "</TD>");

				
					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(ZoneTime.dateToShortString(instances[k].getLaunchTime(), false)) + "</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(instances[k].getInstanceType()) + "</TD>");



					Integer[] ports = new Integer[0];

					// The port set of the reservation is sorted ascending for display.
					ports = (Integer[]) allowedPortsMap.keySet().toArray(ports);

					Arrays.sort(ports);


					if (ports.length > 0) {

						response.print("<TD NOWRAP class=\"blackBorder2\">");


						for (int m=0; m<ports.length; m++) {

							if (m > 0) {

								response.print(", ");

								}

						
							response.print("" + ports[m].intValue());


							if (instances[k].getState().getName().equalsIgnoreCase("running")) {

								switch (ports[m].intValue()) {

									case 22: {

										response.print(" ");

										response.print("SSH");

										} break;

									case 3389: {

										response.print(" ");

										response.print("RDP");

										} break;

									case 81: {

										response.print(" ");

										String base64Url = Base64Encoder.encodeForCGI("http://" + instances[k].getPublicDnsName() + ":81/MyTests");

										response.print("<A HREF=\"javascript:PopupCloudWindow('" + base64Url + "')\">WebDAV</A>");

										} break;

									case 7990: {

										response.print(" ");

										String base64Url = Base64Encoder.encodeForCGI("http://" + instances[k].getPublicDnsName() + ":7990");

										response.print("<A HREF=\"javascript:PopupCloudWindow('" + base64Url + "')\">WebGUI</A>");

										} break;

									}

								}

							}

						response.println("</TD>");

						}

					else {

						// Shown when the reservation's groups open no ports at all.
						response.println("<TD NOWRAP class=\"blackBorder2\">[no IP ports enabled!]</TD>");

						}



					if (dataDiskForInstanceVolumeId.length() > 0) {

						// A separate DescribeVolumes call per listed instance fetches the data
						// disk's description tag, with the same lookup as in the action branches.
						String description = "";

						ArrayList<String> volumeIds = new ArrayList<String>();

						volumeIds.add(dataDiskForInstanceVolumeId);


							// get existing description

						DescribeVolumesResult describeVolumesResult = ec2.describeVolumes(new DescribeVolumesRequest(volumeIds));

						Volume[] volumes = new Volume[0];

						volumes = describeVolumesResult.getVolumes().toArray(volumes);


						for (int m=0; m<volumes.length; m++) {

							if (volumes[m].getVolumeId().equalsIgnoreCase(dataDiskForInstanceVolumeId)) {

								Tag[] tags = new Tag[0];

								tags = volumes[m].getTags().toArray(tags);

								for (int n=0; n<tags.length; n++) {

									if (tags[n].getKey().equalsIgnoreCase("VolumeDescription")) {

										description = tags[n].getValue();

										break;

										}

									}


								break;

								}

							}


						if (description.length() > 0) {

							description = " &quot;" + Lib.toHtmlText(description) + "&quot;";

							}


						// The volume ID and its quoted description, if any, fill the data disk
						// column.
						response.println("<TD NOWRAP class=\"blackBorder2\">" + Lib.toHtmlText(dataDiskForInstanceVolumeId) + description + "</TD>");

						}

					else {

						 // no data disk attached

						response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");

						}



					response.println("</TR>");

					}

				}


			 // cleanup unused Proxy Sniffer GUI security groups

			DescribeSecurityGroupsResult result = ec2.describeSecurityGroups();

			// Cleanup runs on every listing. In the current region, each group whose name starts
			// with the GUI prefix and is not used by any reservation is deleted. This also removes
			// a group whose launch failed, the next time the listing is shown.
			SecurityGroup[] securityGroups = new SecurityGroup[0];

			securityGroups = result.getSecurityGroups().toArray(securityGroups);


			for (int j=0; j<securityGroups.length; j++) {

				String name = securityGroups[j].getGroupName();

				if (name.startsWith(PRX_EC2_GUI_SECURITY_GROUP_PATTERN)) {

					if (! groupMap.containsKey(name)) {

						ec2.deleteSecurityGroup(new DeleteSecurityGroupRequest(name));

						}

					}

				}


			}


		response.println("</TABLE>");


		response.println("&nbsp;<BR>");


		response.println("&nbsp;<BR>");


		response.println("<HR SIZE=1>");


		// The iframe loads another weblet's overview of running instances for the selected
		// endpoint, placed below the tables.
		String iframeURL = "/syteto/webadmininterface/EC2RunningInstancesOverviewIframeWeblet?selectedEndpoint=" + selectedEndpoint;

		response.println("<IFRAME SRC=\"" + Lib.toHtmlText(iframeURL) + "\" WIDTH=\"800\" HEIGHT=\"200\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"EC2RunningInstancesOverviewIframe\"></IFRAME><BR>");



		} finally {
			// Runs on every exit from the try, including the early returns of the action branches.
			ec2.shutdown();
		}

		 // 21. Generate output - footer


		htmlFooter(response);

	   }


	 /**
	  * Writes the document head, the body tag, all JavaScript functions that the forms and links
	  * of this page call, and the banner with Help, Refresh and Close. Because clearWaitHint is
	  * generated here, the user ID is embedded into the page as script text.
	  */
	 private void htmlHeader(HttpRequest request, HttpResponse response, String awsAccountNumberStr, String selectedEndpoint) throws IOException
	  {
		response.println("<HTML>");

		response.println("<HEAD>");


		// The page declares ISO-8859-1 and an immediate expiry.
		response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");

		response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");


		response.println("<TITLE>PRX: Pure Cloud</TITLE>");


		response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");


		response.println("</HEAD>");


		response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));


		 // JavaScript


		response.println("<script type=\"text/javascript\">");

		response.println("<!--");



		 // preload the sand clock

		response.println("var img1 = new Image();");


		// Preloads the in-progress image so that setWaitHint can show it immediately after a
		// submit.
		response.println("img1.src = \"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\";");



		 // get window focus

		response.println("window.focus();");


		response.println("function PopupWindowAboutProxySniffer() {");

		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");

		response.println("}");


		response.println("function PopupHelp() {");

		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPureCloud.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");

		response.println("}");
		

		response.println("function PopupHelpProfessionalGUICloudLicense() {");

		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPureCloud.html#ProfessionalGUICloudLicense\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");

		response.println("}");


		response.println("function PopupNotImplemented() {");

		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");

		response.println("}");


	        response.println("function PopupWindowClose() {");								// close popup

		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");

	        response.println("window.close();");

	        response.println("}");


		response.println("function PopupAmazonStandardPrice() {");

		// The pricing popup goes through GenericRedirectWeblet with a base64-encoded target. The
		// window name carries the render time, so every call on one page reuses a single window.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://aws.amazon.com/ec2/#pricing") + "\", \"AmazonStandardPrice" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");

		response.println("}");


		// Blocks the launch form when the password is empty. Otherwise it shows the wait hint and
		// lets the form submit.
		response.println("function checkLaunchInstanceForm() {");


		response.println("if (document.launchInstanceForm.plainPassword.value == '') {");

		response.println("  alert('Input Error: Arbitrary password required. You can enter any value, but without space, semicolon and quote characters.');");

		response.println("  return false;");

		response.println("  }");


		response.println("setWaitHint();");

		response.println("return true;");


		response.println("}");


		 // helper function to set/clear wait hint

		response.println("function setWaitHint() {");															// sand clock in status

		// Replaces the two status cells with the in-progress image and a red "Please Wait" text
		// while the next request loads.
		response.println("document.getElementById('waitHintImgID').innerHTML = '<IMG SRC=\\\"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\\\" WIDTH=15 HEIGHT=15>';");

		response.println("document.getElementById('waitHintTxtID').innerHTML = '&nbsp;&nbsp;<B><FONT COLOR=\\\"RED\\\">Please Wait ...</FONT></B>';");

		response.println("}");


		response.println("function clearWaitHint() {");																		// show the AWS account instead

		// Called by the footer. It replaces the wait hint with the account text, so once the page
		// is fully loaded the hint is gone.
		response.println("document.getElementById('waitHintImgID').innerHTML = 'AWS Account Number " + awsAccountNumberStr + "';");

		response.println("document.getElementById('waitHintTxtID').innerHTML = '&nbsp;';");

		response.println("}");


		response.println("function PopupCloudWindow(targetB64) {");

		// Opens the given base64-encoded target through GenericRedirectWeblet in a window whose
		// name carries the render time.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=\" + targetB64, \"PrxUser" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");

		response.println("}");


		// Reads the number in countdownID and decrements it once per second with setTimeout. At
		// zero it shows the wait hint, disables the Continue button and submits the form, so a
		// start of 180 submits about 180 seconds later.
		response.println("function countdownWaitInstanceReady() {");

		response.println("downsec = document.getElementById('countdownID').innerHTML;");

		response.println("if (downsec > 0) {");

		response.println("  downsec--;");

		response.println("  document.getElementById('countdownID').innerHTML = downsec;");

		response.println("  window.setTimeout(\"countdownWaitInstanceReady()\", 1000);");

		response.println("  }");

		response.println("else {");

		response.println("  setWaitHint()");

		response.println("  document.instanceLaunchContinueForm.submitButton.disabled = true;");

		response.println("  document.instanceLaunchContinueForm.submit();");

		response.println("  }");

		response.println("}");


		response.println("// -->");

		response.println("</script>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		

		response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");

		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");


		response.println("<TD NOWRAP VALIGN=BOTTOM><IMG SRC=\"/syteto/webadmininterface/htdocs/pureCloud.gif\" WIDTH=33 HEIGHT=19 BORDER=0 style=\"margin-right:5px\"><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Proxy Sniffer Pure Cloud - Manage EC2 Data Disks and GUI Instances</B></FONT></TD>");


		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");


		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");


		response.println("<TR>");

		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

		// Refresh reloads the page with only the selected endpoint, so no action runs again.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?selectedEndpoint=" + Lib.toHtmlText(selectedEndpoint) + "\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

		response.println("</TR>");

		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

		response.println("<TR>");

		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");	

		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

		response.println("</TR>");

		response.println("</TABLE>");

		response.println("</TD>");


		response.println("</TR></TABLE>");


		response.println("<HR SIZE=1>");


		 // spacer

		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");

	  
		}


	 /**
	  * Closes the page. Every path of execute calls this exactly once, either before an early
	  * return or at the very end.
	  */
	 private void htmlFooter(HttpResponse response) {

		response.println("<script type=\"text/javascript\">");


		response.println("<!--");

		// Runs after all content is written, so the wait hint disappears only when the page is
		// complete.
		response.println("clearWaitHint();");

		response.println("// -->");

		response.println("</script>");


		response.println("</BODY>");

		response.println("</HTML>");

		}


	 private static String selected(boolean selectedFlag)
	  {
		if (selectedFlag) {

			return " SELECTED";

			}

		return "";

	   }


	 /**
	  * Returns the attribute with a leading space, or an empty string, so the result can be
	  * appended straight into an input tag.
	  */
	 private static String checked(boolean checkedFlag)
  	  {
		if (checkedFlag) {

			return " CHECKED";

			}

		return "";

	   }


	 /**
	  * Works like checked. The launch form uses it to block the SSH or RDP box for the wrong OS.
	  */
	 private static String disabled(boolean disabledFlag)
	  {
		if (disabledFlag) {

			return " DISABLED";

			}

		return "";

	   }


	 /**
	  * Compares the lower-cased manifest name with each lower-cased pattern. It returns true on
	  * the first substring match and false if no pattern matches, for example any name containing
	  * "-46-z-" matches.
	  */
	 public boolean isCompatibleAmi(String manifestName) {

		boolean isCompatibleAmi = false;									// by default: not compatible


		for (int i=0; i<PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN.length; i++) {

			if (manifestName.toLowerCase().indexOf(PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN[i].toLowerCase()) != -1) {

				isCompatibleAmi = true;

				break;

				}

			}

	
		return isCompatibleAmi;

		}


	/**
	 * Used on the installed key to preselect the Professional option, and on an entered key after
	 * isFormalValid. A null key is rejected.
	 */
	public static boolean isFormalValidProfessionalGuiCloudLicense(Key key) {

		if (key == null) {

			return false;

			}


   		// All four conditions must hold: not a demo key, not bound to one host, SSL enabled, and
   		// not a key that never expires. Failing any one returns false.
   		if  ( ! key.isOnlyDemo()				&&					// no demo key
				!  key.isBoundToHost()				&&					// key not for single host (useless for cloud)
					key.isSslEnabled()			&&					// SSL level
						! key.neverExpires()			 		) {			// do not accept life-time keys

			return true;

	 		}


		return false;

		}

	}

package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.DataCollectionFloatItem;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.DataCollectionYZFloatItem;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * The diagrams of an external measured data sequence of y/z value pairs (key_0,
 * dataCollectionIndex): xyzGuiDisplayHint=1 the y values and 2 the z values over the test time
 * (drawn as AnalyseLoadtestResultExternalDataImageWeblet draws single values), 3 the z values over
 * the y values. download=1 sends the image as file.
 */
public class AnalyseLoadtestResultExternalDataYZImageWeblet extends AnalyseLoadtestResultExternalDataImageWeblet
{
//------------------------------------------------------------------------------
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		if (request.getParameterAsInt("xyzGuiDisplayHint") != 3){
			super.execute(request, response, httpdProperties);
			return;
		}

		PerformanceData performanceData = getPerformanceDataFromCache(request)[0];
		DataCollectionSequence[] dcSeqArr = performanceData.getDataCollectionSet().getDataCollectionSequences();
		DataCollectionSet.sortDataCollectionSequencesByTitle(dcSeqArr);
		int dataCollectionIndex = Math.min(Math.max(request.getParameterAsInt("dataCollectionIndex"), 0), dcSeqArr.length-1);
		DataCollectionSequence dcSequence = dcSeqArr[dataCollectionIndex];
		DataCollectionYZFloatItem[] items = dcSequence.getYZFloatItems();
		DataCollectionSequence.sortByYvalue(items);

		resize(request);
		ServerImage im = new ServerImage("externalDataYZ", getWidth(), getHeight(), ServerImageColor.prxLightgrey());
		im.drawImageBorder(ServerImageColor.black());
		drawTitle(im, dcSequence.getDiagramTitle());
		if (dcSequence.getDiagramSubTitle().trim().length() > 0){
			drawSubTitle(im, dcSequence.getDiagramSubTitle());
		}
		drawInfo(im, performanceData.getTestParameterInfoText());

		// x axis: the y values, y axis: the z values (a zero maximum gets the scale 10)
		float maxY = 0.0f;
		float maxZ = 0.0f;
		for (int a=0; a<items.length; a++){
			maxY = Math.max(maxY, items[a].getYfloatValue());
			maxZ = Math.max(maxZ, items[a].getZfloatValue());
		}
		drawXValueScale(im, Lib.replaceNullValue(dcSequence.getYAxisLabel(), ""), (maxY == 0.0f) ? 10.0f : maxY);
		drawYValueScale(im, Lib.replaceNullValue(dcSequence.getZAxisLabel(), ""), (maxZ == 0.0f) ? 10.0f : maxZ);

		int oldXpix = -1;
		int oldYpix = -1;
		for (int a=0; a<items.length; a++){
			int xpix = transformXvalue(items[a].getYfloatValue());
			int ypix = transformY(items[a].getZfloatValue());
			if (oldXpix >= 0){
				im.setDefaultColor(ServerImageColor.blue());
				im.drawLine(oldXpix, oldYpix, xpix, ypix);
			}
			if (items.length <= 30){
				im.setDefaultColor(ServerImageColor.red());
				im.draw9x9Star(xpix, ypix);
			}
			oldXpix = xpix;
			oldYpix = ypix;
		}

		response.setContent(im.getImageBytes());
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control","no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma","no-cache");
		if (request.getParameterAsInt("download") != 1){
			response.setContentType("IMAGE/GIF");
		} else {
			String uploadFileName = AnalyseLoadtestResultCache.getItem(getPerformanceDataKeysFromCache(request)[0]).getShortUploadFilename();
			String downloadFileName = ((uploadFileName.lastIndexOf(".") >= 0) ? uploadFileName.substring(0, uploadFileName.lastIndexOf(".")) : uploadFileName) + "_ExternalData_" + (dataCollectionIndex+1) + "_YZ.gif";
			response.setContentType("application/force-download; name=\"" + downloadFileName + "\"");
			response.setAdditionalHeaderField("Content-Transfer-Encoding", "binary");
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + downloadFileName + "\"");
		}
	}
//------------------------------------------------------------------------------
	// hint 1: the y values, hint 2: the z values, at their time stamps
	DataCollectionFloatItem[] getFloatItems(HttpRequest request, DataCollectionSequence dcSequence){
		boolean zValues = (request.getParameterAsInt("xyzGuiDisplayHint") == 2);
		DataCollectionYZFloatItem[] yzItems = dcSequence.getYZFloatItems();
		DataCollectionFloatItem[] items = new DataCollectionFloatItem[yzItems.length];
		for (int a=0; a<yzItems.length; a++){
			items[a] = new DataCollectionFloatItem(yzItems[a].getTimeStamp(), zValues ? yzItems[a].getZfloatValue() : yzItems[a].getYfloatValue());
		}
		return items;
	}
//------------------------------------------------------------------------------
	String getYAxisLabel(HttpRequest request, DataCollectionSequence dcSequence){
		return (request.getParameterAsInt("xyzGuiDisplayHint") == 2) ? dcSequence.getZAxisLabel() : dcSequence.getYAxisLabel();
	}
//------------------------------------------------------------------------------
}

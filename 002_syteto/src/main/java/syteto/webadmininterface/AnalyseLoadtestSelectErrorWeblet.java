package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.net.URLEncoder;

/**
 * The top frame of the error popup (PopupAnalyseLoadtestErrorWeblet): the error snapshots of a
 * loaded result, of all URLs (selectAll=1) or of the URL dataRecordIndex, sorted by date with
 * sortByDate=1. The selected error (dataRecordIndex, failureInfoIndex; the first if none) is shown
 * in the frame AnalyseLoadtestDisplayError, with the contexts of the previous and next error.
 */
public class AnalyseLoadtestSelectErrorWeblet implements HttpdWebletInterface {

    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
        String key = request.getParameter("key");
        String backContext = request.getParameter("backContext");
        int dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
        int failureInfoIndex = request.getParameterAsInt("failureInfoIndex");
        boolean selectAll = request.getParameterAsInt("selectAll") == 1;
        boolean sortByDate = request.getParameterAsInt("sortByDate") == 1;

        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Analyse Load Test Select Error (Frame)</TITLE>");
        response.println("<STYLE TYPE=\"text/css\">");
        response.println("<!--");
        response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
        response.println("//-->");
        response.println("</STYLE>");
        response.println("</HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        AnalyseLoadtestResultCacheItem item = (key == null) ? null : AnalyseLoadtestResultCache.getItem(key);
        if (item == null) {
            response.println("[no error list available]");
            htmlFooter(response);
            return;
        }
        PerformanceData data = item.getPerformanceData();
        PerformanceDataRecord[] dataRecord = data.getPerformanceDataRecord();
        FailureInfoList failureInfoList = new FailureInfoList(key);
        for (int i = 0; i < dataRecord.length; i++) {
            if (selectAll || i == dataRecordIndex) {
                failureInfoList.add(i, dataRecord[i], dataRecord[i].getFailureInfo(), data.isClusterDataCollection());
            }
        }
        if (sortByDate) {
            failureInfoList.sortByDate();
        }
        failureInfoList.select(dataRecordIndex, failureInfoIndex);

        response.println("<B>Error Snapshots: " + failureInfoList.getItemList().length + "</B><BR>");
        response.println(failureInfoList.getHtmlList(request, selectAll, sortByDate, backContext));

        if (failureInfoList.getSelectedDataRecordIndex() >= 0 && failureInfoList.getSelectedFailureInfoIndex() >= 0) {
            // show the selected error in the lower frame
            String selected = "d" + failureInfoList.getSelectedDataRecordIndex() + "f" + failureInfoList.getSelectedFailureInfoIndex();
            String detailsUrl = "/syteto/webadmininterface/AnalyseLoadtestDisplayErrorWeblet?key=" + URLEncoder.encode(key, "ISO-8859-1")
                                + "&dataRecordIndex=" + failureInfoList.getSelectedDataRecordIndex()
                                + "&failureInfoIndex=" + failureInfoList.getSelectedFailureInfoIndex()
                                + "&backContext=" + ((backContext == null) ? "null" : URLEncoder.encode(backContext, "ISO-8859-1"));
            if (selectAll) {
                detailsUrl += "&selectAll=1";
            }
            if (sortByDate) {
                detailsUrl += "&sortByDate=1";
            }
            if (failureInfoList.getPrevDetailsContext() != null) {
                detailsUrl += "&prevDetailsContext=" + URLEncoder.encode(failureInfoList.getPrevDetailsContext(), "ISO-8859-1");
            }
            if (failureInfoList.getNextDetailsContext() != null) {
                detailsUrl += "&nextDetailsContext=" + URLEncoder.encode(failureInfoList.getNextDetailsContext(), "ISO-8859-1");
            }
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            if (request.getParameterAsInt("jumpToIndex") == 1) {
                response.println("window.location.hash = \"" + selected + "\";");
            }
            response.println("parent.AnalyseLoadtestDisplayError.location.href = \"" + detailsUrl + "\";");
            response.println("// -->");
            response.println("</script>");
        }
        htmlFooter(response);
    }

    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }

}

package syteto.webadmininterface;

import java.nio.charset.StandardCharsets;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.report.ChapterCounters;
import syteto.report.ReportPage;

/**
 * The report of the load test result that key_0 names (a key of the result analysis): the
 * report template syteto/report/htdocs/DetailReport.html with its sections filled in, its
 * chapters numbered from 1.
 */
public class GenerateReportDetailResultWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    ChapterCounters.reset(request.getParameter("key_0"));
    String page = ReportPage.render("/syteto/report/htdocs/DetailReport.html", request, properties);
    response.setContentType("text/html");
    response.setContent(page.getBytes(StandardCharsets.ISO_8859_1));
  }
}

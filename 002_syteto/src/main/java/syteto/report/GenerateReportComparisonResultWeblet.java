package syteto.report;

import java.nio.charset.StandardCharsets;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The comparison report of the load test results that key_0, key_1, ... name (keys of the
 * result analysis): the template syteto/report/htdocs/ComparisonReport.html with its sections
 * filled in.
 */
public class GenerateReportComparisonResultWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String page = ReportPage.render("/syteto/report/htdocs/ComparisonReport.html", request, properties);
    response.setContentType("text/html");
    response.setContent(page.getBytes(StandardCharsets.ISO_8859_1));
  }
}

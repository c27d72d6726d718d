package syteto.xml;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/** Test weblet: saves the start load test form it receives as a template to the file named by templateFile. */
public class SaveLoadTestTemplateTestWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    String templateFile = request.getParameter("templateFile");
    request.removeParameter("templateFile");
    response.print("" + new LoadTestTemplateXmlData(request, "Local Exec Agent", "").saveToXml(templateFile));
  }
}

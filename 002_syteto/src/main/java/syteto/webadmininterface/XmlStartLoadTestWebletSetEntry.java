package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.xml.LoadTestTemplateSetXmlData;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.File;

/**
 * XmlStartLoadTestWebletSetEntry
 * HTTP URL: /syteto/webadmininterface/XmlStartLoadTestWebletSetEntry
 *<p>
 * Starts one load test of a set of XML templates (filePathB64), the one of templateIndex, as
 * XmlStartLoadTestWeblet starts a single template. The navigator opens one per template.
 *<p>
 * get parameters: selectDirB64, filePathB64, templateIndex
 */
public class XmlStartLoadTestWebletSetEntry extends XmlStartLoadTestWeblet
{
  LoadTestTemplateXmlData getTemplate (HttpRequest req, File templateFile) throws Exception
  {
    LoadTestTemplateSetXmlData set = LoadTestTemplateSetXmlData.loadFromXml (templateFile);
    int templateIndex = req.getParameterAsInt ("templateIndex");
    if ((set == null) || (templateIndex < 0) || (templateIndex >= set.getTemplates ().length))
    {
      return null;
    }
    return set.getTemplates () [templateIndex];
  }
}

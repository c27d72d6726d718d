package syteto.webadmininterface;

/**
* The settings of a URL test of the web tools, handed from the web tools page to its test popup
* through WebAdminHashtable ("PopupWebToolsTestUrlData").
*/
public class PopupWebToolsTestUrlData {

  /** display index of the recorded item the request was imported from */
  public int importItem = -1;
  public String httpURL = "";
  /** 0 = HTTP/1.0, 1 = HTTP/1.1 */
  public int httpProtocol = 0;
  public String httpMethod = "";
  public String httpUserAgent = "";
  public String httpLanguage = "";
  public boolean httpAuthorizationEnabled = false;
  public String httpAuthorizationUsername = "";
  public String httpAuthorizationPassword = "";
  public boolean httpCookieEnabled = false;
  public String httpCookie = "";
  public boolean httpUseActiveClientCert = false;
  public boolean httpUseActivePKCS11Cert = false;
  public boolean httpNextProxyEnabled = false;
  public boolean httpPostDataEnabled = false;
  public String httpPostData = "";
  public boolean httpNtlmEnabled = false;
  public boolean httpKerberosEnabled = false;

}

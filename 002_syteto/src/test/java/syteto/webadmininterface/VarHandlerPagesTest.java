package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import syteto.generator.CreateLoadtestProgram;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Base64Encoder;

/** The var handler's date and time var preview, and the text line pattern wizard opened from the search. */
public class VarHandlerPagesTest {

  private final RecordingTestSetup setup = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    setup.start();
  }

  @After
  public void stop() throws Exception {
    setup.stop();
  }

  private static String yesterdayInTokyo() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    format.setTimeZone(TimeZone.getTimeZone("JST"));
    return format.format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));
  }

  @Test
  public void previewsDateAndTimeVar() throws Exception {
    String weblet = "/syteto/webadmininterface/PopopVarHandlerTestStandAloneVarDateAndTimeWeblet";
    String before = yesterdayInTokyo();
    String page = body(setup.get(weblet + "?dateAndTimeFormat=yyyy-MM-dd&dateAndTimeDayOffset=-1&dateAndTimeTimeZone=JST"));
    String after = yesterdayInTokyo();
    assertTrue(page, page.contains("<FONT COLOR=\"BLUE\">" + before + "</FONT>") || page.contains("<FONT COLOR=\"BLUE\">" + after + "</FONT>"));
    assertTrue(page, !page.contains("askCreateNewVarForm"));

    // Apply writes the values into the var handler's form; a bad pattern shows an input error
    page = body(setup.post(weblet, "application/x-www-form-urlencoded",
        "action=recalculate&dateAndTimeFormat=yyyy-qq&dateAndTimeDayOffset=2&dateAndTimeTimeZone=JST".getBytes(StandardCharsets.ISO_8859_1)));
    assertTrue(page, page.contains("[input error&#058; invalid date and time format&#058; &#039;yyyy-qq&#039;]"));
    assertTrue(page, page.contains("askCreateNewVarForm.dateAndTimeFormat.value='yyyy-qq';"));
    assertTrue(page, page.contains("askCreateNewVarForm.dateAndTimeDayOffset.value='2';"));
  }

  @Test
  public void textLinePatternWizardFindsTheRecordedValue() throws Exception {
    setup.record();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    String search = body(setup.post("/syteto/webadmininterface/PopupSearchRecordedDataWeblet", "application/x-www-form-urlencoded",
        ("proposeNewJavaVarName=token&action=search&searchText=" + RecordingTestSetup.TOKEN + "&matchCase=1&searchRequestHeader=1"
            + "&searchRequestContent=1&searchResponseHeader=1&searchResponseContent=1&searchNotInReferer=1&searchNotInCookie=1").getBytes(StandardCharsets.ISO_8859_1)));
    // the search result's "Extract Value to Variable" link opens the wizard
    Matcher link = Pattern.compile("PopupVarExtractorWizard\\('(\\d+)','([^']+)','token'\\)").matcher(search);
    assertTrue(search, link.find());
    String page = body(setup.get("/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=" + link.group(1)
        + "&varExtractorWizardRecordedValueId=" + link.group(2) + "&javaVarName=token&assignToAllPattern=1"));
    assertTrue(page, page.contains("Recorded Value</FONT> = &quot;<FONT COLOR=\"BLUE\">" + RecordingTestSetup.TOKEN + "</FONT>"));
    // line 3 of the login page: <input type="hidden" name="token" value="TOKEN">, split at the quotes
    assertTrue(page, page.contains("<OPTION VALUE=\"3\">Line 3: Token No. 6</OPTION>"));
    // b) a fragment found once in the response, one line above the value, and c) the tested pattern
    Matcher frame = Pattern.compile("SRC=\"(/syteto/webadmininterface/PopupVarExtractorTextLineUniquePatternIframe[^\"]+)\"").matcher(page);
    assertTrue(page, frame.find());
    String fragments = body(setup.get(frame.group(1)));
    assertTrue(fragments, !fragments.contains(">token</A>") && !fragments.contains(">" + RecordingTestSetup.TOKEN + "</A>"));
    Matcher method = Pattern.compile("IframeSelectCallback\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)\">method</A>").matcher(fragments);
    assertTrue(fragments, method.find());
    assertTrue(method.group(5).equals("1"));
    String result = body(setup.get("/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe?displayIndex=" + link.group(1)
        + "&varExtractorWizardRecordedValueId=" + link.group(2) + "&javaVarName=token&varExtractorWizardSearchResultVectorId=" + method.group(1)
        + "&selectedSearchIndex=" + method.group(2) + "&varExtractorWizardUniqueTextTokenHashMapId=" + method.group(3)
        + "&uniqueTextTokenIndex=" + method.group(4) + "&lineOffset=" + method.group(5)));
    assertTrue(result, result.contains("Search Pattern in Line: &quot;<B>method</B>&quot;, Line Offset: <B>1</B>")
        && result.contains("<B>OK</B></FONT> - extracts &quot;" + RecordingTestSetup.TOKEN + "&quot;"));
    // its form creates the extractor and assigns the var to the later request that sends the value
    StringBuilder form = new StringBuilder();
    Matcher field = Pattern.compile("NAME=\"(\\w+)\" VALUE=\"([^\"]*)\"").matcher(result.substring(result.indexOf("<FORM")));
    while (field.find())
      form.append(field.group(1)).append('=').append(java.net.URLEncoder.encode(field.group(2).replace("&quot;", "\"").replace("&amp;", "&"), "ISO-8859-1")).append('&');
    assertTrue(result, form.indexOf("assignToAll=1&") >= 0);
    page = post(form + "varScope=1");
    assertTrue(page, page.contains("<B>token</B></TD><TD NOWRAP>Text Line Pattern</TD>"));
    assertEquals(1, setup.admin.getVarHandler().selectRequestFileTextPatternVarsAndAssigners(setup.find(setup.accountUrl).getId()));

    // a value that the response does not hold as a whole token
    page = body(setup.get("/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=1&varExtractorWizardRecordedValueId=none"));
    assertTrue(page, page.contains("the input parameter 'recorded value' is not available"));
    // a value twice on line 1 (<head> and </head>), split otherwise each time: both hits are listed
    WebAdminHashtable.putString("wizardValue", "head");
    page = body(setup.get("/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=1&varExtractorWizardRecordedValueId=wizardValue"));
    assertTrue(page, page.contains("Line 1: Token No. 2</OPTION>") && page.contains("Line 1: Token No. 7</OPTION>"));
  }

  private static final String VAR_HANDLER = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet";

  private String post(String form) throws Exception {
    return body(setup.post(VAR_HANDLER, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void definesAssignsAndReadsVarsFromAnInputFile() throws Exception {
    setup.record();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    // no var yet: the assign menu links to the menu that defines one
    String page = body(setup.get(VAR_HANDLER + "?action=assignVarMenu&varAssignerType=22&displayIndex=3"));
    assertTrue(page, page.contains("Currently there are no variables") && page.contains("displayIndex=3&action=askCreateNewVar"));
    assertTrue(body(setup.get(VAR_HANDLER + "?displayIndex=3&action=askCreateNewVar")).contains("NAME=\"askCreateNewVarForm\""));
    assertTrue(post("index=-1&displayIndex=3&action=createNewVar&javaVarName=class&varScope=1").contains("is a reserved keyword"));
    post("index=-1&displayIndex=3&action=createNewVar&javaVarName=sessionToken&varScope=1&initialValueType=1&initialValueText=x");
    assertEquals(1, setup.admin.getVarHandler().getVar("sessionToken").getScope());
    assertTrue(post("index=-1&displayIndex=3&action=createNewVar&javaVarName=sessionToken&varScope=3").contains("duplicate var declaration"));

    // assign it to the token in the request header of item 3
    page = body(setup.get(VAR_HANDLER + "?action=assignVarMenu&varAssignerType=22&displayIndex=3"));
    assertTrue(page, page.contains("<OPTION VALUE=\"sessionToken\">sessionToken</OPTION>"));
    page = post("index=-1&displayIndex=3&action=assignVar&varAssignerType=22&javaVarName=sessionToken&replaceText=" + RecordingTestSetup.TOKEN + "&replacePosition=0");
    assertTrue(page, page.contains("<B>sessionToken</B></TD><TD NOWRAP>&nbsp;</TD><TD NOWRAP>" + RecordingTestSetup.TOKEN + "</TD>"));
    ProxySnifferVarAssignerRequestHeaderTextPattern[] assigners = setup.admin.getVarHandler().getRequestHeaderTextPatternVarAssigners(setup.find(setup.accountUrl).getId());
    assertEquals(1, assigners.length);
    assertEquals("sessionToken", assigners[0].getVarName());
    assertEquals(RecordingTestSetup.TOKEN, assigners[0].getReplaceText());

    // an input file of the project folder (chosen in the small folder tree) feeds two vars
    File dir = new File(WebAdmin.getMyTestsPath(), "varHandlerTest" + System.nanoTime());
    File users = new File(dir, "users.txt");
    dir.mkdirs();
    try {
      Files.write(users.toPath(), "alice;secret\n".getBytes());
      body(setup.get("/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet?selectDir=" + Base64Encoder.encodeForCGI(dir.getPath())));
      page = body(setup.get(VAR_HANDLER + "?displayIndex=3&action=setInputFile"));
      assertTrue(page, page.contains("<OPTION VALUE=\"users.txt\">users.txt</OPTION>"));
      post("index=-1&displayIndex=3&action=addInputFile&existingFileName=users.txt&fileScope=2&varDelimiter=%3B&javaVarName=userName+password");
      ProxySnifferVarSourceTextfile file = setup.admin.getVarSourceHandler().getVarSourceTextfile("users.txt");
      assertEquals(";", file.getVarDelimiter());
      ProxySnifferVarExtractorInputFile column = (ProxySnifferVarExtractorInputFile) setup.admin.getVarHandler().getVar("password").getVarExtractors()[0];
      assertEquals(2, column.getLineColumn());
      assertEquals(file.getUniqueKey(), column.getVarSourceKey());
      // the list of the input files below the vars links their test
      page = body(setup.get(VAR_HANDLER + "?displayIndex=3&jumpToVarHandlerBottom=1"));
      Matcher test = Pattern.compile("PopupTestInputFile\\('(\\?uniqueKeyB64=[^']+)'\\)").matcher(page);
      assertTrue(page, test.find() && page.contains("location.hash = 'varHandlerBottom'"));
      page = body(setup.get("/syteto/webadmininterface/DataRecordVarHandlerTestInputFileWeblet" + test.group(1)));
      assertTrue(page, page.contains("alice"));
    } finally {
      users.delete();
      dir.delete();
    }

    // the var list of the error handling's substitute value: the var itself cannot be picked
    page = body(setup.get("/syteto/webadmininterface/PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet?fieldName=extractVarErrorHandlingFailoverText&disabledVarName=password"));
    assertTrue(page, page.contains("extractVarErrorHandlingForm.extractVarErrorHandlingFailoverText.value=")
        && page.contains("SetVarInFieldName('userName')") && !page.contains("SetVarInFieldName('password')"));
  }
  @Test
  public void extractsAVarFromTheResponseIntoTheProgram() throws Exception {
    setup.record();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    // the response content's "Extract Var from Text Line Pattern" menu of the login page (item 1)
    String page = body(setup.get(VAR_HANDLER + "?action=extractVarMenu&varExtractorType=21&displayIndex=1"));
    assertTrue(page, page.contains("NAME=\"extractVarForm\"") && page.contains("Extract Var from Text Line Pattern"));
    String form = "index=-1&displayIndex=1&action=extractVar&varExtractorType=21&javaVarName=token&varScope=1&searchPatternPosition=2&lineOffset=0&delimiterChars=%22&tokenNumber=6&searchPattern=";
    assertTrue(post(form + "nowhere").contains("does not give a token"));
    page = post(form + "name%3D%22token%22");
    assertTrue(page, page.contains("<B>token</B></TD><TD NOWRAP>Text Line Pattern</TD>"));
    assertEquals(RecordingTestSetup.TOKEN, setup.admin.getVarHandler().getVar("token").getVarExtractors()[0].getRecordedValue());
    // the "Tokens" popup of the form shows the tokens of the located line
    assertTrue(page, page.contains("PopupTextLineToken("));
    String tokens = body(setup.get("/syteto/webadmininterface/DataRecordVarHandlerTextLineTokenWeblet?index=-1&displayIndex=1&searchPattern=name%3D%22token%22&searchPatternPosition=2&lineOffset=0&delimiterChars=%22"));
    assertTrue(tokens, tokens.contains("SetTokenNumber(6)\">6</A></TD><TD NOWRAP>" + RecordingTestSetup.TOKEN + "</TD>"));
    // the status code of the same response, and a date and time var (a bad format is refused)
    post("index=-1&displayIndex=1&action=extractVar&varExtractorType=26&javaVarName=loginStatus&varScope=1");
    assertTrue(post("index=-1&displayIndex=3&action=createNewVar&javaVarName=day&varScope=1&initialValueType=8&dateAndTimeFormat=yyyy-qq").contains("invalid initial value"));
    post("index=-1&displayIndex=3&action=createNewVar&javaVarName=day&varScope=1&initialValueType=8&dateAndTimeFormat=yyyy-MM-dd&dateAndTimeDayOffset=-1&dateAndTimeTimeZone=JST");
    post("index=-1&displayIndex=3&action=assignVar&varAssignerType=22&javaVarName=token&replaceText=" + RecordingTestSetup.TOKEN + "&replacePosition=0");

    Vector records = setup.admin.getRecordVector();
    DisplayListCache cache = new DisplayListCache();
    for (int i = 0; i < records.size(); i++)
      cache.add((ProxyDataRecord) records.elementAt(i), i, -1);
    StringWriter program = new StringWriter();
    PrintWriter writer = new PrintWriter(program);
    new CreateLoadtestProgram(null, 1, "VarProgram.java").write(cache, null, setup.admin.getVarSourceHandler(), setup.admin.getVarHandler(), writer);
    writer.close();
    String code = program.toString();
    int extract = code.indexOf("TextLineTokenExtractorItem.SEARCH_PATTERN_IN_LINE, \"name=\\\"token\\\"\", 0, \"\\\"\", 6);");
    assertTrue(code, extract > code.indexOf("/login") && code.indexOf("/account") > extract);
    assertTrue(code, code.contains("token = lineTokenExtractorItem") && code.contains("loginStatus = \"\" + testURL.getStatus();"));
    assertTrue(code, code.contains("Lib.getFormattedCurrentDateAndTime(\"yyyy-MM-dd\", -1, \"JST\")"));
  }

  private String program() throws Exception {
    Vector records = setup.admin.getRecordVector();
    DisplayListCache cache = new DisplayListCache();
    for (int i = 0; i < records.size(); i++)
      cache.add((ProxyDataRecord) records.elementAt(i), i, -1);
    StringWriter program = new StringWriter();
    PrintWriter writer = new PrintWriter(program);
    new CreateLoadtestProgram(null, 1, "VarProgram.java").write(cache, null, setup.admin.getVarSourceHandler(), setup.admin.getVarHandler(), writer);
    writer.close();
    return program.toString();
  }

  /** Records two pages of an XML POST (header X-Session: abc123) to a loopback server whose XML response holds the session abc123. */
  private void recordXmlRequests() throws Exception {
    byte[] reply = "<result><session id=\"s\">abc123</session></result>".getBytes(StandardCharsets.ISO_8859_1);
    HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    api.createContext("/api", exchange -> {
      exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().add("Content-Type", "text/xml");
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    api.start();
    try {
      setup.admin.clearRecord();
      setup.admin.startRecord();
      String content = "<order><session>abc123</session></order>";
      for (int i = 0; i < 2; i++) {
        setup.admin.insertPageBreak("Page " + i, 0, null, 0);
        try (Socket socket = new Socket("127.0.0.1", ProxySnifferSettings.getProxyServerPort())) {
          socket.getOutputStream().write(("POST http://127.0.0.1:" + api.getAddress().getPort() + "/api HTTP/1.0\r\nHost: 127.0.0.1\r\nX-Session: abc123\r\n"
              + "Content-Type: text/xml\r\nContent-Length: " + content.length() + "\r\n\r\n" + content).getBytes(StandardCharsets.ISO_8859_1));
          socket.getInputStream().readAllBytes();
        }
      }
      setup.admin.stopRecord();
    } finally {
      api.stop(0);
    }
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
  }

  @Test
  public void extractsFromXmlAndAssignsToHeaderFieldXmlAndHost() throws Exception {
    recordXmlRequests();
    // the XML response of item 1 gives the value that the extractor records
    post("index=-1&displayIndex=1&action=extractVar&varExtractorType=23&javaVarName=session&varScope=1&xmlPath=%2Fresult%2Fsession&xmlOccurrence=1&extractMethod=1");
    assertEquals("abc123", setup.admin.getVarHandler().getVar("session").getVarExtractors()[0].getRecordedValue());
    String tokens = body(setup.get("/syteto/webadmininterface/DataRecordVarHandlerContentLineTokenWeblet?index=-1&displayIndex=1&delimiterChars=2&xmlPath=%2Fresult%2Fsession&xmlOccurrence=1"));
    assertTrue(tokens, tokens.contains("SetTokenNumber(2)\">2</A></TD><TD NOWRAP>3</TD>"));

    // item 3: its header field, its XML content and (a fixed var) its host
    String page = body(setup.get(VAR_HANDLER + "?action=assignVarMenu&varAssignerType=18&displayIndex=3"));
    assertTrue(page, page.contains("<OPTION VALUE=\"X-Session\">") && !page.contains("<OPTION VALUE=\"Host\">"));
    post("index=-1&displayIndex=3&action=assignVar&varAssignerType=18&javaVarName=session&fieldName=X-Session&assignMethod=1");
    post("index=-1&displayIndex=3&action=assignVar&varAssignerType=23&javaVarName=session&xmlPath=%2Forder%2Fsession&xmlOccurrence=1&assignMethod=1");
    post("index=-1&displayIndex=3&action=createNewVar&javaVarName=apiHost&varScope=3&initialValueType=1&initialValueText=127.0.0.1");
    post("index=-1&displayIndex=3&action=assignVar&varAssignerType=17&javaVarName=apiHost&requestTarget=2");
    // a var assigned to the item it is extracted from is used before it has its value
    page = post("index=-1&displayIndex=1&action=assignVar&varAssignerType=14&javaVarName=session&replaceText=api");
    assertTrue(page, page.contains("assigned before extracted"));

    String code = program();
    assertTrue(code, code.contains("xmlContentParser.getNodeValue(\"/result/session\", 1);\t\t// recorded value = abc123"));
    assertTrue(code, code.contains("\"X-Session: \" + session + \"\\r\\n\""));
    assertTrue(code, code.contains("parser.setNodeValue(\"/order/session\", 1, session);"));
    assertTrue(code, code.contains(" = apiHost;"));
  }

  @Test
  public void listsDetailsAndDeletesVarsAndRewritesUrls() throws Exception {
    setup.record();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    assertTrue(post("index=-1&displayIndex=3&action=createNewVar&javaVarName=unused&varScope=1").contains("never extracted and never assigned"));
    post("index=-1&displayIndex=3&action=addUserInputField&javaVarName=account&varLabelText=Account&defaultValue=" + RecordingTestSetup.TOKEN);
    // URL rewriting assigns the user input field to the path of the account request
    String page = body(setup.get(VAR_HANDLER + "?displayIndex=3&action=askUrlRewriting"));
    assertTrue(page, page.contains("Assign Var to URL Path Pattern") && page.contains("NAME=\"varAssignerType\" VALUE=\"14\""));
    post("index=-1&displayIndex=3&action=assignVar&varAssignerType=14&javaVarName=account&replaceText=" + RecordingTestSetup.TOKEN);
    page = body(setup.get(VAR_HANDLER + "?displayIndex=3&action=varAssignDetails&javaVarName=account"));
    assertTrue(page, page.contains("<TD NOWRAP>3</TD><TD NOWRAP>URL Path Text Pattern</TD><TD NOWRAP>" + RecordingTestSetup.TOKEN + "</TD>"));
    assertTrue(program().contains("Lib.replaceTextPattern"));

    page = body(setup.get(VAR_HANDLER + "?displayIndex=3"));
    assertTrue(page, page.contains("action=deleteVar&amp;javaVarName=unused") && page.contains("TITLE=\"Delete User Input Field\""));
    post("index=-1&displayIndex=3&action=deleteVar&javaVarName=unused");
    assertEquals(null, setup.admin.getVarHandler().getVar("unused"));
    Matcher field = Pattern.compile("action=deleteVarSource&amp;varSourceKeyB64=([^\"]+)\"><IMG[^>]+TITLE=\"Delete User Input Field\"").matcher(page);
    assertTrue(page, field.find());
    post("index=-1&displayIndex=3&action=deleteVarSource&varSourceKeyB64=" + field.group(1));
    assertEquals(0, setup.admin.getVarSourceHandler().getVarSources(3).length);
    assertTrue(body(setup.get(VAR_HANDLER + "?displayIndex=3&action=askDeleteAllVars")).contains("Delete all 1 Vars?"));
    post("index=-1&displayIndex=3&action=deleteAllVars");
    assertEquals(0, setup.admin.getVarHandler().getVars().length);
  }
}

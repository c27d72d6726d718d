package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;

/** Modify the response content test of a recorded item and review the tests before generating a load test. */
public class ResponseContentTestPagesTest {

  private static final String REVIEW = "/syteto/webadmininterface/CreateLoadtestReviewContentTestIframeWeblet";
  private final RecordingTestSetup setup = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    setup.start();
  }

  @After
  public void stop() throws Exception {
    setup.stop();
  }

  private String modify(String form) throws Exception {
    return body(setup.post("/syteto/webadmininterface/PopupModifyContentTestWeblet", "application/x-www-form-urlencoded",
        form.getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void modifiesAndReviewsContentTests() throws Exception {
    setup.record();
    long id = setup.find(setup.accountUrl).getId();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    // before: the recorded size tests, which raise no warning, so only the extended view lists them
    assertTrue(!body(setup.get(REVIEW + "?selectContentTest=0&setViewMode=collapsed")).contains("displayIndex=3"));
    String review = body(setup.get(REVIEW + "?selectContentTest=0&setViewMode=extended"));
    assertTrue(review, review.contains("[size &plusmn; 5%] 85 bytes") && review.contains("[size &plusmn; 5%] " + RecordingTestSetup.LOGIN_PAGE.length() + " bytes"));

    // the popup opened from the review: a string test (two strings, AND) with status code and content type
    String page = body(setup.get("/syteto/webadmininterface/PopupModifyContentTestWeblet?id=" + id + "&displayIndex=3&calledFromReviewContentTestIframe=1"));
    assertTrue(page, page.contains("Response Verification &amp; Failure Action for Item 3"));
    // the proposed test strings (the text lines of the response) and the var list fill the string field
    String proposals = body(setup.get("/syteto/webadmininterface/PopupModifyContentTestStringIframeWeblet?id=" + id + "&displayIndex=3"));
    assertTrue(proposals, proposals.contains("SetTestString('Welcome to your account')\">Welcome to your account</A>") && !proposals.contains("<title>"));
    ProxySnifferVarHandler varHandler = setup.admin.getVarHandler();
    varHandler.addVar(new ProxySnifferVar(2, "userName"));
    setup.admin.setVarHandler(varHandler);
    String vars = body(setup.get("/syteto/webadmininterface/PopupModifyContentTestDisplayVarWeblet?displayIndex=3&parentTargetField=mainForm.testString"));
    assertTrue(vars, vars.contains("window.opener.document.mainForm.testString.value=") && vars.contains("SetVarInFieldName('userName')"));
    page = modify("update=1&id=" + id + "&displayIndex=3&calledFromReviewContentTestIframe=1&verifyHttpStatusCode=1&testHttpStatusCode=200"
        + "&alternateHttpStatusCode=-1&verifyMimeType=1&testMimeType=text/html&testMethod=1&testString=Welcome&testStringOp1=2&testString2=account");
    assertTrue(page, page.contains("RefreshOpenerLater2();"));
    HttpContentTest test = setup.find(setup.accountUrl).getHttpContentTest();
    assertEquals(1, test.getTestMethod());
    assertEquals("Welcome", test.getTestString());
    assertEquals("account", test.getTestString2());
    assertEquals(2, test.getTestStringOp1());
    assertEquals(Integer.valueOf(200), test.getTestHttpStatusCode());
    assertEquals("TEXT/HTML", test.getTestMimeType());
    review = body(setup.get(REVIEW + "?selectContentTest=0&setViewMode=collapsed"));
    assertTrue(review, review.contains("&quot;Welcome&quot;&nbsp;&nbsp;AND&nbsp;&nbsp;&quot;account&quot;"));
    assertTrue(review, !review.contains("displayIndex=1&"));

    // no failure action: the item is kept in the review with its note
    modify("applyFailureAction=1&failureAction=1&id=" + id + "&displayIndex=3&calledFromReviewContentTestIframe=1");
    assertEquals(1, setup.find(setup.accountUrl).getHttpContentTest().getFailureAction());
    review = body(setup.get(REVIEW + "?selectContentTest=0"));
    assertTrue(review, review.contains("[no failure action]") && review.contains("Failure Action: None - Continue Loop"));
    assertTrue(body(setup.get(REVIEW + "?selectContentTest=2")).contains("[response content test disabled]"));
  }
}

package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Search the recorded data from the main recorder view. */
public class SearchRecordedDataTest {

  private final RecordingTestSetup setup = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    setup.start();
  }

  @After
  public void stop() throws Exception {
    setup.stop();
  }

  private String search(String text, int matchCase) throws Exception {
    return body(setup.post("/syteto/webadmininterface/PopupSearchRecordedDataWeblet", "application/x-www-form-urlencoded",
        ("action=search&searchText=" + text + "&matchCase=" + matchCase + "&searchRequestHeader=1&searchRequestContent=1"
            + "&searchResponseHeader=1&searchResponseContent=1&searchNotInReferer=1&searchNotInCookie=1").getBytes(StandardCharsets.ISO_8859_1)));
  }

  @Test
  public void findsAValueInResponseAndRequest() throws Exception {
    setup.record();
    // the main recorder view lists the items (display index 1: the login page, 3: the account page)
    String view = body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    assertTrue(view, view.contains("displayIndex=3&calledFromMainRecorderIframe=1"));

    String page = search(RecordingTestSetup.TOKEN, 1);
    assertTrue(page, page.contains("Total 3 Results"));
    int login = page.indexOf("TITLE=\"Display URL Details\">1</A>");
    int account = page.indexOf("TITLE=\"Display URL Details\">3</A>");
    assertTrue(page, login > 0 && account > login);
    String loginResults = page.substring(login, account);
    assertTrue(loginResults, loginResults.contains("Found in Response Content") && loginResults.contains("Line 3") && loginResults.contains("Line 6"));
    assertTrue(loginResults, loginResults.contains("PopupVarExtractorWizard('1'"));
    String accountResults = page.substring(account);
    assertTrue(accountResults, accountResults.contains("Found in Request Header") && accountResults.contains("Line 1"));
    assertTrue(accountResults, accountResults.contains("token=<B>" + RecordingTestSetup.TOKEN + "</B>"));

    assertTrue(search(RecordingTestSetup.TOKEN.toLowerCase(), 1).contains("No Result Found"));
    assertTrue(search(RecordingTestSetup.TOKEN.toLowerCase(), 0).contains("Total 3 Results"));
  }
}

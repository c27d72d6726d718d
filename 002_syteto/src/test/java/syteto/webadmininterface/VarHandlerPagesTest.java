package syteto.webadmininterface;

import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 13: the var handler's date and time var preview, and the text line pattern wizard opened from the search. */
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

    // a value that the response does not hold as a whole token
    page = body(setup.get("/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=1&varExtractorWizardRecordedValueId=none"));
    assertTrue(page, page.contains("the input parameter 'recorded value' is not available"));
  }
}

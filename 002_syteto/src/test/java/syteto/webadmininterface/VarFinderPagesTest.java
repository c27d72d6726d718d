package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static syteto.webadmininterface.RecordingTestSetup.body;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.ProxySnifferVar;

/**
 * The var finder finds the parameter that the account page sends, its automatic handling
 * makes a var extracted from the login page and assigned to the account request, and the var
 * handler of each item shows it.
 */
public class VarFinderPagesTest {

  private static final String FINDER = "/syteto/webadmininterface/DataRecordVarFinderPopupWeblet";
  private final RecordingTestSetup setup = new RecordingTestSetup();

  @Before
  public void start() throws Exception {
    setup.start();
  }

  @After
  public void stop() throws Exception {
    setup.stop();
  }

  @Test
  public void handlesADynamicParameterAutomatically() throws Exception {
    setup.record();
    body(setup.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterBinary=0&filterCache=0"
        + "&filterError=0&filterNoRedirections=0&filterNoHtmlText=0&filterHost="));
    String finder = body(setup.get(FINDER));
    Matcher form = Pattern.compile("NAME=\"highlightRequestMatchItemIndex\" VALUE=\"(\\d+)\"><INPUT TYPE=\"HIDDEN\" NAME=\"autoVarParamNameB64\" VALUE=\"([^\"]*)\">"
        + "<INPUT TYPE=\"HIDDEN\" NAME=\"autoVarManualSearchForRecordedValueB64\" VALUE=\"([^\"]*)\">").matcher(finder);
    assertTrue(finder, form.find());
    String page = body(setup.post(FINDER, "application/x-www-form-urlencoded", ("action=autoVarHandler&highlightRequestMatchItemIndex=" + form.group(1)
        + "&autoVarParamNameB64=" + form.group(2) + "&autoVarManualSearchForRecordedValueB64=" + form.group(3)).getBytes(StandardCharsets.ISO_8859_1)));
    assertTrue(page, page.contains("<B>token</B> successfully performed"));

    ProxySnifferVar[] vars = setup.admin.getVarHandler().getVars();
    assertEquals(1, vars.length);
    String name = vars[0].getName();
    assertNotNull(setup.admin.getVarSourceHandler().getRecordedUrlVarSource(setup.find(setup.loginUrl).getId()));

    String handler = "/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex=";
    String login = body(setup.get(handler + "1"));
    assertTrue(login, login.contains("<B>" + name + "</B>") && !login.contains(RecordingTestSetup.TOKEN));
    String account = body(setup.get(handler + "3&jumpToVarHandlerVarName=" + name));
    assertTrue(account, account.contains("<TR BGCOLOR=\"#F0C05E\">") && account.contains(RecordingTestSetup.TOKEN));
  }
}

package syteto.proxysniffer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import org.junit.Test;

public class ProxySnifferVarHandlerTest {

    /** A var extracted from the response of record 10 and assigned to the request of record 20. */
    private static ProxySnifferVarHandler session(ProxySnifferVarSourceHandler sources) throws Exception {
        ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
        ProxySnifferVar var = vars.addVar(new ProxySnifferVar(1, "sessionToken"));
        ProxySnifferVarSourceRecordedUrl source = (ProxySnifferVarSourceRecordedUrl) sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(10));
        var.addVarExtractor(new ProxySnifferVarExtractorAmfDataByTreeKey("sessionToken", source.getUniqueKey(), "abc123", true, "body[0]/token", 3, "token"));
        var.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern("sessionToken", 20, "abc123", "abc123", 2));
        var.addVarAssigner(new ProxySnifferVarAssignerRequestHeader("sessionToken", 20, "abc123", "X-Token", 1, null, 0, 0));
        return vars;
    }

    @Test
    public void varIsExtractedFromResponseAndAssignedToLaterRequest() throws Exception {
        ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
        ProxySnifferVarHandler vars = session(sources);

        // the generator asks the record 10 for its extractors and the record 20 for its assigners
        ProxySnifferVarSourceDataInstance source = sources.getRecordedUrlVarSource(10);
        assertEquals(1, vars.selectVarsAndExtractors(source.getUniqueKey()));
        assertEquals("sessionToken", vars.getSelectedVars()[0].getName());
        assertEquals(60, vars.getSelectedVarExtractors()[0].getExtractorType());
        assertEquals(1, vars.selectRequestContentTextPatternVarsAndAssigners(20));
        assertEquals(2, ((ProxySnifferVarAssignerRequestContentTextPattern) vars.getSelectedVarAssigners()[0]).getReplaceOccurrencePosition());
        assertEquals(0, vars.selectRequestContentTextPatternVarsAndAssigners(10));
        assertEquals(1, vars.getRequestHeaderVarAssigners(20, "x-token").length);
        assertEquals(1, vars.selectResponseAmfDataByTreeKeyExtractors(sources, 10, true, "body[0]/token"));
        assertEquals(0, vars.selectResponseAmfDataByTreeKeyExtractors(sources, 10, false, "body[0]/token"));

        // adding an equal source finds the first one
        assertSame(source, sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(10)));

        // the occurrence position counts from 1, 0 takes the first
        assertEquals(2, ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex("a=x&b=x", "x", 0));
        assertEquals(6, ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex("a=x&b=x", "x", 2));
        assertEquals(-1, ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex("a=x&b=x", "x", 3));
    }

    @Test
    public void deletedRecordsTakeTheirSourcesExtractorsAndAssigners() throws Exception {
        ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
        ProxySnifferVarHandler vars = session(sources);
        HashMap ids = new HashMap();
        ids.put(new Long(10), "record 10");
        ids.put(new Long(20), "record 20");
        assertFalse(vars.cleanupInvalidDataRecordId(ids, sources));

        ids.remove(new Long(10));
        assertTrue(vars.cleanupInvalidDataRecordId(ids, sources));
        assertNull(sources.getRecordedUrlVarSource(10));
        assertEquals(0, vars.getVar("sessionToken").getVarExtractors().length);
        assertEquals(2, vars.selectVarsAndAssigners(20));

        ids.remove(new Long(20));
        assertTrue(vars.cleanupInvalidDataRecordId(ids, sources));
        assertEquals(0, vars.selectVarsAndAssigners(20));
    }

    @Test
    public void namesMustBeJavaIdentifiersNoKeywordsAndUniqueOverScopes() throws Exception {
        ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
        try {
            vars.addVar(new ProxySnifferVar(1, "1stUser"));
            fail();
        } catch (ProxySnifferVarHandlerInvNameException e) {
        }
        try {
            vars.addVar(new ProxySnifferVar(1, "my-var"));
            fail();
        } catch (ProxySnifferVarHandlerInvNameException e) {
        }
        try {
            vars.addVar(new ProxySnifferVar(1, "class"));
            fail();
        } catch (ProxySnifferVarHandlerKeywordException e) {
        }
        ProxySnifferVar user = vars.addVar(new ProxySnifferVar(2, "user"));
        assertSame(user, vars.addVar(new ProxySnifferVar(2, "user")));
        try {
            vars.addVar(new ProxySnifferVar(3, "user"));
            fail();
        } catch (ProxySnifferVarHandlerDupScopeException e) {
        }
        assertEquals(1, vars.getVars().length);
    }

    @Test
    public void handlersReadBackWhatTheyWrite() throws Exception {
        ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
        ProxySnifferVarHandler vars = session(sources);
        ProxySnifferVarSourceTextfile file = (ProxySnifferVarSourceTextfile) sources.addVarSource(
            new ProxySnifferVarSourceTextfile("users.txt", 2, 1, "#", ";", true, 1));
        ProxySnifferVar login = vars.addVar(new ProxySnifferVar(2, "login"));
        login.addVarExtractor(new ProxySnifferVarExtractorInputFile("login", file.getUniqueKey(), 2));
        login.setExtractVarErrorHandlingAction(2);
        login.setExtractVarErrorHandlingFailoverText("nobody");
        login.addVarAssigner(new ProxySnifferVarAssignerRequestContentBinaryPatternEncDec("login", 20, "joe", new byte[] {0, 'j', 'o', 'e'}, 0, 1, "UTF-8"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        sources.writeObject(out);
        vars.writeObject(out);
        out.close();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ProxySnifferVarSourceHandler sources2 = new ProxySnifferVarSourceHandler();
        sources2.readObject(in);
        ProxySnifferVarHandler vars2 = new ProxySnifferVarHandler();
        vars2.readObject(in);
        assertEquals(-1, in.read());

        ProxySnifferVarSourceTextfile file2 = sources2.getVarSourceTextfiles(2)[0];
        assertEquals("users.txt", file2.getFilename());
        assertEquals(";", file2.getVarDelimiter());
        assertTrue(file2.trimExtractedVars());
        assertNotNull(sources2.getRecordedUrlVarSource(10));

        ProxySnifferVar login2 = vars2.getVar("login");
        assertEquals(2, login2.getScope());
        assertEquals("nobody", login2.getExtractVarErrorHandlingFailoverText());
        ProxySnifferVarExtractorInputFile ext = (ProxySnifferVarExtractorInputFile) login2.getVarExtractors(30)[0];
        assertEquals(2, ext.getLineColumn());
        assertSame(file2, ext.getVarSource(sources2));
        assertEquals(1, vars2.selectRequestContentBinaryPatternEncDecVarsAndAssigners(20));
        ProxySnifferVarAssignerRequestContentBinaryPatternEncDec a = (ProxySnifferVarAssignerRequestContentBinaryPatternEncDec) vars2.getSelectedVarAssigners()[0];
        assertArrayEquals(new byte[] {0, 'j', 'o', 'e'}, a.getReplacePattern());
        assertEquals("UTF-8", a.getValueActionCharset());
        ProxySnifferVarExtractorAmfDataByTreeKey amf = (ProxySnifferVarExtractorAmfDataByTreeKey) vars2.getVar("sessionToken").getVarExtractors(60)[0];
        assertEquals("body[0]/token", amf.getAmfTreeKey());
        assertEquals("abc123", amf.getRecordedValue());
        assertEquals("X-Token", vars2.getRequestHeaderVarAssigners(20, "X-Token")[0].getFieldName());
    }
}

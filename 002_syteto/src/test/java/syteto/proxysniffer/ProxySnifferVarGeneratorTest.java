package syteto.proxysniffer;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import syteto.generator.CreateLoadtestProgram;
import syteto.keymanager.common.Key;
import syteto.webadmininterface.DisplayListCache;

/**
 * The load test generator writes the extraction of a var after the URL call of the recorded
 * response it is extracted from, and its assignment into the later request.
 */
public class ProxySnifferVarGeneratorTest {

    private Key savedKey = ProxySnifferSettings.key;

    @After
    public void restoreKey() {
        ProxySnifferSettings.key = savedKey;
    }

    private static ProxyDataRecord recorded(String url, String contentType) {
        Vector<String> requestHeader = new Vector<String>(Arrays.asList("GET " + url + " HTTP/1.1", "Host: 127.0.0.1"));
        ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, requestHeader, null, System.currentTimeMillis(), 1, 1));
        Vector<String> responseHeader = new Vector<String>(Arrays.asList("HTTP/1.1 200 OK", "Content-Type: " + contentType, "Content-Length: 2"));
        record.setHttpResponse(new HttpResponse(responseHeader, "ok".getBytes(), 1, 1, 1, 4));
        return record;
    }

    @Test
    public void extractedVarIsAssignedToTheLaterRequest() throws Exception {
        ProxySnifferSettings.key = new Key("FNAL-0000-4600-0000-0000");
        ProxyDataRecord first = recorded("http://127.0.0.1:8080/login", "application/x-amf");
        ProxyDataRecord second = recorded("http://127.0.0.1:8080/order/abc123/list", "text/html");
        DisplayListCache cache = new DisplayListCache();
        cache.add(new ProxyDataRecord(new HttpPageBreak("login", 0, null, 0)), 0, -1);
        cache.add(first, 1, -1);
        cache.add(new ProxyDataRecord(new HttpPageBreak("order", 0, null, 0)), 2, -1);
        cache.add(second, 3, -1);

        ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
        ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
        ProxySnifferVar token = vars.addVar(new ProxySnifferVar(1, "sessionToken"));
        ProxySnifferVarSourceDataInstance source = sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(first.getId()));
        token.addVarExtractor(new ProxySnifferVarExtractorAmfDataByTreeKey("sessionToken", source.getUniqueKey(), "abc123", true, "body[0]/token", 3, "token"));
        token.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern("sessionToken", second.getId(), "abc123", "abc123", 0));

        StringWriter program = new StringWriter();
        PrintWriter writer = new PrintWriter(program);
        new CreateLoadtestProgram(null, 1, "VarProgram.java").write(cache, null, sources, vars, writer);
        writer.close();
        String code = program.toString();

        int extract = code.indexOf("amfResponseData.extractValueFromAmfBodies(\"body[0]/token\")");
        int assign = code.indexOf("\"abc123\", sessionToken, 0)");
        assertTrue(code, extract > 0);
        assertTrue(code, code.indexOf("/login") < extract);
        assertTrue(code, assign > extract);
        assertTrue(code, code.indexOf("String sessionToken") > 0);
    }
}

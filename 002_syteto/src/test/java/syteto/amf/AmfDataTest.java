package syteto.amf;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class AmfDataTest {

    /** An AMF0 message with no header and one body whose value is written by the caller. */
    private static DataOutputStream message(ByteArrayOutputStream bytes, String target) throws Exception {
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);          // version
        out.writeShort(0);          // headers
        out.writeShort(1);          // bodies
        out.writeUTF(target);
        out.writeUTF("/1");
        out.writeInt(-1);
        return out;
    }

    private static void string(DataOutputStream out, String name, String value) throws Exception {
        out.writeUTF(name);
        out.writeByte(2);
        out.writeUTF(value);
    }

    private static void end(DataOutputStream out) throws Exception {
        out.writeUTF("");
        out.writeByte(9);
    }

    @Test
    public void responseValueIsFoundAgainInTheLaterRequest() throws Exception {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        DataOutputStream out = message(response, "/1/onResult");
        out.writeByte(3);                       // object
        string(out, "token", "abc123");
        out.writeUTF("ok");
        out.writeByte(1);
        out.writeBoolean(true);
        end(out);

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        out = message(request, "svc.order");
        out.writeByte(10);                      // strict array of one object
        out.writeInt(1);
        out.writeByte(3);
        string(out, "token", "abc123");
        out.writeUTF("count");
        out.writeByte(0);
        out.writeDouble(2.0);
        end(out);

        AmfBodies requestBodies = new AmfData(request.toByteArray()).getBodies();
        AmfVarFinderMap map = new AmfVarFinderMap();
        map.addAmfRequest(5, 50L, true, requestBodies);
        map.addAmfResponse(3, 30L, true, new AmfData(response.toByteArray()).getBodies());
        AmfVarFinderMapElement[] elements = map.getMapElements();
        assertEquals(2, elements.length);

        AmfVarFinderMapElement token = elements[0];
        assertEquals("token", token.getAmfKey());
        assertEquals(5, token.getFirstRequestDisplayIndex());
        assertEquals(3, token.getAmfRequestDataInstance().getId());
        assertEquals(3, token.getFirstResponseDisplayIndex());
        assertEquals(30L, token.getFirstResponseDataRecordId());
        assertEquals("body[0]/token", token.getAmfResponseTreeKey());
        assertEquals("abc123", token.getAmfResponseDataInstance().getSimpleValueAsString());

        AmfVarFinderMapElement count = elements[1];
        assertEquals("2", count.getAmfRequestDataInstance().getSimpleValueAsString());
        assertEquals("number", AmfDataInstance.dataTypeToString(count.getAmfRequestDataInstance().getDataType()));
        assertEquals(-1, count.getFirstResponseDisplayIndex());
        assertNull(count.getAmfResponseDataInstance());

        AmfTreeFindIdByValue find = new AmfTreeFindIdByValue(requestBodies, "abc123");
        assertArrayEquals(new int[] {3}, find.getResultIds());
        assertArrayEquals(new String[] {"token"}, find.getResultKeys());
    }

    @Test
    public void undecodableDataIsRefused() throws Exception {
        ByteArrayOutputStream amf3 = new ByteArrayOutputStream();
        message(amf3, "svc").writeByte(17);     // switch to AMF3
        try {
            new AmfData(amf3.toByteArray());
            fail();
        } catch (AmfUnsupportedTypeException e) {
        }
        try {
            new AmfData(new byte[] {0, 0, 0});
            fail();
        } catch (AmfUnsupportedTypeException e) {
        }
    }
}

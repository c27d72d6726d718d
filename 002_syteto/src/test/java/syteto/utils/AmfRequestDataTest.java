package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class AmfRequestDataTest {

	/** an AMF0 message: header "auth" = "t1"; body 0 = object {count: 2, items: ["a"]} */
	private static byte[] message() throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		out.writeShort(0);
		out.writeShort(1);
		out.writeUTF("auth");
		out.writeBoolean(false);
		out.writeInt(-1);
		out.writeByte(2);
		out.writeUTF("t1");
		out.writeShort(1);
		out.writeUTF("svc.get");
		out.writeUTF("/1");
		out.writeInt(-1);
		out.writeByte(3);
		out.writeUTF("count");
		out.writeByte(0);
		out.writeDouble(2);
		out.writeUTF("items");
		out.writeByte(10);
		out.writeInt(1);
		out.writeByte(2);
		out.writeUTF("a");
		out.writeUTF("");
		out.writeByte(9);
		out.flush();
		return data.toByteArray();
	}

	@Test
	public void replacesValuesByIdAndReadsThemBackByTreeKey() throws Exception {
		AmfRequestData request = new AmfRequestData(message());
		request.replaceValueInAmfBodies(2, "7");		// body ids: 1 object, 2 count, 3 items, 4 items[0]
		request.replaceValueInAmfBodies(4, "b");
		request.replaceValueInAmfHeaders(1, "t2");
		AmfResponseData written = new AmfResponseData(request.toByteArray());
		assertEquals("7", written.extractValueFromAmfBodies("body[0]/count"));
		assertEquals("b", written.extractValueFromAmfBodies("body[0]/items/[0]"));
		assertEquals("t2", written.extractValueFromAmfHeaders("auth"));
		try {
			written.extractValueFromAmfBodies("body[0]/missing");
			fail("a missing tree key gave a value");
		}
		catch (IOException expected) {
		}
	}
}

package syteto.generator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;

public class RequestDispositionBufferTest {

	private static byte[] join(Vector fragments) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fragments.size(); i++) {
			if (i > 0)
				out.write('\r');
			if (i > 0)
				out.write('\n');
			byte[] fragment = (byte[]) fragments.elementAt(i);
			out.write(fragment, 0, fragment.length);
		}
		return out.toByteArray();
	}

	@Test
	public void keepsEachBodyWholeAndJoinsBackToTheContent() {
		String content = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.gif\"\r\nContent-Type: image/gif\r\n\r\n"
			+ "GIF\r\n\u0000\u00ff\r\n--XyZ\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\nhello\r\n--XyZ--\r\n";
		byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
		Vector fragments = new RequestDispositionBuffer(data).getFragmentVector();
		assertEquals(11, fragments.size());
		assertEquals("Content-Type: image/gif", new String((byte[]) fragments.elementAt(2), StandardCharsets.ISO_8859_1));
		assertEquals(0, ((byte[]) fragments.elementAt(3)).length);
		assertEquals("GIF\r\n\u0000\u00ff", new String((byte[]) fragments.elementAt(4), StandardCharsets.ISO_8859_1));
		assertEquals("hello", new String((byte[]) fragments.elementAt(8), StandardCharsets.ISO_8859_1));
		assertArrayEquals(data, join(fragments));

		// no multipart content: one fragment
		assertEquals(1, new RequestDispositionBuffer("a=1".getBytes()).getFragmentVector().size());
	}
}

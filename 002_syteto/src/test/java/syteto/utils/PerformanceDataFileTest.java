package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** A load test result with a snapshot, ticks, a failure and imported data survives the round trip through its file. */
public class PerformanceDataFileTest {

	private ServerSocket serverSocket;
	private Thread serverThread;
	private File file;

	// answers each connection with one response, chosen by the path of the request
	private int startServer() throws Exception {
		serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		serverThread = new Thread() {
			public void run() {
				for (int a = 0; a < 2; a++) {
					try {
						Socket socket = serverSocket.accept();
						InputStream in = socket.getInputStream();
						StringBuffer request = new StringBuffer();
						while (!request.toString().endsWith("\r\n\r\n")) {
							int b = in.read();
							if (b == -1)
								break;
							request.append((char) b);
						}
						String response = request.toString().startsWith("GET /ok") ? "HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello" : "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n";
						OutputStream out = socket.getOutputStream();
						out.write(response.getBytes("ISO-8859-1"));
						out.flush();
						socket.close();
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		serverThread.start();
		return serverSocket.getLocalPort();
	}

	@After
	public void cleanUp() throws Exception {
		if (serverSocket != null)
			serverSocket.close();
		if (serverThread != null)
			serverThread.join(2000);
		if (file != null)
			file.delete();
	}

	@Test
	public void resultReadsBackFromFile() throws Exception {
		int port = startServer();
		// 1 page break + 2 urls, every call sampled, extended sampling level 8 (full url snapshots)
		PerformanceData data = new PerformanceData(1, 2, 1, 60, 0, "HTTP/1.0", 0, 5, 10, 100, 100, 8);
		data.setStartDate();
		data.setThreadStepObjects(new Object[] { new ThreadStepInterface() {
			public int getExecutionStep() {
				return 2;
			}
		} });
		data.setPageBreak(0, "Page 1", 0);
		data.addPageBreakPerformanceDataTick(0, System.currentTimeMillis(), 123);

		HttpTestURL passed = new HttpTestURL("http", "127.0.0.1", port, "GET /ok HTTP/1.0\r\n\r\n", null, 5, null, null, null);
		assertEquals(200, passed.execute());
		data.setInfoTextAndDataType(1, passed, 1000);
		data.setPassed(1, passed);

		HttpTestURL failed = new HttpTestURL("http", "127.0.0.1", port, "GET /missing HTTP/1.0\r\n\r\n", null, 5, null, null, null);
		assertEquals(404, failed.execute());
		data.setInfoTextAndDataType(2, failed, -1);
		LogVector log = new LogVector();
		log.log("unexpected status");
		data.setFailed(2, HttpTestURL.STATUS_TYPE_HTTP_STATUS, "bad status", failed, log);

		data.addRealTimeComment(new PerformanceDataRealTimeComment(0, "start"));
		data.addPassedLoop();
		data.addSnapshot();

		ArrayList<String> importLog = new ArrayList<String>();
		ExternalMeasuringDataTemplate template = new ExternalMeasuringDataTemplate();
		template.setDiagramCaption("CPU");
		ExternalMeasuringData external = new ExternalMeasuringData(template, "2000;2.5\nno value\n1000;1.5\n".getBytes("ISO-8859-1"), data, importLog);
		assertEquals("line 2: separator not found - line skipped", importLog.get(0));
		external.addToLoadTestResult();

		file = File.createTempFile("perfdata", ".prxres");
		data.writeObjectToFile(file.getPath());
		PerformanceData read = new PerformanceData();
		read.readObjectFromFile(file.getPath());

		PerformanceDataSnapshot[] snapshots = read.getSnapshots();
		assertEquals(1, snapshots.length);
		assertEquals(1, snapshots[0].getActiveThreadCount());
		assertEquals(1, snapshots[0].getTotalPassed());
		assertEquals(1, snapshots[0].getTotalFailed());
		assertEquals(1, snapshots[0].getPassedLoops());
		assertEquals(data.getSnapshots()[0].getSnapshotDate(), snapshots[0].getSnapshotDate());

		PerformanceDataRecord[] records = read.getPerformanceDataRecord();
		assertEquals(123, records[0].getPassedPerformanceDataTicks()[0].getResponseTime());
		PerformanceDataTick tick = records[1].getPassedPerformanceDataTicks()[0];
		assertEquals(passed.getTotalTime(), tick.getResponseTime());
		assertTrue(tick.getDataTickExtension().getRequestHeaderString().startsWith("GET /ok"));
		assertArrayEquals("hello".getBytes("ISO-8859-1"), tick.getDataTickExtension().getResponseContent());
		assertEquals(passed.getTotalTime(), records[1].getPercentile().getPercent(90));

		PerformanceDataRecordFailureInfo failure = records[2].getFailureInfo()[0];
		assertEquals("bad status", failure.getErrorText());
		assertEquals("unexpected status", failure.getLogVector().getLog().elementAt(0));
		assertEquals(1, failure.getThreadStepCounts()[2]);
		assertEquals(1, failure.getTotalPassed()[1]);
		HttpTestURL failedRead = records[2].getFailedUrl(failure);
		assertEquals(404, failedRead.getStatus());
		assertEquals("GET http://127.0.0.1:" + port + "/missing", failedRead.getRequestInfoText());
		PerformanceDataRecordBasicFailureMap failureMap = records[2].getBasicFailureMap();
		assertEquals(1, failureMap.getFailureCount(new PerformanceDataRecordBasicFailureMapKey(HttpTestURL.STATUS_TYPE_HTTP_STATUS, 404)));

		assertEquals("start", read.getRealTimeComments()[0].getRealTimeComment());

		DataCollectionSequence[] sequences = read.getDataCollectionSet().getDataCollectionSequences();
		assertEquals(1, sequences.length);
		assertEquals("CPU", sequences[0].getDiagramTitle());
		DataCollectionFloatItem[] items = sequences[0].getFloatItems();
		assertEquals(2, items.length);
		assertEquals(1000, items[0].getTimeStamp());
		assertEquals(2.5f, items[1].getFloatValue(), 0.0f);
	}

	@Test
	public void firstPageWithoutPageBreakRecordHasItsUrls() throws Exception {
		PerformanceData data = new PerformanceData(1, 2, 1, 60, 0, "HTTP/1.0", 0, 5, 10, 100, 100, 8);
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", 80, "GET /a HTTP/1.0\r\n\r\n", null, 5, null, null, null);
		data.setInfoTextAndDataType(0, url, -1);
		data.setInfoTextAndDataType(1, url, -1);
		data.setPageBreak(2, "Page 2", 0);
		assertArrayEquals(new int[] { 0, 1 }, data.getUrlIndexesOfPage(1));
		assertEquals(2, data.getPerformanceDataRecordsOfPage(1).length);
		assertEquals(0, data.getUrlIndexesOfPage(2).length);
	}
}

package syteto.execagent;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the ticket loader tool (its own JVM, home and working directory in a temporary folder):
 * without a ticket file it reports each place it searched; an unreadable file is refused.
 */
public class ExecAgentTicketLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(File dir) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder builder = new ProcessBuilder(java, "-Duser.home=" + dir.getPath(), "-cp", System.getProperty("java.class.path"),
			"syteto.execagent.ExecAgentTicketLoader", "-tz", "UTC", "-port", "7993");
		builder.directory(dir);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(process.waitFor(30, TimeUnit.SECONDS));
		return output;
	}

	@Test
	public void reportsMissingAndUnreadableTicketFiles() throws Exception {
		File dir = folder.getRoot();
		String missing = run(dir);
		assertTrue(missing, missing.contains("try " + new File(dir, "ExecAgentTicket.dat").getPath()));
		assertTrue(missing, missing.contains("try top directories of CLASSPATH"));
		assertTrue(missing, missing.contains("... file \"ExecAgentTicket.dat\" not found"));

		Files.write(new File(dir, "ExecAgentTicket.dat").toPath(), "no ticket\n".getBytes(StandardCharsets.ISO_8859_1));
		String unreadable = run(dir);
		assertTrue(unreadable, unreadable.contains("file ExecAgentTicket.dat found. read ticket data ..."));
		assertTrue(unreadable, unreadable.contains("*** error: unable to read data from ExecAgentTicket.dat ***"));
	}
}

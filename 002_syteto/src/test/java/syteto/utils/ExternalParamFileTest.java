package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalParamFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writtenByTheWebAdminAndReadByTheProgram() throws Exception {
    ExternalParamFile written = new ExternalParamFile();
    written.putParam("viewState", "dDwtMTA4=NzE0Mzt0PDtsPGk8MT47");
    written.putParam("big", "a=b&c=\u00e9");
    File file = new File(tmp.getRoot(), "Test_params.txt");
    written.write(file);

    ExternalParamFile read = new ExternalParamFile(file.getPath());
    read.read();
    assertEquals(2, read.getParamCount());
    assertEquals("dDwtMTA4=NzE0Mzt0PDtsPGk8MT47", read.getParamValue("viewState"));
    assertEquals("a=b&c=\u00e9", read.getParamValue("big"));
    assertNull(read.getParamValue("none"));
  }
}

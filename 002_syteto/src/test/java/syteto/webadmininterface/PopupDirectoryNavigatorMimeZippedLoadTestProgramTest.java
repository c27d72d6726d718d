package syteto.webadmininterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PopupDirectoryNavigatorMimeZippedLoadTestProgramTest {

  private File dir;

  @Before
  public void createDir() throws IOException {
    dir = Files.createTempDirectory("zippedProgram").toFile();
  }

  @After
  public void deleteDir() {
    for (File f : dir.listFiles())
      f.delete();
    dir.delete();
  }

  private File zip(String name, String... entryNames) throws IOException {
    File file = new File(dir, name);
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
    for (String entryName : entryNames) {
      out.putNextEntry(new ZipEntry(entryName));
      out.write(("data of " + entryName).getBytes());
      out.closeEntry();
    }
    out.close();
    return file;
  }

  @Test
  public void programClassIsChosenByTheZipNameOrAsTheOnlyTopLevelClass() throws IOException {
    File named = zip("MyTest.zip", "Helper.class", "MyTest.class", "MyTest$1.class", "lib/x.jar", "users.csv");
    PopupDirectoryNavigatorMimeZippedLoadTestProgram program = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(named);
    assertEquals("MyTest.class", program.getClassName());
    assertArrayEquals("data of MyTest.class".getBytes(), program.getClassData());
    assertArrayEquals(Files.readAllBytes(named.toPath()), program.getFileData());

    File renamed = zip("Exchange.zip", "Prog.class", "Prog$Inner.class", "sub/Other.class");
    assertEquals("Prog.class", new PopupDirectoryNavigatorMimeZippedLoadTestProgram(renamed).getClassName());

    File ambiguous = zip("Two.zip", "A.class", "B.class");
    try {
      new PopupDirectoryNavigatorMimeZippedLoadTestProgram(ambiguous);
      fail("two top-level classes and none named after the zip");
    }
    catch (IOException expected) {
    }
  }

  @Test
  public void programTravelsThroughAStream() throws IOException {
    PopupDirectoryNavigatorMimeZippedLoadTestProgram sent = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(zip("Job.zip", "Job.class", "input.txt"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    sent.writeObject(out);
    out.writeInt(4711);
    out.close();

    PopupDirectoryNavigatorMimeZippedLoadTestProgram received = new PopupDirectoryNavigatorMimeZippedLoadTestProgram();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    received.readObject(in);
    assertEquals(4711, in.readInt());
    assertEquals("Job.class", received.getClassName());
    assertArrayEquals(sent.getClassData(), received.getClassData());
    assertArrayEquals(sent.getFileData(), received.getFileData());
  }

}

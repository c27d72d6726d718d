package syteto.appserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.junit.Test;

public class DirectoryLookupItemTest {

  private static String[] names(File[] files) {
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
    return names;
  }

  @Test
  public void scanListsSubDirectoriesAndTheFilesMatchingThePattern() throws Exception {
    File dir = File.createTempFile("lookup", "");
    dir.delete();
    dir.mkdir();
    try {
      new File(dir, "sub").mkdir();
      String[] files = {"b.prxres", "A.PRXRES", "c.txt", "a.b.prxres.txt"};
      for (int i = 0; i < files.length; i++) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, files[i]))) {
          out.write(i);
        }
        new File(dir, files[i]).setLastModified(1000000000000L + i * 60000L);
      }
      DirectoryLookupItem item = new DirectoryLookupItem(dir.getPath(), -1);
      item.scan();
      assertArrayEquals(new String[] {"sub"}, names(item.getDirectoryFiles()));
      assertEquals(0, item.getFileFiles().length);

      item = new DirectoryLookupItem(dir.getPath(), -1);
      item.setPatternFilterIgnoreCase("*.prxres");
      item.addFileInfo();
      item.scan();
      File[] found = item.getFileFiles();
      assertArrayEquals(new String[] {"A.PRXRES", "b.prxres"}, names(found));
      DirectoryLookupItem.sortFileFilesByNameReverse(found);
      assertArrayEquals(new String[] {"b.prxres", "A.PRXRES"}, names(found));
      DirectoryLookupItem.sortFileFilesByLastModified(found);
      assertArrayEquals(new String[] {"A.PRXRES", "b.prxres"}, names(found));
      DirectoryLookupItem.sortFileFilesByLastModifiedReverse(found);
      assertArrayEquals(new String[] {"b.prxres", "A.PRXRES"}, names(found));

      // "?" is one character, and regex characters of the pattern match only themselves
      String regex = DirectoryLookupItem.convertFilePatternToRegex("job_?.(1)*");
      assertTrue(Pattern.matches(regex, "job_7.(1).out"));
      assertTrue(!Pattern.matches(regex, "job_77.(1).out"));
      assertTrue(!Pattern.matches(regex, "job_7x11.out"));
    } finally {
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }
}

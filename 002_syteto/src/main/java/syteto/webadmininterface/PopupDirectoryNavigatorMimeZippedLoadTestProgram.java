package syteto.webadmininterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.UserInputField;

/**
* A load-test program zipped with the files it needs (input files, plug-ins, jars): the zip
* file's bytes and the program's class, which is the top-level entry NAME.class of NAME.zip, or
* else the one top-level class of the zip that is no inner class.
*/
public class PopupDirectoryNavigatorMimeZippedLoadTestProgram {

  private String className = null;
  private byte[] classData = null;
  private byte[] fileData = null;


  /**
  * An empty object, to be filled by readObject.
  */
  public PopupDirectoryNavigatorMimeZippedLoadTestProgram() {
  }

  public PopupDirectoryNavigatorMimeZippedLoadTestProgram(File zipFile) throws IOException {
    fileData = PopupDirectoryNavigatorClassLoader.readFileBytes(zipFile);
    String zipName = zipFile.getName();
    String expectedName = zipName.substring(0, zipName.length() - 4) + ".class";
    String onlyClassName = null;
    byte[] onlyClassData = null;
    int topLevelClasses = 0;
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fileData));
    try {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        String name = entry.getName();
        if (entry.isDirectory() || (name.indexOf('/') != -1) || !name.endsWith(".class") || (name.indexOf('$') != -1))
          continue;
        byte[] data = readEntry(zip);
        if (name.equals(expectedName)) {
          className = name;
          classData = data;
        }
        topLevelClasses++;
        onlyClassName = name;
        onlyClassData = data;
      }
    }
    finally {
      zip.close();
    }
    if ((className == null) && (topLevelClasses == 1)) {
      className = onlyClassName;
      classData = onlyClassData;
    }
    if (className == null)
      throw new IOException("no load test program found in " + zipName);
  }

  private static byte[] readEntry(ZipInputStream zip) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[0x8000];
    for (int length = zip.read(buffer); length != -1; length = zip.read(buffer))
      out.write(buffer, 0, length);
    return out.toByteArray();
  }


  /**
  * The file name of the program's class, as "MyTest.class".
  */
  public String getClassName() {
    return className;
  }

  public byte[] getClassData() {
    return classData;
  }

  /**
  * The bytes of the whole zip file.
  */
  public byte[] getFileData() {
    return fileData;
  }

  private PopupDirectoryNavigatorClassLoader defineProgramClass() {
    PopupDirectoryNavigatorClassLoader classLoader = new PopupDirectoryNavigatorClassLoader();
    classLoader.defineClass(null, classData);
    return classLoader;
  }

  public UserInputField[] getUserInputFields() throws IllegalAccessException, IOException {
    return defineProgramClass().extractUserInputFields();
  }

  public boolean isKerberosConfiguration() {
    return defineProgramClass().isKerberosConfiguration();
  }


  public void writeObject(DataOutputStream out) throws IOException {
    ObjectTransfer.writeObjectString(out, className);
    ObjectTransfer.writeObjectByteArray(out, classData);
    ObjectTransfer.writeObjectByteArray(out, fileData);
  }

  public void readObject(DataInputStream in) throws IOException {
    className = ObjectTransfer.readObjectString(in);
    classData = ObjectTransfer.readObjectByteArray(in);
    fileData = ObjectTransfer.readObjectByteArray(in);
  }

}

package syteto.webadmininterface;

import java.io.File;
import java.lang.reflect.Field;

/**
* A compiled load-test program in the project navigator: its test description, the constant
* testDescription that the generator writes into every program.
*/
public class PopupDirectoryNavigatorMimeLoadTestClass {

  private String testDescription = null;


  /**
  * Reads the class file; a file that cannot be loaded, or a class without the constant, has
  * no description (null).
  */
  public PopupDirectoryNavigatorMimeLoadTestClass(String classFilePath) {
    try {
      PopupDirectoryNavigatorClassLoader classLoader = new PopupDirectoryNavigatorClassLoader();
      Class programClass = classLoader.defineClass(null, PopupDirectoryNavigatorClassLoader.readFileBytes(new File(classFilePath)));
      Field field = programClass.getDeclaredField("testDescription");
      Object value = field.get(null);
      if (value instanceof String)
        testDescription = (String)value;
    }
    catch (Throwable e) {
      testDescription = null;
    }
  }

  public String getTestDescription() {
    return testDescription;
  }

}

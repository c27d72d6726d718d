package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class UserInputFieldTest {

  @Test
  public void objectStringFitsAJavaLiteralAndReadsBack() throws Exception {
    UserInputField field = new UserInputField("customerId", "Customer \"ID\" \\ Nr.", "K-100");
    assertEquals("USER_INPUT_FIELD_customerId", field.getMarkedVarName());
    String objectString = field.writeToObjectString();
    assertTrue(objectString, objectString.matches("[A-Za-z0-9_:-]+"));
    UserInputField read = UserInputField.readFromObjectString(objectString);
    assertEquals("customerId", read.getVarName());
    assertEquals("Customer \"ID\" \\ Nr.", read.getVarLabelText());
    assertEquals("K-100", read.getDefaultValue());
    // the value comes from the option of the same name
    assertEquals("K-7", read.readUserInputValue(new String[] {"-u", "1", "-customerId", "K-7"}));
    try {
      UserInputField.readFromObjectString("customerId");
      fail("not an object string");
    } catch (IOException expected) {
    }
  }
}

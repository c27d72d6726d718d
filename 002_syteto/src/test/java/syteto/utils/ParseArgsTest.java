package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParseArgsTest {

  private static final String[] ARGS = {"-u", "10", "-tz", "GMT", "-NoWelcome", "-maxerrmem", "5000000000", "-d", "ten", "-res"};

  @Test
  public void optionsPresent() {
    assertTrue(ParseArgs.hasOption(ARGS, "-u"));
    assertEquals(Integer.valueOf(10), ParseArgs.getInteger(ARGS, "-u"));
    assertEquals("GMT", ParseArgs.getString(ARGS, "-tz"));
    assertEquals(Long.valueOf(5000000000L), ParseArgs.getLong(ARGS, "-maxerrmem"));
    // hasOption is case-sensitive, hasIgnoreCaseOption is not
    assertFalse(ParseArgs.hasOption(ARGS, "-nowelcome"));
    assertTrue(ParseArgs.hasIgnoreCaseOption(ARGS, "-nowelcome"));
  }

  @Test
  public void optionsAbsentOrMalformed() {
    assertFalse(ParseArgs.hasOption(ARGS, "-h"));
    assertNull(ParseArgs.getString(ARGS, "-bind"));
    assertNull(ParseArgs.getInteger(ARGS, "-plain"));
    // a value that is no number, and an option without value at the end
    assertNull(ParseArgs.getInteger(ARGS, "-d"));
    assertNull(ParseArgs.getString(ARGS, "-res"));
    assertNull(ParseArgs.getInteger(ARGS, "-maxerrmem"));
  }
}

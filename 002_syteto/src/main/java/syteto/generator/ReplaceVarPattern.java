package syteto.generator;

import syteto.proxysniffer.ProxySnifferVar;

/**
 * Turns the var patterns {$name} of a text that the generated program puts into a string literal
 * into the var itself: "a{$x}b" becomes "a" + x + "b" once the caller puts the quotes around it.
 * Patterns of names that are not vars stay as they are.
 */
public class ReplaceVarPattern {

  private String result;
  private boolean varReplaced = false;

  public ReplaceVarPattern(String text, ProxySnifferVar[] vars) {
    for (int i = 0; i < vars.length; i++) {
      String pattern = "{$" + vars[i].getName() + "}";
      int pos = text.indexOf(pattern);
      while (pos != -1) {
        String code = "\" + " + vars[i].getName() + " + \"";
        text = text.substring(0, pos) + code + text.substring(pos + pattern.length());
        varReplaced = true;
        pos = text.indexOf(pattern, pos + code.length());
      }
    }
    result = text;
  }

  public String getResult() {
    return result;
  }

  public boolean varReplaced() {
    return varReplaced;
  }
}

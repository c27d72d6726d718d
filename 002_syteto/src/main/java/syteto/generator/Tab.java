package syteto.generator;

import java.io.PrintWriter;

import syteto.webadmininterface.InnerLoopStack;

/**
 * Writes the generated code of a request. In the small code model (innerLoopMode 1) the inner
 * loops are written inline, so every line gets one more tab per open inner loop; in the large
 * model the code of each page is a method of its own and is written as it is.
 */
public class Tab {

  private PrintWriter out;
  private int innerLoopMode;
  private InnerLoopStack innerLoopStack;

  /** whether the next text starts a new line, which gets the indent */
  private boolean lineStart = true;

  public Tab(PrintWriter out, int innerLoopMode, InnerLoopStack innerLoopStack) {
    this.out = out;
    this.innerLoopMode = innerLoopMode;
    this.innerLoopStack = innerLoopStack;
  }

  public void print(String text) {
    if (lineStart && text.length() > 0) {
      if (innerLoopMode == CreateLoadtestProgram.CODE_STRUCTURE_MODEL_SMALL && innerLoopStack != null)
        out.print(innerLoopStack.getTabs());
      lineStart = false;
    }
    out.print(text);
  }

  public void println(String text) {
    print(text);
    println();
  }

  public void println() {
    out.println();
    lineStart = true;
  }
}

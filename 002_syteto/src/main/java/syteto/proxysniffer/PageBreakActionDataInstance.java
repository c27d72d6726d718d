package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An action attached to a page break, kept by the page break's PageBreakActionHandler under its
 * unique key. The action type tells PageBreakActionHandler.readObject which class to read.
 */
public abstract class PageBreakActionDataInstance {

  /**
   * The action type of PageBreakActionInnerLoop.
   */
  public static final int ACTION_TYPE_INNER_LOOP=1;

  public abstract int getActionType();

  public abstract String getUniqueKey();

  public abstract void writeObject(DataOutputStream out) throws IOException;

  public abstract void readObject(DataInputStream in) throws IOException;

}

package syteto.generator;

import java.util.Vector;

/**
 * The inner loops written into the generated program, in the order their starts were written;
 * the generated main describes each loop's pacing from them.
 */
public class InnerLoopStackStatistic {

  private Vector items = new Vector();

  public void add(InnerLoopStackStatisticItem item) {
    items.addElement(item);
  }

  public InnerLoopStackStatisticItem[] getStatistic() {
    InnerLoopStackStatisticItem[] result = new InnerLoopStackStatisticItem[items.size()];
    items.copyInto(result);
    return result;
  }
}

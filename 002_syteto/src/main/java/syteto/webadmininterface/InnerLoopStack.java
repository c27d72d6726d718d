package syteto.webadmininterface;

import java.util.Vector;

import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItemList;
import syteto.generator.InnerLoopStackStatistic;
import syteto.generator.InnerLoopStackStatisticItem;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;

/**
* The inner loops open at a place of the recording, outermost first. An inner loop runs from
* its start page break to the end of the page of its end page break.
* - The recorder view (new InnerLoopStack(bgColor)) pushes the loops of each page break and
*   marks the end of each page, which closes the loops that end there; it shows one bar per
*   open loop.
* - The generator (new InnerLoopStack(displayListCache)) pushes each loop when it writes the loop's
*   start, asks at each written record whether the innermost loop ends there, and takes the
*   names of the generated variables of each loop and the indent of the generated code here.
*/
public class InnerLoopStack {

  private static class Entry {
    PageBreakActionInnerLoop loop;
    int number;
    int startPageNumber;
  }

  private Vector<Entry> stack = new Vector<Entry>();

  private String userBgColor = ServerCookie.DEFAULT_BG_COLOR;

  private DisplayListCache displayListCache = null;

  /** number of the next loop pushed: makes the generated variable names unique */
  private int nextNumber = 0;

  /** the loop closed last by getNextEndInnerLoop */
  private Entry endedEntry = null;

  private InnerLoopStackStatistic statistic = new InnerLoopStackStatistic();


  /**
  * For the recorder view, drawn on the user's background color.
  */
  public InnerLoopStack(String userBgColor) {
    this.userBgColor = userBgColor;
  }

  /**
  * For the generator, over the items of the recording it generates from.
  */
  public InnerLoopStack(DisplayListCache displayListCache) {
    this.displayListCache = displayListCache;
  }


  // ---- recorder view ----

  public void pushInnerLoopAction(PageBreakActionInnerLoop loop) {
    Entry entry = new Entry();
    entry.loop = loop;
    entry.number = nextNumber++;
    stack.addElement(entry);
  }

  /**
  * The page of the page break with the id ends here: the loops that end with it are closed.
  */
  public void markPosition(long pageBreakId) {
    for (int i = stack.size() - 1; i >= 0; i--) {
      if (stack.elementAt(i).loop.getEndPageBreakId() == pageBreakId)
        stack.removeElementAt(i);
    }
  }

  /**
  * One color per open loop, outermost first.
  */
  public ServerImageColor[] getColorList() {
    ServerImageColor[] colors = new ServerImageColor[stack.size()];
    for (int i = 0; i < colors.length; i++)
      colors[i] = ServerImagePieChartItemList.COLOR_LIST[i % ServerImagePieChartItemList.COLOR_LIST.length];
    return colors;
  }

  public String getUserBgColor() {
    return userBgColor;
  }


  // ---- generator ----

  /**
  * The open loops, outermost first (elements are PageBreakActionInnerLoop).
  */
  public Vector getInnerLoopStack() {
    Vector loops = new Vector();
    for (int i = 0; i < stack.size(); i++)
      loops.addElement(stack.elementAt(i).loop);
    return loops;
  }

  public int getDepth() {
    return stack.size();
  }

  /**
  * One tab per open loop: the indent of the generated code.
  */
  public String getTabs() {
    StringBuffer tabs = new StringBuffer();
    for (int i = 0; i < stack.size(); i++)
      tabs.append('\t');
    return tabs.toString();
  }

  /**
  * Opens the loop, whose start page break is the page with the number.
  */
  public void push(PageBreakActionInnerLoop loop, int startPageNumber) {
    Entry entry = new Entry();
    entry.loop = loop;
    entry.number = nextNumber++;
    entry.startPageNumber = startPageNumber;
    stack.addElement(entry);
    statistic.add(new InnerLoopStackStatisticItem(loop, startPageNumber, displayListCache.getPageNrOfDataRecordId(loop.getEndPageBreakId())));
  }

  /**
  * Whether the innermost open loop ends at the record: the record is the last one of its end
  * page that produces code (an HTTP item with request and response, or the page break itself
  * when the page holds none).
  */
  public boolean hasNextEndLoop(ProxyDataRecord record, int pageNumber) {
    if (stack.size() == 0)
      return false;
    PageBreakActionInnerLoop loop = stack.lastElement().loop;
    if (displayListCache.getPageNrOfDataRecordId(loop.getEndPageBreakId()) != pageNumber)
      return false;
    ProxyDataRecord last = getLastRecordOfPage(displayListCache, loop.getEndPageBreakId());
    return (last != null) && (last.getId() == record.getId());
  }

  /**
  * Closes the innermost loop and returns it; the getNextEnd... names are then the ones of this loop.
  */
  public PageBreakActionInnerLoop getNextEndInnerLoop() {
    endedEntry = stack.remove(stack.size() - 1);
    return endedEntry.loop;
  }

  public InnerLoopStackStatistic getStatistic() {
    return statistic;
  }

  // names of the generated variables of the loop pushed next
  public String getNextThreadStepStartLoopVarName() { return "threadStepStartLoop_" + nextNumber; }
  public String getNextThreadStepEndLoopVarName() { return "threadStepEndLoop_" + nextNumber; }
  public String getNextInnerLoopContextVarName() { return "innerLoopContext_" + nextNumber; }
  public String getNextLoopIterationVarName() { return "loopIteration_" + nextNumber; }
  public String getNextLoopStartTimeVarName() { return "loopStartTime_" + nextNumber; }

  /**
  * The context variable of the innermost open loop.
  */
  public String getInnerLoopContextVarVame() {
    return "innerLoopContext_" + stack.lastElement().number;
  }

  // names of the generated variables of the loop closed last
  public String getNextEndStartTimeVar() { return "loopStartTime_" + endedEntry.number; }
  public String getNextEndLoopTimeElapsedVar() { return "loopTimeElapsed_" + endedEntry.number; }
  public String getNextEndLoopTimePacingVar() { return "loopTimePacing_" + endedEntry.number; }
  public String getNextEndIterationVar() { return "loopIteration_" + endedEntry.number; }
  public String getNextEndLoopIterationVarName() { return "loopIteration_" + endedEntry.number; }
  public String getThreadStepEndLoopVarName() { return "threadStepEndLoop_" + endedEntry.number; }


  /**
  * The last record of the page of the page break that produces code (see hasNextEndLoop); null
  * when the page break is not in the list.
  */
  private static ProxyDataRecord getLastRecordOfPage(DisplayListCache cache, long pageBreakId) {
    DisplayListCacheItem[] items = cache.getItemList();
    ProxyDataRecord last = null;
    boolean inPage = false;
    for (int i = 0; i < items.length; i++) {
      ProxyDataRecord record = items[i].getProxyDataRecord();
      if (record.isDataTypePageBreak()) {
        if (inPage)
          break;
        inPage = (record.getId() == pageBreakId);
        if (inPage)
          last = record;
      }
      else if (inPage && producesCode(record))
        last = record;
    }
    return last;
  }

  private static boolean producesCode(ProxyDataRecord record) {
    return record.isDataTypeHttpData() && record.hasHttpRequest() && record.hasHttpResponse();
  }

  /**
  * The number of thread steps (HTTP items that produce code) of one pass through the loop:
  * from its start page break to the end of the page of its end page break.
  */
  public static int getInnerLoopEndThreadStepOffset(DisplayListCache cache, long startPageBreakId, PageBreakActionInnerLoop loop) {
    DisplayListCacheItem[] items = cache.getItemList();
    int steps = 0;
    boolean inLoop = false;
    boolean inEndPage = false;
    for (int i = 0; i < items.length; i++) {
      ProxyDataRecord record = items[i].getProxyDataRecord();
      if (record.isDataTypePageBreak()) {
        if (inEndPage)
          break;
        if (record.getId() == startPageBreakId)
          inLoop = true;
        if (inLoop && (record.getId() == loop.getEndPageBreakId()))
          inEndPage = true;
      }
      else if (inLoop && producesCode(record))
        steps++;
    }
    return steps;
  }

}

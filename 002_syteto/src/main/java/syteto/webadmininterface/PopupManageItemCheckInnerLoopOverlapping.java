package syteto.webadmininterface;

import java.util.Vector;

import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;

/**
* Checks that a new inner loop fits the inner loops of the recording: loops must nest, a loop
* that overlaps another only in part cannot be generated as code.
*/
public class PopupManageItemCheckInnerLoopOverlapping {

  /** start and end page numbers of the loops of the recording */
  private Vector<int[]> loopPages = new Vector<int[]>();


  public PopupManageItemCheckInnerLoopOverlapping(DisplayListCache cache) {
    DisplayListCacheItem[] pages = cache.getItemListPageBreaks();
    for (int i = 0; i < pages.length; i++) {
      ProxyDataRecord record = pages[i].getProxyDataRecord();
      PageBreakActionInnerLoop[] loops = record.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
      for (int l = 0; l < loops.length; l++) {
        loopPages.addElement(new int[] {
          cache.getPageNrOfDataRecordId(loops[l].getStartPageBreakId()),
          cache.getPageNrOfDataRecordId(loops[l].getEndPageBreakId()) });
      }
    }
  }

  /**
  * Whether a loop from the page break with the start id to the one with the end id may be
  * added: both are pages of the recording, the start is not after the end, and every other
  * loop lies wholly inside, wholly outside or wholly around it.
  */
  public boolean canAdd(DisplayListCache cache, long startPageBreakId, long endPageBreakId) {
    int start = cache.getPageNrOfDataRecordId(startPageBreakId);
    int end = cache.getPageNrOfDataRecordId(endPageBreakId);
    if ((start == 0) || (end == 0) || (start > end))
      return false;
    for (int i = 0; i < loopPages.size(); i++) {
      int otherStart = loopPages.elementAt(i)[0];
      int otherEnd = loopPages.elementAt(i)[1];
      boolean disjoint = (otherEnd < start) || (end < otherStart);
      boolean inside = (start <= otherStart) && (otherEnd <= end);
      boolean around = (otherStart <= start) && (end <= otherEnd);
      if (!disjoint && !inside && !around)
        return false;
    }
    return true;
  }

}

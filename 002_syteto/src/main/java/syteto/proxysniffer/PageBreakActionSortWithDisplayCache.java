/*
 * Sorts an array of inner loops in place, using the page numbers that a DisplayListCache reports
 * for their start and end page break record ids. The comparator orders by start page descending
 * and then by end page descending. It prints error banners when a page number is 0 or when two
 * loops have different start pages.
 */
package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.util.Arrays;

public class PageBreakActionSortWithDisplayCache {

  /**
   * Supplies the page number of a record id for every comparison. It must be set before sorting,
   * since compare calls it directly.
   */
  private DisplayListCache displayListCache = null;

  public PageBreakActionSortWithDisplayCache(DisplayListCache displayListCache) {
    this.displayListCache = displayListCache;
  }

  public void sortByStartPageEndPageNumberReverse(
      PageBreakActionInnerLoop[] dataRecords) {
    // Example: loops with pages (start 2, end 5) and (start 2, end 3) are equal on start, and 5 >
    // 3 returns -1, so the (2,5) loop comes first. A loop starting on page 3 sorts before one
    // starting on page 2, because the smaller start returns 1.
    Arrays.sort(dataRecords, new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        PageBreakActionInnerLoop pbail1 = (PageBreakActionInnerLoop) o1;
        PageBreakActionInnerLoop pbail2 = (PageBreakActionInnerLoop) o2;
        // find the page number by record id for the inner loops
        int startPageNr1 = displayListCache.getPageNrOfDataRecordId(pbail1.getStartPageBreakId());
        int endPageNr1 = displayListCache.getPageNrOfDataRecordId(pbail1.getEndPageBreakId());
        int startPageNr2 = displayListCache.getPageNrOfDataRecordId(pbail2.getStartPageBreakId());
        int endPageNr2 = displayListCache.getPageNrOfDataRecordId(pbail2.getEndPageBreakId());

        // now we have a problem if start or end pages are not found - this could be due
        // to a corrupt recording!
        if (startPageNr1 == 0 || endPageNr1 == 0 || startPageNr2 == 0 ||
            endPageNr2 == 0) {
          // A page number of 0 is treated as not found. The banner is only printed and the
          // comparison goes on with the 0 values, so such loops sort after loops that have real
          // pages.
          System.out.println("+------------------------------------------------------------------------------------------+");
          System.out.println("| ERROR: recorded session corrupted! An Inner Loops contains an invalid Start or End Page. |");
          System.out.println("+------------------------------------------------------------------------------------------+");
        }
        // Different start pages are reported as a corrupted session but are still ordered, with
        // the larger start page first.
        if (startPageNr1 < startPageNr2) {
          System.out.println("+--------------------------------------------------------------------------------------------------------+");
          System.out.println("| ERROR: recorded session corrupted! Two different start pages for Inner Loops found in same page break. |");
          System.out.println("+--------------------------------------------------------------------------------------------------------+");
          return 1;
        }
        else if (startPageNr1 > startPageNr2) {
          System.out.println("+--------------------------------------------------------------------------------------------------------+");
          System.out.println("| ERROR: recorded session corrupted! Two different start pages for Inner Loops found in same page break. |");
          System.out.println("+--------------------------------------------------------------------------------------------------------+");
          return -1;
        }
        else if (endPageNr1 < endPageNr2) {
          return 1;
        }
        else if (endPageNr1 > endPageNr2) {
          return -1;
        }
        return 0;
      }
    });
  }




}

/*
 * Sorts an array of inner loops in place with the same ordering and error banners as the display
 * cache variant, but works out page numbers by scanning a Vector of ProxyDataRecord objects. The
 * page number of a record id is the count of page break records (data type 2) seen up to and
 * including that record. It is recomputed with a linear scan for each of the four ids in every
 * comparison.
 */
package syteto.proxysniffer;

import java.util.Arrays;
import java.util.Vector;

public class PageBreakActionSortWithRecordVector {

  /**
   * Holds the records in recording order; getPageNrOfDataRecordId relies on that order for its
   * counting.
   */
  private Vector recordVector = null;

  public PageBreakActionSortWithRecordVector(Vector recordVector) {
    this.recordVector = recordVector;
  }

  /**
   * Example: for the records [id 10 type 2, id 11 type 1, id 12 type 2, id 13 type 1], ids 10 and
   * 11 give 1, and ids 12 and 13 give 2. The result is 0 only when the id sits on a record before
   * any type 2 record, or when the vector is empty. An id that is absent yields the count of all
   * type 2 records.
   */
  private int getPageNrOfDataRecordId(long dataRecordId) {
    int pageNr = 0;
    for (int i = 0; i < recordVector.size(); i++) {
      ProxyDataRecord pdr = (ProxyDataRecord) recordVector.elementAt(i);
      // count the page break records (data type 2)
      if (pdr.getDataType() == 2) {
        ++pageNr;
      }
      // found the record
      if (pdr.getId() == dataRecordId) {
        break;
      }
    }
    return pageNr;
  }


  public void sortByStartPageEndPageNumberReverse(
      PageBreakActionInnerLoop[] dataRecords) {
    // Orders by start page descending, then by end page descending. A smaller start or end page
    // returns 1 and moves the first loop behind the second; loops with equal pairs return 0.
    Arrays.sort(dataRecords, new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        PageBreakActionInnerLoop pbail1 = (PageBreakActionInnerLoop) o1;
        PageBreakActionInnerLoop pbail2 = (PageBreakActionInnerLoop) o2;
        // find the page number by record id for the inner loops
        int startPageNr1 = getPageNrOfDataRecordId(pbail1.getStartPageBreakId());
        int endPageNr1 = getPageNrOfDataRecordId(pbail1.getEndPageBreakId());
        int startPageNr2 = getPageNrOfDataRecordId(pbail2.getStartPageBreakId());
        int endPageNr2 = getPageNrOfDataRecordId(pbail2.getEndPageBreakId());

        // now we have a problem if start or end pages are not found - this could be due
        // to a corrupt recording!
        if (startPageNr1 == 0 || endPageNr1 == 0 || startPageNr2 == 0 ||
            endPageNr2 == 0) {
          // Page 0 only triggers the banner. The comparison goes on with it, so such a loop sorts
          // after loops with larger start pages.
          System.out.println("+------------------------------------------------------------------------------------------+");
          System.out.println("| ERROR: recorded session corrupted! An Inner Loops contains an invalid Start or End Page. |");
          System.out.println("+------------------------------------------------------------------------------------------+");
        }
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

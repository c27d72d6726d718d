package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
* The values the var finder found in the recorded requests, each parameter value once: at its
* first assignment, the first item added with that parameter name and value.
*/
public class DataRecordVarFinderRequestMatchTable {

  private Vector<DataRecordVarFinderRequestMatchItem> items = new Vector<DataRecordVarFinderRequestMatchItem>();


  /**
  * Adds the match unless the same parameter name already came with the same value.
  */
  public void addMatchItem(DataRecordVarFinderRequestMatchItem item) {
    for (int i = 0; i < items.size(); i++) {
      DataRecordVarFinderRequestMatchItem known = items.elementAt(i);
      if (known.getVarName().equals(item.getVarName()) && known.getVarValue().equals(item.getVarValue()))
        return;
    }
    items.addElement(item);
  }

  public DataRecordVarFinderRequestMatchItem[] getMatchItems() {
    return items.toArray(new DataRecordVarFinderRequestMatchItem[items.size()]);
  }

  /**
  * Sorts the items by the display index of their recorded item (items of one record keep their order).
  */
  public static void sortByDisplayIndex(DataRecordVarFinderRequestMatchItem[] items) {
    Arrays.sort(items, new Comparator<DataRecordVarFinderRequestMatchItem>() {
      public int compare(DataRecordVarFinderRequestMatchItem a, DataRecordVarFinderRequestMatchItem b) {
        return Integer.compare(a.getDisplayListCacheItem().getDisplayIndex(), b.getDisplayListCacheItem().getDisplayIndex());
      }
    });
  }

}

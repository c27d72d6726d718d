package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataRecordVarFinderRequestMatchTableTest {

  @Test
  public void eachValueIsKeptAtItsFirstAssignmentAndSortedByDisplayIndex() {
    DisplayListCacheItem late = new DisplayListCacheItem(null, 9, 9);
    DisplayListCacheItem early = new DisplayListCacheItem(null, 2, 2);
    DataRecordVarFinderRequestMatchTable table = new DataRecordVarFinderRequestMatchTable();
    table.addMatchItem(new DataRecordVarFinderRequestMatchItem(1, late, "sid", "A1B2", 0));
    table.addMatchItem(new DataRecordVarFinderRequestMatchItem(2, early, "order", "77", 1));
    table.addMatchItem(new DataRecordVarFinderRequestMatchItem(2, early, "sid", "A1B2", 0));
    table.addMatchItem(new DataRecordVarFinderRequestMatchItem(1, late, "sid", "C3D4", 0));

    DataRecordVarFinderRequestMatchItem[] items = table.getMatchItems();
    assertEquals(3, items.length);
    DataRecordVarFinderRequestMatchTable.sortByDisplayIndex(items);
    assertEquals("order", items[0].getVarName());
    assertEquals("POST Param", items[0].getFoundLocationString());
    assertEquals("A1B2", items[1].getVarValue());
    assertEquals("URL Query", items[1].getFoundLocationString());
    assertEquals("C3D4", items[2].getVarValue());
  }

}

package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders the conditions of an inner loop by the display index of the URL call they check, looked
 * up in a DisplayListCache.
 */
public class BreakInnerLoopConditionSortWithDisplayCache {

  private DisplayListCache displayListCache=null;

  public BreakInnerLoopConditionSortWithDisplayCache(DisplayListCache displayListCache){
    this.displayListCache=displayListCache;
  }

  //############################################################################
  /**
   * Sorts in place, ascending by the display index of the tested record; conditions of the same
   * record keep their order, and those whose record is not in the cache come first.
   */
  public void sortByDisplayIndexOfTestDataRecord(BreakInnerLoopCondition [] conditions){
    Arrays.sort(conditions,new Comparator<BreakInnerLoopCondition>(){
      public int compare(BreakInnerLoopCondition c1,BreakInnerLoopCondition c2){
        return Integer.compare(displayIndexOf(c1),displayIndexOf(c2));
      }
    });
  }

  //############################################################################
  private int displayIndexOf(BreakInnerLoopCondition condition){
    DisplayListCacheItem item=displayListCache.getItem(condition.getTestDataRecordId());
    return item==null?-1:item.getDisplayIndex();
  }

}

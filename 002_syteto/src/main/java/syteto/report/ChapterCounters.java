package syteto.report;

import java.util.HashMap;

/**
 * The chapter numbers of a report, three levels deep, kept per report (by the key of its
 * result): a title of level 1 gets "1", "2", ...; of level 2 below it "1.1", "1.2", ...; of
 * level 3 "1.1.1", ... A new title resets the numbering of the levels below it.
 */
public class ChapterCounters {

  /** key -> int[3], the current number of each level */
  private static final HashMap counters = new HashMap();


  /** Start the numbering of the report of the key again. */
  public static synchronized void reset( String key ) {
    counters.remove( key );
  }


  public static synchronized String addTitle1( String key ) {
    int[] levels = getLevels( key );
    levels[0]++;
    levels[1] = 0;
    levels[2] = 0;
    return "" + levels[0];
  }


  public static synchronized String addTitle2( String key ) {
    int[] levels = getLevels( key );
    levels[1]++;
    levels[2] = 0;
    return levels[0] + "." + levels[1];
  }


  public static synchronized String addTitle3( String key ) {
    int[] levels = getLevels( key );
    levels[2]++;
    return levels[0] + "." + levels[1] + "." + levels[2];
  }


  private static int[] getLevels( String key ) {
    int[] levels = (int[]) counters.get( key );
    if( levels == null ) {
      levels = new int[3];
      counters.put( key, levels );
    }
    return levels;
  }
}

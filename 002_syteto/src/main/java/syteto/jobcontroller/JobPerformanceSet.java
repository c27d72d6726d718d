/*
 * Keeps the last 60 performance items for one cluster job on one job controller host, oldest
 * first, and turns neighbouring items into series for charting. put shifts the window left and
 * keeps the item that falls out in lastBufferData, so the first slot still has a predecessor to
 * diff against. Time, passed calls and failure counters are subtracted pairwise, while user and
 * outstanding-request counts are returned as stored. A sticky near-end-of-test flag and a
 * short-lived real-time comment are kept alongside the data.
 */
package syteto.jobcontroller;

/**
 * Manages the data flow coming from an Exec Agent.
 * Consecutive items are compared to calculate the statistics.
 * Older items collapse.
 *
 */
public class JobPerformanceSet
{
  /**
   * Window length; sixty items fill the chart's 60 three-pixel bars.
   */
  public static final int MAX_BUFFER_SIZE = 60;

  private String key = null;
  private int clusterJobId = -1;
  private String jobControllerHost = null;

  private JobPerformanceSetItem dataItem = null;

  /**
   * black hole where last item falls down and disappears.
   */
  private JobPerformanceSetItem lastBufferData = null;

  private JobPerformanceSetItem buffer[] = null;

  private boolean isNearEndOfTest = false;

  private String realTimeComment = null;

  private long realTimeCommentTimeStamp = -1;

  public JobPerformanceSet(
    int clusterJobId, String jobControllerHost )
  {
    super();
    this.clusterJobId = clusterJobId;
    this.jobControllerHost = new String( jobControllerHost );

    // The key has the form clusterJobId:host, e.g. 42 and "node1" give "42:node1", and it is fixed
    // at construction.
    key = getKey( clusterJobId, jobControllerHost );

    // Every slot and the predecessor start as new items, so the diff loops never meet a null, even
    // before 60 puts.
    buffer = new JobPerformanceSetItem[ MAX_BUFFER_SIZE ];
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
      buffer[i] = new JobPerformanceSetItem();
    lastBufferData = new JobPerformanceSetItem();
  }

  /**
   * Get key.
   */
  public String getKey()
  {
    return key;
  }

  /**
   * Get key by given clusterJobId and jobControllerHost.
   */
  public static String getKey( int clusterJobId, String jobControllerHost )
  {
    return ""+clusterJobId + ":" + jobControllerHost;
  }

  /**
   * Add JobPerformanceSetItem into data buffer.
   */
  public void put( JobPerformanceSetItem item )
  {
    // The flag is sticky: once any item reports near end of test, it stays set.
    if( item.isNearEndOfTest() )
      isNearEndOfTest = true;

    // The oldest item becomes lastBufferData and the previous predecessor is dropped; each put
    // costs 59 reference copies.
    lastBufferData = buffer[0];
    for( int i = 0; i < MAX_BUFFER_SIZE-1; i++ )
      buffer[i] = buffer[i+1];

    buffer[MAX_BUFFER_SIZE-1] = item;
  }

  public boolean isNearEndOfTest()
  {
    return isNearEndOfTest;
  }

  /**
   * Get JobPerformanceSetItem.
   */
  public JobPerformanceSetItem get()
  {
    // This is the latest item put, or a fresh constructor item if nothing has been put yet.
    return buffer[MAX_BUFFER_SIZE-1];
  }

  /**
   * Set real time comment string.
   */
  public void putRealTimeComment( String comment )
  {
    if( comment != null )
    {
      realTimeComment = new String( comment );
      realTimeCommentTimeStamp = System.currentTimeMillis();
    }
  }

  /**
   * Get real time comment string.
   * Comment is cleared when read more than 9 seconds after being set.
   */
  public String getRealTimeComment()
  {
    String returnComment = null;
    if( realTimeComment != null )
    {
      returnComment = new String( realTimeComment );

      // A stale comment is still returned on the read that finds it older than 9 seconds, and only
      // then cleared; e.g. set at 0 s and read at 10 s, it shows once more and the next read gets
      // null.
      if( System.currentTimeMillis() - realTimeCommentTimeStamp > 9000 )
        realTimeComment = null;
    }
    return returnComment;
  }

  /**
   * Seconds between each item and its predecessor, from millisecond timestamps, e.g. 1000 and 6000
   * give 5.0.
   */
  private float[] getTimeDiffSet()
  {
    float[] diffSet = new float[ MAX_BUFFER_SIZE ];
    float diff;
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
    {
      if( i == 0 )
        diff = (float) ( buffer[0].getTimeStamp() - lastBufferData.getTimeStamp() ) / 1000.0f;
      else
        diff = (float) ( buffer[i].getTimeStamp() - buffer[i-1].getTimeStamp() ) / 1000.0f;

      diffSet[i] = diff;
    }
    return diffSet;
  }

  private long[] getPassedUrlCallsDiffSet()
  {
    long[] diffSet = new long[ MAX_BUFFER_SIZE ];
    long diff;
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
    {
      if( i == 0 )
        diff = buffer[0].getPassedUrlCalls() - lastBufferData.getPassedUrlCalls();
      else
        diff = buffer[i].getPassedUrlCalls() - buffer[i-1].getPassedUrlCalls();

      diffSet[i] = diff;
    }
    return diffSet;
  }

  /**
   * Calculate web-transaction rate data set.
   */
  public float[] getWebTransactionRateDiffSet()
  {
    float timeDiffSet[] = getTimeDiffSet();
    long urlCallsDiffSet[] = getPassedUrlCallsDiffSet();

    float rateSet[] = new float[ MAX_BUFFER_SIZE ];
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
    {
      // A zero interval gives a rate of 0 instead of dividing by zero; otherwise, e.g., 150 more
      // passed calls over 5.0 seconds gives 30 per second.
      if( timeDiffSet[i] == 0.0f )
      {
        rateSet[i] = 0.0f;
      }
      else
      {
        rateSet[i] = (float) urlCallsDiffSet[i] / timeDiffSet[i];
      }
    }
    return rateSet;
  }

  /**
   * Get failed loops diff data set.
   */
  public long[] getFailedLoopsDiffSet()
  {
    long[] diffSet = new long[ MAX_BUFFER_SIZE ];
    long diff;
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
    {
      diff = 0;
      if( i == 0 )
      {
        // The difference stays 0 unless both neighbours report valid data, so any pair with an
        // invalid item contributes nothing.
        if(
          ( buffer[0].hasValidData() )
          &&
          ( lastBufferData.hasValidData() )
        )
        {
          diff = buffer[0].getFailedLoops() - lastBufferData.getFailedLoops();
        }
      }
      else
      {
        if(
          ( buffer[i].hasValidData() )
          &&
          ( buffer[i-1].hasValidData() )
        )
        {
          diff = buffer[i].getFailedLoops() - buffer[i-1].getFailedLoops();
        }
      }

      diffSet[i] = diff;
    }
    return diffSet;
  }

  /**
   * Get failed URL calls ignoring errors diff data set.
   */
  public long[] getFailedUrlCallsIgnoreErrorDiffSet()
  {
    long[] diffSet = new long[ MAX_BUFFER_SIZE ];
    long diff;
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
    {
      diff = 0;
      if( i == 0 )
      {
        if(
          ( buffer[0].hasValidData() )
          &&
          ( lastBufferData.hasValidData() )
        )
        {
          diff =
            buffer[0].getFailedUrlCallsIgnoreError() -
            lastBufferData.getFailedUrlCallsIgnoreError();
        }
      }
      else
      {
        if(
          ( buffer[i].hasValidData() )
          &&
          ( buffer[i-1].hasValidData() )
        )
        {
          diff =
            buffer[i].getFailedUrlCallsIgnoreError() -
            buffer[i-1].getFailedUrlCallsIgnoreError();
        }
      }

      diffSet[i] = diff;
    }
    return diffSet;
  }

  /**
   * Get active threads data set.
   */
  public int[] getActiveThreadsSet()
  {
    // Users are plotted as reported, not as differences; getOutstandingRequestsSet works the same
    // way.
    int[] activeThreadsSet = new int[ MAX_BUFFER_SIZE ];
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
      activeThreadsSet[i] = buffer[i].getConcurrentUsers();
    return activeThreadsSet;
  }

  /**
   * Get outstanding requests data set.
   */
  public int[] getOutstandingRequestsSet()
  {
    int[] waitingThreadsSet = new int[ MAX_BUFFER_SIZE ];
    for( int i = 0; i < MAX_BUFFER_SIZE; i++ )
      waitingThreadsSet[i] = buffer[i].getOutstandingRequests();
    return waitingThreadsSet;
  }
}

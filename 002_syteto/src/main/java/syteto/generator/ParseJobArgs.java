package syteto.generator;

import java.util.StringTokenizer;

/**
 * Reads the options of a load test job's arguments ("-u 10 -d 60 -maxloops 5 ..."): -u the
 * concurrent users, -d the planned test duration in seconds and -maxloops the loops per user. An
 * option that is missing or has no number gives 0 (for -d and -maxloops: unlimited).
 */
public class ParseJobArgs {

  private int concurrentUsers = 0;
  private int plannedTestDuration = 0;
  private int maxLoops = 0;

  public ParseJobArgs(String args) {
    if (args == null)
      return;
    StringTokenizer tokenizer = new StringTokenizer(args, " \t");
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (!tokenizer.hasMoreTokens())
        break;
      if (token.equals("-u"))
        concurrentUsers = toInt(tokenizer.nextToken());
      else if (token.equals("-d"))
        plannedTestDuration = toInt(tokenizer.nextToken());
      else if (token.equals("-maxloops"))
        maxLoops = toInt(tokenizer.nextToken());
    }
  }

  private static int toInt(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public int getConcurrentUsers() {
    return concurrentUsers;
  }

  public int getPlannedTestDuration() {
    return plannedTestDuration;
  }

  public int getMaxLoops() {
    return maxLoops;
  }
}

package syteto.generator;

import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import java.io.PrintWriter;

public class CreateLoadtestProgram
{
  /**
   * write run() method
   */
  private void writeRun(
    ProxySnifferVarHandler  varHandler,
    PrintWriter             writer)
  {
    // Blank lines separate this method from the previously written member.
    writer.println("");
    writer.println("");
    writer.println("");
    writer.println("\t/**");
    writer.println("\t * internal method: called each time when a user starts a loop.");
    writer.println("\t * controls the thread and displays the (thread-)log if one loop has been completed.");
    writer.println("\t */");
    writer.println("\tpublic void run()");
    writer.println("\t{");
    writer.println("\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
    writer.println("\t\tclearLog();");
    writer.println("\t\tboolean loopPassed = false;");
    writer.println("\t\t");
    writer.println("\t\t// execute loop");
    writer.println("\t\tboolean applyErrorDelay = false;");
    writer.println("\t\tlog(\"--- loop started --- \" + ZoneTime.dateToShortString() + \" ---\");");
    writer.println("\t\ttry");
    writer.println("\t\t{");
    
    // assign new global loop counter values
    ProxySnifferVar[] globalVars = varHandler.getVars(3);
    for (int v = 0; v < globalVars.length; v++)
    {
      if (globalVars[v].getInitialValueType() == 3)
      {
        // Each emitted assignment reads the shared AtomicLong and then increments it, so
        // concurrent users never receive the same global counter value. For example, two users
        // starting together get consecutive numbers.
        writer.println("\t\t\t" + globalVars[v].getName() + " = \"\" + " + globalVars[v].getName() + "_AtomicLong.getAndIncrement();\t\t// increment global loop counter after assignment");
        writer.println("\t\t\tlog(\"<<< " + globalVars[v].getName() + " = \" + " + globalVars[v].getName() + ");");
      }
    }
    
    // start loop
    writer.println("\t\t\tloopPassed = this.execute(totalLoopCounter.getAndIncrement());");
    
    // increment user loop counter(s)
    ProxySnifferVar[] userVars = varHandler.getVars(2);
    for (int v = 0; v < userVars.length; v++)
    {
      // The emitted code parses the variable's current text with Integer.valueOf. A non-numeric
      // value throws, is caught by the generic catch below and ends the whole process with exit
      // code -2.
      if (userVars[v].getInitialValueType() == 3)
        writer.println("\t\t\t" + userVars[v].getName() + " = \"\" + (Integer.valueOf(" + userVars[v].getName() + ").intValue() + 1);\t\t// increment user loop counter");
    }
    writer.println("\t\t\tperformanceData.addSocktPoolStatistic(socketPool);");
    writer.println("\t\t\tsocketPool.closePool();");
    writer.println("\t\t\t");
    writer.println("\t\t\t// eof of input file ?");
    // This return skips endOfRun() and leaves threadDone unset, and no new thread is started for
    // this user.
    writer.println("\t\t\tif (abortedByEofInputFile())");
    writer.println("\t\t\t\treturn;\t\t// endOfRun() not called in such a case");
    writer.println("\t\t\t");
    writer.println("\t\t\t// check loop result");
    writer.println("\t\t\tString remainingLoopInfo = \"\";");
    writer.println("\t\t\tif (checkLoopCount)");
    // The decrement happens further down, so the log shows the count after this loop. For example,
    // remainingLoops 3 prints "remaining loops = 2".
    writer.println("\t\t\t\tremainingLoopInfo = \" [remaining loops = \" + (remainingLoops - 1) + \"]\";");
    writer.println("\t\t\tif (loopPassed)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tperformanceData.addPassedLoop();");
    writer.println("\t\t\t\tlog(\"--- loop passed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
    writer.println("\t\t\t}");
    writer.println("\t\t\telse");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tperformanceData.addFailedLoop();");
    writer.println("\t\t\t\tlog(\"--- loop failed ---  \" + ZoneTime.dateToShortString() + \" ---\" + remainingLoopInfo);");
    writer.println("\t\t\t\tapplyErrorDelay = true;");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\tcatch (Exception e)");
    writer.println("\t\t{");
    writer.println("\t\t\tlog(e);");
    writer.println("\t\t\tlog(\"*** INTERNAL ERROR ***\");");
    writer.println("\t\t\tlog(\"--- test aborted --- \" + ZoneTime.dateToShortString() + \" ---\");");
    writer.println("\t\t\t");
    // All dumps share dumpLock so log blocks from different users are not interleaved on standard
    // output.
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
    writer.println("\t\t\t\tSystem.out.println(\"*** INTERNAL ERROR ***\");");
    writer.println("\t\t\t\te.printStackTrace();");
    writer.println("\t\t\t\tSystem.exit(-2);");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\tthreadStep = ThreadStepInterface.THREAD_NO_STEP;");
    writer.println("\t\t");
    writer.println("\t\t// display thread log to standard output");
    writer.println("\t\tif (debugLoops || (!loopPassed))");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpLog(System.out);\t\t\t\t// full log");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\telse");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tdumpFirstAndLastLine(System.out);\t// very short log");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// write failed thread log to logfile");
    writer.println("\t\tif ((!loopPassed) && (logFile != null))");
    writer.println("\t\t{");
    writer.println("\t\t\tsynchronized (dumpLock)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tLogVectorToLogFile(getLog());");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// check if test duration reached");
    // Elapsed time is converted to whole seconds by integer division, so 59999 ms counts as 59 s.
    // A maxTestDuration of 0 or less disables this check.
    writer.println("\t\tif ((maxTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= maxTestDuration))");
    writer.println("\t\t{");
    writer.println("\t\t\tendOfRun();");
    writer.println("\t\t\tthreadDone[threadNumber] = true;");
    writer.println("\t\t\treturn;");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// check if max loops reached");
    writer.println("\t\tif (checkLoopCount)");
    writer.println("\t\t{");
    writer.println("\t\t\t// all done ?");
    writer.println("\t\t\tremainingLoops--;");
    // Using <= rather than == also ends the run if remainingLoops started at 0 or below.
    writer.println("\t\t\tif (remainingLoops <= 0)");
    writer.println("\t\t\t{");
    writer.println("\t\t\t\tendOfRun();");
    writer.println("\t\t\t\tthreadDone[threadNumber] = true;");
    writer.println("\t\t\t\treturn;");
    writer.println("\t\t\t}");
    writer.println("\t\t}");
    writer.println("\t\t");
    writer.println("\t\t// re-start thread again");
    writer.println("\t\tif (applyErrorDelay)");
    // loopErrorDelay is multiplied by 1000, so it is given in seconds. The delay only follows a
    // failed loop.
    writer.println("\t\t\ttry { Thread.currentThread().sleep(loopErrorDelay * 1000); } catch (InterruptedException ie) {}");
    writer.println("\t\t");
    // The next loop runs on a fresh thread that takes over the current name, so log output keeps
    // one name per user. The current thread then ends.
    writer.println("\t\tThread t = new Thread(this);");
    writer.println("\t\tt.setName(Thread.currentThread().getName());");
    writer.println("\t\tthreadLoopCounter++;");
    writer.println("\t\tt.start();");
    writer.println("\t}");
  }


  /**
   * write endOfRun() method
   */
  private void writeEndOfRun(
    ProxySnifferVarSourceHandler  sourceHandler,
    ProxySnifferVarHandler        varHandler,
    PrintWriter                   writer)
  {
    writer.println("");
    writer.println("");
    writer.println("");
    writer.println("\t/**");
    writer.println("\t * internal method: called when a user has completed the test-run.");
    writer.println("\t */");
    writer.println("\tpublic void endOfRun()");
    writer.println("\t{");
    // Adding and resetting happen under one lock so no SSL statistic update from another thread
    // falls between them.
    writer.println("\t\tsynchronized (sslStatistic)");
    writer.println("\t\t{");
    writer.println("\t\t\tperformanceData.addSSLCacheStatistic(sslStatistic);");
    writer.println("\t\t\tsslStatistic.reset();");
    writer.println("\t\t}");
    // execute all plug-ins scheduled at end of user
    ProxySnifferVarSourceLoadtestPlugin[] userPlugins = sourceHandler.getPluginsByExecutionScope(2, false);
    for (int p = 0; p < userPlugins.length; p++)
    {
      writer.println("\t\t");
      writer.println("\t\t// execute plug-in #" + userPlugins[p].getPluginNr() + " at end of user");
      writer.println("\t\tlog(\">>> execute plug-in #" + userPlugins[p].getPluginNr() + ": " + userPlugins[p].getPluginClassName() + "\");");
      String indent = "";
      // For plug-ins with construct scope 1, the whole set-input, execute and get-output sequence
      // is wrapped in a lock on the plug-in object. Every line written inside gets one extra tab.
      if (userPlugins[p].getConstructScope() == 1)
      {
        writer.println("\t\tsynchronized (" + getLoadTestPluginObjectName(userPlugins[p]) + ")");
        writer.println("\t\t{");
        indent = "\t";
      }
      // set all plug-in input parameter
      ProxySnifferVarAssignerLoadtestPlugin[] pluginAssigners = varHandler.getLoadtestPluginVarAssigners(userPlugins[p].getUniqueKey());
      for (int a = 0; a < pluginAssigners.length; a++)
      {
        writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").setInputParameter(" + pluginAssigners[a].getInputParamNr() + ", " + pluginAssigners[a].getVarName() + ");\t\t// set plug-in input parameter");
      }
      // execute plug-in
      writer.println("\t\t" + indent + "((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").execute(userPluginContext);\t\t\t// execute plug-in");
      // read plug-in log vector
      writer.println("\t\t" + indent + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getLogVector() != null)\t\t\t// dump plug-in log");
      // The extra tab makes this line the body of the preceding emitted if.
      writer.println("\t\t\t" + indent + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getLogVector().getLog());");
      // read plug-in output parameter
      ProxySnifferVarExtractorLoadtestPlugin[] pluginExtractors = varHandler.getLoadtestPluginVarExtractors(userPlugins[p].getUniqueKey());
      for (int a = 0; a < pluginExtractors.length; a++)
      {
        // The output parameter is cast to String, so a plug-in returning another type fails at
        // runtime in the emitted code.
        writer.println("\t\t" + indent + pluginExtractors[a].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(userPlugins[p]) + ").getOutputParameter(" + pluginExtractors[a].getOutputParameterNr() + ");\t\t// get plug-in output parameter");
        writer.println("\t\t" + indent + "log(\"<<< " + pluginExtractors[a].getVarName() + " = \" + " + pluginExtractors[a].getVarName() + ");");
      }  // plug-in output parameter
      // This must test the same condition as the opening block, or the emitted braces will not
      // match.
      if (userPlugins[p].getConstructScope() == 1)
        writer.println("\t\t}");
    }  // for (p)
    // deconstruct all per user constructed plug-ins
    ProxySnifferVarSourceLoadtestPlugin[] allPlugins = sourceHandler.getPluginsByConstructScope(2);
    // The section comment is written only when at least one plug-in will be deconstructed.
    if (allPlugins.length > 0)
    {
      writer.println("\t\t");
      writer.println("\t\t// deconstruct all per user constructed plug-ins");
      for (int p = 0; p < allPlugins.length; p++)
        writer.println("\t\t" + "((GenericPluginInterface) " + getLoadTestPluginObjectName(allPlugins[p]) + ").deconstruct(userPluginContext);");
    }
    writer.println("\t}");
  }
}

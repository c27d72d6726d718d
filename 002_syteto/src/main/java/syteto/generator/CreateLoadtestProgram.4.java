package syteto.generator;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithDisplayCache;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.webadmininterface.DisplayListCache;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CreateLoadtestProgram
{
	private int								codeStructureModel					= 1;
	/**
	 * Must be assigned before either loop method runs; both dereference it.
	 */
	private InnerLoopStack					innerLoopStack						= null;

	private void writeRecordComment(PrintWriter out, String recordComment)
	{
		out.println("");
		out.println("");
		out.println("\t\t// recorded comment");
		out.println("\t\tlog();");
		// The text goes through StringToJava.convert because it ends up inside a generated string
		// literal.
		out.println("\t\tlog(\"# " + (StringToJava.convert(recordComment)) + "\");");
		out.println("\t\tlog();");
	}


	private void writeRecordStartOfInnerLoop(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, PrintWriter out, long recordStartTime, HttpPageBreak httpPageBreak, int pageNumber)
	{

		PageBreakActionInnerLoop[] innerLoops = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
		PageBreakActionSortWithDisplayCache pageBreakActionSort = new PageBreakActionSortWithDisplayCache(displayListCache);
		// Loops are opened and pushed in this sorted order, so the order decides which generated
		// for block encloses which.
		pageBreakActionSort.sortByStartPageEndPageNumberReverse(innerLoops);

		for (int i = 0; i < innerLoops.length; i++)
		{

			// All names are taken before this loop is pushed at the end of this pass, and the
			// pacing start-time name further down is taken the same way.
			String threadStepStartLoop = this.innerLoopStack.getNextThreadStepStartLoopVarName();
			String threadStepEndLoop = this.innerLoopStack.getNextThreadStepEndLoopVarName();
			String innerLoopContextVar = this.innerLoopStack.getNextInnerLoopContextVarName();
			String loopIterationVar = this.innerLoopStack.getNextLoopIterationVarName();

			out.println();
			out.println();
			out.println();
			out.println(this.innerLoopStack.getTabs() + "\t\t// start of inner loop: \"" + innerLoops[i].getLoopDescription() + "\"");
			out.print(this.innerLoopStack.getTabs() + "\t\t// ----------------------");
			// One dash per description character, so the underline grows with the heading.
			for (int c = 0; c < innerLoops[i].getLoopDescription().length(); c++)
			{
				out.print("-");
			}
			out.println();


			// Step distance from the loop start to its end. Every iteration resets threadStep to
			// the start value, and the end value is restored once the loop closes, so later steps
			// keep their numbering no matter how many iterations run.
			int diffThreadStep = InnerLoopStack.getInnerLoopEndThreadStepOffset(displayListCache, recordStartTime, innerLoops[i]);

			// write loop counter initialization
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + threadStepStartLoop + " = threadStep;" + "\t\t// save threadStep counter for start of this inner loop");
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + threadStepEndLoop + " = threadStep + " + diffThreadStep + ";" + "\t\t// save threadStep counter for end of this inner loop");
			// The iteration variable is declared outside the for statement so it can still be read
			// after the loop closes. The all-iterations-done check compares it with the count:
			// with 5 iterations, a completed loop leaves it at 5 and 5 >= 5 reports the error,
			// while a break during the third iteration leaves it at 2 and reports nothing.
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "int " + loopIterationVar + " = -1;");
			// Model 2 also emits a context object per loop. Model 1 declares inner loop vars as
			// new locals, while model 2 assigns to names declared elsewhere.
			if (this.codeStructureModel == 2)
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "InnerLoopContext " + innerLoopContextVar + " = new InnerLoopContext();" + "\t\t// flag used to continue or break this inner loop");
			}

			// start of for loop
			out.print(this.innerLoopStack.getTabs() + "\t\t" + "for (" + loopIterationVar + " = 0; " + loopIterationVar + " < ");
			// loop type 1: fixed iterations count
			if (innerLoops[i].getLoopType() == 1)
			{
				out.print((innerLoops[i].getFixedIterationsCount()));
			}

			// loop type 2: iterations count taken from a variable
			if (innerLoops[i].getLoopType() == 2)
			{
				// Parsed at run time; a value that is not a number throws NumberFormatException
				// inside the generated program.
				out.print("Integer.valueOf(" + innerLoops[i].getVarIterationsVarName() + ").intValue()");
			}
			out.println("; " + loopIterationVar + "++)");
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "{");

			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "threadStep = " + threadStepStartLoop + ";" + "\t\t// reset thread step counter for this loop");
			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoops[i].getLoopDescription()) + "\\\" iteration[\" + (" + loopIterationVar + " + 1) + \"] started\");");

			ProxySnifferVar[] innerLoopVars = varHandler.getInnerLoopVars(innerLoops[i]);
			if (innerLoopVars.length > 0)
			{
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// customised vars from web admin var handler: scope = per inner loop");
				for (int v = 0; v < innerLoopVars.length; v++)
				{
					if (this.codeStructureModel == 1)
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "String " + innerLoopVars[v].getName() + " = " + getInnerLoopInitialValue(innerLoopVars[v], loopIterationVar) + ";");
					} else
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t" + innerLoopVars[v].getName() + " = " + getInnerLoopInitialValue(innerLoopVars[v], loopIterationVar) + ";");
					}
				}
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
				for (int v = 0; v < innerLoopVars.length; v++)
				{
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"<<< " + innerLoopVars[v].getName() + " = \" + " + innerLoopVars[v].getName() + ");");
				}
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
			}

			// add code to assign next var lines from input files
			ProxySnifferVarSourceTextfile[] varSourceTextfiles = varSourceHandler.getVarSourceTextfiles(innerLoops[i].getUniqueKey());
			if (varSourceTextfiles.length > 0)
			{

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// read next line from input file: scope = inner loop");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "try");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");
				// One lock covers every file of this loop, so a thread advances all of its files
				// by one line together. End of file, or an IOException, aborts with return true,
				// which is not counted as a web server error.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "synchronized (inputFileLock)");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "{");

				for (int v = 0; v < varSourceTextfiles.length; v++)
				{
					// check if we reached eof of input file
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "if (!" + varSourceTextfiles[v].getFilenameAsJavaVar() + ".getNextLine())");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "{");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t\t" + "abortByEofInputFile();");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t\t" + "return true;\t\t" + "// eof of input file - no error from web server");
					out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + "}");
				}

				// Sorted by name so the assignments always come out in the same order. Only type
				// 30 extractors, the input file extractors, are emitted, and their var source is
				// cast to a text file source.
				ProxySnifferVar[] innerLoopVars2 = varHandler.getInnerLoopVars(innerLoops[i]);
				ProxySnifferVarHandler.sortByName(innerLoopVars2); // sort vars by name

				for (int v = 0; v < innerLoopVars2.length; v++)
				{
					// extractor type 30: input file extractor
					ProxySnifferVarExtractorDataInstance[] varExtractors = innerLoopVars2[v].getVarExtractors(30);
					for (int r = 0; r < varExtractors.length; r++)
					{
						ProxySnifferVarExtractorInputFile varExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[r];
						ProxySnifferVarSourceTextfile varSource = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(varExtractor.getVarSourceKey());
						out.println(this.innerLoopStack.getTabs() + "\t\t\t\t\t" + innerLoopVars2[v].getName() + " = new String(" + varSource.getFilenameAsJavaVar() + ".getLineVar(" + varExtractor.getLineColumn() + "));");
					}
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "}");

				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log();");
				for (int v = 0; v < innerLoopVars2.length; v++)
				{
					ProxySnifferVarExtractorDataInstance[] varExtractors = innerLoopVars2[v].getVarExtractors(30);
					for (int r = 0; r < varExtractors.length; r++)
					{
						out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"<<< " + innerLoopVars2[v].getName() + " = \" + " + innerLoopVars2[v].getName() + ");");
					}
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "catch (IOException ie)");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "abortByEofInputFile();");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "return true;\t\t\t\t" + "// eof of input file - no error from web server");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
			}

			// mark if pacing is enabled
			if (innerLoops[i].isEnablePacing())
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log();");
				// The start-time variable exists only when pacing is enabled; the end-of-loop code
				// reads it under the same condition.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextLoopStartTimeVarName() + " = System.currentTimeMillis();" + "\t\t// mark start time of loop - used for pacing");
			}
			this.innerLoopStack.push(innerLoops[i], pageNumber);
		}
	}


	/**
	 * Returns the generated text instead of writing it. It closes every inner loop that ends at
	 * this record, one per pass, until the stack reports no further end.
	 */
	private String markRecordEndOfInnerLoop(ProxyDataRecord proxyDataRecord, int pageNumber) throws IOException
	{
		StringWriter sw = new StringWriter();
		PrintWriter out = new PrintWriter(sw);

		boolean endLoop = false;

		endLoop = this.innerLoopStack.hasNextEndLoop(proxyDataRecord, pageNumber);
		while (endLoop)
		{
			PageBreakActionInnerLoop innerLoop = this.innerLoopStack.getNextEndInnerLoop();
			if (innerLoop.isEnablePacing())
			{
				out.println();
				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// apply pacing");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "markEndOfPage(performanceData);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " = System.currentTimeMillis() - " + this.innerLoopStack.getNextEndStartTimeVar() + ";");

				// pacing type 1: fixed pacing time
				if (innerLoop.getPacingType() == 1)
				{
					// Pacing time is in seconds and is converted to ms, so 30 becomes 30000. Type
					// 2 parses the variable at run time with Long.valueOf.
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " = " + innerLoop.getFixedPacingTime() + " * 1000;");
				}
				// pacing type 2: pacing time taken from a variable
				if (innerLoop.getPacingType() == 2)
				{
					out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "long " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " = Long.valueOf(" + innerLoop.getVarPacingTimeVarName() + ").longValue() * 1000;");
				}

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: elapsed loop time = \" + " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " + \"ms, pacing demand=\" + " + this.innerLoopStack.getNextEndLoopTimePacingVar() + " + \"ms\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "if (" + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + " < " + this.innerLoopStack.getNextEndLoopTimePacingVar() + ")");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "{");

				// threadStep is one step back while the thread sleeps and is then incremented
				// again, so the net change is zero.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "threadStep = threadStep - 1;");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: sleeping for \" + (" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ") + \"ms ...\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "Thread.currentThread().sleep(" + this.innerLoopStack.getNextEndLoopTimePacingVar() + " - " + this.innerLoopStack.getNextEndLoopTimeElapsedVar() + ");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "threadStep++;");

				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "}");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "else");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" pacing: [no pacing delay applied]\");");
			}
			out.println();
			out.println();
			out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"   - inner loop \\\"" + StringToJava.convert(innerLoop.getLoopDescription()) + "\\\" iteration[\" + (" + this.innerLoopStack.getNextEndIterationVar() + " + 1) + \"] done\");");


			// add check for max test duration
			if (innerLoop.getOnTestTimeExceededAction() == 1)
			{
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "// check if max. test duration reached");
				// maxTestDuration is in seconds and 0 or less turns the check off. With 125000 ms
				// elapsed, 125 >= 120 breaks; the break leaves only the innermost generated loop.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "if ((maxTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= maxTestDuration))");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t\t" + "break;");
			}

			out.println(this.innerLoopStack.getTabs() + "\t\t" + "}" + "\t\t" + "// end of inner loop: \"" + innerLoop.getLoopDescription() + "\"");

			if (innerLoop.getReportErrorIfAllIterationsDone())
			{
				String iterations = "???";

				if (innerLoop.getLoopType() == 1)
				{
					iterations = (innerLoop.getFixedIterationsCount()) + "";
				}
				if (innerLoop.getLoopType() == 2)
				{
					iterations = "Integer.valueOf(" + innerLoop.getVarIterationsVarName() + ").intValue()";
				}

				String errorMessage = "error: all iterations of inner loop \"" + innerLoop.getLoopDescription() + "\" have been executed";
				// The configured message replaces the default only when it is not blank.
				if ((innerLoop.getAllIterationsDoneErrorMessage() != null) && (innerLoop.getAllIterationsDoneErrorMessage().trim().length() > 0))
				{
					errorMessage = innerLoop.getAllIterationsDoneErrorMessage();
				}

				out.println();
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "// break outer loop of simulated user if all iterations of inner loop \"" + innerLoop.getLoopDescription() + "\" have been executed");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "if (" + this.innerLoopStack.getNextEndLoopIterationVarName() + " >= " + iterations + ")");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "{");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "testURL.setFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
				// Steps back so the failure is written to the performance record of the last
				// executed step. Return false ends the generated method as failed, unlike the true
				// returned at end of input file.
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "threadStep--;");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "log(\"" + StringToJava.convert(errorMessage) + "\");");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "performanceData.getPerformanceDataRecord(threadStep).modifyFailureActionType(HttpTestURL.FAILURE_ACTION_HANDLE_AS_ERROR);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "performanceData.setFailed(threadStep, HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED, \"" + StringToJava.convert(errorMessage) + "\", testURL, this);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);");
				out.println(this.innerLoopStack.getTabs() + "\t\t\t" + "return false;");
				out.println(this.innerLoopStack.getTabs() + "\t\t" + "}");
			}

			// restore of thread step
			out.println(this.innerLoopStack.getTabs() + "\t\t" + "threadStep = " + this.innerLoopStack.getThreadStepEndLoopVarName() + ";" + "\t\t// adjust threadStep counter after end of this inner loop");

			// check if another end loop is ready
			endLoop = this.innerLoopStack.hasNextEndLoop(proxyDataRecord, pageNumber);
		}

		// Closing a StringWriter has no effect, so toString still returns the collected text.
		sw.close();
		out.close();

		return sw.toString();
	}

	private void writeRecordPageBreakMethodComment(PrintWriter out, int pageNumberToMarkNext, HttpPageBreak nextHttpPageBreak)
	{
		String comment = null;

		// A null page break stands for virtual page 0; a null comment becomes empty text.
		if (nextHttpPageBreak != null)
		{
			comment = nextHttpPageBreak.getComment();
		} else
		{
			comment = "virtual page 0 for http requests before first real page - normally empty";
		}

		if (comment == null)
		{
			comment = "";
		}

		String commentLineUnmod = "# Page #" + pageNumberToMarkNext + ": " + comment;
		String commentLine = "# ";

		// The underline is sized from the unconverted line, so it matches the raw text length even
		// if conversion lengthens the string. "# Page #3: login" has 16 characters, so the
		// underline is "# " plus 14 dashes.
		for (int c = 0; commentLine.length() < commentLineUnmod.length(); c++)
		{
			commentLine += "-";
		}

		String commentUnmod = commentLineUnmod;

		commentUnmod = StringToJava.convert(commentUnmod);

		out.println("\t\t// " + (commentUnmod));
		out.println("\t\t// " + (commentLine));
	}

}

package syteto.generator;

import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.webadmininterface.DisplayListCache;

/**
 * This class may be used to create the contents of a loadtest java program.
 */
public class CreateLoadtestProgram
{
	private InnerLoopStack innerLoopStack = null;

	/**
	 * Emits generated Java that checks this record's inner-loop break conditions for the given
	 * exec type; only condition type 3 produces any output.
	 */
	private void writeHttpRequestBreakInnerLoopConditionsBeforeHttpRequest(Tab arg, int snapTimeIndex, DisplayListCache cache, 
			   				int relativeSnapTime, int loopCounter, String threadStepString, ProxyDataRecord testData,
			   				ProxySnifferVarSourceHandler testDataHandler, ProxySnifferVarHandler varHandler, int threadStepCounterValue)
	{
		// With no open inner loops nothing is emitted.
		if(this.innerLoopStack.getInnerLoopStack().size() > 0)		// run through all inner loops
		{
			for(int x=0; x<this.innerLoopStack.getInnerLoopStack().size(); x++)
			{
				// first get all conditions of this inner loop and sort them by the display index on the main screen
				BreakInnerLoopCondition[] breakInnerLoopConditions = ((PageBreakActionInnerLoop)this.innerLoopStack.getInnerLoopStack().elementAt(x)).getBreakInnerLoopConditions();
				// Sorts in place so the generated checks follow the record order shown on the main
				// screen.
				new BreakInnerLoopConditionSortWithDisplayCache(cache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
				
				for(int y=0; y<breakInnerLoopConditions.length; y++)
				{
					// A condition applies only to its own test data record and only when its exec
					// type equals snapTimeIndex.
					if(breakInnerLoopConditions[y].getTestDataRecordId() == testData.getId() && breakInnerLoopConditions[y].getExecType() == snapTimeIndex)		// is this test data record the test data record of this PageBreakAction ?
					{
						switch(breakInnerLoopConditions[y].getConditionType())
						{
							case 3:
								arg.println("\t\t");
								arg.println("\t\t// check for "+BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[y].getConditionAction()).toLowerCase()+" of inner loop");
								// In the generated code the whole check is skipped while the
								// variable is null.
								arg.println("\t\tif ("+breakInnerLoopConditions[y].getCheckVarName()+" != null)");
								arg.println("\t\t{");
								// The text is made safe for a Java string literal first, because
								// every use below places it inside quotes.
								String javaCheckValue = StringToJava.convert(breakInnerLoopConditions[y].getCheckVarValueText());
								boolean again = true;
								ProxySnifferVar[] proxySnifferVars = varHandler.getVars();
								// Repeats until a pass replaces nothing, so values that themselves
								// contain variable patterns are also resolved.
								while(again)		// work through it repeatedly until all was replaced !!!
								{
									ReplaceVarPattern replaceVarPattern = new ReplaceVarPattern(javaCheckValue, proxySnifferVars);
									javaCheckValue = replaceVarPattern.getResult();
									
									if(replaceVarPattern.varReplaced() == false)		// was the last string unchanged ?
										again = false;
								}
								
								// Value 10 means a plain containment test on fixed text. Any other
								// value compares numerically when both sides parse as numbers, and
								// lexically otherwise.
								if(breakInnerLoopConditions[y].getCheckVarValueCondition() != 10)		// it's a different checkVarValue option than a simple fixed text ?
								{
									arg.println("\t\t\tString checkVarValueText = \""+javaCheckValue+"\";");
									arg.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber("+breakInnerLoopConditions[y].getCheckVarName()+");");
									arg.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
									arg.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
									arg.println("\t\t\t{");
									arg.println("\t\t\t\t// perform a number check");
									arg.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
									arg.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");
									// The same operator is reused by the string check against
									// compareTo's result. For example, ">" fires when the variable
									// sorts after the text.
									String condition = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[y].getCheckVarValueCondition());
									arg.println("\t\t\t\tif (doubleValue1 "+condition+" doubleValue2)");
									arg.println("\t\t\t\t{");
									// With value 1 the generated code sits directly inside the for
									// loop, so continue and break can be emitted. Otherwise it
									// sits in a separate method and must signal through
									// innerLoopContext.
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												// Only 1 (continue) and 2 (break) are valid actions;
												// anything else aborts generation.
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}									
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										// Returns right after setting the flag, so no later check
										// in the generated method runs.
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t\t}");
									arg.println("\t\t\t}");
									arg.println("\t\t\telse");
									arg.println("\t\t\t{");
									arg.println("\t\t\t\t// perform a string check");
									arg.println("\t\t\t\tint stringCompareResult = "+breakInnerLoopConditions[y].getCheckVarName()+".compareTo(\""+javaCheckValue+"\");");
									arg.println("\t\t\t\tif (stringCompareResult "+condition+" 0)");
									arg.println("\t\t\t\t{");
									// Same action mapping as the numeric branch above.
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}									
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t\t}");
									arg.println("\t\t\t}");
								}
								else		// do a simple check if fixed text is available
								{
									// look if the value for the checkVar must not be equal
									String condition = "!=";		// break if checkVar must be equal to the text
									// "![text]" negates the test. By default the action fires when
									// the variable contains the text; with "==" it fires when the
									// text is absent.
									if(javaCheckValue.trim().startsWith("![") && javaCheckValue.trim().endsWith("]"))		
									{
										// break if checkVar must be not equal
										condition = "==";
										javaCheckValue = javaCheckValue.trim();
										int len = javaCheckValue.length();
										// Trimmed "![abc]" has length 6, so substring(2, 5) yields
										// "abc".
										javaCheckValue = javaCheckValue.substring(2, len-1);	// strip of the "![ ... ]" part
									}
									arg.println("\t\t\tString checkVarValueText = \""+javaCheckValue+"\";");
									// The text is assigned to checkVarValueText in the generated
									// code rather than inlined into the indexOf call.
									arg.println("\t\t\tif ("+breakInnerLoopConditions[y].getCheckVarName()+".indexOf(checkVarValueText) "+condition+" -1)");
									arg.println("\t\t\t{");
									if(threadStepCounterValue == 1)		// the main loop uses a for loop in which continue and break can be used !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else		// it's in a sub int method and cannot use a break !
									{
										switch(breakInnerLoopConditions[y].getConditionAction())
										{
											case 1:
												arg.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
												break;
											case 2:
												arg.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												arg.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
												break;
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
										arg.println("\t\t\t\t\treturn true;");
									}
									arg.println("\t\t\t}");
								}
								
								arg.println("\t\t}");
								break;
						}
					}
				}
			}
		}
	}

}

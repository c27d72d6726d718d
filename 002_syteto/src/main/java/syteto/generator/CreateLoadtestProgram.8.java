package syteto.generator;

import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.webadmininterface.DisplayListCache;
import java.io.PrintWriter;
import java.util.HashMap;

public class CreateLoadtestProgram
{

	private InnerLoopStack innerLoopStack = null;
	
	private HashMap<String, String> responseContentExtractAsStringCodeGeneratedMap = new HashMap<String, String>();

	/**
	 * Write the code that checks the break and continue conditions of the inner loops after an HTTP request.
	 */
	private void writeHttpRequestBreakInnerLoopConditionsAfterHttpRequest(Tab helper, int execType, DisplayListCache displayCache, int threadIndex, int countThreads, 
			              String callPageIndex, ProxyDataRecord pdr, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, 
			              int usedCodeType)
	{
		// Scratch value for stripping the "![" and "]" marks.
		String str = null;
		
		// output the break inner loop conditions from test data (if conditions exists)
		
		PageBreakActionInnerLoop pbail = null;
		BreakInnerLoopCondition[] breakInnerLoopConditions = null;
		
		// With an empty stack nothing is written; innerLoopStack must be set before this is
		// called, since it starts as null.
		if (innerLoopStack.getInnerLoopStack().size() > 0) 
		{
			// Every loop on the stack is scanned, not just the top one, so a condition stored on
			// any open inner loop is written here.
			for (int lastIdx = 0; lastIdx < innerLoopStack.getInnerLoopStack().size(); lastIdx++)
			{
				pbail = (PageBreakActionInnerLoop) innerLoopStack.getInnerLoopStack().elementAt(lastIdx);
				breakInnerLoopConditions = pbail.getBreakInnerLoopConditions();

				// sort the entries with display list cache sort order and test data index
				BreakInnerLoopConditionSortWithDisplayCache cUDS = new BreakInnerLoopConditionSortWithDisplayCache(displayCache);						
				// The emitted checks follow this sort order. Each generated check exits by
				// continue, break or return, so at run time the first matching condition decides.
				cUDS.sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);

				for (int lIdx = 0; lIdx < breakInnerLoopConditions.length; lIdx++)
				{
					// Only conditions bound to this recorded request and to the current exec type
					// produce code, so other requests and exec types are skipped.
					if (breakInnerLoopConditions[lIdx].getTestDataRecordId() == pdr.getId() && breakInnerLoopConditions[lIdx].getExecType() == execType)
					{
						switch (breakInnerLoopConditions[lIdx].getConditionType())
						{
							case 1:
								// HTTP status code conditions (1 or 2 values)
								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");

								StringBuffer hsCond = new StringBuffer();
								hsCond.append("if (");
								// The extra parenthesis is opened only when a second status exists
								// and is closed after it. One value gives "if (testURL.getStatus()
								// == 404)"; two give "if ((testURL.getStatus() == 404) ||
								// (testURL.getStatus() == 500))".
								if (breakInnerLoopConditions[lIdx].getHttpStatus2() != null) hsCond.append("(");
								hsCond.append("testURL.getStatus() == " + breakInnerLoopConditions[lIdx].getHttpStatus1().intValue());
								hsCond.append(")");
								if (breakInnerLoopConditions[lIdx].getHttpStatus2() != null)
								{
									hsCond.append(" || (testURL.getStatus() == " + breakInnerLoopConditions[lIdx].getHttpStatus2().intValue() + ")");
									hsCond.append(")");
								}
						
								helper.println("\t\t" + hsCond.toString());
								helper.println("\t\t{");
								
								// With exec type 1 the URL call is reported as passed before the
								// loop is left, because control then skips whatever would
								// otherwise report it.
								if (execType == 1)
								{
									helper.println("\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
									helper.println("\t\t\tif (debugContent)");
									helper.println("\t\t\t\tlog(testURL);");
								}
								
					            // With code type 1 the check is written straight into the loop
					            // body, so plain continue/break act on the enclosing inner loop.
					            // Otherwise the check sits in code that returns a boolean: it sets
					            // the flag on innerLoopContext and returns true, and the caller
					            // performs the loop action.
					            if (usedCodeType == 1)
					            {
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
											// write code for continue of inner loop: use the 'continue' construct.
											// (note: no insertion of statements to increase the threadStep counter needed,
											//  because the block code will increase the threadStep counter at the start of the
											//  to repeat loop, see enclosing code)
											helper.println("\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
					            			break;
					            			
					            		case 2:
											// write code for break of block loop (use the 'break' construct).
											// (note: no insertion of statement to increase the threadStep counter needed,
											//  because the block code will increase the threadStep counter after the block loop, see enclosing code)
					           				helper.println("\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
					            			break;
					            			
					            		default:
					            			// An action other than continue (1) or break (2) stops
					            			// code generation instead of writing an incomplete
					            			// if-block.
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            }
					            else
					            {
					            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
					            			helper.println("\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
					            			break;
					            			
					            		case 2:
					           				helper.println("\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            	
					        		// True tells the caller that a break or continue flag was set
					        		// for this inner loop.
					        		helper.println("\t\t\treturn true;");
					            }
					            
								helper.println("\t\t}");
								break;
									
							case 2:
								// response text conditions (1 or 2 values, content check with 'contains *** chars constant')
								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");
								
								// The generated code may declare responseContent<callPageIndex>
								// only once per page, or it would not compile because of a
								// duplicate local variable. This map remembers which pages already
								// got the declaration, so later text conditions on the same page
								// reuse it. The map is a field and is not cleared here, so it
								// spans every call on this instance.
								if (! responseContentExtractAsStringCodeGeneratedMap.containsKey(callPageIndex))
								{
									helper.println("\t\tString responseContent" + callPageIndex + " = testURL.getContentString(getCharEncoding());");
									responseContentExtractAsStringCodeGeneratedMap.put(callPageIndex, "1");
								}

								helper.println("\t\tif (responseContent" + callPageIndex + " != null)");
								helper.println("\t\t{");
								StringBuffer textCond = new StringBuffer();
								textCond.append("if (");
								// As with the status codes, this outer parenthesis is opened only
								// for two texts and is closed by the final ")" of the second
								// operand.
								if (breakInnerLoopConditions[lIdx].getResponseText2() != null) textCond.append("(");
								
								// a text of the form "![...]" checks that the text is not contained
								String checkOperator1 = "!=";
								// The converted text is pasted between double quotes in the
								// generated indexOf call, so it must already be valid inside a
								// Java string literal.
								String respText1Str = StringToJava.convert(breakInnerLoopConditions[lIdx].getResponseText1());

								// check all known vars for all text value input fields
	            				ProxySnifferVar[] psvArr = varHandler.getVars();
	            				boolean replaced = true;
								// Replacement repeats until a pass replaces nothing, so a variable
								// whose value itself holds a variable pattern is also resolved
								// before the text goes into the generated code.
								while (replaced)
	        					{
	            					ReplaceVarPattern rvp = new ReplaceVarPattern(respText1Str, psvArr);
	            					respText1Str = rvp.getResult();		// translate
	            					replaced = rvp.varReplaced();
	        					}
								
								// now check for '!' operator in text
								if (respText1Str.trim().startsWith("![") && respText1Str.trim().endsWith("]"))
								{
									checkOperator1 = "==";
					        		str = respText1Str.trim();
					        		str = str.substring(2, str.length() - 1);
					        		respText1Str = str; 	
								}
								
								// The trailing ")" closes the whole if-condition for one text, and
								// only the first operand when a second text follows.
								textCond.append("responseContent" + callPageIndex + ".indexOf(\"" + respText1Str + "\") " + checkOperator1 + " -1)");
								
								if (breakInnerLoopConditions[lIdx].getResponseText2() != null)
								{
									// Response text operator 1 joins the two text checks with OR,
									// and 2 joins them with AND.
									switch (breakInnerLoopConditions[lIdx].getResponseTextOp())
									{
										case 1:
											textCond.append(" || ");
											break;
											
										case 2:
											textCond.append(" && ");
											break;
											
										default:
											break;
									}

									String checkOperator2 = "!=";
									String respText2Str = StringToJava.convert(breakInnerLoopConditions[lIdx].getResponseText2());
									
									replaced = true;
									while (replaced)
		        					{
		            					ReplaceVarPattern rvp = new ReplaceVarPattern(respText2Str, psvArr);
		            					respText2Str = rvp.getResult();		// translate
		            					replaced = rvp.varReplaced();
		        					}
									
									// now check for '!' operator in text
									if (respText2Str.trim().startsWith("![") && respText2Str.trim().endsWith("]"))
									{
										checkOperator2 = "==";
						        		str = respText2Str.trim();
						        		str = str.substring(2, str.length() - 1);
						        		respText2Str = str; 	
									}
									
									textCond.append("(responseContent" + callPageIndex + ".indexOf(\"" + respText2Str + "\") " + checkOperator2 + " -1))");
								}

								helper.println("\t\t\t" + textCond.toString());
								helper.println("\t\t\t{");
								
								if (execType == 1)
								{
									helper.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
									helper.println("\t\t\t\tif (debugContent)");
									helper.println("\t\t\t\t\tlog(testURL);");
								}

					            if (usedCodeType == 1)
					            {
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
											// write code for continue of block loop.
											// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
											helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
					            			break;
					            			
					            		case 2:
											// write code for break of block loop.
											// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					            }
					            else
					            {
					            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
					            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
					            	{
					            		case 1:
					            			helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
					            			helper.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
					            			break;
					            			
					            		case 2:
					           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
					            			helper.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
					            			break;
					            			
					            		default:
					            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
					            	}
					        		helper.println("\t\t\t\treturn true;");
					            }
					            
								helper.println("\t\t\t}");
								helper.println("\t\t}");
								break;
								
							case 4:
								// check a value (either as double number or as text, using a text operator)
								String checkVarName;
								String checkVarValueText;

								helper.println("\t\t");
								helper.println("\t\t// check for " + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[lIdx].getConditionAction()).toLowerCase() + " of inner loop");
								// The check variable name is pasted as a bare identifier into the
								// generated code, so it must name a variable there. The null test
								// keeps the later indexOf/compareTo/number conversion from running
								// on null.
								helper.println("\t\tif (" + breakInnerLoopConditions[lIdx].getCheckVarName() + " != null)");
								helper.println("\t\t{");
								
								checkVarName = breakInnerLoopConditions[lIdx].getCheckVarName();
								checkVarValueText = StringToJava.convert(breakInnerLoopConditions[lIdx].getCheckVarValueText());
								
								// check for vars to be replaced with the value of this vars (#variable#)
	        					psvArr = varHandler.getVars();
	        					replaced = true;
	        					
								while (replaced)
	        					{
	            					ReplaceVarPattern rvp = new ReplaceVarPattern(checkVarValueText, psvArr);
	            					checkVarValueText = rvp.getResult();		// translate
	            					replaced = rvp.varReplaced();
	        					}
								
								// condition 10 is a plain "contains text" check, all others are compare operators
	        					if (breakInnerLoopConditions[lIdx].getCheckVarValueCondition() != 10)
	        					{
									// The text is emitted as a local in the generated code, whose
									// block scope keeps it apart from other checks on the same
									// page.
									helper.println("\t\t\tString checkVarValueText = \"" + checkVarValueText + "\";");
									helper.println("\t\t\tConvertToDoubleNumber testDoubleNumber1 = new ConvertToDoubleNumber(" + breakInnerLoopConditions[lIdx].getCheckVarName() + ");");
									helper.println("\t\t\tConvertToDoubleNumber testDoubleNumber2 = new ConvertToDoubleNumber(checkVarValueText);");
									// A number compare is used only when both sides parse as
									// numbers; otherwise the generated code compares strings.
									// Example: "10" against "9" is greater as numbers, but less by
									// compareTo.
									helper.println("\t\t\tif (testDoubleNumber1.isNumber() && testDoubleNumber2.isNumber())");
									helper.println("\t\t\t{");
									helper.println("\t\t\t\t// perform a number check");
									helper.println("\t\t\t\tdouble doubleValue1 = testDoubleNumber1.getValue();");
									helper.println("\t\t\t\tdouble doubleValue2 = testDoubleNumber2.getValue();");

									// One operator serves both branches, e.g. ">" becomes
									// "doubleValue1 > doubleValue2" and "stringCompareResult > 0".
									String checkVarOperator = BreakInnerLoopCondition.checkVarValueConditionToJavaCode(breakInnerLoopConditions[lIdx].getCheckVarValueCondition());
									
									helper.println("\t\t\t\tif (doubleValue1 " + checkVarOperator + " doubleValue2)");
									helper.println("\t\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t\t}");
									helper.println("\t\t\t}");

									helper.println("\t\t\telse");
									helper.println("\t\t\t{");
									helper.println("\t\t\t\t// perform a string check");
									helper.println("\t\t\t\tint stringCompareResult = " + checkVarName + ".compareTo(\"" + checkVarValueText + "\");");
									
									helper.println("\t\t\t\tif (stringCompareResult " + checkVarOperator + " 0)");
									helper.println("\t\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t\t}");
									helper.println("\t\t\t}");
								}
								else
								{
		        					// perform a simple string compare
									String checkVarOperator = "!=";
									String checkVarValueText2 = checkVarValueText;
									
									// check for '!' char
									if (checkVarValueText2.trim().startsWith("![") && checkVarValueText2.trim().endsWith("]"))
									{
										checkVarOperator = "==";
		        						checkVarValueText2 = checkVarValueText2.trim();
		        						checkVarValueText2 = checkVarValueText2.substring(2, checkVarValueText2.length() - 1);
									}

									helper.println("\t\t\tString checkVarValueText = \"" + checkVarValueText2 + "\";");
		        					
									helper.println("\t\t\tif (" + breakInnerLoopConditions[lIdx].getCheckVarName() + ".indexOf(checkVarValueText) " + checkVarOperator + " -1)");
									helper.println("\t\t\t{");
									
									if (execType == 1)
									{
										helper.println("\t\t\t\tsetPassed(performanceData, threadStep, testURL);\t\t// report url call always as passed in this case");
										helper.println("\t\t\t\tif (debugContent)");
										helper.println("\t\t\t\t\tlog(testURL);");
									}

						            if (usedCodeType == 1)
						            {
										switch (breakInnerLoopConditions[lIdx].getConditionAction())
										{
											case 1:
												// write code for continue of block loop.
												// (note: the threadStep counter will be updated at the start inside the block loop, see enclosing code)
												helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
												helper.println("\t\t\t\tcontinue;\t\t// note: the threadStep counter will be updated at the start inside this inner loop");
												break;
					            			
											case 2:
												// write code for break of block loop.
												// (note: the threadStep counter will be updated after the block loop, see enclosing code)
					           					helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
												helper.println("\t\t\t\tbreak;\t\t// note: the threadStep counter will be updated after the end of this inner loop");
												break;
					            			
											default:
												throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
										}
									}
									else
						            {
						            	// write code to set the currently executed block loop break/continue context with the proper flag and return true
						            	switch (breakInnerLoopConditions[lIdx].getConditionAction())
						            	{
						            		case 1:
						            			helper.println("\t\t\t\tlog(\"   - continue of inner loop\");");
						            			helper.println("\t\t\t\tinnerLoopContext.setContinueLoopFlag(true);");
						            			break;
						            			
						            		case 2:
						           				helper.println("\t\t\t\tlog(\"   - break of inner loop\");");
						            			helper.println("\t\t\t\tinnerLoopContext.setBreakLoopFlag(true);");
						            			break;
						            			
						            		default:
						            			throw new RuntimeException("*** internal error: invalid value for breakInnerLoopCondition[y].getConditionAction() ***");
						            	}
						        		helper.println("\t\t\t\treturn true;");
						            }
									
									helper.println("\t\t\t}");
								}

								helper.println("\t\t}");
								break;
								
							// Condition types other than 1, 2 and 4 write no code here.
							default:
								break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Write method to get the current execution step of one thread
	 * @param writer
	 */
	private void writeThreadStepMethod(PrintWriter writer)
	{
		writer.println("");
		writer.println("");
		writer.println("");
		writer.println("\t/**");
		writer.println("\t * internal method: get the current execution step (URL) of one thread.");
		writer.println("\t */");
		// The generated class must declare a threadStep field, because this accessor returns it
		// unchanged.
		writer.println("\tpublic int getExecutionStep()");
		writer.println("\t{");
		writer.println("\t\treturn threadStep;");
		writer.println("\t}");
	}
	
}

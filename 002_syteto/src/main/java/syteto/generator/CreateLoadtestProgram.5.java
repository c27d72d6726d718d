package syteto.generator;

import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import java.io.PrintWriter;
import java.util.Vector;

public class CreateLoadtestProgram
{
	// ------------------------
	// --- primitive values ---
	// ------------------------
	
	// URL code structure model number
	// 2 => always call sub-methods for a page code
	private int codeStructureModel = 1;

	// ----------------------------
	// --- inner loop structure ---
	// ----------------------------
	
	// inner loop stack
	private InnerLoopStack innerLoopStack = null;

	// -------------------------
	// --- screenshot images ---
	// -------------------------
	
	// collection of ScreenshotImageElement objects
	private Vector pageBreakScreenshotImageVector = new Vector();	
	
	// -------------------------------
	// --- write virtual first page break ---
	// -------------------------------
	
	private void writeVirtualFirstPageBreak(PrintWriter writerTestCase,
                                            int pagecount)
	{
		// create single empty lines for better readability of loadtest program code
		writerTestCase.println("");
		writerTestCase.println("");
		writerTestCase.println("");

		// write code
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "// --- VIRTUAL PAGE #0 ---");
		    // At depth 0 no loop context variable exists in the generated code, so a fresh
		    // InnerLoopContext is passed.
		    if(innerLoopStack.getDepth() == 0)
		    {
		    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecount + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
		    }
		    else
		    {
		    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecount + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
		    }
		    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "return false;");
		    
		    // continue and break are emitted only inside an inner loop, since outside a loop they
		    // would not compile. The continue flag is cleared first, so the next iteration does
		    // not skip again.
		    if(innerLoopStack.getDepth() > 0)
		    {
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "{");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "continue;");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "}");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
				writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "break;");
		    }
	}
	
	// ------------------------------
	// --- write page break record ---
	// ------------------------------
	
	private void writeRecordPageBreak(PrintWriter writerTestCase,
                                      int recordIndex,
                                      int pagecounter,
                                      ProxyDataRecord dataRecord,
                                      HttpPageBreak httpPageBreak,
                                      int urlcount)
	{
		// remember screenshot image
		if(httpPageBreak.getScreenshotImage() != null)
		{
			pageBreakScreenshotImageVector.addElement(new ScreenshotImageElement(pagecounter, httpPageBreak.getScreenshotImage()));
		}
		
		// create page title
		String currPageBreakStartComment = httpPageBreak.getComment();
		// A null comment becomes empty, so the title never contains "null".
		if(currPageBreakStartComment == null)
		{
			currPageBreakStartComment = "";
		}
		String tempPageTitle = "# Page #" + pagecounter + ": " + currPageBreakStartComment;
		
		// The underline grows to the unescaped title length. For example, "# Page #3: " is 11
		// chars, giving "# " plus 9 dashes.
		String decoString = "# ";
		while(decoString.length() < tempPageTitle.length()) decoString = decoString + "-";
		
		String javaPageTitle = StringToJava.convert(tempPageTitle);
		
		// create single empty lines for better readability of loadtest program code
		writerTestCase.println("");
		writerTestCase.println("");
		writerTestCase.println("");
		
		// write code
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "// --- PAGE BREAK: " + "Test [" + recordIndex + "] ---");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log(\"" + javaPageTitle + "\");");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log(\"" + decoString + "\");");
		
		String delaySecondsString = "";
		// A literal think time is already in milliseconds. A variable holds seconds, so the
		// generated code multiplies by 1000, because param #4 of setPageBreak is milliseconds.
		if(httpPageBreak.getDelaySecondsVarName() == null)
		{
			// thinktime not configured as variable
			delaySecondsString = "" + httpPageBreak.getDelayMillis(); 
		}
		else
		{
			// thinktime configured as variable
			delaySecondsString = "Long.valueOf(" + httpPageBreak.getDelaySecondsVarName() + ").longValue() * 1000";
		}
		
		String screenshotParameter = "";
		if(httpPageBreak.getScreenshotImage() != null)
		{
			// This names a generated screenshot variable by page number, matching the element
			// stored for the same pagecounter above.
			screenshotParameter = ", page" + pagecounter + "Screenshot";
		}		
		// substring(2) drops the "# " prefix added to the title above.
		writerTestCase.println(
				innerLoopStack.getTabs()+"\t\t" + "threadStep = setPageBreak(performanceData, threadStep, \"" +
				javaPageTitle.substring(2) + "\", " +
				delaySecondsString + ", " +
				httpPageBreak.getRandomization() + ", " +
				dataRecord.getMaxAcceptableResponseTime() +
				screenshotParameter + ");" +
				"\t\t" + "// hint: param #4 is the user's think time in milliseconds" +
				", param #5 is randomness of the user's think time in percent (+/- 0..100%)" +
				", param #6 is the maximum acceptable response time in milliseconds (-1 = not configured)");
		writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "log();");
		
		// always: use URL sub-methods for page code
		if(codeStructureModel == 2)
		{
			// lets add common sub-method calls
			int subpage = urlcount / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;          // without modulo!
			// Same ceiling division as in writeLargeMethods. For example, 120 URLs with a limit of
			// 50 give 3 calls. With zero URLs, one call is still made, matching the single empty
			// method written there.
			if((urlcount%ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) > 0) subpage++; 	  // one more sub-method for the remaining urls
			if(subpage == 0) subpage = 1;                                                     // paranoia, even no urls should work
			
			// create single empty lines for better readability of loadtest program code
			writerTestCase.println("");
			
			// write code
			for(int i=0; i<subpage; i++)
			{
				String subMethodCounter = "";
				if(i > 0) subMethodCounter = "_" + i;
				
				if(innerLoopStack.getDepth() == 0)
			    {
			    	writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecounter + subMethodCounter + "(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))");
			    }
			    else
			    {
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (!executePage_" + pagecounter + subMethodCounter + "(totalLoopCounter, loopPluginContext, " + innerLoopStack.getInnerLoopContextVarVame() + ", httpLogVectorObject))");
			    }
			    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "return false;");

			    if(innerLoopStack.getDepth() > 0)
			    {
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getContinueLoopFlag())");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "{");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "" + innerLoopStack.getInnerLoopContextVarVame() + ".setContinueLoopFlag(false);");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "continue;");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "}");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t" + "if (" + innerLoopStack.getInnerLoopContextVarVame() + ".getBreakLoopFlag())");
				    writerTestCase.println(innerLoopStack.getTabs()+"\t\t\t" + "break;");
			    }
			}
		}
	}	

	// --------------------------------
	// --- write large record method ---
	// --------------------------------
	
	private void writeLargeMethods(PrintWriter writerTestCase,
	                              Vector urlVector)
	{
		// Element i must hold the code of page i, because the methods are named executePage_i and
		// the page break writers call them by page counter, page 0 included.
		for(int i=0;i<urlVector.size();i++)
		{
			String methodCode = (String)urlVector.elementAt(i);
			String[] urlCalls = splitUrlsInCode(methodCode);
			// Ceiling division. If MAX_URL_CALLS_PER_SUBPAGE is 50, 120 calls give 2, plus 1 for
			// the remaining 20, so 3 methods. This count must match the one computed from urlcount
			// in writeRecordPageBreak, or the generated calls name methods that don't exist.
			int submethodCount = urlCalls.length / ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;   // without modulo!
			if((urlCalls.length%ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE) > 0) submethodCount++; 		 // one more sub-method for the remaining urls
			if(submethodCount == 0) submethodCount = 1;                                          // paranoia, even no urls should work

			for(int k=0; k<submethodCount;k++)
			{
				String subMethodCounter = "";
				// The first fragment has no suffix and later ones get "_1", "_2"…, the same names
				// writeRecordPageBreak emits.
				if(k > 0) subMethodCounter = "_" + k;
				
				// create single empty lines for better readability of loadtest program code
				writerTestCase.println("");
				writerTestCase.println("");
				writerTestCase.println("\t/**");
				writerTestCase.println("\t * Recorded http requests of page #" + i + subMethodCounter + ".");   
				writerTestCase.println("\t *");
				writerTestCase.println("\t * @return  true:  method successful completed.");
				writerTestCase.println("\t *          false: method/loop failed.");
				writerTestCase.println("\t */");
				writerTestCase.println("\tboolean executePage_" + i + subMethodCounter + "(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception");
				writerTestCase.println("\t{");
				if(k > 0)
				{
					// The fragment number is 1-based while the suffix uses k. For example, k=1
					// gives "_1" and "fragment 2 of 3".
					String comment = "// ... continuing page #" + i + " (fragment " + (k+1) + " of " + submethodCount + ")";
					String decoString = "// ";
					while(decoString.length() < comment.length()) decoString = decoString + "-";
					writerTestCase.println("\t\t" + comment);
					writerTestCase.println("\t\t" + decoString);  
				}
				// Fragment k takes calls k*MAX up to (k+1)*MAX exclusive. The break ends the last,
				// partial fragment early.
				for(int m=k*ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;m<(k*ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE)+ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE;m++)
				{
					if(m >= urlCalls.length)
					{
						break;
					}
					writerTestCase.println(urlCalls[m]);
				}
				writerTestCase.println("");
				writerTestCase.println("\t\t// all http requests of page #" + i + subMethodCounter + " successful done");
				writerTestCase.println("\t\treturn true;");
				writerTestCase.println("\t}");
			}
		}
	}
	
	// split methodCode in a String array of single URL request commands
	// hint: the code of every single URL request is terminated by the tag "\r\n// {#$!+&*&+!$#}" ...
	//       this tag splits the code in a String array of single URL request commands without analyzing the code;
	//       text after the last tag is not returned
	private String[] splitUrlsInCode(String methodCode)
	{
		Vector urlCodeElements = new Vector();
		
		int startIndex = 0;
		// Text after the last tag is never returned, so a fragment without a trailing tag is
		// dropped, and code with no tag at all gives an empty array. Two adjacent tags yield an
		// empty string element.
		int index = methodCode.indexOf("\r\n// {#$!+&*&+!$#}", startIndex);
		while(index != -1)
		{
			urlCodeElements.addElement(methodCode.substring(startIndex, index));
			
			startIndex = index + "\r\n// {#$!+&*&+!$#}".length();
			index = methodCode.indexOf("\r\n// {#$!+&*&+!$#}", startIndex);
		}
		String[] result = new String[urlCodeElements.size()];
		for(int i=0; i<urlCodeElements.size(); i++)
		{
			result[i] = (String) urlCodeElements.elementAt(i);
		}
		return result;
	}
}

package syteto.webadmininterface;

import syteto.utils.PerformanceData;

/**
 * The response time percentile diagram of a URL call (key, urlTargetIndex), drawn as the one of a
 * page, with the URL sampling rate; download=1 names the file after the URL index.
 */
public class AnalyseLoadtestResultUrlPercentileImageWeblet extends AnalyseLoadtestResultPagePercentileImageWeblet
	{

	String getTitle(PerformanceData performanceDataObj)
		{
		return "URL Response Time Percentile - "+performanceDataObj.getPercentileUrlSamplingRate()+"% Sampling Rate";
		}

	String getDownloadNamePart(PerformanceData performanceDataObj,int urlTargetIndex)
		{
		return "_URL_"+urlTargetIndex;
		}

	}

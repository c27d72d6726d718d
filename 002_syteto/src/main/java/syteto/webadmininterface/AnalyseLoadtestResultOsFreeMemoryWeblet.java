package syteto.webadmininterface;

/**
* The diagram of the free memory that the operating system data collection of a load test recorded on a
* host (osDataIndex of the result's OsDataCollections), as a GenericTimeDiagram of the default size
* that the result details page reserves for it.
*/
public class AnalyseLoadtestResultOsFreeMemoryWeblet extends GenericTimeDiagram
{
}

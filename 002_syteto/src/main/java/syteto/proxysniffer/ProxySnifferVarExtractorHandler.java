package syteto.proxysniffer;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Operations on lists of var extractors.
 */
public class ProxySnifferVarExtractorHandler {

    /** Sorts the extractors by the unique key of their var source (stable for equal keys). */
    public static void sortByVarSourceKey(ProxySnifferVarExtractorDataInstance[] extractors) {
        Arrays.sort(extractors, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((ProxySnifferVarExtractorDataInstance) o1).getVarSourceKey().compareTo(((ProxySnifferVarExtractorDataInstance) o2).getVarSourceKey());
            }
        });
    }
}

package syteto.amf;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * Pairs the simple values that AMF requests send with the AMF responses that carry the same
 * value. Requests are added first (one element per key and value, from the first request in
 * display order), then responses: an element takes the first response (in display order) that
 * carries its value under any key.
 */
public class AmfVarFinderMap {

    private Vector elements = new Vector();
    private HashMap elementByKeyAndValue = new HashMap();

    public void addAmfRequest(final int displayIndex, final long dataRecordId, final boolean bodiesSection, AmfBodies bodies) {
        bodies.walk(new AmfBodies.Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                if (!element.isSimpleDataType()) {
                    return;
                }
                String mapKey = key + "\u0000" + element.getSimpleValueAsString();
                AmfVarFinderMapElement mapElement = (AmfVarFinderMapElement) elementByKeyAndValue.get(mapKey);
                if (mapElement == null || mapElement.getFirstRequestDisplayIndex() > displayIndex) {
                    if (mapElement != null) {
                        elements.removeElement(mapElement);
                    }
                    mapElement = new AmfVarFinderMapElement(key, displayIndex, dataRecordId, bodiesSection, element);
                    elementByKeyAndValue.put(mapKey, mapElement);
                    elements.addElement(mapElement);
                }
            }
        });
    }

    public void addAmfResponse(final int displayIndex, final long dataRecordId, final boolean bodiesSection, AmfBodies bodies) {
        bodies.walk(new AmfBodies.Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                if (!element.isSimpleDataType()) {
                    return;
                }
                for (int i = 0; i < elements.size(); i++) {
                    AmfVarFinderMapElement mapElement = (AmfVarFinderMapElement) elements.elementAt(i);
                    if (mapElement.getAmfRequestDataInstance().getSimpleValueAsString().equals(element.getSimpleValueAsString())
                        && (mapElement.getFirstResponseDisplayIndex() == -1 || mapElement.getFirstResponseDisplayIndex() > displayIndex)) {
                        mapElement.setResponse(displayIndex, dataRecordId, bodiesSection, treeKey, element);
                    }
                }
            }
        });
    }

    public AmfVarFinderMapElement[] getMapElements() {
        AmfVarFinderMapElement[] result = new AmfVarFinderMapElement[elements.size()];
        elements.copyInto(result);
        return result;
    }

    public static void sortMapElementsByFirstRequestDisplayIndex(AmfVarFinderMapElement[] mapElements) {
        Arrays.sort(mapElements, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((AmfVarFinderMapElement) o1).getFirstRequestDisplayIndex() - ((AmfVarFinderMapElement) o2).getFirstRequestDisplayIndex();
            }
        });
    }
}

package syteto.amf;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * All values of an AMF section as a flat list.
 */
public class AmfTreeFlatMap {

    private Vector elements = new Vector();

    public AmfTreeFlatMap(AmfBodies bodies) {
        bodies.walk(new AmfBodies.Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                elements.addElement(new AmfFlatMapElement(key, element));
            }
        });
    }

    public AmfFlatMapElement[] getElements() {
        AmfFlatMapElement[] result = new AmfFlatMapElement[elements.size()];
        elements.copyInto(result);
        return result;
    }

    public static void sortById(AmfFlatMapElement[] elements) {
        Arrays.sort(elements, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((AmfFlatMapElement) o1).getElement().getId() - ((AmfFlatMapElement) o2).getElement().getId();
            }
        });
    }
}

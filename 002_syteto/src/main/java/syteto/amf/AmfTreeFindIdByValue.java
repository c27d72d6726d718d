package syteto.amf;

import java.util.Vector;

/**
 * Finds the simple values of an AMF section that equal a text: their ids and keys, in the order
 * of the data.
 */
public class AmfTreeFindIdByValue {

    private Vector ids = new Vector();
    private Vector keys = new Vector();

    public AmfTreeFindIdByValue(AmfBodies bodies, final String value) {
        bodies.walk(new AmfBodies.Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                if (element.isSimpleDataType() && element.getSimpleValueAsString().equals(value)) {
                    ids.addElement(new Integer(element.getId()));
                    keys.addElement(key);
                }
            }
        });
    }

    public int[] getResultIds() {
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) ids.elementAt(i)).intValue();
        }
        return result;
    }

    public String[] getResultKeys() {
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }
}

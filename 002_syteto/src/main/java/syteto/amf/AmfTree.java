package syteto.amf;

import syteto.webadmininterface.DataRecordResponseContentAmfDisplay;

/**
 * Walks the values of an AMF section and hands each, with its tree key and depth, to a display
 * that writes it; a second display gives the link that lets the user extract a simple value into
 * a var (or null for no link).
 */
public class AmfTree {

    private DataRecordResponseContentAmfDisplay display;
    private DataRecordResponseContentAmfDisplay linkDisplay;

    public AmfTree(DataRecordResponseContentAmfDisplay display, DataRecordResponseContentAmfDisplay linkDisplay) {
        this.display = display;
        this.linkDisplay = linkDisplay;
    }

    /** Displays every value of the section; treeKeyPrefix goes before each tree key. */
    public void displayTree(AmfBodies bodies, final String treeKeyPrefix) {
        bodies.walk(new AmfBodies.Visitor() {
            public void visit(String treeKey, String key, AmfDataInstance element, int depth) {
                String fullTreeKey = treeKeyPrefix + treeKey;
                String link = element.isSimpleDataType() ? linkDisplay.getVarExtractLink(fullTreeKey, element) : null;
                display.displayElement(fullTreeKey, element, depth, link);
            }
        });
    }
}

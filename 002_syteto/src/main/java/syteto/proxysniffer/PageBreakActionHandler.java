/*
 * Keeps page break actions in a hashtable keyed by each action's unique key, and adds typed add,
 * update, lookup and delete methods on top of the inherited map. Inner loops are the actions whose
 * action type is 1; they are found by scanning all stored values and are then cast to
 * PageBreakActionInnerLoop. The two cleanup methods drop inner loops, or single break conditions
 * inside them, whose page break ids or test data variable names are not in the given recording.
 * writeObject and readObject stream the whole set as a marker string, a count, and then a type
 * code plus the action's own data for each entry, so both must keep this order.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Encapsules the management for PageBreakActionDataInstance.
 */
public class PageBreakActionHandler extends Hashtable {

    /**
     * Only inserts when the key is free. If an action with the same unique key is already stored,
     * that one is kept unchanged and returned instead of the argument, so callers should go on
     * with the returned instance.
     */
    public PageBreakActionDataInstance addPageBreakAction(PageBreakActionDataInstance pageBreakActionDataInstance) {
        Object newPageBreakActionDataInstance = get(pageBreakActionDataInstance.getUniqueKey());
        if (newPageBreakActionDataInstance == null) {
            put(pageBreakActionDataInstance.getUniqueKey(), pageBreakActionDataInstance);
            return pageBreakActionDataInstance;
        } else { // PageBreakActionDataInstance Instance already exists
            return (PageBreakActionDataInstance)newPageBreakActionDataInstance;
        }
    }

    /**
     * Replaces an existing entry under the same unique key. Unlike addPageBreakAction it refuses
     * new keys and throws a RuntimeException when no entry is stored yet.
     */
    public void updatePageBreakAction(PageBreakActionDataInstance pageBreakActionDataInstance) {
        Object newPageBreakActionDataInstance = get(pageBreakActionDataInstance.getUniqueKey());
        if (newPageBreakActionDataInstance == null) {
            throw new RuntimeException("Invalid Unique Key - No (old) Data Instance"); 
        } else { // PageBreakActionDataInstance Instance exists and is updated
            put(pageBreakActionDataInstance.getUniqueKey(), pageBreakActionDataInstance);
        }
    }

    public PageBreakActionDataInstance getPageBreakAction(String uniqueKey) {
        return (PageBreakActionDataInstance)get(uniqueKey);
    }
    
    public void deletePageBreakAction(String uniqueKey) {
        remove(uniqueKey);
    }
    
    /**
     * Copies the current values into a typed array. The order follows the hashtable's iteration
     * order, not insertion order, and an empty handler yields a zero-length array.
     */
    public PageBreakActionDataInstance[] getPageBreakActions() {
        Object[] objs = values().toArray();
        PageBreakActionDataInstance[] pageBreakActionDataInstances = new PageBreakActionDataInstance[objs.length];
        for (int i=0; i<objs.length; i++) {
            pageBreakActionDataInstances[i] = (PageBreakActionDataInstance)objs[i];
        }
        return pageBreakActionDataInstances;
    }
    
    /**
     * Matches both the action type and the key by scanning every value rather than doing a direct
     * get. An entry stored under the key but with another action type therefore yields null, just
     * like a missing key.
     */
    public PageBreakActionInnerLoop getPageBreakActionInnerLoop(String uniqueKey) {
        Object[] objs = values().toArray();
        for (int i=0; i<objs.length; i++) {
          // action type 1 = inner loop
          if (((PageBreakActionDataInstance)objs[i]).getActionType() == 1 &&
              ((PageBreakActionDataInstance)objs[i]).getUniqueKey().compareTo(uniqueKey) == 0) {
            return (PageBreakActionInnerLoop)objs[i];
          }
        }
        return null;
    }
    
    /**
     * Collects the type 1 actions into a Vector first, because their count is unknown until the
     * scan ends, and then copies them into an exactly sized array.
     */
    public PageBreakActionInnerLoop[] getPageBreakActionsInnerLoops() {
        java.util.Vector v = new java.util.Vector();
        Object[] objs = values().toArray();
        for (int i=0; i<objs.length; i++) {
          // action type 1 = inner loop
          if (((PageBreakActionDataInstance)objs[i]).getActionType() == 1) {
            v.addElement(objs[i]);
          }
        }
        PageBreakActionInnerLoop[] pageBreakActionInnerLoops = new PageBreakActionInnerLoop[v.size()];
        for (int i=0; i<v.size(); i++) {
          pageBreakActionInnerLoops[i] = (PageBreakActionInnerLoop)v.elementAt(i);
        }
        return pageBreakActionInnerLoops;
    }
    
    // cleanup the inner loops: according to recorded web pages
    public int cleanupPageBreakActionsInnerLoops(long[] pageBreakIds, String[] varNames) {
      int deletedElements = 0;
      // Works on a snapshot array taken before any deletion, so removing entries from the
      // hashtable inside the loop does not disturb the iteration. An inner loop is removed in
      // three cases: its start or end page break id is not in pageBreakIds; its loop type is
      // LOOP_TYPE_VAR and its iterations variable name is null or not in varNames; or pacing is
      // enabled with PACING_TYPE_VAR and its pacing variable name is null or not in varNames.
      PageBreakActionInnerLoop[] pageBreakActionsInnerLoops =
          getPageBreakActionsInnerLoops();
      for (int i=0; i<pageBreakActionsInnerLoops.length; i++) {
        // now check the start id
        boolean start = false;
        for (int ii=0; ii<pageBreakIds.length; ii++) {
          if (pageBreakActionsInnerLoops[i].getStartPageBreakId() ==
              pageBreakIds[ii]) {
            start = true;
            break;
          }
        }
        // now check the end id
        boolean end = false;
        for (int ii=0; ii<pageBreakIds.length; ii++) {
          if (pageBreakActionsInnerLoops[i].getEndPageBreakId() ==
              pageBreakIds[ii]) {
            end = true;
            break;
          }
        }
        // if either id is not in pageBreakIds[] then delete
        if (start == false || end == false) {
          // Deleting does not end this iteration. The variable checks below still run on the same
          // snapshot element, and removing a key that is already gone leaves the table unchanged.
          deletePageBreakAction(pageBreakActionsInnerLoops[i].getUniqueKey());
          ++deletedElements;
        }

        if (pageBreakActionsInnerLoops[i].getLoopType() == PageBreakActionInnerLoop.LOOP_TYPE_VAR) {
          // if iterations are transfered by Test Data Variable => check it
          boolean existsVar = false;
          String varIterationsVarName = pageBreakActionsInnerLoops[i].
              getVarIterationsVarName();
          // A null variable name leaves existsVar false, so the loop is treated like one whose
          // variable is missing. Example: the name "count" with varNames {"user","count"} matches
          // at index 1, and the loop is kept.
          if (varIterationsVarName != null) {
            for (int ii = 0; ii < varNames.length; ii++) {
              if (varIterationsVarName.compareTo(varNames[ii]) == 0) {
                existsVar = true;
                break;
              }
            }
          }
          // if varname does not exists then delete
          if (existsVar == false) {
            deletePageBreakAction(pageBreakActionsInnerLoops[i].getUniqueKey());
            ++deletedElements;
          }
        }

        // pacing time taken from a Test Data Variable => check it
        if (pageBreakActionsInnerLoops[i].isEnablePacing() &&
            pageBreakActionsInnerLoops[i].getPacingType() == PageBreakActionInnerLoop.PACING_TYPE_VAR) {
          boolean existsVar = false;
          String varPacingTimeVarName = pageBreakActionsInnerLoops[i].
              getVarPacingTimeVarName();
          if (varPacingTimeVarName != null) {
            for (int ii = 0; ii < varNames.length; ii++) {
              if (varPacingTimeVarName.compareTo(varNames[ii]) == 0) {
                existsVar = true;
                break;
              }
            }
          }
          if (existsVar == false) {
            deletePageBreakAction(pageBreakActionsInnerLoops[i].getUniqueKey());
            ++deletedElements;
          }
        }
      }
      return deletedElements;
    }

    // cleanup Break Loop Conditions: according to recorded web pages
    public static void cleanupBreakInnerLoopConditions(Vector pageBreakDataRecords, String[] varNames) {
      // Used as a set of record ids: only containsKey is called, and the Integer value is never
      // read. The ids come from every record in the vector, not only from page breaks, so a
      // condition pointing at any recorded record passes the id checks.
      HashMap vPageBreakDataRecordIds = new HashMap();
      
      // fill vPageBreakDataRecordIds with Id of each pageBreakRecord
      for (int i=0; i<pageBreakDataRecords.size(); i++) {
        vPageBreakDataRecordIds.put(new Long(((ProxyDataRecord)pageBreakDataRecords.elementAt(i)).getId()), new Integer(1));
      }

      // parse all Inner Loops in all page breaks
      for (int i=0; i<pageBreakDataRecords.size(); i++) {
        ProxyDataRecord pageBreakRec = (ProxyDataRecord)pageBreakDataRecords.elementAt(i);
        // Only page break records carry a handler with inner loops; the other records only
        // contributed their ids above.
        if (pageBreakRec.isDataTypePageBreak()) {
          PageBreakActionInnerLoop[] innerLoops = pageBreakRec.getHttpPageBreak().getPageBreakActionHandler().
                getPageBreakActionsInnerLoops();
          // for each Inner Loop => cleanup according to page breaks and Test Data Variables!
          for (int l=0; l<innerLoops.length; l++) {
            BreakInnerLoopCondition[] bilc = innerLoops[l].getBreakInnerLoopConditions();
            Vector v_bilc_tmp = new Vector(); // store all conditionsIds to be deleted

            // A condition is marked for deletion in three cases: its page break record id is not
            // among the collected ids; its test data record id is not among them; or it is a
            // before-call or after-call variable condition whose check variable is not in
            // varNames.
            for (int j=0; j < bilc.length; j++) {
              boolean delete = false;
              if (vPageBreakDataRecordIds.containsKey(new Long(bilc[j].getPageBreakDataRecordId())) == false) {
                delete = true; // invalid pageBreakRecId
              }
              if (vPageBreakDataRecordIds.containsKey(new Long(bilc[j].getTestDataRecordId())) == false) {
                delete = true; // invalid test data record id
              }
              // now check Test Data Variables (condition types 3 and 4)
              if (bilc[j].getConditionType() == BreakInnerLoopCondition.CONDITION_TYPE_VAR_BEFORE_CALL ||
                  bilc[j].getConditionType() == BreakInnerLoopCondition.CONDITION_TYPE_VAR_AFTER_CALL) {
                boolean existsVar = false;
                for (int ii = 0; ii < varNames.length; ii++) {
                  if (varNames[ii].compareTo(bilc[j].getCheckVarName()) == 0) {
                    existsVar = true;
                    break;
                  }
                }
                // if vname does not exists the delete mark it!
                if (existsVar == false) {
                  delete = true;
                }
              }

              if (delete == true) {
                // add to vector that wehe deleted this BreakInnerLoopCondition
                v_bilc_tmp.addElement(new Long(bilc[j].getConditionId()));
              }
            } // for each condition

            // throw out not wanted conditions
            for (int j=0; j<v_bilc_tmp.size(); j++) {
              // Removal runs only after every condition of this loop has been checked, so the scan
              // over bilc is not affected by the deletions. Conditions are removed by their
              // condition id.
              innerLoops[l].deleteBreakInnerLoopCondition((Long)v_bilc_tmp.elementAt(j));
            }
          } // for all Inner Loops within a page break

        } // if page break
      }

    }

    /**
     * Writes a fixed marker string, then the entry count, then for each entry its action type
     * followed by the entry's own fields. readObject depends on exactly this order.
     */
    public void writeObject(DataOutputStream out) throws IOException {
      ObjectTransfer.writeObjectString(out, "V4.6-Z");

      PageBreakActionDataInstance[] data = getPageBreakActions();
      out.writeInt(data.length);
      for (int i=0; i<data.length; i++) {
        out.writeInt(data[i].getActionType());
        data[i].writeObject(out);
      }
    }

    public void readObject(DataInputStream in) throws IOException {
      ObjectTransfer.readObjectString(in);
      PageBreakActionDataInstance pbad = null;
      int size = in.readInt();
      for (int i=0; i<size; i++) {
        // The action type written before each entry decides which class is instantiated before its
        // own fields are read. Only type 1, the inner loop, is handled.
        int type = in.readInt();
        pbad = null;
        switch (type) {
          case 1: // inner loop
            pbad = new PageBreakActionInnerLoop();
            break;
          default:
            break;
        }
        pbad.readObject(in);
        // Goes through addPageBreakAction, so when the key is already present the stored instance
        // is kept and the one just read is dropped.
        addPageBreakAction(pbad);
      }
    }


}

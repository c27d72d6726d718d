package syteto.webadmininterface;

import java.util.Vector;

/**
* The result of AutoVarHandler.matchRequests: the requests whose value an earlier response
* provides (successful) and those whose value no earlier response shows (failed); both hold
* AutoVarHandlerAssignItem objects.
*/
public class AutoVarHandlerMatchRequestsInfo {

  private Vector successfulAssignItemVector = new Vector();
  private Vector failedAssignItemVector = new Vector();


  public Vector getSuccessfulAssignItemVector() {
    return successfulAssignItemVector;
  }

  public Vector getFailedAssignItemVector() {
    return failedAssignItemVector;
  }

}

package syteto.appserver;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/** Test weblet: displays the directory tree of the parameters top, select and trash. */
public class DirectoryTreeTestWeblet implements HttpdWebletInterface {

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    DirectoryLookupHtmlTree tree = new DirectoryLookupHtmlTree(request, response, request.getParameter("top"), "#81B5E5");
    tree.setSelectUrlAction("/nav");
    tree.setSelectDir(request.getParameter("select"));
    tree.setTrashDir(request.getParameter("trash"));
    tree.addHiddenParam("action", "multiMoveDo");
    tree.display();
  }
}

package syteto.femtowebserver.httpd;

/** Test weblet: writes its parameters, its upload file and whether a session exists. */
public class EchoWeblet implements HttpdWebletInterface
  {
    public void execute (HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
      {
        response.setContentType ("text/plain");
        for (String name : request.getParameterNames ())
          response.println (name + "=" + request.getParameter (name));
        response.println ("n=" + request.getParameterAsInt ("n") + " missing=" + request.getParameterAsInt ("missing") + "/" + request.getParameterString ("missing") + "/" + request.getParameter ("missing"));
        HttpUploadFile file = request.getUploadFile ("file");
        if (file != null)
          response.println ("file " + file.getUploadFilename () + ": " + new String (file.getData (), "ISO-8859-1"));
        response.println ("session=" + (request.getSession () != null));
      }
  }

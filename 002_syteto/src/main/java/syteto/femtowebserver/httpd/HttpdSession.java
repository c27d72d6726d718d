package syteto.femtowebserver.httpd;

import java.util.Hashtable;

/**
 * The attributes that a browser keeps over its requests. The server finds the session by the
 * cookie HTTPDSESSIONID; invalidate drops it, so the next request starts a new one.
 */
public class HttpdSession
  {
    private final String id;
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object> ();
    private volatile long lastAccess = System.currentTimeMillis ();
    private volatile boolean valid = true;

    HttpdSession (String id)
      {
        this.id = id;
      }

    String getId ()
      {
        return id;
      }

    void touch ()
      {
        lastAccess = System.currentTimeMillis ();
      }

    long getLastAccess ()
      {
        return lastAccess;
      }

    boolean isValid ()
      {
        return valid;
      }

    /** Returns the attribute, or null when it is not set. */
    public Object getAttribute (String name)
      {
        return attributes.get (name);
      }

    public void setAttribute (String name, Object value)
      {
        attributes.put (name, value);
      }

    /** Ends the session: its attributes are cleared and its cookie is no longer accepted. */
    public void invalidate ()
      {
        valid = false;
        attributes.clear ();
      }
  }

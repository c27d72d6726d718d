package syteto.femtowebserver.httpd;

/**
 * A file sent in a multipart/form-data request: the file name as the browser gave it (it may
 * hold a client path) and the bytes of the file.
 */
public class HttpUploadFile
  {
    private String uploadFilename;
    private byte[] data;

    HttpUploadFile (String uploadFilename, byte[] data)
      {
        this.uploadFilename = uploadFilename;
        this.data = data;
      }

    public String getUploadFilename ()
      {
        return uploadFilename;
      }

    public byte[] getData ()
      {
        return data;
      }
  }

/*
 * Serves the raw bytes of a disk file whose path arrives Base64-encoded in the filePathB64
 * parameter, reading the whole file into memory and choosing the response content type from the
 * file name.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

import java.io.File;
import java.io.FileInputStream;

//**************************************************************************************************

public class PopupDirectoryNavigatorDiskFileContentWeblet extends Thread  implements HttpdWebletInterface
{

    //*********************************************************************
    
    public void execute(
        HttpRequest httpRequest,
        HttpResponse httpResponse,
        HttpdProperties httpdProperties) throws Exception
    {
        String filePath = Base64Decoder.decodeForCGI(httpRequest.getParameterString("filePathB64"));
        File f = new File(filePath);
        
        FileInputStream in = null;
        
        byte[] bytes;
        try
        {
            bytes = new byte[(int)f.length()];
            in = new FileInputStream(f);

            int offset = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until end
            // of stream or until offset reaches the length; a 10-byte file read as 6 then 4 stops
            // at offset 10, and an empty file asks for 0 bytes, gets 0 and breaks at once.
            int read = in.read(bytes, offset, (int)(f.length() - offset));
            while (read != -1)
            {
                offset = offset + read;
                if (offset == f.length()) break;
                read = in.read(bytes, offset, (int)(f.length() - offset));
            }
            in.close();
        } catch (Exception e)
        {
            // Errors from the quiet close are swallowed so that the original read or open
            // exception is the one rethrown to the caller.
            if (in != null) try { in.close(); } catch (Exception e2) {}
            throw e;
        }
        httpResponse.setContent(bytes);
        
        String contentType = PopupDirectoryNavigatorMime.getMimeType(f.getName());
        
        httpResponse.setContentType(contentType);
    }

}

//**************************************************************************************************

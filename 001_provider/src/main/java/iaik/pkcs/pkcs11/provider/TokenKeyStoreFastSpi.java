package iaik.pkcs.pkcs11.provider;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the SPI implementation of a keystore. It takes the key store's state
 * at load time and does not update tokens again.
 */
public class TokenKeyStoreFastSpi extends TokenKeyStoreSpi {

    /**
    * Constructor for new object.
    */
    public TokenKeyStoreFastSpi() {
        super();
    }

    /**
     * Constructs a new TokenKeyStoreFastSpi.
     * @param tokenManager the tokenManager instance used by this keystore.
     */
    public TokenKeyStoreFastSpi(TokenManager tokenManager) {
      super(tokenManager);

    }

    /**
     * In this implementation the tables are not brought up to date again;
     * the method does nothing.
     */
    protected synchronized void ensureCurrentTables() throws IAIKPkcs11Exception {
      // do nothing.
    }

    /**
     * Load the contents of this TokenKeyStore through the superclass and then
     * update the tables.
     * 
     * @param stream
     *          the stream passed to the superclass.
     * @param password
     *          the password passed to the superclass.
     * @exception IOException
     *              if the superclass fails to load.
     * @exception UnsupportedOperationException
     *              if the superclass does not support the arguments.
     */
    public synchronized void engineLoad(InputStream stream, char[] password)
        throws IOException, UnsupportedOperationException
    {
        // The tables are updated only after the superclass load returns; if it throws, update is
        // not reached.
        super.engineLoad(stream, password);
        // Since ensureCurrentTables does nothing, later reads see the token as it was here until
        // TokenKeyStore.updateKeystore rereads it.
        update();
    }

}

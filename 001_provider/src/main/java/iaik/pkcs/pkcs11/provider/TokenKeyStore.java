package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.TokenException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * <p>
 * This is the implementation of a keystore class for a PKCS#11 token. The
 * keystore is loaded with <code>load(null, null)</code> when it is
 * constructed.
 * </p>
 */
public class TokenKeyStore extends KeyStore {

    /** This string identifies this keystore implementation. */
    public static final String KEYSTORE_TYPE = "PKCS11KeyStore";

    /** A reference to the KeyStoreSPI implementation. */
    protected TokenKeyStoreSpi iaikPKCS11KeyStoreSPI_;

    /**
     * Create a TokenKeyStore instance.
     * @param spi the TokenKeyStoreSpi implementation.
     * @param provider the provider (instance of IAIKPkcs11)
     * @param type the keystore type
     */
    public TokenKeyStore(TokenKeyStoreSpi spi, IAIKPkcs11 provider, String type) {
        super(spi, provider, type);
        // The field is assigned only after initialize() runs, so an override of initialize() must
        // not use it; load reaches the SPI passed to the superclass constructor.
        initialize();
        this.iaikPKCS11KeyStoreSPI_ = spi;
    }

    /**
     * This method returns whether or not protected keys are read on demand.
     * @return the on-demand setting of the underlying SPI.
     */
    public boolean getReadProtectedKeyOnDemand() {
        return this.iaikPKCS11KeyStoreSPI_.getReadProtectedKeyOnDemand();
    }

    /**
     * This method returns the TokenManager used by the TokenKeyStore.
     * @return the TokenManager used
     */
    public TokenManager getTokenManager() {
        return this.iaikPKCS11KeyStoreSPI_.getTokenManager();
    }

    /**
     * Initialize the TokenKeyStore by loading it without a stream and
     * without a password.
     */
    protected void initialize() {
        try {
            // KeyStore rejects most calls until load has run once, so the constructor leaves the
            // keystore usable without a stream or password.
            load(null, null);
        } catch (IOException e) {
            // Checked exceptions are rethrown unchecked so the constructor needs no throws clause;
            // only the message is kept.
            throw new IAIKPkcs11Exception("Unexpected error: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IAIKPkcs11Exception("Unexpected error: " + e.getMessage());
        }
    }

    /**
     * Logout from a possible logged in token.
     */
    public void logout() {
        this.iaikPKCS11KeyStoreSPI_.logoutSession();
    }

    /**
     * Set whether or not protected keys are read on demand.
     * @param readProtectedKeyOnDemand the on-demand setting passed to the underlying SPI.
     */
    public void setReadProtectedKeyOnDemand(boolean readProtectedKeyOnDemand) {
        this.iaikPKCS11KeyStoreSPI_.setReadProtectedKeyOnDemand(readProtectedKeyOnDemand);
    }

    /**
     * Reload the tokens' contents by clearing and rereading the tables.
     */
    public void updateKeystore() throws IAIKPkcs11Exception {
        try {
            // If ensureReadSession or updateTables throws, the tables stay cleared rather than
            // keeping the old contents.
            this.iaikPKCS11KeyStoreSPI_.clearTables();
            this.iaikPKCS11KeyStoreSPI_.ensureReadSession();
            this.iaikPKCS11KeyStoreSPI_.updateTables();

        } catch (TokenException e) {
            throw new IAIKPkcs11Exception(e.toString());
        }
    }
}

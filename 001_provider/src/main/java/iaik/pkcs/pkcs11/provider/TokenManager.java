package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.DefaultInitializeArgs;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The module (the token's PKCS#11 library), the slot and the token of a provider, and the session
 * that the key store and the signatures share. The session logs in with the PIN when the token
 * asks for a login.
 */
public class TokenManager {

  /** A library is initialized once in a process, so its module is shared. */
  private static final Map<String, iaik.pkcs.pkcs11.Module> modules_ = new HashMap<String, iaik.pkcs.pkcs11.Module>();

  private final Token token_;
  private final int slotIndex_;
  private final char[] pin_;
  private Session session_;
  private boolean loggedIn_;

  /**
   * @param libraryPath the absolute path of the token's PKCS#11 library.
   * @param slotIndex the index of the slot among the slots that hold a token.
   * @param pin the user PIN, or null for a token without login.
   */
  public TokenManager(String libraryPath, int slotIndex, char[] pin) throws IOException, TokenException {
    Slot[] slots = getModule(libraryPath).getSlotList(true);
    if (slotIndex < 0 || slotIndex >= slots.length) {
      throw new IAIKPkcs11Exception("No token in slot " + slotIndex + " (" + slots.length + " slots hold a token)");
    }
    token_ = slots[slotIndex].getToken();
    slotIndex_ = slotIndex;
    pin_ = pin;
  }

  private static synchronized iaik.pkcs.pkcs11.Module getModule(String libraryPath) throws IOException, TokenException {
    iaik.pkcs.pkcs11.Module module = modules_.get(libraryPath);
    if (module == null) {
      module = iaik.pkcs.pkcs11.Module.getInstance(libraryPath);
      try {
        module.initialize(new DefaultInitializeArgs());
      } catch (PKCS11Exception e) {
        if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
          throw e;
        }
      }
      modules_.put(libraryPath, module);
    }
    return module;
  }

  public Token getToken() {
    return token_;
  }

  public int getSlotIndex() {
    return slotIndex_;
  }

  /**
   * @return the shared session, opened and logged in on first use.
   */
  public synchronized Session getSession() throws TokenException {
    if (session_ == null) {
      session_ = token_.openSession(Token.SessionType.SERIAL_SESSION, Token.SessionReadWriteBehavior.RO_SESSION, null, null);
    }
    if (!loggedIn_ && pin_ != null && token_.getTokenInfo().isLoginRequired()) {
      try {
        session_.login(Session.UserType.USER, pin_);
      } catch (PKCS11Exception e) {
        if (e.getErrorCode() != PKCS11Constants.CKR_USER_ALREADY_LOGGED_IN) {
          throw e;
        }
      }
      loggedIn_ = true;
    }
    return session_;
  }

  /**
   * Log out and close the session; the next getSession opens a new one.
   */
  public synchronized void logout() {
    if (session_ == null) {
      return;
    }
    try {
      if (loggedIn_) {
        session_.logout();
      }
    } catch (TokenException e) {
      e.printStackTrace(IAIKPkcs11.errorStream_);
    }
    try {
      session_.closeSession();
    } catch (TokenException e) {
      e.printStackTrace(IAIKPkcs11.errorStream_);
    }
    session_ = null;
    loggedIn_ = false;
  }
}

package syteto.utils;

/**
 * The credentials for HTTP digest authentication of one simulated user, handed to each URL call
 * of the user.
 */
public class DigestAuthContext {

    private String username;
    private String password;

    public DigestAuthContext(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

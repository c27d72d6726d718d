/*
 * Keeps the web admin login accounts in a map keyed by trimmed username. The map is loaded from a
 * data file in the working directory when an instance is built, and the whole file is rewritten
 * after each change. Every public instance method locks on the filename constant, and because that
 * is a string literal, all instances in the JVM share one lock. An instance does not see later
 * changes made by other instances, so main builds a fresh instance for each action. Mutators
 * return false when the account is missing or the rewrite fails, and main drives them from
 * command-line arguments or a console menu.
 */
package syteto.webadmininterface;

import syteto.utils.ZoneTime;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.MD5;
import syteto.utils.ParseArgs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
* This class manages a list of accounts to login to the web admin interface.
*/
public class WebAdminLoginAccounts {

  /**
   * The name is relative, so the file lives in the process's working directory. The same literal
   * is also the lock object for all account access.
   */
  public static final String WEB_LOGIN_ACCOUNTS_FILENAME = "WebAdminLoginAccounts.dat";

  /**
   * Keys are trimmed usernames and match case-sensitively, so "Admin" and "admin" can both exist.
   * readFromFile replaces this map with a new one.
   */
  private HashMap<String,WebAdminLoginAccountDataItem> accountMap = new HashMap<String,WebAdminLoginAccountDataItem>();

  /**
   * writeToFile sets this flag, and each mutator reads it straight afterwards, still under the
   * lock, to choose its return value.
   */
  private boolean writeFailed = false;


  /**
  * Constructor - read from file process.
  */
  public WebAdminLoginAccounts() {
    // Loading under the shared lock keeps the read from overlapping another instance's rewrite of
    // the file.
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      readFromFile();
    }
  }


  /**
  * Test if the accounts file exists.
  */
  public static final boolean accountsFileExists() {
    // This only checks that the file is present, so an existing empty file still counts. The menu
    // shows this result as whether the admin GUI is protected.
    File file = new File(WEB_LOGIN_ACCOUNTS_FILENAME);
    return file.exists();
  }


  /**
  * Get the account data of one specified account.
  */
  public WebAdminLoginAccountDataItem getAccount(String username) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      // Trimming matches the trimmed keys, so " bob " finds "bob". A null username throws
      // NullPointerException, and an unknown one returns null.
      return accountMap.get(username.trim());
    }
  }


  /**
  * Get all accounts as array.
  */
  public WebAdminLoginAccountDataItem[] getAccounts() {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      String saKey[] = accountMap.keySet().toArray(new String[0]);
      // The case-insensitive sort orders keys "bob" and "Alice" as "Alice", "bob", the same order
      // writeToFile uses.
      Arrays.sort(saKey, String.CASE_INSENSITIVE_ORDER);

      WebAdminLoginAccountDataItem acArray[] = new WebAdminLoginAccountDataItem[saKey.length];
      // The array holds the map's own item objects, so changes made through them reach the file
      // only on the next mutator's write.
      for (int i=0; i<saKey.length; i++) acArray[i] = accountMap.get(saKey[i]);

      return acArray;
    }
  }


  /**
  * Test if an account is enabled.
  */
  public boolean isEnabled(String username) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      // An unknown account counts as disabled.
      if (dataItem == null) return false;
      return dataItem.isAccountEnabled();
    }
  }


  /**
  * Set an account enabled or disabled.
  */
  public boolean setEnabled(String username, boolean isEnabled) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());

      if (dataItem == null) return false; // error: account not found

      // The item is changed in memory before the rewrite, so a false return after a failed write
      // still leaves the change in this instance's map.
      dataItem.setAccountEnabled(isEnabled);

      writeToFile();
      if (writeFailed) return false; // error: file not written
    }
    return true;
  }


  /**
  * Test if an account is a superuser.
  */
  public boolean isSuperuser(String username) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      // An unknown account is never a superuser.
      if (dataItem == null) return false;
      return dataItem.isSuperuser();
    }
  }

  /**
  * Set an account to superuser or remove the superuser.
  */
  public boolean setSuperuser(String username, boolean superuser) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());

      if (dataItem == null) return false; // error: account not found

      dataItem.setSuperuser(superuser);

      writeToFile();
      if (writeFailed) return false; // error: file not written
    }
    return true;
  }



  /**
  * Verify password.
  */
  public boolean verifyPassword(String username, String password) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      // An empty password fails before any lookup. The password is not trimmed, so a single space
      // is accepted as a password.
      if (password.length() == 0) return false; // error: no password was entered

      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      if (dataItem == null) return false; // error: account not found

      // The entered password goes through the same MD5 calc and toString steps used in
      // updatePassword and addNewAccount, so the computed string is comparable with the stored
      // one.
      MD5 md5 = new MD5(password);
      md5.calc();
      String loginMd5 = md5.toString();
      String accountMd5 = dataItem.getMd5password();

      // A compareTo result of zero means the two strings are equal character for character,
      // including case.
      return loginMd5.compareTo(accountMd5) == 0;
    }
  }


  /**
  * Update the password of an account.
  */
  public boolean updatePassword(String username, String password) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      if (password.length() == 0) return false; // error: no password was entered

      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      if (dataItem == null) return false; // error: account not found

      MD5 md5 = new MD5(password);
      md5.calc();

      // Only the hash string is stored in the item; the plain password is not kept.
      dataItem.setMd5password(md5.toString());

      writeToFile();
      if (writeFailed) return false; // error: file not written
    }

    return true;
  }


  /**
  * Update last login date and IP address of an account.
  */
  public boolean updateLastLogin(String username, InetAddress ipAddr) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      if (dataItem == null) return false; // error: account not found

      // Each call rewrites the whole accounts file, not just this entry.
      dataItem.updateLastLogin(ipAddr);
      writeToFile(); // write to file
      if (writeFailed) return false; // error: file not written
    }
    return true;
  }

  /**
  * Update last login date and IP address of an account from a string value.
  */
  public boolean updateLastLoginStr(String username, String lastLoginStr) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      WebAdminLoginAccountDataItem dataItem = accountMap.get(username.trim());
      if (dataItem == null) return false; // error: account not found

      // Parsing the string is left to the item; this method only looks up the account and saves.
      dataItem.updateLastLoginStr(lastLoginStr);
      writeToFile(); // write to file
      if (writeFailed) return false; // error: file not written
    }
    return true;
  }


  /**
  * Add new account to the list.
  */
  public boolean addNewAccount(String username, String password, boolean superuser) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      // Checks run in this order: empty username, empty password, then duplicate. The duplicate
      // check uses the trimmed name, so " bob" clashes with an existing "bob".
      if (username.trim().length() == 0) return false; // error: no username was entered
      if (password.length() == 0) return false; // error: no password was entered
      if (accountMap.containsKey(username.trim())) return false; // error: account with this username already exists

      MD5 md5 = new MD5(password);
      md5.calc();
      String md5str = md5.toString();

      // user does not exist yet
      WebAdminLoginAccountDataItem newDataItem = new WebAdminLoginAccountDataItem();
      newDataItem.setUsername(username.trim());
      newDataItem.setMd5password(md5str);
      newDataItem.setSuperuser(superuser);
      // New accounts start enabled, and the superuser flag comes from the caller.
      newDataItem.setAccountEnabled(true);

      accountMap.put(username.trim(), newDataItem);

      // write to file
      writeToFile();
      if (writeFailed) return false; // error: file not written
    }
    return true;
  }


  /**
  * Delete one specified account.
  */
  public boolean deleteAccount(String username) {
    synchronized (WEB_LOGIN_ACCOUNTS_FILENAME) {
      // is username in map
      if (accountMap.containsKey(username.trim())) {
        // When the account is found, the method returns the write result directly. A missing
        // account skips the write and falls through to return false.
        accountMap.remove(username.trim());

        writeToFile();
        return !writeFailed;
      }
    }
    return false; // error: account not found
  }


  /**
  * Read accounts list from disk file if exist.
  */
  private void readFromFile() {
    // Starting from an empty map means a missing or unreadable file yields no accounts instead of
    // leftover ones.
    accountMap = new HashMap<String,WebAdminLoginAccountDataItem>();

    File file = new File(WEB_LOGIN_ACCOUNTS_FILENAME);
    if (!file.exists()) return; // nothing to do, no data

    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));

      String line = br.readLine();
      while (line != null) {
        line = line.trim();

        if (line.length() > 0) { // is a valid line
          WebAdminLoginAccountDataItem newDataItem = new WebAdminLoginAccountDataItem();
          // Lines that the item's readFromFile rejects by returning false are dropped without
          // notice.
          if (newDataItem.readFromFile(line)) {
            // When the file holds duplicate usernames, the first line wins.
            if (!accountMap.containsKey(newDataItem.getUsername())) {
              accountMap.put(newDataItem.getUsername(), newDataItem);
            }
          }
        }

        line = br.readLine();
      } // while

      br.close();
      br = null;
    }
    catch (Exception e) {
      if (br != null) {
        try {
          br.close();
        }
        catch (Exception x) {}
      }
      e.printStackTrace();
    }
  }


  /**
  * Write the list of login accounts to the file.
  */
  private void writeToFile() {
    PrintWriter pw = null;
    // The flag is reset first so that it reflects only this write.
    writeFailed = false;
    try {
      // FileWriter creates or truncates the file, so a failure partway leaves only the lines
      // written so far.
      pw = new PrintWriter(new FileWriter(WEB_LOGIN_ACCOUNTS_FILENAME));
      String saKey[] = accountMap.keySet().toArray(new String[0]);
      Arrays.sort(saKey, String.CASE_INSENSITIVE_ORDER);

      for (int i=0; i<saKey.length; i++) {
        WebAdminLoginAccountDataItem dataItem = accountMap.get(saKey[i]);
        dataItem.writeToFile(pw);
      }

      // PrintWriter swallows IOExceptions, so checkError is the only way to detect a failed write.
      // Throwing here sends it to the catch block that sets writeFailed.
      if (pw.checkError()) throw new IOException("error writing " + WEB_LOGIN_ACCOUNTS_FILENAME);
      pw.close();
      pw = null;
    }
    catch (Exception e) {
      writeFailed = true;
      if (pw != null) {
        try {
          pw.close();
        }
        catch (Exception x) {}
      }
      e.printStackTrace();
    }
  }


  /**
  * ************************************************************************
  * A main method to show and edit WebAdminLoginAccounts list.
  * ************************************************************************
  */

  public static void main(String[] args) {
    try {
      // The -tz value sets the time zone used when menu option 1 prints last login times.
      String timeZoneStr = ParseArgs.getString(args,"-tz"); // get time zone
      if (timeZoneStr != null) {
        ZoneTime.setDefaultTimeZone(timeZoneStr);
        ProxySnifferSettings.setTimeZone(timeZoneStr);
      }

      // More than two arguments selects command-line mode: "add account <user> <password>
      // [-superuser]" or "reset password <user> <password>". Each exits with status 0 on success
      // and 1 otherwise. Arguments matching neither pair fall through to the interactive menu.
      if (args.length>2) { // command line mode
        if (args[0].equalsIgnoreCase("add")&&args[1].equalsIgnoreCase("account")) {
          boolean okAdd = false;
          // With only three arguments, such as "add account bob", okAdd stays false and the
          // process exits with status 1.
          if (args.length>=4) {
            String username = args[2];
            String password = args[3];

            boolean superuser = false;
            // Any fifth argument other than -superuser (compared case-insensitively) gives a
            // normal account.
            if (args.length>=5) superuser = args[4].equalsIgnoreCase("-superuser");

            if (username.trim().length()>0 && password.length()>0) {
              WebAdminLoginAccounts webLoginAccounts = new WebAdminLoginAccounts();
              okAdd = webLoginAccounts.addNewAccount(username, password, superuser);
            }
          }
          if (okAdd) System.exit(0);
          // This line is reached only when okAdd is false, because System.exit does not return.
          System.exit(1);
        }

        if (args[0].equalsIgnoreCase("reset")&&args[1].equalsIgnoreCase("password")) {
          boolean okAdd = false;
          if (args.length>=4) {
            String username = args[2];
            String password = args[3];
            if (username.trim().length()>0 && password.length()>0) {
              WebAdminLoginAccounts webLoginAccounts = new WebAdminLoginAccounts();
              okAdd = webLoginAccounts.updatePassword(username, password);
            }
          }
          if (okAdd) System.exit(0);
          System.exit(1);
        }
      }

      String osName = System.getProperty("os.name").toLowerCase();
      BufferedReader inputStream = null;
      // Console input is decoded as code page 437 on Windows and ISO-8859-1 elsewhere, so any
      // non-ASCII characters in a typed password depend on this choice.
      if (osName.startsWith("windows")) inputStream = new BufferedReader(new InputStreamReader(System.in, "Cp437"));
      else inputStream = new BufferedReader(new InputStreamReader(System.in, "8859_1"));

      boolean exitRequest = false;
      while (!exitRequest) {
        System.out.println("");
        System.out.println("Web Admin GUI protected = "+WebAdminLoginAccounts.accountsFileExists());
        System.out.println("");
        System.out.println("1 = list all accounts");
        System.out.println("2 = reset password");
        System.out.println("3 = enable account");
        System.out.println("4 = disable account");
        System.out.println("5 = set superuser");
        System.out.println("6 = remove superuser");
        System.out.println("7 = add account");
        System.out.println("8 = delete account");
        System.out.println("9 = delete file "+WebAdminLoginAccounts.WEB_LOGIN_ACCOUNTS_FILENAME+" - disable any protection and delete all accounts");
        System.out.println("");
        System.out.println("0 = exit");
        System.out.println("");
        System.out.print("select = ");

        int menuSelection = -1;
        try {
          String line = inputStream.readLine();
          // End of input leaves the loop, and main then returns normally.
          if (line == null) break; // end of input
          // Integer.valueOf does not trim, so " 3" or an empty line throws NumberFormatException
          // and the menu is shown again. A number with no case, such as 10, falls through the
          // switch and also redisplays the menu.
          menuSelection = Integer.valueOf(line);
        }
        catch (NumberFormatException e) {
          continue;
        }

        System.out.println();

        switch (menuSelection) {
          case 0:
            exitRequest = true;
            break;
          case 1: // list all accounts
            System.out.println("list all accounts");
            System.out.println("-----------------");
            // A fresh instance rereads the file, so the list reflects changes saved by earlier
            // menu actions.
            WebAdminLoginAccountDataItem[] accounts = (new WebAdminLoginAccounts()).getAccounts();
            for (int i=0; i<accounts.length; i++) {
              System.out.print("username = "+accounts[i].getUsername());
              if (accounts[i].isAccountEnabled()) System.out.print(", [enabled]");
              else System.out.print(", [disabled]");
              if (accounts[i].isSuperuser()) System.out.print(", [superuser]");
              else System.out.print(", [no superuser]");

              String lastLogin = "[never]";
              // A timestamp of -1 marks an account that has never logged in.
              if (accounts[i].getLastLoginTimestamp() != -1) {
                String timeStr = syteto.utils.ZoneTime.dateToShortString(new Date(accounts[i].getLastLoginTimestamp()), false)+" ("+syteto.utils.ZoneTime.getDefaultTimeZone()+")";
                lastLogin = timeStr+" from IP address "+accounts[i].getLastLoginIpAddress();
              }
              System.out.println(", last login at "+lastLogin);
            }
            System.out.println("[end of list]");
            System.out.println();
            break;
          case 2: // reset password
            System.out.println("reset password");
            System.out.println("--------------");
            System.out.print("username = ");
            // If input ends at this prompt, readLine returns null and the trim call below throws.
            // The outer catch then turns that into exit status 1.
            String username = inputStream.readLine();

            System.out.print("new password = ");
            String password = inputStream.readLine();
            // An empty username or password skips the call without printing any message.
            if (username.trim().length()>0 && password.length()>0) {
              boolean okResetPwd = (new WebAdminLoginAccounts()).updatePassword(username, password);
              if (okResetPwd) {
                System.out.println("ok: new password successfully set");
              }
              else {
                System.out.println("error: setting of new password failed");
              }
            }
            System.out.println();
            break;
          case 3: // enable account
            System.out.println("enable account");
            System.out.println("--------------");
            System.out.print("username = ");
            username = inputStream.readLine();
            if (username.trim().length()>0) {
              boolean okEnabled = (new WebAdminLoginAccounts()).setEnabled(username, true);
              if (okEnabled) {
                System.out.println("ok: account successfully enabled");
              }
              else {
                System.out.println("error: enabling of account failed");
              }
            }
            System.out.println();
            break;
          case 4: // disable account
            System.out.println("disable account");
            System.out.println("---------------");
            System.out.print("username = ");
            username = inputStream.readLine();
            if (username.trim().length()>0) {
              boolean okEnabled = (new WebAdminLoginAccounts()).setEnabled(username, false);
              if (okEnabled) {
                System.out.println("ok: account successfully disabled");
              }
              else {
                System.out.println("error: disabling of account failed");
              }
            }
            System.out.println();
            break;
          case 5: // set superuser
            System.out.println("set superuser");
            System.out.println("-------------");
            System.out.print("username = ");
            username = inputStream.readLine();
            if (username.trim().length()>0) {
              boolean okSetSuperuser = (new WebAdminLoginAccounts()).setSuperuser(username, true);
              if (okSetSuperuser) {
                System.out.println("ok: account successfully modified to superuser");
              }
              else {
                System.out.println("error: modification of account failed");
              }
            }
            System.out.println();
            break;
          case 6: // remove superuser
            System.out.println("remove superuser");
            System.out.println("----------------");
            System.out.print("username = ");
            username = inputStream.readLine();
            if (username.trim().length()>0) {
              boolean okSetSuperuser = (new WebAdminLoginAccounts()).setSuperuser(username, false);
              if (okSetSuperuser) {
                System.out.println("ok: superuser removed from account");
              }
              else {
                System.out.println("error: modification of account failed");
              }
            }
            System.out.println();
            break;
          case 7: // add account
            System.out.println("add account");
            System.out.println("-----------");
            System.out.print("username = ");
            username = inputStream.readLine();

            System.out.print("password = ");
            password = inputStream.readLine();

            System.out.print("superuser yes/no ?, <return> = no : ");
            String yesNo = inputStream.readLine();
            // Only answers starting with y or Y make a superuser; an empty line means no.
            boolean goSuperuser = yesNo.trim().toLowerCase().startsWith("y");

            if (username.trim().length()>0 && password.length()>0) {
              boolean okAddAccount = (new WebAdminLoginAccounts()).addNewAccount(username, password, goSuperuser);
              if (okAddAccount) {
                System.out.println("ok: new account successfully added");
              }
              else {
                System.out.println("error: adding of account failed");
              }
            }
            System.out.println();
            break;
          case 8: // delete account
            System.out.println("delete account");
            System.out.println("--------------");
            System.out.print("username = ");
            username = inputStream.readLine();
            if (username.trim().length()>0) {
              boolean okDeleteAccount = (new WebAdminLoginAccounts()).deleteAccount(username);
              if (okDeleteAccount) {
                System.out.println("ok: account successfully deleted");
              }
              else {
                System.out.println("error: deletion of account failed");
              }
            }
            System.out.println();
            break;
          case 9: // disable any protection
            System.out.println("disable any protection");
            System.out.println("----------------------");
            if (WebAdminLoginAccounts.accountsFileExists()) {
              File file = new File(WebAdminLoginAccounts.WEB_LOGIN_ACCOUNTS_FILENAME);
              // Deleting the file removes every account at once. Afterwards accountsFileExists
              // returns false, and the menu reports the GUI as unprotected.
              boolean okDeleteFile = file.delete();
              if (okDeleteFile) {
                System.out.println("ok: protection disabled");
              }
              else {
                System.out.println("error: disabling protection failed");
              }
            }
            else {
              System.out.println("information: protection is already disabled");
            }
            break;
        }
      } // while

    }
    catch(Exception e) {
      // Any exception reaching this catch, including a failing readLine, ends the program with
      // status 1.
      e.printStackTrace();
      System.exit(1);
    }

  } // main()

}

package IxnoRen;

import java.util.Hashtable;

public class ConnectionStringParser {
  /**
   * Reads "name=value;" pairs. A value in single or double quotes may hold ';' and '='; the quotes
   * are dropped. Names are trimmed; empty pairs are skipped; a later pair replaces an earlier one
   * of the same name.
   */
  public static Hashtable<String, String> parse(String connectionString) {
    Hashtable<String, String> pairs = new Hashtable<String, String>();
    int i = 0;
    int n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      int semi = connectionString.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = connectionString.substring(i, (semi < 0) ? n : semi).trim();
        if (!rest.isEmpty()) {
          throw new IllegalArgumentException("Missing '=' in the connection string after: " + rest);
        }
        i = (semi < 0) ? n : semi + 1;
        continue;
      }
      String name = connectionString.substring(i, eq).trim();
      int start = eq + 1;
      while (start < n && connectionString.charAt(start) == ' ') {
        start++;
      }
      String value;
      if (start < n && (connectionString.charAt(start) == '"' || connectionString.charAt(start) == '\'')) {
        int close = connectionString.indexOf(connectionString.charAt(start), start + 1);
        if (close < 0) {
          throw new IllegalArgumentException("Unterminated quoted value of " + name + " in the connection string.");
        }
        value = connectionString.substring(start + 1, close);
        semi = connectionString.indexOf(';', close);
      } else {
        value = connectionString.substring(start, (semi < 0) ? n : semi);
      }
      pairs.put(name, value);
      i = (semi < 0) ? n : semi + 1;
    }
    return pairs;
  }
}

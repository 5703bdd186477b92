package IxnoRen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DriverAliases {
  /**
   * The driver's own name first, then the aliases a URL may start with.
   */
  public static final String[] NAMES = { "woocommerce" };

  /**
   * The driver's property table, read once from properties.tsv beside this class (its header line
   * names the 18 columns).
   */
  private static final String[][] table = readTable();

  /**
   * The property table for a name of NAMES (any case); an empty cursor for any other name.
   */
  public static PropertyCursor getProperties(String alias) {
    for (String name : NAMES) {
      if (name.equalsIgnoreCase(alias)) {
        boolean[] visible = new boolean[table.length];
        for (int i = 0; i < table.length; i++) {
          visible[i] = table[i][7].equals("true");
        }
        return new PropertyCursor(table, visible);
      }
    }
    return new PropertyCursor(new String[0][], new boolean[0]);
  }

  private static String[][] readTable() {
    List<String[]> rows = new ArrayList<String[]>();
    try (InputStream in = DriverAliases.class.getResourceAsStream("properties.tsv")) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
      for (String line; (line = reader.readLine()) != null; ) {
        if (!line.isEmpty() && !line.startsWith("#")) {
          rows.add(line.split("\t", -1));
        }
      }
    } catch (IOException | NullPointerException e) {
      throw new IllegalStateException("The property table properties.tsv cannot be read.", e);
    }
    return rows.toArray(new String[0][]);
  }
}

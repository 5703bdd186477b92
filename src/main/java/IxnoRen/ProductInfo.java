package IxnoRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProductInfo {
  private static final Hashtable<String, String> values = new Hashtable<String, String>();

  static {
    values.put("Product", "WooCommerce JDBC Driver");
    values.put("Version", "23.0");
    values.put("Datasource", "WooCommerce");
    values.put("License", "No license is installed.");
  }

  /**
   * The value, "" for a name that has none.
   */
  public static String get(String name) {
    String value = values.get(name);
    return (value == null) ? "" : value;
  }

  /**
   * The lower-case names of the properties whose values are masked in logs: those the property
   * table marks secret (column 8).
   */
  public static String[] getMaskOptions() {
    List<String> names = new ArrayList<String>();
    PropertyCursor properties = DriverAliases.getProperties(DriverAliases.NAMES[0]);
    while (properties.next()) {
      if (properties.get(8).equals("true")) {
        names.add(properties.get(0).toLowerCase());
      }
    }
    return names.toArray(new String[0]);
  }
}

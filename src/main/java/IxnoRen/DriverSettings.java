package IxnoRen;

import java.util.EnumMap;

public class DriverSettings {
  public static final DriverSettings DEFAULT = new DriverSettings();

  private final EnumMap<DriverSetting, String> values = new EnumMap<DriverSetting, String>(DriverSetting.class);

  private DriverSettings() {
    // The cache settings a caller that keeps its own copy of the data starts from: the driver's
    // own defaults of its caching properties (no cache is built into the driver).
    values.put(DriverSetting.PreferredCacheOptions, "AutoCache=false;CacheMetadata=false;CacheTolerance=600;Offline=false");
  }

  /**
   * The setting's value, "" when it has none.
   */
  public String get(DriverSetting setting) {
    String value = values.get(setting);
    return (value == null) ? "" : value;
  }
}

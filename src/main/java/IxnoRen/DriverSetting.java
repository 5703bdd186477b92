/*
 * Keys for DriverSettings values; PreferredCacheOptions is the only key.
 */
package IxnoRen;

public enum DriverSetting {
  PreferredCacheOptions
}

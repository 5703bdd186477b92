// A stand-in: the licence check cannot be had here. It finds no runtime key and refuses every key;
// nothing passes it.
package IxnoRen;

public class LicenseHelper {
  /**
   * Finds no key: always null.
   */
  public static String findRuntimeKey(int product, Class<?> caller, int[] status) {
    return null;
  }

  /**
   * Refuses every key: never 0.
   */
  public static int verifyRuntimeKey(int product, Class<?> caller, String key) {
    return 1;
  }
}

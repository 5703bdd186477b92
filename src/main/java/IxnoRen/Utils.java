/*
 * Exposes TextUtil's static helpers under a package-private class name, adding nothing.
 */
package IxnoRen;

class Utils extends TextUtil {
}

/*
 * Categories of log entries; CONNECTION is the only constant declared.
 */
package IxnoRen;

public enum LogCategory {
  CONNECTION
}

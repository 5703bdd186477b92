/*
 * Gives TextUtil's static string and file-name helpers a second class name, adding nothing.
 */
package IxnoRen;

public class StringUtil extends TextUtil {}

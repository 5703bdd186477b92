/*
 * Adds nothing to TextUtil; its inherited members are reachable under this name.
 */
package IxnoRen;

class NameUtil extends TextUtil {}

/*
 * The same callbacks as HttpEngineEvents under another interface name, adding no methods.
 */
package IxnoRen;

public interface HttpComponentListener extends HttpEngineEvents {}

/*
 * A single method, getBytes, that writes bytes into a buffer the caller supplies.
 */
package IxnoRen;

interface RandomNumberGenerator
{
  void getBytes(byte[] buffer);
}

/*
 * Keyed hash contract: setKey may throw CryptoException; computeHash maps bytes to bytes.
 */
package IxnoRen;

interface KeyedHashAlgorithm
{
  void setKey(byte[] key)
          throws CryptoException;

  byte[] computeHash(byte[] data);
}

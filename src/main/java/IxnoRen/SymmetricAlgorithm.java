/*
 * A byte-array cipher contract: setKey and setIV take the key and IV, and encrypt or decrypt may
 * throw CryptoException.
 */
package IxnoRen;

interface SymmetricAlgorithm
{
  void setKey(byte[] key);

  void setIV(byte[] iv);

  byte[] encrypt(byte[] data)
          throws CryptoException;

  byte[] decrypt(byte[] data)
          throws CryptoException;
}

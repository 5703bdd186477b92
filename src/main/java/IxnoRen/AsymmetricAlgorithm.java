/*
 * Public-key operations: generating a key pair, signing, verifying with a signer's key, and key
 * agreement; each can fail with CryptoException.
 */
package IxnoRen;

import java.security.KeyPair;
import java.security.PublicKey;

interface AsymmetricAlgorithm
{
  KeyPair generateKeyPair()
          throws CryptoException;

  byte[] sign(byte[] data)
          throws CryptoException;

  boolean verify(PublicKey signer, byte[] data, byte[] signature)
          throws CryptoException;

  byte[] agree(PublicKey otherParty)
          throws CryptoException;
}

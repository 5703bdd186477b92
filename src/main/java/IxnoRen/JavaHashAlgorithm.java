/*
 * Hashes byte arrays with one MessageDigest looked up by name, and reports a failed lookup as a
 * CryptoException.
 */
package IxnoRen;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

class JavaHashAlgorithm
        implements HashAlgorithm
{
  private final MessageDigest digest;

  public JavaHashAlgorithm(String name, Provider provider)
          throws CryptoException
  {
    try {
      this.digest = MessageDigest.getInstance(name);
    } catch (GeneralSecurityException e) {
      throw new CryptoException("Could not create hash algorithm: \"" + name + "\": " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] computeHash(byte[] data)
  {
    // digest(data) also resets the digest, so each call hashes only its own data.
    return this.digest.digest(data);
  }
}

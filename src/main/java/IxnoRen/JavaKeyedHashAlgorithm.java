/*
 * Computes a MAC with one Mac looked up by name; setKey must run before computeHash, because an
 * uninitialised Mac throws IllegalStateException.
 */
package IxnoRen;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class JavaKeyedHashAlgorithm
        implements KeyedHashAlgorithm
{
  private final Mac mac;

  public JavaKeyedHashAlgorithm(String name)
          throws CryptoException
  {
    try {
      this.mac = Mac.getInstance(name);
    } catch (GeneralSecurityException e) {
      throw new CryptoException("Could not create keyed hash algorithm: \"" + name + "\": " + e.getMessage(), e);
    }
  }

  @Override
  public void setKey(byte[] key)
          throws CryptoException
  {
    try {
      // The key spec takes the Mac's own algorithm name, and calling setKey again rekeys the Mac.
      this.mac.init(new SecretKeySpec(key, this.mac.getAlgorithm()));
    } catch (GeneralSecurityException e) {
      throw new CryptoException("Invalid key: " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] computeHash(byte[] data)
  {
    // doFinal resets the Mac, so the same key serves the next call.
    return this.mac.doFinal(data);
  }
}

/*
 * Encrypts and decrypts whole buffers with a Cipher in CBC mode with PKCS5 padding, using a key
 * and an IV set beforehand. The constructor maps the name to a key algorithm. run builds a fresh
 * Cipher on each call from transformation() and parameters(), which subclasses may override to
 * change the mode or its parameters.
 */
package IxnoRen;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class JavaSymmetricAlgorithm
        implements SymmetricAlgorithm
{
  private final String keyAlgorithm;
  protected byte[] key;
  protected byte[] iv;

  public JavaSymmetricAlgorithm(String name, Provider provider)
  {
    // "3des" maps to DESede, and any name starting "aes" (for example "aes256") maps to AES; any
    // other name is upper-cased.
    this.keyAlgorithm = "3des".equals(name) ? "DESede" : name.startsWith("aes") ? "AES" : name.toUpperCase();
  }

  @Override
  public void setKey(byte[] key)
  {
    this.key = key;
  }

  @Override
  public void setIV(byte[] iv)
  {
    this.iv = iv;
  }

  @Override
  public byte[] encrypt(byte[] data)
          throws CryptoException
  {
    return run(Cipher.ENCRYPT_MODE, data);
  }

  @Override
  public byte[] decrypt(byte[] data)
          throws CryptoException
  {
    return run(Cipher.DECRYPT_MODE, data);
  }

  protected String transformation()
  {
    return this.keyAlgorithm + "/CBC/PKCS5Padding";
  }

  protected AlgorithmParameterSpec parameters()
  {
    return new IvParameterSpec(this.iv);
  }

  protected byte[] run(int mode, byte[] data)
          throws CryptoException
  {
    // Both values must be set before the first encrypt or decrypt; the arrays are used exactly as
    // they were passed.
    if ((this.key == null) || (this.iv == null)) {
      throw new CryptoException("The key and the IV must be set first.");
    }
    try
    {
      // A new Cipher on each call means no state carries over between calls.
      Cipher cipher = Cipher.getInstance(transformation());
      cipher.init(mode, new SecretKeySpec(this.key, this.keyAlgorithm), parameters());
      return cipher.doFinal(data);
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException(transformation() + " failed: " + e.getMessage(), e);
    }
  }
}

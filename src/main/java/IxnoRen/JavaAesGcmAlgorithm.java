/*
 * AES-GCM over the superclass's cipher run, with the 16-byte authentication tag kept apart from
 * the ciphertext: encrypt moves it off the end into tag, and decrypt needs it set and appends it
 * back first.
 */
package IxnoRen;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

class JavaAesGcmAlgorithm
        extends JavaSymmetricAlgorithm
{
  private static final int TAG_LENGTH = 16;
  private byte[] tag;

  public JavaAesGcmAlgorithm(String name, Provider provider)
  {
    super(name, provider);
  }

  public byte[] getTag()
  {
    return this.tag;
  }

  public void setTag(byte[] tag)
  {
    this.tag = tag;
  }

  @Override
  public byte[] encrypt(byte[] data)
          throws CryptoException
  {
    byte[] sealed = run(Cipher.ENCRYPT_MODE, data);
    // A 20-byte input seals to 36 bytes; bytes 20 to 35 become the tag and the first 20 are
    // returned.
    this.tag = Arrays.copyOfRange(sealed, sealed.length - TAG_LENGTH, sealed.length);
    return Arrays.copyOf(sealed, sealed.length - TAG_LENGTH);
  }

  @Override
  public byte[] decrypt(byte[] data)
          throws CryptoException
  {
    if (this.tag == null) {
      throw new CryptoException("The tag must be set first.");
    }
    byte[] sealed = Arrays.copyOf(data, data.length + this.tag.length);
    System.arraycopy(this.tag, 0, sealed, data.length, this.tag.length);
    return run(Cipher.DECRYPT_MODE, sealed);
  }

  @Override
  protected String transformation()
  {
    return "AES/GCM/NoPadding";
  }

  @Override
  protected AlgorithmParameterSpec parameters()
  {
    // Tag length in bits, 128, with the superclass's iv.
    return new GCMParameterSpec(TAG_LENGTH * 8, this.iv);
  }
}

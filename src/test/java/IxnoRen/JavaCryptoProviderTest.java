/*
 * Checks that JavaCryptoProvider builds working primitives from names given in any case. Hashes
 * and HMAC are compared with published test vectors, ciphers are round-tripped, RSA signs and
 * verifies, and ECDH agrees between two objects. An unsupported name is refused with a fixed
 * message.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class JavaCryptoProviderTest
{
  private final CryptoProvider provider = new JavaCryptoProvider();
  private final byte[] text = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);

  @Test
  void hashesAndSignsWithHmac() throws Exception
  {
    // These are the standard SHA-256 and HMAC-SHA256 (key "key") digests of this sentence.
    assertEquals("d7a8fbb307d7809469ca9abcb0082e4f8d5651e46d3cdb762d02d0bf37c9e592",
        HexFormat.of().formatHex(provider.createHashAlgorithm("SHA256").computeHash(text)));
    KeyedHashAlgorithm hmac = provider.createKeyedHashAlgorithm("hmacsha256");
    hmac.setKey("key".getBytes(StandardCharsets.UTF_8));
    assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
        HexFormat.of().formatHex(hmac.computeHash(text)));
  }

  @Test
  void randomFillsBytes() throws Exception
  {
    byte[] a = new byte[32];
    byte[] b = new byte[32];
    RandomNumberGenerator rng = provider.createRandomNumberGenerator("rng");
    rng.getBytes(a);
    rng.getBytes(b);
    // Two 32-byte draws match by chance with probability 2^-256, so this only fails if the
    // generator repeats its output.
    assertFalse(java.util.Arrays.equals(a, b));
  }

  @Test
  void symmetricAndGcmRoundTrip() throws Exception
  {
    SymmetricAlgorithm des3 = provider.createSymmetricAlgorithm("3des");
    // Triple DES takes a 24-byte key made of three DES keys, and an 8-byte IV matching its block
    // size. The AES case below uses a 16-byte key and a 16-byte IV.
    des3.setKey(new byte[24]);
    des3.setIV(new byte[8]);
    assertArrayEquals(text, des3.decrypt(des3.encrypt(text)));
    SymmetricAlgorithm aes = provider.createSymmetricAlgorithm("AES");
    aes.setKey(new byte[16]);
    aes.setIV(new byte[16]);
    assertArrayEquals(text, aes.decrypt(aes.encrypt(text)));

    JavaAesGcmAlgorithm gcm = (JavaAesGcmAlgorithm) provider.createSymmetricAlgorithm("aes-gcm");
    gcm.setKey(new byte[16]);
    gcm.setIV(new byte[12]);
    byte[] sealed = gcm.encrypt(text);
    // The GCM ciphertext is as long as the plaintext, so the tag is not appended and must be
    // handled through setTag.
    assertEquals(text.length, sealed.length);
    assertArrayEquals(text, gcm.decrypt(sealed));
    gcm.setTag(new byte[16]);
    // Once the tag is replaced, decrypt throws CryptoException rather than returning unverified
    // bytes.
    assertThrows(CryptoException.class, () -> gcm.decrypt(sealed));
  }

  @Test
  void asymmetricSignsAndAgrees() throws Exception
  {
    AsymmetricAlgorithm rsa = provider.createAsymmetricAlgorithm("rsa");
    KeyPair keys = rsa.generateKeyPair();
    // sign takes no key, so it uses the private key from the generateKeyPair call just before it;
    // that call must come first.
    byte[] signature = rsa.sign(text);
    assertTrue(rsa.verify(keys.getPublic(), text, signature));
    assertFalse(rsa.verify(keys.getPublic(), new byte[1], signature));

    AsymmetricAlgorithm alice = provider.createAsymmetricAlgorithm("ecdh");
    AsymmetricAlgorithm bob = provider.createAsymmetricAlgorithm("ecdh");
    KeyPair aliceKeys = alice.generateKeyPair();
    KeyPair bobKeys = bob.generateKeyPair();
    // Each side combines its own stored private key with the other side's public key, and both get
    // the same secret.
    assertArrayEquals(alice.agree(bobKeys.getPublic()), bob.agree(aliceKeys.getPublic()));
  }

  @Test
  void unknownNameIsRefused()
  {
    CryptoException e = assertThrows(CryptoException.class, () -> provider.createHashAlgorithm("whirlpool"));
    assertEquals("Could not create hash algorithm: \"whirlpool\" not supported.", e.getMessage());
  }
}

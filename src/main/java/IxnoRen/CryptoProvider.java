/*
 * An abstract factory for crypto algorithms chosen by name. A subclass gives its provider name and
 * builds asymmetric, hash, message-digest, keyed-hash, random and symmetric algorithms, and each
 * factory can throw CryptoException. The get…Algorithms methods return fixed lists of lowercase
 * names, which a subclass may override.
 */
package IxnoRen;

import java.util.List;

abstract class CryptoProvider
{
  public abstract String getProviderName();

  public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String name)
          throws CryptoException;

  public abstract HashAlgorithm createHashAlgorithm(String alg)
          throws CryptoException;

  public abstract HashAlgorithm createMessageDigest(String alg)
          throws CryptoException;

  public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String alg)
          throws CryptoException;

  public abstract RandomNumberGenerator createRandomNumberGenerator(String alg)
          throws CryptoException;

  public abstract SymmetricAlgorithm createSymmetricAlgorithm(String alg)
          throws CryptoException;

  /**
   * List.of returns an unmodifiable list, so a caller cannot add to these names or change them.
   */
  public List<String> getHashAlgorithms()
  {
    return List.of("md5", "sha1", "sha224", "sha256", "sha384", "sha512");
  }

  public List<String> getKeyedHashAlgorithms()
  {
    return List.of("hmacmd5", "hmacsha1", "hmacsha224", "hmacsha256", "hmacsha384", "hmacsha512");
  }

  public List<String> getRandomAlgorithms()
  {
    return List.of("default");
  }

  public List<String> getSymmetricAlgorithms()
  {
    return List.of("aes", "des", "3des");
  }

  public List<String> getAsymmetricAlgorithms()
  {
    return List.of("rsa", "dsa", "ecdsa", "ecdh");
  }
}

/*
 * Creates Java platform implementations of asymmetric, hash, keyed hash, random and symmetric
 * algorithms from a name. Each name is checked against the lists the base class supplies, and any
 * name that is not accepted raises CryptoException. Most lookups lower-case the name first; the
 * asymmetric lookup compares it as given.
 */
package IxnoRen;

class JavaCryptoProvider
        extends CryptoProvider
{
  public JavaCryptoProvider() {}

  @Override
  public String getProviderName()
  {
    return "Acme Java Platform Crypto Provider";
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String name)
          throws CryptoException
  {
    // The check is case-sensitive, unlike the other factories. ecdh and ecdsa are accepted even
    // when they are absent from the list.
    if ((!getAsymmetricAlgorithms().contains(name)) && (!name.equals("ecdh")) && (!name.equals("ecdsa"))) {
      throw new CryptoException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
    }
    return new JavaAsymmetricAlgorithm(name);
  }

  @Override
  public HashAlgorithm createHashAlgorithm(String alg)
          throws CryptoException
  {
    String algLC = alg.toLowerCase();
    if (getHashAlgorithms().contains(algLC))
    {
      // The listed names have no hyphen, but the algorithm object receives the hyphenated form:
      // "SHA256" becomes "sha256" and then "sha-256". Other listed names pass on lower-cased and
      // otherwise unchanged.
      if ("sha224".equals(algLC)) {
        algLC = "sha-224";
      } else if ("sha256".equals(algLC)) {
        algLC = "sha-256";
      } else if ("sha384".equals(algLC)) {
        algLC = "sha-384";
      } else if ("sha512".equals(algLC)) {
        algLC = "sha-512";
      }
      return new JavaHashAlgorithm(algLC, null);
    }
    throw new CryptoException("Could not create hash algorithm: \"" + alg + "\" not supported.");
  }

  @Override
  public HashAlgorithm createMessageDigest(String alg)
          throws CryptoException
  {
    return createHashAlgorithm(alg);
  }

  @Override
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String alg)
          throws CryptoException
  {
    String algLC = alg.toLowerCase();
    if (getKeyedHashAlgorithms().contains(algLC)) {
      return new JavaKeyedHashAlgorithm(algLC);
    }
    throw new CryptoException("Could not create keyed hash algorithm: \"" + alg + "\" not supported.");
  }

  @Override
  public RandomNumberGenerator createRandomNumberGenerator(String alg)
          throws CryptoException
  {
    String algLC = alg.toLowerCase();
    if (algLC.equals("rng"))
    {
      // "rng" is an alias for "default" and is accepted only if "default" is in the random list;
      // otherwise it falls through to the exception.
      algLC = "default";
      if (getRandomAlgorithms().contains(algLC)) {
        return new JavaRandomNumberGenerator(algLC);
      }
    }
    else if (getRandomAlgorithms().contains(algLC)) {
      return new JavaRandomNumberGenerator(algLC);
    }
    throw new CryptoException("Could not create random number generator: \"" + alg + "\" not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String alg)
          throws CryptoException
  {
    String algLC = alg.toLowerCase();
    // AES-GCM skips the symmetric list and goes to its own class, so both spellings work even when
    // they are not listed.
    if ((algLC.equals("aes-gcm")) || (algLC.equals("aesgcm"))) {
      return new JavaAesGcmAlgorithm(algLC, null);
    }
    if (getSymmetricAlgorithms().contains(algLC)) {
      return new JavaSymmetricAlgorithm(algLC, null);
    }
    throw new CryptoException("Could not create symmetric algorithm: \"" + alg + "\" not supported.");
  }
}

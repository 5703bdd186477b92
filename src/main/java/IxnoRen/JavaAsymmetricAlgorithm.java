/*
 * Wraps the Java security API to generate a key pair, sign, verify and derive an ECDH shared
 * secret. A name starting with "ec" selects EC keys on curve secp256r1 with SHA256withECDSA; any
 * other name is upper-cased and used as the key algorithm, with 2048-bit keys and "SHA256with"
 * plus that name for signatures. generateKeyPair stores the pair in the instance, and sign and
 * agree use its private key, so it must be called before them. verify takes the signer's public
 * key and needs no key pair of its own. Each GeneralSecurityException is rethrown as a
 * CryptoException carrying the name and the cause's message.
 */
package IxnoRen;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import javax.crypto.KeyAgreement;

class JavaAsymmetricAlgorithm
        implements AsymmetricAlgorithm
{
  private final String name;
  private final boolean elliptic;
  /**
   * Replaced by each generateKeyPair call and read only through ownKeys.
   */
  private KeyPair keyPair;

  public JavaAsymmetricAlgorithm(String name)
  {
    this.name = name;
    // The check is case-sensitive, so a name such as "EC" takes the non-elliptic path.
    this.elliptic = name.startsWith("ec");
  }

  @Override
  public KeyPair generateKeyPair()
          throws CryptoException
  {
    try
    {
      // For example, "rsa" asks for an "RSA" generator.
      KeyPairGenerator generator = KeyPairGenerator.getInstance(this.elliptic ? "EC" : this.name.toUpperCase());
      if (this.elliptic) {
        generator.initialize(new ECGenParameterSpec("secp256r1"));
      } else {
        generator.initialize(2048);
      }
      this.keyPair = generator.generateKeyPair();
      return this.keyPair;
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException("Could not generate a " + this.name + " key pair: " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] sign(byte[] data)
          throws CryptoException
  {
    try
    {
      Signature signature = newSignature();
      signature.initSign(ownKeys().getPrivate());
      signature.update(data);
      return signature.sign();
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException("Could not sign with " + this.name + ": " + e.getMessage(), e);
    }
  }

  @Override
  public boolean verify(PublicKey signer, byte[] data, byte[] signature)
          throws CryptoException
  {
    try
    {
      Signature verifier = newSignature();
      verifier.initVerify(signer);
      verifier.update(data);
      return verifier.verify(signature);
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException("Could not verify with " + this.name + ": " + e.getMessage(), e);
    }
  }

  @Override
  public byte[] agree(PublicKey otherParty)
          throws CryptoException
  {
    // Checked before ownKeys, so a non-elliptic instance fails here even when it holds keys.
    if (!this.elliptic) {
      throw new CryptoException("Key agreement is not supported by " + this.name + ".");
    }
    try
    {
      KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
      agreement.init(ownKeys().getPrivate());
      // lastPhase is true because a two-party agreement has exactly one phase.
      agreement.doPhase(otherParty, true);
      return agreement.generateSecret();
    }
    catch (GeneralSecurityException e)
    {
      throw new CryptoException("Could not agree a secret: " + e.getMessage(), e);
    }
  }

  private Signature newSignature()
          throws GeneralSecurityException
  {
    // For example, "rsa" gives "SHA256withRSA".
    return Signature.getInstance(this.elliptic ? "SHA256withECDSA" : "SHA256with" + this.name.toUpperCase());
  }

  private KeyPair ownKeys()
          throws CryptoException
  {
    if (this.keyPair == null) {
      throw new CryptoException("No key pair: call generateKeyPair first.");
    }
    return this.keyPair;
  }
}

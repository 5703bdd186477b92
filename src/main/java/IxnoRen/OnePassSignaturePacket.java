/*
 * Models a one-pass signature packet with values parsed lazily from the packet's bytes. Each
 * getter first calls ensureParsed, so it reflects parsed data once the packet has been read. Each
 * setter stores a value and calls markModified only when the value actually changes. writeBody and
 * parseBody use the same field order: version, signature type, hash algorithm, public-key
 * algorithm, key id, then the nested flag. Every field is one byte except the key id.
 */
package IxnoRen;

/**
 *	OnePassSignaturePacket implements the Tag 4 packet.
 */

public class OnePassSignaturePacket extends PgpPacket
{
	private int version;

	private int signatureType;

	private int publicKeyAlgorithm;

	private int hashAlgorithm;

	private PacketBuffer keyId = new PacketBuffer();

	private boolean nested;

	/**
	 * Default One-Pass Signature Packet implementation.
	 */
	public OnePassSignaturePacket()
	{
		super();

		// OnePassSignaturePacket's fixed content
		setTag(4);

		// These defaults hold for a newly built packet until a parse or a setter replaces them.
		version = 3;
		signatureType = 0;
		publicKeyAlgorithm = 1;
		hashAlgorithm = 2;
		nested = false;
	}

	public int getVersion()
	{
		ensureParsed();
		return version;
	}

	public int getSignatureType()
	{
		ensureParsed();
		return signatureType;
	}

	public void setSignatureType(int signatureType)
	{
		if (this.signatureType != signatureType)
		{
			this.signatureType = signatureType;
			markModified();
		}
	}

	public int getPublicKeyAlgorithm()
	{
		ensureParsed();
		return publicKeyAlgorithm;
	}

	public void setPublicKeyAlgorithm(int publicKeyAlgorithm)
	{
		if (this.publicKeyAlgorithm != publicKeyAlgorithm)
		{
			this.publicKeyAlgorithm = publicKeyAlgorithm;
			markModified();
		}
	}

	public int getHashAlgorithm()
	{
		ensureParsed();
		return hashAlgorithm;
	}

	public void setHashAlgorithm(int hashAlgorithm)
	{
		if (this.hashAlgorithm != hashAlgorithm)
		{
			this.hashAlgorithm = hashAlgorithm;
			markModified();
		}
	}

	public byte[] getKeyId()
	{
		ensureParsed();
		return keyId.toByteArray();
	}

	/**
	 * Only the first noToUse bytes of fingerprint are taken as the key id; an equal key id leaves
	 * the packet unmodified.
	 */
	public void setKeyId(byte[] fingerprint, int noToUse)
	{
		if (!keyId.contentEquals(fingerprint, noToUse))
		{
			keyId.setContent(fingerprint, noToUse);
			markModified();
		}
	}

	public boolean isNested()
	{
		ensureParsed();
		return nested;
	}

	public void setNested(boolean nested)
	{
		if (this.nested != nested)
		{
			this.nested = nested;
			markModified();
		}
	}

	@Override
	protected void writeBody(PacketBuffer out) throws ArchiveException
	{
		writeInt(out, version, 1);
		writeInt(out, signatureType, 1);
		// The hash algorithm is written before the public-key algorithm, matching the order
		// parseBody reads.
		writeInt(out, hashAlgorithm, 1);
		writeInt(out, publicKeyAlgorithm, 1);

		// A packet cannot be written without a key id; an empty one raises error 114.
		if (keyId.size() > 0)
		{
			writeBytes(out, keyId.toByteArray(), keyId.size());
		}
		else
		{
			throw new ArchiveException(114, PgpStrings
				.errorMessage(114));
		}

		// The flag is stored inverted: a byte of 0 means nested and 1 means not nested, as
		// parseBody also reads it.
		writeInt(out, (nested ? 0 : 1), 1);
	}

	@Override
	protected void parseBody() throws ArchiveException
	{
		version = readInt(1);
		// Only version 3 is accepted; any other version stops parsing with error 108.
		if (version != 3)
		{
			throw new ArchiveException(108, "Unsupport version of One-Pass Signature Packet.");
		}

		this.signatureType = readInt(1);
		this.hashAlgorithm = readInt(1);
		this.publicKeyAlgorithm = readInt(1);

		// The buffer is cleared first so a re-parse does not append to an old key id.
		keyId.reset();
		readBytes(keyId);
		nested = (readInt(1) == 0);
	}

	@Override
	public String toString()
	{
		// The base call is made for its effect on description; its return value is discarded and
		// this packet's fields are appended after it.
		super.toString();

		description.append("\r\n\tVersion: ");
		description.appendNumber(getVersion());

		description.append("\r\n\tSignature Type: ");
		description.appendNumber(getSignatureType());
		description.append(", ");
		description.append(PgpStrings.signatureTypeName(getSignatureType()));

		description.append("\r\n\tHash Algorithm: ");
		description.append(PgpStrings.hashAlgorithmName(getHashAlgorithm()));

		description.append("\r\n\tPublic-key Algorithm: ");
		description.append(PgpStrings.publicKeyAlgorithmName(getPublicKeyAlgorithm()));

		description.append("\r\n\tKeyId: ");
		PgpStrings.appendHex(getKeyId(), 8, description);

		description.append("\r\n\tNested: ");
		description.append(isNested() ? "True" : "False");

		return description.getText();
	}
}

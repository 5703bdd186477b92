/*
 * Turns numbers into display text. errorMessage covers the package's error codes, and the name
 * lookups cover RFC 4880 signature types, hash algorithms and public-key algorithms. Each lookup
 * is a switch whose default handles unknown values. appendHex writes raw bytes into a packet's
 * Description. No state is kept.
 */
package IxnoRen;

/**
 *	PgpStrings holds the error messages and the names of RFC 4880's numbered values.
 */

public class PgpStrings
{
	/**
	 * Private, so this class of static methods is never instantiated.
	 */
	private PgpStrings()
	{
	}

	/**
	 * PgpPacket throws 101 for a bad header and 102 for data that ends early; any other code falls
	 * to the generic text, e.g. 7 gives "Error 7.".
	 */
	public static String errorMessage(int code)
	{
		switch (code)
		{
			case 101:
				return "Invalid OpenPGP packet header.";
			case 102:
				return "Unexpected end of packet data.";
			case 114:
				return "The key id is empty.";
			default:
				return "Error " + code + ".";
		}
	}

	/**
	 * Signature types, RFC 4880 section 5.2.1.
	 */
	public static String signatureTypeName(int type)
	{
		switch (type)
		{
			case 0x00:
				return "Signature of a binary document";
			case 0x01:
				return "Signature of a canonical text document";
			case 0x02:
				return "Standalone signature";
			case 0x10:
				return "Generic certification of a User ID and Public-Key packet";
			case 0x11:
				return "Persona certification of a User ID and Public-Key packet";
			case 0x12:
				return "Casual certification of a User ID and Public-Key packet";
			case 0x13:
				return "Positive certification of a User ID and Public-Key packet";
			case 0x18:
				return "Subkey Binding Signature";
			case 0x19:
				return "Primary Key Binding Signature";
			case 0x1F:
				return "Signature directly on a key";
			case 0x20:
				return "Key revocation signature";
			case 0x28:
				return "Subkey revocation signature";
			case 0x30:
				return "Certification revocation signature";
			case 0x40:
				return "Timestamp signature";
			case 0x50:
				return "Third-Party Confirmation signature";
			default:
				return "Unknown";
		}
	}

	/**
	 * Hash algorithms, RFC 4880 section 9.4.
	 */
	public static String hashAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
				return "MD5";
			case 2:
				return "SHA-1";
			case 3:
				return "RIPE-MD/160";
			case 8:
				return "SHA256";
			case 9:
				return "SHA384";
			case 10:
				return "SHA512";
			case 11:
				return "SHA224";
			default:
				return "Unknown (" + algorithm + ")";
		}
	}

	/**
	 * Public-key algorithms, RFC 4880 section 9.1.
	 */
	public static String publicKeyAlgorithmName(int algorithm)
	{
		switch (algorithm)
		{
			case 1:
				return "RSA (Encrypt or Sign)";
			case 2:
				return "RSA Encrypt-Only";
			case 3:
				return "RSA Sign-Only";
			case 16:
				return "Elgamal (Encrypt-Only)";
			case 17:
				return "DSA";
			case 18:
				return "Elliptic Curve";
			case 19:
				return "ECDSA";
			case 20:
				return "Reserved (formerly Elgamal Encrypt or Sign)";
			case 21:
				return "Diffie-Hellman";
			default:
				return "Unknown (" + algorithm + ")";
		}
	}

	/**
	 * Appends the first count bytes (at most all of them) as upper-case hex.
	 */
	public static void appendHex(byte[] bytes, int count, PgpPacket.Description description)
	{
		StringBuilder hex = new StringBuilder();
		// Bounding by the array length makes a count past the end stop there instead of throwing;
		// a count of zero or less appends nothing.
		for (int i = 0; i < Math.min(count, bytes.length); i++)
		{
			// Masking with 0xFF and %02X pads each byte to two digits, so byte -1 gives FF and 5
			// gives 05.
			hex.append(String.format("%02X", bytes[i] & 0xFF));
		}
		description.append(hex.toString());
	}
}

/*
 * Builds a one-pass signature packet with setters, serialises it, loads the bytes back and checks
 * toString. It also loads a packet from a resource file and checks the errors for a changed
 * version byte and for a missing key id.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class OnePassSignaturePacketTest
{
	@Test
	void buildWriteLoadDescribe() throws Exception
	{
		OnePassSignaturePacket packet = new OnePassSignaturePacket();
		packet.setSignatureType(1);
		packet.setHashAlgorithm(8);
		packet.setPublicKeyAlgorithm(17);
		// Only the first 8 of these 10 bytes become the key id; the trailing 9, 9 are not written.
		packet.setKeyId(new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0xAB, 9, 9 }, 8);
		packet.setNested(true);

		byte[] bytes = packet.getBytes();
		// After two header bytes come version 3, then type, hash and key algorithm in set order,
		// then the eight key id bytes, and 0 for nested true.
		assertArrayEquals(new byte[] { (byte) 0x90, 13, 3, 1, 8, 17, 1, 2, 3, 4, 5, 6, 7, (byte) 0xAB, 0 }, bytes);

		OnePassSignaturePacket loaded = new OnePassSignaturePacket();
		loaded.load(bytes);
		assertEquals("Packet Tag: 4\r\n\tVersion: 3\r\n\tSignature Type: 1, Signature of a canonical text document"
			+ "\r\n\tHash Algorithm: SHA256\r\n\tPublic-key Algorithm: DSA\r\n\tKeyId: 01020304050607AB\r\n\tNested: True",
			loaded.toString());
	}

	@Test
	void readsGpgPacket() throws Exception
	{
		// gpg --digest-algo SHA256 --compress-algo none --sign with an rsa2048 key; gpg --list-packets
		// showed: keyid B58CABAB3F65EA97, version 3, sigclass 0x00, digest 8, pubkey 1, last=1.
		byte[] data;
		try (InputStream in = getClass().getResourceAsStream("onepass-signed.gpg"))
		{
			data = in.readAllBytes();
		}
		OnePassSignaturePacket packet = new OnePassSignaturePacket();
		packet.load(data);

		assertEquals(3, packet.getVersion());
		assertEquals(0, packet.getSignatureType());
		assertEquals(8, packet.getHashAlgorithm());
		assertEquals(1, packet.getPublicKeyAlgorithm());
		assertTrue(packet.toString().contains("KeyId: B58CABAB3F65EA97"));
		assertFalse(packet.isNested());
		// The file holds more than the packet; getBytes gives back exactly its first 15 bytes.
		assertArrayEquals(Arrays.copyOf(data, 15), packet.getBytes());

		// Index 2 holds the version. load still succeeds, and the value is refused only when
		// getVersion reads it, wrapped in an unchecked exception.
		data[2] = 4;
		OnePassSignaturePacket other = new OnePassSignaturePacket();
		other.load(data);
		UncheckedArchiveException ex = assertThrows(UncheckedArchiveException.class, other::getVersion);
		assertEquals(108, ((ArchiveException) ex.getCause()).getCode());
	}

	@Test
	void emptyKeyIdIsNotWritten()
	{
		// With no key id set, getBytes refuses instead of writing an empty one.
		ArchiveException ex = assertThrows(ArchiveException.class, () -> new OnePassSignaturePacket().getBytes());
		assertEquals(114, ex.getCode());
	}
}

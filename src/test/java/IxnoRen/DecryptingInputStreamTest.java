/*
 * Reads one encrypted entry out of a ZIP resource by walking its local file header. It hands the
 * encrypted bytes, with the CRC and modification time, to DecryptingInputStream. A correct
 * password yields raw deflate data that inflates to the known text. A wrong password fails while
 * the stream is being built.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class DecryptingInputStreamTest
{
	// zipcrypto-hello.zip: one deflated entry made with `zip -P secret`.
	private static final String TEXT = "Hello from a zip entry encrypted with the traditional PKWARE cipher.\n"
		+ "Hello again, hello again, hello again.\n";

	private static DecryptingInputStream open(String password) throws Exception
	{
		byte[] zip;
		try (InputStream in = DecryptingInputStreamTest.class.getResourceAsStream("zipcrypto-hello.zip"))
		{
			zip = in.readAllBytes();
		}
		ByteBuffer header = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
		// This is the ZIP local file header signature, so offset 0 must start an entry header.
		assertEquals(0x04034b50, header.getInt(0));
		// "& 0xFFFF" turns the signed short into its unsigned value; for example, 0x9A40 reads as
		// -26048 and becomes 39488.
		long modTime = header.getShort(10) & 0xFFFF;
		long crc = header.getInt(14) & 0xFFFFFFFFL;
		int size = header.getInt(18);
		// The data starts after the 30-byte fixed header plus the name and extra-field lengths.
		// The compressed size at offset 18 includes the encryption header, so the sub-stream
		// covers exactly the encrypted data.
		int start = 30 + (header.getShort(26) & 0xFFFF) + (header.getShort(28) & 0xFFFF);
		return new DecryptingInputStream(new ByteArrayInputStream(zip, start, size),
			password.getBytes(StandardCharsets.US_ASCII), crc, modTime);
	}

	@Test
	void decryptsAndInflatesEntry() throws Exception
	{
		byte[] deflated = open("secret").readAllBytes();
		// "nowrap" mode expects raw deflate with no zlib header, which is the form ZIP entries
		// use.
		Inflater inflater = new Inflater(true);
		inflater.setInput(deflated);
		byte[] out = new byte[1024];
		int n = inflater.inflate(out);
		assertTrue(inflater.finished());
		assertEquals(TEXT, new String(out, 0, n, StandardCharsets.US_ASCII));
	}

	@Test
	void wrongPasswordIsRejected()
	{
		// open throws, so the password is checked in the constructor, before any data byte is
		// read.
		ArchiveException ex = assertThrows(ArchiveException.class, () -> open("wrong"));
		assertEquals(105, ex.getCode());
	}
}

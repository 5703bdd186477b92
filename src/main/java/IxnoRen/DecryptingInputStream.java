/*
 * Decrypts a stream protected with the traditional ZIP password cipher, one byte at a time, using
 * a ZipCryptoKeys state built from the password. The constructor consumes the 12-byte encryption
 * header at once, so the first byte returned by read is the first byte of entry data. Both read
 * methods XOR each input byte with the next key-stream byte and then feed the plaintext back into
 * the keys. Key state therefore advances in strict stream order and must never be skipped.
 */
package IxnoRen;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DecryptingInputStream extends InputStream {
    InputStream source;
    ZipCryptoKeys cipher;
    long crc;
    long modTime;

    /**
     * crc and modTime are used only to check the password against the last header byte.
     */
    public DecryptingInputStream(InputStream source, byte[] password, long crc, long modTime) throws IOException
    {
        this.source = source;
        this.cipher = new ZipCryptoKeys(password);
        this.crc = crc;
        this.modTime = modTime;
        initKeys();
    }

    private void initKeys() throws IOException
    {
        final int ENC_HEADER_LEN = 12;

        // Each header byte is decrypted and fed into the keys just like data bytes, so the key
        // state is ready for the payload afterwards.
        for (int i = 0; i < ENC_HEADER_LEN; i++) {
            int b = source.read();
            if (b == -1) {
                // A header shorter than 12 bytes is treated as truncated input.
                throw new EOFException();
            }
            if (i == ENC_HEADER_LEN - 1) {
                // The decrypted last header byte must equal either the top byte of the CRC (bits
                // 24-31) or bits 8-15 of the modification time. For example, a crc of 0x1A2B3C4D
                // gives 0x1A and a modTime of 0x5E8F gives 0x5E, and any other value rejects the
                // password with error 105.
                byte checkByte = (byte)(b ^ cipher.decryptByte());
                byte crcCheck = (byte)(crc >> 24);
                byte modTimeCheck = (byte)(modTime >> 8);

                if (checkByte != crcCheck && checkByte != modTimeCheck) {
                    throw new ArchiveException(105, "The password supplied is incorrect.");
                }
            }
            byte plainText = (byte)(b ^ cipher.decryptByte());
            cipher.updateKeys(plainText);
        }
    }

    @Override
    public int read() throws IOException
    {
        final int oneRead = source.read();
        if (oneRead == -1) {
            return -1;
        }

        // The byte is masked to 0-255 before the XOR, and the keys are advanced with the plaintext
        // rather than the ciphertext.
        final int ret = (oneRead & 0xFF) ^ cipher.decryptByte();
        cipher.updateKeys((byte) ret);
        return ret & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // At end of stream the source returns -1, the loop does not run, and -1 is passed through
        // unchanged.
        final int amountRead = source.read(b, off, len);

        for (int i = 0; i < amountRead; ++i) {
            b[off + i] = (byte)((b[off + i] & 0xFF) ^ cipher.decryptByte());
            cipher.updateKeys(b[off + i]);
        }

        return amountRead;
    }
}

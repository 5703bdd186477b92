package IxnoRen;

/**
 *	PgpPacket is the base of the OpenPGP packets (RFC 4880, section 4): it writes and reads the
 *	packet header and keeps the body, which a subclass parses on first access.
 */

public abstract class PgpPacket
{
	private int tag;

	private byte[] body;

	private int position;

	private boolean parsed = true;

	private boolean modified = true;

	protected Description description = new Description();

	protected PgpPacket()
	{
	}

	protected void setTag(int tag)
	{
		this.tag = tag;
	}

	protected void markModified()
	{
		modified = true;
	}

	/**
	 * Parses the loaded body the first time a value is asked for. A parse error is thrown as
	 * UncheckedArchiveException, whose cause is the ArchiveException.
	 */
	protected void ensureParsed()
	{
		if (!parsed)
		{
			position = 0;
			try
			{
				parseBody();
			}
			catch (ArchiveException ex)
			{
				throw new UncheckedArchiveException(ex);
			}
			parsed = true;
		}
	}

	protected abstract void writeBody(PacketBuffer out) throws ArchiveException;

	protected abstract void parseBody() throws ArchiveException;

	/**
	 * Returns the whole packet, header and body. An old format header is written (tag below
	 * 16), with the shortest length field that holds the body.
	 */
	public byte[] getBytes() throws ArchiveException
	{
		if (modified || body == null)
		{
			PacketBuffer out = new PacketBuffer();
			writeBody(out);
			body = out.toByteArray();
			parsed = true;
			modified = false;
		}

		PacketBuffer packet = new PacketBuffer();
		int lengthBytes = (body.length < 0x100 ? 1 : (body.length < 0x10000 ? 2 : 4));
		writeInt(packet, 0x80 | (tag << 2) | (lengthBytes == 4 ? 2 : lengthBytes - 1), 1);
		writeInt(packet, body.length, lengthBytes);
		writeBytes(packet, body, body.length);
		return packet.toByteArray();
	}

	/**
	 * Loads the first packet of data (old or new format header); bytes after it are ignored.
	 * The body is parsed on first access.
	 */
	public void load(byte[] data) throws ArchiveException
	{
		if (data.length < 2 || (data[0] & 0x80) == 0)
		{
			throw new ArchiveException(101, PgpStrings.errorMessage(101));
		}

		int header = data[0] & 0xFF;
		int packetTag;
		int length;
		int start;
		if ((header & 0x40) == 0)
		{
			packetTag = (header >> 2) & 0x0F;
			int lengthType = header & 0x03;
			if (lengthType == 3)
			{
				throw new ArchiveException(101, PgpStrings.errorMessage(101));
			}
			int lengthBytes = (lengthType == 2 ? 4 : lengthType + 1);
			start = 1 + lengthBytes;
			length = readNumber(data, 1, lengthBytes);
		}
		else
		{
			packetTag = header & 0x3F;
			int first = data[1] & 0xFF;
			if (first < 192)
			{
				start = 2;
				length = first;
			}
			else if (first < 224)
			{
				start = 3;
				length = ((first - 192) << 8) + readNumber(data, 2, 1) + 192;
			}
			else if (first == 255)
			{
				start = 6;
				length = readNumber(data, 2, 4);
			}
			else
			{
				// Partial body lengths are not supported.
				throw new ArchiveException(101, PgpStrings.errorMessage(101));
			}
		}

		if (packetTag != tag)
		{
			throw new ArchiveException(101, PgpStrings.errorMessage(101) + " Expected tag " + tag
				+ ", found " + packetTag + ".");
		}
		if (length < 0 || start + length > data.length)
		{
			throw new ArchiveException(102, PgpStrings.errorMessage(102));
		}

		body = java.util.Arrays.copyOfRange(data, start, start + length);
		parsed = false;
		modified = false;
	}

	private static int readNumber(byte[] data, int offset, int count) throws ArchiveException
	{
		if (offset + count > data.length)
		{
			throw new ArchiveException(102, PgpStrings.errorMessage(102));
		}
		int value = 0;
		for (int i = 0; i < count; i++)
		{
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}

	/**
	 * Writes the count low bytes of value, most significant first.
	 */
	protected void writeInt(PacketBuffer out, int value, int count)
	{
		for (int i = count - 1; i >= 0; i--)
		{
			out.write(value >>> (8 * i));
		}
	}

	protected void writeBytes(PacketBuffer out, byte[] bytes, int count)
	{
		for (int i = 0; i < count; i++)
		{
			out.write(bytes[i]);
		}
	}

	/**
	 * Reads a count-byte number of the body, most significant byte first.
	 */
	protected int readInt(int count) throws ArchiveException
	{
		int value = readNumber(body, position, count);
		position += count;
		return value;
	}

	/**
	 * Reads a key id (8 bytes, RFC 4880 section 5.4) of the body into target.
	 */
	protected void readBytes(PacketBuffer target) throws ArchiveException
	{
		final int KEY_ID_LENGTH = 8;
		if (position + KEY_ID_LENGTH > body.length)
		{
			throw new ArchiveException(102, PgpStrings.errorMessage(102));
		}
		target.setContent(java.util.Arrays.copyOfRange(body, position, position + KEY_ID_LENGTH),
			KEY_ID_LENGTH);
		position += KEY_ID_LENGTH;
	}

	/**
	 * Starts a new description with the packet's tag; subclasses append their fields.
	 */
	@Override
	public String toString()
	{
		description = new Description();
		description.append("Packet Tag: ");
		description.appendNumber(tag);
		return description.getText();
	}

	/**
	 * The text that toString builds.
	 */
	public static class Description
	{
		private final StringBuilder text = new StringBuilder();

		public void append(String value)
		{
			text.append(value);
		}

		public void appendNumber(int value)
		{
			text.append(value);
		}

		public String getText()
		{
			return text.toString();
		}
	}
}

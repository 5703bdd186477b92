package IxnoRen;

import java.util.Arrays;

/**
 *	PacketBuffer is a growable byte buffer for packet fields and bodies.
 */

public class PacketBuffer
{
	private byte[] data = new byte[16];

	private int size;

	public PacketBuffer()
	{
	}

	public int size()
	{
		return size;
	}

	public void reset()
	{
		size = 0;
	}

	public void write(int b)
	{
		if (size == data.length)
		{
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = (byte) b;
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(data, size);
	}

	/**
	 * True when the buffer holds exactly the first count bytes of bytes.
	 */
	public boolean contentEquals(byte[] bytes, int count)
	{
		return size == count && Arrays.equals(data, 0, size, bytes, 0, count);
	}

	/**
	 * Replaces the content with the first count bytes of bytes.
	 */
	public void setContent(byte[] bytes, int count)
	{
		data = Arrays.copyOf(bytes, Math.max(count, 16));
		size = count;
	}
}

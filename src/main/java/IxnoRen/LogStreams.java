package IxnoRen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class LogStreams
{
	/**
	 * Opens file for append in the given charset (UTF-8 when null). level is the writer's configured
	 * level; the stream itself does not filter.
	 */
	static PrintWriter open(String file, int level, Charset charset)
	{
		try
		{
			return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), charset == null ? StandardCharsets.UTF_8 : charset));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot open log file " + file, e);
		}
	}
}

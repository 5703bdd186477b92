package IxnoRen;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain string and file-name helpers.
 */
public final class TextUtil
{
	public static final String NEWLINE = System.lineSeparator();

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d{1,9})\\}");

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * The file name of a path without its folder and extension: "logs/app.log" gives "app".
	 */
	public static String getBaseName(String path)
	{
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The folder part of a path: "/var/logs/app.log" gives "/var/logs"; "" when it has none.
	 */
	public static String getParentPath(String path)
	{
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	/**
	 * The extension of a path's file name with its dot: "logs/app.log" gives ".log"; "" when it has none.
	 */
	public static String getExtension(String path)
	{
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot) : "";
	}

	/**
	 * Replaces each "{n}" in pattern with args[n]; any other text, and "{n}" past the end of args,
	 * stays as it is.
	 */
	public static String formatArray(String pattern, String[] args)
	{
		Matcher m = PLACEHOLDER.matcher(pattern);
		StringBuilder sb = new StringBuilder();

		while (m.find())
		{
			int n = Integer.parseInt(m.group(1));
			String arg = n < args.length ? String.valueOf(args[n]) : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(arg));
		}

		m.appendTail(sb);
		return sb.toString();
	}

	public static String substring(String s, int from)
	{
		return substring(s, from, s.length());
	}

	/**
	 * Like String.substring, but indexes outside s are moved to its ends, so it never throws.
	 */
	public static String substring(String s, int from, int to)
	{
		int len = s.length();
		from = Math.max(0, Math.min(from, len));
		to = Math.max(from, Math.min(to, len));
		return s.substring(from, to);
	}
}

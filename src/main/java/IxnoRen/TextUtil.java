package IxnoRen;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain string and file-name helpers.
 */
public class TextUtil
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

	// members used by JsonOperation and WcRestQueryBuilder

	public static boolean isNullOrEmpty(String s)
	{
		return isEmpty(s);
	}

	public static String ifEmpty(String s, String fallback)
	{
		return isEmpty(s) ? fallback : s;
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * "true"/"false" in any case, "1"/"0" or "yes"/"no"; anything else gives defaultValue.
	 */
	public static boolean toBoolean(String s, boolean defaultValue)
	{
		if (s != null)
		{
			String v = s.trim().toLowerCase();
			if (v.equals("true") || v.equals("1") || v.equals("yes"))
			{
				return true;
			}
			if (v.equals("false") || v.equals("0") || v.equals("no"))
			{
				return false;
			}
		}
		return defaultValue;
	}

	public static boolean startsWith(String s, String prefix, boolean ignoreCase)
	{
		return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean contains(String s, String part, boolean ignoreCase)
	{
		if (s == null)
		{
			return false;
		}
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	/**
	 * Replaces every occurrence of find, matched case-insensitively: "Products#TEMP" with "#temp"
	 * gives "Products".
	 */
	public static String replace(String s, String find, String replacement)
	{
		if (s == null)
		{
			return null;
		}
		return Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE).matcher(s).replaceAll(Matcher.quoteReplacement(replacement));
	}

	public static String replaceAll(String s, String regex, String replacement)
	{
		return s.replaceAll(regex, replacement);
	}

	/**
	 * Like formatArray, with each argument turned into text.
	 */
	public static String format(String pattern, Object... args)
	{
		String[] texts = new String[args.length];
		for (int i = 0; i < args.length; i++)
		{
			texts[i] = String.valueOf(args[i]);
		}
		return formatArray(pattern, texts);
	}

	/**
	 * Splits at each occurrence of the separator text; empty pieces are kept.
	 */
	public static String[] split(String s, String separator)
	{
		return s.split(Pattern.quote(separator), -1);
	}

	/**
	 * Splits at the separator, trimming the pieces when trim and leaving out empty pieces when
	 * skipEmpty. The last flag is the caller's; this plain split does not use it.
	 */
	public static String[] split(String s, boolean trim, char separator, boolean skipEmpty, boolean b)
	{
		java.util.List<String> parts = new java.util.ArrayList<String>();
		for (String part : split(s == null ? "" : s, String.valueOf(separator)))
		{
			part = trim ? part.trim() : part;
			if (!skipEmpty || part.length() > 0)
			{
				parts.add(part);
			}
		}
		return parts.toArray(new String[0]);
	}

	public static String[] sort(String[] values)
	{
		String[] sorted = values.clone();
		java.util.Arrays.sort(sorted);
		return sorted;
	}

	public static double toDouble(String s) throws ProviderException
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (RuntimeException e)
		{
			throw new ProviderException("500", "Invalid number: " + s);
		}
	}

	/**
	 * The shortest plain text of a number: 10.0 gives "10", 10.01 gives "10.01".
	 */
	public static String formatNumber(double value)
	{
		return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * Copies every value of from into to; a value to already has is replaced only when overwrite.
	 */
	public static void copyProperties(PropertyMap from, PropertyMap to, boolean overwrite)
	{
		for (String name : from.getNames())
		{
			if (overwrite || to.get(name) == null)
			{
				to.put(name, from.get(name));
			}
		}
	}

	// members used by SqlClauseBuilder

	/**
	 * Whether two names are one name: compared case-insensitively, without [brackets] or "quotes".
	 */
	public static boolean sameName(String a, String b)
	{
		return a != null && b != null && unquote(a).equalsIgnoreCase(unquote(b));
	}

	private static String unquote(String name)
	{
		if (name.length() > 1 && (name.startsWith("[") && name.endsWith("]") || name.startsWith("\"") && name.endsWith("\"")))
		{
			return name.substring(1, name.length() - 1);
		}
		return name;
	}

	// members used by the driver

	/**
	 * The system property, or def when it is not set or may not be read.
	 */
	public static String getSystemProperty(String name, String def)
	{
		try
		{
			return System.getProperty(name, def);
		}
		catch (SecurityException e)
		{
			return def;
		}
	}

	/**
	 * The value's text, "" for null.
	 */
	public static String toText(Object value)
	{
		return value == null ? "" : value.toString();
	}

	/**
	 * "********" in place of a non-empty value whose name is one of secretNames (any case); any
	 * other value as it is.
	 */
	public static String maskValue(String name, String value, String[] secretNames)
	{
		for (String secret : secretNames)
		{
			if (secret.equalsIgnoreCase(name) && !isEmpty(value))
			{
				return "********";
			}
		}
		return value;
	}
}

/*
 * Writes log messages at or below a threshold level to a file whose name is derived from a base
 * path and the current date, following a rotation mode. Each accepted message recomputes the file
 * name and opens a new printer, so rollover needs no stored state. The static helpers render a
 * throwable with its cause chain in the JDK's stack-trace style. Repeated trailing frames are
 * collapsed, and causes already printed are cut off as circular.
 */
package IxnoRen;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class LogFileNamer implements LogWriter
{
	/**
	 * Placeholders are filled in order: {0} folder plus base name, then year, month number, day
	 * and extension for the daily form. The weekly form takes the week number, and the monthly
	 * form takes the month abbreviation.
	 */
	private static String dateFormatYmd = "{0}_{1}_{2}_{3}{4}";
	private static String weekFormat = "{0}_Week_{1}{2}";
	private static String plainFormat = "{0}_{1}{2}";

	private String baseName;
	private int level;
	private int rotation;

	public LogFileNamer(String name, int level, int rotation)
	{
		this.baseName = name;
		this.level = level;
		this.rotation = rotation;
	}

	@Override
	public void log(int messageLevel, String text, String throwableString)
	{
		// Lower numbers pass more easily: with level 2, messages at levels 0, 1 and 2 are written
		// and level 3 is skipped.
		if (messageLevel <= this.level)
		{
			String logFile = currentFileName();
			// The target file is opened on every call, so the name follows the clock.
			LogPrinter logHandler = new LogPrinter(LogStreams.open(logFile, level, null));
			logHandler.print(messageLevel, LogText.Builder.build(text), throwableString);
		}
	}

	private String currentFileName()
	{
		return LogFileNamer.buildFileName(baseName, rotation);
	}

	public static String buildFileName(String log, int rotation)
	{
		String[] monthName = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		String name = "";

		// An empty base name yields an empty file name.
		if (!TextUtil.isEmpty(log))
		{
			DateTimeValue localDate = DateTimeValue.now();
			int year = localDate.getYear();
			int month = localDate.getMonth();
			// The month is treated as 1-based, so 1 maps to "Jan".
			String sMonth = monthName[month - 1];
			int day = localDate.getDay();
			// The week number comes from Calendar in the default locale, separately from
			// DateTimeValue.
			int weekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
			File f = new File(log);
			String filename = "";

			try
			{
				// If the base name cannot be derived, it stays empty and the name is built from
				// the folder alone.
				filename = TextUtil.getBaseName(log);
			}
			catch (Exception ignored)
			{
			}

			// The absolute parent folder keeps relative log paths stable regardless of how the
			// file object was given.
			String parentFolder = TextUtil.getParentPath(f.getAbsolutePath());
			parentFolder = parentFolder + File.separator + filename;
			String extension = TextUtil.getExtension(log);

			// 1 = daily, 2 = weekly, 3 = monthly; anything else falls back to daily
			if (rotation == 1)
			{
				name = TextUtil.formatArray(dateFormatYmd, new String[] { parentFolder, year + "", month + "", day + "", extension });
			}
			else if (rotation == 2)
			{
				name = TextUtil.formatArray(weekFormat, new String[] { parentFolder, weekOfYear + "", extension });
			}
			else if (rotation == 3)
			{
				// Only the month abbreviation is used, so the same month in different years writes
				// to one file.
				name = TextUtil.formatArray(plainFormat, new String[] { parentFolder, sMonth, extension });
			}
			else
			{
				name = TextUtil.formatArray(dateFormatYmd, new String[] { parentFolder, year + "", month + "", day + "", extension });
			}
		}

		return name;
	}

	public static String stackTraceToString(Throwable in)
	{
		StringBuilder sb = new StringBuilder();
		appendTrace(sb, in);
		return sb.toString();
	}

	private static void appendTrace(StringBuilder sb, Throwable in)
	{
		sb.append(in.getMessage()).append(TextUtil.NEWLINE);

		// Membership is checked by identity, not equals, so distinct causes with equal messages
		// are still printed.
		Set<Throwable> throwables = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		throwables.add(in);

		StackTraceElement[] trace = (in.getStackTrace() != null ? in.getStackTrace() : new StackTraceElement[0]);

		for (StackTraceElement traceElement : trace)
		{
			sb.append("\tat " + traceElement).append(TextUtil.NEWLINE);
		}

		Throwable ourCause = in.getCause();

		if (ourCause != null)
		{
			// The outer trace is passed along so the cause can drop the frames it shares with it.
			appendCause(sb, ourCause, "Caused by: ", trace, throwables);
		}
	}

	private static void appendCause(StringBuilder sb, Throwable in, String caption, StackTraceElement[] causedTrace, Set<Throwable> throwables)
	{
		// A cause already seen is printed once as a marker, and recursion stops there.
		if (throwables.contains(in))
		{
			sb.append("\t[CIRCULAR REFERENCE:" + in.getMessage() + "]").append(TextUtil.NEWLINE);
		}
		else
		{
			throwables.add(in);
			StackTraceElement[] trace = (in.getStackTrace() != null ? in.getStackTrace() : new StackTraceElement[0]);
			// Frames are compared from the bottom up. For example, with 10 frames here and 8 in
			// the enclosing trace, where the last 5 match, m ends at 4: frames 0 to 4 are printed,
			// followed by "... 5 more".
			int m = trace.length - 1, n = causedTrace.length - 1;

			while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n]))
			{
				m--;
				n--;
			}

			int framesInCommon = trace.length - 1 - m;
			sb.append(caption).append(in.getMessage()).append(TextUtil.NEWLINE);

			for (int i = 0; i <= m; i++)
			{
				sb.append("\tat " + trace[i]).append(TextUtil.NEWLINE);
			}

			if (framesInCommon != 0)
			{
				sb.append("\t... " + framesInCommon + " more").append(TextUtil.NEWLINE);
			}

			Throwable ourCause = in.getCause();
			if (ourCause != null)
			{
				// This cause's own trace becomes the enclosing trace for the next cause in the
				// chain.
				appendCause(sb, ourCause, "Caused by: ", trace, throwables);
			}
		}
	}
}

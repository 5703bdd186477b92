/*
 * Checks LogFileNamer from outside: a writer made with a level and a naming mode keeps entries at
 * or below that level in a file whose name buildFileName derives from the base path and the
 * current date. It also checks that stackTraceToString folds the frames a cause shares with its
 * parent and cuts off a cause loop.
 */
package IxnoRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Calendar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogFileNamerTest
{
	@TempDir
	Path dir;

	@Test
	void writesAtOrBelowLevelToDailyFile() throws Exception
	{
		String log = dir.resolve("app.log").toString();
		// Level 2 with mode 1, the daily name: year, month and day joined by "_" without zero
		// padding, so a single-digit month stays one digit.
		LogWriter writer = new LogFileNamer(log, 2, 1);
		writer.log(2, "hello", "trace line");
		// Level 3 is above the writer's level 2, so this entry is dropped and adds nothing to the
		// file.
		writer.log(3, "too verbose", null);

		LocalDate d = LocalDate.now();
		File daily = dir.resolve("app_" + d.getYear() + "_" + d.getMonthValue() + "_" + d.getDayOfMonth() + ".log").toFile();
		assertEquals(daily.getPath(), LogFileNamer.buildFileName(log, 1));
		String text = Files.readString(daily.toPath(), StandardCharsets.UTF_8);
		// An entry is a millisecond timestamp, the level in brackets and the message, then the
		// trace on its own line.
		assertTrue(text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[2\\] hello\\R" + "trace line\\R"), text);
		// Only the dated file exists; the base app.log itself is never created.
		assertEquals(1, dir.toFile().list().length);
	}

	@Test
	void weeklyAndMonthlyNames()
	{
		String log = dir.resolve("app.log").toString();
		String month = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" }[LocalDate.now().getMonthValue() - 1];
		// Mode 2 names the file by Calendar's week of the year, mode 3 by the three-letter month.
		assertEquals(dir.resolve("app_Week_" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + ".log").toString(), LogFileNamer.buildFileName(log, 2));
		assertEquals(dir.resolve("app_" + month + ".log").toString(), LogFileNamer.buildFileName(log, 3));
	}

	@Test
	void stackTraceWithSharedFramesAndCircularCause()
	{
		Exception inner = new Exception("inner");
		Exception outer = new Exception("outer", inner);
		inner.initCause(outer);

		String[] lines = LogFileNamer.stackTraceToString(outer).split(TextUtil.NEWLINE);
		int frames = outer.getStackTrace().length;
		assertEquals("outer", lines[0]);
		assertEquals("\tat " + outer.getStackTrace()[0], lines[1]);
		// inner differs from outer only in its first frame (the line it was made on)
		assertEquals("Caused by: inner", lines[frames + 1]);
		assertEquals("\tat " + inner.getStackTrace()[0], lines[frames + 2]);
		assertEquals("\t... " + (frames - 1) + " more", lines[frames + 3]);
		assertEquals("\t[CIRCULAR REFERENCE:outer]", lines[frames + 4]);
		// With N frames in outer the lines are the message, N frames, the cause line, its one
		// differing frame, "... N-1 more" and the loop marker: N+5 in all.
		assertEquals(frames + 5, lines.length);
	}
}

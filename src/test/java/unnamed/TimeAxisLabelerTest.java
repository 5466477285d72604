package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.text.DateFormatSymbols;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

final class TimeAxisLabelerTest
{
	private final BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);

	@BeforeAll
	static void zone()
	{
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * A labeler joined as the README's example joins it: count dates from first, stepSeconds
	 * apart, placed pixelsPerPoint apart, with rows startIndex..endIndex of the six-unit list.
	 */
	private TimeAxisLabeler labeler(String first, long stepSeconds, int count, int pixelsPerPoint,
	     int startIndex, int endIndex)
	{
		Date[] dates = new Date[count];
		int[] positions = new int[count];

		for(int k = 0; k < count; ++k)
		{
			dates[k] = Date.from(LocalDateTime.parse(first).plusSeconds(k * stepSeconds)
			     .toInstant(ZoneOffset.UTC));
			positions[k] = k * pixelsPerPoint;
		}

		ChartData data = new ChartData(dates);
		data.plotWidth = count;
		data.plotEnd = count * pixelsPerPoint;
		data.plotRight = count * pixelsPerPoint;
		data.plotBottom = 100;
		data.edgePadding = TimeAxisLabeler.defaultPadding;

		DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.US);
		TimeUnit hour = new TimeUnit("HOUR", Calendar.HOUR, 3);
		hour.amPmNames = symbols.getAmPmStrings();
		TimeUnit day = new TimeUnit("DAY_OF_MONTH", Calendar.DAY_OF_MONTH, 4);
		day.names = symbols.getShortWeekdays();
		TimeUnit month = new TimeUnit("MONTH", Calendar.MONTH, 6);
		month.names = symbols.getShortMonths();
		Vector units = new Vector();
		units.addElement(new TimeUnit("SECOND", Calendar.SECOND, 1));
		units.addElement(new TimeUnit("MINUTE", Calendar.MINUTE, 2));
		units.addElement(hour);
		units.addElement(day);
		units.addElement(month);
		units.addElement(new TimeUnit("YEAR", Calendar.YEAR, 81));

		TimeAxisLabeler labeler = new TimeAxisLabeler(Locale.US);
		labeler.setData(data);
		labeler.setPixelPositions(positions);
		labeler.setUnitWidth(pixelsPerPoint);
		labeler.setWidth(count * pixelsPerPoint, 0);
		labeler.setUnitList(units);
		labeler.fontMetrics = this.image.createGraphics().getFontMetrics(labeler.labelSettings.font());
		labeler.startIndex = startIndex;
		labeler.endIndex = endIndex;
		return labeler;
	}

	private static String row(TimeAxisLabeler labeler, int row)
	{
		return entries(( (LabelRun)labeler.labelRows.elementAt(row) ).entries);
	}

	private static String entries(Vector entries)
	{
		StringBuilder text = new StringBuilder();

		for(Object o : entries)
		{
			LabelEntry e = (LabelEntry)o;
			text.append(text.length() == 0 ? "" : ", ").append(e.text + " [" + e.start + ".." + e.end + "]");
		}

		return text.toString();
	}

	@Test
	void coarserRowsOpenWithTheFirstDatesValues()
	{
		TimeAxisLabeler days = labeler("2026-01-01T00:00", 86400, 90, 4, 3, 5);
		days.layoutLabels();
		assertEquals("Jan [0..31], Feb [31..59], Mar [59..90]", row(days, 1));
		assertEquals("2026 [0..89]", row(days, 2));

		TimeAxisLabeler minutes = labeler("2026-01-01T10:58", 60, 10, 40, 1, 5);
		minutes.layoutLabels();
		minutes.layoutLabels();
		assertEquals("10 [0..2], 11 [2..10]", row(minutes, 1));
	}

	@Test
	void weekdaysNameTheDayTheyLabel()
	{
		TimeAxisLabeler days = labeler("2026-01-01T00:00", 86400, 3, 40, 3, 4);
		days.labelSettings.secondRow = true;
		days.layoutLabels();
		assertEquals("1 [0..1], 2 [1..2], 3 [2..3]", row(days, 0));
		assertEquals("Thu [0..1], Fri [1..2], Sat [2..3]",
		     entries(( (LabelRun)days.labelRows.elementAt(0) ).secondaryEntries));

		TimeAxisLabeler merged = labeler("2026-01-01T00:00", 86400, 3, 40, 3, 4);
		merged.labelSettings.hoursMerged = true;
		merged.layoutLabels();
		assertEquals("Thu [0..1], Fri [1..2], Sat [2..3]", row(merged, 0));

		TimeAxisLabeler hours = labeler("2026-01-01T22:00", 3600, 4, 40, 2, 3);
		hours.labelSettings.secondRow = true;
		hours.layoutLabels();
		assertEquals("Thu [0..2], Fri [2..4]",
		     entries(( (LabelRun)hours.labelRows.elementAt(1) ).secondaryEntries));
	}

	@Test
	void clockLabelsJoinTheTimeRows()
	{
		TimeAxisLabeler minutes = labeler("2026-01-01T10:58", 60, 3, 40, 1, 5);
		minutes.layoutLabels();
		minutes.mergeLabelRows(0);
		assertEquals("10:58 [0..1], 10:59 [1..2], 11:00 [2..3]", row(minutes, 0));
		assertEquals("", row(minutes, 1));

		TimeAxisLabeler seconds = labeler("2026-01-01T10:59:58", 1, 3, 40, 0, 5);
		seconds.layoutLabels();
		seconds.mergeThreeRows(0);
		assertEquals("10:59:58 [0..1], 10:59:59 [1..2], 11:00:00 [2..3]", row(seconds, 0));
		assertEquals(true, ( (LabelEntry)( (LabelRun)seconds.labelRows.elementAt(0) ).entries
		     .elementAt(2) ).hidden);

		TimeAxisLabeler hours = labeler("2026-01-01T10:58", 60, 10, 40, 2, 5);
		hours.layoutLabels();
		hours.adjustLabelRow(0);
		assertEquals("10:58 [0..2], 11 [2..10]", row(hours, 0));
	}

	@Test
	void measureFieldDeltaStepsOverTheTwelveHourWrap()
	{
		assertEquals(1, labeler("2026-01-01T10:00", 3600, 3, 40, 0, 5).measureFieldDelta(2));
		assertEquals(-1, labeler("2026-01-01T10:00", 3600, 2, 40, 0, 5).measureFieldDelta(2));
	}

	@Test
	void findFirstChangingUnitComparesFromTheFirstDate()
	{
		assertEquals(3, labeler("2026-01-01T00:00", 86400, 2, 40, 0, 5).findFirstChangingUnit());
		assertEquals(1, labeler("2026-01-01T10:00", 1200, 4, 40, 0, 5).findFirstChangingUnit());
		assertEquals(-1, labeler("2026-01-01T10:00", 1800, 1, 40, 0, 5).findFirstChangingUnit());
	}
}

/*
 * Checks TimeAxisLabeler through its public fields and methods, using UTC dates, the US locale and
 * evenly spaced pixels. Each test builds a fresh labeler with the helper. It then runs the steps a
 * chart would: layout, row joining, tick grouping and label resolving. Rows are compared as text
 * [start..end] strings. Painted images are scanned for gray tick and grid pixels and for black
 * label pixels below the plot.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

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
	/**
	 * Serves only as a source of font metrics; the painted images are made fresh in paint.
	 */
	private final BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
	/**
	 * Keeps the unit list from the latest helper call, so a test can change a unit's step or names
	 * after building a labeler and before laying it out.
	 */
	private Vector units;

	@BeforeAll
	static void zone()
	{
		// The dates are built as UTC instants, so the default zone must be UTC for calendar fields
		// read in that zone, as in ChartData.hasSubDay, to show the same hours; this setting holds
		// for the whole JVM.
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
			// Points start at x 0, so a point's pixel x is its index times pixelsPerPoint.
			positions[k] = k * pixelsPerPoint;
		}

		ChartData data = new ChartData(dates);
		data.plotWidth = count;
		data.plotEnd = count * pixelsPerPoint;
		data.plotRight = count * pixelsPerPoint;
		// hasLabelPixels scans only below y 100, and the tick scans read y 98, just above that
		// edge.
		data.plotBottom = 100;
		data.edgePadding = TimeAxisLabeler.defaultPadding;

		DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.US);
		TimeUnit hour = new TimeUnit("HOUR", Calendar.HOUR, 3);
		hour.amPmNames = symbols.getAmPmStrings();
		TimeUnit day = new TimeUnit("DAY_OF_MONTH", Calendar.DAY_OF_MONTH, 4);
		day.names = symbols.getShortWeekdays();
		TimeUnit month = new TimeUnit("MONTH", Calendar.MONTH, 6);
		month.names = symbols.getShortMonths();
		this.units = new Vector();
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
		// Font metrics must be set before layout or measuring, since label widths are taken from
		// them.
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
		// Entries are joined with commas, and an empty list gives the empty string.
		StringBuilder text = new StringBuilder();

		for(Object o : entries)
		{
			LabelEntry e = (LabelEntry)o;
			text.append(text.length() == 0 ? "" : ", ").append(e.text + " [" + e.start + ".." + e.end + "]");
		}

		return text.toString();
	}

	/**
	 * Paints the labeler on a white image as a chart would, with the grid lines when drawLabels is
	 * false and the labels when it is true.
	 */
	private BufferedImage paint(TimeAxisLabeler labeler, boolean drawLabels)
	{
		BufferedImage picture = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = picture.createGraphics();
		g2.setColor(Color.white);
		g2.fillRect(0, 0, 800, 200);
		BasicStroke stroke = new BasicStroke(1f);
		labeler.paint(g2, new ChartContext(), drawLabels, new GridStyle(), stroke, stroke, stroke);
		return picture;
	}

	/**
	 * The x of each pixel in row y that has the colour.
	 */
	private static String pixels(BufferedImage picture, int y, Color color)
	{
		// Colours are matched by exact RGB; the result is a comma-separated string of x values,
		// empty when none match.
		StringBuilder xs = new StringBuilder();

		for(int x = 0; x < picture.getWidth(); ++x)
		{
			if(picture.getRGB(x, y) == color.getRGB())
			{
				xs.append(xs.length() == 0 ? "" : ", ").append(x);
			}
		}

		return xs.toString();
	}

	private static boolean hasLabelPixels(BufferedImage picture)
	{
		// Labels are sought below the plot bottom at 100, where the default label position 1
		// places the rows.
		for(int y = 101; y < picture.getHeight(); ++y)
		{
			if(!pixels(picture, y, Color.black).isEmpty())
			{
				return true;
			}
		}

		return false;
	}

	@Test
	void layoutLabelsGivesOneRowPerUnitAndOneLabelPerValue()
	{
		// Two-hour steps from 10:00 label every point, with 12 PM and 12 AM written in full; the
		// day row changes at index 7, which is midnight, 10 + 7 × 2 = 24.
		TimeAxisLabeler hours = labeler("2026-01-01T10:00", 7200, 8, 40, 2, 5);
		hours.layoutLabels();
		assertEquals(4, hours.labelRows.size());
		assertEquals("10 [0..1], 12 PM [1..2], 2 [2..3], 4 [3..4], 6 [4..5], 8 [5..6], 10 [6..7], "
		     + "12 AM [7..8]", row(hours, 0));
		assertEquals("1 [0..7], 2 [7..8]", row(hours, 1));
		assertEquals("Jan [0..7]", row(hours, 2));
		assertEquals("2026 [0..7]", row(hours, 3));

		TimeAxisLabeler stepped = labeler("2026-01-01T00:00", 3600, 8, 40, 2, 3);
		( (TimeUnit)this.units.elementAt(2) ).step = 3;
		stepped.layoutLabels();
		assertEquals("12 AM [0..3], 3 [3..6], 6 [6..8], 7 [7..8]", row(stepped, 0));
		LabelRun steppedRow = (LabelRun)stepped.labelRows.elementAt(0);
		assertTrue(( (LabelEntry)steppedRow.entries.lastElement() ).emphasized);

		// Four days from 30 Dec 2025 show the full year first and the short '26 once the year
		// changes at index 2.
		TimeAxisLabeler years = labeler("2025-12-30T00:00", 86400, 4, 40, 5, 5);
		years.layoutLabels();
		assertEquals("2025 [0..2], '26 [2..4]", row(years, 0));
	}

	@Test
	void coarserRowsOpenWithTheFirstDatesValues()
	{
		// Ninety days from 1 Jan put the month breaks at 31 and 31 + 28 = 59; the single year
		// entry is expected to end at 89, the last index.
		TimeAxisLabeler days = labeler("2026-01-01T00:00", 86400, 90, 4, 3, 5);
		days.layoutLabels();
		assertEquals("Jan [0..31], Feb [31..59], Mar [59..90]", row(days, 1));
		assertEquals("2026 [0..89]", row(days, 2));

		TimeAxisLabeler minutes = labeler("2026-01-01T10:58", 60, 10, 40, 1, 5);
		minutes.layoutLabels();
		// After a repeated layout, the hour row is still expected to open with 10 at index 0 and
		// 11 from index 2, which is 11:00.
		minutes.layoutLabels();
		assertEquals("10 [0..2], 11 [2..10]", row(minutes, 1));
	}

	@Test
	void weekdaysNameTheDayTheyLabel()
	{
		// 1 Jan 2026 is a Thursday, so three daily points give Thu, Fri and Sat as secondary
		// entries, or as the day row itself when hoursMerged is set.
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

		// Hourly from 22:00, midnight falls at index 2, so the weekday entries split there.
		TimeAxisLabeler hours = labeler("2026-01-01T22:00", 3600, 4, 40, 2, 3);
		hours.labelSettings.secondRow = true;
		hours.layoutLabels();
		assertEquals("Thu [0..2], Fri [2..4]",
		     entries(( (LabelRun)hours.labelRows.elementAt(1) ).secondaryEntries));
	}

	@Test
	void clockLabelsJoinTheTimeRows()
	{
		// Joining the minute and hour rows gives one clock row whose noon entry keeps the 12 PM
		// form, and the minute row is left empty.
		TimeAxisLabeler minutes = labeler("2026-01-01T11:59", 60, 3, 40, 1, 5);
		minutes.layoutLabels();
		minutes.mergeLabelRows(0);
		assertEquals("11:59 [0..1], 12 PM [1..2], 12:01 [2..3]", row(minutes, 0));
		assertEquals("", row(minutes, 1));

		// Three joined rows give hh:mm:ss labels; the 11:00:00 entry is expected to be hidden.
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
		// Three hourly points from 10:00 end on noon, where HOUR reads 0, and are expected to give
		// 1; two points ending at 11 are expected to give -1.
		assertEquals(1, labeler("2026-01-01T10:00", 3600, 3, 40, 0, 5).measureFieldDelta(2));
		assertEquals(-1, labeler("2026-01-01T10:00", 3600, 2, 40, 0, 5).measureFieldDelta(2));
	}

	@Test
	void findFirstChangingUnitComparesFromTheFirstDate()
	{
		// Daily points first differ in the day unit (3) and 20-minute points in the minute unit
		// (1); a single date has nothing to compare, giving -1.
		assertEquals(3, labeler("2026-01-01T00:00", 86400, 2, 40, 0, 5).findFirstChangingUnit());
		assertEquals(1, labeler("2026-01-01T10:00", 1200, 4, 40, 0, 5).findFirstChangingUnit());
		assertEquals(-1, labeler("2026-01-01T10:00", 1800, 1, 40, 0, 5).findFirstChangingUnit());
	}

	@Test
	void resolveLabelsMakesTheAxisCompact()
	{
		// At 100 pixels per day the first label takes the full date and the rows collapse into
		// one; at 40 pixels the day row takes a short month and the year keeps its own row.
		TimeAxisLabeler wide = labeler("2026-01-01T00:00", 86400, 3, 100, 3, 5);
		wide.layoutLabels();
		wide.resolveLabels(new GridStyle());
		assertEquals(1, wide.labelRows.size());
		assertEquals("Jan 1, 2026 [0..1], 2 [1..2], 3 [2..3]", row(wide, 0));

		TimeAxisLabeler narrow = labeler("2026-01-01T00:00", 86400, 3, 40, 3, 5);
		narrow.layoutLabels();
		narrow.resolveLabels(new GridStyle());
		assertEquals(2, narrow.labelRows.size());
		assertEquals("1 Jan [0..1], 2 [1..2], 3 [2..3]", row(narrow, 0));
		assertEquals("2026 [0..2]", row(narrow, 1));

		TimeAxisLabeler single = labeler("2026-01-01T10:00", 3600, 3, 40, 3, 5);
		single.layoutLabels();
		single.resolveLabels(new GridStyle());
		assertEquals(1, single.labelRows.size());
		assertEquals("Jan 1, 2026 [0..2]", row(single, 0));

		TimeAxisLabeler merged = labeler("2026-01-01T10:58", 60, 3, 40, 1, 2);
		merged.layoutLabels();
		merged.mergeLabelRows(0);
		merged.resolveLabels(new GridStyle());
		assertEquals(1, merged.labelRows.size());

		// Thirty-day steps from 1 Nov land on Nov 1, Dec 1, Dec 31 and Jan 30, so Dec covers
		// indices 1 to 3; resolving is expected to set lineStyle 1 on the month unit and 2 on the
		// year unit.
		TimeAxisLabeler months = labeler("2025-11-01T00:00", 30 * 86400, 4, 40, 4, 5);
		months.layoutLabels();
		months.resolveLabels(new GridStyle());
		assertEquals("Nov [0..1], Dec [1..3], Jan [3..4]", row(months, 0));
		assertEquals(1, ( (TimeUnit)this.units.elementAt(4) ).lineStyle);
		assertEquals(2, ( (TimeUnit)this.units.elementAt(5) ).lineStyle);
	}

	@Test
	void tickMarksFallEveryIntervalChangesOfTheFinerUnit()
	{
		// Twelve hourly points 3 pixels apart are expected to show gray ticks at x 9, 18 and 27,
		// which are indices 3, 6 and 9.
		TimeAxisLabeler hours = labeler("2026-01-01T00:00", 3600, 12, 3, 3, 5);
		hours.layoutLabels();
		hours.computeTickGroups();
		assertEquals("9, 18, 27", pixels(paint(hours, true), 98, Color.gray));

		// A year of days 2 pixels apart is expected to give 52 ticks starting at x 12 and 26,
		// which are indices 6 and 13, seven days apart.
		TimeAxisLabeler weeks = labeler("2026-01-01T00:00", 86400, 365, 2, 4, 5);
		weeks.layoutLabels();
		weeks.computeTickGroups();
		String ticks = pixels(paint(weeks, true), 98, Color.gray);
		assertTrue(ticks.startsWith("12, 26, 40, 54, "), ticks);
		assertEquals(52, ticks.split(", ").length);

		TimeAxisLabeler dense = labeler("2026-01-01T00:00", 86400, 365, 1, 4, 5);
		dense.layoutLabels();
		dense.computeTickGroups();
		assertEquals("", pixels(paint(dense, true), 98, Color.gray));
		// At 1 pixel per day no ticks are drawn; after the width alone is doubled and ticks are
		// regrouped, they appear at x 6, 13 and 20.
		dense.setWidth(730, 0);
		dense.computeTickGroups();
		assertTrue(pixels(paint(dense, true), 98, Color.gray).startsWith("6, 13, 20, "));
	}

	@Test
	void paintDrawsGridLinesOrLabelsWithTheTicks()
	{
		// Two days of hourly points 10 pixels apart put the day change at index 24, x 240. The
		// grid pass is expected to draw only that line at mid-plot, plus ticks, while the label
		// pass draws ticks and labels but no grid line.
		TimeAxisLabeler days = labeler("2026-01-01T00:00", 3600, 48, 10, 3, 5);
		days.layoutLabels();
		days.computeTickGroups();
		days.resolveLabels(new GridStyle());

		BufferedImage grid = paint(days, false);
		assertEquals("240", pixels(grid, 50, Color.gray));
		assertTrue(pixels(grid, 98, Color.gray).startsWith("10, 20, 30, "));
		assertFalse(hasLabelPixels(grid));

		BufferedImage labels = paint(days, true);
		assertEquals("", pixels(labels, 50, Color.gray));
		assertTrue(pixels(labels, 98, Color.gray).startsWith("10, 20, 30, "));
		assertTrue(hasLabelPixels(labels));

		// With labels disabled, neither ticks nor labels are drawn; with empty data, no label
		// pixels appear.
		days.labelSettings.enabled = false;
		BufferedImage disabled = paint(days, true);
		assertEquals("", pixels(disabled, 98, Color.gray));
		assertFalse(hasLabelPixels(disabled));

		days.labelSettings.enabled = true;
		days.setData(new ChartData(new Date[0]));
		assertFalse(hasLabelPixels(paint(days, true)));
	}

	@Test
	void measuresForPickingUnits()
	{
		TimeAxisLabeler noon = labeler("2026-01-01T12:00", 3600, 48, 10, 0, 5);
		// The expected spans are pixel distances: 240 is 24 hourly points of 10 px, 10 is one
		// point, and 170 runs from index 12, the first midnight, to index 29, the last of 30
		// points.
		assertEquals(240.0, noon.measureLabelSpan(3));
		assertEquals(10.0, noon.measureLabelSpan(2));
		assertEquals(170.0, labeler("2026-01-01T12:00", 3600, 30, 10, 0, 5).measureLabelSpan(3));
		noon.labelSettings.enabled = false;
		assertEquals(0.0, noon.measureLabelSpan(3));

		assertEquals(2, labeler("2026-01-01T10:00", 3600, 3, 10, 0, 5).findLastUniformUnit());
		assertEquals(3, labeler("2026-01-01T10:00", 3600, 3, 10, 4, 5).findLastUniformUnit());

		TimeAxisLabeler months = labeler("2025-09-15T00:00", 30 * 86400, 5, 10, 0, 5);
		( (TimeUnit)this.units.elementAt(4) ).names = DateFormatSymbols.getInstance(Locale.US).getMonths();
		assertEquals("September", months.getLongestLabel());

		TimeAxisLabeler days = labeler("2026-01-01T00:00", 86400, 3, 40, 3, 4);
		days.layoutLabels();
		// Three 40-pixel points end at x 120, so the last label is expected to end at 120 plus the
		// width of Jan; a labeler with a single row is expected to return -1.
		assertEquals(120 + days.fontMetrics.stringWidth("Jan"), days.getLastLabelEnd(0));
		TimeAxisLabeler one = labeler("2026-01-01T00:00", 86400, 3, 40, 3, 3);
		one.layoutLabels();
		assertEquals(-1, one.getLastLabelEnd(0));
	}
}

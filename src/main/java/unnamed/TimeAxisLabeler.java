/*
 * Builds and draws a multi-row date axis. layoutLabels walks data.dates with a shared calendar
 * and, for each time unit from startIndex to endIndex, records runs of equal field values as
 * LabelEntry spans in that unit's LabelRun. resolveLabels, adjustLabelRow and the merge methods
 * then join, shorten or drop rows, measuring text with fontMetrics against pixel spans from
 * LabelMetrics. paint draws each row's labels and grid lines at pixelPositions, then the tick
 * marks that computeTickGroups placed where the unit at startIndex - 1 changes. The calendar and
 * the TimeUnit objects (currentValue, phase, gridVisible, lineStyle) are mutable state shared by
 * layout and drawing, so the setters, fontMetrics and labelSettings must be in place before
 * layoutLabels, and computeTickGroups must run before paint.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public final class TimeAxisLabeler
{
	/**
	 * Source of the dates, their count and the plot geometry (plotTop, plotBottom, plotRight,
	 * plotEnd, plotWidth, tickLength, edgePadding) that every measuring and drawing step reads.
	 */
	private ChartData data;
	/**
	 * X pixel for each data index; LabelEntry starts and Tick indexes are used directly as indexes
	 * into it, so it needs a slot for every index up to data.count - 1.
	 */
	private int[] pixelPositions;
	/**
	 * Style for the locale-formatted full dates that tryFormatDate and mergeRowsFrom write.
	 */
	private int dateStyle = DateFormat.MEDIUM;
	/**
	 * Passed to LabelMetrics.measure with width; width also converts point counts to scale units
	 * in toScale.
	 */
	private double unitWidth;
	private double width;
	/**
	 * TimeUnit objects addressed by index; startIndex..endIndex choose the rows, and some methods
	 * read positions 3 and 4 directly.
	 */
	private Vector unitList;
	/**
	 * Scratch calendar shared by nearly every method: each caller calls setTime before reading
	 * fields, and formatValue reads its current hour for AM/PM, so its time is whatever the last
	 * setTime left.
	 */
	private AxisCalendar calendar = new AxisCalendar();
	public static int defaultPadding = 8;
	public static int defaultGap = 6;
	private boolean visible = false;
	private boolean needsLayout = false;

	public final void setData(ChartData d)
	{
		this.data = d;
	}

	public final void setPixelPositions(int[] a)
	{
		this.pixelPositions = a;
	}

	public final void setUnitWidth(double d)
	{
		this.unitWidth = d;
	}

	/**
	 * Only the first argument is kept.
	 */
	public final void setWidth(double w, double dummy)
	{
		this.width = w;
	}

	public final void setUnitList(Vector v)
	{
		this.unitList = v;
	}

	public final void setCalendar(AxisCalendar cal)
	{
		this.calendar = cal;
	}
	public Color labelColor;
	public LabelStyle labelStyle;
	public LabelSettings labelSettings = new LabelSettings();
	public FontMetrics fontMetrics;
	public int startOffset = 0;
	/**
	 * The constructor copies this into endIndex, so by default rows cover units 0 through 5
	 * inclusive.
	 */
	public int visibleCount = 5;
	public int startIndex = 0;
	/**
	 * Inclusive upper unit index for rows and tick groups.
	 */
	public int endIndex;
	public boolean ignoreOverlap = false;
	/**
	 * Added to a unit's distance from startIndex to find its row in labelRows; layoutLabels resets
	 * it to 0.
	 */
	private int rowOffset = 0;
	public int edgePadding = startIndex;
	public int baseLine = 0;
	public boolean drawGridLines = true;
	/**
	 * Cleared by adjustTickSpacing when no interval table covers the needed spacing;
	 * computeTickGroups then places no ticks.
	 */
	private boolean fitsSpacing = true;
	public boolean showAllLabels = false;
	private Locale locale;
	/**
	 * Supplies the locale's separator and secondarySeparator placed between merged hour, minute
	 * and second values.
	 */
	private LabelSeparators separators = new LabelSeparators();
	/**
	 * One LabelRun per unit; rows may be emptied and removed by resolveLabels, so later row
	 * positions no longer match unit indexes.
	 */
	public Vector labelRows = new Vector();
	/**
	 * Filled by computeTickGroups; element 0 supplies the ticks drawTickMarks draws.
	 */
	private Vector tickGroups = new Vector();
	/**
	 * When set, resolveLabels and drawRows give MINUTE (for suppressHours) or SECOND (for
	 * suppressMinutes) units a primary grid, and the merge code leaves hours or minutes out.
	 */
	public boolean suppressHours = false;
	public boolean suppressMinutes = false;

	/**
	 * endIndex starts at visibleCount, and the locale is handed to the separators before any label
	 * is merged.
	 */
	public TimeAxisLabeler(Locale loc)
	{
		this.endIndex = this.visibleCount;
		this.locale = loc;
		separators.setLocale(loc);
	}

	/**
	 * Returns max / target truncated plus one, e.g. target 3 and max 8 give 2.67, then 2, then 3.
	 * A target of 0 makes the quotient infinite, the cast yields Integer.MAX_VALUE and adding one
	 * wraps to Integer.MIN_VALUE.
	 */
	private static int countRatio(double target, int max)
	{
		double value = max / target;

		return ((int)value) + 1;
	}
	public static final int[] niceSteps = { 
 1, 1, 2, 5, 5, 5, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 20, 20, 20, 20, 20, 25, 
 25, 25, 25, 25, 30, 30, 30, 30, 30, 35, 35, 35, 35, 35, 40, 40, 40, 40, 40, 50, 
 50, 50, 50, 50, 50, 50, 50, 50, 50, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 70, 
 70, 70, 70, 70, 70, 70, 70, 70, 70, 75, 75, 75, 75, 75, 80, 80, 80, 80, 80, 90, 
 90, 90, 90, 90, 90, 90, 90, 90, 90, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
	public static final int[] monthSteps = { 1, 2, 2, 3, 4, 6, 6, 8, 8 };
	public static final int[] dayOfWeekSteps = { 1, 2, 2, 3 };
	/**
	 * Interval tables for adjustTickSpacing, indexed by its countRatio result; each bound check
	 * there equals the table's length, and larger indexes pick wider intervals.
	 */
	private int[] hourTickSteps = {
		 1, 2, 2, 3, 4, 6, 6, 8, 8, 12, 12, 12, 12 };
	private int[] monthTickSteps = {
		 1, 3, 3, 3, 6, 6, 6, 12, 12, 12, 12, 12, 12 };
	private int[] dayTickSteps = { 1, 2, 7, 7, 7, 7, 7, 7 };
	private int[] minuteTickSteps = {
 1, 2, 5, 5, 5, 5, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 20, 
 20, 20, 20, 20, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
	public static final int[] tickSteps = {
 1, 2, 5, 5, 5, 5, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 20, 
 20, 20, 20, 20, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
	/**
	 * Wanted spacing passed to countRatio; spans at or above it keep interval 1.
	 */
	private int targetTickCount = 8;

	/**
	 * Appends the value of the next lower unit to a row's first label, giving text such as hour,
	 * separator and minute. Returns unchanged when the row is missing or empty, or when the row's
	 * unit index is below 2.
	 */
	public final void adjustLabelRow(int row)
	{
		if(labelRows.size() <= row)
		{
			return;
		}

		LabelRun xlr = (LabelRun)labelRows.elementAt(row);
		TimeUnit u = (TimeUnit)unitList.elementAt(xlr.unitIndex);

		if(xlr.entries.size() <= 0)
		{
			return;
		}

		int labelIndex = ((LabelEntry)xlr.entries.elementAt(0)).start;
		// Positions the calendar so formatLabel can read the hour for an AM/PM label.
		this.calendar.setTime(this.data.dates[labelIndex]);

		if(xlr.unitIndex - 1 > 0)
		{
			String nextValue;

			if(row > 0)
			{
				// The row above holds the finer unit; its value at its own first label's date
				// becomes the suffix.
				LabelRun prevLabelRun = (LabelRun)labelRows.elementAt(row - 1);

				if(prevLabelRun.entries.size() > 0)
				{
					TimeUnit prevUnit = (TimeUnit)unitList.elementAt(prevLabelRun.unitIndex);
					int calField = prevUnit.calendarField;
					labelIndex = ((LabelEntry)prevLabelRun.entries.elementAt(0)).start;
					this.calendar.setTime(this.data.dates[labelIndex]);
					int value = this.calendar.get(calField);
					nextValue = formatValue(prevLabelRun.unitIndex, value, 0);
				}
				else
				{
					// Falls back to the next lower unit's currentValue when the row above is empty
					// or there is none.
					nextValue = formatLabel(xlr.unitIndex - 1, 0);
				}
			}
			else
			{
				nextValue = formatLabel(xlr.unitIndex - 1, 0);
			}

			switch(u.kind)
			{
			// Kinds 2, 3 and 1 share one branch; every other kind leaves the text alone.
			case 2: // fall through

			case 3: // fall through

			case 1:
				String currValue = ((LabelEntry)xlr.entries.elementAt(0)).text;

				if((u.kind == 2 && this.suppressMinutes)
				     || (u.kind == 3 && (this.suppressHours || this.suppressMinutes)))
				{
					break;
				}
				else if(u.kind == 3 && u.calendarField == Calendar.HOUR)
				{
					if(currValue.startsWith("12"))
					{
						if(nextValue.equals("00") || nextValue.equals("0"))
						{
							break;
						}
						else
						{
							((LabelEntry)xlr.entries.elementAt(0)).text = "12" + this.separators.separator
							     + padTwoDigits(nextValue);
							break;
						}
					}
					else
					{
						((LabelEntry)xlr.entries.elementAt(0)).text = currValue + this.separators.separator
						     + padTwoDigits(nextValue);
						break;
					}
				}
				else
				{
					((LabelEntry)xlr.entries.elementAt(0)).text = currValue + this.separators.separator
					     + padTwoDigits(nextValue);
					break;
				}

			default:
				break;
			}
		}
	}

	/**
	 * Folds row 1 into row 0 when row 0's unit is kind 2: each row-0 label is prefixed with the
	 * text of the row-1 label it falls in, and row 1 is emptied. Works on rows 0 and 1, so at
	 * least two rows must exist.
	 */
	public final void mergeLabelRows(int row)
	{
		LabelRun topRow = (LabelRun)labelRows.elementAt(0);
		TimeUnit topUnit = (TimeUnit)unitList.elementAt(topRow.unitIndex);

		if(topUnit.kind != 2)
		{
			return;
		}

		int topIndex = 0;
		String nextText = "";
		LabelRun nextRow = (LabelRun)labelRows.elementAt(1);
		int topSize = topRow.entries.size();
		int nextSize = nextRow.entries.size();
		int nextEnd;

		if(nextSize <= 0)
		{
			return;
		}

		// topIndex only moves forward, so each row-0 entry is merged once, with the first row-1
		// entry ending past its start. Example: row-1 ends 10 and 20, row-0 starts 0, 5, 10, 15:
		// starts 0 and 5 take the first text, 10 and 15 the second.
		for(int j = 0; j < nextSize; ++j)
		{
			nextEnd = ((LabelEntry)nextRow.entries.elementAt(j)).end;
			nextText = ((LabelEntry)nextRow.entries.elementAt(j)).text;

			while(topIndex < topSize
			     && ((LabelEntry)topRow.entries.elementAt(topIndex)).start < nextEnd)
			{
				mergeLabelText(topRow, nextText, topIndex);
				++topIndex;
			}
		}

		// Row-0 entries starting at or after the last row-1 end are skipped by the loop; only the
		// very last one is merged, with the last row-1 text.
		if(topIndex < topSize)
		{
			mergeLabelText(topRow, nextText, topSize - 1);
		}

		nextRow.entries.removeAllElements();
	}

	/**
	 * Writes next, separator and padded current into one row-0 entry, e.g. "14" and "5" give 14,
	 * separator, 05. A "00" current hides the entry.
	 */
	private void mergeLabelText(LabelRun topRow, String nextText, int topIndex)
	{
		String mergedText;
		String currText = padTwoDigits(((LabelEntry)topRow.entries.elementAt(topIndex)).text);

		if(nextText.length() <= 2)
		{
			mergedText = nextText + this.separators.separator + currText;
			((LabelEntry)topRow.entries.elementAt(topIndex)).text = mergedText;

			if(currText.equals("00"))
			{
				((LabelEntry)topRow.entries.elementAt(topIndex)).hide();
			}
		}
		else
		{
			// A longer next text is cut to its first two characters; with a "00" current the entry
			// shows the full next text instead and is hidden.
			if(currText.equals("00"))
			{
				((LabelEntry)topRow.entries.elementAt(topIndex)).text = nextText;
				((LabelEntry)topRow.entries.elementAt(topIndex)).hide();
			}
			else
			{
				nextText = nextText.substring(0, 2);
				mergedText = nextText + this.separators.separator + currText;
				((LabelEntry)topRow.entries.elementAt(topIndex)).text = mergedText;
			}
		}
	}

	/**
	 * Three-row version of mergeLabelRows for a row-0 unit of kind 1: each row-0 label is prefixed
	 * with the row-2 and row-1 texts whose spans contain its start, then rows 1 and 2 are emptied.
	 * Needs three rows and returns unchanged when row 1 or 2 is empty.
	 */
	public final void mergeThreeRows(int row)
	{
		LabelRun topRow = (LabelRun)labelRows.elementAt(0);
		TimeUnit topUnit = (TimeUnit)unitList.elementAt(topRow.unitIndex);

		if(topUnit.kind != 1)
		{
			return;
		}

		int topIndex = 0;
		String botText = "";
		LabelRun midRow = (LabelRun)labelRows.elementAt(1);
		LabelRun botRow = (LabelRun)labelRows.elementAt(2);
		int topSize = topRow.entries.size();
		int midSize = midRow.entries.size();
		int botSize = botRow.entries.size();
		int botEnd;

		if(midSize <= 0)
		{
			return;
		}

		if(botSize <= 0)
		{
			return;
		}

		int midIndex = 0;
		String midText;

		for(int k = 0; k < botSize; ++k)
		{
			botEnd = ((LabelEntry)botRow.entries.elementAt(k)).end;
			botText = ((LabelEntry)botRow.entries.elementAt(k)).text;

			while(midIndex < midSize
			     && ((LabelEntry)midRow.entries.elementAt(midIndex)).start < botEnd)
			{
				int midEnd = ((LabelEntry)midRow.entries.elementAt(midIndex)).end;
				midText = ((LabelEntry)midRow.entries.elementAt(midIndex)).text;
				midText = padTwoDigits(midText);

				// A row-0 entry is merged only while its start lies before both the current row-1
				// end and the current row-2 end.
				while(topIndex < topSize
				     && ((LabelEntry)topRow.entries.elementAt(topIndex)).start < midEnd
				     && ((LabelEntry)topRow.entries.elementAt(topIndex)).start < botEnd)
				{
					mergeLabelTextPair(topRow, botText, midText, topIndex);
					++topIndex;
				}

				++midIndex;
			}
		}

		// As in mergeLabelRows, only the last unvisited row-0 entry is merged, here with the last
		// row-1 text and the last row-2 text.
		if(topIndex < topSize)
		{
			midText = ((LabelEntry)midRow.entries.elementAt(midSize - 1)).text;
			midText = padTwoDigits(midText);
			mergeLabelTextPair(topRow, botText, midText, topSize - 1);
		}

		botRow.entries.removeAllElements();
		midRow.entries.removeAllElements();
	}

	/**
	 * Builds bottom, separator, middle, secondarySeparator and padded current, e.g. "9", "05" and
	 * "30" give 9, separator, 05, secondarySeparator, 30; a "00" current hides the entry.
	 */
	private void mergeLabelTextPair(LabelRun topRow, String botText, String midText, int topIndex)
	{
		String botPrefix;
		String mergedText;
		String currText = padTwoDigits(((LabelEntry)topRow.entries.elementAt(topIndex)).text);

		if(botText.length() <= 2)
		{
			mergedText = botText + this.separators.separator + midText
			     + this.separators.secondarySeparator + currText;
			((LabelEntry)topRow.entries.elementAt(topIndex)).text = mergedText;

			if(currText.equals("00"))
			{
				((LabelEntry)topRow.entries.elementAt(topIndex)).hide();
			}
		}
		else
		{
			// A bottom text longer than two characters is cut to its first two, except when middle
			// and current are both "00": the entry then shows the whole bottom text and stays
			// visible.
			if(midText.equals("00") && currText.equals("00"))
			{
				((LabelEntry)topRow.entries.elementAt(topIndex)).text = botText;
			}
			else
			{
				botPrefix = botText.substring(0, 2);
				mergedText = botPrefix + this.separators.separator + midText
				     + this.separators.secondarySeparator + currText;
				( (LabelEntry)topRow.entries.elementAt(topIndex) ).text = mergedText;

				if(currText.equals("00"))
				{
					( (LabelEntry)topRow.entries.elementAt(topIndex) ).hide();
				}
			}
		}
	}

	/**
	 * Only one-character strings gain a leading "0" ("5" becomes "05"); empty and longer strings
	 * come back unchanged.
	 */
	private static String padTwoDigits(String s)
	{
		String sTime = s;

		if(sTime.length() == 1)
		{
			sTime = "0" + sTime;
		}

		return sTime;
	}

	/**
	 * Moves the bottom row's first text beside the top row's first text when the combined string,
	 * measured with fontMetrics, is narrower than the pixel span LabelMetrics gives for indexes 0
	 * to the top entry's end; on success the bottom row is emptied. Both rows need at least one
	 * entry.
	 */
	private boolean tryMergeRows(LabelRun topRow, LabelRun botRow)
	{
		boolean merged = false;
		int bodyEnd = ( (LabelEntry)topRow.entries.elementAt(0) ).end;
		int measure;
		String combinedText;
		String topText;
		String botText;
		int cW;

		measure = LabelMetrics.measure(this.pixelPositions, 0, bodyEnd,
		     this.data.plotWidth, this.data.plotEnd, (int)this.width, this.unitWidth);

		topText = ( (LabelEntry)topRow.entries.elementAt(0) ).text;
		botText = ( (LabelEntry)botRow.entries.elementAt(0) ).text;

		combinedText = topText + " " + botText;

		cW = this.fontMetrics.stringWidth(combinedText);

		// The test is strict, so a text exactly as wide as the span is not merged.
		if(cW < measure)
		{
			( (LabelEntry)topRow.entries.elementAt(0) ).text = combinedText;
			botRow.entries.removeAllElements();
			merged = true;
		}

		return merged;
	}

	/**
	 * Fit is checked for the first pair only; when it passes, each top entry k is joined with
	 * bottom entry k, so the bottom row needs at least as many entries as the top, which
	 * resolveLabels checks by requiring equal sizes.
	 */
	private boolean tryJoinRows(LabelRun topRow, LabelRun botRow)
	{
		boolean merged = false;
		int bodyEnd = ( (LabelEntry)topRow.entries.elementAt(0) ).end;
		String topText;
		String botText;
		int cW;
		int bodyWid = LabelMetrics.measure(this.pixelPositions, 0, bodyEnd,
		     this.data.plotWidth, this.data.plotEnd, (int)this.width, this.unitWidth);
		String combinedText;

		topText = ( (LabelEntry)topRow.entries.elementAt(0) ).text;
		botText = ( (LabelEntry)botRow.entries.elementAt(0) ).text;

		combinedText = topText + " " + botText;
		cW = this.fontMetrics.stringWidth(combinedText);

		if(cW < bodyWid)
		{
			for(int k = 0; k < topRow.entries.size(); ++k)
			{
				topText = ( (LabelEntry)topRow.entries.elementAt(k) ).text;
				botText = ( (LabelEntry)botRow.entries.elementAt(k) ).text;
				combinedText = topText + " " + botText;
				( (LabelEntry)topRow.entries.elementAt(k) ).text = combinedText;
			}

			merged = true;
			botRow.entries.removeAllElements();
		}

		return merged;
	}

	/**
	 * Replaces the top row's first text with the first date formatted in dateStyle for the locale
	 * when it fits the first entry's span, then empties both other rows.
	 */
	private boolean tryFormatDate(LabelRun topRow, LabelRun midRow, LabelRun botRow)
	{
		boolean merged = false;
		int bodyEnd = ( (LabelEntry)topRow.entries.elementAt(0) ).end;
		int measure;
		int cW;

		measure = LabelMetrics.measure(this.pixelPositions, 0, bodyEnd,
		     this.data.plotWidth, this.data.plotEnd, (int)this.width, this.unitWidth);

		String combinedText =
		     DateFormat.getDateInstance(this.dateStyle, this.locale).format(this.data.dates[0]);
		cW = this.fontMetrics.stringWidth(combinedText);

		if(cW < measure)
		{
			( (LabelEntry)topRow.entries.elementAt(0) ).text = combinedText;
			midRow.entries.removeAllElements();
			botRow.entries.removeAllElements();
			merged = true;
		}

		return merged;
	}

	/**
	 * Reduces the rows after layout: single-entry rows are joined into one line or into the row
	 * above, empty rows are removed, and grid line styles are set on the units of the remaining
	 * rows.
	 */
	public final void resolveLabels(GridStyle grid)
	{
		int secondLabelRow = -1;
		int firstLabelRow = -1;

		// secondLabelRow becomes the first row with exactly one entry and the scan stops there;
		// firstLabelRow is the last row with several entries before it, and empty rows are passed
		// over. Example: entry counts 12, 3, 0, 1 give firstLabelRow 1 and secondLabelRow 3.
		for(int k = 0; k < this.labelRows.size(); ++k)
		{
			LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);

			if(xlr.entries.size() > 1)
			{
				firstLabelRow = k;
				continue;
			}

			if(xlr.entries.size() != 1)
			{
				continue;
			}

			secondLabelRow = k;
			break;
		}

		if(this.labelRows.size() - 1 < 0)
		{
			return;
		}

		LabelRun botRow = (LabelRun)this.labelRows.elementAt(this.labelRows.size() - 1);

		// An empty bottom row ends the work early: only empty rows are dropped, and no merging or
		// grid styling happens.
		if(botRow.entries.size() == 0)
		{
			for(int k = this.labelRows.size() - 1; k >= 0; --k)
			{
				LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);

				if(xlr.entries.size() == 0)
				{
					this.labelRows.removeElementAt(k);
				}
			}

			return;
		}

		// No multi-entry row above the single-entry rows: they are all collapsed into one text.
		if(firstLabelRow == -1 && secondLabelRow != -1)
		{
			mergeRowsFrom(secondLabelRow);
		}

		if(firstLabelRow != -1 && secondLabelRow != -1)
		{
			LabelRun topRow = (LabelRun)this.labelRows.elementAt(firstLabelRow);
			LabelRun midRow = (LabelRun)this.labelRows.elementAt(secondLabelRow);

			boolean merged = false;
			boolean joined = false;

			// Month labels above a single year label; when the rows run from day of month to year
			// and rows 0 and 1 match in size, the days are first joined pairwise into the month
			// row, which is then highlighted.
			if(midRow.fieldName.equals("YEAR") && topRow.fieldName.equals("MONTH"))
			{
				LabelRun lastRow = (LabelRun)this.labelRows.elementAt(this.labelRows.size() - 1);
				LabelRun firstRow = (LabelRun)this.labelRows.elementAt(0);

				if(lastRow.fieldName.equals("YEAR") && firstRow.fieldName.equals("DAY_OF_MONTH"))
				{
					LabelRun xlr1 = (LabelRun)this.labelRows.elementAt(1);
					LabelRun xlr2 = (LabelRun)this.labelRows.elementAt(0);

					if(xlr1.entries.size() == xlr2.entries.size())
					{
						joined = tryJoinRows(xlr1, xlr2);
						if(joined)
						{
							xlr1.highlighted = true;
						}
					}
				}

				if(!joined)
				{
					merged = tryMergeRows(topRow, midRow);
				}
			}
			else if(midRow.fieldName.equals("MONTH") && topRow.fieldName.equals("DAY_OF_MONTH"))
			{
				if(botRow.fieldName.equals("YEAR"))
				{
					merged = tryFormatDate(topRow, midRow, botRow);

					if(!merged)
					{
						merged = tryMergeRows(topRow, midRow);

						if(merged)
						{
							LabelEntry lblNewEntry = (LabelEntry)botRow.entries.elementAt(0);
							midRow.entries.addElement(lblNewEntry);
							botRow.entries.removeAllElements();
						}
					}
				}
				else
				{
					merged = tryMergeRows(topRow, midRow);
				}
			}

			// Whatever could not be placed above is collapsed into one line from secondLabelRow
			// down.
			if(!merged)
			{
				mergeRowsFrom(secondLabelRow);
			}
		}

		for(int k = this.labelRows.size() - 1; k >= 0; --k)
		{
			LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);

			if(xlr.entries.size() == 0)
			{
				this.labelRows.removeElementAt(k);
			}
		}

		int numGrids = 0;

		// Grid styles are assigned only with two or more rows left; row 0 with forceStart gets the
		// primary style without counting toward numGrids.
		if(this.labelRows.size() > 1)
		{
			for(int k = 0; k < this.labelRows.size(); ++k)
			{
				LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);
				TimeUnit u = (TimeUnit)this.unitList.elementAt(xlr.unitIndex);

				if(k == 0 && xlr.forceStart)
				{
					u.lineStyle = grid.primaryStyle();
				}
				else if(u.gridVisible)
				{
					++numGrids;
					u.lineStyle = grid.primaryStyle();
				}

				if(u.calendarField == Calendar.MINUTE && this.suppressHours
				     || u.calendarField == Calendar.SECOND && this.suppressMinutes)
				{
					++numGrids;
				}
			}
		}

		// With more than one visible grid, the bottom row's unit switches to the secondary style
		// so its lines differ from the finer rows.
		if(numGrids > 1)
		{
			LabelRun lastRow = (LabelRun)this.labelRows.elementAt(this.labelRows.size() - 1);
			TimeUnit u = (TimeUnit)this.unitList.elementAt(lastRow.unitIndex);
			u.lineStyle = grid.secondaryStyle();
		}
	}

	/**
	 * Collapses the rows from firstLabelRow down into one text in the first entry of
	 * firstLabelRow, which is stretched to the last data index; all rows below are emptied.
	 */
	private void mergeRowsFrom(int firstLabelRow)
	{
		String text = "";
		String prevFieldName = "";
		String minuteText = "";
		boolean[] mergeTypes = { false, false, false };

		// Detects day of month, then month, then year, in that order among non-empty rows; only
		// the full sequence sets fullDate.
		for(int k = firstLabelRow; k < this.labelRows.size(); ++k)
		{
			LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);

			if(xlr.entries.size() > 0)
			{
				if(!mergeTypes[0] && xlr.fieldName.equals("DAY_OF_MONTH"))
				{
					mergeTypes[0] = true;
					continue;
				}

				if(mergeTypes[0] && !mergeTypes[1] && xlr.fieldName.equals("MONTH"))
				{
					mergeTypes[1] = true;
					continue;
				}

				if(mergeTypes[0] && mergeTypes[1] && !mergeTypes[2]
				     && xlr.fieldName.equals("YEAR"))
				{
					mergeTypes[2] = true;
					break;
				}
			}
		}

		boolean fullDate = mergeTypes[0] && mergeTypes[1] && mergeTypes[2];

		for(int k = firstLabelRow; k < this.labelRows.size(); ++k)
		{
			LabelRun xlr = (LabelRun)this.labelRows.elementAt(k);
			String l_text;

			// Rows that are empty or whose first text is empty are skipped but still become
			// prevFieldName.
			if(xlr.entries.size() > 0
			     && !(l_text = ( (LabelEntry)xlr.entries.elementAt(0) ).text).equals(""))
			{
				// A row following a minute row is folded with the stored minute text, e.g. hour "3
				// PM" and minute "05" give "3", separator, "05", " PM": the minute goes before the
				// first space.
				if(prevFieldName.equals("MINUTE") && xlr.fieldName.equals("HOUR")
				     || prevFieldName.equals("SECOND") && xlr.fieldName.equals("MINUTE"))
				{
					if(!this.suppressHours && !this.suppressMinutes)
					{
						String finalText;

						if(l_text.length() > 2)
						{
							int pos = l_text.indexOf(' ');

							if(pos == -1)
							{
								finalText = l_text;
							}
							else
							{
								finalText = l_text.substring(0, pos) + this.separators.separator
								     + minuteText + l_text.substring(pos);
							}
						}
						else
						{
							finalText = l_text + this.separators.separator + minuteText;
						}

						if(text.equals(""))
						{
							text = finalText;
						}
						else
						{
							text = text + " " + finalText;
						}
					}
				}
				else if(xlr.fieldName.equals("MINUTE"))
				{
					// Minute text is kept for the row that follows rather than added directly.
					minuteText = padTwoDigits(l_text);
				}
				else if( (!xlr.fieldName.equals("HOUR") || !this.suppressHours)
				     && (!xlr.fieldName.equals("MINUTE") || !this.suppressMinutes))
				{
					if(text.equals(""))
					{
						// With a full date the day, month and year texts are dropped and replaced,
						// at the year row, by the first date in locale format.
						if(!fullDate)
						{
							text = l_text;
						}
						else if(xlr.fieldName.equals("YEAR"))
						{
							text = DateFormat.getDateInstance(this.dateStyle,
							     this.locale).format(this.data.dates[0]);
						}
					}
					else if(!fullDate)
					{
						text = text + " " + l_text;
					}
					else
					{
						if(!xlr.fieldName.equals("DAY_OF_MONTH")
						     && !xlr.fieldName.equals("MONTH") && !xlr.fieldName.equals("YEAR"))
						{
							text = text + " " + l_text;
						}

						if(xlr.fieldName.equals("YEAR"))
						{
							text = text + " " + DateFormat.getDateInstance(this.dateStyle,
							     this.locale).format(this.data.dates[0]);
						}
					}
				}
			}

			prevFieldName = xlr.fieldName;
		}

		LabelRun xlr = (LabelRun)this.labelRows.elementAt(firstLabelRow);
		( (LabelEntry)xlr.entries.elementAt(0) ).text = text;
		( (LabelEntry)xlr.entries.elementAt(0) ).end = this.data.count - 1;

		for(int k = firstLabelRow + 1; k < this.labelRows.size(); ++k)
		{
			LabelRun cxlr = (LabelRun)this.labelRows.elementAt(k);
			cxlr.entries.removeAllElements();
		}
	}

	/**
	 * Draws a 3-pixel mark ending at plotBottom - tickLength at each tick of tick group 0; that
	 * group must exist, which computeTickGroups ensures.
	 */
	private void drawTickMarks(Graphics2D g2, GridStyle grid)
	{
		TickGroup tickGroup = (TickGroup)this.tickGroups.elementAt(0);

		if(tickGroup.ticks.size() <= 0)
		{
			return;
		}

		Color tickColor = grid.tickColor();

		for(int k = 0; k < tickGroup.ticks.size(); ++k)
		{
			int thetick = ( (Tick)tickGroup.ticks.elementAt(k) ).index;
			g2.setColor(tickColor);
			g2.drawLine(this.pixelPositions[thetick],
			     this.data.plotBottom - this.data.tickLength - 3,
			     this.pixelPositions[thetick], this.data.plotBottom - this.data.tickLength);
		}
	}

	/**
	 * Returns -1 unless there are at least two rows and the bottom row holds exactly one entry;
	 * then it is plotEnd plus that label's pixel width, e.g. plotEnd 500 and a 40-pixel label give
	 * 540.
	 */
	public final int getLastLabelEnd(double overlap)
	{
		int beyondChart = -1;

		if(this.labelRows.size() <= 1)
		{
			return beyondChart;
		}

		LabelRun botRow = (LabelRun)this.labelRows.elementAt(this.labelRows.size() - 1);
		int botSize = botRow.entries.size();

		if(botSize == 1)
		{
			String sW = ( (LabelEntry)botRow.entries.elementAt(0) ).text;
			int cW = this.fontMetrics.stringWidth(sW);
			beyondChart = this.data.plotEnd + cW;
		}

		return beyondChart;
	}

	/**
	 * Draws each row one line height apart, picking the layout mode passed to drawLabelRow and
	 * fixing grid visibility on the units before drawing.
	 */
	private void drawRows(Graphics2D g2, boolean drawLabels, GridStyle grid, BasicStroke stroke,
	     BasicStroke stippleStroke, BasicStroke fineStroke)
	{
		if(!this.labelSettings.isEnabled())
		{
			return;
		}

		int gridHeight = this.fontMetrics.getHeight();
		int topPosition = 1;
		TimeUnit unit = (TimeUnit)this.unitList.elementAt(this.startIndex);

		// Layout mode starts at 1, or 3 when the fine grid is on and the startIndex unit steps by
		// more than one; later rows use 2, and a highlighted row 0 uses 4 for day-level data or 5
		// for sub-day data.
		if(this.data.fineGrid && unit.step > 1)
		{
			topPosition = 3;
		}
		int rowSpacing = 0;

		for(int j = 0; j < this.labelRows.size(); ++j)
		{
			LabelRun xlr = (LabelRun)this.labelRows.elementAt(j);
			TimeUnit u = (TimeUnit)this.unitList.elementAt(xlr.unitIndex);

			if(j > 0)
			{
				topPosition = 2;
			}

			if(j == 0 && xlr.highlighted && !this.data.isSubDay())
			{
				topPosition = 4;
			}

			if(j == 0 && xlr.highlighted && this.data.isSubDay())
			{
				topPosition = 5;
			}

			// The startIndex unit loses its grid when row 0 is forced to start, so its lines are
			// not drawn over the labels.
			if(j == 0 && xlr.forceStart)
			{
				unit.gridVisible = false;
			}

			if(u.calendarField == Calendar.MINUTE && this.suppressHours
			     || u.calendarField == Calendar.SECOND && this.suppressMinutes)
			{
				u.gridVisible = true;
				u.lineStyle = grid.primaryStyle();

				if(this.data.fineGrid)
				{
					topPosition = 5;
				}
			}

			// Above the plot the baseline is lifted by two thirds of a line, e.g. height 15 gives
			// margin 10, so row 0 sits at plotTop - 5 and row 1 at plotTop - 20.
			int margin = 2 * gridHeight / 3;
			g2.setFont(this.labelSettings.font());
			g2.setColor(this.labelSettings.color());

			// A day-of-month row with showSecondRow draws its secondary entries in its own slot
			// first; rowSpacing then stays 1, pushing this and every later row down one line.
			if(this.labelSettings.showSecondRow() && u.calendarField == Calendar.DAY_OF_MONTH)
			{
				int y;

				if(this.labelSettings.position() == 1)
				{
					y = this.data.plotBottom - this.data.tickLength + gridHeight * (j + 1);
				}
				else
				{
					y = this.data.plotTop - gridHeight * (j + 1) + margin;
				}

				drawLabelRow(g2, drawLabels, xlr.secondaryEntries, xlr.unitIndex, topPosition, y,
				     grid, stroke, stippleStroke, fineStroke);
				rowSpacing = 1;
			}
			int y;
			if(this.labelSettings.position() == 1)
			{
				y = this.data.plotBottom - this.data.tickLength + gridHeight * (j + 1 + rowSpacing);
			}
			else
			{
				y = this.data.plotTop - gridHeight * (j + 1 + rowSpacing) + margin;
			}

			drawLabelRow(g2, drawLabels, xlr.entries, xlr.unitIndex, topPosition, y, grid, stroke,
			     stippleStroke, fineStroke);
		}
	}

	/**
	 * Draws one row's labels at baseline y, or only its grid lines when drawLabels is false.
	 * Labels are hidden to avoid overlap, and each is shifted from its start pixel by an offset
	 * chosen by layoutMode.
	 */
	private void drawLabelRow(Graphics2D g2, boolean drawLabels, Vector labelEntries, int unitIndex,
	     int layoutMode, int y, GridStyle grid, BasicStroke stroke, BasicStroke stippleStroke,
	     BasicStroke fineStroke)
	{
		int halfLabelWider = 0;
		int parity = 0;

		int numEntries = labelEntries.size();
		TimeUnit unit = (TimeUnit)this.unitList.elementAt(unitIndex);

		if(numEntries > 0)
		{
			for(int j = 0; j < numEntries; ++j)
			{
				int hideLabel = 0;
				int espace = 0;
				String text = ( (LabelEntry)labelEntries.elementAt(j) ).text;
				int end = ( (LabelEntry)labelEntries.elementAt(j) ).end;
				int start = ( (LabelEntry)labelEntries.elementAt(j) ).start;
				boolean hidden = ( (LabelEntry)labelEntries.elementAt(j) ).hidden;

				// When drawLabels is false, only grid lines are drawn. The first entry never gets a
				// line, so none is drawn over the axis start.
				if(!drawLabels)
				{
					if(this.drawGridLines && !hidden && j > 0 && unit.gridVisible)
					{
						drawTick(g2, unitIndex, start,
						     ( (LabelEntry)labelEntries.elementAt(j) ).emphasized, grid, stroke,
						     stippleStroke, fineStroke);
					}

					continue;
				}

				int measure;

				// Mode 4 uses measureGap, which gives edge entries a fixed width; other modes
				// measure the span directly.
				if(layoutMode == 4)
				{
					measure = this.measureGap(start, end);
				}
				else
				{
					measure = LabelMetrics.measure(this.pixelPositions, start, end,
					     this.data.plotWidth, this.data.plotEnd, (int)this.width, this.unitWidth);
				}

				int cW = this.fontMetrics.stringWidth(text);

				// A first label wider than its space is still drawn but sets parity, which hides
				// the very next label and then clears.
				if(parity != 0)
				{
					hideLabel = 1;
					parity = 0;
				}
				else if(j == 0 && measure < cW)
				{
					parity = 1;
				}
				else if(j == numEntries - 1)
				{
					if(numEntries >= 2)
					{
						String secondText = ( (LabelEntry)labelEntries.elementAt(j - 1) ).text;
						int secondEnd = ( (LabelEntry)labelEntries.elementAt(j - 1) ).end;
						int secondStart = ( (LabelEntry)labelEntries.elementAt(j - 1) ).start;

						if(start < secondEnd)
						{
							int secondWidth = this.fontMetrics.stringWidth(secondText);
							int otherValueRight = this.pixelPositions[secondStart] + secondWidth;

							if(this.pixelPositions[start] <= otherValueRight)
							{
								hideLabel = 1;
							}
						}
					}

					if(measure + this.data.edgePadding < cW)
					{
						hideLabel = 1;
					}
					else if(this.pixelPositions[start] > this.data.plotRight
					     - this.data.edgePadding)
					{
						hideLabel = 1;
					}
				}

				switch(layoutMode)
				{
				// Modes 1 and 3 centre the text in its span, e.g. measure 60 and width 20 give
				// offset 20; a text wider than the span starts at the tick.
				case 1:
					if(measure > cW)
					{
						halfLabelWider = (measure - cW) / 2;
					}
					else
					{
						halfLabelWider = 0;
					}

					break;

				case 2:
					halfLabelWider = 0;
					break;

				case 3:
					if(measure > cW)
					{
						halfLabelWider = (measure - cW) / 2;
					}
					else
					{
						halfLabelWider = 0;
					}

					break;

				// Mode 4 centres the text on its tick, except when there is only one pixel
				// position.
				case 4:
					if(this.pixelPositions.length == 1)
					{
						halfLabelWider = 0;
					}
					else
					{
						halfLabelWider = -(cW / 2);
					}

					break;

				// Mode 5 centres the text between its tick and the next, using the previous gap
				// for the last index and measureGap for a lone index; e.g. width 20 and gap 40
				// give -10 + 20 = 10.
				case 5:
					if(start + 1 < this.pixelPositions.length)
					{
						espace = this.pixelPositions[start + 1] - this.pixelPositions[start];
					}
					else if(start > 0)
					{
						espace = this.pixelPositions[start] - this.pixelPositions[start - 1];
					}
					else
					{
						espace = this.measureGap(start, end);
					}

					if(espace < 0)
					{
						espace = 0;
					}

					halfLabelWider = -(cW / 2) + espace / 2;
					break;

				default:
					break;
				} // end switch

				if(hideLabel == 0)
				{
					int labelX = this.pixelPositions[start] + halfLabelWider;

					// Only the first label is clamped to x 0 so it is not cut off at the left
					// edge.
					if(j == 0 && labelX < 0)
					{
						labelX = 0;
					}

					g2.drawString(text, labelX, y);
				}
			}

			return;
		}
	}

	/**
	 * Units above the highest one whose value differs between the first and last dates keep one
	 * value throughout, so each gets a single entry spanning every index, labelled from its
	 * currentValue. The calendar is reset each time because formatValue may read its hour; rows
	 * past the end of labelRows are skipped.
	 */
	private void fillTrailingLabels()
	{
		int k;

		for(k = this.findLastUniformUnit() + 1; k <= this.endIndex; ++k)
		{
			this.calendar.setTime(this.data.dates[0]);
			String label = formatLabel(k, 0);
			int kk = k - this.startIndex + this.rowOffset;

			if(kk < this.labelRows.size())
			{
				LabelRun xlr = (LabelRun)this.labelRows.elementAt(kk);
				xlr.entries.addElement(new LabelEntry(this, 0, this.data.dates.length - 1, label));
			}
		}
	}

	private void createLabelRows()
	{
		this.labelRows = new Vector();

		if(this.labelRows.size() != 0)
		{
			System.out.println("*** ERROR XLabelDim not cleared! ***");
			System.exit(1);
		}

		int k;

		// Row r belongs to unit startIndex + r while rowOffset is 0.
		for(k = this.startIndex; k <= this.endIndex; ++k)
		{
			TimeUnit u = (TimeUnit)this.unitList.elementAt(k);
			this.labelRows.addElement(new LabelRun(this, k, u.fieldName));
		}
	}

	private void createTickGroups()
	{
		this.tickGroups.removeAllElements();

		for(int k = this.startIndex; k <= this.endIndex; ++k)
		{
			this.tickGroups.addElement(new TickGroup(this, k));
		}
	}

	/**
	 * Returns the longest month name of unit 4 among the months the data spans, at most twelve;
	 * ties keep the earlier month, and null is returned when no month is checked.
	 */
	public final String getLongestLabel()
	{
		int mark = 0;
		String biggestLabel = null;
		String cLabel;
		TimeUnit u = (TimeUnit)this.unitList.elementAt(4);
		this.calendar.setTime(this.data.dates[0]);
		int firstYear = this.calendar.get(Calendar.YEAR);
		int firstMonth = this.calendar.get(Calendar.MONTH);
		this.calendar.setTime(this.data.dates[this.data.count - 1]);
		int lastYear = this.calendar.get(Calendar.YEAR);
		int lastMonth = this.calendar.get(Calendar.MONTH);
		int yearsDiff = lastYear - firstYear;
		// Months are zero-based; e.g. first month 10 and last month 1 a year later give 12 + (1 -
		// 10 + 1) = 4 months: names 10, 11, 0 and 1.
		int monthsDiff = lastMonth - firstMonth + 1;

		int monthsToCheck = yearsDiff * 12 + monthsDiff;

		if(monthsToCheck > 12)
		{
			monthsToCheck = 12;
		}

		for(int k = 0; k < monthsToCheck; ++k)
		{
			int kk = (firstMonth + k) % 12;
			cLabel = u.names[kk];

			if(mark < cLabel.length())
			{
				mark = cLabel.length();
				biggestLabel = cLabel;
			}
		}

		return biggestLabel;
	}

	public final String formatLabel(int unitIndex, int advance)
	{
		TimeUnit thisUnit = (TimeUnit)this.unitList.elementAt(unitIndex);
		String label = formatValue(unitIndex, thisUnit.currentValue, advance);

		return label;
	}

	/**
	 * Turns a unit value into text by the unit's kind: kinds 6, 61 and 62 look the value up in
	 * names, kind 81 may shorten four digits, and all others print the number. shortLabel matters
	 * only for kind 81.
	 */
	private String formatValue(int unitIndex, int val, int shortLabel)
	{
		String label = "";
		TimeUnit u = (TimeUnit)this.unitList.elementAt(unitIndex);

		switch(u.kind)
		{
		case 6:
			label = u.names[val];
			break;

		default:
			label = Integer.toString(val);
			break;

		case 3:
			label = Integer.toString(val);
			switch(u.calendarField)
			{
			case Calendar.HOUR:
				// A 12-hour value of 0 reads "12 " plus an AM/PM name picked by the calendar's
				// hour of day; the choice is also stored in amPmIndex on the unit.
				if(val == 0)
				{
					// AM/PM is taken from the calendar's current time
					int mHour = this.calendar.get(Calendar.HOUR_OF_DAY);
					u.amPmIndex = mHour >= 12 ? 1 : 0;
					label = "12 " + u.amPmNames[u.amPmIndex];
					break;
				}
				break;

			default:
				break;
			}

			break;

		case 61:
		case 62:
			label = u.names[val];
			break;

		case 81:
			label = Integer.toString(val);
			// Nonzero shortLabel turns a four-character number into an apostrophe and its last two
			// digits, e.g. 1234 becomes '34; layoutLabels passes a label's start index here, so
			// only a label starting at index 0 keeps all four digits.
			if(shortLabel != 0 && label.length() == 4)
			{
				label = "'" + label.substring(2, 4);
			}
			break;
		} // end switch

		return label;
	}

	/**
	 * Reads unit 3 whatever unitIndex is; only kind 4 yields a name, any other kind returns null.
	 */
	private String formatSecondary(int unitIndex, int val)
	{
		String label = null;
		TimeUnit u = (TimeUnit)this.unitList.elementAt(3);

		switch(u.kind)
		{
		case 4:
			label = u.names[val];
			break;

		default:
			break;
		}

		return label;
	}

	private String formatSecondaryDefault()
	{
		TimeUnit u = (TimeUnit)this.unitList.elementAt(3);
		String label = this.formatSecondary(3, u.secondaryValue);

		return label;
	}

	/**
	 * Sub-day data is always measured; otherwise the last pixel index, or an end past the array,
	 * gets a fixed 2 × edgePadding instead of a measured span.
	 */
	private int measureGap(int start, int end)
	{
		int measure = 0;

		if(this.data.hasSubDay() && this.data.isSubDay())
		{
			measure = LabelMetrics.measure(this.pixelPositions, start, end, this.data.plotWidth,
			     this.data.plotEnd, (int)this.width, this.unitWidth);
		}
		else if(start == this.pixelPositions.length - 1 || end >= this.pixelPositions.length)
		{
			measure = 2 * this.data.edgePadding;
		}
		else
		{
			measure = LabelMetrics.measure(this.pixelPositions, start, end,
			     this.data.plotWidth, this.data.plotEnd, (int)this.width, this.unitWidth);
		}

		return measure;
	}

	/**
	 * Draws one full-height grid line from plotTop to plotBottom - tickLength for a unit whose
	 * grid is visible; emphasized entries use the secondary style.
	 */
	private void drawTick(Graphics2D g2, int unitIndex, int position, boolean emphasized,
	     GridStyle grid, BasicStroke stroke, BasicStroke stippleStroke, BasicStroke fineStroke)
	{
		TimeUnit unit = (TimeUnit)this.unitList.elementAt(unitIndex);

		if(!unit.gridVisible)
		{
			return;
		}

		g2.setColor(grid.tickColor());

		int lineStyle = unit.lineStyle;

		if(emphasized)
		{
			lineStyle = grid.secondaryStyle();
		}

		// Line styles 1, 2 and 3 pick stroke, stippleStroke and fineStroke; any other value keeps
		// the stroke g2 already has.
		switch(lineStyle)
		{
		case 1:
			g2.setStroke(stroke);
			break;

		case 2:
			g2.setStroke(stippleStroke);
			break;

		case 3:
			g2.setStroke(fineStroke);
			break;
		}

		g2.drawLine(this.pixelPositions[position], this.data.plotTop,
		     this.pixelPositions[position], this.data.plotBottom - this.data.tickLength);
		// Resets to the plain stroke so later lines and text do not inherit the stipple or fine
		// stroke.
		g2.setStroke(stroke);
	}

	/**
	 * Estimates, in scale units, how long the labels of a unit stay unchanged: the number of
	 * points in the first run of equal values for units unitIndex through 5, compared with the
	 * second run.
	 */
	public final double measureLabelSpan(int unitIndex)
	{
		// Don't measure if date labels are turned off.
		if(!labelSettings.isEnabled())
		{
			return 0;
		}

		if(this.data.count == 1)
		{
			return toScale(1);
		}

		int i = 0;

		// Compares units unitIndex through 5, so unitIndex 2 compares four fields; an index above
		// 6 makes count negative and the array allocation throws.
		int count = 5 - unitIndex + 1;
		TimeUnit[] units = new TimeUnit[count];
		int[] fields = new int[count];
		int[] values = new int[count];

		for(i = 0; i < count; ++i)
		{
			units[i] = (TimeUnit)this.unitList.elementAt(unitIndex + i);
			fields[i] = units[i].calendarField;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(this.data.dates[0]);

		for(i = 0; i < count; ++i)
		{
			values[i] = cal.get(fields[i]);
		}

		i = 0;

		// Advances until any compared field differs from the first date; if none ever does, the
		// span is count - 1 points.
		while(matchesFields(count, cal, fields, values))
		{
			if(i == this.data.count - 1)
			{
				return toScale(i);
			}

			cal.setTime(this.data.dates[++i]);
		}

		for(int k = 0; k < count; ++k)
		{
			values[k] = cal.get(fields[k]);
		}

		int firstRun = i;

		// Measures the second run; when it reaches the last date the longer of the two runs is
		// used, otherwise the second run's length.
		while(matchesFields(count, cal, fields, values))
		{
			if(i == this.data.count - 1)
			{
				int distance = i - firstRun;
				if(distance > firstRun)
				{
					return toScale(distance);
				}
				else
				{
					return toScale(firstRun);
				}
			}

			cal.setTime(this.data.dates[++i]);
		}

		return toScale(i - firstRun);
	}

	private static boolean matchesFields(int count, Calendar cal, int[] fields, int[] values)
	{
		for(int i = 0; i < count; ++i)
		{
			if(cal.get(fields[i]) != values[i])
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Converts points to scale units, e.g. 4 points with width 600 and plotWidth 300 give 8.0.
	 */
	private double toScale(int points)
	{
		return points * this.width / this.data.plotWidth;
	}

	/**
	 * Returns how far a unit's field moves from dates[1] to dates[2], adding one wrap when it
	 * decreases; dates[0] is not used, and fewer than three dates give -1.
	 */
	public final int measureFieldDelta(int unitIndex)
	{
		if(this.data.count < 3)
		{
			return -1;
		}

		int change = 0;
		TimeUnit u = (TimeUnit)this.unitList.elementAt(unitIndex);
		int calField = u.calendarField;
		int lastValue = 0;
		this.calendar.setTime(this.data.dates[1]);
		lastValue = this.calendar.get(calField);
		this.calendar.setTime(this.data.dates[2]);
		int calVal = this.calendar.get(calField);

		// E.g. month 11 then 1 gives 1 + 12 - 11 = 2; day of month always wraps by 31. Other
		// fields get no wrap and the absolute difference is returned.
		if(calVal < lastValue)
		{
			switch(u.calendarField)
			{
			case Calendar.MONTH:
				calVal += 12;
				break;

			case Calendar.DAY_OF_MONTH:
				calVal += 31;
				break;

			case Calendar.HOUR:
				calVal += 12;
				break;

			case Calendar.HOUR_OF_DAY:
				calVal += 24;
				break;

			case Calendar.SECOND: // fall through

			case Calendar.MINUTE:
				calVal += 60;
				break;
			}
		}

		change = Math.abs(calVal - lastValue);

		return change;
	}

	/**
	 * Finds the first unit from startIndex whose value changes both from date 0 to 1 and from date
	 * 1 to 2; two dates defer to findFirstChangingUnit, and fewer give -1, as does no match.
	 */
	private int findFirstVaryingUnit()
	{
		if(this.data.count == 2)
		{
			return this.findFirstChangingUnit();
		}

		if(this.data.count < 3)
		{
			return -1;
		}

		boolean found = false;
		int k;

		for(k = this.startIndex; k <= this.endIndex; ++k)
		{
			TimeUnit u = (TimeUnit)this.unitList.elementAt(k);
			int calField = u.calendarField;
			this.calendar.setTime(this.data.dates[0]);
			int firstVal = this.calendar.get(calField);
			this.calendar.setTime(this.data.dates[1]);
			int midVal = this.calendar.get(calField);
			this.calendar.setTime(this.data.dates[2]);
			int lastVal = this.calendar.get(calField);

			if(firstVal != midVal && midVal != lastVal)
			{
				found = true;
				break;
			}
		}

		if(!found)
		{
			return -1;
		}

		return k;
	}

	/**
	 * Finds the first unit from startIndex whose value differs between the first and last dates,
	 * or, with three or more dates, between dates 0 and 2; -1 when none does.
	 */
	public final int findFirstChangingUnit()
	{
		boolean found = false;
		int k;

		for(k = this.startIndex; k <= this.endIndex; ++k)
		{
			TimeUnit u = (TimeUnit)this.unitList.elementAt(k);
			int calField = u.calendarField;
			int firstVal = 0;
			int midVal = 0;
			int lastVal = 0;

			this.calendar.setTime(this.data.dates[0]);
			firstVal = this.calendar.get(calField);

			this.calendar.setTime(this.data.dates[this.data.count - 1]);
			lastVal = this.calendar.get(calField);

			if(firstVal != lastVal)
			{
				found = true;
				break;
			}

			if(this.data.count < 3)
			{
				continue;
			}

			this.calendar.setTime(this.data.dates[2]);
			midVal = this.calendar.get(calField);

			if(midVal != firstVal)
			{
				found = true;
				break;
			}
		}

		if(!found)
		{
			return -1;
		}

		return k;
	}

	/**
	 * Scanning down from endIndex, returns the highest unit whose value differs between the first
	 * and last dates, or startIndex - 1 when every unit matches.
	 */
	public final int findLastUniformUnit()
	{
		int k;

		for(k = this.endIndex; k >= this.startIndex; --k)
		{
			TimeUnit u = (TimeUnit)this.unitList.elementAt(k);
			int calField = u.calendarField;
			int firstVal = 0;
			int lastVal = 0;
			this.calendar.setTime(this.data.dates[0]);
			firstVal = this.calendar.get(calField);
			this.calendar.setTime(this.data.dates[this.data.count - 1]);
			lastVal = this.calendar.get(calField);

			if(firstVal != lastVal)
			{
				break;
			}
		}

		return k;
	}

	public final void paint(Graphics2D g2, ChartContext gc, boolean drawLabels, GridStyle grid,
	     BasicStroke stroke, BasicStroke stippleStroke, BasicStroke fineStroke)
	{
		// Nothing is drawn for an empty data set or when labels are off; tick marks are drawn
		// after the rows so they sit on top.
		if(this.data.count == 0 || !this.labelSettings.isEnabled())
		{
			return;
		}

		this.drawRows(g2, drawLabels, grid, stroke, stippleStroke, fineStroke);
		this.drawTickMarks(g2, grid);
	}

	/**
	 * Chooses how many changes of the unit at startIndex - 1 to skip between tick marks, storing
	 * the interval on tick group 0.
	 */
	private void adjustTickSpacing()
	{
		int prevUnitIndex = this.startIndex - 1;

		if(prevUnitIndex < 0)
		{
			return;
		}

		TickGroup tickGroup = (TickGroup)this.tickGroups.elementAt(0);
		TimeUnit prevUnit = (TimeUnit)this.unitList.elementAt(prevUnitIndex);
		int index = 0;

		double span = measureLabelSpan(prevUnitIndex);

		// Runs at least eight scale units long are spaced enough and keep interval 1.
		if(span >= this.targetTickCount)
		{
			return;
		}

		// The span is below 8 here, so index is at least 2; e.g. span 3 gives 3, and for months
		// monthTickSteps[3] is 3. Span 0.5 gives 17, beyond the month table, so spacing fails.
		index = countRatio(span, this.targetTickCount);

		// Only a wrapped countRatio result, such as from span 0, is negative.
		if(index < 0)
		{
			this.fitsSpacing = false;
			return;
		}

		switch(prevUnit.calendarField)
		{
		case Calendar.MONTH:
			if(index < 13)
			{
				tickGroup.interval = monthTickSteps[index];
			}
			else
			{
				this.fitsSpacing = false;
			}

			return;

		case Calendar.DAY_OF_MONTH:
			if(index < 8)
			{
				tickGroup.interval = dayTickSteps[index];
			}
			else
			{
				this.fitsSpacing = false;
			}

			return;

		case Calendar.HOUR: // fall through

		case Calendar.HOUR_OF_DAY:
			if(index < 13)
			{
				tickGroup.interval = hourTickSteps[index];
			}
			else
			{
				this.fitsSpacing = false;
			}

			return;

		case Calendar.MINUTE:
			if(index < 31)
			{
				tickGroup.interval = minuteTickSteps[index];
			}
			else
			{
				this.fitsSpacing = false;
			}

			return;

		// Seconds reuse the minute table.
		case Calendar.SECOND:
			if(index < 31)
			{
				tickGroup.interval = minuteTickSteps[index];
			}
			else
			{
				this.fitsSpacing = false;
			}

			return;
		}
	}

	/**
	 * Rebuilds tick groups and places ticks at every interval-th change of the unit at startIndex
	 * - 1; with startIndex 0 or failed spacing no ticks are added.
	 */
	public final void computeTickGroups()
	{
		this.createTickGroups();
		this.fitsSpacing = true;
		// Appended after the per-unit groups, so it becomes element 0 only when createTickGroups
		// added none.
		this.tickGroups.addElement(new TickGroup(this, 0));
		TickGroup xtg = (TickGroup)this.tickGroups.elementAt(0);

		if(this.startIndex - 1 < 0)
		{
			return;
		}

		TimeUnit thisUnit = (TimeUnit)this.unitList.elementAt(this.startIndex - 1);
		int calField = thisUnit.calendarField;
		this.calendar.setTime(this.data.dates[0]);
		thisUnit.currentValue = this.calendar.get(calField);
		this.adjustTickSpacing();

		if(!this.fitsSpacing)
		{
			return;
		}

		// The counter is offset so ticks fall where values are multiples of the interval: interval
		// 3 and first value 4 give counter 2, so the 2nd, 5th and 8th changes get ticks, at values
		// 6, 9 and 12 when each change adds one.
		if(xtg.interval != 1)
		{
			this.calendar.setTime(this.data.dates[0]);
			int firstVal = this.calendar.get(calField);
			xtg.counter = (firstVal + 1) % xtg.interval;
		}

		for(int k = 1; k < this.data.count; ++k)
		{
			this.calendar.setTime(this.data.dates[k]);
			int calval = this.calendar.get(calField);
			if(calval != thisUnit.currentValue)
			{
				if(xtg.counter == 0)
				{
					xtg.ticks.addElement(new Tick(this, k));
				}
				xtg.counter = (xtg.counter + 1) % xtg.interval;
			}

			thisUnit.currentValue = this.calendar.get(calField);
		} // end for
	}

	/**
	 * Walks the dates once and splits them into label spans for each unit from startIndex to
	 * endIndex. A change of the startIndex unit closes its current span and also closes the span
	 * of every higher unit that changed, then the final open spans are closed and units that never
	 * change get one span each.
	 */
	public final void layoutLabels()
	{
		if(!this.labelSettings.isEnabled())
		{
			return;
		}

		if(this.unitList.size() <= 0)
		{
			return;
		}

		// The shared calendar is positioned on the first date before every unit takes its
		// starting value from it.
		this.rowOffset = 0;
		TimeUnit thisUnit = (TimeUnit)this.unitList.elementAt(this.startIndex);
		int calField = thisUnit.calendarField;
		this.calendar.setTime(this.data.dates[0]);

		// Every unit in the list, not only the displayed ones, takes its state from the first
		// date.
		for(int k = 0; k < this.unitList.size(); ++k)
		{
			TimeUnit u = (TimeUnit)this.unitList.elementAt(k);
			u.advance(this.calendar);

			if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
			     && u.calendarField == Calendar.DAY_OF_MONTH)
			{
				u.adjustHour(this.calendar);
			}
		}

		thisUnit.phase = 0;
		int[] labelIndices = new int[this.unitList.size()];

		this.createLabelRows();

		if(this.labelRows.size() <= 0)
		{
			return;
		}

		LabelRun xlr = null;
		long lastm = 0;
		this.calendar.setTime(this.data.dates[0]);
		lastm = this.calendar.getTimeInMillis();
		int currentUnitValue = this.calendar.get(calField);
		int currentSecondaryValue = 0;

		// For field 5 with a second or merged row, the first date's weekday is the starting
		// secondary value.
		if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
		     && calField == Calendar.DAY_OF_MONTH)
		{
			currentSecondaryValue = thisUnit.secondaryValue;
		}

		// Phase groups runs for steps above 1: step 2 with first value 3 gives phase 0, so the
		// first run gets its own label and each later label spans two runs; first value 4 gives
		// phase 1, so the first label spans the first two runs.
		if(thisUnit.step != 1)
		{
			this.calendar.setTime(this.data.dates[0]);
			int value = this.calendar.get(calField);
			thisUnit.phase = (value + 1) % thisUnit.step;
		}

		// The row of the first unit changing at every early date starts forced and highlighted.
		if(this.startIndex == this.findFirstVaryingUnit())
		{
			xlr = (LabelRun)this.labelRows.elementAt(this.rowOffset);
			xlr.forceStart = true;
			xlr.highlighted = true;
		}

		if(thisUnit.step != 1 || thisUnit.kind == 3 || thisUnit.kind == 2 || thisUnit.kind == 1)
		{
			xlr = (LabelRun)this.labelRows.elementAt(this.rowOffset);
			xlr.highlighted = true;
		}

		// A jump longer than TimeUnits reports for the field counts as a change even if the field
		// value repeats.
		long diffMillis = TimeUnits.millisOf(thisUnit.calendarField);
		int k;

		for(k = 1; k < this.data.count; ++k)
		{
			this.calendar.setTime(this.data.dates[k]);
			long lmillis = this.calendar.getTimeInMillis();
			long timeDiff = lmillis - lastm;

			// lastm moves only on a change, so timeDiff is measured from the last change.
			if(this.calendar.get(thisUnit.calendarField) != thisUnit.currentValue
			     || timeDiff > diffMillis)
			{
				lastm = lmillis;

				if(thisUnit.phase == 0)
				{
					String label = formatValue(this.startIndex, currentUnitValue,
					     labelIndices[this.startIndex]);
					LabelRun xlr1 = (LabelRun)this.labelRows.elementAt(this.rowOffset);

					// With mergeHours on a day-of-month unit only the secondary text goes into
					// entries; with showSecondRow alone both are kept, the secondary one in
					// secondaryEntries.
					if(!this.labelSettings.mergeHours() || thisUnit.calendarField != Calendar.DAY_OF_MONTH)
					{
						xlr1.entries.addElement(new LabelEntry(this, labelIndices[this.startIndex], k,
						     label));
					}

					if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
					     && thisUnit.calendarField == Calendar.DAY_OF_MONTH)
					{
						String rowText = formatSecondary(this.startIndex,
						     currentSecondaryValue);

						if(this.labelSettings.mergeHours())
						{
							xlr1.entries.addElement(new LabelEntry(this, labelIndices[this.startIndex],
							     k, rowText));
						}
						else
						{
							xlr1.secondaryEntries.addElement(new LabelEntry(this,
							     labelIndices[this.startIndex], k, rowText));
						}
					}
				}

				int needToRepeat = 0;

				// Scans down from endIndex: once a unit changes, every unit below it down to
				// startIndex + 1 also closes its span, since a new higher period starts new lower
				// spans even where the lower value repeats.
				for(int changedUnit = this.endIndex; changedUnit >= this.startIndex + 1;
				     --changedUnit)
				{
					TimeUnit u = (TimeUnit)this.unitList.elementAt(changedUnit);

					if(this.calendar.get(u.calendarField) != u.currentValue
					     || needToRepeat != 0)
					{
						needToRepeat = 1;
						String thisLabelText = formatLabel(changedUnit, labelIndices[changedUnit]);
						LabelRun xlr1 = (LabelRun)this.labelRows.elementAt(changedUnit
						     - this.startIndex + this.rowOffset);

						if(!this.labelSettings.mergeHours() || u.calendarField != Calendar.DAY_OF_MONTH)
						{
							xlr1.entries.addElement(
							     new LabelEntry(this, labelIndices[changedUnit], k, thisLabelText));
						}

						if( (this.labelSettings.showSecondRow() || this.labelSettings
						     .mergeHours() ) && u.calendarField == Calendar.DAY_OF_MONTH)
						{
							String thisLabelText2 = formatSecondaryDefault();
							if(this.labelSettings.mergeHours())
							{
								xlr1.entries.addElement(
								     new LabelEntry(this, labelIndices[changedUnit], k, thisLabelText2));
							}
							else
							{
								xlr1.secondaryEntries.addElement(
								     new LabelEntry(this, labelIndices[changedUnit], k, thisLabelText2));
							}
						}

						// The closing label is formatted before advance, so it shows the old
						// value.
						u.advance(this.calendar);

						if( (this.labelSettings.showSecondRow() || this.labelSettings
						     .mergeHours() ) && u.calendarField == Calendar.DAY_OF_MONTH)
						{
							u.adjustHour(this.calendar);
						}

						// The next span of this unit starts at the date that triggered the change.
						labelIndices[changedUnit] = k;
					}
				} // end for

				thisUnit.advance(this.calendar);

				if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
				     && calField == Calendar.DAY_OF_MONTH)
				{
					thisUnit.adjustHour(this.calendar);
				}

				// The shown value and span start move only when a new group begins, so a label
				// with step above 1 covers several runs.
				if(thisUnit.phase == 0)
				{
					currentUnitValue = thisUnit.currentValue;

					if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
					     && calField == Calendar.DAY_OF_MONTH)
					{
						currentSecondaryValue = thisUnit.secondaryValue;
					}
					labelIndices[this.startIndex] = k;
				}

				thisUnit.phase = (thisUnit.phase + 1) % thisUnit.step;
			}
		} // end for

		int lastUniformUnit = this.findLastUniformUnit();

		// After the loop k equals data.count; the open startIndex span is closed here, and when
		// the unit already moved past the shown value a one-point entry from count - 1 to count is
		// added and marked as the end.
		if(thisUnit.step > 1)
		{
			String thisLabelText = formatValue(this.startIndex, currentUnitValue,
			     labelIndices[this.startIndex]);
			xlr = (LabelRun)this.labelRows.elementAt(this.rowOffset);

			if(!this.labelSettings.mergeHours() || thisUnit.calendarField != Calendar.DAY_OF_MONTH)
			{
				xlr.entries.addElement(new LabelEntry(this, labelIndices[this.startIndex], k,
				     thisLabelText));
			}

			if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
			     && thisUnit.calendarField == Calendar.DAY_OF_MONTH)
			{
				String thisLabelText2 = formatSecondary(this.startIndex, currentSecondaryValue);

				if(this.labelSettings.mergeHours())
				{
					xlr.entries.addElement(new LabelEntry(this, labelIndices[this.startIndex], k,
					     thisLabelText2));
				}
				else
				{
					xlr.secondaryEntries.addElement(new LabelEntry(this,
					     labelIndices[this.startIndex], k, thisLabelText2));
				}
			}

			if(thisUnit.currentValue != currentUnitValue)
			{
				int startEntry = k - 1;
				int endEntry = k;
				String thisLabelText3 = formatValue(this.startIndex, thisUnit.currentValue,
				     labelIndices[this.startIndex]);

				if(!this.labelSettings.mergeHours() || thisUnit.calendarField != Calendar.DAY_OF_MONTH)
				{
					xlr.entries.addElement(new LabelEntry(this, startEntry, endEntry, thisLabelText3));
				}

				if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
				     && thisUnit.calendarField == Calendar.DAY_OF_MONTH)
				{
					String thisLabelText4 = formatSecondary(this.startIndex,
					     thisUnit.secondaryValue);
					if(this.labelSettings.mergeHours())
					{
						xlr.entries.addElement(new LabelEntry(this, startEntry, endEntry,
						     thisLabelText4));
					}
					else
					{
						xlr.secondaryEntries.addElement(new LabelEntry(this, startEntry, endEntry,
						     thisLabelText4));
					}
				}

				LabelEntry lastEntry = (LabelEntry)xlr.entries.elementAt(xlr.entries.size() - 1);
				lastEntry.markEnd();
			}
		}

		int firstUnit = this.startIndex;

		if(thisUnit.step > 1)
		{
			// With step above 1 the startIndex span is already closed above.
			firstUnit = this.startIndex + 1;
		}

		// Closes the last open span of each unit up to the highest one that varies; units above it
		// are filled by fillTrailingLabels.
		for(int unitIdx = firstUnit; unitIdx <= lastUniformUnit; ++unitIdx)
		{
			TimeUnit u2 = (TimeUnit)this.unitList.elementAt(unitIdx);
			if(u2.phase == 0)
			{
				String thisLabelText;

				if(unitIdx == this.startIndex)
				{
					thisLabelText = formatValue(this.startIndex, currentUnitValue,
					     labelIndices[this.startIndex]);
				}
				else
				{
					thisLabelText = formatLabel(unitIdx, labelIndices[unitIdx]);
				}

				xlr = (LabelRun)this.labelRows.elementAt(unitIdx - this.startIndex + this.rowOffset);
				int startEntry = labelIndices[unitIdx];
				int endEntry = k;

				if(!this.labelSettings.mergeHours() || u2.calendarField != Calendar.DAY_OF_MONTH)
				{
					xlr.entries.addElement(new LabelEntry(this, startEntry, endEntry, thisLabelText));
				}

				String thisLabelText2 = null;

				if( (this.labelSettings.showSecondRow() || this.labelSettings.mergeHours())
				     && u2.calendarField == Calendar.DAY_OF_MONTH)
				{
					if(unitIdx == this.startIndex)
					{
						thisLabelText2 = formatSecondary(this.startIndex, currentSecondaryValue);
					}
					else
					{
						thisLabelText2 = formatSecondary(unitIdx, u2.secondaryValue);
					}

					if(this.labelSettings.mergeHours())
					{
						xlr.entries.addElement(new LabelEntry(this, startEntry, endEntry,
						     thisLabelText2));
					}
					else
					{
						xlr.secondaryEntries.addElement(new LabelEntry(this, startEntry, endEntry,
						     thisLabelText2));
					}
				}
			}
		}

		this.fillTrailingLabels();
	}
}

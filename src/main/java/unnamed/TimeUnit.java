/*
 * Describes one axis unit: the Calendar field it reads, a kind code, a step, name tables for
 * labels, and the values last read from a calendar. Its grid visibility and line style can be set
 * from outside, as the tests see for lineStyle after labels are resolved.
 */
package unnamed;

import java.util.Calendar;

public final class TimeUnit
{
	public String fieldName;
	public int calendarField;
	public int kind;
	public int step = 1;
	public int currentValue;
	public int secondaryValue;
	public int phase;
	public String[] names;
	public String[] amPmNames;
	public int amPmIndex;
	public boolean gridVisible = true;
	public int lineStyle;

	public TimeUnit(String fieldName, int calendarField, int kind)
	{
		this.fieldName = fieldName;
		this.calendarField = calendarField;
		this.kind = kind;
	}

	public void advance(Calendar calendar)
	{
		// For Calendar.HOUR this is the 12-hour value, so noon and midnight read 0.
		this.currentValue = calendar.get(this.calendarField);
	}

	/**
	 * Takes the weekday that the second row or the merged day row shows.
	 */
	public void adjustHour(Calendar calendar)
	{
		this.secondaryValue = calendar.get(Calendar.DAY_OF_WEEK);
	}
}

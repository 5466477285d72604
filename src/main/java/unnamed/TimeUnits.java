package unnamed;

import java.util.Calendar;

public final class TimeUnits
{
	/**
	 * Returns the longest time that one unit of the calendar field lasts, in milliseconds.
	 */
	public static long millisOf(int calendarField)
	{
		switch(calendarField)
		{
		case Calendar.SECOND:
			return 1000L;

		case Calendar.MINUTE:
			return 60 * 1000L;

		// HOUR and HOUR_OF_DAY both last one hour.
		case Calendar.HOUR: // fall through

		case Calendar.HOUR_OF_DAY:
			return 3600 * 1000L;

		case Calendar.DAY_OF_MONTH:
			return 24 * 3600 * 1000L;

		// The int product before 1000L stays below 2^31. Making it long only at the last step is
		// enough for 2678400000.
		case Calendar.MONTH:
			return 31 * 24 * 3600 * 1000L;

		case Calendar.YEAR:
			return 366 * 24 * 3600 * 1000L;

		default:
			// An unknown field compares larger than any real span.
			return Long.MAX_VALUE;
		}
	}
}

/*
 * Pairs a chart's dates with the plot geometry that the labeler reads, and answers two questions
 * about those dates. The first is whether the first two dates lie less than a day apart. The
 * second is whether any date falls off midnight in the default zone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class ChartData
{
	public Date[] dates;
	public int count;
	public int plotWidth;
	public int plotEnd;
	public int plotTop;
	public int plotBottom;
	public int plotRight;
	public int tickLength;
	public int edgePadding;
	public boolean fineGrid;

	public ChartData(Date[] dates)
	{
		this.dates = dates;
		this.count = dates.length;
	}

	public boolean isSubDay()
	{
		// Only the first gap is checked, so fewer than two dates gives false; 86400000 ms is one
		// day.
		return this.count > 1 && this.dates[1].getTime() - this.dates[0].getTime() < 86400000L;
	}

	public boolean hasSubDay()
	{
		Calendar cal = new AxisCalendar();

		for(int k = 0; k < this.count; ++k)
		{
			cal.setTime(this.dates[k]);

			if(cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0
			     || cal.get(Calendar.SECOND) != 0 || cal.get(Calendar.MILLISECOND) != 0)
			{
				return true;
			}
		}

		return false;
	}
}

/*
 * Builds evenly spaced dates from the command line, lays out a labelled time axis for them with
 * TimeAxisLabeler, paints it into an image and prints each label row. The points are spread across
 * a 560-pixel plot that starts at x 40. The labeler is given its data, point positions, unit
 * width, width, unit list and font metrics before any layout. A base unit is then chosen and the
 * rows are laid out and joined. Ticks are grouped, labels resolved, and paint is called twice,
 * grid lines first and labels second, before the PNG is written.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormatSymbols;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import javax.imageio.ImageIO;
import unnamed.ChartContext;
import unnamed.ChartData;
import unnamed.GridStyle;
import unnamed.LabelEntry;
import unnamed.LabelRun;
import unnamed.TimeAxisLabeler;
import unnamed.TimeUnit;

/**
 * Plays the chart's part: lays out and paints a date axis, prints its rows and writes the picture.
 * Arguments: the first date, the minutes between dates, the number of dates, the PNG to write.
 */
public final class AxisExample
{
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception
	{
		// Missing arguments fall back to twenty dates one minute apart from a fixed start, written
		// to axis.png; LocalDateTime.parse throws on text that is not in ISO form.
		LocalDateTime first = LocalDateTime.parse(args.length > 0 ? args[0] : "2026-01-01T10:58");
		int stepMinutes = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		int count = args.length > 2 ? Integer.parseInt(args[2]) : 20;
		String picture = args.length > 3 ? args[3] : "axis.png";

		int left = 40;
		int plotPixels = 560;
		Date[] dates = new Date[count];
		int[] positions = new int[count];

		for(int k = 0; k < count; ++k)
		{
			// k is widened to long before the multiply, and each local time is read in the system
			// zone.
			dates[k] = Date.from(first.plusMinutes((long)k * stepMinutes)
			     .atZone(ZoneId.systemDefault()).toInstant());
			// Integer division spreads the points evenly: with 560 pixels and 20 dates, point k
			// sits at x 40 + 28k.
			positions[k] = left + k * plotPixels / count;
		}

		ChartData data = new ChartData(dates);
		// plotWidth receives the number of points, while plotEnd and plotRight receive the pixel x
		// of the plot's right edge, 600.
		data.plotWidth = count;
		data.plotEnd = left + plotPixels;
		data.plotRight = left + plotPixels;
		data.plotTop = 20;
		data.plotBottom = 140;
		data.edgePadding = TimeAxisLabeler.defaultPadding;

		Locale locale = Locale.getDefault();
		DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
		TimeUnit hour = new TimeUnit("HOUR", Calendar.HOUR, 3);
		hour.amPmNames = symbols.getAmPmStrings();
		TimeUnit day = new TimeUnit("DAY_OF_MONTH", Calendar.DAY_OF_MONTH, 4);
		day.names = symbols.getShortWeekdays();
		TimeUnit month = new TimeUnit("MONTH", Calendar.MONTH, 6);
		month.names = symbols.getShortMonths();
		// The list order matters, because startIndex, endIndex and the widest array below address
		// units by position, from 0 for seconds to 5 for years.
		Vector units = new Vector();
		units.addElement(new TimeUnit("SECOND", Calendar.SECOND, 1));
		units.addElement(new TimeUnit("MINUTE", Calendar.MINUTE, 2));
		units.addElement(hour);
		units.addElement(day);
		units.addElement(month);
		units.addElement(new TimeUnit("YEAR", Calendar.YEAR, 81));

		BufferedImage image = new BufferedImage(left + plotPixels + 40, 220, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.white);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.setColor(Color.lightGray);
		g2.drawRect(left, data.plotTop, plotPixels, data.plotBottom - data.plotTop);

		TimeAxisLabeler labeler = new TimeAxisLabeler(locale);
		labeler.setData(data);
		labeler.setPixelPositions(positions);
		labeler.setUnitWidth((double)plotPixels / count);
		labeler.setWidth(plotPixels, 0);
		labeler.setUnitList(units);
		// The metrics come from the same Graphics2D that paints, so measured label widths match
		// the drawn text.
		labeler.fontMetrics = g2.getFontMetrics(labeler.labelSettings.font());
		labeler.startIndex = 0;
		labeler.endIndex = 5;

		// The base unit is the first that changes and whose labels fit the span of one value.
		String[] widest = { "00:00:00", "00:00", "12 " + hour.amPmNames[0], "00",
		     labeler.getLongestLabel(), "2026" };
		// A result of -1, given when no unit changes between dates, is raised to 0, the seconds
		// unit.
		int base = Math.max(labeler.findFirstChangingUnit(), 0);

		// Moves one unit coarser until the unit's label span holds its widest sample text plus the
		// gap; base stops at 5, the year, whether or not that fits.
		while(base < 5 && labeler.measureLabelSpan(base)
		     < labeler.fontMetrics.stringWidth(widest[base]) + TimeAxisLabeler.defaultGap)
		{
			++base;
		}

		labeler.startIndex = base;
		labeler.layoutLabels();

		// For bases 0 to 2 the finer rows are joined into clock labels: three rows into hh:mm:ss,
		// two into hh:mm, or the hour row is adjusted.
		if(base == 0)
		{
			labeler.mergeThreeRows(0);
		}
		else if(base == 1)
		{
			labeler.mergeLabelRows(0);
		}
		else if(base == 2)
		{
			labeler.adjustLabelRow(0);
		}

		labeler.computeTickGroups();
		GridStyle grid = new GridStyle();
		labeler.resolveLabels(grid);

		BasicStroke stroke = new BasicStroke(1f);
		BasicStroke stippleStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
		     10f, new float[] { 2f, 2f }, 0f);
		BasicStroke fineStroke = new BasicStroke(0.5f);
		ChartContext context = new ChartContext();
		// With drawLabels false the grid lines are drawn; the second call with true draws ticks
		// and labels over them.
		labeler.paint(g2, context, false, grid, stroke, stippleStroke, fineStroke);
		labeler.paint(g2, context, true, grid, stroke, stippleStroke, fineStroke);

		// Each row prints as its field name followed by text [start..end] pairs, where start and
		// end are point indices.
		for(int j = 0; j < labeler.labelRows.size(); ++j)
		{
			LabelRun row = (LabelRun)labeler.labelRows.elementAt(j);
			StringBuilder line = new StringBuilder(row.fieldName + ":");

			for(Object entry : row.entries)
			{
				LabelEntry e = (LabelEntry)entry;
				line.append("  " + e.text + " [" + e.start + ".." + e.end + "]");
			}

			System.out.println(line);
		}

		ImageIO.write(image, "png", new File(picture));
		System.out.println("wrote " + picture);
	}
}

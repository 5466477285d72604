/*
 * Reads the text a locale places between hours and minutes, and between minutes and seconds, from
 * its medium time pattern, using a colon wherever none is found. For "h:mm:ss a" the hour run ends
 * at 1 and the first m is at 2, giving ":". The minute run ends at 4 and the first s is at 5,
 * giving ":" again.
 */
package unnamed;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LabelSeparators
{
	public String separator = ":";
	public String secondarySeparator = ":";

	/**
	 * Takes the separators between hours and minutes and between minutes and seconds from the
	 * locale's medium time pattern.
	 */
	public void setLocale(Locale loc)
	{
		String pattern = ( (SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, loc) )
		     .toPattern();
		int hourEnd = fieldEnd(pattern, "HhKk");
		int minuteEnd = fieldEnd(pattern, "m");

		this.separator = between(pattern, hourEnd, pattern.indexOf('m'));
		this.secondarySeparator = between(pattern, minuteEnd, pattern.indexOf('s'));
	}

	/**
	 * Skips to the first run of any given letter and returns the index just past it, or the
	 * pattern length if none occurs.
	 */
	private static int fieldEnd(String pattern, String letters)
	{
		int k = 0;

		while(k < pattern.length() && letters.indexOf(pattern.charAt(k)) < 0)
		{
			++k;
		}

		while(k < pattern.length() && letters.indexOf(pattern.charAt(k)) >= 0)
		{
			++k;
		}

		return k;
	}

	private static String between(String pattern, int start, int end)
	{
		// An empty or reversed range gives a colon; this covers a pattern with no seconds, where
		// indexOf returns -1.
		if(end <= start)
		{
			return ":";
		}

		// Apostrophes quote literal text in date patterns, so they are stripped; if nothing
		// remains, the colon is used.
		String text = pattern.substring(start, end).replace("'", "");

		return text.length() == 0 ? ":" : text;
	}
}

package unnamed;

import java.awt.Color;
import java.awt.Font;

public final class LabelSettings
{
	/**
	 * When this is false, no labels or ticks are painted and measureLabelSpan returns 0.
	 */
	public boolean enabled = true;
	/**
	 * When true, weekday names form a second row under the day numbers.
	 */
	public boolean secondRow = false;
	public boolean hoursMerged = false;
	public Font labelFont = new Font("Dialog", Font.PLAIN, 12);
	public Color labelColor = Color.black;
	/**
	 * 1 puts the label rows below the plot, and that is the default.
	 */
	public int labelPosition = 1;

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean showSecondRow()
	{
		return this.secondRow;
	}

	/**
	 * When true, weekday names take the place of day numbers in the day row.
	 */
	public boolean mergeHours()
	{
		return this.hoursMerged;
	}

	public Font font()
	{
		return this.labelFont;
	}

	public Color color()
	{
		return this.labelColor;
	}

	/**
	 * 1 puts the rows below the plot; any other value stacks them above the plot top.
	 */
	public int position()
	{
		return this.labelPosition;
	}
}

/*
 * Supplies the primary and secondary grid line styles and the tick colour; the defaults are solid,
 * stippled and gray.
 */
package unnamed;

import java.awt.Color;

public final class GridStyle
{
	public int primary = 1;
	public int secondary = 2;
	public Color color = Color.gray;

	/**
	 * Line styles: 1 solid, 2 stippled, 3 fine.
	 */
	public int primaryStyle()
	{
		return this.primary;
	}

	public int secondaryStyle()
	{
		return this.secondary;
	}

	public Color tickColor()
	{
		return this.color;
	}
}

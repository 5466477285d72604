/*
 * Holds a tick list, an interval starting at 1 and a counter starting at 0; neither constructor
 * argument is stored.
 */
package unnamed;

import java.util.Vector;

public final class TickGroup
{
	public Vector ticks = new Vector();
	public int interval = 1;
	public int counter = 0;

	public TickGroup(TimeAxisLabeler owner, int unitIndex)
	{
	}
}

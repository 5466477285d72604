/*
 * Holds one row of axis labels for a single unit, with its main entries, a second entry list such
 * as weekday names, and two flags that start false.
 */
package unnamed;

import java.util.Vector;

public final class LabelRun
{
	public int unitIndex;
	public String fieldName;
	public Vector entries = new Vector();
	public Vector secondaryEntries = new Vector();
	public boolean highlighted = false;
	public boolean forceStart = false;

	public LabelRun(TimeAxisLabeler owner, int unitIndex, String fieldName)
	{
		this.unitIndex = unitIndex;
		this.fieldName = fieldName;
	}
}

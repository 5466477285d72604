/*
 * Records only the point index it is given; the owner argument is not stored.
 */
package unnamed;

public final class Tick
{
	public int index;

	public Tick(TimeAxisLabeler owner, int index)
	{
		this.index = index;
	}
}

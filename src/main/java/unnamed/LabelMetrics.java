package unnamed;

public final class LabelMetrics
{
	/**
	 * Returns the pixel width of the points from start to end. An end past the last point is
	 * measured to the plot end.
	 */
	public static int measure(int[] positions, int start, int end, int plotWidth, int plotEnd,
	     int width, double unitWidth)
	{
		// An end equal to the point count is measured to plotEnd. For example, positions 0, 40, 80
		// with plotEnd 120 give start 2, end 3 as 40.
		if(end >= positions.length)
		{
			return plotEnd - positions[start];
		}

		return positions[end] - positions[start];
	}
}

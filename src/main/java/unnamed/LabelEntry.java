package unnamed;

public final class LabelEntry
{
	public int start;
	public int end;
	public String text;
	public boolean hidden = false;
	public boolean emphasized = false;

	/**
	 * start and end are point indices, and end may equal the number of points.
	 */
	public LabelEntry(TimeAxisLabeler owner, int start, int end, String text)
	{
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public void hide()
	{
		this.hidden = true;
	}

	/**
	 * Marks the entry that ends the row; its grid line is drawn in the secondary style.
	 */
	public void markEnd()
	{
		this.emphasized = true;
	}
}

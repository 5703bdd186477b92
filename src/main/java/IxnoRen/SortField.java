package IxnoRen;

/**
 * One ORDER BY column as the API takes it: the column name and its direction.
 */
public class SortField
{
	private String name;
	private SortDirection direction;

	public SortField(String name, SortDirection direction)
	{
		this.name = name;
		this.direction = direction;
	}

	public String getName()
	{
		return name;
	}

	public SortDirection getDirection()
	{
		return direction;
	}
}

package variables;

import java.util.Map;

/**
 * The variable tree: each category name with its variables, in the map's order.
 */
public abstract class AbstractVariables
{
	private final Map<String,Variable[]> categories;
	
	// -------------------------------------------------------------------------
	
	protected AbstractVariables(Map<String,Variable[]> categories)
	{
		this.categories = categories;
	}
	
	// -------------------------------------------------------------------------
	
	public Map<String,Variable[]> getCategories() { return categories; }
}

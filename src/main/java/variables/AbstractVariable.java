/*
 * Gives a variable its name and optional description and shows getValue unchanged as its display
 * value; it is not editable, setValue ignores its text, and it has no sub-variables, so a subclass
 * supplies only getValue.
 */
package variables;

/**
 * A read-only variable without sub-variables, shown as its value.
 */
public abstract class AbstractVariable implements Variable
{
	private final String name;
	private final String description;
	
	// -------------------------------------------------------------------------
	
	public AbstractVariable(String name)
	{
		this(name,null);
	}
	
	public AbstractVariable(String name, String description)
	{
		this.name = name;
		this.description = description;
	}
	
	// -------------------------------------------------------------------------
	
	@Override public String getName() { return name; }
	@Override public String getDescription() { return description; }
	
	@Override public abstract String getValue();
	@Override public String getDisplayValue() { return getValue(); }
	
	@Override public boolean isEditable() { return false; }
	/**
	 * VariablesExample.findEditable checks isEditable before the name, so it never picks such a
	 * variable to reach this empty setter.
	 */
	@Override public void setValue(String text) {}
	
	@Override public Variable[] getVariables() { return NO_VARIABLES; }
	
	protected static String toEnabledString(boolean enabled)
	{
		return enabled ? "Enabled" : "Disabled";
	}
}

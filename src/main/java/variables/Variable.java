package variables;

/**
 * One entry of the debugger's variable tree.
 */
public interface Variable
{
	Variable[] NO_VARIABLES = new Variable[0];
	
	String getName();
	
	/**
	 * May be null.
	 */
	String getDescription();
	
	String getValue();
	
	String getDisplayValue();
	
	boolean isEditable();
	
	void setValue(String text);
	
	/**
	 * The sub-variables.
	 */
	Variable[] getVariables();
}

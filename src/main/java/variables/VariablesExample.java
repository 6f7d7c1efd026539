package variables;

import java.util.Map;

import system.GameBoy;
import system.GameBoyColor;

/**
 * Does the debugger's part: builds the variable tree for a machine, runs it, edits by name and
 * prints the tree.
 *
 * java -cp target/classes variables.VariablesExample [dmg|cgb|cgb-dmg] ARG...
 * where ARG is a number of clock cycles to run, NAME=VALUE or stop.
 */
public final class VariablesExample
{
	public static void main(String[] args)
	{
		int first = 1;
		GameBoy gb;
		switch (args.length > 0 ? args[0] : "")
		{
			case "cgb": gb = new GameBoyColor(); break;
			case "cgb-dmg": gb = new GameBoyColor(true); break;
			case "dmg": gb = new GameBoy(); break;
			default: gb = new GameBoy(); first = 0;
		}
		
		GameBoyVariables variables = new GameBoyVariables(gb);
		
		for (int i = first; i < args.length; i++)
		{
			int equals = args[i].indexOf('=');
			if (equals >= 0)
			{
				String name = args[i].substring(0,equals);
				Variable variable = null;
				for (Variable[] category : variables.getCategories().values())
				{
					if (variable == null)
					{
						variable = findEditable(category,name);
					}
				}
				if (variable == null)
				{
					System.out.println("No editable variable named " + name);
				}
				else
				{
					variable.setValue(args[i].substring(equals+1));
				}
			}
			else if (args[i].equals("stop"))
			{
				if (gb instanceof GameBoyColor gbc)
				{
					gbc.stop();
				}
			}
			else
			{
				gb.runCycles(Integer.parseInt(args[i]));
			}
		}
		
		// The debugger brings the APU up to date before it shows the machine.
		gb.updateApu();
		for (Map.Entry<String,Variable[]> category : variables.getCategories().entrySet())
		{
			System.out.println(category.getKey());
			print(category.getValue(),"  ");
		}
	}
	
	/**
	 * The editable variable, at any depth, whose name's first word is the given name.
	 */
	private static Variable findEditable(Variable[] variables, String name)
	{
		for (Variable variable : variables)
		{
			if (variable.isEditable() && variable.getName().trim().split(" ")[0].equals(name))
			{
				return variable;
			}
			Variable found = findEditable(variable.getVariables(),name);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}
	
	private static void print(Variable[] variables, String indent)
	{
		for (Variable variable : variables)
		{
			String value = variable.getDisplayValue();
			String description = variable.getDescription();
			System.out.println(indent + variable.getName() + (value != null ? " = " + value : "") + (description != null ? " [" + description + "]" : ""));
			print(variable.getVariables(),indent + "  ");
		}
	}
}

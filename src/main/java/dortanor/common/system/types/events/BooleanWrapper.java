/*
 * Holds a boolean that setValue can change in place. equals with another wrapper compares the held
 * values, and toString gives "true" or "false".
 */
package dortanor.common.system.types.events;

public final class BooleanWrapper
{
	private boolean bool = false;

	public BooleanWrapper(boolean bool)
	{
		this.bool = bool;
	}

	public final void setValue(boolean bool)
	{
		this.bool = bool;
	}

	public final boolean getValue()
	{
		return bool;
	}

	public final String toString()
	{
		return "" + bool;
	}

	public boolean equals(Object booleanWrapper)
	{
		if (booleanWrapper != null && booleanWrapper instanceof BooleanWrapper)
		{
			return equals(((BooleanWrapper)booleanWrapper).getValue());
		}
		return false;
	}

	public final boolean equals(boolean bool)
	{
		if (bool == this.bool)
		{
			return true;
		}
		return false;
	}

}

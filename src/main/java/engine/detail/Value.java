package engine.detail;

import common.ValueList;

/**
 * The engine's dynamic value: a string, an int or a list of values. Reading one kind from another
 * converts through its string form.
 */
public class Value
{
	public static final int TYPE_NULL = 0;
	public static final int TYPE_INT = 2;
	public static final int TYPE_STRING = 4;
	public static final int TYPE_LIST = 5;

	private Object value;

	public Value(String value)
	{
		this.value = value;
	}

	public Value(ValueList list)
	{
		this.value = list;
	}

	public int getType()
	{
		if (value instanceof ValueList)
			return TYPE_LIST;
		if (value instanceof Integer)
			return TYPE_INT;
		return value == null ? TYPE_NULL : TYPE_STRING;
	}

	public ValueList getList()
	{
		return (ValueList) value;
	}

	public String getString()
	{
		return value == null ? null : toString();
	}

	public int getInt()
	{
		return value instanceof Integer ? (Integer) value : Integer.parseInt(toString().trim());
	}

	public boolean getBoolean()
	{
		return Boolean.parseBoolean(toString().trim());
	}

	public void setString(String value)
	{
		this.value = value;
	}

	public void setInt(int value)
	{
		this.value = value;
	}

	/**
	 * Copies the other value.
	 */
	public void setValue(Value other)
	{
		this.value = other.value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}

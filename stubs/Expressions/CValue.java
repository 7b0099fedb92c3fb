// Stand-in for Clickteam Fusion's Android runtime (not part of this project): a number or a
// string.
package Expressions;

public class CValue
{
	private final double number;
	private final String string;

	public CValue(int value)
	{
		this((double) value);
	}

	public CValue(double value)
	{
		number = value;
		string = null;
	}

	public CValue(String value)
	{
		number = 0;
		string = value;
	}

	public int getInt()
	{
		return (int) number;
	}

	public double getDouble()
	{
		return number;
	}

	public String getString()
	{
		return string;
	}
}

// Stand-in for Clickteam Fusion's Android runtime (not part of this project): an action of
// an extension and its parameters, by index.
package Actions;

import RunLoop.CRun;

public class CActExtension
{
	private final Object[] params;

	public CActExtension(Object... params)
	{
		this.params = params;
	}

	public String getParamExpString(CRun rh, int num)
	{
		return (String) params[num];
	}

	public int getParamExpression(CRun rh, int num)
	{
		return (Integer) params[num];
	}
}

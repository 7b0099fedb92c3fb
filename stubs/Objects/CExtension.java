// Stand-in for Clickteam Fusion's Android runtime (not part of this project): the runtime's
// side of an extension object (its "ho"): events, frames and expression parameters.
package Objects;

import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunExtension;
import RunLoop.CRun;
import Runtime.MMFRuntime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class CExtension
{
	public final CRunExtension ext;
	//Conditions that came out true, in order.
	public final List<Integer> triggered = new ArrayList<Integer>();
	//Parameters of the expression being evaluated.
	public final Deque<CValue> expParams = new ArrayDeque<CValue>();
	private final List<Integer> pushed = new ArrayList<Integer>();

	public CExtension(CRunExtension ext)
	{
		this.ext = ext;
		ext.ho = this;
		ext.rh = new CRun();
		MMFRuntime.inst.extensions.add(ext);
	}

	public void generateEvent(int code, int param)
	{
		if (ext.condition(code, new CCndExtension()))
			triggered.add(code);
	}

	public void pushEvent(int code, int param)
	{
		pushed.add(code);
	}

	//One frame: the object runs, then the events it pushed.
	public void frame()
	{
		ext.handleRunObject();
		for (int code : pushed)
			generateEvent(code, 0);
		pushed.clear();
	}

	public CValue getExpParam()
	{
		return expParams.poll();
	}
}

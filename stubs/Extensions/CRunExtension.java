// Stand-in for Clickteam Fusion's Android runtime (not part of this project): the base of an
// extension object, with neutral defaults.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Objects.CExtension;
import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;
import Services.CBinaryFile;

import android.content.Intent;

public abstract class CRunExtension
{
	public CExtension ho;
	public CRun rh;

	public void onNewIntent(Intent intent)
	{
	}

	public int getNumberOfConditions()
	{
		return 0;
	}

	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		return false;
	}

	public void destroyRunObject(boolean bFast)
	{
	}

	public int handleRunObject()
	{
		return 0;
	}

	public void continueRunObject()
	{
	}

	public boolean condition(int num, CCndExtension cnd)
	{
		return false;
	}

	public void action(int num, CActExtension act)
	{
	}

	public CValue expression(int num)
	{
		return new CValue(0);
	}
}

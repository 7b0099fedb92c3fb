// Stand-in for Clickteam Fusion's Android runtime (not part of this project): the game's
// Activity, only the members that the project calls.
package Runtime;

import Extensions.CRunExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MMFRuntime extends Activity
{
	public static MMFRuntime inst;

	//Extension objects the runtime has created.
	public final List<CRunExtension> extensions = new ArrayList<CRunExtension>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		for (CRunExtension extension : extensions)
			extension.onNewIntent(intent);
	}

	public int getResourceID(String name)
	{
		return getResources().getIdentifier(name, null, getPackageName());
	}
}

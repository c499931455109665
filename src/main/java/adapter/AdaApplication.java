package adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The engine's activity: sets up resources and the game module, shows the AdaContext surface and
 * lets its frame loop call beforeFrameProcess. The back key asks exitConfirm.
 */
public abstract class AdaApplication extends Activity
{
	protected AdaContext context;
	protected AdaManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AdaResource.initialize(this);
		initMoudle();
		context = new AdaContext(this);
		setContentView(context);
		manager = getAdaManager(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitConfirm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitConfirm()
	{
		finish();
	}

	public abstract void initMoudle();

	public abstract AdaManager getAdaManager(AdaContext context);

	public abstract boolean invokeFunction(String name, Object args, Object ret);

	public abstract void beforeFrameProcess();
}

package game;

import adapter.AdaApplication;
import adapter.AdaContext;
import adapter.AdaManager;

public class GameManager extends AdaManager
{
	public GameManager(AdaApplication application, AdaContext context)
	{
		super(application, context);
	}

	/**
	 * Starts the game over: the activity is made anew, with a fresh engine and platform.
	 */
	public void restart()
	{
		application.recreate();
	}

	public void exit()
	{
		application.finish();
	}
}

package adapter;

import android.view.View;

/**
 * The engine's surface. While attached it runs the frame loop on the main thread, one frame about
 * every 16 ms. The renderer is not rebuilt here, so it draws nothing of the game.
 */
public class AdaContext extends View implements Runnable
{
	private final AdaApplication application;

	public AdaContext(AdaApplication application)
	{
		super(application);
		this.application = application;
	}

	public void run()
	{
		application.beforeFrameProcess();
		postDelayed(this, 16);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}

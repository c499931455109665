package adapter;

/**
 * Base of the game's manager: holds the application and its AdaContext.
 */
public class AdaManager
{
	protected AdaApplication application;
	protected AdaContext context;

	public AdaManager(AdaApplication application, AdaContext context)
	{
		this.application = application;
		this.context = context;
	}
}

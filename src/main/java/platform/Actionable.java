package platform;

/**
 * Takes actions that Platform hands back to the game, such as "InitializeConfig" or "RestartGame".
 */
public interface Actionable {
	void putAction(Object[] action);
}

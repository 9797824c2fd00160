/*
 * Keeps one lazily created ScreenManager that holds the active GameScreen. setScreen calls leave
 * on the outgoing screen before enter on the incoming one, and goBack switches back to the screen
 * that was replaced last.
 */
package unnamed;

public final class ScreenManager {
	private static ScreenManager instance;
	private GameScreen previous = null;
	public GameScreen current = null;

	private ScreenManager() {}

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}

		return instance;
	}

	public final void setScreen(GameScreen screen) {
		this.previous = this.current;
		this.current = screen;
		if (this.previous != null) {
			this.previous.leave();
		}

		this.current.enter();
	}

	public final void goBack() {
		this.setScreen(this.previous);
	}
}

/*
 * Keeps a single scrolling camera over the map in GameCanvas.game. follow() eases the offset
 * toward the focused unit. moveTo() clamps the target to the map and moves each axis only when the
 * matching direction bit in controls is set; the bits are 1 left, 2 right, 4 up and 8 down, so 15
 * allows all. applyViewport() then derives the viewport, update area and draw area from the new
 * offset.
 */
package unnamed;

public final class Camera {
	private static Camera instance;
	public Point offset = new Point(0, 0);
	public Rect viewport = new Rect(0, 0, 240, 320);
	public Rect updateArea = new Rect(0, 0, 720, 960);
	public Rect drawArea = new Rect();
	private Point target = new Point(0, 0);
	public EmptyScene controls = new EmptyScene();
	public Unit focus;
	private EmptyScene savedControls;
	/**
	 * Half of the 240x320 screen, so subtracting it from the focus position puts the focus in the
	 * middle of the view.
	 */
	private static final Point center = new Point(120, 160);

	/**
	 * Runs on the first getInstance() call, so GameCanvas.game.map must already exist. The draw
	 * area is the screen widened by twice the map border on each side.
	 */
	private Camera() {
		this.drawArea.setWidth(240 + (GameCanvas.game.map.borderX << 2));
		this.drawArea.setHeight(320 + (GameCanvas.game.map.borderY << 2));
	}

	public static Camera getInstance() {
		if (Camera.instance == null) {
			Camera.instance = new Camera();
		}
		return Camera.instance;
	}

	public final void reset() {
		this.offset.x = 0;
		this.offset.y = 0;
		this.focus = null;
	}

	public final void follow() {
		if (this.focus != null) {
			Point goal = this.focus.position.minus(center);
			Point next = new Point(this.offset.x, this.offset.y);
			Point point;
			int value;
			// move horizontally at most 6 pixels per step, but never lag more than 44 behind
			if (this.offset.x < goal.x) {
				next.x += Math.min(goal.x - this.offset.x, 6);
				// Example: offset 0 and goal 100 give next 6, which is still 94 away, so next
				// jumps to 56.
				if (Math.abs(goal.x - next.x) > 44) {
					point = next;
					value = goal.x - 44;
					point.x = value;
				}
			} else if (this.offset.x > goal.x) {
				next.x -= Math.min(this.offset.x - goal.x, 6);
				if (Math.abs(goal.x - next.x) > 44) {
					point = next;
					value = goal.x + 44;
					point.x = value;
				}
			}

			// Vertical motion has no easing; the camera takes the goal's y at once.
			next.y = goal.y;
			this.moveTo(next.x, next.y);
		}
	}

	public final void moveTo(int x, int y) {
		this.clampTarget(x, y);
		if (this.target.x < this.offset.x && this.controls.hasFlags(1)
				|| this.target.x > this.offset.x && this.controls.hasFlags(2)) {
			this.offset.x = this.target.x;
		}

		if (this.target.y < this.offset.y && this.controls.hasFlags(4)
				|| this.target.y > this.offset.y && this.controls.hasFlags(8)) {
			this.offset.y = this.target.y;
		}

		this.applyViewport();
	}

	private void clampTarget(int x, int y) {
		int clampedX = MathUtil.clamp(x, 0, GameCanvas.game.map.pixelWidth - 240);
		int clampedY = MathUtil.clamp(y, 0, GameCanvas.game.map.pixelHeight - 320);
		// A map no wider than the screen gets a negative offset that centres it, e.g. width 200
		// gives (200-240)>>1 = -20.
		if (GameCanvas.game.map.pixelWidth <= 240) {
			clampedX = GameCanvas.game.map.pixelWidth - 240 >> 1;
		}

		if (GameCanvas.game.map.pixelHeight <= 320) {
			clampedY = GameCanvas.game.map.pixelHeight - 320 >> 1;
		}

		this.target.x = clampedX;
		this.target.y = clampedY;
	}

	private void applyViewport() {
		this.viewport.setX(this.offset.x);
		this.viewport.setY(this.offset.y);
		this.updateArea.setX(this.offset.x - 360);
		this.updateArea.setY(this.offset.y - 480);
		this.drawArea.setX(this.offset.x - (GameCanvas.game.map.borderX << 1));
		this.drawArea.setY(this.offset.y - (GameCanvas.game.map.borderY << 1));
	}

	public final void setFocus(Unit unit, int flags) {
		this.focus = unit;
		BitFlags target;
		int value;
		if (flags == 0) {
			target = this.controls;
			value = 15;
		} else {
			target = this.controls;
			value = flags;
		}

		target.addFlags(value);
	}

	/**
	 * Must run before restoreControls(), which reads savedControls. Until then, all four
	 * directions are unlocked.
	 */
	public final void saveControls() {
		this.savedControls = new EmptyScene();
		this.savedControls.addFlags(this.controls.m_Flags);
		this.controls.addFlags(15);
	}

	public final void restoreControls() {
		this.controls.m_Flags = this.savedControls.m_Flags;
	}
}

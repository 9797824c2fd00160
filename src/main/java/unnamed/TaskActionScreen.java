/*
 * Monster variant whose reactions to a nearby or followed player choose facing and direction codes
 * at random.
 */
package unnamed;

public final class TaskActionScreen extends Monster {
	public TaskActionScreen() {
	}

	public final void onPlayerClose() {
		// stats[28] is the percent chance to turn toward the player instead of retreating away.
		if (GameUtils.chance100(stats[28])) {
			facePlayer();
			setDirection((short) (6 + GameUtils.nextRandom(2)));
		} else {
			retreating = true;
			setMoveDirection((short) Direction.compareFlag(GameCanvas.game.player.getX(), getX()));
			setFacing((short) Direction.compareFlag(getX(), GameCanvas.game.player.getX()));
			setDirection((short) 4);
		}
	}

	public final void chooseFollowState() {
		if (GameUtils.chance100(50)) {
			setDirection((short) (GameUtils.chance100(stats[26]) ? 5 : 4));
			facePlayer();
		} else {
			facePlayer();
			setDirection((short) 8);
		}
	}
}

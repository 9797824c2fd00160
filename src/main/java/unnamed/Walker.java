/*
 * Steers a Unit toward a target point. configure stores the target and the final direction, then
 * each update call moves the unit one step and stops it on arrival or after four failed moves. The
 * static activeCount counts tracked walkers that have not yet stopped.
 */
package unnamed;

public final class Walker {
	public short posX, posY, finalDirection;
	public int stuckCount;
	public static byte activeCount;
	
	private Unit unit;

	public Walker(Unit unit) {
		this.unit = unit;
	}

	public final void configure(int targetX, int targetY, int direction, short walkAnim, boolean track) {
		posX = ((short)targetX);
		posY = ((short)targetY);
		finalDirection = ((short)direction);
		stuckCount = 0;
		unit.setDirection((short)0);
		unit.setWalkAnim(walkAnim);
		if(track) {
			unit.flags.addFlags(2048);
			// Flag 2048 marks this walker as counted, so the stop branch decrements activeCount
			// only once.
			++activeCount;
		}
	}

	public final void update() {
		// Head toward the target, horizontal axis first.
		short direction;
		if(unit.getX() < (int)posX) {
			direction = 1;
		} else if(unit.getX() > (int)posX) {
			direction = 0;
		} else if(unit.getY2() < (int)posY) {
			direction = 3;
		} else if(unit.getY2() > (int)posY) {
			direction = 2;
		} else {
			// At the target, direction 1 is used, and the case 1 clamp pulls any step back to
			// posX.
			direction = 1;
		}

		if(direction != unit.stats[15]) {
			unit.setMoveDirection((short)direction);
		}

		unit.setFacing((short)direction);
		if(!unit.move(unit.stats[15], unit.getFrameA(), unit.getFrameA())) {
			// Failed moves add up across calls, and only configure resets the count.
			++stuckCount;
		}

		// Clamp to the target so the move never overshoots it.
		switch(unit.stats[15]) {
		case 0:
			if(unit.getX() < (int)posX) {
				unit.setX((int)posX);
			}
			break;
		case 1:
			if(unit.getX() > (int)posX) {
				unit.setX((int)posX);
			}
			break;
		case 2:
			if(unit.getY2() < (int)posY) {
				unit.setY((int)posY);
			}
			break;
		case 3:
			if(unit.getY2() > (int)posY) {
				unit.setY((int)posY);
			}
		}

		// Stop after four blocked moves or on arrival.
		if(stuckCount >= 4 || unit.getX() == (int)posX && unit.getY2() == (int)posY) {
			unit.setDirection((short)1);
			unit.setMoveDirection(finalDirection);
			unit.setFacing(finalDirection);
			if(unit.flags.hasFlags(2048)) {
				unit.flags.removeFlags(2048);
				--activeCount;
			}
		}

	}
}

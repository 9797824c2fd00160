/*
 * Drives an enemy unit as a state machine whose current state is stats[3], with setDirection
 * called with the next state number. Each tick, reset() lets a script trigger pre-empt the frame,
 * applies the frame step, counts down any stun, runs the current state's handler and then fires
 * animation frame events. takeHit, kill and resetFlags push the unit into hit, defeat and respawn
 * states from outside. levelStats[10] holds current HP against the maximum in levelStats[0], and
 * the attack, chase and retreat rectangles are re-centred on the monster before every range test.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Monster extends Unit implements EntityListener, Evaluator {

    /**
     * While set, only state 0 units run their AI, stateTimer stops advancing, and isActive returns
     * false for every monster.
     */
    public static boolean paused;
    public boolean alerted;
    /**
     * Set by checkTargetAttack when a blow connects; reset() then leaves animTimers[1] unchanged
     * for that tick.
     */
    public boolean hitLanded;
    public boolean retreating;
    /**
     * Counts idle animation cycles spent retreating; the retreat ends after four.
     */
    public int retreatSteps;
    public boolean hasWanderTarget;
    public Point wanderTarget;
    /**
     * Requests a pause in updatePursuit, measured by tickIdleCounter, before the next decision.
     */
    public boolean idleReset;
    public int idleCounter;
    public Evaluator lastAttacker;
    /**
     * Set only by kill(); it makes recordDeath skip onKill, and resetFlags clears it.
     */
    public boolean dead;
    public Rect attackArea;
    public Rect chaseArea;
    public Rect retreatArea;
    /**
     * While positive, reset() skips all state logic and render passes visible as false; set from
     * the attacker's speed when stats[36] is 1.
     */
    public int stunTimer;
    /**
     * Allocated only when stats[43] is 1, the same test render uses before drawing it.
     */
    public short[] statusEffects;
    public static Image hpBarImage;
    public static int hpBarWidth;
    public int hitFlashTimer;

    /**
     * Must run before any range check or takeHit, since it creates levelStats and the three
     * rectangles. Each rectangle is twice the half-extents in stats, e.g. stats[17]=40 and
     * stats[18]=20 give an 80 by 40 attack area.
     */
    public final void setupState() {
        this.setDirection((short) 3);
        levelStats = new int[12];
        this.level = stats[30];

        // A negative stats[29] falls back to 1.
        this.computeLevelStats(stats[29] < 0 ? 1 : stats[29]);

        // Starts at full HP; resetFlags restores the same two index pairs on revival.
        this.levelStats[10] = this.levelStats[0];
        this.levelStats[11] = this.levelStats[1];
        this.attackArea = new Rect(0, 0, stats[17] * 2, stats[18] * 2);
        this.chaseArea = new Rect(0, 0, stats[21] * 2, stats[22] * 2);
        this.retreatArea = new Rect(0, 0, stats[19] * 2, stats[20] * 2);
        if (stats[42] == 1) {
            // Balanced by unregisterMonster in recordDeath under the same stats[42] test.
            GameCanvas.game.registerMonster();
        }
        if (stats[43] == 1) {
            this.statusEffects = new short[2];
        }
        if (Monster.hpBarImage == null) {
            Monster.hpBarImage = GameUtils.loadImage("/img/monsterHp.png");
            Monster.hpBarWidth = Monster.hpBarImage.getWidth();
        }
    }

    public final boolean canSeeTarget() {
        // Mode 0 needs the position point inside the camera viewport, mode 3 only needs the bounds
        // to overlap it, and any other mode returns false.
        switch (stats[39]) {
            case 0:
                return Camera.getInstance().viewport.contains(this.position);
            case 3:
                return Camera.getInstance().viewport.intersects(this.bounds);
            default:
                return false;
        }
    }

    public final boolean matchesAction(int action) {
        boolean result = false;

        // Only mode 1 can match, and only when stats[40] equals the requested action.
        int type = stats[39];
        switch (type) {
            case 1:
                int subtype = stats[40];
                if (subtype == action) {
                    result = true;
                }
                break;
            default:
                break;
        }

        return result;
    }

    public final void updateAnim() {
        short base = stats[3];

        // The base is reduced by 3 below, so state 0 plays animation 1, state 1 plays 0, state 2
        // plays 20, state 26 plays stats[41], and any other state s plays s - 3, e.g. attack state
        // 6 plays 3.
        switch (base) {
            case 0:
                base = 4;
                break;
            case 1:
                base = 3;
                break;
            case 2:
                base = 23;
                break;
            case 26:
                base = (short) (stats[41] + 3);
                break;
            default:
                break;
        }

        this.setAnim((short) (base - 3));
    }

    public final void reset() {
        // When a script event fires for this unit, the rest of the tick is skipped.
        if (this.animator.tryTrigger()) {
            return;
        }
        if (this.isAnimDone()) {
            this.applyFrameStep();
        }
        // A stunned unit still takes its frame step but runs no state logic or frame events.
        if (this.stunTimer > 0) {
            --this.stunTimer;
            return;
        }
        this.runStateAction();
        if (this.isAnimDone()) {
            if (!this.hitLanded) {
                this.animTimers[1] += this.getSpeed();
            }
            this.handleFrameEvent();
        }
    }

    public final void render(Painter painter, Point point, boolean visible) {
        if (this.stats[43] == 1) {
            // Drawn at getY(), which stays on the ground line while the unit is airborne.
            ResourceLoader.getInstance().drawAndUpdate(painter, 3, 42, new Point(this.position.x, this.getY()).minus(Camera.getInstance().offset), this.statusEffects, false);
        }
        super.render(painter, point, visible && this.stunTimer <= 0);
        if (this.hitFlashTimer > 0) {
            --this.hitFlashTimer;
            // The fill is current HP scaled to 30 pixels, so 45 of 90 HP gives 15; anchor 20 is
            // TOP|LEFT.
            int barX = point.x - Monster.hpBarWidth / 2;
            painter.drawImage(Monster.hpBarImage, barX, point.y, 20);
            int barWidth = this.levelStats[10] * 30 / this.levelStats[0];
            painter.graphics.setColor(0xFF0000);
            painter.graphics.fillRect(barX + 2, point.y + 1, barWidth, 2);
        }
    }

    private void handleFrameEvent() {
        // The event code is read for animation stats[7] at frame animTimers[0]: codes 4, 5 and 6
        // flash the screen, 2 shakes it, 8 and 7 toggle freeze and frame rate, and 9 queues an
        // action for this unit.
        switch (this.getBank().getNibble3(this.stats[7], this.animTimers[0])) {
            case 4:
                GameController.getInstance().flashScreen(Integer.MAX_VALUE, 0);
                return;
            case 5:
                GameController.getInstance().flashScreen(Integer.MAX_VALUE, 0xFF0000, 0);
                return;
            case 8:
                GameController.getInstance().toggleFreeze();
                return;
            case 2:
                GameController.getInstance().startDecayingShake();
                return;
            case 6:
                GameController.getInstance().flashScreen(3, 0xFFFFFF);
                return;
            case 9:
                // Packs rangeX above the low four bits and speed into them, e.g. rangeX 2 and
                // speed 5 give 37.
                ActionQueue.getInstance().addUnit((short) (this.getRangeX() * 16 | this.getSpeed()), this);
                break;
            case 7:
                GameController.getInstance();
                GameController.toggleFrameRate();
                return;
            default:
                break;
        }
    }

    public final short getY() {
        // States 13 to 19 are the launched, air-hit and falling states; they report the ground
        // line saved by startAirborne instead of the raised y.
        switch (stats[3]) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return (short) this.groundY;
            default:
                return super.getY();
        }
    }

    private void runStateAction() {
        // Returns before stateTimer is incremented, so paused units do not age their state.
        if (paused) {
            switch (stats[3]) {
                case 0:
                    this.ai.update();
                    break;
                default:
                    break;
            }
            return;
        }

        ++this.stateTimer;

        // States 1 and 3 decide, 4 and 5 move, 6 to 9 attack, 10 to 12 react to a grounded hit, 13
        // and 17 to 19 fly, 14 to 16 react to a hit in the air, 20 lands, 21 lies down, 22 gets
        // up, 23 dies, 25 becomes alert and 26 spawns.
        switch (stats[3]) {
            case 0:
                this.ai.update();
                return;
            case 1:
            case 3:
                this.updatePursuit();
                return;
            case 4:
            case 5:
                this.updateChase();
                return;
            case 6:
            case 7:
            case 8:
            case 9:
                this.updateAttacking();
                return;
            case 10:
            case 11:
            case 12:
                this.updateHitReaction();
                return;
            case 13:
                this.updateAirborne();
                return;
            case 14:
            case 15:
            case 16:
                this.updateAirHit();
                return;
            case 17:
            case 18:
            case 19:
                this.updateAirborne();
                return;
            case 20:
                this.updateDeathCheck();
                return;
            case 21:
                this.updateLyingDown();
                return;
            case 22:
                this.updateGettingUp();
                return;
            case 23:
                this.dropLoot();
                break;
            case 25:
                this.updateAlert();
                return;
            case 26:
                this.updateSpawnTimer();
                return;
            default:
                break;
        }
    }

    private void updateSpawnTimer() {
        if (this.isAnimIdle()) {
            this.setDirection((short) 3);
        }
    }

    private void dropLoot() {
        // Runs on an idle animation except when stateTimer is 1. Flag 8192 marks the unit dead,
        // and removing 24 clears flag 8, which isActive requires.
        if (this.isAnimIdle() && this.stateTimer != 1) {
            this.flags.addFlags(8192);
            this.recordDeath();
            this.flags.removeFlags(24);
            if (this.lastAttacker != null) {
                // Experience from levelStats[9] goes to whoever hit last.
                this.lastAttacker.gainExperience(this.levelStats[9]);
            }
            boolean hasDrop = false;
            int gold = 0;

            if (GameUtils.chance100(50)) {
                hasDrop = true;
                // Half of all kills drop gold worth stats[30] plus nextRandom(stats[30]) plus 10,
                // e.g. 15 plus the random part when stats[30] is 5.
                gold = this.stats[30] + GameUtils.nextRandom(this.stats[30]) + 10;
            }

            short itemId = -1;
            // The item chance is per mille: stats[38] plus the player's total crit, out of 1000.
            if (GameUtils.chance(this.stats[38] + GameCanvas.game.player.getTotalCrit(), 1000)) {
                hasDrop = true;
                itemId = this.stats[37];
            }

            // One effect carries both rewards; itemId stays -1 when only gold dropped.
            if (hasDrop) {
                EffectQueue.getInstance().add(new Point(this.position.x, this.getY()), itemId, gold);
            }
        }
    }

    private void recordDeath() {
        SaveState.onUnitDeath();
        Achievements.getInstance().onEnemyKill();
        if (this.stats[42] == 1) {
            GameCanvas.game.unregisterMonster();
        }

        // A unit removed by kill() still updates save and achievement counts but is not reported
        // through onKill.
        if (!this.dead) {
            GameCanvas.game.onKill(this.getRangeX());
        }
    }

    private void updateAttacking() {
        // When the attack animation ends, idleReset makes updatePursuit pause before its next
        // decision.
        this.checkTargetAttack();
        if (this.isAnimIdle()) {
            this.idleReset = true;
            this.setDirection((short) 3);
        }
    }

    /**
     * Returns true for the first frameRate calls and false on the next; updatePursuit then zeroes
     * the counter, so a pause lasts frameRate + 1 ticks.
     */
    public final boolean tickIdleCounter() {
        ++this.idleCounter;
        if (this.idleCounter > GameCanvas.frameRate) {
            return false;
        }
        return true;
    }

    public final void facePlayer() {
        // Argument order sets the move direction toward the player; onPlayerClose swaps it to move
        // away.
        this.setMoveDirection((short) Direction.compareFlag(this.getX(), GameCanvas.game.player.getX()));
        this.updateFacing(this.getMoveDirection());
    }

    private void resetRetreat() {
        this.retreatSteps = 0;
        this.retreating = false;
        this.idleReset = true;
    }

    public final void applyFrameStep() {
        // Only moving states 4 and 5 are steered, and a retreat keeps the base frame step
        // unchanged.
        if (this.stats[3] != 4 && this.stats[3] != 5) {
            super.applyFrameStep();
            return;
        }
        if (this.retreating) {
            super.applyFrameStep();
            return;
        }
        if (this.hasWanderTarget) {
            // Direction -1 means no direction to the target, so the current move direction is
            // kept; rangeY is used for both step arguments.
            byte direction = Direction.getDirection(this.position, this.wanderTarget);
            this.move(direction == -1 ? (int) this.getMoveDirection() : (int) direction, this.getRangeY(), this.getRangeY());
            return;
        }
        byte direction = Direction.getDirection(this.position, GameCanvas.game.player.position);
        this.move(direction == -1 ? (int) this.getMoveDirection() : (int) direction, this.getRangeY(), this.getRangeY());
    }

    public final void chooseWanderTarget() {
        this.wanderTarget = null;
        int offsetX = GameUtils.nextRandom(100) - 50;
        int offsetY = GameUtils.nextRandom(40) - 20;
        TileMap map = GameCanvas.game.map;
        int attempts = 0;
        boolean found = true;

        // retry with a horizontal-only offset until a free spot is found or attempts run out
        while (this.position.x + offsetX <= 0
                || this.position.y + offsetY <= 0
                || this.position.x + offsetX >= map.pixelWidth
                || this.position.y + offsetY >= map.pixelHeight
                || map.isBlockedAtPixel(this.position.x + offsetX, this.position.y + offsetY)
                || this.isPathBlocked(map, offsetX, offsetY)) {
            // attempts++ lets four retries pass, so five candidates are tested: the first with a
            // vertical offset and the rest horizontal only. On failure there is no state change
            // and wanderTarget stays null.
            if (attempts++ >= 4) {
                found = false;
                break;
            }
            offsetY = 0;
            offsetX = GameUtils.nextRandom(100) - 50;
        }

        if (found) {
            this.hasWanderTarget = true;
            this.wanderTarget = new Point(this.position.x + offsetX, this.position.y + offsetY);
            this.setDirection((short) 4);
        }
    }

    private boolean isPathBlocked(TileMap map, int moveX, int moveY) {
        // Tests every tile in the rectangle spanned by the start and end tiles, not only those on
        // the line between them; e.g. moving from tile (2,3) to (4,3) checks columns 2 to 4 in row
        // 3.
        int startCol = this.position.x / map.tileWidth;
        int startRow = this.position.y / map.tileHeight;
        int endCol = (this.position.x + moveX) / map.tileWidth;
        int endRow = (this.position.y + moveY) / map.tileHeight;

        for (int col = Math.min(startCol, endCol); col <= Math.max(startCol, endCol); ++col) {
            for (int row = Math.min(startRow, endRow); row <= Math.max(startRow, endRow); ++row) {
                if (map.isBlocked(col, row)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void updateChase() {
        byte speed = this.getFrameA();
        if (this.retreating) {
            this.move(this.getMoveDirection(), speed, speed);
            if (!this.isAnimIdle()) {
                return;
            }

            // isInRetreatRange is true once the player has left the retreat area, which ends the
            // retreat at once; otherwise it ends after four idle animation cycles.
            if (this.isInRetreatRange()) {
                this.resetRetreat();
            } else {
                ++this.retreatSteps;
                if (this.retreatSteps < 4) {
                    return;
                }

                this.resetRetreat();
            }
        } else {
            if (this.hasWanderTarget) {
                byte direction = Direction.getDirection(this.position, this.wanderTarget);
                this.updateFacing((short) direction);
                this.move(direction == -1 ? (int) this.getMoveDirection() : (int) direction, speed, speed);
                // Wandering stops when the target is reached (direction -1) or the player comes
                // within the chase area.
                if (direction == -1 || this.isInChaseRange(GameCanvas.game.player)) {
                    this.hasWanderTarget = false;
                    this.setDirection((short) 3);
                }
                return;
            }

            byte direction = Direction.getDirection(this.position, GameCanvas.game.player.position);
            this.updateFacing((short) direction);
            this.move(direction == -1 ? (int) this.getMoveDirection() : (int) direction, speed, speed);
            // The chase goes on until the player is within the chase area, then falls through to
            // face the player.
            if (!this.isInChaseRange(GameCanvas.game.player)) {
                return;
            }
        }

        // A finished retreat also ends here, so every exit from states 4 and 5 faces the player
        // and returns to state 3.
        this.facePlayer();
        this.setDirection((short) 3);
    }

    private void updateAlert() {
        if (this.isAnimIdle()) {
            // Only this path sets alerted, so first contact always goes through alert state 25.
            this.alerted = true;
            this.facePlayer();
            this.setDirection((short) 3);
        }
    }

    public final boolean isInAttackRange(Unit unit) {
        // The area is moved so the monster sits at its centre; the target's position point, not
        // its box, must lie inside.
        this.attackArea.setX(this.position.x - this.stats[17]);
        this.attackArea.setY(this.position.y - this.stats[18]);
        return this.attackArea.contains(unit.position);
    }

    public boolean isInChaseRange(Unit unit) {
        this.chaseArea.setX(this.position.x - this.stats[21]);
        this.chaseArea.setY(this.position.y - this.stats[22]);
        return this.chaseArea.contains(unit.position);
    }

    public final boolean isInRetreatRange() {
        this.retreatArea.setX(this.position.x - this.stats[19]);
        this.retreatArea.setY(this.position.y - this.stats[20]);
        // Returns true when the player is outside the retreat area.
        return !this.retreatArea.contains(GameCanvas.game.player.position);
    }

    public void updatePursuit() {

        // No decision is made without a live player; flag 8192 marks a dead unit.
        if (GameCanvas.game.player == null || GameCanvas.game.player.flags.hasFlags(8192)) {
            return;
        }

        // A pending pause uses up the tick until tickIdleCounter runs out.
        if (this.idleReset) {
            if (!this.tickIdleCounter()) {
                this.idleCounter = 0;
                this.idleReset = false;
            }
            return;
        }

        // If the player is outside the attack area, alert is cleared and a wander is tried. If
        // inside but not alerted, state 25 follows. If alerted and inside the chase area, the
        // monster attacks or retreats; otherwise it follows.
        if (this.isInAttackRange(GameCanvas.game.player)) {

            if (!this.alerted) {
                this.setDirection((short) 25);
                return;
            }
            if (this.isInChaseRange(GameCanvas.game.player)) {
                this.onPlayerClose();
            } else {
                this.chooseFollowState();
            }
        } else {

            this.alerted = false;
            this.chooseWanderTarget();
        }
    }

    public void onPlayerClose() {
        short state;
        // stats[28] is the percent chance to attack in state 6, 7 or 8; otherwise the monster
        // retreats in state 4, moving away from the player while still facing it.
        if (GameUtils.chance100(this.stats[28])) {
            this.facePlayer();
            state = (short) (6 + GameUtils.nextRandom(3));
        } else {
            this.retreating = true;
            this.setMoveDirection((short) Direction.compareFlag(GameCanvas.game.player.getX(), this.getX()));
            this.setFacing((short) Direction.compareFlag(this.getX(), GameCanvas.game.player.getX()));
            state = 4;
        }
        this.setDirection(state);
    }

    public void chooseFollowState() {
        short state;

        // stats[26] is the percent chance of state 5 rather than state 4.
        if (GameUtils.chance100(this.stats[26])) {
            state = 5;
        } else {
            state = 4;
        }

        this.setDirection(state);
        this.facePlayer();
    }

    private boolean checkTargetAttack() {
        this.hitLanded = false;
        // A hit is tested only on a finished frame marked by isIdleHit, against the player's body
        // box and isNear.
        if (this.isAnimDone()
                && this.isIdleHit()) {
            final Unit target = GameCanvas.game.player;
            final EntityListener listener = (EntityListener) target;
            if (listener.isActive()) {
                if (this.getHitBox().intersects(target.getBodyBox())) {
                    if (this.isNear(target)) {
                        // This monster's accuracy feeds the player's evade roll; a landed hit
                        // passes rangeX as its hit type.
                        if (listener.evades(this.getAccuracy())) {
                            listener.onEvade(this);
                        } else {
                            listener.takeHit(this, this.getRangeX());
                            this.hitLanded = true;
                        }
                    }
                }

            }
        }
        return this.hitLanded;
    }
    /**
     * Ground line and vertical speed for states 13 to 19, set by startAirborne when a grounded hit
     * of type 1 launches the unit.
     */
    private int groundY;
    private int verticalSpeed;

    private void startAirborne() {
        this.groundY = this.getY2();
        this.verticalSpeed = this.getFrameB();
    }

    private void updateAirborne() {
        // Clamping lands the unit exactly on groundY: 5 above ground with speed 8 moves only 5, so
        // the equality test below fires.
        if (this.getY2() + this.verticalSpeed > this.groundY) {
            this.verticalSpeed = this.groundY - this.getY2();
        }

        int target = this.getY2() + this.verticalSpeed;
        // move runs with y at the ground line, and the airborne y is set afterwards; facing 0
        // drifts toward negative x.
        this.setY((int) this.getY());
        this.move(-1, this.getFacing() == 0 ? -this.getFrameA() : (int) this.getFrameA(), 0);
        this.setY(target);
        // frameC is added each tick, acting as gravity on verticalSpeed.
        this.verticalSpeed += this.getFrameC();
        if (target == this.groundY) {
            this.setDirection((short) 20);
        }

    }

    private void updateAirHit() {

        if (this.isAnimIdle()) {
            // Maps air-hit state 14, 15 or 16 to falling state 17, 18 or 19 and restarts the
            // vertical speed from frameB.
            this.setDirection((short) (17 + (this.stats[3] - 14)));
            this.verticalSpeed = this.getFrameB();
        }

    }

    private void updateHitReaction() {
        if (!this.isAnimIdle()) {
            return;
        }

        // Grounded reactions: 10 recovers to state 3, 11 launches into airborne state 13, and 12
        // knocks the unit down into state 21.
        switch (this.stats[3]) {
            case 10:
                this.facePlayer();
                this.setDirection((short) 3);
                break;
            case 11:
                this.setDirection((short) 13);
                this.startAirborne();
                break;
            case 12:
                this.setDirection((short) 21);
                break;
            default:
                break;
        }

    }

    public final boolean isActive() {
        if (Monster.paused) {
            return false;
        }

        // Active only with flag 8 set, without death flag 8192, and outside states 20 to 23.
        if (this.flags.hasFlags(8)) {

            if (!this.flags.hasFlags(8192)) {
                switch (this.stats[3]) {
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        break;
                    default:
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike kill(), this reports the kill to QuestManager with stats[29] and stats[43].
     */
    private void handleDefeat() {
        this.flags.addFlags(16384);
        this.setDirection((short) 23);
        QuestManager.getInstance().onMonsterKilled(this.stats[29], this.stats[43]);
    }

    public final void kill() {
        // Bypasses damage; dead keeps recordDeath from calling onKill later.
        this.dead = true;
        this.levelStats[10] = 0;
        this.flags.addFlags(16384);
        this.setDirection((short) 23);
    }

    public final void takeHit(Unit attacker, int hitType) {
        // Units with stats[36] equal to 1 are not turned by hits and are stunned instead of
        // entering a hit-reaction state.
        if (this.stats[36] != 1) {
            this.setMoveDirection((short) Direction.compareFlag(attacker.getX(), this.getX()));
            this.setFacing((short) Direction.compareFlag(this.getX(), attacker.getX()));
        }

        if (attacker instanceof Evaluator) {
            // Damage applies even in the air, but there defeat is checked only after landing, in
            // state 20.
            int damage = ((Evaluator) attacker).evaluate(this);
            this.levelStats[10] -= damage;
            this.lastAttacker = (Evaluator) attacker;
            this.hitFlashTimer = HIT_FLASH_DURATION;
            int baseState;
            switch (this.stats[3]) {
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    if (this.stats[36] == 1) {
                        this.stunTimer = attacker.getSpeed();
                        return;
                    }

                    baseState = 14;
                    break;
                default:
                    if (this.levelStats[10] <= 0) {
                        this.handleDefeat();
                        return;
                    }

                    if (this.stats[36] == 1) {
                        this.stunTimer = attacker.getSpeed();
                        return;
                    }

                    baseState = 10;
                    break;
            }

            // The state is the base plus the hit type: grounded type 1 gives 11, and airborne type
            // 1 gives 15.
            this.setDirection((short) (baseState + hitType));
        }
    }
    /**
     * How long the hp bar stays visible after a hit.
     */
    public static final int HIT_FLASH_DURATION = 30 * GameCanvas.frameRate;

    private void updateGettingUp() {
        if (this.isAnimIdle()) {
            this.facePlayer();
            this.setDirection((short) 3);
        }
    }

    public final void resetFlags() {
        super.resetFlags();
        this.dead = false;
        // Only a dead unit is revived: clearing 24576 removes both 8192 and 16384 and restores
        // full HP. Every call ends in spawn state 26.
        if (this.flags.hasFlags(8192)) {
            this.flags.removeFlags(24576);
            SaveState.onUnitRevive();
            this.levelStats[10] = this.levelStats[0];
            this.levelStats[11] = this.levelStats[1];
        }
        this.setDirection((short) 26);
    }

    private void updateLyingDown() {
        if (this.isAnimIdle()) {
            this.setDirection((short) 22);
        }
    }

    private void updateDeathCheck() {
        if (this.isAnimIdle()) {
            // After landing, a unit at zero HP is defeated; otherwise it lies down and gets up
            // through state 22 back to state 3.
            if (this.levelStats[10] <= 0) {
                this.handleDefeat();
                return;
            }
            this.setDirection((short) 21);
        }
    }

    public final void onHit(Rect area, Character attack) {
        final Unit target = GameCanvas.game.player;
        final EntityListener listener = (EntityListener) target;
        // Called back for this monster's attack area; an active player in range is hit with type
        // 0, and the attack is then interrupted.
        if (listener.isActive() && target.isNear(attack) && area.intersects(target.getHitBox())) {
            listener.takeHit(this, 0);
            attack.interrupt(listener);
        }
    }

    public final int evaluate(EntityListener target) {
        // Attack levelStats[6] plus bonus stats[31] minus the target's defence, never below 1: 12
        // + 3 against 20 gives 1.
        return Math.max(1, this.levelStats[6] + this.stats[31] - target.getDefence());
    }

    public final int getDefence() {
        return this.levelStats[8] + this.stats[32];
    }

    public final int getAccuracy() {
        return this.stats[33] + 100;
    }

    public final void onEvade(Unit unit) {
        GameController.getInstance().showPopup(44, this.position);
    }

    public final boolean evades(int chance) {
        switch (this.stats[3]) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return false;
            default:
                int minimum = 20;
                int threshold;
                // The threshold is chance minus (stats[34] - 20), floored at 20, and the unit
                // evades when chance100(threshold) fails; chance 110 with stats[34] 50 gives a
                // threshold of 80.
                if (minimum > (threshold = chance - (this.stats[34] - 20))) {
                    threshold = minimum;
                }

                if (!GameUtils.chance100(threshold)) {
                    return true;
                }

                return false;
        }
    }
}

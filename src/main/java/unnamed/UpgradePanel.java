/*
 * Lets the player spend stat points on four stats. onEnter copies the player's point count and
 * levelStats into working copies. In state 1, keys move a selection over four slots, and
 * confirming spends a point into a working stat, recorded in spent. When points run out, or the
 * player backs out with unsaved points, a confirmation title appears. One key then moves the spent
 * points onto the hero, and the other reloads from the hero, dropping the changes. isReady holds
 * only in state 0 with nothing unsaved.
 */
package unnamed;

public final class UpgradePanel extends Scene
{
    private Animation heroAnim;
    private byte state;
    private byte selectedSlot;
    /**
     * The remaining points in the working copy; comparing them with hero.statPoints shows whether
     * any spending is unsaved.
     */
    public int points;
    private int[] stats;
    /**
     * Points spent per slot since the last load or commit; slot i maps to stat id 2 + i.
     */
    private int[] spent;
    private boolean confirming;

    /**
     * Bit n of a slot's mask highlights cell 15 + n in drawStat. Slot 0 lights cell 15, slot 1
     * none, slot 2 (0x12) cells 16 and 19, and slot 3 (0x28) cells 18 and 20.
     */
    private static final int[] slotMasks = new int[] { 0x0001, 0x0000, 0x0012, 0x0028 };

    public UpgradePanel()
    {
        super(1);
    }

    public final void onEnter()
    {
        this.selectedSlot = -1;
        this.state = 0;
        HudPainter.setTarget(0, this.type);
        var map = TileMap2.getInstance();
        var portrait = map.getCell(this.type, 23);
        this.heroAnim = new Animation(GameCanvas.game.player.getBank(), portrait.getCenterX(), portrait.bottom, 0);
        this.confirming = false;
        this.loadStats();
        this.updateSlots();
    }

    private void loadStats()
    {
        this.spent = new int[4];
        var hero = GameCanvas.game.player;
        this.points = hero.statPoints;
        var source = hero.levelStats;
        this.stats = new int[source.length];
        // Working on a copy keeps edits off the hero until refundPoints applies them.
        System.arraycopy(source, 0, this.stats, 0, source.length);
    }

    private boolean hasPendingPoints()
    {
        return this.points < GameCanvas.game.player.statPoints;
    }

    private void refundPoints()
    {
        var hero = GameCanvas.game.player;
        for (var i = 0; i < 4; ++i)
        {
            // Takes the spent points from the hero's pool and adds them to its stats; clearing
            // spent makes a second call change nothing.
            hero.statPoints -= this.spent[i];
            hero.addStat(2 + i, this.spent[i]);
            this.spent[i] = 0;
        }
    }

    private void updateSlots()
    {
        var hasPoints = this.points > 0;
        for (var i = 0; i < 4; ++i)
        {
            var map = TileMap2.getInstance();
            map.setHidden(this.type, 24 + i, !hasPoints);
        }

        // Running out of points opens the confirmation by itself, or resets the selection when
        // nothing is unsaved.
        if (!hasPoints)
        {
            this.requestConfirm();
        }
    }

    private void requestConfirm()
    {
        if (this.hasPendingPoints())
        {
            this.confirming = true;
            HudPainter.clearTarget();
            HudPainter.showTitle("Xac nhan tang diem", "Xac nhan tang diem?");
        }
        else
        {
            this.resetSelection();
        }
    }

    private void resetSelection()
    {
        this.selectSlot((byte) -1);
        // selectSlot sets state 1, so state must be set back to 0 after it.
        this.state = 0;
        HudPainter.setTarget(0, this.type);
    }

    public final void onExit()
    {
        this.heroAnim = null;
        if (this.selectedSlot >= 0)
        {
            var map = TileMap2.getInstance();
            map.setFlipped(this.type, 24 + this.selectedSlot, false);
        }
    }

    public final boolean isReady()
    {
        return this.state == 0 && !this.hasPendingPoints();
    }

    private void selectSlot(byte slot)
    {
        this.state = 1;
        var map = TileMap2.getInstance();
        // The previous slot is unflipped before the new one is stored.
        map.setFlipped(this.type, 24 + this.selectedSlot, false);
        this.selectedSlot = slot;
        if (this.selectedSlot >= 0)
        {
            map.setFlipped(this.type, 24 + this.selectedSlot, true);
            HudPainter.setTarget(this.type, 24 + this.selectedSlot);
        }
    }

    public final void onUpdate()
    {
        if (this.confirming)
        {
            // Key 65536 commits and 131072 discards by reloading; any other input keeps the
            // confirmation open.
            if (KeyState.isPressed(65536))
            {
                this.refundPoints();
            }
            else if (KeyState.isPressed(131072))
            {
                this.loadStats();
            }
            else
            {
                return;
            }

            // Clearing KeyState stops the same press from acting again on the next update.
            KeyState.reset();
            this.resetSelection();
            this.updateSlots();
            this.confirming = false;
            return;
        }

        this.heroAnim.advance();
        switch (this.state)
        {
            case 0:
                // Selection opens at slot 0, and only while points remain.
                if (this.points > 0 && KeyState.isPressed(327682))
                {
                    this.selectSlot((byte)0);
                }
                break;
            case 1:
            {
                var slot = this.selectedSlot;
                if (KeyState.isPressed(2))
                {
                    // Moving forward wraps from slot 3 to 0. Moving back uses (slot + 3) % 4, so
                    // slot 2 goes to 1, but moving back from slot 0 leaves through requestConfirm.
                    this.selectSlot((byte)((byte)(slot + 1) % 4));
                }
                else if (KeyState.isPressed(1))
                {
                    if (slot != 0)
                    {
                        this.selectSlot((byte)((byte)(slot + 3) % 4));
                    }
                    else
                    {
                        this.requestConfirm();
                    }
                }
                else if (KeyState.isPressed(327680))
                {
                    if (this.points > 0)
                    {
                        this.points -= 1;
                        this.spent[this.selectedSlot] += 1;
                        // The stat id is slot + 2, the same mapping refundPoints uses; selecting
                        // the slot again refreshes its highlight and target.
                        Hero.applyStat(this.stats, 2 + this.selectedSlot, 1);
                        this.selectSlot(this.selectedSlot);
                        this.updateSlots();
                    }
                }
                else if (KeyState.isPressed(131072))
                {
                    KeyState.reset();
                    this.requestConfirm();
                }
                break;
            }
        }
    }

    private void drawStat(Painter g, int cell, int statId)
    {
        var highlight = false;
        // Only cells 15 to 20 can be highlighted.
        if (this.selectedSlot != -1 && cell >= 15)
        {
            if ((1 << (cell - 15) & slotMasks[this.selectedSlot]) != 0)
            {
                highlight = true;
            }
        }
        HudPainter.drawNumber(g, this.type, cell, this.stats[statId], highlight ? 1 : 0);
    }

    public final void drawExtra(Painter g)
    {
        this.heroAnim.draw(g);
        for (var i = 0; i < 4; ++i)
        {
            // Stats 2 to 5 appear in cells 5 to 8, the stats the four slots raise.
            HudPainter.drawNumber(g, this.type, 5 + i, this.stats[2 + i], 0);
        }

        this.drawStat(g, 15, 6);
        this.drawStat(g, 16, 14);
        this.drawStat(g, 17, 8);
        this.drawStat(g, 18, 15);
        this.drawStat(g, 19, 13);
        this.drawStat(g, 20, 12);
        HudPainter.drawHpBar(g, this.type, 9, this.stats);
        HudPainter.drawCurMax(g, this.type, 10, 0, this.stats);
        HudPainter.drawMpBar(g, this.type, 11, this.stats);
        HudPainter.drawCurMax(g, this.type, 12, 1, this.stats);
        HudPainter.drawExpBar(g, this.type, 13);
        HudPainter.drawCurMax(g, this.type, 14, 2, this.stats);
        HudPainter.drawNumber(g, this.type, 21, this.points, 0);
        HudPainter.drawLevel(g, this.type, 22);
        if (this.confirming)
        {
            HudPainter.drawTitle(g);
        }
    }
}

/*
 * A menu scene that lists quests from QuestManager: row 0 shows the first main quest, and rows 1
 * to 8 show a scrolling window of side quests. A state field drives onUpdate: state 0 waits for
 * the key that opens the list, state 1 moves the cursor, scrolls and selects, and state 2 forwards
 * input to an open QuestScreen until it closes. moveCursor() keeps the highlighted tile row, the
 * HUD target and the cursor in step. drawExtra() draws the same rows the cursor indexes.
 */
package unnamed;

public final class InventoryMenu extends Scene {
    /**
     * 0 is idle, 1 is browsing, and 2 means a quest detail screen is open; isReady() is true only
     * in state 0.
     */
    private int state;
    private Quest[] availableQuests;
    private Quest[] activeQuests;
    /**
     * Screen row, with 0 for the main quest; rows 1 to 8 show activeQuests[scroll + cursor - 1].
     */
    private int cursor;
    private int scroll;
    private QuestScreen subMenu;

    public InventoryMenu() {
        super(6);
    }

    @Override
    public final void onEnter() {
        this.state = 0;
        HudPainter.setTarget(0, this.getType());
        this.scroll = 0;
        this.refreshLists();
    }

    private void refreshLists() {
        this.availableQuests = QuestManager.getInstance().getMainQuests();
        this.activeQuests = QuestManager.getInstance().getSideQuests();
    }

    /**
     * Unflips the old row before flipping the new one, so only one row stays highlighted; tile
     * rows start at 4.
     */
    private void moveCursor(int next) {
        TileMap2.getInstance().setFlipped(6, 4 + this.cursor, false);
        this.cursor = next;
        TileMap2.getInstance().setFlipped(6, 4 + this.cursor, true);
        HudPainter.setTarget(6, 4 + this.cursor);
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onUpdate() {
        switch (this.state) {
            case 0:
                if (KeyState.isPressed(327682)) {
                    this.state = 1;
                    this.moveCursor(0);
                }
                break;
            case 1:
                if (KeyState.isPressed(2)) {
                    if (this.cursor == 0 && this.activeQuests != null && this.activeQuests.length > 0) {
                        this.scroll = 0;
                        this.moveCursor(1);
                    } else if (this.cursor + this.scroll < this.activeQuests.length) {
                        if (this.cursor == 8) {
                            this.scroll++;
                        } else {
                            this.moveCursor(this.cursor + 1);
                        }
                    }
                } else if (KeyState.isPressed(1)) {
                    // Moving up from row 0 closes the list; from row 1 it first scrolls back to
                    // the top before moving to row 0.
                    if (this.cursor == 0) {
                        this.cancel();
                    } else if (this.cursor == 1) {
                        if (this.scroll > 0) {
                            this.scroll--;
                        } else {
                            this.moveCursor(0);
                        }
                    } else {
                        this.moveCursor(this.cursor - 1);
                    }
                } else if (KeyState.isPressed(327680)) {
                    Quest selected = null;
                    if (this.cursor == 0) {
                        if (this.availableQuests.length > 0) {
                            selected = this.availableQuests[0];
                        }
                    } else if (this.activeQuests.length > this.scroll + this.cursor - 1) {
                        selected = this.activeQuests[this.scroll + this.cursor - 1];
                    }
                    if (selected != null) {
                    	subMenu = new QuestScreen(selected);
                        subMenu.enter();
                        HudPainter.clearTarget();
                        this.state = 2;
                    }
                } else if (KeyState.isPressed(131072)) {
                    KeyState.reset();
                    this.cancel();
                }
                break;
            case 2:
                // A true result means the quest screen closed. Both lists are read again and the
                // cursor returns to row 0.
                if ((subMenu).processKeys(false)) {
                    KeyState.reset();
                    subMenu = null;
                    this.state = 1;
                    this.refreshLists();
                    this.moveCursor(0);
                }
        }
    }

    /**
     * Clears the highlight on the current row and hands the HUD back to this scene.
     */
    private void cancel() {
        this.state = 0;
        TileMap2.getInstance().setFlipped(6, 4 + this.cursor, false);
        HudPainter.setTarget(0, this.getType());
    }

    @Override
    public final boolean isReady() {
        return this.state == 0;
    }

    @Override
    public final int getType() {
        return 5;
    }

    @Override
    public final void drawExtra(Painter painter) {
        if (this.availableQuests != null && this.availableQuests.length > 0) {
            TileMap2.getInstance().drawText(painter, this.availableQuests[0].name, 16777215, 6, 4);
        }
        // Draws eight rows starting at scroll, on tile rows 5 to 12, which match cursor rows 1 to
        // 8. Quests in state 3 get a suffix and the list cursor's fill colour; quests in state 2
        // get only a suffix.
        for (int i = 0; i < 8; i++) {
            int idx = this.scroll + i;
            if (this.activeQuests.length > idx) {
                int color = 16777215;
                StringBuffer sb = new StringBuffer();
                sb.append(this.activeQuests[idx].name);
                if (this.activeQuests[idx].state == 3) {
                    sb.append("( Da giao )");
                    color = ListCursor.fillColor;
                } else if (this.activeQuests[idx].state == 2) {
                    sb.append("( Co the giao )");
                }
                TileMap2.getInstance().drawText(painter, sb.toString(), color, 6, 5 + i);
            }
        }
        if (this.subMenu != null) {
            (this.subMenu).paintContent(painter);
        }
    }
}

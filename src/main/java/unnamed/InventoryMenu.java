package unnamed;

public final class InventoryMenu extends Scene {
    private int state;
    private Quest[] items;
    private Quest[] itemList;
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
        this.items = QuestManager.getInstance().getAvailableQuests();
        this.itemList = QuestManager.getInstance().getActiveQuests();
    }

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
                    if (this.cursor == 0 && this.itemList != null && this.itemList.length > 0) {
                        this.scroll = 0;
                        this.moveCursor(1);
                    } else if (this.cursor + this.scroll < this.itemList.length) {
                        if (this.cursor == 8) {
                            this.scroll++;
                        } else {
                            this.moveCursor(this.cursor + 1);
                        }
                    }
                } else if (KeyState.isPressed(1)) {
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
                        if (this.items.length > 0) {
                            selected = this.items[0];
                        }
                    } else if (this.itemList.length > this.scroll + this.cursor - 1) {
                        selected = this.itemList[this.scroll + this.cursor - 1];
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
                if ((subMenu).processKeys(false)) {
                    KeyState.reset();
                    subMenu = null;
                    this.state = 1;
                    this.refreshLists();
                    this.moveCursor(0);
                }
        }
    }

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
        if (this.items != null && this.items.length > 0) {
            TileMap2.getInstance().drawText(painter, this.items[0].name, 16777215, 6, 4);
        }
        for (int i = 0; i < 8; i++) {
            int idx = this.scroll + i;
            if (this.itemList.length > idx) {
                int color = 16777215;
                StringBuffer sb = new StringBuffer();
                sb.append(this.itemList[idx].name);
                if (this.itemList[idx].state == 3) {
                    sb.append("( Da giao )");
                    color = ListCursor.fillColor;
                } else if (this.itemList[idx].state == 2) {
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

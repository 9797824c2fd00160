/*
 * Scene that lists option strings under a cursor: the constructor builds a ListCursor at row 7 and
 * rewinds it, onUpdate hands key input to it, and refreshCursor points the HUD at its current
 * item.
 */
package unnamed;

/**
 * Scene that shows a list of option strings with a cursor.
 */
public final class OptionMenu extends Scene {

    private String[] items;
    private ListCursor menu;

    public OptionMenu(String[] items, MenuListener listener) {
        super(7);
        this.items = items;
        this.menu = new ListCursor((short) 7, (short) 2, 2, listener, true);
        this.menu.rewind();
    }

    public final void onEnter() {
        TileMap2.getInstance().clearCell(7, 1);
        this.refreshCursor();
    }

    public final void onExit() {
        // Unflips the current item's cell before row 7 is cleared on exit.
        TileMap2.getInstance().setFlipped(7, this.menu.currentItem(), false);
        TileMap2.getInstance().clearRow(7);
    }

    public final void onUpdate() {
        this.menu.handleKeys();
    }

    public final void refreshCursor() {
        HudPainter.setTarget(7, this.menu.currentItem());
    }

    public final void drawExtra(Painter g) {
        // Item i is drawn at offset 2 + i, so three items land at 2, 3 and 4.
        for(int i = 0; i < this.items.length; ++i) {
            TileMap2.getInstance().drawTextAligned(g, this.items[i], 
             0x42C2FF, this.type, 2 + i, 17);
        }
    }
}

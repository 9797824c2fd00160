/*
 * Runs the title menu and its two sub-views, the save-slot list and a help or about text, as one
 * screen. Menu actions fill text, build slots, toggle sound through MusicPlayer or stop the
 * canvas. The slot list's action selects a save slot and starts scene 4, either fresh or from the
 * saved map. A non-null text or slots field means a sub-view is up: it takes the keys and is
 * painted in place of the menu, and key 131072 clears both to return to the menu.
 */
package unnamed;

/**
 * The title menu (form row 33): new game, continue, help, about, sound, exit.
 * New game and continue pick one of the two save slots (cells 8, 9);
 * help and about show their text in cell 10.
 */
public final class TitleScreen extends GameScreen {
    private static final short ROW = 33;
    private static final String[] items = {"Tro choi moi", "Tiep tuc", "Tro giup", "Gioi thieu", "Am thanh", "Thoat"};

    private ListCursor menu;
    private ListCursor slots;
    private boolean newGame;
    private String text;

    private final MenuListener menuListener = new MenuListener() {
        public final void paintItem(Painter g, int row, int cell, int index) {
            String label = items[index];
            if (index == 4) {
                // The sound row reads SoundPlayer on each paint, so its label follows the toggle
                // made in onAction.
                label = label + (SoundPlayer.isEnabled() ? ": Bat" : ": Tat");
            }
            TileMap2.getInstance().drawTextAligned(g, label,
                    index == menu.cursor ? ListCursor.highlightColor : ListCursor.fillColor, row, cell, 3);
        }

        public final void onAction(int index) {
            switch (index) {
                case 0:
                case 1:
                    // One slot list serves both entries, and newGame remembers which one opened
                    // it.
                    newGame = index == 0;
                    slots = new ListCursor(ROW, (short)8, 2, slotListener, true);
                    slots.rewind();
                    break;
                case 2:
                    text = StringPool.helpText();
                    break;
                case 3:
                    text = StringPool.aboutText();
                    break;
                case 4:
                    if (SoundPlayer.isEnabled()) {
                        MusicPlayer.disableSound();
                    } else {
                        MusicPlayer.enableSound();
                    }
                    break;
                case 5:
                    GameCanvas.stop();
                    break;
            }
        }

        public final void onFocus(int index) {
        }

        public final void onReset() {
        }
    };

    private final MenuListener slotListener = new MenuListener() {
        public final void paintItem(Painter g, int row, int cell, int index) {
            StringBuffer label = new StringBuffer("O luu ").append(index + 1).append(": ");
            if (SaveManager.hasSaveSlot(index)) {
                label.append(GameUtils.formatTime(SaveManager.getSlotPlayTime(index)));
            } else {
                label.append("Trong");
            }
            TileMap2.getInstance().drawTextAligned(g, label.toString(),
                    index == slots.cursor ? ListCursor.highlightColor : ListCursor.fillColor, row, cell, 3);
        }

        public final void onAction(int index) {
            SaveManager.setSaveSlot(index);
            // A new game may use any slot. Continue needs a saved slot; otherwise it shows a
            // message and stays in the list.
            if (newGame) {
                LoadingScreen.startFresh(4);
            } else if (SaveManager.hasSaveSlot(index)) {
                LoadingScreen.startFromMap(4);
            } else {
                GameScreen.showMessage("Chua co du lieu luu");
            }
        }

        public final void onFocus(int index) {
        }

        public final void onReset() {
        }
    };

    public final void onEnter() {
        TileMap2.getInstance().clearCell(ROW, 1);
        this.menu = new ListCursor(ROW, (short)2, items.length, this.menuListener, true);
        this.menu.rewind();
    }

    public final void onLeave() {
        // Resets the flip state of the menu item under the cursor in this form row.
        TileMap2.getInstance().setFlipped(ROW, this.menu.currentItem(), false);
    }

    public final void onTick() {
        if (this.text != null || this.slots != null) {
            if (KeyState.isPressed(131072)) {
                this.text = null;
                this.slots = null;
            } else if (this.slots != null) {
                this.slots.handleKeys();
            }
            return;
        }
        this.menu.handleKeys();
    }

    public final void onPaint(Painter g) {
        g.fillScreen(0);
        TileMap2 form = TileMap2.getInstance();
        form.drawRow(g, ROW);
        // Until form cell 1 passes checkCell, only the cleared screen and the row are drawn. After
        // that, text outranks the slot list, which outranks the menu.
        if (form.checkCell(ROW, 1)) {
            form.drawTextAligned(g, "NHAT KIEM", 0xFFD000, ROW, 1, 3);
            if (this.text != null) {
                form.drawWrappedText(g, this.text, 0xFFFFFF, ROW, 10);
            } else if (this.slots != null) {
                this.slots.paint(g);
            } else {
                this.menu.paint(g);
            }
        }
    }
}

/*
 * Sells premium offers and pays for them through billing. onEnter either builds a two-row list
 * over offers 0 and 2 or opens the confirm panel for one kind at once. onTick reads keys, and
 * confirming on the panel calls buy. buy ends the screen before asking billing, and grants the
 * offer only on a paid answer. A screen that was active at construction makes this one end by
 * stopScreen; otherwise it ends by ScreenManager.goBack.
 */
package unnamed;

import billing.Billing;

/**
 * The premium store. In full (the field's right soft key, kind -1) it lists the offers
 * that stand alone; with a kind it shows that one offer, as an overlay
 * ({@link GameScreen#startScreen}, {@link GameScreen#startOverlayScreen}) or as a full
 * screen (script op 34). OK asks billing: a paid answer grants the offer, any other
 * grants nothing; either way the store then ends.
 */
public final class MapScene extends GameScreen {
    // one offer per kind: 0 crafting stones, 2 levels, 3 revive, 4 the store itself,
    // 5 the roulette prize picked; kind 1 has none
    private static final String[] names = new String[]{"Che Tao Thach", null, "Tang cap", "Song lai", "Mo cua hang", "Chon trang bi"};
    private static final String[] texts = new String[]{"Nhan 10 Che Tao Thach de che tao trang bi.", null,
        "Tang ngay 5 cap bac de dung trang bi cap cao.", "Lap tuc song lai tai cho, hoi day HP va MP.",
        "Mo cua hang vinh vien.", "Nhan ngay trang bi da chon tren vong quay."};
    /**
     * Each price is passed to Billing.pay and grantReward as given, and shown with the VND suffix.
     * Kind 1's 0 is never used, because onEnter skips kinds with no name.
     */
    private static final int[] prices = new int[]{15000, 0, 15000, 5000, 15000, 10000};
    /**
     * Rows of the full store map to offer kinds through this array, so row 1 shows kind 2 at
     * 15000.
     */
    private static final int[] storeKinds = new int[]{0, 2};

    private int kind;
    /**
     * Taken from GameScreen.active at construction; finish and onLeave use it to tell an overlay
     * from a full screen.
     */
    private boolean overlay;
    private int offer;
    private boolean confirming;
    private ListCursor list;
    private final MenuListener listener = new MenuListener() {
        public final void paintItem(Painter painter, int row, int cell, int index) {
            int shown = storeKinds[index];
            int color = index == MapScene.this.list.cursor ? ListCursor.highlightColor : ListCursor.fillColor;
            TileMap2.getInstance().drawTextAligned(painter, names[shown], color, row, cell, 36);
            TileMap2.getInstance().drawTextAligned(painter, String.valueOf(prices[shown]), color, row, cell, 40);
        }

        public final void onFocus(int index) {
        }

        public final void onReset() {
        }

        public final void onAction(int index) {
            MapScene.this.confirm(storeKinds[index]);
        }
    };

    public MapScene() {
        this(-1);
    }

    public MapScene(int kind) {
        this.kind = kind;
        this.overlay = GameScreen.active;
    }

    public final void onEnter() {
        // With kind 1, or a kind past the tables, neither branch runs and list stays null, so the
        // first tick ends the screen.
        if (this.kind < 0) {
            TileMap2.getInstance().clearCell(12, 1);
            this.list = new ListCursor((short)12, (short)3, 4, storeKinds.length, this.listener, true);
            this.list.rewind();
        } else if (this.kind < names.length && names[this.kind] != null) {
            this.confirm(this.kind);
        }
    }

    private void confirm(int kind) {
        this.offer = kind;
        this.confirming = true;
        StringBuffer text = new StringBuffer();
        text.append(texts[kind]).append("\nGia: ").append(prices[kind]).append(" VND");
        HudPainter.showTitle(names[kind], text.toString());
    }

    public final void onLeave() {
        if (this.list != null) {
            TileMap2.getInstance().setFlipped(12, this.list.currentItem(), false);
        }

        // Only a full screen redraws the map view at the camera offset when it leaves.
        if (!this.overlay) {
            GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
        }
    }

    private void finish() {
        if (this.overlay) {
            GameScreen.stopScreen();
        } else {
            ScreenManager.getInstance().goBack();
        }
    }

    public final void onTick() {
        if (this.confirming) {
            if (HudPainter.isTitleShown()) {
                // Keys count only while the panel is shown. Key 327680 buys. Key 131072 closes the
                // panel, which ends a single-offer store but returns a full store to its list.
                if (KeyState.isPressed(327680)) {
                    this.buy();
                } else if (KeyState.isPressed(131072)) {
                    this.confirming = false;
                    if (this.list == null) {
                        this.finish();
                    }
                }
            }
        } else if (this.list == null) {
            this.finish();
        } else if (TileMap2.getInstance().checkCell(12, 1)) {
            this.list.handleKeys();
            if (KeyState.isPressed(131072)) {
                this.finish();
            }
        }
    }

    private void buy() {
        // The screen ends before billing runs, so it closes whether the payment succeeds or not.
        this.finish();
        if (!Billing.pay(this.offer, prices[this.offer])) {
            GameScreen.showMessage("Mua that bai");
            return;
        }

        Hero player = GameCanvas.game.player;
        Achievements.getInstance().grantReward(this.offer, prices[this.offer]);
        switch (this.offer) {
            case 0:
                player.bag.addCount(GameData.indexType1, 10);
                break;
            case 2:
                player.gainLevel(5);
                break;
            case 3:
                player.onRevive();
                // A revive bought while the DeathDialog is still current also leaves that dialog.
                if (ScreenManager.getInstance().current instanceof DeathDialog) {
                    ScreenManager.getInstance().goBack();
                }
                break;
            case 4:
                // Script variable 49 set to 1 records the store as bought, where
                // FeatureFlags.getValue can read it.
                FeatureFlags.setValue(49, (short)1);
                break;
            case 5:
                SlotGame.armAutoStop(true);
                break;
        }

        GameScreen.showMessage("Mua thanh cong");
    }

    public final void onPaint(Painter g) {
        g.setClip(Painter.screenBounds);
        g.drawImage(TileMap.getCanvasImage(), 0, 0, 0);
        if (this.list != null) {
            TileMap2.getInstance().drawRow(g, 12);
            if (TileMap2.getInstance().checkCell(12, 1)) {
                TileMap2.getInstance().drawTextAligned(g, "Cua hang", 16777215, 12, 2, 3);
                this.list.paint(g);
            }
        }

        if (this.confirming) {
            HudPainter.drawTitle(g);
        }
    }
}

/*
 * Shows a loading screen while GameCanvas.game.load() runs on a background thread, then builds the
 * level and switches to a ShopScene. The static start methods record how the player should be
 * placed (the mode, and for mode 2 a position and direction) and then call pushScene().
 * pushScene() makes sure a SaveState exists and installs a new LoadingScreen. Once the loader sets
 * loaded, onTick() runs applyMode(), which resets shared singletons, creates or places the player
 * according to mode, and points the camera at the player. The bar shown is a timed animation, not
 * a measure of loading.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameScreen {
    private Image bgImage;
    private Image barImage;
    private Image endImage;
    /**
     * Written by the loader thread and read by onTick(), hence volatile.
     */
    private volatile boolean loaded;
    private int progress;
    private String[] tipLines;
    // 0 = fresh start, 1 = start at the current tile, 2 = start at an explicit position
    private static int mode = 0;
    private static int startX;
    private static int startY;
    private static int startDirection;

    private static void pushScene(int scene) {
        if (GameCanvas.game == null) {
            GameCanvas.game = new SaveState(scene);
        }
        GameCanvas.game.sceneId = scene;
        ScreenManager.getInstance().setScreen(new LoadingScreen());
    }

    public static void startFresh(int scene) {
        FeatureFlags.reset();
        if (GameCanvas.game != null) {
            GameCanvas.game.player = null;
            int i = 0;
            // Clears only slot 0, where applyMode() puts the player.
            while (i < 1) {
                GameCanvas.game.units[i] = null;
                i++;
            }
        }
        mode = 0;
        pushScene(scene);
    }

    public static void startAt(int scene, int x, int y, int param) {
        startX = x;
        startY = y;
        startDirection = param;
        mode = 2;
        pushScene(scene);
    }

    public static void startFromMap(int scene) {
        mode = 1;
        pushScene(scene);
    }

    private static void applyMode() {
        GameController.getInstance().onExit();
        ScriptEngine.getInstance().setLevelData(GameCanvas.game.levelData);
        Camera.getInstance().reset();
        FeatureFlags.apply();
        ActionQueue.getInstance().clear();
        EffectQueue.getInstance().clear();

        switch (mode) {
            case 0:
                GameCanvas.game.player = new Hero();
                GameCanvas.game.player.init(GameCanvas.game.unitRecords[0]);
                GameCanvas.game.units[0] = GameCanvas.game.player;
                GameCanvas.game.setupLevel();
                GameCanvas.game.player.createCompanion();
                SaveManager.resetGame();
                break;
            case 1:
                GameCanvas.game.player = new Hero();
                GameCanvas.game.player.init(GameCanvas.game.unitRecords[0]);
                GameCanvas.game.units[0] = GameCanvas.game.player;
                GameCanvas.game.setupLevel();
                SaveManager.loadGame();
                // Places the hero at the centre of the saved 16-pixel tile, e.g. tile 3,5 gives
                // pixel 56,88.
                GameCanvas.game.player.setPosition((short) (Hero2.current.x * 16 + 8), (short) (Hero2.current.y * 16 + 8));
                break;
            // Mode 2 reuses the existing player, so a player must already be in GameCanvas.game;
            // startFresh() clears it.
            case 2:
                GameCanvas.game.setupLevel();
                GameCanvas.game.player.setPosition((short) startX, (short) startY);
                GameCanvas.game.player.setFacing((short) startDirection);
                GameCanvas.game.player.setMoveDirection((short) startDirection);
                break;
        }

        // Moves the companion onto the player's position, so both start on the same point.
        if (GameCanvas.game.player.companion != null) {
            GameCanvas.game.player.companion.position.x = GameCanvas.game.player.position.x;
            GameCanvas.game.player.companion.position.y = GameCanvas.game.player.position.y;
        }

        // 15 unlocks all four directions, so follow() can move the camera to the player before the
        // map view is updated from the offset.
        Camera.getInstance().setFocus(GameCanvas.game.player, 15);
        Camera.getInstance().follow();
        GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
    }

    @Override
    public void onEnter() {
        this.bgImage = GameUtils.loadImage("/img/loadBg.png");
        this.barImage = GameUtils.loadImage("/img/loadBar.png");
        this.endImage = GameUtils.loadImage("/img/loadEnd.png");
        this.loaded = false;
        this.progress = 0;
        this.tipLines = GameUtils.splitString(StringPool.pickRandomTip(), '\n');
        new Thread() {
            @Override
            public void run() {
                GameCanvas.game.load();
                LoadingScreen.this.loaded = true;
            }
        }.start();
    }

    @Override
    public void onLeave() {
        this.bgImage = null;
        this.barImage = null;
        this.endImage = null;
        this.tipLines = null;
    }

    @Override
    public void onTick() {
        if (!this.loaded) {
            // Advances 3 per tick whether or not loading has finished, reaching the 100 cap after
            // 34 ticks.
            this.progress += 3;
            this.progress = Math.min(100, this.progress);
        } else {
            applyMode();
            ScreenManager.getInstance().setScreen(new ShopScene());
        }
    }

    @Override
    public void onPaint(Painter painter) {
        painter.fillScreen(0);
        // For the first 5 ticks, only the black fill is drawn.
        if (this.progress >= 15) {
            painter.graphics.setColor(49150);
            painter.drawString("Nhac nho", 120, 80 - Painter.getLineHeight(), 33);
            painter.drawWrapped(this.tipLines, 120, 80, 200, 17);
            // Fill width in pixels, e.g. progress 50 with a 180-pixel bar gives 90.
            int i = (this.progress * this.barImage.getWidth()) / 100;
            painter.drawImage(this.bgImage, 120, 320, 33);
            painter.drawImage(this.endImage, i + 30, 305, 6);
            // Clipping to the fill width shows only the left part of the bar image, whose
            // bottom-left corner is at 30,307. The end image sits at the fill's right edge.
            painter.graphics.setClip(30, 307 - this.barImage.getHeight(), i, this.barImage.getHeight());
            painter.drawImage(this.barImage, 30, 307, 36);
        }
    }
}

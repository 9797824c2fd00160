/*
 * Shows two logos in turn, each for 25 ticks, then replaces itself with TitleScreen; each logo
 * image is loaded when its stage starts and released when the stage ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {

    private int stage;
    private int stageTicks;

    private static Image spLogo;
    private static Image cpLogo;

    // draws the logo centred on a 240x320 screen and fills the rest with the colour
    private static void drawLetterbox(Painter painter, Image image, int color) {
        // Anchor 3 centres the image on (120, 160), and the four fills cover the margins; a 100 by
        // 60 logo gives top 130, bottom 190, left 70 and right 170.
        painter.drawImage(image, 120, 160, 3);
        int top = 160 - image.getHeight() / 2;
        int bottom = top + image.getHeight();
        int left = 120 - image.getWidth() / 2;
        int right = left + image.getWidth();
        Graphics graphics;
        (graphics = painter.graphics).setColor(color);
        graphics.fillRect(0, 0, 240, top);
        graphics.fillRect(0, bottom, 240, 320 - bottom);
        graphics.fillRect(0, 0, left, 320);
        graphics.fillRect(right, 0, 240 - right, 320);
    }

    public final void onEnter() {
        this.stage = 0;
        this.stageTicks = 0;
        spLogo = GameUtils.loadImage("/img/spLogo.png");
    }

    public final void onLeave() {
    }

    public final void onTick() {
        ++this.stageTicks;
        // stageTicks must pass 24, so each stage lasts 25 ticks.
        if (this.stageTicks > 24) {
            switch (this.stage) {
                case 0:
                    this.stage = 1;
                    // Restarting the count gives the second logo its own 25 ticks.
                    stageTicks = 0;
                    SplashScreen.spLogo = null;
                    SplashScreen.cpLogo = GameUtils.loadImage("/img/cpLogo.png");
                    break;
                case 1:
                    SplashScreen.cpLogo = null;
                    ScreenManager.getInstance().setScreen(new TitleScreen());
            }
        }
    }

    public final void onPaint(Painter painter) {
        Image image;
        int color;

        switch (this.stage) {
            case 0:
                image = SplashScreen.spLogo;
                color = 16748544;
                break;
            case 1:
                image = SplashScreen.cpLogo;
                color = 2238264;
                break;
            // Any other stage paints nothing.
            default:
                return;
        }
        drawLetterbox(painter, image, color);
    }
}

package unnamed;

public final class ResultPanel extends GameScreen
{
    private static long elapsedTime;
    private static int killCount;
    private static short bonusScore;
    private byte selection;
    private short reward;
    private byte rank;
    private SlotGame activeSub;
    private static final int[] timeThresholds = new int[] {
        0, 10, 20, 25, 30
    };
    private static final int[] killThresholds = new int[] {
        0, 10, 20, 30, 40
    };
    private static final int[] bonusThresholds = new int[] {
        30, 25, 20, 10, 0
    };
    private static final int[] percentThresholds = new int[] {
        200, 100, 50, 25, 0
    };

    public ResultPanel()
    {
        var map = TileMap2.getInstance();
        map.clearCell(22, 1);
    }

    public final void onEnter()
    {
        for (var i = 2; i <= 9; ++i)
        {
            var map = TileMap2.getInstance();
            map.setHidden(22, i, true);
        }

        this.selection = -1; // None
        var game = GameCanvas.game;
        game.update();

        var score = 0;
        {
            var stats = game.getStats();
            if (stats == null)
            {
                throw new IllegalArgumentException("You are a foolish pig!");
            }

            var timma = (int)stats[15] * 1000;
            var killa = (int)stats[16];
            var bonna = (int)stats[17];
            for (var i = 0; i < percentThresholds.length; ++i)
            {
                var thress = timma * percentThresholds[i] / 100;
                if (elapsedTime >= thress)
                {
                    score += timeThresholds[i];
                    break;
                }
            }

            for (var i = 0; i < percentThresholds.length; ++i)
            {
                var thress = killa * percentThresholds[i] / 100;
                if (killCount >= thress)
                {
                    score += killThresholds[i];
                    break;
                }
            }

            for (var i = 0; i < percentThresholds.length; ++i)
            {
                var thress = bonna * percentThresholds[i] / 100;
                if (bonusScore >= thress)
                {
                    score += bonusThresholds[i];
                    break;
                }
            }

            for (var i = 5; --i >= 0;)
            {
                if (score >= (int)stats[19 + 2 * i])
                {
                    this.rank = (byte)i;
                    break;
                }
            }

            if (this.rank == 4 && killCount > 0)
            {
                this.rank = 3;
            }

            this.reward = stats[20 + 2 * this.rank];
        }

        Hero2.setRank( (byte)(this.rank + 1) );
    }

    public static void resetStats()
    {
        elapsedTime = 0L;
        killCount = 0;
        bonusScore = 0;
    }

    public static void addTime(long delta)
    {
        elapsedTime += delta;
    }

    public static void addKills(int count)
    {
        killCount += count;
    }

    public static void updateBonus(short value)
    {
        if (value > bonusScore)
        {
            bonusScore = value;
        }
    }

    public final void onLeave()
    {
        if (!(ScreenManager.getInstance().current instanceof MapScene))
        {
            GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
        }
    }

    public final void onTick()
    {
        var map = TileMap2.getInstance();
        if (!map.checkCell(22, 1))
        {
            return;
        }

        if (this.activeSub != null)
        {
            this.activeSub.update();
        }
        else
        {
            if (this.selection < this.rank)
            {
                this.selection += 1;
                setSelection(this.selection);
                return;
            }

            var row = 7 + (this.selection / 2);
            if (map.isHidden(22, row))
            {
                map.setHidden(22, row, false);
            }
            else if (KeyState.isPressed(327680))
            {
                this.activeSub = new SlotGame(this.selection, this.reward);
                this.activeSub.start();
            }
        }
    }

    private void setSelection(byte selIdx)
    {
        this.selection = selIdx;
        var map = TileMap2.getInstance();
        map.setHidden(22, 2 + this.selection, false);
    }

    public final void onPaint(Painter g)
    {
        g.setClip(Painter.screenBounds);
        var image = TileMap.getCanvasImage();
        g.drawImage(image, 0, 0, 0);
        var map = TileMap2.getInstance();
        map.drawRow(g, 22);
        var visible = map.checkCell(22, 1);
        if (visible)
        {
            HudPainter.drawLabel(g, 22, 10, GameUtils.formatTime(elapsedTime), 3);
            HudPainter.drawNumber(g, 22, 11, killCount, 3);
            HudPainter.drawNumber(g, 22, 12, bonusScore, 3);
        }

        if (this.activeSub != null)
        {
            this.activeSub.render(g);
        }
    }
}

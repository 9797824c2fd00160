/*
 * Scores a finished stage. Static counters gathered during play (time, kills, best bonus) are
 * turned on entry into points from three lookup tables. The points then pick a rank and a prize
 * pool from the game's stats array, and the rank is recorded as stars. Each tick reveals one rank
 * row, then a prize row, and after that a key press starts a SlotGame that takes over ticks and
 * drawing. Nothing moves while map cell (22, 1) is unset.
 */
package unnamed;

public final class ResultPanel extends GameScreen
{
    /**
     * Static, so the counters build up across screens until resetStats clears them.
     */
    private static long elapsedTime;
    private static int killCount;
    private static short bonusScore;
    private byte selection;
    private short prizePool;
    private byte rank;
    private SlotGame roulette;
    /**
     * Each points table is read at the index of the first entry in percentThresholds that the stat
     * reaches. Less time earns more points, a higher best bonus earns more, and more kills
     * relative to their target earn fewer.
     */
    private static final int[] timePoints = new int[] {
        0, 10, 20, 25, 30
    };
    private static final int[] killPoints = new int[] {
        0, 10, 20, 30, 40
    };
    private static final int[] bonusPoints = new int[] {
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
                // A null stats array throws IllegalArgumentException.
                throw new IllegalArgumentException("You are a foolish pig!");
            }

            // stats[15] is multiplied by 1000 before it is compared with elapsedTime.
            var timeTarget = (int)stats[15] * 1000;
            var killTarget = (int)stats[16];
            var bonusTarget = (int)stats[17];
            for (var i = 0; i < percentThresholds.length; ++i)
            {
                // For a target of 60000 and 40000 elapsed, the 200% and 100% thresholds fail and
                // 50% (30000) passes, adding timePoints[2] = 20. The final 0% threshold is met by
                // any non-negative value.
                var threshold = timeTarget * percentThresholds[i] / 100;
                if (elapsedTime >= threshold)
                {
                    score += timePoints[i];
                    break;
                }
            }

            for (var i = 0; i < percentThresholds.length; ++i)
            {
                var threshold = killTarget * percentThresholds[i] / 100;
                if (killCount >= threshold)
                {
                    score += killPoints[i];
                    break;
                }
            }

            for (var i = 0; i < percentThresholds.length; ++i)
            {
                var threshold = bonusTarget * percentThresholds[i] / 100;
                if (bonusScore >= threshold)
                {
                    score += bonusPoints[i];
                    break;
                }
            }

            for (var i = 5; --i >= 0;)
            {
                // stats entries 19, 21, 23, 25 and 27 hold score thresholds, scanned from index 4
                // down. The highest one met sets the rank; if none is met, rank keeps its earlier
                // value.
                if (score >= (int)stats[19 + 2 * i])
                {
                    this.rank = (byte)i;
                    break;
                }
            }

            if (this.rank == 4 && killCount > 0)
            {
                // Rank 4 is kept only when no kills were made.
                this.rank = 3;
            }

            // Each prize sits right after its threshold, at 20 + 2 * rank.
            this.prizePool = stats[20 + 2 * this.rank];
        }

        // Stars are one more than the rank.
        Hero2.recordStars( (byte)(this.rank + 1) );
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

        if (this.roulette != null)
        {
            this.roulette.update();
        }
        else
        {
            // selection starts at -1 and rises once per tick, revealing row 2 + selection, until
            // it equals rank.
            if (this.selection < this.rank)
            {
                this.selection += 1;
                setSelection(this.selection);
                return;
            }

            // The prize row is 7 for selections 0 and 1, 8 for 2 and 3, and 9 for 4. The first
            // tick shows it; later ticks wait for the key.
            var row = 7 + (this.selection / 2);
            if (map.isHidden(22, row))
            {
                map.setHidden(22, row, false);
            }
            else if (KeyState.isPressed(327680))
            {
                // From now on the roulette receives every tick.
                this.roulette = new SlotGame(this.selection, this.prizePool);
                this.roulette.start();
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
        // Time, kills and bonus are drawn only once cell (22, 1) is set.
        if (visible)
        {
            HudPainter.drawLabel(g, 22, 10, GameUtils.formatTime(elapsedTime), 3);
            HudPainter.drawNumber(g, 22, 11, killCount, 3);
            HudPainter.drawNumber(g, 22, 12, bonusScore, 3);
        }

        if (this.roulette != null)
        {
            this.roulette.render(g);
        }
    }
}

package unnamed;

public final class SaveMenuScreen extends Scene
{
    /**
     * Static, so it is shared by every instance. onEnter() sets it, and isReady() reports it.
     */
    private static boolean tabFocused;

    private boolean statsShown;
    private boolean achievementsShown;

    private ListCursor mainPanel;
    private ListCursor achievementPanel;

    public SaveMenuScreen()
    {
        super(19);
    }

    public final int getType()
    {
        return 6;
    }

    public final void onEnter()
    {
        tabFocused = true;
        HudPainter.setTarget(0, getType());
        mainPanel = new ListCursor(
            (short) 19, (short) 5, 6, actionHandler, true);
    }

    public final void onExit()
    {
        TileMap2.getInstance().setFlipped(
            19, mainPanel.currentItem(), false);
    }

    public final boolean isReady()
    {
        return tabFocused;
    }

    public final void onUpdate()
    {
        // Only one branch handles input per update, in this priority: tab, stats view,
        // achievements view, menu.
        if (tabFocused)
        {
            if (KeyState.isPressed(327682))
            {
                tabFocused = false;
                mainPanel.rewind();
            }
        }
        else if (statsShown)
        {
            // Both views close on the same key mask and point the HUD back at the menu item.
            if (KeyState.isPressed(458752))
            {
                statsShown = false;
                HudPainter.setTarget(19, mainPanel.currentItem());
            }
        }
        else if (achievementsShown)
        {
            if (KeyState.isPressed(458752))
            {
                achievementsShown = false;
                HudPainter.setTarget(19, mainPanel.currentItem());
                TileMap2.getInstance().setFlipped(
                    31, achievementPanel.currentItem(), false);
            }
            else
        {
            achievementPanel.handleKeys();
        }
        }
        else
        {
            // The menu handles its keys before the back check, so both can act in the same update.
            mainPanel.handleKeys();
            if (KeyState.isPressed(131072))
            {
                tabFocused = true;
                TileMap2.getInstance().setFlipped(
                    19, mainPanel.currentItem(), false);
                HudPainter.setTarget(0, getType());
                KeyState.reset();
            }
        }
    }

    private final MenuListener actionHandler = new MenuListener()
    {
        public final void paintItem(Painter g, int x, int y, int idx) {}

        public final void onFocus(int index)
        {
            HudPainter.setTarget(19, mainPanel.currentItem());
        }

        public final void onReset() {}

        public final void onAction(int index)
        {
            switch (index)
            {
                case 0:
                    // Saving is allowed only while feature flag 12 is non-zero; otherwise only a
                    // message is shown.
                    if (FeatureFlags.getValue(12) == 0)
                    {
                        GameScreen.showMessage("Truoc mat khong the luu");
                    }
                    else
                    {
                        SaveManager.saveAll();
                    GameScreen.showMessage("Luu tru thanh cong");
                    }
                    break;
                case 1:
                    showStats();
                    break;
                case 2:
                    showAchievements();
                    break;
                case 3:
                    MusicPlayer.enableSound();
                    break;
                case 4:
                    MusicPlayer.disableSound();
                    break;
                case 5:
                    // Index 5 replaces this screen with a new TitleScreen.
                    ScreenManager.getInstance().setScreen(new TitleScreen());
                    break;
            }
        }
    };

    private void showStats()
    {
        HudPainter.clearTarget();
        statsShown = true;
        // Cell (30, 1) is cleared here; drawStats() draws its text only once checkCell(30, 1)
        // reports true.
        TileMap2.getInstance().clearCell(30, 1);
    }

    private static void drawStats(Painter g)
    {
        TileMap2.getInstance().drawRow(g, 30);
        if (TileMap2.getInstance().checkCell(30, 1))
        {
            TileMap2.getInstance().drawTextAligned(g, "Thong ke",
                ListCursor.highlightColor, 30, 2, 17);

            TileMap2.getInstance().drawWrappedText(
                g, Achievements.getInstance().getStatsText(), ListCursor.highlightColor, 30, 3);
        }
    }

    private void showAchievements()
    {
        HudPainter.clearTarget();
        achievementsShown = true;
        // The list is rebuilt on every opening, using the achievement count at that moment, and
        // starts at the first page.
        achievementPanel = new ListCursor(
            (short) 31, (short) 6, 3, Achievements.getInstance().getCount(), detailHandler, true);
        achievementPanel.rewind();
    }

    private void drawAchievements(Painter g)
    {
        HudPainter.drawMoney(g, 31, 12);
        achievementPanel.paint(g);
        TileMap2.getInstance().drawGauge(g, 31, 14,
            achievementPanel.page(), achievementPanel.pageCount(), 0, 8026746);

        RewardData reward;
        // Description and condition are drawn only when the cursor's achievement is non-null. The
        // list, money and gauge are always drawn.
        if ((reward = Achievements.getInstance().getAchievement(achievementPanel.cursor)) != null)
        {
            TileMap2.getInstance().drawWrappedText(g,
                reward.describe(), ListCursor.highlightColor, 31, 9);
            TileMap2.getInstance().drawText(g, "Dieu kien",
                ListCursor.highlightColor, 31, 10);
            TileMap2.getInstance().drawText(g,
                reward.description, ListCursor.highlightColor, 31, 11);
        }
    }

    public final void paint(Painter g)
    {
        // Row 31 replaces row 19 only for achievements. Stats draw row 30 on top of row 19.
        TileMap2.getInstance().drawRow(g,
            achievementsShown ? 31 : 19);
        drawExtra(g);
    }

    public final void drawExtra(Painter g)
    {
        if (statsShown)
        {
            drawStats(g);
        }
        else if (achievementsShown)
        {
            drawAchievements(g);
        }
    }

    private final MenuListener detailHandler = new MenuListener()
    {
        public final void paintItem(Painter g, int x, int y, int idx)
        {
            RewardData reward = Achievements.getInstance().getAchievement(idx);
            StringBuffer sb;
            (sb = new StringBuffer()).append(reward.title);
            if (reward.done)
            {
                sb.append("( Da xong )");
            }
            // The entry under the cursor uses the highlight color, and the rest use the fill
            // color.
            TileMap2.getInstance().drawTextAligned(g, sb.toString(),
                achievementPanel.cursor == idx ? ListCursor.highlightColor : ListCursor.fillColor, x, y, 17);
        }

        public final void onFocus(int index)
        {
            // This resets scrolling of cell (31, 9), where the focused achievement's wrapped
            // description is drawn.
            TileMap2.getInstance().resetScroll(31, 9);
            HudPainter.setTarget(31, achievementPanel.currentItem());
        }

        public final void onReset() {}

        public final void onAction(int index) {}
    };
}

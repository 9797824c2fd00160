/*
 * Equipment and skill screen with a main panel of rows and a sub-panel listing candidates for the
 * focused row. The byte state picks which ListCursor gets keys in onUpdate, and the two
 * MenuListener objects load lists, preview stat changes and apply choices. The first six rows map
 * through slotOrder to a slot type and list unused pool entries; later rows list unslotted bits
 * and assign them to bag slots. drawExtra paints base against preview stats, the equipped items,
 * cooldowns and the sub-panel with a page counter.
 */
package unnamed;

public final class InventoryScreen extends Scene
{
    /** Category shown by each of the first main-panel rows */
    private static final byte[] slotOrder = {1, 0, 3, 4, 5, 2};

    /** Main panel listing the categories */
    private ListCursor mainPanel;

    /** Packed (itemId << 16 | slotValue) for items of the selected category */
    private int[] itemIds;

    /** Sub-panel: item list of the selected row */
    private ListCursor subPanel;

    /** Original values before preview */
    private int[] baseValues;
    /** Preview values when cursor hovers an item */
    private int[] currentValues;

    /** 0 = main idle, 1 = main active, 2 = sub-panel active */
    private byte state;

    public InventoryScreen()
    {
        super(2);
        mainPanel = new ListCursor(
            (short) type, (short) 6, 10, mainPanelHandler, false);

        subPanel = new ListCursor(
            (short) type, (short) 16, 8, 8, subPanelHandler, true);
        subPanel.keyLeft  = 4;
        subPanel.keyRight = 8;
    }

    /** Hover handler in sub-panel: preview item and paint. */
    public final MenuListener subPanelHandler = new MenuListener()
    {
        public final void onFocus(int index)
        {
            // Rows past slotOrder are skill rows with no stat preview, so currentValues falls back
            // to baseValues and every delta shows as none.
            if (mainPanel.indexInPage() < slotOrder.length
                    && index < itemIds.length)
            {
                short itemId = (short) ((itemIds[index] >> 16) & 0xFFFF);
                short slotValue = (short) itemIds[index];
                byte slotType = slotOrder[mainPanel.indexInPage()];
                currentValues = GameCanvas.game.player.previewItem(
                    itemId, slotValue, slotType);
            }
            else
            {
                currentValues = baseValues;
            }
        }

        public final void onAction(int index)
        {
            // A skill row picks a bag slot by its offset past the equipment rows: row 7 sets slot
            // 1.
            if (mainPanel.indexInPage() >= slotOrder.length)
            {
                if (index < itemIds.length)
                {
                    short skillId = (short) ((itemIds[index] >> 16) & 0xFFFF);
                    GameCanvas.game.player.bag.setSlot(
                        mainPanel.indexInPage() - slotOrder.length, skillId);
                }
            }
            else if (index < itemIds.length)
            {
                short itemId = (short) ((itemIds[index] >> 16) & 0xFFFF);
                short slotValue = (short) itemIds[index];
                // Items above the player's level are refused with a HUD message instead of being
                // placed.
                if (GameCanvas.game.player.meetsLevelReq(itemId))
                {
                    GameCanvas.game.player.placeItem(
                        itemId, slotValue, slotOrder[mainPanel.cursor]);
                }
                else
                {
                    GameScreen.showMessage("Cap bac chua du");
                }
            }
            // Every action, even a refused one or one on an empty index, resets the sub-cursor and
            // returns to the main panel.
            subPanel.resetCursor();
            closeSubPanel();
        }

        public final void onReset() {}

        public final void paintItem(Painter g, int row, int cell, int index)
        {
            // Skill rows show an icon from GameData.statsA and the skill's slot number; equipment
            // rows draw the item slot.
            boolean isSkillRow = mainPanel.indexInPage() >= slotOrder.length;
            short itemId = (short) ((itemIds[index] >> 16) & 0xFFFF);
            short slotValue = (short) itemIds[index];
            if (isSkillRow)
            {
                short icon = GameData.statsA[itemId][GameData.ROW_0];
                TileMap2.getInstance().drawIcon(g, icon, row, cell);
                HudPainter.drawNumber(g, row, cell, PlayerState.slotOf(itemId), 0, 40);
            }
            else
            {
                HudPainter.drawEquipSlot(g, itemId, slotValue, row, cell);
            }
        }
    };

    /** Hover handler in main panel: load item list. */
    private final MenuListener mainPanelHandler = new MenuListener()
    {
        public final void onFocus(int index)
        {
            if (index < slotOrder.length)
            {
                byte slotType = slotOrder[index];
                if (slotType == 5)
                {
                    slotType = 4;
                }
                itemIds = GameCanvas.game.player.bag.listUnusedPoolEntries(slotType);
                subPanel.itemCount = itemIds.length;
                mainPanel.keyLeft  = 1;
                mainPanel.keyRight = 2;
            }
            else
            {
                itemIds = GameCanvas.game.player.bag.listUnslottedBits();
                subPanel.itemCount = itemIds.length;
                // The first skill row gets a different left key than the later ones.
                mainPanel.keyLeft  = index == slotOrder.length
                    ? 5 : 4;
                mainPanel.keyRight = 8;
            }
            HudPainter.setTarget(type, mainPanel.currentItem());
        }

        public final void onAction(int index)
        {
            // The sub-panel opens only when the focused row has at least one candidate.
            if (itemIds != null
                    && itemIds.length > 0)
            {
                openSubPanel();
            }
        }

        public final void onReset()
        {
            onEnter();
        }

        public final void paintItem(Painter g, int row, int cell, int index) {}
    };

    public final void onEnter()
    {
        // Back to idle, with the HUD target reset and preview values restored from the player's
        // stats.
        state = 0;
        HudPainter.setTarget(0, type);
        loadStats();
    }

    public final void onExit()
    {
        HudPainter.clearTarget();
    }

    private void loadStats()
    {
        this.baseValues = GameCanvas.game.player.levelStats;
        currentValues = new int[baseValues.length];
        System.arraycopy(baseValues, 0, currentValues, 0, baseValues.length);
    }

    /**
     * The screen reports ready only in idle state 0.
     */
    public final boolean isReady()
    {
        if (state == 0)
        {
            return true;
        }
        return false;
    }

    private void openSubPanel()
    {
        subPanel.rewind();
        state = 2;
    }

    private void openMainPanel()
    {
        state = 1;
        mainPanel.rewind();
    }

    private void closeSubPanel()
    {
        state = 1;
        // Refocusing the current row reloads itemIds so the list reflects the change just made,
        // and loadStats discards any preview.
        mainPanelHandler.onFocus(mainPanel.indexInPage());
        loadStats();
    }

    public final void onUpdate()
    {
        ListCursor activePanel = null;
        switch (state)
        {
            case 0:
                if (KeyState.isPressed(327682))
                {
                    openMainPanel();
                }
                break;
            case 1:
                if (KeyState.isPressed(131072))
                {
                    // Leaving the main panel resets to idle, unflips the focused cell, clears key
                    // state and drops itemIds so drawExtra stops painting the sub-panel; the early
                    // return keeps the same press from reaching a cursor.
                    onEnter();
                    TileMap2.getInstance().setFlipped(
                        type, mainPanel.currentItem(), false);
                    KeyState.reset();
                    itemIds = null;
                    return;
                }
                activePanel = mainPanel;
                break;
            case 2:
                if (KeyState.isPressed(131073))
                {
                    // Backing out of the sub-panel also returns before handleKeys, so the press is
                    // not reused as navigation.
                    subPanel.resetCursor();
                    closeSubPanel();
                    return;
                }
                activePanel = subPanel;
                break;
        }
        if (activePanel != null)
        {
            activePanel.handleKeys();
        }
    }

    private void drawRow(Painter g, int row, int idx)
    {
        HudPainter.drawStatDelta(g, type, row, baseValues[idx], currentValues[idx], true);
    }

    public final void drawExtra(Painter g)
    {
        int page;
        // Screen rows 26 to 29 show stats 0, 1, 6 and 8, and the loop below puts stats 2 to 5 on
        // rows 30 to 33.
        drawRow(g, 26, 0);
        drawRow(g, 27, 1);
        drawRow(g, 28, 6);
        drawRow(g, 29, 8);

        for (int i = 0; i < 4; i++)
        {
            drawRow(g, 30 + i, 2 + i);
        }

        for (byte slot = 0; slot < slotOrder.length; slot++)
        {
            int packed;
            // A result of -1 means nothing is equipped for that slot type, so its cell stays
            // empty.
            if ((packed = GameCanvas.game.player.bag.getHotkey(slotOrder[slot])) != -1)
            {
                short itemId = (short) ((packed >> 16) & 0xFFFF);
                short slotValue = (short) packed;
                HudPainter.drawEquipSlot(g, itemId, slotValue, type, 6 + slot);
            }
        }

        HudPainter.drawCooldowns(g, type, (short) 12);

        if (itemIds != null && itemIds.length > 0)
        {
            subPanel.paint(g);
            // Pages count from 1: with 8 cells per page, cursor 9 gives page 2, and 17 items give
            // (17 + 7) / 8 = 3 pages.
            page = subPanel.cursor / subPanel.size() + 1;
            int totalPages = (subPanel.itemCount + subPanel.size() - 1) / subPanel.size();
            TileMap2.getInstance().drawTextAligned(g, new StringBuffer()
                .append(page).append("/").append(totalPages).toString(),
                16777215, type, 34, 33);
        }
    }
}

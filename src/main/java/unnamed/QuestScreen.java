/*
 * Shows quests in one of four modes, picked by which fields are set and checked in the same order
 * by processKeys and paintContent. These are a reward panel while rewardText is set, a dialog
 * sequence while steps is set, a detail panel while selected is set, and otherwise a paged quest
 * list driven by ListCursor. Choosing a list entry calls showQuest, which plays the quest's step
 * dialogs; completeQuest then settles the next mode from the quest state. The screen leaves
 * through ScreenManager.goBack, or, when processKeys gets isRoot_ false, returns true to its
 * caller instead.
 */
package unnamed;

public final class QuestScreen extends GameScreen
{
    private ListCursor    list;
    private Quest[]       quests;
    private Quest         selected;

    private Quest.QuestStep[]   steps;

    private boolean confirmAbandon;

    private DialogScene  dialog;

    private String rewardText;

    private int stepIndex;

    // layout screen ids
    private final static short SCR_LIST  = 16;
    private final static short SCR_REWARD= 18;
    private final static short SCR_DETAIL= 15;

    public static Quest[] getQuests(QuestScreen q_)
    { return q_.quests; }

    public static void showQuestOf(QuestScreen screen_, Quest q_)
    { screen_.showQuest(q_); }

    /**
     * Builds list mode: cells 2 to 6 of the list screen form a five-cell page over all available
     * quests, with wrap-around. listener is already set here, because field initializers run
     * before the constructor body.
     */
    public QuestScreen(QuestList source_)
    {
        quests = source_.getAvailableQuests();
        list = new ListCursor(SCR_LIST, (short)2, 5, quests.length, listener, true);
    }

    /**
     * Opens straight into the detail panel for the given quest; list stays null.
     */
    public QuestScreen(Quest currentQuest_)
    { selected = currentQuest_; }

    /**
     * Opens in reward mode.
     */
    public QuestScreen(Quest quest_, String reward_)
    { showRewards(quest_, reward_); }

    public final void showRewards(Quest finishedQuest_, String rewardText_)
    {
        selected = finishedQuest_;

        rewardText = rewardText_;

        TileMap2.getInstance().clearCell(SCR_REWARD, (short)1);

        TileMap2.getInstance().resetScroll(SCR_REWARD, (short)2);   
    }

    /**
     * Restores the default visibility of detail cells 2, 3 and 5 before showQuestStatus changes
     * them for the selected quest.
     */
    public final void onEnter()
    {
        if(list != null)
            list.rewind();

        TileMap2.getInstance().clearCell(SCR_LIST, (short)1);

        TileMap2.getInstance().clearCell(SCR_DETAIL, (short)1);

        TileMap2.getInstance().setHidden(SCR_DETAIL, (short)2, false);

        TileMap2.getInstance().setHidden(SCR_DETAIL, (short)3, false);

        TileMap2.getInstance().setHidden(SCR_DETAIL, (short)5, true);

        if(selected != null)
            showQuestStatus(selected);
    }

    public final void onLeave()
    {
        final short ITEM_CELL_ID = 6;

        // Unflips every list cell from 2 to 6, so no highlight stays behind.
        for(short i_=2; i_<=ITEM_CELL_ID; i_++)
            TileMap2.getInstance().setFlipped(SCR_LIST, i_, false);
    }

    public final void onTick()
    { processKeys(true); }

    public final void onPaint(Painter g_)
    {
        GameCanvas.game.render(g_);

        paintContent(g_);
    }

    public final boolean processKeys(boolean isRoot_)
    {
        if(rewardText != null)
        {
            // Rewards are applied only when mask 327680 is pressed and the reward cell check
            // passes.
            if(KeyState.isPressed(327680) && TileMap2.getInstance().checkCell(SCR_REWARD, (short)1))
            {
                selected.applyRewards();

                if(!isRoot_)
                    return true;

                ScreenManager.getInstance().goBack();
            }
        }
        else
        if(steps != null)
        {
            // When handleInput returns true, the next step starts. Past the last step, showStep
            // hands over to completeQuest.
            if(dialog.handleInput(false))
                showStep( stepIndex + 1 );
        }
        else
        if(selected != null)
        {
            if(TileMap2.getInstance().checkCell(SCR_DETAIL, (short)1))
            {
                // While the abandon prompt is up, keys are ignored until HudPainter reports the
                // title shown. Mask 327680 resets the quest's progress and mask 131072 cancels;
                // both leave the screen.
                if(confirmAbandon)
                {
                    if(HudPainter.isTitleShown())
                    {
                        if(KeyState.isPressed(327680))
                        {
                            selected.resetProgress();
                            confirmAbandon = false;

                            if(!isRoot_)
                                return true;

                            ScreenManager.getInstance().goBack();
                        }
                        else if(KeyState.isPressed(131072))
                        {
                            confirmAbandon = false;

                            if(!isRoot_)
                                return true;

                            ScreenManager.getInstance().goBack();
                        }
                    }
                }
                else if(KeyState.isPressed(327680))
                {
                    // Only a quest in state 0 is accepted, but this key leaves the screen in any
                    // state.
                    if(selected.state == 0)
                        QuestManager.getInstance().acceptQuest(selected);

                    if(!isRoot_)
                        return true;

                    ScreenManager.getInstance().goBack();
                }
                else if(KeyState.isPressed(131072))
                {
                    // Abandoning is offered only for quests not in state 3 and not of type 0.
                    if(selected.state != 3 && selected.type != 0)
                        askAbandon();
                }
            }
        }
        else
        if(KeyState.isPressed(131072) )
        {
            if(!isRoot_)
                return true;

            ScreenManager.getInstance().goBack();
        }
        else
        {
            // List keys run only when there is at least one quest.
            if(quests.length > 0)
                list.handleKeys();
        }

        return false;
    }

    private void askAbandon()
    {
        confirmAbandon = true;
        HudPainter.showTitle("Nhiem vu hoi tham", "Xac nhan tu bo nhiem vu?");
    }

    private void showQuest(Quest q_)
    {
        selected = q_;
        steps    = selected.getBranchesForState();

        if(steps != null && steps.length > 0)
            showStep(0);
        else
            completeQuest();
    }

    private void showStep(int index_)
    {
        if(index_ >= steps.length)
        {
            completeQuest();
            return;
        }

        stepIndex = index_;

        // The previous dialog gets onLeave before it is replaced.
        if(dialog != null)
        {
            dialog.onLeave();
            dialog = null;
        }

        dialog = new DialogScene(steps[stepIndex].dialogType, steps[stepIndex].text,
                                    steps[stepIndex].dialogStyle, (short)steps[stepIndex].portrait);

        dialog.enter();
    }

    private void completeQuest()
    {
        steps  = null;
        dialog = null;

        // Once steps is cleared, the screen falls back to detail mode. State 0 refreshes the
        // detail cells, state 1 leaves the screen and state 2 delivers the quest through
        // QuestManager; any other state only drops the dialog.
        switch(selected.state)
        {
            case 0:

                showQuestStatus(selected);

                return;

            case 1:

                ScreenManager.getInstance().goBack();

                return;

            case 2:

                QuestManager.getInstance();
                QuestManager.deliverQuest(selected);

            break;
        }        
    }

    private void showQuestStatus(Quest q_)
    {
        selected = q_;

        TileMap2.getInstance().resetScroll(SCR_DETAIL, (short)4);

        // State 3 shows cell 5 and hides cells 3 and 2. Type 0 in state 1 shows 5 and hides 3 and
        // 2. A quest in state 0 keeps cell 2 visible.
        if(selected.state == 3)
        {
            TileMap2.getInstance().setHidden(SCR_DETAIL, (short)5, false);

            TileMap2.getInstance().setHidden(SCR_DETAIL, (short)3, true);
        }
        else
        {
            if(selected.type == 0 && selected.state != 0)
                TileMap2.getInstance().setHidden(SCR_DETAIL, (short)5, false);

            if(selected.type == 0)
                TileMap2.getInstance().setHidden(SCR_DETAIL, (short)3, true);

            if(selected.state == 0)
                return;
        }

        TileMap2.getInstance().setHidden(SCR_DETAIL, (short)2, true);
    }

    public final void paintContent(Painter g_)
    {
        // Follows the same mode order as processKeys; while steps play, the dialog draws itself.
        if(rewardText != null)
        {
            TileMap2.getInstance().drawRow(g_, SCR_REWARD);

            if(TileMap2.getInstance().checkCell(SCR_REWARD, (short)1))
            {
                TileMap2.getInstance().drawTextAligned(g_, "Phan thuong", 16777215,
                                                        SCR_REWARD, (short)3, 33);

                TileMap2.getInstance().drawWrappedText(g_, rewardText, 16777215,
                                SCR_REWARD, (short)2);
            }
        }
        else if(steps != null)
            dialog.renderContent(g_);
        else if(selected != null)
        {
            TileMap2.getInstance().drawRow(g_, SCR_DETAIL);

            if(TileMap2.getInstance().checkCell(SCR_DETAIL, (short)1))
                TileMap2.getInstance().drawWrappedText(g_, selected.toString(), 16777215,
                                SCR_DETAIL, (short)4);

            if(confirmAbandon)
                HudPainter.drawTitle(g_);
        }
        else
        {
            TileMap2.getInstance().drawRow(g_, SCR_LIST);

            if(TileMap2.getInstance().checkCell(SCR_LIST, (short)1))
            {
                list.paint(g_);

                // The page indicator takes the list's current page and page count.
                TileMap2.getInstance().drawGauge(g_, SCR_LIST, (short)8, list.page(), list.pageCount(),
                                                        0, 8026746);
            }
        }
    }

    private final MenuListener listener =(MenuListener)(new MenuListener()
		{
        	
        	// The enclosing screen, captured in the instance initializer below for the static
        	// accessors.
        	final QuestScreen owner;
        	
	        {
	            owner = QuestScreen.this;
	        }
	        
	        public final void onFocus(int index_)
	        {}
	
	        public final void paintItem(Painter g_, int screenId_, int cellId_, int index_)
	        {
	            // index_ is the absolute list index from ListCursor.paint, which matches the quest
	            // array index.
	            Quest q_ = QuestScreen.getQuests(owner)[index_];
	
	            StringBuffer buffer_ = new StringBuffer();
	
	            buffer_.append(q_.title());
	
	            // States 2 and 1 get a suffix; other states show only the title.
	            switch(q_.state)
	            {
	                case 2:
	
	                    buffer_.append("( Co the giao )");
	
	                break;
	
	                case 1:
	
	                    buffer_.append("( Dang lam )");
	
	                break;
	            }
	
	            TileMap2.getInstance().drawTextAligned(g_, buffer_.toString(), 16777215, screenId_, cellId_, 33);
	        }
	
	        public final void onReset()
	        {}
	
	        // Choosing an entry leaves list mode, since showQuest sets selected and steps.
	        public final void onAction(int index_)
	        { QuestScreen.showQuestOf(owner, QuestScreen.getQuests(owner)[index_]); }
    	});
}

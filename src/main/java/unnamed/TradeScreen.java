package unnamed;

public final class TradeScreen extends GameScreen
{
	private int level;
	private int state;
	private int quantity;
	private boolean confirming;
	private ListCursor buyList;
	private final MenuListener modeListener;
	private ListCursor categoryList;
	private MenuListener categoryListener;
	private short[] itemIds;
	private short[] itemCounts;
	private ListCursor itemList;
	private MenuListener itemListener;

	public TradeScreen(int level)
	{
		this.modeListener = new MenuListener()
		{
			private final TradeScreen screen;

			{
				this.screen = TradeScreen.this;
			}

			public final void paintItem(Painter painter, int x, int y, int index)
			{
			}

			public final void onFocus(int index)
			{
				HudPainter.setTarget(14, TradeScreen.getBuyList(this.screen).currentItem());
			}

			public final void onReset()
			{
			}

			public final void onAction(int index)
			{
				TradeScreen.enterSelectOf(this.screen, true);
			}


		};
		this.categoryListener = new MenuListener()
		{
			private final TradeScreen screen;

			{
				this.screen = TradeScreen.this;
			}

			public final void paintItem(Painter painter, int x, int y, int index)
			{
			}

			public final void onFocus(int category)
			{
				HudPainter.setTarget(14, TradeScreen.getCategoryList(this.screen).currentItem());
				TradeScreen.setSelectedList(this.screen, null);
				if (TradeScreen.getBuyList(this.screen).cursor == 0)
				{
					if (category == 0)
					{
						TradeScreen.setItemIds(this.screen, GameData.npcListC[TradeScreen.getLevel(this.screen)]);
					}
					else
					{
						TradeScreen.setItemIds(this.screen, TradeScreen.filterItemIdsFor(this.screen, TradeScreen.getLevel(this.screen), category - 1));
					}
				}
				else
				{
					int i;
					int[] packed;
					int count = (packed = category == 0 ? GameCanvas.game.player.bag.listAllCounts() : GameCanvas.game.player.bag.listUnusedPoolEntries((byte)(category - 1))).length;
					TradeScreen.setItemIds(this.screen, new short[packed.length]);
					TradeScreen.setItemCounts(this.screen, new short[packed.length]);

					// each entry packs the item id in the high half and the count in the low half
					for (i = 0; i < count; ++i)
					{
						TradeScreen.getItemIds(this.screen)[i] = (short)(packed[i] >> 16 & '\uffff');
						TradeScreen.getItemCounts(this.screen)[i] = (short)(packed[i] & '\uffff');
					}
				}

				TradeScreen.setSelectedList(this.screen, new ListCursor((short)14, (short)7, 24, 8, TradeScreen.getItemIds(this.screen).length, TradeScreen.getItemListener(this.screen), true));
				TradeScreen.getSelectedList(this.screen).keyLeft = '\u0004';
				TradeScreen.getSelectedList(this.screen).keyRight = '\b';
				TradeScreen.getSelectedList(this.screen).keyUp = 1;
				TradeScreen.getSelectedList(this.screen).keyDown = 2;
			}

			public final void onReset()
			{
			}

			public final void onAction(int index)
			{
				TradeScreen.setState(this.screen, 2);
				TradeScreen.getSelectedList(this.screen).rewind();
			}


		};
		this.itemListener = new MenuListener()
		{
			private final TradeScreen screen;

			{
				this.screen = TradeScreen.this;
			}

			public final void paintItem(Painter painter, int x, int y, int index)
			{
				short id = TradeScreen.getItemIds(this.screen)[index];
				if (TradeScreen.getBuyList(this.screen).cursor == 0)
				{
					if (TradeScreen.getCategoryList(this.screen).cursor == 0)
					{
						TileMap2.getInstance().drawIcon(painter, GameData.mapStats[id][GameData.MAP_0], x, y);
					}
					else
					{
						TileMap2.getInstance().drawIcon(painter, GameData.itemStats[id][GameData.ITEM_0], x, y);
					}
				}
				else
				{
					short count = TradeScreen.getItemCounts(this.screen)[index];
					if (TradeScreen.getCategoryList(this.screen).cursor == 0)
					{
						short icon = GameData.mapStats[id][GameData.MAP_0];
						TileMap2.getInstance().drawIcon(painter, icon, 14, y);
						HudPainter.drawNumber(painter, 14, y, (int)count, 0, 40);
					}
					else
					{
						HudPainter.drawEquipSlot(painter, id, count, 14, y);
						if (GameCanvas.game.player.bag.isWorn(id, count))
						{
							HudPainter.drawEquipIcon(painter, 14, y);
						}

					}
				}
			}

			public final void onFocus(int index)
			{
				HudPainter.setTarget(14, TradeScreen.getSelectedList(this.screen).currentItem());
				TileMap2.getInstance().resetScroll(14, TradeScreen.getSelectedList(this.screen).currentItem());
				TileMap2.getInstance().resetScroll(14, 40);
			}

			public final void onReset()
			{
			}

			public final void onAction(int index)
			{
				if (index >= 0 && index < TradeScreen.getItemIds(this.screen).length)
				{
					TradeScreen.setQuantity(this.screen, 1);
					TradeScreen.beginTradeOf(this.screen);
				}
			}


		};
		this.level = level;
	}

	private static short[] filterItemIds(int level, int type)
	{
		int found = 0;
		int i;
		short[] ids;
		short[] matches = new short[(ids = GameData.npcListB[level]).length];

		for (i = 0; i < matches.length; ++i)
		{
			if (GameData.itemStats[ids[i]][GameData.ITEM_3] == type)
			{
				matches[found++] = ids[i];
			}
		}

		short[] result = new short[found];
		System.arraycopy(matches, 0, result, 0, found);
		return result;
	}

	public final void onEnter()
	{
		this.buyList = new ListCursor((short)14, (short)43, 2, this.modeListener, true);
		this.buyList.keyLeft = '\u0004';
		this.buyList.keyRight = '\b';
		this.buyList.rewind();
		this.state = 0;
	}

	private void enterSelect(boolean fromStart)
	{
		if (this.categoryList == null)
		{
			this.categoryList = new ListCursor((short)14, (short)31, 6, this.categoryListener, true);
			this.categoryList.keyLeft = '\u0004';
			this.categoryList.keyRight = '\b';
		}

		this.state = 1;
		this.categoryList.moveTo(fromStart ? 0 : this.categoryList.cursor);
	}

	private void showItemMenu()
	{
		this.state = 2;
		this.itemList.moveTo(this.itemList.cursor);
	}

	private void beginTrade()
	{
		HudPainter.clearTarget();
		this.state = 3;
		TileMap2.getInstance().clearCell(27, 1);
		if (this.categoryList.cursor != 0)
		{
			this.askConfirm();
		}

	}

	private void askConfirm()
	{
		this.confirming = true;
		boolean selling = this.buyList.cursor == 1;
		HudPainter.showTitle(selling ? "Xac nhan ban ra" : "Xac nhan mua", selling ? "Xac nhan ban ra?" : "Xac nhan mua?");
	}

	private void resetSelection()
	{
		this.confirming = false;
		this.showItemMenu();
	}

	public final void onLeave()
	{
		TileMap2.getInstance().setFlipped(14, this.buyList.currentItem(), false);
		HudPainter.clearTarget();
		GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
	}

	public final void onTick()
	{
		switch (this.state)
		{
			case 0:
				this.buyList.handleKeys();
				if (KeyState.isPressed(131072))
				{
					ScreenManager.getInstance().goBack();
				}
				break;
			case 1:
				this.categoryList.handleKeys();
				if (KeyState.isPressed(131072))
				{
					TileMap2.getInstance().setFlipped(14, this.categoryList.currentItem(), false);
					this.state = 0;
					this.itemList = null;
					this.buyList.moveTo(this.buyList.cursor);
				}
				break;
			case 2:
				this.itemList.handleKeys();
				if (KeyState.isPressed(131072))
				{
					TileMap2.getInstance().setFlipped(14, this.itemList.currentItem(), false);
					this.enterSelect(false);
				}
				break;
			case 3:
				if (this.confirming)
				{
					if (HudPainter.isTitleShown())
					{
						if (KeyState.isPressed(327680))
						{
							short id = this.itemIds[this.itemList.cursor];
							int total = this.priceOf(id) * this.quantity;
							if (this.buyList.cursor == 0)
							{
								if (GameCanvas.game.player.money < total)
								{
									GameScreen.showMessage("Tien vang khong du");
								}
								else
								{
									GameCanvas.game.player.addMoney(-total);
									if (this.categoryList.cursor == 0)
									{
										GameCanvas.game.player.bag.addCount(id, this.quantity);
									}
									else
									{
										short[] stats = UnitStore.generateStats(id, GameCanvas.game.player.level, (short)0);
										GameCanvas.game.player.bag.bindPoolShorts(id, stats);
									}
								}
							}
							else
							{
								GameCanvas.game.player.addMoney(total);
								if (this.categoryList.cursor == 0)
								{
									GameCanvas.game.player.bag.addCount(id, -this.quantity);
								}
								else
								{
									short slot = this.itemCounts[this.itemList.cursor];
									GameCanvas.game.player.bag.getPool(id).remove((int)slot);
								}

								TileMap2.getInstance().setFlipped(14, this.itemList.currentItem(), false);
								this.categoryList.moveTo(this.categoryList.cursor);
							}

							this.resetSelection();
						}
						else if (KeyState.isPressed(131072))
						{
							this.resetSelection();
						}
					}
				}
				else if (KeyState.isPressed(4))
				{
					if (this.quantity > 1)
					{
						--this.quantity;
					}
				}
				else if (KeyState.isPressed(8))
				{
					// when selling, the quantity cannot exceed the owned count
					if (this.buyList.cursor == 0 || this.quantity < this.itemCounts[this.itemList.cursor])
					{
						++this.quantity;
					}
				}
				else if (KeyState.isPressed(327680))
				{
					this.askConfirm();
				}
				else if (KeyState.isPressed(131072))
				{
					this.showItemMenu();
				}
				break;
			default:
				break;
		}

	}

	private int priceOf(int id)
	{
		return computePrice(this.categoryList.cursor != 0, this.buyList.cursor != 0, id);
	}

	private static int computePrice(boolean equipment, boolean selling, int id)
	{
		short[] stats;
		byte column;
		if (equipment)
		{
			stats = GameData.itemStats[id];
			column = GameData.ITEM_1;
		}
		else
		{
			stats = GameData.mapStats[id];
			column = GameData.MAP_1;
		}

		short price = stats[column];
		// items sell for a fifth of their price
		if (selling)
		{
			price /= 5;
		}

		return price;
	}

	private String describeItem(int index)
	{
		short id = this.itemIds[index];
		String text;
		if (this.categoryList.cursor == 0)
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(GameData.mapNames[id][1]);
			if (GameData.isChest(id))
			{
				buffer.append('\n').append(GameData.getDescription(GameData.parseSuffixNumber(id)));
			}

			text = buffer.toString();
		}
		else if (this.buyList.cursor == 0)
		{
			text = (new StringBuffer()).append(GameData.itemNames[id][1]).append('\n').append(PlayerState.describeStats(id)).toString();
		}
		else
		{
			short slot = this.itemCounts[index];
			text = (new StringBuffer()).append(GameData.itemNames[id][1]).append('\n').append(GameCanvas.game.player.bag.describePool(id, slot)).toString();
		}

		return text;
	}

	private int itemColor(int index)
	{
		short id = this.itemIds[index];
		int color;
		if (this.categoryList.cursor == 0)
		{
			color = 16777215;
		}
		else if (this.buyList.cursor == 0)
		{
			color = 16777215;
		}
		else
		{
			short slot = this.itemCounts[index];
			color = HudPainter.colors[GameCanvas.game.player.bag.getPool(id).getBonusCount(slot)];
		}

		return color;
	}

	public final void onPaint(Painter painter)
	{
		painter.setClip(Painter.screenBounds);
		painter.drawImage(TileMap.getCanvasImage(), 0, 0, 0);
		TileMap2.getInstance().drawRow(painter, 14);
		HudPainter.drawMoney(painter, 14, 41);
		if (this.itemList != null)
		{
			this.itemList.paint(painter);
			TileMap2.getInstance().drawGauge(painter, 14, 42, this.itemList.page(), this.itemList.pageCount(), -1, 4541776);
			if (this.itemList.itemCount > 0)
			{
				if (this.itemList.cursor >= 0)
				{
					short id = this.itemIds[this.itemList.cursor];
					int price = this.priceOf(id);
					String description = this.describeItem(this.itemList.cursor);
					int color = this.itemColor(this.itemList.cursor);
					String name;
					if (this.categoryList.cursor == 0)
					{
						name = GameData.mapNames[id][0];
					}
					else
					{
						StringBuffer buffer = new StringBuffer();
						buffer.append(GameData.itemNames[id][0]).append("(Lv.").append(GameData.itemStats[id][GameData.ITEM_2]).append(")");
						name = buffer.toString();
					}

					HudPainter.drawNumber(painter, 14, 38, price, 0, 3);
					TileMap2.getInstance().drawText(painter, name, color, 14, 39);
					TileMap2.getInstance().drawWrappedText(painter, description, color, 14, 40);
				}
			}
		}

		if (this.state == 3)
		{
			if (this.confirming)
			{
				HudPainter.drawTitle(painter);
			}
			else
			{
				short id = this.itemIds[this.itemList.cursor];
				String name = GameData.mapNames[id][0];
				int total = this.priceOf(id) * this.quantity;
				TileMap2.getInstance().drawRow(painter, 27);
				TileMap2.getInstance().drawTextAligned(painter, name, 16777215, 27, 2, 33);
				HudPainter.drawNumber(painter, 27, 3, this.quantity, 0, 3);
				HudPainter.drawNumber(painter, 27, 4, total, 0, 3);
			}
		}

	}

	public static ListCursor getBuyList(TradeScreen screen)
	{
		return screen.buyList;
	}

	public static void enterSelectOf(TradeScreen screen, boolean fromStart)
	{
		screen.enterSelect(fromStart);
	}

	public static ListCursor getCategoryList(TradeScreen screen)
	{
		return screen.categoryList;
	}

	public static ListCursor setSelectedList(TradeScreen screen, ListCursor list)
	{
		screen.itemList = list;
		return list;
	}

	public static short[] setItemIds(TradeScreen screen, short[] ids)
	{
		screen.itemIds = ids;
		return ids;
	}

	public static int getLevel(TradeScreen screen)
	{
		return screen.level;
	}

	public static short[] filterItemIdsFor(TradeScreen screen, int level, int type)
	{
		return filterItemIds(level, type);
	}

	public static short[] setItemCounts(TradeScreen screen, short[] counts)
	{
		screen.itemCounts = counts;
		return counts;
	}

	public static int setState(TradeScreen screen, int state)
	{
		screen.state = state;
		return state;
	}

	public static int setQuantity(TradeScreen screen, int quantity)
	{
		screen.quantity = quantity;
		return quantity;
	}

	public static short[] getItemIds(TradeScreen screen)
	{
		return screen.itemIds;
	}

	public static short[] getItemCounts(TradeScreen screen)
	{
		return screen.itemCounts;
	}

	public static MenuListener getItemListener(TradeScreen screen)
	{
		return screen.itemListener;
	}

	public static ListCursor getSelectedList(TradeScreen screen)
	{
		return screen.itemList;
	}

	public static void beginTradeOf(TradeScreen screen)
	{
		screen.beginTrade();
	}
}

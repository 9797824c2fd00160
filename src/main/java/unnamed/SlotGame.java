/*
 * Runs a 24-slot prize reel. The constructor fills the slots from one SLOT_DIST row, start builds
 * the reel and a three-option result menu, and update is called each frame to spin, settle and
 * handle confirmations. A spin slows down in stages and stops on a random slot, and awardSlot
 * gives that prize to the player's bag, removes the slot and saves. The result menu then offers
 * three choices: pay to spin again, pick a slot directly through a store screen, or leave. The
 * listeners reach private state through the static accessors at the end, and forceStop and
 * autoStop are static, so they are shared by all instances.
 */
package unnamed;

public final class SlotGame {
	/**
	 * Each row gives how many slots of each kind a tier gets, kind 0 first. Every row sums to 24,
	 * which exactly fills slotIds.
	 */
	private static final int[][] SLOT_DIST = new int[][]{{10, 12, 2, 0, 0, 0, 0}, {8, 10, 5, 1, 0, 0, 0}, {6, 7, 7, 3, 1, 0, 0}, {4, 5, 6, 6, 2, 1, 0}, {3, 0, 7, 6, 5, 2, 1}, {0, 12, 12, 0, 0, 0, 0}, {0, 0, 12, 12, 0, 0, 0}, {0, 0, 0, 12, 12, 0, 0}, {0, 0, 0, 0, 12, 12, 0}, {0, 0, 0, 0, 0, 12, 12}};
	/**
	 * Indexed by the number of prizes taken minus one; see getCost.
	 */
	private static final int[] COST = new int[]{1000, 2500, 5000, 10000, 20000, 50000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000};
	private static final String[] OPTION_LABELS = new String[]{"Tiep tuc quay lay ", "Truc tiep lua chon", "Hop nu trang"};
	/**
	 * Set by armAutoStop and cleared by openPrizeStore.
	 */
	private static boolean forceStop;
	private static boolean autoStop;
	private boolean premium;
	// Each slot packs the reward kind in the high 16 bits and the id in the low 16 bits
	private int[] slotIds;
	/**
	 * Generated stats for each slot, kept aligned with slotIds; the entry is null for kind 0
	 * slots.
	 */
	private short[][] slotParams;
	private ListCursor primaryReel;
	private int[] previewStats;
	private int[] currentStats;
	private int spinTicks;
	private int spinSpeed;
	private boolean picking;
	/**
	 * Slot chosen in picking mode; it is awarded only after armAutoStop(true).
	 */
	private int pendingIndex;
	/**
	 * Slot the spin stops on. It is -1 after reset until the final slow phase picks it.
	 */
	private int resultIndex;
	/**
	 * Packed id of the last prize, kept so the result panel can show it after the slot has been
	 * removed.
	 */
	private int winnerPacked;
	private boolean resultShown;
	private boolean confirmPending;
	private ListCursor optionMenu;
	public Runnable listener;
	private MenuListener primaryListener = new MenuListener() {
		@Override
		public final void paintItem(Painter painter, int x, int y, int index) {
			short kind = (short) (SlotGame.getSlotIds(SlotGame.this)[index] >> 16 & '\uffff');
			short id = (short) (SlotGame.getSlotIds(SlotGame.this)[index] & '\uffff');
			if (kind == 0) {
				short icon = GameData.mapStats[id][GameData.MAP_0];
				TileMap2.getInstance().drawIcon(painter, icon, x, y);
			} else {
				HudPainter.drawEquipColor(painter, id, (byte)(kind - 1), x, y);
			}

		}

		@Override
		public final void onReset() {
		}

		// Sets the reel's keyRight and keyLeft according to which band currentItem() minus 2 falls
		// in. It then refreshes the stat preview: kind 0 slots reset the preview to the current
		// stats, and other slots preview their generated stats through previewEquip.
		@Override
		public final void onFocus(int index) {
			int position;
			if ((position = SlotGame.getPrimaryReel(SlotGame.this).currentItem() - 2) < 7) {
				SlotGame.getPrimaryReel(SlotGame.this).keyRight = 8;
			} else if (position < 12) {
				SlotGame.getPrimaryReel(SlotGame.this).keyRight = 2;
			} else if (position < 19) {
				SlotGame.getPrimaryReel(SlotGame.this).keyRight = 4;
			} else {
				SlotGame.getPrimaryReel(SlotGame.this).keyRight = 1;
			}

			if (position <= 19 && position != 0) {
				if (position > 12) {
					SlotGame.getPrimaryReel(SlotGame.this).keyLeft = 8;
				} else if (position > 7) {
					SlotGame.getPrimaryReel(SlotGame.this).keyLeft = 1;
				} else if (position > 0) {
					SlotGame.getPrimaryReel(SlotGame.this).keyLeft = 4;
				}
			} else {
				SlotGame.getPrimaryReel(SlotGame.this).keyLeft = 2;
			}

			short kind = (short) (SlotGame.getSlotIds(SlotGame.this)[index] >> 16 & '\uffff');
			short id = (short) (SlotGame.getSlotIds(SlotGame.this)[index] & '\uffff');
			if (kind == 0) {
				SlotGame.refreshState(SlotGame.this);
			} else {
				SlotGame.setPreviewStats(SlotGame.this, GameCanvas.game.player.previewEquip(id, SlotGame.getSlotParams(SlotGame.this)[index]));
			}
		}

		@Override
		public final void onAction(int index) {
			if (SlotGame.isPicking(SlotGame.this)) {
				SlotGame.setPendingIndex(SlotGame.this, index);
				SlotGame.openConfirm(SlotGame.this);
			}
		}
	};
	private MenuListener optionListener = new MenuListener() {

		@Override
		public final void paintItem(Painter painter, int x, int y, int index) {
			TileMap2.getInstance().drawTextAligned(painter, SlotGame.getLabels()[index], SlotGame.getOptionMenu(SlotGame.this).cursor == index ? '\uff00' : 8026746, x, y, 33);
		}

		@Override
		public final void onReset() {
		}

		@Override
		public final void onFocus(int index) {
		}

		// Every option then clears resultShown, so backing out of the confirmation relies on
		// settle(false) to show the panel again.
		@Override
		public final void onAction(int index) {
			switch(index) {
			case 0:
				SlotGame.openConfirm(SlotGame.this);
				break;
			case 1:
				SlotGame.pickDirectly(SlotGame.this);
				break;
			case 2:
				if (SlotGame.this.listener != null) {
					SlotGame.this.listener.run();
				} else {
					ScreenManager.getInstance().goBack();
				}
			}

			SlotGame.setResultShown(SlotGame.this, false);
			TileMap2.getInstance().setFlipped(24, SlotGame.getOptionMenu(SlotGame.this).currentItem(), false);
		}
	};

	/**
	 * tier indexes SLOT_DIST, so it must be 0 to 9, and pool must index both npcList tables. Kind
	 * 0 slots take random ids from npcListC, and each kind k above 0 takes an id from npcListB
	 * with stats generated using k - 1 bonuses.
	 */
	public SlotGame(byte tier, int pool) {
		this.slotIds = new int[24];
		this.slotParams = new short[24][];
		this.premium = tier >= 5;
		int commonCount = GameData.npcListC[pool].length;
		int equipCount = GameData.npcListB[pool].length;
		int filled = 0;

		for(int kind = 0; kind < SLOT_DIST[tier].length; ++kind) {
			int packedKind = kind << 16;
			switch(kind) {
			case 0:
				for(int n = 0; n < SLOT_DIST[tier][kind]; ++n) {
					short id = GameData.npcListC[pool][GameUtils.nextRandom(commonCount)];
					this.slotIds[filled++] = packedKind | id;
				}
				break;
			default:
				for(int n = 0; n < SLOT_DIST[tier][kind]; ++n) {
					short id = GameData.npcListB[pool][GameUtils.nextRandom(equipCount)];
					this.slotParams[filled] = UnitStore.generateStats(id, GameCanvas.game.player.level, (short)(kind - 1));
					this.slotIds[filled++] = packedKind | id;
				}
			}
		}

		// Fisher-Yates shuffle that moves ids and params together, so slotParams[i] still matches
		// slotIds[i].
		for(int i = 0; i < this.slotIds.length; ++i) {
			int swapIndex = GameUtils.nextRandom(this.slotIds.length - i) + i;
			int swappedId = this.slotIds[swapIndex];
			short[] swappedParams = this.slotParams[swapIndex];
			this.slotIds[swapIndex] = this.slotIds[i];
			this.slotParams[swapIndex] = this.slotParams[i];
			this.slotIds[i] = swappedId;
			this.slotParams[i] = swappedParams;
		}

	}

	/**
	 * Must run before update or render, because both use the reel and option menu created here.
	 */
	public final void start() {
		TileMap2.getInstance().clearCell(23, 1);
		this.primaryReel = new ListCursor((short)23, (short)2, 24, this.primaryListener, true);
		this.snapshotState();
		this.optionMenu = new ListCursor((short)24, (short)2, 3, this.optionListener, true);
		this.reset();
	}

	/**
	 * Two full loops at speed 8; with 24 slots, spinTicks is 48.
	 */
	private void reset() {
		this.primaryReel.resetCursor();
		this.spinTicks = this.primaryReel.size() * 2;
		this.spinSpeed = 8;
		this.resultIndex = -1;
		this.picking = false;
	}

	private void startPicking() {
		this.picking = true;
		this.primaryReel.moveTo(0);
	}

	/**
	 * Both callers pass resultIndex, and the params are read at resultIndex before removal. The
	 * slot is then dropped at the same index from slotIds, slotParams and the reel items, so all
	 * three stay aligned.
	 */
	private void awardSlot(int index) {
		TileMap2.getInstance().setFlipped(23, this.primaryReel.currentItem(), false);
		short kind = (short)(this.winnerPacked >> 16 & '\uffff');
		short id = (short)(this.winnerPacked & '\uffff');
		if (kind == 0) {
			GameCanvas.game.player.bag.addCount(id, 1);
		} else {
			GameCanvas.game.player.bag.bindPoolShorts(id, this.slotParams[this.resultIndex]);
		}

		int[] ids = new int[this.slotIds.length - 1];
		System.arraycopy(this.slotIds, 0, ids, 0, index);
		System.arraycopy(this.slotIds, index + 1, ids, index, this.slotIds.length - (index + 1));
		this.slotIds = ids;
		short[][] params = new short[this.slotParams.length - 1][];
		System.arraycopy(this.slotParams, 0, params, 0, index);
		System.arraycopy(this.slotParams, index + 1, params, index, this.slotParams.length - (index + 1));
		this.slotParams = params;
		short[] items = new short[this.primaryReel.items.length - 1];
		System.arraycopy(this.primaryReel.items, 0, items, 0, index);
		System.arraycopy(this.primaryReel.items, index + 1, items, index, this.primaryReel.items.length - (index + 1));
		this.primaryReel.setItems(items);
		this.primaryReel.resetCursor();
		SaveManager.saveAll();
		GameScreen.showMessage("Tu dong luu tru");
	}

	private static void openPrizeStore() {
		GameScreen.startScreen(5);
		forceStop = false;
		autoStop = false;
	}

	/**
	 * With true, the next picking-mode update awards pendingIndex through settle(true); with
	 * false, it only clears forceStop.
	 */
	public static void armAutoStop(boolean stopAutomatically) {
		forceStop = true;
		autoStop = stopAutomatically;
	}

	public final void update() {
		// A confirmation is open. Mask 327680 accepts and mask 131072 backs out through
		// settle(false); any other input returns with the dialog still open.
		if (this.confirmPending) {
			if (this.optionMenu.cursor == 0) {
				if (KeyState.isPressed(327680)) {
					// Accepting a spin-again charges getCost and starts a new spin. If money falls
					// short, the result panel is shown again instead.
					int cost = this.getCost();
					if (GameCanvas.game.player.money < cost) {
						GameScreen.showMessage("Tien vang khong du");
						this.resultShown = true;
					} else {
						GameCanvas.game.player.addMoney(-cost);
						this.reset();
					}
				} else if (KeyState.isPressed(131072)) {
					this.settle(false);
				} else {
					return;
				}
			} else if (KeyState.isPressed(327680)) {
				this.confirmPending = false;
				openPrizeStore();
				return;
			} else {
				if (!KeyState.isPressed(131072)) {
					return;
				}

				this.settle(false);
			}

			this.confirmPending = false;
		} else if (this.resultShown) {
			if (TileMap2.getInstance().checkCell(24, 1)) {
				this.optionMenu.handleKeys();
			}

		} else {
			if (TileMap2.getInstance().checkCell(23, 1)) {
				if (this.picking) {
					if (forceStop) {
						forceStop = false;
						if (autoStop) {
							this.resultIndex = this.pendingIndex;
							this.settle(true);
						}
					}

					this.primaryReel.handleKeys();
				} else {
					// At speed s the reel moves when s*spinTicks is a multiple of 8: every tick at
					// speed 8, every 2nd tick at 4, every 4th at 2 and every 8th at 1.
					if (this.spinTicks > 0) {
						if (this.spinSpeed * this.spinTicks % 8 == 0) {
							this.primaryReel.moveNext();
						}

						--this.spinTicks;
						// Each phase covers whole loops. With n slots, speed 8 makes 2n moves,
						// speed 4 makes n moves in 2n ticks and speed 2 makes n moves in 4n ticks,
						// 4n moves in all. The speed 1 phase then makes exactly resultIndex moves;
						// for example, resultIndex 5 gives 40 ticks and 5 moves.
						if (this.spinTicks == 0 && this.spinSpeed != 1) {
							this.spinSpeed /= 2;
							this.spinTicks = this.primaryReel.size() * 8 / this.spinSpeed;
							if (this.spinSpeed == 1) {
								this.resultIndex = GameUtils.nextRandom(this.primaryReel.size());
								this.spinTicks = this.resultIndex * 8 / this.spinSpeed;
							}
						}
					} else {
						// Reached on the update after the last tick, or at once when resultIndex
						// is 0.
						this.settle(true);
					}
				}

			}
		}
	}

	private int getCost() {
		// The index is the number of prizes taken minus one. After the first prize 23 slots
		// remain, giving index 0 and cost 1000; after three prizes 21 remain, giving cost 5000, or
		// 25000 when premium.
		int cost = COST[24 - this.slotIds.length - 1];
		if (this.premium) {
			cost *= 5;
		}

		return cost;
	}

	/**
	 * Runs once until resultShown is cleared again. With takeWinner it records and awards the slot
	 * at resultIndex. When no slots remain, the menu is fixed on option 2 with both directions
	 * locked.
	 */
	private void settle(boolean takeWinner) {
		if (!this.resultShown) {
			this.resultShown = true;
			if (takeWinner) {
				this.winnerPacked = this.slotIds[this.resultIndex];
				this.awardSlot(this.resultIndex);
			}

			TileMap2.getInstance().clearCell(24, 1);
			if (this.slotIds.length > 0) {
				this.optionMenu.rewind();
			} else {
				this.optionMenu.moveTo(2);
				this.optionMenu.lockPrev = true;
				this.optionMenu.lockNext = true;
			}

		}
	}

	/**
	 * The message depends on the option menu cursor: 0 shows the spin cost and current money, and
	 * any other value shows the store prompt.
	 */
	private void showConfirm() {
		String message;
		String title;
		this.confirmPending = true;
		if (this.optionMenu.cursor == 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Tiep tuc quay can tieu phi ");
			buffer.append(this.getCost());
			buffer.append("Tien vang \n");
			buffer.append("Tien vang: [c:C0FF]").append(GameCanvas.game.player.money);
			title = "Tieu phi xac nhan";
			message = buffer.toString();
		} else {
			title = "Tieu phi xac nhan";
			message = "Truc tiep chon trang bi, xac nhan mo Cua hang?";
		}

		HudPainter.showTitle(title, message);
	}

	/**
	 * Draws the reel with the name and stat rows of the slot under the cursor, then the result
	 * panel for winnerPacked, then the confirmation title on top.
	 */
	public final void render(Painter painter) {
		TileMap2.getInstance().drawRow(painter, 23);
		if (TileMap2.getInstance().checkCell(23, 1) && this.primaryReel.size() > 0) {
			this.primaryReel.paint(painter);
			short kind = (short)(this.slotIds[this.primaryReel.cursor] >> 16 & '\uffff');
			short id = (short)(this.slotIds[this.primaryReel.cursor] & '\uffff');
			int color = 16777215;
			String name;
			switch(kind) {
			case 0:
				name = GameData.mapNames[id][0];
				break;
			default:
				name = GameData.itemNames[id][0];
				color = HudPainter.colors[kind - 1];
			}

			TileMap2.getInstance().drawTextAligned(painter, name, color, 23, 26, 33);
			// Stat rows cover indices 0, 1, 6, 8 and 2 to 5. Index 7 is left out, matching
			// UnitStore.generateStats, which never gives stat 7 a bonus.
			this.renderRow(painter, 27, 0);
			this.renderRow(painter, 28, 1);
			this.renderRow(painter, 29, 6);
			this.renderRow(painter, 30, 8);

			for(int i = 0; i < 4; ++i) {
				this.renderRow(painter, 31 + i, 2 + i);
			}
		}

		if (this.resultShown) {
			TileMap2.getInstance().drawRow(painter, 24);
			if (TileMap2.getInstance().checkCell(24, 1)) {
				TileMap2.getInstance().drawTextAligned(painter, "Ban da dat duoc", 16777215, 24, 5, 40);
				short kind = (short)(this.winnerPacked >> 16 & '\uffff');
				short id = (short)(this.winnerPacked & '\uffff');
				int color = 16777215;
				String name;
				if (kind == 0) {
					short icon = GameData.mapStats[id][GameData.MAP_0];
					name = GameData.mapNames[id][0];
					TileMap2.getInstance().drawIcon(painter, icon, 24, 6);
				} else {
					name = GameData.itemNames[id][0];
					color = HudPainter.colors[kind - 1];
					HudPainter.drawEquipColor(painter, id, (byte)(kind - 1), 24, 6);
				}

				TileMap2.getInstance().drawTextAligned(painter, name, color, 24, 7, 36);
				this.optionMenu.paint(painter);
			}
		}

		if (this.confirmPending) {
			HudPainter.drawTitle(painter);
		}

	}

	/**
	 * Both fields point at the player's levelStats array, so every row shows zero change until
	 * onFocus sets a preview.
	 */
	private void snapshotState() {
		this.currentStats = GameCanvas.game.player.levelStats;
		this.previewStats = this.currentStats;
	}

	private void renderRow(Painter painter, int row, int stat) {
		HudPainter.drawStatDelta(painter, 23, row, this.currentStats[stat], this.previewStats[stat], true);
	}

	/**
	 * Static accessors used by the anonymous listeners.
	 */
	public static int[] getSlotIds(SlotGame game) {
		return game.slotIds;
	}

	public static ListCursor getPrimaryReel(SlotGame game) {
		return game.primaryReel;
	}

	public static void refreshState(SlotGame game) {
		game.snapshotState();
	}

	public static int[] setPreviewStats(SlotGame game, int[] stats) {
		game.previewStats = stats;
		return stats;
	}

	public static short[][] getSlotParams(SlotGame game) {
		return game.slotParams;
	}

	public static boolean isPicking(SlotGame game) {
		return game.picking;
	}

	public static int setPendingIndex(SlotGame game, int index) {
		game.pendingIndex = index;
		return index;
	}

	public static void openConfirm(SlotGame game) {
		game.showConfirm();
	}

	public static String[] getLabels() {
		return OPTION_LABELS;
	}

	public static ListCursor getOptionMenu(SlotGame game) {
		return game.optionMenu;
	}

	public static void pickDirectly(SlotGame game) {
		game.startPicking();
	}

	public static boolean setResultShown(SlotGame game, boolean value) {
		game.resultShown = value;
		return value;
	}
}

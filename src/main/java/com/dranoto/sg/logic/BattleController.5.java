package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.HitArea2;

/**
 * Holds the battle menu and list state, and turns key and touch input into numbered commands sent
 * through sender. Every heroes[targetIndex] access needs targetIndex within 0 to 9 and a non-null
 * entry.
 */
public final class BattleController {

	public static String currentTitle = "";
	public static boolean paused = false;
	public static boolean isReady = false;
	public static String statusText = "";
	public static Bitmap backdrop = null;
	public static String startUrl = "http://server.example/sanguo_main/StartSF";
	public String gameTag;
	public int goldAmount;
	public int inputEnabled;
	public int listSize;
	public int hasTicket;
	public int pendingAction;
	public int modeFlag;
	public int menuState;
	public int posY;
	public int cursor;
	public boolean needRedraw;
	public boolean needsUpdate;
	public byte actionType;
	public byte chatState;
	public short repaintFlag;
	public short actorIndex;
	public short menuIndex;
	public short skillIndex;
	// 0 = main menu, 1 = attack target, 2 = skill list, 3 = skill target, 4 = item target, 5 = ally target
	public short rowCursor;
	public short selectedItem;
	public short targetIndex;
	public short activeBonusCount;
	public short itemCount;
	public int endTurnFlag;
	public short dialogCount;
	public short dialogIndex;
	public short battleState;
	public short viewOffset;
	public int animFrame;
	public int payAmount;
	public short fightPhase;
	public int leftEnabled;
	public int drawPhase;
	public int leftState;
	public int rightState;
	public short animStop;
	public short animLength;
	public int useAmount;
	public String lastMessage = "";
	public Bitmap[] bitmapCache = new Bitmap[303];
	public HitArea2[] hitAreas = new HitArea2[200];
	public HeroData[] heroes = new HeroData[10];
	public HitArea[] hitAreas2 = new HitArea[10];
	// bits set here disable the matching main menu option
	public int flagMask = 0;
	public byte[][] dialogTexts = new byte[12][];
	public GameController sender;

	/**
	 * Moves the selection down one step for the current rowCursor mode, or advances the animation
	 * frame on the list screen.
	 */
	private void tickBattle() {
		if (this.battleState == 1 && this.cursor > 10) {
			switch (this.rowCursor) {
			case 0:
				switch (this.fightPhase) {
				case 0:
					if (this.menuIndex < 6) {
						this.menuIndex++;
					}
					// Skips disabled options moving down. Bit 1 << n disables option n, so option
					// 3 uses 0x8. If countMenuOptions finds nothing past the skip, the index falls
					// back to the option above and the chain stops.
					if (this.menuIndex == 1 && (this.activeBonusCount == 0 || (this.flagMask & 0x2) > 0)) {
						this.menuIndex = 2;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 0;
							break;
						}
					}
					if (this.menuIndex == 2 && (this.itemCount == 0 || (this.flagMask & 0x4) > 0)) {
						this.menuIndex = 3;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 1;
							break;
						}
					}
					if (this.menuIndex == 3 && (this.flagMask & 0x8) > 0) {
						this.menuIndex = 4;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 2;
							break;
						}
					}
					// Options 4 and 5 exist only when actorIndex is 6.
					if (this.menuIndex == 4 && (this.actorIndex != 6 || (this.flagMask & 0x10) > 0)) {
						this.menuIndex = 5;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 3;
							break;
						}
					}
					if (this.menuIndex == 5 && (this.actorIndex != 6 || (this.flagMask & 0x20) > 0)) {
						this.menuIndex = 6;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 4;
							break;
						}
					}
					if (this.menuIndex == 6 && (this.flagMask & 0x40) > 0) {
						this.menuIndex = 5;
					}
					break;
				case 1:
					if (this.menuIndex < 6) {
						this.menuIndex++;
					}
					// The confirm box in phase 1 has only options 0 and 1.
					if (this.menuIndex > 1) {
						this.menuIndex = 1;
					}
					break;
				default:
					break;
				}
				this.repaintFlag = 1;
				break;
			case 1:
			case 3:
				moveSelectionDown(0);
				break;
			case 2:
				// skillIndex may reach activeBonusCount, one past the last skill. That extra row
				// is the back entry that handleActionMenu treats as a return to the main menu.
				if (this.skillIndex < this.activeBonusCount) {
					this.skillIndex++;
				}
				break;
			case 4:
			case 5:
				moveGridDown(0);
				break;
			default:
				break;
			}
		} else if (this.battleState == 2 && this.inputEnabled == 1 && this.menuState == 1) {
			// Frames advance to at most animLength + 5 and jump back to 6 on reaching animStop.
			// For example, animLength 4 and animStop 9 give 6, 7, 8, then 6 again.
			if (this.animFrame < this.animLength + 6 - 1) {
				this.animFrame++;
				if (this.animFrame == this.animStop) {
					this.animFrame = 6;
				}
			}
			this.posY = 1;
		}
	}

	/**
	 * Sub menus 1, 2 and 4 return to the main menu; 3 and 5 return to the skill list. The target
	 * resets to the first available slot from 0 to 5, or to 0 if none is available.
	 */
	private void resetSelection() {
		int i = 0;
		switch (this.rowCursor) {
		case 1:
			this.rowCursor = 0;
			this.targetIndex = 0;
			for (; i < 6; i++) {
				if (isHeroAvailable(i) != 0) {
					this.targetIndex = (short) i;
					break;
				}
			}
			this.repaintFlag = 1;
			break;
		case 2:
			this.rowCursor = 0;
			this.targetIndex = 0;
			for (; i < 6; i++) {
				if (isHeroAvailable(i) != 0) {
					this.targetIndex = (short) i;
					break;
				}
			}
			this.repaintFlag = 1;
			break;
		case 3:
			this.rowCursor = 2;
			this.targetIndex = 0;
			for (; i < 6; i++) {
				if (isHeroAvailable(i) != 0) {
					this.targetIndex = (short) i;
					break;
				}
			}
			this.repaintFlag = 1;
			break;
		case 4:
			this.rowCursor = 0;
			this.targetIndex = 0;
			for (; i < 6; i++) {
				if (isHeroAvailable(i) != 0) {
					this.targetIndex = (short) i;
					break;
				}
			}
			this.repaintFlag = 1;
			break;
		case 5:
			this.rowCursor = 2;
			this.targetIndex = 0;
			for (; i < 6; i++) {
				if (isHeroAvailable(i) != 0) {
					this.targetIndex = (short) i;
					break;
				}
			}
			this.repaintFlag = 1;
			break;
		default:
			break;
		}
	}

	public final void requestUnitDetail() {
		this.sender.dispatchCommand(505, this.heroes[targetIndex].unitId, 0, 0, 0, 0, "", "", "", 1);
	}

	final void sendPageRequest() {
		this.sender.dispatchCommand(559, this.goldAmount, this.listSize + 1, 0, 0, 0, "", "", "", 1);
	}

	/**
	 * Confirms the current selection. The third argument of command 508 selects the action: 1
	 * attack, 2 skill with selectedItem, 3 with useAmount, and 4, 5 and 6 from the main menu
	 * options.
	 */
	private void handleActionMenu() {
		if (this.battleState == 1 && this.cursor > 10) {
			if (this.fightPhase != 0 && this.fightPhase != -1) {
				if (this.fightPhase == 1) {
					switch (this.menuIndex) {
					case 0:
						if (this.battleState == 1 && this.rowCursor == 0) {
							this.endTurnFlag = 1;
							this.fightPhase = 2;
						}
						break;
					case 1:
						this.fightPhase = 0;
						this.menuIndex = 0;
						break;
					default:
						break;
					}
				} else if ((this.fightPhase == 2 || this.fightPhase == 4) && this.battleState == 1 && this.rowCursor == 0) {
					this.endTurnFlag = 1;
				}
			} else {
				switch (this.rowCursor) {
				case 0:
					switch (this.menuIndex) {
					case 0:
						this.rowCursor = 1;
						break;
					case 1:
						if (this.activeBonusCount != 0) {
							this.rowCursor = 2;
						}
						break;
					case 2:
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 6,
								this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					case 3:
						this.useAmount = 0;
						this.sender.dispatchCommand(700, 0, 0, 0, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					case 4:
						if (this.actorIndex == 6) {
							this.menuIndex = 4;
							this.sender.dispatchCommand(705, 0, 0, 0, 0, 0, "", "", "", 1);
							this.repaintFlag = 1;
						}
						break;
					case 5:
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 4,
								this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					case 6:
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 5,
								this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					default:
						break;
					}
					break;
				case 1:
					this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 1,
							this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
					break;
				case 2:
					// The row after the last skill is the back entry.
					if (this.skillIndex >= this.activeBonusCount) {
						this.rowCursor = 0;
						this.skillIndex = 0;
						break;
					}
					this.selectedItem = this.heroes[this.actorIndex].skills[this.skillIndex];
					// these skills target allies, the rest target enemies
					if (this.selectedItem != 6 && this.selectedItem != 7 && this.selectedItem != 15
							&& this.selectedItem != 16 && this.selectedItem != 18 && this.selectedItem != 19) {
						this.rowCursor = 3;
						break;
					}
					// Ally targets start at slot 6. Slots 0 to 5 are the enemy side.
					this.rowCursor = 5;
					this.targetIndex = 6;
					break;
				case 3:
					this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
							this.heroes[targetIndex].unitKey, this.selectedItem, 0, "", "", "", 1);
					break;
				case 4:
					// Nothing is sent until an amount has been chosen, but the view still
					// repaints.
					if (this.useAmount > 0) {
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 3,
								this.heroes[targetIndex].unitKey, this.useAmount, 0, "", "", "", 1);
					}
					this.repaintFlag = 1;
					break;
				case 5:
					this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
							this.heroes[targetIndex].unitKey, this.selectedItem, 0, "", "", "", 1);
					this.repaintFlag = 1;
					break;
				default:
					break;
				}
			}
			this.repaintFlag = 1;
		}
	}

	/**
	 * Unlike resetSelection, this also clears menuIndex and passes fightPhase as the sixth
	 * argument.
	 */
	public final void resetToFirstUnit() {
		this.targetIndex = 0;
		for (int i = 0; i < 6; i++) {
			if (isHeroAvailable(i) != 0) {
				this.targetIndex = (short) i;
				break;
			}
		}
		this.rowCursor = 0;
		this.menuIndex = 0;
		this.repaintFlag = 1;
		this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 1,
				this.heroes[targetIndex].unitKey, 0, this.fightPhase, "", "", "", 1);
	}

	private void onTouch2(int x, int y) {
		int areaIndex = 0;
		// Below y 235 is the bottom bar, except in state 9, where the dialog buttons handle that
		// area.
		if (y > 235 && this.battleState != 9) {
			if (this.inputEnabled == 1) {
				if (x >= 20 && x <= 44 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(560, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 72 && x <= 96 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(561, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 124 && x <= 148 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(562, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 176 && x <= 200 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(563, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
				}
				// page buttons: first, previous, action, next, toggle
				if (x > 23 && x < 50 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					this.sender.dispatchCommand(596, 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
				} else if (x > 60 && x < 78 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					// The previous page never goes below 1. listSize 1 gives 1, and listSize 5
					// gives 4.
					this.sender.dispatchCommand(596, this.listSize - 1 > 0 ? this.listSize - 1 : 1, this.goldAmount,
							0, 0, 0, "", "", "", 1);
				} else if (x > 98 && x < 121 && y > 258 && y < 293) {
					switch (this.menuState) {
					case 1:
						if (this.battleState == 2) {
							this.pendingAction = 1;
							sendPageRequest();
							this.needsUpdate = true;
						}
						break;
					case 2:
						this.pendingAction = 1;
						break;
					default:
						break;
					}
				} else if (x > 142 && x < 160 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					this.sender.dispatchCommand(596, this.listSize + 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
				} else if (x > 180 && x < 207 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					// Any menuState other than 1 toggles to 1.
					if (this.menuState == 1) {
						this.menuState = 2;
					} else {
						this.menuState = 1;
					}
					this.needRedraw = true;
				}
				if (x >= 167 && x <= 232 && y >= 291 && y <= 315) {
					this.sender.dispatchCommand(564, 0, 0, 0, 0, 0, "", "", "", 1);
				}
			} else if (x >= 118 && y >= 235 && y <= 265) {
				// Tabs from right to left: x 206 and up, 177 to 205, 148 to 176, and 118 to 147.
				// needsUpdate is set only when the tab changes.
				if (x > 205) {
					if (this.chatState != 0) {
						this.chatState = 0;
						this.needsUpdate = true;
					}
				} else if (x > 176) {
					if (this.chatState != 5) {
						this.chatState = 5;
						this.needsUpdate = true;
					}
				} else if (x > 147) {
					if (this.chatState != 4) {
						this.chatState = 4;
						this.needsUpdate = true;
					}
				} else if (this.chatState != 1) {
					this.chatState = 1;
					this.needsUpdate = true;
				}
			}
		} else {
			if (this.battleState == 1 && this.cursor > 10) {
				// back button in the sub menus
				if ((this.rowCursor == 1 || this.rowCursor == 2 || this.rowCursor == 3 || this.rowCursor == 4
						|| this.rowCursor == 5) && x < 50 && y >= 210 && y <= 235) {
					resetSelection();
					return;
				}
				if (this.fightPhase != 0 && this.fightPhase != -1) {
					if (this.fightPhase == 1) {
						if (x >= 89 && x <= 154 && y >= 105 && y <= 130) {
							if (this.battleState == 1 && this.rowCursor == 0) {
								this.endTurnFlag = 1;
								this.fightPhase = 2;
							}
							return;
						}
						if (x < 91 || x > 152 || y < 144 || y > 167) {
							return;
						}
						this.fightPhase = 0;
						this.menuIndex = 0;
					} else {
						// In phases other than 1 and 2, any tap ends the turn when on the main
						// menu.
						if (this.fightPhase != 2) {
							if (this.battleState == 1 && this.rowCursor == 0) {
								this.endTurnFlag = 1;
							}
							return;
						}
						// In phase 2 only this box returns to phase 1; any other tap ends the
						// turn.
						if (x < 197 || x > 236 || y < 212 || y > 236) {
							if (this.battleState == 1 && this.rowCursor == 0) {
								this.endTurnFlag = 1;
							}
							return;
						}
						this.fightPhase = 1;
						this.menuIndex = 0;
					}
				} else {
					switch (this.rowCursor) {
					case 0:
						// The two option columns alternate in 25 px boxes on a 32 px step: left x
						// 80 to 115 at y 84, 116, 148 and 180; right x 117 to 154 at y 100, 132
						// and 164. x 116 hits neither column.
						if (x >= 80 && x < 116 && y >= 84 && y <= 109) {
							if ((this.flagMask & 0x1) <= 0) {
								this.menuIndex = 0;
								this.rowCursor = 1;
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 100 && y <= 125) {
							if ((this.flagMask & 0x2) <= 0 && this.activeBonusCount != 0) {
								this.menuIndex = 1;
								this.rowCursor = 2;
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 116 && y <= 141) {
							if ((this.flagMask & 0x4) <= 0 && this.itemCount != 0) {
								this.menuIndex = 2;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 6,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 132 && y <= 157) {
							if ((this.flagMask & 0x8) <= 0) {
								this.menuIndex = 3;
								this.useAmount = 0;
								this.sender.dispatchCommand(700, 0, 0, 0, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 148 && y <= 173) {
							if ((this.flagMask & 0x10) <= 0 && this.actorIndex == 6) {
								this.menuIndex = 4;
								this.sender.dispatchCommand(705, 0, 0, 0, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 164 && y <= 189) {
							if ((this.flagMask & 0x20) <= 0 && this.actorIndex == 6) {
								this.menuIndex = 5;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 4,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 180 && y <= 205) {
							if ((this.flagMask & 0x40) <= 0) {
								this.menuIndex = 6;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 5,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x >= 199 && x < 240 && y >= 215 && y <= 236) {
							// This branch only runs in phase 0 or -1. Phase -1 ends the turn at
							// once, while phase 0 opens the confirm box first.
							if (this.fightPhase == -1) {
								this.endTurnFlag = 1;
								return;
							}
							if (this.fightPhase == 0) {
								this.fightPhase = 1;
								this.menuIndex = 0;
								break;
							}
						}
						return;
					case 1:
					case 3:
						if (x > 90 && y > 110 && x < 150 && y < 190) {
							handleActionMenu();
							return;
						}
						for (int i = 0; i < 6; i++) {
							if (heroes[i].slotIndex >= 0 && heroes[i].hp > 0 && x >= heroes[i].x && x <= heroes[i].x + 30
									&& y >= heroes[i].y && y <= heroes[i].y + 35) {
								// The first tap on a hero selects it; a second tap on the same
								// hero sends the action.
								if (this.targetIndex != i) {
									this.targetIndex = (short) i;
								} else if (this.rowCursor == 1) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 1,
											this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								} else {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
											this.heroes[targetIndex].unitKey, this.selectedItem, 0, "", "", "", 1);
								}
								this.repaintFlag = 1;
							}
						}
						return;
					case 2:
						if (x >= 82 && x <= 156 && y >= 107 && y <= 198) {
							// The bound is activeBonusCount + 1 to include the back entry, whose
							// itemId is 0. Scanning stops at the first null area or one with left
							// == 0.
							for (; areaIndex < this.activeBonusCount + 1 && this.hitAreas[areaIndex] != null
									&& this.hitAreas[areaIndex].left != 0; areaIndex++) {
								if (x >= this.hitAreas[areaIndex].left && x <= this.hitAreas[areaIndex].right
										&& y >= this.hitAreas[areaIndex].top && y <= this.hitAreas[areaIndex].bottom) {
									if (this.hitAreas[areaIndex].itemId == 0) {
										this.rowCursor = 0;
										this.skillIndex = 0;
										return;
									}
									this.selectedItem = (short) this.hitAreas[areaIndex].itemId;
									// The same ally skill list as in handleActionMenu. The two
									// lists must stay in step.
									if (this.selectedItem != 6 && this.selectedItem != 7 && this.selectedItem != 15
											&& this.selectedItem != 16 && this.selectedItem != 18 && this.selectedItem != 19) {
										this.rowCursor = 3;
										return;
									}
									this.rowCursor = 5;
									this.targetIndex = 6;
									return;
								}
							}
							return;
						}
						return;
					case 4:
					case 5:
						if (x > 90 && y > 110 && x < 150 && y < 190) {
							handleActionMenu();
							return;
						}
						for (int i = 6; i < 10; i++) {
							// Slot 6 is accepted even when not available. Here a single tap sends
							// at once.
							if (heroes[i].slotIndex >= 0 && (isHeroAvailable(i) != 0 || i == 6) && x >= heroes[i].x
									&& x <= heroes[i].x + 30 && y >= heroes[i].y && y <= heroes[i].y + 35) {
								if (this.rowCursor == 4 && this.useAmount > 0) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 3,
											this.heroes[targetIndex].unitKey, this.useAmount, 0, "", "", "", 1);
								} else if (this.rowCursor == 5) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
											this.heroes[targetIndex].unitKey, this.selectedItem, 0, "", "", "", 1);
								}
								this.repaintFlag = 1;
							}
						}
						return;
					default:
						return;
					}
				}
			} else {
				if (this.battleState == 2 && this.menuState == 1 && this.inputEnabled == 1) {
					for (int i = 0; i < 10; i++) {
						if (x > this.hitAreas2[i].left && x < this.hitAreas2[i].right
								&& y > this.hitAreas2[i].top && y < this.hitAreas2[i].bottom) {
							this.animFrame = this.hitAreas2[i].index;
							this.posY = 1;
						}
					}
					return;
				}
				// Dialog taps are ignored until cursor passes 20.
				if (this.battleState != 9 || this.cursor <= 20) {
					return;
				}
				if (this.dialogIndex < this.dialogCount) {
					int length = this.dialogTexts[this.dialogIndex].length;
					String str = "";
					// Only entries shorter than 3 bytes are decoded, with the platform default
					// charset. A "1" entry loads a script pair instead of being shown as a line.
					if (length < 3) {
						str = new String(this.dialogTexts[this.dialogIndex]);
					}
					// The ticket script takes priority over the default pair when hasTicket is
					// nonzero.
					if (this.hasTicket != 0 && length < 3 && str.equals("1")) {
						loadScriptPair(LogicConstants.ticketScriptText, LogicConstants.ticketScriptText, 595,
								this.goldAmount, 1);
						this.dialogIndex++;
						this.needRedraw = true;
						return;
					}
					if (length < 3 && str.equals("1")) {
						loadScriptPair(LogicConstants.defaultScriptTitle, LogicConstants.defaultScriptBody, 4168, 0, 0);
						this.dialogIndex++;
						this.needRedraw = true;
						return;
					}
					// Taps on the bottom buttons while dialog lines remain are remembered, not
					// sent; they fire on the first tap after the last line.
					if (x >= 0 && x <= 76 && y >= 291 && y <= 320 && this.leftEnabled == 1) {
						this.leftState = 1;
					} else if (x >= 164 && x <= 240 && y >= 291 && y <= 320 && this.payAmount > 0
							&& this.drawPhase == 1) {
						this.rightState = 1;
					}
					loadScript(this.dialogTexts[this.dialogIndex]);
					this.dialogIndex++;
					return;
				}
				// A tap armed during the dialog (state 1) fires here even if this tap lands
				// outside the button. State 2 marks a request already sent.
				if (x >= 0 && x <= 76 && y >= 291 && y <= 320 && this.leftEnabled == 1 || this.leftState == 1) {
					this.actionType = 1;
					this.sender.dispatchCommand(4168, 0, 0, 0, 0, 0, "", "", "", 1);
					this.leftState = 2;
				} else if (x >= 164 && x <= 240 && y >= 291 && y <= 320 && this.payAmount > 0 && this.drawPhase == 1
						|| this.rightState == 1) {
					this.actionType = 3;
					this.sender.dispatchCommand(500, this.payAmount, 0, 0, 0, 0, "", "", "", 1);
					this.rightState = 2;
				} else if (this.rightState != 2 && this.leftState != 2) {
					this.actionType = 2;
					this.sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
				} else {
					this.rightState = -1;
					this.leftState = -1;
				}
			}
			this.repaintFlag = 1;
		}
	}
}

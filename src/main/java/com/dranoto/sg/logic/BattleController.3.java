package com.dranoto.sg.logic;
import com.dranoto.sg.model.BattleSlot;
import com.dranoto.sg.model.HitArea2;
import com.dranoto.sg.model.Inventory;
import com.dranoto.sg.model.ChatMessage;
import com.dranoto.sg.connection.Config;

/**
 * Turns taps and cursor keys on the battle screen into commands sent through sender, using fixed
 * screen coordinates.
 */
public final class BattleController {
    public static String lastMessage = "";
    public static boolean globalFlag = false;
    public int rowIndex;
    public int altTargetField;
    public int pageIndex;
    public int accountIndex;
    public int actionArg;
    /**
     * -1 means nothing is selected. The side buttons use -3, -6 and -8.
     */
    public short selectedIndex;
    public byte[] pendingPacket;
    public int hasReserve;
    public short phase;
    public int pendingCode;
    public int pendingArg1;
    public int pendingArg2;
    public int pendingArg3;
    public int pendingArg4;
    public int pendingArg5;
    public String gameTag;
    public byte actionFlag;
    public int inputText;
    public int currentTab;
    public boolean needRedraw;
    public boolean cursorMoved;
    public boolean needsUpdate;
    /**
     * Values 1, 2, 3 and 5 are live footer actions, and each is multiplied by 10 once used.
     */
    public short footerCount;
    /**
     * This is the row height for touch lists on tabs 2 to 4, and 0 turns list hits off.
     */
    public short scrollStep;
    /**
     * This is the cursor position in the current tab. On tab 1, 0..9 is a skill's left entry, 10
     * plus the slot index is its right entry, and -9 is the reserve entry. -1 means no cursor, and
     * other negatives such as -5 and -8 mark actions outside the lists.
     */
    public byte actionType;
    public byte skillCount;
    public byte buildingCount;
    public byte flagCount;
    public byte slotLimit;
    public byte flags;
    public byte armed;
    public short posX;
    public byte chatState;
    public short currentStage;
    public String bodyText = "";
    public String extraText = "";
    public String nameA = null;
    public String nameB = null;
    public String nameC = null;
    public String currentKey = null;
    public String labelText = null;
    public boolean busy = false;
    public byte battleType = 0;
    public byte errorCode = 0;
    /**
     * Slot arrays must be filled with elements before input is handled, and id 0 marks an empty
     * entry.
     */
    public BattleSlot[] skillSlots = new BattleSlot[12];
    public BattleSlot[] itemSlots = new BattleSlot[12];
    public BattleSlot[] petSlots = new BattleSlot[15];
    public byte[] bagTypes = new byte[6];
    public Inventory inventory = new Inventory();
    public ChatMessage[] messages = new ChatMessage[8];
    public HitArea2[] hitAreas = new HitArea2[200];
    public GameController sender;

    /**
     * In the header, the left part enters the map except in stages 700, 705, 561 and 562, and the
     * right part runs the footer action while one is pending. The strip at y 291..315 holds three
     * buttons, and taps elsewhere search the hit areas.
     */
    private void handleTap(int x, int y) {
        short idx;
        if (y < 20) {
            if (x < 150) {
                if (currentStage != 700 && currentStage != 705 && currentStage != 561 && currentStage != 562) {
                    enterMap();
                    selectedIndex = -1;
                }
            } else if (x >= 180 && footerCount > 0) {
                handleFooterAction();
                selectedIndex = -1;
            }
        } else if (y >= 291 && y <= 315) {
            if (x >= 8 && x <= 75) {
                scrollUpList();
            } else if (x >= 88 && x <= 153) {
                scrollDownList();
            } else if (x >= 167 && x <= 233) {
                goBack();
            }
        } else if (x > 20 && x < 220) {
            // The scan stops at the first null area or the first area with left 0, so areas must
            // be packed from index 0. The first area that contains the tap wins.
            for (idx = 0; idx < 200 && hitAreas[Short.valueOf(idx).intValue()] != null && hitAreas[Short.valueOf(idx).intValue()].left != 0; idx++) {
                if (x >= hitAreas[Short.valueOf(idx).intValue()].left && x <= hitAreas[Short.valueOf(idx).intValue()].right && y >= hitAreas[Short.valueOf(idx).intValue()].top && y <= hitAreas[Short.valueOf(idx).intValue()].bottom) {
                    selectedIndex = idx;
                    handleSelectedItem();
                    return;
                }
            }
        }
    }

    /**
     * Clears the selection and sends the current stage as a command.
     */
    public final void sendCurrentStage() {
        selectedIndex = -1;
        sender.dispatchCommand(currentStage, 0, 0, 0, 0, 0, "", "", "", 1);

    }

    /**
     * In the shown code callers pass only filled slots. commandCode 1 shows the fixed pet script;
     * any other code is sent with the slot's param, and the cursor moves to the pet.
     */
    private void selectPet(int index) {

        if (this.petSlots[index].commandCode == 1) {
            loadScriptPair(GameConstants.specialPetText, GameConstants.specialPetTitle, 9090, 0, 1);
        } else {
            sender.dispatchCommand((int) petSlots[index].commandCode, (int) this.petSlots[index].param, 0, 0, 0, 0, "", "", "", 1);
            actionType = (byte) index;
            this.needRedraw = true;

        }
    }

    // Switches to the next tab that has entries; the last tab is always available
    private void chooseNextTab() {
        int nextTab;

        nextTab = currentTab + 1;
        if (nextTab > 4) {
            nextTab = 1;
        }

        // Cases fall through on purpose. A tab with no entries passes on to the next one, and tab
        // 4 ends the chain. With currentTab 1, no buildings and two flags, the result is 3. From
        // tab 4 the search wraps to 1 and, if it finds nothing, ends back at 4, so setMode is not
        // called.
        switch (nextTab) {
            case 1:
                if (skillCount > 0) {
                    break;
                }

            case 2:
                if (buildingCount > 0) {
                    nextTab = 2;

                    break;
                }

            case 3:
                if (flagCount > 0) {
                    nextTab = 3;

                    break;
                }

            case 4:
                nextTab = 4;
        }

        if (nextTab != currentTab) {
            setMode(nextTab);
        }
    }

    /**
     * Moves the cursor one step back and wraps at the top. On tab 1 the order is left 0, right 0,
     * left 1, right 1 and so on to the last filled slot, then the reserve entry when hasReserve is
     * set, then back to left 0.
     */
    private void moveCursorUp() {
        switch (currentTab) {
            case 1:
                // This is checked before the >0 case so that a right entry steps to the left entry
                // of the same slot.
                if (actionType >= 10) {
                    actionType -= 10;
                    cursorMoved = true;
                } else if (actionType > 0) {
                    actionType -= 1;
                    actionType += 10;
                    cursorMoved = true;
                } else if (actionType == -9) {
                    // Scans slots 10 down to 0 for the last filled one. If no slot has an id,
                    // actionType stays -9.
                    for (byte slot = 10; slot + 0 >= 0; slot -= 1) {
                        if (skillSlots[slot + 0].id != 0) {
                            actionType = (byte) (10 + slot);
                            break;
                        }
                    }
                    cursorMoved = true;
                } else if (actionType == 0) {
                    if (hasReserve != 0) {
                        actionType = -9;
                        cursorMoved = true;
                    } else {
                        int count;
                        for (count = 0; count < 7 && skillSlots[count].id != 0; count += 1) {
                        }
                        // The cursor lands on the right entry of the last filled slot among the
                        // first seven. With three filled slots count is 3 and the cursor lands on
                        // 12.
                        actionType = (byte) (9 + count);
                        cursorMoved = true;
                    }
                }
                break;
            case 2:
                if (actionType > 0) {
                    actionType -= 1;
                    cursorMoved = true;
                } else if (actionType == 0 && buildingCount > 1) {
                    actionType = (byte) (buildingCount - 1);
                    cursorMoved = true;
                }
                break;
            case 3:
                if (actionType > 0) {
                    actionType -= 1;
                    cursorMoved = true;
                } else if (actionType == 0) {
                    int count;
                    for (count = 0; count < 6 && bagTypes[count] != 0; count += 1) {
                    }
                    // Wraps to the last leading non-zero bag type. If bagTypes[0] is 0, this
                    // yields -1.
                    actionType = (byte) (count - 1);
                    cursorMoved = true;
                }
                break;
            case 4:
                if (actionType > 0) {
                    actionType -= 1;
                    cursorMoved = true;
                } else if (actionType == 0) {
                    int count;
                    for (count = 0; count < 15 && petSlots[count].id != 0; count += 1) {
                    }
                    actionType = (byte) (count - 1);
                    cursorMoved = true;
                }
                break;
        }
    }

    /**
     * This is the inverse of moveCursorUp: each step moves to the next entry in the same order and
     * wraps to 0 past the end. Every slot element is expected to be set, and an empty slot is
     * marked by id 0.
     */
    private void moveCursorDown() {
        switch (currentTab) {
            case 1:
                // With no cursor, the first press lands on slot 0 only when that slot is filled.
                if (actionType == -1 && skillSlots[actionType + 1].id != 0) {
                    actionType = 0;
                    cursorMoved = true;
                    break;
                }
                if (actionType >= 0 && actionType < 10 && skillSlots[actionType].id != 0) {
                    actionType += 10;
                    cursorMoved = true;

                } else if (actionType >= 10) {
                    // actionType - 9 is the left entry of the next slot, so from 12 (the right
                    // entry of slot 2) the cursor goes to 3.
                    if (skillSlots[actionType - 9].id != 0) {
                        actionType -= 9;
                        cursorMoved = true;
                    } else if (hasReserve != 0) {
                        actionType = -9;
                        cursorMoved = true;
                    } else {
                        actionType = 0;
                        cursorMoved = true;
                    }
                } else if (actionType == -9) {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
            case 2:
                // The bound keeps actionType + 1 within the 12 itemSlots.
                if (actionType < 11 && itemSlots[(int) (actionType + 1)].id != 0) {
                    actionType += 1;
                    cursorMoved = true;
                } else {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
            case 3:
                if (actionType < 4 && bagTypes[actionType + 1] != 0) {
                    actionType += 1;
                    cursorMoved = true;
                } else {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
            case 4:
                // slotLimit caps how far the cursor can run into petSlots.
                if (actionType < slotLimit - 1 && petSlots[actionType + 1].id != 0) {
                    actionType += 1;
                    cursorMoved = true;
                } else {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
        }
    }

    /**
     * Acts on the cursor entry the same way handleTouchUp acts on a tap on that entry, so keep the
     * two paths in step when changing either. A negative actionType other than -9 does nothing.
     */
    private void confirmSelection() {
        switch (currentTab) {
            case 1:
                if (actionType == -9) {
                    // In battle type 2 the reserve entry is refused with errorCode 10 instead of
                    // opening its script.
                    if (battleType != 2) {
                        loadSpecialScript(pendingPacket);
                    } else {
                        errorCode = 10;
                    }
                } else if (actionType >= 0) {
                    if (actionType < 10) {
                        // For left entries, param 2 sends 715 with -1 except for skill id 2403,
                        // and param 1 sends 713. Other params do nothing.
                        if (skillSlots[actionType].param == 2 && skillSlots[actionType].id != 2403) {
                            sender.dispatchCommand(715, (int) skillSlots[actionType].id, -1, 0, 0, 0, "", "", "", 1);
                        } else if (skillSlots[actionType].param == 1) {
                            sender.dispatchCommand(713, (int) skillSlots[actionType].id, 0, 0, 0, 0, "", "", "", 1);
                        }
                    } else {
                        byte slot = (byte) (actionType - 10);
                        if (skillSlots[slot].param == 2) {
                            clearBuffers();
                            changeState(205);
                            sender.dispatchCommand(205, (int) skillSlots[slot].id, -1, 0, 0, 0, "", "", "", 1);
                            // busy is released only for param-2 skills with a non-zero extraValue.
                            if (skillSlots[slot].param == 2 && skillSlots[slot].extraValue != 0) {
                                busy = false;
                            }
                        } else if (skillSlots[slot].param == 1) {
                            sender.dispatchCommand(500, (int) skillSlots[slot].id, 0, 0, 0, 0, "", "", "", 1);
                            // State 90 is entered only when it is not already current.
                            if (inputText != 90) {
                                changeState(90);
                            }
                        }
                    }

                }
                break;
            case 2:
                if (actionType >= 0 && itemSlots[(int) actionType].id > 0) {
                    // Items are sent by their param. The id only separates filled slots from empty
                    // ones.
                    sender.dispatchCommand(210, (int) itemSlots[(int) actionType].param, 0, 0, 0, 0, "", "", "", 1);
                }
                break;
            case 3:
                if (actionType >= 0) {
                    // Only bag types 1 to 4 and 9 act, and only when that type's inventory count
                    // is non-zero. Type 9 also sends its count.
                    switch (bagTypes[actionType]) {
                        case 1:
                            if (inventory.firstTypeCount != 0) {
                                sender.dispatchCommand(201, (int) bagTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 2:
                            if (inventory.secondTypeCount != 0) {
                                sender.dispatchCommand(201, (int) bagTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 3:
                            if (inventory.thirdTypeCount != 0) {
                                sender.dispatchCommand(201, (int) bagTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 4:
                            if (inventory.fourthTypeCount != 0) {
                                sender.dispatchCommand(201, (int) bagTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 9:
                            if (inventory.ninthTypeCount != 0) {
                                sender.dispatchCommand(201, (int) bagTypes[actionType], (int) inventory.ninthTypeCount, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                    }
                }
                break;
            case 4:
                if (actionType >= 0) {
                    if (petSlots[actionType].commandCode == 1) {
                        loadScriptPair(GameConstants.specialPetText, GameConstants.specialPetTitle, 9090, 0, 1);
                    } else if (petSlots[actionType].id > 0) {
                        sender.dispatchCommand((int) petSlots[actionType].commandCode, (int) petSlots[actionType].param, 0, 0, 0, 0, "", "", "", 1);
                    }
                }
                break;
        }
    }

    private void handleFooterAction() {
        switch (footerCount) {
            case 1:
                sender.dispatchCommand(1023, actionArg, 0, 0, 0, 0, "", "", "", 1);
                // Multiplying by 10 moves the code out of 1, 2, 3 and 5 (1 becomes 10). A repeated
                // tap then matches no case and sends nothing, while footerCount stays positive.
                footerCount *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 2:
                sender.dispatchCommand(1023, actionArg, 0, 0, 0, 0, "", "", "", 1);
                footerCount *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 3:
                sender.dispatchCommand(1171, 0, 0, 0, 0, 0, "", "", "", 1);
                footerCount *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 5:
                sender.dispatchCommand(91, actionArg, 0, 0, 0, 0, "", "", "", 1);
                footerCount *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
        }
    }

    private void returnToMenu() {
        posX = 235;
        armed = 0;
        changeState(65);
    }

    /**
     * Maps a released touch to a zone and checks zones from top to bottom, so the first match
     * wins. Most bounds are exclusive, so taps at y 210 or y 235 hit nothing.
     */
    private void handleTouchUp(int x, int y) {
        if (y < 20) {
            if (x >= 180 && footerCount > 0) {
                handleFooterAction();
            }
        } else if (x < 100 && y > 25 && y < 60) {
            sender.dispatchCommand(1000, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -3;
            actionType = -1;
        } else if (x < 100 && y > 60 && y < 95 && currentTab != 3) {
            sender.dispatchCommand(2072, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -6;
            actionType = -1;
        } else if (actionFlag != 0 && x >= 43 && y >= 130 && x <= 95 && y <= 144 && currentTab != 3) {
            sender.dispatchCommand(3001, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -8;
            actionType = -1;
        } else if (x > 109 && x < 237 && y > 27 && y < 177) {
            int rowBottom = 25;
            int petIndex = 0;
            switch (currentTab) {
                case 1:
                    // The reserve box is checked before the skill columns. In battle type 2 the
                    // tap is consumed without effect.
                    if (hasReserve != 0 && x > 124 && x < 224 && y > 115 && y < 139) {
                        if (battleType != 2) {
                            loadSpecialScript(pendingPacket);
                        }
                        break;
                    }
                    if (x >= 170) {
                        // Right column: each skill row has a main box and a staggered second box
                        int slot = 0;
                        while (slot < skillSlots.length && skillSlots[slot].id != 0) {
                            int boxLeft = 170;
                            if (slot % 2 != 0) {
                                boxLeft = 198;
                            }
                            // A tap that misses the main box (42 wide and 18 high from slot*17+25)
                            // falls back to a strip from boxLeft+13 to boxLeft+29 that reaches 5
                            // pixels above and below the row. For slot 1 the main box is x
                            // 198..240, y 42..59, and the strip is x 211..227, y 37..64.
                            if (x < boxLeft || x > boxLeft + 42 || y < slot * 17 + 25 || y >= slot * 17 + 25 + 18) {
                                if (x < boxLeft + 13) {
                                    slot++;
                                    continue;
                                }
                                boxLeft += 29;
                                if (x > boxLeft || y < slot * 17 + 25 - 5 || y >= slot * 17 + 25 + 23) {
                                    slot++;
                                    continue;
                                }
                            }
                            if (skillSlots[slot].param == 2) {
                                clearBuffers();
                                changeState(205);
                                sender.dispatchCommand(205, (int) skillSlots[slot].id, -1, 0, 0, 0, "", "", "", 1);
                                // The cursor is moved to the right entry so that it matches the
                                // tapped box.
                                actionType = (byte) (slot + 10);
                                if (skillSlots[slot].param == 2 && skillSlots[slot].extraValue != 0) {
                                    busy = false;
                                }
                                break;
                            }
                            if (skillSlots[slot].param == 1) {
                                sender.dispatchCommand(500, (int) skillSlots[slot].id, 0, 0, 0, 0, "", "", "", 1);
                                if (inputText != 90) {
                                    changeState(90);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    short row = 0;
                    // In the left column only the row is tested. Rows are 18 pixels high every 17
                    // pixels from y 25, so neighbouring rows share one pixel and the upper row
                    // wins (y 42 picks row 0).
                    while (row < skillSlots.length && skillSlots[(int) row].id != 0) {
                        if (y >= Short.valueOf(row).intValue() * 17 + 25 && y < (Short.valueOf(row).intValue() * 17 + 25) + 18) {
                            if (skillSlots[(int) row].param == 2 && skillSlots[(int) row].id != 2403) {
                                sender.dispatchCommand(715, (int) skillSlots[(int) row].id, -1, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) Short.valueOf(row).intValue();
                                needRedraw = true;
                            } else if (skillSlots[(int) row].param == 1) {
                                sender.dispatchCommand(713, (int) skillSlots[(int) row].id, 0, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) Short.valueOf(row).intValue();
                                needRedraw = true;
                            }
                            break;
                        }
                        row = (short) (row + 1);
                    }
                    break;
                case 2: {
                    int itemIndex = 0;
                    int itemRowBottom = 25;
                    // The scrollStep check stops a zero row height from looping forever, since the
                    // row bottom would never pass y. Rows start at y 25 and end before 160. With
                    // scrollStep 30 they end at 55, 85, 115 and 145, so four rows of two items can
                    // be hit.
                    while (scrollStep != 0 && scrollStep + itemRowBottom < 160) {
                        itemRowBottom = scrollStep + itemRowBottom;
                        if (y < itemRowBottom) {
                            // An x below 172 picks the left item of the row (index 2r); otherwise
                            // the right item (2r+1) is picked.
                            if (x < 172) {
                                if (itemSlots[itemIndex].id > 0) {
                                    sender.dispatchCommand(210, (int) itemSlots[itemIndex].param, 0, 0, 0, 0, "", "", "", 1);
                                    actionType = (byte) itemIndex;
                                    needRedraw = true;
                                }
                                break;
                            }
                            if (itemSlots[itemIndex + 1].id > 0) {
                                sender.dispatchCommand(210, (int) itemSlots[itemIndex + 1].param, 0, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) (itemIndex + 1);
                                needRedraw = true;
                            }
                            break;
                        }
                        itemIndex += 2;
                    }
                    break;
                }
                case 3: {
                    int bagIndex = 0;
                    // There is one bag per row, using the same row scheme as the item list, and a
                    // zero scrollStep turns hits off.
                    while (scrollStep != 0 && scrollStep + rowBottom < 160) {
                        rowBottom += scrollStep;
                        if (y < rowBottom) {
                            switch (bagTypes[bagIndex]) {
                                case 1:
                                    if (inventory.firstTypeCount != 0) {
                                        sender.dispatchCommand(201, (int) bagTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 2:
                                    if (inventory.secondTypeCount != 0) {
                                        sender.dispatchCommand(201, (int) bagTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 3:
                                    if (inventory.thirdTypeCount != 0) {
                                        sender.dispatchCommand(201, (int) bagTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 4:
                                    if (inventory.fourthTypeCount != 0) {
                                        sender.dispatchCommand(201, (int) bagTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 9:
                                    if (inventory.ninthTypeCount != 0) {
                                        sender.dispatchCommand(201, (int) bagTypes[bagIndex], (int) inventory.ninthTypeCount, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                            }
                            break;
                        }
                        bagIndex++;
                    }
                    break;
                }
                case 4:
                    // Pet grid: three columns per row
                    while (scrollStep != 0 && scrollStep + rowBottom < 160) {
                        rowBottom += scrollStep;
                        if (y < rowBottom) {
                            // Columns split at x 150 and 193, giving indexes 3r, 3r+1 and 3r+2 for
                            // row r. A tap on an empty slot is consumed without trying other rows.
                            if (x < 150) {
                                if (petSlots[petIndex].id > 0) {
                                    selectPet(petIndex);
                                }
                                break;
                            }
                            if (x < 193) {
                                if (petSlots[petIndex + 1].id > 0) {
                                    petIndex++;
                                    selectPet(petIndex);
                                }
                                break;
                            }
                            if (petSlots[petIndex + 2].id > 0) {
                                petIndex += 2;
                                selectPet(petIndex);
                            }
                            break;
                        }
                        petIndex += 3;
                    }
                    break;
                default:
                    break;
            }
        } else if (y > 176 && y < 210) {
            if (x < 60) {
                if (currentTab != 1) {
                    if (skillCount > 0) {
                        setMode(1);
                    }
                }
            } else if (x < 120) {
                if (currentTab != 2) {
                    if (buildingCount > 0) {
                        setMode(2);
                    }
                }
            } else if (x < 180) {
                if (currentTab != 3) {
                    if (flagCount > 0) {
                        setMode(3);
                    }
                }
            } else if (currentTab != 4) {
                setMode(4);
            }
        } else if (y > 210 && y < 235) {
            // The message buttons and action 717 exist only while phase is at most 1 and the
            // battle type is not 3. Otherwise this row replays the pending command.
            if (phase <= 1 && battleType != 3) {
                // This branch does not return, so the message buttons are still tested for the
                // same tap.
                if (x > 178) {
                    actionType = -5;
                    sender.dispatchCommand(717, 0, 0, 0, 0, 0, "", "", "", 1);
                }
                int buttonLeft = 8;
                // There are up to eight buttons, 22 pixels wide every 25 pixels from x 8, so
                // message 2 sits at 58..79. The list ends at the first message whose id is 0 or
                // less.
                for (byte msgIndex = 0; msgIndex < 8 && messages[msgIndex].id > 0; msgIndex += 1) {
                    if (x >= buttonLeft && x <= buttonLeft + 21) {
                        // Builds prefix, CRLF, header, two spaces and content into one buffer
                        byte[] text = new byte[messages[msgIndex].content.length + messages[msgIndex].header.length + GameConstants.chatPrefix.length + 4];
                        // The offsets rely on copyBytes returning the number of bytes written. A
                        // 6-byte prefix, 10-byte header and 20-byte content give a 40-byte buffer.
                        int offset = copyBytes(text, GameConstants.chatPrefix, 0, GameConstants.chatPrefix.length);
                        offset += copyBytes(text, new byte[]{13, 10}, offset, 2);
                        offset += copyBytes(text, messages[msgIndex].header, offset, messages[msgIndex].header.length);
                        offset += copyBytes(text, new byte[]{32, 32}, offset, 2);
                        copyBytes(text, messages[msgIndex].content, offset, messages[msgIndex].content.length);
                        loadScriptPair(text, GameConstants.chatDialogTitle, 1020, messages[msgIndex].id, 0);
                        return;
                    }
                    buttonLeft += 25;
                }
                return;
            }
            if (pendingCode > 0) {
                sender.dispatchCommand(pendingCode, pendingArg1, pendingArg2, pendingArg3, pendingArg4, pendingArg5, "", "", "", 1);
            }
        } else if (y > 235) {
            // The filter buttons split at x 147, 176 and 205 into chat states 1, 4, 5 and 0.
            // needsUpdate is set only when the state changes.
            if (x >= 118 && y >= 235 && y <= 265) {
                if (x > 205) {
                    if (chatState != 0) {
                        chatState = 0;
                        needsUpdate = true;
                    }
                } else if (x > 176) {
                    if (chatState != 5) {
                        chatState = 5;
                        needsUpdate = true;
                    }
                } else if (x > 147) {
                    if (chatState != 4) {
                        chatState = 4;
                        needsUpdate = true;
                    }
                } else if (chatState != 1) {
                    chatState = 1;
                    needsUpdate = true;
                }
                // This is set on every tap in this strip, even when the chat state is unchanged.
                Config.retryCount = (short) 11;
            } else if (x < 80 && y >= 235 && y <= 260) {
                actionType = -8;
                changeState(198);
            } else if (x >= 205 && y >= 275 && chatState != 0) {
                showInputDialog("发言", 1);
            } else {
                // Any other tap below y 235 returns to the menu.
                returnToMenu();
            }
        }
    }
}

package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.model.Formation;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.MenuState;
import com.dranoto.sg.model.ShopItem;
import com.dranoto.sg.model.SkillButton;

/**
 * Holds the state of the battle, chat, shop and setup screens. It turns touches at fixed pixel
 * positions into cursor changes and mainActivity.dispatchCommand calls.
 */
public final class BattleController {

    public static String lastMessage = "";
    public static boolean changed = false;
    public static boolean paused = false;
    public static boolean isReady = false;
    public static String currentTitle = "";
    public static Bitmap backdrop = null;
    public static String serverUrl = "http://mtk.game-server.example/sanguo_main/StartSF";
    public static boolean itemConfirmed = false;
    public static boolean isItemActive = false;
    public static short selectedItemId = 10000;
    public static String appVersion = "";
    public byte sceneFlag;
    public int timerTicks;
    public short selectedIndex;
    public String gameTag;
    public byte viewFlag;
    public byte layerFlag;
    public byte focusFlag;
    public byte promptFlag;
    public int listCount;
    public int frameCount;
    public int listSize;
    public int dialogMode;
    public int inputType;
    public int battleState;
    public int scrollOffset;
    public boolean needRedraw;
    public boolean needsUpdate;
    public short animLength;
    public byte chatMode;
    public short animTick;
    //判断是否有返回操作
    public short pendingRequestId;
    /**
     * These are saved arguments that goBack replays together with pendingRequestId.
     */
    public int requestArg1;
    public int requestArg2;
    public int requestArg3;
    public int requestArg4;
    public int requestArg5;
    public short dialogId;
    public byte selectMode;
    public byte itemCount;
    public byte armed;
    public byte chatState;
    public byte chatFlag;
    public Bitmap iconBitmap;
    public Bitmap iconLeft;
    public Bitmap iconRight;
    public short pageIndex;
    public short pageLimit;
    public short cursor;
    public short dirty;
    public short heroIndex;
    public short statSlot;
    public short slotIndex;
    public short phase;
    public short selectedItem;
    public short rowCursor;
    public short activeBonusCount;
    public short lastHeroFlag;
    public short refreshFlag;
    public short extraSlotA;
    public short battleMode;
    public short animStop;
    public short reserveCount;
    public short extraSlotB;
    public byte extraFlag;
    public int lastSubmode;
    public String titleText = "";
    public String subtitleText = "";
    public String hintText = "";
    public int goldAmount = 0;
    public int menuIndex = 0;
    public String labelText = null;
    public String descriptionText = null;
    public String nameText = null;
    public ShopItem[] itemList = null;
    public Formation[] useSlots = new Formation[3];
    SkillButton[] skillButtons = new SkillButton[40];
    public MenuState menuState = new MenuState();
    /**
     * The main view scans only the first 20 entries, and the list view only the first itemCount.
     */
    public HitArea[] hitAreas = new HitArea[200];
    /**
     * Slots 0..5 are the field and slots 6 and up are the reserve.
     */
    public HeroData[] heroes = new HeroData[10];
    public int flagMask = 0;
    public GameController mainActivity;
    Game_Canvas gameCanvas;


    private void goBack() {
        selectedIndex = -2;
        // Pages 700/705 and 561/562 return to battle state 0x5f and reset the role slots locally,
        // without sending a command.
        if (pageIndex == 700 || pageIndex == 705) {
            battleState = 0x5f;
            phase = 0;
            resetRoleSlots();
            lastSubmode = 0;
            needRedraw = true;
        } else if (pageIndex == 561 || pageIndex == 562) {
            battleState = 0x5f;
            resetRoleSlots();
            needRedraw = true;
            frameCount = 1;
        } else {
            needRedraw = true;
            // A stored request is replayed with its five saved arguments. Without one, the view
            // falls back to the map.
            if (pendingRequestId != 0) {
                mainActivity.dispatchCommand(pendingRequestId, requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, "", "", "", 1);//总转发命令
            } else {
                enterMap();
            }
        }
    }

    private void sendChat(String message) {
        needsUpdate = true;
        int flag = 1;
        // The second command argument is 0 only in battle state 0x41.
        if (battleState == 0x41) {
            flag = 0;
        }
        mainActivity.dispatchCommand(0x104, chatState, flag, 0, 0, 0, message, "", "", 0);
    }


    private void cycleFocusLeft() {
        boolean changedTab = false;
        if (chatFlag == 0) {
            // Going left the order is 0 -> 5 -> 4 -> 1 -> 0. States 2 and 3 are never entered or
            // left here, and nothing moves while chatFlag is nonzero.
            switch (chatState) {
                case 0:
                    chatState = 5;
                    changedTab = true;
                    break;
                case 1:
                    chatState = 0;
                    changedTab = true;
                    break;
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    chatState = 1;
                    changedTab = true;
                    break;
                case 5:
                    chatState = 4;
                    changedTab = true;
            }
            if (changedTab) {
                needsUpdate = true;
            }
        }

    }

    private void cycleFocusRight() {
        boolean changedTab = false;
        if (chatFlag == 0) {
            // Going right the order is 0 -> 1 -> 4 -> 5 -> 0, the reverse of cycleFocusLeft.
            switch (chatState) {
                case 0:
                    chatState = 1;
                    changedTab = true;
                    break;
                case 1:
                    chatState = 4;
                    changedTab = true;
                    break;
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    chatState = 5;
                    changedTab = true;
                    break;
                case 5:
                    chatState = 0;
                    changedTab = true;
            }

            if (changedTab) {
                needsUpdate = true;
            }
        }

    }

    private void handleMainTouch(int x, int y) {
        if (armed != 0) {
            if (y < 20) {
                if (x >= 200 && animLength > 0) {
                    handleAzState();
                }
            } else {
                int index;

                if (y >= 291 && y <= 315) {
                    if (x >= 167 && x <= 233) {
                        if (chatMode == 2) {
                            mainActivity.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                        }

                        onSwipeUp();
                    } else if (x >= 8 && x <= 75) {
                        mainActivity.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                        chatFlag = 1;
                    } else if (x >= 88 && x <= 153 && chatState != 0) {
                        showInputDialog("发言", 1);
                    }
                } else if (y >= 21 && y <= 45 && x >= 118) {
                    // channel tabs along the top
                    if (x > 205) {
                        // From left to right the tabs select channels 1, 4, 5 and 0, which is the
                        // order cycleFocusRight walks. A tap on the current tab does not request
                        // an update.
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
                } else {
                    // The scan stops at the first null entry or one whose left is 0, and never
                    // looks past 20 entries.
                    for (index = 0; index < 20 && hitAreas[index] != null && hitAreas[index].left != 0; ++index) {
                        if (x >= hitAreas[index].left && x <= hitAreas[index].right && y >= hitAreas[index].top && y <= hitAreas[index].bottom) {
                            // Tags index skillButtons, which has 40 entries, so larger tags fall
                            // back to button 0.
                            selectedIndex = (short) hitAreas[index].tag;
                            if (selectedIndex >= 40) {
                                selectedIndex = 0;
                            }

                            mainActivity.dispatchCommand(1020, skillButtons[selectedIndex].id, 0, 0, 0, 0, "", "", "", 1);
                            break;
                        }
                    }
                }
            }
        }

    }

    private void closeMenu() {
        selectedIndex = -1;
        Game_Canvas.clearState();
        enterMap();
    }

    private void handleListTouch(int x, int y) {

        // Dialog 2403 turns off both the top-left back area and the close button.
        if (y < 20 && x < 150 && dialogId != 2403) {
            enterMap();
        } else if (y < 20 && x >= 200 && animLength > 0) {
            handleAzState();
        } else if (x >= 165 && y >= 291 && y <= 315 && dialogId != 2403) {
            closeMenu();
        } else if (y >= 80 && y <= 255) {
            if (selectMode == 0) {
                selectedIndex = 0;
                enterMap();
            } else if (selectMode == 1) {
                selectedIndex = 0;
                mainActivity.dispatchCommand(0xcd, dialogId, -1, 0, 0, 0, "", "", "", 1);
            } else if (selectMode == 2 && y >= 175) {
                for (int i = 0; i < itemCount; ++i) {
                    if (hitAreas[i] != null && x >= hitAreas[i].left && x <= hitAreas[i].right && y >= hitAreas[i].top && y <= hitAreas[i].bottom) {
                        selectedIndex = (byte) i;
                        mainActivity.dispatchCommand(0xcd, dialogId, i, 0, 0, 0, "", "", "", 1);
                        break;
                    }
                }
            }
        }

    }

    private void confirmListSelection() {
        if (selectMode == 0) {
            selectedIndex = 0;
            enterMap();
        } else {
            mainActivity.dispatchCommand(0xcd, dialogId, selectedIndex, 0, 0, 0, "", "", "", 1);
        }
    }

    private void moveDown() {
        boolean moved = true;
        ++cursor;
        // The cursor never passes pageLimit - 1, and a blocked move causes no redraw.
        if (cursor >= pageLimit) {
            --cursor;
            moved = false;
        } else if (cursor - pageIndex * 5 > 4) {
            ++pageIndex;
            cursor = (short) (pageIndex * 5);
            needsUpdate = true;
        }

        if (moved) {
            needRedraw = true;
            animTick = 0;
        }

    }

    private void previousPage() {
        boolean moved = false;
        if (pageIndex > 0) {
            --pageIndex;
            cursor = (short) (pageIndex * 5);
            needsUpdate = true;
            moved = true;
        }

        if (moved) {
            needRedraw = true;
            animTick = 0;
        }

    }

    private void nextPage() {
        boolean moved = false;
        // A next page exists only when its first row is below pageLimit. With pageLimit 12, pages
        // 0..2 are reachable.
        if ((pageIndex * 5 + 5) < pageLimit) {
            ++pageIndex;
            cursor = (short) (pageIndex * 5);
            needsUpdate = true;
            moved = true;
        }

        if (moved) {
            needRedraw = true;
            animTick = 0;
        }

    }

    private void buyItem() {
        // Only items with status above 0 can be bought.
        if (cursor < itemList.length && itemList[cursor].status > 0) {
            if (itemList[cursor].kind == 1) {
                // The static itemConfirmed is cleared whenever a different item id or version is
                // chosen. Choosing the same item again keeps it.
                if (!appVersion.equals(itemList[cursor].version) || selectedItemId != itemList[cursor].itemId) {
                    itemConfirmed = false;
                }
                isItemActive = true;
                selectedItemId = itemList[cursor].itemId;
                appVersion = itemList[cursor].version;
            } else {
                isItemActive = false;
            }
            // The item's url replaces the static serverUrl before the command is sent.
            serverUrl = itemList[cursor].url;
            mainActivity.dispatchCommand(3, itemList[cursor].id, 119, Config.width,
                    Config.height, LogicConstants.retryLimit, "", "", currentTitle, 1);
        }
    }

    private void handleItemTouch(int x, int y) {
        // Any exception while handling the touch, including one from buyItem, is swallowed and
        // ends the touch.
        try {
            int i;
            if (x > 160 && y > 297 && y < 320) {
                openScreen(0);
            } else {
                int index;
                // five rows per page, 32 pixels apart
                for (i = 0; i < 5 && (pageIndex * 5 + i) < pageLimit; ++i) {
                    index = pageIndex * 5 + i;
                    int rowTop = i * 32;
                    // Row i spans y 37 + 32i to 62 + 32i, so row 2 covers 101..126. The first tap
                    // moves the cursor and a second tap on the same row buys.
                    if (index < itemList.length && itemList[index].status > 0 && y >= rowTop + 37 && y <= rowTop + 62) {
                        if (cursor != index) {
                            cursor = (short) index;
                            needRedraw = true;
                            animTick = 0;
                        } else {
                            buyItem();
                        }
                    }
                }

                // The page buttons start at y 200, below the last row's 190, so a row tap never
                // also hits them.
                if (x >= 75 && x <= 169 && y >= 284 && y <= 313) {
                    buyItem();
                } else if (x >= 25 && x <= 89 && y >= 200 && y <= 223) {
                    if (pageIndex > 0) {
                        --pageIndex;
                        cursor = (short) (pageIndex * 5);
                        needsUpdate = true;
                        animTick = 0;
                    }
                } else if (x >= 150 && x <= 214 && y >= 200 && y <= 223) {
                    if (pageIndex * 5 + 5 < pageLimit) {
                        ++pageIndex;
                        cursor = (short) (pageIndex * 5);
                        needsUpdate = true;
                        animTick = 0;
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    private void cycleSelection() {
        ++cursor;
        // Wraps within 0..2, the three useSlots entries that useItem indexes.
        if (cursor > 2) {
            cursor = 0;
        }

        needRedraw = true;
    }

    private void useItem() {
        // An empty slot (id 0 or less) opens screen 50 instead of sending a use command.
        if (useSlots[cursor].id > 0) {
            mainActivity.dispatchCommand(5, useSlots[cursor].id, 0, 0, 0, 0, "119", "", currentTitle, 1);
        } else {
            openScreen(50);
        }

    }

    private void handlePurchaseTouch(int x, int y) {
        if (x > 160 && y > 297 && y < 320) {
            openScreen(0);
        } else if (y >= 38 && y <= 103) {
            if (cursor != 0) {
                cursor = 0;
                needRedraw = true;
            } else {
                useItem();
            }
        } else if (y >= 113 && y <= 178) {
            if (cursor != 1) {
                cursor = 1;
                needRedraw = true;
            } else {
                useItem();
            }
        } else if (y >= 188 && y <= 253) {
            if (cursor != 2) {
                cursor = 2;
                needRedraw = true;
            } else {
                useItem();
            }
        } else if (x >= 75 && x <= 169 && y >= 270 && y <= 305) {
            useItem();
        }

    }

    private void loadIcons() {
        // All three icons are dropped first, so a role outside 1..3 leaves them null.
        if (iconLeft != null) {
            iconLeft = null;
        }

        if (iconBitmap != null) {
            iconBitmap = null;
        }

        if (iconRight != null) {
            iconRight = null;
        }

        // Style 1 uses images 1..3 of the role's set, and any other style uses 4..6.
        if (menuState.style == 1) {
            switch (menuState.role) {
                case 1:
                    iconLeft = loadImage("ws1.sgp", 50, 50);
                    iconBitmap = loadImage("ws2.sgp", 50, 50);
                    iconRight = loadImage("ws3.sgp", 50, 50);
                    break;
                case 2:
                    iconLeft = loadImage("wr1.sgp", 50, 50);
                    iconBitmap = loadImage("wr2.sgp", 50, 50);
                    iconRight = loadImage("wr3.sgp", 50, 50);
                    break;
                case 3:
                    iconLeft = loadImage("yr1.sgp", 50, 50);
                    iconBitmap = loadImage("yr2.sgp", 50, 50);
                    iconRight = loadImage("yr3.sgp", 50, 50);
            }
        } else switch (menuState.role) {
            case 1:
                iconLeft = loadImage("ws4.sgp", 50, 50);
                iconBitmap = loadImage("ws5.sgp", 50, 50);
                iconRight = loadImage("ws6.sgp", 50, 50);
                break;
            case 2:
                iconLeft = loadImage("wr4.sgp", 50, 50);
                iconBitmap = loadImage("wr5.sgp", 50, 50);
                iconRight = loadImage("wr6.sgp", 50, 50);
                break;
            case 3:
                iconLeft = loadImage("yr4.sgp", 50, 50);
                iconBitmap = loadImage("yr5.sgp", 50, 50);
                iconRight = loadImage("yr6.sgp", 50, 50);
        }

    }

    private void decrementOption() {
        switch (cursor) {
            // Style has only the values 0 and 1, so stepping down toggles it just as stepping up
            // does.
            case 2:
                ++menuState.style;
                if (menuState.style > 1) {
                    menuState.style = 0;
                }

                loadIcons();
                break;
            case 3:
                // Role and level wrap within 1..3.
                --menuState.role;
                if (menuState.role <= 0) {
                    menuState.role = 3;
                }

                loadIcons();
                break;
            // Case 4 has no break, but default does nothing. Level changes do not reload icons.
            case 4:
                --menuState.level;
                if (menuState.level <= 0) {
                    menuState.level = 3;
                }
            default:
                break;
        }

        needRedraw = true;
        needsUpdate = true;
    }

    private void incrementOption() {
        switch (cursor) {
            case 2:
                ++menuState.style;
                if (menuState.style > 1) {
                    menuState.style = 0;
                }
                loadIcons();
                break;
            case 3:
                ++menuState.role;
                if (menuState.role > 3) {
                    menuState.role = 1;
                }
                loadIcons();
                break;
            case 4:
                ++menuState.level;
                if (menuState.level > 3) {
                    menuState.level = 1;
                }
            default:
                break;
        }

        needRedraw = true;
        needsUpdate = true;
    }

    private void handleSetupTouch(int x, int y) {
        if (x > 160 && y > 297 && y < 320) {
            openScreen(0);
        } else if (y >= 70 && y <= 95) {
            cursor = 2;
            if (x >= 105 && x <= 139) {
                if (menuState.style != 1) {
                    menuState.style = 1;
                    loadIcons();
                }

                needsUpdate = true;
            } else if (x >= 148 && x <= 179) {
                if (menuState.style != 0) {
                    menuState.style = 0;
                    loadIcons();
                }

                needsUpdate = true;
            }

            needRedraw = true;
        } else if (y >= 103 && y <= 128) {
            cursor = 3;
            if (x >= 83 && x <= 118) {
                if (menuState.role != 1) {
                    menuState.role = 1;
                    loadIcons();
                }

                needsUpdate = true;
            } else if (x >= 126 && x <= 160) {
                if (menuState.role != 2) {
                    menuState.role = 2;
                    loadIcons();
                }

                needsUpdate = true;
            } else if (x >= 167 && x <= 202) {
                if (menuState.role != 3) {
                    menuState.role = 3;
                    loadIcons();
                }

                needsUpdate = true;
            }

            needRedraw = true;
        } else if (y >= 136 && y <= 213) {
            cursor = 4;
            if (y >= 163 && x >= 40 && x <= 90) {
                menuState.level = 1;
                needsUpdate = true;
            } else if (y >= 163 && x >= 100 && x <= 150) {
                menuState.level = 2;
                needsUpdate = true;
            } else if (y >= 163 && x >= 160 && x <= 210) {
                menuState.level = 3;
                needsUpdate = true;
            }

            needRedraw = true;
        } else if (x >= 73 && x < 171 && y >= 280 && y <= 308) {
            // Sends the chosen style, role and level. Cursor 5 moves focus off the option rows.
            mainActivity.dispatchCommand(0x186, menuState.style, menuState.role, menuState.level, 0, 0, hintText, "119", currentTitle, 1);
            cursor = 5;
            needRedraw = true;
        }

    }

    private int isHeroAvailable(int index) {
        int available = 0;
        // A negative id marks an empty slot. A hero without troops is not selectable either.
        if (heroes[index].troops > 0 && heroes[index].id >= 0) {
            available = 1;
        }

        return available;
    }


    public final void resetBattle() {
        int i;
        int aliveCount;
        int slot;
        for (i = 0; i < 10; ++i) {
            // All 10 slots, field and reserve, get hp and mp refilled when occupied.
            if (heroes[i].id >= 0) {
                heroes[i].active = 1;
                heroes[i].hp = heroes[i].maxHp;
                heroes[i].mp = heroes[i].maxMp;
            }
        }

        for (i = activeBonusCount = 0; i < 4; ++i) {
            if (heroes[heroIndex].skillIds[i] > 0) {
                ++activeBonusCount;
            }
        }

        // lastHeroFlag is 1 only when exactly one of the six field slots holds a hero with troops.
        // Other battle modes leave it unchanged.
        if (battleMode == 1 || battleMode == 0 || battleMode == 10) {
            aliveCount = 0;
            for (slot = 0; slot < 6; ++slot) {
                if (heroes[slot].id >= 0 && heroes[slot].troops > 0) {
                    ++aliveCount;
                }
            }

            if (aliveCount == 1) {
                lastHeroFlag = 1;
            } else {
                lastHeroFlag = 0;
            }
        }

        statSlot = 0;
        phase = 0;
        selectedItem = 0;
        slotIndex = 0;
        rowCursor = 0;
        rowCursor = 0;
        extraSlotA = 0;
        extraSlotB = 0;
        extraFlag = 0;
        rowCursor = 0;
        // rowCursor starts on the first available field slot, or stays 0 when there is none.
        for (i = 0; i < 6; ++i) {
            if (isHeroAvailable(i) != 0) {
                rowCursor = (short) i;
                break;
            }
        }

        dirty = 1;
    }

    public final void advanceHero() {
        int i;
        int aliveCount;
        // The search runs from heroIndex + 1 up to reserveCount + 5, so reserveCount 2 reaches
        // slot 7. heroes has 10 entries, so reserveCount must stay at 4 or less.
        if (heroIndex <= reserveCount + 5) {
            boolean found = false;
            int next = heroIndex + 1;

            // look for the next available hero after the current one
            while (true) {
                if (next > reserveCount + 5) {
                    break;
                }

                if (isHeroAvailable(next) != 0 && heroes[next].id >= 0) {
                    heroIndex = (short) next;
                    found = true;
                    break;
                }
                next++;
            }

            if (!found) {
                // heroIndex 6 means no later hero is available; countMenuOptions enables options 4
                // and 5 only in this state.
                heroIndex = 6;
            }

            resetBattle();
        }

        // activeBonusCount is recounted here so it also matches heroIndex when the search above
        // was skipped.
        i = activeBonusCount = 0;
        for (; i < 4; ++i) {
            if (heroes[heroIndex].skillIds[i] > 0) {
                ++activeBonusCount;
            }
        }

        if (battleMode == 1) {
            aliveCount = 0;
            for (i = 0; i < 6; ++i) {
                if (heroes[i].id >= 0 && heroes[i].troops > 0) {
                    ++aliveCount;
                }
            }

            if (aliveCount == 1) {
                lastHeroFlag = 1;
            } else {
                lastHeroFlag = 0;
            }
        }

        // A fresh array, so touch regions built for the previous hero are not hit-tested.
        hitAreas = new HitArea[200];
        refreshFlag = 1;
        dirty = 1;
    }

    // Counts the enabled menu options from the given one on; flagMask bits disable options.
    private int countMenuOptions(int option) {
        // The walk stops at the first enabled option, so the result is 1 when the given option or
        // a later one is enabled and 0 otherwise. Option 1 needs a skill and bit 2 clear, 2 needs
        // lastHeroFlag and bit 4 clear, 3 needs bit 8 clear, 4 and 5 need heroIndex 6, and 6 needs
        // bit 0x40 clear. Values outside 1..6 give 0.
        int count = 1;
        if (option == 1) {
            if (activeBonusCount == 0 || (flagMask & 2) > 0) {
                count = 0;
                option = 2;
            }
        } else {
            count = 0;
        }

        if (option == 2) {
            if (lastHeroFlag != 0 && (flagMask & 4) <= 0) {
                ++count;
            } else {
                option = 3;
            }
        }

        if (option == 3) {
            if ((flagMask & 8) > 0) {
                option = 4;
            } else {
                ++count;
            }
        }

        if (option == 4) {
            if (heroIndex == 6 && (flagMask & 0x10) <= 0) {
                ++count;
            } else {
                option = 5;
            }
        }

        if (option == 5) {
            if (heroIndex == 6 && (flagMask & 0x20) <= 0) {
                ++count;
            } else {
                option = 6;
            }
        }

        if (option == 6 && (flagMask & 0x40) <= 0) {
            ++count;
        }

        if (count <= 0) {
            count = 0;
        }

        return count;
    }

    private void moveSelectionUp(int depth) {
        // depth caps the skipping at animStop steps. Unavailable rows are stepped over, and
        // reaching the top edge while skipping turns the search downward. Once the cap is hit, the
        // cursor can rest on an unavailable row.
        if (depth < animStop) {
            if (rowCursor > 0) {
                --rowCursor;
                if (isHeroAvailable(rowCursor) == 0) {
                    moveSelectionUp(depth + 1);
                }
            } else if (depth != 0) {
                moveSelectionDown(0);
            }

            dirty = 1;
        }

    }

    private void moveSelectionDown(int depth) {
        if (depth < animStop) {
            // Field rows run from 0 to animStop - 1.
            if (rowCursor < animStop - 1) {
                ++rowCursor;
                if (isHeroAvailable(rowCursor) == 0) {
                    moveSelectionDown(depth + 1);
                }
            } else if (depth != 0) {
                moveSelectionUp(0);
            }

            dirty = 1;
        }
    }

    private void moveGridUp(int depth) {
        // Reserve rows run from 6 to reserveCount + 5, so reserveCount 3 gives rows 6..8. Row 6 is
        // kept even when its hero is not available.
        if (depth < reserveCount) {
            if (rowCursor > 6) {
                --rowCursor;
                if (isHeroAvailable(rowCursor) == 0 && rowCursor != 6) {
                    moveGridUp(depth + 1);
                }
            } else if (depth != 0) {
                moveGridDown(0);
            }

            dirty = 1;
        }

    }

    private void moveGridDown(int depth) {
        if (depth < reserveCount) {
            if (rowCursor < reserveCount - 1 + 6) {
                ++rowCursor;
                if (isHeroAvailable(rowCursor) == 0 && rowCursor != 6) {
                    moveGridDown(depth + 1);
                }
            } else if (depth != 0) {
                moveGridUp(0);
            }

            dirty = 1;
        }
    }
}

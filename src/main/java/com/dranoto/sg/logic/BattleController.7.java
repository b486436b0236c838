package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import com.dranoto.sg.model.HitArea2;
import com.dranoto.sg.model.MenuState;

/**
 * Holds the state of every screen as public fields, read and written directly by other classes.
 * The static fields are shared by all instances. onKeyPressed chooses its behaviour from
 * screenKind, inputType, battleState and related fields, so a key's meaning depends entirely on
 * the values those fields hold at the moment of the press.
 */
public final class BattleController {
    public static String lastMessage = "";
    public static boolean changed = false;
    public static String currentTitle = "";
    public static Bitmap backdrop = null;
    public int accountIndex;
    public int selectedSlot;
    public int pageIndex;
    public int listCount;
    public byte statusFlag;
    public int level;
    public short selectedIndex;
    public String gameTag;
    public byte actionFlagAb;
    public byte actionFlagAc;
    public byte actionFlagAd;
    public byte actionFlagAe;
    public int goldAmount;
    public int inputEnabled;
    public int listSize;
    public int targetIndex;
    public int hasTicket;
    public int confirmFlag;
    public int rowIndex;
    public int menuState;
    public int posY;
    public int optionIndex;
    public int inputType;
    public int currentTab;
    public int cursor;
    public int scrollOffset;
    public short cursorAu;
    public boolean needRedraw;
    public boolean needsUpdate;
    public int argBa;
    public int argBb;
    public int argBc;
    public short altCodeBd;
    public int altArgBe;
    public int altArgBf;
    public int altArgBg;
    public int altArgBh;
    public int altArgBi;
    public boolean busy2;
    public byte modeFlag2;
    public byte actionType;
    public byte hasItemV;
    public byte buildingCount;
    public byte flagCount;
    public byte screenKind;
    public short minCode;
    public byte flags;
    public byte choiceBt;
    public byte actionFlag;
    public short codeBx;
    public int argBy;
    public int argBz;
    public short animTick;
    public short iconId;
    public byte itemCount;
    public byte lastAction;
    public short posCX;
    public byte chatState;
    public byte chatFlag;
    public short levelCs;
    public byte armed;
    public short cursorCx;
    public short dirty;
    public short heroIndex;
    public short statSlotA;
    public short slotIndex;
    public short phase2;
    public short activeBonusCount;
    public short lockDJ;
    public int dirtyDK;
    public short countDM;
    public short dialogIndex;
    public short battleState;
    public short clickDY;
    public int animPhase;
    public int damageDe;
    public short fightPhase;
    public int flagDg;
    public int drawPhase;
    public int leftState;
    public int rightState;
    public short animStop;
    public int menuSlot;
    public String titleText = "";
    public boolean flagOn = true;
    public String userName = "";
    public String bodyText = "";
    public int menuM = 0;
    public String accountText = "";
    public String nameA = null;
    public String nameB = null;
    public String nameC = null;
    public String currentKey = null;
    public String labelText = null;
    public String descriptionText = null;
    public int pageAC = 1;
    public int scrollY = 0;
    public byte battleType = 0;
    public short lastSelected = 0;
    public byte errorBc = 0;
    public MenuState menuState2 = new MenuState();
    /**
     * Fixed 200 entries. Down-navigation on screens 110 and 310 stops at the first entry that is
     * null or has size 0, so the filled entries must be contiguous from index 0.
     */
    public HitArea2[] hitAreas = new HitArea2[200];
    public int flagMask = 0;
    /**
     * Twelve entries, stepped through by dialogIndex while it is below countDM. Each entry is raw
     * bytes that are either a short marker or a script for loadScript.
     */
    public byte[][] dialogTexts = new byte[12][];
    /**
     * Most key paths call dispatchCommand on this, so it must be assigned before keys arrive, or
     * those paths throw NullPointerException.
     */
    public RequestSender sender;

    // Handles a key press for the current screen.
    final void onKeyPressed(int keyCode) {
        // While busy2 is set, every key is dropped. After that, an open overlay (screenKind != 0)
        // takes priority over a pending flag, and the pending flag takes priority over the
        // per-screen handling chosen by inputType. Changing this order changes which layer
        // consumes a key.
        if (!this.busy2) {
            if (this.screenKind != 0) {
                // The overlay ignores keys until scrollY has reached minCode, so an overlay that
                // is still scrolling in cannot be answered early.
                if (this.scrollY >= this.minCode) {
                    // Overlay kinds 1 and 9 have no choices: any key closes them through
                    // onAnimationEnd.
                    if (this.screenKind != 1 && this.screenKind != 9) {
                        switch (keyCode) {
                            // Key 1 picks choice 0 and then confirms at once. On kind 2 this
                            // always closes the overlay, and on kind 3 it always sends the
                            // alternate command built from altCodeBd and the altArg fields.
                            case 1:
                                this.choiceBt = 0;
                                this.flags = 0;
                                // Kind 5 has a single button. It sends the primary command only
                                // when codeBx is positive and otherwise just closes. Both soft
                                // keys and key 23 behave the same way here.
                                if (this.screenKind == 5) {
                                    if (this.codeBx > 0) {
                                        // actionFlag marks that the overlay's request has gone
                                        // out. The overlay itself is not closed on this path.
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    onAnimationEnd();
                                    break;
                                }
                                if (this.screenKind == 2) {
                                    if (this.choiceBt == 0) {
                                        onAnimationEnd();
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                    break;
                                }
                                if (this.screenKind == 3) {
                                    if (this.choiceBt == 0) {
                                        this.sender.dispatchCommand(this.altCodeBd, this.altArgBe, this.altArgBf, this.altArgBg, this.altArgBh, this.altArgBi, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                }
                                break;
                            // Key 2 picks choice 1 and then confirms at once, so on kinds 2 and 3
                            // it always sends the primary command built from codeBx and the arg
                            // fields.
                            case 2:
                                this.choiceBt = 1;
                                this.flags = 0;
                                if (this.screenKind == 5) {
                                    if (this.codeBx > 0) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    onAnimationEnd();
                                    break;
                                }
                                if (this.screenKind == 2) {
                                    if (this.choiceBt == 0) {
                                        onAnimationEnd();
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                    break;
                                }
                                if (this.screenKind == 3) {
                                    if (this.choiceBt == 0) {
                                        this.sender.dispatchCommand(this.altCodeBd, this.altArgBe, this.altArgBf, this.altArgBg, this.altArgBh, this.altArgBi, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                }
                                break;
                            // Keys 21 and 22 only move the highlight between the two choices. Key
                            // 23 then confirms whichever choice choiceBt holds.
                            case 21:
                                this.choiceBt = 0;
                                this.flags = 0;
                                break;
                            case 22:
                                this.choiceBt = 1;
                                this.flags = 0;
                                break;
                            case 23:
                                if (this.screenKind == 5) {
                                    if (this.codeBx > 0) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    onAnimationEnd();
                                    break;
                                }
                                if (this.screenKind == 2) {
                                    if (this.choiceBt == 0) {
                                        onAnimationEnd();
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                    break;
                                }
                                if (this.screenKind == 3) {
                                    if (this.choiceBt == 0) {
                                        this.sender.dispatchCommand(this.altCodeBd, this.altArgBe, this.altArgBf, this.altArgBg, this.altArgBh, this.altArgBi, "", "", "", 1);
                                        this.actionFlag = 1;
                                        break;
                                    }
                                    if (this.choiceBt == 1) {
                                        this.sender.dispatchCommand(this.codeBx, this.argBy, this.argBz, this.argBa, this.argBb, this.argBc, "", "", "", 1);
                                        this.actionFlag = 1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        onAnimationEnd();
                    }
                }
            } else if (LogicConstants.pendingShort == 1) {
                LogicConstants.pendingShort = 0;
                this.needRedraw = true;
                this.needsUpdate = true;
            } else if (this.inputType == 0) {
                showScreen(20);
                this.actionType = 0;
                this.cursor = 0;
                this.cursorAu = 0;
            } else if (this.inputType == 6) {
                switch (keyCode) {
                    case 1:
                        this.needRedraw = true;
                        showScreen(20);
                        break;
                    case 12:
                    case 23:
                        if (this.actionType == 0) {
                            showInputDialog("\u8d26\u53f7", 1);
                        }
                        if (this.actionType == 1) {
                            showInputDialog("\u5bc6\u7801", 1);
                        }
                        if (this.actionType == 2) {
                            // The last row submits command 6 with whatever userName and bodyText
                            // currently hold, even if they are empty.
                            this.sender.dispatchCommand(6, 0, 0, 0, 0, LogicConstants.retryLimit, this.userName, this.bodyText, "", 1);
                        }
                        this.needRedraw = true;
                        break;
                    case 19:
                        if (this.actionType > 0) {
                            this.actionType--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        if (this.actionType < 2) {
                            this.actionType++;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 7) {
                sendNotice();
            } else if (this.inputType == 2) {
                switch (keyCode) {
                    case 1:
                        this.needRedraw = true;
                        showScreen(20);
                        break;
                    case 2:
                        this.needRedraw = true;
                        this.accountIndex = 0;
                        showScreen(9);
                        break;
                    case 12:
                    case 23:
                        if (this.selectedSlot == 0) {
                            // menuM is set before the input dialog opens and tells the two
                            // text-entry rows apart.
                            this.menuM = 6;
                            showInputDialog("\u8d26\u53f7", 1);
                        }
                        if (this.selectedSlot == 1) {
                            this.pageIndex = 0;
                            showScreen(12);
                        }
                        if (this.selectedSlot == 2) {
                            this.menuM = 7;
                            showInputDialog("\u5bc6\u7801", 1);
                        }
                        if (this.selectedSlot == 3) {
                            this.needRedraw = true;
                            this.sender.dispatchCommand(2, 0, 0, 0, 0, LogicConstants.retryLimit, this.userName, this.bodyText, "", 1);
                        }
                        break;
                    case 19:
                        if (this.selectedSlot > 0) {
                            this.selectedSlot--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        if (this.selectedSlot < 3) {
                            this.selectedSlot++;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 9) {
                switch (keyCode) {
                    case 1:
                        showScreen(2);
                        this.selectedSlot = 0;
                        break;
                    case 12:
                    case 23:
                        // When retryLimit is 2024 or 2097, confirm and up/down do nothing on this
                        // screen, leaving key 1 (back to screen 2) as the only working key.
                        if (LogicConstants.retryLimit != 2024 && LogicConstants.retryLimit != 2097) {
                            if (this.accountIndex == 0) {
                                this.menuM = 6;
                                showInputDialog("\u8d26\u53f7", 1);
                            }
                            if (this.accountIndex == 1) {
                                this.menuM = 7;
                                showInputDialog("\u5bc6\u7801", 1);
                            }
                            // Rows 1 and 2 open the dialog with the same prompt. Only menuM (7 or
                            // 5) tells them apart.
                            if (this.accountIndex == 2) {
                                this.menuM = 5;
                                showInputDialog("\u5bc6\u7801", 1);
                            }
                            if (this.accountIndex == 3) {
                                // Command 9 is the one request on these forms that carries a third
                                // string, accountText.
                                this.sender.dispatchCommand(9, 0, 0, 0, 0, 0, this.userName, this.bodyText, this.accountText, 1);
                            }
                        }
                        break;
                    case 19:
                        if (LogicConstants.retryLimit != 2024 && LogicConstants.retryLimit != 2097 && this.accountIndex > 0) {
                            this.accountIndex--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        if (LogicConstants.retryLimit != 2024 && LogicConstants.retryLimit != 2097 && this.accountIndex < 3) {
                            this.accountIndex++;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 12) {
                switch (keyCode) {
                    case 12:
                    case 23:
                        if (this.nameC != null) {
                            if (this.pageIndex == 0) {
                                this.needRedraw = true;
                                this.userName = this.nameC;
                                this.bodyText = this.descriptionText;
                            } else if (this.pageIndex == 1) {
                                this.needRedraw = true;
                                this.userName = this.nameB;
                                this.bodyText = this.labelText;
                            } else if (this.pageIndex == 2) {
                                this.needRedraw = true;
                                this.userName = this.nameA;
                                this.bodyText = this.currentKey;
                            }
                        } else if (this.labelText != null) {
                            if (this.pageIndex == 0) {
                                this.needRedraw = true;
                                this.userName = this.nameB;
                                this.bodyText = this.labelText;
                            } else if (this.pageIndex == 1) {
                                this.needRedraw = true;
                                this.userName = this.nameA;
                                this.bodyText = this.currentKey;
                            }
                        } else if (this.currentKey != null && this.pageIndex == 0) {
                            this.needRedraw = true;
                            this.userName = this.nameA;
                            this.bodyText = this.currentKey;
                        }
                        // Confirm always returns to screen 2, even if no pair matched the page and
                        // userName and bodyText were left unchanged.
                        showScreen(2);
                        break;
                    case 19:
                        if (this.pageIndex > 0) {
                            this.pageIndex--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        // The page count is 3 when descriptionText is set, 2 when only labelText
                        // is set, and 1 otherwise. For example, with labelText set but
                        // descriptionText null, key 20 moves from page 0 to page 1 and then stops.
                        if (this.descriptionText != null) {
                            if (this.pageIndex < 2) {
                                this.pageIndex++;
                                this.needRedraw = true;
                            }
                            break;
                        }
                        if (this.labelText != null) {
                            if (this.pageIndex <= 0) {
                                this.pageIndex++;
                                this.needRedraw = true;
                            }
                            break;
                        }
                        if (this.pageIndex == 0) {
                            this.pageIndex = 0;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 95 && this.battleState == 9 && this.cursor > 20) {
                if (this.dialogIndex < this.countDM) {
                    // Entries shorter than 3 bytes are decoded as text using the platform default
                    // charset and checked against the markers "1" and "2". Longer entries are
                    // never decoded and always go to loadScript.
                    int textLength = this.dialogTexts[this.dialogIndex].length;
                    String inputText = "";
                    if (textLength < 3) {
                        inputText = new String(this.dialogTexts[this.dialogIndex]);
                    }
                    // Marker "1" loads the ticket script only when hasTicket is nonzero. Without a
                    // ticket, that entry falls to the last branch and is passed to loadScript as
                    // is.
                    if (this.hasTicket != 0 && textLength < 3 && inputText.equals("1")) {
                        loadScriptPair(LogicConstants.ticketScript, LogicConstants.ticketScript, 595, this.goldAmount, 1);
                        this.needRedraw = true;
                        this.dialogIndex++;
                    } else if (textLength < 3 && inputText.equals("2")) {
                        loadScriptPair(LogicConstants.optionScript, LogicConstants.optionScriptTail, 4168, 0, 0);
                        this.needRedraw = true;
                        this.dialogIndex++;
                    } else {
                        // Only on a plain entry can a soft key record an intent: key 1 sets
                        // leftState to 1 when flagDg is 1, and key 2 sets rightState to 1 when
                        // damage is pending in draw phase 1. These values are read once the
                        // entries run out.
                        if (1 == keyCode && this.flagDg == 1) {
                            this.leftState = 1;
                        } else if (2 == keyCode && this.damageDe > 0 && this.drawPhase == 1) {
                            this.rightState = 1;
                        }
                        loadScript(this.dialogTexts[this.dialogIndex]);
                        this.dialogIndex++;
                    }
                } else {
                    // Once every entry has been shown, each key sends one battle command, and
                    // dirty is set afterwards whichever branch ran.
                    switch (keyCode) {
                        case 1:
                            // Key 1 sends 4168 when flagDg is 1 or a left intent was recorded, and
                            // then sets leftState to 2. Otherwise it sends 100, unless either side
                            // is already at 2; in that case both sides are reset to -1 and nothing
                            // is sent.
                            if (this.flagDg != 1 && this.leftState != 1) {
                                if (this.rightState != 2 && this.leftState != 2) {
                                    this.actionType = 2;
                                    this.sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
                                    break;
                                }
                                this.rightState = -1;
                                this.leftState = -1;
                                break;
                            }
                            this.actionType = 1;
                            this.sender.dispatchCommand(4168, 0, 0, 0, 0, 0, "", "", "", 1);
                            this.leftState = 2;
                            break;
                        case 2:
                            // && binds tighter than ||, so this reads as (damageDe > 0 and
                            // drawPhase == 1) or rightState == 1. Command 500 carries damageDe as
                            // its first argument.
                            if (this.damageDe > 0 && this.drawPhase == 1 || this.rightState == 1) {
                                this.actionType = 3;
                                this.sender.dispatchCommand(500, this.damageDe, 0, 0, 0, 0, "", "", "", 1);
                                this.rightState = 2;
                                break;
                            }
                            if (this.rightState != 2 && this.leftState != 2) {
                                this.actionType = 2;
                                this.sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
                                break;
                            }
                            this.rightState = -1;
                            this.leftState = -1;
                            break;
                        default:
                            this.actionType = 2;
                            this.sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
                            break;
                    }
                    this.dirty = 1;
                }
            } else {
                // When battleType is 2 on screen 1, the keys are restricted. Until currentTab
                // equals lastSelected, only 21 and 22 are accepted; after that, only 19, 20 and
                // 23. Any other key sets errorBc to 10 and returns before any handling.
                if (this.inputType == 1 && this.battleType == 2) {
                    if (this.currentTab != this.lastSelected) {
                        if (keyCode != 21 && keyCode != 22) {
                            this.errorBc = 10;
                            return;
                        }
                    } else if (keyCode != 19 && keyCode != 20 && keyCode != 23) {
                        this.errorBc = 10;
                        return;
                    }
                } else if (this.inputType == 1 && this.battleType == 1 && this.currentTab == this.lastSelected) {
                    this.battleType = 0;
                    this.needRedraw = true;
                }
                switch (keyCode) {
                    case 1:
                        switch (this.inputType) {
                            case 1:
                                showScreen(198);
                                break;
                            case 65:
                                if (this.inputType == 65) {
                                    // Command 66 is sent here with a final argument of 0, where
                                    // most other requests in this method use 1.
                                    this.sender.dispatchCommand(66, this.chatState, 0, 0, 0, 0, "", "", "", 0);
                                    this.chatFlag = 1;
                                    this.needsUpdate = true;
                                }
                                break;
                            case 95:
                                resetSelection();
                                break;
                            case 198:
                                showScreen(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.inputType) {
                            case 1:
                                if (this.chatState != 0) {
                                    showInputDialog("\u53d1\u8a00", 1);
                                }
                                break;
                            case 30:
                                showScreen(0);
                                break;
                            case 50:
                                showScreen(0);
                                break;
                            case 60:
                                showScreen(0);
                                break;
                            case 65:
                                if (this.modeFlag2 == 2) {
                                    this.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                                }
                                onSwipeUp();
                                break;
                            case 95:
                                // While inputEnabled is 1, key 2 only sends 564 and skips the
                                // fight-phase logic below.
                                if (this.inputEnabled == 1) {
                                    this.sender.dispatchCommand(564, 0, 0, 0, 0, 0, "", "", "", 1);
                                    break;
                                }
                                // This reads as (battleState 1 and phase2 0 and fightPhase 0 or
                                // -1) or fightPhase 2. With fightPhase 2 the outer test passes,
                                // but neither inner branch matches, so the key has no effect.
                                if (this.battleState == 1 && this.phase2 == 0 && (this.fightPhase == 0 || this.fightPhase == -1) || this.fightPhase == 2) {
                                    if (this.fightPhase == 0) {
                                        this.fightPhase = 1;
                                        this.statSlotA = 0;
                                        this.dirty = 1;
                                    } else if (this.fightPhase == -1) {
                                        this.dirtyDK = 1;
                                    }
                                }
                                break;
                            case 110:
                            case 310:
                                goBack();
                                break;
                            case 205:
                                if (this.iconId != 2403) {
                                    closeMenu();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        if (this.inputType == 1) {
                            // chatState cycles 0 → 1 → 4 → 5 → 0. Any other value is left
                            // unchanged, but an update is still requested.
                            switch (this.chatState) {
                                case 0:
                                    this.chatState = 1;
                                    break;
                                case 1:
                                    this.chatState = 4;
                                    break;
                                case 4:
                                    this.chatState = 5;
                                    break;
                                case 5:
                                    this.chatState = 0;
                                    break;
                                default:
                                    break;
                            }
                            this.needsUpdate = true;
                            break;
                        }
                        if (this.inputType == 65) {
                            this.sender.dispatchCommand(66, this.chatState, 0, 0, 0, 0, "", "", "", 0);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 10;
                            activateSlot();
                        }
                        break;
                    // Keys 8 to 18 act as numbered shortcuts, mapped differently on each screen.
                    // On screen 1, key 8 → slot 0 through key 16 → slot 8, and key 18 → slot 11;
                    // key 17 opens screen 65 instead. On screen 198, key 8 → menuSlot 0 through
                    // key 17 → 9, key 7 → 10 and key 18 → 11. On screens 110 and 310, card slots
                    // skip 7 and 11.
                    case 8:
                        if (this.inputType == 1) {
                            this.actionType = -8;
                            handleSlot(0);
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.sender.dispatchCommand(560, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 0;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(4);
                        break;
                    case 9:
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.sender.dispatchCommand(561, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 1) {
                            handleSlot(1);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 1;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(5);
                        break;
                    case 10:
                        if (this.inputType == 1) {
                            handleSlot(2);
                            break;
                        }
                        // Card slot 6 is reachable only when levelCs is 1411. Otherwise key 10 on
                        // screens 110 and 310 clears the selection and calls handleAzState.
                        if (this.levelCs == 1411 && (this.inputType == 110 || this.inputType == 310)) {
                            handleCardSlot(6);
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            if (this.inputType == 95) {
                                if (this.inputEnabled == 1) {
                                    this.sender.dispatchCommand(562, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
                                }
                                break;
                            }
                            if (this.inputType == 198) {
                                this.menuSlot = 2;
                                activateSlot();
                            }
                            break;
                        }
                        this.selectedIndex = -1;
                        handleAzState();
                        break;
                    case 11:
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.sender.dispatchCommand(563, this.goldAmount, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 1) {
                            handleSlot(3);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 3;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(8);
                        break;
                    case 12:
                        if (this.inputType == 198) {
                            this.menuSlot = 4;
                            activateSlot();
                            break;
                        }
                        if (this.inputType == 1) {
                            handleSlot(4);
                            break;
                        }
                        if (this.inputType == 95) {
                            this.dirtyDK = 1;
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(9);
                        break;
                    case 13:
                        if (this.inputType == 1) {
                            handleSlot(5);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 5;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(10);
                        break;
                    case 14:
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.clickDY = 0;
                                this.battleState = 3;
                                // The requested index is listSize - 1 but never below 1. For
                                // example, listSize 5 asks for 4, and listSize 1 or 0 asks for 1.
                                // Keys 14 and 21 share this request, keys 16 and 22 ask for
                                // listSize + 1, and key 17 always asks for 1.
                                this.sender.dispatchCommand(596, this.listSize - 1 > 0 ? this.listSize - 1 : 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 6;
                            activateSlot();
                            break;
                        }
                        if (this.inputType == 1) {
                            handleSlot(6);
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(12);
                        break;
                    case 15:
                        if (this.inputType == 198) {
                            this.menuSlot = 7;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            if (this.inputType == 1) {
                                handleSlot(7);
                            }
                            break;
                        }
                        // Card slot 13 needs levelCs 1411 with armed 3. Otherwise key 15 enters
                        // the map, except when levelCs is 700, 705, 561 or 562, where it does
                        // nothing.
                        if (this.levelCs == 1411 && this.armed == 3) {
                            handleCardSlot(13);
                            break;
                        }
                        if (this.levelCs != 700 && this.levelCs != 705 && this.levelCs != 561 && this.levelCs != 562) {
                            enterMap();
                            this.selectedIndex = -1;
                        }
                        break;
                    case 16:
                        if (this.inputType == 1) {
                            this.actionType = -5;
                            handleSlot(8);
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.clickDY = 0;
                                this.battleState = 3;
                                this.sender.dispatchCommand(596, this.listSize + 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 8;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(14);
                        break;
                    case 17:
                        if (this.inputType == 1) {
                            // posCX and lastAction are reset before screen 65 is shown, so the
                            // screen opens from a known position.
                            this.posCX = 235;
                            this.lastAction = 0;
                            showScreen(65);
                            break;
                        }
                        if (this.inputType == 65) {
                            if (this.modeFlag2 == 2) {
                                this.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                            }
                            showScreen(1);
                            this.cursorAu = 0;
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.inputEnabled == 1) {
                                this.clickDY = 0;
                                this.battleState = 3;
                                this.sender.dispatchCommand(596, 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.menuSlot = 9;
                            activateSlot();
                        }
                        break;
                    case 18:
                        if (this.inputType != 1 && this.inputType != 65) {
                            if (this.inputType == 95) {
                                if (this.inputEnabled == 1) {
                                    this.clickDY = 0;
                                    this.battleState = 3;
                                    // Key 18 toggles menuState between 1 and 2. Any other value
                                    // becomes 1.
                                    if (this.menuState == 1) {
                                        this.menuState = 2;
                                    } else {
                                        this.menuState = 1;
                                    }
                                    this.needRedraw = true;
                                }
                                break;
                            }
                            if (this.inputType == 198) {
                                this.menuSlot = 11;
                                activateSlot();
                            }
                            break;
                        }
                        handleSlot(11);
                        break;
                    case 19:
                        switch (this.inputType) {
                            case 1:
                                confirmAction();
                                break;
                            case 20:
                                // On screen 20, up wraps actionType from 0 to 3.
                                if (this.actionType > 0) {
                                    this.actionType--;
                                } else {
                                    this.actionType = 3;
                                }
                                this.needRedraw = true;
                                break;
                            case 30: {
                                int moved = 1;
                                this.cursorCx--;
                                // On screen 30, levelCs is the page and cursorCx the absolute
                                // slot, and page p covers slots 5p to 5p+4. For example, on page
                                // 2, moving left from slot 10 goes to page 1, slot 9. At slot 0 of
                                // page 0 the move is undone, and no redraw is requested.
                                if (this.cursorCx - this.levelCs * 5 < 0) {
                                    if (this.levelCs > 0) {
                                        this.levelCs--;
                                        this.cursorCx = (short) (this.levelCs * 5 + 4);
                                        this.needsUpdate = true;
                                    } else {
                                        this.cursorCx++;
                                        moved = 0;
                                    }
                                }
                                if (moved != 0) {
                                    this.needRedraw = true;
                                    this.animTick = 0;
                                }
                                break;
                            }
                            case 50:
                                this.cursorCx--;
                                // On screen 50 the rows wrap within 2..5, and on screen 60 they
                                // wrap within 0..2.
                                if (this.cursorCx < 2) {
                                    this.cursorCx = 5;
                                }
                                this.needRedraw = true;
                                break;
                            case 60:
                                this.cursorCx--;
                                if (this.cursorCx < 0) {
                                    this.cursorCx = 2;
                                }
                                this.needRedraw = true;
                                break;
                            case 95:
                                // Cursor movement in battleState 1 is ignored until cursor has
                                // passed 10.
                                if (this.battleState == 1 && this.cursor > 10) {
                                    switch (this.phase2) {
                                        case 0:
                                            switch (this.fightPhase) {
                                                case 0:
                                                    // Moving up skips slots that are unavailable. Slots
                                                    // 5 and 4 need heroIndex 6 with their flagMask bit
                                                    // (0x20 or 0x10) clear. Slot 3 needs bit 8 clear.
                                                    // Slot 2 needs a nonzero lockDJ with bit 4 clear.
                                                    // Slot 1 needs a nonzero activeBonusCount with bit 2
                                                    // clear. The checks run from 5 down to 1 so that
                                                    // several skips can happen in one press, and slot 0
                                                    // is always reachable.
                                                    if (this.statSlotA > 0) {
                                                        this.statSlotA--;
                                                    }
                                                    if (this.statSlotA == 5 && (this.heroIndex != 6 || (this.flagMask & 0x20) > 0)) {
                                                        this.statSlotA = 4;
                                                    }
                                                    // Worked example: from slot 6 with heroIndex 3,
                                                    // flagMask 0x08 and lockDJ 0, the slot goes 5 → 4 →
                                                    // 3 → 2 → 1, and it stays at 1 if activeBonusCount
                                                    // is nonzero.
                                                    if (this.statSlotA == 4 && (this.heroIndex != 6 || (this.flagMask & 0x10) > 0)) {
                                                        this.statSlotA = 3;
                                                    }
                                                    if (this.statSlotA == 3 && (this.flagMask & 8) > 0) {
                                                        this.statSlotA = 2;
                                                    }
                                                    if (this.statSlotA == 2 && (this.lockDJ == 0 || (this.flagMask & 4) > 0)) {
                                                        this.statSlotA = 1;
                                                    }
                                                    if (this.statSlotA == 1 && (this.activeBonusCount == 0 || (this.flagMask & 2) > 0)) {
                                                        this.statSlotA = 0;
                                                    }
                                                    break;
                                                case 1:
                                                    if (this.statSlotA > 0) {
                                                        this.statSlotA--;
                                                    }
                                                    if (this.statSlotA <= 0) {
                                                        this.statSlotA = 0;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            this.dirty = 1;
                                            break;
                                        case 1:
                                        case 3:
                                            setMode(0);
                                            break;
                                        case 2:
                                            if (this.slotIndex > 0) {
                                                this.slotIndex--;
                                            }
                                            break;
                                        case 4:
                                        case 5:
                                            moveGridUp(0);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (this.battleState == 2 && this.inputEnabled == 1 && this.menuState == 1) {
                                    // Stepping down onto 5 wraps to animStop - 1, so starting from
                                    // 6 or above the cycle runs from animStop - 1 down to 6. posY
                                    // is set even when animPhase was already 0 and did not move.
                                    if (this.animPhase > 0) {
                                        this.animPhase--;
                                        if (this.animPhase == 5) {
                                            this.animPhase = this.animStop - 1;
                                        }
                                    }
                                    this.posY = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                if (this.selectedIndex > 0) {
                                    this.selectedIndex--;
                                    this.needRedraw = true;
                                }
                                break;
                            case 198:
                                // menuSlot wraps through 0..11 in both directions. Down first
                                // raises any value below -1 to -1.
                                if (this.menuSlot > 0) {
                                    this.menuSlot--;
                                } else if (this.menuSlot == 0) {
                                    this.menuSlot = 11;
                                }
                                this.needRedraw = true;
                                break;
                            case 205:
                                // On screen 205, up wraps to the last item. When itemCount is 0,
                                // itemCount - 1 is -1, which is then clamped to 0.
                                this.selectedIndex--;
                                if (this.selectedIndex < 0) {
                                    this.selectedIndex = (short) (this.itemCount - 1);
                                    if (this.selectedIndex < 0) {
                                        this.selectedIndex = 0;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 20:
                        switch (this.inputType) {
                            case 1:
                                moveCursorDown();
                                break;
                            case 20:
                                advanceStage();
                                break;
                            case 30:
                                moveDown();
                                break;
                            case 50:
                                this.cursorCx++;
                                if (this.cursorCx > 5) {
                                    this.cursorCx = 2;
                                }
                                this.needRedraw = true;
                                break;
                            case 60:
                                previousPage();
                                break;
                            case 95:
                                moveBattleCursorDown();
                                break;
                            case 110:
                            case 310:
                                // selectedIndex -1 means nothing is selected, and down from -1
                                // selects entry 0. Down advances only while the next entry exists
                                // and has a nonzero size.
                                if (this.selectedIndex < -1) {
                                    this.selectedIndex = -1;
                                }
                                if (this.hitAreas[this.selectedIndex + 1] != null && this.hitAreas[this.selectedIndex + 1].size > 0) {
                                    this.selectedIndex++;
                                    this.needRedraw = true;
                                }
                                break;
                            case 198:
                                if (this.menuSlot < -1) {
                                    this.menuSlot = -1;
                                }
                                if (this.menuSlot < 11) {
                                    this.menuSlot++;
                                } else {
                                    this.menuSlot = 0;
                                }
                                this.needRedraw = true;
                                break;
                            case 205:
                                this.selectedIndex++;
                                // On screen 205, down wraps from the last item back to 0.
                                if (this.selectedIndex >= this.itemCount) {
                                    this.selectedIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 21:
                        switch (this.inputType) {
                            case 1: {
                                // Worked example: with currentTab 4, flagCount 0 and buildingCount
                                // 2, the search starts at tab 3, fails there, and settles on tab
                                // 2. With currentTab 1 or 0, prevTab is 0 or less, so the search
                                // starts at tab 4, which needs no count.
                                int prevTab = this.currentTab - 1;
                                int newTab;
                                // Step left to the nearest tab that has content, falling back to tab 4
                                switch (prevTab <= 0 ? 4 : prevTab) {
                                    case 3:
                                        if (this.flagCount > 0) {
                                            newTab = 3;
                                            break;
                                        }
                                    // The missing breaks are what make the search cascade. When a
                                    // tab's count is zero, control falls into the next lower tab's
                                    // test, so the cases must stay in descending order with
                                    // default last.
                                    case 2:
                                        if (this.buildingCount > 0) {
                                            newTab = 2;
                                            break;
                                        }
                                    case 1:
                                        if (this.hasItemV > 0) {
                                            newTab = 1;
                                            break;
                                        }
                                    default:
                                        newTab = 4;
                                        break;
                                }
                                // switchTab runs only when the chosen tab differs from the current
                                // one, so pressing left on the only tab with content does nothing.
                                if (newTab != this.currentTab) {
                                    switchTab(newTab);
                                }
                                break;
                            }
                            case 30:
                                moveLeft();
                                break;
                            case 50:
                                decrementOption();
                                break;
                            case 65:
                                cycleFocusLeft();
                                break;
                            case 95:
                                if (this.inputEnabled == 1) {
                                    this.clickDY = 0;
                                    this.battleState = 3;
                                    this.sender.dispatchCommand(596, this.listSize - 1 > 0 ? this.listSize - 1 : 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
                                    this.needRedraw = true;
                                    this.dirty = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                pageEquipLeft();
                                break;
                            case 205:
                                // Items are laid out in two groups of four. Left moves from index
                                // 4..7 back by 4. Right moves forward by 4 only from index 0..3,
                                // and only when that item exists: with 6 items, index 1 goes to 5,
                                // but index 2 stays put.
                                if (this.itemCount > 4 && this.selectedIndex > 3) {
                                    this.selectedIndex -= 4;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 22:
                        switch (this.inputType) {
                            case 1:
                                chooseNextTab();
                                break;
                            case 30:
                                cycleSelection();
                                break;
                            case 50:
                                incrementOption();
                                break;
                            case 65:
                                cycleFocusRight();
                                break;
                            case 95:
                                if (this.inputEnabled == 1) {
                                    this.clickDY = 0;
                                    this.battleState = 3;
                                    this.sender.dispatchCommand(596, this.listSize + 1, this.goldAmount, 0, 0, 0, "", "", "", 1);
                                    this.needRedraw = true;
                                    this.dirty = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                pageEquipRight();
                                break;
                            case 205:
                                if (this.itemCount > this.selectedIndex + 4 && this.selectedIndex < 4) {
                                    this.selectedIndex += 4;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 23:
                        switch (this.inputType) {
                            case 1:
                                confirmSelection();
                                break;
                            case 20:
                                dispatchStage();
                                break;
                            case 30:
                                buyItem();
                                break;
                            case 50:
                                // Rows 2 to 4 cycle settings: styleIndex through 0..1, and
                                // levelIndex and modeIndex through 1..3. Only rows 2 and 3 reload
                                // icons. Row 5 sends all three settings with command 390.
                                switch (this.cursorCx) {
                                    case 2:
                                        this.menuState2.styleIndex++;
                                        if (this.menuState2.styleIndex > 1) {
                                            this.menuState2.styleIndex = 0;
                                        }
                                        loadIcons();
                                        break;
                                    case 3:
                                        this.menuState2.levelIndex++;
                                        if (this.menuState2.levelIndex > 3) {
                                            this.menuState2.levelIndex = 1;
                                        }
                                        loadIcons();
                                        break;
                                    case 4:
                                        this.menuState2.modeIndex++;
                                        if (this.menuState2.modeIndex > 3) {
                                            this.menuState2.modeIndex = 1;
                                        }
                                        break;
                                    case 5: {
                                        this.sender.dispatchCommand(390, this.menuState2.styleIndex, this.menuState2.levelIndex, this.menuState2.modeIndex, 0, LogicConstants.retryLimit, "", "119", currentTitle, 1);
                                        this.cursorCx = 5;
                                        this.needRedraw = true;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                this.needRedraw = true;
                                this.needsUpdate = true;
                                break;
                            case 60:
                                useItem();
                                break;
                            case 65:
                                if (this.chatState != 0) {
                                    showInputDialog("\u53d1\u8a00", 1);
                                }
                                break;
                            case 95:
                                if (this.inputEnabled == 1) {
                                    // When inputEnabled is 1, menuState 1 acts only in battleState
                                    // 2, and menuState 2 only sets confirmFlag. When inputEnabled
                                    // is not 1, confirm goes to handleSelectedItem2.
                                    switch (this.menuState) {
                                        case 1:
                                            if (this.battleState == 2) {
                                                this.confirmFlag = 1;
                                                handleActionMenu();
                                                this.needsUpdate = true;
                                            }
                                            break;
                                        case 2:
                                            this.confirmFlag = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                handleSelectedItem2();
                                break;
                            case 110:
                            case 310:
                                handleSelectedItem();
                                break;
                            case 198:
                                activateSlot();
                                break;
                            case 205:
                                confirmSelection2();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 82:
                        // Key 82 cycles pageAC through 1..3 on screens 1, 110, 310 and 65. On
                        // screens 20, 30 and 60 it does the same as key 20, and on every other
                        // screen it does nothing.
                        if (this.inputType != 1 && this.inputType != 110 && this.inputType != 310 && this.inputType != 65) {
                            if (this.inputType == 20) {
                                advanceStage();
                                break;
                            }
                            if (this.inputType == 30) {
                                moveDown();
                                break;
                            }
                            if (this.inputType == 60) {
                                previousPage();
                            }
                            break;
                        }
                        this.pageAC++;
                        if (this.pageAC > 3) {
                            this.pageAC = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

package com.dranoto.sg.logic;

import android.os.Message;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.model.MonsterEntry;
import com.dranoto.sg.model.SlotEntry;

// Game logic: page input handling and command dispatch
public final class BattleController {

    public static String lastMessage = "";
    public static String appVersion = "";

    public int accountIndex;
    public int loginFocus;
    public int pageIndex;
    public String commandText;
    public int frameIndex;
    public int tickCount;
    public int currentStage;
    public int stageTimer;
    public int cursor;
    public boolean needRedraw;
    public boolean needsUpdate;
    public short footerCount;
    public byte actionType;
    public short waitCounter;
    public byte armed;
    public short slideX;
    // Chat mode: 0=off, then cycles 1, 4, 5
    public byte chatState;
    public short sceneId;
    public byte rank;
    public int selectedSlot;
    public String titleText = "";
    public String subtitleText = "";
    public boolean flagOn = true;
    public String userName = "";
    public String bodyText = "";
    public int inputField = 0;
    public String extraText = "";
    // Saved accounts: names and their matching passwords
    public String nameA = null;
    public String nameB = null;
    public String nameC = null;
    public String currentKey = null;
    public String labelText = null;
    public String descriptionText = null;
    /**
     * Fixed capacity: handleCardSlot indexes must stay within 0..299.
     */
    public MonsterEntry[] entries = new MonsterEntry[300];
    // Main menu quick slot data
    public SlotEntry[] topSlots = new SlotEntry[12];
    public SlotEntry[] slotsByIndex = new SlotEntry[12];
    public GameController sender;
    Game_Canvas gameCanvas;

    private void advanceStage() {
        // Steps 0..3 in a loop; any value of 3 or more wraps to 0.
        if (actionType < 3) actionType++;
        else actionType = 0;
        needRedraw = true;
    }

    // Runs the action chosen by actionType; logs in with the newest saved account if any
    private void dispatchStage() {
        if (actionType == 0) {
            resetState();
            userName = "";
            bodyText = "";
            // The newest saved account wins: nameC with descriptionText, then nameB with
            // labelText, then nameA with currentKey.
            if (nameC != null)      { userName = nameC; bodyText = descriptionText; }
            else if (nameB != null) { userName = nameB; bodyText = labelText; }
            else if (nameA != null) { userName = nameA; bodyText = currentKey; }
            else {
                // Total heap in KiB; a 64 MiB heap (67108864 bytes) gives 65536.
                int x = (int)(Runtime.getRuntime().totalMemory()/1024);
                sender.dispatchCommand(7, 0, 0, 0, x, GameConstants.retryLimit,
                        "", "", "", 1);
                // With no saved account, command 7 is sent instead of a login, and waitCounter
                // keeps its old value.
                return;
            }
            sender.dispatchCommand(2, 0, 0, 0, 0, GameConstants.retryLimit,
                    userName, bodyText, "", 1);
            waitCounter = 0;
        } else if (actionType == 1) {
            showStage(2);
        } else if (actionType == 2) {
            userName = "";
            bodyText = "";
            showStage(6);
        } else if (actionType == 3) {
            // Action 3 only sets the stop flag on the canvas.
            gameCanvas.stopped = true;
        }
    }

    // Posts message 81 to the activity handler
    private static void notifyActivity() {
        // A new Message is built for each call. The handler's what code 81 is the only payload.
        Message m = new Message();
        m.what = 81;
        LwsgActivity.messageHandler.sendMessage(m);
    }
    /**
     * Sends the same login command 2 as dispatchStage, using the current userName and bodyText.
     */
    private void sendNotice() { sender.dispatchCommand(2, 0, 0, 0, 0, GameConstants.retryLimit, userName, bodyText, "", 1); }

    // Login page input handling
    private void onTouchLogin(int x, int y) {
        // With retryLimit 2024 or 2097, touches on this page are ignored.
        if (GameConstants.retryLimit == 2024 || GameConstants.retryLimit == 2097) return;
        if (x>=64&&x<=211&&y>=38-0&&y<=54-0)
        {
            inputField=6;
            showInputDialog("账号", 1);
            accountIndex=0;
        }
        if (x>=64&&x<=211&&y>=55-0&&y<=71-0)
        {
            inputField=7;
            showInputDialog("密码", 1);
            accountIndex=1;
        }
        if (x>=64&&x<=211&&y>=72-0&&y<=88-0)
        {
            inputField=5;
            showInputDialog("密码", 1);
            accountIndex=2;
        }
        // The right edge is exclusive: x = 169 misses this button.
        if (x>=75&&x<(75+94)&&y>=230&&y<=254)
        {
            accountIndex=3;
            sender.dispatchCommand(9, 0, 0, 0, 0, 0, userName, bodyText, extraText, 1);
        }
        if (x>=10&&x<=75&&y>=290&&y<=314)
        {
            // showStage runs while accountIndex is 4, and the index goes back to 0 afterwards.
            accountIndex=4;
            showStage(2);
            accountIndex=0;
        }
    }

    // Mode page input handling
    private void onTouchMode(int x, int y) {
        if (x>=88&&x<=235&&y>=38&&y<=54)
        {
            inputField=6;
            showInputDialog("账号", 1);
            actionType=0;
        }
        if (x>=88&&x<=235&&y>=55&&y<=71)
        {
            inputField=7;
            showInputDialog("密码", 1);
            actionType=1;
        }
        if (x>=75&&x<(75+94)&&y>=230&&y<=254)
        {
            // Command 6 carries the heap size in KiB, measured the same way as in dispatchStage.
            int x1=(int)(Runtime.getRuntime().totalMemory()/1024);
            sender.dispatchCommand(6,0,0,0,x1,GameConstants.retryLimit,userName,bodyText,"",1);
            actionType=2;
            cursor=0;
            needRedraw=true;
        }
        if (x>=10&&x<75&&y>=290&&y<=314) {
            needRedraw=true;
            showStage(20);
            actionType=0;cursor=0;
        }
    }

    // Home button page input handling
    private void onTouchMain(int x, int y) {
        // yy is 30 only when retryLimit is 100, and each upper row is shifted down by half of it.
        // For example, the account row 38..54 becomes 53..69. The bottom buttons at 290..314 never
        // shift.
        int yy = GameConstants.retryLimit == 100?30:0;
        if (x>=44&&x<175&&y>=38+yy/2&&y<=54+yy/2) { // 按钮区域
            inputField=6;
            showInputDialog("账号", 1);
            loginFocus=0;
        } if (x>=175&&x<=191&&y>=38+yy/2&&y<=54+yy/2) { // 按钮区域
            pageIndex=0;
            loginFocus=1;
            showStage(12);
        } if (x>=44&&x<=191&&y>=60+yy/2&&y<=91+yy/2) {//密码
            inputField=7;
            showInputDialog("密码", 1);
            loginFocus=2;
        } if (x>75&&x<(170)&&y>=210+yy/2&&y<=234+yy/2) { // 按钮区域
            needRedraw=true;
            loginFocus=3;
            sender.dispatchCommand(2, 0, 0, 0, 0, GameConstants.retryLimit, userName, bodyText, "", 1);
        } if (x>160&&x<235&&y>=290&&y<=314)  // 按钮区域
        {
            needRedraw=true;
            accountIndex=0;
            showStage(9);
        } if (x>10&&x<75&&y>=290&&y<=314) {  // 按钮区域
            needRedraw=true;
            showStage(20);
        }
    }

    // Saved account selection page input handling
    private void onTouchSelect(int x, int y) {
        int yy = GameConstants.retryLimit == 100?30:0;
        // The number of rows follows which saved values are set: three when nameC is set, two when
        // labelText is set, one when currentKey is set. Row 0 always holds the newest account.
        if (nameC != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                pageIndex=0;
                needRedraw=true;
                userName = nameC;
                bodyText = descriptionText;
            } else if(x>=44&&x<=191&&y>=60+yy/2&&y<=76+yy/2) {
                pageIndex=1;
                needRedraw=true;
                userName = nameB;
                bodyText = labelText;
            } else if (x>=44&&x<=191&&y>=76+yy/2&&y<=91+yy/2) {
                pageIndex=2;
                needRedraw=true;
                userName = nameA;
                bodyText = currentKey;
            }
        } else if (labelText != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                pageIndex=0;
                needRedraw=true;
                userName = nameB;
                bodyText = labelText;
            } else if(x>=44&&x<=191&&y>=60+yy/2&&y<=76+yy/2) {
                pageIndex=1;
                needRedraw=true;
                userName = nameA;
                bodyText = currentKey;
            }
        } else if (currentKey != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                pageIndex=0;
                needRedraw=true;
                userName = nameA;
                bodyText = currentKey;
            }
        }
        // Runs on every touch, even one that misses all rows, so the page always returns to stage
        // 2.
        showStage(2);
    }

    // Quick slot dispatch: sends command based on topSlots[selectedSlot] config
    private void activateSlot() {
        // Only slots 11, 10, 2 and 9 fall back to local behaviour when their command is 0 or less.
        // Every other slot is dispatched as is, even with command 0. The slot entry used here must
        // not be null.
        if (selectedSlot == 11) {
            if (topSlots[selectedSlot].command > 0)
                sender.dispatchCommand(topSlots[selectedSlot].command, topSlots[selectedSlot].arg1, topSlots[selectedSlot].arg2,
                        topSlots[selectedSlot].arg3, topSlots[selectedSlot].arg4, topSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                if (chatState != 0)
                    showInputDialog("发言", 1);
                else showStage(GameConstants.chatStage);
            }
        } else if (selectedSlot == 10) {
            if (topSlots[selectedSlot].command > 0)
                sender.dispatchCommand(topSlots[selectedSlot].command, topSlots[selectedSlot].arg1, topSlots[selectedSlot].arg2,
                        topSlots[selectedSlot].arg3, topSlots[selectedSlot].arg4, topSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // The chat cycle is 0 -> 1 -> 4 -> 5 -> 0. Any other value stays unchanged, but
                // the stage is still shown.
                switch (chatState) {
                    case 0:
                        chatState = 1;
                        break;
                    case 1:
                        chatState = 4;
                        break;
                    case 4:
                        chatState = 5;
                        break;
                    case 5:
                        chatState = 0;
                        break;
                }
                needsUpdate = true;
                showStage(1);
            }
        } else if (selectedSlot == 2) {
            if (topSlots[selectedSlot].command > 0)
                sender.dispatchCommand(topSlots[selectedSlot].command, topSlots[selectedSlot].arg1, topSlots[selectedSlot].arg2,
                        topSlots[selectedSlot].arg3, topSlots[selectedSlot].arg4, topSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                if (footerCount > 0)
                    openFooterList();
                else showStage(GameConstants.emptyFooterStage);
            }
        } else if (selectedSlot == 9) {
            if (topSlots[selectedSlot].command > 0)
                sender.dispatchCommand(topSlots[selectedSlot].command, topSlots[selectedSlot].arg1, topSlots[selectedSlot].arg2,
                        topSlots[selectedSlot].arg3, topSlots[selectedSlot].arg4, topSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // slideX and armed are reset before stage 65 is shown.
                slideX = 235;
                armed = 0;
                showStage(65);
            }
        } else {
            sender.dispatchCommand(topSlots[selectedSlot].command, topSlots[selectedSlot].arg1, topSlots[selectedSlot].arg2,
                    topSlots[selectedSlot].arg3, topSlots[selectedSlot].arg4, topSlots[selectedSlot].arg5,
                    "", "", "", 1);
        }
    }

    // Grid click -> select slot
    private void onTouchGrid(int x, int y) {
        // The grid has 3 columns of 50 px and 4 rows of 20 px, with 10 px gaps. The slot is row *
        // 3 + column, so the middle column in the bottom row is 3 * 3 + 1 = 10. A touch in a gap
        // selects nothing.
        if (x >= 35 && x <= 85) {
            if (y >= 87 && y <= 107) {
                selectedSlot = 0;
                activateSlot();
            } else if (y >= 117 && y <= 137) {
                selectedSlot = 3;
                activateSlot();
            } else if (y >= 147 && y <= 167) {
                selectedSlot = 6;
                activateSlot();
            } else if (y >= 177 && y <= 197) {
                selectedSlot = 9;
                activateSlot();
            }
        } else if (x >= 95 && x <= 145) {
            if (y >= 87 && y <= 107) {
                selectedSlot = 1;
                activateSlot();
            } else if (y >= 117 && y <= 137) {
                selectedSlot = 4;
                activateSlot();
            } else if (y >= 147 && y <= 167) {
                selectedSlot = 7;
                activateSlot();
            } else if (y >= 177 && y <= 197) {
                selectedSlot = 10;
                activateSlot();
            }
        } else if (x >= 155 && x <= 205) {
            if (y >= 87 && y <= 107) {
                selectedSlot = 2;
                activateSlot();
            } else if (y >= 117 && y <= 137) {
                selectedSlot = 5;
                activateSlot();
            } else if (y >= 147 && y <= 167) {
                selectedSlot = 8;
                activateSlot();
            } else if (y >= 177 && y <= 197) {
                selectedSlot = 11;
                activateSlot();
            }
        }
        // This box lies below the grid and is checked even after a slot fired.
        if (x >= 24 && x <= 91 && y >= 210 && y <= 236) {
            showStage(1);
        }
    }


    // Quick slot dispatch based on slot index data

    private void handleSlot(int slot) {
        // Same rules as activateSlot, except slot 9 has no fallback and is always dispatched.
        if (slot == 11) {
            if (slotsByIndex[slot].command > 0)
                sender.dispatchCommand(slotsByIndex[slot].command, slotsByIndex[slot].arg1, slotsByIndex[slot].arg2,
                        slotsByIndex[slot].arg3, slotsByIndex[slot].arg4, slotsByIndex[slot].arg5,
                        "", "", "", 1);
            else {

                if (chatState != 0) showInputDialog("发言", 1);
                else showStage(GameConstants.chatStage);
            }
        } else if (slot == 10) {
            if (slotsByIndex[slot].command > 0)
                sender.dispatchCommand(slotsByIndex[slot].command, slotsByIndex[slot].arg1, slotsByIndex[slot].arg2,
                        slotsByIndex[slot].arg3, slotsByIndex[slot].arg4, slotsByIndex[slot].arg5,
                        "", "", "", 1);
            else {
                switch (chatState) {
                    case 0:
                        chatState = 1;
                        break;
                    case 1:
                        chatState = 4;
                        break;
                    case 4:
                        chatState = 5;
                        break;
                    case 5:
                        chatState = 0;
                        break;
                }
                needsUpdate = true;
                showStage(1);
            }

        } else if (slot == 2) {
            if (slotsByIndex[slot].command > 0)
                sender.dispatchCommand(slotsByIndex[slot].command, slotsByIndex[slot].arg1, slotsByIndex[slot].arg2,
                        slotsByIndex[slot].arg3, slotsByIndex[slot].arg4, slotsByIndex[slot].arg5,
                        "", "", "", 1);
            else {
                if (footerCount > 0)
                    openFooterList();
                else showStage(GameConstants.emptyFooterStage);
            }
        } else {
            sender.dispatchCommand(slotsByIndex[slot].command, slotsByIndex[slot].arg1, slotsByIndex[slot].arg2,
                    slotsByIndex[slot].arg3, slotsByIndex[slot].arg4, slotsByIndex[slot].arg5,
                    "", "", "", 1);
        }
    }


    private void handleCardSlot(int index) {
        // Dispatches only in scene 1411 at rank 3 for an entry of level 50 or more; otherwise the
        // touch does nothing. The index must lie within 0..299 and point to a filled entry.
        if (sceneId == 1411 && rank == 3 && entries[index].level >= 50) {
            sender.dispatchCommand(entries[index].command, entries[index].arg1, entries[index].arg2, entries[index].arg3, entries[index].arg4, entries[index].arg5, "", "", "", 1);
        }
    }
}

package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.model.MapTile;
import com.dranoto.sg.model.Rect;
import com.dranoto.sg.model.SpriteFrameSet;
import com.dranoto.sg.connection.Config;

/**
 * Draws the battle screen from the fields of state: unit sprites in depth order, the surrounding
 * panel and flashes, and health bars. The drawing code also advances animation frames, fade alpha
 * and slot movement, so each draw is one tick of those too.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public boolean running;
    SurfaceHolder holder;
    public BattleController state;
    /**
     * The value is copied from Config once, when the class loads. Later changes to Config.offsetX
     * or offsetY do not reach these fields.
     */
    public static float scaleX = Config.offsetX;
    public static float scaleY = Config.offsetY;
    Bitmap buffer = null;

    // Sprite id for a unit's part, chosen by slot, battle mode, unit type and tier
    private int getSpriteId(int rank, int unit)
    {
        // 92 is returned for any type, tier or rank that no case below lists. Slot 6, and slot 0
        // outside battle modes 0, 1 and 10, use the second table; every other slot uses the first.
        // Example: type 2, tier 1, rank 2 gives 123 from the first table and 105 from the second.
        // The same unit at any other tier gives 126 and 108.
        int spriteId = 92;
        if ((unit != 6) && ((unit != 0) ||
                (state.battleMode == 0) ||
                (state.battleMode == 1) ||
                (state.battleMode == 10))) {
            switch (state.heroes[unit].type) {
                case 1:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 116;
                                break;
                            case 2:
                                spriteId = 122;
                                break;
                            case 3:
                                spriteId = 128;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 119;
                            break;
                        case 2:
                            spriteId = 125;
                            break;
                        case 3:
                            spriteId = 131;
                            break;
                    }
                    break;
                case 2:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 117;
                                break;
                            case 2:
                                spriteId = 123;
                                break;
                            case 3:
                                spriteId = 129;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 120;
                            break;
                        case 2:
                            spriteId = 126;
                            break;
                        case 3:
                            spriteId = 132;
                            break;
                    }
                    break;
                case 3:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 118;
                                break;
                            case 2:
                                spriteId = 124;
                                break;
                            case 3:
                                spriteId = 130;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 121;
                            break;
                        case 2:
                            spriteId = 127;
                            break;
                        case 3:
                            spriteId = 133;
                            break;
                    }
                    break;
            }
        }
        else {
            switch (state.heroes[unit].type) {
                case 1:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 2:
                                spriteId = 104;
                                break;
                            case 3:
                                spriteId = 110;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 95;
                            break;
                        case 2:
                            spriteId = 107;
                            break;
                        case 3:
                            spriteId = 113;
                            break;
                    }
                    break;
                case 2:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 93;
                                break;
                            case 2:
                                spriteId = 105;
                                break;
                            case 3:
                                spriteId = 111;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 96;
                            break;
                        case 2:
                            spriteId = 108;
                            break;
                        case 3:
                            spriteId = 114;
                            break;
                    }
                    break;
                case 3:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 94;
                                break;
                            case 2:
                                spriteId = 106;
                                break;
                            case 3:
                                spriteId = 112;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 97;
                            break;
                        case 2:
                            spriteId = 109;
                            break;
                        case 3:
                            spriteId = 115;
                            break;
                    }
                    break;
            }
        }
        return spriteId;
    }

    private void drawPart(Canvas c, int mode, int unit, int x, int y, int w, int h, int flag, int tx, int ty)
    {
        // mode selects both the cache array and the rank passed to getSpriteId. Mode 1 is the
        // fixed 21x21 part, 2 the part sized from the A/B sets, 3 the part sized from the C/D
        // sets. Any other mode leaves the sheet null and nothing is drawn.
        Bitmap cachedSheet = null;
        boolean freshLoad = false;
        if (mode == 1) {
            cachedSheet = state.bitmaps1[unit];
            // On a cache miss the sheet is loaded through state.getBitmap and freshLoad is set;
            // this method itself never writes it into the bitmaps arrays.
            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        } else if (mode == 2) {
            cachedSheet = state.bitmaps2[unit];

            byte bodyIdx = BattleController.heroDefs[state.heroes[unit].type - 1].bodyIndex;
            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        } else if (mode == 3) {
            cachedSheet = state.bitmaps3[unit];

            byte headIdx = BattleController.heroDefs[state.heroes[unit].type - 1].headIndex;
            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        }

        // With sound off every part goes through drawScaledBitmap. With sound on, a freshly loaded
        // sheet is always rotated. A cached sheet is scaled for any slot but 6. Slot 6 is scaled
        // only with score 1, hero type 1 and a cached sheet, and is rotated otherwise.
        if (cachedSheet != null) {
            if (Config.soundOn) {
                if ((unit != 6) && (!freshLoad)) {
                    drawScaledBitmap(c, cachedSheet, x, y, w, h, flag, tx, ty);
                    return;
                }
                if ((Config.score != 1) || (unit != 6) || (state.heroes[unit].type != 1) || (freshLoad)) {
                    // drawRotatedBitmap gets tx, ty where drawScaledBitmap gets x, y, and gets x,
                    // y last. Keep both argument orders in step when changing either call.
                    drawRotatedBitmap(c, cachedSheet, tx, ty, w, h, flag, x, y);
                    return;
                }
            }
            drawScaledBitmap(c, cachedSheet, x, y, w, h, flag, tx, ty);
        }
    }

    private void drawUnit(Canvas c, int idx, int flipFlag)
    {
        short frame = state.heroes[idx].frame;
        // type - 1 must be a valid index into bodySets, since it is used unchecked here, while the
        // tile lookup below falls back to tilesA for an unknown type. frame indexes the tile array
        // directly and must stay within it; updateAndDrawUnits only sets frames 0 to 7.
        SpriteFrameSet bodySet = BattleController.bodySets[(state.heroes[idx].type - 1)];

        byte srcX1 = 0;
        byte srcY1 = 0;
        byte dstW1 = 0;
        byte dstH1 = 0;
        MapTile tile = switch (state.heroes[idx].type) {
            case 1 -> BattleController.tilesA[frame];
            case 2 -> BattleController.tilesB[frame];
            case 3 -> BattleController.tilesC[frame];
            default -> BattleController.tilesA[frame];
        };
        // variantA picks the A or B rectangle for the mode 2 part; variantB below picks C or D for
        // the mode 3 part.
        if (tile.variantA == 1) {
            srcX1 = bodySet.srcXA;
            srcY1 = bodySet.srcYA;
            dstW1 = bodySet.widthA;
            dstH1 = bodySet.heightA;
        }
        else {
            srcX1 = bodySet.srcXB;
            srcY1 = bodySet.srcYB;
            dstW1 = bodySet.widthB;
            dstH1 = bodySet.heightB;
        }

        byte srcX2 = 0;
        byte srcY2 = 0;
        byte dstW2 = 0;
        byte dstH2 = 0;
        if (tile.variantB == 1) {
            srcX2 = bodySet.srcXC;
            srcY2 = bodySet.srcYC;
            dstW2 = bodySet.widthC;
            dstH2 = bodySet.heightC;
        }
        else {
            srcX2 = bodySet.srcXD;
            srcY2 = bodySet.srcYD;
            dstW2 = bodySet.widthD;
            dstH2 = bodySet.heightD;
        }

        int direction;
        if ((idx >= 6) && (flipFlag == 0)) {
            // Enemy side: parts are mirrored around the unit's position
            direction = LogicConstants.sharedIntA;
            // Parts are drawn as mode 3, then 2, then 1, so the fixed 21x21 part lies on top.
            if (state.heroes[idx].hp > 0) {
                // The mirrored x is posX - offset - width + 24, which reflects each part about
                // posX + 12. Example: posX 100, headX 5, width 10 covers 109..119 instead of
                // 105..115.
                drawPart(c, 3, idx, state.heroes[idx].posX - tile.weaponX - dstW2 + 24 + state.extraSlotA, state.heroes[idx].posY + tile.weaponY + state.extraSlotB, dstW2, dstH2, direction, srcX2, srcY2);
                drawPart(c, 2, idx, state.heroes[idx].posX - tile.headX - dstW1 + 24 + state.extraSlotA, state.heroes[idx].posY + tile.headY + state.extraSlotB, dstW1, dstH1, direction, srcX1, srcY1);
                drawPart(c, 1, idx, state.heroes[idx].posX - tile.offsetX - 21 + 24 + state.extraSlotA, state.heroes[idx].posY + tile.offsetY + state.extraSlotB, 21, 21, direction, 0, 0);
            }
            else if (idx == 6) {
                // Dead units in slot 6 here, and in slot 0 outside battle modes 0, 1 and 10 below,
                // get image 212; these are the same slots that use the second table in
                // getSpriteId. All other dead units get 213. Dead images on this side are drawn
                // with flag 0, on the other side with sharedIntA.
                drawImageAt(c, 212, state.heroes[idx].posX + tile.weaponX + state.extraSlotA, state.heroes[idx].posY + tile.weaponY + state.extraSlotB, 0);
            }
            else {
                drawImageAt(c, 213, state.heroes[idx].posX + 4 + state.extraSlotA, state.heroes[idx].posY + 20 + state.extraSlotB, 0);
            }
        }
        else {
            if (state.heroes[idx].hp > 0) {
                drawPart(c, 3, idx, state.heroes[idx].posX + tile.weaponX + state.extraSlotA, state.heroes[idx].posY + tile.weaponY + state.extraSlotB, dstW2, dstH2, 0, srcX2, srcY2);
                drawPart(c, 2, idx, state.heroes[idx].posX + tile.headX + state.extraSlotA, state.heroes[idx].posY + tile.headY + state.extraSlotB, dstW1, dstH1, 0, srcX1, srcY1);
                drawPart(c, 1, idx, state.heroes[idx].posX + tile.offsetX + state.extraSlotA, state.heroes[idx].posY + tile.offsetY + state.extraSlotB, 21, 21, 0, 0, 0);
            }
            else if ((state.battleMode != 1) && (state.battleMode != 0) && (state.battleMode != 10) && (idx == 0)) {
                drawImageAt(c, 212, state.heroes[idx].posX + tile.weaponX + state.extraSlotA, state.heroes[idx].posY + tile.weaponY + state.extraSlotB, LogicConstants.sharedIntA);
            }
            else {
                drawImageAt(c, 213, state.heroes[idx].posX + 4 + state.extraSlotA, state.heroes[idx].posY + 20 + state.extraSlotB, LogicConstants.sharedIntA);
            }
        }
    }

    private void updateAndDrawUnits(Canvas c) {
        // Slots 0 to 9 are scanned; a slot counts as occupied when its hero id is 0 or more.
        int[] drawOrder = new int[10];
        int aliveCount = 0;
        int i = 0;
        for (i = 0; i < 10; i++) {
            if (state.heroes[i].id >= 0) {
                // Only slots 6 and up move, and only in battle states 1 and 2. They step 8 pixels
                // per call toward targetX and are clamped so they stop exactly on it. Speed
                // therefore depends on how often this method runs. moveState is 2 while moving and
                // drops back to 1 on arrival only if it was 2.
                if ((state.battleState == 1) || (state.battleState == 2)) {
                    if (i >= 6) {
                        if (state.heroes[i].posX > state.heroes[i].targetX) {
                            state.heroes[i].moveState = 2;
                            state.heroes[i].posX -= 8;
                            if (state.heroes[i].posX < state.heroes[i].targetX) {
                                state.heroes[i].posX = state.heroes[i].targetX;
                            }
                        }
                        else if (state.heroes[i].posX < state.heroes[i].targetX) {
                            state.heroes[i].moveState = 2;
                            state.heroes[i].posX += 8;
                            if (state.heroes[i].posX > state.heroes[i].targetX) {
                                state.heroes[i].posX = state.heroes[i].targetX;
                            }
                        }
                        else if (state.heroes[i].moveState == 2) {
                            state.heroes[i].moveState = 1;
                        }
                    }
                }
                aliveCount++;
            }
            // drawOrder holds every slot, occupied or not; the sort below pulls occupied ones to
            // the front.
            drawOrder[i] = i;
        }
        if (aliveCount > 0) {
            // This is a selection sort interleaved with drawing. Position i is final before it is
            // drawn, because later steps only swap in an occupied slot with a smaller posY, or
            // replace an empty slot. After aliveCount passes every occupied slot has been drawn
            // once, in ascending posY.
            for (i = 0; i < aliveCount; i++) {
                // Order living units by y so that units further down are drawn on top
                for (int j = i + 1; j < 10; j++) {
                    if ((state.heroes[drawOrder[j]].id >= 0) &&
                            ((state.heroes[drawOrder[j]].posY < state.heroes[drawOrder[i]].posY) || (state.heroes[drawOrder[i]].id < 0))) {
                        int temp = drawOrder[i];
                        drawOrder[i] = drawOrder[j];
                        drawOrder[j] = temp;
                    }
                }
                int idx = drawOrder[i];
                // moveState 20 or more hides the unit. States other than 1 to 6 leave frame as it
                // was.
                if (state.heroes[idx].moveState < 20) {
                    if (state.heroes[idx].moveState == 1) {
                        // Idle units alternate frames 0 and 1 over a cycle of type * 3 + 10 ticks,
                        // offset by slot so units do not switch together. Example: type 1 gives
                        // 13, so frame 0 while (cursor + idx) % 13 is 0..5 and frame 1 for 6..12.
                        // clickDY 1 holds frame 0.
                        int cycle = state.heroes[idx].type * 3 + 10;
                        if ((state.cursor + idx) % cycle < cycle / 2 || state.clickDY == 1) {
                            state.heroes[idx].frame = 0;
                        }
                        else {
                            state.heroes[idx].frame = 1;
                        }
                    }
                    else if (state.heroes[idx].moveState == 2) {
                        // States 2 and 3 flip between two frames on each draw (2/3 and 4/5).
                        // Coming from any other frame they start on 3 or 4.
                        if ((state.heroes[idx].frame != 2) && (state.heroes[idx].frame != 3)) {
                            state.heroes[idx].frame = 3;
                        }
                        else {
                            state.heroes[idx].frame = 2;
                        }
                    }
                    else if (state.heroes[idx].moveState == 3) {
                        if ((state.heroes[idx].frame != 4) && (state.heroes[idx].frame != 5)) {
                            state.heroes[idx].frame = 4;
                        }
                        else {
                            state.heroes[idx].frame = 5;
                        }
                    }
                    else if (state.heroes[idx].moveState == 4) {
                        state.heroes[idx].frame = 0;
                    }
                    else if (state.heroes[idx].moveState == 5) {
                        state.heroes[idx].frame = 6;
                    }
                    else if (state.heroes[idx].moveState == 6) {
                        state.heroes[idx].frame = 7;
                    }
                    drawUnit(c, idx, 0);
                }
            }
        }
    }

    private void drawScreen2(Canvas c) {
        int areaY;
        int height;
        // battleState 3 keeps rows 50..69 for the banner, so the cleared area starts at 70. Both
        // variants end at y 236.
        if (state.battleState == 3) {
            areaY = 70;
            height = 166;
        } else {
            areaY = 50;
            height = 186;
        }

        // A flash (fadeMode 1 or 2) fills the area for one frame and sets 10. The next frame sets
        // 0 and marks dirty, so the full panel redraw runs right after the flash.
        if (state.fadeMode == 10) {
            state.fadeMode = 0;
            state.dirty = 1;
        }

        if (state.fadeMode == 0) {
            switch (state.clickDY) {
                case 0:
                    // The centre strip 84..156 is refilled every frame except in battle state 1
                    // when nothing is dirty. The side strips below are filled every frame.
                    if ((state.battleState != 1) || (state.dirty != 0)) {
                        fillRect(c, 84, 85, 72, 116, state.panelR, state.panelG, state.panelB);
                    }
                    if (state.dirty != 0) {
                        // Layout 1 swaps the two halves and draws each with sharedIntA, the flag
                        // used for mirrored units; other layouts use flag 0.
                        if (state.layout == 1) {
                            drawImage(c, state.imageIdA, 120, 201, LogicConstants.sharedIntA);
                            drawImage(c, state.imageIdB, 0, 201, LogicConstants.sharedIntA);
                        } else {
                            drawImage(c, state.imageIdA, 0, 201, 0);
                            drawImage(c, state.imageIdB, 120, 201, 0);
                        }
                        if ((state.battleState == 1) && ((state.phase2 == 1) || (state.phase2 == 3) || (state.phase2 == 4) || (state.phase2 == 5))) {
                            Rect clip = new Rect(0,0,240,320);
                            int textColor = Color.rgb(250, 250, 250);
                            drawImageRegion(c, 276, 4, 212, 39, 24, 0, 127, 1);
                            drawByteText(c, LogicConstants.encodedText79, 11, 218, clip, textColor);
                        }

                        if ((state.battleState == 1) && (state.phase2 == 0) && ((state.fightPhase == 0) || (state.fightPhase == -1) || (state.fightPhase == 2))) {
                            Rect clip = new Rect(0,0,240,320);
                            int textColor = Color.rgb(250, 250, 250);
                            int outlineColor = Color.rgb(0, 0, 0);
                            drawImageRegion(c, 276, 197, 212, 39, 24, 0, 127, 1);
                            if ((state.fightPhase == 0) || (state.fightPhase == -1)) {
                                drawOutlinedText(c, LogicConstants.encodedText108, 203, 218, clip, textColor, outlineColor);
                            } else {
                                drawOutlinedText(c, LogicConstants.encodedText109, 203, 218, clip, textColor, outlineColor);
                            }
                        }

                        // This banner (black lines at 50 and 69, coloured lines at 51 and 68, fill
                        // from 45 to 195, end images at 0 and 195) is repeated in clickDY cases 1
                        // and 2. Keep all three copies alike.
                        if (state.battleState == 3) {
                            drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                            drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                            drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                            drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                            fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                            drawImage(c, 203, 0, 52, LogicConstants.sharedIntA);
                            drawImage(c, 203, 195, 52, 0);
                        }
                        else if (state.layout == 1) {
                            drawImage(c, state.imageIdC, 120, 50, LogicConstants.sharedIntA);
                            drawImage(c, state.imageIdD, 0, 50, LogicConstants.sharedIntA);
                        } else {
                            drawImage(c, state.imageIdC, 0, 50, 0);
                            drawImage(c, state.imageIdD, 120, 50, 0);
                        }
                    }
                    if ((state.battleState == 3) || (state.dirty != 0)) {
                        if (state.layout == 1) {
                            drawImage(c, state.imageIdE, 120, 70, LogicConstants.sharedIntA);
                            drawImage(c, state.imageIdF, 0, 70, LogicConstants.sharedIntA);
                        }
                        else {
                            drawImage(c, state.imageIdE, 0, 70, 0);
                            drawImage(c, state.imageIdF, 120, 70, 0);
                        }
                    }

                    fillRect(c, 0, 85, 84, 116, state.panelR, state.panelG, state.panelB);
                    fillRect(c, 156, 85, 84, 116, state.panelR, state.panelG, state.panelB);
                    switch (state.layout) {
                        case 0:
                            drawImageAt(c, state.spriteA, 8, 87, 0);
                            drawImageAt(c, state.spriteA, 189, 174, 0);
                            drawImageAt(c, state.spriteB, 1, 186, 0);
                            drawImageAt(c, state.spriteB, 120, 75, 0);
                            break;
                        case 1:
                            drawImageAt(c, state.spriteB, 8, 87, 0);
                            drawImageAt(c, state.spriteB, 189, 174, 0);
                            drawImageAt(c, state.spriteA, 30, 186, 0);
                            drawImageAt(c, state.spriteA, 120, 75, 0);
                            break;
                        case 2:
                            drawImageAt(c, state.spriteA, 139, 80, 0);
                            drawImageAt(c, state.spriteB, 184, 175, 0);
                            break;
                    }

                    if (state.effectCountA > 0) {
                        // The image id is 239 plus the count, so a count of 1 shows image 240.
                        // spawnEffect fires on two consecutive ticks every 200, and only when
                        // cursor lands exactly on those residues. Side B runs 10 ticks later.
                        drawImageAt(c, state.effectCountA + 239, 190, 92, 0);
                        if (state.cursor % 200 == 0) {
                            spawnEffect(190, 95, 6, 0);
                        }
                        if (state.cursor % 200 == 1) {
                            spawnEffect(205, 95, 6, 0);
                        }
                    }
                    if (state.effectCountB > 0) {
                        drawImageAt(c, state.effectCountB + 239, 20, 92, LogicConstants.sharedIntA);
                        if (state.cursor % 200 == 10) {
                            spawnEffect(38, 95, 6, 0);
                        }
                        if (state.cursor % 200 == 11) {
                            spawnEffect(23, 95, 6, 0);
                        }
                    }
                    break;
                case 1:
                    if ((state.inputEnabled == 1) && (state.battleState == 3)) {
                        drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                        drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                        drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                        drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                        fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                        drawImage(c, 203, 0, 52, LogicConstants.sharedIntA);
                        drawImage(c, 203, 195, 52, 0);
                    }
                    fillRect(c, 0, areaY, 240, height, 0, 0, 0);
                    break;
                case 2:
                    // The green channel rises by 2 per frame and is capped at 100; from 0 that
                    // takes 50 frames.
                    if (state.fadeAlpha < 100) {
                        state.fadeAlpha += 2;
                        if (state.fadeAlpha > 100) {
                            state.fadeAlpha = 100;
                        }
                    }

                    fillRect(c, 0, areaY, 240, height, 0, state.fadeAlpha, 0);
                    if ((state.inputEnabled == 1) && (state.battleState == 3)) {
                        drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                        drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                        drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                        drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                        fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                        drawImage(c, 203, 0, 52, LogicConstants.sharedIntA);
                        drawImage(c, 203, 195, 52, 0);
                    }
                    break;
            }
        }
        else if (state.fadeMode == 1) {
            fillRect(c, 0, areaY, 240, height, 220, 220, 220);
            state.fadeMode = 10;
        }
        else if (state.fadeMode == 2) {
            fillRect(c, 0, areaY, 240, height, 250, 0, 0);
            state.fadeMode = 10;
        }
    }

    private void drawHealthBar(Canvas c, int idx)
    {
        // The white frame is 30x9, starting one pixel left of posX and six above posY. The
        // 28-pixel hp row sits at posY - 5 and the shield row at posY - 1, each 3 high.
        fillRect(c, state.heroes[idx].posX - 1, state.heroes[idx].posY - 6, 30, 9, 250, 250, 250);
        drawLine(c, state.heroes[idx].posX, state.heroes[idx].posY + 1, state.heroes[idx].posX + 28, state.heroes[idx].posY + 1, 250, 250, 250);

        fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 5, 28, 3, 0, 0, 0);
        fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 1, 28, 3, 0, 0, 0);

        if (state.heroes[idx].maxHp > 0) {
            // Integer division truncates, and the width is capped at 28. maxHp 0 skips the bar
            // instead of dividing by zero. Example: hp 50 of 120 gives 1400 / 120 = 11 pixels.
            int hpWidth = state.heroes[idx].hp * 28 / state.heroes[idx].maxHp;
            if (hpWidth > 28) {
                hpWidth = 28;
            }
            fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 5, hpWidth, 3, 255, 0, 0);
        }

        if (state.heroes[idx].maxShield > 0) {
            int shieldWidth = state.heroes[idx].shield * 28 / state.heroes[idx].maxShield;
            if (shieldWidth > 28) {
                shieldWidth = 28;
            }
            fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 1, shieldWidth, 3, 0, 0, 230);
        }

    }

}

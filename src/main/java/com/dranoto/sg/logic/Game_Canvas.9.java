package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.Rect;
import com.dranoto.sg.connection.Config;

/**
 * A SurfaceView that also serves as its own surface callback and Runnable. renderFrame is driven
 * by state.step, which counts frames within the current scene.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    /**
     * Read once when the class loads. Later changes to Config are not seen here.
     */
    static public float scaleX = Config.offsetX;
    static public float scaleY = Config.offsetY;
    public boolean paused;
    SurfaceHolder holder;

    public BattleController state;
    public int menuCursor = 0;

    public int offsetX = 0;

    public int frameRate = 60;

    public boolean isDragging = false;
    Bitmap buffer = null;

    /** Advances and draws one step of the current battle scene. */
    private void renderFrame(Canvas bitmapCan) {
        // Slot 0 holds the scene's heroA and slot 1 its heroB. Both are read before the switch and
        // stored back after it.
        HeroData heroTmp[] = new HeroData[2];
        // Every text draw in this method uses this 240 by 320 mask anchored at the origin.
        Rect fontMask = new Rect(0, 0, 240, 320);
        // The screen is drawn before this frame's shake offsets are updated.
        drawScreen2(bitmapCan);
        // screen shake: alternate the offset while the counter runs down to zero
        if( state.extraFlag >0){
            // Java's % keeps the sign of the dividend, so -3 % 2 is -1. Testing != 0 rather than
            // == 1 lets the negative branch below alternate in the same way.
            if( state.extraFlag%2 !=0){
                state.extraSlotB --;
            }
            else {
                state.extraSlotB ++;
            }
            state.extraFlag --;
            if( state.extraFlag <=0){
                state.extraSlotB =0;
                state.extraFlag =0;
            }
        }
        else if( state.extraFlag <0){
            if( state.extraFlag%2 !=0){
                state.extraSlotA --;
            }
            else {
                state.extraSlotA ++;
            }
            state.extraFlag ++;
            if( state.extraFlag >=0){
                state.extraSlotA =0;
                state.extraFlag =0;
            }
        }

        // A near-white colour shared by every banner drawn by this method.
        int srcColor = Color.rgb(250, 250, 250);;

        heroTmp[0] = state.heroes[state.scenes[state.sceneIndex].heroA];
        heroTmp[1] = state.heroes[state.scenes[state.sceneIndex].heroB];
        // entries[0] must exist in every scene. A tag of 0 there selects the pushed-back reaction
        // below.
        int isEnemy = 0;
        if(state.scenes[state.sceneIndex].entries[0].tag == 0){
            isEnemy = 1;
        }
        else {
            isEnemy = 0;
        }
        // Each kind is a timeline keyed on exact step values, and each one finishes by setting
        // step to 1000.
        switch(state.scenes[state.sceneIndex].kind){
            case 1:
            case 11:
            case 12:
            case 13:
            case 14: {
                if( state.step ==1){
                    if( state.scenes[state.sceneIndex].kind == 11)
                        drawByteText(bitmapCan, LogicConstants.encodedText111, 92, 55, fontMask, srcColor);
                    else if( state.scenes[state.sceneIndex].kind == 12)
                        drawByteText(bitmapCan, LogicConstants.encodedText112, 92, 55, fontMask, srcColor);
                    else if( state.scenes[state.sceneIndex].kind == 13)
                        drawByteText(bitmapCan, LogicConstants.encodedText113, 92, 55, fontMask, srcColor);
                    else if( state.scenes[state.sceneIndex].kind == 14)
                        drawByteText(bitmapCan, LogicConstants.encodedText114, 92, 55, fontMask, srcColor);
                    else
                        drawByteText(bitmapCan, LogicConstants.encodedText110, 92, 55, fontMask, srcColor);
                }

                switch( heroTmp[0].kind){
                    case 1:
                    case 2:{
                        // Once a scene is finishing (step 1000 or more), the movement logic stops
                        // for the remaining tail frames.
                        if( state.step <1000) {
                            // heroA indexes of 6 and above approach leftwards and stop 20 px to
                            // the right of heroB. Lower indexes mirror this to the left. Both move
                            // 20 px in x and 10 px in y per frame.
                            if( state.scenes[state.sceneIndex].heroA >= 6) {
                                if( state.step <100){
                                    heroTmp[0].x-=20;
                                    heroTmp[0].animState = 2;
                                    heroTmp[0].animFrame = 0;
                                    // This equality only holds if x steps onto targetX-100
                                    // exactly. That requires the start x to differ from targetX by
                                    // a multiple of 20. On the frame it fires, the stop check
                                    // below is skipped.
                                    if( heroTmp[0].x == heroTmp[0].targetX-100){
                                        spawnEffect(heroTmp[0].x +15, heroTmp[0].y+25, 7, 0);
                                    }
                                     else if ( heroTmp[0].x < heroTmp[1].x+20&& state.step <100){
                                        heroTmp[0].x = (short)(heroTmp[1].x+20);
                                        state.step = 100;
                                        heroTmp[0].animState = 3;
                                    }
                                    if(heroTmp[0].y < heroTmp[1].y){
                                        heroTmp[0].y+=10;
                                        if( heroTmp[0].y > heroTmp[1].y){
                                            heroTmp[0].y = heroTmp[1].y;
                                        }
                                    }
                                    else if(heroTmp[0].y > heroTmp[1].y){
                                        heroTmp[0].y-=10;
                                        if( heroTmp[0].y < heroTmp[1].y){
                                            heroTmp[0].y = heroTmp[1].y;
                                        }
                                    }
                                }
                                else if( state.step == 101){
                                    // pendingChoice is set only for kinds 11 and 12. Other kinds
                                    // leave it unchanged.
                                    if( state.scenes[state.sceneIndex].kind ==11)
                                        state.pendingChoice = 1;
                                    else if(state.scenes[state.sceneIndex].kind ==12)
                                        state.pendingChoice = 2;
                                    // With isEnemy 0, heroB recoils 1 px, plays animState 5 and
                                    // gets a hit effect. Otherwise it is pushed 12 px.
                                    if( isEnemy == 0){
                                        heroTmp[1].animState = 5;
                                        heroTmp[1].animFrame = 0;
                                        heroTmp[1].x--;
                                        spawnEffect(heroTmp[0].x -3, heroTmp[0].y+7, 1, isEnemy);
                                    }
                                    else{
                                        heroTmp[1].x-=12;
                                    }

                                }
                                else if( state.step ==102){
                                    if( isEnemy == 0){
                                        heroTmp[1].x =heroTmp[1].targetX;
                                    }
                                    applyDamage();
                                }
                                else if( state.step ==105){
                                    heroTmp[1].animState = 1;
                                    heroTmp[0].animState = 2;
                                    heroTmp[0].animFrame = 0;
                                    if( heroTmp[0].x < heroTmp[0].targetX){
                                        heroTmp[0].x += 20;
                                    }
                                }
                                else if( state.step >=105&& state.step <300){
                                    if( heroTmp[0].x < heroTmp[0].targetX){
                                        heroTmp[0].x += 20;
                                        if( heroTmp[0].x >= heroTmp[0].targetX){
                                            heroTmp[0].x = heroTmp[0].targetX;
                                            heroTmp[0].animState =1;
                                            state.step =1000;
                                        }
                                    }
                                    else if( heroTmp[0].x > heroTmp[0].targetX){
                                        heroTmp[0].x -= 20;
                                        if( heroTmp[0].x <= heroTmp[0].targetX){
                                            heroTmp[0].x = heroTmp[0].targetX;
                                            heroTmp[0].animState =1;
                                            state.step =1000;
                                        }
                                    }
                                    else if( heroTmp[0].x == heroTmp[0].targetX){
                                        heroTmp[0].x = heroTmp[0].targetX;
                                        heroTmp[0].animState =1;
                                        state.step =1000;
                                    }
                                    if( heroTmp[0].y < heroTmp[0].targetY){
                                        heroTmp[0].y+=10;
                                        if( heroTmp[0].y > heroTmp[0].targetY){
                                            heroTmp[0].y = heroTmp[0].targetY;
                                        }
                                    }
                                    else if( heroTmp[0].y > heroTmp[0].targetY){
                                        heroTmp[0].y-=10;
                                        if( heroTmp[0].y < heroTmp[0].targetY){
                                            heroTmp[0].y = heroTmp[0].targetY;
                                        }
                                    }

                                }
                                else if( state.step >300){
                                    state.step =1000;
                                }
                            }
                            else{
                                if( state.scenes[state.sceneIndex].heroA < 6) {
                                    if( state.step <100){
                                        heroTmp[0].x +=20;
                                        heroTmp[0].animState = 2;
                                        heroTmp[0].animFrame = 0;
                                        if( heroTmp[0].x == heroTmp[0].targetX+100){
                                            spawnEffect(heroTmp[0].x , heroTmp[0].y+25, 7, 1);
                                        }
                                        else if ( heroTmp[0].x > heroTmp[1].x-20&& state.step <100){
                                             heroTmp[0].x = (short)(heroTmp[1].x-20);
                                             state.step = 100;
                                             heroTmp[0].animState = 3;
                                             heroTmp[0].animFrame = 0;
                                        }
                                        if(heroTmp[0].y < heroTmp[1].y){
                                            heroTmp[0].y+=10;
                                            if( heroTmp[0].y > heroTmp[1].y){
                                                heroTmp[0].y = heroTmp[1].y;
                                            }
                                        }
                                        else if(heroTmp[0].y > heroTmp[1].y){
                                            heroTmp[0].y-=10;
                                            if( heroTmp[0].y < heroTmp[1].y){
                                                heroTmp[0].y = heroTmp[1].y;
                                            }
                                        }
                                    }
                                    else if( state.step == 101){
                                        if( state.scenes[state.sceneIndex].kind ==11)
                                            state.pendingChoice = 1;
                                            else if(state.scenes[state.sceneIndex].kind ==12)
                                        state.pendingChoice = 2;
                                        if( isEnemy == 0){
                                            heroTmp[1].x++;
                                            heroTmp[1].animState = 5;
                                            heroTmp[1].animFrame = 0;
                                            spawnEffect(heroTmp[1].x +3, heroTmp[1].y+7, 1, 1);
                                        }
                                        else{
                                            heroTmp[1].x+=12;
                                        }

                                    }
                                    else if( state.step ==102){
                                        if( isEnemy == 0){
                                            heroTmp[1].x =heroTmp[1].targetX;
                                        }
                                        applyDamage();
                                    }
                                    else if( state.step ==105){
                                        heroTmp[1].animState = 1;
                                        heroTmp[0].animState = 2;
                                        heroTmp[1].animFrame = 0;
                                        heroTmp[0].animFrame = 0;
                                        if( heroTmp[0].x > heroTmp[0].targetX){
                                            heroTmp[0].x -= 20;
                                        }
                                    }
                                    else if( state.step >=105&& state.step <300){
                                        if( heroTmp[0].x > heroTmp[0].targetX){
                                            heroTmp[0].x -= 20;
                                            if( heroTmp[0].x <= heroTmp[0].targetX){
                                                heroTmp[0].x = heroTmp[0].targetX;
                                                heroTmp[0].animState =1;
                                                state.step =1000;
                                            }
                                        }
                                        else if( heroTmp[0].x < heroTmp[0].targetX){
                                            heroTmp[0].x += 20;
                                            if( heroTmp[0].x >= heroTmp[0].targetX){
                                                heroTmp[0].x = heroTmp[0].targetX;
                                                heroTmp[0].animState =1;
                                                state.step =1000;
                                            }
                                        }
                                        else if( heroTmp[0].x == heroTmp[0].targetX){
                                            heroTmp[0].x = heroTmp[0].targetX;
                                            heroTmp[0].animState =1;
                                            state.step =1000;
                                        }
                                        if( heroTmp[0].y < heroTmp[0].targetY){
                                            heroTmp[0].y+=10;
                                            if( heroTmp[0].y > heroTmp[0].targetY){
                                                heroTmp[0].y = heroTmp[0].targetY;
                                            }
                                        }
                                        else if( heroTmp[0].y > heroTmp[0].targetY){
                                            heroTmp[0].y-=10;
                                            if( heroTmp[0].y < heroTmp[0].targetY){
                                                heroTmp[0].y = heroTmp[0].targetY;
                                            }
                                        }

                                    }
                                    else if( state.step >300){
                                        state.step =1000;
                                    }
                                }
                            }
                        }
                    }break;
                    // This attack is stationary: pose on step 10, effect on heroB on step 12,
                    // recoil on 13, damage on 14, then finish after step 25.
                    case 3:{
                        if( state.scenes[state.sceneIndex].heroA >= 6){
                            if( state.step ==10)
                                heroTmp[0].animState =3;
                            else if( state.step ==12)
                                spawnEffect(heroTmp[1].x+11, heroTmp[1].y + 36, 2, 1);
                            else if( state.step ==13){
                                if( isEnemy == 0){
                                    heroTmp[1].animState = 5;
                                    heroTmp[1].animFrame = 0;
                                    heroTmp[1].x--;
                                }
                                else{
                                    heroTmp[1].x-=8;
                                }
                            }
                            else if( state.step ==14){
                                if( state.scenes[state.sceneIndex].kind ==11)
                                    state.pendingChoice = 1;
                                else if(state.scenes[state.sceneIndex].kind ==12)
                                    state.pendingChoice = 2;
                                if( isEnemy == 0){
                                    heroTmp[1].x =heroTmp[1].targetX;
                                }
                                applyDamage();
                            }
                        }
                        else{
                            if( state.step ==10)
                                heroTmp[0].animState =3;
                            else if( state.step ==12)
                                spawnEffect(heroTmp[1].x+11, heroTmp[1].y + 36, 2, 0);
                            else if( state.step ==13){
                                if( isEnemy == 0){
                                    heroTmp[1].animState = 5;
                                    heroTmp[1].animFrame = 0;
                                    heroTmp[1].x++;
                                }
                                else{
                                    heroTmp[1].x+=8;
                                }
                            }
                            else if( state.step ==14){
                                if( state.scenes[state.sceneIndex].kind ==11)
                                    state.pendingChoice = 1;
                                else if(state.scenes[state.sceneIndex].kind ==12)
                                    state.pendingChoice = 2;
                                if( isEnemy == 0){
                                    heroTmp[1].x =heroTmp[1].targetX;
                                }
                                applyDamage();
                            }
                        }
                        if( state.step >25&&state.step <1000)
                            state.step =1000;
                    }break;
                }

            }break;
            case 2:
            case 20: {
                   drawActionFrame(bitmapCan, fontMask, srcColor, heroTmp[0], heroTmp[1]);
            } break;
            case 3:{
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                else if( state.step ==10)
                    spawnEffect(heroTmp[1].x, heroTmp[1].y, 6, 0);
                else if( state.step ==20){
                    applyDamage();
                }
                if( state.step >50&&state.step <1000)
                    state.step =1000;
            }break;
            case 4:{
                if( state.step ==1)
                    drawCenteredText(bitmapCan, LogicConstants.encodedText101, fontMask, srcColor);

                // heroA walks off at 20 px per frame for 40 frames, rightwards to x 300 or
                // leftwards to -50, and the scene then finishes.
                if( state.step <40){
                    if( state.scenes[state.sceneIndex].heroA >= 6) {
                        heroTmp[0].animState = 2;
                        heroTmp[0].animFrame = 0;
                        if( heroTmp[0].x < 300){
                            heroTmp[0].x += 20;
                        }
                        else{
                            // targetX is raised to at least 300 here, and lowered to at most -50
                            // in the other direction, so later snaps to target keep the hero off
                            // screen.
                            if( heroTmp[0].targetX <300){
                                heroTmp[0].targetX = 300;
                            }
                        }
                    }
                    else{
                        heroTmp[0].animState =2;
                        heroTmp[0].animFrame =0;
                        if( heroTmp[0].x > -50){
                            heroTmp[0].x -= 20;
                        }
                        else{
                            if( heroTmp[0].targetX > -50){
                                heroTmp[0].targetX = -50;
                            }
                        }
                    }
                }
                else if(state.step <1000){
                    state.step =1000;

                }

            }break;
            case 5:{
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                if( state.step >50&&state.step <1000)
                    state.step =1000;
            }break;
            case 6: {
                if (state.step == 1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                else if (state.step == 3)
                    spawnEffect(heroTmp[0].x - 24, heroTmp[0].y - 10, 5, 0);
                else if( state.step >25){
                    // The retreating hero leaves at 20 px per frame. Once x is -50 or less,
                    // targetX is pinned there and the scene finishes. Step 51 forces the finish
                    // either way.
                    if( state.heroes[state.scenes[state.sceneIndex].targetHero].x > -50) {
                        state.heroes[state.scenes[state.sceneIndex].targetHero].x -= 20;
                        state.heroes[state.scenes[state.sceneIndex].targetHero].animState = 2;
                    }
                    if( state.heroes[state.scenes[state.sceneIndex].targetHero].x <= -50 && state.step < 1000){
                        state.heroes[state.scenes[state.sceneIndex].targetHero].targetX = -50;
                        state.step = 1000;
                    }
                }

                if (state.step > 50 && state.step < 1000)
                    state.step = 1000;
            }break;
            case 7:
            case 8: {
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                // This only runs when animLength is at least 2. For example, animLength 2 moves
                // heroes[7]. That hero slides 8 px per frame to its targetX, clamped there, and
                // then returns to animState 1.
                if ((state.animLength + 6 - 1) > 6) {
                    if (state.heroes[state.animLength + 6 - 1].x > state.heroes[state.animLength + 6 - 1].targetX) {
                        state.heroes[state.animLength + 6 - 1].animState = 2;
                        state.heroes[state.animLength + 6 - 1].x -= 8;
                        if (state.heroes[state.animLength + 6 - 1].x < state.heroes[state.animLength + 6 - 1].targetX) {
                            state.heroes[state.animLength + 6 - 1].x = state.heroes[state.animLength + 6 - 1].targetX;
                        }
                    } else if (state.heroes[state.animLength + 6 - 1].x < state.heroes[state.animLength + 6 - 1].targetX) {
                        state.heroes[state.animLength + 6 - 1].animState = 2;
                        state.heroes[state.animLength + 6 - 1].x += 8;
                        if (state.heroes[state.animLength + 6 - 1].x > state.heroes[state.animLength + 6 - 1].targetX) {
                            state.heroes[state.animLength + 6 - 1].x = state.heroes[state.animLength + 6 - 1].targetX;
                        }
                    } else if (state.heroes[state.animLength + 6 - 1].animState == 2) {
                        state.heroes[state.animLength + 6 - 1].animState = 1;
                    }
                }
                if( state.step >30&&state.step <1000)
                    state.step =1000;
            }break;
            case 9:{
                // During steps 11 to 24, a sprite is drawn over each living hero listed with a
                // negative tag. It follows the shake offsets and sits 15 px left of the hero.
                for(int i=0;i<state.scenes[state.sceneIndex].entryCount;i++){
                    if( state.scenes[state.sceneIndex].entries[i].tag <0){
                        short index = state.scenes[state.sceneIndex].entries[i].heroIdx;
                        if( state.step >10 && state.step <25){
                            if( state.heroes[index].lives > 0){
                                drawImageSprite(bitmapCan,
                                        226, state.heroes[index].x + state.extraSlotA-15, state.heroes[index].y + state.extraSlotB, 14, 19, 0, 61, 0);
                            }
                        }
                    }
                }
                if( state.step ==1)
                    drawByteText(bitmapCan, LogicConstants.encodedText115, 92, 55, fontMask, srcColor);
                else if( state.step ==20){
                    for(int i=0;i<state.scenes[state.sceneIndex].entryCount;i++){
                        if( state.scenes[state.sceneIndex].entries[i].tag <0){
                            short index = state.scenes[state.sceneIndex].entries[i].heroIdx;
                            if( state.heroes[index].lives > 0){
                                state.heroes[index].animState =6;
                            }
                            // heroTmp[0] is written over state.heroes[heroA] at the end of the
                            // frame, so the pose is set on it as well.
                            if( index == 0 && heroTmp[0].group == state.heroes[index].group)
                                heroTmp[0].animState =6;
                        }
                    }
                }
                else if( state.step ==25){
                    applyDamage();
                }
                if( state.step >50&&state.step <1000)
                    state.step =1000;
            }break;
            case 10:{
                if( state.step ==1)
                    drawByteText(bitmapCan, LogicConstants.encodedText131, 92, 55, fontMask, srcColor);
                else if( state.step == 20){
                    spawnEffect(heroTmp[1].x+10, heroTmp[1].y+30, 8, 0);
                    spawnEffect(heroTmp[1].x+28, heroTmp[1].y, 8, 0);
                    // Each burst sets a five-frame shake. The last, on step 35, sets seven frames.
                    // Damage lands on step 40 and the scene finishes from step 41.
                    state.extraFlag = 5;
                    // Only the first of the 20 effect slots with status 1 is cleared and shown as
                    // a hit. The break stops the search.
                    for( int i=0;i<20;i++){
                        if( state.effects[i].status == 1){
                            state.effects[i].status = 0;
                            state.heroes[state.effects[i].heroIndex].animState = 5;
                            if( state.effects[i].heroIndex == 0){
                                heroTmp[1].animState = 5;
                            }
                            break;
                        }
                    }

                }
                else if( state.step == 25){
                    spawnEffect(heroTmp[1].x+34, heroTmp[1].y+40, 8, 0);
                    spawnEffect(heroTmp[1].x+20, heroTmp[1].y+60, 8, 0);
                    state.extraFlag = 5;
                }
                else if( state.step == 30){
                    spawnEffect(heroTmp[1].x-27, heroTmp[1].y+30, 8, 0);
                    spawnEffect(heroTmp[1].x-12, heroTmp[1].y, 8, 0);
                    state.extraFlag = 5;
                }
                else if( state.step == 35){
                    spawnEffect(heroTmp[1].x-18, heroTmp[1].y+65, 8, 0);
                    spawnEffect(heroTmp[1].x+20, heroTmp[1].y+40, 8, 0);
                    state.extraFlag = 7;
                }
                else if( state.step == 40){
                    applyDamage();
                }

                if( state.step >40&&state.step <1000)
                    state.step =1000;
            }break;
            case 15: {
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);

                if( state.step >30&&state.step <1000)
                    state.step =1000;
            }break;
            case 17:{
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                else if( state.step ==3){
                    spawnEffect(heroTmp[0].x -24, heroTmp[0].y -3, 5, 0);
                }
                else if( state.step ==22){
                    // Only the first living hero among indexes 0 to 5 with a slot of 0 or more
                    // gets the effect. If there is none, nothing is spawned.
                    for( int i=0;i<6;i++){
                        if( state.heroes[i].lives > 0&&state.heroes[i].slot>=0){
                            spawnEffect(state.heroes[i].x +25, state.heroes[i].y -3, 5, 1);
                            break;
                        }
                    }
                }

                if( state.step >50&&state.step <1000)
                    state.step =1000;
            }break;

            // Unlisted kinds only show their text and finish after step 30.
            default:{
                if( state.step ==1)
                    drawCenteredText(bitmapCan, state.scenes[state.sceneIndex].animId, fontMask, srcColor);
                if( state.step >30&&state.step <1000)
                    state.step =1000;
            }break;
        }


        // Lives are reread from state.heroes before the write-back, so the stored value wins over
        // whatever heroTmp holds.
        heroTmp[0].lives = state.heroes[state.scenes[state.sceneIndex].heroA].lives;
        heroTmp[1].lives = state.heroes[state.scenes[state.sceneIndex].heroB].lives;
        // Kind 6 moves state.heroes[targetHero] directly, so it skips the write-back. heroB is
        // also left alone for kind 4, and for kind 2 when targetHero is 3, 8, 10 or 14.
        if( state.scenes[state.sceneIndex].kind != 6){
            state.heroes[state.scenes[state.sceneIndex].heroA] = heroTmp[0];
            if( !(state.scenes[state.sceneIndex].kind ==2 && (state.scenes[state.sceneIndex].targetHero == 3 || state.scenes[state.sceneIndex].targetHero == 8
                        || state.scenes[state.sceneIndex].targetHero == 10 || state.scenes[state.sceneIndex].targetHero == 14))
                    &&state.scenes[state.sceneIndex].kind != 4) {
                state.heroes[state.scenes[state.sceneIndex].heroB] = heroTmp[1];
            }
        }
        // Units, effects, damage numbers and the timer are drawn in this order, each over the
        // previous one.
        updateAndDrawUnits(bitmapCan);
        drawEffects(bitmapCan);
        drawDamageNumbers(bitmapCan);
        drawTimer2(bitmapCan);
        // Advancing the step after all drawing means a scene sees step 0 on its first frame and
        // step 1 on its second. A branch that sets step to 1000 therefore gets six more frames,
        // 1000 through 1005, before the increment to 1006 ends the scene and resets step to 0.
        state.step++;
        // When the last scene has been played, the heroes marked active in heroInit get their
        // slot, lives and level back, and all hit flags are cleared. Otherwise the battle is reset
        // for the next scene.
        if( state.step>1005){
            state.sceneIndex++;
            if (state.sceneIndex >=state.sceneCount){
                for (int i=0;i<10; i++) {
                    if (state.heroInit[i].active!=0) {
                        state.heroes[i].slot = state.heroInit[i].slot;;
                        state.heroes[i].lives = state.heroInit[i].lives;
                        state.heroes[i].level = state.heroInit[i].level;
                    }
                }
                for( int i=0;i<10;i++)
                    state.slots[i].hitFlag =0;
                // With inputEnabled at 0 the round restarts by itself. Every effect with a
                // positive status loses one, and the scene timer restarts.
                if( state.inputEnabled == 0){
                    if( state.endFlag != 0) {
                        state.battleState = 9;
                        state.cursor = 0;
                    }
                    else {
                        state.battleState = 1;
                        state.resetBattle();
                        for( int i=0;i<20;i++){
                            if( state.effects[i].status > 0)
                                state.effects[i].status --;
                        }
                        state.sceneStartMs = System.currentTimeMillis();
                    }
                }
                else{
                    if( state.endFlag != 0) {
                        state.battleState = 9;
                        state.cursor = 0;
                    }
                    else {
                        // A menuState other than 1 or 2 leaves battleState unchanged. Heroes are
                        // still snapped to their targets.
                        switch (state.menuState) {
                            case 1:{
                                state.battleState = 2;
                            }break;
                            case 2:{
                                state.sendPageRequest();
                                state.sceneStartMs = System.currentTimeMillis();
                                state.battleState = 2;
                            }break;
                        }
                        for (int i=0;i<10;i++) {
                            // Snapping every placed hero to its target here is why walk-off scenes
                            // pin targetX off screen.
                            if (state.heroes[i].slot >=0) {
                                state.heroes[i].animState = 1;
                                state.heroes[i].x = state.heroes[i].targetX;
                                state.heroes[i].y = state.heroes[i].targetY;
                            }
                        }

                    }
                }
            }
            else{
                state.resetBattle();
            }
            state.step =0;
        }
        else
            state.dirty = 0;
    }

}

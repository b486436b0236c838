package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.Rect;

/**
 * A surface view that is also its own surface callback and runnable. Battle animation reads and
 * writes the shared BattleController held in state on each call.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   public BattleController state;
   Bitmap buffer = null;
   public boolean running;
   public boolean paused;
   SurfaceHolder holder;

   // Advances the current battle action one step, driven by the phase counter.
   private void drawActionFrame(Canvas canvas, Rect viewport, int viewOffsetY, HeroData attacker, HeroData target) {
      // Every finishing step sets phase to 1000, so this guard makes each action's last step,
      // applyDamage included, run once.
      if(this.state.phase >= 1000) {
         return;
      }

      // Phase 1 only shows the acting unit's label. clickDY stays 1 until a finishing step sets it
      // back to 0.
      if(this.state.phase == 1) {
         Game_Canvas.drawCenteredText(canvas, this.state.units[this.state.unitIndex].label, viewport, viewOffsetY);
         this.state.clickDY = 1;
         return;
      }

      // Scroll the view toward the attacker
      if(this.state.phase < 30) {
         // The view offset moves 10 per call toward -(attacker.x - 120) and is clamped so it never
         // overshoots. An attacker at 300 gives -180, reached from 0 in 18 calls. The jump to 30
         // happens only on a later call, once the offset already matches.
         if((this.state).extraSlotA > -(attacker.x - 120)) {
            (this.state).extraSlotA -= 10;
            if((this.state).extraSlotA < -(attacker.x - 120)) {
               (this.state).extraSlotA = (short)-(attacker.x - 120);
            }
         }
         else if((this.state).extraSlotA < -(attacker.x - 120)) {
            (this.state).extraSlotA += 10;
            if((this.state).extraSlotA > -(attacker.x - 120)) {
               (this.state).extraSlotA = (short)-(attacker.x - 120);
            }
         }
         else {
            this.state.phase = 30;
         }

         return;
      }

      // Phase 31 spawns effect type 3 at the attacker. Phase 30 itself falls through to the
      // switch.
      if(this.state.phase == 31) {
         spawnEffect(attacker.x + 11, attacker.y + 16, 3, 0);
         return;
      }

      // Phases 30 and 32 to 49 also reach this switch. Kinds 3 and 13 start their scroll there,
      // kind 9 walks the attacker home and kind 14 hands every call to updateStage. The other
      // kinds wait for their first fixed phase.
      switch(this.state.units[this.state.unitIndex].kind) {
      case 1:
         // Side 6 and above uses the mirrored layout: the attacker lands 60 to the left of the
         // target instead of the right, and the slash lines cover different x ranges. Only this
         // side gets the extra type 7 effect.
         if(this.state.units[this.state.unitIndex].side >= 6) {
            // Phase 50 snaps the view straight onto the target, centred at 120, with no easing.
            if(this.state.phase == 50) {
               (this.state).extraSlotA = (short)-(target.x - 120);
               drawLine(canvas, 130, target.y + 20, 190, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 51) {
               // scrollStep drops to 1 here and goes back to 10 at phase 66.
               this.state.scrollStep = 1;
            }
            else if(this.state.phase == 52) {
              drawLine(canvas, 90, target.y + 20, 190, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 53) {
            	drawLine(canvas, 60, target.y + 20, 150, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 54) {
               // The attacker jumps beside the target, and both switch to modes 3 and 6 in the
               // same call that spawns the hit effects.
               attacker.x = (short)(target.x - 60);
               attacker.y = target.y;
               attacker.mode = 3;
               target.mode = 6;
               spawnEffect(attacker.x + 10, attacker.y + 7, 1, 0);
               spawnEffect(target.x + 15, target.y + 7, 1, 1);
               spawnEffect(attacker.x + 11, attacker.y + 30, 7, 0);
            }
            else if(this.state.phase == 66) {
               (this.state).clickDY = 0;
               (this.state).extraSlotA = 0;
               this.state.scrollStep = 10;
            }
            else if(this.state.phase == 70) {
               // Phases 55 to 65 and 67 to 69 do nothing in this kind. At 70 the attacker goes
               // back to its home position.
               attacker.x = attacker.homeX;
               attacker.y = attacker.homeY;
               attacker.mode = 1;
               attacker.subMode = 1;
            }
            else if(this.state.phase == 71) {
               // applyDamage must come before phase is set to 1000, because the next call returns
               // at the guard at the top.
               this.applyDamage();
               this.state.phase = 1000;
            }
         }
         else if(this.state.phase == 50) {
            (this.state).extraSlotA = (short)-(target.x - 120);
            drawLine(canvas, 80, target.y + 20, 140, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 51) {
            this.state.scrollStep = 1;
         }
         else if(this.state.phase == 52) {
        	 drawLine(canvas, 80, target.y + 20, 180, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 53) {
        	 drawLine(canvas, 120, target.y + 20, 210, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 54) {
            attacker.x = (short)(target.x + 60);
            attacker.y = target.y;
            attacker.mode = 3;
            target.mode = 6;
            spawnEffect(attacker.x - 15, attacker.y + 7, 1, 0);
            spawnEffect(target.x + 10, target.y + 7, 1, 1);
         }
         else if(this.state.phase == 66) {
            (this.state).clickDY = 0;
            (this.state).extraSlotA = 0;
            this.state.scrollStep = 10;
         }
         else if(this.state.phase == 70) {
            attacker.x = attacker.homeX;
            attacker.y = attacker.homeY;
            attacker.mode = 1;
            attacker.subMode = 1;
         }
         else if(this.state.phase == 71) {
            this.applyDamage();
            this.state.phase = 1000;
         }
         break;
      case 3:
         if(this.state.phase == 50) {
            attacker.mode = 3;
         }
         else if(this.state.phase < 70) {
            // The view eases 20 per call toward +60 for side 6 and above, or -60 otherwise, and on
            // arrival phase jumps to 70. This branch covers every phase below 70 except 50, so it
            // also runs for phases 30 and 32 to 49.
            if(this.state.units[this.state.unitIndex].side >= 6) {
               if((this.state).extraSlotA > 60) {
                  (this.state).extraSlotA -= 20;
                  if((this.state).extraSlotA < 60) {
                     (this.state).extraSlotA = 60;
                  }
               }
               else if((this.state).extraSlotA < 60) {
                  (this.state).extraSlotA += 20;
                  if((this.state).extraSlotA > 60) {
                     (this.state).extraSlotA = 60;
                  }
               }
               else {
                  this.state.phase = 70;
               }
            }
            else if((this.state).extraSlotA > -60) {
               (this.state).extraSlotA -= 20;
               if((this.state).extraSlotA < -60) {
                  (this.state).extraSlotA = -60;
               }
            }
            else if((this.state).extraSlotA < -60) {
               (this.state).extraSlotA += 20;
               if((this.state).extraSlotA > -60) {
                  (this.state).extraSlotA = -60;
               }
            }
            else {
               this.state.phase = 70;
            }
         }
         else if(this.state.phase == 71) {
            // Effect type 16 goes to a fixed point whatever the unit positions. Only its last
            // argument follows the side.
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(100, 100, 16, 0);
            }
            else {
               spawnEffect(100, 100, 16, 1);
            }
         }
         else if(this.state.phase == 73) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  // Only children with team below 0 are hit. Odd indices are hit at 73 and 81 and
                  // even ones at 77 and 83, so the hits come in two waves. Defenders with hp of 0
                  // or less are skipped.
                  if(i % 2 != 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.units[this.state.unitIndex].side >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 6;
                  }
               }
            }
         }
         else if(this.state.phase == 77) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  if(i % 2 == 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.units[this.state.unitIndex].side >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 6;
                  }
               }
            }
         }
         else if(this.state.phase == 81) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  if(i % 2 != 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.units[this.state.unitIndex].side >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 5;
                  }
               }
            }
         }
         else if(this.state.phase == 83) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  if(i % 2 == 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.units[this.state.unitIndex].side >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 5;
                  }
               }
            }
         }
         else if(this.state.phase >= 90) {
            // The >= check lets any phase from 90 up close the action. The resets leave clickDY 0,
            // scrollStep 10 and a zero view offset for the next action.
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 6:
         if(this.state.phase == 50) {
            spawnEffect(target.x, target.y, 6, 0);
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               // Only children with team above 0 get the effect here. Kinds 7 and 15 pick team 0,
               // and the hit kinds pick team below 0.
               if(this.state.units[this.state.unitIndex].children[i].team > 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 7:
         if(this.state.phase == 50) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team == 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            // Kinds 7, 15, 16 and 17 finish without calling applyDamage. Kinds 7 and 15 share the
            // same schedule.
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 8:
         // The view eases 20 per call toward +60 or -60 depending on side. Unlike kinds 3 and 13
         // this never changes phase, so the effect schedule below keeps running while it moves.
         if(this.state.phase > 50 && this.state.phase < 70) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               if((this.state).extraSlotA > 60) {
                  (this.state).extraSlotA -= 20;
                  if((this.state).extraSlotA < 60) {
                     (this.state).extraSlotA = 60;
                  }
               }
               else if((this.state).extraSlotA < 60) {
                  (this.state).extraSlotA += 20;
                  if((this.state).extraSlotA > 60) {
                     (this.state).extraSlotA = 60;
                  }
               }
            }
            else if((this.state).extraSlotA > -60) {
               (this.state).extraSlotA -= 20;
               if((this.state).extraSlotA < -60) {
                  (this.state).extraSlotA = -60;
               }
            }
            else if((this.state).extraSlotA < -60) {
               (this.state).extraSlotA += 20;
               if((this.state).extraSlotA > -60) {
                  (this.state).extraSlotA = -60;
               }
            }
         }

         // Path frames fall on phases 50, 51, 53, 55 and 57, so the phases between them are idle
         // calls for the projectile.
         if(this.state.phase == 50) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               // Each path step moves the projectile one more fifth of the way from the attacker
               // toward x 50, y 128, plus the +11/+30 offsets. The division truncates before the
               // multiply, so the end point can miss. With the attacker at 250, 200, x steps are
               // 200/5 = 40 and end at 61, but y steps are 72/5 = 14 and end at 160 rather than
               // 158.
               spawnEffect(attacker.x - (attacker.x - 50) / 5 + 11, attacker.y - (attacker.y - 128) / 5 + 30, 8, 0);
            }
            else {
               // The lower sides move x by (x + 50)/5 per step instead. From x 40 that is 18 a
               // step, ending at 141 after step five.
               spawnEffect(attacker.x + (attacker.x + 50) / 5 + 11, attacker.y - (attacker.y - 128) / 5 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 51) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 2 + 11, attacker.y - (attacker.y - 128) / 5 * 2 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 2 + 11, attacker.y - (attacker.y - 128) / 5 * 2 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 53) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 3 + 11, attacker.y - (attacker.y - 128) / 5 * 3 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 3 + 11, attacker.y - (attacker.y - 128) / 5 * 3 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 55) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 4 + 11, attacker.y - (attacker.y - 128) / 5 * 4 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 4 + 11, attacker.y - (attacker.y - 128) / 5 * 4 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 57) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 5 + 11, attacker.y - (attacker.y - 128) / 5 * 5 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 5 + 11, attacker.y - (attacker.y - 128) / 5 * 5 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 59) {
            // From phase 59 on, effects scatter around the target's x at fixed y values between
            // 150 and 220, not relative to target.y.
            spawnEffect(target.x + 10, 180, 8, 0);
         }
         else if(this.state.phase == 61) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  // Phase 61 sets every child with team below 0 to mode 5, whether or not its hp
                  // is above 0.
                  this.state.heroes[defenderId].mode = 5;
               }
            }

            spawnEffect(target.x + 28, target.y, 8, 0);
         }
         else if(this.state.phase == 62) {
            spawnEffect(target.x + 34, 190, 8, 0);
         }
         else if(this.state.phase == 64) {
            spawnEffect(target.x + 20, 210, 8, 0);
         }
         else if(this.state.phase == 66) {
            spawnEffect(target.x - 27, 180, 8, 0);
         }
         else if(this.state.phase == 68) {
            spawnEffect(target.x - 12, 150, 8, 0);
         }
         else if(this.state.phase == 70) {
            spawnEffect(target.x - 18, 215, 8, 0);
            spawnEffect(target.x + 20, 190, 8, 0);
         }
         else if(this.state.phase == 71) {
            spawnEffect(target.x + 20, 150, 8, 0);
         }
         else if(this.state.phase == 72) {
            spawnEffect(target.x + 33, 195, 8, 0);
         }
         else if(this.state.phase == 74) {
            spawnEffect(target.x + 19, 214, 8, 0);
         }
         else if(this.state.phase == 76) {
            spawnEffect(target.x - 27, 180, 8, 0);
         }
         else if(this.state.phase == 78) {
            spawnEffect(target.x - 12, 150, 8, 0);
         }
         else if(this.state.phase == 80) {
            spawnEffect(target.x - 18, 220, 8, 0);
         }
         else if(this.state.phase == 90) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 9:
         // This walk runs on every call of this kind whatever the phase. After phase 60 puts the
         // attacker on the target, later calls bring it back 20 a step: from target 100 to home
         // 200 takes five calls.
         if(attacker.x < attacker.homeX) {
            attacker.x += 20;
            if(attacker.x > attacker.homeX) {
               attacker.x = attacker.homeX;
               attacker.mode = 1;
            }
         }
         else if(attacker.x > attacker.homeX) {
            attacker.x -= 20;
            if(attacker.x < attacker.homeX) {
               attacker.x = attacker.homeX;
               attacker.mode = 1;
            }
         }

         if(this.state.phase == 50) {
            (this.state).extraSlotA = (short)-(target.x - 120);
         }
         else if(this.state.phase == 54) {
            this.state.scrollStep = 1;
         }
         else if(this.state.phase == 55) {
            spawnEffect(target.x, target.y, 10, 0);
            this.state.extraFlag = 7;
         }
         else if(this.state.phase == 60) {
            // The attacker is placed on the target here. The walk above takes it home on the calls
            // that follow.
            attacker.x = target.x;
            attacker.y = target.y;
            attacker.mode = 2;
         }
         else if(this.state.phase == 70) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 10:
         if(this.state.phase > 60 && this.state.phase < 85) {
            // Defenders change animation on even phases only. An even phase/2 gives mode 6 plus a
            // hit effect and an odd one gives mode 5: 62 gives 5, 64 gives 6. Hits therefore land
            // on 64, 68 and so on up to 84.
            if(this.state.phase % 2 == 0) {
               int newAnimation = 5;
               if(this.state.phase / 2 % 2 == 0) {
                  newAnimation = 6;
               }

               for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
                  if(this.state.units[this.state.unitIndex].children[i].team < 0) {
                     short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                     this.state.heroes[defenderId].mode = (short)newAnimation;
                     if(newAnimation == 6) {
                        if(this.state.units[this.state.unitIndex].side >= 6) {
                           spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                        }
                        else {
                           spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                        }
                     }
                  }
               }
            }
         }

         if(this.state.phase == 50) {
            (this.state).extraSlotA = (short)-(target.x - 120);
         }
         else if(this.state.phase > 50 && this.state.phase < 85) {
            // The colour stays 0 for side 6 and above. Lower sides use LogicConstants.sharedIntA.
            int shapeColor = 0;
            if(this.state.units[this.state.unitIndex].side < 6) {
               shapeColor = LogicConstants.sharedIntA;
            }

            // Phase % 3 picks one of three fixed layouts of ten draws of image 223, so the layout
            // changes on every call.
            if(this.state.phase % 3 == 0) {
               drawImageAt(canvas, 223, 150, 80, shapeColor);
               drawImageAt(canvas, 223, 83, 79, shapeColor);
               drawImageAt(canvas, 223, 68, 112, shapeColor);
               drawImageAt(canvas, 223, 115, 116, shapeColor);
               drawImageAt(canvas, 223, 48, 128, shapeColor);
               drawImageAt(canvas, 223, 101, 135, shapeColor);
               drawImageAt(canvas, 223, 77, 146, shapeColor);
               drawImageAt(canvas, 223, 49, 158, shapeColor);
               drawImageAt(canvas, 223, 86, 163, shapeColor);
               drawImageAt(canvas, 223, 85, 173, shapeColor);
            }
            else if(this.state.phase % 3 == 1) {
               drawImageAt(canvas, 223, 128, 88, shapeColor);
               drawImageAt(canvas, 223, 88, 101, shapeColor);
               drawImageAt(canvas, 223, 146, 112, shapeColor);
               drawImageAt(canvas, 223, 75, 115, shapeColor);
               drawImageAt(canvas, 223, 104, 124, shapeColor);
               drawImageAt(canvas, 223, 138, 138, shapeColor);
               drawImageAt(canvas, 223, 79, 142, shapeColor);
               drawImageAt(canvas, 223, 123, 149, shapeColor);
               drawImageAt(canvas, 223, 146, 169, shapeColor);
               drawImageAt(canvas, 223, 97, 176, shapeColor);
            }
            else {
               drawImageAt(canvas, 223, 139, 93, shapeColor);
               drawImageAt(canvas, 223, 97, 102, shapeColor);
               drawImageAt(canvas, 223, 143, 108, shapeColor);
               drawImageAt(canvas, 223, 122, 131, shapeColor);
               drawImageAt(canvas, 223, 140, 138, shapeColor);
               drawImageAt(canvas, 223, 105, 145, shapeColor);
               drawImageAt(canvas, 223, 118, 156, shapeColor);
               drawImageAt(canvas, 223, 171, 149, shapeColor);
               drawImageAt(canvas, 223, 158, 168, shapeColor);
               drawImageAt(canvas, 223, 148, 186, shapeColor);
            }
         }
         else if(this.state.phase == 90) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 13:
         if(this.state.phase == 50) {
            attacker.mode = 3;
         }
         else if(this.state.phase < 70) {
            // This scrolls 10 per call toward the target instead of toward ±60, then jumps to 70.
            // Like kind 3, it also runs for phases 30 and 32 to 49.
            if((this.state).extraSlotA > -(target.x - 120)) {
               (this.state).extraSlotA -= 10;
               if((this.state).extraSlotA < -(target.x - 120)) {
                  (this.state).extraSlotA = (short)-(target.x - 120);
               }
            }
            else if((this.state).extraSlotA < -(target.x - 120)) {
               (this.state).extraSlotA += 10;
               if((this.state).extraSlotA > -(target.x - 120)) {
                  (this.state).extraSlotA = (short)-(target.x - 120);
               }
            }
            else {
               this.state.phase = 70;
            }
         }
         else if(this.state.phase == 72) {
            spawnEffect(target.x + 11, target.y + 36, 2, 1);
         }
         else if(this.state.phase == 75) {
            // The hits alternate the target between modes 6 and 5 over phases 75 to 103, each with
            // extraFlag 3, a few phases after the matching effect spawns.
            this.state.extraFlag = 3;
            target.mode = 6;
         }
         else if(this.state.phase == 80) {
            spawnEffect(target.x + 31, target.y + 56, 2, 1);
         }
         else if(this.state.phase == 83) {
            this.state.extraFlag = 3;
            target.mode = 5;
         }
         else if(this.state.phase == 85) {
            spawnEffect(target.x, target.y + 40, 2, 1);
         }
         else if(this.state.phase == 88) {
            this.state.extraFlag = 3;
            target.mode = 6;
         }
         else if(this.state.phase == 95) {
            spawnEffect(target.x + 20, target.y + 20, 2, 1);
         }
         else if(this.state.phase == 98) {
            this.state.extraFlag = 3;
            target.mode = 5;
         }
         else if(this.state.phase == 100) {
            spawnEffect(target.x - 5, target.y + 33, 2, 1);
         }
         else if(this.state.phase == 103) {
            this.state.extraFlag = 3;
            target.mode = 6;
         }
         else if(this.state.phase >= 110) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
            // Only this kind also returns the target to mode 1 when it finishes.
            target.mode = 1;
         }
         break;
      case 14:
         // Kind 14 leaves its whole schedule, including any finish and damage, to updateStage.
         this.updateStage(canvas, attacker, target);
         break;
      case 15:
         if(this.state.phase == 50) {
            for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
               if(this.state.units[this.state.unitIndex].children[i].team == 0) {
                  short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 16:
         if(this.state.phase == 50) {
            spawnEffect(target.x, target.y, 6, 0);
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      case 17:
         if(this.state.phase == 50) {
            (this.state).extraSlotA = (short)-(target.x - 120);
         }
         else if(this.state.phase == 52) {
            if(this.state.units[this.state.unitIndex].side >= 6) {
               spawnEffect(target.x - 10, target.y + 10, 6, 0);
            }
            else {
               spawnEffect(target.x + 15, target.y + 10, 6, 0);
            }
         }
         else if(this.state.phase == 53) {
            int effX = this.state.units[this.state.unitIndex].side;
            int effY = this.state.units[this.state.unitIndex].team;

            // Take the first free effect slot
            for(int i = 0; i < 20; ++i) {
               if(this.state.effects[i].type == 0) {
                  this.state.effects[i].effectX = (short)effX;
                  this.state.effects[i].effectY = (short)effY;
                  this.state.effects[i].type = 4;
                  break;
               }
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
         break;
      default:
         if(this.state.phase == 50) {
            (this.state).extraSlotA = (short)-(target.x - 120);
         }
         else if(this.state.phase == 52) {
            if(this.state.units[this.state.unitIndex].childCount > 0) {
               for(int i = 0; i < this.state.units[this.state.unitIndex].childCount; ++i) {
                  if(this.state.units[this.state.unitIndex].children[i].team == 0) {
                     short defenderId = this.state.units[this.state.unitIndex].children[i].unitId;
                     spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 9, 0);
                  }
               }
            }
         }
         else if(this.state.phase > 50 && this.state.phase < 60) {
            // With no children, image 209 is drawn on phases 51 and 53 to 59 with phase + 70 as
            // its fourth argument, e.g. 121 at phase 51. Phase 52 is taken by the branch above
            // even when childCount is 0.
            if(this.state.units[this.state.unitIndex].childCount == 0) {
               drawImageAt(canvas, 209, 100, this.state.phase + 70, 0);
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).clickDY = 0;
            this.state.scrollStep = 10;
            (this.state).extraSlotA = 0;
            attacker.mode = 1;
         }
      }

   }

}

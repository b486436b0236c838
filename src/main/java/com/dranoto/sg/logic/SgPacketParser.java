/*
 * Decodes a buffer of server records into the game state held by the canvas and switches screens
 * to match. parsePackets walks the buffer one record at a time. It decodes small records inline
 * and hands larger ones to private parse methods, each reading a fixed-order layout of big-endian
 * numbers and length-prefixed strings through readShort, readInt and copyBytes. Every decoded
 * value is written into canvas.state, and canvas.paused and canvas.inputEnabled stay true while a
 * buffer is decoded, then are both reset before returning. Fight records 500 and 520 build the
 * ten-slot hero table, and joinHeroes copies each fighter into the field names the battle screen
 * reads. A few records reach outside the game loop: one opens a browser link, and two post
 * download or payment requests to LwsgActivity.messageHandler.
 */
package com.dranoto.sg.logic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.model.ItemEntry;
import com.dranoto.sg.model.Hero;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.BattleSlot;
import com.dranoto.sg.model.Formation;
import com.dranoto.sg.model.General;
import com.dranoto.sg.model.ChatMessage;
import com.dranoto.sg.model.Event;
import com.dranoto.sg.model.CatalogEntry;
import com.dranoto.sg.model.ShopItem;
import com.dranoto.sg.model.ShopEntry;
import com.dranoto.sg.model.ItemSlot;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.connection.Config;

import java.io.UnsupportedEncodingException;

/**
 * Keeps no decoding position between calls, only the canvas reference; every offset lives in
 * locals, so one buffer's layout cannot carry over into the next call.
 */
public final class SgPacketParser {

    /**
     * Owner of the state object that receives every decoded value; the parser also sets its paused
     * and inputEnabled flags around each buffer.
     */
    private Game_Canvas canvas;
    /**
     * Four bytes whose values, each minus one, become the first four bytes of Config.key in the
     * constructor.
     */
    byte[] tagHead;
    /**
     * Four bytes whose values, each plus one, become the last four bytes of Config.key in reverse
     * order, so tagTail[0] feeds key[15].
     */
    byte[] tagTail;

    // Parses a buffer of records laid out as [type:2][length:4][payload:length].
    public int parsePackets(byte[] data) {
        // Counts records with a nonzero type and is compared with handled at the end to decide
        // whether the wait for a reply ends. A byte is enough because at most 50 records are
        // examined.
        byte packetCount = 0;
        // Incremented only by record types 10, 15, 500, 505, 510, 530, 535, 590 and 600.
        byte handled = 0;
        // Stays true for the whole decode and is cleared on both ways out: the early -7 return and
        // the normal end after the tail.
        canvas.paused = true;
        try {
            canvas.inputEnabled = true;
            int readPos = 0;
            int loops = 0;
            // Stops when two or fewer bytes remain or after 50 iterations, zero-type padding
            // included. Example: a 12-byte buffer holding one record with a 6-byte payload leaves
            // readPos at 2 + 4 + 6 = 12 and ends the loop.
            while (data.length - readPos > 2 && loops < 50) {
                loops++;
                // Types are read unsigned, so every case below is a number from 0 to 65535.
                int pktType = readShort(data, readPos);
                readPos += 2;
                // A zero type is two bytes of padding: no length follows, it is not counted in
                // packetCount, and the next type is read right after it.
                if (pktType == 0) {
                    continue;
                }
                packetCount++;
                // The length is a 32-bit read and must fit within the bytes left after it.
                int payloadLen = readInt(data, readPos);
                readPos = readPos + 4;
                // A length larger than what remains means the record was cut. The flags are set
                // back to their idle values and -7 is returned at once, skipping the tail below;
                // records applied before this one stay applied.
                if (payloadLen > data.length - readPos) {
                    canvas.state.awaitingReply = false;
                    canvas.state.modeFlag2 = 2;
                    canvas.paused = false;
                    canvas.inputEnabled = false;
                    return -7;
                }
                // The payload is copied out so every parser indexes from 0, and an inner length
                // that runs too far throws inside this copy instead of reading into the next
                // record.
                byte[] payload = new byte[payloadLen];
                System.arraycopy(data, readPos, payload, 0, payloadLen);
                readPos += payloadLen;
                // Types with no case are skipped quietly; their payload has already been consumed.
                switch (pktType) {
                    default:
                        break;
                    case 1:
                        parseZoneList(payload, payloadLen);
                        break;
                    case 2:
                    {
                        // Layout is [nameLen:1][name][pwLen:1][password]. Clearing the fields
                        // first means a record that fails mid-way leaves empty credentials rather
                        // than the previous user's.
                        canvas.state.userName = "";
                        canvas.state.password = "";
                        canvas.state.userName = new String(payload, 1, payload[0]);
                        // off points just past the password length byte: with a 2-byte name,
                        // payload[3] holds the password length and the password starts at 4.
                        int off = payload[0] + 1 + 1;
                        canvas.state.password = new String(payload, off, payload[off - 1]);
                        // Type 2 saves the account as the current user and moves to state 2; types
                        // 4, 7 and 9 read the same layout and differ only in what follows.
                        canvas.state.loadRecentUsers();
                        canvas.state.saveCurrentUser();
                        canvas.state.setState(2);
                        break;
                    }
                    case 3:
                        parseRoleList(payload, payloadLen);
                        break;
                    case 4:
                    {
                        canvas.state.userName = "";
                        canvas.state.password = "";
                        canvas.state.userName = new String(payload, 1, payload[0]);
                        int off = payload[0] + 1 + 1;
                        canvas.state.password = new String(payload, off, payload[off - 1]);
                        // Type 4 saves through saveUserHistory and leaves the state unchanged.
                        canvas.state.loadRecentUsers();
                        canvas.state.saveUserHistory();
                        break;
                    }
                    case 7:
                    {
                        canvas.state.userName = "";
                        canvas.state.password = "";
                        canvas.state.userName = new String(payload, 1, payload[0]);
                        int off = payload[0] + 1 + 1;
                        canvas.state.password = new String(payload, off, payload[off - 1]);
                        // Type 7 keeps the credentials in memory only and goes to state 7 without
                        // saving them.
                        canvas.state.setState(7);
                        break;
                    }
                    case 9:
                    {
                        canvas.state.userName = "";
                        canvas.state.password = "";
                        canvas.state.userName = new String(payload, 1, payload[0]);
                        int off = payload[0] + 1 + 1;
                        canvas.state.password = new String(payload, off, payload[off - 1]);
                        // Type 9 resets the change-password row and saves the account like type 2,
                        // but stays on the current screen.
                        canvas.state.changePasswordRow = 0;
                        canvas.state.loadRecentUsers();
                        canvas.state.saveCurrentUser();
                        break;
                    }
                    case 10:
                        // Layout is [action:1][arg:4]. An action of 10 or more is reset to 0 by
                        // the tail after the loop, which only forces a redraw, so such values
                        // never outlast this call.
                        canvas.state.footerAction = payload[0];
                        canvas.state.footerArg = readInt(payload, 1);
                        handled++;
                        break;
                    case 11:
                    {
                        // A 16-bit code: 1 enters the map, 2 sets busy first and then enters it,
                        // and any other code is used as the next state number, so 30 calls
                        // setState(30).
                        int code = readShort(payload, 0);
                        if(code == 1)
                            canvas.state.enterMap();
                        else
                        if(code == 2)
                        {
                            canvas.state.busy = true;
                            canvas.state.enterMap();
                        } else
                        {
                            canvas.state.setState(code);
                        }
                        break;
                    }
                    case 15:
                    {
                        // Layout is [kind:1][textLen:2][text][btnLen:1][btn][cmd:2][arg1..arg5:4
                        // each][altLen:1][alt][altCmd:2][altArg1..altArg5:4 each].
                        canvas.state.popupKind = 0;
                        handled++;
                        canvas.state.popupKind = payload[0];
                        canvas.state.popupText = copyBytes(payload, 3, readShort(payload, 1));
                        // off skips the kind byte, the 2-byte text length, the text and the button
                        // length byte. Example: textLen 10 puts the text at 3..12, the button
                        // length at 13 and off at 14.
                        int off = readShort(payload, 1) + 3 + 1;
                        canvas.state.popupButtonText = copyBytes(payload, off, payload[off - 1]);
                        off = off + payload[off - 1];
                        canvas.state.popupCommand = (short)readShort(payload, off);
                        off += 2;
                        canvas.state.popupArg1 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupArg2 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupArg3 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupArg4 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupArg5 = readInt(payload, off);
                        off += 4;
                        // Steps over the alternate button's length byte, which is then read back
                        // through off - 1.
                        off++;
                        canvas.state.popupAltButtonText = copyBytes(payload, off, payload[off - 1]);
                        off = off + payload[off - 1];
                        canvas.state.popupAltCommand = (short)readShort(payload, off);
                        off += 2;
                        canvas.state.popupAltArg1 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupAltArg2 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupAltArg3 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupAltArg4 = readInt(payload, off);
                        off += 4;
                        canvas.state.popupAltArg5 = readInt(payload, off);
                        // Height is 14 pixels per line of text wrapped at width 170, plus 70;
                        // three lines give 3 * 14 + 70 = 112.
                        canvas.state.popupHeight = (short)(BattleController.countLines(canvas.state.popupText, 170) * 14 + 70);
                        // These resets mark the popup as new: nothing drawn or shown yet, no
                        // command sent, timed from now. Because popupCommandSent is 0, the tail
                        // check after the loop does not close a popup that arrived in this same
                        // buffer.
                        canvas.state.popupDrawn = 0;
                        canvas.state.popupShownHeight = 0;
                        canvas.state.popupCommandSent = 0;
                        canvas.state.popupOpenedAt = System.currentTimeMillis();
                        break;
                    }
                    case 22:
                    {
                        // Layout is [urlLen:1][url]. The link opens as a browsable VIEW intent
                        // with no fixed component or selector, so the system chooses the handler.
                        String url = new String(copyBytes(payload, 1, payload[0]));
                        try
                        {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            canvas.getContext().startActivity(intent);
                            // Once the launch succeeds the app ends its own process, so records
                            // after this one are never applied; if startActivity throws, the kill
                            // is skipped and parsing goes on.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 20:
                        // Clears the flag that code 2 of type 11 sets.
                        canvas.state.busy = false;
                        break;
                    case 60:
                        parseChatStrip(payload, payloadLen);
                        break;
                    case 65:
                        parseChatPage(payload, payloadLen);
                        break;
                    case 66:
                        parseChatRefresh(payload, payloadLen);
                        break;
                    case 80:
                        parseFunctions(payload, payloadLen);
                        break;
                    case 82:
                        parseQuickSlots(payload, payloadLen);
                        break;
                    case 110:
                        parseMessages(payload, payloadLen);
                        break;
                    case 120:
                        // Layout is [progress:1][textLen:1][text]; type 121 extends it with a
                        // button and a command.
                        canvas.state.questProgress = payload[0];
                        canvas.state.questHelperText = copyBytes(payload, 2, payload[1]);
                        break;
                    case 121:
                    {
                        canvas.state.questProgress = payload[0];
                        canvas.state.questHelperText = copyBytes(payload, 2, payload[1]);
                        // off points past the button length byte: a 4-byte helper text puts that
                        // byte at 6 and off at 7.
                        int off = payload[1] + 2 + 1;
                        canvas.state.questHelperButtonText = copyBytes(payload, off, payload[off - 1]);
                        off = off + payload[off - 1];
                        canvas.state.questHelperCommand = (short)readShort(payload, off);
                        off += 2;
                        canvas.state.questHelperArg1 = readInt(payload, off);
                        off += 4;
                        canvas.state.questHelperArg2 = readInt(payload, off);
                        off += 4;
                        canvas.state.questHelperArg3 = readInt(payload, off);
                        off += 4;
                        canvas.state.questHelperArg4 = readInt(payload, off);
                        off += 4;
                        canvas.state.questHelperArg5 = readInt(payload, off);
                        break;
                    }
                    case 128:
                    {
                        // Layout is [mode:1][subMode:1][x:2][y:2][w:2][h:2][textLen:1 at 10][text
                        // from 11][cmd:2][arg1..arg3:4 each]. The rectangle fields are cast to
                        // short, so values from 32768 up read as negative.
                        canvas.state.tutorialMode = payload[0];
                        int subMode = payload[1];
                        canvas.state.hitX = (short)readShort(payload, 2);
                        canvas.state.hitY = (short)readShort(payload, 4);
                        canvas.state.hitWidth = (short)readShort(payload, 6);
                        canvas.state.hitHeight = (short)readShort(payload, 8);
                        canvas.state.tutorialText = copyBytes(payload, 11, payload[10]);
                        int off = payload[10] + 11;
                        canvas.state.expectedCommand = readShort(payload, off);
                        off += 2;
                        canvas.state.expectedArg1 = readInt(payload, off);
                        off += 4;
                        canvas.state.expectedArg2 = readInt(payload, off);
                        off += 4;
                        canvas.state.expectedArg3 = readInt(payload, off);
                        // Only subModes 1 to 4 change tutorialTab; any other value leaves the
                        // earlier tab in place.
                        if(subMode == 1)
                            canvas.state.tutorialTab = 1;
                        else
                        if(subMode == 2)
                            canvas.state.tutorialTab = 2;
                        else
                        if(subMode == 3)
                            canvas.state.tutorialTab = 3;
                        else
                        if(subMode == 4)
                            canvas.state.tutorialTab = 4;
                        // selectTab is called for the tab held after the update, not for subMode
                        // itself, so an unknown subMode re-selects the previous tab; with
                        // tutorialTab 0 or above 4 no tab is selected.
                        if(canvas.state.tutorialTab == 1)
                            canvas.state.selectTab(1);
                        else
                        if(canvas.state.tutorialTab == 3)
                            canvas.state.selectTab(3);
                        else
                        if(canvas.state.tutorialTab == 2)
                            canvas.state.selectTab(2);
                        else
                        if(canvas.state.tutorialTab == 4)
                            canvas.state.selectTab(4);
                        break;
                    }
                    case 130:
                        // Layout is [phase:2][textLen:1 at 2][text from 3]. phase is the same
                        // field parseRound resets to 0.
                        canvas.state.phase = (short)readShort(payload, 0);
                        canvas.state.timedEventText = copyBytes(payload, 3, payload[2]);
                        break;
                    case 131:
                    {
                        canvas.state.phase = (short)readShort(payload, 0);
                        canvas.state.timedEventText = copyBytes(payload, 3, payload[2]);
                        // Type 131 adds a command and five arguments right after the text; a
                        // 5-byte text puts the command at offset 8.
                        int off = payload[2] + 3;
                        canvas.state.timedEventCommand = (short)readShort(payload, off);
                        off += 2;
                        canvas.state.timedEventArg1 = readInt(payload, off);
                        off += 4;
                        canvas.state.timedEventArg2 = readInt(payload, off);
                        off += 4;
                        canvas.state.timedEventArg3 = readInt(payload, off);
                        off += 4;
                        canvas.state.timedEventArg4 = readInt(payload, off);
                        off += 4;
                        canvas.state.timedEventArg5 = readInt(payload, off);
                        break;
                    }
                    case 505:
                    {
                        // Layout is [subType:1][code:2]. SubType 2 enters the battle state once,
                        // so if battleState is already 2 only the code is stored; subType 1 moves
                        // on to the next hero.
                        int subType = payload[0];
                        canvas.state.battleCode = (short)readShort(payload, 1);
                        if(subType == 2 && canvas.state.battleState != 2)
                        {
                            canvas.state.markBattleState();
                            canvas.state.lastUpdate = System.currentTimeMillis();
                            canvas.state.waitStartTime = System.currentTimeMillis();
                            canvas.state.dirty = 1;
                        } else
                        if(subType == 1)
                            canvas.state.advanceHero();
                        handled++;
                        break;
                    }
                    case 591:
                        // Layout is [amount:4][leftEnabled:1][drawPhase:1].
                        canvas.state.payAmount = readInt(payload, 0);
                        canvas.state.leftEnabled = payload[4];
                        canvas.state.drawPhase = payload[5];
                        break;
                    case 510:
                        parseRound(payload, payloadLen);
                        handled++;
                        break;
                    case 520:
                        parseFightUpdate(payload, payloadLen);
                        break;
                    case 530:
                        parseReplay(payload, payloadLen);
                        // A replay record ends the wait directly, whatever the handled count works
                        // out to.
                        canvas.state.awaitingReply = false;
                        handled++;
                        break;
                    case 535:
                        canvas.state.hasTicket = payload[0];
                        handled++;
                        break;
                    case 531:
                        parseTable(payload, payloadLen);
                        break;
                    case 572:
                        canvas.state.rollFlag = payload[0];
                        break;
                    case 501:
                        // Stored as read, an unsigned value from 0 to 65535.
                        canvas.state.disabledMenuOptions = readShort(payload, 0);
                        break;
                    case 502:
                        // Both coordinates are signed bytes, so a byte of 255 gives -1.
                        canvas.state.cursorX = 0;
                        canvas.state.cursorY = 0;
                        canvas.state.cursorX = payload[0];
                        canvas.state.cursorY = payload[1];
                        break;
                    case 503:
                        canvas.state.fightPhase = -1;
                        canvas.state.fightPhase = payload[0];
                        break;
                    case 104:
                        // Only positive values apply the tab; 0 and bytes of 128 or more, which
                        // read as negative, just store the value.
                        canvas.state.pendingTab = payload[0];
                        if(canvas.state.pendingTab > 0)
                            canvas.state.applyPendingTab();
                        break;
                    case 100:
                    {
                        int pos;
                        // The old location's header bitmap goes to dropCachedBitmap and its sprite
                        // is released before these fields are overwritten.
                        if(canvas.state.location.headerIcon > 0)
                            canvas.state.dropCachedBitmap(canvas.state.location.headerIcon);
                        if(canvas.state.location.sprite != null)
                            canvas.state.location.sprite = null;
                        // Head of the layout: [id:2][kind:2][nameLen:1 at 4][name from
                        // 5][cityFlags:2].
                        canvas.state.location.id = readShort(payload, 0);
                        canvas.state.location.kind = readShort(payload, 2);

                        canvas.state.location.name = copyBytes(payload, 5, payload[4]);
                        pos = payload[4] + 5;
                        canvas.state.location.cityFlags = readShort(payload, pos);
                        pos += 2;
                        // The five exits, as {target:2, kind:2, label, mark x:1, mark y:1}, come in
                        // the order of exit types 1, 3, 2, 4 and 9 (parseTargetExit counts them so).
                        canvas.state.location.type1Flag = readShort(payload, pos);
                        pos += 2;
                        canvas.state.location.type1Kind = readShort(payload, pos);
                        pos += 2;
                        // Each exit label has a length byte in front; pos is stepped past it and
                        // the length is read back through pos - 1.
                        pos++;
                        canvas.state.location.type1Label = copyBytes(payload, pos, payload[pos - 1]);
                        pos = pos + payload[pos - 1];
                        canvas.state.location.type1MarkX = payload[pos];
                        pos++;
                        canvas.state.location.type1MarkY = payload[pos];
                        pos++;
                        canvas.state.location.type3Flag = readShort(payload, pos);
                        pos += 2;
                        canvas.state.location.type3Kind = readShort(payload, pos);
                        pos += 2;
                        pos++;
                        canvas.state.location.type3Label = copyBytes(payload, pos, payload[pos - 1]);
                        pos = pos + payload[pos - 1];
                        canvas.state.location.type3MarkX = payload[pos];
                        pos++;
                        canvas.state.location.type3MarkY = payload[pos];
                        pos++;
                        canvas.state.location.type2Flag = readShort(payload, pos);
                        pos += 2;
                        canvas.state.location.type2Kind = readShort(payload, pos);
                        pos += 2;
                        pos++;
                        canvas.state.location.type2Label = copyBytes(payload, pos, payload[pos - 1]);
                        pos = pos + payload[pos - 1];
                        canvas.state.location.type2MarkX = payload[pos];
                        pos++;
                        canvas.state.location.type2MarkY = payload[pos];
                        pos++;
                        canvas.state.location.type4Flag = readShort(payload, pos);
                        pos += 2;
                        canvas.state.location.type4Kind = readShort(payload, pos);
                        pos += 2;
                        pos++;
                        canvas.state.location.type4Label = copyBytes(payload, pos, payload[pos - 1]);
                        pos = pos + payload[pos - 1];
                        canvas.state.location.type4MarkX = payload[pos];
                        pos++;
                        canvas.state.location.type4MarkY = payload[pos];
                        pos++;
                        canvas.state.location.type9Flag = readShort(payload, pos);
                        pos += 2;
                        canvas.state.location.type9Kind = readShort(payload, pos);
                        pos += 2;
                        pos++;
                        canvas.state.location.type9Label = copyBytes(payload, pos, payload[pos - 1]);
                        pos = pos + payload[pos - 1];
                        canvas.state.location.type9MarkX = payload[pos];
                        pos++;
                        canvas.state.location.type9MarkY = payload[pos];
                        pos++;
                        // Three trailing bytes: the map id and the location's own mark position.
                        canvas.state.location.mapId = payload[pos];
                        pos++;
                        canvas.state.location.markX = payload[pos];
                        pos++;
                        canvas.state.location.markY = payload[pos];
                        // Kinds 1 to 17 map to header icons 14 to 30 (kind + 13), so kind 5 gives
                        // 18; any other kind falls back to 16, the same icon as kind 3.
                        switch(canvas.state.location.kind)
                        {
                        case 1:
                            canvas.state.location.headerIcon = 14;
                            break;

                        case 2:
                            canvas.state.location.headerIcon = 15;
                            break;

                        case 3:
                            canvas.state.location.headerIcon = 16;
                            break;

                        case 4:
                            canvas.state.location.headerIcon = 17;
                            break;

                        case 5:
                            canvas.state.location.headerIcon = 18;
                            break;

                        case 6:
                            canvas.state.location.headerIcon = 19;
                            break;

                        case 7:
                            canvas.state.location.headerIcon = 20;
                            break;

                        case 8:
                            canvas.state.location.headerIcon = 21;
                            break;

                        case 9:
                            canvas.state.location.headerIcon = 22;
                            break;

                        case 10:
                            canvas.state.location.headerIcon = 23;
                            break;

                        case 11:
                            canvas.state.location.headerIcon = 24;
                            break;

                        case 12:
                            canvas.state.location.headerIcon = 25;
                            break;

                        case 13:
                            canvas.state.location.headerIcon = 26;
                            break;

                        case 14:
                            canvas.state.location.headerIcon = 27;
                            break;

                        case 15:
                            canvas.state.location.headerIcon = 28;
                            break;

                        case 16:
                            canvas.state.location.headerIcon = 29;
                            break;

                        case 17:
                            canvas.state.location.headerIcon = 30;
                            break;

                        default:
                            canvas.state.location.headerIcon = 16;
                            break;
                        }
                        // Buildings and exits are rebuilt from the fields just read, before the
                        // switch to state 1.
                        canvas.state.initBuildings();
                        canvas.state.countExits();
                        // Any chat-loading flag is cleared when a new location arrives.
                        if(canvas.state.chatLoading != 0)
                            canvas.state.chatLoading = 0;
                        canvas.state.setState(1);
                        break;
                    }
                    case 102:
                        parseRouteLines(payload, payloadLen);
                        break;
                    case 103:
                        parseMapMarkers(payload, payloadLen);
                        break;
                    case 105:
                        parseTargetExit(payload);
                        break;
                    case 691:
                        // Only the 16-bit value at offset 4 is read; the first four payload bytes
                        // are ignored. Any value other than 1 opens state 110.
                        if(readShort(payload, 4) != 1)
                            canvas.state.setState(110);
                        break;
                    case 200:
                        parsePeople(payload, payloadLen);
                        // A people list closes any popup, as does a dialog record (type 205).
                        canvas.state.popupKind = 0;
                        break;
                    case 600:
                        // A new page closes a popup only after it has been drawn; an undrawn popup
                        // stays open over the page.
                        if (canvas.state.popupKind > 0 && canvas.state.popupDrawn != 0) {
                            canvas.state.popupKind = 0;
                        }
                        parsePage(payload, payloadLen);
                        handled++;
                        break;
                    case 590:
                        parseBattleEnd(payload, payloadLen);
                        handled++;
                        break;
                    case 300:
                    {
                        // Layout is [tick:4][type:2][special:1][titleLen:1 at 7][title from
                        // 8][hp:4][maxHp:4][mp:4][level:2][maxMp:4][stat1..stat3:4
                        // each][descLen:1][desc]; level sits between mp and maxMp.
                        canvas.state.menuState2.menuTick = readInt(payload, 0);
                        canvas.state.menuState2.type = (short)readShort(payload, 4);
                        canvas.state.menuState2.special = payload[6];
                        canvas.state.menuState2.title = copyBytes(payload, 8, payload[7]);
                        int off = payload[7] + 8;
                        canvas.state.menuState2.hp = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.maxHp = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.mp = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.level = (short)readShort(payload, off);
                        off += 2;
                        canvas.state.menuState2.maxMp = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.stat1 = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.stat2 = readInt(payload, off);
                        off += 4;
                        canvas.state.menuState2.stat3 = readInt(payload, off);
                        off += 4;
                        off++;
                        canvas.state.menuState2.description = copyBytes(payload, off, payload[off - 1]);
                        // Tips are flagged only when tips are enabled, level is above 10 and maxHp
                        // is 0; level 12 with maxHp 50 clears the flag.
                        if(canvas.state.tipsEnabled != 0 && canvas.state.menuState2.level > 10 && canvas.state.menuState2.maxHp == 0)
                            canvas.state.tipsPending = 1;
                        else
                            canvas.state.tipsPending = 0;
                        break;
                    }
                    case 205:
                        parseDialog(payload, payloadLen);
                        canvas.state.popupKind = 0;
                        break;
                    case 320:
                        parseBadges(payload, payloadLen);
                        break;
                    case 500:
                        handled++;
                        // State 90 is entered before the fighters are parsed; parseFight then
                        // enters state 95 unless the input type is already 95.
                        if (canvas.state.inputType != 90) {
                            canvas.state.setState(90);
                        }
                        parseFight(payload, payloadLen);
                        break;

                    case 856:
                    {
                        // Six length-prefixed strings in order: type, caption, description,
                        // download URL, name, picture. off always points at the next length byte,
                        // so a 3-byte type puts the caption length at 4.
                        String type = new String(payload, 1, payload[0]);
                        int off = payload[0] + 1;
                        String caption = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        String description = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        String downUrl = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        String name = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        String picture = new String(payload, off + 1, payload[off]);
                        // A non-empty download URL is posted to the activity's static handler as
                        // message 20 carrying all six strings; an empty one opens state 110
                        // instead.
                        if(downUrl.length() > 0)
                        {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 20;
                            bundle.putString("down_url", downUrl);
                            bundle.putString("type", type);
                            bundle.putString("caption", caption);
                            bundle.putString("desc", description);
                            bundle.putString("name", name);
                            bundle.putString("picture", picture);
                            message.setData(bundle);
                            LwsgActivity.messageHandler.sendMessage(message);
                        } else
                        {
                            canvas.state.setState(110);
                        }
                        break;
                    }

                    case 692:
                    {
                        // Layout is
                        // [idLen:1][orderId][payType:2][rmbLen:1][rmb][nameLen:1][productName][urlLen:1][callbackUrl][sellerLen:1][seller].
                        String orderId = new String(payload, 1, payload[0]);
                        int off = payload[0] + 1;
                        int payType = readShort(payload, off);
                        off += 2;
                        String rmb = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        byte productNameBytes[] = copyBytes(payload, off + 1, payload[off]);
                        // The product name bytes are decoded as GB2312, and the English default
                        // remains only if that charset is unsupported; the other strings use the
                        // platform default charset.
                        String productName = "Exchange Gold";
                        try {
                            productName = new String(productNameBytes, "gb2312");
                        } catch (UnsupportedEncodingException e) {
                        }
                        off = off + payload[off] + 1;
                        String callbackUrl = new String(payload, off + 1, payload[off]);
                        off = off + payload[off] + 1;
                        String seller = new String(payload, off + 1, payload[off]);
                        // Pay type 2 posts message 1 and pay type 3 posts message 99, both with
                        // the same five keys; any other pay type opens state 110.
                        if(payType == 2) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 1;
                            bundle.putString("order_id", orderId);
                            bundle.putString("product_name", productName);
                            bundle.putString("callbackurl", callbackUrl);
                            bundle.putString("rmb", rmb);
                            bundle.putString("seller", seller);
                            message.setData(bundle);
                            LwsgActivity.messageHandler.sendMessage(message);

                        } else if(payType == 3) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            message.what = 99;
                            bundle.putString("order_id", orderId);
                            bundle.putString("product_name", productName);
                            bundle.putString("callbackurl", callbackUrl);
                            bundle.putString("rmb", rmb);
                            bundle.putString("seller", seller);
                            message.setData(bundle);
                            LwsgActivity.messageHandler.sendMessage(message);
                        } else {
                            canvas.state.setState(110);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any decoding error, such as a length running past its payload, ends the loop here.
            // Records already applied stay applied, the tail below still runs and the call still
            // returns 1.
            e.printStackTrace();
        }
        // counterB and modeFlag2 are reset after every buffer, whatever it contained.
        canvas.state.counterB = 0;
        // A popup whose command was already sent is closed once a buffer arrives.
        if(canvas.state.popupCommandSent == 1 && canvas.state.popupKind > 0)
            canvas.state.popupKind = 0;
        if(canvas.state.footerAction >= 10)
        {
            canvas.state.footerAction = 0;
            canvas.state.needRedraw = true;
        }
        // The wait ends only when every counted record was a handled type, or when no record was
        // counted. Example: types 10, 1 and 600 give 3 - 2 = 1, so awaitingReply stays set.
        if(packetCount - handled == 0)
        {
            canvas.state.awaitingReply = false;
            canvas.state.needRedraw = true;
        }
        canvas.state.modeFlag2 = 2;
        canvas.paused = false;
        canvas.inputEnabled = false;
        return 1;
    }

    /**
     * Handles type 1: reads up to 80 zones, keeps them in an exactly sized zoneList and opens
     * state 30.
     */
    private void parseZoneList(byte data[], int length)
    {
        BattleController.noOp();
        int pos = 0;
        canvas.state.clearZoneList();
        // The first four bytes are a row index; zone records start at offset 4 and run to the end
        // of the payload.
        canvas.state.rowIndex = readInt(data, 0);
        int i = 4;
        ShopItem zones[] = new ShopItem[80];
        short count = 0;
        do
        {
            if(((length - i) <= 0) || (count >= 80))
               break;
            // Zone record:
            // [kind:1][titleLen:1][title][level:1][grade:1][urlLen:1][url][status:1][count:1][mark:1][descLen:1][desc][id:2][port:2][hostLen:1][host].
            zones[count] = new ShopItem();
            pos=i;
            zones[count].kind = data[pos];
            // Skips the kind byte and the title length byte together; the length is read back at
            // pos - 1.
            pos+=2;
            zones[count].title = copyBytes(data, pos, data[pos-1]);
            pos=pos+data[pos-1];
        	zones[count].level = data[pos];
        	pos++;
        	zones[count].grade = data[pos];
        	pos++;
        	pos+=1;
        	zones[count].url =new String(data, pos,data[pos-1]);
        	pos=pos+data[pos-1];
        	zones[count].status =data[pos];
        	pos++;
        	zones[count].count =data[pos];
        	pos++;
        	zones[count].mark = data[pos];
        	pos+=2;
           	zones[count].description=copyBytes(data,pos,data[pos-1]);
        	pos=pos+data[pos-1];
        	// The connection fields may be cut short: an error here sets socketPort to 0 and keeps
        	// the zone. An error earlier in the record is not caught here, so it reaches
        	// parsePackets and state 30 is never set.
        	try{
        	    zones[count].id=(short)readShort(data, pos);
        	    pos+=2;
        		zones[count].socketPort =(short)readShort(data, pos);
        		pos+=2;
        		pos+=1;
        		zones[count].socketHost =new String(data, pos,data[pos-1]);
        		pos=pos+data[pos-1];
        	}catch(Exception e)
        	{
        		zones[count].socketPort = 0;
        	}

            i=pos;
            count = (short)(count + 1);
        }
        while(true);
        // listLength and zoneList hold exactly count zones; the 80-slot scratch array is dropped.
        canvas.state.listLength = count;
        canvas.state.zoneList = new ShopItem[count];
        for(short i1 = 0; i1 < count; i1 = (short)(i1 + 1))
            canvas.state.zoneList[i1] = zones[i1];

        Config.collectGarbage();
        canvas.state.setState(30);
    }

    /**
     * Handles type 3: a session header followed by up to three role records, then state 50 or 60.
     */
    private void parseRoleList(byte data[], int length)
    {
        BattleController.noOp();
        int pos = 0;
        // Three fresh role slots are made before parsing, so slots with no record keep their
        // defaults; old images are released before new ones load.
        canvas.state.roleSlots = new Formation[3];
        for(int i = 0; i < 3; i++)
            canvas.state.roleSlots[i] = new Formation();
        canvas.state.releaseImages();
        // Header: [sessionLen:2][sessionId][pageStyle:1][siteLen:1][siteData].
        canvas.state.sessionId
        = new String(data, 2, readShort(data, 0));
        pos=readShort(data, 0)+2;
        canvas.state.pageStyle = data[pos];
        // Skips the pageStyle byte and the site length byte: a 10-byte session id puts pageStyle
        // at 12, the site length at 13 and the site text at 14.
        pos+=2;
        BattleController.noOp();

        canvas.state.siteData = copyBytes(data, pos, data[pos-1]);
        pos+=data[pos-1];
        BattleController.noOp();
        BattleController.noOp();
        BattleController.noOp();
        short index=0;
        while (length-pos>0&&index<3)
        {
        	BattleController.noOp();
			// Role record:
			// [roleId:4][nameLen:1][name][detailLen:1][detail][actionLen:1][actionText][imgLen:1][imageName][status:1].
			canvas.state.roleSlots[index].roleId = readInt(data,pos);
			pos+=4;
			pos+=1;
			canvas.state.roleSlots[index].name = copyBytes(data, pos,data[pos-1]);
			pos=pos+data[pos-1];
			pos+=1;
			canvas.state.roleSlots[index].detail = copyBytes(data, pos,data[pos-1]);

			pos=pos+data[pos-1];
			pos+=1;
			canvas.state.roleSlots[index].actionText = copyBytes(data, pos,data[pos-1]);

			pos=pos+data[pos-1];
			pos+=1;
			canvas.state.roleSlots[index].imageName =  new String(data,pos,data[pos-1]);
			pos=pos+data[pos-1];
			canvas.state.roleSlots[index].status = data[pos];
			pos++;
			// Each slot's 50x50 image goes to a field chosen by position: slot 0 to iconLeft, 1 to
			// iconBitmap, 2 to iconRight.
			if(canvas.state.roleSlots[index].imageName!=null)
				if(index==0)
					canvas.state.iconLeft  = canvas.state.loadImage(canvas.state.roleSlots[index].imageName,50, 50);
				else if(index==1)
					canvas.state.iconBitmap  = canvas.state.loadImage(canvas.state.roleSlots[index].imageName,50, 50);
				else if(index==2)
					canvas.state.iconRight = canvas.state.loadImage(canvas.state.roleSlots[index].imageName,50, 50);
			index=(short)(index+1);
		}
        // No roles leads to state 50; one or more leads to state 60.
        if(index==0)
        	canvas.state.setState(50);
        else
        	canvas.state.setState(60);
    }

    private void parsePeople(byte data[], int length)
    {
        int count = 0;
        // The active flag and all 12 slots are reset so a shorter list leaves no old people
        // behind.
        canvas.state.anyPersonActive = false;
        canvas.state.personSlots = new BattleSlot[12];
        for(int i = 0; i < 12; i++)
            canvas.state.personSlots[i] = new BattleSlot();

        int pos = 0;
        count = 0;
        do
        {
            if((length - pos <= 0) || (count >= 12))
                break;
            // Person record: [id:2][labelLen:1][label][kind:2][enabled:2]; any nonzero enabled
            // value marks the list as having someone active.
            canvas.state.personSlots[count].id = readShort(data, pos);
            pos+=2;
            pos+=1;
            canvas.state.personSlots[count].label = copyBytes(data, pos, data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.personSlots[count].kind = readShort(data, pos);
            pos+=2;
            canvas.state.personSlots[count].enabled = readShort(data, pos);
            pos+=2;

            if (canvas.state.personSlots[count].enabled != 0)
            {
                canvas.state.anyPersonActive = true;
            }
            count = (byte)(count + 1);
        } while(true);
        // At most 12 people are kept; data beyond that is ignored.
        canvas.state.peopleCount = (byte)count;
    }

    private void parseRouteLines(byte data[], int length)
    {
        int pos = 0;
        canvas.state.hotRects = new HitArea[20];
        for(int i = 0; i < 20; i++)
            canvas.state.hotRects[i] = new HitArea();

        // The first byte is a mode, followed by up to 20 rectangles of four signed bytes each
        // (left, top, right, bottom); eight bytes after the mode give two rectangles and hotCount
        // 2.
        canvas.state.hotMode = data[0];
        pos = 1;
        short k = 0;
        do
        {
            if((length - pos <= 0) || (k >= 20))
                break;
            canvas.state.hotRects[k].left = data[pos];
            pos++;
            canvas.state.hotRects[k].top = data[pos];
            pos++;
            canvas.state.hotRects[k].right = data[pos];
            pos++;
            canvas.state.hotRects[k].bottom = data[pos];
            pos++;
            k = (byte)(k + 1);
        } while(true);
        canvas.state.hotCount = (byte)k;
    }

    private void parseMapMarkers(byte data[], int length)
    {
        int pos = 0;
        // Up to 10 markers of three signed bytes (x, y, kind) from offset 0; six bytes give
        // markerCount 2. The arrays are replaced each time, so unused entries are 0.
        canvas.state.markerX = new int[10];
        canvas.state.markerY = new int[10];
        canvas.state.markerKinds = new int[10];
        short k = 0;
        do
        {
            if((length - pos <= 0) || (k >= 10))
                break;
            canvas.state.markerX[k] = data[pos];
            pos++;
            canvas.state.markerY[k] = data[pos];
            pos++;
            canvas.state.markerKinds[k] = data[pos];
            pos++;
            k = (byte)(k + 1);
        } while(true);
        canvas.state.markerCount = k;
    }

    private void parseTargetExit(byte data[])
    {
        // Turns the exit kind in data[0] into its position among the exits present, starting from
        // -1 so the first match gives 0.
        canvas.state.targetIndex = -1;
        canvas.state.targetKind = data[0];
        // Exits are counted in the order type4, type3, type1, type2, with kind 4 matching type4, 2
        // matching type3, 1 matching type1 and 3 matching type2. Example: with type4 absent and
        // type3 and type1 present, kind 1 gives index 1. With exitCount 0 the index stays -1.
        for(int i = 0; i < canvas.state.exitCount; i = (byte)(i + 1))
        {
            if(canvas.state.location.type4Flag > 0)
            {
                canvas.state.targetIndex++;
                if(canvas.state.targetKind == 4)
                    return;
            }
            if(canvas.state.location.type3Flag > 0)
            {
                canvas.state.targetIndex++;
                if(canvas.state.targetKind == 2)
                    return;
            }
            if(canvas.state.location.type1Flag > 0)
            {
                canvas.state.targetIndex++;
                if(canvas.state.targetKind == 1)
                    return;
            }
            if(canvas.state.location.type2Flag > 0)
            {
                canvas.state.targetIndex++;
                if(canvas.state.targetKind == 3)
                    return;
            }
        }

    }

    private void parseFunctions(byte data[], int length)
    {
        int pos = 0;
        // Up to 15 function entries of [id:2][labelLen:1][label][kind:2]; functionCount holds how
        // many were read.
        canvas.state.functionSlots = new BattleSlot[15];
        for(int i = 0; i < 15; i++)
            canvas.state.functionSlots[i] = new BattleSlot();

        pos = 0;
        short count = 0;
        do
        {
            if((length - pos <= 0) || (count >= 15))
                break;
            canvas.state.functionSlots[count] = new BattleSlot();
            canvas.state.functionSlots[count].id = readShort(data, pos);
            pos+=2;
            pos+=1;
            canvas.state.functionSlots[count].label = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.functionSlots[count].kind = readShort(data, pos);
            pos+=2;
            count = (byte)(count + 1);
        } while(true);
        canvas.state.functionCount = (byte)count;
    }

    private void parseBadges(byte data[], int length)
    {
        int pos = 0;
        // Three entries are replaced and image slots 0 to 4 are cleared before reading, so badges
        // from an earlier record do not stay.
        canvas.state.shopEntries = new ShopEntry[3];
        for(int i = 0; i < 3; i++)
            canvas.state.shopEntries[i] = new ShopEntry();

        for(int i = 0; i < 5; i = (byte)(i + 1))
            if(canvas.state.imageSlots[i] != null)
            {
                canvas.state.imageSlots[i] = null;
            }

        // The first byte gives the badge count; reading stops at that count, at three, or at the
        // end of data. Badge record: [entryId:4][type:1][level:1][nameLen:1][name].
        byte badgeCount = data[0];
        pos = 1;
        short i = 0;
        do
        {
            if((length - pos <= 0) || (i >= 3) || (i >= badgeCount))
                break;
            canvas.state.shopEntries[i].entryId = readInt(data, pos);
            pos+=4;
            canvas.state.shopEntries[i].entryType = data[pos];
            pos+=1;
            canvas.state.shopEntries[i].entryLevel = data[pos];
            pos+=1;
            byte imageFlag = data[pos];
            pos++;
            canvas.state.shopEntries[i].entryName = new String(data, pos, data[pos-1]);
            pos=pos+data[pos-1];

            // A positive image flag loads the entry name as a 21x21 image into the slot matching
            // the badge index.
            if(imageFlag > 0)
                canvas.state.imageSlots[i] = canvas.state.loadImage(canvas.state.shopEntries[i].entryName, 21, 21);
            if(imageFlag == 0 || canvas.state.imageSlots[i] == null)
                switch(canvas.state.shopEntries[i].entryType % 10)
                {
                case 1:
                    if(canvas.state.shopEntries[i].entryLevel != 1)
                        ;
                    break;

                case 2:
                    if(canvas.state.shopEntries[i].entryLevel != 1)
                        ;
                    break;

                case 3:
                    byte level = canvas.state.shopEntries[i].entryLevel;
                    break;
                }

           i = (byte)(i + 1);
        } while(true);
    }

    private void parseChatRefresh(byte data[], int length)
    {
        // Replaces the chat lines with up to 40 entries and merges the first byte into
        // unreadChannels with OR, so unread bits set earlier are kept.
        canvas.state.resetChatLines();
        canvas.state.unreadChannels |= data[0];
        int pos = 1;
        short k = 0;
        do
        {
            if((length - pos <= 0) || (k >= 40))
                break;
            // Line record:
            // [channel:2][id:4][prefixLen:1][prefix][senderLen:1][sender][msgLen:2][message]; the
            // message length is read back from pos - 2 both to copy and to advance.
            canvas.state.chatLines[k].channel = readShort(data, pos);
            pos+=2;
            canvas.state.chatLines[k].id = readInt(data, pos);
            pos+=4;
            pos+=1;
            canvas.state.chatLines[k].prefix = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos+=1;
            canvas.state.chatLines[k].sender = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos+=2;
            canvas.state.chatLines[k].message = copyBytes(data, pos, readShort(data, pos - 2));
            pos=pos+readShort(data, pos - 2);
            k++;
        } while(true);
        // actionCount is the number of lines just read; needsUpdate asks for a redraw and
        // chatLoading is cleared.
        canvas.state.actionCount = k;
        canvas.state.needsUpdate = true;
        canvas.state.chatLoading = 0;
    }

    private void parseChatStrip(byte data[], int length)
    {
        // While the chat screen is open this record is ignored entirely, unread bits included;
        // that screen takes its lines from parseChatPage.
        if(canvas.state.inputType == LogicConstants.chatStage)
            return;
        canvas.state.resetChatLines();
        canvas.state.unreadChannels |= data[0];
        int pos = 1;
        short k = 0;
        do
        {
            // Same line layout as parseChatRefresh, capped at 16 lines.
            if((length - pos <= 0) || (k >= 16))
                break;
            canvas.state.chatLines[k].channel = readShort(data, pos);
            pos+=2;
            canvas.state.chatLines[k].id = readInt(data, pos);
            pos+=4;
            pos+=1;
            canvas.state.chatLines[k].prefix = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos+=1;
            canvas.state.chatLines[k].sender = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos+=2;
            canvas.state.chatLines[k].message = copyBytes(data, pos, readShort(data, pos - 2));
            pos=pos+readShort(data, pos - 2);
            k++;
        } while(true);
        canvas.state.actionCount = k;
        canvas.state.needsUpdate = true;
        canvas.state.chatLoading = 0;
    }

    private void parseChatPage(byte data[], int length)
    {
        short k = 0;
        // A pending load is cleared on any page record, even one the checks below then ignore.
        if(canvas.state.chatLoading != 0)
        {
            canvas.state.chatLoading = 0;
            canvas.state.needsUpdate = true;
        }
        // Outside the chat screen nothing more is read, not even the unread bits.
        if(canvas.state.inputType == LogicConstants.chatStage)
        {
            // Header: [flags:1][channel:2][page:2]; lines start at offset 5 and carry no channel
            // of their own.
            int pos = 1;
            byte flags = data[0];
            int channel = readShort(data,pos);
            pos+=2;
            short page = (short)readShort(data, pos);
            pos+=2;
            canvas.state.unreadChannels |= flags;
            // Lines replace the display only for the channel being viewed, and each is tagged with
            // the header channel; a page for another channel only updates the unread bits.
            if(channel == canvas.state.chatChannel)
            {
                canvas.state.resetChatLines();
                do
                {
                    if((length - pos <= 0) || (k >= 16))
                        break;
                    canvas.state.chatLines[k].id = readInt(data, pos);
                    pos+=4;
                    pos+=1;
                    canvas.state.chatLines[k].prefix =copyBytes(data, pos,data[pos-1]);
                    pos=pos+data[pos-1];
                    pos+=1;
                    canvas.state.chatLines[k].sender = copyBytes(data, pos,data[pos-1]);
                    pos=pos+data[pos-1];
                    pos+=2;
                    canvas.state.chatLines[k].message = copyBytes(data, pos, readShort(data, pos - 2));
                    pos=pos+readShort(data, pos - 2);
                    canvas.state.chatLines[k].channel = channel;
                    k++;
                } while(true);
                canvas.state.actionCount = k;
                canvas.state.needsUpdate = true;
                canvas.state.pageFlag = page;
            }
        }
    }

    private void parseMessages(byte data[], int length)
    {
        // At most seven messages are read into eight fresh slots, so the last slot keeps its
        // defaults.
        canvas.state.messages = new ChatMessage[8];
        for(int i = 0; i < 8; i++)
            canvas.state.messages[i] = new ChatMessage();

        int pos = 0;
        // Header: [roomLevel:2]. Message record:
        // [id:4][kind:2][priority:2][headerLen:1][header][contentLen:1][content][flagged:1].
        canvas.state.roomLevel  = (short)readShort(data, pos);
        pos+=2;
        int k = 0;
        do
        {
            if(length - pos <= 0 || k >= 7)
                break;
            canvas.state.messages[k].id = readInt(data, pos);
            pos+=4;
            canvas.state.messages[k].kind = (short)readShort(data, pos);
            pos+=2;
            canvas.state.messages[k].priority = (short)readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.messages[k].header = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.messages[k].content = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.messages[k].flagged = data[pos];
            pos++;
            k++;
        } while(true);
        // A positive room level rebuilds siteData as encodedText03, then the level's decimal
        // digits, then encodedText72; level 12 puts the two digit bytes of 12 between them.
        if(canvas.state.roomLevel > 0)
        {
            canvas.state.siteData = BattleController.concatBytes(LogicConstants.encodedText03, new StringBuilder(String.valueOf(canvas.state.roomLevel)).toString().getBytes());
            canvas.state.siteData = BattleController.concatBytes(canvas.state.siteData, LogicConstants.encodedText72);
        }
    }

    private void parsePage(byte data[], int length)
    {
        // Errors are absorbed here rather than in parsePackets, so the handled count for type 600
        // is still added and later records in the buffer are still read.
        try
        {
            int pos = 0;
            // Page state and images are cleared first, so a page that fails mid-way leaves the
            // reset state plus whatever was read before the error.
            canvas.state.resetPageState();
            canvas.state.releaseImages();
            // Header:
            // [page:2][kind:1][titleLen:1][title][imgLen:1][imageName][style:1][backCmd:2][backArg1..backArg5:4
            // each].
            canvas.state.currentPage = (short)readShort(data, pos);
            pos+=2;
            canvas.state.pageKind = data[pos];
            pos+=1;
            pos++;
            canvas.state.titleBytes = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.imageName =new String(data,pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.pageStyle = data[pos];
            pos+=1;
            canvas.state.backCommand = (short)readShort(data, pos);
            pos+=2;
            canvas.state.backArg1 = readInt(data, pos);pos+=4;
            canvas.state.backArg2 = readInt(data, pos);pos+=4;
            canvas.state.backArg3 = readInt(data, pos);pos+=4;
            canvas.state.backArg4 = readInt(data, pos);pos+=4;
            canvas.state.backArg5 = readInt(data, pos);pos+=4;
            short j = 0;
            do
            {
                // Entries run to the end of data, at most 300:
                // [kind:1][style:1][textLen:2][text][cmd:2][arg1..arg5:4 each]. A zero text length
                // leaves text at its default in the new General.
                if((length - pos <= 0) || (j >= 300))
                    break;
                canvas.state.entries[j] = new General();
                canvas.state.entries[j].kind = data[pos];
                pos+=1;
                canvas.state.entries[j].style = data[pos];
                pos+=1;
                pos+=2;
                if(readShort(data, pos-2) != 0)
                    canvas.state.entries[j].text = copyBytes(data, pos,readShort(data, pos-2));
                pos=pos+readShort(data, pos-2);
                canvas.state.entries[j].commandId = readShort(data, pos);pos+=2;
                canvas.state.entries[j].commandArg1 = readInt(data, pos);pos+=4;
                canvas.state.entries[j].commandArg2 = readInt(data, pos);pos+=4;
                canvas.state.entries[j].commandArg3 = readInt(data, pos);pos+=4;
                canvas.state.entries[j].commandArg4 = readInt(data, pos);pos+=4;
                canvas.state.entries[j].commandArg5 = readInt(data, pos);pos+=4;
                j++;
            } while(true);
            // listLength is the entry count; the page image is loaded at 50x50 only when its name
            // is non-empty.
            canvas.state.listLength = j;
            if(canvas.state.imageName != null && canvas.state.imageName.length() > 0)
                canvas.state.iconLeft = canvas.state.loadImage(canvas.state.imageName,50, 50);
            // Kind 1 opens state 110 and kind 2 opens state 310; other kinds keep the current
            // state.
            if(canvas.state.pageKind == 1)
                canvas.state.setState(110);
            else
            if(canvas.state.pageKind == 2)
                canvas.state.setState(310);
        }
        catch(Exception e) { }
    }

    private void parseDialog(byte data[], int length)
    {
        BattleController.noOp();
        int pos = 0;
        // Clears page state and images before the dialog loads its own.
        canvas.state.resetPageState();
        canvas.state.releaseImages();
        // Layout is
        // [talkId:2][nameLen:1][speakerName][imgLen:1][imageName][iconLen:1][iconName][selectMode:1][titleLen:2][title][subLen:2][subtitle],
        // then up to 8 choices of [len:1][label].
        canvas.state.talkId = (short)readShort(data, pos);
        pos+=2;
        pos++;
        canvas.state.speakerName = copyBytes(data, pos,data[pos-1]);
        pos=pos+data[pos-1];
        pos++;
        canvas.state.imageName =new String(data,pos,data[pos-1]);
        pos=pos+data[pos-1];
        pos++;
        canvas.state.iconName =new String(data,pos,data[pos-1]);
        pos=pos+data[pos-1];
        canvas.state.selectMode=data[pos];
        pos+=1;
        pos+=2;
        canvas.state.titleBytes = copyBytes(data, pos,readShort(data, pos-2));
        pos=pos+readShort(data, pos-2);
        pos+=2;
        canvas.state.subtitleBytes = copyBytes(data, pos,readShort(data, pos-2));
        pos=pos+readShort(data, pos-2);
        byte k = 0;
        do
        {
            if((length - pos <= 0) || (k >= 8))
                break;
            pos++;
            canvas.state.labels[k]= copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            k++;
        } while(true);
        // choiceCount holds how many labels were read.
        canvas.state.choiceCount = k;
        // Talk id 2403 takes its left icon from bitmap 258 when cache slot 258 is empty and from
        // 259 otherwise, instead of loading the named images.
        if(canvas.state.talkId == 2403)
        {
            if(canvas.state.bitmapCache[258] == null)
                canvas.state.iconLeft = canvas.state.getBitmap(canvas,258);
            else
                canvas.state.iconLeft = canvas.state.getBitmap(canvas,259);
        } else
        {
        	if(canvas.state.imageName !=null)
        		canvas.state.iconLeft = canvas.state.loadImage(canvas.state.imageName,50, 50);
            if(canvas.state.iconName !=null)
            canvas.state.iconBitmap = canvas.state.loadImage(canvas.state.iconName,50, 50);
        }
        // Shows the dialog in state 205.
        canvas.state.setState(205);
    }

    /**
     * Handles type 500: builds the whole fighter table, lays out positions, fills the battle
     * fields through joinHeroes and starts the battle unless already in state 95.
     */
    private void parseFight(byte data[], int length)
    {
        // All state is reset and ten fresh heroes are made with slotId -1, so slots not named by
        // any record keep -1.
        canvas.state.resetAll();
        canvas.state.heroes = new HeroData[10];
        for(int i = 0; i < 10; i++)
            canvas.state.heroes[i] = new HeroData();

        canvas.state.cursorX = 0;
        canvas.state.cursorY = 0;
        canvas.state.enemyCount = 0;
        canvas.state.partyCount = 0;
        for(short i = 0; i < 10; i++)
        {
            canvas.state.heroes[i] = new HeroData();
            canvas.state.heroes[i].slotId = -1;
        }

        int pos = 0;
        // Header: [battleMode:1][layoutCode:1][textLen:1][layoutText].
        canvas.state.battleMode = data[pos];
        pos++;
        canvas.state.layoutCode = data[pos];
        pos++;
        pos++;
        canvas.state.layoutText = copyBytes(data, pos,data[pos-1]);
        pos=pos+data[pos-1];
        // layoutStep is the location id modulo 3, so location 7 gives 1; layout 20 overrides it to
        // 0.
        canvas.state.layoutStep = (short)(canvas.state.location.id % 3);
        // layoutCode picks eight image ids and a ground colour as red, green and blue parts; codes
        // with no case, such as 1, use the default set.
        switch(canvas.state.layoutCode)
        {
        default:
            canvas.state.extraImageId1 = 159;
            canvas.state.extraImageId2 = 160;
            canvas.state.extraImageId3 = 161;
            canvas.state.extraImageId4 = 162;
            canvas.state.extraImageId5 = 163;
            canvas.state.extraImageId6 = 164;
            canvas.state.extraImageId7 = 149;
            canvas.state.extraImageId8 = 150;
            canvas.state.groundRed = 173;
            canvas.state.groundGreen = 156;
            canvas.state.groundBlue = 82;
            break;

        case 2:
            canvas.state.extraImageId1 = 153;
            canvas.state.extraImageId2 = 154;
            canvas.state.extraImageId3 = 155;
            canvas.state.extraImageId4 = 156;
            canvas.state.extraImageId5 = 157;
            canvas.state.extraImageId6 = 158;
            canvas.state.extraImageId7 = 152;
            canvas.state.extraImageId8 = 150;
            canvas.state.groundRed = 214;
            canvas.state.groundGreen = 189;
            canvas.state.groundBlue = 132;
            break;

        case 5:
            canvas.state.extraImageId1 = 165;
            canvas.state.extraImageId2 = 166;
            canvas.state.extraImageId3 = 167;
            canvas.state.extraImageId4 = 168;
            canvas.state.extraImageId5 = 169;
            canvas.state.extraImageId6 = 170;
            canvas.state.extraImageId7 = 149;
            canvas.state.extraImageId8 = 150;
            canvas.state.groundRed = 173;
            canvas.state.groundGreen = 197;
            canvas.state.groundBlue = 115;
            break;

        case 6:
        case 12:
            canvas.state.extraImageId1 = 171;
            canvas.state.extraImageId2 = 172;
            canvas.state.extraImageId3 = 173;
            canvas.state.extraImageId4 = 174;
            canvas.state.extraImageId5 = 175;
            canvas.state.extraImageId6 = 176;
            canvas.state.extraImageId7 = 149;
            canvas.state.extraImageId8 = 151;
            canvas.state.groundRed = 165;
            canvas.state.groundGreen = 123;
            canvas.state.groundBlue = 58;
            break;

        case 7:
            canvas.state.extraImageId1 = 177;
            canvas.state.extraImageId2 = 178;
            canvas.state.extraImageId3 = 179;
            canvas.state.extraImageId4 = 180;
            canvas.state.extraImageId5 = 181;
            canvas.state.extraImageId6 = 182;
            canvas.state.extraImageId7 = 149;
            canvas.state.extraImageId8 = 151;
            canvas.state.groundRed = 206;
            canvas.state.groundGreen = 173;
            canvas.state.groundBlue = 123;
            break;

        case 8:
            canvas.state.extraImageId1 = 183;
            canvas.state.extraImageId2 = 184;
            canvas.state.extraImageId3 = 185;
            canvas.state.extraImageId4 = 186;
            canvas.state.extraImageId5 = 187;
            canvas.state.extraImageId6 = 188;
            canvas.state.extraImageId7 = 150;
            canvas.state.extraImageId8 = 152;
            canvas.state.groundRed = 181;
            canvas.state.groundGreen = 197;
            canvas.state.groundBlue = 58;
            break;

        case 9:
            canvas.state.extraImageId1 = 189;
            canvas.state.extraImageId2 = 190;
            canvas.state.extraImageId3 = 191;
            canvas.state.extraImageId4 = 192;
            canvas.state.extraImageId5 = 193;
            canvas.state.extraImageId6 = 194;
            canvas.state.extraImageId7 = 150;
            canvas.state.extraImageId8 = 149;
            canvas.state.groundRed = 107;
            canvas.state.groundGreen = 132;
            canvas.state.groundBlue = 115;
            break;

        case 20:
            canvas.state.extraImageId1 = 195;
            canvas.state.extraImageId2 = 196;
            canvas.state.extraImageId3 = 197;
            canvas.state.extraImageId4 = 198;
            canvas.state.extraImageId5 = 199;
            canvas.state.extraImageId6 = 200;
            canvas.state.extraImageId7 = 151;
            canvas.state.extraImageId8 = 152;
            canvas.state.groundRed = 148;
            canvas.state.groundGreen = 33;
            canvas.state.groundBlue = 8;
            canvas.state.layoutStep = 0;
            break;
        }
        // Fighter record:
        // [slot:1][typeCode:2][levelFlag:1][slotId:2][nameLen:1][name][hp:4][maxHp:4][mp:4][maxMp:4],
        // three image names each as [len:1][name], [equip levels:4 ×
        // 1][star:1][exp:4][skillLen:1][skills]. The slot byte picks the hero directly, so records
        // may come in any order.
        for(short i = 0; (length - pos) > 0 && i < 10; i++)
        {
            byte k = data[pos];
            pos++;
            canvas.state.heroes[k].typeCode = readShort(data, pos);
            pos+=2;
            canvas.state.heroes[k].levelFlag = data[pos];
            pos++;
            canvas.state.heroes[k].slotId = (short)readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.heroes[k].recordName = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.heroes[k].recordHp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[k].recordMaxHp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[k].recordMp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[k].recordMaxMp = readInt(data, pos);
            pos+=4;
            // Each image name length is kept so the loading step below can skip names of one byte
            // or less.
            byte imageNameALength = data[pos];
            pos+=1;
            String imageNameA=new String(data,pos,data[pos-1]);
            pos = pos+data[pos-1];
            byte imageNameBLength = data[pos];
            pos+=1;
            String imageNameB=new String(data,pos,data[pos-1]);
            pos=pos+data[pos-1];
            byte imageNameCLength = data[pos];
            pos+=1;
            String imageNameC=new String(data,pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.heroes[k].equipLevels[0] = data[pos];
            pos+=1;
            canvas.state.heroes[k].equipLevels[1] = data[pos];
            pos+=1;
            canvas.state.heroes[k].equipLevels[2] = data[pos];
            pos+=1;
            canvas.state.heroes[k].equipLevels[3] = data[pos];
            pos+=1;
            canvas.state.heroes[k].starLevel = data[pos];
            pos+=1;
            canvas.state.heroes[k].expValue = readInt(data, pos);
            pos+=4;
            pos+=1;
            canvas.state.heroes[k].skillBytes = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            // equipCount counts equipment levels above 0 on the fresh hero made above.
            for(short i1 = 0; i1 < 4; i1++)
                if(canvas.state.heroes[k].equipLevels[i1] > 0)
                    canvas.state.heroes[k].equipCount++;

            // Slots 0 to 5 are the enemy side (side 0) and slots 6 to 9 the party side (side 1).
            if(k < 6)
            {
                canvas.state.enemyCount++;
                canvas.state.heroes[k].side = 0;
            } else
            {
                canvas.state.partyCount++;
                canvas.state.heroes[k].side = 1;
            }
            // typeCode keeps only its last decimal digit, so 23 becomes 3, and typeCode - 1 then
            // picks the sprite frame sizes for images B and C.
            canvas.state.heroes[k].typeCode = canvas.state.heroes[k].typeCode % 10;
            canvas.state.heroes[k].active = 1;
            // Images load only when the input type is not already 95: image A at 21x21, B and C at
            // the sizes from spriteFrames.
            if(canvas.state.inputType != 95)
            {
                if(imageNameALength > 1)
                    canvas.state.imageSlots[k] = canvas.state.loadImage(imageNameA,21, 21);
                if(imageNameBLength > 1)
                    canvas.state.imageSlotsB[k] = canvas.state.loadImage(imageNameB,BattleController.spriteFrames[canvas.state.heroes[k].typeCode - 1].part2Width,BattleController.spriteFrames[canvas.state.heroes[k].typeCode - 1].part2Height);
                if(imageNameCLength > 1)
                    canvas.state.imageSlotsC[k] = canvas.state.loadImage(imageNameC,BattleController.spriteFrames[canvas.state.heroes[k].typeCode - 1].part3Width,BattleController.spriteFrames[canvas.state.heroes[k].typeCode - 1].part3Height);
            }
        }

        // Positions assume enemies fill slots 0 upward. More than four use a fixed table of six
        // spots; two to four alternate between x 5 and 45 and step 20 down from y 100, so slot 3
        // sits at (45, 160); one enemy is placed at (38, 124).
        if(canvas.state.enemyCount > 4)
        {
            for(short i1 = 0; i1 < canvas.state.enemyCount; i1++)
                switch(i1)
                {
                case 0:
                    canvas.state.heroes[i1].baseX = 14;
                    canvas.state.heroes[i1].baseY = 91;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 1:
                    canvas.state.heroes[i1].baseX = 47;
                    canvas.state.heroes[i1].baseY = 95;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 2:
                    canvas.state.heroes[i1].baseX = 4;
                    canvas.state.heroes[i1].baseY = 123;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 3:
                    canvas.state.heroes[i1].baseX = 41;
                    canvas.state.heroes[i1].baseY = 127;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 4:
                    canvas.state.heroes[i1].baseX = 14;
                    canvas.state.heroes[i1].baseY = 157;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 5:
                    canvas.state.heroes[i1].baseX = 47;
                    canvas.state.heroes[i1].baseY = 160;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;
                }

        } else
        if(canvas.state.enemyCount > 1)
        {
            for(short i1 = 0; i1 < canvas.state.enemyCount; i1++)
            {
                canvas.state.heroes[i1].baseX = (short)((i1 % 2) * 40 + 5);
                canvas.state.heroes[i1].baseY = (short)(i1 * 20 + 100);
                canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
            }

        } else
        {
            canvas.state.heroes[0].baseX = 38;
            canvas.state.heroes[0].baseY = 124;
            canvas.state.heroes[0].drawX = canvas.state.heroes[0].baseX;
            canvas.state.heroes[0].drawY = canvas.state.heroes[0].baseY;
        }
        // Party slots 6 upward alternate between x 170 and 210 and step 20 down from y 100, so
        // slot 7 sits at (210, 120), with the draw point 50 pixels right of home. With one party
        // member or none, slot 6 is placed at (192, 124).
        if(canvas.state.partyCount > 1)
        {
            for(short i1 = 6; i1 < canvas.state.partyCount + 6; i1 = (short)(i1 + 1))
            {
                canvas.state.heroes[i1].baseX = (short)((i1 % 2) * 40 + 170);
                canvas.state.heroes[i1].baseY = (short)((i1-6) * 20 + 100);
                canvas.state.heroes[i1].drawX = (short)(canvas.state.heroes[i1].baseX+50);
                canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
            }
        } else
        {
            canvas.state.heroes[6].baseX = 192;
            canvas.state.heroes[6].baseY = 124;
            canvas.state.heroes[6].drawX = (short)(canvas.state.heroes[6].baseX+50);
            canvas.state.heroes[6].drawY = canvas.state.heroes[6].baseY;
        }
        // The battle fields are filled before the state setup below.
        joinHeroes();
        // The battle starts only when the input type is not already 95; a repeat fight record
        // refreshes the fighters without restarting it.
        if(canvas.state.inputType != 95)
        {
            canvas.state.setState(95);
            canvas.state.battleState = 1;
            canvas.state.dirty = 1;
            canvas.state.menuIndex = 0;
            canvas.state.heroIndex = 6;
            canvas.state.menuIndex = 0;
            canvas.state.battleStep = 0;
            canvas.state.resetBattle();
        }
       // The 50-pixel draw offset is set again for every party slot after the setup above.
       for(short i1 = 6; i1 < canvas.state.partyCount + 6; i1 = (short)(i1 + 1))
            {
            	canvas.state.heroes[i1].drawX = (short)(canvas.state.heroes[i1].baseX+50);
            }
        // The battle clock restarts from this record.
        canvas.state.tickCount = 0;
        canvas.state.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Handles type 530, which also ends the wait for a reply in parsePackets.
     */
    private void parseReplay(byte data[], int length)
    {
        // Ten fresh info areas replace the old ones on every replay record.
        canvas.state.unitInfoAreas = new HitArea[10];
        for(int i = 0; i < 10; i++)
            canvas.state.unitInfoAreas[i] = new HitArea();

        int pos = 0;
        // Header: [active:1][round:1][roundCount:1][battleId:4]; when active, up to 10 speed
        // entries follow as [heroIndex:1][speed:4].
        byte active = data[pos++];
        canvas.state.replayRound = data[pos++];
        canvas.state.replayRoundCount = data[pos++];
        canvas.state.battleId = readInt(data, pos);
        pos+=4;
        int j = 0;
        if(active != 0 )
        {
            canvas.state.replayMode = 1;
            // Command 559 with the battle id and round is sent only on the first active record;
            // replayStarted stops repeats and cooldown is set to 30.
            if(canvas.state.replayStarted == 0)
            {
                canvas.state.sender.dispatchCommand(559, canvas.state.battleId,  canvas.state.replayRound,0,0,0, "", "", "", 1);
                canvas.state.replayStarted = 1;
                canvas.state.cooldown = 30;
            }
            canvas.state.markBattleState();
            do
            {
                if((length - pos <= 0) || (j >= 10))
                    break;
                byte heroIndex = data[pos++];
                canvas.state.heroes[heroIndex].speed = readInt(data, pos);
                pos+=4;
                j++;
            } while(true);
        }else if(active == 0)
        {
            // An inactive record only clears replay mode; both branches then ask for a redraw.
            canvas.state.replayMode = 0;
        }
        canvas.state.needRedraw = true;
        canvas.state.dirty = 1;
    }

    /**
     * Handles type 510: reads one round of actions and unit entries and restarts playback at
     * battle state 3.
     */
    private void parseRound(byte data[], int length)
    {
        // Round actions and item entries are replaced with 20 and 10 fresh objects before reading.
        canvas.state.roundActions = new ItemSlot[20];
        canvas.state.itemEntries = new ItemEntry[10];
        for(int i = 0; i < 20; i++)
            canvas.state.roundActions[i] = new ItemSlot();

        for(int j = 0; j < 10; j++)
            canvas.state.itemEntries[j] = new ItemEntry();

        int pos = 0;
        // The first byte gives the action count; reading stops at that count or at the end of
        // data. Action:
        // [kind:1][attacker:1][target:1][slotValue:2][nameLen:1][slotName][subCount:1], then
        // subCount effects of [subKind:1][heroIndex:4][hpChange:4].
        canvas.state.roundActionCount = data[pos];
        pos++;
        short idx = 0;
        do
        {
            if(idx >= canvas.state.roundActionCount || (length - pos <= 0))
                break;
            canvas.state.roundActions[idx].kind = data[pos];
            pos++;
            canvas.state.roundActions[idx].attackerIndex = data[pos];
            pos++;
            canvas.state.roundActions[idx].targetIndex = data[pos];
            pos++;
            canvas.state.roundActions[idx].slotValue = readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.roundActions[idx].slotName =  copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.roundActions[idx].subCount = data[pos];
            pos++;
            // Effects stop early if the data runs out; an action with two effects takes 7 + name
            // length + 18 bytes in all.
            for(short subIndex = 0; subIndex < canvas.state.roundActions[idx].subCount && (length - pos > 0); subIndex++)
            {
                canvas.state.roundActions[idx].subItems[subIndex].subKind = data[pos];
                pos++;
                canvas.state.roundActions[idx].subItems[subIndex].subHeroIndex = readInt(data, pos);
                pos+=4;
                canvas.state.roundActions[idx].subItems[subIndex].subHpChange = readInt(data, pos);
                pos+=4;
            }

            idx++;
        } while(true);
        // After the actions comes [count:1] and then entries of
        // [index:1][slot:2][lives:4][level:4]; the index byte picks the entry, and entryFlag 1
        // marks those this round filled.
        byte count = data[pos];
        pos++;
        idx = 0;
        do
        {
            if(idx >= count || (length - pos <= 0))
                break;
            byte entryIndex = data[pos];
            pos++;
            canvas.state.itemEntries[entryIndex].entrySlot = (short)readShort(data, pos);
            pos+=2;
            canvas.state.itemEntries[entryIndex].entryLives = readInt(data, pos);
            pos+=4;
            canvas.state.itemEntries[entryIndex].entryLevel = readInt(data, pos);
            pos+=4;
            canvas.state.itemEntries[entryIndex].entryFlag = 1;
            idx++;
        } while(true);
        // Playback restarts at the first action in battle state 3, with hero index 6 and a fresh
        // clock.
        canvas.state.actionIndex = 0;
        canvas.state.phase = 0;
        canvas.state.battleState = 3;
        canvas.state.dirty = 1;
        canvas.state.heroIndex = 6;
        canvas.state.tickCount = 0;
        canvas.state.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Handles type 590: the closing list of heroes and the text lines shown after a battle.
     */
    private void parseBattleEnd(byte data[], int length)
    {
        // Four fresh hero slots are made, rewindDialogTexts is called and endFlag is set before
        // reading.
        canvas.state.heroSlots = new Hero[4];
        for(int i = 0; i < 4; i++)
            canvas.state.heroSlots[i] = new Hero();

        canvas.state.rewindDialogTexts();
        canvas.state.endFlag = 1;
        // Header: [heroTotal:1][heroCount:1], then up to min(heroCount, 4) heroes of
        // [unitIndex:1][nameLen:1][name]; here the length byte is read at pos itself, not at pos -
        // 1.
        canvas.state.heroTotal = data[0];
        byte heroCount = data[1];
        int pos = 2;
        short k = 0;
        do
        {
            if(k >= heroCount || k >= 4 || (length - pos <= 0))
                break;
            canvas.state.heroSlots[k].heroUnitIndex = data[pos];
            pos++;
            canvas.state.heroSlots[k].heroName = copyBytes(data, pos+1,data[pos]);
            pos=pos+data[pos]+1;
            k++;
        } while(true);
        // Then [dialogCount:1] and that many texts of [len:2][text], stored in a 12-entry array.
        canvas.state.dialogCount = data[pos];
        pos++;
        canvas.state.dialogTexts = new byte[12][];
        short i1 = 0;
        do
        {
            if(i1 >= canvas.state.dialogCount || (length - pos <= 0))
                break;
            pos+=2;
            canvas.state.dialogTexts[i1] = copyBytes(data, pos,readShort(data, pos-2));
            pos=pos+readShort(data, pos-2);
            i1++;
        } while(true);
    }

    /**
     * Handles type 520: refreshes fighters inside an open battle without resetting the rest of the
     * battle state.
     */
    private void parseFightUpdate(byte data[], int length)
    {
        int pos = 0;
        // Counts are reset, every slotId set to -1, images dropped and names cleared, while the
        // hero objects themselves are kept.
        canvas.state.enemyCount = 0;
        canvas.state.partyCount = 0;
        for(int i = 0; i < 10; i=(short)(i+1))
            canvas.state.heroes[i].slotId = -1;

        for(int i = 0; i < 10; i=(short)(i+1))
        {
            if(canvas.state.imageSlots[i] != null)
            {
                canvas.state.imageSlots[i] = null;
            }
            if(canvas.state.imageSlotsB[i] != null)
            {
                canvas.state.imageSlotsB[i] = null;
            }
            if(canvas.state.imageSlotsC[i] != null)
            {
                canvas.state.imageSlotsC[i] = null;
            }
            canvas.state.heroes[i].recordName = LogicConstants.emptyBytes;
        }

        pos = 0;
        // Same fighter record layout as parseFight, read until the data ends or ten records are
        // done.
        for(short index = 0; (length - pos) > 0 && index < 10; index++)
        {
            byte slot = data[pos];
            pos++;
            canvas.state.heroes[slot].typeCode = readShort(data, pos);
            pos+=2;
            canvas.state.heroes[slot].levelFlag = data[pos];
            pos++;
            canvas.state.heroes[slot].slotId = (short)readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.heroes[slot].recordName = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.heroes[slot].recordHp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[slot].recordMaxHp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[slot].recordMp = readInt(data, pos);
            pos+=4;
            canvas.state.heroes[slot].recordMaxMp = readInt(data, pos);
            pos+=4;

    		byte imageNameALength = data[pos];
    		pos++;
    		String imageNameA=new String(data,pos,data[pos-1]);
            pos = pos+data[pos-1];
            byte imageNameBLength = data[pos];
            pos++;
    		String imageNameB=new String(data,pos,data[pos-1]);
    		pos=pos+data[pos-1];
    		byte imageNameCLength = data[pos];
    		pos++;
    		String imageNameC=new String(data,pos,data[pos-1]);
    		pos=pos+data[pos-1];

            canvas.state.heroes[slot].equipLevels[0] = data[pos];
            pos+=1;
            canvas.state.heroes[slot].equipLevels[1] = data[pos];
            pos+=1;
            canvas.state.heroes[slot].equipLevels[2] = data[pos];
            pos+=1;
            canvas.state.heroes[slot].equipLevels[3] = data[pos];
            pos+=1;
            canvas.state.heroes[slot].starLevel = data[pos];
            pos+=1;
            canvas.state.heroes[slot].expValue = readInt(data, pos);
            pos+=4;
            pos+=1;
            canvas.state.heroes[slot].skillBytes = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            for(short i = 0; i < 4; i=(short)(i+1))
                if(canvas.state.heroes[slot].equipLevels[i] > 0)
                    canvas.state.heroes[slot].equipCount++;

            if(slot < 6)
            {
                canvas.state.enemyCount++;
                canvas.state.heroes[slot].side = 0;
            } else
            {
                canvas.state.partyCount++;
                canvas.state.heroes[slot].side = 1;
            }
            canvas.state.heroes[slot].typeCode = canvas.state.heroes[slot].typeCode % 10;
            canvas.state.heroes[slot].active = 1;

            // Unlike parseFight, images are loaded whatever the input type is.
            if(imageNameALength > 1)
                canvas.state.imageSlots[slot] = canvas.state.loadImage(imageNameA,21, 21);
            if(imageNameBLength > 1)
                canvas.state.imageSlotsB[slot] = canvas.state.loadImage(imageNameB,BattleController.spriteFrames[canvas.state.heroes[slot].typeCode - 1].part2Width,BattleController.spriteFrames[canvas.state.heroes[slot].typeCode - 1].part2Height);
            if(imageNameCLength > 1)
                canvas.state.imageSlotsC[slot] = canvas.state.loadImage(imageNameC,BattleController.spriteFrames[canvas.state.heroes[slot].typeCode - 1].part3Width,BattleController.spriteFrames[canvas.state.heroes[slot].typeCode - 1].part3Height);
        }

        // Same placement rules as parseFight, except that the enemy table puts slots 1 and 5 at x
        // 50 instead of 47.
        if(canvas.state.enemyCount > 4)
        {
            for(short i1 = 0; i1 < canvas.state.enemyCount; i1++)
            {
                switch(i1)
                {
                case 0:
                    canvas.state.heroes[i1].baseX = 14;
                    canvas.state.heroes[i1].baseY = 91;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 1:
                    canvas.state.heroes[i1].baseX = 50;
                    canvas.state.heroes[i1].baseY = 95;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 2:
                    canvas.state.heroes[i1].baseX = 4;
                    canvas.state.heroes[i1].baseY = 123;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 3:
                    canvas.state.heroes[i1].baseX = 41;
                    canvas.state.heroes[i1].baseY = 127;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 4:
                    canvas.state.heroes[i1].baseX = 14;
                    canvas.state.heroes[i1].baseY = 157;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;

                case 5:
                    canvas.state.heroes[i1].baseX = 50;
                    canvas.state.heroes[i1].baseY = 160;
                    canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                    canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
                    break;
                }
            }

        } else
        if(canvas.state.enemyCount > 1)
        {
            for(short i1 = 0; i1 < canvas.state.enemyCount; i1++)
            {
                canvas.state.heroes[i1].baseX = (short)((i1 % 2) * 40 + 5);
                canvas.state.heroes[i1].baseY = (short)(i1 * 20 + 100);
                canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
            }

        } else
        {
            canvas.state.heroes[0].baseX = 38;
            canvas.state.heroes[0].baseY = 124;
            canvas.state.heroes[0].drawX = canvas.state.heroes[0].baseX;
            canvas.state.heroes[0].drawY = canvas.state.heroes[0].baseY;
        }
        // Party members are drawn at their home point; only the last one is shifted 50 pixels
        // right, and only outside replay mode. Example: three members with replayMode 0 shift slot
        // 6 + 3 - 1 = 8.
        if(canvas.state.partyCount > 1)
        {
            for(short i1 = 6; i1 < canvas.state.partyCount + 6; i1 = (short)(i1 + 1))
            {
                canvas.state.heroes[i1].baseX = (short)((i1 % 2) * 40 + 170);
                canvas.state.heroes[i1].baseY = (short)((i1-6) * 20 + 100);
                canvas.state.heroes[i1].drawX = canvas.state.heroes[i1].baseX;
                canvas.state.heroes[i1].drawY = canvas.state.heroes[i1].baseY;
            }
        	 if(canvas.state.replayMode != 1)
        	 {
        		 short last = (short)(canvas.state.partyCount+6-1);
        		 canvas.state.heroes[last].drawX +=50;
        	 }
        } else
        {
            // A lone party member is drawn at home, without the offset parseFight adds.
            canvas.state.heroes[6].baseX = 192;
            canvas.state.heroes[6].baseY = 124;
            canvas.state.heroes[6].drawX = canvas.state.heroes[6].baseX;
            canvas.state.heroes[6].drawY = canvas.state.heroes[6].baseY;
        }
        // Copies the refreshed records into the battle fields.
        joinHeroes();
    }

    // The battle screen reads the fighter records under its own names: id and unit numbers,
    // hp/mp from values M, N, K, L, the position and home point, and the skill ids.
    private void joinHeroes()
    {
        // All ten slots are copied, used or not, so an unused slot carries slotId -1 into id,
        // unitId, heroId and slotIndex.
        for(int i = 0; i < 10; i++)
        {
            HeroData h = canvas.state.heroes[i];
            h.id = h.unitId = h.heroId = h.slotIndex = h.slotId;
            // unitKey and heroSlot are the array index, 0 to 9.
            h.unitKey = h.heroSlot = i;
            h.type = h.typeCode;
            h.nameBytes = h.recordName;
            h.statBytes = h.skillBytes;
            // troops starts out equal to hp.
            h.hp = h.troops = h.recordHp;
            h.maxHp = h.recordMaxHp;
            h.mp = h.recordMp;
            h.maxMp = h.recordMaxMp;
            h.x = h.drawX;
            h.posX = h.drawX;
            h.y = h.posY = h.drawY;
            // Target and home start at the base point while x and y start at the draw point; for a
            // party member from parseFight the two differ by the 50-pixel offset.
            h.targetX = h.homeX = h.baseX;
            h.targetY = h.homeY = h.baseY;
            h.moveState = 1;
            // New arrays on every call; up to the first four skill bytes are copied as signed
            // values, so skillBytes {5, 9} give {5, 9, 0, 0} and a null skillBytes leaves all
            // zeros.
            h.skillIds = new int[4];
            h.skills = new short[4];
            for(int j = 0; h.skillBytes != null && j < h.skillBytes.length && j < 4; j++)
                h.skillIds[j] = h.skills[j] = h.skillBytes[j];
        }
    }

    private void parseTable(byte data[], int length)
    {
        // Ten fresh rows replace the table; each row is five length-prefixed byte strings: player
        // name, score, level, rank and flags.
        canvas.state.rankRows = new Event[10];
        for(int i = 0; i < 10; i++)
            canvas.state.rankRows[i] = new Event();

        int pos = 0;
        int i = 0;
        do
        {
            if((length - pos <= 0) || (i >= 10))
                break;
            pos++;
            canvas.state.rankRows[i].playerName = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.rankRows[i].scoreText = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.rankRows[i].levelText = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.rankRows[i].rankText = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            pos++;
            canvas.state.rankRows[i].flags = copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            i++;
        } while(true);
        // The scroll target grows 15 per row from 100, so four rows give 160, and currentY
        // restarts at 0.
        canvas.state.entryCount = i;
        canvas.state.currentY = 0;
        canvas.state.targetY = canvas.state.entryCount * 15 + 100;
        // Sets the static shown flag in LogicConstants.
        LogicConstants.tableShown = 1;
    }

    private void parseQuickSlots(byte data[], int length)
    {
        int pos = 0;
        // Both lists are replaced with 12 fresh entries. Entry:
        // [catalogId:2][nameLen:1][name][cmd:2][arg1..arg5:4 each].
        canvas.state.quickSlots = new CatalogEntry[12];
        canvas.state.hotkeySlots = new CatalogEntry[12];
        for(int i = 0; i < 12; i++)
            canvas.state.quickSlots[i] = new CatalogEntry();

        for(int i = 0; i < 12; i++)
            canvas.state.hotkeySlots[i] = new CatalogEntry();

        // The first list stops only at 12 entries or at the end of data, so hotkey entries are
        // read only from the 13th record on; with 12 or fewer records hotkeySlotCount is 0.
        byte j = 0;
        do
        {
            if((length - pos <= 0) || (j >= 12))
                break;
            canvas.state.quickSlots[j].catalogId = (short)readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.quickSlots[j].catalogName =  copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.quickSlots[j].command = (short)readShort(data, pos);
            pos+=2;
            canvas.state.quickSlots[j].arg1 = readInt(data, pos);
            pos+=4;
            canvas.state.quickSlots[j].arg2 = readInt(data, pos);
            pos+=4;
            canvas.state.quickSlots[j].arg3 = readInt(data, pos);
            pos+=4;
            canvas.state.quickSlots[j].arg4 = readInt(data, pos);
            pos+=4;
            canvas.state.quickSlots[j].arg5 = readInt(data, pos);
            pos+=4;
            j++;
        } while(true);
        canvas.state.quickSlotCount = j;
        byte k = 0;
        do
        {
            if((length - pos <= 0) || (k >= 12))
                break;
            canvas.state.hotkeySlots[k].catalogId = (short)readShort(data, pos);
            pos+=2;
            pos++;
            canvas.state.hotkeySlots[k].catalogName =  copyBytes(data, pos,data[pos-1]);
            pos=pos+data[pos-1];
            canvas.state.hotkeySlots[k].command = (short)readShort(data, pos);
            pos+=2;
            canvas.state.hotkeySlots[k].arg1 = readInt(data, pos);
            pos+=4;
            canvas.state.hotkeySlots[k].arg2 = readInt(data, pos);
            pos+=4;
            canvas.state.hotkeySlots[k].arg3 = readInt(data, pos);
            pos+=4;
            canvas.state.hotkeySlots[k].arg4 = readInt(data, pos);
            pos+=4;
            canvas.state.hotkeySlots[k].arg5 = readInt(data, pos);
            pos+=4;
            k++;
        } while(true);
        canvas.state.hotkeySlotCount = k;
    }

    // Big-endian unsigned 16-bit value at index.
    public static int readShort(byte data[], int index)
    {
        int value = 0;
        // Negative bytes are lifted by 256 so they read unsigned: bytes {1, -12} give 1 * 256 +
        // 244 = 500. The result runs from 0 to 65535, and callers cast to short when 65535 should
        // read as -1.
        if(data[index] < 0)
            value = (data[index] + 256) * 256;
        else
            value = data[index] * 256;
        index++;
        if(data[index] < 0)
            value = value + (data[index] + 256);
        else
            value = value + data[index];
        return value;
    }

    // Big-endian 32-bit value at index.
    private static int readInt(byte data[], int index)
    {
        int value = 0;
        // Each byte is read unsigned and weighted by its place. A top byte of 128 or more
        // overflows int and wraps, so the result equals a signed 32-bit read: four bytes of -1
        // give -1, and {0, 0, 1, 0} gives 256.
        if(data[index] < 0)
            value = (data[index] + 256) * 256 * 256 * 256;
        else
            value = data[index] * 256 * 256 * 256;
        index++;
        if(data[index] < 0)
        {
            value = value + (data[index] + 256) * 256 * 256;
        } else
        {
            value = value + data[index] * 256 * 256;
        }
        index++;
        if(data[index] < 0)
        {
            value = value + (data[index] + 256) * 256;
        } else
        {
            value = value + data[index] * 256;
        }
        index++;
        if(data[index] < 0)
            value = value + (data[index] + 256);
        else
            value = value + data[index];
        return value;
    }

    private static byte[] copyBytes(byte data[], int start, int len)
    {
        // Returns a new array of len bytes taken from start; a negative len or a range past the
        // end throws, and parsePackets catches that for every parser in this class.
        byte copy[] = new byte[len];
        System.arraycopy(data, start, copy, 0, len);
        return copy;
    }

    public SgPacketParser(Game_Canvas c)
    {
        // The tag arrays are filled before the loop below reads them; reading them first would hit
        // null arrays.
        tagHead = (new byte[] {
            0, 0, 0, 0
        });
        tagTail = (new byte[] {
            0, 0, 0, 0
        });
        canvas = c;
        // Derive the outer bytes of the shared key from the tag bytes.
        for(int i = 0; i < 4; i++)
        {
            // Writes key bytes 0 to 3 and 15 down to 12, so Config.key must hold at least 16
            // bytes; bytes 4 to 11 are left as they were.
            Config.key[i] = (byte)(tagHead[i] - 1);
            Config.key[15 - i] = (byte)(tagTail[i] + 1);
        }

        Config.collectGarbage();
    }


}

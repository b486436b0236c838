/*
 * Keeps the state of every screen in public fields and turns taps, key codes and flings into field
 * changes and numbered commands sent through sender.dispatchCommand. onTouch, onKeyPressed and
 * onFling each drop input while awaitingReply is set. Otherwise an open popup gets the input
 * first, then a shown table, and only after that do they branch on inputType to the handler of the
 * current screen. setState switches inputType, releasing cached bitmaps and resetting the fields
 * of the screen being entered; enterMap, goBack, closePopup and the battle handlers build on it.
 * Images come from pack stores cached by getPackFile and from Android resources cached in
 * bitmapCache. Saved accounts and one settings flag live in the sg_user and sg_config record
 * stores.
 */
package com.dranoto.sg.logic;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.chat.emoticon.EmoticonTable;
import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.ConfigStore;
import com.dranoto.sg.connection.RecordStore;
import com.dranoto.sg.connection.RequestSender;
import com.dranoto.sg.google.R;
import com.dranoto.sg.model.BattleSlot;
import com.dranoto.sg.model.Buff;
import com.dranoto.sg.model.BuffIcon;
import com.dranoto.sg.model.CatalogEntry;
import com.dranoto.sg.model.ChatMessage;
import com.dranoto.sg.model.DamageNumber;
import com.dranoto.sg.model.Effect;
import com.dranoto.sg.model.Event;
import com.dranoto.sg.model.Formation;
import com.dranoto.sg.model.General;
import com.dranoto.sg.model.Hero;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.Inventory;
import com.dranoto.sg.model.ItemEntry;
import com.dranoto.sg.model.ItemSlot;
import com.dranoto.sg.model.MapTile;
import com.dranoto.sg.model.MenuState;
import com.dranoto.sg.model.ShopEntry;
import com.dranoto.sg.model.ShopItem;
import com.dranoto.sg.model.SkillButton;
import com.dranoto.sg.model.SpriteFrame;
import com.dranoto.sg.model.SpriteFrameSet;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the mutable state of the battle, city, map and dialog screens and sends commands through
 * sender. None of the methods synchronize access to these fields.
 *
 * Turns taps and cursor keys on the battle screen into commands sent through sender, using fixed
 * screen coordinates.
 *
 * Holds the state of the battle, chat, shop and setup screens. It turns touches at fixed pixel
 * positions into cursor changes and sender.dispatchCommand calls.
 *
 * Holds the battle menu and list state, and turns key and touch input into numbered commands sent
 * through sender. Every heroes[targetIndex] access needs targetIndex within 0 to 9 and a non-null
 * entry.
 *
 * Holds the state of every screen as public fields, read and written directly by other classes.
 * The static fields are shared by all instances. onKeyPressed chooses its behaviour from
 * popupKind, inputType, battleState and related fields, so a key's meaning depends entirely on
 * the values those fields hold at the moment of the press.
 */
// Game logic: page input handling and command dispatch
public final class BattleController{
	/**
	 * Maps a pack store name to its open ConfigStore. getPackFile adds entries on first use and
	 * refreshes their access time on later uses, and releaseStaleCache releases and removes any
	 * store idle for more than 15 seconds. Being static, the cache is shared by every instance of
	 * this class.
	 */
	private static Hashtable imageCache = new Hashtable(1);

	/**
	 * The constructor forces this on and clears it only when the GB2312 probe throws. handleInput
	 * reads it to choose between GB2312 bytes and platform-default bytes when it stores typed text
	 * into a list entry.
	 */
	public static boolean useGb2312 = false;
	/**
	 * Set by the constructor from the byte length of a two-character probe string encoded as
	 * GB2312: 4 bytes leaves it false, 2 bytes sets it true.
	 */
	public static boolean gb2312Lossy = false;
	public static boolean configSaved = false;
	/**
	 * Loaded in initState from record 1 of the "sg_config" store, which must hold exactly "1" for
	 * true. saveConfig writes it back as a single "1" or "0" record.
	 */
	public static boolean isReady = false;
	public static boolean enabled = true;
	/**
	 * Built once in initState from the device model, OS release, Config.densityDpi and SDK string,
	 * cut to at most 80 characters. It travels as the third string of the zone, role and
	 * role-creation commands 3, 5 and 390.
	 */
	public static String deviceDescription = "";
	/**
	 * Decoded from the btm drawable in initState. If decoding throws, the error is only logged and
	 * this stays null.
	 */
	public static Bitmap backdrop = null;

	/**
	 * setState(0) copies this back into serverUrl, so any server chosen from the zone list is
	 * forgotten whenever the start screen is entered again.
	 */
	public static String startUrl = "http://game.example/sanguo_main/StartSF";
	/**
	 * Replaced by chooseZone with the url of the chosen zone and restored to startUrl by
	 * setState(0).
	 */
	public static String serverUrl = "http://game.example/sanguo_main/StartSF";
	/**
	 * Cleared in initState and again in setState(0).
	 */
	public static String pendingUrl = null;

	/**
	 * chooseZone sets this to true for zones of kind 1 and to false for any other kind.
	 * setState(0) clears it again.
	 */
	public static boolean useSocket = false;
	/**
	 * Copied from the chosen zone by chooseZone together with socketHost. A change to either value
	 * clears itemConfirmed.
	 */
	public static short socketPort = 10000;
	public static String socketHost = "";
	public static PrintWriter outputWriter = null;
	public static BufferedReader inputReader = null;
	public static Socket socket = null;

	public static String downloadUrlPrefix = "http://game.example/sanguo_main/dl_file/";

	public static final SpriteFrame[] spriteFrames = {
		new SpriteFrame(60, 15, 37,10),
		new SpriteFrame(61, 16, 28,9),
		new SpriteFrame(67, 15, 28,8)
	};
	public static final SpriteFrameSet[] spriteFrameSets = {
		new SpriteFrameSet(21,15,21,39,10,17,10,17,20,10),
		new SpriteFrameSet(23,16,23,38,13,13,9,13,15,9),
		new SpriteFrameSet(31,15,31,36,15,13,8,13,15,8)
	};
	public static final MapTile[] mapTilesA = {
		new MapTile(2, 0,1, 0,  20, 1, 5, 27), 
		new MapTile(2, 0,1, 0,  19, 1, 5, 27), 
		new MapTile(2, 0,1, 0,  20, 2, 2, 27),
		new MapTile(2, 1,1, 0,  21, 2, 2, 27), 
		new MapTile(5, 1,2, 4, 21, 2, 0, 27),
		new MapTile(5, 1,2, 5, 21, 2, 0, 27), 
		new MapTile(0,  0,1, 0, 20, 1, 5, 27), 
		new MapTile(3,  0,1, -3,  20, 1, 5, 27), 
		new MapTile(2, 0,1, 0, 20, 1, 5, 27)
	};
	public static final MapTile[] mapTilesB = { 
		new MapTile(-1, 0,1, 1,  19, 1, 5, 27),
		new MapTile(-1, 0,1, 1,  18, 1, 5, 27), 
		new MapTile(0,  0,1, 1,  19, 2, 3, 27), 
		new MapTile(0,  0,1, 1,  19, 2, 3, 27), 
		new MapTile(0,  2,2, 2, 20, 2, 1, 28), 
		new MapTile(0,  2,2, 3, 20, 2, 1, 28), 
		new MapTile(-3, 0,1, -1,  19, 1, 5, 27), 
		new MapTile(1,  0,1, 0,  19, 1, 5, 27),
		new MapTile(0,  0,1, 1,  19, 1, 5, 27)
	};
	public static final MapTile[] mapTilesC = { 
		new MapTile(0,  0,1, 3,  17, 1, 6, 28), 
		new MapTile(0,  0,1, 3,  16, 1, 6, 28), 
		new MapTile(0,  0,1, 3,  17, 2, 6, 28), 
		new MapTile(0,  1,1, 3,  18, 2, 6, 28), 
		new MapTile(0,  0,2, 3,  14, 2, 6, 28), 
		new MapTile(0,  0,2, 4,  14, 2, 6, 28), 
		new MapTile(-5, 0,1, 0,  17, 1, 6, 28),
		new MapTile(1,  0,1, 3,  17, 1, 3, 28), 
		new MapTile(0,  0,2, 3,  14, 1, 6, 28)
	};
	/**
	 * Every command leaves through sender.dispatchCommand(command, five int arguments, three
	 * strings, flag). The flag is 1 everywhere except the chat commands 260 and 66, which pass 0.
	 * loadImage also records missing images in sender.commandSender.missingImages.
	 */
	public GameController sender;
	/**
	 * Supplies resources for bitmap decoding, the context for input dialogs, the paused and
	 * stopped flags, and the drawing buffer that onFling copies before a list page turns.
	 */
	Game_Canvas gameCanvas;

	/**
	 * In replay mode the toggle button and key 18 flip this between 1 and 2. tickBattle and the
	 * info panel taps act only while it is 1. resetAll sets it to 2, and setState(0) sets it to 0
	 * before calling resetAll.
	 */
	public int menuState;
	/**
	 * Highlighted option of the battle main menu. In fightPhase 0 it ranges over 0 to 6, and in
	 * fightPhase 1 over the two confirmation options 0 and 1.
	 */
	public int menuIndex;
	public int mapX;
	public int mapY;
	public int scrollX;
	public int popupShownHeight;
	public int scrollMax;
	/**
	 * The key paths on screens 2 and 9 set this to 6, 7 or 5 before opening an input dialog. These
	 * are the same values the touch paths write into inputField for the same rows.
	 */
	public int keyDialogField = 0;
	/**
	 * Row of the change-password screen 9. Rows 0, 1 and 2 decide whether handleInput writes the
	 * typed text into userName, password or newPassword. Row 3 sends command 9, and 4 is set
	 * briefly while the back button runs setState.
	 */
	public int changePasswordRow;
	/**
	 * Row of login screen 2 chosen by touch. handleInput writes typed text into userName when it
	 * is 0 and into password when it is 2.
	 */
	public int loginRow;
	/**
	 * Row on the saved-account screen 12. Row 0 is always the newest stored pair, so its meaning
	 * depends on how many pairs are saved.
	 */
	public int savedAccountRow;
	public int rowIndex;
	// Saved accounts: names and their matching passwords
	// Up to three saved user names, oldest first
	public String savedNameA = null;
	public String savedNameB = null;
	public String savedNameC = null;
	// Values saved with savedNameA, savedNameB and savedNameC
	public String savedPasswordA = null;
	public String savedPasswordB = null;
	public String savedPasswordC = null;
	/**
	 * In replay with menuState 1, key 19 steps this down and jumps from 5 to enemyCount - 1. posY
	 * is set whether or not it moved.
	 */
	public int animPhase;
	public int frameTick;
	public String sessionId;

	/**
	 * initState assigns 0 and then 1, so this starts at 1. onTouch only ever raises it from 0 to
	 * 1.
	 */
	public byte touchSeen;
	public byte titleDrawn;
	public byte actionFlagAd;
	public byte goldButtonShown;

	/**
	 * Identifier passed with the replay commands 559 to 564 family, with 595 from the ticket popup
	 * and as the second argument of the 596 page requests.
	 */
	public int battleId;
	/**
	 * When 1, the bottom strip of the battle screen becomes replay controls and keys 8 to 11, 14,
	 * 16 to 18, 21, 22 and 23 turn into replay requests instead of battle commands.
	 */
	public int replayMode;
	/**
	 * Current replay round. Page requests 596 send replayRound - 1 (never below 1) or replayRound
	 * + 1, and requestNextReplayRound sends replayRound + 1 with command 559.
	 */
	public int replayRound;
	public int replayRoundCount;
	/**
	 * Nonzero lets a dialog marker entry "1" open the choice popup whose button sends 595 with
	 * battleId.
	 */
	public int hasTicket;
	/**
	 * Set to 1 by the replay confirm button and by key 23 in replay. Only initState and resetAll
	 * clear it here.
	 */
	public int confirmFlag;
	public int replayStarted;
	/**
	 * goBack sets this to 1 when leaving pages 561 and 562.
	 */
	public int busyFrames;
	/**
	 * Number of the current screen, which picks the handler in onTouch and onKeyPressed. setState
	 * stores the new value only after its clean-up branches have tested the old one, and enterMap,
	 * handleSelectedItem and returnToBattle write it directly without any clean-up.
	 */
	public int inputType;
	/**
	 * City tab from 1 to 4. selectTab writes it together with tabRowHeight and weatherType, and
	 * the tab grids in onTouchCity are laid out from it.
	 */
	public int currentTab;
	/**
	 * setState resets this to 0. Battle menu input is accepted only once it exceeds 10, and dialog
	 * taps and keys only once it exceeds 20. enterMap sets it to -5 and then back to 0 within the
	 * same call.
	 */
	public int screenFrame;
	/**
	 * Set to 1 whenever the replay info panel moves to another unit.
	 */
	public int posY;
	/**
	 * setState(1) sets this to true. The talk paths clear it for enabled kind-2 entries. enterMap
	 * reads it to choose between returning to screen 1 locally (true) and asking for the map with
	 * command 100 (false).
	 */
	public boolean busy = false;
	/**
	 * Starts at -30. setState 1 and 30 reset it to -30, setState 50 sets it to 44, and onSwipeUp,
	 * key 17 on screen 65 and the start screen set it to 0.
	 */
	public short slideInY;
	/**
	 * selectTab sets this to -30, and both callers in this class set it back to 0 right
	 * afterwards. setState also clears it in its fallback branch.
	 */
	public short panelSlideX;
	public boolean needRedraw;
	public boolean cursorMoved;
	/**
	 * Raised after changes that need the screen data refreshed, such as a new chat channel or a
	 * page change. Nothing in this class clears it.
	 */
	public boolean needsUpdate;
	/**
	 * Code of the footer button: 1 and 2 send 1023 with footerArg, 3 sends 1171, 5 sends 91 with
	 * footerArg. handleFooterAction multiplies it by 10 after sending. Any positive value enables
	 * the footer tap and the quick slot 2 fallback.
	 */
	public short footerAction;
	public int footerArg;
	public short hitPoints;
	/**
	 * Page 1 to 3 of the tall-screen shortcut bar, which chooses the five commands in onTouch.
	 * Horizontal flings below y 320 and key 82 cycle it with wrap-around.
	 */
	public int bottomBarPage = 1;
	/**
	 * Used in several ways. On list screens it indexes hitAreas, and on the talk screen it is the
	 * choice number. After taps it holds negative markers such as -1 (none), -2 (back), -3, -6, -8
	 * and -41 to -45 for the pressed shortcut.
	 */
	public short selectedIndex;
	public short defensePower;
	/**
	 * Zone list of screen 30. chooseZone and onTouchZoneList index it by row. setState 60 and 50
	 * and clearZoneList set it to null, so it must be filled again before the zone screen takes
	 * input.
	 */
	public ShopItem[] zoneList = null;
	/**
	 * Script shown by the reserve entry popup, but only while questProgress is 1. setState(0)
	 * replaces it with LogicConstants.emptyBytes.
	 */
	public byte[] questHelperText;
	public byte[] battleData;
	/**
	 * Command sent, with questHelperArg1 to questHelperArg5, by the right button of popup kind 9.
	 */
	public int questHelperCommand;
	public int questHelperArg1;
	public int questHelperArg2;
	public int questHelperArg3;
	public int questHelperArg4;
	public int questHelperArg5;
	public int questProgress;
	/**
	 * Nonzero adds the reserve entry (actionType -9) to the cursor cycle of city tab 1 and enables
	 * its tap box at x 125..223, y 116..138.
	 */
	public int questHelperShown;
	/**
	 * setState(0), resetBattle and goBack from pages 700 and 705 reset this to 0. onTouchCity
	 * shows the message buttons only while it is at most 1.
	 */
	public short phase;
	public byte[] itemData;
	/**
	 * Command replayed, with timedEventArg1 to timedEventArg5, by a tap on the message row while
	 * that row is not showing message buttons. It is sent only when positive.
	 */
	public int timedEventCommand;
	public int timedEventArg1;
	public int timedEventArg2;
	public int timedEventArg3;
	public int timedEventArg4;
	public int timedEventArg5;
	/**
	 * Value 2 restricts keys and touches on screen 1 to the tutorial tab and hit box. Value 1 is
	 * cleared as soon as the current tab equals tutorialTab. Value 3 hides the message row
	 * buttons. showPopup resets it to 0.
	 */
	public byte tutorialMode = 0;
	public short tutorialTab = 0;
	public short lastWood = 0;
	/**
	 * Set to 10 whenever a tutorial restriction refuses a key or touch.
	 */
	public byte refusalBlink = 0;
	/**
	 * Together with hitY, hitWidth and hitHeight this is the only box accepted in tutorial mode 2
	 * once the tutorial tab is shown. The right edge is inclusive and the bottom edge exclusive,
	 * so a box at y 100 of height 20 accepts y 100..119.
	 */
	public short hitX = 0;
	public short hitY = 0;
	public short hitWidth = 0;
	public short hitHeight = 0;
	public byte[] tutorialText;
	/**
	 * Cleared, together with tutorialText and tutorialMode, when the right button of a kind-2
	 * popup is tapped in tutorial mode 2.
	 */
	public int expectedCommand = 0;
	public int lastBuild = 0;
	public int lastSiege = 0;
	public int lastRound = 0;
	/**
	 * Time in milliseconds at which showPopup last opened a popup.
	 */
	public long popupOpenedAt;
	/**
	 * 0 means no popup. Kinds 1 and 9 are messages, 2 is confirm or cancel, 3 chooses between two
	 * commands, and 5 has one button. Both input paths branch on this before any screen handling
	 * runs.
	 */
	public byte popupKind;
	/**
	 * Computed as wrapped text lines × 14 + 70, plus 60 more for kind 9. Input to the popup waits
	 * until popupShownHeight reaches this value.
	 */
	public short popupHeight;
	public byte[] popupText;
	public byte[] popupButtonText;
	/**
	 * Cleared whenever the popup content or the highlighted choice changes.
	 */
	public byte popupDrawn;
	/**
	 * 0 for the left button and 1 for the right one. Keys 21 and 22 set it without confirming.
	 */
	public byte popupChoice;
	public int rowCount;
	/**
	 * Set to 1 once the popup's command has been sent, and cleared when a new popup opens.
	 * onTouchCity enables its 3001 button only while this is nonzero.
	 */
	public byte popupCommandSent;
	/**
	 * popupArg1 to popupArg5 are sent with popupCommand. showChoicePopup sets only popupArg1, so
	 * the other four keep whatever earlier code left in them.
	 */
	public int popupArg1;
	public int popupArg2;
	public int popupArg3;
	public int popupArg4;
	public int popupArg5;
	/**
	 * Left-button command of a kind-3 popup, sent with popupAltArg1 to popupAltArg5.
	 */
	public short popupAltCommand;
	public int popupAltArg1;
	public int popupAltArg2;
	public int popupAltArg3;
	public int popupAltArg4;
	public int popupAltArg5;
	/**
	 * Row height in pixels of the city tab grids: 17 on tab 1 and 24 on tabs 2 to 4. The tap loops
	 * in onTouchCity stop at once when it is 0.
	 */
	public short tabRowHeight;
	/**
	 * Set by selectTab: 0 for tabs 1 and 3, 1 for tab 2 and 2 for tab 4.
	 */
	public byte weatherType;
	/**
	 * While true, onTouch, onKeyPressed and onFling drop every input, including popup answers.
	 */
	public boolean awaitingReply;
	/**
	 * When 2, leaving the chat screen by key 2, key 17 or the bottom right button first sends
	 * command 66 with no arguments.
	 */
	public byte modeFlag2;
	public boolean isRaining;
	/**
	 * Cursor and highlighted button, read differently per screen. On city tab 1, 0 to 9 is the
	 * left box of a slot, 10 and above the right box and -9 the reserve entry. On tabs 2 to 4 it
	 * is the slot index, on screens 6 and 20 the row, and -1 means nothing is selected.
	 */
	public byte actionType;

	/**
	 * Three role cards of screen 60. chooseRole sends roleId when positive. setState(1) replaces
	 * the array with an empty one when slot 0 is filled.
	 */
	public Formation[] roleSlots = new Formation[3];
	/**
	 * Entries of city tab 1. The filled run ends at the first id 0. Kind 1 and kind 2 choose which
	 * commands the left and right boxes send.
	 */
	public BattleSlot[] personSlots = new BattleSlot[12];
	/**
	 * initBuildings rebuilds all twelve slots from location.cityFlags. A slot with a positive id
	 * sends 210 with its kind.
	 */
	public BattleSlot[] buildingSlots = new BattleSlot[12];
	/**
	 * Entries of city tab 4. Id 1 opens the fixed choice popup that sends 9090, and any other
	 * positive id is sent as a command with the slot's kind.
	 */
	public BattleSlot[] functionSlots = new BattleSlot[15];
	/**
	 * Entries of city tab 3, from index 0 up to the first 0. Values 1 to 4 and 9 send 201 when the
	 * matching location flag is set.
	 */
	public byte[] exitTypes = new byte[6];
	public byte buildingCount;
	/**
	 * Set by countExits. Tab switching only tests whether it is above 0.
	 */
	public byte exitCount;
	/**
	 * Upper bound for the tab 4 cursor in moveCursorDown.
	 */
	public byte functionCount;
	/**
	 * Read and then cleared by applyPendingTab. Values 1 to 4 select that tab.
	 */
	public byte pendingTab;
	/**
	 * Forty chat entries. A tap on a chat hit area sends 1020 with the id of the entry its tag
	 * points to.
	 */
	SkillButton[] chatLines = new SkillButton[40];

	public short cursorSlot;
	// Chat channel: 0, 1, 4 or 5; channel 0 cannot be posted to
	public byte chatChannel;
	/**
	 * Set to 1 when chat history is requested with command 66. Channel stepping in previousChannel
	 * and nextChannel is blocked while it is nonzero.
	 */
	public byte chatLoading;
	public byte pendingByte;
	/**
	 * Name of the right-hand talk image. refreshImages reloads iconBitmap from it at 50×50 on
	 * screen 205.
	 */
	public String iconName;
	public Bitmap iconBitmap;
	public String imageName;
	/**
	 * Holds the map image on screen 1, the left portrait on screen 50 and the left talk or list
	 * image on screens 205, 110 and 310. loadImage leaves it null when the stored image is missing
	 * or has the wrong size.
	 */
	public Bitmap iconLeft;
	public Bitmap iconRight;
	/**
	 * setState resets this to 0 on every screen change.
	 */
	public byte menuLevel;

	/**
	 * Choices of the role-creation screen 50: gender 0 or 1, profession 1 to 3 and portrait 1 to
	 * 3, sent as the three arguments of command 390.
	 */
	public MenuState menuState2 = new MenuState();
	/**
	 * Data of the current location. mapId picks the map file, cityFlags picks the building set and
	 * type1Flag to type9Flag enable the exits of tab 3.
	 */
	public Inventory location = new Inventory();
	public ShopEntry[] shopEntries = new ShopEntry[3];
	/**
	 * Message buttons of the city screen. The row stops at the first id that is 0 or below, and
	 * each button builds its popup text from header and content.
	 */
	public ChatMessage[] messages = new ChatMessage[8];

	public short unitSlot;
	public byte[] extraBytes;
	/**
	 * Serves two roles. On list screens it is the page id (for example 700, 705, 561, 562, 1152 or
	 * 1411) and is re-sent by requestCurrentPage. On the zone list it is the page number, whose
	 * page holds rows 5·page to 5·page + 4.
	 */
	public short currentPage;
	/**
	 * handleCardSlot dispatches only when this is 3.
	 */
	public byte rankCu;
	/**
	 * Number of entries on a list page, or of rows on the zone list. It bounds paging and
	 * scrolling.
	 */
	public short listLength;
	/**
	 * Row cursor of the zone list (an absolute row), the role list (0 to 2) and the creation
	 * screen (rows 2 to 5).
	 */
	public short selectedRow;
	public short slotC;
	/**
	 * Talk screen mode: 0 returns to the map on a tap, 1 continues the talk with command 205 and
	 * choice -1, 2 offers choices through hit areas.
	 */
	public byte selectMode;
	/**
	 * Number of choices on the talk screen. Key navigation wraps within it and the tap loop scans
	 * that many hit areas.
	 */
	public byte choiceCount;
	/**
	 * Set to 70 only when screen 205 is entered from a different screen.
	 */
	public short countdown;
	public byte lastAction;
	public short volumeLevel;
	public ItemEntry[] itemEntries = new ItemEntry[10];
	/**
	 * Unit shown in the replay info panel. resetAll sets it to -1.
	 */
	public int infoPanelUnit;
	/**
	 * Battle turn phase. 0 and -1 allow the normal menu, 1 shows the end-turn confirmation, and 2
	 * and 4 accept any input as an end-turn request.
	 */
	public short fightPhase;
	/**
	 * resetAll sets this to -1. The right dialog button works only when it is 1 and payAmount is
	 * positive.
	 */
	public int drawPhase;
	/**
	 * leftState and rightState hold -1 for reset, 1 for an intent recorded during the dialog and 2
	 * once the matching command has been sent.
	 */
	public int leftState;
	public int rightState;
	// bits set here disable the matching main menu option
	public int disabledMenuOptions = 0;
	public int extraImageId1;
	public int extraImageId2;
	public int extraImageId3;
	public int extraImageId4;
	public int extraImageId5;
	public int extraImageId6;
	public int extraImageId7;
	public int  extraImageId8;
	/**
	 * Modes 0, 1 and 10 make resetBattle recompute lastHeroFlag. advanceHero recomputes it only in
	 * mode 1.
	 */
	public short battleMode;
	public byte[] payloadBytes;
	/**
	 * Number of field rows, which run from index 0 to enemyCount - 1. It caps the skip recursion
	 * of the field cursor. When positive, setState(1) releases the map images.
	 */
	public short enemyCount;
	/**
	 * Reserve rows run from index 6 to partyCount + 5. A positive value enables the
	 * return-to-battle button on the chat and talk screens.
	 */
	public short partyCount;
	/**
	 * Set to 1 after any change to battle state that must be redrawn.
	 */
	public short dirty;
	/**
	 * Acting hero, an index into heroes. The value 6 enables main menu options 4 and 5 and is the
	 * fallback of advanceHero.
	 */
	public short heroIndex;
	public short selectedSkill;
	// 0 = main menu, 1 = attack target, 2 = skill list, 3 = skill target, 4 = item target, 5 = ally target
	public short battleMenuMode;
	/**
	 * Number of valid entries in dialogTexts. enterMap's caller resetMapImages sets it to 0.
	 */
	public short dialogCount;
	public byte[][] cacheBlocks = new byte[12][];
	public short dialogIndex;
	public Hero[] heroSlots = new Hero[4];
	public long lastUpdate;
	public long waitStartTime;
	/**
	 * Screen-95 sub-state. 1 takes battle commands, 2 shows a replay round, 3 is set while a
	 * replay page is requested, 9 steps through dialog texts, and goBack sets 95.
	 */
	public short battleState;
	/**
	 * Reset to 0 by every replay page request.
	 */
	public short backdropMode;
	public short viewShiftX;
	public short viewShiftY;
	public byte shakeFrames;

	/**
	 * damageNumbers, buffIcons and effects are filled with new objects by initState and again by
	 * resetAll, so no slot is null after either call.
	 */
	public DamageNumber[] damageNumbers = new DamageNumber[10];
	public BuffIcon[] buffIcons = new BuffIcon[20];
	public Effect[] effects = new Effect[20];
	public int lastSubmode;
	public short lootBonus;
	public short lootPenalty;
	public ItemSlot[] roundActions = new ItemSlot[20];
	public Event[] rankRows = new Event[10];
	public byte[] bufferA;
	public byte[] bufferB;
	public byte[] bufferC;
	public int counterB;
	/**
	 * Used in two ways: the quick slot from 0 to 11 on screen 198 and the login row from 0 to 3 on
	 * screen 2.
	 */
	public int selectedSlot;
	public int eventIndex;
	// Main menu quick slot data
	public CatalogEntry[] quickSlots = new CatalogEntry[12];
	/**
	 * Slots run by keys 8 to 18 on screen 1 through activateHotkeySlot, separate from the
	 * quickSlots grid of screen 198.
	 */
	public CatalogEntry[] hotkeySlots = new CatalogEntry[12];
	/**
	 * initState and the fallback branch of setState set both bar maxima to 50.
	 */
	public short hpBarMax;
	public short mpBarMax;

	Dialog dialog;
	/**
	 * Text field of the chat dialog. showChatDialog destroys the old field's drawing cache and
	 * creates a new field on every call.
	 */
	TextView dialogTextView;

	public String thirdFieldText = "";
	/**
	 * initState clears this as soon as "sg_config" has a record 1, whatever that record holds.
	 */
	public boolean flagOn = true;
	/**
	 * Set by the input dialogs: 1 for text, 2 for a number. handleInput checks numbers only when
	 * this is 2 on list screens.
	 */
	public int dialogMode = 0;

	/**
	 * 303 slots indexed like LogicConstants.drawableIds. getBitmap fills a slot on first use and
	 * dropCachedBitmap empties it.
	 */
	public Bitmap[] bitmapCache = new Bitmap[303];

    /**
     * When true, handleSelectedItem decodes nameBytes as GB2312 to use as the dialog title.
     * Otherwise the title stays empty.
     */
    public static boolean charsetSupported = false;
    /**
     * When 1, closePopup sends command 0 with no arguments.
     */
    public byte commandFlag;
    public int counter;
    /**
     * enterMap sets this to -30 when it returns to screen 1 locally.
     */
    public short cursorShift;
    public int scriptOffset;
    public int scriptSelection;
    public int scriptMode;
    public byte choiceIndex;
    public int scriptStep;
    /**
     * Cleared after every cursor or page move on the zone and list screens.
     */
    public short animTick;
    /**
     * Entry index of the list input whose text goes out as the first string of a kind 50 to 79
     * command. -1 means none. secondFieldEntry and thirdFieldEntry do the same for the second and
     * third strings.
     */
    public short firstFieldEntry;
    public short secondFieldEntry;
    public short thirdFieldEntry;
    //判断是否有返回操作
    public short backCommand;
    /**
     * These are saved arguments that goBack replays together with backCommand.
     */
    public int backArg1;
    public int backArg2;
    public int backArg3;
    /**
     * Person shown on the talk screen. Id 2403 blocks the back and close buttons and the image
     * reload.
     */
    public short talkId;
    public byte resetFlag;
    /**
     * Raw bytes of the input dialog title for list pages, decoded as GB2312 only when
     * charsetSupported is true.
     */
    public byte[] nameBytes;
    /**
     * Index in entries of the top shown row. The scroll methods move it and keep it on entries
     * whose style is 1.
     */
    public short firstShownEntry;
    /**
     * While true, scrollDownList does nothing and an upward fling on a list page does not turn it.
     */
    public boolean atEnd;
    public short listTop;
    public short clickRow;
    public short firstExtraSlot;
    /**
     * Index into heroes: 0 to 5 are field rows and 6 to 9 reserve rows. resetAll sets it to -1, so
     * the battle paths that read heroes[targetIndex] need it set again first.
     */
    public int targetIndex;
    public int sourceIndex;
    public short imageRow;
    public short imageColumn;
    public short secondExtraSlot;
    /**
     * Holds the commandArg1 of the entry chosen on page 700 when the screen switches back to
     * battle mode 4.
     */
    public int mapSeed;
    public short stockpile;

    public String firstFieldText = "";
    public String secondFieldText = "";
    public String userName = "";
    public String password = "";
    /**
     * Sent as the first string of command 390 by the touch path of the creation screen.
     */
    public String hintText = "";
    /**
     * Fixed at 300. resetPageEntries refills every element, so the elements are non-null after that
     * call.
     */
    public General[] entries = new General[300];
    /**
     * The main view scans only the first 20 entries, and the list view only the first choiceCount.
     */
    public HitArea[] hitAreas = new HitArea[200];
    /**
     * Ten units, 0 to 5 on the field and 6 to 9 in reserve. resetAll sets the array to null.
     */
    public HeroData[] heroes = new HeroData[10];
    /**
     * Tap areas of the replay info panel. All four bounds are exclusive and the last matching area
     * wins.
     */
    public HitArea[] unitInfoAreas = new HitArea[10];
    /**
     * Twelve entries, stepped through by dialogIndex while it is below dialogCount. Each entry is raw
     * bytes that are either a short marker or a script for showPopup.
     */
    public byte[][] dialogTexts = new byte[12][];
    public Bitmap[] imageSlots = new Bitmap[10];
    public Bitmap[] imageSlotsB = new Bitmap[10];
    public Bitmap[] imageSlotsC = new Bitmap[10];
    /**
     * Tab 1 is reachable by tab switching only while this is above 0.
     */
    public byte peopleCount;
    /**
     * The chat screen ignores touches while this is 0. Card slot 13 needs the value 3.
     */
    public byte layoutDone;
    /**
     * chooseZone clears this whenever a different host or port is chosen.
     */
    public static boolean itemConfirmed = false;
    /**
     * backArg4 and backArg5 are replayed by goBack like backArg1 to backArg3, but resetPageState
     * does not reset them.
     */
    public int backArg4;
    public int backArg5;
    public short statSlot;
    /**
     * Count of heroes[heroIndex].skillIds entries above 0 among the first four. The skill list
     * then shows this many rows plus a back row.
     */
    public short heroSkillCount;
    /**
     * 1 when exactly one of the six field heroes has an id of 0 or above and positive troops. It
     * enables main menu option 2.
     */
    public short lastHeroFlag;
    public short refreshFlag;
	public short repaintFlag;
	/**
	 * Row in the skill list, from 0 to heroSkillCount. The last value is the back row.
	 */
	public short skillIndex;
	/**
	 * Set to 1 to end the turn. Nothing in this class clears it.
	 */
	public int endTurnFlag;
	public short viewOffset;
	/**
	 * First argument of command 500. A positive value together with drawPhase 1 enables the right
	 * dialog button.
	 */
	public int payAmount;
	/**
	 * The value 1 enables the left dialog button, which sends 4168.
	 */
	public int leftEnabled;
	/**
	 * Reset to 0 before the item list 700 is requested. The reserve-target action 3 is sent only
	 * when it is above 0.
	 */
	public int useAmount;
    public int tickCount;
    public short waitCounter;
    /**
     * The touch paths set this to 6, 7 or 5 before they open an input dialog for a login row.
     */
    public int inputField = 0;
    public int level;
    public short popupCommand;
    public String newPassword = "";

    // Read and written by Game_Canvas, SgPacketParser and GameController through state.
    public short actionCount;
    public int actionState;
    /**
     * When true, chooseStartTab picks tab 1 and setState(1) keeps the current tab on tab 1.
     */
    public boolean anyPersonActive;
    public int bannerHeight;
    public short battleCode;
    public int battleStep;
    public int buffCount;
    public Buff[] buffs;
    public int chatCount;
    public boolean commandMode;
    public int cooldown;
    public int cueX;
    public int cueY;
    public int currentY;
    public byte cursorX;
    public byte cursorY;
    public int effectCountA;
    public int effectCountB;
    public int endFlag;
    /**
     * One past the last shown entry of a list page. scrollDownList starts its search from endIndex
     * - 1.
     */
    public short endIndex;
    public int entryCount;
    public int expectedArg1;
    public int expectedArg2;
    public int expectedArg3;
    public int fadeAlpha;
    public int fadeMode;
    public int unreadChannels;
    public boolean forceRedraw;
    public byte[] speakerName;
    public byte heroTotal;
    public boolean highlightMode;
    public int hotCount;
    public int hotMode;
    public HitArea[] hotRects;
    public int groundRed;
    public int groundGreen;
    public int groundBlue;
    public int introPhase;
    public byte roundActionCount;
    public byte[][] labels = new byte[8][];
    public short lastSeconds;
    public int layoutCode;
    public short layoutStep;
    public byte[] layoutText;
    public byte pageKind;
    public int markerCount;
    public int markerFrame;
    public int[] markerKinds;
    public int[] markerX;
    public int[] markerY;
    /**
     * Hit areas of the skill list rows. The scan stops at the first null area or one with left 0,
     * and commandId 0 marks the back row.
     */
    public HitArea[] menuHitAreas;
    public int noticeCounter;
    public int offsetX;
    public int offsetY;
    public int overlayStage;
    public short pageFlag;
    public byte pageStyle;
    public int panelCursor;
    public int panelShown;
    public int panelSlide;
    public int pendingChoice;
    public byte[] timedEventText;
    public int redrawPanel;
    public byte rollFlag;
    public short roomLevel;
    public int actionIndex;
    public long sceneStartMs;
    public byte[] popupAltButtonText;
    public byte[] questHelperButtonText;
    public short scrollThumbHeight;
    public short scrollThumbY;
    public int selectedStage;
    public byte[] siteData;
    public int slideOffset;
    public int slideY;
    public byte hotkeySlotCount;
    public byte[] subtitleBytes;
    public int summonFlag;
    public byte targetKind;
    public int targetY;
    public short thumbHeight;
    public short thumbTop;
    public int tipsEnabled;
    public int tipsPending;
    public byte[] titleBytes;
    public int quickSlotCount;


	/**
	 * Runs initState, which loads settings, pack files and the client version. It then probes the
	 * platform's GB2312 support to set useGb2312 and gb2312Lossy.
	 */
	public BattleController(GameController sender, Game_Canvas gameCanvas){
		this.sender = sender;
		this.gameCanvas = gameCanvas;
		initState();
		// Forced on after initState, so the probe below is the only thing that can turn it off
		// again.
		useGb2312 = true;
		// "测试" is 4 bytes in gb2312 when the charset is supported properly, 2 when it is not
		try {
			// The probe runs after initState, so the stored settings and pack files load whatever
			// the charset outcome. If the length is neither 4 nor 2, gb2312Lossy keeps
			// the value it already had.
			int count = "测试".getBytes("gb2312").length;
			if (count == 4) {
				gb2312Lossy = false;
			}
			else if (count == 2) {
				gb2312Lossy = true;
			}
		}
		catch (Exception ex) {
			useGb2312 = false;
		}
	}

	/**
	 * Resets every screen field to its starting value, creates the animation objects, decodes the
	 * backdrop, loads the ready flag from "sg_config", builds deviceDescription, copies the
	 * bundled pack files and finally reads the client version. Each I/O step catches its own
	 * exceptions, so a failure in one does not stop the rest.
	 */
	private void initState(){
		RecordStore rs = null;
		titleDrawn = 0;
		touchSeen = 0;
		// touchSeen is set to 0 and then to 1, so it leaves initState as 1.
		touchSeen = 1;
		pendingUrl = null;
		this.menuState = 0;
		this.menuIndex = 0;
		this.mapX = 0;
		this.mapY = 0;
		this.scrollX = 0;
		this.popupShownHeight = 0;
		this.scrollMax = 0;
		this.animPhase = 0;
		this.frameTick = 0;
		goldButtonShown = 0;
		actionFlagAd = 0;
		this.inputType = 0;
		this.currentTab = 1;
		this.screenFrame = 0;
		cursorMoved = false;
		this.menuLevel = 0;
		this.hitPoints = 0;
		awaitingReply = false;
		isRaining = false;
		hpBarMax = 50;
		mpBarMax = 50;
		slideInY = -30;
		panelSlideX = 0;
		pendingByte = 0;
		unitSlot = 0;
		cursorSlot = 0;
		// The chat starts on channel 1, one of the four channels 0, 1, 4 and 5 that the channel
		// cycles use.
		chatChannel = 1;
		selectedRow = 0;
		chatLoading = 0;
		iconBitmap = null;
		iconLeft   = null;
		iconRight  = null;
		// Starting volume level. slideInY starts at -30, the same value states 1 and 30 reset it
		// to.
		volumeLevel = 235;
		questProgress = 0;
		tutorialMode = 0;
		tutorialTab = 0;
		refusalBlink = 0;
		hitX = 0;
		hitY = 0;
		hitWidth = 0;
		hitHeight = 0;
		expectedCommand = 0;
		lastBuild = 0;
		lastSiege = 0;
		lastRound = 0;
		lootBonus = 0;
		lootPenalty = 0;
		phase = 0;
		// These three loops match the ones in resetAll, so each slot holds a fresh object from
		// construction onwards.
		for(int t=0;t<10;t++){
			this.damageNumbers[t] = new DamageNumber();
		}
		
		for(int t =0;t<20;t++){
			this.buffIcons[t] = new BuffIcon();
		}
		
		for (int t = 0; t < 20; t++) {
				this.effects[t] = new Effect();
		}
		try{
			// If decoding throws, the error is only logged and backdrop stays null.
			backdrop = decodeResourceBitmap(this.gameCanvas.getResources(), R.drawable.btm);
		}catch(Exception err){
			err.printStackTrace();
		}
		
		// stored settings: record 1 holds "1" when the ready flag is on
		try{
			// If open throws, rs stays null. The close in the finally block then fails, and its
			// empty catch absorbs that.
			rs = RecordStore.open("sg_config");
			
			byte[] buf = null;
			buf = rs.readRecord(1);
			// A missing record leaves isReady at its static value and flagOn true. A present
			// record clears flagOn and sets isReady only for the exact text "1".
			if(buf != null){
				this.flagOn = false;
				if(new String(buf).equals("1")){
					isReady = true;
				}else{
					isReady = false;
				}
			}
		}catch(Exception error){
			error.printStackTrace();
		}finally{
			try {
				rs.close();
			} catch (Exception err) {
			}
		}
		
		// Joins the model, ";OS=" and release, ";Dpi=" and density, and ";SDK=" and SDK string.
		// substring(0, 80) then keeps the first 80 characters of a longer result.
		deviceDescription = Build.MODEL + ";OS="+Build.VERSION.RELEASE+";Dpi="+Config.densityDpi+";SDK="+Build.VERSION.SDK;
		if(deviceDescription.length() > 80)
			deviceDescription = deviceDescription.substring(0, 80);
		this.pendingTab = 0;
		
		this.replayMode  = 0;
		this.replayRound = 0;
		this.replayRoundCount = 0;
		this.hasTicket = 0;
		this.confirmFlag = 0;
		this.replayStarted = 0;
		// The pack files are copied before the version is read. Both steps log and swallow their
		// errors, so an asset that cannot be read gives version 0 instead of an aborted start.
		loadPackFiles();
		
		LogicConstants.clientVersion = readVersion();
	}
	/**
	 * Reads a short at offset 0 of the bundled asset "c". Any failure returns 0, and that value
	 * still ends up in LogicConstants.clientVersion.
	 */
	private static int readVersion(){
		int value = 0;
		try{
			// readStreamBytes reads the whole asset, and readShort takes the two bytes at offset
			// 0.
			value = SgPacketParser.readShort(RequestSender.readStreamBytes(Config.assets.open("c")), 0);
		}catch(Exception error){
			error.printStackTrace();
		}
		
		return value;
	}
	// copies the bundled pack files into the "sg_other" store unless they are already there
	private static void loadPackFiles() {
		// Uses yr6.sgp, the last name in the list, as the marker: if it is already stored, nothing
		// is copied. Files are saved in list order, so an exception midway leaves yr6.sgp missing
		// and the next start copies every file again.
		ConfigStore s;

		try {
			String files[] = { "wr1.sgp", "wr2.sgp", "wr3.sgp", "wr4.sgp",
					"wr5.sgp", "wr6.sgp", "ws1.sgp", "ws2.sgp", "ws3.sgp",
					"ws4.sgp", "ws5.sgp", "ws6.sgp", "yr1.sgp", "yr2.sgp",
					"yr3.sgp", "yr4.sgp", "yr5.sgp", "yr6.sgp" };
			// The same "sg_other" store later serves loadImage for names without a known prefix,
			// such as the portrait files.
			s = getPackFile("sg_other");
			
			if (s.load("yr6.sgp") == null) {
				for(int i=0; i<files.length;i++){
					byte readBuf[] = RequestSender.readStreamBytes(Config.assets.open(files[i]));
					s.save(files[i], readBuf);
				}
			}
		}catch(Exception expt){
			expt.printStackTrace();
		}
		
	}
	
	/**
	 * Switches to screen newState. The canvas is paused while the branch for the target screen
	 * releases bitmaps and resets fields; then inputType is written and the canvas resumed.
	 * Branches test the old inputType, so that field is overwritten only after them.
	 */
	public final void setState(int newState)
	{
		this.gameCanvas.paused = true;
		// With either of these clientVersion values, a request for state 9 returns before any change.
		// On this path gameCanvas.paused is left true.
		if (((LogicConstants.clientVersion == 2024) || (LogicConstants.clientVersion == 2097)) && (newState == 9))
		{
			return;
		}
		// Leaving screen 0 or 20 for any screen other than those two drops cache slots 227 to 238
		// and then collects garbage.
		if (((this.inputType == 0) || (this.inputType == 20)) && (newState != 20) && (newState != 0))
		{
			dropCachedBitmap(227);
			dropCachedBitmap(228);
			dropCachedBitmap(229);
			dropCachedBitmap(230);
			dropCachedBitmap(231);
			dropCachedBitmap(232);
			dropCachedBitmap(233);
			dropCachedBitmap(234);
			dropCachedBitmap(235);
			dropCachedBitmap(236);
			dropCachedBitmap(237);
			dropCachedBitmap(238);
			Config.collectGarbage();
		}
		// Slots 258 and 259 survive only a switch to screen 205.
		if (newState != 205)
		{
			dropCachedBitmap(258);
			dropCachedBitmap(259);
		}
		// Screen 0 is a full reset: connection choice, battle, map, header and list images, chat
		// lines, entries, talk dialog, battle fields and tutorial fields all go back to their
		// start values.
		if (newState == 0)
		{
			useSocket = false;
			serverUrl = startUrl;
			pendingUrl = null;
			this.menuState = 0;
			this.menuIndex = 0;
			this.mapX = 0;
			this.mapY = 0;
			this.scrollX = 0;
			this.popupShownHeight = 0;
			this.scrollMax = 0;
			animPhase = 0;
			actionFlagAd = 0;
			popupKind = 0;
			releaseBattleImages();
			resetMapImages();
			releaseHeaderImages();
			dropCachedBitmap(56);
			
			Config.collectGarbage();
			releaseListImages();
			Config.collectGarbage();
			releaseImages();
			resetChatLines();
			resetPageEntries();
			clearTalkDialog();
			// resetAll sets menuState to 2 and clears the battle fields, so menuState leaves this
			// branch as 2 even though it was set to 0 above.
			resetAll();
			resetMapImages();
			releaseImages();
			
			this.questHelperText = LogicConstants.emptyBytes;
			this.battleData = LogicConstants.emptyBytes;
			this.questProgress = 0;
			dropCachedBitmap(14);
			dropCachedBitmap(15);
			dropCachedBitmap(16);
			dropCachedBitmap(17);
			dropCachedBitmap(18);
			dropCachedBitmap(19);
			dropCachedBitmap(20);
			dropCachedBitmap(21);
			dropCachedBitmap(22);
			dropCachedBitmap(23);
			dropCachedBitmap(24);
			dropCachedBitmap(25);
			dropCachedBitmap(26);
			dropCachedBitmap(27);
			dropCachedBitmap(28);
			dropCachedBitmap(29);
			dropCachedBitmap(30);
			
			Config.collectGarbage();
			tutorialMode = 0;
			tutorialTab = 0;
			hitX = 0;
			hitY = 0;
			hitWidth = 0;
			hitHeight = 0;
			expectedCommand = 0;
			lastBuild = 0;
			lastSiege = 0;
			lastRound = 0;
			this.itemData = LogicConstants.emptyBytes;
			this.phase = 0;
		}else if (newState == 1) {
			screenFrame = 0;
			slideInY = -30;
			panelSlideX = 0;
			busy = true;
			eventIndex = 0;
			bufferA = new byte[10];
			bufferB = new byte[10];
			bufferC = new byte[10];
			lastWood = 0;
			tutorialMode = 0;
			
			// Coming back from state 95 keeps the battle state. Coming from 110 or 310, it is
			// reset only when currentPage is 1152, or when the current tab has nothing to keep: no
			// entry to act on in tab 1 (anyPersonActive), no buildings on tab 2.
			if (inputType != 95) {
				if (((inputType != 110) && (inputType != 310)) || (currentPage == 1152)) {
					chooseStartTab();
				}else if (((!anyPersonActive) && (currentTab == 1)) || ((buildingCount == 0) && (currentTab == 2))) {
					chooseStartTab();
				}
			}
			 
				// A positive enemyCount means battle images may still be held, so they are
				// released and every main menu option is enabled again.
				if (enemyCount > 0) {
					resetMapImages();
					disabledMenuOptions = 0;
				}
				// What is released depends on the screen being left. List pages drop their entries
				// and slot 89, and screens 60 and 50 drop the portrait images. Chat screen 65
				// keeps both.
				if (inputType != 65) {
					if ((inputType == 110) || (inputType == 310)) {
						resetPageEntries();
						dropCachedBitmap(89);
					}else if ((inputType == 60) || (inputType == 50)) {
						releaseImages();
					}
				}
				dropCachedBitmap(134);
				dropCachedBitmap(135);
				dropCachedBitmap(12);
				// The role cards are discarded once screen 1 is entered, but only if the first
				// card was filled.
				if (roleSlots[0] != null) {
					roleSlots = new Formation[3];
				}
		}
		else if (newState == 30)
		{
			// The zone list restarts on page 0, row 0, and its list images are released.
			this.screenFrame = 0;
			this.needsUpdate = true;
			releaseListImages();
			this.currentPage = 0;
			this.selectedRow = 0;
			this.slotC = 0;
			this.slideInY = -30;
		}
		else if (newState == 60)
		{
			this.zoneList = null;
			this.screenFrame = 0;
			this.needsUpdate = true;
			releaseListImages();
			this.selectedRow = 0;
		}
		else if (newState == 50)
		{
			this.zoneList = null;
			// Row 2 is the first editable row of the creation screen. The key handlers cycle
			// selectedRow over rows 2 to 5.
			this.selectedRow = 2;
			this.slotC = 0;
			this.menuState2.mode = 1;
			this.menuState2.kind = 1;
			this.menuState2.data = LogicConstants.emptyBytes;
			this.menuState2.flag = 1;
			this.screenFrame = 0;
			this.slideInY = 44;
			this.needsUpdate = true;
			// The portraits are loaded for whatever gender and profession menuState2 holds after
			// the reset above.
			loadPortraits();
		}
		else
		{
			// Any state without its own branch, including 20, 95 and 205, resets only screenFrame,
			// the two bar maxima (back to 50) and the delay counter.
			this.screenFrame = 0;
			this.hpBarMax = 50;
			this.mpBarMax = 50;
			this.panelSlideX = 0;
		}
		// actionType becomes 0 on the main menu, keeps its value when entering screen 1
		// (chooseStartTab has just set it), and becomes -1 on every other screen.
		if (newState == 20)
		{
			this.actionType = 0;
		}
		else if (newState != 1)
		{
			this.actionType = -1;
		}
		// The countdown restarts only when screen 205 is entered from another screen, not when 205
		// is set again.
		if ((newState == 205) && (this.inputType != 205))
		{
			this.countdown = 70;
		}
		else if (((this.inputType == 60) || (this.inputType == 50)) && (newState == 1))
		{
			this.extraBytes = LogicConstants.emptyBytes;
			releaseHeaderImages();
		}
		this.lastAction = 0;
		this.popupDrawn = 0;
		this.inputType = newState;
		this.menuLevel = 0;
		if (newState == 1)
		{
			// loadMapFile picks the file from location.mapId, so location must already describe
			// the new map when screen 1 is entered.
			loadMapFile();
		}
		if (newState == 95)
		{
			releaseListImages();
		}
		
		Config.collectGarbage();
		this.gameCanvas.paused = false;
	}
	
	/**
	 * Battle state 2 is the replay display, in which key 20 and the info panel taps move between
	 * units.
	 */
	public final void markBattleState()
	{
		this.battleState = 2;
	}
	
	/**
	 * Drops the cache slots used by the list and menu screens and then collects garbage.
	 * setState(1) also drops 134, 135 and 12 on its own.
	 */
	private void releaseListImages()
	{
		dropCachedBitmap(1);
		dropCachedBitmap(2);
		dropCachedBitmap(3);
		dropCachedBitmap(4);
		dropCachedBitmap(5);
		dropCachedBitmap(6);
		dropCachedBitmap(7);
		dropCachedBitmap(8);
		dropCachedBitmap(9);
		dropCachedBitmap(50);
		dropCachedBitmap(51);
		dropCachedBitmap(52);
		dropCachedBitmap(53);
		dropCachedBitmap(62);
		dropCachedBitmap(63);
		dropCachedBitmap(64);
		dropCachedBitmap(65);
		dropCachedBitmap(66);
		dropCachedBitmap(67);
		dropCachedBitmap(68);
		dropCachedBitmap(91);
		dropCachedBitmap(90);
		dropCachedBitmap(49);
		dropCachedBitmap(71);
		dropCachedBitmap(61);
		dropCachedBitmap(89);
		dropCachedBitmap(145);
		dropCachedBitmap(146);
		dropCachedBitmap(148);
		dropCachedBitmap(134);
		dropCachedBitmap(135);
		dropCachedBitmap(12);
		Config.collectGarbage();
	}
	
	/**
	 * Drops cache slots 136 to 144 except 139 and then collects garbage.
	 */
	private void releaseHeaderImages()
	{
		
		dropCachedBitmap(136);
		dropCachedBitmap(137);
		dropCachedBitmap(138);
		dropCachedBitmap(140);
		dropCachedBitmap(141);
		dropCachedBitmap(142);
		dropCachedBitmap(143);
		dropCachedBitmap(144);
		Config.collectGarbage();
	}
	/**
	 * Empties all twelve cached blocks. The null test only skips slots that are already empty.
	 */
	public final void clearCacheBlocks()
	{
		for (int i = 0; i < 12; i++) 
		{
			if (this.cacheBlocks[i] != null) 
			{
				this.cacheBlocks[i] = null;
			}
		}
	}
	
	/**
	 * Besides the fixed ids, the current values of extraImageId1 to extraImageId8 are used as bitmap indices, so
	 * they must hold valid cache indices when this runs.
	 */
	public final void releaseBattleImages()
	{
		dropCachedBitmap(201);
		dropCachedBitmap(203); 
		dropCachedBitmap(extraImageId1); 
		dropCachedBitmap(extraImageId2); 
		dropCachedBitmap(extraImageId3); 
		dropCachedBitmap(extraImageId4); 
		dropCachedBitmap(extraImageId5); 
		dropCachedBitmap(extraImageId6); 
		dropCachedBitmap(extraImageId7); 
		dropCachedBitmap(extraImageId8); 
		dropCachedBitmap(205);
		dropCachedBitmap(204);
		dropCachedBitmap(212);
		dropCachedBitmap(213);
		dropCachedBitmap(214);
		dropCachedBitmap(215);
		dropCachedBitmap(218);
		dropCachedBitmap(216);
		dropCachedBitmap(217);
		dropCachedBitmap(219);
		dropCachedBitmap(220);
		dropCachedBitmap(221);
		dropCachedBitmap(222);
		dropCachedBitmap(223);
		dropCachedBitmap(224);
		dropCachedBitmap(225);
		dropCachedBitmap(226);
		Config.collectGarbage();
	
	}

    /**
     * resetPageState runs first. The slot arrays and the listed image ids are then released, and
     * garbage collection runs only after every reference has been dropped.
     */
    private void resetMapImages()
    {
        // resetPageState also replaces every General in entries and the hitAreas array, so the
        // list page is empty after this call.
        resetPageState();
        dialogCount=0;
        for(int i=0;i<10;i++)
        {
            if(imageSlots[i]!=null)
            {
                imageSlots[i]=null;
            }
            if(imageSlotsB[i]!=null)
            {
                imageSlotsB[i]=null;
            }
            if(imageSlotsC[i]!=null)
            {
                imageSlotsC[i]=null;
            }
        }
        imageRow=0;
        imageColumn=0;
        dropCachedBitmap(201);
        dropCachedBitmap(153);
        dropCachedBitmap(154);
        dropCachedBitmap(155);
        dropCachedBitmap(156);
        dropCachedBitmap(157);
        dropCachedBitmap(158);
        dropCachedBitmap(159);
        dropCachedBitmap(160);
        dropCachedBitmap(161);
        dropCachedBitmap(162);
        dropCachedBitmap(163);
        dropCachedBitmap(164);
        dropCachedBitmap(165);
        dropCachedBitmap(166);
        dropCachedBitmap(167);
        dropCachedBitmap(168);
        dropCachedBitmap(169);
        dropCachedBitmap(170);
        dropCachedBitmap(171);
        dropCachedBitmap(172);
        dropCachedBitmap(173);
        dropCachedBitmap(174);
        dropCachedBitmap(175);
        dropCachedBitmap(176);
        dropCachedBitmap(177);
        dropCachedBitmap(178);
        dropCachedBitmap(179);
        dropCachedBitmap(180);
        dropCachedBitmap(181);
        dropCachedBitmap(182);
        dropCachedBitmap(183);
        dropCachedBitmap(184);
        dropCachedBitmap(185);
        dropCachedBitmap(186);
        dropCachedBitmap(187);
        dropCachedBitmap(188);
        dropCachedBitmap(189);
        dropCachedBitmap(190);
        dropCachedBitmap(191);
        dropCachedBitmap(192);
        dropCachedBitmap(193);
        dropCachedBitmap(194);
        dropCachedBitmap(195);
        dropCachedBitmap(196);
        dropCachedBitmap(197);
        dropCachedBitmap(198);
        dropCachedBitmap(199);
        dropCachedBitmap(200);
        dropCachedBitmap(149);
        dropCachedBitmap(150);
        dropCachedBitmap(151);
        dropCachedBitmap(152);
        dropCachedBitmap(210);
        dropCachedBitmap(207);
        dropCachedBitmap(206);
        dropCachedBitmap(208);
        dropCachedBitmap(136);
        dropCachedBitmap(205);
        dropCachedBitmap(204);
        dropCachedBitmap(202);
        dropCachedBitmap(212);
        dropCachedBitmap(213);
        dropCachedBitmap(214);
        dropCachedBitmap(215);
        dropCachedBitmap(218);
        dropCachedBitmap(216);
        dropCachedBitmap(217);
        dropCachedBitmap(219);
        dropCachedBitmap(220);
        dropCachedBitmap(221);
        dropCachedBitmap(222);
        dropCachedBitmap(223);
        dropCachedBitmap(224);
        dropCachedBitmap(225);
        dropCachedBitmap(226);
        dropCachedBitmap(116);
        dropCachedBitmap(117);
        dropCachedBitmap(118);
        dropCachedBitmap(119);
        dropCachedBitmap(120);
        dropCachedBitmap(121);
        dropCachedBitmap(122);
        dropCachedBitmap(123);
        dropCachedBitmap(124);
        dropCachedBitmap(125);
        dropCachedBitmap(126);
        dropCachedBitmap(127);
        dropCachedBitmap(128);
        dropCachedBitmap(129);
        dropCachedBitmap(130);
        dropCachedBitmap(131);
        dropCachedBitmap(132);
        dropCachedBitmap(133);
        dropCachedBitmap(92);
        dropCachedBitmap(93);
        dropCachedBitmap(94);
        dropCachedBitmap(95);
        dropCachedBitmap(96);
        dropCachedBitmap(97);
        dropCachedBitmap(104);
        dropCachedBitmap(105);
        dropCachedBitmap(106);
        dropCachedBitmap(107);
        dropCachedBitmap(108);
        dropCachedBitmap(109);
        dropCachedBitmap(110);
        dropCachedBitmap(111);
        dropCachedBitmap(112);
        dropCachedBitmap(113);
        dropCachedBitmap(114);
        dropCachedBitmap(115);
        dropCachedBitmap(240);
        dropCachedBitmap(241);
        dropCachedBitmap(242);
        dropCachedBitmap(243);
        dropCachedBitmap(244);
        dropCachedBitmap(245);
        dropCachedBitmap(246);
        dropCachedBitmap(247);
        dropCachedBitmap(248);
        dropCachedBitmap(extraImageId1);
        dropCachedBitmap(extraImageId2);
        dropCachedBitmap(extraImageId3);
        dropCachedBitmap(extraImageId4);
        dropCachedBitmap(extraImageId5);
        dropCachedBitmap(extraImageId6);
        dropCachedBitmap(extraImageId7);
        dropCachedBitmap(extraImageId8);
        Config.collectGarbage();
    }

    /**
     * Picks a map file from location.mapId: ids 1, 56 and 58 share one file, 23 and 39 to 54 each
     * have their own, and any other id leaves both imageName and iconLeft null.
     */
    private void loadMapFile()
    {
        String mapFile = null;
        if(iconLeft!=null)
        {
            iconLeft=null;
        }
        if(imageName!=null)
        {
            imageName=null;
        }
        switch(location.mapId)
        {
            case 1:
            case 56:
            case 58:
                mapFile = "map_new.sgp";
                break;
            case 23:
                mapFile = "map_23.sgp";
                break;
            case 39:
                mapFile = "map_39.sgp";
                break;
            case 40:
                mapFile = "map_40.sgp";
                break;
            case 41:
                mapFile = "map_41.sgp";
                break;
            case 42:
                mapFile = "map_42.sgp";
                break;
            case 43:
                mapFile = "map_43.sgp";
                break;
            case 44:
                mapFile = "map_44.sgp";
                break;
            case 45:
                mapFile = "map_45.sgp";
                break;
            case 46:
                mapFile = "map_46.sgp";
                break;
            case 47:
                mapFile = "map_47.sgp";
                break;
            case 48:
                mapFile = "map_48.sgp";
                break;
            case 49:
                mapFile = "map_49.sgp";
                break;
            case 50:
                mapFile = "map_50.sgp";
                break;
            case 51:
                mapFile = "map_51.sgp";
                break;
            case 52:
                mapFile = "map_52.sgp";
                break;
            case 53:
                mapFile = "map_53.sgp";
                break;
            case 54:
                mapFile = "map_54.sgp";
                break;
        }

        if(mapFile!=null)
        {
            imageName=mapFile;
            // The map image must be 99 by 75 pixels. loadImage returns null for a missing or
            // wrongly sized image, and refreshImages can load it again later from imageName.
            iconLeft = loadImage(imageName, 99, 75);
        }
    }

    /**
     * Values 1 to 4 select the mode of the same number. Any other value changes no mode, but
     * panelSlideX and pendingTab are still cleared.
     */
    public final void applyPendingTab()
    {
        // Value 3 also prints a marker line to standard output before the tab is selected.
        if(pendingTab==1)
        {
            selectTab(1);
        }
        else if(pendingTab==3)
        {
            System.out.println("yidong");
            selectTab(3);
        }
        else if(pendingTab==2)
        {
            selectTab(2);
        }
        else if(pendingTab==4)
        {
            selectTab(4);
        }
        panelSlideX = 0;
        pendingTab=0;
    }

    /**
     * Tab 1 takes priority when an entry of packet 200 can be acted on (anyPersonActive). Otherwise mode 2
     * is used when any building exists and mode 3 when none do.
     */
    private void chooseStartTab()
    {
        // Tab 3 needs no count check here. It is the fallback when no person can be acted on and
        // no building exists.
        if(anyPersonActive)
        {
            selectTab(1);
        }
        else if(buildingCount>0)
        {
            selectTab(2);
        }
        else
        {
            selectTab(3);
        }
        panelSlideX = 0;
    }

    /**
     * Clears the tab selection and defense and wood values, sets the row height and weatherType of
     * the chosen mode, then moves the cursor down once from actionType -1. On tabs 2 to 4 that
     * lands the cursor on slot 0 whether or not slot 0 is filled. On tab 1 it lands on 0 only when
     * personSlots[0] has an id, otherwise it stays -1.
     */
    public final void selectTab(int mode)
    {
        // Both callers in this class, applyPendingTab and chooseStartTab, overwrite this -30 with
        // 0 right after selectTab returns.
        panelSlideX = -30;
        currentTab = mode;
        needRedraw = true;
        actionType = -1;
        selectedIndex = -1;
        defensePower = 0;
        lastWood = 0;

        // Case 1 has no break, so it falls into default and gets tabRowHeight 17. Modes outside 1 to
        // 4 also get 17 but keep their previous weatherType. Modes 2, 3 and 4 use 24.
        switch(mode)
        {
            case 1:
                weatherType = 0;
            default:
                tabRowHeight = 17;
                break;
            case 2:
                weatherType = 1;
                tabRowHeight = 24;
                break;
            case 3:
                weatherType = 0;
                tabRowHeight = 24;
                break;
            case 4:
                weatherType = 2;
                tabRowHeight = 24;
                break;
        }
        // Runs last, after currentTab, tabRowHeight and weatherType hold their new values.
        moveCursorDown();
    }

    /**
     * With busy set, returns to screen 1 locally, without setState and its bitmap clean-up. A list
     * page it leaves still drops its entries and slot 89. Without busy, command 100 asks for the
     * map instead.
     */
    public final void enterMap()
    {
        if(busy)
        {
            // screenFrame is parked at -5 during the switch and set back to 0 after loadMapFile.
            screenFrame=-5;
            cursorShift=-30;
            panelSlideX=0;
            busy=true;
            actionType=-1;
            if(inputType == 110 || inputType == 310)
            {
                resetPageEntries();
                dropCachedBitmap(89);
            }
            inputType=1;
            lastWood=0;
            loadMapFile();
            screenFrame=0;
        }
        else
        {
            sender.dispatchCommand(100,0,0,0,0,0,"","","",1);
        }
    }

    /**
     * Rebuilds all twelve building slots from location.cityFlags. Flag value 8 gives the full set:
     * seven slots (eight with flag 4096) when flag 512 is set, six otherwise. Without 8, flag 64
     * or flag 8192 gives one slot, and no flag gives none. Unlisted slots stay as new BattleSlot
     * objects.
     */
    public final void initBuildings()
    {
        buildingSlots = new BattleSlot[12];
        for(int i = 0; i < buildingSlots.length; i++)
        {
            buildingSlots[i] = new BattleSlot();
        }
        if((location.cityFlags&8)>0)
        {
            if((location.cityFlags&512)>0)
            {
                buildingSlots[0].kind = 1;
                buildingSlots[0].id = 210;
                buildingSlots[0].kind = 1;
                buildingSlots[0].enabled = 1;
                buildingSlots[0].label = LogicConstants.encodedText23;
                buildingSlots[1].kind = 3;
                buildingSlots[1].id = 210;
                buildingSlots[1].kind = 3;
                buildingSlots[1].enabled = 1;
                buildingSlots[1].label = LogicConstants.encodedText25;
                buildingSlots[2].kind = 2;
                buildingSlots[2].id = 210;
                buildingSlots[2].kind = 2;
                buildingSlots[2].enabled = 1;
                buildingSlots[2].label = LogicConstants.encodedText24;
                buildingSlots[3].kind = 18;
                buildingSlots[3].id = 210;
                buildingSlots[3].kind = 18;
                // Slots 3 to 6 of this set are created with enabled 0, while slots 0 to 2 are
                // enabled.
                buildingSlots[3].enabled = 0;
                buildingSlots[3].label = LogicConstants.encodedText26;
                buildingSlots[4].kind = 19;
                buildingSlots[4].id = 210;
                buildingSlots[4].kind = 19;
                buildingSlots[4].enabled = 0;
                buildingSlots[4].label = LogicConstants.encodedText27;
                buildingSlots[5].kind = 21;
                buildingSlots[5].id = 210;
                buildingSlots[5].kind = 21;
                buildingSlots[5].enabled = 0;
                buildingSlots[5].label = LogicConstants.encodedText29;
                buildingSlots[6].kind = 20;
                buildingSlots[6].id = 210;
                buildingSlots[6].kind = 20;
                buildingSlots[6].enabled = 0;
                buildingSlots[6].label = LogicConstants.encodedText28;
                // cityFlags & 4096 is either 0 or 4096, so the test > 1 is true exactly when the
                // flag is set. It then adds an eighth slot with id 8.
                if((location.cityFlags&4096)>1)
                {
                    buildingCount = 8;
                    buildingSlots[7].kind = 8;
                    buildingSlots[7].id = 8;
                    buildingSlots[7].enabled = 1;
                    buildingSlots[7].kind = 8;
                    buildingSlots[7].label = LogicConstants.encodedText22;
                }
                else
                {
                    buildingCount = 7;
                }
            }
            else
            {
                buildingSlots[0].kind = 1;
                buildingSlots[0].id = 210;
                buildingSlots[0].kind = 1;
                buildingSlots[0].enabled = 1;
                buildingSlots[0].label = LogicConstants.encodedText23;
                buildingSlots[1].kind = 6;
                buildingSlots[1].id = 210;
                buildingSlots[1].kind = 6;
                buildingSlots[1].enabled = 1;
                buildingSlots[1].label = LogicConstants.encodedText32;
                buildingSlots[2].kind = 4;
                buildingSlots[2].id = 210;
                buildingSlots[2].kind = 4;
                buildingSlots[2].enabled = 1;
                buildingSlots[2].label = LogicConstants.encodedText38;
                buildingSlots[3].kind = 5;
                buildingSlots[3].id = 210;
                buildingSlots[3].kind = 5;
                buildingSlots[3].enabled = 1;
                buildingSlots[3].label = LogicConstants.encodedText31;
                buildingSlots[4].kind = 2;
                buildingSlots[4].id = 210;
                buildingSlots[4].kind = 2;
                buildingSlots[4].enabled = 1;
                buildingSlots[4].label = LogicConstants.encodedText24;
                buildingSlots[5].kind = 3;
                buildingSlots[5].id = 210;
                buildingSlots[5].kind = 3;
                buildingSlots[5].enabled = 1;
                buildingSlots[5].label = LogicConstants.encodedText25;
                // The set without flag 512 has six enabled slots and ends at index 5.
                buildingCount = 6;
            }
        }
        else if((location.cityFlags&64)>0)
        {
            // buildingCount is written before and after the slot is filled. Both writes store 1.
            buildingCount = 1;
            buildingSlots[0].kind = 13;
            buildingSlots[0].id = 210;
            buildingSlots[0].kind = 13;
            buildingSlots[0].enabled = 1;
            buildingSlots[0].label = LogicConstants.encodedText43;
            buildingCount = 1;
        }
        else if((location.cityFlags&8192)>0)
        {
            buildingCount = 1;
            buildingSlots[0].kind = 22;
            buildingSlots[0].id = 210;
            buildingSlots[0].kind = 22;
            buildingSlots[0].enabled = 1;
            buildingSlots[0].label = LogicConstants.encodedText44;
            buildingCount = 1;
        }
        else
        {
            buildingCount = 0;
        }
    }

    /**
     * Counts the five location flags that are positive. For example, type1Flag 1 and type9Flag 5
     * give 2. The tab logic only checks whether the count is above 0.
     */
    public final void countExits()
    {
        exitCount = 0;

        if(location.type1Flag>0)
        {
            exitCount++;
        }
        if(location.type2Flag>0)
        {
            exitCount++;
        }
        if(location.type3Flag>0)
        {
            exitCount++;
        }
        if(location.type4Flag>0)
        {
            exitCount++;
        }
        if(location.type9Flag>0)
        {
            exitCount++;
        }
    }

    /**
     * The scriptMode parameter shadows its field, so that assignment needs this. The code
     * is narrowed to short, and the callers here pass 595 and 4168.
     */
    private void showChoicePopup(byte[] text, byte[] buttonText, int command, int arg, int scriptMode)
    {
        this.popupText = text;
        this.popupButtonText = buttonText;
        this.popupCommand = (short) command;
        this.popupArg1 = arg;
        this.scriptStep = 0;
        this.scriptOffset = 0;
        this.scriptSelection = 0;
        this.scriptMode = scriptMode;
        this.choiceIndex = -1;
        this.popupKind = 2;
        // For example, text that wraps to 2 lines at width 170 gives 2 × 14 + 70 = 98 pixels.
        this.popupHeight = (short) (countLines(text, 170) * 14 + 70);
        this.popupDrawn = 0;
        this.popupShownHeight = 0;
        this.popupCommandSent = 0;
        // Clearing actionType removes the city cursor highlight while the popup is open.
        this.actionType = -1;
    }

    /**
     * Unlike showChoicePopup, this leaves popupButtonText, scriptStep, scriptOffset and scriptSelection
     * untouched. It also stamps popupOpenedAt.
     */
    public final void showPopup(byte[] script)
    {
        this.popupText = script;
        this.popupKind = 1;
        this.choiceIndex = -1;
        this.popupHeight = (short) (countLines(script, 170) * 14 + 70);
        this.popupDrawn = 0;
        this.popupShownHeight = 0;
        this.popupCommandSent = 0;
        popupOpenedAt = System.currentTimeMillis();
        // Opening any message popup ends the tutorial mode, which lifts the key and touch
        // restrictions of mode 2.
        tutorialMode=0;
    }

    private void showQuestHelperPopup(byte[] script)
    {
        // Any questProgress other than 1 ignores the passed script and shows LogicConstants.encodedText66.
        if(questProgress == 1)
        {
            this.popupText = script;
        }
        else
        {
            this.popupText = LogicConstants.encodedText66;
        }
        this.popupKind = 9;
        this.choiceIndex = -1;
        // Uses this.popupText after the choice above, so the height matches the text actually shown.
        // It adds 60 over showPopup; for example, 3 lines gives 172.
        this.popupHeight = (short) (countLines(this.popupText, 170) * 14 + 70 + 60);
        this.popupDrawn = 0;
        this.popupShownHeight = 0;
        this.popupCommandSent = 0;
    }

    /**
     * Hides the popup, then decides what follows from the screen. On battle screen 95 in dialog
     * state 9 the next dialog entry opens at once. When no entries remain, the left and right
     * states are reset or command 100 is sent. The list and chat screens only request a refresh.
     */
    public final void closePopup()
    {
        popupShownHeight = 0;
        popupKind = 0;
        popupText = null;
        needRedraw = true;
        // commandFlag 1 makes every close send command 0 with no arguments.
        if (commandFlag == 1) {
            sendCommand(0);
        }
        if (inputType != 65 && inputType != 50 && inputType != 60 && inputType != 30 && inputType != 205) {
            if (inputType == 95) {
                String marker = "";
                if (dialogIndex < dialogCount && battleState == 9) {
                    // Only entries shorter than 5 bytes are decoded to a String for the marker
                    // test, so longer entries leave marker empty and always reach showPopup.
                    int scriptLen = dialogTexts[dialogIndex].length;
                    if (scriptLen < 5) {
                        marker = new String(dialogTexts[dialogIndex]);
                    }
                    if (hasTicket != 0 && scriptLen < 3 && marker.equals("1")) {
                        showChoicePopup(LogicConstants.encodedText205, LogicConstants.encodedText205, 595, battleId, 1);
                        dialogIndex++;
                        needRedraw = true;
                    } else if (scriptLen < 3 && marker.equals("2")) {
                        showChoicePopup(LogicConstants.encodedText208, LogicConstants.encodedText81, 4168, 0, 0);
                        needRedraw = true;
                        dialogIndex++;
                    } else {
                        showPopup(dialogTexts[dialogIndex]);
                        dialogIndex++;
                    }
                } else if (battleState == 9) {
                    // When either side has already sent its command (state 2), closing resets both
                    // to -1 instead of requesting the map with 100.
                    if (rightState == 2 || leftState == 2) {
                        rightState = -1;
                        leftState = -1;
                    } else {
                        sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
                    }
                }
                // dirty is raised on screen 95 after every close, whichever branch ran.
                dirty = 1;
            }
        } else {
            needsUpdate = true;
        }
    }

    /**
     * Resets the list page: page id, back command, text fields and their entry indices, scroll
     * position, selection, title bytes and hit areas. The text fields start empty, so
     * handleSelectedItem sends empty strings until the user types something.
     */
    public final void resetPageState()
    {
        currentPage = 0;
        resetFlag = 0;
        firstFieldEntry=-1;
        secondFieldEntry=-1;
        thirdFieldEntry=-1;
        firstFieldText = "";
        secondFieldText = "";
        thirdFieldText = "";
        animTick = 0;
        backCommand=0;
        backArg1=0;
        backArg2=0;
        backArg3=0;
        listLength=0;
        firstShownEntry=0;
        selectedIndex=-1;
        nameBytes=null;
        hitAreas=null;
        // A new 200-slot array, so every hit area starts as null and the tap scans stop at index
        // 0.
        hitAreas = new HitArea[200];
        resetPageEntries();
    }

    /**
     * Allocates 300 new General objects on every call. Any values stored in the old entries are
     * gone afterwards.
     */
    private void resetPageEntries()
    {
        for(int i=0;i<entries.length;i++)
        {
            entries[i]=null;
            entries[i]=new General();
        }
        Config.collectGarbage();
    }

    /**
     * Gives every one of the 40 chat lines a new SkillButton, so tags that index chatLines find an
     * object.
     */
    public final void resetChatLines()
    {
        for(int i=0;i<chatLines.length;i++)
        {
            chatLines[i]=null;
            chatLines[i]=new SkillButton();
        }
    }

    public final void clearZoneList()
    {
        zoneList = null;
    }

    /**
     * Unlike resetPageState, this sets selectedIndex to 0, not -1.
     */
    public final void clearTalkDialog()
    {
        // talkId 0 means no person is shown, so the 2403 checks on the talk screen pass again.
        talkId = 0;
        choiceCount = 0;
        selectedIndex = 0;
        speakerName = null;
        titleBytes = null;
        subtitleBytes = null;
        for(int i = 0; i < 8; i++)
        {
            if(labels[i] != null)
            {
                labels[i] = null;
            }
        }
    }

    /**
     * Drops the talk and map image names and bitmaps, then collects garbage. The null tests only
     * skip fields that are already null.
     */
    public final void releaseImages()
    {
        if(iconName != null)
        {
            iconName = null;
        }
        if(iconBitmap != null)
        {
            iconBitmap = null;
        }
        if(imageName != null)
        {
            imageName = null;
        }
        if(iconLeft != null)
        {
            iconLeft = null;
        }
        if(iconRight != null)
        {
            iconRight = null;
        }
        Config.collectGarbage();
    }

    /**
     * Clears the battle and dialog state: dialog texts, image slots, units, payload, animation
     * objects, hit areas and the battle counters. heroes is left null, so any code that indexes it
     * needs a new array first.
     */
    public final void resetAll()
    {
        for(int i = 0; i < 12; i++)
        {
            if(dialogTexts[i] != null)
            {
                dialogTexts[i] = null;
            }
        }

        for(int i = 0; i < 10; i++)
        {
            if(imageSlots[i] != null)
            {
                imageSlots[i] = null;
            }
            if(imageSlotsB[i] != null)
            {
                imageSlotsB[i] = null;
            }
            if(imageSlotsC[i] != null)
            {
                imageSlotsC[i] = null;
            }
        }

        heroes = null;
        payloadBytes = null;
        for(int i = 0; i < 10; i++)
        {
            damageNumbers[i] = new DamageNumber();
        }

        for(int i = 0; i < 20; i++)
        {
            buffIcons[i] = new BuffIcon();
        }

        for(int i = 0; i < 20; i++)
        {
            effects[i] = new Effect();
        }
        hitAreas = new HitArea[200];
        unitInfoAreas = new HitArea[10];
        targetIndex = -1;
        sourceIndex = -1;
        drawPhase = -1;
        listTop = 0;
        dialogIndex = 0;
        firstExtraSlot = 0;
        secondExtraSlot = 0;
        shakeFrames = 0;
        replayMode=0;
        replayRound=0;
        replayRoundCount=0;
        hasTicket=0;
        confirmFlag=0;
        counter=0;
        replayStarted=0;
        infoPanelUnit=-1;
        menuState = 2;
        posY = 1;
        stockpile=0;
        clickRow=0;
        fightPhase=-1;
        endFlag = 0;
    }

    /**
     * Moves firstShownEntry back by one page. When at least 11 row starts lie before it, the
     * cursor walks back over 11 row starts. Otherwise it steps back 10 entries, clamps at 0 and
     * moves back to the nearest row start.
     */
    private void scrollUpList()
    {
        int i;
        if(firstShownEntry <= 0)
        {
            return;
        }
        int rowStarts = 0;
        // Counts the entries before firstShownEntry whose style is 1, which are the row starts.
        for(i = 0; i < firstShownEntry; i++)
        {
            if(entries[i].style == 1)
            {
                rowStarts++;
            }
        }
        // Entries with rowStart == 1 begin a display row. With at least 11 row starts above the
        // cursor, the cursor steps back over exactly 11 of them, and entriesPassed counts the entries passed.
        if(rowStarts >= 11 && firstShownEntry > 11)
        {
            // The walk includes firstShownEntry itself, so a row start at the cursor counts as one
            // of the 11.
            int pos = firstShownEntry;
            int entriesPassed = 0;
            int rowsPassed = 0;
            while(rowsPassed < 11)
            {
                if(entries[pos].style == 1)
                {
                    rowsPassed++;
                }
                entriesPassed++;
                pos--;
            }
            firstShownEntry -= entriesPassed;
        }
        else
        {
            // For example, firstShownEntry 7 gives -3, which is clamped to 0. firstShownEntry 14
            // with 8 row starts gives 4, and the cursor then moves back from 4 to the nearest row
            // start.
            firstShownEntry -= 10;
            if(firstShownEntry < 0)
            {
                firstShownEntry = 0;
            }
            while(firstShownEntry != 0 && entries[firstShownEntry].style != 1)
            {
                firstShownEntry--;
            }
        }
        if(firstShownEntry < 0)
        {
            firstShownEntry = 0;
        }
        needRedraw = true;
        // A selection resets to the first area of the new page, while "no selection" (-1) is kept.
        if(selectedIndex >= 0)
        {
            selectedIndex = 0;
        }
    }

    private void scrollDownList()
    {
        int rowsLeft = 18;
        if(atEnd)
        {
            return;
        }
        // Remaining rows plus 5, capped at 18. For example, listLength 40 and endIndex 30 gives
        // 15. The scroll is skipped when this is 3 or less, meaning endIndex is at least
        // listLength + 2.
        rowsLeft = listLength - endIndex + 5;
        if(rowsLeft > 18)
        {
            rowsLeft = 18;
        }

        if(rowsLeft <= 3)
        {
            return;
        }

        // The search starts on the last shown entry, so the new page begins with the row that held
        // it.
        firstShownEntry = (short)(endIndex - 1);
        // The loop stops only on an entry below listLength whose rowStart is 1. Such an entry must
        // exist at or below endIndex - 1 for the index to stay in range.
        while(firstShownEntry >= listLength || entries[firstShownEntry].style != 1)
        {
            firstShownEntry--;
        }
        needRedraw = true;

        if(selectedIndex >= 0)
        {
            selectedIndex = 0;
        }
    }

    /**
     * Acts on the entry behind hitAreas[selectedIndex]. Kinds 50 to 79 send its command, with
     * special handling on pages 700 and 705. Kind 30 with a positive commandArg1 opens a text
     * dialog, and kind 35 with a positive commandArg1 opens a number dialog. handleInput later
     * writes the typed text into the entry through the same hitAreas[selectedIndex], so
     * selectedIndex must not change while the dialog is open.
     */
    private void handleSelectedItem()
    {
        if(selectedIndex < 0 || selectedIndex > hitAreas.length)
        {
            return;
        }
        if(hitAreas[selectedIndex] == null || entries[hitAreas[selectedIndex].entryIndex] == null)
        {
            return;
        }
        String text1 = "";
        String text2 = "";
        String text3 = "";
        // Kinds 50 to 79 send a command. Titles are attached only for slots whose index is not
        // negative, and the slots are -1 after resetPageState.
        if((entries[hitAreas[selectedIndex].entryIndex].kind >= 50 && entries[hitAreas[selectedIndex].entryIndex].kind < 70) ||
                (entries[hitAreas[selectedIndex].entryIndex].kind >= 70 && entries[hitAreas[selectedIndex].entryIndex].kind < 80))
        {
            try
            {
                if(firstFieldEntry >= 0)
                {
                    text1 = firstFieldText;
                }
                if(secondFieldEntry >= 0)
                {
                    text2 = secondFieldText;
                }
                if(thirdFieldEntry >= 0)
                {
                    text3 = thirdFieldText;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            // Page 700 goes back to battle screen 95 in mode 4 with the cursor on the acting hero.
            // No command is sent here.
            if(currentPage == 700)
            {
                mapSeed = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
                targetIndex = heroIndex;
                inputType = 95;
                battleMenuMode = 4;
                needRedraw = true;
                // The chosen entry's commandArg1 is stored in mapSeed before this call, because
                // resetPageEntries replaces every General in entries and the value would be gone
                // afterwards.
                resetPageEntries();
            }
            else if(currentPage == 705)
            {
                // Page 705 sends 508 with action 7 for the target unit and the chosen entry's
                // commandArg1, then returns to the battle main menu.
                inputType = 95;
                battleMenuMode = 0;
                needRedraw = true;
                // Reads heroes[targetIndex], so heroes must have been filled again after resetAll
                // sets it to null.
                sender.dispatchCommand(508, heroes[targetIndex].heroId, 7, heroes[targetIndex].heroSlot,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg1, 0, "", "", "", 1);
                dirty = 1;
            }
            else
            {
                // Any other page sends the entry's own command and five arguments, with the texts
                // of the three field entries that are set.
                sender.dispatchCommand(entries[hitAreas[selectedIndex].entryIndex].commandId, entries[hitAreas[selectedIndex].entryIndex].commandArg1,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg2, entries[hitAreas[selectedIndex].entryIndex].commandArg3,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg4, entries[hitAreas[selectedIndex].entryIndex].commandArg5, text1, text2, text3,1);
            }
        }
        else if(entries[hitAreas[selectedIndex].entryIndex].kind == 30)
        {
            if(entries[hitAreas[selectedIndex].entryIndex].commandArg1 > 0)
            {
                // The title stays empty unless charsetSupported is set and nameBytes decodes.
                String prompt = "";
                if(charsetSupported)
                {
                    try
                    {
                        prompt = new String(nameBytes, "GB2312");
                    }
                    catch(Exception ex){}
                }
                if(firstFieldEntry == hitAreas[selectedIndex].entryIndex)
                {
                    String title = firstFieldText;
                }
                else if(secondFieldEntry == hitAreas[selectedIndex].entryIndex)
                {
                    String subtitle = secondFieldText;
                }
                else if(thirdFieldEntry == hitAreas[selectedIndex].entryIndex)
                {
                    String third = thirdFieldText;
                }
                int i = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
                showInputDialog(prompt, 1);
            }
        }
        else if(entries[hitAreas[selectedIndex].entryIndex].kind == 35 && entries[hitAreas[selectedIndex].entryIndex].commandArg1 > 0)
        {
            String entryText = new String(entries[hitAreas[selectedIndex].entryIndex].text);
            String numberPrompt = "";
            if(charsetSupported)
            {
                try
                {
                    numberPrompt = new String(nameBytes, "GB2312");
                }
                catch(Exception ex){}
            }
            int i = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
            // Mode 2 makes handleInput check that the typed text parses as a number before storing
            // it.
            showInputDialog(numberPrompt, 2);
        }
    }

    /**
     * Routes a tap on list screens 110 and 310. In the top strip (y < 20), x < 150 enters the map
     * except on pages 700, 705, 561 and 562, and x ≥ 180 runs the footer action. The bar at y
     * 291..315 holds scroll up, scroll down and back. The band 20 < x < 220 tests the hit areas in
     * order.
     */
    private void handleTap(int x, int y) {
        short idx;
        if (y < 20) {
            if (x < 150) {
                if (currentPage != 700 && currentPage != 705 && currentPage != 561 && currentPage != 562) {
                    enterMap();
                    selectedIndex = -1;
                }
            } else if (x >= 180 && footerAction > 0) {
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
            // The scan stops at the first null area or one with left 0, so areas must be packed
            // from index 0. The first area that contains the point wins.
            for (idx = 0; idx < 200 && hitAreas[idx] != null && hitAreas[idx].left != 0; idx++) {
                if (x >= hitAreas[idx].left && x <= hitAreas[idx].right && y >= hitAreas[idx].top && y <= hitAreas[idx].bottom) {
                    selectedIndex = idx;
                    handleSelectedItem();
                    return;
                }
            }
        }
    }

    /**
     * Re-sends the current page id as a command with no arguments, which reloads that page.
     */
    public final void requestCurrentPage() {
        selectedIndex = -1;
        sender.dispatchCommand(currentPage, 0, 0, 0, 0, 0, "", "", "", 1);

    }

    /**
     * Callers pass only filled slots. Id 1 opens the fixed popup whose button sends 9090; any
     * other id is sent as a command with the slot's kind, and the cursor moves to that slot.
     */
    private void selectFunction(int index) {

        if (this.functionSlots[index].id == 1) {
            showChoicePopup(LogicConstants.encodedText61, LogicConstants.encodedText62, 9090, 0, 1);
        } else {
            sender.dispatchCommand(functionSlots[index].id, this.functionSlots[index].kind, 0, 0, 0, 0, "", "", "", 1);
            actionType = (byte) index;
            this.needRedraw = true;

        }
    }

    // Switches to the next tab that has entries; the last tab is always available
    private void chooseNextTab() {
        // nextTab starts one past the current tab and wraps from 5 to 1 before the fall-through
        // search below.
        int nextTab;

        nextTab = currentTab + 1;
        if (nextTab > 4) {
            nextTab = 1;
        }

        // Cases fall through on purpose. A tab with no entries passes on to the next one, and tab
        // 4 ends the chain. With currentTab 1, no buildings and two flags, the result is 3. From
        // tab 4 the search wraps to 1 and, if it finds nothing, ends back at 4, so selectTab is not
        // called.
        switch (nextTab) {
            case 1:
                if (peopleCount > 0) {
                    break;
                }

            case 2:
                if (buildingCount > 0) {
                    nextTab = 2;

                    break;
                }

            case 3:
                if (exitCount > 0) {
                    nextTab = 3;

                    break;
                }

            case 4:
                nextTab = 4;
        }

        // If the search settles on the tab already shown, nothing changes and the cursor keeps its
        // place.
        if (nextTab != currentTab) {
            selectTab(nextTab);
        }
    }

    /**
     * Moves the cursor one step back and wraps at the top. On tab 1 the order is left 0, right 0,
     * left 1, right 1 and so on to the last filled slot, then the reserve entry when questHelperShown is
     * set, then back to left 0.
     */
    private void moveCursorUp() {
        // On tab 1 each slot has a left entry (n) and a right entry (n + 10). Moving up goes from
        // right n to left n, and from left n to right n - 1. For example, left 2 → right 1 (11) →
        // left 1 → right 0 (10) → left 0.
        switch (currentTab) {
            case 1:
                if (actionType >= 10) {
                    actionType -= 10;
                    cursorMoved = true;
                } else if (actionType > 0) {
                    actionType -= 1;
                    actionType += 10;
                    cursorMoved = true;
                } else if (actionType == -9) {
                    // Searches from slot 10 down for the last filled slot and jumps to its right
                    // entry. With no filled slot, actionType stays -9.
                    for (byte slot = 10; slot + 0 >= 0; slot -= 1) {
                        if (personSlots[slot + 0].id != 0) {
                            actionType = (byte) (10 + slot);
                            break;
                        }
                    }
                    cursorMoved = true;
                } else if (actionType == 0) {
                    if (questHelperShown != 0) {
                        actionType = -9;
                        cursorMoved = true;
                    } else {
                        // The count stops at the first empty slot or at 7. 9 + count is the right
                        // entry of the last filled slot: 3 filled slots give 12, the right entry
                        // of slot 2.
                        int count;
                        for (count = 0; count < 7 && personSlots[count].id != 0; count += 1) {
                        }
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
                    for (count = 0; count < 6 && exitTypes[count] != 0; count += 1) {
                    }
                    // Wraps to the last leading non-zero exit type. If exitTypes[0] is 0, this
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
                    for (count = 0; count < 15 && functionSlots[count].id != 0; count += 1) {
                    }
                    actionType = (byte) (count - 1);
                    cursorMoved = true;
                }
                break;
        }
    }

    /**
     * Moves forward: left n goes to right n (n + 10), and right n goes to left n + 1 if slot n + 1
     * is filled. Otherwise it goes to the reserve entry when one is shown, or back to left 0. For
     * example, with three filled slots, 0 → 10 → 1 → 11 → 2 → 12 → 0.
     */
    private void moveCursorDown() {
        switch (currentTab) {
            case 1:
                // From -1 only a filled slot 0 takes the cursor. Otherwise the remaining tests do
                // not match and it stays -1.
                if (actionType == -1 && personSlots[actionType + 1].id != 0) {
                    actionType = 0;
                    cursorMoved = true;
                    break;
                }
                if (actionType >= 0 && actionType < 10 && personSlots[actionType].id != 0) {
                    actionType += 10;
                    cursorMoved = true;

                } else if (actionType >= 10) {
                    if (personSlots[actionType - 9].id != 0) {
                        actionType -= 9;
                        cursorMoved = true;
                    } else if (questHelperShown != 0) {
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
                // The bound keeps actionType + 1 within the 12 buildingSlots.
                if (actionType < 11 && buildingSlots[actionType + 1].id != 0) {
                    actionType += 1;
                    cursorMoved = true;
                } else {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
            case 3:
                // actionType < 4 keeps the look-ahead within the first five exit types, and 0 ends
                // the list.
                if (actionType < 4 && exitTypes[actionType + 1] != 0) {
                    actionType += 1;
                    cursorMoved = true;
                } else {
                    actionType = 0;
                    cursorMoved = true;
                }
                break;
            case 4:
                // functionCount caps how far the cursor can run into functionSlots.
                if (actionType < functionCount - 1 && functionSlots[actionType + 1].id != 0) {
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
     * Acts on the cursor entry the same way onTouchCity acts on a tap on that entry, so keep the
     * two paths in step when changing either. A negative actionType other than -9 does nothing.
     */
    private void confirmSelection() {
        switch (currentTab) {
            case 1:
                if (actionType == -9) {
                    // In tutorial mode 2 the reserve entry is refused with refusalBlink 10 instead of
                    // opening its script.
                    if (tutorialMode != 2) {
                        showQuestHelperPopup(questHelperText);
                    } else {
                        refusalBlink = 10;
                    }
                } else if (actionType >= 0) {
                    if (actionType < 10) {
                        // Left entries send 715 for kind 2 (except id 2403) and 713 for kind 1.
                        // Right entries open the talk screen with 205 for kind 2, or send 500 and
                        // switch to screen 90 for kind 1.
                        if (personSlots[actionType].kind == 2 && personSlots[actionType].id != 2403) {
                            sender.dispatchCommand(715, personSlots[actionType].id, -1, 0, 0, 0, "", "", "", 1);
                        } else if (personSlots[actionType].kind == 1) {
                            sender.dispatchCommand(713, personSlots[actionType].id, 0, 0, 0, 0, "", "", "", 1);
                        }
                    } else {
                        byte slot = (byte) (actionType - 10);
                        if (personSlots[slot].kind == 2) {
                            clearTalkDialog();
                            setState(205);
                            sender.dispatchCommand(205, personSlots[slot].id, -1, 0, 0, 0, "", "", "", 1);
                            // busy is cleared only for an enabled kind-2 entry. enterMap called
                            // later from the talk screen then asks the server with 100 instead of
                            // returning locally.
                            if (personSlots[slot].kind == 2 && personSlots[slot].enabled != 0) {
                                busy = false;
                            }
                        } else if (personSlots[slot].kind == 1) {
                            sender.dispatchCommand(500, personSlots[slot].id, 0, 0, 0, 0, "", "", "", 1);
                            if (inputType != 90) {
                                setState(90);
                            }
                        }
                    }

                }
                break;
            case 2:
                // actionType must be 0 or above. The command carries the slot's kind, not its id.
                if (actionType >= 0 && buildingSlots[actionType].id > 0) {
                    sender.dispatchCommand(210, buildingSlots[actionType].kind, 0, 0, 0, 0, "", "", "", 1);
                }
                break;
            case 3:
                if (actionType >= 0) {
                    // Only bag types 1 to 4 and 9 act, and only when that type's exit is present.
                    // Type 9 also sends its target.
                    switch (exitTypes[actionType]) {
                        case 1:
                            if (location.type1Flag != 0) {
                                sender.dispatchCommand(201, exitTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 2:
                            if (location.type2Flag != 0) {
                                sender.dispatchCommand(201, exitTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 3:
                            if (location.type3Flag != 0) {
                                sender.dispatchCommand(201, exitTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 4:
                            if (location.type4Flag != 0) {
                                sender.dispatchCommand(201, exitTypes[actionType], 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        case 9:
                            if (location.type9Flag != 0) {
                                sender.dispatchCommand(201, exitTypes[actionType], location.type9Flag, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                    }
                }
                break;
            case 4:
                if (actionType >= 0) {
                    if (functionSlots[actionType].id == 1) {
                        showChoicePopup(LogicConstants.encodedText61, LogicConstants.encodedText62, 9090, 0, 1);
                    } else if (functionSlots[actionType].id > 0) {
                        sender.dispatchCommand(functionSlots[actionType].id, functionSlots[actionType].kind, 0, 0, 0, 0, "", "", "", 1);
                    }
                }
                break;
        }
    }

    /**
     * Codes 1 and 2 send 1023 with footerArg, 3 sends 1171 and 5 sends 91 with footerArg. Every
     * sent code clears the selection. Other codes do nothing.
     */
    private void handleFooterAction() {
        switch (footerAction) {
            case 1:
                sender.dispatchCommand(1023, footerArg, 0, 0, 0, 0, "", "", "", 1);
                // Multiplying by 10 moves the code out of 1, 2, 3 and 5 (1 becomes 10). A repeated
                // tap then matches no case and sends nothing, while footerAction stays positive.
                footerAction *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 2:
                sender.dispatchCommand(1023, footerArg, 0, 0, 0, 0, "", "", "", 1);
                footerAction *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 3:
                sender.dispatchCommand(1171, 0, 0, 0, 0, 0, "", "", "", 1);
                footerAction *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
            case 5:
                sender.dispatchCommand(91, footerArg, 0, 0, 0, 0, "", "", "", 1);
                footerAction *= 10;
                selectedIndex = -1;
                actionType = -1;
                break;
        }
    }

    /**
     * layoutDone 0 makes the chat screen ignore touches until it is set again, and slideY 235 is
     * the starting offset for that screen.
     */
    private void openChatScreen() {
        slideY = 235;
        layoutDone = 0;
        setState(65);
    }

    /**
     * Routes a tap on screen 1 by region. The top strip holds the footer button. The left column
     * has buttons at y 26..59 and 61..94, plus a 3001 button at 43..95 × 130..144 that appears
     * once the popup's command has gone out. Then come the tab content box 110..236 × 28..176, the
     * tab buttons at y 177..209, the message row at 211..234 and the chat area below 235. Edges
     * like y 60 fall into no region.
     */
    private void onTouchCity(int x, int y) {
        if (y < 20) {
            if (x >= 180 && footerAction > 0) {
                handleFooterAction();
            }
        } else if (x < 100 && y > 25 && y < 60) {
            sender.dispatchCommand(1000, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -3;
            actionType = -1;
        } else if (x < 100 && y > 60 && y < 95 && currentTab != 3) {
            // The second left button and the 3001 button do not react on tab 3.
            sender.dispatchCommand(2072, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -6;
            actionType = -1;
        } else if (popupCommandSent != 0 && x >= 43 && y >= 130 && x <= 95 && y <= 144 && currentTab != 3) {
            sender.dispatchCommand(3001, 0, 0, 0, 0, 0, "", "", "", 1);
            selectedIndex = -8;
            actionType = -1;
        } else if (x > 109 && x < 237 && y > 27 && y < 177) {
            int rowBottom = 25;
            int petIndex = 0;
            switch (currentTab) {
                case 1:
                    // The reserve box is checked before the skill columns. In tutorial mode 2 the
                    // tap is consumed without effect.
                    if (questHelperShown != 0 && x > 124 && x < 224 && y > 115 && y < 139) {
                        if (tutorialMode != 2) {
                            showQuestHelperPopup(questHelperText);
                        }
                        break;
                    }
                    if (x >= 170) {
                        // Right column: each skill row has a main box and a staggered second box
                        int slot = 0;
                        while (slot < personSlots.length && personSlots[slot].id != 0) {
                            int boxLeft = 170;
                            if (slot % 2 != 0) {
                                boxLeft = 198;
                            }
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
                            if (personSlots[slot].kind == 2) {
                                clearTalkDialog();
                                setState(205);
                                sender.dispatchCommand(205, personSlots[slot].id, -1, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) (slot + 10);
                                if (personSlots[slot].kind == 2 && personSlots[slot].enabled != 0) {
                                    busy = false;
                                }
                                break;
                            }
                            if (personSlots[slot].kind == 1) {
                                sender.dispatchCommand(500, personSlots[slot].id, 0, 0, 0, 0, "", "", "", 1);
                                if (inputType != 90) {
                                    setState(90);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    // Left rows start 17 pixels apart at y 25 and are 18 pixels tall, so
                    // neighbouring rows share one pixel. The lower-indexed row wins there because
                    // the loop breaks on the first match.
                    short row = 0;
                    while (row < personSlots.length && personSlots[row].id != 0) {
                        if (y >= row * 17 + 25 && y < (row * 17 + 25) + 18) {
                            if (personSlots[row].kind == 2 && personSlots[row].id != 2403) {
                                sender.dispatchCommand(715, personSlots[row].id, -1, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) row;
                                needRedraw = true;
                            } else if (personSlots[row].kind == 1) {
                                sender.dispatchCommand(713, personSlots[row].id, 0, 0, 0, 0, "", "", "", 1);
                                actionType = (byte) row;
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
                    // The tabRowHeight check stops a zero row height from looping forever, since the
                    // row bottom would never pass y. Rows start at y 25 and end before 160. With
                    // tabRowHeight 30 they end at 55, 85, 115 and 145, so four rows of two items can
                    // be hit.
                    while (tabRowHeight != 0 && tabRowHeight + itemRowBottom < 160) {
                        itemRowBottom = tabRowHeight + itemRowBottom;
                        if (y < itemRowBottom) {
                            // x < 172 picks the left building of the pair, and anything wider
                            // picks the right one at itemIndex + 1.
                            if (x < 172) {
                                if (buildingSlots[itemIndex].id > 0) {
                                    sender.dispatchCommand(210, buildingSlots[itemIndex].kind, 0, 0, 0, 0, "", "", "", 1);
                                    actionType = (byte) itemIndex;
                                    needRedraw = true;
                                }
                                break;
                            }
                            if (buildingSlots[itemIndex + 1].id > 0) {
                                sender.dispatchCommand(210, buildingSlots[itemIndex + 1].kind, 0, 0, 0, 0, "", "", "", 1);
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
                    // zero tabRowHeight turns hits off.
                    while (tabRowHeight != 0 && tabRowHeight + rowBottom < 160) {
                        rowBottom += tabRowHeight;
                        if (y < rowBottom) {
                            switch (exitTypes[bagIndex]) {
                                case 1:
                                    if (location.type1Flag != 0) {
                                        sender.dispatchCommand(201, exitTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 2:
                                    if (location.type2Flag != 0) {
                                        sender.dispatchCommand(201, exitTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 3:
                                    if (location.type3Flag != 0) {
                                        sender.dispatchCommand(201, exitTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 4:
                                    if (location.type4Flag != 0) {
                                        sender.dispatchCommand(201, exitTypes[bagIndex], 0, 0, 0, 0, "", "", "", 1);
                                        actionType = (byte) bagIndex;
                                        needRedraw = true;
                                    }
                                    break;
                                case 9:
                                    if (location.type9Flag != 0) {
                                        sender.dispatchCommand(201, exitTypes[bagIndex], location.type9Flag, 0, 0, 0, "", "", "", 1);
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
                    while (tabRowHeight != 0 && tabRowHeight + rowBottom < 160) {
                        rowBottom += tabRowHeight;
                        if (y < rowBottom) {
                            // Columns are x < 150, 150..192 and 193 and beyond. Row r starts at
                            // index 3r, so x 160 on the second row selects slot 4.
                            if (x < 150) {
                                if (functionSlots[petIndex].id > 0) {
                                    selectFunction(petIndex);
                                }
                                break;
                            }
                            if (x < 193) {
                                if (functionSlots[petIndex + 1].id > 0) {
                                    petIndex++;
                                    selectFunction(petIndex);
                                }
                                break;
                            }
                            if (functionSlots[petIndex + 2].id > 0) {
                                petIndex += 2;
                                selectFunction(petIndex);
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
            // Tab buttons are 60 pixels wide: x < 60 is tab 1, < 120 tab 2, < 180 tab 3 and the
            // rest tab 4. Tabs 1 to 3 need content, while tab 4 opens whenever it is not already
            // shown.
            if (x < 60) {
                if (currentTab != 1) {
                    if (peopleCount > 0) {
                        selectTab(1);
                    }
                }
            } else if (x < 120) {
                if (currentTab != 2) {
                    if (buildingCount > 0) {
                        selectTab(2);
                    }
                }
            } else if (x < 180) {
                if (currentTab != 3) {
                    if (exitCount > 0) {
                        selectTab(3);
                    }
                }
            } else if (currentTab != 4) {
                selectTab(4);
            }
        } else if (y > 210 && y < 235) {
            // The message buttons and action 717 exist only while phase is at most 1 and the
            // tutorial mode is not 3. Otherwise this row replays the pending command.
            if (phase <= 1 && tutorialMode != 3) {
                // A tap past x 178 sends 717, and the message button scan below still runs for the
                // same tap.
                if (x > 178) {
                    actionType = -5;
                    sender.dispatchCommand(717, 0, 0, 0, 0, 0, "", "", "", 1);
                }
                int buttonLeft = 8;
                for (byte msgIndex = 0; msgIndex < 8 && messages[msgIndex].id > 0; msgIndex += 1) {
                    if (x >= buttonLeft && x <= buttonLeft + 21) {
                        // Builds prefix, CRLF, header, two spaces and content into one buffer
                        byte[] text = new byte[messages[msgIndex].content.length + messages[msgIndex].header.length + LogicConstants.encodedText90.length + 4];
                        int offset = copyBytes(text, LogicConstants.encodedText90, 0, LogicConstants.encodedText90.length);
                        offset += copyBytes(text, new byte[]{13, 10}, offset, 2);
                        offset += copyBytes(text, messages[msgIndex].header, offset, messages[msgIndex].header.length);
                        offset += copyBytes(text, new byte[]{32, 32}, offset, 2);
                        copyBytes(text, messages[msgIndex].content, offset, messages[msgIndex].content.length);
                        showChoicePopup(text, LogicConstants.encodedText82, 1020, messages[msgIndex].id, 0);
                        return;
                    }
                    buttonLeft += 25;
                }
                return;
            }
            if (timedEventCommand > 0) {
                sender.dispatchCommand(timedEventCommand, timedEventArg1, timedEventArg2, timedEventArg3, timedEventArg4, timedEventArg5, "", "", "", 1);
            }
        } else if (y > 235) {
            // Chat tabs start at x 118: up to 147 is channel 1, 148..176 channel 4, 177..205
            // channel 5, and anything wider channel 0. Config.slideAnimation is set to 11 even
            // when the channel did not change.
            if (x >= 118 && y >= 235 && y <= 265) {
                if (x > 205) {
                    if (chatChannel != 0) {
                        chatChannel = 0;
                        needsUpdate = true;
                    }
                } else if (x > 176) {
                    if (chatChannel != 5) {
                        chatChannel = 5;
                        needsUpdate = true;
                    }
                } else if (x > 147) {
                    if (chatChannel != 4) {
                        chatChannel = 4;
                        needsUpdate = true;
                    }
                } else if (chatChannel != 1) {
                    chatChannel = 1;
                    needsUpdate = true;
                }
                Config.slideAnimation = 11;
            } else if (x < 80 && y >= 235 && y <= 260) {
                // The lower left box x < 80, y 235..260 opens quick slot screen 198 with
                // actionType -8.
                actionType = -8;
                setState(198);
            } else if (x >= 205 && y >= 275 && chatChannel != 0) {
                showInputDialog("发言", 1);
            } else {
                openChatScreen();
            }
        }
    }


    private void goBack() {
        selectedIndex = -2;
        // Pages 700/705 and 561/562 return to battle state 95 and reset the role slots locally,
        // without sending a command.
        if (currentPage == 700 || currentPage == 705) {
            battleState = 95;
            phase = 0;
            resetPageEntries();
            lastSubmode = 0;
            needRedraw = true;
        } else if (currentPage == 561 || currentPage == 562) {
            battleState = 95;
            resetPageEntries();
            needRedraw = true;
            busyFrames = 1;
        } else {
            // Any other page replays the stored back command with all five stored arguments, or
            // enters the map when no back command is stored.
            needRedraw = true;
            if (backCommand != 0) {
                sender.dispatchCommand(backCommand, backArg1, backArg2, backArg3, backArg4, backArg5, "", "", "", 1);//总转发命令
            } else {
                enterMap();
            }
        }
    }

    private void sendChat(String message) {
        needsUpdate = true;
        int flag = 1;
        // The second command argument is 0 only in battle state 65.
        if (battleState == 65) {
            flag = 0;
        }
        // Command 260 carries the channel, the flag and the typed message as its first string,
        // with 0 as the last flag.
        sender.dispatchCommand(260, chatChannel, flag, 0, 0, 0, message, "", "", 0);
    }


    private void previousChannel() {
        boolean changedTab = false;
        if (chatLoading == 0) {
            // Going left the order is 0 -> 5 -> 4 -> 1 -> 0. States 2 and 3 are never entered or
            // left here, and nothing moves while chatLoading is nonzero.
            switch (chatChannel) {
                case 0:
                    chatChannel = 5;
                    changedTab = true;
                    break;
                case 1:
                    chatChannel = 0;
                    changedTab = true;
                    break;
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    chatChannel = 1;
                    changedTab = true;
                    break;
                case 5:
                    chatChannel = 4;
                    changedTab = true;
            }
            if (changedTab) {
                needsUpdate = true;
            }
        }

    }

    private void nextChannel() {
        boolean changedTab = false;
        if (chatLoading == 0) {
            // Going right the order is 0 -> 1 -> 4 -> 5 -> 0, the reverse of previousChannel.
            switch (chatChannel) {
                case 0:
                    chatChannel = 1;
                    changedTab = true;
                    break;
                case 1:
                    chatChannel = 4;
                    changedTab = true;
                    break;
                case 2:
                case 3:
                default:
                    break;
                case 4:
                    chatChannel = 5;
                    changedTab = true;
                    break;
                case 5:
                    chatChannel = 0;
                    changedTab = true;
            }

            if (changedTab) {
                needsUpdate = true;
            }
        }

    }

    /**
     * Ignores taps until layoutDone is set. In the top strip, x ≥ 200 returns to battle while
     * partyCount is positive. The bottom bar holds leave, more history and speak. Tabs sit at y
     * 21..45, and the rest of the screen is tested against the chat hit areas.
     */
    private void onTouchChat(int x, int y) {
        if (layoutDone != 0) {
            if (y < 20) {
                if (x >= 200 && partyCount > 0) {
                    returnToBattle();
                }
            } else {
                int index;

                if (y >= 291 && y <= 315) {
                    if (x >= 167 && x <= 233) {
                        if (modeFlag2 == 2) {
                            // The right button leaves chat, sending 66 with no arguments first
                            // when modeFlag2 is 2.
                            sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                        }

                        onSwipeUp();
                    } else if (x >= 8 && x <= 75) {
                        // The left button asks for more history. Unlike key 1 on this screen, this
                        // 66 carries no channel argument.
                        sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                        chatLoading = 1;
                    } else if (x >= 88 && x <= 153 && chatChannel != 0) {
                        showInputDialog("发言", 1);
                    }
                } else if (y >= 21 && y <= 45 && x >= 118) {
                    // channel tabs along the top
                    if (x > 205) {
                        // From left to right the tabs select channels 1, 4, 5 and 0, which is the
                        // order nextChannel walks. A tap on the current tab does not request
                        // an update.
                        if (chatChannel != 0) {
                            chatChannel = 0;
                            needsUpdate = true;
                        }
                    } else if (x > 176) {
                        if (chatChannel != 5) {
                            chatChannel = 5;
                            needsUpdate = true;
                        }
                    } else if (x > 147) {
                        if (chatChannel != 4) {
                            chatChannel = 4;
                            needsUpdate = true;
                        }
                    } else if (chatChannel != 1) {
                        chatChannel = 1;
                        needsUpdate = true;
                    }
                } else {
                    for (index = 0; index < 20 && hitAreas[index] != null && hitAreas[index].left != 0; ++index) {
                        if (x >= hitAreas[index].left && x <= hitAreas[index].right && y >= hitAreas[index].top && y <= hitAreas[index].bottom) {
                            // Tags index chatLines, which has 40 entries, so larger tags fall
                            // back to button 0.
                            selectedIndex = (short) hitAreas[index].index;
                            if (selectedIndex >= 40) {
                                selectedIndex = 0;
                            }

                            sender.dispatchCommand(1020, chatLines[selectedIndex].id, 0, 0, 0, 0, "", "", "", 1);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears the talk selection and leaves through enterMap, which either returns locally or sends
     * 100 depending on busy.
     */
    private void closeTalk() {
        selectedIndex = -1;
        Game_Canvas.noOp();
        enterMap();
    }

    /**
     * Routes a talk screen tap. The top left enters the map and the top right returns to battle,
     * with the map button and the bottom close button inactive for talk 2403. The band y 80..255
     * acts by selectMode. Mode 2 accepts only taps at y ≥ 175 on the first choiceCount hit areas
     * and sends the tapped index.
     */
    private void onTouchTalk(int x, int y) {

        if (y < 20 && x < 150 && talkId != 2403) {
            enterMap();
        } else if (y < 20 && x >= 200 && partyCount > 0) {
            returnToBattle();
        } else if (x >= 165 && y >= 291 && y <= 315 && talkId != 2403) {
            closeTalk();
        } else if (y >= 80 && y <= 255) {
            if (selectMode == 0) {
                selectedIndex = 0;
                enterMap();
            } else if (selectMode == 1) {
                selectedIndex = 0;
                sender.dispatchCommand(205, talkId, -1, 0, 0, 0, "", "", "", 1);
            } else if (selectMode == 2 && y >= 175) {
                for (int i = 0; i < choiceCount; ++i) {
                    if (hitAreas[i] != null && x >= hitAreas[i].left && x <= hitAreas[i].right && y >= hitAreas[i].top && y <= hitAreas[i].bottom) {
                        selectedIndex = (byte) i;
                        sender.dispatchCommand(205, talkId, i, 0, 0, 0, "", "", "", 1);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Sends selectedIndex as the chosen option, so keys 19 to 22 must have placed it within the
     * choices first.
     */
    private void confirmTalkChoice() {
        if (selectMode == 0) {
            selectedIndex = 0;
            enterMap();
        } else {
            sender.dispatchCommand(205, talkId, selectedIndex, 0, 0, 0, "", "", "", 1);
        }
    }

    private void moveDown() {
        boolean moved = true;
        ++selectedRow;
        // The selectedRow never passes listLength - 1, and a blocked move causes no redraw.
        if (selectedRow >= listLength) {
            --selectedRow;
            moved = false;
        } else if (selectedRow - currentPage * 5 > 4) {
            ++currentPage;
            selectedRow = (short) (currentPage * 5);
            needsUpdate = true;
        }

        if (moved) {
            needRedraw = true;
            animTick = 0;
        }

    }

    /**
     * Turns back one page and puts the cursor on that page's first row. Page 0 is left unchanged.
     */
    private void previousPage() {
        boolean moved = false;
        if (currentPage > 0) {
            --currentPage;
            selectedRow = (short) (currentPage * 5);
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
        // A next page exists only when its first row is below listLength. With listLength 12, pages
        // 0..2 are reachable.
        if ((currentPage * 5 + 5) < listLength) {
            ++currentPage;
            selectedRow = (short) (currentPage * 5);
            needsUpdate = true;
            moved = true;
        }

        if (moved) {
            needRedraw = true;
            animTick = 0;
        }

    }

    /**
     * Connects to the zone at selectedRow if its status is positive. Kind 1 switches to a socket
     * on the zone's host and port, any other kind to the zone url. Command 3 then sends the zone
     * id, 119, screen width and height, client version and deviceDescription. zoneList must be set
     * before this runs.
     */
    private void chooseZone() {
        if (selectedRow < zoneList.length && zoneList[selectedRow].status > 0) {
            if (zoneList[selectedRow].kind == 1) {
                // The static itemConfirmed is cleared whenever a different socketHost or socketPort is
                // chosen. Choosing the same item again keeps it.
                if (!socketHost.equals(zoneList[selectedRow].socketHost) || socketPort != zoneList[selectedRow].socketPort) {
                    itemConfirmed = false;
                }
                useSocket = true;
                socketPort = zoneList[selectedRow].socketPort;
                socketHost = zoneList[selectedRow].socketHost;
            } else {
                useSocket = false;
            }
            serverUrl = zoneList[selectedRow].url;
            sender.dispatchCommand(3, zoneList[selectedRow].id, 119, Config.width,
                    Config.height, LogicConstants.clientVersion, "", "", deviceDescription, 1);
        }
    }

    private void onTouchZoneList(int x, int y) {
        // Any exception while handling the touch, including one from chooseZone, is swallowed and
        // ends the touch.
        try {
            int i;
            // The bottom right box x > 160, y 298..319 goes back to start screen 0.
            if (x > 160 && y > 297 && y < 320) {
                setState(0);
            } else {
                int index;
                // five rows per page, 32 pixels apart
                for (i = 0; i < 5 && (currentPage * 5 + i) < listLength; ++i) {
                    index = currentPage * 5 + i;
                    int rowTop = i * 32;
                    // Row i spans y 37 + 32i to 62 + 32i, so row 2 covers 101..126. The first tap
                    // moves the selectedRow and a second tap on the same row buys.
                    if (index < zoneList.length && zoneList[index].status > 0 && y >= rowTop + 37 && y <= rowTop + 62) {
                        if (selectedRow != index) {
                            selectedRow = (short) index;
                            needRedraw = true;
                            animTick = 0;
                        } else {
                            chooseZone();
                        }
                    }
                }

                // The wide button 75..169 × 284..313 confirms the selected row. The small buttons
                // at y 200..223 turn to the previous (x 25..89) or next (x 150..214) page.
                if (x >= 75 && x <= 169 && y >= 284 && y <= 313) {
                    chooseZone();
                } else if (x >= 25 && x <= 89 && y >= 200 && y <= 223) {
                    if (currentPage > 0) {
                        --currentPage;
                        selectedRow = (short) (currentPage * 5);
                        needsUpdate = true;
                        animTick = 0;
                    }
                } else if (x >= 150 && x <= 214 && y >= 200 && y <= 223) {
                    if (currentPage * 5 + 5 < listLength) {
                        ++currentPage;
                        selectedRow = (short) (currentPage * 5);
                        needsUpdate = true;
                        animTick = 0;
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    private void cycleSelection() {
        ++selectedRow;
        // Wraps within 0..2, the three roleSlots entries that chooseRole indexes.
        if (selectedRow > 2) {
            selectedRow = 0;
        }

        needRedraw = true;
    }

    /**
     * A filled card (roleId above 0) sends 5 with the role id, "119" and deviceDescription. An
     * empty card opens the creation screen 50.
     */
    private void chooseRole() {
        if (roleSlots[selectedRow].roleId > 0) {
            sender.dispatchCommand(5, roleSlots[selectedRow].roleId, 0, 0, 0, 0, "119", "", deviceDescription, 1);
        } else {
            setState(50);
        }

    }

    /**
     * The three cards are 66 pixels tall at y 38, 113 and 188. The first tap selects a card and a
     * second tap on the same card confirms it. The button 75..169 × 270..305 confirms the current
     * card, and the box x > 160, y 298..319 goes back to screen 0.
     */
    private void onTouchRoleList(int x, int y) {
        if (x > 160 && y > 297 && y < 320) {
            setState(0);
        } else if (y >= 38 && y <= 103) {
            if (selectedRow != 0) {
                selectedRow = 0;
                needRedraw = true;
            } else {
                chooseRole();
            }
        } else if (y >= 113 && y <= 178) {
            if (selectedRow != 1) {
                selectedRow = 1;
                needRedraw = true;
            } else {
                chooseRole();
            }
        } else if (y >= 188 && y <= 253) {
            if (selectedRow != 2) {
                selectedRow = 2;
                needRedraw = true;
            } else {
                chooseRole();
            }
        } else if (x >= 75 && x <= 169 && y >= 270 && y <= 305) {
            chooseRole();
        }

    }

    /**
     * Loads three 50×50 images for the chosen gender and profession: gender 1 uses files 1 to 3 of
     * the profession's set, and any other gender files 4 to 6. The names carry no known prefix, so
     * loadImage reads them from the "sg_other" store filled by loadPackFiles. A profession outside
     * 1..3 leaves all three null.
     */
    private void loadPortraits() {
        if (iconLeft != null) {
            iconLeft = null;
        }

        if (iconBitmap != null) {
            iconBitmap = null;
        }

        if (iconRight != null) {
            iconRight = null;
        }

        if (menuState2.gender == 1) {
            switch (menuState2.profession) {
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
        } else switch (menuState2.profession) {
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
        switch (selectedRow) {
            case 2:
                // Gender has two values, so stepping it backwards is the same toggle as stepping
                // it forwards.
                ++menuState2.gender;
                if (menuState2.gender > 1) {
                    menuState2.gender = 0;
                }

                loadPortraits();
                break;
            case 3:
                // Profession wraps from 1 down to 3. Only gender and profession reload the
                // portraits, and portrait changes only redraw.
                --menuState2.profession;
                if (menuState2.profession <= 0) {
                    menuState2.profession = 3;
                }

                loadPortraits();
                break;
            case 4:
                --menuState2.portrait;
                if (menuState2.portrait <= 0) {
                    menuState2.portrait = 3;
                }
            default:
                break;
        }

        needRedraw = true;
        needsUpdate = true;
    }

    private void incrementOption() {
        switch (selectedRow) {
            case 2:
                ++menuState2.gender;
                if (menuState2.gender > 1) {
                    menuState2.gender = 0;
                }
                loadPortraits();
                break;
            case 3:
                ++menuState2.profession;
                if (menuState2.profession > 3) {
                    menuState2.profession = 1;
                }
                loadPortraits();
                break;
            case 4:
                ++menuState2.portrait;
                if (menuState2.portrait > 3) {
                    menuState2.portrait = 1;
                }
            default:
                break;
        }

        needRedraw = true;
        needsUpdate = true;
    }

    /**
     * Rows of the creation screen: gender at y 70..95 (x 105..139 → 1, 148..179 → 0) and
     * profession at y 103..128 (three buttons). Portrait boxes sit at y ≥ 163 inside the 136..213
     * band. Confirm at 73..170 × 280..308 sends 390 with hintText, "119" and deviceDescription,
     * while the key path sends an empty first string and the client version. Each tapped row also
     * becomes selectedRow.
     */
    private void onTouchCreateRole(int x, int y) {
        if (x > 160 && y > 297 && y < 320) {
            setState(0);
        } else if (y >= 70 && y <= 95) {
            selectedRow = 2;
            if (x >= 105 && x <= 139) {
                if (menuState2.gender != 1) {
                    menuState2.gender = 1;
                    loadPortraits();
                }

                needsUpdate = true;
            } else if (x >= 148 && x <= 179) {
                if (menuState2.gender != 0) {
                    menuState2.gender = 0;
                    loadPortraits();
                }

                needsUpdate = true;
            }

            needRedraw = true;
        } else if (y >= 103 && y <= 128) {
            selectedRow = 3;
            if (x >= 83 && x <= 118) {
                if (menuState2.profession != 1) {
                    menuState2.profession = 1;
                    loadPortraits();
                }

                needsUpdate = true;
            } else if (x >= 126 && x <= 160) {
                if (menuState2.profession != 2) {
                    menuState2.profession = 2;
                    loadPortraits();
                }

                needsUpdate = true;
            } else if (x >= 167 && x <= 202) {
                if (menuState2.profession != 3) {
                    menuState2.profession = 3;
                    loadPortraits();
                }

                needsUpdate = true;
            }

            needRedraw = true;
        } else if (y >= 136 && y <= 213) {
            selectedRow = 4;
            if (y >= 163 && x >= 40 && x <= 90) {
                menuState2.portrait = 1;
                needsUpdate = true;
            } else if (y >= 163 && x >= 100 && x <= 150) {
                menuState2.portrait = 2;
                needsUpdate = true;
            } else if (y >= 163 && x >= 160 && x <= 210) {
                menuState2.portrait = 3;
                needsUpdate = true;
            }

            needRedraw = true;
        } else if (x >= 73 && x < 171 && y >= 280 && y <= 308) {
            sender.dispatchCommand(390, menuState2.gender, menuState2.profession, menuState2.portrait, 0, 0, hintText, "119", deviceDescription, 1);
            selectedRow = 5;
            needRedraw = true;
        }

    }

    /**
     * Returns 1 when the unit at index has positive troops and an id of 0 or above. heroes and the
     * entry at index must exist.
     */
    private int isHeroAvailable(int index) {
        int available = 0;
        if (heroes[index].troops > 0 && heroes[index].id >= 0) {
            available = 1;
        }

        return available;
    }


    /**
     * Restores hp and mp of every unit with an id of 0 or above and recounts the acting hero's
     * skills. In modes 0, 1 and 10 it sets lastHeroFlag. It then resets the menu, view shake and
     * skill cursor and puts the target on the first available field unit.
     */
    public final void resetBattle() {
        int i;
        int aliveCount;
        int slot;
        for (i = 0; i < 10; ++i) {
            if (heroes[i].id >= 0) {
                heroes[i].active = 1;
                heroes[i].hp = heroes[i].maxHp;
                heroes[i].mp = heroes[i].maxMp;
            }
        }

        // The initializer sets both i and heroSkillCount to 0.
        for (i = heroSkillCount = 0; i < 4; ++i) {
            if (heroes[heroIndex].skillIds[i] > 0) {
                ++heroSkillCount;
            }
        }

        if (battleMode == 1 || battleMode == 0 || battleMode == 10) {
            aliveCount = 0;
            for (slot = 0; slot < 6; ++slot) {
                // lastHeroFlag is 1 only when exactly one field unit has an id of 0 or above and
                // positive troops. For example, two such units give 0.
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
        selectedSkill = 0;
        skillIndex = 0;
        battleMenuMode = 0;
        battleMenuMode = 0;
        viewShiftX = 0;
        viewShiftY = 0;
        shakeFrames = 0;
        targetIndex = 0;
        // targetIndex starts on the first available field slot, or stays 0 when there is none.
        for (i = 0; i < 6; ++i) {
            if (isHeroAvailable(i) != 0) {
                targetIndex = (short) i;
                break;
            }
        }

        dirty = 1;
    }

    public final void advanceHero() {
        int i;
        int aliveCount;
        // The search runs from heroIndex + 1 up to partyCount + 5, so partyCount 2 reaches
        // slot 7. heroes has 10 entries, so partyCount must stay at 4 or less.
        if (heroIndex <= partyCount + 5) {
            boolean found = false;
            int next = heroIndex + 1;

            // look for the next available hero after the current one
            while (true) {
                if (next > partyCount + 5) {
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
                // Without a later available reserve unit, heroIndex goes to 6. For example,
                // heroIndex 6 with partyCount 2 checks slot 7 only and falls back to 6 if 7 cannot
                // act.
                heroIndex = 6;
            }

            // resetBattle runs only when the search above ran.
            resetBattle();
        }

        // heroSkillCount is recounted here so it also matches heroIndex when the search above
        // was skipped.
        i = heroSkillCount = 0;
        for (; i < 4; ++i) {
            if (heroes[heroIndex].skillIds[i] > 0) {
                ++heroSkillCount;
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

        // A fresh hit area array, so the previous hero's menu areas cannot be hit.
        hitAreas = new HitArea[200];
        refreshFlag = 1;
        dirty = 1;
    }

    // Counts the enabled menu options from the given one on; disabledMenuOptions bits disable options.
    private int countMenuOptions(int option) {
        int count = 1;
        if (option == 1) {
            if (heroSkillCount == 0 || (disabledMenuOptions & 2) > 0) {
                count = 0;
                option = 2;
            }
        } else {
            count = 0;
        }

        if (option == 2) {
            if (lastHeroFlag != 0 && (disabledMenuOptions & 4) <= 0) {
                ++count;
            } else {
                option = 3;
            }
        }

        if (option == 3) {
            if ((disabledMenuOptions & 8) > 0) {
                option = 4;
            } else {
                ++count;
            }
        }

        if (option == 4) {
            if (heroIndex == 6 && (disabledMenuOptions & 0x10) <= 0) {
                ++count;
            } else {
                option = 5;
            }
        }

        if (option == 5) {
            if (heroIndex == 6 && (disabledMenuOptions & 0x20) <= 0) {
                ++count;
            } else {
                option = 6;
            }
        }

        if (option == 6 && (disabledMenuOptions & 0x40) <= 0) {
            ++count;
        }

        if (count <= 0) {
            count = 0;
        }

        return count;
    }

    private void moveSelectionUp(int depth) {
        // depth caps the skipping at enemyCount steps. Unavailable rows are stepped over, and
        // reaching the top edge while skipping turns the search downward. Once the cap is hit, the
        // cursor can rest on an unavailable row.
        if (depth < enemyCount) {
            if (targetIndex > 0) {
                --targetIndex;
                if (isHeroAvailable(targetIndex) == 0) {
                    moveSelectionUp(depth + 1);
                }
            } else if (depth != 0) {
                moveSelectionDown(0);
            }

            dirty = 1;
        }

    }

    private void moveSelectionDown(int depth) {
        if (depth < enemyCount) {
            // Field rows run from 0 to enemyCount - 1.
            if (targetIndex < enemyCount - 1) {
                ++targetIndex;
                if (isHeroAvailable(targetIndex) == 0) {
                    moveSelectionDown(depth + 1);
                }
            } else if (depth != 0) {
                moveSelectionUp(0);
            }

            dirty = 1;
        }
    }

    private void moveGridUp(int depth) {
        // Reserve rows run from 6 to partyCount + 5, so partyCount 3 gives rows 6..8. Row 6 is
        // kept even when its hero is not available.
        if (depth < partyCount) {
            if (targetIndex > 6) {
                --targetIndex;
                if (isHeroAvailable(targetIndex) == 0 && targetIndex != 6) {
                    moveGridUp(depth + 1);
                }
            } else if (depth != 0) {
                moveGridDown(0);
            }

            dirty = 1;
        }

    }

    private void moveGridDown(int depth) {
        if (depth < partyCount) {
            if (targetIndex < partyCount - 1 + 6) {
                // For example, with partyCount 3 the cursor moves from 6 to 7, skips an
                // unavailable 7 to 8, and when 8 is also unavailable at the end the search turns
                // upward.
                ++targetIndex;
                if (isHeroAvailable(targetIndex) == 0 && targetIndex != 6) {
                    moveGridDown(depth + 1);
                }
            } else if (depth != 0) {
                moveGridUp(0);
            }

            dirty = 1;
        }
    }

	/**
	 * Moves the selection down one step for the current battleMenuMode, or advances the animation
	 * frame on the list screen.
	 */
	private void tickBattle() {
		if (this.battleState == 1 && this.screenFrame > 10) {
			switch (this.battleMenuMode) {
			case 0:
				switch (this.fightPhase) {
				case 0:
					// menuIndex rises by one, and each check below that finds its option disabled
					// pushes it one further. If countMenuOptions reports nothing enabled from
					// there on, the cursor falls back to an earlier option. For example, from 0
					// with heroSkillCount 0 the cursor goes 1 → 2, and with lastHeroFlag 0 on to
					// 3.
					if (this.menuIndex < 6) {
						this.menuIndex++;
					}
					if (this.menuIndex == 1 && (this.heroSkillCount == 0 || (this.disabledMenuOptions & 0x2) > 0)) {
						this.menuIndex = 2;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 0;
							break;
						}
					}
					if (this.menuIndex == 2 && (this.lastHeroFlag == 0 || (this.disabledMenuOptions & 0x4) > 0)) {
						this.menuIndex = 3;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 1;
							break;
						}
					}
					if (this.menuIndex == 3 && (this.disabledMenuOptions & 0x8) > 0) {
						this.menuIndex = 4;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 2;
							break;
						}
					}
					// Options 4 and 5 exist only when heroIndex is 6.
					if (this.menuIndex == 4 && (this.heroIndex != 6 || (this.disabledMenuOptions & 0x10) > 0)) {
						this.menuIndex = 5;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 3;
							break;
						}
					}
					if (this.menuIndex == 5 && (this.heroIndex != 6 || (this.disabledMenuOptions & 0x20) > 0)) {
						this.menuIndex = 6;
						if (countMenuOptions(this.menuIndex - 1) <= 0) {
							this.menuIndex = 4;
							break;
						}
					}
					if (this.menuIndex == 6 && (this.disabledMenuOptions & 0x40) > 0) {
						this.menuIndex = 5;
					}
					break;
				// The confirmation menu has just two options, 0 and 1, so menuIndex is capped at
				// 1.
				case 1:
					if (this.menuIndex < 6) {
						this.menuIndex++;
					}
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
				// Field targets for attacks and enemy skills move with the skip-aware field
				// cursor.
				moveSelectionDown(0);
				break;
			case 2:
				// skillIndex may reach heroSkillCount, one past the last skill. That extra row
				// is the back entry that handleActionMenu treats as a return to the main menu.
				if (this.skillIndex < this.heroSkillCount) {
					this.skillIndex++;
				}
				break;
			case 4:
			case 5:
				// Reserve targets for items and ally skills move with the reserve cursor, which
				// keeps row 6.
				moveGridDown(0);
				break;
			default:
				break;
			}
		} else if (this.battleState == 2 && this.replayMode == 1 && this.menuState == 1) {
			// Frames advance to at most partyCount + 5 and jump back to 6 on reaching enemyCount.
			// For example, partyCount 4 and enemyCount 9 give 6, 7, 8, then 6 again.
			if (this.infoPanelUnit < this.partyCount + 6 - 1) {
				this.infoPanelUnit++;
				if (this.infoPanelUnit == this.enemyCount) {
					this.infoPanelUnit = 6;
				}
			}
			this.posY = 1;
		}
	}

	/**
	 * Steps back one menu level. The attack target (1), the skill list (2) and the item target (4)
	 * go to the main menu. The skill targets (3 and 5) go back to the skill list. Every case puts
	 * targetIndex on the first available field unit, or 0 when there is none.
	 */
	private void resetSelection() {
		int i = 0;
		switch (this.battleMenuMode) {
		case 1:
			this.battleMenuMode = 0;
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
			this.battleMenuMode = 0;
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
			this.battleMenuMode = 2;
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
			this.battleMenuMode = 0;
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
			this.battleMenuMode = 2;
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

	/**
	 * Sends 505 with the unit id of the targeted unit. heroes[targetIndex] must exist.
	 */
	public final void requestUnitDetail() {
		this.sender.dispatchCommand(505, this.heroes[targetIndex].unitId, 0, 0, 0, 0, "", "", "", 1);
	}

	/**
	 * Requests the round after replayRound of this battle with command 559.
	 */
	final void requestNextReplayRound() {
		this.sender.dispatchCommand(559, this.battleId, this.replayRound + 1, 0, 0, 0, "", "", "", 1);
	}

	/**
	 * Confirms the current selection. The third argument of command 508 selects the action: 1
	 * attack, 2 skill with selectedSkill, 3 with useAmount, and 4, 5 and 6 from the main menu
	 * options.
	 */
	private void handleActionMenu() {
		if (this.battleState == 1 && this.screenFrame > 10) {
			// fightPhase 1 is a two-option confirmation: option 0 commits the end of turn
			// (endTurnFlag 1, fightPhase 2) and option 1 cancels back to phase 0. Phases 2 and 4
			// only set endTurnFlag. Phase 0 or -1 runs the normal menu below.
			if (this.fightPhase != 0 && this.fightPhase != -1) {
				if (this.fightPhase == 1) {
					switch (this.menuIndex) {
					case 0:
						if (this.battleState == 1 && this.battleMenuMode == 0) {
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
				} else if ((this.fightPhase == 2 || this.fightPhase == 4) && this.battleState == 1 && this.battleMenuMode == 0) {
					this.endTurnFlag = 1;
				}
			} else {
				switch (this.battleMenuMode) {
				case 0:
					switch (this.menuIndex) {
					case 0:
						// Option 0 (attack) opens field target selection instead of sending at
						// once.
						this.battleMenuMode = 1;
						break;
					case 1:
						if (this.heroSkillCount != 0) {
							this.battleMenuMode = 2;
						}
						break;
					case 2:
						// Option 2 sends action 6 for the targeted unit at once, with no target
						// step.
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 6,
								this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					case 3:
						// Option 3 requests list page 700. handleSelectedItem later returns from
						// it to battle mode 4 with the chosen value.
						this.useAmount = 0;
						this.sender.dispatchCommand(700, 0, 0, 0, 0, 0, "", "", "", 1);
						this.repaintFlag = 1;
						break;
					case 4:
						// Option 4 exists only for hero 6 and requests list page 705.
						if (this.heroIndex == 6) {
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
					// The row at index heroSkillCount is the back row and returns to the main
					// menu.
					if (this.skillIndex >= this.heroSkillCount) {
						this.battleMenuMode = 0;
						this.skillIndex = 0;
						break;
					}
					this.selectedSkill = this.heroes[this.heroIndex].skills[this.skillIndex];
					// these skills target allies, the rest target enemies
					if (this.selectedSkill != 6 && this.selectedSkill != 7 && this.selectedSkill != 15
							&& this.selectedSkill != 16 && this.selectedSkill != 18 && this.selectedSkill != 19) {
						this.battleMenuMode = 3;
						break;
					}
					// Ally skills start their target cursor on reserve row 6.
					this.battleMenuMode = 5;
					this.targetIndex = 6;
					break;
				case 3:
					this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
							this.heroes[targetIndex].unitKey, this.selectedSkill, 0, "", "", "", 1);
					break;
				case 4:
					// Action 3 is sent only once useAmount has been set by the item list. The
					// repaint happens either way.
					if (this.useAmount > 0) {
						this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 3,
								this.heroes[targetIndex].unitKey, this.useAmount, 0, "", "", "", 1);
					}
					this.repaintFlag = 1;
					break;
				case 5:
					this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
							this.heroes[targetIndex].unitKey, this.selectedSkill, 0, "", "", "", 1);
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
	 * Puts the target on the first available field unit, resets the menu and sends action 1 for
	 * that unit with fightPhase as the fifth argument. heroes must exist when no unit is
	 * available, since index 0 is used then.
	 */
	public final void resetToFirstUnit() {
		this.targetIndex = 0;
		for (int i = 0; i < 6; i++) {
			if (isHeroAvailable(i) != 0) {
				this.targetIndex = (short) i;
				break;
			}
		}
		this.battleMenuMode = 0;
		this.menuIndex = 0;
		this.repaintFlag = 1;
		this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 1,
				this.heroes[targetIndex].unitKey, 0, this.fightPhase, "", "", "", 1);
	}

	/**
	 * Routes a battle screen tap. Below y 235, outside dialog state 9, it handles replay controls
	 * or chat tabs. In state 1 it handles the command menu for the current fightPhase and
	 * battleMenuMode. Otherwise it handles the replay info panel or the dialog buttons. Handlers
	 * that break fall through to repaintFlag = 1 at the end, and those that return skip the
	 * repaint.
	 */
	private void onTouchBattle(int x, int y) {
		int areaIndex = 0;
		if (y > 235 && this.battleState != 9) {
			if (this.replayMode == 1) {
				// Four 24-pixel replay buttons at x 20, 72, 124 and 176 (y 240..252) send 560 to
				// 563 with battleId.
				if (x >= 20 && x <= 44 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(560, this.battleId, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 72 && x <= 96 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(561, this.battleId, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 124 && x <= 148 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(562, this.battleId, 0, 0, 0, 0, "", "", "", 1);
				} else if (x >= 176 && x <= 200 && y >= 240 && y <= 252) {
					this.sender.dispatchCommand(563, this.battleId, 0, 0, 0, 0, "", "", "", 1);
				}
				// page buttons: first, previous, action, next, toggle
				if (x > 23 && x < 50 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					this.sender.dispatchCommand(596, 1, this.battleId, 0, 0, 0, "", "", "", 1);
				} else if (x > 60 && x < 78 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					// The previous page never goes below 1. replayRound 1 gives 1, and replayRound 5
					// gives 4.
					this.sender.dispatchCommand(596, this.replayRound - 1 > 0 ? this.replayRound - 1 : 1, this.battleId,
							0, 0, 0, "", "", "", 1);
				} else if (x > 98 && x < 121 && y > 258 && y < 293) {
					// The middle button confirms. In menuState 1 during the replay display it also
					// requests the next round, and in menuState 2 it only sets confirmFlag.
					switch (this.menuState) {
					case 1:
						if (this.battleState == 2) {
							this.confirmFlag = 1;
							requestNextReplayRound();
							this.needsUpdate = true;
						}
						break;
					case 2:
						this.confirmFlag = 1;
						break;
					default:
						break;
					}
				} else if (x > 142 && x < 160 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					this.sender.dispatchCommand(596, this.replayRound + 1, this.battleId, 0, 0, 0, "", "", "", 1);
				} else if (x > 180 && x < 207 && y > 261 && y < 287) {
					this.viewOffset = 0;
					this.battleState = 3;
					if (this.menuState == 1) {
						this.menuState = 2;
					} else {
						this.menuState = 1;
					}
					this.needRedraw = true;
				}
				// The bottom right button 167..232 × 291..315 sends 564 with no arguments.
				if (x >= 167 && x <= 232 && y >= 291 && y <= 315) {
					this.sender.dispatchCommand(564, 0, 0, 0, 0, 0, "", "", "", 1);
				}
			} else if (x >= 118 && y >= 235 && y <= 265) {
				if (x > 205) {
					if (this.chatChannel != 0) {
						this.chatChannel = 0;
						this.needsUpdate = true;
					}
				} else if (x > 176) {
					if (this.chatChannel != 5) {
						this.chatChannel = 5;
						this.needsUpdate = true;
					}
				} else if (x > 147) {
					if (this.chatChannel != 4) {
						this.chatChannel = 4;
						this.needsUpdate = true;
					}
				} else if (this.chatChannel != 1) {
					this.chatChannel = 1;
					this.needsUpdate = true;
				}
			}
		} else {
			if (this.battleState == 1 && this.screenFrame > 10) {
				// back button in the sub menus
				if ((this.battleMenuMode == 1 || this.battleMenuMode == 2 || this.battleMenuMode == 3 || this.battleMenuMode == 4
						|| this.battleMenuMode == 5) && x < 50 && y >= 210 && y <= 235) {
					resetSelection();
					return;
				}
				if (this.fightPhase != 0 && this.fightPhase != -1) {
					if (this.fightPhase == 1) {
						// The confirmation box has a commit button at 89..154 × 105..130 and a
						// cancel button at 91..152 × 144..167. Taps elsewhere do nothing.
						if (x >= 89 && x <= 154 && y >= 105 && y <= 130) {
							if (this.battleState == 1 && this.battleMenuMode == 0) {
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
						// Phases other than 1 and 2, such as 4, turn any tap into an end-turn
						// request. In phase 2 only the button 197..236 × 212..236 reopens the
						// confirmation, and any other tap ends the turn.
						if (this.fightPhase != 2) {
							if (this.battleState == 1 && this.battleMenuMode == 0) {
								this.endTurnFlag = 1;
							}
							return;
						}
						if (x < 197 || x > 236 || y < 212 || y > 236) {
							if (this.battleState == 1 && this.battleMenuMode == 0) {
								this.endTurnFlag = 1;
							}
							return;
						}
						this.fightPhase = 1;
						this.menuIndex = 0;
					}
				} else {
					switch (this.battleMenuMode) {
					case 0:
						// Menu buttons sit in two staggered columns, 25 pixels tall: left x
						// 80..115 at y 84, 116, 148 and 180, right x 117..154 at y 100, 132 and
						// 164. A tap on a disabled button returns without a repaint.
						if (x >= 80 && x < 116 && y >= 84 && y <= 109) {
							if ((this.disabledMenuOptions & 0x1) <= 0) {
								this.menuIndex = 0;
								this.battleMenuMode = 1;
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 100 && y <= 125) {
							if ((this.disabledMenuOptions & 0x2) <= 0 && this.heroSkillCount != 0) {
								this.menuIndex = 1;
								this.battleMenuMode = 2;
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 116 && y <= 141) {
							if ((this.disabledMenuOptions & 0x4) <= 0 && this.lastHeroFlag != 0) {
								this.menuIndex = 2;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 6,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 132 && y <= 157) {
							if ((this.disabledMenuOptions & 0x8) <= 0) {
								this.menuIndex = 3;
								this.useAmount = 0;
								this.sender.dispatchCommand(700, 0, 0, 0, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 148 && y <= 173) {
							if ((this.disabledMenuOptions & 0x10) <= 0 && this.heroIndex == 6) {
								this.menuIndex = 4;
								this.sender.dispatchCommand(705, 0, 0, 0, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x > 116 && x < 155 && y >= 164 && y <= 189) {
							if ((this.disabledMenuOptions & 0x20) <= 0 && this.heroIndex == 6) {
								this.menuIndex = 5;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 4,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						if (x >= 80 && x < 116 && y >= 180 && y <= 205) {
							if ((this.disabledMenuOptions & 0x40) <= 0) {
								this.menuIndex = 6;
								this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 5,
										this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								break;
							}
							return;
						}
						// The end-turn button 199..239 × 215..236 ends at once in phase -1 and
						// opens the confirmation in phase 0.
						if (x >= 199 && x < 240 && y >= 215 && y <= 236) {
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
						// The centre box 91..149 × 111..189 confirms the current target through
						// handleActionMenu.
						if (x > 90 && y > 110 && x < 150 && y < 190) {
							handleActionMenu();
							return;
						}
						// Field unit boxes are 31 × 36 pixels from heroes[i].x and y, and need
						// slotIndex of 0 or above and hp above 0. The first tap on a unit moves
						// the cursor, and a second tap on the same unit sends action 1 (attack) or
						// 2 (skill).
						for (int i = 0; i < 6; i++) {
							if (heroes[i].slotIndex >= 0 && heroes[i].hp > 0 && x >= heroes[i].x && x <= heroes[i].x + 30
									&& y >= heroes[i].y && y <= heroes[i].y + 35) {
								if (this.targetIndex != i) {
									this.targetIndex = (short) i;
								} else if (this.battleMenuMode == 1) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 1,
											this.heroes[targetIndex].unitKey, 0, 0, "", "", "", 1);
								} else {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
											this.heroes[targetIndex].unitKey, this.selectedSkill, 0, "", "", "", 1);
								}
								this.repaintFlag = 1;
							}
						}
						return;
					case 2:
						if (x >= 82 && x <= 156 && y >= 107 && y <= 198) {
							// The bound is heroSkillCount + 1 to include the back entry, whose
							// commandId is 0. Scanning stops at the first null area or one with left
							// == 0.
							for (; areaIndex < this.heroSkillCount + 1 && this.menuHitAreas[areaIndex] != null
									&& this.menuHitAreas[areaIndex].left != 0; areaIndex++) {
								if (x >= this.menuHitAreas[areaIndex].left && x <= this.menuHitAreas[areaIndex].right
										&& y >= this.menuHitAreas[areaIndex].top && y <= this.menuHitAreas[areaIndex].bottom) {
									if (this.menuHitAreas[areaIndex].commandId == 0) {
										this.battleMenuMode = 0;
										this.skillIndex = 0;
										return;
									}
									this.selectedSkill = (short) this.menuHitAreas[areaIndex].commandId;
									if (this.selectedSkill != 6 && this.selectedSkill != 7 && this.selectedSkill != 15
											&& this.selectedSkill != 16 && this.selectedSkill != 18 && this.selectedSkill != 19) {
										this.battleMenuMode = 3;
										return;
									}
									this.battleMenuMode = 5;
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
						// Reserve rows 6 to 9. Row 6 counts even when unavailable, and a single
						// tap sends the command at once.
						for (int i = 6; i < 10; i++) {
							if (heroes[i].slotIndex >= 0 && (isHeroAvailable(i) != 0 || i == 6) && x >= heroes[i].x
									&& x <= heroes[i].x + 30 && y >= heroes[i].y && y <= heroes[i].y + 35) {
								if (this.battleMenuMode == 4 && this.useAmount > 0) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 3,
											this.heroes[targetIndex].unitKey, this.useAmount, 0, "", "", "", 1);
								} else if (this.battleMenuMode == 5) {
									this.targetIndex = (short) i;
									this.sender.dispatchCommand(508, this.heroes[targetIndex].unitId, 2,
											this.heroes[targetIndex].unitKey, this.selectedSkill, 0, "", "", "", 1);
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
				// In the replay display each tap that lies inside an info area selects that area's
				// unit. The loop does not break, so the last matching area wins.
				if (this.battleState == 2 && this.menuState == 1 && this.replayMode == 1) {
					for (int i = 0; i < 10; i++) {
						if (x > this.unitInfoAreas[i].left && x < this.unitInfoAreas[i].right
								&& y > this.unitInfoAreas[i].top && y < this.unitInfoAreas[i].bottom) {
							this.infoPanelUnit = this.unitInfoAreas[i].index;
							this.posY = 1;
						}
					}
					return;
				}
				// Dialog taps are ignored until screenFrame passes 20.
				if (this.battleState != 9 || this.screenFrame <= 20) {
					return;
				}
				if (this.dialogIndex < this.dialogCount) {
					int length = this.dialogTexts[this.dialogIndex].length;
					String entryText = "";
					if (length < 3) {
						entryText = new String(this.dialogTexts[this.dialogIndex]);
					}
					if (this.hasTicket != 0 && length < 3 && entryText.equals("1")) {
						showChoicePopup(LogicConstants.encodedText205, LogicConstants.encodedText205, 595,
								this.battleId, 1);
						this.dialogIndex++;
						this.needRedraw = true;
						return;
					}
					if (length < 3 && entryText.equals("1")) {
						showChoicePopup(LogicConstants.encodedText208, LogicConstants.encodedText81, 4168, 0, 0);
						this.dialogIndex++;
						this.needRedraw = true;
						return;
					}
					// During the dialog, a tap on the left or right button only records the intent
					// (state 1). The command follows once the dialog texts run out.
					if (x >= 0 && x <= 76 && y >= 291 && y <= 320 && this.leftEnabled == 1) {
						this.leftState = 1;
					} else if (x >= 164 && x <= 240 && y >= 291 && y <= 320 && this.payAmount > 0
							&& this.drawPhase == 1) {
						this.rightState = 1;
					}
					showPopup(this.dialogTexts[this.dialogIndex]);
					this.dialogIndex++;
					return;
				}
				// && binds tighter than ||, so a recorded left intent sends 4168 on any tap, and
				// the left button itself needs leftEnabled 1.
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

    /**
     * Cycles the main menu rows 0 to 3, wrapping from 3 to 0.
     */
    private void nextMainMenuRow() {
        if (actionType < 3) actionType++;
        else actionType = 0;
        needRedraw = true;
    }

    // Runs the action chosen by actionType; logs in with the newest saved account if any
    private void runMainMenuRow() {
        if (actionType == 0) {
            resetPageState();
            userName = "";
            password = "";
            // The newest saved account wins: savedNameC with savedPasswordC, then savedNameB with
            // savedPasswordB, then savedNameA with savedPasswordA.
            if (savedNameC != null)      { userName = savedNameC; password = savedPasswordC; }
            else if (savedNameB != null) { userName = savedNameB; password = savedPasswordB; }
            else if (savedNameA != null) { userName = savedNameA; password = savedPasswordA; }
            else {
                // For example, a 24,117,248-byte heap gives 23,552 KiB. Without a saved account,
                // command 7 sends this value with the client version.
                int heapKiB = (int)(Runtime.getRuntime().totalMemory()/1024);
                sender.dispatchCommand(7, 0, 0, 0, heapKiB, LogicConstants.clientVersion,
                        "", "", "", 1);
                return;
            }
            sender.dispatchCommand(2, 0, 0, 0, 0, LogicConstants.clientVersion,
                    userName, password, "", 1);
            // The wait counter restarts once the login has been sent.
            waitCounter = 0;
        } else if (actionType == 1) {
            setState(2);
        } else if (actionType == 2) {
            userName = "";
            password = "";
            setState(6);
        } else if (actionType == 3) {
            // Row 3 stops the canvas.
            gameCanvas.stopped = true;
        }
    }

    // Posts message 81 to the activity handler
    private static void notifyActivity() {
        // Message 81 goes to the activity's static handler.
        Message m = new Message();
        m.what = 81;
        LwsgActivity.messageHandler.sendMessage(m);
    }
    /**
     * Sends the same login command 2 as runMainMenuRow, using the current userName and password.
     */
    private void sendLogin() { sender.dispatchCommand(2, 0, 0, 0, 0, LogicConstants.clientVersion, userName, password, "", 1); }

    // Change-password page input handling
    private void onTouchChangePassword(int x, int y) {
        // With clientVersion 2024 or 2097, touches on this page are ignored.
        if (LogicConstants.clientVersion == 2024 || LogicConstants.clientVersion == 2097) return;
        // Three input rows 17 pixels tall at y 38, 55 and 72, between x 64 and 211. Each opens a
        // dialog and records the row, so handleInput knows which field the text fills.
        if (x>=64&&x<=211&&y>=38-0&&y<=54-0)
        {
            inputField=6;
            showInputDialog("账号", 1);
            changePasswordRow=0;
        }
        if (x>=64&&x<=211&&y>=55-0&&y<=71-0)
        {
            inputField=7;
            showInputDialog("密码", 1);
            changePasswordRow=1;
        }
        if (x>=64&&x<=211&&y>=72-0&&y<=88-0)
        {
            inputField=5;
            showInputDialog("密码", 1);
            changePasswordRow=2;
        }
        // The submit button x 75..168, y 230..254 sends 9 with the three strings as they stand.
        if (x>=75&&x<(75+94)&&y>=230&&y<=254)
        {
            changePasswordRow=3;
            sender.dispatchCommand(9, 0, 0, 0, 0, 0, userName, password, newPassword, 1);
        }
        if (x>=10&&x<=75&&y>=290&&y<=314)
        {
            // setState runs while changePasswordRow is 4, and the index goes back to 0 afterwards.
            changePasswordRow=4;
            setState(2);
            changePasswordRow=0;
        }
    }

    // Register page input handling
    private void onTouchRegister(int x, int y) {
        // The two rows at x 88..235 open the text dialog. actionType tells handleInput on screen 6
        // whether the text is the account (0) or the password (1).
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
            // Command 6 carries the heap size in KiB, measured the same way as in runMainMenuRow.
            int heapKiB=(int)(Runtime.getRuntime().totalMemory()/1024);
            sender.dispatchCommand(6,0,0,0,heapKiB,LogicConstants.clientVersion,userName,password,"",1);
            actionType=2;
            screenFrame=0;
            needRedraw=true;
        }
        // The back button x 10..74, y 290..314 returns to the main menu 20 on row 0.
        if (x>=10&&x<75&&y>=290&&y<=314) {
            needRedraw=true;
            setState(20);
            actionType=0;screenFrame=0;
        }
    }

    // Login page input handling
    private void onTouchLogin(int x, int y) {
        // yy is 30 only when clientVersion is 100, and each upper row is shifted down by half of it.
        // For example, the account row 38..54 becomes 53..69. The bottom buttons at 290..314 never
        // shift.
        int yy = LogicConstants.clientVersion == 100?30:0;
        if (x>=44&&x<175&&y>=38+yy/2&&y<=54+yy/2) { // 按钮区域
            inputField=6;
            showInputDialog("账号", 1);
            loginRow=0;
        } if (x>=175&&x<=191&&y>=38+yy/2&&y<=54+yy/2) { // 按钮区域
            savedAccountRow=0;
            loginRow=1;
            setState(12);
        } if (x>=44&&x<=191&&y>=60+yy/2&&y<=91+yy/2) {//密码
            inputField=7;
            showInputDialog("密码", 1);
            loginRow=2;
        } if (x>75&&x<(170)&&y>=210+yy/2&&y<=234+yy/2) { // 按钮区域
            needRedraw=true;
            loginRow=3;
            sender.dispatchCommand(2, 0, 0, 0, 0, LogicConstants.clientVersion, userName, password, "", 1);
        } if (x>160&&x<235&&y>=290&&y<=314)  // 按钮区域
        {
            needRedraw=true;
            changePasswordRow=0;
            // The bottom right button x 161..234 opens change-password screen 9 on row 0.
            setState(9);
        } if (x>10&&x<75&&y>=290&&y<=314) {  // 按钮区域
            needRedraw=true;
            setState(20);
        }
    }

    // Saved account selection page input handling
    private void onTouchSavedAccounts(int x, int y) {
        int yy = LogicConstants.clientVersion == 100?30:0;
        // The number of rows follows which saved values are set: three when savedNameC is set, two when
        // savedPasswordB is set, one when savedPasswordA is set. Row 0 always holds the newest account.
        if (savedNameC != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                savedAccountRow=0;
                needRedraw=true;
                userName = savedNameC;
                password = savedPasswordC;
            } else if(x>=44&&x<=191&&y>=60+yy/2&&y<=76+yy/2) {
                savedAccountRow=1;
                needRedraw=true;
                userName = savedNameB;
                password = savedPasswordB;
            } else if (x>=44&&x<=191&&y>=76+yy/2&&y<=91+yy/2) {
                savedAccountRow=2;
                needRedraw=true;
                userName = savedNameA;
                password = savedPasswordA;
            }
        } else if (savedPasswordB != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                savedAccountRow=0;
                needRedraw=true;
                userName = savedNameB;
                password = savedPasswordB;
            } else if(x>=44&&x<=191&&y>=60+yy/2&&y<=76+yy/2) {
                savedAccountRow=1;
                needRedraw=true;
                userName = savedNameA;
                password = savedPasswordA;
            }
        } else if (savedPasswordA != null) {
            if(x>=44&&x<191&&y>=44+yy/2&&y<=60+yy/2) {
                savedAccountRow=0;
                needRedraw=true;
                userName = savedNameA;
                password = savedPasswordA;
            }
        }
        // Any tap, on a row or not, returns to login screen 2.
        setState(2);
    }

    // Quick slot dispatch: sends command based on quickSlots[selectedSlot] config
    private void activateSlot() {
        // Slots 11, 10, 2 and 9 each have a fallback when their command is not positive. Every
        // other slot sends whatever command it holds.
        if (selectedSlot == 11) {
            if (quickSlots[selectedSlot].command > 0)
                sender.dispatchCommand(quickSlots[selectedSlot].command, quickSlots[selectedSlot].arg1, quickSlots[selectedSlot].arg2,
                        quickSlots[selectedSlot].arg3, quickSlots[selectedSlot].arg4, quickSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // Slot 11 without a command opens the speak dialog, or the chat screen when
                // channel 0 is shown.
                if (chatChannel != 0)
                    showInputDialog("发言", 1);
                else setState(LogicConstants.chatStage);
            }
        } else if (selectedSlot == 10) {
            if (quickSlots[selectedSlot].command > 0)
                sender.dispatchCommand(quickSlots[selectedSlot].command, quickSlots[selectedSlot].arg1, quickSlots[selectedSlot].arg2,
                        quickSlots[selectedSlot].arg3, quickSlots[selectedSlot].arg4, quickSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // Slot 10 without a command steps the channel 0 → 1 → 4 → 5 → 0 and returns to
                // screen 1.
                switch (chatChannel) {
                    case 0:
                        chatChannel = 1;
                        break;
                    case 1:
                        chatChannel = 4;
                        break;
                    case 4:
                        chatChannel = 5;
                        break;
                    case 5:
                        chatChannel = 0;
                        break;
                }
                needsUpdate = true;
                setState(1);
            }
        } else if (selectedSlot == 2) {
            if (quickSlots[selectedSlot].command > 0)
                sender.dispatchCommand(quickSlots[selectedSlot].command, quickSlots[selectedSlot].arg1, quickSlots[selectedSlot].arg2,
                        quickSlots[selectedSlot].arg3, quickSlots[selectedSlot].arg4, quickSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // Slot 2 without a command runs the footer action if one is set, else opens
                // LogicConstants.emptyFooterStage.
                if (footerAction > 0)
                    handleFooterAction();
                else setState(LogicConstants.emptyFooterStage);
            }
        } else if (selectedSlot == 9) {
            if (quickSlots[selectedSlot].command > 0)
                sender.dispatchCommand(quickSlots[selectedSlot].command, quickSlots[selectedSlot].arg1, quickSlots[selectedSlot].arg2,
                        quickSlots[selectedSlot].arg3, quickSlots[selectedSlot].arg4, quickSlots[selectedSlot].arg5,
                        "", "", "", 1);
            else {
                // slideY and layoutDone are reset before stage 65 is shown.
                slideY = 235;
                layoutDone = 0;
                setState(LogicConstants.chatStage);
            }
        } else {
            sender.dispatchCommand(quickSlots[selectedSlot].command, quickSlots[selectedSlot].arg1, quickSlots[selectedSlot].arg2,
                    quickSlots[selectedSlot].arg3, quickSlots[selectedSlot].arg4, quickSlots[selectedSlot].arg5,
                    "", "", "", 1);
        }
    }

    // Grid click -> select slot
    private void onTouchQuickSlots(int x, int y) {
        // A 3 × 4 grid with columns x 35..85, 95..145 and 155..205 and rows y 87..107, 117..137,
        // 147..167 and 177..197, where slot = row × 3 + column. For example, tap (100, 150) is row
        // 2, column 1, so slot 7.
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
        // The back button 24..91 × 210..236 returns to screen 1, tested separately from the grid.
        if (x >= 24 && x <= 91 && y >= 210 && y <= 236) {
            setState(1);
        }
    }


    // Quick slot dispatch based on slot index data

    private void activateHotkeySlot(int slot) {
        // Matches activateSlot for slots 11, 10 and 2, but slot 9 has no fallback here and always
        // sends its command.
        if (slot == 11) {
            if (hotkeySlots[slot].command > 0)
                sender.dispatchCommand(hotkeySlots[slot].command, hotkeySlots[slot].arg1, hotkeySlots[slot].arg2,
                        hotkeySlots[slot].arg3, hotkeySlots[slot].arg4, hotkeySlots[slot].arg5,
                        "", "", "", 1);
            else {

                if (chatChannel != 0) showInputDialog("发言", 1);
                else setState(LogicConstants.chatStage);
            }
        } else if (slot == 10) {
            if (hotkeySlots[slot].command > 0)
                sender.dispatchCommand(hotkeySlots[slot].command, hotkeySlots[slot].arg1, hotkeySlots[slot].arg2,
                        hotkeySlots[slot].arg3, hotkeySlots[slot].arg4, hotkeySlots[slot].arg5,
                        "", "", "", 1);
            else {
                switch (chatChannel) {
                    case 0:
                        chatChannel = 1;
                        break;
                    case 1:
                        chatChannel = 4;
                        break;
                    case 4:
                        chatChannel = 5;
                        break;
                    case 5:
                        chatChannel = 0;
                        break;
                }
                needsUpdate = true;
                setState(1);
            }

        } else if (slot == 2) {
            if (hotkeySlots[slot].command > 0)
                sender.dispatchCommand(hotkeySlots[slot].command, hotkeySlots[slot].arg1, hotkeySlots[slot].arg2,
                        hotkeySlots[slot].arg3, hotkeySlots[slot].arg4, hotkeySlots[slot].arg5,
                        "", "", "", 1);
            else {
                if (footerAction > 0)
                    handleFooterAction();
                else setState(LogicConstants.emptyFooterStage);
            }
        } else {
            sender.dispatchCommand(hotkeySlots[slot].command, hotkeySlots[slot].arg1, hotkeySlots[slot].arg2,
                    hotkeySlots[slot].arg3, hotkeySlots[slot].arg4, hotkeySlots[slot].arg5,
                    "", "", "", 1);
        }
    }


    private void handleCardSlot(int index) {
        // Dispatches only in scene 1411 at rankCu 3 for an entry of level 50 or more; otherwise the
        // touch does nothing. The index must lie within 0..299 and point to a filled entry.
        if (currentPage == 1411 && rankCu == 3 && entries[index].level >= 50) {
            sender.dispatchCommand(entries[index].commandId, entries[index].commandArg1, entries[index].commandArg2, entries[index].commandArg3, entries[index].commandArg4, entries[index].commandArg5, "", "", "", 1);
        }
    }

    // Handles a key press for the current screen.
    final void onKeyPressed(int keyCode) {
        // While awaitingReply is set, every key is dropped. After that, an open overlay (popupKind != 0)
        // takes priority over a pending flag, and the pending flag takes priority over the
        // per-screen handling chosen by inputType. Changing this order changes which layer
        // consumes a key.
        if (!this.awaitingReply) {
            if (this.popupKind != 0) {
                // The overlay ignores keys until popupShownHeight has reached popupHeight, so an overlay that
                // is still scrolling in cannot be answered early.
                if (this.popupShownHeight >= this.popupHeight) {
                    // Overlay kinds 1 and 9 have no choices: any key closes them through
                    // closePopup.
                    if (this.popupKind != 1 && this.popupKind != 9) {
                        switch (keyCode) {
                            // Key 1 picks choice 0 and then confirms at once. On kind 2 this
                            // always closes the overlay, and on kind 3 it always sends the
                            // alternate command built from popupAltCommand and the popupAltArg fields.
                            case 1:
                                this.popupChoice = 0;
                                this.popupDrawn = 0;
                                // Kind 5 has a single button. It sends the primary command only
                                // when popupCommand is positive and otherwise just closes. Both soft
                                // keys and key 23 behave the same way here.
                                if (this.popupKind == 5) {
                                    if (this.popupCommand > 0) {
                                        // popupCommandSent marks that the overlay's request has gone
                                        // out. The overlay itself is not closed on this path.
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    closePopup();
                                    break;
                                }
                                if (this.popupKind == 2) {
                                    if (this.popupChoice == 0) {
                                        closePopup();
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                    break;
                                }
                                if (this.popupKind == 3) {
                                    if (this.popupChoice == 0) {
                                        this.sender.dispatchCommand(this.popupAltCommand, this.popupAltArg1, this.popupAltArg2, this.popupAltArg3, this.popupAltArg4, this.popupAltArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                }
                                break;
                            // Key 2 picks choice 1 and then confirms at once, so on kinds 2 and 3
                            // it always sends the primary command built from popupCommand and the arg
                            // fields.
                            case 2:
                                this.popupChoice = 1;
                                this.popupDrawn = 0;
                                if (this.popupKind == 5) {
                                    if (this.popupCommand > 0) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    closePopup();
                                    break;
                                }
                                if (this.popupKind == 2) {
                                    if (this.popupChoice == 0) {
                                        closePopup();
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                    break;
                                }
                                if (this.popupKind == 3) {
                                    if (this.popupChoice == 0) {
                                        this.sender.dispatchCommand(this.popupAltCommand, this.popupAltArg1, this.popupAltArg2, this.popupAltArg3, this.popupAltArg4, this.popupAltArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                }
                                break;
                            // Keys 21 and 22 only move the highlight between the two choices. Key
                            // 23 then confirms whichever choice popupChoice holds.
                            case 21:
                                this.popupChoice = 0;
                                this.popupDrawn = 0;
                                break;
                            case 22:
                                this.popupChoice = 1;
                                this.popupDrawn = 0;
                                break;
                            case 23:
                                if (this.popupKind == 5) {
                                    if (this.popupCommand > 0) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    closePopup();
                                    break;
                                }
                                if (this.popupKind == 2) {
                                    if (this.popupChoice == 0) {
                                        closePopup();
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                    break;
                                }
                                if (this.popupKind == 3) {
                                    if (this.popupChoice == 0) {
                                        this.sender.dispatchCommand(this.popupAltCommand, this.popupAltArg1, this.popupAltArg2, this.popupAltArg3, this.popupAltArg4, this.popupAltArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                        break;
                                    }
                                    if (this.popupChoice == 1) {
                                        this.sender.dispatchCommand(this.popupCommand, this.popupArg1, this.popupArg2, this.popupArg3, this.popupArg4, this.popupArg5, "", "", "", 1);
                                        this.popupCommandSent = 1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        closePopup();
                    }
                }
            } else if (LogicConstants.tableShown == 1) {
                // While the table is shown, any key only dismisses it.
                LogicConstants.tableShown = 0;
                this.needRedraw = true;
                this.needsUpdate = true;
            } else if (this.inputType == 0) {
                // On start screen 0 any key opens the main menu 20 on its first row.
                setState(20);
                this.actionType = 0;
                this.screenFrame = 0;
                this.slideInY = 0;
            } else if (this.inputType == 6) {
                // Register screen 6: key 1 goes back to the main menu, 12 and 23 act on row
                // actionType, and 19 and 20 move within rows 0 to 2.
                switch (keyCode) {
                    case 1:
                        this.needRedraw = true;
                        setState(20);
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
                            // The last row submits command 6 with whatever userName and password
                            // currently hold, even if they are empty.
                            this.sender.dispatchCommand(6, 0, 0, 0, 0, LogicConstants.clientVersion, this.userName, this.password, "", 1);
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
                // On screen 7 every key sends the login command again with the current name and
                // password.
                sendLogin();
            } else if (this.inputType == 2) {
                // Login screen 2: key 1 goes back, key 2 opens change-password, 12 and 23 act on
                // selectedSlot, and 19 and 20 move within 0 to 3.
                switch (keyCode) {
                    case 1:
                        this.needRedraw = true;
                        setState(20);
                        break;
                    case 2:
                        this.needRedraw = true;
                        this.changePasswordRow = 0;
                        setState(9);
                        break;
                    case 12:
                    case 23:
                        if (this.selectedSlot == 0) {
                            // keyDialogField is set before the input dialog opens and tells the two
                            // text-entry rows apart.
                            this.keyDialogField = 6;
                            showInputDialog("\u8d26\u53f7", 1);
                        }
                        if (this.selectedSlot == 1) {
                            this.savedAccountRow = 0;
                            setState(12);
                        }
                        if (this.selectedSlot == 2) {
                            this.keyDialogField = 7;
                            showInputDialog("\u5bc6\u7801", 1);
                        }
                        if (this.selectedSlot == 3) {
                            this.needRedraw = true;
                            this.sender.dispatchCommand(2, 0, 0, 0, 0, LogicConstants.clientVersion, this.userName, this.password, "", 1);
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
                        setState(2);
                        this.selectedSlot = 0;
                        break;
                    case 12:
                    case 23:
                        // When clientVersion is 2024 or 2097, confirm and up/down do nothing on this
                        // screen, leaving key 1 (back to screen 2) as the only working key.
                        if (LogicConstants.clientVersion != 2024 && LogicConstants.clientVersion != 2097) {
                            if (this.changePasswordRow == 0) {
                                this.keyDialogField = 6;
                                showInputDialog("\u8d26\u53f7", 1);
                            }
                            if (this.changePasswordRow == 1) {
                                this.keyDialogField = 7;
                                showInputDialog("\u5bc6\u7801", 1);
                            }
                            // Rows 1 and 2 open the dialog with the same prompt. Only keyDialogField (7 or
                            // 5) tells them apart.
                            if (this.changePasswordRow == 2) {
                                this.keyDialogField = 5;
                                showInputDialog("\u5bc6\u7801", 1);
                            }
                            if (this.changePasswordRow == 3) {
                                // Command 9 is the one request on these forms that carries a third
                                // string, newPassword.
                                this.sender.dispatchCommand(9, 0, 0, 0, 0, 0, this.userName, this.password, this.newPassword, 1);
                            }
                        }
                        break;
                    case 19:
                        if (LogicConstants.clientVersion != 2024 && LogicConstants.clientVersion != 2097 && this.changePasswordRow > 0) {
                            this.changePasswordRow--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        if (LogicConstants.clientVersion != 2024 && LogicConstants.clientVersion != 2097 && this.changePasswordRow < 3) {
                            this.changePasswordRow++;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 12) {
                // Saved-account screen 12: 12 and 23 take the pair shown on savedAccountRow, and
                // 19 and 20 move between rows.
                switch (keyCode) {
                    case 12:
                    case 23:
                        if (this.savedNameC != null) {
                            if (this.savedAccountRow == 0) {
                                this.needRedraw = true;
                                this.userName = this.savedNameC;
                                this.password = this.savedPasswordC;
                            } else if (this.savedAccountRow == 1) {
                                this.needRedraw = true;
                                this.userName = this.savedNameB;
                                this.password = this.savedPasswordB;
                            } else if (this.savedAccountRow == 2) {
                                this.needRedraw = true;
                                this.userName = this.savedNameA;
                                this.password = this.savedPasswordA;
                            }
                        } else if (this.savedPasswordB != null) {
                            if (this.savedAccountRow == 0) {
                                this.needRedraw = true;
                                this.userName = this.savedNameB;
                                this.password = this.savedPasswordB;
                            } else if (this.savedAccountRow == 1) {
                                this.needRedraw = true;
                                this.userName = this.savedNameA;
                                this.password = this.savedPasswordA;
                            }
                        } else if (this.savedPasswordA != null && this.savedAccountRow == 0) {
                            this.needRedraw = true;
                            this.userName = this.savedNameA;
                            this.password = this.savedPasswordA;
                        }
                        // Confirm always returns to screen 2, even if no pair matched the page and
                        // userName and password were left unchanged.
                        setState(2);
                        break;
                    case 19:
                        if (this.savedAccountRow > 0) {
                            this.savedAccountRow--;
                            this.needRedraw = true;
                        }
                        break;
                    case 20:
                        // The page count is 3 when savedPasswordC is set, 2 when only savedPasswordB
                        // is set, and 1 otherwise. For example, with savedPasswordB set but
                        // savedPasswordC null, key 20 moves from page 0 to page 1 and then stops.
                        if (this.savedPasswordC != null) {
                            if (this.savedAccountRow < 2) {
                                this.savedAccountRow++;
                                this.needRedraw = true;
                            }
                            break;
                        }
                        if (this.savedPasswordB != null) {
                            if (this.savedAccountRow <= 0) {
                                this.savedAccountRow++;
                                this.needRedraw = true;
                            }
                            break;
                        }
                        // With a single saved pair the row stays 0, and only a redraw is
                        // requested.
                        if (this.savedAccountRow == 0) {
                            this.savedAccountRow = 0;
                            this.needRedraw = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (this.inputType == 95 && this.battleState == 9 && this.screenFrame > 20) {
                if (this.dialogIndex < this.dialogCount) {
                    // Entries shorter than 3 bytes are decoded as text using the platform default
                    // charset and checked against the markers "1" and "2". Longer entries are
                    // never decoded and always go to showPopup.
                    int textLength = this.dialogTexts[this.dialogIndex].length;
                    String entryText = "";
                    if (textLength < 3) {
                        entryText = new String(this.dialogTexts[this.dialogIndex]);
                    }
                    // Marker "1" loads the ticket script only when hasTicket is nonzero. Without a
                    // ticket, that entry falls to the last branch and is passed to showPopup as
                    // is.
                    if (this.hasTicket != 0 && textLength < 3 && entryText.equals("1")) {
                        showChoicePopup(LogicConstants.encodedText205, LogicConstants.encodedText205, 595, this.battleId, 1);
                        this.needRedraw = true;
                        this.dialogIndex++;
                    } else if (textLength < 3 && entryText.equals("2")) {
                        showChoicePopup(LogicConstants.encodedText208, LogicConstants.encodedText81, 4168, 0, 0);
                        this.needRedraw = true;
                        this.dialogIndex++;
                    } else {
                        // Only on a plain entry can a soft key record an intent: key 1 sets
                        // leftState to 1 when leftEnabled is 1, and key 2 sets rightState to 1 when
                        // a rematch price is set in draw phase 1. These values are read once the
                        // entries run out.
                        if (1 == keyCode && this.leftEnabled == 1) {
                            this.leftState = 1;
                        } else if (2 == keyCode && this.payAmount > 0 && this.drawPhase == 1) {
                            this.rightState = 1;
                        }
                        showPopup(this.dialogTexts[this.dialogIndex]);
                        this.dialogIndex++;
                    }
                } else {
                    switch (keyCode) {
                        case 1:
                            // Key 1 sends 4168 when leftEnabled is 1 or a left intent was recorded, and
                            // then sets leftState to 2. Otherwise it sends 100, unless either side
                            // is already at 2; in that case both sides are reset to -1 and nothing
                            // is sent.
                            if (this.leftEnabled != 1 && this.leftState != 1) {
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
                            // && binds tighter than ||, so this reads as (payAmount > 0 and
                            // drawPhase == 1) or rightState == 1. Command 500 carries payAmount as
                            // its first argument.
                            if (this.payAmount > 0 && this.drawPhase == 1 || this.rightState == 1) {
                                this.actionType = 3;
                                this.sender.dispatchCommand(500, this.payAmount, 0, 0, 0, 0, "", "", "", 1);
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
                // When tutorialMode is 2 on screen 1, the keys are restricted. Until currentTab
                // equals tutorialTab, only 21 and 22 are accepted; after that, only 19, 20 and
                // 23. Any other key sets refusalBlink to 10 and returns before any handling.
                if (this.inputType == 1 && this.tutorialMode == 2) {
                    if (this.currentTab != this.tutorialTab) {
                        if (keyCode != 21 && keyCode != 22) {
                            this.refusalBlink = 10;
                            return;
                        }
                    } else if (keyCode != 19 && keyCode != 20 && keyCode != 23) {
                        this.refusalBlink = 10;
                        return;
                    }
                } else if (this.inputType == 1 && this.tutorialMode == 1 && this.currentTab == this.tutorialTab) {
                    this.tutorialMode = 0;
                    this.needRedraw = true;
                }
                // Key 1 opens the quick slots from screen 1, requests chat history on 65, steps
                // back a battle menu level on 95 and returns from 198 to screen 1.
                switch (keyCode) {
                    case 1:
                        switch (this.inputType) {
                            case 1:
                                setState(198);
                                break;
                            case 65:
                                if (this.inputType == 65) {
                                    this.sender.dispatchCommand(66, this.chatChannel, 0, 0, 0, 0, "", "", "", 0);
                                    this.chatLoading = 1;
                                    this.needsUpdate = true;
                                }
                                break;
                            case 95:
                                resetSelection();
                                break;
                            case 198:
                                setState(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.inputType) {
                            case 1:
                                if (this.chatChannel != 0) {
                                    showInputDialog("\u53d1\u8a00", 1);
                                }
                                break;
                            case 30:
                                // Key 2 leaves the zone list, the creation screen and the role
                                // list for start screen 0.
                                setState(0);
                                break;
                            case 50:
                                setState(0);
                                break;
                            case 60:
                                setState(0);
                                break;
                            case 65:
                                if (this.modeFlag2 == 2) {
                                    this.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                                }
                                onSwipeUp();
                                break;
                            case 95:
                                // While replayMode is 1, key 2 only sends 564 and skips the
                                // fight-phase logic below.
                                if (this.replayMode == 1) {
                                    this.sender.dispatchCommand(564, 0, 0, 0, 0, 0, "", "", "", 1);
                                    break;
                                }
                                // This reads as (battleState 1 and battleMenuMode 0 and fightPhase 0 or
                                // -1) or fightPhase 2. With fightPhase 2 the outer test passes,
                                // but neither inner branch matches, so the key has no effect.
                                if (this.battleState == 1 && this.battleMenuMode == 0 && (this.fightPhase == 0 || this.fightPhase == -1) || this.fightPhase == 2) {
                                    if (this.fightPhase == 0) {
                                        this.fightPhase = 1;
                                        this.menuIndex = 0;
                                        this.dirty = 1;
                                    } else if (this.fightPhase == -1) {
                                        this.endTurnFlag = 1;
                                    }
                                }
                                break;
                            case 110:
                            case 310:
                                goBack();
                                break;
                            case 205:
                                // Talk 2403 cannot be closed with key 2.
                                if (this.talkId != 2403) {
                                    closeTalk();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        if (this.inputType == 1) {
                            // chatChannel cycles 0 → 1 → 4 → 5 → 0. Any other value is left
                            // unchanged, but an update is still requested.
                            switch (this.chatChannel) {
                                case 0:
                                    this.chatChannel = 1;
                                    break;
                                case 1:
                                    this.chatChannel = 4;
                                    break;
                                case 4:
                                    this.chatChannel = 5;
                                    break;
                                case 5:
                                    this.chatChannel = 0;
                                    break;
                                default:
                                    break;
                            }
                            this.needsUpdate = true;
                            break;
                        }
                        if (this.inputType == 65) {
                            // On the chat screen key 7 requests history for the current channel
                            // without marking chat as loading.
                            this.sender.dispatchCommand(66, this.chatChannel, 0, 0, 0, 0, "", "", "", 0);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 10;
                            activateSlot();
                        }
                        break;
                    // Keys 8 to 18 act as numbered shortcuts, mapped differently on each screen.
                    // On screen 1, key 8 → slot 0 through key 16 → slot 8, and key 18 → slot 11;
                    // key 17 opens screen 65 instead. On screen 198, key 8 → selectedSlot 0 through
                    // key 17 → 9, key 7 → 10 and key 18 → 11. On screens 110 and 310, card slots
                    // skip 7 and 11.
                    case 8:
                        if (this.inputType == 1) {
                            // actionType -8 is set before hotkey slot 0 runs on screen 1.
                            this.actionType = -8;
                            activateHotkeySlot(0);
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.replayMode == 1) {
                                this.sender.dispatchCommand(560, this.battleId, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 0;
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
                            if (this.replayMode == 1) {
                                this.sender.dispatchCommand(561, this.battleId, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 1) {
                            activateHotkeySlot(1);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 1;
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
                            activateHotkeySlot(2);
                            break;
                        }
                        // Card slot 6 is reachable only when currentPage is 1411. Otherwise key 10 on
                        // screens 110 and 310 clears the selection and calls returnToBattle.
                        if (this.currentPage == 1411 && (this.inputType == 110 || this.inputType == 310)) {
                            handleCardSlot(6);
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            if (this.inputType == 95) {
                                if (this.replayMode == 1) {
                                    this.sender.dispatchCommand(562, this.battleId, 0, 0, 0, 0, "", "", "", 1);
                                }
                                break;
                            }
                            if (this.inputType == 198) {
                                this.selectedSlot = 2;
                                activateSlot();
                            }
                            break;
                        }
                        this.selectedIndex = -1;
                        returnToBattle();
                        break;
                    case 11:
                        if (this.inputType == 95) {
                            if (this.replayMode == 1) {
                                this.sender.dispatchCommand(563, this.battleId, 0, 0, 0, 0, "", "", "", 1);
                            }
                            break;
                        }
                        if (this.inputType == 1) {
                            activateHotkeySlot(3);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 3;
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
                            this.selectedSlot = 4;
                            activateSlot();
                            break;
                        }
                        if (this.inputType == 1) {
                            activateHotkeySlot(4);
                            break;
                        }
                        if (this.inputType == 95) {
                            // On battle screen 95, key 12 ends the turn at once, whatever menu is
                            // open.
                            this.endTurnFlag = 1;
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(9);
                        break;
                    case 13:
                        if (this.inputType == 1) {
                            activateHotkeySlot(5);
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 5;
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
                            if (this.replayMode == 1) {
                                this.backdropMode = 0;
                                this.battleState = 3;
                                // The requested index is replayRound - 1 but never below 1. For
                                // example, replayRound 5 asks for 4, and replayRound 1 or 0 asks for 1.
                                // Keys 14 and 21 share this request, keys 16 and 22 ask for
                                // replayRound + 1, and key 17 always asks for 1.
                                this.sender.dispatchCommand(596, this.replayRound - 1 > 0 ? this.replayRound - 1 : 1, this.battleId, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 6;
                            activateSlot();
                            break;
                        }
                        if (this.inputType == 1) {
                            activateHotkeySlot(6);
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            break;
                        }
                        handleCardSlot(12);
                        break;
                    case 15:
                        if (this.inputType == 198) {
                            this.selectedSlot = 7;
                            activateSlot();
                            break;
                        }
                        if (this.inputType != 110 && this.inputType != 310) {
                            if (this.inputType == 1) {
                                activateHotkeySlot(7);
                            }
                            break;
                        }
                        // Card slot 13 needs currentPage 1411 with layoutDone 3. Otherwise key 15 enters
                        // the map, except when currentPage is 700, 705, 561 or 562, where it does
                        // nothing.
                        if (this.currentPage == 1411 && this.layoutDone == 3) {
                            handleCardSlot(13);
                            break;
                        }
                        if (this.currentPage != 700 && this.currentPage != 705 && this.currentPage != 561 && this.currentPage != 562) {
                            enterMap();
                            this.selectedIndex = -1;
                        }
                        break;
                    case 16:
                        if (this.inputType == 1) {
                            // actionType -5 is set before hotkey slot 8 runs on screen 1.
                            this.actionType = -5;
                            activateHotkeySlot(8);
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.replayMode == 1) {
                                this.backdropMode = 0;
                                this.battleState = 3;
                                this.sender.dispatchCommand(596, this.replayRound + 1, this.battleId, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 8;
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
                            // slideY and lastAction are reset before screen 65 is shown, so the
                            // screen opens from a known position.
                            this.slideY = 235;
                            this.lastAction = 0;
                            setState(LogicConstants.chatStage);
                            break;
                        }
                        if (this.inputType == 65) {
                            if (this.modeFlag2 == 2) {
                                this.sender.dispatchCommand(66, 0, 0, 0, 0, 0, "", "", "", 0);
                            }
                            setState(1);
                            this.slideInY = 0;
                            break;
                        }
                        if (this.inputType == 95) {
                            if (this.replayMode == 1) {
                                this.backdropMode = 0;
                                this.battleState = 3;
                                this.sender.dispatchCommand(596, 1, this.battleId, 0, 0, 0, "", "", "", 1);
                                this.needRedraw = true;
                                this.dirty = 1;
                            }
                            break;
                        }
                        if (this.inputType == 198) {
                            this.selectedSlot = 9;
                            activateSlot();
                        }
                        break;
                    case 18:
                        if (this.inputType != 1 && this.inputType != 65) {
                            if (this.inputType == 95) {
                                if (this.replayMode == 1) {
                                    this.backdropMode = 0;
                                    this.battleState = 3;
                                    // Key 18 in replay flips menuState between 1 and 2, as the
                                    // toggle button does.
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
                                this.selectedSlot = 11;
                                activateSlot();
                            }
                            break;
                        }
                        activateHotkeySlot(11);
                        break;
                    case 19:
                        switch (this.inputType) {
                            case 1:
                                moveCursorUp();
                                break;
                            case 20:
                                // The main menu wraps from row 0 to row 3.
                                if (this.actionType > 0) {
                                    this.actionType--;
                                } else {
                                    this.actionType = 3;
                                }
                                this.needRedraw = true;
                                break;
                            case 30: {
                                int moved = 1;
                                this.selectedRow--;
                                // On screen 30, currentPage is the page and selectedRow the absolute
                                // slot, and page p covers slots 5p to 5p+4. For example, on page
                                // 2, moving left from slot 10 goes to page 1, slot 9. At slot 0 of
                                // page 0 the move is undone, and no redraw is requested.
                                if (this.selectedRow - this.currentPage * 5 < 0) {
                                    if (this.currentPage > 0) {
                                        this.currentPage--;
                                        this.selectedRow = (short) (this.currentPage * 5 + 4);
                                        this.needsUpdate = true;
                                    } else {
                                        this.selectedRow++;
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
                                this.selectedRow--;
                                // Creation rows wrap from 2 back to 5.
                                if (this.selectedRow < 2) {
                                    this.selectedRow = 5;
                                }
                                this.needRedraw = true;
                                break;
                            case 60:
                                this.selectedRow--;
                                // Role rows wrap from 0 to 2.
                                if (this.selectedRow < 0) {
                                    this.selectedRow = 2;
                                }
                                this.needRedraw = true;
                                break;
                            case 95:
                                // Cursor movement in battleState 1 is ignored until screenFrame has
                                // passed 10.
                                if (this.battleState == 1 && this.screenFrame > 10) {
                                    switch (this.battleMenuMode) {
                                        case 0:
                                            switch (this.fightPhase) {
                                                case 0:
                                                    // Moving up skips slots that are unavailable. Slots
                                                    // 5 and 4 need heroIndex 6 with their disabledMenuOptions bit
                                                    // (0x20 or 0x10) clear. Slot 3 needs bit 8 clear.
                                                    // Slot 2 needs a nonzero lastHeroFlag with bit 4 clear.
                                                    // Slot 1 needs a nonzero heroSkillCount with bit 2
                                                    // clear. The checks run from 5 down to 1 so that
                                                    // several skips can happen in one press, and slot 0
                                                    // is always reachable.
                                                    if (this.menuIndex > 0) {
                                                        this.menuIndex--;
                                                    }
                                                    if (this.menuIndex == 5 && (this.heroIndex != 6 || (this.disabledMenuOptions & 0x20) > 0)) {
                                                        this.menuIndex = 4;
                                                    }
                                                    // Worked example: from slot 6 with heroIndex 3,
                                                    // disabledMenuOptions 0x08 and lastHeroFlag 0, the slot goes 5 → 4 →
                                                    // 3 → 2 → 1, and it stays at 1 if heroSkillCount
                                                    // is nonzero.
                                                    if (this.menuIndex == 4 && (this.heroIndex != 6 || (this.disabledMenuOptions & 0x10) > 0)) {
                                                        this.menuIndex = 3;
                                                    }
                                                    if (this.menuIndex == 3 && (this.disabledMenuOptions & 8) > 0) {
                                                        this.menuIndex = 2;
                                                    }
                                                    if (this.menuIndex == 2 && (this.lastHeroFlag == 0 || (this.disabledMenuOptions & 4) > 0)) {
                                                        this.menuIndex = 1;
                                                    }
                                                    if (this.menuIndex == 1 && (this.heroSkillCount == 0 || (this.disabledMenuOptions & 2) > 0)) {
                                                        this.menuIndex = 0;
                                                    }
                                                    break;
                                                case 1:
                                                    if (this.menuIndex > 0) {
                                                        this.menuIndex--;
                                                    }
                                                    if (this.menuIndex <= 0) {
                                                        this.menuIndex = 0;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            this.dirty = 1;
                                            break;
                                        case 1:
                                        case 3:
                                            moveSelectionUp(0);
                                            break;
                                        case 2:
                                            if (this.skillIndex > 0) {
                                                this.skillIndex--;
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
                                if (this.battleState == 2 && this.replayMode == 1 && this.menuState == 1) {
                                    // Stepping down onto 5 wraps to enemyCount - 1, so starting from
                                    // 6 or above the cycle runs from enemyCount - 1 down to 6. posY
                                    // is set even when animPhase was already 0 and did not move.
                                    if (this.animPhase > 0) {
                                        this.animPhase--;
                                        if (this.animPhase == 5) {
                                            this.animPhase = this.enemyCount - 1;
                                        }
                                    }
                                    this.posY = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                // On list pages the selection stops at 0, so key 19 cannot clear
                                // it to -1.
                                if (this.selectedIndex > 0) {
                                    this.selectedIndex--;
                                    this.needRedraw = true;
                                }
                                break;
                            case 198:
                                // selectedSlot wraps through 0..11 in both directions. Down first
                                // raises any value below -1 to -1.
                                if (this.selectedSlot > 0) {
                                    this.selectedSlot--;
                                } else if (this.selectedSlot == 0) {
                                    this.selectedSlot = 11;
                                }
                                this.needRedraw = true;
                                break;
                            case 205:
                                // On screen 205, up wraps to the last item. When choiceCount is 0,
                                // choiceCount - 1 is -1, which is then clamped to 0.
                                this.selectedIndex--;
                                if (this.selectedIndex < 0) {
                                    this.selectedIndex = (short) (this.choiceCount - 1);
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
                                nextMainMenuRow();
                                break;
                            case 30:
                                moveDown();
                                break;
                            case 50:
                                this.selectedRow++;
                                if (this.selectedRow > 5) {
                                    this.selectedRow = 2;
                                }
                                this.needRedraw = true;
                                break;
                            case 60:
                                previousPage();
                                break;
                            case 95:
                                tickBattle();
                                break;
                            case 110:
                            case 310:
                                if (this.selectedIndex < -1) {
                                    this.selectedIndex = -1;
                                }
                                // Moves only when the next hit area exists with a positive size.
                                // From -1 the first step reaches area 0, and selectedIndex + 1
                                // must stay below 200.
                                if (this.hitAreas[this.selectedIndex + 1] != null && this.hitAreas[this.selectedIndex + 1].size > 0) {
                                    this.selectedIndex++;
                                    this.needRedraw = true;
                                }
                                break;
                            case 198:
                                if (this.selectedSlot < -1) {
                                    this.selectedSlot = -1;
                                }
                                if (this.selectedSlot < 11) {
                                    this.selectedSlot++;
                                } else {
                                    this.selectedSlot = 0;
                                }
                                this.needRedraw = true;
                                break;
                            case 205:
                                this.selectedIndex++;
                                // Wraps to the first choice. With choiceCount 0 every press ends
                                // at 0.
                                if (this.selectedIndex >= this.choiceCount) {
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
                                // Worked example: with currentTab 4, exitCount 0 and buildingCount
                                // 2, the search starts at tab 3, fails there, and settles on tab
                                // 2. With currentTab 1 or 0, prevTab is 0 or less, so the search
                                // starts at tab 4, which needs no count.
                                int prevTab = this.currentTab - 1;
                                int newTab;
                                // Step left to the nearest tab that has content, falling back to tab 4
                                switch (prevTab <= 0 ? 4 : prevTab) {
                                    case 3:
                                        if (this.exitCount > 0) {
                                            newTab = 3;
                                            break;
                                        }
                                    case 2:
                                        if (this.buildingCount > 0) {
                                            newTab = 2;
                                            break;
                                        }
                                    case 1:
                                        if (this.peopleCount > 0) {
                                            newTab = 1;
                                            break;
                                        }
                                    default:
                                        newTab = 4;
                                        break;
                                }
                                // selectTab runs only when the chosen tab differs from the current
                                // one, so pressing left on the only tab with content does nothing.
                                if (newTab != this.currentTab) {
                                    selectTab(newTab);
                                }
                                break;
                            }
                            case 30:
                                previousPage();
                                break;
                            case 50:
                                decrementOption();
                                break;
                            case 65:
                                previousChannel();
                                break;
                            case 95:
                                if (this.replayMode == 1) {
                                    this.backdropMode = 0;
                                    this.battleState = 3;
                                    this.sender.dispatchCommand(596, this.replayRound - 1 > 0 ? this.replayRound - 1 : 1, this.battleId, 0, 0, 0, "", "", "", 1);
                                    this.needRedraw = true;
                                    this.dirty = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                scrollUpList();
                                break;
                            case 205:
                                // Choices are laid out in columns of four. Left moves back four
                                // when the index is above 3 and there are more than four choices.
                                if (this.choiceCount > 4 && this.selectedIndex > 3) {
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
                                nextChannel();
                                break;
                            case 95:
                                if (this.replayMode == 1) {
                                    this.backdropMode = 0;
                                    this.battleState = 3;
                                    this.sender.dispatchCommand(596, this.replayRound + 1, this.battleId, 0, 0, 0, "", "", "", 1);
                                    this.needRedraw = true;
                                    this.dirty = 1;
                                }
                                break;
                            case 110:
                            case 310:
                                scrollDownList();
                                break;
                            case 205:
                                // Right moves forward four only onto an existing choice from the
                                // first column. For example, with 6 choices index 1 goes to 5,
                                // while index 2 stays because 6 is not a valid choice.
                                if (this.choiceCount > this.selectedIndex + 4 && this.selectedIndex < 4) {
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
                                runMainMenuRow();
                                break;
                            case 30:
                                chooseZone();
                                break;
                            case 50:
                                switch (this.selectedRow) {
                                    case 2:
                                        this.menuState2.gender++;
                                        if (this.menuState2.gender > 1) {
                                            this.menuState2.gender = 0;
                                        }
                                        loadPortraits();
                                        break;
                                    case 3:
                                        this.menuState2.profession++;
                                        if (this.menuState2.profession > 3) {
                                            this.menuState2.profession = 1;
                                        }
                                        loadPortraits();
                                        break;
                                    case 4:
                                        this.menuState2.portrait++;
                                        if (this.menuState2.portrait > 3) {
                                            this.menuState2.portrait = 1;
                                        }
                                        break;
                                    case 5: {
                                        // Row 5 sends 390 with the client version as the fifth
                                        // argument and an empty first string, unlike the touch
                                        // path.
                                        this.sender.dispatchCommand(390, this.menuState2.gender, this.menuState2.profession, this.menuState2.portrait, 0, LogicConstants.clientVersion, "", "119", deviceDescription, 1);
                                        this.selectedRow = 5;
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
                                chooseRole();
                                break;
                            case 65:
                                if (this.chatChannel != 0) {
                                    showInputDialog("\u53d1\u8a00", 1);
                                }
                                break;
                            case 95:
                                if (this.replayMode == 1) {
                                    // When replayMode is 1, menuState 1 acts only in battleState
                                    // 2, and menuState 2 only sets confirmFlag. When replayMode
                                    // is not 1, confirm goes to handleActionMenu.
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
                                handleActionMenu();
                                break;
                            case 110:
                            case 310:
                                handleSelectedItem();
                                break;
                            case 198:
                                activateSlot();
                                break;
                            case 205:
                                confirmTalkChoice();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 82:
                        // Key 82 cycles bottomBarPage through 1..3 on screens 1, 110, 310 and 65. On
                        // screens 20, 30 and 60 it does the same as key 20, and on every other
                        // screen it does nothing.
                        if (this.inputType != 1 && this.inputType != 110 && this.inputType != 310 && this.inputType != 65) {
                            if (this.inputType == 20) {
                                nextMainMenuRow();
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
                        this.bottomBarPage++;
                        if (this.bottomBarPage > 3) {
                            this.bottomBarPage = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reads popupKind into a local only when no reply is awaited. No field changes.
     */
    final void clearPendingState()
    {
        if(!awaitingReply)
        {
            byte kind = popupKind;
        }
    }

    // Swipe handling: delta is the fling distance, point the touch position
    final void onFling(PointF delta, PointF point)
    {
        if(!awaitingReply && popupKind == 0)
        {
            if(inputType == 1)
            {
                // A fling counts as horizontal when |dx| is over 50 and larger than |dy|, and as
                // vertical when |dy| is at least 80 and larger than |dx|. A rightward fling acts
                // like key 21 and a leftward one like key 22.
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x)
                {
                    if(point.y <= 208.0F)
                    {
                        onKeyPressed(21);
                        Config.slideAnimation = 1;
                    }
                    if(point.y >= 235.0F && point.y < 320.0F)
                    {
                        // In the chat strip a rightward fling steps the channel 0 → 5 → 4 → 1 → 0,
                        // the order previousChannel uses.
                        byte state = chatChannel;
                        if(state == 0)
                            chatChannel = 5;
                        else
                        if(state == 5)
                            chatChannel = 4;
                        else
                        if(state == 4)
                            chatChannel = 1;
                        else
                        if(state == 1)
                            chatChannel = 0;
                        needsUpdate = true;
                        Config.slideAnimation = 11;
                    }
                    if(point.y >= 320.0F)
                    {
                        // bottomBarPage wraps within 1 to 3 in both directions. Config.slideAnimation
                        // records which gesture fired.
                        bottomBarPage--;
                        if(bottomBarPage <= 0)
                            bottomBarPage = 3;
                        Config.slideAnimation = 12;
                    }
                }
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y <= 208.0F)
                    {
                        onKeyPressed(22);
                        Config.slideAnimation = 2;
                    }
                    if(point.y >= 235.0F && point.y < 320.0F)
                    {
                        byte state = chatChannel;
                        if(state == 0)
                            chatChannel = 1;
                        else
                        if(state == 5)
                            chatChannel = 0;
                        else
                        if(state == 4)
                            chatChannel = 5;
                        else
                        if(state == 1)
                            chatChannel = 4;
                        needsUpdate = true;
                        Config.slideAnimation = 21;
                    }
                    if(point.y >= 320.0F)
                    {
                        bottomBarPage++;
                        if(bottomBarPage > 3)
                            bottomBarPage = 1;
                        Config.slideAnimation = 22;
                    }
                }
                // On screen 1 an upward fling (dy below -80) opens the chat screen. On screen 65 a
                // downward fling leaves it.
                if(delta.y < -80.0F && Math.abs(delta.y) > Math.abs(delta.x))
                    openChatScreen();
            } else
            if(inputType == 65)
            {
                if(delta.y >= 80.0F && Math.abs(delta.y) > Math.abs(delta.x))
                    onSwipeUp();
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x)
                {
                    if(point.y >= 320.0F)
                    {
                        bottomBarPage--;
                        if(bottomBarPage <= 0)
                            bottomBarPage = 3;
                        Config.slideAnimation = 12;
                    } else
                    {
                        onKeyPressed(21);
                        Config.slideAnimation = 1;
                    }
                }
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y >= 320.0F)
                    {
                        bottomBarPage++;
                        if(bottomBarPage > 3)
                            bottomBarPage = 1;
                        Config.slideAnimation = 22;
                    } else
                    {
                        onKeyPressed(22);
                        Config.slideAnimation = 2;
                    }
                }
            } else
            if(inputType == 110 || inputType == 310)
            {
                // The visible page is captured before onKeyPressed changes it, so backBitmap holds
                // the page being left. Paging forward requires atEnd to be false, and paging back
                // requires firstShownEntry > 0.
                if(delta.y < -80.0F && Math.abs(delta.y) > Math.abs(delta.x) && !atEnd)
                {
                    // The copy starts at logical (20, 37), scaled to the buffer. It is
                    // Config.width minus 47 scaled pixels wide and 253 scaled pixels tall.
                    gameCanvas.backBitmap = Bitmap.createBitmap(gameCanvas.buffer, (int)(20.0F * Game_Canvas.scaleX), (int)(37.0F * Game_Canvas.scaleY),
                            Config.width - (int)(47.0F * Game_Canvas.scaleX), (int)(253.0F * Game_Canvas.scaleY));
                    onKeyPressed(22);
                    Config.slideAnimation = 4;
                } else
                if(delta.y >= 80.0F && Math.abs(delta.y) > Math.abs(delta.x) && firstShownEntry > 0)
                {
                    gameCanvas.backBitmap = Bitmap.createBitmap(gameCanvas.buffer, (int)(20.0F * Game_Canvas.scaleX), (int)(37.0F * Game_Canvas.scaleY),
                            Config.width - (int)(47.0F * Game_Canvas.scaleX), (int)(253.0F * Game_Canvas.scaleY));
                    onKeyPressed(21);
                    Config.slideAnimation = 3;
                } else
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y >= 320.0F)
                    {
                        bottomBarPage++;
                        if(bottomBarPage > 3)
                            bottomBarPage = 1;
                        Config.slideAnimation = 22;
                    }
                } else
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x && point.y >= 320.0F)
                {
                    bottomBarPage--;
                    if(bottomBarPage <= 0)
                        bottomBarPage = 3;
                    Config.slideAnimation = 12;
                }
            }
        }
    }

    private void onSwipeUp()
    {
        // An upward swipe from the main screen returns to input type 1 with slideInY reset.
        setState(1);
        slideInY = 0;
    }

    final void onTouch(int x, int y)
    {
        // The first touch only raises touchSeen from 0. It never resets it.
        if(touchSeen == 0)
            touchSeen = 1;
        if(!awaitingReply)
        {
            if(popupKind != 0)
            {
                if(popupShownHeight >= popupHeight)
                {
                    // Row of dialog buttons
                    int buttonTop = 150 - popupShownHeight / 2 + popupHeight - 35;
                    if(y >= buttonTop)
                    {
                        buttonTop += 26;
                        if(y < buttonTop)
                        {
                            if(popupKind == 9)
                            {
                                // Left button x 40..105, right button x 137..200, centre button x
                                // 89..154.
                                if(x >= 40 && x <= 105)
                                {
                                    closePopup();
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    sender.dispatchCommand(questHelperCommand, questHelperArg1, questHelperArg2, questHelperArg3, questHelperArg4, questHelperArg5, "", "", "", 1);
                                    popupCommandSent = 1;
                                    popupChoice = 1;
                                }
                                return;
                            }
                            if(popupKind == 1)
                            {
                                if(x >= 89 && x <= 154)
                                    closePopup();
                                return;
                            }
                            if(popupKind == 5)
                            {
                                if(x >= 89 && x <= 154)
                                {
                                    // If popupCommand is zero or negative, there is no follow-up command
                                    // and the button only closes the dialog.
                                    if(popupCommand > 0)
                                    {
                                        sender.dispatchCommand(popupCommand, popupArg1, popupArg2, popupArg3, popupArg4, popupArg5, "", "", "", 1);
                                        popupCommandSent = 1;
                                        popupChoice = 1;
                                        return;
                                    }
                                    closePopup();
                                }
                                return;
                            }
                            if(popupKind == 2)
                            {
                                if(x >= 40 && x <= 105)
                                {
                                    closePopup();
                                    popupChoice = 0;
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    if(tutorialMode == 2)
                                    {
                                        tutorialText = LogicConstants.emptyBytes;
                                        tutorialMode = 0;
                                        expectedCommand = 0;
                                    }
                                    sender.dispatchCommand(popupCommand, popupArg1, popupArg2, popupArg3, popupArg4, popupArg5, "", "", "", 1);
                                    popupCommandSent = 1;
                                    popupChoice = 1;
                                }
                                return;
                            }
                            if(popupKind == 3)
                            {
                                if(x >= 40 && x <= 105)
                                {
                                    sender.dispatchCommand(popupAltCommand, popupAltArg1, popupAltArg2, popupAltArg3, popupAltArg4, popupAltArg5, "", "", "", 1);
                                    popupCommandSent = 1;
                                    popupChoice = 0;
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    sender.dispatchCommand(popupCommand, popupArg1, popupArg2, popupArg3, popupArg4, popupArg5, "", "", "", 1);
                                    popupCommandSent = 1;
                                    popupChoice = 1;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    // A tap outside the button row closes kinds 1 and 2 only on screens 1 and 95.
                    // Kinds 3, 5 and 9 stay open there, as all kinds do on other screens.
                    if((inputType == 1 || inputType == 95) && popupKind < 3)
                        closePopup();
                }
            } else
            if(LogicConstants.tableShown == 1)
            {
                LogicConstants.tableShown = 0;
                needRedraw = true;
                needsUpdate = true;
            } else
            {
                if(inputType == 1 && tutorialMode == 2)
                {
                    // Only the highlighted target accepts touches
                    if(currentTab != tutorialTab)
                    {
                        if(y <= 176 || y >= 210)
                        {
                            refusalBlink = 10;
                            return;
                        }
                        // Only the tab button of tutorialTab passes: x < 60 for tab 1, 60..119 for
                        // 2, 120..179 for 3 and 180 and beyond for 4.
                        if((x >= 60 || tutorialTab != 1) && (x < 60 || x >= 120 || tutorialTab != 2)
                                && (x < 120 || x >= 180 || tutorialTab != 3) && (x < 180 || tutorialTab != 4))
                        {
                            refusalBlink = 10;
                            return;
                        }
                    } else
                    if(x < hitX || y < hitY || x > hitX + hitWidth || y >= hitY + hitHeight)
                    {
                        refusalBlink = 10;
                        return;
                    }
                } else
                if(inputType == 1 && tutorialMode == 1 && currentTab == tutorialTab)
                {
                    tutorialMode = 0;
                    needRedraw = true;
                }
                // On tall screens (screenHeight of at least 400), touches below y 320 go to the
                // shortcut bar except on screen 20. The bar reacts only below y 335 on screens 1,
                // 110, 310 and 65, so touches at 321..335 are consumed without action.
                if(gameCanvas.screenHeight >= 400 && y > 320 && inputType != 20)
                {
                    // Bottom shortcut bar on tall screens
                    if((inputType == 1 || inputType == 110 || inputType == 310 || inputType == 65) && y > 335)
                    {
                        int fifthCommand;
                        int thirdCommand;
                        int secondCommand;
                        int fourthCommand;
                        int firstCommand;
                        // bottomBarPage selects one of three command sets. Any value outside 1 to 3 falls
                        // back to the page 1 set.
                        if(bottomBarPage == 1)
                        {
                            fifthCommand = 1120;
                            thirdCommand = 1160;
                            secondCommand = 1192;
                            fourthCommand = 1521;
                            firstCommand = 1000;
                        } else
                        if(bottomBarPage == 2)
                        {
                            fifthCommand = 1150;
                            thirdCommand = 4199;
                            secondCommand = 2072;
                            fourthCommand = 1170;
                            firstCommand = 1055;
                        } else
                        if(bottomBarPage == 3)
                        {
                            fifthCommand = 1;
                            thirdCommand = 90;
                            secondCommand = 1227;
                            fourthCommand = 96;
                            firstCommand = 1204;
                        } else
                        {
                            fifthCommand = 1120;
                            thirdCommand = 1160;
                            secondCommand = 1192;
                            fourthCommand = 1521;
                            firstCommand = 1000;
                        }
                        // Five cells 48 pixels wide: x ≤ 48, 49..95, 96..143, 144..191 and 192 and
                        // beyond. selectedIndex -41 to -45 marks which cell was pressed.
                        if(x <= 48)
                        {
                            sender.dispatchCommand(firstCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -41;
                            actionType = -1;
                        } else
                        if(x < 96)
                        {
                            sender.dispatchCommand(secondCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -42;
                            actionType = -1;
                        } else
                        if(x < 144)
                        {
                            sender.dispatchCommand(thirdCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -43;
                            actionType = -1;
                        } else
                        if(x < 192)
                        {
                            sender.dispatchCommand(fourthCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -44;
                            actionType = -1;
                        } else
                        if(fifthCommand == 1)
                        {
                            showChoicePopup(LogicConstants.encodedText61, LogicConstants.encodedText62, 9090, 0, 1);
                        } else
                        {
                            sender.dispatchCommand(fifthCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -45;
                            actionType = -1;
                        }
                        Game_Canvas.noOp();
                    }
                } else
                {
                    switch(inputType)
                    {
                    case 0:
                        setState(20);
                        actionType = 0;
                        screenFrame = 0;
                        slideInY = 0;
                        break;

                    case 1:
                        onTouchCity(x, y);
                        break;

                    case 2:
                        onTouchLogin(x, y);
                        break;

                    case 6:
                        onTouchRegister(x, y);
                        break;

                    case 7:
                        sendLogin();
                        break;

                    case 9:
                        onTouchChangePassword(x, y);
                        break;

                    case 12:
                        onTouchSavedAccounts(x, y);
                        break;

                    case 20:
                        if(Config.logicalHeight >= 400 && Config.debugFlag && y <= 50 && x > 130)
                        {
                            Message message = new Message();
                            message.what = 80;
                            Bundle bundle = new Bundle();
                            bundle.putString("username", userName);
                            bundle.putString("userpass", password);
                            message.setData(bundle);
                            LwsgActivity.messageHandler.sendMessage(message);
                        }
                        // Main menu rows are picked by y alone: up to 232 is row 0, 233..253 row
                        // 1, 254..274 row 2 and 275..295 row 3.
                        if(y <= 232)
                        {
                            actionType = 0;
                            needRedraw = true;
                            runMainMenuRow();
                            break;
                        }
                        if(y <= 253)
                        {
                            actionType = 1;
                            needRedraw = true;
                            runMainMenuRow();
                            break;
                        }
                        if(y <= 274)
                        {
                            actionType = 2;
                            needRedraw = true;
                            runMainMenuRow();
                            break;
                        }
                        if(y <= 295)
                        {
                            actionType = 3;
                            needRedraw = true;
                            runMainMenuRow();
                            break;
                        }
                        // Both 25-pixel cells from x = 70 to 119 start the partner sign-in.
                        if(Config.showPartnerLogin && Config.logicalHeight >= 400 && y > 315 && y <= 350 && x >= 70)
                        {
                            needRedraw = true;
                            actionType = 0;
                            if(x >= 70 && x < 95)
                            {
                                LwsgActivity.startPartnerSignIn();
                                break;
                            }
                            if(x >= 95 && x < 120)
                                LwsgActivity.startPartnerSignIn();
                        }
                        break;

                    case 30:
                        onTouchZoneList(x, y);
                        break;

                    case 50:
                        onTouchCreateRole(x, y);
                        break;

                    case 60:
                        onTouchRoleList(x, y);
                        break;

                    case 65:
                        onTouchChat(x, y);
                        break;

                    case 95:
                        onTouchBattle(x, y);
                        break;

                    case 110:
                    case 310:
                        handleTap(x, y);
                        break;

                    case 198:
                        onTouchQuickSlots(x, y);
                        break;

                    case 205:
                        onTouchTalk(x, y);
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only the upper bound is checked, so index must not be negative.
     */
    public final void dropCachedBitmap(int index)
    {
        if(index < bitmapCache.length && bitmapCache[index] != null)
            bitmapCache[index] = null;
    }

    /**
     * Returns the same pixel width as measureTextWidth.
     */
    public static int measureText(byte text[])
    {
        return measureTextWidth(text);
    }

    // Wide (two-byte) characters count 12 pixels, single-byte ones 8
    private static int measureTextWidth(byte text[])
    {
        int index = 0;
        if(text != null && text.length != 0)
        {
            int width = 0;
            while(text.length > index)
            {
                int charWidth;
                // A byte with the high bit set starts a two-byte character, and both bytes are
                // skipped. For example, "ab" followed by one wide character measures 8 + 8 + 12 =
                // 28.
                if((text[index] & 0x80) != 0)
                {
                    index += 2;
                    charWidth = Config.largeFont ? 12 : 12;
                } else
                {
                    index++;
                    charWidth = Config.largeFont ? 8 : 8;
                }
                width += charWidth;
            }
            return width;
        }
        return 0;
    }

    /**
     * Returns the pixel width from measureTextWidth, the same value measureText gives.
     */
    public static int countLinesA(byte text[])
    {
        return measureTextWidth(text);
    }

    /**
     * Counts wrapped lines at width 170. null counts as one line.
     */
    public static int countLinesB(byte text[])
    {
        return text != null ? countLinesWithin(text, 170) : 1;
    }

    public static int countLines(byte text[], int maxWidth)
    {
        return text != null ? countLinesWithin(text, maxWidth) : 1;
    }

    /**
     * Decodes GB2312 text, restores the symbol keys, shrinks each emoticon match to one wide
     * character and counts wrapped lines. It returns 1 for null text or an unsupported charset.
     */
    public static int countLinesGb(byte text[], int maxWidth)
    {
        int lines = 1;
        try
        {
            if(text != null)
            {
                // Each match of Config.emoticonPattern is replaced by a single wide character, so
                // it is counted as one 12-pixel glyph instead of by its own length.
                String s = restoreSymbols(new String(text, "gb2312"));
                Matcher matcher = Pattern.compile(Config.emoticonPattern, Pattern.CASE_INSENSITIVE).matcher(s);
                // The matcher scans the string as it was before the loop, so the loop runs once
                // per match found there, and each pass replaces the first remaining match in s.
                while(matcher.find())
                    s = s.replaceFirst(Config.emoticonPattern, "\u56FE");
                return countLinesWithin(s.getBytes("gb2312"), maxWidth);
            }
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }
        return lines;
    }

    // Counts wrapped lines of GB2312 text, skipping line-break control sequences
    private static int countLinesWithin(byte text[], int maxWidth)
    {
        int lines = 1;
        int pos = 0;
        int lineWidth = 0;
        try
        {
            // Stopping while two bytes remain keeps the pos + 2 look-ahead in range.
            while(text.length - 2 > pos)
            {
                if(text[pos] == 13 && text[pos + 1] == 13 && text[pos + 2] == 10)
                {
                    pos += 3;
                } else
                {
                    if(text[pos] == 13 && text[pos + 1] == 10)
                    {
                        pos += 2;
                        continue;
                    }
                    if(text[pos] == 10 && text[pos + 1] == 13)
                    {
                        pos += 2;
                    } else
                    {
                        if(text[pos] == 9 && text[pos + 1] == 32)
                        {
                            pos += 2;
                            continue;
                        }
                        if(text[pos] == 13)
                        {
                            pos++;
                            continue;
                        }
                        if((text[pos] & 0x80) != 0)
                        {
                            if(lineWidth + 12 <= maxWidth)
                            {
                                pos += 2;
                                lineWidth += 12;
                                continue;
                            }
                            // A wide character that does not fit opens a new line and is measured
                            // again on it without advancing pos.
                            lines++;
                            lineWidth = 0;
                            continue;
                        }
                        if(lineWidth + 8 <= maxWidth)
                        {
                            pos++;
                            lineWidth += 8;
                            continue;
                        }
                    }
                }
                // Reached after CR CR LF and LF CR, and when a narrow character does not fit. In
                // the latter case the character is retried on the new line.
                lines++;
                lineWidth = 0;
            }
            if(lineWidth + 0 > maxWidth)
                return lines + 1;
            return lines;
        }
        catch(Exception exception) { }
        return lines;
    }

    /**
     * Reads an image from a pack store chosen by the name's first two characters: "a_" and "i_"
     * use sg_item, "b_", "h_" and "f_" use sg_fight, "n_" uses sg_head, and any other name
     * sg_other. The decoded bitmap must have exactly the requested size.
     */
    public final Bitmap loadImage(String name, int width, int height)
    {
        Bitmap bitmap;
        // Names shorter than 4 characters return null without touching any store.
        if(name != null && name.length() >= 4)
        {
            String packName = "sg_other";
            String prefix = name.substring(0, 2);
            if(!prefix.equals("a_") && !prefix.equals("i_"))
            {
                if(!prefix.equals("b_") && !prefix.equals("h_") && !prefix.equals("f_"))
                {
                    if(prefix.equals("n_") || prefix.equals("nz_"))
                        packName = "sg_head";
                } else
                {
                    packName = "sg_fight";
                }
            } else
            {
                packName = "sg_item";
            }
            ConfigStore pack = getPackFile(packName);
            byte data[] = pack == null ? null : pack.readBytes(name);
            // A missing image is remembered in missingImages with the pack it belongs in, but only
            // while that table holds fewer than 5 entries.
            if(data == null)
            {
                GameController controller = sender;
                // Missing names are recorded only while fewer than 5 are pending, keyed by image
                // name with the pack name as value.
                if(controller.commandSender.missingImages.size() < 5)
                    controller.commandSender.missingImages.put(name, packName);
                bitmap = null;
            } else
            {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // A stored image of the wrong size is dropped from the pack
            if(bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height))
            {
                try
                {
                    pack.discard(name);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                bitmap = null;
            }
        } else
        {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Reloads the images of the current screen from their stored names: the 99×75 map image on
     * screen 1, the portraits on 50, and the 50×50 left image on list screens and the talk screen,
     * plus the talk icon.
     */
    public final void refreshImages()
    {
        switch(inputType)
        {
        case 1:
            if(imageName != null)
                iconLeft = loadImage(imageName, 99, 75);
            // On screen 1 only tab 3 requests a redraw after the reload.
            if(currentTab == 3)
                needRedraw = true;
            break;

        case 50:
            loadPortraits();
            needRedraw = true;
            needsUpdate = true;
            break;

        case 110:
        case 310:
            if(imageName != null && imageName.length() > 0)
            {
                iconLeft = loadImage(imageName, 50, 50);
                needRedraw = true;
            }
            break;

        case 205:
            // With talkId 2403, the left image is not reloaded.
            if(imageName != null && talkId != 2403)
            {
                iconLeft = loadImage(imageName, 50, 50);
                needRedraw = true;
            }
            if(iconName != null)
            {
                iconBitmap = loadImage(iconName, 50, 50);
                needRedraw = true;
            }
            break;

        default:
            break;
        }
    }

    // Releases packs that have not been touched for 15 seconds
    public static void releaseStaleCache()
    {
        // Hashtable key enumerations are not fail-fast, so removing entries while enumerating does
        // not throw.
        Enumeration keys = imageCache.keys();
        while(keys.hasMoreElements())
        {
            String packName = (String)keys.nextElement();
            ConfigStore pack = (ConfigStore)imageCache.get(packName);
            if(pack != null && System.currentTimeMillis() - pack.lastAccessTime() > 15000L)
            {
                pack.release();
                imageCache.remove(packName);
            }
        }
    }

    /**
     * A cached store has its access time refreshed before it is returned. A new store is cached
     * only when open returns one, so a failed open is tried again on the next call.
     */
    public static ConfigStore getPackFile(String packName)
    {
        ConfigStore pack;
        if(imageCache.containsKey(packName))
        {
            ((ConfigStore)imageCache.get(packName)).touch();
            pack = (ConfigStore)imageCache.get(packName);
        } else
        {
            pack = ConfigStore.open(packName);
            if(pack != null)
                imageCache.put(packName, pack);
        }
        return pack;
    }

    private static Bitmap decodeResourceBitmap(Resources res, int id)
    {
        TypedValue typedvalue = new TypedValue();
        // The raw resource is opened only to read its density into typedvalue.
        res.openRawResource(id, typedvalue);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With the target density equal to the resource's own density, the bitmap is decoded
        // without scaling.
        opts.inTargetDensity = typedvalue.density;
        return BitmapFactory.decodeResource(res, id, opts);
    }

    /**
     * Decodes a bitmap from LogicConstants.drawableIds[index] on first request and caches it. A
     * failed decode leaves the slot null and is tried again on the next call.
     */
    public final Bitmap getBitmap(Game_Canvas canvas, int index) {
        if (index >= bitmapCache.length) {
            return null;
        }
        if (bitmapCache[index] == null) {
            try {
                bitmapCache[index] = decodeResourceBitmap(canvas.getResources(),
                        LogicConstants.drawableIds[index]);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return bitmapCache[index];
    }

    /**
     * Speak titles, and titles containing the second fixed string at a position past 0, first try
     * the chat dialog. When that dialog cannot be built, or for any other title, a plain dialog
     * opens: 2 to 4 lines and at most 35 characters, with confirm and cancel listeners.
     */
    private void showInputDialog(String title, int mode) {
        if ((title.equals("发言") || title.indexOf("私聊") > 0)
                && showChatDialog(title, mode)) {
            return;
        }
        dialogMode = mode;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gameCanvas.getContext());
        EditText editText = new EditText(gameCanvas.getContext());
        alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
        alertBuilder.setTitle(title);
        editText.setTextSize(14f);
        editText.setMinLines(2);
        editText.setMaxLines(4);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});
        alertBuilder.setView(editText);
        alertBuilder.setPositiveButton("确定", new TextInputClickListener(this, editText));
        alertBuilder.setNegativeButton("取消", new CancelClickListener(this));
        alertBuilder.create().show();
    }

    // Chat input dialog with a second dialog holding the emoticon grid
    private boolean showChatDialog(String title, int mode) {
        boolean shown = false;
        try {
            dialogMode = mode;
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(gameCanvas.getContext());
            alertBuilder.setInverseBackgroundForced(false);
            AlertDialog.Builder emoticonBuilder = new AlertDialog.Builder(gameCanvas.getContext());
            if (dialogTextView != null) {
                dialogTextView.destroyDrawingCache();
            }
            dialogTextView = new EditText(gameCanvas.getContext());
            int[] emoticonIds = EmoticonTable.emoticonIds;
            int[] gridImageIds = EmoticonTable.gridImageIds;
            String[] emoticonTexts = EmoticonTable.emoticonTexts;
            GridView emoticonGrid = (GridView) LayoutInflater.from(gameCanvas.getContext())
                    .inflate(com.dranoto.sg.google.R.layout.grid1, null);
            List<Map<String, Object>> items = new ArrayList<>();
            // Twenty-four emoticon cells, taken from the first 24 grid image ids, shown in 6
            // columns.
            for (int i = 0; i < 24; i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("image", gridImageIds[i]);
                items.add(item);
            }
            emoticonGrid.setAdapter(new SimpleAdapter(gameCanvas.getContext(), items,
                    com.dranoto.sg.google.R.layout.singleexpression,
                    new String[]{"image"}, new int[]{com.dranoto.sg.google.R.id.image}));
            emoticonGrid.setNumColumns(6);
            emoticonGrid.setBackgroundColor(Color.rgb(214, 211, 214));
            emoticonGrid.setHorizontalSpacing(1);
            emoticonGrid.setVerticalSpacing(1);
            emoticonGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            emoticonGrid.setGravity(Gravity.CENTER);
            emoticonGrid.setOnItemClickListener(new EmoticonClickListener(this, emoticonIds, emoticonTexts));
            alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
            alertBuilder.setTitle(title);
            dialogTextView.setTextSize(14f);
            dialogTextView.setMinLines(2);
            dialogTextView.setMaxLines(4);
            // The chat field accepts 50 characters, 15 more than the plain dialog.
            dialogTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            alertBuilder.setView(dialogTextView);
            emoticonBuilder.setView(emoticonGrid);
            emoticonBuilder.setNegativeButton("隐藏", new HideClickListener(this));
            alertBuilder.setPositiveButton("确定", new SendMessageClickListener(this));
            alertBuilder.setNegativeButton("取消", new DismissClickListener(this));
            alertBuilder.setNeutralButton("表情", new DialogToggleClickListener(this, emoticonBuilder));
            alertBuilder.create().show();
            // Any exception while building either dialog returns false, and the caller falls back
            // to the plain dialog.
            return true;
        } catch (Exception exception) {
        }
        return shown;
    }

    /**
     * Replaces every symbol key with its symbol value, but only when matchPattern matches
     * somewhere in source. restoreSymbols performs the reverse mapping.
     */
    public static String replaceSymbols(String source, String matchPattern) {
        if (matchesPattern(source, matchPattern)) {
            for (int i = 0; i < EmoticonTable.symbolKeys.length; i++) {
                if (source.indexOf(EmoticonTable.symbolKeys[i]) >= 0) {
                    source = source.replace(EmoticonTable.symbolKeys[i],
                            EmoticonTable.symbolValues[i]);
                }
            }
        }
        return source;
    }

    public static String restoreSymbols(String source) {
        for (int i = 0; i < EmoticonTable.symbolValues.length; i++) {
            if (source.indexOf(EmoticonTable.symbolValues[i]) >= 0) {
                source = source.replace(EmoticonTable.symbolValues[i],
                        EmoticonTable.symbolKeys[i]);
            }
        }
        return source;
    }

    /**
     * Compiles the pattern case-insensitively on each call and reports whether any part of input
     * matches.
     */
    public static boolean matchesPattern(String input, String pattern) {
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input).find();
    }

    /**
     * Receives the text typed into an input dialog. On list screens it stores the text into the
     * entry behind hitAreas[selectedIndex] and the matching field text. On the chat and quick-slot
     * screens it sends the text as chat, and on the login, change-password and register screens it
     * fills the field chosen by the current row. A redraw and update are requested in every case.
     */
    public final void handleInput(String input) {
        boolean hasError = false;
        if (input != null) {
            input = input.trim();
            if (input.length() >= 0) {
                if (inputType == 110 || inputType == 310) {
                    if (dialogMode == 2) {
                        try {
                            // Up to 10 characters must parse as one long. Longer input is split
                            // after the tenth character and each part must parse on its own; for
                            // example, "12345678901234" splits into "1234567890" and "1234".
                            if (input.length() > 10) {
                                Long.parseLong(input.substring(10));
                                Long.parseLong(input.substring(0, 10));
                            } else {
                                Long.parseLong(input);
                            }
                        } catch (Exception exception) {
                            showPopup(LogicConstants.encodedText191);
                            Config.enteredText = "";
                            hasError = true;
                        }
                    }
                    if (!hasError) {
                        if (entries[hitAreas[selectedIndex].entryIndex].text != null) {
                            entries[hitAreas[selectedIndex].entryIndex].text = null;
                        }
                        // With useGb2312 the entry stores GB2312 bytes, otherwise bytes in the
                        // platform default charset. The matching field text keeps the plain string
                        // in both cases.
                        if (useGb2312) {
                            try {
                                entries[hitAreas[selectedIndex].entryIndex].text = input.getBytes("GB2312");
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                            if (firstFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                firstFieldText = input;
                            } else if (secondFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                secondFieldText = input;
                            } else if (thirdFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                thirdFieldText = input;
                            }
                        } else {
                            entries[hitAreas[selectedIndex].entryIndex].text = input.getBytes();
                            if (firstFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                firstFieldText = input;
                            } else if (secondFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                secondFieldText = input;
                            } else if (thirdFieldEntry == hitAreas[selectedIndex].entryIndex) {
                                thirdFieldText = input;
                            }
                        }
                        needRedraw = true;
                    }
                } else if (inputType == 65 || inputType == 1) {
                    sendChat(input);
                } else if (inputType == 198) {
                    // The quick-slot screen sends the text as chat and then returns to screen 1.
                    sendChat(input);
                    setState(1);
                } else if (inputType == 2) {
                    // Text containing any non-ASCII character is refused with a message popup, and
                    // the field keeps its old value.
                    if (hasMultiByteChars(input)) {
                        showPopup(LogicConstants.encodedText190);
                        Config.enteredText = "";
                    } else if (loginRow == 0) {
                        userName = input;
                    } else if (loginRow == 2) {
                        password = input;
                    }
                } else if (inputType == 9) {
                    if (hasMultiByteChars(input)) {
                        showPopup(LogicConstants.encodedText190);
                        Config.enteredText = "";
                    } else if (changePasswordRow == 0) {
                        userName = input;
                    } else if (changePasswordRow == 1) {
                        password = input;
                    } else if (changePasswordRow == 2) {
                        newPassword = input;
                    }
                } else if (inputType == 6) {
                    if (hasMultiByteChars(input)) {
                        showPopup(LogicConstants.encodedText190);
                        Config.enteredText = "";
                    } else if (actionType == 0) {
                        userName = input;
                    } else if (actionType == 1) {
                        password = input;
                    }
                }
            }
        }
        needRedraw = true;
        needsUpdate = true;
    }

    /**
     * Copies up to length bytes, never more than src holds, and returns how many were copied. If
     * dest runs out, the exception is logged and the count so far is returned; for example, 5
     * bytes into 3 free slots returns 3.
     */
    public static int copyBytes(byte[] dest, byte[] src, int offset, int length) {
        int i = 0;
        try {
            for (; i < length && i < src.length; i++) {
                dest[offset + i] = src[i];
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] result = new byte[(first.length + second.length)];
        // The first copy's count gives the offset at which the second array starts.
        copyBytes(result, second, copyBytes(result, first, 0, first.length), second.length);
        return result;
    }

    /**
     * Any non-ASCII character takes more than one byte in UTF-8, so the byte count then differs
     * from the character count. For example, "ab" gives 2 and 2, and the result is false.
     */
    private static boolean hasMultiByteChars(String text) {
        boolean result = false;
        if (text != null && !text.equals("")) {
            try {
                if (text.getBytes("UTF-8").length != text.length()) {
                    result = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return result;
    }

    // Puts the current user into the newest of the three saved slots and stores them all
    final void saveUserHistory() {
        // Slots fill in order A, B, C, and after that each new login rotates them. For example,
        // from A=y, B=z, C=w, logging in as y gives A=z, B=w, C=y. A newer slot being set assumes
        // the older ones are set too, since their names are compared here.
        if (savedNameC != null) {
            if (!savedNameC.equals(userName)) {
                if (savedNameB.equals(userName)) {
                    savedNameB = savedNameC;
                    savedPasswordB = savedPasswordC;
                    savedNameC = userName;
                    savedPasswordC = password;
                } else if (savedNameA.equals(userName)) {
                    savedNameA = savedNameB;
                    savedPasswordA = savedPasswordB;
                    savedNameB = savedNameC;
                    savedPasswordB = savedPasswordC;
                    savedNameC = userName;
                    savedPasswordC = password;
                } else {
                    savedNameA = savedNameB;
                    savedPasswordA = savedPasswordB;
                    savedNameB = savedNameC;
                    savedPasswordB = savedPasswordC;
                    savedNameC = userName;
                    savedPasswordC = password;
                }
            }
        } else if (savedNameB != null) {
            if (!savedNameB.equals(userName)) {
                if (savedNameA.equals(userName)) {
                    savedNameA = savedNameB;
                    savedPasswordA = savedPasswordB;
                    savedNameB = userName;
                    savedPasswordB = password;
                } else {
                    savedNameC = userName;
                    savedPasswordC = password;
                }
            }
        } else if (savedNameA != null) {
            if (!savedNameA.equals(userName)) {
                savedNameB = userName;
                savedPasswordB = password;
            }
        } else {
            savedNameA = userName;
            savedPasswordA = password;
        }
        try {
            // The store is deleted and recreated, so the six records are always written in the
            // order A name, A password, B name, B password, C name, C password. A single space
            // stands for null.
            RecordStore.deleteStore("sg_user");
            RecordStore recordStore = RecordStore.open("sg_user");
            if (savedNameA != null) {
                recordStore.insert(savedNameA.getBytes(), savedNameA.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (savedPasswordA != null) {
                recordStore.insert(savedPasswordA.getBytes(), savedPasswordA.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (savedNameB != null) {
                recordStore.insert(savedNameB.getBytes(), savedNameB.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (savedPasswordB != null) {
                recordStore.insert(savedPasswordB.getBytes(), savedPasswordB.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (savedNameC != null) {
                recordStore.insert(savedNameC.getBytes(), savedNameC.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (savedPasswordC != null) {
                recordStore.insert(savedPasswordC.getBytes(), savedPasswordC.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            recordStore.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Updates the password of the saved name that matches userName, checking the newest slot
     * first. The store is rewritten only when slot A is set.
     */
    final void saveCurrentUser() {
        if (savedNameC != null && savedNameC.equals(userName)) {
            savedPasswordC = password;
        } else if (savedNameB != null && savedNameB.equals(userName)) {
            savedPasswordB = password;
        } else if (savedNameA != null && savedNameA.equals(userName)) {
            savedPasswordA = password;
        }
        if (savedNameA != null) {
            try {
                RecordStore.deleteStore("sg_user");
                RecordStore recordStore = RecordStore.open("sg_user");
                if (savedNameA != null) {
                    recordStore.insert(savedNameA.getBytes(), savedNameA.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (savedPasswordA != null) {
                    recordStore.insert(savedPasswordA.getBytes(), savedPasswordA.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (savedNameB != null) {
                    recordStore.insert(savedNameB.getBytes(), savedNameB.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (savedPasswordB != null) {
                    recordStore.insert(savedPasswordB.getBytes(), savedPasswordB.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (savedNameC != null) {
                    recordStore.insert(savedNameC.getBytes(), savedNameC.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (savedPasswordC != null) {
                    recordStore.insert(savedPasswordC.getBytes(), savedPasswordC.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                recordStore.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the six records written by saveUserHistory, numbered from 1, and turns a lone space
     * back into null. A store with fewer than 6 records leaves the fields unchanged.
     */
    final void loadRecentUsers() {
        try {
            RecordStore recordStore = RecordStore.open("sg_user");
            if (recordStore.size() >= 6) {
                byte[] data = recordStore.readRecord(1);
                if (data != null) {
                    savedNameA = new String(data);
                    if (savedNameA.equals(" ")) {
                        savedNameA = null;
                    }
                } else {
                    savedNameA = null;
                }
                data = recordStore.readRecord(2);
                if (data != null) {
                    savedPasswordA = new String(data);
                    if (savedPasswordA.equals(" ")) {
                        savedPasswordA = null;
                    }
                } else {
                    savedPasswordA = null;
                }
                data = recordStore.readRecord(3);
                if (data != null) {
                    savedNameB = new String(data);
                    if (savedNameB.equals(" ")) {
                        savedNameB = null;
                    }
                } else {
                    savedNameB = null;
                }
                data = recordStore.readRecord(4);
                if (data != null) {
                    savedPasswordB = new String(data);
                    if (savedPasswordB.equals(" ")) {
                        savedPasswordB = null;
                    }
                } else {
                    savedPasswordB = null;
                }
                data = recordStore.readRecord(5);
                if (data != null) {
                    savedNameC = new String(data);
                    if (savedNameC.equals(" ")) {
                        savedNameC = null;
                    }
                } else {
                    savedNameC = null;
                }
                data = recordStore.readRecord(6);
                if (data != null) {
                    savedPasswordC = new String(data);
                    if (savedPasswordC.equals(" ")) {
                        savedPasswordC = null;
                    }
                } else {
                    savedPasswordC = null;
                }
            }
            recordStore.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces "sg_config" with a store holding one record, "1" or "0", which initState reads back
     * as record 1.
     */
    public static void saveConfig() {
        try {
            RecordStore.deleteStore("sg_config");
        } catch (Exception exception) {
        }
        try {
            RecordStore recordStore = RecordStore.open("sg_config");
            String str;
            if (isReady) {
                str = new StringBuilder(String.valueOf("")).append("1").toString();
            } else {
                str = new StringBuilder(String.valueOf("")).append("0").toString();
            }
            recordStore.insert(str.getBytes(), str.getBytes().length);
            recordStore.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends command 1 with the client version and a fixed marker string as the first text.
     * startQqLogin below differs only in that string.
     */
    public final void start360Login() {
        sender.dispatchCommand(1, 0, 0, 0, 0, LogicConstants.clientVersion, "360login", "", "", 1);
    }

    public final void startQqLogin() {
        sender.dispatchCommand(1, 0, 0, 0, 0, LogicConstants.clientVersion, "QQlogin", "", "", 1);
    }

    public static void noOp() {
    }

    /**
     * Returns an empty array when GB2312 encoding fails.
     */
    public static byte[] toGb2312Bytes(String str) {
        try {
            return str.getBytes("GB2312");
        } catch (Exception exception) {
            return new byte[0];
        }
    }

    /**
     * Returns from a list or chat screen to the battle screen 95 while a battle is running
     * (partyCount above 0), the way dialog entry 705 switches back to it.
     */
    private void returnToBattle() {
        inputType = 95;
        battleMenuMode = 0;
        needRedraw = true;
    }

    /**
     * Sends the given command with no arguments once the timed message closes.
     */
    private void sendCommand(int command) {
        sender.dispatchCommand(command, 0, 0, 0, 0, 0, "", "", "", 1);
    }

    /**
     * A new map thread list replaces dialogTexts and dialogCount, so stepping through the dialog
     * texts starts again from the first one.
     */
    public final void rewindDialogTexts() {
        dialogIndex = 0;
    }

    /**
     * Runs once when the battle command panel's intro ends: the panel cursor and the selected
     * button start from the first entry.
     */
    public final void preparePanel() {
        panelCursor = 0;
        actionType = 0;
    }

    /**
     * With no saved account, the login screen starts with an empty name and password.
     */
    public final void initDefaultUser() {
        userName = "";
        password = "";
    }

    /**
     * Shows a numbered message code as a timed message.
     */
    public final void showMessageCode(int code) {
        // The code is shown as its decimal digits; for example, 1052 gives the four bytes of
        // "1052", and showPopup sizes the popup for that text.
        showPopup(String.valueOf(code).getBytes());
    }
}

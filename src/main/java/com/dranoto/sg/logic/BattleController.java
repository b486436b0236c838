package com.dranoto.sg.logic;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.TextView;
import com.dranoto.sg.a.ActionSlot;
import com.dranoto.sg.a.BattleSlot;
import com.dranoto.sg.a.Building;
import com.dranoto.sg.a.CatalogEntry;
import com.dranoto.sg.a.ChatMessage;
import com.dranoto.sg.a.ControlButton;
import com.dranoto.sg.a.ControlLabel;
import com.dranoto.sg.a.Event;
import com.dranoto.sg.a.Formation;
import com.dranoto.sg.a.General;
import com.dranoto.sg.a.Hero;
import com.dranoto.sg.a.HeroData;
import com.dranoto.sg.a.HitArea;
import com.dranoto.sg.a.HitArea2;
import com.dranoto.sg.a.Inventory;
import com.dranoto.sg.a.ItemEntry;
import com.dranoto.sg.a.ItemSlot;
import com.dranoto.sg.a.MapTile;
import com.dranoto.sg.a.MenuState;
import com.dranoto.sg.a.ShopEntry;
import com.dranoto.sg.a.ShopItem;
import com.dranoto.sg.a.SkillButton;
import com.dranoto.sg.a.SpriteFrame;
import com.dranoto.sg.a.SpriteFrameSet;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.ConfigStore;
import com.dranoto.sg.connection.RecordStore;
import com.dranoto.sg.connection.RequestSender;
import com.dranoto.sg.google.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;

public final class BattleController{
	public static String lastMessage = "";
	public static String sharedUserName = "";
	private static Hashtable imageCache = new Hashtable(1);

	public static boolean useGb2312 = false;
	public static boolean changed = false;
	public static boolean paused = false;
	public static boolean isReady = false;
	public static boolean enabled = true;
	public static String currentTitle = "";
	public static Bitmap backdrop = null;

	public static String startUrl = "http://game.example/sanguo_main/StartSF";
	public static String serverUrl = "http://game.example/sanguo_main/StartSF";
	public static String pendingUrl = null;

	public static boolean dirty2 = false;
	public static boolean isItemActive = false;
	public static short selectedItemId = 10000;
	public static String appVersion = "";
	public static PrintWriter outputWriter = null;
	public static BufferedReader inputReader = null;
	public static Socket socket = null;
	public static DataInputStream dataInput = null;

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
	public GameController sender;
	Game_Canvas gameCanvas;

	public byte menuState;
	public int menuIndex;
	public int mapX;
	public int mapY;
	public int scrollX;
	public int scrollY;
	public int scrollMax;
	public int menuM = 0;
	public int accountIndex;
	public int altTargetField;
	public int pageIndex;
	public int rowIndex;
	public String baseText = "";
	public String nameA = null;
	public String nameB = null;
	public String nameC = null;
	public String currentKey = null;
	public String labelText = null;
	public String descriptionText = null;
	public byte animPhase;
	public int frameTick;
	public String gameTag;

	public byte actionFlagAb;
	public byte actionFlagAc;
	public byte actionFlagAd;
	public byte actionFlagAe;

	public int goldAmount;
	public int inputEnabled;
	public int listSize;
	public int listCount;
	public int hasTicket;
	public int confirmFlag;
	public int modeFlag;
	public int frameCount;
	public int menuStateCode;
	public int counterAo;
	public int inputType;
	public int currentTab;
	public int cursor;
	public int posY;
	public boolean busy = false;
	public short cursorAu;
	public short delayCounter;
	public boolean needRedraw;
	public boolean cursorMoved;
	public boolean needsUpdate;
	public short footerCount;
	public int actionArg;
	public short hitPoints;
	public int pageAC = 1;
	public short selectedIndex;
	public short defensePower;
	public ShopItem[] itemList = null;
	public byte[] pendingPacket;
	public byte[] battleData;
	public int itemA;
	public int itemB;
	public int itemC;
	public int itemD;
	public int itemE;
	public int itemF;
	public int questProgress;
	public int hasReserve;
	public short phase;
	public byte[] itemData;
	public int pendingCode;
	public int pendingArg1;
	public int pendingArg2;
	public int pendingArg3;
	public int pendingArg4;
	public int pendingArg5;
	public int extraCounter = 0;
	public byte battleType = 0;
	public short lastSelected = 0;
	public short lastWood = 0;
	public byte errorBC = 0;
	public short hitX = 0;
	public short hitY = 0;
	public short hitWidth = 0;
	public short hitHeight = 0;
	public byte[] dataBuffer;
	public int frameIndex = 0;
	public int lastBuild = 0;
	public int lastSiege = 0;
	public int lastRound = 0;
	public long lastSyncTime;
	public byte screenKind;
	public short minCode;
	public byte[] scriptA;
	public byte[] scriptB;
	public byte[] soundBytes;
	public byte flags;
	public byte choiceBt;
	public int rowCount;
	public int colCount;
	public byte actionFlag;
	public short cameraZoom;
	public int argBy;
	public int argBz;
	public int argBa;
	public int argBb;
	public int argBc;
	public short altCodeBd;
	public int altArgBe;
	public int altArgBf;
	public int altArgBg;
	public int altArgBh;
	public int altArgBi;
	public short scrollStep;
	public byte weatherType;
	public boolean busy2;
	public byte modeFlag2;
	public boolean isRaining;
	public boolean isSiege;
	public byte actionType;

	public Formation[] useSlots = new Formation[3];
	public BattleSlot[] skillSlots = new BattleSlot[12];
	public BattleSlot[] itemSlots = new BattleSlot[12];
	public BattleSlot[] petSlots = new BattleSlot[15];
	public byte[] bagTypes = new byte[6];
	public byte hasItemV;
	public byte buildingCount;
	public byte flagCount;
	public byte slotLimit;
	public byte pendingMove;
	SkillButton[] skillButtons = new SkillButton[40];

	public short cursorSlot;
	public byte chatState;
	public byte chatFlag;
	public short slotLevel;
	public byte pendingByte;
	public String iconName;
	public Bitmap iconBitmap;
	public String imageName;
	public Bitmap iconLeft;
	public Bitmap iconRight;
	public byte menuLevel;

	public MenuState menuState2 = new MenuState();
	public Inventory inventory = new Inventory();
	public ShopEntry[] battleUnits = new ShopEntry[3];
	public ChatMessage[] messages = new ChatMessage[8];

	public short unitSlot;
	public byte[] extraBytes;
	public short levelCs;
	public byte countByte;
	public byte rankCu;
	public byte[] listBytes;
	public short pageLimit;
	public short cursorCx;
	public short cursorCy;
	public boolean cursorFlag;
	public short slotA;
	public short slotB;
	public short slotC;
	public short slotD;
	public short slotE;
	public short slotF;
	public short slotG;
	public int costTotal;
	public int costLeft;
	public int costRight;
	public int costExtra;
	public int rewardCount;
	public General[] tileObjects = new General[300];
	public HitArea2[] soundObjects = new HitArea2[200];
	public short hintIndex;
	public byte[] hintData;
	public byte selectMode;
	public byte[] iconData;
	public byte[] labelData;
	public byte[][] byteBlocks = new byte[8][];
	public byte itemCount;
	public short countdown;
	public byte lastAction;
	public short volumeLevel;

	public HeroData[] layoutPanels = new HeroData[10];
	public ItemEntry[] menuEntries = new ItemEntry[10];
	public HitArea[] listEntries = new HitArea[10];
	public int animFrame;
	public short statSlotJ;
	public short statSlotK;
	public int damageDE;
	public short fightPhase;
	public int flagDG;
	public int drawPhase;
	public int leftState;
	public int rightState;
	public int flagMask = 0;
	public int taskA;
	public int taskB;
	public int taskC;
	public int taskD;
	public int taskE;
	public int taskF;
	public int taskG;
	public int  taskH;
	public short statSlotL;
	public short statSlotM;
	public short statSlotN;
	public short battleMode;
	public byte[] payloadBytes;
	public short animStop;
	public short animLength;
	public short dirty;
	public short heroIndex;
	public short statSlotA;
	public short slotIndex;
	public short phase2;
	public short selectedItem;
	public short rowCursor;
	public short statSlotB;
	public short statSlotC;
	public short lockDJ;
	public int dirtyDK;
	public short statSlotD;
	public short countDM;
	public byte[][] cacheBlocks = new byte[12][];
	public short dialogIndex;
	public Hero[] networkHandlers = new Hero[4];
	public short statSlotE;
	public long timeA;
	public long timeB;
	public short statSlotF;
	public short statSlotG;
	public short battleState;
	public short statSlotH;
	public short statSlotI;
	public short clickDY;
	public short extraSlotA;
	public short extraSlotB;
	public byte extraFlag;

	public ControlButton[] controlButtons = new ControlButton[10];
	public ControlLabel[] controlLabels = new ControlLabel[10];
	public ActionSlot[] actionSlots = new ActionSlot[20];
	public int lastSubmode;
	public short lootBonus;
	public short lootPenalty;
	public ItemSlot[] effectSlots = new ItemSlot[20];
	public short stockpileA;
	public short stockpileB;
	public int stockpileC;
	public Bitmap[] firstImages = new Bitmap[10];
	public Bitmap[] secondImages = new Bitmap[10];
	public Bitmap[] thirdImages = new Bitmap[10];
	public Event[] popupViews = new Event[10];
	public int stockpileD;
	public Building[] spriteBanks = new Building[20];
	public int stockpileE;
	public byte[] bufferA;
	public byte[] bufferB;
	public byte[] bufferC;
	public int counterA;
	public int counterB;
	public int counterC;
	public byte flagByte;
	public int selectedSlot;
	public int eventIndex;
	public CatalogEntry[] topSlots = new CatalogEntry[12];
	public int eventStep;
	public CatalogEntry[] slotsByIndex = new CatalogEntry[12];
	public int eventTotal;
	public short hpBarMax;
	public short mpBarMax;

	Dialog dialog;
	TextView dialogTextView;

	public String firstText = "";
	public String secondText = "";
	public String thirdText = "";
	public boolean flagOn = true;
	public String fourthText = "";
	public String fifthText = "";
	public String sixthText = "";
	public int dialogMode = 0;

	public Bitmap[] bitmapCache = new Bitmap[303];

	public BattleController(GameController sender, Game_Canvas gameCanvas){
		this.sender = sender;
		this.gameCanvas = gameCanvas;
		initState();
		useGb2312 = true;
		// "测试" is 4 bytes in gb2312 when the charset is supported properly, 2 when it is not
		try {
			// The probe runs after initState, so the stored settings and pack files load whatever
			// the charset outcome. If the length is neither 4 nor 2, the static changed flag keeps
			// the value it already had.
			int count = "测试".getBytes("gb2312").length;
			if (count == 4) {
				changed = false;
			}
			else if (count == 2) {
				changed = true;
			}
		}
		catch (Exception ex) {
			useGb2312 = false;
		}
	}

	/**
	 * Brings every per-screen field back to its start value, builds the 10 buttons, 10 labels and
	 * 20 action slots, and loads the backdrop. A failed backdrop decode is only logged, and
	 * backdrop keeps its earlier value.
	 */
	private void initState(){
		RecordStore rs = null;
		actionFlagAc = 0;
		actionFlagAb = 0;
		actionFlagAb = 1;
		pendingUrl = null;
		this.menuState = 0;
		this.menuIndex = 0;
		this.mapX = 0;
		this.mapY = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.scrollMax = 0;
		this.animPhase = 0;
		this.frameTick = 0;
		actionFlagAe = 0;
		actionFlagAd = 0;
		this.inputType = 0;
		// Tab numbering starts at 1. The checks in setState only treat tabs 1 and 2.
		this.currentTab = 1;
		this.cursor = 0;
		cursorMoved = false;
		this.menuLevel = 0;
		this.hitPoints = 0;
		busy2 = false;
		isRaining = false;
		hpBarMax = 50;
		mpBarMax = 50;
		cursorAu = -30;
		delayCounter = 0;
		pendingByte = 0;
		unitSlot = 0;
		cursorSlot = 0;
		chatState = 1;
		cursorCx = 0;
		chatFlag = 0;
		iconBitmap = null;
		iconLeft   = null;
		iconRight  = null;
		// Starting volume level. cursorAu starts at -30, the same value states 1 and 30 reset it
		// to.
		volumeLevel = 235;
		questProgress = 0;
		battleType = 0;
		lastSelected = 0;
		errorBC = 0;
		hitX = 0;
		hitY = 0;
		hitWidth = 0;
		hitHeight = 0;
		frameIndex = 0;
		lastBuild = 0;
		lastSiege = 0;
		lastRound = 0;
		lootBonus = 0;
		lootPenalty = 0;
		phase = 0;
		for(int t=0;t<10;t++){
			this.controlButtons[t] = new ControlButton();
		}
		
		for(int t =0;t<10;t++){
			this.controlLabels[t] = new ControlLabel();
		}
		
		for (int t = 0; t < 20; t++) {
				this.actionSlots[t] = new ActionSlot();
		}
		try{
			backdrop = decodeResourceBitmap(this.gameCanvas.getResources(), R.drawable.btm);
		}catch(Exception err){
			err.printStackTrace();
		}
		
		// stored settings: record 1 holds "1" when the ready flag is on
		try{
			rs = RecordStore.open("sg_config");
			
			byte[] buf = null;
			buf = rs.readRecord(1);
			// Any stored record 1 clears flagOn, whatever it holds. Only the exact text "1" sets
			// isReady. When the record is absent, the static isReady keeps its earlier value.
			if(buf != null){
				this.flagOn = false;
				String cc = new String(buf);
				if(cc.equals("1")){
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
		
		// Device description of the form model;OS=release;Dpi=...;SDK=..., cut to at most 80
		// characters.
		currentTitle = Build.MODEL + ";OS="+Build.VERSION.RELEASE+";Dpi="+Config.pageIndex+";SDK="+Build.VERSION.SDK;
		if(currentTitle.length() > 80)
			currentTitle = currentTitle.substring(0, 80);
		this.pendingMove = 0;
		
		this.inputEnabled  = 0;
		this.listSize = 0;
		this.listCount = 0;
		this.hasTicket = 0;
		this.confirmFlag = 0;
		this.modeFlag = 0;
		loadPackFiles();
		
		// Runs after loadPackFiles, so a failed pack copy does not stop the version from being
		// read.
		LogicConstants.retryLimit = readVersion();
	}
	/**
	 * Reads a short at offset 0 of the bundled asset "c". Any failure returns 0, and that value
	 * still ends up in LogicConstants.retryLimit.
	 */
	private static int readVersion(){
		int value = 0;
		try{
			value = SgPacketParser.readShort(RequestSender.readStreamBytes(Config.assets.open("c")), 0);
		}catch(Exception error){
			error.printStackTrace();
		}
		
		return value;
	}
	// copies the bundled pack files into the "sg_other" store unless they are already there
	private static void loadPackFiles() {
		ConfigStore s;

		try {
			String files[] = { "wr1.sgp", "wr2.sgp", "wr3.sgp", "wr4.sgp",
					"wr5.sgp", "wr6.sgp", "ws1.sgp", "ws2.sgp", "ws3.sgp",
					"ws4.sgp", "ws5.sgp", "ws6.sgp", "yr1.sgp", "yr2.sgp",
					"yr3.sgp", "yr4.sgp", "yr5.sgp", "yr6.sgp" };
			s = getPackFile("sg_other");
			
			// yr6.sgp is saved last in the loop, so its presence means the whole list was copied.
			// A copy cut short by an exception leaves it missing, and the next start copies all
			// files again, overwriting the partial ones.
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
	 * Switches the screen state. Every test on inputType below sees the previous state, because
	 * inputType is only overwritten near the end. Moving that assignment up would change which
	 * resources get released. The canvas stays paused while bitmaps are recycled.
	 */
	public final void setState(int newState)
	{
		this.gameCanvas.paused = true;
		// With either of these retryLimit values, a request for state 9 returns before any change.
		// On this path gameCanvas.paused is left true.
		if (((LogicConstants.retryLimit == 2024) || (LogicConstants.retryLimit == 2097)) && (newState == 9))
		{
			return;
		}
		// Bitmaps 227–238 are freed only when leaving state 0 or 20 for a state other than 0 or
		// 20.
		if (((this.inputType == 0) || (this.inputType == 20)) && (newState != 20) && (newState != 0))
		{
			recycleBitmap(227);
			recycleBitmap(228);
			recycleBitmap(229);
			recycleBitmap(230);
			recycleBitmap(231);
			recycleBitmap(232);
			recycleBitmap(233);
			recycleBitmap(234);
			recycleBitmap(235);
			recycleBitmap(236);
			recycleBitmap(237);
			recycleBitmap(238);
			Config.collectGarbage();
		}
		// Bitmaps 258 and 259 survive only a switch into state 205.
		if (newState != 205)
		{
			recycleBitmap(258);
			recycleBitmap(259);
		}
		// State 0 is the full reset. It sends the server address back to startUrl, drops the
		// pending URL, releases every image group and clears the packet buffers to the shared
		// empty array.
		if (newState == 0)
		{
			isItemActive = false;
			serverUrl = startUrl;
			pendingUrl = null;
			this.menuState = 0;
			this.menuIndex = 0;
			this.mapX = 0;
			this.mapY = 0;
			this.scrollX = 0;
			this.scrollY = 0;
			this.scrollMax = 0;
			animPhase = 0;
			actionFlagAd = 0;
			screenKind = 0;
			applyDamage();
			resetMapImages();
			resetSideSlots();
			recycleBitmap(56);
			
			Config.collectGarbage();
			resetListSlots();
			Config.collectGarbage();
			releaseImages();
			resetCaches();
			resetRoleSlots();
			clearBuffers();
			resetAll();
			resetMapImages();
			releaseImages();
			
			this.pendingPacket = LogicConstants.emptyBytes;
			this.battleData = LogicConstants.emptyBytes;
			this.questProgress = 0;
			recycleBitmap(14);
			recycleBitmap(15);
			recycleBitmap(16);
			recycleBitmap(17);
			recycleBitmap(18);
			recycleBitmap(19);
			recycleBitmap(20);
			recycleBitmap(21);
			recycleBitmap(22);
			recycleBitmap(23);
			recycleBitmap(24);
			recycleBitmap(25);
			recycleBitmap(26);
			recycleBitmap(27);
			recycleBitmap(28);
			recycleBitmap(29);
			recycleBitmap(30);
			
			Config.collectGarbage();
			battleType = 0;
			lastSelected = 0;
			hitX = 0;
			hitY = 0;
			hitWidth = 0;
			hitHeight = 0;
			frameIndex = 0;
			lastBuild = 0;
			lastSiege = 0;
			lastRound = 0;
			this.itemData = LogicConstants.emptyBytes;
			this.phase = 0;
		}else if (newState == 1) {
			cursor = 0;
			cursorAu = -30;
			delayCounter = 0;
			busy = true;
			eventIndex = 0;
			bufferA = new byte[10];
			bufferB = new byte[10];
			bufferC = new byte[10];
			lastWood = 0;
			battleType = 0;
			
			// Coming back from state 95 keeps the battle state. Coming from 110 or 310, it is
			// reset only when levelCs is 1152, or when the current tab has nothing to keep: no
			// siege on tab 1, no buildings on tab 2.
			if (inputType != 95) {
				if (((inputType != 110) && (inputType != 310)) || (levelCs == 1152)) {
					resetBattleState();
				}else if (((!isSiege) && (currentTab == 1)) || ((buildingCount == 0) && (currentTab == 2))) {
					resetBattleState();
				}
			}
			 
				if (animStop > 0) {
					resetMapImages();
					flagMask = 0;
				}
				if (inputType != 65) {
					if ((inputType == 110) || (inputType == 310)) {
						resetRoleSlots();
						recycleBitmap(89);
					}else if ((inputType == 60) || (inputType == 50)) {
						releaseImages();
					}
				}
				recycleBitmap(134);
				recycleBitmap(135);
				recycleBitmap(12);
				// A fresh array is allocated only when the first formation slot is in use.
				// Otherwise the existing array is kept.
				if (useSlots[0] != null) {
					useSlots = new Formation[3];
				}
		}
		else if (newState == 30)
		{
			this.cursor = 0;
			this.needsUpdate = true;
			resetListSlots();
			this.levelCs = 0;
			this.cursorCx = 0;
			this.slotC = 0;
			this.cursorAu = -30;
		}
		else if (newState == 60)
		{
			this.itemList = null;
			this.cursor = 0;
			this.needsUpdate = true;
			resetListSlots();
			this.cursorCx = 0;
		}
		else if (newState == 50)
		{
			this.itemList = null;
			this.cursorCx = 2;
			this.slotC = 0;
			this.menuState2.mode = 1;
			this.menuState2.kind = 1;
			this.menuState2.data = LogicConstants.emptyBytes;
			this.menuState2.flag = 1;
			this.cursor = 0;
			this.cursorAu = 44;
			this.needsUpdate = true;
			loadIcons();
		}
		else
		{
			// Any state without its own branch, including 20, 95 and 205, resets only the cursor,
			// the two bar maxima (back to 50) and the delay counter.
			this.cursor = 0;
			this.hpBarMax = 50;
			this.mpBarMax = 50;
			this.delayCounter = 0;
		}
		// Entering 20 sets actionType to 0. Entering 1 keeps its current value. Every other state
		// sets it to -1.
		if (newState == 20)
		{
			this.actionType = 0;
		}
		else if (newState != 1)
		{
			this.actionType = -1;
		}
		// The countdown starts at 70 only on the first entry to 205. Switching from 205 to 205
		// leaves the running countdown alone.
		if ((newState == 205) && (this.inputType != 205))
		{
			this.countdown = 70;
		}
		else if (((this.inputType == 60) || (this.inputType == 50)) && (newState == 1))
		{
			this.extraBytes = LogicConstants.emptyBytes;
			resetSideSlots();
		}
		this.lastAction = 0;
		this.flags = 0;
		this.inputType = newState;
		this.menuLevel = 0;
		// Runs after inputType is updated, so loadMapFile already sees state 1.
		if (newState == 1)
		{
			loadMapFile();
		}
		if (newState == 95)
		{
			resetListSlots();
		}
		
		Config.collectGarbage();
		this.gameCanvas.paused = false;
	}
	
	public final void markBattleState()
	{
		this.battleState = 2;
	}
	
	/**
	 * Frees the bitmaps used by the list screens, then asks for a collection so the memory can be
	 * reused before the next screen loads its images.
	 */
	private void resetListSlots()
	{
		recycleBitmap(1);
		recycleBitmap(2);
		recycleBitmap(3);
		recycleBitmap(4);
		recycleBitmap(5);
		recycleBitmap(6);
		recycleBitmap(7);
		recycleBitmap(8);
		recycleBitmap(9);
		recycleBitmap(50);
		recycleBitmap(51);
		recycleBitmap(52);
		recycleBitmap(53);
		recycleBitmap(62);
		recycleBitmap(63);
		recycleBitmap(64);
		recycleBitmap(65);
		recycleBitmap(66);
		recycleBitmap(67);
		recycleBitmap(68);
		recycleBitmap(91);
		recycleBitmap(90);
		recycleBitmap(49);
		recycleBitmap(71);
		recycleBitmap(61);
		recycleBitmap(89);
		recycleBitmap(145);
		recycleBitmap(146);
		recycleBitmap(148);
		recycleBitmap(134);
		recycleBitmap(135);
		recycleBitmap(12);
		Config.collectGarbage();
	}
	
	private void resetSideSlots()
	{
		
		recycleBitmap(136);
		recycleBitmap(137);
		recycleBitmap(138);
		recycleBitmap(140);
		recycleBitmap(141);
		recycleBitmap(142);
		recycleBitmap(143);
		recycleBitmap(144);
		Config.collectGarbage();
	}
	/**
	 * Drops the references to all 12 cached blocks. The array itself keeps its length.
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
	 * Besides the fixed ids, the current values of taskA to taskH are used as bitmap indices, so
	 * they must hold valid cache indices when this runs.
	 */
	public final void applyDamage()
	{
		recycleBitmap(201);
		recycleBitmap(203); 
		recycleBitmap(taskA); 
		recycleBitmap(taskB); 
		recycleBitmap(taskC); 
		recycleBitmap(taskD); 
		recycleBitmap(taskE); 
		recycleBitmap(taskF); 
		recycleBitmap(taskG); 
		recycleBitmap(taskH); 
		recycleBitmap(205);
		recycleBitmap(204);
		recycleBitmap(212);
		recycleBitmap(213);
		recycleBitmap(214);
		recycleBitmap(215);
		recycleBitmap(218);
		recycleBitmap(216);
		recycleBitmap(217);
		recycleBitmap(219);
		recycleBitmap(220);
		recycleBitmap(221);
		recycleBitmap(222);
		recycleBitmap(223);
		recycleBitmap(224);
		recycleBitmap(225);
		recycleBitmap(226);
		Config.collectGarbage();
	
	}

}

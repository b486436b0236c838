package com.dranoto.sg.logic;
import android.graphics.Bitmap;
import com.dranoto.sg.model.ActionSlot;
import com.dranoto.sg.model.BattleSlot;
import com.dranoto.sg.model.ControlButton;
import com.dranoto.sg.model.ControlLabel;
import com.dranoto.sg.model.General;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.HitEntry;
import com.dranoto.sg.model.Inventory;
import com.dranoto.sg.model.ShopItem;
import com.dranoto.sg.model.SkillButton;
import com.dranoto.sg.util.MemoryUtil;

/**
 * Holds the mutable state of the battle, city, map and dialog screens and sends commands through
 * sender. None of the methods synchronize access to these fields.
 */
public final class BattleController {

    public static String serverUrlPrefix = "";
    public static boolean charsetSupported = false;
    public static boolean useDoubleByteCharset = false;
    public static boolean debugMode = false;
    public static boolean soundOn = false;
    public static String deviceInfo = "";
    public static Bitmap startBitmap = null;
    public static String startUrl = "http://game.example/sanguo_main/StartSF";

    public int accountIndex;
    public int altTargetField;
    public int scrollX;
    public int scrollY;
    public int scrollMax;
    public int pageIndex;
    /**
     * A value of -1 means nothing is selected; handleSelectedItem returns early while it is
     * negative.
     */
    public short selectedIndex;
    public short defensePower;
    public int questProgress;
    public String gameTag;
    public byte commandFlag;
    public int goldAmount;
    public int inputEnabled;
    public int listSize;
    public int listCount;
    public int hasTicket;
    public int confirmFlag;
    public int modeFlag;
    public int menuState;
    public int posY;
    public int counter;
    public int inputType;
    public int currentTab;
    public int cursor;
    public short cursorShift;
    public short delayCounter;
    public boolean needRedraw;
    public boolean needsUpdate;
    public int scriptOffset;
    public int scriptSelection;
    public int scriptMode;
    public short scrollStep;
    public byte weatherType;
    public boolean isSiege;
    public byte actionType;
    public byte buildingCount;
    public byte flagCount;
    public byte pendingMove;
    public long lastSyncTime;
    public byte screenKind;
    public short minCode;
    public byte[] scriptA;
    public byte[] scriptB;
    public byte flags;
    public byte choiceIndex;
    public byte actionFlag;
    public short scriptCode;
    public int scriptArg;
    public int scriptStep;
    public short animTick;
    public short firstSlot;
    public short secondSlot;
    public short thirdSlot;
    public short pendingRequestId;
    public int requestArg1;
    public int requestArg2;
    public int requestArg3;
    public short iconId;
    public byte[] hintData;
    public byte[] iconData;
    public byte[] labelData;
    public byte itemCount;
    public String iconName;
    public Bitmap iconBitmap;
    public String imageName;
    public Bitmap iconLeft;
    public Bitmap iconRight;
    public short levelCode;
    public byte resetFlag;
    public byte[] nameBytes;
    public short pageLimit;
    public short listCursor;
    public short pageOffset;
    public boolean atEnd;
    public short dirty;
    public short heroIndex;
    public short phase2;
    public short rowCursor;
    public short dialogCount;
    public short dialogIndex;
    public short listTop;
    public short battleState;
    public short clickRow;
    public short firstExtraSlot;
    public int animFrame;
    public int targetIndex;
    public short fightPhase;
    public int sourceIndex;
    public int drawPhase;
    public int leftState;
    public int rightState;
    public int extraImageId1;
    public int extraImageId2;
    public int extraImageId3;
    public int extraImageId4;
    public int extraImageId5;
    public int extraImageId6;
    public int extraImageId7;
    public int extraImageId8;
    public byte[] payloadBytes;
    public short imageRow;
    public short imageColumn;
    public short secondExtraSlot;
    public byte extraFlag;
    public int mapSeed;
    public short stockpile;

    public String titleText = "";
    public String subtitleText = "";
    public String thirdText = "";
    public boolean flagOn = true;
    public String userName = "";
    public String bodyText = "";
    public String hintText = "";
    public int menuLevel = 0;
    public String pendingName = null;
    public boolean busy = false;
    public ShopItem[] itemList = null;
    public int textScroll = 0;
    public byte battleType = 0;
    public short lastWood = 0;

    /**
     * initBuildings replaces this array with 12 new slots on each call.
     */
    public BattleSlot[] itemSlots = new BattleSlot[12];
    SkillButton[] skillButtons = new SkillButton[40];
    public Inventory inventory = new Inventory();
    /**
     * Fixed at 300. resetRoleSlots refills every element, so the elements are non-null after that
     * call.
     */
    public General[] entries = new General[300];
    public HitEntry[] hitAreas = new HitEntry[200];
    public byte[][] byteBlocks = new byte[8][];
    public HeroData[] heroes = new HeroData[10];
    public HitArea[] hitAreas2 = new HitArea[10];
    public byte[][] dialogTexts = new byte[12][];
    public ControlButton[] controlButtons = new ControlButton[10];
    public ControlLabel[] controlLabels = new ControlLabel[10];
    public ActionSlot[] actionSlots = new ActionSlot[20];
    public Bitmap[] imageSlots = new Bitmap[10];
    public Bitmap[] imageSlotsB = new Bitmap[10];
    public Bitmap[] imageSlotsC = new Bitmap[10];

    public GameController sender;

    /**
     * resetScreen runs first. The slot arrays and the listed image ids are then released, and
     * garbage collection runs only after every reference has been dropped.
     */
    private void resetMapImages()
    {
        resetScreen();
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
        recycleBitmap(201);
        recycleBitmap(153);
        recycleBitmap(154);
        recycleBitmap(155);
        recycleBitmap(156);
        recycleBitmap(157);
        recycleBitmap(158);
        recycleBitmap(159);
        recycleBitmap(160);
        recycleBitmap(161);
        recycleBitmap(162);
        recycleBitmap(163);
        recycleBitmap(164);
        recycleBitmap(165);
        recycleBitmap(166);
        recycleBitmap(167);
        recycleBitmap(168);
        recycleBitmap(169);
        recycleBitmap(170);
        recycleBitmap(171);
        recycleBitmap(172);
        recycleBitmap(173);
        recycleBitmap(174);
        recycleBitmap(175);
        recycleBitmap(176);
        recycleBitmap(177);
        recycleBitmap(178);
        recycleBitmap(179);
        recycleBitmap(180);
        recycleBitmap(181);
        recycleBitmap(182);
        recycleBitmap(183);
        recycleBitmap(184);
        recycleBitmap(185);
        recycleBitmap(186);
        recycleBitmap(187);
        recycleBitmap(188);
        recycleBitmap(189);
        recycleBitmap(190);
        recycleBitmap(191);
        recycleBitmap(192);
        recycleBitmap(193);
        recycleBitmap(194);
        recycleBitmap(195);
        recycleBitmap(196);
        recycleBitmap(197);
        recycleBitmap(198);
        recycleBitmap(199);
        recycleBitmap(200);
        recycleBitmap(149);
        recycleBitmap(150);
        recycleBitmap(151);
        recycleBitmap(152);
        recycleBitmap(210);
        recycleBitmap(207);
        recycleBitmap(206);
        recycleBitmap(208);
        recycleBitmap(136);
        recycleBitmap(205);
        recycleBitmap(204);
        recycleBitmap(202);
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
        recycleBitmap(116);
        recycleBitmap(117);
        recycleBitmap(118);
        recycleBitmap(119);
        recycleBitmap(120);
        recycleBitmap(121);
        recycleBitmap(122);
        recycleBitmap(123);
        recycleBitmap(124);
        recycleBitmap(125);
        recycleBitmap(126);
        recycleBitmap(127);
        recycleBitmap(128);
        recycleBitmap(129);
        recycleBitmap(130);
        recycleBitmap(131);
        recycleBitmap(132);
        recycleBitmap(133);
        recycleBitmap(92);
        recycleBitmap(93);
        recycleBitmap(94);
        recycleBitmap(95);
        recycleBitmap(96);
        recycleBitmap(97);
        recycleBitmap(104);
        recycleBitmap(105);
        recycleBitmap(106);
        recycleBitmap(107);
        recycleBitmap(108);
        recycleBitmap(109);
        recycleBitmap(110);
        recycleBitmap(111);
        recycleBitmap(112);
        recycleBitmap(113);
        recycleBitmap(114);
        recycleBitmap(115);
        recycleBitmap(240);
        recycleBitmap(241);
        recycleBitmap(242);
        recycleBitmap(243);
        recycleBitmap(244);
        recycleBitmap(245);
        recycleBitmap(246);
        recycleBitmap(247);
        recycleBitmap(248);
        // The eight extra ids are recycled with whatever values they hold at the time of this
        // call.
        recycleBitmap(extraImageId1);
        recycleBitmap(extraImageId2);
        recycleBitmap(extraImageId3);
        recycleBitmap(extraImageId4);
        recycleBitmap(extraImageId5);
        recycleBitmap(extraImageId6);
        recycleBitmap(extraImageId7);
        recycleBitmap(extraImageId8);
        MemoryUtil.collectGarbage();
    }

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
        // Map ids 1, 56 and 58 share one file. Any unlisted id leaves imageName and iconLeft null,
        // since both are cleared above.
        switch(inventory.mapId)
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
            iconLeft = loadImage(imageName, 99, 75);
        }
    }

    /**
     * Values 1 to 4 select the mode of the same number. Any other value changes no mode, but
     * delayCounter and pendingMove are still cleared.
     */
    public final void handleMoveMode()
    {
        if(pendingMove==1)
        {
            setMode(1);
        }
        else if(pendingMove==3)
        {
            System.out.println("yidong");
            setMode(3);
        }
        else if(pendingMove==2)
        {
            setMode(2);
        }
        else if(pendingMove==4)
        {
            setMode(4);
        }
        delayCounter = 0;
        pendingMove=0;
    }

    /**
     * Siege takes priority and selects mode 1. Otherwise mode 2 is used when any building exists
     * and mode 3 when none do.
     */
    private void resetBattleState()
    {
        if(isSiege)
        {
            setMode(1);
        }
        else if(buildingCount>0)
        {
            setMode(2);
        }
        else
        {
            setMode(3);
        }
        delayCounter = 0;
    }

    public final void setMode(int mode)
    {
        // Both callers in this class, handleMoveMode and resetBattleState, overwrite this -30 with
        // 0 right after setMode returns.
        delayCounter = -30;
        currentTab = mode;
        needRedraw = true;
        actionType = -1;
        selectedIndex = -1;
        defensePower = 0;
        lastWood = 0;

        // Case 1 has no break, so it falls into default and gets scrollStep 17. Modes outside 1 to
        // 4 also get 17 but keep their previous weatherType. Modes 2, 3 and 4 use 24.
        switch(mode)
        {
            case 1:
                weatherType = 0;
            default:
                scrollStep = 17;
                break;
            case 2:
                weatherType = 1;
                scrollStep = 24;
                break;
            case 3:
                weatherType = 0;
                scrollStep = 24;
                break;
            case 4:
                weatherType = 2;
                scrollStep = 24;
                break;
        }
        // Runs last, after currentTab, scrollStep and weatherType hold their new values.
        moveCursorDown();
    }

    /**
     * When busy is false, the map is not entered here; command 100 is sent instead.
     */
    public final void enterMap()
    {
        if(busy)
        {
            cursor=-5;
            cursorShift=-30;
            delayCounter=0;
            busy=true;
            actionType=-1;
            // Coming from input types 110 or 310, the role slots and image 89 are released before
            // the map loads.
            if(inputType == 110 || inputType == 310)
            {
                resetRoleSlots();
                recycleBitmap(89);
            }
            inputType=1;
            lastWood=0;
            loadMapFile();
            cursor=0;
        }
        else
        {
            sender.dispatchCommand(100,0,0,0,0,0,"","","",1);
        }
    }

    /**
     * Builds a fresh set of 12 slots on every call. buildingCount gives how many leading slots are
     * filled; the rest keep BattleSlot defaults. Bit 8 is checked first, so it wins over bits 64
     * and 8192.
     */
    public final void initBuildings()
    {
        itemSlots = new BattleSlot[12];
        for(int i = 0; i < itemSlots.length; i++)
        {
            itemSlots[i] = new BattleSlot();
        }
        if((inventory.cityFlags&8)>0)
        {
            if((inventory.cityFlags&512)>0)
            {
                itemSlots[0].buildingId = 1;
                itemSlots[0].iconId = 210;
                itemSlots[0].actionId = 1;
                itemSlots[0].enabled = 1;
                itemSlots[0].title = Texts.encodedText23;
                itemSlots[1].buildingId = 3;
                itemSlots[1].iconId = 210;
                itemSlots[1].actionId = 3;
                itemSlots[1].enabled = 1;
                itemSlots[1].title = Texts.encodedText25;
                itemSlots[2].buildingId = 2;
                itemSlots[2].iconId = 210;
                itemSlots[2].actionId = 2;
                itemSlots[2].enabled = 1;
                itemSlots[2].title = Texts.encodedText24;
                itemSlots[3].buildingId = 18;
                itemSlots[3].iconId = 210;
                itemSlots[3].actionId = 18;
                // Slots 3 to 6 of this layout are created disabled.
                itemSlots[3].enabled = 0;
                itemSlots[3].title = Texts.encodedText26;
                itemSlots[4].buildingId = 19;
                itemSlots[4].iconId = 210;
                itemSlots[4].actionId = 19;
                itemSlots[4].enabled = 0;
                itemSlots[4].title = Texts.encodedText27;
                itemSlots[5].buildingId = 21;
                itemSlots[5].iconId = 210;
                itemSlots[5].actionId = 21;
                itemSlots[5].enabled = 0;
                itemSlots[5].title = Texts.encodedText29;
                itemSlots[6].buildingId = 20;
                itemSlots[6].iconId = 210;
                itemSlots[6].actionId = 20;
                itemSlots[6].enabled = 0;
                itemSlots[6].title = Texts.encodedText28;
                // A nonzero bit 4096 adds an eighth slot, so buildingCount becomes 8 instead of 7.
                if((inventory.cityFlags&4096)>1)
                {
                    buildingCount = 8;
                    itemSlots[7].buildingId = 8;
                    itemSlots[7].iconId = 8;
                    itemSlots[7].enabled = 1;
                    itemSlots[7].actionId = 8;
                    itemSlots[7].title = Texts.encodedText22;
                }
                else
                {
                    buildingCount = 7;
                }
            }
            else
            {
                itemSlots[0].buildingId = 1;
                itemSlots[0].iconId = 210;
                itemSlots[0].actionId = 1;
                itemSlots[0].enabled = 1;
                itemSlots[0].title = Texts.encodedText23;
                itemSlots[1].buildingId = 6;
                itemSlots[1].iconId = 210;
                itemSlots[1].actionId = 6;
                itemSlots[1].enabled = 1;
                itemSlots[1].title = Texts.encodedText32;
                itemSlots[2].buildingId = 4;
                itemSlots[2].iconId = 210;
                itemSlots[2].actionId = 4;
                itemSlots[2].enabled = 1;
                itemSlots[2].title = Texts.encodedText38;
                itemSlots[3].buildingId = 5;
                itemSlots[3].iconId = 210;
                itemSlots[3].actionId = 5;
                itemSlots[3].enabled = 1;
                itemSlots[3].title = Texts.encodedText31;
                itemSlots[4].buildingId = 2;
                itemSlots[4].iconId = 210;
                itemSlots[4].actionId = 2;
                itemSlots[4].enabled = 1;
                itemSlots[4].title = Texts.encodedText24;
                itemSlots[5].buildingId = 3;
                itemSlots[5].iconId = 210;
                itemSlots[5].actionId = 3;
                itemSlots[5].enabled = 1;
                itemSlots[5].title = Texts.encodedText25;
                buildingCount = 6;
            }
        }
        else if((inventory.cityFlags&64)>0)
        {
            buildingCount = 1;
            itemSlots[0].buildingId = 13;
            itemSlots[0].iconId = 210;
            itemSlots[0].actionId = 13;
            itemSlots[0].enabled = 1;
            itemSlots[0].title = Texts.encodedText43;
            buildingCount = 1;
        }
        else if((inventory.cityFlags&8192)>0)
        {
            buildingCount = 1;
            itemSlots[0].buildingId = 22;
            itemSlots[0].iconId = 210;
            itemSlots[0].actionId = 22;
            itemSlots[0].enabled = 1;
            itemSlots[0].title = Texts.encodedText44;
            buildingCount = 1;
        }
        else
        {
            buildingCount = 0;
        }
    }

    /**
     * Counts only flags greater than zero, so the result is between 0 and 5.
     */
    public final void countFlags()
    {
        flagCount = 0;

        if(inventory.flag1>0)
        {
            flagCount++;
        }
        if(inventory.flag2>0)
        {
            flagCount++;
        }
        if(inventory.flag3>0)
        {
            flagCount++;
        }
        if(inventory.flag4>0)
        {
            flagCount++;
        }
        if(inventory.flag5>0)
        {
            flagCount++;
        }
    }

    /**
     * Parameters shadow the fields of the same name, so the assignments below need this. The code
     * is narrowed to short, and the callers here pass 595 and 4168.
     */
    private void loadScriptPair(byte[] scriptA, byte[] scriptB, int code, int scriptArg, int scriptMode)
    {
        this.scriptA = scriptA;
        this.scriptB = scriptB;
        this.scriptCode = (short) code;
        this.scriptArg = scriptArg;
        this.scriptStep = 0;
        this.scriptOffset = 0;
        this.scriptSelection = 0;
        this.scriptMode = scriptMode;
        this.choiceIndex = (byte) -1;
        this.screenKind = 2;
        // Height grows by 14 per counted line on top of a base of 70. For example, 3 lines gives 3
        // * 14 + 70 = 112.
        this.minCode = (short) (countLines(scriptA, 170) * 14 + 70);
        this.flags = 0;
        this.textScroll = 0;
        this.actionFlag = 0;
        this.actionType = (byte) -1;
    }

    /**
     * Unlike loadScriptPair, this leaves scriptB, scriptStep, scriptOffset and scriptSelection
     * untouched. It also stamps lastSyncTime.
     */
    public final void loadScript(byte[] script)
    {
        this.scriptA = script;
        this.screenKind = 1;
        this.choiceIndex = (byte) -1;
        this.minCode = (short) (countLines(script, 170) * 14 + 70);
        this.flags = 0;
        this.textScroll = 0;
        this.actionFlag = 0;
        lastSyncTime = System.currentTimeMillis();
        battleType=0;
    }

    private void loadSpecialScript(byte[] script)
    {
        // Any questProgress other than 1 ignores the passed script and shows Texts.encodedText66.
        if(questProgress == 1)
        {
            this.scriptA = script;
        }
        else
        {
            this.scriptA = Texts.encodedText66;
        }
        this.screenKind = 9;
        this.choiceIndex = (byte) -1;
        // Uses this.scriptA after the choice above, so the height matches the text actually shown.
        // It adds 60 over loadScript; for example, 3 lines gives 172.
        this.minCode = (short) (countLines(this.scriptA, 170) * 14 + 70 + 60);
        this.flags = 0;
        this.textScroll = 0;
        this.actionFlag = 0;
    }

    public final void onAnimationEnd()
    {
        textScroll = 0;
        screenKind = 0;
        scriptA = null;
        needRedraw = true;
        if (commandFlag == 1) {
            sendCommand(0);
        }
        // For input types 65, 50, 60, 30 and 205 the only effect is needsUpdate. Every other type
        // except 95 only gets the reset above.
        if (inputType != 65 && inputType != 50 && inputType != 60 && inputType != 30 && inputType != 205) {
            if (inputType == 95) {
                String s = "";
                if (dialogIndex < dialogCount && battleState == 9) {
                    // Only entries shorter than 5 bytes are decoded to a String for the marker
                    // test, so longer entries leave s empty and always reach loadScript.
                    int scriptLen = dialogTexts[dialogIndex].length;
                    if (scriptLen < 5) {
                        s = new String(dialogTexts[dialogIndex]);
                    }
                    // A dialog entry of one or two bytes that reads "1" or "2" is a marker, not
                    // text. "1" is honoured only when hasTicket is nonzero; otherwise it falls
                    // through to the last branch and is shown as ordinary text.
                    if (hasTicket != 0 && scriptLen < 3 && s.equals("1")) {
                        loadScriptPair(Texts.encodedText205, Texts.encodedText205, 595, goldAmount, 1);
                        dialogIndex++;
                        needRedraw = true;
                    } else if (scriptLen < 3 && s.equals("2")) {
                        loadScriptPair(Texts.encodedText208, Texts.encodedText81, 4168, 0, 0);
                        needRedraw = true;
                        dialogIndex++;
                    } else {
                        loadScript(dialogTexts[dialogIndex]);
                        dialogIndex++;
                    }
                } else if (battleState == 9) {
                    // After the last dialog entry of battle state 9, a side in state 2 causes both
                    // sides to be set to -1 instead of sending command 100.
                    if (rightState == 2 || leftState == 2) {
                        rightState = -1;
                        leftState = -1;
                    } else {
                        sender.dispatchCommand(100, 0, 0, 0, 0, 0, "", "", "", 1);
                    }
                }
                // Set on every pass through the 95 branch, even when no dialog or command
                // followed.
                dirty = 1;
            }
        } else {
            needsUpdate = true;
        }
    }

    /**
     * Slot indices return to -1, so handleSelectedItem attaches no titles until they are set
     * again. Both the hit areas and all 300 entries are replaced with new objects.
     */
    public final void resetState()
    {
        levelCode = 0;
        resetFlag = 0;
        firstSlot=-1;
        secondSlot=-1;
        thirdSlot=-1;
        titleText = "";
        subtitleText = "";
        thirdText = "";
        animTick = 0;
        pendingRequestId=0;
        requestArg1=0;
        requestArg2=0;
        requestArg3=0;
        pageLimit=0;
        listCursor=0;
        selectedIndex=-1;
        nameBytes=null;
        hitAreas=null;
        hitAreas = new HitEntry[200];
        resetRoleSlots();
    }

    /**
     * Every one of the 300 entries becomes a new General, never null, and garbage collection then
     * runs once.
     */
    private void resetRoleSlots()
    {
        for(int i=0;i<entries.length;i++)
        {
            entries[i]=null;
            entries[i]=new General();
        }
        MemoryUtil.collectGarbage();
    }

    public final void resetCaches()
    {
        for(int i=0;i<skillButtons.length;i++)
        {
            skillButtons[i]=null;
            skillButtons[i]=new SkillButton();
        }
    }

    public final void clearPendingData()
    {
        itemList = null;
    }

    /**
     * Unlike resetState, this sets selectedIndex to 0, not -1.
     */
    public final void clearBuffers()
    {
        iconId = 0;
        itemCount = 0;
        selectedIndex = 0;
        hintData = null;
        iconData = null;
        labelData = null;
        for(int i = 0; i < 8; i++)
        {
            if(byteBlocks[i] != null)
            {
                byteBlocks[i] = null;
            }
        }
    }

    /**
     * All references are dropped before garbage collection runs.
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
        MemoryUtil.collectGarbage();
    }

    /**
     * heroes and payloadBytes become null, while the button, label and action arrays are refilled
     * with new objects. Indices that mean "none" are reset to -1.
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
            controlButtons[i] = new ControlButton();
        }

        for(int i = 0; i < 10; i++)
        {
            controlLabels[i] = new ControlLabel();
        }

        for(int i = 0; i < 20; i++)
        {
            actionSlots[i] = new ActionSlot();
        }
        hitAreas = new HitEntry[200];
        hitAreas2 = new HitArea[10];
        targetIndex = -1;
        sourceIndex = -1;
        drawPhase = -1;
        listTop = 0;
        dialogIndex = 0;
        firstExtraSlot = 0;
        secondExtraSlot = 0;
        extraFlag = 0x00;
        inputEnabled=0;
        listSize=0;
        listCount=0;
        hasTicket=0;
        confirmFlag=0;
        counter=0;
        modeFlag=0;
        animFrame=-1;
        // menuState and posY restart at 2 and 1 rather than 0.
        menuState = 2;
        posY = 1;
        stockpile=0;
        clickRow=0;
        fightPhase=-1;
    }

    private void scrollUpList()
    {
        int i;
        if(listCursor <= 0)
        {
            return;
        }
        int j = 0;
        for(i = 0; i < listCursor; i++)
        {
            if(entries[i].rowStart == 1)
            {
                j++;
            }
        }
        // Entries with rowStart == 1 begin a display row. With at least 11 row starts above the
        // cursor, the cursor steps back over exactly 11 of them, and l counts the entries passed.
        if(j >= 11 && listCursor > 11)
        {
            int k = listCursor;
            int l = 0;
            int i1 = 0;
            while(i1 < 11)
            {
                if(entries[k].rowStart == 1)
                {
                    i1++;
                }
                l++;
                k--;
            }
            listCursor -= l;
        }
        else
        {
            // Short lists step back 10 entries, clamp at 0, then rewind to the nearest row start
            // so the page never begins mid-row.
            listCursor -= 10;
            if(listCursor < 0)
            {
                listCursor = 0;
            }
            while(listCursor != 0 && entries[listCursor].rowStart != 1)
            {
                listCursor--;
            }
        }
        if(listCursor < 0)
        {
            listCursor = 0;
        }
        needRedraw = true;
        // A selection of -1, meaning nothing selected, stays -1. An active selection returns to
        // the first hit area of the new page.
        if(selectedIndex >= 0)
        {
            selectedIndex = 0;
        }
    }

    private void scrollDownList()
    {
        int i = 18;
        if(atEnd)
        {
            return;
        }
        // Remaining rows plus 5, capped at 18. For example, pageLimit 40 and pageOffset 30 gives
        // 15. The scroll is skipped when this is 3 or less, meaning pageOffset is at least
        // pageLimit + 2.
        i = pageLimit - pageOffset + 5;
        if(i > 18)
        {
            i = 18;
        }

        if(i <= 3)
        {
            return;
        }

        listCursor = (short)(pageOffset - 1);
        // The loop stops only on an entry below pageLimit whose rowStart is 1. Such an entry must
        // exist at or below pageOffset - 1 for the index to stay in range.
        while(listCursor >= pageLimit || entries[listCursor].rowStart != 1)
        {
            listCursor--;
        }
        needRedraw = true;

        if(selectedIndex >= 0)
        {
            selectedIndex = 0;
        }
    }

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
        String s = "";
        String s1 = "";
        String s2 = "";
        // Kinds 50 to 79 send a command. Titles are attached only for slots whose index is not
        // negative, and the slots are -1 after resetState.
        if((entries[hitAreas[selectedIndex].entryIndex].kind >= 50 && entries[hitAreas[selectedIndex].entryIndex].kind < 70) ||
                (entries[hitAreas[selectedIndex].entryIndex].kind >= 70 && entries[hitAreas[selectedIndex].entryIndex].kind < 80))
        {
            try
            {
                if(firstSlot >= 0)
                {
                    s = titleText;
                }
                if(secondSlot >= 0)
                {
                    s1 = subtitleText;
                }
                if(thirdSlot >= 0)
                {
                    s2 = thirdText;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            if(levelCode == 700)
            {
                mapSeed = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
                rowCursor = heroIndex;
                inputType = 95;
                phase2 = 4;
                needRedraw = true;
                // The chosen entry's commandArg1 is stored in mapSeed before this call, because
                // resetRoleSlots replaces every General in entries and the value would be gone
                // afterwards.
                resetRoleSlots();
            }
            else if(levelCode == 705)
            {
                inputType = 95;
                phase2 = 0;
                needRedraw = true;
                // Reads heroes[rowCursor], so heroes must have been filled again after resetAll
                // sets it to null.
                sender.dispatchCommand(508, heroes[rowCursor].heroId, 7, heroes[rowCursor].heroSlot,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg1, 0, "", "", "", 1);
                dirty = 1;
            }
            else
            {
                sender.dispatchCommand(entries[hitAreas[selectedIndex].entryIndex].commandId, entries[hitAreas[selectedIndex].entryIndex].commandArg1,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg2, entries[hitAreas[selectedIndex].entryIndex].commandArg3,
                        entries[hitAreas[selectedIndex].entryIndex].commandArg4, entries[hitAreas[selectedIndex].entryIndex].commandArg5, s, s1, s2,1);
            }
        }
        else if(entries[hitAreas[selectedIndex].entryIndex].kind == 30)
        {
            if(entries[hitAreas[selectedIndex].entryIndex].commandArg1 > 0)
            {
                String s3 = "";
                // Without charset support the dialog opens with an empty string rather than the
                // decoded name.
                if(charsetSupported)
                {
                    try
                    {
                        s3 = new String(nameBytes, "GB2312");
                    }
                    catch(Exception ex){}
                }
                if(firstSlot == hitAreas[selectedIndex].entryIndex)
                {
                    String title = titleText;
                }
                else if(secondSlot == hitAreas[selectedIndex].entryIndex)
                {
                    String subtitle = subtitleText;
                }
                else if(thirdSlot == hitAreas[selectedIndex].entryIndex)
                {
                    String third = thirdText;
                }
                int i = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
                // Kind 30 opens the input dialog in mode 1, and kind 35 below uses mode 2. Both
                // need commandArg1 > 0.
                showInputDialog(s3, 1);
            }
        }
        else if(entries[hitAreas[selectedIndex].entryIndex].kind == 35 && entries[hitAreas[selectedIndex].entryIndex].commandArg1 > 0)
        {
            String s4 = new String(entries[hitAreas[selectedIndex].entryIndex].text);
            String s5 = "";
            if(charsetSupported)
            {
                try
                {
                    s5 = new String(nameBytes, "GB2312");
                }
                catch(Exception ex){}
            }
            int i = entries[hitAreas[selectedIndex].entryIndex].commandArg1;
            showInputDialog(s5, 2);
        }
    }
}

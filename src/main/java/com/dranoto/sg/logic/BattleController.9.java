package com.dranoto.sg.logic;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.chat.emoticon.EmoticonTable;
import com.dranoto.sg.model.HitArea2;
import com.dranoto.sg.model.General;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.RecordStore;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class BattleController {

    public String titleText = "";
    public String subtitleText = "";
    public String thirdText = "";
    public String userName = "";
    public String bodyText = "";
    public int dialogMode = 0;

    public Bitmap[] bitmapCache = new Bitmap[303];
    public static short selectedItemId = 10000;
    public short selectedIndex;
    public String thirdInput = "";
    public int inputType;
    public int altTargetField;
    public byte actionType;
    public byte flags;

    public short firstSlot;
    public short secondSlot;
    public short thirdSlot;

    public static boolean useGb2312 = false;

    Game_Canvas gameCanvas;
    public GameController sender;

    public boolean needRedraw;
    public boolean needsUpdate;
    public int accountIndex;
    public static String lastMessage = "";
    public static boolean changed = false;
    public static boolean paused = false;
    public static boolean isReady = false;
    public static String currentTitle = "";
    public static boolean isItemActive = false;
    public static String appVersion = "";
    public static PrintWriter outputWriter = null;
    public static BufferedReader inputReader = null;
    public static Socket socket = null;
    public static DataInputStream dataInput = null;

    // Up to three saved user names, oldest first
    public String nameA = null;
    public String nameB = null;
    public String nameC = null;
    // Values saved with nameA, nameB and nameC
    public String currentKey = null;
    public String labelText = null;
    public String descriptionText = null;

    public General[] entries = new General[300];
    public HitArea2[] hitAreas = new HitArea2[200];
    TextView dialogTextView;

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
            emoticonGrid.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            emoticonGrid.setGravity(17);
            emoticonGrid.setOnItemClickListener(new EmoticonClickListener(this, emoticonIds, emoticonTexts));
            alertBuilder.setIcon(android.R.drawable.ic_dialog_info);
            alertBuilder.setTitle(title);
            dialogTextView.setTextSize(14f);
            dialogTextView.setMinLines(2);
            dialogTextView.setMaxLines(4);
            dialogTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            alertBuilder.setView(dialogTextView);
            emoticonBuilder.setView(emoticonGrid);
            emoticonBuilder.setNegativeButton("隐藏", new HideClickListener(this));
            alertBuilder.setPositiveButton("确定", new SendMessageClickListener(this));
            alertBuilder.setNegativeButton("取消", new DismissClickListener(this));
            alertBuilder.setNeutralButton("表情", new DialogToggleClickListener(this, emoticonBuilder));
            alertBuilder.create().show();
            return true;
        } catch (Exception exception) {
        }
        return shown;
    }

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

    public static boolean matchesPattern(String input, String pattern) {
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(input).find();
    }

    public final void handleInput(String prefix) {
        boolean hasError = false;
        if (prefix != null) {
            prefix = prefix.trim();
            if (prefix.length() >= 0) {
                if (inputType == 110 || inputType == 310) {
                    if (dialogMode == 2) {
                        try {
                            if (prefix.length() > 10) {
                                Long.parseLong(prefix.substring(10));
                                Long.parseLong(prefix.substring(0, 10));
                            } else {
                                Long.parseLong(prefix);
                            }
                        } catch (Exception exception) {
                            showPrompt(LogicConstants.encodedText191);
                            Config.serverPort = "";
                            hasError = true;
                        }
                    }
                    if (!hasError) {
                        if (entries[hitAreas[selectedIndex].entryIndex].textBytes != null) {
                            entries[hitAreas[selectedIndex].entryIndex].textBytes = null;
                        }
                        if (useGb2312) {
                            try {
                                entries[hitAreas[selectedIndex].entryIndex].textBytes = prefix.getBytes("GB2312");
                            } catch (Exception exception2) {
                                exception2.printStackTrace();
                            }
                            if (firstSlot == hitAreas[selectedIndex].entryIndex) {
                                titleText = prefix;
                            } else if (secondSlot == hitAreas[selectedIndex].entryIndex) {
                                subtitleText = prefix;
                            } else if (thirdSlot == hitAreas[selectedIndex].entryIndex) {
                                thirdText = prefix;
                            }
                        } else {
                            entries[hitAreas[selectedIndex].entryIndex].textBytes = prefix.getBytes();
                            if (firstSlot == hitAreas[selectedIndex].entryIndex) {
                                titleText = prefix;
                            } else if (secondSlot == hitAreas[selectedIndex].entryIndex) {
                                subtitleText = prefix;
                            } else if (thirdSlot == hitAreas[selectedIndex].entryIndex) {
                                thirdText = prefix;
                            }
                        }
                        needRedraw = true;
                    }
                } else if (inputType == 65 || inputType == 1) {
                    submitText(prefix);
                } else if (inputType == 198) {
                    submitText(prefix);
                    enterState(1);
                } else if (inputType == 2) {
                    if (hasMultiByteChars(prefix)) {
                        showPrompt(LogicConstants.nonAsciiInputPrompt);
                        Config.serverPort = "";
                    } else if (altTargetField == 0) {
                        userName = prefix;
                    } else if (altTargetField == 2) {
                        bodyText = prefix;
                    }
                } else if (inputType == 9) {
                    if (hasMultiByteChars(prefix)) {
                        showPrompt(LogicConstants.nonAsciiInputPrompt);
                        Config.serverPort = "";
                    } else if (accountIndex == 0) {
                        userName = prefix;
                    } else if (accountIndex == 1) {
                        bodyText = prefix;
                    } else if (accountIndex == 2) {
                        thirdInput = prefix;
                    }
                } else if (inputType == 6) {
                    if (hasMultiByteChars(prefix)) {
                        showPrompt(LogicConstants.nonAsciiInputPrompt);
                        Config.serverPort = "";
                    } else if (actionType == 0) {
                        userName = prefix;
                    } else if (actionType == 1) {
                        bodyText = prefix;
                    }
                }
            }
        }
        needRedraw = true;
        needsUpdate = true;
    }

    public static int copyBytes(byte[] src, byte[] dest, int offset, int length) {
        int i = 0;
        try {
            for (; i < length && i < dest.length; i++) {
                src[offset + i] = dest[i];
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] result = new byte[(first.length + second.length)];
        copyBytes(result, second, copyBytes(result, first, 0, first.length), second.length);
        return result;
    }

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
        if (nameC != null) {
            if (!nameC.equals(userName)) {
                if (nameB.equals(userName)) {
                    nameB = nameC;
                    labelText = descriptionText;
                    nameC = userName;
                    descriptionText = bodyText;
                } else if (nameA.equals(userName)) {
                    nameA = nameB;
                    currentKey = labelText;
                    nameB = nameC;
                    labelText = descriptionText;
                    nameC = userName;
                    descriptionText = bodyText;
                } else {
                    nameA = nameB;
                    currentKey = labelText;
                    nameB = nameC;
                    labelText = descriptionText;
                    nameC = userName;
                    descriptionText = bodyText;
                }
            }
        } else if (nameB != null) {
            if (!nameB.equals(userName)) {
                if (nameA.equals(userName)) {
                    nameA = nameB;
                    currentKey = labelText;
                    nameB = userName;
                    labelText = bodyText;
                } else {
                    nameC = userName;
                    descriptionText = bodyText;
                }
            }
        } else if (nameA != null) {
            if (!nameA.equals(userName)) {
                nameB = userName;
                labelText = bodyText;
            }
        } else {
            nameA = userName;
            currentKey = bodyText;
        }
        try {
            RecordStore.deleteStore("sg_user");
            RecordStore recordStore = RecordStore.open("sg_user");
            if (nameA != null) {
                recordStore.insert(nameA.getBytes(), nameA.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (currentKey != null) {
                recordStore.insert(currentKey.getBytes(), currentKey.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (nameB != null) {
                recordStore.insert(nameB.getBytes(), nameB.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (labelText != null) {
                recordStore.insert(labelText.getBytes(), labelText.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (nameC != null) {
                recordStore.insert(nameC.getBytes(), nameC.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            if (descriptionText != null) {
                recordStore.insert(descriptionText.getBytes(), descriptionText.getBytes().length);
            } else {
                recordStore.insert(" ".getBytes(), " ".getBytes().length);
            }
            recordStore.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final void saveCurrentUser() {
        if (nameC != null && nameC.equals(userName)) {
            descriptionText = bodyText;
        } else if (nameB != null && nameB.equals(userName)) {
            labelText = bodyText;
        } else if (nameA != null && nameA.equals(userName)) {
            currentKey = bodyText;
        }
        if (nameA != null) {
            try {
                RecordStore.deleteStore("sg_user");
                RecordStore recordStore = RecordStore.open("sg_user");
                if (nameA != null) {
                    recordStore.insert(nameA.getBytes(), nameA.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (currentKey != null) {
                    recordStore.insert(currentKey.getBytes(), currentKey.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (nameB != null) {
                    recordStore.insert(nameB.getBytes(), nameB.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (labelText != null) {
                    recordStore.insert(labelText.getBytes(), labelText.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (nameC != null) {
                    recordStore.insert(nameC.getBytes(), nameC.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                if (descriptionText != null) {
                    recordStore.insert(descriptionText.getBytes(), descriptionText.getBytes().length);
                } else {
                    recordStore.insert(" ".getBytes(), " ".getBytes().length);
                }
                recordStore.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    final void loadRecentUsers() {
        try {
            RecordStore recordStore = RecordStore.open("sg_user");
            if (recordStore.size() >= 6) {
                byte[] data = recordStore.readRecord(1);
                if (data != null) {
                    nameA = new String(data);
                    if (nameA.equals(" ")) {
                        nameA = null;
                    }
                } else {
                    nameA = null;
                }
                data = recordStore.readRecord(2);
                if (data != null) {
                    currentKey = new String(data);
                    if (currentKey.equals(" ")) {
                        currentKey = null;
                    }
                } else {
                    currentKey = null;
                }
                data = recordStore.readRecord(3);
                if (data != null) {
                    nameB = new String(data);
                    if (nameB.equals(" ")) {
                        nameB = null;
                    }
                } else {
                    nameB = null;
                }
                data = recordStore.readRecord(4);
                if (data != null) {
                    labelText = new String(data);
                    if (labelText.equals(" ")) {
                        labelText = null;
                    }
                } else {
                    labelText = null;
                }
                data = recordStore.readRecord(5);
                if (data != null) {
                    nameC = new String(data);
                    if (nameC.equals(" ")) {
                        nameC = null;
                    }
                } else {
                    nameC = null;
                }
                data = recordStore.readRecord(6);
                if (data != null) {
                    descriptionText = new String(data);
                    if (descriptionText.equals(" ")) {
                        descriptionText = null;
                    }
                } else {
                    descriptionText = null;
                }
            }
            recordStore.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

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

    public final void start360Login() {
        String token = "360login";
        sender.dispatchCommand(1, 0, 0, 0, 0, LogicConstants.retryLimit, token, "", "", 1);
    }

    public final void startQqLogin() {
        String token = "QQlogin";
        sender.dispatchCommand(1, 0, 0, 0, 0, LogicConstants.retryLimit, token, "", "", 1);
    }

    public static void noOp() {
    }

    public static byte[] toGb2312Bytes(String str) {
        try {
            return str.getBytes("GB2312");
        } catch (Exception exception) {
            return new byte[0];
        }
    }
}

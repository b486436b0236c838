package com.dranoto.sg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.RequestSender;
import com.dranoto.sg.google.R;
import com.dranoto.sg.logic.BattleController;
import com.dranoto.sg.logic.Game_Canvas;
import com.partner.signin.PartnerSignIn;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Launcher activity: sets up Config, the message handler and the WeChat API, then shows the
 * game view.
 */
public class LwsgActivity extends Activity {
    // Placeholders: no real ids or keys ship. With the placeholder key signWithRsa throws; the
    // merchant's PKCS#8 key (Base64) is set here before paying.
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    public static String RSA_PRIVATE = "YOUR_ALIPAY_PRIVATE_KEY";

    // Intent extra with the server's base address, e.g. "http://127.0.0.1:8080/sanguo_main/".
    public static final String EXTRA_SERVER = "server";

    public static Handler messageHandler;

    // The connection watchdog's thread runs once per process; each request arms it.
    static {
        RequestSender.watchdog.startThread();
    }

    public Game_Canvas gameCanvas;
    public IWXAPI wxApi;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config must be filled before Game_Canvas loads: its static scales are copied at class init.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Config.width = dm.widthPixels;
        Config.height = dm.heightPixels;
        // logicalWidth and logicalHeight are the logical width and height; screens taller than 3:2 get 400.
        Config.logicalWidth = 240;
        Config.logicalHeight = (Config.height * 2 > Config.width * 3) ? 400 : 320;
        Config.scaleX = Config.width / 240.0F;
        Config.scaleY = Config.height / (float) Config.logicalHeight;
        Config.imageScaleX = Config.scaleX;
        Config.imageScaleY = Config.scaleY;
        Config.densityDpi = dm.densityDpi;
        Config.dataDir = getFilesDir().getAbsolutePath();
        Config.userStore = Config.dataDir;
        Config.assets = getAssets();
        // Shows the partner-login box on the main menu.
        Config.showPartnerLogin = true;

        String server = getIntent().getStringExtra(EXTRA_SERVER);
        if (server != null) {
            BattleController.startUrl = server + "StartSF";
            BattleController.serverUrl = BattleController.startUrl;
            BattleController.downloadUrlPrefix = server + "dl_file/";
        }

        messageHandler = new PayHandler(this);
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID);

        gameCanvas = new Game_Canvas(this, null);
        setContentView(gameCanvas);
    }

    // Alipay order string for the given order
    public static String buildPayOrder(String seller, String orderId, String productName, String rmb, String notifyUrl) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + seller + "\""
                + "&out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + productName + "\""
                + "&body=\"" + productName + "\""
                + "&total_fee=\"" + rmb + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    // RSA-SHA1 signature of the order with the merchant key, Base64 encoded
    public static String signWithRsa(String orderInfo) throws Exception {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(orderInfo.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    public static void showProgressDialog(Context context, LwsgActivity activity, String title, String msg) {
        hideLoading(activity);
        activity.progressDialog = ProgressDialog.show(context, title, msg, true, true);
    }

    public static void hideLoading(LwsgActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    public void dismissLoading() {
        hideLoading(this);
    }

    public static void showResultDialog(LwsgActivity activity, String title, String text) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(R.drawable.infoicon);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setPositiveButton(R.string.Ensure, null);
        dialog.show();
    }

    public static void saveUserCredentials(LwsgActivity activity, String username, String password) {
        new SaveUserThread(activity, username, password).start();
    }

    // Hands a result dialog to the UI thread as message 2
    public static void postDialogMessage(String title, String text) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = new DialogContent(title, text);
        messageHandler.sendMessage(msg);
    }

    // Shows the share/download link of packet 856
    public void openQrCode(Bundle data) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.infoicon);
        dialog.setTitle(data.getString("caption"));
        dialog.setMessage(data.getString("down_url"));
        dialog.setPositiveButton(R.string.Ensure, null);
        dialog.show();
    }

    /**
     * Main menu partner box: runs the partner sign-in with the loading dialog up. Its answer sets
     * Config.login360Requested, and the render loop then sends start360Login; the zone list's message 98
     * hides the dialog.
     */
    public static void startPartnerSignIn() {
        LwsgActivity activity = ((PayHandler) messageHandler).activity;
        showProgressDialog(activity, activity, "提示", "正在登录...");
        PartnerSignIn.signIn(activity, new Runnable() {
            public void run() {
                Config.login360Requested = true;
            }
        });
    }
}

/*
 * Turns messages posted from payment and account code into UI actions on the owning LwsgActivity,
 * switching on msg.what. Code 1 builds a signed order string and hands it to a PayRequestTask
 * thread. Code 103 reads the payment result back and reports it. Code 99 fills a WeChat PayReq
 * from the message bundle and sends it. Other codes show a dialog, save credentials, hide the
 * loading indicator or open a QR code, while the payment paths set or clear the shared
 * gameCanvas.paying flag.
 */
package com.dranoto.sg;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.b;
import com.dranoto.sg.google.R;
import com.dranoto.sg.logic.BattleController;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PayHandler extends Handler {
   PayHandler(LwsgActivity activity) {
      this.activity = activity;
   }

   /**
    * A null message and any code not matched below are ignored; 81 and 82 are accepted but do
    * nothing.
    */
   public final void handleMessage(Message msg) {
      if (msg != null) {
         if (msg.what == 1) {
            try {
               Bundle payData = msg.getData();
               // Neither catch below clears this flag, so after a failure here it stays true until
               // a later message, such as 103, resets it.
               this.activity.gameCanvas.paying = true;

               try {
                  String seller = payData.getString("seller");
                  String orderId = payData.getString("order_id");
                  String productName = payData.getString("product_name");
                  String rmb = payData.getString("rmb");
                  String notifyUrl = payData.getString("callbackurl");
                  // A null callbackurl throws here and ends in the remote-call-failed toast;
                  // otherwise .../callback2.jsp becomes .../callback2new.jsp and other URLs pass
                  // unchanged.
                  notifyUrl = notifyUrl.replace("callback2.jsp", "callback2new.jsp");
                  String orderInfo = LwsgActivity.buildPayOrder(seller, orderId, productName, rmb, notifyUrl);
                  String signature = LwsgActivity.signWithRsa(orderInfo);

                  // If encoding fails, the raw signature is kept and the request still goes out.
                  try {
                     signature = URLEncoder.encode(signature, "UTF-8");
                  } catch (UnsupportedEncodingException encodeError) {
                     encodeError.printStackTrace();
                  }

                  // The result has the form orderInfo&sign="<encoded signature>"& followed by the
                  // text from getSignType().
                  StringBuilder payInfoBuilder = new StringBuilder(String.valueOf(orderInfo)).append("&sign=\"").append(signature).append("\"&");
                  String payInfo = payInfoBuilder.append(LwsgActivity.getSignType()).toString();
                  (new Thread(new PayRequestTask(this, payInfo))).start();
               } catch (Exception ex) {
                  Toast.makeText(this.activity, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
               }
            } catch (Exception dataError) {
               // Reached only when something throws outside the inner try, including inside its
               // catch.
               this.activity.gameCanvas.state.showMessageCode(110);
            }
         } else if (msg.what == 103) {
            // The flag is raised here but cleared on every path through the try below, including
            // the exception dialog.
            this.activity.gameCanvas.paying = true;
            this.activity.dismissLoading();

            try {
               b payResult = new b((String)msg.obj);
               payResult.b();
               String resultStatus = payResult.a();
               // Only the status string decides the outcome: "9000" shows nothing, "8000" shows a
               // result-being-confirmed popup, and any other value shows a failure popup with the
               // status in brackets, e.g. 6001 gives 支付失败[6001].
               if(TextUtils.equals(resultStatus, "9000")) {
                  this.activity.gameCanvas.paying = false;
               } else {
                  this.activity.gameCanvas.paying = false;
                  if(TextUtils.equals(resultStatus, "8000")) {
                     this.activity.gameCanvas.state.showPopup(BattleController.toGb2312Bytes("支付结果确认中"));
                  } else {
                     this.activity.gameCanvas.state.showPopup(BattleController.toGb2312Bytes("支付失败[" + resultStatus + "]"));
                  }
               }
            } catch (Exception resultError) {
               resultError.printStackTrace();
               this.activity.gameCanvas.paying = false;
               String errorMessage = resultError.getMessage();
               AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
               dialog.setIcon(R.drawable.infoicon);
               dialog.setTitle("提示");
               dialog.setMessage(errorMessage);
               dialog.setPositiveButton(R.string.Ensure, null);
               dialog.show();
            }
         } else if (msg.what == 99) {
            //微信支付
            try {
               // The progress dialog is hidden again on the unsupported and failure paths, but
               // stays up after a successful sendReq.
               LwsgActivity.showProgressDialog(this.activity,this.activity, "提示", "正在进入微信支付...");
               int wxApiLevel = this.activity.wxApi.getWXAppSupportAPI();
               int supportFlag;
               // When the installed WeChat API level is below this fixed threshold, an
               // unsupported-version popup is shown and paying is cleared.
               if(wxApiLevel < 570425345) {
                  supportFlag = 0;
               } else {
                  supportFlag = 1;
               }

               if(supportFlag == 0) {
                  LwsgActivity.hideLoading(this.activity);
                  this.activity.gameCanvas.state.showPopup(
                    BattleController.toGb2312Bytes("您当前手机上的微信版本不支持支付！"));
                  this.activity.gameCanvas.paying = false;
               } else {
                  Bundle wxData = msg.getData();

                  try {
                     // The bundle keys are shared with code 1: seller carries the partner id,
                     // order_id the prepay id, product_name the nonce, rmb the timestamp and
                     // callbackurl the signature.
                     String partnerId = wxData.getString("seller");
                     String prepayId = wxData.getString("order_id");
                     String nonceStr = wxData.getString("product_name");
                     String timeStamp = wxData.getString("rmb");
                     String sign = wxData.getString("callbackurl");
                     PayReq wxOrder = new PayReq();
                     wxOrder.appId = LwsgActivity.APP_ID;
                     wxOrder.partnerId = partnerId;
                     wxOrder.prepayId = prepayId;
                     wxOrder.nonceStr = nonceStr;
                     wxOrder.timeStamp = timeStamp;
                     wxOrder.packageValue = "Sign=WXPay";
                     wxOrder.sign = sign;
                     this.activity.wxApi.registerApp(LwsgActivity.APP_ID);
                     this.activity.wxApi.sendReq(wxOrder);
                  } catch(Exception requestError) {
                     this.activity.gameCanvas.paying = false;
                     LwsgActivity.hideLoading(this.activity);
                     Toast.makeText(this.activity, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
                  }
               }
            } catch(Exception wxError) {
               // Failures outside the request block, such as the API level query, clear paying,
               // hide the dialog and show message code 110.
               this.activity.gameCanvas.paying = false;
               LwsgActivity.hideLoading(this.activity);
               this.activity.gameCanvas.state.showMessageCode(110);
            }
         } else if (msg.what == 2) {
            LwsgActivity.hideLoading(this.activity);
            // msg.obj must be a DialogContent, or a ClassCastException leaves handleMessage.
            LwsgActivity.showResultDialog(this.activity, ((DialogContent)msg.obj).title,((DialogContent)msg.obj).text);
         } else {
            Bundle userData;
            if (msg.what == 80) {
               userData = msg.getData();
               LwsgActivity.saveUserCredentials(this.activity, userData.getString("username"), userData.getString("userpass"));
            } else if(msg.what != 81 && msg.what != 82) {
               if(msg.what == 98) {
                  LwsgActivity.hideLoading(this.activity);
               } else if(msg.what == 20) {
                  userData = msg.getData();
                  this.activity.openQrCode(userData);
               }
            }
         }
      }
   }

   final LwsgActivity activity;
}

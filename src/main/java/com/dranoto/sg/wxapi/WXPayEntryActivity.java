/*
 * Receives WeChat payment results. On creation and on each new intent it hands the intent to the
 * WeChat API, which calls back onResp. For a payment response it posts a message through
 * LwsgActivity based on the error code, then closes itself.
 */
package com.dranoto.sg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.google.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixin_pay_result);
		Log.d("WXPayEntryActivity", "WXPayEntryActivity onCreate");
		// api is only created here, so onNewIntent depends on onCreate having run first.
		api = WXAPIFactory.createWXAPI(this, LwsgActivity.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(final BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			// 0 means success and -2 means the user broke off. Any other code is shown in brackets
			// in the failure message.
			if (resp.errCode == 0) {
				LwsgActivity.postDialogMessage("提示", "微信支付成功，请继续游戏，服务器端处理后会自动通知到游戏中。");
			} else if (resp.errCode == -2) {
				LwsgActivity.postDialogMessage("提示", "您中断了微信支付过程！");
			} else {
				LwsgActivity.postDialogMessage("提示", "微信支付失败！[" + String.valueOf(resp.errCode) + "]");
			}
			// Only payment responses finish the activity. Other response types leave it open.
			this.finish();
		}
	}
}

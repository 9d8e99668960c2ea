// Stand-in for the WeChat SDK's IWXAPI implementation (WeChat pay is billing): the WeChat app is
// taken as installed, and every payment ends unpaid. sendReq of a PayReq opens the app's
// <package>.wxapi.WXPayEntryActivity as WeChat would, with a PayResp of errCode ERR_USER_CANCEL
// carrying back the request's prepayId and extData; handleIntent hands that answer to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class StubWXAPI implements IWXAPI {

	private static final String EXTRA_MARK = "_wxapi_stub_response";

	private final Context context;
	private String appId;

	StubWXAPI(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		if (appId != null) {
			this.appId = appId;
		}
		return this.appId != null;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq) || !((PayReq) req).checkArgs()) {
			return false;
		}
		PayReq pay = (PayReq) req;
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.errStr = "payment not made (stand-in)";
		resp.transaction = pay.transaction;
		resp.prepayId = pay.prepayId;
		resp.extData = pay.extData;
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putBoolean(EXTRA_MARK, true);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
		intent.putExtras(b);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.getBooleanExtra(EXTRA_MARK, false)) {
			return false;
		}
		PayResp resp = new PayResp(intent.getExtras());
		handler.onResp(resp);
		return true;
	}
}

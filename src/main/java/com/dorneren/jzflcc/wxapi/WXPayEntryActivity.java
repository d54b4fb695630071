/*
 * Receives the result of a WeChat pay request. The activity builds an IWXAPI handle for
 * XXData.wxAppId and passes each intent it gets to handleIntent, both the launch intent and any
 * later one from onNewIntent. The SDK then dispatches to onReq or onResp. onResp shows a success
 * toast only for ERR_OK, logs the code and extData for every other pay result, and closes the
 * activity in every branch.
 */
package com.dorneren.jzflcc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import util.XXData;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public String TAG = "XX_WX_Log 11111111111:";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // The third argument is the SDK's signature-check switch, passed as false. The handle is
        // created here, so onNewIntent relies on onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, XXData.wxAppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one the
        // activity was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG,req.toString());
    }


    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp() 1111");
        Log.d(TAG, "onResp() 1111" + "baseResp.errCode:" + baseResp.errCode);

        // Only pay responses are examined, and the PayResp cast on the next line relies on this
        // type check.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp pResp = (PayResp) baseResp;
            // the non-success cases fall through to the ones below them
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.d(TAG, "onResp() " + "ERR_OK" + pResp.extData);
                    Toast.makeText(this, "微信支付成功", Toast.LENGTH_SHORT).show();
                    // Returning here skips the second finish call at the end of the method.
                    finish();
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "onResp() " + "ERR_USER_CANCEL" + pResp.extData);
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "onResp() " + "ERR_AUTH_DENIED" + pResp.extData);
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Log.d(TAG, "onResp() " + "ERR_UNSUPPORT" + pResp.extData);
                default:
                    Log.d(TAG, "onResp() " + "deault" + pResp.extData);
                    break;
            }
        }
        // Reached by every non-OK pay code and by any non-pay response, so no response leaves the
        // activity open.
        finish();
    }

    public static WXPayEntryActivity instance;
}

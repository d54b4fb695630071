/*
 * Feeds WXPayEntryActivity the intents WeChat would send after a payment and checks how it ends. A
 * success shows a toast and finishes, a cancel finishes quietly, and an intent without WeChat's
 * token is left running with no toast. fromWeChat builds the intent with the WeChat SDK's own
 * sender instead of by hand, so the extras match what the SDK's receiving side expects.
 */
package com.dorneren.jzflcc.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /** The intent that WeChat sends back, built by the WeChat SDK's own message channel. */
    static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token marks the bundle as a WeChat message; without it the activity does not treat
        // the intent as a reply, as the last test shows.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.dorneren.jzflcc";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // send starts the target activity through the application, so the intent is taken back
        // from the shadow's queue of started activities.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    static WXPayEntryActivity open(Intent intent) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void paySuccessShowsToastAndFinishes() {
        assertTrue(open(fromWeChat(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPayFinishesWithoutToast() {
        assertTrue(open(fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentNotFromWeChatIsIgnored() {
        assertFalse(open(new Intent().putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)).isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

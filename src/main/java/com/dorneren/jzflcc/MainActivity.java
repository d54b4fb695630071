/*
 * Connects a Unity game to Android. Unity calls the static UnityCallAndroid with a JSON command,
 * which is sent on to device queries, WeChat sharing and payment, or ad-attribution SDK calls;
 * AndroidCallUnity and UnitySendMessage send strings back to the GameManager object. The static
 * inst, set in onCreate, is the Context the static methods use, so they depend on the activity
 * having been created. curChannel decides which attribution SDK gets each init, event and
 * lifecycle call. The WeChat API is set only when Unity sends requestPremission, which also starts
 * the permission flow that ends with RequestPremissionCompleted sent to Unity.
 */
package com.dorneren.jzflcc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import util.Util;
import util.XXData;

public class MainActivity extends UnityPlayerActivity
{
    public static String TAG = "XX_MainActivity_Log:";
    public static String byteDance_appId = "YOUR_BYTEDANCE_APP_ID";//字节跳动接入id
    public static String byteDance_channelId = "";//字节跳动子渠道Id
    public static  String tx_id = "YOUR_GDT_ACTION_SET_ID";//腾讯ID
    public static  String tx_key = "YOUR_GDT_SECRET_KEY";//腾讯密钥

    /**
     * Assigned in onCreate and read by every static entry point that needs a Context or an
     * Activity; it holds the most recently created instance.
     */
    public static MainActivity inst;//静态实例
    /**
     * Set only through SetAPI from InitWX. UnityCallAndroidWXShare and WXPay send through it, so
     * both rely on InitWX having run first.
     */
    private static IWXAPI wxApi;//微信API
    private IWXAPI wxPayApi = null;




    public enum AdChannel {//广告渠道
        None,
        ByteDance1,
        TX1
    }
    /**
     * Read by GetPlatformChannel, InitADSdk, the two event reporters and onResume/onPause. With
     * None only the channel name changes and no attribution SDK is called.
     */
    public static AdChannel curChannel = AdChannel.ByteDance1;//当前广告渠道

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored before any Unity call can arrive, so the static handlers have an activity to work
        // with.
        inst =this;
        Log.d(TAG,"onCreate()");
    }

    //授权完成后初始化支付接口
    public void InitWX(){
        // Creates and registers the API with XXData.wxAppId, then hands it to the static wxApi.
        // Calling this again replaces the stored instance.
        wxPayApi = WXAPIFactory.createWXAPI(this, XXData.wxAppId, true);//注册app
        wxPayApi.registerApp(XXData.wxAppId);
        SetAPI(wxPayApi);
    }

    //Unity主动向Android请求数据------------通道---------------------
    public static String UnityCallAndroid(String json) throws JSONException {
        // A missing cmd, or a missing field for the chosen command, throws JSONException back to
        // Unity. Query commands return their value; action commands fall through to "none".
        // Example: {"cmd":"PurchaseCall","shopId":"A1","channel":"alipay","money":"6"} reports a
        // 6-yuan purchase, while a non-integer money throws NumberFormatException.
        JSONObject obj=new JSONObject(json);
        String cmd = obj.getString("cmd");
        Log.d(TAG,"UnityCallAndroid: cmd->"+cmd);
        //获取OAID
        if(cmd.equals("GetOAID")) {
            return XXData.OAID;
        }
        else if(cmd.equals("GetIMEI")) {//获取IMEI
            return Util.GetIMEI();
        }
        else if(cmd.equals("Battery")){//获取电池百分比
            return Util.GetBatteryPercentage(inst);
        }
        else if(cmd.equals("UpdateApk")){//更新apk
            Util.downloadAPK(inst,obj.getString("url"));
        }
        else if(cmd.equals("WXPay")){//微信支付
            WXPay(obj);
        }
        else if(cmd.equals("Channel")){//返回渠道名
            return GetPlatformChannel();
        }
        else if(cmd.equals("InitADSdk")){//初始化广告SDK
            InitADSdk(obj.getString("channel"));
        }
        else if(cmd.equals("RegisterCall")){//注册回调
            // Only the exact string "1" counts as success; "true" and "0" both give false.
            boolean isOk = obj.getString("isOk").equals("1");
            OnEventRegister(obj.getString("channel"),isOk);
        }
        else if(cmd.equals("PurchaseCall")){//支付回调
            onEventPurchase(obj.getString("shopId"),obj.getString("channel"),Integer.parseInt(obj.getString("money")));
        }
        else if(cmd.equals("isHarmonyOs")){
            if(Util.isHarmonyOs()){
                return "true";
            }
            else{
                return "false";
            }
        }
        else if(cmd.equals("requestPremission")){//请求授权
            Log.d(TAG,"动态申请权限请求开始");
            // The permission request only starts the dialog, so InitWX registers the WeChat API
            // right away, without waiting for the user's answer.
            inst.RequestPremission();
            inst.InitWX();
        }
        else if(cmd.equals("SaveImage_HM")){//保存到相册鸿蒙专用
            Util.SaveImageToPhoto(obj.getString("path"),inst);
        }

        return "none";
    }

    //分享图片到微信
    public static void UnityCallAndroidWXShare(int wxType, byte[] byteData , byte[] thumb){
        Log.i(TAG,"share");
        Log.i(TAG,"当前场景："+wxType);
        Log.i(TAG,"mainTexData："+byteData);
        // The image bytes and thumbnail are passed on unchanged, and wxType is used directly as
        // the scene value.
        WXImageObject imgObj = new WXImageObject(byteData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = wxType;//例如SendMessageToWX.Req.WXSceneTimeline(朋友圈)
        wxApi.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // A null type gives only the millisecond count; "img" gives "img" followed by those
        // digits. Two calls in the same millisecond therefore get the same tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    //Android刷新Unity数据到unity逻辑处-----------通道----------------
    public static void AndroidCallUnity(String args) throws JSONException {
        // Calls the OnJavaCall method on the GameManager object in the Unity scene and passes args
        // as its string argument.
        UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall", args);
    }

    //请求手机权限---------安卓6+才需要-------------------------
    public void RequestPremission(){
        //读取手机状态、读取和写入存储
        String[] mPermissionList = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Log.d(TAG,"动态申请权限开始");
        // Below API 23 the permissions are granted at install, so re stays granted and Unity is
        // told at once.
        //判断是否同意，是否需要申请
        int re = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//权限从6.0以后再管
            // PERMISSION_GRANTED is 0, so re stays 0 only when all three are granted.
            for (String per : mPermissionList) {
                re |= ContextCompat.checkSelfPermission(this, per);
            }
        }
        if(re != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG,"权限还没有申请");
            // When the rationale flag is true, the user refused before and is asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                //如果返回true，表明用户曾经拒绝过此权限
                Log.d(TAG,"用户已拒绝");
            } else {
                //向用户申请权限
                Log.d(TAG,"申请授权");
            }
            // Request code 1 is the value onRequestPermissionsResult checks for. All three
            // permissions are requested, even ones already granted. The rationale branch above
            // only writes a log entry.
            ActivityCompat.requestPermissions(this, mPermissionList, 1);
        }
        else{
            Log.d(TAG,"权限已经申请");
            // When everything is already granted, the same two steps as in the result callback run
            // straight away.
            Util.MdidSdkInit(inst);
            UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall", "RequestPremissionCompleted");
        }
    }

    //申请结果//---------安卓6+才需要
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unity gets RequestPremissionCompleted and MdidSdkInit runs whether or not the user
        // granted anything; grantResults are only written to the log.
        if(requestCode==1){
            Log.d(TAG,"用户同意申请返回:");
            Util.MdidSdkInit(inst);
            UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall", "RequestPremissionCompleted");
            // The index check handles a grantResults array shorter than permissions, for example
            // an empty one when the request is interrupted.
            for(int i=0;i<permissions.length;i++){
                if(i<grantResults.length){
                    Log.d(TAG,(i+1)+":"+permissions[i]+"  result:"+grantResults[i]);
                }
                else{
                    Log.d(TAG,(i+1)+":"+permissions[i]+"  result: no");
                }
            }
        }
        else{
            Log.d(TAG,"未知权限申请返回:");
            for(int i=0;i<permissions.length;i++){
                Log.d(TAG,(i+1)+":"+permissions[i]);
            }
        }
    }


    //私有方法----------------------
    private static void WXPay(JSONObject obj) throws JSONException {
        // All seven keys are case-sensitive (partnerid and prepayid are lowercase, the rest camel
        // case). Any missing key throws before sendReq. The sign field is filled from the signType
        // key.
        Log.i(TAG,"pay, prepayid:"+obj.getString("prepayid")+", sign:"+obj.getString("signType"));
        PayReq req = new PayReq();
        req.appId			= obj.getString("appId");
        req.partnerId		= obj.getString("partnerid");
        req.prepayId		= obj.getString("prepayid");
        req.packageValue	= obj.getString("package");
        req.nonceStr		= obj.getString("nonceStr");
        req.timeStamp		= obj.getString("timeStamp");
        req.sign			= obj.getString("signType");
        wxApi.sendReq(req);
    }


    private static void SetAPI(IWXAPI api) {//保存微信api
        wxApi = api;
    }

    //静态方法----------------------
    public static String GetPlatformChannel(){
        // For ByteDance1, HumeSDK is queried on every call and the result is cached in
        // byteDance_channelId. An empty result maps to "ml_dy1"; any other value, such as "abc",
        // is returned unchanged.
        if (curChannel == AdChannel.ByteDance1)//返回字符的广告渠道
        {
            byteDance_channelId = HumeSDK.getChannel(inst);
            if( "".equals(byteDance_channelId)){//当前渠道为母包
                Log.d(TAG, "GetPlatformChannel: 当前为母包");
            }
            else{
                Log.d(TAG, "GetPlatformChannel: 当前为子包->"+ byteDance_channelId);
            }
            if ("".equals(byteDance_channelId))
            {
                return "ml_dy1";
            }
            else
            {
                return byteDance_channelId;
            }

        }
        else if (curChannel == AdChannel.TX1)
        {
            return "ml_tx1_gdt_10";
        }
        else if (curChannel == AdChannel.None)
        {
            return "ml_mine";
        }
        else
        {
            // Reached only by an enum value not handled above; the three current values are all
            // handled.
            return "";
        }
    }

    //Android初始化广告sdk
    public static void InitADSdk(String channelId){
        Log.d(TAG,"InitADSdk: "+channelId);
        // With None, no SDK is initialised. Only InitByteDance uses channelId; InitTX ignores it.
        if (curChannel == AdChannel.ByteDance1){InitByteDance(channelId);}//字节跳动渠道广告sdk
        else if (curChannel == AdChannel.TX1){InitTX(channelId);}//腾讯渠道广告sdk
    }


    //字节跳动渠道广告sdk----------------------------------
    public static void InitByteDance(String channelId){
        // Every config setter runs before AppLog.init, which gets inst as its Context. The logger
        // lambda sends SDK messages to Logcat under TAG.
        InitConfig config = new InitConfig(byteDance_appId, channelId);//初始化appid
        config.setUriConfig(0);
        config.setLogger(
                (msg, throwable) -> {
                    Log.d(TAG, msg,throwable);
                }
        );
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(inst, config);
        Log.d(TAG,"ssid->"+AppLog.getSsid()+" did->"+AppLog.getDid()+" iid->"+AppLog.getIid());//获取ssid
    }

    //腾讯渠道广告sdk------------------------------------------
    public static void InitTX(String channelId){
        // START_APP is logged here once, and again on every onResume while curChannel is TX1.
        GDTAction.init(inst,tx_id,tx_key);//初始化腾讯广告sdk
        GDTAction.logAction("START_APP");
    }

    //注册回调，登陆完成回调--------通道-------------------
    public static void OnEventRegister(String method, boolean isOk){
        //method 注册渠道，为固定英文，如QQ。isOk成功为true，失败为false
        if(curChannel == AdChannel.ByteDance1){//字节
            // Each branch forwards the same method and flag to the SDK chosen by curChannel.
            GameReportHelper.onEventRegister(method,isOk);
        }
        else if(curChannel == AdChannel.TX1){//腾讯
            ActionUtils.onRegister(method,isOk);
        }
    }

    //充值完成回调----------通道----------------
    public static void onEventPurchase(String orderId,String channel, int amount){
        //channel 充值渠道，为固定英文，如alipay
        //amount 充值的金额（元）
        if(curChannel == AdChannel.ByteDance1){//字节
            // ByteDance gets whole yuan and the "¥" symbol, while TX gets cents under "CNY", so 6
            // yuan is sent as 6 and as 600. The type "recharge", name "dem" and quantity 1 are
            // fixed.
            GameReportHelper.onEventPurchase("recharge","dem",orderId,1,channel,"¥",true,amount);
        }
        else if(curChannel == AdChannel.TX1) {//腾讯，金额以分为单位
            ActionUtils.onPurchase("recharge","dem",orderId,1,channel,"CNY",amount*100,true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For ByteDance, AppLog.onResume here pairs with AppLog.onPause in onPause around each
        // foreground period. For TX, only a START_APP action is logged, on each resume.
        if (curChannel == AdChannel.ByteDance1) {//字节
            AppLog.onResume(this);
        }
        else if(curChannel == AdChannel.TX1){//腾讯
            GDTAction.logAction("START_APP");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (curChannel == AdChannel.ByteDance1) {//字节
            AppLog.onPause(this);
        }
    }
}

/*
 * Shared static state: the WeChat app id and device identifiers that Util.MdidSdkInit fills.
 */
package util;

public class XXData {
    /**
     * 微信appID
     */
    public static String wxAppId = "YOUR_WX_APP_ID";

    public static boolean isSupportOAID;
    public static String OAID = "";
    public static String VAID = "";
    public static String AAID = "";


}

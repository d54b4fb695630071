/*
 * Exercises the static OpenInstallHelper bridge against the OpenInstall stub. Setup calls reach
 * the SDK log under "OpenInstall", and data the SDK hands back goes to Unity under "Unity" as JSON
 * passed to OpenInstall's callbacks. Wake-up data that arrives before registerWakeup is held and
 * sent on registration.
 */
package io.openinstall.unity;

import static com.dorneren.jzflcc.MainActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenInstallHelperTest {
    static final String WAKEUP = "OpenInstall._wakeupCallback: ";

    @Test
    public void initStartsTheSdkAndWakeUpDataWaitsForRegistration() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=42"));
        // Before init and registration, the wake-up link produces neither an SDK log entry nor a
        // Unity message.
        OpenInstallHelper.getWakeUp(link);
        assertTrue(logs("OpenInstall").isEmpty());

        OpenInstallHelper.config(true, "oaid-1", "gaid-1", true, false);
        OpenInstallHelper.clipBoardEnabled(false);
        OpenInstallHelper.serialEnabled(true);
        OpenInstallHelper.init(Robolectric.buildActivity(Activity.class).get());
        assertEquals(List.of("clipBoardEnabled false", "serialEnabled true",
                "init adEnabled=true oaid=oaid-1 gaid=gaid-1 macDisabled=true imeiDisabled=false"), logs("OpenInstall"));
        assertTrue(logs("Unity").isEmpty());

        // Registering delivers the held link at once; the JSON encoder writes its slashes as \/.
        OpenInstallHelper.registerWakeup();
        String data = WAKEUP + "{\"channelCode\":\"\",\"bindData\":\"game:\\/\\/open?room=42\"}";
        assertEquals(List.of(data), logs("Unity"));
        OpenInstallHelper.getWakeUp(link);
        assertEquals(List.of(data, data), logs("Unity"));

        // An intent without data makes the SDK report an error, which sends nothing until
        // registerWakeupAlwaysCallback; after that, Unity gets an empty object.
        OpenInstallHelper.getWakeUp(new Intent());
        assertEquals(2, logs("Unity").size());
        OpenInstallHelper.registerWakeupAlwaysCallback();
        OpenInstallHelper.getWakeUp(new Intent());
        assertEquals(List.of(data, data, WAKEUP + "{}"), logs("Unity"));
    }

    @Test
    public void installDataGoesToUnity() {
        OpenInstallHelper.getInstall(10);
        // The retry variant adds the SDK's retry flag to the same JSON.
        OpenInstallHelper.getInstallCanRetry(10);
        assertEquals(List.of("OpenInstall._installCallback: {\"channelCode\":\"\",\"bindData\":\"\"}",
                "OpenInstall._installCallback: {\"channelCode\":\"\",\"bindData\":\"\",\"retry\":false}"), logs("Unity"));
    }

    @Test
    public void reportsReachTheSdk() {
        OpenInstallHelper.reportRegister();
        OpenInstallHelper.reportEffectPoint("level_10", 3);
        assertEquals(List.of("reportRegister", "reportEffectPoint level_10=3"), logs("OpenInstall"));
    }
}

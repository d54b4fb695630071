// The start, as a user runs it: Android creates MainActivity under Robolectric, then each line of the
// file named by -Dcommands (one JSON command a line) goes to MainActivity.UnityCallAndroid as Unity's
// scripts send it. Run: mvn test -Dtest=UnityExample -Dcommands=FILE
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorneren.jzflcc.MainActivity;
import com.dorneren.jzflcc.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        // Log output, including the messages the app sends to Unity, is printed beside each reply
        // so the exchange can be followed.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        PermissionsRequest answered = null;
        for (String command : Files.readAllLines(Paths.get(System.getProperty("commands", "src/test/java/commands.txt")))) {
            if (command.isBlank()) {
                continue;
            }
            System.out.println("Unity -> Android: " + command);
            System.out.println("Android -> Unity: " + MainActivity.UnityCallAndroid(command));
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The shadow keeps returning the same request after later commands, so only a request
            // not yet answered is answered, and each one only once.
            if (request != null && request != answered) {
                // The user allows every permission asked for (PERMISSION_GRANTED is 0).
                app.grantPermissions(request.requestedPermissions);
                // Permissions are granted in the shadow before the result callback, so checks made
                // from that callback already see them as granted.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                answered = request;
            }
            // Lets a download that a command started finish, then runs what it queued, so any
            // installer it opens is printed below.
            MainActivityTest.awaitDownload();
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started intent, so each one is printed once.
            for (Intent started = app.getNextStartedActivity(); started != null; started = app.getNextStartedActivity()) {
                System.out.println("Started activity: " + started);
            }
        }
    }
}

package uk.co.ixbeza.app.host;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start command: launches the app against the stand-in game server, optionally types
 * into and taps views named by id, or taps what shows a text
 * (-Dsteps="gameCodeEditText=DEMO1,btnNext,text:Red"), or opens a link to it first
 * (-Dlink=https://join.example/open?code=DEMO1), then prints the texts
 * on screen and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in game server at " + AppHost.server().baseUrl());
        String link = System.getProperty("link");
        Activity activity = AppHost.launch(link == null ? null : android.net.Uri.parse(link));
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            String[] parts = step.split("=", 2);
            if (step.startsWith("text:")) {
                AppHost.tap(activity, step.substring(5));
                activity = AppHost.follow(activity, Long.getLong("quiet", 5000));
                continue;
            }
            View view = activity.findViewById(activity.getResources()
                    .getIdentifier(parts[0], "id", activity.getPackageName()));
            if (parts.length > 1) ((TextView) view).setText(parts[1]);
            else view.performClick();
            activity = AppHost.follow(activity, Long.getLong("quiet", 5000));
        }
        for (stubserver.GameServer.Recorded request : AppHost.server().requests()) {
            System.out.println("Server got: " + request.method() + " " + request.path());
        }
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : AppHost.texts(activity)) System.out.println("  " + text);
        File png = new File("target/screenshot.png");
        AppHost.screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

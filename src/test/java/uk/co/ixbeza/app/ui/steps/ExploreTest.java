package uk.co.ixbeza.app.ui.steps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    static void print(String label, Activity a) {
        System.out.println("== " + label + ": " + a.getClass().getSimpleName() + " " + AppHost.texts(a));
    }

    @Test
    public void explore() throws Exception {
        if (System.getProperty("grant") != null) org.robolectric.Shadows.shadowOf(AppHost.app()).grantPermissions(System.getProperty("grant").split(";"));
        MainMenuActivity main = Play.join(System.getProperty("code", "DEMO1"));
        Activity a = main;
        System.out.println("EXT " + android.os.Environment.getExternalStorageDirectory() + " PUB " + android.os.Environment.getExternalStoragePublicDirectory("Pictures") + " EF " + main.getExternalFilesDir(null));
        print("main", a);
        int shot = 0;
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            try {
                if (step.startsWith("task:")) {
                    String[] p = step.substring(5).split("/");
                    a = Play.startTask(main, p[0], p[1]);
                } else if (step.startsWith("group:")) {
                    Play.openGroup(main, step.substring(6));
                    a = AppHost.follow(main, 300);
                } else if (step.startsWith("type:")) {
                    Play.type(a, step.substring(5).split(";"));
                } else if (step.startsWith("clock:")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(6))));
                    a = AppHost.follow(a, 300);
                } else if (step.startsWith("wait:")) {
                    a = AppHost.follow(a, Long.parseLong(step.substring(5)));
                } else if (step.startsWith("id:")) {
                    android.view.View v = AppHost.screen(a).findViewById(a.getResources().getIdentifier(step.substring(3), "id", a.getPackageName()));
                    System.out.println("click " + step + " -> " + (v == null ? "no view" : v.performClick()));
                    a = AppHost.follow(a, 300);
                } else if (step.equals("allow")) {
                    Play.allow(a);
                } else if (step.startsWith("camera:")) {
                    Play.camera(a, step.endsWith("photo") ? android.provider.MediaStore.ACTION_IMAGE_CAPTURE : android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
                } else if (step.startsWith("loc:")) {
                    String[] ll = step.substring(4).split(";");
                    android.location.Location l = new android.location.Location("gps");
                    l.setLatitude(Double.parseDouble(ll[0])); l.setLongitude(Double.parseDouble(ll[1])); l.setAccuracy(5); l.setTime(System.currentTimeMillis());
                    com.google.android.gms.location.LocationServices.setLocation(l);
                    a = AppHost.follow(a, 1000);
                } else if (step.startsWith("map:")) {
                    String[] xy = step.substring(4).split(";");
                    Play.tapMap(main, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                    a = AppHost.follow(a, 500);
                } else if (step.equals("token")) {
                    uk.co.ixbeza.app.managers.GameManager gm = uk.co.ixbeza.app.managers.GameManager.getInstance(AppHost.app());
                    System.out.println("TOKEN map=" + gm.getCurrentMapServerId() + " frags=" + main.getSupportFragmentManager().getFragments() + " " + gm.getCurrentPlayer().getAccessToken() + " player@" + System.identityHashCode(gm.getCurrentPlayer()) + " gm@" + System.identityHashCode(gm));
                    continue;
                } else if (step.equals("pick")) {
                    Play.pickShareTarget(a);
                } else if (step.equals("back")) {
                    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                    if (d != null && d.isShowing()) d.onBackPressed(); else a.onBackPressed();
                    a = AppHost.follow(a, 300);
                } else if (step.equals("shot")) {
                    AppHost.screenshot(a, new File("target/explore" + (shot++) + ".png"));
                    continue;
                } else {
                    System.out.println("tap " + step + " -> " + AppHost.tap(a, step));
                    a = AppHost.follow(a, 300);
                }
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
            print(step, a);
        }
        AppHost.screenshot(a, new File("target/explore.png"));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("pool-")) continue;
            System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement el : e.getValue()) if (el.getClassName().contains("ixbeza")) System.out.println("   " + el);
        }
        System.out.println("PENDING " + AppHost.app().getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs());
        for (stubserver.GameServer.Recorded r : AppHost.server().requests())
            if (r.path().startsWith("/api") && !r.path().contains("stream")) System.out.println("Server got: " + r.method() + " " + r.path() + " " + r.body());
    }
}

package uk.co.ixbeza.app.ui.live;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    Activity a;

    void tap(String t0) {
        String t = t0.replace("?", " ");
        System.out.println("WAITTEXT " + t + " " + AppHost.waitFor(() -> { a = AppHost.follow(a, 200); return AppHost.texts(a).contains(t); }, 20000));
        System.out.println("TAP " + t + " " + AppHost.tap(a, t));
        a = AppHost.follow(a, 1000);
        System.out.println("Screen: " + a.getClass().getSimpleName() + " " + AppHost.texts(a));
    }

    static void edits(android.view.View v, java.util.List<android.widget.EditText> out) {
        if (v instanceof android.widget.EditText && v.getVisibility() == android.view.View.VISIBLE) out.add((android.widget.EditText) v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) edits(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    static void rrvs(android.view.View v, java.util.List<android.view.View> out) {
        if (v instanceof RealtimeResponseView) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) rrvs(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void explore() throws Exception {
        if (Boolean.getBoolean("xlog")) org.robolectric.shadows.ShadowLog.stream = System.out;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        a = AppHost.launch();
        ((TextView) a.findViewById(R.id.gameCodeEditText)).setText("LIVE1");
        a.findViewById(R.id.btnNext).performClick();
        for (String t : new String[]{"Red", "I'm a player", "Join game"}) tap(t);
        String[] steps = System.getProperty("xsteps", "").split(",");
        for (String s : steps) {
            if (s.isEmpty()) continue;
            if (s.equals("wait")) { boolean ok = AppHost.waitFor(() -> RealtimeSessionManager.getInstance(a).isConnected(), 20000); System.out.println("WAIT " + ok);
                if (!ok) for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("    at " + el); } }
            else if (s.startsWith("done")) { AppHost.waitFor(() -> { a = AppHost.follow(a, 200); return a.getClass().getSimpleName().equals("TutorialActivity"); }, 20000); a.getClass().getMethod("doneClicked", android.view.View.class).invoke(a, (Object) null); a = AppHost.follow(a, 1000); }
            else if (s.equals("tasks")) { ((uk.co.ixbeza.app.ui.main.MainMenuActivity) a).onShowTasks(); a = AppHost.follow(a, 1000); }
            else if (s.startsWith("type:")) { String[] q = s.substring(5).split("="); ((TextView) a.findViewById(a.getResources().getIdentifier(q[0], "id", a.getPackageName()))).setText(q[1]); }
            else if (s.startsWith("click:")) { a.findViewById(a.getResources().getIdentifier(s.substring(6), "id", a.getPackageName())).performClick(); a = AppHost.follow(a, 1000); }
            else if (s.startsWith("edit:")) { String[] q = s.substring(5).split("="); java.util.List<android.widget.EditText> es = new java.util.ArrayList<>(); edits(a.getWindow().getDecorView(), es); es.get(Integer.parseInt(q[0])).setText(q[1]); }
            else if (s.startsWith("rrv:")) { java.util.List<android.view.View> vs = new java.util.ArrayList<>(); rrvs(a.getWindow().getDecorView(), vs); System.out.println("RRV count " + vs.size()); vs.get(Integer.parseInt(s.substring(4))).performClick(); a = AppHost.follow(a, 500); }
            else if (s.startsWith("tick")) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(s.substring(4)))); a = AppHost.follow(a, 500); }
            else if (s.startsWith("sleep")) a = AppHost.follow(a, Long.parseLong(s.substring(5)));
            else if (s.startsWith("pub:")) { String[] q = s.substring(4).split(";"); System.out.println("PUB " + java.util.Arrays.toString(q)); io.ably.lib.realtime.ChannelBus.publish(q[0], q[1], com.google.gson.JsonParser.parseString(q[2].replace("'", "\"").replace("|", ",").replace("?", " ")), q[3]); a = AppHost.follow(a, 1000); }
            else tap(s);
            RealtimeSessionManager m = RealtimeSessionManager.getInstance(a);
            System.out.println("Screen: " + a.getClass().getSimpleName() + " " + AppHost.texts(a) + " RT connected=" + m.isConnected() + " session=" + m.getSessionStatus() + " task=" + m.getCurrentRealtimeTask());
        }
        for (stubserver.GameServer.Recorded r : AppHost.server().requests()) if (r.path().contains("api")) System.out.println("Server got: " + r.method() + " " + r.path());
        AppHost.screenshot(a, new File("target/screenshot.png"));
    }
}

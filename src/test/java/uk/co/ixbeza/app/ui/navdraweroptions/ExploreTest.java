package uk.co.ixbeza.app.ui.navdraweroptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonParser;

import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @After
    public void r() { InGame.restore(); }

    @Test
    public void explore() throws Exception {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        MainMenuActivity menu = InGame.join();
        System.out.println("AFTER JOIN " + AppHost.texts(menu));
        InGame.demo().addEvent("messaged", 900, JsonParser.parseString(
                "{\"message\":{\"id\":50,\"text\":\"Where are you?\",\"acknowledgement\":true}}").getAsJsonObject(), null, true);
        InGame.nextPoll(menu);
        System.out.println("AFTER POLL " + AppHost.texts(menu));
        InGame.dump(menu.getWindow().getDecorView(), "");
        AppHost.screenshot(menu, new java.io.File("target/shot-cards.png"));
    }
}

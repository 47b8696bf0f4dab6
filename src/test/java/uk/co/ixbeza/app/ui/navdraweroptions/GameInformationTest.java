/*
 * Opens Event information from the drawer. It checks that the screen's web view loads a local file
 * holding the game's text, and that a link tapped on that page opens in the app's web viewer.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.steps.WebViewerActivity;

@RunWith(RobolectricTestRunner.class)
public class GameInformationTest {

    @Test
    public void eventInformationShowsTheGamesPageAndOpensItsLinksInTheApp() throws Exception {
        MainMenuActivity menu = InGame.join();
        Activity info = InGame.openDrawerItem(menu, "Event information");
        assertTrue(info instanceof GameInformationActivity);
        assertTrue(AppHost.texts(info).contains("Event information"));

        WebView web = info.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///"));
        assertTrue(Files.readString(Path.of(page.substring("file://".length()))).contains("Solve the tasks, collect the keys"));

        // A link tapped on the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.app-host.example/rules"));
        Activity viewer = InGame.until(info, a -> a instanceof WebViewerActivity, 10000);
        assertEquals("https://www.app-host.example/rules", viewer.getIntent().getStringExtra("LOAD_URL"));
    }
}

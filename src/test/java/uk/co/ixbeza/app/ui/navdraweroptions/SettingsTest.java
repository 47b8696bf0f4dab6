/*
 * Robolectric tests for the settings screen and the screens it opens: sounds, rejoin PIN, captain
 * request, team code, checkpoints, leaving, diagnostics and transfer. Most tests join a game
 * through InGame, open a settings row with tapSetting and then check the visible texts, toasts,
 * the game state in GameManager and the requests the stub GameServer recorded. Where a request is
 * expected, the test first polls with AppHost.waitFor for up to ten seconds until the server has
 * it, then settles the UI before asserting.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.GameServer;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.AccessActivity;
import uk.co.ixbeza.app.ui.main.LowBattTransferActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void soundsTurnOffAndTheRejoinPinIsTheServers() {
        MainMenuActivity menu = InGame.join();
        // The PIN comes from the stub server's demo record for the joined player, so the text
        // shown must match the server's value rather than a fixed literal.
        String pin = InGame.demo().player(GameManager.getInstance(menu).getCurrentPlayer().getServerId()).rejoinPin;

        // Disabling flips the row's label to the opposite action and stores the game's sounds
        // setting as "inactive".
        tapSetting(menu, "Disable sounds");
        assertTrue(AppHost.texts(menu).contains("Enable sounds"));
        assertEquals("inactive", GameManager.getInstance(menu).getCurrentGame().getSounds());
        tapSetting(menu, "Show rejoin PIN");
        assertTrue(AppHost.texts(menu).contains("Your rejoin PIN is " + pin));
    }

    @Test
    public void requestingCaptainAsksTheServer() {
        // The game JSON is edited before joining so the request-captain row is offered.
        MainMenuActivity menu = InGame.join(game -> game.json.addProperty("request_captain_enabled", true));
        int me = GameManager.getInstance(menu).getCurrentPlayer().getServerId();

        tapSetting(menu, "Request captain");
        assertTrue(AppHost.tap(menu, "Confirm"));
        // Waiting for the request to arrive avoids reading an empty request list while the call is
        // still in flight.
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/games/update_captain").isEmpty(), 10000));
        InGame.settle(menu);

        GameServer.Recorded request = InGame.server().requests("/api/v1/games/update_captain").get(0);
        assertEquals("PUT", request.method());
        // The PUT body carries the player's own server id under tribe.captain.
        assertEquals(me, JsonParser.parseString(request.body()).getAsJsonObject().getAsJsonObject("tribe").get("captain").getAsInt());
        assertEquals("Captain request sent", ShadowToast.getTextOfLatestToast());
        // The captain flag becomes true only after the next poll, so it comes from the server
        // rather than being set locally when the request is sent.
        InGame.nextPoll(menu);
        assertTrue(GameManager.getInstance(menu).getCurrentPlayer().isCaptain());
    }

    @Test
    public void captainSeesTheTeamCodeAndTheCheckpoints() {
        // The extra labels are tapped during joining, which makes this player the captain of a
        // game without tribe selection and with checkpoints on.
        MainMenuActivity menu = InGame.join(game -> {
            game.json.addProperty("tribe_selection_enabled", false);
            game.json.addProperty("checkpoints_enabled", true);
        }, "Become captain", "Confirm", "Join game");

        tapSetting(menu, "Show team code");
        List<String> texts = AppHost.texts(menu);
        // The code's digits follow the instruction text as four separate texts; subList(at + 1, at
        // + 5) takes exactly those four.
        int at = texts.indexOf("Share this code with your team");
        assertEquals(List.of("1", "9", "0", "4"), texts.subList(at + 1, at + 5));
        assertTrue(AppHost.tap(menu, "Share"));
        InGame.settle(menu);
        // Tapping Share dismisses the code view.
        assertFalse(AppHost.texts(menu).contains("Share this code with your team"));

        tapSetting(menu, "Show checkpoints");
        SettingsFragment settings = InGame.shown(menu, NavBarTag.TAG_SETTINGS);
        assertEquals(android.view.View.VISIBLE, settings.requireView().findViewById(R.id.taskListView).getVisibility());
        assertTrue(AppHost.tap(menu, "Close"));
        InGame.settle(menu);
        // Close hides the child fragment tagged TAG_TASK_CODE rather than removing it, which is
        // why the test checks isVisible.
        assertFalse(settings.getChildFragmentManager().findFragmentByTag("TAG_TASK_CODE").isVisible());
    }

    @Test
    public void leavingTheGameTellsTheServerAndGoesBackToTheStart() {
        MainMenuActivity menu = InGame.join();

        tapSetting(menu, "Leave game");
        // The leave prompt includes the demo player's rejoin PIN, 3301.
        assertTrue(AppHost.texts(menu).contains("Are you sure you want to leave? Your rejoin PIN is 3301"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the dialog's positive button is pressed, the test waits up to ten seconds for the
        // access screen to take over.
        Activity start = InGame.until(menu, a -> a instanceof AccessActivity, 10000);

        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/games/leave").isEmpty(), 10000));
        assertEquals(android.view.View.VISIBLE, start.findViewById(R.id.gameCodeEditText).getVisibility());
        // Player 301 is marked inactive in the stub server's demo data after leaving.
        assertFalse(InGame.demo().players.stream().filter(p -> p.id == 301).findFirst().get().active);
    }

    @Test
    public void diagnosticsOpenAndForcePushWithNoGameLoaded() {
        // Resetting leaves no game loaded, yet the diagnostics screen still shows its Game ID
        // label.
        AppHost.reset();
        Activity diagnostics = AppHost.start(new Intent(AppHost.app(), DiagnosticsActivity.class));
        assertTrue(diagnostics instanceof DiagnosticsActivity);
        assertTrue(AppHost.texts(diagnostics).contains("Game ID"));

        assertTrue(AppHost.tap(diagnostics, "Force push queues"));
        // Force push with no game must keep the diagnostics screen on top rather than close it or
        // open another screen.
        assertTrue(AppHost.follow(diagnostics, 300) == diagnostics);
    }

    @Test
    public void diagnosticsShowTheGameAndTeamAndForcePushPollsAgain() {
        MainMenuActivity menu = InGame.join();
        Activity diagnostics = tapSetting(menu, "Diagnostics");
        assertTrue(diagnostics instanceof DiagnosticsActivity);

        List<String> texts = AppHost.texts(diagnostics);
        // Each value is the text that directly follows its label: game 101 and team 301.
        assertEquals("101", texts.get(texts.indexOf("Game ID") + 1));
        assertEquals("301", texts.get(texts.indexOf("Team ID") + 1));
        // Stream polls are counted before the tap, so the wait below needs at least one new poll
        // caused by force push.
        int polls = InGame.server().requests("/api/v1/games/stream").size();
        assertTrue(AppHost.tap(diagnostics, "Force push queues"));
        assertTrue(AppHost.waitFor(() -> InGame.server().requests("/api/v1/games/stream").size() > polls, 10000));
        assertTrue(AppHost.tap(diagnostics, "OK"));
        // OK closes diagnostics and returns to the main menu.
        assertTrue(InGame.settle(diagnostics) instanceof MainMenuActivity);
    }

    @Test
    public void transferShowsTheRejoinCodeAndTextsTheLink() throws Exception {
        MainMenuActivity menu = InGame.join();
        Activity transfer = tapSetting(menu, "Transfer");

        assertTrue(transfer instanceof LowBattTransferActivity);
        // The QR image is decoded and compared with the exact rejoin text expected for this demo
        // player and game.
        assertEquals("3301@DEMO1/4821", qrCode(transfer.findViewById(R.id.rejoin_qr_code)));
        ((TextView) transfer.findViewById(R.id.numberForSms)).setText("+44 7700 900123");
        // The number was typed with a plus sign and spaces; the query below shows it reaching the
        // server as digits only, 447700900123.
        assertTrue(AppHost.tap(transfer, "Send SMS"));
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/games/send_deeplink").isEmpty(), 10000));
        InGame.settle(transfer);

        assertTrue(InGame.server().requests("/api/v1/games/send_deeplink").get(0).query().contains("phone_number=447700900123"));
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferReportsANumberTheServerRefuses() {
        // A malformed number is still sent to the server; the test checks that the refusal is
        // reported in a toast.
        MainMenuActivity menu = InGame.join();
        Activity transfer = tapSetting(menu, "Transfer");

        ((TextView) transfer.findViewById(R.id.numberForSms)).setText("12-34-5");
        assertTrue(AppHost.tap(transfer, "Send SMS"));
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/games/send_deeplink").isEmpty(), 10000));
        InGame.settle(transfer);

        assertEquals("Message could not be sent", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens Settings from the drawer and taps the row, scrolling the list to it; returns the
     * activity then on top.
     */
    static Activity tapSetting(MainMenuActivity menu, String row) {
        // The drawer is opened only when the settings fragment is not already there, so repeated
        // calls in one test reuse it.
        if (menu.getSupportFragmentManager().findFragmentByTag(NavBarTag.TAG_SETTINGS) == null) {
            InGame.openDrawerItem(menu, "Settings");
        }
        SettingsFragment settings = InGame.shown(menu, NavBarTag.TAG_SETTINGS);
        RecyclerView list = settings.requireView().findViewById(R.id.settings_list);
        // RecyclerView has views only for rows near the screen, so each position is scrolled into
        // view and laid out before a tap can find its text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.follow(menu, 50);
            if (AppHost.tap(menu, row)) {
                return InGame.settle(menu);
            }
        }
        // Reached only when no position held a row with that text.
        throw new AssertionError("No setting " + row);
    }

    private static String qrCode(ImageView image) throws Exception {
        // The pixels are read as ARGB ints into a width × height array for ZXing's luminance
        // source. The hybrid binarizer turns them into the black-and-white image the QR reader
        // decodes. The reader throws if no code is found.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}

/*
 * Drives the in-game Messages screen under Robolectric and checks three things: which messages are
 * listed, which recipients the compose screen offers, and what body reaches the stub game server's
 * message endpoint. Each test joins a game through InGame, reaches the list through the navigation
 * drawer, and reaches the compose screen through the list's new-message button. Server-side
 * changes are queued as events on the demo game and only reach the menu after InGame.nextPoll, so
 * every queued event is followed by a poll before anything is asserted. The private helpers read
 * rows straight from the ListViews and from the server's recorded requests, so they depend on the
 * layout ids shown here.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubserver.GameServer;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The finish is written as UTC with a literal Z, 30 seconds short of thirty minutes from now,
     * so the game is already inside its last half hour when the list loads.
     */
    @Test
    public void messagesShowTheGameMastersAndTheScheduledMessages() {
        // Half an hour before the end the game's scheduled message comes up.
        MainMenuActivity menu = InGame.join(game -> game.json.addProperty("finish", DateTimeFormatter
                .ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(Instant.now().plusSeconds(30 * 60 - 30))));

        InGame.openDrawerItem(menu, "Messages");

        // Compared as sets because only which two messages appear is checked, not their order.
        assertEquals(Set.of("Half an hour to go!", "Welcome! Good luck, teams."), Set.copyOf(messages(menu)));
    }

    @Test
    public void newMessageGoesToTheTeamsPicked() {
        MainMenuActivity menu = InGame.join();
        InGame.openDrawerItem(menu, "Messages");
        MessageListFragment list = InGame.shown(menu, NavBarTag.TAG_MESSAGING);
        list.requireView().findViewById(R.id.newMessage).performClick();
        // Waits up to 5000 ms for the compose activity that the new-message click opens.
        Activity compose = InGame.until(menu, a -> a instanceof SendMessageActivity, 5000);

        // The game masters' row comes first, followed by the team rows.
        assertEquals(List.of("All managers", "Blue", "Green"), recipients(compose));
        assertTrue(AppHost.tap(compose, "Blue"));
        JsonObject sent = send(compose, "See you at the lake");

        // Picking Blue puts the tribe id 2 in tribes, and the recipients array stays empty.
        assertEquals("[2]", sent.get("tribes").toString());
        assertEquals("[]", sent.get("recipients").toString());
        // The sent text reaches the list only after the next poll, where it is expected as the top
        // row.
        InGame.nextPoll(menu);
        assertEquals("See you at the lake", messages(menu).get(0));
    }

    @Test
    public void replyOnAMessageCardGoesToTheGameMasters() {
        MainMenuActivity menu = InGame.join();
        // Queues a messaged event carrying message 50 with acknowledgement set; the poll after it
        // brings the card onto the menu.
        InGame.demo().addEvent("messaged", 900, JsonParser.parseString(
                "{\"message\":{\"id\":50,\"text\":\"Where are you?\",\"acknowledgement\":true}}").getAsJsonObject(), null, true);
        InGame.nextPoll(menu);

        // All screen texts are passed as the failure message, so a missing card shows what was on
        // screen instead.
        assertTrue(AppHost.texts(menu).toString(), AppHost.texts(menu).contains("Where are you?"));
        assertTrue(AppHost.tap(menu, "Reply"));
        Activity compose = InGame.until(menu, a -> a instanceof SendMessageActivity, 5000);
        JsonObject sent = send(compose, "By the gate");

        // A reply from a card sets managers to true and names no tribes.
        assertTrue(sent.get("managers").getAsBoolean());
        assertEquals("[]", sent.get("tribes").toString());
    }

    @Test
    public void recipientsFollowTheMessagingTheGameMasterAllows() {
        MainMenuActivity menu = InGame.join();

        // gm_only leaves only the managers row, while team_only leaves only the team rows.
        messagingBecomes(menu, "gm_only");
        assertEquals(List.of("All managers"), composeRecipients(menu));
        messagingBecomes(menu, "team_only");
        assertEquals(List.of("Blue", "Green"), composeRecipients(menu));
    }

    @Test
    public void messagingTurnedOffTakesOnlyTheMessagesRowOffTheMenu() {
        MainMenuActivity menu = InGame.join();
        messagingBecomes(menu, "disabled");

        InGame.openDrawerItem(menu, "Collectables");
        // With messaging disabled there is no Messages row, so openDrawerItem fails with an
        // AssertionError; other rows such as Collectables still open.
        assertThrows(AssertionError.class, () -> InGame.openDrawerItem(menu, "Messages"));
    }

    /**
     * The option is concatenated into the JSON unescaped, so it must not contain quotes. The poll
     * afterwards is what makes the menu see the change.
     */
    private static void messagingBecomes(MainMenuActivity menu, String option) {
        InGame.demo().addEvent("updated_messaging", 900, JsonParser.parseString(
                "{\"game\":{\"messaging_option\":\"" + option + "\"}}").getAsJsonObject(), null, true);
        InGame.nextPoll(menu);
    }

    private static List<String> composeRecipients(MainMenuActivity menu) {
        InGame.openDrawerItem(menu, "Messages");
        MessageListFragment list = InGame.shown(menu, NavBarTag.TAG_MESSAGING);
        list.requireView().findViewById(R.id.newMessage).performClick();
        Activity compose = InGame.until(menu, a -> a instanceof SendMessageActivity, 5000);
        List<String> rows = recipients(compose);
        // Finishing the compose screen and letting the menu run for 100 ms returns to the menu, so
        // the next call starts from there.
        compose.finish();
        AppHost.follow(menu, 100);
        return rows;
    }

    /** Types the text, sends it and returns the message the server got. */
    private static JsonObject send(Activity compose, String text) {
        // Counts the message requests before sending, so the wait below ends only on a new request
        // and not on one left by an earlier send in the same test.
        int before = InGame.server().requests("/api/v1/games/message").size();
        ((TextView) compose.findViewById(R.id.edit_message)).setText(text);
        compose.findViewById(R.id.button_send_message).performClick();
        assertTrue(AppHost.waitFor(() -> InGame.server().requests("/api/v1/games/message").size() > before, 10000));
        List<GameServer.Recorded> sent = InGame.server().requests("/api/v1/games/message");
        // Takes the last recorded request, which is the one this send caused, and unwraps its
        // message object; the text check confirms it is the right one.
        JsonObject message = JsonParser.parseString(sent.get(sent.size() - 1).body()).getAsJsonObject().getAsJsonObject("message");
        assertEquals(text, message.get("text").getAsString());
        return message;
    }

    private static List<String> recipients(Activity compose) {
        ListView list = compose.findViewById(R.id.middle);
        List<String> rows = new ArrayList<>();
        // Reads only the rows the ListView has laid out as children, taking each label from the
        // row's name view.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return rows;
    }

    /** The message texts in the list, top first. */
    private static List<String> messages(MainMenuActivity menu) {
        InGame.openDrawerItem(menu, "Messages");
        MessageListFragment fragment = InGame.shown(menu, NavBarTag.TAG_MESSAGING);
        ListView list = fragment.requireView().findViewById(R.id.messagesList);
        // Waits up to 5000 ms for at least one row, then runs InGame.settle before reading the
        // rows.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 0, 5000));
        InGame.settle(menu);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            // Each row can show either a sent or a received layout, and whether sentMessage is
            // visible decides which text view holds the message.
            boolean sent = row.findViewById(R.id.sentMessage).getVisibility() == android.view.View.VISIBLE;
            texts.add(((TextView) row.findViewById(sent ? R.id.txtMessageSent : R.id.txtMessage)).getText().toString());
        }
        return texts;
    }
}

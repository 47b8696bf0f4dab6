/*
 * Tests the collectables inventory and the vault's item picker through the app's screens. Each
 * test joins the sample game and has the server hand out collectables with found. It then either
 * reopens the inventory or opens the vault from the Tasks drawer item and picks items in the
 * picker by grid position. The result is judged both on screen and by the requests the server has
 * recorded.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class CollectablesTest {

    @Test
    public void inventoryShowsAnItemOnceItIsFound() {
        MainMenuActivity menu = InGame.join();
        InGame.openDrawerItem(menu, "Collectables");
        assertTrue(AppHost.texts(menu).contains("Your items"));
        // No item image is asked for before anything is found, so a later request shows that the
        // found item caused it.
        assertTrue(InGame.server().requests("/assets.example/collectables/key.png").isEmpty());

        found(menu, 1);
        InGame.openDrawerItem(menu, "Collectables");

        // The image loads asynchronously, so this waits up to five seconds instead of checking at
        // once.
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/assets.example/collectables/key.png").isEmpty(), 5000));
    }

    @Test
    public void bothKeysUnlockTheVault() {
        MainMenuActivity menu = InGame.join();
        found(menu, 1, 2);

        openVault(menu);
        assertTrue(AppHost.texts(menu).containsAll(List.of("Locked", "You need both keys.")));
        assertTrue(AppHost.tap(menu, "View collectables"));
        InGame.settle(menu);
        pick(menu, 0, 1);
        assertTrue(AppHost.tap(menu, "Use items"));
        InGame.settle(menu);

        assertTrue(AppHost.texts(menu).containsAll(List.of("Open!", "The vault opens.")));
        assertTrue(AppHost.waitFor(() -> !InGame.server().requests("/api/v1/games/unlock").isEmpty(), 10000));
        // The first recorded unlock request must carry an unlock object whose task_group_id is 9.
        assertEquals(9, JsonParser.parseString(InGame.server().requests("/api/v1/games/unlock").get(0).body())
                .getAsJsonObject().getAsJsonObject("unlock").get("task_group_id").getAsInt());
    }

    @Test
    public void withoutAllTheKeysThePickerWarnsAndCannotBeUsed() {
        MainMenuActivity menu = InGame.join();
        found(menu, 1);

        openVault(menu);
        assertTrue(AppHost.texts(menu).containsAll(List.of("Locked", "OK", "Close")));
        assertTrue(AppHost.tap(menu, "OK"));
        InGame.settle(menu);
        assertTrue(AppHost.texts(menu).contains("Some required items are missing"));
        pick(menu, 0);

        // With key 1 alone, "Use items" is refused: the tap reports false and no unlock request
        // reaches the server.
        assertFalse(AppHost.tap(menu, "Use items"));
        InGame.settle(menu);
        assertTrue(InGame.server().requests("/api/v1/games/unlock").isEmpty());
    }

    /** The game master hands the player the collectables. */
    private static void found(MainMenuActivity menu, int... ids) {
        for (int id : ids) {
            InGame.demo().addEvent("unlocked_collectable_for_player", 900,
                    JsonParser.parseString("{\"collectable\":{\"id\":" + id + "}}").getAsJsonObject(), List.of(301), true);
        }
        // A single poll after all the events are queued brings every id in one stream read.
        InGame.nextPoll(menu);
    }

    private static void openVault(MainMenuActivity menu) {
        InGame.openDrawerItem(menu, "Tasks");
        assertTrue(AppHost.tap(menu, "Treasure vault"));
        InGame.settle(menu);
    }

    /** Taps the picker's items at the positions. */
    private static void pick(MainMenuActivity menu, int... positions) {
        GridView grid = menu.findViewById(R.id.modal_container).findViewById(R.id.collectablesGridView);
        for (int position : positions) {
            // getChildAt treats the position as a child index, which holds only while the grid
            // shows its first item at the top. Settling after each click lets that click take
            // effect before the next one.
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
            InGame.settle(menu);
        }
    }
}

/*
 * Walks through choosing a route when routes_enabled is set. The route selector opens right after
 * joining, and its info button shows a route's details. Tapping a route makes it the current route
 * and opens directions to its start, whose Navigate button hands a walking-directions link to
 * another app through ACTION_VIEW. Each screen is a fragment found by its tag and is gone from the
 * fragment manager once closed.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.host.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.constants.NavBarTag;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Test
    public void aRouteIsChosenFromItsDetailsAndDirectionsLeadToItsStart() {
        // The location permission is granted before joining, so the game screens start with it
        // already held.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainMenuActivity menu = InGame.join(game -> game.json.addProperty("routes_enabled", true));
        Location here = new Location("gps");
        here.setLatitude(51.52);
        here.setLongitude(-0.10);
        LocationServices.setLocation(here);
        FragmentManager fm = menu.getSupportFragmentManager();

        // A route must be chosen first: the selector cannot be closed.
        InGame.shown(menu, NavBarTag.TAG_ROUTE_SELECTOR);
        assertTrue(AppHost.texts(menu).containsAll(List.of("Day 1", "Choose a route to follow", "Lake loop")));
        assertTrue(!AppHost.texts(menu).contains("Close"));
        menu.findViewById(R.id.infoButton).performClick();
        InGame.shown(menu, NavBarTag.TAG_ROUTE_DETAIL);
        assertTrue(AppHost.texts(menu).contains("An easy walk round the lake."));
        assertTrue(AppHost.tap(menu, "Close"));
        InGame.settle(menu);
        assertNull(fm.findFragmentByTag(NavBarTag.TAG_ROUTE_DETAIL));

        assertTrue(AppHost.tap(menu, "Lake loop"));
        InGame.shown(menu, NavBarTag.TAG_ROUTE_DIRECTIONS);
        // Choosing a route closes the selector and records the route in GameManager as the current
        // one.
        assertNull(fm.findFragmentByTag(NavBarTag.TAG_ROUTE_SELECTOR));
        assertEquals("Lake loop", GameManager.getInstance(menu).getCurrentRoute().getName());
        assertTrue(AppHost.texts(menu).contains("Start navigation to Gate?"));
        assertTrue(AppHost.tap(menu, "Navigate"));
        Intent maps = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The destination is the route's start, Gate, not the position set above, and the travel
        // mode is walking.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=51.5007,-0.1246&travelmode=walking&dir_action=navigate",
                maps.getDataString());
        assertTrue(AppHost.tap(menu, "Close"));
        InGame.settle(menu);
        assertNull(fm.findFragmentByTag(NavBarTag.TAG_ROUTE_DIRECTIONS));
    }
}

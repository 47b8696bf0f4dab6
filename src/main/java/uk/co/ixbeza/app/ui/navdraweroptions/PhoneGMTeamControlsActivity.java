/*
 * Hosts two swipeable tabs of manager controls for one player, whose id comes from the launching
 * intent's PLAYER_ID extra (0 when absent). The pager adapter creates the task-group unlock
 * fragment at position 0 and the points-adjustment fragment at position 1, both given that id,
 * while the tab strip takes localized titles from getPageTitle.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PhoneGMTeamControlsActivity extends FragmentActivity {

	ViewPager pager;
	TabLayout tabPageIndicator;

	int playerId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_gm_phone_team_controls);

		final Intent intent = getIntent();
		if (intent != null) {
			playerId = intent.getIntExtra("PLAYER_ID", 0);
		}

		pager = findViewById(R.id.pager);

		tabPageIndicator = findViewById(R.id.titles);

		pager.setAdapter(new PlayerFragmentPagerAdapter(getSupportFragmentManager()));

		// The tab strip builds its tabs from the pager adapter's count and titles, so the pager
		// adapter is set first.
		tabPageIndicator.setupWithViewPager(pager);
	}

	private class PlayerFragmentPagerAdapter extends FragmentPagerAdapter {
		public PlayerFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Positions other than 0 and 1 would return null; getCount keeps the pager within
			// those two.
			Fragment result = null;

			switch (position) {
				case 0:
					result = GMUnlockTaskGroupFragment.create(playerId);
					break;
				case 1:
					result = GMMessagePointsFragment.create(playerId);
					break;
			}

			return result;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String subTitle = null;

			switch (position) {
				case 0:
					subTitle = StringTranslator.getInstance(PhoneGMTeamControlsActivity.this).localizedStringForKey(R.string.gm_action_team_info_unlocked_title, "gm_action_team_info_unlocked_title", null);
					break;
				case 1:
					subTitle = StringTranslator.getInstance(PhoneGMTeamControlsActivity.this).localizedStringForKey(R.string.tab_adjust_points, "tab_adjust_points", null);
					break;
			}

			return subTitle;

		}

		@Override
		public int getCount() {
			// Must equal the number of cases in getItem and getPageTitle.
			return 2;
		}

	}
}

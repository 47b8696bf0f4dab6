/*
 * Builds the side navigation drawer. It has a header with the current player's name, tribe, points
 * and team image, and a list of menu entries chosen from the current game's feature flags and the
 * player's admin status. A click records the position and checks the row. On a phone with a
 * DrawerLayout set, it then just closes the drawer. Otherwise it animates this fragment's view
 * wider to reveal a side panel, swaps a feature fragment into that panel or starts an activity,
 * and refreshes the header and list. The host must call setUp to supply the DrawerLayout, and is
 * told of every selection through NavigationDrawerCallbacks.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NavDrawerAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.ui.custom.ResizeWidthAnimation;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.DonationsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GMActionsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GameInformationActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.LeaderboardFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.MessageListFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class NavigationDrawerFragment extends Fragment {

    /**
     * List positions of the two entries getNavigationItems adds first and unconditionally: maps at
     * 0 and tasks at 1. selectItem compares the clicked position with MAPS.
     */
    public static final int TASKS = 1;
    public static final int MAPS = 0;

    /**
     * Type values for the menu entries. selectItem reads the clicked row's R.id.type tag and
     * switches on these strings, so each value must stay distinct.
     */
    public static final String MESSAGES_TAG = "messages_view";
    public static final String SCOREBOARD_TAG = "scoreboard_view";
    public static final String EVENT_INFO_TAG = "event_info_view";
    public static final String COLLECTABLES_TAG = "collectables_view";
    public static final String TASKS_TAG = "tasks_view";
    public static final String MAPS_TAG = "maps_view";
    public static final String TUTORIAL_TAG = "tutorial_view";
    public static final String SUPPORT_TAG = "support_view";
    public static final String SETTINGS_TAG = "settings_view";
    public static final String GM_ACTIONS_TAG = "gm_actons_view";
    public static final String GOAL_PAGE_TAG = "goal_page_view";
    public static final String PHOTO_WALL_TAG = "photo_wall_view";
    /**
     * Width of this fragment's view before any side-panel expansion. It is captured on the first
     * selectItem call that finds a view, and closeSlider animates back to it.
     */
    private int mOriginalWidth = -5; // -5 because uninitialized
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Looked up by id in setUp and passed to closeDrawer on phones, so it stays null until setUp
     * runs.
     */
    private View mFragmentContainerView;


    /**
     * List view holding the navigation drawer options.
     */
    ListView navDrawerItemsList;
    LinearLayout navMainContent;
    /**
     * Supplied by setUp. While it is null, selectItem takes the side-panel branch even on a phone.
     */
    public DrawerLayout drawerLayout;

    /**
     * Header views, filled by updateTribe, updateName, updatePoints and updateTeamImage on
     * creation and on every refresh.
     */
    LinearLayout mHeaderContainer;
    ImageView teamImage;
    TextView mTribeName;
    TextView mTeamName;
    View mTribeDivider;
    TextView mPoints;
    ImageView blurredImage;
    LinearLayout mSidePanel;


    /**
     * Last position passed to selectItem, with -1 meaning nothing has been selected. It survives
     * recreation through onSaveInstanceState.
     */
    int currentPosition = -1;
    public NavDrawerAdapter adapter;
    private SharedPreferences prefs;
    GameManager mGameManager;

    /**
     * updateMessagingEnabled inserts into or removes from this same list object, which is the one
     * handed to the adapter, and refresh then notifies the adapter.
     */
    private ArrayList<NavDrawerAdapter.NavigationItem> navigationItems;

    /**
     * Flags to determine if a fragment was removed from the list on messaging/scoreboard event info, so that this can
     * be modified later
     */
    boolean messagingRemoved = false;
    boolean scoreboardRemoved = false;
    boolean eventInfoRemoved = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putInt("currentPosition", currentPosition);
        outState.putBoolean("messagingRemoved", messagingRemoved);
        outState.putBoolean("scoreboardRemoved", scoreboardRemoved);
        outState.putBoolean("eventInfoRemoved", eventInfoRemoved);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no saved state, the position stays -1 and the three removed flags stay false.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
            messagingRemoved = savedInstanceState.getBoolean("messagingRemoved");
            scoreboardRemoved = savedInstanceState.getBoolean("scoreboardRemoved");
            eventInfoRemoved = savedInstanceState.getBoolean("eventInfoRemoved");
        }

        // Private preferences file from which updateTeamImage reads the team image path.
        prefs = requireActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        navMainContent = view.findViewById(R.id.navMainContent);
        navDrawerItemsList = view.findViewById(R.id.nav_drawer_list);
        mHeaderContainer = view.findViewById(R.id.header);
        teamImage = view.findViewById(R.id.teamImage);
        mTribeName = view.findViewById(R.id.tribeName);
        mTeamName = view.findViewById(R.id.teamName);
        mTribeDivider = view.findViewById(R.id.tribeDivider);
        mPoints = view.findViewById(R.id.navPoints);
        mSidePanel = view.findViewById(R.id.sidePanel);
        blurredImage = view.findViewById(R.id.blurredImage);


        mGameManager = GameManager.getInstance(getActivity());

        // If the current player is null, don't boot further
        if (mGameManager.getCurrentPlayer() == null) {
            return null;
        }

        navigationItems = getNavigationItems();
        adapter = new NavDrawerAdapter(getActivity(), R.layout.nav_drawer_item, navigationItems);

        navDrawerItemsList.setAdapter(adapter);
        // The clicked row view is passed on so selectItem can read its type tag.
        navDrawerItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, view);
            }
        });

        updateTribe();
        updateName();
        updatePoints();
        updateTeamImage();

        // The blurred team background fills the header backdrop once; refresh does not reload it.
        blurredImage.setImageBitmap(ImageManager.getBlurredTeamBackground(requireActivity()));

        // Runs after every view lookup, because the insets listeners are attached only to views
        // that were found.
        applyWindowInsetsToDrawer(view);

        return view;
    }

    /**
     * Apply system bar insets to the drawer views.
     */
    private void applyWindowInsetsToDrawer(View view) {
        // Header container: add system bar inset to top padding
        if (mHeaderContainer != null) {
            // Base padding is captured once, outside the listener, so each inset pass adds to the
            // layout padding rather than to padding already grown by an earlier pass. For example,
            // a 16px base with a 72px status bar gives 88px every time, not 160px on the second
            // pass.
            final int paddingLeft = mHeaderContainer.getPaddingLeft();
            final int paddingTop = mHeaderContainer.getPaddingTop();
            final int paddingRight = mHeaderContainer.getPaddingRight();
            final int paddingBottom = mHeaderContainer.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(mHeaderContainer, (v, insets) -> {
                // Only the top inset is applied here, so the header text clears the status bar.
                Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                    paddingLeft,
                    paddingTop + statusInsets.top,
                    paddingRight,
                    paddingBottom
                );
                // The insets are returned rather than consumed, so they keep being dispatched to
                // the other views.
                return insets;
            });
        }

        // Nav drawer items list: add system bar inset to bottom padding
        if (navDrawerItemsList != null) {
            final int paddingLeft = navDrawerItemsList.getPaddingLeft();
            final int paddingTop = navDrawerItemsList.getPaddingTop();
            final int paddingRight = navDrawerItemsList.getPaddingRight();
            final int paddingBottom = navDrawerItemsList.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(navDrawerItemsList, (v, insets) -> {
                // Only the bottom inset is added, so the last rows can scroll clear of the
                // navigation bar.
                Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom + navInsets.bottom
                );
                return insets;
            });
        }

        // Side panel: add top and bottom insets
        if (mSidePanel != null) {
            final int paddingLeft = mSidePanel.getPaddingLeft();
            final int paddingTop = mSidePanel.getPaddingTop();
            final int paddingRight = mSidePanel.getPaddingRight();
            final int paddingBottom = mSidePanel.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(mSidePanel, (v, insets) -> {
                // The side panel spans the full height, so it takes both the top and bottom
                // insets.
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                    paddingLeft,
                    paddingTop + systemInsets.top,
                    paddingRight,
                    paddingBottom + systemInsets.bottom
                );
                return insets;
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drawer width is the screen width minus a 56dp margin, capped at 320dp. On a 1080px
        // screen at density 3 that is min(1080 − 168, 960) = 912px; on a 2560px screen at density
        // 2 it is min(2448, 640) = 640px.
        final float marginPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        final float maxPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int deviceWidth = size.x;

        // Posted so the change runs after the current setup pass, once the view sits in its parent
        // and has layout params. The width set here is what selectItem later records as
        // mOriginalWidth.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.getLayoutParams().width = (int) Math.min(deviceWidth - marginPixels, maxPixels);
            }
        });

    }

    public View getTasksView() {
        // getChildAt indexes visible rows, so this is the tasks row at position 1 only while the
        // list is scrolled to the top.
        return navDrawerItemsList.getChildAt(1);
    }

    private ArrayList<NavDrawerAdapter.NavigationItem> getNavigationItems() {
        // Check that we are still 'attached' to an activity
        if (!this.isAdded()) {
            return null;
        }

        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (currentPlayer == null) {
            return null;
        }

        // Each call builds a fresh list and also resets the three removed flags, so the flags
        // describe the list returned.
        navigationItems = new ArrayList<>();

        /* beware the order here is the actual menu order */

        navigationItems.add(new NavDrawerAdapter.NavigationItem(MAPS_TAG, R.drawable.ic_maps, R.drawable.ic_maps, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_maps, "menu_maps", null),
                true, true, false, false));

        navigationItems.add(new NavDrawerAdapter.NavigationItem(TASKS_TAG, R.drawable.ic_tasks, R.drawable.ic_tasks, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_tasks, "menu_tasks", null),
                false, false, true, false));

        // Collectables come before messages, so the messages entry lands at index 3 with
        // collectables on and at 2 with them off. updateMessagingEnabled relies on that.
        if (mGameManager.getCurrentGame().getCollectablesEnabled()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(COLLECTABLES_TAG, R.drawable.menu_item_collectables, R.drawable.menu_item_collectables, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_collectables, "menu_collectables", null),
                    false));
        }

        // Any messaging option other than the exact string "disabled" shows the messages entry.
        if (!mGameManager.getMessagingOption().equals("disabled")) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(MESSAGES_TAG, R.drawable.ic_messages, R.drawable.ic_messages, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", null),
                    false, false, false, true));
            messagingRemoved = false;
        } else  messagingRemoved = true;

        Boolean disableScoreboard = mGameManager.getCurrentGame().getDisableScoreboard();
        // Admins should have the scoreboard always enabled
        if (currentPlayer.isAdmin() || disableScoreboard == null || disableScoreboard == false) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(SCOREBOARD_TAG, R.drawable.ic_scoreboard, R.drawable.ic_scoreboard, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_scoreboard, "menu_scoreboard", null),
                    false));
            scoreboardRemoved = false;
        } else scoreboardRemoved = true;


        if (mGameManager.getCurrentGame().isGameInformationEnabled()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(EVENT_INFO_TAG, R.drawable.ic_information, R.drawable.ic_information, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_event_information, "title_event_information", null),
                    false));
            eventInfoRemoved = false;
        } else eventInfoRemoved = true;

        if(mGameManager.getCurrentGame().getPhotoWallEnabled()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(PHOTO_WALL_TAG, R.drawable.menu_icon_grid, R.drawable.menu_icon_grid, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_photo_wall, "menu_support", null),
                                                 false));
        }
        if (mGameManager.getCurrentGame().isGoalPageEnabled()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(GOAL_PAGE_TAG, R.drawable.menu_icon_gift, R.drawable.menu_icon_gift, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_donations, "menu_donations", null),
                                                 false));
        }

        if (mGameManager.getCurrentGame().shouldShowTutorial()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(TUTORIAL_TAG, R.drawable.ic_tutorial, R.drawable.ic_tutorial, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_tutorial, "menu_tutorial", null),
                                                 false));
        }

        if (mGameManager.isContactSupportAvailable()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(SUPPORT_TAG, R.drawable.ic_help, R.drawable.ic_help, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_support, "menu_support", null),
                                                 false));
        }

        // Settings is added for every player, and only the admin-only GM entry can follow it.
        navigationItems.add(new NavDrawerAdapter.NavigationItem(SETTINGS_TAG, R.drawable.ic_settings, R.drawable.ic_settings, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_settings, "menu_settings", null),
                false));


        if (currentPlayer.isAdmin()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(GM_ACTIONS_TAG, R.drawable.ic_gm_settings, R.drawable.ic_gm_settings, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_gm_settings, "menu_gm_settings", null),
                                                 false));
        }


        return navigationItems;
    }

    public void selectItem(int position, View view) {

        // Save the current position
        currentPosition = position;

        View topView = getView();

        if (topView == null)
            return;

        // Only the first call that reaches this point records the width, so later calls made while
        // the panel is expanded don't overwrite the collapsed width.
        if (mOriginalWidth == -5) {
            mOriginalWidth = topView.getWidth();
        }

        adapter.itemChecked(position);

        if (navDrawerItemsList != null) {
            navDrawerItemsList.setItemChecked(position, true);
        }
        // On a phone the drawer just closes; no fragment is swapped in and no refresh runs, but
        // the callback below still fires.
        if (drawerLayout != null && CommonUtils.isPhone(requireActivity())) {
            drawerLayout.closeDrawer(mFragmentContainerView);
        } else {

            int goalWidth;

            // Maps with only one unlocked map keeps the original width; every other choice widens
            // by sidePanelWidthPx. For example, 912px at density 3 grows to 912 + 1125 = 2037px.
            if(position == MAPS && mGameManager.getUnlockedMapCount() == 1){
                goalWidth = mOriginalWidth;
            } else {
                goalWidth = mOriginalWidth + sidePanelWidthPx();
            }
            ResizeWidthAnimation anim = new ResizeWidthAnimation(topView, goalWidth);

            anim.setDuration(250);
            anim.setInterpolator(new FastOutSlowInInterpolator());
            topView.startAnimation(anim);

            // A null row view, as from a call made outside the click listener, skips the content
            // switch but still animates and refreshes.
            if (view != null) {
                String type = (String) view.getTag(R.id.type);

                switch (type) {
                    case TASKS_TAG:
                        replaceFragment(new TaskGroupsFragment(), "TAG_TASK_GROUPS");
                        break;
                    case MAPS_TAG:
                        // closeSlider starts a new animation back to the original width, which
                        // replaces the widening one just started on the same view.
                        loadMapCloseDrawer();
                        drawerLayout.closeDrawer(GravityCompat.START);

                        break;
                    case MESSAGES_TAG:
                        replaceFragment(new MessageListFragment(), "TAG_MESSAGING");
                        break;
                    case SCOREBOARD_TAG:
                        replaceFragment(new LeaderboardFragment(), "TAG_SCOREBOARD");
                        break;
                    case COLLECTABLES_TAG:
                        replaceFragment(new CollectablesFragment(), "TAG_COLLECTABLES");
                        break;
                    case EVENT_INFO_TAG:
                        // Event information opens as a separate activity, so the panel collapses
                        // first.
                        closeSlider();
                        Intent intent = new Intent(getActivity(), GameInformationActivity.class);
                        startActivity(intent);
                        break;
                    case TUTORIAL_TAG:
                        handleTutorialNavigation();
                        break;
                    case SUPPORT_TAG:
                        handleSupportNavigation();
                        break;
                    case SETTINGS_TAG:
                        replaceFragment(new SettingsFragment(), "TAG_SETTINGS");
                        break;
                    case GM_ACTIONS_TAG:
                        replaceFragment(new GMActionsFragment(), "TAG_GM_ACTIONS");
                        break;
                    case GOAL_PAGE_TAG:
                        replaceFragment(new DonationsFragment(), "TAG_DONATIONS");
                        break;
                    case PHOTO_WALL_TAG:
                        replaceFragment(new PhotoWallFragment(), "TAG_PHOTO_WALL");
                       break;
                }
            }
            // The header and list are refreshed after every side-panel selection, so counts and
            // messaging state stay current.
            refresh();

        }

        // The host is notified on both the phone and the side-panel paths.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, view);
        }
    }

    private void replaceFragment(Fragment fragment, String tag) {
        // Uses the manager this fragment belongs to, so R.id.sidePanelContent must exist in the
        // host's layout. Each call replaces whatever fragment occupied the panel, and nothing is
        // added to the back stack.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm
                .beginTransaction()
                .replace(R.id.sidePanelContent, fragment, tag);
            transaction.commit();
        }
    }

    void handleTutorialNavigation() {
        closeSlider();
        TutorialObject tutorialObject = mGameManager.getCurrentGame().getTutorialObject();
        String tutorialType = tutorialObject.getTutorialType();
        
        Intent intent = null;
        
        // Handle legacy images or explicitly marked image tutorials
        if (TutorialObject.TUTORIAL_TYPE.IMAGE.equals(tutorialType) || 
            (tutorialType == null && tutorialObject.getTutorialVideo() == null)) {
            intent = new Intent(getActivity(), TutorialActivity.class);
            intent.putExtra("ON_JOIN", false);
        } 
        // Handle videos
        else if (TutorialObject.TUTORIAL_TYPE.VIDEO.equals(tutorialType)) {
            intent = new Intent(getActivity(), VideoPopupActivity.class);
            intent.putExtra("TUTORIAL_VID_S3", tutorialObject.getTutorialVideo().getS3Key());
            intent.putExtra("LOADING_TUTORIAL_VIDEO", true);
            intent.putExtra("ON_JOIN", false);
        }
        
        if (intent != null) {
            startActivity(intent);
        }
    }

    void handleSupportNavigation() {
        closeSlider();

        String supportNumber = mGameManager.getCurrentGame().getSupportContactNumber();
        int supportMessageKey = R.string.support_alert_message;

        // Devices with telephony get the call-now text instead of the plain alert text; both
        // receive the support number as their argument.
        if (requireActivity().getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            supportMessageKey = R.string.contact_support_call_now;
        }

        // The cast requires the host activity to be a MainMenuActivity.
        String supportMessage = StringTranslator.getInstance(getActivity()).localizedStringForKey(supportMessageKey, "support_alert_message", supportNumber);
        ((MainMenuActivity)requireActivity()).showContactSupportAlert(supportMessage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment takes part in the options menu
        this.setHasOptionsMenu(true);
    }

    private void loadMapCloseDrawer() {
        // Collapses the side panel before closing the start drawer, so the drawer reopens at its
        // normal width.
        closeSlider();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Animates back to the width recorded in selectItem. requireView throws IllegalStateException
     * when the fragment has no view.
     */
    public void closeSlider() {

        // Collapse the sidebar back to its original width.
        ResizeWidthAnimation anim = new ResizeWidthAnimation(requireView(), mOriginalWidth);
        anim.setDuration(250);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        getView().startAnimation(anim);
    }


    /**
     * The host calls this once the fragment is attached. onOptionsItemSelected and the phone
     * branch of selectItem use the toggle, layout and container view set here.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
            getActivity(),
            drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // Registering the toggle as a listener lets it track open, close and slide events and keep
        // the action bar icon in step.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home presses that open or close the drawer; any other item falls
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the activity does not implement
        // NavigationDrawerCallbacks.
        if (context instanceof Activity) {
            mCallbacks = (NavigationDrawerCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem stops calling into an activity the fragment has left.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The guard covers configuration changes that arrive before setUp has created the toggle.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    private void updatePoints() {
        Player p = mGameManager.getCurrentPlayer();

        // Missing players and admins have no points to show
        if (p == null || p.isAdmin()) {
            if (mPoints != null) {
                mPoints.setVisibility(View.INVISIBLE);
            }
            return;
        }

        int score;
        Tribe playersTribe = p.getTribe();
        Game currentGame = mGameManager.getCurrentGame();

        /**
         * If the game doesn't show the individual user's score, OR shows the player's tribe score on their nav drawer,
         * use their tribes scores
         **/

        if (playersTribe == null || (mGameManager.isShowGameUserScores() && (currentGame == null || !currentGame.shouldShowTribeScoreInNavOnly()))) {
            score = p.getPoints();
        } else {
            score = TribeManager.getScoreForTribeServerId(getActivity(), playersTribe.getServerId());
        }

        // The score is passed as the format argument of the localized points label.
        mPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_points_label, "menu_points_label", score));
    }

    private void updateName() {
        Player p = mGameManager.getCurrentPlayer();

        // If the current player is null, don't boot further
        if (p == null) return;

        mTeamName.setText(p.getName());
    }

    private void updateTribe() {
        Player p = mGameManager.getCurrentPlayer();
        // Admins and players without a tribe get a hidden tribe line and a white-tinted team image
        // background.
        if (p == null || p.isAdmin() || p.getTribe() == null) {

            mTribeName.setVisibility(View.INVISIBLE);
            mTribeDivider.setVisibility(View.INVISIBLE);
            teamImage.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            return;
        }

        // If a tribe has not been assigned to this game, it should not display the tribe view
        Game currentGame = mGameManager.getCurrentGame();
        List<Tribe> tribes = null;

        if (currentGame != null) {
            tribes = currentGame.getTribes();
        }
        if (tribes == null || tribes.isEmpty()) {
            mTribeName.setVisibility(View.INVISIBLE);
            mTribeDivider.setVisibility(View.INVISIBLE);
            teamImage.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            return;
        } else {
            mTribeName.setVisibility(View.VISIBLE);
            mTribeDivider.setVisibility(View.VISIBLE);
        }

        // The captain lookup runs on the shared thread pool, off the main thread, and every view
        // change is posted back with runOnUiThread.
        ThreadManager.getThreadPoolInstance().execute(() -> {
            ThreadManager.setThreadId("updateTribe()");
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            boolean isCurrentPlayerCaptain = false;
            int tribeId = p.getTribe().getServerId();
            Player captain = PlayerManager.getCaptainForTribe(getActivity(), tribeId);

            // This compares the captain's server id with the current player's id.
            if (captain != null && captain.getServerId() != null && captain.getServerId().equals(p.getServerId())) {
                isCurrentPlayerCaptain = true;
            }

            if (getActivity() != null) {
                // An effectively final copy is needed for capture by the UI lambda.
                boolean finalIsCurrentPlayerCaptain = isCurrentPlayerCaptain;
                getActivity().runOnUiThread(() -> {
                    if (finalIsCurrentPlayerCaptain) {
                        String captainTranslation = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_captain_suffix, "menu_captain_suffix", null);
                        mTribeName.setText(p.getTribe().getName() + " " + captainTranslation);
                    } else {
                        mTribeName.setText(p.getTribe().getName());
                    }

                    // The team image background takes the tribe colour, which replaces the white
                    // tint used when there is no tribe.
                    teamImage.getBackground().setColorFilter(p.getTribe().hexToColor(), PorterDuff.Mode.SRC_ATOP);
                });
            }
        });
    }

    private void updateTeamImage() {
        if (mGameManager.getCurrentPlayer() == null) return;

        // An empty path is passed when no team image has been stored.
        CircularBitmapLoader.loadBitmapAsync(teamImage, prefs.getString("TEAM_IMAGE_FILE", ""));
    }

    private void updateMessagingEnabled() {
        // A null list means getNavigationItems bailed out, so there is nothing to keep in step.
        if (navigationItems == null) return;

        int messagesIndex = mGameManager.getCurrentGame().getCollectablesEnabled() ? 3 : 2;

        // Brings the list in line with a messaging option that may have changed since the list was
        // built; messagingRemoved records which state the list is currently in.
        if (!mGameManager.getMessagingOption().equals("disabled")) {
            if (messagingRemoved) {
                NavDrawerAdapter.NavigationItem newItem = new NavDrawerAdapter.NavigationItem(MESSAGES_TAG, R.drawable.ic_messages, R.drawable.ic_messages, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", null),
                        false, false, false, true);
                // The index matches the position getNavigationItems gives messages: 2 when
                // collectables are off, 3 when they are on.
                navigationItems.add(messagesIndex, newItem);
            }
            // The flag is set on both paths, so repeated refreshes don't insert or remove the
            // entry twice.
            messagingRemoved = false;
        } else {
            // Removes whatever sits at the messages index without checking its tag, relying on
            // messagingRemoved to say the messages item is currently in the list.
            if (!messagingRemoved)
                navigationItems.remove(messagesIndex);
            messagingRemoved = true;
        }
    }

    public void refresh() {
        // Header fields are updated first, then the messages entry is synced, and the adapter is
        // notified last so that it sees the final list.
        Log.i("NavigationDrawerFrAG", "Nav drawer refresh");
        updateTribe();
        updateName();
        updatePoints();
        updateTeamImage();
        updateMessagingEnabled();

        // The host's captain indicator is updated only when the host is a MainMenuActivity.
        if (getActivity() instanceof MainMenuActivity) {
            ((MainMenuActivity) getActivity()).updateCaptainStatus();
        }

        // With an adapter present, task and map counts are updated and the list redraws. Otherwise
        // a list and adapter are built here, although only onCreateView sets an adapter on the
        // list view.
        if (adapter != null) {
            adapter.updateTaskCountAndRefresh();
            adapter.updateMapAndRefresh();
            adapter.notifyDataSetChanged();
        } else {
            navigationItems = getNavigationItems();
            adapter = new NavDrawerAdapter(getActivity(), R.layout.nav_drawer_item, navigationItems);
        }
    }

    private int sidePanelWidthPx() {
        // Converts 375dp to pixels, rounding to nearest. At density 2.625, 984.375 + 0.5 truncates
        // to 984px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (375 * scale + 0.5f);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position The position of the item within the nav drawer list
         * @param view The view that was clicked in the nav drawer list
         */
        void onNavigationDrawerItemSelected(int position, View view);
    }
}

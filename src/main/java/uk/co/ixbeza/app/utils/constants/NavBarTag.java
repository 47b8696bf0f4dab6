package uk.co.ixbeza.app.utils.constants;

/*
 The purpose of these tags is to have a different name for each fragment which can be made with ease.
 Do not have fragments with the same names.
 */
public class NavBarTag {
    public final static String TAG_MESSAGING = "TAG_MESSAGING";
    public final static String TAG_TASK_GROUPS = "TAG_TASK_GROUPS";
    public static final String TAG_MAP_FRAGMENT = "TAG_MAP_FRAGMENT";


    public final static String TAG_ROUTE_SELECTOR = "TAG_ROUTE_SELECTOR";
    public final static String TAG_ROUTE_DIRECTIONS = "TAG_ROUTE_DIRECTIONS";

    public final static String TAG_EVENT_INFO = "TAG_EVENT_INFO";
    public final static String TAG_DONATIONS = "TAG_DONATIONS";
    public final static String TAG_GM_ACTIONS = "TAG_GM_ACTIONS";
    public final static String TAG_SCOREBOARD = "TAG_SCOREBOARD";

    //Challenge specific Tags
    public final static String TAG_RESPONSE_SELECTION = "TAG_RESPONSE_SELECTION";

    public final static String TAG_PHOTO_WALL = "TAG_PHOTO_WALL";

    public final static String TAG_ROUTE_DETAIL = "TAG_ROUTE_DETAIL";
    public final static String TAG_MAP_CHOOSER = "TAG_MAP_CHOOSER";

    public final static String TAG_COLLECTABLES = "TAG_COLLECTABLES";
    public final static String TAG_SETTINGS = "TAG_SETTINGS";


}

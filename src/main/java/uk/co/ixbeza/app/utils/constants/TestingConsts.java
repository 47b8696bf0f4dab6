package uk.co.ixbeza.app.utils.constants;

/**
 * Fixed view ids used to locate widgets in tests. They must not clash with each other or with ids
 * assigned elsewhere in the same view hierarchy.
 */
public class TestingConsts {
    /**
     * All of the testing button id's which should be set as resource ids
     */
    public static final int RADIO_BUTTON_ID = 99;

    public static final int ANSWER_EDIT_TEXT_ID = 1089;
    /**
     * The six passcode entries take consecutive ids from 991 to 996, so an entry's id is 990 plus
     * its position.
     */
    public static final int PASSCODE_ENTRY1_ID = 991;

    public static final int PASSCODE_ENTRY2_ID = 992;
    public static final int PASSCODE_ENTRY3_ID = 993;
    public static final int PASSCODE_ENTRY4_ID = 994;
    public static final int PASSCODE_ENTRY5_ID = 995;
    public static final int PASSCODE_ENTRY6_ID = 996;
}

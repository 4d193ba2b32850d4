/**
 * Integer constants shared by MainCanvas and TitleScreen: KEY_ values are raw key codes given to
 * keyPressed, SCREEN_ values pick the active screen, ACTION_ values are step codes that key
 * handlers write and paint reads, and SCREEN_WIDTH and SCREEN_HEIGHT give the 240 by 300 drawing
 * area. Some values coincide across groups, for example SCREEN_MENU, ACTION_SELECT and ACTION_OK
 * are all 10, while screen and step codes are kept in separate fields.
 */
public class KeyCodes {
    public static final short KEY_DOWN = -6;
    public static final short ACTION_DOWN = 7;
    public static final short KEY_SELECT = -20;
    public static final short SCREEN_GUIDE = 12;
    public static final short ACTION_CONFIRM = 12;
    public static final short SCREEN_RECORD = 15;
    public static final short ACTION_NONE = 0;
    public static final short KEY_POUND = 35;
    public static final short SCREEN_EXTRA = 14;
    /**
     * ACTION_1 to ACTION_9 equal the game steps 101 to 109 that handleGameKey sets for key codes
     * 49 to 57, in order.
     */
    public static final short ACTION_1 = 101;
    public static final short ACTION_2 = 102;
    public static final short ACTION_3 = 103;
    public static final short ACTION_4 = 104;
    public static final short ACTION_5 = 105;
    public static final short ACTION_6 = 106;
    public static final short ACTION_7 = 107;
    public static final short ACTION_8 = 108;
    public static final short ACTION_9 = 109;
    public static final short KEY_LEFT = -2;
    public static final short ACTION_LEFT = 8;
    public static final short KEY_LEFT_SOFT = -21;
    public static final short SCREEN_MENU = 10;
    public static final short SCREEN_LEVEL_SELECT = 17;
    public static final short SCREEN_TITLE = 18;
    public static final short ACTION_SELECT = 10;
    public static final short STATE_IDLE = 0;
    public static final short SCREEN_PHOTO = 11;
    public static final short KEY_RIGHT = -5;
    public static final short ACTION_RIGHT = 9;
    public static final short KEY_RIGHT_SOFT = -22;
    public static final short ACTION_BACK = 11;
    public static final short SCREEN_HEIGHT = 300;
    public static final short SCREEN_WIDTH = 240;
    public static final short SCREEN_OPTION = 13;
    public static final short KEY_STAR = 42;
    public static final short ACTION_EXTRA = 13;
    public static final short SCREEN_GAME = 16;
    public static final short KEY_UP = -1;
    public static final short ACTION_UP = 6;
    public static final short ACTION_OK = 10;
}

package com.galriza.wumpus.object;

/**
 * Global constant values used for library parameters and options.
 * <p>
 * These values define global values for the application, such as
 * graphic size information, program limits, and pre-defined settings.
 */
public class Globals
{
	/* General constants for graphic display */
	public final static int TILESCALE = 64; /* Unit block tile */
	/**
	 * This is half of TILESCALE; change both together.
	 */
	public final static int TILEHALF = 32;

	public final static int HALLSCALE = 8;
	/**
	 * This is half of HALLSCALE.
	 */
	public final static int HALLHALF = 4;

	public final static int TALLYSCALE = 8; /* Score tally markers */
	public final static int NUMBERSCALE = 32; /* Menu character numbers */

	public final static int ENDINGWIDTH = 512; /* Ending credits */
	public final static int ENDINGHEIGHT = 64;

	/**
	 * Only key codes from 0 to 255 fall in the handled range.
	 */
	public final static int MAXKEY = 256; /* Maximum keysym that can be handled */

	/* Global game difficulty settings for wumpus world mode */
	public final static int DIFFICULTY_EASY = 0;
	public final static int DIFFICULTY_HARD = 1;
	public final static int DIFFICULTY_PRO = 2;

	/* Command argument identifiers */
	public final static String CMD_EXITPROG = "EX";
	public final static String CMD_EXPRESS = "+X";
	public final static String CMD_MUSIC = "+M";
	public final static String CMD_ABOUT = "AB";
	public final static String CMD_NULL = "??";

	/* Some menu constants */
	public final static String MENUFLAG_ON = ": ON";
	public final static String MENUFLAG_OFF = ": OFF";
	public final static int MENU_FONT_WIDTH = 20;
	public final static int MENU_FONT_HEIGHT = 25;
	public final static int MENU_TOP_OFFSET = 140; /* Additional Y offset for menu title */
	/**
	 * Character literals widen to their code points, so 'A' is 65 and '0' is 48. A glyph's
	 * position is its character minus the start value.
	 */
	public final static int CHAR_START = 'A'; /* Menu image character key positions */
	public final static int NUM_START = '0';

	/* Wumpus world game mode flags */
	public final static int MODE_MENU = 0;
	public final static int MODE_MOVE = 1;
	public final static int MODE_FIRE = 2;
	public final static int MODE_TALLY = 3;
	public final static int MODE_SHOW = 4;
	public final static int MODE_ANIM = 5;
	public final static int MODE_ABOUT = 6;

	/* Main dropdown game menu and option identifiers */
	public final static int MENU_MAIN = 0;
	public final static int MENU_GAME = 1;
	public final static int MENU_OPTS = 2;
	public final static int MENU_QUIT = 3;
	/**
	 * A sub-menu id is its offset plus the entry index, so 4 + SUBMENU_GAME_HARD gives 5. The game
	 * offset starts just past MENU_QUIT.
	 */
	public final static int SUBMENU_OFFSET_GAME = 4; /* Start id for sub-menu entries */
	public final static int SUBMENU_OFFSET_OPTS = 7;
	/**
	 * These follow the same 0 to 2 order as DIFFICULTY_*.
	 */
	public final static int SUBMENU_GAME_EASY = 0; /* Game sub-menu */
	public final static int SUBMENU_GAME_HARD = 1;
	public final static int SUBMENU_GAME_PRO = 2;
	public final static int SUBMENU_OPTS_SCRN = 0; /* Options sub-menu */
	public final static int SUBMENU_OPTS_MUSC = 1;

	/**
	 * Path flags
	 *
	 * These flags represent a 8-direction navigation system. The values are
	 * defined as powers of two so that flags can be combined.
	 */
	public final static int PATH_NONE = 0x00; /* -        */

	/**
	 * Each direction owns a single bit, so any set of exits or visits fits in one byte.
	 */
	public final static int PATH_NORTH = 0x01; /*   North  */
	public final static int PATH_EAST = 0x02; /*   East   */
	public final static int PATH_SOUTH = 0x04; /*   South  */
	public final static int PATH_WEST = 0x08; /*   West   */

	public final static int PATH_NE = 0x10; /*     NE   */
	public final static int PATH_NW = 0x20; /*     NW   */
	public final static int PATH_SE = 0x40; /*     SE   */
	public final static int PATH_SW = 0x80; /*     SW   */

	/**
	 * This evaluates to 0x0F, the four straight directions.
	 */
	public final static int PATH_COMPASS = (PATH_NORTH | PATH_EAST
			| PATH_SOUTH | PATH_WEST);

	/**
	 * This evaluates to 0xFF. Cell draws a room's contents only when every one of these bits is
	 * marked visited.
	 */
	public final static int PATH_ALL = (PATH_COMPASS | PATH_NE | PATH_NW
			| PATH_SE | PATH_SW);

	/**
	 * Face status flags
	 *
	 * Values used to indicate which direction is being faced in the
	 * dungeon map.
	 */
	public final static int FACE_NONE = 0;
	/**
	 * These are plain sequential codes, not bit flags. A facing holds one value and cannot be
	 * OR-ed together like the PATH_* values.
	 */
	public final static int FACE_NORTH = 1;
	public final static int FACE_EAST = 2;
	public final static int FACE_SOUTH = 3;
	public final static int FACE_WEST = 4;

	public final static int FACE_NE1 = 5;
	public final static int FACE_NE2 = 6;
	public final static int FACE_NW1 = 7;
	public final static int FACE_NW2 = 8;

	public final static int FACE_SE1 = 9;
	public final static int FACE_SE2 = 10;
	public final static int FACE_SW1 = 11;
	public final static int FACE_SW2 = 12;

	public final static int FACE_BAT = 13;

	/**
	 * Movement translation flags
	 */
	public final static int MOVE_NONE = 0;
	/**
	 * The four straight moves use the same numbers as FACE_NORTH through FACE_WEST.
	 */
	public final static int MOVE_NORTH = 1;
	public final static int MOVE_EAST = 2;
	public final static int MOVE_SOUTH = 3;
	public final static int MOVE_WEST = 4;

	/**
	 * Image tile id table
	 * <p>
	 * This table defines the unique key values that are used to determine the
	 * display graphic for each grid tile.
	 */
	public final static int TILE_EMPTY = 0;
	public final static int TILE_ROOM_BASE = 1;
	public final static int TILE_ROOM_BLOOD = 2;
	public final static int TILE_ROOM_SLIME = 3;
	public final static int TILE_ROOM_NASTY = 4;
	public final static int TILE_ROOM_PIT = 5;
	public final static int TILE_HALL_NE = 6;
	public final static int TILE_HALL_NW = 7;
	public final static int TILE_HALL_SE = 8;
	public final static int TILE_HALL_SW = 9;
	public final static int TILE_HALL_NESW = 10;
	public final static int TILE_HALL_NWSE = 11;

	/* Main program parameter keys */
	public final static int DEFAULT_DIFF = DIFFICULTY_EASY; /* Default difficulty*/
	/**
	 * The default grid is 8 columns by 6 rows, which makes 48 cells.
	 */
	public final static int DEFAULT_XGRD = 8; /* MAZE columns */
	public final static int DEFAULT_YGRD = 6; /* MAZE rows */

	/**
	 * Indexes of the final score tally.
	 */
	public final static int SCORE_PLAYER = 0;
	public final static int SCORE_WUMPUS = 1;
	public final static int SCORE_PITS = 2;

	/**
	 * Ending state identifiers.
	 */
	public final static int ENDING_NONE = -1;
	public final static int ENDING_VICTORY = 0;
	public final static int ENDING_WUMPUS = 1;
	public final static int ENDING_PITS = 2;
}

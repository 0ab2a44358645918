/*
 * Runs a grid version of Hunt the Wumpus in an AWT panel. It builds a wrap-around cavern of rooms
 * joined by bending hallways, moves the player with the arrow keys, settles wumpus, pit, bat and
 * arrow outcomes, and keeps a tally per difficulty. Key events drive everything: keyPressed
 * dispatches on gameMode to the move, fire, menu and tally handlers, which change the shared cave
 * and player fields and then call updateScreen. updateScreen draws into the off-screen bufferAlpha
 * and copies it to the panel, so initialiseGraphics must run before the first redraw. Cut-scenes
 * run with sleeps inside the key handler itself, while run only repaints every half second.
 */
package com.galriza.wumpus;

import com.galriza.util.Coord;
import com.galriza.util.WavToolkit;
import com.galriza.wumpus.object.Cell;
import com.galriza.wumpus.object.Globals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.Clip;

public class HuntTheWumpus extends Panel implements KeyListener, Runnable {

	/**
	 * Fraction of grid cells made into rooms, indexed by difficulty 0 to 2. generateCavern adds up
	 * to ROOMVARI more at random, so difficulty 0 on a 48-cell grid yields between 36 and 40
	 * rooms.
	 */
	public static float ROOMFREQ[] = new float[] { 0.75f, 0.5f, 0.25f };
	public static float ROOMVARI = 0.1f;
	/**
	 * Pit and bat counts per difficulty, passed to generateCavernLayout as sCount and bCount.
	 */
	public static int SLIMETOTAL[] = new int[] { 2, 2, 2 };
	public static int BATTOTAL[] = new int[] { 2, 2, 2 };
	/**
	 * Percent chance per difficulty that entering a bat room triggers a carry-off;
	 * processBatAction draws 0 to 99 and acts when the draw is below this value.
	 */
	public static int BATCHANCE[] = new int[] { 33, 50, 66 };
	/**
	 * Set by main to the window frame; F12 exits only when this holds a Frame.
	 */
	public static Container parent = null;

	/**
	 * Static grid and canvas sizes shared by every instance. The constructor overwrites them, and
	 * main reads canvasX and canvasY only after construction.
	 */
	public static int difficulty = Globals.DEFAULT_DIFF;
	public static int gridX = Globals.DEFAULT_XGRD;
	public static int gridY = Globals.DEFAULT_YGRD;
	public static int canvasX = gridX * Globals.TILESCALE;
	public static int canvasY = gridY * Globals.TILESCALE;

	/**
	 * Cave grid indexed [row][column]. This initializer uses the default size, and the constructor
	 * replaces it with an array of the requested size.
	 */
	private Cell caveCells[][] = new Cell[gridY][gridX];
	private int playerX = 0;
	private int playerY = 0;
	/**
	 * The bend the player stands on inside a hallway cell, or PATH_ALL in a room.
	 * processMoveAction allows a step only toward a side that this bend includes.
	 */
	private int playerF = Globals.PATH_ALL; // default to all directions (for start
	// room)
	private int playerI = Globals.FACE_NORTH; // init to up
	private int wumpusX = 0;
	private int wumpusY = 0;
	/**
	 * Position and sprite captured just before each movement key, so keyPressed can tell whether
	 * the player moved or turned.
	 */
	private int oldPlayerX = playerX;
	private int oldPlayerY = playerY;
	private int oldPlayerI = playerI;
	/**
	 * Selects the banner row that plotScore cuts from imgEndings.
	 */
	private int gameEnding = Globals.ENDING_NONE;

	/**
	 * Outcome counts indexed [difficulty][outcome]. The tally screen shows one row per difficulty
	 * under the player, wumpus and pit icons.
	 */
	private int gameScores[][] = new int[3][3];
	private int gameMode = Globals.MODE_MENU; // MENU=0, TRAVEL=1, TARGET=2, SCORE=3, MAP=4,
	// CUTSCENE=5, HELPTXT=6
	private boolean isActionKeyDown = false;
	private Random rnd = new Random(System.currentTimeMillis());
	/**
	 * Held state per key code, cleared in keyReleased. For movement, aiming and menu keys it is
	 * set only after the handler has run, so handlers act on the first press and ignore
	 * auto-repeats.
	 */
	private boolean keysDown[] = new boolean[Globals.MAXKEY];
	/**
	 * processMoveAction does nothing while this is false; keyPressed clears it around move
	 * handling.
	 */
	private boolean canMove = true;
	/**
	 * When true, or while Shift is held, a move jumps along the hallway to the next room instead
	 * of one cell.
	 */
	private boolean expressMode = false;
	/**
	 * Gates every sound effect and the looping theme.
	 */
	private boolean musicMode = true;

	/**
	 * Slot 0 is never loaded, so a cell whose image type is 0 draws nothing in plotTile.
	 */
	private Image imgTiles[] = new Image[12];
	private Image imgPlayer[] = new Image[14]; // faces:
	// N/E/S/W,moving:
	// NE/NW/SE/SW
	private Image imgBatNormal = null;
	private Image imgBatGrab = null;
	private Image imgWumpus = null;
	private Image imgTarget = null;
	private Image imgWumpusEyes = null;
	private Image imgWumpusJawTop = null;
	private Image imgWumpusJawBottom = null;
	private Image imgSlimePit = null;
	private Image imgWumpusHunted = null;
	private Image imgVictoryText = null;
	private Image imgTorch1 = null;
	private Image imgTorch2 = null;
	private Image imgScreenMain = null;
	private Image imgScreenTally = null;
	private Image imgNumbers = null;
	private Image imgEndings = null;
	private Image imgAboutScreen = null;
	private Image imgMenuFont = null;
	private Image imgArrows[] = new Image[5]; // 0:no dir, 1:up, 2:right,
	// 3:down, 4:left

	private Clip clipArrow = null;
	private Clip clipBat = null;
	private Clip clipFalling = null;
	private Clip clipFootstep1 = null;
	private Clip clipFootstep2 = null;
	private Clip clipTheme = null;
	private Clip clipVictory = null;
	private Clip clipWumpus = null;

	/**
	 * Parallel lists built by loadMenuData. vcMenus holds each menu's command strings and
	 * vcMenuLabels the matching labels, both indexed by the order of the MENU lines in the file.
	 */
	public Vector<Vector> vcMenus; // menu structure (vector of vectors)
	public Vector<Vector> vcMenuLabels; // menu item labels (vector of vectors)
	public int activeMenu = 0; // active menu index
	public int menuPointer = 0; // active menu pointer

	/**
	 * Time in milliseconds after which run repaints next.
	 */
	public long timeLag = 0L;
	/**
	 * Key events stamped earlier than this are dropped. Cut-scenes raise it and reset it to the
	 * current time when they finish, so keys pressed during a scene carry older timestamps and are
	 * discarded.
	 */
	public long keyCutoffTime = System.currentTimeMillis();

	private MediaTracker mt;
	/**
	 * Off-screen image that every draw goes through before refreshScreen copies it to the panel;
	 * it stays null until initialiseGraphics runs.
	 */
	private BufferedImage bufferAlpha;

	/**
	 * Loads the menu data, fixes the grid size, then loads every image and clip before sizing the
	 * panel. loadImage blocks on the MediaTracker for each image, so construction waits until all
	 * images are decoded, and mt must exist before the first loadImage. No cave is generated here;
	 * that happens when a game starts from the menu or the tally.
	 */
	public HuntTheWumpus(int gameDifficulty, int caveX, int caveY) {
		loadMenuData("menu.dat"); // must go before everything else
		difficulty = gameDifficulty;
		gridX = caveX;
		gridY = caveY;
		canvasX = gridX * Globals.TILESCALE;
		canvasY = gridY * Globals.TILESCALE;
		// Rebuilt after gridX and gridY change so the array matches the new size; its cells stay
		// null until generateCavernLayout fills them.
		caveCells = new Cell[gridY][gridX];
		addKeyListener(this);

		mt = new MediaTracker(this);
		imgScreenMain = loadImage("screenmain.png");
		imgScreenTally = loadImage("screentally.png");
		imgNumbers = loadImage("numbers.png");
		imgEndings = loadImage("endings.png");
		imgAboutScreen = loadImage("about.png");

		imgTiles[1] = loadImage("roombase.png");
		imgTiles[2] = loadImage("roomblood.png");
		imgTiles[3] = loadImage("roomslime.png");
		imgTiles[4] = loadImage("roomnasty.png");
		imgTiles[5] = loadImage("roompit.png");
		imgTiles[6] = loadImage("hallne.png");
		imgTiles[7] = loadImage("hallnw.png");
		imgTiles[8] = loadImage("hallse.png");
		imgTiles[9] = loadImage("hallsw.png");
		imgTiles[10] = loadImage("hallnesw.png");
		imgTiles[11] = loadImage("hallnwse.png");

		// Slots 1 to 4 are the four room facings, 5 to 12 the two frames of each hallway bend, and
		// 13 the bat-grab pose; plotPlayer picks among them by playerI.
		imgPlayer[0] = loadImage("player.png");

		imgPlayer[1] = loadImage("playern.png");
		imgPlayer[2] = loadImage("playere.png");
		imgPlayer[3] = loadImage("players.png");
		imgPlayer[4] = loadImage("playerw.png");

		imgPlayer[5] = loadImage("playerne1.png");
		imgPlayer[7] = loadImage("playernw1.png");
		imgPlayer[9] = loadImage("playerse1.png");
		imgPlayer[11] = loadImage("playersw1.png");
		imgPlayer[6] = loadImage("playerne2.png");
		imgPlayer[8] = loadImage("playernw2.png");
		imgPlayer[10] = loadImage("playerse2.png");
		imgPlayer[12] = loadImage("playersw2.png");
		imgPlayer[13] = loadImage("batgrab.png");

		imgWumpus = loadImage("wumpus.png");
		imgBatNormal = loadImage("bat.png");
		imgBatGrab = loadImage("batgrab.png");
		imgTarget = loadImage("target.png");

		imgWumpusEyes = loadImage("scrwumpuseyes.png");
		imgWumpusJawTop = loadImage("scrwumpusjawtop.png");
		imgWumpusJawBottom = loadImage("scrwumpusjawbottom.png");
		imgSlimePit = loadImage("scrslimepit.png");
		imgWumpusHunted = loadImage("scrwumpushunted.png");
		imgVictoryText = loadImage("victory.png");
		imgTorch1 = loadImage("torch1.png");
		imgTorch2 = loadImage("torch2.png");

		imgMenuFont = loadImage("fontstrip.png");

		imgArrows[0] = null;
		imgArrows[1] = loadImage("arrown.png");
		imgArrows[2] = loadImage("arrowe.png");
		imgArrows[3] = loadImage("arrows.png");
		imgArrows[4] = loadImage("arroww.png");

		// A missing file gives a null URL from getResource, which is passed on to WavToolkit
		// unchanged.
		clipArrow = WavToolkit.getSoundClip(getClipURL("arrow.wav"));
		clipBat = WavToolkit.getSoundClip(getClipURL("bat.wav"));
		clipFalling = WavToolkit.getSoundClip(getClipURL("plummet.wav"));
		clipFootstep1 = WavToolkit.getSoundClip(getClipURL("footstep_1.wav"));
		clipFootstep2 = WavToolkit.getSoundClip(getClipURL("footstep_2.wav"));
		clipTheme = WavToolkit.getSoundClip(getClipURL("theme.wav"));
		clipWumpus = WavToolkit.getSoundClip(getClipURL("dirge.wav"));
		clipVictory = WavToolkit.getSoundClip(getClipURL("victory.wav"));

		for (int iy = 0; iy < gameScores.length; iy++) {
			for (int ix = 0; ix < gameScores[iy].length; ix++) {
				gameScores[iy][ix] = 0;
			}
		}
		// Panel size is the grid in tiles times TILESCALE in each direction.
		setSize(canvasX, canvasY);
	}

	/* Event Handlers */

	public void keyPressed(KeyEvent e) {
		// Shift and F12 are handled before the cutoff test, so a held Shift is still recorded
		// while a scene blocks input, and processMoveAction reads it for express jumps.
		if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
			keysDown[e.getKeyCode()] = true;
			return;
		}
		if (e.getKeyCode() == KeyEvent.VK_F12) { // hard
			// exit
			if (parent instanceof Frame) {
				System.exit(0);
			}
			return;
		}
		// Example: a scene ends at time T and resets the cutoff to T, so a key pressed at T minus
		// 2000 while the scene played is dropped when it is finally delivered.
		if (e.getWhen() < keyCutoffTime) { // swallow
			// key
			// input
			// if
			// we're
			// in a
			// wait
			// period
			e.consume();
			return;
		}
		// Escape acts only on the menu, tally, map and about screens; during play or aiming it is
		// ignored rather than abandoning the game.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// escape returns to the main menu
			if (gameMode == Globals.MODE_MENU || gameMode == Globals.MODE_TALLY
					|| gameMode == Globals.MODE_SHOW || gameMode == Globals.MODE_ABOUT) {
				gameMode = Globals.MODE_MENU;
				activeMenu = 0;
				menuPointer = 0;
				updateScreen();
				if (musicMode && !WavToolkit.checkSoundClipPlaying(clipTheme)) {
					WavToolkit.loopSoundClip(clipTheme);
				}
			}
			return;
		}
		// Drops keys while a cut-scene mode is set.
		if (gameMode == Globals.MODE_ANIM) {
			e.consume();
			return;
		}
		if (gameMode == Globals.MODE_MOVE) {
			// processPlayAction runs before keysDown marks this key, so its !keysDown test passes
			// on the first press and fails on auto-repeats until keyReleased clears the flag.
			// Example: holding Right moves one cell; the repeat events find keysDown[VK_RIGHT]
			// true and do nothing.
			oldPlayerX = playerX;
			oldPlayerY = playerY;
			oldPlayerI = playerI;
			processPlayAction(e);
			// Key codes at or above MAXKEY are not tracked.
			if (e.getKeyCode() < keysDown.length) {
				keysDown[e.getKeyCode()] = true;
			}
			canMove = false; // lock
			// The bat test acts only when this key moved the player into another cell, and reads
			// the visited state before setVisited below records this visit. A death inside this
			// call moves gameMode to the tally, so the redraw and footsteps below are skipped.
			processCellAction(playerX != oldPlayerX || playerY != oldPlayerY);
			if (gameMode == Globals.MODE_MOVE) {
				caveCells[playerY][playerX].setVisited(playerF);
				updateScreen();
				// play footstep sounds
				if ((playerY != oldPlayerY || playerX != oldPlayerX || playerI != oldPlayerI)) {
					if (caveCells[playerY][playerX].isRoom()
							&& (caveCells[playerY][playerX].hasSlimePit()
									|| caveCells[playerY][playerX].isSlimeWarn() || caveCells[playerY][playerX]
									.isWumpusWarn())) {
						if (musicMode) {
							WavToolkit.playSoundClip(clipFootstep2);
						}
					} else {
						if (musicMode) {
							WavToolkit.playSoundClip(clipFootstep1);
						}
					}
				}
			}
			canMove = true; // unlock
		} else if (gameMode == Globals.MODE_FIRE) {
			// Aiming keys go through the same first-press rule as movement.
			processFireAction(e);
			if (e.getKeyCode() < keysDown.length) {
				keysDown[e.getKeyCode()] = true;
			}
		} else if (gameMode == Globals.MODE_MENU) {
			processMenuAction(e);
			if (e.getKeyCode() < keysDown.length) {
				keysDown[e.getKeyCode()] = true;
			}
		} else if (gameMode == Globals.MODE_TALLY) {
			// The tally handler does not touch keysDown.
			processTallyAction(e);
		} else if (gameMode == Globals.MODE_SHOW) { // return to tally
			gameMode = Globals.MODE_TALLY;
			updateScreen();
		} else if (gameMode == Globals.MODE_ABOUT) { // return to main screen
			gameMode = Globals.MODE_MENU;
			updateScreen();
		}
	}

	public void keyReleased(KeyEvent e) {
		// Clearing the flag lets the next press of the same key act again.
		if (e.getKeyCode() < keysDown.length) {
			keysDown[e.getKeyCode()] = false;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	/* Paint/Update Manager */

	public void paint(Graphics g) {
		// Before initialiseGraphics there is no buffer, so only the background is painted.
		super.paint(g);
		if (isDrawable()) {
			refreshScreen();
		}
	}

	public void repaint() {
		// Paints at once on the caller's thread instead of scheduling an AWT update.
		paint(getGraphics());
	}

	public void run() {
		// Draws once, then polls every 100 ms and repaints every half second; the loop never ends,
		// so the caller never gets control back.
		updateScreen();
		while (true) {
			// update animated gfx every 1/2 second
			if (System.currentTimeMillis() > timeLag) {
				repaint();
				timeLag = System.currentTimeMillis() + 500;
			}
			try {
				Thread.sleep(100);
			} catch (Exception exc) {
			}
		}
	}

	/* Player Actions */

	public boolean getExpressMode() {
		return expressMode;
	}

	public void setExpressMode(boolean flag) {
		expressMode = flag;
	}

	public void processPlayAction(KeyEvent e) {
		// Arrow keys try a move and F enters aiming mode; each acts only on the first press of its
		// key, while keysDown is still false.
		if (e.getKeyCode() == KeyEvent.VK_LEFT && !keysDown[e.getKeyCode()]) {
			processMoveAction(Globals.MOVE_WEST);
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT
				&& !keysDown[e.getKeyCode()]) {
			processMoveAction(Globals.MOVE_EAST);
		} else if (e.getKeyCode() == KeyEvent.VK_UP && !keysDown[e.getKeyCode()]) {
			processMoveAction(Globals.MOVE_NORTH);
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN
				&& !keysDown[e.getKeyCode()]) {
			processMoveAction(Globals.MOVE_SOUTH);
		} else if (e.getKeyCode() == KeyEvent.VK_F && !keysDown[e.getKeyCode()]) {
			gameMode = Globals.MODE_FIRE;
			updateScreen();
		}
	}

	public void processFireAction(KeyEvent e) {
		// An arrow key shoots toward that side, passing the path bit for the room lookup and the
		// move constant for the arrow sprite. Any other key returns to movement without shooting.
		if (e.getKeyCode() == KeyEvent.VK_LEFT && !keysDown[e.getKeyCode()]) {
			processFireChoice(Globals.PATH_WEST, Globals.MOVE_WEST);
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT
				&& !keysDown[e.getKeyCode()]) {
			processFireChoice(Globals.PATH_EAST, Globals.MOVE_EAST);
		} else if (e.getKeyCode() == KeyEvent.VK_UP && !keysDown[e.getKeyCode()]) {
			processFireChoice(Globals.PATH_NORTH, Globals.MOVE_NORTH);
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN
				&& !keysDown[e.getKeyCode()]) {
			processFireChoice(Globals.PATH_SOUTH, Globals.MOVE_SOUTH);
		} else {
			gameMode = Globals.MODE_MOVE;
			updateScreen();
		}
	}

	public void processMenuAction(KeyEvent e) {
		// isActionKeyDown latches after an Enter action and clears only once keysDown shows Enter
		// released, so holding Enter runs one command.
		if (isActionKeyDown && !keysDown[KeyEvent.VK_ENTER]) {
			isActionKeyDown = false;
		}
		// Up and Down wrap around: from item 0, Up goes to the last item, and from the last item,
		// Down goes to 0.
		if (e.getKeyCode() == KeyEvent.VK_UP && !keysDown[KeyEvent.VK_UP]) {
			menuPointer--;
			if (menuPointer < 0) {
				menuPointer = getMenuItemCount(activeMenu) - 1;
			}
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN
				&& !keysDown[KeyEvent.VK_DOWN]) {
			menuPointer++;
			if (menuPointer >= getMenuItemCount(activeMenu)) {
				menuPointer = 0;
			}
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && !isActionKeyDown) {
			isActionKeyDown = true;
			// Command prefixes: '*N' opens menu N and '>N' starts a game at difficulty N; anything
			// else is compared with the Globals commands. Example: '>2' stops the theme, sets
			// difficulty 2, generates a cave and enters play mode.
			String menuCommand = getMenuCommand(activeMenu, menuPointer);
			if (menuCommand.startsWith("*")) {
				activeMenu = Integer.parseInt(menuCommand.substring(1));
				menuPointer = 0;
			} else if (menuCommand.startsWith(">")) {
				if (WavToolkit.checkSoundClipPlaying(clipTheme)) {
					WavToolkit.stopSoundClip(clipTheme);
				}
				difficulty = Integer.parseInt(menuCommand.substring(1));
				initialiseGame();
				gameMode = Globals.MODE_MOVE;
			} else if (menuCommand.equals(Globals.CMD_EXITPROG)) {
				exitProgram();
			} else if (menuCommand.equals(Globals.CMD_EXPRESS)) {
				expressMode = !expressMode;
			} else if (menuCommand.equals(Globals.CMD_MUSIC)) {
				musicMode = !musicMode;
				if (musicMode == false
						&& WavToolkit.checkSoundClipPlaying(clipTheme)) {
					WavToolkit.stopSoundClip(clipTheme);
				}
			} else if (menuCommand.equals(Globals.CMD_ABOUT)) {
				showAboutScreen();
			} else {
				// unknown command
				System.out.println("UNSUPPORTED COMMAND : " + menuCommand);
			}
		}
		// Redraws in whatever mode the command left; after a new game starts this draws the cave.
		updateScreen(); // screen: menu
	}

	// tally screen key handling
	public void processTallyAction(KeyEvent e) {
		// M reveals the whole map, P starts a new game at the same difficulty, and any other key
		// returns to the top menu.
		if (e.getKeyCode() == KeyEvent.VK_M) {
			showMap();
		} else if (e.getKeyCode() == KeyEvent.VK_P) {
			initialiseGame();
			gameMode = Globals.MODE_MOVE;
		} else { // return to main game menu
			activeMenu = 0;
			menuPointer = 0;
			gameMode = Globals.MODE_MENU;
		}
		updateScreen();
	}

	/* Interface Functions */

	public void processFireChoice(int dir, int arw) {
		// The arrow reaches the next room in that direction, following hallway bends just as
		// movement does, and wins only if that room is the wumpus's. A miss counts as a wumpus
		// win. Either branch plays its scenes before switching to the tally.
		Coord nextRoom = getAdjacentRoom(new Coord(playerX, playerY), dir);
		if (nextRoom.getX() == wumpusX && nextRoom.getY() == wumpusY) {
			gameScores[difficulty][Globals.SCORE_PLAYER]++;
			gameEnding = Globals.ENDING_VICTORY;
			gameMode = Globals.MODE_ANIM; // cutscene
			keyCutoffTime = System.currentTimeMillis() + 10000;
			playArrowAnim(arw, true);
		} else {
			gameScores[difficulty][Globals.SCORE_WUMPUS]++;
			gameEnding = Globals.ENDING_WUMPUS;
			gameMode = Globals.MODE_ANIM; // cutscene
			keyCutoffTime = System.currentTimeMillis() + 10000;
			playArrowAnim(arw, false);
		}
		// Set after the scenes, so it overrides the MODE_MENU that each scene leaves behind.
		gameMode = Globals.MODE_TALLY;
		// Resetting the cutoff to now discards keys pressed during the scenes.
		keyCutoffTime = System.currentTimeMillis();
		updateScreen();
	}

	/* Action Functions */

	public void initialiseGraphics() {
		// The buffer matches the canvas size at the time of the call and is not rebuilt later.
		bufferAlpha = new BufferedImage(canvasX, canvasY,
				BufferedImage.TYPE_INT_RGB);
		while (bufferAlpha == null) {
			bufferAlpha = new BufferedImage(canvasX, canvasY,
					BufferedImage.TYPE_INT_RGB);
		}
	}

	public void initialiseGame() {
		// Creates the buffer on first use, builds a new cave at the current difficulty, and leaves
		// the player in a room facing north.
		if (bufferAlpha == null) {
			initialiseGraphics();
		}
		generateCavern(gridX, gridY, difficulty);
		playerI = Globals.FACE_NORTH; // up
		playerF = Globals.PATH_ALL; // start room
	}

	public void updateScreen() {
		// Redraws bufferAlpha for the current mode, then copies it to the panel. MODE_SHOW draws
		// the cave without the player. MODE_ABOUT and MODE_ANIM draw nothing here, so whatever is
		// already in the buffer is shown again.
		Graphics g = bufferAlpha.getGraphics();
		if (gameMode == Globals.MODE_MOVE || gameMode == Globals.MODE_FIRE
				|| gameMode == Globals.MODE_SHOW) {
			g.setColor(Color.black);
			g.fillRect(0, 0, canvasX, canvasY);
			for (int iy = 0; iy < caveCells.length; iy++) {
				for (int ix = 0; ix < caveCells[iy].length; ix++) {
					plotTile(g, ix, iy, caveCells[iy][ix]);
				}
			}
			if (gameMode != Globals.MODE_SHOW) {
				plotPlayer(g, playerX, playerY, playerF);
				if (gameMode == Globals.MODE_FIRE) {
					g.drawImage(imgTarget, playerX * Globals.TILESCALE, playerY * Globals.TILESCALE,
							this);
				}
			}
		} else if (gameMode == Globals.MODE_MENU) { // menu mode
			// re-group if we're switching over from another mode
			if (musicMode && !WavToolkit.checkSoundClipPlaying(clipTheme)) {
				WavToolkit.loopSoundClip(clipTheme);
			}
			g.drawImage(imgScreenMain, 0, 0, this);
			for (int im = 0; im < getMenuItemCount(activeMenu); im++) {
				drawMenuItem(g, im, im == menuPointer);
			}
		} else if (gameMode == Globals.MODE_TALLY) { // tally mode
			g.drawImage(imgScreenTally, 0, 0, this);
			// plot icon columns and rows
			g.drawImage(imgPlayer[1], 11 * 16, 7 * 16, this);
			g.drawImage(imgWumpus, 11 * 16 + 88, 7 * 16, this);
			g.drawImage(imgTiles[5], 11 * 16 + 176, 7 * 16, this);
			// plot scores
			plotScore(g, gameScores[0][0], 11 * 16, 11 * 16);
			plotScore(g, gameScores[1][0], 11 * 16, 13 * 16);
			plotScore(g, gameScores[2][0], 11 * 16, 15 * 16);
			plotScore(g, gameScores[0][1], 11 * 16 + 88, 11 * 16);
			plotScore(g, gameScores[1][1], 11 * 16 + 88, 13 * 16);
			plotScore(g, gameScores[2][1], 11 * 16 + 88, 15 * 16);
			plotScore(g, gameScores[0][2], 11 * 16 + 176, 11 * 16);
			plotScore(g, gameScores[1][2], 11 * 16 + 176, 13 * 16);
			plotScore(g, gameScores[2][2], 11 * 16 + 176, 15 * 16);
		}
		refreshScreen();
	}

	public void drawMenuItem(Graphics g, int index, boolean selected) {
		// Toggle commands that start with '+' get an on or off suffix for express or music. The
		// label is centred: with font width W and a 10-character label, x is (canvasX - 10W) / 2.
		// Item i sits on text row 2i + 2, so items fill every second row below MENU_TOP_OFFSET.
		String menuLabel = getMenuLabel(activeMenu, index);
		if (getMenuCommand(activeMenu, index).startsWith("+")) {
			if (getMenuCommand(activeMenu, index).equals(Globals.CMD_EXPRESS)) {
				if (expressMode) {
					menuLabel += Globals.MENUFLAG_ON;
				} else {
					menuLabel += Globals.MENUFLAG_OFF;
				}
			} else if (getMenuCommand(activeMenu, index).equals(Globals.CMD_MUSIC)) {
				if (musicMode) {
					menuLabel += Globals.MENUFLAG_ON;
				} else {
					menuLabel += Globals.MENUFLAG_OFF;
				}
			}
		}
		plotTextItem(g, menuLabel,
				(canvasX - (menuLabel.length() * Globals.MENU_FONT_WIDTH)) / 2,
				(index * 2 + 2) * Globals.MENU_FONT_HEIGHT + Globals.MENU_TOP_OFFSET,
				selected ? 1 : 0);
	}

	public void plotScore(Graphics g, int num, int x, int y) {
		// plot numbers
		g.drawImage(imgNumbers, x, y, x + 32, y + 32, 0 + (num / 10) * 32, 0,
				32 + (num / 10) * 32, 32, this);
		g.drawImage(imgNumbers, x + 32, y, x + 64, y + 32, 0 + (num % 10) * 32,
				0, 32 + (num % 10) * 32, 32, this);
		// plot ending banner along the top
		if (gameEnding != Globals.ENDING_NONE) {
			g.drawImage(imgEndings, 0, 0, Globals.ENDINGWIDTH, Globals.ENDINGHEIGHT, 0,
					(gameEnding * Globals.ENDINGHEIGHT), Globals.ENDINGWIDTH,
					Globals.ENDINGHEIGHT + (gameEnding * Globals.ENDINGHEIGHT), this);
		}
	}

	public void refreshScreen() {
		// Copies the whole buffer onto the panel's graphics.
		getGraphics().drawImage(bufferAlpha, 0, 0, this);
	}

	public void plotTile(Graphics g, int x, int y, Cell c) {
		// The cell chooses its tile image. Bats and the wumpus are drawn on top only where a tile
		// image exists, so they stay hidden while their cell's image slot is empty.
		int imgIndex = c.getImageType();
		if (imgTiles[imgIndex] != null) {
			g.drawImage(imgTiles[imgIndex], x * Globals.TILESCALE, y * Globals.TILESCALE, this);
		} else {
			return;
		}
		// bat?
		if (c.hasBat()) {
			g.drawImage(imgBatNormal, x * Globals.TILESCALE, y * Globals.TILESCALE, this);
		}
		// wumpus?
		if (x == wumpusX && y == wumpusY) {
			g.setColor(Color.yellow);
			g.drawImage(imgWumpus, x * Globals.TILESCALE, y * Globals.TILESCALE, this);
		}
	}

	public void plotPlayer(Graphics g, int x, int y, int facing) {
		// The sprite comes from playerI, which processMoveAction and processBatAction keep in step
		// with the player's bend or state.
		g.drawImage(imgPlayer[playerI], x * Globals.TILESCALE, y * Globals.TILESCALE, this);
	}

	private void plotTextChar(Graphics g, int chVal, int x, int y, int dY,
			int yOfs // charval, x, y, yOffset,
			// strip index
	) {
		// Column in the font strip: codes below CHAR_START count from NUM_START, and later codes
		// start at column 11. yOfs picks the strip row, which drawMenuItem sets to 1 for the
		// selected item.
		int ofsX = Globals.MENU_FONT_WIDTH * (chVal < Globals.CHAR_START ? chVal - Globals.NUM_START
				: chVal - Globals.CHAR_START + 11);
		int ofsY = Globals.MENU_FONT_HEIGHT * yOfs;
		g.drawImage(imgMenuFont, x, y + dY, x + Globals.MENU_FONT_WIDTH,
				y + dY + Globals.MENU_FONT_HEIGHT, ofsX, ofsY, ofsX + Globals.MENU_FONT_WIDTH,
				ofsY + Globals.MENU_FONT_HEIGHT, this);
	}

	public void plotTextItem(Graphics g, String label, int x, int y, int type) {
		for (int i = 0; i < label.length(); i++) {
			plotTextChar(g, label.charAt(i), x + (i * Globals.MENU_FONT_WIDTH), y, 0, type);
		}
	}

	public void processMoveAction(int dir) {
		// A move needs an exit on that side of the current cell and a playerF bend that includes
		// that side (any side in a room). A single step wraps at the grid edges. The cell arrived
		// at decides the new bend and sprite; when it has neither candidate bend, it is treated as
		// a room and playerF becomes PATH_ALL.
		if (!canMove) {
			return;
		}
		// 4=LT, 2=RT, 1=UP, 3=DOWN
		if (dir == Globals.MOVE_WEST) { // move left
			// Example: moving west into a hallway cell with both the NE and the SW bend, the NE
			// test comes first, so the player lands on NE and can then only go north or east from
			// there.
			if (caveCells[playerY][playerX].hasPath(Globals.PATH_WEST)) {
				if ((playerF == Globals.PATH_ALL) || (playerF == Globals.PATH_NW)
						|| (playerF == Globals.PATH_SW)) {
					// Express jumps call getAdjacentRoom with painting on, so each hallway bend
					// passed is marked visited and drawn. The landing cell is a room, whose bits
					// here are only edges, so playerF becomes PATH_ALL.
					if (expressMode || keysDown[KeyEvent.VK_SHIFT]) {
						Coord newCoord = getAdjacentRoom(new Coord(playerX,
								playerY), Globals.PATH_WEST, true);
						playerX = newCoord.getX();
						playerY = newCoord.getY();
					} else {
						playerX--;
						// Wraps to the opposite column, matching the wrap-around used when the
						// cave was built.
						if (playerX < 0) {
							playerX = gridX - 1;
						}
					}
					playerF = caveCells[playerY][playerX].hasPath(Globals.PATH_NE) ? Globals.PATH_NE
							: caveCells[playerY][playerX].hasPath(Globals.PATH_SE) ? Globals.PATH_SE
									: Globals.PATH_ALL;
					playerI = playerF == Globals.PATH_ALL ? Globals.FACE_WEST
							: playerF == Globals.PATH_NE ? Globals.FACE_NE1
									: Globals.FACE_SE1;
				}
			}
		} else if (dir == Globals.MOVE_EAST) { // move right
			if (caveCells[playerY][playerX].hasPath(Globals.PATH_EAST)) {
				if ((playerF == Globals.PATH_ALL) || (playerF == Globals.PATH_NE)
						|| (playerF == Globals.PATH_SE)) {
					if (expressMode || keysDown[KeyEvent.VK_SHIFT]) {
						Coord newCoord = getAdjacentRoom(new Coord(playerX,
								playerY), Globals.PATH_EAST, true);
						playerX = newCoord.getX();
						playerY = newCoord.getY();
					} else {
						playerX++;
						if (playerX > gridX - 1) {
							playerX = 0;
						}
					}
					playerF = caveCells[playerY][playerX].hasPath(Globals.PATH_NW) ? Globals.PATH_NW
							: caveCells[playerY][playerX].hasPath(Globals.PATH_SW) ? Globals.PATH_SW
									: Globals.PATH_ALL;
					playerI = playerF == Globals.PATH_ALL ? Globals.FACE_EAST
							: playerF == Globals.PATH_NW ? Globals.FACE_NW1
									: Globals.FACE_SW1;
				}
			}
		} else if (dir == Globals.MOVE_NORTH) { // move up
			if (caveCells[playerY][playerX].hasPath(Globals.PATH_NORTH)) {
				if ((playerF == Globals.PATH_ALL) || (playerF == Globals.PATH_NE)
						|| (playerF == Globals.PATH_NW)) {
					if (expressMode || keysDown[KeyEvent.VK_SHIFT]) {
						Coord newCoord = getAdjacentRoom(new Coord(playerX,
								playerY), Globals.PATH_NORTH, true);
						playerX = newCoord.getX();
						playerY = newCoord.getY();
					} else {
						playerY--;
						if (playerY < 0) {
							playerY = gridY - 1;
						}
					}
					playerF = caveCells[playerY][playerX].hasPath(Globals.PATH_SE) ? Globals.PATH_SE
							: caveCells[playerY][playerX].hasPath(Globals.PATH_SW) ? Globals.PATH_SW
									: Globals.PATH_ALL;
					playerI = playerF == Globals.PATH_ALL ? Globals.FACE_NORTH
							: playerF == Globals.PATH_SE ? Globals.FACE_SE2
									: Globals.FACE_SW2;
				}
			}
		} else if (dir == Globals.MOVE_SOUTH) { // move down
			if (caveCells[playerY][playerX].hasPath(Globals.PATH_SOUTH)) {
				if ((playerF == Globals.PATH_ALL) || (playerF == Globals.PATH_SE)
						|| (playerF == Globals.PATH_SW)) {
					if (expressMode || keysDown[KeyEvent.VK_SHIFT]) {
						Coord newCoord = getAdjacentRoom(new Coord(playerX,
								playerY), Globals.PATH_SOUTH, true);
						playerX = newCoord.getX();
						playerY = newCoord.getY();
					} else {
						playerY++;
						if (playerY > gridY - 1) {
							playerY = 0;
						}
					}
					playerF = caveCells[playerY][playerX].hasPath(Globals.PATH_NE) ? Globals.PATH_NE
							: caveCells[playerY][playerX].hasPath(Globals.PATH_NW) ? Globals.PATH_NW
									: Globals.PATH_ALL;
					playerI = playerF == Globals.PATH_ALL ? Globals.FACE_SOUTH
							: playerF == Globals.PATH_NE ? Globals.FACE_NE2
									: Globals.FACE_NW2;
				}
			}
		}
	}

	public void processCellAction(boolean justEntered) {
		// Checks the player's cell in the order wumpus, pit, bat, so at most one of them applies.
		// Each death adds to the outcome tally, plays a scene, then switches to the tally screen.
		if (playerX == wumpusX && playerY == wumpusY) {
			gameScores[difficulty][Globals.SCORE_WUMPUS]++;
			gameEnding = Globals.ENDING_WUMPUS;
			gameMode = Globals.MODE_ANIM; // cutscene
			keyCutoffTime = System.currentTimeMillis() + 10000;
			playWumpusAnim(); // chain to tally screen
			gameMode = Globals.MODE_TALLY;
			keyCutoffTime = System.currentTimeMillis();
			updateScreen();
		} else if (caveCells[playerY][playerX].hasSlimePit()) {
			gameScores[difficulty][Globals.SCORE_PITS]++;
			gameEnding = Globals.ENDING_PITS;
			gameMode = Globals.MODE_ANIM; // cutscene
			keyCutoffTime = System.currentTimeMillis() + 10000;
			playPitAnim();
			gameMode = Globals.MODE_TALLY;
			keyCutoffTime = System.currentTimeMillis();
			updateScreen();
		} else if (caveCells[playerY][playerX].hasBat() && justEntered
				&& caveCells[playerY][playerX].isVisited(Globals.PATH_ALL)) {
			// The room is marked and redrawn before the grab, so the player sees where the bat
			// was.
			caveCells[playerY][playerX].setVisited(playerF);
			updateScreen();
			processBatAction();
		}
	}

	public void processBatAction() {
		// Example at difficulty 1: nextInt(100) returns 0 to 99, so draws of 0 to 49 trigger a
		// grab, a 50 in 100 chance.
		if (rnd.nextInt(100) < BATCHANCE[difficulty]) {
			if (musicMode) {
				WavToolkit.playSoundClip(clipBat);
			}
			keyCutoffTime = System.currentTimeMillis() + 10000; // cutscene
			// input
			// lock
			int pPrevState = playerI;
			// The bat leaves this cell and is drawn carrying the player for one second while keys
			// are held off.
			playerI = Globals.FACE_BAT; // grab animation
			caveCells[playerY][playerX].setBat(false);
			updateScreen();
			try {
				Thread.sleep(1000);
			} catch (Exception exc) {
			}
			playerI = pPrevState;
			keyCutoffTime = System.currentTimeMillis();
			if (musicMode) {
				WavToolkit.stopSoundClip(clipBat);
			}
			// randomly relocate player (so only accessible rooms get
			// chosen)
			boolean searching = true;
			int rX = -1;
			int rY = -1;
			while (searching) {
				rX = rnd.nextInt(gridX);
				rY = rnd.nextInt(gridY);
				if (caveCells[rY][rX].isRoom() && !caveCells[rY][rX].hasBat()
						&& rX != playerX && rY != playerY) {
					searching = false;
				}
			}
			playerX = rX;
			playerY = rY;
			caveCells[rY][rX].setBat(true);
			caveCells[rY][rX].setVisited(playerF);
			updateScreen();
			// Checks the landing room with justEntered false, so a wumpus or pit there still ends
			// the game, but the bat now in that room cannot trigger again.
			processCellAction(false);
		}
	}

	// generate entire cavern and then spawn player somewhere in a safe zone
	// frequency varies by dificulty (more or less random)
	public void generateCavern(int cX, int cY, int diff) {
		// The room count is cX*cY*(ROOMFREQ + up to ROOMVARI), truncated: an 8 by 6 grid at
		// difficulty 1 with rVary 0.05 gives (int)(48 * 0.55) = 26 rooms.
		float rVary = rnd.nextFloat() * ROOMVARI;
		generateCavern(cX, cY, (int) (cX * cY * (ROOMFREQ[diff] + rVary)),
				SLIMETOTAL[diff], BATTOTAL[diff]);
	}

	// likely to generate a cavern totally bereft of safe places; keep trying
	// until there *is* one (room diff will therefore *gradually* increase)
	public void generateCavern(int cX, int cY, int rCount, int sCount, int bCount) {
		// Rebuilds the whole layout until some cell is clear and at least one clear room is
		// reachable from the wumpus, adding one room per attempt up to the cell count. The player
		// then starts in a random reachable clear room, marked fully visited.
		boolean retry = true;
		Vector vcClearRooms = new Vector();
		while (retry) {
			generateCavernLayout(cX, cY, rCount, sCount, bCount);
			vcClearRooms.clear();
			vcClearRooms.addAll(getClearPathRooms());
			retry = (cavernHasNoClear() || vcClearRooms.size() < 1);
			rCount = Math.min(rCount + 1, gridX * gridY); // increase number
			// of rooms for
			// next iteration
		}
		// relocate player to a random clear room
		Coord rlCoord = (Coord) vcClearRooms.elementAt(rnd
				.nextInt(vcClearRooms.size()));
		playerX = rlCoord.getX();
		playerY = rlCoord.getY();
		caveCells[playerY][playerX].setVisited(Globals.PATH_ALL);
	}

	public void generateCavernLayout(int cX, int cY, int rCount, int sCount,
			int bCount) {
		// Resets every cell, scatters rCount rooms, grows hallways until nothing changes, then
		// places pits, the wumpus and bats in that order. Neighbour indices wrap on both axes.
		for (int iy = 0; iy < cY; iy++) {
			for (int ix = 0; ix < cX; ix++) {
				caveCells[iy][ix] = new Cell(false);
			}
		}
		int pCount = 0;
		// Only empty cells count, so exactly rCount distinct rooms are made, each starting with
		// all four edges open.
		while (pCount < rCount) { // lay out some rooms (all exits default to
			// OPEN)
			int rX = rnd.nextInt(gridX);
			int rY = rnd.nextInt(gridY);
			if (!caveCells[rY][rX].isRoom()) {
				caveCells[rY][rX].setRoom(true);
				caveCells[rY][rX].setExits(1 | 2 | 4 | 8);
				pCount++;
			}
		}
		// join up rooms with hallways (small DO..UNTIL loop)
		boolean itemsMoved = true;
		int rmAdjLT = 0, rmAdjRT = 0, rmAdjTM = 0, rmAdjBM = 0;
		// Sweeps the grid repeatedly. Each sweep can extend each open edge one cell into its
		// neighbour, so hallways grow a cell per pass until a full sweep adds nothing.
		while (itemsMoved) {
			itemsMoved = false;
			for (int iy = 0; iy < cY; iy++) {
				for (int ix = 0; ix < cX; ix++) {
					// Wrap-around neighbours: column 0's left neighbour is column cX-1, and the
					// last row's lower neighbour is row 0.
					rmAdjLT = ix - 1;
					if (rmAdjLT < 0) {
						rmAdjLT = cX - 1;
					}
					rmAdjRT = ix + 1;
					if (rmAdjRT > gridX - 1) {
						rmAdjRT = 0;
					}
					rmAdjTM = iy - 1;
					if (rmAdjTM < 0) {
						rmAdjTM = cY - 1;
					}
					rmAdjBM = iy + 1;
					if (rmAdjBM > gridY - 1) {
						rmAdjBM = 0;
					}
					// 1
					if (tryConnection(ix, iy, ix, rmAdjBM, rmAdjLT, rmAdjBM,
							rmAdjRT, rmAdjBM, Globals.PATH_SOUTH, Globals.PATH_NORTH,
							Globals.PATH_NORTH, Globals.PATH_WEST, Globals.PATH_NW,
							Globals.PATH_NORTH, Globals.PATH_EAST, Globals.PATH_NE)) {
						itemsMoved = true;
					}
					// 2
					if (tryConnection(ix, iy, ix, rmAdjTM, rmAdjLT, rmAdjTM,
							rmAdjRT, rmAdjTM, Globals.PATH_NORTH, Globals.PATH_SOUTH,
							Globals.PATH_SOUTH, Globals.PATH_WEST, Globals.PATH_SW,
							Globals.PATH_SOUTH, Globals.PATH_EAST, Globals.PATH_SE)) {
						itemsMoved = true;
					}
					// 3
					if (tryConnection(ix, iy, rmAdjRT, iy, rmAdjRT, rmAdjTM,
							rmAdjRT, rmAdjBM, Globals.PATH_EAST, Globals.PATH_WEST,
							Globals.PATH_WEST, Globals.PATH_NORTH, Globals.PATH_NW,
							Globals.PATH_WEST, Globals.PATH_SOUTH, Globals.PATH_SW)) {
						itemsMoved = true;
					}
					// 4
					if (tryConnection(ix, iy, rmAdjLT, iy, rmAdjLT, rmAdjTM,
							rmAdjLT, rmAdjBM, Globals.PATH_WEST, Globals.PATH_EAST,
							Globals.PATH_EAST, Globals.PATH_NORTH, Globals.PATH_NE,
							Globals.PATH_EAST, Globals.PATH_SOUTH, Globals.PATH_SE)) {
						itemsMoved = true;
					}
				}
			}
		}
		// position slime (don't worry about total, anything over cavsize is
		// irrelevant)
		int sPlaced = 0, sX = 0, sY = 0;
		// Each pit goes into a distinct room and flags its own cell and the nearest room on each
		// side as slime warnings.
		while (sPlaced < sCount) {
			sX = rnd.nextInt(gridX);
			sY = rnd.nextInt(gridY);
			if (caveCells[sY][sX].isRoom()
					&& !caveCells[sY][sX].hasSlimePit()) {
				caveCells[sY][sX].setSlimePit(true);
				caveCells[sY][sX].setSlimeWarn(true); // always adjacent
				setAdjacentRooms(sX, sY, "SLIMED");
				sPlaced++;
			}
		}
		boolean locateFlag = true;
		// Draws random rooms until one has no pit and none of its four nearest rooms has one
		// either.
		while (locateFlag) { // locate wumpus and set warning messages at once
			// (warning:slime is off-limits)
			int wX = rnd.nextInt(gridX);
			int wY = rnd.nextInt(gridY);
			if (caveCells[wY][wX].isRoom()
					&& !caveCells[wY][wX].hasSlimePit()) {
				// widen:test all adjacent rooms for slime
				Coord adjUP = getAdjacentRoom(new Coord(wX, wY), Globals.PATH_NORTH);
				Coord adjRT = getAdjacentRoom(new Coord(wX, wY), Globals.PATH_EAST);
				Coord adjDN = getAdjacentRoom(new Coord(wX, wY), Globals.PATH_SOUTH);
				Coord adjLT = getAdjacentRoom(new Coord(wX, wY), Globals.PATH_WEST);
				if (!caveCells[adjUP.getY()][adjUP.getX()].hasSlimePit()
						&& !caveCells[adjRT.getY()][adjRT.getX()].hasSlimePit()
						&& !caveCells[adjDN.getY()][adjDN.getX()].hasSlimePit()
						&& !caveCells[adjLT.getY()][adjLT.getX()].hasSlimePit()) { // all
					// clear
					wumpusX = wX;
					wumpusY = wY;
					// With range 1 to 2, this marks the four nearest rooms, then marks the four
					// nearest of each, so warnings reach rooms two hops away. That second step
					// marks the wumpus's own room again, which the next line clears.
					setAdjacentRooms(wumpusX, wumpusY, "BLOODY", 1, 2); // reduced
					// range
					// to
					// test
					// multiple
					// range
					// extend
					caveCells[wumpusY][wumpusX].setWumpusWarn(false);
					locateFlag = false;
				}
			}
		}
		// position bats where wumpus/slime ain't
		int bPlaced = 0, bX = 0, bY = 0;
		// Bats go into distinct rooms without a pit or the wumpus; warned rooms may still get a
		// bat.
		while (bPlaced < bCount) {
			bX = rnd.nextInt(gridX);
			bY = rnd.nextInt(gridY);
			if (caveCells[bY][bX].isRoom()
					&& !caveCells[bY][bX].hasSlimePit()
					&& !caveCells[bY][bX].hasBat()
					&& !(bX == wumpusX && bY == wumpusY)) {
				caveCells[bY][bX].setBat(true);
				bPlaced++;
			}
		}
	}

	/**
	 * Extends exit chkExit of cell (chkX, chkY) into the neighbour (adjX, adjY). Bits 1, 2, 4, 8
	 * are the north, east, south and west edges. Bits 16, 32, 64, 128 are the NE, NW, SE and SW
	 * hallway bends, matching how getAdjacentRoom follows them. adjExit is the neighbour's
	 * matching edge. In all four calls pathEntry and gapEntry equal adjExit, so once a bend is
	 * added the first test returns false for this pair. Each pair therefore adds bits at most
	 * once, which is what lets the sweep in generateCavernLayout stop.
	 */
	public boolean tryConnection(int chkX, int chkY, int adjX, int adjY,
			int pathX, int pathY, int gapX, int gapY, int chkExit, int adjExit,
			int pathEntry, int pathEdge, int pathBend, int gapEntry, int gapEdge,
			int gapBend) {
		// Returns true only when it added bits, which is what keeps the sweep in
		// generateCavernLayout running.
		if (caveCells[chkY][chkX].hasPath(chkExit)) { // can connect up?
			if (caveCells[adjY][adjX].hasPath(adjExit)) { // already joined up?
				return false;
			}
			// A room simply gains the facing edge, joining the two cells directly.
			if (caveCells[adjY][adjX].isRoom()) { // room is good, far
				// side closed
				if (!caveCells[adjY][adjX].hasPath(adjExit)) {
					caveCells[adjY][adjX].addPath(adjExit);
					return true;
				}
			} else { // adjacent not a room
				// A hallway neighbour gets the pathBend bend, with edges pathEntry and pathEdge, if
				// the cell at (pathX, pathY) is a room and none of those bits is set. Otherwise it
				// gets the gapBend bend if the cell at (gapX, gapY) is a room. Failing both, it takes
				// whichever bend still has its edges free.
				if ((caveCells[pathY][pathX].isRoom())&& (!caveCells[adjY][adjX].hasPath(pathBend)) && (!caveCells[adjY][adjX].hasPath(pathEntry)) && (!caveCells[adjY][adjX].hasPath(pathEdge))) { // right far side room is good
					caveCells[adjY][adjX].addPath(pathEntry | pathEdge | pathBend);
					return true;
				} else if ((caveCells[gapY][gapX].isRoom())&& (!caveCells[adjY][adjX].hasPath(gapBend)) && (!caveCells[adjY][adjX].hasPath(gapEntry)) && (!caveCells[adjY][adjX].hasPath(gapEdge))) { // left far side room is good
					caveCells[adjY][adjX].addPath(gapEntry | gapEdge | gapBend);
					return true;
				} else if ((!caveCells[adjY][adjX].hasPath(pathEntry)) && (!caveCells[adjY][adjX].hasPath(pathEdge))) { // right far side OPEN
					caveCells[adjY][adjX].addPath(pathEntry | pathEdge | pathBend);
					return true;
				} else if ((!caveCells[adjY][adjX].hasPath(gapEntry)) && (!caveCells[adjY][adjX].hasPath(gapEdge))) { // left far side OPEN
					caveCells[adjY][adjX].addPath(gapEntry | gapEdge | gapBend);
					return true;
				}
			}
		}
		return false;
	}

	// for a given coordinate, will set 4 directions of adjacent rooms to
	// WUMPUS/SLIMED WARNING
	public void setAdjacentRooms(int posX, int posY, String entryType,
			int rCount, int maxRange) {
		// Finds the nearest room in each direction by following hallways, so warnings land on
		// rooms, not hallway cells. A room reached from several sides is simply marked again.
		Coord adjUP = getAdjacentRoom(new Coord(posX, posY), Globals.PATH_NORTH);
		Coord adjRT = getAdjacentRoom(new Coord(posX, posY), Globals.PATH_EAST);
		Coord adjDN = getAdjacentRoom(new Coord(posX, posY), Globals.PATH_SOUTH);
		Coord adjLT = getAdjacentRoom(new Coord(posX, posY), Globals.PATH_WEST);
		if (entryType.equals("BLOODY")) {
			caveCells[adjUP.getY()][adjUP.getX()].setWumpusWarn(true);
			caveCells[adjRT.getY()][adjRT.getX()].setWumpusWarn(true);
			caveCells[adjDN.getY()][adjDN.getX()].setWumpusWarn(true);
			caveCells[adjLT.getY()][adjLT.getX()].setWumpusWarn(true);
		} else if (entryType.equals("SLIMED")) {
			caveCells[adjUP.getY()][adjUP.getX()].setSlimeWarn(true);
			caveCells[adjRT.getY()][adjRT.getX()].setSlimeWarn(true);
			caveCells[adjDN.getY()][adjDN.getX()].setSlimeWarn(true);
			caveCells[adjLT.getY()][adjLT.getX()].setSlimeWarn(true);
		}
		// recurse and keep setting rooms...up to a certain range check
		if (rCount < maxRange) {
			setAdjacentRooms(adjUP.getX(), adjUP.getY(), entryType, rCount + 1,
					maxRange);
			setAdjacentRooms(adjRT.getX(), adjRT.getY(), entryType, rCount + 1,
					maxRange);
			setAdjacentRooms(adjDN.getX(), adjDN.getY(), entryType, rCount + 1,
					maxRange);
			setAdjacentRooms(adjLT.getX(), adjLT.getY(), entryType, rCount + 1,
					maxRange);
		}
	}

	public void setAdjacentRooms(int posX, int posY, String entryType) {
		setAdjacentRooms(posX, posY, entryType, 1, 1); // sets adjacent rooms
		// only
	}

	// returns the next room in direction dir from coordinate coord (will
	// search in -any- direction)
	// - need to specify if the search paths are to be marked (for direction
	// indicator icons)
	public Coord getAdjacentRoom(Coord coord, int dir, boolean paint) {
		// Walks cell by cell from coord in direction dir, one of the edge bits 1, 2, 4, 8,
		// wrapping at the grid edges, until it lands on a room. In a hallway it turns at a bend
		// that continues from the side it entered, and otherwise keeps going straight. Any other
		// dir returns coord itself.
		int nX = 0, nY = 0;
		int pX = coord.getX(), pY = coord.getY();
		boolean search = true;
		// checking dir: 8=LT, 2=RT, 1=UP, 4=DOWN
		if (dir == 1) {
			nY = -1;
		} else if (dir == 2) {
			nX = 1;
		} else if (dir == 4) {
			nY = 1;
		} else if (dir == 8) {
			nX = -1;
		}
		if (nX == 0 && nY == 0) { // not a valid direction
			return new Coord(pX, pY);
		}
		// checking directions: -1(UP), 1(DN), 0(no change)
		while (search) {
			pX += nX;
			pY += nY; // advance in current direction
			if (pX < 0) {
				pX = gridX - 1;
			}
			if (pX > gridX - 1) {
				pX = 0;
			}
			if (pY < 0) {
				pY = gridY - 1;
			}
			if (pY > gridY - 1) {
				pY = 0;
			}
			if (caveCells[pY][pX].isRoom()) {
				return new Coord(pX, pY); // resolve; next room found
			} else { // follow the hallway bend
				// Moving west enters a cell from its east side, so a NE bend (16) turns the walk
				// north and a SE bend (64) turns it south. The other branches apply the same rule
				// for their own entry side.
				if (nX == -1) { // backwards \
					if (caveCells[pY][pX].hasPath(16)) {
						nX = 0;
						nY = -1;
						// With paint set, the bend taken is recorded as visited so updateScreen
						// draws that piece of hallway.
						if (paint)
							caveCells[pY][pX].setVisited(16);
					} else if (caveCells[pY][pX].hasPath(64)) {
						nX = 0;
						nY = 1;
						if (paint)
							caveCells[pY][pX].setVisited(64);
					}
				} else if (nX == 1) { // forwards /
					if (caveCells[pY][pX].hasPath(32)) {
						nX = 0;
						nY = -1;
						if (paint)
							caveCells[pY][pX].setVisited(32);
					} else if (caveCells[pY][pX].hasPath(128)) {
						nX = 0;
						nY = 1;
						if (paint)
							caveCells[pY][pX].setVisited(128);
					}
				} else if (nY == -1) { // backwards \
					if (caveCells[pY][pX].hasPath(64)) {
						nX = 1;
						nY = 0;
						if (paint)
							caveCells[pY][pX].setVisited(64);
					} else if (caveCells[pY][pX].hasPath(128)) {
						nX = -1;
						nY = 0;
						if (paint)
							caveCells[pY][pX].setVisited(128);
					}
				} else if (nY == 1) { // forwards /
					if (caveCells[pY][pX].hasPath(16)) {
						nX = 1;
						nY = 0;
						if (paint)
							caveCells[pY][pX].setVisited(16);
					} else if (caveCells[pY][pX].hasPath(32)) {
						nX = -1;
						nY = 0;
						if (paint)
							caveCells[pY][pX].setVisited(32);
					}
				}
			}
		}
		return new Coord(pX, pY);
	}

	/**
	 * Lookup that marks nothing visited; arrows, warnings and the reachability search use it.
	 */
	public Coord getAdjacentRoom(Coord coord, int dir) {
		return getAdjacentRoom(coord, dir, false);
	}

	// clear for bat, pit, wumpus
	public boolean isCellClear(int x, int y) {
		// A clear cell is a room with no pit, no warning of either kind, no bat and no wumpus; the
		// player can only start on such a cell.
		if (!caveCells[y][x].isRoom()) {
			return false;
		}
		if (caveCells[y][x].hasSlimePit()) {
			return false;
		}
		if (caveCells[y][x].isSlimeWarn()) {
			return false;
		}
		if (caveCells[y][x].isWumpusWarn()) {
			return false;
		}
		if (caveCells[y][x].hasBat()) {
			return false;
		}
		if (x == wumpusX && y == wumpusY) {
			return false;
		}
		return true;
	}

	// checks entire cavern to see if it is free of any safe place
	public boolean cavernHasNoClear() {
		// Returns false at the first clear cell found.
		for (int iypos = 0; iypos < gridY; iypos++) {
			for (int ixpos = 0; ixpos < gridX; ixpos++) {
				if (isCellClear(ixpos, iypos)) {
					return false;
				}
			}
		}
		return true;
	}

	// returns Coords for all clear rooms access-able from the wumpus' current
	// position
	public Vector<Coord> getClearPathRooms() {
		// Breadth-first search over rooms, starting at the wumpus and stepping to the nearest room
		// in each of four directions. Pit rooms are never expanded, so routes through a pit don't
		// count. Clear rooms met as neighbours are collected once each, keyed by toKey, and the
		// result follows the Hashtable's order.
		Vector<Coord> vcFringe = new Vector<Coord>();
		Hashtable hTabExplored = new Hashtable();
		Hashtable hTabClearPath = new Hashtable();
		int checkCount = 0;
		Coord nwCoord = null;
		vcFringe.add(new Coord(wumpusX, wumpusY));
		nwCoord = new Coord(wumpusX, wumpusY);
		hTabExplored.put(nwCoord.toKey(), nwCoord);
		checkCount = vcFringe.size();
		// Breadth-first based algorithm
		while (vcFringe.size() > 0) {
			// Processes exactly the checkCount entries of the current level; rooms found now are
			// appended after them and handled in the next round.
			for (int im = 0; im < checkCount; im++) {
				Coord curWalker = vcFringe.elementAt(im); // use specific
				// from fringe
				for (int dIndex = 0; dIndex < 4; dIndex++) {
					Coord adjCoord = getAdjacentRoom(curWalker, (dIndex == 0 ? Globals.PATH_NORTH
							: (dIndex == 1 ? Globals.PATH_SOUTH
									: (dIndex == 2 ? Globals.PATH_EAST : Globals.PATH_WEST))));
					// add clear spot to use later
					if (isCellClear(adjCoord.getX(), adjCoord.getY())
							&& !hTabClearPath.containsKey(adjCoord.toKey())) {
						hTabClearPath.put(adjCoord.toKey(), adjCoord);
					}
					// add next tile to walk next iteration
					if (!hTabExplored.containsKey(adjCoord.toKey())
							&& !caveCells[adjCoord.getY()][adjCoord.getX()]
									.hasSlimePit()) {
						vcFringe.add(adjCoord);
						hTabExplored.put(adjCoord.toKey(), adjCoord);
					}
				}
			}
			// move forward the fringe pointer
			for (int im = 0; im < checkCount; im++) {
				vcFringe.remove(0);
			}
			checkCount = vcFringe.size();
		}
		return new Vector<Coord>(hTabClearPath.values());
	}

	// cut scenes

	public void playWumpusAnim() {
		// Runs on the calling thread: 201 frames 8 ms apart plus a 2.5 s pause, with key handling
		// blocked throughout.
		Graphics g = bufferAlpha.getGraphics();
		g.setColor(new Color(209, 39, 76)); // paint cycle red
		if (musicMode) {
			WavToolkit.playSoundClip(clipWumpus);
		}
		for (int i = 0; i <= 200; i++) {
			g.fillRect(0, 0, canvasX, canvasY);
			// At i = 0 the jaws sit 200 pixels off the top and bottom edges; each frame moves both
			// one pixel inward until they meet at i = 200.
			g.drawImage(imgWumpusJawTop, 0, (i - 200), this);
			g.drawImage(imgWumpusJawBottom, 0, ((200 - i)), this);
			getGraphics().drawImage(bufferAlpha, 0, 0, this);
			try {
				Thread.sleep(8);
			} catch (InterruptedException ie) {
			}
		}
		g.drawImage(imgWumpusEyes, 16 + 10, 16 + 15, this);
		getGraphics().drawImage(bufferAlpha, 0, 0, this);
		try { // slightly protracted pause
			Thread.sleep(2500);
		} catch (InterruptedException ie) {
		}
		if (musicMode) {
			WavToolkit.stopSoundClip(clipWumpus);
		}
		// Callers set MODE_TALLY right after the scene returns, replacing this value.
		gameMode = Globals.MODE_MENU;
	}

	public void playPitAnim() {
		// 401 frames: the torch falls from y = -100 to 300 over the pit picture and switches
		// between its two sprites every 5 frames.
		Graphics g = bufferAlpha.getGraphics();
		g.setColor(new Color(209, 39, 76));
		int torchToggle = 1;
		int syncCount = 0;
		if (musicMode) {
			WavToolkit.playSoundClip(clipFalling);
		}
		for (int i = 0; i <= 400; i++) {
			g.drawImage(imgSlimePit, 0, 0, this);
			g.drawImage(torchToggle != 0 ? imgTorch1 : imgTorch2, 70 + 0,
					-100 + i, this);
			getGraphics().drawImage(bufferAlpha, 0, 0, this);
			try {
				Thread.sleep(8);
			} catch (InterruptedException ie) {
			}
			syncCount++;
			if (syncCount >= 5) {
				syncCount = 0;
				torchToggle = (torchToggle == 0 ? 1 : 0);
			}
		}
		if (musicMode) {
			WavToolkit.stopSoundClip(clipFalling);
		}
		gameMode = Globals.MODE_MENU;
	}

	public void playVictoryAnim() {
		Graphics g = bufferAlpha.getGraphics();
		// Paints two diagonal trails of red dots forming an X: the first from (150, 95) down-right
		// to (340, 285), the second from (360, 95) down-left to (170, 285), each dot 4 to 9 pixels
		// across.
		g.setColor(new Color(0, 0, 0)); // clear to black
		g.fillRect(0, 0, bufferAlpha.getWidth(this), bufferAlpha
				.getHeight(this));
		if (musicMode) {
			WavToolkit.playSoundClip(clipVictory);
		}
		g.drawImage(imgWumpusHunted, 6 * 16, 0, this);
		g.setColor(new Color(209, 39, 76));
		int rV = rnd.nextInt(6) + 4;
		for (int i = 0; i <= 190; i++) {
			g.fillOval(150 + i - rV / 2, 95 + i - rV / 2, rV, rV);
			getGraphics().drawImage(bufferAlpha, 0, 0, this);
			rV = rnd.nextInt(6) + 4;
			try {
				Thread.sleep(4);
			} catch (InterruptedException ie) {
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}
		for (int i = 0; i <= 190; i++) {
			g.fillOval(360 - i - rV / 2, 95 + i - rV / 2, rV, rV);
			getGraphics().drawImage(bufferAlpha, 0, 0, this);
			rV = rnd.nextInt(6) + 4;
			try {
				Thread.sleep(4);
			} catch (InterruptedException ie) {
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException ie) {
		}
		g.drawImage(imgVictoryText, 86, 152, this);
		getGraphics().drawImage(bufferAlpha, 0, 0, this);
		try { // slightly protracted pause
			Thread.sleep(3500);
		} catch (InterruptedException ie) {
		}
		if (musicMode) {
			WavToolkit.stopSoundClip(clipVictory);
		}
		gameMode = Globals.MODE_MENU;
	}

	public void playArrowAnim(int arrwDir, boolean shotHit) {
		// arrwDir indexes imgArrows, 1 up to 4 left. The arrow starts just past the edge opposite
		// its travel, centred on the other axis, and moves 8 pixels per frame across the canvas
		// plus its own length. Example: going up on a 384-pixel canvas with a 32-pixel arrow, y
		// starts at 384, and i runs from 0 to 416 in steps of 8, giving 53 frames.
		Graphics g = bufferAlpha.getGraphics();
		int xIter =
			// start position per axis; centred on the axis the arrow doesn't travel
			(arrwDir == 1 || arrwDir == 3 ? (canvasX / 2 - imgArrows[arrwDir]
					.getWidth(this) / 2) : (arrwDir == 2 ? -imgArrows[arrwDir]
					.getWidth(this) : canvasX));
		int xVel = (arrwDir == 1 || arrwDir == 3 ? 0 : (arrwDir == 2 ? 1 : -1));
		int yIter = (arrwDir == 2 || arrwDir == 4 ? (canvasY / 2 - imgArrows[arrwDir]
				.getHeight(this) / 2)
				: (arrwDir == 1 ? canvasY : -imgArrows[arrwDir].getHeight(this)));
		int yVel = (arrwDir == 2 || arrwDir == 4 ? 0 : (arrwDir == 1 ? -1 : 1));
		int max = (arrwDir == 1 || arrwDir == 3 ? (canvasY + imgArrows[arrwDir]
				.getHeight(this)) : (canvasX + imgArrows[arrwDir].getWidth(this)));
		int spd = 8; // real speed will depend (inversely) on machine
		if (musicMode) {
			WavToolkit.playSoundClip(clipArrow);
		}
		for (int i = 0; i <= max; i += spd) {
			g.setColor(Color.black);
			g.fillRect(0, 0, canvasX, canvasY);
			g.drawImage(imgArrows[arrwDir], xIter, yIter, this);
			getGraphics().drawImage(bufferAlpha, 0, 0, this);
			xIter += (xVel * spd);
			yIter += (yVel * spd);
			try {
				Thread.sleep(5);
			} catch (InterruptedException ie) {
			}
		}
		if (musicMode) {
			WavToolkit.stopSoundClip(clipArrow);
		}
		// A hit chains to the victory scene and a miss to the wumpus scene.
		if (shotHit) {
			playVictoryAnim();
		} else {
			playWumpusAnim();
		}
	}

	public void showMap() {
		// Marks every room fully visited (all eight bits, 255) and each hallway bend the cell
		// actually has, then shows the cave without the player.
		for (int iy = 0; iy < gridY; iy++) {
			for (int ix = 0; ix < gridX; ix++) {
				if (caveCells[iy][ix].isRoom()) {
					caveCells[iy][ix].setVisited(255);
				} else {
					if (caveCells[iy][ix].hasPath(16)) {
						caveCells[iy][ix].setVisited(16);
					}
					if (caveCells[iy][ix].hasPath(32)) {
						caveCells[iy][ix].setVisited(32);
					}
					if (caveCells[iy][ix].hasPath(64)) {
						caveCells[iy][ix].setVisited(64);
					}
					if (caveCells[iy][ix].hasPath(128)) {
						caveCells[iy][ix].setVisited(128);
					}
				}
			}
		}
		gameMode = Globals.MODE_SHOW;
		updateScreen();
	}

	public void showAboutScreen() {
		// Draws the picture directly. updateScreen draws nothing in MODE_ABOUT, so the picture
		// stays in the buffer until a key leaves the screen.
		bufferAlpha.getGraphics().drawImage(imgAboutScreen, 0, 0, this);
		getGraphics().drawImage(bufferAlpha, 0, 0, this);
		gameMode = Globals.MODE_ABOUT;
		updateScreen();
	}

	/* General Purpose */

	public boolean isDrawable() {
		return (getGraphics() != null && bufferAlpha != null);
	}

	private Image loadImage(String filename) {
		// Resolves the file under assets/images relative to this class's package and blocks until
		// the MediaTracker reports it loaded. A missing resource and an interrupted wait both
		// return null.
		Image tmpImage = null;
		URL imgURL = this.getClass().getResource("assets/images/" + filename);
		if (imgURL != null) {
			tmpImage = Toolkit.getDefaultToolkit().getImage(imgURL);
			mt.addImage(tmpImage, 1);
			try {
				mt.waitForID(1);
			} catch (InterruptedException ie) {
				System.out.println("Cannot load image " + filename);
				return null;
			}
		}
		return tmpImage;
	}

	// will return URL format for the location of the sound clip file
	// (resolved relative to this class)
	public URL getClipURL(String filename) {
		return this.getClass().getResource("assets/audio/" + filename);
	}

	public void loadMenuData(String filename) {
		// Reads lines of the form MENU<n>|<type>:<cmd>|<label>,<cmd>|<label>, skipping lines that
		// start with '*' or not with MENU. Example: 'MENU0|main:*1|OPTIONS,>0|EASY' adds a menu
		// whose first item opens menu 1 and whose second starts difficulty 0. Menus are stored in
		// line order, whatever index their header names.
		vcMenus = new Vector<Vector>();
		vcMenuLabels = new Vector<Vector>();
		try {
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(this.getClass()
							.getResourceAsStream("assets/" + filename)));
			String bufString = "";
			while ((bufString = bufreader.readLine()) != null) {
				if (bufString.startsWith("*")) { // disabled menu definition line
					continue;
				}
				if (!bufString.startsWith("MENU")) { // unrecognised line
					continue;
				}
				String mHeader = bufString.substring(4, bufString.indexOf(":")); // start
				// from
				// menu
				// index
				String mItems = bufString.substring(bufString.indexOf(":") + 1);
				int mIndex = Integer
						.parseInt(mHeader.substring(0, mHeader.indexOf("|")));
				String mType = mHeader.substring(mHeader.indexOf("|") + 1);
				Vector vcCommands = new Vector();
				Vector vcLabels = new Vector();
				// Items are split on commas, so a label cannot contain one; each item splits at
				// its first '|'.
				StringTokenizer strTok = new StringTokenizer(mItems, ",", false);
				while (strTok.hasMoreTokens()) {
					String mItem = (String) strTok.nextElement();
					String menuCommand = mItem.substring(0, mItem.indexOf("|"));
					String menuLabel = mItem.substring(mItem.indexOf("|") + 1);
					vcCommands.add(menuCommand);
					vcLabels.add(menuLabel);
				}
				vcMenus.add(new Vector(vcCommands));
				vcMenuLabels.add(new Vector(vcLabels));
			}
			bufreader.close();
			return;
		} catch (IOException ioe) {
			System.out.println("Error loading menu data (" + filename + ") : "
					+ ioe.getMessage());
		}
	}

	public String getMenuCommand(int menuID, int itemID) {
		// Item indices past the end give CMD_NULL, and getMenuLabel gives "???" in the same case.
		if (itemID < getMenuItemCount(menuID)) {
			return (String) vcMenus.elementAt(menuID).elementAt(itemID);
		}
		return Globals.CMD_NULL;
	}

	public int getMenuItemCount(int menuID) {
		return vcMenus.elementAt(menuID).size();
	}

	public String getMenuLabel(int menuID, int itemID) {
		if (itemID < getMenuItemCount(menuID)) {
			return (String) vcMenuLabels.elementAt(menuID).elementAt(itemID);
		}
		return ("???");
	}

	public void exitProgram(Exception exc) {
		// Prints the stack trace, if any, then ends the JVM.
		if (exc != null) {
			exc.printStackTrace(System.out);
		}
		System.exit(0);
	}

	public void exitProgram() {
		exitProgram(null);
	}

	/* Main Application */
	// wumpus.cavern <difficulty> <gridsize-x> <gridsize-y>  (0,8,6=defaults)
	public static void main(String args[]) { 
		// Three arguments set the difficulty and grid size; one or two set only the difficulty. A
		// non-numeric argument restores the defaults for every value in the group being parsed.
		int difficulty = Globals.DEFAULT_DIFF;
		int caveX = Globals.DEFAULT_XGRD;
		int caveY = Globals.DEFAULT_YGRD;
		if (args.length >= 3) {
			try {
				difficulty = Integer.parseInt(args[0]);
				caveX = Integer.parseInt(args[1]);
				caveY = Integer.parseInt(args[2]);
			} catch (NumberFormatException nfe) {
				difficulty = Globals.DEFAULT_DIFF;
				caveX = Globals.DEFAULT_XGRD;
				caveY = Globals.DEFAULT_YGRD;
			} // reset values here
		} else if (args.length >= 1) {
			try {
				difficulty = Integer.parseInt(args[0]);
			} catch (NumberFormatException nfe) {
				difficulty = Globals.DEFAULT_DIFF;
			}
		}

		// initialise stuff
		final HuntTheWumpus wumpus = new HuntTheWumpus(difficulty, caveX, caveY);
		Frame f = new Frame("Hunt The Wumpus");
		f.add(wumpus);
		f.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				System.exit(0);
			}
		});
		f.addKeyListener(wumpus); // application listener
		f.setSize(canvasX, canvasY);

		// pack makes the frame displayable so its insets are known; the second setSize adds them
		// so the client area equals the canvas.
		f.pack();
		f.setSize(canvasX + f.getInsets().left + f.getInsets().right, canvasY
				+ f.getInsets().top + f.getInsets().bottom);
		f.setVisible(true);
		// Recorded so that F12 can exit the application.
		parent = f;

		// The buffer must exist before updateScreen draws into it. run then keeps this thread
		// repainting while key events arrive on the AWT thread.
		wumpus.initialiseGraphics();
		wumpus.updateScreen();
		wumpus.run(); // this function will never return
	}
}

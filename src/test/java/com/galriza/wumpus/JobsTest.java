/*
 * Drives the game end to end, one test per thing a player does. Each test starts the program
 * through GameCase.start or startGame, sends key presses to the panel, and then reads its private
 * fields and its off-screen buffer to check the mode, the player's position, the cave and which
 * clips have played. Tests that need a fixed layout rebuild the cave with GameCase.cave after a
 * game has started, so the generated cave is replaced before the keys are sent. The quit test runs
 * GameCase.main in child JVMs, because quitting ends the whole program.
 */
package com.galriza.wumpus;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import com.galriza.util.WavToolkit;
import com.galriza.wumpus.object.Cell;
import com.galriza.wumpus.object.Globals;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.Clip;

import org.junit.Test;

/**
 * One test for each job a player runs, through main and the keys.
 */
public class JobsTest extends GameCase
{
	@Test
	public void startOpensTheMainMenuSizedByTheArguments() throws Exception
	{
		// The arguments are difficulty, grid width and grid height, and a cell is 64 pixels, so 5
		// by 4 cells gives a panel of 320 by 256.
		HuntTheWumpus game = start("1", "5", "4");
		Frame frame = (Frame) HuntTheWumpus.parent;
		assertEquals("Hunt The Wumpus", frame.getTitle());
		assertTrue(frame.isShowing());
		assertEquals(new Dimension(320, 256), game.getSize());
		assertEquals(1, HuntTheWumpus.difficulty);
		assertEquals(Globals.MODE_MENU, mode(game));
		Thread.sleep(1500); // longer than the theme, which loops
		assertTrue(WavToolkit.checkSoundClipPlaying((Clip) get(game, "clipTheme")));
	}

	@Test
	public void menusMoveWrapOpenAndGoBack() throws Exception
	{
		HuntTheWumpus game = start();
		// Up from the first item wraps to index 3 and Down from there wraps back to 0, so the main
		// menu has four items.
		keys(game, VK_UP);
		assertEquals(3, game.menuPointer);
		keys(game, VK_DOWN);
		assertEquals(0, game.menuPointer);
		// Enter on item 0 opens menu 1, and Up then Enter inside it returns to menu 0. Escape from
		// the menu behind item 1 also returns there, with the pointer back on 0.
		keys(game, VK_ENTER);
		assertEquals(1, game.activeMenu);
		keys(game, VK_UP, VK_ENTER);
		assertEquals(0, game.activeMenu);
		keys(game, VK_DOWN, VK_ENTER, VK_ESCAPE);
		assertEquals(0, game.activeMenu);
		assertEquals(0, game.menuPointer);
	}

	@Test
	public void optionsToggleExpressAndMusic() throws Exception
	{
		HuntTheWumpus game = start();
		keys(game, VK_DOWN, VK_ENTER);
		// Labels are compared by their drawn width, counted in characters, so going from OFF to ON
		// must shorten the label by one.
		assertEquals("EXPRESS: OFF".length(), selectedLabelLength(game));
		keys(game, VK_ENTER);
		assertTrue(game.getExpressMode());
		assertEquals("EXPRESS: ON".length(), selectedLabelLength(game));
		keys(game, VK_DOWN, VK_ENTER);
		assertEquals("MUSIC: OFF".length(), selectedLabelLength(game));
		// waitFor polls for up to twenty seconds until the looping theme stops.
		waitFor(() -> !WavToolkit.checkSoundClipPlaying((Clip) get(game, "clipTheme")));
		// Escape goes back to the main menu, and Enter twice starts an easy game as startGame
		// does. With music off, a step must still move the player, but neither footstep clip may
		// advance.
		keys(game, VK_ESCAPE, VK_ENTER, VK_ENTER);
		String from = pos(game);
		keys(game, VK_LEFT);
		assertNotEquals(from, pos(game));
		Thread.sleep(300);
		assertFalse(played(game, "clipFootstep1") || played(game, "clipFootstep2"));
	}

	@Test
	public void aboutShowsItsScreenUntilAKey() throws Exception
	{
		HuntTheWumpus game = start();
		keys(game, VK_DOWN, VK_DOWN, VK_ENTER);
		assertEquals(Globals.MODE_ABOUT, mode(game));
		// Item 2 of the main menu is About, and the pixel at (10, 10) must match the colour of the
		// about placeholder image.
		assertEquals(colour("about.png"), screen(game, 10, 10));
		keys(game, VK_A);
		assertEquals(Globals.MODE_MENU, mode(game));
	}

	@Test
	public void quitEndsTheProgramWithStatusZero() throws Exception
	{
		for (String how : new String[] { "EX", "F12", "CLOSE" })
		{
			// Each way of quitting runs in a child JVM that uses this JVM's java binary and class
			// path. GameCase.main exits with 3 if the game has not ended the process within five
			// seconds, so only status 0 shows that the game's own quit ran.
			ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-cp", System.getProperty("java.class.path"), GameCase.class.getName(), how);
			if (how.equals("CLOSE"))
				child.environment().remove("ALSA_CONFIG_PATH"); // this one plays with no sound card
			Process process = child.inheritIO().start();
			boolean ended = process.waitFor(30, TimeUnit.SECONDS);
			// This kills a child that hung past the 30 seconds, so the assertions below can report
			// it without leaving the process behind.
			process.destroyForcibly();
			assertTrue(how, ended);
			assertEquals(how, 0, process.exitValue());
		}
	}

	@Test
	public void newGameBuildsACaveForEachDifficulty() throws Exception
	{
		HuntTheWumpus game = null;
		for (int difficulty = 0; difficulty < 3; difficulty++)
		{
			closeWindow();
			game = start();
			keys(game, VK_ENTER);
			// Menu 1 lists the difficulties in order, so pressing Down difficulty times selects
			// that level. Each pass closes the last window and starts a fresh program.
			for (int i = 0; i < difficulty; i++)
				keys(game, VK_DOWN);
			keys(game, VK_ENTER);
			assertEquals(Globals.MODE_MOVE, mode(game));
			assertEquals(difficulty, HuntTheWumpus.difficulty);
			// The rooms must reach at least the difficulty's share of the 48 cells of the default
			// 8 by 6 grid; for example, a share of 0.5 needs 24. Pits and bats must match their
			// totals exactly.
			assertTrue(count(game, Cell::isRoom) >= (int) (48 * HuntTheWumpus.ROOMFREQ[difficulty]));
			assertEquals(HuntTheWumpus.SLIMETOTAL[difficulty], count(game, Cell::hasSlimePit));
			assertEquals(HuntTheWumpus.BATTOTAL[difficulty], count(game, Cell::hasBat));
			int x = (Integer) get(game, "playerX"), y = (Integer) get(game, "playerY");
			assertTrue(game.isCellClear(x, y));
			// The centre pixel of the start cell, at 64 * x + 32, must show the player image.
			assertEquals(colour("playern.png"), screen(game, x * 64 + 32, y * 64 + 32));
		}
		// Fire from a NW bend, then play again: the new start room opens every way, first of all
		// the way that bend closed
		cave(game, ".R", "@b");
		// Right steps onto the NW bend at (1,1), F and Up fire north from it, and P starts a new
		// game, as it does on the tally.
		keys(game, VK_RIGHT, VK_F, VK_UP, VK_P);
		assertEquals(Globals.MODE_MOVE, mode(game));
		String start = pos(game);
		// Each pair is a step and its opposite, so the player must leave the start and come
		// straight back to it in every direction.
		int moves[][] = { { VK_RIGHT, VK_LEFT }, { VK_LEFT, VK_RIGHT }, { VK_UP, VK_DOWN }, { VK_DOWN, VK_UP } };
		for (int move[] : moves)
		{
			keys(game, move[0]);
			assertNotEquals(start, pos(game));
			keys(game, move[1]);
			assertEquals(start, pos(game));
		}
	}

	@Test
	public void travelMovesAlongExitsAndBendsAndWraps() throws Exception
	{
		HuntTheWumpus game = startGame();
		Cell cells[][] = cave(game, ".S", "@y", "", "", "", ".R");
		// Entering the y cell from the west walks its NW bend, so the cell then draws as a NW
		// hall.
		keys(game, VK_RIGHT);
		assertEquals("1,1", pos(game));
		assertEquals(Globals.TILE_HALL_NW, cells[1][1].getImageType());
		keys(game, VK_RIGHT, VK_DOWN); // the cell opens both ways, its NW bend neither
		assertEquals("1,1", pos(game));
		Thread.sleep(300);
		// The first step plays footstep clip 1 only, and the next step, into the slime-warned
		// room, plays the other clip.
		assertTrue(played(game, "clipFootstep1"));
		assertFalse(played(game, "clipFootstep2"));
		keys(game, VK_UP);
		assertEquals(Globals.TILE_ROOM_SLIME, cells[0][1].getImageType());
		Thread.sleep(300);
		assertTrue(played(game, "clipFootstep2"));
		// Up from the top row wraps past the empty cells to the room at (1,5).
		keys(game, VK_UP);
		assertEquals("1,5", pos(game));
	}

	@Test
	public void expressJumpsToTheNextRoomMarkingTheBends() throws Exception
	{
		HuntTheWumpus game = startGame();
		Cell cells[][] = cave(game, "@d", ".aR");
		// Holding Shift makes one Right pass the SW bend at (1,0) and the NE bend at (1,1),
		// stopping in the room at (2,1) and marking both bends as walked.
		press(game, VK_SHIFT);
		keys(game, VK_RIGHT);
		release(game, VK_SHIFT);
		assertEquals("2,1", pos(game));
		assertTrue(cells[0][1].isVisited(0x80) && cells[1][1].isVisited(0x10));
		// With express mode on, Left needs no Shift and runs the same bends back to (0,0).
		game.setExpressMode(true);
		keys(game, VK_LEFT);
		assertEquals("0,0", pos(game));
	}

	@Test
	public void batCarriesThePlayerFromAVisitedBatRoom() throws Exception
	{
		HuntTheWumpus game = startGame();
		Cell cells[][] = cave(game, "@B", "", "...R");
		int chance = HuntTheWumpus.BATCHANCE[0];
		// BATCHANCE is a static array shared by every game, so the value forced here is restored
		// in finally, or later tests would keep it.
		HuntTheWumpus.BATCHANCE[0] = 100;
		try
		{
			keys(game, VK_RIGHT, VK_A); // the first visit only shows the bat, and a key that
			assertEquals("1,0", pos(game)); // moves nowhere is no entry
			// Leaving the bat room and entering it again, now that it has been visited, is what
			// lets the bat carry the player.
			keys(game, VK_LEFT, VK_RIGHT);
		}
		finally
		{
			HuntTheWumpus.BATCHANCE[0] = chance;
		}
		assertEquals("3,2", pos(game)); // the one room in another row and column
		// The bat travels with the player: it leaves (1,0), ends in (3,2), and its clip has
		// played.
		assertFalse(cells[0][1].hasBat());
		assertTrue(cells[2][3].hasBat());
		assertTrue(played(game, "clipBat"));
	}

	@Test
	public void hazardsPlayTheirSceneAndCountTheLoss() throws Exception
	{
		HuntTheWumpus game = startGame();
		// The wumpus is in the next room east, so Right ends the game. P then plays again, and the
		// pit layout replaces the new cave.
		cave(game, "@W");
		keys(game, VK_RIGHT);
		assertEnding(game, Globals.ENDING_WUMPUS, "clipWumpus");
		keys(game, VK_P);
		cave(game, "@P");
		keys(game, VK_RIGHT);
		assertEnding(game, Globals.ENDING_PITS, "clipFalling");
	}

	@Test
	public void fireHitsOrMissesTheNextRoom() throws Exception
	{
		HuntTheWumpus game = startGame();
		cave(game, "R@W");
		// F then Space leaves firing without a shot and returns to moving.
		keys(game, VK_F, VK_SPACE);
		assertEquals(Globals.MODE_MOVE, mode(game));
		// Firing east hits the wumpus next door for a victory. In the second game the arrow goes
		// west into the empty room, and that miss ends the game with the wumpus.
		keys(game, VK_F, VK_RIGHT);
		assertEnding(game, Globals.ENDING_VICTORY, "clipVictory");
		assertTrue(played(game, "clipArrow"));
		keys(game, VK_P);
		cave(game, "R@W");
		keys(game, VK_F, VK_LEFT);
		assertEnding(game, Globals.ENDING_WUMPUS, "clipWumpus");
	}

	@Test
	public void tallyLeadsToTheMapAGameOrTheMenu() throws Exception
	{
		// The endings themselves are reached in the hazard and fire tests.
		HuntTheWumpus game = start();
		// Enter, Down, Enter starts a game from the second difficulty item, and showTally then
		// puts that game on the tally without playing it out.
		keys(game, VK_ENTER, VK_DOWN, VK_ENTER);
		showTally(game);
		assertEquals(colour("endings.png"), screen(game, 10, 10));
		// M shows the map and any key returns to the tally. From there P plays again, and X goes
		// back to the main menu with menu 0 active.
		keys(game, VK_M);
		assertEquals(Globals.MODE_SHOW, mode(game));
		keys(game, VK_A);
		assertEquals(Globals.MODE_TALLY, mode(game));
		keys(game, VK_P);
		assertEquals(Globals.MODE_MOVE, mode(game));
		assertEquals(Globals.DIFFICULTY_HARD, HuntTheWumpus.difficulty);
		showTally(game);
		keys(game, VK_X);
		assertEquals(Globals.MODE_MENU, mode(game));
		assertEquals(0, game.activeMenu);
	}

	@Test
	public void mapRevealsTheCaveWithoutThePlayer() throws Exception
	{
		HuntTheWumpus game = startGame();
		showTally(game);
		keys(game, VK_M);
		for (Cell row[] : (Cell[][]) get(game, "caveCells"))
		{
			for (Cell cell : row)
			{
				// The bend bits run 0x10, 0x20, 0x40, 0x80. The map must mark every bend a cell
				// has, and every edge of every room, as visited.
				for (int bend = 0x10; bend <= 0x80; bend <<= 1)
					assertTrue(!cell.hasPath(bend) || cell.isVisited(bend));
				assertTrue(!cell.isRoom() || cell.isVisited(Globals.PATH_ALL));
			}
		}
		int x = (Integer) get(game, "playerX"), y = (Integer) get(game, "playerY");
		// On the map, the player's cell shows the bare room image rather than the player.
		assertEquals(colour("roombase.png"), screen(game, x * 64 + 32, y * 64 + 32));
		keys(game, VK_A);
		assertEquals(Globals.MODE_TALLY, mode(game));
		// M then Escape shows that Escape on the map goes straight to the main menu.
		keys(game, VK_M, VK_ESCAPE);
		assertEquals(Globals.MODE_MENU, mode(game));
	}

	/**
	 * Checks that the game is on the tally after this ending, counted once in its easy column,
	 * and that the ending's scene played its sound.
	 */
	private static void assertEnding(HuntTheWumpus game, int ending, String clip) throws Exception
	{
		assertEquals(Globals.MODE_TALLY, mode(game));
		assertEquals(ending, get(game, "gameEnding"));
		// gameScores is indexed by difficulty and then by ending, so row 0 is easy, and a count of
		// 1 shows the ending was recorded exactly once.
		assertEquals(1, ((int[][]) get(game, "gameScores"))[0][ending]);
		assertTrue(played(game, clip));
	}

	/**
	 * Puts the game on the tally after a pit, as the end of a game does.
	 */
	private static void showTally(HuntTheWumpus game) throws Exception
	{
		set(game, "gameEnding", Globals.ENDING_PITS);
		set(game, "gameMode", Globals.MODE_TALLY);
		// Redrawing after the fields are set makes the buffer read next show the tally.
		game.updateScreen();
	}

	/**
	 * @return The characters of the selected menu item, measured on the screen
	 */
	private static int selectedLabelLength(HuntTheWumpus game) throws Exception
	{
		BufferedImage screen = (BufferedImage) get(game, "bufferAlpha");
		// The row is found from the pointer; for example, pointer 1 reads y = (1 * 2 + 2) * 25 +
		// 140 + 12 = 252.
		int y = (game.menuPointer * 2 + 2) * 25 + 140 + 12, first = -1, last = -1;
		for (int x = 0; x < screen.getWidth(); x++)
		{
			// Any pixel that differs from the row's leftmost pixel counts as text, and first and
			// last track the outermost such pixels.
			if (screen.getRGB(x, y) != screen.getRGB(0, y))
			{
				first = first < 0 ? x : first;
				last = x;
			}
		}
		// Each character is taken as 20 pixels wide, so a 200-pixel span gives 10, the length of
		// MUSIC: OFF. A row with no text gives 0.
		return (last - first + 1) / 20;
	}
}

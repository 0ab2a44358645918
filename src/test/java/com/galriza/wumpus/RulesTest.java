/*
 * Checks the rules the game rests on, mostly on a panel built with the HuntTheWumpus constructor;
 * menus, arguments and sound use the running program instead. Layouts are either set with
 * GameCase.cave or produced by the generator under fixed Random seeds, then checked for room, pit
 * and bat counts, warnings around hazards, and a clear start that the clear-path search reaches.
 * The walk assertions fix the direction bits as 1 north, 2 east, 4 south and 8 west, with moves
 * that cross empty cells and wrap at the grid edges.
 */
package com.galriza.wumpus;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import com.galriza.util.Coord;
import com.galriza.util.WavToolkit;
import com.galriza.wumpus.object.Cell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;

/**
 * The rules the jobs rest on: the cave walk, its generation, menus, arguments and sound.
 */
public class RulesTest extends GameCase
{
	@Test
	public void caveWalkFollowsBendsAndWraps() throws Exception
	{
		HuntTheWumpus game = new HuntTheWumpus(0, 8, 6);
		Cell cells[][] = cave(game, "Rd.....R", ".aR", "", "", "", "R");
		// East from (0,0) enters the SW bend at (1,0), turns south into the NE bend at (1,1), then
		// goes east to (2,1). The two-argument call leaves the bends unmarked, and passing true
		// marks them as walked.
		assertEquals("2,1", game.getAdjacentRoom(new Coord(0, 0), 2).toKey());
		assertFalse(cells[0][1].isVisited(0x80));
		game.getAdjacentRoom(new Coord(0, 0), 2, true);
		assertTrue(cells[0][1].isVisited(0x80) && cells[1][1].isVisited(0x10));
		assertEquals("0,0", game.getAdjacentRoom(new Coord(2, 1), 8).toKey());
		// West from (0,0) wraps to the far column and stops at the room at (7,0); the next calls
		// check the same wrap in each direction.
		assertEquals("7,0", game.getAdjacentRoom(new Coord(0, 0), 8).toKey());
		assertEquals("0,0", game.getAdjacentRoom(new Coord(7, 0), 2).toKey());
		assertEquals("0,5", game.getAdjacentRoom(new Coord(0, 0), 1).toKey());
		assertEquals("0,0", game.getAdjacentRoom(new Coord(0, 5), 4).toKey());
		// Direction 3, north and east together, is no single exit and gives back the starting
		// cell.
		assertEquals("0,0", game.getAdjacentRoom(new Coord(0, 0), 3).toKey());
	}

	@Test
	public void layoutPlacesRoomsPitsTheWumpusAndBats() throws Exception
	{
		HuntTheWumpus game = new HuntTheWumpus(0, 8, 6);
		for (int seed = 0; seed < 20; seed++)
		{
			set(game, "rnd", new Random(seed));
			// Twenty seeds on an 8 by 6 grid, each asked for 20 rooms, 2 pits and 3 bats, must
			// give exactly those counts.
			game.generateCavernLayout(8, 6, 20, 2, 3);
			Cell cells[][] = (Cell[][]) get(game, "caveCells");
			assertEquals(20, count(game, Cell::isRoom));
			assertEquals(2, count(game, Cell::hasSlimePit));
			assertEquals(3, count(game, Cell::hasBat));
			for (int y = 0; y < 6; y++)
			{
				for (int x = 0; x < 8; x++)
				{
					// Every pit room is slime-warned itself, and so is each room reached from it
					// in the four directions.
					if (cells[y][x].hasSlimePit())
					{
						assertTrue(cells[y][x].isSlimeWarn());
						for (Cell next : adjacentRooms(game, x, y))
							assertTrue(next.isSlimeWarn());
					}
				}
			}
			// The wumpus sits in a room with no pit, no bat and no blood warning of its own.
			int wx = (Integer) get(game, "wumpusX"), wy = (Integer) get(game, "wumpusY");
			assertTrue(cells[wy][wx].isRoom() && !cells[wy][wx].hasSlimePit() && !cells[wy][wx].hasBat());
			assertFalse(cells[wy][wx].isWumpusWarn());
			for (Cell next : adjacentRooms(game, wx, wy)) // its own room when its row or column wraps back
				assertTrue(!next.hasSlimePit() && (next.isWumpusWarn() || next == cells[wy][wx]));
		}
	}

	@Test
	public void cavernStartsInAClearRoomReachableFromTheWumpus() throws Exception
	{
		HuntTheWumpus game = new HuntTheWumpus(0, 8, 6);
		for (int difficulty = 0; difficulty < 3; difficulty++)
		{
			// fewest starts at 48, the cell count, and keeps the smallest room count over ten
			// seeds for this difficulty.
			int fewest = 48;
			for (int seed = 0; seed < 10; seed++)
			{
				set(game, "rnd", new Random(seed));
				game.generateCavern(8, 6, difficulty);
				fewest = Math.min(fewest, count(game, Cell::isRoom));
				int x = (Integer) get(game, "playerX"), y = (Integer) get(game, "playerY");
				assertTrue(game.isCellClear(x, y));
				Set<String> clear = new HashSet<String>();
				// Each room from the clear-path search must appear once and be clear, and the
				// player's start must be among them.
				for (Coord room : game.getClearPathRooms())
					assertTrue(clear.add(room.toKey()) && game.isCellClear(room.getX(), room.getY()));
				assertTrue(clear.contains(x + "," + y));
			}
			float share = HuntTheWumpus.ROOMFREQ[difficulty];
			// The fewest rooms must lie between the share of 48 cells and that share plus
			// ROOMVARI, each rounded down.
			assertTrue(fewest >= (int) (48 * share) && fewest <= (int) (48 * (share + HuntTheWumpus.ROOMVARI)));
		}
		// Only the R cell is clear: the slime warning, pit, bat, wumpus and empty cells each fail,
		// and adding a blood warning makes the room fail too.
		Cell cells[][] = cave(game, "RSPBW.");
		assertTrue(game.isCellClear(0, 0));
		for (int x = 1; x < 6; x++)
			assertFalse(game.isCellClear(x, 0));
		cells[0][0].setWumpusWarn(true);
		assertFalse(game.isCellClear(0, 0));
	}

	@Test
	public void connectionAddsEachBendOnce() throws Exception
	{
		HuntTheWumpus game = new HuntTheWumpus(0, 8, 6);
		// the south exit of (1,0) reaches (1,1), turning toward the room at (0,1) or else (2,1)
		Cell cells[][] = cave(game, ".R", "R");
		assertTrue(game.tryConnection(1, 0, 1, 1, 0, 1, 2, 1, 4, 1, 1, 8, 32, 1, 2, 16));
		// 1 | 8 | 32 is the north and west edges with the NW bend. Repeating the call finds the
		// bend in place and returns false, so no bend is added twice.
		assertTrue(cells[1][1].hasPath(1 | 8 | 32));
		assertFalse(game.tryConnection(1, 0, 1, 1, 0, 1, 2, 1, 4, 1, 1, 8, 32, 1, 2, 16));
		cells = cave(game, ".R", "..R");
		assertTrue(game.tryConnection(1, 0, 1, 1, 0, 1, 2, 1, 4, 1, 1, 8, 32, 1, 2, 16));
		// With the room at (0,1) gone, the same call turns toward (2,1) and adds north, east and
		// the NE bend, 1 | 2 | 16.
		assertTrue(cells[1][1].hasPath(1 | 2 | 16));
	}

	@Test
	public void warningsMarkTheNextRoomsAndBloodOneLevelFurther() throws Exception
	{
		HuntTheWumpus game = new HuntTheWumpus(0, 5, 5);
		Cell cells[][] = cave(game, "RRRRR", "RRRRR", "RRRRR", "RRRRR", "RRRRR");
		game.setAdjacentRooms(2, 2, "SLIMED");
		// The slime marks fall on the four neighbours of (2,2) only, not on (2,2) itself.
		assertEquals("..... ..x.. .x.x. ..x.. .....", marks(cells, Cell::isSlimeWarn));
		game.setAdjacentRooms(2, 2, "BLOODY", 1, 2);
		// With the extra arguments 1 and 2, the blood marks form a diamond two steps out from
		// (2,2), the centre included.
		assertEquals("..x.. .xxx. xxxxx .xxx. ..x..", marks(cells, Cell::isWumpusWarn));
	}

	@Test
	public void menuFileSkipsOtherLinesAndUnknownCommandsAreReported() throws Exception
	{
		HuntTheWumpus game = start();
		game.loadMenuData("test-menus.dat");
		assertEquals(1, game.vcMenus.size());
		// The menu file yields one menu, whose first item runs >1 under the label HARD and whose
		// second runs ??.
		assertEquals(">1", game.getMenuCommand(0, 0));
		assertEquals("HARD", game.getMenuLabel(0, 0));
		assertEquals("??", game.getMenuCommand(0, 1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured so the report printed on Enter can be compared, and the stream is
		// restored in finally so later tests still print.
		System.setOut(new PrintStream(out, true));
		try
		{
			game.menuPointer = 1;
			keys(game, VK_ENTER);
		}
		finally
		{
			System.setOut(stdout);
		}
		assertEquals("UNSUPPORTED COMMAND : ??", out.toString().trim());
	}

	@Test
	public void anArgumentThatDoesNotParseResetsItsGroup() throws Exception
	{
		String args[][] = { { "2", "5", "x" }, { "x" }, { "1", "x" } };
		// Arguments are difficulty, width and height. In the first case all three fall back to 0,
		// 8, 6; in the third, difficulty 1 is kept and only the size falls back.
		int expected[][] = { { 0, 8, 6 }, { 0, 8, 6 }, { 1, 8, 6 } };
		for (int i = 0; i < args.length; i++)
		{
			closeWindow();
			start(args[i]);
			assertArrayEquals(expected[i], new int[] { HuntTheWumpus.difficulty, HuntTheWumpus.gridX,
					HuntTheWumpus.gridY });
		}
	}

	@Test
	public void aMissingClipIsSilentAndTheGameStillPlays() throws Exception
	{
		HuntTheWumpus game = startGame();
		// A URL to a file that is not there gives a null clip, and the footsteps are nulled so the
		// move below runs with silent clips.
		assertNull(WavToolkit.getSoundClip(game.getClipURL("missing.wav")));
		set(game, "clipFootstep1", null);
		set(game, "clipFootstep2", null);
		String from = pos(game);
		keys(game, VK_LEFT);
		assertNotEquals(from, pos(game));
	}

	private static Cell[] adjacentRooms(HuntTheWumpus game, int x, int y)
	{
		Cell cells[][] = (Cell[][]) get(game, "caveCells");
		Cell rooms[] = new Cell[4];
		for (int i = 0; i < 4; i++)
		{
			// One room is collected for each direction 1, 2, 4 and 8; a wrap can bring back the
			// cell at (x, y) itself.
			Coord next = game.getAdjacentRoom(new Coord(x, y), 1 << i);
			rooms[i] = cells[next.getY()][next.getX()];
		}
		return rooms;
	}

	/**
	 * @return The rows, space apart, with x where the test holds
	 */
	private static String marks(Cell cells[][], Predicate<Cell> test)
	{
		StringBuilder rows = new StringBuilder();
		for (Cell row[] : cells)
		{
			// A space goes before every row but the first.
			rows.append(rows.length() > 0 ? " " : "");
			for (Cell cell : row)
				rows.append(test.test(cell) ? 'x' : '.');
		}
		return rows.toString();
	}
}

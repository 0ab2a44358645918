/*
 * Checks Cell on its own: which tile a cell draws as, given its flags and visited bits, and that
 * hasPath and isVisited need every bit they are asked for.
 */
package com.galriza.wumpus.object;

import static com.galriza.wumpus.object.Globals.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class CellTest
{
	@Test
	public void imageTypeRanksThePitThenTheWarningsOnceTheRoomIsFullyVisited()
	{
		// With all visited bits set (255), a pit outranks everything; slime and blood together
		// come next, then each on its own. A room with only the sixth flag draws as the bare room.
		assertEquals(TILE_ROOM_PIT, new Cell(true, 15, true, true, true, false, 255).getImageType());
		assertEquals(TILE_ROOM_NASTY, new Cell(true, 15, false, true, true, false, 255).getImageType());
		assertEquals(TILE_ROOM_SLIME, new Cell(true, 15, false, true, false, false, 255).getImageType());
		assertEquals(TILE_ROOM_BLOOD, new Cell(true, 15, false, false, true, false, 255).getImageType());
		assertEquals(TILE_ROOM_BASE, new Cell(true, 15, false, false, false, true, 255).getImageType());
		// one visited bit short: drawn from its diagonal visits like a hall
		assertEquals(TILE_HALL_NE, new Cell(true, 15, true, true, true, false, 0x7F).getImageType());
		// With only the compass bits visited and no diagonal, even a hazard room draws as empty.
		assertEquals(TILE_EMPTY, new Cell(true, 15, true, true, true, false, PATH_COMPASS).getImageType());
	}

	@Test
	public void hallTilesComeFromTheDiagonalVisits()
	{
		// Opposite diagonals pair into straight halls. NE with NW gives the NE tile, so NE
		// outranks NW.
		int visits[] = { PATH_NE | PATH_SW, PATH_NW | PATH_SE, PATH_NE | PATH_NW, PATH_NW, PATH_SE, PATH_SW };
		int tiles[] = { TILE_HALL_NESW, TILE_HALL_NWSE, TILE_HALL_NE, TILE_HALL_NW, TILE_HALL_SE, TILE_HALL_SW };
		for (int i = 0; i < visits.length; i++)
			assertEquals(tiles[i], new Cell(false, 0, false, false, false, false, visits[i]).getImageType());
	}

	@Test
	public void pathsAndVisitsNeedEveryBitAskedFor()
	{
		Cell cell = new Cell(false, PATH_NORTH);
		assertTrue(cell.hasPath(PATH_NORTH));
		// A mask with one bit the cell lacks gives false, so both checks need every bit set.
		assertFalse(cell.hasPath(PATH_NORTH | PATH_EAST));
		cell.setVisited(PATH_NE);
		assertTrue(cell.isVisited(PATH_NE));
		assertFalse(cell.isVisited(PATH_NE | PATH_SW));
	}
}

package com.galriza.wumpus.object;

/**
 * A grid cell within the world environment
 * <p>
 * Cells have a list of flags indicating types of objects, exits and
 * travel history.
 * <p>
 * Each combination of flags maps to a tile type, a unique number
 * to determine graphical representation.
 */
public class Cell
{
	/* Dungeon tile flags */
	private boolean room;		/* Does this cell contain a room? */
	/**
	 * A bitmask of Globals.PATH_* values; only the low eight bits carry meaning, so PATH_ALL
	 * (0xFF) means every exit is open.
	 */
	private int exits;			/* flags: N S E W, NE NW SE SW */

	/* Dungeon tile contents */
	private boolean slimepit;	/* This room contains a slime pit */
	private boolean slimewarn;	/* A slime pit is in a nearby room */
	private boolean bloodwarn;	/* The Wumpus is in a nearby room */
	private boolean bat;		/* This room contains a bat */

	/* Cell history */
	private int visited;		/* Has player visited here, and in which direction */

	/**
	 * Construct cell with all values given
	 */
	public Cell(boolean room, int exits,
			boolean slimepit, boolean slimewarn, boolean bloodwarn,
			boolean bat, int visited)
	{
		this.room = room;
		this.exits = exits;
		this.slimepit = slimepit;
		this.slimewarn = slimewarn;
		this.bloodwarn = bloodwarn;
		this.bat = bat;
		this.visited = visited;
	}

	/**
	 * Construct room/empty cell with the given exits
	 */
	public Cell(boolean room, int exits)
	{
		// Hazards, warnings and visit history all start cleared.
		this(room, exits, false, false, false, false, 0);
	}

	/**
	 * Construct room/empty cell (no exits)
	 */
	public Cell(boolean room)
	{
		this(room, 0);
	}

	/**
	 * Construct inactive cell (no room)
	 */
	public Cell()
	{
		this(false);
	}

	/**
	 * @return True if this cell contains a room
	 */
	public boolean isRoom()
	{
		return room;
	}

	/**
	 * @param direction Flags to test (PATH_*)
	 * @return True if all of these path flags are set
	 */
	public boolean hasPath(int direction)
	{
		// Every requested bit must be set: hasPath(PATH_NORTH | PATH_EAST) is false when only
		// north is open, and PATH_NONE always gives true.
		return (exits & direction) == direction;
	}

	/**
	 * @return True if this room contains a slime pit
	 */
	public boolean hasSlimePit()
	{
		return slimepit;
	}

	/**
	 * @return True if a slime pit is nearby
	 */
	public boolean isSlimeWarn()
	{
		return slimewarn;
	}

	/**
	 * @return True if the Wumpus is nearby
	 */
	public boolean isWumpusWarn()
	{
		return bloodwarn;
	}

	/**
	 * @return True if this room contains a bat
	 */
	public boolean hasBat()
	{
		return bat;
	}

	/**
	 * @param direction Flags to test (PATH_*)
	 * @return True if all of these visited flags are set
	 */
	public boolean isVisited(int direction)
	{
		// Uses the same all-bits test as hasPath, so isVisited(PATH_ALL) is true only when all
		// eight directions are marked.
		return (visited & direction) == direction;
	}

	/**
	 * @param set True when this cell contains a room
	 */
	public void setRoom(boolean set)
	{
		room = set;
	}

	/**
	 * @param flags Byte of exit flags
	 */
	public void setExits(int flags)
	{
		exits = flags;
	}

	/**
	 * @param flags Flag to set (PATH_*)
	 */
	public void addPath(int flags)
	{
		exits |= flags;
	}

	/**
	 * @param flags Flag to toggle (PATH_*)
	 */
	public void delPath(int flags)
	{
		// XOR toggles rather than clears, so calling this for an exit that is not set adds that
		// exit.
		exits ^= flags;
	}

	/**
	 * @param set True to contain a slime pit
	 */
	public void setSlimePit(boolean set)
	{
		slimepit = set;
	}

	/**
	 * @param set True when a slime pit is in a nearby room
	 */
	public void setSlimeWarn(boolean set)
	{
		slimewarn = set;
	}

	/**
	 * @param set True when the Wumpus is in a nearby room
	 */
	public void setWumpusWarn(boolean set)
	{
		bloodwarn = set;
	}

	/**
	 * @param set True when this room contains a bat
	 */
	public void setBat(boolean set)
	{
		bat = set;
	}

	/**
	 * @param direction Flag to set (PATH_*)
	 */
	public void setVisited(int direction)
	{
		visited |= direction;
	}

	/**
	 * @param direction Flag to toggle (PATH_*)
	 */
	public void setUnvisited(int direction)
	{
		// The same toggle rule as delPath applies: unmarking a direction never visited marks it as
		// visited.
		visited ^= direction;
	}

	/**
	 * @return Type id (unique image key)
	 */
	public int getImageType()
	{
		// Order sets precedence. A slime pit outranks both warnings. Hall tiles look only at
		// diagonal visits, and NE is tested before NW, so a cell visited NE and NW gets
		// TILE_HALL_NE.
		int imageid;

		// Contents show only once all eight visited bits are set; a room with any direction
		// unvisited is drawn as a hall tile.
		if (isRoom() && isVisited(Globals.PATH_ALL))
		{
			/* A fully explored room */
			if (hasSlimePit())
				imageid = Globals.TILE_ROOM_PIT;
			else if (isSlimeWarn())
				if (isWumpusWarn())
					imageid = Globals.TILE_ROOM_NASTY;
				else
					imageid = Globals.TILE_ROOM_SLIME;
			else if (isWumpusWarn())
				imageid = Globals.TILE_ROOM_BLOOD;
			else
				imageid = Globals.TILE_ROOM_BASE;
		}
		else
		{
			/* An unexplored room or maze path */
			if (isVisited(Globals.PATH_NE))
				if (isVisited(Globals.PATH_SW))
					imageid = Globals.TILE_HALL_NESW;
				else
					imageid = Globals.TILE_HALL_NE;
			else if (isVisited(Globals.PATH_NW))
				if (isVisited(Globals.PATH_SE))
					imageid = Globals.TILE_HALL_NWSE;
				else
					imageid = Globals.TILE_HALL_NW;
			else if (isVisited(Globals.PATH_SE))
				imageid = Globals.TILE_HALL_SE;
			else if (isVisited(Globals.PATH_SW))
				imageid = Globals.TILE_HALL_SW;
			else
				imageid = Globals.TILE_EMPTY;
		}

		return imageid;
	}
}

package com.galriza.util;

/**
 * A cell position on the cave grid
 */
public class Coord
{
	private int x;
	private int y;

	public Coord(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * @return Hash key, the same for every Coord with this x and y
	 */
	public String toKey()
	{
		return x + "," + y;
	}
}

package com.galriza.wumpus;

import static org.junit.Assert.assertTrue;

import com.galriza.wumpus.object.Cell;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.sound.sampled.Clip;

import org.junit.After;

/**
 * Starts the game as main does, drives it with keys and reads its private state.
 * Its main is the child program of the quit test.
 */
public abstract class GameCase
{
	/* Bends by map letter: a NE, b NW, c SE, d SW, each with its two edges, and y for NW and SE */
	static final int BENDS[] = { 0x10 | 1 | 2, 0x20 | 1 | 8, 0x40 | 4 | 2, 0x80 | 4 | 8, 0x60 | 15 };

	@After
	public void closeWindow()
	{
		if (HuntTheWumpus.parent != null)
			((Frame) HuntTheWumpus.parent).dispose();
	}

	/**
	 * Runs main on a daemon thread and returns its panel once main has reached run().
	 */
	static HuntTheWumpus start(String... args) throws Exception
	{
		HuntTheWumpus.parent = null;
		Thread main = new Thread(() -> HuntTheWumpus.main(args));
		main.setDaemon(true);
		main.start();
		waitFor(() -> main.getState() == Thread.State.TIMED_WAITING
				&& main.getStackTrace().length > 1
				&& main.getStackTrace()[1].getMethodName().equals("run"));
		HuntTheWumpus game = (HuntTheWumpus) ((Frame) HuntTheWumpus.parent).getComponent(0);
		set(game, "rnd", new Random(7));
		return game;
	}

	/**
	 * Starts the program and an easy game from the main menu.
	 */
	static HuntTheWumpus startGame() throws Exception
	{
		HuntTheWumpus game = start();
		keys(game, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER);
		return game;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void press(HuntTheWumpus game, int code)
	{
		game.keyPressed(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				code, KeyEvent.CHAR_UNDEFINED));
	}

	static void release(HuntTheWumpus game, int code)
	{
		game.keyReleased(new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
				code, KeyEvent.CHAR_UNDEFINED));
	}

	static void keys(HuntTheWumpus game, int... codes)
	{
		for (int code : codes)
		{
			press(game, code);
			release(game, code);
		}
	}

	static Object get(Object game, String field)
	{
		try
		{
			Field f = HuntTheWumpus.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(game);
		}
		catch (ReflectiveOperationException exc)
		{
			throw new IllegalStateException(exc);
		}
	}

	static void set(Object game, String field, Object value) throws Exception
	{
		Field f = HuntTheWumpus.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(game, value);
	}

	static int mode(HuntTheWumpus game) throws Exception
	{
		return (Integer) get(game, "gameMode");
	}

	/**
	 * @return The number of cells in the cave that pass the test
	 */
	static int count(HuntTheWumpus game, Predicate<Cell> test)
	{
		int n = 0;
		for (Cell row[] : (Cell[][]) get(game, "caveCells"))
			for (Cell cell : row)
				n += test.test(cell) ? 1 : 0;
		return n;
	}

	static String pos(HuntTheWumpus game) throws Exception
	{
		return get(game, "playerX") + "," + get(game, "playerY");
	}

	static int screen(HuntTheWumpus game, int x, int y) throws Exception
	{
		return ((BufferedImage) get(game, "bufferAlpha")).getRGB(x, y);
	}

	/**
	 * @return The colour of a placeholder image
	 */
	static int colour(String image) throws Exception
	{
		return ImageIO.read(HuntTheWumpus.class.getResource("assets/images/" + image)).getRGB(0, 0);
	}

	/**
	 * @return True once the clip has played some of its frames
	 */
	static boolean played(HuntTheWumpus game, String clip) throws Exception
	{
		return ((Clip) get(game, clip)).getFramePosition() > 0;
	}

	/**
	 * Rebuilds the cave from rows of letters: R room, @ room with the player, S room with a slime
	 * warning, P pit, B bat, W wumpus, a b c d y the bends above; anything else, and every
	 * cell past the rows, is empty. Without a W the wumpus sits in the last, empty cell.
	 */
	static Cell[][] cave(HuntTheWumpus game, String... rows) throws Exception
	{
		Cell cells[][] = (Cell[][]) get(game, "caveCells");
		set(game, "wumpusX", cells[0].length - 1);
		set(game, "wumpusY", cells.length - 1);
		for (int y = 0; y < cells.length; y++)
		{
			for (int x = 0; x < cells[y].length; x++)
			{
				char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				int bend = "abcdy".indexOf(c);
				boolean room = "R@SPBW".indexOf(c) >= 0;
				cells[y][x] = bend >= 0 ? new Cell(false, BENDS[bend]) : new Cell(room, room ? 15 : 0);
				cells[y][x].setSlimeWarn(c == 'S');
				cells[y][x].setSlimePit(c == 'P');
				cells[y][x].setBat(c == 'B');
				if (c == 'W')
				{
					set(game, "wumpusX", x);
					set(game, "wumpusY", y);
				}
				if (c == '@')
				{
					set(game, "playerX", x);
					set(game, "playerY", y);
					set(game, "playerF", 255);
					cells[y][x].setVisited(255);
				}
			}
		}
		return cells;
	}

	/**
	 * The quit test's child: starts the game and quits by args[0] (EX, F12 or CLOSE); exits with 3
	 * if the game does not end.
	 */
	public static void main(String[] args) throws Exception
	{
		HuntTheWumpus game = start();
		if (args[0].equals("EX"))
		{
			keys(game, KeyEvent.VK_UP, KeyEvent.VK_ENTER);
		}
		else if (args[0].equals("F12"))
		{
			keys(game, KeyEvent.VK_F12);
		}
		else
		{
			keys(game, KeyEvent.VK_ENTER, KeyEvent.VK_ENTER, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT);
			Frame frame = (Frame) HuntTheWumpus.parent;
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		}
		Thread.sleep(5000);
		System.exit(3);
	}
}

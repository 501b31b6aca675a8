/*
 * Turns one MAPS entry into per-cell feature bits and three tiled layers cut from the same image.
 * Bomb and the games read and change the bits only through hasFeature, addFeature and
 * removeFeature, and draw through the layers returned by the getters. bornPlace hands the digit
 * cells to Game.loadStage.
 */
package Game;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One stage's grid of 12 columns by 14 rows of 20-px cells: the feature bits of each cell in
 * mapArray[0][row][col], and the layers that draw it, all cut from /Game/Tiles.png. Bits: 1 free,
 * 4 left to the map data (none here), 8 flame, 16 bomb, 32 and 128 danger, 64 an NPC's imagined
 * bomb.
 */
public class Map {
	/**
	 * A row a string: '#' a wall, '.' a free cell, 'a' to 'r' a free cell holding tool 1 to 18,
	 * '1' to '4' a free cell that is born place 0 to 3.
	 */
	public static final String[][] MAPS = {
		{ "1....a.....2",
		  ".#.#.#.#.#..",
		  "....g.......",
		  ".#.#.#.#.#..",
		  "..........d.",
		  ".#.#.#.#.#..",
		  "...j........",
		  ".#.#.#.#.#..",
		  "......b.....",
		  ".#.#.#.#.#..",
		  "..m.........",
		  ".#.#.#.#.#..",
		  "........p...",
		  "3..........4" },
		{ "1...##.....2",
		  ".#...#..##..",
		  ".#.h....#...",
		  "...##.#...e.",
		  ".#....#.##..",
		  ".#.##...#...",
		  "...#..#...k.",
		  ".#.#.##.##..",
		  ".....#......",
		  ".##.....#.#.",
		  "..#.##n.#.#.",
		  ".##.....#...",
		  "........q..#",
		  "3....#.....4" },
		{ "1.....#....2",
		  ".####.#.###.",
		  ".#....c.....",
		  ".#.##.####..",
		  "...#......#.",
		  ".#.#.###..#.",
		  ".#...#i..#..",
		  ".###.#.#.##.",
		  ".....#.#....",
		  ".#.###.###..",
		  ".#...l.....#",
		  ".#.##.####..",
		  ".....#...o..",
		  "3.#.......#4" },
		{ "1..........2",
		  "..##.##.##..",
		  ".#........#.",
		  ".#.##f##..#.",
		  "......#.....",
		  ".##.#.#.##..",
		  "..#.#..r#...",
		  "..#.#.#.#.#.",
		  "......#.....",
		  ".##.#...##..",
		  ".#..#.#...#.",
		  ".#.##h##..#.",
		  "..........#.",
		  "3..........4" },
		{ "1.#......#.2",
		  "..#.###..#..",
		  "....#...j...",
		  ".##...#.###.",
		  "..#.#.#...#.",
		  "..#...##..#.",
		  ".##.#g...##.",
		  "....#.#.#...",
		  ".##.....#.#.",
		  "..#.###...#.",
		  ".....#..n...",
		  ".###.#.###..",
		  "...a...#....",
		  "3..#.....#.4" }
	};

	public static final int FLOOR = 19;

	public static final int WALL = 20;

	public static final int FLAME = 44;

	/**
	 * These sizes must match the MAPS strings: every map has 14 rows of 12 characters, and charAt
	 * throws on a shorter row.
	 */
	public int mapRows = 14;

	public int mapCols = 12;

	/**
	 * The first dimension has size 1, and only index 0 is used.
	 */
	public int[][][] mapArray;

	/** {row, col} of each born place, in the order of the digits. */
	public int[][] bornPlace = new int[4][];

	protected TiledLayer floorLayer;

	protected TiledLayer toolLayer;

	protected TiledLayer bombLayer;

	public Map(int index) {
		Image tiles = null;
		try {
			tiles = Image.createImage("/Game/Tiles.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The constructor takes columns before rows, with 20x20-px tiles.
		floorLayer = new TiledLayer(mapCols, mapRows, tiles, 20, 20);
		toolLayer = new TiledLayer(mapCols, mapRows, tiles, 20, 20);
		bombLayer = new TiledLayer(mapCols, mapRows, tiles, 20, 20);
		// A new array is zero-filled, so walls keep 0 and never have bit 1.
		mapArray = new int[1][mapRows][mapCols];
		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				char c = MAPS[index][row].charAt(col);
				if (c == '#') {
					floorLayer.setCell(col, row, WALL);
					continue;
				}
				floorLayer.setCell(col, row, FLOOR);
				mapArray[0][row][col] = 1;
				if (c >= 'a' && c <= 'r') {
					// 'a' gives tile 1 and 'r' gives 18. Other tool cells stay 0, which NetGame
					// reads as no tool.
					toolLayer.setCell(col, row, c - 'a' + 1);
				} else if (c >= '1' && c <= '4') {
					// '1' becomes index 0 and '4' index 3.
					bornPlace[c - '1'] = new int[] { row, col };
				}
			}
		}
	}

	public TiledLayer getFloorLayer() {
		return floorLayer;
	}

	public TiledLayer getToolLayer() {
		return toolLayer;
	}

	public TiledLayer getBombLayer() {
		return bombLayer;
	}

	public boolean hasFeature(int row, int col, int feature) {
		// feature works as a mask, so hasFeature(r, c, 8 | 32) is true when either bit is set.
		return (mapArray[0][row][col] & feature) != 0;
	}

	public void addFeature(int row, int col, int feature) {
		// Setting or clearing a bit twice has the same effect as doing it once.
		mapArray[0][row][col] |= feature;
	}

	public void removeFeature(int row, int col, int feature) {
		mapArray[0][row][col] &= ~feature;
	}
}

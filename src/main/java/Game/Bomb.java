/*
 * Lays a role's bomb on its cell and, once the subclass's update() says so, spreads flames through
 * the map's feature bits and the bomb layer's tiles. explode() records in reach how far each arm
 * got, so that clearExplode() puts out exactly those cells and no others. Both methods work only
 * through the shared Map and game.bombTable, so the Game, its other bombs and its roles see the
 * same fire. clearExplode() relies on an explode() having run first.
 */
package Game;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * A bomb on its role's cell, kept in game.bombTable under the key row*10+""+col. The subclasses
 * tick it in update(): tiles 41 to 43 while it swells (status 0), then explode() once a tick
 * (status 1) until explodeClock reaches 5, then clearExplode().
 */
public abstract class Bomb {
	/** Row and column steps of the four arms: right, left, up, down. */
	private static final int[][] ARMS = { { 0, 1 }, { 0, -1 }, { -1, 0 }, { 1, 0 } };

	protected Game game;

	protected Role role;

	protected int row;

	protected int col;

	protected int power;

	protected int status;

	protected int swellClock;

	protected int explodeClock;

	protected TiledLayer bombLayer;

	/** How many cells of each arm the last explode() set on fire. */
	private int[] reach = new int[4];

	public Bomb(Game game, Role role) {
		this.game = game;
		this.role = role;
		row = role.getRow();
		col = role.getCol();
		power = role.power;
		bombLayer = game.map.getBombLayer();
		// TiledLayer.setCell takes the column before the row, the reverse of the map's (row, col)
		// order.
		bombLayer.setCell(col, row, 41);
	}

	public abstract void update();

	/**
	 * Sets flame (bit 8) on this cell and along each arm for up to power cells. An arm stops at
	 * the first cell without bit 1; when that cell holds a bomb, that bomb goes off too.
	 */
	public void explode() {
		// The bomb's own cell carries bit 16 and not bit 1, so it is lit here: the arm loop below
		// lights only free cells.
		setFlame(row, col, true);
		for (int arm = 0; arm < 4; arm++) {
			reach[arm] = 0;
			for (int i = 1; i <= power; i++) {
				int r = row + ARMS[arm][0] * i;
				int c = col + ARMS[arm][1] * i;
				// The bounds test comes first, so hasFeature never reads outside mapArray. For
				// example, a bomb on row 0 ends its up arm at once.
				if (r < 0 || r >= game.map.mapRows || c < 0 || c >= game.map.mapCols) {
					break;
				}
				// Bit 16 is tested before bit 1 because a bomb's cell has no bit 1 and would
				// otherwise just end the arm. The reached bomb is not lit here; status 1 makes its
				// own update() explode it on a later tick.
				if (game.map.hasFeature(r, c, 16)) {
					Bomb bomb = (Bomb) game.bombTable.get(r * 10 + "" + c);
					if (bomb != null) {
						bomb.status = 1;
					}
					break;
				}
				if (!game.map.hasFeature(r, c, 1)) {
					break;
				}
				setFlame(r, c, true);
				// For example, with power 3 and a wall two cells out, reach stays 1, and
				// clearExplode unlights one cell of that arm.
				reach[arm] = i;
			}
		}
		explodeClock++;
	}

	/**
	 * Puts the flames out, frees the cell, gives the role its bomb back and leaves bombTable.
	 */
	public void clearExplode() {
		// This needs reach from the last explode(). Without one, only this cell is cleared.
		setFlame(row, col, false);
		for (int arm = 0; arm < 4; arm++) {
			for (int i = 1; i <= reach[arm]; i++) {
				setFlame(row + ARMS[arm][0] * i, col + ARMS[arm][1] * i, false);
			}
		}
		// The cell becomes free again, so later flames and roles can pass it.
		game.map.removeFeature(row, col, 16);
		game.map.addFeature(row, col, 1);
		role.increaseBomb();
		// The key must be built exactly as it was when the bomb was stored. Row 0, column 1 gives
		// "01".
		game.bombTable.remove(row * 10 + "" + col);
	}

	/**
	 * Keeps the flame bit and the tile in step. Turning a cell off writes tile 0, which also
	 * removes the bomb's own tile on its cell.
	 */
	private void setFlame(int r, int c, boolean on) {
		if (on) {
			game.map.addFeature(r, c, 8);
		} else {
			game.map.removeFeature(r, c, 8);
		}
		bombLayer.setCell(c, r, on ? Map.FLAME : 0);
	}
}

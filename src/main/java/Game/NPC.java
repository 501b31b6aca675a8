/*
 * Drives a computer-controlled bomber on a 12-column by 14-row tile map. createNPC builds and
 * places it, and updateRole, called once per tick, plays its start-up and death animations, picks
 * up tools and, at each tile boundary, calls decisionMaking to choose a move. Decisions read the
 * map's feature bits and temporarily stamp bit 64 over the cells a bomb here would reach. They
 * then search nearby cells for a reachable refuge. Reachability and the first step come from
 * findPath, a recursive A* search whose per-cell state lives in openList and closeList and which
 * overwrites dir. The fields dir, step and selectedNum carry the chosen move and the shuffled
 * probe order from one call to the next.
 */
package Game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class NPC extends Role {

	
	/**
	 * Behaviour modes for enemyState, dispatched in decisionMaking; only checkTarget changes
	 * enemyState, and only to ENEMY_ELIMINATE, so nothing in this class selects ENEMY_ATTACK or
	 * returns to ENEMY_RANDOM.
	 */
	private final int ENEMY_RANDOM = 0;
	private final int ENEMY_ATTACK = 1;
	private final int ENEMY_ELIMINATE = 2;
	private int enemyState = ENEMY_RANDOM;
	Random random;
	/**
	 * Current move, one of UP, DOWN, LEFT, RIGHT or NONE; written by the probe methods and by
	 * findPath through addInDir, then passed to walk.
	 */
	private int dir;

	/**
	 * A* record per cell, indexed [row][col]: [0] open flag, [1] path cost g, [2] Manhattan
	 * distance h to the target, [3] f = g + h, [4] father code naming the neighbour the cell was
	 * reached from.
	 */
	private  int[][][] openList;
	/**
	 * Cells already expanded; isBalk treats them as blocked, so each cell is expanded at most once
	 * per search.
	 */
	private  boolean[][] closeList;
	/**
	 * Number of open cells; AAsterisk_t stops once it reaches zero.
	 */
	private  int openListLength =0;
	private  int closeListLength = 0;
	/**
	 * Map size in tiles, used for every range check and for sizing the search arrays.
	 */
	private final int mWidth = 12;
	private   final int mHeight = 14;
	/**
	 * Set by walkFromTo and returned by findPath.
	 */
	private boolean canReach;
	private static final int LEFT = 2;
	private static final int DOWN = 1;
	private static final int RIGHT = 3;
	private static final int UP = 0;
	/**
	 * Marks that no move is chosen; findPath resets dir to it before each search.
	 */
	private static final int NONE = 9;
	
	/**
	 * Order in which the four numbered probes are tried; decisionMaking reshuffles it each
	 * decision, and randomAction, virtualRandomShunBomb, randomSelect and randomSelectNMID read
	 * it.
	 */
	int[] selectedNum = {1,2,3,4};
	/**
	 * Count of walk calls; decisionMaking runs again each time step is a multiple of stepsPC.
	 */
	private int step = 0;
	private int stepsPC = 0;
	
	/**
	 * Private so that instances come from createNPC, which fills in position and stats.
	 */
	private NPC(Image image, int frameWidth, int frameHeight, Game game) {
		super(image, frameWidth, frameHeight, game);
	}

	/**
	 * Builds an NPC on tile (row, col) with 3 bombs, blast power 3 and speed 5, starting in status
	 * 5.
	 */
	public static NPC createNPC(Game gameCanvas, int row, int col) {

		NPC NPCRole = null;

		try {
			NPCRole = new NPC(Image.createImage("/Character/John.png"),
					20,
					25, gameCanvas);
		} catch (IOException e) {
			e.printStackTrace();
		}

		NPCRole.row = row;
		NPCRole.col = col;
		NPCRole.game = gameCanvas;
		NPCRole.random = new Random();
		
		NPCRole.status = 5; // start-up state, left once characterClock passes 20
		
		NPCRole.height = 25;
		NPCRole.width = 20;
		NPCRole.speed = 5;

		// 20-pixel tiles at 5 pixels per walk give 4 walk calls per tile, so decisions land on
		// tile boundaries.
		NPCRole.stepsPC = 20 / NPCRole.speed;
		NPCRole.dir = NONE;
		NPCRole.power = 3;

		NPCRole.bombNums = 3;
		// NPC position on the screen
		NPCRole.xCoordinate = col * 20;
		// Bottom-aligns the 25-pixel sprite with its 20-pixel tile, so it overhangs 5 pixels
		// upward; row 2 gives y = 3 * 20 - 25 = 35.
		NPCRole.yCoordinate = (row + 1) * 20
				- NPCRole.height;
		NPCRole.setPosition(NPCRole.xCoordinate, NPCRole.yCoordinate);

		NPCRole.setFrame(6);

		return NPCRole;

	}

	/**
	 * Per-tick update: a living NPC collects tools, dies on a bit-8 cell and finishes start-up
	 * before moving, a dead one plays its death frames, and then movement either continues along
	 * dir or calls decisionMaking.
	 */
	public void updateRole() {
		// characterClock is the tick of the NPC
		if (characterClock < 10000) {
			characterClock++;
		} else {
			// Wraps to 100 rather than 0 so the characterClock > 20 tests here and before bombing
			// stay true after the wrap.
			characterClock = 100;
		}
		int row = getRow();
		int col = getCol();
		if (isAlive) {	
			int tool = game.map.getToolLayer().getCell(col, row);
			if (tool > 0) {
				pickupTool(tool);
				// The tool cell is cleared even when pickupTool ignores it, for example while
				// isCanOperate is still false.
				game.map.getToolLayer().setCell(col, row, 0);
			}

			if (game.map.hasFeature(row, col, 8)) {
				isAlive = false;
				return;
			}

			// after animation, role is Alive
			if (status == 5
					&& characterClock > 20) {
				status = 1;
				setFrame(6);

				isCanOperate = true;
			}
			if (status == 5) {
				// 30,31,32,33,30...
				if (characterClock % 2 == 0) {
					// Frame 6 becomes 30 + 5 % 4 = 31, then 31 goes to 32, 32 to 33, 33 to 30 and
					// 30 back to 31.
					setFrame(30 + (getFrame() - 1) % 4);
				}
				// Returning here keeps the NPC still until start-up ends.
				return;
			}
		} else {
			isCanOperate = false;
			// After 21 dead ticks the sprite is hidden for good.
			if (deadTime > 20) {
				this.setVisible(false);
				return;
			}

			deadTime++;
			// On every other tick the death animation steps from frame 24 up to 29, then blinks
			// frame 29: visible on ticks divisible by 4, hidden on the rest.
			if (characterClock % 2 == 0) {
				if (getFrame() < 24) {
					setFrame(24);
				} else if (getFrame() < 29) {
					setFrame(getFrame() + 1);
				} else if (characterClock % 4 == 0) {
					setFrame(29);
					this.setVisible(true);
				} else {
					this.setVisible(false);
				}
			}

		}
		// With stepsPC 4, step 0 decides and moves once, steps 1 to 3 keep walking, and step 4
		// decides again; dir NONE forces a decision, so an NPC with no move retries every tick.
		if (step % stepsPC == 0 || dir == NONE) {
			decisionMaking();
		} else {
			walk(dir);
			if(dir!=NONE)step++;
		}
	}

	/**
	 * Steps toward a tool on a directly adjacent tile, checked down, up, right, left; the loop
	 * runs only for i = 1. Returns false, leaving dir as it was, if no neighbour holds a tool.
	 */
	private boolean walkToGetTool() {
		for (int i = 1; i < 2; i++) {
			// The tool layer is indexed (col, row), the reverse of the feature lookups.
			if (getRow() + i < mHeight && getCol() < mWidth
					&& game.map.getToolLayer().getCell(getCol(), getRow() + i) > 0) {
				dir = DOWN;
				walk(dir);
				step++;	
				return true;
			}

			if (getRow() - i >= 0 && getCol() < mWidth
					&& game.map.getToolLayer().getCell(getCol(), getRow() - i) > 0) {
				dir = UP;
				walk(dir);
				step++;
				return true ;
			}

			if (getRow() < mHeight
					&& getCol() + i < mWidth) {
				if (game.map.getToolLayer().getCell(getCol() + i, getRow()) > 0
						) {

					dir = RIGHT;
					walk(dir);
					step++;
					return true;
				}
			}
			if (getRow() < mHeight && getCol() - i >=0) {
				if (game.map.getToolLayer().getCell(getCol() - i, getRow()) > 0
						) {

					dir = LEFT;
					walk(dir);
					step++;
					return true;
				}
			}
		}
		return false;
	}

	private void decisionMaking() {
		checkTarget();
		// Draws and discards one value, only advancing the generator.
		random.nextInt(3);
		// shuffle the order in which the four directions are tried
		for(int n=0;n<4;n++){
			// Four swaps of two random positions; the do-while redraws until the positions differ,
			// so each swap changes the order.
			int ran =Math.abs(random.nextInt(selectedNum.length));
			int ran2 =0;
			do{
				ran2 =Math.abs(random.nextInt(selectedNum.length));
			}while(ran2 ==ran);
			int i = selectedNum[ran];
			selectedNum[ran] = selectedNum[ran2];
			selectedNum[ran2] = i;
		}
		switch (enemyState) {
		case ENEMY_RANDOM:
			randomAction();
			break;
		case ENEMY_ATTACK:
			attackAction();
			break;
		case ENEMY_ELIMINATE:
			eliminateAction();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches to ENEMY_ELIMINATE when eliminateActionTest reports false, that is when the NPC
	 * stands on a bit-32 or bit-128 cell, or when a bomb here is allowed and would leave a
	 * reachable refuge.
	 */
	private void checkTarget() {

		if (!eliminateActionTest()) {
			enemyState = ENEMY_ELIMINATE;
		}

	}

	/**
	 * Takes one step along the A* route toward the living player; step advances only when findPath
	 * set a direction.
	 */
	private void attackAction() {
		if (game.player.isAlive) {
			findPath(game.player.getCol(), game.player.getRow(), game.map);
			walk(dir);
			if(dir!=NONE)step++;	
		}
	}

	/**
	 * Priority order: an adjacent tool first. On a cell without bit 32 or 128, it drops a bomb
	 * only if the virtual blast leaves a refuge, and then steps toward it. Otherwise it may bomb a
	 * bit-4 cell, then heads for a refuge.
	 */
	private void eliminateAction() {

		if (walkToGetTool()) {
			return;
		}

		if (!game.map.hasFeature(getRow(), getCol(),
				32)
				&& !game.map.hasFeature(getRow(), getCol(),
						128)) {

			// Stamps bit 64 over the would-be blast so virtualShun1..4 reject those cells; each
			// branch below removes the marks with setVirtualBomb(1), so they never outlive this
			// call.
			setVirtualBomb(0);
			if (virtualRandomShunBomb() && characterClock > 20 && bombNums > 0) {
				setBomb(getRow(), getCol());
				// dir was left by the successful findPath inside virtualRandomShunBomb, so this is
				// the first step toward the refuge.
				walk(dir);
				if(dir!=NONE)step++;	
				setVirtualBomb(1);
			} else {
				
				setVirtualBomb(1);
			}
		} else {
			setVirtualBomb(0);
			if (virtualRandomShunBomb() && characterClock > 20 && bombNums > 0) {

				if (game.map.hasFeature(getRow(), getCol(),
						4)) {
					// A 1-in-10 draw: nextInt(10) yields 0 to 9 and only 1 places a bomb.
					int r = random.nextInt(10);
					if (r == 1) {
						setBomb(getRow(), getCol());
						setVirtualBomb(1);

					} else {
						setVirtualBomb(1);
					}
				} else {
					setVirtualBomb(1);

				}
			} else {
				setVirtualBomb(1);
			}
			
			// randomSelect looks for a reachable cell free of bits 32 and 128; if none lies within
			// distance 5, randomSelectNMID asks instead for one free of bits 4 and 128. Success
			// leaves dir on the route's first step.
			if(!randomSelect()){
				randomSelectNMID();
			}
			
			walk(dir);
			if(dir!=NONE)step++;	
		}
	}

	/**
	 * Returns false when the NPC stands on a bit-32 or bit-128 cell, or when bombing is allowed
	 * (clock past 20, bombs left) and a refuge outside the virtual blast is reachable.
	 */
	private boolean eliminateActionTest() {
		// virtualRandomShunBomb runs findPath, which rewrites dir; restoring dir keeps this test
		// from changing the current move.
		int savedDir = dir;
		boolean sign = true;
		
		if (game.map.hasFeature(getRow(), getCol(),
				32)
				|| game.map.hasFeature(getRow(), getCol(),
						128)) {
			sign =false;
		}else{
			setVirtualBomb(0);
			if (virtualRandomShunBomb() && characterClock > 20 && bombNums > 0) {
				
				setVirtualBomb(1);
				sign = false;
			} else {
				setVirtualBomb(1);
			}
				
		}
		
		dir= savedDir;
		return sign;
	}

	/**
	 * setOrClear 0 adds bit 64 and any other value removes it, on the NPC's cell and along four
	 * arms of up to power cells. An arm covers consecutive bit-1 cells and stops, unmarked, at the
	 * first cell without bit 1. With power 3 and a block two cells right, only one right cell is
	 * marked. Returns true if any arm hit such a cell.
	 */
	private boolean setVirtualBomb(int setOrClear) {

		boolean canSet = false;
		if (setOrClear == 0) {			
			game.map.addFeature(getRow(), getCol(),
					64);
		} else {
			game.map.removeFeature(getRow(), getCol(),
					64);
		}

		for (int i = 1; i <= power; i++) {
			if (getCol() + i < mWidth) {
				if (!game.map.hasFeature(getRow(), getCol() + i,
						1)) {
					canSet = true;
					break;
				} else {
					if (setOrClear == 0) {
						game.map.addFeature(getRow(), getCol() + i,
								64);
					} else {
						game.map.removeFeature(getRow(), getCol() + i,
								64);
					}
				}
			}
		}

		for (int i = 1; i <= power; i++) {
			if (getCol() - i >= 0) {
				if (!game.map.hasFeature(getRow(), getCol() - i,
						1)) {
					canSet = true;
					break;
				} else {
				
					if (setOrClear == 0) {
						game.map.addFeature(getRow(), getCol() - i,
								64);
					} else {
						game.map.removeFeature(getRow(), getCol() - i,
								64);
					}
				}
			}
		}



		for (int i = 1; i <= power; i++) {
			if (getRow() - i >= 0 ) {
				if (!game.map.hasFeature(getRow() - i, getCol(),
						1)) {
					canSet = true;
					break;
				} else {
					if (setOrClear == 0) {
						game.map.addFeature(getRow() - i, getCol(),
								64);
					} else {
						game.map.removeFeature(getRow() - i , getCol(),
								64);
					}
				}
			}
		}

		for (int i = 1; i <= power; i++) {
			
			if (getRow() + i < mHeight ) {
				if (!game.map.hasFeature(getRow() + i, getCol(),
						1)) {
					canSet = true;
					break;
				} else {
					if (setOrClear == 0) {
						game.map.addFeature(getRow() + i, getCol(),
								64);
					} else {
						game.map.removeFeature(getRow() + i, getCol(),
								64);
					}
				}
			}
		}

		return canSet;

	}

	/**
	 * Cases 1 to 3 have no break, so a failed probe falls through to the next number; a value k
	 * tries randomS k through randomS4. With order {3,1,4,2}, S3 and S4 run first, then S1 to S4.
	 */
	private void randomAction() {
		for(int num=0; num<4; num++){
			switch (selectedNum[num]) {
			case 1:
				if(randomS1()){
					return ;
				}
			case 2:
				if(randomS2()){
					return ;
				}
			case 3:
				if(randomS3()){
					return ;
				}
			case 4:
				if(randomS4()){
					return ;
				}
				break;
			default:
				break;
			
			}
		}
		
	}

	/**
	 * Moves only onto an in-bounds cell with bit 1.
	 */
	public boolean randomS1() {
		// Walks down when the cell below has bit 1; randomS2, randomS3 and randomS4 apply the same
		// test upward, right and left.
		if ( getRow() + 1 < mHeight && getCol() < mWidth
				&& game.map.hasFeature(getRow() + 1, getCol(),
						1)) {

			dir = DOWN;
			walk(dir);
			step++;								// human walk
			return true;
		}
		return false;
	}

	public boolean randomS2() {
		if ( getRow() - 1 >= 0 && getCol() < mWidth
				&& game.map.hasFeature(getRow() - 1, getCol(),
						1)) {
			dir = UP;
			walk(dir);
			step++;								// human walk
			return true;
		}
		return false;
	}

	public boolean randomS3() {
		if (getRow() < mHeight
				&& getCol() + 1 < mWidth
				&& game.map.hasFeature(getRow(), getCol() + 1,
						1)) {

			dir = RIGHT;
			walk(dir);
			step++;								// human walk
			return true;
		}
		return false;
	}

	public boolean randomS4() {
		if (getRow() < mHeight
				&& getCol() - 1 >= 0
				&& game.map.hasFeature(getRow(), getCol() - 1,
						1)) {
			dir = LEFT;
			walk(dir);
			step++;								// human walk 
			return true;
		}
		return false;
	}

	/**
	 * Searches rings of Manhattan distance 1 to 5 around the NPC for a refuge. At each distance
	 * the four quadrant probes run in selectedNum order, and the first hit wins. Because each
	 * probe calls findPath, success leaves dir on the first step toward that refuge.
	 */
	private boolean virtualRandomShunBomb() {
		int testRow =  getRow();
		int testCol =  getCol();
		for (int i = 1; i < 6; i++) {
			for(int num=0; num<4; num++){
				switch (selectedNum[num]) {
				case 1:
					if(virtualShun1(testRow,testCol,i)){
						return true;
					}
					break;
				case 2:
					if(virtualShun2(testRow,testCol,i)){
						return true;
					}
					break;
				case 3:
					if(virtualShun3(testRow,testCol,i)){
						return true;
					}
					break;
				case 4:
					if(virtualShun4(testRow,testCol,i)){
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Scans the up-left quarter of the ring at distance i, from (row, col - i) to (row - i, col);
	 * for i = 2 that is (r, c-2), (r-1, c-1), (r-2, c). A cell qualifies if it lacks bits 64, 32
	 * and 128, has bit 1, and findPath reaches it. virtualShun2 scans down-right, virtualShun3
	 * down-left and virtualShun4 up-right.
	 */
	private boolean virtualShun1(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {
			// Bounds tests come first so the && chain stops before any out-of-range lookup, and
			// findPath, the costliest test, runs last.
			if (-1 < testRow - n
					&& -1 < testCol- (i - n)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							64)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							32)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							128)
					&& game.map.hasFeature(testRow
							- n, testCol - (i - n),
							1)
					&& findPath( testCol- (i - n),
							testRow - n, game.map)) {
			
				return true;
			}
		}
		return false;
	}

	private boolean virtualShun2(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {	
			if (mHeight > testRow + n
					&& mWidth > testCol
							+ (i - n)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							64)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							32)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							128)						
					&& game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							1)
					&& findPath(testCol + (i - n),
							testRow + n, game.map)) {
				return true;
			}
		}
		return false;
	}	

	private boolean virtualShun3(int testRow, int testCol ,int i ) {
		for (int m=0; m<=i; m++) {	
			
			if (mHeight > testRow+m
					&& -1 < testCol- (i - m)
					&& !game.map.hasFeature(testRow + m,
							testCol - (i - m),
							64)
					&& !game.map.hasFeature(testRow + m,
							testCol - (i - m),
							32)
					&& !game.map.hasFeature(testRow + m,
					testCol - (i - m),
					128)
					&& game.map.hasFeature(testRow + m,
							testCol - (i - m),
							1)
					&& findPath( testCol - (i - m),
							testRow + m, game.map)) {
				return true;
			}
		}
		return false;
	}
	private boolean virtualShun4(int testRow, int testCol , int i) {
		for (int m = 0; m <= i; m++) {
			if (-1 < testRow - m && mWidth > testCol + (i - m)
					&& !game.map.hasFeature(testRow - m, testCol
							+ (i - m), 64)
						&& !game.map.hasFeature(testRow - m, testCol
								+ (i - m), 32)
						&& !game.map.hasFeature(testRow - m, testCol
								+ (i - m), 128)
					&& game.map.hasFeature(testRow - m, testCol
										+ (i - m),
										1)
						&& findPath(testCol + (i - m),
								testRow - m, game.map)) {
						return true;
					}
		}
		

		return false;
	}
	/**
	 * Same distance-1-to-5 ring search, run after the virtual marks are cleared; search1..4 drop
	 * the bit-64 test but still exclude bits 32 and 128, using the same quadrants as
	 * virtualShun1..4.
	 */
	private boolean randomSelect(){
		int testRow =  getRow();
		int testCol =  getCol();
		for (int i = 1; i < 6; i++) {
			for(int num=0; num<4; num++){
				switch (selectedNum[num]) {
				case 1:
					if(search1(testRow,testCol,i)){
						return true;
					}
					break;
				case 2:
					if(search2(testRow,testCol,i)){
						return true;
					}
					break;
				case 3:
					if(search3(testRow,testCol,i)){
						return true;
					}
					break;
				case 4:
					if(search4(testRow,testCol,i)){
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		return false;
	}

	private boolean search1(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {
			if (-1 < testRow - n
					&& -1 < testCol- (i - n)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							32)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							128)	
					&& game.map.hasFeature(testRow
							- n, testCol - (i - n),
							1)
					&& findPath( testCol- (i - n),
							testRow - n, game.map)) {
				return true;
			}
		}
		return false;
	}

	private boolean search2(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {	
			if (mHeight > testRow + n
					&& mWidth > testCol
							+ (i - n)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							32)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							128)					
					&& game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							1)
					&& findPath(testCol + (i - n),
							testRow + n, game.map)) {
				return true;
			}
		}
		return false;
	}	

	private boolean search3(int testRow, int testCol ,int i ) {
		for (int n=0; n<=i; n++) {	
			if (mHeight > testRow+n
					&& -1 < testCol- (i - n)
					&& !game.map.hasFeature(testRow + n,
							testCol - (i - n),
							32)
					&& !game.map.hasFeature(testRow + n,
							testCol - (i - n),
							128)
					&& game.map.hasFeature(testRow + n,
							testCol - (i - n),
							1)
					&& findPath( testCol - (i - n),
							testRow + n, game.map)) {
				return true;
			}
		}
		return false;
	}
	private boolean search4(int testRow, int testCol , int i) {
		for (int n = 0; n <= i; n++) {
			if (-1 < testRow - n && mWidth > testCol + (i - n)
					&& !game.map.hasFeature(testRow - n, testCol
							+ (i - n), 32)
						&& !game.map.hasFeature(testRow - n, testCol
								+ (i - n), 128)	
					&& game.map.hasFeature(testRow - n, testCol
										+ (i - n),
										1)
						&& findPath(testCol + (i - n),
								testRow - n, game.map)) {
						return true;
					}

		}
		return false;
	}
	/**
	 * Fallback ring search: searchM1..4 exclude bits 4 and 128 instead of 32 and 128, so a bit-32
	 * cell can qualify here.
	 */
	private boolean randomSelectNMID(){
		int testRow =  getRow();
		int testCol =  getCol();
		for (int i = 1; i < 6; i++) {
			for(int num=0; num<4; num++){
				switch (selectedNum[num]) {
				case 1:
					if(searchM1(testRow,testCol,i)){
						return true;
					}
					break;
				case 2:
					if(searchM2(testRow,testCol,i)){
						return true;
					}
					break;
				case 3:
					if(searchM3(testRow,testCol,i)){
						return true;
					}
					break;
				case 4:
					if(searchM4(testRow,testCol,i)){
						return true;
					}
					break;
				default:
					break;
				}
			}
		}
		return false;
	}

	private boolean searchM1(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {
			if (-1 < testRow - n
					&& -1 < testCol- (i - n)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							4)
					&& !game.map.hasFeature(testRow
							- n, testCol - (i - n),
							128)
					&& game.map.hasFeature(testRow
							- n, testCol - (i - n),
							1)
					&& findPath( testCol- (i - n),
							testRow - n, game.map)) {
				return true;
			}
		}
		return false;
	}

	private boolean searchM2(int testRow, int testCol, int i) {
		for (int n = 0; n <= i; n++) {	
			if (mHeight > testRow + n
					&& mWidth > testCol
							+ (i - n)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							4)
					&& !game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							128)
					&& game.map.hasFeature(testRow
							+ n, testCol + (i - n),
							1)
					&& findPath(testCol + (i - n),
							testRow + n, game.map)) {
				return true;
			}
		}
		return false;
	}	

	private boolean searchM3(int testRow, int testCol ,int i ) {
		for (int n=0; n<=i; n++) {	
			if (mHeight > testRow+n
					&& -1 < testCol- (i - n)
					&& !game.map.hasFeature(testRow + n,
							testCol - (i - n),
							4)
					&& !game.map.hasFeature(testRow + n,
							testCol - (i - n),
							128)
							&& game.map.hasFeature(testRow + n,
									testCol - (i - n),
									1)
									&& findPath( testCol - (i - n),
											testRow + n, game.map)) {
										return true;
									}
								}
								return false;
	}
	private boolean searchM4(int testRow, int testCol , int i) {
		for (int n = 0; n <= i; n++) {
			if (-1 < testRow - n && mWidth > testCol + (i - n)
					&& !game.map.hasFeature(testRow - n, testCol
							+ (i - n), 4)	
							&& !game.map.hasFeature(testRow - n, testCol
									+ (i - n), 128)	
					&& game.map.hasFeature(testRow - n, testCol
										+ (i - n),
										1)
						&& findPath(testCol + (i - n),
								testRow - n, game.map)) {
						return true;
					}

		}
		return false;
	}
	
	/**
	 * A* search from the NPC's tile to (tx, ty), with x as the column and y as the row. Each cell
	 * starts with g = 1 if mapArray[0] has bit 1 (else 9) and h = Manhattan distance. The start's
	 * neighbours are expanded, the lowest-f open cell goes to AAsterisk_t, and walkFromTo traces
	 * fathers back. Returns whether the trace reached the start.
	 */
	private boolean findPath(int tx, int ty, Map m) {

		canReach = false;
		int by = getRow();
		int bx = getCol();

		closeList = null;
		openList = null;
		closeList = new boolean[mHeight][mWidth];
		openList = new int[mHeight][mWidth][5];
		closeListLength = 0;
		openListLength = 0;
		// Must precede walkFromTo, since addInDir writes dir only while it is NONE.
		dir = NONE;
		for (int i = 0; i < mHeight; i++) {
			for (int j = 0; j < mWidth; j++) {
				openList[i][j][0] = 0;
				if ((m.mapArray[0][i][j] & 1) != 0) {
					openList[i][j][1] = 1;
				} else {
					openList[i][j][1] = 9;
				}
				openList[i][j][2] = Math.abs(i - ty) + Math.abs(j - tx);
				openList[i][j][3] = openList[i][j][1] + openList[i][j][2];
				openList[i][j][4] = 0;
			}
		}
		addInOpenList(bx, by);

		// father codes: 1 from above, 2 from below, 3 from the left, 4 from the right
		if (!isBalk(bx + 1, by, m)) {
			addInOpenList(bx + 1, by);
			setFather(bx + 1, by, 3);
			getGHF(bx + 1, by, tx, ty, m);
		}

		if (!isBalk(bx - 1, by, m)) {
			addInOpenList(bx - 1, by);
			setFather(bx - 1, by, 4);
			getGHF(bx - 1, by, tx, ty, m);
		}

		if (!isBalk(bx, by + 1, m)) {
			addInOpenList(bx, by + 1);
			setFather(bx, by + 1, 1);
			getGHF(bx, by + 1, tx, ty, m);
		}

		if (!isBalk(bx, by - 1, m)) {
			addInOpenList(bx, by - 1);
			setFather(bx, by - 1, 2);
			getGHF(bx, by - 1, tx, ty, m);
		}
		// Closing the start keeps later expansions from stepping back onto it.
		removeFromOpenList(bx, by);
		addInCloseList(bx, by);

		int ttx = bx;
		int tty = by;

		// Row-major scan with a strict comparison, so among equal f the topmost, then leftmost,
		// cell wins; f values of 255 or more are never picked.
		int minf = 255;
		for (int i = 0; i < mHeight; i++) {
			for (int j = 0; j < mWidth; j++) {
				if (openList[i][j][0] == 1) {
					if (minf > openList[i][j][3]) {
						minf = openList[i][j][3];
						ttx = j;
						tty = i;
					}
				}
			}
		}

		AAsterisk_t(ttx, tty, tx, ty, m);
		walkFromTo(getCol(), getRow(), tx, ty, openList, closeList);
		return canReach;

	}

	/**
	 * One A* expansion per call, recursing on the next cell; it stops when the chosen cell is the
	 * target, which is never closed, or when no cell is open. Each passable neighbour is opened
	 * with this cell as father, or re-fathered if already open and cheaper through this cell.
	 */
	private void AAsterisk_t(int ttx, int tty, int tx, int ty, Map m) {
		if (ttx == tx && tty == ty) {
			return;
		}

		if (openListLength == 0) {

			return;
		}

		removeFromOpenList(ttx, tty);
		addInCloseList(ttx, tty);

		// -- right
		if (!isBalk(ttx + 1, tty, m)) {
			if (openList[tty][ttx + 1][0] == 0) {
				addInOpenList(ttx + 1, tty);
				setFather(ttx + 1, tty, 3);
				getGHF(ttx + 1, tty, tx, ty, m);
			} else if (openList[tty][ttx + 1][0] == 1) {
				if ((m.mapArray[0][tty][ttx + 1] & 1) != 0) {
					if (openList[tty][ttx][1] + 1 < openList[tty][ttx + 1][1]) {
						setFather(ttx + 1, tty, 3);
						getGHF(ttx + 1, tty, tx, ty, m);
					}
				} else {
					if (openList[tty][ttx][1] + 9 < openList[tty][ttx + 1][1]) {
						setFather(ttx + 1, tty, 3);
						getGHF(ttx + 1, tty, tx, ty, m);
					}
				}
			}
		}

		// -- -- left
		if (!isBalk(ttx - 1, tty, m)) {
			if (openList[tty][ttx - 1][0] == 0) {
				addInOpenList(ttx - 1, tty);
				setFather(ttx - 1, tty, 4);
				getGHF(ttx - 1, tty, tx, ty, m);
			} else if (openList[tty][ttx - 1][0] == 1) {
				if ((m.mapArray[0][tty][ttx - 1] & 1) != 0) {
					if (openList[tty][ttx][1] + 1 < openList[tty][ttx - 1][1]) {
						setFather(ttx - 1, tty, 4);
						getGHF(ttx - 1, tty, tx, ty, m);
					}
				} else {
					if (openList[tty][ttx][1] + 9 < openList[tty][ttx - 1][1]) {
						setFather(ttx - 1, tty, 4);
						getGHF(ttx - 1, tty, tx, ty, m);
					}
				}
			}
		}

		// -- -- -- down
		if (!isBalk(ttx, tty + 1, m)) {
			if (openList[tty + 1][ttx][0] == 0) {
				addInOpenList(ttx, tty + 1);
				setFather(ttx, tty + 1, 1);
				getGHF(ttx, tty + 1, tx, ty, m);
			} else if (openList[tty + 1][ttx][0] == 1) {
				if ((m.mapArray[0][tty + 1][ttx] & 1) != 0) {

					if (openList[tty][ttx][1] + 1 < openList[tty + 1][ttx][1]) {
						setFather(ttx, tty + 1, 1);
						getGHF(ttx, tty + 1, tx, ty, m);
					}
				} else {
					if (openList[tty][ttx][1] + 9 < openList[tty + 1][ttx][1]) {
						setFather(ttx, tty + 1, 1);
						getGHF(ttx, tty + 1, tx, ty, m);
					}
				}
			}
		}

		// -- -- -- -- up
		if (!isBalk(ttx, tty - 1, m)) {
			if (openList[tty - 1][ttx][0] == 0) {
				addInOpenList(ttx, tty - 1);
				setFather(ttx, tty - 1, 2);
				getGHF(ttx, tty - 1, tx, ty, m);
			} else if (openList[tty - 1][ttx][0] == 1) {
				if ((m.mapArray[0][tty - 1][ttx] & 1) != 0) {
					if (openList[tty][ttx][1] + 1 < openList[tty - 1][ttx][1]) {
						setFather(ttx, tty - 1, 2);
						getGHF(ttx, tty - 1, tx, ty, m);
					}
				} else {
					if (openList[tty][ttx][1] + 9 < openList[tty - 1][ttx][1]) {
						setFather(ttx, tty - 1, 2);
						getGHF(ttx, tty - 1, tx, ty, m);
					}
				}
			}
		}

		// If no cell is open, bx and by stay on the cell just closed, and the next call returns
		// because openListLength is 0.
		int bx = ttx;
		int by = tty;
		int minf = 255;
		for (int i = 0; i < mHeight; i++) {
			for (int j = 0; j < mWidth; j++) {
				if (openList[i][j][0] == 1) {
					if (minf > openList[i][j][3]) {
						minf = openList[i][j][3];
						bx = j;
						by = i;
					}
				}
			}
		}
		AAsterisk_t(bx, by, tx, ty, m);

	}

	private void addInOpenList(int x, int y) {
		openList[y][x][0] = 1;
		openListLength++;
	}

	private void removeFromOpenList(int x, int y) {
		openList[y][x][0] = 0;
		openListLength--;
	}

	private void getGHF(int x, int y, int tx, int ty, Map m) {
		openList[y][x][1] = getG(x, y, m);
		openList[y][x][2] = getH(x, y, tx, ty);
		openList[y][x][3] = openList[y][x][1] + openList[y][x][2];
	}

	/**
	 * Adds the step cost to the father's g: code 1 reads the cell above, 2 below, 3 left, 4 right,
	 * and with no father (the start) the cell's own cost is used. A bit-1 cell entered from a left
	 * cell whose g is 2 gets 3.
	 */
	private int getG(int x, int y, Map m) {
		switch (openList[y][x][4]) {
		case 1:
			if ((m.mapArray[0][y][x] & 1) != 0) {
				return openList[y - 1][x][1] + 1;
			} else {
				return openList[y - 1][x][1] + 9;
			}
		case 2:
			if ((m.mapArray[0][y][x] & 1) != 0) {
				return openList[y + 1][x][1] + 1;
			} else {
				return openList[y + 1][x][1] + 9;
			}
		case 3:
			if ((m.mapArray[0][y][x] & 1) != 0) {
				return openList[y][x - 1][1] + 1;
			} else {
				return openList[y][x - 1][1] + 9;
			}
		case 4:
			if ((m.mapArray[0][y][x] & 1) != 0) {
				return openList[y][x + 1][1] + 1;
			} else {
				return openList[y][x + 1][1] + 9;
			}

		default:
			if ((m.mapArray[0][y][x] & 1) != 0) {
				return 1;
			} else {
				return 9;
			}
		}
	}

	private int getH(int x, int y, int tx, int ty) {
		return Math.abs(x - tx) + Math.abs(y - ty);
	}

	/**
	 * A cell is passable only if it is on the map, not closed, has bit 1 in mapArray[0], and lacks
	 * bits 128 and 8; so every neighbour opened through this test costs 1 in getG.
	 */
	private boolean isBalk(int x, int y, Map m) {
		if (x < 0 || x >= mWidth || y < 0 || y >= mHeight) {

			return true;
		}
		if (closeList[y][x]) {

			return true;
		}
		if ((m.mapArray[0][y][x] & 1) != 0) {
			if(!game.map.hasFeature(y, x,
					128)
					&& !game.map.hasFeature(y, x, 8))	
			return false;
		}

		return true;
	}

	private void setFather(int x, int y, int f) {
		openList[y][x][4] = f;
	}

	private void addInCloseList(int x, int y) {
		closeList[y][x] = true;
		closeListLength++;
	}

	/**
	 * Follows father codes from (x, y) back to the start, then calls addInDir while unwinding; the
	 * innermost return is the step leaving the start, so it is written first and later ones are
	 * ignored. For start (3,5) and target (5,5), both with father 3, the trace reaches (3,5), sets
	 * canReach, then (4,5) adds RIGHT.
	 */
	private void walkFromTo(int begin_x, int begin_y, int x, int y,
			int[][][] openList, boolean[][] closeList) {
		if (x == begin_x && y == begin_y) {
			canReach = true;
			return;
		}
		switch (openList[y][x][4]) {
		case 1:
			walkFromTo(begin_x, begin_y, x, y - 1, openList, closeList);
			// Code 1 means the cell was entered from above, so the move into it is DOWN.
			addInDir(DOWN);
			break;
		case 2:
			walkFromTo(begin_x, begin_y, x, y + 1, openList, closeList);
			addInDir(UP);
			break;
		case 3:
			walkFromTo(begin_x, begin_y, x - 1, y, openList, closeList);
			addInDir(RIGHT);
			break;
		case 4:
			walkFromTo(begin_x, begin_y, x + 1, y, openList, closeList);
			addInDir(LEFT);
			break;

		default:

			// A cell with no father ends the trace short of the start.
			canReach = false;
			break;
		}

	}

	private void addInDir(int direction) {
		if (dir == NONE) {
			dir = direction;
		}
	}
	
	/**
	 * Shifts the stored coordinates by speed pixels in the given direction; any other value,
	 * including NONE, leaves them unchanged.
	 */
	public void collisionCheck(int direction) {
		switch (direction) {
		case UP:
			yCoordinate -= speed;
			break;
		case DOWN:
			yCoordinate += speed;
			break;
		case LEFT:
			xCoordinate -= speed;
			break;
		case RIGHT:
			xCoordinate += speed;
			break;
		}
	}

	/**
	 * (tool - 1) / 3 groups tool codes in threes: 7-9 raise power by one up to 6, 10-12 call
	 * increaseBomb, 13-15 set power to 6, and 16-18 set bombNums to 9. Codes 1-6 and above 18 do
	 * nothing; tool 8 gives 7 / 3 = 2.
	 */
	public void pickupTool(int tool) {
		if (isAlive && isCanOperate) {
			switch ((tool - 1) / 3) {
			case 2:
				if (power < 6) {
					power++;
				}
				break;

			case 3:
				increaseBomb();
				break;

			case 4:
				power = 6;
				break;

			case 5:
				bombNums = 9;
				break;
			}
		}
	}


	public void setBomb(int row, int col) {
		// Ignored while dead, during start-up or with no bombs left.
		if (!isAlive || !isCanOperate || bombNums == 0) {
			return;
		}
		// Bit 16 on the cell blocks a second bomb there.
		if (!game.map.hasFeature(row, col,
				16)) {
			// Table key is row * 10 followed by col as text; row 3, col 7 gives "307".
			String key = new StringBuffer().append(row * 10).append(col)
					.toString();
			game.bombTable.put(key, new SingleGameBomb(game, this));
			// Clearing bit 1 makes the bomb cell impassable to isBalk and the probes, and bit 16
			// records the bomb.
			game.map.removeFeature(row, col, 1);
			game.map.addFeature(row, col, 16);
			bombNums--;
		}
	}
}

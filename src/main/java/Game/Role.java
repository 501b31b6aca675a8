/*
 * Holds the shared state of a grid-walking character sprite: pixel coordinates, stats, an
 * animation clock and a death timer. Subclasses supply tool pickup, collision and bomb placement.
 * updateRole runs once per tick, and walk acts only once isCanOperate is set, choosing frames from
 * the six-frame row for the current direction.
 */
package Game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Role extends Sprite {
	protected Game game;
	protected int type;
	protected int xCoordinate;
	protected int yCoordinate;
	protected int row;
	protected int col;
	protected int width;
	protected int height;
	protected int speed;
	protected int status;
	protected boolean isCanOperate = false;
	protected boolean isAlive=true;
	protected int power;
	protected int bombNums;
	protected int characterClock = 0;
	protected int deadTime=0;
	protected Role(Image image, int frameWidth, int frameHeight, Game game) {
		super(image, frameWidth, frameHeight);
		this.game = game;
	}

	public abstract void pickupTool(int toolType);

	public abstract void collisionCheck(int toward);

	public void updateRole() {
		if (characterClock < 10000) {
			characterClock++;
		} else {
			characterClock = 100;
		}
		// Each tick the cell under the sprite's foot is checked: a nonzero tool code is applied
		// and then cleared, and a flame (feature 8) ends life before any spawn animation runs.
		int row = getRow();
		int col = getCol();
		if(isAlive){
		int toolType=game.map.getToolLayer().getCell(col,row);
		if(toolType>0){
			pickupTool(toolType);
			game.map.getToolLayer().setCell(col,row,0);
		}
		// 8 marks a flame on the feature layer
		if(game.map.hasFeature(row, col, 8)){
			isAlive=false;
			return;
		}
		if (status == 5 && characterClock > 20) {
			status = 1;
			this.setFrame(0 + status * 6);
			isCanOperate = true;
		}
		if (status != 5) {
			return;
		}
		if (characterClock % 2 == 0) {
			this.setFrame(30+((this.getFrame()-1) % 4));
		}
		}else{
			isCanOperate = false;
			if(deadTime>20){
				deadTime=100;
				this.setVisible(false);
			}else{
				deadTime++;
				if (characterClock % 2 == 0) {
					if (this.getFrame() < 24) {
						this.setFrame(24);
					} else if (this.getFrame() < 29) {
	
						this.setFrame(this.getFrame() + 1);
					} else if (characterClock % 4 == 0) {
						this.setFrame(29);
						this.setVisible(true);
					} else {
						this.setVisible(false);
					}
				}
			}
		}
	}

	public void walk(int toward) {
		if(!isAlive)
			return;
		if (!isCanOperate) {
			return;
		}
		if (toward == 9) {
			return;
		}

		collisionCheck(toward);
		if (characterClock % 2 == 0) {
			if (status == toward) {
				// The frame stays inside the direction's six-frame row: status 1 at frame 11 gives
				// 6 + 12 % 6 = 6, wrapping to the row's first frame.
				this.setFrame(status * 6 + (this.getFrame() + 1) % 6);
			} else {
				status = toward;
				this.setFrame(status * 6);
			}
		}
		// Redraws at whatever coordinates collisionCheck leaves; nothing else in walk changes
		// them.
		this.setPosition(xCoordinate, yCoordinate);
	}

	public void stop() {
		isCanOperate = false;
	}

	public void play() {
		isCanOperate = true;
	}

	public abstract void setBomb(int row,int col);
	
	public void increaseBomb(){
		if(bombNums<9)
			bombNums++;
	}
	
	public int getRow(){
		// Samples 10 pixels above the sprite's bottom: y 35 with height 25 gives 35 + 24 - 10 =
		// 49, which is row 2.
		return getRow(getBottomY(yCoordinate) - 10);
	}
	
	public int getCol(){
		return getCol(xCoordinate + 10);
	}
	protected int getBottomY(int y) {
		return y + height - 1;
	}

	protected int getRightX(int x) {
		return x + 20 - 1;
	}
	
	protected int getPreY(int y){
		return getBottomY(y) + 1 - 20;
	}
	
	protected int getRow(int y){
		return y / 20;
	}
	
	protected int getCol(int x){
		return x / 20;
	}
}

/*
 * Builds a player character from one of two preset sprites and stat sets, moves it on a grid of
 * 20-pixel cells, applies picked-up tools and places bombs. createSingleGameRole fixes the
 * starting stats and converts the grid position to pixels. collisionCheck moves by speed only when
 * the target cells have feature 1; otherwise it snaps to the cell edge. setBomb and pickupTool do
 * nothing unless isAlive and isCanOperate are true, and setBomb registers each SingleGameBomb in
 * game.bombTable, where bombs look up their neighbours.
 */
package Game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class SingleGameRole extends Role {

	/**
	 * Type 0 starts with power 3, three bombs and speed 6; type 1 starts with power 1, one bomb
	 * and speed 4. Both use 20 by 25 frames shown at frame 6.
	 */
	public static SingleGameRole createSingleGameRole(Game game,int type,int row,int col){
		SingleGameRole singleGameRole =null;
		switch(type){		
		case 0:
			try {
				//0代表Jack,1代表John
				singleGameRole = new SingleGameRole(Image.createImage("/Character/Jack.png"),20, 25,game);
				
				singleGameRole.height = 25;	
				singleGameRole.power = 3;
				singleGameRole.bombNums = 3;
				singleGameRole.speed = 6;
				
				singleGameRole.setFrame(6);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:			
			try {
				singleGameRole = new SingleGameRole(Image.createImage("/Character/John.png"),20, 25,game);
				
				singleGameRole.height = 25;	
				singleGameRole.power = 1;
				singleGameRole.bombNums = 1;
				singleGameRole.speed = 4;
				
				singleGameRole.setFrame(6);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}				
		singleGameRole.type = type;
		singleGameRole.row = row;
		singleGameRole.col = col;	
		singleGameRole.status=5;	
		singleGameRole.width=20;

		singleGameRole.xCoordinate=20*col;
		// x is the cell's left edge, and the sprite's bottom sits on the bottom of its cell: row 2
		// with height 25 gives y = 20*3 - 25 = 35, five pixels above the cell top of 40.
		singleGameRole.yCoordinate=20*(row+1)-singleGameRole.height;			
		singleGameRole.setPosition(singleGameRole.xCoordinate, singleGameRole.yCoordinate);		
		return singleGameRole;
	}
	protected SingleGameRole(Image image, int frameWidth, int frameHeight,Game game){
		super(image, frameWidth, frameHeight,game);
	}
	
	/**
	 * 使角色移动
	 * 
	 * @param direction
	 *            移动方向
	 */
	public void collisionCheck(int direction) {
		// Direction 0 moves up, 1 down, 2 left and 3 right. Each case checks both corners of the
		// leading edge, so the sprite cannot clip a cell without feature 1.
		switch (direction) {
			case 0:
				if (this.getPreY(yCoordinate - speed) >= 0
						&& game.map.hasFeature(this.getRow(this.getPreY(yCoordinate - speed)),
								this.getCol(xCoordinate), 1)
						&& game.map.hasFeature(this.getRow(this.getPreY(yCoordinate - speed)),
								this.getCol(this.getRightX(xCoordinate)), 1))
				{
					yCoordinate -= speed;
				} else {
					// When blocked, the role moves only up to the cell edge, at most speed pixels.
					// It then slides sideways if within 6 pixels of a column line, so a nearly
					// aligned role can turn into a corridor: x = 43 with speed 6 moves to 40.
					yCoordinate -= Math.min(this.getPreY(yCoordinate) % 20, speed);
					if (xCoordinate % 20 <= 6) {
						xCoordinate -= Math.min(xCoordinate % 20, speed);
					} else if (20 - xCoordinate % 20 <= 6) {
						xCoordinate += Math.min(20 - xCoordinate % 20, speed);
					}
				}
				break;
	
			case 1:
				if (this.getBottomY(yCoordinate + speed) < game.map.mapRows * 20
						&& game.map.hasFeature(this.getRow(this.getBottomY(yCoordinate + speed)),
								this.getCol(xCoordinate), 1)
						&& game.map.hasFeature(this.getRow(this.getBottomY(yCoordinate + speed)),
								this.getCol(this.getRightX(xCoordinate)), 1)) {
					yCoordinate += speed;
				} else {
					// The outer %20 turns an already aligned bottom edge into a step of 0 instead
					// of 20.
					yCoordinate += Math.min((20 - (yCoordinate + height) % 20) % 20, speed);
					if (xCoordinate % 20 <= 6) {
						xCoordinate -= Math.min(xCoordinate % 20, speed);
					} else if (20 - xCoordinate % 20 <= 6) {
						xCoordinate += Math.min(20 - xCoordinate % 20, speed);
					}
				}
				break;
			case 2:
				if (xCoordinate - speed >= 0
						&& game.map.hasFeature(this.getRow(this.getPreY(yCoordinate)),
								this.getCol(xCoordinate - speed), 1)
						&& game.map.hasFeature(this.getRow(this.getBottomY(yCoordinate)),
								this.getCol(xCoordinate - speed), 1)) {
					xCoordinate -= speed;
				} else {
					// Horizontal blocks align x the same way and nudge y toward the nearest row
					// line when it is within 6 pixels.
					xCoordinate -= Math.min(xCoordinate % 20, speed);
					if (this.getPreY(yCoordinate) % 20 <= 6) {
						yCoordinate -= Math.min(speed, this.getPreY(yCoordinate) % 20);
					} else if (20 - this.getPreY(yCoordinate) % 20 <= 6) {
						yCoordinate += Math.min(speed, 20 - this.getPreY(yCoordinate) % 20);
					}
				}
				break;
			case 3:
				if ((this.getRightX(xCoordinate + speed) < game.map.mapCols * 20)
						&& game.map.hasFeature(this.getRow(this.getPreY(yCoordinate)),
								this.getCol(this.getRightX(xCoordinate + speed)),
								1)
						&& game.map.hasFeature(this.getRow(this.getBottomY(yCoordinate)),
								this.getCol(this.getRightX(xCoordinate + speed)),
								1)) {
					xCoordinate += speed;
				} else {
					// As in the down case, the outer %20 keeps an aligned x from stepping a whole
					// cell.
					xCoordinate += Math.min((20 - xCoordinate % 20) % 20, speed);
					if (this.getPreY(yCoordinate) % 20 <= 6) {
						yCoordinate -= Math.min(speed, this.getPreY(yCoordinate) % 20);
					} else if (20 - this.getPreY(yCoordinate) % 20 <= 6) {
						yCoordinate += Math.min(speed, 20 - this.getPreY(yCoordinate) % 20);
					}
				}
				break;
		}
	}
	
	public void pickupTool(int tool) {
		if(!isAlive||!isCanOperate)
			return ;
		// Tools come in groups of three: tools 1 to 3 give case 0, 4 to 6 give case 1, up to 16 to
		// 18 for case 5. Integer division truncates toward zero, so tool 0 also maps to case 0.
		switch((tool-1)/3) {		
			case 0://可增加速度
				// Speed and power are capped at 6, the same values the maximum tools set directly.
				if (speed < 6)
					speed++;
				break;
			case 1://速度快
				speed = 6;
				break;
			case 2://爆炸范围增加一格
				if (power < 6)
					power++;
				break;
			case 3://可放置的炸弹的数量增加一	
				increaseBomb();			
				break;
			case 4://爆炸范围最大
				power = 6;
				break;
			case 5://炸弹数量大
				bombNums = 9;
				break;
		}
	}
	
	/**
	 * 放置炸弹
	 * 
	 * @param row
	 *            炸弹所在的行数
	 * @param col
	 *            炸弹所在的列数
	 */
	public void setBomb(int row,int col) {				
		if(!isAlive||!isCanOperate)
			return;
		if(bombNums!=0){
			// A cell that already has feature 16 holds a bomb, so a second one there is refused
			// without using up a bomb.
			if(!game.map.hasFeature(row, col, 16)){
				String key=row*10+""+col;
				// The key uses the same row*10 plus col text that linkedBomb reads back from this
				// table.
				game.bombTable.put(key, new SingleGameBomb(game,this));
				// Dropping feature 1 blocks movement into the cell in collisionCheck and ends
				// other bombs' danger rays before it.
				game.map.removeFeature(row, col,1);
				game.map.addFeature(row, col, 16);
				bombNums--;
			}
		}			
	}

}

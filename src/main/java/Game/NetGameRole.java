/*
 * Builds and drives a networked player sprite. The static factory picks the sprite sheet and
 * starting stats by hero type, places the sprite on its grid cell, and leaves it in status 5 with
 * input disabled. Input stays disabled until updateRole's clock passes 20 ticks. Tool pickups and
 * bomb placement change the shared map layers and the game's bomb table.
 */
package Game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class NetGameRole extends Role {
	public static NetGameRole createNetGameRole(Game game, int heroType, int row, int col) {
		NetGameRole role = null;
		switch (heroType) {
		case 0:
			try {
				role = new NetGameRole(Image.createImage("/Character/Jack.png"),
						20, 25, game);
				role.height = 25;
				role.power=3;
				role.bombNums=3;
				role.speed=6;
				role.setFrame(6);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				role = new NetGameRole(Image.createImage("/Character/John.png"),
						20, 25, game);
				role.height = 25;
				role.power=1;
				role.bombNums=1;
				role.speed=4;
				role.setFrame(6);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		role.type=heroType;
		role.row = row;
		role.col = col;
		role.status = 5;
		role.width = 20;
		// With width 20 and height 25, row 2 gives y = 20 * 3 - 25 = 35, so the sprite's bottom
		// sits on the cell's bottom edge at y 59 and it overhangs 5 pixels upward.
		role.xCoordinate= role.width * col;
		role.yCoordinate= role.width	* (row + 1) - role.height;
		role.setPosition(role.xCoordinate, role.yCoordinate);
		return role;
	}


	protected NetGameRole(Image image, int frameWidth, int frameHeight, Game game) {
		super(image, frameWidth, frameHeight, game);
	}

	public void collisionCheck(int toward) {
	}

	public void pickupTool(int toolType) {
		// Tool codes come in groups of three: codes 1 to 3 give case 0, 4 to 6 give case 1, and so
		// on; code 8 gives (8 - 1) / 3 = 2, a power step capped at 6.
		switch ((toolType - 1) / 3) {
		case 0:
			if(speed<6)
				speed++;
			break;
		case 1:
			speed=6;	
			break;
			
		case 2:
			if(power<6)
				power++;
			break;
		
		case 3:
			this.increaseBomb();
			break;
			
		case 4:
			power=6;
			break;
			
		case 5:
			bombNums=9;
			break;
		}
		game.map.getToolLayer().setCell(getCol(), getRow(), 0);
	}

	public void setBomb(int row, int col) {
		// 16 marks a bomb on the feature layer
		if (!isAlive||!isCanOperate || bombNums == 0
				|| game.map.hasFeature(row, col, 16)) {
			return;
		}
		// The key is row * 10 followed by col as text, so row 1, col 2 gives "102".
		String key = new StringBuffer().append(
				(row * 10)).append(col).toString();
		game.bombTable.put(key,
				new PlayerBomb(game, this));
		game.map.removeFeature(row, col, 1);
		game.map.addFeature(row, col, 16);
		bombNums--;
	}

	public void updateRole() {
		if (characterClock < 10000) {
			characterClock++;
		} else {
			characterClock = 100;
		}
		if (isAlive) {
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
		} else {
			isCanOperate = false;
			if (deadTime > 20) {
				deadTime =100;
				this.setVisible(false);
			} else {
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

}

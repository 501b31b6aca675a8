/*
 * Ticks a player bomb: for 60 ticks it swells, cycling its cell through 41, 43 and 42 every 10
 * ticks, then it explodes and later clears.
 */
package Game;

public class PlayerBomb extends Bomb{
	
	public PlayerBomb(Game game, Role role) {
		super(game, role);
		
	}

	public void update(){
		swellClock++;	
		if(swellClock>60){
			status=1;
		}	
		if (status == 0 && swellClock % 10 == 0) {
			bombLayer.setCell(col, row, (bombLayer.getCell(col, row)) % 3 + 41);
		} else if (explodeClock >= 5) {
			clearExplode();
		} else if (status == 1) {
			explode();
		}
	}
	

}

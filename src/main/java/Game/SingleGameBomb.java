/*
 * Runs a placed bomb's countdown once per update call, marking the map cells its blast would
 * reach, then exploding and clearing those marks. update drives everything: it marks feature 32
 * cells on early ticks, from tick 56 also marks feature 128 cells and spreads those marks to the
 * nearest bomb in each direction through bombTable, and after tick 60 sets status to 1 so explode
 * runs. The marks are removed only once explodeClock reaches 5, so each mark method and its remove
 * method must see the same power and position.
 */
package Game;

public class SingleGameBomb extends Bomb {
	
	public SingleGameBomb(Game game, Role role){
		super(game, role);
	}
	public void update(){	
		// swellClock counts update calls, so the thresholds below read it as ticks since the bomb
		// was placed.
		swellClock++;
		if(swellClock >= 1 && swellClock <= 60){			
			AddDangerArea(); 		
		}	
		// From tick 56 onward the extended marks and chained marks are reapplied every tick,
		// giving four ticks of warning before status turns 1 after tick 60.
		if(swellClock >=60 - 4){
			AddExtDangerArea(); 
			addLinkedDanger();
		}
		if(swellClock > 60){
			status=1;
		}
		if(status==0&&swellClock%10==0){
			// Every tenth tick before the explosion the tile cycles among 41, 42 and 43: a cell of
			// 41 gives 41%3+41 = 43, 43 gives 42, and 42 gives 41.
			bombLayer.setCell(col, row, bombLayer.getCell(col, row)%3+41);
		}else{
			// Once explodeClock reaches 5 the blast graphics and both kinds of marks are cleared,
			// and update returns before explode can run again.
			if(explodeClock>=5){
				clearExplode();
				removeDangerArea();
				removeExtDangerArea();
				return;
			}				
			if(status==1)
				explode();
		}				
	}
	
	
	
	
	/**
	 * 把炸弹附近的一些区域设为危险区域
	 */
	public void AddDangerArea(){
		game.map.addFeature(row, col, 32);
		
		// Each ray goes out up to power cells and stops at the first cell without feature 1.
		// setBomb removes feature 1 from a bomb cell, so rays end before another bomb. Cells past
		// the map edge are skipped but do not end the loop.
		for(int i=1;i<=power;i++){
			if(col+i<game.map.mapCols){
				if(!game.map.hasFeature(row, col+i, 1))
					break;
				game.map.addFeature(row, col+i, 32);
			}	
		}
		for(int i=1;i<=power;i++){
			if(col-i>=0){
				if(!game.map.hasFeature(row, col-i, 1))
					break;
				game.map.addFeature(row, col-i, 32);
			}
		}
		for(int i=1;i<=power;i++){
			if(row-i>=0){
				if(!game.map.hasFeature(row-i, col, 1))
					break;
				game.map.addFeature(row-i, col, 32);
			}				
		}	
		for(int i=1;i<=power;i++){
			if(row+i<game.map.mapRows){
				// return here acts like break in the other rays, since this is the last ray.
				if(!game.map.hasFeature(row+i, col, 1))
					return;
				game.map.addFeature(row+i, col, 32);
			}					
		}
	}
	/**
	 * 把炸弹附近的一些区域设为扩展危险区域
	 */
	public void AddExtDangerArea(){
		// Same ray walk as AddDangerArea but with feature 128; linkedBomb also calls it on
		// neighbouring bombs so their reach is marked early.
		game.map.addFeature(row, col, 128);

		for(int i=1;i<=power;i++){
			if(col+i<game.map.mapCols){
				if(!game.map.hasFeature(row, col+i, 1))
					break;
				game.map.addFeature(row, col+i, 128);
			}	
		}
		for(int i=1;i<=power;i++){
			if(col-i>=0){
				if(!game.map.hasFeature(row, col-i, 1))
					break;
				game.map.addFeature(row, col-i, 128);
			}
		}
		for(int i=1;i<=power;i++){
			if(row-i>=0){
				if(!game.map.hasFeature(row-i, col, 1))
					break;
				game.map.addFeature(row-i, col, 128);
			}				
		}	
		for(int i=1;i<=power;i++){
			if(row+i<game.map.mapRows){
				if(!game.map.hasFeature(row+i, col, 1))
					return;
				game.map.addFeature(row+i, col, 128);
			}					
		}
	}
	
	/**
	 * 根据炸弹位置和爆炸范围，去除危险区域
	 */
	public void removeDangerArea(){
		// Clears every in-bounds cell within power without the feature 1 stop, so it reaches at
		// least every cell AddDangerArea marked.
		game.map.removeFeature(row, col, 32);
		for(int i=1;i<=power;i++){
			if(col+i<game.map.mapCols)
				game.map.removeFeature(row, col+i, 32);
		}
		for(int i=1;i<=power;i++){
			if(col-i>=0)
				game.map.removeFeature(row, col-i, 32);
		}
		for(int i=1;i<=power;i++){
			if(row-i>=0)
				game.map.removeFeature(row-i, col, 32);
		}				
		for(int i=1;i<=power;i++){
			if(row+i<game.map.mapRows)
				game.map.removeFeature(row+i, col, 32);
		}				
	}	

	/**
	 * 去除扩展危险区域设定
	 */
	public void removeExtDangerArea(){
		// Mirrors removeDangerArea for feature 128, covering every cell AddExtDangerArea could
		// have marked.
		game.map.removeFeature(row, col, 128);
		for(int i=1;i<=power;i++){
			if(col+i<game.map.mapCols)
				game.map.removeFeature(row, col+i, 128);
		}
		for(int i=1;i<=power;i++){
			if(col-i>=0)
				game.map.removeFeature(row, col-i, 128);
		}
		for(int i=1;i<=power;i++){
			if(row-i>=0)
				game.map.removeFeature(row-i, col, 128);
		}				
		for(int i=1;i<=power;i++){
			if(row+i<game.map.mapRows)
				game.map.removeFeature(row+i, col, 128);
		}				
	}	
	/**
	 * 在每个方向的爆炸范围内找到的第一个炸弹，也为其设置扩展危险区域
	 */
	private void addLinkedDanger(){
		//从右边遍历
		for(int i=1;i<=power;i++){
			// Unlike the danger rays, this scan does not stop at cells lacking feature 1; it looks
			// for feature 16 anywhere within power and handles only the nearest one.
			if(col+i<game.map.mapCols){
				if(game.map.hasFeature(row, col+i, 16)){
					linkedBomb(row, col+i);
					break;
				}
			}	
		}
		//从左边遍历
		for(int i=1;i<=power;i++){
			if(col-i>=0){
				if(game.map.hasFeature(row, col-i, 16)){
					linkedBomb(row, col-i);
					break;}
			}
		}
		//从上边遍历
		for(int i=1;i<=power;i++){
			if(row-i>=0){
				//爆炸点可以影响到的炸弹
				if(game.map.hasFeature(row-i, col, 16)){
					linkedBomb(row-i,col);
					break;
				}
			}				
		}	
		//从下边遍历
		for(int i=1;i<=power;i++){
			if(row+i<game.map.mapRows){
				if(game.map.hasFeature(row+i, col, 16)){
					linkedBomb(row+i,col);
					break;
			}					
		}
	}
		
		
	}
	
	private void linkedBomb(int row,int col){
		// The key joins row*10 and col as text, as setBomb builds it: row 3, col 12 gives "30" +
		// "12" = "3012".
		String key=row*10+""+col;
		// The cast throws ClassCastException for any other Bomb type in the table; a missing key
		// gives null and nothing is marked.
		SingleGameBomb bomb=(SingleGameBomb)game.bombTable.get(key);
		if(bomb!=null)
			bomb.AddExtDangerArea();		
	}	
	
}

/*
 * Runs a single-player stage: the hero spawns at born place 0 and one to three NPCs at the
 * following born places, and each tick updates the hero, then the enemies.
 */
package Game;

import java.util.Vector;

import unnamed.DreamBubbleMidlet;

public class SingleGame  extends Game {
		protected Vector enemies;
		protected int heroType=0;
		protected int grade=0;
		/**
		 * 
		 * @param dreamBubbleMidlet 游戏主类
		 * @param heroType 角色类型
		 * @param grade  游戏关数
		 */
		public SingleGame( DreamBubbleMidlet dreamBubbleMidlet,int heroType,int grade) {
			super( dreamBubbleMidlet);
			this.heroType=heroType;
			this.grade=grade;
		

		}
		
		public void loadPlayer(){
			player=SingleGameRole.createSingleGameRole(this,this.heroType, bornPlace[0][0], bornPlace[0][1]);
			gameLayerManager.append(player);
			enemies = new Vector();
			int npcNumber=1;
			// Grades 0, 1 and 2 give 1, 2 and 3 NPCs; any other grade keeps 1.
			switch(grade){
			case 0:
				npcNumber=1;
				break;
			case 1:
				npcNumber=2;
				break;
			case 2:
				npcNumber=3;
				break;
			}
			for(int i=1;i<=npcNumber;i++){
				NPC npc=NPC.createNPC(this,bornPlace[i][0],bornPlace[i][1]);
				enemies.addElement(npc);
				gameLayerManager.append(npc);
			}
		}
		
		public void playerUpdate(){
			player.updateRole();
			// deadTime equals 21 for exactly one tick, after the update that raises it from 20;
			// the next update sets it to 100, so the stage change fires once.
			if(player.deadTime==21){
				preStage();
			}else{
			enemyUpdate();
			}
		}
		
		public void enemyUpdate(){
			
			// An enemy leaves the list when it has died, so the enemies are walked in a copy.
			NPC[] all = new NPC[enemies.size()];
			enemies.copyInto(all);
			for (int i = 0; i < all.length; i++) {
				NPC npc = all[i];
				npc.updateRole();
				if(npc.deadTime==21){
					npc.setVisible(false);
					enemies.removeElement(npc);
					System.out.println(npc.deadTime);
					npc=null;
					if(enemies.isEmpty()){
						nextStage();
					}
				}
			}
			return;
		}
	

}

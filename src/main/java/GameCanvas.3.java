import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameLoopCanvas {   //主游戏界面
	public Image bgImage = null;  //地图第一层图像
	private boolean bonusActive = false;  //连击状态
	private boolean busy = false;  //处于推箱子动画状态
	private boolean pushing = false;
	private boolean cleared = false;
	private boolean busy2 = false;
	public boolean fixedFlags = false;
	
	//变量声明
	public int selectedIndex = 0;  //选择物品栏物品
	public static int screenWidth = 128;  //屏幕宽度
	private int frameDelay2 = 60;  //帧延迟2
	
	public int delay = 0;
	public Display display;  //MIDlet用于管理和控制用户界面
	public int currentStep = -1;  //当前推箱子的步骤编号
	private int cooldown = 0; 
	private int animStep = -1;  //存储当前动画速度或状态
	private boolean firstFrame = true; //标记当前是否是动画的第一帧
	
	
	private Image menuImage = null;  
	public int[] spriteIds;  //存储精灵id
	public int[] cellFlags;  //格子标志
	public AnimSprite[] actors;  //存储在地图上的角色
	public int[] boardSize = new int[2];  //地图长宽
	public AnimSprite hero;  //主角
	public AnimSprite dart = null;  
	public static byte currentMode;  //游戏状态
	public int[] columnIndex;
	public static int counter;
	public int stage = 1;  //关卡选择
	public boolean fireHeld = false;
	
	public int levelId = -1;  //当前关卡编号
	public int[] columnHints;
	public int hitIndex = -1;
	public int lastCol = -1;
	public int lastCol2 = -1;
	public int keyIndex = -1;
	public byte[] activeData = null;  //当前使用的数据
	public Vector messageQueue = new Vector();  //信息传递队列
	public int baseX = -1;  //基准
	public int actionIndex = -1;  //存储动作索引
	public int hoveredCell = -1;  //当前选中的草格
	public int cachedIndex = -1;
	
	public int lives = 0; //生命
	public byte[][] mapData;
	public byte[][] tileData;
	public int[][] gridValues;
	public int[][] frameTable;
	public int[][] collisionMap;
	public int[][] animTable;
	public int[][] cellIds;
	public int[][] cellAnim;
	public String[][] labelGrid;
	public int lineIndex = -1;
	public int exitIndex = -1;
	public int keyIndex2 = -1;
	public int difficulty = 1; //难度
	public String[] labels;
	public int[][] animRules;
	public int[][] gridLinks;
	public int[] itemCounts;
	public int[][] cellCosts;
	public byte[][] cellNotes;
	public int cameraX = 0;
	private int queuePos;
	
	

	
	

	public final void loadStage(int levelNum) {  //第几关
		Vector typeList = new Vector();  //存储类型
		System.gc();
		// Reads stageN.bin, e.g. stage3.bin. The sections follow in a fixed order: typed value
		// lists, layers, data tables, then scripts. Every read must stay in that order, because
		// each section starts where the previous one ended.
		InputStream inputStream = this.openResource(new String(new StringBuffer("stage").append(levelNum).append(".bin").toString()));  //打开文件stageN.bin
		DataInputStream utf8Reader = new DataInputStream(inputStream);
		
		byte count = this.readByte(inputStream);
		this.refresh();
		
		for(int idx = 0; idx < count; idx++) {
			byte typeId;
			// Type 1 is a list of strings and type 0 is a list of unsigned bytes. Any other type
			// adds nothing to typeList, which shifts the position of every later list.
			if((typeId = this.readByte(inputStream)) == 1) {
				byte len = this.readByte(inputStream);  
				String[] str = new String[len];  //字符串数组
				for(int itr = 0; itr < len; itr++) {
					str[itr] = this.readString(utf8Reader);  //读取字符串
				}
				typeList.addElement(str);  //加入列表
			}
			if(typeId == 0) {
				byte len = this.readByte(inputStream);
				int[] intArr = new int[len];
				byte[] dataBytes = new byte[len];
				this.readBytes(inputStream, dataBytes, 0, dataBytes.length);  //读到数组
				
				for(int i = 0; i < dataBytes.length; i++) {
					// Bytes are stored unsigned, so -56 becomes 200. Lists of type 0 therefore
					// hold values from 0 to 255.
					if(dataBytes[i] < 0) {
						intArr[i] = dataBytes[i] + 256;  //补码
					}else {
						intArr[i] = dataBytes[i];
					}
				}
				typeList.addElement(intArr);
			}
		}
		System.gc();
		this.refresh();
		byte byte0 = this.readByte(inputStream);
		this.cellNotes = new byte[byte0][];
		this.mapData = new byte[byte0][];
		for(int i = 0; i < byte0; i++) {  //每一层
			byte len1;
			int[] typeIdx = new int[len1 = this.readByte(inputStream)];
			for(int j = 0; j < len1; j++) {
				typeIdx[j] = this.readByte(inputStream);
			}
			byte len2 = this.readByte(inputStream);
			this.cellNotes[i] = new byte[len2];
			if(i == 0) {
				// Only layer 0 sizes columnHints. Every entry starts at -100.
				this.columnHints = new int[len2];
				for(int k = 0; k < this.columnHints.length; k++) {
					this.columnHints[k] = -100;
				}
			}
			this.refresh();
			// Layer layout: [column count, one type index per column, then len2 rows of column
			// values]. For example, 3 columns and 4 rows give 3*(4+1)+1 = 16 bytes.
			this.mapData[i] = new byte[ len1 * (len2 + 1) + 1];
			this.mapData[i][0] = (byte)len1;
			int[][] tables = new int[len1][];
			
			for(int m = 0; m < len1; m++) {
				this.mapData[i][m + 1] = (byte)typeIdx[m];  //每个for循环只存一个数据
				tables[m] = (int[])typeList.elementAt(typeIdx[m]);
			}
			
			for(int k = len1 + 1; k < this.mapData[i].length; k+= len1) {
				for(int m = 0; m < len1; m++) {
					// Each raw byte is an index into that column's typed list. The looked-up value
					// is cast back to byte, so a value of 128 to 255 is stored negative.
					this.mapData[i][k + m] = (byte)tables[m][this.readByte(inputStream)];
				}
			}
		}
		System.gc();
		this.refresh();
		byte tableCount = this.readByte(inputStream);
		for(int i = 0; i < tableCount; i++) {  //每张数据表
			byte cols;
			int[] header = new int[cols = this.readByte(inputStream)];
			byte[] headerBytes = new byte[cols];
			this.readBytes(inputStream, headerBytes, 0, headerBytes.length);
			for(int j = 0; j < cols; j++) {
				header[j] = headerBytes[j];
			}
			byte rows;
			if((rows = this.readByte(inputStream)) != 0) {  //按表编号分配存储
				switch(i) {
				case 0:
					this.gridValues = new int[rows][];
					break;
				case 1:
					this.frameTable = new int[rows][];
					break;
				case 2:
					this.collisionMap = new int[rows][];
					break;
				case 3:
					this.animTable = new int[rows][];
					break;
				case 4:
					this.cellIds = new int[rows][];
					break;
				case 6:
					this.cellAnim = new int[rows][];
					break;
				case 7:
					this.labelGrid = new String[rows][];
					break;
				case 8:
					this.animRules = new int[rows][];
					break;
				case 9:
					this.gridLinks = new int[rows][];
					break;
				case 10:
					this.itemCounts = new int[rows];
					break;
				case 14:
					this.cellCosts = new int[rows][];
					break;
				case 15:
					this.labels = new String[rows];
					break;
				default:
					break;
				}
			}
			// Rows are read even for table numbers that are not stored here, such as 5 or 11. This
			// keeps the stream aligned for the tables that follow.
			int[] table;
			(table = new int[cols * (rows + 1) + 1])[0] = cols;
			for(int j = 0; j < cols; j++) {
				table[j + 1] = header[j];
			}
			int row = 0;
			for(int k = cols + 1; k < table.length; k += cols) {
				// Row bytes stay signed, so each index into a typed list must be between 0 and
				// 127.
				byte[] rowBytes = new byte[cols];
				this.readBytes(inputStream, rowBytes, 0, rowBytes.length);
				for(int m = 0; m < cols; m++) {
					table[k + m] = rowBytes[m];
				}
				switch(i) {
				case 0:
					this.gridValues[row] = new int[3];
					// Data tables refer to typed lists by their position in the file (11, 0, 1,
					// ...). Adding, removing or reordering a list in the file shifts every one of
					// these lookups.
					this.gridValues[row][0] = ((int[])typeList.elementAt(11))[table[k]];
					this.gridValues[row][1] = ((int[])typeList.elementAt(0))[table[k + 1]];
					this.gridValues[row][2] = ((int[])typeList.elementAt(1))[table[k + 2]];
					break;
				case 1:
					this.frameTable[row] = new int[3];
					this.frameTable[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.frameTable[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					this.frameTable[row][2] = ((int[])typeList.elementAt(6))[table[k + 2]];
					break;
				case 2:
					this.collisionMap[row] = new int[2];
					this.collisionMap[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.collisionMap[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					break;
				case 3:
					this.animTable[row] = new int[2];
					this.animTable[row][0] = ((int[])typeList.elementAt(0))[table[k]];
					this.animTable[row][1] = ((int[])typeList.elementAt(12))[table[k + 1]];
					break;
				case 4:
					this.cellIds[row] = new int[5];
					this.cellIds[row][0] = ((int[])typeList.elementAt(9))[table[k]];
					this.cellIds[row][1] = ((int[])typeList.elementAt(15))[table[k + 1]];
					this.cellIds[row][2] = ((int[])typeList.elementAt(10))[table[k + 2]];
					this.cellIds[row][3] = ((int[])typeList.elementAt(10))[table[k + 3]];
					this.cellIds[row][4] = ((int[])typeList.elementAt(16))[table[k + 4]];
					break;
				case 6:
					this.refresh();
					this.cellAnim[row] = new int[7];
					this.cellAnim[row][0] = ((int[])typeList.elementAt(17))[table[k]];
					this.cellAnim[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					this.cellAnim[row][2] = ((int[])typeList.elementAt(10))[table[k + 2]];
					this.cellAnim[row][3] = ((int[])typeList.elementAt(3))[table[k + 3]];
					// Columns 4 to 6 are filled only when column 0 is neither 0 nor 1. Otherwise
					// they stay 0, and unmatched codes in the two switches below also leave 0.
					if(this.cellAnim[row][0] != 0 && this.cellAnim[row][0] != 1) {
						switch(((int[])typeList.elementAt(20))[table[k + 4]]) {
						case 1:
							this.cellAnim[row][4] = 1;
							break;
						case 2:
							this.cellAnim[row][4] = 2;
							break;
						default:
							break;
						}
						switch(((int[])typeList.elementAt(21))[table[k + 5]]) {
						case 1:
							this.cellAnim[row][5] = 6;
							break;
						case 3:
							this.cellAnim[row][5] = 5;
							break;
						default:
							break;
						}
						// Scaled by 16, so a stored 3 becomes 48.
						this.cellAnim[row][6] = ((int[])typeList.elementAt(22))[table[k + 6]] * 16;
					}
					break;
				case 7:
					this.labelGrid[row] = new String[2];
					this.labelGrid[row][0] = String.valueOf(((int[])typeList.elementAt(17))[table[k]]);
					this.labelGrid[row][1] = ((String[])typeList.elementAt(2))[table[k + 1]];
					break;
				case 8:
					this.animRules[row] = new int[2];
					this.animRules[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.animRules[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					break;
				case 9:
					this.gridLinks[row] = new int[4];
					this.gridLinks[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.gridLinks[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					// The last two link values are always 6 and are not read from the file.
					this.gridLinks[row][2] = 6;
					this.gridLinks[row][3] = 6;
					break;
				case 10:
					this.itemCounts[row] = ((int[])typeList.elementAt(18))[table[k]];
					break;
				case 14:
					this.cellCosts[row] = new int[4];
					this.cellCosts[row][0] = ((int[])typeList.elementAt(17))[table[k]];
					// Scaled by 4, so a stored 5 becomes 20.
					this.cellCosts[row][1] = ((int[])typeList.elementAt(4))[table[k + 1]] * 4;
					this.cellCosts[row][2] = ((int[])typeList.elementAt(3))[table[k + 2]];
					this.cellCosts[row][3] = ((int[])typeList.elementAt(5))[table[k + 3]];
					break;
				case 15:
					this.labels[row] = ((String[])typeList.elementAt(19))[table[k]];
					break;
				default:
					break;
				}
				row++;
			}
		}
		System.gc();
		this.refresh();
		byte byte1 = this.readByte(inputStream);
		// -1 marks a layer slot that has no script. This fill must run before the script section,
		// which overwrites only the slots it names.
		for(int i = 0; i < byte0; i++) {
			for(int j = 0; j < this.cellNotes[i].length; j++) {
				this.cellNotes[i][j] = -1;
			}
		}
		
		this.tileData = new byte[byte1][];		
		for(byte byte2 = 0; byte2 < byte1; byte2++) {  //共byte1个地图
			int[] pos;
			(pos = new int[2])[0] = this.readByte(inputStream);  //layer
			pos[1] = this.readByte(inputStream);  //pos
			// Maps layer and slot to a script number, so scripts cannot be numbered above 127.
			this.cellNotes[pos[0]][pos[1]] = byte2;  //标记当前layer->pos下标编号
			byte byte4 = this.readByte(inputStream);  //地图大小
			// A script holds byte4 * 2 bytes.
			this.tileData[byte2] = new byte[byte4 * 2];
			this.readBytes(inputStream, this.tileData[byte2], 0, this.tileData[byte2].length);
		}
	
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	public final void tickPhase() {  //状态切换
		if(currentMode == 5) queueTiles();
		if(currentMode == 6) runScript();
		
	}
	
	public final int queueTiles() {  //加入动画
		int count = 0;
		byte[] a = null;
		byte[] b = null;
		byte[] c = null;
		byte[] d = null;
		byte[] e = null;
		
		// This path queues only the script in layer 4, slot 0. It skips hit and free-actor checks,
		// and it returns 0 even though the state changes.
		if(this.consumeReady()) {
			byte byte0 = this.cellNotes[4][0];
			byte[] script = this.tileData[byte0];
			this.messageQueue.addElement(script);
			this.setState((byte)6);
		}else {
			if(this.matchFirstScript()) {
				byte byte0 = this.cellNotes[0][this.levelId];
				a = this.tileData[byte0];
				// Each bit marks one matched script. Scripts are queued below in bit order, from
				// layer 0 up to layer 5.
				count |= 1;  //0001
			}
			if(this.matchSecondScript()) {
				byte byte1 = this.cellNotes[1][this.hitIndex];
				b = this.tileData[byte1];
				count |= 2;  //0010
			}
			if(this.checkHeroNearby()) {
				byte byte2 = this.cellNotes[2][this.lastCol];
				c = this.tileData[byte2];
				count |= 4;  //0100
			}
			if(this.checkSymmetricTiles()) {
				byte byte3 = this.cellNotes[3][this.lastCol2];
				d = this.tileData[byte3];
				count |= 8;  //1000
			}
			if(this.checkHeroMove()) {
				byte byte4 = this.cellNotes[5][this.keyIndex];
				e = this.tileData[byte4];
				count |= 16;  //10000
			}
			int sprId;
			// findTargetSprite returns 0 or 1 when a hero is hit, and an actor index when an enemy
			// is hit. That is why the result is compared against hero.
			if((sprId = this.findTargetSprite()) != -1) {  //英雄攻击精灵
				if(this.actors[sprId] == this.hero) {  //被攻击英雄
					this.decrementHealth(sprId);  //生命--
					this.hero.enabled = true;
					this.busy2 = true;
					this.cleared = true;
					this.busy = false;
					this.pushing = false;
					this.bonusActive = false;
					
				}else {
					this.decrementHealth(sprId);
					this.actors[sprId].setMotion(16 + this.actors[sprId].state, 1);
					this.actors[sprId].enabled = false;
				}
			}
			
			// Only the first actor whose cellFlags entry is 0 is handled on each call. Actors 0
			// and 1 end the stage; any other actor is hidden and removed.
			if((sprId = this.findFreeSprite()) != -1) {  //找到空闲的精灵
				if(sprId == 0 || sprId == 1) {
					this.actors[sprId].setMotion(16, 1);  //固定状态为16，方向为1
					this.setState((byte)11);
					this.stage = 1;
					this.stopTrack();
					this.playTrack(2, false, frameDelay2);					
				}else {
					this.actors[sprId].visible = false;
					this.removePiece(sprId);  //自动删除精灵
				}
			}
			
			if(count != 0) {
				if((count & 1) == 1) {
					this.messageQueue.addElement(a);
				}
				if((count & 2) == 2) {
					this.messageQueue.addElement(b);
				}
				if((count & 4) == 4) {
					this.messageQueue.addElement(c);
				}
				if((count & 8) == 8) {
					this.messageQueue.addElement(d);
				}
				if((count & 16) == 16) {
					this.messageQueue.addElement(e);
				}
				this.setState((byte)6);  //播放动画的状态
			}
		}
		return count;
	}
	
	private int findFreeSprite() {
		if(this.actors == null) {
			return -1;
		}else {
			// cellFlags must be at least as long as actors.
			for(int i = 0; i < this.actors.length; i++) {
				if(this.cellFlags[i] == 0) {  //未被激活状态
					return i;
				}
			}
			return -1;
		}
	}
	
	private int findTargetSprite() {
			//id>40 -> player 检测有无id大于40的精灵碰到玩家
			//dart -> enemy 检测飞镖有无击中id为2~40的敌人
			//enemy -> player 检测有无id为2~40的敌人碰到玩家
		if(this.cooldown != 0) {  //还处于CD不能进行击中判定
			return -1;
		}else if(this.dart != null && this.actors != null) {
			for(int idx = 0; idx < this.actors.length; idx++) {
				if(this.spriteIds[idx] > 40) {
					// When actors[1].anchorX is -1, both heroes are tested. Otherwise only actor 0
					// is tested.
					if(this.actors[1].anchorX == -1) {  //检测前两个角色
						
						for(int hitIndex = 0; hitIndex < 2; hitIndex++) {   //不同hitIndex代表攻击不同英雄
							// The hit box is inclusive, ±4 on each axis. An actor at x=20 hits
							// anything from 16 to 24.
							if(this.actors[hitIndex].x >= this.actors[idx].x - 4 
									&& this.actors[hitIndex].x <= this.actors[idx].x + 4
										&& this.actors[hitIndex].y >= this.actors[idx].y - 4
											&& this.actors[hitIndex].y <= this.actors[idx].y + 4 && this.actors[idx].visible) {
								this.cooldown = 30;  //CD
								// Actors with ids above 40 are hidden after one contact. Enemies
								// with ids 2 to 40 stay visible.
								this.actors[idx].visible = false;  //伤害完毕
								return hitIndex;
							}
						}
					}else if(this.actors[0].x >= this.actors[idx].x - 4 
							&& this.actors[0].x <= this.actors[idx].x + 4
								&& this.actors[0].y >= this.actors[idx].y - 4
									&& this.actors[0].y <= this.actors[idx].y + 4 && this.actors[idx].visible) {
						this.cooldown = 30;
						this.actors[idx].visible = false;
						return 0;
					}
				}else if(this.spriteIds[idx] != 0 && this.spriteIds[idx] != 1 && this.spriteIds[idx] > 1 && this.spriteIds[idx] <= 40) {  //id 2~40
					// The dart's vertical range is only y-4 to y, so the dart must be at or above
					// the enemy. The dart check runs before the enemy's contact with a hero.
					if(this.dart.x >= this.actors[idx].x - 4 
							&& this.dart.x <= this.actors[idx].x + 4
								&& this.dart.y >= this.actors[idx].y - 4
									&& this.dart.y <= this.actors[idx].y && this.dart.visible) {
						this.cooldown = 10;  //CD
						this.dart.visible = false;
						return idx;  //攻击的敌人
					}
					if(this.actors[1].anchorX == -1) {  //检测前两个角色
						for(int hitIndex = 0; hitIndex < 2; hitIndex++) {   //不同hitIndex代表攻击不同英雄
							if(this.actors[hitIndex].x >= this.actors[idx].x - 4 
									&& this.actors[hitIndex].x <= this.actors[idx].x + 4
										&& this.actors[hitIndex].y >= this.actors[idx].y - 4
											&& this.actors[hitIndex].y <= this.actors[idx].y + 4) {
								this.cooldown = 30;
								return hitIndex;
							}
						}
					}else if(this.actors[0].x >= this.actors[idx].x - 4 
							&& this.actors[0].x <= this.actors[idx].x + 4
								&& this.actors[0].y >= this.actors[idx].y - 4
									&& this.actors[0].y <= this.actors[idx].y + 4) {
						this.cooldown = 30;
						return 0;
					}
				}
			}
			return -1;
		}else {
			return -1;
		}
	}
	
	public final void runScript() {
		
		if(this.messageQueue == null) {
			return;
		}
		// baseX of -1 means no script is loaded. Each step of a script starts with a pair of
		// bytes: an action code and a cell.
		if(this.baseX == -1) {
			if(this.queuePos < this.messageQueue.size()) {  //执行队列动画
				
				this.activeData = (byte[])this.messageQueue.elementAt(this.queuePos);
				this.queuePos++;
				this.baseX = 0;
				if(this.actionIndex == -1) {
					this.actionIndex = (int)this.activeData[this.baseX];
					this.hoveredCell = (int)this.activeData[this.baseX + 1];
					this.baseX += 2;
				}
			}else {  //动画结束
				this.messageQueue.removeAllElements();
				this.queuePos = 0;
				this.currentMode = 5;  //回到状态5
				return;
			}
		}else {  //正在播放动画
			// The next script is loaded only after the current one is used up and animStep is back
			// at -1, so an unfinished animation holds back the queue.
			if(this.animStep == -1 && this.baseX >= this.activeData.length) {  //动画播放完毕
				if(this.queuePos < this.messageQueue.size()) {
					this.activeData = (byte[])this.messageQueue.elementAt(this.queuePos);
					this.queuePos++;
					this.actionIndex = -1;
					this.baseX = 0;
				}else {  //队列中没有动画了
					// When the queue runs out, it is cleared and all cursors are reset before
					// returning to mode 5.
					this.messageQueue.removeAllElements();  //清空队列
					this.queuePos = 0;
					this.baseX = -1;
					this.actionIndex = -1;
					this.hoveredCell = -1;
					this.currentMode = 5;
					return;
				}
			}
			if(this.actionIndex == -1) {
				this.actionIndex = (int)this.activeData[this.baseX];
				this.hoveredCell = (int)this.activeData[this.baseX + 1];
				this.baseX += 2;
			}
		}
		
		// Actions 5, 11 and 13 return without moving baseX.
		switch(this.actionIndex) {
		case 0:
			this.applyByteWrite();
			return;
			
		case 1:
			this.applyTileWrite();
			return;
		
		case 2:
			this.moveHero();
			return;
			
		case 3:
			this.adjustCount();
			return;
		
		case 4:
			this.applySpawn();
			return;
		
		case 5:
			return;
			
		case 6:
			this.spawnActor();  //在当前格子生成怪物或别的东西
			return;
			
		case 7:
			this.layoutText();
			return;
		
		case 8:
			this.runHealStep();
			return;
			
		case 9:
			this.runPushStep();
			return;
			
		case 10:
			this.runTurnStep();
			return;
			
		case 11:
			
			return;
			
		case 12:
			this.runResetStep();
			return;
		
		case 13:
			
			return;
		
		case 14:
			this.runHeroTurn();
			return;
		
		case 15:
			this.resetState();
		
		}
		
		
		
		
	}
	
}

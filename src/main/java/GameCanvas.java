/*
 * Runs a tile-based gem-collecting game on a fixed 240x240 MIDP canvas, with a 35x35 board that
 * wraps at every edge. A dedicated thread runs run() about every 100 ms: it advances the logic for
 * the current gameState, repaints synchronously, then applies any queued command or key. paint()
 * draws the screen for that state and also changes gameState for one-shot screens, the intro
 * animation, player death and day clearing. The UI callbacks (keyPressed, commandAction,
 * pointerPressed) only record input, and the game thread acts on it, so the board, playerData,
 * chasers and bombs arrays are changed only on that thread. Those arrays and the images come from
 * initArrays, which the logo step runs before any day can start. The highest day reached is kept
 * as a short in record 1 of a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class GameCanvas extends Canvas implements Runnable,CommandListener{
    private Aden midlet;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * The main loop keeps running only while this field still refers to the running thread, so a
	 * null or a new thread here ends the current loop after its tick.
	 */
	private volatile Thread gameThread;
	/**
	 * Open only inside loadProgress, saveProgress and createSaveRecord; each of them closes it and
	 * sets it back to null.
	 */
	private RecordStore rs;
	/**
	 * Sprite table indexed by image number. It is filled by loadImages, and paint indexes it
	 * directly with numbers such as 17 for the shadow, 30 for a life icon, 36 to 45 for digits and
	 * 48 for the background.
	 */
	private Image[] imgP;
	private Random random = new Random();
	private Image title;
	private Image keyboardImage;
	private final String passText = "\u8FC7\u5173!";
	/**
	 * Indexed by dayIndex on the day banner. Eight entries cover days 0 to 7, and dayIndex 8 goes
	 * to the finale instead of another banner.
	 */
	private final String[] dayNames = {"\u7B2C\u4E00\u5929", "\u7B2C\u4E8C\u5929",
	"\u7B2C\u4E09\u5929", "\u7B2C\u56DB\u5929", "\u7B2C\u4E94\u5929", "\u7B2C\u516D\u5929",
	"\u7B2C\u4E03\u5929", "\u7B2C\u516B\u5929"};
	private final String failText = "\u54CE\uFF01\u5931\u8D25\u4E86";
	/**
	 * Negative key codes compared against the raw codes passed to keyPressed. Number keys are also
	 * matched by their character ('2', '4', '5', '6', '8') in handleKeyInput.
	 */
	public final static int KEY_LEFT_SOFT=-6;
	public final static int KEY_RIGHT_SOFT=-7;
	public final static int KEY_SPECIAL_A=-10;
	public final static int KEY_SPECIAL_B=-11;
	public final static int KEY_FIRE=-5;
	public final static int KEY_UP=-1;
	public final static int KEY_DOWN=-2;
	public final static int KEY_LEFT=-3;
	public final static int KEY_RIGHT=-4;
	
	/**
	 * Fixed logical size used for all layout, independent of the real display size.
	 */
	final int canvasHeight=240, canvasWidth=240;
    /**
     * The 176-pixel play area leaves a 64-pixel column on the right for the keypad image, and
     * touch group 1 maps that column to keys.
     */
    private final int playAreaWidth=176, playAreaHeight=240, menuWidth=80, menuHeight=110, boardDayLimit=25;
    /**
     * Values of gameState. The intro (0), the pause menu (25) and case 6 are written as literals
     * elsewhere. chaseInterval, mixed in here, is the number of ticks between chaser steps.
     */
    private final int introEndStateId=36,
    				  introStateId=35,
    				  creditsEndStateId=34,
    				  creditsStateId=33,
    				  splashEndStateId=32,
    				  splashStateId=31,
    				  mainMenuStateId=21,
    				  titleStateId=1,
    				  logoStateId=2,
    				  dayStartStateId=3,
    				  gameOverStateId=4,
    				  playStateId=5,
    				  soundStateId=6,
    				  chaseRange=15,
    				  resultsStateId=120,
    				  resultsEndStateId=121,
    				  scoreStateId=131,
    				  scoreEndStateId=132,
    				  loadingStateId=11,
    				  soundMenuStateId=111,
    				  dayClearStateId=7,
    				  bannerStateId=8,
    				  finaleStateId=9,
    				  finaleTextStateId=91,
    				  finaleEndStateId=92,
    				  finaleSceneStateId=93,
    				  chaseInterval=15,
    				  gemDropStateId=10;
    
    /**
     * Board cells hold 0 for empty, 1 for a wall, 2 or 3 for tiles that a finished explosion can
     * turn into gems, 4 to 6 for gems worth 1 to 3, and 7 for an extra life. Of these names, shown
     * code reads tileEmpty and tileWall as board values, and spriteOverlay and scoreBase as
     * numbers.
     */
    final int tileEmpty=0,
    		tileWall=1,
    		tileGemA=2,
    		tileGemB=3,
    		tileGemC=4,
    		tileGemD=5,
    		tileGemE=6,
    		tileGemF=5,
    		tileSpawnA=0,
    		tileSpawnB=1,
    		tileSpawnC=2,
    		tileSpawnD=3,
    		tileNoneA=0,
    		tileNoneB=1,
    		frameRowC=3,
    		frameRowD=10,
    		frameRowE=4,
    		frameRowF=6,
    		frameRowG=0,
    		frameRowH=8,
    		spriteBombFirst=24,
    		spriteBombLast=25,
    		spriteGem=27,
    		spriteChaser=28,
    		spriteWall=29,
    		spriteFlash=30,
    		spritePlayer=31,
    		spriteBombEnd=33,
    		chaserSpeedTicks=17,
    		stateMenuAlt=21,
    		bombPhaseCount=36,
    		scoreBase=46,
    		scoreDigitOffset=47,
    		boardSpriteOffset=48,
    		fallbackSpriteOffset=49,
    		frameRowI=54,
    		frameRowJ=55,
    		frameRowK=56,
    		spriteGemDrop=23,
    		spriteOverlay=58; 
    		
	private int[][] board; //存放整个棋盘的数据，0为空，1为墙，4到6为宝石，7为加命
	/**
	 * Layout: 0 x, 1 y, 2 lives (3 at day start and capped at 3 by pickups), 3 set while the
	 * player stands in a blast so one bomb costs at most one life, 4 facing (0 right, 1 up, 2
	 * left, 3 down), 5 invulnerable flag, 6 invulnerable ticks left (10 after a hit).
	 */
	private int[] playerData; //存放玩家的数据
	/**
	 * Five rows of x, y, carried gem value (0 for none) and direction. The direction is also the
	 * sprite number: 8 right, 9 up, 10 left, 11 down.
	 */
	private int[][] chasers; //存放追踪者的数据
	/**
	 * Ten slots of x, y, active flag, explosion phase 0 to 2, and two trigger flags. x is -1 for a
	 * free slot, and addBomb fills the first such slot. Index 4 is cleared after each phase so
	 * that chain reactions and player steps can tell a freshly triggered bomb apart.
	 */
	private int[][] bombs; //存放雷的数据
	/**
	 * Rows hold image index, left x and bottom y. Six rows are enough for the player plus the five
	 * chasers.
	 */
	private int[][] spriteQueue; //存放准备画出来的东西的数据
	private int spriteCount; //spriteQueue中的东西的个数
	/**
	 * Filled by sortSprites with spriteQueue indices in ascending bottom-y order, so sprites lower
	 * on screen are drawn later and overlap those above.
	 */
	private int[] drawOrder; //画图顺序存放所有物体的理想顺序
	private byte cheatIndex = 0;//输入正确秘诀的索引
	private int[] cheatCode = {KEY_LEFT, KEY_LEFT, KEY_RIGHT,
	KEY_RIGHT, KEY_UP, KEY_DOWN}; // 秘诀：左左右右上下，在主菜单输入后每天直接过关
	/**
	 * Player frame = playerFrames[lives][facing] + frameSet*4. Rows 0 to 3 are selected by
	 * playerData[2], which stays in 0..3. In tileFrames the row is frameSet and the column is
	 * board value - 1; the second row swaps values 2 and 3, so those tiles switch images on every
	 * animation flip.
	 */
	int[][] playerFrames = {
		{58, 59, 60, 61},
		{58, 59, 60, 61},
		{16, 1, 18, 19},
		{0, 1, 2, 3}
	}, tileFrames = {{24, 25, 26, 27, 28, 29, 30}, {24, 26, 25, 27, 28, 29, 30}};
	/**
	 * Ranges 0..2 and wraps on up/down; the value also comes from a touch, where a tap outside
	 * every region gives -1.
	 */
	private int pauseMenuSelection;
	/**
	 * 0 start a day, 1 stored results, 2 score screen, 3 quit. Left and right wrap within 0..3.
	 */
	private int mainMenuSelection;
	/**
	 * Tick counter for the day banner and the day-cleared message. Each one moves on after 16
	 * ticks.
	 */
	private int stateTimer;
	/**
	 * Holds a raw key code, a digit character from touch group 1, or a soft key code set by
	 * handleCommands.
	 */
	private int lastKey;
	private boolean keyHeld; //存放按键是否被按住
	private int keyHoldTicks; //按住按键时重复处理的间隔
	/**
	 * Set by the input callbacks and cleared by the loop after each tick, so one press is handled
	 * once even if the key is still held.
	 */
	private boolean keyPending;
	private boolean anyKeyPressed; //存放是否有任何按键被按
	/**
	 * Starts at 0, the intro animation, which paint() advances without any key.
	 */
	private int gameState;
	private int dayIndex; //第几天
	  /**
	   * Also gates the publisher logo. The intro resets it to 0 and then increments it to 1, the
	   * logo draws only at 1 and bumps it to 2, so the logo paints once.
	   */
	  int introFrame= 0; //初始化动画帧
	Image logoImage; //游戏的logo
	Image sloganImage; //游戏的口号
	private boolean soundOn = true; //声音开关
    // Level/tilemap data
    private final int boardCols = 35, boardRows = 35, startTileX = 17, startTileY = 17;
    //players startup tile.
    private int tileWidth=16, tileHeight=16;
    //size of tile.
    private int viewRadiusX = ((playAreaWidth-tileWidth)>>1)%tileWidth==0?((playAreaWidth-tileWidth)>>1)/tileWidth:((playAreaWidth-tileWidth)>>1)/tileWidth+1;
    /**
     * (240-16)>>1 = 112, and 112 % 16 == 0, so viewRadiusY = 7. That gives 11 visible columns and
     * 15 visible rows.
     */
    private int viewRadiusY = ((canvasHeight-tileHeight)>>1)%tileHeight==0?((canvasHeight-tileHeight)>>1)/tileHeight:((canvasHeight-tileHeight)>>1)/tileHeight+1;
  //Tile radius around player's tile, when allocating the width and height of possible viewable area of all tiles, in tile unit.
    //player is always at the center of the view
    private int viewCols=viewRadiusX*2+1,
		viewRows=viewRadiusY*2+1;//the allocated view cols and rows.
    /**
     * Both are 0 here because 11*16 = 176 and 15*16 = 240 fill the play area exactly.
     */
    private int viewOriginX =(playAreaWidth-tileWidth*viewCols)/2,
    	viewOriginY =(canvasHeight-tileHeight*viewRows)/2; //screen location that the view starts.
/**
 * 0 + 5*16 = 80 and 0 + 7*16 + 15 = 127: the player's bottom-left pixel. Every other sprite is
 * placed relative to it with wrapDelta.
 */
private int drawOriginX =viewOriginX +viewRadiusX *tileWidth,
	drawOriginY =viewOriginY +viewRadiusY *tileHeight+tileHeight-1; //screen location that the player object is drawn at
private int nextState;
/**
 * Highest day stored, read at day start and on the results screen. saveProgress writes only when a
 * larger day is given.
 */
private int savedDays;
private int collectedGems;
/**
 * Set to 30 + 10*dayIndex at day start: 30 on the first day and 100 on the eighth, which the HUD
 * handles as three digits.
 */
private int gemTarget;
/**
 * Flipped on every second play-state paint, through animToggle. It selects tile frames and adds 4
 * to sprite frame numbers.
 */
private int frameSet = 0; //动画帧
private int animToggle; //动画的开关
/**
 * When this reaches 0, each chaser takes one step and it is reset to chaseInterval. The decrement
 * in the same tick makes the steps 15 ticks, about 1.5 s, apart.
 */
private int chaseCooldown;
private int blockedFlag = 0; //表示被阻塞的标志
private int[] scoreDigits; //用来显示分数字的数组
private int itemCollectedFlag = 0; //表示捡到了东西的标志
private int blinkFlag = 0; //表示要不要闪烁（就是玩家被抓到的时候闪烁）的标志
/**
 * Set in paint when lives reach 0. It stops movement and chasing, and the chasers only wander
 * while it is set.
 */
private int playerDead;
/**
 * Top-left board tile of the view, recomputed from the player position on every play and banner
 * paint.
 */
private int scrollTileX, scrollTileY;
/**
 * Set by the logic in run() and acted on by paint(), which switches to the day-cleared state.
 */
private boolean dayCleared;
private int menuSlide;
  /**
   * Written on the UI thread by commandAction and read on the game thread after each repaint.
   */
  Command lastCommand; // 最后一条命令。
  boolean commandPending; // 命令还没执行。
  /**
   * Placeholders; setCommands replaces both on every menu change, and handleCommands maps them to
   * the left and right soft keys.
   */
  Command okCommand = new Command("\u786E\u5B9A", Command.SCREEN, 4);
  Command exitCommand = new Command("\u9000\u51FA", Command.SCREEN, 1);
  /**
   * The group index matches the findTouchRegion argument: 0 main menu, 1 play screen including the
   * keypad panel at x >= 176, 2 pause menu, 3 sound menu.
   */
  short[][][] touchRegions = { // 触摸区域表格。(X0, Y0, X1, Y1, Key)
	  {
		  { 90, 221, 147, 236, KEY_FIRE },
		  { 72, 221, 86, 236, KEY_LEFT },
		  { 152, 221, 165, 236, KEY_RIGHT },
	  },
	  {
		  {194,0,223,14,KEY_UP},
		  {194,47,223,63,KEY_DOWN},
		  {playAreaWidth,18,playAreaWidth+17,44,KEY_LEFT},
		  {canvasWidth-16,18,canvasWidth-1,43,KEY_RIGHT},
		  {playAreaWidth+21,21,playAreaWidth+42,42,KEY_FIRE},
		  {playAreaWidth+1,79,playAreaWidth+21,99,'1'},
		  {playAreaWidth+22,79,playAreaWidth+42,99,'2'},
		  {playAreaWidth+43,79,playAreaWidth+63,99,'3'},
		  {playAreaWidth+1,100,playAreaWidth+21,120,'4'},
		  {playAreaWidth+22,100,playAreaWidth+42,120,'5'},
		  { playAreaWidth+43,100,playAreaWidth+63,120,'6' },
		  { playAreaWidth+1,121,playAreaWidth+21,141,'7' },
		  { playAreaWidth+22,121,playAreaWidth+42,141,'8' },
		  { playAreaWidth+43,121,playAreaWidth+63,141,'9' },
		  { playAreaWidth+1,142,playAreaWidth+21,162,'*' },
		  { playAreaWidth+22,142,playAreaWidth+42,162,'0' },
		  { playAreaWidth+43,142,playAreaWidth+63,162,'#' }
	  },
	  {
		  { 56, 92, 56+62, 92+14, KEY_FIRE },
		  { 56, 109, 56+62, 109+16, KEY_FIRE },
		  { 56, 128, 56+62, 128+15, KEY_FIRE }
	  }, {
		  {59,60,59+17,60+14,KEY_FIRE},
		  {canvasWidth-72,60,canvasWidth-72+13,60+14,KEY_FIRE}
	  }
  };
  /**
   * Last tap position, read by findTouchRegion. A region matches when x0 <= x < x1 and y0 <= y <
   * y1, so the upper bounds are exclusive.
   */
  int pointerX = 0;
  int pointerY = 0;

    
    /**
     * Only keeps the MIDlet; the arrays and images are allocated later by initArrays, so no board
     * state exists until the logo step has run.
     */
    public GameCanvas(Aden m) {
	    this.midlet=m;	   
	   }
	    
    /**
     * Sizes match the fixed counts used throughout: 7 player fields, 5 chasers of 4, 10 bombs of
     * 6, 4 score digits and 6 sprite slots. Commands are delivered only after the listener is set
     * here.
     */
    private void initArrays() {
	    	playerData = new int[7];
	    	board = new int[boardCols][boardRows];
	    	chasers = new int[5][4];
	    	bombs = new int[10][6];
	    	scoreDigits = new int[4];
	    	drawOrder = new int[6];
	    	spriteQueue = new int[6][3];
	    	loadImages(spriteOverlay);
	        this.setCommandListener(this);
	}
	
	public final void startGame() {
		// Storing the new thread before starting it lets an older loop see that it is no longer
		// current and exit.
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	public final void stopGame() {
		// There is no join, so the current tick, including its repaint, finishes before the loop
		// notices.
		gameThread = null;
	}
	
	/**
	 * Each pass is one tick: logic for the current state, then a synchronous repaint, then queued
	 * commands and keys. Any exception ends the loop and the thread, and so does stopGame, or a
	 * startGame that hands the game to a new thread.
	 */
	public final void run() {
		long startTimer;
		int i, n;
		long time = 0 ;
		// main loop
		try {
			while (gameThread == Thread.currentThread()) {
				// Taken before the logic, so the sleep below pads the whole tick (logic, paint and
				// input) to 100 ms.
				startTimer = currentTimeMillis();
				switch (gameState) {
				case titleStateId:
					// Runs once: the paint later in this tick moves the state on to the main menu.
					setCommands(1, 1, "\u9009\u62E9", "\u9000\u51FA", 1, 1);
					dayIndex = 0;
					break;
				case logoStateId:
					// Painting before initArrays shows the logo while the images load.
					repaint();
					serviceRepaints();
					initArrays();
					setCommands(1, 1, "\u8df3\u8fc7", "h", 1, 0);
					gameState = splashStateId;
					break;
				case dayStartStateId:
					// Loading first also creates record 1 in an empty store, which saveProgress
					// needs because it only overwrites that record. The save changes nothing
					// unless dayIndex is above the stored value.
					savedDays = loadProgress();
					saveProgress(dayIndex, savedDays);
					nextState = splashEndStateId;
					blinkFlag = 0;
					itemCollectedFlag = 0;
					dayCleared = false;
					playerDead = 0;
					chaseCooldown = 0;
					playerData[0] = startTileX;
					playerData[1] = startTileY;
					playerData[2] = 3;
					playerData[3] = 0;
					playerData[4] = randomInt(4);
					playerData[5] = 0;
					playerData[6] = 0;
					collectedGems = 0;
					int ysum = 0;
					// Two-phase fill. Until the running value reaches 50 + 10*dayIndex, a cell
					// gets randomInt(7) only when randomInt(10) is 9, because 9/9 = 1 and smaller
					// values divide to 0. Each gem worth v adds v - 1 to the total. After that, a
					// cell is non-empty only if all three coin flips are 1 (1 in 8) and
					// randomInt(4) is not 0, giving values 1 to 3.
					for (i = 0; i < boardCols; ++i) {
						for (n = 0; n < boardRows; ++n) {
							if (ysum < 30 + 10 * dayIndex + 20) {
								board[i][n] = randomInt(7)*(randomInt(10)/9);
								if (board[i][n] >= 4 && board[i][n] <= 6) {
									ysum += board[i][n] - 1;
								}
							} else {
								board[i][n] = randomInt(4) * randomInt(2) * randomInt(2) * randomInt(2);
								if (i == playerData[1] && n == playerData[0]) {
									board[i][n] = 0;
								}
							}
						}
					}
					// One extra-life pickup at a fixed cell. The next line clears the player's
					// start cell whatever the generation put there.
					board[3][3] = 7;
					board[playerData[1]][playerData[0]] = 0;
					gemTarget = 30 + 10 * dayIndex;
					// Chasers start at coordinates 0..32 and are redrawn until the cell is not a
					// wall and not the player's.
					for (i = 0; i < 5; ++i) {
						chasers[i][0] = randomInt(33);
						chasers[i][1] = randomInt(33);
						while (board[chasers[i][1]][chasers[i][0]] == tileWall || chasers[i][0] == playerData[0] && chasers[i][1] == playerData[1]) {
							chasers[i][0] = randomInt(33);
							chasers[i][1] = randomInt(33);
						}
						chasers[i][2] = 0;
						chasers[i][3] = randomInt(4) + 8;
					}
					for (i = 0; i < 10; ++i) {
						bombs[i][0] = -1;
						bombs[i][1] = -1;
						bombs[i][2] = 0;
						bombs[i][3] = 0;
						bombs[i][4] = 0;
						bombs[i][5] = 0;
					}
					// The banner comes before play, and stateTimer counts its 16 ticks.
					gameState = bannerStateId;
					stateTimer = 0;
					break;
				case playStateId:
					// Either enough gems or the completed key sequence from the main menu clears
					// the day. dayIndex moves on here, and paint switches the state during this
					// same tick.
					if (collectedGems >= gemTarget || cheatIndex == cheatCode.length) {
						dayCleared = true;
						dayIndex++;
						stateTimer = 0;
					}
					// The invulnerability countdown runs once per tick, so 10 ticks give about 1
					// s.
					if (playerData[5] == 1) {
						--playerData[6];
						if (playerData[6] <= 0) {
							playerData[5] = 0;
						}
					}
					for (i = 0; i < 5; ++i) {
						//0:追踪者X轴坐标
						//1:追踪着Y轴坐标
						//2:追踪者所碰到的东西
						//3:追踪者当前的方向
						if (isFarApart(chasers[i][0], playerData[0], 8)) {
							if (chasers[i][2] != 0) {
								board[chasers[i][1]][chasers[i][0]] = chasers[i][2];
								chasers[i][2] = 0;
							}
							n = randomInt(2) == 0 ? -1:1;
							chasers[i][0] = wrapIndex(playerData[0] + n * 5);
							for(;board[chasers[i][1]][chasers[i][0]] == tileWall ;) {
								chasers[i][0] = wrapIndex(playerData[0] + n * (4 + randomInt(3)));
								chasers[i][1] = wrapIndex(playerData[1] + n * (4 + randomInt(3)));
							}
						} else if (isFarApart(chasers[i][1], playerData[1], 8)) {
							if (chasers[i][2] != 0) {
								board[chasers[i][1]][chasers[i][0]] = chasers[i][2];
								chasers[i][2] = 0;
							}
							n = randomInt(2) == 0 ? -1:1;
							chasers[i][1] = wrapIndex(playerData[1] + n * 5);
							for(;board[chasers[i][1]][chasers[i][0]] == tileWall ;) {
								chasers[i][0] = wrapIndex(playerData[0] + n * (4 + randomInt(3)));
								chasers[i][1] = wrapIndex(playerData[1] + n * (4 + randomInt(3)));
							}
						}
					}
					// Bombs more than 10 tiles away on x, or on y when their index-4 flag is
					// clear, are freed by setting their coordinates to -1.
					for (i = 0; i < bombs.length; ++i) {
						//0:Bomb's X coordinates.
						//1:Bomb's Y coordinates.
						//2:Activation flag.
						//3:Bomb's state, 2 for exploded.
						//4:PlateFlag
						//5:ColFlag
						if (isFarApart(bombs[i][0],playerData[0],10) || (isFarApart(bombs[i][1],playerData[1],10)&&(bombs[i][4]==0))) {
							bombs[i][0] = -1;
							bombs[i][1] = -1;
						}
					}
					if (chaseCooldown == 0) {
						chaseCooldown = chaseInterval;
						for (i = 0; i < 5; ++i) {
							blockedFlag = 0;
							if (playerDead == 0) {
								// Chase mode: within 4 tiles on both axes, carrying nothing, and
								// on the player's row or column, a chaser steps one tile toward
								// the player unless a wall or another chaser is there. Past column
								// or row 34 or below 0 it checks the wrapped cell and jumps to the
								// opposite edge.
								if (!isFarApart(chasers[i][0], playerData[0], 4) && !isFarApart(chasers[i][1], playerData[1], 4) && chasers[i][2] == 0) {
									if (playerData[1] == chasers[i][1]) {
										// isAheadWrapped treats the seam as adjacent. For player x
										// 1 and chaser x 33 it returns true, so the chaser heads
										// right and wraps from 34 to 0.
										if (isAheadWrapped(playerData[0], chasers[i][0])) {
											chasers[i][3] = 8;
											if (chasers[i][0] < 34) {
												if (board[chasers[i][1]][chasers[i][0] + 1] != tileWall && !isChaserAt(chasers[i][1], chasers[i][0] + 1)) {
													chasers[i][0] += 1;
												}
											} else if (board[wrapIndex(chasers[i][1])][wrapIndex(chasers[i][0] + 1)] != tileWall && !isChaserAt(wrapIndex(chasers[i][1]), wrapIndex(chasers[i][0] + 1))) {
												chasers[i][0] = 0;
											}
										} else {
											chasers[i][3] = 10;
											if (chasers[i][0] > 0) {
												if (board[chasers[i][1]][chasers[i][0] - 1] != tileWall && !isChaserAt(chasers[i][1], chasers[i][0] - 1)) {
													chasers[i][0] -= 1;
												}
											} else if (board[wrapIndex(chasers[i][1])][wrapIndex(chasers[i][0] - 1)] != tileWall && !isChaserAt(wrapIndex(chasers[i][1]), wrapIndex(chasers[i][0] - 1))) {
												chasers[i][0] = 34;
											}
										}
									} else if (playerData[0] == chasers[i][0]) {
										if (isAheadWrapped(playerData[1], chasers[i][1])) {
											chasers[i][3] = 11;
											if (chasers[i][1] < 34) {
												if (board[chasers[i][1] + 1][chasers[i][0]] != tileWall && !isChaserAt(chasers[i][1] + 1, chasers[i][0])) {
													chasers[i][1] += 1;
												}
											} else if (board[wrapIndex(chasers[i][1] + 1)][wrapIndex(chasers[i][0])] != tileWall && !isChaserAt(wrapIndex(chasers[i][1] + 1), wrapIndex(chasers[i][0]))) {
												chasers[i][1] = 0;
											}
										} else {
											chasers[i][3] = 9;
											if (chasers[i][1] > 0) {
												if (board[chasers[i][1] - 1][chasers[i][0]] != tileWall && !isChaserAt(chasers[i][1] - 1, chasers[i][0])) {
													chasers[i][1] -= 1;
												}
											} else if (board[wrapIndex(chasers[i][1] - 1)][wrapIndex(chasers[i][0])] != tileWall && !isChaserAt(wrapIndex(chasers[i][1] - 1), wrapIndex(chasers[i][0]))) {
												chasers[i][1] = 34;
											}
										}
									}
								} else if (!isFarApart(chasers[i][0], playerData[0], 4) && !isFarApart(chasers[i][1], playerData[1], 4) && chasers[i][2] != 0) {
									// 拿着宝石的追踪者远离玩家
									if (playerData[1] == chasers[i][1]) {
										if (isAheadWrapped(playerData[0], chasers[i][0])) {
											chasers[i][3] = 10;
											if (chasers[i][0] > 0) {
												if (board[chasers[i][1]][chasers[i][0] - 1] != tileWall && !isChaserAt(chasers[i][1], chasers[i][0] - 1)) {
													chasers[i][0] -= 1;
												} else {
													blockedFlag = 1;
													chasers[i][3] = 9 + randomInt(2) * 2;
												}
											} else if (chasers[i][0] == 0) {
												if (board[wrapIndex(chasers[i][1])][wrapIndex(chasers[i][0] - 1)] != tileWall && !isChaserAt(wrapIndex(chasers[i][1]), wrapIndex(chasers[i][0] - 1))) {
													chasers[i][0] = 34;
												}
											}
										} else {
											chasers[i][3] = 8;
											if (chasers[i][0] < 34) {
												if (board[chasers[i][1]][chasers[i][0] + 1] != tileWall && !isChaserAt(chasers[i][1], chasers[i][0] + 1)) {
													chasers[i][0] += 1;
												} else {
													blockedFlag = 1;
													chasers[i][3] = 9 + randomInt(2) * 2;
												}
											} else if (chasers[i][0] == 34) {
												if (board[wrapIndex(chasers[i][1])][wrapIndex(chasers[i][0] + 1)] != tileWall && !isChaserAt(wrapIndex(chasers[i][1]), wrapIndex(chasers[i][0] + 1))) {
													chasers[i][0] = 0;
												}
											}
										}
									} else if (playerData[0] == chasers[i][0]) {
										if (isAheadWrapped(playerData[1], chasers[i][1])) {
											chasers[i][3] = 9;
											if (chasers[i][1] > 0) {
												if (board[chasers[i][1] - 1][chasers[i][0]] != tileWall && !isChaserAt(chasers[i][1] - 1, chasers[i][0])) {
													chasers[i][1] -= 1;
												} else {
													blockedFlag = 1;
													chasers[i][3] = 8 + randomInt(2) * 2;
												}
											} else if (chasers[i][1] == 0 && board[wrapIndex(chasers[i][1] - 1)][wrapIndex(chasers[i][0])] != tileWall && !isChaserAt(wrapIndex(chasers[i][1] - 1), chasers[i][0])) {
												chasers[i][1] = 34;
											}
										} else {
											chasers[i][3] = 11;
											if (chasers[i][1] < 34) {
												if (board[chasers[i][1] + 1][chasers[i][0]] != tileWall && !isChaserAt(chasers[i][1] + 1, chasers[i][0])) {
													chasers[i][1] += 1;
												} else {
													blockedFlag = 1;
													chasers[i][3] = 8 + randomInt(2) * 2;
												}
											} else if (chasers[i][1] == 34 && board[wrapIndex(chasers[i][1] + 1)][wrapIndex(chasers[i][0])] != tileWall && !isChaserAt(wrapIndex(chasers[i][1] + 1), wrapIndex(chasers[i][0]))) {
												chasers[i][1] = 0;
											}
										}
									}
								}
							}
							// Wander: a chaser moves randomly when it is out of range or off the
							// player's row and column while empty-handed, when it was blocked
							// while fleeing, or when the player is dead. A blocked chaser keeps
							// the perpendicular direction already chosen. Wander moves never wrap,
							// and another chaser or a wall cancels the step.
							if ((isFarApart(chasers[i][0], playerData[0], 4) || isFarApart(chasers[i][1], playerData[1], 4)) && chasers[i][2] == 0 || (chasers[i][0] != playerData[0] && chasers[i][1] != playerData[1] && chasers[i][2] == 0) || blockedFlag == 1 || playerDead == 1) {
								if (blockedFlag == 0) {
									chasers[i][3] = randomInt(4) + 8;
								}
								blockedFlag = 0;
								switch (chasers[i][3]) {
								case 8:
									if (chasers[i][0] < 34 && board[chasers[i][1]][chasers[i][0] + 1] != tileWall) {
										for (n = 0; n < 5; ++n) {
											if (n != i && chasers[i][0] + 1 == chasers[n][0] && chasers[i][1] == chasers[n][1]) {
												blockedFlag = 1;
											}
										}
										if (blockedFlag == 0) {
											chasers[i][0] += 1;
										}
									}
									break;
								case 9:
									if (chasers[i][1] > 0 && board[chasers[i][1] - 1][chasers[i][0]] != tileWall) {
										for (n = 0; n < 5; ++n) {
											if (n != i && chasers[i][0] == chasers[n][0] && chasers[i][1] - 1 == chasers[n][1]) {
												blockedFlag = 1;
											}
										}
										if (blockedFlag == 0) {
											chasers[i][1] -= 1;
										}
									}
									break;
								case 10:
									if (chasers[i][0] > 0 && board[chasers[i][1]][chasers[i][0] - 1] != tileWall) {
										for (n = 0; n < 5; ++n) {
											if (n != i && chasers[i][0] - 1 == chasers[n][0] && chasers[i][1] == chasers[n][1]) {
												blockedFlag = 1;
											}
										}
										if (blockedFlag == 0) {
											chasers[i][0] -= 1;
										}
									}
									break;
								case 11:
									if (chasers[i][1] < 34 && board[chasers[i][1] + 1][chasers[i][0]] != tileWall) {
										for (n = 0; n < 5; ++n) {
											if (n != i && chasers[i][0] == chasers[n][0] && chasers[i][1] + 1 == chasers[n][1]) {
												blockedFlag = 1;
											}
										}
										if (blockedFlag == 0) {
											chasers[i][1] += 1;
										}
									}
									break;
								default:
									break;
								}
							}
							// A chaser stepping onto an untriggered idle bomb sets it off. The
							// active flag makes paint run its explosion from the next frame.
							for (n = 0; n < 10; ++n) {
								if (chasers[i][0] == bombs[n][0] && chasers[i][1] == bombs[n][1] && bombs[n][2] == 0 && bombs[n][4] == 0 && bombs[n][5] == 0) {
									bombs[n][2] = 1;
									bombs[n][4] = 1;
									bombs[n][5] = 1;
									onBoardChanged(0);
									break;
								}
							}
							// Contact costs one life and gives 10 ticks of invulnerability, so a
							// chaser standing on the player does not drain every life at once.
							if (playerDead == 0 && playerData[0] == chasers[i][0] && playerData[1] == chasers[i][1] && playerData[5] == 0) {
								--playerData[2];
								playerData[5] = 1;
								playerData[6] = 10;
								onBoardChanged(0);
							}
							// An empty-handed chaser picks up a gem on its cell, taking it off the
							// board, until a blast or a relocation drops it again.
							if (board[chasers[i][1]][chasers[i][0]] >= 4 && board[chasers[i][1]][chasers[i][0]] <= 6 && chasers[i][2] == 0) {
								chasers[i][2] = board[chasers[i][1]][chasers[i][0]];
								board[chasers[i][1]][chasers[i][0]] = 0;
							}
						}
					}
					// Reaching 0 here means the next tick triggers the step above.
					if (chaseCooldown > 0) {
						--chaseCooldown;
					}
					break;
				case dayClearStateId:
					// The day-cleared message shows for 16 ticks. After that the next day starts,
					// or after day 8 the finale runs and 8 is saved as the best day.
					stateTimer++;
					if (stateTimer > 15) {
						gameState = dayStartStateId;
						if (dayIndex >= 8) {
							gameState = finaleStateId;
							setCommands(1, 1, "\u83DC\u5355", "", 1, 0);
							saveProgress(8, savedDays);
						}
					}
					break;
				case bannerStateId:
					// The day banner shows for 16 ticks, about 1.6 s, before play starts in
					// playStateId.
					stateTimer++;
					if (stateTimer > 15) {
						gameState = playStateId;
					}
					break;
				default:
					break;
				}
	
				// serviceRepaints blocks until paint has run, so state changes made in paint are
				// in place before input is handled below.
				repaint();
				serviceRepaints();
				
				if (commandPending && lastCommand!=null) {
					// The command becomes a soft-key press that the key handling below processes
					// in this same tick.
					handleCommands();
				}
				commandPending = false;
	            // A key is handled when input arrives as pending (key presses, commands, touch) or
	            // when a held key's repeat counter reaches 0. The counter is reset to 4 and drops
	            // once per tick, so a held key repeats every 4 ticks, about 400 ms.
	            if (keyHeld && keyHoldTicks == 0 || keyPending) { //处理按键
		            keyHoldTicks=4;
		            handleKeyInput();
		        }
			    // Cleared whether or not the key was handled, so a press that arrives in the wrong
			    // state is dropped.
			    keyPending=false;
	            if (keyHoldTicks > 0) {
	                --keyHoldTicks;
	            }
	            // Ticks that take 100 ms or longer do not sleep, and the lost time is not made up
	            // later.
	            time = currentTimeMillis() - startTimer;
	            if (time < 100) {
	                Thread.sleep(100 - time);
	            }
	        }
		} catch (Exception e) {
		}
	}

	/**
	 * Left/top view tile = player - radius, plus the board size when that is negative. For player
	 * x 2 and radius 5 it gives -3 + 35 = 32. Player coordinates never exceed 34, so no upper wrap
	 * is needed.
	 */
	void updateViewOffsets() {
		scrollTileX = (playerData[0] - viewRadiusX) < 0 ? playerData[0]
		                                                             - viewRadiusX + boardCols : playerData[0] - viewRadiusX;
		scrollTileY = (playerData[1] - viewRadiusY) < 0 ? playerData[1]
		                                                             - viewRadiusY + boardRows : playerData[1] - viewRadiusY;
	}

	// 按Y坐标从小到大排列绘制顺序
	void sortSprites() {
		// An exchange sort over at most six entries, comparing bottom y. Equal y values keep no
		// guaranteed order.
		int i, n, tmp = 0;
		for (i = 0; i < spriteCount; ++i) {
			drawOrder[i] = i;
		}
		for (i = 0; i < spriteCount; ++i) {
			for (n = i + 1; n < spriteCount; ++n) {
				if (spriteQueue[drawOrder[i]][2] > spriteQueue[drawOrder[n]][2]) {
					tmp = drawOrder[i];
					drawOrder[i] = drawOrder[n];
					drawOrder[n] = tmp;
				}
			}
		}
	}

	/**
	 * Fills a triangle of size one-pixel lines in the given colour. Type 0 has its apex at (x, y)
	 * and widens downward; type 1 has its apex at (x, y+size) and widens upward; type 2 has its
	 * apex at (x+size, y) and widens leftward; type 3 has its apex at (x, y) and widens rightward.
	 * Any other type draws nothing.
	 */
	void drawWipe(Graphics graphics, int x, int y, int size, int type, int color) {
		int i;
		graphics.setColor(color);
		if (type == 0) {
			for (i = 0; i < size; ++i) {
				graphics.drawLine(x - i, y + i, x + i, y + i);
			}
		} else if (type == 1) {
			for (i = 0; i < size; ++i) {
				graphics.drawLine(x - i, y + size - i, x + i, y + size - i);
			}
		} else if (type == 2) {
			for (i = 0; i < size; ++i) {
				graphics.drawLine(x + size - i, y - i, x + size - i, y + i);
			}
		} else if (type == 3) {
			for (i = 0; i < size; ++i) {
				graphics.drawLine(x + i, y - i, x + i, y + i);
			}
		}
	}

	/**
	 * Screens that switch to an End state after drawing are drawn once; later paints fall to the
	 * default case, while handleKeyInput waits on that End state for a key. Any exception ends the
	 * paint for this frame.
	 */
	protected final void paint(Graphics graphics) {
		int i, n, x, y;
		int a, b;
		try {
			graphics.setFont(font);
	        switch (gameState) {
	        case 0: { //启动画面
	        	graphics.setColor(0xffffff);
	        	graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
	        	graphics.translate(32,8);	            	           
	        	// Frame 0 loads the images, and its zero-width clip shows nothing. Frames 1 to 11
	        	// reveal 10 more pixels of the slogan each. Frames 12 to 19 show the logo and
	        	// slogan in full, and frame 20 moves to the logo state.
	        	if ( introFrame == 0 ) {
	        		graphics.setColor(0xffffff);
		        	graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
		        	logoImage = this.loadImage("monternet");
	         	    sloganImage = this.loadImage("slogan");
	         	    graphics.setClip(28,105,((introFrame)*10),20);//set clip
                    graphics.drawImage(sloganImage,28,105,20);//draw part of slogan image
		         } else if (introFrame >= 20){ //introduction over.
		           gameState = logoStateId;
		           logoImage = null;
		           sloganImage = null;
		           introFrame = 0; //init frame for next time use.
	             } else if (introFrame >= 12){ //Keep paint old image
	               graphics.drawImage(this.logoImage,27,30,20);
	               graphics.drawImage(this.sloganImage,28,105,20);
	             } else { //current frame should be viewed
	               graphics.setClip(28,105,((introFrame)*10),20);//set clip
	               graphics.drawImage(sloganImage,28,105,20);//draw part of slogan image
	             } 
	          introFrame+=1; //paint frame by frame...
		      break;
		      }
	        case titleStateId: //这个是主菜单
		    	// Resetting cheatIndex here means the key sequence has to be entered again on
		    	// every visit to the main menu.
		    	dayIndex = 0;
                title = this.loadImage("menu");
                graphics.drawImage(title, 0, 0, Graphics.TOP|Graphics.LEFT); 
				title = null;
				cheatIndex = 0;
				gameState = mainMenuStateId;
				menuSlide = 0;
				break;
	        case logoStateId: //显示发行商图标
	            if ( introFrame == 1 ){
	                 graphics.setColor(0xffffff);
	          	     graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
	        	     graphics.translate(32,8);
	        	     logoImage = this.loadImage("sohulogo");
	    	         graphics.drawImage(logoImage,28,25,20);
	    	         logoImage = null;
	    	         introFrame+=1;
	            }
	          break;
            case playStateId: //这个就是主界面了
                // Fills with whatever colour was last set, then the background image covers the
                // play area.
                graphics.fillRect(0, 0, playAreaWidth, canvasHeight);
                graphics.drawImage(imgP[48], 0, 0, 20);
                scrollTileY = 0;
                scrollTileX = 0;
                updateViewOffsets();
                b = scrollTileY;
                // Tiles are drawn anchored at their bottom-left, so y starts at the bottom pixel
                // of the first row. Column and row indices wrap to 0 after 34, which draws across
                // the seam.
                y = viewOriginY + tileHeight - 1;
                for (i = 0; i < viewRows; i++) {
                    a = scrollTileX;
                    x = viewOriginX;
                    for (n = 0; n < viewCols; n++) {
                        if ((board[b][a] != tileEmpty) && board[b][a] <= 7) {
                            graphics.drawImage(this.imgP[tileFrames[frameSet][(board[b][a] - 1)]], x, y, Graphics.BOTTOM|Graphics.LEFT);
                        }
                        if (++a >= boardCols) {
                            a = 0;
                        }
                        x += tileWidth;
                    }
                    if (++b >= boardRows) {
                        b = 0;
                    }
                    y += tileHeight;
                }
                spriteCount = 0;
                // animToggle alternates every paint, so frameSet flips every second paint.
                animToggle ^= 1;
                if (animToggle == 1) {
                    frameSet ^= 1;
                }
                if (playerDead == 0) {
                    // While the player is invulnerable, the sprite is queued only on every other
                    // paint, which makes it blink.
                    if (playerData[5] == 0) {
                        spriteQueue[spriteCount][0]=this.playerFrames[playerData[2]][playerData[4]]+frameSet*4;
                        spriteQueue[spriteCount][1] = drawOriginX;
                        spriteQueue[spriteCount][2] = drawOriginY;
                        spriteCount++;
                    } else {
                        if (blinkFlag == 1) {
                            spriteQueue[spriteCount][0]=this.playerFrames[playerData[2]][playerData[4]]+frameSet*4;
                            spriteQueue[spriteCount][1] = drawOriginX;
                            spriteQueue[spriteCount][2] = drawOriginY;
                            spriteCount++;
                            blinkFlag = 0;
                        } else {
                            blinkFlag = 1;
                        }
                    }
                }
                for (i = 0; i < 5; ++i) {
                    // Only chasers inside the view radius are queued. Their screen position is the
                    // player's draw point plus the shortest wrapped tile offset.
                    if (!isFarApart(chasers[i][0], playerData[0], viewRadiusX) && !isFarApart(chasers[i][1], playerData[1], viewRadiusY)) {
                        spriteQueue[spriteCount][0] = chasers[i][3] + frameSet * 4;
                        spriteQueue[spriteCount][1] = drawOriginX + wrapDelta(playerData[0], chasers[i][0]) * tileWidth;
                        spriteQueue[spriteCount][2] = drawOriginY + wrapDelta(playerData[1], chasers[i][1]) * tileHeight;
                        spriteCount++;
                    }
                }
		            sortSprites();
	                for (i = 0; i < spriteCount; i = i + 1) {
	                	// Each sprite gets a shadow image one pixel lower, drawn just before it,
	                	// so later sprites overlap earlier shadows.
	                	graphics.drawImage(imgP[17], spriteQueue[drawOrder[i]][1], spriteQueue[drawOrder[i]][2] + 1, Graphics.BOTTOM | Graphics.LEFT);
	                	graphics.drawImage(imgP[spriteQueue[drawOrder[i]][0]], spriteQueue[drawOrder[i]][1], spriteQueue[drawOrder[i]][2], Graphics.BOTTOM | Graphics.LEFT);
	                }
	                for (i = 0; i < 10; ++i) {
	                	// Placed idle bombs in view are drawn with image 31 or 32, alternating
	                	// with animToggle.
	                	if(!isFarApart(bombs[i][0],playerData[0],viewRadiusX) && !isFarApart(bombs[i][1],playerData[1],viewRadiusY)&&(bombs[i][2]==0)&&(bombs[i][0]>=0)) {
	                		graphics.drawImage(imgP[31+animToggle], drawOriginX + wrapDelta(playerData[0], bombs[i][0]) * tileWidth, drawOriginY + wrapDelta(playerData[1], bombs[i][1]) * tileHeight, Graphics.BOTTOM | Graphics.LEFT);
	                	}
	                }
	                for (i = 0; i < 10; ++i) {
	               	 // drawBomb both draws and advances an active explosion, so each active bomb
	               	 // moves one phase per paint.
	               	 if(bombs[i][2]==1){ 
	               		 drawBomb(i,graphics);
	               	 }
	                }
	                // Death is detected during drawing: the first paint with no lives sets
	                // playerDead and switches the commands. After that only the soft keys act in
	                // play.
	                if (playerData[2] <= 0) {
	                    if (playerDead == 0) {
	                        playerDead = 1;
	                        setCommands(1, 1, "\u83DC\u5355", "\u9000\u51FA", 1, 1);
	                    }
	                    graphics.setColor(255, 255, 255);
	                }
	                if (playerDead != 0) {
	                    graphics.setColor(0, 0, 255);
	                    graphics.drawString(failText, 88, 120, Graphics.HCENTER|Graphics.TOP);
	                }
	                // The logic sets dayCleared; the state change is made here, after this frame
	                // has been drawn.
	                if (dayCleared) {
	                    gameState = dayClearStateId;
	                }
	                graphics.setColor(0x00FF00);
	                // Repaints the keypad column every frame, since the map drawing above is
	                // limited to the play area width.
	                graphics.fillRect(playAreaWidth, 0, 64, canvasHeight);
	                graphics.drawImage(keyboardImage, playAreaWidth, 0, Graphics.TOP|Graphics.LEFT);
                break;
          case 6:
              graphics.setColor(0);
              graphics.drawString("game over", 30, 30, 0x14);
              break;
          case dayClearStateId:
              graphics.setColor(255, 0, 255);
              // Subtraction binds tighter than >>, so x is (176 - text width) / 2 and y is (240 -
              // font height) / 2, centring the text in the play area.
              graphics.drawString(passText, playAreaWidth - font.stringWidth(passText) >> 1, canvasHeight - font.getHeight() >> 1, 0x14);
              break;
            case bannerStateId: //每天开始时显示第几天
                graphics.fillRect(0, 0, playAreaWidth, canvasHeight);
                graphics.drawImage(imgP[48], 0, 0, 0x14);
                scrollTileY = 0;
                scrollTileX = 0;
                updateViewOffsets();
                b = scrollTileY;
                y = viewOriginY + tileHeight - 1;
                for (i = 0; i < viewRows; i++) {
                    a = scrollTileX;
                    x = viewOriginX;
                    for (n = 0; n < viewCols; n++) {
                        // Banner tiles use imgP[23 + value] without the animated tileFrames, so
                        // the map is static while the day name shows.
                        if ((board[b][a] != tileEmpty) && board[b][a] <= 7) {
                            graphics.drawImage(imgP[23 + board[b][a]], x, y, Graphics.BOTTOM|Graphics.LEFT);
                        }
                        if (++a >= boardCols) {
                            a = 0;
                        }
                        x += tileWidth;
                    }
                    if (++b >= boardRows) {
                        b = 0;
                    }
                    y += tileHeight;
                }
                spriteCount = 0;
                if (playerDead == 0) {
                    if (playerData[5] == 0) {
                        // The banner uses facing + frameSet*4 directly rather than the lives row
                        // of playerFrames.
                        spriteQueue[spriteCount][0] = playerData[4] + frameSet * 4;
                        spriteQueue[spriteCount][1] = drawOriginX;
                        spriteQueue[spriteCount][2] = drawOriginY;
                        spriteCount++;
                    } else {
                        if (blinkFlag == 1) {
                            spriteQueue[spriteCount][0] = playerData[4] + frameSet * 4;
                            spriteQueue[spriteCount][1] = drawOriginX;
                            spriteQueue[spriteCount][2] = drawOriginY;
                            spriteCount++;
                            blinkFlag = 0;
                        } else {
                            blinkFlag = 1;
                        }
                    }
                }
                for (i = 0; i < 5; ++i) {
                    if (!isFarApart(chasers[i][0], playerData[0], 4) && !isFarApart(chasers[i][1], playerData[1], 4) && chasers[i][2] == 0) {
                        spriteQueue[spriteCount][0] = chasers[i][3] + frameSet * 4;
                        spriteQueue[spriteCount][1] = drawOriginX+wrapDelta(playerData[0], chasers[i][0]) * tileWidth;
                        spriteQueue[spriteCount][2] = drawOriginY+wrapDelta(playerData[1], chasers[i][1]) * tileHeight;
                        spriteCount++;
                    } else if (!isFarApart(chasers[i][0], playerData[0], 4) && !isFarApart(chasers[i][1], playerData[1], 4) && chasers[i][2] != 0) {
                        // Chasers within 4 tiles are drawn, and one carrying a gem uses the image
                        // 8 further on.
                        spriteQueue[spriteCount][0] = chasers[i][3] + 8 + frameSet * 4;
                        spriteQueue[spriteCount][1] = drawOriginX+wrapDelta(playerData[0], chasers[i][0]) * tileWidth;
                        spriteQueue[spriteCount][2] = drawOriginY+wrapDelta(playerData[1], chasers[i][1]) * tileHeight;
                        spriteCount++;
                    }
                }
                sortSprites();
                for (i = 0; i < spriteCount; i = i + 1) {
                    graphics.drawImage(imgP[17], spriteQueue[drawOrder[i]][1], spriteQueue[drawOrder[i]][2] + 1, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(imgP[spriteQueue[drawOrder[i]][0]], spriteQueue[drawOrder[i]][1], spriteQueue[drawOrder[i]][2], Graphics.BOTTOM | Graphics.LEFT);
                }
                graphics.setColor(255, 255, 0);
                graphics.drawString(dayNames[dayIndex], 88, 120, Graphics.HCENTER|Graphics.TOP);
                graphics.drawImage(keyboardImage, playAreaWidth, 0, 0x14);
                break;
           // Drawn once. finaleTextStateId then waits for the left soft key to return to the
           // title.
           case finaleStateId: {
	    	   graphics.setColor(0);
	    	   graphics.fillRect(0, 0, canvasWidth, canvasHeight);
	    	   graphics.setColor(0,255,0);
	    	   graphics.translate(32,16);
	    	   graphics.drawString("终于收集到了所有", 39, 5, 0x14);
	    	   graphics.drawString("的宝石,要赶快去", 39, 25, 0x14);
	    	   graphics.drawString("阻止魔王的行动才", 39, 45, 0x14);
	    	   graphics.drawString("行... ... ...", 39, 65, 0x14);
	    	   graphics.drawString("完", 82, 85, 0x14);
	    	   gameState = finaleTextStateId;
	    	   break;
           }
            case loadingStateId:
                graphics.setColor(0, 0, 0);            	
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);            	
                title = this.loadImage("menu");
                graphics.drawImage(title, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
                title = null;
                // No break: the sound options are drawn over the menu image in this same paint,
                // and later paints redraw only the options.
                gameState = soundMenuStateId;
                // falls through
            case soundMenuStateId:
                graphics.setColor(255, 255, 0);
                graphics.drawString("\u58F0\u97F3", canvasWidth - font.stringWidth("\u58F0\u97F3") >>1, 40, 0x14);
                // The current choice is drawn in red and the other in white.
                if (soundOn) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("\u5F00", 60, 60, 0x14);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u5173", 168, 60, 0x14); 
                } else {
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("\u5F00", 60, 60, 0x14);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("\u5173", 168, 60, 0x14);
                }
                break;
            case mainMenuStateId: //这个应该是控制主菜单用的
                graphics.drawImage(imgP[55], 120, 221, (Graphics.HCENTER)|(Graphics.TOP));     
			    graphics.setColor(0xffffff);			   
			    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			    // Draws only the label for the current selection, centred over the menu bar image.
			    if (mainMenuSelection == 0) {
	            	 graphics.drawString("\u5F00\u59CB", 120, 222, (Graphics.HCENTER)|(Graphics.TOP));      	
     	  	     } else if (mainMenuSelection == 1) {
                     graphics.drawString("\u6700\u9AD8\u5206", 120, 222, (Graphics.HCENTER)|(Graphics.TOP));
		         } else if (mainMenuSelection == 2) {
			         graphics.drawString("\u5E2E\u52A9", 120, 222, (Graphics.HCENTER)|(Graphics.TOP));
    	         } else if (mainMenuSelection == 3) {
    	        	 graphics.drawString("\u9000\u51FA", 120, 222, (Graphics.HCENTER)|(Graphics.TOP));
    	          }                
			     break;
             case 25: // 暂停菜单
                graphics.setColor(0, 0, 255);
                n = 0;
                graphics.translate(0,16);
				// Each option is cut from image 56, or image 57 when selected, by clipping. The
				// differing draw offsets pick different parts of the image.
				graphics.setClip(56,77,63,16);
				if(pauseMenuSelection==0)
					n=1;
				else
					n=0;	
	            graphics.drawImage(imgP[56+n],56,77,20);
				graphics.setClip(64,95,15,16);
				if(pauseMenuSelection==1)
	        			n=1;
		        else
		        		n=0;
			    graphics.drawImage(imgP[56+n],0,95,20);
		        graphics.setClip(79,95,32,16);
				graphics.drawImage(imgP[56+n],48,95,20);
			    graphics.setClip(57,113,64,16);
				if(pauseMenuSelection==2)
	        			n=1;
		        else
		        		n=0;
				graphics.drawImage(imgP[56+n],-25,113,20); 
				break;
             case splashStateId: {
            	graphics.setColor(0);
          	    graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
        		title = this.loadImage("100");
        		graphics.drawImage(title,this.canvasWidth/2,this.canvasHeight/2,(Graphics.HCENTER)|(Graphics.VCENTER));
        		title = null;
        		gameState = splashEndStateId;
        		break;
                  }
	        case creditsStateId: {
	            graphics.setColor(0);
	       	    graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
	            title = this.loadImage("intr");        	
	            graphics.drawImage(title,120,120,(Graphics.HCENTER)|(Graphics.VCENTER));
	            title = null;
	            gameState = creditsEndStateId; 
	            break;        	
	           }
		    case introStateId: {
	        	graphics.setColor(0x000000);
	      	   	graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
	            graphics.setColor(255, 255, 0);
	            graphics.translate(32,16);
	            graphics.drawString("示例公司代理发行", 14, 57, 0x14);
	            graphics.drawString("http://games.example", 12, 97, 0x14);
	            graphics.drawString("service@games.example", 12, 137, 0x14);
	            graphics.drawString("000-00000000", 12, 177, 0x14);
	            graphics.setColor(0xffffff);
	            graphics.drawString("发行商网站：", 32, 77, 0x14);
	            graphics.drawString("客服电子邮件：", 32, 117, 0x14);
	            graphics.drawString("客服电话", 32, 157, 0x14);
	            gameState = introEndStateId;
	            break;
	         }	            
	       case resultsStateId: {
		       	graphics.setColor(0x000000);
		   	    graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
		      	title = this.loadImage("intr");
		    	graphics.translate(32,16);
		        graphics.drawImage(title,0,0,Graphics.TOP|Graphics.LEFT);
		        title = null;
		        graphics.setColor(0);
		        graphics.fillRect(0,17,240,163);   
		        graphics.setColor(255,255,255);
		        a = 0;
		        // Total gems = sum over days b = 1..savedDays of 20 + 10*b, which matches the day
		        // targets 30 + 10*(b-1). For savedDays 3: 30 + 40 + 50 = 120.
		        for(b=1; b<=savedDays;b++)
		          a += 20+10*b;	
			    graphics.drawString("阿顿"+savedDays+"天，",20,40,0x14);  		   
			    if(savedDays==0){ 		  			  
		        graphics.drawString("收集0颗宝石。",20,70,0x14);} 
	            else {
	            graphics.drawString("收集"+a+"颗宝石。",20,70,0x14);
	            }
	            gameState = resultsEndStateId;
	            break;
	          }
		   case scoreStateId:{	
			   graphics.setColor(0x000000);
		   	   graphics.fillRect(0,0,canvasWidth,canvasHeight);	           	           
	           title = this.loadImage("score");            
	           graphics.translate(32,16);
	           graphics.drawImage(title,0,0,Graphics.TOP|Graphics.LEFT);
	           title = null;
	           gameState = scoreEndStateId; 
	           break;          
		   }
		   default:
			   break;
         } // end switch(gamestate)
	      	    
	     	     // Digits are images 36 to 45. The target is drawn right-aligned with its last
	     	     // digit at x 168, and the separator image sits 8 pixels further left when the
	     	     // target has a hundreds digit. For target 100: "1" at 152, "0" at 160, "0" at
	     	     // 168, separator at 144.
	     	     if (gameState == bannerStateId || gameState == playStateId)    {
		     splitScoreDigits(gemTarget); //目标数目
		     	 if (scoreDigits[2] > 0) {
		     	 graphics.drawImage(imgP[36+scoreDigits[2]], 152, 5, Graphics.TOP|Graphics.LEFT);
		    	} 
		     graphics.drawImage(imgP[36+scoreDigits[1]], 160, 5, Graphics.TOP|Graphics.LEFT);
		     graphics.drawImage(imgP[36+scoreDigits[0]], 168, 5, Graphics.TOP|Graphics.LEFT);
		     graphics.drawImage(imgP[scoreBase], 152-scoreDigits[2]*8, 5, 20);
		     splitScoreDigits(this.collectedGems); //draw current collection number.
		    	// The collected count sits left of the separator and moves 8 pixels further left
		    	// when the target has three digits. Leading zeros are skipped, and the ones digit
		    	// is always drawn.
		    	if(this.gemTarget>=100) {
		     		if (scoreDigits[2]>0) {
		     		graphics.drawImage(imgP[36+scoreDigits[2]], 120, 5, Graphics.TOP|Graphics.LEFT);
		     		graphics.drawImage(imgP[36+scoreDigits[1]], 128, 5, Graphics.TOP|Graphics.LEFT);
		    	} else if (scoreDigits[1]>0) {
		    		graphics.drawImage(imgP[36+scoreDigits[1]], 128, 5, Graphics.TOP|Graphics.LEFT);
		     	}
		    	graphics.drawImage(imgP[36+scoreDigits[0]], 136, 5, Graphics.TOP|Graphics.LEFT);
		      } else {
		    	if(scoreDigits[2] > 0){
		    		graphics.drawImage(imgP[36+scoreDigits[2]], 128, 5, Graphics.TOP|Graphics.LEFT);
		    		graphics.drawImage(imgP[36+scoreDigits[1]], 136, 5, Graphics.TOP|Graphics.LEFT);
		    	} else if(scoreDigits[1]>0) {
		    		graphics.drawImage(imgP[36+scoreDigits[1]], 136, 5, Graphics.TOP|Graphics.LEFT);
		    	}
		    	graphics.drawImage(imgP[36+scoreDigits[0]], 144, 5, Graphics.TOP|Graphics.LEFT);
		      	}
		    	  // One life icon every 15 pixels from the left edge.
		    	  for (n=0;n<playerData[2];n++) {
		    		  graphics.drawImage(imgP[30], 0+n*15, 5, 20);
		    	  }	
		    	  return; 
		      }
	     } catch (Exception e) {
	     } 
	 }

	protected final void keyReleased(int key) {
		// Stops key repeat in the game loop.
		keyHeld = false; // 按键没被按住。
	}

	/**
	 * Runs only on the game thread after the repaint, so it can change the game arrays without
	 * racing with the logic.
	 */
	private void handleKeyInput() {
		int i;

		switch (gameState) {
			case playStateId:
		        // Once dead, the right soft key returns to the title. The left soft key returns to
		        // the title at any time during play.
		        if (playerDead != 0 && lastKey == KEY_RIGHT_SOFT) {
		          gameState = titleStateId;
		          break;
		        }
		        if(lastKey==KEY_LEFT_SOFT){
		        	gameState=titleStateId;
		        	break;
		        }
			
				  // Fire or '5' places a bomb on the tile the player faces, wrapping to the
				  // opposite edge at the border. A gem, wall, chaser or existing bomb on that tile
				  // blocks it, and addBomb ignores the request when all ten slots are used.
				  if((lastKey == KEY_FIRE || lastKey == '5') && playerDead == 0){ // 在面前放雷
					  switch (playerData[4]) {
							case 0:
								if (playerData[0] < 34) {
									if (!isGemTile(playerData[1], playerData[0] + 1) && !isWall(playerData[1], playerData[0] + 1) && !isChaserAt(playerData[1], playerData[0] + 1) && !isBombAt(playerData[1], playerData[0] + 1)) {
										addBomb(playerData[0] + 1, playerData[1]);
									}
								} else {
									if (!isGemTile(playerData[1], 0) && !isWall(playerData[1], 0) && !isChaserAt(playerData[1], 0) && !isBombAt(playerData[1], 0)) {
										addBomb(0, playerData[1]);
									}
								}
								break;
							case 1:
								if (playerData[1] > 0) {
									if (!isGemTile(playerData[1] - 1, playerData[0]) && !isWall(playerData[1] - 1, playerData[0]) && !isChaserAt(playerData[1] - 1, playerData[0]) && !isBombAt(playerData[1] - 1, playerData[0])) {
										addBomb(playerData[0], playerData[1] - 1);
									}
								} else {
									if (!isGemTile(34, playerData[0]) && !isWall(34, playerData[0]) && !isChaserAt(34, playerData[0]) && !isBombAt(34, playerData[0])) {
										addBomb(playerData[0], 34);
									}
								}
								break;
							case 2:
								if (playerData[0] > 0) {
									if (!isGemTile(playerData[1], playerData[0] - 1) && !isWall(playerData[1], playerData[0] - 1) && !isChaserAt(playerData[1], playerData[0] - 1) && !isBombAt(playerData[1], playerData[0] - 1)) {
										addBomb(playerData[0] - 1, playerData[1]);
									}
								} else {
									if (!isGemTile(playerData[1], 34) && !isWall(playerData[1], 34) && !isChaserAt(playerData[1], 34) && !isBombAt(playerData[1], 34)) {
										addBomb(34, playerData[1]);
									}
								}
								break;
							case 3:
								if (playerData[1] < 34) {
									if (!isGemTile(playerData[1] + 1, playerData[0]) && !isWall(playerData[1] + 1, playerData[0]) && !isChaserAt(playerData[1] + 1, playerData[0]) && !isBombAt(playerData[1] + 1, playerData[0])) {
										addBomb(playerData[0], playerData[1] + 1);
									}
								} else {
									if (!isGemTile(0, playerData[0]) && !isWall(0, playerData[0]) && !isChaserAt(0, playerData[0]) && !isBombAt(0, playerData[0])) {
										addBomb(playerData[0], 0);
									}
								}
								break;
							default:
								break;
			  			}
				}
			
				  if (playerDead == 0) {
				    	// Turning always happens, even when the step is blocked by a wall or a
				    	// chaser. After moving, any item is collected, and an idle bomb under the
				    	// player is set off.
				    	if (lastKey == KEY_LEFT || lastKey == '4') {
				    	    playerData[4] = 2;
				    	    if (playerData[0] > 0) {
				    	        if (!isWall(playerData[1], playerData[0] - 1) && !isChaserAt(playerData[1], playerData[0] - 1)) {
				    	            playerData[0] -= 1;
				    	            collectItemAtPlayer();
				    	        }
				    	        for (i = 0; i <10; ++i) {
				    	        	if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0&& bombs[i][4] == 0) {
				    	        		bombs[i][2] = 1;
										bombs[i][4] = 1;
				    	        		bombs[i][5] = 1;
				    	        		onBoardChanged(0);
				    	        		break;
				    	        	}
				    	        }
				    	    } else {
				    	        if (!isWall(playerData[1], 34) && !isChaserAt(playerData[1], 34)) {
				    	            playerData[0] = 34;
				    	            collectItemAtPlayer();
				    	        }
							    for (i = 0; i <10; ++i) {
							   	    if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
							   		    bombs[i][2] = 1;
							   		    bombs[i][4] = 1;
							   		    bombs[i][5] = 1;
							  		    onBoardChanged(0);
							   		    break;
							   				 }
							       		 }
				    	    }
				    	}
				    	if (lastKey == KEY_RIGHT || lastKey == '6') {
				    	    playerData[4] = 0;
				    	    if (playerData[0] < 34) {
				    	        if (!isWall(playerData[1], playerData[0] + 1) && !isChaserAt(playerData[1], playerData[0] + 1)) {
				    	            playerData[0] += 1;
				    	            collectItemAtPlayer();
				    	        }
				 	            for (i = 0;i <10; ++i) {
						   	         if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		     bombs[i][2] = 1;
						   		     bombs[i][4] = 1;
						   		     bombs[i][5] = 1;
						  		     onBoardChanged(0);
						   		     break;
						   	 		}
						    	}
				    	    } else {
				    	        if (!isWall(playerData[1], 0) && !isChaserAt(playerData[1], 0)) {
				    	            playerData[0] = 0;
				    	            collectItemAtPlayer();
				    	        }
				   	            for (i = 0; i <10; ++i) {
						   	        if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		    bombs[i][2] = 1;
						   		    bombs[i][4] = 1;
						   		    bombs[i][5] = 1;
						  		    onBoardChanged(0);
						   		     break;
						    		}
						   	 }
				    	    }
				    	}	
				    	if (lastKey == KEY_UP || lastKey == '2') {
				    	    playerData[4] = 1;
				    	    if(playerData[1] > 0) {
				    	        if (!isWall(playerData[1] - 1, playerData[0]) && !isChaserAt(playerData[1] - 1, playerData[0])) {
				    	            playerData[1] -= 1;
				    	            collectItemAtPlayer();
				    	        }
				 	            for (i = 0; i <10; ++i) {
						   	        if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		    bombs[i][2] = 1;
						   		    bombs[i][4] = 1;
						   		    bombs[i][5] = 1;
						  		    onBoardChanged(0);
						   		     break;
						   	 		}
						    	}
				    	    } else {
				    	        if (!isWall(34, playerData[0]) && !isChaserAt(34, playerData[0])) {
				    	            playerData[1] = 34;
				    	            collectItemAtPlayer();
				    	        }
				 	            for (i = 0; i <10; ++i) {
						   	        if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		    bombs[i][2] = 1;
						   		    bombs[i][4] = 1;
						   		    bombs[i][5] = 1;
						  		    onBoardChanged(0);
						   		     break;
						    		 }
						    	  }
				    	    }
				    	} 
				    	if (lastKey == KEY_DOWN || lastKey == '8') {		
				    	    playerData[4] = 3;
				    	    if (playerData[1] < 34) {
				    	        if (!isWall(playerData[1] + 1, playerData[0]) && !isChaserAt(playerData[1] + 1, playerData[0])) {
				    	            playerData[1] += 1;
				    	            collectItemAtPlayer();
				    	        }
				 	            for (i = 0; i <10; ++i) {
						   	        if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		    bombs[i][2] = 1;
						   		    bombs[i][4] = 1;
						   		    bombs[i][5] = 1;
						  		    onBoardChanged(0);
						   		     break;
						   	 		}
						    	}
				    	    } else {
				    	        if (!isWall(0, playerData[0]) && !isChaserAt(0, playerData[0])) {
				    	            playerData[1] = 0;
				    	            collectItemAtPlayer();
				    	        }
				 	            for (i = 0; i <10; ++i) {
						   	        if (playerData[0] == bombs[i][0] && playerData[1] == bombs[i][1] && bombs[i][2] == 0) {
						   		    bombs[i][2] = 1;
						   		    bombs[i][4] = 1;
						   		    bombs[i][5] = 1;
						  		    onBoardChanged(0);
						   		     break;
						   	 		  }
						    	  }
				    	    }
				    	}	
				  	// The right soft key pauses, and the pause menu keeps this day's state
				  	// untouched.
				  	if (lastKey == KEY_RIGHT_SOFT) {
				    	gameState = 25;
				    	setCommands(1, 1, "\u9009\u62E9", "\u8FD4\u56DE", 1, 1);
				  		}
				  }
				break;
			case mainMenuStateId: //是在主菜单
				// Fire, the left soft key or '5' act on the selection: 3 quits, 1 loads the stored
				// best day for the results screen, 2 shows the score image, and 0 starts a day at
				// the current dayIndex.
				if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5') {
					switch (mainMenuSelection) {
						case 3:
							midlet.quit();
							break;
						case 1:
							savedDays = loadProgress();
							gameState = resultsStateId;
							setCommands(1, 1, "\u786E\u5B9A", "\u8FD4\u56DE", 1, 1);
							break;
						case 2:
							gameState = scoreStateId;
							setCommands(1, 1, "\u786E\u5B9A", "\u8FD4\u56DE", 1, 1);
							break;
						case 0:
							gameState = dayStartStateId;
							setCommands(1, 1, "\u83DC\u5355", "\u6682\u505C", 1, 1);
							break;
						default:
							break;
					}
				}
				// Left and right wrap through 0..3. The key sequence left, left, right, right ends
				// on the selection it started from.
				if (lastKey == KEY_LEFT || lastKey == '4') {
					if (mainMenuSelection == 0) {
						mainMenuSelection = 3;
					} else {
						mainMenuSelection -= 1;
					}
					menuSlide = -3;
				}
				if (lastKey == KEY_RIGHT || lastKey == '6') {
					if (mainMenuSelection == 3) {
						mainMenuSelection = 0;
					} else {
						mainMenuSelection += 1;
					}
					menuSlide = 3;
				}
				if (lastKey == KEY_RIGHT_SOFT) {
					midlet.quit();
				}
				break;
			case 25: // 暂停菜单
				// Confirm on item 0 resumes, on item 1 returns to the title, and on item 2 quits.
				// These are checked in order, and an earlier branch can change the state before a
				// later one is tested.
				if ((lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5') && pauseMenuSelection == 0) {
					gameState = playStateId;
					setCommands(1, 1, "\u83DC\u5355", "\u6682\u505C", 1, 1); //软键盘左和右都是菜单+暂停
				}
				if ((lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5') && pauseMenuSelection == 1) {
					pauseMenuSelection=0;
					gameState = titleStateId;
				}
				if ((lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5') && pauseMenuSelection == 2) {
					midlet.quit();                
				}
				if (lastKey == KEY_RIGHT_SOFT) {
					gameState = playStateId;
					setCommands(1, 1, "\u83DC\u5355", "\u6682\u505C", 1, 1);
				}
				if (lastKey == KEY_DOWN || lastKey == '8') {
					if (pauseMenuSelection == 2 ) {
						pauseMenuSelection = 0;
					} else {
						pauseMenuSelection += 1;
					}	
				}
				if (lastKey == KEY_UP || lastKey == '2') {
					if (pauseMenuSelection <= 0) {
						pauseMenuSelection = 2;
					} else {
						pauseMenuSelection -= 1;
					}
				}
				break;
			// The start-up screens advance one per key press: splash, credits, intro, then the sound
			// menu, which leads to the title.
			case splashEndStateId:
				if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5' || lastKey == KEY_RIGHT_SOFT) {
					gameState = creditsStateId;
				}
				break;
			case creditsEndStateId:
				if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5' || lastKey == KEY_RIGHT_SOFT) {
					gameState = introStateId;
				}
				break;
			case introEndStateId:
				if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5' || lastKey == KEY_RIGHT_SOFT) {
					gameState = loadingStateId;
				}
				break;
			case finaleTextStateId:
			    if (lastKey == KEY_LEFT_SOFT) {
			    	gameState = titleStateId;
			    }
			    break;
			case soundMenuStateId: {
			    // Left and right choose the setting, and a confirm or either soft key goes on to
			    // the title.
			    if (lastKey == KEY_LEFT || lastKey == '4') { //先搞定第一个：声音
			    	soundOn = true;
			    }
			    if (lastKey == KEY_RIGHT || lastKey == '6') {
			    	soundOn = false;
			    }
			    if (lastKey == KEY_FIRE || lastKey ==  KEY_RIGHT_SOFT ||lastKey == KEY_LEFT_SOFT || lastKey == '5') {
			    	gameState = titleStateId; 
			    }
			    break;
			}
			case resultsEndStateId: //显示统计结果界面（捡到的宝石）
			    if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5' || lastKey == KEY_RIGHT_SOFT) {
			  	 gameState = titleStateId;
			    }
				break;      
			case scoreEndStateId:
				if (lastKey == KEY_FIRE || lastKey == KEY_LEFT_SOFT || lastKey == '5' || lastKey == KEY_RIGHT_SOFT) {
			   	 gameState = titleStateId; 
			    }
				break;
			default:
				break;
		} // end of keypress
	}

	protected final void keyPressed(int key) {
		// Runs on the UI thread and only records the key; the game thread handles it on its next
		// tick.
		keyPending = true; // 在下一帧处理这次按键。
		keyHeld = true; // 按键被按住。
		lastKey = key;
		// Counts consecutive keys matching cheatCode while on the main menu, and a mismatch starts
		// over. Once all six match, the index stays at the length until the title screen resets
		// it, so every following day clears at once.
		if ((gameState == mainMenuStateId) && (cheatIndex < cheatCode.length)) {
			if (key == cheatCode[cheatIndex]) {
				++cheatIndex;
			} else {
				cheatIndex = 0;
			}
		}
	}

	// 图片读取区
	private void loadImages(int start) {
		// Only the length of imageSizes is used: 54 entries load /0.png to /53.png into slots 0 to
		// 53. Slots 58 to 65 take files 60 to 67. An exception stops loading, so every later
		// image, including the keypad, stays null.
		int i;
		int[] toonSet = { 2, 5, 7, 6, 10, 13, 15, 14, 18, 21, 23, 22, 54 };
		int[] susetSet = { 0, 1, 3, 4, 8, 9, 11, 12, 16, 17, 19, 20, 47 };
		this.imgP = new Image[66];
		try {
			int[] imageSizes = {502, 368, 500, 427, 457, 363,463, 423, 526, 403, 529, 507, 526, 405, 530, 515, 437, 173, 441,401, 429, 239, 433, 406, 464, 612, 611, 472, 472, 472,250, 592, 588, 406, 509, 570, 209, 211, 216, 213,209, 208, 211, 207, 209, 213, 214, 201, 14189, 281, 305, 265, 270, 275};
			for (i=0;i<imageSizes.length;i++) { 
				this.imgP[i] = Image.createImage("/" + (i) + ".png");
			}
			this.imgP[55] = Image.createImage("/55.png");
			this.imgP[56] = Image.createImage("/56.png");
			this.imgP[57] = Image.createImage("/57.png");
			for (i = 0; i < 8; i++) { 
                this.imgP[58 + i] = Image.createImage("/" + (60 + i) + ".png");
                }
			keyboardImage = Image.createImage("/keyboard.png");
			System.gc();
		} catch (Exception e) {

		}
	}

	// 游戏事件的挂钩，没有实际动作
    private void onBoardChanged(int flag) {
	}

	/**
	 * Takes the first slot whose x is negative. When all ten are in use, the bomb is silently not
	 * placed.
	 */
	private final void addBomb(int x, int y) {
		for (int i = 0; i < bombs.length; ++i) {
			if (bombs[i][0] < 0) {
				bombs[i][0] = x;
				bombs[i][1] = y;
				onBoardChanged(1);
				break;
			}
		}
	}

	/**
	 * Arguments are row then column, the same order as board indexing.
	 */
	private final boolean isChaserAt(int y, int x) {
		for (int i = 0; i < 5; ++i) {
			if (chasers[i][0] == x && chasers[i][1] == y) {
				return true;
			}
		}
		return false;
	}

	// 处理并画出一颗雷的爆炸，会连锁引爆旁边的雷
	private final void drawBomb(int bombIndex, Graphics graphics) {
		// Phase 0 clears gems and extra lives (4 to 7) in the 3x3 area and costs the player one
		// life unless invulnerable; playerData[3] stops a second hit. Phase 2 sends chasers in the
		// area to a random spot more than 4 tiles from the player on some axis, dropping any
		// carried gem at the blast cell. It also refills cells holding 1 to 3 with a gem of 4 to 6
		// or with empty, each half the time.
		int i, n, m;
		for (i = bombs[bombIndex][1] - 1; i <= bombs[bombIndex][1] + 1; ++i) {
			for (n = bombs[bombIndex][0] - 1; n <= bombs[bombIndex][0] + 1; ++n) {
				if (bombs[bombIndex][3] == 0 && board[wrapIndex(i)][wrapIndex(n)] >= 4 && board[wrapIndex(i)][wrapIndex(n)] <= 7) {
					board[wrapIndex(i)][wrapIndex(n)] = 0;
				}
				if (bombs[bombIndex][3] == 2) {
					for (m = 0; m < 5; ++m) {
						if (chasers[m][0] == wrapIndex(n) && chasers[m][1] == wrapIndex(i)) {
							chasers[m][0] = randomInt(33);
							chasers[m][1] = randomInt(33);
							while (board[chasers[m][1]][chasers[m][0]] == tileWall || !isFarApart(chasers[m][0], playerData[0], 4) && !isFarApart(chasers[m][1], playerData[1], 4)) {
								chasers[m][0] = randomInt(33);
								chasers[m][1] = randomInt(33);
							}
							if (chasers[m][2] != 0) {
								board[wrapIndex(i)][wrapIndex(n)] = chasers[m][2];
								chasers[m][2] = 0;
							}
						}
					}
				}
				if (bombs[bombIndex][3] == 0 && playerData[0] == wrapIndex(n) && playerData[1] == wrapIndex(i) && playerData[3] == 0) {
					playerData[3] = 1;
					if (playerData[5] == 0) {
						--playerData[2];
						playerData[6] = 10;
						playerData[5] = 1;
					}
				}
			}
		}
		for (i = bombs[bombIndex][1] - 1; i <= bombs[bombIndex][1] + 1; ++i) {
			for (n = bombs[bombIndex][0] - 1; n <= bombs[bombIndex][0] + 1; ++n) {
				for (m = 0; m < 10; ++m) {
					// Idle neighbouring bombs are set off immediately by recursion. They are marked
					// active before the call, so the chain does not re-enter the same bomb and the
					// paint goes on with their later phases.
					if (m != bombIndex && bombs[m][0] == wrapIndex(n) && bombs[m][1] == wrapIndex(i) && bombs[m][2] == 0 && bombs[m][4]==0) {
						bombs[m][2]=1;
						bombs[m][4]=1;
						bombs[m][5]=1;
						drawBomb(m, graphics);
					}
				}
			}
		}
		for (i = bombs[bombIndex][1] - 1; i <= bombs[bombIndex][1] + 1; ++i) {
			for (n = bombs[bombIndex][0] - 1; n <= bombs[bombIndex][0] + 1; ++n) {
				if (bombs[bombIndex][3] == 2 && (board[wrapIndex(i)][wrapIndex(n)] == 3 || board[wrapIndex(i)][wrapIndex(n)] == 2 || board[wrapIndex(i)][wrapIndex(n)] == 1)) {
					board[wrapIndex(i)][wrapIndex(n)] = (randomInt(3) + 4) * randomInt(2);
					if (wrapIndex(i) == playerData[1] && wrapIndex(n) == playerData[0]) {
						board[wrapIndex(i)][wrapIndex(n)] = 0;
					}
				}
				// Image 33 + phase is drawn over each of the nine cells every phase, so an
				// explosion shows for three paints.
				graphics.drawImage(imgP[33 + bombs[bombIndex][3]], drawOriginX + wrapDelta(playerData[0], wrapIndex(n)) * tileWidth, drawOriginY + wrapDelta(playerData[1], wrapIndex(i)) * tileHeight, (Graphics.BOTTOM) | (Graphics.LEFT));
			}
		}
		// The phase moves one step per call. After phase 2 the slot is freed and the player's
		// blast flag is cleared so a later bomb can hit again.
		if (bombs[bombIndex][3] < 2) {
			bombs[bombIndex][3]++;
			bombs[bombIndex][4] = 0;
		} else {
			playerData[3] = 0;
			bombs[bombIndex][3] = 0;
			bombs[bombIndex][2] = 0;
			bombs[bombIndex][0] = -1;
			bombs[bombIndex][1] = -1;
			bombs[bombIndex][4] = 0;
			bombs[bombIndex][5] = 0;
		}
	}

	private final boolean isBombAt(int y, int x) {
		for (int i = 0; i < 10; ++i) {
			if (bombs[i][0] == x && bombs[i][1] == y) {
				return true;
			}
		}
		return false;
	}

	private final boolean isWall(int y, int x) {
		return board[y][x] == tileWall;
	}

	// 考虑棋盘首尾相接时，a是否在b的后面
	private final boolean isAheadWrapped(int a, int b) {
		// Only the last 4 indices (31 to 34) and the first 4 (0 to 3) are treated as neighbours
		// across the seam. Any other pair compares plainly.
		int tmpA = a;
		int tmpB = b;

		if (a >= 0 && a <= 3 && b <= 34 && b >= 31) {
			tmpB = b - boardCols;
		}

		if (a >= 31 && a <= 34 && b <= 3 && b >= 0) {
			tmpA = a - boardCols;
		}

		if (tmpA > tmpB) {
			return true;
		}
		return false;
	}

	// 考虑棋盘首尾相接时，两个坐标的距离是否大于range
	private final boolean isFarApart(int a, int b, int range) {
		// Shifts b by 34 when it lies across the seam from a, then compares the plain distance.
		// For a 2, b 33, range 4: 33 > 2 - 4 + 34 = 32, so b becomes -1 and |2 - (-1)| = 3, which
		// is not far apart.
		int tmpA = a;
		int tmpB = b;
		if (tmpB < tmpA + range - 34) {
			b = b + 34;
		}

		if (tmpB > tmpA - range + 34) {
			b = b - 34;
		}

		if (Math.abs(a - b) > range) {
			return true;
		}
		return false;
	}

	private final boolean isGemTile(int y, int x) {
		// Counts the extra life (7) along with gems, so a bomb cannot be placed on it.
		return board[y][x] >= 4 && board[y][x] <= 7;
	}

	/**
	 * Wraps only once, so it is correct for -35 to 69. Callers pass at most one tile past an edge.
	 */
	private final int wrapIndex(int num) {
		if (num < 0) {
			return boardCols + num;
		}
		if (num > 34) {
			return num - boardCols;
		}
		return num;
	}

	private final void collectItemAtPlayer() {
		// A gem of value v adds v - 3: 4 gives 1, 5 gives 2 and 6 gives 3. The second check then
		// sees the emptied cell, so only one pickup happens per step.
		if (board[playerData[1]][playerData[0]] >= 4 && board[playerData[1]][playerData[0]] <= 6) {
			itemCollectedFlag = 1;
			onBoardChanged(1);
			this.collectedGems += board[playerData[1]][playerData[0]] - 4 + 1;
			board[playerData[1]][playerData[0]] = 0;
		}
		if (board[playerData[1]][playerData[0]] == 7) {
			itemCollectedFlag = 1;
			onBoardChanged(1);
			// Lives are capped at 3, but the pickup is consumed even at the cap.
			if (playerData[2] < 3) {
				++playerData[2];
			}
			board[playerData[1]][playerData[0]] = 0;
		}
	}

	private int wrapDelta(int num1, int num2) {
		// Returns the signed shortest offset from num1 to num2 on a ring of boardCols (35) tiles. For
		// num1=2, num2=33: 2-33 = -31 is below -17, so the result is 33-2-35 = -4, four tiles left
		// of the player.
		if (num1 - num2 > 17) {
			return num2 - num1 + boardCols;
		} else if (num1 - num2 < -17) {
			return num2 - num1 - boardCols;
		} else {
			return num2 - num1;
		}
	}

	// 计分版处理
	private void splitScoreDigits(int num) {
		// Splits 0..199 into ones [0], tens [1], hundreds [2] as 0 or 1, and the remainder below
		// 100 [3]. For 127 this gives [7, 2, 1, 27].
		if (num >= 100) {
			scoreDigits[2] = 1;
			scoreDigits[3] = num - 100;
		} else {
			scoreDigits[2] = 0;
			scoreDigits[3] = num;
		}
		scoreDigits[1] = scoreDigits[3] / 10;
		scoreDigits[0] = scoreDigits[3] % 10;
	}

	private int randomInt(int num) { //产生随机的数
		// Shifting left then unsigned right clears the sign bit, so the remainder lies in
		// 0..num-1. num must be positive.
		return ((random.nextInt() << 1) >>> 1) % num;
	}

	private long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	private void createSaveRecord() {
		// Adds a record holding the short 0, so a new store reads back as day 0. If this fails,
		// the store is closed and rs is set to null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			byte[] saveByte = null;
			try {
				dos.writeShort(0);
				saveByte = baos.toByteArray();
				dos.close();
			} catch (IOException e1) {
				throw new RecordStoreException();
			}
			rs.addRecord(saveByte, 0, saveByte.length);
		} catch (RecordStoreException e) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ee) {

				}
				rs = null;
			}
		}
	}

	private void saveProgress(int newDays, int days) {
		// Writes only when the new day beats the stored one, so the record keeps the highest day
		// reached.
		if(newDays<=days) return;
		byte[] saveByte = null;
		try {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeShort(newDays);
				saveByte = baos.toByteArray();
				dos.close();
			} catch (IOException e1) {
				throw new RecordStoreException();
			}
			if (rs == null) {
				rs = RecordStore.openRecordStore("yiluzhuisha", true);
				// setRecord overwrites record 1, which exists only after loadProgress has run on
				// the store; day start calls loadProgress first. The store is closed after every
				// save.
				rs.setRecord(1, saveByte, 0, saveByte.length);
			} else {
				rs.setRecord(1, saveByte, 0, saveByte.length);
			}
		} catch (RecordStoreException e) {
		}

		try {
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the store, creating it when missing, seeds record 1 when it is empty, and reads the
	 * day as a short. Any store error returns 0.
	 */
	private int loadProgress() {
		byte[] saveByte = null;
		short days=0;
		try {
			rs = RecordStore.openRecordStore("yiluzhuisha", true);
			if (rs.getNumRecords() == 0)
				createSaveRecord();
			saveByte = rs.getRecord(1); //获取主要记录数据...
			if (saveByte != null) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(saveByte);
					DataInputStream dis = new DataInputStream(bais);
					days = dis.readShort();
					dis.close();
				} catch (IOException e) {
					
				}
			}
			rs.closeRecordStore();
			rs = null;
			return days;
		} catch (RecordStoreException e) {
		}
		return days;
	}

	private final Image loadImage(String name) {
		try {
			// Any failure becomes null, and callers draw the result without checking it.
			return Image.createImage("/" + name + ".png");
		} catch (Exception e) {
			return null; // return null if failed
		}
	}

	// 系统菜单处理
	public void commandAction(Command c, Displayable s) {
		// Runs on the UI thread; the game loop handles the command after its next repaint.
		lastCommand = c;
		commandPending = true;
	}

	private void handleCommands() {
		// The left command acts as the left soft key and the exit command as the right soft key,
		// so one key path serves both kinds of input.
		if (exitCommand != null && lastCommand.equals(okCommand)) {
			lastKey = KEY_LEFT_SOFT;
			keyPending = true;
		} else if (exitCommand != null && lastCommand.equals(exitCommand)) {
			lastKey = KEY_RIGHT_SOFT;
			keyPending = true;
		}
	}

	private void setCommands(int index0, int index1, String text0,
			String text1, int visible0, int visible1) {
		// The old commands are removed before new ones are built, so only the latest labels show.
		// A command is added only when its visible flag is 1.
		removeCommand(okCommand);
		removeCommand(exitCommand);
		okCommand = new Command(text0, Command.SCREEN, 4);
		exitCommand = new Command(text1, Command.EXIT, 1);
		if (visible0 == 1) {
			addCommand(okCommand);
		}

		if (visible1 == 1) {
			addCommand(exitCommand);
		}
	}

	// 触屏处理
	protected void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;

		// On the main menu and during play the tap only queues a key. In the pause menu the
		// matching index also becomes the selection, and a tap outside every region gives -1,
		// which matches no menu action.
		if (gameState == mainMenuStateId) {
			findTouchRegion(0);
		} else if (gameState == 25) {
			pauseMenuSelection = findTouchRegion(2);
		} else if (gameState == playStateId) {
			findTouchRegion(1);
		} else if (gameState == soundMenuStateId) {
			// Sound is on only when the first region of group 3 is tapped.
			soundOn = findTouchRegion(3) == 0;
		}
	}

	int findTouchRegion(int m) {
		int i;
		// The first matching region wins. A hit acts like a held key press of that region's key,
		// and the result is its index in the group, or -1 when nothing matches.
		for (i = 0; i < touchRegions[m].length; ++i) {
			if (pointerX >= touchRegions[m][i][0]
			                             && pointerX < touchRegions[m][i][2] && pointerY >= touchRegions[m][i][1]
			                                                                                  && pointerY < touchRegions[m][i][3]) {
				lastKey = touchRegions[m][i][4];
				keyHeld = true;
				keyPending = true;
				return i;
			}
		}
		return -1;
	}

	protected void pointerReleased(int x, int y) {
		// Ends the key repeat that findTouchRegion started.
		keyHeld = false;
	}

	
}

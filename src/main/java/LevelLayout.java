/*
 * Holds per-level state for a game screen and builds it in stages, with the GameCanvas supplying
 * random numbers, settings, the roster and image loading. The constructor sizes the fixed arrays
 * and copies the screen size. setup then stores the level parameters, resets the 200-slot point
 * arrays, seeds 300 particles and picks five markers in 0..11. loadAssets takes a step number:
 * steps 0 to 4 load images and sprites, 6 and 7 run layout work, and step 9 enters a state chosen
 * by mode and switches the canvas to game state 3. setup must run before loadAssets, because
 * loadAssets reads flagged, mountIndex and mode.
 */
import javax.microedition.lcdui.Image;

public final class LevelLayout
{
  private GameCanvas game;
  
  public int state;
  private int width;
  private int height;
  private int mode;
  private boolean[] buttonHeld;
  private int[] buttonOffsets;
  private int[] layerSpeed;
  private boolean[] buttonHeld2;
  private int[] barLevels;
  private int speedKmh;
  private int bar1Value;
  private int bar3Value;
  private boolean canUpgrade;
  private boolean landed;
  private int jumpSpeed;
  private int cursor;
  private int distance;
  private boolean active;
  private int[] angles;
  private byte[] angleMarkers;
  private boolean[] angleReady;
  private int[] angleReadyIndex;
  private int counter;
  private int selectedId;
  private int attempts;
  private int[][] mapCells;
  private int[] baseValues;
  private boolean busy;
  private boolean finished;
  private boolean autoPlay;
  private boolean hasIcon;
  private boolean active2;
  private boolean gotAward;
  private boolean gotBest;
  private int blockX;
  private int level;
  private int currentSpeed;
  private int baseValue;
  private int phase;
  private int[] playerPos;
  private int[] cornerX;
  private int horizontalSpeed;
  private int curveOffset;
  private short[][] markers;
  private int cursor2;
  private int[] offsets;
  private int[] bias;
  private int[] gridSpan;
  private short[] cameraSway;
  private int delay;
  private short[][] cacheTable;
  private int[] checkpoints;
  private boolean flagSet;
  private int[] anchors;
  private int[][] controlPoints;
  private static final int[][] STEP_PAIRS = { { 2, 2 }, { 5, 1 }, { 30, 20 }, { 100, 100 } };
  private int[] deltas;
  private int[][] cellData;
  private int barHeight;
  private int hudOffset;
  private short[][] bumpers;
  private Image backgroundImage;
  private int mountIndex;
  private boolean flagged;
  private int[][] edgeTable;
  private int nearStart;
  private int[][] midSprites;
  private int spriteCount;
  private int[][] grid;
  private int mountCount;
  private Image[] panelImages;
  private Image markerImage;
  private boolean ready;
  private int[][] particles;
  private Image[] iconImages;
  private int[][] pathSegments;
  private int[] jitter;
  private int lastIndex;
  private Image[] buttonImages;
  private short[][] flagSlots;
  private Image[] bannerImages;
  private short[][] bannerSlots;
  private Image[] effectImages;
  private Image cursorImage;
  private int[] labelPos;
  private int spawnTick;
  private boolean isFinished;
  private boolean isBonusActive;
  private int bonusCounter;
  private int[][] colorCells;
  private boolean[] lockedSlots;
  private int roundA;
  private int roundB;
  private int hoverIndex;
  private int countA;
  private int countB;
  private int countC;
  private int countD;
  private Image farBackground;
  private Image footerImage;
  private Image[] cloudImages;
  private Image headerImage;
  private Image groupImage;
  private Image backImage;
  private Image bars2Image;
  private Image barsDotImage;
  private int[] bonusCounts;
  private int lastRow;
  private Image icon;
  private String[][] labelTable;
  private ArrowSprite digitFont;
  
  private ArrowSprite plPicker;
  private ArrowSprite plsPicker;
  private static final int[] DIFF_TABLE = { 0, 1, 2, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 30, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48 };
  private int frame;
  private int spawnLimit;
  private int spawnChance;
  private static final int[] SCORE_TABLE = { 0, 0, 0, 0, 5, 5, 8, 9, 9, 10, 10, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 30, 30, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31 };
  
  private int[] answers;
  private boolean isBonusActive2;
  private int paletteIndex;
  private int pointCount;
  private int[] checkpoints2;
  private int[] particleX;
  private int[] particleY;
  private int[] particleVelX;
  private int[] colCounts;
  private int[] particleLife;
  private boolean isFrozen;
  
  public LevelLayout(GameCanvas canvas)
  {
    this.buttonHeld = new boolean[] { false, false };
    this.buttonOffsets = new int[] { 0, 0 };
    this.layerSpeed = new int[] { 0, 0, 0, 0 };
    this.buttonHeld2 = new boolean[] { false, false, false, false, false, false };
    this.barLevels = new int[] { 0, 0, 0, 0, 0 };
    this.bar1Value = 0;
    this.bar3Value = 0;
    this.active = false;
    this.angles = new int[] { 0, 0, 0, 0, 0 };
    this.angleMarkers = new byte[] { 0, 0, 0, 0, 0 };
    this.angleReady = new boolean[] { false, false, false, false, false };
    this.angleReadyIndex = new int[] { 0, 0, 0, 0 };
    this.playerPos = new int[] { 0, 0 };
    this.cornerX = new int[] { 0, 0 };
    this.offsets = new int[] { 0, 0 };
    this.bias = new int[] { 0, 0 };
    this.gridSpan = new int[] { 0, 0 };
    this.cameraSway = new short[] { 0, 0, 0 };
    this.checkpoints = new int[] { 0, 0, 0, 0 };
    this.anchors = new int[] { 0, 0, 0, 0, 0 };
    this.controlPoints = new int[][] {
      { 0, 0 }, 
      { 0, 0 }, 
      { 0, 0 }, 
      { 0, 0 } };
    this.deltas = new int[] { 0, 0, 0 };
    
    this.labelPos = new int[2];
    
    this.colorCells = new int[4][8];
    this.lockedSlots = new boolean[4];
    
    this.bonusCounts = new int[] { 0, 0, 0 };
    
    this.answers = new int[] { 0, 0, 0, 0 };
    
    // Width and height are copied once here, so setup's particle bounds use the screen size at
    // construction time.
    this.game = canvas;
    this.width = canvas.screenWidth;
    this.height = canvas.screenHeight;
    
    // pointCount sets the length of the six parallel per-point arrays below, and setup loops up to
    // it, so changing this value resizes all of them together.
    this.pointCount = 200;
    this.checkpoints2 = new int[this.pointCount];
    this.particleX = new int[this.pointCount];
    this.particleY = new int[this.pointCount];
    this.particleVelX = new int[this.pointCount];
    this.colCounts = new int[this.pointCount];
    this.particleLife = new int[this.pointCount];
  }
  
  /**
   * Stores the level parameters and resets per-level data. particles, mapCells and baseValues are
   * reallocated on every call, so data from a previous level is dropped. It reads
   * game.roster.length and game.settings, so those must already be filled.
   */
  public final void setup(int mode, int level, int currentSpeed, int mountIndex, boolean flagged, int selectedId, int baseValue, int phase)
  {
    this.mode = mode;
    this.level = level;
    this.currentSpeed = currentSpeed;
    this.baseValue = baseValue;
    this.phase = phase;
    this.selectedId = selectedId;
    
    this.mountIndex = mountIndex;
    this.flagged = flagged;
    
    // These four values form a small table; entry 0 is the starting value written into every
    // checkpoints2 slot below, and paletteIndex is reset to 0 after the loop.
    this.answers[0] = 16711422;
    this.answers[1] = 14540543;
    this.answers[2] = 11382442;
    this.answers[3] = 14606074;
    
    for (int i = 0; i < this.pointCount; i++)
    {
      this.checkpoints2[i] = this.answers[0];
      // Every slot starts with life 0 and -1 in its x, y, x-velocity and colCounts entries.
      this.particleLife[i] = 0;
      this.particleX[i] = -1;
      this.particleY[i] = -1;
      this.particleVelX[i] = -1;
      this.colCounts[i] = -1;
    }
    this.paletteIndex = 0;
    
    // seeded positions and sizes: x, y, size
    this.particles = new int[300][3];
    for (int i = 0; i < this.particles.length; i++)
    {
      // Each coordinate passes random a seed derived from the particle index: particle 2 uses 957
      // for x and 1605 for y. The modulo keeps x smaller in magnitude than width and y smaller
      // than height.
      this.particles[i][0] = ((this.game.random(i * 5 + 947) % this.width));
      this.particles[i][1] = ((this.game.random(i * 13 + 1579) % this.height));
      this.particles[i][2] = (this.game.random(i * 2 + 354) % 5);
      // Size is random(i*2+354)%5 plus a tens part of 10, 20 or 30 from (1+random(354)%3)*10. For
      // example, 3 and 1 give 3 + 20 = 23. The tens part passes the same argument, 354, for every
      // particle.
      this.particles[i][2] += (1 + this.game.random(354) % 3) * 10;
    }
    // Only the low four bits are tested, so 7 of the 16 possible values (9..15) set ready.
    if ((this.game.random(this.game.randomBase + 678) & 0xF) > 8) {
      this.ready = true;
    } else {
      this.ready = false;
    }
    this.cursor2 = 0;
    // Modes 3, 4, 9 and 10 size mapCells and baseValues with one row more than the roster and take
    // marker 0 from settings[62]. Other modes size them to the roster exactly.
    if ((this.mode == 4) || (this.mode == 3) || (this.mode == 9) || (this.mode == 10))
    {
      this.mapCells = new int[this.game.roster.length + 1][6];
      this.baseValues = new int[this.game.roster.length + 1];
      this.angleMarkers[0] = ((byte)this.game.settings[62]);
    }
    else
    {
      this.mapCells = new int[this.game.roster.length][6];
      this.baseValues = new int[this.game.roster.length];
      // An out-of-range selectedId would index past the roster, so a random marker in 0..11 is
      // used instead of roster[selectedId][1].
      if ((this.selectedId < 0) || (this.selectedId >= this.game.roster.length)) {
        this.angleMarkers[0] = ((byte)(this.game.random(1456) % 12));
      } else {
        this.angleMarkers[0] = ((byte)this.game.roster[this.selectedId][1]);
      }
    }
    // remaining markers: random values in 0..11, bumped past earlier ones
    for (int i = 1; i < this.angleMarkers.length; i++)
    {
      this.angleMarkers[i] = ((byte)(this.game.random(i * 456) % 12));
      // Each new marker is compared with the earlier ones in index order and bumped by one on a
      // match, and the comparison starts over after each bump. For example, with earlier markers {3, 4} and a draw of 3, the first comparison
      // bumps it to 4 and the second bumps it to 5.
      for (int j = 0; j < i; j++) {
        if (this.angleMarkers[i] == this.angleMarkers[j])
        {
          this.angleMarkers[i] = ((byte)(this.angleMarkers[i] + 1));
          // Wrapping keeps every marker in 0..11: a value of 11 bumped to 12 becomes 0.
          if (this.angleMarkers[i] > 11) {
            this.angleMarkers[i] = 0;
          }
          j = -1;
        }
      }
    }
    // HUD values and the active flag are cleared on every setup, so a replayed level starts with
    // them at zero.
    this.barHeight = 0;
    this.hudOffset = 0;
    this.active = false;
  }
  
  /**
   * Steps 5 and 8, and any number outside 0..9, do nothing.
   */
  public final void loadAssets(int lastRow)
  {
    switch (lastRow)
    {
    case 0: 
      if (this.flagged)
      {
        this.farBackground = this.game.loadImage("SKY2");
      }
      else
      {
        // The low bit chooses evenly between SKY1 and SKY3 when flagged is false; a flagged level
        // always asks for SKY2.
        int i = this.game.random(3567) & 0x1;
        if (i == 0) {
          this.farBackground = this.game.loadImage("SKY1");
        } else {
          this.farBackground = this.game.loadImage("SKY3");
        }
      }
      // loadImage returns null when an image cannot be loaded, so SKY1 is the fallback for any of
      // the three choices.
      if (this.farBackground == null) {
        this.farBackground = this.game.loadImage("SKY1");
      }
      // The mountain image name adds mountIndex, so mountIndex 2 asks for "MOUNT2"; MOUNT1 is
      // loaded if that fails.
      this.footerImage = this.game.loadImage("MOUNT" + this.mountIndex);
      if (this.footerImage == null) {
        this.footerImage = this.game.loadImage("MOUNT1");
      }
      break;
    case 1: 
      this.plPicker = new ArrowSprite(this.game);
      this.plsPicker = new ArrowSprite(this.game);
      String str = "PLSKIS";
      // With settings[60] at 0 the variant is random in 1..5; otherwise it is settings[61]+1, so
      // settings[61] = 2 gives "PLSKIS3". Both random calls in this step pass the argument 356.
      if (this.game.settings[60] == 0) {
        str = str + (1 + this.game.random(356) % 5);
      } else {
        str = str + (this.game.settings[61] + 1);
      }
      // The sprite is registered under the fixed name PLSKIS1 while its data comes from the chosen
      // variant, so the same name is used whichever variant was picked. PL1 below works the same
      // way.
      this.plsPicker.load("PLSKIS1", this.game.loadSpriteData("PLSKIS1", str));
      
      str = "PL";
      if (this.game.settings[60] == 0) {
        str = str + (1 + this.game.random(356) % 5);
      } else {
        str = str + (this.game.settings[61] + 1);
      }
      this.plPicker.load("PL1", this.game.loadSpriteData("PL1", str));
      
      // Column image COL+mountIndex falls back to COL1, the same way as the mountain image.
      this.backgroundImage = this.game.loadImage("COL" + this.mountIndex);
      if (this.backgroundImage == null) {
        this.backgroundImage = this.game.loadImage("COL1");
      }
      this.markerImage = this.game.loadImage("KPOINT");
      this.panelImages = new Image[4];
      // TREE1..TREE4 fill slots 0..3. The second loop then replaces any null slot with TREE2, so a
      // panel stays null only if TREE2 also fails to load.
      for (int i = 1; i <= 4; i++) {
        this.panelImages[(i - 1)] = this.game.loadImage("TREE" + i);
      }
      for (int i = 1; i <= 4; i++) {
        if (this.panelImages[(i - 1)] == null) {
          this.panelImages[(i - 1)] = this.game.loadImage("TREE2");
        }
      }
      break;
    case 2: 
      this.iconImages = new Image[1];
      this.iconImages[0] = this.game.loadImage("PUB1");
      break;
    case 3: 
      this.headerImage = this.game.loadImage("LIGHTSH");
      this.groupImage = this.game.loadImage("WIND");
      this.backImage = this.game.loadImage("BARS1");
      this.bars2Image = this.game.loadImage("BARS2");
      this.barsDotImage = this.game.loadImage("BARSDOT");
      break;
    case 4: 
      this.icon = this.game.loadImage("P");
      // str is declared in case 1, but its scope is the whole switch block, so case 4 can assign
      // it without declaring it again. FLAGS is used as both the sprite name and the data name.
      str = "FLAGS";
      
      this.digitFont = new ArrowSprite(this.game);
      this.digitFont.load(str, this.game.loadSpriteData(str, str));
      break;
    case 5: 
      break;
    case 6: 
      buildLayout();
      break;
    case 7: 
      sortSprites();
      break;
    case 8: 
      break;
    case 9: 
      // The mode 1 test stands apart from the 2/3/4 chain, and modes 9 and 10 form a separate
      // chain, so each mode enters at most one state here. Mode 8 first resets countA and countB,
      // and mode 7 resets countC and countD. setGameState(3) runs for every mode, including modes
      // that enter no state.
      if (this.mode == 1) {
        enterState(120);
      }
      if (this.mode == 2) {
        enterState(110);
      } else if (this.mode == 3) {
        enterState(125);
      } else if (this.mode == 4) {
        enterState(127);
      }
      if (this.mode == 9) {
        enterState(170);
      } else if (this.mode == 10) {
        enterState(175);
      }
      if (this.mode == 8)
      {
        this.countA = 0;
        this.countB = 0;
        enterState(150);
      }
      if (this.mode == 7)
      {
        this.countC = 0;
        this.countD = 0;
        enterState(160);
      }
      this.game.setGameState(3);
    }
  }
}

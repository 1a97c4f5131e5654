/*
 * Simulates one jump on a hill built from a data file, then ranks it. The player rides a polyline
 * of track points, presses to take off, keeps a balance value centred during the flight, presses
 * again to land, and is scored by distance, wind and five randomly drawn judges. A host creates
 * the object, calls startRace with the hill parameters, loads scenes 0 to 4 and then 6 to build
 * images and geometry, and loads scene 9 to enter the first state; after that it calls update once
 * per tick and paint once per frame. update moves position along trackPoints or pathPoints and
 * advances the state, while paint maps world coordinates to the screen through screenAnchor,
 * cameraSway and cameraOffset. Results go into standings, whose rows become resultRows for the
 * tables, and final-round placings add to the host's scores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race scene driven as a state machine: enterState() sets up a state, update() runs one tick and
 * paint() draws it. State 110 is the approach along trackPoints, 112 the flight along pathPoints,
 * 113 the landing window, 114 is entered when the ground is reached before the landing press, 115
 * follows a timed landing, 116 shows scoring messages, 117 the retry menu, and 125 to 128 the entry
 * and result tables.
 */
public final class RaceScreen {

    /**
     * Host object shared with other screens. It supplies the screen size, random draws, strings,
     * text and table drawing, key flags that this class clears after reading them, and stored
     * values such as skills and scores.
     */
    private TextRenderer game;

    /** Current state constant. */
    public int state;

    /**
     * Copied from the host in the constructor only, so all layout uses the size seen at
     * construction.
     */
    private int screenWidth;
    private int screenHeight;

    /** Game-mode selector passed to {@link #startRace}. */
    private int mode;

    /**
     * {first light phase, second light phase}. update switches from the first to the second when
     * lightTimer[0] drops below 0; the second ends once the light image has slid away after the
     * run starts.
     */
    private boolean[] lightsShown;

    /**
     * [0] counts down the ticks of the current light phase and is drawn as lightTimer[0] / 20. [1]
     * is how far the light image has slid up, in pixels, once the run has started.
     */
    private int[] lightTimer;

    /** Wind parameters: {group, direction frame, strength, re-roll counter}. */
    private int[] wind;
    /**
     * {wind frozen, run started, take-off bar reached, unread, balance bar active, landing bar
     * active}.
     */
    private boolean[] eventFlags;
    /**
     * Balance bar counters: {barValue, barDrift, ticksSinceClick,
     * totalTicks, missedTicks}.
     */
    private int[] balanceCounters;

    /** Speed in km/h x10. */
    private int speedKmh;

    /**
     * Percent along the take-off bar. It is -1 until the bar is reached, then follows the player's
     * x; the automatic take-off sets it to 0.
     */
    private int takeOffProgress;

    /**
     * Landing bar percent; kept at 1 or more.
     */
    private int landingProgress;

    /**
     * Set at the landing press in state 113. When false, rollJudgeScores takes 2 to 5 more half
     * points off the base.
     */
    private boolean perfectLanding;
    /** True once the player has pressed the button in state 113. */
    private boolean landingPressed;
    /** Height delta captured when the button is pressed in state 113. */
    private int landingDrop;
    /**
     * Landing window shift, 0..60 px.
     */
    private int cameraLag;
    /** Distance in half meters. */
    private int jumpLength;
    /**
     * Set by rollJudgeScores and cleared on entering 100 and 110. It gates the summary bars, the
     * judges' row and the press that leaves states 114 and 115.
     */
    private boolean judged;

    /** Judges' scores in half points. */
    private int[] judgeScores;
    /**
     * Frame of flagsSprite for each judge. startRace takes entry 0 from the player's or a
     * competitor's data and draws the rest at random, keeping all five different.
     */
    private byte[] judgeFlags;
    /**
     * Per judge, whether its flag and score are drawn steadily. rollJudgeScores sets all five; the
     * highest and lowest are cleared again after the reveal delay or on entering 116.
     */
    private boolean[] judgeCounted;
    /** {elapsed ticks, reveal bound, highest-score index, lowest-score index}. */
    private int[] judging;
    /** Auto-advance countdown ticks to the next state. */
    private int waitTicks;
    /**
     * Id that marks the player's row in standings; states 125 and 127 set it to 49.
     */
    private int playerIndex;
    /** Player placing in the current standings table (0 = first). */
    private int playerRank;
    /** Per row: {racer, distance1, points1, distance2, points2, total}. */
    private int[][] standings;
    /**
     * Skill per competitor id, set in states 125 and 127. updateRanking uses it to derive each
     * competitor's distance.
     */
    private int[] competitorSkill;
    /**
     * True while a message box waits for a press. In states 110 and 116 paint then draws the
     * message and stops, and update clears the flag on the next press.
     */
    private boolean messagePending;
    /**
     * Marks the second round. It changes the table legend, limits the jumpers to the first 30 rows
     * in updateRanking, and in state 128 triggers season points and skill changes.
     */
    private boolean finalRound;
    /**
     * Set in states 126 and 128 when the player, still standing, places 31st or lower after the
     * first round. paint then shows a message over the table, scrolling stops, and the first press
     * only clears this flag.
     */
    private boolean forceResult;
    /**
     * Set when state 116 shows the message with ICON3. The next ranking state then treats the
     * round as the final one.
     */
    private boolean pendingIcon;
    /**
     * Set in states 100, 110 and 115 and cleared in 114.
     */
    private boolean standing;
    /**
     * Hill reference in meters: a jump of kPoint meters is 2 x kPoint in jumpLength's half meters.
     * It also sets the run length, 30 x kPoint px for a record at 100 percent slope, and places
     * the target point 10 x kPoint px past take-off.
     */
    private int kPoint;
    /**
     * Second hill size. keyPoints[4] lies 10 x hillSize px past take-off, and the amount by which
     * hillSize exceeds kPoint scales the flight in state 112.
     */
    private int hillSize;
    /**
     * Base of speedKmh in state 112, in the same tenths of km/h.
     */
    private int inrunSpeed;
    /**
     * Multiplies the wind strength in updateRanking; a value of 36 gives no wind change.
     */
    private int windExposure;

    /**
     * World position of the end of the first track record. loadScene(6) stores it and states 100
     * and 110 restore it.
     */
    private int[] startPosition;

    /** Player current world position {x, y}. */
    private int[] position;

    /**
     * Pixels moved per tick along the current line. On the in-run it grows with x up to 13; on the
     * out-run it falls toward 0, and below 1 the player stops moving.
     */
    private int stepLength;

    /**
     * Ground y at the player's x minus the player's y. Screen y grows downward, so a positive
     * value means the player is above the ground.
     */
    private int heightAboveGround;

    /** Per tile: {image index, x, y}. */
    private short[][] trackSegments;
    /** First visible trackSegments index during rendering. */
    private int firstVisible;
    /**
     * Sum of every move applied to position since the last reset, so it stays equal to position
     * minus startPosition. paint subtracts it to keep the player near screenAnchor.
     */
    private int[] cameraOffset;
    /** Screen anchor {x, y} applied to every tile and entity. */
    private int[] screenAnchor;
    /**
     * {x where the take-off bar starts, bar length in px}, set by loadScene(6) from the take-off
     * record.
     */
    private int[] takeOffBar;

    /**
     * {x offset, y offset, phase}, subtracted from the anchor in paint. Phases 1 and 2 run in
     * state 112, phase 3 returns the camera in 113, and phase 4 holds; in state 110 only the
     * offsets change.
     */
    private short[] cameraSway;
    /**
     * In states 110, 114 and 115 this is the type of the track segment under the player; in 112
     * and 113 it is the index of the current path segment.
     */
    private int checkpointIndex;
    /** {x, y, type} per control point. */
    private short[][] trackPoints;
    /**
     * {take-off point index, segment type where the out-run slows, crowd segment type, first track
     * image index after the take-off record}. Entries 1 and 2 come from the data header; entries 0
     * and 3 are set when the take-off record is met.
     */
    private int[] checkpoints;

    /**
     * Set on entering 115. While it is true the pose runs up once at the crowd segment, and then
     * it is cleared.
     */
    private boolean finishing;

    /**
     * {target x, ground y there, its segment, pointer y, x for hillSize}.
     */
    private int[] keyPoints;

    /**
     * Four flight shape weights {x, y}. Entries 0 to 2 are percents of distances, and entry 3's x
     * is a percent of the absolute target x; state 112 keeps each between 1 and 1.5 times its
     * baseWeights entry.
     */
    private int[][] targetPoints;

    /**
     * Starting weights for targetPoints. State 112 copies them and caps each adjusted weight at
     * 1.5 times these values.
     */
    private static final int[][] baseWeights = {
        {2, 2}, {5, 1}, {30, 20}, {100, 100}
    };

    /**
     * {take-off-to-target x distance, target ground y minus take-off y, take-off x minus the
     * player's x at take-off}, set on entering 112.
     */
    private int[] distances;

    /** Flight path control points ({x, y} per point). */
    private int[][] pathPoints;

    /** Current height of the bottom info panel bar in pixels. */
    private int barHeight;
    /** Info panel slide-in offset in pixels. */
    private int infoSlide;

    /**
     * {x, y} per post, drawn as a 20 px column down to the screen bottom; {-1, -1} marks an unused
     * slot. The last slot holds the post at the take-off.
     */
    private short[][] markers;

    /**
     * When above 0, each track image is first looked up as a pair of names built from this index.
     */
    private int trackIndex;

    /**
     * Drawn at (keyPoints[0], keyPoints[3]). When null, a red line is drawn there instead.
     */
    private Image pointerImage;

    /**
     * Each image is a vertical strip of six frames, so one frame is height / 6 tall.
     */
    private Image[] crowdImages;
    /** Per spectator group: {image index, x, y}. */
    private int[][] crowd;
    /**
     * Animation counters per crowd image index. They step from 1 to 10 in state 115, and paint
     * counts values above 5 back down.
     */
    private int[] crowdFrames;
    /**
     * World x of the first crowd group, used for the backdrop fill behind the crowd.
     */
    private int crowdStartX;

    /**
     * Drawn 18 px above every tile from startMarkerX on.
     */
    private Image markerImage;

    /**
     * World x where the crowd segment starts.
     */
    private int startMarkerX;

    /**
     * Background drawn first each frame, scaled to the screen width by loadScene(0).
     */
    private ScaledSprite mountainSprite;

    /**
     * One image per track record, indexed by trackSegments[i][0].
     */
    private Image[] trackImages;

    /**
     * Two stacked halves: the top half is drawn in the first light phase and the bottom half in
     * the second.
     */
    private Image lightImage;

    /**
     * Eight stacked frames, one for each wind direction wind[1].
     */
    private Image windImage;

    /**
     * Two stacked halves: the top half is the bar and the bottom half fills the green window.
     */
    private Image barImage;

    /**
     * Backing of the summary panel, drawn once the jump is judged.
     */
    private Image barFullImage;

    /**
     * Two stacked variants; the bottom one is shown while the value is inside the green window.
     */
    private Image barDotImage;

    /**
     * {take-off bar at press, mean balance in thousandths, landing bar at press}.
     */
    private int[] barPercents;

    /**
     * Bar value from the previous tick. A press records this value rather than the one just
     * updated, so the recorded mark matches the value from before this tick's update.
     */
    private int previousBarValue;

    /**
     * Tiled across the bottom panel; when null, the panel is a flat fill.
     */
    private Image hatchImage;

    /**
     * Three columns of strings per row: place, flag index with name, and points, with "\\N"
     * separating the parts inside a cell.
     */
    private String[][] resultRows;

    /**
     * Main player sprite; its frames are picked through poseTable.
     */
    private ScaledSprite poseSprite;
    /**
     * Second player sprite; its frames are picked through altPoseTable, and it is hidden after a
     * fall.
     */
    private ScaledSprite poseAltSprite;
    /**
     * One frame per judge's flag, chosen by judgeFlags.
     */
    private ScaledSprite flagsSprite;

    /** Pose index to frame table for poseSprite. */
    private static final int[] poseTable = {
        0,1,2,3,3,4,5,6,7,8,
        9,10,11,12,13,14,15,16,17,18,
        19,20,21,22,23,24,25,26,27,28,
        30,30,31,32,33,34,35,36,37,38,
        39,40,41,42,43,44,45,46,47,48
    };
    /**
     * Index into both pose tables, set by each state. paint eases the drawn frames toward the
     * table values.
     */
    private int poseIndex;
    /** Currently drawn poseSprite frame. */
    private int poseCurrent;
    /** Currently drawn poseAltSprite frame. */
    private int poseAltCurrent;

    /** Pose index to frame table for poseAltSprite. */
    private static final int[] altPoseTable = {
        0,0,0,0,5,5,8,9,9,10,
        10,10,11,12,13,14,15,16,17,18,
        19,20,21,22,23,24,25,26,27,28,
        30,30,31,31,31,31,31,31,31,31,
        31,31,31,31,31,31,31,31,31,31
    };

    /** Particle color palette. */
    private int[] palette;

    /**
     * Next pool slot to fill. It wraps at particleCount, so the oldest slot is overwritten even if
     * it is still alive.
     */
    private int particleHead;

    /** Total particle pool size. */
    private int particleCount;

    /**
     * Parallel arrays of particleCount slots; a slot is live while particleLife is above 0.
     */
    private int[] particleColors;
    private int[] particleX;
    private int[] particleY;

    /**
     * World pixels moved per tick while the particle is alive.
     */
    private int[] particleVx;
    private int[] particleVy;

    /** Particle remaining lifetime in ticks (0 = dead). */
    private int[] particleLife;

    /**
     * Allocates the fixed-size arrays once. startRace and the state entries reset them for each
     * race, so the same object can run several races.
     */
    public RaceScreen(TextRenderer game) {
        lightsShown = new boolean[2];
        lightTimer = new int[2];
        wind = new int[4];
        eventFlags = new boolean[6];
        balanceCounters = new int[5];
        judgeScores = new int[5];
        judgeFlags = new byte[5];
        judgeCounted = new boolean[5];
        judging = new int[4];
        cameraOffset = new int[2];
        screenAnchor = new int[2];
        takeOffBar = new int[2];
        cameraSway = new short[3];
        checkpoints = new int[4];
        keyPoints = new int[5];
        targetPoints = new int[4][2];
        distances = new int[3];
        barPercents = new int[3];
        poseIndex = 0;
        poseCurrent = 0;
        poseAltCurrent = 0;
        palette = new int[4];
        startPosition = new int[2];
        position = new int[2];

        this.game = game;
        screenWidth = game.width;
        screenHeight = game.height;

        particleCount = 200;
        particleColors = new int[particleCount];
        particleX = new int[particleCount];
        particleY = new int[particleCount];
        particleVx = new int[particleCount];
        particleVy = new int[particleCount];
        particleLife = new int[particleCount];
    }

    /**
     * Must run before loadScene(6), which builds the hill from kPoint and hillSize. It resets the
     * particle pool, sizes standings and competitorSkill for the mode, and picks the five judge
     * flag frames.
     */
    public final void startRace(int mode, int kPoint, int hillSize, int trackIndex, boolean finalRound, int playerIndex, int inrunSpeed, int windExposure) {
        this.mode = mode;
        this.kPoint = kPoint;
        this.hillSize = hillSize;
        this.inrunSpeed = inrunSpeed;
        this.windExposure = windExposure;
        this.playerIndex = playerIndex;
        this.trackIndex = trackIndex;

        palette[0] = 0xFEFEFE;
        palette[1] = 0xDDDEFF;
        palette[2] = 0xADAEAA;
        palette[3] = 0xDEDEFA;

        // A slot with life 0 is dead, and update and paint skip it.
        particleHead = 0;
        for (int i = 0; i < particleCount; i++) {
            particleColors[i] = palette[0];
            particleLife[i] = 0;
            particleX[i] = -1;
            particleY[i] = -1;
            particleVx[i] = -1;
            particleVy[i] = -1;
        }

        firstVisible = 0;
        // Modes 3, 4, 9 and 10 add a row beyond competitors for the player, who takes the last row
        // with id 49 in states 125 and 127.
        if (this.mode == 4 || this.mode == 3 || this.mode == 9 || this.mode == 10) {
            // One extra row and skill slot for the player, who is not among the competitors in
            // these modes.
            standings = new int[game.competitors.length + 1][6];
            competitorSkill = new int[game.competitors.length + 1];
            // In these modes the player's flag frame comes from stored game value 62.
            judgeFlags[0] = (byte) game.gameVars[62];
        } else {
            standings = new int[game.competitors.length][6];
            competitorSkill = new int[game.competitors.length];
            // In the other modes playerIndex names a competitor row when it is in range, and that
            // competitor's country entry gives the first flag.
            if (playerIndex >= 0 && playerIndex < game.competitors.length) {
                judgeFlags[0] = (byte) game.competitors[playerIndex][1];
            } else {
                judgeFlags[0] = (byte) (game.getRandom(1456) % 12);
            }
        }
        // Judge flag frames are kept in 0..11. A value matching an earlier entry is bumped by one,
        // wrapping from 11 to 0, and checked against all earlier entries again.
        for (int i = 1; i < judgeFlags.length; i++) {
            judgeFlags[i] = (byte) (game.getRandom(i * 456) % 12);
            for (int j = 0; j < i; j++) {
                if (judgeFlags[i] == judgeFlags[j]) {
                    judgeFlags[i]++;
                    if (judgeFlags[i] > 11) {
                        judgeFlags[i] = 0;
                    }
                    // Example: with earlier entries 3 and 4 and a draw of 3, the draw becomes 4,
                    // the rescan finds 4, and it becomes 5. With 12 frames and five judges a free
                    // value always exists.
                    j = -1;
                }
            }
        }

        // The bottom panel starts hidden and no judging has happened yet.
        barHeight = 0;
        infoSlide = 0;
        judged = false;
    }

    /**
     * Loads one group of resources per scene number. Scene 6 reads crowdImages from scene 2 and
     * uses pointerImage from scene 1 when present, so those scenes must be loaded first; scene 9
     * starts the mode's first state.
     */
    public final void loadScene(int scene) {
        switch (scene) {
            default:
                break;

            case 0:
                mountainSprite = new ScaledSprite(game);
                mountainSprite.load("MOUNT", null);
                // A scale of 255 stands for full size at a width of 480 px. Example: 240 px gives
                // 127, plus one, so 128.
                int scale = 255 * screenWidth / 480;
                scale++;
                if (scale > 255) scale = 255;
                if (scale < 0) scale = 0;
                mountainSprite.setScale(scale);
                break;
            case 1:
                poseSprite = new ScaledSprite(game);
                poseAltSprite = new ScaledSprite(game);
                String altName = "PLSKIS1";
                poseAltSprite.load(altName, game.loadImagePair(altName, altName));
                String poseName = "PL1";
                poseSprite.load(poseName, game.loadImagePair(poseName, poseName));
                pointerImage = game.loadImage("KPOINT");
                break;
            case 2:
                crowdImages = new Image[1];
                crowdImages[0] = game.loadImage("PUB1");
                break;
            case 3:
                lightImage = game.loadImage("LIGHTSH");
                windImage = game.loadImage("WIND");
                barImage = game.loadImage("BARS1");
                barFullImage = game.loadImage("BARS2");
                barDotImage = game.loadImage("BARSDOT");
                break;
            case 4:
                hatchImage = game.loadImage("P");
                String flagsName = "FLAGS";
                flagsSprite = new ScaledSprite(game);
                flagsSprite.load(flagsName, game.loadImagePair(flagsName, flagsName));
                break;

            case 6: {
                // span is the length in px of a record whose slope percent is 100.
                int level = kPoint;
                int span = 30 * level;

                DataReader r;
                // Header fields in order: record count, a short that is skipped, the tile step
                // used for sizing, the take-off record type, then the out-run and crowd segment
                // types.
                short count = (r = game.openData("L1")).readShort();
                trackImages = new Image[count];
                r.readShort();
                short segValue5 = r.readShort();
                short markRef = r.readShort();
                checkpoints[1] = r.readShort();
                checkpoints[2] = r.readShort();
                // Two extra points: one closes the last record and one is inserted after the
                // take-off record.
                trackPoints = new short[count + 2][3];
                for (int i = 0; i < trackPoints.length; i++) {
                    trackPoints[0][0] = 0;
                    trackPoints[0][1] = 0;
                    trackPoints[0][2] = 0;
                }
                trackPoints[0][0] = 0;
                trackPoints[0][1] = 0;
                // Sized from the run length. Example: kPoint 100 gives span 3000; with
                // segValue5 10 that is 600 tile slots and 100 marker slots.
                int segCount = 2 * span / segValue5;
                trackSegments = new short[segCount][3];
                // One post slot per six tile slots; the last slot is reserved for the take-off
                // post.
                markers = new short[segCount / 6][2];
                int markerIdx = 0;

                for (int i = 0; i < markers.length; i++) {
                    markers[i][0] = -1;
                    markers[i][1] = -1;
                }
                markerImage = game.loadImage("B37");

                // An image index of -1 marks an unused tile slot, which paint skips.
                for (int i = 0; i < trackSegments.length; i++) {
                    trackSegments[i][0] = -1;
                    trackSegments[i][1] = 0;
                    trackSegments[i][2] = 0;
                }
                trackSegments[0][0] = 0;
                trackSegments[0][1] = 0;
                trackSegments[0][2] = 0;
                int segIdx = 0;
                int pIdx = 0;

                // Each record holds an image name, then its type, two y offsets and a slope
                // percent. Records are laid end to end: trackPoints gets a point at each record's
                // start and trackSegments an entry for each drawn tile.
                for (int i = 0; i < count; i++) {
                    String imageName;
                    String imageName2;

                    // Pair lookup first; if it returns null, the single image is loaded instead.
                    if (trackIndex > 0) {
                        imageName = new StringBuffer().append("L").append(trackIndex).append("R").toString();
                        imageName2 = r.readString();
                        trackImages[i] = game.loadImagePair(new StringBuffer().append("L1R").append(imageName2).toString(), new StringBuffer().append(imageName).append(imageName2).toString());
                        if (trackImages[i] == null) {
                            trackImages[i] = game.loadImage(new StringBuffer().append("L1R").append(imageName2).toString());
                        }
                    } else {
                        imageName2 = r.readString();
                    }

                    if (trackImages[i] == null) {
                        trackImages[i] = game.loadImage(new StringBuffer().append("L1R").append(imageName2).toString());
                    }

                    short segType = r.readShort();
                    short xOrigin = r.readShort();
                    short yOrigin = r.readShort();
                    short slopePct = r.readShort();

                    // A record with slope percent 0 is a single tile. The line advances one image
                    // width and drops by yOrigin - xOrigin, and the tile is drawn xOrigin above
                    // the line.
                    if (slopePct == 0) {
                        trackPoints[pIdx + 1][0] = (short) (trackPoints[pIdx][0] + trackImages[i].getWidth());
                        trackPoints[pIdx + 1][1] = (short) (trackPoints[pIdx][1] + yOrigin - xOrigin);
                        trackPoints[pIdx][2] = segType;
                        trackSegments[segIdx][0] = (short) i;
                        trackSegments[segIdx][1] = trackPoints[pIdx][0];
                        trackSegments[segIdx][2] = (short) (trackPoints[pIdx][1] - xOrigin);
                        segIdx++;

                        // The take-off record. Example: a 40 px tile starting at x 1000 ends at
                        // 1040; its end moves back a quarter to 1030, the bar is 26 x 30 = 780 px
                        // long and starts at 250, and a new point is added after the lip.
                        if (segType == markRef) {
                            short tmpX = trackPoints[pIdx + 1][0];
                            trackPoints[pIdx + 1][0] -= (trackPoints[pIdx + 1][0] - trackPoints[pIdx][0]) >> 2;
                            trackPoints[pIdx + 1][2] = (short) (segType + 1);
                            // The take-off bar spans 26 times the shortened gap before the
                            // take-off point. takeOffProgress = (x - takeOffBar[0]) * 100 /
                            // takeOffBar[1] reaches 100 exactly at the take-off point.
                            takeOffBar[1] = 26 * (trackPoints[pIdx + 1][0] - trackPoints[pIdx][0]);
                            takeOffBar[0] = trackPoints[pIdx + 1][0] - takeOffBar[1];
                            pIdx++;
                            trackPoints[pIdx + 1][0] = tmpX;
                            // The point after take-off sits 50 px below the lip; its x is then
                            // reset to 20 px right of the take-off post.
                            trackPoints[pIdx + 1][1] = (short) (trackPoints[pIdx][1] + 50);
                            checkpoints[0] = pIdx;

                            int idx = markers.length - 1;
                            markers[idx][0] = (short) (trackPoints[pIdx][0] - 20 - (trackImages[i].getWidth() >> 1));
                            markers[idx][1] = trackPoints[pIdx][1];
                            trackPoints[pIdx + 1][0] = (short) (markers[idx][0] + 20);
                            // -1 stops regular posts from being placed on later tiles.
                            markerIdx = -1;
                            checkpoints[3] = i + 1;
                        }
                    } else {
                        // A sloped record repeats its tile. Example: span 3000 at 20 percent with
                        // a 40 px image gives 600 / 40 + 1 = 16 tiles, and the line drops 16 times
                        // yOrigin - xOrigin.
                        int lengthPx = span * slopePct / 100;
                        int tileCount = lengthPx / trackImages[i].getWidth() + 1;
                        trackPoints[pIdx + 1][0] = (short) (trackPoints[pIdx][0] + trackImages[i].getWidth() * tileCount);
                        trackPoints[pIdx + 1][1] = (short) (trackPoints[pIdx][1] + (yOrigin - xOrigin) * tileCount);
                        trackPoints[pIdx][2] = segType;

                        for (int t = 0; t < tileCount; t++) {
                            trackSegments[segIdx][0] = (short) i;
                            trackSegments[segIdx][1] = (short) (trackPoints[pIdx][0] + t * trackImages[i].getWidth());
                            trackSegments[segIdx][2] = (short) (trackPoints[pIdx][1] + t * (yOrigin - xOrigin) - xOrigin);
                            segIdx++;

                            // Every fifth tile slot gets a post at the tile's vertical middle,
                            // while post slots remain and before the take-off record.
                            if (segIdx % 5 == 0 && markerIdx > -1 && markerIdx < markers.length) {
                                markers[markerIdx][0] = trackSegments[segIdx - 1][1];
                                markers[markerIdx][1] = (short) (trackSegments[segIdx - 1][2] + (trackImages[i].getHeight() >> 1));
                                markerIdx++;
                            }
                        }

                        // The crowd segment gets one crowd group per crowd image width along its
                        // length, each placed above the segment's last tile.
                        if (segType == checkpoints[2]) {
                            crowdFrames = new int[3];
                            for (int ci = 0; ci < crowdFrames.length; ci++) {
                                crowdFrames[ci] = 1 + game.getRandom(ci + 457) % 3;
                            }
                            crowd = new int[1 + (trackPoints[pIdx + 1][0] - trackPoints[pIdx][0]) / crowdImages[0].getWidth()][3];
                            int crowdX = trackPoints[pIdx][0];
                            startMarkerX = crowdX;
                            for (int ci = 0; ci < crowd.length; ci++) {
                                crowd[ci][0] = 0;
                                crowd[ci][1] = crowdX;
                                // 16 px above the tile top, then raised again by one frame height.
                                crowd[ci][2] = trackSegments[segIdx - 1][2] - 16;
                                crowd[ci][2] -= crowdImages[crowd[ci][0]].getHeight() / 6;
                                if (ci == 0) crowdStartX = crowd[ci][1];
                                crowdX += crowdImages[crowd[ci][0]].getWidth();
                            }
                        }
                    }
                    pIdx++;
                }
                // One more tile of the last image, ending at the point after take-off.
                trackSegments[segIdx][0] = (short) (count - 1);
                trackSegments[segIdx][1] = (short) (trackPoints[checkpoints[0] + 1][0] - trackImages[count - 1].getWidth());
                trackSegments[segIdx][2] = trackPoints[checkpoints[0] + 1][1];
                // The run starts at the end of the first record, which is point 1.
                position[0] = trackPoints[1][0];
                position[1] = trackPoints[1][1];
                // The start is placed at 30 percent of the width and 60 percent of the height;
                // landscape screens move it left by an eighth of the extra width. Example: 320 x
                // 240 shifts it by 10 px.
                screenAnchor[0] = screenWidth * 3 / 10 - position[0];
                screenAnchor[1] = screenHeight * 12 / 20 - position[1];
                if (screenWidth > screenHeight) {
                    screenAnchor[0] -= (screenWidth - screenHeight) >> 3;
                }
                startPosition[0] = position[0];
                startPosition[1] = position[1];
                // keyPoints[0] is the target x, level * 10 px past take-off. keyPoints[1] is the
                // ground y there, and keyPoints[2] its segment. keyPoints[4] is the x for
                // hillSize. keyPoints[3] is the tile-top y used to draw the pointer.
                keyPoints[0] = trackPoints[checkpoints[0]][0] + level * 10;
                int idx = segmentAt(keyPoints[0]);
                keyPoints[2] = idx;
                // Ground y at the target, by linear interpolation on segment idx.
                keyPoints[1] = trackPoints[idx][1] + (keyPoints[0] - trackPoints[idx][0]) * (trackPoints[idx + 1][1] - trackPoints[idx][1]) / (trackPoints[idx + 1][0] - trackPoints[idx][0]);
                keyPoints[4] = trackPoints[checkpoints[0]][0] + hillSize * 10;
                // keyPoints[3] interpolates the tile-top y between the two tiles around the target
                // x, and the pointer moves left by 4/5 of its width plus 6. Example: a 20 px
                // pointer moves 22 px.
                for (int i = 0; i < trackSegments.length - 1; i++) {
                    if (keyPoints[0] > trackSegments[i][1] && keyPoints[0] < trackSegments[i + 1][1]) {
                        keyPoints[3] = trackSegments[i][2] + (keyPoints[0] - trackSegments[i][1]) * (trackSegments[i + 1][2] - trackSegments[i][2]) / (trackSegments[i + 1][1] - trackSegments[i][1]);
                        if (pointerImage != null) {
                            keyPoints[0] -= (pointerImage.getWidth() << 2) / 5 + 6;
                        } else {
                            keyPoints[0] -= 30;
                            keyPoints[3] -= 10;
                        }
                        break;
                    }
                }
                // Track copies up to the take-off point, plus four flight points.
                pathPoints = new int[checkpoints[0] + baseWeights.length + 1][2];
                break;
            }

            // Only modes 2, 3 and 4 enter a state here; other modes leave state unchanged.
            case 9:
                switch (mode) {
                    case 2: enterState(110); break;
                    case 3: enterState(125); break;
                    case 4: enterState(127); break;
                }
                game.playTrack(3);
                break;
        }
    }

    /**
     * Returns the last index whose range [x_i, x_{i+1}) holds the player's x, or 0 when none does,
     * such as before the first point.
     */
    private int findSegment(boolean usePath) {
        int result = 0;
        if (usePath) {
            for (int i = 0; i < pathPoints.length - 1; i++) {
                if (position[0] >= pathPoints[i][0] && position[0] < pathPoints[i + 1][0]) {
                    result = i;
                }
            }
        } else {
            for (int i = 0; i < trackPoints.length - 1; i++) {
                if (position[0] >= trackPoints[i][0] && position[0] < trackPoints[i + 1][0]) {
                    result = i;
                }
            }
        }
        return result;
    }

    /**
     * Type stored with the track point that starts the segment under the player.
     */
    private int segmentType(boolean usePath) {
        int idx = findSegment(false);
        return trackPoints[idx][2];
    }

    /**
     * Same search as findSegment(false), for any x: the last matching segment, or 0 when x lies
     * outside all of them.
     */
    private int segmentAt(int x) {
        int result = 0;
        for (int i = 0; i < trackPoints.length - 1; i++) {
            if (x >= trackPoints[i][0] && x < trackPoints[i + 1][0]) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Interpolates the ground y on the player's segment; the two ends of that segment must differ
     * in x.
     */
    private int heightDeltaAtPlayer() {
        int idx = segmentAt(position[0]);
        int yOnLine = (position[0] - trackPoints[idx][0]) * (trackPoints[idx + 1][1] - trackPoints[idx][1]) / (trackPoints[idx + 1][0] - trackPoints[idx][0]);
        return (trackPoints[idx][1] + yOnLine) - position[1];
    }

    /** Integer square root by Newton iteration. */
    private int isqrt(int value) {
        // Works on 4 x value, whose root is twice the wanted one, then halves it. Example: 100
        // gives 400, and the estimates run 200, 101, 52, 29, 21, 20, 20, so the result is 10. Any
        // value under 4, including 0, returns 1, so callers that divide by the result never divide
        // by zero. value must stay below 2^29 for value << 2 to fit in an int.
        if (value < 0) value = -value;
        int high = value << 2;
        int low = high >> 1;
        int innerLimit = 0;
        while (abs(low - innerLimit) > 1) {
            innerLimit = low;
            // Parsed as (low + high / low) >> 1, the Newton step; the loop stops when two
            // successive estimates differ by at most 1.
            low = low + high / low >> 1;
        }
        if (low >> 2 == 0) return 1;
        return low >> 1;
    }

    private static int abs(int value) {
        return value >= 0 ? value : -value;
    }

    /**
     * Rebuilds flight points checkpoints[0] + 1 to + 4 from targetPoints and distances. With
     * useSegment, the last point's y lies on the extended line through the two track points before
     * the target segment; otherwise it lies on the ground under that point. Any exception, such as
     * an index out of range or a zero-width segment, is caught and keeps the points already
     * written.
     */
    private void updateRoute(boolean useSegment) {
        try {
            // The first flight point is measured from the player's x or the take-off x, whichever
            // is smaller.
            int startX = position[0] < trackPoints[checkpoints[0]][0] ? position[0] : trackPoints[checkpoints[0]][0];
            // Example: weight 2 of 900 px gives 18, which is raised to the 40 px minimum; screens
            // narrower than 240 px cap it at a quarter of the width minus 5.
            int w = targetPoints[0][0] * distances[0] / 100;
            if (w < 40) {
                w = 40;
            }
            if (screenWidth < 240 && w > (screenWidth >> 2) - 5) {
                w = (screenWidth >> 2) - 5;
            }
            pathPoints[checkpoints[0] + 1][0] = w + startX;
            // The first point rises three quarters of w above the take-off.
            pathPoints[checkpoints[0] + 1][1] = trackPoints[checkpoints[0]][1] - (w * 3 >> 2);
            // Points 2 and 3 step on in x by their percent of the take-off-to-target distance.
            // Point 2 drops from point 1, and point 3 from the take-off y.
            pathPoints[checkpoints[0] + 2][0] = targetPoints[1][0] * distances[0] / 100 + pathPoints[checkpoints[0] + 1][0];
            pathPoints[checkpoints[0] + 2][1] = pathPoints[checkpoints[0] + 1][1] + targetPoints[1][1] * distances[1] / 100;
            pathPoints[checkpoints[0] + 3][0] = targetPoints[2][0] * distances[0] / 100 + pathPoints[checkpoints[0] + 2][0];
            pathPoints[checkpoints[0] + 3][1] = pathPoints[checkpoints[0]][1] + targetPoints[2][1] * distances[1] / 100;
            // Point 4 is a percent of the absolute target x, less half the distance covered before
            // take-off. Example: weight 100, target x 1900 and distances[2] 20 give 1890.
            pathPoints[checkpoints[0] + 4][0] = targetPoints[3][0] * keyPoints[0] / 100 - (distances[2] >> 1);
            int idx = segmentAt(pathPoints[checkpoints[0] + 4][0]);
            if (useSegment) {
                pathPoints[checkpoints[0] + 4][1] = (trackPoints[keyPoints[2] - 1][1] - trackPoints[keyPoints[2]][1]) * (pathPoints[checkpoints[0] + 4][0] - trackPoints[keyPoints[2]][0]) / (trackPoints[keyPoints[2] - 1][0] - trackPoints[keyPoints[2]][0]) + trackPoints[keyPoints[2]][1];
                return;
            }
            pathPoints[checkpoints[0] + 4][1] = (trackPoints[idx + 1][1] - trackPoints[idx][1]) * (pathPoints[checkpoints[0] + 4][0] - trackPoints[idx][0]) / (trackPoints[idx + 1][0] - trackPoints[idx][0]) + trackPoints[idx][1];
        } catch (Exception ex) {
        }
    }

    /**
     * Pulls point 3 back by half the amounts and point 4 by the full amounts, so the flight gets
     * shorter and lower as dx and dy grow; odd amounts lose their last unit in the halving.
     * Example: dx 5 takes 2 from point 3's x weight and 5 from point 4's.
     */
    private void adjustControlPoints(int dx, int dy) {
        targetPoints[2][0] = targetPoints[2][0] - (dx >> 1);
        targetPoints[2][1] = targetPoints[2][1] - (dy >> 1);
        targetPoints[3][0] = targetPoints[3][0] - dx;
        targetPoints[3][1] = targetPoints[3][1] - dy;
        updateRoute(false);
    }

    /**
     * Called on entering 114 and 115, while position is where the flight ended; kPoint and
     * keyPoints[0] must already be set by loadScene(6).
     */
    private void computeJumpLength() {
        int distToKey = keyPoints[0] - trackPoints[checkpoints[0]][0];
        int delta = position[0] - keyPoints[0];
        // Half meters: 2 x kPoint at the target, scaled by how far past it the player is,
        // relative to the take-off-to-target distance. Example: kPoint 90, distance 900, 90 px
        // past gives 198 (99.0 m).
        jumpLength = (kPoint << 1) + ((kPoint << 1) * delta / distToKey);
    }

    /**
     * Produces five judge scores in half points and marks the highest and the lowest. The base of
     * 40 (20.0 points) loses twice the missed share of balance ticks, counted in tenths. Example:
     * 30 of 100 ticks missed gives 3, so 6 comes off.
     */
    private void rollJudgeScores() {
        judged = true;
        int baseScore = 40;
        // With no counted flight ticks, the balance deduction is skipped.
        if (balanceCounters[3] != 0) {
            int missedRatio = balanceCounters[4] * 10 / balanceCounters[3];
            baseScore -= missedRatio << 1;
        }
        // Falling costs 18..19; an imperfect landing costs 2..5.
        if (state == 114) {
            baseScore -= 18 + (game.getRandom(454) & 1);
        } else if (!perfectLanding) {
            baseScore -= 2 + (game.getRandom(234) & 3);
        }
        // All judges share this value; each then varies by -2 to +1 and is clamped to 0..40.
        int common = baseScore - (game.getRandom(1431) & 1);
        for (int i = 0; i < judgeScores.length; i++) {
            judgeScores[i] = common - 2 + (game.getRandom(3 * i + 431) & 3);
            if (judgeScores[i] > 40) {
                judgeScores[i] = 40;
            } else if (judgeScores[i] < 0) {
                judgeScores[i] = 0;
            }
        }
        int minScore = 100;
        int maxScore = 0;
        for (int i = 0; i < judgeScores.length; i++) {
            if (judgeScores[i] < minScore) {
                minScore = judgeScores[i];
            }
            if (judgeScores[i] > maxScore) {
                maxScore = judgeScores[i];
            }
        }
        // The lowest is marked first, and each bound is reset to 100, which no score reaches, so
        // the two marks go to different judges even on a tie. Example: five scores of 30 mark
        // judge 0 as lowest and judge 1 as highest.
        for (int i = 0; i < judgeScores.length; i++) {
            if (judgeScores[i] == minScore) {
                judging[3] = i;
                minScore = 100;
            } else if (judgeScores[i] == maxScore) {
                judging[2] = i;
                maxScore = 100;
            }
        }
        // All five are shown at first; state 116 and the reveal counter later hide the two marked
        // judges.
        for (int i = 0; i < judgeCounted.length; i++) {
            judgeCounted[i] = true;
        }
    }

    /**
     * Fills in the current round's distance and points for every row, then sorts. The first round
     * uses columns 1 and 2, and the second uses 3 and 4 once a first distance exists; column 5
     * holds the total in tenths of points. forceLast gives the player 0 points for the round and
     * blanks the second-round points.
     */
    private void updateRanking(boolean forceLast) {
        int slope;
        // Hills above kPoint 150 use base 120 and slope 12, those below 100 use base 60 and slope
        // 20, and the rest use base 60 and slope 18.
        int kPointValue = 60;
        if (kPoint > 150) {
            slope = 12;
            kPointValue = 120;
        } else if (kPoint < 100) {
            slope = 20;
        } else {
            slope = 18;
        }
        int pointsLoser = -1;
        int distanceLoser = -1;
        int limit = standings.length;
        // In a final round with more than 30 rows, only the first 30 rows jump, in the order left
        // by the previous sort; random draws pick one competitor id to lose distance and one to
        // lose points.
        if (finalRound && limit > 30) {
            limit = 30;
            pointsLoser = game.getRandom(523 + kPoint) % 13;
            distanceLoser = game.getRandom(123 + (kPoint >> 1)) % 10;
        }
        int lastIdx = -1;
        for (int i = 0; i < limit; i++) {
            int column = 1;
            if (standings[i][1] != -1) {
                column += 2;
            }
            int factor = wind[2];
            int windDir = wind[1];
            // Wind adds factor * (windExposure - 36) / 100 with remainders above 50 rounded up. It
            // applies only for direction frames 1..5. Example: 20 and 90 give 1080, so 11.
            int windBoost = factor * (windExposure - 36);
            if (windBoost % 100 > 50) {
                windBoost = 1 + windBoost / 100;
            } else {
                windBoost /= 100;
            }
            if (windDir == 0 || windDir >= 6) {
                windBoost = 0;
            }
            if (standings[i][0] == playerIndex) {
                standings[i][column] = jumpLength;
                standings[i][column] += windBoost;
                // Points are kPointValue * 10 plus (distance - 2 x kPoint) * slope / 2, in
                // tenths. Example: kPoint 90, distance 198 gives 600 + 180 = 780, shown as
                // 78.0.
                standings[i][column + 1] = kPointValue * 10 + ((standings[i][column] - (kPoint << 1)) * slope >> 1);
                if (!standing) {
                    standings[i][column + 1] -= 7 + (game.getRandom(653) & 3);
                }
                // The highest and lowest judges are zeroed in judgeScores itself. The other three
                // count 5 tenths per half point, and the zeroed scores are not drawn afterwards.
                // Example: three judges at 36 add 540, which is 54.0 points.
                for (int j = 0; j < judgeScores.length; j++) {
                    if (j == judging[2]) judgeScores[j] = 0;
                    if (j == judging[3]) judgeScores[j] = 0;
                    standings[i][column + 1] += judgeScores[j] * 5;
                }
                if (forceLast) {
                    standings[i][column + 1] = 0;
                    lastIdx = i;
                }
            } else if (standings[i][0] != -1 && standings[i][0] < 100) {
                // Competitor distance in half meters: skill minus 0..3, times 11 x kPoint / 500,
                // plus 0..3. Example: skill 90, kPoint 90 and both draws 0 give 90 x 990 / 500 =
                // 178, which is 89.0 m.
                standings[i][column] = ((competitorSkill[standings[i][0]] - (game.getRandom(i * 3 + 376) & 3)) * 11 * kPoint / 500) + (game.getRandom((i << 1) + 331) & 3);
                if (standings[i][0] == distanceLoser) {
                    standings[i][column] -= 5 + (game.getRandom(i + 45) & 3);
                }
                standings[i][column + 1] = kPointValue * 10 + ((standings[i][column] - (kPoint << 1)) * slope >> 1);
                // Style adds 5 x (87..118) tenths, that is 43.5 to 59.0 points; the points loser
                // then loses 24.0.
                int style = game.getRandom(standings[i][column + 1] + 376) & 31;
                standings[i][column + 1] += 5 * (style + 87);
                if (standings[i][0] == pointsLoser) {
                    standings[i][column + 1] -= 240;
                }
            }
            if (standings[i][column + 1] < 0) {
                standings[i][column + 1] = 0;
            }
            // Empty rows get -10000 so they sort to the bottom.
            if (standings[i][0] == -1) {
                standings[i][column] = -10000;
                standings[i][column + 1] = -10000;
            }
            if (column == 1) {
                standings[i][5] = standings[i][2];
            } else {
                standings[i][5] = standings[i][2] + standings[i][4];
            }
        }
        // -1 leaves the second-round points cell blank in the tables.
        if (forceLast && lastIdx != -1) {
            standings[lastIdx][4] = -1;
        }
        // Mode 7 keeps the row order and only finds the player's row.
        if (mode == 7) {
            for (int i = 0; i < standings.length; i++) {
                if (standings[i][0] == playerIndex) {
                    playerRank = i;
                }
            }
        } else {
            sortRanking();
        }
    }

    /**
     * Bubble sort of standings with the highest total first. Rows with equal totals and ids of 0
     * or more go in ascending name order, with the player's name used for playerIndex. Every other
     * id must index competitorNames. playerRank is the player's row afterwards.
     */
    private void sortRanking() {
        for (int i = 0; i < standings.length; i++) {
            for (int j = 0; j < standings.length - 1; j++) {
                int swap = 0;
                if (standings[j + 1][5] == standings[j][5] && standings[j + 1][0] >= 0 && standings[j][0] >= 0) {
                    String name1 = standings[j + 1][0] == playerIndex ? game.playerName : game.competitorNames[standings[j + 1][0]];
                    String name2 = standings[j][0] == playerIndex ? game.playerName : game.competitorNames[standings[j][0]];
                    if (name1.compareTo(name2) < 0) {
                        swap = 1;
                    }
                }
                if (standings[j + 1][5] > standings[j][5] || swap != 0) {
                    for (int col = 0; col < standings[0].length; col++) {
                        int tmp = standings[j + 1][col];
                        standings[j + 1][col] = standings[j][col];
                        standings[j][col] = tmp;
                    }
                }
            }
        }
        for (int i = 0; i < standings.length; i++) {
            if (standings[i][0] == playerIndex) {
                playerRank = i;
            }
        }
    }

    /**
     * Draws the box, title and legend around the table area and returns {top y, height} for the
     * table rows. rows and rowHeight size the table; when everything fits, the spare height is
     * split between the top margin and the bottom pad so the box is centred.
     */
    private int[] layoutInfoPanel(Graphics g, int rows, int rowHeight, boolean showResults) {
        int[] region = new int[2];
        int titleId = 22;
        if (mode == 4) {
            titleId = 89;
        }
        int infoW = game.measureText(game.getString(titleId), -1);
        int wrapTitle = 0;
        if (infoW > screenWidth - game.marginX) {
            wrapTitle = 1;
        }
        int effMargin = 0;
        int pad = game.lineHeight - 1;
        // Example with lineHeight 16 and no wrapped title: infoH is 104 - 45 = 59, spaceH is 56 -
        // 20 = 36 and pad is 15.
        int infoH = (game.lineHeight >> 1) + game.lineHeight + (game.lineHeight >> 1) + game.lineHeight + (wrapTitle != 0 ? game.lineHeight : 0) + (game.lineHeight >> 1) + game.lineHeight + (game.lineHeight << 1);
        infoH -= (game.lineHeight << 1) + (game.lineHeight >> 1) + 5;
        int spaceH = (game.lineHeight << 1) + game.lineHeight + (game.lineHeight >> 1);
        spaceH -= game.lineHeight + 4;
        // Example: 10 rows of 16 px on a 320 px screen total 15 + 59 + 36 + 168 = 278, leaving 21
        // px on each side; the table region then starts at 80 and is 320 - 80 - 36 - 36 = 168
        // high.
        int totalH = effMargin + pad + infoH + spaceH + (rows * rowHeight + (game.lineHeight >> 1));
        if (totalH > screenHeight) {
            region[0] = 0 + infoH;
            region[1] = screenHeight - region[0] - pad - spaceH;
        } else {
            int halfPad = screenHeight - totalH >> 1;
            effMargin = 0 + halfPad;
            pad += halfPad;
            region[0] = effMargin + infoH;
            region[1] = screenHeight - region[0] - pad - spaceH;
        }
        game.drawBox(g, -5, effMargin, screenWidth + 10, (screenHeight - effMargin) - pad);
        int curY = effMargin + 2;
        // A title wider than the screen minus the margin is wrapped, and only its first two lines
        // are drawn.
        if (wrapTitle != 0) {
            String[] lines = game.wrapText(game.getString(titleId), screenWidth - game.marginX, -1);
            game.drawText(g, lines[0], screenWidth - game.measureText(lines[0], -1) >> 1, curY, -1, 16, 0, 0);
            curY += game.lineHeight;
            game.drawText(g, lines[1], screenWidth - game.measureText(lines[1], -1) >> 1, curY, -1, 16, 0, 0);
        } else {
            game.drawText(g, game.getString(titleId), screenWidth - game.measureText(game.getString(titleId), -1) >> 1, curY, -1, 16, 0, 0);
        }
        curY += game.lineHeight + 1;
        String legend;
        if (!finalRound) {
            legend = new StringBuffer().append(game.getString(148)).append(" ").append(game.getString(153)).toString();
        } else {
            legend = new StringBuffer().append(game.getString(152)).append(" ").append(game.getString(153)).toString();
        }
        if (showResults) {
            legend = new StringBuffer().append(legend).append(" ").append(game.getString(154)).toString();
        }
        game.drawText(g, legend, screenWidth - game.measureText(legend, -1) >> 1, curY, -1, 16, 0, 0);

        // The prompt shows on frames 4 to 7 of every 8, so it blinks.
        if ((game.frameCounter & 7) > 3) {
            game.drawText(g, game.getString(215), screenWidth - game.measureText(game.getString(215), -1) >> 1, screenHeight - pad - game.lineHeight, -1, 16, 0, 0);
        }
        return region;
    }

    /**
     * Draws one bar centred on x with its top at y. Types 1 to 3 show the live take-off, balance
     * and landing values, and types 5 to 7 show the values recorded in barPercents. Each type
     * draws the base half, the green window taken from the other half, the dot, and a triangle
     * over the window's target. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawProgressBars(Graphics g, int x, int y, int type) {
        if (barImage != null) {
            int boxH = barImage.getHeight() >> 1;
            int boxW = barImage.getWidth();
            g.setClip(x - (barImage.getWidth() >> 1), y, barImage.getWidth(), boxH);
            g.drawImage(barImage, x - (barImage.getWidth() >> 1), y, 20);
            int lineY = y - (game.lineHeight >> 1);
            if (type == 1 || type == 5) {
                int boxRight = boxW * 19 / 20;
                // Window right edge at 95%, width 30% + 5% per skill step. Example: skills[0]
                // = 2 covers 55..95%.
                int boxLeft  = boxW * (30 + game.skills[0] * 5) / 100;
                int boxStart = boxRight - boxLeft;
                g.setClip(x - (boxW >> 1) + boxStart, y, boxLeft, boxH);
                g.drawImage(barImage, x - (boxW >> 1), y - boxH, 20);
                game.drawText(g, game.getString(206), (x - (boxW >> 1)) + (game.lineHeight >> 2), y + (boxH - game.lineHeight) - 1, -1, 16, 0, 0);
                g.setClip(x - (barImage.getWidth() >> 1), y, boxW, boxH);
                // The dot uses its lower variant inside the window and its upper one outside. Type
                // 1 shows the dot only once takeOffProgress is above 0.
                if (barDotImage != null && (takeOffProgress > 0 || type == 5)) {
                    int dotFor = barImage.getWidth() * takeOffProgress / 100;
                    if (type == 5) {
                        dotFor = barImage.getWidth() * barPercents[0] / 100;
                    }
                    if (dotFor < boxStart || dotFor > boxRight) {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y, 20);
                    } else {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y - boxH, 20);
                    }
                }
                int markX = (x - (boxW >> 1)) + boxRight - 6;
                g.setClip(0, 0, screenWidth, screenHeight);
                // A darker triangle 2 px larger sits behind a green one, marking the window's
                // right end just above the bar.
                ScaledSprite.fillTriangle(g, markX - 2, lineY - 1, markX + 6 + 2, lineY - 1, markX + 3, lineY + 4 + 2, 0x106682, 0x106682);
                ScaledSprite.fillTriangle(g, markX, lineY, markX + 6, lineY, markX + 3, lineY + 4, 0x10EF10, 0x10EF10);
            }
            if (type == 2 || type == 6) {
                // The balance window is fixed at 30 to 70 percent of 0..1000, whatever the skills.
                int boxRight = boxW * 700 / 1000;
                int boxLeft  = boxW * 400 / 1000;
                int boxStart = boxW * 300 / 1000;
                g.setClip(x - (barImage.getWidth() >> 1) + boxStart, y, boxLeft, boxH);
                g.drawImage(barImage, x - (barImage.getWidth() >> 1), y - boxH, 20);
                game.drawText(g, game.getString(207), (x - (boxW >> 1)) + (game.lineHeight >> 2), y + (boxH - game.lineHeight) - 1, -1, 16, 0, 0);
                g.setClip(x - (barImage.getWidth() >> 1), y, barImage.getWidth(), boxH);
                if (barDotImage != null) {
                    // Example: balanceCounters[0] of 501 on a 100 px bar puts the dot at 50.
                    int dotFor = barImage.getWidth() * balanceCounters[0] / 1000;
                    if (type == 6) {
                        dotFor = barImage.getWidth() * barPercents[1] / 1000;
                    }
                    if (dotFor < boxStart || dotFor > boxRight) {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y, 20);
                    } else {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y - boxH, 20);
                    }
                }
                // The balance marker points at the bar centre; 3 px is half the triangle's width.
                int markX = x - 3;
                g.setClip(0, 0, screenWidth, screenHeight);
                ScaledSprite.fillTriangle(g, markX - 2, lineY - 1, markX + 6 + 2, lineY - 1, markX + 3, lineY + 4 + 2, 0x106682, 0x106682);
                ScaledSprite.fillTriangle(g, markX, lineY, markX + 6, lineY, markX + 3, lineY + 4, 0x10EF10, 0x10EF10);
            }
            if (type == 3 || type == 7) {
                int boxRight = boxW * 95 / 100;
                // Same window rule as type 1, using skills[4].
                int boxLeft  = boxW * (30 + game.skills[4] * 5) / 100;
                int boxStart = boxRight - boxLeft;
                g.setClip(x - (barImage.getWidth() >> 1) + boxStart, y, boxLeft, boxH);
                g.drawImage(barImage, x - (barImage.getWidth() >> 1), y - boxH, 20);
                game.drawText(g, game.getString(208), (x - (boxW >> 1)) + (game.lineHeight >> 2), y + (boxH - game.lineHeight) - 1, -1, 16, 0, 0);
                g.setClip(x - (barImage.getWidth() >> 1), y, barImage.getWidth(), boxH);
                if (barDotImage != null && (landingProgress > 0 || type == 7)) {
                    int dotFor = barImage.getWidth() * landingProgress / 100;
                    if (type == 7) {
                        dotFor = (boxW * barPercents[2]) / 100;
                    }
                    if (dotFor < boxStart || dotFor > boxRight) {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y, 20);
                    } else {
                        g.drawImage(barDotImage, (x - (boxW >> 1)) + dotFor - (barDotImage.getWidth() >> 1), y - boxH, 20);
                    }
                }
                int markX = (x - (boxW >> 1)) + boxRight - 6;
                g.setClip(0, 0, screenWidth, screenHeight);
                ScaledSprite.fillTriangle(g, markX - 2, lineY - 1, markX + 6 + 2, lineY - 1, markX + 3, lineY + 4 + 2, 0x106682, 0x106682);
                ScaledSprite.fillTriangle(g, markX, lineY, markX + 6, lineY, markX + 3, lineY + 4, 0x10EF10, 0x10EF10);
            }
        }
    }

    /**
     * Drops the race data and image references and releases the sprites. Afterwards, loadScene
     * must run again before update or paint use the race states, which read these fields.
     */
    public final void releaseResources() {
        standings = null;
        competitorSkill = null;
        trackPoints = null;
        trackSegments = null;
        pathPoints = null;
        if (mountainSprite != null) {
            mountainSprite.release();
            mountainSprite = null;
        }
        if (poseSprite != null) {
            poseSprite.release();
            poseSprite = null;
        }
        if (poseAltSprite != null) {
            poseAltSprite.release();
            poseAltSprite = null;
        }
        if (trackImages != null) {
            trackImages = null;
        }
        if (lightImage != null) {
            lightImage = null;
        }
        if (windImage != null) {
            windImage = null;
        }
        if (barImage != null) {
            barImage = null;
        }
        if (barFullImage != null) {
            barFullImage = null;
        }
        if (barDotImage != null) {
            barDotImage = null;
        }
        if (hatchImage != null) {
            hatchImage = null;
        }
        if (flagsSprite != null) {
            flagsSprite.release();
            flagsSprite = null;
        }
        if (crowdImages != null) {
            crowdImages = null;
        }
        if (pointerImage != null) {
            pointerImage = null;
        }
        if (markerImage != null) {
            markerImage = null;
        }
    }

    /**
     * Hands control to host screen nextScene, then frees this screen's resources and detaches it
     * from the host before asking for garbage collection.
     */
    private void finishScene(int nextScene) {
        game.pendingTransition = true;
        game.setScreen(nextScene);
        releaseResources();
        game.gameView = null;
        System.gc();
    }

    /**
     * Runs the entry actions of newState, then stores it as state. A nested call, such as 125 and
     * 127 make to 100, sets state to the inner value first, and the outer assignment then replaces
     * it.
     */
    public final void enterState(int newState) {
        switch (newState) {
            default: break;

            // Resets the camera, pose, position and run flags for a new entry, without touching
            // wind or lights.
            case 100:
                firstVisible = 0;
                poseIndex = 0;
                cameraSway[0] = 0;
                cameraSway[1] = 0;
                cameraSway[2] = 0;
                game.playTrack(3);
                checkpointIndex = 0;
                eventFlags[1] = false;
                game.frameCounter = 0;
                cameraOffset[0] = 0;
                cameraOffset[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                barHeight = 0;
                judged = false;
                standing = true;
                messagePending = false;
                break;

            // Full reset before each jump: camera, position, speed, judging, balance, lights and
            // wind.
            case 110:
                firstVisible = 0;
                poseIndex = 0;
                cameraSway[0] = 0;
                cameraSway[1] = 0;
                cameraSway[2] = 0;
                barHeight = 0;
                infoSlide = 0;
                game.frameCounter = 0;
                cameraOffset[0] = 0;
                cameraOffset[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                // stepLength stays at 1 until update recomputes it from x on the in-run.
                stepLength = 1;
                standing = true;
                judged = false;
                waitTicks = 0;
                for (int i = 0; i < judgeScores.length; i++) {
                    judgeScores[i] = 0;
                }
                for (int i = 0; i < judgeCounted.length; i++) {
                    judgeCounted[i] = false;
                }
                judging[0] = 0;
                for (int i = 0; i < balanceCounters.length; i++) {
                    balanceCounters[i] = 0;
                }
                lightsShown[0] = true;
                lightsShown[1] = false;
                // The first light phase lasts 15 ticks plus a random amount.
                lightTimer[0] = 15 + game.getRandom(234 + game.frameCounter) % 10;
                lightTimer[1] = 0;
                eventFlags[0] = false;
                eventFlags[1] = false;
                eventFlags[2] = false;
                eventFlags[3] = false;
                eventFlags[4] = false;
                eventFlags[5] = false;
                checkpointIndex = 0;
                takeOffProgress = -1;
                // Any draw above 2 becomes wind group 3.
                wind[0] = game.getRandom(23456) % 5;
                wind[0] = wind[0] > 2 ? 3 : wind[0];
                // The direction frame is twice the group plus a draw; group 3 plus 2 gives 8,
                // which the range check resets to 0.
                wind[1] = wind[0] * 2 + game.getRandom(23451 + game.frameCounter) % 3;
                wind[2] = 1 + game.getRandom(23451 + game.frameCounter) % 25;
                if (wind[1] < 0 || wind[1] > 7) {
                    wind[1] = 0;
                }
                // While wind[3] is 0, update may later force a calm or following direction.
                wind[3] = game.getRandom(321 + lightTimer[0]) & 1;
                pendingIcon = false;
                messagePending = false;
                // Only in the final round, and only when the draw's remainder is 6, is a message
                // shown before the jump.
                if (finalRound && game.getRandom(427 + wind[2]) % 7 > 5) {
                    if ((game.getRandom(127 + wind[2]) & 1) == 1) {
                        game.showMessage(game.getString(183), game.getString(184), "ICON1");
                    } else {
                        game.showMessage(game.getString(185), game.getString(186), "ICON2");
                    }
                    messagePending = true;
                }
                break;

            case 112: {
                landingPressed = false;
                game.frameCounter = 0;
                // Poses below 17 jump two frames ahead at take-off.
                if (poseIndex < 17) {
                    poseIndex += 2;
                }
                cameraSway[0] = -5;
                cameraSway[1] = 5;
                cameraSway[2] = 1;
                eventFlags[4] = true;
                // windBonus applies for direction frames 0, 6 and 7, which are the same frames
                // that get no wind change in updateRanking.
                int shift = 0;
                int windBonus = 0;
                if (wind[1] == 0 || wind[1] >= 6) {
                    windBonus = 1;
                }
                // shift lengthens the flight. Strength 10 or less gives 2 with the bonus and 0
                // without; 11 to 20 gives strength / 3 with it and -3 without; above 20 gives
                // strength / 3 or -6. Example: strength 15 with the bonus gives 5.
                if (wind[2] <= 20) {
                    if (wind[2] > 10) {
                        shift += windBonus != 0 ? wind[2] / 3 : -3;
                    } else {
                        shift += windBonus != 0 ? 2 : 0;
                    }
                } else {
                    shift += windBonus != 0 ? wind[2] / 3 : -6;
                }

                // Tenths of km/h: inrunSpeed minus up to 6, plus 5 with the bonus.
                speedKmh = inrunSpeed - (game.getRandom(245) % 7) + (windBonus != 0 ? 5 : 0);

                // Same lower edge as the green window of bar type 1; the 95 upper edge is not
                // tested here. Example: skills[0] = 2 needs takeOffProgress above 55.
                if (takeOffProgress > 95 - (30 + game.skills[0] * 5)) {
                    shift += 10;
                    speedKmh += game.getRandom(245) % 10;
                } else {
                    shift += 2;
                }
                // The shape is reset to the base weights before it is scaled and shifted.
                targetPoints[0][0] = baseWeights[0][0];
                targetPoints[1][0] = baseWeights[1][0];
                targetPoints[2][0] = baseWeights[2][0];
                targetPoints[3][0] = baseWeights[3][0];
                targetPoints[0][1] = baseWeights[0][1];
                targetPoints[1][1] = baseWeights[1][1];
                targetPoints[2][1] = baseWeights[2][1];
                targetPoints[3][1] = baseWeights[3][1];
                // The path follows the track up to the take-off point, which is replaced by the
                // player's current position.
                for (int i = 0; i <= checkpoints[0]; i++) {
                    if (i == checkpoints[0]) {
                        pathPoints[i][0] = position[0];
                        pathPoints[i][1] = position[1];
                    } else {
                        pathPoints[i][0] = trackPoints[i][0];
                        pathPoints[i][1] = trackPoints[i][1];
                    }
                }
                distances[0] = keyPoints[0] - trackPoints[checkpoints[0]][0];
                distances[1] = keyPoints[1] - trackPoints[checkpoints[0]][1];
                distances[2] = trackPoints[checkpoints[0]][0] - position[0];
                // Percent by which hillSize exceeds kPoint, times 100/45. Example: 120
                // against 100 gives 20, then 2000 / 15 / 3 = 44. kPoint must not be 0.
                int speedExcess = 100 * (100 * hillSize / kPoint - 100) / 15 / 3;
                // scale is 100 plus speedExcess times a skill term, divided by 104. Example:
                // speedExcess 44, skills[3] 90, mode 3 and draw 0 give 44 x 13 / 104 = 5, so 105;
                // outside mode 3 the same values give 44 x 2 / 104 = 0, so 100.
                int scale;
                if (mode == 3) {
                    scale = 100 + speedExcess * (game.skills[3] + 8 + (game.getRandom(4131) & 3) - 85) / 104;
                } else {
                    scale = 100 + speedExcess * (game.skills[3] - 3 + (game.getRandom(4131) & 3) - 85) / 104;
                }
                // Only points 2 and 3 are scaled, and point 3 only in x.
                targetPoints[2][0] = baseWeights[2][0] * scale / 100;
                targetPoints[2][1] = baseWeights[2][1] * scale / 100;
                targetPoints[3][0] = baseWeights[3][0] * scale / 100;
                updateRoute(true);
                // A third of shift goes to each axis and is divided by 4 - i, so later points move
                // more. Example: shift 15 gives 5, and points 0 to 3 get 1, 1, 2 and 5 in x.
                int xShift = shift / 3;
                int yShift = shift / 3;
                // startIdx is at least 1, so the loop starts at point 0 or later.
                int startIdx = findSegment(true) - checkpoints[0];
                if (startIdx < 1) {
                    startIdx = 1;
                }
                for (int i = startIdx - 1; i < 4; i++) {
                    // A weight that would leave the open range from 0 to 1.5 x base is set to 1 or
                    // to the cap instead.
                    if (targetPoints[i][0] + xShift / (4 - i) > 0 && targetPoints[i][0] + xShift / (4 - i) < 3 * baseWeights[i][0] >> 1) {
                        targetPoints[i][0] += xShift / (4 - i);
                    } else if (targetPoints[i][0] + xShift <= 0) {
                        targetPoints[i][0] = 1;
                    } else {
                        targetPoints[i][0] = 3 * baseWeights[i][0] >> 1;
                    }
                    if (targetPoints[i][1] + yShift / (4 - i) > 0 && targetPoints[i][1] + yShift / (4 - i) < 3 * baseWeights[i][1] >> 1) {
                        targetPoints[i][1] += yShift / (4 - i);
                    } else if (targetPoints[i][1] + yShift / (4 - i) <= 0) {
                        targetPoints[i][1] = 1;
                    } else {
                        targetPoints[i][1] = 3 * baseWeights[i][1] >> 1;
                    }
                }
                updateRoute(false);
                // takeOffProgress is 0 only after the automatic take-off at the edge. That case
                // pulls points 2 and 3 back by 10..17 in both axes; a pressed take-off pulls by how
                // far takeOffProgress was from 80 and 70.
                if (takeOffProgress != 0) {
                    adjustControlPoints(abs((takeOffProgress - 80) / 10) + (windBonus != 0 ? game.getRandom(233) & 1 : 1 + (game.getRandom(shift + 233) & 7)), abs((takeOffProgress - 70) / 10));
                } else {
                    adjustControlPoints(10 + (game.getRandom(shift + 231 + wind[2]) & 7), 10 + (game.getRandom(2331 + wind[2]) & 7));
                }
                // The balance value starts near the centre of 0..1000, drifting by 7 -
                // skills[1] per tick in a random direction. Ticks since the last press starts
                // at 10, so the first press reverses the drift.
                balanceCounters[0] = 501;
                balanceCounters[1] = ((game.getRandom(571) & 1) == 0 ? -1 : 1) * (7 - game.skills[1]);
                balanceCounters[2] = 10;
                break;
            }

            case 113:
                // Keys are cleared so that a press latched during state 112 does not count as the
                // landing press.
                game.gameFire = false;
                game.fireKey = false;
                game.frameCounter = 0;
                landingProgress = 1;
                eventFlags[5] = true;
                landingPressed = false;
                // Turns the summed balance into a mean in thousandths. Example: a sum of 50100
                // over 100 ticks gives 501.
                if (balanceCounters[3] != 0) {
                    barPercents[1] = barPercents[1] / balanceCounters[3];
                }
                break;

            case 114:
                game.frameCounter = 0;
                poseIndex = 36;
                barPercents[2] = 99;
                // standing false marks a fall. It costs points, hides the second sprite, blocks
                // the skill gain and triggers message 194.
                standing = false;
                computeJumpLength();
                break;

            case 115:
                finishing = true;
                poseIndex = 29;
                game.frameCounter = 0;
                standing = true;
                computeJumpLength();
                break;

            case 116:
                // demoTicks counts results shown in demo play; update ends the demo once it passes
                // 1.
                if (game.demoMode) {
                    game.demoTicks++;
                }
                // The previous result strings are freed before new ones are built.
                resultRows = null;
                game.tableCells = null;
                System.gc();
                messagePending = false;
                // The two marked judges are hidden from this point on.
                judgeCounted[judging[2]] = false;
                judgeCounted[judging[3]] = false;
                if (!standing) {
                    messagePending = true;
                    String text = TextRenderer.replaceToken(game.getString(194), "<A>", "<B>", true);
                    // In the first round of modes 3 and 4, the message gets a second part from the
                    // same string.
                    if (!finalRound && (mode == 4 || mode == 3)) {
                        text = new StringBuffer().append(text).append(TextRenderer.replaceToken(game.getString(194), "<B>", "<C>", true)).toString();
                    }
                    game.showMessage(game.getString(193), text, "ICON8");
                }
                // A random message appears only outside modes 7 and 8, in the first round, with no
                // other message waiting, and when the masked draw is 13 to 15. pendingIcon then
                // makes the next ranking final.
                if (mode != 7 && mode != 8 && (game.getRandom(343) & 0xf) > 12 && !finalRound && !messagePending) {
                    pendingIcon = true;
                    messagePending = true;
                    game.showMessage(game.getString(187), game.getString(188), "ICON3");
                }
                break;

            // Retry menu: option 0 (action 46) retries and option 1 (action 44) leaves. The width
            // is the widest of the options, the mode title and string 201, but string 201 counts
            // for at most the screen width minus both margins.
            case 117: {
                int ccy;
                String[] optionNames = new String[2];
                optionNames[0] = game.getString(106);
                if (mode == 3 || mode == 10) {
                    optionNames[0] = game.getString(179);
                }
                game.menuActions[0] = 46;
                optionNames[1] = game.getString(102);
                game.menuActions[1] = 44;
                game.menuWidth = 0;
                ccy = game.measureText(optionNames[0], -1);
                game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                ccy = game.measureText(optionNames[1], -1);
                game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                if (mode == 2) {
                    ccy = game.measureText(game.getString(20), -1);
                    game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                } else if (mode == 3) {
                    ccy = game.measureText(game.getString(22), -1);
                    game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                } else if (mode == 10) {
                    ccy = game.measureText(game.getString(134), -1);
                    game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                }
                ccy = game.measureText(game.getString(201), -1);
                if (ccy > screenWidth - (game.marginX << 1)) {
                    game.menuWidth = screenWidth - (game.marginX << 1) > game.menuWidth ? screenWidth - (game.marginX << 1) : game.menuWidth;
                } else {
                    game.menuWidth = ccy > game.menuWidth ? ccy : game.menuWidth;
                }
                game.showList(screenWidth - game.menuWidth >> 1, 0, game.menuWidth, screenHeight, optionNames, 2, -1, 0, 4, 1, 0, 0, null, null, false, 1);
                break;
            }

            // Entry tables: the player takes the last row with id 49, and every other field is -1
            // until a jump is ranked.
            case 125:
            case 127:
                enterState(100);
                forceResult = false;
                finalRound = false;
                playerIndex = 49;

                for (int i = 0; i < standings.length; i++) {
                    standings[i][0] = i;
                    for (int j = 1; j < standings[0].length; j++) {
                        standings[i][j] = -1;
                    }
                }
                standings[standings.length - 1][0] = playerIndex;
                for (int i = 0; i < competitorSkill.length; i++) {
                    if (i < game.competitors.length) {
                        // A competitor's skill is its base from the host data plus a draw, minus
                        // 95 - skills[3], so a higher player skill raises the whole field.
                        // Example: base 90, draw 2 and skills[3] 85 give 90 + 2 - 10 = 82.
                        competitorSkill[i] = (game.competitors[i][0] + ((game.getRandom((i << 1) + 231) % 4))) - (95 - game.skills[3]);
                    }
                }
                // With every total at -1, sortRanking orders the rows by name. That order fills
                // the table, and standings is then reset to id order for the first round.
                if (newState == 125) {
                    sortRanking();
                    resultRows = new String[3][game.competitorNames.length + 1];
                    for (int row = 0; row < resultRows[0].length; row++) {
                        int p = standings[row][0];
                        resultRows[0][row] = new StringBuffer().append(row + 1).toString();
                        // Entry rows join the flag index and name with "+", and the third column
                        // holds the country name.
                        resultRows[1][row] = new StringBuffer().append(TextRenderer.countryIndex[p == playerIndex ? game.playerCountry : game.competitors[p][1]]).append("+").toString();
                        resultRows[1][row] = new StringBuffer().append(resultRows[1][row]).append(p == playerIndex ? game.playerName : game.competitorNames[p]).toString();
                        resultRows[2][row] = game.countryName(p == playerIndex ? game.playerCountry : game.competitors[p][1], true);
                        if (p == playerIndex) {
                            game.highlightRow = row;
                        }
                    }
                    game.resetScroll();

                    for (int i = 0; i < standings.length; i++) {
                        standings[i][0] = i;
                        for (int j = 1; j < standings[0].length; j++) {
                            standings[i][j] = -1;
                        }
                    }
                    standings[standings.length - 1][0] = playerIndex;
                    break;
                }
                // State 127 uses the host's own table, sorted by sortScores.
                game.sortScores();
                game.resetScroll();
                break;

            // Ranks the player's jump. A player who places 31st or lower (playerRank 30 or more)
            // after the first round, or who fell in it, gets no second jump: the round becomes
            // final and is ranked again with the player's points at 0.
            case 126: {
                updateRanking(false);
                if (pendingIcon) {
                    finalRound = true;
                    pendingIcon = false;
                }
                if (!finalRound && playerRank >= 30 || !standing && !finalRound) {
                    if (!finalRound && playerRank >= 30 && standing) {
                        forceResult = true;
                    }
                    finalRound = true;
                    updateRanking(true);
                }
                resultRows = new String[3][standings.length];
                for (int row = 0; row < resultRows[0].length; row++) {
                    resultRows[0][row] = new StringBuffer().append(row + 1).toString();
                    int symbol;
                    if (standings[row][0] == playerIndex) {
                        symbol = TextRenderer.countryIndex[game.playerCountry];
                    } else {
                        symbol = TextRenderer.countryIndex[game.competitors[standings[row][0]][1]];
                    }
                    resultRows[1][row] = new StringBuffer().append(symbol).append("\\N").toString();
                    resultRows[1][row] = new StringBuffer().append(resultRows[1][row]).append(standings[row][0] == playerIndex ? game.playerName : game.competitorNames[standings[row][0]]).toString();
                    // Tenths print as whole.tenths, for example 785 as 78.5. The cell holds the
                    // total, then the first-round points and, unless blanked by -1, the
                    // second-round points.
                    resultRows[2][row] = new StringBuffer().append(standings[row][5] / 10).append(".").append(standings[row][5] % 10).toString();
                    resultRows[2][row] = new StringBuffer().append(resultRows[2][row]).append("\\N").append(standings[row][2] / 10).append(".").append(standings[row][2] % 10).append("   ").append(standings[row][4] == -1 ? "" : new StringBuffer().append(standings[row][4] / 10).append(".").append(standings[row][4] % 10).toString()).toString();
                }
                game.resetScroll();
                break;
            }

            // Same ranking as 126. A final round also awards season points to the first 30 rows
            // and changes the player's skill.
            case 128: {
                updateRanking(false);
                if (pendingIcon) {
                    finalRound = true;
                    pendingIcon = false;
                }
                if (!finalRound && playerRank >= 30 || !standing && !finalRound) {
                    if (!finalRound && playerRank >= 30 && standing) {
                        forceResult = true;
                    }
                    finalRound = true;
                    updateRanking(true);
                }
                if (finalRound) {
                    game.gameVars[69] = game.gameVars[69] + 1;
                    // Points by place index: 0 gets 100; 1 and 2 get 80 and 60; 3 to 5 get 50, 45
                    // and 40; 6 and 7 get 36 and 32; 8 and 9 get 29 and 26; 10 to 14 get 24 down
                    // to 16; 15 to 29 get 15 down to 1.
                    for (int place = 0; place < 30; place++) {
                        int k = place;
                        int rank = 100;
                        if (k == 1 || k == 2) {
                            rank = 100 - k * 20;
                        } else if (k >= 3 && k <= 5) {
                            rank = 50 - (k - 3) * 5;
                        } else if (k == 6 || k == 7) {
                            rank = 36 - (k - 6 << 2);
                        } else if (k == 8 || k == 9) {
                            rank = 29 - (k - 8) * 3;
                        } else if (k >= 10 && k <= 14) {
                            rank = 24 - (k - 10 << 1);
                        } else if (k > 0) {
                            rank = 15 - (k - 15);
                        }
                        game.scores[standings[place][0]] += rank;
                        // A standing player in the first 11 places gains one skill point, up to
                        // 100.
                        if (standings[place][0] == playerIndex) {
                            if (place < 11 && game.skills[3] < 100 && standing) {
                                game.skills[3]++;
                            }
                        }
                    }
                    // A place below the 30 that score lowers the skill value by one, down to 69.
                    if (playerRank > 30 && game.skills[3] > 69) {
                        game.skills[3]--;
                    }
                }
                // Stores the changed host values.
                game.flushVars();
                resultRows = new String[3][standings.length];
                for (int row = 0; row < resultRows[0].length; row++) {
                    resultRows[0][row] = new StringBuffer().append(row + 1).toString();
                    int symbol;
                    if (standings[row][0] == playerIndex) {
                        symbol = TextRenderer.countryIndex[game.playerCountry];
                    } else {
                        symbol = TextRenderer.countryIndex[game.competitors[standings[row][0]][1]];
                    }
                    resultRows[1][row] = new StringBuffer().append(symbol).append("\\N").toString();
                    resultRows[1][row] = new StringBuffer().append(resultRows[1][row]).append(standings[row][0] == playerIndex ? game.playerName : game.competitorNames[standings[row][0]]).toString();
                    resultRows[2][row] = new StringBuffer().append(standings[row][5] / 10).append(".").append(standings[row][5] % 10).toString();
                    resultRows[2][row] = new StringBuffer().append(resultRows[2][row]).append("\\N").append(standings[row][2] / 10).append(".").append(standings[row][2] % 10).append("   ").append(standings[row][4] == -1 ? "" : new StringBuffer().append(standings[row][4] / 10).append(".").append(standings[row][4] % 10).toString()).toString();
                }
                game.resetScroll();
                break;
            }
        }
        this.state = newState;
    }

    /**
     * Advances the current state by one tick, then, in the moving states, steps the player along
     * the track or the flight path. Presses are read from the host's key flags and cleared when
     * used, so one press acts only once.
     */
    public final void update() {
        if (state == 100) {
            enterState(110);
        } else if (state == 116) {
            // Reveal counter: the marked judges are hidden once judging[0] passes judging[1] by
            // 40.
            if (judged) {
                judging[0]++;
                if (judging[0] > judging[1] + 40) {
                    judgeCounted[judging[2]] = false;
                    judgeCounted[judging[3]] = false;
                }
            }
            // In demo play, the second result ends the demo on host screen 70, with screen 11
            // queued next.
            if (game.demoMode && game.demoTicks > 1) {
                game.nextScreen = 11;
                finishScene(70);
            } else if (messagePending) {
                if (game.selectKey || game.fireKey || game.gameFire) {
                    game.gameFire = false;
                    game.fireKey = false;
                    game.selectKey = false;
                    messagePending = false;
                    game.messageVisible = false;
                }
            } else if (mode == 2) {
                enterState(117);
            } else if (mode == 3) {
                enterState(126);
            } else if (mode == 4) {
                enterState(128);
            } else {
                finishScene(54);
            }
        } else if (state == 117) {
            game.updateList();
            if (game.selectKey || game.fireKey || game.gameFire) {
                game.gameFire = false;
                game.fireKey = false;
                game.selectKey = false;
                // Row 0 retries: mode 3 restarts at its entry table, and other modes jump again.
                if (game.selectedRow == 0) {
                    if (mode == 3) {
                        enterState(125);
                    } else {
                        enterState(110);
                    }
                } else if (mode == 3) {
                    finishScene(8);
                } else {
                    finishScene(55);
                }
            }
        } else if (state == 110) {
            // Every 31 ticks until the run starts, the wind direction is redrawn within its group
            // and the strength drifts.
            if (game.frameCounter % 31 == 0 && !eventFlags[0]) {
                wind[1] = (wind[0] * 2) + (game.getRandom(23451 + game.frameCounter) % 3);

                // While wind[3] is 0 and the light has fewer than 20, 40, 60 or 80 ticks left,
                // groups 0, 1 and 2 are forced to frames 0, 7 and 6.
                if (wind[3] == 0 && lightTimer[0] < (1 + (game.getRandom(563) & 3)) * 20) {
                    if (wind[0] == 0) {
                        wind[1] = 0;
                    } else if (wind[0] == 1) {
                        wind[1] = 7;
                    } else if (wind[0] == 2) {
                        wind[1] = 6;
                    }
                }

                // Group 3 can turn to frame 3 only once; adding 100 to wind[3] prevents a repeat.
                if (wind[3] < 100 && wind[0] == 3 && (game.getRandom(563) & 7) > 5) {
                    wind[1] = 3;
                    wind[3] += 100;
                }

                if (wind[1] >= 8 || wind[1] < 0) wind[1] = 0;

                // Frames 0, 6 and 7 count wind[3] up, so the forced direction above applies at
                // most on the first pass.
                if (wind[1] >= 6 || wind[1] == 0) {
                    wind[3]++;
                }

                // The strength moves up or down by a draw and is clamped to 1..29.
                if ((game.getRandom(2347) & 1) == 0) {
                    wind[2] += game.getRandom(234 + game.frameCounter) % 6;
                    if (wind[2] > 29) {
                        wind[2] = 29;
                    }
                } else {
                    wind[2] -= game.getRandom(2345 + game.frameCounter) % 6;
                    if (wind[2] < 1) {
                        wind[2] = 1;
                    }
                }
            }
            // End of the first phase. The second phase counts 220 ticks, which display as 11.
            if (lightsShown[0] && lightTimer[0] < 0) {
                lightsShown[0] = false;
                lightsShown[1] = true;
                lightTimer[0] = 220;
            }
            if (lightsShown[0] || lightsShown[1]) {
                lightTimer[0]--;
            }
            // After the run starts, the light image slides up 1 px per tick until it has moved
            // half its height, with the ++ cancelling the countdown; then the second phase is
            // hidden.
            if (eventFlags[1]) {
                if (lightImage != null && lightTimer[1] <= lightImage.getHeight() >> 1) {
                    lightTimer[1]++;
                    lightTimer[0]++;
                } else {
                    lightsShown[1] = false;
                }
            }
            // When the second phase runs out, the run starts without a press.
            if (lightsShown[1] && lightTimer[0] == 0) {
                game.frameCounter = 0;
                eventFlags[1] = true;
                eventFlags[0] = true;
            }
            // A message freezes the countdown, and the next press only dismisses it.
            if (messagePending) {
                lightTimer[0]++;
                if (game.fireKey || game.gameFire) {
                    game.gameFire = false;
                    game.fireKey = false;
                    messagePending = false;
                }
            }
            // The first press in the second phase starts the run; a press during the first phase
            // is consumed and ignored.
            if ((game.fireKey || game.gameFire) && !eventFlags[1]) {
                game.gameFire = false;
                game.fireKey = false;
                if (!eventFlags[1] && lightsShown[1]) {
                    game.frameCounter = 0;
                    eventFlags[1] = true;
                    eventFlags[0] = true;
                }
            }
            // Example: with the bar starting at 250 and 780 long, x 640 gives 50.
            if (position[0] >= takeOffBar[0]) {
                eventFlags[2] = true;
            }
            previousBarValue = takeOffProgress;
            if (eventFlags[2]) {
                takeOffProgress = (position[0] - takeOffBar[0]) * 100 / takeOffBar[1];
            }
            // A later press records the bar value and takes off only past 40 percent; an earlier
            // press is consumed with no effect.
            if ((game.fireKey || game.gameFire) && eventFlags[1]) {
                game.gameFire = false;
                game.fireKey = false;
                barPercents[0] = previousBarValue;
                if (eventFlags[2] && takeOffProgress > 40) {
                    enterState(112);
                }
            }
        } else if (state == 112) {
            // Camera phase 1 moves 5 px per tick until x passes -40. Phase 2 returns 1 px per tick
            // to 0, or to -30 for kPoint above 120. Phase 3 finishes in state 113.
            if (cameraSway[0] < -40) {
                cameraSway[2] = 2;
            }
            if (cameraSway[2] == 1) {
                cameraSway[0] -= 5;
                cameraSway[1] += 5;
            }
            if (cameraSway[2] == 2) {
                cameraSway[0]++;
                cameraSway[1]--;
            }
            int limit = 0;
            if (kPoint > 120) {
                limit = -30;
            }
            if (cameraSway[2] == 2 && cameraSway[0] > limit) {
                cameraSway[2] = 3;
                if (cameraSway[0] > 0) {
                    cameraSway[0] = 0;
                    cameraSway[1] = 0;
                }
            }
            // The top panel slides up 2 px per tick to 23, swapping the wind readout for the
            // speed.
            if (infoSlide < 23) {
                infoSlide += 2;
            }
            if (infoSlide > 23) {
                infoSlide = 23;
            }
            // Balance tick: count the time since the last press and apply the drift.
            balanceCounters[2]++;
            balanceCounters[0] += balanceCounters[1];
            // On one tick in 16, a balance outside 290..710 shifts the whole flight path 10 px
            // back and puts the landing point back on the ground. Example: 64 ticks outside cost 4
            // shifts, or 40 px.
            if ((game.frameCounter & 15) == 1 && (balanceCounters[0] > 710 || balanceCounters[0] < 290)) {
                for (int i = 0; i < pathPoints.length; i++) {
                    pathPoints[i][0] -= 10;
                }
                int seg = segmentAt(pathPoints[checkpoints[0] + 4][0]);
                pathPoints[checkpoints[0] + 4][1] = (trackPoints[seg + 1][1] - trackPoints[seg][1]) * (pathPoints[checkpoints[0] + 4][0] - trackPoints[seg][0]) / (trackPoints[seg + 1][0] - trackPoints[seg][0]) + trackPoints[seg][1];
            }
            // The missed-tick count uses the wider 300..700 band, matching the 30%-70% window of
            // bar type 2. It feeds the judges' deduction in rollJudgeScores.
            if (balanceCounters[0] > 700 || balanceCounters[0] < 300) {
                balanceCounters[4]++;
                eventFlags[3] = false;
            }
            // The clamp keeps the value within 20..980 after each step.
            if (balanceCounters[0] > 990) {
                balanceCounters[0] = 980;
            }
            if (balanceCounters[0] < 10) {
                balanceCounters[0] = 20;
            }
            if (poseIndex < 20) {
                poseIndex++;
            }
            // While the balance bar is active, ticks and values are summed for the mean taken on
            // entering 113.
            if (eventFlags[4]) {
                balanceCounters[3]++;
                barPercents[1] += balanceCounters[0];
                // Poses 17 to 23 follow the balance as value / 150; for example, 501 gives 3, so
                // pose 20.
                int step = balanceCounters[0] / 150;
                if (poseIndex >= 17 && poseIndex <= 24) {
                    poseIndex = 17 + step;
                }
                if (game.fireKey || game.gameFire) {
                    game.gameFire = false;
                    game.fireKey = false;
                    // A press more than 6 ticks after the last one reverses the drift at strength
                    // 9 - skills[1]. A quicker press doubles the current drift and keeps its
                    // sign.
                    if (balanceCounters[2] > 6) {
                        balanceCounters[1] = ((balanceCounters[1] > 0) ? -1 : 1) * (9 - game.skills[1]);
                        balanceCounters[2] = 0;
                    } else {
                        balanceCounters[1] = balanceCounters[1] << 1;
                        balanceCounters[2] = 0;
                    }
                }
            }
        } else if (state == 113) {
            // The speed panel keeps sliding up to 38, which hides it.
            if (infoSlide < 38) {
                infoSlide += 2;
            }
            // Camera phase 3 returns 1 px per tick to 0, and phase 4 then holds.
            if (cameraSway[2] == 3) {
                cameraSway[0]++;
                cameraSway[1]--;
            }
            if (cameraSway[2] == 3 && cameraSway[0] > 0) {
                cameraSway[0] = 0;
                cameraSway[1] = 0;
                cameraSway[2] = 4;
            }
            // Recorded at the press, as in state 110.
            previousBarValue = landingProgress;
            if (!landingPressed) {
                // The landing bar spans the last 160 - cameraLag px before the landing point (path
                // point checkpoints[0] + 4) and reaches 100 at that point's x. Example: with
                // cameraLag 60, a player 50 px before the point gives 50.
                landingProgress = (position[0] - (pathPoints[checkpoints[0] + 4][0] + cameraLag - 160)) * 100 / (160 - cameraLag);
            }
            if (landingProgress < 0) {
                landingProgress = 1;
            }
            // Poses 24 to 29 follow the bar; for example, 60 gives 27.
            poseIndex = 24 + landingProgress / 20;
            if ((game.fireKey || game.gameFire) && !landingPressed) {
                game.gameFire = false;
                game.fireKey = false;
                eventFlags[5] = false;
                barPercents[2] = previousBarValue;
                // A landing is perfect only strictly inside the green window of bar type 3.
                // Example: skills[4] = 2 makes the window 55..95 exclusive.
                if (landingProgress > 95 - (30 + game.skills[4] * 5) && landingProgress < 95) {
                    perfectLanding = true;
                } else {
                    perfectLanding = false;
                }
                landingPressed = true;
                // The height at the press sets the size of each following step.
                landingDrop = heightAboveGround;
            }
            if (landingPressed) {
                // The landing animation runs at +25 per tick. Above 73 the player is snapped to the
                // ground and state 115 follows.
                if (landingProgress > 73) {
                    position[0] += heightAboveGround >> 2;
                    int delta = heightDeltaAtPlayer();
                    position[1] += delta + 2;
                    cameraOffset[0] += heightAboveGround >> 2;
                    cameraOffset[1] += delta + 2;
                    poseIndex = 29;
                    enterState(115);
                    return;
                }
                // Example: a press at 60 goes to 85 on the same tick and snaps to the ground on
                // the next; a press at 1 steps three times before the snap.
                landingProgress += 25;
                position[0] += landingDrop >> 4;
                position[1] += landingDrop >> 2;
                cameraOffset[0] += landingDrop >> 4;
                cameraOffset[1] += landingDrop >> 2;
            }
        } else if (state == 115) {
            if (infoSlide < 38) {
                infoSlide += 2;
            }
            // Pose 30 is used on the segment type where the out-run slows, and on the types on
            // either side of it.
            if (checkpointIndex == checkpoints[1] - 1 || checkpointIndex == checkpoints[1] || checkpointIndex == checkpoints[1] + 1) {
                poseIndex = 30;
            }
            if (checkpointIndex == checkpoints[2]) {
                // At the crowd segment, a distance under 90% of 2 x kPoint holds pose 35.
                // Otherwise the pose runs up to 35 once and returns to 32. Below speed 5 the speed
                // drops by one every 4 ticks.
                if (stepLength > 4) {
                    if (jumpLength <= (kPoint << 1) - (kPoint << 1) / 10) {
                        poseIndex = 35;
                    } else if (finishing) {
                        if ((game.frameCounter & 3) == 1) {
                            poseIndex++;
                        }
                        if (poseIndex == 35) {
                            finishing = false;
                            poseIndex = 32;
                        }
                    }
                } else {
                    if ((game.frameCounter & 3) == 1) {
                        stepLength--;
                    }
                    poseIndex = 32;
                }
            }
            // Judging happens on a press or on reaching the crowd segment, whichever comes first;
            // frameCounter restarts for the reveal.
            if (!judged && (game.fireKey || game.gameFire)) {
                game.gameFire = false;
                game.fireKey = false;
                rollJudgeScores();
                game.frameCounter = 0;
            }
            if (checkpointIndex == checkpoints[2] && !judged) {
                rollJudgeScores();
                game.frameCounter = 0;
            }
            // After 40 frames the reveal counter runs, as in state 116.
            if (judged && game.frameCounter > 40) {
                judging[0]++;
                if (judging[0] > judging[1] + 40) {
                    judgeCounted[judging[2]] = false;
                    judgeCounted[judging[3]] = false;
                }
            }
            // Once the player has stopped, 61 more ticks move on to 116; a press after judging
            // moves on at once.
            if (stepLength < 1) {
                waitTicks++;
                if (waitTicks > 60) {
                    waitTicks = 0;
                    enterState(116);
                }
            }
            if (judged && (game.fireKey || game.gameFire)) {
                game.gameFire = false;
                game.fireKey = false;
                enterState(116);
            }
        } else if (state == 114) {
            if (infoSlide < 38) {
                infoSlide += 2;
            }
            // Fall poses: at the crowd segment the pose runs to the end of the table. Before it,
            // the pose climbs each tick to 42, then every 4th tick up to 48, and from 48 steps
            // back to 42, looping.
            if (checkpointIndex == checkpoints[2]) {
                if (poseIndex < poseTable.length - 1) {
                    poseIndex++;
                } else {
                    poseIndex = poseTable.length - 1;
                }
            } else if (poseIndex < 42) {
                poseIndex++;
            } else if (poseIndex < poseTable.length - 2) {
                if ((game.frameCounter & 3) == 1) {
                    poseIndex++;
                }
            } else {
                poseIndex -= 6;
            }
            // On the slowing segment the fall loses 3 speed per tick and is judged; at the crowd
            // segment it loses 5 per tick.
            if (checkpointIndex == checkpoints[1] && stepLength > 0) {
                if (!judged) {
                    rollJudgeScores();
                }
                stepLength -= 3;
            }
            if (checkpointIndex == checkpoints[2] && stepLength > 0) {
                stepLength -= 5;
            }
            if (stepLength < 1) {
                waitTicks++;
                if (waitTicks > 60) {
                    waitTicks = 0;
                    enterState(116);
                }
            }
            if (judged && (game.fireKey || game.gameFire)) {
                game.gameFire = false;
                game.fireKey = false;
                enterState(116);
            }
            if (judged && game.frameCounter > 40) {
                judging[0]++;
                if (judging[0] > judging[1] + 40) {
                    judgeCounted[judging[2]] = false;
                    judgeCounted[judging[3]] = false;
                }
            }
        } else if (state != 125 && state != 127 && state != 150 && state != 160 && state != 170 && state != 175) {
            if (state == 126 || state == 128 || state == 151 || state == 161 || state == 173 || state == 176) {
                if (!forceResult) {
                    game.handleScroll();
                    game.updateList();
                }
                if (game.fireKey || game.selectKey || game.gameFire) {
                    game.gameFire = false;
                    game.selectKey = false;
                    game.fireKey = false;
                    game.messageVisible = false;
                    // The first press after a forced result only clears it; the round is already
                    // final, so the next press leaves.
                    if (forceResult) {
                        forceResult = false;
                    } else if (!finalRound && playerRank < 30) {
                        finalRound = true;
                        enterState(110);
                    } else if (state == 126) {
                        enterState(117);
                    } else if (state == 128) {
                        finishScene(64);
                    } else {
                        finishScene(54);
                    }
                }
            }
        } else {
            // Entry tables: a press starts the jump.
            game.handleScroll();
            if (game.fireKey || game.selectKey || game.gameFire) {
                game.gameFire = false;
                game.selectKey = false;
                game.fireKey = false;
                enterState(110);
            }
        }
        // Movement runs after the state step of the same tick, so a state entered above, such as
        // 112 at take-off, already moves on the path this tick.
        if (eventFlags[1]) {
            if (state == 110 || state == 115 || state == 114) {
                int idx = findSegment(false);
                checkpointIndex = segmentType(false);
                int my;
                int mx;
                if (stepLength > 0) {
                    // Advances stepLength units along the line to the next control point. isqrt
                    // never returns 0, so coincident points do not divide by zero.
                    my = stepLength * (trackPoints[idx + 1][1] - position[1]) / isqrt((trackPoints[idx + 1][1] - position[1]) * (trackPoints[idx + 1][1] - position[1]) + (trackPoints[idx + 1][0] - position[0]) * (trackPoints[idx + 1][0] - position[0])) + position[1];
                    // x comes from the line through the next point at the new y. Example: from (0,
                    // 0) toward (30, 40) with step 5, the length is 50, y is 4, and x is (4 - 40)
                    // x 30 / 40 + 30 = 3. A level line uses x + step instead.
                    if (trackPoints[idx + 1][1] - position[1] != 0) {
                        mx = (my - trackPoints[idx + 1][1]) * (trackPoints[idx + 1][0] - position[0]) / (trackPoints[idx + 1][1] - position[1]) + trackPoints[idx + 1][0];
                    } else {
                        mx = position[0] + stepLength;
                    }
                    // A step past the next point takes its y from the following segment.
                    if (mx > trackPoints[idx + 1][0] && idx + 2 < trackPoints.length) {
                        my = (trackPoints[idx + 2][1] - trackPoints[idx + 1][1]) * (mx - trackPoints[idx + 1][0]) / (trackPoints[idx + 2][0] - trackPoints[idx + 1][0]) + trackPoints[idx + 1][1];
                    }
                    // A steep or flat step can truncate x back to its start. x then advances by
                    // stepLength and y is taken on the current segment.
                    if (mx == position[0]) {
                        mx += stepLength;
                        int rise = (mx - trackPoints[idx][0]) * (trackPoints[idx + 1][1] - trackPoints[idx][1]) / (trackPoints[idx + 1][0] - trackPoints[idx][0]);
                        my = trackPoints[idx][1] + rise;
                    }
                    int groundY;
                    // A step that would leave the player above the line (smaller y) puts the
                    // player back on it.
                    if ((groundY = trackPoints[idx][1] + (mx - trackPoints[idx][0]) * (trackPoints[idx + 1][1] - trackPoints[idx][1]) / (trackPoints[idx + 1][0] - trackPoints[idx][0])) - my > 0) {
                        my = groundY;
                    }
                } else {
                    my = position[1];
                    mx = position[0];
                }
                // On the segment that ends at the take-off, the in-run moves straight ahead at the
                // same y.
                if (idx + 1 >= checkpoints[0] && state == 110) {
                    my = position[1];
                    mx = position[0] + stepLength;
                }
                // In-run speed grows with x as 2 + 11 x / take-off x. Example: with the take-off
                // at 1000, x 500 gives 7, and the lip gives 13.
                if (position[0] <= trackPoints[checkpoints[0]][0]) {
                    stepLength = 2 + position[0] * 11 / trackPoints[checkpoints[0]][0];
                }
                // Out-run braking: speed falls linearly from 13 at the first slowing point to 0 at
                // the middle of the crowd segment. Example: with slowing starting at 3000 and the
                // crowd segment at 4000..4400, x 3600 gives 13 - 600 x 13 / 1200 = 7.
                if (checkpointIndex == checkpoints[1] || (checkpointIndex == checkpoints[2] && stepLength >= 4 && state == 115)) {
                    int firstIdx = 0;
                    int secondIdx = 0;
                    for (int i = 0; i < trackPoints.length; i++) {
                        // The first points carrying each type are found; index 0 counts as not
                        // found.
                        if (firstIdx == 0 && trackPoints[i][2] == checkpoints[1]) {
                            firstIdx = i;
                        }
                        if (secondIdx == 0 && trackPoints[i][2] == checkpoints[2]) {
                            secondIdx = i;
                        }
                    }
                    stepLength = 13 - ((position[0] - trackPoints[firstIdx][0]) * 13) / (trackPoints[secondIdx + 1][0] - ((trackPoints[secondIdx + 1][0] - trackPoints[secondIdx][0]) >> 1) - trackPoints[firstIdx][0]);
                }
                if (idx + 1 == checkpoints[0] && mx > trackPoints[checkpoints[0]][0]) {
                    my = position[1];
                }
                // Reaching the take-off point without a press takes off automatically. The bar
                // records 98 and takeOffProgress is set to 0, which state 112 reads as the
                // automatic case.
                if ((idx == checkpoints[0] || idx + 1 == checkpoints[0] || takeOffProgress > 98) && mx > trackPoints[checkpoints[0]][0] && state == 110) {
                    barPercents[0] = 98;
                    my = position[1];
                    takeOffProgress = 0;
                    eventFlags[2] = false;
                    enterState(112);
                }
                checkpointIndex = segmentType(false);
                // In-run poses: the first ticks count up to 3, then the segment type picks a
                // range, and types 3, 8 and 9 add one pose per fifth of the span passed. Example:
                // 45 percent along a type 3 span passes 0, 20 and 40, giving 5 + 3 = 8.
                if (state == 110) {
                    if (poseIndex < 3) {
                        poseIndex++;
                    } else if (poseIndex < 17) {
                        switch (checkpointIndex) {
                        case 0:
                            poseIndex = 3;
                            break;
                        case 1:
                            poseIndex = 4;
                            break;
                        case 2:
                            poseIndex = 5;
                            break;
                        case 3: {
                            poseIndex = 5;
                            int span = trackPoints[findSegment(false) + 1][0] - trackPoints[findSegment(false)][0];
                            int step;
                            for (step = 0; step < 6 && position[0] > trackPoints[findSegment(false)][0] + (span / 5) * step; step++) {
                            }
                            poseIndex += step;
                            if (poseIndex > 10) {
                                poseIndex = 10;
                            }
                            break;
                        }
                        case 8:
                        case 9: {
                            poseIndex = 11;
                            int fp;
                            if (checkpointIndex == 9) {
                                // Type 9 measures from the start of the segment before it.
                                fp = trackPoints[findSegment(false) - 1][0];
                            } else {
                                fp = trackPoints[findSegment(false)][0];
                            }
                            int span = trackPoints[checkpoints[0]][0] - fp;
                            int step;
                            for (step = 0; step < 6 && position[0] > fp + (span / 5) * step; step++) {
                            }
                            poseIndex += step;
                            if (poseIndex > 15) {
                                poseIndex = 15;
                            }
                            break;
                        }
                        default:
                            break;
                        }
                    }
                }
                // At speeds under 4 the camera lags each move by (4 - step) / 4; at higher speeds
                // it recovers a quarter of each move, and it never goes above 0. Example: step 2
                // moving 2 px leaves sway at -1.
                if (state == 110 && mx > 0) {
                    if (stepLength < 4) {
                        cameraSway[0] -= (mx - position[0]) * (4 - stepLength) / 4;
                        cameraSway[1] -= (my - position[1]) * (4 - stepLength) / 4;
                    } else if (cameraSway[0] < 0 || cameraSway[1] < 0) {
                        if (cameraSway[0] < 0) {
                            cameraSway[0] += mx - position[0] >> 2;
                        }
                        if (cameraSway[1] < 0) {
                            cameraSway[1] += my - position[1] >> 2;
                        }
                    }
                    if (cameraSway[0] > 0) {
                        cameraSway[0] = 0;
                    }
                    if (cameraSway[1] > 0) {
                        cameraSway[1] = 0;
                    }
                }
                cameraOffset[0] += mx - position[0];
                cameraOffset[1] += my - position[1];
                position[0] = mx;
                position[1] = my;
                heightAboveGround = heightDeltaAtPlayer();
                // In states 113 to 115, a gap of more than 3 px snaps the player onto the ground.
                if ((state == 113 || state == 114 || state == 115) && (heightAboveGround > 3 || heightAboveGround < -3)) {
                    position[1] += heightAboveGround;
                    cameraOffset[1] += heightAboveGround;
                }
                // Ground y 13 px behind the player, where particles start.
                int py = (position[0] - 13 - trackPoints[idx][0]) * (trackPoints[idx + 1][1] - trackPoints[idx][1]) / (trackPoints[idx + 1][0] - trackPoints[idx][0]) + trackPoints[idx][1];
                // A fall sprays one particle ahead while speed is above 6. Otherwise, from state
                // 112 on and before the crowd segment, one particle goes behind, plus a downward
                // one while the second sprite shows frame 30.
                if (state == 114) {
                    if (stepLength > 6) {
                        spawnParticles(position[0] + 13, py + 10, -13 + (stepLength >> 1), -4);
                    }
                } else if (state >= 112 && checkpointIndex < checkpoints[2]) {
                    spawnParticles(position[0] - 13, py, -13, -4);
                    if (poseAltCurrent == 30) {
                        spawnParticles(position[0] - 13, py + 10, -13, 1);
                    }
                }

                // Live particles move by their velocity and lose one tick of life.
                for (int c = 0; c < particleCount; c++) {
                    if (particleLife[c] > 0) {
                        particleX[c] += particleVx[c];
                        particleY[c] += particleVy[c];
                        particleLife[c]--;
                    }
                }
            }
            // Flight uses the same step along pathPoints, with zero denominators replaced by 1.
            if (state == 112 || state == 113) {
                int idx = findSegment(true);
                checkpointIndex = idx;
                int my = stepLength * (pathPoints[idx + 1][1] - position[1]) / isqrt((pathPoints[idx + 1][1] - position[1]) * (pathPoints[idx + 1][1] - position[1]) + (pathPoints[idx + 1][0] - position[0]) * (pathPoints[idx + 1][0] - position[0])) + position[1];
                int mx = (my - pathPoints[idx + 1][1]) * (pathPoints[idx + 1][0] - position[0]) / ((pathPoints[idx + 1][1] - position[1] == 0) ? 1 : pathPoints[idx + 1][1] - position[1]) + pathPoints[idx + 1][0];
                if (mx > pathPoints[idx + 1][0] && idx + 2 < pathPoints.length) {
                    my = (pathPoints[idx + 2][1] - pathPoints[idx + 1][1]) * (mx - pathPoints[idx + 1][0]) / ((pathPoints[idx + 2][0] != pathPoints[idx + 1][0]) ? (pathPoints[idx + 2][0] - pathPoints[idx + 1][0]) : 1) + pathPoints[idx + 1][1];
                }
                if (mx == position[0]) {
                    mx += stepLength;
                    int rise = (mx - pathPoints[idx][0]) * (pathPoints[idx + 1][1] - pathPoints[idx][1]) / (pathPoints[idx + 1][0] - pathPoints[idx][0]);
                    my = pathPoints[idx][1] + rise;
                }
                cameraOffset[0] += mx - position[0];
                cameraOffset[1] += my - position[1];
                position[0] = mx;
                position[1] = my;
                heightAboveGround = heightDeltaAtPlayer();
                // cameraLag grows from 0 with the landing point at the target x to 60 at the
                // hillSize x. Example: target 1900, hillSize point 2100 and landing point 2000
                // give 50 x 60 / 100 = 30.
                cameraLag = 0;
                if (pathPoints[checkpoints[0] + 4][0] > keyPoints[4]) {
                    cameraLag = 60;
                } else if (pathPoints[checkpoints[0] + 4][0] < keyPoints[0]) {
                    cameraLag = 0;
                } else {
                    cameraLag = 100 * (pathPoints[checkpoints[0] + 4][0] - keyPoints[0]) / (keyPoints[4] - keyPoints[0]) * 60 / 100;
                }
                // Balance input and its bar stop 40 px before the switch to the landing state at
                // 160 px.
                if (position[0] > pathPoints[checkpoints[0] + 4][0] + cameraLag - 200 && state == 112) {
                    eventFlags[4] = false;
                }
                if (position[0] > pathPoints[checkpoints[0] + 4][0] + cameraLag - 160 && state == 112) {
                    enterState(113);
                }
                // Reaching or going below the ground past the take-off point before a landing press
                // ends the flight in state 114. heightAboveGround < 1 means the ground is level
                // with or above the player.
                if (heightAboveGround < 1 && position[0] > trackPoints[checkpoints[0]][0] && !landingPressed) {
                    position[1] += heightAboveGround;
                    cameraOffset[1] += heightAboveGround;
                    barPercents[2] = 99;
                    enterState(114);
                }
            }
        }
    }

    /**
     * Draws the race scene for states 110 to 116 from back to front, then the HUD; other states
     * get a plain background, and menus, messages and tables are drawn on top. A world point
     * appears at screenAnchor - cameraSway + point - cameraOffset, so at the start the player is
     * at 30 percent of the width.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == 110 || state == 112 || state == 113 || state == 114 || state == 115 || state == 116) {
            g.setClip(0, 0, screenWidth, screenHeight);
            // The sky bands and gradients are laid out from fractions of the screen height.
            g.setColor(0xF1F9FE);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xE0E0E7);
            g.fillRect(0, (screenHeight >> 2) - 80, screenWidth, (screenHeight >> 1) + (screenHeight >> 2) + 80);
            ScaledSprite.fillGradient(g, 0, 0, screenWidth, screenHeight >> 1, 0xCDD6E9, 0xE0E0E7, true);
            g.setColor(0xCDD1E9);
            g.fillRect(0, (screenHeight * 3 >> 2) - 1, screenWidth, (screenHeight >> 1) + 2);
            ScaledSprite.fillGradient(g, 0, screenHeight >> 1, screenWidth, screenHeight >> 2, 0xFEFEFE, 0xCDD1E9, true);
            g.setClip(0, 0, screenWidth, screenHeight);
            // The mountains are drawn at a fixed place, not moved by the camera.
            mountainSprite.drawAnimation(g, 0, -(screenHeight >> 3) - (screenHeight >> 5), 0, 0);
            int baseX = screenAnchor[0];
            int baseY = screenAnchor[1];
            int mx = baseX - cameraSway[0];
            int my = baseY - cameraSway[1];

            int cx = mx - cameraOffset[0];
            int cy = my - cameraOffset[1];
            // Posts are skipped when the slot is unused or the post is off screen.
            for (int i = 0; i < markers.length; i++) {
                int x = cx + markers[i][0];
                int y = cy + markers[i][1];
                if (markers[i][0] == -1 && markers[i][1] == -1 || x <= -20 || x > screenWidth) continue;
                g.setColor(0x908A74);
                g.fillRect(x, y, 20, screenHeight - y);
            }
            // Tiles are scanned from firstVisible, and after the first visible tile the next
            // off-screen one ends the loop. firstVisible moves up to the first visible tile, so
            // later frames skip tiles already passed; it is reset on entering 100 and 110.
            boolean found = false;
            for (int i = firstVisible; i < trackSegments.length; i++) {
                int x = mx + trackSegments[i][1] - cameraOffset[0];
                int y = my + trackSegments[i][2] - cameraOffset[1];
                if (trackSegments[i][0] < 0 || x <= 0 - trackImages[trackSegments[i][0]].getWidth() || x > screenWidth) {
                    if (found) break;
                    continue;
                }
                if (!found) {
                    firstVisible = i;
                }
                found = true;
                // Tiles from the image after the take-off record on get a fill from their middle
                // down to the screen bottom.
                if (trackSegments[i][0] >= checkpoints[3] && y + (trackImages[trackSegments[i][0]].getHeight() >> 1) < screenHeight) {
                    g.setColor(0xCACEE7);
                    g.fillRect(x, y + (trackImages[trackSegments[i][0]].getHeight() >> 1), trackImages[trackSegments[i][0]].getWidth(), screenHeight - y + (trackImages[trackSegments[i][0]].getHeight() >> 1));
                }
                g.drawImage(trackImages[trackSegments[i][0]], x, y, 20);
                // Tiles at or past the crowd start carry the marker image.
                if (trackSegments[i][1] >= startMarkerX && markerImage != null) {
                    g.drawImage(markerImage, x, y - 18, 20);
                }
                // The pointer is drawn for a tile whose neighbours bracket the target x.
                if (pointerImage != null) {
                    if (i > 0 && trackSegments[i - 1][1] < keyPoints[0] && trackSegments[i + 1][1] + trackImages[trackSegments[i + 1][0]].getWidth() > keyPoints[0]) {
                        int pointerX = mx + keyPoints[0] - cameraOffset[0];
                        int pointerY = my + keyPoints[3] - cameraOffset[1];
                        g.drawImage(pointerImage, pointerX, pointerY, 20);
                    }
                } else if (i > 0 && trackSegments[i][1] < keyPoints[0] && trackSegments[i][1] + trackImages[trackSegments[i][0]].getWidth() > keyPoints[0]) {
                    int pointerX = mx + keyPoints[0] - cameraOffset[0];
                    int pointerY = my + keyPoints[3] - cameraOffset[1];
                    int tileH = trackImages[trackSegments[i][0]].getHeight();
                    g.setColor(0xDF0202);
                    g.drawLine(pointerX, pointerY, pointerX - trackImages[trackSegments[i][0]].getWidth(), pointerY + tileH - (tileH >> 2) - (tileH >> 3));
                }
            }
            cx = mx - cameraOffset[0];
            cy = my - cameraOffset[1];
            // During flight, small squares mark the ground around the player's x, but only past
            // the take-off segment; the middle three get extra squares above, below and to the
            // left.
            if (state == 112 || state == 113) {
                g.setColor(0xB2B2F2);
                g.setClip(0, 0, screenWidth, screenHeight);
                for (int i = 0; i < 5; i++) {
                    int xx = position[0] - 10 + i * 5;
                    int idx = segmentAt(xx);
                    if (idx > checkpoints[0]) {
                        int ww = trackPoints[idx + 1][0] - trackPoints[idx][0];
                        int hh = trackPoints[idx + 1][1] - trackPoints[idx][1];
                        if (ww == 0) ww = 1;
                        int yy = trackPoints[idx][1] + hh * (xx - trackPoints[idx][0]) / ww;
                        g.fillRect(cx + xx, cy + yy, 5, 5);
                        if (i > 0 && i < 4) {
                            g.fillRect(cx + xx, cy + yy - 5 + 1, 5, 5);
                            g.fillRect(cx + xx, cy + yy + 5 - 1, 5, 5);
                            g.fillRect(cx + xx - 2, cy + yy, 5, 5);
                        }
                    }
                }
            }
            // Crowd frames advance every 4th frame during the out-run and wrap from 10 back to 1.
            if (state == 115 && (game.frameCounter & 3) == 1) {
                for (int i = 0; i < crowdFrames.length; i++) {
                    crowdFrames[i]++;
                    if (crowdFrames[i] > 10) {
                        crowdFrames[i] = 1;
                    }
                }
            }
            int cfr = 0;
            int cdpY = crowdImages[0].getHeight() / 6;
            int crCX = mx + crowdStartX - cameraOffset[0];
            // A fill behind the crowd runs from 60 px right of its start to the screen edge, once
            // the crowd is on screen.
            if (crCX <= screenWidth) {
                g.setColor(0xA3A6A9);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(crCX + 60, my + crowd[0][2] - cameraOffset[1] - (cdpY >> 1), screenWidth - crCX - 60, cdpY + (cdpY >> 1));
            }
            for (int i = 0; i < crowd.length; i++) {
                int cx2 = mx + crowd[i][1] - cameraOffset[0];
                int cy2 = my + crowd[i][2] - cameraOffset[1];
                int dx;
                if ((dx = crowd[i][0]) < 0 || cx2 <= 0 - crowdImages[dx].getWidth() - 140 || cx2 > screenWidth) continue;
                // Crowd frames animate only when the distance is at least 90% of 2 x kPoint
                // and not in state 114. Otherwise frame 0 is drawn.
                if (state != 114 && jumpLength > (kPoint << 1) - (kPoint << 1) / 10) {
                    // Counters 6 to 10 map back to 5 down to 1; for example, 7 gives 4.
                    cfr = crowdFrames[dx] > 5 ? 11 - crowdFrames[dx] : crowdFrames[dx];
                }
                // The loop runs once, with w = 0, and draws three more figures 20, 80 and 140 px
                // to the right. Each draw shows one frame by clipping to a sixth of the image and
                // shifting it up by frame x height / 6.
                for (int w = 0; w >= 0; w--) {
                    g.setClip(cx2 + 140 + w * 20, cy2 - cdpY - cdpY * w, crowdImages[dx].getWidth(), crowdImages[dx].getHeight() / 6);
                    g.drawImage(crowdImages[dx], cx2 + 140 + w * 20, (cy2 - cdpY - cdpY * w) - crowdImages[dx].getHeight() / 6 * cfr, 20);
                    g.setClip(cx2 + 20 + w * 20, cy2 - (cdpY << 1) / 3 - cdpY * w, crowdImages[0].getWidth(), crowdImages[0].getHeight() / 6);
                    g.drawImage(crowdImages[0], cx2 + 20 + w * 20, (cy2 - (cdpY << 1) / 3 - cdpY * w) - crowdImages[0].getHeight() / 6 * cfr, 20);
                    g.setClip(cx2 + 80 + w * 20, cy2 - cdpY / 3 - cdpY * w, crowdImages[0].getWidth(), crowdImages[0].getHeight() / 6);
                    g.drawImage(crowdImages[0], cx2 + 80 + w * 20, (cy2 - cdpY / 3 - cdpY * w) - crowdImages[0].getHeight() / 6 * cfr, 20);
                }
                g.setClip(cx2, cy2, crowdImages[dx].getWidth(), crowdImages[dx].getHeight() / 6);
                g.drawImage(crowdImages[dx], cx2, cy2 - crowdImages[dx].getHeight() / 6 * cfr, 20);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            int px = mx + position[0] - cameraOffset[0];
            int py = my + position[1] - cameraOffset[1];
            int f1 = 0;
            int f2 = 0;
            // Step at most one frame toward the target when the jump is small.
            if (poseIndex < poseTable.length) {
                // Example: at frame 10 with target 12 it draws 11; with target 20 it jumps
                // straight there.
                if ((f1 = poseTable[poseIndex]) != poseCurrent) {
                    int z;
                    if ((z = f1 - poseCurrent) > 0 && z < 3) {
                        f1 = poseCurrent + 1;
                    } else if (z < 0 && z > -3) {
                        f1 = poseCurrent - 1;
                    }
                }
                poseCurrent = f1;
            }
            // The second sprite eases over gaps of up to 6 frames; in state 115 it takes its table
            // frame directly.
            if (poseIndex < altPoseTable.length) {
                if ((f2 = altPoseTable[poseIndex]) != poseAltCurrent && state != 115) {
                    int z;
                    if ((z = f2 - poseAltCurrent) > 0 && z < (state == 115 ? 3 : 7)) {
                        f2 = poseAltCurrent + 1;
                    } else if (z < 0 && z > (state == 115 ? -3 : -7)) {
                        f2 = poseAltCurrent - 1;
                    }
                }
                poseAltCurrent = f2;
            }
            // Both sprites are anchored 25 px up and left of the player's point; the second is
            // drawn first so the main one covers it.
            if (poseSprite != null) {
                // The second sprite is hidden after state 114 has cleared standing.
                if (state != 114 && standing && poseAltSprite != null) {
                    poseAltSprite.drawFrame(g, px - 25, py - 25, f2);
                }
                poseSprite.drawFrame(g, px - 25, py - 25, f1);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // Particles are 2 x 2 squares, drawn only after the run starts.
            if (eventFlags[1]) {
                for (int k = 0; k < particleCount; k++) {
                    if (particleLife[k] > 0) {
                        g.setColor(particleColors[k]);
                        g.fillRect(mx + particleX[k] - cameraOffset[0], my + particleY[k] - cameraOffset[1], 2, 2);
                    }
                }
            }
            // Live bars are drawn 13 px below the player.
            if (state == 110 && takeOffProgress > 0) {
                drawProgressBars(g, px, py - -13, 1);
            }
            if (state == 112 && eventFlags[4]) {
                drawProgressBars(g, px, py - -13, 2);
            }
            if (state == 113 && eventFlags[5]) {
                drawProgressBars(g, px, py - -13, 3);
            }
            // The HUD is skipped on device type 10 and in the menu and table states.
            if (state < 125 && game.deviceType != 10 && state != 117) {
                g.setClip(0, 0, screenWidth, screenHeight);
                if (state == 110 || state == 112 || state == 113 || state == 114 || state == 115) {
                    if (lightsShown[0] || lightsShown[1]) {
                        if (lightImage != null) {
                            // The light image shows its top half in phase one and its bottom half
                            // in phase two, sliding up by lightTimer[1]. The countdown reads
                            // lightTimer[0] / 20, so 220 shows 11.
                            int yA = (game.lineHeight >> 1) - ((lightImage.getHeight() >> 1) - game.lineHeight);
                            g.setClip(3, yA - lightTimer[1], lightImage.getWidth(), lightImage.getHeight() >> 1);
                            g.drawImage(lightImage, 3, yA + (lightsShown[0] ? 0 : -(lightImage.getHeight() >> 1)) - lightTimer[1], 20);
                            int xA = 3 + (lightImage.getWidth() + 5);
                            if (lightsShown[1] && lightTimer[1] == 0) {
                                String countdown = new StringBuffer().append(lightTimer[0] / 20).toString();
                                game.drawText(g, countdown, xA - 2, 3, 0, 16, 0, 0);
                            }
                        } else {
                            // Without the image, a filled circle is drawn: red in phase one, and
                            // green with the countdown in phase two.
                            if (lightsShown[0]) {
                                g.setColor(0xEE0000);
                            }
                            if (lightsShown[1]) {
                                g.setColor(0x00EE00);
                                game.drawText(g, new StringBuffer().append(lightTimer[0] / 20).toString(), 20, 3, 0, 0, 0, 0);
                            }
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.fillArc(5, 2, 10, 10, 0, 360);
                        }
                    }
                    // The wind frame is chosen by shifting the image up by wind[1] eighths, and
                    // the panel slides up with infoSlide until it is hidden at 23. Strength is in
                    // tenths, so 15 shows 1.5M/S.
                    if (windImage != null) {
                        String windText = new StringBuffer().append(wind[2] / 10).append(".").append(wind[2] % 10).append("M/S").toString();
                        if (infoSlide < 23) {
                            int windY = (game.lineHeight >> 1) - ((windImage.getHeight() >> 3) - game.lineHeight);
                            g.setClip(screenWidth - windImage.getWidth() - 3, windY - infoSlide, windImage.getWidth(), windImage.getHeight() >> 3);
                            g.drawImage(windImage, screenWidth - windImage.getWidth() - 3, windY - wind[1] * (windImage.getHeight() >> 3) - infoSlide, 20);
                            game.drawText(g, windText, screenWidth - game.measureText(windText, -1) - 2, windY + (windImage.getHeight() >> 3) - infoSlide, -1, 16, 0, 0);
                        }
                    }
                    // The speed line replaces the wind panel while infoSlide is 23 to 37. Example:
                    // 923 shows 92.3 KM/H.
                    if (infoSlide >= 23 && infoSlide < 38) {
                        String speedText = new StringBuffer().append(speedKmh / 10).append(".").append(speedKmh % 10).append(" KM/H").toString();
                        game.drawText(g, speedText, screenWidth - game.measureText(speedText, -1) - 2, 23 - infoSlide + (game.lineHeight >> 1), -1, 16, 0, 0);
                    }
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                // After judging, a panel in the lower right shows the recorded bars: take-off from
                // state 112 on, balance from 113 on and landing from 114 on. barImage must also be
                // loaded.
                if (barFullImage != null && judged) {
                    int barX = screenWidth - 1 - barFullImage.getWidth();
                    // In mode 1 the panel sits one line higher.
                    int barY = screenHeight - barHeight - 1 - barFullImage.getHeight();
                    if (mode == 1) {
                        barY -= game.lineHeight;
                    }
                    g.drawImage(barFullImage, barX, barY, 20);
                    int centerX = barX + ((barImage.getWidth() >> 1) + 3);
                    barY += 3;
                    if (state >= 112) {
                        drawProgressBars(g, centerX, barY, 5);
                    }
                    game.drawText(g, game.getString(206), centerX - (barImage.getWidth() >> 1) + (game.lineHeight >> 2), barY + ((barImage.getHeight() >> 1) - game.lineHeight) - 1, -1, 16, 0, 0);
                    int secondY = barY + ((barImage.getHeight() >> 1) + 1);
                    if (state >= 113) {
                        drawProgressBars(g, centerX, secondY, 6);
                    }
                    game.drawText(g, game.getString(207), centerX - (barImage.getWidth() >> 1) + (game.lineHeight >> 2), secondY + ((barImage.getHeight() >> 1) - game.lineHeight) - 1, -1, 16, 0, 0);
                    int thirdY = secondY + ((barImage.getHeight() >> 1) + 1);
                    if (state >= 114) {
                        drawProgressBars(g, centerX, thirdY, 7);
                    }
                    game.drawText(g, game.getString(208), centerX - (barImage.getWidth() >> 1) + (game.lineHeight >> 2), thirdY + ((barImage.getHeight() >> 1) - game.lineHeight) - 1, -1, 16, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                if (game.deviceType != 10) {
                    if (barHeight > 0) {
                        if (hatchImage != null) {
                            for (int x = 0; x < screenWidth; x += hatchImage.getWidth()) {
                                g.drawImage(hatchImage, x, screenHeight - barHeight, 20);
                            }
                        } else {
                            g.setColor(0x3E7588);
                            g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
                            g.setColor(0x010101);
                            g.fillRect(0, screenHeight - barHeight, screenWidth, 2);
                        }
                        String label = "";
                        if (mode != 4 && mode != 3 && mode != 1 && mode != 2 && mode != 7 && mode != 8) {
                            game.drawText(g, label, 5, screenHeight - barHeight + (game.lineHeight >> 2) + 1, -1, 20, 0, 0);
                        }
                    }
                    // Half meters print as meters with .0 or .5, so 197 shows 98.5M; during flight
                    // the speed is shown instead.
                    if (state == 115 || state == 114 || judged || state == 112) {
                        String value;
                        if (state == 112) {
                            value = new StringBuffer().append(speedKmh / 10).append(".").append(speedKmh % 10).append(" KM/H").toString();
                        } else {
                            value = new StringBuffer().append(jumpLength >> 1).append(".").append((jumpLength & 1) == 0 ? 0 : 5).append("M").toString();
                        }
                        game.drawText(g, value, screenWidth - game.measureText(value, -1) - 5, screenHeight - barHeight + (game.lineHeight >> 2) + 1, -1, 16, 0, 0);
                    }
                    // Judges' row: five flags spread with equal gaps of (width - 5 x flag width) /
                    // 6, for example 15 px on a 240 px screen with 30 px flags.
                    if (judged && mode != 1) {
                        int flagY = screenHeight - barHeight + 19 - 3;
                        boolean allShown = true;
                        for (int i = 0; i < judgeCounted.length; i++) {
                            if (!judgeCounted[i]) {
                                allShown = false;
                            }
                        }
                        // While any judge is hidden, judging[1] follows judging[0].
                        if (!allShown) {
                            judging[1] = judging[0];
                        }
                        int flagW = 0;
                        int gap = 0;
                        if (flagsSprite != null) {
                            flagW = flagsSprite.scaledWidth(0);
                            gap = (screenWidth - flagW * 5) / 6;
                        }
                        // Flags appear after 40 frames, and a judge that is not counted may still
                        // blink before frame 87. A score of 0 shows no number.
                        if (game.frameCounter > 40) {
                            for (int i = 0; i < judgeScores.length; i++) {
                                if (judgeCounted[i] || game.frameCounter < 87 && (i != judging[2] || i != judging[3]) && (game.frameCounter & 7) > 3) {
                                    flagsSprite.drawFrame(g, gap + (flagW + gap) * i, flagY, judgeFlags[i]);
                                    // Half points print as points with .0 or .5.
                                    String score = new StringBuffer().append(judgeScores[i] >> 1).append(".").append((judgeScores[i] & 1) == 0 ? 0 : 5).toString();
                                    if (judgeScores[i] > 0) {
                                        game.drawText(g, score, gap + (flagW + gap) * i + (flagW - game.measureText(score, -1) >> 1), flagY + flagsSprite.scaledHeight(0) + 2, -1, 16, 0, 0);
                                    }
                                }
                            }
                        }
                        // The panel opens to 38 px on the first judged frame, and frameCounter
                        // restarts so the flags wait 40 frames.
                        if (barHeight < 38) {
                            barHeight += 38;
                            game.frameCounter = 0;
                        }
                    }
                }
            }
        } else {
            g.setColor(0xD2D6FF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        // A waiting message covers the scene in states 110 and 116 and ends the frame.
        if (state == 110) {
            if (messagePending) {
                game.drawMessage(g);
                return;
            }
        } else if (state != 112 && state != 113) {
            if (state == 116) {
                if (messagePending) {
                    game.drawMessage(g);
                    return;
                }
            } else if (state == 117) {
                if (game.deviceType != 10) {
                    // Side margin: half the room left by the menu, less 8, kept between 2 and an
                    // eighth of the width.
                    int v2 = (screenWidth - game.menuWidth - (game.marginX << 1) >> 1) - 8;
                    if (v2 < 2) {
                        v2 = 2;
                    }
                    if (v2 > screenWidth >> 3) {
                        v2 = screenWidth >> 3;
                    }
                    String[] lines;
                    // Text height is the wrapped lines plus one spare line.
                    int v3 = (lines = game.wrapText(game.getString(201), screenWidth - game.marginX, -1)).length * game.lineHeight + game.lineHeight;
                    String title = "";
                    if (mode == 2) {
                        title = game.getString(20);
                    } else if (mode == 3) {
                        title = game.getString(22);
                    } else if (mode == 10) {
                        title = game.getString(134);
                    }
                    // The box is raised above the middle of the screen, not counting the footer,
                    // by two lines, the text and one more line.
                    int v4 = (screenHeight - game.footerHeight >> 1) - (game.lineHeight << 1) - v3 - game.lineHeight;
                    game.drawBox(g, v2, v4, screenWidth - (v2 << 1), (game.lineHeight << 2) + v3 + (game.lineHeight << 1) + (game.lineHeight >> 1));
                    int titleY = v4 + (game.lineHeight >> 1);
                    game.drawText(g, title, screenWidth - game.measureText(title, -1) >> 1, titleY, -1, 0, 0, 0);
                    int v6 = titleY + ((game.lineHeight >> 1) + (game.lineHeight >> 2)) + (game.lineHeight >> 1);
                    for (int v7 = 0; v7 < lines.length; v7++) {
                        // Free height in the text block is split into lines + 1 equal gaps.
                        game.drawText(g, lines[v7], screenWidth - game.measureText(lines[v7], -1) >> 1, v6 + (v3 - lines.length * game.lineHeight) / (lines.length + 1) * (v7 + 1) + game.lineHeight * v7, -1, 16, 0, 0);
                    }
                    game.drawList(g);
                    return;
                }
            } else if (state != 125 && state != 127 && state != 150 && state != 160 && state != 170 && state != 175) {
                if (state == 126 || state == 128 || state == 151 || state == 161 || state == 173 || state == 176) {
                    // A forced result shows its message instead of the table until a press clears
                    // it.
                    if (forceResult) {
                        if (!game.messageVisible) {
                            game.showMessage(game.getString(182), game.getString(147), "ICON8");
                        }
                        game.drawMessage(g);
                        return;
                    }
                    if (state == 126 || state == 128 || state == 151 || state == 173 || state == 176) {
                        // With layoutDirty set, the table is first drawn into a fixed
                        // quarter-height area; then the panel is laid out and the table drawn in
                        // the returned region.
                        if (game.layoutDirty) {
                            game.drawTable(g, resultRows, 0, screenHeight >> 2, screenWidth, screenHeight >> 2, true, true, playerRank, 1);
                        }
                        int[] region = layoutInfoPanel(g, resultRows[0].length, game.rowHeight, true);
                        game.drawTable(g, resultRows, 0, region[0], screenWidth, region[1], true, true, playerRank, 1);
                    }
                }
            } else {
                // Entry tables: 127 and 170 draw the host's tableCells, 125, 150 and 175 draw
                // resultRows, and 160 draws resultRows through the other drawTable form.
                if (state == 127 || state == 170) {
                    int[] columns = {0, 1100, 0};
                    if (game.layoutDirty) {
                        game.drawTable(g, game.tableCells, game.marginX >> 1, screenHeight >> 2, screenWidth - game.marginX, screenHeight >> 2, true, game.highlightRow, 0, columns);
                    }
                    int[] region = layoutInfoPanel(g, game.tableCells[0].length, game.rowHeight, false);
                    game.drawTable(g, game.tableCells, game.marginX >> 1, region[0], screenWidth - game.marginX, region[1], true, game.highlightRow, 0, columns);
                    return;
                }
                if (state == 125 || state == 150 || state == 175) {
                    int[] columns = {0, 1100, 0};
                    if (game.layoutDirty) {
                        game.drawTable(g, resultRows, game.marginX >> 1, screenHeight >> 2, screenWidth - game.marginX, screenHeight >> 2, true, game.highlightRow, 0, columns);
                    }
                    int[] region = layoutInfoPanel(g, resultRows[0].length, game.rowHeight, false);
                    game.drawTable(g, resultRows, game.marginX >> 1, region[0], screenWidth - game.marginX, region[1], true, game.highlightRow, 0, columns);
                    return;
                }
                if (state == 160) {
                    if (game.layoutDirty) {
                        game.drawTable(g, resultRows, game.marginX >> 1, screenHeight >> 2, screenWidth - game.marginX, screenHeight >> 2, true, true, game.highlightRow, 4);
                    }
                    int[] region = layoutInfoPanel(g, resultRows[0].length, game.rowHeight, false);
                    game.drawTable(g, resultRows, game.marginX >> 1, region[0], screenWidth - game.marginX, region[1], true, true, game.highlightRow, 4);
                    return;
                }
            }
        }
    }

    /**
     * Adds one particle at the ring head, overwriting whatever was there. Draws below 64, 128 and
     * 192 pick palette entries 0, 1 and 2, and all others pick entry 3. Each speed is pushed away
     * from zero by a draw and then divided, by 4 in x and by 2 in y; life is 5 ticks plus a draw.
     */
    private void spawnParticles(int x, int y, int vx, int vy) {
        int color0 = palette[0];
        int color1 = palette[1];
        int color2 = palette[2];
        int color3 = palette[3];
        int remaining = 1;
        while (remaining-- > 0) {
            int pick;
            if ((pick = game.getRandom(256)) < 64) {
                particleColors[particleHead] = color0;
            } else if (pick < 128) {
                particleColors[particleHead] = color1;
            } else if (pick < 192) {
                particleColors[particleHead] = color2;
            } else {
                particleColors[particleHead] = color3;
            }
            particleX[particleHead] = x;
            particleY[particleHead] = y;
            int jitterX = game.getRandom(vx);
            int speedX;
            if (vx > 0) {
                speedX = vx + jitterX;
            } else {
                speedX = vx - jitterX;
            }
            // Example: vx -13 with a draw of 3 gives -16, stored as -4 per tick.
            particleVx[particleHead] = speedX >> 2;
            int jitterY = game.getRandom(vy);
            int speedY;
            if (vy > 0) {
                speedY = vy + jitterY;
            } else {
                speedY = vy - jitterY;
            }
            particleVy[particleHead] = speedY >> 1;
            particleLife[particleHead] = 5 + game.getRandom(10);
            // The head wraps to 0 after the last slot.
            particleHead++;
            if (particleHead >= particleCount) {
                particleHead = 0;
            }
        }
    }
}

/*
 * Runs the jump and competition state machine. enterState takes a numeric state and either resets
 * the shared jump fields, rolls random modifiers and takeoff values, or turns the results matrix
 * into column-major string tables that GameCanvas shows. Each results row keeps a competitor id in
 * column 0 and scores in tenths in later columns, with -1 meaning empty; the human is id 49 alone,
 * or 150 to 153 with several humans, and any id above 100 is read as human. States 100 and 110
 * reset a run, 112 sets up takeoff, 113 starts landing, 114 and 115 end the jump, 116 wraps it up,
 * and the rest build start lists and result tables per mode. The state field is written only after
 * the switch, so nested calls are overwritten unless a case returns first.
 */
import javax.microedition.lcdui.Image;

public final class LevelLayout {
    private GameCanvas game;
    /**
     * Holds the last value passed to enterState; it is assigned only after the whole switch has
     * run.
     */
    public int state;
    private int width;
    private int height;
    private int gameMode;
    private boolean[] keys = {false, false};
    private int[] damage = {0, 0};
    private int[] modifiers = {0, 0, 0, 0};
    /**
     * Six flags: 110 clears all of them, 100 and 120 clear slot 1, 112 sets slot 4 and 113 sets
     * slot 5.
     */
    private boolean[] limpHold = {false, false, false, false, false, false};
    private int[] hudValues = {0, 0, 0, 0, 0};
    private int launchPower;
    private int takeoffTiming = 0;
    private int landingPhase = 0;
    private boolean bonusEarned;
    private boolean controlActive;
    private int timer;
    private int tick;
    /**
     * Compared against kPoint doubled and against 380 and 444 in the achievement checks, and
     * printed with a .0 or .5 ending in the tutorial.
     */
    private int distance;
    private boolean idle = false;
    /**
     * The five angles are summed for the style achievement in state 128 and copied into
     * playerResults columns 1 to 5 in state 172.
     */
    private int[] rotationAngles = {0, 0, 0, 0, 0};
    private byte[] rotationDirections = {0, 0, 0, 0, 0};
    /**
     * Indexed by extrema[2] and extrema[3] in state 116, so those two values must stay within 0 to
     * 4.
     */
    private boolean[] rotationActive = {false, false, false, false, false};
    private int[] extrema = {0, 0, 0, 0};
    private int frameCount;
    /**
     * Set to 49 in single-player modes and to 150 in multiplayer, so the same row-matching code
     * finds the first human.
     */
    private int playerId;
    private int playerPlace;
    /**
     * One row per entrant: column 0 is the id, columns 2, 4 and 5 are printed as tenths, and -1
     * marks an empty score. Knockout uses 15 rows and duels 16, both with six columns; other modes
     * reuse whatever size is already allocated.
     */
    private int[][] results;
    /**
     * One value per competitor index, built from competitors[i][0], a small random term and the
     * distance of the relevant skill from 96.
     */
    private int[] competitorSkill;
    private boolean dialogShown;
    private boolean competitionOver;
    private boolean eliminated;
    private boolean pendingEnd;
    private boolean validJump;
    private boolean recordBroken;
    private boolean absoluteRecord;
    private int winCount;
    private int kPoint;
    private int basePower;
    private int[] startPosition = {0, 0};
    private int[] position = {0, 0};
    private int stage;
    private int elapsed;
    private int[] velocity = {0, 0};
    private int[] offset = {0, 0};
    private short[] oscillation = {0, 0, 0};
    private int counter;
    private boolean fallen;
    private int airTime;
    private int landTime;
    private boolean ready;
    private int[][] trajectory;
    private boolean showHint;
    private int tutorialStep;
    private boolean tutorialDone;
    private int currentPlayer;
    /**
     * One row per human: column 0 is the distance, columns 1 to 5 the rotation angles, column 6
     * modifiers[2] and column 7 modifiers[1].
     */
    private int[][] playerResults = new int[4][8];
    /**
     * A human stays active only while placed within the first 30 rows after states 173 or 176.
     */
    private boolean[] playerActive = new boolean[4];
    /**
     * Multiplayer ids 151, 152 and 153; subtracting 150 gives the slot in the player arrays.
     */
    private int secondPlayerId;
    private int thirdPlayerId;
    private int fourthPlayerId;
    /**
     * Rounds 0 to 4 give tables of 15, 12, 9, 6 and 3 rows; when the human drops out the counter
     * is raised by ten more.
     */
    private int knockoutRound;
    /**
     * Rounds 0 to 3 give 8, 4, 2 and 1 pairs through 8 >> duelRound.
     */
    private int duelRound;
    private Image hillImage;
    private int[] scoreParts = {0, 0, 0};
    private Image overlayImage;
    /**
     * Indexed as [column][row]; every case allocates it as columns first, then fills it one row at
     * a time.
     */
    private String[][] table;
    private ArrowSprite playerSprite;
    private ArrowSprite skisSprite;
    private int animFrame;
    private int[] bounds = {0, 0, 0, 0};
    private boolean jumpStarted;
    private int[] pixels;
    private int[] shadowPixels;

    /**
     * Every transition clears the highlight rows, runs the case for nextState, then stores
     * nextState. Cases 120, 125, 127, 150, 170, 171 and 175 call enterState recursively to reuse
     * another case's reset, and the outer call then overwrites state with its own number; entering
     * 120, for example, shows 121's message but leaves state at 120. Unknown numbers only clear
     * the highlights and store the number.
     */
    public final void enterState(int nextState) {
        // -1 means no extra highlight; only the 175 start list marks further human rows again.
        for (int i = 0; i < game.highlightRows.length; i++) {
            game.highlightRows[i] = -1;
        }
        switch (nextState) {
            // Resets the run-in only: position back to startPosition, velocity and timers at zero,
            // and the jump marked valid. Rotation data, modifiers and HUD values are left as they
            // were.
            case 100:
                elapsed = 0;
                animFrame = 0;
                oscillation[0] = 0;
                oscillation[1] = 0;
                oscillation[2] = 0;
                game.setMode(3);
                counter = 0;
                limpHold[1] = false;
                game.ticks = 0;
                velocity[0] = 0;
                velocity[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                airTime = 0;
                idle = false;
                validJump = true;
                dialogShown = false;
                break;
            // Does everything 100 does, and also clears rotation, HUD and record data and rolls
            // fresh modifiers. game.ticks is zeroed first, so every seed below that adds it gets
            // just its constant.
            case 110:
                elapsed = 0;
                animFrame = 0;
                oscillation[0] = 0;
                oscillation[1] = 0;
                oscillation[2] = 0;
                jumpStarted = true;
                airTime = 0;
                landTime = 0;
                game.ticks = 0;
                velocity[0] = 0;
                velocity[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                this.stage = 1;
                validJump = true;
                idle = false;
                frameCount = 0;
                for (int i = 0; i < rotationAngles.length; i++) {
                    rotationAngles[i] = 0;
                }
                for (int i = 0; i < rotationActive.length; i++) {
                    rotationActive[i] = false;
                }
                extrema[0] = 0;
                for (int i = 0; i < hudValues.length; i++) {
                    hudValues[i] = 0;
                }
                recordBroken = false;
                absoluteRecord = false;
                keys[0] = true;
                keys[1] = false;
                // With a remainder of 3 this gives 18, so damage[0] spans 15 to 24 for
                // non-negative remainders.
                damage[0] = 15 + game.random(234 + game.ticks) % 10;
                damage[1] = 0;
                limpHold[0] = false;
                limpHold[1] = false;
                limpHold[2] = false;
                limpHold[3] = false;
                limpHold[4] = false;
                limpHold[5] = false;
                counter = 0;
                // Starts at -1. If it is still -1 at takeoff, 112 takes the nonzero branch, where
                // (-81)/10 and (-71)/10 truncate toward zero to -8 and -7.
                takeoffTiming = -1;
                modifiers[0] = game.random(23456) % 5;
                // Remainders 3 and 4 both become 3, so modifiers[0] ends in 0 to 3.
                modifiers[0] = modifiers[0] > 2 ? 3 : modifiers[0];
                // Twice modifiers[0] plus a remainder of 3; with modifiers[0] = 3 and a remainder
                // of 2 the sum is 8, which the check below resets to 0 so the value stays within 0
                // to 7.
                modifiers[1] = (modifiers[0] << 1) + game.random(23451 + game.ticks) % 3;
                // Ranges 1 to 25 for remainders 0 to 24.
                modifiers[2] = 1 + game.random(23451 + game.ticks) % 25;
                if (modifiers[1] < 0 || modifiers[1] > 7) {
                    modifiers[1] = 0;
                }
                modifiers[3] = game.random(321 + damage[0]) & 1;
                pendingEnd = false;
                dialogShown = false;
                // Only happens once the competition is over, and only for remainder 6 of 7.
                // Setting dialogShown keeps 116 from stacking its own random message on top.
                if (competitionOver && game.random(427 + modifiers[2]) % 7 > 5) {
                    if ((game.random(127 + modifiers[2]) & 1) == 1) {
                        game.showMessage(game.text(198), game.text(199), "ICON1");
                    } else {
                        game.showMessage(game.text(200), game.text(201), "ICON2");
                    }
                    dialogShown = true;
                }
                break;
            // Takeoff. Lift and launch power are derived from the modifiers, basePower and
            // takeoffTiming; prepareFlight runs before addLift and setTakeoffSpeed, which then
            // apply the values computed here.
            case 112:
                {
                    controlActive = false;
                    setAnimation(5, false);
                    game.ticks = 0;
                    // Advances by two only while below 17, so 16 becomes 18 and 17 or more is left
                    // unchanged.
                    if (animFrame < 17) {
                        animFrame += 2;
                    }
                    oscillation[0] = -7;
                    oscillation[1] = 7;
                    oscillation[2] = 1;
                    limpHold[4] = true;
                    // windBonus is 0 when modifiers[1] is 1 to 5 and 1 when it is 0, 6 or 7; for
                    // example modifiers[1] = 6 gives 1.
                    int windBonus;
                    if (modifiers[1] != 0 && modifiers[1] < 6) {
                        windBonus = 0;
                    } else {
                        windBonus = 1;
                    }
                    int lift;
                    if (modifiers[2] <= 20) {
                        if (modifiers[2] > 10) {
                            lift = 0 + (windBonus != 0 ? modifiers[2] / 3 : -3);
                        } else {
                            lift = 0 + (windBonus != 0 ? 2 : 0);
                        }
                    } else {
                        // With windBonus 1 and modifiers[2] = 24 this gives lift 8; with windBonus
                        // 0 it gives -6.
                        lift = 0 + (windBonus != 0 ? modifiers[2] / 3 : -6);
                    }
                    // basePower minus up to 6, plus 5 with the bonus; for example basePower 100,
                    // remainder 4 and the bonus give 101.
                    launchPower = basePower - game.random(245) % 7 + (windBonus != 0 ? 5 : 0);
                    // The threshold is 65 minus five times skills[0]. With skills[0] = 1 it is 60,
                    // so a timing of 61 or more adds 10 lift and up to 9 more power, and anything
                    // lower adds only 2.
                    if (takeoffTiming > 95 - (30 + game.skills[0] * 5)) {
                        lift += 10;
                        launchPower += game.random(245) % 10;
                    } else {
                        lift += 2;
                    }
                    prepareFlight();
                    // Both arguments get lift / 3 with integer division; lift 17 passes 5 and 5.
                    addLift(lift / 3, lift / 3);
                    // A timing of 90 passes clampStep(1) plus a random extra, and clampStep(2). A
                    // timing of exactly zero uses the fixed branch instead: 14 plus 0 to 7 for
                    // each speed.
                    if (takeoffTiming != 0) {
                        setTakeoffSpeed(clampStep((takeoffTiming - 80) / 10)
                                + (windBonus != 0 ? game.random(233) & 1 : 1 + (game.random(lift + 233) & 7)),
                                clampStep((takeoffTiming - 70) / 10));
                    } else {
                        setTakeoffSpeed(14 + (game.random(lift + 231 + modifiers[2]) & 7),
                                14 + (game.random(2331 + modifiers[2]) & 7));
                    }
                    hudValues[0] = 501;
                    // The sign is random and the size is 7 minus skills[1]; skills[1] = 3 gives 4
                    // or -4.
                    hudValues[1] = ((game.random(571) & 1) == 0 ? -1 : 1) * (7 - game.skills[1]);
                    hudValues[2] = 10;
                    break;
                }
            // Landing starts: the canvas key flags are cleared, control is taken away and
            // landingPhase becomes 1.
            case 113:
                {
                    game.keyDown = false;
                    game.keyHeld = false;
                    game.ticks = 0;
                    landingPhase = 1;
                    limpHold[5] = true;
                    controlActive = false;
                    // Turns the accumulated scoreParts[1] into a per-count value, for example 120
                    // with a count of 4 becomes 30. A zero count leaves it untouched rather than
                    // dividing by zero.
                    if (hudValues[3] != 0) {
                        scoreParts[1] = scoreParts[1] / hudValues[3];
                    }
                    break;
                }
            // 114 ends the jump as invalid, with frame 36 and scoreParts[2] at 99. 115 marks a
            // fall at frame 29 but keeps the jump valid. Both then call startLanding.
            case 114:
                setAnimation(7, false);
                game.ticks = 0;
                animFrame = 36;
                scoreParts[2] = 99;
                validJump = false;
                startLanding();
                break;
            case 115:
                setAnimation(7, false);
                fallen = true;
                animFrame = 29;
                game.ticks = 0;
                validJump = true;
                startLanding();
                break;
            // Wrap-up after a jump: counts it if stats are on, releases the table and loaded data,
            // stops music and queues at most the relevant dialogs.
            case 116:
                if (game.statsEnabled) {
                    game.jumpTotal++;
                }
                // Drops these references and asks the VM to collect before any dialog is built.
                table = null;
                game.loadedData = null;
                System.gc();
                if (game.music != null) {
                    game.music.stop();
                }
                dialogShown = false;
                rotationActive[extrema[2]] = false;
                rotationActive[extrema[3]] = false;
                // The dialog picks the absolute-record or hill-record text, and the hill record is
                // stored in slot 13 plus hillIndex before settings are saved.
                if (recordBroken) {
                    if (absoluteRecord) {
                        game.showMessage(game.text(143), game.text(144), "ICON5");
                    } else {
                        game.showMessage(game.text(141), game.text(142), "ICON4");
                    }
                    game.saveValue(13 + game.hillIndex, game.hillRecords[game.hillIndex]);
                    game.saveSettings();
                }
                // In modes 3 and 4, while the competition is running, text 209 is appended a
                // second time with a different replacement.
                if (!validJump) {
                    dialogShown = true;
                    String message = GameCanvas.replace(game.text(209), "<A>", "<B>", true);
                    if (!competitionOver && (this.gameMode == 4 || this.gameMode == 3)) {
                        message = message + GameCanvas.replace(game.text(209), "<B>", "<C>", true);
                    }
                    game.showMessage(game.text(208), message, "ICON8");
                }
                // Offered only outside modes 7 and 8, when the low four random bits are 13 to 15
                // (three of sixteen values), and only with no earlier dialog and no record.
                // pendingEnd is turned into competitionOver later by 126, 128, 173 and 176.
                if (this.gameMode != 7 && this.gameMode != 8 && (game.random(343) & 0xf) > 12 && !competitionOver
                        && !dialogShown && !recordBroken) {
                    pendingEnd = true;
                    dialogShown = true;
                    game.showMessage(game.text(202), game.text(203), "ICON3");
                }
                break;
            // Two-item menu whose actions are 46 and 44. Its width is the widest of the items, the
            // mode title for modes 2, 3 and 10, and hint text 216, with the hint capped by the
            // screen width less both margins.
            case 117:
                {
                    String[] items = new String[2];
                    items[0] = game.text(110);
                    if (this.gameMode == 3 || this.gameMode == 10) {
                        items[0] = game.text(183);
                    }
                    game.menuActions[0] = 46;
                    items[1] = game.text(106);
                    game.menuActions[1] = 44;
                    game.menuWidth = 0;
                    int firstWidth = game.textWidth(items[0], 0, true);
                    game.menuWidth = firstWidth > game.menuWidth ? firstWidth : game.menuWidth;
                    int secondWidth = game.textWidth(items[1], 0, true);
                    game.menuWidth = secondWidth > game.menuWidth ? secondWidth : game.menuWidth;
                    if (this.gameMode == 2) {
                        int titleWidth = game.textWidth(game.text(20), 0, true);
                        game.menuWidth = titleWidth > game.menuWidth ? titleWidth : game.menuWidth;
                    } else if (this.gameMode == 3) {
                        int titleWidth = game.textWidth(game.text(22), 0, true);
                        game.menuWidth = titleWidth > game.menuWidth ? titleWidth : game.menuWidth;
                    } else if (this.gameMode == 10) {
                        int titleWidth = game.textWidth(game.text(138), 0, true);
                        game.menuWidth = titleWidth > game.menuWidth ? titleWidth : game.menuWidth;
                    }
                    int hintWidth;
                    // For width 176 and margin 8 the cap is 160. A hint wider than that makes
                    // menuWidth the larger of 160 and the widest item so far; a narrower hint just
                    // joins the maximum.
                    if ((hintWidth = game.textWidth(game.text(216), 0, false)) > width - (game.margin << 1)) {
                        game.menuWidth = width - (game.margin << 1) > game.menuWidth ? width - (game.margin << 1)
                                : game.menuWidth;
                    } else {
                        game.menuWidth = hintWidth > game.menuWidth ? hintWidth : game.menuWidth;
                    }
                    // Minus binds tighter than the shift, so x is (width - menuWidth) >> 1; for
                    // 176 and 160 that is 8, which centres the menu.
                    game.openMenu(width - game.menuWidth >> 1, 0, game.menuWidth, height, items, 4, 0, 0, 4, 1, 0, 0,
                            null, null, false, 1);
                    break;
                }
            // Tutorial start. tutorialStep -1 makes 121 show the header text. The nested call
            // leaves state at 121, but this call then stores 120.
            case 120:
                tutorialStep = -1;
                tutorialDone = false;
                animFrame = 0;
                limpHold[1] = false;
                game.ticks = 0;
                velocity[0] = 0;
                velocity[1] = 0;
                position[0] = startPosition[0];
                position[1] = startPosition[1];
                enterState(121);
                break;
            case 121:
                {
                    String intro = game.text(98) + "\\N" + "\\N";
                    String message;
                    // Step -1 shows the header and text 97; steps 0, 1 and 2 show the intro and
                    // their own text; any other step gives an empty message.
                    switch (tutorialStep) {
                        case -1:
                            {
                                String header = game.text(95) + "\\N" + "\\N";
                                message = header + game.text(97);
                                break;
                            }
                        case 0:
                            message = intro + game.text(97);
                            break;
                        case 1:
                            message = intro + game.text(100);
                            break;
                        case 2:
                            message = intro + game.text(102);
                            break;
                        default:
                            message = "";
                            break;
                    }
                    game.showMessage(game.text(23), message, "ICON9");
                    break;
                }
            // Only step 2 fills in a distance; 245 half metres prints as 122.5. The step is raised
            // after the message is built, so the next 121 shows the following step.
            case 122:
                {
                    String message;
                    switch (tutorialStep) {
                        case 2:
                            // distance is kept in half metres
                            message = GameCanvas.replace(game.text(103), "<M>",
                                    "" + (distance >> 1) + ((distance & 1) == 0 ? ".0" : ".5"), false);
                            break;
                        default:
                            message = "";
                            break;
                    }
                    tutorialStep++;
                    game.showMessage(game.text(23), message, "ICON9");
                    break;
                }
            // Starts a single competition. The run is reset through 100, every row gets its own
            // index as id with empty scores, and the last row goes to player 49.
            case 125:
            case 127:
                enterState(100);
                eliminated = false;
                competitionOver = false;
                playerId = 49;
                for (int i = 0; i < results.length; i++) {
                    results[i][0] = i;
                    for (int j = 1; j < results[0].length; j++) {
                        results[i][j] = -1;
                    }
                }
                results[results.length - 1][0] = playerId;
                for (int i = 0; i < competitorSkill.length; i++) {
                    if (i < game.competitors.length) {
                        // With competitors[i][0] = 90, skills[3] = 80 and a remainder of 2 this
                        // gives 90 + 2 - 16 = 76.
                        competitorSkill[i] = game.competitors[i][0] + game.random((i << 1) + 231) % 4
                                - (96 - game.skills[3]);
                    }
                }
                // 125 shows the sorted start list; 127 loads winCount from slot 48 and lets the
                // canvas prepare its own table.
                if (nextState == 125) {
                    sortStartList();
                    // One row per competitor plus one for the player. Each row reads results[row],
                    // so results must have at least that many rows.
                    table = new String[3][game.competitorNames.length + 1];
                    for (int row = 0; row < table[0].length; row++) {
                        int id = results[row][0];
                        table[0][row] = "" + (row + 1);
                        table[1][row] = "";
                        // The country index is followed by a plus sign and then the name. The
                        // player's row is found by id and becomes the selected row.
                        table[1][row] = GameCanvas.countryIndex[id == playerId ? game.playerCountry
                                : (int) game.competitors[id][1]] + "+";
                        table[1][row] += id == playerId ? game.playerName : game.competitorNames[id];
                        table[2][row] = game.countryName(id == playerId ? game.playerCountry
                                : (int) game.competitors[id][1], true);
                        if (id == playerId) {
                            game.selectedRow = row;
                        }
                    }
                    game.showTable();
                    // After showing the list, results is rebuilt in plain index order with the
                    // player last, so the sorted start order survives only in the table.
                    for (int row = 0; row < results.length; row++) {
                        results[row][0] = row;
                        for (int j = 1; j < results[0].length; j++) {
                            results[row][j] = -1;
                        }
                    }
                    results[results.length - 1][0] = playerId;
                    break;
                }
                winCount = game.loadValue(48);
                game.prepareTable();
                game.showTable();
                break;
            case 126:
                {
                    // Ranks the entrants first; a pending end offered in 116 then closes the
                    // competition.
                    updateResults(false);
                    if (pendingEnd) {
                        competitionOver = true;
                        pendingEnd = false;
                    }
                    // Reads as (not over and place beyond 30) or (invalid jump and not over).
                    // Place 31 after a valid jump sets eliminated; an invalid jump ends the
                    // competition without it. Results are then rebuilt with updateResults(true).
                    if (!competitionOver && playerPlace > 30 || !validJump && !competitionOver) {
                        if (!competitionOver && playerPlace > 30 && validJump) {
                            eliminated = true;
                        }
                        competitionOver = true;
                        updateResults(true);
                    }
                    table = new String[3][results.length];
                    for (int row = 0; row < table[0].length; row++) {
                        table[0][row] = "" + (row + 1);
                        int country;
                        if (results[row][0] == playerId) {
                            country = GameCanvas.countryIndex[game.playerCountry];
                        } else {
                            country = GameCanvas.countryIndex[game.competitors[results[row][0]][1]];
                        }
                        table[1][row] = country + "\\N";
                        table[1][row] += results[row][0] == playerId ? game.playerName
                                : game.competitorNames[results[row][0]];
                        // Scores are in tenths, so 1234 prints as 123.4. Column 5 goes on the
                        // first line, columns 2 and 4 on the second, and column 4 is left blank
                        // while it is -1.
                        table[2][row] = results[row][5] / 10 + "." + results[row][5] % 10;
                        table[2][row] += "\\N" + results[row][2] / 10 + "." + results[row][2] % 10 + "   "
                                + (results[row][4] == -1 ? "" : results[row][4] / 10 + "." + results[row][4] % 10);
                    }
                    game.showTable();
                    break;
                }
            // Same ranking and ending rules as 126, followed by achievements, the win count, cup
            // points and saving.
            case 128:
                {
                    updateResults(false);
                    if (pendingEnd) {
                        competitionOver = true;
                        pendingEnd = false;
                    }
                    if (!competitionOver && playerPlace > 30 || !validJump && !competitionOver) {
                        if (!competitionOver && playerPlace > 30 && validJump) {
                            eliminated = true;
                        }
                        competitionOver = true;
                        updateResults(true);
                    }
                    game.achievementUnlocked = false;
                    String message = "";
                    // The reward line is added only when an achievement actually raises a skill.
                    String unlockPrefix = "\\N\\N" + game.text(219) + " ";
                    int styleSum = 0;
                    for (int i = 0; i < rotationAngles.length; i++) {
                        styleSum += rotationAngles[i];
                    }
                    // Needs the five rotation angles to add up to 117 or more; skills[1] goes to 1
                    // only if it was still 0.
                    if (!game.achievements[0] && styleSum >= 117) {
                        message = message + game.text(75);
                        game.achievementUnlocked = true;
                        game.achievements[0] = true;
                        if (game.skills[1] == 0) {
                            game.skills[1] = 1;
                            String reward = game.text(124) + " " + game.text(130);
                            message = message + unlockPrefix + reward;
                        }
                    }
                    // kPoint is doubled to match half-metre distances; kPoint 90 needs a distance
                    // of 180 or more.
                    if (!game.achievements[1] && distance >= this.kPoint << 1 && validJump) {
                        message = message + game.text(77);
                        game.achievementUnlocked = true;
                        game.achievements[1] = true;
                        if (game.skills[0] == 0) {
                            game.skills[0] = 1;
                            String reward = game.text(125) + " " + game.text(130);
                            message = message + unlockPrefix + reward;
                        }
                    }
                    // The count is read from slot 48, raised only when bonusEarned and the jump is
                    // valid, and always written back. The fourth counted win unlocks achievement
                    // 2.
                    winCount = game.loadValue(48);
                    if (bonusEarned && validJump) {
                        winCount++;
                    }
                    game.saveValue(48, winCount);
                    if (!game.achievements[2] && winCount > 3) {
                        message = message + game.text(79);
                        game.achievementUnlocked = true;
                        game.achievements[2] = true;
                        if (game.skills[4] == 0) {
                            game.skills[4] = 1;
                            String reward = game.text(126) + " " + game.text(130);
                            message = message + unlockPrefix + reward;
                        }
                    }
                    // 380 half metres is 190 m and 444 is 222 m. The skill is raised to 3 only
                    // when it is lower.
                    if (!game.achievements[6] && distance >= 380 && validJump) {
                        message = message + game.text(87);
                        game.achievementUnlocked = true;
                        game.achievements[6] = true;
                        if (game.skills[1] < 3) {
                            game.skills[1] = 3;
                            String reward = game.text(124) + " " + game.text(132);
                            message = message + unlockPrefix + reward;
                        }
                    }
                    if (!game.achievements[8] && distance >= 444 && validJump) {
                        message = message + game.text(91);
                        game.achievementUnlocked = true;
                        game.achievements[8] = true;
                        if (game.skills[4] < 3) {
                            game.skills[4] = 3;
                            String reward = game.text(126) + " " + game.text(132);
                            message = message + unlockPrefix + reward;
                        }
                    }
                    if (competitionOver) {
                        // Slot 69 counts finished competitions. Each of the top 30 rows adds
                        // pointsForPlace to cupPoints at its id, so cupPoints needs an entry for
                        // id 49.
                        game.saveValue(69, game.loadValue(69) + 1);
                        for (int place = 0; place < 30; place++) {
                            int points = pointsForPlace(place);
                            game.cupPoints[results[place][0]] += points;
                            if (results[place][0] == playerId) {
                                // A finish in places 0 to 10 with a valid jump raises skills[3],
                                // up to 100.
                                if (place < 11 && game.skills[3] < 100 && validJump) {
                                    game.skills[3]++;
                                }
                                if (place > 30 && game.skills[3] > 69) {
                                    game.skills[3]--;
                                }
                                // cupWon is set when the player wins with a finished count of at
                                // least cupEvents.length minus 5 (for example 15 of 20 events).
                                // Any other top-30 finish by the player clears it.
                                if (place == 0 && game.loadValue(69) >= game.cupEvents.length - 5) {
                                    if (game.loadValue(69) >= game.cupEvents.length - 5) {
                                        game.cupWon = true;
                                    }
                                } else {
                                    game.cupWon = false;
                                }
                            }
                        }
                    }
                    if (game.achievementUnlocked) {
                        // one bit per unlocked achievement
                        int mask = 0;
                        // For example, achievements 0 and 2 give 1 + 4 = 5. The mask goes to slot
                        // 12 and skills 0, 1 and 4 go to slots 40, 41 and 44.
                        for (int i = 0; i < game.achievements.length; i++) {
                            mask += game.achievements[i] ? 1 << i : 0;
                        }
                        game.saveValue(12, mask);
                        game.saveValue(40, game.skills[0]);
                        game.saveValue(41, game.skills[1]);
                        game.saveValue(44, game.skills[4]);
                        game.showMessage(game.text(145), message, "ICON11");
                    }
                    // Settings are saved even when nothing was unlocked, since slot 48 and
                    // possibly slot 69 changed.
                    game.saveSettings();
                    table = new String[3][results.length];
                    for (int row = 0; row < table[0].length; row++) {
                        table[0][row] = "" + (row + 1);
                        int country;
                        if (results[row][0] == playerId) {
                            country = GameCanvas.countryIndex[game.playerCountry];
                        } else {
                            country = GameCanvas.countryIndex[game.competitors[results[row][0]][1]];
                        }
                        table[1][row] = country + "\\N";
                        table[1][row] += results[row][0] == playerId ? game.playerName
                                : game.competitorNames[results[row][0]];
                        table[2][row] = results[row][5] / 10 + "." + results[row][5] % 10;
                        table[2][row] += "\\N" + results[row][2] / 10 + "." + results[row][2] % 10 + "   "
                                + (results[row][4] == -1 ? "" : results[row][4] / 10 + "." + results[row][4] % 10);
                    }
                    game.showTable();
                    break;
                }
            // Knockout start. Round 0 allocates 15 rows of six columns with the player last, rolls
            // competitor skills and clears every roundDistances cell to -1.
            case 150:
                {
                    enterState(100);
                    eliminated = false;
                    competitionOver = false;
                    if (knockoutRound == 0) {
                        playerId = 49;
                        results = new int[15][6];
                        for (int i = 0; i < results.length; i++) {
                            results[i][0] = i;
                            for (int j = 1; j < results[0].length; j++) {
                                results[i][j] = -1;
                            }
                        }
                        results[results.length - 1][0] = playerId;
                        for (int i = 0; i < competitorSkill.length; i++) {
                            if (i < game.competitors.length) {
                                competitorSkill[i] = game.competitors[i][0] + game.random((i << 1) + 231) % 4
                                        - (96 - game.skills[3]);
                            }
                        }
                        for (int i = 0; i < game.roundDistances.length; i++) {
                            for (int j = 0; j < game.roundDistances[0].length; j++) {
                                game.roundDistances[i][j] = -1;
                            }
                        }
                    }
                    sortStartList();
                    // 15 minus three per round gives 15, 12, 9, 6 and 3 rows, one for each
                    // surviving entrant.
                    table = new String[3][15 - knockoutRound * 3];
                    for (int row = 0; row < table[0].length; row++) {
                        int id = results[row][0];
                        table[0][row] = "" + (row + 1);
                        table[1][row] = "";
                        table[1][row] = GameCanvas.countryIndex[id == playerId ? game.playerCountry
                                : (int) game.competitors[id][1]] + "+";
                        table[1][row] += id == playerId ? game.playerName : game.competitorNames[id];
                        table[2][row] = game.countryName(id == playerId ? game.playerCountry
                                : (int) game.competitors[id][1], true);
                        if (id == playerId) {
                            game.selectedRow = row;
                        }
                    }
                    game.showTable();
                    for (int row = 0; row < results.length; row++) {
                        // Rows already dropped (id -1) are skipped; every survivor's scores are
                        // cleared for the new round.
                        if (results[row][0] >= 0) {
                            for (int j = 1; j < results[0].length; j++) {
                                results[row][j] = -1;
                            }
                        }
                    }
                    // Only round 0 resets the ids after sorting; later rounds keep the surviving
                    // ids where they are.
                    if (knockoutRound == 0) {
                        for (int row = 0; row < results.length; row++) {
                            results[row][0] = row;
                        }
                        results[results.length - 1][0] = playerId;
                    }
                    break;
                }
            // Result of a knockout round. The total in column 2 is stored in roundDistances under
            // the current round, and the player's total goes to its last row.
            case 151:
                {
                    competitionOver = false;
                    eliminated = false;
                    updateResults(false);
                    int playerOut = 0;
                    table = new String[3][15 - knockoutRound * 3];
                    int country = 0;
                    for (int row = 0; row < table[0].length; row++) {
                        table[0][row] = "" + (row + 1);
                        if (results[row][0] == playerId) {
                            country = GameCanvas.countryIndex[game.playerCountry];
                            game.roundDistances[game.roundDistances.length - 1][knockoutRound] = results[row][2];
                        } else if (results[row][0] > -1) {
                            country = GameCanvas.countryIndex[game.competitors[results[row][0]][1]];
                            game.roundDistances[results[row][0]][knockoutRound] = results[row][2];
                        }
                        table[1][row] = country + "\\N";
                        table[1][row] += results[row][0] == playerId ? game.playerName
                                : game.competitorNames[results[row][0]];
                        table[2][row] = results[row][5] / 10 + "." + results[row][5] % 10;
                        table[2][row] += "\\N" + results[row][2] / 10 + "." + results[row][2] % 10 + "   "
                                + (results[row][4] == -1 ? "" : results[row][4] / 10 + "." + results[row][4] % 10);
                    }
                    // the last three places drop out before the next round
                    for (int row = 0; row < table[0].length; row++) {
                        // Drops rows above length minus 4, but only past row 2. With 12 rows, rows
                        // 9, 10 and 11 drop; with 3 rows none do, so all of the final three stay.
                        // Dropped rows get id -1.
                        if (row > table[0].length - 4 && row > 2) {
                            if (results[row][0] == playerId) {
                                playerOut = 1;
                            }
                            System.out.println(" dodaje -1 dla i " + row + " players id = " + results[row][0]);
                            results[row][0] = -1;
                        }
                    }
                    game.showTable();
                    // The round always advances. If the player dropped out or jumped invalid it
                    // rises by ten more, so round 1 ends at 12.
                    knockoutRound++;
                    if (playerOut == 0 && validJump) {
                        break;
                    }
                    knockoutRound += 10;
                    break;
                }
            // Duel start. Round 0 fills 16 rows with ids (firstId + 7 * row) % 30. Since 7 and 30
            // share no factor, the ids are all distinct; firstId 5 gives 5, 12, 19, 26, 3 and so
            // on. The player then replaces the id in a random row from 0 to 9.
            case 160:
                {
                    eliminated = false;
                    competitionOver = false;
                    if (duelRound == 0) {
                        playerId = 49;
                        results = new int[16][6];
                        int firstId = game.random(1413) % 30;
                        for (int row = 0; row < results.length; row++) {
                            results[row][0] = (firstId + row * 7) % 30;
                            for (int j = 1; j < results[0].length; j++) {
                                results[row][j] = -1;
                            }
                        }
                        results[game.random(143) % 10][0] = playerId;
                        for (int i = 0; i < competitorSkill.length; i++) {
                            if (i < game.competitors.length) {
                                competitorSkill[i] = game.competitors[i][0] + game.random((i << 1) + 231) % 4
                                        - (96 - game.skills[3]);
                            }
                        }
                        for (int i = 0; i < game.roundDistances.length; i++) {
                            for (int j = 0; j < game.roundDistances[0].length; j++) {
                                game.roundDistances[i][j] = -1;
                            }
                        }
                    }
                    // Pair p is rows 2p and 2p+1, shown in two name columns. The player's pair
                    // becomes the selected row.
                    table = new String[3][8 >> duelRound];
                    for (int pair = 0; pair < table[0].length; pair++) {
                        int first = results[pair << 1][0];
                        int second = results[(pair << 1) + 1][0];
                        table[0][pair] = "" + (pair + 1);
                        table[1][pair] = (first == playerId ? GameCanvas.countryIndex[game.playerCountry]
                                : GameCanvas.countryIndex[game.competitors[first][1]]) + "\\N";
                        table[2][pair] = (second == playerId ? GameCanvas.countryIndex[game.playerCountry]
                                : GameCanvas.countryIndex[game.competitors[second][1]]) + "\\N";
                        table[1][pair] += first == playerId ? game.playerName : game.competitorNames[first];
                        table[2][pair] += second == playerId ? game.playerName : game.competitorNames[second];
                        if (first == playerId || second == playerId) {
                            game.selectedRow = pair;
                        }
                    }
                    game.showTable();
                    break;
                }
            // Duel result. Column 3 holds 2 when the first total is higher and 1 otherwise, so a
            // tie goes to the second row, as does the winner choice below.
            case 161:
                {
                    competitionOver = false;
                    eliminated = false;
                    updateResults(false);
                    table = new String[4][8 >> duelRound];
                    for (int pair = 0; pair < table[0].length; pair++) {
                        int first = results[pair << 1][0];
                        int second = results[(pair << 1) + 1][0];
                        int firstDistance = results[pair << 1][5];
                        int secondDistance = results[(pair << 1) + 1][5];
                        table[0][pair] = "" + (pair + 1);
                        table[1][pair] = (first == playerId ? GameCanvas.countryIndex[game.playerCountry]
                                : GameCanvas.countryIndex[game.competitors[first][1]]) + "\\N";
                        table[2][pair] = (second == playerId ? GameCanvas.countryIndex[game.playerCountry]
                                : GameCanvas.countryIndex[game.competitors[second][1]]) + "\\N";
                        table[1][pair] += first == playerId ? game.playerName : game.competitorNames[first];
                        table[1][pair] += "\\N" + firstDistance / 10 + "." + firstDistance % 10;
                        table[2][pair] += second == playerId ? game.playerName : game.competitorNames[second];
                        table[2][pair] += "\\N" + secondDistance / 10 + "." + secondDistance % 10;
                        if (first == playerId) {
                            // The player's total is stored in roundDistances row 49, and each
                            // competitor's in its own id row.
                            game.roundDistances[49][duelRound] = firstDistance;
                        } else {
                            game.roundDistances[first][duelRound] = firstDistance;
                        }
                        if (second == playerId) {
                            game.roundDistances[49][duelRound] = secondDistance;
                        } else {
                            game.roundDistances[second][duelRound] = secondDistance;
                        }
                        if (firstDistance > secondDistance) {
                            table[3][pair] = "2";
                        } else {
                            table[3][pair] = "1";
                        }
                        if (first == playerId || second == playerId) {
                            game.selectedRow = pair;
                        }
                    }
                    game.showTable();
                    // Round 3 is the final, so its pair is not compacted.
                    if (duelRound != 3) {
                        // the winner of each pair moves on to the next round
                        for (int pair = 0; pair < 8 >> duelRound; pair++) {
                            // Each winner is written to row p after rows 2p and 2p+1 are cleared.
                            // Since p is at most 2p, only rows already read are overwritten; pair
                            // 1, for example, clears rows 2 and 3 and writes row 1.
                            int winner;
                            if (results[pair << 1][5] > results[(pair << 1) + 1][5]) {
                                winner = results[pair << 1][0];
                            } else {
                                winner = results[(pair << 1) + 1][0];
                            }
                            for (int j = 0; j < results[0].length; j++) {
                                results[pair << 1][j] = -1;
                                results[(pair << 1) + 1][j] = -1;
                            }
                            results[pair][0] = winner;
                        }
                    }
                    // Searches every row for the player. If the player is gone or the jump was
                    // invalid, the round rises by ten before the usual increment, so round 1
                    // becomes 12.
                    int playerLeft = 0;
                    for (int row = 0; row < results.length; row++) {
                        if (results[row][0] == playerId) {
                            playerLeft = 1;
                        }
                    }
                    if (playerLeft == 0 || !validJump) {
                        duelRound += 10;
                    }
                    duelRound++;
                    break;
                }
            // Multiplayer start. Humans take ids 150 to 153 in the last rows, the third and fourth
            // only when playerCount allows, and all four active flags are set.
            case 170:
            case 175:
                {
                    enterState(100);
                    eliminated = false;
                    competitionOver = false;
                    for (int i = 0; i < results.length; i++) {
                        results[i][0] = i;
                        for (int j = 1; j < results[0].length; j++) {
                            results[i][j] = -1;
                        }
                    }
                    playerId = 150;
                    results[results.length - 1][0] = playerId;
                    secondPlayerId = 151;
                    results[results.length - 2][0] = secondPlayerId;
                    if (game.playerCount > 2) {
                        thirdPlayerId = 152;
                        results[results.length - 3][0] = thirdPlayerId;
                    }
                    if (game.playerCount > 3) {
                        fourthPlayerId = 153;
                        results[results.length - 4][0] = fourthPlayerId;
                    }
                    for (int i = 0; i < playerActive.length; i++) {
                        playerActive[i] = true;
                    }
                    // Integer average of the human skills, guarded for zero players; 80 and 71
                    // give 75, so competitors are offset by 96 - 75 = 21.
                    int averageSkill = 0;
                    for (int p = 0; p < game.playerCount; p++) {
                        averageSkill += game.playerSkills[p];
                    }
                    if (game.playerCount > 0) {
                        averageSkill /= game.playerCount;
                    }
                    for (int i = 0; i < competitorSkill.length; i++) {
                        if (i < game.competitors.length) {
                            competitorSkill[i] = game.competitors[i][0] + game.random((i << 1) + 231) % 4
                                    - (96 - averageSkill);
                        }
                    }
                    currentPlayer = 0;
                    if (nextState == 175) {
                        sortStartList();
                        table = new String[3][game.competitorNames.length + 1];
                        int humanRows = 0;
                        for (int row = 0; row < table[0].length; row++) {
                            int id = results[row][0];
                            table[0][row] = "" + (row + 1);
                            // Ids above 100 are humans, indexed into the player arrays by id minus
                            // 150. The first human row becomes selectedRow, and later ones fill
                            // highlightRows from slot 0.
                            if (id > 100) {
                                table[1][row] = "";
                                table[1][row] = GameCanvas.countryIndex[game.playerCountries[id - 150]] + "+";
                                table[1][row] += game.playerNames[id - 150];
                                table[2][row] = game.countryName(game.playerCountries[id - 150], true);
                                if (humanRows == 0) {
                                    game.selectedRow = row;
                                    humanRows++;
                                } else {
                                    game.highlightRows[humanRows - 1] = row;
                                    humanRows++;
                                }
                            } else {
                                table[1][row] = "";
                                table[1][row] = GameCanvas.countryIndex[game.competitors[id][1]] + "+";
                                table[1][row] += game.competitorNames[id];
                                table[2][row] = game.countryName(game.competitors[id][1], true);
                            }
                        }
                        game.showTable();
                        // After the list is shown, results is rebuilt in index order with the
                        // humans back in the last rows.
                        for (int row = 0; row < results.length; row++) {
                            results[row][0] = row;
                            for (int j = 1; j < results[0].length; j++) {
                                results[row][j] = -1;
                            }
                        }
                        results[results.length - 1][0] = playerId;
                        results[results.length - 2][0] = secondPlayerId;
                        if (game.playerCount > 2) {
                            results[results.length - 3][0] = thirdPlayerId;
                        }
                        if (game.playerCount > 3) {
                            results[results.length - 4][0] = fourthPlayerId;
                        }
                        break;
                    }
                    if (nextState == 170) {
                        game.prepareTable();
                        game.showTable();
                    }
                    break;
                }
            // One human's turn. The run is reset through 100, and the outfit number plus one picks
            // the images, so outfit 0 loads PLSKIS1 and PL1 while the sprite keys stay the same.
            case 171:
                {
                    enterState(100);
                    String skisImage = "PLSKIS" + "" + (game.playerOutfits[currentPlayer] + 1);
                    skisSprite.setImage("PLSKIS1", game.loadImage("PLSKIS1", skisImage));
                    String playerImage = "PL" + "" + (game.playerOutfits[currentPlayer] + 1);
                    playerSprite.setImage("PL1", game.loadImage("PL1", playerImage));
                    String title;
                    if (!competitionOver) {
                        title = game.text(152) + " " + game.text(157);
                    } else {
                        title = game.text(156) + " " + game.text(157);
                    }
                    game.showMessage(title, game.playerNames[currentPlayer] + " - " + game.text(140), "ICON10");
                    break;
                }
            case 172:
                {
                    // The jump is stored under the current player before the search below moves
                    // currentPlayer on.
                    playerResults[currentPlayer][0] = distance;
                    playerResults[currentPlayer][6] = modifiers[2];
                    playerResults[currentPlayer][7] = modifiers[1];
                    for (int i = 0; i < rotationAngles.length; i++) {
                        playerResults[currentPlayer][i + 1] = rotationAngles[i];
                    }
                    // move on to the next player still in the competition
                    int searching = 1;
                    // Stops at slot 3 or the last player. With three players, at slot 0, and slot
                    // 1 inactive but slot 2 active, it passes 1 and stops at 2. currentPlayer
                    // advances even past inactive slots.
                    while (searching != 0 && currentPlayer < 3 && currentPlayer < game.playerCount - 1) {
                        if (playerActive[currentPlayer + 1]) {
                            searching = 0;
                        }
                        currentPlayer++;
                    }
                    // Returning after the nested call keeps the state it set. With nobody left and
                    // a mode other than 9 or 10, the method returns leaving state unchanged.
                    if (searching == 0) {
                        enterState(171);
                        return;
                    }
                    if (this.gameMode == 9) {
                        enterState(173);
                        return;
                    }
                    if (this.gameMode == 10) {
                        enterState(176);
                    }
                    return;
                }
            case 173:
            case 176:
                {
                    updateResults(false);
                    if (pendingEnd) {
                        competitionOver = true;
                        pendingEnd = false;
                    }
                    // Humans placed in rows 0 to 29 stay active and the rest are marked out.
                    for (int row = 0; row < results.length; row++) {
                        if (results[row][0] > 100) {
                            int player = results[row][0] - 150;
                            if (row < 30) {
                                playerActive[player] = true;
                            } else {
                                playerActive[player] = false;
                            }
                        }
                    }
                    // Slots 2 and 3 count only when that many players exist.
                    int anyActive = 1;
                    if (!playerActive[0] && !playerActive[1] && (game.playerCount <= 2 || !playerActive[2])
                            && (game.playerCount <= 3 || !playerActive[3])) {
                        anyActive = 0;
                    }
                    // When every human is out, the competition ends and eliminated is set.
                    if (!competitionOver && anyActive == 0) {
                        eliminated = true;
                        competitionOver = true;
                        updateResults(false);
                    }
                    table = new String[3][results.length];
                    for (int row = 0; row < table[0].length; row++) {
                        table[0][row] = "" + (row + 1);
                        if (results[row][0] > 100) {
                            int player = results[row][0] - 150;
                            int country = GameCanvas.countryIndex[game.playerCountries[player]];
                            table[1][row] = country + "\\N";
                            table[1][row] += game.playerNames[player];
                        } else {
                            int country = GameCanvas.countryIndex[game.competitors[results[row][0]][1]];
                            table[1][row] = country + "\\N";
                            table[1][row] += game.competitorNames[results[row][0]];
                        }
                        table[2][row] = results[row][5] / 10 + "." + results[row][5] % 10;
                        table[2][row] += "\\N" + results[row][2] / 10 + "." + results[row][2] % 10 + "   "
                                + (results[row][4] == -1 ? "" : results[row][4] / 10 + "." + results[row][4] % 10);
                    }
                    game.showTable();
                    // Only 173 at the end of a competition: slot 189 counts events, and points go
                    // to every top-30 row. Human points are indexed from the end, so player 0 uses
                    // the last entry. Top-11 humans gain skill up to 100, and the skills are saved
                    // in slots 245 onward.
                    if (competitionOver && nextState == 173) {
                        game.saveValue(189, game.loadValue(189) + 1);
                        for (int place = 0; place < 30; place++) {
                            int points = pointsForPlace(place);
                            if (results[place][0] > 100) {
                                int player = results[place][0] - 150;
                                game.multiplayerPoints[game.multiplayerPoints.length - 1 - player] += points;
                                if (place < 11 && game.playerSkills[player] < 100) {
                                    game.playerSkills[player]++;
                                }
                                if (place > 30 && game.playerSkills[player] > 69) {
                                    game.playerSkills[player]--;
                                }
                            } else {
                                game.multiplayerPoints[results[place][0]] += points;
                            }
                        }
                        for (int p = 0; p < game.playerSkills.length; p++) {
                            game.saveValue(p + 245, game.playerSkills[p]);
                        }
                        game.saveSettings();
                    }
                    break;
                }
            default:
                break;
        }
        // Stored last, so a nested enterState call made by a case is overwritten here, except for
        // the early returns in 172.
        this.state = nextState;
    }
}

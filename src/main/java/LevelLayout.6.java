/*
 * Advances one frame of a level: update() first moves a screen-wide particle layer, then branches
 * on the integer state code, then moves the rider along the track once the run has started. Input
 * arrives as boolean flags on the shared GameCanvas (confirm, fire, softkey, back, keyTyped,
 * pointer). A branch clears the flags it uses, so one press is acted on once. Branches hand
 * control on through enterState, exitWith or chooseAction. They share progress through small
 * indexed arrays (buttonHeld, buttonHeld2, balance, cameraSway) and through the track arrays
 * cellData and cacheTable, which hold [x, y] rows.
 */
import javax.microedition.lcdui.Image;

/**
 * Final class whose instance fields carry all level progress from one update() call to the next;
 * update() reads and rewrites them in place and returns nothing.
 */
public final class LevelLayout {

    /**
     * Column indices shared by particle rows ([x, y, vy]) and by the [x, y] point rows of
     * playerPos, offsets, cellData and cacheTable.
     */
    private static final int levelX = 0;
    private static final int levelY = 1;
    private static final int levelVY = 2;

    private GameCanvas game;
    /**
     * Current state code that update() branches on; update() never assigns it directly, only
     * through enterState or exitWith.
     */
    public int state;
    private int width;
    private int height;
    /**
     * Chooses the follow-up state after state 116 and the exit codes in state 117; mode 1 hands
     * key moments to chooseAction instead of changing state.
     */
    private int mode;
    /**
     * Two countdown phase flags for state 110: index 0 runs first, and when its countdown drops
     * below zero index 1 takes over with a fresh count.
     */
    private boolean buttonHeld[] = {false, false};
    /**
     * Index 0 is the countdown decremented in both phases; index 1 grows after the run starts,
     * until it passes half the header image height.
     */
    private int buttonOffsets[] = {0, 0};
    /**
     * Index 0 is a base level, index 1 a direction code kept in 0..7, index 2 a strength kept in
     * 1..29, and index 3 counts re-rolls (plus 100 for a one-off forced roll).
     */
    private int layerSpeed[] = {0, 0, 0, 0};
    /**
     * Latches: 0 stops layer re-rolls, 1 means the run has started, 2 means the player reached
     * gridSpan[0], 3 is cleared on a balance failure, 4 enables balance input, 5 is cleared when
     * landing is pressed.
     */
    private boolean buttonHeld2[] = {false, false, false, false, false, false};
    /**
     * Index 0 is a position clamped to 20..980, 1 its per-frame velocity, 2 frames since the last
     * press, 3 frames with input enabled, 4 frames spent outside 300..700.
     */
    private int balance[] = {0, 0, 0, 0, 0};
    /**
     * Percentage of gridSpan[1] the player has covered past gridSpan[0], computed in state 110.
     */
    private int bar1Value = 0;
    private int bar3Value = 0;
    /**
     * Set on a landing press whose bar3Value falls inside the skill-dependent window; mode 1
     * clears it again in state 114.
     */
    private boolean canUpgrade;
    private boolean landed;
    /**
     * Snapshot of curveOffset taken on the landing press; it drives the fixed-rate movement that
     * follows.
     */
    private int jumpSpeed;
    /**
     * Offset of 0..28 derived from where the checkpoint point lies between anchors[0] and
     * anchors[4]; it moves the target zone in states 112 and 113.
     */
    private int cursor;
    private int distance;
    private boolean active = false;
    private int angles[] = {0, 0, 0, 0, 0};
    /**
     * Flags that age out: once extremaIndex[0] runs 40 past extremaIndex[1], the two entries
     * indexed by extremaIndex[2] and [3] are cleared.
     */
    private boolean angleReady[] = {false, false, false, false, false};
    private int extremaIndex[] = {0, 0, 0, 0};
    private int counter;
    private int score;
    private int attempts;
    /**
     * Rows read in the result states: column 0 is copied into the race and duel result arrays, and
     * column 5 orders the first two rows in a duel.
     */
    private int mapCells[][];
    private boolean busy;
    private boolean finished;
    private boolean autoPlay;
    private boolean isFrozen;
    private boolean gotAward;
    private int translateY;
    private int level;
    private int selectedId;
    private int playerPos[] = {0, 0};
    /**
     * Rider speed, used as step length along the track; states 114 and 115 reduce it, and below 1
     * a 60-frame wait to state 116 begins.
     */
    private int horizontalSpeed;
    private int curveOffset;
    /**
     * Receives exactly the same deltas as playerPos on every move, so it stays a fixed distance
     * from the player.
     */
    private int offsets[] = {0, 0};
    /**
     * Index 0 is the x where bar1 measurement starts and index 1 the span mapped to 100 percent;
     * index 1 must be non-zero.
     */
    private int gridSpan[] = {0, 0};
    /**
     * Indices 0 and 1 move in opposite directions by the same step; index 2 is the phase (1 out, 2
     * back, 3 settling, 4 done).
     */
    private short cameraSway[] = {0, 0, 0};
    /**
     * Segment index from findSegment; states 114 and 115 compare it with checkpoints[1] and
     * checkpoints[2].
     */
    private int delay;
    /**
     * Polyline of [x, y] rows; a y is found by linear interpolation between row s and s + 1, so
     * consecutive x values must differ.
     */
    private short cacheTable[][];
    /**
     * Index 0 is a base, so cellData[checkpoints[0] + 4] is the reference point; indices 1 and 2
     * are segment indices checked against delay.
     */
    private int checkpoints[] = {0, 0, 0, 0};
    private boolean flagSet;
    private int anchors[] = {0, 0, 0, 0, 0};
    /**
     * Track points the rider steps between; state 112 shifts them all left by 15 at once, and
     * movement reads rows v + 1 and v + 2.
     */
    private int cellData[][];
    /**
     * Grows by 2 per frame, up to 35 in state 112 and up to 56 in the later states.
     */
    private int hudOffset;
    private int trackPoints[][];
    private int layerPoints[][];
    private Image images[];
    private boolean ready;
    /**
     * Rows of [x, y, vy]; vy is kept in tenths of a pixel per frame.
     */
    private int particles[][];
    private int sparkles[][];
    private int scrollPos[] = new int[2];
    /**
     * Normalised from -1 to 0 in state 121; in states 122 and 123 a value below 3 sends a press
     * back to 121.
     */
    private int pendingState;
    private boolean fin;
    private boolean promptVisible;
    private int bonusCounter;
    private int colorCells[][] = new int[4][8];
    private int raceRound;
    private int racePlays;
    private int duelRound;
    private int duelPlays;
    private Image headerImage;
    /**
     * Index 0 keeps bar1 from the frame before the press, index 1 sums balance[0] while input is
     * enabled, and index 2 keeps bar3 from the frame before the press, or 99 after a fall.
     */
    private int bonusCounts[] = {0, 0, 0};
    /**
     * Previous frame's bar value, so a press records the reading the player saw rather than the
     * one just recomputed.
     */
    private int lastRow;
    private Image iconImage;
    /**
     * Pose index: 17..23 while balancing, 24..29 around the landing, 30..35 and the table range in
     * later states.
     */
    private int frame;
    private int slideOffsets[] = {0, 0, 0, 0};
    private boolean isBonusActive;
    private int particleX[];
    private int particleVelX[];
    private int particleY[];
    private int particleLife[];
    private boolean frozen;

    /**
     * Runs one frame. Order matters: particles move first, back is handled before anything else in
     * mode 1, the state chain runs next, then track movement, and a leftover typed key becomes a
     * confirm last, so it is read on the next frame.
     */
    public final void update() {
        // Particles stay frozen in states 121 and 122 and until ready is set.
        if (state != 121 && state != 122 && ready) {
            int ny;
            int hy;

            // wind direction taken from the current layer speed
            ny = 0;
            // Direction codes 5..7 blow left and 1..3 blow right; 0 and 4 leave ny at 0, with no
            // drift.
            if (layerSpeed[1] > 4 && layerSpeed[1] < 8) {
                ny = -1;
            }
            if (layerSpeed[1] > 0 && layerSpeed[1] < 4) {
                ny = 1;
            }

            // Width of the upwind band where particles may respawn, e.g. width 240, strength 20,
            // ny 1 gives 480 * 20 / 100 = 96.
            hy = ny * (width << 1) * layerSpeed[2] / 100;

            for (int i = 0; i < particles.length; i++) {
                // Before the run starts particles drift with the wind; afterwards they scroll
                // against the rider's speed.
                if (buttonHeld2[1] == false) {
                    // Integer division truncates toward zero, e.g. ny -1 with strength 25 moves
                    // -25 / 10 = -2 pixels.
                    particles[i][levelX] += ny * layerSpeed[2] / 10;

                    // vy is in tenths, so vy 23 falls 2 pixels per frame.
                    particles[i][levelY] += particles[i][levelVY] / 10;

                    // Slow particles (vy below 30) in the bottom third have a 2-in-20 chance per
                    // frame to be pushed a full height down, which sends them below the screen and
                    // into the respawn check.
                    if (particles[i][levelY] > ((height << 1) / 3)
                            && particles[i][levelVY] / 10 < 3) {
                        if ((game.random(particles[i][levelX] + 8765) % 20) < 2) {
                            particles[i][levelY] += height;
                        }
                    }

                    // Horizontal wrap by width + 6, e.g. width 240: x -6 becomes 240 and x 246
                    // becomes 240.
                    if (particles[i][levelX] < -5) {
                        particles[i][levelX] += width + 6;
                    }
                    if (particles[i][levelX] > width + 5) {
                        particles[i][levelX] -= width + 6;
                    }

                    // Only a particle outside the screen plus its upwind band, or below the
                    // bottom, is respawned; any other particle continues to the next one.
                    if (particles[i][levelX] < -5 - (ny == 1 ? hy : 0)
                            || particles[i][levelX] > width - (ny == -1 ? hy : 0)
                            || particles[i][levelY] > height) {
                        // For a non-negative random value the result lies in [-hy, width) when
                        // blowing right, e.g. width 240, hy 96 gives 0..335 minus 96, that is
                        // -96..239.
                        particles[i][levelX] = game.random(i * 5 + 1347) % (width + abs(hy))
                                - (ny == 1 ? hy : 0);
                    } else {
                        continue;
                    }
                } else {
                    if (horizontalSpeed > 0) {
                        // Shifts left by half the speed, so the layer trails the rider.
                        particles[i][levelX] -= horizontalSpeed >> 1;
                    }

                    particles[i][levelY] += particles[i][levelVY] / 10;
                    if (particles[i][levelY] > ((height << 1) / 3)
                            && particles[i][levelVY] / 10 < 3) {
                        if ((game.random(particles[i][levelX] + 8765) % 20) < 2) {
                            particles[i][levelY] += height;
                        }
                    }
                    if (particles[i][levelX] < -5) {
                        particles[i][levelX] += width + 6;
                    }
                    // In this branch only a particle that fell below the bottom is respawned; one
                    // that wrapped sideways keeps moving.
                    if (particles[i][levelY] > height) {
                        if (horizontalSpeed > 2) {
                            // Faster runs spread respawns further right, e.g. speed 8 gives width
                            // + width * 4 / 2, three screen widths.
                            particles[i][levelX] = game.random(i * 5 + 1347) % (width + width * (horizontalSpeed >> 1) / 2);
                        } else {
                            particles[i][levelX] = game.random(i + 1447) % width;
                        }
                    } else {
                        continue;
                    }
                }
                // respawn the particle above the screen
                particles[i][levelY] = -10 + (game.random(i * 5 + 1147) & 0xf);
                particles[i][levelVY] = game.random((i << 1) + 354) % 5;
                particles[i][levelVY] += 10 * (1 + game.random(i + 354) % 3);
            }
        }

        // Back in mode 1 closes any popup and exits; progress flag 64 moving from 1 to 2 is saved
        // before the exit. The return skips the rest of the frame after resources are released.
        if (mode == 1 && game.backPressed) {
            game.backPressed = false;
            if (game.popup != null) {
                game.popup.close();
            }
            if (game.progressFlags[64] == 1) {
                game.progressFlags[64] = 2;
                game.saveProgress();
                exitWith(54);
            } else {
                exitWith(14);
            }
            releaseResources();
            return;
        }

        if (state == 100) {
            // Turns any key or pointer into a confirm before moving straight to 110, so the same
            // input is seen again by state 110 on the next frame.
            if (game.keyTyped || game.pointerDown) {
                game.confirmPressed = true;
                game.keyTyped = false;
            }
            enterState(110);
        } else if (state == 116) {
            if (game.keyTyped) {
                game.confirmPressed = true;
                game.keyTyped = false;
            }

            // Ages the angle flags every frame while active.
            if (active) {
                extremaIndex[0]++;
                if (extremaIndex[0] > extremaIndex[1] + 40) {
                    angleReady[extremaIndex[2]] = false;
                    angleReady[extremaIndex[3]] = false;
                }
            }

            if (game.demoMode && game.demoPlays > 1) {
                game.nextScreen = 11;
                exitWith(70);
            } else if (busy) {
                if (game.softkeyPressed || game.firePressed || game.confirmPressed) {
                    game.confirmPressed = game.firePressed = game.softkeyPressed = false;
                    busy = false;
                    game.dialogOpen = false;
                }
            } else if (gotAward) {
                if (game.softkeyPressed || game.firePressed || game.confirmPressed) {
                    game.confirmPressed = game.firePressed = game.softkeyPressed = false;
                    gotAward = false;
                    game.dialogOpen = false;
                }
            } else if (mode == 2) {
                enterState(117);
            } else if (mode == 3) {
                enterState(126);
            } else if (mode == 4) {
                enterState(128);
            } else if (mode == 7) {
                enterState(161);
            } else if (mode == 8) {
                enterState(151);
            } else if (mode == 9 || mode == 10) {
                enterState(172);
            } else {
                exitWith(54);
            }
        } else if (state == 117) {
            game.updateMenu();
            if (game.softkeyPressed || game.firePressed || game.confirmPressed) {
                game.confirmPressed = game.firePressed = game.softkeyPressed = false;
                // Menu entry 0 continues in a mode-specific state; any other entry exits with a
                // mode-specific code.
                if (game.menuIndex == 0) {
                    if (mode == 3) {
                        enterState(125);
                    } else if (mode == 10) {
                        enterState(175);
                    } else {
                        enterState(110);
                    }
                } else if (mode == 3) {
                    exitWith(8);
                } else if (mode == 10) {
                    exitWith(78);
                } else {
                    exitWith(55);
                }
            }
        } else if (state == 110) {
            // A key, or a tap that did not drag and lies above the menu bar, counts as confirm.
            if (game.keyTyped || (game.pointerDown && !game.pointerMoved && game.pointerY < (height - game.menuBarHeight))) {
                game.confirmPressed = true;
            }
            // Every 31 frames, until buttonHeld2[0] latches, re-rolls direction as twice the base
            // plus 0..2, e.g. base 2 gives 4..6.
            if (game.frameCount % 31 == 0 && buttonHeld2[0] == false) {
                layerSpeed[1] = (layerSpeed[0] << 1) + game.random(23451 + game.frameCount) % 3;
                // Before the first counted re-roll, and while the countdown is still under a
                // random 20..80, the direction is forced by the base value.
                if (layerSpeed[3] == 0
                        && buttonOffsets[0] < (1 + (game.random(563) & 3)) * 20) {
                    if (layerSpeed[0] == 0) {
                        layerSpeed[1] = 0;
                    } else if (layerSpeed[0] == 1) {
                        layerSpeed[1] = 7;
                    } else if (layerSpeed[0] == 2) {
                        layerSpeed[1] = 6;
                    }
                }
                // Base 3 may force direction 3 once; adding 100 lifts the counter past the < 100
                // guard, so it cannot repeat.
                if (layerSpeed[3] < 100 && layerSpeed[0] == 3
                        && (game.random(563) & 7) > 5) {
                    layerSpeed[1] = 3;
                    layerSpeed[3] += 100;
                }
                // Keeps the direction code inside 0..7 before it is counted and used by the
                // particle drift.
                if (layerSpeed[1] >= 8 || layerSpeed[1] < 0) {
                    layerSpeed[1] = 0;
                }
                // Counts re-rolls that land on direction 0, 6 or 7; a count of 0 is what allows
                // the forced roll above.
                if (layerSpeed[1] >= 6 || layerSpeed[1] == 0) {
                    layerSpeed[3]++;
                }
                // Strength takes a random walk of 0..5 up or down, clamped to 1..29.
                if ((game.random(2347) & 1) == 0) {
                    layerSpeed[2] = layerSpeed[2] + game.random(234 + game.frameCount) % 6;
                    if (layerSpeed[2] > 29) {
                        layerSpeed[2] = 29;
                    }
                } else {
                    layerSpeed[2] = layerSpeed[2] - game.random(2345 + game.frameCount) % 6;
                    if (layerSpeed[2] < 1) {
                        layerSpeed[2] = 1;
                    }
                }
            }
            // When the first phase runs out it switches to the second phase with 220 frames left.
            if (buttonHeld[0] && buttonOffsets[0] < 0) {
                buttonHeld[0] = false;
                buttonHeld[1] = true;
                buttonOffsets[0] = 220;
                handleDirection(4, false);
            }
            if (buttonHeld[0] || buttonHeld[1]) {
                buttonOffsets[0]--;
            }
            // After the start, the countdown's decrement is cancelled each frame while
            // buttonOffsets[1] grows; once it passes half the header height, or there is no
            // header, the second phase flag is cleared.
            if (buttonHeld2[1]) {
                if (headerImage == null || buttonOffsets[1] > (headerImage.getHeight() >> 1)) {
                    buttonHeld[1] = false;
                } else {
                    buttonOffsets[1]++;
                    buttonOffsets[0]++;
                }
            }
            // If the second phase counts down to exactly 0 without a press, the run starts anyway,
            // with frameCount reset to 0.
            if (buttonHeld[1] && buttonOffsets[0] == 0) {
                game.frameCount = 0;
                buttonHeld2[1] = true;
                buttonHeld2[0] = true;
                if (game.vibrationOn) {
                    frozen = false;
                    game.vibrate();
                }
            }
            // While busy the increment cancels the countdown's decrement; the dismissing press is
            // consumed here, so it cannot also start the run below.
            if (busy) {
                buttonOffsets[0]++;
                if (game.firePressed || game.confirmPressed) {
                    game.confirmPressed = game.firePressed = false;
                    busy = false;
                }
            }
            // A press before the start begins the run only during the second phase; otherwise it
            // is consumed with no effect.
            if ((game.firePressed || game.confirmPressed) && buttonHeld2[1] == false) {
                game.confirmPressed = game.firePressed = false;
                if (buttonHeld2[1] == false && buttonHeld[1] == true) {
                    game.frameCount = 0;
                    buttonHeld2[1] = true;
                    buttonHeld2[0] = true;
                    if (game.vibrationOn) {
                        frozen = false;
                        game.vibrate();
                    }
                }
            }

            // Latches once the player reaches gridSpan[0]; bar1 updates only from then on.
            if (playerPos[levelX] >= gridSpan[0]) {
                buttonHeld2[2] = true;
            }
            lastRow = bar1Value;

            if (buttonHeld2[2]) {
                // E.g. gridSpan {400, 200} and player x 500 give (500 - 400) * 100 / 200 = 50.
                bar1Value = (playerPos[levelX] - gridSpan[0]) * 100 / gridSpan[1];
            }

            // Vibrates once on passing 40; frozen is reset at each start so the cue can repeat.
            if (game.vibrationOn && bar1Value > 40
                    && frozen == false) {
                game.vibrate();
                frozen = true;
            }

            // A press after the start advances only when bar1 is past 40; otherwise it is consumed
            // and the state stays.
            if ((game.firePressed || game.confirmPressed) && buttonHeld2[1]) {
                game.confirmPressed = game.firePressed = false;
                bonusCounts[0] = lastRow;
                if (buttonHeld2[2] && bar1Value > 40) {
                    if (mode == 1) {
                        chooseAction(0);
                    } else {
                        enterState(112);
                    }
                }
            }
        } else if (state == 112) {
            // The phase check comes before the move, so phase 1 steps by -7 until index 0 is below
            // -56, e.g. -63, then phase 2 returns by 2 per frame.
            if (cameraSway[0] < -56) {
                cameraSway[2] = 2;
            }
            if (cameraSway[2] == 1) {
                cameraSway[0] -= 7;
                cameraSway[1] += 7;
            }

            if (cameraSway[2] == 2) {
                cameraSway[0] += 2;
                cameraSway[1] -= 2;
            }

            // Phase 2 settles once index 0 passes 0, or passes -42 for levels above 120; a
            // positive overshoot snaps both offsets to 0.
            int limit = 0;
            if (level > 120) {
                limit = -42;
            }

            if (cameraSway[2] == 2 && cameraSway[0] > limit) {
                cameraSway[2] = 3;
                if (cameraSway[0] > 0) {
                    cameraSway[0] = cameraSway[1] = 0;
                }
            }

            if (game.pointerDown && game.pointerMoved == false) {
                game.confirmPressed = true;
                game.keyTyped = false;
            }
            // Adds 2 per frame and then clamps, so an odd value such as 34 goes to 36 and back to
            // 35.
            if (hudOffset < 35) {
                hudOffset += 2;
            }

            if (hudOffset > 35) {
                hudOffset = 35;
            }

            // balance[2] counts frames since the last press while the velocity moves the position.
            balance[2]++;
            balance[0] += balance[1];
            // Every 16 frames while the position is outside 290..710, every track point slides 15
            // left and the reference point's y is interpolated on cacheTable, e.g. segment
            // (100,50)-(200,90) at x 150 gives 40 * 50 / 100 + 50 = 70.
            if ((game.frameCount & 0xf) == 1 && (balance[0] > 710 || balance[0] < 290)) {
                for (int i = 0; i < cellData.length; i++) {
                    cellData[i][levelX] -= 15;
                }
                int segment = segmentAt(cellData[checkpoints[0] + 4][levelX]);
                cellData[checkpoints[0] + 4][levelY] = (cacheTable[segment + 1][levelY] - cacheTable[segment][levelY])
                        * (cellData[checkpoints[0] + 4][levelX] - cacheTable[segment][levelX])
                        / (cacheTable[segment + 1][levelX] - cacheTable[segment][levelX])
                        + cacheTable[segment][levelY];
            }
            // Counts frames outside 300..700; mode 1 reports it through chooseAction(1) with fin
            // set.
            if (balance[0] > 700 || balance[0] < 300) {
                balance[4]++;
                buttonHeld2[3] = false;
                if (mode == 1) {
                    fin = true;
                    chooseAction(1);
                }
            }
            // Clamps keep the position in 20..980 so it can come back into range.
            if (balance[0] > 990) {
                balance[0] = 980;
            }
            if (balance[0] < 10) {
                balance[0] = 20;
            }
            if (frame < 20) {
                frame++;
            }
            // With balance input enabled the pose follows the position, 20..980 / 150 giving 0..6,
            // so frame becomes 17..23.
            if (buttonHeld2[4]) {
                balance[3]++;
                bonusCounts[1] += balance[0];
                int pose = balance[0] / 150;
                if (frame >= 17 && frame <= 24) {
                    frame = pose + 17;
                }
                if (game.firePressed || game.confirmPressed) {
                    game.confirmPressed = game.firePressed = false;
                    if (mode == 1) {
                        promptVisible = false;
                    }
                    // A press after more than 6 frames reverses the velocity with magnitude 9
                    // minus skill, e.g. velocity 4 and skill 3 give -6; a quicker press doubles
                    // it, e.g. -6 to -12.
                    if (balance[2] > 6) {
                        balance[1] = (balance[1] > 0 ? -1 : 1) * (9 - game.skillLevels[1]);
                        balance[2] = 0;
                    } else {
                        balance[1] = balance[1] << 1;
                        balance[2] = 0;
                    }
                }
            }
        } else if (state == 113) {
            if (hudOffset < 56) {
                hudOffset += 2;
            }
            // Phase 3 returns the offsets to 0 in steps of 2, then moves to phase 4.
            if (cameraSway[2] == 3) {
                cameraSway[0] += 2;
                cameraSway[1] -= 2;
            }

            if (cameraSway[2] == 3 && cameraSway[0] > 0) {
                cameraSway[0] = cameraSway[1] = 0;
                cameraSway[2] = 4;
            }

            // A key or a non-drag tap confirms, and the pointer flag is cleared so it is not read
            // again.
            if (game.keyTyped || (game.pointerDown && !game.pointerMoved)) {
                game.confirmPressed = true;
                game.keyTyped = false;
                game.pointerDown = false;
            }

            lastRow = bar3Value;

            // bar3 measures progress from (reference x + cursor - 224) over a span of 224 -
            // cursor, e.g. cursor 28, reference 1000 and player 902 give 98 * 100 / 196 = 50.
            if (!landed) {
                bar3Value = (playerPos[levelX] - (cellData[checkpoints[0] + 4][levelX] + cursor - 224)) * 100 / (224 - cursor);
            }
            if (bar3Value < 0) {
                bar3Value = 1;
            }

            // E.g. bar3 50 gives pose 24 + 2 = 26.
            frame = 24 + (bar3Value / 20);

            if ((game.firePressed || game.confirmPressed) && landed == false) {
                game.confirmPressed = game.firePressed = false;
                buttonHeld2[5] = false;

                bonusCounts[2] = lastRow;
                if (game.vibrationOn) {
                    game.vibrate();
                }

                // The landing window is open at both ends, e.g. skill 2 gives 60 < bar3 < 95.
                if (bar3Value > 95 - (30 + game.skillLevels[4] * 5)
                        && bar3Value < 95) {
                    canUpgrade = true;
                } else {
                    canUpgrade = false;
                }

                landed = true;
                jumpSpeed = curveOffset;
            }
            // After landing, bar3 rises 25 per frame and the player moves by jumpSpeed; on the
            // first frame above 73 a final curve step is taken, the state becomes 115, and the
            // return skips the rest of the frame.
            if (landed) {
                if (bar3Value > 73) {
                    playerPos[levelX] += curveOffset >> 2;
                    int v2 = getCurveOffset();
                    playerPos[levelY] += v2 + 2;
                    offsets[levelX] += curveOffset >> 2;
                    offsets[levelY] += v2 + 2;
                    frame = 29;
                    enterState(115);
                    return;
                }
                bar3Value += 25;
                playerPos[levelX] += jumpSpeed >> 4;
                playerPos[levelY] += jumpSpeed >> 2;
                offsets[levelX] += jumpSpeed >> 4;
                offsets[levelY] += jumpSpeed >> 2;
            }
        } else if (state == 115) {
            if (hudOffset < 56) {
                hudOffset += 2;
            }

            // Mode 1 reports reaching checkpoint 1; frame 30 is shown for one segment either side
            // of it.
            if (delay == checkpoints[1] && mode == 1) {
                chooseAction(2);
            }

            if (delay == checkpoints[1] - 1 || delay == checkpoints[1]
                    || delay == checkpoints[1] + 1) {
                frame = 30;
            }

            // At checkpoint 2, a fast rider gets frame 35 if distance is at most 90 percent of 2 *
            // level (level 50 gives 90). Otherwise a pending bonus fires once and the flag
            // animation steps every 4 frames from 32 toward 35.
            if (delay == checkpoints[2]) {
                if (horizontalSpeed > 5) {
                    if (distance <= (level << 1) - ((level << 1) / 10)) {
                        frame = 35;
                    } else {
                        if (isBonusActive) {
                            isBonusActive = false;
                            handleDirection(6, true);
                        }
                        if (flagSet) {
                            if ((game.frameCount & 3) == 1) {
                                frame++;
                            }
                            if (frame == 35) {
                                flagSet = false;
                                frame = 32;
                            }
                        }
                    }
                } else {
                    // A slow rider loses 1 speed every fourth frame here.
                    if ((game.frameCount & 3) == 1) {
                        horizontalSpeed--;
                    }
                    frame = 32;
                }
            }
            // A press, or reaching checkpoint 2 while inactive, calls resetAngles and restarts
            // frameCount, which delays the ageing below by 40 frames.
            if (active == false && (game.firePressed || game.confirmPressed)) {
                game.confirmPressed = game.firePressed = false;
                resetAngles();
                game.frameCount = 0;
            }
            if (delay == checkpoints[2] && active == false) {
                resetAngles();
                game.frameCount = 0;
            }
            if (active && game.frameCount > 40) {
                extremaIndex[0]++;
                if (extremaIndex[0] > extremaIndex[1] + 40) {
                    angleReady[extremaIndex[2]] = false;
                    angleReady[extremaIndex[3]] = false;
                }
            }

            // Once the speed is below 1 the counter waits 61 frames before state 116; a press
            // while active skips the wait.
            if (horizontalSpeed < 1) {
                counter++;
                if (counter > 60) {
                    counter = 0;
                    enterState(116);
                }
            }
            if (active && (game.firePressed || game.confirmPressed)) {
                game.confirmPressed = game.firePressed = false;
                enterState(116);
            }
        } else if (state == 114) {
            if (hudOffset < 56) {
                hudOffset += 2;
            }
            if (game.vibrationOn && horizontalSpeed > 10) {
                game.vibrate();
            }

            // At checkpoint 2 the pose runs to the last table entry and stays there; otherwise it
            // runs fast to 42, then every fourth frame up to two below the end, then steps back 6
            // and loops.
            if (delay == checkpoints[2]) {
                if (frame < (DIFF_TABLE.length - 1)) {
                    frame++;
                } else {
                    frame = (DIFF_TABLE.length - 1);
                }
            } else if (frame < 42) {
                frame++;
            } else if (frame < (DIFF_TABLE.length - 2)) {
                if ((game.frameCount & 3) == 1) {
                    frame++;
                }
            } else {
                frame = frame - 6;
            }
            // Each frame the segment index equals checkpoint 1 costs 3 speed, and each frame at
            // checkpoint 2 costs 5.
            if (delay == checkpoints[1] && horizontalSpeed > 0) {
                if (active == false) {
                    resetAngles();
                }
                horizontalSpeed -= 3;
            }
            if (delay == checkpoints[2] && horizontalSpeed > 0) {
                horizontalSpeed -= 5;
            }

            if (horizontalSpeed < 1) {
                counter++;
                if (counter > 60) {
                    counter = 0;
                    enterState(116);
                }
            }
            if (active && (game.firePressed || game.confirmPressed)) {
                game.confirmPressed = game.firePressed = false;
                enterState(116);
            }
            if (active && game.frameCount > 40) {
                extremaIndex[0]++;
                if (extremaIndex[0] > extremaIndex[1] + 40) {
                    angleReady[extremaIndex[2]] = false;
                    angleReady[extremaIndex[3]] = false;
                }
            }

            // In mode 1, chooseAction(2) is called on every frame while active.
            if (mode == 1 && active) {
                canUpgrade = false;
                chooseAction(2);
            }
        } else if (state == 125 || state == 127
                || state == 150 || state == 160
                || state == 170 || state == 175) {

            game.updateScroll();
            game.updateCursor();
            if (game.firePressed || game.softkeyPressed || game.confirmPressed) {
                game.confirmPressed = game.softkeyPressed = game.firePressed = false;
                // Any confirm leaves these screens: 170 and 175 go to 171, the rest restart at
                // 110.
                if (state == 170 || state == 175) {
                    enterState(171);
                } else {
                    enterState(110);
                }
            }

        } else if (state == 126 || state == 128
                || state == 151 || state == 161
                || state == 173 || state == 176) {
            // Scrolling and menu input run only when no message is shown and auto play is off.
            if (autoPlay == false && game.messageShown == false) {
                game.updateScroll();
                game.updateCursor();
                game.updateMenu();
            }
            if (game.firePressed || game.backPressed || game.confirmPressed) {
                game.confirmPressed = game.backPressed = game.firePressed = false;
                game.dialogOpen = false;
                // Presses are used in order: close the message, end auto play, then finish once
                // while attempts is below 30; after that a press exits by state.
                if (game.messageShown) {
                    game.messageShown = false;
                } else if (autoPlay) {
                    autoPlay = false;
                } else if (!finished && attempts < 30) {
                    finished = true;
                    if (state == 151) {
                        racePlays++;
                        // After round 5 the race results are written; from round 10 the three rows
                        // are rotated from a random start, e.g. first 2 gives rows 2, 0, 1.
                        if (raceRound > 4) {
                            if (raceRound > 9) {
                                int first = game.random(5423 + mapCells[0][0]) % 3;
                                game.raceResults[0] = mapCells[first][0];
                                game.raceResults[1] = mapCells[(first + 1) % 3][0];
                                game.raceResults[2] = mapCells[(first + 2) % 3][0];
                            } else {
                                game.raceResults[0] = mapCells[0][0];
                                game.raceResults[1] = mapCells[1][0];
                                game.raceResults[2] = mapCells[2][0];
                            }
                            exitWith(86);
                        } else {
                            enterState(150);
                        }
                    } else if (state == 161) {
                        duelPlays++;
                        if (duelRound > 3) {
                            if (duelRound > 9) {
                                // Scans column 0, skipping -1: a value below best replaces best,
                                // otherwise one below second replaces second. 100 acts as the
                                // unset mark, and an unset second falls back to row 0.
                                int best = 100;
                                int second = 100;
                                for (int i = 0; i < mapCells.length; i++) {
                                    if (mapCells[i][0] > -1) {
                                        if (mapCells[i][0] < best) {
                                            best = mapCells[i][0];
                                        } else if (mapCells[i][0] < second) {
                                            second = mapCells[i][0];
                                        }
                                    }
                                }
                                if (second == 100) {
                                    second = mapCells[0][0];
                                }
                                game.duelResults[0] = best;
                                game.duelResults[1] = second;
                            } else {
                                // Before round 10 the row with the larger column 5 comes first; a
                                // tie puts row 1 first.
                                if (mapCells[0][5] > mapCells[1][5]) {
                                    game.duelResults[0] = mapCells[0][0];
                                    game.duelResults[1] = mapCells[1][0];
                                } else {
                                    game.duelResults[0] = mapCells[1][0];
                                    game.duelResults[1] = mapCells[0][0];
                                }
                            }
                            exitWith(84);
                        } else {
                            enterState(160);
                        }
                    } else if (state == 173 || state == 176) {
                        bonusCounter = 0;
                        enterState(171);
                    } else {
                        enterState(110);
                    }
                } else if (state == 126) {
                    enterState(117);
                } else if (state == 128) {
                    exitWith(64);
                } else if (state == 173) {
                    exitWith(81);
                } else if (state == 176) {
                    enterState(117);
                } else {
                    exitWith(54);
                }
            }
        } else if (state == 120) {
            // State 120 lasts exactly one frame.
            enterState(121);
        } else if (state == 121) {
            if (pendingState == -1) {
                pendingState = 0;
            }
            if (game.firePressed || game.backPressed || game.confirmPressed) {
                game.confirmPressed = game.backPressed = game.firePressed = false;
                enterState(110);
            }
        } else if ((state == 122 || state == 123)
                && (game.firePressed || game.backPressed || game.confirmPressed)) {
            game.confirmPressed = game.backPressed = game.firePressed = false;
            // A press with pendingState below 3 returns to 121; otherwise it leaves the same way
            // back does in mode 1.
            if (pendingState < 3) {
                enterState(121);
            } else if (game.progressFlags[64] == 1) {
                game.progressFlags[64] = 2;
                game.saveProgress();
                exitWith(54);
            } else {
                exitWith(14);
            }
        }

        // Checked after the chain, whose branches already cleared the flags, so entering 171 needs
        // a fresh press to go back to 110.
        if (state == 171 && (game.firePressed || game.backPressed || game.confirmPressed)) {
            game.confirmPressed = game.backPressed = game.firePressed = false;
            enterState(110);
        }

        // Movement runs only after the run starts: states 110, 114 and 115 call moveRider, while
        // 112 and 113 step along cellData here.
        if (buttonHeld2[1]) {
            if (state == 110 || state == 115 || state == 114) {
                moveRider();
            }
            if (state == 112 || state == 113) {
                int v = findSegment(true);
                delay = v;
                // step towards the next track point, then project back onto the track
                int hy = horizontalSpeed * (cellData[v + 1][levelY] - playerPos[levelY])
                        / approximateSqrt((cellData[v + 1][levelY] - playerPos[levelY]) * (cellData[v + 1][levelY] - playerPos[levelY])
                        + (cellData[v + 1][levelX] - playerPos[levelX]) * (cellData[v + 1][levelX] - playerPos[levelX]))
                        + playerPos[levelY];
                // Finds x on the player-to-point line at height hy, with a zero dy guarded. E.g.
                // player (0,0), point (30,40), speed 10 and an exact root 50 give hy 8 and hx -24
                // + 30 = 6, a step of length 10.
                int hx = (hy - cellData[v + 1][levelY]) * (cellData[v + 1][levelX] - playerPos[levelX])
                        / (cellData[v + 1][levelY] - playerPos[levelY] == 0 ? 1 : cellData[v + 1][levelY] - playerPos[levelY])
                        + cellData[v + 1][levelX];

                // Stepping past point v + 1 puts y on the next segment, with a vertical segment's
                // divisor guarded.
                if (hx > cellData[v + 1][levelX] && v + 2 < cellData.length) {
                    hy = cellData[v + 1][levelY] + (hx - cellData[v + 1][levelX])
                            * (cellData[v + 2][levelY] - cellData[v + 1][levelY])
                            / (cellData[v + 2][levelX] != cellData[v + 1][levelX] ? cellData[v + 2][levelX] - cellData[v + 1][levelX] : 1);
                }
                // If the step made no x progress, x advances by the speed and y is interpolated on
                // segment v.
                if (hx == playerPos[levelX]) {
                    hx = playerPos[levelX] + horizontalSpeed;
                    hy = cellData[v][levelY] + (hx - cellData[v][levelX])
                            * (cellData[v + 1][levelY] - cellData[v][levelY])
                            / (cellData[v + 1][levelX] - cellData[v][levelX]);
                }

                offsets[levelX] += hx - playerPos[levelX];
                offsets[levelY] += hy - playerPos[levelY];

                playerPos[levelX] = hx;
                playerPos[levelY] = hy;

                // Sampled after moving, so the fall and landing checks use the new position.
                curveOffset = getCurveOffset();

                cursor = 0;

                // Maps the reference x from anchors[0]..anchors[4] to 0..28, e.g. anchors
                // 1000..2000 and x 1500 give 50 * 28 / 100 = 14.
                if (cellData[checkpoints[0] + 4][levelX] > anchors[4]) {
                    cursor = 28;
                } else if (cellData[checkpoints[0] + 4][levelX] < anchors[0]) {
                    cursor = 0;
                } else {
                    cursor = 100 * (cellData[checkpoints[0] + 4][levelX] - anchors[0])
                            / (anchors[4] - anchors[0]) * 28 / 100;
                }

                // Balance input stops 280 - cursor before the reference point; 56 pixels later the
                // next phase starts, and this check repeats every frame until the state changes.
                if (playerPos[levelX] > cellData[checkpoints[0] + 4][levelX] + cursor - 280 && state == 112) {
                    buttonHeld2[4] = false;
                }

                if (playerPos[levelX] > cellData[checkpoints[0] + 4][levelX] + cursor - 224 && state == 112) {
                    if (mode == 1) {
                        fin = false;
                        chooseAction(1);
                    } else {
                        enterState(113);
                    }
                }

                // A non-positive curve past the cacheTable checkpoint before landing counts as a
                // fall: the player drops, bar3's record becomes 99, and the state becomes 114.
                if (curveOffset < 1 && playerPos[levelX] > cacheTable[checkpoints[0]][levelX] && !landed) {
                    playerPos[levelY] += curveOffset;
                    offsets[levelY] += curveOffset;
                    bonusCounts[2] = 99;
                    enterState(114);
                }
            }
        }

        // Not done in state 112, so a typed key stays pending there and only a tap confirms.
        if (game.keyTyped && state != 112) {
            game.confirmPressed = true;
            game.keyTyped = false;
        }
    }
}

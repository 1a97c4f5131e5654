/*
 * Computes and ranks a results table, lays out the results panel, draws three target-zone stat
 * bars, routes menu input and frees assets. Each row of mapCells holds an id, two distance/points
 * pairs and a total. recalcRows fills one pair per row from colorCells, baseValues or the player's
 * distance, then calls sortRows, which orders rows by total and records row positions in attempts
 * and game.guestRanks. layoutPanel returns the list area that a caller fills with rows.
 * releaseResources nulls mapCells and baseValues, so recalcRows and sortRows must not run again
 * until those arrays are set anew.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelLayout {
	private GameCanvas game;
	private int width;
	private int height;
	private int mode;
	private int[] buttonOffsets = { 0, 0 };
	private int[] layerSpeed = { 0, 0, 0, 0 };
	private boolean[] buttonHeld2 = { false, false, false, false, false, false };
	private int[] barLevels = { 0, 0, 0, 0, 0 };
	private int bar1Value = 0;
	private int bar3Value = 0;
	private boolean canUpgrade;
	private int jumpSpeed;
	private int cursor;
	private int distance;
	/**
	 * Five scores of the row being scored; recalcRows copies them from colorCells[...][1..5] for
	 * guest rows and reads them as they stand for the selected row.
	 */
	private int[] angles = { 0, 0, 0, 0, 0 };
	private byte[] lapMarkers = { 0, 0, 0, 0, 0 };
	/**
	 * Only slots 2 (index of the highest score in angles) and 3 (index of the lowest) are used
	 * here.
	 */
	private int[] extremaIndex = { 0, 0, 0, 0 };
	private int selectedId;
	/**
	 * Row index that sortRows or recalcRows leaves for the selected row, or for the first guest
	 * row in modes 9 and 10.
	 */
	private int attempts;
	/**
	 * Row layout: [0] id (-1 empty, above 100 a guest whose colorCells index is id-150, selectedId
	 * for the player, otherwise a rival index into baseValues and rivalNames), [1]/[2] and [3]/[4]
	 * distance/points pairs, [5] total points.
	 */
	private int[][] mapCells;
	private int[] baseValues;
	private boolean finished;
	private boolean active2;
	private int level;
	private int phase;
	private int horizontalSpeed;
	private short[][] markers;
	private int[] offsets = { 0, 0 };
	private short[][] cacheTable;
	private boolean flagSet;
	private int[][] cellData;
	private Image backgroundImage;
	private boolean flagged;
	private int[][] grid;
	private Image[] panelImages;
	private Image markerImage;
	private Image[] iconImages;
	private Image[] buttonImages;
	private Image[] bannerImages;
	private short[][] bannerSlots;
	private Image[] effectImages;
	private Image cursorImage;
	private int pendingAction;
	private boolean isFinished;
	private boolean flagO;
	/**
	 * Per guest: [0] distance, [1..5] five scores, [6] factor and [7] gate for the phase
	 * adjustment in recalcRows.
	 */
	private int[][] colorCells = new int[4][8];
	private int classIndex;
	private int countD;
	private Image farBackground;
	private Image footerImage;
	private Image[] cloudImages;
	private Image headerImage;
	private Image groupImage;
	private Image backImage;
	private Image bars2Image;
	private Image barsDotImage;
	/**
	 * Dot positions for bar kinds 5, 6 and 7: percent, per mille and percent.
	 */
	private int[] bonusCounts = { 0, 0, 0 };
	private Image icon;
	private ArrowSprite digitFont;
	private ArrowSprite plPicker;
	private ArrowSprite plsPicker;

	/**
	 * Fills one distance/points pair per row and refreshes the row total in column 5. When reset
	 * is true, the selected row's points are zeroed and its column 4 is set to -1.
	 */
	private void recalcRows(boolean reset) {
		int slope;
		int guest;
		// Level picks the points per distance step and the base: above 150 gives 12 and 1200,
		// below 100 gives 20 and 600, otherwise 18 and 600.
		int kPointValue = 60;
		if ((level > 150)) {
			slope = 12;
			kPointValue = 120;
		} else if ((level < 100)) {
			slope = 20;
		} else {
			slope = 18;
		}
		int pointsLoser = -1;
		int distanceLoser = -1;
		int limit = mapCells.length;
		// Once finished, only the first 30 rows are scored, and one rival id from 0..12 loses 240
		// points and one from 0..9 loses distance. Otherwise both stay -1 and match no row.
		if (finished && limit > 30) {
			limit = 30;
			pointsLoser = (game.pseudoRandom(523 + level) % 13);
			distanceLoser = (game.pseudoRandom(123 + (level >> 1)) % 10);
		}

		int lastIdx = -1;
		for (int i = 0; i < limit; ++i) {
			// The first pair (columns 1 and 2) is written while column 1 is -1; after that, the
			// second pair (columns 3 and 4) is written.
			int column = 1;
			if ((mapCells[i][1] != -1)) {
				column += 2;
			}

			int windStrength;
			int windDir;
			if ((mapCells[i][0] > 100)) {
				guest = mapCells[i][0] - 150;
				windStrength = colorCells[guest][6];
				windDir = colorCells[guest][7];
			} else {
				windStrength = layerSpeed[2];
				windDir = layerSpeed[1];
			}

			int windProduct;
			int windBoost;
			// Rounded hundredths of factor × (phase − 36). Example: factor 3, phase 60 gives 72,
			// remainder 72 > 50, so 1. A remainder of exactly 50 rounds down.
			if (((windProduct = (windStrength * (phase - 36))) % 100) > 50) {
				windBoost = (1 + (windProduct / 100));
			} else {
				windBoost = (windProduct / 100);
			}

			// A gate of 0 or of 6 and above cancels the adjustment.
			if (windDir == 0 || windDir >= 6) {
				windBoost = 0;
			}

			if ((mapCells[i][0] > 100)) {
				guest = mapCells[i][0] - 150;
				mapCells[i][column] = colorCells[guest][0];
				mapCells[i][column] += windBoost;
				// Points = base + (distance − 2·level) × step / 2. Example: base 600, level 120,
				// step 18, distance 250 gives 600 + 90 = 690.
				mapCells[i][(column + 1)] = (kPointValue * 10) + (((mapCells[i][column] - (level << 1)) * slope) >> 1);
				int minScore = 100;
				int maxScore = 0;
				// Min starts at 100 and max at 0, so scores are expected to lie in 0..100.
				for (int j = 0; j < (angles).length; ++j) {
					angles[j] = colorCells[guest][j + 1];
					if ((angles[j] < minScore)) {
						minScore = angles[j];
					}

					if ((angles[j] > maxScore)) {
						maxScore = angles[j];
					}

				}

				// Records the first lowest and the next highest index. Setting the found value to
				// -1, which no score takes, stops a later equal score from taking the same slot.
				for (int j = 0; j < (angles).length; ++j) {
					if ((angles[j] == minScore)) {
						extremaIndex[3] = j;
						minScore = -1;
					} else if ((angles[j] == maxScore)) {
						extremaIndex[2] = j;
						maxScore = -1;
					}

				}

				// the highest and the lowest value do not count
				for (int j = 0; j < (angles).length; ++j) {
					if ((j == extremaIndex[2])) {
						angles[j] = 0;
					}

					if ((j == extremaIndex[3])) {
						angles[j] = 0;
					}

					// Only the three middle scores add to the points, 5 each.
					mapCells[i][(column + 1)] += (angles[j] * 5);
				}

			} else if ((mapCells[i][0] == selectedId)) {
				// The player's row uses the live distance and the angles and extremaIndex already
				// in the fields, with the same points formula.
				mapCells[i][column] = distance;
				mapCells[i][column] += windBoost;
				mapCells[i][(column + 1)] = (kPointValue * 10) + (((mapCells[i][column] - (level << 1)) * slope) >> 1);
				// While active2 is false, 7 to 10 points are taken off.
				if ((!(active2))) {
					mapCells[i][(column + 1)] -= 7 + (game.pseudoRandom(653) & 3);
				}

				for (int k = 0; k < (angles).length; ++k) {
					if ((k == extremaIndex[2])) {
						angles[k] = 0;
					}

					if ((k == extremaIndex[3])) {
						angles[k] = 0;
					}

					mapCells[i][(column + 1)] += (angles[k] * 5);
				}

				if (reset) {
					mapCells[i][(column + 1)] = 0;
					lastIdx = i;
				}

			} else if (((mapCells[i][0] != -1) && (mapCells[i][0] < 100))) {
				// Rival distance scales baseValues by 11·level/500 with small random jitter.
				// Example: base 100, jitter 2, level 100 gives 98·1100/500 = 215, plus 0..3.
				mapCells[i][column] = ((((baseValues[mapCells[i][0]] - (game.pseudoRandom((i * 3) + 376) & 3))
						* 11 * level) / 500) + (game.pseudoRandom((i << 1) + 331) & 3));
				if ((mapCells[i][0] == distanceLoser)) {
					mapCells[i][column] -= 5 + (game.pseudoRandom(i + 45) & 3);
				}

				mapCells[i][column + 1] = (kPointValue * 10)
						+ (((mapCells[i][column] - (level << 1)) * slope) >> 1);
				// Rivals get a random bonus of 5 × (87..118), that is 435 to 590 points, seeded by
				// their own points.
				int style = game.pseudoRandom(mapCells[i][(column + 1)] + 376) & 31;
				mapCells[i][column + 1] += (5 * (87 + style));
				if ((mapCells[i][0] == pointsLoser)) {
					mapCells[i][column + 1] -= 240;
				}

			}

			// Points never go below 0 before the total is formed.
			if ((mapCells[i][column + 1] < 0)) {
				mapCells[i][column + 1] = 0;
			}

			// Empty rows get -10000 so they sort below every scored row.
			if ((mapCells[i][0] == -1)) {
				mapCells[i][column] = -10000;
				mapCells[i][column + 1] = -10000;
			}

			// The total is the single pair's points, or the sum of both pairs' points once the
			// second pair is in use.
			if ((column == 1)) {
				mapCells[i][5] = mapCells[i][2];
			} else {
				mapCells[i][5] = (mapCells[i][2] + mapCells[i][4]);
			}

		}

		if (reset && (lastIdx != -1)) {
			mapCells[lastIdx][4] = -1;
		}

		// Mode 7 keeps row order and only looks up the selected row's index.
		if (!(mode == 7)) {
			sortRows();
		} else {

			for (int l = 0; l < mapCells.length; ++l) {
				if ((mapCells[l][0] == selectedId)) {
					attempts = l;
				}

			}

		}

	}

	/**
	 * Bubble sort, descending by total in column 5, with n full passes of n−1 compares over every
	 * row, including rows beyond the 30 that were scored. Each swap exchanges whole rows, so all
	 * rows must be as long as row 0.
	 */
	private void sortRows() {
		for (int i = 0; i < mapCells.length; ++i) {
			for (int j = 0; j < (mapCells.length - 1); ++j) {
				boolean nameFirst = false;
				// equal totals are ordered by name
				if ((mapCells[j + 1][5] == mapCells[j][5])
						&& (mapCells[j + 1][0] >= 0)
						&& (mapCells[j][0] >= 0)) {
					String name;
					String nextName;
					if ((mapCells[j + 1][0] > 100)) {
						int guest = mapCells[j + 1][0] - 150;
						nextName = (game.guestNames[guest]);
					} else if ((mapCells[j + 1][0] == selectedId)) {
						nextName = (game.playerName);
					} else {
						nextName = game.rivalNames[mapCells[j + 1][0]];
					}

					if ((mapCells[j][0] > 100)) {
						int guest = mapCells[j][0] - 150;
						name = (game.guestNames[guest]);
					} else if ((mapCells[j][0] == selectedId)) {
						name = (game.playerName);
					} else {
						name = game.rivalNames[mapCells[j][0]];
					}

					if ((nextName.compareTo(name) < 0)) {
						nameFirst = true;
					}

				}

				// Swaps when the lower row has the higher total, or when totals tie and its name
				// sorts first.
				if (mapCells[j + 1][5] > mapCells[j][5] || nameFirst) {
					for (int k = 0; k < mapCells[0].length; ++k) {
						int swap = mapCells[j + 1][k];
						mapCells[j + 1][k] = mapCells[j][k];
						mapCells[j][k] = swap;
					}

				}

			}

		}

		// In modes 9 and 10 the first guest row found goes to attempts and later guest rows fill
		// guestRanks from 0. In other modes, attempts gets the selected row.
		int guestsFound = 0;
		for (int m = 0; m < mapCells.length; ++m) {
			if (mode == 9 || mode == 10) {
				if ((mapCells[m][0] > 100)) {
					if ((guestsFound == 0)) {
						attempts = m;
						guestsFound++;
					} else {
						game.guestRanks[(guestsFound - 1)] = m;
						++guestsFound;
					}
				}
			} else if ((mapCells[m][0] == selectedId)) {
				attempts = m;
			}

		}

	}

	/**
	 * Draws the results frame and returns {top y of the list area, list height}. rows is the row
	 * count, rowHeight the row height, and showResults appends one more text piece to the subtitle.
	 */
	private int[] layoutPanel(Graphics graphics, int rows, int rowHeight, boolean showResults) {
		boolean wrapTitle = false;
		int[] region = { 0, 0 };
		// Text id of the title, chosen by mode.
		int titleId = 22;
		if ((mode == 4)) {
			titleId = 89;
		} else if ((mode == 8)) {
			titleId = 212;
		} else if ((mode == 7)) {
			titleId = 213;
		} else if ((mode == 9)) {
			titleId = 214;
		} else if ((mode == 10)) {
			titleId = 215;
		}

		// a title wider than the panel is split over two lines
		if ((game.textWidth(game.text(titleId), 0, true) > (width - game.margin))) {
			wrapTitle = true;
		}

		int effMargin = game.largeFontHeight;
		int pad = game.largeFontHeight;
		// Header height: title line, name line and subtitle line with half-line gaps, plus a
		// second title line when wrapped.
		int infoH = (game.largeFontHeight >> 1) + game.largeFontHeight + (game.fontHeight >> 1) + game.fontHeight;
		infoH += (wrapTitle) ? game.largeFontHeight : 0;
		infoH += (game.fontHeight >> 1) + game.fontHeight + (game.fontHeight << 1);
		// Footer height reserved below the list for the blinking hint.
		int spaceH = (game.fontHeight * 3) + game.largeFontHeight + (game.largeFontHeight >> 1);
		int totalH = effMargin + pad + infoH + spaceH + ((rows * rowHeight) + (game.fontHeight >> 1));
		// If everything does not fit, margins stay one large line each and the list is shrunk.
		// Otherwise the spare height is split equally above and below, for example 60 spare pixels
		// give 30 more on each side.
		if ((totalH > height)) {
			region[0] = (effMargin + infoH);
			region[1] = (height - region[0] - pad - spaceH);
		} else {
			int halfPad = (height - totalH) >> 1;
			effMargin += halfPad;
			pad += halfPad;
			region[0] = (effMargin + infoH);
			region[1] = (height - region[0] - pad - spaceH);
		}

		game.drawPanel(graphics, game.margin >> 1, effMargin, width - game.margin, height - effMargin - pad);
		int curY = effMargin + (game.largeFontHeight >> 1);
		if ((wrapTitle)) {
			String[] lines = game.wrapText(game.text(titleId), width - game.margin, 4, 0);
			game.drawText(graphics, lines[0], (width - game.textWidth(lines[0], 0, true)) >> 1,
					curY - 2, 0, 0, 0, 0);
			curY += game.largeFontHeight;
			game.drawText(graphics, lines[1], (width - game.textWidth(lines[1], 0, true)) >> 1, curY, 0, 0, 0, 0);
		} else {
			game.drawText(graphics, game.text(titleId), (width - game.textWidth(game.text(titleId), 0, true)) >> 1,
					curY, 0, 0, 0, 0);
		}

		curY += game.largeFontHeight + (game.fontHeight >> 1);
		int nameX = (width - game.textWidth(game.characterNames[game.characterIndex], 0, false)) >> 1;
		// With a portrait, the name moves right by half of the portrait width plus gap. The
		// portrait is drawn left of it with its bottom on the text line's bottom.
		if ((game.portrait != null)) {
			int gap = game.fontHeight >> 1;
			nameX += (game.portrait.frameWidth(0) + gap) >> 1;
			game.portrait.drawFrame(graphics, nameX - game.portrait.frameWidth(0) - gap,
					curY - (game.portrait.frameHeight(0) - game.fontHeight),
					(GameCanvas.frameTable[game.characterData[game.characterIndex][3]]));
		}

		game.drawText(graphics, game.characterNames[game.characterIndex], nameX, curY, 0, 16, 0, 0);
		curY += game.fontHeight + (game.fontHeight >> 1);
		String legend = null;
		if ((mode == 7)) {
			legend = new StringBuffer().append(game.text(152 + countD)).append(" ").append(game.text(157)).toString();
		} else if ((mode == 8)) {
			legend = new StringBuffer().append(game.text(152 + classIndex)).append(" ").append(game.text(157)).toString();
		} else if ((!(finished))) {
			legend = new StringBuffer().append(game.text(152)).append(" ").append(game.text(157)).toString();
		} else {
			legend = new StringBuffer().append(game.text(156)).append(" ").append(game.text(157)).toString();
		}

		if (showResults) {
			legend = new StringBuffer().append(legend).append(" ").append(game.text(158)).toString();
		}

		game.drawText(graphics, legend, (width - game.textWidth(legend, 0, false)) >> 1, curY, 0, 16, 0, 0);
		// blinking hint
		// tick & 7 above 3 shows the hint on 4 of every 8 ticks.
		if ((game.tick & 7) > 3) {
			game.drawText(graphics, game.text(148), (width - game.textWidth(game.text(148), 0, false)) >> 1,
					(height - pad - (game.largeFontHeight >> 1)) - game.largeFontHeight, 0, 16, 0, 0);
		}

		return region;
	}

	/**
	 * Draws bar kind centred on offsetX at y. backImage holds two bars stacked:
	 * the top half is the base, and the lower half is shown through a clip as the target zone.
	 * Kinds 5–7 take their dot position from bonusCounts instead.
	 */
	private void drawStatBar(Graphics graphics, int offsetX, int y, int kind) {
		if (backImage != null) {
			int imageHeight = backImage.getHeight();
			int barHeight = imageHeight >> 1;
			int barWidth = backImage.getWidth();
			// The clip limits the first draw to the top half of backImage.
			graphics.setClip(offsetX - (backImage.getWidth() >> 1), y, backImage.getWidth(), barHeight);
			graphics.drawImage(
					backImage,
					offsetX - (backImage.getWidth() >> 1),
					y, 20);
			int markerY = y - (game.fontHeight >> 1);
			// Kinds 1 and 5: the zone is (30 + 5·upgradeLevels[0])% wide and ends at 95%. Example:
			// a width of 100 and level 2 give a zone from 55 to 95.
			if (kind == 1 || kind == 5) {
				int zoneWidth = (barWidth
						* (30 + (game.upgradeLevels[0] * 5))) / 100;
				int zoneEnd = (barWidth * 95) / 100;
				int zoneStart = zoneEnd - zoneWidth;
				graphics.setClip((offsetX - (barWidth >> 1)) + zoneStart, y, zoneWidth, barHeight);
				// Drawn half a bar higher so that, under the zone clip, the lower half appears in
				// place.
				graphics.drawImage(backImage, offsetX - (barWidth >> 1), y - barHeight, 20);
				game.drawText(graphics, game.text(221), (offsetX - (barWidth >> 1)) + (game.fontHeight >> 2),
						(y + (barHeight - game.fontHeight)) - 1, 0, 16, 0, 0);
				graphics.setClip(offsetX - (backImage.getWidth() >> 1), y, barWidth, barHeight);
				// The dot is at bar1Value percent of the width, or bonusCounts[0] for kind 5. For
				// kind 1 it is drawn only once bar1Value is positive.
				if (barsDotImage != null && (bar1Value > 0 || kind == 5)) {
					int dot = (backImage.getWidth() * bar1Value) / 100;
					if ((kind == 5)) {
						dot = (backImage.getWidth() * bonusCounts[0]) / 100;
					}

					// Inside the zone, the dot image is also drawn shifted up, so its lower part
					// shows; outside, its upper part shows.
					if (dot >= zoneStart && dot <= zoneEnd) {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y - barHeight, 20);
						if (kind == 1 && mode == 1) {
							game.drawText(graphics, game.text(105), offsetX
									- (game.textWidth(game.text(105), 0, false) >> 1), y + barHeight, 0,
									20, 0, 0);
						}

					} else {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y, 20);
					}

				}

				int markerX = ((offsetX - (barWidth >> 1)) + zoneEnd) - 8;
				graphics.setClip(0, 0, width, height);
				// The end-of-zone marker is a triangle drawn twice, once 2 px larger in one colour
				// and then the inner one in another. The clip is reset to the full screen first.
				ArrowSprite.fillTriangle(graphics, markerX - 2, markerY - 1, markerX + 8 + 2, markerY - 1,
						markerX + 4, markerY + 6 + 2, 1074818, 1074818);
				ArrowSprite.fillTriangle(graphics, markerX, markerY, markerX + 8, markerY, markerX + 4, markerY + 6,
						1109776, 1109776);
			}

			if (kind == 2 || kind == 6) {
				// Kinds 2 and 6 use a fixed zone from 30% to 70% and a per-mille dot position.
				int zoneEnd = (barWidth * 700) / 1000;
				int zoneWidth = barWidth * 400 / 1000;
				int zoneStart = barWidth * 300 / 1000;
				graphics.setClip((offsetX - (backImage.getWidth() >> 1)) + zoneStart, y, zoneWidth, barHeight);
				graphics.drawImage(
						backImage,
						offsetX - (backImage.getWidth() >> 1),
						y - barHeight, 20);
				game.drawText(graphics, game.text(222), (offsetX - (barWidth >> 1)) + (game.fontHeight >> 2),
						(y + (barHeight - game.fontHeight)) - 1, 0, 16, 0, 0);
				graphics.setClip(offsetX - (backImage.getWidth() >> 1), y, backImage.getWidth(),
						barHeight);
				if ((barsDotImage != null)) {
					int dot = (backImage.getWidth() * barLevels[0]) / 1000;
					if ((kind == 6)) {
						dot = (backImage.getWidth() * bonusCounts[1]) / 1000;
					}

					if (dot >= zoneStart && dot <= zoneEnd) {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y - barHeight, 20);
						// flagO is set here and never cleared in this class, so it stays true once
						// the dot has been in the zone.
						flagO = true;
					} else {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y, 20);
					}

					// After flagO is set, text 105 shows for kind 2 in mode 1 only while
					// barLevels[0] is above 650 or below 250.
					if (kind == 2 && mode == 1 && flagO && (barLevels[0] > 650 || barLevels[0] < 250)) {
						game.drawText(graphics, game.text(105), offsetX
								- (game.textWidth(game.text(105), 0, false) >> 1), y + barHeight, 0, 20,
								0, 0);
					}

				}

				// Centred 8 px marker at the middle of the bar.
				int markerX = offsetX - 4;
				graphics.setClip(0, 0, width, height);
				ArrowSprite.fillTriangle(graphics, markerX - 2, markerY - 1, markerX + 8 + 2, markerY - 1,
						markerX + 4, markerY + 6 + 2, 1074818, 1074818);
				ArrowSprite.fillTriangle(graphics, markerX, markerY, markerX + 8, markerY, markerX + 4, markerY + 6,
						1109776, 1109776);
			}

			if (kind == 3 || kind == 7) {
				int zoneEnd = (barWidth * 95) / 100;
				// Kinds 3 and 7 mirror kind 1, using upgradeLevels[4], bar3Value and
				// bonusCounts[2].
				int zoneWidth = (barWidth * (30 + (game.upgradeLevels[4] * 5))) / 100;
				int zoneStart = zoneEnd - zoneWidth;
				graphics.setClip((offsetX - (backImage.getWidth() >> 1)) + zoneStart, y, zoneWidth, barHeight);
				graphics.drawImage(
						backImage,
						offsetX - (backImage.getWidth() >> 1),
						y - barHeight, 20);
				game.drawText(graphics, game.text(223), (offsetX - (barWidth >> 1)) + (game.fontHeight >> 2),
						(y + (barHeight - game.fontHeight)) - 1, 0, 16, 0, 0);
				graphics.setClip(offsetX - (backImage.getWidth() >> 1), y, backImage.getWidth(),
						barHeight);
				if (barsDotImage != null && (bar3Value > 0 || kind == 7)) {
					int dot = (backImage.getWidth() * bar3Value) / 100;
					if ((kind == 7)) {
						dot = (barWidth * bonusCounts[2]) / 100;
					}

					if (dot >= zoneStart && dot <= zoneEnd) {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y - barHeight, 20);
						if (kind == 3 && mode == 1) {
							game.drawText(graphics, game.text(105), offsetX
									- (game.textWidth(game.text(105), 0, false) >> 1), y + barHeight, 0,
									20, 0, 0);
						}

					} else {
						graphics.drawImage(
								barsDotImage,
								((offsetX - (barWidth >> 1)) + dot) - (barsDotImage.getWidth() >> 1),
								y, 20);
					}

				}

				int markerX = ((offsetX - (barWidth >> 1)) + zoneEnd) - 8;
				graphics.setClip(0, 0, width, height);
				ArrowSprite.fillTriangle(graphics, markerX - 2, markerY - 1, markerX + 8 + 2, markerY - 1,
						markerX + 4, markerY + 6 + 2, 1074818, 1074818);
				ArrowSprite.fillTriangle(graphics, markerX, markerY, markerX + 8, markerY, markerX + 4, markerY + 6,
						1109776, 1109776);
			}

		}
	}

	/**
	 * ArrowSprite members get release() before being dropped; other images and arrays are only
	 * dereferenced.
	 */
	public final void releaseResources() {
		mapCells = null;
		baseValues = null;
		cacheTable = null;
		markers = null;
		cellData = null;
		if ((farBackground != null)) {
			farBackground = null;
		}

		if ((footerImage != null)) {
			footerImage = null;
		}

		if ((plPicker != null)) {
			plPicker.release();
			plPicker = null;
		}

		if ((plsPicker != null)) {
			plsPicker.release();
			plsPicker = null;
		}

		if ((cloudImages != null)) {
			cloudImages = null;
		}

		if ((headerImage != null)) {
			headerImage = null;
		}

		if ((groupImage != null)) {
			groupImage = null;
		}

		if ((backImage != null)) {
			backImage = null;
		}

		if ((bars2Image != null)) {
			bars2Image = null;
		}

		if ((barsDotImage != null)) {
			barsDotImage = null;
		}

		if ((icon != null)) {
			icon = null;
		}

		if ((digitFont != null)) {
			digitFont.release();
			digitFont = null;
		}

		if ((backgroundImage != null)) {
			backgroundImage = null;
		}

		if ((iconImages != null)) {
			iconImages = null;
		}

		if ((markerImage != null)) {
			markerImage = null;
		}

		if ((panelImages != null)) {
			panelImages = null;
		}

		if ((bannerImages != null)) {
			bannerImages = null;
		}

		if ((buttonImages != null)) {
			buttonImages = null;
		}

		if ((effectImages != null)) {
			effectImages = null;
		}

		if ((cursorImage != null)) {
			cursorImage = null;
		}

	}

	/**
	 * In control modes 2 and 3, while cursors are active, directions 4–7 move the first to fourth
	 * cursor back (bool true) or forward; other values do nothing.
	 */
	private void handleDirection(int number, boolean bool) {

		if ((game.controlMode == 3 || game.controlMode == 2) && game.cursorsActive) {
			if ((number == 4)) {
				if (bool) {
					game.firstCursor.move(-1);
					return;
				}
				MenuCursor menuCursor;
				(menuCursor = game.firstCursor).move(1);
			} else if ((number == 5)) {
				if (bool) {
					game.secondCursor.move(-1);
					return;
				}
				MenuCursor menuCursor;
				(menuCursor = game.secondCursor).move(1);
			} else if ((number == 6)) {
				if (bool) {
					game.thirdCursor.move(-1);
					return;
				}
				MenuCursor menuCursor;
				(menuCursor = game.thirdCursor).move(1);
			} else if ((number == 7)) {
				if (bool) {
					game.fourthCursor.move(-1);
					return;
				}
				MenuCursor menuCursor;
				(menuCursor = game.fourthCursor).move(1);
			}

		}

	}

	/**
	 * Clears the latched keys first so the same press is not seen again after the state changes.
	 */
	private void chooseAction(int number) {
		game.firePressed = false;
		game.upPressed = false;
		game.downPressed = false;
		game.softKeyPressed = false;
		if ((number == 0)) {
			// Action 0 succeeds when bar1Value is past the start of the kind-1 zone, 95 − (30 +
			// 5·upgradeLevels[0]), the same bound drawStatBar uses. Only this lower bound is
			// checked.
			if ((bar1Value > (95 - (30 + (game.upgradeLevels[0] * 5))))) {
				pendingAction = 1;
				enterState(112);
				return;
			}
			enterState(121);
			return;
		}
		// Actions 1 and 2 depend on isFinished and canUpgrade. Every failed check goes to state
		// 121, and any other action number only clears the keys.
		if ((number == 1)) {
			if ((!(isFinished))) {
				pendingAction = 2;
				enterState(113);
				return;
			}
			enterState(121);
			return;
		}
		if ((number == 2)) {
			if ((canUpgrade)) {
				enterState(122);
				return;
			}
			enterState(121);
		}
	}

	/**
	 * Resources are dropped only after showScreen returns.
	 */
	private void exitWith(int number) {
		game.screenChanging = true;
		game.showScreen(number);
		releaseResources();
	}
}

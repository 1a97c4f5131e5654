/*
 * Draws one complete frame of a side-scrolling level, with its HUD and its state-dependent menus
 * or overlays, and spawns particles for that frame. paint works back to front: a flat fill, two
 * parallax strips, layers 3 and 2, the world objects (banners, tiles, clouds, effects, path icons,
 * near flags), the player sprites and particles, layer 1, the HUD text and bars, and last any
 * menu, table or window chosen by state. All positions come from fields set outside this code:
 * offsets, bias and cameraSway turn world coordinates into screen coordinates. paint also changes
 * some of that shared state as it draws (cursor2, jitter, iconNumberInc, countD, barHeight,
 * extremaIndex, game.grid), so each call moves animations one tick further. emitParticles fills a
 * ring of particle slots, and paint reads those slots while buttonHeld2[1] is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps every value paint needs in fields, so callers set the scene up once and then call paint
 * once per frame.
 */
public final class LevelLayout {

	/**
	 * Owner canvas, used for text layout and drawing, random numbers, menus, level names and the
	 * frame counter grid.
	 */
	private GameCanvas game;

	/**
	 * Later draws cover earlier ones, so the order of the blocks below is the layering order.
	 * backgroundImage, iconImages[0], buttonImages[0] and the row arrays are read without a null
	 * check and must be loaded first.
	 */
	public final void paint(Graphics gfx)
	{
		//limpar fundo
		gfx.setClip(0, 0, width, height);
		gfx.setClip(0, 0, width, height);
		// Fills the whole screen so nothing from the previous frame shows through the areas the
		// layers below leave uncovered.
		gfx.setColor(0xF1F9FE);
		gfx.fillRect(0, 0, width, height);

		gfx.setColor(0xE0E0E7);
		// The band starts at height/4 - 80 and is 3*height/4 + 80 tall, so it always reaches the
		// bottom edge; with height 320 it runs from 0 to 320.
		gfx.fillRect(0, (height >> 2) - 80, width, (height >> 1) + (height >> 2) + 80);

		//desenhar background 1
		if (farBackgroundPlano != null)
		{
			// This strip scrolls at 5/400 (1/80) of the camera offset, so offsets[0] = 1600 gives
			// x = -20.
			int bXPos = -((offsets[0] * 5) / 400);
			int bYPos = -((offsets[1] * 5) / 400);

			// Moves the start right by whole tile widths until it is no further left than one
			// screen width, which keeps the tiling loop short.
			while (bXPos < -width)
			{
				bXPos += farBackgroundPlano.getWidth();
			}

			// Repeats the image side by side until a tile starts at or past the right edge.
			for (int x = bXPos; x < width; x += farBackgroundPlano.getWidth())
			{
				gfx.drawImage(farBackgroundPlano, x, bYPos, Graphics.TOP|Graphics.LEFT);
			}
		}

		//desenhar background 2
		if (footerImage != null)
		{
			// Scrolls at 12/400 of the offset, faster than the far strip (offsets[0] = 1600 gives
			// -48), and starts a quarter of the way down the screen.
			int bXPos = -((offsets[0] * 12) / 400);
			int bYPos = (height >> 2) - ((offsets[1] * 12) / 400);

			while (bXPos < -width)
			{
				bXPos += footerImage.getWidth();
			}

			for (int x = bXPos; x < width; x += footerImage.getWidth())
			{
				gfx.setColor(0xE0E0E7);
				// Fills below each tile, overlapping its last 2 pixel rows, so the area under the
				// strip has no gap; the fill is height/2 + height/32 tall.
				gfx.fillRect(x, bYPos  + footerImage.getHeight() - 2, footerImage.getWidth(), (height >> 1) + (height >> 5));

				gfx.drawImage(footerImage, x, bYPos, Graphics.TOP|Graphics.LEFT);
			}
		}

		//desenhar fundo						
		int backgroundXPos = bias[0] - cameraSway[0];
		int backgroundYPos = bias[1] - cameraSway[1];

		// Layers 3 and 2 go under every world object; layer 1 is drawn after the player and
		// particles, so it covers them.
		drawLayers(gfx, backgroundXPos, backgroundYPos, 3);

		drawLayers(gfx, backgroundXPos, backgroundYPos, 2);

		// Screen position of world origin (0,0); objects add their own world x and y to it.
		int xPos = backgroundXPos - offsets[0];
		int yPos = backgroundYPos - offsets[1];

		// Slot 0 of bannerSlots ({image index, x, y}, where a negative index means empty) is drawn
		// here, behind the tiles and clouds; the other slots are drawn later, in front of the path
		// icons. A visible slot 0 must start right of -width/2 as well as right of minus its own
		// width.
		if (xPos + bannerSlots[0][1] > -(width >> 1) && xPos + bannerSlots[0][1] <= width && bannerSlots[0][0] >= 0 && bannerImages[bannerSlots[0][0]] != null &&  xPos + bannerSlots[0][1] > -bannerImages[bannerSlots[0][0]].getWidth())
		{
			gfx.drawImage(bannerImages[bannerSlots[0][0]], xPos + bannerSlots[0][1], yPos + bannerSlots[0][2], Graphics.TOP|Graphics.LEFT);
		}

		for (int i = 0; i < bumpers.length; i++)
		{
			int partXPos = xPos + bumpers[i][0];
			int partYPos = yPos + bumpers[i][1];
			// A row of (-1, -1) marks an unused tile slot; the other rows are drawn only if some
			// part of the tile falls across the screen.
			if ((bumpers[i][0] != -1 || bumpers[i][1] != -1) && partXPos > -backgroundImage.getWidth() && partXPos <= width)
			{
				gfx.drawImage(backgroundImage, partXPos, partYPos, Graphics.TOP|Graphics.LEFT);
			}
		}

		// Set at the first cloud found on screen in this frame, both to record cursor2 and to end
		// the scan early.
		boolean bUserCloudPos = false;

		//desenhar nuvens
		for (int i = cursor2; i < markers.length; i++)
		{
			int userCloudXPos = backgroundXPos + markers[i][1] - offsets[0];
			int userCloudYPos = backgroundYPos + markers[i][2] - offsets[1];

			// markers rows are {cloud image index, x, y}; a negative image index makes an entry
			// invisible.
			if (markers[i][0] >= 0 && userCloudXPos > -cloudImages[markers[i][0]].getWidth() && userCloudXPos <= width)
			{
				if (!bUserCloudPos)
				{
					// Scanning starts at this index on the next frame, so clouds before it are
					// skipped until cursor2 is lowered again; this relies on markers being sorted
					// by x.
					cursor2 = i;
					bUserCloudPos = true;
				}

				gfx.drawImage(cloudImages[markers[i][0]], userCloudXPos, userCloudYPos, Graphics.TOP|Graphics.LEFT);

				//desenhar linha da nuvem do utilizador
				if (markerImage != null)
				{
					// The marker image is drawn at the anchor point when anchors[0] lies right of
					// the previous cloud's x and left of the next cloud's right edge; the last
					// cloud has no next one.
					if (i > 0 && i + 1 < markers.length && markers[i + 1][0] >= 0 && markers[i - 1][1] < anchors[0] && markers[i + 1][1] + cloudImages[markers[i + 1][0]].getWidth() > anchors[0])
					{
						// anchors[0] is the anchor's world x and anchors[3] its world y, turned
						// into screen coordinates the same way as the clouds.
						int cloudRightXPos = backgroundXPos + anchors[0] - offsets[0];
						int cloudRightYPos = backgroundYPos + anchors[3] - offsets[1];

						gfx.drawImage(markerImage, cloudRightXPos, cloudRightYPos, Graphics.TOP|Graphics.LEFT);
					}
				}
				else
				{
					// Without a marker image, a line is drawn instead, but only when the anchor x
					// falls inside the current cloud's own width.
					if (i > 0 && markers[i][1] < anchors[0] && markers[i][1] + cloudImages[markers[i][0]].getWidth() > anchors[0])
					{
						int cloudRightXPos = backgroundXPos + anchors[0] - offsets[0];
						int cloudRightYPos = backgroundYPos + anchors[3] - offsets[1];

						int cloudRightHeight = cloudImages[markers[i][0]].getHeight();

						gfx.setColor(0xDF0202);
						// The line runs left by one cloud width and down by h - h/4 - h/8 = 5h/8,
						// so a 40-pixel cloud gives a drop of 40 - 10 - 5 = 25.
						gfx.drawLine(cloudRightXPos, cloudRightYPos, cloudRightXPos - cloudImages[markers[i][0]].getWidth(), cloudRightYPos + cloudRightHeight - (cloudRightHeight >> 2) - (cloudRightHeight >> 3));
					}
				}
			}
			else
			{
				if (bUserCloudPos)
				{
					// Clouds are sorted by x, so the first hidden cloud after a visible run means
					// the rest are off the right edge.
					break;
				}
			}
		}

		xPos = backgroundXPos - offsets[0];
		yPos = backgroundYPos - offsets[1];

		// The timed effect animation is played only in states 112 and 113.
		if ((state == 112 || state == 113))
		{
			gfx.setColor(0xB2B2F2);
			gfx.setClip(0, 0, width, height);

			int effectFrame = 0;

			// The frame is delay - checkpoints[0]; with delay 7 and checkpoints[0] 5, frame 2 is
			// shown, and nothing is drawn before the start or after the last frame.
			if ((effectFrame = delay - checkpoints[0]) >= 0 && effectFrame < effectImages.length)
			{
				int playerX = playerPos[0];
				int xPoly = findSegmentAt(playerX);

				// cacheTable rows are {x, y} points, with xPoly and xPoly+1 as the two ends of the
				// segment. For ends (100, 50) and (140, 70) and a player at x 120, the height is 50 +
				// 20*20/40 = 60; a segment of zero width divides by 1 rather than 0.
				if (xPoly > checkpoints[0])
				{
					// altura do terreno na posição do carro, interpolada entre os dois pontos do segmento
					int groundY = cacheTable[xPoly][1] + ((cacheTable[xPoly + 1][1] - cacheTable[xPoly][1]) * (playerX - cacheTable[xPoly][0]) / ((cacheTable[xPoly + 1][0] - cacheTable[xPoly][0]) == 0 ? 1 : (cacheTable[xPoly + 1][0] - cacheTable[xPoly][0])));

					if (effectImages[effectFrame] != null)
					{
						// The effect frame is placed 30 pixels left of the player, with its top on
						// the terrain line.
						gfx.drawImage(effectImages[effectFrame],  xPos + playerX - 30, yPos + groundY, Graphics.TOP|Graphics.LEFT);
					}
				}
			}
		}

		int bobFrame = 0;

		// On ticks where (grid & 3) == 1, one tick in four, each bob counter moves on by one and
		// wraps from 10 back to 1.
		if (state == 115 && (game.grid & 0x03) == 0x01)
		{
			for (int m = 0; m < jitter.length; m++)
			{
				jitter[m]++;

				if (jitter[m] > 10)
				{
					jitter[m] = 1;
				}
			}
		}

		bobFrame = 0;

		// iconImages[0] is a strip of six frames stacked vertically, so one frame is a sixth of
		// its height (120 gives 20).
		int personHeight = iconImages[0].getHeight() / 6;

		// Fills a band from 60 pixels right of the first path segment's label to the right edge,
		// at the height of the first segment's row; pathSegments must not be empty.
		if (xPos + labelOffset <= width)
		{
			gfx.setColor(0xA3A6A9);
			gfx.setClip(0, 0, width, height);
			gfx.fillRect(xPos + labelOffset + 60, backgroundYPos + pathSegments[0][2] - offsets[1] - (personHeight >> 1), width - (xPos + labelOffset) - 60, personHeight + (personHeight >> 1));
		}

		for (int i = 0; i < pathSegments.length; i++)
		{
			int calcPolyXPos = backgroundXPos + pathSegments[i][1] - offsets[0];
			int calcPolyYPos = backgroundYPos + pathSegments[i][2] - offsets[1];

			int polyIndex;

			//se não estiver fora da tela
			if ((polyIndex = pathSegments[i][0]) >= 0 && calcPolyXPos > -iconImages[polyIndex].getWidth() - 140 && calcPolyXPos <= width)
			{
				// Icons bob only when level passes 90% of 2*maxDistance (maxDistance 100 gives 200
				// - 20 = 180). The offset is a triangle wave: counters 1 to 5 give 1 to 5, and 6
				// to 10 give 5 down to 1.
				if (state != 114 && level > (maxDistance << 1) - (maxDistance << 1) / 10)
				{
					bobFrame = (jitter[polyIndex] > 5) ? 11 - jitter[polyIndex] : jitter[polyIndex];
				}

				for (int m = 0; m >= 0; m--)
				{
					// Each clip is one frame tall, and the image is moved up by bobFrame
					// frame heights, so only the chosen frame of the strip shows.
					gfx.setClip(calcPolyXPos + 140 + m * 20, calcPolyYPos - personHeight - (personHeight * m), iconImages[polyIndex].getWidth(), iconImages[polyIndex].getHeight() / 6);
					gfx.drawImage(iconImages[polyIndex], calcPolyXPos + 140 + m * 20, calcPolyYPos - personHeight - (personHeight * m) - bobFrame * (iconImages[polyIndex].getHeight() / 6), Graphics.TOP|Graphics.LEFT);

					gfx.setClip(calcPolyXPos + 20 + m * 20, calcPolyYPos - ((personHeight << 1) / 3) - (personHeight * m), iconImages[0].getWidth(), iconImages[0].getHeight() / 6);
					gfx.drawImage(iconImages[0], calcPolyXPos + 20 + m * 20, calcPolyYPos - ((personHeight << 1) / 3) - (personHeight * m) - bobFrame * (iconImages[0].getHeight() / 6), Graphics.TOP|Graphics.LEFT);

					gfx.setClip(calcPolyXPos + 80 + m * 20, calcPolyYPos - (personHeight / 3) - (personHeight * m), iconImages[0].getWidth(), iconImages[0].getHeight() / 6);
					gfx.drawImage(iconImages[0], calcPolyXPos + 80 + m * 20, calcPolyYPos - (personHeight / 3) - (personHeight * m) - bobFrame * (iconImages[0].getHeight() / 6), Graphics.TOP|Graphics.LEFT);
				}

				// The segment's own icon is drawn at the segment position, using the same
				// one-frame clip and bob offset.
				gfx.setClip(calcPolyXPos, calcPolyYPos, iconImages[polyIndex].getWidth(), iconImages[polyIndex].getHeight() / 6);
				gfx.drawImage(iconImages[polyIndex], calcPolyXPos, calcPolyYPos - bobFrame * (iconImages[polyIndex].getHeight() / 6), Graphics.TOP|Graphics.LEFT);
			}
		}

		//redefinir clip
		gfx.setClip(0, 0, width, height);

		//desenhar placas
		int imageXPos;
		int imageYPos;

		// Starts at 1 because slot 0 was drawn earlier, behind the clouds.
		for (int i = 1; i < bannerSlots.length; i++)
		{
			imageXPos = xPos + bannerSlots[i][1];
			imageYPos = yPos + bannerSlots[i][2];

			if (bannerSlots[i][0] >= 0 && bannerImages[bannerSlots[i][0]] != null && imageXPos > -bannerImages[bannerSlots[i][0]].getWidth() && imageXPos <= width)
			{
				gfx.drawImage(bannerImages[bannerSlots[i][0]], imageXPos, imageYPos, Graphics.TOP|Graphics.LEFT);
			}
		}

		// Every flag column uses the size of buttonImages[0], whatever image the slot selects.
		int flagHalfHeight = buttonImages[0].getHeight() >> 1;

		int flagWidth = buttonImages[0].getWidth();

		gfx.setColor(0xD3D7E6);

		// camada mais próxima, com deslocamento ampliado (134%)
		for (int i = 0; i < flagSlots.length; i++)
		{
			// Scaling the origin by 134% makes this layer move more per pixel of scroll than the
			// world: an origin of -100 becomes -134. Each term is divided on its own, so the
			// result can differ by a pixel from scaling the difference.
			imageXPos = backgroundXPos * 134 / 100 + flagSlots[i][1] - offsets[0] * 134 / 100;
			imageYPos = backgroundYPos * 134 / 100 + flagSlots[i][2] - offsets[1] * 134 / 100;

			if (flagSlots[i][0] >= 0 && buttonImages[flagSlots[i][0]] != null && imageXPos > -buttonImages[flagSlots[i][0]].getWidth() && imageXPos <= width)
			{
				if (imageYPos + flagHalfHeight < height)
				{
					// Fills from the flag's middle row down to the bottom of the screen, so each
					// flag stands on a solid column in the colour set above.
					gfx.fillRect(imageXPos, imageYPos + flagHalfHeight, flagWidth, height - (imageYPos + flagHalfHeight));
				}

				gfx.drawImage(buttonImages[flagSlots[i][0]], imageXPos, imageYPos, Graphics.TOP|Graphics.LEFT);
			}
		}

		// Player position on screen, from its world position in playerPos.
		xPos = backgroundXPos + playerPos[0] - offsets[0];
		yPos = backgroundYPos + playerPos[1] - offsets[1];

		int pXPos = backgroundXPos - offsets[0];
		int pYPos = backgroundYPos - offsets[1];

		int imgIndex = 0;
		int iconIndex = 0;

		// userfrm gives the target body frame for the current frame counter.
		if (frame < userfrm.length)
		{
			imgIndex = userfrm[frame];

			// aproxima o frame atual do pretendido um passo de cada vez
			if (imgIndex != iconNumberInc)
			{
				// Targets fewer than three frames away are reached one step per paint: with the
				// shown frame at 4, a target of 6 shows 5 now. A target of 9 or more is shown at
				// once.
				if (imgIndex - iconNumberInc > 0)
				{
					if (imgIndex - iconNumberInc < 3)
					{
						imgIndex = iconNumberInc + 1;
					}
				}
				else if (imgIndex - iconNumberInc < 0)
				{
					if (imgIndex - iconNumberInc > -3)
					{
						imgIndex = iconNumberInc - 1;
					}
				}
			}

			// Remembered so the next paint eases from the frame drawn now.
			iconNumberInc = imgIndex;
		}

		if (frame < usercln.length)
		{
			iconIndex = usercln[frame];

			// The second sprite eases toward usercln[frame] the same way, but a gap of fewer than
			// seven frames moves one step per paint (from 2, a target of 5 gives 3). In state 115
			// the target is shown at once.
			if (iconIndex != countD && state != 115)
			{
				if (iconIndex - countD > 0)
				{
					if (iconIndex - countD < ((state == 115) ? 0x03
							: 0x07))
					{
						iconIndex = countD + 1;
					}
				}
				else if (iconIndex - countD < 0)
				{
					if (iconIndex - countD > ((state == 115) ? -0x03
							: -0x07))
					{
						iconIndex = countD - 1;
					}
				}
			}

			countD = iconIndex;
		}

		// Nothing for the player is drawn unless plPicker is set. The second sprite is drawn
		// first, then the cursor image, then plPicker on top, and both sprites use the same -34,
		// -33 offset.
		if (plPicker != null)
		{
			if (state != 114)
			{
				if (active2)
				{
					if (plsPicker != null)
					{
						plsPicker.drawFrame(gfx, xPos - 34, yPos - 33, iconIndex);
					}
				}
			}

			if (cursorImage != null)
			{
				// The cursor image is skipped once its right edge is at or left of the screen's
				// left edge.
				if (pXPos + labelPos[0] + cursorImage.getWidth() > 0)
				{
					gfx.setClip(0, 0, width, height);
					gfx.drawImage(this.cursorImage, pXPos + labelPos[0], pYPos + labelPos[1], Graphics.TOP|Graphics.LEFT);
				}
			}

			plPicker.drawFrame(gfx, xPos - 34, yPos - 33, imgIndex);
		}

		gfx.setClip(0, 0, width, height);

		//partículas
		if (buttonHeld2[1])
		{
			// Only slots with life left are drawn, as 2x2 squares placed in world coordinates like
			// the other objects and coloured by the value emitParticles stored.
			for (int i = 0; i < particleCount; i++)
			{
				if (particleLife[i] > 0)
				{
					gfx.setColor(checkpoints2[i]);
					gfx.fillRect(backgroundXPos + particleX[i] - offsets[0], backgroundYPos + particleY[i] - offsets[1], 2, 2);
				}
			}
		}

		drawLayers(gfx, backgroundXPos, backgroundYPos, 1);

		if (state == 110)
		{
			if (bar1Value > 0)
			{
				// yPos - -17 puts the bar 17 pixels below the player's reference point; the same
				// offset is used for the bars of states 112 and 113.
				drawStatBar(gfx, xPos, yPos - -17, 1);
			}
		}

		if (state == 112)
		{
			if (buttonHeld2[4])
			{
				drawStatBar(gfx, xPos, yPos - -17, 2);
			}
		}

		if (state == 113)
		{
			if (buttonHeld2[5])
			{
				drawStatBar(gfx, xPos, yPos - -17, 3);
			}
		}

		// particles rows are {screen x, screen y, code}. code % 10 picks one of five colours, and
		// code / 10 is either a shape (3) or the side of a filled square.
		if (ready)
		{
			//desenhar as particulas
			gfx.setClip(0, 0, width, height);
			for (int i = 0; i < particles.length; i++)
			{
				// color
				switch (particles[i][2] % 10)
				{
				case 0:
					gfx.setColor(0xFEFEFE);
					break;
				case 1:
					gfx.setColor(0xDDDEFF);
					break;
				case 2:
					gfx.setColor(0xADAEAA);
					break;
				case 3:
					gfx.setColor(0xDEDEFA);
					break;
				case 4:
					gfx.setColor(0xBDBEFF);
					break;
				default:
					gfx.setColor(0xFEFEFE);
				}

				// Code 32 (shape 3, colour index below 3) draws a small plus; code 35 draws a
				// diagonal cross; code 24 fills a 2x2 square.
				if (particles[i][2]/10 == 3  &&  particles[i][2]%10 < 3)
				{
					gfx.drawLine(particles[i][0], particles[i][1], particles[i][0] + 2, particles[i][1]);
					gfx.drawLine(particles[i][0] + 1, particles[i][1] - 1, particles[i][0] + 1, particles[i][1] + 1);
				}
				else
				{
					if (particles[i][2]/10 == 3)
					{
						gfx.drawLine(particles[i][0], particles[i][1], particles[i][0] + 2, particles[i][1] + 2);
						gfx.drawLine(particles[i][0], particles[i][1] + 2, particles[i][0] + 2, particles[i][1]);
					}
					else
					{
						gfx.fillRect(particles[i][0], particles[i][1], particles[i][2]/10, particles[i][2]/10);
					}
				}
			}

		}

		// The HUD is drawn only for states below 125, not for state 117, and not in game mode 10.
		if (state < 125 && game.gameMode != 10 && state != 117)
		{
			gfx.setClip(0, 0, width, height);

			String sTitle2;
			String sTitle3 = "";

			// Modes 1 and 2 show one fixed title; every other mode shows the level name, with a
			// second line built from text entries chosen by modelIndex, classIndex or finished.
			if (mode != 0x01 && mode != 0x02)
			{
				sTitle2 = game.levelNames[game.levelIndex];

				if (mode == 0x07)
				{
					sTitle3 = game.getText(152 + modelIndex) + " " + game.getText(157);
				}
				else if (mode == 0x08)
				{
					sTitle3 = game.getText(152 + classIndex) + " " + game.getText(157);
				}
				else if (finished == false)
				{
					sTitle3 = game.getText(152) + " " + game.getText(157);
				}
				else
				{
					sTitle3 = game.getText(156) + " " + game.getText(157);
				}
			}
			else
			{
				sTitle2 = game.getText(220);
			}

			// Subtraction binds tighter than the shift, so this is (width - textWidth) / 2: width
			// 240 and text 100 give 70.
			int sTitle2XPos = width - game.getTextWidth(sTitle2, -1, false) >> 1;
			int sTitle2YPos = (game.lineHeight) >> 1;
			game.drawText(gfx, sTitle2, sTitle2XPos, sTitle2YPos, -1, 16, 0, 0);

			if (sTitle3 != "") // if not empty draw the text
			{
				int sTitle3XPos = width - game.getTextWidth(sTitle3, 0, false) >> 1;
				int sTitle3YPos = (game.fontHeight) + ((game.lineHeight) >> 1);
				game.drawText(gfx, sTitle3, sTitle3XPos, sTitle3YPos, 0, 16, 0, 0);
			}

			if (state == 110 || state == 112 || state == 113 || state == 114 || state == 115)
			{
				if (buttonHeld[0] || buttonHeld[1])
				{
					if (headerImage != null)
					{
						// headerImage holds two frames stacked vertically; the clip shows half of
						// it, the top frame while buttonHeld[0] is set and otherwise the lower
						// one. buttonOffsets[1] slides the icon upward.
						int yShape = ((game.lineHeight) >> 1) - ((headerImage.getHeight() >> 1) - game.lineHeight);

						gfx.setClip(3, yShape - buttonOffsets[1], headerImage.getWidth(), headerImage.getHeight() >> 1);
						gfx.drawImage(headerImage, 3, yShape + ((buttonHeld[0] == true) ? 0 : -(headerImage.getHeight() >> 1)) - buttonOffsets[1], Graphics.TOP|Graphics.LEFT);
						int nitroXPos = 3 + (headerImage.getWidth() + 5);

						// The counter, buttonOffsets[0] / 20 (170 gives 8), is shown only when the
						// icon is not slid up at all.
						if (buttonHeld[1] && buttonOffsets[1] == 0)
						{
							String nitroDraw = "" + buttonOffsets[0]/20;
							game.drawText(gfx, nitroDraw, nitroXPos, (game.lineHeight) >> 1, 0, 0, 0, 0);
						}
					}
					else
					{
						// Without a header image, a coloured dot stands in for the icon; if both
						// buttons are held, the second colour is the one used.
						if (buttonHeld[0] == true)
						{
							gfx.setColor(0xEE0000);
						}

						if (buttonHeld[1])
						{
							gfx.setColor(0x00EE00);
							String valStrBaterry2 = "" +buttonOffsets[0]/20;
							game.drawText(gfx, valStrBaterry2, 20, 3, 0, 0, 0, 0);
						}

						gfx.setClip(0, 0, width, height);

						gfx.fillArc(5, 2, 10, 10, 0, 360);
					}
				}

				if (groupImage != null)
				{
					// layerSpeed[2] is in tenths, so 123 prints as "12.3M/S". layerSpeed[1] picks
					// one of the eight frames stacked in groupImage. As hudOffset grows the panel
					// slides up, and from 35 on it is not drawn.
					int valStrSpeed = layerSpeed[2];

					String sSpeed = "" + valStrSpeed / 10 + "." + valStrSpeed % 10 + "M/S";

					if (hudOffset < 35)
					{
						int yShape = ((game.lineHeight) >> 1) - ((groupImage.getHeight() >> 3) - game.lineHeight);
						gfx.setClip(width - groupImage.getWidth() - 3, yShape - hudOffset, groupImage.getWidth(), groupImage.getHeight() >> 3);

						gfx.drawImage(groupImage, width - groupImage.getWidth() - 3, yShape - (layerSpeed[1] * (groupImage.getHeight() >> 3)) - hudOffset, Graphics.TOP|Graphics.LEFT);
						game.drawText(gfx, sSpeed, width - game.getTextWidth(sSpeed, -1, false) - 2, yShape + (groupImage.getHeight() >> 3) - hudOffset, -1, 16, 0, 0);
					}
				}

				// While hudOffset is from 35 to 55, the km/h readout slides in at y = 35 -
				// hudOffset + lineHeight/2.
				if (hudOffset >= 35 && hudOffset < 56)
				{
					int valRealSpeed = speedKmh;

					String sRealSpeed = "" + valRealSpeed / 10 + "." + valRealSpeed % 10 + " KM/H";

					game.drawText(gfx, sRealSpeed, width - game.getTextWidth(sRealSpeed, -1, false) - 2, 35 - hudOffset + ((game.lineHeight) >> 1), -1, 16, 0, 0);
				}
			}

			gfx.setClip(0, 0, width, height);

			//Draw the status bar
			if (bars2Image != null && active)
			{
				// The panel sits in the bottom-right corner, half a margin from the edges and
				// above the bottom bar; mode 1 lifts it one more line to make room for the hint
				// text drawn at the very end.
				int xStatus = width - (game.margin >> 1) - bars2Image.getWidth();
				int yStatus = height - barHeight - (game.margin >> 1) - bars2Image.getHeight();

				if (mode == 0x01)
				{
					yStatus -= game.lineHeight;
				}

				gfx.drawImage(bars2Image, xStatus, yStatus, Graphics.TOP|Graphics.LEFT);
				// backImage must be set whenever bars2Image is, because half its width and half
				// its height give the icon column and the row pitch.
				int posXIcon = xStatus + ((backImage.getWidth() >> 1) + 3);
				posYIcon: ;
				int posYIcon = yStatus + 3;

				// Rows fill in one by one as state reaches 112, 113 and then 114, while all three
				// labels are always drawn.
				if (state >= 112)
				{
					drawStatBar(gfx, posXIcon, posYIcon, 5);
				}

				game.drawText(gfx, game.getText(221), posXIcon - (backImage.getWidth() >> 1) + (game.fontHeight >> 2), posYIcon + ((backImage.getHeight() >> 1) - game.fontHeight) - 1, 0, 16, 0, 0);

				posYIcon += (backImage.getHeight() >> 1) + 1;

				if (state >= 113)
				{
					drawStatBar(gfx, posXIcon, posYIcon, 6);
				}

				game.drawText(gfx, game.getText(222), posXIcon - (backImage.getWidth() >> 1) + (game.fontHeight >> 2), posYIcon + ((backImage.getHeight() >> 1) - game.fontHeight) - 1, 0, 16, 0, 0);

				posYIcon += (backImage.getHeight() >> 1) + 1;

				if (state >= 114)
				{
					drawStatBar(gfx, posXIcon, posYIcon, 7);
				}

				game.drawText(gfx, game.getText(223), posXIcon - (backImage.getWidth() >> 1) + (game.fontHeight >> 2), posYIcon + ((backImage.getHeight() >> 1) - game.fontHeight) - 1, 0, 16, 0, 0);
			}

			gfx.setClip(0, 0, width, height);

			if (game.gameMode != 10)
			{
				// The bottom bar is tiled from icon, or else filled flat with a 2-pixel strip
				// along its top edge.
				if (barHeight > 0)
				{
					if (icon != null)
					{
						for (int x = 0; x < width; x += icon.getWidth())
						{
							gfx.drawImage(icon, x, height - barHeight, Graphics.TOP|Graphics.LEFT);
						}
					}
					else
					{
						gfx.setColor(0x3E7588);
						gfx.fillRect(0, height - barHeight, width, barHeight);
						gfx.setColor(0x10101);
						gfx.fillRect(0, height - barHeight, width, 2);
					}

					String titleMessagePlayHud = "";

					// Modes 1 to 4, 7 and 8 show the canvas message; modes 5, 9 and 10 show the
					// bonus message at bonusCounter.
					if (mode == 0x04 || mode == 0x03 || mode == 0x01 || mode == 0x02 || mode == 0x07 || mode == 0x08)
					{
						titleMessagePlayHud = game.hudMessage;
					}
					else if (mode == 0x05 || mode == 0x09 || mode == 10)
					{
						titleMessagePlayHud = game.bonusMessages[bonusCounter];
					}

					game.drawText(gfx, titleMessagePlayHud, 5, height - barHeight + (game.lineHeight >> 2), 0, 4, 0, 0);
				}

				String detStr = "";

				if (state == 115 || state == 114 || active || state == 112)
				{
					if (state == 112)
					{
						// speedKmh is in tenths: 57 prints as "5.7 KM/H".
						int valTime = speedKmh;

						detStr = "" + (valTime / 10) + "." + (valTime % 10) + " KM/H";
					}
					else
					{
						int valDist = level;

						// level counts half metres: 7 prints as "3.5M", and 8 prints as "4.0M".
						detStr = "" + (valDist >> 1) + "." + (((valDist & 1) == 0) ? 0 : 5) + "M";
					}

					game.drawText(gfx, detStr, width - game.getTextWidth(detStr, 0, true) - 15, height - barHeight + (game.lineHeight >> 2), 0, 0, 0, 0);
				}

				if (active && mode != 0x01)
				{
					int textLine = 28;
					int detY = height - barHeight + textLine;
					detY -= 3;

					// allDone stays 1 only when every angle is ready; until then extremaIndex[1]
					// follows extremaIndex[0].
					int allDone = 1;

					for (int i = 0; i < angleReady.length; i++)
					{
						if (!angleReady[i])
						{
							allDone = 0;
						}
					}

					if (allDone == 0)
					{
						extremaIndex[1] = extremaIndex[0];
					}

					int digW = 0;
					int gapW = 0;

					if (digitFont != null)
					{
						digW = digitFont.getFrameWidth(0);
						// Five columns share the width with six equal gaps: width 240 and a
						// 30-pixel digit give gaps of (240 - 150) / 6 = 15, so column i starts at
						// 15 + 45i.
						gapW = (width - 5 * digW) / 6;
					}

					// Once grid passes 0x28 the columns show, and digitFont must then be set. A
					// ready column always shows; the others blink, on while (grid & 7) > 3, until
					// grid reaches 0x57, unless their index equals both extremaIndex[2] and
					// extremaIndex[3].
					if (game.grid > 0x28)
					{
						for (int i = 0; i < angles.length; i++)
						{
							if (angleReady[i] == true || (game.grid < 0x57 && (!(i == extremaIndex[2] && i == extremaIndex[3])) && ((game.grid & 0x07) > 0x03)))
							{
								digitFont.drawFrame(gfx, gapW+(digW+gapW)*i, detY, lapMarkers[i]);

								String angulo = "" + (angles[i] >> 1) + "." + (((angles[i] & 1) == 0) ? 0 : 5);

								if (angles[i] > 0)
								{
									game.drawText(gfx, angulo, gapW + (digW + gapW) * i + (digW - game.getTextWidth(angulo, 0, false) >> 1), detY + digitFont.getFrameHeight(0) + 2, 0, 0x10, 0, 0);
								}
							}
						}
					}

					// A bar lower than 56 grows by 56 and grid goes back to 0, which starts the
					// column timing over; after that barHeight stays at least 56 and this does not
					// run again.
					if (barHeight < 56)
					{
						barHeight += 56;
						game.grid = 0x00;
					}
				}
			}
		}

		// From here state selects the overlay: several states hand the whole overlay to
		// game.paintScreen, state 117 draws a result window, and the menu states draw a menu or
		// table.
		if (state == 110)
		{
			if (busy)
			{
				game.paintScreen(gfx);
			}
		}
		else if (state != 112 && state != 113)
		{
			if (state == 116)
			{
				if (busy || gotAward)
				{
					game.paintScreen(gfx);
				}
			}
			else
			{
				if (state == 117)
				{
					if (game.gameMode != 10)
					{
						int valo = 0;
						// The window's side margin is clamped between margin/4 and width/5: width
						// 240, boxWidth 180 and margin 20 give (240 - 180 - 40)/2 - 8 = 2, raised
						// to 5.
						valo = ((width - (game.boxWidth) - (game.margin << 1)) >> 1) - 8;
						valo = (valo < game.margin >> 2) ? game.margin >> 2 : valo;
						valo = (valo > width / 5) ? width / 5 : valo;

						String strWinMessage = game.getText(216);
						int centeredTextYPos = 0;
						String[] linesQQ = game.splitText(strWinMessage, width - game.margin, 16, 0);
						// Room for the wrapped message: one line height per line plus one spare.
						centeredTextYPos = (linesQQ.length * game.lineHeight) + (game.lineHeight);

						String sTitleScore = "";

						if (mode == 0x02)
						{
							sTitleScore = game.getText(20);
						}
						else if (mode == 0x03)
						{
							sTitleScore = game.getText(22);
						}
						else if (mode == 10)
						{
							sTitleScore = game.getText(138);
						}

						int yy = (height >> 1) - (game.lineHeight << 1) - centeredTextYPos - (game.lineHeight) - ((game.lineHeight) >> 1);

						game.drawWindow(gfx, valo, yy, width - (valo << 1), (game.lineHeight << 2) + centeredTextYPos + (game.lineHeight << 1));

						yy += game.lineHeight >> 1;

						game.drawText(gfx, sTitleScore, width - game.getTextWidth(sTitleScore, 0, true) >> 1, yy, 0, 0, 0, 0);

						yy += ((game.lineHeight) >> 1) + ((game.lineHeight) >> 2);

						for (int i = 0; i < linesQQ.length; i++)
						{
							// Spare space is split evenly around the lines: two lines with
							// lineHeight 20 and fontHeight 16 give (60 - 32) / 3 = 9, so the lines
							// sit at yy + 9 and yy + 34.
							game.drawText(gfx, linesQQ[i], width - game.getTextWidth(linesQQ[i], 0, false) >> 1, yy + (centeredTextYPos - (linesQQ.length * game.fontHeight)) / (linesQQ.length + 1) * (i + 1) + game.fontHeight * i, 0, 0x10, 0, 0);
						}

						game.paintOverlay(gfx);
					}
				}
				else
				{
					if (state != 171)
					{
						// States 127 and 170 draw game.menuTable, 125, 150 and 175 draw labelTable
						// as a menu, and 160 draws it as a table. With showBackground set, a copy
						// is drawn at height/4 first; the main one takes layoutPanel's result[0]
						// as y and result[1] as height.
						if (state == 125 || state == 127 || state == 150 || state == 160 || state == 170 || state == 175)
						{
							if (state != 127 && state != 170)
							{
								if (state != 125 && state != 150 && state != 175)
								{
									if (state == 160)
									{
										int[] listWindowPlaceholder = { 0, 1100, 0 };

										if (game.showBackground)
										{
											int hSpace = (height >> 1) + 0;
											game.drawTable(gfx, labelTable, game.margin >> 1, height >> 2, width - game.margin, hSpace, true, true, game.selectedItem, 4);
										}

										int[] result = layoutPanel(gfx, labelTable[0].length, game.menuOffset, false);

										game.drawTable(gfx, labelTable, game.margin >> 1, result[0], width - game.margin, result[1], true, true, game.selectedItem, 4);
									}
								}
								else
								{
									int[] listWindowPlaceholder = { 0, 1100, 0 };

									if (game.showBackground)
									{
										int hSpace = (height >> 1) + 0;
										game.drawMenu(gfx, labelTable, game.margin >> 1, height >> 2, width - game.margin, hSpace, true, game.selectedItem, 0, listWindowPlaceholder);
									}

									int[] result = layoutPanel(gfx, labelTable[0].length, game.menuOffset, false);

									game.drawMenu(gfx, labelTable, game.margin >> 1, result[0], width - game.margin, result[1], true, game.selectedItem, 0, listWindowPlaceholder);
								}
							}
							else
							{
								int[] menuCoordList = { 0, 1100, 0 };

								if (game.showBackground)
								{
									int hSpace = (height >> 1) + 0;
									game.drawMenu(gfx, game.menuTable, game.margin >> 1, height >> 2, width - game.margin, hSpace, true, game.selectedItem, 0, menuCoordList);
								}

								int[] result = layoutPanel(gfx, game.menuTable[0].length, game.menuOffset, false);

								game.drawMenu(gfx, game.menuTable, game.margin >> 1, result[0], width - game.margin, result[1], true, game.selectedItem, 0, menuCoordList);
							}
						}
						else if (state != 126 && state != 128 && state != 151 && state != 161 && state != 173 && state != 176)
						{
							if (state == 121 || state == 122 || state == 123)
							{
								game.paintScreen(gfx);
							}
						}
						else if (!game.loading)
						{
							// The second group of states is drawn only when not loading. With
							// autoPlay, the alert is raised once, guarded by alertShown, and the
							// canvas paints the screen.
							if (autoPlay)
							{
								if (!game.alertShown)
								{
									game.showAlert(game.getText(197), game.getText(151), "ICON8");
								}

								game.paintScreen(gfx);
							}
							else
							{
								if (state != 126 && state != 128 && state != 151 && state != 173 && state != 176)
								{
									// State 161 uses the canvas's selected item and style 4, at
									// full screen width.
									if (state == 161)
									{
										if (game.showBackground)
										{
											int hSpace = (height >> 1) + 0;

											game.drawTable(gfx, labelTable, 0, height >> 2, width, hSpace, true, true, game.selectedItem, 0x04);
										}

										int[] result = layoutPanel(gfx, labelTable[0].length, game.menuOffset, true);

										game.drawTable(gfx, labelTable, 0, result[0], width, result[1], true, true, game.selectedItem, 4);
									}
								}
								else
								{
									// The remaining states in this group highlight the row given
									// by attempts and use style 1.
									if (game.showBackground)
									{
										int hSpace = (height >> 1) + 0;

										game.drawTable(gfx, labelTable, 0, height >> 2, width, hSpace, true, true, attempts, 1);
									}

									int[] result = layoutPanel(gfx, labelTable[0].length, game.menuOffset, true);

									game.drawTable(gfx, labelTable, 0, result[0], width, result[1], true, true, attempts, 1);
								}
							}
						}
						else
						{
							// While loading, the canvas paints the screen instead of the table.
							game.paintScreen(gfx);
						}
					}
					else
					{
						game.paintScreen(gfx);
					}
				}
			}
		}

		if (mode == 0x01)
		{
			// The mode 1 hint is drawn last, so it sits on top at the bottom-left, on the line the
			// status panel left free.
			game.drawText(gfx, game.getText(211), (game.lineHeight >> 1), height - (game.lineHeight) - 2, 0, 4, 0, 0);

		}
	}

	/**
	 * Writes three particles starting at paletteIndex, wrapping at particleCount, so once the ring
	 * is full the oldest slots are overwritten. All three start at the given point, and the speeds
	 * are base values that get a random extra amount away from zero.
	 */
	private void emitParticles(int particleX, int particleY, int particleSpeedX, int particleSpeedY)
	{
		//cores possíveis
		int answer1 = answers[0];
		int answer2 = answers[1];
		int answer3 = answers[2];
		int answer4 = answers[3];

		int qty = 3;

		while (qty-- > 0)
		{
			//escolhe uma cor aleatória
			int randomValue;

			// Each colour in answers gets one quarter of the 0 to 255 range, so all four are
			// equally likely.
			if ((randomValue = game.random(256)) < 64)
			{
				this.checkpoints2[paletteIndex] = answer1;
			}
			else
			{
				if (randomValue < 128)
				{
					this.checkpoints2[paletteIndex] = answer2;
				}
				else
				{
					if (randomValue < 192)
					{
						this.checkpoints2[paletteIndex] = answer3;
					}
					else
					{
						this.checkpoints2[paletteIndex] = answer4;
					}
				}
			}

			//posição x
			this.particleX[paletteIndex] = particleX;

			//posição y
			this.particleY[paletteIndex] = particleY;

			//velocidade x
			int randomParticleVelXAux = game.random(particleSpeedX);

			// The random part is added to a positive speed and subtracted from any other, so it
			// always moves the value away from zero: a base of 8 plus 3 gives 11.
			int randomParticleVelX = (particleSpeedX > 0) ? particleSpeedX + randomParticleVelXAux : particleSpeedX - randomParticleVelXAux;

			// An arithmetic shift by 2 divides by four, rounding toward negative infinity: 11
			// gives 2 and -11 gives -3.
			particleVelX[paletteIndex] = randomParticleVelX >> 2;

			//velocidade y
			int randomParticleVelYAux = game.random(particleSpeedY);
			int randomParticleVelY = (particleSpeedY > 0) ? particleSpeedY + randomParticleVelYAux : particleSpeedY - randomParticleVelYAux;

			// The vertical speed is halved and stored in colCounts.
			colCounts[paletteIndex] = randomParticleVelY >> 1;

			//tempo de vida
			particleLife[paletteIndex] = 0x05 + game.random(0x0A);

			//próxima partícula
			paletteIndex++;

			// Wraps the slot index so it stays inside the particle arrays.
			if (paletteIndex >= particleCount)
			{
				paletteIndex = 0;
			}
		}
	}

	/**
	 * Compared with fixed values from 110 to 176 to pick which world effects, HUD parts and
	 * overlays paint draws.
	 */
	public int state;

	/**
	 * Screen size in pixels, used for every full-screen clip, for culling and for centring.
	 */
	private int width;
	private int height;

	/**
	 * Picks the title lines, the bottom-bar message and the mode 1 layout changes.
	 */
	private int mode;

	private boolean buttonHeld[] = {false,false};
	/**
	 * [0] is shown divided by 20 as a counter, and [1] is how far the header icon is slid up.
	 */
	private int buttonOffsets[] = {0,0};

	/**
	 * [1] picks the groupImage frame and [2] is the speed in tenths shown with it.
	 */
	private int            layerSpeed[] =
	{ 0x00, 0x00, 0x00, 0x00 };

	/**
	 * [1] turns on drawing of emitted particles, and [4] and [5] turn on the stat bars in states
	 * 112 and 113.
	 */
	private boolean buttonHeld2[] =
	{ false, false, false, false, false, false };

	private int speedKmh;

	private int bar1Value = 0;

	/**
	 * Distance in half metres; it also sets when the path icons start bobbing.
	 */
	private int level;

	private boolean active = false;

	/**
	 * Per-column values in half units, printed as n/2 with ".0" or ".5".
	 */
	private int[] angles =
	{ 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Frame indices passed to digitFont, one for each column.
	 */
	private byte[] lapMarkers =
	{ 0x00, 0x00, 0x00, 0x00, 0x00 };

	private boolean[] angleReady =
	{ false, false, false, false, false };

	/**
	 * [0] is copied to [1] until every angle is ready; a column whose index equals both [2] and
	 * [3] does not blink.
	 */
	private int[] extremaIndex =
	{ 0, 0, 0, 0 };

	/**
	 * Used as the highlighted row in the tables of the second menu group.
	 */
	private int attempts;

	private boolean busy;

	private boolean finished;

	private boolean autoPlay;

	private boolean active2;

	private boolean gotAward;

	private int maxDistance;

	/// posição do player
	private int[] playerPos =
	{ 0, 0 };

	private int xScroll;

	/**
	 * Rows of {cloud image index, world x, world y}, sorted by x for the early-exit scan in paint.
	 */
	private short[][] markers;

	/// primeira nuvem visível
	private int cursor2;

	/**
	 * Camera scroll, subtracted at full, scaled and 134% rates by the different layers.
	 */
	private int[] offsets =
	{ 0x00, 0x00 };

	private int[] bias =
	{ 0x00, 0x00 };

	private short[] cameraSway =
	{ 0x00, 0x00, 0x00 };

	private int delay;

	/**
	 * Terrain points as {x, y} rows, which paint interpolates between to place the effect.
	 */
	private short[][] cacheTable;

	/**
	 * Only [0] is read here, as the starting value of delay for the effect animation.
	 */
	private int[] checkpoints =
	{ 0x0000, 0x0000, 0x0000, 0x0000 };

	private boolean flagSet;

	/**
	 * [0] and [3] are the world x and y of the point the cloud marker is drawn at.
	 */
	private int[] anchors =
	{ 0, 0, 0, 0, 0 };

	/**
	 * Height of the bottom HUD bar; 0 hides it, and paint raises it by 56 when a lower value is
	 * set while active.
	 */
	private int barHeight;

	/**
	 * How far the speed panel has slid up; 35 and above switches to the km/h readout.
	 */
	private int hudOffset;

	private short[][] bumpers;

	private Image backgroundImage;

	private int[][] grid;

	private Image markerImage;

	private boolean ready;

	private int[][] particles;

	/**
	 * Six-frame vertical strips; [0] is also used for the two extra figures beside each path icon.
	 */
	private Image[] iconImages;

	/**
	 * Rows of {icon index, world x, world y}; a negative index hides the row.
	 */
	private int[][] pathSegments;

	/**
	 * Bob counters indexed by icon index, so the array must be longer than the largest index used
	 * in pathSegments.
	 */
	private int[] jitter;

	private int labelOffset;

	private Image[] buttonImages;

	/**
	 * Rows of {button image index, x, y} for the near layer drawn at 134% scroll.
	 */
	private short[][] flagSlots;

	private Image[] bannerImages;

	private short[][] bannerSlots;

	private Image[] effectImages;

	private Image cursorImage;

	private int[] labelPos =
	{ 0x00, 0x00 };

	private boolean flagHit;

	private boolean flagC;

	private int bonusCounter;

	private int classIndex;

	private int modelIndex;

	private Image farBackgroundPlano;
	private Image footerImage;

	private Image[] cloudImages;

	private Image headerImage;

	private Image groupImage;

	private Image backImage;

	private Image bars2Image;

	private Image icon;

	private String[][] labelTable;

	private ArrowSprite digitFont;

	private ArrowSprite plPicker;

	private ArrowSprite plsPicker;

	/**
	 * Index into the userfrm and usercln tables; those tables are read only while it is in range.
	 */
	private int frame;

	/**
	 * Body frame drawn last, so the next paint can ease from it.
	 */
	private int iconNumberInc;

	/**
	 * Frame of the second sprite drawn last, kept for the same easing.
	 */
	private int countD;

	/**
	 * The four colours emitParticles picks from.
	 */
	private int[] answers =
	{ 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Next ring slot emitParticles writes.
	 */
	private int paletteIndex;

	/**
	 * Size of the particle ring; every per-particle array must be at least this long.
	 */
	private int particleCount;

	/**
	 * Colour of each particle slot, set by emitParticles and read by paint.
	 */
	private int[] checkpoints2;

	private int[] particleX;

	private int[] particleY;

	private int[] particleVelX;

	private int[] colCounts;

	private int[] particleLife;

}

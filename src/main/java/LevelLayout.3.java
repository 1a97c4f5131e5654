/**
 * Moves a rider along a terrain polyline and shapes the jump curve that follows it. The polyline
 * is cacheTable, whose rows are read as x, y and a terrain type. moveRider steps playerPos along
 * that polyline once per call, using findSegment, getTerrainType and approximateSqrt, and it
 * updates the camera lag and particles. resetControlPoints copies the terrain up to checkpoints[0]
 * into cellData and has updateCurvePoints append four curve points; adjustControlPoints and
 * reduceControlPoints then reshape those points and rebuild them. updateJump and resetAngles score
 * the jump and roll the angle values, using game statistics and random numbers.
 */
public final class LevelLayout
{
	private GameCanvas game;
	public int state; //Stanje igre
	private int width; //Sirina displeja
    private int mode; //Tekuci mod
    private boolean[] buttonHeld = new boolean[] {false, false};
	private boolean[] buttonHeld2 = new boolean[] {false, false, false, false, false, false};

	private int[] barLevels = new int[] {0,0,0,0,0};
	private int bar1Value = 0;
	private int bar3Value = 0;
    private boolean canUpgrade;
    private int jumpSpeed;
	private int cursor;
    private  int distance;
	private boolean active = false;
	private int[] angles = {0,0,0,0,0};
	private boolean[] angleReady = {false,false,false,false,false};
	private int[] extremaIndex = {0,0,0,0}; //[2] indeks maksimuma, [3] indeks minimuma
	private boolean active2;
    private boolean gotAward;
    private boolean gotBest;
    private int level;
    private int currentSpeed;
    private  int[] playerPos = {0,0}; //Koordinate igraca
    private  int horizontalSpeed;
    private int curveOffset;
    private int[] offsets = {0,0};
    /**
     * Only the first two entries are used here; during state 110 each is clamped so it is never
     * above 0 after a step.
     */
    private short[] cameraSway = {0,0,0};
    private int delay;
    /**
     * Rows are read as x, y and terrain type; interpolation divides by the x gap between
     * consecutive rows, so x is expected to increase along the table.
     */
    private short[][] cacheTable; //Sve tacke pojedine u tabeli
    /**
     * Entry 0 is used as a row index into cacheTable and cellData, while entries 1 and 2 are
     * compared with the terrain type column.
     */
    private int[] checkpoints = {0,0,0,0}; //Indexi specijalnih tacaka
    /**
     * Entries 0 and 1 are coordinates; entry 2 is used as a row index into cacheTable.
     */
    private int[] anchors = {0,0,0,0,0};
	private int[][] controlPoints = {{0,0},{0,0},{0,0},{0,0}}; //Tacke nakrivljenosti curve-a
    /**
     * Default control point values; adjustControlPoints keeps each value below three halves of its
     * entry here.
     */
    private static final int [][] BASE_SIZES = new int[][] {{2 ,2}, {5,1}, {30,20}, {100, 100}};
    private int[] deltas = {0,0,0};
    /**
     * Holds terrain rows 0 to checkpoints[0] plus four curve points, so it needs at least
     * checkpoints[0]+5 rows.
     */
    private int[][] cellData;
    private int bonusCounter;
    private  int[] bonusCounts = {0,0,0};
    private int progress;
    private  int spawnChance;
	private int particleCount;
    private int[] particleX;
    private int[] particleY;
    private int[] particleVelX;
    private int[] colCounts;
    private int[] particleLife; //Zivot
    
    
    /**
     * Computes a new position (pad2, pad) for one step, applies the speed and takeoff rules, then
     * commits the position, camera offsets and particles in that order.
     */
    private void moveRider()
    {
    	int segment = findSegment(false);
		delay = getTerrainType(false);
		int pad = 0;
		int pad2 = 0;
		// next position along the terrain
    	if(horizontalSpeed > 0)
    	{	
    		// Advances y by horizontalSpeed along the direction to the next vertex;
    		// approximateSqrt never returns 0, so this division always has a non-zero divisor.
    		pad = horizontalSpeed * (cacheTable[segment+1][1]-playerPos[1])/approximateSqrt((cacheTable[segment+1][1]-playerPos[1])*(cacheTable[segment+1][1]-playerPos[1])+(cacheTable[segment+1][0]-playerPos[0])*(cacheTable[segment+1][0]-playerPos[0]))+playerPos[1];
	    	if(cacheTable[segment+1][1]-playerPos[1]!=0)
	    		pad2 = (pad-cacheTable[segment+1][1]) * (cacheTable[segment+1][0]-playerPos[0])/(cacheTable[segment+1][1]-playerPos[1])+cacheTable[segment+1][0];
	    	else
	    		pad2 = playerPos[0] + horizontalSpeed;
	    		
	    	// When the step overshoots the next vertex and another vertex exists, y is taken from
	    	// the following segment instead.
	    	if(pad2 > cacheTable[segment+1][0] && segment+2<cacheTable.length)
	    		pad = (cacheTable[segment+2][1]-cacheTable[segment+1][1]) * (pad2-cacheTable[segment+1][0])/(cacheTable[segment+2][0]-cacheTable[segment+1][0])+cacheTable[segment+1][1];
	    	// Integer rounding can leave x unchanged; the step is then forced forward by
	    	// horizontalSpeed and y is interpolated on the current segment.
	    	if(pad2 == playerPos[0])
	    	{
	    		pad2 += horizontalSpeed;
	    		pad = cacheTable[segment][1] + (pad2-cacheTable[segment][0]) * (cacheTable[segment+1][1]-cacheTable[segment][1])/(cacheTable[segment+1][0]-cacheTable[segment][0]);
	    	}
	    	int groundY = (pad2-cacheTable[segment][0]) * (cacheTable[segment+1][1]-cacheTable[segment][1])/(cacheTable[segment+1][0]-cacheTable[segment][0]) + cacheTable[segment][1];
	    	
	    	// y is never left below the current segment's line at the new x.
	    	if(groundY-pad>0)
	    		pad = groundY;
    	}
    	else
    	{
    		pad2 = playerPos[0];
    		pad =  playerPos[1];
    	}
    	// From the segment ending at checkpoints[0] onward in state 110, the rider moves
    	// horizontally only.
    	if(segment+1 >= checkpoints[0] && state == 110)
    	{
    		pad2 = playerPos[0]+horizontalSpeed;
    		pad =    playerPos[1];
    	}
    	if(playerPos[0] <= cacheTable[checkpoints[0]][0])
    	{
    		// Speed ramps linearly from 3 at x 0 to 18 at the checkpoint, e.g. checkpoint x 300
    		// and x 150 give 3+7 = 10.
    		horizontalSpeed = (3+(playerPos[0])*15/cacheTable[checkpoints[0]][0]);
    	}
		if(delay == checkpoints[1] || (delay==checkpoints[2] && horizontalSpeed >=  5 && state == 115))
    	{
			// 0 doubles as "not found", so a match in row 0 is overwritten by a later match.
			int pleaseX=0, pleazeX = 0;

			for(int p=0; p<cacheTable.length; p++)
			{
				if(pleaseX==0 && cacheTable[p][2]==checkpoints[1])
					pleaseX = p;
				if(pleazeX==0 && cacheTable[p][2]==checkpoints[2])
					pleazeX = p;
				
			}
			// Speed falls from 18 at the first checkpoints[1] row to 0 at the middle of the first
			// checkpoints[2] segment, e.g. start 1000, segment 1400–1600 (mid 1500), x 1250 gives
			// 18-9 = 9.
			horizontalSpeed = 18-(playerPos[0]-cacheTable[pleaseX][0])*18/(cacheTable[pleazeX+1][0]-((cacheTable[pleazeX+1][0]-cacheTable[pleazeX][0])>>1)-cacheTable[pleaseX][0]);
    	}
    	if(segment+1==checkpoints[0] && pad2>cacheTable[checkpoints[0]][0])
        	pad=(playerPos[1]);
    	// Takeoff: once past the checkpoint in state 110, or when bar1Value exceeds 98, the bar
    	// and button are cleared before the next action or state is chosen.
    	if((segment+1 == checkpoints [0] || segment == checkpoints [0] || bar1Value > 98) && pad2> cacheTable[checkpoints[0]][0] && state == 110)
    	{
    		bonusCounts[0] = 98;
    		pad = (playerPos[1]);
    		bar1Value=0;
    		buttonHeld2[2]=false;

    		if(mode == 1)
    			chooseAction(0);
    		else
    			enterState(112);
    	}
 		delay = getTerrainType(false);
    	if(state == 110)
    	{
    		// The first frames count progress up to 3; after that the terrain type sets it.
    		if(progress <= 2)
    			++progress;
    		else if(progress <= 16)
    		{
    			switch(delay)
    			{
	    			case 1:
	    				progress=4;
	    				break;
	    			case 0:
	    				progress=3;
	    				break;
	    			case 2:
	    				progress=5;
	    				break;
	    			case 3:
	    				progress=5;
	    				int dire = (cacheTable[findSegment(false)+1][0]-cacheTable[findSegment(false)][0]);
	    				int progressDistance;
	    				// Counts how many of the six points at fifths of the segment the rider has
	    				// passed, e.g. width 200, 90 past start: 0, 40 and 80 passed, giving 3 and
	    				// progress 8.
	    				for(progressDistance=0; progressDistance<6&&playerPos[0]>cacheTable[findSegment(false)][0]+(dire/5*progressDistance); progressDistance++){}
	    				progress+=progressDistance;

	    				if(progress> 10)
	    					progress = 10;
	    				break;
	    			case 9:
	    			case 8:
	    				progress =11;
	    				int power = 0;
	    				// For type 9 the count starts at the previous vertex; for both 8 and 9 it
	    				// runs up to the checkpoints[0] vertex.
	    				short startX = delay==9 ? cacheTable[findSegment(false)-1][0] : cacheTable[findSegment(false)][0];
    					dire = cacheTable[checkpoints[0]][0]-startX;
    					for(power=0; power<6 && playerPos[0]>startX+(dire/5*power); power++){}
    						progress+=power;
	    				if(progress> 15)
	    					progress =15;
	    				break;
    			}
    		}
    	}
    	if(state == 110 && pad2 > 0)
    	{
    		// Below speed 6 the camera lags by a (6-speed)/6 share of the step, e.g. speed 3 and
    		// dx 4 subtract 2; at higher speed a negative lag recovers by a quarter of the step.
    		if(horizontalSpeed < 6)
    		{
    			cameraSway[0]-=(pad2-playerPos[0])*(6-horizontalSpeed)/6;
    			cameraSway[1]-=(pad-playerPos[1])*(6-horizontalSpeed)/6;
    		}
    		else if(cameraSway[0]< 0 || cameraSway[1]<0)
			{
    			if(cameraSway[0]<0)
    				cameraSway[0]+=(pad2-playerPos[0])>>2;
    			if(cameraSway[1]<0)
    				cameraSway[1]+=(pad-playerPos[1])>>2;
			}
    		
    		if(cameraSway[0]>0)
    			cameraSway[0]=0;
    		if(cameraSway[1]>0)
    			cameraSway[1]=0;
    	}
         // The accumulated offsets must take the movement before playerPos is overwritten, since
         // they use the old position.
         offsets[0]+=(pad2-playerPos[0]);
         offsets[1]+=(pad-playerPos[1]);
    	 playerPos[0] = pad2;
    	 playerPos[1] = pad;
    	 curveOffset = getCurveOffset();
    	 //Snap back onto the terrain when drifting too far from it
    	 if((state==113||state==114||state==115)&&(curveOffset > 3 || curveOffset < -3))
    	 {
    		 playerPos[1]+=curveOffset;
    		 offsets[1]+=curveOffset;
    	 }
    	 //Spawn particles behind the player
    	 int exhaustY = (((playerPos[0]-17-cacheTable[segment][0])*(cacheTable[segment+1][1]-cacheTable[segment][1]))/(cacheTable[segment+1][0]-cacheTable[segment][0])+cacheTable[segment][1]);
    	 
    	 if(state == 114)
    	 {
    		 if(horizontalSpeed > 9)
    		 emitParticles(playerPos[0]+17, exhaustY+14, -13+(horizontalSpeed>>1), -4);
    	 }
    	 else if(state >= 112 && delay < checkpoints[2])
    	 {
    		 emitParticles(playerPos[0]-17, exhaustY, -13, -4);
    		 if(spawnChance == 30)
   	  			emitParticles(playerPos[0]-17, exhaustY+14, -13, 1);
    	 }
    	 //Update live particles
          for(int p = 0; p < particleCount; p++)
          {
        	  if(particleLife[p]>0)
            {

                  particleX[p] = particleX[p] + particleVelX[p];

                  // colCounts serves as the per-step y velocity; a particle's position and life
                  // change only while its life is positive.
                  particleY[p] = particleY[p] + colCounts[p];

                  particleLife[p] = particleLife[p] - 1;
            }

           }
    }

    /**
     * Returns the last index whose x interval [x_i, x_i+1) holds the rider's x, searching cellData
     * when mainloop is true and cacheTable otherwise; it returns 0 when no interval matches.
     */
    private int findSegment(boolean mainloop)
    {
    	int segment = 0;
    	if(mainloop)
        {
    		for(int i=0; i<cellData.length-1; i++) //Cuvamo ulaz koji je trenutni
        	{
        		if (playerPos[0]>=cellData[i][0] &&
        				 playerPos[0]<cellData[i+1][0])
        		{
        			segment = i;
        		}
        	}
    		return segment;
        }
    	else
    	{
    		for(int i=0; i<cacheTable.length-1; i++) //Cuvamo ulaz koji je trenutni
        	{
        		if (playerPos[0]>=cacheTable[i][0] &&
        				 playerPos[0]<cacheTable[i+1][0])
        		{
        			segment = i;
        		}
        	}
        } 
    	return segment;
    }

        /**
         * The argument is ignored; the type comes from the start vertex of the cacheTable segment
         * under the rider.
         */
        private int getTerrainType(boolean mainloop)
    {
    	int segment = findSegment(false);
    	
    	return cacheTable[segment][2];
    }

    /**
     * Same search as findSegment(false), but for any x; it returns 0 when no interval holds pos.
     */
    private int findSegmentAt(int pos)
    {

    	int offset=0;

    	for(int i=0; i<cacheTable.length-1; i++)
    	{

    		if(pos>=cacheTable[i][0] &&
    		pos<cacheTable[i+1][0])
    		{

    			offset = i;
    		}
    	}
    	return offset;
    }

        /**
         * Interpolates terrain y at the rider's x and returns it minus the rider's y, so 0 means
         * the rider is on the line.
         */
        private int getCurveOffset()
    {
    	int dflag = findSegmentAt(playerPos[0]);
    	int slope = (playerPos[0]-cacheTable[dflag][0])*(cacheTable[dflag+1][1] -
    	(cacheTable[dflag][1]))/(cacheTable[dflag+1][0]-cacheTable[dflag][0]);
    	
    	return cacheTable[dflag][1]+slope-playerPos[1];
    }
        
    /**
     * Newton iteration on 4*inp starting at half of that, stopped when two estimates differ by at
     * most 1, e.g. 100 gives 400, 200, 101, 52, 29, 21, 20 and returns 10; results under 1 become
     * 1.
     */
    private int approximateSqrt(int inp)
    {
    	if(inp<0) inp=abs(inp);
    	
        int c=inp<<2;
        int x=c>>1;
        int y=0;
        
        while(true)
        {
             if(abs(x-y)>1) //Razlika izmedju stare i nove aproksimacije
             {
                  y=x; //Sada stavljamo staru u svoj odgovarajuci red
                  x=(x+(c/x))>>1;
                  continue;
             }
             break;
        }
        
        if((x>>2)==0)
        {
             return 1;
        }
        return x>>1;
   	}
    
    private static int abs(int a)
    {
    	if(a<0)
    		return -a;
    		return a;
   	}

    /**
     * Must run before updateCurvePoints because it fills cellData up to checkpoints[0] and the
     * deltas that the curve uses.
     */
    private void resetControlPoints()
    {
    	  //Resetujemo tacke nakrivljenosti
    		
    	  controlPoints[0][0]=BASE_SIZES[0][0]; 
          controlPoints[1][0]=BASE_SIZES[1][0]; 
          controlPoints[2][0]=BASE_SIZES[2][0];
          controlPoints[3][0]=BASE_SIZES[3][0];
          controlPoints[0][1]=BASE_SIZES[0][1];
          controlPoints[1][1]=BASE_SIZES[1][1];
          controlPoints[2][1]=BASE_SIZES[2][1];
          controlPoints[3][1]=BASE_SIZES[3][1];
          
          for(int i=0; i<=checkpoints[0]; i++)
          {
        	  if(i==checkpoints[0])
        	  {
        		  cellData[i][0]=playerPos[0]; //resetujemo ga sa kurentnot tackom
        		  cellData[i][1]=playerPos[1];
        	  }
    		  else //Za sve ostale kopiramo tacke iz tabele
    		  {
    			  cellData[i][0]=cacheTable[i][0];
    			  cellData[i][1]=cacheTable[i][1];
    		  }
    	  }
          
		    // Anchor position relative to the takeoff vertex, plus how far the rider is short of
		    // that vertex.
		    deltas[0] = anchors[0]-cacheTable[checkpoints[0]][0];
		    deltas[1] = anchors[1]-cacheTable[checkpoints[0]][1];
		    deltas[2] = cacheTable[checkpoints[0]][0]-playerPos[0];

        // Speed excess over level, in percent, divided by 45, e.g. currentSpeed 115 and level 100
        // give 1500/15/3 = 33; level must not be 0.
        int pad2 = 100*(100*currentSpeed/level-100)/15/3;
        // Scales by a statistic minus 85 plus a random 0–3, e.g. stats[3] 100 and random 2 give
        // 14, then 33*14/104 = 4, so pad is 104.
        int pad = 100+pad2*((mode==3 ? game.stats[3]+8+(game.nextRandom(4131)&3)-85 :
	              ((mode==9 || mode==10) ? game.bonusStats[bonusCounter]-3+(game.nextRandom(4131)&3)-85 : 
	            		  game.stats[3]-3+(game.nextRandom(4131)&3)-85)))/104;

        // With pad 104 these become 31, 20 and 104.
        controlPoints[2][0] = BASE_SIZES[2][0]*pad/100;
        controlPoints[2][1] = BASE_SIZES[2][1]*pad/100;
        controlPoints[3][0] = BASE_SIZES[3][0]*pad/100;
        
        updateCurvePoints(true);
    }
    
    /**
     * Writes cellData rows checkpoints[0]+1 to +4 from controlPoints and deltas; any exception
     * stops the writing and keeps the rows already written.
     */
    private void updateCurvePoints(boolean jump)
    {
    	try
    	{
    		int a = (playerPos[0]<cacheTable[checkpoints[0]][0]?playerPos[0]:cacheTable[checkpoints[0]][0]);
    		int zena;
    		// The first offset is at least 56; on displays narrower than 240 the cap width/4-5 is
    		// applied afterwards and wins, e.g. width 176 gives 39.
    		if((zena=controlPoints[0][0]*deltas[0]/100)<56)
    			zena =56;
    		if(width<240)
    			if(zena>(width>>2)-5)
    			zena=(width>>2)-5;
    		
    	
        cellData[checkpoints[0]+1][0] = a + zena;
        cellData[checkpoints[0]+1][1] = cacheTable[checkpoints[0]][1] - (zena*3>>2);
        cellData[checkpoints[0]+2][0] = cellData[checkpoints[0]+1][0] + controlPoints[1][0]*deltas[0]/100;
        cellData[checkpoints[0]+2][1] = cellData[checkpoints[0]+1][1] + controlPoints[1][1]*deltas[1]/100;
        cellData[checkpoints[0]+3][0] = cellData[checkpoints[0]+2][0] + controlPoints[2][0]*deltas[0]/100;
        cellData[checkpoints[0]+3][1] = cellData[checkpoints[0]][1] + controlPoints[2][1]*deltas[1]/100;
        // Unlike the other points, this x is absolute: a percentage of anchors[0], pulled back by
        // half of deltas[2].
        cellData[checkpoints[0]+4][0] = controlPoints[3][0]*anchors[0]/100 - (deltas[2]>>1);
  		int ufc =findSegmentAt(cellData[checkpoints[0]+4][0]);
  		
        // For a jump, y lies on the line through cacheTable rows anchors[2]-1 and anchors[2];
        // otherwise it comes from the terrain segment under that x.
        if(jump==true)
        	cellData[checkpoints[0]+4][1] = ((cacheTable[anchors[2]-1][1]) -
         cacheTable[anchors[2]][1]) * (cellData[checkpoints[0]+4][0] -
		 cacheTable[anchors[2]][0])/(cacheTable[anchors[2]-1][0] -
		 cacheTable[anchors[2]][0]) + cacheTable[anchors[2]][1];
        else 
        	cellData[checkpoints[0]+4][1] = (cacheTable[ufc+1][1]-cacheTable[ufc][1])*(cellData[checkpoints[0]+4][0]-cacheTable[ufc][0])/(cacheTable[ufc+1][0]-cacheTable[ufc][0])+ cacheTable[ufc][1];
    	}
    	catch(Exception e)
    	{
    		;
    	}
    }
    
    /**
     * Shifts the curve points not yet passed and rebuilds the curve; point i takes x/(4-i), so
     * point 3 gets the full x and point 0 a quarter of it.
     */
    private void adjustControlPoints(int x, int y)
    {
    	int v;
    	//Adjusting the control points
    	if((v = findSegment(true)-checkpoints[0]) <1)
    	v=1;

    	for(int i=v-1; i<4; i++)
    	{
    		// Values must stay strictly between 0 and three halves of the base, or they are set to
    		// 1 or to that limit; for point 1's y the limit is 1, so it always ends at 1.
    		if(controlPoints[i][0]+(x/(4-i))>0&&controlPoints[i][0]+(x/(4-i))<(3*BASE_SIZES[i][0])>>1)
    			controlPoints[i][0]+=(x/(4-i));
    		else
    		{
    			if(controlPoints[i][0]+(x/(4-i))<=0)
    				controlPoints[i][0] = 1;
    			else
    				controlPoints[i][0] = (3*BASE_SIZES[i][0])>>1;
    		}
    		if(controlPoints[i][1]+(y/(4-i))>0&&controlPoints[i][1]+(y/(4-i))<(3*BASE_SIZES[i][1])>>1)
    				controlPoints[i][1]+=(y/(4-i));
    		else
    		{
    			if(controlPoints[i][1]+(y/(4-i))<=0)
    				controlPoints[i][1] = 1;
    			else
    				controlPoints[i][1] = (3*BASE_SIZES[i][1])>>1;
    		}
    	}
    	updateCurvePoints(false);
    }

    /**
     * Subtracts half the input from point 2 and all of it from point 3, with no clamping, then
     * rebuilds the curve.
     */
    private void reduceControlPoints(int x, int y)
    {
    	controlPoints[2][0] -=  (x>>1);
        controlPoints[2][1] -=  (y>>1);
        controlPoints[3][0] -= x;
        controlPoints[3][1] -= y;
        updateCurvePoints(false);
    }

    private void updateJump()
    {
    	int disC =  (anchors[0]-(cacheTable[checkpoints[0]][0])); //Planirani vektor skoka
        int disC2 = (playerPos[0]-anchors[0]); //Kolko smo preleteli
        int a = level<<1; 
        // Distance scales with the flight past the planned span, e.g. level 50, span 400 and 100
        // past the anchor give 100+25 = 125; reaching the anchor gives exactly 2*level.
        distance = a+(a*disC2)/disC;
        if(active2&&(distance> (level<<1)&&distance>game.bestDistances[game.currentTrack]))
   	     {
        	gotAward=true;
        	// gotBest is tested against the previous best, so this check has to come before the
        	// record is overwritten.
        	if(distance > (game.trackRecords[game.currentTrack][1]<<1) && game.bestDistances[game.currentTrack] < game.trackRecords[game.currentTrack][1]<<1)
			{
				gotBest = true;
			}
			game.bestDistances[game.currentTrack] = (short)distance; //Novi rekord
   	     }
    }

    /**
     * Rolls five angles in 0–40 around a base reduced by the bar ratio, state and upgrade flag,
     * then records where the lowest and highest angles are.
     */
    private void resetAngles()
    {
    	
    	  active = true;
          int a=40;
          int pad = barLevels[3];
          
          if(pad!=0)
         	 a= 40-((((barLevels[4]*10)/pad)<<1));
          	
      	if(state== 114)
  		  a-=(18+(game.nextRandom(454)&1));
   	  else if(!canUpgrade)
   	  	a-=(2+(game.nextRandom(234)&3));
      	
          
          a-=(game.nextRandom(1431)&1);
          
          for(int i = 0; i<angles.length; i++)
      	  {
          	angles[i] = a-2+(game.nextRandom(i*3+431)&3);
          	
          	if(angles[i]>40)
          		angles[i]=40;
          	else if(angles[i]<0)
          		angles[i]=0;
      	  }

      	  int smallBird = 100;
      	  int bigBird = 0;
      	  for(int i = 0; i<angles.length; i++)
      	  {
      		  if(angles[i]<smallBird)
      			  smallBird = angles[i];
      		  if(angles[i]>bigBird)
      			  bigBird = angles[i];
      	  }
      	  

      	  for(int i = 0; i<angles.length; i++)
      	  {
      		  // Setting the sentinel to 100 stops later ties from matching, so the first
      		  // occurrence is kept; when all angles are equal only extremaIndex[3] is set.
      		  if(angles[i]==smallBird)
      		  {
      			  extremaIndex[3] = i;
      			  smallBird = 100;
      		  }
      		  else if(angles[i]==bigBird)
      		  {
      			  extremaIndex[2] = i;
      			  bigBird = 100;
      		  }
      	  }
      	  
      	  for(int i = 0; i<angleReady.length; i++)
      		  angleReady[i] = true;
    }

    /**
     * Maps a level to a falling score: 1 gives 80, 2 gives 60, 3–5 give 50 to 40, 6–7 give 36 and
     * 32, 8–9 give 29 and 26, 10–14 give 24 to 16, 15 and above give 30-level, and level 0 or less
     * stays 100.
     */
    private static int getDifficultyScore(int level) {
      int difficulty=100;
      switch (level)
      {	 
      	case  1:case 2:
      		difficulty=100- (level*20);
      	break;
      	case 3:
      	case 4:
      	case 5:
      		difficulty= (50- ((level-3)*5));
      	break;
      	case 6: 
      	case 7:
      		difficulty= 36- ((level-6)<<2);
      	break;
      	case 8:
      	case 9:
      		difficulty = 29-(3*(level-8));
      	break;
      	case 10:
      	case 11: 
      	case 12:
      	case 13:
      	case 14:
      		difficulty= 24-(2*(level-10));
      	break;
      	default:
      		if(level>0)
      		{
      			difficulty=15-(level-15);
      		}
      }
     
      return difficulty;
    }
}

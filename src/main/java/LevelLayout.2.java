/*
 * Builds a level's track from a resource stream, places three layers of parallax decoration
 * sprites along it, and draws those layers. buildLayout reads the segment headers and loads the
 * tile images. It fills cacheTable with segment end points and markers with one entry per placed
 * tile, plus banner, flag, bumper and bridge path slots, then calls layoutSprites. layoutSprites
 * derives the near, middle and far sprite positions from the markers at 145, 85 and 50 percent
 * scale. sortSprites must run after that to order each layer by y and set each layer's first drawn
 * index, which drawLayers reads on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Track layout and layered parallax decorations of a level. */
public final class LevelLayout
{

	private int level;
	/**
	 * Only the row count is used here, adding four extra rows to cellData.
	 */
	private static final int[][] BASE_SIZES = { { 2, 2 }, { 5, 1 }, { 30, 20 }, { 100, 100 } };

	// images used by the track and its decorations
	private Image cursorImage;
	private Image backgroundImage;
	private Image markerImage;
	private Image[] bannerImages;
	private Image[] buttonImages;
	private Image[] iconImages;
	private Image[] effectImages;
	private Image[] panelImages;
	private Image[] cloudImages;
	private int mountIndex;   // variant of the track images, 0 for the base set

	/**
	 * Sized in buildLayout to checkpoints[0] plus BASE_SIZES.length plus one rows of two ints.
	 */
	private int[][] cellData;

	private int width;
	private int[] cornerX = { 0, 0 };
	private int currentSpeed;
	private int horizontalSpeed;
	/**
	 * Subtracted from the pivot in drawLayers before the pivot is scaled by a layer's zoom.
	 */
	private int[] offsets = { 0, 0 };
	
	/** track segment ends: x, y, kind */
	private short[][] cacheTable;
	/** placed track tiles: image index, x, y */
	private short[][] markers;
	private short[][] bumpers;
	private short[][] bannerSlots;
	private short[][] flagSlots;
	private int[][] pathSegments;
	/**
	 * [0] is the cacheTable index of the segment the last tile kind ends on; [1] and [2] are read
	 * from the resource, and [2] is the kind given three cycling banners and a path; [3] is the
	 * image index after the last-kind image.
	 */
	private int[] checkpoints = { 0, 0, 0, 0 };
	/**
	 * [0] is an x past the last-kind segment start, [1] the cacheTable y interpolated there, [2]
	 * the segment index for that x, [3] the markers y interpolated there, [4] an x derived from
	 * horizontalSpeed.
	 */
	private int[] anchors = { 0, 0, 0, 0, 0 };

	private int height;
	private int[] playerPos = { 0, 0 };
	/**
	 * Screen offset that would put playerPos at 30 percent of the width and 60 percent of the
	 * height.
	 */
	private int[] bias = { 0, 0 };
	private int[] labelPos = new int[ 2 ];
	private int[] gridSpan = { 0, 0 };
	private int mode;
	private int[] buttonOffsets = { 0, 0 };
	/** near layer sprites: image index, x, y */
	private int[][] edgeTable;
	/** middle layer sprites: image index, x, y */
	private int[][] midSprites;
	/** far layer sprites: image index, x, y */
	private int[][] grid;
	private int bar3Value = 0;
	private X2dCanvas game;
	
	/** first drawn entry of the near layer */
	private int nearStart;
	/** first drawn entry of the middle layer */
	private int midStart;
	/** first drawn entry of the far layer */
	private int bonusCount;

	private boolean[] buttonHeld = { false, false };
	private boolean canUpgrade;
	private int[] jitter;
	private int labelOffset;
	
	/** builds the track segments, tiles and decorations from the "L1" resource */
	private void buildLayout()
	{
		// The level scales the track length, e.g. level 3 gives a span of 126.
		final int span = 42 * this.level;
		ResourceReader ri = game.openResource( "L1" );
		// Header fields must be read in this fixed order before the per-image records.
		short numImages = ri.readShort();
		cloudImages = new Image[numImages];	
		short numEnvSprites = ri.readShort();
		final short FRAME_SPACING = ri.readShort();
		final short RNG_CAP = ri.readShort();
		checkpoints[ 1 ] = ri.readShort();
		checkpoints[ 2 ] = ri.readShort();
		// k starts at 1 and the last-kind case advances it once more, so one row per image is not
		// enough and two spare rows are added.
		cacheTable = new short[ numImages + 2 ][ 3 ];
		
		for( int k = 0; k < cacheTable.length; k++ )
		{
			cacheTable[0][0] = 0;
			cacheTable[0][1] = 0;
			cacheTable[0][2] = 0;
		}
		
		cacheTable[ 0 ][ 0 ] = 0;
		cacheTable[0][1] = 0;
		
		// One row per possible tile, e.g. span 126 and FRAME_SPACING 4 give 63 rows; image index
		// -1 marks a row as unused.
		markers = new short[ ( span * 2 ) / FRAME_SPACING ][ 3 ];
		// One bumper per six tile rows; -1 marks an unplaced bumper.
		bumpers = new short[ markers.length / 6 ][ 2 ];
		for ( int k = 0; k < bumpers.length; k++ ) {
			bumpers[ k ][ 0 ] = -1;
			bumpers[ k ][ 1 ] = -1;
		}

		// Two spare entries hold the extra bridge banners loaded at bb + 1 and bb + 2.
		bannerImages = new Image[ numEnvSprites + 2 ];
		bannerSlots = new short[ markers.length / 2 ][ 3 ];
		
		for ( int k = 0; k < bannerSlots.length; k++ ) {
			bannerSlots[ k ][ 0 ] = -1;
			bannerSlots[ k ][ 1 ] = 0;
			bannerSlots[ k ][ 2 ] = 0;
		}
		
		buttonImages = new Image[ numEnvSprites ];
		flagSlots = new short[ markers.length / 2 ][ 3 ];

		for ( int k = 0; k < flagSlots.length; k++ ) {
			flagSlots[ k ][ 0 ] = -1;
			flagSlots[ k ][ 1 ] = 0;
			flagSlots[ k ][ 2 ] = 0;
		}
		
		effectImages = new Image[ numEnvSprites ];
		
		for ( int k = 0; k < markers.length; k++ ) {
			markers[ k ][ 0 ] = -1;
			markers[ k ][ 1 ] = 0;
			markers[ k ][ 2 ] = 0;
		}
		
		markers[ 0 ][ 0 ] = 0;
		markers[ 0 ][ 1 ] = 0;
		markers[ 0 ][ 2 ] = 0;

		int CD = 0;          // next bumper slot, -1 once the bumpers are closed
		int bb = 0;          // banner image index
		int FF = 0;          // banner slot index
		int fd = 0;          // button image index
		int fB = 0;          // flag slot index
		int effectCount = 0; // effect image index
		int BB = 0;          // tile index

		// k is the end of the current segment, k - 1 its start
		for ( int j = 0, k = 1; j < numImages; j++ )
		{
			String tempFileName = null;
			String loadFileName = null;
			
			// Loads the variant image first and falls back to the base "L1R" name when that yields
			// null.
			if( mountIndex > 0 )
			{		
				loadFileName = "L" + mountIndex + "R";
				
				tempFileName = ri.readString();
				cloudImages[ j ] = game.loadImageVariant( "L1R" + tempFileName, loadFileName + tempFileName );
				if( cloudImages[ j ] == null )
				{
					cloudImages[ j ] = game.loadImage( "L1R" + tempFileName );
				}
			}
			else
				tempFileName = ri.readString();
			
			// Covers mountIndex 0, where only the base name is loaded.
			if( cloudImages[ j ] == null )
				cloudImages[ j ] = game.loadImage( "L1R" + tempFileName );
			
			// Each image record is a name followed by these four shorts, always in this order.
			short kind = ri.readShort();
			short startY = ri.readShort();
			short endY = ri.readShort();
			short w = ri.readShort();
			
			// Only kinds above RNG_CAP get banner, button and effect images; bb and fd count such
			// images, while FF and fB count the slots placed for them.
			if ( kind > RNG_CAP ) {
				if ( mode == 8 )
					bannerImages[ bb ] = game.loadImage( "BS" + tempFileName );
				else
					bannerImages[ bb ] = game.loadImage( "B" + tempFileName );
			}
			
			// The extra bridge banners are reached through the i2 % 3 offset when the tiles are
			// placed.
			if ( kind == checkpoints[ 2 ] ) {
				if ( mode == 8 ) {
					bannerImages[ bb + 1 ] = game.loadImage( "BS37" );
					bannerImages[ bb + 2 ] = game.loadImage( "BS37" );
				} else {
					bannerImages[ bb + 1 ] = game.loadImage( "B38" );
					bannerImages[ bb + 2 ] = game.loadImage( "B39" );
				}
			}
			
			if( kind > RNG_CAP )
				buttonImages[fd] = game.loadImage( "F" + tempFileName );
			
			if ( kind > RNG_CAP ) {
				effectImages[ effectCount ] = game.loadImage( "S" + tempFileName );
				
				effectCount++;
			}
			
			// w == 0: a single tile, otherwise the segment length in percent of the span
			if( w == 0 )
			{
				// A single tile moves the segment end by the image width and by its rise, endY -
				// startY.
				cacheTable[k][0] = (short)(cacheTable[k - 1][0] + cloudImages[j].getWidth());
				cacheTable[k][1] = (short)(cacheTable[k - 1][1] + endY - startY);
				cacheTable[k - 1][2] = kind;
			
				markers[ BB ][ 0 ] = (short) j; 
				markers[ BB ][ 1 ] = cacheTable[ k - 1 ][ 0 ];
				// The tile's top sits startY above the segment start height.
				markers[ BB ][ 2 ] = (short) ( cacheTable[ k - 1 ][ 1 ] - startY );
				
				BB++;
								
				if ( kind > RNG_CAP )
				{
					bannerSlots[ FF ][ 0 ] = (short) bb;
					
					if ( bannerImages[ bannerSlots[ FF ][ 0 ] ] != null ) {							
						bannerSlots[ FF ][ 1 ] = markers[ BB - 1 ][ 1 ];
						// Banners are drawn 24 above the tile they belong to.
						bannerSlots[ FF ][ 2 ] = (short) ( markers[ BB - 1 ][ 2 ] - 24 );
					}
					
					bb++;				
					FF++;
				}
				
				if ( kind > RNG_CAP ) {
					flagSlots[ fB ][ 0 ] = (short)fd; 
					
					if ( buttonImages[ flagSlots[ fB ][ 0 ] ] != null ) {
						flagSlots[ fB ][ 1 ] = markers[ BB - 1 ][ 1 ];
						flagSlots[ fB ][ 2 ] = (short)( markers[ BB - 1 ][ 2 ] + 34 );
						
						// Flags are kept at 134 percent scale, e.g. x 100 becomes 134.
						flagSlots[ fB ][ 1 ] = (short)( ( int )flagSlots[ fB ][ 1 ] * 134 / 100 );
						flagSlots[ fB ][ 2 ] = (short)( ( int )flagSlots[ fB ][ 2 ] * 134 / 100 );
					}
					
					// Landscape screens push flags 14 lower, the same shift the near layer gets.
					if( width > height )
						flagSlots[ fB ][ 2 ] += 14;
															
					fd++;
					fB++;
				}
				
				// the last tile kind shortens the segment, inserts a raised one and closes the bumpers
				if ( kind == RNG_CAP ) {
					
					// Keeps the full end x, then pulls the end back by a quarter of the segment
					// length, e.g. 0 to 200 becomes 0 to 150.
					short L = cacheTable[ k ][ 0 ];
					cacheTable[ k ][ 0 ] -= ( cacheTable[ k ][ 0 ] - cacheTable[ k - 1 ][ 0 ] ) >> 2;
						
					cacheTable[ k ][ 2 ] = (short)( kind + 1 );
					
					// With the 150-long example, gridSpan[1] is 3900 and gridSpan[0] is 150 -
					// 3900.
					gridSpan[1] = ( cacheTable[ k ][ 0 ] - cacheTable[ k - 1 ][ 0 ] ) * 26;
					gridSpan[0] = cacheTable[ k ][ 0 ] - gridSpan[1];			
										
					// Adds one extra end point at the old x, 70 lower, so cacheTable gains a row
					// beyond the image count.
					k++;
					
					cacheTable[ k ][ 0 ] = L;					
					cacheTable[ k ][ 1 ] = (short)( cacheTable[ k - 1 ][ 1 ] + 70 );
					
					checkpoints[0] = k - 1;
					
					// The closing bumper always takes the last slot, whatever CD has reached.
					int LL = bumpers.length - 1;
					
					bumpers[ LL ][ 0 ] = (short) ( cacheTable[ k - 1 ][ 0 ] - backgroundImage.getWidth() - (cloudImages[ j ].getWidth() >> 1) );
					bumpers[ LL ][ 1 ] = cacheTable[ k - 1 ][ 1 ];
					
					cacheTable[ k ][ 0 ] = (short) ( bumpers[ LL ][ 0 ] + backgroundImage.getWidth() );
					
					// CD at -1 stops the every-fifth-tile bumper placement for the rest of the
					// track.
					CD = -1;
					
					checkpoints[3] = j + 1;
				}
				
			}
			else
			{
				// Repeats the tile to cover w percent of the span, rounded up by one, e.g. span
				// 126, w 50 and width 32 give 63 / 32 + 1 = 2 tiles.
				int p = span * w / 100;
				int y = p / cloudImages[ j ].getWidth() + 1;
				
				cacheTable[k][0] = (short)(cacheTable[k - 1][0] + cloudImages[j].getWidth() * y);
				cacheTable[k][1] = (short)(cacheTable[k - 1][1] + (endY - startY) * y);
				
				cacheTable[ k - 1 ][ 2 ] = kind;
				
				// Each copy is offset by i2 widths along x and by i2 rises along y.
				for ( int i2 = 0;  i2 < y; i2++)
				{
					markers[ BB ][ 0 ] = (short) j; 
					markers[ BB ][ 1 ] = (short) ( cacheTable[ k - 1 ][ 0 ] + i2 * cloudImages[ j ].getWidth() );
					markers[ BB ][ 2 ] = (short) ( cacheTable[k - 1][1] + i2 * ( endY - startY ) - startY );
					
					BB++;
					
					// a bumper on every fifth tile
					if ( ( BB % 5 == 0 ) && ( CD > -1 ) && ( CD < bumpers.length ) ) {
						bumpers[ CD ][ 0 ] = markers[ BB - 1 ][ 1 ]; 
						// The bumper sits at the vertical middle of the tile.
						bumpers[ CD ][ 1 ] = (short) ( markers[ BB - 1 ][ 2 ] + ( cloudImages[ j ].getHeight() >> 1 ) ) ; 
						
						CD++;
					}
					
					if ( kind > RNG_CAP ) {
						bannerSlots[ FF ][ 0 ] = (short)bb;
						
						// the bridge cycles through its three banner images
						if ( kind == checkpoints[ 2 ] )
							bannerSlots[ FF ][ 0 ] += i2 % 3;
						
						if ( bannerImages[ bannerSlots[ FF ][ 0 ] ] != null ) {							
							bannerSlots[ FF ][ 1 ] = markers[ BB - 1 ][ 1 ];
							bannerSlots[ FF ][ 2 ] = (short) ( markers[ BB - 1 ][ 2 ] - 24 );
						}
						
						FF++;
					}
					
					if ( kind > RNG_CAP ) {
						flagSlots[ fB ][ 0 ] = (short)fd; 
						
						if ( buttonImages[ flagSlots[ fB ][ 0 ] ] != null ) {
							flagSlots[ fB ][ 1 ] = markers[ BB - 1 ][ 1 ];
							flagSlots[ fB ][ 2 ] = (short)( markers[ BB - 1 ][ 2 ] + 34 );
							
							flagSlots[ fB ][ 1 ] = (short)( ( int )flagSlots[ fB ][ 1 ] * 134 / 100 );
							flagSlots[ fB ][ 2 ] = (short)( ( int )flagSlots[ fB ][ 2 ] * 134 / 100 );
						}
						
						if( width > height )
							flagSlots[ fB ][ 2 ] += 14;
						
						fB++;
					}
				}
				
				// bb and fd advance once per segment, so all tiles of a repeated segment share one
				// banner and one button image; bb also steps past the bridge's two extra banners.
				if ( kind > RNG_CAP )
					bb += ( kind == checkpoints[ 2 ] ) ? 3 : 1;
				
				if ( kind > RNG_CAP )
					fd++;
				
				// bridge segment
				if ( kind == checkpoints[ 2 ] ) {
					// Three seeded values, each 1 + a seeded random value modulo 3.
					jitter = new int[ 3 ];
					for ( int u = 0; u < jitter.length; u++ )
						jitter[ u ] = 1 + game.seededRandom( u + 457 ) % 3;
					
					// One path entry per icon width across the segment plus one, laid end to end
					// from the segment start; their y is 2 below the last banner slot minus a
					// sixth of the icon height.
					pathSegments = new int[ 1 + ( cacheTable[ k ][0] - cacheTable[ k - 1 ][0] ) / iconImages[ 0 ].getWidth() ][ 3 ];
					
					int ai = cacheTable[k - 1][0];
					for ( int x = 0; x < pathSegments.length; x++ ) {
						pathSegments[ x ][ 0 ] = 0;
						pathSegments[ x ][ 1 ] = ai;						
						pathSegments[ x ][ 2 ] = bannerSlots[ FF - 1 ][ 2 ] + 2;
						pathSegments[ x ][ 2 ] -= iconImages[ pathSegments[ x ][ 0 ] ].getHeight() / 6;
						
						if ( x == 0 )
							labelOffset = pathSegments[ x ][ 1 ];
						
						ai += iconImages[ pathSegments[ x ][ 0 ] ].getWidth();
					}
				}
			}
			
			// Advances to the next end point; the last-kind case has already advanced it once
			// more.
			k++;
		}
		
		// Appends one more tile of the last image, ending at the end point after checkpoints[0];
		// BB must still be inside markers here.
		markers[ BB ][ 0 ] = (short) ( numImages - 1 );
		markers[ BB ][ 1 ] = (short) ( cacheTable[ checkpoints[0] + 1 ][ 0 ] - cloudImages[ numImages - 1 ].getWidth()  ) ;
		markers[ BB ][ 2 ] = cacheTable[ checkpoints[0] + 1 ][ 1 ];
		
		// The player starts at the end of the first segment.
		playerPos[ 0 ] = cacheTable[ 1 ][ 0 ];
		playerPos[ 1 ] = cacheTable[ 1 ][ 1 ];
		
		cursorImage = game.loadImage( "L1R10" );	
		
		labelPos[ 0 ] = playerPos[ 0 ] - 25;
		labelPos[ 1 ] = playerPos[ 1 ] - 28;
		
		// E.g. width 240, height 320 and playerPos (50, 100) give a bias of (72 - 50, 192 - 100) =
		// (22, 92).
		bias[0] = ( ( ( width * 3 / 10 ) - playerPos[ 0 ] ) );
		bias[1] = ( ( ( height * 12 / 20 ) - playerPos[ 1 ] ) );
		
		// In landscape, e.g. 320 by 240, the x bias moves left by 80 >> 3 = 10.
		if( width > height )
			bias[0] -= ( ( width - height ) >> 3 );
		
		cornerX[0] = playerPos[ 0 ];
		cornerX[1] = playerPos[ 1 ];
		
		anchors[ 0 ] = cacheTable[ checkpoints[0] ][ 0 ] + this.level * 14;	
		anchors[ 2 ] = findSegmentAt( anchors[ 0 ] );
		// Linear interpolation of y between the two ends of segment anchors[2]; that segment must
		// have a different end x or this divides by zero.
		anchors[ 1 ] = cacheTable[ anchors[ 2 ]][ 1 ] + (anchors[ 0 ] - cacheTable[ anchors[ 2 ] ][ 0 ]) * ( cacheTable[ anchors[ 2 ] + 1 ][ 1 ] - cacheTable[ anchors[ 2 ] ][ 1 ] ) / ( cacheTable[ anchors[ 2 ] + 1 ][ 0 ] - cacheTable[ anchors[ 2 ] ][ 0 ] );
		anchors[4] = cacheTable[ checkpoints[0] ][ 0 ] + horizontalSpeed * 14;	
		
		// height of the track under anchors[0]
		for( int kk = 0; kk < markers.length - 1; kk++ ) {
			
			// Looks for the tile pair that strictly brackets anchors[0]; if none does, anchors[3]
			// and anchors[0] keep their values.
			if ( ( anchors[0] > markers[ kk ][ 1 ] ) && ( anchors[0] < markers[ kk + 1 ][ 1 ] ) ) {
				
				anchors[3] = markers[ kk ][ 2 ] + ( ( anchors[ 0 ] - markers[ kk ][ 1 ] ) * ( markers[ kk + 1 ][ 2 ] - markers[ kk ][ 2 ] ) / ( markers[ kk + 1 ][ 1 ] - markers[ kk ][ 1 ] ) );
				
				// anchors[0] then moves left by four fifths of the marker width plus 6, or by 40
				// without a marker image.
				if ( markerImage != null )
					anchors[0] -= ( markerImage.getWidth() << 2 ) / 5 + 6;
				else
					anchors[0] -= 40;
				
				break;
			}
		}
		
		cellData = new int[ checkpoints[0] + BASE_SIZES.length + 1 ][ 2 ];
		edgeTable = new int[ markers.length ][ 3 ];
		midSprites = new int[ markers.length ][ 3 ];
		// Three far sprites per tile row.
		grid = new int[ markers.length * 3 ][ 3 ];
		
		// layoutSprites needs every table allocated above, and the markers filled.
		layoutSprites();	
	}
	
	/** places the sprites of the near, middle and far layers along the track */
	private void layoutSprites()
	{
		// Base image index for the near layer.
		final int bridge = 0;
		
		// Sprites beyond this point, scaled to their layer, pick other images or offsets.
		short pivotX = cacheTable[ checkpoints[0] ][ 0 ];
		
		int minRepeats = markers.length < edgeTable.length ? markers.length : edgeTable.length;
		
		for ( int i = 0; i < edgeTable.length; i++ ) {
			edgeTable[i][0] = -1;
			edgeTable[i][1] = -1;
			edgeTable[i][2] = -1;
		}
		
		for ( int i = 0; i < midSprites.length; i++ ) {
			midSprites[i][0] = -1;
			midSprites[i][1] = -1;
			midSprites[i][2] = -1;
		}
		
		// Rows left unplaced keep y -1000, so after sortSprites orders by y they sort to the front.
		for ( int u = 0; u < grid.length; u++ ) {
			grid[u][0] = -1;
			grid[u][1] = -1000;
			grid[u][2] = -1000;
		}
		
		for ( int k = 0; k < minRepeats; k++ )
		{
			// near layer
			if ( markers[ k ][1] != -1  && markers[ k ][0] != -1 )
			{
				// fori from 5 to 7 picks image 1, and from 0 to 4 image 0; a picked image 1 past
				// the pivot becomes image 2.
				int fori = game.seededRandom( 234 + k * 3 ) & 7;
				
				edgeTable[k][0] = bridge + ( ( fori > 4 ) ? 1 : 0 );
				edgeTable[k][1] = ( ( int ) markers[k][1] * 145 / 100 ) - ( game.seededRandom( 251 + (k << 1 ) ) % 20 );
				// The near layer is scaled to 145 percent and lowered by 80, less a seeded amount
				// taken modulo 20.
				edgeTable[k][2] = ( ( int ) markers[k][2] * 145 / 100 ) + 80 - ( game.seededRandom( k + 273 ) % 20 ); 
				
				edgeTable[k][0] += ( ( ( fori > 4 ) && ( edgeTable[k][1] > pivotX * 145 / 100 ) ) ? 1 : 0 );
				
				if ( width > height )
					edgeTable[k][2] += 14;
			}
			
			// middle layer
			if ( markers[ k ][1] != -1  && markers[ k ][0] != -1 )
			{
				// Same seed as the near layer, but only its lowest bit picks image 1 or 2.
				int fori = game.seededRandom( 234 + k * 3 ) & 7;
				fori &= 1;
				
				midSprites[k][0] = 1 + fori; 
				midSprites[k][1] = ( ( int ) markers[k][1] * 85 / 100 ) - ( game.seededRandom( 251 + (k << 1 ) ) % 20 );
				
				// Raised by a third of the image height, then shifted by a seeded amount modulo a
				// fifth of that height.
				midSprites[k][2] = ( ( int ) markers[k][2] * 85 / 100 ) - panelImages[ midSprites[k][0] ].getHeight() / 3 + game.seededRandom( k + 273 ) % ( panelImages[ midSprites[k][0] ].getHeight() / 5 );
				
				// Middle sprites past the pivot are lifted a further 20.
				if ( midSprites[k][1] > pivotX * 85 / 100 )
					midSprites[k][2] -= 20;
			}
			
			// far layer, three sprites per tile
			if ( markers[ k ][1] != -1  && ( markers[ k ][0] != -1 || k > ( minRepeats - 4 ) ) )
			{
				int AB = k * 3;
				
				for ( int f = 0; f < 3; f++ ) {
					grid[AB][0] = 3; 
					// Three far sprites with image 3, spaced 10 apart at half scale, each with its
					// own seeded jitter.
					grid[AB][1] = ( ( int ) markers[k][1] * 50 / 100 ) - ( game.seededRandom( 251 + (k << 1 ) + f ) % 13 ) + f * 10;
					
					grid[AB][2] = ( ( int ) markers[k][2] * 50 / 100 ) + ( panelImages[ grid[AB][0] ].getHeight() / 3 ) - ( game.seededRandom( k + 273 ) % ( panelImages[ grid[AB][0] ].getHeight() >> 1 ) );
					
					if ( grid[ AB ][ 1 ] > ( pivotX * 50 / 100 ) )
						grid[ AB ][ 2 ] += panelImages[ grid[AB][0] ].getHeight() / 3;
					
					AB++; 
				}
			}
		}
	}

	/** sorts the layer sprites by y and finds the first used entry of each layer */
	private void sortSprites()
	{		
		int gt = 0;
		int depth0 = 0;
		int depth1 = 0;
		
		for ( int btype = 0; btype < 3; btype++ )
		{
			int[][] grid2 = null;
			
			if ( btype == 0 )
				grid2 = edgeTable;
			else
			if ( btype == 1 )
				grid2 = midSprites;
			else
				grid2 = grid;
			
			// Bubble sort: grid2.length passes over adjacent pairs, swapping whole rows so y
			// ascends, e.g. a row at y 30 before one at y 10 is swapped.
			for ( int d = 0; d < grid2.length; d++ )
			{
				for( int k = 0; k < grid2.length - 1; k++) 
				{
					// draw objects with a smaller y first
					if ( grid2[k][2] > grid2[k + 1][2] ) {
						gt   = grid2[ k ][ 0 ];
						depth0 = grid2[ k ][ 1 ];
						depth1 = grid2[ k ][ 2 ];
						
						grid2[ k ][ 0 ] = grid2[ k + 1 ][ 0 ];
						grid2[ k ][ 1 ] = grid2[ k + 1 ][ 1 ];
						grid2[ k ][ 2 ] = grid2[ k + 1 ][ 2 ];
						
						grid2[ k + 1 ][ 0 ] = gt;
						grid2[ k + 1 ][ 1 ] = depth0;
						grid2[ k + 1 ][ 2 ] = depth1;
					}
				}
			}
		}
		
		// bonusCount ends at the last -1 row among the front entries; drawLayers skips that row by
		// its image check, and if no row is -1 the previous value stays.
		for ( int k = 0; k < grid.length - 1; k++ ) {
			if ( grid[ k ][ 0 ] == -1 ) {
				bonusCount = k;
			}

			// pull close neighbours up so that far sprites don't leave gaps
			while ( ( grid[ k + 1][ 1 ] < ( grid[ k ][ 1 ] + 56 ) ) && grid[ k + 1][ 2 ] > ( grid[ k ][ 2 ] + 14 ) )
				grid[ k + 1 ][ 2 ] = grid[ k ][ 2 ] + ( ( grid[ k + 1][ 2 ] - grid[ k ][ 2 ] ) >> 1 );
		}
		
		// The near and middle start indices follow the same rule as bonusCount.
		for ( int i = 0; i < edgeTable.length - 1; i++ ) {
			if ( edgeTable[ i ][ 0 ] == -1 ) {
				nearStart = i;
			}
		}
		
		for ( int i = 0; i < midSprites.length - 1; i++ ) {
			if ( midSprites[ i ][ 0 ] == -1 ) {
				midStart = i;
			}
		}
	}
	
	/** draws one layer (3 far, 2 middle, else near) with its parallax factor */
	private void drawLayers( Graphics g, int pivotX, int pivotY, int depth )
	{
		int i, init, lst, y;
		int imw = 0;
		int GH = 0;
		int zoom = 0;
		
		// The widest panel image is used to cull sprites wholly left of the screen.
		for ( i = 0; i < panelImages.length; i++ )
		{
			if ( panelImages[ i ].getWidth() > imw )
				imw = panelImages[ i ].getWidth();				
		}

		// The far layer moves at 50 percent, starts at bonusCount and, when image 3 exists, uses
		// its width and three quarters of its height.
		if ( depth == 3 )
		{
			zoom = 50;
			init = bonusCount;
			lst = grid.length;
			
			if ( panelImages[ 3 ] != null )
			{
				imw = panelImages[ 3 ].getWidth();
				GH = panelImages[ 3 ].getHeight() * 3 >> 2;
			}
		} else
		if ( depth == 2 ) {
			zoom = 85;
			init = midStart;
			lst = midSprites.length;
		} else
		{
			zoom = 145;
			init = nearStart;
			lst = edgeTable.length;
		}
		
		// Fill colour for the area under far sprites.
		g.setColor( 0xD8DAE4 );
		
		int s_Y = panelImages.length;
		
		for ( int k = init; k < lst; k++ )
		{
			int itype;
			int x;
			int y1;
			
			if ( depth == 3 ) {
				itype = grid[ k ][ 0 ];
				x = grid[ k ][ 1 ];
				y1 = grid[ k ][ 2 ];
			} else
			if ( depth == 2 ) {
				itype = midSprites[ k ][ 0 ];
				x = midSprites[ k ][ 1 ];
				y1 = midSprites[ k ][ 2 ];
			} else {
				itype = edgeTable[ k ][ 0 ];
				x = edgeTable[ k ][ 1 ];
				y1 = edgeTable[ k ][ 2 ];
			}
			
			// Skips cleared rows and image indices past the end of panelImages.
			if ( ( itype > -1 ) && ( itype < s_Y ) )
			{
				// Parallax: the pivot shift is scaled by zoom, e.g. a pivotX of -200 moves far
				// sprites by -100 and near sprites by -290.
				x += ( ( ( int )( pivotX - offsets[0] ) * zoom ) / 100 );
				
				y = y1 + ( ( ( int )( pivotY - offsets[1] ) * zoom ) / 100 );						
				
				// the far layer is filled down to the bottom of the screen
				if ( depth == 3 )
					g.fillRect( x, y + GH, imw, height - y );
				
				// Draws only when the sprite can overlap the screen horizontally.
				if ( ( x > ( 0 - imw ) ) && ( x <= width )  ) {						
					g.drawImage( panelImages[ itype ], x, y, Graphics.TOP | Graphics.LEFT );
				}
			}
		}
	}
}

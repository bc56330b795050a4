/*
 * Reads a character resource of tile pixels. open() takes the "RAHC" block, reads its header into
 * model rows, unpacks dataSize bytes from byte 32 into pixel values at the depth Nitro.getDepth
 * gives for the stored code, and adds one CGraphic built from them. An optional "SOPC" block is
 * read afterwards and its values are added as rows.
 */
package util.struct.formats;

import java.awt.Dimension;

import util.Common;
import util.struct.DGraphic;
import util.struct.DPath;
import util.struct.graphics.CGraphic;

public class NitroNcgr extends DGraphic
{
	public NitroNcgr( DPath f ) { super( f ); }

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );
		byte[] data = blocks.getBlockData( "RAHC" );

		Common.getString( data, 0,4 );
		Common.getInt( data, 4,4 );
		int tileHeight =     Common.getInt( data, 8,2 );
		int tileWidth =     Common.getInt( data, 10,2 );
		int bitDepth =     Common.getInt( data, 12,4 );
		int gridY =     Common.getInt( data, 16,2 );
		int gridX =     Common.getInt( data, 18,2 );
		int tiled =     Common.getInt( data, 20,1 ); // (!0 = 1D)
		int partitioned =     Common.getInt( data, 21,1 );
		int unknown2 =     Common.getInt( data, 22,2 );
		int dataSize =     Common.getInt( data, 24,4 );
		int constant =     Common.getInt( data, 28,4 );

		// Pixels are unpacked before the size checks, using the stored dataSize as it is.
		int[] pixels = Common.getInts( Common.getBytes( data, 32, dataSize ), Nitro.getDepth( bitDepth ) );

		getModel().addRow( "Tile Width", tileWidth, false );
		getModel().addRow( "Tile Height", tileHeight, false );
		getModel().addRow( "Bit Depth", bitDepth, false );
		getModel().addRow( "Grid X", gridX, false );
		getModel().addRow( "Grid Y", gridY, false );
		// The "Tiled" row is true when the stored byte is 0.
		getModel().addRow( "Tiled", (tiled == 0), false );
		getModel().addRow( "Partitioned", (partitioned == 1), false );
		getModel().addRow( "Unknown2", unknown2, false );
		getModel().addRow( "Constant", constant, false );

		// The block data after the 32-byte header should equal dataSize. A mismatch is only
		// reported.
		if( dataSize != data.length-32 ) { Common.error( "NCGR: Mismatch Data Size " + (data.length-0x20) + " != " + dataSize ); }
		if( gridX != 0 ) { Common.error( "NCGR: ?X = " + gridX + " | ?Y = " + gridY ); }

		int width = tileWidth*8;
		int height = tileHeight*8;
		// A tile width of 0xFFFF gives no dimensions, so the image is 64 pixels wide and its
		// height is rounded up. For 5000 pixels, the height is ceil(78.125) = 79.
		if( tileWidth == 0xFFFF )
		{
			width = 64;
			height = (int)Math.ceil( (double) pixels.length / (double)width );
		}
		Dimension tileSize = new Dimension( 8,8 );
		Dimension size2 = new Dimension( width, height );
		CGraphic image = new CGraphic( pixels, Nitro.getDepth( bitDepth ), size2, tiled, partitioned, tileSize );
		add( image );

		readCPOS( blocks );
	}

	private Dimension readCPOS( Nitro nitro )
	{
		Dimension cpos = new Dimension( 0,0 );

		byte[] data = nitro.getBlockData( "SOPC" );
		// A file without the "SOPC" block yields null here, leaving a 0x0 result and no extra
		// rows.
		if( data != null )
		{
			int unknown =     Common.getInt( data, 8,4 );
			int width =     Common.getInt( data, 12,2 );
			int height =     Common.getInt( data, 14,2 );
			cpos = new Dimension( width,height );

			getModel().addRow( "CPOS ??", unknown, false );
			getModel().addRow( "CPOS Width", width, false );
			getModel().addRow( "CPOS Height", height, false );
		}
		return cpos;
	}
}

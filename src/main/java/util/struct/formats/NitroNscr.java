/*
 * Reads a screen resource of tile-map entries. open() takes the "NRCS" block, checks its header,
 * and passes the map bytes to parseScreen. parseScreen turns each 16-bit entry into a CMap inside
 * one CMapBank of the stated width and height.
 */
package util.struct.formats;

import util.Common;
import util.struct.DMap;
import util.struct.DPath;
import util.struct.graphics.CMap;
import util.struct.graphics.CMapBank;

public class NitroNscr extends DMap
{
	/////////////////////////////////////////////
	public NitroNscr( DPath f ) { super( f ); }
	/////////////////////////////////////////////

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );
		byte[] data = blocks.getBlockData( "NRCS" );

		Common.getString( data, 0,4 );
		Common.getInt( data, 4,4 );

		int width = Common.getInt( data, 8,2 );
		int height = Common.getInt( data, 10,2 );
		int unknown = Common.getInt( data, 12,4 );
		int dataSize = Common.getInt( data, 16,4 );

		if( unknown != 0 ) { Common.error( "NSCR: Unknown = " + unknown ); }
		// A size mismatch is only reported. The stored dataSize is still used to slice the map
		// bytes.
		if( dataSize != data.length-20 ) { Common.error( "NCGR: Mismatch Data Size " + (data.length-0x14) + " != " + dataSize ); }

		parseScreen( new CMapBank( width, height ), Common.getBytes( data, 20, dataSize ) );
	}

	private void parseScreen( CMapBank map, byte[] data )
	{
		// Entries are 2 bytes each, so an odd trailing byte is ignored.
		for( int i = 0; i < data.length/2; i++ )
		{
			int value = Common.getInt( data, i*2, 2 );
			// Bits 0-9 hold the tile, bit 10 flips x, bit 11 flips y and bits 12-15 select the
			// palette. For example, 0x2C05 gives tile 5, both flips and palette 2.
			int tile     = (value & 0x3FF);
			boolean flipx = (value & 0x400) != 0;
			boolean flipy = (value & 0x800) != 0;
			int palette = (value >> 12) & 0xF;

			// The tile index is multiplied by 64, the pixel count of one 8x8 tile, to give a pixel
			// offset.
			map.add( new CMap( tile*64, flipx, flipy, palette ) );
		}
		add( map );
	}
}

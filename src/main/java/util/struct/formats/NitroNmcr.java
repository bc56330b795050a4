/*
 * Reads a map-cell resource. open() hands each "KBCM" block to readMCBK. readMCBK walks count
 * 8-byte lookup entries starting at byte 28, and for each entry reads 8-byte cell records from the
 * area located by offset2, producing one CMapCellBank per entry.
 */
package util.struct.formats;

import util.Common;
import util.struct.DMapCell;
import util.struct.DPath;
import util.struct.graphics.CMapCell;
import util.struct.graphics.CMapCellBank;

public class NitroNmcr extends DMapCell
{
	/////////////////////////////////////////////
	public NitroNmcr( DPath f ) { super( f ); }
	/////////////////////////////////////////////

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );

		for( NitroBlock block : blocks.getBlocks() )
		{
			String magic = block.getMagic();
			if( magic.equals( "KBCM" ) )
			{
				readMCBK( getPath().read( block.getOffset(), block.getSize() ) );
			}
		}
	}

	private void readMCBK( byte[] data )
	{
		Common.getString( data, 0, 4 ); // KBCM
		Common.getInt( data, 4, 4 );
		int count = Common.getInt( data, 8, 2 ); // _#cells_
		int beef = Common.getInt( data, 10,2 );  // Constant
		int offset1 = Common.getInt( data, 12,4 ); // AT_CELLINFO
		int offset2 = Common.getInt( data, 16,4 ); // AT_CELLBANKINFO
		// The padding bytes are only formatted as hex for the log.
		String padding = Common.getHex( data, 20,8 ); // padding(?)

		Common.msg( "# Cells: " + count );
		Common.msg( "Constant: 0x" + Common.getHex( beef, 2 ) );
		Common.msg( "Offset 1: " + Common.getHex( offset1, 2 ) );
		Common.msg( "Offset 2: " + Common.getHex( offset2, 2 ) );
		Common.msg( "Padding: " + padding );
		Common.line();

		// _Cell Lookup Table
		for( int i = 0; i < count; i++ )
		{
			// FIND THE CELL BANK OFFSET
			int jump = 28 + i*8;
			int x = Common.getInt( data, jump, 2 );
			int y = Common.getInt( data, jump+2, 2 );
			int offset = Common.getInt( data, jump+4, 4 );

			Common.msg( "X: " + x + " | Y: " + y + " | Offset: " + Common.getHex( offset, 2 ) );

			// _Cell Banks
			CMapCellBank bank = new CMapCellBank();
			// The entry's x field is used as the number of cell records in the bank. y is only
			// logged.
			for( int j = 0; j < x; j ++ )
			{
				// Offsets count from byte 8 of the block. With offset2 0x40, offset 0x10 and j =
				// 2, the record starts at 8 + 64 + 16 + 16 = 104.
				jump = 0x8 + offset2 + offset + j*8;
				int frame = Common.getInt( data, jump, 2 );
				int locX = Common.getSign( data, jump+2, 2 );
				int locY = Common.getSign( data, jump+4, 2 );
				// The size is a single unsigned byte. The byte after it is logged but not stored.
				int size2 = Common.getInt( data, jump+6, 1 );
				int unknown = Common.getInt( data, jump+7, 1 );

				Common.msg( "  Frame: " + frame + " | Var2: " + locX + " | Var3: " + locY + " | Var4: " + size2 + " | Var5: " + unknown );
				CMapCell cell = new CMapCell();
				cell.setFrame( frame );
				cell.setLocation( locX, locY );
				cell.setSize( size2 );

				bank.add( cell );
			}
			Common.line();
			add( bank );
		}
	}
}

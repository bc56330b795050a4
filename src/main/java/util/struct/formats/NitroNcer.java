/*
 * Reads a cell resource that arranges sprite pieces. open() fetches the "KBEC" block through
 * Nitro, records header values as model rows, then passes the cell table to readCells or
 * readExCells depending on the extended flag. Each cell lists six-byte OAM records, which readOAM
 * decodes into CCellOAM objects with position, size, palette offset and tile offset. The pieces
 * are collected into a CCell, and each CCell is added to this object. open() sets the tileShift
 * and labels fields, and both readers depend on them, so the fields must be set before either
 * reader runs.
 */
package util.struct.formats;

import java.awt.Dimension;
import java.util.ArrayList;

import util.Common;
import util.struct.DCell;
import util.struct.DPath;
import util.struct.graphics.CCell;
import util.struct.graphics.CCellOAM;

public class NitroNcer extends DCell
{
	/**
	 * Low two bits of the block flags. It is used as an exponent in 64 << tileShift, so values
	 * 0..3 give tile multipliers 64, 128, 256 or 512.
	 */
	private int tileShift;
	/**
	 * Label names are given to cells by index. Cells past the end of the list keep their default
	 * name.
	 */
	private ArrayList<String> labels;

	/////////////////////////////////////////////
	public NitroNcer( DPath f ) { super( f ); }
	////////////////////////////////////////////

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );
		byte[] data = blocks.getBlockData( "KBEC" );

		labels = blocks.getLabels();

		int cellCount = Common.getInt( data, 8,2 );
		int extendedCells     = Common.getInt( data, 10,2 );
		int cellDataOffset    = Common.getInt( data, 12,4 );
		int flags             = Common.getInt( data, 16,4 );
		int partitionDataOffset = Common.getInt( data, 20,4 );
		int padding           = Common.getInt( data, 24,4 );
		int padding2          = Common.getInt( data, 28,4 );

		// These checks only report through Common.error. Parsing continues with the values as
		// read.
		if( flags > 0x4 ) { Common.error( "Cell Flags: " + flags ); }
		if( padding != 0 ) { Common.error( "Padding: " + padding ); }
		if( padding2 != 0 ) { Common.error( "Padding2: " + padding2 ); }

		// Bits 0-1 of flags hold the tile shift and bit 2 holds the sub-image mode. For example,
		// flags 0x5 gives tileShift 1 with sub-image on.
		tileShift = flags & 3;
		setSubImage( (flags & 0x4) != 0 );

		getModel().addRow( "Cells", cellCount, false );
		// The row shows true only for the value 1, but the branch below takes the extended reader
		// for any nonzero value.
		getModel().addRow( "Extended", (extendedCells == 1), false );
		getModel().addRow( "Tile Shift", tileShift, false );
		getModel().addRow( "Sub Image", isSubImage(), false );
		getModel().addRow( "Partition Offset", partitionDataOffset, false );

		// Stored offsets count from byte 8 of the block, so 8 is added. A stored 0x18 becomes
		// array index 0x20.
		if( extendedCells == 0 ) { readCells( data, cellDataOffset+8, cellCount ); }
		else { readExCells( data, cellDataOffset+8, cellCount, partitionDataOffset+8 ); }

		getModel().addRow( "Labels", labels.size(), false );

		blocks.readUEXT( this );
	}

	private void readCells( byte[] data, int cellDataOffset, int cellCount )
	{
		for( int i = 0; i < cellCount; i++ )
		{
			CCell cell = new CCell();
			// Normal cell records are 8 bytes each: a 16-bit OAM count, a 16-bit unknown and a
			// 32-bit OAM offset.
			int jump = cellDataOffset + 8*i;
			int oamCount  = Common.getInt( data, jump,   2 );
			int unknown   = Common.getInt( data, jump+2, 2 );
			int oamOffset = Common.getInt( data, jump+4, 4 );

			Common.line();
			Common.msg( "Cell #" + i + " | # OAMs: " + oamCount + " | Unknown: " + unknown + " | OAM Offset: 0x" + Common.getHex( oamOffset,2 ) );
			Common.line();

			if( i < labels.size() ) { cell.setName( labels.get( i ) ); }
			cell.getModel().addRow( "Unknown", unknown );

			for( int j = 0; j < oamCount; j++ )
			{
				// OAM records start right after the whole cell table (8 * cellCount bytes), and
				// oamOffset counts from there. With cellDataOffset 32, three cells, oamOffset 12
				// and j = 1, the record starts at 32 + 24 + 12 + 6 = 74.
				byte[] oamData = Common.getBytes( data, cellDataOffset + 8*cellCount + oamOffset + 6*j, 6 );
				int shift = 1;
				// In sub-image mode the tile index is used unscaled (multiplier 1). Otherwise it
				// is scaled by 64 << tileShift, which readOAM halves for 8-bit pieces.
				if( !isSubImage() ) { shift = 64 << tileShift; }
				CCellOAM oam = readOAM( j, oamData, shift, 0 );
				oam.setTileOffset( oam.getTileOffset() );
				cell.add( oam );
			}
			add( cell );
		}
	}

	private void readExCells( byte[] data, int cellDataOffset, int cellCount, int partitionDataOffset )
	{
		// The partition header holds two 32-bit values. After it come 8-byte entries, one per
		// cell.
		int maxPartitionSize = Common.getInt( data, partitionDataOffset, 4 );
		int partitionHeaderSize = Common.getInt( data, partitionDataOffset+4, 4 );
		Common.msg( "Partition Offset: " + Common.getHex( partitionDataOffset, 2 ) + " | MaxSize: " + maxPartitionSize + " | HeaderSize: " + partitionHeaderSize );

		for( int i = 0; i < cellCount; i++ )
		{
			CCell cell = new CCell();
			// Extended records are 16 bytes: the 8 of a normal record, then four signed 16-bit
			// bounds in the order xmax, ymax, xmin, ymin.
			int jump = cellDataOffset + 16*i;
			int oamCount  = Common.getInt( data, jump,   2 );
			int unknown   = Common.getInt( data, jump+2, 2 );
			int oamOffset = Common.getInt( data, jump+4, 4 );
			int xmax = Common.getSign( data, jump+8 , 2 );
			int ymax = Common.getSign( data, jump+10, 2 );
			int xmin = Common.getSign( data, jump+12, 2 );
			int ymin = Common.getSign( data, jump+14, 2 );

			// Partition
			int partitionOffset = partitionDataOffset + 8 + (i * 8);
			// The start and length stay 0 when the adjusted offset is not above 8, meaning the
			// stored partition offset was 0. In that case readOAM adds nothing for the partition.
			int partitionStart = 0;
			int partitionLength = 0;
			if( partitionDataOffset > 8 )
			{
				partitionStart = Common.getInt( data, partitionOffset, 4 );
				partitionLength = Common.getInt( data, partitionOffset+4, 4 );
			}

			Common.line();
			Common.msg( "Cell #" + i + " | # OAMs: " + oamCount + " | Unknown: " + unknown + " | OAM Offset: 0x" + Common.getHex( oamOffset, 2 ) + " | X: " + Common.padLeft( xmin, 3 ) + " | Y: " + Common.padLeft( ymin, 3 ) + " | X2: " + Common.padLeft( xmax, 3 ) + " | Y2: " + Common.padLeft( ymax, 3 ) + " | Partition Start: " + Common.getHex( partitionStart, 2 ) + " | Length: " + partitionLength );
			Common.line();

			if( i < labels.size() ) { cell.setName( labels.get( i ) ); }

			cell.getModel().addRow( "Unknown", unknown );
			cell.getModel().addRow( "xMax", xmax );
			cell.getModel().addRow( "yMax", ymax );
			cell.getModel().addRow( "xMin", xmin );
			cell.getModel().addRow( "yMin", ymin );

			for( int j = 0; j < oamCount; j++ )
			{
				// Same addressing as the normal reader, but the cell table stride here is 16 bytes
				// per cell.
				byte[] oamData = Common.getBytes( data, cellDataOffset + 16*cellCount + oamOffset + 6*j, 6 );
				// This path always scales by 64 << tileShift, whatever the sub-image flag says,
				// and passes the cell's partition start.
				CCellOAM oam = readOAM( j, oamData, 64 << tileShift, partitionStart );
				cell.add( oam );
			}
			add( cell );
		}
	}

	/**
	 * Decodes three little 16-bit attribute words in the standard OAM bit layout. The parameter
	 * named tileShift is a multiplier, not a shift count.
	 */
	private CCellOAM readOAM( int index, byte[] data, int tileShift, int partitionStart )
	{
		CCellOAM oam = new CCellOAM();
		int attr0 = Common.getInt( data, 0, 2 );
		int attr1 = Common.getInt( data, 2, 2 );
		int attr2 = Common.getInt( data, 4, 2 );

		// The low byte of attr0 is the y position, turned into a signed value through
		// Common.getSign.
		int y          = Common.getSign( attr0 & 0xFF,1 );
		int hflag      = (attr0 >> 8) & 1;
		int gflag      = (attr0 >> 9) & 1;
		int objMode    = (attr0 >> 10) & 3;
		int mosiacFlag = (attr0 >> 12) & 1;
		int colorDepth = (attr0 >> 13) & 1;
		int objShape   =(attr0 >> 14) & 3;

		// x is a 9-bit two's-complement value. For example, 0x1F0 = 496 is at least 256, so it
		// becomes 496 - 512 = -16.
		int x          = attr1 & 0x1FF;
		if( x >= 256 ) { x = x - 512; }
		int unused     = (attr1 >> 9) & 7;
		int hflip      = (attr1 >> 12) & 1;
		int vflip      = (attr1 >> 13) & 1;
		int objSize    = (attr1 >> 14) & 3;

		int tileIndex  = attr2 & 0x3FF;
		int priority   = (attr2 >> 10) & 3;
		int palIndex   = (attr2 >> 12) & 0xF;

		Dimension size = getShapeSize( objShape, objSize );

		// The multiplier is halved for 8-bit colour (colorDepth 1), so 64 becomes 32. The unscaled
		// sub-image index keeps its multiplier of 1.
		if( tileShift > 1 ) { tileShift >>= colorDepth; }

		// With bit 9 of attr0 set, the piece is moved by half its size. A 32x16 piece shifts by
		// (16, 8).
		if( gflag == 1 ) { x = x + size.width/2; y = y + size.height/2; }

		Common.msg( " -> OAM #" + Common.padNum( index,2 ) + " | X: " + Common.padLeft( x,3 ) + " | Y: " + Common.padLeft( y,3 ) + " | " + Common.padNum( size.width,2 ) + "x" + Common.padNum( size.height,2 ) + " | HFlag: " + hflag + " | GFlag: " + gflag + " | OBJMode: " +  objMode + " | MosiacFlag: " + mosiacFlag + " | ColorDepth: " + colorDepth + " | Unused: " + unused + " | Flip: " + hflip + "x" + vflip + " | Tile: " + tileIndex + "(" + tileIndex * tileShift + ")" + " | Priority: " + priority + " | Pal: " + palIndex + "(" + palIndex*16 + ")" );

		oam.setLocation( x, y );
		oam.setSize( size );
		// Each palette index selects a bank of 16 colours, so index 3 starts at colour 48.
		oam.setPaletteOffset( palIndex * 16 );
		// The partition start is scaled by 2 for 4-bit pieces and by 1 for 8-bit pieces (2 >>
		// colorDepth). With 4-bit colour, multiplier 64, partitionStart 0x100 and tile 3, the
		// offset is 512 + 192 = 704.
		oam.setTileOffset( partitionStart * (2 >> colorDepth) + tileIndex * tileShift );
		oam.setMirrorX( hflip == 1 );
		oam.setMirrorY( vflip == 1 );
		return oam;
	}

	/**
	 * Shape codes 0, 1 and 2 have names. Any other value gives "Invalid".
	 */
	private String getShapeName( int shape )
	{
		switch( shape )
		{
			case 0: return "Square";
			case 1: return "Horizontal";
			case 2: return "Vertical";
			default: return "Invalid";
		}
	}

	private Dimension getShapeSize( int objShape, int objSize )
	{
		int[][] table = {
				{8,8},{16,16},{32,32},{64,64},   // Square
				{16,8},{32,8},{32,16},{64,32}, // Horizontal
				{8,16},{8,32},{16,32},{32,64} }; // Vertical

		// Four sizes per shape. Shape 1 with size 2 gives row 6, which is 32x16. Shape 3 gives a
		// row of 12 or more, past the table, and throws ArrayIndexOutOfBoundsException.
		int row = objShape*4 + objSize;

		return new Dimension( table[row][0], table[row][1] );
	}

	/**
	 * Decodes a different six-byte layout: a signed y byte, an x flag byte, a signed x byte, a y
	 * flag byte, then a 16-bit word holding the tile (bits 0-10) and palette (bits 11-14).
	 */
	private CCellOAM readOAM2( int index, byte[] data )
	{
		CCellOAM oam = new CCellOAM();

		int y = Common.getSign( data, 0, 1 );

		int xflags = Common.getInt( data, 1, 1 );
		int width = (xflags >> 6) & 3;
		int vu1 = (xflags >> 2) & 3;
		int vu2 = (xflags >> 4) & 3;
		int vflag = xflags & 3;

		int x = Common.getSign( data, 2, 1 );

		int yflags = Common.getInt( data, 3, 1 );
		int height = (yflags >> 6) & 3;
		int ymirror = (yflags >> 5) & 1; // @5 (Mirror Y)
		int xmirror = (yflags >> 4) & 1; // @4 (Mirror X)
		int hu1 = (yflags >> 2) & 3;
		int hflag = yflags & 3;

		Dimension size = getSize( width, height );

		int offsets = Common.getInt( data, 4, 2 );
		int tileOffset = offsets & 0x7FF; // @0 (0..10)
		int palOffset = (offsets >> 11) & 0xF; // @11 (11..14)

		// Wrap x around the 256 pixel screen
		int x2 = 0;
		int y2 = 0;
		// The wrap applies only when vflag is 0. An x of at least 64 with hflag 1 moves 256 left,
		// and an x of at most -64 with hflag 0 moves 256 right.
		if( vflag == 0 )
		{
			if( x >= 64 && hflag == 1 ) { x2 = x2 - 256; }
			if( x <= -64 && hflag == 0 ) { x2 = x2 + 256; }
		}

		oam.setLocation( x + x2, y + y2 );
		oam.setSize( size );
		// Palette banks in this layout are 8 entries apart, so palette 2 starts at colour 16.
		oam.setPaletteOffset( palOffset * 8 );
		// The tile index is shifted by the tileShift field. Tile 0x10 with tileShift 2 gives 0x40.
		oam.setTileOffset( tileOffset << tileShift );
		oam.setMirrorX( xmirror == 1 );
		oam.setMirrorY( ymirror == 1 );

		Common.msg( " -> OAM #" + Common.padNum( index,2 ) + " | X: " + Common.padLeft( x,3 ) + " | Y: " + Common.padLeft( y,3 ) + " | " + Common.padNum( size.width,2 ) + "x" + Common.padNum( size.height,2 ) + " | " + width + " | " + height + " | Flip: " + xmirror + " x " + ymirror + " | V1: " + vu1 + " | V2: " + vu2 + " | VFlag: " + vflag + " | H1: " + hu1 + " | HFlag: " + hflag + " | Tile: " + Common.getHex( tileOffset,2 ) + " (" + Common.getHex( oam.getTileOffset(),2 ) + ")" + " | Pal: " + Common.getHex( palOffset,2 ) );

		return oam;
	}

	private Dimension getSize( int width, int height )
	{
		int[][] table = {{8,8},{16,16},{32,32},{64,64},{16,8},{32,8},{32,16},{64,32},{8,16},{8,32},{16,32},{32,64}};
		// Same table and indexing as getShapeSize, with width as the shape and height as the size.
		int row = width * 4 + height;

		return new Dimension( table[row][0], table[row][1] );
	}
}

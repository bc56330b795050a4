/*
 * Reads and writes a palette resource. open() walks every Nitro block and decodes each "TTLP"
 * block with readPLTT into a BGR555 CPalette. save() writes a one-block file from the first
 * palette. readPLTT stores the "Unknown" model row and save() reads it back, so that value is
 * preserved when the file is rewritten.
 */
package util.struct.formats;

import java.nio.ByteBuffer;

import util.Common;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CPalette;

public class NitroNclr extends DPalette
{
	/**
	 * The shared row key ties the value read in readPLTT to the value written in save.
	 */
	private static final String FIELD_UNKNOWN = "Unknown";

	/////////////////////////////////////////////
	public NitroNclr( DPath f ) { super( f ); }
	/////////////////////////////////////////////

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );
		for( NitroBlock block : blocks.getBlocks() )
		{
			String magic = block.getMagic();
			if( magic.equals( "TTLP" ) )
			{
				readPLTT( getPath().read( block.getOffset(), block.getSize() ) );
			}
		}
	}

	private void readPLTT( byte[] data )
	{
		int bitDepth =     Common.getInt( data, 8, 2 );
		int unknown =      Common.getInt( data, 10,2 );
		int padding =      Common.getInt( data, 12, 4 );
		int dataSize =     Common.getInt( data, 16, 4 );
		int palSize =      Common.getInt( data, 20, 4 );

		getModel().addRow( FIELD_UNKNOWN, unknown );

		// The colour data follows a 24-byte block header. On a mismatch, dataSize is clamped to
		// what the block actually holds.
		if( dataSize != data.length - 24 ) { Common.error( "NCLR: Data Size does not match Block Size: " + dataSize + " > " + (data.length - 24) ); dataSize = data.length - 24; }
		if( unknown != 0 ) { Common.error( "NCLR: Unknown value != 0 but " + unknown ); }
		if( padding != 0 ) { Common.error( "NCLR: Padding != 0 but " + padding ); }
		if( palSize != 0x10 ) { Common.error( "NCLR: Palette Size != 16 but " + palSize ); }

		// Stored value 4 means 8 bits per pixel, anything else 4 bits
		if( bitDepth == 4 ) { bitDepth = 8; } else { bitDepth = 4; }

		// Colour bytes are decoded as BGR555, two bytes per colour.
		add( new CPalette( Common.getBytes( data, 24, dataSize ), CPalette.BGR555, bitDepth ) );
	}

	@Override
	public void save( DPalette data )
	{
		Common.msg( "Save as Nitro Palette: " + data );

		// The first allocation has capacity 0, so the final capacity equals the colour bytes
		// alone. For 16 colours that is 32 bytes.
		ByteBuffer buffer = ByteBuffer.allocate( 0 );
		// Only the first palette of the structure is written.
		CPalette pal = data.get( 0 );
		buffer = ByteBuffer.allocate( buffer.capacity() + pal.getColorCount() *2 );
		for( int color : pal.getColors() )
		{
			color = CPalette.encodeColor( color, CPalette.BGR555 );
			buffer.put( Common.getBytes( color, 2 ) );
		}

		int depth = pal.getDepth();
		// The depth codes mirror readPLTT: 3 is written for 4-bit and 4 for anything else, and
		// reading turns 4 back into 8 bits.
		if( depth == BIT4 ) { depth = 3; } else { depth = 4; }

		int unknown = (int) data.getModel().getRow( FIELD_UNKNOWN, 0 );

		// The writes that follow lay out a 16-byte file header, a 24-byte block header, then the
		// colour bytes.
		getPath().empty();
		getPath().write( "RLCN".getBytes() );
		getPath().write( Common.getBytes( 0x0100FEFF, 4 ) );			// byte order mark + version
		// The file size is the colours plus both headers. For 32 colour bytes it is 32 + 40 = 72.
		getPath().write( Common.getBytes( buffer.capacity() +40, 4 ) );	// fileSize
		getPath().write( Common.getBytes( 0x10, 2 ) );					// headerSize
		getPath().write( Common.getBytes( 1, 2 ) );							// Blocks

		getPath().write( "TTLP".getBytes() );								// magic
		// The block size counts its own 24-byte header plus the colours.
		getPath().write( Common.getBytes( buffer.capacity() +24, 4 ) );	// chunkSize
		getPath().write( Common.getBytes( depth, 2 ) );						// bitDepth
		getPath().write( Common.getBytes( unknown, 2 ) );					// Unknown
		getPath().write( Common.getBytes( 0, 4 ) );							// padding
		getPath().write( Common.getBytes( buffer.capacity(), 4 ) );			// dataSize
		getPath().write( Common.getBytes( 0x10, 4 ) );						// palSize
		getPath().write( buffer.array() );
	}
}

/*
 * Reads a map animation resource by passing the Nitro blocks and this object to
 * NitroNanr.readAnimBank, then adding each returned bank in order.
 */
package util.struct.formats;

import util.struct.DMapAnim;
import util.struct.DPath;
import util.struct.graphics.CAnimBank;

public class NitroNmar extends DMapAnim
{
	/////////////////////////////////////////////
	public NitroNmar( DPath f ) { super( f ); }
	/////////////////////////////////////////////

	@Override
	public void open()
	{
		Nitro blocks = new Nitro( getPath() );

		for( CAnimBank bank : NitroNanr.readAnimBank( blocks, this ) )
		{
			add( bank );
		}
	}
}

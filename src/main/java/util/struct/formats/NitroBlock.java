/*
 * Holds one block's tag string, offset and size, which are set in the constructor and only read
 * afterwards.
 */
package util.struct.formats;

public class NitroBlock {

	private String magic;
	private int offset;
	private int size;

	public NitroBlock(String magic, int offset, int size) {
		this.magic = magic;
		this.offset = offset;
		this.size = size;
	}

	public String getMagic() {
		return magic;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}
}

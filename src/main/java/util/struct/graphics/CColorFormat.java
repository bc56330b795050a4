/*
 * Describes a color format by name, id and depth, plus a lookup table that getWidth searches.
 */
package util.struct.graphics;

public class CColorFormat {
	
	private String name;
	private int id, depth;
	private int[] res;

	public CColorFormat(String name, int id, int depth, int[] res) {
		this.name = name;
		this.id = id;
		this.depth = depth;
		this.res = res;
	}

	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public int getDepth() {
		return depth;
	}

	public int[] getResolution() {
		return res;
	}

	/**
	 * res holds keys in its first half and values in its second. With {4, 8, 2, 1}, getWidth(8)
	 * matches index 1 and returns res[3], which is 1; an unmatched field returns 0.
	 */
	public int getWidth(int field) {
		for (int i = 0; i < res.length/2; i++) {
			if (res[i] == field) {
				return res[i+(res.length/2)];
			}
		}
		return 0;
	}
}

package util.struct;

/**
 * One item of a CBank: its position in the bank and its name.
 */
public abstract class CBankItem {

	private String name = "";
	private int index;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

}

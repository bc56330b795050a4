package util.struct.models;

import util.struct.CBankItem;

/**
 * A named polygon of a model. Its type is a primitive type such as CModelMesh.TRIANGLE.
 */
public class CModelPolygon extends CBankItem {

	private int type;

	public CModelPolygon(int type) {
		this.type = type;
	}

	public int getType() { return type; }

}

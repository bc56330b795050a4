/*
 * Holds a mesh type code, TRIANGLE being the only one defined, with its points array, both set at
 * construction.
 */
package util.struct.models;

public class CModelMesh {

	public static final int TRIANGLE = 0;
	
	private int type;
	private int[] points; 
	
	public CModelMesh(int type, int[] points){
		this.type = type;
		this.points = points;
	}
	
	public int getType(){ return type; }
	public int[] getPoints(){ return points; }

}

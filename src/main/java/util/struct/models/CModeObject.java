package util.struct.models;

import util.struct.CBank;

/**
 * Used to manage all information for a model that isn't a mesh
 * 
 */
public class CModeObject extends CBank {
	
}

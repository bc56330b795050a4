/*
 * Named bank type that adds no fields or methods to CBank.
 */
package util.struct.models;

import util.struct.CBank;

public class CModel extends CBank {

}

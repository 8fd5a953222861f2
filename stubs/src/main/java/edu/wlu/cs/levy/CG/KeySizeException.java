/* Stand-in for edu.wlu.cs.levy.CG (see KDTree): a key whose size is not the tree's number of dimensions. */
package edu.wlu.cs.levy.CG;

public class KeySizeException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeySizeException() {
		super("Key size does not match the tree's dimensions");
	}
}

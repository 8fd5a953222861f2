/* Stand-in for edu.wlu.cs.levy.CG (see KDTree): a key that stands in the tree already. */
package edu.wlu.cs.levy.CG;

public class KeyDuplicateException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyDuplicateException() {
		super("Key already in tree");
	}
}

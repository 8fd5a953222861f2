/*
 * A function taking three arguments of separate types and returning one result.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.units;

public interface TriFunction<U,V,T,R> {
	
	public R apply(U u, V v, T t);

}

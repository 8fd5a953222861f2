package de.pelvera.stuttgart.weldanor2.sra;

import java.util.Objects;

/**
 * The column and row of a tile of a tiled scene.
 */
class TileCoordinate {

	final int i;
	final int j;

	TileCoordinate(int i, int j) {
		this.i = i;
		this.j = j;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TileCoordinate && ((TileCoordinate) o).i == i && ((TileCoordinate) o).j == j;
	}

	@Override
	public int hashCode() {
		return Objects.hash(i, j);
	}
}

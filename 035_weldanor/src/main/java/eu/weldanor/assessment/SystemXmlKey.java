package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;

import java.util.Objects;

/**
 * The key of a system share in a scenario: an energy system's id and the end use it serves.
 */
public class SystemXmlKey {

	private int id;
	private EndUseType endUseType;

	public SystemXmlKey() {
	}

	public SystemXmlKey(int id, EndUseType endUseType) {
		this.id = id;
		this.endUseType = endUseType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EndUseType getEndUseType() {
		return endUseType;
	}

	public void setEndUseType(EndUseType endUseType) {
		this.endUseType = endUseType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SystemXmlKey && ((SystemXmlKey) o).id == id && ((SystemXmlKey) o).endUseType == endUseType;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, endUseType);
	}
}

/*
 * Map key for scenario percentages, made of a building-type id and an optional inclusive year
 * range. Equality and hashing compare all three fields and treat two nulls as equal. Because of
 * this, keys built separately still find the same HashMap entry.
 */
package de.pelvera.stuttgart.weldanor2.assessment;

public class PhysicsXmlKey
{
	private String	btID;

	/**
	 * A null bound leaves that side of the year range open when PhysicsXmlScenario.result matches
	 * years.
	 */
	private Integer	fromInclusive;
	private Integer toInclusive;

	public PhysicsXmlKey()
	{
	}

	public PhysicsXmlKey(final String id, final Integer from, final Integer to)
	{
		this.btID = id;
		this.fromInclusive = from;
		this.toInclusive = to;
	}

	public String getBtID()
	{
		return this.btID;
	}

	public Integer getFromInclusive()
	{
		return this.fromInclusive;
	}

	public Integer getToInclusive()
	{
		return this.toInclusive;
	}

	public void setBtID(final String btID)
	{
		this.btID = btID;
	}

	public void setFromInclusive(final Integer fromInclusive)
	{
		this.fromInclusive = fromInclusive;
	}

	public void setToInclusive(final Integer toInclusive)
	{
		this.toInclusive = toInclusive;
	}

	@Override
	public String toString()
	{
		return "KEY [" + this.btID + ", " + this.fromInclusive + ", " + this.toInclusive + "]";
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null) return false;
		// The classes must match exactly, so an instance of a subclass never equals a plain key.
		if(this.getClass() != obj.getClass()) return false;
		final PhysicsXmlKey other = (PhysicsXmlKey) obj;
		if(this.btID == null)
		{
			if(other.btID != null) return false;
		}
		else if(!this.btID.equals(other.btID)) return false;
		if(this.fromInclusive == null)
		{
			if(other.fromInclusive != null) return false;
		}
		else if(!this.fromInclusive.equals(other.fromInclusive)) return false;
		if(this.toInclusive == null)
		{
			if(other.toInclusive != null) return false;
		}
		else if(!this.toInclusive.equals(other.toInclusive)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.btID == null ? 0 : this.btID.hashCode());
		result = prime * result + (this.fromInclusive == null ? 0 : this.fromInclusive.hashCode());
		result = prime * result + (this.toInclusive == null ? 0 : this.toInclusive.hashCode());
		return result;
	}

	/**
	 * Ranks how specific the key is: 0 without an id, even if bounds are set; 1 for an id without
	 * bounds; 2 for an id with at least one bound. For example, ("A", 1950, null) gives 2.
	 */
	public int levelOfInformation(){
		return this.btID == null ? 0 : this.fromInclusive == null && this.toInclusive == null ? 1 : 2;
	}

}

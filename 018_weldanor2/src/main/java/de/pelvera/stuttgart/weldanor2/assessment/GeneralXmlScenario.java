/*
 * Plain scenario data: a display name, which defaults to "New scenario", and a protection flag
 * that subclasses can also set directly.
 */
package de.pelvera.stuttgart.weldanor2.assessment;

public class GeneralXmlScenario
{
	private String name = "New scenario";
	protected boolean protection;

	public String getName()
	{
		return this.name;
	}

	public boolean isProtection()
	{
		return this.protection;
	}

	public void setProtection(final boolean protection)
	{
		this.protection = protection;
	}

	public void setName(final String name)
	{
		this.name = name;
	}
}

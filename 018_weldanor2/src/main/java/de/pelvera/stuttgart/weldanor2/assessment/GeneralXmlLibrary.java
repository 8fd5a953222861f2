/*
 * Base holder for a data library that is got lazily, either from a built-in enum entry or by
 * import from a file path. It also keeps a list of scenarios and a selected index. getScenario
 * falls back to the first scenario when the index is out of range.
 */
package de.pelvera.stuttgart.weldanor2.assessment;

import de.pelvera.stuttgart.weldanor2.library.DefaultDataLibrary;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneralXmlLibrary<LibType, LibEnum extends DefaultDataLibrary.LibraryEnum<LibType>, SCENARIO_DATA extends GeneralXmlScenario>
{
	protected LibType											library;
	protected String											path;
	protected LibEnum	standardLibrary;

	protected List<SCENARIO_DATA>	scenarii	= new ArrayList<>();

	private int													selectedScenario;

	/**
	 * A library counts as protected when no file path is set, as for a built-in one.
	 */
	public boolean isProtected()
	{
		return this.path == null;
	}

	public LibType getLibrary()
	{
		// Cached after the first non-null load. The enum entry wins over the path, so
		// setStandardLibrary must be called before the first call here.
		if(this.library == null)
		{
			if(this.standardLibrary!= null){
				this.library = this.standardLibrary.get();
			}
			else{
				this.library = importLibraryFromPath();
			}
		}
		return this.library;
	}

	protected abstract LibType importLibraryFromPath();

	public SCENARIO_DATA getScenario()
	{
		try
		{
			return this.getScenarii().get(this.getSelectedScenario());
		}
		catch(IndexOutOfBoundsException ex1)
		{
			try
			{
				// An out-of-range index, including a negative one, is reset to 0 and tried again;
				// only an empty list ends in null.
				this.setSelectedScenario(0);
				return this.getScenarii().get(this.getSelectedScenario());
			}
			catch(IndexOutOfBoundsException ex2)
			{
				ex2.printStackTrace();
				return null;
			}
		}
	}

	public String getPath()
	{
		return this.path;
	}

	public int getSelectedScenario()
	{
		if(this.selectedScenario > this.scenarii.size()) this.selectedScenario = 0;
		return this.selectedScenario;
	}

	public void setSelectedScenario(final int selectedscenario)
	{
		this.selectedScenario = selectedscenario;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public LibEnum getStandardLibrary()
	{
		return standardLibrary;
	}

	public void setStandardLibrary(LibEnum standardLibrary)
	{
		this.standardLibrary = standardLibrary;
	}

	public List<SCENARIO_DATA> getScenarii()
	{
		return this.scenarii;
	}

	public void setScenarii(List<SCENARIO_DATA> scenarii)
	{
		this.scenarii = scenarii;
	}

}

/*
 * Models one building type in the physics library editor: a name, a short id and a list of
 * year-range children kept sorted by end year, then start year. Both constructors install the
 * sorting listener before any children are added, so that ranges loaded from XML also go through
 * it, and then validate. The XML-loading constructor also builds one child per stored range and
 * registers with the undo stack. Any id change makes the parent library validate again, and verify
 * reports a type that has no ranges or has overlapping ranges.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.library.editor.Report;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;

import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;

public class ItemBuildingType extends ItemBuildingPhysicsCategory<ItemBuildingYearRange,ItemPhysicsLibrary>{


	private StringProperty name = new SimpleStringProperty("New building type");
	private StringProperty id = new SimpleStringProperty("NBT");

	public ItemBuildingType(ItemPhysicsLibrary par, MemoryPhysics memory) {
		super(par, memory);
		level = 1;
		sortChildren();
		validate();
		// Every id edit makes the parent library run its validation again.
		id.addListener((observable,oldValue,newValue)->par.validate());
	}

	public ItemBuildingType(BuildingType bt, ItemPhysicsLibrary par, Map<String, ItemConstructionType> ctMap,
			Map<String, ItemWindowType> wtMap, Map<String, ItemShadingType> stMap, MemoryPhysics memory) {
		super(par, bt, ctMap, wtMap, stMap, memory);
		level = 1;
		name.set(bt.getName());
		id.set(bt.getId());
		sortChildren();
		// Children are added only after sortChildren has installed its listener, so each loaded
		// range is sorted and validated.
		bt.getBuildingYearRange().forEach(byr -> children.add(new ItemBuildingYearRange(byr, this, ctMap, wtMap, stMap, memory)));
		validate();
		linkToStack(((MainGuiControllerPhysics) memory.mainGuiController).actionStack);
		id.addListener((observable,oldValue,newValue)->par.validate());
	}

	// Keeps the year ranges ordered by end year, then by start year
	private void sortChildren() {
		// Every change to the children runs validate. With two or more children, an add or replace
		// schedules a full sort on the FX thread through Platform.runLater, so the list is not
		// reordered while this change is still being delivered. Example: 1900–1970 and 1950–1970
		// tie on end year, so start year breaks the tie and 1900–1970 comes first.
		getChildren().addListener((ListChangeListener.Change<? extends ItemBuildingYearRange> c) -> {
			validate();
			if (getChildren().size() > 1) {
				while (c.next()) {
					if (c.wasAdded() || c.wasReplaced()) {
						Platform.runLater(() -> getChildren().sort((o1, o2) -> {
							int i = Double.compare(o1.toProperty().get(), o2.toProperty().get());
							return i == 0 ? Double.compare(o1.fromProperty().get(), o2.fromProperty().get()) : i;
						}));
					}
				}
			}
		});
	}


	@Override
	public ItemBuildingType copySpecificParameters(ItemPhysicsLibrary targetParent) {
		// The clone is built with the short constructor and then given this type's name and id.
		// Each year range is copied with the clone as its parent.
		ItemBuildingType clone = new ItemBuildingType(targetParent, memory);
		clone.nameProperty().set(getName());
		clone.idProperty().set(idProperty().get());
		getChildren().forEach(byr -> clone.getChildren().add((ItemBuildingYearRange) byr.copy(clone)));
		return clone;
	}


	@Override
	public ItemPhysicsLibrary getLibItem() {
		return parent;
	}

	@Override
	public ItemBuildingType getBtItem() {
		return this;
	}

	@Override
	public ItemBuildingYearRange getByrItem() {
		// A building type sits above year ranges, so it has no year range of its own to return.
		return null;
	}

	@Override
	public String getGenericString() {
		return "building period";
	}
	
	@Override
	public String toString() {
		return name.get();
	}

	@Override
	public String getName() {
		return name.get();
	}

	@Override
	public void setName(String newName) {
		name.set(newName);
	}

	@Override
	public StringProperty nameProperty() {
		return name;
	}
	
	public StringProperty idProperty() {
		return id;
	}

	@Override
	public ItemBuildingYearRange createChild() {
		ItemBuildingYearRange child = new ItemBuildingYearRange(this,memory);
		return child;
	}

	@Override
	public MainGuiControllerPhysics.MiddlePane getAskedPane() {
		return MainGuiControllerPhysics.MiddlePane.BUILDING_TYPE;
	}


	@Override
	public void linkToStack(ActionStack stack) {
		super.linkToStack(stack);
		stack.addObservable(name);
	}

	@Override
	protected List<Report.ReportUnit<?>> verify() {
		List<Report.ReportUnit<?>> previousReports = super.verify();
		if(getChildren().isEmpty()) {
			previousReports.add(ReportsPhysics.reportMissingYearRangeConflict(this));
		}else {
			// Every ordered pair is compared, so an overlapping pair A, B is reported twice, once
			// as (A, B) and once as (B, A). The identity check skips comparing a range with
			// itself, which would always overlap.
			for(ItemBuildingYearRange byr : getChildren()) {
				for(ItemBuildingYearRange byr2 : getChildren()) {
					if(byr.haveAYearInCommon(byr2)) {
						if(byr != byr2) {
							previousReports.add(ReportsPhysics.rapportYearRangeConflict(byr,byr2));
						}
					}
				}
			}	
		}
		return previousReports;		
	}
}

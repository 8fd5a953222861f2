/*
 * Turns the library being saved into the JAXB tree and marshals it to a file. form writes the
 * library's own fields, then formElements builds the construction, window and shading sections and
 * numbers each exported material, construction type and shading type, then formVariants lists the
 * variant ids, and last the building types, periods and variants are copied. The three id maps are
 * state shared between these steps: shell looks up the ids that formElements assigned, so
 * formElements has to run before any category is copied. Only materials and types reached from the
 * library's shells are exported.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsCategory;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShadingLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShellProperties;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowLib;
import de.pelvera.stuttgart.weldanor2.library.editor.LibraryExporter;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ConstructionCategoryType;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemLayer;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterial;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterialCategory;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import javafx.stage.Window;

/**
 * Writes a building physics library, with the materials and types that it uses, to the XML form that the physics
 * preprocessing reads. Only own values are written; inherited ones are left out, so they are inherited again.
 */
public class LibraryExporterPhysics extends LibraryExporter<ItemPhysicsLibrary, ItemBuildingPhysicsCategory<?, ?>, MemoryPhysics, BuildingPhysicsLibrary, BuildingPhysicsCategory> {

	/**
	 * Identity maps, because items are matched as objects rather than by equals; they are filled
	 * by formElements and cleared at its start, so ids from an earlier export do not carry into
	 * the next one.
	 */
	private final Map<ItemMaterial, Integer> materialIds = new IdentityHashMap<>();
	private final Map<ItemConstructionType, String> constructionTypeIds = new IdentityHashMap<>();
	private final Map<ItemShadingType, String> shadingTypeIds = new IdentityHashMap<>();

	public LibraryExporterPhysics(MemoryPhysics m) {
		super(m);
	}

	/**
	 * A cancelled dialog gives null and nothing is written; otherwise the chosen file is stored on
	 * the library, so a later save writes there without asking.
	 */
	@Override
	public void export(Window win) {
		File file = chooser.showSaveDialog(win);
		if (file != null) {
			library.setInitialFile(file);
			export(file);
		}
	}

	@Override
	public void export(File file) {
		// On success progress is set to 1 and success runs; a marshalling failure runs fail
		// instead and is rethrown unchecked with the file name, and progress is left unset.
		try {
			BuildingPhysicsLibrary target = new BuildingPhysicsLibrary();
			form(target);
			Marshaller marshaller = JAXBContext.newInstance(BuildingPhysicsLibrary.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(target, file);
			progress.set(1);
			success.run();
		} catch (JAXBException ex) {
			fail.run();
			throw new IllegalStateException("Cannot write the library to " + file, ex);
		}
	}

	@Override
	public void form(BuildingPhysicsLibrary target) {
		target.setName(library.getName());
		target.setDescription(library.descriptionProperty().get());
		target.setSource(library.sourceProperty().get());
		target.setValid(library.validProperty().get());
		target.setProtected(library.isProtected());
		// formElements must come first: the copy calls below resolve construction and shading ids
		// through the maps it fills.
		formElements(target);
		formVariants(target);
		for (ItemBuildingType bt : library.getChildren()) {
			BuildingType type = new BuildingType();
			type.setId(bt.idProperty().get());
			type.setName(bt.getName());
			copy(type, bt);
			for (ItemBuildingYearRange byr : bt.getChildren()) {
				BuildingYearRange range = new BuildingYearRange();
				// An open start is held as Integer.MIN_VALUE and an open end as Integer.MAX_VALUE;
				// year turns either into null so the bound is left out. For example, a period from
				// 1949 with an open end writes fromInclusive 1949 and no toInclusive.
				range.setFromInclusive(year(byr.fromProperty().get(), Integer.MIN_VALUE));
				range.setToInclusive(year(byr.toProperty().get(), Integer.MAX_VALUE));
				range.setName(byr.getName());
				copy(range, byr);
				for (ItemBuildingPhysicsVariant var : byr.getChildren()) {
					BuildingPhysicsVariant variant = new BuildingPhysicsVariant();
					// A variant is written under its name, the same value that formVariants writes
					// as a variant id.
					variant.setId(var.getName());
					copy(variant, var);
					range.getBuildingPhysicsVariant().add(variant);
				}
				type.getBuildingYearRange().add(range);
			}
			target.getBuildingType().add(type);
		}
	}

	/** @return the year, or null for the open end */
	private static XMLGregorianCalendar year(int year, int openEnd) {
		// Only the year field is set; the other calendar fields stay undefined.
		if (year == openEnd) {
			return null;
		}
		try {
			XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar();
			calendar.setYear(year);
			return calendar;
		} catch (DatatypeConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	protected void formVariants(BuildingPhysicsLibrary target) {
		for (ItemBuildingPhysicsVariantId v : library.getListOfVariants()) {
			BuildingPhysicsVariantId id = new BuildingPhysicsVariantId();
			id.setId(v.getName());
			id.setDescription(v.descriptionProperty().get());
			target.getBuildingPhysicsVariantId().add(id);
		}
	}

	@Override
	protected void formElements(BuildingPhysicsLibrary target) {
		// Clearing first makes each numbering restart at 1 for every export.
		materialIds.clear();
		constructionTypeIds.clear();
		shadingTypeIds.clear();
		// only the types that the library's shells use, and the materials of their layers
		Set<Object> used = Collections.newSetFromMap(new IdentityHashMap<>());
		// Each of the seven shells of every sub category adds its construction, window and shading
		// type to the set, which compares by identity.
		for (ItemBuildingPhysicsCategory<?, ?> c : library.getSubCategories()) {
			for (ItemShell s : List.of(c.getOutWalls(), c.getGroundShell(), c.getPitchedRoof(), c.getTopCeiling(),
					c.getSharedWalls(), c.getInteriorWalls(), c.getIntermediaryFloors())) {
				used.addAll(Arrays.asList(s.constructionTypeProperty().get(), s.windowTypeProperty().get(), s.shadingTypeProperty().get()));
			}
		}
		// Layer materials are added only for construction types already in the set, so a material
		// used only by an unused construction type is left out.
		memory.constructionTypes.filtered(used::contains).forEach(ct -> ct.getLayers().forEach(l -> used.add(l.materialProperty().get())));
		ConstructionLib constructions = new ConstructionLib();
		constructions.setName("Constructions");
		for (ItemMaterialCategory itemCategory : memory.materialCategories.values()) {
			ConstructionLib.MaterialCategory category = new ConstructionLib.MaterialCategory();
			category.setName(itemCategory.getName());
			for (ItemMaterial m : itemCategory.getMaterials().filtered(used::contains)) {
				ConstructionLib.MaterialCategory.Material material = new ConstructionLib.MaterialCategory.Material();
				// Ids are 1-based and follow the order of the material categories, then of their
				// materials; for example, the third material exported gets 3. put runs before get,
				// so setId reads the new number.
				materialIds.put(m, materialIds.size() + 1);
				material.setId(materialIds.get(m));
				material.setName(m.getName());
				material.setDensity(m.densityProperty().get());
				material.setHeatCapacity(m.heatCapacityProperty().get());
				material.setConductivity(m.conductivityProperty().get());
				material.setEmbodiedEnergy(m.embodiedEnergyProperty().get());
				material.setEmbodiedCarbon(m.embodiedCarbonProperty().get());
				material.setConstructionDescription(m.constructionDescriptionProperty().get());
				material.setDisposalEnergy(m.disposalEnergyProperty().get());
				material.setDisposalCarbon(m.disposalCarbonProperty().get());
				material.setDisposalDescription(m.disposalDescriptionProperty().get());
				category.getMaterial().add(material);
			}
			// A category is written even when none of its materials is used, so it can appear with
			// no materials.
			constructions.getMaterialCategory().add(category);
		}
		// Every construction category is written in enum order, including the empty ones.
		for (ConstructionCategoryType type : ConstructionCategoryType.values()) {
			ConstructionLib.ConstructionCategory category = new ConstructionLib.ConstructionCategory();
			category.setName(type.getName());
			memory.constructionTypes.filtered(ct -> ct.getConstructionCategory() == type && used.contains(ct)).forEach(ct -> {
				ConstructionLib.ConstructionCategory.ConstructionType constructionType = new ConstructionLib.ConstructionCategory.ConstructionType();
				// Ids are "CT" plus a running number across all categories; for example, the
				// second construction type written in any category is CT2.
				constructionTypeIds.put(ct, "CT" + (constructionTypeIds.size() + 1));
				constructionType.setId(constructionTypeIds.get(ct));
				constructionType.setName(ct.getName());
				for (ItemLayer l : ct.getLayers()) {
					ConstructionLib.ConstructionCategory.ConstructionType.Layer layer = new ConstructionLib.ConstructionCategory.ConstructionType.Layer();
					// Every layer material of a used construction type was added to the set at the
					// start, so its id is already in materialIds.
					layer.setMaterialId(materialIds.get(l.materialProperty().get()));
					// The thickness is written as the stored value divided by 100.
					layer.setThickness(l.thicknessProperty().get() / 100);
					constructionType.getLayer().add(layer);
				}
				category.getConstructionType().add(constructionType);
			});
			constructions.getConstructionCategory().add(category);
		}
		target.setConstructionLib(constructions);

		WindowLib windows = new WindowLib();
		// Window types keep the id they were read with and get their current name written back;
		// shell later refers to them by that same id.
		memory.windowTypes.filtered(used::contains).forEach(wt -> windows.getWindowType().add(wt.getWindowType()));
		target.setWindowLib(windows);

		ShadingLib shadings = new ShadingLib();
		for (ItemShadingType st : memory.shadingTypes.filtered(used::contains)) {
			ShadingLib.ShadingType shading = new ShadingLib.ShadingType();
			// Shading ids run "ST1", "ST2" and on in list order.
			shadingTypeIds.put(st, "ST" + (shadingTypeIds.size() + 1));
			shading.setId(shadingTypeIds.get(st));
			shading.setName(st.getName());
			shading.setSolarTransmittance(st.solarTransmittance().get());
			shading.setVisibleTransmittance(st.visibleTransmittance().get());
			shading.setExternal(st.position().get());
			shadings.getShadingType().add(shading);
		}
		target.setShadingLib(shadings);
	}

	@Override
	protected void copy(BuildingPhysicsCategory copy, ItemBuildingPhysicsCategory<?, ?> leaf) {
		// Each value is written only where this element sets it itself. A bound, inherited
		// property stays out, so the reader inherits it again from the level above. The same
		// method serves building types, periods and variants.
		own(leaf.averageStoreyHeightProperty(), copy::setAverageStoreyHeight);
		own(leaf.buildingEffectiveThermalCapacityProperty(), copy::setBuildingEffectiveThermalCapacity);
		own(leaf.thermalBridgeUValueProperty(), copy::setThermalBridgeUValue);
		own(leaf.indirectlyHeatedAreaRatioProperty(), copy::setIndirectlyHeatedAreaRatio);
		own(leaf.infiltrationRateProperty(), copy::setInfiltrationRate);
		copy.setOutWalls(shell(leaf.getOutWalls()));
		copy.setGroundShell(shell(leaf.getGroundShell()));
		copy.setPitchedRoof(shell(leaf.getPitchedRoof()));
		copy.setTopCeiling(shell(leaf.getTopCeiling()));
		copy.setSharedWalls(shell(leaf.getSharedWalls()));
		copy.setInteriorWalls(shell(leaf.getInteriorWalls()));
		copy.setIntermediaryFloors(shell(leaf.getIntermediaryFloors()));
	}

	private ShellProperties shell(ItemShell itemShell) {
		// An undeclared shell gives null, so the whole shell element is left out of the output.
		if (itemShell.isUndeclared()) {
			return null;
		}
		ShellProperties shell = new ShellProperties();
		// Construction and shading types are written with the ids that formElements gave them,
		// while the window type keeps its own id.
		own(itemShell.constructionTypeProperty(), ct -> shell.setConstructionTypeId(constructionTypeIds.get(ct)));
		own(itemShell.windowTypeProperty(), wt -> shell.setWindowTypeId(wt.getWindowType().getId()));
		own(itemShell.shadingTypeProperty(), st -> shell.setShadingTypeId(shadingTypeIds.get(st)));
		own(itemShell.windowRatioProperty(), shell::setWindowRatio);
		own(itemShell.shortWaveReflectanceProperty(), shell::setShortWaveReflectance);
		return shell;
	}

	/** Hands on the property's own value; an inherited or missing one is left out. */
	private static <T> void own(InheritedProperties<T> property, Consumer<T> setter) {
		// Bound means the value comes from the level above; null means nothing is set. Both cases
		// write nothing.
		if (!property.isBound() && property.get() != null) {
			setter.accept(property.get());
		}
	}
}

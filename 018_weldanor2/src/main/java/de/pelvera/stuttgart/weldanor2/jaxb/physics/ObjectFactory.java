/*
 * A registry of no-argument factory methods that JAXB reads when it builds a context for this
 * package, one method per concrete class, nested ConstructionLib classes included. Each method
 * only calls the public constructor, so code may just as well use new directly.
 * BuildingPhysicsCategory has no method because it is abstract.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public WindowLib createWindowLib() {
		return new WindowLib();
	}

	public ConstructionLib createConstructionLib() {
		return new ConstructionLib();
	}

	public ShadingLib createShadingLib() {
		return new ShadingLib();
	}

	public ConstructionLib.ConstructionCategory createConstructionLibConstructionCategory() {
		return new ConstructionLib.ConstructionCategory();
	}

	public ConstructionLib.ConstructionCategory.ConstructionType createConstructionLibConstructionCategoryConstructionType() {
		return new ConstructionLib.ConstructionCategory.ConstructionType();
	}

	public ConstructionLib.MaterialCategory createConstructionLibMaterialCategory() {
		return new ConstructionLib.MaterialCategory();
	}

	public BuildingPhysicsLibrary createBuildingPhysicsLibrary() {
		return new BuildingPhysicsLibrary();
	}

	/**
	 * Despite the WindowLib prefix, this creates the top-level WindowType class, not a nested one.
	 */
	public WindowType createWindowLibWindowType() {
		return new WindowType();
	}

	public ShadingLib.ShadingType createShadingLibShadingType() {
		return new ShadingLib.ShadingType();
	}

	public BuildingPhysicsVariantId createBuildingPhysicsVariantId() {
		return new BuildingPhysicsVariantId();
	}

	public BuildingType createBuildingType() {
		return new BuildingType();
	}

	public BuildingYearRange createBuildingYearRange() {
		return new BuildingYearRange();
	}

	public BuildingPhysicsVariant createBuildingPhysicsVariant() {
		return new BuildingPhysicsVariant();
	}

	public ShellProperties createShellProperties() {
		return new ShellProperties();
	}

	/**
	 * Nested classes are created through their full outer path, here four levels deep.
	 */
	public ConstructionLib.ConstructionCategory.ConstructionType.Layer createConstructionLibConstructionCategoryConstructionTypeLayer() {
		return new ConstructionLib.ConstructionCategory.ConstructionType.Layer();
	}

	public ConstructionLib.MaterialCategory.Material createConstructionLibMaterialCategoryMaterial() {
		return new ConstructionLib.MaterialCategory.Material();
	}

}

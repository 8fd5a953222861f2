/*
 * Binds the construction library: named material categories that hold materials with thermal and
 * life-cycle values, and construction categories that hold construction types built from ordered
 * layers. A layer holds only an integer materialId and a thickness, and Material carries an
 * integer id; no code here resolves one to the other, so callers must search the material
 * categories themselves. Construction type ids are whitespace-collapsed tokens, as is
 * ShellProperties.constructionTypeId.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A root element with an anonymous type, so a constructionLib element can be unmarshalled on its
 * own as well as inside BuildingPhysicsLibrary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description", "source", "materialCategory", "constructionCategory" })
@XmlRootElement(name = "constructionLib")
public class ConstructionLib {

	@XmlElement(required = true)
	protected String name;
	protected String description;

	@XmlSchemaType(name = "anyURI")
	protected String source;

	// Both lists are marked required for the schema, but the getters below still return an empty
	// list when no entries were read.
	@XmlElement(required = true)
	protected List<MaterialCategory> materialCategory;

	@XmlElement(required = true)
	protected List<ConstructionCategory> constructionCategory;

	public String getName() {
		return this.name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String value) {
		this.description = value;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(final String value) {
		this.source = value;
	}

	// Creates the list on first access and returns the same instance afterwards. Adding to it is
	// the only way to fill it, as there is no setter.
	public List<MaterialCategory> getMaterialCategory() {
		if (this.materialCategory == null) {
			this.materialCategory = new ArrayList<MaterialCategory>();
		}
		return this.materialCategory;
	}

	public List<ConstructionCategory> getConstructionCategory() {
		if (this.constructionCategory == null) {
			this.constructionCategory = new ArrayList<ConstructionCategory>();
		}
		return this.constructionCategory;
	}

	// A named group of construction types, reached only through getConstructionCategory.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "name", "constructionType" })
	public static class ConstructionCategory {

		@XmlElement(required = true)
		protected String name;
		protected List<ConstructionType> constructionType;

		public String getName() {
			return this.name;
		}

		public void setName(final String value) {
			this.name = value;
		}

		public List<ConstructionType> getConstructionType() {
			if (this.constructionType == null) {
				this.constructionType = new ArrayList<ConstructionType>();
			}
			return this.constructionType;
		}

		// One construction. Its id is a required child element here, not an attribute as on
		// BuildingType, and its whitespace is collapsed on unmarshal.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "id", "name", "shortWaveReflectance", "layer" })
		public static class ConstructionType {

			@XmlElement(required = true)
			@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
			@XmlSchemaType(name = "token")
			protected String id;

			@XmlElement(required = true)
			protected String name;
			// Double, so a construction without its own reflectance keeps null rather than 0.
			protected Double shortWaveReflectance;
			protected List<Layer> layer;

			public String getId() {
				return this.id;
			}

			public void setId(final String value) {
				this.id = value;
			}

			public String getName() {
				return this.name;
			}

			public void setName(final String value) {
				this.name = value;
			}

			public Double getShortWaveReflectance() {
				return this.shortWaveReflectance;
			}

			public void setShortWaveReflectance(final Double value) {
				this.shortWaveReflectance = value;
			}

			// The order of this list is the only layer order a construction has, since Layer holds
			// no index. Reordering it reorders the layers in the output.
			public List<Layer> getLayer() {
				if (this.layer == null) {
					this.layer = new ArrayList<Layer>();
				}
				return this.layer;
			}

			// Both fields are primitives, so a layer missing materialId or thickness reads as 0,
			// the same as an explicit 0.
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "materialId", "thickness" })
			public static class Layer {

				protected int materialId;
				protected double thickness;

				public int getMaterialId() {
					return this.materialId;
				}

				public void setMaterialId(final int value) {
					this.materialId = value;
				}

				public double getThickness() {
					return this.thickness;
				}

				public void setThickness(final double value) {
					this.thickness = value;
				}

			}

		}

	}

	// A named group of materials with an optional icon string.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "name", "icon", "material" })
	public static class MaterialCategory {

		@XmlElement(required = true)
		protected String name;
		protected String icon;
		protected List<Material> material;

		public String getName() {
			return this.name;
		}

		public void setName(final String value) {
			this.name = value;
		}

		public String getIcon() {
			return this.icon;
		}

		public void setIcon(final String value) {
			this.icon = value;
		}

		public List<Material> getMaterial() {
			if (this.material == null) {
				this.material = new ArrayList<Material>();
			}
			return this.material;
		}

		// Material ids are plain ints, unlike the token ids of construction and window types.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "id", "name", "density", "heatCapacity", "conductivity", "embodiedEnergy", "embodiedCarbon", "constructionDescription",
				"disposalEnergy", "disposalCarbon", "disposalDescription" })
		public static class Material {

			protected int id;

			@XmlElement(required = true)
			protected String name;
			// density, heatCapacity and conductivity are primitives and read as 0.0 when absent.
			protected double density;
			protected double heatCapacity;
			protected double conductivity;
			// The energy and carbon figures from here on are Double, so each may be null on its
			// own. The two description strings are free text.
			protected Double embodiedEnergy;
			protected Double embodiedCarbon;
			protected String constructionDescription;
			protected Double disposalEnergy;
			protected Double disposalCarbon;
			protected String disposalDescription;

			public int getId() {
				return this.id;
			}

			public void setId(final int value) {
				this.id = value;
			}

			public String getName() {
				return this.name;
			}

			public void setName(final String value) {
				this.name = value;
			}

			public double getDensity() {
				return this.density;
			}

			public void setDensity(final double value) {
				this.density = value;
			}

			public double getHeatCapacity() {
				return this.heatCapacity;
			}

			public void setHeatCapacity(final double value) {
				this.heatCapacity = value;
			}

			public double getConductivity() {
				return this.conductivity;
			}

			public void setConductivity(final double value) {
				this.conductivity = value;
			}

			public Double getEmbodiedEnergy() {
				return this.embodiedEnergy;
			}

			public void setEmbodiedEnergy(final Double value) {
				this.embodiedEnergy = value;
			}

			public Double getEmbodiedCarbon() {
				return this.embodiedCarbon;
			}

			public void setEmbodiedCarbon(final Double value) {
				this.embodiedCarbon = value;
			}

			public String getConstructionDescription() {
				return this.constructionDescription;
			}

			public void setConstructionDescription(final String value) {
				this.constructionDescription = value;
			}

			public Double getDisposalEnergy() {
				return this.disposalEnergy;
			}

			public void setDisposalEnergy(final Double value) {
				this.disposalEnergy = value;
			}

			public Double getDisposalCarbon() {
				return this.disposalCarbon;
			}

			public void setDisposalCarbon(final Double value) {
				this.disposalCarbon = value;
			}

			public String getDisposalDescription() {
				return this.disposalDescription;
			}

			public void setDisposalDescription(final String value) {
				this.disposalDescription = value;
			}

		}

	}

}

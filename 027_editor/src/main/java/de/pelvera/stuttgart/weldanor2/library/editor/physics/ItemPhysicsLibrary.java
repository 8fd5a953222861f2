/*
 * Represents the root of an editable building-physics library tree. It holds the library's name,
 * source and description, a list of variant ids, and building-type children, and registers its
 * observable properties on the shared action stack. A library is either created empty or built
 * from a loaded BuildingPhysicsLibrary plus lookup maps of construction, window and shading types.
 * In the second case init() copies the loaded fields and builds the child items from those maps.
 * Any change to the children list re-runs validation, and verify() reports a missing building type
 * or duplicate ids. Images can be loaded from a zip resource named after the input file and looked
 * up per year range.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.library.DefaultDataLibrary;
import de.pelvera.stuttgart.weldanor2.library.editor.ItemLibrary;
import de.pelvera.stuttgart.weldanor2.library.editor.Report;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utils.CalculationTask;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.image.Image;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemPhysicsLibrary extends ItemBuildingPhysics<ItemBuildingType, ItemPhysicsLibrary>
		implements ItemLibrary {

	private static final Logger logger = LoggerFactory.getLogger(ItemPhysicsLibrary.class.getPackage().getName());

	private final StringProperty name = new SimpleStringProperty("My library");
	private final StringProperty source = new SimpleStringProperty("");
	private final StringProperty description = new SimpleStringProperty("");

	private final ObservableList<ItemBuildingPhysicsVariantId> listOfVariants = FXCollections.observableArrayList();

	/**
	 * Loaded library data read by init(); only the file constructor sets it, so it stays null for
	 * a newly created library.
	 */
	private BuildingPhysicsLibrary bp;

	/**
	 * Construction types keyed by id, handed to every ItemBuildingType created in init() so loaded
	 * ids can be resolved to items.
	 */
	private Map<String, ItemConstructionType> ctMap;

	private Map<String, ItemWindowType> wtMap;

	private Map<String, ItemShadingType> stMap;

	/**
	 * Empty unless the library came from a file and is not protected, or a file was later set
	 * through setInitialFile.
	 */
	private Optional<File> initialFile = Optional.empty();

	/**
	 * Images keyed by zip entry name, such as "SFH.2.png"; filled by loadImages and read by
	 * getImage.
	 */
	private Map<String, Image> images = new HashMap<>();

	public ObservableList<ItemBuildingPhysicsVariantId> getListOfVariants() {
		return listOfVariants;
	}

	/** Constructor for physical library newly created */
	public ItemPhysicsLibrary(MemoryPhysics m) {
		// No parent, and level 0 marks this item as the root of the tree.
		super(null, m);
		level = 0;
		linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
		initValidate();
	}

	/** Constructor for physical library loaded from file */
	public ItemPhysicsLibrary(BuildingPhysicsLibrary builindgPhysics,
			Map<String, ItemConstructionType> mapOfConstructionTypes, Map<String, ItemWindowType> mapOfWindowTypes,
			Map<String, ItemShadingType> mapOfShadingTypes, File iniFile, MemoryPhysics m) {
		this(m);
		bp = builindgPhysics;
		ctMap = mapOfConstructionTypes;
		wtMap = mapOfWindowTypes;
		stMap = mapOfShadingTypes;
		// A protected library keeps no initial file, even when one was given.
		initialFile = (iniFile != null && !bp.isProtected()) ? Optional.of(iniFile) : Optional.empty();
		linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
		initValidate();
	}

	private void initValidate() {
		// Any add, remove or replace in the building-type list triggers validate(), and the direct
		// call below validates the initial state once.
		InterfaceUtils.simpleListListener(children, c -> validate());
		validate();
	}

	@Override
	public void init() {
		name.set(bp.getName());
		source.set(bp.getSource());
		description.set(bp.getDescription());
		protection.set(bp.isProtected());
		// Each loaded variant id becomes an item whose parent is this library.
		bp.getBuildingPhysicsVariantId().forEach(v -> {
			ItemBuildingPhysicsVariantId newItem = new ItemBuildingPhysicsVariantId(v, this,
					(MemoryPhysics) this.memory);
			listOfVariants.add(newItem);
		});
		bp.getBuildingType().forEach(bt -> children
				.add(new ItemBuildingType(bt, this, this.ctMap, this.wtMap, this.stMap, (MemoryPhysics) this.memory)));

	}

	public void loadImages(File iniFile) {
		if (iniFile != null) {
			CalculationTask<Void> task = () -> {
				// Only a trailing ".xml", matched case-insensitively, is replaced; for example
				// "lib.XML" becomes "lib_Images.zip", while a name without that suffix stays
				// unchanged.
				String imageFileName = iniFile.getName().replaceFirst("(?i)\\.xml$", "_Images.zip");
				// The path is resolved relative to DefaultDataLibrary's package; when no such
				// resource exists the stream is null and images stays empty.
				InputStream stream = DefaultDataLibrary.class
						.getResourceAsStream("defaultDataAndMappings/" + imageFileName);
				if (stream != null) {
					ZipInputStream zip = new ZipInputStream(stream);
					// Loop through all the image name
					try {
						ZipEntry zipEntry;
						while ((zipEntry = zip.getNextEntry()) != null) {
							try {
								String entryName = zipEntry.getName();
								// Image reads the bytes of the current zip entry; an entry that
								// cannot be decoded is logged and skipped, and the loop moves on
								// to the next entry.
								Image im = new Image(zip);
								images.put(entryName, im); // saving image to item
							} catch (Exception e) {
								logger.warn("Couldn't load {}as image.", zipEntry);
							}
						}
					} catch (IOException ex) {
						logger.warn("Couldn't load {}", imageFileName);
					}
				}
				return null;
			};
			task.calculation();
		}
	}

	@Override
	public ItemPhysicsLibrary getLibItem() {
		return this;
	}

	/**
	 * The root has no building-type or year-range ancestor, so both lookups return null.
	 */
	@Override
	public ItemBuildingType getBtItem() {
		return null;
	}

	@Override
	public ItemBuildingYearRange getByrItem() {
		return null;
	}

	@Override
	public String getGenericString() {
		return "building type";
	}

	@Override
	public String toString() {
		return name.get();
	}

	@Override
	public ItemPhysicsLibrary copy() {
		// The clone starts from the empty-library constructor and receives copies of the name, the
		// source, every variant id and every building type.
		ItemPhysicsLibrary clone = new ItemPhysicsLibrary((MemoryPhysics) memory);
		clone.nameProperty().set(nameProperty().get());
		clone.sourceProperty().set(sourceProperty().get());
		listOfVariants.forEach(v -> {
			clone.getListOfVariants().add(v.copy(false));
		});
		getChildren().forEach(bt -> {
			clone.getChildren().add((ItemBuildingType) bt.copy(clone));
		});
		// Protection of every copied variant id, building type, year range and variant is bound to
		// the clone's protection, so one toggle on the clone reaches the whole copied tree.
		clone.getListOfVariants()
				.forEach(v -> ((ItemBuildingPhysicsVariantId) v).protectionProperty().bind(clone.protectionProperty()));
		clone.getChildren().stream().peek(bt -> ((ItemBuildingType) bt).protectionProperty().bind(clone.protectionProperty()))
				.flatMap(bt -> bt.getChildren().stream()).peek(by -> ((ItemBuildingYearRange) by).protectionProperty().bind(clone.protectionProperty()))
				.flatMap(by -> by.getChildren().stream()).forEach(var -> ((ItemBuildingPhysicsVariant) var).protectionProperty().bind(clone.protectionProperty()));
		clone.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
		return clone;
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

	public StringProperty sourceProperty() {
		return source;
	}

	public StringProperty descriptionProperty() {
		return description;
	}

	@Override
	public void inheritAllFields() {
		// no parent to inherit from
	}

	@Override
	public ItemBuildingType createChild() {
		ItemBuildingType child = new ItemBuildingType(this, (MemoryPhysics) this.memory);
		child.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
		return child;
	}

	public List<ItemBuildingPhysicsCategory<?, ?>> getSubCategories() {
		List<ItemBuildingPhysicsCategory<?, ?>> result = new ArrayList<>();
		// The result is in depth-first pre-order: each building type, then each of its year
		// ranges, each immediately followed by that range's variants.
		children.stream().peek(bt -> result.add(bt)).flatMap(bt -> bt.getChildren().stream()).peek(byr -> result.add(byr))
		.flatMap(byr -> byr.getChildren().stream()).forEach(var -> result.add(var));
		return result;
	}

	@Override
	public boolean isProtected() {
		return protectionProperty().get();
	}

	@Override
	public MainGuiControllerPhysics.MiddlePane getAskedPane() {
		return MainGuiControllerPhysics.MiddlePane.LIBRARY;
	}

	@Override
	public void linkToStack(ActionStack stack) {
		// These four properties become tracked by the action stack for undo.
		stack.addObservable(description);
		stack.addObservable(name);
		stack.addObservable(protection);
		stack.addObservable(source);
	}

	@Override
	public Optional<File> initialFile() {
		return initialFile;
	}

	@Override
	protected List<Report.ReportUnit<?>> verify() {
		List<Report.ReportUnit<?>> previousReports = super.verify();
		if (getChildren().isEmpty())
			previousReports.add(ReportsPhysics.reportMissingBuildingTypeConflict(this));
		else {
			// Each pair of distinct types sharing an id is kept once, because (bt1, bt2) is
			// skipped when (bt2, bt1) is already present. For example, three types with id "A"
			// give the pairs (1,2), (1,3) and (2,3), which produce three reports.
			List<Pair<ItemBuildingType, ItemBuildingType>> pairs = new ArrayList<>();
			for (ItemBuildingType bt1 : getChildren()) {
				for (ItemBuildingType bt2 : getChildren()) {
					if (bt1 != bt2 && bt1.idProperty().get().equals(bt2.idProperty().get())
							&& !pairs.stream().filter(p -> (p.getKey() == bt2 && p.getValue() == bt1)).findAny()
							.isPresent())
						pairs.add(new Pair<ItemBuildingType, ItemBuildingType>(bt1, bt2));
				}
			}
			pairs.forEach(p -> previousReports.add(ReportsPhysics.rapportDuplicateIds((ItemPhysicsLibrary) this,
					p.getKey().idProperty().get(), (ItemBuildingType) p.getKey(), (ItemBuildingType) p.getValue())));
		}
		return previousReports;
	}

	public boolean hasAttachedImages() {
		return !images.isEmpty();
	}

	public Image getImage(ItemBuildingYearRange item) {
		//expecting that parent building type is related to the type in input file
		String bt = item.getParent().idProperty().get();
		// The position is 1-based. If the item is not among its parent's children, indexOf returns
		// -1 and the number becomes 0.
		int number = item.getParent().getChildren().indexOf(item) + 1;
		// For example, the second year range under building type "SFH" maps to "SFH.2.png". When
		// no image has that name, the method returns null.
		String fileName = String.format("%s.%d.png", bt, number);
		return images.get(fileName);
	}

	@Override
	public void setInitialFile(File chosenFile) {
		// This replaces any earlier value and, unlike the file constructor, ignores protection.
		initialFile = Optional.of(chosenFile);
	}
}

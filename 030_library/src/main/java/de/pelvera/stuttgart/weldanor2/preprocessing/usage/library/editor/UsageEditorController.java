/*
 * Keeps the one usage library being edited and mirrors it into the editor's function tree. New,
 * load-from-file and load-from-standard requests each ask for confirmation before replacing a
 * loaded library, then rebuild the tree with one item per usage type, nested like the types. Two
 * CSV imports overwrite parts of the current library: function mappings from a semicolon file, and
 * the usage type hierarchy with electrical profiles, consumption and heating from a Windows-1252
 * file. The two sub-editors are created on first request and shared afterwards. The imports and
 * tree building read currentLibrary directly, so they expect a library to be created or loaded
 * first.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.LibraryParseException;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.StandardLoadProfile;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree.LibraryTreeElement;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree.TreeElement;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree.UsageTypeTreeElement;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.HeatingType;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageEditorController {

	private static final String DISCARD_CHANGES = "Discard unsaved changes to currently loaded library?";
	private static final Logger logger = LoggerFactory.getLogger(UsageEditorController.class);
	/**
	 * Null until the first new or load request; once it is non-null, every replacing request asks
	 * for confirmation first.
	 */
	private BuildingUsageLibrary currentLibrary;
	private UsageEditor usageEditor;
	private LibraryParameterEditor libParamEditor;
	private ZoneUsageTypeEditor zoneUsageTypeEditor;
	/**
	 * Uses the default locale, so the decimal separator expected in imported consumption numbers
	 * follows the platform locale.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
	
	public UsageEditorController(UsageEditor usageEditor) {
		this.usageEditor = usageEditor;
	}
	
	/**
	 * Asks only when a library is already loaded; Cancel or closing the dialog (an empty Optional)
	 * keeps the current library.
	 */
	public void newLibrary() {
		if (currentLibrary != null) {
			var alert = new Alert(Alert.AlertType.CONFIRMATION, DISCARD_CHANGES);
			((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
			Optional<ButtonType> button = alert.showAndWait();
			button.ifPresent(b -> {
				if (b == ButtonType.OK) {
					createNewLibrary();	
				}
			});
		}
		else {
			createNewLibrary();
		}
	}
	
	private void createNewLibrary() {
		currentLibrary = new BuildingUsageLibrary();
		prepareGuiWithNewLibraryContent();
		// Row 0 is the new library's root item.
		usageEditor.getFunctionTree().getSelectionModel().select(0);
	}
	
	/**
	 * Same confirm-then-replace flow as newLibrary; the path goes unchanged to
	 * BuildingUsageLibrary.load.
	 */
	public void loadLibrary(String file) {
		if (currentLibrary == null) {
			loadFromFile(file);
		}
		else {
			var alert = new Alert(Alert.AlertType.CONFIRMATION, DISCARD_CHANGES);
			((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
			Optional<ButtonType> button = alert.showAndWait();
			button.ifPresent(b -> {
				if (b == ButtonType.OK) {
					loadFromFile(file);
				}
			});
		}
	}
	
	/**
	 * On a parse failure the previous library and tree stay as they were, because currentLibrary
	 * is assigned only after load returns.
	 */
	private void loadFromFile(String file) {
		try {
			currentLibrary = BuildingUsageLibrary.load(file);
			prepareGuiWithNewLibraryContent();
		} catch (LibraryParseException ex) {
			Alert alert = new Alert(Alert.AlertType.ERROR, "Failed to load library: " + ex.getMessage());
			((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
			alert.showAndWait();
			logger.error(ex.getMessage(), ex);
		}
	}
	
	public void loadLibrary(File lib) {
		loadLibrary(lib.getAbsolutePath());	
	}
	
	public void loadLibrary(StandardUsageLibrary lib) {
		if (currentLibrary == null) {
			loadFromStandard(lib);
		}
		else {
			var alert = new Alert(Alert.AlertType.CONFIRMATION, DISCARD_CHANGES);
			((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().add(UsageEditorGuiUtils.LOGO);
			Optional<ButtonType> button = alert.showAndWait();
			button.ifPresent(b -> {
				if (b == ButtonType.OK) {
					loadFromStandard(lib);
				}
			});
		}	
		
	}
	
	private void loadFromStandard(StandardUsageLibrary lib) {
		currentLibrary = BuildingUsageLibrary.loadStandardLibrary(lib);
		prepareGuiWithNewLibraryContent();
		// Unlike the other two paths, this leaves no item selected.
		usageEditor.getFunctionTree().getSelectionModel().clearSelection();
	}
	
	/**
	 * Replaces the whole tree with a fresh expanded root for the library, then adds each top-level
	 * usage type recursively.
	 */
	private void prepareGuiWithNewLibraryContent() {
		TreeView<TreeElement> tree = usageEditor.getFunctionTree();
		TreeItem<TreeElement> libraryItem = new TreeItem<>(new LibraryTreeElement(currentLibrary, this));	
		libraryItem.setExpanded(true);
		tree.setRoot(libraryItem);
		for (ZoneUsageType type : currentLibrary.getZoneUsageTypes()) {
			addZoneUsageType(libraryItem, type);
		}
	}
	
	/**
	 * Depth-first; a null entry in a type list is skipped.
	 */
	private void addZoneUsageType(TreeItem<TreeElement> root, ZoneUsageType type) {
		if (type == null) {
			return;
		}
		TreeItem<TreeElement> typeItem = new TreeItem<>(new UsageTypeTreeElement(type, this));
		typeItem.setExpanded(true);
		root.getChildren().add(typeItem);
		for (ZoneUsageType child : type.getSubUsageTypes()) {
			addZoneUsageType(typeItem, child);
		}
	}
	
	/**
	 * Created on the first call and reused afterwards; an FXML load failure surfaces as
	 * UncheckedIOException.
	 */
	public ZoneUsageTypeEditor getZoneUsageTypeEditor() {
		if (zoneUsageTypeEditor == null) {
			try {
				zoneUsageTypeEditor = new ZoneUsageTypeEditor(usageEditor.getWindow(), this);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		return zoneUsageTypeEditor;
	}
	
	/**
	 * Same create-once pattern as getZoneUsageTypeEditor.
	 */
	public LibraryParameterEditor getLibraryParameterEditor() {
		if (libParamEditor == null) {
			try {
				libParamEditor = new LibraryParameterEditor(usageEditor.getWindow(), this);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		return libParamEditor;
	}
	
	public BuildingUsageLibrary getCurrentLibrary() {
		return currentLibrary;
	}
	
	/**
	 * Only redraws existing cells; structural changes need the tree rebuilt.
	 */
	public void updateTree() {
		usageEditor.getFunctionTree().refresh();
	}

	/**
	 * Does nothing when no library is loaded.
	 */
	public void saveLibrary(File saveFile) {
		if (currentLibrary == null) {
			return;
		}
		currentLibrary.saveAs(saveFile);
	}
	
	/**
	 * Expects lines of the form functions;primaryId[;secondaryId] with comma-separated functions,
	 * e.g. "A, B;Office;Storage" maps functions A and B to primary Office and secondary Storage.
	 */
	public void importMappingFile(File file) throws IOException {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
			List<FunctionMapping> newFunctionMappings = new ArrayList<>();
			// The first line is read and dropped as a header.
			String line = reader.readLine();
			while((line=reader.readLine()) != null) {
				String[] split = line.split(";");
				String[] functions = split[0].split(",");
				
				String secondaryUsageType = null;
				if (split.length == 3) { //Line with secondary usage type.
					secondaryUsageType = split[2].trim();
				}

				FunctionMapping mapping = new FunctionMapping();
				for (String function : functions) {
					function = function.trim();
					mapping.getFunctions().add(function);
				}

				// A line without ';', including an empty one, has no split[1] and ends the import
				// with ArrayIndexOutOfBoundsException.
				String primaryUsageType = split[1].trim();
				mapping.setPrimaryZoneUsageTypeId(primaryUsageType);
				mapping.setSecondaryZoneUsageTypeId(secondaryUsageType);
				// Unknown ids are only reported on standard output; the mapping is kept anyway.
				if (secondaryUsageType != null && !doesZoneUsageTypeExist(secondaryUsageType)) {
					System.out.println(secondaryUsageType + " does not exist");
				}
				if (!doesZoneUsageTypeExist(primaryUsageType)) {
					System.out.println(primaryUsageType + " does not exist");
				}
				newFunctionMappings.add(mapping);	
			}
			// Existing mappings are replaced only after the whole file parsed, so a failure part
			// way leaves them untouched.
			currentLibrary.getFunctionMappings().clear();
			currentLibrary.getFunctionMappings().addAll(newFunctionMappings);
			// The selected tree element re-reads its values so what it shows reflects the new
			// mappings.
			TreeItem<TreeElement> selectedItem = usageEditor.getFunctionTree().getSelectionModel().getSelectedItem();
			if (selectedItem != null) {
				selectedItem.getValue().updateValues();
			}
		}
	}
	
	/**
	 * Searches the whole type hierarchy comparing ids ignoring case, unlike
	 * findUsageTypeForNameInList, which compares exactly.
	 */
	private boolean doesZoneUsageTypeExist(String id) {
		for (ZoneUsageType zut : currentLibrary.getZoneUsageTypes()) {
			if (doesZoneUsageTypeExist(zut, id)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean doesZoneUsageTypeExist(ZoneUsageType type, String id) {
		if (type.getId().equalsIgnoreCase(id)) {
			return true;
		}
		for (ZoneUsageType child : type.getSubUsageTypes()) {
			if (doesZoneUsageTypeExist(child, id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the usage type hierarchy from a semicolon-separated file whose header row is
	 * skipped. Columns 0 to 2 name the type at levels one to three, column 3 a standard load
	 * profile, column 4 the description, column 5 consumption per sqm and year, column 7 HEATED or
	 * NOT_HEATED. The deepest non-empty level gives the new type's id, and the level above names
	 * its parent, which must come from an earlier row: "Office;;;..." creates top-level Office,
	 * then "Office;Open;;..." adds Open beneath it.
	 */
	public void importUsageTypeFile(File file) throws IOException {
		CSVParserBuilder builder = new CSVParserBuilder();
		builder.withSeparator(';');
		var parser = builder.build();
		
		CSVReaderBuilder readerBuilder = new CSVReaderBuilder(new InputStreamReader(new FileInputStream(file), Charset.forName("Windows-1252")));
		readerBuilder.withCSVParser(parser);
		readerBuilder.withSkipLines(1);
		try (CSVReader reader = readerBuilder.build()) {
			// Top-level types are cleared before reading, so an exception on any row leaves only
			// the rows imported so far.
			currentLibrary.getZoneUsageTypes().clear();
			// A row shorter than eight columns throws ArrayIndexOutOfBoundsException.
			for (String[] line : reader) {
				String usage1 = line[0].trim();
				String usage2 = line[1].trim();
				String usage3 = line[2].trim();
				String profile = line[3].trim();
				String description = line[4].trim();
				String allElecAppl = line[5].trim();
				String heatedString = line[7].trim();
				
				ZoneUsageType type = new ZoneUsageType();
				
				if(!usage3.isEmpty()) {
					if(usage2.isEmpty()) {
						throw new IllegalStateException("A third level usage type name is given but no second level.");
					}
					// The parent is found anywhere in the tree by exact id, not only among
					// level-two types.
					ZoneUsageType usageType = findUsageTypeForName(usage2);
					if(usageType == null) {
						throw new IllegalStateException("The second level type name was given but not found, maybe it was defined after the second level?\nUsage Type: " + usage3 + "\nParent Type: " + usage2);
					}
					type.setDescription(description);
					type.setId(usage3);
					usageType.getSubUsageTypes().add(type);
				} else if(!usage2.isEmpty()) {
					if(usage1.isEmpty()) {
						throw new IllegalStateException("A second level usage type name is given but no first level.");
					}
					ZoneUsageType usageType = findUsageTypeForName(usage1);
					if(usageType == null) {
						throw new IllegalStateException("The first level type name was given but not found, maybe it was defined after the second level?\nUsage Type: " + usage2 + "\nParent Type: " + usage1);
					}
					type.setDescription(description);
					type.setId(usage2);
					usageType.getSubUsageTypes().add(type);
				} else if(!usage1.isEmpty()) {
					type.setDescription(description);
					type.setId(usage1);
					currentLibrary.getZoneUsageTypes().add(type);
				}
				
				// Profile, consumption and heating are applied even when all three names are
				// empty; such a type is attached to nothing.
				if(!profile.isEmpty())
					importElectricalProfiles(profile,type);

				if(!allElecAppl.isEmpty()) {
					try {
						// A parse failure is shown to the user and the row continues without a
						// consumption value.
						type.getEndUses().getAllElectricalAppliances().setAverageConsumptionPerSqmAndYear(NUMBER_FORMAT.parse(allElecAppl).doubleValue());
					} catch (ParseException ex) {
						ErrorUtils.showError("Could not parse number: " + allElecAppl, ex);
					}
				}
				if(! heatedString.isEmpty()) {
					// Matched exactly and case-sensitively; any other value aborts the import.
					if("HEATED".equals(heatedString)) {
						type.getEndUses().getSpaceHeating().setHeatingType(HeatingType.HEATED);
					} else if("NOT_HEATED".equals(heatedString)) {
						type.getEndUses().getSpaceHeating().setHeatingType(HeatingType.NOT_HEATED);
					} else {
						throw new IllegalStateException("Heating type: " + heatedString + " is not handled");
					}
				}
				
				prepareGuiWithNewLibraryContent();
			}
		}
	}
	
	/**
	 * Compares the name ignoring case against StandardLoadProfile.LOAD_PROFILES; the loop does not
	 * stop early, so with several matches the last is used. An unknown name shows an error and
	 * leaves the type's profiles as they were.
	 */
	private void importElectricalProfiles(String profile, ZoneUsageType type) {
		StandardLoadProfile slp = null;
		for(StandardLoadProfile searchProfile : StandardLoadProfile.LOAD_PROFILES) {
			if(searchProfile.getName().equalsIgnoreCase(profile)) {
				slp = searchProfile;
			}
		}
		if(slp == null) {
			ErrorUtils.showError("Found profile with name: " + profile + " but no standard profile is recorded under that name");
			return;
		}
		
		ElectricalLoadProfiles profiles = new ElectricalLoadProfiles();
		slp.convertToProfiles(profiles);
		type.getEndUses().getAllElectricalAppliances().setProfiles(profiles);
	}
	
	private ZoneUsageType findUsageTypeForName(String name) {
		return findUsageTypeForNameInList(currentLibrary.getZoneUsageTypes(), name);
	}
	
	/**
	 * Depth-first, returning the first type in list order whose id equals name exactly; a null or
	 * empty list yields null.
	 */
	private ZoneUsageType findUsageTypeForNameInList(List<ZoneUsageType> list, String name) {
		if(list == null || list.isEmpty()) {
			return null;
		}
		for(ZoneUsageType type : list) {
			if(type.getId().equals(name)) {
				return type;
			}
			ZoneUsageType child = findUsageTypeForNameInList(type.getSubUsageTypes(), name);
			if(child != null) {
				return child;
			}
		}
		return null;
	}

}

/*
 * Presents one stored renovation strategy to the editor as JavaFX properties and as two parallel
 * trees of probability elements: one tree for yearly rates, used when a time horizon is set, and
 * one for absolute values otherwise. Both constructors fill the final fields and then call
 * linkToWrapped. That method copies each scalar setting from the wrapped object into a property
 * and adds a listener that writes later edits straight back. Under each root sit elements per
 * building type, with children per year range, and elements per zone usage; updateTreeItem shows
 * one of these sets according to the detail mode. commitStrategyProbabilities rebuilds the wrapped
 * global array and maps from the tree that matches the chosen mode.
 */
package eu.weldanor.strategy;

import de.pelvera.stuttgart.weldanor.refurbishment.strategy.CustomOrStandardLibrary;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.DetailMode;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.PriorityIndex;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.StrategyObjectXml;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.WeightFactor;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TreeItem;
import javafx.util.Pair;

public class StrategyObjectGui implements ComboBoxLib.Data {

    public final ObjectProperty<PriorityIndex> priorityIndex = new SimpleObjectProperty<>(PriorityIndex.RANDOM);
    public final ObjectProperty<WeightFactor> weightFactor = new SimpleObjectProperty<>(WeightFactor.NO_WEIGHT);
    public final BooleanProperty timeHorizont = new SimpleBooleanProperty();
    public final IntegerProperty horizontYear = new SimpleIntegerProperty();
    public final IntegerProperty baseYear = new SimpleIntegerProperty();
    public final ObjectProperty<DetailMode> detailMode = new SimpleObjectProperty<>();
    /**
     * One property per physics variant id, in library order; toggling a property adds or removes
     * that id in the wrapped renovation list.
     */
    public final List<BooleanProperty> variantsRenovation = new ArrayList<>();

    public final StrategyObjectXml wrappedStrategy;
    /**
     * Wraps the array returned by getGlobalStrategy without copying it, so edits to its
     * probabilities land in that array.
     */
    public final StrategyProbabilities globalStrategyData;

    /**
     * The root matching the time-horizon flag at construction wraps the global probabilities, and
     * the other root wraps a new zero-filled array of the same length; the children below each
     * root are swapped by updateTreeItem.
     */
    public final TreeItem<StrategySubElement> yearlyTreeRoot;
    public final TreeItem<StrategySubElement> absoluteTreeRoot;

    /**
     * Building-type items for each tree, each carrying its year-range items as children; kept here
     * so they can be re-attached when the detail mode changes.
     */
    public final List<TreeItem<StrategySubElement>> yearlyTypologyItems = new ArrayList<>();
    public final List<TreeItem<StrategySubElement>> absoluteTypologyItems = new ArrayList<>();
    /**
     * One usage item per zone usage type, attached directly below the root when the detail mode is
     * USAGE.
     */
    public final List<TreeItem<StrategySubElement>> yearlyUsageItems = new ArrayList<>();
    public final List<TreeItem<StrategySubElement>> absoluteUsageItems = new ArrayList<>();

    /**
     * Number of variant ids in the physics library; in the create-new case it sizes the new global
     * array.
     */
    public final int nCat;



    // load case
    public StrategyObjectGui(StrategyObjectXml xmlStrategy, CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physicsLibrary, BuildingUsageLibrary usageLibrary) {
        this.wrappedStrategy = xmlStrategy;
        this.nCat = ((BuildingPhysics) physicsLibrary.getLibrary()).getVariantIds().size();
        // Null parent: the global level inherits from nothing.
        this.globalStrategyData = new StrategyProbabilities(xmlStrategy.getGlobalStrategy(), null);

        // The mode stored in the file decides which tree owns the live global array; the other
        // tree starts from zeros. For example, with a stored time horizon and a three-entry global
        // array, the absolute root holds {0, 0, 0}.
        if (xmlStrategy.isTimeHorizont()) {
            this.yearlyTreeRoot = new TreeItem<>(new StrategySubElement(globalStrategyData));
            this.absoluteTreeRoot = new TreeItem<>(new StrategySubElement(new StrategyProbabilities(globalStrategyData.wrappedData.length, null)));
        } else {
            this.absoluteTreeRoot = new TreeItem<>(new StrategySubElement(globalStrategyData));
            this.yearlyTreeRoot = new TreeItem<>(new StrategySubElement(new StrategyProbabilities(globalStrategyData.wrappedData.length, null)));
        }
        linkToWrapped(physicsLibrary, usageLibrary);
    }

    // create new
    public StrategyObjectGui(String name, CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physicsLibrary, BuildingUsageLibrary usageLibrary) {
        wrappedStrategy = new StrategyObjectXml();
        wrappedStrategy.setName(name);

        BuildingPhysics physics = (BuildingPhysics) physicsLibrary.getLibrary();

        nCat = physics.getVariantIds().size();

        wrappedStrategy.setGlobalStrategy(new double[nCat]);
        this.globalStrategyData = new StrategyProbabilities(wrappedStrategy.getGlobalStrategy(), null);

        // timeHorizont has not been read from the wrapped object yet, so it still holds the
        // property default false, and this constructor always gives the global array to the
        // absolute tree.
        if (timeHorizont.get()) {
            this.yearlyTreeRoot = new TreeItem<>(new StrategySubElement(globalStrategyData));
            this.absoluteTreeRoot = new TreeItem<>(new StrategySubElement(new StrategyProbabilities(globalStrategyData.wrappedData.length, null)));
        } else {
            this.absoluteTreeRoot = new TreeItem<>(new StrategySubElement(globalStrategyData));
            this.yearlyTreeRoot = new TreeItem<>(new StrategySubElement(new StrategyProbabilities(globalStrategyData.wrappedData.length, null)));
        }
        linkToWrapped(physicsLibrary, usageLibrary);
    }

    private void linkToWrapped(CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary physicsLibrary, BuildingUsageLibrary usageLibrary) {

        // Each value is set before its listener is added, so loading does not write the same value
        // straight back.
        priorityIndex.set(wrappedStrategy.getPriorityIndex());
        priorityIndex.addListener((observable, oldValue, newValue) -> wrappedStrategy.setPriorityIndex(newValue));
        weightFactor.set(wrappedStrategy.getWeightFactor());
        weightFactor.addListener((observable, oldValue, newValue) -> wrappedStrategy.setWeightFactor(newValue));
        timeHorizont.set(wrappedStrategy.isTimeHorizont());
        timeHorizont.addListener((observable, oldValue, newValue) -> wrappedStrategy.setTimeHorizont(newValue));
        horizontYear.set(wrappedStrategy.getHorizontYear());
        horizontYear.addListener((observable, oldValue, newValue) -> wrappedStrategy.setHorizontYear(newValue.intValue()));
        baseYear.set(wrappedStrategy.getBaseYear());
        baseYear.addListener((observable, oldValue, newValue) -> wrappedStrategy.setBaseYear(newValue.intValue()));
        detailMode.set(wrappedStrategy.getDetailMode());
        detailMode.addListener((observable, oldValue, newValue) -> wrappedStrategy.setDetailMode(newValue));

        //list of variants
        for (BuildingPhysicsVariantId bpvi : ((BuildingPhysics) physicsLibrary.getLibrary()).getVariantIds()) {
            String id = bpvi.getId();

            // The variant id doubles as the property name, which the listener below reads back to
            // know which id to add or remove.
            BooleanProperty isRefurbishable = new SimpleBooleanProperty(null, id, false);
            if (wrappedStrategy.getVariantsRenovation().contains(id)) {
                isRefurbishable.set(true);
            }
            // Fires only on an actual change, so a change to true appends the id once and a change
            // to false removes it.
            isRefurbishable.addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    wrappedStrategy.getVariantsRenovation().add(isRefurbishable.getName());
                } else {
                    wrappedStrategy.getVariantsRenovation().remove(isRefurbishable.getName());
                }
            });
            variantsRenovation.add(isRefurbishable);
        }

        // typology
        BuildingPhysics physics = (BuildingPhysics) physicsLibrary.getLibrary();
        // tree per type per year tree
        for (BuildingType bt : physics.getBuildingTypes()) {
            // Null year bounds mark the key of a whole building type, as opposed to one of its
            // year ranges.
            PhysicsXmlKey key = new PhysicsXmlKey(bt.getId(), null, null);

            // Building-type elements inherit from the root elements' probabilities.
            Pair<StrategySubElement, StrategySubElement> pair = linkFrom(key, bt, Optional.empty(), timeHorizont.get(), yearlyTreeRoot.getValue(), absoluteTreeRoot.getValue());

            TreeItem<StrategySubElement> yearlyBtTreeItem = new TreeItem<>(pair.getKey());
            TreeItem<StrategySubElement> absoluteBtTreeItem = new TreeItem<>(pair.getValue());

            yearlyTypologyItems.add(yearlyBtTreeItem);
            absoluteTypologyItems.add(absoluteBtTreeItem);

            for (BuildingYearRange byr : bt.getBuildingYearRange()) {
                // The key combines the type id with the years of both inclusive bounds; a bound
                // missing from the range gives a null key part.
                PhysicsXmlKey keyYear = new PhysicsXmlKey(bt.getId(), byr.getFromInclusive() == null ? null : Integer.valueOf(byr.getFromInclusive().getYear()), byr.getToInclusive() == null ? null : Integer.valueOf(byr.getToInclusive().getYear()));
                // Year-range elements inherit from their building type's elements rather than from
                // the roots.
                Pair<StrategySubElement, StrategySubElement> pairYear = linkFrom(keyYear, bt, Optional.of(byr), timeHorizont.get(), yearlyBtTreeItem.getValue(), absoluteBtTreeItem.getValue());

                TreeItem<StrategySubElement> yearlyByrTreeItem = new TreeItem<>(pairYear.getKey());
                TreeItem<StrategySubElement> absoluteByrTreeItem = new TreeItem<>(pairYear.getValue());

                yearlyBtTreeItem.getChildren().add(yearlyByrTreeItem);
                absoluteBtTreeItem.getChildren().add(absoluteByrTreeItem);
            }
        }

        // usages
        for (ZoneUsageType zone : usageLibrary.getZoneUsageTypes()) {
            // Null when the file holds no probabilities for this usage, in which case the element
            // starts from a copy of the root values.
            double[] data = wrappedStrategy.getProbabilitiesUsagesMap().get(zone.getId());

            StrategySubElement yearlyElement;
            StrategySubElement absoluteElement;

            // Only the tree matching the current mode may reuse stored data; the other tree always
            // starts from a copy of its root.
            if (timeHorizont.get()) {
                yearlyElement = new StrategySubElement(zone.getId(), (data == null ? copy(yearlyTreeRoot.getValue().probabilities.wrappedData) : data), yearlyTreeRoot.getValue());
                absoluteElement = new StrategySubElement(zone.getId(), copy(absoluteTreeRoot.getValue().probabilities.wrappedData), absoluteTreeRoot.getValue());
            } else {
                absoluteElement = new StrategySubElement(zone.getId(), (data == null ? copy(absoluteTreeRoot.getValue().probabilities.wrappedData) : data), absoluteTreeRoot.getValue());
                yearlyElement = new StrategySubElement(zone.getId(), copy(yearlyTreeRoot.getValue().probabilities.wrappedData), yearlyTreeRoot.getValue());
            }

            // Writes into the usage map only while the yearly tree is the active mode;
            // deactivation removes the entry in either mode, so the listeners of both trees can
            // delete the same key.
            yearlyElement.activated.addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    if (timeHorizont.get()) {
                        // The element's own array is stored, so later edits to this element stay
                        // visible in the map without another put.
                        wrappedStrategy.getProbabilitiesUsagesMap().put(zone.getId(), yearlyElement.probabilities.wrappedData);
                    }
                } else {
                    wrappedStrategy.getProbabilitiesUsagesMap().remove(zone.getId());
                }
            });

            absoluteElement.activated.addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    if (!timeHorizont.get()) {
                        wrappedStrategy.getProbabilitiesUsagesMap().put(zone.getId(), absoluteElement.probabilities.wrappedData);
                    }
                } else {
                    wrappedStrategy.getProbabilitiesUsagesMap().remove(zone.getId());
                }
            });

            TreeItem<StrategySubElement> yearlyUsageTreeItem = new TreeItem<>(yearlyElement);
            yearlyUsageItems.add(yearlyUsageTreeItem);

            TreeItem<StrategySubElement> absoluteUsageTreeItem = new TreeItem<>(absoluteElement);
            absoluteUsageItems.add(absoluteUsageTreeItem);
        }

        // Rebuilds the visible children each time the mode changes; the direct call applies the
        // loaded mode once.
        detailMode.addListener((observable, oldValue, newValue) -> updateTreeItem(newValue));
        updateTreeItem(detailMode.get());
    }

    /**
     * Clears first so the same items are never attached twice; any mode other than TYPOLOGY or
     * USAGE, including null, leaves both roots without children.
     */
    private void updateTreeItem(DetailMode ne) {
        yearlyTreeRoot.getChildren().clear();
        absoluteTreeRoot.getChildren().clear();

        if (ne == DetailMode.TYPOLOGY) {
            yearlyTreeRoot.getChildren().addAll(yearlyTypologyItems);
            absoluteTreeRoot.getChildren().addAll(absoluteTypologyItems);
        } else if (ne == DetailMode.USAGE) {
            yearlyTreeRoot.getChildren().addAll(yearlyUsageItems);
            absoluteTreeRoot.getChildren().addAll(absoluteUsageItems);
        }

    }

    /**
     * Builds the yearly and absolute elements for one typology key and wires their activation to
     * the wrapped typology map; the returned pair holds the yearly element as key and the absolute
     * element as value.
     */
    private Pair<StrategySubElement, StrategySubElement> linkFrom(PhysicsXmlKey key, BuildingType bt, Optional<BuildingYearRange> byr, Boolean isTimeHorizont, StrategySubElement yearlyParent, StrategySubElement absoluteParent) {
        // The array stored for this key, or null when the file holds none.
        double[] data = wrappedStrategy.getProbabilitiesTypologyMap().get(key);

        StrategySubElement yearlyElement;
        StrategySubElement absoluteElement;

        if (isTimeHorizont) {
            // Defaults copy the root's values, not the parent's, even for year-range elements;
            // copying keeps each element's edits out of the root array.
            yearlyElement = new StrategySubElement(bt, byr, (data == null ? copy(yearlyTreeRoot.getValue().probabilities.wrappedData) : data), yearlyParent);
            absoluteElement = new StrategySubElement(bt, byr, (copy(absoluteTreeRoot.getValue().probabilities.wrappedData)), absoluteParent);
        } else {
            absoluteElement = new StrategySubElement(bt, byr, (data == null ? copy(absoluteTreeRoot.getValue().probabilities.wrappedData) : data), absoluteParent);
            yearlyElement = new StrategySubElement(bt, byr, (copy(yearlyTreeRoot.getValue().probabilities.wrappedData)), yearlyParent);
        }


        // Uses the current flag, not the isTimeHorizont argument captured at build time, to decide
        // whether the map entry belongs to this tree.
        yearlyElement.activated.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (timeHorizont.get()) {
                    wrappedStrategy.getProbabilitiesTypologyMap().put(key, yearlyElement.probabilities.wrappedData);
                }
            } else {
                wrappedStrategy.getProbabilitiesTypologyMap().remove(key);
            }
        });

        absoluteElement.activated.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                if (!timeHorizont.get()) {
                    wrappedStrategy.getProbabilitiesTypologyMap().put(key, absoluteElement.probabilities.wrappedData);
                }
            } else {
                wrappedStrategy.getProbabilitiesTypologyMap().remove(key);
            }
        });

        return new Pair<>(yearlyElement, absoluteElement);
    }

    /**
     * Rebuilds the global array and both maps from one tree: the yearly tree when isTimeHorizont
     * is true, the absolute tree otherwise. Only activated elements are written, so elements whose
     * values all equal their parent's are left out.
     */
    public void commitStrategyProbabilities(boolean isTimeHorizont) {
        wrappedStrategy.setGlobalStrategy(isTimeHorizont ? yearlyTreeRoot.getValue().probabilities.wrappedData : absoluteTreeRoot.getValue().probabilities.wrappedData);
        // Cleared first so that keys from the other tree or from deactivated elements do not
        // survive.
        wrappedStrategy.getProbabilitiesTypologyMap().clear();
        List<TreeItem<StrategySubElement>> typologyItems = isTimeHorizont ? yearlyTypologyItems : absoluteTypologyItems;

        for (TreeItem<StrategySubElement> treeItem : typologyItems) {
            StrategySubElement sse = treeItem.getValue();
            if (sse.activated.get()) {
                // Typology elements are always built with KeyPhysics keys, so this cast holds at
                // both levels.
                wrappedStrategy.getProbabilitiesTypologyMap().put(((KeyPhysics) sse.keyElement).key, sse.probabilities.wrappedData);
            }
            // Only two levels are visited: building types and their year-range children.
            for (TreeItem<StrategySubElement> treeItem2 : treeItem.getChildren()) {
                StrategySubElement sse2 = treeItem2.getValue();
                if (sse2.activated.get()) {
                    wrappedStrategy.getProbabilitiesTypologyMap().put(((KeyPhysics) sse2.keyElement).key, sse2.probabilities.wrappedData);
                }
            }
        }
        wrappedStrategy.getProbabilitiesUsagesMap().clear();
        List<TreeItem<StrategySubElement>> usageItems = isTimeHorizont ? yearlyUsageItems : absoluteUsageItems;
        for (TreeItem<StrategySubElement> treeItem : usageItems) {
            StrategySubElement sse = treeItem.getValue();
            if (sse.activated.get()) {
                // Unlike typology entries, usage entries are keyed by a plain name rather than a
                // physics key.
                wrappedStrategy.getProbabilitiesUsagesMap().put(sse.keyElement.getName(), sse.probabilities.wrappedData);
            }
        }
    }

    @Override
    public String getName() {
        return wrappedStrategy.getName();
    }

    public boolean getProtection() {
        return wrappedStrategy.isProtection();
    }

    public void setName(String s) {
        wrappedStrategy.setName(s);
    }

    /**
     * Returns a new array of equal length holding the same values, so an element started from
     * another array does not share its storage; for example, {0.2, 0.5} becomes a separate {0.2,
     * 0.5}.
     */
    private double[] copy(double[] source) {
        int length = source.length;
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            result[i] = source[i];
        }
        return result;
    }

}

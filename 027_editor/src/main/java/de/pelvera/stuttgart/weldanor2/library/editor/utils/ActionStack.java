package de.pelvera.stuttgart.weldanor2.library.editor.utils;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.MenuItem;

/**
 * The stack of the changes made to the observed properties, which can be undone and redone.
 */
public class ActionStack {

	/** An element whose properties are observed by a stack. */
	public interface Linkable {
		void linkToStack(ActionStack stack);
	}

	/** One change: the property with its value before and after. */
	private static class Action {
		private final Property<Object> property;
		private final Object before;
		private final Object after;

		private Action(Property<Object> property, Object before, Object after) {
			this.property = property;
			this.before = before;
			this.after = after;
		}
	}

	private final Deque<Action> undoable = new ArrayDeque<>();
	private final Deque<Action> redoable = new ArrayDeque<>();
	private final Set<Property<?>> observed = Collections.newSetFromMap(new IdentityHashMap<>());
	private final BooleanProperty canUndo = new SimpleBooleanProperty(false);
	private final BooleanProperty canRedo = new SimpleBooleanProperty(false);
	/** True while a change is undone or redone, which is not recorded. */
	private boolean replaying;

	/** Records every later change of the property; a property observed already is not added twice. */
	@SuppressWarnings("unchecked")
	public void addObservable(Property<?> property) {
		if (observed.add(property)) {
			((Property<Object>) property).addListener((ob, ol, ne) -> {
				if (!replaying) {
					undoable.push(new Action((Property<Object>) property, ol, ne));
					redoable.clear();
					updateStates();
				}
			});
		}
	}

	public void undo() {
		if (!undoable.isEmpty()) {
			Action action = undoable.pop();
			apply(action.property, action.before);
			redoable.push(action);
			updateStates();
		}
	}

	public void redo() {
		if (!redoable.isEmpty()) {
			Action action = redoable.pop();
			apply(action.property, action.after);
			undoable.push(action);
			updateStates();
		}
	}

	/** Forgets all changes, e.g. those made while a library was read. */
	public void clear() {
		undoable.clear();
		redoable.clear();
		updateStates();
	}

	private void apply(Property<Object> property, Object value) {
		replaying = true;
		try {
			property.setValue(value);
		} finally {
			replaying = false;
		}
	}

	private void updateStates() {
		canUndo.set(!undoable.isEmpty());
		canRedo.set(!redoable.isEmpty());
	}

	/** Links the undo and redo menu items to the stack: they act on it, and are disabled when it has nothing to do. */
	public static class ActionStackManager {

		public ActionStackManager(ActionStack stack, MenuItem undo, MenuItem redo) {
			undo.setOnAction(e -> stack.undo());
			redo.setOnAction(e -> stack.redo());
			undo.disableProperty().bind(stack.canUndo.not());
			redo.disableProperty().bind(stack.canRedo.not());
		}
	}
}

package de.pelvera.stuttgart.weldanor2.utils;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Keeps a list in step with an observable list: an item added to the source is added, made by the creator, at the
 * same place in the follower; an item removed from the source is removed there too.
 *
 * @param <S> the type of the source's items
 * @param <T> the type of the follower's items
 */
public class ListFollow<S, T> {

	private Function<S, T> creator;
	private Consumer<T> deleteAction = t -> {
	};

	public ListFollow(ObservableList<S> source, List<T> follower) {
		source.addListener((ListChangeListener<S>) c -> {
			while (c.next()) {
				if (c.wasPermutated()) {
					follower.clear();
					c.getList().forEach(s -> follower.add(creator.apply(s)));
					continue;
				}
				for (int i = 0; i < c.getRemovedSize(); i++) {
					deleteAction.accept(follower.remove(c.getFrom()));
				}
				for (int i = c.getFrom(); i < c.getTo() && c.wasAdded(); i++) {
					follower.add(i, creator.apply(c.getList().get(i)));
				}
			}
		});
	}

	public void setCreator(Function<S, T> creator) {
		this.creator = creator;
	}

	public void setDeleteAction(Consumer<T> deleteAction) {
		this.deleteAction = deleteAction;
	}

	/** Keeps the tree items of a list in step with the list, from its present items on. */
	public static class ListFollowTree<T> extends ListFollow<T, TreeItem<T>> {

		public ListFollowTree(ObservableList<T> source, List<TreeItem<T>> follower) {
			super(source, follower);
			setCreator(TreeItem::new);
			source.forEach(item -> follower.add(new TreeItem<>(item)));
		}
	}
}

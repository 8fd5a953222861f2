package de.pelvera.stuttgart.weldanor2.utils;

import java.util.function.Function;

import javafx.concurrent.Task;

import org.slf4j.LoggerFactory;

/**
 * A calculation that may run in the background.
 *
 * @param <V> the result type
 */
@FunctionalInterface
public interface CalculationTask<V> {

	V compute() throws Exception;

	/** Starts the calculation in a background thread. */
	default Task<V> calculation() {
		Task<V> task = perform(this);
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	/** @return a task, not yet started, that runs the calculation */
	static <V> Task<V> perform(CalculationTask<V> calculation) {
		return new Task<V>() {
			@Override
			protected V call() throws Exception {
				return calculation.compute();
			}
		};
	}

	/** Applies the function; a failure is logged and gives null. */
	static <C, R> R secureLaunch(Function<C, R> function, C argument) {
		try {
			return function.apply(argument);
		} catch (RuntimeException ex) {
			LoggerFactory.getLogger(CalculationTask.class).debug("Calculation failed for {}", argument, ex);
			return null;
		}
	}
}

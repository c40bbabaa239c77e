/*
 * Parameterless callback that lets an implementer react when something changes.
 */
package fr.calnevia.campanile.listeners;

public interface OnChangeSomethingListener {
	void doSomething();
}

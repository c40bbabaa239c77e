/*
 * Single parameterless callback; implementers decide what secondClient triggers.
 */
package fr.calnevia.campanile.listeners;

public interface SecondLocationClientListener {
	public void secondClient();
}

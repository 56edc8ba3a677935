/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Thrown when an update is asked for on an object that is not live.
 */
public class InvalidListenerSetTimingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidListenerSetTimingException(String message) {
		super(message);
	}
}

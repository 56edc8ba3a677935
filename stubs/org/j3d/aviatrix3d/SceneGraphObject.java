/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders
 * nothing: it keeps the scene graph, its liveness and the update requests the project uses.
 */
package org.j3d.aviatrix3d;

import java.io.Serializable;

/**
 * Base of every object of the scene graph. An object is live while it hangs under the root of a
 * render manager; only a live object may ask for an update.
 */
public abstract class SceneGraphObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object userData;
	/** The manager of the scene this object is part of, null while it is not live. */
	SingleThreadRenderManager manager;

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}

	public boolean isLive() {
		return manager != null;
	}

	/**
	 * Asks for listener.updateNodeDataChanges(this) at the end of the current frame.
	 */
	public void dataChanged(NodeUpdateListener listener) {
		request(listener, false);
	}

	void request(NodeUpdateListener listener, boolean bounds) {
		SingleThreadRenderManager current = manager;
		if (current == null)
			throw new InvalidListenerSetTimingException("Update request on an object that is not live");
		current.addRequest(this, listener, bounds);
	}

	/** Sets the manager of this object and of everything below it; null makes them not live. */
	void setLive(SingleThreadRenderManager manager) {
		this.manager = manager;
	}

	/** The scene graph is never written: a reference to one of its objects is written as null. */
	protected Object writeReplace() {
		return null;
	}
}

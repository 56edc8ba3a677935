/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing:
 * its frame loop only runs the application observer and the update requests.
 */
package org.j3d.aviatrix3d;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Runs the frame loop on its own (daemon) thread. Each frame calls
 * ApplicationUpdateObserver.updateSceneGraph(), then hands the update requests made so far to
 * their listeners (all bounds requests, then all data requests, each in the order asked), then
 * waits out the rest of the minimum frame interval. The root given to the constructor is live.
 */
public class SingleThreadRenderManager implements Runnable {

	/** One update request; two requests are the same when they have the same source and listener. */
	private record Request(SceneGraphObject src, NodeUpdateListener listener) {
	}

	/** Errors go to the process's own error output: System.err may be bound to a GUI thread. */
	private static final PrintStream ERROR_OUTPUT = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
	private ApplicationUpdateObserver observer;
	private LinkedHashSet<Request> boundsRequests = new LinkedHashSet<Request>();
	private LinkedHashSet<Request> dataRequests = new LinkedHashSet<Request>();
	private int frameInterval;
	private boolean enabled;
	private boolean terminated;
	/** The frame loop thread, null while none runs. */
	private Thread loop;

	public SingleThreadRenderManager(Group root) {
		root.setLive(this);
	}

	public void setApplicationObserver(ApplicationUpdateObserver observer) {
		this.observer = observer;
	}

	/**
	 * @param interval the least time of a frame, in milliseconds; 0 runs frames back to back
	 */
	public synchronized void setMinimumFrameInterval(int interval) {
		frameInterval = interval;
		notifyAll();
	}

	/**
	 * Starts the frame loop, or lets it end after the current frame. Does not wait for it.
	 */
	public synchronized void setEnabled(boolean enable) {
		enabled = enable && !terminated;
		if (enabled && loop == null) {
			loop = new Thread(this, "Frame loop");
			loop.setDaemon(true);
			loop.start();
		}
		notifyAll();
	}

	/**
	 * Ends the frame loop for good and calls appShutdown() of the observer, once. Waits at most
	 * half a second for the current frame to end.
	 */
	public void shutdown() {
		Thread current;
		synchronized (this) {
			if (terminated)
				return;
			terminated = true;
			enabled = false;
			current = loop;
			notifyAll();
		}
		if (current != null && current != Thread.currentThread()) {
			try {
				current.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (observer != null)
			observer.appShutdown();
	}

	synchronized void addRequest(SceneGraphObject src, NodeUpdateListener listener, boolean bounds) {
		(bounds ? boundsRequests : dataRequests).add(new Request(src, listener));
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			synchronized (this) {
				if (!enabled) {
					loop = null;
					return;
				}
			}
			try {
				if (observer != null)
					observer.updateSceneGraph();
			} catch (RuntimeException e) {
				e.printStackTrace(ERROR_OUTPUT);
			}
			ArrayList<Request> bounds;
			ArrayList<Request> data;
			synchronized (this) {
				bounds = new ArrayList<Request>(boundsRequests);
				data = new ArrayList<Request>(dataRequests);
				boundsRequests.clear();
				dataRequests.clear();
			}
			for (Request request : bounds) {
				try {
					request.listener().updateNodeBoundsChanges(request.src());
				} catch (RuntimeException e) {
					e.printStackTrace(ERROR_OUTPUT);
				}
			}
			for (Request request : data) {
				try {
					request.listener().updateNodeDataChanges(request.src());
				} catch (RuntimeException e) {
					e.printStackTrace(ERROR_OUTPUT);
				}
			}
			synchronized (this) {
				long wait;
				while (enabled && (wait = start + frameInterval - System.currentTimeMillis()) > 0) {
					try {
						wait(wait);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			Thread.yield();
		}
	}
}

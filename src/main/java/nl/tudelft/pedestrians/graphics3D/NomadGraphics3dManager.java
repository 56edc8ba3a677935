/*
 * Keeps one static engine and offers static entry points that pass GUI and model requests on to
 * it, so callers need no engine reference. getGraphicEngine always builds a new Aviatrix3d on the
 * given SWT composite and window and stores it in place of any earlier one; setEngine can also
 * replace it. Every static forwarder except step does nothing while no engine is set. Subclasses
 * supply the abstract hooks, and the boolean newOrder arguments are passed through unchanged.
 */
package nl.tudelft.pedestrians.graphics3D;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.gui.SimulationWindow;
import nl.tudelft.pedestrians.infrastructures.Transform;
import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class NomadGraphics3dManager {
	/**
	 * Shared by every static method; null until getGraphicEngine or setEngine assigns it.
	 */
	private static NomadGraphics3dManager engine;
	protected Display display;
	protected NomadModel model;
	
	protected abstract void addPedestrianToView(NomadAgent pedestrian);
	protected abstract void removePedestrianFromView(NomadAgent pedestrian);
	protected abstract void changePedColour(ArrayList<Pedestrian> pedestrian, boolean newOrder);
	protected abstract void changeInfraTransform(ArrayList<Transform> transforms, boolean newOrder);
	protected abstract void freezeEngineStep();
	protected abstract void setBackground(boolean setVisible);
	protected abstract void updateViewPoint(float x, float y, float z,float xAngle, float yAngle, float zAngle);
	protected abstract void unFreezeEngineStep();
	protected abstract void stepGraphics();
	protected abstract void rightClick(int x, int y);
	protected abstract void runSim();
	protected abstract void runOnceSim();
	protected abstract void stopSim();
	protected abstract void pauseSim();
	public abstract void initialiseWhenProjectLoaded(NomadModel model);
	protected abstract void resetViewPoint();
	protected abstract void clearGraphicView();
	protected abstract Canvas getGraphicCanvas();
	protected abstract void paintGraphicInfrastructures(boolean newOrder);
	protected abstract void clearGraphicInfrastructures();
	protected abstract void stepOneCompleteRoute(boolean newOrder);
	protected abstract void computeRoutes(boolean newOrder);
	protected abstract void makeRouteCells(boolean newOrder);
	protected abstract void clearRouteCells(boolean newOrder);
	protected abstract void updateRouteCells(boolean newOrder);
	protected abstract void exportRouteCellsImage(boolean newOrder);
	protected abstract void setGraphicEngineFrameInterval(int frameInterval);
	protected abstract void setupGraphics();
	protected abstract void setupNextSimulation(NomadModel model);
	protected abstract void startGraphicEngine();
	protected abstract void stopGraphicEngine();
	protected abstract void shutdownGraphicEngine();
	protected abstract void sincronizeLists();
	protected abstract void zoomView(float zoomFactor);
	
	
	
	
	/**
	 * Returns the current used graphic engine for the simulation. Only one is supported at a time.
	 */
	public static NomadGraphics3dManager getGraphicEngine(Composite composite,SimulationWindow simulationWindow) {
		// Each call replaces the stored engine, so later static calls go to the newest one.
		engine =  new Aviatrix3d(composite, simulationWindow);
		return engine;
	}
	
	
	public static void addPedestrian(NomadAgent pedestrian){
		// Like the other forwarders, this ignores the request when no engine exists, so it can be
		// called before graphics are set up.
		if (engine!=null){
			engine.addPedestrianToView(pedestrian);
		}
	}
	
	
	
	
	public static void removePedestrian(NomadAgent pedestrian){
		if (engine!=null){
			engine.removePedestrianFromView(pedestrian);
		}
	}
	
	public static void changePedestrianColour(ArrayList<Pedestrian> pedestrian, boolean newOrder){
		if (engine!=null){
			engine.changePedColour(pedestrian, newOrder);
		}
	}
	
	public static void changeTransform(ArrayList<Transform> transforms, boolean newOrder){
		if (engine!=null){
			engine.changeInfraTransform(transforms, newOrder);
		}
	}
	
	public static void freezeView(){
		if (engine!=null){
			engine.freezeEngineStep();
		}
	} 
	
	public static void unFreezeView(){
		if (engine!=null){
			engine.unFreezeEngineStep();
		}
	}
	
	/**
	 * Call this after loading a project to initialize the main variables necessary
	 */
	public static void setup(){
		// Has no effect unless getGraphicEngine or setEngine has already set an engine.
		if (engine!=null){
			engine.setupGraphics();
	    }
	}

	public static void initLoaded(NomadModel model){
		if (engine!=null){
			engine.initialiseWhenProjectLoaded(model);
	    }
	}
	/**
	 * Returns the canvas of the graphic engine.
	 * @return the canvas, or null if there is no engine
	 */
	public static Canvas getCanvas(){
		// Starts as null so that a missing engine yields null.
		Canvas canvas = null;
		if (engine!=null){
			canvas = engine.getGraphicCanvas();
	    }
	return canvas;
	}
		

	
	public static void paintInfrastructures(boolean newOrder){
		if (engine!=null){
			engine.paintGraphicInfrastructures(newOrder);
	    }
	}
	
	public static void clearInfrastructures(){
		if (engine!=null){
			engine.clearGraphicInfrastructures();
	    }
	}
	

	public static void resetView(){
	if (engine!=null){
	engine.resetViewPoint();
		}
	}
	
	
	public static void clearView() {
		if (engine!=null){
		engine.clearGraphicView();
		}
	}
	
	
	public static void setBackGroundImage(boolean setVisible) {
		if (engine!=null){
		engine.setBackground(setVisible);
		}
	}
	
	public static void requestOneRouteCalculation(boolean newOrder) {
		if (engine!=null){
			engine.stepOneCompleteRoute(newOrder);
			}		
	}

	public static void requestComputeRoutesMethod(boolean newOrder) {
		if (engine!=null){
			engine.computeRoutes(newOrder);
			}		
	}

	public static void requestMakeTheCells(boolean newOrder) {
		if (engine!=null){
			engine.makeRouteCells(newOrder);
			}		
	}

	public static void requestUpdateTheCells(boolean newOrder) {
		if (engine!=null){
			engine.updateRouteCells(newOrder);
			}		
	}
	
	public static void requestClearCells(boolean newOrder) {
		if (engine!=null){
			engine.clearRouteCells(newOrder);
			}		
	}
	
	public static void requestExportRouteChoiceImage(boolean newOrder) {
		if (engine!=null){
			engine.exportRouteCellsImage(newOrder);
			}		
	}

	
	
	/**
	 * Makes one step for the graphic core when in the main loop of the NomadModel.
	 */
	public static void step() {
		// Requires an engine: it is dereferenced here without the null check the other forwarders
		// use. After the engine's step, the pending pedestrian colour changes and infrastructure
		// transforms are fetched from the model's managers and forwarded with newOrder set to
		// false.
		engine.stepGraphics();
		//must check for the possible changes in pedestrians colours 
		// and infrastructures coloring and transforms
		changePedestrianColour(NomadModel.model.pedestriansManager.getPedestriansToChangeColour(), false);
		changeTransform(NomadModel.model.infrastructureManager.getInfrastructuresToTransform(), false);
	}
	
	public static void runSimulation(){
		if (engine!=null){
		engine.runSim();
		}
	}
	
	public static void runOnceSimulation(){
		if (engine!=null){
		engine.runOnceSim();
		}
	}
	
	public static void stopSimulation(){
		if (engine!=null){
		engine.stopSim();
		}
	}
	
	public static void pauseSimulation(){
		if (engine!=null){
		engine.pauseSim();
		}
	}
	
	public static void forceSincronizeLists(){
		if (engine!=null){
		engine.sincronizeLists();
		}
	}
	
	public static void start(){
		if (engine!=null){
		engine.startGraphicEngine();
		}
	}
	
	public static void stop(){
		if (engine!=null){
		engine.stopGraphicEngine();
		}
	}
	
	public static void finalise(){
		if (engine!=null){
		engine.shutdownGraphicEngine();
		}
	}
	
	public static void setupNewSimulation(NomadModel model){
		if (engine!=null){
		engine.setupNextSimulation(model);
		}
	}
	
	public NomadModel getModel() {
		// Per-instance state for subclasses; unlike engine it is not static.
		return model;
	}


	public void setModel(NomadModel model) {
		this.model = model;
	}
	
	public static void setFrameInterval(int frameInterval){
		if (engine!=null){
			engine.setGraphicEngineFrameInterval(frameInterval);
		}
	}
	
	public static void requestMauseClickAction(int x, int y) {
		if (engine!=null){
			// The click coordinates are passed to the engine unchanged.
			engine.rightClick(x, y);
			}		
	}
	
	public static void requestCameraUpdate(float x, float y, float z,float xAngle, float yAngle, float zAngle) {
		if (engine!=null){
			// Forwards the camera position and three rotation angles unchanged.
			engine.updateViewPoint(x, y, z, xAngle, yAngle, zAngle);
			}		
	}
	
	public static void Zoom(float zoomFactor){
		if (engine!=null){
			// The zoom factor is passed through without any range check.
			engine.zoomView(zoomFactor);
		}
	}
	/**
	 * @return the engine
	 */
	public static NomadGraphics3dManager getEngine() {
	// Null when no engine has been created or set.
	return engine;
		}
	/**
	 * @param engine the engine to set
	 */
	public static void setEngine(NomadGraphics3dManager engine) {
	// Replaces the shared engine without building one; setting null makes every null-checked
	// forwarder do nothing.
	NomadGraphics3dManager.engine = engine;
	}
	
}

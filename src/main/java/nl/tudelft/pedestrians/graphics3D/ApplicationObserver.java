/*
 * Runs each frame's scene-graph updates. It reads flags and queues held on the shared Aviatrix3d
 * engine, acts on each one that is set, and resets it after serving it. View work (resizing,
 * colours, transforms, viewpoint, infrastructure and background images) runs only when the view is
 * not frozen; then, if the simulation is running, the model takes one step and the pedestrian
 * nodes are synchronised, moved and recoloured. Nodes are never edited directly here: each change
 * is handed to one of the observer objects built in the constructor through Aviatrix3D
 * boundsChanged or dataChanged requests, and the library calls that observer back when the scene
 * graph may be changed.
 */
package nl.tudelft.pedestrians.graphics3D;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.Transform;
import nl.tudelft.pedestrians.io.nmd.NmdManager;
import nl.tudelft.pedestrians.io.nmd.actions.NmdPauseAction;
import nl.tudelft.pedestrians.main.NomadModel;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.ApplicationUpdateObserver;
import org.j3d.aviatrix3d.Material;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.PointArray;
import org.j3d.aviatrix3d.PointAttributes;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.VertexGeometry;
import org.j3d.aviatrix3d.picking.PickRequest;
import org.j3d.aviatrix3d.pipeline.graphics.ViewportResizeManager;

/**
 * Handles all update requests on the scene graph.
 */

public class ApplicationObserver implements ApplicationUpdateObserver {
   
	/**
	 * Shared engine whose public flags and collections carry requests from the GUI and model to
	 * this observer; every flag read below is cleared here once it has been served.
	 */
	protected Aviatrix3d graphicEngine;
    protected ObserverMovePedestrian movePedestrianObserver;
    protected ChangeColourObserver changeColourObserver;
    protected UpdatePedestrianGroupObserver updatePedestrianGroupObserver;
    protected ObserverMoveTransform moveTransformObserver;
    protected ObserverRotateTransform rotateTransformObserver;
    protected PickRequest mousePick;
    /**
     * Group holding the marker point built by makeRightClickPoint; its user data is that point's
     * vertex array.
     */
    private TransformGroup pointTransform;
    
    private ViewportResizeManager resizeManager;
    /**
     * Set in the frame that repaints the background group, so that the following frame sends a
     * data change to each image node; cleared after that pass.
     */
    private boolean updateBackgroundImagesNodes;
    private ObserverUpdateViewPoint updateViewPortObserver;
    private PaintInfrastructureObserver paintInfrastrucuresObserver;
    private ObserverSincronizeLists sincronizeListsObserver ;
    private ObserverCleanGroups observerCleanGroups;
    protected BackgroundImagesObserver backGroundImageObserver;
   
   
    
    
    /**
     * Builds one reusable observer per kind of node change and passes the engine to those that
     * need its state. viewPointReset is cleared so that no reset is applied before one is
     * requested.
     */
    public ApplicationObserver(Aviatrix3d graphicEngine,ViewportResizeManager resizeManager) {
    	this.graphicEngine = graphicEngine;
    	this.resizeManager = resizeManager;
    	this.graphicEngine.viewPointReset = false;
     
      
    	//nodes updaters
    	movePedestrianObserver = new ObserverMovePedestrian();
    	moveTransformObserver = new ObserverMoveTransform();
    	rotateTransformObserver = new ObserverRotateTransform(this.graphicEngine);
    	
    	// Gets the engine's removedPedestrians and newPedestrians collections by reference, so the
    	// observer works on the same lists the engine fills.
    	updatePedestrianGroupObserver = new UpdatePedestrianGroupObserver(this.graphicEngine.removedPedestrians,
      		this.graphicEngine.newPedestrians, graphicEngine);
    	updateViewPortObserver = new ObserverUpdateViewPoint(this.graphicEngine);
    	paintInfrastrucuresObserver = new PaintInfrastructureObserver(this.graphicEngine);
    	sincronizeListsObserver = new ObserverSincronizeLists(this.graphicEngine);
    	observerCleanGroups = new ObserverCleanGroups(this.graphicEngine);
    	backGroundImageObserver = new BackgroundImagesObserver(this.graphicEngine);
    	
    	changeColourObserver = new ChangeColourObserver();
        
    }
    
    /**
     * Update the scene graph. <br> 
     * Called before rendering starts.
     */
    public void updateSceneGraph() {
    	// While the view is frozen every view edit in this block is skipped, but the simulation
    	// step further down still runs.
    	if (graphicEngine.freezeView==false) {
		    resizeManager.sendResizeUpdates();
		    
		    if (graphicEngine.changePedestriansColour){
	    		changePedestrianColours();
	    		graphicEngine.changePedestriansColour = false;
	    	}
		    
		    // Transforms are served only while visualising and when some are queued. Colours are
		    // applied before moves, and the list is cleared afterwards so each transform is served
		    // once; otherwise the list is left as it is.
		    if (graphicEngine.isVisualise && graphicEngine.transforms.size()>0){  
		    	changeTransformColours(graphicEngine.transforms);
		    	moveTransforms(graphicEngine.transforms);
		    	graphicEngine.transforms.clear();
		    }
		    
		 	// Copies the reset coordinate into the shared translation, writes it into the
		 	// viewpoint matrix, then asks the viewpoint observer to push it to the transform
		 	// group.
		 	if (graphicEngine.viewPointReset){
		    	graphicEngine.viewpointTranslation.set(graphicEngine.getResetCoordinate());
		    	graphicEngine.viewpointMatrix.setTranslation(graphicEngine.viewpointTranslation);
		    	graphicEngine.viewPointTransformGroup.boundsChanged(updateViewPortObserver);
		    	graphicEngine.viewPointReset = false;
		 	}
		    
		    if (graphicEngine.paintInfrastructures){
		    	makeInfrastructureNodes();
		    	graphicEngine.paintInfrastructures = false;
		    	// A viewpoint loaded with the project becomes a reset request here. Because the
		    	// reset block above has already run in this frame, the reset takes effect on the
		    	// next frame.
		    	if (graphicEngine.viewPointResetLoaded){
			    	graphicEngine.viewPointReset = true;
			    	graphicEngine.viewPointResetLoaded = false;
		    	}
		    }
		    
		    if (graphicEngine.clearInfrastructures){
		    	removeInfrastructureNodes();
		    	graphicEngine.clearInfrastructures = false;
		    }
		  
		   
		    if (graphicEngine.clearPedestrians){
		    	graphicEngine.pedestriansGroup.boundsChanged(observerCleanGroups);
		    	graphicEngine.clearPedestrians = false;
		    }
		    
		    if (graphicEngine.updateViewPoint){
		    	graphicEngine.viewPointTransformGroup.boundsChanged(updateViewPortObserver);
		    	graphicEngine.updateViewPoint = false;
		    }
		    
		    // Placed before the paintBackgroundImages check, so the per-node refresh it triggers
		    // happens one frame after the group is rebuilt. getAllChildren can hold null slots,
		    // and those are skipped.
		    if (updateBackgroundImagesNodes){
		    	Node[] allChildren = graphicEngine.backgroundImageGroup.getAllChildren();
		    	for (int i = 0; i < allChildren.length; i++) {
		    			if (allChildren[i]!=null){
		    				allChildren[i].dataChanged(backGroundImageObserver);
		    			}
				}
		    	updateBackgroundImagesNodes = false;
		    }
		    
		    if (graphicEngine.paintBackgroundImages){
		    	graphicEngine.backgroundImageGroup.boundsChanged(backGroundImageObserver);
		    	graphicEngine.paintBackgroundImages = false;
		    	updateBackgroundImagesNodes = true;
		    }
    	} //end of if freeze
    	
		// Not gated by freezeView, so the model keeps advancing while the view is frozen.
		if (graphicEngine.runSimulation) {
			//makes one run
			NomadModel.model.step();
			if (graphicEngine.freezeView==false) {
				if (graphicEngine.syncronizeLists){
					if (graphicEngine.isVisualise){
						//paint the infrastructures
						makeInfrastructureNodes();
					}
					makePedestrianNodes();
					graphicEngine.syncronizeLists = false;
					// Pedestrian nodes have just been rebuilt, so pending colour changes are
					// dropped and none are applied to them this frame.
					graphicEngine.changeColourPedestrians.clear();
				}
				//update step for the pedestrians nodes in the group
				graphicEngine.pedestriansGroup.boundsChanged(updatePedestrianGroupObserver);
				// Moving and recolouring are skipped when the pedestrian group has no children.
				if (graphicEngine.pedestriansGroup.numChildren()>0){
					//makes one updater step for the all pedestrian group
					movePedestrianNodes();
					changePedestrianColours();
				}
			} else {
				// checkView asks for a one-time removal of the infrastructure, pedestrian and
				// background nodes while frozen; clearing it keeps the removal from repeating each
				// frame.
				if(graphicEngine.checkView) {
					//free the view
					removeInfrastructureNodes();
					removePedestrianNodes();
					removeBackGroundNodes();
					graphicEngine.checkView = false;
				}
			}
			if (graphicEngine.runOnceSimulation){
	    		//execute the step in run once mode
				graphicEngine.runOnceSimulation = false;
				graphicEngine.runSimulation = false;
				// syncExec runs the pause action on the SWT display thread and blocks this thread
				// until it finishes, so a run-once request ends with exactly one model step.
				Interface.getInterfaceGui().getDisplay().syncExec(new NmdPauseAction
				  ());
			}
		//the simulation is not running
		} else { 
			// When not running, a stop request triggers one manager step, and only when NmdManager
			// reports nmd mode; the flag is cleared first so this happens once per request.
			if (graphicEngine.stopSimulation) {
				graphicEngine.stopSimulation = false;
				//perform one step for managers  
				if (NmdManager.isNmd()) {
					NmdManager.stepManagers();
				}								
			}
	    }
    	
	}
    
    private void removeInfrastructureNodes(){
    	// The same clean observer is queued against each group node; each remove helper differs
    	// only in the group it passes.
    	graphicEngine.infrastructuresGroup.boundsChanged(observerCleanGroups);
    }
    
    private void removePedestrianNodes(){
    	graphicEngine.pedestriansGroup.boundsChanged(observerCleanGroups);
    }
    
    private void removeBackGroundNodes(){
    	graphicEngine.backgroundImageGroup.boundsChanged(observerCleanGroups);
    }
    
    private void makeInfrastructureNodes(){
    	// Queues the paint observer on both the infrastructure group and the scene root.
    	graphicEngine.infrastructuresGroup.boundsChanged(paintInfrastrucuresObserver);
    	graphicEngine.sceneRoot.boundsChanged(paintInfrastrucuresObserver);
    }
    
    private void makePedestrianNodes(){
    	graphicEngine.pedestriansGroup.boundsChanged(sincronizeListsObserver);
    }
    
    /**
     * Make the update step for the all pedestrian group
     */
    private void movePedestrianNodes(){
    	// Null slots returned by getAllChildren are skipped; every other child is queued for the
    	// move observer.
    	Node [] pedestrianNodes = graphicEngine.pedestriansGroup.getAllChildren();
    	
    	for (Node node : pedestrianNodes) {
			if (node!=null){
				node.boundsChanged(movePedestrianObserver);
			} 
		}
    }
    
    /**
     * Each queued node must be a TransformGroup whose first child is a Shape3D with vertex
     * geometry and whose user data is a Pedestrian, or the casts throw ClassCastException. The new
     * colour array goes into the geometry's user data for the colour observer; the data change is
     * requested only for live geometry. The queue is cleared at the end so each request is served
     * once.
     */
    private void changePedestrianColours(){
    	for (Node node : graphicEngine.changeColourPedestrians) {	
    		if (node!=null){
				Shape3D nodeShape = (Shape3D)((TransformGroup)node).getChild(0);
				VertexGeometry geometry=(VertexGeometry)nodeShape.getGeometry();
				geometry.setUserData(AviatrixGeometryUtils
						.makeAviatrix3dColors(((Pedestrian)node.getUserData()).getColour()));
				if (geometry.isLive()){
					geometry.dataChanged(changeColourObserver);
				}
    		} 
		}
    	graphicEngine.changeColourPedestrians.clear();
    }
    
    private void moveTransforms(ArrayList<Transform> transforms){
    	// A transform can be both a translation and a rotation, in which case its node is queued
    	// for both observers; transforms with no graphic node are skipped.
    	for (Transform transform : transforms) {
    		Node node = transform.getGraphicLink();
			if (node!=null){
				if (transform.isTranslation()){
					node.boundsChanged(moveTransformObserver);
				}
				if (transform.isRotation()){
					node.boundsChanged(rotateTransformObserver);
				}
			} 
		}
    }
    
    private void changeTransformColours(ArrayList<Transform> transforms){
    	for (Transform transform : transforms) {
    		Node node = transform.getGraphicLink();
			if (node!=null){
	    		// Uses the same node layout as pedestrians. Live geometry gets its colour through
	    		// user data and the colour observer; geometry that is not live has the colour set
	    		// directly through setSingleColor, with no callback.
	    		if (transform.isColourChanged()){
				VertexGeometry geometry=(VertexGeometry)((Shape3D) ((TransformGroup)node).getChild(0)).getGeometry();
				geometry.setUserData(AviatrixGeometryUtils
						.makeAviatrix3dColors(transform.getColour()));
				if (geometry.isLive()){
					geometry.dataChanged(changeColourObserver);
				} else {
					geometry.setSingleColor(false, AviatrixGeometryUtils
							.makeAviatrix3dColors(transform.getColour()));
				}
				
	    	}
		} 
		}
    }
    
    /**
	 * Called when we shut down to do any core resource clean up that you 
	 * might need.
	 */
	public void appShutdown() {
		System.out.println("*********aviatrix3d shutdown*********");
	}

	/**
	 * Builds one red emissive point of size 4 at the origin, with a pick mask of 0, puts it in
	 * pointTransform under the scene root, and stores its vertex array as the group's user data.
	 */
	private void makeRightClickPoint(){  
        float [] vertices = new float[3];
    	PointArray gArray = new PointArray();
      
        gArray.setVertices(VertexGeometry.COORDINATE_3, vertices, 1);

        Material mat = new Material();
        float[] eColor = { 1.0f, 0f, 0f };
        mat.setEmissiveColor(eColor);
        PointAttributes pAtt = new PointAttributes();
        pAtt.setPointSize(4);

        Appearance vIApp = new Appearance();
        vIApp.setMaterial(mat);
        vIApp.setPointAttributes(pAtt);


        Shape3D gShape = new Shape3D();
        gShape.setGeometry(gArray);
        gShape.setAppearance(vIApp);
        gShape.setPickMask(0); 
    
        pointTransform=new TransformGroup();
        pointTransform.addChild(gShape);
    	pointTransform.setUserData(vertices);
    	graphicEngine.sceneRoot.addChild(pointTransform);
    	
	}

	/**
	 * Setup the mouse pick ray we use for this programme
	 */
	private void makeMousePick() {
		// Sets up the mouse pick request with fixed type settings and with virtual-world matrix
		// generation turned off.
		mousePick = new PickRequest();
        mousePick.pickGeometryType = 1;
        mousePick.pickSortType = 4;
        mousePick.pickType = -1;
        mousePick.generateVWorldMatrix = false;	
	}
	
	public ObserverMovePedestrian getMovePedestrianObserver() {
		return movePedestrianObserver;
	}
	
}

package nl.tudelft.pedestrians.graphics2D;

import java.io.File;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.GridStructure2D;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.WalkableLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.routes.GridRouteCell;
import nl.tudelft.pedestrians.routes.NomadRouteChoice;
import nl.tudelft.pedestrians.utils.ColorUtils;
import nl.tudelft.pedestrians.utils.ImageUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

public class Graphics2DManager {
	Image canvasImage;
	Image infrastructuresImage;
	
	/**
	 * Index 0 is the scale in pixels per model unit; indices 1 and 2 are the x and y pixel offsets
	 * that centre the infrastructure image on the canvas.
	 */
	private double[] transform2D= new double[3];
	
	private int yDisplacement;
	private boolean resizeReady=true;
	private GC canvasGC, infraGC;
	
/**
 * Constructor.
*/
	public Graphics2DManager() {
	}
	
/**
 * Basic initial step of the simulation: preparation of the infrastructures image.
*/	
	public void setupNewSimulation() {
		if (Interface.getInterfaceGui().getCanvas2D().isVisible()) {
			paintInfrastructures();
			}
	}
	
/**
 * Initialisation step for painting: an empty image on canvas is made and the 2D Transform is prepared.
 * @param level	level of the simulation 
*/	
	public void initialise(NomadLevel level) {
		makeCanvasImage();
		make2DTransform(level);
	}
	/**
	 * Initialisation step for painting: an empty image on canvas is made, the 2D transform is prepared.
	 */
		public void initialise4Canvas() {
			makeCanvasImage();
			make2DTransform4Canvas();
			
		}
	private void makeCanvasImage() {
		Rectangle bounds=Interface.getInterfaceGui().getCanvas2D().getBounds();
		// SWT images and GCs hold native handles, so the previous ones are disposed before being
		// replaced.
		boolean isBackground=canvasImage!=null && Interface.getInterfaceGui().getCanvas2D().getBackgroundImage()==canvasImage;
		if (canvasImage!=null){canvasImage.dispose();}
		if (canvasGC!=null){canvasGC.dispose();}
		canvasImage=new Image(Interface.getInterfaceGui().getDisplay(), bounds.width, bounds.height);
		canvasGC = new GC(canvasImage,  SWT.LEFT_TO_RIGHT);
		
		canvasGC.setBackground(Interface.getInterfaceGui().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        canvasGC.fillRectangle(0, 0, bounds.width, bounds.height);
		if (isBackground){Interface.getInterfaceGui().getCanvas2D().setBackgroundImage(canvasImage);}
		


	}
/**
 * Drawing the basic infrastructures elements on a new image.
 * @param level	level
*/	
	public void makeInfrastructuresImage(NomadLevel level) {
		if (infrastructuresImage!=null){infrastructuresImage.dispose();}
		if (infraGC!=null){infraGC.dispose();}
		infrastructuresImage=makeNewEmptyImage(level);
		infraGC = new GC(infrastructuresImage,  SWT.LEFT_TO_RIGHT);
		// Drawing order decides what is visible: the level's own walkable area is the base layer,
		// and obstacles, origins, destinations, transforms and detectors are painted over it in
		// that order.
		addInfrastructure(level.getWalkable(), infraGC);
		for (InfrastructureObject infrastructure : level.getWalkables()) {
			// WalkableLevel instances are skipped because the level's own walkable area was
			// already drawn as the base.
			if (!infrastructure.getClass().equals(WalkableLevel.class)) {
				addInfrastructure(infrastructure, infraGC);
			}
		}
		for (InfrastructureObject infrastructure : level.getObstacles()) {
			addInfrastructure(infrastructure, infraGC);
		}
		for (InfrastructureObject infrastructure : level.getOrigins()) {
			addInfrastructure(infrastructure, infraGC);
		}
		for (InfrastructureObject infrastructure : level.getDestinations()) {
			addInfrastructure(infrastructure, infraGC);
		}
		for (InfrastructureObject infrastructure : level.getTransforms()) {
			addInfrastructure(infrastructure, infraGC);
		}
		for (InfrastructureObject infrastructure : level.getDetectors()) {
			addInfrastructure(infrastructure, infraGC);
		}
	}
	public void makeInfrastructuresImage4Canvas() {
		if (infrastructuresImage!=null){infrastructuresImage.dispose();}
		if (infraGC!=null){infraGC.dispose();}
		infrastructuresImage=makeNewEmptyImage4Canvas();
		infraGC = new GC(infrastructuresImage,  SWT.LEFT_TO_RIGHT);

	for (NomadLevel level:NomadModel.model.infrastructureXML.getAllLevels())
		addInfrastructure(level.getWalkable(), infraGC);
		
		for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getWalkables()) {
					addInfrastructure(infrastructure, infraGC);
			}
			for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getObstacles()) {
				addInfrastructure(infrastructure, infraGC);
			}
			for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getOrigins()) {
				addInfrastructure(infrastructure, infraGC);
			}
			for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getDestinations()) {
				addInfrastructure(infrastructure, infraGC);
			}
			for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getTransforms()) {
				addInfrastructure(infrastructure, infraGC);
			}
			for (InfrastructureObject infrastructure : NomadModel.model.infrastructureXML.getDetectors()) {
				addInfrastructure(infrastructure, infraGC);
			}
	}

/**
 * Writing the route choice information on an image.

 * @param gc	graphics context to draw on
 * @param timeStep time step for which the desired speeds are shown
 * @param unit cost unit
 * @param routeChoice route choice to draw
*/	
	public void makeRouteChoiceImage(GC gc, int timeStep, double unit, NomadRouteChoice routeChoice ) {
			
			int[] keys=(routeChoice.getKeys());
			int length=keys.length;

			if (Interface.getInterfaceGui().getSpeedField().getSelection()) {
				double dsc=NomadModel.model.simParametersXML.getRouteChoicePars().getDiscretization();
				if (dsc>=0.5) {for (int i=0;i<length;i++)paintSpeed(routeChoice.getCostMatrix()[keys[i]], keys[i], unit, timeStep, gc, 1, routeChoice);}
				else {int increment=(int) Math.round(0.5/dsc), ind=0; 
				// on fine grids only every increment-th speed vector is drawn
				for (int k=0;k<length;k++) {
					if (routeChoice.getCostMatrix()[keys[k]]==0) {paintCost(routeChoice.getCostMatrix()[keys[k]], keys[k], unit,  gc, routeChoice);}
					if (ind==k) {paintSpeed(routeChoice.getCostMatrix()[keys[k]], keys[k], unit, timeStep, gc,increment, routeChoice); ind=ind+increment;}}}
				}
			else  {for (int i=0;i<length;i++) {paintCost(routeChoice.getCostMatrix()[keys[i]], keys[i], unit,  gc, routeChoice);}
			}
	}
	
	private void paintSpeed(double cost, int cellNumber, double unit, int timeStep, GC gc, int increment, NomadRouteChoice routeChoice) {
		Color color=getCellColour(cost);
		gc.setForeground(color);
		Coordinate centre=((GridStructure2D) routeChoice).getCellCenterCoordinateN(cellNumber);
		GridRouteCell rCell= (GridRouteCell) routeChoice.getCell(cellNumber);
		// The arrow runs from the cell centre along the desired speed, scaled by half the cell
		// length times increment, so thinned-out arrows also span the cells that were skipped.
		gc.drawPolyline(new int[]{transformX(centre.x),transformY(centre.y),transformX(centre.x+rCell.getDesiredSpeed(timeStep).x*rCell.getLength(routeChoice)*0.5*increment),transformY(centre.y+rCell.getDesiredSpeed(timeStep).y*rCell.getLength(routeChoice)*0.5*increment)});
		color.dispose();
	}
	private void paintCost(double cost, int cellNumber, double unit, GC gc, NomadRouteChoice routeChoice) {
		Color color=getCellColour(cost);
		gc.setBackground(color);
		gc.fillPolygon(getTransformedCoordinates(((GridStructure2D) routeChoice).getAllVertices(cellNumber)));
		color.dispose();
	}
	
	protected int getCostFactor(double cost, double unit) {
		// The cost is rounded to whole units, e.g. cost 7.4 with unit 2 gives 4.
		return (int) Math.round(cost/unit);
	}
	
	protected Color getCellColour(double cost) {
		int[] colour;
	
		// Larger layouts get stripes of width 2.0 instead of 1, passed to ColorUtils.
		if (NomadModel.model.infrastructureXML.getMaxExtension()>50) colour=ColorUtils.getRouteColoursStripes2(cost, 2.0);
		else if (NomadModel.model.infrastructureXML.getMaxExtension()>10) colour=ColorUtils.getRouteColoursStripes2(cost, 1);
		else colour=ColorUtils.getRouteColoursStripes2(cost, 1);
		
		// A new SWT Color is returned each time, and the caller must dispose it.
		return new Color(Interface.getInterfaceGui().getDisplay(), colour[0],colour[1], colour[2]);
	}
	
	/**
	 * Image with the latest pedestrian positions; not implemented.
	 * @return	always null
	 */
	public Image makePedestriansImage() {
		return null;
	}
	
	/**
	 * Draws the infrastructures.
	 */

	public void paintInfrastructures() {
		try {	
			// A zero-height canvas would make the aspect ratio in make2DTransform4Canvas divide by
			// zero.
			if (Interface.getInterfaceGui().getCanvas2D().getBounds().height!=0 ) {
					if(NomadModel.model.infrastructureXML!=null) {
						// The transform must be built first, because makeNewEmptyImage4Canvas
						// sizes the image from transform2D[0].
						this.initialise4Canvas();
						this.makeInfrastructuresImage4Canvas();
						canvasGC.drawImage(infrastructuresImage, (int) Math.round(transform2D[1]),(int) Math.round(transform2D[2]));
						// The image and its GC are disposed once they are copied to the canvas, so
						// they must be rebuilt before the next draw.
						infrastructuresImage.dispose();
						infraGC.dispose();
						Interface.getInterfaceGui().getCanvas2D().notifyListeners(SWT.Paint, new Event());
					}
			}
			}catch(RuntimeException e) {}
	}
	
	/**
	 * Draws the route choice to investigate.
	 */
	public void paintRouteChoice(int timeStep, double unit, String levelName) {
		this.initialise4Canvas();
		makeInfrastructuresImage4Canvas();
		for (NomadLevel level:NomadModel.model.infrastructureXML.getAllLevels())
		makeRouteChoiceImage(infraGC, timeStep, unit,level.getRouteChoice());
		canvasGC.drawImage(infrastructuresImage, (int) Math.round(transform2D[1]),(int) Math.round(transform2D[2]));
		
		// The label is placed at the top-left corner of the infrastructure image, not of the
		// canvas.
		canvasGC.drawText(levelName,(int) Math.round(transform2D[1]),(int) Math.round(transform2D[2]),SWT.DRAW_DELIMITER);
		Interface.getInterfaceGui().getCanvas2D().notifyListeners(SWT.Paint, new Event());
		Interface.getInterfaceGui().getCanvas2D().redraw();
		Interface.getInterfaceGui().getCanvas2D().update();
		infrastructuresImage.dispose();
		infraGC.dispose();
	}
	/**
	 * Updates everything besides the infrastructures; currently does nothing.
	 */
	private void paintAll() {
	}
	

	/**
	 * 
	 * Export the current infrastructures drawing of each level to a file (.jpg or .bmp)
	 * @param type name suffix of the output file
	 * @param timeStep time step
	 * @param unit cost unit
	 * @param label text drawn on the image
	 * @param imageType image file type (SWT.IMAGE_BMP for .bmp, SWT.IMAGE_JPEG for .jpg)
	 * 
	 */
	public void exportRouteImage(String type, int timeStep, double unit, String label, int imageType) {
		for (NomadLevel level:NomadModel.model.infrastructureXML.getAllLevels())
			{this.initialise(level);
			this.makeInfrastructuresImage(level);
			this.makeRouteChoiceImage(infraGC, timeStep, unit, level.getRouteChoice());
			canvasGC.drawImage(infrastructuresImage, (int) Math.round(transform2D[1]),(int) Math.round(transform2D[2]));
			canvasGC.drawText(label,(int) Math.round(transform2D[1]),(int) Math.round(transform2D[2]),SWT.DRAW_DELIMITER);
			// Only imageType SWT.IMAGE_BMP or SWT.IMAGE_JPEG writes a file; any other value exports nothing. Each level is
			// written to its own file named after the level and type.
			if (imageType==SWT.IMAGE_BMP)ImageUtils.exportImage(NOMAD.PROJECT_DIRECTORY.toString()+File.separator+level.getName()+"_"+type+".bmp", canvasImage.getImageData(), SWT.IMAGE_BMP);
			if(imageType==SWT.IMAGE_JPEG)ImageUtils.exportImage(NOMAD.PROJECT_DIRECTORY.toString()+File.separator+level.getName()+"_"+type+".jpg", canvasImage.getImageData(), SWT.IMAGE_JPEG);
		}
	}
	
	/**
	 * Adds an infrastructures object to the infrastructures canvas.
	 * @param infrastructure	infrastructures object to add to the canvas
	 * @param infraGC	graphics context of the infrastructures image
	 */
	private void addInfrastructure(InfrastructureObject infrastructure, GC infraGC) {
		// Shapes with three or more points are filled as polygons; shapes with one or two points
		// are drawn as lines.
		if (infrastructure.getCoordinates().size()>2){
			Color color = getInfrastructureColor(infrastructure);
			infraGC.setBackground(color);
			infraGC.fillPolygon(getTransformedCoordinates(infrastructure.getCoordinates()));
			color.dispose();
		} else {
			Color color = getInfrastructureColor(infrastructure);
			infraGC.setForeground(color);
			infraGC.drawPolyline(getTransformedCoordinates(infrastructure.getCoordinates()));
			color.dispose();
		}
	}
	
	/**
	 * Transforms coordinates to the screen coordinates.
	 * @param coordinates list of the coordinates to transform
	 * @return the list of the transformed coordinates
	 */
	private int[] getTransformedCoordinates(ArrayList<Coordinate> coordinates) {
		// SWT expects a flat array x0,y0,x1,y1,..., so n coordinates give 2n ints.
		int[] screenCoordinates = new int[2*coordinates.size()];
		
		for (int i=0; i<coordinates.size(); i++) {			
			screenCoordinates[2*i] = transformX(coordinates.get(i).x);
			screenCoordinates[2*i+1] = transformY(coordinates.get(i).y);
		}
		
		return screenCoordinates;
	}
	
	/**
	 * Returns the X coordinate on screen for a given geographical X coordinate.
	 * @param x the X coordinate of a point in geographical space
	 * @return the X coordinate for the same point on screen
	 */
	public int transformX(double x) {
		// No offset is added here; coordinates are relative to the infrastructure image, and
		// transform2D[1] and [2] are applied only when that image is copied onto the canvas.
		return (int) Math.round(x*transform2D[0]);
	}
	
	/**
	 * Returns the Y coordinate on screen for a given geographical Y coordinate.
	 * @param y the Y coordinate of a point in geographical space
	 * @return the Y coordinate for the same point on screen
	 */
	public int transformY(double y) {
		// Screen y grows downwards, so model y is flipped against yDisplacement, the scaled image
		// height. With maxWidth 20 and scale 8, yDisplacement is 160: y=0 maps to row 160 and y=20
		// to row 0.
		return (int) Math.round(yDisplacement-y*transform2D[0]);
	}
	public void make2DTransform4Canvas() {
		Rectangle bounds=Interface.getInterfaceGui().getCanvas2D().getBounds();
		
		// Compares canvas and model aspect ratios. With a 800x400 canvas (2.0) and a 100x20 model
		// (5.0) the width limits, so scale is 800/100=8 and the image is centred vertically with
		// displacementY=(400-160)/2=120.
		boolean fitByWidth=((double) bounds.width/(double) bounds.height)<=NomadModel.model.infrastructureXML.getMaxLength()/NomadModel.model.infrastructureXML.getMaxWidth();
		
		double scale, displacementX=0.0, displacementY=0.0;
		
		if (fitByWidth) {
			scale=(double) bounds.width/NomadModel.model.infrastructureXML.getMaxLength();
			displacementY=(bounds.height-NomadModel.model.infrastructureXML.getMaxWidth()*scale)/2;
		} else {
			scale=(double) bounds.height/NomadModel.model.infrastructureXML.getMaxWidth();
			displacementX=(bounds.width-NomadModel.model.infrastructureXML.getMaxLength()*scale)/2;
		}
		
		transform2D[0]=scale;
		transform2D[1]=displacementX;
		transform2D[2]=displacementY;
		
		yDisplacement=(int) Math.round(NomadModel.model.infrastructureXML.getMaxWidth()*scale);
		
	}

	
	/**
	 * Prepares the transformation of the infrastructures from geographical to screen coordinates.
	 * @param level level for which to transform the coordinates
	 */
	public void make2DTransform(NomadLevel level) {
		Rectangle bounds=Interface.getInterfaceGui().getCanvas2D().getBounds();
		
		// Same fit as make2DTransform4Canvas, but sized to a single level rather than to the whole
		// model.
		boolean fitByWidth=((double) bounds.width/(double) bounds.height)<=level.getMaxLength()/level.getMaxWidth();
		
		double scale, displacementX=0.0, displacementY=0.0;
		
		if (fitByWidth) {
			scale=(double) bounds.width/level.getMaxLength();
			displacementY=(bounds.height-level.getMaxWidth()*scale)/2;
		} else {
			scale=(double) bounds.height/level.getMaxWidth();
			displacementX=(bounds.width-level.getMaxLength()*scale)/2;
		}
		
		transform2D[0]=scale;
		transform2D[1]=displacementX;
		transform2D[2]=displacementY;
		
		yDisplacement=(int) Math.round(level.getMaxWidth()*scale);
		
	}
	
	/**
	 * Clears the canvas.
	 */
	public void clearCanvas() {
		try{this.initialise4Canvas();
			// The fresh white canvas image becomes the canvas background, which clears any earlier
			// drawing.
			Interface.getInterfaceGui().getCanvas2D().setBackgroundImage(canvasImage);}
		catch(RuntimeException e) {}
	}
	
	/**
	 * Returns an image of the right size to hold the background image.
	 * @param level	currently processed level
	 * @return an image of the right size to hold the background image
	 */
	private Image makeNewEmptyImage(NomadLevel level) {
		// The image is the level's extent times the scale, e.g. 100x20 at scale 8 gives 800x160
		// pixels.
		return new Image(Interface.getInterfaceGui().getDisplay(), (int) Math.round(level.getMaxLength()*transform2D[0]), (int) Math.round(level.getMaxWidth()*transform2D[0]));
	}
	private Image makeNewEmptyImage4Canvas() {
		return new Image(Interface.getInterfaceGui().getDisplay(), (int) Math.round(NomadModel.model.infrastructureXML.getMaxLength()*transform2D[0]), (int) Math.round(NomadModel.model.infrastructureXML.getMaxWidth()*transform2D[0]));
	}
	
	/**
	 * Returns the color with which some infrastructures should be drawn.
	 * @param infrastructure	infrastructures element for which to get the color
	 * @return a new color, to be disposed by the caller
	 */
	private Color getInfrastructureColor(InfrastructureObject infrastructure) {
		return new Color(Interface.getInterfaceGui().getDisplay(), infrastructure.getColour()[0], infrastructure.getColour()[1], infrastructure.getColour()[2]);
	}

	/**
	 * Handles resizing of the canvas.
	 */
	public void resize() {
		// resizeReady stays false while repainting, and it is set back to true even if a
		// RuntimeException is thrown.
		this.resizeReady=false;
		try {
		this.paintInfrastructures();
		this.paintAll();
		this.resizeReady=true;
		} catch (RuntimeException e) {this.resizeReady=true;}
	}


	public boolean isResizeReady() {
		return resizeReady;
	}

	public void setResizeReady(boolean resizeReady) {
		this.resizeReady = resizeReady;
	}

	public Image getCanvasImage() {
		return canvasImage;
	}

	public void setCanvasImage(Image canvasImage) {
		this.canvasImage = canvasImage;}}

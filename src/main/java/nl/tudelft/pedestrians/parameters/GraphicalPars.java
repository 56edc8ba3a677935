/*
 * Stores display and animation settings: screen size, scale points, animation and background
 * names, timing, and flags for what text and overlays to draw. Settings come from a positional
 * list of strings, from setters, or from defaults. initFields then fills gaps once the values are
 * set: zero sizes and time get fixed defaults, and the background picture is resolved against the
 * project input folder.
 */
package nl.tudelft.pedestrians.parameters;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.File;
import java.util.ArrayList;

//=============================================
// Graphical parameters. 
//=============================================
public class GraphicalPars 
{   
   /**
    * Holds zero, one or two scale points, depending on how many list entries the constructor
    * received.
    */
   private ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(); 

	private boolean arrows = false;      // no print of arrows 
	private boolean savePics = false;
	private boolean showField =  true;
	private boolean showDestinationText = false;
	private boolean showLText = false;
	private boolean showObstacleText = false;
	private boolean showSText = false;

	// Screen size in pixels:
   private int screenLength;               
   private int screenWidth;                 

   // Time on screen
   private double showTime;

   /**
    * Stays 0 unless index 15 of the constructor list or the setter sets it; initFields gives it no
    * default.
    */
   private int    lastFrame;            

   private String animationName = "animation";
   private String backgroundPictureName = null;          
   
   
  /**
   * Reads fields by position and only when the list is long enough, so missing trailing entries
   * keep their defaults. A scale point needs both of its entries: with five entries, indices 2 and
   * 3 make the first point and index 4 is ignored. A NumberFormatException stops parsing but is
   * swallowed. Fields parsed before the bad entry keep their values, and later ones keep their
   * defaults. Boolean entries never throw; any text other than "true", ignoring case, gives false.
   */
  public GraphicalPars(ArrayList<String> info){
	  try{
		  // Scratch buffer reused for both scale points; Coordinate receives the doubles by value,
		  // so overwriting it for the second point leaves the first intact.
		  double[] scaleInfo = new double[3];
		  //first scale point
		  if(info.size() >= 1) this.screenLength = Integer.valueOf(info.get(0));
		  if(info.size() >= 2) this.screenWidth = Integer.valueOf(info.get(1));
		  if(info.size() >= 4){
			  scaleInfo[0] =  Double.parseDouble(info.get(2));
			  scaleInfo[1] =  Double.parseDouble(info.get(3));
		      Coordinate coordinate = new Coordinate(scaleInfo[0],scaleInfo[1],0);
		      this.coordinates.add(coordinate);
		  }
		  //second scale point
		  if(info.size() >= 6){
			  scaleInfo[0] =  Double.parseDouble(info.get(4));
			  scaleInfo[1] =  Double.parseDouble(info.get(5));
		      Coordinate coordinate = new Coordinate(scaleInfo[0],scaleInfo[1],0);
		      this.coordinates.add(coordinate);
		  }
		  //animation name
		  if(info.size() >= 7) this.animationName = info.get(6);
		  //show time
		  if(info.size() >= 8) this.showTime = Double.parseDouble(info.get(7));
		  //background pic name
		  if(info.size() >= 9) this.backgroundPictureName = info.get(8);
		  //show field
		  if(info.size() >= 10) this.showField = Boolean.parseBoolean(info.get(9));
		  //show arrows
		  if(info.size() >= 11) this.arrows = Boolean.parseBoolean(info.get(10));
		  //show obstacle text
		  if(info.size() >= 12) this.showObstacleText = Boolean.parseBoolean(info.get(11));
		  //show L-Texts
		  if(info.size() >= 13) this.showLText = Boolean.parseBoolean(info.get(12));
		  //show server text
		  if(info.size() >= 14) this.showSText = Boolean.parseBoolean(info.get(13));
		  //show destination text
		  if(info.size() >= 15) this.showDestinationText = Boolean.parseBoolean(info.get(14));
		  //last frame
		  if(info.size() >= 16) this.lastFrame = Integer.parseInt(info.get(15));
		  //save pics
		  if(info.size() >= 17) this.savePics = Boolean.parseBoolean(info.get(16));
	  } catch (NumberFormatException e){
	  }
  }
  
  /**
   * Leaves every field at its declared default; call initFields before use so the screen size and
   * show time are not zero.
   */
  public GraphicalPars(){	  
  }
  
  public String getAnimationName(){
	  return this.animationName;
  }
  
  public void setAnimationName(String pictureName){
	  this.animationName = pictureName;
  }
  
  public boolean getArrows(){
	  return this.arrows;
  }
  
  public void setArrows(boolean flag){
	  this.arrows = flag;
  }
  
  public String getBackgroundPictureName(){
	  return this.backgroundPictureName;
  }
  
  public void setBackgroundPictureName(String name){
	  this.backgroundPictureName = name;
  }
  
  public int getLastFrame(){
	  return this.lastFrame;
  }
  
  public void setLastFrame(int lastFrame){
	  this.lastFrame = lastFrame;
  }
  
  public boolean getSavePics(){
	  return this.savePics;
  }
  
  public void setSavePics(boolean flag){
	  this.savePics = flag;
  }
  
  public int getScreenLength(){
	  return this.screenLength;
  }
  
  public void setScreenLength(int length){
	  this.screenLength = length;
  }
  
  public int getScreenWidth(){
	  return this.screenWidth;
  }
  
  public void setScreenWidth(int width){
	  this.screenWidth = width;
  }  
  
  public boolean getShowDestinationText(){
	  return this.showDestinationText;
  }
  
  public void setShowDestinationText(boolean flag){
	  this.showDestinationText = flag;
  }
  
  public boolean getShowField(){
	  return this.showField;
  }
  
  public void setShowField(boolean flag){
	  this.showField = flag;
  }
  
  public boolean getShowLText(){
	  return this.showLText;
  }
  
  public void setShowLText(boolean flag){
	  this.showLText = flag;
  }
  
  public boolean getShowObstacleText(){
	  return this.showObstacleText;
  }
  
  public void setShowObstacleText(boolean flag){
	  this.showObstacleText = flag;
  }
  
  public boolean getShowSText(){
	  return this.showSText;
  }
  
  public void setShowSText(boolean flag){
	  this.showSText = flag;
  }

  public double getShowTime(){
	  return this.showTime;
  }
  
  public void setShowTime(double time){
	  this.showTime = time;
  }
  
  /**
   * A 0 from input or a setter cannot be kept, because zero means unset here. For example, a
   * screen length of 0 becomes 530, a width of 0 becomes 480, and a show time of 0 becomes 1000.
   */
  public void initFields(){
	      if (this.screenLength == 0) this.screenLength = 530;             
	      if (this.screenWidth == 0) this.screenWidth = 480;	                   		
		  if (this.showTime == 0) this.showTime = 1000;	  

		  if(this.backgroundPictureName == null || this.backgroundPictureName.isEmpty()){
			  this.backgroundPictureName = NOMAD.PROJECT_INPUT_FOLDER.toString()+File.separator+"background.jpg";
		  }
		  //if user didn't specify the folder, the project input folder is assumed
		  File file = new File(this.backgroundPictureName);
		  // A bare name such as "bg.png" has no parent, so it becomes the project input folder
		  // plus the separator plus "bg.png". The default set just above already has a parent and
		  // is left unchanged.
		  if(file.getParent() == null || file.getParent() == ""){
			  this.backgroundPictureName = NOMAD.PROJECT_INPUT_FOLDER.toString()+File.separator+this.backgroundPictureName;
		  }

  }
	 
}

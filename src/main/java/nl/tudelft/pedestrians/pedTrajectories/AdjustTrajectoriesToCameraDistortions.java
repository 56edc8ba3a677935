package nl.tudelft.pedestrians.pedTrajectories;

/**
 * A class implementing methods that adjust the experimental trajectories in order to fix
 * perspective distortions induced near the camera
 */
public class AdjustTrajectoriesToCameraDistortions {

  
  /** Adjusts trajectory points of the older experiments to correct the perspective
   * distortions induced near the camera.
   *
   * The point is first scaled to the measurement area, then rotated by a small angle
   * and rescaled around the point (5, 2).
   */
  public static void adjustOldExperiments(PedTrajectoryPoint trajPoint, boolean experimentSet1) {
    
    // The point is changed in place, so each call applies the correction again. Set 1 first maps
    // raw x to 12.5*x/690 - 1.12, so raw x 690 becomes 11.38.
    double  xscale, yscale, angle; 
    if (experimentSet1) {
      trajPoint.x = 12.5* trajPoint.x/ ( 690)  + (-1.12);
      trajPoint.y = 7.6* trajPoint.y/ ( 402)  + (-1.92);
      xscale = 0.8832116788321168;
      yscale = 0.8832116788321168;
      angle = 1*Math.PI/180;
    }
    else { // the other set of experiments
      
      trajPoint.x = 10* (trajPoint.x - 35)/(522);
      trajPoint.y = 4*(trajPoint.y - 63.5)/(230);
      
      xscale = 0.9464489597551872;
      yscale = 0.8896620221698759;
      angle = 0.5* Math.PI/180;
    }

    double x, y;
    
    // The offsets are saved before x is overwritten, so the new y still uses the unrotated x.
    x = trajPoint.x - 5;
    y = trajPoint.y - 2;
    
    // The rotation and scaling are relative to (5, 2), so that point maps onto itself.
    trajPoint.x = 5 + xscale*(x*Math.cos( angle ) - y *  Math.sin( angle )  );
    trajPoint.y = 2 + yscale*(x* Math.sin ( angle ) + y *  Math.cos ( angle) );
    
  }
  

  
}

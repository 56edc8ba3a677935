/*
 * Runnable that sets the simulation window's frame rate control to a value parsed in the
 * constructor and then rebuilds the slider from that control.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.SimulationWindow;

public class NmdFrameRateAction implements Runnable {
	
	int frameRate;

	   public NmdFrameRateAction(String frameRate){
		   super();
		   try{
    			   // If frameRateValue throws NumberFormatException, the message is printed and
    			   // frameRate keeps its int default of 0, which run still applies.
    			   this.frameRate=SimulationWindow.frameRateValue(frameRate); 
    			   
		   }catch(NumberFormatException e){
			    String errorMessage="There is a problem with the frame rate value: "+frameRate+
			   " and/n" +
			   "the default value was used in the frameRate action";
		   		System.out.println("\n"+ errorMessage+"\n");
	    		e.printStackTrace();
		   }
	   }

		@Override
		public void run() {
			// The control is selected and given the value before sliderSetUp reads it.
			Interface.getInterfaceGui().getSimulationWindow().getFrameRate().setSelection(true);
			Interface.getInterfaceGui().getSimulationWindow().getFrameRate().setData(this.frameRate);
			Interface.getInterfaceGui().getSimulationWindow().sliderSetUp(Interface.getInterfaceGui().getSimulationWindow().getFrameRate());
		}
}

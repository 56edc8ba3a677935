/*
 * A Runnable that copies data one way between the interface tabs and an InterfaceXML. The
 * direction is fixed when it is constructed: true pushes the stored values into each tab, and
 * false pulls the tab values back into the XML.
 */
package nl.tudelft.pedestrians.input;

/**
 * static Class: updating datas between GUI and project
 */

public class UpdateInterfaceManager implements Runnable {
	
	private boolean isUpdateInterface;
	private InterfaceXML interfaceXML;
	
	public UpdateInterfaceManager(boolean isUpdateInterface, InterfaceXML interfaceXML){
		this.isUpdateInterface = isUpdateInterface;
		this.interfaceXML = interfaceXML;
	}
	
	@Override
	public void run() {
		if (isUpdateInterface){
			interfaceXML.getDataOutputTab().updateInterface();
			interfaceXML.getGraphicOutputTab().updateInterface();
			interfaceXML.getSimulationTab().updateInterface();
			interfaceXML.getPedestrianTab().updateInterface();
			interfaceXML.getRouteChoiceTab().updateInterface();
		}else {
			interfaceXML.getDataOutputTab().updateXML();
			interfaceXML.getGraphicOutputTab().updateXML();
			interfaceXML.getSimulationTab().updateXML();
			interfaceXML.getPedestrianTab().updateXML();
			interfaceXML.getRouteChoiceTab().updateXML();
			// Only the false direction touches the background image.
			interfaceXML.getBackgroundImage().updateXML();
		}
	}
}

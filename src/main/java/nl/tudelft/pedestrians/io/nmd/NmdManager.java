package nl.tudelft.pedestrians.io.nmd;

import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.input.InterfaceXML;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;

public class NmdManager extends NmdAbstractManager {
	
	/**
	 * This is the list of nmd inputs that were defined in the command line.
	 */
	private static ArrayList<NmdManager> managers;


	/**
	 * This indicates if there are nmd inputs in the system.
	 */
	private static boolean isNmd = false;

	/**
	 * This indicates if there is a task for exiting the system at the end of the nmd input.
	 */
	private static boolean isExit = false;
	
	/**
	 * This method setups the managers to be used by the simulator. 
	 * @param managers
	 */
	public static void setupNewNmd(ArrayList<NmdManager> managers){
		// A null or empty list leaves the previous managers and the start/stop controls unchanged.
		if (managers != null) {
			if (!managers.isEmpty()) {
				NmdManager.managers = managers;
				Interface.getInterfaceGui().getStartNmd().setEnabled(true);
				Interface.getInterfaceGui().getStopNmd().setEnabled(true);
			}
		}
	}
	
	
	
	public static void setupNewSimulation() {
	}
	
	/**
	 * This method setups the command line system.
	 */
	public static boolean start(){
		isNmd = true;
		NomadModel.isSilent = true;
		// Read before any step, because step removes actions and the trailing Exit would be gone.
		// This requires a non-empty managers list.
		isExit = managers.get(managers.size()-1).actionsNmdManager.isExit();  
		return stepManagers();
	}
	
	/**
	 * Runs the inputs in order. A manager whose step returns false stays first and this returns
	 * false; a later call resumes it. When every manager is done, stop(false) runs.
	 */
	public static boolean stepManagers(){
		boolean finished = true;
		while (finished && managers != null) {
			if (managers.isEmpty()) {
				break;
			}
			
			finished = managers.get(0).step();
			
			if (finished) {
				managers.remove(0);
			}

		}
		if (finished) {
			stop(false);			
		}
		return finished;
	}

	/**
	 * This method stops the command line system.
	 */
	public static void stop(boolean inGui) {
		// With an exit pending, no state is reset; only the exit action runs.
		if (isExit) {
			ActionsNmdManager.exit();
		} else {
			managers = null;
			isNmd = false;
			isExit = false;
			NomadModel.isSilent = false;

			// When inGui is false, the controls are disabled through syncExec with
			// StopNmdInterface rather than directly.
			if (inGui) {
				Interface.getInterfaceGui().getStartNmd().setEnabled(false);
				Interface.getInterfaceGui().getStopNmd().setEnabled(false);
			} else {
				Interface.getInterfaceGui().getDisplay().syncExec(new StopNmdInterface());
			}
			Interface.getInterfaceGui().getDisplay().syncExec(NomadMain.nomadMain);
		}
	}
	
	
	
	
	
	String name = null;
	String defaultName = null;
	ActionsNmdManager actionsNmdManager = null;
	private InterfaceXML interfaceXML;

	public NmdManager(String defaultName, InterfaceXML interfaceXML) {
		this.defaultName = defaultName;
		this.name = defaultName;
		this.interfaceXML = interfaceXML;
	}
	
	public NmdManager(String quotedName, String defaultName, InterfaceXML interfaceXML){
		// Drops the first and last character, so "case1" wrapped in quotes gives case1. The name
		// needs at least two characters.
		this.name = quotedName.substring(1, quotedName.length()-1);
		this.defaultName = defaultName;
		this.interfaceXML = interfaceXML;
	}
	
	@Override
	public boolean step() {
		return actionsNmdManager.step();
	}

	public ActionsNmdManager getActionsNmdManager() {
		return actionsNmdManager;
	}

	public void setActionsNmdManager(ActionsNmdManager actionsNmdManager) {
		this.actionsNmdManager = actionsNmdManager;
	}
	
	public static boolean isNmd() {
		return isNmd;
	}


	
	public InterfaceXML getInterfaceXML() {
		return interfaceXML;
	}


}

/*
 * Runs a queue of scripted commands from an nmd input. Each command is a list of strings: the
 * command name first, then arguments such as a path, a level or a true/false flag. step() takes
 * commands from the front of the list and matches names case-insensitively. It hands each command
 * to a static helper that wraps it in an action object and runs it synchronously on the GUI
 * display thread through syncExec. A RunSimulation command makes step() return false so the caller
 * can resume the queue later, while any failure prints a warning and returns true.
 */
package nl.tudelft.pedestrians.io.nmd;

import java.io.File;
import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.io.nmd.actions.NmdCloseAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdComputeDemandAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdComputeRoutesAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdDrawInfrastructureAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdExitAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdExportViewAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdFrameRateAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdFreezeViewAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdImportBackgroundImageAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdImportNm6Action;
import nl.tudelft.pedestrians.io.nmd.actions.NmdMaximiseAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdNewProjectAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdOpenProjectAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdOpenViewAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdReadInputAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdRunAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdSaveAsProjectAction;
import nl.tudelft.pedestrians.io.nmd.actions.NmdSaveProjectAction;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.IOUtils;

public class ActionsNmdManager extends NmdAbstractManager {

	/**
	 * Pending commands, consumed from index 0; the list is shared by reference, so removals made
	 * here show through getActions().
	 */
	private ArrayList<ArrayList<String>> actions = null;

	/**
	 * Owning manager, used for the input name in warnings and for refreshing the interface after
	 * OpenProject.
	 */
	private NmdManager nmdManager = null;

	public ActionsNmdManager(NmdManager nmdManager, ArrayList<ArrayList<String>> actions) {
		this.nmdManager = nmdManager;
		this.actions = actions;
	}

	/**
	 * Takes the first list of actions and applies the corresponding one. If
	 * there were problems in the action the user is notified in the console.
	 * 
	 * @return true if finished and false if this is not the last action.
	 */
	@Override
	protected boolean step() {
		// Stays true while the queue may keep draining; only RunSimulation sets it false, which
		// stops the loop and tells the caller to come back after the simulation.
		boolean finished = true;
		String message = "";

		// Ends on a null or empty queue or after RunSimulation; e.g. [ReadInput, RunSimulation,
		// Exit] runs two commands, returns false and leaves Exit for the next call.
		while (actions != null && !actions.isEmpty() && finished) {
			try {
				// The current project is saved before every command, including ones that only
				// change the view.
				saveProject();
				String osPathName = null;
				// Commands that need a path check the argument count first, then convert it with
				// IOUtils.getOSPathName; a null result is reported as an incorrect path.
				if (actions.get(0).get(0).compareToIgnoreCase("NewProject") == 0) {
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));

						if (osPathName != null) {
							newProject(osPathName);
							actions.remove(0);
							finished = true;
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							// The exception carries no message; the catch below prints the message
							// set just before the throw.
							throw new RuntimeException();
						}
					} else {
						message = "There is no path in the input.";
						throw new RuntimeException();
					}
				} else if (actions.get(0).get(0).compareToIgnoreCase("OpenProject") == 0) {
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));

						if (osPathName != null) {
							File file = new File(osPathName);
							// OpenProject is the only command that checks that the file exists
							// before acting.
							if (file.exists()) {
								openProject(osPathName);
								// Refreshes the interface from the owning manager's InterfaceXML
								// once the project is loaded.
								nmdManager.getInterfaceXML().updateInterface();
								actions.remove(0);
								finished = true;
							} else {
								message = "The project: " + osPathName + " does not exist";
								throw new RuntimeException();
							}
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							throw new RuntimeException();
						}
					} else {
						message = "There is no path in the input.";
						throw new RuntimeException();
					}
				} else if (actions.get(0).get(0).compareToIgnoreCase("ImportNm6") == 0) {
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));

						if (osPathName != null) {
							importNm6(osPathName);
							actions.remove(0);
							finished = true;
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							throw new RuntimeException();
						}
					} else {
						message = "There is no path in the input.";
						throw new RuntimeException();
					}
				} else if (actions.get(0).get(0).compareToIgnoreCase("RunSimulation") == 0) {
					// The command is removed before returning, so the next call to step() starts
					// with the command after RunSimulation.
					runSimulation();
					actions.remove(0);
					finished = false;
				} else if (actions.get(0).get(0).compareToIgnoreCase("Exit") == 0) {
					// Exit only removes itself; the actual exit happens in NmdManager.stop when
					// its flag was set from isExit() at start.
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("ReadInput") == 0) {
					readInput();
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("ComputeRoutes") == 0) {
					computeRoutes();
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("OpenView") == 0) {
					if (actions.get(0).size() > 1) {
						// With no argument, null is passed, and getTrueFalse keeps it as null.
						openView(actions.get(0).get(1));
					} else {
						openView(null);
					}
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("FreezeView") == 0) {
					if (actions.get(0).size() > 1) {
						freezeView(actions.get(0).get(1));
					} else {
						freezeView(null);
					}
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("SaveProject") == 0) {
					// With a path, the project is saved to that new location; without one, it is
					// saved in place, repeating the save done at the top of the loop.
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));
						if (osPathName != null) {
							saveAsProject(osPathName);
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							throw new RuntimeException();
						}
					} else {
						saveProject();
					}
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("ExportView") == 0) {
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));
						if (osPathName != null) {
							exportView(osPathName);
							actions.remove(0);
							finished = true;
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							throw new RuntimeException();
						}
					} else {
						message = "There is no path in the input.";
						throw new RuntimeException();
					}
				} else if (actions.get(0).get(0).compareToIgnoreCase("ComputeDemand") == 0) {
					computeDemand();
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("DrawInfrastructures") == 0) {
					// DrawInfrastructures and ClearInfrastructures share one action and differ
					// only in the boolean.
					drawInfrastructure(true);
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("ClearInfrastructures") == 0) {
					drawInfrastructure(false);
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("MaximiseSimulation") == 0) {
					// The three window commands pass their own name to the same action as its
					// command string.
					maximiseSimulation("MaximiseSimulation");
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("MinimiseSimulation") == 0) {
					maximiseSimulation("MinimiseSimulation");
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("RestoreSimulation") == 0) {
					maximiseSimulation("RestoreSimulation");
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("CloseProject") == 0) {
					closeProject();
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("ImportBackground") == 0) {
					if (actions.get(0).size() > 1) {
						osPathName = IOUtils.getOSPathName(actions.get(0).get(1));
						if (osPathName != null) {
							String finalLevel = null;
							// An optional third argument names the level, which must exist in the
							// model's infrastructure or the command fails; without it, the image
							// goes to the first level from getAllLevels and a notice is printed.
							if (actions.get(0).size() > 2) {
								if (NomadModel.model.infrastructureXML.getLevel(actions.get(0).get(2)) != null) {
									finalLevel = actions.get(0).get(2);
									backgroundImage(osPathName, finalLevel, "ImportBackground");
								} else {
									message = "The level: " + actions.get(0).get(2) + " is incorrect.";
									throw new RuntimeException();
								}
							} else {
								finalLevel = NomadModel.model.infrastructureXML.getAllLevels().get(0)
										.getName();
								backgroundImage(osPathName, finalLevel, "ImportBackground");
								System.out.println("There was no level assigned to this image.");
								System.out.println("The image: " + osPathName + " was imported into level: " + finalLevel);
							}
							actions.remove(0);
							finished = true;
						} else {
							message = "The path: " + actions.get(0).get(1) + " is incorrect.";
							throw new RuntimeException();
						}
					} else {
						message = "There is no path in the input.";
						throw new RuntimeException();
					}
				} else if (actions.get(0).get(0).compareToIgnoreCase("ClearBackground") == 0) {
					// Clear and render need no path or level, so empty strings fill those
					// parameters.
					backgroundImage("", "", "ClearBackground");
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("RenderBackground") == 0) {
					backgroundImage("", "", "RenderBackground");
					actions.remove(0);
					finished = true;
				} else if (actions.get(0).get(0).compareToIgnoreCase("FrameRate") == 0) {
					// The value is read without a size check, so a FrameRate command with no
					// argument fails here and is reported through the catch with the exception's
					// own message.
					frameRate(actions.get(0).get(1));
					actions.remove(0);
					finished = true;
				} else {
					// Any unknown command name ends up here and stops this input.
					message = "The action is not implemented.";
					throw new RuntimeException();
				}
			} catch (RuntimeException e) {
				// Names the failing command when one is still queued; otherwise falls back to a
				// generic last-action warning.
				if (!actions.isEmpty()) {
					System.out.println("WARNING: '" + actions.get(0).get(0) + "' from the nmd input: '"
							+ nmdManager.name + "' presented problems");
					System.out.println("          Check it before running again. ");
					System.out.print("          The error: " + ": ");
					// This is a reference comparison: message still holds the initial "" literal
					// unless a branch assigned another string, so it detects whether a message was
					// set; otherwise the exception's message is shown.
					if (message != "") {
						System.out.println(message);
					} else {
						System.out.println(e.getMessage());
					}
				} else {
					System.out.println("WARNING: The last action from the nmd input: '" + nmdManager.name
							+ "' presented problems");
					System.out.println("          Check it before running again. ");
					System.out.print("          The error: " + ": ");
					if (message != "") {
						System.out.println(message);
					} else {
						System.out.println(e.getMessage());
					}
				}
				// Returning true after a failure makes the caller treat this input as finished, so
				// the commands still queued are not run.
				return true;
			}
		}
		// False after RunSimulation, true when the queue ran empty or was null.
		return finished;
	}

	/**
	 * Each helper below follows the same pattern: it builds an action and blocks on syncExec until
	 * the GUI thread has run it.
	 */
	public static void frameRate(String value) {
		NmdFrameRateAction nmdTask = new NmdFrameRateAction(value);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Imports, clears or renders a background image, depending on the command.
	 * 
	 * @param path
	 * @param level
	 * @param command
	 */
	public static void backgroundImage(String path, String level, String command) {
		// The command string decides whether the action imports, clears or renders; path and level
		// only matter for an import.
		NmdImportBackgroundImageAction nmdTask = new NmdImportBackgroundImageAction(path, level, command);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);

	}

	public static void closeProject() {
		NmdCloseAction nmdTask = new NmdCloseAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	public static void maximiseSimulation(String command) {
		NmdMaximiseAction nmdTask = new NmdMaximiseAction(command);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	public static void drawInfrastructure(boolean draw) {
		NmdDrawInfrastructureAction nmdTask = new NmdDrawInfrastructureAction(draw);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);

	}

	public static void computeDemand() {
		NmdComputeDemandAction nmdTask = new NmdComputeDemandAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Save the current view in a file
	 * 
	 * @param path
	 */
	public static void exportView(String path) {
		NmdExportViewAction nmdTask = new NmdExportViewAction(path);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Save the current project in the new location
	 * 
	 * @param path
	 */
	public static void saveAsProject(String path) {
		NmdSaveAsProjectAction nmdTask = new NmdSaveAsProjectAction(path);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Save the current project
	 */
	public static void saveProject() {
		NmdSaveProjectAction nmdTask = new NmdSaveProjectAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Freeze or unfreeze the current view.
	 * 
	 * @param value
	 */
	public static void freezeView(String value) {
		// The flag may be null when the argument is missing or is neither true nor false, and the
		// action receives it as it is.
		NmdFreezeViewAction nmdTask = new NmdFreezeViewAction(getTrueFalse(value));
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Open or close the current view.
	 * 
	 * @param value
	 */
	public static void openView(String value) {
		NmdOpenViewAction nmdTask = new NmdOpenViewAction(getTrueFalse(value));
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Compute the routes.
	 */
	public static void computeRoutes() {
		NmdComputeRoutesAction nmdTask = new NmdComputeRoutesAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Read the input files.
	 */
	public static void readInput() {
		NmdReadInputAction nmdTask = new NmdReadInputAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Create a new project
	 * 
	 * @param path
	 */
	public static void newProject(String path) {
		// Project names are set from the path and the current project is saved before the
		// new-project action runs; openProject follows the same order.
		NOMAD.setProjectNames(new File(path));
		saveProject();

		NmdNewProjectAction nmdTask = new NmdNewProjectAction(path);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Open a new project
	 * 
	 * @param path
	 */
	public static void openProject(String path) {
		NOMAD.setProjectNames(new File(path));
		saveProject();

		NmdOpenProjectAction nmdTask = new NmdOpenProjectAction(path);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Import an nm6 file
	 * 
	 * @param path
	 */
	public static void importNm6(String path) {
		NmdImportNm6Action nmdTask = new NmdImportNm6Action(path);
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	public static void runSimulation() {
		NmdRunAction nmdTask = new NmdRunAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Called from NmdManager.stop, not by the Exit command itself.
	 */
	public static void exit() {
		NmdExitAction nmdTask = new NmdExitAction();
		Interface.getInterfaceGui().getDisplay().syncExec(nmdTask);
	}

	/**
	 * Converts the data to a Boolean if possible.
	 * 
	 * @param value
	 */
	private static Boolean getTrueFalse(String value) {
		// Returns a boxed Boolean so that null can mark a missing or unrecognised value; e.g.
		// "TRUE" gives true, "yes" gives null.
		if (value != null) {

			if (value.compareToIgnoreCase("false") == 0) {
				return false;
			} else {
				if (value.compareToIgnoreCase("true") == 0) {
					return true;
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Check if the last group of action contains the exit task.
	 */
	protected boolean isExit() {
		// Looks only at the last queued command, e.g. [OpenProject, RunSimulation, Exit] gives
		// true; an empty or null queue gives false. NmdManager.start reads this from the last
		// manager before any step runs.
		if (actions != null && actions.size() > 0) {
			return actions.get(actions.size() - 1).get(0).compareToIgnoreCase("Exit") == 0;
		} else {
			return false;
		}
	}

	/**
	 * Returns the live list that step() consumes.
	 */
	protected ArrayList<ArrayList<String>> getActions() {
		return actions;
	}

}

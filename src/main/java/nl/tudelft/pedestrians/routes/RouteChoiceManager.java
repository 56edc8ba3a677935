package nl.tudelft.pedestrians.routes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.LevelInclined;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.ConvertingUtils;
import nl.tudelft.pedestrians.utils.IOUtils;
import nl.tudelft.pedestrians.utils.MathUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * The route choice classes determine how pedestrian walk towards their final destination according to the planned activities. <br>
 * The cost of walking of every possible cell in the model is calculated for every final destination (from all the cells in the model to the final destinations).<br>
 * Because of that, every pedestrian agent knows the next cell to go and its desired speed and direction towards ANY final destination.<br>
 * 
 * The calculation of the cost field is done by minimizing the total error, or the difference with the previous computation, so that in the end,
 * the cost field and the cells desired speeds and directions are smooth.<br>
 */
public class RouteChoiceManager implements Runnable, Externalizable {

	private static final long serialVersionUID = -7873929114880062695L;
	private static double ERROR_INIT_VALUE;
	private static boolean EXPORT_COST_IMAGE = true;

	private NomadModel model;
	private ArrayList<NomadRouteChoice> routeChoices;
	private double error;
	private double derror;
	private double prevError = 0;
	private long startTimeMillisTemp;
	private long lastTimeMillis;
	private long startTimeMillis;
	private int it;
	private String nonErrMinDestinations = "";
	private boolean performanceMode = true;
	private double maximumCost;
	private String exportText;
	private int printInterval;
	private boolean showCosts;
	private float maxWalkingCost;
	private float minWalkingCost;

	public RouteChoiceManager(NomadModel model) {
		this.setModel(model);
		routeChoices = new ArrayList<NomadRouteChoice>();

	}

	public RouteChoiceManager() {
		routeChoices = new ArrayList<NomadRouteChoice>();
	}

	/**
	 * this method is executed at every simulation run (to reset values)
	 */
	public void setupNewSimulation() {
		for (NomadRouteChoice rc : routeChoices)
			rc.setupNewSimulation();

	}

	/**
	 * create the specific type of route choice selected by the user in the parameters
	 * 
	 * @param rcType
	 *            the type of route choice
	 * */
	public void makeRouteChoices(String rcType) {
		initConstants();
		routeChoices = new ArrayList<NomadRouteChoice>(NomadModel.model.infrastructureXML.getAllLevels().size());
		maxWalkingCost = 0;
		for (NomadLevel level : model.infrastructureXML.getAllLevels()) {
			// get the size of the level to adjust the initial cost
			maxWalkingCost += (float) Math.sqrt(Math.pow(level.getMaxLength(), 2.0) + Math.pow(level.getMaxWidth(), 2.0)) * 100;
			// Only "Grid2D" creates a new route choice. Otherwise the level's existing route
			// choice is added as it is.
			if (rcType.equalsIgnoreCase("Grid2D"))
				level.setRouteChoice(new GridRouteChoice(level));
			routeChoices.add(level.getRouteChoice());
		}
	}

	/**
	 * init parameters (maximum, minimum costs, error, log files, etc.)
	 * */
	private void initConstants() {
		ERROR_INIT_VALUE = 1e+10;
		error = ERROR_INIT_VALUE;
		derror = ERROR_INIT_VALUE;
		minWalkingCost = .01f;
		// Compared with elapsed wall-clock milliseconds in updateInfo.
		printInterval = Math.round(SimulationTime.convertSeconds(IOUtils.readDoubleFromInterfaceWarning(false, Interface.getInterfaceGui().getErrorOutputInterval().getText(), 1.0, "route choice: error output interval")));
		showCosts = Interface.getInterfaceGui().getShowCosts().getSelection();
		startTimeMillis = System.currentTimeMillis();
		this.startTimeMillisTemp = startTimeMillis;
	}

	/**
	 * called when loading serialized route choices
	 */
	public void initLoaded() {
		initConstants();
		// get the size of the level to adjust the initial cost
		maxWalkingCost = 0;
		for (NomadLevel level : model.infrastructureXML.getAllLevels()) {
			maxWalkingCost += (float) Math.sqrt(Math.pow(level.getMaxLength(), 2.0) + Math.pow(level.getMaxWidth(), 2.0)) * 100;
		}
		// Connector levels must be linked again after the route choices are restored.
		NomadModel.model.getRouteChoiceManager().initConnectorCells();
	}

	/**
	 * after creating the route choices, they should be connected to each others
	 * */
	public void initConnectorCells() {
		for (NomadLevel level : model.infrastructureXML.getConnectorLevels()) {
			((LevelInclined) level).connectRouteCells();
		}
	}

	/**
	 * Initialise the route choices of all the levels of the model
	 * */
	public void run() {
		System.out.println(" ");
		System.out.println("<>                                                                              <>");
		System.out.println("  The route calculation is initialising. This can take some minutes, please wait. ");
		System.out.println("<>                                                                              <>");
		System.out.println(" ");

		// stop graphics3d during the route calculation
		NomadGraphics3dManager.stop();
		for (NomadRouteChoice rc : routeChoices)
			rc.run();

		// Cells must exist before connector cells are linked and before costs are computed.
		makeCells();

		// force change to 2D visualisation (to show walking cost decreasing)
		Interface.getInterfaceGui().getInterfaceTabs().setSelection(Interface.getInterfaceGui().getView2D());
		NomadModel.model.getGraphics2DManager().initialise4Canvas();
		// choice of visualising costs changes performance mode (to visualise
		// costs slower)
		if (Interface.getInterfaceGui().getShowCosts().getSelection())
			performanceMode = false;
		else
			performanceMode = true;

		initConnectorCells();
		computeRoutes();
	}

	/**
	 * Make the grid cells of the route choices of all levels of the project, then init their destinations
	 * */
	private void makeCells() {
		for (NomadRouteChoice rc : routeChoices) {
			rc.makeCells();
			rc.initDestinations();
		}
		printCurrentRunningTime(false);
	}

	public boolean computeRoutes() {
		try {
			nonErrMinDestinations = "";
			for (NomadLevel level : model.infrastructureXML.getAllLevels()) {

				for (NomadDestination destination : level.getDestinations()) {
					// Runs before setupParameters, so error and prevError still hold the finished
					// previous destination's values. On the first destination error is still
					// ERROR_INIT_VALUE, which selects the initialisation header.
					exportOutput(destination, false);
					setupParameters(destination, level.getRouteChoice());
					stepRouteCalculation(destination, level.getRouteChoice());
					// Must come before restoreWalkingCosts, which unmarks the computed costs.
					serializeDestinationRoute(destination);
					restoreWalkingCosts(destination);
				}
			}
			exportOutput(null, true);
			// restart graphics3d (stopped when initialising the route choices)
			NomadGraphics3dManager.start();
			// reduce memory
			disposeData();
			NomadGraphics3dManager.setFrameInterval(NOMAD.DEFAULT_FRAME_INTERVAL);
			printCurrentRunningTime(true);
			// Reference comparison. It works because the field is reset to the literal, and any
			// append creates a new string.
			if (nonErrMinDestinations != "") {
				displayMinErrorWarning();
			}
			this.setIsCalculated();
			return true;

		} catch (RuntimeException e) {
			NomadGraphics3dManager.start();
			NomadGraphics3dManager.setFrameInterval(NOMAD.DEFAULT_FRAME_INTERVAL);
			e.printStackTrace();
		}
		return false;
	}

	private void setIsCalculated() {
		for (NomadRouteChoice rc : routeChoices)
			rc.setCalculated(true);

	}

	private void disposeData() {
		for (NomadRouteChoice rc : routeChoices)
			rc.disposeData();
	}

	/**
	 * unmark all computed costs
	 * */
	private void restoreWalkingCosts(NomadDestination destination) {
		for (NomadRouteChoice rc : routeChoices) {
			rc.restoreWalkingCosts(destination);
		}
	}

	/**
	 * After all the route choices have calculated the desired speed for the destination, serialize data
	 * */
	private void serializeDestinationRoute(NomadDestination destination) {
		for (NomadRouteChoice rc : routeChoices) {
			rc.serializeDestinationRoute(destination);
		}
	}

	// Function to calculate the route cost to all the DESTINATIONS starting
	// from all the POSSIBLE CELLS of the level
	public void stepRouteCalculation(NomadDestination destination, NomadRouteChoice rc) {
		// step the cost route until the the error parameter (calculated inside
		// isErrorMinimal) is less than the input parameter for errormin and
		// derrormin
		while (!isErrorMinimal(destination.getName())) {
			// Steps every level, but only rc receives setDestinationCosts.
			stepCostField(rc);
			updateInfo(destination);
		}
		// After convergence, costs and speeds are finalised on every level, not only on the
		// destination's level.
		for (NomadRouteChoice rcl : routeChoices) {
			rcl.updateCellCosts();
			rcl.calculateCellSpeeds();
		}

	}

	/**
	 * write out information during computation (running time, iteration)
	 * */
	private void updateInfo(NomadDestination destination) {
		it++;
		// Console output is throttled to one report per printInterval.
		if ((System.currentTimeMillis() - lastTimeMillis) > printInterval) {
			exportText = "Current iteration   : " + it + String.format("  error: = %+1.4e", error) + String.format("  derror: = %+1.2e", derror);
			System.out.println(" ");
			System.out.println("Current running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative(System.currentTimeMillis() - startTimeMillisTemp));
			System.out.println(exportText);
			lastTimeMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Step the cost field into the direction of the differentially minimum value of the cost field<br>
	 * Compute for each destination, then assign the minimum of all (computed by the function setDestinationCosts()
	 */
	private void stepCostField(NomadRouteChoice rcp) {
		for (NomadRouteChoice rc : routeChoices) {
			// step the cost field in the differentially minimum direction
			rc.stepCostField();
			// if level is inclined, compare cost and instert it in lists in the lower level cells
			rc.stepCostConnectors();
		}
		// compare old costs with new costs and assign smallest
		rcp.setDestinationCosts();
	}

	/**
	 * Setup the initial parameters of the route calculation cycle
	 * */
	private void setupParameters(NomadDestination destination, NomadRouteChoice rc) {
		// prevError starts at 0, so the first derror is 0.8 * 1e10 + 0.2 * the first error.
		prevError = 0;
		error = ERROR_INIT_VALUE;
		derror = ERROR_INIT_VALUE;
		it = 0;
		rc.setupParametersLevel(destination);
		for (NomadRouteChoice rcl : routeChoices) {
			rcl.setupParameters(destination);
		}
	}

	public boolean isRouteCalculated() {
		boolean isCalculated = true;
		ArrayList<NomadLevel> levs = model.infrastructureXML.getAllLevels();
		for (int i = 0; isCalculated && i < levs.size(); i++) {
			isCalculated = levs.get(i).getRouteChoice().isCalculated();
		}
		return isCalculated;
	}

	/**
	 * Output method.<br>
	 * Used also for 2D view of cost field every given iteration steps during the calculation
	 * */
	private void exportOutput(NomadDestination actualDestination, boolean last) {
		// refresh 2D view to show the cost fields (every given iteration steps)
		if (showCosts) {
			// send event to the 2D GUI view composite
			Interface.getInterfaceGui().getView2D().notifyListeners(SWT.Selection, new Event());
			// keep focus on the interface
			Interface.getInterfaceGui().getShell().setActive();
			Interface.getInterfaceGui().getCanvas2D().getShell().setActive();
		}
		ArrayList<String> strings = new ArrayList<String>(7);

		int status; // exportImage parameter
		int i = 0;
		int destination = 0;
		// The first call is detected by error still equal to the initial value.
		if (error == ERROR_INIT_VALUE) {
			status = 0;
			strings.add(i++, "------------------------------------------------------------------------------------");
			strings.add(i++, " ");
			strings.add(i++, "Initialisation");
			strings.add(i++, " ");
			strings.add(i++, " ");
			strings.add(i++, "<> Total running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative(System.currentTimeMillis() - startTimeMillisTemp));
			strings.add(i++, "<> Final iteration   :  " + it + String.format("  error: = %+1.4e", error) + String.format("  derror: = %+1.2e", derror));
			strings.add(i++, " ");
			strings.add(i++, "------------------------------------------------------------------------------------");
			strings.add(i++, " ");
			strings.add(i++, actualDestination.getName());
			destination = actualDestination.getIndex();
		} else {
			strings.add(i++, " "); // an empty line at the top to make the
			// display after the -custom and console output
			strings.add(i++, " ");
			strings.add(i++, "<> Total running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative(System.currentTimeMillis() - startTimeMillisTemp));
			strings.add(i++, "<> Final iteration   :  " + it + String.format("  error: = %+1.4e", prevError) + String.format("  derror: = %+1.2e", derror));
			strings.add(i++, " ");
			strings.add(i++, "------------------------------------------------------------------------------------");
			if (!last) {
				strings.add(i++, " ");
				strings.add(i++, actualDestination.getName());
				status = 1;
				destination = actualDestination.getIndex();
			} else {
				status = 2;
			}
		}
		System.out.println(" ");
		for (String string : strings)
			System.out.println(string);

		exportText = "Final iteration: " + it + String.format("  error: = %+1.4e", prevError) + String.format("  derror: = %+1.2e", derror);
		// export cost fields into images
		if (EXPORT_COST_IMAGE) {
			// The largest cost over all levels is passed to the image export.
			maximumCost = 0;
			double routeMaxCost = 0;
			for (NomadRouteChoice rcl : routeChoices) {
				routeMaxCost = rcl.getMaximumCost();
				if (maximumCost < routeMaxCost)
					maximumCost = routeMaxCost;
			}
			NomadModel.model.getOutputManager().getExpRouteImageManager().step(strings, status, destination, maximumCost, exportText, 0);
		}
		// Resets the timers so the next destination's running time starts here.
		startTimeMillisTemp = System.currentTimeMillis();
		lastTimeMillis = startTimeMillisTemp;
	}

	/**
	 * Calculate the computation error by adding all cost differences from the previous iteration (for every cell for every destination of every level of the project)
	 * */
	private boolean isErrorMinimal(String destinationName) {
		// Reset on every call. When the iteration cap is hit, error stays 0.
		error = 0;
		// add the error for all cells of every route choice of all the levels
		// compared to the last values of errors (and costs)
		if (it < NOMAD.defaults.MAXIMUM_ROUTE_CHOICE_ITERATIONS) {
			for (NomadRouteChoice rc : routeChoices)
				error = error + rc.calculateError();
			// A NaN would otherwise persist through the smoothing below indefinitely.
			if (Double.isNaN(derror)) {
				derror = ERROR_INIT_VALUE;
			}
			// Exponential smoothing of the change between iterations. Even with no change,
			// starting from 1e10 it takes about 104 iterations (0.8^104 * 1e10 ≈ 0.9) to fall
			// below 1.
			derror = 0.8 * derror + 0.2 * Math.abs(error - prevError);
			prevError = error;
			// Either threshold alone ends the calculation.
			if (error <= NomadModel.model.simParametersXML.getRunTimePars().getErrMin() || derror <= NomadModel.model.simParametersXML.getRunTimePars().getDErrMin())
				return true; // route choice calculation is complete
			return false; // route choice is not complete
		}
		// maximum iterations reached: add the destination to the string for
		// the warning message
		else {
			// The maximum iteration count was reached. The destination is recorded for the warning
			// and the loop still ends.
			nonErrMinDestinations += " " + destinationName + ",";
			return true;
		}
	}

	private void displayMinErrorWarning() {
		// Assumes at least one route choice. The cell size is taken from the first one.
		String messageString = "WARNING:\n\n" + "The route choice calculation for the destinations:  " + nonErrMinDestinations + "\n" + "did not reach the minmum error:  "
				+ NomadModel.model.simParametersXML.getRunTimePars().getErrMin() + //
				"\n" + "This is an indication that the route choice cell size:  " + Double.toString(MathUtils.round6Decimals(routeChoices.get(0).getCellsLength()))
				+ "  may be too big.\n" + "After the route calculation is finished try reducing it in the input file\n" + "and calculating the route choices again.";
		new NomadMessage(SWT.ICON_WARNING).open(messageString);
	}

	/**
	 * Prints the current running time
	 */
	private void printCurrentRunningTime(boolean total) {
		System.out.println(" ");
		System.out.println("------------------------------------------------------------------------------------");
		System.out.println(" ");
		if (total)
			System.out.println("<> TOTAL running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative(System.currentTimeMillis() - startTimeMillis));
		else
			System.out.println("Current running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative(System.currentTimeMillis() - startTimeMillis));
		System.out.println(" ");
		System.out.println("------------------------------------------------------------------------------------");
	}

	public void setModel(NomadModel model) {
		this.model = model;
	}

	public NomadModel getModel() {
		return model;
	}

	public Boolean serializeAll() {
		// Always returns null.
		return null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Format: maximumCost, then one object per route choice in list order. readExternal reads
		// one object per level, so list order and count must match the levels.
		out.writeDouble(maximumCost);
		for (NomadRouteChoice routeChoice : routeChoices)
			out.writeObject(routeChoice);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		maximumCost = in.readDouble();
		String rcType = NomadModel.model.simParametersXML.getRouteChoicePars().getRouteChoiceType();
		GridRouteChoice nr;
		for (NomadLevel level : NomadModel.model.infrastructureXML.getAllLevels()) {
			if (rcType.equalsIgnoreCase("Grid2D")) {
				nr = (GridRouteChoice) in.readObject();
				// The object is consumed either way, keeping the stream aligned. Route choices not
				// marked calculated are neither attached nor listed.
				if (nr.isCalculated()) {
					level.setRouteChoice(nr);
					nr.setLevel(level);
					routeChoices.add(nr);
				}
			}
		}
	}

	public ArrayList<NomadRouteChoice> getRouteChoices() {
		return routeChoices;
	}

	public void setRouteChoices(ArrayList<NomadRouteChoice> routeChoices) {
		this.routeChoices = routeChoices;
	}

	public boolean isPerformanceMode() {
		return performanceMode;
	}

	public double getMaximumCost() {
		return maximumCost;
	}

	public void setMaxWalkingCost(float maxWalkingCost) {
		this.maxWalkingCost = maxWalkingCost;
	}

	public float getMaxWalkingCost() {
		return maxWalkingCost;
	}

	public void setMinWalkingCost(float minWalkingCost) {
		this.minWalkingCost = minWalkingCost;
	}

	public float getMinWalkingCost() {
		return minWalkingCost;
	}
}

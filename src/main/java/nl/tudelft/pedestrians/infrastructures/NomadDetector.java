/*
 * Defines a polygon region that reports which pedestrians are inside it. After the settings are
 * read, setupNewSimulation caches the keys of the level's position cells that the polygon covers.
 * getPedestrians then scans only those cells and keeps the agents whose position lies inside the
 * polygon. Because the cell keys are cached there, setupNewSimulation must run before
 * getPedestrians. step does nothing, so detection happens only on demand.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

public class NomadDetector extends InfrastructureObject {

	private static final long serialVersionUID = 1485729082538476686L;
	int index;
	private ArrayList<Integer> positionCells;
	private double exportStep;

	public NomadDetector(String sectionName, ArrayList<String> sectionParameters, String fileName, ArrayList<String> fileLines, int index) {
		super(sectionName, sectionParameters, fileName, fileLines, index);
		this.setValues(sectionName, sectionParameters, fileName, fileLines, index);
	}

	private void setValues(String sectionName, ArrayList<String> sectionParameters, String fileName, ArrayList<String> fileLines, int index)
			throws RuntimeException {
		this.setName(ReadNm6Parameters.readString("name", "detector_" + index, fileLines, sectionParameters, sectionName, fileName));
		this.setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.WHITE, fileLines, sectionParameters, sectionName, fileName));
		this.index = index;

		this.coordinates = ReadNm6Parameters.readCoordinates("coordinates_List", new ArrayList<>(), fileLines,
				sectionParameters, sectionName, fileName);
		// The default comes from the simulation time step at read time, so the model's time
		// settings must exist before a detector is built.
		this.exportStep = ReadNm6Parameters.readDouble("exportStep", NomadModel.model.simTime.getTimeStepSeconds(), fileLines, sectionParameters,
				sectionName, fileName);
	}

	@Override
	public void initialise(int levelId) {
		super.initialise(levelId);
	}

	@Override
	public int[] getDefaultColor() {
		return NOMAD.defaults.COLOURS.WHITE;
	}

	@Override
	public void initialiseGeometry() {
		this.geometry = JTSUtils.createJTSPolygonWithoutHoles(this.coordinates);
	}

	@Override
	public void setupNewSimulation() {
		// Recomputed for each simulation from the current geometry. positionCells stays null until
		// this runs.
		this.positionCells = level.getPositionManager().getKeysOnGeometry(geometry);
	}

	@Override
	public void step(int stepIndex) {
	}

	public ArrayList<NomadAgent> getPedestrians() {
		ArrayList<NomadAgent> pedestrians = new ArrayList<NomadAgent>();
		for (Integer key : positionCells) {
			for (NomadAgent agent : level.getPositionManager().getPedestrians(key)) {
				// The cells cover the polygon only approximately, so this exact point-in-polygon
				// test removes agents in boundary cells that fall outside it.
				if (JTSUtils.isCoordinateInternal(geometry, agent.getPosition())) {
					pedestrians.add(agent);
				}
			}
		}
		return pedestrians;
	}

	public double getExportStep() {
		return exportStep;
	}
}

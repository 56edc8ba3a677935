package nl.tudelft.pedestrians.io.nm6;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.calibration.CalibrationManager;
import nl.tudelft.pedestrians.demand.ActivityPattern;
import nl.tudelft.pedestrians.demand.CompositionPerPedType;
import nl.tudelft.pedestrians.demand.DemandOverTime;
import nl.tudelft.pedestrians.demand.DemandPattern;
import nl.tudelft.pedestrians.evacuation.EvacuationPars;
import nl.tudelft.pedestrians.infrastructures.Attractor;
import nl.tudelft.pedestrians.infrastructures.DestinationSimple;
import nl.tudelft.pedestrians.infrastructures.DestinationTimes;
import nl.tudelft.pedestrians.infrastructures.LevelEscalator;
import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;
import nl.tudelft.pedestrians.infrastructures.LevelStair;
import nl.tudelft.pedestrians.infrastructures.NomadDetector;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.infrastructures.ObstacleWall;
import nl.tudelft.pedestrians.infrastructures.RevolvingDoor;
import nl.tudelft.pedestrians.infrastructures.RotatingElement;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.infrastructures.Turnstile;
import nl.tudelft.pedestrians.input.DemandXML;
import nl.tudelft.pedestrians.input.InfrastructureXML;
import nl.tudelft.pedestrians.input.Serialization;
import nl.tudelft.pedestrians.input.SimParametersXML;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.parameters.RunTimePars;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Reads an nm6 scenario file and writes the project's infrastructure, demand and simulation
 * parameters input files. Each line of a section is handed to the nm6 constructor of its class;
 * an error in a line stops the import before anything is written.
 */
public class Nm6Parser {

	/**
	 * Builds the object of one line of a section.
	 */
	private interface LineReader {
		Object read(String section, ArrayList<String> values, String line, ArrayList<String> keys, int counter);
	}

	private static final HashMap<String, LineReader> readers = new HashMap<String, LineReader>();
	static {
		readers.put("[RUNTIME]", (s, v, l, k, c) -> new RunTimePars(s, v, l, k));
		readers.put("[EVACUATION]", (s, v, l, k, c) -> new EvacuationPars(s, v, l, k));
		readers.put("[PEDTYPES]", PedestrianType::new);
		readers.put("[PATTERNS]", DemandPattern::new);
		readers.put("[DEMANDS]", DemandOverTime::new);
		readers.put("[COMPOSITIONS]", CompositionPerPedType::new);
		readers.put("[ACTIVITIES]", ActivityPattern::new);
		readers.put("[ACT2DEST]", NomadActivity::constructActivity);
		readers.put("[ACTTIMES]", DestinationTimes::new);
		readers.put("[DESTTIMES]", DestinationTimes::new);
		readers.put("[LEVELS]", LevelHorizontal::new);
		readers.put("[ORIGINS]", NomadOrigin::new);
		readers.put("[DESTINATIONS]", DestinationSimple::new);
		readers.put("[OBSTACLES]", ObstacleWall::new);
		readers.put("[TURNSTILES]", Turnstile::new);
		readers.put("[SERVERS]", Server::new);
		readers.put("[ATTRACTORS]", Attractor::new);
		readers.put("[DETECTORS]", NomadDetector::new);
		readers.put("[REVOLVINGDOORS]", RevolvingDoor::new);
		readers.put("[ROTATINGELEMENTS]", RotatingElement::new);
		readers.put("[STAIRS]", LevelStair::new);
		readers.put("[ESCALATORS]", LevelEscalator::new);
		readers.put("[PEDTRAJECTORIES]", (s, v, l, k, c) -> {
			CalibrationManager.makeCalibrationManager(s, v, l, k, c);
			return null;
		});
	}

	/**
	 * The section tags of this distribution, upper case.
	 */
	private String parameters;
	/**
	 * The objects read per section tag (upper case), in file order.
	 */
	private HashMap<String, ArrayList<Object>> objects = new HashMap<String, ArrayList<Object>>();

	/**
	 * Imports the scenario into the loaded project. A RuntimeException of a reader is passed on
	 * after the model gets its former infrastructure back.
	 */
	public static void start(String fileToRead) {
		InfrastructureXML loaded = NomadModel.model.infrastructureXML;
		try {
			new Nm6Parser().initialiseFields(fileToRead);
		} catch (RuntimeException e) {
			NomadModel.model.infrastructureXML = loaded;
			throw e;
		}
	}

	private void initialiseFields(String fileToRead) {
		parameters = NomadVersion.getNM6_PARAMETERS_INPUT().toUpperCase();
		// a closed server adds an obstacle to the model's infrastructure while it is read
		NomadModel.model.infrastructureXML = new InfrastructureXML();
		CalibrationManager.calibrationManager = CalibrationManager.makeEmptyManager();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileToRead))) {
			String line = reader.readLine();
			while (line != null) {
				line = line.trim();
				if (isParameter(line)) {
					line = readSection(line, reader);
				} else {
					line = reader.readLine();
				}
			}
		} catch (FileNotFoundException ex) {
			System.out.println("File " + fileToRead + " not found.");
			throw new UncheckedIOException(ex);
		} catch (IOException ex) {
			System.out.println("\n\nError reading the nm6 file " + fileToRead + ".\n");
			ex.printStackTrace();
			throw new UncheckedIOException(ex);
		}
		makeInputs();
	}

	/**
	 * Reads the lines of a section: the first line after the tag holds the keys, each following
	 * non-comment line one object. Returns the first line that is not part of the section.
	 */
	private String readSection(String parameter, BufferedReader inputFile) throws IOException {
		String section = parameter.toUpperCase();
		LineReader lineReader = readers.get(section);
		if (lineReader == null)
			System.out.println("The section " + parameter + " is not read by this version and was skipped.");
		String keyLine = inputFile.readLine();
		ArrayList<String> keys = ParsingUtils.eliminateAllSeparators(keyLine == null ? "" : keyLine);
		ArrayList<Object> sectionObjects = new ArrayList<Object>();
		objects.put(section, sectionObjects);
		String readLine = inputFile.readLine();
		while (readLine != null && !isParameter(readLine.trim())) {
			if (!isComment(readLine) && lineReader != null) {
				readLine = ParsingUtils.compactNM6Lists(readLine.trim());
				ArrayList<String> values = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
				ReadNm6Parameters.checkSizeError(parameter, values, readLine, keys, keyLine);
				sectionObjects.add(lineReader.read(parameter, values, readLine, keys, sectionObjects.size()));
			}
			readLine = inputFile.readLine();
		}
		return readLine;
	}

	/**
	 * Builds fresh input objects from what was read and writes them to the project.
	 */
	private void makeInputs() {
		HashMap<String, PedestrianType> pedestrianMap = new HashMap<String, PedestrianType>();
		ArrayList<String> pedTypesNames = new ArrayList<String>();
		for (PedestrianType pedestrianType : this.<PedestrianType> list("[PEDTYPES]")) {
			pedestrianMap.put(pedestrianType.getName(), pedestrianType);
			pedTypesNames.add(pedestrianType.getName());
		}
		HashMap<String, DemandOverTime> demands = new HashMap<String, DemandOverTime>();
		for (DemandOverTime demand : this.<DemandOverTime> list("[DEMANDS]"))
			demands.put(demand.getName(), demand);
		HashMap<String, CompositionPerPedType> compositions = new HashMap<String, CompositionPerPedType>();
		for (CompositionPerPedType composition : this.<CompositionPerPedType> list("[COMPOSITIONS]"))
			compositions.put(composition.getName(), composition);
		HashMap<String, ActivityPattern> activityPatterns = new HashMap<String, ActivityPattern>();
		for (ActivityPattern activityPattern : this.<ActivityPattern> list("[ACTIVITIES]"))
			activityPatterns.put(activityPattern.getName(), activityPattern);
		HashMap<String, NomadActivity> activities = new HashMap<String, NomadActivity>();
		for (NomadActivity activity : this.<NomadActivity> list("[ACT2DEST]"))
			activities.put(activity.getName(), activity);

		InfrastructureXML infrastructureXML = NomadModel.model.infrastructureXML;
		infrastructureXML.addNm6Input(list("[OBSTACLES]"), list("[STAIRS]"), list("[ESCALATORS]"), list("[LEVELS]"),
				list("[ORIGINS]"), list("[DESTINATIONS]"), list("[SERVERS]"), list("[DESTTIMES]"), null,
				list("[TURNSTILES]"), list("[ATTRACTORS]"), list("[DETECTORS]"), list("[ROTATINGELEMENTS]"),
				list("[REVOLVINGDOORS]"));
		NomadModel.model.demandXML = new DemandXML(pedestrianMap, pedTypesNames, list("[PATTERNS]"), demands,
				compositions, activityPatterns, activities, list("[ACTTIMES]"));
		NomadModel.model.simParametersXML = new SimParametersXML(
				(RunTimePars) first("[RUNTIME]"), null, (EvacuationPars) first("[EVACUATION]"),
				infrastructureXML.getDestinations());

		Serialization.serializeInfrastructureXML();
		Serialization.serializeDemandXML();
		Serialization.serializeSimParametersXML();
	}

	@SuppressWarnings("unchecked")
	private <T> ArrayList<T> list(String section) {
		ArrayList<Object> sectionObjects = objects.get(section);
		return (ArrayList<T>) (sectionObjects == null ? new ArrayList<Object>() : sectionObjects);
	}

	/**
	 * The first object of a one-line section; when the file has none, the object made from an
	 * empty line, which warns of each key and uses its default.
	 */
	private Object first(String section) {
		ArrayList<Object> sectionObjects = list(section);
		if (sectionObjects.isEmpty())
			return readers.get(section).read(section, new ArrayList<String>(), "", new ArrayList<String>(), 0);
		return sectionObjects.get(0);
	}

	/**
	 * True for a section tag of this distribution, case ignored.
	 */
	private boolean isParameter(String line) {
		return line.startsWith("[") && line.endsWith("]") && parameters.contains(line.toUpperCase());
	}

	/**
	 * Blank lines count as comments.
	 */
	private boolean isComment(String line) {
		String testedLine = line.trim();
		return testedLine.length() == 0 || testedLine.charAt(0) == ';';
	}
}

/*
 * Compares pedestrian trajectories from test simulation runs with one benchmark run per scenario,
 * and writes position and speed errors to text files. For each scenario, the benchmark trajectory
 * is read first and its Results folder emptied. Each test trajectory of that scenario is then
 * compared with it, and the errors are written to that test's Results folder. The errors of the
 * n-th test file of every scenario, and of both the free-flow and normal passes, are appended to
 * the n-th pooled list. The pooled lists are written under a common results folder at the end.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryIds_Sim;
import nl.tudelft.pedestrians.pedTrajectories.ReadPedTrajectoriesManager;
import nl.tudelft.pedestrians.pedTrajectories.TrajectoryErrorUtils;
import nl.tudelft.pedestrians.utils.CollectionUtils;

import org.apache.commons.io.FileUtils;

/**
 * Holds only static methods; every path, list and counter is local to the method using it, so
 * nothing is carried between calls.
 */
public class TGF_2009_TrajectoryErrorsDt {

	public static void main(String[] args) {
		// Runs the free-flow pass and then the normal pass of readSimulations; determineFractions
		// is not called from here.
		readSimulations(true, true);
	}

	/**
	 * Like readSimulations, but each comparison's errors come back as three lists, written with
	 * the prefixes Isolation, Range and Collision. The pooled store has numberOfFiles times
	 * scenario count slots (3 times 3 = 9), each holding three lists. Only the first few slots
	 * ever fill, because file numbering restarts per scenario; a tenth test file in one scenario
	 * would make get(fileIDX - 1) throw IndexOutOfBoundsException. The normal pass runs before the
	 * free-flow pass here.
	 */
	private static void determineFractions(boolean processFreeFlowTomicro, boolean procesNormalTomicro) {
		// Called before any trajectory is read, as in readSimulations.
		NOMAD.initJTS_StandingAlone();

		String allExpsPath = "D:\\jdoe\\Desktop\\TGF\\experiments\\Numerical\\";
		String[] allDirsMicroPaths = new String[] { "benchmark\\" };
		// The same null array is passed to every benchmark and test trajectory.
		Coordinate[] allIsolationCoords = null;
		String filePrefixes = "PedestrianTrajectories_";
		int numberOfFiles = 3;
		String[] allScenariosNames = new String[] { "bidirectional_Micro", "bottleneck_Micro", "crossing2_Micro", };
		String[] allTestDirs = new String[] { "A\\" };
		// Indexed by the scenario's position in allScenariosNames. If no trajectory names are
		// found for a scenario, its benchmark slot stays null and that null is still passed to the
		// error calculation.
		PedTrajectoryIds_Sim[] benchmarkTrajectories = new PedTrajectoryIds_Sim[allScenariosNames.length];
		PedTrajectoryIds_Sim[] simTrajectories = new PedTrajectoryIds_Sim[allScenariosNames.length];
		int idx = 0;
		// Outer index is the test file number minus one; inner index 0, 1, 2 matches the
		// Isolation, Range and Collision output names.
		ArrayList<ArrayList<ArrayList<Double>>> allPosistionErrors = new ArrayList<ArrayList<ArrayList<Double>>>(
				numberOfFiles * allScenariosNames.length);
		ArrayList<ArrayList<ArrayList<Double>>> allSpeedErrors = new ArrayList<ArrayList<ArrayList<Double>>>(
				numberOfFiles * allScenariosNames.length);
		// Pre-fills every slot with three empty lists, so the later get(fileIDX - 1).get(k) calls
		// find existing lists for every k from 0 to 2.
		for (int i = 0; i < numberOfFiles * allScenariosNames.length; i++) {
			ArrayList<ArrayList<Double>> typeList = new ArrayList<ArrayList<Double>>(3);
			typeList.add(new ArrayList<Double>());
			typeList.add(new ArrayList<Double>());
			typeList.add(new ArrayList<Double>());
			allPosistionErrors.add(typeList);

			ArrayList<ArrayList<Double>> typeList2 = new ArrayList<ArrayList<Double>>(3);
			typeList2.add(new ArrayList<Double>());
			typeList2.add(new ArrayList<Double>());
			typeList2.add(new ArrayList<Double>());
			allSpeedErrors.add(typeList2);

		}

		// These lifetime bounds apply only to the benchmark. Test trajectories get
		// Double.MIN_VALUE (the smallest positive double, not a negative number) and
		// Double.MAX_VALUE.
		double minAllowedLifetime = 30;
		double maxAllowedLifetime = 150;

		// process NormalFlow
		if (procesNormalTomicro) {
			// Reset so idx again matches the scenario order used for benchmarkTrajectories and
			// simTrajectories.
			idx = 0;
			for (String onescenarioMicro : allScenariosNames) {
				// get micro
				boolean deleteResultsFiles = true;
				// For example allExpsPath + "benchmark\\" + "bidirectional_Micro" + "\\", with the
				// Results folder inside it.
				String expPath = allExpsPath + allDirsMicroPaths[0] + onescenarioMicro + "\\";
				String microResultsDir = expPath + "Results\\";
				ReadPedTrajectoriesManager r = new ReadPedTrajectoriesManager(expPath, microResultsDir,
						deleteResultsFiles, filePrefixes);
				ArrayList<String> allTrajectoriesNames = r.getTrajectoriesNames();
				// one is all you need
				if (allTrajectoriesNames != null) {
					// Only the first name becomes the benchmark, and any further names are
					// ignored. A non-null but empty list would make get(0) throw
					// IndexOutOfBoundsException.
					String trajName1 = allTrajectoriesNames.get(0);
					benchmarkTrajectories[idx] = new PedTrajectoryIds_Sim(trajName1, allIsolationCoords,
							minAllowedLifetime, maxAllowedLifetime);
					// clean up the \Results\ folder
					File resultsFolder = new File(microResultsDir);
					try {
						// Runs after the benchmark object has been built from trajName1. An
						// IOException is only printed, and processing goes on with the next steps.
						FileUtils.cleanDirectory(resultsFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// process the test dirs
				int fileIDX = 0;
				// Unlike the benchmark above, the test Results folder is not emptied and refilled;
				// its current files are read as they are.
				deleteResultsFiles = false;
				// Uses allTestDirs[0], so for example allExpsPath + "A\\" + "bottleneck_Micro" +
				// "\\".
				String testExpPath = allExpsPath + allTestDirs[0] + onescenarioMicro + "\\";
				String testResultDir = testExpPath + "Results\\";

				ReadPedTrajectoriesManager read = new ReadPedTrajectoriesManager(testExpPath, testResultDir,
						deleteResultsFiles, filePrefixes);
				ArrayList<String> testTrajectoryNames = read.getTrajectoriesNames();
				if (testTrajectoryNames != null) {
					for (String testTrajName : testTrajectoryNames) {
						// Incremented before use, so the first test file of each scenario is
						// numbered 1 and maps to pooled slot 0. The counter restarts at 0 for
						// every scenario.
						fileIDX++;
						// Overwritten for each test file, so after the loop only the last test
						// trajectory of the scenario remains in this slot.
						simTrajectories[idx] = new PedTrajectoryIds_Sim(testTrajName, allIsolationCoords,
								Double.MIN_VALUE, Double.MAX_VALUE);

						ArrayList<ArrayList<Double>> allPositionsErrors_Type = new ArrayList<ArrayList<Double>>(3);
						ArrayList<ArrayList<Double>> allSpeedsErrors_Type = new ArrayList<ArrayList<Double>>(3);

						// The three error lists are passed into the calculation to be filled, so
						// all three must exist before the call.
						for (int i = 0; i < 3; i++) {
							allPositionsErrors_Type.add(new ArrayList<Double>());
							allSpeedsErrors_Type.add(new ArrayList<Double>());
						}

						// get the pos/speed errors
						TrajectoryErrorUtils.calculateErrorsPerIsolationType(benchmarkTrajectories[idx], simTrajectories[idx],
								allPositionsErrors_Type, allSpeedsErrors_Type);
						// print the list in a file
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(0), 1, allPositionsErrors_Type
								.get(0).size(), testResultDir + "Isolation_Position_Error_" + fileIDX + ".dat");
						// The same fileIDX numbers every output name; for example, the second test
						// file writes Range_Position_Error_2.dat in its own Results folder.
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(1), 1, allPositionsErrors_Type
								.get(1).size(), testResultDir + "Range_Position_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(2), 1, allPositionsErrors_Type
								.get(2).size(), testResultDir + "Collision_Position_Error_" + fileIDX + ".dat");

						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(0), 1, allSpeedsErrors_Type.get(0)
								.size(), testResultDir + "Isolation_Speed_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(1), 1, allSpeedsErrors_Type.get(1)
								.size(), testResultDir + "Range_Speed_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(2), 1, allSpeedsErrors_Type.get(2)
								.size(), testResultDir + "Collision_Speed_Error_" + fileIDX + ".dat");
						// Appends rather than replaces. The third test file of every scenario adds
						// to slot 2, mixing all scenarios and both flow passes.
						allPosistionErrors.get(fileIDX - 1).get(0).addAll(allPositionsErrors_Type.get(0));
						allPosistionErrors.get(fileIDX - 1).get(1).addAll(allPositionsErrors_Type.get(1));
						allPosistionErrors.get(fileIDX - 1).get(2).addAll(allPositionsErrors_Type.get(2));

						allSpeedErrors.get(fileIDX - 1).get(0).addAll(allSpeedsErrors_Type.get(0));
						allSpeedErrors.get(fileIDX - 1).get(1).addAll(allSpeedsErrors_Type.get(1));
						allSpeedErrors.get(fileIDX - 1).get(2).addAll(allSpeedsErrors_Type.get(2));

					}
				}
				// Advances even when no benchmark names were found, keeping idx aligned with the
				// scenario order.
				idx++;
			}// for over scenario Names

		}

		// process Free Flow
		if (processFreeFlowTomicro) {
			// Same steps as the normal pass, but with the "Free_" prefix on both benchmark and
			// test paths. It appends to the same pooled slots the normal pass has filled.
			idx = 0;
			for (String onescenarioMicro : allScenariosNames) {
				// get micro results
				boolean deleteResultsFiles = true;
				// get the free flow
				String expPath = allExpsPath + "Free_" + allDirsMicroPaths[0] + onescenarioMicro + "\\";
				// For example allExpsPath + "Free_benchmark\\crossing2_Micro\\Results\\".
				String microResultsDir = expPath + "Results\\";
				ReadPedTrajectoriesManager r = new ReadPedTrajectoriesManager(expPath, microResultsDir,
						deleteResultsFiles, filePrefixes);
				ArrayList<String> allTrajectoriesNames = r.getTrajectoriesNames();
				// one is all you need
				if (allTrajectoriesNames != null) {
					String trajName1 = allTrajectoriesNames.get(0);
					benchmarkTrajectories[idx] = new PedTrajectoryIds_Sim(trajName1, allIsolationCoords,
							minAllowedLifetime, maxAllowedLifetime);
					// clean up the \Results\ folder
					File resultsFolder = new File(microResultsDir);
					try {
						FileUtils.cleanDirectory(resultsFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// process the test dirs
				int fileIDX = 0;

				// As in the normal pass, the test Results folder is read as it is.
				deleteResultsFiles = false;
				// For example allExpsPath + "Free_A\\bidirectional_Micro\\".
				String testExpPath = allExpsPath + "Free_" + allTestDirs[0] + onescenarioMicro + "\\";
				String testResultDir = testExpPath + "Results\\";

				ReadPedTrajectoriesManager read = new ReadPedTrajectoriesManager(testExpPath, testResultDir,
						deleteResultsFiles, filePrefixes);
				ArrayList<String> testTrajectoryNames = read.getTrajectoriesNames();
				if (testTrajectoryNames != null) {
					for (String testTrajName : testTrajectoryNames) {
						fileIDX++;
						simTrajectories[idx] = new PedTrajectoryIds_Sim(testTrajName, allIsolationCoords,
								Double.MIN_VALUE, Double.MAX_VALUE);

						ArrayList<ArrayList<Double>> allPositionsErrors_Type = new ArrayList<ArrayList<Double>>(3);
						ArrayList<ArrayList<Double>> allSpeedsErrors_Type = new ArrayList<ArrayList<Double>>(3);

						for (int i = 0; i < 3; i++) {
							allPositionsErrors_Type.add(new ArrayList<Double>());
							allSpeedsErrors_Type.add(new ArrayList<Double>());
						}

						// get the pos/speed errors
						TrajectoryErrorUtils.calculateErrorsPerIsolationType(benchmarkTrajectories[idx], simTrajectories[idx],
								allPositionsErrors_Type, allSpeedsErrors_Type);
						// print the list in a file
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(0), 1, allPositionsErrors_Type
								.get(0).size(), testResultDir + "Isolation_Position_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(1), 1, allPositionsErrors_Type
								.get(1).size(), testResultDir + "Range_Position_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allPositionsErrors_Type.get(2), 1, allPositionsErrors_Type
								.get(2).size(), testResultDir + "Collision_Position_Error_" + fileIDX + ".dat");

						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(0), 1, allSpeedsErrors_Type.get(0)
								.size(), testResultDir + "Isolation_Speed_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(1), 1, allSpeedsErrors_Type.get(1)
								.size(), testResultDir + "Range_Speed_Error_" + fileIDX + ".dat");
						CollectionUtils.printDoubleListToFile(allSpeedsErrors_Type.get(2), 1, allSpeedsErrors_Type.get(2)
								.size(), testResultDir + "Collision_Speed_Error_" + fileIDX + ".dat");
						allPosistionErrors.get(fileIDX - 1).get(0).addAll(allPositionsErrors_Type.get(0));
						allPosistionErrors.get(fileIDX - 1).get(1).addAll(allPositionsErrors_Type.get(1));
						allPosistionErrors.get(fileIDX - 1).get(2).addAll(allPositionsErrors_Type.get(2));

						allSpeedErrors.get(fileIDX - 1).get(0).addAll(allSpeedsErrors_Type.get(0));
						allSpeedErrors.get(fileIDX - 1).get(1).addAll(allSpeedsErrors_Type.get(1));
						allSpeedErrors.get(fileIDX - 1).get(2).addAll(allSpeedsErrors_Type.get(2));

					}
				}
				idx++;
			}// for over scenario Names

		}

		// print all errors to files
		String resultsFolder = "D:\\jdoe\\Desktop\\TGF\\results\\numerical\\micro\\A\\";
		// Writes all nine slots, including empty ones, as file number i + 1 under the isolationP,
		// rangeP, collisionP, isolationS, rangeS and collisionS subfolders. Unlike
		// readSimulations, these folders are not created here.
		for (int i = 0; i < numberOfFiles * allScenariosNames.length; i++) {
			CollectionUtils.printDoubleListToFile(allPosistionErrors.get(i).get(0), 1, allPosistionErrors.get(i).get(0)
					.size(), "D:\\jdoe\\Desktop\\TGF\\results\\numerical\\micro\\A\\"
					+ "isolationP\\Isolation_Position_Error_" + (i + 1) + ".dat");
			CollectionUtils.printDoubleListToFile(allPosistionErrors.get(i).get(1), 1, allPosistionErrors.get(i).get(1)
					.size(), "D:\\jdoe\\Desktop\\TGF\\results\\numerical\\micro\\A\\" + "rangeP\\Range_Position_Error_"
					+ (i + 1) + ".dat");
			CollectionUtils.printDoubleListToFile(allPosistionErrors.get(i).get(2), 1, allPosistionErrors.get(i).get(2)
					.size(), "D:\\jdoe\\Desktop\\TGF\\results\\numerical\\micro\\A\\"
					+ "collisionP\\Collision_Position_Error_" + (i + 1) + ".dat");

			CollectionUtils.printDoubleListToFile(allSpeedErrors.get(i).get(0), 1, allSpeedErrors.get(i).get(0).size(),
					resultsFolder + "isolationS\\Isolation_Speed_Error_" + (i + 1) + ".dat");
			CollectionUtils
					.printDoubleListToFile(allSpeedErrors.get(i).get(1), 1, allSpeedErrors.get(i).get(1).size(),
							resultsFolder + "rangeS\\Range_Speed_Error_" + (i + 1) + ".dat");
			CollectionUtils.printDoubleListToFile(allSpeedErrors.get(i).get(2), 1, allSpeedErrors.get(i).get(2).size(),
					resultsFolder + "collisionS\\Collision_Speed_Error_" + (i + 1) + ".dat");

		}

		// Printed once after all files are written.
		System.out.println("end of calculation");

	}

	/**
	 * Computes one position list and one speed list per comparison with calculateErrors, with no
	 * split into types. The free-flow pass runs first, then the normal pass, and both append to
	 * the same ten pooled slots. Test runs come from allTestDirs[idx2], which is "F\\". Here
	 * deleteResultsFiles stays true for the test reads as well.
	 */
	private static void readSimulations(boolean processFreeFlowTomicro, boolean procesNormalTomicro) {
		NOMAD.initJTS_StandingAlone();

		String allExpsPath = "D:\\jdoe\\Desktop\\TGF\\experiments\\Numerical\\";
		String[] allDirsMicroPaths = new String[] { "benchmark\\" };
		Coordinate[] allIsolationCoords = null;
		String filePrefixes = "PedestrianTrajectories_";
		// Sizes the pooled store to ten slots; an eleventh test file in one scenario would make
		// get(fileIDX - 1) throw IndexOutOfBoundsException.
		int numberOfFiles = 10;
		String[] allScenariosNames = new String[] { "bidirectional_Micro", "bottleneck_Micro", "crossing2_Micro", };
		String[] allTestDirs = new String[] { "F\\" };
		PedTrajectoryIds_Sim[] benchmarkTrajectories = new PedTrajectoryIds_Sim[allScenariosNames.length];
		PedTrajectoryIds_Sim[] simTrajectories = new PedTrajectoryIds_Sim[allScenariosNames.length];
		int idx = 0;
		// Never changes, so only the first entry of allTestDirs is used, for both the input paths
		// and the output folders.
		int idx2 = 0;
		ArrayList<ArrayList<Double>> allPosistionErrors = new ArrayList<ArrayList<Double>>(numberOfFiles);
		ArrayList<ArrayList<Double>> allSpeedErrors = new ArrayList<ArrayList<Double>>(numberOfFiles);
		for (int i = 0; i < numberOfFiles; i++) {
			allPosistionErrors.add(new ArrayList<Double>());
			allSpeedErrors.add(new ArrayList<Double>());

		}

		double minAllowedLifetime = 30;
		double maxAllowedLifetime = 150;
		// Unlike determineFractions, numbering starts at 1 and is incremented after each file is
		// written.
		int fileIDX = 1;
		// process Free flow data
		if (processFreeFlowTomicro) {
			idx = 0;
			for (String onescenarioMicro : allScenariosNames) {
				// get the free flow
				{
					// get the free flow
					boolean deleteResultsFiles = true;
					String expPath = allExpsPath + "Free_" + allDirsMicroPaths[0] + onescenarioMicro + "\\";
					String microResultsDir = expPath + "Results\\";
					ReadPedTrajectoriesManager r = new ReadPedTrajectoriesManager(expPath, microResultsDir,
							deleteResultsFiles, filePrefixes);
					ArrayList<String> allTrajectoriesNames = r.getTrajectoriesNames();
					// one is all you need
					if (allTrajectoriesNames != null) {
						String trajName1 = allTrajectoriesNames.get(0);
						benchmarkTrajectories[idx] = new PedTrajectoryIds_Sim(trajName1, allIsolationCoords,
								minAllowedLifetime, maxAllowedLifetime);
						// clean up the \Results\ folder
						File resultsFolder = new File(microResultsDir);
						try {
							FileUtils.cleanDirectory(resultsFolder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// process the test dirs
					{
						// For example allExpsPath + "Free_F\\crossing2_Micro\\".
						String testExpPath = allExpsPath + "Free_" + allTestDirs[idx2] + onescenarioMicro + "\\";
						String testResultDir = testExpPath + "Results\\";

						// deleteResultsFiles is still true here, so the test Results folder is emptied
						// and refilled from the test directory, as for the benchmark.
						ReadPedTrajectoriesManager read = new ReadPedTrajectoriesManager(testExpPath, testResultDir,
								deleteResultsFiles, filePrefixes);
						ArrayList<String> testTrajectoryNames = read.getTrajectoriesNames();
						if (testTrajectoryNames != null) {
							// file numbering restarts for every scenario
							fileIDX = 1;
							for (String testTrajName : testTrajectoryNames) {

								// Only the last test trajectory of the scenario stays in this slot
								// after the loop.
								simTrajectories[idx] = new PedTrajectoryIds_Sim(testTrajName, allIsolationCoords,
										Double.MIN_VALUE, Double.MAX_VALUE);

								ArrayList<Double> allPositionsErrors = new ArrayList<Double>();
								ArrayList<Double> allSpeedsErrors = new ArrayList<Double>();

								// get the pos/speed errors
								TrajectoryErrorUtils.calculateErrors(benchmarkTrajectories[idx], simTrajectories[idx],
										allPositionsErrors, allSpeedsErrors);
								// print the list in a file
								CollectionUtils.printDoubleListToFile(allPositionsErrors, 1, allPositionsErrors.size(),
										testResultDir + "Position_Error_" + fileIDX + ".dat");
								CollectionUtils.printDoubleListToFile(allSpeedsErrors, 1, allSpeedsErrors.size(), testResultDir
										+ "Speed_Error_" + fileIDX + ".dat");
								// Test file number n of every scenario is appended to pooled slot
								// n - 1; for example, file 4 goes to slot 3.
								allPosistionErrors.get(fileIDX - 1).addAll(allPositionsErrors);
								allSpeedErrors.get(fileIDX - 1).addAll(allSpeedsErrors);

								fileIDX++;
							}// for trajectory names in test
						}
					}
				}
				idx++;
			}// for over scenario Names

		}// process free flow to micro

		// Same steps as the free-flow pass, without the "Free_" prefix. Its errors append to the
		// slots the free-flow pass already filled.
		if (procesNormalTomicro) {
			idx = 0;
			for (String onescenarioMicro : allScenariosNames) {
				// get micro
				{
					// This flag is also passed to the test read below, so both Results folders get
					// the same treatment.
					boolean deleteResultsFiles = true;
					String expPath = allExpsPath + allDirsMicroPaths[0] + onescenarioMicro + "\\";
					String microResultsDir = expPath + "Results\\";
					ReadPedTrajectoriesManager r = new ReadPedTrajectoriesManager(expPath, microResultsDir,
							deleteResultsFiles, filePrefixes);
					ArrayList<String> allTrajectoriesNames = r.getTrajectoriesNames();
					// one is all you need
					if (allTrajectoriesNames != null) {
						String trajName1 = allTrajectoriesNames.get(0);
						benchmarkTrajectories[idx] = new PedTrajectoryIds_Sim(trajName1, allIsolationCoords,
								minAllowedLifetime, maxAllowedLifetime);
						// clean up the \Results\ folder
						File resultsFolder = new File(microResultsDir);
						try {
							FileUtils.cleanDirectory(resultsFolder);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// process the test dirs
					{
						// For example allExpsPath + "F\\bottleneck_Micro\\".
						String testExpPath = allExpsPath + allTestDirs[idx2] + onescenarioMicro + "\\";
						String testResultDir = testExpPath + "Results\\";

						ReadPedTrajectoriesManager read = new ReadPedTrajectoriesManager(testExpPath, testResultDir,
								deleteResultsFiles, filePrefixes);
						ArrayList<String> testTrajectoryNames = read.getTrajectoriesNames();
						if (testTrajectoryNames != null) {
							// file numbering restarts for every scenario
							fileIDX = 1;
							for (String testTrajName : testTrajectoryNames) {

								simTrajectories[idx] = new PedTrajectoryIds_Sim(testTrajName, allIsolationCoords,
										Double.MIN_VALUE, Double.MAX_VALUE);

								ArrayList<Double> allPositionsErrors = new ArrayList<Double>();
								ArrayList<Double> allSpeedsErrors = new ArrayList<Double>();

								// get the pos/speed errors
								TrajectoryErrorUtils.calculateErrors(benchmarkTrajectories[idx], simTrajectories[idx],
										allPositionsErrors, allSpeedsErrors);
								// print the list in a file
								CollectionUtils.printDoubleListToFile(allPositionsErrors, 1, allPositionsErrors.size(),
										testResultDir + "Position_Error_" + fileIDX + ".dat");
								CollectionUtils.printDoubleListToFile(allSpeedsErrors, 1, allSpeedsErrors.size(), testResultDir
										+ "Speed_Error_" + fileIDX + ".dat");
								allPosistionErrors.get(fileIDX - 1).addAll(allPositionsErrors);
								allSpeedErrors.get(fileIDX - 1).addAll(allSpeedsErrors);

								fileIDX++;
							}// for trajectory names in test
						}
					}
				}
				idx++;
			}// for over scenario Names

		}// process normal to micro

		String microDirName = "D:\\jdoe\\Desktop\\TGF\\results\\numerical\\micro\\";

		// mkdir creates only the last folder level and returns false, which is ignored here, if
		// the folder exists or its parent is missing.
		new File(microDirName + allTestDirs[idx2] + "Positional\\").mkdir();
		new File(microDirName + allTestDirs[idx2] + "Speeds\\").mkdir();
		// Writes all ten slots, including empty ones, as file number i + 1 in the Positional and
		// Speeds folders.
		for (int i = 0; i < numberOfFiles; i++) {
			CollectionUtils.printDoubleListToFile(allPosistionErrors.get(i), 1, allPosistionErrors.get(i).size(),
					microDirName + allTestDirs[idx2] + "Positional\\" + "Position_Error_" + (i + 1) + ".dat");

			CollectionUtils.printDoubleListToFile(allSpeedErrors.get(i), 1, allSpeedErrors.get(i).size(), microDirName
					+ allTestDirs[idx2] + "Speeds\\" + "Speed_Error_" + (i + 1) + ".dat");
		}

		// Printed once after all pooled files are written.
		System.out.println("end of calculation");

	}

}

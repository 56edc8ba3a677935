/*
 * Writes periodic pedestrian counts to semicolon-separated files, one for the whole simulation and
 * one per level, each row giving time and the numbers present, walking, in activity and queueing.
 * setupNewSimulation must come first because it sizes the per-level arrays. Export is then
 * enabled, initRun opens the files, step runs each tick, and stopSimulation closes everything. Any
 * file that cannot be opened switches export off.
 */
package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class ExportSimStatisticsManager
{

	private BufferedWriter simStatisticsWriter;
	private BufferedWriter[] simStatisticsWriters;
	private boolean export;
	private int lastExportTime;
	private int dataDt;
	private int pedsInSimulation;
	private int pedsWalking;
	private int pedsInActivity;
	private int pedsQueueing;
	private int[] pedsInLevel;
	private int[] pedsWalkingInLevel;
	private int[] pedsInActivityInLevel;
	private int[] pedsQueueingInLevel;
	private int levelsAmount;

	public void step(int time)
	{
		if(this.export){

			// A row is due once time reaches lastExportTime + dataDt, and lastExportTime jumps to
			// the actual time, not the due time: with dataDt 10, steps at 0, 10 and 25 export at
			// 10 and 25, and the next is due at 35. Time 0 is exported only if dataDt is 0 or
			// less.
			if(time >= this.lastExportTime + this.dataDt){

				this.lastExportTime = time;

				// Totals are reset and recounted here and written before the per-level pass, so
				// the total row comes from this count.
				updateWriterStatistics();
				updateWriter(time);
				updateWritersStatistics();
				updateWriters(time);
			}
		}
	}

	private void updateWriters(int time)
	{
		try{

			for(int i = 0; i < this.levelsAmount; i++){

				// Row for list position i; counts are indexed by level id, so the level at
				// position i of getAllLevels must have id i.
				this.simStatisticsWriters[i].write(String.format("%10.1f", SimulationTime
						.convertSimTime(time)) + ";" + this.pedsInLevel[i] + ";"
						+ this.pedsWalkingInLevel[i] + ";" + this.pedsInActivityInLevel[i] + ";"
						+ this.pedsQueueingInLevel[i]);

				this.simStatisticsWriters[i].newLine();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private void updateWriter(int time)
	{
		try{
			this.simStatisticsWriter.write(String.format("%10.1f", SimulationTime
					.convertSimTime(time)) + ";" + this.pedsInSimulation + ";"
					+ this.pedsWalking + ";" + this.pedsInActivity + ";" + this.pedsQueueing);
			this.simStatisticsWriter.newLine();

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private void updateWriterStatistics()
	{
		ArrayList<Pedestrian> pedestriansInSimulation = NomadModel.model.pedestriansManager
				.getPedestriansInSimulation();

		this.pedsWalking = 0;
		this.pedsQueueing = 0;
		this.pedsInActivity = 0;
		// Each pedestrian falls into exactly one of the three states below, so this equals their
		// sum.
		this.pedsInSimulation = pedestriansInSimulation.size();

		for(Pedestrian pedestrian: pedestriansInSimulation){

			// anything else counts as activity
			if(pedestrian.getState() == NOMAD.PED_QUEIUNG){

				this.pedsQueueing++;
			} else if(pedestrian.getState() == NOMAD.PED_WALKING){

				this.pedsWalking++;
			} else{

				this.pedsInActivity++;
			}
		}
	}

	private void updateWritersStatistics()
	{
		ArrayList<Pedestrian> pedestriansInSimulation = NomadModel.model.pedestriansManager
				.getPedestriansInSimulation();

		for(int i = 0; i < this.levelsAmount; i++){

			Arrays.fill(this.pedsInActivityInLevel, 0);
			Arrays.fill(this.pedsInLevel, 0);
			Arrays.fill(this.pedsQueueingInLevel, 0);
			Arrays.fill(this.pedsWalkingInLevel, 0);
		}

		for(Pedestrian pedestrian: pedestriansInSimulation){

			// Level ids index the arrays directly; an id outside 0..levelsAmount-1 throws
			// ArrayIndexOutOfBoundsException.
			int levelId = pedestrian.getLevel().getLevelId();

			this.pedsInLevel[levelId]++;

			// anything else counts as activity
			if(pedestrian.getState() == NOMAD.PED_WALKING){

				this.pedsWalkingInLevel[levelId]++;
				this.pedsWalking++;
			} else if(pedestrian.getState() != NOMAD.PED_QUEIUNG){

				this.pedsInActivityInLevel[levelId]++;
				this.pedsInActivity++;
			} else{

				this.pedsQueueingInLevel[levelId]++;
				this.pedsQueueing++;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void setupNewSimulation(String probesSubDirectory, int dt)
	{
		this.dataDt = dt;
		this.lastExportTime = 0;

		this.pedsInSimulation = 0;
		this.pedsWalking = 0;
		this.pedsQueueing = 0;
		this.pedsInActivity = 0;

		// setupSimStatisticsWriters sizes its writer array from this value, so initRun relies on
		// it.
		this.levelsAmount = NomadModel.model.infrastructureXML.getAllLevels().size();

		this.pedsInLevel = new int[this.levelsAmount];
		this.pedsWalkingInLevel = new int[this.levelsAmount];
		this.pedsInActivityInLevel = new int[this.levelsAmount];
		this.pedsQueueingInLevel = new int[this.levelsAmount];
	}

	public void initRun(String probesSubDirectory)
	{
		// Both the total file and the per-level files are attempted even if the first fails; any
		// failure turns export off, so step writes nothing this run.
		if(this.export){
			BufferedWriter writer = setupSimStatisticsWriter(probesSubDirectory,
					NOMAD.SIMULATION_STATISTICS);

			if(writer != null){

				writeArea(writer, null);
				this.simStatisticsWriter = writer;
			} else{
				this.export = false;
			}

			if(!setupSimStatisticsWriters(probesSubDirectory)){
				this.export = false;
			}
		}
	}

	public void stopSimulation(int time, String probesSubDirectory)
	{

		closeWriters();

		// Export stays off after a stop, so setExport(true) is needed before the next initRun.
		this.export = false;
		this.lastExportTime = 0;
		this.pedsInSimulation = 0;
	}

	public void closeWriters()
	{
		closeSimStatisticsWriter();
		closeSimStatisticsWriters();
	}

	public BufferedWriter setupSimStatisticsWriter(String directory, String filename)
	{
		try{
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(
					directory + File.separator + filename)));

			// The header is two lines: the project directory, then column names matching the rows
			// written by updateWriter and updateWriters.
			out.write(NOMAD.PROJECT_DIRECTORY.toString());
			out.newLine();
			out.write("SimulationTime;pedestriansInSimulation;pedestriansWalking;pedestriansInActivity;pedestriansInQueues");
			out.newLine();

			return out;

		}catch(IOException e){
			e.printStackTrace();
			// Returning null lets callers turn export off instead of failing.
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean setupSimStatisticsWriters(String directory)
	{
		Boolean success = true;
		BufferedWriter writer;
		this.simStatisticsWriters = new BufferedWriter[this.levelsAmount];

		ArrayList<NomadLevel> allLevels = NomadModel.model.infrastructureXML.getAllLevels();
		NomadLevel level;

		// A failed level leaves a null slot and the loop goes on, so the remaining levels still
		// get files; closeSimStatisticsWriters skips null slots.
		for(int i = 0; i < this.levelsAmount; i++){
			level = allLevels.get(i);
			writer = setupSimStatisticsWriter(directory, level.getName() + "_"
					+ NOMAD.SIMULATION_STATISTICS);

			if(writer != null){
				this.simStatisticsWriters[i] = writer;
				writeArea(writer, level);
			} else{
				success = false;
			}
		}

		return success;
	}

	private void writeArea(BufferedWriter out, NomadLevel level)
	{
		try{
			out.write("Area (m2):");
			out.newLine();

			// A level file gets its walkable area on the line after the label; the total file,
			// passed null, gets two empty lines instead.
			if(level != null){
				out.write(String.valueOf(level.getWalkable().getArea()));
			} else{
				out.newLine();
			}

			out.newLine();

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private void closeSimStatisticsWriter()
	{
		try{

			if(this.simStatisticsWriter != null){

				this.simStatisticsWriter.close();
			}

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	private void closeSimStatisticsWriters()
	{
		if(this.simStatisticsWriters != null){
			for(int i = 0; i < this.levelsAmount; i++){

				// a level whose file could not be created has no writer
				if(this.simStatisticsWriters[i] != null){
					try{
						this.simStatisticsWriters[i].close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	public boolean isExport()
	{
		return this.export;
	}

	public void setExport(boolean export)
	{
		this.export = export;
	}
}

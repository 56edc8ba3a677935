/*
 * Gives an infrastructure polygon a grid of position keys that pedestrians can be assigned to.
 * initialisePositionGrid turns the geometry's bounding box into cell indices at 1/cellSize
 * resolution and keeps the keys that GridStructure2D reports on the geometry. If an occupancy is
 * set, random keys are dropped or duplicated until the key count matches it. setupNewSimulation
 * fills a pool of free keys from the key list; getFreeKey takes keys out of that pool and
 * setFreeKey puts them back. Geometry and level must be set before initialisePositionGrid, which
 * must run before setupNewSimulation.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.GridStructure2D;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.NomadRandom;

public abstract class NomadGridInfrastructure extends InfrastructureObject {

	private static final long serialVersionUID = -3139100114993105L;
	// Inverse of the grid cell size.
	private double discretisationFactor;
	private int gridXSize;
	private int gridYSize;
	private int gridZSize;
	ArrayList<Integer> positionKeys;
	/**
	 * Keys handed out by getFreeKey are removed from here until setFreeKey returns them. A
	 * duplicated position key appears here more than once.
	 */
	ArrayList<Integer> keysWithoutPedestrians;
	/**
	 * -1 means no limit, both for the number of keys and for getFreeKey.
	 */
	protected int occupancy = -1;

	public NomadGridInfrastructure(String sectionName, ArrayList<String> sectionParameters, String fileName, ArrayList<String> fileLines, int index) {
		super(sectionName, sectionParameters, fileName, fileLines, index);
		occupancy = ReadNm6Parameters.readIntegerSilently("occupancy", -1, fileLines, sectionParameters, sectionName, fileName);
		// A missing cellSize yields 1/-1 = -1, which createPositionKeys treats as "use the
		// default". A cellSize of 0.5 gives a factor of 2, meaning 2 cells per unit.
		discretisationFactor = 1./ReadNm6Parameters.readDoubleSilently("cellSize", -1., fileLines, sectionParameters, sectionName, fileName);
	}

	public void initialisePositionGrid() {
		this.createPositionKeys();
	}

	private void createPositionKeys() {
		if (this.discretisationFactor == -1.) {
			this.discretisationFactor = 1. / NOMAD.defaults.DESTINATION_CELL_SIZE;
		}

		int maxXCell = (int) Math.ceil(this.geometry.getEnvelopeInternal().getMaxX() * this.discretisationFactor);
		int maxYCell = (int) Math.ceil(this.geometry.getEnvelopeInternal().getMaxY() * this.discretisationFactor);
		int minXCell = (int) Math.floor(this.geometry.getEnvelopeInternal().getMinX() * this.discretisationFactor);
		int minYCell = (int) Math.floor(this.geometry.getEnvelopeInternal().getMinY() * this.discretisationFactor);

		// gridXSize is the highest x cell index rather than the width, and calculateCellIndex uses
		// it as the row stride.
		this.gridXSize = maxXCell;
		this.gridYSize = maxYCell;
		this.gridZSize = 1;

		this.positionKeys = GridStructure2D.getKeysOnGeometry(this.geometry, maxXCell, maxYCell, minXCell, minYCell, gridXSize, gridYSize, 0.0,
				discretisationFactor, level.getPositionManager());
		// Adjust the number of keys to the occupancy by dropping or duplicating random keys.
		if (this.occupancy != -1 && this.occupancy != this.positionKeys.size()) {
			if (this.occupancy < this.positionKeys.size()) {
				int surplus = this.positionKeys.size() - this.occupancy;
				for (int k = 0; k < surplus; k++) {
					int indexToDelete = NomadRandom.nextIntFromTo(0, this.positionKeys.size() - 1);
					this.positionKeys.remove(indexToDelete);
				}
			} else {
				if (this.positionKeys.size() > 0) {
					for (int size = this.positionKeys.size(); size < this.occupancy; size++) {
						int indexToDuplicate = NomadRandom.nextIntFromTo(0, this.positionKeys.size() - 1);
						int key = this.positionKeys.get(indexToDuplicate);
						this.positionKeys.add(key);
					}
				} else {
					// When the geometry covers no cells, only the centroid cell is added, whatever
					// the occupancy.
					this.positionKeys.add(calculateCellIndex(this.geometry.getCentroid().getCoordinate()));
				}

			}
		}
		this.positionKeys.trimToSize();
	}

	public int calculateCellIndex(Coordinate coordinate) {
		// Example: with a factor of 2 and gridXSize 10, the point (3.2, 1.7) maps to 6 + 3 * 10 =
		// 36.
		return (int) (Math.floor(coordinate.x * this.discretisationFactor)
				+ Math.floor(coordinate.y * this.discretisationFactor) * gridXSize);
	}

	public int getFreeKey() {
		if (!keysWithoutPedestrians.isEmpty()) {
			int index = NomadRandom.nextIntFromTo(0, keysWithoutPedestrians.size() - 1);
			int destinationKey = keysWithoutPedestrians.get(index);
			keysWithoutPedestrians.remove(index);
			return destinationKey;
		} else {
			/** With a limited occupancy there is no free key left **/
			if (this.occupancy != -1) {
				// Callers must handle -1, which means no free key is available.
				return -1;
			} else {
				// Without an occupancy limit, keys are reused: this key is not taken out of any
				// pool, so several pedestrians can share it.
				return this.positionKeys.get(NomadRandom.nextIntFromTo(0, this.positionKeys.size() - 1));
			}
		}
	}

	public Coordinate getCellCenterCoordinate(int key) {
		return GridStructure2D.getCellCenterCoordinateN(key, this.gridXSize, this.discretisationFactor);
	}

	public void setFreeKey(int key) {
		keysWithoutPedestrians.add(key);
	}

	public int getCapacity() {
		return occupancy;
	}

	public void setCapacity(int popCapacity) {
		// Changing this after the keys have been created does not resize positionKeys. It only
		// changes how getFreeKey and isFree behave.
		this.occupancy = popCapacity;
	}

	public double getDiscretisationFactor() {
		return discretisationFactor;
	}

	public int getGridXSize() {
		return gridXSize;
	}
	
	public int getGridYSize() {
		return gridYSize;
	}

	public int getGridZSize() {
		return gridZSize;
	}

	@Override
	public void initialise(int levelId) {
		super.initialise(levelId);
	}

	@Override
	public void setupNewSimulation() {
		// The pool is a copy, so removing keys from it leaves positionKeys intact for later
		// simulations.
		this.keysWithoutPedestrians = new ArrayList<Integer>(this.positionKeys.size());
		this.keysWithoutPedestrians.addAll(this.positionKeys);
	}
}

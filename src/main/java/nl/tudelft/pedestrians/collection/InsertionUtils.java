/*
 * Merges two ascending sequences of int keys into one ascending sequence, with variants for
 * ArrayList of Integer, Trove TIntArrayList and int arrays. Each variant walks both inputs with
 * two indices and takes the smaller head, taking the second input's element first on a tie. It
 * then copies the rest of whichever input is left. Inputs must already be sorted, and duplicates
 * are kept.
 */
package nl.tudelft.pedestrians.collection;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

public class InsertionUtils {

	/**
	 * Merges into a new list sized for both inputs, then copies the merged keys back into
	 * totalObstacleKeys. localCollection is not changed.
	 */
	public static void mergeIntObjectArrayLists(
			ArrayList<Integer> totalObstacleKeys,
			ArrayList<?> possibleInfluencingObstaclesObj, ArrayList<Integer> localCollection, ArrayList<?> localObsList) {
		int size = totalObstacleKeys.size() + localCollection.size();
		ArrayList<Integer> result = new ArrayList<Integer>(size);
		int j = 0;
		int i = 0;
		int k = 0;
		while (totalObstacleKeys.size() > j && localCollection.size() > i) {
			if (totalObstacleKeys.get(j) < localCollection.get(i))
				result.add(k, totalObstacleKeys.get(j++));
			else
				result.add(k, localCollection.get(i++));
			k++;
		}
		// The loop stops as soon as one list is used up; the leftover of the other list, possibly
		// empty, is already sorted and larger, so it goes on the end.
		List<Integer> remainder = totalObstacleKeys.size() > j ? totalObstacleKeys.subList(j,
				totalObstacleKeys.size()) : localCollection.subList(i,
				localCollection.size());
		result.addAll(k, remainder);
		// Clearing only after result is filled matters because remainder can be a subList view of
		// totalObstacleKeys, and clearing first would empty that view.
		totalObstacleKeys.clear();
		totalObstacleKeys.addAll(result);
		System.out.print(true);
	}

	/**
	 * Writes with set, so result must already hold at least as many elements as both inputs
	 * together.
	 */
	public static void mergeArrayLists(TIntArrayList totalObstacleKeys,
			TIntArrayList localCollection,
			TIntArrayList result) {
		int j = 0;
		int i = 0;
		int k = 0;
		while (totalObstacleKeys.size() > j && localCollection.size() > i) {
			if (totalObstacleKeys.get(j) < localCollection.get(i))
				result.set(k, totalObstacleKeys.get(j++));
			else
				result.set(k, localCollection.get(i++));
			k++;
		}
		if (totalObstacleKeys.size() > j) {
			for (int p = j; p < totalObstacleKeys.size(); p++, k++)
				result.set(k, totalObstacleKeys.get(p));
		} else {
			for (int p = i; p < localCollection.size(); p++, k++)
				result.set(k, localCollection.get(p));
		}
	}

	/**
	 * result needs length at least the sum of both input lengths; any slots beyond that are left
	 * untouched.
	 */
	public static void mergeArrays(int[] totalObstacleKeys,
			int[] localCollection,
			int[] result) {
		int j = 0;
		int i = 0;
		int k = 0;
		while (totalObstacleKeys.length > j && localCollection.length > i) {
			if (totalObstacleKeys[j] < localCollection[i])
				result[k] = totalObstacleKeys[j++];
			else
				result[k] = localCollection[i++];
			k++;
		}
		if (totalObstacleKeys.length > j) {
			for (int p = j; p < totalObstacleKeys.length; p++, k++)
				result[k] = totalObstacleKeys[p];
		} else {
			for (int p = i; p < localCollection.length; p++, k++)
				result[k] = localCollection[p];
		}
	}

	/**
	 * Merges 1, 3, 12, 31 with 2, 7, 11, 67, leaving totalObstacleKeys as 1, 2, 3, 7, 11, 12, 31,
	 * 67.
	 */
	public static void main(String args[]) {
		ArrayList<Integer> totalObstacleKeys = new ArrayList<Integer>();
		totalObstacleKeys.add(1);
		totalObstacleKeys.add(3);
		totalObstacleKeys.add(12);
		totalObstacleKeys.add(31);
		ArrayList<Integer> localCollection = new ArrayList<Integer>();
		localCollection.add(2);
		localCollection.add(7);
		localCollection.add(11);
		localCollection.add(67);
		mergeIntObjectArrayLists(totalObstacleKeys, new ArrayList<Object>(),
				localCollection, new ArrayList<Object>());
		System.out.println("Sorted:");
	}
}

/*
 * Static helpers, holding no state, for converting between boxed lists and primitive or coordinate
 * arrays, finding an element by linear search (returning -1 when nothing matches), reordering
 * parallel collections, and printing grids. The ordering methods share one pattern: they clone the
 * int key array and its companions, sort the keys in place, then for each sorted key find its
 * position in the cloned keys with getArrayIndex and copy the companion entry from that position,
 * so every companion ends up in key order. Grid data is kept flat in row-major order, and the
 * averaging and printing methods address every cell through getIndex.
 */
package nl.tudelft.pedestrians.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.position.GridPositionCell;

public class CollectionUtils {
	/**
	 * Unboxes each element into a new primitive array of the same length; a null element makes
	 * unboxing throw NullPointerException.
	 */
	public static double[] makeDoubleArray(ArrayList<Double> list) {
		int listSize = list.size();
		double[] array = new double[listSize];
		for (int counter = 0; counter < listSize; counter++) {
			array[counter] = list.get(counter);
		}
		return array;
	}

	/**
	 * Appends number copies of value after whatever the list already holds; a zero or negative
	 * count adds nothing.
	 */
	public static void fillDoubleArray(ArrayList<Double> list, int number, double value) {
		for (int i = 0; i < number; i++) {
			list.add(value);
		}
	}

	/**
	 * Same appending as fillDoubleArray, for boxed ints.
	 */
	public static void fillIntegerArray(ArrayList<Integer> list, int number, int value) {
		for (int i = 0; i < number; i++) {
			list.add(value);
		}
	}

	/**
	 * Appends the same String reference number times, so every added slot refers to one string
	 * object.
	 */
	public static void fillStringArray(ArrayList<String> list, int number, String value) {
		for (int i = 0; i < number; i++) {
			list.add(value);
		}
	}

	/**
	 * Copies references into a new array, so the result shares its Coordinate objects with the
	 * list and moving one moves the other.
	 */
	public static Coordinate[] makeCoordinateArray(ArrayList<Coordinate> list) {
		int listSize = list.size();
		Coordinate[] array = new Coordinate[listSize];
		for (int counter = 0; counter < listSize; counter++) {
			array[counter] = list.get(counter);
		}
		return array;
	}

	/**
	 * Presizes the list to the array length and adds the same Coordinate references, unlike
	 * makeNewCoordinateArray which builds a copy of each coordinate.
	 */
	public static ArrayList<Coordinate> makeCoordinateList(Coordinate[] Carray) {
		int arrayLenght = Carray.length;
		ArrayList<Coordinate> list = new ArrayList<Coordinate>(arrayLenght);
		for (int i = 0; i < arrayLenght; i++) {
			list.add(Carray[i]);
		}
		return list;
	}

	// Creates a new array holding copies of the given coordinates
	public static Coordinate[] makeNewCoordinateArray(Coordinate[] Carray) {
		int arraySize = Carray.length;
		Coordinate[] newArray = new Coordinate[arraySize];
		for (int i = 0; i < arraySize; i++) {
			// Because each entry comes from the copy constructor, changing a coordinate in the
			// result leaves the input array's coordinates as they were.
			newArray[i] = new Coordinate(Carray[i]);
		}
		return newArray;
	}

	/**
	 * Unboxes like makeDoubleArray; a null element throws NullPointerException.
	 */
	public static int[] makeIntegerArray(ArrayList<Integer> list) {
		int listSize = list.size();
		int[] array = new int[listSize];
		for (int counter = 0; counter < listSize; counter++) {
			array[counter] = list.get(counter);
		}
		return array;
	}

	// Because the numbers of column in the 2d array cannot vary a rectangular
	// method is used. Since a 2d array can not vary the collumn size the
	// largest size is used; shorter rows are padded with zeros.
	public static double[][] makeDoubleArrayArray(ArrayList<ArrayList<Double>> list) {
		// An empty outer list skips the width scan, which would otherwise call get(0), and yields
		// a 0 by 0 array.
		if (!list.isEmpty()) {
			double[][] array;
			int rows = list.size();
			// Width starts at the first row's length and grows to the longest; e.g. rows [1,2] and
			// [3] give [[1,2],[3,0]], the missing cell left at Java's default 0.0.
			int collum = list.get(0).size();
			for (int i = 0; i < rows; i++) { // find the longest list
				if (collum < list.get(i).size()) {
					collum = list.get(i).size();
				}
			}

			// Filling the 2d array.
			array = new double[rows][collum];
			for (int i = 0; i < rows; i++) {
				for (int k = 0; k < list.get(i).size(); k++) {
					array[i][k] = list.get(i).get(k);
				}
			}
			return array;
		} else {
			return new double[0][0];
		}
	}

	/**
	 * Returns true only when the lengths match and every position holds the same value, so two
	 * empty arrays compare equal. The loop stops at the first mismatch, and i still below the
	 * length afterwards signals that a difference was found.
	 */
	public static boolean compareArrays(int[] array1, int[] array2) {
		if (array1.length == array2.length) {
			int i = 0;
			while (i < array1.length) {
				if (array1[i] == array2[i]) {
					i++;
				}
				else {
					break;
				}
			}
			if (i < array1.length) {
				return false;
			}
			else {
				return true;
			}
		}
		return false;
	}

	// Subtracts array2 from array1
	public static boolean subIntArrays(int[] array1, int[] array2) {
		// Writes the differences into array1 element by element and returns true, e.g. [5,3] minus
		// [2,1] becomes [3,2]; with unequal lengths it returns false and leaves array1 untouched.
		if (array1.length == array2.length) {
			int i = 0;
			while (i < array1.length) {
				array1[i] = array1[i] - array2[i];
				i++;
			}
			return true;
		}
		return false;
	}

	/**
	 * Same in-place subtraction and length check as subIntArrays, for floats.
	 */
	public static boolean subFloatArrays(float[] array1, float[] array2) {
		if (array1.length == array2.length) {
			int i = 0;
			while (i < array1.length) {
				array1[i] = array1[i] - array2[i];
				i++;
			}
			return true;
		}
		return false;
	}

	/**
	 * Same in-place subtraction and length check as subIntArrays, for doubles.
	 */
	public static boolean subDoubleArrays(double[] array1, double[] array2) {
		if (array1.length == array2.length) {
			int i = 0;
			while (i < array1.length) {
				array1[i] = array1[i] - array2[i];
				i++;
			}
			return true;
		}
		return false;
	}

	public static void invertArrayElementsInt(int[] array1) {
		for (int i = 0; i < array1.length; i++) {
			array1[i] = 1 / array1[i];
		}
	}

	/**
	 * Replaces each element with its reciprocal in place, e.g. 4.0 becomes 0.25; a zero becomes
	 * Infinity under floating-point division.
	 */
	public static void invertArrayElementsDouble(double[] array1) {
		for (int i = 0; i < array1.length; i++) {
			array1[i] = 1 / array1[i];
		}
	}

	/**
	 * Returns the first position holding value, or -1 when absent, so when values repeat the later
	 * copies are never returned.
	 */
	public static int getArrayIndex(int[] array, int value) {
		int i = 0;
		while (i < array.length) {
			if (array[i] == value) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Matches case-insensitively through compareToIgnoreCase, so "Exit" finds "exit"; a null array
	 * entry throws NullPointerException.
	 */
	public static int getArrayIndex(final String[] array, final String value) {
		int i = 0;
		while (i < array.length) {
			if (array[i].compareToIgnoreCase(value) == 0) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Case-insensitive lookup like the String array version, returning the first match or -1.
	 */
	public static int getListIndex(ArrayList<String> list, String value) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).compareToIgnoreCase(value) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares with Objects.equals, so boxed values match by value rather than identity and a null
	 * entry can be matched; orderListAndList_IntegerInteger relies on this when it nulls out
	 * entries already used.
	 */
	public static int getListIndex(ArrayList<Integer> list, Integer value) {
		for (int i = 0; i < list.size(); i++) {
			if (Objects.equals(list.get(i), value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same value-based lookup for Double; Double.equals treats two NaN values as equal and 0.0 and
	 * -0.0 as different.
	 */
	public static int getListIndex(ArrayList<Double> list, Double value) {
		for (int i = 0; i < list.size(); i++) {
			if (Objects.equals(list.get(i), value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches pedestrians by name rather than by object; a null pedestrian matches nothing, so the
	 * loop runs to the end and returns -1.
	 */
	public static int getArrayIndex(Pedestrian[] array, Pedestrian pedestrian) {
		int i = 0;
		while (i < array.length) {
			if (pedestrian != null && array[i].getName().equals(pedestrian.getName())) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Compares with ==, so only the very same object is found, never one that is merely equal.
	 */
	public static int getArrayIndex(Object[] array1, Object value) {
		int i = 0;
		while (i < array1.length) {
			if (array1[i] == value) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Finds the first pedestrian whose name equals owner exactly, case included.
	 */
	public static int getArrayIndex(Pedestrian[] array, String owner) {
		int i = 0;
		while (i < array.length) {
			if (array[i].getName().equals(owner)) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Searches by the name of the pedestrian each server reports; the result of
	 * getPedestrianInServer is dereferenced directly, so a null there throws NullPointerException.
	 */
	public static int getArrayIndex(Server[] array, String owner) {
		int i = 0;
		while (i < array.length) {
			if (array[i].getPedestrianInServer().getName().equals(owner)) {
				return i;
			}
			else {
				i++;
			}
		}
		return -1;
	}

	// Orders ID array and its relative list whits names by having the first the
	// person with lowest ID
	public static void orderArrayAndList(int[] array1, ArrayList<String> list1) {

		// The original keys stay in clone1 and the original names in clone2, so lookups still see
		// the unsorted pairing after array1 is sorted in place. E.g. keys [30,10,20] with names
		// [x,y,z] become [10,20,30] with [y,z,x]. list1 needs at least array1.length entries; any
		// beyond that stay where they are.
		int[] clone1 = array1.clone();
		ArrayList<String> clone2 = (ArrayList<String>) list1.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			// getArrayIndex returns the first position of a key, so when keys repeat each copy
			// takes the name from that first position.
			list1.set(i, clone2.get(getArrayIndex(clone1, array1[i])));
		}

	}

	/**
	 * Sorts list1 in place and rearranges list2 so each entry stays paired with its key; both
	 * lists are cloned first so the original pairing can still be read while both are overwritten.
	 */
	public static void orderListAndList_IntegerInteger(ArrayList<Integer> list1, ArrayList<Integer> list2) {
		// Cloning the original list
		ArrayList<Integer> clone1 = (ArrayList<Integer>) list1.clone();
		ArrayList<Integer> clone2 = (ArrayList<Integer>) list2.clone();
		// order the first list
		Collections.sort(list1);
		// Referencing back to orignal list
		for (int i = 0; i < list1.size(); i++) {
			int index = getListIndex(clone1, list1.get(i));
			// Nulling the used slot makes the next search for an equal key land on its following
			// occurrence, so repeated keys each take a different partner. E.g. list1 [3,1,2] with
			// list2 [7,8,9]: key 1 from index 1 gives 8, key 2 from index 2 gives 9, key 3 from
			// index 0 gives 7, leaving list2 [8,9,7].
			clone1.set(index, null);
			list2.set(i, clone2.get(index));
		}

	}

	// Order list and list depending on the double list value
	public static void orderListAndList_StringDouble(ArrayList<Double> list1, ArrayList<String> list2) {
		// Cloning the original list
		ArrayList<Double> clone1 = new ArrayList<Double>(list1.size());
		clone1.addAll(list1);
		ArrayList<String> clone2 = new ArrayList<String>(list2.size());
		clone2.addAll(list2);
		// order the cloned double list
		Collections.sort(clone1);
		// Referencing back to original list
		for (int i = 0; i < list1.size(); i++) {
			// Unlike the other ordering methods, list1 is never sorted; index is the rank of
			// list1's i-th value within the sorted copy, and nulling it sends a repeated value to
			// the next rank.
			int index = getListIndex(clone1, list1.get(i));
			clone1.set(index, null);
			// The string at original position i moves to its value's rank, so list2 ends up in
			// ascending order of the doubles while list1 keeps its order; e.g. list1 [0.5,0.2,0.9]
			// with list2 [a,b,c] gives list2 [b,a,c].
			list2.set(index, clone2.get(i));
		}

	}

	public static void orderArrayAndArray(int[] array1, int[] array2) {

		// Keys are cloned before sorting so each sorted key can be traced back to its original
		// slot in array2.
		int[] clone1 = array1.clone();
		int[] clone2 = new int[array1.length];
		// Only the first array1.length entries of array2 are copied and reordered; a shorter
		// array2 makes System.arraycopy throw IndexOutOfBoundsException, and entries past that
		// length are left as they were.
		System.arraycopy(array2, 0, clone2, 0, array1.length);
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			array2[i] = clone2[getArrayIndex(clone1, array1[i])];
		}

	}

	// This method orders the lists based on the sorted order of array1.
	public static void orderArrayAndLists(int[] array1, ArrayList<String> list1, ArrayList<Double> list2,
			ArrayList<Double> list3) {

		// Every companion list is cloned first because each is overwritten position by position
		// while its original order is still being read.
		int[] clone1 = array1.clone();
		ArrayList<String> clone2 = (ArrayList<String>) list1.clone();
		ArrayList<Double> clone3 = (ArrayList<Double>) list2.clone();
		ArrayList<Double> clone4 = (ArrayList<Double>) list3.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			// One lookup per key is reused for all three lists, which keeps them aligned with each
			// other as well as with the keys.
			int index = getArrayIndex(clone1, array1[i]);
			list1.set(i, clone2.get(index));
			list2.set(i, clone3.get(index));
			list3.set(i, clone4.get(index));
		}

	}

	// This method orders the list and the destinations based on the sorted
	// order of array1.
	public static void orderArraysForActivities(int[] array1, ArrayList<String> list1, NomadDestination[] array2) {

		// array2.clone() is a shallow copy, so the destinations themselves are moved to new slots,
		// not duplicated.
		int[] clone1 = array1.clone();
		NomadDestination[] clone2 = array2.clone();
		ArrayList<String> clone3 = (ArrayList<String>) list1.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			int index = getArrayIndex(clone1, array1[i]);
			array2[i] = clone2[index];
			list1.set(i, clone3.get(index));
		}
	}

	public static void orderArraysForActivities(int[] array1, ArrayList<String> list1, NomadDestination[] array2, Point[] array3) {
		// Variant that also keeps a Point array aligned with the sorted keys, each companion read
		// from its own clone at the key's original position.
		int[] clone1 = array1.clone();
		NomadDestination[] clone2 = array2.clone();
		Point[] clone3 = array3.clone();
		ArrayList<String> clone4 = (ArrayList<String>) list1.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			int index = getArrayIndex(clone1, array1[i]);
			array2[i] = clone2[index];
			list1.set(i, clone4.get(index));
			array3[i] = clone3[index];
		}
	}

	public static void orderArraysForActivities(int[] array1, ArrayList<String> list1, ArrayList<NomadDestination> list3) {
		// Variant with the destinations held in a list; list3 and list1 are updated with set, so
		// each must be at least as long as array1.
		int[] clone1 = array1.clone();
		ArrayList<NomadDestination> clone2 = (ArrayList<NomadDestination>) list3.clone();
		ArrayList<String> clone3 = (ArrayList<String>) list1.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			int index = getArrayIndex(clone1, array1[i]);
			list3.set(i, clone2.get(index));
			list1.set(i, clone3.get(index));
		}
	}

	public static void orderArraysForActivities(int[] array1, NomadDestination[] array2) {

		// Keys-only variant: sorts array1 and moves each destination to the slot its key now
		// occupies.
		int[] clone1 = array1.clone();
		NomadDestination[] clone2 = array2.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			int index = getArrayIndex(clone1, array1[i]);
			array2[i] = clone2[index];
		}
	}

	public static void orderArraysForActivities(int[] array1, ArrayList<NomadDestination> list1, double[] array2, double[] array3) {

		// Variant where the companions are a destination list and two double arrays, all read back
		// from clones taken before array1 is sorted.
		int[] clone1 = array1.clone();
		ArrayList<NomadDestination> clone2 = (ArrayList<NomadDestination>) list1.clone();
		double[] clone3 = array2.clone();
		double[] clone4 = array3.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			int index = getArrayIndex(clone1, array1[i]);
			list1.set(i, clone2.get(index));
			array2[i] = clone3[index];
			array3[i] = clone4[index];
		}
	}

	// This method orders the list and both arrays based on the sorted order of
	// array1.
	public static void orderArrayAndLists(int[] array1, ArrayList<String> list1, double[] array2, double[] array3) {

		int[] clone1 = array1.clone();
		ArrayList<String> clone2 = (ArrayList<String>) list1.clone();
		double[] clone3 = array2.clone();
		double[] clone4 = array3.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			// E.g. keys [2,1] with list [p,q] and arrays [0.2,0.1] and [5,6] give keys [1,2], list
			// [q,p], and arrays [0.1,0.2] and [6,5].
			int index = getArrayIndex(clone1, array1[i]);
			list1.set(i, clone2.get(index));
			array2[i] = clone3[index];
			array3[i] = clone4[index];
		}
	}

	// This method orders the lists based on the sorted order of array1.
	public static void orderArrayAndLists(int[] array1, ArrayList<Double> list1, ArrayList<Double> list2) {

		int[] clone1 = array1.clone();
		ArrayList<Double> clone2 = (ArrayList<Double>) list1.clone();
		ArrayList<Double> clone3 = (ArrayList<Double>) list2.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			// The single index per key moves both double lists together, so their entries stay
			// paired.
			int index = getArrayIndex(clone1, array1[i]);
			list1.set(i, clone2.get(index));
			list2.set(i, clone3.get(index));
		}
	}

	/**
	 * Raw-type variant that reorders a list of any element type by the sorted keys; the clone and
	 * set calls are unchecked.
	 */
	public static void orderArrayAndObjectList(int[] array1, ArrayList list2) {

		int[] clone1 = array1.clone();
		ArrayList clone2 = (ArrayList) list2.clone();
		Arrays.sort(array1);
		for (int i = 0; i < array1.length; i++) {
			list2.set(i, clone2.get(getArrayIndex(clone1, array1[i])));
		}
	}

	public static void removeEqualCoordinates(Coordinate[] array) {
		ArrayList<Coordinate> Carray = new ArrayList<Coordinate>();
		// fill a list with coordinates
		for (int i = 0; i < array.length; i++) {
			for (int k = i + 1; k < array.length; k++) {
				if (array[i].equals3D(array[k])) {
					Carray.add(array[i]);
				}
			}
		}

	}

	/**
	 * Keeps the first occurrence of each element, by equals, and drops later ones while preserving
	 * order; while the last occurrence of list.get(i) lies beyond i it is removed, so [a,b,a,c,b]
	 * becomes [a,b,c]. lastIndexOf returns an int, so the remove-by-position overload is the one
	 * called.
	 */
	public static void removeDuplicates(ArrayList<?> list) {
		for (int i = 0; i < list.size(); i++) {
			while (i != list.lastIndexOf(list.get(i))) {
				list.remove(list.lastIndexOf(list.get(i)));
			}

		}
	}

	/**
	 * Removes only the first entry whose name equals the given object's name ignoring case; if
	 * none matches, the list is unchanged.
	 */
	public static void removeInfrastructure(ArrayList<InfrastructureObject> list, InfrastructureObject infrastructure) {
		int index = 0;
		int size = list.size();
		while (index < size) {
			if (list.get(index).getName().compareToIgnoreCase(infrastructure.getName()) == 0) {
				break;
			}
			else {
				index++;
			}
		}

		// index equal to size means the scan ran out without a match.
		if (index < size) {
			list.remove(index);
		}
	}

	/**
	 * Same case-insensitive search by a bare name, returning the removed object, or null when the
	 * list is empty or nothing matches.
	 */
	public static InfrastructureObject removeInfrastructure(ArrayList<InfrastructureObject> list, String name) {

		int index = 0;
		int size = list.size();
		if (size != 0) {
			while (index < size) {
				if (list.get(index).getName().compareToIgnoreCase(name) == 0) {
					break;
				}
				else {
					index++;
				}
			}

			if (index < size) {
				return list.remove(index);
			}
		}

		return null;

	}

	/**
	 * Membership by case-insensitive name, so a different object with the same name counts as
	 * contained.
	 */
	public static boolean containInfrastructure(ArrayList<InfrastructureObject> list, InfrastructureObject infrastructure) {

		int index = 0;
		int size = list.size();
		while (index < size) {
			if (list.get(index).getName().compareToIgnoreCase(infrastructure.getName()) == 0) {
				break;
			}
			else {
				index++;
			}
		}

		if (index < size) {
			return true;
		}

		return false;
	}

	/**
	 * Membership is decided by the value from getIndex compared with ==, not by object identity.
	 */
	public static boolean containPositionCell(ArrayList<GridPositionCell> list, GridPositionCell cell) {

		int index = 0;
		int size = list.size();
		while (index < size) {
			if (list.get(index).getIndex() == cell.getIndex()) {
				break;
			}
			else {
				index++;
			}
		}

		if (index < size) {
			return true;
		}

		return false;
	}

	/**
	 * Calls equals on each array entry, so a null entry throws NullPointerException, while a null
	 * CLS simply matches nothing.
	 */
	public static boolean containClass(Class<?>[] array, Class<?> CLS) {

		int index = 0;
		int size = array.length;
		while (index < size) {
			if (array[index].equals(CLS)) {
				break;
			}
			else {
				index++;
			}
		}

		if (index < size) {
			return true;
		}

		return false;
	}

	/**
	 * Same linear equals scan over Type entries; true only when one entry equals CLS itself.
	 */
	public static boolean ImplementInterface(Type[] array, Class<?> CLS) {

		int index = 0;
		int size = array.length;
		while (index < size) {
			if (array[index].equals(CLS)) {
				break;
			}
			else {
				index++;
			}
		}

		if (index < size) {
			return true;
		}

		return false;
	}

	/**
	 * Case-insensitive contains, the same scan as getListIndex but returning a boolean.
	 */
	public static boolean ArrayListContainIgnoreCaseString(ArrayList<String> list, String value) {
		int index = 0;
		int size = list.size();
		while (index < size) {
			if (list.get(index).compareToIgnoreCase(value) == 0) {
				break;
			}
			else {
				index++;
			}
		}

		if (index < size) {
			return true;
		}

		return false;

	}

	// Calculates the averages for the array regarding the building width and
	// height.
	public static ArrayList<Double> averageDoubleList(ArrayList<Double> list1, int buildingWidth, int buildingHeight) {
		// list1 is read as a row-major grid buildingWidth wide, and each output entry is the mean
		// of one column over all rows; e.g. width 2, height 2, [1,2,3,4] gives [2.0,3.0]. A height
		// of zero yields 0.0/0, which is NaN.
		ArrayList<Double> list2 = new ArrayList<Double>(buildingWidth);
		for (int i = 0; i < buildingWidth; i++) {
			double sum = 0;
			for (int row = 0; row < buildingHeight; row++) {
				sum = sum + list1.get(CollectionUtils.getIndex(i, row, buildingWidth));
			}
			list2.add(sum / buildingHeight);
		}
		return list2;
	}

	// Calculates the averages for the array regarding the building width and
	// height and ignores undefined values.
	public static ArrayList<Double> averageDoubleList(ArrayList<Double> list1, int buildingWidth, int buildingHeight, double UndefinedValue) {
		// Entries equal to UndefinedValue are left out of both sum and count, so a column [5, U,
		// 7] averages to 6; a column with no defined entry gets UndefinedValue itself instead of a
		// division by zero.
		ArrayList<Double> list2 = new ArrayList<Double>(buildingWidth);
		for (int i = 0; i < buildingWidth; i++) {
			double sum = 0;
			double seen = 0;
			for (int row = 0; row < buildingHeight; row++) {
				double temp = list1.get(CollectionUtils.getIndex(i, row, buildingWidth));
				// The comparison is exact, and since NaN != NaN is true, a NaN UndefinedValue
				// would skip nothing.
				if (temp != UndefinedValue) {
					sum = sum + temp;
					seen++;
				}
			}
			if (seen != 0) {
				list2.add(sum / seen);
			}
			else {
				list2.add(UndefinedValue);
			}
		}
		return list2;
	}

	// methods for printing data
	public static void printIntegerArrayToSystem(int[] array, int xmaxrange, int ymaxrange) {
		// Each println("\n") emits two line breaks, one from the string and one from println
		// itself.
		System.out.println("\n");

		System.out.println("\n");
		// Rows go from y 0 upward, the last value of a row gets no trailing space, and the array
		// must hold at least xmaxrange times ymaxrange entries.
		for (int y = 0; y < ymaxrange; y++) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array[getIndex(x, y, xmaxrange)] + " ");
				}
				else {
					System.out.print(Integer.toString(array[getIndex(x, y, xmaxrange)]));
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Same layout as printIntegerArrayToSystem; a null entry prints as "null" mid-row, but in the
	 * last column toString is called on it and throws NullPointerException.
	 */
	public static void printIntegerListToSystem(ArrayList<Integer> array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");
		for (int y = 0; y < ymaxrange; y++) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array.get(getIndex(x, y, xmaxrange)) + " ");
				}
				else {
					System.out.print(array.get(getIndex(x, y, xmaxrange)).toString());
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Writes the highest y first, so row 0 ends up at the bottom of the file; FileWriter replaces
	 * any existing file. On IOException the stack trace is printed and the method returns
	 * normally.
	 */
	public static void printIntegerArrayToFileInverted(int[] array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			// loop inverted Y
			for (int y = ymaxrange - 1; y >= 0; y--) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array[getIndex(x, y, xmaxrange)] + " ");
					}
					else {
						out.write(Integer.toString(array[getIndex(x, y, xmaxrange)]));
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Float version of the inverted file writer, with the same row order and spacing.
	 */
	public static void printFloatArrayToFileInverted(float[] array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);

			// loop inverted Y
			for (int y = ymaxrange - 1; y >= 0; y--) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array[getIndex(x, y, xmaxrange)] + " ");
					}
					else {
						out.write(Double.toString(array[getIndex(x, y, xmaxrange)]));
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes rows from y 0 onward, the reverse row order of printDoubleArrayToFileInverted.
	 */
	public static void printDoubleArrayToFile(double[] array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			for (int y = 0; y < ymaxrange; y++) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array[getIndex(x, y, xmaxrange)] + " ");
					}
					else {
						out.write(Double.toString(array[getIndex(x, y, xmaxrange)]));
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * List version of printDoubleArrayToFile; the last value of each row is written through its
	 * toString.
	 */
	public static void printDoubleListToFile(ArrayList<Double> array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			for (int y = 0; y < ymaxrange; y++) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array.get(getIndex(x, y, xmaxrange)) + " ");
					}
					else {
						out.write(array.get(getIndex(x, y, xmaxrange)).toString());
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Integer list version of the same row-by-row file layout.
	 */
	public static void printIntegerListToFile(ArrayList<Integer> array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			for (int y = 0; y < ymaxrange; y++) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array.get(getIndex(x, y, xmaxrange)) + " ");
					}
					else {
						out.write(array.get(getIndex(x, y, xmaxrange)).toString());
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Console counterpart of printDoubleArrayToFile, framed by blank lines.
	 */
	public static void printDoubleArrayToSystem(double[] array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");
		for (int y = 0; y < ymaxrange; y++) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array[getIndex(x, y, xmaxrange)] + " ");
				}
				else {
					System.out.print(Double.toString(array[getIndex(x, y, xmaxrange)]));
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Prints from the top row down so y 0 appears last, matching the inverted file writers.
	 */
	public static void printDoubleArrayToSystemInverted(double[] array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");
		for (int y = ymaxrange - 1; y >= 0; y--) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array[getIndex(x, y, xmaxrange)] + " ");
				}
				else {
					System.out.print(Double.toString(array[getIndex(x, y, xmaxrange)]));
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Maps a cell to its flat row-major position, e.g. x 2, y 1 in a grid 4 wide gives 2 + 1*4 =
	 * 6; x is not checked, so a value at or above xmaxrange lands in the next row.
	 */
	public static int getIndex(int x, int y, int xmaxrange) {
		return x + y * xmaxrange;
	}

	/**
	 * Double counterpart of printIntegerArrayToFileInverted.
	 */
	public static void printDoubleArrayToFileInverted(double[] array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			// loop inverted Y
			for (int y = ymaxrange - 1; y >= 0; y--) {
				for (int x = 0; x < xmaxrange; x++) {
					if (x != xmaxrange - 1) {
						out.write(array[getIndex(x, y, xmaxrange)] + " ");
					}
					else {
						out.write(Double.toString(array[getIndex(x, y, xmaxrange)]));
					}
				}
				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other writers, every value in a row, the last included, is followed by a space.
	 */
	public static void printFloatArrayToFile(float[] array, int xmaxrange, int ymaxrange, String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			for (int y = 0; y < ymaxrange; y++) {
				for (int x = 0; x < xmaxrange; x++) {
					out.write(array[getIndex(x, y, xmaxrange)] + " ");
				}

				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Float console printer with the same layout as printDoubleArrayToSystem.
	 */
	public static void printFloatArrayToSystem(float[] array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");
		for (int y = 0; y < ymaxrange; y++) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array[getIndex(x, y, xmaxrange)] + " ");
				}
				else {
					System.out.print(Double.toString(array[getIndex(x, y, xmaxrange)]));
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Float console printer with the top row printed first.
	 */
	public static void printFloatArrayToSystemInverted(float[] array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");

		for (int y = ymaxrange - 1; y >= 0; y--) {
			for (int x = 0; x < xmaxrange; x++) {
				if (x != xmaxrange - 1) {
					System.out.print(array[getIndex(x, y, xmaxrange)] + " ");
				}
				else {
					System.out.print(Double.toString(array[getIndex(x, y, xmaxrange)]));
				}
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Writes each vector's toString followed by a space, rows from y 0; a null entry throws
	 * NullPointerException.
	 */
	public static void printVec3fArrayToFile(final ArrayList<Vector3f> array, final int xmaxrange, final int ymaxrange, final String filename) {
		FileWriter fstream;
		try {
			fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);
			for (int y = 0; y < ymaxrange; y++) {
				for (int x = 0; x < xmaxrange; x++) {
					out.write(array.get(getIndex(x, y, xmaxrange)).toString() + " ");
				}

				out.write("\n");
			}

			out.flush();
			out.close();
			System.out.println("\nArray printed to: " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Console form of printVec3fArrayToFile.
	 */
	public static void printVec3fArrayToSystem(ArrayList<Vector3f> array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");
		for (int y = 0; y < ymaxrange; y++) {
			for (int x = 0; x < xmaxrange; x++) {
				System.out.print(array.get(getIndex(x, y, xmaxrange)).toString() + " ");
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Console form with the highest y row printed first.
	 */
	public static void printVec3fArrayToSystemInverted(ArrayList<Vector3f> array, int xmaxrange, int ymaxrange) {
		System.out.println("\n");

		System.out.println("\n");

		for (int y = ymaxrange - 1; y >= 0; y--) {
			for (int x = 0; x < xmaxrange; x++) {
				System.out.print(array.get(getIndex(x, y, xmaxrange)).toString() + " ");
			}
			System.out.println("\n");
		}

		System.out.println("\n");
		System.out.println("\n");
	}

	/**
	 * Runs orderListAndList_IntegerInteger on nine equal keys; because each used key is nulled in
	 * the clone, every key keeps its place and a2 stays 0 through 8.
	 */
	public static void main(String[] args) {
		ArrayList<Integer> a1 = new ArrayList<Integer>(9);
		for (int i = 0; i < 9; i++) {
			a1.add(1);
		}

		ArrayList<Integer> a2 = new ArrayList<Integer>(9);
		for (int i = 0; i < 9; i++) {
			a2.add(i);
		}
		CollectionUtils.orderListAndList_IntegerInteger(a1, a2);
		System.out.println("");
	}

}

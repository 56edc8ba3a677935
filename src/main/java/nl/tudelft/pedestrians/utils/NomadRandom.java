/*
 * Process-wide random source built on one Colt MersenneTwister that a Uniform and a Normal
 * generator share. start(seed) must run before any draw, because the distribution fields stay null
 * until initialise binds them. All methods advance the same engine, so a run repeats only with the
 * same seed and the same order of calls throughout the program. Roulette methods build a
 * cumulative weight table, draw uniformly up to its total and map each draw to an index. The
 * truncated normal and log-normal samplers redraw until a value lands in range.
 */
package nl.tudelft.pedestrians.utils;

import cern.jet.random.Normal;
import cern.jet.random.Uniform;
import cern.jet.random.engine.MersenneTwister;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class NomadRandom {
	private static Uniform uniform;
	private static MersenneTwister randomEngine;
	private static Normal normalDistribution;

	public NomadRandom() {
	}

	/**
	 * Reseeding replaces the engine and rebuilds both distributions on it, so draws after two
	 * calls with the same seed repeat the same sequence.
	 */
	public static void start(int seed) {
		randomEngine = new MersenneTwister(seed);
		initialise();
	}

	public static void initialise() {
		uniform = new Uniform(randomEngine);
		normalDistribution = new Normal(0, 1, randomEngine);
	}

	// Int
	public static int nextIntFromTo(final int from, final int to) {
		return uniform.nextIntFromTo(from, to);
	}

	/**
	 * Both bounds are inclusive, following Colt's nextIntFromTo.
	 */
	public static int[] nArrayIntFromTo(final int n, final int from, final int to) {
		int[] vector = new int[n];

		for (int i = 0; i < n;) {
			vector[i++] = uniform.nextIntFromTo(from, to);
		}

		return vector;
	}

	public static double[] nArrayDoubleFromTo(final int n, final int from,
			final int to) {
		double[] vector = new double[n];

		for (int i = 0; i < n;) {
			vector[i++] = uniform.nextDoubleFromTo(from, to);
		}

		return vector;
	}

	public static ArrayList<Integer> nArrayListIntFromTo(final int n, final int from,
			final int to) {
		ArrayList<Integer> vector = new ArrayList<Integer>(n);

		for (int i = 0; i < n;) {
			vector.add(uniform.nextIntFromTo(from, to));
			i++;
		}

		return vector;
	}

	/**
	 * Draws integers in [from/res, to/res] using integer division and scales them back, which
	 * gives multiples of res. For example, from 5, to 23 and res 5 yield values among 5, 10, 15
	 * and 20, because 23/5 truncates to 4.
	 */
	public static int[] nIntFromToRes(final int n, final int from, final int to,
			final int res) {
		int[] vector = nArrayIntFromTo(n, from / res, to / res);

		for (int i = 0; i < n;) {
			vector[i++] *= res;
		}

		return vector;
	}

	/**
	 * Values may repeat, and the list is sorted ascending only after all n draws.
	 */
	public static TIntArrayList nSortedIntFromTo(final int n, final int from,
			final int to) {
		TIntArrayList vector = new TIntArrayList(n);

		for (int i = 0; i < n;) {
			vector.add(uniform.nextIntFromTo(from, to));
			i++;
		}

		vector.sort();

		return vector;
	}

	// Double
	public static double nextDoubleFromTo(final double from, final double to) {
		return uniform.nextDoubleFromTo(from, to);
	}

	public static double[] ndoubleFromTo(final int n, final double from,
			final double to) {
		double[] vector = new double[n];

		for (int i = 0; i < n;) {
			vector[i++] = uniform.nextDoubleFromTo(from, to);
		}

		return vector;
	}

	// Roulette
	public static String[] nDoubleStringRoulette(final int n, final double[] weight,
			final String[] values) {
		// A single weight skips drawing and fills all n slots with values[0], whatever the weight.
		// No weights leaves n nulls; the int version below gives n zeros.
		if (weight.length > 1) {
			return calculateNDoubleStringRoulette(n, weight, values);
		} else {
			String[] array = new String[n];

			if (weight.length == 1)
				Arrays.fill(array, values[0]);

			return array;
		}
	}

	public static int[] nDoubleIntegerRoulette(final int n, final double[] weight,
			final int[] values) {
		if (weight.length > 1) {
			return calculateNDoubleIntegerRoulette(n, weight, values);
		} else {
			int[] vector = new int[n];

			if (weight.length == 1)
				Arrays.fill(vector, values[0]);

			return vector;
		}
	}

	public static ArrayList<Integer> nDoubleIntegerRoulette(final int n, final ArrayList<Double> weight,
			final ArrayList<Integer> values) {
		if (weight.size() > 1) {
			return calculateNDoubleIntegerRoulette(n, weight, values);
		} else {
			// An empty weight list returns an empty list, because the capacity n adds no elements.
			ArrayList<Integer> vector = new ArrayList<Integer>(n);

			if (weight.size() == 1)
				CollectionUtils.fillIntegerArray(vector, n, values.get(0));

			return vector;
		}
	}
	
	public static ArrayList<Double> nDoubleDoubleRoulette(final int n, final ArrayList<Double> weight,
			final ArrayList<Double> values) {
		if (weight.size() > 1) {
			return calculateNDoubleDoubleRoulette(n, weight, values);
		} else {
			ArrayList<Double> vector = new ArrayList<Double>(n);

			if (weight.size() == 1)
				CollectionUtils.fillDoubleArray(vector, n, values.get(0));

			return vector;
		}
	}

	private static String[] calculateNDoubleStringRoulette(final int n, final double[] weight,
			final String[] values) {
		String[] array = new String[n];

		int S = 0;
		// ws[i] holds the sum of the first i weights, with ws[0]=0, so weights [1,3] give [0,1,4].
		// Weights need not sum to 1 because draws span 0 to the total. values must have at least
		// as many entries as weights.
		double[] ws = new double[S = weight.length + 1];
		for (int i = 1; i < S;) {
			ws[i] = ws[i - 1] + weight[i - 1];
			i++;
		}

		double[] vector = ndoubleFromTo(n, 0, ws[S - 1]);

		for (int i = 0; i < n; i++) {
			// With ws [0,1,4], a draw of 0.5 maps to index 0 and a draw of 2.7 to index 1. So
			// values[0] is picked with probability 1/4 and values[1] with 3/4.
			int index = getRouletteIndex(vector[i], ws);
			array[i] = values[index];
		}

		return array;
	}

	private static int[] calculateNDoubleIntegerRoulette(final int n, final double[] weight,
			final int[] values) {
		int[] vector = new int[n];

		int S = 0;
		double[] ws = new double[S = weight.length + 1];
		for (int i = 1; i < S;) {
			ws[i] = ws[i - 1] + weight[i - 1];
			i++;
		}

		double[] rand01 = ndoubleFromTo(n, 0, ws[S - 1]);

		for (int i = 0; i < n; i++) {
			int index = getRouletteIndex(rand01[i], ws);
			vector[i] = values[index];
		}

		return vector;
	}
	
	private static ArrayList<Integer> calculateNDoubleIntegerRoulette(final int n, final ArrayList<Double> weight,
			final ArrayList<Integer> values) {
		ArrayList<Integer> vector = new ArrayList<Integer>(n);

		int S = 0;
		double[] ws = new double[S = weight.size() + 1];
		for (int i = 1; i < S;) {
			ws[i] = ws[i - 1] + weight.get(i - 1);
			i++;
		}

		double[] rand01 = ndoubleFromTo(n, 0, ws[S - 1]);

		for (int i = 0; i < n; i++) {
			int index = getRouletteIndex(rand01[i], ws);
			vector.add(values.get(index));
		}

		return vector;
	}
	
	private static ArrayList<Double> calculateNDoubleDoubleRoulette(final int n, final ArrayList<Double> weight,
			final ArrayList<Double> values) {
		ArrayList<Double> vector = new ArrayList<Double>(n);

		int S = 0;
		double[] ws = new double[S = weight.size() + 1];
		for (int i = 1; i < S;) {
			ws[i] = ws[i - 1] + weight.get(i - 1);
			i++;
		}

		double[] rand01 = ndoubleFromTo(n, 0, ws[S - 1]);

		for (int i = 0; i < n; i++) {
			int index = getRouletteIndex(rand01[i], ws);
			vector.add(values.get(index));
		}

		return vector;
	}

	/**
	 * 
	 * @param n
	 *            number of tries
	 * @return vector where V[i] has the number of events for the i object
	 */
	public static double[] nDoubleRouletteCounter(final int n, final double[] weight) {
		// Slot i counts how many of the n draws landed on weight i, so the slots add up to n. For
		// example, n=100 with weights [1,3] gives about 25 and 75.
		double[] vector = new double[weight.length];

		int S = 0;
		double[] ws = new double[S = weight.length + 1];
		for (int i = 1; i < S;) {
			ws[i] = ws[i - 1] + weight[i - 1];
			i++;
		}

		double[] rand01 = ndoubleFromTo(n, 0, ws[S - 1]);

		for (int i = 0; i < n; i++) {
			int index = getRouletteIndex(rand01[i], ws);
			vector[index] += 1;
		}

		return vector;
	}

	/**
	 * Scans linearly for the first cumulative bound not below the draw and returns the index
	 * before it, which is the interval (ws[k], ws[k+1]] holding the draw. A zero weight makes an
	 * empty interval and is not picked.
	 */
	private static int getRouletteIndex(final double rand01, final double[] ws) {
		int index = 0;
		for (int S2 = ws.length; (index < S2) && (ws[index] < rand01); index++) {
		}
		return index - 1;
	}

	// Boolean
	public static boolean nextBoolean() {
		return uniform.nextBoolean();
	}

	/**
	 * percentage is a probability from 0 to 1, not 0 to 100: 0.3 yields true about 30% of the
	 * time, and 1 or more always yields true.
	 */
	public static boolean isEvent(final double percentage) {
		boolean event = false;

		if (uniform.nextDoubleFromTo(0, 1) <= percentage) {
			event = true;
		}

		return event;
	}

	// Object
	public static Object[] nArrayObjectList(final int n, final Object[] objects,
			final double[] probabilities) {
		Object[] nobjects = new Object[n];

		for (int i = 0; i < n; i++) {
			nobjects[i] = makeObjectList(objects, probabilities);
		}

		return nobjects;
	}

	/**
	 * Each object is included independently with its own probability, so a subset may be empty or
	 * hold every object. probabilities needs an entry for each object.
	 */
	private static ArrayList<Object> makeObjectList(final Object[] objects,
			final double[] probabilities) {
		ArrayList<Object> subset = new ArrayList<Object>(1);

		for (int i = 0; i < objects.length; i++) {
			if (uniform.nextDoubleFromTo(0, 1) <= probabilities[i]) {
				subset.add(objects[i]);
			}
		}

		return subset;
	}

	/**
	 * The mean and std given here replace the 0 and 1 used when the Normal was built.
	 */
	public static double nextDoubleNormal(final double mean, final double std) {
		return normalDistribution.nextDouble(mean, std);
	}

	/**
	 * Provide a normally distributed random number that is not bigger than the border value.
	 */
	public static double nextDoubleNormalSmallerThen(final double mean, final double std, double borderValue) {
		// Out-of-range draws are discarded and redrawn, so on average 1/p draws are needed, where
		// p is the probability of the accepted range. With mean 0, std 1 and border 0 that is
		// about 2 draws. The loop has no limit, so the accepted range needs positive probability.
		double value = normalDistribution.nextDouble(mean, std);
		
		while (value > borderValue) {
			value = normalDistribution.nextDouble(mean, std);
		}
		return value;
	}

	/**
	 * Provide a normally distributed random number that is not smaller than the border value.
	 */
	public static double nextDoubleNormalBiggerThen(final double mean, final double std, double borderValue) {
		double value = normalDistribution.nextDouble(mean, std);
		
		while (value < borderValue) {
			value = normalDistribution.nextDouble(mean, std);
		}
		return value;
	}
	
	/**
	 * Provide a normally distributed random number within the interval [minValue, maxValue].
	 */
	public static double nextDoubleNormalInInterval(final double mean, final double std, double minValue, double maxValue) {
		// If minValue exceeds maxValue, no draw is accepted and the loop does not end.
		double value = normalDistribution.nextDouble(mean, std);
		
		while (value < minValue || value > maxValue) {
			value = normalDistribution.nextDouble(mean, std);
		}
		return value;
	}

	public static double nextDoubleLogNormal(final double mean, final double std) {
		// mean and std describe the logarithm of the result, so mean 0 gives a median of 1, and
		// results are never negative.
		return Math.exp(normalDistribution.nextDouble(mean, std));
	}

	/**
	 * Provide a log-normally distributed random number that is not bigger than the border value.
	 */
	public static double nextDoubleLogNormalSmallerThen(final double mean, final double std, double borderValue) {
		double value = nextDoubleLogNormal(mean, std);
		
		while (value > borderValue) {
			value = nextDoubleLogNormal(mean, std);
		}
		return value;
	}

	/**
	 * Provide a log-normally distributed random number that is not smaller than the border value.
	 */
	public static double nextDoubleLogNormalBiggerThen(final double mean, final double std, double borderValue) {
		// Because results are never negative, a border of 0 or below accepts the first draw.
		double value = nextDoubleLogNormal(mean, std);
		
		while (value < borderValue) {
			value = nextDoubleLogNormal(mean, std);
		}
		return value;
	}
	
	/**
	 * Provide a log-normally distributed random number within the interval [minValue, maxValue].
	 */
	public static double nextDoubleLogNormalInInterval(final double mean, final double std, double minValue, double maxValue) {
		double value = nextDoubleLogNormal(mean, std);
		
		while (value < minValue || value > maxValue) {
			value = nextDoubleLogNormal(mean, std);
		}
		return value;
	}

	public static void main(String[] args) {
		
		// Seeds from the current time, so each run of this entry point differs.
		randomEngine = new MersenneTwister(new Date());
		initialise();
		System.out.println();
	}
	
	/**
	 * Draws made directly on the returned engine advance the same sequence that every method here
	 * uses.
	 */
	public static MersenneTwister getRandomEngine() {
		return randomEngine;
	}
}

/*
 * Reads the runtime's total and free memory twice in a row, with nothing in between, and prints
 * both readings and the drop in free memory as "allocated".
 */
package nl.tudelft.pedestrians.collection;

public class MemoryTest
{
	public static void main(String[] args)
	{
		Runtime runtime = Runtime.getRuntime();
		long tm1= runtime.totalMemory();
		long fm1 = runtime.freeMemory();

		long tm2 = runtime.totalMemory();
		long fm2 = runtime.freeMemory();
		System.out.println("tm1 = "+tm1 +"  fm1 = "+fm1 );
		System.out.println("tm2 = "+tm2 +"  fm2 = "+fm2 );
		System.out.println("allocated = "+(fm1-fm2));
	}

}

package nl.tudelft.pedestrians.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of objects to and from files (the project's input files and its precomputed
 * data). A null object is written as such and read back as null.
 */
public class SerializationUtils {

	/**
	 * Reads the object in the file; a failure is reported on the console and gives null.
	 */
	public static Object deserializeObjectJava(String fileName) {
		try {
			return readObject(fileName);
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			System.err.println("The file: " + fileName + " could not be read: " + e);
			return null;
		}
	}

	/**
	 * Reads the object in the file; a failure gives null without a message.
	 */
	public static Object deserializeSilentlyObjectJava(String fileName) {
		try {
			return readObject(fileName);
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			return null;
		}
	}

	public static boolean serializeSilentlyObjectJava(Object object, String fileName) {
		return serializeSilentlyObjectJava(object, new File(fileName));
	}

	/**
	 * Writes the object to the file; returns false when it could not be written.
	 */
	public static boolean serializeSilentlyObjectJava(Object object, File file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(object);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private static Object readObject(String fileName) throws IOException, ClassNotFoundException {
		try (FileInputStream fileIn = new FileInputStream(fileName);
				ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn))) {
			return in.readObject();
		}
	}
}

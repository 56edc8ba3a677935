package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertEquals;

import java.io.File;

import nl.tudelft.pedestrians.ProgramTestCase;

import org.junit.Test;

/**
 * exitNomad ends the program: it closes its windows, which ends the event loop of main and of the calls that wait on it. It
 * leaves nothing to run afterwards, so it has a JVM of its own.
 */
public class NomadMainExitTest extends ProgramTestCase {

	@Test
	public void exitNomadClosesTheWindows() {
		startProgram();
		nomadMain.newProject(new File(folder.getRoot(), "corridor").getAbsolutePath());
		nomadMain.importNm6(new File("examples/corridor.nm6").getAbsolutePath());

		nomadMain.exitNomad();

		waitFor(() -> nomadMain.getInterfaceShell().isDisposed());
		assertEquals(0, nomadMain.getDisplay().getShells().length);
	}
}

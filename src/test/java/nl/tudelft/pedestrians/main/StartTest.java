package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The program's start: the main window opens, and closing it ends the program.
 */
public class StartTest {

	@Test
	public void mainOpensTheWindowAndClosingItEndsTheProgram() throws InterruptedException {
		boolean[] opened = { false };
		Display.getDefault().timerExec(3000, () -> {
			Shell shell = NomadMain.nomadMain.getInterfaceShell();
			opened[0] = shell.isVisible() && shell.getMenuBar().getItemCount() == 5;
			shell.close();
		});

		NomadMain.main(new String[0]);

		assertTrue(opened[0]);
		// the frame loop of the 3D view has ended too
		Thread.sleep(1000);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertFalse(thread.getName(), thread.getName().equals("Frame loop"));
	}
}

package nl.tudelft.pedestrians.gui;

import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

/**
 * class to show message boxes and print messages to console.
 */
public class NomadMessage {

   /**
    * SWT style bits passed unchanged to every MessageBox this object opens.
    */
   private int style;

   /**
    * constructor sets message box style.
    * 
    * @param messageStyle int: SWT message box style
    */
   public NomadMessage(int messageStyle) {
      style = messageStyle;
   }

   /**
    * Open a message box with the correct style and with a message which has to
    * be shown to the user.
    * 
    * @param message String: message to be shown in the message box
    * @return int: index of the button which has been pushed by the user
    *         (see @org.eclipse.swt.widgets.MessageBox class)
    */
   
   public int open(String message) {
      // In silent runs no box opens and SWT.OK is returned, as if the user confirmed.
      int result = SWT.OK;

      // prompt message in the console
      System.out.println(message);

      // open message box, if it is not a silent running
      if (!NomadModel.isSilent) {
         // disable gui interactivity
         Interface.getInterfaceGui().disableInteractivity();
         // prompt message in a MessageBox
         MessageBox box = new MessageBox(Interface.getInterfaceGui().getInterfaceShell(),
               style);
         // box.open blocks until the user closes the box. The interface is disabled around it so
         // the main window takes no input meanwhile.
         box.setMessage(message);
         result = box.open();
         // enable interface interactivity
         Interface.getInterfaceGui().enableInteractivity();
      }
      // The message reaches the console twice, once before and once after the box.
      System.out.println("\n" + message + "\n");
      return result;
   }

   /**
    * prints text to the console.
    * 
    * @param text string : text to print
    */
   
   public static void printlnSilently(String text) {
      System.out.println("\n" + text + "\n");
   }

   /**
    * prints text to the console.
    * @param text string : text to print
    */
   
   public static void printlnSilentlyRun(String text) {
      MessagePrintRunnable messageRunnable = new MessagePrintRunnable("\n" + text + "\n");
      // syncExec prints on the UI thread and blocks the caller until done. This keeps console
      // output in step with the GUI thread.
      Interface.getInterfaceGui().getDisplay().syncExec(messageRunnable);
   }

   /**
    * prints "Alert" and the text to the console.
    * 
    * @param text string: text
    */
   
   public static void alertSilentlyRun(String text) {
      MessagePrintRunnable messageRunnable = new MessagePrintRunnable("\n****ALERT****: " + text + "\n");
      Interface.getInterfaceGui().getDisplay().syncExec(messageRunnable);
   }
}

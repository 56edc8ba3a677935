package nl.tudelft.pedestrians.gui;

/**
 * class to run the printing synchronized, the messaging parameter gets printed
 * using system.out.println
 */
public class MessagePrintRunnable implements Runnable {

   String text;

   /**
    * creates runnable object, the parameter shows the messaging parameter
    * 
    * @param messaging string : text
    */
   public MessagePrintRunnable(String messaging) {
      text = messaging;
   }

   @Override
   public void run() {
      // The text gets a blank line on each side. The NomadMessage helpers pass it already padded,
      // so it prints with two on each side.
      System.out.println("\n" + text + "\n");
   }
}

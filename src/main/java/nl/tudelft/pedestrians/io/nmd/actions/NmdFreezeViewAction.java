/*
 * Runnable that sets or clears the GUI's freeze view toggle and fires an SWT Selection event so
 * its listeners react.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class NmdFreezeViewAction implements Runnable {

		boolean freeze=true;
	
	   public NmdFreezeViewAction(Boolean freezeFlag){
		   super();
		   // A null flag keeps the default of true, so the action freezes the view.
		   if(freezeFlag!=null)this.freeze=freezeFlag;
	   }

		@Override
		public void run() {
			if(freeze) {
				// The selection is changed only when it differs, so an already matching toggle is
				// left as it is.
				if(!Interface.getInterfaceGui().getFreezeView().getSelection()){
					Interface.getInterfaceGui().getFreezeView().setSelection(true);
				}
				// In the freeze case, listeners receive this event and then the one after the
				// branch, so two Selection events are fired; the unfreeze case fires one.
				Interface.getInterfaceGui().getFreezeView().notifyListeners(SWT.Selection,new Event());
			}else {
				if(Interface.getInterfaceGui().getFreezeView().getSelection()){
					Interface.getInterfaceGui().getFreezeView().setSelection(false);
				}
			}
			Interface.getInterfaceGui().getFreezeView().notifyListeners(SWT.Selection,new Event());
		}
}

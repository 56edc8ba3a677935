package nl.tudelft.pedestrians.gui;

import com.cloudgarden.resource.SWTResourceManager;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import nl.tudelft.pedestrians.parameters.NomadVersion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This about window shows information about this software.
 */
public class About extends org.eclipse.swt.widgets.Composite {

   /**
    * Static widget references shared by showAbout and its listeners: the toggle-button handlers
    * read infoText and unpress each other through these fields rather than through local
    * variables.
    */
   private static Composite backgroundComposite;
   private static Composite versionComposite;
   private static Composite separatorImage;
   private static StyledText infoText;
   private static Button implementedFeatures;
   private static Composite infoButtons;
   private static Composite separator;
   private static Button disclaimerButton;
   private static Composite InfoComposite;
   private static StyledText url;
   private static Label delftText;
   private static Label versionText;
   private static Label applicationName;
   private static Composite versionNumberComposite;
   private static Composite imageContainer;
   /**
    * True only while the mouse pointer is inside the url widget; the mouse-track listener sets and
    * clears it, and the double-click handler checks it before opening the browser.
    */
   private static boolean isNavigate = false;

   /**
    * Opens the about window inside a new Shell on the given display.
    * 
    * @param display display to open the window on
    */

   public static void showAbout(Display display) {
      // The constructor has already given the composite a FormLayout, which the next lines replace
      // with a FillLayout so the single backgroundComposite fills the whole about area.
      Shell shell = new Shell(display);
      About about = new About(shell, SWT.NULL);

      FillLayout abouttxtLayout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
      about.setLayout(abouttxtLayout);

      backgroundComposite = new Composite(about, SWT.NULL);
      // A default GridLayout has one column, so the header, separator and info area below stack
      // vertically in the order they are created.
      GridLayout backgroundCompositeLayout = new GridLayout();
      backgroundCompositeLayout.makeColumnsEqualWidth = false;
      backgroundComposite.setLayout(backgroundCompositeLayout);
      backgroundComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));

      versionComposite = new Composite(backgroundComposite, SWT.NULL);
      GridLayout versionCompositeLayout = new GridLayout();
      // Three columns hold, in creation order, the logo, the empty spacer and the column of text
      // lines.
      versionCompositeLayout.numColumns = 3;
      versionCompositeLayout.marginHeight = 0;
      versionCompositeLayout.marginWidth = 0;
      versionCompositeLayout.verticalSpacing = 0;
      GridData versionCompositeData = new GridData();
      versionCompositeData.horizontalAlignment = GridData.FILL;
      versionCompositeData.grabExcessHorizontalSpace = true;
      versionCompositeData.verticalAlignment = GridData.BEGINNING;
      // Fixes the header band at 100 pixels high, which leaves room for the 70-pixel logo and
      // spacer aligned to its top.
      versionCompositeData.heightHint = 100;
      versionComposite.setLayoutData(versionCompositeData);
      versionComposite.setLayout(versionCompositeLayout);
      versionComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));

      GridData tuImageData = new GridData();
      tuImageData.verticalAlignment = GridData.BEGINNING;
      tuImageData.grabExcessVerticalSpace = true;
      // The logo is drawn as a background image with no child widgets, so these 70 by 70 hints
      // alone decide how much of it is visible.
      tuImageData.widthHint = 70;
      tuImageData.heightHint = 70;
      imageContainer = new Composite(versionComposite, SWT.NULL);
      FillLayout imageContainerLayout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
      imageContainer.setLayout(imageContainerLayout);
      imageContainer.setLayoutData(tuImageData);
      imageContainer.setBackgroundImage(SWTResourceManager.getImage("images/TU_logo.gif"));

      separatorImage = new Composite(versionComposite, SWT.NULL);
      FillLayout separatorImageLayout = new FillLayout(org.eclipse.swt.SWT.HORIZONTAL);
      GridData separatorImageData = new GridData();
      separatorImageData.verticalAlignment = GridData.BEGINNING;
      // An empty white column 10 pixels wide that only puts space between the logo and the text.
      separatorImageData.widthHint = 10;
      separatorImageData.heightHint = 70;
      separatorImage.setLayoutData(separatorImageData);
      separatorImage.setLayout(separatorImageLayout);
      separatorImage.setBackground(SWTResourceManager.getColor(255, 255, 255));

      GridData versionNumberCompositeData = new GridData();
      versionNumberComposite = new Composite(versionComposite, SWT.NULL);
      GridLayout versionNumberCompositeLayout = new GridLayout();
      versionNumberCompositeLayout.makeColumnsEqualWidth = true;
      versionNumberCompositeLayout.marginWidth = 0;
      versionNumberCompositeLayout.marginHeight = 0;
      versionNumberComposite.setLayout(versionNumberCompositeLayout);
      versionNumberComposite.setLayoutData(versionNumberCompositeData);
      versionNumberComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));

      applicationName = new Label(versionNumberComposite, SWT.NULL);
      applicationName.setText("NOMAD Pedestrian Micro-Simulation Application");
      GridData simulationTextData = new GridData();
      // The 294-pixel width hint on the name label sets the width of the whole text column.
      simulationTextData.widthHint = 294;
      simulationTextData.heightHint = 20;
      applicationName.setLayoutData(simulationTextData);
      applicationName.setBackground(SWTResourceManager.getColor(255, 255, 255));

      versionText = new Label(versionNumberComposite, SWT.NULL);
      // Read from NomadVersion each time the window opens; " BETA" is always appended after the
      // version number.
      versionText.setText(
            "Version: " + NomadVersion.getVERSION() + " BETA   Distribution: " + NomadVersion.getDISTRIBUTION());
      versionText.setBackground(SWTResourceManager.getColor(255, 255, 255));

      delftText = new Label(versionNumberComposite, SWT.NULL);
      delftText.setText("(c) Copyright Sample Institute.  All rights reserved.");
      delftText.setBackground(SWTResourceManager.getColor(255, 255, 255));

      // A non-editable StyledText with a hand cursor, styled to look like a link; the two
      // listeners below make it act as one.
      url = new StyledText(versionNumberComposite, SWT.NULL);
      url.setText("http://www.pedestrians.example");
      url.setBackground(SWTResourceManager.getColor(255, 255, 255));
      url.setEditable(false);
      url.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
      // Keeps isNavigate in step with the pointer entering and leaving the link; hovering does
      // nothing.
      url.addMouseTrackListener(new MouseTrackAdapter() {
         @Override
         public void mouseEnter(MouseEvent e) {
            isNavigate = true;
         }

         @Override
         public void mouseExit(MouseEvent e) {
            isNavigate = false;
         }

         @Override
         public void mouseHover(MouseEvent e) {

         }
      });
      // Only a double click inside the link opens the address in the system browser through AWT
      // Desktop; a single click does nothing. I/O and URI errors are printed, and the about window
      // stays open.
      url.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseDoubleClick(MouseEvent e) {
            if (isNavigate) {
               try {
                  java.awt.Desktop.getDesktop().browse(new java.net.URI("http://www.pedestrians.example"));
               } catch (IOException e1) {
                  e1.printStackTrace();
               } catch (URISyntaxException e1) {
                  e1.printStackTrace();
               }
            }
         }
      });

      // A black bar spanning the full width; it has no children, so its thickness comes only from
      // its GridLayout margins.
      separator = new Composite(backgroundComposite, SWT.NULL);
      GridLayout separatorLayout = new GridLayout();
      GridData separatorData = new GridData();
      separatorData.grabExcessHorizontalSpace = true;
      separatorData.horizontalAlignment = GridData.FILL;
      separatorData.verticalAlignment = GridData.BEGINNING;
      separator.setLayoutData(separatorData);
      separator.setLayout(separatorLayout);
      separator.setBackground(SWTResourceManager.getColor(0, 0, 0));

      InfoComposite = new Composite(backgroundComposite, SWT.NULL);
      GridLayout InfoCompositeLayout = new GridLayout();
      // Two columns: the button stack on the left and infoText on the right, 24 pixels apart.
      InfoCompositeLayout.numColumns = 2;
      InfoCompositeLayout.horizontalSpacing = 24;
      GridData InfoCompositeData = new GridData();
      InfoCompositeData.horizontalAlignment = GridData.FILL;
      InfoCompositeData.verticalAlignment = GridData.FILL;
      InfoCompositeData.grabExcessVerticalSpace = true;
      InfoComposite.setLayoutData(InfoCompositeData);
      InfoComposite.setLayout(InfoCompositeLayout);
      InfoComposite.setBackground(SWTResourceManager.getColor(255, 255, 255));

      infoButtons = new Composite(InfoComposite, SWT.NULL);
      GridLayout infoCompositeLayout = new GridLayout();
      // One column, so the two toggle buttons sit one above the other.
      infoCompositeLayout.makeColumnsEqualWidth = true;
      GridData infoButtonsData = new GridData();
      infoButtonsData.verticalAlignment = GridData.FILL;
      infoButtons.setLayoutData(infoButtonsData);
      infoButtons.setLayout(infoCompositeLayout);
      infoButtons.setBackground(SWTResourceManager.getColor(255, 255, 255));

      implementedFeatures = new Button(infoButtons, SWT.TOGGLE | SWT.CENTER);
      implementedFeatures.setText("features");
      // The layout sets the bounds, so the GridData hints below repeat the same 58 by 23 size to
      // make it take effect.
      implementedFeatures.setSize(58, 23);
      GridData implementedFeaturesData = new GridData();
      implementedFeaturesData.widthHint = 58;
      implementedFeaturesData.heightHint = 23;
      implementedFeaturesData.grabExcessHorizontalSpace = true;
      implementedFeatures.setLayoutData(implementedFeaturesData);
      implementedFeatures.setToolTipText("show the input elements that are installed in this version");
      implementedFeatures.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // getSelection reports the state after the click. When pressed, the text area shows
            // the Nm6 and Nmd input lists separated by blank lines, and the disclaimer button is
            // unpressed so that only one button stays down. A programmatic setSelection does not
            // fire the other button's listener, so the text area stays visible.
            if (implementedFeatures.getSelection()) {
               String features = "Nm6 elements:\n\n" + NomadVersion.getNM6_PARAMETERS_INPUT() + "\n\n\n"
                     + "Nmd elements:\n\n" + NomadVersion.getNMD_PARAMETERS_INPUT();
               infoText.setText(features);
               infoText.setVisible(true);
               disclaimerButton.setSelection(false);
            } else {
               // Unpressing only hides the text area; its content stays until the other button
               // replaces it.
               infoText.setVisible(false);
            }
         }
      });

      disclaimerButton = new Button(infoButtons, SWT.TOGGLE | SWT.CENTER);
      GridData disclaimerButtonData = new GridData();
      disclaimerButtonData.grabExcessHorizontalSpace = true;
      disclaimerButton.setLayoutData(disclaimerButtonData);
      disclaimerButton.setText("disclaimer");
      disclaimerButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            // Mirrors the features handler: it shows the disclaimer text and unpresses the
            // features button.
            if (disclaimerButton.getSelection()) {
               infoText.setText(NomadVersion.getDISCLAIMER());
               infoText.setVisible(true);
               implementedFeatures.setSelection(false);
            } else {
               infoText.setVisible(false);
            }
         }
      });

      // Created after infoButtons, so it lands in the second column of InfoComposite. WRAP breaks
      // long lines, and it stays hidden until a toggle button is pressed.
      infoText = new StyledText(InfoComposite, SWT.WRAP | SWT.MULTI);
      infoText.setText("");
      infoText.setLineSpacing(3);
      GridData infoTextData = new GridData();
      infoTextData.verticalAlignment = GridData.FILL;
      infoTextData.grabExcessVerticalSpace = true;
      infoTextData.grabExcessHorizontalSpace = true;
      infoTextData.horizontalAlignment = GridData.FILL;
      infoText.setLayoutData(infoTextData);
      infoText.setVisible(false);

      // Read before any pack or layout. A freshly created composite reports 0 by 0, which selects
      // the first branch below.
      Point size = about.getSize();
      shell.setLayout(new FillLayout());
      shell.setText("About Nomad");
      shell.setImage(SWTResourceManager.getImage("images/logo6.png"));
      shell.layout();
      // In this branch the pack is followed by a fixed 600 by 500 shell size. The dispose listener
      // is registered only here, and it re-enables the main interface's interactivity when the
      // about shell is closed.
      if (size.x == 0 && size.y == 0) {
         about.pack();
         shell.pack();
         shell.setSize(600, 500);
         shell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
               Interface.getInterfaceGui().enableInteractivity();
            }
         });

      } else {
         // computeTrim enlarges the composite's size by the shell's borders and title bar, so a
         // 400 by 300 composite gets a shell that much larger on each side.
         Rectangle shellBounds = shell.computeTrim(0, 0, size.x, size.y);
         shell.setSize(shellBounds.width, shellBounds.height);
      }
      // open returns at once; the caller's display event loop drives the window afterwards.
      shell.open();
   }

   /**
    * Creates the about composite.
    * 
    * @param parent composite
    * @param style int
    */
   public About(org.eclipse.swt.widgets.Composite parent, int style) {
      super(parent, style);
      // Records this widget as a user of SWTResourceManager's shared colours, images and cursors,
      // which showAbout fetches from it.
      SWTResourceManager.registerResourceUser(this);
      initGUI();
   }

   /**
    * Initializes the GUI.
    */
   private void initGUI() {
      try {
         // showAbout replaces this FormLayout with a FillLayout. Any exception here is printed and
         // swallowed, so construction still completes.
         this.setLayout(new FormLayout());
         this.layout();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}

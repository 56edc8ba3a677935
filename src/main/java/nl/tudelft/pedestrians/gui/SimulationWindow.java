/*
 * Builds and runs the simulation window: a top strip of controls (a freeze toggle and run
 * commands, a value slider with a text box, slider-mode and view toolbars, and sizing buttons)
 * sits above a white area that shows the pedestrian count, the simulation time and the 3D view
 * canvas. The run, step, pause, stop and export buttons forward to the main interface returned by
 * Interface.getInterfaceGui(), while the view buttons call static methods of
 * NomadGraphics3dManager. One Scale serves four modes (frame rate and X, Y, Z rotation). The
 * active mode's ToolItem is stored as the slider's data, and each mode item's data holds that
 * mode's last value, which lets setSliderValue compute rotation deltas. freezeView and
 * unFreezeView keep this window's freeze toggle and the main menu's freeze item in step. start
 * creates the shell and assigns it before calling addListeners, which dereferences it, and
 * sliderSetUp (called by initialise) must run before the slider is used.
 */
package nl.tudelft.pedestrians.gui;

import com.cloudgarden.resource.SWTResourceManager;

import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SimulationWindow extends Composite {
	/**
	 * Assigned by start after construction; it is null for a window built only through the
	 * constructor, which is why setVisible checks it.
	 */
	public Shell shell;
	private ToolBar commands;
	private Composite runComposite;
	protected ToolBar sizingControls;
	protected Button freezeView;
	private Composite controlsComposite;
	private ToolItem spacer;
	protected ToolItem rotateX;
	protected ToolItem rotateY;
	protected ToolItem rotateZ;
	private Text sliderUnits;
	private Composite sliderText;
	private ToolItem hide;
	private ToolItem maximise;
	private ToolItem minimise;
	protected Canvas viewCanvas;
	public NomadGraphics3dManager graphicEngine;
	public boolean updateSimulation=true;
	/**
	 * Set by start; because it is static, it holds the display of the most recently started
	 * window.
	 */
	public static Display display;
	private Text sliderValue;
	private Composite sliderControls;
	protected ToolItem frameRate;
	private ToolBar sliderButtons;
	private Composite simulationViewComposite;
	private ToolItem exportImage;
	private ToolItem exportSeparator;
	private Text simTimeData;
	private Text simTime;
	private Composite simTimeComposite;
	private Scale slider;
	private Composite amountComposite;
	private Text pedAmountData;
	private Composite simInfoComposite;
	private Text pedAmount;
	private ToolItem mouseSeparator;
	private ToolItem sliderSeparator;
	private ToolItem zoomOut;
	private ToolItem zoomIn;
	private ToolItem pan;
	private ToolItem resetView;
	private ToolBar mouseButtons;
	private Composite viewButtons;
	Composite simulationViewParent;
	protected ToolItem stop;
	protected ToolItem pause;
	private ToolItem separator;
	protected ToolItem run;
	protected ToolItem runOneStep;
	private NomadModel model;
	/**
	 * Set by every modification of the slider text box and cleared once Enter has applied the
	 * text; see sliderValueKeyReleased.
	 */
	private boolean sliderValueChanged;
	/**
	 * Gates both canvas mouse handlers; while it is false, presses and releases on the view
	 * neither start nor finish a pan.
	 */
	protected  boolean allowUserCanvasInteractions=true;
	protected boolean panView;
	/**
	 * Canvas x and y of the press that started a pan, read back on release to measure the drag.
	 */
	protected int[] firstMouseClick=new int[2];
	/**
	 * True between a qualifying left press and its release; while it is set, further presses do
	 * not restart the pan.
	 */
	protected boolean mouseClick;
	

	//Creates the window in its own titled, resizeable shell.
	public static SimulationWindow start(Display display){
		// The style has no SWT.MIN, SWT.MAX or SWT.CLOSE, so the toolbar items built in
		// initialiseSimulationWindow are this window's controls for minimising, maximising and
		// hiding.
		final Shell shell = new Shell(display, SWT.TITLE | SWT.RESIZE);
		shell.setText(" NomadJ - Simulation Window");
		shell.setImage(SWTResourceManager.getImage("images/logo6.png"));
		FillLayout mainFillLayout=new FillLayout();
		shell.setLayout(mainFillLayout);
		shell.setSize(570,480);
		SimulationWindow thisWindow=new SimulationWindow(shell,SWT.NONE);
		// The shell and the static display must be set before addListeners, which registers on the
		// shell.
		thisWindow.shell=shell;
		SimulationWindow.display=display;
		thisWindow.addListeners();
		return thisWindow;
	}
	
	public SimulationWindow(Shell parent, int style) {
		super(parent, style);
		// Registers this widget as a user of SWTResourceManager's shared images, colours and
		// cursors, then builds every child widget; it sets no shell and adds no shell listeners.
		SWTResourceManager.registerResourceUser(this);
		initialiseSimulationWindow();
	}
	
	/**
	 * Lays out two rows in a one-column grid: a four-column controls strip (run, slider, view
	 * buttons and sizing buttons, in creation order) and the white simulation area, which grabs
	 * all remaining space.
	 */
	private void initialiseSimulationWindow() {
		
		//Main layout
		GridLayout thisLayout = new GridLayout();
		thisLayout.makeColumnsEqualWidth = true;
		thisLayout.horizontalSpacing=0;
		setLayout(thisLayout);
		
		//Controls composite
		
			//main composite to hold all controls
			controlsComposite = new Composite(this, SWT.NONE);
			GridLayout controlsCompositeLayout = new GridLayout();
			controlsCompositeLayout.numColumns = 4;
			controlsCompositeLayout.horizontalSpacing=0;
			controlsCompositeLayout.verticalSpacing=0;
			controlsCompositeLayout.marginWidth=0;
			controlsCompositeLayout.marginHeight=0;
			GridData controlsCompositeData=new GridData();
			controlsCompositeData.grabExcessHorizontalSpace=true;
			controlsComposite.setLayoutData(controlsCompositeData);
			controlsCompositeData.horizontalAlignment=GridData.FILL;
			controlsComposite.setLayout(controlsCompositeLayout);
			
			//Run
				//simulation run composite
				runComposite = new Composite(controlsComposite, SWT.NONE);
				GridLayout runLayout = new GridLayout();
				runLayout.makeColumnsEqualWidth = true;
				runLayout.marginWidth=0;
				runLayout.marginHeight=0;
				GridData runData=new GridData();
				runData.verticalAlignment=GridData.FILL;
				runComposite.setLayoutData(runData);
				runComposite.setLayout(runLayout);
								
	
					//freeze view button
					freezeView = new Button(runComposite, SWT.TOGGLE | SWT.CENTER);
					GridData freezeViewData = new GridData();
					freezeViewData.verticalAlignment = GridData.BEGINNING;
					freezeViewData.grabExcessHorizontalSpace=true;
					freezeViewData.widthHint=68;
					freezeViewData.heightHint=23;
					freezeViewData.horizontalAlignment=GridData.CENTER;
					freezeView.setLayoutData(freezeViewData);	
					freezeView.setText("freeze view");
					freezeView.setSize(68,23);
					freezeView.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){
							if (freezeView.getSelection()){freezeView();}
							else{unFreezeView();}
						}	
					});

		
					//simulation run buttons toolbar
					GridData commandsToolbarData = new GridData();
					commandsToolbarData.verticalAlignment = GridData.END;
					commandsToolbarData.grabExcessVerticalSpace = true;
					commandsToolbarData.grabExcessHorizontalSpace=true;
					commands = new ToolBar(runComposite, SWT.NONE);
					commands.setLayoutData(commandsToolbarData);
					
				 
						//run once toolbar item
						runOneStep = new ToolItem(commands, SWT.PUSH);
						runOneStep.setToolTipText("run one step");
						runOneStep.setWidth(19);
						runOneStep.setImage(SWTResourceManager.getImage("images/runOnceBlack.png"));
						runOneStep.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								Interface.getInterfaceGui().runOneStepActions();}
						});
						
						//run toolbar item
						run = new ToolItem(commands, SWT.CHECK);
						run.setToolTipText("run");
						run.setImage(SWTResourceManager.getImage("images/runBlack.png"));
						run.setWidth(19);
						run.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								setRunSelected(true);
							}
						});
						
						//pause/run separator
						separator  = new ToolItem(commands, SWT.SEPARATOR);
						separator.setWidth(4);
						
						//pause toolbar item
						pause = new ToolItem(commands, SWT.NONE);
						pause.setToolTipText("pause");
						pause.setWidth(19);
						pause.setImage(SWTResourceManager.getImage("images/pauseBlack.png"));
						pause.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								Interface.getInterfaceGui().pauseActions();}
						});
						
						//stop toolbar item
						stop = new ToolItem(commands, SWT.NONE);
						stop.setToolTipText("stop");
						stop.setWidth(19);
						stop.setImage(SWTResourceManager.getImage("images/stopBlack.png"));
						stop.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								Interface.getInterfaceGui().stopActions();}
						});
				
			//slider controls
				//slider controls composite
				sliderControls = new Composite(controlsComposite, SWT.NONE);
				GridLayout sliderControlsLayout = new GridLayout();
				sliderControlsLayout.numColumns = 2;
				sliderControlsLayout.marginLeft=7;
				sliderControlsLayout.marginHeight=0;
				sliderControlsLayout.marginWidth=0;
				GridData sliderControlsData=new GridData();
				sliderControls.setLayoutData(sliderControlsData);
				sliderControlsData.minimumWidth=200;
				sliderControlsData.verticalAlignment=GridData.BEGINNING;
				sliderControls.setLayout(sliderControlsLayout);
						
					//slider text composite
					sliderText = new Composite(sliderControls, SWT.NONE);
					GridLayout sliderTextLayout = new GridLayout();
					sliderTextLayout.makeColumnsEqualWidth = true;
					sliderTextLayout.marginHeight=0;
					sliderTextLayout.marginLeft=7;
					sliderTextLayout.horizontalSpacing=0;
					sliderTextLayout.marginWidth=0;
					GridData sliderTextData=new GridData();
					sliderTextData.verticalAlignment=GridData.FILL;
					sliderText.setLayoutData(sliderTextData);
					sliderText.setLayout(sliderTextLayout);
						
						//slider data units
						sliderUnits = new Text(sliderText, SWT.NONE);
						GridData sliderUnitsData = new GridData();
						sliderUnitsData.horizontalAlignment=GridData.CENTER;
						sliderUnitsData.verticalAlignment=GridData.BEGINNING;
						sliderUnitsData.widthHint=42;
						sliderUnitsData.heightHint=13;
						sliderUnits.setLayoutData(sliderUnitsData);
						sliderUnits.setBackground(SWTResourceManager.getColor(212, 208, 200));
						
							
						//slider data values
						GridData sliderValueData = new GridData();
						sliderValueData.verticalAlignment=GridData.END;
						sliderValueData.horizontalAlignment=GridData.CENTER;
						sliderValueData.widthHint=28;
						sliderValueData.heightHint=13;
						// Typing in the box only marks it as changed; the value is applied when
						// Enter is released, in sliderValueKeyReleased.
						sliderValue = new Text(sliderText, SWT.BORDER | SWT.SINGLE);
						sliderValue.setLayoutData(sliderValueData);
						sliderValue.addKeyListener(new KeyAdapter(){
							public void keyReleased(KeyEvent e){
								sliderValueKeyReleased(e);
							}
						});
						sliderValue.addModifyListener(new ModifyListener(){
							public void modifyText(ModifyEvent e){
								sliderValueModifyText(e);
							}
						});
						// Four characters fit the longest numbers the modes show, such as 999 or
						// 360, and the words max and min.
						sliderValue.setTextLimit(4);
							
					//slider
					slider = new Scale(sliderControls, SWT.NONE);
					GridData sliderData=new GridData();
					sliderData.grabExcessVerticalSpace=true;
					sliderData.minimumWidth=100;
					slider.setLayoutData(sliderData);
					// Slider moves go through setSliderValue, which expects sliderSetUp to have
					// stored a mode item as the slider's data.
					slider.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent event){
							sliderWidgetSelected(event);
						}
					});
			
			//view buttons
				//view buttons composite
				viewButtons = new Composite(controlsComposite, SWT.NONE);
				GridLayout viewButtonsLayout = new GridLayout();
				viewButtonsLayout.makeColumnsEqualWidth = true;
				viewButtonsLayout.marginHeight = 0;
				viewButtonsLayout.marginWidth=0;
				viewButtonsLayout.marginLeft=7;
				GridData viewButtonsData = new GridData();
				viewButtonsData.verticalAlignment = GridData.FILL;
				viewButtonsData.widthHint=158;
				viewButtons.setLayoutData(viewButtonsData);

				viewButtons.setLayout(viewButtonsLayout);

					//slider buttons toolbar item
					GridData sliderButtonsData=new GridData();
					sliderButtonsData.verticalAlignment=GridData.BEGINNING;
					sliderButtons = new ToolBar(viewButtons, SWT.NONE);
					sliderButtons.setLayoutData(sliderButtonsData);
		
						//frame rate toolbar item
						frameRate = new ToolItem(sliderButtons, SWT.CHECK);
						frameRate.setText("fps");
						frameRate.setToolTipText("frame rate");
						frameRate.setSelection(true);
						frameRate.setData(100);
						frameRate.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								sliderSetUp(frameRate);
							}
						});
						
						//slider separator
						sliderSeparator = new ToolItem(sliderButtons, SWT.SEPARATOR);
						sliderSeparator.setWidth(4);
			
		 	
						//x rotation toolbar item
						rotateX = new ToolItem(sliderButtons, SWT.CHECK);
						rotateX.setText("X");		
						rotateX.setToolTipText("rotation around the X axis");
						rotateX.setData(0);
						rotateX.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								sliderSetUp(rotateX);
							}
						});
						
						//y rotation toolbar item
						rotateY = new ToolItem(sliderButtons, SWT.CHECK);
						rotateY.setText("Y");		
						rotateY.setToolTipText("rotation around the Y axis");
						rotateY.setData(0);
						rotateY.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								sliderSetUp(rotateY);
							}
						});
						
						//z rotation toolbar item
						rotateZ = new ToolItem(sliderButtons, SWT.CHECK);
						rotateZ.setText("Z");		
						rotateZ.setToolTipText("rotation around the Z axis");
						rotateZ.setData(0);
						rotateZ.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								sliderSetUp(rotateZ);
							}
						});
						
					//mouse buttons
					GridData mouseButtonsData=new GridData();
					mouseButtonsData.verticalAlignment=GridData.END;
					mouseButtons = new ToolBar(viewButtons, SWT.NONE);
					mouseButtons.setLayoutData(mouseButtonsData);
					mouseButtonsData.grabExcessVerticalSpace=true;
					mouseButtonsData.grabExcessHorizontalSpace=true;
						//reset view toolbar item
						resetView = new ToolItem(mouseButtons, SWT.PUSH);
						resetView.setToolTipText("reset the view");
						resetView.setImage(SWTResourceManager.getImage("images/reset.png"));
						resetView.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								NomadGraphics3dManager.resetView();
								}
						});
		
						//mouse separator
						mouseSeparator  = new ToolItem(mouseButtons, SWT.SEPARATOR);
						mouseSeparator.setWidth(4);
						
						//pan toolbar item
						pan = new ToolItem(mouseButtons, SWT.CHECK);
						pan.setImage(SWTResourceManager.getImage("images/pan.png"));
						pan.setToolTipText("pan the view");
						
						//zoom in toolbar item
						zoomIn = new ToolItem(mouseButtons, SWT.NONE);
						zoomIn.setToolTipText("zoom in");
						zoomIn.setImage(SWTResourceManager.getImage("images/zoomIn.png"));
						// Zoom in and zoom out call the same static method, with 0.8 and 1.2
						// respectively.
						zoomIn.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								NomadGraphics3dManager.Zoom(0.8f);
								}
						});	
								
						//zoom out toolbar item
						zoomOut = new ToolItem(mouseButtons, SWT.NONE);
						zoomOut.setToolTipText("zoom out");
						zoomOut.setWidth(19);
						zoomOut.setImage(SWTResourceManager.getImage("images/zoomOut.png"));
						zoomOut.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								NomadGraphics3dManager.Zoom(1.2f);
								}
						});
						
						//export separator
						exportSeparator = new ToolItem(mouseButtons, SWT.SEPARATOR);
						exportSeparator.setSelection(true);
						
						//export image toolbar item
						exportImage = new ToolItem(mouseButtons, SWT.PUSH);
						exportImage.setImage(SWTResourceManager.getImage("images/exportImage.png"));
						exportImage.setToolTipText("export the current simulation view");
						// Minimises the main interface's shell, then sends a synthetic Selection
						// event to its export-current-view item, so that item's own listener
						// performs the export.
						exportImage.addSelectionListener(new SelectionAdapter(){
							public void widgetSelected(SelectionEvent e){
								Interface.getInterfaceGui().getShell().setMinimized(true);
								Interface.getInterfaceGui().getExportCurrentView().notifyListeners(SWT.Selection, new Event());
							}
						});
				
			
			//sizing controls toolbar
			sizingControls = new ToolBar(controlsComposite, SWT.RIGHT);
			GridData sizingControlsData=new GridData();
			sizingControlsData.horizontalAlignment=GridData.END;
			sizingControlsData.verticalAlignment=GridData.BEGINNING;
			sizingControlsData.grabExcessHorizontalSpace=true;
			sizingControls.setLayoutData(sizingControlsData);
			sizingControls.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_ARROW));
			
				//minimize toolbar item
				minimise = new ToolItem(sizingControls, SWT.NONE);
				minimise.setImage(SWTResourceManager.getImage("images/minimize.gif"));
				minimise.setWidth(13);
				minimise.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						minimiseWidgetSelected(e);
					}
				});
						
				//maximise toolbar item
				maximise = new ToolItem(sizingControls, SWT.NONE);
				maximise.setImage(SWTResourceManager.getImage("images/maximize.gif"));
				maximise.setWidth(13);
				maximise.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						maximiseWidgetSelected(e);
					}
				});
				
				//spacer
				spacer = new ToolItem(sizingControls, SWT.SEPARATOR);
				spacer.setWidth(2);
	
				//hide toolbar item
				hide = new ToolItem(sizingControls, SWT.NONE);
				hide.setImage(SWTResourceManager.getImage("images/close.gif"));
				hide.setWidth(13);
				hide.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						hideWidgetSelected(e);
					}
				});
			
		//simulation view composite
		simulationViewParent = new Composite(this, SWT.NONE);
		GridLayout thisLayout2 = new GridLayout();
		thisLayout2.makeColumnsEqualWidth = true;
		thisLayout2.verticalSpacing=0;
		thisLayout2.marginWidth=0;
		thisLayout2.marginHeight=0;
		simulationViewParent.setLayout(thisLayout2);
		GridData simulationViewParentData=new GridData();
		simulationViewParentData.verticalAlignment=GridData.FILL;
		simulationViewParentData.horizontalAlignment=GridData.FILL;
		simulationViewParentData.grabExcessHorizontalSpace=true;
		simulationViewParentData.grabExcessVerticalSpace=true;
		simulationViewParent.setLayoutData(simulationViewParentData);
		simulationViewParent.setBackground(SWTResourceManager.getColor(255,255,255));
		
				// White info row; the pedestrian count and simulation time pairs each take a half,
				// since the grid's columns are equal width.
				amountComposite = new Composite(simulationViewParent, SWT.NONE);
				GridLayout amountCompositeLayout = new GridLayout();
				amountCompositeLayout.makeColumnsEqualWidth = true;
				amountCompositeLayout.marginHeight=0;
				amountCompositeLayout.verticalSpacing=0;
				amountCompositeLayout.marginWidth=0;
				amountComposite.setLayout(amountCompositeLayout);
				GridData amountCompositeData=new GridData();
				amountCompositeData.grabExcessHorizontalSpace=true;
				amountCompositeData.horizontalAlignment=GridData.FILL;
				amountComposite.setLayoutData(amountCompositeData);
				amountComposite.setBackground(SWTResourceManager.getColor(255,255,255));  
						
					//pedestrian amount composite
					simInfoComposite = new Composite(amountComposite, SWT.NONE);
					GridLayout simInfoLayout = new GridLayout();
					simInfoLayout.numColumns = 2;
					simInfoLayout.marginHeight=0;
					simInfoLayout.marginWidth = 0;
					simInfoLayout.verticalSpacing=0;
					simInfoComposite.setLayout(simInfoLayout);
					GridData simInfoData=new GridData();
					simInfoComposite.setLayoutData(simInfoData);
					simInfoComposite.setBackground(SWTResourceManager.getColor(255,255,255));  

						//pedestrian number text 
						pedAmount = new Text(simInfoComposite, SWT.NONE);
						pedAmount.setText("Pedestrians in simulation: ");
						pedAmount.setBackground(null);
						
						//pedestrian number data
						pedAmountData = new Text(simInfoComposite, SWT.NONE);
						GridData pedAmountDataData = new GridData();
						pedAmountDataData.grabExcessHorizontalSpace=true;
						pedAmountDataData.widthHint=38;	
						pedAmountDataData.heightHint=13;
						pedAmountData.setLayoutData(pedAmountDataData);
						pedAmountData.setText("0");
						pedAmountData.setBackground(null);
						
					//simulation time composite
					simTimeComposite=new Composite(amountComposite, SWT.NONE);
					GridLayout simTimeLayout=new GridLayout();
					simTimeLayout.numColumns=2;
					simTimeLayout.marginWidth=0;
					simTimeLayout.verticalSpacing=0;
					simTimeLayout.marginHeight=0;
					simTimeComposite.setLayout(simTimeLayout);
					GridData simTimeCompositeData=new GridData();
					simTimeCompositeData.grabExcessHorizontalSpace=true;
					simTimeCompositeData.horizontalAlignment=GridData.FILL;
					simTimeComposite.setLayoutData(simTimeCompositeData);
					simTimeComposite.setBackground(SWTResourceManager.getColor(255,255,255));
					
						//simulation time text 
						simTime= new Text(simTimeComposite, SWT.NONE);
						simTime.setText("Simulation time: ");
						simTime.setBackground(null);
					
						//simulation time data
						simTimeData= new Text(simTimeComposite, SWT.NONE);
						simTimeData.setText("0");
						GridData simTimeDataData = new GridData();
						simTimeDataData.heightHint=13;
						simTimeDataData.grabExcessHorizontalSpace=true;
						simTimeDataData.horizontalAlignment=GridData.FILL;
						simTimeData.setLayoutData(simTimeDataData);
						simTimeData.setBackground(null);

				// Host composite passed to the graphics engine; the canvas taken from the engine
				// is laid out to fill it.
				simulationViewComposite = new Composite(simulationViewParent, SWT.NONE );
				GridLayout simulationViewLayout = new GridLayout();
				simulationViewLayout.makeColumnsEqualWidth = true;
				simulationViewLayout.verticalSpacing=0;
				simulationViewLayout.marginWidth=0;
				simulationViewLayout.marginHeight=0;
				simulationViewLayout.makeColumnsEqualWidth = true;
				GridData simulationViewData=new GridData();
				simulationViewData.verticalAlignment=GridData.FILL;
				simulationViewData.horizontalAlignment=GridData.FILL;
				simulationViewData.grabExcessHorizontalSpace=true;
				simulationViewData.grabExcessVerticalSpace=true;
				simulationViewComposite.setLayoutData(simulationViewData);
				simulationViewComposite.setLayout(simulationViewLayout);
				simulationViewComposite.setBackground(SWTResourceManager.getColor(255,255,255));

			// Creates the engine on simulationViewComposite for this window and registers it with
			// NomadMain; the canvas is read on the next line, once the engine exists.
			NomadMain.nomadMain.setGraphicEngine(NomadGraphics3dManager.getGraphicEngine(simulationViewComposite,this));

			viewCanvas=NomadGraphics3dManager.getCanvas();		
			FillLayout viewCanvasLayout=new FillLayout();
			viewCanvas.setLayout(viewCanvasLayout);

			GridData viewCanvasData=new GridData();
			viewCanvasData.verticalAlignment=GridData.FILL;
			viewCanvasData.horizontalAlignment=GridData.FILL;
			viewCanvasData.grabExcessHorizontalSpace=true;
			viewCanvasData.grabExcessVerticalSpace=true;
			viewCanvas.setLayoutData(viewCanvasData);
			
			
			
		
			//Add Listeners for mouse commands in canvas
			viewCanvas.addMouseListener(new MouseAdapter(){
				// Time of the previous press on the canvas; a left press less than 500 time units
				// after it, such as the second click of a double click, does not start a pan.
				int previousTime;
				public void mouseDown(MouseEvent e) {
					//Right mouse button 
					if (allowUserCanvasInteractions && e.button==3 && e.time-previousTime>500);
					
					//Pan
					if (allowUserCanvasInteractions && pan.getSelection()&& e.button==1 && e.time-previousTime>500 && !mouseClick){
						mouseClick=true;
						firstMouseClick[0]=e.x;
						firstMouseClick[1]=e.y;
					}
					// Updated on every press, whatever the button, so each press restarts the 500
					// window.
					previousTime=e.time;
				}
				
			});
			
			viewCanvas.addMouseListener(new MouseAdapter(){
				// Finishes a pan: the drag vector is scaled by 30% of the canvas's larger side and
				// sent as the camera's two pan values.
				public void mouseUp(MouseEvent e) {
				//Pan
				if (allowUserCanvasInteractions && pan.getSelection()&& e.button==1 && mouseClick){
					// Example: on a 500×400 canvas distMax is 150; a drag from (200,100) to
					// (350,250) sends (200-350)/150 = -1.0 for left/right and (250-100)/150 = 1.0
					// for up/down.
					double distMax=0.3*Math.max(viewCanvas.getClientArea().width,viewCanvas.getClientArea().height);
					NomadGraphics3dManager.requestCameraUpdate(	
							(float)((firstMouseClick[0]-e.x)/distMax),//Left/Right pan
							(float)((e.y-firstMouseClick[1])/distMax),//Up/Down pan
							Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE);//other camera values unchanged
					// Cleared only here, so a pan stays pending until a left release arrives while
					// pan is still checked.
					mouseClick=false;
				}

			}
			});
	
	}

	/**
	 * Requires shell to be set; start calls it only after assigning the shell.
	 */
	public void addListeners() {
		
		
		//Deal with the shell events
		shell.addShellListener(new ShellAdapter(){
			public void shellDeiconified(ShellEvent arg0) {
				//Resets the window and buttons after the panel was minimized.
				if (!freezeView.getSelection()){unFreezeView();}				//Otherwise the screen is unfrozen
				Interface.getInterfaceGui().getFreezeView().setEnabled(true);		//Enable the menu item for freezing the view again.
			}
			// Re-enables the main menu's freeze item whenever this window is activated, skipping
			// the call if that item has been disposed.
			public void shellActivated(ShellEvent event) {
				if (!Interface.getInterfaceGui().getFreezeView().isDisposed()){
					Interface.getInterfaceGui().getFreezeView().setEnabled(true);
				}
			}
		});
	}
		
	/**
	 * Shows or hides the window's shell.
	 */
	public void setVisible(boolean v){
		// Overrides Composite.setVisible to act on the whole shell rather than on this composite.
		if (shell!=null){
			shell.setVisible(v);
		}
	}

	private void minimiseWidgetSelected(SelectionEvent e){
		minimiseActions();
	}	
	
	/**
	 * A minimised window also freezes rendering and disables the main menu's freeze item. The
	 * freeze toggle is left as the user set it, so restoring unfreezes unless the user froze the
	 * view. shellDeiconified and shellActivated enable that item again.
	 */
	public void minimiseActions(){
		shell.setMinimized(true);
		if (!freezeView.getSelection()){NomadGraphics3dManager.freezeView();}
		Interface.getInterfaceGui().getFreezeView().setEnabled(false);
	}
	
	private void hideWidgetSelected(SelectionEvent e){
		hideActions();
	}	
	
	/**
	 * Like minimiseActions, but it hides the shell instead; restoreActions and
	 * forceMaximiseActions show it again but do not unfreeze the view themselves.
	 */
	public void hideActions(){
		shell.setVisible(false);
		if (!freezeView.getSelection()){NomadGraphics3dManager.freezeView();}
		Interface.getInterfaceGui().getFreezeView().setEnabled(false);
	}
	
	private void maximiseWidgetSelected(SelectionEvent e) {
		maximiseActions();
	}
	
	public void maximiseActions(){
		// The button toggles on the shell's current state and swaps its icon between maximize and
		// restore to match.
		if (shell.getMaximized()){
			restoreActions();
		}else{
			forceMaximiseActions();
		}
	}
	
	public void restoreActions(){
		// setVisible(true) comes first so that restoring also brings back a hidden window;
		// forceActive then brings the shell to the front.
		shell.setVisible(true);
		shell.setMaximized(false);
		maximise.setImage(SWTResourceManager.getImage("images/maximize.gif"));
		shell.forceActive();
	}
	
	public void forceMaximiseActions(){
		shell.setVisible(true);
		shell.setMaximized(true);
		maximise.setImage(SWTResourceManager.getImage("images/restore.gif"));
		shell.forceActive();
	}
	
	public void unFreezeView(){
		System.out.println("unFreezeView");
		// Restarts the engine and re-renders the background images, then clears both freeze
		// controls.
		NomadGraphics3dManager.unFreezeView();
		Interface.getInterfaceGui().getBackGroundImagesManager().renderBackground();
		
		// SWT's setSelection sends no selection event, so clearing the toggle does not call back
		// into this method; the shell is shown again only if the toggle had been on.
		if (freezeView.getSelection()){freezeView.setSelection(false);shell.setVisible(true);}
		if (Interface.getInterfaceGui().getFreezeView().getSelection()){Interface.getInterfaceGui().getFreezeView().setSelection(false);}
	}
	
	/**
	 * Freezes the 3d Engine
	 */
	public void freezeView(){
		if (NomadModel.isMessage){System.out.println("freezeView");}
		NomadGraphics3dManager.freezeView();

		// Mirror of unFreezeView: it marks this window's toggle and the main menu's item as
		// selected, with guards that leave already-selected controls untouched.
		if (!freezeView.getSelection()){freezeView.setSelection(true);}
		if (!Interface.getInterfaceGui().getFreezeView().getSelection()){Interface.getInterfaceGui().getFreezeView().setSelection(true);}
	}
	
	public void setModel(NomadModel model) {
		this.model = model;
	}
	
	/**
	 * Switches the slider's mode: checks only tool on its toolbar, records tool as the slider's
	 * data, then sets the range and shows tool's stored value.
	 */
	public void sliderSetUp (ToolItem tool) {
		selectOnlyOneItem(sliderButtons, tool);
		slider.setData(tool);
		reformatSlider(tool);
	}
	
	private void reformatSlider(ToolItem tool) {
		//set up depending on which button was selected
		if (tool.equals(frameRate)){
				//Page steps of 100, single steps of 1.
				slider.setMinimum(0);
				// The frame-rate range is 0 to 1000; the ends map to min and max in
				// setSliderValue.
				slider.setMaximum(1000);
				
				slider.setIncrement(1);
				slider.setPageIncrement(100);
				slider.setToolTipText("Frame Rate");
				sliderUnits.setText("fps:");
				setSliderValue(Double.valueOf(frameRate.getData().toString()));
		}
		
		// Rotation modes share one range of 0 to 360 with a page step of (360-0)/8 = 45.
		if (tool.equals(rotateX) || tool.equals(rotateY) || tool.equals(rotateZ)){
				int min=0;
				int max=360;
				slider.setMinimum(min);
				slider.setMaximum(max);
				slider.setIncrement(1);
				slider.setPageIncrement((max-min)/8);
				slider.setToolTipText("Rotation");	
				sliderUnits.setText("degrees:");
				// Reshowing a stored angle goes through setSliderValue, whose delta is then zero
				// (for example, stored 90 gives 90-90), so the camera receives no rotation change.
				if (tool.equals(rotateX)){setSliderValue(Double.valueOf(rotateX.getData().toString()));}
				if (tool.equals(rotateY)){setSliderValue(Double.valueOf(rotateY.getData().toString()));}
				if (tool.equals(rotateZ)){setSliderValue(Double.valueOf(rotateZ.getData().toString()));}
		}
	}
	
	/**
	 * Maps the words max and min, in any case, to 1000 and 0; any other text, including numbers
	 * such as 250, gives the default 100.
	 */
	public static int frameRateValue(String value){
		int rate=100;
		if (value.compareToIgnoreCase("max")==0){
			rate=1000;
		}else if (value.compareToIgnoreCase("min")==0){
			rate=0;
		}
		return rate;
	}
	
	public void setSliderValue(Double value) {
		String outputValue = "";
		// Math.round turns the Double into a long, which is widened to float, so 29.6 becomes
		// 30.0; the frame interval and the rotation deltas both use this rounded value.
		float newValue = Math.round(value);
		if (slider.getData().equals(frameRate)) {
			//The value can be below zero,
			int interval;
			// Examples: 100 gives interval 10 and shows 100; 30 gives round(1000/30) = 33; 1000 or
			// more gives interval 0 and shows max; 0 or below gives interval 1000 and shows min.
			if (value>=1000){
				interval=0;
				outputValue="max";
			}else if (value<=0){
			 	interval=1000;
				outputValue="min";
			}else{
			 	interval=Math.round(1000/newValue);
				outputValue = Integer.toString((int)newValue);
			}
			
			NomadGraphics3dManager.setFrameInterval(interval);
			// Stores the rounded value even outside 0 to 1000; for example, -5 is stored while the
			// box shows min.
			frameRate.setData(newValue);
		}

		if (slider.getData().equals(rotateX) || slider.getData().equals(rotateY) || slider.getData().equals(rotateZ)){
		
			outputValue = Integer.toString((int)newValue);
			if (newValue<0){System.out.println("negative slider");}
			// Example: stored X angle 0 and new value 45 request an X rotation of 45, then 45 is
			// stored, so a later move to 30 requests -15.
			if (slider.getData().equals(rotateX)){
				//only the X rotation changes, by the difference to the stored value.
				NomadGraphics3dManager.requestCameraUpdate(	Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,
						(newValue-Float.valueOf(rotateX.getData().toString())),Float.MAX_VALUE,Float.MAX_VALUE);
				rotateX.setData(newValue);
			}
			if (slider.getData().equals(rotateY)){
				//only the Y rotation changes, by the difference to the stored value.
				NomadGraphics3dManager.requestCameraUpdate(	Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,
						Float.MAX_VALUE,(newValue-Float.valueOf(rotateY.getData().toString())),Float.MAX_VALUE	);
				rotateY.setData(newValue);
			}
			if (slider.getData().equals(rotateZ)){
				//only the Z rotation changes, by the difference to the stored value.
				NomadGraphics3dManager.requestCameraUpdate(	Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,
						Float.MAX_VALUE,Float.MAX_VALUE,(newValue-Float.valueOf(rotateZ.getData().toString()))	);
				rotateZ.setData(newValue);
			}
		}
		// Every mode ends by moving the Scale and the text box to the rounded value; setText also
		// fires the box's ModifyListener, which sets sliderValueChanged.
		slider.setSelection((int)newValue);
		sliderValue.setText(outputValue);
		
		
	}
	
	private void sliderWidgetSelected(SelectionEvent e){
		// Both branches make the same call, so a move is applied only when the slider's data is
		// one of the four mode items.
		if (slider.getData().equals(frameRate)){setSliderValue(new Double(slider.getSelection()));}
		if (slider.getData().equals(rotateX) || slider.getData().equals(rotateY) || slider.getData().equals(rotateZ)){setSliderValue(new Double(slider.getSelection()));}
		
	}
	
	private void sliderValueModifyText(ModifyEvent e){
		sliderValueChanged = true;
	}
	
	private void sliderValueKeyReleased(KeyEvent e){
		// Acts only on the release of Enter after the text has changed; other keys only edit the
		// text.
		if (sliderValueChanged&&(e.character=='\r')){
			try{
				setSliderValue(Double.valueOf(sliderValue.getText()));
			}catch(Exception ex){
				// Text that is not a number, such as max or abc, throws in Double.valueOf; the
				// current Scale position is reapplied instead, which rewrites the box with a valid
				// value.
				setSliderValue(new Double(slider.getSelection()));
			}
			// Cleared after setSliderValue, whose own setText has just set the flag again.
			sliderValueChanged = false;
		}
	}

	
	/**
	 * Clears every item on the toolbar, separators included, then checks tool, which makes the
	 * CHECK items behave like radio buttons; the toolbar's data becomes tool's current data
	 * object.
	 */
	private void selectOnlyOneItem(ToolBar toolBar, ToolItem tool){
		ToolItem[] theseTools = toolBar.getItems();
		for (int i = 0; i < theseTools.length; i++){
			ToolItem thisTool = theseTools[i];
			thisTool.setSelection(false);
		}
		tool.setSelection(true);
		toolBar.setData(tool.getData());
	}

	protected void setRunSelected(boolean run) {
		// true forwards to the main interface's runActions; false only unchecks the run item,
		// without calling the main interface.
		if(run){
			Interface.getInterfaceGui().runActions();
		}else{
			this.run.setSelection(false);
		}
	}

	public void initLoaded(NomadModel model) {
		// Stores the loaded model; no other method shown here reads it.
		setModel(model);
	}
	
	public void inputActions(){
		initialise();
	}
		
	public void initialise(){
		// Resets both counters to 0, switches the slider to frame rate and sets it to 100, which
		// gives the engine an interval of 1000/100 = 10; the angles stored in the X, Y and Z items
		// are not reset.
		setDefaultData(sliderButtons);//Set back to 0
		sliderSetUp(frameRate);
		setSliderValue(new Double(100));
	}
	
	private void setDefaultData(ToolBar toolBar){
		// Only the two info texts are reset; the toolbar argument is not read.
		pedAmountData.setText("0");
		simTimeData.setText("0");
	}

	//Getters and setters 
	public Canvas getViewCanvas() {
		return viewCanvas;
	}

	public Composite getSimulationViewParent() {
		return simulationViewParent;
	}

	public Text getPedAmount() {
		return pedAmount;
	}

	public Text getPedAmountData() {
		return pedAmountData;
	}
	
	public void setPedAmountData(Text pedAmountData) {
		// Replaces the field only; the widget created in initialiseSimulationWindow stays in the
		// layout.
		this.pedAmountData = pedAmountData;
	}
	
	public Text getSimTimeData() {
		return simTimeData;
	}

	public void setSimTimeData(Text simTimeData) {
		this.simTimeData = simTimeData;
	}

	public Button getFreezeView() {
		return freezeView;
	}

	public Text getSliderValue() {
		return sliderValue;
	}


	public void setSliderValue(Text sliderValue) {
		// Overloads setSliderValue(Double), but only replaces the field; the box built in
		// initialiseSimulationWindow keeps its listeners and its place in the layout.
		this.sliderValue = sliderValue;
	}

	public ToolItem getFrameRate() {
		return frameRate;
	}

	public Composite getSimulationViewComposite() {
		return simulationViewComposite;
	}


}

/*
 * Builds the main SWT window of the pedestrian simulator and routes its menus and buttons to the
 * project, model and output classes. The constructor lays out a control strip, a tab folder of
 * settings, a 2D view and a message list, and a menu bar, then creates the separate simulation
 * window. Loading runs through loadProject, loadActions, inputActions, demandActions and
 * routeActions, after which runActions, pauseActions and stopActions steer a run. Shared state is
 * the static NomadModel.model and interfaceGui, plus two shells that disableInteractivity and
 * enableInteractivity switch around long tasks. System.out and System.err are redirected into the
 * Messages tab.
 */
package nl.tudelft.pedestrians.gui;

import com.cloudgarden.resource.SWTResourceManager;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.calibration.CalibrationManager;
import nl.tudelft.pedestrians.collection.CollectionManager;
import nl.tudelft.pedestrians.graphics3D.BackGroundImagesManager;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;
import nl.tudelft.pedestrians.input.InterfaceXML;
import nl.tudelft.pedestrians.input.Serialization;
import nl.tudelft.pedestrians.io.ExportImagesManager;
import nl.tudelft.pedestrians.io.nm6.Nm6Parser;
import nl.tudelft.pedestrians.io.nmd.NmdManager;
import nl.tudelft.pedestrians.io.nmd.NmdParser;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.IOUtils;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Main window class of the application.
 *
 */
@SuppressWarnings("restriction")
public class Interface extends Composite {

	/**
	 * Static, so it is shared by all instances; the constructor hands it to SimulationWindow.start
	 * and the About item passes it to About.showAbout.
	 */
	private static Display display;
	/**
	 * The shell passed to the constructor, cast to Shell; its enabled flag is what
	 * disableInteractivity and enableInteractivity switch, and its title shows the loaded project
	 * name.
	 */
	public Shell interfaceShell;
	/**
	 * Second window that shows the running simulation; created in the constructor after the
	 * widgets and hidden until graphicsActions or openViewActions shows it. Many methods here
	 * reach into its public buttons, so it must exist before any menu action runs.
	 */
	private SimulationWindow simulationWindow;
	private BackGroundImagesManager backGroundImagesManager;
	public InterfaceXML interfaceXML;
	/**
	 * Reference value that the chosen project directories are compared with before a project is
	 * loaded.
	 */
	private static File emptyFile = new File("");
	/**
	 * Static handle set by start and setInterfaceGui; the redirected output streams and
	 * updateMessageTab go through it, so messages only reach the list once it is set.
	 */
	private static Interface interfaceGui;
	private static NomadMain nomadMain;
	/**
	 * True until the first loadActions finishes; its value is passed to graphicsActions, so only
	 * the first load paints the infrastructures with the first-time flag.
	 */
	private boolean firstTimeLoaded = true;
	/**
	 * Static, so it survives unloading; cleared when a new or opened project is chosen, and
	 * carried across the reload in importNm6Actions.
	 */
	private static boolean outputFolderCreated = false;
	private Menu menu1;
	private MenuItem exportCurrentView;
	private TableColumn startIntervalColumn;
	private TableItem startFirst;
	private TableColumn startH;
	private Table startImagesIntervalsTable;
	private CTabItem fronttab;
	private Canvas canvas2D;
	private CTabItem view2D;
	private Button costSeed;
	private MenuItem renderBackground;
	private MenuItem clearBackground;
	private MenuItem nmdBatch;
	private Menu nmdMenu;
	private MenuItem nmdMenuItem;
	private MenuItem importNmd;
	private MenuItem stopNmd;
	private MenuItem startNmd;
	private CLabel colourNameLabel;
	private Composite colourNameComposite;
	private Button tif;
	private Button png;
	private Text imageSizeFactor;
	private Label imageSizeText;
	private Composite imageSize;
	private Button desiredSpeedColour;
	private CTabItem systemMessages;
	private Label colourOverrullingLabel;
	private Composite changeColourComposite;
	private Composite colorComposite;
	private Button changeColour;
	private Button pedTrajectories;
	private Button patternColour;
	private Button strayingColour;
	private Button speedColour;
	private Button pressureColour;
	private Button defaultColour;
	private Composite colourOptionsComposite;
	private Button simulationStatistics;
	private Text batchRuns;
	private Label batchLabel;
	private Composite batchComposite;
	private Label randomSeedNote;
	private Label randomSeedExplanation;
	private Text randomSeed;
	private Label RandomSeedLabel;
	private Composite randomSeedComposite;
	private Button pedestrianTypeColour;
	private Button destinationColour;
	private Button activityColour;
	private CLabel colourTitle;
	private CLabel PedestrianSettingsTitle;
	private Composite pedComposite;
	private CTabItem pedestrian;
	private Button useVariableStep;
	private CLabel simParametersTitle;
	private Composite simComposite;
	private CTabItem simParameters;
	private Text dataCellSize;
	private Label dataSizeText;
	private Composite dataSize;
	private Text dataDt;
	private Label dataDtText;
	private Composite dataFPS;
	private TableColumn endDay;
	private TableColumn startDay;
	private Text framesPerSeconds;
	private Label DtText;
	private Composite imageDtComposite;
	private TableItem endFifth;
	private TableItem endFourth;
	private TableItem endThird;
	private TableItem endSecond;
	private TableItem endFirst;
	private TableColumn endS;
	private List list1;
	private ScrolledComposite scrolledComposite1;
	private Button visualiseInfrastructures;
	private MenuItem saveInterface;
	private Text trajectoryDt;
	private Label trajectoryDtText;
	private Composite trajectoryFPS;
	private TableColumn endM;
	private TableColumn endH;
	private TableColumn endIntervalColumn;
	private Table endImagesIntervalsTable;
	private CLabel endTableText;
	private CLabel startTableText;
	private Composite intervalsComposite;
	private TableColumn startS;
	private TableColumn startM;
	private TableItem startFifth;
	private TableItem startFourth;
	private TableItem startThird;
	private TableItem startSecond;
	private Text startInterval;
	private Text endInterval;
	private Composite composite1;
	private Composite backgroundImage;
	private Button speedField;
	private Text errorOutputInterval;
	private Label setOutputInterval;
	private Composite errorOutputComposite;
	private Button showCosts;
	private Composite visualisationComposite;
	private CTabItem visualisations;
	private Label TypeText;
	private Button bmp;
	private Composite imageTypes;
	private Button jpg;
	private CLabel dataOutputTitle;
	private Button maxDensities;
	private Button instDensities;
	private Button cumulativeFlows;
	private Composite dataOutputComposite;
	private Composite graphicOutputComposite;
	public Button saveImages;
	private Button makeFilm;
	private Button pedStatistics;
	private boolean exportPedStatistics;
	private CTabItem dataOutput;
	private CTabItem graphicOutput;
	private CTabFolder interfaceTabs;
	private Composite controls;
	private MenuItem importNm6;
	private MenuItem modifyProject;
	private MenuItem computeDemand;
	private MenuItem readInput;
	protected Button freezeView;
	private Button openView;
	private static Menu importMenu;
	private MenuItem importMenuItem;
	private Menu exportMenu;
	private MenuItem exportMenuItem;
	private MenuItem runSeparator;
	private MenuItem odSeparator;
	private MenuItem exitSeparator;
	private MenuItem newSeparator;
	private MenuItem stop;
	private MenuItem pause;
	private MenuItem run;
	protected MenuItem runOneStep;
	private MenuItem importBackground;
	private MenuItem patternsClear;
	private MenuItem patternsCheck;
	private Menu runMenu;
	protected static MenuItem runMenuItem;
	private Menu viewMenu;
	private MenuItem viewMenuItem;
	private MenuItem computeRoutes;
	private Menu computeMenu;
	private MenuItem computeMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem contentsMenuItem;
	private Menu helpMenu;
	private MenuItem helpMenuItem;
	private MenuItem exit;
	private MenuItem closeProject;
	private MenuItem saveProjectAs;
	private MenuItem newProject;
	private MenuItem openProject;
	private Menu fileMenu;
	private MenuItem fileMenuItem;
	private CLabel graphicOutputTitle;
	/**
	 * Streams captured before setOutputStream replaces System.out and System.err; every redirected
	 * byte is echoed to originalOutStream, and restoreOriginalStreams puts both back.
	 */
	private PrintStream originalOutStream;
	private PrintStream originalErrStream;

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            : the shell container of the interface.
	 * @param style
	 *            : the style that the interface is created with.
	 */
	public Interface(Composite shell, int style) {
		super(shell, style);
		SWTResourceManager.registerResourceUser(this);

		// The parent must be a Shell; any other Composite makes this cast throw a
		// ClassCastException.
		interfaceShell = (Shell) shell;
		interfaceShell.setText(" Nomad - ");
		interfaceShell.setImage(SWTResourceManager.getImage("images/logo6.png"));
		interfaceShell.setLayout(new FillLayout());
		interfaceShell.setSize(600, 500);

		NomadVersion.setExtensions();

		// calling the macro function to initialise the widgets
		this.initCreated();

		// initialise the simulation view before the InterfaceXML
		simulationWindow = SimulationWindow.start(display);
		// Hidden straight away; loadActions makes it visible through graphicsActions once a
		// project is loaded.
		simulationWindow.setVisible(false);

		// initialise the BackGroundImagesManager
		backGroundImagesManager = new BackGroundImagesManager();

		// instantiate the InterfaceXML
		interfaceXML = new InterfaceXML();
		firstTimeLoaded = true;

	}

	/**
	 * Macro function to initialise the widget components of the interface.
	 */
	private void initCreated() {

		// The whole widget tree is built inside one try; any exception is only printed, so a
		// failure part-way leaves the later widgets unbuilt.
		try {

			// Single-column grid: the control strip sits above the tab folder, and only the tab
			// folder grabs the spare vertical space.
			GridLayout thisLayout = new GridLayout();
			thisLayout.makeColumnsEqualWidth = true;
			thisLayout.verticalSpacing = 0;
			thisLayout.marginHeight = 0;
			thisLayout.marginWidth = 0;
			this.setLayout(thisLayout);
			// Disposing the window finalises interfaceXML through thisWidgetDisposed, but only
			// while a model is loaded, as finalise checks.
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent evt) {
					thisWidgetDisposed(evt);
				}
			});

			{
				controls = new Composite(this, SWT.NONE);
				GridLayout controlsLayout = new GridLayout();
				controlsLayout.makeColumnsEqualWidth = true;
				// Four equal-width columns hold the Freeze View and Open View buttons.
				controlsLayout.numColumns = 4;
				controlsLayout.verticalSpacing = 0;
				GridData controlsLData = new GridData();
				controlsLData.grabExcessHorizontalSpace = true;
				controlsLData.horizontalAlignment = GridData.FILL;
				controlsLData.horizontalSpan = 0;
				controlsLData.verticalSpan = 0;
				controls.setLayoutData(controlsLData);
				controls.setLayout(controlsLayout);

				{
					// Toggle button whose pressed state, read in freezeViewActions, decides
					// whether the simulation window freezes or resumes. It stays disabled until a
					// project loads or a run starts.
					freezeView = new Button(controls, SWT.TOGGLE | SWT.CENTER);
					freezeView.setText("Freeze View");
					freezeView.setEnabled(false);
					freezeView.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							freezeViewActions();
						}
					});

				}
				{
					// Re-shows a hidden or minimised simulation window through openViewActions;
					// enabled by enableLoadedMenus and by the run and pause handlers.
					openView = new Button(controls, SWT.PUSH | SWT.CENTER);
					openView.setToolTipText("Unhide the simulation view");
					openView.setText("Open View");
					GridData openViewLData = new GridData();
					openView.setLayoutData(openViewLData);
					openView.setEnabled(false);
					openView.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent evt) {
							openViewActions();
						}
					});
				}
			}

			{
				// Tabs are drawn at the bottom; each CTabItem below gets its content Composite
				// through setControl, and every content composite is a child of the folder itself.
				interfaceTabs = new CTabFolder(this, SWT.BOTTOM);

				GridData interfaceTabsLData = new GridData();
				interfaceTabsLData.horizontalAlignment = GridData.FILL;
				interfaceTabsLData.grabExcessHorizontalSpace = true;
				interfaceTabsLData.grabExcessVerticalSpace = true;
				interfaceTabsLData.verticalAlignment = GridData.FILL;
				interfaceTabs.setLayoutData(interfaceTabsLData);

				{
					// Front tab holding only the logo image; setSelection(0) at the end of the tab
					// setup makes it the tab shown at start.
					fronttab = new CTabItem(interfaceTabs, SWT.NONE);
					fronttab.setText("\"  \"");

					{
						composite1 = new Composite(interfaceTabs, SWT.NONE);
						GridLayout composite1Layout = new GridLayout();
						composite1Layout.makeColumnsEqualWidth = true;
						composite1Layout.verticalSpacing = 0;
						composite1Layout.marginHeight = 0;
						composite1Layout.marginWidth = 0;
						composite1.setLayout(composite1Layout);
						fronttab.setControl(composite1);
						composite1.setBackground(SWTResourceManager.getColor(255, 255, 255));
						{
							backgroundImage = new Composite(composite1, SWT.NONE);
							Image gimage = SWTResourceManager.getImage("images/TU_logo_complete.gif");
							GridLayout backgroundImageLayout = new GridLayout();
							backgroundImageLayout.verticalSpacing = 0;
							backgroundImageLayout.marginWidth = 0;
							backgroundImage.setLayout(backgroundImageLayout);
							backgroundImage.setBackground(SWTResourceManager.getColor(255, 255, 255));
							// Bounds come from the logo image, but the grid hints below, 261 by
							// 146 with a minimum of 184 by 135, govern the size once layout runs.
							backgroundImage.setBounds(gimage.getBounds());
							GridData backgroundImageLData = new GridData();
							backgroundImageLData.horizontalAlignment = GridData.CENTER;
							backgroundImageLData.grabExcessHorizontalSpace = true;
							backgroundImageLData.minimumHeight = 135;
							backgroundImageLData.minimumWidth = 184;
							backgroundImageLData.grabExcessVerticalSpace = true;
							backgroundImageLData.widthHint = 261;
							backgroundImageLData.heightHint = 146;
							backgroundImage.setLayoutData(backgroundImageLData);
							backgroundImage.setBackgroundImage(SWTResourceManager
									.getImage("images/TU_complete_ eng_small2.jpg"));
						}
					}
				}
				{
					// Data Output tab: its check boxes and step fields hold no logic of their own;
					// other classes read them through the getters further down.
					dataOutput = new CTabItem(interfaceTabs, SWT.NONE);
					dataOutput.setText("Data Output");
					dataOutput.setToolTipText("set the parameters for the data output");
					{
						dataOutputComposite = new Composite(interfaceTabs, SWT.NONE);
						GridLayout dataOutputLayout = new GridLayout();
						dataOutputLayout.makeColumnsEqualWidth = true;
						dataOutputComposite.setLayout(dataOutputLayout);
						dataOutput.setControl(dataOutputComposite);
						{
							dataOutputTitle = new CLabel(dataOutputComposite, SWT.NONE);
							GridData dataOutputTitleLData = new GridData();
							dataOutputTitleLData.verticalAlignment = GridData.BEGINNING;
							dataOutputTitle.setLayoutData(dataOutputTitleLData);
							dataOutputTitle.setText("Export simulation data to files in the folder ...\\Output\\");
							dataOutputTitle.setBackground(SWTResourceManager.getColor(148, 148, 148));
						}
						{
							// Read later through getPedStatistics; the label embeds the output
							// file name from NOMAD.PEDESTRIAN_STATISTICS.
							pedStatistics = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData pedStatisticsLData = new GridData();
							pedStatisticsLData.grabExcessHorizontalSpace = true;
							pedStatistics.setLayoutData(pedStatisticsLData);
							pedStatisticsLData.grabExcessHorizontalSpace = true;
							pedStatisticsLData.horizontalAlignment = GridData.FILL;
							pedStatisticsLData.verticalAlignment = GridData.BEGINNING;
							pedStatistics.setText("Pedestrian statistics ( " + NOMAD.PEDESTRIAN_STATISTICS + " )");
							pedStatistics.setToolTipText("exports the pedestrian statistics to a log file");
							pedStatistics.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
								}
							});
						}
						{
							trajectoryFPS = new Composite(dataOutputComposite, SWT.NONE);
							GridLayout trajectoryFPSLayout = new GridLayout();
							trajectoryFPSLayout.numColumns = 2;
							trajectoryFPSLayout.marginHeight = 1;
							trajectoryFPSLayout.verticalSpacing = 1;
							GridData trajectoryFPSLData = new GridData();
							trajectoryFPSLData.grabExcessHorizontalSpace = true;
							trajectoryFPS.setLayoutData(trajectoryFPSLData);
							trajectoryFPS.setLayout(trajectoryFPSLayout);
							trajectoryFPS.setBackground(SWTResourceManager.getColor(148, 148, 148));
							{
								trajectoryDtText = new Label(trajectoryFPS, SWT.NONE);
								trajectoryDtText.setText("trajectory step (s) :         ");
								trajectoryDtText.setBackground(SWTResourceManager.getColor(148, 148, 148));
							}
							{
								// Default of 0.1 seconds between trajectory records; the text is
								// parsed elsewhere, so nothing here checks that it is numeric.
								trajectoryDt = new Text(trajectoryFPS, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								trajectoryDt.setText("0.1");
								GridData trajectoryDtLData = new GridData();
								trajectoryDtLData.widthHint = 30;
								trajectoryDt.setLayoutData(trajectoryDtLData);
							}
						}
						{
							pedTrajectories = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							pedTrajectories.setText("Pedestrian trajectories ( " + NOMAD.PEDESTRIAN_TRAJECTORY + " )");
							pedTrajectories
									.setToolTipText("Exports the position and the speeds "
											+ "of all pedestrians at every" + "data collecting interval");
							pedTrajectories.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
								}
							});
						}
						{
							dataFPS = new Composite(dataOutputComposite, SWT.NONE);
							GridLayout dataFPSLayout = new GridLayout();
							dataFPSLayout.numColumns = 2;
							dataFPSLayout.verticalSpacing = 1;
							dataFPSLayout.marginHeight = 1;
							dataFPS.setLayout(dataFPSLayout);
							GridData dataFPSLData = new GridData();
							dataFPSLData.grabExcessHorizontalSpace = true;

							dataFPS.setLayoutData(dataFPSLData);
							dataFPS.setBackground(SWTResourceManager.getColor(148, 148, 148));
							{
								dataDtText = new Label(dataFPS, SWT.NONE);
								dataDtText.setText("data collecting step (s) :  ");
								dataDtText.setBackground(SWTResourceManager.getColor(148, 148, 148));
							}
							{
								// Default of 60 seconds between data collection steps.
								dataDt = new Text(dataFPS, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								GridData dataDtLData = new GridData();
								dataDtLData.widthHint = 30;
								dataDt.setLayoutData(dataDtLData);
								dataDt.setText("60");
							}
						}
						{
							simulationStatistics = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							simulationStatistics.setText("Simulation statistics (SimulationStatistics.dat)");
							simulationStatistics
									.setToolTipText("Exports the simulation statistics collect at every data collecting step");
							simulationStatistics.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
								}
							});
						}
						{
							dataSize = new Composite(dataOutputComposite, SWT.NONE);
							GridLayout dataSizeLayout = new GridLayout();
							dataSizeLayout.numColumns = 2;
							dataSizeLayout.marginHeight = 1;
							dataSizeLayout.verticalSpacing = 1;
							dataSize.setLayout(dataSizeLayout);
							GridData dataSizeLData = new GridData();
							dataSizeLData.grabExcessHorizontalSpace = true;
							dataSize.setLayoutData(dataSizeLData);
							dataSize.setBackground(SWTResourceManager.getColor(148, 148, 148));
							{
								dataSizeText = new Label(dataSize, SWT.NONE);
								dataSizeText.setText("size of the data cell (m) : ");
								dataSizeText.setBackground(SWTResourceManager.getColor(148, 148, 148));
							}
							{
								// Default data cell edge of 2 metres.
								dataCellSize = new Text(dataSize, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								GridData dataCellSizeLData = new GridData();
								dataCellSizeLData.widthHint = 30;
								dataCellSize.setLayoutData(dataCellSizeLData);
								dataCellSize.setText("2");
							}
						}
						{
							maxDensities = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData maxDensitiesLData = new GridData();
							maxDensitiesLData.horizontalAlignment = GridData.FILL;
							maxDensitiesLData.verticalAlignment = GridData.BEGINNING;
							maxDensitiesLData.grabExcessHorizontalSpace = true;
							maxDensities.setLayoutData(maxDensitiesLData);
							maxDensities.setText("Maximum densities ( " + NOMAD.MAX_DENSITIES + " )");
							maxDensities.setToolTipText("exports the maximum densities to a file");
							maxDensities.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
								}
							});
						}
						{
							instDensities = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData instDensitiesLData = new GridData();
							instDensitiesLData.horizontalAlignment = GridData.FILL;
							instDensitiesLData.verticalAlignment = GridData.BEGINNING;
							instDensitiesLData.grabExcessHorizontalSpace = true;
							instDensities.setLayoutData(instDensitiesLData);
							instDensities.setText("Instant densities    ( InstDensities.dat )");
							instDensities.setToolTipText("exports the current densities to a file at every data collecting step");
							instDensities.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
								}
							});
						}
						{
							cumulativeFlows = new Button(dataOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData cumulativeFLData = new GridData();
							cumulativeFLData.horizontalAlignment = GridData.FILL;
							cumulativeFLData.verticalAlignment = GridData.BEGINNING;
							cumulativeFLData.grabExcessHorizontalSpace = true;
							cumulativeFlows.setLayoutData(cumulativeFLData);
							cumulativeFlows.setText("cumulative flows ( CumulativeFlows.dat )");
							cumulativeFlows.setToolTipText("exports the max flows to a file");
							// Created disabled, so this option cannot be ticked from the window.
							cumulativeFlows.setEnabled(false);
						}
					}
				}
				{
					graphicOutput = new CTabItem(interfaceTabs, SWT.NONE);
					graphicOutput.setText("Graphic Output");
					graphicOutput.setToolTipText("set the graphical output parameters");
					{
						graphicOutputComposite = new Composite(interfaceTabs, SWT.NONE);
						GridLayout graphicOutputLayout = new GridLayout();
						graphicOutputLayout.makeColumnsEqualWidth = true;
						graphicOutputComposite.setLayout(graphicOutputLayout);
						graphicOutput.setControl(graphicOutputComposite);
						{
							graphicOutputTitle = new CLabel(graphicOutputComposite, SWT.NONE);
							GridData graphicOutputTitleLData = new GridData();
							graphicOutputTitleLData.verticalAlignment = GridData.BEGINNING;
							graphicOutputTitleLData.grabExcessHorizontalSpace = true;
							graphicOutputTitleLData.widthHint = 400;
							graphicOutputTitleLData.heightHint = 22;
							graphicOutputTitle.setLayoutData(graphicOutputTitleLData);
							graphicOutputTitle.setText("Exports graphic outputs to the folder ...\\Output\\");
							graphicOutputTitle.setBackground(SWTResourceManager.getColor(148, 148, 148));
							graphicOutputTitle.setSize(400, 22);
						}
						{
							// Public, unlike most widgets, so other classes read it directly.
							// Unticking it resets the image exporter's next save times when a
							// model and an output manager exist.
							saveImages = new Button(graphicOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData saveImagesLData = new GridData();
							saveImagesLData.grabExcessHorizontalSpace = true;
							saveImages.setLayoutData(saveImagesLData);
							saveImagesLData.grabExcessHorizontalSpace = true;
							saveImagesLData.horizontalAlignment = GridData.FILL;
							saveImagesLData.verticalAlignment = GridData.BEGINNING;
							saveImages.setText("Save regularly images of the simulation view");
							saveImages.setToolTipText("exports images of the simulation view");
							saveImages.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {

									// Before a project loads there is no model or output manager
									// to reset, so the guard skips the call.
									if (NomadModel.model != null && NomadModel.model.getOutputManager() != null) {
										if (!saveImages.getSelection()) {
											NomadModel.model.getOutputManager().getExpImagesManager()
													.resetNextTimes();
										}
									}

								}
							});
						}
						{
							// Five columns: the label plus four radio buttons, which SWT keeps
							// mutually exclusive within this composite. PNG starts selected and
							// TIFF is disabled.
							GridData imageTypesLData = new GridData();
							imageTypesLData.grabExcessHorizontalSpace = true;
							imageTypes = new Composite(graphicOutputComposite, SWT.NONE);
							GridLayout imageTypesLayout = new GridLayout();
							imageTypesLayout.numColumns = 5;
							imageTypes.setLayout(imageTypesLayout);
							imageTypes.setLayoutData(imageTypesLData);
							{
								TypeText = new Label(imageTypes, SWT.NONE);
								TypeText.setText("    Image type:");
							}
							{
								jpg = new Button(imageTypes, SWT.LEFT | SWT.RADIO);
								jpg.setText("JPG");
								jpg.setToolTipText("set the export image to jpg (compressed)");
							}
							{
								bmp = new Button(imageTypes, SWT.LEFT | SWT.RADIO);
								bmp.setText("BMP");
								bmp.setToolTipText("set the export image type bmp (more quality)");
							}
							{
								png = new Button(imageTypes, SWT.LEFT | SWT.RADIO);
								png.setText("PNG");
								png.setToolTipText("set the export image to png (compressed)");
								png.setSelection(true);
							}
							{
								tif = new Button(imageTypes, SWT.LEFT | SWT.RADIO);
								tif.setText("TIFF");
								tif.setToolTipText("set the export image type tiff (more quality)");
								tif.setEnabled(false);
							}
						}
						{
							imageSize = new Composite(graphicOutputComposite, SWT.NONE);
							GridLayout imageSizeLayout = new GridLayout();
							{
								imageSizeText = new Label(imageSize, SWT.NONE);
								imageSizeText.setText("image size factor:                               ");
								imageSizeText
										.setToolTipText("size of the image = current size * size factor");
								GridData imageSizeTextLData = new GridData();
								imageSizeTextLData.widthHint = 215;
								imageSizeTextLData.heightHint = 22;
								imageSizeText.setLayoutData(imageSizeTextLData);
								imageSizeText.setBackground(SWTResourceManager.getColor(148, 148, 148));
								imageSizeText.setSize(215, 22);
							}
							{
								// Default factor 1 multiplies the current view size when exporting
								// images, and exportCurrentViewActions parses it as a Double. Each
								// edit calls setupOutputManager so image saving is rescheduled.
								imageSizeFactor = new Text(imageSize, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								GridData imageSizeFactorLData = new GridData();
								imageSizeFactorLData.widthHint = 31;
								imageSizeFactor.setLayoutData(imageSizeFactorLData);
								imageSizeFactor.setText("1");
								imageSizeFactor.setSize(42, 22);
								imageSizeFactor.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent evt) {
										setupOutputManager();
									}
								});
							}
							// Layout settings are applied after the children are created; the grid
							// only uses them at the next layout pass, so the order here has no
							// effect.
							imageSizeLayout.numColumns = 2;
							imageSizeLayout.marginHeight = 1;
							imageSizeLayout.verticalSpacing = 1;
							imageSize.setLayout(imageSizeLayout);

							GridData imageSizeLData = new GridData();
							imageSizeLData.heightHint = 24;
							imageSizeLData.widthHint = 300;
							imageSize.setLayoutData(imageSizeLData);
							imageSize.setBackground(SWTResourceManager.getColor(148, 148, 148));
							imageSize.setSize(300, 24);
						}
						{
							imageDtComposite = new Composite(graphicOutputComposite, SWT.NONE);
							GridLayout imageDtLayout = new GridLayout();
							imageDtComposite.setLayout(imageDtLayout);
							{
								DtText = new Label(imageDtComposite, SWT.NONE);
								DtText.setText("frames per simulation seconds (fps): ");
								GridData DtTextLData = new GridData();
								DtTextLData.widthHint = 215;
								DtTextLData.heightHint = 22;
								DtText.setLayoutData(DtTextLData);
								DtText.setBackground(SWTResourceManager.getColor(148, 148, 148));
								DtText.setSize(215, 22);
							}
							{
								// Frames saved per simulated second, default 5; edits also go
								// through setupOutputManager.
								framesPerSeconds = new Text(imageDtComposite, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								GridData framesPerSecondsLData = new GridData();
								framesPerSecondsLData.widthHint = 31;
								framesPerSeconds.setLayoutData(framesPerSecondsLData);
								framesPerSeconds.setText("5");
								framesPerSeconds.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent evt) {
										setupOutputManager();
									}
								});
							}
							imageDtLayout.numColumns = 2;
							imageDtLayout.verticalSpacing = 1;
							imageDtLayout.marginHeight = 1;
							GridData imageDtLData = new GridData();
							imageDtLData.heightHint = 24;
							imageDtLData.widthHint = 300;
							imageDtComposite.setLayoutData(imageDtLData);
							imageDtComposite.setBackground(SWTResourceManager.getColor(148, 148, 148));
							imageDtComposite.setSize(300, 24);
						}
						{
							makeFilm = new Button(graphicOutputComposite, SWT.LEFT | SWT.CHECK);
							GridData makeFilmLData = new GridData();
							makeFilm.setLayoutData(makeFilmLData);
							makeFilm.setText("Make a film from the simulation view (NOT implemented yet)");
							makeFilm.setToolTipText("exports a film from the simulation view");
							makeFilm.setEnabled(false);
						}
						{
							// Two equal columns place the start and end interval tables side by
							// side, each under its label.
							intervalsComposite = new Composite(graphicOutputComposite, SWT.NONE);
							GridLayout intervalsCompositeLayout = new GridLayout();
							intervalsCompositeLayout.numColumns = 2;
							intervalsCompositeLayout.makeColumnsEqualWidth = true;
							intervalsComposite.setLayout(intervalsCompositeLayout);
							GridData intervalsCompositeLData = new GridData();
							intervalsCompositeLData.verticalAlignment = GridData.FILL;
							intervalsCompositeLData.horizontalAlignment = GridData.FILL;
							intervalsCompositeLData.grabExcessHorizontalSpace = true;
							intervalsCompositeLData.grabExcessVerticalSpace = true;
							intervalsComposite.setLayoutData(intervalsCompositeLData);
							{
								startTableText = new CLabel(intervalsComposite, SWT.NONE);
								GridData startTableTextLData = new GridData();
								startTableTextLData.horizontalAlignment = GridData.CENTER;
								startTableText.setLayoutData(startTableTextLData);
								startTableText.setText("Start of intervals");
							}
							{
								endTableText = new CLabel(intervalsComposite, SWT.NONE);
								GridData endTableTextLData = new GridData();
								endTableTextLData.horizontalAlignment = GridData.CENTER;
								endTableText.setLayoutData(endTableTextLData);
								endTableText.setText("End of intervals");
							}

							{
								// Five numbered rows with day, hour, minute and second columns,
								// edited in place; the end table below is built the same way.
								startImagesIntervalsTable = new Table(intervalsComposite, SWT.SINGLE | SWT.BORDER
										| SWT.FULL_SELECTION | SWT.CENTER);

								startImagesIntervalsTable.setLinesVisible(true);
								startImagesIntervalsTable.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_IBEAM));
								startImagesIntervalsTable.setLayoutDeferred(true);

								GridData startImagesTableData = new GridData();
								startImagesTableData.horizontalAlignment = GridData.CENTER;
								startImagesTableData.widthHint = 125;
								startImagesTableData.heightHint = 72;
								startImagesIntervalsTable.setLayoutData(startImagesTableData);
								startImagesIntervalsTable.setHeaderVisible(true);
								{
									// Column 0 holds the row number set below; the cursor can land
									// on it too, so it is editable like the other cells.
									startIntervalColumn = new TableColumn(startImagesIntervalsTable, SWT.CENTER);
									startIntervalColumn.setText("i");
									startIntervalColumn.setWidth(20);
								}
								{
									startDay = new TableColumn(startImagesIntervalsTable, SWT.CENTER);
									startDay.setText("D");
									startDay.setWidth(30);
								}
								{
									startH = new TableColumn(startImagesIntervalsTable, SWT.CENTER);
									startH.setText("H");
									startH.setWidth(30);
								}
								{
									startM = new TableColumn(startImagesIntervalsTable, SWT.CENTER);
									startM.setText("M");
									startM.setWidth(30);
								}
								{
									startS = new TableColumn(startImagesIntervalsTable, SWT.CENTER);
									startS.setText("S");
									startS.setWidth(30);
								}
								{
									startFirst = new TableItem(startImagesIntervalsTable, SWT.CENTER);
									startFirst.setText("1");
								}
								{
									startSecond = new TableItem(startImagesIntervalsTable, SWT.NONE);
									startSecond.setText("2");
								}
								{
									startThird = new TableItem(startImagesIntervalsTable, SWT.NONE);
									startThird.setText("3");
								}
								{
									startFourth = new TableItem(startImagesIntervalsTable, SWT.NONE);
									startFourth.setText("4");
								}
								{
									startFifth = new TableItem(startImagesIntervalsTable, SWT.NONE);
									startFifth.setText("5");
								}
								// The TableCursor moves a cell cursor over the table; the
								// ControlEditor places an editor control exactly over the current
								// cell, stretched to fill it in both directions.
								final TableCursor startCursor = new TableCursor(startImagesIntervalsTable, SWT.NONE);
								final ControlEditor startEditor = new ControlEditor(startCursor);
								startEditor.grabHorizontal = true;
								startEditor.grabVertical = true;
								// Each double-click creates a fresh Text editor. Any editor
								// already on screen is disposed first.
								startCursor.addMouseListener(new MouseAdapter() {
									public void mouseDoubleClick(MouseEvent e) {
										if (startEditor.getEditor() != null)
											startEditor.getEditor().dispose();
										// The editor is seeded with the cell's current text, so
										// pressing Escape leaves the cell as it was.
										final Text text = new Text(startCursor, SWT.NONE);
										text.setFocus();
										text.setText(startCursor.getRow().getText(startCursor.getColumn()));
										text.setFocus();
										text.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												switch (e.keyCode) {
												// Enter copies the editor text into the cell and
												// then falls through to the ESC case, so the editor
												// is disposed either way; any other key just types.
												case SWT.CR:
													startCursor
															.getRow()
															.setText(startCursor.getColumn(), text.getText());
												case SWT.ESC:
													text.dispose();
												default:
													break;
												}
											}
										});
										startEditor.setEditor(text);
									}
								});

								// Keeps the table's own row selection in line with the cursor's
								// row as it moves.
								startCursor.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {
										startImagesIntervalsTable.setSelection(new TableItem[] { startCursor.getRow() });
									}

									// Default selection, pressing Enter on the cursor, opens the
									// same editor as a double-click, again disposing any editor
									// already shown.
									public void widgetDefaultSelected(SelectionEvent e) {
										if (startEditor.getEditor() != null)
											startEditor.getEditor().dispose();
										Text text = new Text(startCursor, SWT.NONE);
										text.setFocus();
										text.setText(startCursor.getRow().getText(startCursor.getColumn()));
										text.setFocus();
										text.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												switch (e.keyCode) {
												// Same commit-then-dispose fall-through as the
												// double-click editor.
												case SWT.CR:
													startCursor
															.getRow()
															.setText(startCursor.getColumn(), text.getText());
												case SWT.ESC:
													text.dispose();
												default:
													break;
												}
											}
										});
										startEditor.setEditor(text);
									}
								});
							}

							{
								// End-of-interval table, built the same way as the start table but
								// without the I-beam mouse cursor.
								GridData endImagesTableData = new GridData();
								endImagesTableData.horizontalAlignment = GridData.CENTER;
								endImagesTableData.heightHint = 72;
								endImagesTableData.widthHint = 125;
								endImagesIntervalsTable = new Table(intervalsComposite, SWT.SINGLE | SWT.BORDER
										| SWT.FULL_SELECTION | SWT.CENTER);
								endImagesIntervalsTable.setLayoutData(endImagesTableData);
								endImagesIntervalsTable.setLinesVisible(true);
								endImagesIntervalsTable.setHeaderVisible(true);
								{
									endIntervalColumn = new TableColumn(endImagesIntervalsTable, SWT.CENTER);
									endIntervalColumn.setText("i");
									endIntervalColumn.setWidth(20);
								}
								{
									endDay = new TableColumn(endImagesIntervalsTable, SWT.CENTER);
									endDay.setText("D");
									endDay.setWidth(30);
								}
								{
									endH = new TableColumn(endImagesIntervalsTable, SWT.CENTER);
									endH.setText("H");
									endH.setWidth(30);
								}
								{
									endM = new TableColumn(endImagesIntervalsTable, SWT.CENTER);
									endM.setText("M");
									endM.setWidth(30);
								}
								{
									endS = new TableColumn(endImagesIntervalsTable, SWT.CENTER);
									endS.setText("S");
									endS.setWidth(30);
								}
								{
									endFirst = new TableItem(endImagesIntervalsTable, SWT.NONE);
									endFirst.setText("1");
								}
								{
									endSecond = new TableItem(endImagesIntervalsTable, SWT.NONE);
									endSecond.setText("2");
								}
								{
									endThird = new TableItem(endImagesIntervalsTable, SWT.NONE);
									endThird.setText("3");
								}
								{
									endFourth = new TableItem(endImagesIntervalsTable, SWT.NONE);
									endFourth.setText("4");
								}
								{
									endFifth = new TableItem(endImagesIntervalsTable, SWT.NONE);
									endFifth.setText("5");
								}

								// Own cursor and editor pair, so editing the end table never
								// disposes an editor open on the start table.
								final TableCursor endCursor = new TableCursor(endImagesIntervalsTable, SWT.NONE);
								final ControlEditor endEditor = new ControlEditor(endCursor);
								endEditor.grabHorizontal = true;
								endEditor.grabVertical = true;
								endCursor.addMouseListener(new MouseAdapter() {
									public void mouseDoubleClick(MouseEvent e) {
										if (endEditor.getEditor() != null)
											endEditor.getEditor().dispose();
										final Text text = new Text(endCursor, SWT.NONE);
										text.setFocus();
										text.setText(endCursor.getRow().getText(endCursor.getColumn()));
										text.setFocus();
										text.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												switch (e.keyCode) {
												// Enter commits and falls through to dispose, as in
												// the start table.
												case SWT.CR:
													endCursor
															.getRow()
															.setText(endCursor.getColumn(), text.getText());
												case SWT.ESC:
													text.dispose();
												default:
													break;
												}
											}
										});
										endEditor.setEditor(text);
									}
								});

								endCursor.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {
										endImagesIntervalsTable.setSelection(new TableItem[] { endCursor.getRow() });
									}

									public void widgetDefaultSelected(SelectionEvent e) {
										if (endEditor.getEditor() != null)
											endEditor.getEditor().dispose();
										Text text = new Text(endCursor, SWT.NONE);
										text.setFocus();
										text.setText(endCursor.getRow().getText(endCursor.getColumn()));
										text.setFocus();
										text.addKeyListener(new KeyAdapter() {
											public void keyPressed(KeyEvent e) {
												switch (e.keyCode) {
												case SWT.CR:
													endCursor.getRow()
															.setText(endCursor.getColumn(), text.getText());
												case SWT.ESC:
													text.dispose();
												default:
													break;
												}
											}
										});
										endEditor.setEditor(text);
									}
								});
							}
						}
					}
				}
				{
					simParameters = new CTabItem(interfaceTabs, SWT.NONE);
					simParameters.setText("Simulation");
					{
						// Simulation tab content: variable time step, random seed, batch count and
						// infrastructure visibility.
						simComposite = new Composite(interfaceTabs, SWT.NONE);
						GridLayout simCompositeLayout = new GridLayout();
						simCompositeLayout.makeColumnsEqualWidth = true;
						simComposite.setLayout(simCompositeLayout);
						simParameters.setControl(simComposite);
						{
							simParametersTitle = new CLabel(simComposite, SWT.NONE);
							simParametersTitle.setText("Sets parameters for the simulation run");
							simParametersTitle.setBackground(SWTResourceManager.getColor(148, 148, 148));
							simParametersTitle
									.setToolTipText("The settings chosen in this tab will overrun the settings "
											+ "in the input files");
						}
						{
							// Starts ticked; each toggle is passed straight to
							// Pedestrian.setVariableStep.
							useVariableStep = new Button(simComposite, SWT.LEFT | SWT.CHECK);
							useVariableStep.setText("Use the variable time step");
							GridData useVariableStepLData = new GridData();
							useVariableStepLData.heightHint = 30;
							useVariableStepLData.grabExcessHorizontalSpace = true;
							useVariableStepLData.verticalAlignment = GridData.BEGINNING;
							useVariableStepLData.horizontalAlignment = GridData.FILL;
							useVariableStep.setLayoutData(useVariableStepLData);
							useVariableStep.setBounds(0, 0, 60, 30);
							useVariableStep.setSelection(true);
							useVariableStep.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									Pedestrian.setVariableStep(useVariableStep.getSelection());
								}
							});
						}
						{
							randomSeedComposite = new Composite(simComposite, SWT.NONE);
							GridLayout randomSeedCompositeLayout = new GridLayout();
							randomSeedCompositeLayout.numColumns = 2;
							randomSeedComposite.setLayout(randomSeedCompositeLayout);
							{
								RandomSeedLabel = new Label(randomSeedComposite, SWT.NONE);
								RandomSeedLabel.setText("Random seed : ");
							}
							{
								// Default 0, which the note below says asks for a new seed for
								// every run. Leaving the field or pressing Enter re-initialises
								// the model's random engine, but only when a model with simulation
								// parameters exists.
								randomSeed = new Text(randomSeedComposite, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								randomSeed.setText("0");
								GridData randomSeedLData = new GridData();
								randomSeedLData.widthHint = 88;
								randomSeedLData.heightHint = 13;
								randomSeed.setLayoutData(randomSeedLData);
								randomSeed.addFocusListener(new FocusAdapter() {
									public void focusLost(FocusEvent evt) {
										if (NomadModel.model != null && NomadModel.model.simParametersXML != null)
											NomadModel.model.simParametersXML.initRandomEngine();
									}
								});
								randomSeed.addSelectionListener(new SelectionAdapter() {
									public void widgetDefaultSelected(SelectionEvent evt) {
										if (NomadModel.model != null && NomadModel.model.simParametersXML != null)
											NomadModel.model.simParametersXML.initRandomEngine();
									}
								});
							}
							{
								randomSeedNote = new Label(randomSeedComposite, SWT.NONE);
								GridData randomSeedNoteLData = new GridData();
								randomSeedNoteLData.horizontalAlignment = GridData.END;
								randomSeedNote.setLayoutData(randomSeedNoteLData);
								randomSeedNote.setText("Note : ");
							}
							{
								randomSeedExplanation = new Label(randomSeedComposite, SWT.NONE);
								randomSeedExplanation
										.setText("(Set 0 to generate a different seed for each simulation run)");
							}
						}
						{
							batchComposite = new Composite(simComposite, SWT.NONE);
							GridLayout batchCompositeLayout = new GridLayout();
							batchCompositeLayout.numColumns = 2;
							batchComposite.setLayout(batchCompositeLayout);
							{
								batchLabel = new Label(batchComposite, SWT.NONE);
								batchLabel.setText("Batch runs     :  ");
								batchLabel
										.setToolTipText("sets the amount of simulations that will run with the same "
												+ "parameters");
							}
							{
								// Default of 1 run; read by other classes through getBatchRuns.
								batchRuns = new Text(batchComposite, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
								GridData batchRunsLData = new GridData();
								batchRunsLData.widthHint = 88;
								batchRunsLData.heightHint = 13;
								batchRuns.setLayoutData(batchRunsLData);
								batchRuns.setText("1");
							}
						}
						{
							// Starts ticked; toggling paints or clears the infrastructures in both
							// the 2D canvas and the 3D view.
							visualiseInfrastructures = new Button(simComposite, SWT.LEFT | SWT.CHECK);
							visualiseInfrastructures.setText("Visualise the infrastructures in the simulation window");
							visualiseInfrastructures.setSelection(true);
							visualiseInfrastructures.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									visualiseInfrastructuresWidgetSelected(evt);
								}
							});
						}
					}
				}
				{
					// Pedestrian tab: colour settings for pedestrians during a simulation.
					pedestrian = new CTabItem(interfaceTabs, SWT.NONE);
					pedestrian.setText("Pedestrian");
					{
						pedComposite = new Composite(interfaceTabs, SWT.NONE);
						GridLayout pedCompositeLayout = new GridLayout();
						pedCompositeLayout.makeColumnsEqualWidth = true;
						pedComposite.setLayout(pedCompositeLayout);
						pedestrian.setControl(pedComposite);
						{
							PedestrianSettingsTitle = new CLabel(pedComposite, SWT.NONE);
							PedestrianSettingsTitle.setText("Sets some pedestrian parameters during a simulation");
							PedestrianSettingsTitle.setBackground(SWTResourceManager.getColor(148, 148, 148));
						}
						{
							// Colour section: a master check box for overruling colours during
							// activities, then nine mutually exclusive colour modes.
							colorComposite = new Composite(pedComposite, SWT.NONE);
							GridLayout colorCompositeLayout = new GridLayout();
							GridData colorCompositeLData = new GridData();
							colorCompositeLData.heightHint = 207;
							colorCompositeLData.grabExcessHorizontalSpace = true;
							colorCompositeLData.horizontalAlignment = GridData.FILL;
							colorComposite.setLayoutData(colorCompositeLData);
							colorComposite.setLayout(colorCompositeLayout);
							{
								colourTitle = new CLabel(colorComposite, SWT.SHADOW_NONE);
								colourTitle.setText("Colour options :");
							}
							{
								changeColourComposite = new Composite(colorComposite, SWT.NONE);
								GridLayout changeColourCompositeLayout = new GridLayout();
								changeColourCompositeLayout.numColumns = 2;
								changeColourCompositeLayout.marginWidth = 1;
								changeColourCompositeLayout.verticalSpacing = 1;
								changeColourCompositeLayout.marginHeight = 1;
								changeColourComposite.setLayout(changeColourCompositeLayout);
								GridData changeColourCompositeLData = new GridData();
								changeColourCompositeLData.heightHint = 19;
								changeColourComposite.setLayoutData(changeColourCompositeLData);
								changeColourComposite.setBackground(SWTResourceManager.getColor(148, 148, 148));
								{
									GridData changeColourLData = new GridData();
									changeColourLData.widthHint = 13;
									changeColourLData.heightHint = 13;
									// Starts ticked. Toggling tells the pedestrian manager whether
									// activity colours overrule the chosen mode and recolours the
									// pedestrians; nothing happens before a model exists.
									changeColour = new Button(changeColourComposite, SWT.CENTER | SWT.CHECK);
									changeColour.setLayoutData(changeColourLData);
									changeColour.setSelection(true);
									changeColour
											.setToolTipText("If toggled the colour option bellow will be overrulled "
													+ "when pedestrians are performing activities");
									changeColour.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											if (NomadModel.model != null) {
												NomadModel.model.getPedestrianManager().setOverRuleColour(
														changeColour.getSelection());
												requestColourChangeOfPedestrians();
											}
										}
									});
								}
								{
									colourOverrullingLabel = new Label(changeColourComposite, SWT.NONE);
									GridData colourOverrullingLabelLData = new GridData();
									colourOverrullingLabelLData.widthHint = 234;
									colourOverrullingLabelLData.grabExcessVerticalSpace = true;
									colourOverrullingLabel.setLayoutData(colourOverrullingLabelLData);
									colourOverrullingLabel
											.setText("Change the colour when performing activities");
									colourOverrullingLabel.setBackground(SWTResourceManager.getColor(148, 148, 148));
								}
							}
							{
								colourNameComposite = new Composite(colorComposite, SWT.NONE);
								GridLayout colourNameCompositeLayout = new GridLayout();
								colourNameCompositeLayout.makeColumnsEqualWidth = true;
								colourNameCompositeLayout.marginWidth = 1;
								colourNameCompositeLayout.marginHeight = 1;
								colourNameCompositeLayout.verticalSpacing = 1;
								colourNameComposite.setLayout(colourNameCompositeLayout);
								{
									colourNameLabel = new CLabel(colourNameComposite, SWT.NONE);
									colourNameLabel.setText("     Colour name :");
									colourNameLabel.setToolTipText("Choose colour type for pedestrians");
									colourNameLabel.setBackground(SWTResourceManager.getColor(148, 148, 148));
									GridData colourNameLabelLData = new GridData();
									colourNameLabelLData.widthHint = 254;
									colourNameLabelLData.heightHint = 19;
									colourNameLabel.setLayoutData(colourNameLabelLData);
									colourNameLabel.setSize(254, 19);
									colourNameLabel.setDragDetect(false);
								}
								{
									// The order of the nine check boxes in this composite is the
									// colour index: default 0, pedestrian type 1, activity 2,
									// destination 3, pattern 4, pressure 5, speed 6, desired speed
									// 7, straying 8. getPedestrianColourIndex and
									// setPedestrianColour rely on this order, so inserting a
									// button shifts every later index.
									colourOptionsComposite = new Composite(colourNameComposite, SWT.NONE);
									GridLayout colourOptionsCompositeLayout = new GridLayout();
									colourOptionsCompositeLayout.makeColumnsEqualWidth = true;
									colourOptionsCompositeLayout.numColumns = 3;
									GridData colourOptionsCompositeLData = new GridData();
									colourOptionsComposite.setLayoutData(colourOptionsCompositeLData);
									colourOptionsComposite.setLayout(colourOptionsCompositeLayout);
									{
										// Check boxes rather than radio buttons:
										// colourWidgetSelected clears the siblings itself, which
										// makes the group act as a single choice.
										defaultColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										defaultColour.setText("default colour");
										defaultColour
												.setToolTipText("sets the colour of the pedestrians the default colour "
														+ "of pedestrians put in the DefaultParameters.xml");
										defaultColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(defaultColour);
											}
										});
									}
									{
										pedestrianTypeColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										pedestrianTypeColour.setText("pedestrian type colour");
										pedestrianTypeColour
												.setToolTipText("puts the colour of the pedestrian the "
														+ "same colour of his type");
										// Pedestrian type colour, index 1, is the mode ticked at
										// start.
										pedestrianTypeColour.setSelection(true);
										pedestrianTypeColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(pedestrianTypeColour);
											}
										});
									}
									{
										activityColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										activityColour.setText("activity colour");
										activityColour
												.setToolTipText("puts the colour of the pedestrian the same "
														+ "as the colour of the act2Destination "
														+ "that he is following");
										activityColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(activityColour);
											}
										});

									}
									{
										destinationColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										destinationColour.setText("destination colour");
										destinationColour
												.setToolTipText("puts the colour of the pedestrian the same "
														+ "as the colour of the destination that he is heading too");
										destinationColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(destinationColour);
											}
										});

									}
									{
										patternColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										patternColour.setText("pattern colour");
										patternColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(patternColour);
											}
										});
									}
									{
										pressureColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										pressureColour.setText("pressure colour");
										pressureColour
												.setToolTipText("sets a colour proportional to the repelling forces "
														+ "(peds+obstacles)");
										pressureColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(pressureColour);
											}
										});
									}
									{
										speedColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										speedColour.setText("speed colour");
										speedColour.setToolTipText("sets a colour proportional to the speed of the "
												+ "pedestrian normalized over the maximum possible speed");
										speedColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(speedColour);
											}
										});
									}
									{
										desiredSpeedColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										desiredSpeedColour.setText("desired speed colour");
										desiredSpeedColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(desiredSpeedColour);
											}
										});
									}
									{
										strayingColour = new Button(colourOptionsComposite, SWT.LEFT | SWT.CHECK);
										strayingColour.setText("straying pressure colour");
										strayingColour
												.setToolTipText("sets a colour proportional to how much the "
														+ "current speed is straying from the desired speed");
										strayingColour.addSelectionListener(new SelectionAdapter() {
											public void widgetSelected(SelectionEvent evt) {
												colourWidgetSelected(strayingColour);
											}
										});
									}
								}
							}
						}
					}
				}
				{
					// Route Choice tab: error output interval, cost-map display and route
					// calculation options, all read by other classes through getters.
					visualisations = new CTabItem(interfaceTabs, SWT.NONE);
					visualisations.setText("Route Choice");
					visualisations.setToolTipText("set visualisation parameters for the route calculation");
					{
						visualisationComposite = new Composite(interfaceTabs, SWT.NONE);
						GridLayout visualisationCompositeLayout = new GridLayout();
						visualisationCompositeLayout.makeColumnsEqualWidth = true;
						visualisationComposite.setLayout(visualisationCompositeLayout);
						visualisations.setControl(visualisationComposite);
						{
							errorOutputComposite = new Composite(visualisationComposite, SWT.NONE);
							GridLayout errorOutputCompositeLayout = new GridLayout();
							errorOutputCompositeLayout.numColumns = 2;
							errorOutputComposite.setLayout(errorOutputCompositeLayout);
							GridData errorOutputCompositeLData = new GridData();
							errorOutputCompositeLData.widthHint = 169;
							errorOutputCompositeLData.heightHint = 29;
							errorOutputComposite.setLayoutData(errorOutputCompositeLData);
							errorOutputComposite.setBackground(SWTResourceManager.getColor(148, 148, 148));
							{
								setOutputInterval = new Label(errorOutputComposite, SWT.NONE);
								setOutputInterval.setText("error output interval (s) : ");
								setOutputInterval.setToolTipText("minimum interval is 0.01 seconds");
								GridData setOutputIntervalLData = new GridData();
								setOutputIntervalLData.widthHint = 117;
								setOutputIntervalLData.heightHint = 13;
								setOutputInterval.setLayoutData(setOutputIntervalLData);
								setOutputInterval.setBackground(SWTResourceManager.getColor(148, 148, 148));
							}
							{
								// Error output interval in seconds, default 1.
								errorOutputInterval = new Text(errorOutputComposite, SWT.SINGLE | SWT.BORDER);
								GridData errorOutputIntervalLData = new GridData();
								errorOutputIntervalLData.widthHint = 28;
								errorOutputInterval.setLayoutData(errorOutputIntervalLData);
								errorOutputIntervalLData.widthHint = 25;
								errorOutputInterval.setText("1");
								errorOutputInterval.setToolTipText("minimum interval is 0.01 seconds");
								// Replaces "0" or an empty field with 0.01, the stated minimum.
								// The setText call fires this listener again, but 0.01 matches
								// neither case, so it stops after one round.
								errorOutputInterval.addModifyListener(new ModifyListener() {
									public void modifyText(ModifyEvent evt) {
										String text = errorOutputInterval.getText();
										if (text.equalsIgnoreCase("0") || text.equalsIgnoreCase(""))
											errorOutputInterval.setText("0.01");
									}
								});
							}
						}
						{
							showCosts = new Button(visualisationComposite, SWT.LEFT | SWT.CHECK);
							showCosts.setText("Show the costs maps during the route choice calculation");
							showCosts
									.setToolTipText("check it to visualise the costs. It has a big performance impact.");
							// Ticking it switches the folder to the 2D View tab so the cost maps
							// can be seen; unticking leaves the current tab.
							showCosts.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									if (showCosts.getSelection())
										interfaceTabs.setSelection(view2D);
								}
							});
						}
						{
							// Has no listener; its state is read through getSpeedField.
							speedField = new Button(visualisationComposite, SWT.LEFT | SWT.CHECK);
							speedField.setText("Export the speed field instead of the cost field");
						}
						{
							// Starts ticked; read through getCostSeed.
							costSeed = new Button(visualisationComposite, SWT.LEFT | SWT.CHECK);
							costSeed.setText("Use the cost seeds in the route calculation");
							costSeed.setSelection(true);

						}
					}
				}
				{
					view2D = new CTabItem(interfaceTabs, SWT.NONE);
					view2D.setText("2D View");
					view2D.setToolTipText("2D bird view of the simulation area");
					{
						// 2D bird view: the model's 2D graphics manager draws into an image that
						// the paint listener sets as this canvas's background.
						canvas2D = new Canvas(interfaceTabs, SWT.NONE);
						FillLayout canvas2DLayout = new FillLayout(SWT.HORIZONTAL);
						canvas2D.setLayout(canvas2DLayout);
						view2D.setControl(canvas2D);
						canvas2D.setBackground(SWTResourceManager.getColor(255, 255, 255));
						// A resize asks the 2D manager to redraw at the new size, only once
						// infrastructure is loaded and the manager reports it is ready.
						canvas2D.addControlListener(new ControlAdapter() {
							public void controlResized(ControlEvent evt) {
								if (NomadModel.model != null && NomadModel.model.infrastructureXML != null) {
									if (NomadModel.model.getGraphics2DManager().isResizeReady())
										NomadModel.model.getGraphics2DManager().resize();
								}
							}
						});
						canvas2D.addPaintListener(new PaintListener() {
							public void paintControl(PaintEvent evt) {
								if (NomadModel.model != null) {
									// moveAbove(null) raises the canvas above its siblings in the
									// folder before its background image is refreshed.
									canvas2D.moveAbove(null);
									canvas2D.setBackgroundImage(NomadModel.model.getGraphics2DManager()
											.getCanvasImage());
								}
							}
						});
					}
				}

				{
					systemMessages = new CTabItem(interfaceTabs, SWT.NONE);
					systemMessages.setText("Messages");
					{
						// Message log: a single-selection List inside a scrolled composite that
						// updateMessageTab fills and scrolls.
						scrolledComposite1 = new ScrolledComposite(interfaceTabs, SWT.V_SCROLL | SWT.H_SCROLL
								| SWT.BOTTOM | SWT.BORDER);
						FillLayout scrolledComposite1Layout = new FillLayout(SWT.VERTICAL);
						scrolledComposite1.setLayout(scrolledComposite1Layout);
						systemMessages.setControl(scrolledComposite1);
						scrolledComposite1.setExpandHorizontal(true);
						scrolledComposite1.setExpandVertical(true);
						scrolledComposite1.setAlwaysShowScrollBars(true);
						scrolledComposite1.setLayoutDeferred(false);
						scrolledComposite1.setBackground(SWTResourceManager.getColor(255, 255, 255));
						// Minimum content size of 400 by 400; updateMessageTab later replaces it
						// with the list's preferred size.
						scrolledComposite1.setMinHeight(400);
						scrolledComposite1.setMinWidth(400);
						{
							list1 = new List(scrolledComposite1, SWT.SINGLE);
							scrolledComposite1.setContent(list1);
							interfaceTabs.setLayoutDeferred(false);
							interfaceTabs.setSimple(false);
							interfaceTabs.setBorderVisible(true);
							// Three-colour vertical gradient for the selected tab, with stops at
							// 90 and 100 percent.
							interfaceTabs.setSelectionBackground(new Color[] {
									SWTResourceManager.getColor(255, 255, 255),
									SWTResourceManager.getColor(15, 41, 110), SWTResourceManager.getColor(166, 202, 240) },
									new int[] { 90, 100 }, true);
							interfaceTabs.setSelectionForeground(SWTResourceManager.getColor(255, 255, 255));
							// Switching tabs re-fires the canvas paint listener while the 2D View
							// is showing, so its background image is refreshed from the model.
							interfaceTabs.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									if (canvas2D.isVisible()) {
										canvas2D.notifyListeners(SWT.Paint, new Event());
									}
								}
							});
						}
						interfaceTabs.setSelection(0);
					}
				}

			}

			{
				// Menu bar on the parent shell; most items start disabled, and
				// enableInitialStateMenus, called after layout, turns on the ones usable without a
				// project.
				menu1 = new Menu(getShell(), SWT.BAR);
				getShell().setMenuBar(menu1);
				{
					fileMenuItem = new MenuItem(menu1, SWT.CASCADE);
					fileMenuItem.setText("&File");	
					fileMenuItem.setEnabled(true);
				
					
					{
						fileMenu = new Menu(fileMenuItem);
						{
							newProject = new MenuItem(fileMenu, SWT.CASCADE);
							newProject.setText("&New Project\tCTR+N");
							// SWT.CTRL plus the character gives the Ctrl+N accelerator; the text
							// after the tab in the label is only what the menu shows.
							int newProjectAccelerator = SWT.CTRL + 'N';
							newProject.setAccelerator(newProjectAccelerator);
							newProject.setImage(SWTResourceManager.getImage("images/new.gif"));
							newProject.setEnabled(false);
							newProject.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									newProjectWidgetSelected(evt);
								}
							});
						}
						{
							openProject = new MenuItem(fileMenu, SWT.CASCADE);
							openProject.setText("&Open Project\tCTRL+O");
							openProject.setImage(SWTResourceManager.getImage("images/open.gif"));
							int openProjectAccelerator = SWT.CTRL + 'O';
							openProject.setAccelerator(openProjectAccelerator);
							openProject.setEnabled(false);
							openProject.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									openProjectWidgetSelected(evt);
								}
							});
						}
						{
							closeProject = new MenuItem(fileMenu, SWT.CASCADE);
							closeProject.setText("&Close Project");
							closeProject.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									closeProjectWidgetSelected(evt);
								}
							});
							closeProject.setEnabled(false);
						}
						{
							newSeparator = new MenuItem(fileMenu, SWT.SEPARATOR);
							newSeparator.setText("New Separator");
							newSeparator.setEnabled(false);
						}
						{
							// Enabled by enableLoadedMenus once a project is loaded.
							modifyProject = new MenuItem(fileMenu, SWT.PUSH);
							modifyProject.setText("&Modify Project");
							modifyProject.setEnabled(false);
							modifyProject.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									modifyProjectWidgetSelected(evt);
								}
							});
						}
						{
							// Not disabled at creation, unlike its neighbours; it saves the
							// interface settings through saveActions.
							saveInterface = new MenuItem(fileMenu, SWT.PUSH);
							saveInterface.setText("&Save\tCTR+S");
							int saveProjectAccelerator = SWT.CTRL + 'S';
							saveInterface.setAccelerator(saveProjectAccelerator);
							saveInterface.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									saveInterfaceWidgetSelected(evt);
								}
							});
						}
						{
							saveProjectAs = new MenuItem(fileMenu, SWT.CASCADE);
							saveProjectAs.setText("S&ave As...");
							saveProjectAs.setEnabled(false);
							saveProjectAs.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									saveProjectAsWidgetSelected(evt);
								}
							});
						}
						{
							// Cascade item: the Current View entry inside stays enabled, so the
							// state of this parent item alone decides whether export is reachable.
							exportMenuItem = new MenuItem(fileMenu, SWT.CASCADE);
							exportMenuItem.setText("&Export");
							exportMenuItem.setEnabled(false);
							{
								exportMenu = new Menu(exportMenuItem);
								exportMenuItem.setMenu(exportMenu);
								exportMenu.setEnabled(true);
								{
									exportCurrentView = new MenuItem(exportMenu, SWT.PUSH);
									exportCurrentView.setText("Current &View");
									exportCurrentView.setEnabled(true);
									exportCurrentView.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											exportCurrentViewWidgetSelected(evt);
										}
									});
								}
							}
						}
						{
							importMenuItem = new MenuItem(fileMenu, SWT.CASCADE);
							importMenuItem.setText("&Import");
							importMenuItem.setEnabled(false);
							{
								importMenu = new Menu(importMenuItem);
								importMenuItem.setMenu(importMenu);
								importMenu.setEnabled(true);
								{
									importNm6 = new MenuItem(importMenu, SWT.PUSH);
									importNm6.setText("Nm&6\tCTR+6");
									int NM6Accelerator = SWT.CTRL + '6';
									importNm6.setAccelerator(NM6Accelerator);
									importNm6.setEnabled(true);
									importNm6.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											importNm6WidgetSelected(evt);
										}
									});
								}
								{
									importNmd = new MenuItem(importMenu, SWT.PUSH);

									importNmd.setText("Nm&d\tCTR+D");
									int NmdAccelerator = SWT.CTRL + 'D';
									importNmd.setAccelerator(NmdAccelerator);

									importNmd.setSelection(false);
									// Nmd import is offered only when NomadVersion reports the NMD
									// build; enableInitialStateMenus and enableAllButtons repeat
									// the same check.
									if (NomadVersion.isNMD())
										importNmd.setEnabled(true);
									else
										importNmd.setEnabled(false);
									importNmd.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											importNmdWidgetSelected(evt);
										}
									});
								}
							}
						}
						{
							exitSeparator = new MenuItem(fileMenu, SWT.SEPARATOR);
							exitSeparator.setText("Exit Separator");
							exitSeparator.setEnabled(false);
						}
						{
							exit = new MenuItem(fileMenu, SWT.CASCADE);
							exit.setText("E&xit");
							exit.setSelection(false);
							exit.setEnabled(false);
							exit.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									exitMenuItemWidgetSelected(evt);
								}
							});
						}
						fileMenuItem.setMenu(fileMenu);
					}

				}
				{
					// Compute items follow the project order, read input, then demand, then
					// routes; each is enabled as the step before it runs.
					computeMenuItem = new MenuItem(menu1, SWT.CASCADE);
					computeMenuItem.setText("&Compute");

					{
						computeMenu = new Menu(computeMenuItem);
						computeMenuItem.setMenu(computeMenu);
						{
							readInput = new MenuItem(computeMenu, SWT.PUSH);
							readInput.setText("Read &Input");
							readInput.setEnabled(false);
							readInput.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									readInputWidgetSelected(evt);
								}
							});
						}
						{
							computeDemand = new MenuItem(computeMenu, SWT.PUSH);
							computeDemand.setText("Compute &Demand");
							computeDemand.setEnabled(false);
							computeDemand.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									computeDemandWidgetSelected(evt);
								}
							});
						}
						{
							computeRoutes = new MenuItem(computeMenu, SWT.CASCADE);
							computeRoutes.setText("Compute &Routes");
							computeRoutes.setEnabled(false);
							computeRoutes.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									computeRoutesWidgetSelected(evt);
								}
							});
						}
					}
				}
				{
					viewMenuItem = new MenuItem(menu1, SWT.CASCADE);
					viewMenuItem.setText("&View");

					{
						viewMenu = new Menu(viewMenuItem);
						viewMenuItem.setMenu(viewMenu);
						{
							importBackground = new MenuItem(viewMenu, SWT.PUSH);
							importBackground.setText("&Import Background");
							importBackground.setEnabled(false);
							importBackground.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									importBackgroundWidgetSelected(evt);
								}
							});
						}
						{
							clearBackground = new MenuItem(viewMenu, SWT.PUSH);
							clearBackground.setText("Clear Bac&kground");
							clearBackground.setEnabled(false);
							clearBackground.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									clearBackgroundWidgetSelected(evt);
								}
							});
						}
						{
							renderBackground = new MenuItem(viewMenu, SWT.PUSH);
							renderBackground.setText("&Render Background");
							renderBackground.setEnabled(false);
							renderBackground.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									renderBackgroundWidgetSelected(evt);
								}
							});

						}
						{
							odSeparator = new MenuItem(viewMenu, SWT.SEPARATOR);
							odSeparator.setText("OD Separator");
							odSeparator.setEnabled(false);
						}
						{
							patternsCheck = new MenuItem(viewMenu, SWT.PUSH);
							patternsCheck.setText("OD patterns chec&k");
							patternsCheck.setEnabled(false);
							patternsCheck.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									System.out.println("patternsCheck.widgetSelected, event=" + evt);
								}
							});
						}
						{
							patternsClear = new MenuItem(viewMenu, SWT.PUSH);
							patternsClear.setText("OD patterns clea&r");
							patternsClear.setEnabled(false);
							patternsClear.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {

								}
							});
						}
					}
				}

				{
					// Run menu: its items are switched on and off by runInteractions, pauseActions
					// and stopActions during a run.
					runMenuItem = new MenuItem(menu1, SWT.CASCADE);
					runMenuItem.setText("&Run");
					{
						runMenu = new Menu(runMenuItem);
						runMenuItem.setMenu(runMenu);

						{
							runOneStep = new MenuItem(runMenu, SWT.PUSH);
							runOneStep.setText("Run &One Step");
							runOneStep.setEnabled(false);
							runOneStep.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									runOneStepWidgetSelected(evt);
								}
							});
						}
						{
							run = new MenuItem(runMenu, SWT.PUSH);
							run.setText("&Run Simulation");
							run.setEnabled(false);
							run.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									runSimulationWidgetSelected(evt);
								}
							});
						}
						{
							pause = new MenuItem(runMenu, SWT.PUSH);
							pause.setText("&Pause");
							pause.setEnabled(false);
							pause.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									pauseSimulationWidgetSelected(evt);
								}
							});
						}
						{

							stop = new MenuItem(runMenu, SWT.PUSH);
							stop.setText("&Stop");
							stop.setEnabled(false);
							stop.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									stopSimulationWidgetSelected(evt);
								}
							});
						}
						{
							runSeparator = new MenuItem(runMenu, SWT.SEPARATOR);
							runSeparator.setText("Run Separator");
							runSeparator.setEnabled(false);
						}
						{
							// enableAllButtons and unableAllButtons skip this cascade item, so it
							// keeps the enabled state it was created with.
							nmdMenuItem = new MenuItem(runMenu, SWT.CASCADE);
							nmdMenuItem.setText("&Nmd Batch");
							{
								nmdMenu = new Menu(nmdMenuItem);
								nmdMenuItem.setMenu(nmdMenu);
								{
									startNmd = new MenuItem(nmdMenu, SWT.PUSH);
									startNmd.setText("S&tart");
									startNmd.setEnabled(false);
									startNmd.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											startNmdWidgetSelected(evt);
										}
									});
								}
								{

									stopNmd = new MenuItem(nmdMenu, SWT.PUSH);
									stopNmd.setText("&Stop");
									stopNmd.setEnabled(false);
									stopNmd.addSelectionListener(new SelectionAdapter() {
										public void widgetSelected(SelectionEvent evt) {
											stopNmdWidgetSelected(evt);
										}
									});
								}
							}
						}

					}
				}

				{
					helpMenuItem = new MenuItem(menu1, SWT.CASCADE);
					helpMenuItem.setText("&Help");
					{
						helpMenu = new Menu(helpMenuItem);
						{
							contentsMenuItem = new MenuItem(helpMenu, SWT.CASCADE);
							contentsMenuItem.setText("User Manual");
							contentsMenuItem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									helpActions();
								}
	
								private void helpActions() {
									try {							
										// The manual is looked for as userManual.pdf in the
										// working directory, joined with the separator. A missing
										// file, or a failure to open it, does nothing visible.
										File file = new File(System.getProperty("user.dir")+File.separator + "userManual.pdf");
										if (file.exists())
											Desktop.getDesktop().open(file);
									} catch (IOException e) {
									}									
								}
							});
							contentsMenuItem.setEnabled(false);
						}
						{
							aboutMenuItem = new MenuItem(helpMenu, SWT.CASCADE);
							aboutMenuItem.setText("About Nomad");
							aboutMenuItem.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent evt) {
									aboutActions();
								}

								private void aboutActions() {
									// The main and simulation windows are disabled before the
									// About dialog opens.
									Interface.getInterfaceGui().disableInteractivity();
									About.showAbout(Interface.display);

								}
							});
							aboutMenuItem.setEnabled(false);
						}
						helpMenuItem.setMenu(helpMenu);

					}
				}
			}

			// Lays out the tree, then enables the initial menus and redirects console output;
			// anything printed before this point goes only to the original console.
			this.layout();

			enableInitialStateMenus();

			setOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Captures the current console streams, then installs one OutputStream behind both System.out
	 * and System.err that appends text to the Messages tab and echoes it to the original standard
	 * output. While a model is running, writes are handed to the display thread through syncExec,
	 * which blocks the writer until the list is updated; otherwise updateMessageTab runs on the
	 * caller's thread.
	 */
	private void setOutputStream() {
		originalOutStream = System.out;
		originalErrStream = System.err;
		OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				if (Interface.getInterfaceGui() != null && NomadModel.model != null
						&& NomadModel.model.isRunning()) {
					// Single-byte path: each byte becomes its own list row and is cast straight to
					// a char, so a character that needs several bytes arrives split.
					updateMessageTabAction action = new updateMessageTabAction(String.valueOf((char) b));
					Interface.getInterfaceGui().getDisplay().syncExec(action);
				} else {
					updateMessageTab(String.valueOf((char) b));
				}
				// The echo goes to the original out stream even for text written through
				// System.err.
				originalOutStream.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (Interface.getInterfaceGui() != null && NomadModel.model != null
						&& NomadModel.model.isRunning()) {
					updateMessageTabAction action = new updateMessageTabAction(new String(b, off, len));
					Interface.getInterfaceGui().getDisplay().syncExec(action);
				} else {
					updateMessageTab(new String(b, off, len));
				}
				originalOutStream.write(b, off, len);
			}

			@Override
			public void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}

		};

		// Autoflush is on, so each println flushes its buffer into the stream above; both
		// PrintStreams share that sink but each has its own buffer.
		System.setOut(new PrintStream(new BufferedOutputStream(out), true));
		System.setErr(new PrintStream(new BufferedOutputStream(out), true));
	}

	/**
	 * Runnable that carries one chunk of text to updateMessageTab on the display thread through
	 * syncExec.
	 */
	public class updateMessageTabAction implements Runnable {
		String string;

		public updateMessageTabAction(String string) {
			this.string = string;
		}

		@Override
		public void run() {
			Interface.getInterfaceGui().updateMessageTab(string);
		}
	}

	/**
	 * Undoes setOutputStream; before setOutputStream has run both saved fields are null, and so
	 * would be the restored streams.
	 */
	public void restoreOriginalStreams() {

		System.setOut(originalOutStream);
		System.setErr(originalErrStream);
	}

	/**
	 * Appends one message row and brings the Messages tab forward. Up to two leading and two
	 * trailing line-break characters are stripped first: "\r\nDone\r\n" becomes "Done", while a
	 * lone "\n" becomes an empty row. Nothing happens until interfaceGui and its list exist.
	 */
	public void updateMessageTab(String message) {
		if (getInterfaceGui() != null && getInterfaceGui().getList1() != null) {
			if (message.startsWith("\n") || message.startsWith("\r")) {
				message = message.substring(1);
				if (message.startsWith("\n") || message.startsWith("\r"))
					message = message.substring(1);
			}
			if (message.endsWith("\n") || message.endsWith("\r")) {
				message = message.substring(0, message.length() - 1);
				if (message.endsWith("\n") || message.endsWith("\r"))
					message = message.substring(0, message.length() - 1);
			}

			// Adds to the registered instance's list but resizes and scrolls this instance's
			// fields; they are the same widgets when this instance is the one registered by start.
			getInterfaceGui().getList1().add(message);
			// The minimum size is reset to the list's preferred size, so the
			// scroll range covers every row added so far.
			scrolledComposite1.setMinSize(list1.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			scrolledComposite1.layout();

			// Shows and selects the Messages tab on every message, so console output pulls the
			// view away from other tabs.
			systemMessages.getParent().showItem(systemMessages);
			systemMessages.getParent().setSelection(systemMessages);
			systemMessages.getParent().showSelection();
			list1.update();

			Rectangle r = list1.getBounds();
			// Scrolling to the list's full height brings the newest row into view.
			scrolledComposite1.setOrigin(0, r.height);

			// Each message is also written to the main log writer; an IOException there is only
			// printed.
			try {
				NomadMain.nomadMain.getLogWriter().write(message);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Registers the window and the main application object in static fields; it must run before
	 * console output can reach the Messages tab and before loadProject, which passes nomadMain to
	 * NomadModel.start.
	 */
	public static void start(Interface interfaceGui, NomadMain nomadMain) {
		Interface.interfaceGui = interfaceGui;
		Interface.nomadMain = nomadMain;
	}

	/**
	 * Mirrors the toggle into the simulation window: pressed freezes its view, released resumes
	 * it.
	 */
	public void freezeViewActions() {
		if (freezeView.getSelection())
			simulationWindow.freezeView();
		else
			simulationWindow.unFreezeView();
	}

	/**
	 * Does nothing until a project name is set. A hidden window is shown and gets its listeners
	 * again; a minimised one is restored. In both cases the view resumes only if the simulation
	 * window's own freeze button is not pressed.
	 */
	public void openViewActions() {
		if (NOMAD.PROJECT_NAME != null) {
			if (!simulationWindow.isVisible()) {
				simulationWindow.setVisible(true);
				simulationWindow.addListeners();
				if (!simulationWindow.freezeView.getSelection())
					simulationWindow.unFreezeView();

			}
			if (simulationWindow.shell.getMinimized()) {
				simulationWindow.shell.setMinimized(false);
				if (!simulationWindow.freezeView.getSelection())
					simulationWindow.unFreezeView();
			}

		}
	}

	/**
	 * The main shell is disabled while the warning and folder dialogs are open and re-enabled
	 * afterwards, including after Cancel or a caught SWTException.
	 */
	private void newProjectWidgetSelected(SelectionEvent evt) {
		interfaceShell.setEnabled(false);
		DirectoryDialog dialog = new DirectoryDialog(interfaceShell);
		// The dialog opens in the parent of the current project folder when there is one.
		if (NOMAD.PROJECT_DIRECTORY.getParent() != null)
			dialog.setFilterPath(NOMAD.PROJECT_DIRECTORY.getParent().toString());
		dialog.setMessage("Choose a project folder or make a new project folder for your project.");

		// The warning comes first; only OK leads on to the folder dialog, where a null result
		// means the user cancelled.
		int selection = new NomadMessage(SWT.ICON_WARNING | SWT.OK | SWT.CANCEL).open("WARNING: If you open a directory with a project\n"
				+ "that has the .xml input files they will be overriden!\n\n"
				+ "To avoid this to happen try the 'open project' menu\n" + "instead. "
				+ "Alternatively press the 'Make New Folder'\n" + "button and create a new folder.\n\n"
				+ "press 'OK' to continue creating a new project");

		if (selection == SWT.OK) {
			String dialogInput = null;
			try {
				dialogInput = dialog.open();
				if (dialogInput != null) {
					// A new project starts with the output folder marked as not yet created.
					setOutputFolderCreated(false);
					newProjectActions(dialogInput);
				}
			} catch (SWTException e) {
				e.printStackTrace();
			}
		}
		interfaceShell.setEnabled(true);
	}

	/**
	 * An existing folder is cleaned by NOMAD.cleanNomadDirectory and a missing one is created
	 * together with its parents. On IOException an error message is shown and nothing is loaded; a
	 * NullPointerException is only printed and also leaves projectCreated false. On success the
	 * current project is unloaded without saving and the folder is loaded.
	 */
	public void newProjectActions(String dialogInput) {
		boolean projectCreated = false;
		File projectDirectory = new File(dialogInput);
		try {
			if (projectDirectory.exists()){
					NOMAD.cleanNomadDirectory(projectDirectory);
				projectCreated = true;
			}else{
				FileUtils.forceMkdir(projectDirectory);
				projectCreated = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			String message = "Please, choose another directory:\n" + e.getMessage();
			new NomadMessage(SWT.ERROR).open(message);
			projectCreated = false;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (!projectDirectory.equals(emptyFile)) {
			if (projectCreated) {
				// need to unload the old project first
				unloadProject(false);
				loadProject(projectDirectory);

				System.out.println(projectDirectory.getName() + " : projectCreated = " + projectCreated);
			}
		}
	}

	/**
	 * Same disable, dialog and re-enable pattern as creating a project, but without the overwrite
	 * warning; a chosen folder is handed to openProjectActions.
	 */
	private void openProjectWidgetSelected(SelectionEvent evt) {
		interfaceShell.setEnabled(false);
		DirectoryDialog dialog = new DirectoryDialog(interfaceShell);
		if (NOMAD.PROJECT_DIRECTORY != null && NOMAD.PROJECT_DIRECTORY.getParent() != null)
			dialog.setFilterPath(NOMAD.PROJECT_DIRECTORY.getParent().toString());
		dialog.setMessage("Choose the project folder.");
		String dialogInput = null;
		try {
			dialogInput = dialog.open();
			if (dialogInput != null) {
				setOutputFolderCreated(false);
				openProjectActions(dialogInput);
			}
		} catch (SWTException e) {
			e.printStackTrace();
		}
		interfaceShell.setEnabled(true);
	}

	/**
	 * Unloads the current project without saving interface settings, then loads the chosen folder.
	 */
	public void openProjectActions(String dialogInput) {
		File projectDirectory = new File(dialogInput);
		if (projectDirectory != emptyFile) {
			unloadProject(false);
			loadProject(projectDirectory);
		}

	}

	private void closeProjectWidgetSelected(SelectionEvent evt) {
		closeActions();
	}

	/**
	 * Full unload: it also saves the interface parameters and unloads NOMAD and the model, unlike
	 * the partial unload used before loading another project.
	 */
	public void closeActions() {
		unloadProject(true);
	}

	private void exitMenuItemWidgetSelected(SelectionEvent evt) {
		exitActions();
	}

	/**
	 * Closes the main shell first, then the simulation shell.
	 */
	public void exitActions() {
		System.out.println("Exit Project");
		interfaceShell.close();
		simulationWindow.shell.close();
	}

	/**
	 * Only *.nm6 files are offered. Runtime failures in the import are printed and the windows
	 * re-enabled, because importNm6Actions disables them before parsing.
	 */
	private void importNm6WidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(interfaceShell);
		String[] extensions = { "*.nm6" };
		dialog.setFilterExtensions(extensions);
		String dialogInput = null;
		try {
			dialogInput = dialog.open();
			System.out.println("dialogInput: " + dialogInput);
			if (dialogInput != null) {
				try {
					importNm6Actions(dialogInput);
				} catch (RuntimeException e) {
					e.printStackTrace();
					enableInteractivity();
				}

			}
		} catch (SWTException e) {
			e.printStackTrace();
			enableInteractivity();
		}

	}

	/**
	 * Parses the Nm6 file, then reloads the project at NOMAD.PROJECT_DIRECTORY. The output-folder
	 * flag is read from the current output manager before the reload and written into the model
	 * that loadProject leaves behind, so it survives the unload. A loaded model is required, since
	 * NomadModel.model is read right after parsing.
	 */
	public void importNm6Actions(String dialogInput) {
		disableInteractivity();
		Nm6Parser.start(dialogInput);

		setOutputFolderCreated(NomadModel.model.getOutputManager().isCreatedFolder());
		unloadProject(false);
		loadProject(NOMAD.PROJECT_DIRECTORY);
		NomadModel.model.getOutputManager().setCreatedFolder(isOutputFolderCreated());

		enableInteractivity();

	}

	/**
	 * Counterpart of the Nm6 import for *.nmd files, with the same error handling.
	 */
	private void importNmdWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(interfaceShell);
		String[] extensions = { "*.nmd" };
		dialog.setFilterExtensions(extensions);
		String dialogInput = null;
		try {
			dialogInput = dialog.open();
			System.out.println("\n\ndialogInput: " + dialogInput);
			if (dialogInput != null) {
				try {
					importNmdActions(dialogInput);
				} catch (RuntimeException e) {
					e.printStackTrace();
					enableInteractivity();
				}
			}
		} catch (SWTException e) {
			e.printStackTrace();
			enableInteractivity();
		}
	}

	/**
	 * Runs the Nmd parser only in the NMD build and reports whether it did; in other builds it
	 * returns false and changes nothing.
	 */
	public boolean importNmdActions(String dialogInput) {
		if (NomadVersion.isNMD()) {
			disableInteractivity();
			NmdParser.start(dialogInput);
			enableInteractivity();
		}

		return NomadVersion.isNMD();
	}

	/**
	 * Opens each chosen file, from the folder the dialog was browsing (at first the project input
	 * folder), with the program the system associates with it.
	 */
	private void modifyProjectWidgetSelected(SelectionEvent evt) {
		FileDialog dialog = new FileDialog(interfaceShell, SWT.OPEN);
		String filterNames[] = new String[2];
		filterNames[0] = "Demand.xml";
		filterNames[1] = "Infrastructure.xml";
		dialog.setFilterNames(filterNames);
		dialog.setFilterPath(NOMAD.INFRASTRUCTURE_INPUT_FILE);
		// The dialog's return value is not used; the selected names are read with getFileNames
		// afterwards.
		dialog.open();
		String[] fileNames = dialog.getFileNames();
		for (String fileName : fileNames) {
			System.out.println(fileName);
			// The file names are resolved against the folder the dialog was browsing.
			Program.launch(dialog.getFilterPath() + File.separator + fileName);
		}

	}

	/**
	 * Copies the current project folder into the chosen one; only when the copy reports success is
	 * the current project fully unloaded and the copy loaded in its place.
	 */
	private void saveProjectAsWidgetSelected(SelectionEvent evt) {
		interfaceShell.setEnabled(false);
		DirectoryDialog dialog = new DirectoryDialog(interfaceShell);

		if (NOMAD.PROJECT_DIRECTORY.getParent() != null)
			dialog.setFilterPath(NOMAD.PROJECT_DIRECTORY.getParent().toString());
		dialog.setMessage("Choose a project folder or make a new project folder to save your project.");
		int selection = new NomadMessage(SWT.ICON_WARNING | SWT.OK | SWT.CANCEL).open("WARNING: If you choose a directory with a project\n"
				+ "that has the .xml input files they will be overriden!\n\n" + "To avoid this press 'Make "
				+ "New Folder' and create a new folder first.\n\n" + "press 'OK' to continue saving this project");

		if (selection == SWT.OK) {
			String dialogInput = null;

			try {
				dialogInput = dialog.open();
				if (dialogInput != null) {
					if (saveAsActions(dialogInput)) { // You selected a Directory
						unloadProject(true);
						loadProject(new File(dialogInput));
					}

				}
			} catch (SWTException e) {
				e.printStackTrace();
			}
		}
		interfaceShell.setEnabled(true);

	}

	/**
	 * Returns the result of IOUtils.copyFiles; the caller reloads only on true.
	 */
	public boolean saveAsActions(String dialogInput) {
		File projectDirectory = new File(dialogInput);
		return IOUtils.copyFiles(NOMAD.PROJECT_DIRECTORY, projectDirectory);
	}

	private void saveInterfaceWidgetSelected(SelectionEvent evt) {
		saveActions();
	}

	/**
	 * Pulls the current widget values into interfaceXML and then writes them out; updateXML has to
	 * come first or older values are saved.
	 */
	public void saveActions() {
		interfaceXML.updateXML();
		Serialization.serializeInterfaceParameters(interfaceXML);
	}

	/**
	 * Suggests a file name from the current simulation time, or time 0 before a model exists, asks
	 * before overwriting an existing file, and keeps the main shell disabled meanwhile. A
	 * NumberFormatException from a non-numeric image size factor is caught and printed, and
	 * nothing is saved.
	 */
	public void exportCurrentViewWidgetSelected(SelectionEvent evt) {
		interfaceShell.setEnabled(false);
		FileDialog dialog = new FileDialog(interfaceShell, SWT.SAVE);
		if (NomadModel.model != null)
			dialog.setFileName(ExportImagesManager.makeImageName("", NomadModel.model.simTime.getCurrentTime())
					+ InterfaceXML.getImageSuffix());
		else
			dialog.setFileName(ExportImagesManager.makeImageName("", 0));

		try {
			String dialogInput = dialog.open();
			if (dialogInput != null) {
				if (!new File(dialogInput).exists()) {
					exportCurrentViewActions(dialogInput);
				} else {
					if (new NomadMessage(SWT.ICON_WARNING | SWT.OK | SWT.CANCEL)
							.open("WARNING: There is a image with this name in the folder \n"
									+ "press 'OK' to continue saving the image") == SWT.OK) {
						exportCurrentViewActions(dialogInput);
					}
				}
			}
		} catch (SWTException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		interfaceShell.setEnabled(true);
	}

	/**
	 * Renders the simulation view scaled by the image size factor, so factor 2 gives an image
	 * twice the current size as the tooltip formula states, and saves it in the type chosen by the
	 * radio buttons. The suffix from InterfaceXML is appended unless the name already ends with
	 * it. A loaded model is required.
	 */
	public void exportCurrentViewActions(String dialogInput) {
		if (NomadModel.model.getOutputManager().getExpImagesManager() != null) {
			Double factor = new Double(getImageSizeFactor().getText().trim());
			ImageLoader imageLoader = NomadModel.model.getOutputManager().getExpImagesManager()
					.makeImage(simulationWindow.getSimulationViewParent(), factor);

			if (dialogInput.endsWith(InterfaceXML.getImageSuffix()))
				ExportImagesManager.saveImage(imageLoader, dialogInput, InterfaceXML.initImageTypes());
			else
				ExportImagesManager.saveImage(imageLoader, dialogInput + InterfaceXML.getImageSuffix(),
						InterfaceXML.initImageTypes());
		}
	}

	private void readInputWidgetSelected(SelectionEvent evt) {
		readInputActions();
	}

	/**
	 * Re-reads every input file with both windows disabled; only on success does loadActions
	 * rebuild the loaded state. Returns whether the read succeeded.
	 */
	public boolean readInputActions() {
		boolean run = false;
		disableInteractivity();
		if (Serialization.readInput()) { // read all of the input files
			loadActions();
			run = true;
		}

		enableInteractivity();
		return run;
	}

	/**
	 * Step after loading: prepares the simulation window's input, then computes demand. On success
	 * demandActions goes on to routes; on failure an error dialog appears. Compute Demand is
	 * enabled either way so the user can retry.
	 */
	public void inputActions() {
		simulationWindow.inputActions();
		if (NomadModel.model.demandManager.computeDemand()) {
			enableInputButtons();
			demandActions();
			System.out.println("computed Demand");
		} else
			new NomadMessage(SWT.ICON_ERROR | SWT.OK)
					.open("ERROR: There is a problem with your demand input.\n Please control the Demand.xml input file");
		enableInputButtons();
	}

	/**
	 * Menu form of the demand step, wrapped in disable and enable so both windows stay locked
	 * during the computation; unlike inputActions it does not enable Compute Demand itself.
	 */
	private void computeDemandWidgetSelected(SelectionEvent evt) {
		disableInteractivity();
		if (NomadModel.model.demandManager.computeDemand()) {
			demandActions();
			System.out.println("computed Demand");
		} else
			new NomadMessage(SWT.ICON_ERROR | SWT.OK)
					.open("ERROR: There is a problem with your demand input.\n Please control the Demand.xml input file");
		enableInteractivity();
	}

	/**
	 * Enables Compute Routes, then skips route calculation when routes already exist, either in
	 * memory or after deserialising NOMAD.ROUTES_FILE. If neither yields routes, the user has to
	 * run Compute Routes.
	 */
	public void demandActions() {
		computeRoutes.setEnabled(true);
		if (NomadModel.model.getRouteChoiceManager().isRouteCalculated())
			routeActions();
		else {
			if (Serialization.deserializeRouteChoice(NOMAD.ROUTES_FILE.toString())
					&& (NomadModel.model.getRouteChoiceManager().isRouteCalculated()))
				routeActions();
		}
	}

	private void computeRoutesWidgetSelected(SelectionEvent evt) {
		computeRoutesActions();
	}

	/**
	 * Locks both windows, then re-enables only the main shell, so just the simulation window stays
	 * disabled while the route choice manager runs. Successful routes are serialised so a later
	 * load can read them back in demandActions; failure shows an error and returns false.
	 */
	public boolean computeRoutesActions() {
		disableInteractivity();
		interfaceShell.setEnabled(true);
		NomadModel.model.getRouteChoiceManager().run();
		if (NomadModel.model.getRouteChoiceManager().isRouteCalculated()) {
			Serialization.serializeRouteChoice(NomadModel.model.getRouteChoiceManager());
			routeActions();
			enableInteractivity();
			return true;
		} else {
			return routeCalculationsFailed();
		}
	}

	public boolean routeCalculationsFailed() {
		new NomadMessage(SWT.ICON_ERROR | SWT.OK)
				.open("ERROR: There is a problem with the route choice calculation.\n Please control the XXX.xml input files");
		enableInteractivity();
		return false;
	}

	/**
	 * Last setup step: prepares a new simulation in the model and unlocks all controls.
	 */
	public void routeActions() {
		NomadModel.model.setupNewSimulation();
		enableAllButtons();
		enableInteractivity();
	}

	private void visualiseInfrastructuresWidgetSelected(SelectionEvent evt) {
		if (visualiseInfrastructures.getSelection()) {
			paintInfrastructuresActions(false);
		} else {
			clearInfrastructuresActions();
		}
	}

	/**
	 * The first-time flag reaches only the 3D manager; the 2D manager always repaints. Nothing
	 * happens before infrastructure is loaded.
	 */
	public void paintInfrastructuresActions(boolean firstTime) {
		if (NomadModel.model != null && NomadModel.model.infrastructureXML != null) {
			NomadModel.model.getGraphics2DManager().paintInfrastructures();
			NomadGraphics3dManager.paintInfrastructures(firstTime);
		}
	}

	/**
	 * Unlike painting, this has no model check, so a loaded model is required.
	 */
	public void clearInfrastructuresActions() {
		NomadModel.model.getGraphics2DManager().clearCanvas();
		NomadGraphics3dManager.clearInfrastructures();
	}

	/**
	 * Also presses the Run button in the simulation window so both windows show the running state.
	 */
	private void runSimulationWidgetSelected(SelectionEvent evt) {
		runActions();
		simulationWindow.run.setSelection(true);
	}

	public void runActions() {
		runInteractions();
		NomadModel.model.modelRun();
	}

	/**
	 * Disables everything first, then re-enables only stop, pause, the two view buttons and the
	 * simulation window's stop and pause; canvas interaction is turned off for the run. Reversing
	 * the order would disable the buttons just enabled.
	 */
	private void runInteractions() {
		unableAllButtons();
		simulationWindow.allowUserCanvasInteractions = false;

		stop.setEnabled(true);
		pause.setEnabled(true);
		openView.setEnabled(true);
		freezeView.setEnabled(true);
		simulationWindow.stop.setEnabled(true);
		simulationWindow.pause.setEnabled(true);
	}

	private void runOneStepWidgetSelected(SelectionEvent evt) {
		runOneStepActions();
	}

	/**
	 * One step uses the same lock-down as a full run, then re-enables Run so the user can continue
	 * from the stepped state.
	 */
	protected void runOneStepActions() {
		runInteractions();
		NomadModel.model.modelRunOnce();
		run.setEnabled(true);
	}

	private void pauseSimulationWidgetSelected(SelectionEvent evt) {
		pauseActions();
	}

	/**
	 * Locks both windows while re-enabling the paused-state controls: run, step, stop, pause, the
	 * view buttons, the export and background items and canvas interaction. The 3D manager is
	 * paused before the windows unlock again.
	 */
	public void pauseActions() {
		disableInteractivity();
		interfaceTabs.setEnabled(true);
		simulationWindow.allowUserCanvasInteractions = true;
		simulationWindow.sizingControls.setEnabled(true);
		stop.setEnabled(true);
		pause.setEnabled(true);
		run.setEnabled(true);
		runOneStep.setEnabled(true);
		controls.setEnabled(true);
		openView.setEnabled(true);
		freezeView.setEnabled(true);
		exportMenuItem.setEnabled(true);
		exportCurrentView.setEnabled(true);
		importBackground.setEnabled(true);
		clearBackground.setEnabled(true);
		renderBackground.setEnabled(true);
		importBackground.setEnabled(true);

		simulationWindow.stop.setEnabled(true);
		simulationWindow.run.setEnabled(true);
		simulationWindow.pause.setEnabled(true);
		simulationWindow.setRunSelected(false);
		simulationWindow.runOneStep.setEnabled(true);

		NomadGraphics3dManager.pauseSimulation();
		enableInteractivity();
	}

	private void stopSimulationWidgetSelected(SelectionEvent evt) {
		stopActions();

	}

	/**
	 * Stops the model, restores canvas interaction and all buttons, clears the run selection, then
	 * prepares a fresh simulation so the next run starts from the beginning.
	 */
	public void stopActions() {
		disableInteractivity();
		NomadModel.model.stopSimulation();
		simulationWindow.allowUserCanvasInteractions = true;
		enableAllButtons();
		simulationWindow.sizingControls.setEnabled(true);
		simulationWindow.setRunSelected(false);
		NomadModel.model.setupNewSimulation();
		enableInteractivity();

	}

	protected void stopNmdWidgetSelected(SelectionEvent evt) {
		NmdManager.stop(true);
	}

	public void startNmdWidgetSelected(SelectionEvent evt) {
		startNmdActions();
	}

	/**
	 * Returns whatever NmdManager.start reports.
	 */
	public boolean startNmdActions() {
		return NmdManager.start();
	}

	/**
	 * Sets the title and NOMAD paths, starts the model, enables the import and close items, then
	 * reads the input files. Matching versions load directly; a mismatch asks the user, and Cancel
	 * fully unloads. A RuntimeException is printed and the project partly unloaded. The windows
	 * are unlocked at the end on every path that returns normally.
	 */
	public void loadProject(File projectDirectory) {

		disableInteractivity();
		interfaceShell.setText("NomadJ - " + projectDirectory.getName());

		NOMAD.initLoaded(projectDirectory);

		try {
			NomadModel.start(nomadMain);
			importMenuItem.setEnabled(true);
			importNm6.setEnabled(true);
			controls.setEnabled(true);
			closeProject.setEnabled(true);
			if (NOMAD.readInputFiles()) {
				if (NomadVersion.isVersionCorrect())
					loadActions();
				else {
					disableInteractivity();
					// The dialog shows both the input-file version and the application version;
					// only OK continues loading.
					int result = new NomadMessage(SWT.ICON_WARNING | SWT.OK | SWT.CANCEL).open("ATTENTION:\n\n"
							+ "version of the  input  files: "
							+ NomadVersion.getInputVersion()
							+ "\n"
							+ "version of the application: "
							+ NomadVersion.getVERSION() + " \n\n" + "PRESS OK to continue loading the project.");

					if (result == SWT.OK)
						loadActions();
					else
						unloadProject(true);
				}
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			unloadProject(false);
		}
		enableInteractivity();

	}

	/**
	 * Returns at once when no simulation window exists. Otherwise it hides and freezes the view,
	 * disables all controls but keeps the tabs usable, restores the no-project menus, clears the
	 * 2D and 3D views, finalises output and detaches the model from the simulation window. With
	 * all set it also saves interface parameters, closes calibration and unloads NOMAD and the
	 * model; the partial form leaves those for the next loadProject.
	 */
	public void unloadProject(boolean all) {
		if (simulationWindow != null) {
			simulationWindow.setVisible(false);
			simulationWindow.freezeView();
			unableAllButtons();
			interfaceTabs.setEnabled(true);
			enableInitialStateMenus();
			if (NomadModel.model != null) {
				NomadGraphics3dManager.clearView();
				NomadModel.model.getGraphics2DManager().clearCanvas();
				NomadModel.model.getOutputManager().finalise();
			}
			simulationWindow.setModel(null);
			interfaceShell.setText("NomadJ - ");
			Serialization.finalise();
			// Interface parameters are serialised before NOMAD.unloadProject runs, while the
			// project is still registered.
			if (all) {
				Serialization.serializeInterfaceParameters(interfaceXML);
				CalibrationManager.closeProject();

				NOMAD.unloadProject();
				if (NomadModel.model != null) {
					NomadModel.model.unload();
				}
			}
			// Background images are cleared in both the partial and the full unload.
			clearBackgroundActions();
			enableInteractivity();
		}

	}

	/**
	 * Starts data collection, gives the model to the simulation window and marks it not running.
	 * The per-project setup runs only when infrastructure, simulation parameters and demand were
	 * all read; then each initialises, background and interface settings load, graphics are drawn
	 * and inputActions computes demand. firstTimeLoaded is cleared either way.
	 */
	private void loadActions() {

		CollectionManager.start();
		simulationWindow.initLoaded(NomadModel.model);

		NomadModel.model.setRunning(false);
		enableLoadedMenus();
		if (NomadModel.model.infrastructureXML != null
				&& NomadModel.model.simParametersXML != null && NomadModel.model.demandXML != null) {

			NomadModel.model.simParametersXML.initLoaded();
			NomadModel.model.demandXML.initLoaded();
			NomadModel.model.infrastructureXML.initLoaded();
			backGroundImagesManager.initLoaded();
			// initiate the new project interface data
			interfaceXML.initLoaded();
			graphicsActions(firstTimeLoaded);
			NomadModel.model.initLoaded();

			inputActions();
		}
		firstTimeLoaded = false;

		System.out.println("\nInterface: created the NomadModel\n");

	}

	/**
	 * Initialises the 3D manager, shows and unfreezes the simulation window, then paints the
	 * infrastructures.
	 */
	private void graphicsActions(boolean firstTime) {
		NomadGraphics3dManager.initLoaded(NomadModel.model);
		simulationWindow.setVisible(true);
		simulationWindow.unFreezeView();
		paintInfrastructuresActions(firstTime);
	}

	/**
	 * Items that need a loaded project; the run and compute items are enabled later by the input,
	 * demand and route steps.
	 */
	private void enableLoadedMenus() {
		closeProject.setEnabled(true);
		modifyProject.setEnabled(true);
		saveProjectAs.setEnabled(true);
		saveInterface.setEnabled(true);
		readInput.setEnabled(true);
		freezeView.setEnabled(true);
		openView.setEnabled(true);
		importNm6.setEnabled(true);
	}

	/**
	 * Items usable with no project; Nm6 import stays off until loadProject enables it.
	 */
	private void enableInitialStateMenus() {
		newProject.setEnabled(true);
		openProject.setEnabled(true);
		exit.setEnabled(true);
		contentsMenuItem.setEnabled(true);
		aboutMenuItem.setEnabled(true);
		importMenuItem.setEnabled(true);

		if (NomadVersion.isNMD())
			importNmd.setEnabled(true);
		else
			importNmd.setEnabled(false);
		importNm6.setEnabled(false);
	}

	/**
	 * Enables the simulation window's run buttons, every direct child of this composite (the
	 * control strip and the tab folder) and every item in each top-level submenu except the Nmd
	 * cascade. Items in nested submenus, such as Current View or the Nmd start and stop items,
	 * keep their own state. The OD pattern items are switched back off and Nmd import follows the
	 * build.
	 */
	private void enableAllButtons() {
		simulationWindow.run.setEnabled(true);
		simulationWindow.runOneStep.setEnabled(true);
		simulationWindow.stop.setEnabled(true);
		simulationWindow.pause.setEnabled(true);
		Control[] children = getChildren();
		for (Control child : children)
			child.setEnabled(true);

		// Every header must carry a submenu or getMenu returns null here; all five headers built
		// above have one.
		for (MenuItem headerItem : menu1.getItems())
			for (MenuItem item : headerItem.getMenu().getItems())
				if (item != nmdMenuItem)
					item.setEnabled(true);

		patternsCheck.setEnabled(false);
		patternsClear.setEnabled(false);

		if (NomadVersion.isNMD())
			importNmd.setEnabled(true);
		else
			importNmd.setEnabled(false);
		interfaceTabs.setEnabled(true);

	}

	private void enableInputButtons() {
		computeDemand.setEnabled(true);
	}

	/**
	 * Disabling counterpart of enableAllButtons. Disabling the control strip and the tab folder
	 * also blocks input to every widget inside them.
	 */
	private void unableAllButtons() {
		simulationWindow.run.setEnabled(false);
		simulationWindow.runOneStep.setEnabled(false);
		simulationWindow.stop.setEnabled(false);
		simulationWindow.pause.setEnabled(false);
		Control[] children = getChildren();
		for (Control child : children)
			child.setEnabled(false);

		for (MenuItem headerItem : menu1.getItems())
			for (MenuItem item : headerItem.getMenu().getItems())
				if (item != nmdMenuItem)
					item.setEnabled(false);

	}

	/**
	 * Enables both shells; pairs with disableInteractivity around dialogs and long computations.
	 */
	public void enableInteractivity() {
		interfaceShell.setEnabled(true);
		simulationWindow.setEnabled(true);
	}

	public void disableInteractivity() {
		interfaceShell.setEnabled(false);
		simulationWindow.setEnabled(false);
	}

	/**
	 * Makes the chosen box the only ticked colour option, passes its index to Pedestrian and
	 * recolours the pedestrians.
	 */
	private void colourWidgetSelected(Button button) {
		setButtonSelection(button);
		Pedestrian.setPedestrianColourIndex(getPedestrianColourIndex());
		requestColourChangeOfPedestrians();
	}

	private void requestColourChangeOfPedestrians() {
		if (NomadModel.model != null) {
			NomadModel.model.pedestriansManager.changePedestriansColours(false);
		}
	}

	/**
	 * Returns the position of the first ticked box in the colour composite, for example 6 when
	 * speed colour is ticked. If none is ticked the loop runs out and returns the child count, 9.
	 * Every child must be a Button or the cast fails.
	 */
	public int getPedestrianColourIndex() {
		int index = 0;
		for (index = 0; index < colourOptionsComposite.getChildren().length; index++) {
			Button button = (Button) colourOptionsComposite.getChildren()[index];
			if (button.getSelection())
				break;
		}
		return index;
	}

	/**
	 * Ticks the box at the given index and fires its selection listener, which clears the others
	 * and applies the colour; the index must lie between 0 and 8.
	 */
	public void setPedestrianColour(int index) {
		((Button) colourOptionsComposite.getChildren()[index]).setSelection(true);
		((Button) colourOptionsComposite.getChildren()[index]).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Null until start or setInterfaceGui has run.
	 */
	public static Interface getInterfaceGui() {
		return interfaceGui;
	}

	public SimulationWindow getSimulationWindow() {
		return simulationWindow;
	}

	public void setSimulationWindow(SimulationWindow simulationWindow) {
		this.simulationWindow = simulationWindow;
	}

	public Shell getInterfaceShell() {
		return interfaceShell;
	}

	public void setInterfaceShell(Shell interfaceShell) {
		this.interfaceShell = interfaceShell;
	}

	public CTabFolder getInterfaceTabs() {
		return interfaceTabs;
	}

	public boolean isExportPedStatistics() {
		return exportPedStatistics;
	}

	public Button getBmp() {
		return bmp;
	}

	public Button getJpg() {
		return jpg;
	}

	public Button getPng() {
		return png;
	}

	public Button getTif() {
		return tif;
	}

	public CTabItem getDataOutput() {
		return dataOutput;
	}

	public Button getMakeFilm() {
		return makeFilm;
	}

	public Button getMaxDensities() {
		return maxDensities;
	}

	public Button getCumulativeFlows() {
		return cumulativeFlows;
	}

	public Button getInstDensities() {
		return instDensities;
	}

	public Button getPedStatistics() {
		return pedStatistics;
	}

	public Button getSaveImages() {
		return saveImages;
	}

	public Button getShowCosts() {
		return showCosts;
	}

	public Text getErrorOutputInterval() {
		return errorOutputInterval;
	}

	public Button getSpeedField() {
		return speedField;
	}

	public Button getCostSeed() {
		return costSeed;
	}

	public Canvas getCanvas2D() {
		return canvas2D;
	}

	public CTabItem getView2D() {
		return view2D;
	}

	public void setView2D(CTabItem view2D) {
		this.view2D = view2D;
	}

	public Table getStartImagesIntervalsTable() {
		return startImagesIntervalsTable;
	}

	public Text getEndInterval() {
		return endInterval;
	}

	public void setEndInterval(Text endInterval) {
		this.endInterval = endInterval;
	}

	public Text getStartInterval() {
		return startInterval;
	}

	public void setStartInterval(Text startInterval) {
		this.startInterval = startInterval;
	}

	public TableItem getStartSecond() {
		return startSecond;
	}

	public TableColumn getEndH() {
		return endH;
	}

	public TableColumn getEndM() {
		return endM;
	}

	public TableColumn getEndS() {
		return endS;
	}

	public Text getFramesPerSeconds() {
		return framesPerSeconds;
	}

	/**
	 * Besides replacing the field, resizes the new Text and sets its tooltip.
	 */
	public void setFramesPerSeconds(Text framesPerSeconds) {
		this.framesPerSeconds = framesPerSeconds;
		framesPerSeconds.setSize(42, 22);
		framesPerSeconds.setOrientation(256);
		framesPerSeconds.setToolTipText("the amount of frames per second (default is 1)");
	}

	public Table getEndImagesIntervalsTable() {
		return endImagesIntervalsTable;
	}

	public TableColumn getEndDay() {
		return endDay;
	}

	public Text getDataDt() {
		return dataDt;
	}

	public Text getDataCellSize() {
		return dataCellSize;
	}

	public Button getUseVariableStep() {
		return useVariableStep;
	}

	public Button getActivityColour() {
		return activityColour;
	}

	public Button getDestinationColour() {
		return destinationColour;
	}

	public Button getPedestrianTypeColour() {
		return pedestrianTypeColour;
	}

	public Text getRandomSeed() {
		return randomSeed;
	}

	public void setRandomSeed(Text randomSeed) {
		this.randomSeed = randomSeed;
	}

	public Text getBatchRuns() {
		return batchRuns;
	}

	public Button getSimulationStatistics() {
		return simulationStatistics;
	}

	public Button getDefaultColour() {
		return defaultColour;
	}

	public Composite getColourOptionsComposite() {
		return colourOptionsComposite;
	}

	public Button getPressureColour() {
		return pressureColour;
	}

	public Button getSpeedColour() {
		return speedColour;
	}

	public Button getStrayingColour() {
		return strayingColour;
	}

	public Button getPatternColour() {
		return patternColour;
	}

	public Button getPedTrajectories() {
		return pedTrajectories;
	}

	public Button getChangeColour() {
		return changeColour;
	}

	public CTabItem getSystemMessages() {
		return systemMessages;
	}

	public Button getFreezeView() {
		return freezeView;
	}

	public Text getImageSizeFactor() {
		return imageSizeFactor;
	}

	public MenuItem getOpenProject() {
		return openProject;
	}

	/**
	 * The argument is not used; the field is returned.
	 */
	public Composite getColourNameComposite(Composite composite) {
		return colourNameComposite;
	}

	public MenuItem getNmdRun(Composite composite) {
		return nmdMenuItem;
	}

	public MenuItem getStop() {
		return stop;
	}

	public MenuItem getPause() {
		return pause;
	}

	public MenuItem getRun() {
		return run;
	}

	public MenuItem getStopNmd() {
		return stopNmd;
	}

	public MenuItem getStartNmd() {
		return startNmd;
	}

	public MenuItem getNmdBatch(Composite nmdBatchShell) {
		return nmdBatch;
	}

	public MenuItem getExportCurrentView() {
		return exportCurrentView;
	}

	public Button getOpenView() {
		return openView;
	}

	private void importBackgroundWidgetSelected(SelectionEvent evt) {
		importBackgroundWidgetActions();
	}

	/**
	 * Asks for an image file and imports it for the first horizontal level. A RuntimeException,
	 * for example with no model or no levels, is printed and the windows re-enabled; I/O errors
	 * are only printed.
	 */
	public void importBackgroundWidgetActions() {
		FileDialog dialog = new FileDialog(interfaceShell);
		String dialogInput = null;
		try {
			dialogInput = dialog.open();
			System.out.println("dialogInput: " + dialogInput);
			if (dialogInput != null) {
				try {
					String levelName = ((LevelHorizontal) NomadModel.model.infrastructureXML.getHorizontalLevels()
							.get(0)).getName();
					importBackgroundActions(levelName, dialogInput);
				} catch (RuntimeException e) {
					e.printStackTrace();
					enableInteractivity();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SWTException e) {
			e.printStackTrace();
			enableInteractivity();
		}
	}

	/**
	 * Makes the background layer visible, then imports the image for the named level.
	 */
	public void importBackgroundActions(String levelName, String dialogInput) throws FileNotFoundException,
			IOException {
		backGroundImagesManager.setVisible(true);
		backGroundImagesManager.importLevelImage(levelName, dialogInput);
	}

	/**
	 * When rendering fails because no image was imported, the import dialog opens straight after
	 * the warning.
	 */
	private void renderBackgroundWidgetSelected(SelectionEvent evt) {
		if (!renderBackgroundActions())
			importBackgroundWidgetActions();
	}

	/**
	 * Makes the background layer visible and renders it; if the manager reports false, a warning
	 * is shown and false is returned.
	 */
	public boolean renderBackgroundActions() {
		backGroundImagesManager.setVisible(true);
		if (!backGroundImagesManager.renderBackground()) {
			new NomadMessage(SWT.ICON_WARNING).open("WARNING: Please import a background image first.");
			return false;
		} else
			return true;
	}

	private void clearBackgroundWidgetSelected(SelectionEvent evt) {
		clearBackgroundActions();
	}

	/**
	 * Also called by every unload, so a new project starts without the old backgrounds.
	 */
	public void clearBackgroundActions() {
		backGroundImagesManager.clearBackgroundImages();
	}

	public BackGroundImagesManager getBackGroundImagesManager() {
		return backGroundImagesManager;
	}

	public InterfaceXML getInterfaceXML() {
		return interfaceXML;
	}

	public void setInterfaceXML(InterfaceXML interfaceXML) {
		this.interfaceXML = interfaceXML;
	}

	private void thisWidgetDisposed(DisposeEvent evt) {
		widgetDisposedActions();
	}

	private void widgetDisposedActions() {
		finalise();
	}

	/**
	 * Called on dispose; the interface data is finalised only while a model exists.
	 */
	public void finalise() {
		if (NomadModel.model != null)
			interfaceXML.finalise();
	}

	public TableItem getStartFirst() {
		return startFirst;
	}

	public void setStartFirst(TableItem startFirst) {
		this.startFirst = startFirst;
	}

	public TableItem getEndFifth() {
		return endFifth;
	}

	public void setEndFifth(TableItem endFifth) {
		this.endFifth = endFifth;
	}

	public TableItem getEndFourth() {
		return endFourth;
	}

	public void setEndFourth(TableItem endFourth) {
		this.endFourth = endFourth;
	}

	public TableItem getEndFirst() {
		return endFirst;
	}

	public void setEndFirst(TableItem endFirst) {
		this.endFirst = endFirst;
	}

	public TableItem getStartFifth() {
		return startFifth;
	}

	public void setStartFifth(TableItem startFifth) {
		this.startFifth = startFifth;
	}

	public TableItem getStartFourth() {
		return startFourth;
	}

	public void setStartFourth(TableItem startFourth) {
		this.startFourth = startFourth;
	}

	public static NomadMain getNomadMain() {
		return nomadMain;
	}

	/**
	 * Unticks every sibling whose class is exactly Button, then ticks the given one; the getClass
	 * comparison skips labels and any Button subclass.
	 */
	public void setButtonSelection(Button button) {

		Composite parent = button.getParent();
		for (int i = 0; i < parent.getChildren().length; i++) {
			if (parent.getChildren()[i].getClass().equals(Button.class)) {
				Button b = (Button) parent.getChildren()[i];
				b.setSelection(false);
			}
		}
		button.setSelection(true);
	}

	public Composite getImageTypes() {
		return imageTypes;
	}

	public Text getTrajectoryDt() {
		return trajectoryDt;
	}

	public MenuItem getSaveInterface() {
		return saveInterface;
	}

	public Button getVisualiseInfrastructures() {
		return visualiseInfrastructures;
	}

	/**
	 * Static, so the flag outlives project reloads; importNm6Actions carries it across one.
	 */
	public static boolean isOutputFolderCreated() {
		return outputFolderCreated;
	}

	public static void setOutputFolderCreated(boolean outputFolderCreated) {
		Interface.outputFolderCreated = outputFolderCreated;
	}

	/**
	 * Called on edits to the image size factor and the frames per second. With image saving on,
	 * the output manager rebuilds its schedule through setupNewSimulation; with it off, only the
	 * next save times are reset. Nothing happens before a model with an output manager exists.
	 */
	private void setupOutputManager() {
		if (NomadModel.model != null && NomadModel.model.getOutputManager() != null) {
			if (saveImages.getSelection())
				NomadModel.model.getOutputManager().setupNewSimulation();
			else
				NomadModel.model.getOutputManager().getExpImagesManager().resetNextTimes();
		}
	}

	public static void setInterfaceGui(Interface interfaceGui) {
		Interface.interfaceGui = interfaceGui;
	}

	public List getList1() {
		return list1;
	}

	public ScrolledComposite getScrolledComposite1() {
		return scrolledComposite1;
	}
}

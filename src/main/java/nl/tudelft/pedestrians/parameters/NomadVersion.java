/*
 * Holds the program version, the disclaimer text and the section lists the parameter readers
 * expect, and switches on optional extensions from the fixed distribution choice. setExtensions
 * appends extra bracketed section names to the NM6 list, fills the NMD list and sets the matching
 * flags, so the getters report the extended state only after it has run. isVersionCorrect checks
 * five loaded input documents against VERSION, comparing only the first two numeric parts.
 */
package nl.tudelft.pedestrians.parameters;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.main.NomadModel;

public class NomadVersion {
	
	/**
	 * Must keep the form major.middle.minor: compareVersion splits on the first and last dot.
	 */
	private static final String VERSION = "2.1.0";
	
	private static final String BASIC = "Basic";
	private static final String COMPLETE = "Complete";	
	private static final String LEUVEN = "Leuven";
	/**
	 * Chosen at compile time; with Complete, setExtensions turns on every extension, with Leuven
	 * only NMD, and with Basic none.
	 */
	private static final String DISTRIBUTION = COMPLETE;
	
	private static final String NM6_PARAMETERS_INPUT_BASIC = "[pedTypes]" 
                + "[runtime]"
                + "[patterns]" 
                + "[demands]"
                + "[compositions]" 
                + "[activities]" 
                + "[act2dest]"
                + "[levels]" 
                + "[origins]" 
                + "[destinations]"
                + "[destTimes]"
                + "[obstacles]"
                + "[turnstiles]"
                + "[servers]" 
                + "[attractors]"
                + "[detectors]"
                + "[actTimes]"
                + "[evacuation]";
	
        private static final String NM6_PARAMETERS_DOORS = "[revolvingDoors]" +
                                                           "[rotatingElements]";
        
        private static final String NM6_PARAMETERS_PED_TRAJECTORIES = "[pedTrajectories]";
        
        /**
         * Mutable state set only by setExtensions; false until it runs.
         */
        private static  boolean DOORS = false;
	
	/**
	 * Starts as the basic list and grows by appending in setExtensions; with Complete it ends as
	 * basic + doors + pedTrajectories + 3D sections, in that order.
	 */
	private static  String NM6_PARAMETERS_INPUT = NM6_PARAMETERS_INPUT_BASIC;

	
	private static final String NMD_PARAMETERS_INPUT_BASIC = "[DataOutput]"
														   + "[GraphicOutput]"
														   + "[Simulation]"
														   + "[Pedestrian]"
														   + "[RouteChoice]"
														   + "[SimulationWindow]"
														   + "[Actions]";
	
        
	/**
	 * Stays empty unless NMD is enabled, so readers of this value see no NMD sections in the Basic
	 * distribution.
	 */
	private static  String NMD_PARAMETERS_INPUT = "";
        
	
	private static boolean NMD = false;
        private static boolean PED_TRAJECTORY = false;
	
	private static boolean LEVELS3D = false;
	private static final String NM6_PARAMETERS_3D =  "[Stairs]" 
		                              + "[Ramps]" 
		                              + "[Escalators]" 
		                              + "[Elevators]"; 
	
 
	
	private static final String DISCLAIMER = "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS 'AS IS' "
			+ "AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED "
			+ "WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN "
			+ "NO EVENT SHALL THE COPYRIGHT HOLDERS OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, "
			+ "INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, "
			+ "PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS "
			+ "INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT "
			+ "LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE "
			+ "OF THIS SOFTWARE,"
			+ "EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.";
	
	
	/**
	 * True only when all five documents have a non-null version whose major and middle parts match
	 * VERSION; any null or mismatch falls through to false.
	 */
	public static boolean isVersionCorrect(){		
		
		// The unbraced ifs nest, so each check runs only if every earlier one passed.
		if (NomadModel.model.simParametersXML.getVersion()!=null)
			if (compareVersion(NomadModel.model.simParametersXML.getVersion(),VERSION))
			if (NomadModel.model.infrastructureXML.getVersion()!=null)
				if (compareVersion(NomadModel.model.infrastructureXML.getVersion(),VERSION))				
			if (NOMAD.defaults.getVersion()!=null)
				if(compareVersion(NOMAD.defaults.getVersion(),VERSION))
			if (NomadModel.model.demandXML.getVersion()!=null)
				if (compareVersion(NomadModel.model.demandXML.getVersion(),VERSION))													
			if (Interface.getInterfaceGui().getInterfaceXML().getVersion()!=null)
				if (compareVersion(Interface.getInterfaceGui().getInterfaceXML().getVersion(),VERSION))
					
					return true;
		
		return false;
		
	}
	
	
	/**
	 * Every call appends the sections again, so the input strings reflect how many times this has
	 * run.
	 */
	public static void setExtensions(){
		
		if (DISTRIBUTION.compareToIgnoreCase(COMPLETE)==0){
			setNMD();
                        setDoors();
                        setCalibration();
			set3D();
		}
                
                if (DISTRIBUTION.compareToIgnoreCase(LEUVEN)==0){
                    setNMD();
                }
	}
        
        private static void setCalibration(){
            NM6_PARAMETERS_INPUT = NM6_PARAMETERS_INPUT + NM6_PARAMETERS_PED_TRAJECTORIES;
            PED_TRAJECTORY = true;
        }
        
        private static void setDoors(){
            NM6_PARAMETERS_INPUT = NM6_PARAMETERS_INPUT + NM6_PARAMETERS_DOORS;
            DOORS = true;
        }
	
	private static void set3D(){
		NM6_PARAMETERS_INPUT = NM6_PARAMETERS_INPUT + NM6_PARAMETERS_3D;
		LEVELS3D = true;
	}
	
	private static void setNMD(){
		NMD_PARAMETERS_INPUT = NMD_PARAMETERS_INPUT_BASIC;
		NMD = true;
	}
	
	
	/**
	 * The minor part is ignored: "2.1.7" matches "2.1.0", while "2.0.0" does not.
	 */
	private static boolean compareVersion(String a, String b){
		
		if (getMajorVersion(a)==getMajorVersion(b)
			&& getMedVersion(a)==getMedVersion(b))
			return true;
		
		return false;
	}
	
	private static int getMajorVersion(String a){
		
		
		return Integer.valueOf(a.substring(0,a.indexOf("."))  );
	}
	
	/**
	 * For "2.1.0" this takes the text between index 2 and the last dot, giving 1; with a single
	 * dot the end index comes before the start and substring throws, and non-numeric parts make
	 * Integer.valueOf throw.
	 */
	private static int getMedVersion(String a){
		
		return Integer.valueOf(a.substring(a.indexOf(".")+1, a.lastIndexOf(".")));
	}
	
	private static int getMinorVersion(String a){		
		
		
		return Integer.valueOf(a.substring(a.lastIndexOf(".")+1));
	}
	
	
	public static String getVERSION() {
		return VERSION;
	}

	public static String getDISCLAIMER() {
		return DISCLAIMER;
	}
	
	/**
	 * Reports only the defaults document's version, with fixed text when it has none.
	 */
	public static String getInputVersion(){
		if (NOMAD.defaults.getVersion()!=null)
			return NOMAD.defaults.getVersion();
		else
			return "no version available";
	}

	public static String getNM6_PARAMETERS_INPUT() {
		return NM6_PARAMETERS_INPUT;
	}

	public static String getNMD_PARAMETERS_INPUT() {
		return  NMD_PARAMETERS_INPUT;
	}


	public static String getNM6_PARAMETERS_INPUT_BASIC() {
		return NM6_PARAMETERS_INPUT_BASIC;
	}


	public static String getNMD_PARAMETERS_INPUT_BASIC() {
		return NMD_PARAMETERS_INPUT_BASIC;
	}


	public static boolean isNMD() {
		return NMD;
	}

	public static String getDISTRIBUTION() {
		return DISTRIBUTION;
	}

        
    public static boolean isDOORS() {
        return DOORS;
    }


    public static boolean isPED_TRAJECTORY() {
        return PED_TRAJECTORY;
    }

        
	public static boolean isLEVELS3D() {
		return LEVELS3D;
	}
	
	
}

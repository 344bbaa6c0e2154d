package elnovio.life.weighweightex;

/**
 * Profile of one person, filled by WeightData.readOnePeopleData and saved with writeOnePplData.
 */
public class PeopleData {
	public int sPplNo;				// serial number of people, starting from 0
	public String sName;				// name of people.

	public int sStartYyyymmdd;		// start date
	public int sStartW100;		// start weight
	public int sStartH100;		// start height

	public int sIdealW100;		// ideal weight
	public int sTargetW100;		// target weight

	public boolean pIsFemale;	// is female

	public int sStandardW100;	// standard weight depending on height

	public PeopleData() {
	}
}

/**
 * Holds the user interface texts.
 */
class Texts
{
	public static String startText;
	public static String exitText;
	public static String helpText;
	public static String okText;
	public static String cancelText;
	public static String rulesText;
	public static String resultsText;
	public static String newResultText;
	public static String noNameText;
	public static String nameLabel;
	/**
	 * Read by init from the microedition.locale system property; loadStrings assigns the same
	 * strings whatever its value.
	 */
	public static String locale;
	public static String restartText;
	public static String winText;
	public static String loseText;
	public static String endText;
	public static String levelPassedText;
	public static String leftoverText;
	public static String attemptsLeftText;
	public static String attemptsText;
	public static String drawText;
	public static String moveText;
	public static String enoughText;
	public static String takeText;
	/**
	 * Shown by DurakCanvas while the computer has declined to cover and will take the table.
	 */
	public static String takeCardText;
	
	/**
	 * Must run before any screen is built, because DurakCanvas and MenuScreen copy these fields in
	 * their constructors and initializers; Start calls it first in its constructor.
	 */
	public static void init()
	{
		locale = System.getProperty("microedition.locale");
		loadStrings();
	}
	
	/**
	 * Assigns a fixed string to every field except locale; a field left null would make drawString
	 * or the Command constructor fail when a screen uses it.
	 */
	private static void loadStrings() {
		takeCardText = "Beru";
		takeText = "Vzyat'";
		enoughText = "Hvatit";
		moveText = "Xod";
		drawText = "NICHYA!";
		attemptsText = "popytki";
		attemptsLeftText = "U vas ostalos'";
		leftoverText = "ogon' dl'a igry";
		levelPassedText = "Uroven' proiden";
		endText = "Konec";
		loseText = "Vy proigrali";
		winText = "Vy pobedili";
		restartText = "Zanovo";
		startText = "Nachat'";
		exitText = "Vykhod";
		helpText = "Spravka";
		okText = "Ok"; 
		cancelText = "Otmenit'"; 
		rulesText = "Klassicheskij podkidnoj durak. Cel' igry - izbavit'sya ot vsekh kart. Vybirajte kartu klavishami <vpravo>, <vlevo> ili 6, 4. Delajte khod klavishej 5. Vzyat' karty ili zakonchit' khod mozhno klavishej <vverkh> ili ispol'zuya menyu <\u041eptions>.";
		resultsText = "Rezul'taty";
		newResultText = "Novyi rezul'tat";
		noNameText = "noname";
		nameLabel = "Name";   	
	}
}

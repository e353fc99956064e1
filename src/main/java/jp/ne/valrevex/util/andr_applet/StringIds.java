/*
 * Maps names to string resource ids held as literal ints. The groups are 26 lowercase letters, 26
 * uppercase letters, 12 lowercase letters with a 0 suffix, and 18 message, label, button and error
 * ids. The fields are public and not final, so they are not compile-time constants and any code
 * may reassign them. Unlike ViewIds, which reads R.id, these numbers are fixed in the source and
 * do not follow changes to the resources on their own.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * 文字列リソースのID
 * 
 */
public abstract class StringIds {

	/**
	 * Ids for a to l run one apart, 2131623938 to 2131623949, but m jumps to 2131623951, so no id
	 * can be derived from another by adding the letter's offset.
	 */
	public static int resourceIdLowerA = 2131623938;
	public static int resourceIdLowerB = 2131623939;
	public static int resourceIdLowerC = 2131623940;
	public static int resourceIdLowerD = 2131623941;
	public static int resourceIdLowerE = 2131623942;
	public static int resourceIdLowerF = 2131623943;
	public static int resourceIdLowerG = 2131623944;
	public static int resourceIdLowerH = 2131623945;
	public static int resourceIdLowerI = 2131623946;
	public static int resourceIdLowerJ = 2131623947;
	public static int resourceIdLowerK = 2131623948;
	public static int resourceIdLowerL = 2131623949;
	public static int resourceIdLowerM = 2131623951;
	public static int resourceIdLowerN = 2131623952;
	public static int resourceIdLowerO = 2131623953;
	public static int resourceIdLowerP = 2131623954;
	public static int resourceIdLowerQ = 2131623955;
	/**
	 * Another gap sits here: q is 2131623955 and r is 2131623958.
	 */
	public static int resourceIdLowerR = 2131623958;
	public static int resourceIdLowerS = 2131623959;
	public static int resourceIdLowerT = 2131623960;
	public static int resourceIdLowerU = 2131623961;
	public static int resourceIdLowerV = 2131623962;
	public static int resourceIdLowerW = 2131623963;
	public static int resourceIdLowerX = 2131623964;
	public static int resourceIdLowerY = 2131623965;
	public static int resourceIdLowerZ = 2131623966;
	
	/**
	 * Uppercase A to T again run one apart, continuing from lowercase z at 2131623966.
	 */
	public static int resourceIdUpperA = 2131623967;
	public static int resourceIdUpperB = 2131623968;
	public static int resourceIdUpperC = 2131623969;
	public static int resourceIdUpperD = 2131623970;
	public static int resourceIdUpperE = 2131623971;
	public static int resourceIdUpperF = 2131623972;
	public static int resourceIdUpperG = 2131623973;
	public static int resourceIdUpperH = 2131623974;
	public static int resourceIdUpperI = 2131623975;
	public static int resourceIdUpperJ = 2131623976;
	public static int resourceIdUpperK = 2131623977;
	public static int resourceIdUpperL = 2131623978;
	public static int resourceIdUpperM = 2131623979;
	public static int resourceIdUpperN = 2131623980;
	public static int resourceIdUpperO = 2131623981;
	public static int resourceIdUpperP = 2131623982;
	public static int resourceIdUpperQ = 2131623983;
	public static int resourceIdUpperR = 2131623984;
	public static int resourceIdUpperS = 2131623985;
	public static int resourceIdUpperT = 2131623986;
	/**
	 * From U the steps widen, 2131623986 for T then 2131624054 for U, with still larger gaps up to
	 * Z.
	 */
	public static int resourceIdUpperU = 2131624054;
	public static int resourceIdUpperV = 2131624055;
	public static int resourceIdUpperW = 2131624079;
	public static int resourceIdUpperX = 2131624103;
	public static int resourceIdUpperY = 2131624135;
	public static int resourceIdUpperZ = 2131624136;

	/**
	 * The suffixed ids are spaced unevenly, from 2131624141 for a0 to 2131624418 for l0.
	 */
	public static int resourceIdLowerA0 = 2131624141;
	public static int resourceIdLowerB0 = 2131624150;
	public static int resourceIdLowerC0 = 2131624152;
	public static int resourceIdLowerD0 = 2131624153;
	public static int resourceIdLowerE0 = 2131624160;
	public static int resourceIdLowerF0 = 2131624161;
	public static int resourceIdLowerG0 = 2131624238;
	public static int resourceIdLowerH0 = 2131624271;
	public static int resourceIdLowerI0 = 2131624276;
	public static int resourceIdLowerJ0 = 2131624319;
	public static int resourceIdLowerK0 = 2131624396;
	public static int resourceIdLowerL0 = 2131624418;

	/**
	 * These eighteen ids are consecutive, 2131624448 for saveMessage through 2131624465 for
	 * messageSaved.
	 */
	public static int saveMessage = 2131624448;
	public static int loadMessage = 2131624449;
	public static int loginMessage = 2131624450;
	public static int labelUserId = 2131624451;
	public static int labelPassword = 2131624452;
	public static int buttonOk = 2131624453;
	public static int buttonRegister = 2131624454;
	public static int buttonUserAdmin = 2131624455;
	public static int buttonCancel = 2131624456;
	public static int errorUserIdEmpty = 2131624457;
	public static int errorMultiByte = 2131624458;
	public static int errorUserIdUrl = 2131624459;
	public static int errorUserIdBlank = 2131624460;
	public static int errorUserIdTooLong = 2131624461;
	public static int errorPasswordTooLong = 2131624462;
	public static int titleConnecting = 2131624463;
	public static int resetButtonTextId = 2131624464;
	public static int messageSaved = 2131624465;
}

package app.jump;

/**
 * String resource numbers for the application. As with the image numbers, each value must match an
 * entry in the packaged resources and cannot be renumbered on its own. The fields are public and
 * not final, so they can be reassigned at run time. Each Alt name has its own number, apart from
 * the one for the matching base name. Small and SmallAlt entries likewise hold separate numbers
 * from the base ones, so all of these are looked up on their own. Not every base name has an Alt
 * entry; names from T to Z have only the plain and Small forms. Keep each name unique, since
 * callers pick them by name alone.
 */
public abstract class StringIds {
    public static int stringA = 2131624177;
    public static int stringAAlt = 2131624425;
    public static int stringB = 2131624232;
    public static int stringBAlt = 2131624426;
    public static int stringC = 2131624242;
    public static int stringCAlt = 2131624427;
    public static int stringD = 2131624245;
    public static int stringDAlt = 2131624428;
    public static int stringE = 2131624246;
    public static int stringEAlt = 2131624429;
    public static int stringF = 2131624248;
    public static int stringFAlt = 2131624430;
    public static int stringG = 2131624255;
    public static int stringGAlt = 2131624431;
    public static int stringH = 2131624272;
    public static int stringHAlt = 2131624432;
    public static int stringI = 2131624273;
    public static int stringIAlt = 2131624433;
    public static int stringJ = 2131624274;
    public static int stringJAlt = 2131624434;
    public static int stringK = 2131624277;
    public static int stringKAlt = 2131624435;
    public static int stringL = 2131624278;
    public static int stringLAlt = 2131624436;
    public static int stringM = 2131624298;
    public static int stringMAlt = 2131624437;
    public static int stringN = 2131624299;
    public static int stringNAlt = 2131624438;
    public static int stringO = 2131624300;
    public static int stringOAlt = 2131624439;
    public static int stringP = 2131624301;
    public static int stringPAlt = 2131624441;
    public static int stringQ = 2131624321;
    public static int stringQAlt = 2131624443;
    public static int stringR = 2131624322;
    public static int stringRAlt = 2131624444;
    public static int stringS = 2131624323;
    public static int stringSAlt = 2131624445;
    public static int stringT = 2131624324;
    public static int stringU = 2131624325;
    public static int stringV = 2131624329;
    public static int stringW = 2131624330;
    public static int stringX = 2131624331;
    public static int stringY = 2131624332;
    public static int stringZ = 2131624333;
    public static int stringASmall = 2131624015;
    public static int stringASmallAlt = 2131624337;
    public static int stringBSmall = 2131624017;
    public static int stringBSmallAlt = 2131624338;
    public static int stringCSmall = 2131624019;
    public static int stringCSmallAlt = 2131624339;
    public static int stringDSmall = 2131624020;
    public static int stringDSmallAlt = 2131624340;
    public static int stringESmall = 2131624024;
    public static int stringESmallAlt = 2131624341;
    public static int stringFSmall = 2131624026;
    public static int stringFSmallAlt = 2131624342;
    public static int stringGSmall = 2131624043;
    public static int stringGSmallAlt = 2131624343;
    public static int stringHSmall = 2131624050;
    public static int stringHSmallAlt = 2131624344;
    public static int stringISmall = 2131624051;
    public static int stringISmallAlt = 2131624345;
    public static int stringJSmall = 2131624052;
    public static int stringJSmallAlt = 2131624346;
    public static int stringKSmall = 2131624096;
    public static int stringKSmallAlt = 2131624356;
    public static int stringLSmall = 2131624104;
    public static int stringLSmallAlt = 2131624371;
    public static int stringMSmall = 2131624105;
    public static int stringMSmallAlt = 2131624372;
    public static int stringNSmall = 2131624132;
    public static int stringNSmallAlt = 2131624383;
    public static int stringOSmall = 2131624133;
    public static int stringOSmallAlt = 2131624384;
    public static int stringPSmall = 2131624137;
    public static int stringPSmallAlt = 2131624386;
    public static int stringQSmall = 2131624138;
    public static int stringQSmallAlt = 2131624389;
    public static int stringRSmall = 2131624142;
    public static int stringRSmallAlt = 2131624391;
    public static int stringSSmall = 2131624143;
    public static int stringSSmallAlt = 2131624406;
    public static int stringTSmall = 2131624146;
    public static int stringTSmallAlt = 2131624410;
    public static int stringUSmall = 2131624147;
    public static int stringUSmallAlt = 2131624411;
    public static int stringVSmall = 2131624148;
    public static int stringVSmallAlt = 2131624414;
    public static int stringWSmall = 2131624149;
    public static int stringWSmallAlt = 2131624416;
    public static int stringXSmall = 2131624154;
    public static int stringXSmallAlt = 2131624420;
    public static int stringYSmall = 2131624163;
    public static int stringYSmallAlt = 2131624422;
    public static int stringZSmall = 2131624173;
    public static int stringZSmallAlt = 2131624423;
}

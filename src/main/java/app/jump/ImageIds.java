package app.jump;

/**
 * Image resource numbers passed to SkmImage and BitmapCache. The values are tied to the packaged
 * resources and must be changed together with them, not edited by hand. Fields here are public and
 * not final, so any code can reassign them at run time. Each Small name has its own number, as
 * does each SmallAlt, so the three are loaded as separate images.
 */
public abstract class ImageIds {
    public static int imageA = 2131558434;
    public static int imageB = 2131558435;
    public static int imageC = 2131558436;
    public static int imageD = 2131558437;
    public static int imageE = 2131558438;
    public static int imageF = 2131558439;
    public static int imageG = 2131558440;
    public static int imageH = 2131558441;
    public static int imageI = 2131558442;
    public static int imageJ = 2131558443;
    public static int imageK = 2131558444;
    public static int imageL = 2131558446;
    public static int imageM = 2131558447;
    public static int imageN = 2131558448;
    public static int imageO = 2131558449;
    public static int imageP = 2131558450;
    public static int imageQ = 2131558452;
    public static int imageR = 2131558453;
    public static int imageS = 2131558454;
    public static int imageT = 2131558459;
    public static int imageU = 2131558460;
    public static int imageV = 2131558461;
    public static int imageW = 2131558462;
    public static int imageX = 2131558463;
    public static int imageY = 2131558464;
    public static int imageZ = 2131558465;
    public static int imageASmall = 2131558400;
    public static int imageASmallAlt = 2131558466;
    public static int imageBSmall = 2131558401;
    public static int imageBSmallAlt = 2131558467;
    public static int imageCSmall = 2131558402;
    public static int imageCSmallAlt = 2131558468;
    public static int imageDSmall = 2131558403;
    public static int imageDSmallAlt = 2131558469;
    public static int imageESmall = 2131558404;
    public static int imageESmallAlt = 2131558470;
    public static int imageFSmall = 2131558405;
    public static int imageFSmallAlt = 2131558480;
    public static int imageGSmall = 2131558406;
    public static int imageGSmallAlt = 2131558481;
    public static int imageHSmall = 2131558407;
    public static int imageHSmallAlt = 2131558482;
    public static int imageISmall = 2131558409;
    public static int imageISmallAlt = 2131558483;
    public static int imageJSmall = 2131558411;
    public static int imageJSmallAlt = 2131558484;
    public static int imageKSmall = 2131558414;
    public static int imageKSmallAlt = 2131558486;
    public static int imageLSmall = 2131558415;
    public static int imageLSmallAlt = 2131558487;
    public static int imageMSmall = 2131558416;
    public static int imageNSmall = 2131558417;
    public static int imageOSmall = 2131558418;
    public static int imagePSmall = 2131558419;
    public static int imageQSmall = 2131558420;
    public static int imageRSmall = 2131558421;
    public static int imageSSmall = 2131558422;
    public static int imageTSmall = 2131558423;
    public static int imageUSmall = 2131558426;
    public static int imageVSmall = 2131558428;
    public static int imageWSmall = 2131558429;
    public static int imageXSmall = 2131558431;
    public static int imageYSmall = 2131558432;
    public static int imageZSmall = 2131558433;
}

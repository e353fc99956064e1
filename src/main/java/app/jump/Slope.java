/*
 * Models one straight slope segment with a thickness of 40, stored as its endpoints plus the line
 * values derived from them: slope, intercept, angle, normal and sign step. Every endpoint setter
 * and setPosition goes through setSegment, which rebuilds all the derived values together.
 * JumpPlayer uses getYAtX, containsX, intersectsSegment and the endpoint getters to land on slopes
 * and to chain from one slope to the next. drawIdle fills the part of the band inside the camera's
 * horizontal view and, for ground slopes, the area below it with signs; drawSlope draws the bare
 * line for editing.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtils;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmGameView;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.PriorityObject;

/**
     斜面

*/
public class Slope extends PriorityObject {

    /**
     * A ground slope is filled down to the bottom of the view when drawn, and is never one that
     * can be gone down through.
     */
    private boolean ground;
    private boolean goDown;
    private static final RgbColor BASE_COLOR;
    private static final RgbColor LIGHT_BLUE;
    private static final RgbColor PALE_BLUE;
    private static final RgbColor GRASS_GREEN;
    private double startX, startY;
    private double endX, endY;
    private double dx, dy;
    private int slopeStep;
    private double slope;
    private double intercept;
    private double slopeAngle;
    private float normalX, normalY;
    private final int RANGE = 500;
    private int thickness;
    private SkmImage signSprite;
    private int signWidth;
    private PenpenStageScene stage;

    //***********************************************************************
    // コンストラクタ
    //***********************************************************************
    public Slope(double startX, double startY, double endX, double endY,
                boolean ground, boolean goDown) {
        super(0, 0, 0);
        this.ground = ground;
        // A ground slope never lets the player go down through it, whatever goDown is given.
        this.goDown = (ground) ? false : goDown;
        thickness = 40;
        setSegment(startX, startY, endX, endY);
        signSprite = new SkmImage(ImageIds.signImage);
        signWidth = signSprite.getWidth();
        stage = (PenpenStageScene)AppContext.getGame();
    }
    /**
     * True when C lies on segment A-B: the dot product must be non-negative, its square must equal
     * the product of the squared lengths (exact collinearity), and C must be no farther than B.
     * For A(0,0), B(4,0), C(2,0): 64 == 16*4 and 4 <= 16, so true; C(2,1) gives 64 against 80, so
     * false.
     */
    private boolean onSegment(double ax, double ay, double bx, double by, double cx, double cy) {
        double sx = bx - ax;
        double sy = by - ay;
        double sl = sx * sx + sy * sy;
        double tx = cx - ax;
        double ty = cy - ay;
        double cl = tx * tx + ty * ty;
        double dot = sx * tx + sy * ty;
        return (0 <= dot && dot * dot == sl * cl && cl <= sl);
    }
    private void setSegment(double sx, double sy, double ex, double ey) {
        // The position is the centre of the band: the midpoint in x, and in y the midpoint of the
        // line moved half the thickness toward +y.
        super.setPosition((sx + ex) / 2, (sy + ey + thickness)  / 2);
        startX = sx;
        startY = sy;
        endX = ex;
        endY = ey;
        dx = ex - sx;
        width = (int)MathUtils.abs(dx);
        dy = ey - sy;
        height = (int)MathUtils.abs(dy) + thickness;
        // If dx is 0 the double division gives an infinite or NaN slope, so the line values are
        // unusable for a vertical segment.
        slope = dy / dx;
        intercept = startY - slope * startX;
        slopeAngle = Math.atan2(dy, dx);
        // The normal has the thickness as its length and is turned a quarter turn from the line,
        // e.g. (0, 40) for a level left-to-right segment.
        normalX = (float)(thickness * Math.cos(slopeAngle + Math.PI / 2));
        normalY = (float)(thickness * Math.sin(slopeAngle + Math.PI / 2));
        // Rise of the line over 500 in x, the sign spacing, e.g. 100 for a slope of 0.2.
        slopeStep = (int)(Math.tan(slopeAngle) * RANGE);
    }
    public double getYAtX(double x){
        return slope * x + intercept;
    }
    public double getLocalYAtX(double x){
        return slope * x + intercept;
    }
    public boolean isGround() {
        return ground;
    }
    /**
        与えられたx座標がこのSlopeのx座標範囲に含まれているか
    */
    public boolean containsX(double x, double y) {
        // Assumes startX <= endX, as normalizeDirection arranges; y is not used.
        if (startX <= x && x <= endX) {
            return true;
        }
        return false;
    }
    /**
        与えられた点を結ぶ線分が,このSlopeと衝突しているか
        @param x1 始点のx座標
        @param y1 始点のy座標
        @param x2 終点のx座標
        @param y2 終点のy座標
    */
    public boolean intersectsSegment(double x1, double y1, double x2, double y2) {
        // The two products test if each segment's ends lie on opposite sides of the other.
        double cx = x1 - x2;
        double cy = y1 - y2;
        // The products are tested strictly below 0, so crossings that only touch fall through to
        // the four endpoint checks below.
        boolean b1 = ((startY - y1) * cx + (x1 - startX) * cy)
            * (cx * (endY - y1) + cy * (x1 - endX)) < 0;
        boolean b2 = ((y1 - startY) * dx + (startX - x1) * dy)
            * (dx * (y2 - startY) + dy * (startX - x2)) < 0;
        b1 = b1 && b2;
        if (b1) {
            return b1;
        }
        if (onSegment(x1, y1, x2, y2, startX, startY)){
            return true;
        }
        if (onSegment(x1, y1, x2, y2, endX, endY)){
            return true;
        }
        if (onSegment(startX, startY, endX, endY, x1, y1)){
            return true;
        }
        if (onSegment(startX, startY, endX, endY, x2, y2)){
            return true;
        }
        return false;
    }
    /*****************************************************************
            構成要素の描画

    */
    public void drawSlope(GraphicsContext g, double scale, boolean active) {
        g.pushStrokeWidth();
        // Stroke width and end-square size are divided by the zoom scale so they keep the same
        // size on screen.
        g.setStrokeWidth((float)(2 / scale));
        RgbColor color = RgbColor.WHITE;
        if (active) {
            color = RgbColor.YELLOW;
        } else if (ground) {
            color = RgbColor.DARK_GRAY;
        }
        else {
            color = GRASS_GREEN;
        }
        g.setSolidColor(color);

        int sx = (int)startX;
        int sy = (int)startY;
        int ex = (int)endX;
        int ey = (int)endY;
        int radius = (int)(6 / scale);
        g.drawLine(sx, sy, ex, ey);
        g.fillRect(sx - radius, sy - radius, 2 * radius, 2 * radius);
        g.fillRect(ex - radius, ey - radius, 2 * radius, 2 * radius);

        g.popStrokeWidth();
    }
    public void setCanGoDown(boolean goDown) {
        this.goDown = goDown;
    }
    public void setGround(boolean ground) {
        this.ground = ground;
    }
    public void setStartX(double x) {
        setSegment(x, startY, endX, endY);
    }
    public void setStartPoint(double x, double y) {
        setSegment(x, y, endX, endY);
    }
    public void setStartY(double y) {
        setSegment(startX, y, endX, endY);
    }
    public void setEndX(double x) {
        setSegment(startX, startY, x, endY);
    }
    public void setEndPoint(double x, double y) {
        setSegment(startX, startY, x, y);
    }
    public void setEndY(double y) {
        setSegment(startX, startY, endX, y);
    }
    @Override
    public boolean isOffScreen() {
        // Only the horizontal position is tested, with a margin of the slope's width on each side
        // of the view; with no camera, the view is taken as 0 to the draw width.
        SkmGameView game = AppContext.getGame();
        Camera camera = game.getViewCamera();
        int w = game.getDrawWidth();
        int left;
        int right;
        if (camera == null) {
            left = - width;
            right = w + width;
        }
        else {
            int x = (int)camera.getX();
            left = x - w / 2 - width;
            right = x + w / 2 + width;
        }
        return (screenX < left || right < screenX);
    }
    public void normalizeDirection() {
        // Swaps the endpoints so that start is the left one, which containsX and JumpPlayer's
        // end-to-start chaining expect. The line's slope and intercept describe the same line
        // either way.
        if (endX < startX) {
            double tmp = startX;
            startX = endX;
            endX = tmp;
            tmp = startY;
            startY = endY;
            endY = tmp;
        }
        // Applies the constructor's rule again: a ground slope cannot be gone down through.
        if (ground) {
            if (goDown) {
                setCanGoDown(false);
            }
        }
    }
    @Override
    protected void drawIdle(GraphicsContext g) {
        Camera cameraCache = stage.getViewCamera();
        int w = stage.getDrawWidth() / 2;
        // The drawn span is the segment cut to the camera's horizontal view, or the whole segment
        // when there is no camera.
        int left = (int)((cameraCache == null)
                     ? 0 : (cameraCache.getX() - w));
        int right =(int)((cameraCache == null)
                     ? 2 * w : (cameraCache.getX() + w));
        left = (int)((cameraCache == null)
                     ? startX : left);
        left = (left < startX) ? (int)startX : left;
        int sy1 = (int)getLocalYAtX(left);
        right = (int)((cameraCache == null)
                     ? endX : right);
        right = (endX < right) ? (int)endX : right;
        int sy2 = (int)getLocalYAtX(right);
        // The band runs from 10 toward -y to 30 toward +y of the line, which together make up the
        // thickness of 40.
        int dist2 = thickness / 4;
        int dist1 = thickness - dist2;
        int x[] = new int[]{left, left, right, right};
        int y[]
            = new int[]{sy1 + dist1, sy1 - dist2, sy2 - dist2, sy2 + dist1};

        // The gradient goes from BASE_COLOR on the line to LIGHT_BLUE one normal away.
        g.setShader(new LinearShaderSource(
            left, sy1,
            BASE_COLOR, left + normalX, sy1 + normalY,
            LIGHT_BLUE));

        g.fillPolygonFromPoints(new int[][]{x, y});
        g.setShader(null);
        if (ground) {
            // 空色(水色)に少しいろを変える
            int bottom = (cameraCache == null)
                ? stage.getBaseDrawHeight()
                : (int)(cameraCache.getY() + (stage.getDrawHeight() / 2));
            int xd[]
                = new int[] {left, left, right, right};
            int yd[]
                = new int[] {
                    bottom, sy1 + dist1, sy2 + dist1, bottom};
            g.setSolidColor(PALE_BLUE);
            g.fillPolygonFromPoints(new int[][]{xd, yd});
            int sx = (int)startX;
            // Signs start 200 in from the start and stop before signWidth + 200 from the end.
            int signEndX = (int)endX;
            int x0 = sx + 200;
            int y0 = (int)getLocalYAtX(x0) + 60;
            signEndX -= signWidth;
            signEndX -= 200;
            for (int i = x0; i < signEndX; i += 500) {
                g.drawSprite(signSprite, i, y0);
                // Each sign moves by slopeStep so the row follows the line, 60 below it.
                y0 += slopeStep;
            }
        }
    }

    @Override
    public void setPosition(double x, double y) {
        // The absolute target becomes a shift from the current centre, and both endpoints move by
        // it, e.g. posX 100 and x 150 shift the segment by 50.
        x -= posX;
        y -= posY;
        setSegment(startX + x, startY + y, endX + x, endY + y);
    }
    public boolean canGoDown() {
        return goDown;
    }
    public double getStartX() {
        return startX;
    }
    public double getStartY() {
        return startY;
    }
    public double getEndX() {
        return endX;
    }
    public double getEndY() {
        return endY;
    }
    public double getSlope() {
        return slope;
    }
    public double getAngle() {
        return slopeAngle;
    }
    public double verticalDistance(double x, double y) {
        // Absolute gap in y between the point and the line at the same x.
        double newY = slope * x + intercept;
        return MathUtils.abs(newY - y);
    }
    static {
        BASE_COLOR = RgbColor.WHITE;
        LIGHT_BLUE = new RgbColor(210, 210, 255);
        PALE_BLUE = new RgbColor(225, 225, 255);
        GRASS_GREEN = new RgbColor(0, 160, 0);
    }
}

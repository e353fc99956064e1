/*
 * Colour editor for four character parts whose colours live in settings under the keys in
 * colorKeys. colorValues holds red, green and blue for each part, loaded from settings or from
 * presetColors. The plus and minus buttons nudge one channel of the selected part and repeat while
 * held, the arrow buttons cycle through the parts, and the colour chips replace a part's whole
 * colour. paintContent shows the values and a sample character drawn from all four parts; edits
 * reach settings only when saveColors runs.
 */
package app.game.editor;

import app.billing.Scene;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.Stopwatch;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class SettingsScene extends Scene {
    /**
     * labels, colorKeys, presetColors and the rows of colorValues are parallel arrays indexed by
     * part: 0 back, 1 front, 2 mouth, 3 eye.
     */
    private String[] labels;
    private int[][] colorValues;
    private String[] colorKeys;
    private int[] presetColors;
    /**
     * Width of the widest label; 0 means it must be measured on the next paint.
     */
    private int labelWidth;
    private TextButton nextButton;
    private TextButton prevButton;
    
    private TextButton redUpButton;
    private TextButton redDownButton;
    private TextButton greenUpButton;
    private TextButton greenDownButton;
    private TextButton blueUpButton;
    private TextButton blueDownButton;
    private ColorChip[] cols;
    
    /**
     * Part being edited; next and prev wrap it within 0 to colorValues.length - 1.
     */
    private int selectedIndex;
    
    private final RgbColor bgColor = new RgbColor(230,230,230);
    
    public SettingsScene() {
        initialize();
    }
    
    private void buildColorValues() {
        // Only the low 24 bits are used, so any alpha stored with the colour is dropped; the
        // back_color preset (35, 90, 233) is 0x235AE9 and splits into 0x23, 0x5A and 0xE9.
        colorValues = new int[colorKeys.length][3];
        for (int i = 0; i < colorValues.length; i++) {
            final int color = game.getInt(colorKeys[i], presetColors[i]);
            colorValues[i][0] = (color & 0xff0000) >>> 16;
            colorValues[i][1] = (color & 0x00ff00) >>> 8;
            colorValues[i][2] = (color & 0x0000ff) ;
        }
    }
    
    private void applySwatchColor() {
        // Chip 0 starts with no colour and is given the preset of the selected part here, so
        // picking it resets that part to its default; it is the only chip marked selected, which
        // gives it the arrow mark.
        cols[0].setColor(new RgbColor(presetColors[selectedIndex]));
    }
    
    @Override
    public void setActive(boolean active) {
        if (active) {
            // The screen size is read before refresh so the layout follows the current base
            // drawing size each time the scene is shown.
            screenWidth = AppContext.getGame().getBaseDrawWidth();
            screenHeight = AppContext.getGame().getBaseDrawHeight();
            refresh();
            applySwatchColor();
        }
        super.setActive(active);
    }
    
    public void saveColors() {
        for (int i = 0; i < colorKeys.length; i++) {
            // Packs the channels back with alpha forced to 0xff, so (35, 90, 233) is stored as
            // 0xFF235AE9; each key is committed separately.
            final int color = 0xff000000 | (colorValues[i][0] << 16) | (colorValues[i][1] << 8) | colorValues[i][2];
            game.putInt(colorKeys[i], color);
            game.commit();
        }
    }
    
    private void adjustChannel(int channel, int delta) {
        int[] values = colorValues[selectedIndex];
        // The result is clamped to 0..255: 253 plus a held step of 5 gives 258, which is stored as
        // 255.
        values[channel] += delta;
        if (255 < values[channel]) {
            values[channel] = 255;
        } else if (values[channel] < 0) {
            values[channel] = 0;
        }
    }
    
    /**
     * Time of the latest channel press; onUpdate waits 500 ms from it before auto-repeating.
     * Nothing resets it, so only the pressed flags stop the repeat.
     */
    private long lastTouchTime;
    
    /**
     * Each flag is set by its own channel button, and any release clears all of them.
     */
    private boolean redUpPressed;
    private boolean redDownPressed;
    private boolean greenUpPressed;
    private boolean greenDownPressed;
    private boolean blueUpPressed;
    private boolean blueDownPressed;
    
    @Override
    public boolean onPress(final double x0, final double y0, final int pointerId) {
        // Each channel button applies a step of 1 at once and arms the repeat; these checks return
        // before the part arrows and chips are tried.
        if (redUpButton.contains(x0, y0)) {
            adjustChannel(0, 1);
            lastTouchTime = Stopwatch.now();
            redUpPressed = true;
            return true;
        }
        if (redDownButton.contains(x0, y0)) {
            adjustChannel(0, -1);
            lastTouchTime = Stopwatch.now();
            redDownPressed = true;
            return true;
        }
        if (greenUpButton.contains(x0, y0)) {
            adjustChannel(1, 1);
            lastTouchTime = Stopwatch.now();
            greenUpPressed = true;
            return true;
        }
        if (greenDownButton.contains(x0, y0)) {
            adjustChannel(1, -1);
            lastTouchTime = Stopwatch.now();
            greenDownPressed = true;
            return true;
        }
        if (blueUpButton.contains(x0, y0)) {
            adjustChannel(2, 1);
            lastTouchTime = Stopwatch.now();
            blueUpPressed = true;
            return true;
        }
        if (blueDownButton.contains(x0, y0)) {
            adjustChannel(2, -1);
            lastTouchTime = Stopwatch.now();
            blueDownPressed = true;
            return true;
        }
        // The part arrows do not return, so the press falls through to the chip loop and ends with
        // false unless a chip is also hit.
        if (nextButton.contains(x0, y0)) {
            selectedIndex++;
            if (colorValues.length <= selectedIndex) {
                selectedIndex = 0;
            }
            applySwatchColor();
        } else
        if (prevButton.contains(x0, y0)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = colorValues.length - 1;
            }
            applySwatchColor();
        }
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].contains(x0, y0)) {
                // A chip copies the red, green and blue of its colour into the selected part,
                // replacing all three channels.
                final int colorValue = cols[i].getColor().toInt();
                colorValues[selectedIndex][0] = (colorValue & 0xff0000) >>> 16;
                colorValues[selectedIndex][1] = (colorValue & 0x00ff00) >>> 8;
                colorValues[selectedIndex][2] = colorValue & 0x0000ff;
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean onRelease(double x0, double y0, int pointerId) {
        // Any release, from any pointer, stops all repeating.
        redUpPressed = false;
        redDownPressed = false;
        greenUpPressed = false;
        greenDownPressed = false;
        blueUpPressed = false;
        blueDownPressed = false;
        return true;
    }
    
    @Override
    protected void createObjects() {
        colorKeys = new String[]{"back_color",
                "front_color",
                "mouth_color",
                "eye_color",
        };
        StringResources localText = AppContext.getLocalText();
        labels = new String[colorKeys.length];
        for (int i = 0; i < colorKeys.length; i++) {
            labels[i] = localText.getRawString(colorKeys[i]);
        }
        // Default colours in colorKeys order; buildColorValues needs this array to be at least as
        // long as colorKeys.
        presetColors = new int[] {
                (new RgbColor( 35,  90, 233)).toInt(),
                (new RgbColor(216, 216, 206)).toInt(),
                (new RgbColor(255, 192,  95)).toInt(),
                (new RgbColor( 15,  61, 107)).toInt(),
        };
        buildColorValues();
        
        nextButton = new StepButton(true);
        prevButton = new StepButton(false);
        redUpButton = new StepButton("+", true);
        redDownButton = new StepButton("-", false);
        greenUpButton = new StepButton("+", true);
        greenDownButton = new StepButton("-", false);
        blueUpButton = new StepButton("+", true);
        blueDownButton = new StepButton("-", false);
        addObject(nextButton);
        addObject(prevButton);
        addObject(redUpButton);
        addObject(redDownButton);
        addObject(greenUpButton);
        addObject(greenDownButton);
        addObject(blueUpButton);
        addObject(blueDownButton);
        
        final RgbColor violetRed = new RgbColor(185, 80, 120);
        final RgbColor green = new RgbColor(0, 180, 0);
        final RgbColor magenta = new RgbColor(255, 0, 235);
        
        // The null first entry is filled by applySwatchColor when the scene becomes active; the
        // other entries are fixed choices.
        final RgbColor[] chipColors = {
                null,
                RgbColor.WHITE,
                RgbColor.BLACK,
                RgbColor.GRAY,
                RgbColor.RED,
                green,
                RgbColor.BLUE,
                violetRed,
                RgbColor.YELLOW,
                magenta,
        };
        
        cols = new ColorChip[chipColors.length];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = new ColorChip(chipColors[i]);
            if (i == 0) {
                cols[i].setSelected(true);
            }
            addObject(cols[i]);
        }
        
        refresh();
    }
    
    @Override
    protected void paintContent(final GraphicsContext g) {
        final StringResources str = AppContext.getCommonText();
        g.setSolidColor(RgbColor.BLACK);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 28));
        g.setSolidColor(bgColor);
        g.drawTextAtCenter(str.getRawString("settings"), screenWidth / 2, 40);
        final int labelX = screenWidth / 2 - 190;
        final String label = labels[selectedIndex];
        // Widest label is measured on the first paint after each refresh, because that needs a
        // graphics context; the arrows then sit at fixed offsets around the label centre.
        if (labelWidth == 0) {
            labelWidth = g.measureTextWidth(labels[0]);
            for (int i = 1; i < labels.length; i++) {
                final int r = g.measureTextWidth(labels[i]);
                if (labelWidth < r) {
                    labelWidth = r;
                }
            }
            nextButton.centerAt(labelX + labelWidth / 2 + 30, 170);
            prevButton.centerAt(labelX - labelWidth / 2 - 30, 170);
        }
        int[] values = colorValues[selectedIndex];
        
        //色の名前
        g.drawTextAtCenter(label, labelX, 170);
        g.setTextStyle(new FontSpec(24));
        g.setSolidColor(RgbColor.RED);
        // Each channel value sits between its minus button at screenWidth / 2 + 40 and its plus
        // button at + 240, on the same rows that onRefresh uses.
        g.drawTextAtCenter("" + values[0], screenWidth / 2 + 140, 120);
        
        g.setSolidColor(RgbColor.GREEN);
        g.drawTextAtCenter("" + values[1], screenWidth / 2 + 140, 190);
        
        g.setSolidColor(new RgbColor(80,80,255));
        g.drawTextAtCenter("" + values[2], screenWidth / 2 + 140, 260);
        
        final int bodyColorX = screenWidth / 2 - 10 -300;
        final int bodyColorY = 190 + 30;
        g.setSolidColor(new RgbColor(255,200,152));
        g.setSolidColor(new RgbColor(180,180,255));
        // Background panel behind the sample character, 240 by 180 pixels.
        g.fillRect(bodyColorX, bodyColorY, 80 * 3, 60 * 3);
        
        //各パーツの色で見本のキャラクターを描く
        g.setSolidColor(new RgbColor(colorValues[2][0], colorValues[2][1], colorValues[2][2]));
        // Row 0 holds x values and row 1 holds y values, both relative to the point passed to
        // offsetPath.
        int[][] shoesPolys = new int[][]{
            {0, -10, -31, -34, 19, 22, 15},
            {0,   8,  11,  14, 14, 10,  0},
        };
        final int baseX = screenWidth / 2 - 183;
        offsetPath(g, shoesPolys, baseX, 380);
        g.setSolidColor(new RgbColor(colorValues[1][0], colorValues[1][1], colorValues[1][2]));
        int[][] polys = new int[][]{
            {-2, -16, -16,  4, 30, 12, 10},
            { 0,  50,  70, 90, 90, 20,  0},
        };
        offsetPath(g, polys, screenWidth / 2 - 196, 291);
        g.setSolidColor(new RgbColor(colorValues[0][0], colorValues[0][1], colorValues[0][2]));
        g.fillOval(screenWidth / 2 - 227, 227, 70, 64);
        int[][] backPolys = new int[][]{
            {-4, -4, -12, -12, -8, -4, 10,  4,  4, 12, 28, 36, 50, 38, 35,  20},
            { 0, 20,  50,  70, 80, 72, 42, 64, 74, 92, 92, 80, 80, 60, 16, -20},
        };
        offsetPath(g, backPolys, baseX, 291);
        
        g.setSolidColor(new RgbColor(250, 250, 250));
        g.fillOval(screenWidth / 2 - 205, 248, 16, 16);
        g.setSolidColor(new RgbColor(colorValues[3][0], colorValues[3][1], colorValues[3][2])); //目の色
        g.fillRect(screenWidth / 2 - 200, 253, 7, 7);
        
        //口
        g.setSolidColor(new RgbColor(colorValues[2][0], colorValues[2][1], colorValues[2][2]));
        int[][] mouth = new int[][]{
            {0, -15, -20, -23, -44, -50, 0},
            {2,  -8,  -8,  -5,  -3,   2, 2},
        };
        offsetPath(g, mouth, screenWidth / 2 - 206, 272);
    }
    
    private void offsetPath(GraphicsContext g, int[][] polys, int dx, int dy) {
        // Shifts the points in place, so each call needs freshly built arrays; a shared array
        // would drift further on every paint.
        for (int i = 0; i < polys[0].length; i++) {
            polys[0][i] += dx;
            polys[1][i] += dy;
        }
        g.fillPolygonFromPoints(polys);
    }
    
    @Override
    protected void onUpdate() {
        // Once 500 ms have passed since the last channel press, every second update steps the held
        // channel by 5; only the first held flag in this order is applied.
        if (lastTouchTime != 0 && Stopwatch.now() - lastTouchTime > 500 && (frameCount % 2) == 0) {
            if (redUpPressed) {
                adjustChannel(0, 5);
            } else if (redDownPressed) {
                adjustChannel(0, -5);
            } else if (greenUpPressed) {
                adjustChannel(1, 5);
            } else if (greenDownPressed) {
                adjustChannel(1, -5);
            } else if (blueUpPressed) {
                adjustChannel(2, 5);
            } else if (blueDownPressed) {
                adjustChannel(2, -5);
            }
        }
    }
    
    @Override
    protected void onRefresh() {
        // Makes paintContent re-measure the labels and re-place the part arrows.
        labelWidth = 0;
        redUpButton.centerAt(screenWidth / 2 + 240, 120);
        redDownButton.centerAt(screenWidth / 2 + 40, 120);
        greenUpButton.centerAt(screenWidth / 2 + 240, 120 + 70);
        greenDownButton.centerAt(screenWidth / 2 + 40, 120 + 70);
        blueUpButton.centerAt(screenWidth / 2 + 240, 120 + 70 * 2);
        blueDownButton.centerAt(screenWidth / 2 + 40, 120 + 70 * 2);
        for (int i = 0; i < cols.length; i++) {
            // Chips form rows of five, 60 pixels apart, with rows 50 apart from y 330; chip 7 is
            // centred at (screenWidth / 2 + 140, 380).
            int x = screenWidth / 2 + 20 + (i % 5) * 60;
            int y = MathUtil.toInt(i / 5) * 50 + 330;
            
            cols[i].centerAt(x, y);
        }
    }
}

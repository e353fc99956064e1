/*
 * Animates a string with one glyph per character, and each glyph starts when the shared frame
 * value equals its delay, so the characters appear as a wave. The constructor lays the glyphs out
 * left to right, centered on x, and gives each a delay from the mode. setFrame recomputes those
 * delays, resets the colors and deactivates every glyph. advance, run once per update, activates
 * glyphs whose delay matches, applies the base color and updates each glyph. When colored, it also
 * swaps the base color by glyph 0's tick and restarts with setFrame(0) at the end of the phase.
 */
package jp.ne.valrevex.util.andr_applet;

public class WaveText {
    //   色変化 0 - base
    protected int baseRed;
    protected int baseGreen;
    protected int baseBlue;
    protected int baseAlpha;
    protected int curRed;
    protected int curGreen;
    protected int curBlue;
    protected int curAlpha;
    protected int altRed;
    protected int altGreen;
    protected int altBlue;
    protected int altAlpha;

    /**
     * Cycle length in glyph ticks, with offset the gap between the two color switches; see
     * advance.
     */
    protected int phase;
    protected int offset;
    protected boolean colored;

    public static final int MODE_WAVE = 0;
    public static final int MODE_INV_WAVE = 1;
    public static final int MODE_OUTER_FADE = 2;
    public static final int MODE_INNER_FADE = 3;

    protected int mode;
    protected Glyph[] glyphs;
    protected boolean paused;
    protected int frame;

    public void setFrame(int n) {
        for(int i = 0; i < glyphs.length; i++) {
            if(glyphs[i] != null) {
                int k = 0;
                // Delays for five glyphs, where length>>1 is 2: WAVE 0,-2,-4,-6,-8; INV_WAVE
                // -8,-6,-4,-2,0; OUTER_FADE -4,-2,0,-2,-4; INNER_FADE 0,-2,-4,-2,0. This table
                // matches the constructor's.
                switch(mode) {
                case MODE_WAVE:                	
                    glyphs[i].delay = -2 * i;
                    break;
                case MODE_INV_WAVE:                	
                    k = 2 * (glyphs.length - i - 1);
                    glyphs[i].delay = -k;
                    break;
                case MODE_OUTER_FADE:
                    k = Math.abs((glyphs.length >> 1) - i);
                    glyphs[i].delay = -2 * k; 
                    break;
                case MODE_INNER_FADE:
                    k = (glyphs.length >> 1) - 
                    	Math.abs((glyphs.length >> 1) - i);
                    glyphs[i].delay = -2 * k;
                    break;
                }
                // Uncolored glyphs are reset to opaque white.
                if(colored) {
                    glyphs[i].setColorWithAlpha(
                    		curRed, curGreen, curBlue, curAlpha);
                } else {
                    glyphs[i].setColor(
                    		255, 255, 255);
                }
                // Each glyph waits again until advance finds its delay equal to frame.
                glyphs[i].setActive(false);
            }
        }
        this.frame = n;
    }

    // 更新
    public void advance() {
        for(int i = 0; i < glyphs.length; i++) {
            if(glyphs[i] != null) {
                // While paused, a matching glyph is only made visible, not activated, and no base
                // color is applied.
                if(paused) {
                    if(glyphs[i].delay == frame) {
                        glyphs[i].setVisible(true);
                    }
                } else {
                    if(glyphs[i].delay == frame) {
                        glyphs[i].setActive(true);
                    }
                    // When a glyph's delay equals frame plus 30 it takes the base color; baseAlpha
                    // -1, the constructor's value, selects the call without alpha.
                    if(glyphs[i].delay == frame + 30) {
                        if(baseAlpha == -1) {
                            glyphs[i].setColor(baseRed, baseGreen, baseBlue);
                        } else {
                            glyphs[i].setColorWithAlpha(
                            		baseRed, baseGreen, 
                            		baseBlue, baseAlpha);
                        }
                    }
                }
                glyphs[i].update();
            }
        }
        if(colored) {
            // With phase 120 and offset 5, glyph 0's tick 60 switches the base to the current
            // color, 65 to the alternate, and 120 restarts the wave. glyphs[0] is read unchecked,
            // so this path needs non-empty text.
            int tick = MathUtil.toInt(phase / 2);
            if(glyphs[0].getTick() == tick) {
                setBaseColor(curRed, curGreen, curBlue, curAlpha);
            } else if(glyphs[0].getTick() == tick + offset) {
                setBaseColor(altRed, altGreen, altBlue, altAlpha);
            } else if(glyphs[0].getTick() == phase) {
                setFrame(0);
            }
        }
    }

    public void update() {
        advance();
    }

    public void start(int n) {
        setFrame(n);
    }

    public void setColorTransition(int altR, int altG, int altB, int altA,
                                   int baseR, int baseG, int baseB, int baseA,
                                   int curR, int curG, int curB, int curA) {
        // Same argument order as setColors: alternate, base, then current.
        setColors(altR, altG, altB, altA, baseR, baseG, baseB, baseA, curR, curG, curB, curA);
    }

    public void draw(GraphicsContext g) {
        for(int i = 0; i < glyphs.length; i++) {
            if(glyphs[i] != null) {
                glyphs[i].draw(g);
            }
        }
    }

    public void setBaseColor(int red,int green, int blue, int alpha) {
        baseRed = red;
        baseGreen = green;
        baseBlue = blue;
        baseAlpha = alpha;
    }

    public void setColors(int altR, int altG, int altB, int altA, 
                          int baseR, int baseG, int baseB, int baseA, 
                          int curR, int curG, int curB, int curA) {
        // Alternate and current colors go to each glyph, while the base color is kept here and
        // applied by advance.
        for(int i = 0; i < glyphs.length; i++) {
            if(glyphs[i] != null) {
                glyphs[i].setAltColor(altR, altG, altB, altA);
                glyphs[i].setCurColor(curR, curG, curB, curA);
            }
        }
        setBaseColor(baseR, baseG, baseB, baseA);
    }

    public WaveText(FontSpec font, String text, int x, int y, int tick, int waveMode) {
        glyphs = new Glyph[text.length()];
        GraphicsContext g = AppContext.getGraphics();
        // Changes the shared context's text style as a side effect, and needs AppContext's
        // graphics to be set first.
        g.setTextStyle(font);
        // Starting half the full width left of x centers the string on x; each glyph then moves
        // right by its own measured width.
        int glyphX = x - (g.measureTextWidth(text) >> 1);
        for(int i = 0; i < glyphs.length; i++) {
            glyphs[i] = 
            	new Glyph(font, text.substring(i, i + 1), false, glyphX, y);
            glyphs[i].setActive(false);
            switch(waveMode) {
            case MODE_WAVE:
                glyphs[i].delay = -2 * i;
                break;
            case MODE_INV_WAVE:
                glyphs[i].delay = -2 * (glyphs.length - i - 1);
                break;
            case MODE_OUTER_FADE:
                int k = Math.abs((glyphs.length >> 1) - i);
                glyphs[i].delay = -2 * k;
                break;
            case MODE_INNER_FADE:
                glyphs[i].delay = -2 * ((glyphs.length >> 1) - 
                			Math.abs((glyphs.length >> 1) - i));
                break;
            }
            glyphX += g.measureTextWidth(text.substring(i, i + 1));
        }
        // The tick argument becomes the starting frame that glyph delays are compared against.
        frame = tick;
        // -1 marks that no base alpha is set until setBaseColor or setColors supplies one.
        baseAlpha = -1;
        phase = 120;
        offset = 5;
        // The current color starts as opaque white, the same color uncolored glyphs get.
        curRed = curGreen = curBlue = curAlpha = 255;
    }
}

/*
 * A TextButton that works as a toggle. Its selected flag is the Checkable active state, and a
 * touch on an unselected toggle selects it and notifies its ToggleGroup. In image mode it draws a
 * checked or unchecked icon at the left with the text to its right, and sizes itself as icon width
 * plus gap plus text width. Otherwise it draws as the parent button, with the pressed text color
 * showing selection. setUseImage, setIcons and setFont all rewrite width or height from the
 * current text, font and icon.
 */
package jp.ne.valrevex.util.andr_applet;

/**
 * ToggleButton
 *
 */
public class ImageToggle extends TextButton implements Checkable {
  protected SkmImage iconImage;
  protected int imageGap;
  private int labelPadding;
  protected RgbColor selectedColor = RgbColor.BLACK;
  protected RgbColor unselectedColor = RgbColor.GRAY;
  protected SkmImage altIcon;
  private ToggleGroup group;
  /**
   * Read and written by isActive and setActive; it picks the icon in image mode and the text color
   * in text mode.
   */
  protected boolean selected; //selected判定
  protected boolean useImage;
  
  /**
   * Uses default font and nonzero origin
   * 
   * @param label
   */
  public ImageToggle(String label)
  {
    this(label, -100, -100, false, null);
  }

  @Override
  protected void drawSelf(GraphicsContext g) {
    if (this.useImage) {
      if (image != null) { 
        if(pressed) {
          if(selectedImage != null) {
            // The button image starts after the icon's width, so iconImage must be set whenever
            // image mode draws an image.
            g.drawSprite(selectedImage, x + iconImage.getWidth(), y);  
          } else {
            g.drawSprite(image, x + iconImage.getWidth(), y);
          }
        } else {
          g.drawSprite(image, x + iconImage.getWidth(), y);
        }
      }     
      if (text != null) {
        if(font != null)
          g.setTextStyle(font);
        
        // Enabled buttons use pressedTextColor. Disabled ones prefer normalTextColor and fall back
        // to pressedTextColor.
        if(enabled) {
          if(pressedTextColor != null) {
            g.setSolidColor(pressedTextColor);
          }
        } else {
          if(normalTextColor == null) {
            if(pressedTextColor != null) {
              g.setSolidColor(pressedTextColor);
            }
          } else {
            g.setSolidColor(normalTextColor);
          }
        }
        drawText(g);
      }
      if(iconImage != null && altIcon != null) {
        // Centers the icon vertically, e.g. height 40 and a 24 px icon put it at y + 8.
        g.drawSprite(selected ? iconImage : altIcon,
            x,
            y + height / 2 - iconImage.getHeight() / 2);
      }
    } else {
      // Selection is shown by swapping pressedTextColor before the parent draws.
      setPressedTextColor(selected ? selectedColor : unselectedColor);
      super.drawSelf(g);      
    }
  }

  @Override
  protected void drawText(GraphicsContext g) {
    int lineSpace = MathUtil.toInt(font.getSize() * 1.3);
    // lines.length / 2 is integer division, so two lines and three lines get the same upward
    // shift.
    int yPos = y + height / 2 - MathUtil.toInt(lines.length / 2) * lineSpace / 2;
    // 画像使用時はアイコンの右に描く
    if (useImage) {
      if(iconImage == null){
          for (int i = lines.length - 1; i >= 0; i--)
          {
            int textCenterX = labelPadding + x + imageGap + g.measureTextWidth(lines[i]) / 2;
            g.drawTextAtCenter(lines[i], textCenterX, yPos + i * lineSpace);
          }
        
      }
      else{
      int iconWidth = iconImage.getWidth();
        for (int i = lines.length - 1; i >= 0; i--)
        {
          // The center sits half the text width past the icon and gap, so the text's left edge is
          // imageGap pixels right of the icon; e.g. x 10, icon 24, gap 8 and text 60 give center
          // 72 and left edge 42.
          int textCenterX = x + iconWidth + imageGap + g.measureTextWidth(lines[i]) / 2;
          g.drawTextAtCenter(lines[i], textCenterX, yPos + i * lineSpace);
        }
      }
    } else {
      super.drawText(g);
    }
  }

  @Override
  public void setFont(FontSpec font) {
    super.setFont(font);
    if (useImage && iconImage != null) {
      // Adds the icon and gap on top of whatever width the parent set for the new font.
      width += iconImage.getWidth() + imageGap;        
    }
  }

  @Override
  public void setActive(boolean active) {
    this.selected = active;
  }

  @Override
  public boolean isActive() {
    return this.selected;
  }

  @Override
  public void setGroup(ToggleGroup group) {
    this.group = group;
  }

  public void setColors(RgbColor selected, RgbColor unselected) {
    this.selectedColor = selected;
    this.unselectedColor = unselected;
  }

  public void setIcons(SkmImage selectedImage, SkmImage unselectedImage) {
    this.iconImage = selectedImage;
    this.altIcon = unselectedImage;
    GraphicsContext g = AppContext.getGraphics();
    if (font != null) {
      g.setTextStyle(font);      
    }
    if (selectedImage != null) {
      // E.g. a 24 px icon, gap 8 and text 60 px wide give width 92. imageGap is 0 unless
      // setUseImage(true) has run.
      width = (text == null ? selectedImage.getWidth() : selectedImage.getWidth() + imageGap + g.measureTextWidth(text));        
      height = selectedImage.getHeight();
    }
  }
  
  /*  画像を使うか*/
  public void setUseImage(boolean useImage) {
	this.useImage = useImage;
    if (useImage) {
        // Replaces any icons from setIcons with the fixed checked and unchecked icons, so setIcons
        // must come after this call to take effect.
        this.iconImage = new SkmImage(ViewIds.checkedIcon);
        this.altIcon = new SkmImage(ViewIds.uncheckedIcon);
      imageGap = 8;      
      GraphicsContext g = AppContext.getGraphics();
      if (font != null) {
        g.setTextStyle(font);      
      }
      width = (text == null ? iconImage.getWidth() : iconImage.getWidth() + imageGap + g.measureTextWidth(text));
      height = iconImage.getHeight();
    } else {
      GraphicsContext g = AppContext.getGraphics();
      if (font != null) {
        g.setTextStyle(font);      
      }
      // Text mode sizes the button to the measured text alone.
      width = g.measureTextWidth(this.text);
      height = g.getTextHeight();
    }
  }

  @Override
  public boolean checkHit(double x, double y, boolean isTouch, boolean ignoreTouchable) {
    boolean hit = super.checkHit(x, y, isTouch, ignoreTouchable);

    // Only an unselected toggle changes on touch, so touching a selected one keeps it selected.
    if(isTouch && hit && !ignoreTouchable && !isActive()){ // active が押されていない場合、選択処理実行
     setActive(!isActive()); // isActive反転
     if(group != null){
    		group.select(this);
     }
    }
    return hit;
  }

  /**
   * Constructs
   * @param label
   */
  public ImageToggle(String label, int x, int y, boolean pressable, FontSpec font)
  {
    super(label, x , y, pressable, font);
  }

}

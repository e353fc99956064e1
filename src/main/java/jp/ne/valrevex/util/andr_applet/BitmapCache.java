/*
 * Loads bitmaps from the app's resources, cuts sprite sheets into grids of tiles, and caches both
 * in static maps. Single bitmaps are keyed by the decimal resource id; tile grids are keyed by
 * makeKey. init must run first: it creates the maps and stores the Resources that every load
 * reads, and getInstance then hands out the shared object. buildSprites either reuses a cached
 * grid or decodes and splits the source, then wraps each tile in a new SkmImage. recycleAll
 * recycles every cached bitmap and empties both maps.
 */
package jp.ne.valrevex.util.andr_applet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmapの読み込み・分割・キャッシュを一元管理するクラス
 *
 * シングルトンで使う。
 */
public final class BitmapCache {
  private static BitmapCache instance;
  /**
   * Both maps are static, so they outlive the instance replaced by init or getInstance.
   */
  private static Map<String, Bitmap> singleBitmaps; // 単一読み込みされた画像のキャッシュ
  private static Map<String, Bitmap[][]>  tileMaps; // 分割済みのキャッシュ
  private static Resources resources;
  
  /**
   * The only per-instance state; each new instance from init starts with caching on.
   */
  private boolean cacheEnabled = true;
  
  public static BitmapCache getInstance() {
    if (instance == null) {
      instance = new BitmapCache();
    }
    return instance;
  }

  /**
   * Only the last extension is removed, e.g. "hero.sheet.png" becomes "hero.sheet". The lookup
   * returns 0 when no raw resource has that name.
   */
  private int getResourceId(String filename) {
	if (filename.contains(".")) {
		filename = filename.substring(0, filename.lastIndexOf("."));
	}
    Context context = AppContext.getGame().getActivity();
    return context.getResources().getIdentifier(filename, "raw", context.getPackageName());
  }
  
  //コンストラクタ（シングルトンのためprivateにしている）
  private BitmapCache() {      
  }

  public static void init(Resources res) {
      singleBitmaps = new HashMap<String, Bitmap>();
      tileMaps = new HashMap<String, Bitmap[][]>();
      // The maps are created just before, so recycleAll finds them non-null even on the first
      // init.
      recycleAll();
      resources = res;
      instance = new BitmapCache();
  }
  
  public static void recycleAll() {
    for(Bitmap b: singleBitmaps.values()) {
      if(b != null)
      b.recycle();
    }
    singleBitmaps.clear();
    
    for(Bitmap[][] bs: tileMaps.values()) {
      if (bs != null) {
        for(int i = bs.length - 1; i >= 0; i--) {
          for(int j = bs[i].length - 1; j >= 0; j--) {
            bs[i][j].recycle();
          }
        }
      }
    }
    tileMaps.clear();
  }
  
  public void putTiles(String key, Bitmap[][] tiles) {
    tileMaps.put(key, tiles);    
  }

  public Bitmap[][] getTiles(String key) {
    return tileMaps.get(key);
  }

  /**
   * The leading "" makes the whole expression a string concatenation, so '_' is appended as a
   * character, not added as a number; e.g. (100, 0, 32, 16, 16) gives "100_0_32_16_16".
   */
  public String makeKey(int resourceId, int startX, int startY, int tileWidth, int tileHeight) {
    return "" + resourceId + '_' + startX + '_' + startY + '_' + tileWidth + '_' + tileHeight;
  }
  
  public boolean hasEntry(String key) {
    // Single keys are bare digits and tile keys contain underscores, so the two maps cannot answer
    // for each other's keys.
    return singleBitmaps.containsKey(key) || tileMaps.containsKey(key);
  }
  
  public Bitmap getBitmap(int resourceId) {
    return loadBitmap(resourceId, cacheEnabled);
    
  }
  
  public Bitmap loadBitmap(int resourceId, boolean cache) {
    // If an earlier decode failed while caching, a null value is stored and returned here on every
    // later call.
    if (cache && singleBitmaps.containsKey("" + resourceId)) {
      return singleBitmaps.get("" + resourceId);
    }

    // 画面密度によるスケーリングをしない
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // Decoding at the stored pixel size keeps tile coordinates matching the image file on any
    // screen density.
    opt.inScaled = false;

    Bitmap bitmap = null;
    bitmap = BitmapFactory.decodeResource(resources, resourceId, opt);
    
    if (bitmap == null) {
      // Fallback when decodeResource yields null: the raw stream is decoded instead, and an error
      // while closing it is ignored.
      InputStream in = resources.openRawResource(resourceId);
      bitmap = BitmapFactory.decodeStream(in, null, opt);
      try {
        in.close();
      } catch (IOException e) {
      }
    }
    if (cache) {
      singleBitmaps.put("" + resourceId, bitmap);
    }
    return bitmap;
  }
  
  /**
   * リソース名から read、キャッシュ、split したものを SkmImage[][] で返すデフォルトメソッド
   * @param filename
   * @param startX
   * @param startY
   * @param stripWidth
   * @param stripHeight
   * @return
   */
  public final SkmImage[][] createSpritesFromResource(String filename, int startX, int startY, int stripWidth, int stripHeight) {
    int resourceId = getResourceId(filename);
    if (resourceId == 0) {
      // Returns null when no raw resource matches the name.
      return null;
    }
    return createSprites(resourceId, startX, startY, stripWidth, stripHeight);
  }

  /**
   *
   * @param resourceId
   * @param startX
   * @param startY
   * @param stripWidth
   * @param stripHeight
   * @return
   */
  public final SkmImage[][] createSprites(int resourceId, int startX, int startY, int stripWidth, int stripHeight){
    // Tile counts of -1 make buildSprites derive them from the bitmap size, and a null array makes
    // it allocate one.
    return buildSprites(resourceId, startX, startY, stripWidth, stripHeight, -1, -1, null);
  }
  
  public final SkmImage[][] buildSprites(int resourceId, int startX, int startY, int stripWidth, int stripHeight, int numTileX, int numTileY, SkmImage[][] sprites) {
    //キーを作成
    String key = makeKey(resourceId, startX, startY, stripWidth, stripHeight);
    Bitmap[][] tiles;
    // On a cache hit the numTileX and numTileY arguments are ignored, and the grid's own
    // dimensions apply.
    if (cacheEnabled && hasEntry(key)) {
      tiles = getTiles(key);
    } else {
      Bitmap srcBitmap = loadBitmap(resourceId, false); // 元画像はキャッシュしない
      
      // split
      if (numTileX == -1) {
        // Integer division drops a partial column, e.g. a 100 px wide sheet with 32 px strips
        // gives 3 columns.
        numTileX = srcBitmap.getWidth() / stripWidth;
      }
      if (numTileY == -1) {
        numTileY = srcBitmap.getHeight() / stripHeight;
      }
      
      tiles = new Bitmap[numTileY][numTileX];
      for(int j = 0; j < numTileY && j < tiles.length; j++) {
        for(int i = 0; i < numTileX; i++) {
          if (i >= tiles[j].length) {
            break;
          }
          tiles[j][i] = Bitmap.createBitmap(srcBitmap,
                                            startX + i * stripWidth,
                                            startY + j * stripHeight,
                                            stripWidth,
                                            stripHeight);
        }
      }
      // 複数に分割した場合は元画像を解放する
      if (1 < numTileX || 1 < numTileY) {
        // A single tile is not recycled because Bitmap.createBitmap may return the source itself
        // when the region covers the whole bitmap.
        srcBitmap.recycle();
      }

      if (cacheEnabled) {
        putTiles(key, tiles);
      }
    }

    if (sprites == null) {
      // The new array is sized from the tile grid, which needs at least one row. A caller-supplied
      // array fixes the size instead, and tiles[j][i] must exist for every one of its cells.
      sprites = new SkmImage[tiles.length][tiles[0].length];
    }
    for(int j = 0; j < sprites.length; j++) {
      for(int i = 0; i < sprites[j].length; i++) {
        // Each sprite is named after the key and its cell, e.g. "100_0_32_16_16_1_2" for row 1,
        // column 2.
        sprites[j][i] = new SkmImage(key + "_" + j + "_" + i, tiles[j][i]);
      }
    }
    return sprites;
  }
  
}

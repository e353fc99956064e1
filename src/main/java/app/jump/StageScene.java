/*
 * Loads a stage's slopes and items from JSON, lays them out, and draws the scene's background,
 * decorations, goal and slopes. onStageChanged finds the stage data from a saved setting or a JSON
 * file, then loadStageData builds the Slope objects and actors. setupStage sorts the slopes, finds
 * the stage extents, and places the goal, the sign and the player. update advances and spawns
 * effect sprites and drives the background fade on the boss stage, while paintLayer and
 * drawOverlay read that state. getSlopeAcceleration searches the same slope list for the push at a
 * point.
 */
package app.jump;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomGenerator;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PriorityObject;
import jp.ne.valrevex.util.andr_applet.game.SceneLayer;
import items.OptionItem;
import items.RocketItem;
import items.ShoeItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class StageScene extends SceneLayer {
	private PenpenStageScene game;
	private RandomGenerator random;
	/**
	 * End x of the rightmost slope plus 200, set by setupStage.
	 */
	private double maxX;
	/**
	 * Lowest slope point plus 100. Below it, drawOverlay fills a band of colour.
	 */
	private double maxY;
	/**
	 * Frames since the current fade began; reset to 0 when the warning or the cleared fade starts.
	 */
	private int frameCount;
	private ObjectList effects;
	private SpinningRing overlay;
	/**
	 * Player x beyond which the next effect sprite appears; moves on by 1000 to 2000 each time.
	 */
	private int nextSpawnX;
	private JSONObject stageData;
	private GoalFlag goal;
	private boolean isBossStage;
	private boolean isWarning;
	private boolean isCleared;
	private RgbColor highlightColor;

	public StageScene() {
		super();
		game = (PenpenStageScene)AppContext.getGame();
		objects = new ObjectList();
		effects = new ObjectList();
	}
	
	// one shared step whose sign flips for each channel that decreases
	private RgbColor interpolateColor(int colorR1, int colorG1, int colorB1, int colorR2, int colorG2, int colorB2, int divisionNum, int processNum) {
		// Every channel moves by the same step, processNum times frameCount. For the warning fade
		// all three channels fall, so df flips three times to -2. At frameCount 10 the highlight
		// is (140, 140, 235).
		int df = divisionNum;
		if(colorR2 < colorR1) {
			df *= -1;
		}
		if(colorG2 < colorG1) {
			df *= -1;
		}
		if(colorB2 < colorB1) {
			df *= -1;
		}

		// Past the target a channel is held there. Red falling from 0xa0 by 2 reaches 0x46 after
		// 45 frames; blue from 0xff clamps at frame 93.
		int nowColorR = colorR1 + (df * processNum);
		int nowColorG = colorG1 + (df * processNum);
		int nowColorB = colorB1 + (df * processNum);
		// clamp to the target color
		if(df > 0 && colorR2 < nowColorR
				|| df < 0 && nowColorR < colorR2) {
			nowColorR = colorR2;
		}
		if(df > 0 && colorG2 < nowColorG
				|| df < 0 && nowColorG < colorG2) {
			nowColorG = colorG2;
		}
		if(df > 0 && colorB2 < nowColorB
				|| df < 0 && nowColorB < colorB2) {
			nowColorB = colorB2;
		}
		return new RgbColor(nowColorR, nowColorG, nowColorB);
	}
	
	@Override
	public void paintLayer(GraphicsContext g, int x, int y, int width, int height) {
		// Outside the fades the gradient runs from the stored highlightColor to white. During a
		// fade both ends are recomputed from frameCount on each paint, and the cleared fade steps
		// by 3 per frame instead of 2.
		RgbColor bottomColor = RgbColor.WHITE;
		int processNum = 2;
		if(isWarning) {
			highlightColor = interpolateColor(0xa0, 0xa0, 0xff, 0x46, 0x46, 0x46, processNum, frameCount);
			bottomColor = interpolateColor(0xff, 0xff, 0xff, 0xa0, 0xa0, 0xa0, processNum, frameCount);
		} else if(isCleared) {
			processNum = 3;
			highlightColor = interpolateColor(0x46, 0x46, 0x46, 0xa0, 0xa0, 0xff, processNum, frameCount);
			bottomColor = interpolateColor(0xa0, 0xa0, 0xa0, 0xff, 0xff, 0xff, processNum, frameCount);
		}
		
		// Vertical gradient from highlightColor at the top to bottomColor at the bottom of the
		// layer.
		LinearShaderSource shader = new LinearShaderSource(x, y, highlightColor, x, y + height, bottomColor);
		g.setShader(shader);
		g.fillRect(x, y, width, height);
		g.setShader(null);

		if(overlay != null) {
			overlay.drawAt(g, x, y, width, height);
		}
	}

	@Override
	public void onStageChanged(int stageNum) {
		// Seeding the generator with stageNum repeats the same effect positions and spawn
		// distances each time that stage is played.
		objects.clear();
		effects.clear();
		isWarning = false;
		isCleared = false;
		highlightColor = new RgbColor(0xa0, 0xa0, 0xff);
		random = new RandomGenerator(stageNum);
		overlay = new SpinningRing();
		nextSpawnX = random.nextIntInRange(600, 1600);

		// stage (7, 1) spawns an extra actor
		isBossStage = (stageNum == game.toStageCode(7, 1));
		
		int file = game.stageBaseOf(stageNum);
		int stage = game.stageNumberOf(stageNum);
		JSONObject fileData = null;
		try {
			// Code 1000 reads a single stage from a saved setting keyed by the stage number; any
			// other code reads a JSON file.
			if(file == 1000) {
				String key = game.getOriginalDataKey() + stage;
				String dataStr = game.getStringSetting(key, null);
				if(dataStr == null) {
					game.showAlert("error_load_data", "title_load_data", true);
					game.resetGame();
					return;
				}
				// Wrapping the saved stage in a stage_numbers array lets the search below treat it
				// like file data.
				JSONObject stageObj = new JSONObject(dataStr)
						.put("stage_number", stage);
				fileData =  new JSONObject().put("stage_numbers",
						new JSONArray().put(stageObj));
			} else {
		        String fileName = game.stageFilePath(file);
		        fileData = game.readJsonFile(fileName);
			}
		    JSONArray stageArray = fileData.getJSONArray("stage_numbers");
		    int size = stageArray.length();
		    JSONObject data = null;
		    // Searching from the end takes the last entry with a matching stage_number. If none
		    // matches, data stays null, no slopes are built, and the empty check below reports the
		    // error.
		    for (int i = size - 1; i >= 0; i--) {
		    	JSONObject entry = stageArray.getJSONObject(i);
		    	int number = entry.getInt("stage_number");
				if(stage != number) {
					continue;
				}
				// Entries under code -1 hold the stage as a JSON string in data. It is parsed, and
				// the entry's number, uid, author, vote and report fields are copied onto it.
				if(file == -1) {
					String stageStr = entry.getString("data");
					
					data = new JSONObject(stageStr)
							.put("stage_number", number)
							.put("uid", entry.getString("uid"))
							.put("author_name", entry.getString("author_name"))
							.put("voted_good", entry.getBoolean("voted_good"))
							.put("reported", entry.getBoolean("reported"));
				} else {
					data = entry;
				}
				if(!data.isNull("bgm")) {
		            game.setBgmName(data.getString("bgm"));
				}
				if(!data.isNull("tutorial")) {
					game.setTutorialEnabled(data.getBoolean("tutorial"));
				}
		    	break;
		    }
		    if(data != null) {
		    	loadStageData(data);
				// A missing perfect_pen_num is passed on as -1.
				if(data.isNull("perfect_pen_num")) {
					game.setPerfectPenNum(-1);
				} else {
					game.setPerfectPenNum(data.getInt("perfect_pen_num"));
				}
			}
		} catch(Exception e) {
			// Any parse error or missing key alerts the player and resets the game before the boss
			// is added.
			game.showAlert("error_load_data", "title_load_data", true);
			game.resetGame();
			return;
		}
		
		// Reached when no slopes were built, including when block parsing failed inside
		// loadStageData.
		if(objects.size() == 0) {
			game.showAlert("error_load_data", "title_load_data", true);
			game.resetGame();
			return;
		}
		if(isBossStage) {
			// The boss is added after loadStageData has cleared the enemy list and updated the
			// stage's actors, so it gets its own first onUpdate here.
			SpriteActor boss = new Boss(640.0, 680.0);
			boss.onUpdate();
			game.addEnemy(boss);
		}

	}

	@Override
	public void update(int stage, int frame) {
		if(overlay != null) {
			overlay.advance();
		}
		// Walking from the end lets removeAt(i) drop a dead effect without shifting entries not
		// yet visited.
		for(int i = effects.size() - 1; i >= 0; i--) {
			GameSprite effect = (GameSprite)effects.get(i);
			effect.update(null);
			if(effect.isDead()) {
				effects.removeAt(i);
			}
		}

		if(isBossStage) {
			// The warning phase starts when the frame reaches 180; frameCount restarts so the
			// colour fade begins from its first colour.
			if(frame == 180) {
				frameCount = 0;
				isWarning = true;
			}
			if(!isCleared) {
				ObjectList enemies = game.getEnemies();
				GameSprite sprite = (GameSprite)enemies.get(0);
				// When the first enemy's hit points reach 0, the cleared fade starts and
				// isBossStage is turned off so this check does not run again.
				if(sprite.getHitPoints() == 0) {
					frameCount = 0;
					isWarning = false;
					isCleared = true;
					isBossStage = false;
				}
			}
		}
		
		frameCount++;
		// Once the player passes nextSpawnX, an effect sprite is placed 300 past the view's right
		// edge, at least 80 above the camera centre, by a random amount of up to a quarter of the
		// view height.
		if(nextSpawnX < game.getMine().getX()) {
			Camera camera = game.getViewCamera();
			double screenRight = camera.getX() + (game.getDrawWidth()/2);
			double basePosX = screenRight + 300;
			double posY = camera.getY() - random.nextInt(game.getDrawHeight()/4) - 80;
			effects.add(new EffectSprite(basePosX, posY));
			nextSpawnX += random.nextIntInRange(1000, 2000);
		}
	}

    @Override
    public void drawOverlay(GraphicsContext g, int frame) {
        Camera camera = game.getViewCamera();
        if (camera == null) {
            return;
        }
        // The drawing order sets the layering: effects, then the goal, then the slopes on top,
        // then the band below maxY.
        for (int i = effects.size() -1; i >= 0; i--) {
        	GameSprite effect = (GameSprite)effects.get(i);
        	effect.draw(g);
        }

        double screenRight = camera.getX() + (game.getDrawWidth()/2);
        // The goal is drawn only once its label's left edge is left of the view's right edge.
        if(goal.getLabelX() < screenRight) {
        	goal.draw(g);
        }
        for(int i = objects.size() - 1;  i >= 0; i--) {
			PriorityObject obj = (PriorityObject)objects.get(i);
			if(obj != null) {
				obj.draw(g);
			}
		}
        
        // Where the view reaches below maxY, the strip from maxY to the view's bottom is filled
        // with a solid colour across the view width.
        double screenBottom = camera.getY() + game.getDrawHeight()/2;
        if(maxY < screenBottom) {
        	g.setSolidColor(new RgbColor(80, 80, 220));
        	int drawWidth = game.getDrawWidth();
        	g.fillRect(MathUtil.toInt(camera.getX()-(drawWidth/2)), MathUtil.toInt(maxY),
        			drawWidth, MathUtil.toInt(screenBottom - maxY));
        }
    }

	/**
	 * Among slopes whose x range holds nowX, takes the one with the smallest non-negative
	 * verticalDistance and returns 0.4 times its angle over 3; an angle of 30 gives 4. Without
	 * such a slope it returns 0.
	 */
	public double getSlopeAcceleration(double nowX, double nowY) {
		double accel = 0;
		double r;
		// Starts at 10,000,000, so the first slope with a smaller distance replaces it.
		double min =  10000*1000;
		
		for(int i = objects.size() - 1;  i >= 0; i--) {
			Slope slope = (Slope)objects.get(i);
			if(slope == null) {
				continue;
			}
			if(nowX < slope.getStartX() || slope.getEndX() < nowX) {
				continue;
			}
			r = slope.verticalDistance(nowX, nowY);
			if(r < 0 || min <= r) {
				continue;
			}
			min = r;
			accel = 0.4 * slope.getAngle() / 3;
		}
		return accel;
	}

	public GoalFlag getGoal() {
		return goal;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public JSONObject getStageData() {
		return stageData;
	}

	public void loadStageData(JSONObject stageData) {
		int x1, x2;
		int y1, y2;
		boolean ground;
		boolean goDown;
		// Slopes and enemies are cleared first, so a reload replaces the stage rather than adding
		// to it.
		objects.clear();
		game.clearEnemies();
		try {
	        JSONArray blockArray = stageData.getJSONArray("blocks");
	        int size = blockArray.length();
	        for (int i = 0; i < size; i++) {
	        	JSONObject data = blockArray.getJSONObject(i);
	        	x1 = data.getInt("left_x");
	        	y1 = data.getInt("left_y");
	        	x2 = data.getInt("right_x");
	        	y2 = data.getInt("right_y");
	        	ground = data.getBoolean("ground");
	        	goDown = data.getBoolean("go_down");
	        	// Each block becomes one Slope from its left and right end points and its two
	        	// flags.
	        	objects.add(new Slope(x1, y1, x2, y2, ground, goDown));
	        }
	        JSONArray itemArray = stageData.getJSONArray("items");
	        JSONObject data;
	        size = itemArray.length();
	        for (int i = 0; i < size; i++) {
	        	data = itemArray.getJSONObject(i);
	        	String type = data.getString("type");
	        	int spawnX = data.getInt("x");
	        	int spawnY = data.getInt("y");
	        	// Item types other than these four are skipped.
	        	if(type.equals("penguin")) {
	        		game.addEnemy(new Enemy(spawnX, spawnY));
	        	} else if(type.equals("shoe")) {
	        		game.addEnemy(new ShoeItem(spawnX, spawnY));
	        	} else if(type.equals("rocket")) {
	        		game.addEnemy(new RocketItem(spawnX, spawnY));
	        	} else if(type.equals("option_item")) {
	        		game.addEnemy(new OptionItem(spawnX, spawnY));
	        	}
	        }
		} catch(Exception e) {
		}
		// A failure in either array stops reading at that point but keeps what was built, and
		// setupStage still runs.
		setupStage(stageData);
	}

	public void setupStage(JSONObject stageData) {
		if(objects.size() == 0) {
			return;
		}

		// bubble sort by start x, then by y
		int border  = objects.size() - 1;
		boolean swapped;
		do {
			swapped = false;
			for(int i = 0; i < border; i++) {
				Slope slope1 = (Slope)objects.get(i);
				Slope slope2 = (Slope)objects.get(i + 1);
				if(slope2.getStartX() < slope1.getStartX()
						|| slope1.getStartX() == slope2.getStartX()
						&& slope2.getY() < slope1.getY()) {
					// Moving entry i to just after entry i+1 swaps the pair.
					objects.insert(i + 1, objects.removeAt(i));
					swapped = true;
				}
			}
			// Each pass settles the largest remaining entry at the end, so the next pass stops one
			// place earlier.
			border--;
		} while(swapped == true);

		int objSize = objects.size();
		Slope target = null;
		// maxX starts at -10000 so the first slope end replaces it. target ends as the slope with
		// the rightmost end, the first one found on a tie.
		maxX = -10000;
		maxY = 0;
		for(int i = 0; i < objSize; i++) {
			Slope slope = (Slope)objects.get(i);
			if(maxX < slope.getEndX()) {
				maxX = slope.getEndX();
				target = slope;
			}
			if(maxY < slope.getStartY()) {
				maxY = slope.getStartY();
			}
			if(maxY < slope.getEndY()) {
				maxY = slope.getEndY();
			}
		}
		// The goal sits 150 left of that end but at least 5 into the slope: a slope from 900 to
		// 1000 puts it at 905.
		int goalX = MathUtil.toInt(maxX - 150);
		if (goalX < target.getStartX()) {
			goalX = MathUtil.toInt(target.getStartX() + 5);
		}
		int floorY = MathUtil.toInt(target.getLocalYAtX(goalX));
		goal = new GoalFlag(goalX, floorY - 100, floorY);

		// The margins are added after the goal is placed, so they do not move it.
		maxX += 200;
		maxY += 100;

		target = (Slope)objects.get(0);
		// The sign goes 280 past the first slope's start. If less than 280 of the slope remains,
		// it moves back by 560 less the slope's length: with the slope spanning 1000 to 1400 it
		// lands at 1280 + 400 - 560 = 1120, and never before the start.
		int signBaseX = MathUtil.toInt(target.getStartX() + 280);
		if(target.getEndX() - signBaseX < 280) {
			signBaseX = (int)(signBaseX + (target.getEndX() - target.getStartX() - 560));
			if(signBaseX < target.getStartX()) {
				signBaseX = MathUtil.toInt(target.getStartX());
			}
		}
		// The sign sprite is raised 56 above the slope and tilted by the slope's angle.
		int signBaseY = MathUtil.toInt(target.getLocalYAtX(signBaseX)) -56;
		effects.add(new ImageSprite(signBaseX, signBaseY, target.getAngle()));
		
		// The player starts 20 past the sign unless mine_x overrides it; an unreadable mine_x
		// leaves that default.
		double mineStartX = signBaseX + 20;
		JumpPlayer mine = (JumpPlayer)game.getMine();
		
		if(stageData != null && !stageData.isNull("mine_x")) {
			try {
				mineStartX = stageData.getInt("mine_x");
			} catch(Exception e) {}
		}
		// With mine_y set, the player is put at exact coordinates. Otherwise landOn places it on
		// the first slope at mineStartX.
		if(stageData != null && !stageData.isNull("mine_y")) {
			mine.setPosX(mineStartX);
			try {
				int posY = stageData.getInt("mine_y");
				mine.setPosY(posY);
			} catch(Exception e) {}
		} else {
			mine.landOn(mineStartX, target);
		}

		// update every actor once now that the stage is laid out
		ObjectList enemies = game.getEnemies();
		// Actors are updated once now that the slopes, goal and player are in place.
		for(int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite sprite = (GameSprite)enemies.get(i);
			if(sprite instanceof SpriteActor) {
				SpriteActor enemy = (SpriteActor)sprite;
				enemy.onUpdate();
			}
		}
		
		// Kept for getStageData.
		this.stageData = stageData;
	}

}

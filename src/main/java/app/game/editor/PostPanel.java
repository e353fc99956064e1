/*
 * Keeps the score data of one post slot and three buttons it adds to a shared scene. The post and
 * delete buttons share one position and are sized alike, so exactly one of them shows, depending
 * on whether the stage number is -1. The caller tests taps through the hit methods, places the row
 * with layout, and must call removeButtons before dropping the panel, since the scene keeps the
 * buttons.
 */
package app.game.editor;

import app.billing.Scene;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextButton;

import org.json.JSONObject;

/**
 * One post slot row: a post button for an empty slot (stage number -1), a delete button for a stored post,
 * and a load button.
 */
class PostPanel {
	private int stageNumber;
	private JSONObject data;
	private int trialCount;
	private int perfectCount;
	private int goodCount;
	private String date;
	private Scene container;
	private ShadowSprite postButton;
	private ShadowSprite deleteButton;
	private ShadowSprite loadButton;

	public PostPanel(int stageNumber, JSONObject data, int trialCount, int perfectCount, int goodCount, String date, Scene container) {
		this.stageNumber = stageNumber;
		this.data = data;
		this.trialCount = trialCount;
		this.perfectCount = perfectCount;
		this.goodCount = goodCount;
		this.date = date;
		this.container = container;

		StringResources commonText = AppContext.getCommonText();
		postButton = new ShadowSprite(commonText.getRawString("post"));
		// Post is offered only for an empty slot and delete only for a stored one.
		postButton.setVisible(stageNumber == -1);
		deleteButton = new ShadowSprite(commonText.getRawString("delete"));
		deleteButton.setVisible(stageNumber != -1);
		// Equal widths let both buttons sit at the same spot in layout without the load button's
		// position depending on which one shows.
		TextButton.unifyWidths(0, postButton, deleteButton);
		loadButton = new ShadowSprite(commonText.getRawString("load"));
		container.addObject(postButton);
		container.addObject(deleteButton);
		container.addObject(loadButton);
	}

	public int getPostButtonCenterY() {
		return postButton.getCenterY();
	}

	public int getY() {
		return postButton.getY();
	}

	public int getPostButtonSpan() {
		return postButton.getX() + postButton.getWidth();
	}

	public String getDate() {
		return date;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public int getPerfectCount() {
		return perfectCount;
	}

	public JSONObject getData() {
		return data;
	}

	public int getStageNumber() {
		return stageNumber;
	}

	public boolean hitDelete(double x, double y) {
		return deleteButton.contains(x, y);
	}

	public boolean hitLoad(double x, double y) {
		return loadButton.contains(x, y);
	}

	public boolean hitPost(double x, double y) {
		return postButton.contains(x, y);
	}

	/**
	 * Visibility of post and delete is recomputed from the new stage number, as in the
	 * constructor, while the load button's visibility is left as it was.
	 */
	public void update(int stageNumber, JSONObject data, int trialCount, int perfectCount, int goodCount, String date) {
		this.stageNumber = stageNumber;
		this.data = data;
		this.trialCount = trialCount;
		this.perfectCount = perfectCount;
		this.goodCount = goodCount;
		this.date = date;
		postButton.setVisible(stageNumber == -1);
		deleteButton.setVisible(stageNumber != -1);
	}

	public void removeButtons() {
		container.removeObject(postButton);
		container.removeObject(deleteButton);
		container.removeObject(loadButton);
	}

	public void layout(int x, int y) {
		postButton.setPosition(x, y);
		deleteButton.setPosition(x, y);

		GraphicsContext gc = AppContext.getGraphics();
		gc.setTextStyle(new FontSpec(14));
		// The load button sits after the post button, a 10 px gap, the width of a sample score
		// string at 14 pt, and 20 px more, leaving room for the score text.
		int loadButtonX = x + postButton.getWidth() + 10 +
				gc.measureTextWidth("00000/00000 00000 ") + 20;
		int maxX = AppContext.getGame().getBaseDrawWidth() - loadButton.getWidth() - 5;
		// Clamped to stay inside the base draw width with a 5 px margin; for example, with a base
		// width of 480 and an 80 px load button, the button starts at x 395 at most.
		loadButtonX = (maxX < loadButtonX) ? maxX : loadButtonX;
		loadButton.setPosition(loadButtonX, y + 30);
	}

	public void setActive(boolean b) {
		postButton.setVisible(b && stageNumber == -1);
		deleteButton.setVisible(b && stageNumber != -1);
		// Load applies only to a stored post, so it stays hidden for an empty slot even when the
		// panel is active.
		loadButton.setVisible(b && stageNumber != -1);
	}

	public PostPanel(Scene container) {
		// An empty slot: stage number -1, no data, and "----" as its date.
		this(-1, null, 0, 0, 0, "----", container);
	}
}

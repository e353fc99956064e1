package app.game.editor;

import app.billing.Scene;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextButton;

import org.json.JSONObject;

/**
 * One post slot row: a post button for an empty slot (id -1), a delete button for a stored post,
 * and a load button.
 */
class PostPanel {
	private int postId;
	private JSONObject data;
	private int authorId;
	private int width;
	private int height;
	private String label;
	private Scene container;
	private ShadowSprite postButton;
	private ShadowSprite deleteButton;
	private ShadowSprite loadButton;

	public PostPanel(int id, JSONObject data2, int authorId2, int width2, int height2, String label2, Scene container2) {
		postId = id;
		data = data2;
		authorId = authorId2;
		width = width2;
		height = height2;
		label = label2;
		container = container2;

		StringResources touchPad = AppContext.getCommonText();
		postButton = new ShadowSprite(touchPad.getRawString("post"));
		// Post and delete share one position, and only one of them is visible at a time.
		postButton.setVisible(id == -1);
		deleteButton = new ShadowSprite(touchPad.getRawString("delete"));
		deleteButton.setVisible(id != -1);
		TextButton.unifyWidths(0, postButton, deleteButton);
		loadButton = new ShadowSprite(touchPad.getRawString("load"));
		container2.addObject(postButton);
		container2.addObject(deleteButton);
		container2.addObject(loadButton);
	}

	public int getPostButtonIndex() {
		// Despite the name, this returns the post button's centre y.
		return postButton.getCenterY();
	}

	public int getY() {
		return postButton.getY();
	}

	public int getPostButtonSpan() {
		return postButton.getX() + postButton.getWidth();
	}

	public String getLabel() {
		return label;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public JSONObject getData() {
		return data;
	}

	public int getStageNumber() {
		return postId;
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

	public void update(int id, JSONObject data2, int authorId2, int width2, int height2, String label2) {
		postId = id;
		data = data2;
		authorId = authorId2;
		width = width2;
		height = height2;
		label = label2;
		postButton.setVisible(id == -1);
		deleteButton.setVisible(id != -1);
	}

	public void registerButtons() {
		// Despite the name, this removes the three buttons from the container.
		container.removeObject(postButton);
		container.removeObject(deleteButton);
		container.removeObject(loadButton);
	}

	public void layout(int x, int y) {
		postButton.setPosition(x, y);
		deleteButton.setPosition(x, y);

		GraphicsContext gc = AppContext.getGraphics();
		gc.setTextStyle(new FontSpec(14));
		// The load button sits after the post button plus room for a sample "00000/00000 00000 "
		// string at 14 px, clamped so it stays 5 px inside the draw width.
		int LOAD_BUTTON_X = x + postButton.getWidth() + 10 +
				gc.measureTextWidth("00000/00000 00000 ") + 20;
		int maxX = AppContext.getGame().getBaseDrawWidth() - loadButton.getWidth() - 5;
		LOAD_BUTTON_X = (maxX < LOAD_BUTTON_X) ? maxX : LOAD_BUTTON_X;
		loadButton.setPosition(LOAD_BUTTON_X, y + 30);
	}

	public void setActive(boolean b) {
		// The load button appears only for a stored post.
		postButton.setVisible(b && postId == -1);
		deleteButton.setVisible(b && postId != -1);
		loadButton.setVisible(b && postId != -1);
	}

	public PostPanel(Scene container2) {
		// An empty slot: id -1, no data, and "----" as its label.
		this(-1, null, 0, 0, 0, "----", container2);
	}
}

/*
 * The title screen, run as a state machine on stageId: 0 is the opening splash, 1 the main menu, 2
 * a settings screen with three tabs, 3 a loading pause before a language change and game reset, 4
 * help and 5 donation. The menu stage has a black layer 0, where the title glyph rises, and a
 * layer 1 that shows the full menu. Press and release handlers mostly set request flags, and
 * onUpdate consumes them on the next frame before updating whichever sub-panel is active.
 * onStageChanged hides every control and rebuilds what the new stage needs, and onRefresh places
 * the controls for the current screen size.
 */
package app.game.editor;

import app.billing.HelpScene;
import app.billing.PurchaseScreen;
import app.billing.Scene;
import app.jump.ImageIds;
import app.jump.MenuButton;
import app.jump.PenpenConstants;
import app.jump.PenpenStageScene;
import app.jump.SpinningRing;
import app.jump.Slope;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.Glyph;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.Widget;

public class TitleScene extends Scene {
	/**
	 * Static, so the selected settings tab persists across instances of this scene.
	 */
	private static int currentTab = 0;
	private PenpenStageScene gameScreen;
	private MenuButton startOfficialButton;// 初期のコースで始めるボタン
	private MenuButton startPostedButton;
	private MenuButton editButton;

	private MenuButton settingsButton;
	private MenuButton helpButton;
	private MenuButton donationButton;
	private MenuButton tweetButton;

	private ArrowButton prevTabButton;
	private ArrowButton nextTabButton;
	private jp.ne.valrevex.util.andr_applet.game.MenuButton backButton;

	private SplashScene openingPanel;
	private AccountScene settingsPanel;
	private app.billing.SettingsScene dataPanel;
	private SettingsScene colorPanel;
	private Scene helpPanel;
	private PurchaseScreen donationPanel;

	private SkmImage logoImage;
	private SkmImage mineImage;
	private SpinningRing decorationSprite;
	private Slope groundLine;

	private Glyph[] messages;

	private int fontSize;
	private int tabCount;
	private int titleY;

	private boolean startPressed;
	private boolean gameRequested;
	private boolean playPostedRequested;
	private boolean postedMode;
	private boolean editRequested;
	private boolean tabChangeRequested;
	private boolean openingDone;

	public TitleScene(boolean openingFinished) {
		initialize();
		// Skipping the splash, the scene goes straight to the menu's full layer; setting
		// openingDone also keeps updateLayer from starting the opening music.
		if (openingFinished) {
			changeStage(1);
			changeLayer(1);
			openingDone = true;
		}
	}

	private String getLanguage() {
		// Normalizes the language tag from the resources to hyphen form so it can be compared with
		// the settings panel's language.
		return AppContext.getCommonText().getRawString("lang").replace("_", "-");
	}

	private void initLayout() {
		groundLine = new Slope(-20.0, 470.0, screenWidth + 20, 470.0, true, false);
		logoImage = new SkmImage(ImageIds.imageLSmall);
		mineImage = gameScreen.applyPenColors(new SkmImage(ImageIds.imageG));
		decorationSprite = new SpinningRing(screenWidth - 90, 90);
		// The title sits 100 px above the ground line's height at x = 80.
		titleY = MathUtil.toInt(groundLine.getLocalYAtX(80.0)) - 100;
	}

	private void drawScreen(GraphicsContext g) {
		switch (layerId) {
		case 0:
			g.setSolidColor(RgbColor.BLACK);
			g.fillRect(0, 0, screenWidth, screenHeight);
			break;
		case 1:
			gameScreen.fillGradient(g, screenWidth, screenHeight);
			// The sprites come from initLayout, which runs only when stage 1 is first entered.
			if (logoImage != null) {
				g.drawSprite(logoImage, 60, titleY);
				groundLine.draw(g);
				g.drawSprite(mineImage, 200, titleY + 55);
				decorationSprite.draw(g);
			}
			break;
		}
	}
	
	private void playDecideSound() {
		game.queueSound("decide");
	}

	private void updateOpening() {
		openingPanel.update();
		if (openingPanel.isDisposed()) {
			// The splash panel disposes itself when finished, and that hands control to the menu.
			changeStage(1);
		}
	}

	private void updateLayer() {
		if (layerId == 0) {
			// The title glyph rises 2 px per frame until it passes y 140, then the full menu layer
			// takes over; starting at 510 with offset -10 on a 480 px screen, this takes about 181
			// frames.
			if(messages[0].baseY + messages[0].getOffset() < 140.0) {
				changeLayer(1);
			} else {
				for (int i = messages.length - 1; i >= 0; i--) {
					if (messages[i] != null) {
						messages[i].setOffset(messages[i].getOffset() - 2.0);
					}
				}
			}
		} else if (layerId == 1) {
			// The opening music starts once, on the first counted frame of layer 1, unless it has
			// already been started.
			if (frameCount == 1 && !openingDone) {
				AppContext.getBgmPlayer().play("opening", true);
				openingDone = true;
			}
		}
	}
	
	private void updateTabs() {
		settingsPanel.setActive(currentTab == 0);
		dataPanel.setActive(currentTab == 1);
		colorPanel.setActive(currentTab == 2);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		screenWidth = gameScreen.getDrawWidth();
		screenHeight = gameScreen.getDrawHeight();
		// While the title is still rising, a taller or shorter screen moves its start point up to
		// 30 px below the new bottom, so the rise is no longer than needed.
		if (stageId == 1 && layerId == 0) {
			if (screenHeight + 30 <= messages[0].baseY) {
				messages[0].setPosition(screenWidth / 2, screenHeight + 30);
			}
		}
		if (openingPanel != null) {
			openingPanel.resize(width, height);
		}
	}

	public void refreshDonation() {
		donationPanel.releaseBilling();
	}

	@Override
	public void dispose() {
		openingPanel.dispose();
		settingsPanel.dispose();
		dataPanel.dispose();
		colorPanel.dispose();
		helpPanel.dispose();
		donationPanel.dispose();
		super.dispose();
	}

	@Override
	public boolean onDrag(double x, double y) {
		if (stageId == 5) {
			donationPanel.onDrag(x, y);
		}
		return super.onDrag(x, y);
	}

	@Override
	public boolean onPress(double x, double y, int pid) {
		switch (stageId) {
		// Any tap during the splash jumps to the menu.
		case 0:
			gameRequested = true;
			break;
		case 1:
			// Start buttons only arm startPressed here; the game starts in onRelease, and only if
			// the release also lands on a start button.
			if (startOfficialButton.contains(x, y)|| startPostedButton.contains(x, y)) {
				startPressed = true;
				break;
			} else if (editButton.contains(x, y)) {
				editRequested = true;
				break;
			} else if (helpButton.contains(x, y)) {
				setPendingStage(4);
				playDecideSound();
			} else if (donationButton.contains(x, y)) {
				setPendingStage(5);
				playDecideSound();
			} else if (tweetButton.contains(x, y)) {
				playDecideSound();
				gameScreen.shareText(gameScreen.getShareString());
				break;
			} else if (settingsButton.contains(x, y)) {// settings
				tabChangeRequested = true;
			}
			return true;
		case 2:
			if (backButton.contains(x, y)) {
				// Leaving settings saves the colors and recolors the character image; a changed
				// language goes through the loading stage to reset the game, otherwise the menu
				// returns.
				colorPanel.saveColors();
				mineImage = gameScreen.applyPenColors(new SkmImage("mine_sweat.png"));
				if (!settingsPanel.getLanguage().equals(getLanguage())) {
					setPendingStage(3);
				} else {
					gameRequested = true;
				}
			} else {
				if (prevTabButton.contains(x, y)) {
					// Tabs wrap around: going back from tab 0 lands on tab tabCount - 1, which is
					// 2.
					currentTab--;
					if (currentTab < 0) {
						currentTab = tabCount - 1;
					}
				} else if (nextTabButton.contains(x, y)) {
					currentTab++;
					if (tabCount <= currentTab) {
						currentTab = 0;
					}
				} else {
					switch (currentTab) {
					case 0://account(language)
						settingsPanel.onPress(x, y, pid);
						break;
					case 1://data
						dataPanel.onPress(x, y, pid);
						break;
					case 2://colors
						colorPanel.onPress(x, y, pid);
						break;
					}
					// A press inside a tab is handed to that tab's panel and leaves the switch,
					// skipping the tab refresh and the decide sound.
					break;
				}
				updateTabs();
			}
			playDecideSound();
			break;
		case 4:
			if (backButton.contains(x, y)) {
				changeStage(1);
				changeLayer(1);
			} else {
				// Presses not on back go to the help panel with pointer id 0 and play no sound.
				helpPanel.onPress(x, y, 0);
				return true;
			}
			playDecideSound();
			break;
		case 5:
			if (backButton.contains(x, y)) {
				changeStage(1);
				changeLayer(1);
			} else {
				donationPanel.onPress(x, y, 0);
				return true;
			}
			playDecideSound();
			break;
		}
		return true;
	}

	@Override
	public boolean onRelease(double x, double y, int pid) {
		switch (stageId) {
		case 1:
			// Which start button gets the release decides between official and posted data.
			if (startPressed && startOfficialButton.checkHit(x, y, false, true)) {
				playPostedRequested = true;
				postedMode = false;
			} else if (startPressed && startPostedButton.checkHit(x, y, false, true)) {
				playPostedRequested = true;
				postedMode = true;
			}
			break;
		case 2:
			if (currentTab == 2) {
				colorPanel.onRelease(x, y, pid);
			}
			break;
		}
		// Cleared on every release, so a press and a release on different taps never start a game.
		startPressed = false;
		return true;
	}
	@Override
	protected void createObjects() {
		gameScreen = (PenpenStageScene)AppContext.getGame();
		// Title glyph slots; only slot 0 is assigned in this class, and the other slots are
		// skipped as null when drawn or updated.
		messages = new Glyph[30];
		fontSize = 46;
		// Must match the three tab panels handled in the switches on currentTab.
		tabCount = 3;

		StringResources localText = AppContext.getLocalText();
		StringResources commonText = AppContext.getCommonText();
		startOfficialButton = new MenuButton(localText.getRawString("start_official_data"));
		startPostedButton = new MenuButton(localText.getRawString("start_posted_data"));
		addObject(startOfficialButton);
		addObject(startPostedButton);
		settingsButton = new MenuButton(commonText.getRawString("settings"));
		addObject(settingsButton);
		editButton = new MenuButton(localText.getRawString("stage_edit"));
		addObject(editButton);
		helpButton = new MenuButton(commonText.getRawString("help"));
		addObject(helpButton);
		donationButton = new MenuButton(commonText.getRawString("donation"));
		addObject(donationButton);
		tweetButton = new MenuButton(commonText.getRawString("tweet"));
		addObject(tweetButton);
		backButton = new jp.ne.valrevex.util.andr_applet.game.MenuButton(commonText.getRawString("back"));
		addObject(backButton);

		TextButton.unifyWidths(0, startOfficialButton, startPostedButton, editButton);

		prevTabButton = new ArrowButton(false);
		nextTabButton = new ArrowButton(true);
		addObject(prevTabButton);
		addObject(nextTabButton);

		// The settings panel receives the shared back button, which this scene also tests in
		// onPress.
		settingsPanel = new AccountScene(backButton);
		settingsPanel.setSaveLoadEnabled(false);
		dataPanel = new app.billing.SettingsScene();
		colorPanel = new SettingsScene();
		helpPanel = new HelpScene();
		int[] coinImages = {
				ImageIds.imageMSmall,
				ImageIds.imageRSmall,
				ImageIds.imageOSmall,
				ImageIds.imageNSmall,
				ImageIds.imagePSmall,
				ImageIds.imageQSmall
		};
		boolean[] purchasable = new boolean[6];
		boolean[] enabled = new boolean[6];
		// All six donation items start purchasable and enabled.
		for (int i = 5; i >= 0; i--) {
			purchasable[i] = enabled[i] = true;
		}
		donationPanel = new PurchaseScreen(
				PenpenConstants.sliderDonationKeys,
				coinImages,
				null,
				null,
				purchasable,
				enabled,
				backButton);
		donationPanel.setMessage(commonText.getRawString("donation"));
		// The scene opens on the splash stage.
		changeStage(0);
	}

	@Override
	protected void paintContent(GraphicsContext g) {
		if (stageId == 0) {
			openingPanel.paint(g);
		} else if (stageId == 1) {
			drawScreen(g);
		} else if (stageId == 2) {
			switch (currentTab) {
			case 0:
				settingsPanel.paint(g);
				break;
			case 1:
				dataPanel.paint(g);
				break;
			case 2:
				colorPanel.paint(g);
				break;
			}
		} else if (stageId == 3) {
			paintLoading(g);
		} else if (stageId == 4) {
			helpPanel.paint(g);
		} else if (stageId == 5) {
			donationPanel.paint(g);
		}
		// Glyphs are drawn over every stage's content.
		int length = messages.length;
		for (int i = 0 ; i < length; i++) {
			if (messages[i] != null) {
				messages[i].draw(g);
			}
		}
	}

	@Override
	protected void onUpdate() {
		if (playPostedRequested ) {
			playPostedRequested = false;
			playDecideSound();
			// Posted-data mode is cleared first; for posted data the callback re-enables it and
			// disposes the scene only once the connection check reports back.
			gameScreen.setPlayPostedDataMode(false);
			if (postedMode) {
				gameScreen.checkConnection((result) -> {
					gameScreen.setPlayPostedDataMode(true);
					dispose();
				});
			} else {
				// Official data: the scene is disposed at once.
				dispose();
			}
			return;
		}
		if (editRequested ) {
			editRequested = false;
			dispose();
			playDecideSound();
			// Editing leaves the title scene entirely, so nothing else is updated this frame.
			gameScreen.setPhase(102);
			return;
		}
		if (tabChangeRequested) {
			tabChangeRequested = false;
			changeStage(2);
			playDecideSound();
		}
		if (gameRequested) {
			gameRequested = false;
			changeStage(1);
			changeLayer(1);
		}
		if (stageId == 0) {
			updateOpening();
		} else if (stageId == 1) {
			updateLayer();
		} else if (stageId == 2) {
			switch (currentTab) {
			case 0:
				settingsPanel.update();
				break;
			case 1:
				dataPanel.update();
				break;
			case 2:
				colorPanel.update();
				break;
			}
		} else if (stageId == 3) {
			// The loading screen stays for 40 frames before the language is applied and the game
			// reset.
			if (frameCount == 40) {
				String language = settingsPanel.getLanguage();
				if (!language.equals(getLanguage())) {
					AppContext.getGame().changeLanguage(language);
				}
				AppContext.getGame().resetGame();
				return;
			}
		} else if (stageId == 4) {
			helpPanel.update();
		} else if (stageId == 5) {
			donationPanel.update();
		}
		for(int i = messages.length - 1 ;i >= 0;i--) {
			if(messages[i] != null) {
				messages[i].update();
			}
		}
		// Keeps the arrows' fade-in going whatever the stage is.
		if (prevTabButton != null) {
			prevTabButton.update();
			nextTabButton.update();
		}
	}

	@Override
	protected void onStageChanged(int pendingStageId) {
		screenWidth = gameScreen.getDrawWidth();
		screenHeight = gameScreen.getDrawHeight();
		// Glyphs from the previous stage are dropped; stage 1 recreates the title.
		for(int i = messages.length - 1; i >= 0;i--) {
			messages[i] = null;
		}
		// Menu buttons stay hidden until onLayerChanged enters layer 1.
		startOfficialButton.setVisible(false);
		startPostedButton.setVisible(false);
		settingsButton.setVisible(false);
		editButton.setVisible(false);
		helpButton.setVisible(false);
		donationButton.setVisible(false);
		tweetButton.setVisible(false);
		prevTabButton.setVisible(pendingStageId == 2);
		nextTabButton.setVisible(pendingStageId == 2);
		settingsPanel.setActive(false);
		dataPanel.setActive(false);
		colorPanel.setActive(false);
		helpPanel.setActive(pendingStageId == 4);
		donationPanel.setActive(pendingStageId == 5);
		// The back button is shown here only for settings and help.
		backButton.setVisible(pendingStageId == 2 || pendingStageId == 4);
		// Refreshed before the stage-specific setup and again after it, so objects created below
		// are laid out too.
		refresh();
		if(pendingStageId == 0) {
			openingPanel = new SplashScene();
		} else if(pendingStageId == 1) {
			if (logoImage == null) {
				initLayout();
			}
			Glyph newGlyph = new Glyph(new FontSpec(FontSpec.DEFAULT_STYLE, fontSize),
					AppContext.getLocalText().getRawString("app_name"),
					true,
					screenWidth / 2,
					screenHeight + 30);
			messages[0] = newGlyph;
			newGlyph.setAnimated(false);
			newGlyph.setColor(255, 255, 255);
			newGlyph.setShadowed(true);
			newGlyph.setTextColor(PenpenConstants.brandColor);
			newGlyph.setBorderWidth(2);
			newGlyph.setOffset(-10.0);
		} else if (pendingStageId == 2) {
			// Restarting the fade makes the arrows fade in each time settings opens.
			prevTabButton.resetAlpha();
			nextTabButton.resetAlpha();
			updateTabs();
		}
		refresh();
	}
	
	@Override
	protected void onLayerChanged(int pendingLayerId) {
		if (stageId == 1) {
			if (pendingLayerId == 1) {
				Glyph glyph = messages[0];
				if (glyph != null) {
					// Pins the title at y 140, where the layer-0 rise ends, so jumping straight to
					// layer 1 gives the same result.
					glyph.setTop(140);
					messages[0].setOffset(0.0);
				}
				startOfficialButton.setVisible(true);
				startPostedButton.setVisible(true);
				settingsButton.setVisible(true);
				editButton.setVisible(true);
				helpButton.setVisible(true);
				donationButton.setVisible(true);
				tweetButton.setVisible(true);
			}
		}
	}

	@Override
	protected void onRefresh() {
		// The three start and edit buttons step 110 px to the right and 60 px down, forming a
		// diagonal.
		startOfficialButton.centerAt(screenWidth / 2 - 110, 240);
		startPostedButton.centerAt(screenWidth / 2,300);
		editButton.centerAt(screenWidth / 2 + 110, 360);
		// The four small buttons sit in a row at the bottom right, placed from the right edge
		// leftwards with 20 px gaps.
		Widget.placeRowReverse(screenWidth - 20, screenHeight - settingsButton.getHeight() - 20, 20,
					settingsButton, helpButton, tweetButton, donationButton);
		backButton.centerAt(screenWidth / 2, 440);
		prevTabButton.centerAt(30, screenHeight / 2 + 24);
		nextTabButton.centerAt(screenWidth - 30, screenHeight / 2 + 24);
		settingsPanel.refresh();
		dataPanel.refresh();
		colorPanel.refresh();
		helpPanel.refresh();
		donationPanel.refresh();
	}
}

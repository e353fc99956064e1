/*
 * Runs a game scene as a state machine of numbered phases: title screens (0, 100), stage select
 * (101), the stage editor (102), a server check before a trial play that may be posted (103), the
 * map preview (1), live play (2), the result screen (3) and the fall or sink ending (5). setPhase
 * triggers onPhaseStart, which hides every button and shows the ones the new phase needs. The
 * per-phase update methods then advance scenes or frame-timed sequences until the next setPhase
 * call. Stages are addressed by a single integer code that packs a stage base and a stage number.
 * Per-stage progress is kept in settings, and votes, reports and perfect clears go to a server
 * through sendPost.
 */
package app.jump;

import android.app.Activity;
import android.content.res.Resources;

import java.io.File;

import app.billing.Scene;
import game.effects.SplashEffect;
import app.game.editor.ReportScene;
import app.game.editor.ShadowSprite;
import app.game.editor.StageEditorScene;
import app.game.editor.StageSelectScene;
import app.game.editor.TitleScene;
import app.game.editor.TutorialScene;
import jp.ne.valrevex.android.game.penpen_slider.MainActivity;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.AppInitializer;
import jp.ne.valrevex.util.andr_applet.ColorSwapFilter;
import jp.ne.valrevex.util.andr_applet.Downloader;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.Glyph;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ImageFuncs;
import jp.ne.valrevex.util.andr_applet.LinearShaderSource;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MessageDialog;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.PlatformInfo;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.Stopwatch;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextBuilder;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.TextInputWidget;
import jp.ne.valrevex.util.andr_applet.WaveText;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.GradientButton;
import jp.ne.valrevex.util.andr_applet.game.ValueCounter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Phases 100 and up are menu or network phases with no HUD; 1, 2, 3 and 5 draw the stage map and
 * the HUD.
 */
public class PenpenStageScene extends AbstractGameView
{
  /**
   * Public static start timestamp, initialised to zero.
   */
  public static long sessionStart = 0l;

  private int score;
  /**
   * Pen count a player must score for a perfect result; setPerfectPenNum(-1) fills it from the
   * enemies in the loaded stage.
   */
  private int perfectPenNum;
  private ValueCounter scoreText;
  private int scoreUiX;
  private int scoreUiY;
  private int jumpUiX;
  private int jumpUiY;
  private FontSpec labelFont;
  private SkmImage scoreIcon;
  private SkmImage jumpIcon;
  /**
   * Non-null only while a stage is being trial-played from the editor; isTrialPlay tests exactly
   * this field, so every exit from a trial must dispose and clear it.
   */
  private StageEditorScene trialEditor;
  /**
   * While non-null, the report dialog takes input and the frame-timed result sequences stand
   * still.
   */
  private ReportScene reportDialog;
  private JumpPlayer player;
  private StageScene stageScene;
  /**
   * True when the current trial play ends in a post to the server; it decides whether retry goes
   * back through phase 103.
   */
  private boolean postMode;
  private String lastLanguage;
  private String bgmName;
  /**
   * 2 is perfect, 1 is good, 0 is poor, and 3 marks sinking before reaching the goal area.
   */
  private int resultRank;
  /**
   * stage_base and stage_index are always recomputed together from the stage code in setStage.
   */
  private int stage_base;
  private int stage_index;
  private boolean autoLoaded;
  private boolean tutorialEnabled;
  private StageEditorScene mapHint;
  private TutorialScene tutorialScene;
  private boolean playPostedData;
  private JSONArray orderedPostedStages;
  /**
   * Action chosen before an interstitial is shown; applyPendingAction runs it on resume, and 0
   * means nothing is pending.
   */
  private int pendingAction;
  private boolean allPensPlaced;

  private MenuButton startButton, backButton;
  private MenuButton retryButton, nextButton;
  private MenuButton toSelectButton, toTitleButton;
  private ShadowSprite postButton;
  private ShadowSprite postRetryButton, postBackButton;
  private GradientButton reportButton;
  private GoodButton goodButton;
  private GradientButton retryPostedButton;
  private GradientButton selectPostedButton;
  private TitleScene titleScene;
  private WaveText cautionMessage;
  /**
   * Widgets hidden by openReportDialog, kept so exactly those become visible again when the dialog
   * closes.
   */
  private ObjectList hiddenButtons;
  /**
   * Text widths measured once per stage start and reset to zero in phase 1, so the HUD does not
   * measure them every frame.
   */
  private int cachedLabelWidth;
  private int cachedBadgeWidth;
  private int cachedBadgeHeight;
  
  /**
   * Base drawing size is 800 by 500; every layout below works in these base units.
   */
  public PenpenStageScene(Activity activity) {
    super(activity,800,500);
    
    setRunFps(60);
    setButtonMouseOverEnabled(true);
    setViewType(1);
    setShowFocusLost(false);
    
    setUsePauseButton(true);

    // Sets the shared default style for text input widgets before any of them are built.
    TextInputWidget.setDefaultStyle(new FontSpec(12));
    setSupportedLangs(new String[]{"ja","en","pt","ru","es","tr","ko","zh","zh_TW"});
  }

  public String getOriginalDataKey(){
    return "original_data";
  }

  public String getOriginalTrackDataKey(){
    return "original_track_data";
  }

  @Override
  public void changeLanguage(String lang){
    // The same language asks for no rebuild; the first call always passes because lastLanguage
    // starts null.
    if(lang.equals(lastLanguage)){
      return;
    }
    lastLanguage = lang;
    super.changeLanguage(lang);
    localText = AppContext.getLocalText();
    // From the second call on, the old widgets are removed first so components and row buttons
    // hold no stale copies; retryButton being non-null marks that a build has happened.
    if(retryButton != null) {
      removeComponent(startButton);
      removeComponent(backButton);
      removeComponent(retryButton);
      removeComponent(nextButton);
      removeComponent(toSelectButton);
      removeComponent(toTitleButton);
      removeComponent(postButton);
      removeComponent(resetButton);
      removeComponent(retryPostedButton);
      removeComponent(postRetryButton);
      removeComponent(postBackButton);
      removeComponent(selectPostedButton);
      removeComponent(goodButton);
      removeComponent(reportButton);

      removeRowButton(resetButton);
      removeRowButton(retryPostedButton);
      removeRowButton(selectPostedButton);
    }
    StringResources st = AppContext.getCommonText();

    startButton = new MenuButton(st.getRawString("start"));
    backButton = new MenuButton(st.getRawString("back"));
    addComponent(startButton);
    addComponent(backButton);

    retryButton = new MenuButton(st.getRawString("retry"));
    retryButton.setClickListener(new TimeGateAction());
    nextButton = new MenuButton(st.getRawString("next"));
    toSelectButton = new MenuButton(localText.getRawString("to_select"));
    toTitleButton = new MenuButton(st.getRawString("to_title"));
    toTitleButton.setClickListener(new PhaseTwoAction());
    // Gives the four result buttons the same width so the centred row in onLayoutChanged looks
    // even.
    TextButton.unifyWidths(0,retryButton,nextButton, toSelectButton, toTitleButton);
    addComponent(retryButton);
    addComponent(nextButton);
    addComponent(toSelectButton);
    addComponent(toTitleButton);

    postButton = new ShadowSprite(st.getRawString("post"));
    postRetryButton = new ShadowSprite(st.getRawString("retry"));
    postBackButton = new ShadowSprite(st.getRawString("back"));
    addComponent(postButton);
    addComponent(postRetryButton);
    addComponent(postBackButton);

    // resetButton is reused rather than created here, so only its listener and registration are
    // renewed.
    resetButton.setClickListener(new PhaseTwoAction());
    addComponent(resetButton);
    addRowButton(resetButton);

    retryPostedButton = new GradientButton(st.getRawString("retry"));
    retryPostedButton.setClickListener(new TimeGateAction());
    retryPostedButton.setMargin(10);
    // The posted-stage buttons start hidden; phase 1 decides whether selectPostedButton joins the
    // row.
    retryPostedButton.setVisible(false);
    addComponent(retryPostedButton);
    addRowButton(retryPostedButton);

    selectPostedButton = new GradientButton(localText.getRawString("to_select"));
    selectPostedButton.setClickListener(new TimeGateRetryAction());
    selectPostedButton.setMargin(10);
    selectPostedButton.setVisible(false);
    addComponent(selectPostedButton);
    addRowButton(selectPostedButton);

    goodButton = new GoodButton();
    // The same icon is loaded twice and recoloured, white turned to orange and to black, for the
    // two states of the good button.
    SkmImage good1 = new SkmImage("good.png");
    good1 = ImageFuncs.applyFilter(good1,new ColorSwapFilter(RgbColor.WHITE.toInt(),RgbColor.ORANGE.toInt()));
    SkmImage good2 = new SkmImage("good.png");
    good2 = ImageFuncs.applyFilter(good2,new ColorSwapFilter(RgbColor.WHITE.toInt(),RgbColor.BLACK.toInt()));
    goodButton.setImages(good1,good2);
    goodButton.setIconSize(20,12);
    reportButton = new GradientButton(localText.getRawString("report"));

    addComponent(goodButton);
    addComponent(reportButton);

    // Places the new buttons straight away, since they would otherwise sit at default positions
    // until the next phase change.
    onLayoutChanged();
  }

  @Override
  protected void drawPhaseDefault(GraphicsContext g)
  {
    // Phase 103 has no other drawing, so a connecting animation covers the wait for the server.
    if( phase == 103){
      drawConnecting(g,frameCount,RgbColor.WHITE, RgbColor.BLACK);
    }
  }

  @Override
  protected void togglePause() {
    if(isTrialPlay()){
      boolean b = isPaused();
      postRetryButton.setVisible(b);
      postBackButton.setVisible(b);
    }
    super.togglePause();
  }

  public String getShareString()
  {
    String lang = AppContext.getCommonText().getRawString("lang");
    boolean ja = lang.equals("ja") || lang.equals("zh");
    return (ja ? "\u3010" : "[") + localText.getRawString("app_name") + (ja ? "\u3011" :"] ");
  }

  /**
   * Shows a modal alert built from text resource keys, optionally with a beep sound first.
   */
  public void showAlert(String aTitleKey, String aMsgKey, boolean beep) {
    if(beep){
      queueSound("beep");
    }
    StringResources st = AppContext.getLocalText();
    String title = st.getRawString(aTitleKey);
    // An empty title from the local text means the key belongs to the common text. The message is
    // then read from the common text too.
    if(title.equals("")){
      title = AppContext.getCommonText().getRawString(aTitleKey);
      st = AppContext.getCommonText();
    }
    String msg = st.getRawString(aMsgKey);

    MessageDialog md = new MessageDialog("alert",msg, title, beep);
    md.setShown(true);
  }

  /**
   * Keeps the raw score and the animated counter in step; resetScore only clears the raw value.
   */
  public void addScore(int value) {
    score += value;
    scoreText.setValue(score);
  }
  public int getScore() {
    return score;
  }

  public void resetScore(){
    score = 0;
  }

  public void setPerfectPenNum(int num){
    // -1 is a sentinel meaning "use the number of pens in the loaded stage".
    perfectPenNum = (num==-1) ? getPenNum() : num;
  }

  public void setPlayPostedDataMode(boolean b){
    playPostedData = b;
  }

  public void setOrderedPostedStageNumbers(JSONArray stages){
    orderedPostedStages = stages;
  }

  /**
   * Stops the music and stores the action; it runs in applyPendingAction when the app resumes
   * after the interstitial.
   */
  public void requestAction(int aAction){
    getBgmPlayer().stop();
    pendingAction = aAction;
    ((MainActivity)activity).showInterstitial();
  }

  @Override
  protected void drawSpecialPhaseAbstract(GraphicsContext g)
  {
    // The poor-result caption appears once subPhase is 1, after frame 150, or after frame 80 when
    // the rank is not 3.
    if(subPhase == 1 || 150 < frameCount || (resultRank != 3 && 80 < frameCount)) {
      g.setFont(new FontSpec(FontSpec.DEFAULT_STYLE,42));
      g.drawOutlinedText(localText.getRawString("result_poor"), getBaseDrawWidth()/2, getBaseDrawHeight()/3, RgbColor.WHITE, RgbColor.BLUE);
    }
    if(reportDialog != null) {
      reportDialog.paint(g);
    }
  }

  /**
   * Only starts when the editor is the current scene. Keeping it in trialEditor turns on trial
   * mode, and a post-mode trial goes through the server check in phase 103 before play.
   */
  public void startTrialPlay(boolean aPostMode){
    Scene scene = eventManager.currentScene();
    if(scene instanceof StageEditorScene){
      trialEditor = (StageEditorScene)scene;
      eventManager.removeScene(scene);
      eventManager.disposeAll();
      postMode = aPostMode;
      setNextPhase( aPostMode ? 103 : 1);
    }
  }

  @Override
  protected void drawPhaseThree(GraphicsContext g)
  {
    // Draws the result letters from the last slot down, so earlier letters are painted over later
    // ones.
    for(int i = sprites.length - 1; 0 <= i; i--) {
      if(sprites[i] != null) {
        sprites[i].draw(g);
      }
    }
    if(reportDialog != null) {
      reportDialog.paint(g);
    }
  }

  @Override
  protected void drawPhaseOne(GraphicsContext g)
  {
    int dw = getBaseDrawWidth();
    // A translucent black layer, alpha 120, dims the stage behind the tutorial or map preview.
    g.setColor(new RgbColor(0,0,0,120));
    g.fillRect(0,0,dw,getBaseDrawHeight());

    if( tutorialScene !=null) {
      tutorialScene.paint(g);
    }
    if(mapHint != null) {
      g.setFont(new FontSpec(FontSpec.DEFAULT_STYLE,30));
      g.drawOutlinedText(localText.getRawString("map"),dw/2,70, RgbColor.YELLOW, RgbColor.BLACK);
      mapHint.drawStage(g);
    }
    if(reportDialog != null) {
      reportDialog.paint(g);
    }
  }

  @Override
  public void resetGame() {
    super.resetGame();
    effects.clear();
    scoreText.reset();

    if(reportDialog != null) {
      reportDialog.dispose();
    }
    hiddenButtons.clear();

    setPhase(0);
  }

  public String getPostedDataPath(){
    // Posted stages share one file; numbered bases each have their own stage file in the app's
    // files directory.
    return activity.getFilesDir() + "/posted_data.json";
  }

  public String stageFilePath(int aStageBase){
    return aStageBase == -1 ? getPostedDataPath()
        : activity.getFilesDir() + "/stage" + aStageBase + ".json";
  }

  /**
   * Packs a stage into one int: base 7, number 1 gives 7001, and a posted stage (base -1) number
   * 42 gives -42. Numbers must stay below 1000 or they would spill into the base.
   */
  public int toStageCode(int stageBase, int stageNum){
    return stageBase == -1 ? -stageNum : stageBase * 1000 + stageNum;
  }

  public int stageBaseOf(int aStageCode){
    // Negative codes belong to posted stages; otherwise the thousands give the base, so 7001 gives
    // 7.
    return (aStageCode < 0) ? -1 : MathUtil.toInt(aStageCode / 1000);
  }

  public int stageNumberOf(int aStageCode){
    // Drops the sign, then keeps the last three digits: -42 gives 42 and 7001 gives 1.
    int k = (aStageCode < 0) ? aStageCode * -1 : aStageCode;
    return k % 1000;
  }

  /**
   * Counts only Enemy instances, so other sprites in the enemy list do not raise the pen total.
   */
  public int getPenNum(){
    int cnt = 0;
    for(int i = enemies.size() - 1; i >= 0; i--) {
      if(enemies.get(i) instanceof Enemy) {
        cnt ++;
      }
    }
    return cnt;
  }

  public int getScoreUiX(){
    return scoreUiX;
  }
  public int getScoreUiY(){
    return scoreUiY;
  }
  public int getJumpUiX(){
    return jumpUiX;
  }
  public int getJumpUiY(){
    return jumpUiY;
  }
  @Override
  public ObjectList getEnemies(){
    return enemies;
  }
  @Override
  protected void onPhaseStart(int aPhase) {
    startButton.setVisible(false);
    backButton.setVisible(false);
    retryButton.setVisible(false);
    nextButton.setVisible(false);
    toSelectButton.setVisible(false);
    toTitleButton.setVisible(false);
    postButton.setVisible(false);
    postRetryButton.setVisible(false);
    postBackButton.setVisible(false);
    goodButton.setVisible(false);
    reportButton.setVisible(false);
    Scene scene;

    // Both title phases clear all trial and posted-play state and the camera before pushing a new
    // title scene; phase 100 also restarts the opening music when coming back from the editor.
    if(aPhase == 0) {
      trialEditor = null;
      postMode = false;
      playPostedData = false;
      setViewCamera(null);
      titleScene = new TitleScene(false);
      scene = titleScene;
      eventManager.pushScene(scene);
    }
    else if(aPhase == 100) {
      trialEditor = null;
      postMode = false;
      playPostedData = false;
      if(phase == 102){
        AppContext.getBgmPlayer().play("opening",true);
      }
      setViewCamera(null);
      titleScene = new TitleScene(true);
      scene = titleScene;
      eventManager.pushScene(scene);
    }
    else if(aPhase == 102) {
      // The editor phase stops the music and disposes all scenes. A trial editor is reloaded and
      // pushed again so the edited stage survives the trial; otherwise a fresh editor is made.
      AppContext.getBgmPlayer().stop();
      eventManager.disposeAll();
      if(trialEditor == null) {
        scene = new StageEditorScene();
      } else {
        trialEditor.reload();
        scene = trialEditor;
      }
      eventManager.pushScene(scene);
    }
    else if(aPhase == 101) {
      titleScene = null;
      // Moves the previous player off the visible area while the select scene is up.
      mine.setPosition(-100.0,-100.0);
      setViewCamera(null);
      StageSelectScene selectScene = new StageSelectScene(playPostedData);
      // Coming from a stage rather than a title, the list is scrolled to the current selection,
      // and for numbered stages the area of the current base is selected first.
      if(phase != 0 && phase != 100) {
        if(!playPostedData) {
          selectScene.selectArea(stage_base);
        }
        selectScene.scrollToSelected();
      }
      eventManager.pushScene(selectScene);
    }
    else if(aPhase == 1) {
      // Stage start: score, counters, tutorial state and music name are reset and a new player
      // becomes mine before the map is told the stage changed.
      effects.clear();
      getBgmPlayer().stop();
      score = 0;
      cachedLabelWidth = 0;
      cachedBadgeWidth = 0;
      scoreText.reset();
      tutorialEnabled = false;
      tutorialScene = null;
      bgmName = "bgm1";
      player = new JumpPlayer();
      mine = player;
      setViewCamera(new Camera());
      map.onStageChanged(stage);

      // Compares the required pen count with the pens actually in the stage; a mismatch is shown
      // by the orange underline in the HUD.
      allPensPlaced = (perfectPenNum == getPenNum());

      centerCamera();
      // Removed first so the posted-stage select button is never added to the row twice; trial
      // plays leave it out.
      removeRowButton(selectPostedButton);
      if(!isTrialPlay()) {
        addRowButton(selectPostedButton);
      }

      // Players who finished this stage's tutorial get no tutorial again unless the tutorial_again
      // setting, default true, asks for it.
      if(isTutorialFinished(stage) && !getBoolSetting("tutorial_again",true)) {
        tutorialEnabled = false;
      }
      mapHint = null;

      if(tutorialEnabled){
        tutorialScene = new TutorialScene(stage);
        this.setTutorialDisplayedOnce(stage);
        backButton.setVisible(true);
        startButton.setVisible(true);
      }
      else if(!isTrialPlay()){
        // Outside tutorials and trials, a preview editor scene inset 100 pixels on each side shows
        // the stage map.
        mapHint = new StageEditorScene(100,100,getBaseDrawWidth() - 200,getBaseDrawHeight() - 200, true);
        backButton.setVisible(true);
        startButton.setVisible(true);

        if(playPostedData){
          try {
            // The local boolean mine shadows the player field here. Any missing key in the stage
            // data throws, and the catch leaves the good and report buttons hidden.
            JSONObject data = stageScene.getStageData();
            String userId = getStringSetting("user_id",null);

            boolean mine = data.getString("uid").equals(userId);
            boolean b = data.getBoolean("voted_good");
            boolean reported = data.getBoolean("reported");
            // Voting and reporting need a stored user id; both are disabled on the player's own
            // stage, and reporting is also disabled once the stage has been reported.
            goodButton.setVisible(userId != null);
            goodButton.setEnabled(!mine);
            goodButton.setChecked(b);
            reportButton.setVisible(userId != null);
            reportButton.setEnabled(!mine && !reported);
          }catch(Exception ignore){}
        }
      }
    }
    else if(aPhase == 2) {
      if(isTrialPlay()){
        postRetryButton.setVisible(true);
        postBackButton.setVisible(true);
      }
      if(mapHint != null) {
        mapHint.dispose();
        mapHint = null;
      }
      // Only SpriteActor enemies are switched on, and only when play starts, so nothing moves
      // during the map preview.
      for(int i = enemies.size() - 1; 0 <= i; i--) {
        GameSprite s = (GameSprite)enemies.get(i);
        if(s instanceof SpriteActor) {
          ((SpriteActor)s).setActive(true);
        }
      }

      AppContext.getBgmPlayer().play(bgmName,true);
    }
    else if(aPhase == 3) {
      // With perfectPenNum 10, a score of 10 or more is rank 2, 5 to 9 is rank 1 (10/2 = 5) and
      // below 5 is rank 0. Only rank 2 saves the cleared flag.
      if(perfectPenNum <= score){
        resultRank  = 2;
        setBoolSetting(stageClearedKey(stage), true);
        flushSettings();
      }
      else if(MathUtil.toInt(perfectPenNum / 2) <= score){
        resultRank = 1;
      }
      else{
        resultRank = 0;
      }

      if(isTrialPlay()){
        // A post is offered only for a post-mode trial with a perfect result.
        postButton.setVisible(postMode && resultRank == 2);
        postRetryButton.setVisible(true);
        postBackButton.setVisible(true);
      }

    }
    else if(aPhase == 5) {

      if(isTrialPlay()){
        postRetryButton.setVisible(true);
        postBackButton.setVisible(true);
      }
    }
    // Each phase starts at subPhase 0.
    subPhase = 0;
  }

  private String stageClearedKey(int aStage){
    // Stage code 7001 gives the key "stage7001_cleared".
    return "stage" + aStage + "_cleared";
  }

  public boolean isStageUpdated(int aStageBase){
    // Scans every settings key: "updated_7001" parses to code 7001, whose base 7 is compared. A
    // key suffix that is not an integer throws NumberFormatException.
    String[] keys = getSettings().getKeys(null);
    for(int i = keys.length - 1; 0 <= i; i--){
      String key = keys[i];
      if(key.startsWith("updated_")){
        int sg = Integer.parseInt(key.substring("updated_".length()));
        if(stageBaseOf(sg) == aStageBase){
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasAllStagesCleared(int aStageBase){
    // Reading the base's stage file: any error gives false, and an empty stage list gives true.
    try {
      JSONArray stages = readJsonFile(stageFilePath(aStageBase))
          .getJSONArray("stage_numbers");
      for(int i = stages.length() - 1; 0 <= i; i--){
        int sn = stages.getJSONObject(i).getInt("stage_number");
        if(!getBoolSetting(stageClearedKey(toStageCode(aStageBase,sn)),false)){
          return false;
        }
      }
      return true;
    }catch (Exception ignore){}
    return false;
  }

  public boolean isStageCleared(int aStageCode){
    return getBoolSetting(stageClearedKey(aStageCode),false);
  }

  public boolean isReported(int aStageCode){
    return getBoolSetting("reported" + aStageCode,false);
  }

  public boolean isUpdated(int aStageCode){
    // A mark counts as present when it holds a nonzero timestamp.
    long t = getLongSetting("updated_" + aStageCode, 0L);
    return t != 0L;
  }

  public boolean isTutorialFinished(int aStageCode) {
    return getBoolSetting("tutorial_finished_" + aStageCode,false);
  }

  public void setTutorialDisplayedOnce(int aStageCode) {
    setBoolSetting("tutorial_finished_" + aStageCode, true);
    flushSettings();
  }

  public void setTutorialEnabled(boolean b){
    tutorialEnabled = b;
  }

  public void setUpdatedStages(ObjectList aList){
    // All stages in the list get the same timestamp; onSetupViews later drops marks older than its
    // limit.
    long t = Stopwatch.now();
    for(int i = aList.size() - 1; 0 <= i; i--){
      setLongSetting("updated_" + aList.get(i), t);
    }
    flushSettings();
  }

  public void clearUpdatedStage(int aStageCode){
    removeSetting("updated_" + aStageCode);
    flushSettings();
  }

  public void setBgmName(String aName) {
    bgmName = aName;
  }

  private void centerCamera() {
    // Errors, for example before a stage is loaded, leave the camera where it was.
    try {
      double mx = stageScene.getMaxX();
      double my = stageScene.getMaxY();

      // cx places the player on the screen; with a draw width of 800, cx is 150, so a player at x
      // 1000 puts the camera at 1150.
      double cx = getDrawWidth() / 2;
      cx = 550 - cx;
      if(mx - 200 < mine.getScreenX()) {
        viewCamera.setX(mine.getScreenX() + cx);
        // Near the stage end (within 200 of maxX), the camera's y stops following once the player
        // is within 100 of maxY and stays at maxY - 160.
        if(my - 100 < mine.getScreenY()) {
          viewCamera.setY(my - 100 - 60);
        }
        else {
          viewCamera.setY(mine.getScreenY() - 60);
        }
      }
      else {
        viewCamera.setX(mine.getScreenX() + cx);
        viewCamera.setY(mine.getScreenY() - 60);
      }
    }catch (Exception ignore){}
  }

  public SkmImage applyPenColors(SkmImage aImage) {
    // The four default pen colors are swapped for the colors saved in settings, with each default
    // kept when its setting is absent. The third array lists the defaults plus two other colors,
    // as replaceColors asks.
    RgbColor[] defaults = {new RgbColor(35,90,233), new RgbColor(216,216,206),
        new RgbColor(255,192,95), new RgbColor(15,61,107)};
    return ImageFuncs.replaceColors(aImage, defaults,
        new RgbColor[]{new RgbColor(getIntSetting("back_color", defaults[0].toInt())),
            new RgbColor(getIntSetting("front_color", defaults[1].toInt())),
            new RgbColor(getIntSetting("mouth_color", defaults[2].toInt())),
            new RgbColor(getIntSetting("eye_color", defaults[3].toInt()))},
        new RgbColor[]{defaults[0], defaults[1], defaults[2], defaults[3],
            new RgbColor(250,250,250), new RgbColor(0,160,255)});
  }

  public void fillGradient(GraphicsContext g, int aWidth, int aHeight) {
    RgbColor top = new RgbColor(160,160,255);
    RgbColor bottom = RgbColor.WHITE;
    // A vertical gradient from light blue at the top to white at aHeight; the shader is cleared
    // afterwards so later fills are solid.
    g.setShader(new LinearShaderSource(0.0F, 0.0F, top, 0.0F, aHeight, bottom));
    g.fillRect(0,0,aWidth,aHeight);
    g.setShader(null);
  }

  @Override
  protected void onSetupViews() {
    setAppId("penpen_slider");
    // map and stageScene point to the same StageScene, so stage queries and map drawing share one
    // object.
    map = stageScene = new StageScene();
    mine = new JumpPlayer();
    hiddenButtons = new ObjectList();
    // Thirty slots hold the result message letters, one per character index, so a result message
    // can be at most thirty characters.
    sprites = new Glyph[30];

    labelFont = new FontSpec(24);
    scoreText = new ValueCounter(0,0,labelFont);
    scoreText.setFillColor(RgbColor.BLACK);
    scoreText.setRightAligned(true);

    long stime = Stopwatch.now();
    // Update marks older than 4320000 Stopwatch units are removed at startup and flushed one by
    // one.
    String[] keys = getSettings().getKeys(null);
    for(int i = keys.length - 1; 0 <= i; i--){
      String key = keys[i];
      if(key.startsWith("updated_")){
        // drop update marks that have expired
        if(4320000L < stime - getLongSetting(key,0L)){
          removeSetting(key);
          flushSettings();
        }
      }
    }

    // Perfect clears that failed to send last time are retried at once.
    String perfect = getStringSetting("not_sent_perfect_stage_numbers","");
    if(!perfect.equals("")){
      sendUnsentPerfect(perfect);
    }

    // Stage files are copied from the assets when no stage list exists yet, or when the bundled
    // last_update string sorts after the saved one. Errors while comparing keep the current
    // decision.
    boolean needJsonDownload = !new File(getStageListPath()).exists();
    if(!needJsonDownload){
      try {
        JSONObject saved = readJsonFile(getStageListPath());
        JSONObject data = new JSONObject(AppInitializer.readAsset("stage_list.json"));
        needJsonDownload = (saved.getString("last_update").compareTo(data.getString("last_update")) < 0);
      }catch (Exception ignore){}
    }
    if(needJsonDownload){
      try {
        File outDir = activity.getFilesDir();
        AppInitializer.copyAsset("stage_list.json", outDir);
        JSONObject data = new JSONObject(AppInitializer.readAsset("stage_list.json"));
        JSONArray stages = data.getJSONArray("stage_bases");
        // Each base listed in the bundled stage list has its own stage file copied next to it.
        for(int i = 0; i < stages.length(); i++){
          int base = stages.getJSONObject(i).getInt("stage_base");
          String file = "stage" + base + ".json";
          AppInitializer.copyAsset(file, outDir);
        }
      }catch (Exception ignore){}
    }
  }

  @Override
  protected void drawWithCameraAbstract(GraphicsContext c, Camera aCamera) {
    double vx = aCamera.getX();
    double vy = aCamera.getY();

    c.setScale(drawScale);
    // After scaling, the camera point is moved to the centre of the draw area.
    c.translate(
        MathUtil.toInt((getDrawWidth() / 2) - vx),
        MathUtil.toInt((getDrawHeight() / 2) - vy)
    );
  }

  @Override
  protected void updateEnemies() {
    super.updateEnemies();
    centerCamera();
    // Stage code 7001 only: caution sound and fade-in at frame 270, fade-out at 370, and the
    // message removed at 450.
    if(stage == toStageCode(7,1)) {
      if(frameCount == 270) {
        queueSound("caution");
        cautionMessage = new WaveText(new FontSpec(FontSpec.DEFAULT_STYLE,60),localText.getRawString("caution"), getBaseDrawWidth()/2, getBaseDrawHeight()/2,0,0);
        cautionMessage.setColorTransition(0,0,0,0,255,0,0,255,8,8,8,8);
        cautionMessage.start(0);
      }
      if(cautionMessage != null) {
        cautionMessage.update();
        if(frameCount == 370) {
          cautionMessage.setColorTransition(255,0,0,255,255,0,0,0,8,8,8,8);
          cautionMessage.start(0);
        }
        else if(frameCount == 450) {
          cautionMessage = null;
        }
      }
    }

    double mx = stageScene.getMaxX();
    double my = stageScene.getMaxY();
    int mpx = mine.getScreenX();

    // Leaving the screen ends in phase 5 without setting resultRank.
    if(mine.isOffScreen()) {
      ((JumpPlayer)mine).onFallOut();
      AppContext.getBgmPlayer().stop();
    }
    else {
      // The run goes on until the bottom quarter of the player reaches maxY; only then does the
      // splash-down code below run.
      if(!(my <= mine.getScreenY() + mine.getHeight() / 4)) {
        return;
      }
      player.setSpeed(0.0,0.0);
      player.setState(1);
      addEffect(new SplashEffect(mine.getScreenX(),mine.getScreenY()));
      AppContext.getBgmPlayer().stop();
      queueSound("dobon");

      // Sinking within 200 of maxX counts as reaching the goal (phase 3); sinking earlier sets
      // rank 3 and goes to phase 5.
      if(mx - 200 <= mpx) {
        setPhase(3);
        return;
      }
      resultRank = 3;
    }
    setPhase(5);
  }

  @Override
  protected void preDraw(GraphicsContext g,int aScreenX,int aScreenY,int aW,int aH)
  {
    // The stage map is painted only in the preview, play and result phases.
    if(phase == 1 || phase == 2
        || phase == 3 || phase == 5) {
      map.drawArea(g,aScreenX,aScreenY,aW,aH);
    }
  }

  @Override
  protected void updatePhaseZeroAbstract()
  {
    // When the title scene disposes itself, control passes to stage select.
    if(eventManager.hasScenes()){
      eventManager.dispatchUpdate();
      if(eventManager.hasDisposedScene()){
        eventManager.removeDisposedScenes();
        setPhase(101);
      }
    }
  }

  @Override
  protected void updatePhaseDefaultAbstract()
  {
    // Each menu phase forwards updates to its scene and moves on when that scene disposes: 100 to
    // select, 102 to title 100, 101 to stage play 1.
    if(phase == 100){
      updatePhaseZeroAbstract();
    }
    else if(phase == 102){
      if(eventManager.hasScenes()){
        eventManager.dispatchUpdate();
        if(eventManager.hasDisposedScene()){
          eventManager.removeDisposedScenes();
          setPhase(100);
        }
      }
    }
    else if(phase == 101){
      if(eventManager.hasScenes()){
        eventManager.dispatchUpdate();
        if(eventManager.hasDisposedScene()){
          eventManager.removeDisposedScenes();
          setPhase(1);
        }
      }
    }
    else if(phase == 103 && frameCount == 1){

      ObjectMap param = new ObjectMap();
      param.put("n","2");
      sendPost("ready_post", param, new StringListener(){
        @Override
        public void onText(String text){
          // Every failure path disposes the trial editor and clears it before returning to the editor
          // phase. Later isTrialPlay checks depend on it being null.
          if(text == null){
            showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION",true);
            trialEditor.dispose();
            trialEditor = null;
            setNextPhase(102);
            return;
          }
          int ret;
          try {
            ret = new JSONObject(text).getInt("ret");
          }catch(Exception e) {
            showError(-7,true);
            trialEditor.dispose();
            trialEditor = null;
            setNextPhase(102);
            return;
          }
          // Only ret -99 lets the trial start; -4 also wipes the stored login, and every other
          // value shows the error and returns to the editor.
          if(ret != -99) {
            showError(ret,true);
            if(ret == -4){
              removeSetting("user_id");
              removeSetting("password");
              flushSettings();
            }
            trialEditor.dispose();
            trialEditor = null;
            setNextPhase(102);
            return;
          }
          setNextPhase(1);
        }
      });
    }
  }

  @Override
  protected void updatePhaseOneAbstract()
  {
    // A running tutorial gets the updates; a trial skips the preview and starts play right away.
    if(tutorialEnabled){
      if(tutorialScene != null){
        tutorialScene.update();
      }
    }
    else if(isTrialPlay()){
      setPhase(2);
    }
    else if(reportDialog != null){
      updateReportDialog();
    }
  }

  @Override
  protected void updatePhaseThreeAbstract()
  {
    // While the report dialog is open, frameCount is stepped back each frame. This freezes the
    // frame-timed result sequence below until the dialog closes.
    if(reportDialog != null) {
      updateReportDialog();
      frameCount--;
      return;
    }
    // Enemies keep animating on the result screen, but the camera and water checks in
    // updateEnemies do not run.
    super.updateEnemies();

    if(subPhase == 0) {
      // At frame 150 the player animation is chosen by rank: state 4 for perfect, 3 for good, 2
      // otherwise; a perfect posted stage also reports its number.
      if(frameCount == 150) {
        if(resultRank == 2) {
          if(playPostedData){
            sendUnsentPerfect("" + stage_index);
          }
          player.setState(4);
        }
        else if(resultRank != 1) {
          player.setState(2);
        }
        else{
          player.setState(3);
        }

      }
      // The letters start only when the player animation reports phase 1.
      if(player.getPhase() == 1) {
        setSubPhase(1);
      }
    }
    else if(subPhase == 1) {
      // One letter is added every third frame: frameCount 1 gives index 0 and 4 gives index 1.
      if(frameCount % 3 == 1) {
        int idx = MathUtil.toInt(frameCount / 3);
        String msg = "";
        if(resultRank == 2) {
          msg = localText.getRawString("result_perfect");
        }
        else if(resultRank == 1) {
          msg = localText.getRawString("result_good");
        }
        else{
          msg = localText.getRawString("result_poor");
        }
        String s = msg.substring(idx,idx + 1);
        GraphicsContext g = AppContext.getGraphics();
        g.setFont(new FontSpec(FontSpec.DEFAULT_STYLE,50));
        int sw = g.getStringWidth(msg);
        // x centres the whole message at 50 points, then moves to the middle of the current
        // letter, so each glyph lands where it would in the full string.
        int x = (getBaseDrawWidth() - sw) / 2;
        x += g.getStringWidth(msg.substring(0,idx));
        x += g.getStringWidth(s) / 2;
        // Letters start at size 2 and grow in the loop below.
        sprites[idx] = new Glyph(new FontSpec(FontSpec.DEFAULT_STYLE,2),s,true,x,getBaseDrawHeight()/3);
        sprites[idx].setBold(true);
        sprites[idx].setShadowColor(5,5,5);
        sprites[idx].setFillColor(255,255,255);
        sprites[idx].setHighlightColor(255,255,255);
        sprites[idx].setOutlineColor(RgbColor.BLUE);
        sprites[idx].setOutlineWidths(5,3);
        if(resultRank == 2) {
          sprites[idx].setRainbow(true);
        }
        else if(resultRank == 1) {
          sprites[idx].setOutlineColor(RgbColor.GREEN.darker());
        }

        // After the last letter, subPhase 2 waits for the button frame.
        if(idx == msg.length() - 1) {
          setSubPhase(2);
        }
      }
    }
    else if(subPhase == 2 && (resultRank == 0 ? frameCount == 160 : frameCount == 230)) {
      showResultButtons();
    }
    for(int i = sprites.length - 1; 0 <= i; i--) {
      if(sprites[i] != null) {
        int l = sprites[i].getFrameCount();
        // For the first ten glyph frames the font grows from 2 to 47 (l * 5 + 2), giving a pop-in
        // effect.
        if(l < 10) {
          sprites[i].setFont(new FontSpec(FontSpec.DEFAULT_STYLE,(l * 5) + 2));
        }
      }
    }
  }

  @Override
  protected void updatePhaseFiveAbstract(){
    // Same freeze as in updatePhaseThree: the frame count holds still while the dialog is open.
    if(reportDialog != null) {
      updateReportDialog();
      frameCount--;
      return;
    }
    super.updateEnemies();

    // Rank 3 first plays the player animation from frame 150 and shows buttons at frame 160 of
    // subPhase 1; falls off screen play the poor-result music at 80 and show buttons at 160.
    if(resultRank == 3) {
      if(subPhase == 0){
        if(frameCount == 150) {
          player.setState(2);
        }
        if(player.getPhase() == 1) {
          setSubPhase(1);
        }
        return;
      }
      if(subPhase != 1 || frameCount != 160){
        return;
      }
    }
    else {
      if(frameCount == 80){
        AppContext.getBgmPlayer().play("poor_result");
        return;
      }
      if(frameCount != 160){
        return;
      }
    }
    showResultButtons();
  }

  private boolean isTrialPlay(){
    return trialEditor != null;
  }

  /**
   * Trial plays have their own buttons, so nothing is shown here.
   */
  private void showResultButtons(){
    if(isTrialPlay()){
      return;
    }
    boolean showNext = false;
    // A positive result is the next stage number; 0 means the current stage is the last of its
    // list, and -1 means the lookup failed, which gives no next button.
    int nextStage = findNextStageNumber(stage);
    if(0 < nextStage){
      showNext = true;
      nextButton.setText("" + nextStage);
    }
    else if(nextStage == 0 && !playPostedData) {
      // At the end of a numbered base, "0" on the next button stands for base + 1, shown only if
      // the stage list has that base. Stage 3005 as the last of base 3 with base 4 listed gives
      // "0".
      try {
        JSONArray bases = readJsonFile(getStageListPath())
            .getJSONArray("stage_bases");
        for(int i = bases.length() - 1; 0 <= i; i--) {
          int stageBase = bases.getJSONObject(i).getInt("stage_base");
          if((stage_base + 1) == stageBase) {
            showNext = true;
            nextButton.setText("0");
            break;
          }
        }
      } catch (Exception ignore) {
      }
    }

    retryButton.setVisible(true);
    // No next stage is offered after a fall or early sink.
    nextButton.setVisible(showNext && (phase != 5));
    toSelectButton.setVisible(true);
    toTitleButton.setVisible(true);
    goodButton.setVisible(playPostedData);
    reportButton.setVisible(playPostedData);
    onLayoutChanged();
  }

  /**
   * Returns the stage number after aStage in its list, 0 when it is the last one, and -1 when data
   * is missing.
   */
  private int findNextStageNumber(int aStage){
    int stageBase = stageBaseOf(aStage);
    int stageNumber = stageNumberOf(aStage);
    try{
      if(stageBase == -1){
        // Posted stages follow the order received from the server: with [12, 8, 30], stage 8 gives
        // 30 and stage 30 gives 0. A number not found falls through to the posted data file.
        for(int i = 0, len = orderedPostedStages.length() - 1; i <= len; i++){
          JSONObject data = orderedPostedStages.getJSONObject(i);
          if(data.getInt("stage_number") == stageNumber){
            if(i == len){
              return 0;
            }
            return orderedPostedStages.getJSONObject(i+1).getInt("stage_number");
          }
        }
      }
      JSONArray stages = readJsonFile(stageFilePath(stageBase))
          .getJSONArray("stage_numbers");
      for(int i = 0, len = stages.length(); i < len; i++){
        // A stage matched in the last position gives 0: with [1, 2, 5], stage 2 gives 5 and stage
        // 5 gives 0.
        if(stages.getJSONObject(i).getInt("stage_number") == stageNumber && i < len - 1){
          return stages.getJSONObject(i+1).getInt("stage_number");
        }
      }
    }catch(Exception ignore){
      return -1;
    }
    return 0;
  }

  @Override
  protected boolean handlePress(double x,double y) {
    // Press events not taken by the base class become drags on the map preview; the event is
    // always reported as handled.
    if( super.handlePress(x,y) ) {
      return true;
    }
    if(mapHint != null) {
      mapHint.onDrag(x,y);
    }
    return true;
  }

  @Override
  protected boolean handleTouchDown(double x, double y, int pointerId)
  {
    // The order of checks sets priority: base class, pause button, trial buttons, then phase
    // input, then the shared result buttons.
    if(super.handleTouchDown(x,y,pointerId)){
      return true;
    }
    if(pauseButton.checkHit(x, y, false, true)){
      return true;
    }
    if(isTrialPlay()){
      if(postRetryButton.isHit(x,y)){
        // In post mode, a retry goes through the server check again rather than straight to play.
        if(postMode){
          setNextPhase(103);
        } else {
          setNextPhase(1);
        }
        return true;
      }
      if(postBackButton.isHit(x,y)){
        setNextPhase(102);
        return true;
      }
      if(postButton.isHit(x,y)){

        ObjectMap data = new ObjectMap();
        // Posts the stored setting under getOriginalDataKey() + "0", with the editor's data index.
        data.put("stage_data", getStringSetting(getOriginalDataKey() + "0",null));
        data.put("data_index", "" + trialEditor.getSelectedPostIndex());
        sendPost("post_data", data, new StringListener(){
          @Override
          public void onText(String text){

            if(text == null){
              showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION",true);
              trialEditor.dispose();
              trialEditor = null;
              setNextPhase(102);
            }
            else{

              try {
                JSONObject par = new JSONObject(text);
                int ret = par.getInt("ret");
                if(ret != -99) {
                  showError(ret,true);
                  if(ret == -4){
                    removeSetting("user_id");
                    removeSetting("password");
                    flushSettings();
                  }
                  trialEditor.dispose();
                  trialEditor = null;
                  setNextPhase(102);
                }
                else{
                  // On success, only the first post_data record is read and handed to the editor,
                  // and the trial editor stays set so the editor phase reloads it.
                  JSONObject data = par.getJSONArray("post_data").getJSONObject(0);

                  int index = data.getInt("index");
                  int stage_number = data.getInt("stage_number");
                  String stage_data = data.getString("data");
                  long register_date_millisec = data.getLong("register_date_millisec");
                  int trial_num = data.getInt("trial_num");
                  int perfect_num = data.getInt("perfect_num");
                  int good_num = data.getInt("good_num");
                  trialEditor.onPostResult(index, stage_number, stage_data, register_date_millisec, trial_num, perfect_num, good_num);
                  setNextPhase(102);
                }
              }catch(Exception e) {
                logError(e);
                showError(-7,true);
                trialEditor.dispose();
                trialEditor = null;
                setNextPhase(102);

              }
            }
          }
        });

        return true;
      }
    }

    if(phase == 1){
      if(startButton.isHit(x,y)){
        setNextPhase(2);
      }
      else if(backButton.isHit(x,y)){
        setNextPhase(101);
      }
      else if(goodButton.isHit(x,y)){
        sendGoodVote(stage_index,goodButton.isChecked(),goodButton);
      }
      else if(reportButton.isHit(x,y)){
        openReportDialog();
      }
      else {
        // The report dialog gets first pick of other touches, then the map preview.
        if(reportDialog != null && reportDialog.onPress(x,y,pointerId)) {
          return true;
        }
        if(mapHint != null && mapHint.onPress(x,y,pointerId)) {
          return true;
        }
      }
    }
    else if(phase == 2){
      // With a mouse, pointer 2 jumps and pointer 1 hops down; other pointers are ignored. On touch,
      // the lower half of the screen jumps and the upper half hops down.
      if(PlatformInfo.isMouseDevice()){
        if(pointerId == 2){
          player.requestJump();
          return true;
        }
        if(pointerId != 1){
          return true;
        }
      }
      else if(getBaseDrawHeight()/2 < y){
        player.requestJump();
        return true;
      }
      player.requestHop();
      return true;
    }
    else if( phase == 3 || phase == 5){

      if(reportDialog != null){
        if(reportDialog.onPress(x,y,pointerId)) {
          return true;
        }
      }
      else{

        // A touch before the result buttons show brings them up early; that touch does nothing
        // else.
        if(!retryButton.isVisible()){
          showResultButtons();

          return true;
        }
        if(goodButton.isHit(x,y)){
          sendGoodVote(stage_index,goodButton.isChecked(),goodButton);
        }
        else if(reportButton.isHit(x,y)){
          openReportDialog();
        }
      }
    }

    if(retryButton.isHit(x,y)){
      retryButton.performClick();
      return true;
    }
    else if(nextButton.isHit(x,y)){
      int sb = stageBaseOf(stage);
      // The next button's caption holds the target number; "0" means the first stage of the next
      // base.
      int sn = Integer.parseInt(nextButton.getText());
      if(sn == 0){
        sb ++;
        sn = 1;
      }
      setStage(toStageCode(sb,sn));
      setNextPhase(1);
      return true;
    }
    else if(toSelectButton.isHit(x,y)){
      setNextPhase(101);
      return true;
    }
    else if(toTitleButton.isHit(x,y)){
      toTitleButton.performClick();
      return true;
    }

    return false;
  }


  @Override
  protected boolean handleTouchUp(double x, double y, int pointerId)
  {
    if(super.handleTouchUp(x,y,pointerId)){
      return true;
    }
    // Releases go to the map preview, and the event is always reported as handled.
    if(mapHint != null) {
      mapHint.onRelease(x,y,pointerId);
    }
    return true;
  }

  public void applyPendingAction(){
    // 1 starts play, 2 requests a reset, 3 restarts the stage preview and 4 opens stage select.
    // The action is then cleared so it runs only once.
    if(pendingAction != 0){
      if(pendingAction == 1){
        setNextPhase(2);
      }
      else if(pendingAction == 2){
        requestReset();
      }
      else if(pendingAction == 3){
        setNextPhase(1);
      }
      else if(pendingAction == 4){
        setNextPhase(101);
      }
      pendingAction = 0;
    }
  }

  @Override
  protected void updateStageHudAbstract() {
    scoreText.update();
  }

  @Override
  public void onAppResume() {
    // Runs the pending action before the base class resumes.
    applyPendingAction();

    if(titleScene != null){
      titleScene.refreshDonation();
    }
    super.onAppResume();
  }

  @Override
  public void setPhase(int aPhase) {
    // Layout runs after the phase changes because onLayoutChanged reads the new phase.
    super.setPhase(aPhase);
    onLayoutChanged();
  }

  @Override
  public void setStage(int aStage) {
    super.setStage(aStage);
    // stage_base and stage_index are kept derived from the code: 7001 gives base 7, index 1, and
    // -42 gives base -1, index 42.
    stage_base = stageBaseOf(aStage);
    stage_index = stageNumberOf(aStage);
  }

  public void setAutoLoaded(boolean b){
    autoLoaded = b;
  }

  public boolean isAutoLoaded(){
    return autoLoaded;
  }

  public String getAppVersion(){
    return "1.0.0";
  }

  @Override
  protected boolean isHiddenSetting(String key){
    // Update marks and login credentials are treated as hidden settings.
    return key.startsWith("updated_") || key.equals("user_id") || key.equals("password");
  }

  public boolean sendUnsentPerfect(String aPerfect) {
    // Takes a comma-separated list of stage numbers and sends only those not already in
    // sent_perfect_stage_numbers; returns false when nothing is left to send.
    if(aPerfect == null || aPerfect.length() == 0){
      return false;
    }
    String [] array = aPerfect.split(",");
    String sent = getStringSetting("sent_perfect_stage_numbers","");
    String [] sentArray = sent.split(",");

    TextBuilder st = new TextBuilder();
    // With "3,5" to send and "3" already sent, joined becomes "5".
    for(String ar : array){
      boolean found = false;
      for(int i = sentArray.length - 1; 0 <= i; i--){
        if(sentArray[i].equals(ar)){
          found = true;
          break;
        }
      }
      if(!found){
        if(st.length() != 0){
          st.append(",");
        }
        st.append(ar);
      }
    }
    if(st.length() == 0){
      return false;
    }
    String joined = st.toString();
    // The pending list is saved before the request, so a failed or lost request is retried by
    // onSetupViews on the next start.
    setStringSetting("not_sent_perfect_stage_numbers",joined);
    flushSettings();

    ObjectMap data = new ObjectMap();
    data.put("perfect_stage_numbers", joined);
    sendPost("send_play_results", data, new StringListener(){
      @Override
      public void onText(String text){
        try {
          JSONObject par = (text == null) ? null : new JSONObject(text);
          // On ret -99, joined is appended to the sent list and the pending list is cleared; any
          // other outcome leaves the pending list for the next retry.
          if( (text != null) && (par.getInt("ret") == -99) ) {
            if( sent.equals("") ) {
              setStringSetting("sent_perfect_stage_numbers",joined);
            }
            else{
              setStringSetting("sent_perfect_stage_numbers", sent + "," + joined);
            }
            setStringSetting("not_sent_perfect_stage_numbers","");
            flushSettings();
          }
        }catch(Exception ignore) {
        }
      }
    });
    return true;
  }

  public void showError(int aErr, boolean beep){
    if(beep) {
      queueSound("beep");
    }
    StringResources st = AppContext.getCommonText();
    String msg;
    String title;
    // Two post errors have their own local messages; other codes use Downloader's text, with the
    // message for -98 as fallback when a code has none.
    if(aErr == -202){
      msg = localText.getRawString("error_post_phase_invalid");
      title = st.getRawString("TITLE_ERROR_INVALID");
    }
    else if(aErr == -201){
      msg = localText.getRawString("error_post_too_long");
      title = st.getRawString("TITLE_ERROR_INVALID");
    }
    else {
      msg = Downloader.getMessage(aErr);
      title = Downloader.getTitle(aErr);
      if (msg.equals("")) {
        msg = Downloader.getMessage(-98);
      }
    }
    MessageDialog md = new MessageDialog("alert",title, msg, beep);
    md.setShown(true);
  }

  public void sendGoodVote(final int aForVote, boolean aPlus, final GoodButton aGoodButton) {

    ObjectMap data = new ObjectMap();
    data.put("stage_number", "" + aForVote);
    data.put("is_plus", "" + aPlus);
    final JSONObject stageData = stageScene.getStageData();
    sendPost("send_good", data, new StringListener(){
      @Override
      public void onText(String text){
        try{
          JSONObject par = (text == null) ? null : new JSONObject(text);
          // On success the stored voted_good flag is flipped; on failure the button's checked
          // state is reverted. Either way the button is disabled until phase 1 sets it up again.
          if( (text != null) && (par.getInt("ret") == -99) ) {
            stageData.put("voted_good",! stageData.getBoolean("voted_good"));
            queueSound("pen");
          }
          else{
            aGoodButton.setChecked(!aGoodButton.isChecked());
            queueSound("beep");
          }
          aGoodButton.setEnabled(false);
        }catch(Exception ignore){
        }
      }
    });
  }

  public void sendPost(String com, ObjectMap data, StringListener aListener){
    // Missing credentials are sent as empty strings; the stored password is decrypted before being
    // sent.
    String uid = getStringSetting("user_id", "");
    String pwd = getStringSetting("password", "");
    sendPostRequest(uid,PasswordCipher.decrypt(pwd), com, data,aListener);
  }
  public void sendPostRequest(String uid,String password, String com, ObjectMap data,StringListener aListener){
    // Builds the request from com, uid and pwd, then adds every entry of data; a data key with one
    // of those names replaces it.
    Downloader downloader = new Downloader();
    ObjectMap param = new ObjectMap();
    param.put("com",com);
    param.put("uid",uid);
    param.put("pwd",password);
    if(data != null) {
      Object[] keys = data.keys();
      for (int i = keys.length - 1; 0 <= i; i--) {
        param.put(keys[i].toString(), data.get(keys[i].toString()));
      }
    }
    downloader.setUrl(getServer() + "/soft/game/penpen_slider/post_manager.php");
    downloader.post(param, aListener);
  }

  /**
   * Once the dialog is disposed, reportDialog becomes null and the hidden buttons come back. Phases 1,
   * 3 and 5 stop forwarding updates to it after that.
   */
  private void updateReportDialog() {
    // Called by phases 1, 3 and 5 only while reportDialog is set; it must not be called after the
    // field is cleared.
    this.reportDialog.update();
    if(reportDialog.isDisposed()) {
      reportDialog = null;
      for(int i = hiddenButtons.size() - 1; 0 <= i; i--) {
        Widget w = (Widget)hiddenButtons.get(i);
        w.setVisible(true);
      }
      hiddenButtons.clear();
    }
  }

  public String getStageListPath(){
    return activity.getFilesDir() + "/stage_list.json";
  }

  private void openReportDialog() {
    // Every component is cast to TextButton. Visible ones are hidden and kept in hiddenButtons, so
    // updateReportDialog can show exactly those again when the dialog closes.
    for(int i = components.size() - 1; 0 <= i; i--) {
      TextButton b = (TextButton)components.get(i);
      if(b.isVisible()) {
        b.setVisible(false);
        hiddenButtons.add(b);
      }
    }
    // The dialog gets the current stage number and the report button.
    reportDialog = new ReportScene(stage_index,reportButton);
    reportDialog.refresh();
  }

  @Override
  protected void drawMineEffectsAbstract(GraphicsContext g){
    // No HUD in menu and network phases.
    if(100 <= phase || phase == 0){
      return;
    }
    int dw = getBaseDrawWidth();
    g.setColor(RgbColor.BLACK);
    g.setFont(labelFont);
    // Layout from the right: the "/ perfect" label sits 190 left of its width edge, the score
    // counter left of it, then the score icon 42 pixels further, then the jumps text and its icon.
    // scoreUiX and the other UI coordinates are saved for other code to read.
    String label = "/ " + perfectPenNum;
    // Measured once per stage start; it is reset to zero in phase 1.
    if(cachedLabelWidth == 0){
      cachedLabelWidth = g.getStringWidth(label);
    }
    int right = dw - cachedLabelWidth;
    int x = right - 190;
    g.drawString(label,x, 30);

    if(!allPensPlaced){
      g.setColor(new RgbColor(255,100,0));
      g.save();
      g.setLineWidth(2.0F);
      g.drawLine(right - 178, 36, right - 180 + cachedLabelWidth - 9, 36);
      g.restore();
    }

    String s = "" + scoreText.getValue();
    int sw = g.getStringWidth(s);
    x -= (sw + 5);
    g.setColor(RgbColor.BLACK);
    scoreText.setPosition(x,30);
    scoreText.draw(g);

    scoreUiX = x - 42;
    scoreUiY = 8;
    g.drawImage(scoreIcon, scoreUiX, scoreUiY);
    g.setColor(RgbColor.BLACK);
    g.setFont(labelFont);
    s = player.getJumpsLeft() + " / " + player.getComboLevel();
    sw = g.getStringWidth(s);
    x -= sw + 70;
    g.drawString(s,x, 30);

    jumpUiX = x - 42;
    jumpUiY = 9;
    g.drawImage(jumpIcon, jumpUiX, jumpUiY);

    // Badge text: a trial label during a trial play, the bare number for posted stages,
    // none for bases of 1000 and up, and "base - number" otherwise.
    if(isTrialPlay()){
      s = AppContext.getLocalText().getRawString( postMode ? "trial_for_post" : "trial");
    } else if(stage_base == -1) {
      s = "" + stage_index;
    } else if(stage_base >= 1000) {
      s = null;
    } else {
      s = stage_base + " - " + stage_index;
    }
    if(s != null){
      g.setFont(new FontSpec(FontSpec.DEFAULT_STYLE,18));

      int offset_x = 20;
      if(cachedBadgeWidth == 0){
        cachedBadgeWidth = g.getStringWidth(s);
        cachedBadgeHeight = g.getFontHeight();
      }
      int width = cachedBadgeWidth / 2;
      int height = cachedBadgeHeight / 2;
      x = width + offset_x;
      int y = getBaseDrawHeight() - 30;
      width += 6;
      height += 6;
      g.setColor(RgbColor.WHITE);
      g.fillRoundRect(x - width,y - height,width * 2,height * 2,16,16);
      // Badge text is drawn centred in a white rounded box padded 6 pixels, placed 20 pixels in
      // from the left and 30 up from the bottom.
      g.setColor(PenpenConstants.brandColor);
      g.drawCenteredString(s,x,y);
    }

    if(cautionMessage != null) {
      cautionMessage.draw(g);
    }
  }

  @Override
  protected void onLayoutChanged() {
    int dw = getBaseDrawWidth();
    int dh = getBaseDrawHeight();

    if(phase == 1) {
      // In the preview the four phase 1 buttons form one row anchored 20 pixels from the
      // bottom-right corner.
      Widget.placeRowReverse(dw - 20,dh - startButton.getHeight() - 20,20,goodButton,reportButton,backButton,startButton);
    }

    // The result row is centred and includes the next button only when it is visible, so the other
    // buttons close the gap.
    if(nextButton.isVisible()) {
      Widget.alignCenterRow(dw/2, dh - retryButton.getHeight()/2 - 15,20,
          retryButton,nextButton,toSelectButton,toTitleButton);
    }
    else {
      Widget.alignCenterRow(dw/2, dh - retryButton.getHeight()/2 - 15,20,
          retryButton,toSelectButton,toTitleButton);
    }

    Widget.placeRowReverse(dw - 10,dh - postRetryButton.getHeight() - 10,20,postButton,postRetryButton,postBackButton);

    // On results, the good and report buttons sit 45 pixels above the result row and 15 pixels
    // from the right edge.
    if(phase == 3 || phase == 5) {
      dw -= 15;
      Widget.placeRowReverse(dw,toTitleButton.getY() - reportButton.getHeight() - 45,20,
          goodButton,reportButton);
    }
  }

  @Override
  protected void loadAssets() {
    super.loadAssets();
    // Image paths are resolved against this resource path, so it is set before any image is
    // created.
    SkmImage.setResourcePath("jp/ne/valrevex/game/penpen_slider/res/image/");
    scoreIcon = new SkmImage(ImageIds.scoreIcon);
    jumpIcon = new SkmImage(ImageIds.jumpIcon);

    // Sound names and ids are paired by index; the loop count of 14 must match both arrays.
    String[] soundNames = {"pen", "jump", "dash", "dobon", "decide", "landing", "get_item", "beep", "animal", "doon",
        "thunder", "caution", "targeting", "touch_pen"};
    int[] soundIds = {ImageIds.pen, ImageIds.jump, ImageIds.dash, ImageIds.dobon, ImageIds.decide, ImageIds.landing,
        ImageIds.getItem, ImageIds.beep, ImageIds.animal, ImageIds.doon, ImageIds.thunder, ImageIds.caution,
        ImageIds.targeting, ImageIds.touchPen};
    for(int i = 0; i < 14; i++) {
      getSoundPlayer().load(soundNames[i], soundIds[i]);
    }

    // The five music tracks are paired by index, like the sounds.
    String[] bgmNames = {"bgm1", "poor_result", "good_result", "opening", "boss"};
    int[] bgmIds = {ImageIds.bgm1, ImageIds.poorResult, ImageIds.goodResult, ImageIds.opening, ImageIds.boss};
    for(int i = 0; i < 5; i++) {
      getBgmPlayer().load(bgmNames[i], bgmIds[i]);
    }

    int[] textIds = {StringIds.text0, StringIds.text1, StringIds.text2, StringIds.text3, StringIds.text4,
        StringIds.text5, StringIds.text6, StringIds.text7, StringIds.text8, StringIds.text9, StringIds.text10,
        StringIds.text11, StringIds.text12, StringIds.text13, StringIds.text14, StringIds.text15, StringIds.text16,
        StringIds.text17, StringIds.text18, StringIds.text19, StringIds.text20, StringIds.text21, StringIds.text22,
        StringIds.text23, StringIds.text24, StringIds.text25, StringIds.text26, StringIds.text27, StringIds.text28,
        StringIds.text29, StringIds.text30, StringIds.text31, StringIds.text32, StringIds.text33, StringIds.text34,
        StringIds.text35, StringIds.text36, StringIds.text37, StringIds.text38, StringIds.text39, StringIds.text40,
        StringIds.text41, StringIds.text42, StringIds.text43, StringIds.text44, StringIds.text45, StringIds.text46,
        StringIds.text47, StringIds.text48, StringIds.text49, StringIds.text50, StringIds.text51, StringIds.text52,
        StringIds.text53, StringIds.text54, StringIds.text55, StringIds.text56, StringIds.text57, StringIds.text58,
        StringIds.text59, StringIds.text60, StringIds.text61, StringIds.text62, StringIds.text63, StringIds.text64,
        StringIds.text65, StringIds.text66, StringIds.text67, StringIds.text68, StringIds.text69, StringIds.text70,
        StringIds.text71, StringIds.text72, StringIds.text73, StringIds.text74, StringIds.text75, StringIds.text76,
        StringIds.text77, StringIds.text78, StringIds.text79, StringIds.text80, StringIds.text81, StringIds.text82,
        StringIds.text83, StringIds.text84, StringIds.text85, StringIds.text86, StringIds.text87, StringIds.text88,
        StringIds.text89, StringIds.text90, StringIds.text91, StringIds.text92, StringIds.text93, StringIds.text94,
        StringIds.text95, StringIds.text96};
    // reads every string resource once; the results are not kept
    Resources resources = activity.getResources();
    // Starts at index 96, the last of the 97 ids.
    for(int i = 96; i >= 0; i--) {
      resources.getString(textIds[i]);
    }
  }
}

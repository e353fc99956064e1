/*
 * Runs an overlay where the player reports a stage for one of two reasons and sends the report to
 * the server. The scene has three stages: 0 shows the choice with send and cancel buttons, 1 shows
 * a connecting animation while the post is pending, and 2 shows the result message. Once the reply
 * is handled, the scene either closes or moves to stage 2. On success the reply disables the
 * button it was given, marks the stage data as reported and stores a per-stage setting. Stage 2
 * closes itself after 100 frames.
 */
package app.game.editor;

import app.billing.Scene;
import app.jump.PenpenStageScene;
import app.jump.StageScene;
import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.ImageToggle;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.ToggleGroup;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.GradientButton;

import org.json.JSONObject;

public class ReportScene extends Scene {
    private ImageToggle unfairOption;
    private ImageToggle moralsOption;
    private GradientButton sendButton;
    private GradientButton cancelButton;
    private GradientButton targetItem;
    private int stageNumber;
    private String resultMessage;

    public ReportScene(int stageNumber, GradientButton targetItem) {
        super();
        this.stageNumber = stageNumber;
        this.targetItem = targetItem;
        initialize();
    }

    @Override
    public boolean onPress(double px, double py, int pointer) {
        // Send, cancel and the two options are tested in that order, and every press is consumed.
        if (sendButton.contains(px, py)) {
            PenpenStageScene stage = (PenpenStageScene)AppContext.getGame();
            ObjectMap params = new ObjectMap();
            // The reason code sent is -1 for the first option and -2 for the second. If neither is
            // active, the press does nothing.
            int reason = 0;
            if (this.unfairOption.isActive()) {
                reason = -1; // =ユーザに対し不公平
            } else if (this.moralsOption.isActive()) {
                reason = -2; // =モラルに反する内容
            } else {
                return true;
            }
            params.put("stage_number", ""+this.stageNumber);
            params.put("reason", ""+reason);
            // Stage 1 shows the connecting animation until the listener below moves to stage 2 or
            // disposes the scene.
            setPendingStage(1);
            stage.sendPost("report", params, new StringListener() {
                @Override
                public void onText(String text) {
                    // A null reply is treated as a connection failure.
                    if (text == null) {
                        stage.showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION", true);
                        dispose();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(text);
                        int ret = json.getInt("ret");
                        // -99 is the only ret value this code treats as success. Any other value
                        // is shown as an error and closes the scene.
                        if (ret != -99) {
                            stage.showError(ret, true);
                            if (ret == -4) {
                                // 保存済みの認証情報を消す
                                AppContext.getGame().removeSetting("user_id");
                                AppContext.getGame().removeSetting("password");
                                AppContext.getGame().flushSettings();
                            }
                            dispose();
                            return;
                        }
                        resultMessage = AppContext.getLocalText().getRawString("reported");
                        // The list button is disabled so that the same stage cannot be reported
                        // again from it in this view.
                        targetItem.setEnabled(false);
                        StageScene map = (StageScene)stage.getMap();
                        map.getStageData().put("reported", true);
                    } catch (Exception e) {
                        // A reply without a readable ret is an error as well.
                        stage.showError(-7, true);
                        dispose();
                        return;
                    }
                    // The setting key includes the stage number, for example "reported-12".
                    stage.setBoolSetting("reported-"+stageNumber, true);
                    setPendingStage(2);
                }
            });

        } else if (cancelButton.contains(px, py)) {
            dispose();
        } else if (!this.unfairOption.contains(px, py)) {
            // 一つ目の選択肢に当たらないときだけ二つ目を調べる
            this.moralsOption.contains(px, py);
        }
        return true;
    }

    protected void createObjects() {
        StringResources stringResources = AppContext.getLocalText();
        SkmImage blackImg = new SkmImage("radio_on_w.png");
        SkmImage whiteImg = new SkmImage("radio_off_w.png");
        FontSpec font = new FontSpec(18);
        this.unfairOption = new ImageToggle(stringResources.getRawString("report_unfair"));
        // The first reason starts selected, so send works without the player choosing a reason.
        this.unfairOption.setActive(true);
        this.unfairOption.setUseImage(true);
        this.unfairOption.setIcons(blackImg, whiteImg);
        this.unfairOption.setFont(font);
        this.unfairOption.setPressedTextColor(RgbColor.WHITE);
        addObject(this.unfairOption);
        this.moralsOption = new ImageToggle(stringResources.getRawString("report_morals"));
        this.moralsOption.setUseImage(true);
        this.moralsOption.setIcons(blackImg, whiteImg);
        this.moralsOption.setFont(font);
        this.moralsOption.setPressedTextColor(RgbColor.WHITE);

        addObject(this.moralsOption);
        // Grouping the two toggles lets one selection replace the other.
        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.add(this.unfairOption);
        toggleGroup.add(this.moralsOption);

        // The button labels come from the shared text resources, not the local ones.
        stringResources = AppContext.getCommonText();
        this.sendButton = new GradientButton(stringResources.getRawString("send"));
        addObject(this.sendButton);
        this.cancelButton = new GradientButton(stringResources.getRawString("cancel"));
        addObject(this.cancelButton);
    }

    protected void paintContent(GraphicsContext g) {
        // A black layer at alpha 180 dims whatever is behind the overlay.
        g.setSolidColor(new RgbColor(0, 0, 0, 180));
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String msg = null;
        switch (this.stageId) {
            case 0:
                g.setSolidColor(RgbColor.WHITE);
                FontSpec font = new FontSpec(FontSpec.DEFAULT_STYLE, 24);
                g.setTextStyle(font);
                msg = AppContext.getLocalText().getRawString("report_reason");
                g.drawTextAtCenter(msg, this.screenWidth / 2, this.screenHeight / 2 - 60);
                break;
            case 1:
                this.game.drawConnecting(g, this.frameCount, RgbColor.WHITE, null);
                break;
            case 2:
                {
                    g.setSolidColor(RgbColor.WHITE);
                    FontSpec font2 = new FontSpec(FontSpec.DEFAULT_STYLE, 24);
                    g.setTextStyle(font2);
                    g.drawTextAtCenter(resultMessage, this.screenWidth / 2, this.screenHeight / 2);
                }
                break;
        }
    }

    @Override
    protected void onUpdate() {
        // The result message stays up until frame 100 of stage 2, then the scene closes.
        if ((this.stageId == 2)&&(frameCount == 100)) {
            dispose();
        }
        return;
   }

    @Override
    protected void onStageChanged(int stage) {
        // Every stage change hides all four widgets, so they cannot be used while waiting or after
        // the result.
        this.unfairOption.setVisible(false);
        this.moralsOption.setVisible(false);
        this.sendButton.setVisible(false);
        this.cancelButton.setVisible(false);
    }

    @Override
    protected void onRefresh() {
        // Both options start at the same x, centred on the wider one, so they line up. For
        // example, a 480 px screen with w = 200 gives x = 140.
        int w = Math.max(this.unfairOption.getWidth(), this.moralsOption.getWidth());

        int x = (this.screenWidth - w) / 2;
        this.unfairOption.setPosition(x, this.screenHeight / 2  - 20);
        this.moralsOption.setPosition(x, this.screenHeight / 2  + 20);
        Widget.alignCenterRow(this.screenWidth / 2, this.screenHeight / 2  + 90, 20, sendButton, cancelButton);
    }
}

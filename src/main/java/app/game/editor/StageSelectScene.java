/*
 * Runs a three-step stage picker: step 0 shows a connecting overlay, step 1 lists areas read from
 * a saved stage list, and step 2 lists the stages of one area or, in posted mode, stages fetched
 * from the server for the signed-in user. Area data is refreshed by downloading the stage list and
 * then each outdated area file, through a queue of pending downloads that onUpdate watches to end
 * the busy state. Posted data is merged into a saved JSON file by applyPostedData, then filtered
 * and ordered by sortPostedData before cards are built. Cards are paged by shared static page
 * indexes and laid out in onRefresh.
 */
package app.game.editor;

import app.billing.Scene;
import app.jump.ImageIds;
import app.jump.MenuButton;
import app.jump.PenpenConstants;
import app.jump.PenpenStageScene;
import app.jump.SpinningRing;
import app.jump.Slope;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.CheckBox;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.Downloader;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtils;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ObjectMap;
import jp.ne.valrevex.util.andr_applet.ViewObject;
import jp.ne.valrevex.util.andr_applet.PasswordCipher;
import jp.ne.valrevex.util.andr_applet.ResultListener;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringListener;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextBuilder;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.GameContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StageSelectScene extends Scene {
    /**
     * When set, failed downloads and the no-new-data case raise no alert; it takes fetchNewData's
     * first argument.
     */
    private boolean mQuietUpdate;
    /**
     * When set, the stage list is rewritten and every area file is downloaded again, whatever the
     * saved dates say; it takes fetchNewData's second argument.
     */
    private boolean mForceUpdate;
    /**
     * True while the download queue is non-empty; it drives the dimmed connecting overlay and
     * hides the area cards and menu buttons.
     */
    private boolean mUpdating;
    /**
     * Set when a download brings a stage list or stage that differs from the saved copy; onUpdate
     * then rebuilds the cards and reports new data.
     */
    private boolean mDataChanged;

    /**
     * Static, so the page shown survives leaving and re-creating the scene; it is wrapped within 0
     * to mPageCount - 1 by onPress.
     */
    private static int sPage;
    private static int sPostedPage;
    /**
     * Last area opened; sPostedPage is reset only when a different area is picked, so returning to
     * the same area keeps its page.
     */
    private static int sLastArea;

    /**
     * Area whose stages step 2 shows; -1 stands for the posted stages, as set in connect and used
     * by setNumbers(-1).
     */
    private int mAreaNumber;

    private int mPageCount;
    private int mPostedPageCount;

    /**
     * Cards per page; onRefresh also uses it to restart the grid at the top for each page.
     */
    private int mPageLimit;
    private int mPostedPageLimit;


    private MenuButton mUpdateBtn;
    private MenuButton mBackBtn;
    private SpinningRing mRing;

    private Slope mSlope;
    private ObjectList mButtons;
    private ObjectList mPostedButtons;
    /**
     * Pending downloads: 0 for the stage list, otherwise an area number; duplicates are not queued
     * twice.
     */
    private ObjectList mDownloadList;
    /**
     * Stage codes found new or changed during the current update, handed to game data once the
     * queue drains.
     */
    private ObjectList mUpdatedList;
    /**
     * Filled only on the first setData call, one entry per fully cleared area.
     */
    private ObjectList mBirds;

    private SkmImage mPenguinImage;
    /**
     * Frames cut from penguin.png at 40 by 50; paintContent alternates frames 1 and 2 on the
     * overlay.
     */
    private SkmImage[] mPenguinImages;

    private ArrowButton mLeft;
    private ArrowButton mRight;
    private PenpenStageScene mGameData;

    private CheckBox  mPostedCheck;
    private ViewObject mPostedSpinner;

    /**
     * Chosen at construction; true shows the server-posted stages instead of the area list.
     */
    private boolean mPostedMode;

    public StageSelectScene(boolean posted) {
        mPostedMode = posted;
        init();
    }

    /**
     * Queues a download and, on the first entry while idle, switches the screen to its busy state
     * at once rather than waiting for onUpdate to notice.
     */
    private void downloadStageOf(final int stageNumber) {
        if (!mDownloadList.contains(stageNumber)) {
            mDownloadList.add(stageNumber);
            if (!mUpdating) {
                showUpdatingBox(true);
                mUpdating = true;
            }
        }
    }

    /**
     * Walks backwards so that removing an entry does not shift the ones still to be checked. Any
     * entry whose is_deleted field is present and non-null is dropped, and its cleared and
     * reported settings are removed and flushed. Since applyPostedData marks vanished stages with
     * is_deleted, such a stage stays in the saved file for one round and is removed on the next
     * one.
     */
    private void cleanupMissingPostedStages(JSONArray postedArray) {
        for (int i = postedArray.length() - 1; i >= 0; --i) {
            JSONObject stageObj;
            try {
                stageObj = postedArray.getJSONObject(i);
                if (!stageObj.isNull("is_deleted")) {
                    int number = stageObj.getInt("stage_number");
                    mGameData.removeSetting("stage-" + number + "_cleared");
                    mGameData.removeSetting("reported-" + number);
                    mGameData.flushSettings();
                    postedArray.remove(i);
                }

            } catch (Exception e) {

            }

        }
    }

    private void connect(String userID, String password) {
        // The saved old_date and new_date go to the server as strings; with no saved file, or a
        // file without them, the request map is sent empty.
        JSONObject postedData = mGameData.readJsonFile(mGameData.getPostedDataPath());
        ObjectMap map = new ObjectMap();
        if (postedData != null) {
            try {
                long oldDate = postedData.getLong("old_date");
                long newDate = postedData.getLong("new_date");
                map.put("old_date", "" + oldDate);
                map.put("new_date", "" + newDate);

            } catch (Exception e) {
            }
        }
        // Only a ret of -99 leads to merging the reply; any other ret shows an error and leaves
        // the scene, and -4 also wipes the stored user id and password so the next visit asks for
        // a login.
        mGameData.sendPostRequest(userID, password, "get_posted_data", map,
                new StringListener() {
                    @Override
                    public void onText(String s) {
                        if (s == null) {
                            mGameData.showAlert("ERROR_CONNECTION", "TITLE_ERROR_CONNECTION", true);
                            dispose();
                            game.setNextPhase(100);
                            return;
                        }else {
                            JSONObject json;
                            try {
                                json = new JSONObject(s);
                                int ret = json.getInt("ret");
                                if (ret == -99) {
                                    applyPostedData(json);
                                } else {
                                    mGameData.showError(ret, true);
                                    if (ret == -4) {
                                        AppContext.getGame().removeSetting("user_id");
                                        AppContext.getGame().removeSetting("password");
                                        AppContext.getGame().flushSettings();
                                    }
                                    dispose();
                                    game.setNextPhase(100);
                                    return;
                                }
                            }catch (Exception e) {
                            }

                        }
                        // A reply that fails to parse still reaches this point, so the stage list
                        // is shown from whatever posted data is already saved.
                        mAreaNumber = -1;
                        setPendingStage(2);
                    }
        });

    }

    /**
     * Builds the list shown in posted mode. Reported stages are always left out, and cleared ones
     * are too unless the check box is ticked. The posted_stage_order setting picks one of four
     * orders; any other value yields an empty array.
     */
    private JSONArray sortPostedData(JSONArray original) {
        int orderNumber = mGameData.getIntSetting("posted_stage_order", 0);
        JSONArray posted = new JSONArray();
        boolean isCheckedClear = mPostedCheck.isChecked();
        int size = original.length();
        ObjectList list = new ObjectList();
        JSONObject stageObj;
        JSONObject stageObj2;
        int i;
        int number;
        try {
            for (i = 0; i < size; ++i) {
                stageObj = original.getJSONObject(i);
                number = mGameData.toStageCode(-1, stageObj.getInt("stage_number"));
                // Posted stages are looked up under area -1, the same code setNumbers uses when it
                // builds their cards.
                if ((isCheckedClear || !mGameData.isStageCleared(number)) && !mGameData.isReported(number)) {
                    list.add(stageObj);
                }
            }
        } catch (Exception e) {

        }
        size = list.size();
        // Order 0 keeps the saved order, in which applyPostedData puts newly fetched stages ahead
        // of older ones.
        if (orderNumber == 0) {
            for (i =0; i < size; ++i) {
                posted.put(list.get(i));
            }

        } else if (orderNumber == 1) {
            for (i = size - 1; i >= 0; --i) {
                posted.put(list.get(i));
            }

        } else if (orderNumber == 2) {
            // Order 2 sorts by good_num, highest first, and swaps only on a strict less-than, so
            // ties keep their saved order. Example with goods 3, 5, 5: the first pass swaps twice
            // to give 5, 5, 3, and the second pass swaps nothing, which ends the loop.
            boolean isSorted = false;
            int last = size;

            // bubble sort by descending good count
            while (!isSorted && 1 < last) {
                // Each pass moves the smallest remaining count to the end, so the next pass can
                // stop one slot earlier.
                --last;
                isSorted = true;

                try {
                    for (i = 0; i < last; ++i) {
                        stageObj2 = (JSONObject) list.get(i);
                        stageObj = (JSONObject) list.get(i + 1);
                        if (stageObj2.getInt("good_num") < stageObj.getInt("good_num")) {
                            list.removeAt(i + 1);
                            list.insert(i, stageObj);
                            isSorted = false;
                        }
                    }
                } catch (Exception e) {
                    break;
                }
            }

            for (i = 0; i < size; ++i) {
                posted.put(list.get(i));
            }

        } else if (orderNumber == 3) {
            // Order 3 groups stages by author, with authors in order of first appearance. The
            // inner loop scans from the end, so each author's stages come out in reverse saved
            // order. Example: A1, B1, A2 gives A2, A1, B1.
            ObjectList authorList = new ObjectList();
            ObjectMap authorMap = new ObjectMap();

            for (i = 0; i < size; ++i) {
                try {
                    stageObj2 = (JSONObject) list.get(i);
                    String authorKey = stageObj2.getString("author_name");
                    if (!authorMap.containsKey(authorKey)) {
                        authorMap.put(authorKey, true);
                        authorList.add(authorKey);
                    }
                } catch (Exception e) {
                }
            }

            size = authorList.size();

            for (i = 0; i < size; ++i) {
                String author = (String) authorList.get(i);

                int j;
                for (j = list.size() - 1; j >= 0; --j) {
                    try {
                        stageObj = (JSONObject) list.get(j);
                        if (author.equals(stageObj.getString("author_name"))) {
                            posted.put(stageObj);
                            list.removeAt(j);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return posted;
    }

    /**
     * Rebuilds the stage cards for one area, or for the posted stages when areaNumber is -1, from
     * the saved file. If the file is missing, the old cards are kept and only paging is reapplied.
     * Page count and layout are recomputed only when at least one card is made.
     */
    private void setNumbers(int areaNumber) {
        // 数字の格納
        JSONArray stageNumbers = null;
        JSONObject obj = null;
        try {
            obj = mGameData.readJsonFile(mGameData.stageFilePath(areaNumber));
        } catch (Exception e) {
            mGameData.logError(e);
        }
        if (obj == null) {
            updatePostedPage();
            return;
        }
        try {
            stageNumbers = obj.getJSONArray("stage_numbers");
            int i;
            // Old cards are removed from both the list and the scene before new ones are added, so
            // repeated calls do not stack widgets.
            for (i = mPostedButtons.size() - 1; i >= 0; --i) {
                removeObject((Widget) mPostedButtons.removeAt(i));
            }
            String prefix;
            if (mPostedMode) {
                prefix = "";
            } else {
                prefix = areaNumber + " - ";
            }
            String currentVersion = mGameData.getAppVersion();

            String requiredAppVersion = obj.getString("required_version");

            // The whole file is unavailable if the app is older than its required_version. A card
            // is available only if the app also meets the stage's own requirement: with app 1.4.0,
            // a file needing 1.2.0 and a stage needing 1.5, the card is unavailable.
            boolean isAvailable = compareVersions(currentVersion, requiredAppVersion) >= 0;
            if (mPostedMode) {
                stageNumbers = sortPostedData(stageNumbers);
            }
            if (stageNumbers.length() == 0) {
                updatePostedPage();
                return;
            }
            for (i = 0; i < stageNumbers.length(); ++i) {
                JSONObject stageObj = stageNumbers.getJSONObject(i);
                int stageNumber = stageObj.getInt("stage_number");
                String stageReqVer = null;
                if (!stageObj.isNull("required_version")) {
                    stageReqVer = stageObj.getString("required_version");
                }

                int stageCode = mGameData.toStageCode(areaNumber, stageNumber);
                ItemCard card = new ItemCard(prefix + stageNumber);
                if (mPostedMode) {
                    // Posted cards are given a fixed width of 80 to fit the author and counts, and
                    // onRefresh adds 40 to it for spacing in four columns.
                    card.setWidth(80);
                }
                // The tag keeps the bare stage number; onPress parses it back to build the stage
                // code.
                card.setTag("" + stageNumber);
                // In posted mode a cleared stage is never marked updated. In area mode, freshness
                // is shown regardless of clearing.
                if (!mPostedMode || !mGameData.isStageCleared(stageCode)) {
                    card.setUpdated(mGameData.isUpdated(stageCode));
                }
                // A cleared stage is highlighted in both modes.
                card.setHighlighted(mGameData.isStageCleared(stageCode));
                card.setAvailable(isAvailable && (stageReqVer == null || compareVersions(currentVersion, stageReqVer) >= 0));
                if (mPostedMode) {
                    card.setAuthor(stageObj.getString("author_name"));
                    card.setGoodCount(stageObj.getInt("good_num"));
                    card.setPerfectCount(stageObj.getInt("perfect_num"));
                    if (!stageObj.isNull("is_deleted")) {
                        card.setDeleted(stageObj.getBoolean("is_deleted"));
                    }
                }
                mPostedButtons.add(card);
                addObject(card);
            }
        } catch (Exception e) {
            return;
        }

        // Gives all cards one width, so onRefresh can space the grid using the first card's size.
        TextButton.unifyWidthsOf(0, mPostedButtons);
        // Example: 17 cards with 16 per page gives 16 / 16 + 1 = 2 pages; 16 cards gives 15 / 16 +
        // 1 = 1.
        mPostedPageCount = MathUtil.toInt((mPostedButtons.size() - 1) / mPostedPageLimit) + 1;
        // Hands the shown order, sorted in posted mode, to game data.
        mGameData.setOrderedPostedStageNumbers(stageNumbers);
        refresh();
        updatePostedPage();
    }

    /**
     * Rebuilds the area cards from the saved stage list, marking areas with updates and
     * highlighting those whose stages are all cleared. Without a saved list nothing changes.
     */
    private void setData() {
        // 数字の格納
        JSONArray stageBases = null;
        JSONObject obj = null;
        try {
            obj = mGameData.readJsonFile(mGameData.getStageListPath());
        } catch (Exception e) {
            mGameData.logError(e);
        }
        if (obj == null) {
            return;
        }
        try {
            stageBases = obj.getJSONArray("stage_bases");
            for (int i = mButtons.size() - 1; i >= 0; --i) {
                removeObject((Widget) mButtons.removeAt(i));
            }
            String prefix = AppContext.getLocalText().getRawString("area") + " ";
            // Birds are created only on the first build, so later rebuilds after an update do not
            // add duplicates.
            boolean first = mBirds.size() == 0;
            for (int i = 0; i < stageBases.length(); ++i) {
                JSONObject baseObj = stageBases.getJSONObject(i);
                int base = baseObj.getInt("stage_base");
                boolean cleared = mGameData.hasAllStagesCleared(base);
                ItemCard b = new ItemCard(prefix + base);
                b.setTag("" + base);
                b.setUpdated(mGameData.isStageUpdated(base));
                b.setHighlighted(cleared);
                mButtons.add(b);
                addObject(b);
                if (first) {
                    if (cleared) {
                        // Each bird starts off the right edge, 120 apart by list position: the
                        // third area starts at screenWidth + 440. Only area 7 passes true.
                        mBirds.add(new Bird(screenWidth + 200  + i* 120, base == 7));
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
        TextButton.unifyWidthsOf(0, mButtons);
        mPageCount = MathUtil.toInt((mButtons.size() - 1) / mPageLimit) + 1;
        refresh();
        updatePage();
    }

    /**
     * Plays the decide sound; used as click feedback after most presses and selections.
     */
    private void startSelect() {
        game.playSound("decide");
    }

    private void finishDownloadOf(int areaNumber) {
        // Dequeues one download; onUpdate ends the busy state once the queue is empty.
        mDownloadList.remove(new Integer(areaNumber));
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.2.0". A
     * missing part counts as 0.
     */
    private static int compareVersions(String version, String other) {
        // Each part must be a plain integer, or parseInt throws. Example: "1.10.0" against "1.2"
        // gives 1 - 1 = 0, then 10 - 2 = 8, so the result is 8. "1.2" against "1.2.0" gives 0.
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < a.length || i < b.length; ++i) {
            int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Only the area cards and the two menu buttons are toggled; posted cards, arrows and the
     * posted controls are left as they are.
     */
    private void showUpdatingBox(boolean show) {
        for (int i = mButtons.size() - 1; i >= 0; --i) {
            ItemCard card = (ItemCard) mButtons.get(i);
            card.setVisible(!show);
        }
        mUpdateBtn.setVisible(!show);
        mBackBtn.setVisible(!show);
    }

    /**
     * Merges a server reply into the saved posted file. First the entries flagged deleted last
     * time are purged. Each saved stage then takes its author, counts and vote flags from its
     * update_data entry, or is flagged deleted if it has none. new_data goes in front and old_data
     * at the back, and the reply's dates are saved for the next request.
     */
    private void applyPostedData(JSONObject jsonData) {
        try {
            JSONObject savedData = mGameData.readJsonFile(mGameData.getPostedDataPath());
            if (savedData == null) {
                // With no saved file, an empty one is started whose required_version of "1.0.0"
                // lets setNumbers treat the file itself as available.
                savedData = new JSONObject();
                savedData.put("stage_numbers", new JSONArray());
                savedData.put("required_version", "1.0.0");
                savedData.put("version", "1");
            }
            JSONArray stageNumbers = savedData.getJSONArray("stage_numbers");
            cleanupMissingPostedStages(stageNumbers);
            int i;
            JSONObject stageObj;
            if (!jsonData.isNull("update_data")) {
                JSONArray updateData = jsonData.getJSONArray("update_data");

                for (i = stageNumbers.length() - 1; i >= 0; --i) {
                    stageObj = stageNumbers.getJSONObject(i);
                    int j = updateData.length() - 1;

                    while (true) {
                        if (j >= 0) {
                            JSONObject commentObj = updateData.getJSONObject(j);
                            if (commentObj.getInt("stage_number") != stageObj.getInt("stage_number")) {
                                --j;
                                continue;
                            }

                            String authorName = commentObj.getString("author_name");
                            int trialNum = commentObj.getInt("trial_num");
                            int player = commentObj.getInt("perfect_num");
                            int goodScore = commentObj.getInt("good_num");
                            boolean isGood = commentObj.getBoolean("voted_good");
                            boolean isReported = commentObj.getBoolean("reported");

                            stageObj.put("author_name", authorName);
                            stageObj.put("trial_num", trialNum);
                            stageObj.put("perfect_num", player);
                            stageObj.put("good_num", goodScore);
                            stageObj.put("voted_good", isGood);
                            stageObj.put("reported", isReported);

                            // Each update entry is removed once applied, so later saved stages
                            // scan a shorter list and one entry never fills two stages.
                            updateData.remove(j);
                        } else {
                            stageObj.put("is_deleted", true);
                        }

                        break;
                    }
                }
            }
            mUpdatedList.clear();
            if (!jsonData.isNull("new_data")) {
                JSONArray combinedStageNumbers = new JSONArray();
                i = 0;
                JSONArray newData = jsonData.getJSONArray("new_data");
                int newDataLength = newData.length();
                for (int j = 0; j < newDataLength; ++j) {
                    JSONObject obj = newData.getJSONObject(j);
                    combinedStageNumbers.put(obj);
                    i = obj.getInt("stage_number");
                    // Every newly fetched stage is marked as updated under area -1 and handed to
                    // game data at once.
                    mUpdatedList.add(mGameData.toStageCode(-1, i));
                }
                mGameData.setUpdatedStages(mUpdatedList);

                stageNumbers = savedData.getJSONArray("stage_numbers");

                i = stageNumbers.length();

                // New stages come first and the previously saved ones follow, giving the
                // newest-first order that sortPostedData's order 0 keeps.
                for (int j = 0; j < i; ++j) {
                    combinedStageNumbers.put(stageNumbers.getJSONObject(j));
                }

                stageNumbers = combinedStageNumbers;
                savedData.put("stage_numbers", combinedStageNumbers);
            }
            // Older stages fetched by this request are appended after everything already saved.
            if (!jsonData.isNull("old_data")) {
                JSONArray oldData = jsonData.getJSONArray("old_data");
                i = oldData.length();
                for (int j = 0; j < i; ++j) {
                    stageNumbers.put(oldData.getJSONObject(j));
                }
            }
            savedData.put("new_date", jsonData.getString("new_date"));
            savedData.put("old_date", jsonData.getString("old_date"));
            mGameData.writeJson(mGameData.getPostedDataPath(), savedData);
        } catch (Exception e) {

        }
    }

    /**
     * Queues the area before the request so the queue cannot empty while its reply is pending. The
     * area is dequeued on every reply, whether it is missing, unparsable or applied.
     */
    private void downloadStage(final int stageNumber) {
        downloadStageOf(stageNumber);
        Downloader downloader = new Downloader();
        downloader.setUrl(mGameData.getServer() + "/soft/game/penpen_slider/data/stage" +
                stageNumber + ".json");
        downloader.request("", new StringListener() {
            @Override
            public void onText(String responseText) {
                if (responseText == null) {
                    if (!mQuietUpdate) {
                        mGameData.showAlert("error_update_data", "title_update_data", true);
                    }
                    finishDownloadOf(stageNumber);
                } else {
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(responseText);
                    } catch (Exception e) {
                        mGameData.logError(e);
                    }
                    // An unparsable reply passes null, which applyStageData reports as failed;
                    // either way the area is dequeued here.
                    applyStageData(jsonData);
                    finishDownloadOf(stageNumber);
                }
            }
        });
    }

    /**
     * Counts a downloaded stage as changed unless the saved area file has the same stage with a
     * last_update that compares equal or greater as a string. Each change sets mDataChanged and
     * records the stage code. The downloaded file then replaces the saved one.
     */
    private void applyStageData(JSONObject jsonData) {
        try {
            int stageBaseNumber = jsonData.getInt("stage_base");
            JSONObject savedData = mGameData.readJsonFile(mGameData.stageFilePath(stageBaseNumber));
            JSONArray stageNumbers = jsonData.getJSONArray("stage_numbers");
            JSONArray storedStageNumbers;
            if (savedData == null) {
                storedStageNumbers = null;
            } else {
                storedStageNumbers = savedData.getJSONArray("stage_numbers");
            }
            for (int j = stageNumbers.length() - 1; j >= 0; --j) {
                JSONObject stageObj = stageNumbers.getJSONObject(j);
                int number = stageObj.getInt("stage_number");
                String updateDate = stageObj.getString("last_update");
                boolean isDifferent;
                // Without a saved area file every stage in the download counts as changed.
                if (storedStageNumbers == null) {
                    isDifferent = true;
                } else {
                    isDifferent = true;
                    int i = storedStageNumbers.length() - 1;

                    while (i >= 0) {
                        JSONObject stageObj2 =
                                storedStageNumbers.getJSONObject(i);
                        if (stageObj2.getInt("stage_number") == number &&
                                updateDate.compareTo(stageObj2.getString("last_update")) <= 0) {
                            isDifferent = false;
                            break;
                        }
                        --i;
                    }
                }

                if (isDifferent) {
                    mDataChanged = true;
                    // Stage codes are built with the downloaded area number, unlike posted stages
                    // which use -1.
                    mUpdatedList.add(mGameData.toStageCode(stageBaseNumber, number));

                }
            }
            mGameData.writeJson(mGameData.stageFilePath(stageBaseNumber), jsonData);
        } catch (Exception e) {
            // An unreadable or incomplete file fails as a missing one does.
            if (!mQuietUpdate) {
                mGameData.showAlert("error_update_data", "title_update_data", true);
            }
        }
    }

    /**
     * Applies a downloaded stage list and queues every area file that needs fetching. The list is
     * written only when forced, when nothing is saved, or when the saved last_update is older. The
     * list entry 0 is dequeued only after the area downloads are queued, so the queue never
     * empties early and ends the update while files are still pending.
     */
    private void applyStageList(JSONObject jsonData) {
        if (jsonData != null) {
            try {
                JSONObject savedList = mGameData.readJsonFile(mGameData.getStageListPath());
                if (mForceUpdate || savedList == null || savedList.getString("last_update").compareTo(jsonData.getString("last_update")) < 0) {
                    mGameData.writeJson(mGameData.getStageListPath(), jsonData);
                    if (!mForceUpdate) {
                        // A forced refresh does not count as changed data by itself; only
                        // differing stages set the flag.
                        mDataChanged = true;
                    }
                    JSONArray stageBases = jsonData.getJSONArray("stage_bases");

                    for (int i = stageBases.length() - 1; i >= 0; --i) {
                        JSONObject obj = stageBases.getJSONObject(i);
                        int base = obj.getInt("stage_base");
                        String updatedDate = obj.getString("last_update");
                        // An area is fetched when forced, when there is no saved list, when it is
                        // new, when its saved date is older, or when its saved file cannot be
                        // read.
                        boolean download = mForceUpdate || savedList == null;
                        if (!download) {
                            JSONArray savedBases = savedList.getJSONArray("stage_bases");

                            // download unless the saved entry is up to date and its file exists
                            download = true;
                            int j;
                            for (j = savedBases.length() - 1; j >= 0; --j) {
                                JSONObject obj2 = savedBases.getJSONObject(j);
                                if (obj2.getInt("stage_base") == base) {
                                    if (obj2.getString("last_update").compareTo(updatedDate) >= 0) {
                                        if (mGameData.readJsonFile(mGameData.stageFilePath(base)) != null) {
                                            download = false;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        if (download) {
                            downloadStage(base);
                            if (savedList == null) {
                                mDataChanged = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A list without an expected field fails as an unreadable one does.
                if (!mQuietUpdate) {
                    mGameData.showAlert("error_update_data", "title_update_data", true);
                }
            }
            finishDownloadOf(0);
        } else {
            if (!mQuietUpdate) {
                mGameData.showAlert("error_update_data", "title_update_data", true);
            }
            finishDownloadOf(0);
            // With no usable list on the first automatic load, the scene leaves the connecting
            // step so the saved areas can still be picked.
            if (stageId == 0) {
                changeStage(1);
            }
        }
    }

    /**
     * Shows only the cards of the current posted page. Example: page 1 with 20 per page shows
     * indexes 20 to 39. The arrows appear only when there is more than one page.
     */
    private void updatePostedPage() {
        int start = sPostedPage * mPostedPageLimit;
        int end = start + mPostedPageLimit;
        for (int i = mPostedButtons.size() - 1; i >= 0; --i) {
            ItemCard card = (ItemCard) mPostedButtons.get(i);
            card.setVisible(start <= i && i < end);
        }

        mLeft.setVisible(1 < mPostedPageCount);
        mRight.setVisible(1 < mPostedPageCount);
    }

    /**
     * Area counterpart of updatePostedPage: page 1 with 16 per page shows cards 16 to 31.
     */
    private void updatePage() {
        int start = sPage * mPageLimit;
        int end = start + mPageLimit;
        for (int i = mButtons.size() - 1; i >= 0; --i) {
            ItemCard card = (ItemCard) mButtons.get(i);
            card.setVisible(start <= i && i < end);
        }

        mLeft.setVisible(1 < mPageCount);
        mRight.setVisible(1 < mPageCount);
    }

    public void startOpening() {
        // Stops whatever is playing first, so the opening track starts from its beginning.
        AppContext.getBgmPlayer().stop();
        AppContext.getBgmPlayer().play("opening", true);
    }

    /**
     * Handles a press by checking controls in a fixed order: back, update, left and right arrows,
     * check box, then cards and birds. Only the first match acts. Every path reports the press as
     * handled.
     */
    @Override
    public boolean onPress(double x, double y, int t) {
        if (mBackBtn.contains(x, y)) {
            // Back does nothing during the connecting step. From a stage list it returns to the
            // area list in area mode, and leaves the scene in posted mode, which has no area list.
            switch(stageId) {
                case 1:
                    dispose();
                    game.setNextPhase(100);
                    break;

                case 2:
                    if (!mPostedMode) {
                        setPendingStage(1);
                    } else {
                        dispose();
                        game.setNextPhase(100);
                    }
                    break;

                default:
                    return true;
            }
        } else if (mUpdateBtn.contains(x, y)) {
            // The update runs only after the connection check answers. In posted mode it shows the
            // connecting step and logs in again with the stored, decrypted password. In area mode
            // it forces a full refresh with alerts on.
            mGameData.checkConnection(new StringListener() {
                                          @Override
                                          public void onText(String result) {
                                              if (mPostedMode) {
                                                  setPendingStage(0);
                                                  connect(
                                                          mGameData.getStringSetting("user_id", ""),
                                                          PasswordCipher.decrypt(
                                                                  mGameData.getStringSetting("password", "")
                                                          )
                                                  );
                                              } else {
                                                  fetchNewData(false, true);
                                              }

                                          }
                                      }
            );
            return true;

        } else if (mLeft.contains(x, y)) {
            switch(stageId) {
                case 1:
                    // Stepping left from page 0 wraps to the last page; stepping right from the
                    // last page wraps to 0.
                    if (--sPage == -1) {
                        sPage = mPageCount - 1;
                    }
                    updatePage();
                    break;

                case 2:
                    if (--sPostedPage == -1) {
                        sPostedPage = mPostedPageCount - 1;
                    }
                    updatePostedPage();
                    break;

                default:
                    return true;
            }
        } else if (mRight.contains(x, y)) {
            switch(stageId) {
                case 1:
                    if (++sPage == mPageCount) {
                        sPage = 0;
                    }
                    updatePage();
                    break;


                case 2:
                    if (++sPostedPage == mPostedPageCount) {
                        sPostedPage = 0;
                    }
                    updatePostedPage();
                    break;

                default:
                    return true;
            }
        } else if (mPostedCheck.contains(x, y)) {
            // Saves the check box state, then rebuilds the posted list from page 0, since
            // filtering can shrink it.
            mGameData.setBoolSetting("show_cleared_posted_stages", mPostedCheck.isChecked());
            mGameData.flushSettings();
            sPostedPage = 0;
            setNumbers(-1);
        } else {
            int i;
            switch(stageId) {
                case 1:
                    for (i = mButtons.size() - 1; i >= 0; --i) {
                        ItemCard card = (ItemCard) mButtons.get(i);
                        if (card.contains(x, y)) {
                            // Opening a different area resets the stage page; reopening the same
                            // one keeps it.
                            mAreaNumber = Integer.parseInt(card.getTag());
                            if (mAreaNumber != sLastArea) {
                                sLastArea = mAreaNumber;
                                sPostedPage = 0;
                            }
                            setPendingStage(2);
                            startSelect();
                            return true;
                        }
                    }
                    break;
                case 2:
                    for (i = mPostedButtons.size() - 1; i >= 0; --i) {
                        ItemCard card = (ItemCard) mPostedButtons.get(i);
                        if (card.contains(x, y)) {
                            // Cards that need a newer app only raise an alert and do not start the
                            // stage.
                            if (!card.isAvailable()) {
                                // you need to update this app
                                mGameData.showAlert("error_require_app_update", "title_require_app_update", true);
                                return true;
                            }
                            int number = Integer.parseInt(card.getTag());
                            int stageCode = mGameData.toStageCode(mAreaNumber, number);
                            mGameData.setStage(stageCode);
                            mGameData.clearUpdatedStage(stageCode);
                            // Setting needsInit after choosing a stage and clearing its updated
                            // mark leaves the rest of the start-up to that flag.
                            needsInit = true;
                            startSelect();
                            return true;
                        }
                    }
                default:
                    break;
            }

            // Presses that miss every card in the current step go to the birds, which may react to
            // touches.
            for (i = mBirds.size() - 1; i >= 0; --i) {
                Bird bird = (Bird) mBirds.get(i);
                if (bird.onTouch(x, y)) {
                    return true;
                }
            }
            return true;
        }

        startSelect();
        return true;
    }

    /**
     * Jumps straight to the stage list of one area without a press.
     */
    public void selectArea(int number) {
        mAreaNumber = number;
        setPendingStage(2);
    }

    /**
     * Turns the stage list to the page that holds the card of the stage played last. The list is
     * read in the order setNumbers shows it.
     */
    public void scrollToSelected() {
        // If the area file is missing, the exception is swallowed and the page stays as it was.
        int number = mGameData.stageNumberOf(mGameData.getStage());
        try {
            JSONArray stages = mGameData.readJsonFile(mGameData.stageFilePath(mPostedMode ? -1 : mAreaNumber)).getJSONArray("stage_numbers");
            if (mPostedMode) {
                stages = sortPostedData(stages);
            }
            for (int i = stages.length() - 1; i >= 0; --i) {
                if (stages.getJSONObject(i).getInt("stage_number") == number) {
                    // Scanning from the end means the earliest matching index sets the page last.
                    // Example: index 37 with 20 per page gives page 1. The posted page limit is
                    // used in both modes, matching the stage-list paging of updatePostedPage.
                    sPostedPage = i / mPostedPageLimit;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds all widgets hidden or in place, then picks the first step. Posted mode uses 16 stages
     * per page in a four-column grid and starts at page 0; area mode uses 20 per page in five
     * columns. Both use 16 areas per page.
     */
    @Override
    protected void createObjects() {
        mPageLimit = 16;
        if (mPostedMode) {
            mPostedPageLimit = 16;
            sPostedPage = 0;
        } else {
            mPostedPageLimit = 20;
        }
        // The running game object is cast to the game-data type whose settings, files and requests
        // the whole scene uses.
        mGameData = (PenpenStageScene) AppContext.getGame();
        mButtons = new ObjectList();
        mPostedButtons = new ObjectList();
        mDownloadList = new ObjectList();
        mUpdatedList = new ObjectList();
        mBirds = new ObjectList();


        mLeft = new ArrowButton(false);
        mRight = new ArrowButton(true);
        addObject(mLeft);
        addObject(mRight);
        StringResources resources = AppContext.getLocalText();
        mUpdateBtn = new MenuButton(resources.getRawString("update_data"));
        mUpdateBtn.setVisible(false);
        addObject(mUpdateBtn);
        mBackBtn = new MenuButton(AppContext.getCommonText().getRawString("back"));
        mBackBtn.setVisible(false);
        addObject(mBackBtn);
        mRing = new SpinningRing(screenWidth - 90, 90);
        mSlope = new Slope(-20.0, 470.0, screenWidth + 20,
                470.0, true, false);

        mPenguinImage = new SkmImage(ImageIds.imageZSmall);
        mPenguinImages = BitmapCache.getInstance().createSpritesFromResource("penguin.png", 0, 0, 40, 50)[0];
        mPostedCheck = new CheckBox(
                resources.getRawString("show_cleared"));
        mPostedCheck.setVisible(false);
        // The check box starts ticked unless the user has turned it off, so cleared posted stages
        // are shown by default.
        mPostedCheck.setChecked(mGameData.getBoolSetting("show_cleared_posted_stages", true));
        addObject(mPostedCheck);
        String[] items = new String[]{
                resources.getRawString("order_newest"),
                resources.getRawString("order_oldest"),
                resources.getRawString("good"),
                resources.getRawString("order_author")
        };
        mPostedSpinner = new ViewObject(items);
        // The spinner index is the posted_stage_order setting, so its four labels must stay in the
        // order sortPostedData numbers them.
        mPostedSpinner.setSelectedIndex(mGameData.getIntSetting("posted_stage_order", 0));
        if (mPostedMode) {
            mPostedSpinner.setSelectionListener(new ResultListener() {
                @Override
                public void onResult(String label, int number) {
                    mGameData.setIntSetting("posted_stage_order", number);
                    mGameData.flushSettings();
                    sPostedPage = 0;
                    setNumbers(-1);
                    startSelect();
                }
            });
        }
        mPostedSpinner.setVisible(false);
        addObject(mPostedSpinner);
        refresh();
        // Posted mode starts on the connecting step. Without stored credentials it shows a login
        // dialog, where cancel leaves the scene and login connects with the entered values.
        if (mPostedMode) {
            changeStage(0);
            String userID = mGameData.getStringSetting("user_id", null);
            String password = mGameData.getStringSetting("password", null);
            if (userID == null || password == null) {
                final GameContext context = new GameContext();
                context.setCancelListener(new ClickListener() {
                    @Override
                    public void onClick() {
                        dispose();
                        game.setNextPhase(100);
                        startSelect();
                    }
                });
                context.setLoginListener(new ClickListener() {
                    @Override
                    public void onClick() {
                        context.loginOrCancel(false);
                        connect(context.getUserId(), context.getPassword());
                    }
                });
                context.loginOrCancel(true);
            } else {
                connect(userID, PasswordCipher.decrypt(password));
            }

        } else {
            // Area mode fetches quietly only on the first visit of the session, marked through
            // game data; later visits go straight to the area list.
            if (!mGameData.isAutoLoaded()) {
                mGameData.setAutoLoaded(true);
                changeStage(0);
                fetchNewData(true, false);
            } else {
                changeStage(1);
            }

        }

    }

    @Override
    protected void paintContent(GraphicsContext g) {
        // Draws the background, penguin, slope and ring first, so the title and the overlay cover
        // them.
        mGameData.fillGradient(g, screenWidth, screenHeight);
        g.drawSprite(mPenguinImage, 60, screenHeight - 190);

        mSlope.draw(g);

        mRing.draw(g);

        // タイトル
        g.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 32));
        TextBuilder builder = new TextBuilder();
        if (stageId == 1) {
            String text = AppContext.getLocalText().getRawString("area_select");
            builder.append(text);
        } else if (stageId == 2) {
            String value = AppContext.getCommonText().getRawString("lang");
            boolean isJapanese = value.equals("ja");
            // Japanese and Chinese titles use full-width parentheses; every other language gets a
            // space and ASCII ones.
            if (isJapanese || value.equals("zh")) {
                isJapanese = true;
            }
            builder.append(AppContext.getLocalText().getRawString("stage_select"));
            builder.append(isJapanese ? "（" : " (");
            if (this.mPostedMode) {
                builder.append(AppContext.getLocalText().getRawString("posted_data"));
            } else {
                builder.append(AppContext.getLocalText().getRawString("area"));
                builder.append(" ");
                builder.appendNumber(mAreaNumber);
            }
            builder.append(isJapanese ? "）" : ")");
        }
        g.drawOutlinedTextWithWidth(builder.toString(), screenWidth / 2, 60, RgbColor.WHITE, PenpenConstants.brandColor, 2);
        for (int i = mBirds.size() - 1; i >= 0; --i) {
            Bird b = (Bird) mBirds.get(i);
            b.draw(g);
        }

        //ダウンロード中
        if (mUpdating || stageId == 0) {
            g.setSolidColor( new RgbColor(0, 0, 0, 150));
            g.fillRect(0, 0,screenWidth, screenHeight);
            g.setTextStyle(new FontSpec(18));
            g.setSolidColor( RgbColor.WHITE);
            String text = AppContext.getCommonText().getRawString("connecting");
            g.drawTextAtCenter(text, screenWidth/2, screenHeight/2);
            int textWidth = g.measureTextWidth(text);
            // The penguin sits left of the centered text, 20 pixels further out than half the
            // combined width of text and sprite.
            int x = (screenWidth - textWidth - mPenguinImages[0].getWidth())/2 - 20;
            // The degree-to-radian factor turns frameCount * 4 into an angle, so the absolute sine
            // repeats every 45 frames and lifts the penguin from 0 to 30 pixels.
            int y = MathUtil.toInt(MathUtils.abs(Math.sin(frameCount * 4 * 0.017453292519943295) * 30.0));
            int index = 1;
            // The sprite alternates between frames 1 and 2 every 10 frames: frameCount 25 gives 25
            // % 20 = 5 and frame 1.
            if (frameCount % 20 >= 10) {
                index = 2;
            }
            g.drawSpriteCentered(mPenguinImages[index], x, screenHeight/2 - y);

        }
    }

    /**
     * The first argument silences alerts and the second forces a full re-download. The first
     * automatic load passes (true, false) and the update button passes (false, true). Queuing
     * entry 0 before the request shows the overlay until the list is handled.
     */
    public void fetchNewData(boolean force, boolean update) {
        mQuietUpdate = force;
        mForceUpdate = update;
        mDataChanged = false;
        mUpdatedList.clear();
        downloadStageOf(0);
        Downloader downloader = new Downloader();
        downloader.setUrl(mGameData.getServer() + "/soft/game/penpen_slider/data/stage_list.json");
        downloader.request("", new StringListener() {
            @Override
            public void onText(String responseText) {
                if (responseText == null) {
                    if (!mQuietUpdate) {
                        mGameData.showAlert("error_update_data", "title_update_data", true);
                    }
                    // A failed list request ends the busy state here directly, so onUpdate shows
                    // no completion message for it.
                    finishDownloadOf(0);
                    showUpdatingBox(false);
                    mUpdating = false;
                    if (stageId == 0) {
                        changeStage(1);
                    }
                } else {
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(responseText);
                    } catch (Exception e) {
                        mGameData.logError(e);
                    }
                    applyStageList(jsonData);
                }

            }
        });
    }

    /**
     * Each frame, this ends the busy state once the queue drains, and then reports new data or,
     * unless quiet, no new data. It also starts the busy state if something was queued while idle.
     * The menu buttons appear when frameCount reaches 2 in a list step, and the arrows, ring and
     * birds are advanced.
     */
    @Override
    protected void onUpdate() {
        if (mUpdating) {
            if (mDownloadList.size() == 0) {
                // ダウンロード終了
                showUpdatingBox(false);
                mUpdating = false;
                if (mDataChanged) {
                    startSelect();
                    // Updated stage codes go to game data before setData rebuilds the cards, so
                    // the new cards can show their updated marks.
                    mGameData.setUpdatedStages(mUpdatedList);
                    setData();
                    mGameData.showAlert("message_update_data", "title_update_data", false);
                } else if (!mQuietUpdate) {
                    mGameData.showAlert("message_no_new_data", "title_update_data", false);
                }
                // After any update the scene returns to the area list, even when it started from a
                // stage list.
                changeStage(1);
            }
        } else if (mDownloadList.size() != 0) {
            showUpdatingBox(true);
            mUpdating = true;
        }
        if (stageId == 1) {
            if (frameCount == 2) {
                mUpdateBtn.setVisible(true);
                mBackBtn.setVisible(true);
            }
        } else if (stageId == 2) {
            if (frameCount == 2) {
                // In a stage list the update button is only offered in posted mode.
                mUpdateBtn.setVisible(mPostedMode);
                mBackBtn.setVisible(true);
            }
       }

        mLeft.update();
        mRight.update();
        mRing.advance();

        for (int i = mBirds.size() - 1; i >= 0; --i) {
            Bird b = (Bird) mBirds.get(i);
            b.update(null);
        }

    }

    /**
     * Resets visibility for a step change and rebuilds the cards of the new step; asking for the
     * current step does nothing. The later setData or setNumbers call reapplies paging, so only
     * the current page stays visible.
     */
    @Override
    protected void onStageChanged(int newAction) {
        if (stageId == newAction) {
            return;
        }
        mPostedCheck.setVisible(false);
        mPostedSpinner.setVisible(false);
        for (int i = mButtons.size() - 1; i >= 0; --i) {
            ItemCard card = (ItemCard) mButtons.get(i);
            card.setVisible(newAction == 1);
        }

        for (int i = mPostedButtons.size() - 1; i >= 0; --i) {
            ItemCard card = (ItemCard) mPostedButtons.get(i);
            card.setVisible(newAction == 2);
        }
        // The menu buttons stay hidden until onUpdate shows them two frames into the new step.
        mUpdateBtn.setVisible(false);
        mBackBtn.setVisible(false);

        if (newAction == 1 || newAction == 2) {
            mLeft.resetAlpha();
            mRight.resetAlpha();
        }

        switch(newAction) {
            case 1:
                setData();
                break;

            case 2:
                setNumbers(mAreaNumber);
                if (mPostedMode) {
                    mPostedCheck.setVisible(true);
                    mPostedSpinner.setVisible(true);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onRefresh() {
        // Places the arrows at mid-height and lines up the check box, spinner, update and back
        // buttons from the right edge along the bottom. The check box and spinner are then moved
        // down by the difference in height: a 28-high spinner beside a 48-high back button drops
        // 20.
        mPostedSpinner.setSize(110, 28);
        mLeft.centerAt(30, screenHeight/2 + 24);
        mRight.centerAt(screenWidth - 30, screenHeight/2 + 24);
        Widget.placeRowReverse(screenWidth - 20, screenHeight - mBackBtn.getHeight() - 20, 20,
                mPostedCheck, mPostedSpinner, mUpdateBtn, mBackBtn);

        mPostedCheck.setY(mPostedCheck.getY() + mBackBtn.getHeight() - mPostedCheck.getHeight());
        mPostedSpinner.setY(mPostedSpinner.getY() + mBackBtn.getHeight() - mPostedSpinner.getHeight());

        int i;
        // ボタン配置
        int cols = 5;
        int size = mButtons.size();
        if (size != 0) {
            int width = ((ItemCard) mButtons.get(0)).getWidth();
            int height = ((ItemCard) mButtons.get(0)).getHeight();
            int startX = screenWidth / 2 - (width * cols + (cols - 1) * 26) / 2;

            for (i = 0; i < size; ++i) {
                int persons = i % mPageLimit;
                int col = persons % cols;
                int row = MathUtil.toInt(persons / cols);
                ((ItemCard) mButtons.get(i)).setPosition(startX + col * (width + 26), row * (height + 30) + 120);
            }
        }

        cols = 5;
        size = mPostedButtons.size();
        int width;
        int height;
        if (size != 0) {
            width = ((ItemCard) mPostedButtons.get(0)).getWidth();
            // Posted cards get 40 extra pixels of width and four columns, so their 16 per page
            // fill four rows, as the 20 stage cards per page of area mode do in five columns.
            if (mPostedMode) {
                width += 40;
            }
            height = ((ItemCard) mPostedButtons.get(0)).getHeight();
            if (mPostedMode) {
                cols = 4;
            }
            int startX = screenWidth / 2 - (width * cols + (cols - 1) * 26) / 2;

            for (i = 0; i < size; ++i) {
                int persons = i % mPostedPageLimit;
                int col = persons % cols;
                int row = MathUtil.toInt(persons / cols);
                ((ItemCard) mPostedButtons.get(i)).setPosition(startX + col * (width + 26), row * (height + 30) + 120);
            }
        }
    }

}

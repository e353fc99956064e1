/*
 * Shows an in-app purchase list and drives the purchase flow as a layered scene. When activated,
 * it registers itself for purchase updates and queries product details for its skus; on success it
 * shows layer 1, where onUpdate builds one scrollable row per product. Pressing a row's button
 * starts a purchase. Updates are acknowledged through AcknowledgeListener, which records the
 * purchase or first consumes it via ConsumeListener; both call back into handlePurchase and
 * changeLayer. layerId picks what is painted and what input is accepted: 0 connecting, 1 list, 2
 * dimmed list, 3 to 5 a timed status message, 6 information.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import iap.AcknowledgeCallback;
import iap.PurchaseUpdateListener;
import iap.PurchasesQueryListener;

import java.util.ArrayList;
import java.util.List;

import jp.ne.valrevex.util.andr_applet.AppContext;
import jp.ne.valrevex.util.andr_applet.ChangeListener;
import jp.ne.valrevex.util.andr_applet.FontSpec;
import jp.ne.valrevex.util.andr_applet.GraphicsContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SkmImage;
import jp.ne.valrevex.util.andr_applet.StringResources;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.TextWrapper;
import jp.ne.valrevex.util.andr_applet.Timer;
import jp.ne.valrevex.util.andr_applet.game.MenuButton;

import logging.Logger;

public class PurchaseScreen extends Scene implements PurchaseUpdateListener {
	private boolean bought;
	private boolean smallScreen;
	private int listTop;
	private int listHeight;
	private int contentHeight;
	private int scrollOffset;
	//For drag
	private boolean scrolling;
	private boolean scrollAbsolute;
	private double lastY;
	private int maxScroll;
	protected int scrollbarWidth;
	
	private String title;
	String statusMessage;
	private String productName;
	private String purchasedSku;
	private String selectSound;
	String[] skus;
	private int[] imageIds;
	private String[] descriptions;
	private String[] prices;
	/**
	 * Indexed like skus; a true entry makes AcknowledgeListener consume the purchase so it can be
	 * bought again.
	 */
	boolean consumables[];
	/**
	 * Indexed like productDetails; a true entry makes handlePurchase show only the thank-you
	 * message and skip game.setPurchase.
	 */
	private boolean nonConsumables[];
	private TextButton[] icons;
	/**
	 * ProductDetails kept in skus order, null until a query succeeds; layoutRows does nothing
	 * while it is null.
	 */
	private ObjectList productDetails;
	/**
	 * One MessagePopup per product, in productDetails order, so row i maps to skus[i].
	 */
	private ObjectList rows;
	private ObjectList infoLines;
	private MenuButton infoButton;
	private MenuButton backButton;
	private TextButton buttonImage;
	/**
	 * Shared billing object from AppContext, used for connection, product queries, purchases,
	 * acknowledgement and consumption.
	 */
	Timer billing;
	
	/**
	 * Set when a purchase starts; every press is ignored until the next layer change clears it.
	 */
	private boolean purchasing;

	/**
	 * Hook for subclasses; here it always returns false, so pressing any row's button starts a
	 * purchase.
	 */
	protected boolean isOwned(String sku) {
		return false;
	}

	public PurchaseScreen(
			String[] skus,
			int[] imageIds,
			String[] descriptions,
			String[] prices,
			boolean consumables[],
			boolean nonConsumables[],
			TextButton buttonImage) {
		// Defaults to a normal-size screen.
		this(skus, imageIds, descriptions, prices, consumables, nonConsumables, buttonImage, false);
	}

	public PurchaseScreen(
			String[] skus,
			int[] imageIds,
			String[] descriptions,
			String[] prices,
			boolean consumables[],
			boolean nonConsumables[],
			TextButton buttonImage, boolean smallScreen) {
		// No extra per-row icons, so every row is 100 pixels high.
		this(skus, imageIds, descriptions, prices, consumables, nonConsumables, null, buttonImage, smallScreen);
	}

	public PurchaseScreen(
			String[] skus,
			int[] imageIds,
			String[] descriptions,
			String[] prices,
			boolean consumables[],
			boolean nonConsumables[],
			TextButton[] icons,
			TextButton buttonImage, boolean smallScreen) {
		this.skus = skus;
		this.imageIds = imageIds;
		this.descriptions = descriptions;
		this.prices = prices;
		this.consumables = consumables;
		this.nonConsumables = nonConsumables;
		this.icons = icons;
		this.buttonImage = buttonImage;
		this.smallScreen = smallScreen;

		selectSound = "select";
		initialize();
	}

	/**
	 * Only ends the connection; the object stays stored in AppContext, since this code does not
	 * clear it.
	 */
	public void releaseBilling() {
		if (billing != null) {
			billing.endConnection();
		}
	}

	public void setMessage(String msg) {
		title = msg;
	}

	@Override
	protected void createObjects() {
		screenWidth = game.getBaseDrawWidth();
		screenHeight = game.getBaseDrawHeight();

		listTop = 80;
		scrollbarWidth = 60;

		rows = new ObjectList();

		StringResources strings = AppContext.getCommonText();
		infoLines = new ObjectList();
		infoLines.add(strings.resolveString("error_iap"));
		infoLines.add(strings.resolveString("iap_restore_exp"));

		infoButton = new MenuButton(strings.getRawString("information"), buttonImage.getFont());
		addObject(infoButton);

		backButton = new MenuButton(strings.getRawString("back"), buttonImage.getFont());
		addObject(backButton);

		// Reuses the billing object stored in AppContext; a new one is created, stored and
		// connected only when none exists, so screens share one connection.
		billing = AppContext.getTimer();
		if (billing == null) {
			ChangeListener listener = new ChangeListener() {

				@Override
				public void onChanged() {
				}
			};
			billing = new Timer(game.getActivity(), listener, this, skus, descriptions, prices);
			AppContext.setTimer(billing);

			billing.startConnection();
		}
	}

	/**
	 * Looks up the purchased product among productDetails to name it in statusMessage and remember
	 * its sku. Index i is also used for nonConsumables, which relies on productDetails being in
	 * skus order.
	 */
	final void handlePurchase(Purchase p) {
		//Find the product.
		for (int i = productDetails.size() - 1; i >= 0; i--) {
			ProductDetails product = (ProductDetails) productDetails.get(i);
			List<String> items = p.getProducts();
			for (String sku : items) {
				if (product.getProductId().equals(sku)) {
					String productName = product.getTitle();
					//Cut the title before the "(".
					int index = productName.indexOf("(");
					if (index != -1) {
						// Cuts one character before the first "(" to drop the space: "Coins
						// (Game)" has "(" at 6, giving substring(0, 5) = "Coins".
						productName = productName.substring(0, index - 1);
					}
					this.productName = productName;
					this.purchasedSku = sku;
					//Only "thank you" for the non-consumables
					if (nonConsumables != null && nonConsumables[i]) {
						statusMessage = AppContext.getCommonText().getRawString("thank_you");
					} else {
						statusMessage
								= AppContext.getCommonText().getRawString("iap_bought").replace("$s", "\"" + productName + "\"");
						// Only purchases not flagged as non-consumable are reported to
						// game.setPurchase.
						game.setPurchase(purchasedSku);
					}
					break;
				}
			}
		}
	}

	/**
	 * Clears products and rows, then requests details for every sku. The answer arrives later in
	 * the listener, and the rows are rebuilt by onUpdate once layer 1 begins.
	 */
	private void queryPurchases() {
		List<String> skuList = new ArrayList<>();
		for (int i = 0; i < skus.length; i++) {
			skuList.add(skus[i]);
		}

		productDetails = null;
		rows.clear();

		billing.queryProductDetails(
				new PurchasesQueryListener() {
					@Override
					public void onProductsQueried(BillingResult result, List skuDetailsList) {
						int responseCode = result.getResponseCode();
						if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
							//Canceled by the user.
							changeLayer(1);
						} else if (responseCode != BillingClient.BillingResponseCode.OK) {
							statusMessage = AppContext.getCommonText().getRawString("ERROR_CONNECTION");
							changeLayer(4);  //error
						} else {
							// Rebuilding in skus order, not reply order, aligns productDetails
							// index i with skus, imageIds and the flag arrays; a sku missing from
							// the reply is left out.
							productDetails = new ObjectList();
							for (int i = 0; i < skuList.size(); i++) {
								String id = skuList.get(i);
								for (ProductDetails productDetail : (List<ProductDetails>) skuDetailsList) {
									if (productDetail.getProductId().equals(id)) {
										productDetails.add(productDetail);
									}
								}
							}
							changeLayer(1);
						}
					}
				}, skuList
		);

	}

	/**
	 * Builds one MessagePopup per product, stacked downward from listTop, then derives the scroll
	 * range.
	 */
	private void layoutRows() {
		if (productDetails == null) {
			return;
		}
		FontSpec titleFont = new FontSpec(FontSpec.DEFAULT_STYLE, 16);
		FontSpec font = new FontSpec(FontSpec.DEFAULT_STYLE, 12);

		contentHeight = 0;
		int y = listTop;
		for (int i = 0; i < productDetails.size(); i++) {
			final ProductDetails productDetail = (ProductDetails) productDetails.get(i);
			String productName = productDetail.getTitle();
			//Cut the title before the last "(".
			int index = productName.lastIndexOf("(");
			if (index != -1) {
				productName = productName.substring(0, index - 1);
			}
			// The description width leaves room for the icon column and the scroll bar.
			ObjectList wrapped = TextWrapper.wrapText(productDetail.getDescription(), screenWidth - 190 - scrollbarWidth, font);
			MessagePopup message = new MessagePopup();
			message.setStyles(titleFont, font);
			SkmImage icon = new SkmImage(imageIds[i]);
			// Rows are 100 pixels high, or 160 when an extra icon is supplied for that index.
			int h = 100 + (icons != null && icons[i] != null ? 60 : 0);
			message.setSize(screenWidth - 4, h);
			// Only the one-time offer price is read for each product.
			String price = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
			message.setContent(icon, productName, price, wrapped, (icons == null ? null : icons[i]));
			message.setPosition(0, y);

			y += h;
			contentHeight += h;
			rows.add(message);
		}
		// The scroll range is the content overflow plus a 12 pixel margin. Three 100-pixel rows in
		// a 270-pixel list give 300 - 270 + 12 = 42. It is zero or less when everything fits, and
		// then no scroll bar is drawn.
		maxScroll = contentHeight - listHeight + 12;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
		// Updates are ignored while the billing object reports no connection.
		if (!billing.isConnected()) {
			return;
		}

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			List<Purchase> list = (List<Purchase>) purchases;
			for (Purchase purchase : list) {
				// Each purchase in the update gets its own AcknowledgeListener, so several
				// purchases are handled independently.
				AcknowledgeCallback listener = new AcknowledgeListener(this, purchase);
				//Acknowledge, then continue in the listener
				billing.acknowledgePurchase(purchase, listener);
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			//Canceled by the user.
			changeLayer(1);
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			statusMessage = AppContext.getCommonText().getRawString("iap_already_bought");
			changeLayer(5);
		} else {
			Logger.log("onPurchasesUpdated: " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
			statusMessage =
					AppContext.getCommonText().getRawString("ERROR_CONNECTION")
							+ "\n(Error code: " + billingResult.getResponseCode() + ", error message: " + billingResult.getDebugMessage() + ")";
			changeLayer(4);  //error
		}
	}

	@Override
	public boolean onDrag(double x, double y) {
		// Scrolls only after onPress has started a drag on a row.
		if (scrolling && rows.size() != 0) {
			double dy = lastY - y;
			lastY = y;
			if (scrollAbsolute) {
				//Scroll the scroll bar absolutely.
				scrollOffset = MathUtil.toInt(maxScroll * (y - listTop) / listHeight);
			} else {
				//Scroll the page.
				scrollOffset += dy;
			}
			// The offset is clamped before it is pushed to every row.
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (maxScroll < scrollOffset) {
				scrollOffset = maxScroll;
			}
			for (int i = rows.size() - 1; i >= 0; i--) {
				MessagePopup item = (MessagePopup) rows.get(i);
				item.setOffset(0, scrollOffset);
			}
		}
		return false;
	}

	@Override
	public boolean onPress(double x, double y, int id) {
		if (purchasing) {
			return true;
		}
		if (layerId == 3 || layerId == 5 || layerId == 4) {
			// A tap on a status message sets the counter just below the 400 that onUpdate waits
			// for, so the message closes early.
			frameCount = 399;
			return true;
		}
		if (backButton.contains(x, y)) {
			changeLayer(1);
			AppContext.getGame().queueSound(selectSound);
			return true;
		}
		if (infoButton.contains(x, y)) {
			changeLayer(6);
			AppContext.getGame().queueSound(selectSound);
			return true;
		}

		// Each row is checked first for its buy button, then for its own click handling; a drag
		// starts only if no row took the press.
		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			if (item.isButtonHit(x, y)) {
				if (isOwned(this.skus[i])) {
					statusMessage = AppContext.getCommonText().getRawString("dont_need_to_buy");
					changeLayer(5);
				} else {
					purchasing = true;
					lastY = y;
					billing.purchase(skus[i]);
				}
				return true;
			}
			if (item.handleClick(x, y)) {
				return true;
			}
		}
		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			if (item.isInside(x, y)) {
				scrolling = true;
				lastY = y;
				// Presses within scrollbarWidth of the right edge drag the scroll bar absolutely;
				// other presses drag the page.
				scrollAbsolute = (screenWidth - scrollbarWidth) < x; //Touched the scroll bar ?
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onRelease(double x, double y, int b) {
		// Scene's own release handling comes first; drag state is reset only when it did not take
		// the event.
		if (super.onRelease(x, y, b)) {
			return true;
		}
		scrolling = false;
		scrollAbsolute = false;
		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			item.setButtonEnabled(false);
			item.setSideVisible(false);
		}
		return false;
	}

	@Override
	protected void paintContent(GraphicsContext g) {
		StringResources strings = AppContext.getCommonText();
		{
			g.setSolidColor(RgbColor.BLACK);
			g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
			g.setTextStyle(new FontSpec(FontSpec.DEFAULT_STYLE, 28));
			g.setSolidColor(new RgbColor(200,200,200));
			if (layerId == 0) {
				g.drawTextAtCenter(strings.getRawString("connecting"), screenWidth / 2, screenHeight / 2);
				return;
			}
			if (layerId == 3 || layerId == 4 || layerId == 5) {
				FontSpec font = new FontSpec(FontSpec.DEFAULT_STYLE, 20);
				g.setTextStyle(font);
				int lineY = 0;
				// Status text is split on newlines, and each part is wrapped to screenWidth - 60.
				// Lines are drawn centred from mid-screen downward, 32 pixels apart.
				String[] messageLines = statusMessage.split("\n");
				for (int i = 0; i < messageLines.length; i++) {
					ObjectList wrapped
							= TextWrapper.wrapText(messageLines[i], screenWidth - 60, font);
					for (int j = 0; j < wrapped.size(); j++) {
						g.drawTextAtCenter((String) wrapped.get(j), screenWidth / 2, screenHeight / 2 + lineY * 32);
						lineY++;
					}
				}
				return;
			}
			if (layerId == 6) { //info
				g.drawTextAtCenter(strings.getRawString("information"), screenWidth / 2, 40);
				FontSpec font = new FontSpec(18);
				g.setTextStyle(font);
				int margin = smallScreen ? 40 : 60;
				int w = screenWidth - margin * 2;
				int h = 0;
				int size = infoLines.size();
				for (int i = 0; i < size; i++) {
					String line = (String) infoLines.get(i);
					ObjectList wrapped = TextWrapper.wrapText(line, w, font);
					int n = wrapped.size();
					for (int index = 0; index < n; index++) {
						String l;
						// The first wrapped line of an entry gets a dash, and continuation lines
						// are indented to match.
						if (index == 0) {
							l = "- ";
						} else {
							l = "  ";
						}
						l += (String) wrapped.get(index);
						// y grows 28 pixels per wrapped line plus 18 per entry. A two-line first
						// entry draws at 120 and 148, and the next entry starts at 120 + 2 * 28 +
						// 18 = 194.
						g.drawTextAt(l, margin, 120 + h * 28 + i * 18);
						h++;
					}
				}
				return;
			}
			if (title != null) {
				g.drawTextAtCenter(title, screenWidth / 2, 40);
			}
			//Clip list.
			g.saveAndClip(0, listTop - 2, screenWidth, listHeight + 4);
			//paint list
			for (int i = rows.size() - 1; i >= 0; i--) {
				MessagePopup item = (MessagePopup) rows.get(i);
				item.draw(g);
			}
			g.restore();
			int bw = scrollbarWidth;
			if (maxScroll > 0) {
				//Draw scroll bar.
				//Draw the bar.
				g.setSolidColor(RgbColor.DARK_GRAY);
				g.fillRect(screenWidth - bw, listTop, bw, listHeight);
				//Draw the slider.
				g.setSolidColor(RgbColor.GRAY);
				// The slider centre moves from listTop + bw / 2 to listTop + listHeight - bw / 2
				// as the offset goes from 0 to maxScroll. With listTop 80, bw 60, listHeight 270
				// and offset 21 of 42, it sits at 80 + 30 + 210 * 0.5 = 215.
				int y = MathUtil.toInt(listTop + bw / 2 + (listHeight - bw) * ((double) scrollOffset / maxScroll));
				g.fillRect(screenWidth - bw, y - bw / 2, bw, bw);
			}

			// Layer 2 draws the list under a translucent black overlay.
			if (layerId == 2) {
				g.setSolidColor(new RgbColor(0,0,0,120));
				g.fillRect(0,0,screenWidth + 1, screenHeight);
			}
		}
	}

	@Override
	protected void onUpdate() {
		// Status layers return to the list when the frame counter reaches 400.
		if (layerId == 3 || layerId == 5 || layerId == 4) {
			if (frameCount == 400) {
				changeLayer(1);
			}
		}
		if (layerId == 1) {
			// Rows are laid out on the first frame of layer 1 if none exist; queryPurchases clears
			// them, so each successful query rebuilds them.
			if (frameCount == 1) {
				if (rows.size() == 0) {
					layoutRows();
				}
			}
		}
	}

	@Override
	protected void onLayerChanged(int layerId) {
		// Any layer change ends the purchasing lock, whether it comes from success, cancel or
		// error.
		purchasing = false;
		if (layerId == 3) {
			bought = true;
		}
		if (layerId == 1 || layerId == 3 || layerId == 5) {
			AppContext.getGame().queueSound(this.selectSound);
		} else if (layerId == 4) {
			AppContext.getGame().queueSound("beep");
		}

		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			// Rows show only on layer 1, and only once product details exist.
			item.setVisible(layerId == 1 && productDetails != null);
			item.setActive(layerId == 1);
		}
		infoButton.setVisible(layerId == 1);
		infoButton.setVisible(layerId == 1);
		buttonImage.setVisible(layerId == 1);
		buttonImage.setFlipY(layerId == 1);
		// The back button shows only on the information layer 6, where pressing it returns to
		// layer 1.
		backButton.setVisible(layerId == 6);
	}

	@Override
	protected void onRefresh() {
		screenWidth = game.getBaseDrawWidth();
		screenHeight = game.getBaseDrawHeight();
		// The list takes the screen height minus 260 pixels on small screens, or 210 otherwise; a
		// 480-pixel screen gives 270. maxScroll is recomputed to match.
		listHeight = screenHeight - (smallScreen ? 260 : 210);
		maxScroll = contentHeight - listHeight + 12;
		
		backButton.centerAt(screenWidth / 2, screenHeight - 60);
		infoButton.setPosition(
				smallScreen ? 20 : 120,
				backButton.getY() - (smallScreen ? 60 : 10));
		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			item.setSize(screenWidth - 4, item.getHeight());
		}
	}
	@Override
	public void setActive(boolean active) {
		// Both activation and deactivation reset the scroll position and hide the rows and
		// buttons.
		scrollOffset = 0;
		for (int i = rows.size() - 1; i >= 0; i--) {
			MessagePopup item = (MessagePopup) rows.get(i);
			item.setVisible(false);
		}
		infoButton.setVisible(false);
		backButton.setVisible(false);
		if (active) {
			// On activation the screen becomes the purchase listener and calls endConnection
			// before queryPurchases, which clears and re-requests the products.
			billing.setPurchaseUpdateListener(this);
			billing.endConnection();
			queryPurchases();
		}
	}
}

/*
 * Base for controls drawn in the game. Each control holds a rectangle in game coordinates, the
 * enabled, visible, touchable and pressed flags, and an optional Android View that mirrors enabled
 * and visibility. Hit tests subtract originX and originY from the point, test the rectangle with
 * all edges inclusive, and can mark the widget pressed on a hit. The static row helpers place
 * widgets by their current widths, so sizes must be set before placing. Changes to the View are
 * posted to the UI thread through the game's activity from AppContext.
 */
package jp.ne.valrevex.util.andr_applet;

import android.view.View;

/**
 * ゲーム内に表示され、かつ入力操作が受け付けられるボタン等のコントロールクラス
 * 
 */
public abstract class Widget
{

	/** デフォルトの表示状態 */
	protected static boolean defaultVisible = true;
	
	protected int width, height;

	protected int x, y;

	/**
	 * Subtracted from the tested point in checkHit, so x and y are measured from this origin.
	 */
	protected int originX, originY;

	/** 有効/無効 */
	protected boolean enabled = true;
	
	/** 表示/非表示 */
	protected boolean visible = defaultVisible;
	
	/** タッチ判定の有効/無効 */
	protected boolean touchable = true;
	
	/** 選択/非選択 */
	protected boolean pressed;

	/**
	 * Set by setView; while it is null, setEnabled and setVisible change only the flags and
	 * applyBackground does nothing.
	 */
	protected View view;

	/**
	 * 指定したウィジェットを横方向に間をあけて配置
	 */
	public static void placeRow(int x, int y, int space, Widget... widgets)
	{
		// Example: x = 10, space = 5 and widths 40 and 30 put the widgets at 10 and 55.
		int left = x;
		for (int i = 0; i < widgets.length; i++)
		{
			int top = y;
			Widget button = widgets[i];
			button.setPosition(left, top);

			left += button.getWidth() + space;
		}
	}

	/**
	 * 指定したウィジェットを右端から左方向に間をあけて配置
	 */
	public static void placeRowReverse(int x, int y, int space,
			Widget... widgets)
	{
		int left = x;
		// x is the right edge and the last widget goes nearest it: x = 200, space = 5 and widths
		// 40 and 30 give left edges 125 and 170, keeping array order left to right.
		for (int i = widgets.length - 1; i >= 0; i--)
		{
			int top = y;
			Widget button = widgets[i];
			button.setPosition(left - button.getWidth(), top);
			left -= button.getWidth() + space;
		}
	}

	/**
	 * 指定したウィジェットを横方向に間をあけて中央揃えで配置
	 */
	public static void alignCenterRow(int x, int y, int space, Widget... widgets)
	{
		// The total span is the widths plus one space between each pair. Widths 40 and 30 with
		// space 10 give 80, so around x = 100 the row starts at 60 and the left edges are 60 and
		// 110; y is each widget's vertical center.
		int tmp = 0;
		for (int i = widgets.length - 1; i >= 0; i--)
		{
			Widget button = widgets[i];
			tmp += button.getWidth();
			if (i != 0)
			{
				tmp += space;
			}
		}
		x -= tmp / 2;
		for (int i = 0; i < widgets.length; i++)
		{
			Widget button = widgets[i];
			button.centerAt(x + button.getWidth() / 2, y);
			x += button.getWidth() + space;
		}

	}

	/**
	 * 幅を設定
	 * 
	 * @param width
	 *            幅
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	/**
	 * 位置を表示座標で指定
	 * 
	 * @param x
	 *            x座標
	 * @param y
	 *            y座標
	 */
	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	/**
	 * 高さ取得
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Viewの取得
	 * 
	 * @return
	 */
	public View getView()
	{
		return view;
	}

	/**
	 * 幅を取得
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * x座標を取得
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * y座標を取得
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * 現在有効か調べる
	 * 
	 * @return 有効ならtrue
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * 指定した点がコントロールに含まれるか調べる
	 * 
	 * @param x
	 *            指定するx座標
	 * @param y
	 *            指定するy座標
	 * @return 含まれるならtrue
	 */
	public boolean contains(double x, double y)
	{
		// Passes updateState true, so a hit also sets pressed, and a widget with touchable false
		// never hits.
		return checkHit(x, y, true, false);
	}

	public boolean isHit(double x, double y)
	{
		return contains(x, y);
	}

	public void setLocation(int x, int y)
	{
		setPosition(x, y);
	}

	public boolean containsAndUpdate(double x, double y, boolean pressable)
	{
		return checkHit(x, y, pressable, false);
	}

	/**
	 * 指定した点がコントロールに含まれるか調べる
	 * 
	 * @param x
	 *            指定するx座標
	 * @param y
	 *            指定するy座標
	 * @param updateState
	 *            含まれる場合に押下状態を更新するか
	 * @param ignoreState
	 *            visible, enabledを無視して判定するか
	 * @return 含まれるならtrue
	 */
	public boolean checkHit(double x, double y, boolean updateState,
			boolean ignoreState)
	{
		boolean result = false;
		// touchable is checked only when updating state; with updateState false an untouchable
		// widget can still hit.
		if (updateState && !touchable)
		{
			return result;
		}
		double nx = (x - originX);
		double ny = (y - originY);

		if (ignoreState || (visible && enabled))
		{
			// Edges are inclusive: x = 10 and width 40 accept nx from 10 through 50.
			if (this.x <= nx && nx <= (this.x + width))
			{
				int top = this.y;

				if (top <= ny && ny <= (top + height))
				{
					result = true;
				}
			}
		}
		// A hit only ever sets pressed to true; a miss leaves it as it was, and ignoreState never
		// changes it.
		if (!ignoreState && updateState && result)
		{
			setPressed(result);
		}
		return result;
	}

	/**
	 * 現在押されているか調べる
	 * 
	 * @return 押されているならtrue
	 */
	public boolean isPressed()
	{
		return pressed;
	}

	/**
	 * 現在表示されているか調べる
	 * 
	 * @return 表示されているならtrue
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * 更新処理。必要ならサブクラスで実装する
	 */
	public void update()
	{
	}

	/**
	 * 背景色を設定
	 * 
	 * @param bg
	 */
	public void applyBackground(RgbColor bg)
	{
		if (view != null)
		{
			view.setBackgroundColor(bg.getArgb());
		}
	}

	/**
	 * 指定した位置に、ウィジェットの中心を配置する
	 * 
	 * @param x
	 *            中心に配置するx座標
	 * @param y
	 *            中心に配置するy座標
	 */
	public void centerAt(int x, int y)
	{
		// Halves use integer division, so width 41 centered at 100 gets left edge 80.
		setPosition(x - width / 2, y - height / 2);
	}

	/**
	 * 有効にするか否かを設定
	 * 
	 * @param value
	 *            有効ならtrue
	 * @return 前回と変化があったらtrue
	 */
	public boolean setEnabled(final boolean value)
	{		
		boolean result = value != enabled;
		enabled = value;
		if (view != null)
		{
			// The View update is posted even when the value did not change.
			AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(value);
				}
			});
		}
		return result;
	}

	/**
	 * 高さを設定
	 * 
	 * @param height
	 *            設定する高さ
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Viewの設定
	 */
	protected void setView(final View view)
	{
		this.view = view;
		AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flags are read when the runnable runs, not when setView is called. Hidden
				// here means INVISIBLE, which keeps layout space, while setVisible(false) uses
				// GONE.
				Widget.this.view.setVisibility(Widget.this.visible ? View.VISIBLE : View.INVISIBLE);
				Widget.this.view.setEnabled(Widget.this.enabled);
		   }
		});
	}

	/**
	 * 選択・非選択を設定
	 * 
	 * @param value
	 * @return true:前回とpressedの値に違いがある場合
	 */
	public boolean setPressed(boolean value)
	{
		// While the widget is invisible, the press state is left untouched and false is returned.
		boolean result = visible && value != pressed;
		if (visible)
		{
			pressed = value;
		}
		return result;
	}

	/**
	 * 高さ幅を設定
	 * 
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * 表示状態を設定
	 * 
	 * @param value
	 *            表示状態
	 */
	public boolean setVisible(final boolean value)
	{
		boolean result = value != visible;
		visible = value;
		// The View is updated only when the value actually changes.
		if (result && view != null)
		{
			AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(value ? View.VISIBLE : View.GONE);
			   }
			});
		}
		return result;
	}
}

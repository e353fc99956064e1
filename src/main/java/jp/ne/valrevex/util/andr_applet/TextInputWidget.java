/*
 * Places an Android EditText, wrapped in a RelativeLayout, over the game view at coordinates
 * scaled from game space. createViews builds both views on the UI thread, so editText and layout
 * stay null until that runnable has run. Until then setText keeps text in pendingText, and the
 * runnable applies it. Edits call changeListener, and the keyboard's done action calls
 * enterListener. getView returns the wrapping layout, while setView records the EditText itself as
 * the widget's view.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.ne.valrevex.util.andr_applet.game.AbstractGameView;

@SuppressWarnings("deprecation")
public class TextInputWidget extends Widget
{

	/**
	 * Read when each widget's views are built, so setDefaultStyle affects widgets whose creation
	 * runnable runs after it.
	 */
	protected static FontSpec defaultStyle;
	protected EditText editText;
	protected RelativeLayout layout;
	protected String pendingText;
	protected ChangeListener changeListener;
	protected ClickListener enterListener;

	/**
	 * デフォルトスタイルを指定
	 *
	 * @param style
	 *            スタイル
	 */
	public static void setDefaultStyle(FontSpec style)
	{
		defaultStyle = style;
	}

	@Override
	public void setPosition(int x, final int y)
	{
		super.setPosition(x, y);
		// Before the views exist only the stored coordinates change. runOnUiThread runs at once
		// when called on the UI thread, so a constructor called there already has its views here.
		if (editText != null)
		{
			AbstractGameView game = AppContext.getGame();
			double scale = game.getViewScale();
			// Example: scale 2.0, margin 10 and x = -50 give nx = (int) -90.0 = -90; the cast
			// truncates toward zero.
			int nx = (int) (x * scale + game.getViewMarginX());
			int ny = (int) (y * scale + game.getViewMarginY());
			layout.setX(nx);
			layout.setY(ny);
		}
	}

	/**
	 * 内部のEditTextに入力された文字列を返す
	 *
	 * @return 文字列
	 */
	public String getText()
	{
		// Callable only after the views exist; before that editText is null and this throws
		// NullPointerException.
		return editText.getText().toString();
	}

	protected void createViews(final boolean password)
	{
		AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layout = new RelativeLayout(AppContext.getGame().getContext());
				editText = new EditText(AppContext.getGame().getContext());
				if (pendingText != null)
				{
					editText.setText(pendingText);
					pendingText = null;
				}
				editText
						.setBackgroundResource(DrawableIds.resourceIdSecond);
				editText.setTextColor(Color.BLACK);
				if (defaultStyle != null)
				{
					// applyStyle writes to editText, so it must run after the EditText above is
					// assigned.
					applyStyle(defaultStyle);
				}
				editText.setPadding(18, 2, 18, 2);
				if (password) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						if (actionId == EditorInfo.IME_ACTION_DONE && enterListener != null)
						{
							enterListener.onClick();
						}
						// Returning false leaves the action unconsumed, so the EditText's default
						// handling for it still runs.
						return false;
					}
				});
				editText.addTextChangedListener(new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable s)
					{
						if (changeListener != null)
						{
							changeListener.onChanged();
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after)
					{
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count)
					{
					}
				});

				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				layoutParam
						.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.addView(editText, layoutParam);

				layout.setBackgroundColor(Color.argb(1, 255, 255, 0));
				layout.setBackgroundColor(Color.argb(0, 255, 255, 0));

				// Recording the EditText rather than the layout makes setEnabled, setVisible and
				// applyBackground act on the text field.
				setView(editText);
			}
		});
	}

	/**
	 * スタイルを適用
	 *
	 * @param style
	 *            スタイル
	 */
	public void applyStyle(FontSpec style)
	{
		Typeface typeface = style.getTypeface();
		editText.setTypeface(typeface, style.getTypefaceStyle());
		int unit = TypedValue.COMPLEX_UNIT_DIP;
		editText.setTextSize(unit, style.getSize());
	}

	public TextInputWidget()
	{
		createViews(false);

		setPosition(-50, -20);
	}

	/** 入力値が変化したタイミングでリスナーを呼び出す */
	public void setChangeListener(ChangeListener changeListener)
	{
		this.changeListener = changeListener;
	}

	/** テキストを設定 */
	public void setText(final String text)
	{
		if (editText == null)
		{
			// Text set before the views exist is held here; createViews applies it and then clears
			// it.
			pendingText = text;
		}
		else
		{
			// Once the views exist, the change is posted to the UI thread, where Android views may
			// be touched.
			AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					editText.setText(text);
				}
			});
		}
	}

	/**
	 * EditTextを包むレイアウトを返す
	 */
	@Override
	public View getView()
	{
		return layout;
	}

}

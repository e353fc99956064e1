/*
 * Shows a drop-down list of strings as a widget, backed by an Android Spinner and an ArrayAdapter.
 * The adapter is built on the calling thread. The spinner and every later change to it or to the
 * adapter are posted to the UI thread, so those changes take effect after the call returns.
 * Selections are passed to whatever listener is set at that moment, as the item text and its
 * position.
 */
package jp.ne.valrevex.util.andr_applet;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class ViewObject extends Widget {

    /**
     * Uses the default item and drop-down layouts.
     */
    public ViewObject(String[] aKeys) {
        this(aKeys, LayoutIds.resourceIdSecond, LayoutIds.resourceIdFirst);
    }

    /**
     * The spinner field is assigned only when the posted task runs, so getSelectedIndex,
     * getSelectedItem and getSpinner must not be called before then. The keys are copied into a
     * new list that the adapter holds, so addItem and clearItems never touch the caller's array.
     */
    private void initSpinner(String[] aKeys, int itemId, int itemDropDownId) {
        itemLayoutRes = itemId;
        dropDownLayoutRes = itemDropDownId;
        setPosition(-100, -100);
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < aKeys.length; i++) {
            items.add(aKeys[i]);
        }
        adapter = new ArrayAdapter<String>(AppContext.getGame().getContext(), itemId, items);
        adapter.setDropDownViewResource(itemDropDownId);
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                spinner = new Spinner(AppContext.getGame().getContext());
                spinner.setAdapter(adapter);
                spinner.setBackgroundResource(DrawableIds.resourceIdFirst);// 背景設定
                spinner.setPadding(0,0,0,0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Reads the listener field at selection time, so setSelectionListener may be
                    // called after construction.
                    public void onItemSelected(AdapterView parent, View view, int position, long id) {
                        if (listener != null) {
                            listener.onResult((String)spinner.getSelectedItem(), spinner.getSelectedItemPosition());
                        }
                    }
                    public void onNothingSelected(AdapterView parent) {
                    }
                });

                setView(spinner);
            }
        });
    }

    public void addItem(final String aItem) {
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                adapter.add(aItem);
            }
        });       
    }

    public int getSelectedIndex() {
        return spinner.getSelectedItemPosition();
    }

    public String getSelectedItem() {
        return (String)spinner.getSelectedItem();
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void clearItems() {
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                adapter.clear();
            }
        });
    }

    public void setSelectedIndex(final int anIndex) {
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                spinner.setSelection(anIndex);
            }
        });
    }

    /**
     * Selects the first item equal to anItem. With no match the selection is left as it was.
     */
    public void selectItem(final String anItem) {
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                int c = adapter.getCount();
                for (int i = 0; i < c; i++) {
                    if (adapter.getItem(i).equals(anItem)) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        });
    }

    public void setSelectionListener(ResultListener aListener) {
        listener = aListener;
    }

    public void setFont(FontSpec aFontSpec) {
    }

    /**
     * 有効/無効を設定する
     * @return セットされたかどうか
     */
    @Override
    public boolean setEnabled(final boolean enable) {
        // Computed on the calling thread before the change is posted: true only if the spinner
        // exists and its enabled state differs. The posted change runs either way.
        boolean isChanged = false;
        if (spinner != null && enable != spinner.isEnabled()) {
            isChanged = true;
        }
        AppContext.getGame().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run () {
                spinner.setEnabled(enable);
            }
        });
        return isChanged;
    }

    protected ArrayAdapter adapter;

    protected ResultListener listener;

    protected int itemLayoutRes;
    protected int dropDownLayoutRes;
    protected Spinner spinner;

    public ViewObject(String[] aKeys, int anItemLayoutId, int aDropDownLayoutId) {
        initSpinner(aKeys, anItemLayoutId, aDropDownLayoutId);
    }
}

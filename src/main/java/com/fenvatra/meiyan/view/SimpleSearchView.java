/*
 * A search field built on an autocomplete box whose suggestions come from the caller rather than
 * from local filtering. Each edit updates the clear icon and, unless a suggestion is being
 * inserted, asks the listener for new suggestions or reports that the field is empty. The caller
 * replies through setAutoCompleteData, which opens the dropdown. The keyboard search action, Enter
 * and picking a suggestion all go through search(), which closes the dropdown and keyboard and
 * passes the trimmed text.
 */
package com.fenvatra.meiyan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * 搜索框：输入时请求联想词(onRefreshAutoComplete)，清空时回调onEmpty，
 * 键盘搜索键或点击联想词时回调onSearch；右侧清除按钮清空输入
 */
public class SimpleSearchView extends AutoCompleteTextView implements TextWatcher,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    private SearchViewListener mListener;
    private Drawable mClear;
    /** 选中联想词替换文字时不再请求联想 */
    private boolean mReplacing;

    public SimpleSearchView(Context context) {
        this(context, null);
    }

    public SimpleSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // 联想数据由调用方请求后传入，不做本地过滤
        setThreshold(Integer.MAX_VALUE);
        // A hint given in XML is kept; the default applies only when none was set.
        if (getHint() == null) {
            setHint("请输入商品名称");
        }
        mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        mClear.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        setOnEditorActionListener(this);
        setOnItemClickListener(this);
        showClear();
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.mListener = listener;
    }

    /** 设置联想词并显示下拉 */
    public void setAutoCompleteData(ArrayAdapter<String> adapter) {
        setAdapter(adapter);
        // The dropdown opens only when there are suggestions, the field still has text and focus,
        // and the view has a window token. Suggestions that arrive after the user cleared or left
        // the field are therefore not shown.
        if (adapter.getCount() > 0 && getText().length() > 0 && hasFocus() && getWindowToken() != null) {
            showDropDown();
        }
    }

    private void showClear() {
        Drawable[] ds = getCompoundDrawables();
        // The start, top and bottom drawables are kept and only the end one is swapped, so the
        // icon shows exactly while there is text.
        setCompoundDrawables(ds[0], ds[1], getText().length() > 0 ? mClear : null, ds[3]);
    }

    private void search() {
        dismissDropDown();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (mListener != null) {
            mListener.onSearch(getText().toString().trim());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release over the end icon's region clears the field and is consumed. Clearing then
        // runs afterTextChanged, which hides the icon and calls onEmpty.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void replaceText(CharSequence text) {
        // The flag is set only while the base class replaces the text, so afterTextChanged skips
        // requesting suggestions for the chosen suggestion.
        mReplacing = true;
        super.replaceText(text);
        mReplacing = false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME search action and a hardware Enter are handled, and Enter acts on key down
        // only, so one press searches once.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        search();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showClear();
        if (mReplacing || mListener == null) {
            return;
        }
        if (s.length() == 0) {
            mListener.onEmpty();
        } else {
            mListener.onRefreshAutoComplete(s.toString());
        }
    }

    public interface SearchViewListener {
        /** 输入变化，需要刷新联想词 */
        void onRefreshAutoComplete(String text);

        /** 开始搜索 */
        void onSearch(String text);

        /** 输入被清空 */
        void onEmpty();
    }
}

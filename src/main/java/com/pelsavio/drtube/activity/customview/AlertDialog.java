/*
 * Builds and shows a dialog whose content is the app's own common_dialog layout rather than the
 * platform dialog layout. initView inflates that layout and installs it through super.setView, and
 * the overridden setters then write into its title, message, custom frame, list and three buttons.
 * Builder stores every setting, and create() constructs the dialog, hides each part that was given
 * no content, and then fills the list. Button taps pass through convertDialogOnClickListener,
 * which calls the caller's listener and then dismisses. List selection lives in mList and
 * mCheckedItem, is drawn by DlgAdapter, and row or radio taps update it through setRadioChecked.
 */
package com.pelsavio.drtube.activity.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsavio.drtube.Log;
import com.pelsavio.drtube.R;

import java.util.ArrayList;
import java.util.List;

public class AlertDialog extends android.app.AlertDialog implements AdapterView.OnItemClickListener{
    private static final String LOG_TAG = "AlertDialog";
    private TextView mTitle, mMessage;
    private FrameLayout mCustomView;
    private View mLogo;
    private Button mBtnPositive, mBtnNegative, mBtnNeutral;
    private ListView mListView;
    private List<ItemData> mList;
    private boolean mIsSingleChoice;
    /**
     * Index of the checked row in mList; a value outside 0..size-1 (such as -1) means no row is
     * checked.
     */
    private int mCheckedItem;
    private View mLyButtons;
    private DlgAdapter mAdapter;
    /**
     * False only for lists built through Builder.setItems, where rows show text with neither a
     * radio button nor a checkbox.
     */
    private boolean mShowRadioOrCheckbox = true;
    private DialogInterface.OnClickListener mOnClickListener;
    /**
     * Assigned after initView runs, so initView must use its parameter; DlgAdapter.getView later
     * reads this field to inflate rows.
     */
    private Context mContext;

    public AlertDialog(Context context) {
        super(context);
        initView(context);
        mContext = context;
    }
    public AlertDialog(Context context, @StyleRes int themeResId){
        super(context, themeResId);
        initView(context);
        mContext = context;
    }
    protected AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
        // Theme id 0 lets the platform resolve its default dialog theme.
        super(context, 0);
        initView(context);
        mContext = context;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    private void initView(Context context) {
        // Inflating with a null parent means the layout_ attributes on the root of common_dialog
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        mLogo = view.findViewById(R.id.logo);
        mTitle = (TextView)view.findViewById(R.id.title);
        mMessage = (TextView)view.findViewById(R.id.message);
        mCustomView = (FrameLayout)view.findViewById(R.id.custom);
        mListView = (ListView)view.findViewById(R.id.list);
        mLyButtons = view.findViewById(R.id.ly_buttons);
        mBtnNegative = (Button)view.findViewById(R.id.btn_cancel);
        mBtnNeutral = (Button)view.findViewById(R.id.btn_neutral);
        mBtnPositive = (Button)view.findViewById(R.id.btn_ok);
        // The custom frame and the list stay hidden until setView or setSingleChoiceItems fills
        // them.
        mCustomView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        // Calls the superclass overload directly, because this class's own setView overloads add
        // into mCustomView instead of replacing the dialog content.
        super.setView(view, 0, 0,0,0);
    }

    /**
     * Icons are ignored here; the logo view can only be hidden, through Builder.setShowLogo.
     */
    @Override
    @Deprecated
    public void setIcon(@DrawableRes int resId) { /*do nothing*/ }

    @Override
    @Deprecated
    public void setIcon(Drawable icon) { /*do nothing*/ }

    @Override
    @Deprecated
    public void setIconAttribute(@AttrRes int attrId) { /*do nothing*/ }

    @Override
    public void setTitle(CharSequence title) {
        // Changes only the text: if Builder hid the title because it was empty, setting it here
        // leaves it hidden.
        mTitle.setText(title);
    }

    @Override
    @Deprecated
    public void setCustomTitle(View customTitleView) { /*do nothing*/ }

    @Override
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    @Override
    public void setView(View view) {
        // addView appends to the frame, so each call stacks another child over the earlier ones.
        mCustomView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        mCustomView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomView.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        mCustomView.setVisibility(View.VISIBLE);
    }

    @Override
    public Button getButton(int whichButton) {
        // Any constant other than the three button ids returns null, which both setButton
        // overloads check for.
        switch (whichButton){
            case BUTTON_POSITIVE:
                return mBtnPositive;
            case BUTTON_NEGATIVE:
                return mBtnNegative;
            case BUTTON_NEUTRAL:
                return mBtnNeutral;
            default:
                break;
        }
        return null;
    }

    @Override
    @Deprecated
    public void setButton(int whichButton, CharSequence text, Message msg) {
        // Only the label changes; the Message is not used, and the button's click behaviour and
        // visibility stay as they were.
        Button btn = getButton(whichButton);
        if (btn != null){
            btn.setText(text);
        }
    }

    @Override
    public void setButton(int whichButton, CharSequence text, final OnClickListener listener) {
        Button btn = getButton(whichButton);
        if (btn != null){
            btn.setText(text);
            // A null listener produces a null View listener, so the button loses its click handler
            // and no longer dismisses the dialog.
            btn.setOnClickListener(convertDialogOnClickListener(this, listener, whichButton));
        }
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    /**
     * Fills the list model and wires the adapter. For items {A, B, C} with checkedItem 1, only B
     * starts checked and mCheckedItem is 1; with checkedItem -1 no row starts checked.
     */
    private void setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener, boolean showRadioOrCheckbox) {
        mListView.setVisibility(View.VISIBLE);
        mList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            ItemData itemData = new ItemData();
            itemData.cs = items[i];
            itemData.checked = (checkedItem == i);
            mList.add(itemData);
        }
        mCheckedItem = checkedItem;
        mIsSingleChoice = true;
        // Read once by DlgAdapter when it inflates each row, to decide which selection widget that
        // row shows.
        mShowRadioOrCheckbox = showRadioOrCheckbox;
        mOnClickListener = listener;
        mAdapter = new DlgAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);
        // Divider height 0 removes the list's row separators.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Static, so the Builder can wire buttons on a dialog it has just constructed.
     */
    private static View.OnClickListener convertDialogOnClickListener(final AlertDialog dialog, final OnClickListener dlgListener, final int whichButton){
        if (dlgListener == null){
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open.
                dlgListener.onClick(dialog, whichButton);
                dialog.dismiss();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows inflated by DlgAdapter always carry a ViewHolder tag, which this check requires
        // before acting.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            Log.e(LOG_TAG, "onItemClick: " + position);
            ItemData itemData = mList.get(position);
            if (mIsSingleChoice) {
                // Re-tapping the checked row changes nothing, but mOnClickListener below still
                // fires for it. With setItems the Builder's default mCheckedItem is 0, so row 0
                // starts marked checked even though no widget shows it.
                if (!itemData.checked) {
                    setRadioChecked(position);
                }
            } else {
                // Toggles only the checkbox view; ItemData.checked is left as it was.
                holder.cbSelected.setChecked(!holder.cbSelected.isChecked());
            }

            if (mOnClickListener != null) {
                mOnClickListener.onClick(this, position);
            }
        }
    }

    /**
     * Moves the single checked flag. With mCheckedItem 2 and position 0, row 2 is cleared, row 0
     * is set and mCheckedItem becomes 0. notifyDataSetChanged then rebinds the visible rows, so
     * their radio buttons redraw from ItemData.
     */
    private void setRadioChecked(int position){
        // the previous selection may be "none" (e.g. -1)
        if (mCheckedItem >= 0 && mCheckedItem < mList.size()) {
            mList.get(mCheckedItem).checked = false;
        }
        ItemData itemData = mList.get(position);
        itemData.checked = true;
        mCheckedItem = position;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One row of the list: its text and whether it is the checked row.
     */
    private class ItemData{
        public CharSequence cs;
        public boolean checked;
    }

    /**
     * Row views cached in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder{
        public TextView tvItem;
        public CheckBox cbSelected;
        public RadioButton radioButton;
    }

    /**
     * Draws mList and reads the enclosing dialog's selection fields; it returns an empty list
     * until setSingleChoiceItems has run.
     */
    private class DlgAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList != null ? mList.size(): 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_item, null);
                holder = new ViewHolder();
                holder.tvItem = (TextView) convertView.findViewById(R.id.desc);
                holder.cbSelected = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);
                // Visibility is set only when a row is inflated; recycled rows keep it, which
                // holds because the mode flags do not change once the list is set up.
                holder.cbSelected.setVisibility(mIsSingleChoice || !mShowRadioOrCheckbox ? View.GONE : View.VISIBLE);
                holder.radioButton.setVisibility(mIsSingleChoice && mShowRadioOrCheckbox ? View.VISIBLE : View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ItemData item = mList.get(position);
            holder.tvItem.setText(item.cs);

            if (mShowRadioOrCheckbox) {
                if (mIsSingleChoice) {
                    // The listener is replaced on every bind because it captures position and
                    // item, and a recycled row must act for its current row.
                    holder.radioButton.setOnClickListener(null);
                    holder.radioButton.setChecked(item.checked);
                    holder.radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the radio is handled here instead of in onItemClick. As in
                            // onItemClick, an already-checked row is left as it is.
                            if (item.checked){
                                return;
                            }
                            setRadioChecked(position);
                            if (mOnClickListener != null) {
                                mOnClickListener.onClick(AlertDialog.this, position);
                            }
                        }
                    });
                } else {
                    // The old listener is removed before setChecked so that the programmatic
                    // change does not reach the listener of the row this view showed before.
                    holder.cbSelected.setOnCheckedChangeListener(null);
                    holder.cbSelected.setChecked(item.checked);
                    holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        }
                    });
                }
            }

            return convertView;
        }

    }
    /**
     * Collects settings without touching any views; create() applies them all to a new
     * AlertDialog.
     */
    public static class Builder {
        private Context mContext;
        private boolean mShowTmmsLogo;
        private boolean mIsSingleChoice;
        private boolean mCancelable = true;
        /**
         * -1 means no theme was given; create() then uses the one-argument constructor.
         */
        private int mThemeResId = -1;
        /**
         * Defaults to 0, so a list given with no checked index starts with row 0 marked checked.
         */
        private int mCheckedItem;
        private CharSequence mTitle, mMessage;
        private CharSequence mPositiveButtonText, mNegativeButtonText, mNeutralButtonText;
        private CharSequence[] mItems;
        private View mCustomView;
        private DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener, mNeutralButtonListener, mOnClickListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private boolean mShowRadioOrCheckbox = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }


        public Builder setIcon(int iconId) {
            // icons are not supported; the logo is controlled by setShowLogo
            return this;
        }

        /**
         * The logo is shown only when this is set to true; by default create() hides it.
         */
        public Builder setShowLogo(boolean isShow) {
            mShowTmmsLogo = isShow;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setView(View customView) {
            mCustomView = customView;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = mContext.getText(textId);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = mContext.getText(textId);
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            mNeutralButtonText = mContext.getText(textId);
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralButtonText = text;
            mNeutralButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = mContext.getResources().getTextArray(itemsId);
            mOnClickListener = listener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mOnClickListener = listener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mOnClickListener = listener;
            // Uses the single-choice path but hides the radio buttons, so rows act as plain
            // tappable items.
            mIsSingleChoice = true;
            mShowRadioOrCheckbox = false;
            return this;
        }

        public AlertDialog create(){
            AlertDialog alertDialog;
            // A theme id of 0 still takes the theme constructor.
            if (mThemeResId >= 0){
                alertDialog = new AlertDialog(mContext, mThemeResId);
            }else{
                alertDialog = new AlertDialog(mContext);
            }
            alertDialog.setCancelable(mCancelable);
            // A cancelable dialog is also cancelled by a touch outside it.
            if (mCancelable){
                alertDialog.setCanceledOnTouchOutside(true);
            }
            // Runs before the list is set up; setupDialogContext never touches the list, which
            // stays hidden unless the branch below shows it.
            setupDialogContext(alertDialog);

            if (mIsSingleChoice){
                alertDialog.setSingleChoiceItems(mItems, mCheckedItem, mOnClickListener, mShowRadioOrCheckbox);
            }

            // Both listeners are always set, even when null, which replaces any listener already
            // on the dialog; the key listener below is set only when one was given.
            alertDialog.setOnCancelListener(mOnCancelListener);

            alertDialog.setOnDismissListener(mOnDismissListener);

            if (mOnKeyListener != null){
                alertDialog.setOnKeyListener(mOnKeyListener);
            }
            return alertDialog;
        }

        public AlertDialog show(){
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }

        /**
         * Fills the dialog's views directly, which the nesting allows. TextUtils.isEmpty treats
         * null like "", so a missing title, message or button label hides that view.
         */
        private void setupDialogContext(AlertDialog alertDialog){
            if (!mShowTmmsLogo){
                alertDialog.mLogo.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mTitle)){
                alertDialog.mTitle.setText(mTitle);
            }else{
                alertDialog.mTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mMessage)){
                alertDialog.mMessage.setText(mMessage);
            }else{
                alertDialog.mMessage.setVisibility(View.GONE);
            }

            if (mCustomView != null){
                alertDialog.setView(mCustomView);
            }

            int btnCount = 0;
            if (!TextUtils.isEmpty(mNegativeButtonText)){
                btnCount++;
                alertDialog.mBtnNegative.setText(mNegativeButtonText);
                // A label given with a null listener leaves the button visible but inert: tapping
                // it neither calls back nor dismisses.
                alertDialog.mBtnNegative.setOnClickListener(convertDialogOnClickListener(alertDialog, mNegativeButtonListener, BUTTON_NEGATIVE));
            }else{
                alertDialog.mBtnNegative.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mPositiveButtonText)){
                btnCount++;
                alertDialog.mBtnPositive.setText(mPositiveButtonText);
                alertDialog.mBtnPositive.setOnClickListener(convertDialogOnClickListener(alertDialog, mPositiveButtonListener, BUTTON_POSITIVE));
            }else{
                alertDialog.mBtnPositive.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mNeutralButtonText)){
                btnCount++;
                alertDialog.mBtnNeutral.setText(mNeutralButtonText);
                alertDialog.mBtnNeutral.setOnClickListener(convertDialogOnClickListener(alertDialog, mNeutralButtonListener, BUTTON_NEUTRAL));
            }else{
                alertDialog.mBtnNeutral.setVisibility(View.GONE);
            }

            // If only a positive label was given, btnCount is 1 and the row shows just that
            // button. With no labels, the whole button row is hidden.
            if (btnCount < 1){
                alertDialog.mLyButtons.setVisibility(View.GONE);
            }
        }



    }
}

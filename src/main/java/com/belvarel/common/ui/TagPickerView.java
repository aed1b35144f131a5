/*
 * Vertical view with a one-line text field on top and a column of tag rows below it. mAvailable
 * holds the offered tags with no duplicates, and mPicked holds the chosen tags in the order they
 * were picked. Setting the tags, changing the row layout or adding a tag rebuilds every row
 * through showTags. A tap only toggles the one row it hits. Pressing Done in the field adds the
 * trimmed text as a tag that is both offered and picked.
 */
package com.belvarel.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Picks tags: the available ones are offered as rows that a tap picks or unpicks, and a tag typed
 * in the field is picked on Done and offered with the rest.
 */
public class TagPickerView extends LinearLayout {

    private final EditText mField;
    private final LinearLayout mTagRows;
    private final ArrayList<String> mAvailable = new ArrayList<String>();
    private final ArrayList<String> mPicked = new ArrayList<String>();
    private int mAdapterResource = android.R.layout.simple_list_item_1;

    public TagPickerView(Context context) {
        this(context, null);
    }

    public TagPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mField = new EditText(context);
        mField.setSingleLine();
        mField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimming means input made only of spaces is ignored, and the field is cleared
                // only after a real tag has been added.
                String tag = mField.getText().toString().trim();
                if (!tag.isEmpty()) {
                    addTag(tag);
                    mField.setText("");
                }
                // Returning true consumes every editor action, so the framework's default handling
                // of the action is skipped.
                return true;
            }
        });
        mTagRows = new LinearLayout(context);
        mTagRows.setOrientation(VERTICAL);
        addView(mField);
        addView(mTagRows);
    }

    public void setAvailableTags(ArrayList<String> tags) {
        // Duplicates in the input are dropped and first-seen order is kept. mPicked is left as it
        // is, so a picked tag missing from the new list is still returned by getRelatedTags but
        // gets no row.
        mAvailable.clear();
        for (String tag : tags) {
            if (!mAvailable.contains(tag)) mAvailable.add(tag);
        }
        showTags();
    }

    /** The layout of a tag row; its root is a TextView. */
    public void setAdapterResource(int layoutResource) {
        mAdapterResource = layoutResource;
        // The rows are rebuilt so the new layout applies to the tags already shown.
        showTags();
    }

    /** Picks the given tags, offering any that were not available. */
    public void addTags(Collection<String> tags) {
        for (String tag : tags) addTag(tag);
    }

    /** The picked tags, in the order they were picked. */
    public ArrayList<String> getRelatedTags() {
        return new ArrayList<String>(mPicked);
    }

    private void addTag(String tag) {
        if (!mAvailable.contains(tag)) mAvailable.add(tag);
        if (!mPicked.contains(tag)) mPicked.add(tag);
        showTags();
    }

    private void showTags() {
        mTagRows.removeAllViews();
        for (final String tag : mAvailable) {
            // The inflated root is cast to TextView, so the layout given to setAdapterResource
            // must have a TextView as its root.
            final TextView row = (TextView) LayoutInflater.from(getContext()).inflate(mAdapterResource, mTagRows, false);
            row.setText(tag);
            row.setSelected(mPicked.contains(tag));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the tag was not picked, so this one line toggles
                    // the tag. A picked tag is removed; an unpicked one is added to the end of
                    // mPicked.
                    if (!mPicked.remove(tag)) mPicked.add(tag);
                    row.setSelected(mPicked.contains(tag));
                }
            });
            mTagRows.addView(row);
        }
    }
}

/*
 * Token field of TagDBModel chips. Each chip is a rounded light grey TextView with the object's
 * toString, sized in dp, and typed text that matches no suggestion becomes a new TagDBModel.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Chips field for tags, groups, keys and snippets: each chip shows the object's label. Typed text
 * becomes a tag; empty text gives the placeholder tag "default_empty_tag", which readers of the
 * tags drop.
 */
public class TagChipsCompletionView extends TokenCompleteTextView {

    private static final String DEFAULT_EMPTY_TAG = "default_empty_tag";

    public TagChipsCompletionView(Context context) {
        super(context);
    }

    public TagChipsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Object object) {
        // Pixel sizes are dp times density; at density 2 the corner radius is 24 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.LTGRAY);
        background.setCornerRadius(12 * density);

        TextView chip = new TextView(getContext());
        chip.setText(object.toString());
        chip.setTextColor(Color.BLACK);
        chip.setSingleLine(true);
        // One line cut with an ellipsis, so a long label cannot grow the chip past the width the
        // span allows.
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setBackgroundDrawable(background);
        // Horizontal padding is twice and vertical half of 6 dp: at density 2 that is 24 px and 6
        // px.
        int padding = (int) (6 * density);
        chip.setPadding(2 * padding, padding / 2, 2 * padding, padding / 2);
        return chip;
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Also covers null text, which TextUtils.isEmpty treats as empty.
        if (TextUtils.isEmpty(completionText)) {
            return new TagDBModel(DEFAULT_EMPTY_TAG);
        }
        return new TagDBModel(completionText);
    }
}

/*
 * MultiAutoCompleteTextView that swaps finished entries for token spans, each drawn as a
 * subclass-made view over the text "label, ". The object list is fed only by a SpanWatcher over
 * the whole text, so insertions and deletions of spans from addObject, removeObject, touch,
 * completion or typing all update it and notify the TokenListener. Completion stores the chosen
 * object in convertSelectionToString and consumes it in replaceText, which swaps the typed part
 * for the token. A TextWatcher deletes any token whose text was edited.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field that turns completed entries into tokens: each token is an object drawn as the view
 * getViewForObject gives for it, over its label and separator in the text. The objects are kept
 * in the order they were added; typed text that is not chosen from the suggestions becomes a
 * token through defaultObject.
 */
public abstract class TokenCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * Each token covers its label plus this separator, and the text watcher checks that exact
     * text.
     */
    private static final String SEPARATOR = ", ";

    public enum TokenClickStyle {
        None,
        Delete
    }

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /**
     * Changed only by the span watcher, plus removeObject for objects whose span is gone.
     */
    private final List<Object> mObjects = new ArrayList<>();
    private final TokenSpanWatcher mSpanWatcher = new TokenSpanWatcher();
    private Tokenizer mTokenizer;
    private TokenListener mListener;
    private TokenClickStyle mTokenClickStyle = TokenClickStyle.None;
    /**
     * Checked only in addObject, through equals.
     */
    private boolean mAllowDuplicates = true;
    /**
     * Set by convertSelectionToString and taken and cleared by the next replaceText.
     */
    private Object mSelectedObject;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The span watcher goes on the text created during super construction; setText puts it on any
     * later buffer.
     */
    private void init() {
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TokenTextWatcher());
        attachSpanWatcher();
    }

    /**
     * The view that stands for the object in the text.
     */
    protected abstract View getViewForObject(Object object);

    /**
     * The object made of typed text that matches no suggestion.
     */
    protected abstract Object defaultObject(String completionText);

    public void setTokenListener(TokenListener listener) {
        mListener = listener;
    }

    public void allowDuplicates(boolean allow) {
        mAllowDuplicates = allow;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        mTokenClickStyle = style;
    }

    public List<Object> getObjects() {
        // A copy, so callers cannot change the list the watcher keeps.
        return new ArrayList<>(mObjects);
    }

    @Override
    public void setTokenizer(Tokenizer tokenizer) {
        super.setTokenizer(tokenizer);
        // Kept here because replaceText and currentCompletionText locate the typed entry with it.
        mTokenizer = tokenizer;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A new text buffer needs the watcher again; the superclass constructor comes here before
        // the fields exist.
        if (mSpanWatcher != null) {
            attachSpanWatcher();
        }
    }

    private void attachSpanWatcher() {
        Editable text = getText();
        // A start below zero means the watcher is not on this text yet, which avoids attaching it
        // twice. INCLUSIVE_INCLUSIVE lets it grow over inserted text at either end, so it keeps
        // covering the whole text.
        if (text != null && text.getSpanStart(mSpanWatcher) < 0) {
            text.setSpan(mSpanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Appends the object as a token after the existing ones. Without duplicates allowed an object
     * that is already there is not added again.
     */
    public void addObject(Object object) {
        if (object == null || (!mAllowDuplicates && mObjects.contains(object))) {
            return;
        }
        attachSpanWatcher();
        Editable text = getText();
        // New tokens go after the end of the last token; with tokens ending at 6 and 12 the insert
        // point is 12, ahead of any text typed after them.
        int insertAt = 0;
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
            insertAt = Math.max(insertAt, text.getSpanEnd(span));
        }
        // Example: an object shown as "web" gives "web, ", five characters, all covered by the
        // span.
        SpannableStringBuilder token = new SpannableStringBuilder(object.toString() + SEPARATOR);
        token.setSpan(new TokenImageSpan(getViewForObject(object), object), 0, token.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Inserting the span makes the watcher add the object to the list and tell the listener.
        text.insert(insertAt, token);
    }

    /**
     * Removes the object's token from the text; an object whose text is already gone, as after
     * setText, is only dropped from the list.
     */
    public void removeObject(Object object) {
        Editable text = getText();
        boolean found = false;
        // Every token equal to the object is deleted, so duplicates go together; each delete makes
        // the watcher drop one entry.
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
            if (span.getToken().equals(object)) {
                found = true;
                text.delete(text.getSpanStart(span), text.getSpanEnd(span));
            }
        }
        // The fallback only runs when no span matched, so the listener is never told twice.
        if (!found && mObjects.remove(object) && mListener != null) {
            mListener.onTokenRemoved(object);
        }
    }

    /**
     * With no suggestion picked, the first suggestion or else the typed text becomes a token.
     */
    @Override
    public void performCompletion() {
        // INVALID_POSITION means no suggestion row is highlighted, as when the user presses enter
        // or types a separator.
        if (getListSelection() == ListView.INVALID_POSITION) {
            Object bestGuess;
            ListAdapter adapter = getAdapter();
            // The first suggestion is used only when the typed text is long enough to filter;
            // otherwise the typed text becomes a new object.
            if (adapter != null && adapter.getCount() > 0 && enoughToFilter()) {
                bestGuess = adapter.getItem(0);
            } else {
                bestGuess = defaultObject(currentCompletionText());
            }
            // Stores the object and returns an empty string, so replaceText gets the object from
            // the field, not from the text.
            replaceText(convertSelectionToString(bestGuess));
        } else {
            // The superclass passes the highlighted item through convertSelectionToString and then
            // replaceText.
            super.performCompletion();
        }
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // The returned empty string keeps the superclass from inserting the object's text itself.
        mSelectedObject = selectedItem;
        return "";
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Any pending input method composition is ended before the text is edited.
        clearComposingText();
        Object object = mSelectedObject;
        mSelectedObject = null;
        // Nothing is added for an object with an empty label, though the stored object is still
        // cleared.
        if (object == null || TextUtils.isEmpty(object.toString())) {
            return;
        }
        Editable editable = getText();
        int end = getSelectionEnd();
        // With the comma tokenizer the entry starts after the last comma and its spaces: for "web,
        // db" with "web, " spanned 0 to 5 and the cursor at 7, the start is 5, so "db" is deleted
        // and the token goes in at 5.
        int start = mTokenizer.findTokenStart(editable, end);
        // The typed part of the entry is replaced by the token.
        editable.delete(Math.max(0, start), Math.max(0, end));
        addObject(object);
    }

    private String currentCompletionText() {
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);
        // Used when no suggestion fits; with the cursor right after a separator it is empty.
        return TextUtils.substring(editable, Math.max(0, start), Math.max(0, end));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTokenClickStyle == TokenClickStyle.Delete && event.getAction() == MotionEvent.ACTION_UP) {
            Editable text = getText();
            // Offset of the character under the finger.
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (TokenImageSpan span : text.getSpans(offset, offset, TokenImageSpan.class)) {
                // getSpans also returns spans that end at the offset; the end check leaves out the
                // token just before the touched one.
                if (text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                    removeObject(span.getToken());
                    // Consuming the tap keeps the superclass from moving the cursor or showing
                    // suggestions for it.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the object list in step with the token spans of the text.
     */
    private class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            // Spans come only from addObject, which appends after the last token, so the list
            // follows text order.
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).getToken();
                mObjects.add(token);
                if (mListener != null) {
                    mListener.onTokenAdded(token);
                }
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan) {
                Object token = ((TokenImageSpan) what).getToken();
                // Drops one equal entry, and tells the listener only if one was there.
                if (mObjects.remove(token) && mListener != null) {
                    mListener.onTokenRemoved(token);
                }
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    /**
     * A token cut into by editing is removed as a whole.
     */
    private class TokenTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                // A token whose text is no longer exactly its label plus separator was cut into or
                // typed inside, so its whole span goes. A start of -1 means an earlier delete in
                // this loop already took the span; the delete runs this watcher again, which then
                // finds the token gone.
                if (spanStart >= 0 && !TextUtils.equals(text.subSequence(spanStart, spanEnd),
                        span.getToken().toString() + SEPARATOR)) {
                    text.delete(spanStart, spanEnd);
                }
            }
        }
    }

    /**
     * Draws the token's view in place of its text.
     */
    protected class TokenImageSpan extends ReplacementSpan {
        /**
         * Built once by getViewForObject and measured again on each getSize.
         */
        private final View mView;
        private final Object mToken;

        public TokenImageSpan(View view, Object token) {
            mView = view;
            mToken = token;
        }

        public Object getToken() {
            return mToken;
        }

        private void prepareView() {
            // A field not yet laid out has no width, so the view is measured unbounded; otherwise
            // it is held to the inner width.
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int widthSpec = maxWidth > 0 ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (mView.getLayoutParams() == null) {
                // Wrap-content params are set only when the view has none, so a subclass's own
                // params are kept.
                mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at the origin, so getRight and getBottom equal the measured width and
            // height.
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepareView();
            if (fm != null) {
                // The line grows to the token's height, split evenly above and below the baseline.
                int height = mView.getMeasuredHeight();
                // Example: a 60 px view and 40 px of font give need 20; 10 goes above and 10
                // below. With need 21 the extra pixel goes below.
                int need = height - (fm.descent - fm.ascent);
                if (need > 0) {
                    int ascent = need / 2;
                    fm.descent += need - ascent;
                    fm.ascent -= ascent;
                    fm.bottom += need - ascent;
                    fm.top -= need / 2;
                }
            }
            // The width the text layout reserves for the whole "label, " run.
            return mView.getRight();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            canvas.save();
            // Moves down so the view's bottom sits on the line's bottom.
            canvas.translate(x, bottom - mView.getBottom());
            mView.draw(canvas);
            canvas.restore();
        }
    }
}

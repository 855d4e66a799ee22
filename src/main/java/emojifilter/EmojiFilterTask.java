/*
 * Overrides a and b from i, behaving by a mode fixed at construction. Mode 0: b sets a
 * MutableValue to true and stores BooleanValueState(true) in a TaggedDelegate payload, while a
 * stores EmojiFailedState.INSTANCE there. Mode 1: b re-runs l_2's f over a TextView's whole text,
 * only while the given filter instance is still installed and the view is attached.
 */
package emojifilter;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import androidx.emoji2.text.i;
import androidx.emoji2.text.l_2;

import app.compat2.TaggedDelegate;

import runtime.MutableValue;

import emojiinput.EmojiTextFilter;

import java.lang.ref.WeakReference;

// Mode 0 updates a state holder; mode 1 re-processes the text of a view whose filter is still installed.
public final class EmojiFilterTask extends i {

    /**
     * 0 for the state-holder constructor, 1 for the view constructor; any value other than 0 takes
     * the view path in a and b.
     */
    public final int mode;
    public final Object target;
    public final Object source;

    /**
     * Holds both arguments through WeakReference, so this task does not keep the view or filter
     * reachable; b then does nothing once either is cleared.
     */
    public EmojiFilterTask(TextView target, EmojiTextFilter source) {
        super();
        this.target = new WeakReference<>(target);
        this.source = new WeakReference<>(source);
        this.mode = 1;
    }

    public EmojiFilterTask(MutableValue target, TaggedDelegate source) {
        super();
        this.target = target;
        this.source = source;
        this.mode = 0;
    }


    @Override
    public void a() {
        switch (mode) {
            case 0:
                ((TaggedDelegate) source).payload = EmojiFailedState.INSTANCE;
                return;
            default:
                return;
        }
    }

    @Override
    public final void b() {
        TextView textView;
        InputFilter filter;

        switch (mode) {
            case 0:
                ((MutableValue) target).setValue(Boolean.TRUE);
                ((TaggedDelegate) source).payload = new BooleanValueState(true);
                return;
            default:
                textView = (TextView) ((WeakReference) target).get();
                filter = (InputFilter) ((WeakReference) source).get();
                if (filter != null && textView != null) {
                    InputFilter[] inputFilters = textView.getFilters();

                    if (inputFilters != null) {
                        for(int i = 0; i < inputFilters.length; ++i) {
                            InputFilter installed = inputFilters[i];
                            // Compares by identity, so only this exact filter instance counts as
                            // installed; if it is found but the view is detached, b returns
                            // without touching the text.
                            if (installed == filter) {
                                if (textView.isAttachedToWindow()) {
                                    CharSequence charSequence = textView.getText();
                                    l_2 processor = l_2.a();
                                    int textLength;
                                    // A null text is processed as an empty range from 0 to 0.
                                    if (charSequence == null) textLength = 0;
                                    else {
                                        textLength = charSequence.length();
                                    }

                                    CharSequence changedText = processor.f(charSequence, 0, textLength);
                                    // An identical object back means nothing changed, so setText
                                    // is skipped.
                                    if (charSequence == changedText) return;
                                    else {
                                        // Selection.getSelectionStart and getSelectionEnd return
                                        // -1 when changedText carries no selection; they are read
                                        // before setText and re-applied to changedText afterwards.
                                        int selStart = Selection.getSelectionStart(changedText);
                                        int selEnd = Selection.getSelectionEnd(changedText);
                                        textView.setText(changedText);
                                        if (changedText instanceof Spannable) {
                                            Spannable spannable = (Spannable)changedText;
                                            // Restores both ends when present, otherwise a
                                            // collapsed cursor at whichever end exists.
                                            if (selStart >= 0 && selEnd >= 0) Selection.setSelection(spannable, selStart, selEnd);
                                            else if (selStart >= 0) Selection.setSelection(spannable, selStart);
                                            else if (selEnd >= 0) Selection.setSelection(spannable, selEnd);
                                        }
                                        return;
                                    }
                                }

                                return;
                            }
                        }
                    }
                }

                return;
        }

    }
}

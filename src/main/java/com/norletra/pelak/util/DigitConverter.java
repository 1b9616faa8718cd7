package com.norletra.pelak.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class DigitConverter {

    /**
     * Text of the fields apply() reaches: digits are turned to ASCII as they are typed or set,
     * before any filter or watcher of the field sees them.
     */
    private static final Editable.Factory ENGLISH_DIGITS_FACTORY = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            return new SpannableStringBuilder(toEnglishDigits(source.toString())) {
                @Override
                public SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
                    String text = tb.subSequence(tbstart, tbend).toString();
                    String converted = toEnglishDigits(text);
                    if (converted.equals(text)) {
                        return super.replace(start, end, tb, tbstart, tbend);
                    }
                    return super.replace(start, end, converted, 0, converted.length());
                }
            };
        }
    };

    /**
     * Persian (U+06F0-U+06F9) and Arabic-Indic (U+0660-U+0669) digits become 0-9; other
     * characters stay.
     */
    public static String toEnglishDigits(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '\u06F0' && chars[i] <= '\u06F9') {
                chars[i] = (char) ('0' + chars[i] - '\u06F0');
            } else if (chars[i] >= '\u0660' && chars[i] <= '\u0669') {
                chars[i] = (char) ('0' + chars[i] - '\u0660');
            }
        }
        return new String(chars);
    }

    /**
     * Called before setContentView, so the activity's fields are reached once onCreate has
     * returned.
     */
    public static void apply(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                convertFields(activity.findViewById(android.R.id.content));
            }
        });
    }

    private static void convertFields(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setEditableFactory(ENGLISH_DIGITS_FACTORY);
            // Rebuilds the current text through the new factory.
            editText.setText(editText.getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                convertFields(group.getChildAt(i));
            }
        }
    }
}

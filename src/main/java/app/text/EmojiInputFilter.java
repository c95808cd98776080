package app.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Replaces the emoji in typed or pasted text with EmojiCompat's spans once EmojiCompat has loaded;
 * until then the text passes unchanged.
 */
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.textView.isInEditMode() || !EmojiCompat.isConfigured()
                || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return source;
        }
        CharSequence text = source;
        if (start != 0 || end != source.length()) {
            text = source.subSequence(start, end);
        }
        return EmojiCompat.get().process(text, 0, text.length());
    }
}

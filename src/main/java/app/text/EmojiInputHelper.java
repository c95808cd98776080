/*
 * Adds or removes emoji support on a TextView through two means: an EmojiInputFilter in its filter
 * array and an EmojiTransformationMethod wrapped around its transformation method. The constructor
 * fixes one strategy for the object's lifetime. With true, EnabledHelper applies changes directly.
 * With false, EmojiUnavailableHelper forwards to its own EnabledHelper only while
 * EmojiCompat.isConfigured() is true, and otherwise passes inputs through unchanged. Both
 * strategies start enabled.
 */
package app.text;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiInputHelper {
    private final EmojiHelperBase helper;

    public EmojiInputHelper(TextView textView, boolean expectInitializedEmojiApi) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (!expectInitializedEmojiApi) {
            this.helper = new EmojiUnavailableHelper(textView);
        } else {
            this.helper = new EnabledHelper(textView);
        }
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return this.helper.applyFilters(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void refreshTransformation(boolean currentTransformationIsWrapped) {
        this.helper.refreshTransformation(currentTransformationIsWrapped);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public TransformationMethod transformMethod(TransformationMethod transformationMethod) {
        return this.helper.transformMethod(transformationMethod);
    }

    /**
     * Each subclass overrides all five methods; calling one on the base throws a
     * NullPointerException.
     */
    static class EmojiHelperBase {
        EmojiHelperBase() {
        }

        InputFilter[] applyFilters(InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void refreshTransformation(boolean currentTransformationIsWrapped) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }

    private static class EnabledHelper extends EmojiHelperBase {
        private boolean enabled;
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            // One filter instance per helper, so the identity check in addEmojiFilter can
            // recognise it.
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int size = filters.length;
            for (int i = 0; i < size; i++) {
                // Matches only this helper's own filter by identity; an EmojiInputFilter from
                // another helper does not count.
                if (filters[i] == this.emojiFilter) {
                    return filters;
                }
            }
            // Example: [a, b] becomes a new array [a, b, emoji], while the input array is left
            // unchanged.
            InputFilter[] newInputFilterArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newInputFilterArray, 0, size);
            newInputFilterArray[size] = this.emojiFilter;
            return newInputFilterArray;
        }

        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            // Keys are positions in filters, so removeEmojiFilters can skip those slots.
            SparseArray<InputFilter> emojiInputFilters = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    emojiInputFilters.put(i, filter);
                }
            }
            return emojiInputFilters;
        }

        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> sparseArray = findEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            }
            int j = filters.length;
            // Removes any EmojiInputFilter by type: [a, E, b] finds position 1 and gives [a, b].
            InputFilter[] withoutEmojiInputFilters = new InputFilter[(filters.length - sparseArray.size())];
            int newInputFilterIndex = 0;
            for (int i = 0; i < j; i++) {
                if (sparseArray.indexOfKey(i) < 0) {
                    withoutEmojiInputFilters[newInputFilterIndex] = filters[i];
                    newInputFilterIndex++;
                }
            }
            return withoutEmojiInputFilters;
        }

        private TransformationMethod unwrapMethod(TransformationMethod method) {
            return method instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) method).getOriginalTransformationMethod() : method;
        }

        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(applyFilters(filters));
        }

        private TransformationMethod wrapMethod(TransformationMethod method) {
            if (method instanceof EmojiTransformationMethod) {
                return method;
            }
            // Password methods are left unwrapped so masking works as before, and an existing
            // wrapper is never wrapped twice.
            if (method instanceof PasswordTransformationMethod) {
                return method;
            }
            return new EmojiTransformationMethod(method);
        }

        /**
         * Reads the enabled flag, so setEnabled must store the flag before calling updateFilters.
         */
        InputFilter[] applyFilters(InputFilter[] filters) {
            if (!this.enabled) {
                return removeEmojiFilters(filters);
            }
            return addEmojiFilter(filters);
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        void refreshTransformation(boolean currentTransformationIsWrapped) {
            // Re-applies only when the current method is wrapped; otherwise the text view is left
            // as it is.
            if (currentTransformationIsWrapped) {
                applyTransformation();
            }
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            // Transformation first, then filters, both driven by the flag just stored.
            applyTransformation();
            updateFilters();
        }

        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            if (this.enabled) {
                return wrapMethod(transformationMethod);
            }
            return unwrapMethod(transformationMethod);
        }

        /**
         * Stores the flag without touching the text view; used while EmojiCompat is not
         * configured, so later calls honour it.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        void applyTransformation() {
            TransformationMethod currentMethod = this.textView.getTransformationMethod();
            TransformationMethod newMethod = transformMethod(currentMethod);
            this.textView.setTransformationMethod(newMethod);
        }
    }

    private static class EmojiUnavailableHelper extends EmojiHelperBase {
        private final EnabledHelper enabledHelper;

        EmojiUnavailableHelper(TextView textView) {
            this.enabledHelper = new EnabledHelper(textView);
        }

        /**
         * Checked on every call, so behaviour switches to the enabled path as soon as EmojiCompat
         * becomes configured.
         */
        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        InputFilter[] applyFilters(InputFilter[] filters) {
            if (isEmojiUnavailable()) {
                return filters;
            }
            return this.enabledHelper.applyFilters(filters);
        }

        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        void refreshTransformation(boolean currentTransformationIsWrapped) {
            if (!isEmojiUnavailable()) {
                this.enabledHelper.refreshTransformation(currentTransformationIsWrapped);
            }
        }

        void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // Only the flag is kept, and the text view is not changed until EmojiCompat is
                // configured.
                this.enabledHelper.setEnabledFlag(enabled);
            } else {
                this.enabledHelper.setEnabled(enabled);
            }
        }

        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            if (isEmojiUnavailable()) {
                return transformationMethod;
            }
            return this.enabledHelper.transformMethod(transformationMethod);
        }
    }
}

package listeners;

import com.caldalia.models.LanguageModel;

/**
 * A tap on a language of the language list.
 */
public interface LanguageSelectListener {

    void onLanguageSelected(int position, LanguageModel languageModel);
}

package listeners;

import com.caldalia.models.LogisticChoicePojo;

/**
 * A tap on a shipping choice of the list.
 */
public interface ShippingChoiceListener {

    void onChoiceSelected(int position, LogisticChoicePojo choice);
}

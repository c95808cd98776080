package listeners;

/**
 * A tap on a captured photo of the photo strip.
 */
public interface ItemClickListener {

    void onImageClicked(int position);
}

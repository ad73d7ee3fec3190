package adapter;

/**
 * A tapped search suggestion; type is "username" or "hashtag".
 */
public interface OnSearchSuggestionListener {
    void onSuggestionSelected(String query, String type);
}

/*
 * Callbacks through which the design list adapter hands taps, long presses, the start of a
 * size-bar drag and description link taps back to its owner.
 */
package app.brisaren.list;

import model.DesignInfo;

public interface BrisarenListListener {
    void onItemClick(DesignInfo designInfo);

    void onItemLongClick(DesignInfo designInfo);

    void onDragStart();

    void onEditClick(DesignInfo designInfo);

    void onUserClick(String username);

    void onTagClick(String url);

    void onMentionClick(String username);
}

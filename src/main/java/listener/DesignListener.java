/*
 * Callbacks from a design row: item and long clicks, mentions, tags, likes, menus, user and
 * profile taps, the start of a drag and settings. Each carries the design, position or text it
 * concerns.
 */
package listener;

import model.DesignInfo;

/**
 * Clicks from BrisarenDesignRecyclerAdapter's rows, handled by BrisarenDesignRecyclerActivity.
 */
public interface DesignListener {
    /**
     * Gets the whole DesignInfo of the row, not just its id.
     */
    void onItemClick(DesignInfo designInfo);

    void onMentionClick(String keyword);

    void onItemLongClick(DesignInfo designInfo);

    void onDragStart();

    void onUserClick(String userId);

    void onTagClick(String query);

    void onLikeClick(DesignInfo designInfo);

    void onItemMenuClick(DesignInfo designInfo, int position);

    void onListMenuClick();

    void onProfileClick(String userId);

    void onSettingClick();
}

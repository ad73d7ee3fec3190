package model;

/**
 * Progress of printer.ImageSaver: one call per saved image, one when all are saved, and one when
 * an image can't be saved.
 */
public interface ImageSaveListener {
    void onItemSaved();

    void onAllSaved();

    void onSaveFailed();
}

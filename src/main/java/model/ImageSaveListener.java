package model;

/**
 * Progress of printer.ImageSaver: one call per saved image, and one when all are saved.
 */
public interface ImageSaveListener {
    void onItemSaved();

    void onAllSaved();
}

package com.lanrelor.mrdc.teslacore.util.zip;

/**
 * Progress of an unpack, called on the main thread.
 */
public interface IArchiverListener {
    void onStartArchiver();

    void onProgressArchiver(int currentProgress, int totalProgress);

    void onEndArchiver();

    void onArchiverError(String msg);
}

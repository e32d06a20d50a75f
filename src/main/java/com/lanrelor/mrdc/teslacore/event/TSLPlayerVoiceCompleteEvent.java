package com.lanrelor.mrdc.teslacore.event;

/**
 * Posted when the voice player finishes a file.
 */
public class TSLPlayerVoiceCompleteEvent {
    public String filePath;

    public TSLPlayerVoiceCompleteEvent(String filePath) {
        this.filePath = filePath;
    }
}

/*
 * Lists the four modes a hand can be opened in.
 */
package net.evneza.instapoker.model;

public class HandEntry {
    public enum HandMode {
        HAND_PLAY_MODE,
        HAND_PRACTICE_MODE,
        HAND_POWER_TRAIN_MODE,
        HAND_PREVIEW_MODE
    }
}

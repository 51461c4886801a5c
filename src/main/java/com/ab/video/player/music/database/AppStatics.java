/*
 * String constants whose values equal their own names, plus two int constants, 1 and 0, named for
 * a with-controls and a no-controls mode.
 */
package com.ab.video.player.music.database;

public class AppStatics {
    public static final String PLAY_NEXT_SONG = "PLAY_NEXT_SONG";
    public static final String REPEAT = "REPEAT";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String OVERLAY_SIZE = "OVERLAY_SIZE";
    public static final String BASS_ENABLED = "BASS_ENABLED";
    public static final String BASS_STRENGTH = "BASS_STRENGTH";
    public static final String BACKGROUND_PLAY = "BACKGROUND_PLAY";


    /**
     * These two ints differ only as 1 versus 0, so comparing against the constants keeps callers
     * independent of which number means which.
     */
    public static final int WITH_CONTROLS = 1;
    public static final int NO_CONTROLS = 0;
}

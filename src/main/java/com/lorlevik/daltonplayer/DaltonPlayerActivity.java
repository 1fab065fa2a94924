package com.lorlevik.daltonplayer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The player: it plays the experience that its intent's URI names.
 */
public class DaltonPlayerActivity extends AppCompatActivity {
    public static final String EXTRA_CLIENT_ROLE = "com.lorlevik.daltonplayer.CLIENT_ROLE";
    public static final String EXTRA_ENVIRONMENT_PARAMS = "com.lorlevik.daltonplayer.ENVIRONMENT_PARAMS";
    public static final String EXTRA_WINDOW_FLAGS = "com.lorlevik.daltonplayer.WINDOW_FLAGS";
    public static final String EXTRA_REQUESTED_ORIENTATION = "com.lorlevik.daltonplayer.REQUESTED_ORIENTATION";
    public static final String EXTRA_LOADING_BACKGROUND_COLOR = "com.lorlevik.daltonplayer.LOADING_BACKGROUND_COLOR";
    public static final String RESULT_EXTRA_DALTON_PLAYER_RESULT = "com.lorlevik.daltonplayer.RESULT";
}

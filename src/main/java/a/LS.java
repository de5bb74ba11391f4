package a;

import live.room.ExtrasActivity;

/**
 * The next screen after sign-in in legacy mode (LoginHelper's LoadConfigTask).
 */
public class LS extends ExtrasActivity {
}

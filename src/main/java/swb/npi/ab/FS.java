package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The next screen after sign-in when the config's user_sex_status is "1" (LoginHelper).
 */
public class FS extends ExtrasActivity {
}

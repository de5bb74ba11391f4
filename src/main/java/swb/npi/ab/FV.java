package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The sex selection screen: after sign-in when user_sex_status isn't "1" (LoginHelper), and on server code 1008 (ApiRepository).
 */
public class FV extends ExtrasActivity {
}

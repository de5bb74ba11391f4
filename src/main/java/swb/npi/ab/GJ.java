package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The real-person check screen, from the confirm button of the code 1035 dialog (ApiRepository).
 */
public class GJ extends ExtrasActivity {
}

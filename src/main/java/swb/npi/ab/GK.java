package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The real-name check screen, from the confirm button of the code 1036 dialog (ApiRepository).
 */
public class GK extends ExtrasActivity {
}

package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The bank card screen, from the confirm button of the code 1039/1040 dialog (ApiRepository).
 */
public class JC extends ExtrasActivity {
}

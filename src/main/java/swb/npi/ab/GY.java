package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * The post screen, from the confirm button of the code 1034 dialog (ApiRepository).
 */
public class GY extends ExtrasActivity {
}

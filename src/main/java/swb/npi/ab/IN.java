package swb.npi.ab;

import live.room.ExtrasActivity;

/**
 * Started on server code 1007 (ApiRepository), clearing the task.
 */
public class IN extends ExtrasActivity {
}

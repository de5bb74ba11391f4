package live.room;

/**
 * The home screen (Match_Type 1: matching).
 */
public class MainActivity extends ExtrasActivity {
}

package live.room;

/**
 * The coin recharge screen.
 */
public class CoinActivity extends ExtrasActivity {
}

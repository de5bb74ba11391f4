package live.room;

/**
 * The VIP screen.
 */
public class VipActivity extends ExtrasActivity {
}

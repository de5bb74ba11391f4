package live.room;

/**
 * The customer-service screen.
 */
public class CustomerServiceActivity extends ExtrasActivity {
}

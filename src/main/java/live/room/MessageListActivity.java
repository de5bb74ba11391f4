package live.room;

/**
 * The list of messages.
 */
public class MessageListActivity extends ExtrasActivity {
}

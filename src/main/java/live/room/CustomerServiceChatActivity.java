package live.room;

/**
 * A chat with customer service (toUid, to_nickname).
 */
public class CustomerServiceChatActivity extends ExtrasActivity {
}

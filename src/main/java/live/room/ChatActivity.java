package live.room;

/**
 * A chat with the user toUid (to_nickname).
 */
public class ChatActivity extends ExtrasActivity {
}

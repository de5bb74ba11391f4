package live.room;

/**
 * The profile of the user toUid.
 */
public class UserInfoActivity extends ExtrasActivity {
}

package live.room;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The end of an anchor's call: the room and the user it was with.
 */
public class LiveEndActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("通话结束\n房间：" + getIntent().getStringExtra("roomId") + "\n对方：" + getIntent().getStringExtra("toUid"));
        setContentView(text);
    }
}

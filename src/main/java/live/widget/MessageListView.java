package live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The live room's message list, whose height the room sets as the keyboard and dialogs move it.
 */
public class MessageListView extends ListView {
    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}

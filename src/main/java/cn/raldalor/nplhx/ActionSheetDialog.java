package cn.raldalor.nplhx;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet at the bottom of the screen asking the user to agree to the terms before going on: item 0
 * agrees and continues, the last button cancels. It shows when created.
 */
public class ActionSheetDialog extends Dialog {
    private static final String[] ITEMS = {"同意协议并继续"};
    private final LinearLayout items;

    public ActionSheetDialog(Activity activity) {
        super(activity);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        for (String label : ITEMS) {
            Button item = new Button(activity);
            item.setText(label);
            items.addView(item);
        }
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(v -> dismiss());
        items.addView(cancel);
        setContentView(items);
        getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    public void addItem(int index, View.OnClickListener listener) {
        items.getChildAt(index).setOnClickListener(listener);
    }
}

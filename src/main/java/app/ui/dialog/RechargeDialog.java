/*
 * A bottom sheet that lists, as text built in code, the user's coin and one line per recharge
 * package from the given ChargePackageBean. It has no buttons or listeners.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalor.npl.bean.ChargePackageBean;

/**
 * The user's coin and the recharge packages on offer.
 */
public class RechargeDialog extends Dialog {
    public RechargeDialog(Activity activity, ChargePackageBean chargePackage) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        TextView coin = new TextView(activity);
        // chargePackage must not be null, since it is read here before any check.
        coin.setText("当前金币：" + chargePackage.getCoin());
        root.addView(coin);
        // With no package list, only the coin line shows.
        if (chargePackage.getPackages() != null) {
            for (ChargePackageBean.PackageBean item : chargePackage.getPackages()) {
                TextView line = new TextView(activity);
                line.setPadding(0, 20, 0, 0);
                // A package with coin 60 and money 6 reads "60金币    ￥6".
                line.setText(item.getCoin() + "金币    ￥" + item.getMoney());
                root.addView(line);
            }
        }
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

/*
 * Hosts PayFragment and attaches a PayPresenterImpl to it, using the Order passed in under the
 * extra "ORDER"; the result goes back to the caller through the fragment's finish methods.
 */
package net.welbedex.sdk.pay;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import net.welbedex.sdk.R;
import net.welbedex.sdk.data.Order;

public class PaymentActivity extends AppCompatActivity {

    private PayPresenterImpl presenter;

    /**
     * Back never closes the screen directly; it asks the presenter to query the order, which ends
     * the activity with cancel, success or failure.
     */
    @Override
    public void onBackPressed() {
        Context context = getApplicationContext();
        presenter.queryOrderStatus(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_activity_payment);

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, which is reused; a
        // new presenter is attached on each onCreate either way.
        PayFragment fragment = (PayFragment) manager.findFragmentById(R.id.contentFrame);

        if (fragment == null) {
            fragment = PayFragment.newInstance();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.contentFrame, fragment);
            transaction.commit();
        }

        Order order = getIntent().getParcelableExtra("ORDER");
        presenter = new PayPresenterImpl(order, fragment);
    }

}

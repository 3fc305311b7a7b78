/*
 * One click listener shared by two screens. Each constructor sets exactly one field and leaves the
 * other null, and onClick picks its branch by which field is set.
 */
package app.listeners;

import android.view.View;

import com.lordedor.jakintat.ChooseDriver;
import com.lordedor.jakintat.ChooseMerchant;

/**
 * The header back button of ChooseDriver (closes with RESULT_CANCELED) and of ChooseMerchant
 * (stops the photo task, then closes).
 */
public class BackClickListener implements View.OnClickListener {

    public final ChooseDriver driver;
    public final ChooseMerchant merchant;

    public BackClickListener(ChooseDriver driver) {
        this.driver = driver;
        this.merchant = null;
    }

    public BackClickListener(ChooseMerchant merchant) {
        this.driver = null;
        this.merchant = merchant;
    }

    @Override
    public void onClick(View v) {
        // A non-null driver means the ChooseDriver constructor was used; otherwise merchant is the
        // field that is set.
        if (driver != null) {
            driver.finishWithCancel();
        } else {
            ChooseMerchant.cancelAndFinish(merchant);
        }
    }
}

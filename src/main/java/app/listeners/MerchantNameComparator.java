package app.listeners;

import com.lordedor.jakintat.ChooseMerchant;

import java.util.Comparator;

public class MerchantNameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        String sA = ((ChooseMerchant.Merchant) a).name;
        String sB = ((ChooseMerchant.Merchant) b).name;
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones. A
        // null name, or an item that is not a Merchant, throws.
        return sA.compareTo(sB);
    }

    // The creating load task is passed in but not used
    public MerchantNameComparator(ChooseMerchant.MerchantLoadTask pMerchantList) {}
}

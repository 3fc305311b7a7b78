/*
 * Raw Comparator for SearchMerchant.Merchant objects that compares distanceKey strings
 * lexicographically. With equal-width keys, "0012" sorts before "0100", just as 12 comes before
 * 100.
 */
package app.listeners;

import com.lordedor.jakintat.SearchMerchant;

import java.util.Comparator;

/**
 * Orders the found merchants by their fixed-width distance key, nearest first.
 */
public class SearchMerchantSortComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return ((SearchMerchant.Merchant) a).distanceKey.compareTo(((SearchMerchant.Merchant) b).distanceKey);
    }

    // The creating load task is passed in but not used
    public SearchMerchantSortComparator(SearchMerchant.MerchantLoadTask task) {}
}

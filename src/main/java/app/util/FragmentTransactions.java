package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * helper class to do fragment transactions
 */

public class FragmentTransactions {

    /***
     * convenient method for fragment transaction that add a fragment to the given resId container
     * @param fragmentManager the parent fragment manager
     * @param fragment the fragment to add
     * @param resId the resource id of the container
     */
    public static void addToContainer(FragmentManager fragmentManager, Fragment fragment, int resId){
        // Each call builds and finishes its own transaction from the given manager, so two calls
        // are never grouped into one transaction.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(resId, fragment);
        fragmentTransaction.commit();
    }

    /***
     * convenient method for fragment transaction that add a fragment to the given tag
     * @param fragmentManager the parent fragment manager
     * @param fragment the fragment to add
     * @param tag represents the name of the fragment
     */
    public static void addWithTag(FragmentManager fragmentManager, Fragment fragment, String tag){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Unlike addToContainer, no container id is passed here; only the fragment and its tag.
        fragmentTransaction.add(fragment, tag);
        fragmentTransaction.commit();
    }
}

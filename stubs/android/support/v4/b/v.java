// Stand-in for the obfuscated support-library FragmentPagerAdapter (android.support.v4.b.v):
// gives each page's fragment and title, and shows a page's fragment in a container through the
// framework FragmentManager it was made with, keeping the fragments it has made.
package android.support.v4.b;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class v {
    private final FragmentManager manager;

    public v(FragmentManager manager) {
        this.manager = manager;
    }

    /** The fragment for a page. */
    public abstract l a(int position);

    /** Page count. */
    public abstract int b();

    /** Page title. */
    public CharSequence b(int position) {
        return null;
    }

    /**
     * Shows the page's fragment and hides the others. The fragments of the pages within limit of
     * it are made once, in page order, and kept under the tag "page" and their position.
     */
    public void showPage(ViewGroup container, int position, int limit) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            Fragment page = manager.findFragmentByTag("page" + i);
            if (page == null && Math.abs(i - position) <= limit) {
                page = a(i);
                transaction.add(container.getId(), page, "page" + i);
            }
            if (page != null) {
                if (i == position) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        transaction.commitNow();
    }
}

// Stand-in for the obfuscated support-library FragmentPagerAdapter (android.support.v4.b.v):
// gives each page's fragment and title, and puts a page's fragment into a container through the
// framework FragmentManager it was made with.
package android.support.v4.b;

import android.app.FragmentManager;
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

    /** Replaces whatever fragment the container holds with a new one for the page. */
    public void showPage(ViewGroup container, int position) {
        manager.beginTransaction().replace(container.getId(), a(position)).commitNow();
    }
}

/*
 * Shows launcher apps in two switchable lists, all apps and locked apps, and lets a row tap flip
 * an app's lock flag, a boolean stored under its package name in the "applock" preferences. After
 * the view is created, AppLoadTask queries launcher activities on a worker thread, fills apps and
 * lockedApps, and builds one adapter over each list. Back on the main thread it hides the progress
 * UI and attaches the adapters. A tap in either list writes the flag and then edits both lists,
 * some at once and some through a posted Handler task. The toggle image switches the visible list
 * and refreshes both adapters.
 */
package jp.gartenia.android.applockpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListFragment extends Fragment {
    TextView titleView;
    TextView loadingText;
    TextView emptyLockedText;
    ImageView toggleButton;
    PackageManager packageManager;
    /**
     * Launcher activities from the last load, sorted by display label. There is one entry per
     * activity, so a package with several launcher activities appears several times.
     */
    List<ResolveInfo> resolveInfos;
    private SharedPreferences prefs = null;
    /**
     * Backing list of appAdapter: the adapter is built over this very object, so edits here show
     * after notifyDataSetChanged. Both adapters' row taps edit it.
     */
    List<AppInfo> apps = null;
    /**
     * Backing list of lockedAdapter. At load it gets a row only for packages whose stored flag is
     * true; later locks are appended at its end.
     */
    List<LockedAppInfo> lockedApps = null;
    private AppAdapter appAdapter = null;
    private LockedAppAdapter lockedAdapter = null;
    ListView appListView = null;
    ListView lockedListView = null;
    /**
     * Scratch slot for the icon of the activity being loaded, reset before each loadIcon call.
     */
    Drawable appIcon = null;
    ProgressBarCircularIndeterminate progressBar = null;
    /**
     * True while the all-apps list is the visible one; starting true means the first toggle tap
     * switches to the locked list.
     */
    boolean showingAll = true;
    boolean clickBusy = false;
    boolean loaded = false;
    /**
     * Holds the package last tapped in the locked list. The update posted from that list matches
     * entries against this field.
     */
    String lastPackage = "test";
    /**
     * Holds the package last tapped in the all-apps list. The posted removal matches entries
     * against this field.
     */
    String lastToggledPackage = "test";
    /**
     * Set true after a tap stores a lock and false after a tap stores an unlock.
     */
    boolean lockChanged = false;

    public static AppListFragment newInstance() {
        AppListFragment f = new AppListFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_app_setting2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Both adapters open this same "applock" file with the same mode.
            prefs = getActivity().getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            appListView = (ListView) view.findViewById(R.id.listView);
            lockedListView = (ListView) view.findViewById(R.id.listView2);
            toggleButton = (ImageView) view.findViewById(R.id.list_select);
            progressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.progressBar1);
            titleView = (TextView) view.findViewById(R.id.title);
            loadingText = (TextView) view.findViewById(R.id.text1);
            emptyLockedText = (TextView) view.findViewById(R.id.text2);

            packageManager = getActivity().getPackageManager();

            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignore further taps for 300 ms while the animation plays
                    if (!clickBusy) {
                        clickBusy = true;
                        // The Handler is created inside a click callback, so the delayed reset
                        // runs on the main thread, the same thread that reads clickBusy.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickBusy = false;
                            }
                        }, 300);

                        YoYo.with(Techniques.Pulse)
                                .duration(300)
                                .playOn(toggleButton);

                        // Both adapters are refreshed before switching because the posted Handler
                        // tasks edit a list without notifying its adapter. Locks appended from the
                        // all-apps list also skip lockedAdapter, so this call brings them into
                        // view.
                        appAdapter.notifyDataSetChanged();
                        lockedAdapter.notifyDataSetChanged();

                        // Switch between the list of all apps and the list of locked apps
                        if (showingAll) {
                            showingAll = false;
                            titleView.setText(getString(R.string.te80));
                            appListView.setVisibility(View.GONE);
                            lockedListView.setVisibility(View.VISIBLE);
                            // The empty-list message depends on lockedApps at the moment of
                            // switching. The locked list's own taps also show it when they remove
                            // the last row.
                            if (lockedApps.size() == 0) {
                                emptyLockedText.setVisibility(View.VISIBLE);
                            } else {
                                emptyLockedText.setVisibility(View.GONE);
                            }

                        } else {
                            showingAll = true;
                            titleView.setText(getString(R.string.te24));
                            // The empty message belongs only to the locked view, so it is always
                            // hidden when the all-apps list shows.
                            emptyLockedText.setVisibility(View.GONE);
                            lockedListView.setVisibility(View.GONE);
                            appListView.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });

            // Raw AsyncTask.execute takes Object varargs, so this String[] is passed as the
            // varargs array itself, and the String[] cast in doInBackground holds.
            new AppLoadTask(this).execute(new String[]{"Test"});
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Draws each AppInfo with its lock or unlock icon. A row tap flips the package's stored flag,
     * rewrites that package's rows in apps and adds or removes its locked row.
     */
    public class AppAdapter extends ArrayAdapter<AppInfo> {
        Context context;
        private SharedPreferences prefs = null;
        LayoutInflater inflater = null;

        public AppAdapter(Context context, List<AppInfo> apps) {
            super(context, 0, apps);
            this.context = context;
            this.prefs = this.context.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                // A recycled row already carries its holder as its tag, so no view lookups are
                // repeated.
                if (convertView != null) {
                    holder = (AppViewHolder) convertView.getTag();
                } else {

                    convertView = inflater.inflate(R.layout.custom_layout2, parent, false);

                    holder = new AppViewHolder();
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.set);
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.label = (TextView) convertView.findViewById(R.id.text10);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.image_lock);
                    convertView.setTag(holder);
                }

                // Reads from apps, the list handed to the constructor, so replacing an entry there
                // changes what this position draws.
                final AppInfo app = getItem(position);
                holder.icon.setImageDrawable(app.icon);

                // A null or empty label is shown as a run of spaces instead of leaving stale text
                // in a recycled row.
                if (app.label != null && !app.label.equals("")) {
                    holder.label.setText(app.label);
                } else {
                    holder.label.setText("         ");
                }

                // Exactly one of the two checks matches, so a recycled row's lock icon is always
                // overwritten.
                if (!app.locked) {
                    holder.lockIcon.setImageResource(R.mipmap.unlock);
                }
                if (app.locked) {
                    holder.lockIcon.setImageResource(R.mipmap.lock);
                }

                // The listener is replaced on every getView, so a recycled row's tap acts on the
                // app now at this position, captured as the final app.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            lastToggledPackage = app.packageName;

                            // A missing key reads as false, so the first tap on an app never
                            // stored before locks it.
                            if (!prefs.getBoolean(app.packageName, false)) {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(app.packageName, true);
                                editor.apply();
                                lockChanged = true;
                                // The locked row goes in immediately, but lockedAdapter is not
                                // notified here; the toggle's refresh shows it.
                                lockedApps.add(lockedApps.size(), new LockedAppInfo(app.icon, app.label, true, app.packageName));

                            } else {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(app.packageName, false);
                                editor.apply();
                                lockChanged = false;
                                // Drop the unlocked app from the locked list, on the main thread
                                // that owns the lists and adapters
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        try {
                                            for (int i = 0; i < lockedApps.size(); i++) {
                                                if (lockedApps.get(i).getPackageName().equals(lastToggledPackage)) {
                                                    // Decrementing after the removal makes the loop
                                                    // re-check the same index, which now holds the next
                                                    // element. With matches at 2 and 3, removing index 2
                                                    // leaves i at 1, the increment returns it to 2, and
                                                    // the old index 3 is checked there.
                                                    lockedApps.remove(i--);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                        }

                                    }
                                });

                            }

                            // Each entry of the package (one per launcher activity) is replaced
                            // rather than changed in place. The new entry keeps its icon, label
                            // and package, and takes the stored lock state.
                            for (int i = 0; i < apps.size(); i++) {
                                if (apps.get(i).getPackageName().equals(app.packageName)) {
                                    // Removing and then inserting at the same index keeps the size
                                    // and order. The index needs no adjustment, and later entries
                                    // of the same package are still visited.
                                    AppInfo row = apps.remove(i);
                                    // apply updates the in-memory preferences before it returns,
                                    // so this read yields the flag that was just written.
                                    apps.add(i, new AppInfo(row.icon, row.label, prefs.getBoolean(app.packageName, false), app.packageName));
                                }
                            }
                            appAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.getStackTrace();
            }

            return convertView;
        }

        /**
         * One holder field shared by all getView calls. Each call reassigns it before use, and
         * getView runs on the main thread only.
         */
        AppViewHolder holder;

        class AppViewHolder {
            RelativeLayout container;
            ImageView icon;
            TextView label;
            ImageView lockIcon;
        }
    }

    /**
     * Draws each LockedAppInfo with the same row layout. A row tap flips the stored flag, removes
     * the package's rows from lockedApps at once, and posts the matching update to apps when
     * unlocking.
     */
    public class LockedAppAdapter extends ArrayAdapter<LockedAppInfo> {
        Context context;
        private SharedPreferences prefs = null;
        LayoutInflater inflater = null;

        public LockedAppAdapter(Context context, List<LockedAppInfo> lockedApps) {
            super(context, 0, lockedApps);
            this.context = context;
            this.prefs = this.context.getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);
            try {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                if (convertView != null) {
                    holder = (LockedAppViewHolder) convertView.getTag();
                } else {

                    convertView = inflater.inflate(R.layout.custom_layout2, parent, false);

                    holder = new LockedAppViewHolder();
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.set);
                    holder.icon = (ImageView) convertView.findViewById(R.id.image);
                    holder.label = (TextView) convertView.findViewById(R.id.text10);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.image_lock);
                    convertView.setTag(holder);
                }

                final LockedAppInfo lockedApp = getItem(position);
                holder.icon.setImageDrawable(lockedApp.icon);

                if (lockedApp.label != null && !lockedApp.label.equals("")) {
                    holder.label.setText(lockedApp.label);
                } else {
                    holder.label.setText("         ");
                }

                if (!lockedApp.locked) {
                    holder.lockIcon.setImageResource(R.mipmap.unlock);
                }
                if (lockedApp.locked) {
                    holder.lockIcon.setImageResource(R.mipmap.lock);
                }

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            lastPackage = lockedApp.packageName;

                            // Whichever branch runs, the tapped package's rows are then removed
                            // from the locked list.
                            if (!prefs.getBoolean(lockedApp.packageName, false)) {

                                // A false or missing flag is set to true here, and the row is
                                // still removed below.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(lockedApp.packageName, true);
                                editor.apply();
                                lockChanged = true;

                            } else {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(lockedApp.packageName, false);
                                editor.apply();
                                lockChanged = false;
                                // Mark the app as unlocked in the full list, on the main thread
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        // Each apps entry of the package becomes an unlocked
                                        // AppInfo built from the locked row's icon and label.
                                        // appAdapter is not notified here; the toggle's refresh
                                        // redraws the all-apps list.
                                        for (int i = 0; i < apps.size(); i++) {

                                            if (apps.get(i).getPackageName().equals(lastPackage)) {
                                                apps.remove(i);
                                                apps.add(i, new AppInfo(lockedApp.icon, lockedApp.label, false, lockedApp.packageName));
                                            }
                                        }
                                    }
                                });

                            }

                            // Same re-check-after-remove pattern as the all-apps removal. This
                            // removal runs at once, unlike the posted update to apps, so the
                            // locked list shrinks right after the tap.
                            for (int i = 0; i < lockedApps.size(); i++) {
                                if (lockedApps.get(i).getPackageName().equals(lastPackage)) {
                                    lockedApps.remove(i--);
                                }
                            }
                            lockedAdapter.notifyDataSetChanged();
                            // Shows the empty-list message when the last locked row goes. Only a
                            // toggle to the all-apps view hides it again.
                            if (lockedApps.size() == 0) {
                                emptyLockedText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                e.getStackTrace();
            }

            return convertView;
        }

        /**
         * Shared holder field, reassigned on every getView before use.
         */
        LockedAppViewHolder holder;

        class LockedAppViewHolder {
            RelativeLayout container;
            ImageView icon;
            TextView label;
            ImageView lockIcon;
        }
    }

    /**
     * doInBackground runs loadApps on a worker thread, and onPostExecute hands its result to
     * showResult on the main thread. The raw type makes both pass Object values that are cast
     * back.
     */
    public class AppLoadTask extends AsyncTask {
        private AppListFragment fragment;

        public AppLoadTask(AppListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadApps((String[]) objects);
        }

        protected String loadApps(String... params) {

            try {

                // Fresh lists replace any earlier ones. The adapters built at the end of this
                // method wrap these same objects.
                apps = new ArrayList<AppInfo>();
                lockedApps = new ArrayList<LockedAppInfo>();

                // MAIN plus LAUNCHER matches the activities a launcher lists, one ResolveInfo
                // each.
                Intent i = new Intent(Intent.ACTION_MAIN, null);
                i.addCategory(Intent.CATEGORY_LAUNCHER);

                resolveInfos = packageManager.queryIntentActivities(i, 0);
                // DisplayNameComparator orders by loaded label, so both lists start out in label
                // order.
                Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));

                if (resolveInfos != null) {
                    for (ResolveInfo ri : resolveInfos) {

                        try {
                            // Skip the store, installer, settings and this app itself
                            if (!ri.activityInfo.packageName.equals("com.android.vending")
                                    && !ri.activityInfo.packageName.equals("com.android.packageinstaller")
                                    && !ri.activityInfo.packageName.equals("com.android.settings")
                                    && !ri.activityInfo.packageName.equals("jp.gartenia.android.applockpro")) {

                                final String packageName = ri.activityInfo.packageName;
                                appIcon = null;
                                appIcon = ri.loadIcon(packageManager);

                                // An app seen for the first time gets false stored, so later loads
                                // take the else branch, and it is listed unlocked.
                                if (!prefs.contains(packageName)) {

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(packageName, false);
                                    editor.apply();

                                    apps.add(new AppInfo(appIcon, ri.loadLabel(packageManager).toString(), false, ri.activityInfo.packageName));

                                } else {

                                    // The stored flag sets the row's icon. A locked app also gets
                                    // a row in lockedApps with locked true.
                                    apps.add(new AppInfo(appIcon, ri.loadLabel(packageManager).toString(), prefs.getBoolean(packageName, false), ri.activityInfo.packageName));

                                    if (prefs.getBoolean(packageName, false)) {
                                        lockedApps.add(new LockedAppInfo(appIcon, ri.loadLabel(packageManager).toString(), true, ri.activityInfo.packageName));
                                    }
                                }
                            }
                        } catch (OutOfMemoryError eo) {
                            // An out-of-memory failure while loading one activity's icon or label
                            // skips the rest of that entry, and the loop goes on with the next
                            // activity.
                            System.gc();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
                // Built on the worker thread with the application context, but not attached to the
                // list views until showResult runs on the main thread.
                appAdapter = new AppAdapter(getActivity().getApplicationContext(), apps);
                lockedAdapter = new LockedAppAdapter(getActivity().getApplicationContext(), lockedApps);
            } catch (Exception e) {
                e.getStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            // loadApps returns "" on every path, so the String cast holds.
            showResult((String) o);
        }

        /**
         * Runs on the main thread once loading ends. It reveals the toggle and swaps the progress
         * UI for the lists only after both adapters exist.
         */
        protected void showResult(String result) {

            try {
                toggleButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                appListView.setAdapter(appAdapter);
                lockedListView.setAdapter(lockedAdapter);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }


}

/*
 * Hosts the three-page main screen and ties its lifetime to system events. onCreate reads the
 * shared "applock" preferences and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS on the
 * application context. It also registers a screen-off receiver on the activity, then fills a
 * MaterialViewPager with three fragments whose header color and image change per page. Both
 * receivers call finish(), so the screen closes when system dialogs are dismissed or the screen
 * turns off. onStop and onDestroy consult the same preferences to decide whether to finish early
 * and which service to start or stop. onDestroy unregisters each receiver from the same context it
 * was registered on.
 */
package jp.gartenia.android.applockpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MainActivity2 extends AppCompatActivity {
    /**
     * Assigned in onCreate and read again in onStop and onDestroy, so those callbacks rely on
     * onCreate having run first.
     */
    private SharedPreferences prefs=null;
    CloseDialogReceiver closeDialogReceiver=null;
    private MaterialViewPager materialViewPager;
    /**
     * Header drawables are loaded once in onCreate and handed to HeaderDesign by page index 0, 1
     * and 2.
     */
    Drawable darkBlueBackground;
    Drawable orangeBackground;
    Drawable yellowBackground;

    /**
     * Created together with the activity and never reassigned, so the null check in onDestroy
     * always passes; it is registered on the activity context and unregistered there too.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                finish();
            }catch (Exception e){e.getStackTrace();}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("applock", MODE_MULTI_PROCESS);
        setContentView(R.layout.activity_main2_2);

        closeDialogReceiver=new CloseDialogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context rather than the activity, which is why onDestroy
        // unregisters it through getApplicationContext().
        getApplicationContext().registerReceiver(closeDialogReceiver, filter);

        // Registration runs on a new thread, so onCreate continues to build the pager without
        // waiting for it.
        Thread screenOffThread = new Thread(new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                try{
                    registerReceiver(screenOffReceiver, filter);
                }catch (Exception e){e.getStackTrace();}
            }
        });
        screenOffThread.start();


        Resources resources = getResources();
        darkBlueBackground = resources.getDrawable(R.mipmap.main_bg3);
        orangeBackground = resources.getDrawable(R.mipmap.main_bg4);
        yellowBackground = resources.getDrawable(R.mipmap.main_bg6);
        setTitle("");
        materialViewPager = (MaterialViewPager) findViewById(R.id.materialViewPager);
        materialViewPager.getViewPager().setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // position % 3 maps indices onto the three pages; with getCount() returning 3,
                // positions run from 0 to 2 and the default branch is not reached.
                switch (position % 3) {
                    case 0:
                        fragment = AppListFragment.newInstance();
                        break;
                    case 1:
                        fragment = AdvanceFragment.newInstance();
                        break;
                    case 2:
                        fragment = SettingsFragment.newInstance();
                        break;
                    default:
                        fragment = SettingsFragment.newInstance();
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title="";
                switch (position % 3) {
                    case 0:
                        title=getString(R.string.te8);
                        break;
                    case 1:
                        title=getString(R.string.te17);
                        break;
                    case 2:
                        title=getString(R.string.te9);
                        break;
                }
                return title;
            }
        });

        materialViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int position) {
                // Unlike the adapter, positions are not reduced modulo 3, so any index other than
                // 0, 1 or 2 returns null.
                switch (position) {
                    case 0:
                        return HeaderDesign.fromColorResAndDrawable(R.color.darkblue,
                                darkBlueBackground);
                    case 1:
                        return HeaderDesign.fromColorResAndDrawable(R.color.orange,
                                orangeBackground);
                    case 2:
                        return HeaderDesign.fromColorResAndDrawable(R.color.yellow,
                                yellowBackground);
                }
                return null;
            }
        });

        // The limit equals the page count (3), so every fragment stays alive while the user swipes
        // between pages.
        materialViewPager.getViewPager().setOffscreenPageLimit(materialViewPager.getViewPager().getAdapter().getCount());
        // Links the title strip after the adapter is set, so it can read getPageTitle for each
        // tab.
        materialViewPager.getPagerTitleStrip().setViewPager(materialViewPager.getViewPager());
    }
    @Override
    public void onStop(){
        super.onStop();
        // When "myself_lock_tyuu" is true the activity finishes as soon as it is no longer
        // visible, so returning to it needs a fresh launch.
        if(prefs.getBoolean("myself_lock_tyuu",false)){
            finish();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Two preferences choose the service action. With "dousatyuu" true (the default) and
        // "myself_lock_tyuu" true, LockChangeToHihyoujiService is started. With "dousatyuu" false,
        // LockService2 is stopped. Otherwise nothing is started or stopped.
        if(prefs.getBoolean("dousatyuu", true)){
            if(prefs.getBoolean("myself_lock_tyuu",false)){
                try{
                startService(new Intent(getApplicationContext(), LockChangeToHihyoujiService.class));
            }catch (Exception e){e.getStackTrace();}
            }}else{
            try{
            stopService(new Intent(getApplicationContext(), LockService2.class));}catch (Exception e){e.getStackTrace();}
        }
        try{
        // registered on the application context, so it must be unregistered there
        getApplicationContext().unregisterReceiver(closeDialogReceiver);
        } catch (Exception e){
            e.getStackTrace();
        }
        try {
            if(screenOffReceiver !=null)
            unregisterReceiver(screenOffReceiver);}catch (Exception e){e.getStackTrace();}
    }


    /**
     * Receives ACTION_CLOSE_SYSTEM_DIALOGS; as an inner class it calls finish() on the enclosing
     * activity.
     */
    public class CloseDialogReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}

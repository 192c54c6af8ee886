/*
 * Lets the user set a new unlock pattern in two draws: a first draw and a confirmation. onCreate
 * picks a portrait or landscape layout, loads the "applock" preferences and calls initViews, which
 * binds views, applies the theme background and settings, and installs the pattern listener.
 * onConfigurationChanged re-inflates the layout and calls initViews again, which also resets the
 * first-draw state. firstPatternDrawn and savedPattern carry the first pattern between draws. A
 * matching second draw writes "pattern" and "pattern_set_ok" and finishes after one second.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;

import java.util.List;

public class PatternChangeActivity extends Activity{

    private MaterialLockView patternView;
    /**
     * Holds the first accepted pattern until the confirmation draw; initViews and the reset link
     * clear firstPatternDrawn but leave this value, which the next accepted first draw overwrites.
     */
    private String savedPattern="";
    private SharedPreferences prefs=null;
    /**
     * false means the next detected pattern is treated as the first draw; true means it is
     * compared against savedPattern.
     */
    boolean firstPatternDrawn=false;
    TextView resetText;
    TextView messageText;
    /**
     * The step2 and step3 views are progress markers that turn from blue circles to white ones as
     * the first and second draws succeed.
     */
    RelativeLayout step2Back;
    TextView step2Text;
    RelativeLayout step3Back;
    TextView step3Text;
    RelativeLayout lockBackground;
    /**
     * Must run after setContentView and after prefs is set, since it reads preferences and looks
     * up views in the current layout; calling it again rebinds every listener to the new views.
     */
    public void initViews() {
        firstPatternDrawn = false;
        patternView = (MaterialLockView) findViewById(R.id.pattern);
        messageText = (TextView) findViewById(R.id.text1);
        step2Back = (RelativeLayout) findViewById(R.id.step2_back);
        step2Text = (TextView) findViewById(R.id.step2_text);
        step3Back = (RelativeLayout) findViewById(R.id.step3_back);
        step3Text = (TextView) findViewById(R.id.step3_text);
        resetText = (TextView) findViewById(R.id.reset_text);
        lockBackground=(RelativeLayout)findViewById(R.id.lock_zentai);

        // Each "theme_select" value from 1 to 15 picks one background, and any other value leaves
        // the layout's own background. The key is read again for each check, so all fifteen
        // comparisons run even after a match.
        if (prefs.getInt("theme_select", 1) == 1) {
            lockBackground.setBackgroundResource(R.drawable.bg_grad1);
        }
        if (prefs.getInt("theme_select", 1) == 2) {
            lockBackground.setBackgroundResource(R.drawable.bg_grad2);
        }
        if (prefs.getInt("theme_select", 1) == 3) {
            lockBackground.setBackgroundResource(R.drawable.bg_grad3);
        }
        if (prefs.getInt("theme_select", 1) == 4) {
            lockBackground.setBackgroundResource(R.mipmap.bg4);
        }
        if (prefs.getInt("theme_select", 1) == 5) {
            lockBackground.setBackgroundResource(R.mipmap.bg5);
        }
        if (prefs.getInt("theme_select", 1) == 6) {
            lockBackground.setBackgroundResource(R.mipmap.bg6);
        }
        if (prefs.getInt("theme_select", 1) == 7) {
            lockBackground.setBackgroundResource(R.mipmap.bg7);
        }
        if (prefs.getInt("theme_select", 1) == 8) {
            lockBackground.setBackgroundResource(R.mipmap.bg8);
        }
        if (prefs.getInt("theme_select", 1) == 9) {
            lockBackground.setBackgroundResource(R.mipmap.bg9);
        }
        if (prefs.getInt("theme_select", 1) == 10) {
            lockBackground.setBackgroundResource(R.mipmap.bg10);
        }
        if (prefs.getInt("theme_select", 1) == 11) {
            lockBackground.setBackgroundResource(R.mipmap.bg11);
        }
        if (prefs.getInt("theme_select", 1) == 12) {
            lockBackground.setBackgroundResource(R.mipmap.bg12);
        }
        if (prefs.getInt("theme_select", 1) == 13) {
            lockBackground.setBackgroundResource(R.mipmap.bg13);
        }
        if (prefs.getInt("theme_select", 1) == 14) {
            lockBackground.setBackgroundResource(R.mipmap.bg14);
        }
        if (prefs.getInt("theme_select", 1) == 15) {
            lockBackground.setBackgroundResource(R.mipmap.bg15);
        }


        // The reset link returns to the first-draw state: it clears the drawn pattern, restores
        // the te0 message and turns both step markers back to blue, and the link itself is hidden
        // 200 ms later.
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new com.b.a.d(resetText).a(200L).a();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetText.setVisibility(View.INVISIBLE);
                    }
                },200);
                firstPatternDrawn=false;
                messageText.setText(getString(R.string.te0));
                new com.b.a.c(messageText).a(300L).a();
                patternView.clearPattern();
                step2Back.setBackgroundResource(R.drawable.blue_circle);
                step2Text.setTextColor(Color.parseColor("#f5f5f5"));
                step3Back.setBackgroundResource(R.drawable.blue_circle);
                step3Text.setTextColor(Color.parseColor("#f5f5f5"));
            }
        });

        // The two checks for each preference are complementary, so exactly one setter runs; both
        // keys default to true, which gives feedback on and stealth mode off.
        if (!prefs.getBoolean("feedback", true)) {
            patternView.setTactileFeedbackEnabled(false);
        }
        if (prefs.getBoolean("feedback", true)) {
            patternView.setTactileFeedbackEnabled(true);
        }
        if (!prefs.getBoolean("pattern_hyouji", true)) {
            patternView.setInStealthMode(true);
        }
        if (prefs.getBoolean("pattern_hyouji", true)) {
            patternView.setInStealthMode(false);
        }

        patternView.setOnPatternListener(new MaterialLockView.OnPatternListener(){

            @Override
            public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String simplePattern) {

            }

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
                if(firstPatternDrawn==false){


                    // A simplePattern shorter than 4 characters is rejected with the te3 message;
                    // firstPatternDrawn stays false, so the next draw still counts as a first
                    // draw.
                    if(simplePattern.length()<4) {
                        messageText.setText(getString(R.string.te3));
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        // Input is disabled while the Wrong state shows; after 500 ms the pattern
                        // is cleared and input re-enabled, so a touch in that window cannot start
                        // a new draw.
                        patternView.disableInput();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternView.clearPattern();
                                patternView.enableInput();
                            }
                        }, 500);
                    }else{
                        // On an accepted first draw the pattern is kept in memory only; nothing is
                        // written to preferences until the confirmation matches.
                        firstPatternDrawn=true;
                        savedPattern=simplePattern;

                            patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        messageText.setText(getString(R.string.te4));
                        new com.b.a.c(messageText).a(300L).a();
                        resetText.setVisibility(View.VISIBLE);
                        new com.b.a.c(resetText).a(200L).a();
                        step2Back.setBackgroundResource(R.drawable.shiro_circle);
                        step2Text.setTextColor(Color.parseColor("#252525"));
                            patternView.disableInput();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            patternView.clearPattern();
                                patternView.enableInput();
                            }
                        }, 500);

                    }
                }else{
                    // The confirmation must equal savedPattern exactly as a string; on a mismatch
                    // the first pattern is kept, and the user may retry the confirmation or use
                    // the reset link.
                    if(simplePattern.equals(savedPattern)){
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        // Input stays disabled from here, so no further draws are handled before
                        // the delayed finish.
                        patternView.disableInput();
                        messageText.setText(getString(R.string.te6));
                        new com.b.a.c(messageText).a(300L).a();
                        new com.b.a.d(resetText).a(200L).a();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetText.setVisibility(View.INVISIBLE);
                            }
                        },200);
                        step3Back.setBackgroundResource(R.drawable.shiro_circle);
                        step3Text.setTextColor(Color.parseColor("#252525"));

                        // apply() writes in the background; the pattern is stored as the
                        // simplePattern string together with a flag marking that a pattern has
                        // been set.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("pattern", simplePattern);
                        editor.putBoolean("pattern_set_ok",true);
                        editor.apply();

                        // Finishing waits 1000 ms so the confirmed state stays on screen briefly.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }else{
                        messageText.setText(getString(R.string.te5));
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        patternView.disableInput();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternView.clearPattern();
                                patternView.enableInput();
                            }
                        }, 500);

                    }
                }
                // Forwards to the base listener's onPatternDetected after the activity's own
                // handling.
                super.onPatternDetected(pattern, simplePattern);
            }

            @Override
            public void onPatternStart() {
                // Each new draw replaces the message with te2, overwriting any error or progress
                // text.
                messageText.setText(getString(R.string.te2));
            }

            @Override
            public void onPatternCleared() {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is read from the current resources rather than newConfig; the whole layout
        // is rebuilt, so the drawn pattern and the progress markers start over.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_main_land);

        } else {
            setContentView(R.layout.activity_main);

        }
        initViews();
        super.onConfigurationChanged(newConfig);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_main_land);
        } else {
            setContentView(R.layout.activity_main);
        }
        // prefs must be set before initViews, which reads it straight away.
        prefs = getSharedPreferences("applock", MODE_MULTI_PROCESS);
        initViews();
    }

}

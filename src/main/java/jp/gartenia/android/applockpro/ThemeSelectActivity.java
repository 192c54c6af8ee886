/*
 * Lets the user pick one of fifteen themes by tapping a card, and shows a check mark on the card
 * that is currently chosen. onCreate inflates the layout and opens the "applock" preferences. It
 * then looks up every card and check mark, reveals the mark that matches the stored "theme_select"
 * number (1 when nothing is stored), and attaches click listeners. Each card listener shows its
 * own mark, hides the other fourteen, and stores its number, from 1 to 15, under "theme_select".
 * The listeners rely on the fields that onCreate assigns before it registers them, so those
 * lookups must stay ahead of the setOnClickListener calls.
 */
package jp.gartenia.android.applockpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A screen with a back row and fifteen card/check-mark pairs; pair N always corresponds to the
 * stored value N.
 */
public class ThemeSelectActivity extends Activity {
    /**
     * Tapping this row closes the screen; it is the only control here that does not change the
     * selection.
     */
    LinearLayout backButton;
    /**
     * Card N, when tapped, writes N to "theme_select"; the numbering of these fields is the
     * numbering of the stored values.
     */
    CardView themeCard1;
    CardView themeCard2;
    CardView themeCard3;
    CardView themeCard4;
    CardView themeCard5;
    CardView themeCard6;
    CardView themeCard7;
    CardView themeCard8;
    CardView themeCard9;
    CardView themeCard10;
	CardView themeCard11;
	CardView themeCard12;
	CardView themeCard13;
    CardView themeCard14;
    CardView themeCard15;

    /**
     * Check mark N is the only visible mark after card N is tapped or when N is the stored value;
     * every listener below touches all fifteen of these fields.
     */
    ImageView checkMark1;
    ImageView checkMark2;
    ImageView checkMark3;
    ImageView checkMark4;
    ImageView checkMark5;
    ImageView checkMark6;
    ImageView checkMark7;
    ImageView checkMark8;
    ImageView checkMark9;
    ImageView checkMark10;
	ImageView checkMark11;
	ImageView checkMark12;
	ImageView checkMark13;
    ImageView checkMark14;
    ImageView checkMark15;
    /**
     * Stays null until onCreate assigns it, and every click listener reads it, so no listener can
     * run safely before onCreate has run.
     */
    private SharedPreferences preferences = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window refuses feature requests once
        // content has been added and throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.theme_select_activity);
        // The store name "applock" and the key "theme_select" are the contract for the chosen
        // theme; any reader of the choice needs this same name and key. MODE_MULTI_PROCESS asks
        // the platform to reload the file if another process has changed it.
        preferences = getSharedPreferences("applock", Context.MODE_MULTI_PROCESS);

        // Each lookup depends on the id existing in theme_select_activity with a matching view
        // type. A missing id yields null and fails later at setVisibility or setOnClickListener,
        // and a wrong type fails here with a ClassCastException.
        backButton = (LinearLayout) findViewById(R.id.back);
        themeCard1 = (CardView) findViewById(R.id.card_view1);
        themeCard2 = (CardView) findViewById(R.id.card_view2);
        themeCard3 = (CardView) findViewById(R.id.card_view3);
        themeCard4 = (CardView) findViewById(R.id.card_view4);
        themeCard5 = (CardView) findViewById(R.id.card_view5);
        themeCard6 = (CardView) findViewById(R.id.card_view6);
        themeCard7 = (CardView) findViewById(R.id.card_view7);
        themeCard8 = (CardView) findViewById(R.id.card_view8);
        themeCard9 = (CardView) findViewById(R.id.card_view9);
        themeCard10 = (CardView) findViewById(R.id.card_view10);
		themeCard11 = (CardView) findViewById(R.id.card_view11);
		themeCard12 = (CardView) findViewById(R.id.card_view12);
		themeCard13 = (CardView) findViewById(R.id.card_view13);
        themeCard14 = (CardView) findViewById(R.id.card_view14);
        themeCard15 = (CardView) findViewById(R.id.card_view15);

        // Each check mark's id number matches its card's number. The restore block and the
        // listeners assume that checkN belongs to card_viewN.
        checkMark1 = (ImageView) findViewById(R.id.check1);
        checkMark2 = (ImageView) findViewById(R.id.check2);
        checkMark3 = (ImageView) findViewById(R.id.check3);
        checkMark4 = (ImageView) findViewById(R.id.check4);
        checkMark5 = (ImageView) findViewById(R.id.check5);
        checkMark6 = (ImageView) findViewById(R.id.check6);
        checkMark7 = (ImageView) findViewById(R.id.check7);
        checkMark8 = (ImageView) findViewById(R.id.check8);
        checkMark9 = (ImageView) findViewById(R.id.check9);
        checkMark10 = (ImageView) findViewById(R.id.check10);
		checkMark11 = (ImageView) findViewById(R.id.check11);
		checkMark12 = (ImageView) findViewById(R.id.check12);
		checkMark13 = (ImageView) findViewById(R.id.check13);
        checkMark14 = (ImageView) findViewById(R.id.check14);
        checkMark15 = (ImageView) findViewById(R.id.check15);

        // Restores the saved choice, rereading the preference for each comparison. A fresh install
        // has no value, so the default 1 marks the first card. For a stored 7, only the seventh
        // branch matches, and only checkMark7 is set VISIBLE. A stored value outside 1 to 15
        // matches no branch and makes no mark visible. Marks that are not matched are left as the
        // layout defines them.
        if (preferences.getInt("theme_select",1) == 1){
        	checkMark1.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 2){
            checkMark2.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 3){
            checkMark3.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 4){
            checkMark4.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 5){
            checkMark5.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 6){
            checkMark6.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 7){
            checkMark7.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 8){
            checkMark8.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 9){
            checkMark9.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 10){
            checkMark10.setVisibility(View.VISIBLE);
        }
		if (preferences.getInt("theme_select",1) == 11){
			checkMark11.setVisibility(View.VISIBLE);
		}
		if (preferences.getInt("theme_select",1) == 12){
			checkMark12.setVisibility(View.VISIBLE);
		}
		if (preferences.getInt("theme_select",1) == 13){
			checkMark13.setVisibility(View.VISIBLE);
		}
        if (preferences.getInt("theme_select",1) == 14){
            checkMark14.setVisibility(View.VISIBLE);
        }
        if (preferences.getInt("theme_select",1) == 15){
            checkMark15.setVisibility(View.VISIBLE);
        }
        // Leaving needs no save step, because each card tap stores its choice at the moment of the
        // tap.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every card listener follows the same three steps: show its own mark, hide the other
        // fourteen with GONE so they take no layout space, then store its number. Example: with 3
        // stored, tapping this card hides checkMark3, shows checkMark1, and writes 1. The next
        // onCreate then reads 1 and marks the first card again.
        themeCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	checkMark1.setVisibility(View.VISIBLE);
				checkMark2.setVisibility(View.GONE);
				checkMark3.setVisibility(View.GONE);
				checkMark4.setVisibility(View.GONE);
				checkMark5.setVisibility(View.GONE);
				checkMark6.setVisibility(View.GONE);
				checkMark7.setVisibility(View.GONE);
				checkMark8.setVisibility(View.GONE);
				checkMark9.setVisibility(View.GONE);
				checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
                checkMark14.setVisibility(View.GONE);
                checkMark15.setVisibility(View.GONE);

                // apply updates the in-memory preferences at once and writes to disk in the
                // background. A read right after the tap already sees the new number, and the
                // click handler does not wait on disk I/O.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 1);
                editor.apply();
            }
        });

        // Same pattern for card 2. The stored number must equal the index that onCreate compares
        // against, or the restored mark would land on a different card than the one tapped.
        themeCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark2.setVisibility(View.VISIBLE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
                checkMark14.setVisibility(View.GONE);
                checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 2);
                editor.apply();
            }
        });

        // The order of the hide calls differs from one listener to the next, but it has no effect.
        // Only the final state counts: one mark visible and fourteen gone.
        themeCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark3.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 3);
                editor.apply();
            }
        });

        // Card 4 stores 4. Tapping the card that is already selected rewrites the same value and
        // leaves the marks as they were.
        themeCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark4.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 4);
                editor.apply();
            }
        });

        // Card 5 listener. Adding a sixteenth theme means adding a field, a lookup, a restore
        // branch and a listener, plus a hide call in each of these fifteen listeners. Without that
        // last step, two marks could show at once.
        themeCard5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark5.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 5);
                editor.apply();
            }
        });

        // Card 6 listener. It hides checkMark5 before checkMark4, which is harmless because the
        // resulting visibility is the same.
        themeCard6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark6.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 6);
                editor.apply();
            }
        });

        // Card 7 stores 7, which the restore branch for 7 in onCreate turns back into a visible
        // checkMark7 on the next launch of this screen.
        themeCard7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark7.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 7);
                editor.apply();
            }
        });


        // Card 8 listener. Each listener creates its own editor, so two taps in a row produce two
        // separate apply calls. The later one wins.
        themeCard8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark8.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 8);
                editor.apply();
            }
        });

        // Card 9 listener. Its list of hidden marks covers 1 to 8 and 10 to 15, so exactly
        // fourteen are hidden.
        themeCard9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark9.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 9);
                editor.apply();
            }
        });

        // Card 10 listener, storing 10. The same int key holds every choice, so no other key needs
        // to be cleared.
        themeCard10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark10.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 10);
                editor.apply();
            }
        });

		// Card 11 listener. It hides every mark except checkMark11 before storing 11.
		themeCard11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMark11.setVisibility(View.VISIBLE);
				checkMark2.setVisibility(View.GONE);
				checkMark1.setVisibility(View.GONE);
				checkMark3.setVisibility(View.GONE);
				checkMark5.setVisibility(View.GONE);
				checkMark4.setVisibility(View.GONE);
				checkMark7.setVisibility(View.GONE);
				checkMark8.setVisibility(View.GONE);
				checkMark6.setVisibility(View.GONE);
				checkMark9.setVisibility(View.GONE);
				checkMark10.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("theme_select", 11);
				editor.apply();
			}
		});

		// Card 12 listener. The stored 12 is read back by the twelfth comparison in onCreate.
		themeCard12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMark12.setVisibility(View.VISIBLE);
				checkMark2.setVisibility(View.GONE);
				checkMark1.setVisibility(View.GONE);
				checkMark3.setVisibility(View.GONE);
				checkMark5.setVisibility(View.GONE);
				checkMark4.setVisibility(View.GONE);
				checkMark7.setVisibility(View.GONE);
				checkMark8.setVisibility(View.GONE);
				checkMark6.setVisibility(View.GONE);
				checkMark9.setVisibility(View.GONE);
				checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("theme_select", 12);
				editor.apply();
			}
		});

		// Card 13 listener. Its hide list includes checkMark14 and checkMark15, so a choice from
		// the last pair is cleared too.
		themeCard13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMark13.setVisibility(View.VISIBLE);
				checkMark2.setVisibility(View.GONE);
				checkMark1.setVisibility(View.GONE);
				checkMark3.setVisibility(View.GONE);
				checkMark5.setVisibility(View.GONE);
				checkMark4.setVisibility(View.GONE);
				checkMark7.setVisibility(View.GONE);
				checkMark8.setVisibility(View.GONE);
				checkMark6.setVisibility(View.GONE);
				checkMark9.setVisibility(View.GONE);
				checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
        		checkMark14.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("theme_select", 13);
				editor.apply();
			}
		});

		 // Card 14 listener. Here checkMark13 is hidden before checkMark12, and the result is the
		 // same as in any other order.
		 themeCard14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMark14.setVisibility(View.VISIBLE);
				checkMark2.setVisibility(View.GONE);
				checkMark1.setVisibility(View.GONE);
				checkMark3.setVisibility(View.GONE);
				checkMark5.setVisibility(View.GONE);
				checkMark4.setVisibility(View.GONE);
				checkMark7.setVisibility(View.GONE);
				checkMark8.setVisibility(View.GONE);
				checkMark6.setVisibility(View.GONE);
				checkMark9.setVisibility(View.GONE);
				checkMark10.setVisibility(View.GONE);
				checkMark11.setVisibility(View.GONE);
				checkMark13.setVisibility(View.GONE);
				checkMark12.setVisibility(View.GONE);
				checkMark15.setVisibility(View.GONE);

				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("theme_select", 14);
				editor.apply();
			}
		});

        // Card 15 listener, the highest value stored. It is also the highest value the restore
        // block in onCreate recognizes.
        themeCard15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMark15.setVisibility(View.VISIBLE);
                checkMark2.setVisibility(View.GONE);
                checkMark1.setVisibility(View.GONE);
                checkMark3.setVisibility(View.GONE);
                checkMark5.setVisibility(View.GONE);
                checkMark4.setVisibility(View.GONE);
                checkMark7.setVisibility(View.GONE);
                checkMark8.setVisibility(View.GONE);
                checkMark6.setVisibility(View.GONE);
                checkMark9.setVisibility(View.GONE);
                checkMark10.setVisibility(View.GONE);
                checkMark11.setVisibility(View.GONE);
                checkMark13.setVisibility(View.GONE);
                checkMark14.setVisibility(View.GONE);
                checkMark12.setVisibility(View.GONE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("theme_select", 15);
                editor.apply();
            }
        });

    }




    /**
     * Only forwards to the superclass. The platform throws if an Activity override of a lifecycle
     * callback skips the super call, so the super call has to stay even if this method gains its
     * own logic.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards to Activity.onStop. The selection is already stored on each tap, so stopping the
     * screen loses nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

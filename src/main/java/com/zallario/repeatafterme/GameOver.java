/*
 * Shows the result of a finished game: the score, a record marker when a new best was set, and the
 * layout for the mode that was played. The menu and play-again buttons both close this screen, and
 * play again first starts a new Game with the same mode and volume. Three share buttons post the
 * score with a store link through Api and report the outcome in a toast. Activity results are
 * passed on to the active Facebook session.
 */
package com.zallario.repeatafterme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.zallario.snapi.Api;

public class GameOver extends TrackingActivity implements android.view.View.OnClickListener{
	
	int mode;
	FrameLayout layout0;
	FrameLayout layout1;
	FrameLayout layout2;
	Button tomenu;
	Button playagain;
	public static final String LOGTAG = "SAIMON|GAMEOVER";
    boolean volume;

    @Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gameover);
		
	    Intent intent = getIntent();
	    // Reads the same extras that Game puts on its Intent: type, volume, scores and hs.
	    mode = Integer.parseInt(intent.getExtras().get("type").toString());
        volume = intent.getBooleanExtra("volume",true);
	    int scores = Integer.parseInt(intent.getExtras().get("scores").toString());
        boolean hs = intent.getBooleanExtra("hs",false);
	    TextView score = (TextView) findViewById(R.id.score);
        score.setText(String.valueOf(scores));
 		
        // hs is only put on the Intent when Game found a new best, so it defaults to false.
        if (hs) {
       	ImageView record = (ImageView) findViewById(R.id.record);
       	record.setVisibility(View.VISIBLE);
        }
 
       layout0 = (FrameLayout) findViewById(R.id.easy);
       layout1 = (FrameLayout) findViewById(R.id.normal);
       layout2 = (FrameLayout) findViewById(R.id.hard);

       // Modes other than 0, 1 and 2 leave all three layouts hidden.
       switch (mode) {
       case 0:
	               layout0.setVisibility(View.VISIBLE);   break;
       case 1:
	               layout1.setVisibility(View.VISIBLE);   break;
       case 2:
	               layout2.setVisibility(View.VISIBLE);   break;
		}


        tomenu = (Button) findViewById(R.id.tomenu);
        
        playagain = (Button) findViewById(R.id.playagain);
 		 
        tomenu.setOnClickListener(this);
        playagain.setOnClickListener(this);
        ImageButton vkButton = (ImageButton) findViewById(R.id.vkButton);
        ImageButton twiButton = (ImageButton) findViewById(R.id.twiBut);
        ImageButton fbButton = (ImageButton) findViewById(R.id.fbBut);

        // Shared by all three share actions: success shows a localized string, failure a fixed
        // English text.
        final Api.Listener callback = new Api.Listener() {

            @Override
            public void onComplete(String message) {
                Api.showToast(GameOver.this, getResources().getString(R.string.success));

            }

            @Override
            public void onError(String message) {
                Api.showToast(GameOver.this, "An error has occurred. Please try again later.");


            }
        };

        String appId = getPackageName();
        // The store link is built from this app's own package name.
        final String url = "http://play.google.com/store/apps/details?id=" + appId;
        // The share text places the score between two localized strings.
        final String message = getResources().getString(R.string.sharing_title1) + " " + scores + " " + getResources().getString(R.string.sharing_title2);
        // One listener serves the three share buttons and picks the network by view id; each Api
        // gets the same callback, link and message, plus its own last argument.
        View.OnClickListener Sharing = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.fbBut:
                        new Api(GameOver.this, callback, "Facebook", url, message, "http://apps.studio.example/apps/repeatafterme/images/ico150.png");
                        break;
                    case R.id.vkButton:
                        new Api(GameOver.this, callback, "VK", url, message, "000000000_000000000");
                        break;
                    case R.id.twiBut:
                        new Api(GameOver.this, callback, "Twitter", url, message, "http://apps.studio.example/apps/repeatafterme/images/ico150.png");
                        break;
                }
            }
        };

        vkButton.setOnClickListener(Sharing);
        fbButton.setOnClickListener(Sharing);
        twiButton.setOnClickListener(Sharing);
 	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.playagain:
                Intent newActivity = new Intent(this, Game.class);
                newActivity.putExtra("type", mode);
                newActivity.putExtra("volume", volume);
                startActivity(newActivity);
        }
		// Every click, tomenu included, finishes this screen; only playagain also opens a new
		// Game.
		FinishHim();
	}
	public void FinishHim() {
	      super.finish();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when a Facebook session is active.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }
 	 
   }

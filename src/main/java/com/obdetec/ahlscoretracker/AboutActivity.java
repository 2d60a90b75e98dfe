/*
 * Shows the about screen: a tappable contact email link, a button that opens a fixed web page, and
 * a button that collects the app log and hands it to LogSender. The toolbar's home arrow just
 * finishes the activity.
 */
package com.obdetec.ahlscoretracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetec.games.LogSender;

public class AboutActivity extends ScoreTrackerActivity {
	/**
	 * Holds the activity itself and is set in onCreate, so the log button's listener can pass it
	 * to LogSender; it is null before onCreate runs.
	 */
	Context context;

	public void setupFollowButton() {
		Button followButton = (Button) findViewById(R.id.ButtonFollowUs);
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an https link lets the system choose a browser or another app
				// that handles the link.
				Intent openLink = new Intent(Intent.ACTION_VIEW);
				openLink.setData(Uri.parse("https://twitter.com/ExampleDeveloper"));
				startActivity(openLink);
			}
		});
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        context = this;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView email = (TextView)findViewById(R.id.TextViewContactUsEmail);
        email.setText(Html.fromHtml("<a href=\"mailto:help@developer.example\">help@developer.example</a>"));
        // Without LinkMovementMethod the anchor built by Html.fromHtml is drawn, but taps on it do
        // nothing.
        email.setMovementMethod(LinkMovementMethod.getInstance());

        setupFollowButton();

        Button logButton = (Button) findViewById(R.id.sendlogbutton);
        logButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogSender.sendLog(LogSender.collectLog(), context);
            }
        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {				
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishes instead of navigating up, so the user goes back to whichever screen was
			// below this one.
			super.finish();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

/*
 * Shows one team passed in the launching intent: its logo and social icons that open links in a
 * browser, a collapsible panel of four notification switches, a favorite switch, and a tabbed
 * pager of team pages. onCreate reads the team, binds the views and registration id, then runs
 * each setup step; the pager must exist before setupTabs binds tabs to it. The shared Team object
 * is the state hub: switch listeners write its flags, then updateNotification sends the matching
 * add, remove or update call to the registrar and updateNotificationSummary rebuilds the text. The
 * selected tab index is saved and restored across recreation.
 */
package com.obdetec.ahlscoretracker;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetec.ahlscoretracker.pager.TeamPagerAdapter;
import com.obdetec.games.DeviceRegistrar;
import com.obdetec.games.GameTimes;
import com.obdetec.games.Team;
import com.obdetec.teams.database.TeamDatabase;

public class TeamInfoActivity extends ScoreTrackerActivity {

	TabLayout tabLayout;
	ViewPager viewPager;
	TeamPagerAdapter pagerAdapter;
	/**
	 * Used only to fill the shared favorite id set when it has not been loaded yet.
	 */
	TeamDatabase favoritesLoader;
	LinearLayout notificationLayout;
	LinearLayout teamNotificationLayout;
	TextView notificationSummary;
	Context context;
	/**
	 * Device registration id sent with every add, remove or update call made through notifier.
	 */
	String registrationId;
	DeviceRegistrar notifier;

	/**
	 * Team from the launching intent; switch listeners change its notification flags, which
	 * updateNotification and updateNotificationSummary then read.
	 */
	private Team team;

	/**
	 * Simple animator that changes the height of TeamNotificationLayout
	 * 
	 * @param start
	 *            - initial height
	 * @param end
	 *            - final height
	 * @return The ValueAnimator that changes the view height
	 */
	private ValueAnimator createHeightAnimator(int start, int end) {
		// Interpolates whole pixel heights from start to end; expand runs it from 0 to the
		// measured height, collapse from the current height to 0.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = teamNotificationLayout
						.getLayoutParams();
				// Reassigning the params requests a new layout, so each frame's value is applied
				// to the panel.
				layoutParams.height = value;
				teamNotificationLayout.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Called after a listener has already set the team flag. Enabling on a team not yet registered
	 * adds it; otherwise, if all four flags are now off, the team is removed; else only this
	 * notification is updated. Example: only GameStarted is on and the user turns it off, so every
	 * flag is false and the team is removed rather than updated.
	 */
	private void updateNotification(String notification, boolean enable) {
		// When enable is true and the team is already registered, the just-set flag is true, so
		// the check below fails and updateTeam runs.
		if (enable && !team.getNotificationTeam()) {
			notifier.addTeam(context, registrationId, team.getTeamId(),
					notification, true);
			team.setNotificationTeam(true);
		} else if (!team.getGameStarted() && !team.getPeriodEnd()
				&& !team.getScoreChange() && !team.getGameEnd()) {
			notifier.removeTeam(context, registrationId, team.getTeamId());
			team.setNotificationTeam(false);
		} else {
			notifier.updateTeam(context, registrationId, team.getTeamId(),
					notification, enable);
		}
	}

	private void setupSocialLinks() {
		ImageView teamLogo = (ImageView) findViewById(R.id.ImageViewTeamLogo);

		// The logo always shows; only its click depends on the home page link.
		teamLogo.setImageDrawable(getTeam().getLogo());

		// The text "none" in any letter case marks a link as absent, here and for each social icon
		// below.
		if (!"none".equalsIgnoreCase(getTeam().getHomePageLink())) {
			teamLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					// The link is read from getTeam() at click time, not when the listener is
					// made.
					browserIntent.setData(Uri.parse(getTeam().getHomePageLink()));
					startActivity(browserIntent);
				}
			});
		}

		ImageView fbImage = (ImageView) findViewById(R.id.ImageViewFacebook);

		if ("none".equalsIgnoreCase(getTeam().getFacebookLink())) {
			// INVISIBLE rather than GONE keeps the icon's space, so the remaining icons stay in
			// place.
			fbImage.setVisibility(View.INVISIBLE);
		} else {
			fbImage.setVisibility(View.VISIBLE);

			fbImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getTeam().getFacebookLink()));
					startActivity(browserIntent);
				}
			});
		}

		ImageView twitterImage = (ImageView) findViewById(R.id.ImageViewTwitter);

		if ("none".equalsIgnoreCase(getTeam().getTwitterLink())) {
			twitterImage.setVisibility(View.INVISIBLE);
		} else {
			twitterImage.setVisibility(View.VISIBLE);

			twitterImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getTeam().getTwitterLink()));
					startActivity(browserIntent);
				}
			});
		}

		ImageView youtubeImage = (ImageView) findViewById(R.id.ImageViewYouTube);

		if ("none".equalsIgnoreCase(getTeam().getYoutubeLink())) {
			youtubeImage.setVisibility(View.INVISIBLE);
		} else {
			youtubeImage.setVisibility(View.VISIBLE);

			youtubeImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getTeam().getYoutubeLink()));
					startActivity(browserIntent);
				}
			});
		}

		ImageView pinterestImage = (ImageView) findViewById(R.id.ImageViewPintrest);

		if ("none".equalsIgnoreCase(getTeam().getPinterestLink())) {
			pinterestImage.setVisibility(View.INVISIBLE);
		} else {
			pinterestImage.setVisibility(View.VISIBLE);

			pinterestImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getTeam()
							.getPinterestLink()));
					startActivity(browserIntent);
				}
			});
		}

		ImageView instagramImage = (ImageView) findViewById(R.id.ImageViewInstagram);

		if ("none".equalsIgnoreCase(getTeam().getInstagramLink())) {
			instagramImage.setVisibility(View.INVISIBLE);
		} else {
			instagramImage.setVisibility(View.VISIBLE);

			instagramImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(getTeam()
							.getInstagramLink()));
					startActivity(browserIntent);
				}
			});
		}
	}

	private void setupTabs() {
		tabLayout = (TabLayout) findViewById(R.id.teaminfotabs);
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,
				R.color.AccentColor));
		tabLayout.setBackgroundColor((ContextCompat.getColor(this,
				R.color.PrimaryColor)));
		// Needs viewPager already set by setupViewPager; with the second argument true the tabs
		// refresh when the adapter's data changes.
		tabLayout.setupWithViewPager(viewPager, true);
	}

	/**
	 * The summary row toggles the panel open or closed; the switches get their initial states
	 * before any listener is attached.
	 */
	private void setupNotificationSwitches() {
		notificationLayout.setClickable(true);
		notificationLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				teamNotificationLayout = (LinearLayout) findViewById(R.id.TeamNotificationLayout);
				// isShown is false once collapse has set the panel GONE, so the next click expands
				// it.
				if (teamNotificationLayout.isShown()) {
					collapseNotifications();

				} else {
					expandNotifications();
				}
			}

		});

		Switch gameStartSwitch = (Switch) findViewById(R.id.GameStartedSwitch);
		Switch periodEndSwitch = (Switch) findViewById(R.id.PeriodEndSwitch);
		Switch scoreChangeSwitch = (Switch) findViewById(R.id.ScoreChangeSwitch);
		Switch gameEndSwitch = (Switch) findViewById(R.id.GameEndSwitch);

		// An unregistered team shows all switches off whatever its stored flags hold.
		if (team.getNotificationTeam()) {
			gameStartSwitch.setChecked(team.getGameStarted());
			periodEndSwitch.setChecked(team.getPeriodEnd());
			scoreChangeSwitch.setChecked(team.getScoreChange());
			gameEndSwitch.setChecked(team.getGameEnd());
		} else {
			gameStartSwitch.setChecked(false);
			periodEndSwitch.setChecked(false);
			scoreChangeSwitch.setChecked(false);
			gameEndSwitch.setChecked(false);
		}

		// setChecked above ran before this listener existed, so the initial states send no
		// notification calls.
		gameStartSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag must be set first because updateNotification decides add,
						// remove or update from the team's flags.
						team.setGameStarted(isChecked);
						updateNotification("GameStarted", isChecked);
						updateNotificationSummary();
					}
				});

		periodEndSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						team.setPeriodEnd(isChecked);
						updateNotification("PeriodEnd", isChecked);
						updateNotificationSummary();
					}
				});

		scoreChangeSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						team.setScoreChange(isChecked);
						updateNotification("ScoreChange", isChecked);
						updateNotificationSummary();
					}
				});

		gameEndSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				team.setGameEnd(isChecked);
				updateNotification("GameEnd", isChecked);
				updateNotificationSummary();
			}
		});

	}

	/**
	 * Lists enabled notifications joined by commas in a fixed order; for example Game Started and
	 * Game End on gives "Game Started, Game End". A registered team with no flags on gives an
	 * empty summary.
	 */
	private void updateNotificationSummary() {
		String summary = "";
		if (!team.getNotificationTeam()) {
			summary = "None - Click to add.";
		} else {
			if (team.getGameStarted()) {
				summary = "Game Started";
			}
			if (team.getPeriodEnd()) {
				// Only adds a separator when something is already in the summary.
				if (!"".equalsIgnoreCase(summary)) {
					summary += ", ";
				}
				summary += "Period End";
			}
			if (team.getScoreChange()) {
				if (!"".equalsIgnoreCase(summary)) {
					summary += ", ";
				}
				summary += "Score Change";
			}
			if (team.getGameEnd()) {
				if (!"".equalsIgnoreCase(summary)) {
					summary += ", ";
				}
				summary += "Game End";
			}
		}
		notificationSummary.setText(summary);
	}

	private void expandNotifications() {
		// Must be visible before measuring, since a GONE panel would not animate into view.
		teamNotificationLayout.setVisibility(View.VISIBLE);

		// UNSPECIFIED specs measure the panel's natural content height, ignoring the height left
		// at 0 by a previous collapse.
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		teamNotificationLayout.measure(widthSpec, heightSpec);

		ValueAnimator animator = createHeightAnimator(0,
				teamNotificationLayout.getMeasuredHeight());
		animator.start();
	}

	private void collapseNotifications() {
		// Starts from the actual on-screen height, so a collapse works whatever height an expand
		// left behind.
		int currentHeight = teamNotificationLayout.getHeight();
		ValueAnimator animator = createHeightAnimator(currentHeight, 0);
		animator.addListener(new AnimatorListener() {

			public void onAnimationCancel(Animator animation) {
				// Do Nothing
			}

			public void onAnimationEnd(Animator animation) {
				// GONE after the animation removes the zero-height panel from layout and makes
				// isShown false.
				teamNotificationLayout.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animator animation) {
				// Do Nothing
			}

			public void onAnimationStart(Animator animation) {
				// Do Nothing
			}

		});
		animator.start();
	}

	private void setupFavoriteSwitch() {
		// The favorite id set is a static shared across screens and is read from the database only
		// the first time it is needed.
		if (GameTimes.favoriteTeamIds == null)
			GameTimes.favoriteTeamIds = favoritesLoader.getFavoriteTeamIds();

		Switch switchFavorite = (Switch) findViewById(R.id.FavoriteTeamSwitch);

		// Set before the listener is attached, so this initial state does not trigger setFavorite.
		if (GameTimes.favoriteTeamIds.contains(getTeam().getTeamId()))
			switchFavorite.setChecked(true);
		else
			switchFavorite.setChecked(false);

		switchFavorite
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						getTeam().setFavorite(isChecked);
					}
				});

	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * Creates a fresh adapter each call and opens the page at index initialPage.
	 */
	public void setupViewPager(int initialPage) {
		pagerAdapter = new TeamPagerAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.viewTeamInfo);

		viewPager.setAdapter(pagerAdapter);
		// The margin is in pixels between adjacent pages.
		viewPager.setPageMargin(5);
		viewPager.setCurrentItem(initialPage);

	}

	public Team getTeam() {
		return team;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.teaminfo);

		favoritesLoader = new TeamDatabase(getApplicationContext());

		// The team arrives as a Parcelable extra under "Team"; every later setup step reads it
		// through getTeam().
		setTeam((Team) getIntent().getParcelableExtra("Team"));
		context = this;
		getTeam().setContext(context);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(getTeam().getName());

		notificationLayout = (LinearLayout) findViewById(R.id.NotificationLayout);
		teamNotificationLayout = (LinearLayout) findViewById(R.id.TeamNotificationLayout);
		notificationSummary = (TextView) findViewById(R.id.NotficiationSummary);
		// The stored registration id, or a default when none has been saved.
		registrationId = ScoreTrackerActivity.loadPreference(context,
				"GCMRegistrationId", "");
		notifier = new DeviceRegistrar(ApiUrls.notificationDevicesUrl);

		// setupViewPager must come before setupTabs, which binds the tabs to the pager it creates.
		setupSocialLinks();

		// The summary is set before the switches get their listeners, so it shows the team's
		// stored state.
		updateNotificationSummary();
		setupNotificationSwitches();

		setupFavoriteSwitch();

		setupViewPager(0);
		setupTabs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			Intent teamListIntent = new Intent(this, TeamListActivity.class);
			// CLEAR_TOP reuses an existing team list in the task and closes the activities above
			// it instead of stacking a new one.
			teamListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(teamListIntent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and keeps the adapter set there, whose restored pages are back in the
		// pager, reopening the tab saved under "SELECTED_TAB".
		viewPager.setCurrentItem(savedInstanceState.getInt("SELECTED_TAB"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onRestoreInstanceState to reopen the same tab.
		outState.putInt("SELECTED_TAB", viewPager.getCurrentItem());
	}
}

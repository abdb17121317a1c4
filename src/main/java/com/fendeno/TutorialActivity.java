package com.fendeno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrovel.adapter.TaskPagerAdapter2;
import com.valrovel.enumerator.TutorialShowStatus;
import com.valrovel.helpers.SyncHelper;
import com.valrovel.items.BaseRecord;
import com.valrovel.items.CountedRecord;
import com.valrovel.items.TextRecord;
import com.valrovel.model.User;
import com.valrovel.repository.UserStore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;

/**
 * Pages of screenshots with captions between a welcome cover and a finishing cover. Leaving the
 * tutorial opens the main screen.
 */
public class TutorialActivity extends RoboFragmentActivity {

	@Inject private UserStore mUserRepository;
	@Inject private SyncHelper mSynchronizeHelper;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// Screenshots are asset paths; their captions sit at a fraction of the image height.
		ArrayList<BaseRecord> pages = new ArrayList<BaseRecord>();
		pages.add(new CountedRecord(R.string.tutorial_welcome_title, R.string.tutorial_welcome_text, 0, false));
		pages.add(new TextRecord("tutorial/lists.png", R.string.tutorial_caption_lists, 0.1f, true));
		pages.add(new TextRecord("tutorial/tasks.png", R.string.tutorial_caption_tasks, 0.1f, false));
		pages.add(new TextRecord("tutorial/sharing.png", R.string.tutorial_caption_sharing, 0.1f, true));
		pages.add(new CountedRecord(R.string.tutorial_finish_title, R.string.tutorial_finish_text, R.string.tutorial_finish_link, true));

		TaskPagerAdapter2 adapter = new TaskPagerAdapter2(getSupportFragmentManager());
		adapter.setPages(pages);
		((ViewPager) findViewById(R.id.tutorialPager)).setAdapter(adapter);
	}

	public void finishTutorial(View view) {
		completeTutorial();
	}

	/**
	 * A tutorial shown to a new user is marked HIDE, which the next sync reports to the server.
	 */
	public void completeTutorial() {
		User user = mUserRepository.getUser();
		if (user.getShowTutorial() == TutorialShowStatus.SHOW.getValue()) {
			user.setShowTutorial(TutorialShowStatus.HIDE.getValue());
			mUserRepository.setUser(user);
			mSynchronizeHelper.enablePeriodicSync(getApplicationContext());
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}

/*
 * Runs a timed sun-salutation sequence of twelve poses (steps 0 through 11) and repeats it for a
 * number of rounds read from the database. For each step it shows an image and caption, and it can
 * play gong or spoken audio. setYogaStep is the central entry point: it loads the step's duration,
 * moves to the next round or ends the activity, rewires the tap handlers, fills in the content and
 * starts the audio. A one-second Handler runnable counts the step's runtime and hands over to
 * checkStepDone, which advances differently for each accompaniment mode. Step, runtime, round and
 * audio position are shared fields that survive instance-state saves, and onPause/onResume stop
 * and restart the timer and player.
 */
package valreTo.Yoga;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class ZonnegroetActivity extends AppCompatActivity {

	// TAG tbv log.
	public static final String TAG = "ZonnegroetActivity";

	/**
	 * True while the timer and audio are stopped. Only setPauze writes it, and it controls the
	 * pause overlay and which pause/resume menu item is visible.
	 */
	private boolean Pauzing;
	private DataHelper dh;
	private Resources res;
	private SharedFunctions yogaFunctions;
	private SharedPreferences p;
	// tbv key opslag preferences voorkeur.
	public static final String SHOW_PROGRESS_TAG = "SHOW_PROGRESS";
	/**
	 * Zero-based index of the current round. Rounds continue until it reaches maxSessieCount, so a
	 * value of 2 there gives rounds 0, 1 and 2, and a value of 0 gives one round.
	 */
	int currentSessieCount;
	int maxSessieCount;
	MediaPlayer mp;
	/**
	 * Raw resource id of the audio last chosen by handleAudio, and its saved playback position in
	 * milliseconds.
	 */
	int zg_current_audio_id;
	int zg_current_audio_time;

	// Tijdtellers.
	static int zg_setting_steps = 11;      // Laatste stap (stappen 0 t/m 11).
	int yogaActvityStep = 0;                        // Huidige stap zonnegroet.
	int zg_setting_step_duration;                   // Duur van de huidige stap in seconden, uit de database.
	/**
	 * Incremented once per second by mUpdateTimeTask and compared against
	 * zg_setting_step_duration.
	 */
	int zg_step_runtime = 0;                        // Aantal gelopen seconden van huidige stap.
	private Handler mHandler = new Handler();       // Handler voor bijhouden tijd.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zonnegroet);

		Pauzing = false; // Start niet gepauzeerd.

		res = getResources();
		yogaFunctions = new SharedFunctions();
		dh = new DataHelper(getApplicationContext(), true);
		// Zet counter visibility uit de preferences.
		p = getPreferences(MODE_PRIVATE);
		// The counter's visibility is stored in this activity's private preferences and is toggled
		// from the options menu.
		if (p.getBoolean(SHOW_PROGRESS_TAG, false)) {
			findViewById(R.id.tv_serieCounter).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_serieCounter).setVisibility(View.GONE);
		}

		// Haal op uit database hoe vaak de stappen moeten worden herhaald.
		maxSessieCount = dh.getActieveHerhaling();

		// Reset before the restore below, which may overwrite it with a saved playback position.
		zg_current_audio_time = 0;

		// Zet fullscreen (immersive mode).
		setImmersiveMode();

		// After a restore, the same step is re-entered with newStep false, so the saved runtime
		// and audio position are kept and the step continues where it stopped.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
			setYogaStep(yogaActvityStep, false);

		} else {
			yogaActvityStep = 0;
			currentSessieCount = 0;
			setYogaStep(yogaActvityStep, true);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The system can clear the hide-navigation flags when the user interacts, so they are
		// applied again each time focus returns.
		if (hasFocus) {
			setImmersiveMode();
		}
	}

	private void setImmersiveMode() {
		// Flags are ORed onto the current visibility, and each one is added only on API levels
		// where it exists.
		int newUiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	private boolean sessionDone() {
		// True once the step index has passed the last step, i.e. at step 12.
		return yogaActvityStep > zg_setting_steps;
	}

	private boolean sessionsDone() {
		// Example: with maxSessieCount 2, this becomes true when currentSessieCount is 2, after
		// the third round.
		return (maxSessieCount == 0 || (currentSessieCount >= maxSessieCount));
	}

	// Wordt aangeroepen door de timer en door het einde van de audio.
	private void checkStepDone(){
		// Acts only on timed steps whose runtime has been reached; zero-duration steps are
		// advanced by a tap instead. Called from the timer and from the gong-mode completion
		// listener.
		if ((zg_setting_step_duration != 0) && (zg_step_runtime >= zg_setting_step_duration)) {
			// Als het ingestelde aantal seconden is bereikt, pas dan pas over op de volgende stap.
			int soundTrackSelected = dh.getActiveSerieBegeleiding();
			switch (soundTrackSelected) {
				case 1: // gong
					// Gong mode: its audio already played at the start of the step, so move on
					// now.
					setYogaStep(yogaActvityStep + 1, true);
					break;
				case 2: // spraak
					// Speel de spraak voor deze stap; na afloop volgt de volgende stap.
					try {
						// Speech mode: the spoken audio starts only after the hold time, and its
						// completion listener advances the step.
						handleAudio(yogaActvityStep);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					break;
				default:
					// Als audio al klaar is moet gewoon door gegaan worden.
					if (mp == null) {
						setYogaStep(yogaActvityStep + 1, true);
					} else if (!mp.isPlaying()) {
						setYogaStep(yogaActvityStep + 1, true);
					}
			}
		}
	}

	public void setYogaStep(int step, boolean newStep) {
		// Reads the duration of the requested step before the guard below, even when the request
		// is dropped.
		zg_setting_step_duration = dh.getActiveSerieHoudingSecs(step);
		// Requests for a lower step than the current one are ignored. An equal step is processed
		// again, which is how a restore resumes the current step.
		if (yogaActvityStep <= step) {
			// Alleen een gelijke of hogere stap wordt verwerkt.
			yogaActvityStep = step;
			if (sessionDone()) {
				// Example: after step 11, setYogaStep(12) lands here. If rounds remain, the round
				// count goes up and the sequence restarts at step 0 through recursion.
				if (sessionsDone()) {
					// -- END SESSION
					handleFinalAudio();
					finish();
				} else {
					//begin nieuwe sessie
					currentSessieCount++;
					yogaActvityStep = 0;
					setYogaStep(0, true);
				}
			} else {
				if (newStep) {
					// Nieuwe stap: tellers terugzetten.
					zg_step_runtime = 0;
					zg_current_audio_time = 0;
				}
				// Only timed steps run the one-second tick.
				if (zg_setting_step_duration > 0) {
					// Start timer.
					mHandler.postDelayed(mUpdateTimeTask, 1000);
				} else {
					// Stap zonder duur: de gebruiker gaat door met een klik.
					Toast t = Toast.makeText(getApplicationContext(), res.getString(R.string.DEF_0TIME_TOAST), Toast.LENGTH_SHORT);
					t.show();
				}
				TextView tv_caption = findViewById(R.id.text_step_name);
				ImageView iv = findViewById(R.id.iv_zonnegroet_pauze);
				if (zg_setting_step_duration == 0) {
					// On a zero-duration step, tapping the overlay moves to the next step. On a
					// timed step, tapping toggles pause, because passing Pauzing as resume pauses
					// a running step and resumes a paused one.
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setYogaStep(step + 1, true);
						}
					});
				} else {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPauze(false, Pauzing);
						}
					});
				}
				// iv now holds the step image, which gets the same tap handling and is then filled
				// with the step's content.
				iv = findViewById(R.id.image_step);
				if (zg_setting_step_duration == 0) {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setYogaStep(step + 1, true);
						}
					});
				} else {
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setPauze(false, Pauzing);
						}
					});
				}
				int soundTrackSelected = dh.getActiveSerieBegeleiding();
				// In speech mode the pose name is spoken, so the caption goes in a different
				// argument slot. Otherwise the call passes whether the zero-based round index is
				// odd (rounds 1, 3, ...).
				if (soundTrackSelected == 2) {
					//Tekst (naam) wordt door voice uitgesproken.
					yogaFunctions.fillYogaContent(iv, null, tv_caption, null, step, false, res);
				} else {
					boolean isOddSessie = currentSessieCount % 2 == 1;
					yogaFunctions.fillYogaContent(iv, tv_caption, null, null, step, isOddSessie, res);
				}
				// Start nieuwe audio.
				try {
					// Gong audio starts at the beginning of the step, while speech is started
					// later from checkStepDone.
					if (dh.getActiveSerieBegeleiding() != 2) {
						// Spraak wordt vanuit checkStepDone gestart.
						handleAudio(step);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Toon serieteller.
				TextView tv = findViewById(R.id.tv_serieCounter);
				// Both values are shown one-based; for example, round index 0 with maxSessieCount
				// 2 reads "1/3".
				String s = res.getString(R.string.SERIE) + ": " + String.valueOf(currentSessieCount + 1) + "/" + String.valueOf(maxSessieCount + 1);
				tv.setText(s);

			}
		}
	}

	private void setPauze(Boolean silent, Boolean resume) {
		// Pausing stops the player and removes any pending tick.
		if (!resume) {
			// Stop all activity / timer.
			if (mp != null && mp.isPlaying()) {
				mp.pause();
			}
			if (zg_setting_step_duration > 0) {
				mHandler.removeCallbacks(mUpdateTimeTask);
			}
			if (!silent) {
			}
		} else {
			// Hervat na pauze.
			// Als de huidige audio een spraak betreft vuurt de step-handeling
			// bij voltooien, niet de ingestelde tijd.
			boolean noUpdate = false;
			// When resuming, the player restarts only if its audio has not reached the end. In
			// speech mode the tick is not restarted, because the audio's completion advances the
			// step.
			if (mp != null) {
				if (mp.getCurrentPosition() < mp.getDuration()) {
					if (dh.getActiveSerieBegeleiding() == 2) {
						noUpdate = true;
					} else {
						noUpdate = false;
					}
					mp.start();
				}
			}
			if ((zg_setting_step_duration > 0) && (!noUpdate)) {
				mHandler.postDelayed(mUpdateTimeTask, 1000);
			}
		}
		// Pauzing is always the inverse of resume, and the overlay is shown only while paused.
		Pauzing = (resume) ? false : true;
		ImageView iv = findViewById(R.id.iv_zonnegroet_pauze);
		if (!Pauzing) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
		}
	}

	private void handleFinalAudio() {
		// Speel gong af.
		if (dh.getActiveSerieBegeleiding() == 1) {
			// Uses a separate player that releases itself on completion, so the closing gong can
			// keep playing after finish(), while onDestroy releases mp.
			MediaPlayer mp1 = MediaPlayer.create(this, R.raw.bellbowlmerge);
			if (mp1 != null) {
				// Geef de speler na afloop vrij.
				mp1.start();
				mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						mediaPlayer.release();
					}
				});
			}
		}
	}

	/**
	 * Chooses a resource per step for speech or gong mode and returns without touching the player
	 * when there is no accompaniment.
	 */
	private void handleAudio(int yogaStep) throws
		IllegalArgumentException, IllegalStateException, IOException {

		int soundTrackSelected = dh.getActiveSerieBegeleiding();
		switch (soundTrackSelected) {
			case 2: // spraak
				switch (yogaStep) {
					case 0:
						zg_current_audio_id = R.raw.mitraya_mono;
						break;
					case 1:
						zg_current_audio_id = R.raw.ravaye_mono;
						break;
					case 2:
						zg_current_audio_id = R.raw.suryaya_mono;
						break;
					case 3:
						zg_current_audio_id = R.raw.bhanave_mono;
						break;
					case 4:
						zg_current_audio_id = R.raw.khagaya_mono;
						break;
					case 5:
						zg_current_audio_id = R.raw.pushne_mono;
						break;
					case 6:
						zg_current_audio_id = R.raw.hiranyagarbhaya_mono;
						break;
					case 7:
						zg_current_audio_id = R.raw.marichaye_mono;
						break;
					case 8:
						zg_current_audio_id = R.raw.adityaya_mono;
						break;
					case 9:
						zg_current_audio_id = R.raw.savitre_mono;
						break;
					case 10:
						zg_current_audio_id = R.raw.arkaya_mono;
						break;
					case 11:
						zg_current_audio_id = R.raw.bhaskaraya_mono;
						break;
				}
				break;
			case 1: // gong
				// Bowl bij de eerste stap, daarna de bel.
				switch (yogaStep) {
					case 0:
						zg_current_audio_id = R.raw.bowl;
						break;
					default:
						zg_current_audio_id = R.raw.bell_meditation;
						break;
				}
				break;
			default:
				// Geen begeleiding.
				return;
		}
		// MediaPlayer.create returns an already prepared player, or null on failure. Later calls
		// reuse the same player: stop, reset, load the raw resource through its file descriptor,
		// then prepare synchronously.
		if (mp == null) {
			// Eerste keer nodig om te laden.
			mp = MediaPlayer.create(this, zg_current_audio_id);
		} else {
			// Bestaande speler opnieuw vullen met de nieuwe audio.
			mp.stop();
			mp.reset();
			AssetFileDescriptor afd = getResources().openRawResourceFd(zg_current_audio_id);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			afd.close();
			mp.prepare();
		}
		if (mp != null) {
			// Herstel eerder bewaarde audiopositie.
			if (zg_current_audio_time > 0) {
				mp.seekTo(zg_current_audio_time);
			}
			mp.setOnCompletionListener(null);
			if (soundTrackSelected == 2) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Na de spraak volgt direct de volgende stap.
						setYogaStep(yogaActvityStep + 1, true);
					}
				});
			} else {
				// In gong mode, completion calls checkStepDone, which advances only if the hold
				// time has also passed; otherwise the timer triggers the advance later.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						checkStepDone();
					}
				});
			}

			mp.start();

		} else {
			// Geen audio gevonden: fail!
			Toast t = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERROR_AUDIO), Toast.LENGTH_LONG);
			t.show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (dh != null) {
			try {
				// Exceptions from closing the database are swallowed so the rest of the teardown
				// still runs.
				dh.doClose();
			} catch (Exception e) {
			}
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp != null) {
			// The completion listener is detached before stopping and releasing, so no callback
			// can call setYogaStep during teardown.
			mp.setOnCompletionListener(null);
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		}
		super.onDestroy();

	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			zg_step_runtime++;
			// Removes any other pending copies so only one tick chain runs. Example: with a
			// 30-second step, the 30th tick calls checkStepDone and does not repost.
			mHandler.removeCallbacks(mUpdateTimeTask);
			// Fail safe checks indien event audio wordt gemist.
			if (zg_step_runtime >= zg_setting_step_duration) {
				checkStepDone();
			} else {
				mHandler.postDelayed(mUpdateTimeTask, 1000);
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// A position is saved only while audio is playing. The player is then released and set to
		// null, so handleAudio creates a new one after the restore.
		zg_current_audio_time = 0;
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp != null) {
			// Stop audio en bewaar de positie.
			mp.setOnCompletionListener(null);
			try {
				if (mp.isPlaying()) {
					zg_current_audio_time = mp.getCurrentPosition();
					mp.stop();
				}
				mp.release();
				mp = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// These keys must match the ones read in onRestoreInstanceState.
		savedInstanceState.putInt("MyYogaActvityStep", yogaActvityStep);
		savedInstanceState.putInt("MyYogaActvityStepRuntime", zg_step_runtime);
		savedInstanceState.putInt("MyYogaActvityStepSessie", currentSessieCount);
		savedInstanceState.putInt("MyYogaActvityAudioId", zg_current_audio_id);
		savedInstanceState.putInt("MyYogaActvityAudiTime", zg_current_audio_time);
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 for missing keys, which maps to step 0, round 0, and no saved
		// audio position.
		yogaActvityStep = savedInstanceState.getInt("MyYogaActvityStep");
		zg_step_runtime = savedInstanceState.getInt("MyYogaActvityStepRuntime");
		currentSessieCount = savedInstanceState.getInt("MyYogaActvityStepSessie");
		zg_current_audio_id = savedInstanceState.getInt("MyYogaActvityAudioId");
		zg_current_audio_time = savedInstanceState.getInt("MyYogaActvityAudiTime");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timer and audio without changing the step; onResume restarts them and always
		// leaves the activity unpaused.
		setPauze(true, false); // Stop timers
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPauze(true, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only one of pause or resume is offered, depending on the current state.
		menu.findItem(R.id.mn_resume).setVisible(Pauzing);
		menu.findItem(R.id.mn_pauze).setVisible(!Pauzing);
		menu.findItem(R.id.mn_showCounter).setChecked(p.getBoolean(SHOW_PROGRESS_TAG, false));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_zonnegroet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mn_Back:
				onBackPressed();
				break;
			case R.id.mn_pauze:
				setPauze(true, false);
				break;
			case R.id.mn_resume:
				setPauze(true, true);
				break;
			case R.id.mn_showCounter:
				// The new state is saved with apply(), which writes asynchronously. Hiding here
				// uses INVISIBLE, which keeps the counter's layout space, unlike the GONE used in
				// onCreate.
				item.setChecked(!item.isChecked());
				TextView tv = findViewById(R.id.tv_serieCounter);
				SharedPreferences.Editor editor = p.edit();
				editor.putBoolean(SHOW_PROGRESS_TAG, item.isChecked());
				editor.apply();
				if (item.isChecked()) {
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}

/*
 * Drives the recorder screen: it starts RecordService, turns button taps into broadcast actions
 * for that service, and redraws the buttons, LED, timer, VU meter and progress bar from the state
 * broadcasts the service sends back. State codes are 0 idle, 1 recording and 2 playing, read from
 * broadcast extras or from the static RecordService.recorderState. Error and alert text is queued
 * through mMessageHandler and shown after the current callback returns. A banner ad and an
 * interstitial ad are also loaded. The ad button is shown when an interstitial loads and hidden
 * when one fails or is closed without a replacement ready.
 */
package com.torterio.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torterio.base.NF;

@SuppressWarnings("deprecation")
public class RecordActivity extends Activity implements View.OnClickListener { 
    static final String AUDIO_ANY = "audio/*";
    static final String ANY_ANY = "*/*";
    static final String AUDIO_3GPP = "audio/3gpp";
    static final String AUDIO_AMR = "audio/amr"; 
    /**
     * Passed to RemainingTimeCalculator.setBitRate in onCreate.
     */
    static final int BITRATE_AMR = 5900; // bits/sec
    static final int BITRATE_3GPP = 5900; 
    
    String mRequestedType = AUDIO_ANY;
    boolean mRecording;
	/**
	 * Set when a recording could not start or was stopped by a limit; in the idle state it forces
	 * the idle LED back on and hides the VU meter.
	 */
	boolean mSampleInterrupted = false;
	/**
	 * Posted once by the next idle updateUi, then cleared.
	 */
	String mErrorUiMessage = null; // Shown when a recording is interrupted.
	
	ImageButton mRecordButton;
    ImageButton mPlayButton;
    ImageButton mStopButton;
    
    Button mEditButton;
    Button mDiscardButton;
    Intent mIntent;
    IntentFilter mIntentFilter;

    LinearLayout mEDLayout;
    
    Button mAdBtn;
    Button mAdButton;
    TextView mRecordingName;
    TextView mStateMessage;
    ImageView mStateLED;
    ProgressBar mPlayingProgress;
    TextView mTimerView;
    VUMeter mVUMeter;
    /**
     * Read from resources in initViews and used with minutes, then seconds, as its arguments.
     */
    String mTimerFormat;
    RemainingTimeCalculator mRemainingTimeCalculator;
    
    @Override   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        mRequestedType = AUDIO_AMR;
        setContentView(R.layout.record);
        // The screen then reads the service's static recorderState to draw its first state.
        Intent i =new Intent(this,RecordService.class);
        startService(i);
        mRemainingTimeCalculator = new RemainingTimeCalculator();
        // Must run before updateUi and updateTimerView, which use the view fields and mTimerFormat
        // that it fills.
        initViews();
        // sample_length defaults to 0 here, so an idle state draws the no-recording layout.
        updateUi(RecordService.recorderState);
        // State 0 shows sample_length 0, so the timer starts at zero minutes and zero seconds.
        updateTimerView(0);
        
        // Receives the service's state, meter and alert broadcasts; unregistered in onDestroy.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.torterio.recorder.update_ui");
        mIntentFilter.addAction("com.torterio.recorder.update_animation");
        mIntentFilter.addAction("com.torterio.recorder.alert_dialog");
        registerReceiver(myBroadcastReceiver, mIntentFilter);
        mRemainingTimeCalculator.setBitRate(BITRATE_AMR);
        adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest bannerAdRequest = new AdRequest.Builder().build();
	    adView.loadAd(bannerAdRequest);
	    //admob
        mAdBtn = (Button)findViewById(R.id.record_ad_button);
        // Replaces the listener initViews set to this activity; both show the interstitial only
        // once it has loaded.
        mAdBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (interstitialAd.isLoaded())
	                 interstitialAd.show();
			}
        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

        	@Override
            public void onAdLoaded() {
            	if (mAdBtn.getVisibility() == View.INVISIBLE)
            		mAdBtn.setVisibility(View.VISIBLE);

            }
			@Override
            public void onAdClosed() {
            	   // After a shown ad is closed, a new request is made and the button stays hidden
            	   // until onAdLoaded shows it again.
            	   if (!interstitialAd.isLoaded()){
            		   AdRequest adRequest = new AdRequest.Builder().build();
            		   interstitialAd.loadAd(adRequest);
            		   if (mAdBtn.getVisibility() == View.VISIBLE)
                		   mAdBtn.setVisibility(View.INVISIBLE);
            	   }
            	   super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	if (mAdBtn.getVisibility() == View.VISIBLE)
            		mAdBtn.setVisibility(View.INVISIBLE);
            }

				});
    }
    /**
     * Wraps an action string in an Intent, kept in mIntent, and broadcasts it; every command this
     * class sends to the service goes through here.
     */
    public void sendBroadcast(String action){
    	mIntent = new Intent(action);
    	sendBroadcast(mIntent);
    }
    public void onResume(){
    	super.onResume();
    }
    /**
     * The layout is inflated again, so every view field must be rebound before updateUi touches
     * it, and the banner is looked up and loaded anew because its old view was replaced.
     */
    public void onConfigurationChanged(Configuration newConfiguration) {
    	super.onConfigurationChanged(newConfiguration);
    	setContentView(R.layout.record);
        initViews();
        	updateUi(RecordService.recorderState);
        adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }  
	private AdView adView;  
    protected InterstitialAd interstitialAd;
    /**
     * Binds every view field and click listener; it also points mAdBtn at the current ad button so
     * the ad listener changes that button's visibility.
     */
    private void initViews() {
    	mRecordButton = (ImageButton) findViewById(R.id.record_start_button);
        mPlayButton = (ImageButton) findViewById(R.id.record_play_button);
        mStopButton = (ImageButton) findViewById(R.id.record_stop_button);

        mStateLED = (ImageView) findViewById(R.id.stateLED);
        mStateMessage = (TextView) findViewById(R.id.stateMessage1);
        mPlayingProgress = (ProgressBar)findViewById(R.id.stateProgressBar);
        mTimerView = (TextView) findViewById(R.id.timerView);
        mRecordingName = (TextView) findViewById(R.id.record_name);
        mEDLayout = (LinearLayout)findViewById(R.id.record_ed_layout);
        mEditButton = (Button)findViewById(R.id.record_edit_button);
        mDiscardButton = (Button)findViewById(R.id.record_discard_button);
        mVUMeter = (VUMeter) findViewById(R.id.uvMeter);
        mRecordButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);  
        mEditButton.setOnClickListener(this); 
        mDiscardButton.setOnClickListener(this);
        
        mTimerFormat = getResources().getString(R.string.timer_format);
        mAdButton = (Button)findViewById(R.id.record_ad_button);
        mAdButton.setOnClickListener(this);
        mAdBtn = mAdButton;
    }     
    
    /**
     * Sent just before recording starts, using the music player's service command broadcast with
     * command pause.
     */
    private void stopAudioPlayback() {
        // Ask the music player to pause.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }
	/**
	 * Discard is broadcast only after the user confirms; cancel does nothing.
	 */
	private void discardConfirm(){
		new AlertDialog.Builder(this)
        		.setTitle(R.string.discard_msg)
        		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				sendBroadcast("com.torterio.recorder.discard_recording");
        				}
        		})
        		.setNegativeButton(R.string.cancel, null)
        		.show();
		
	}
	@Override
    public void onClick(View button) {
        // Disabled buttons are ignored; updateUi enables only the buttons valid for the current
        // state.
        if (!button.isEnabled()) {
            return;
        }
        
        switch (button.getId()) {
        case R.id.record_start_button:
            // Checks run in order, mounted storage first and then free space; either failure sets
            // the error and redraws idle, which posts the message.
            mRemainingTimeCalculator.reset();
            if (!NF.isExternalStorageMounted()) {
                mSampleInterrupted = true;
                mErrorUiMessage = getString(R.string.insert_sd_card);
                updateUi();
            } else if (!mRemainingTimeCalculator.diskSpaceAvailable()) {
                mSampleInterrupted = true;
                mErrorUiMessage = getString(R.string.storage_is_full);
                updateUi();
             }
            else {
                // Clearing both flags before starting keeps an earlier error from being shown
                // again.
                mErrorUiMessage = null;
                mSampleInterrupted = false;
                stopAudioPlayback();
                sendBroadcast("com.torterio.recorder.start_recording");
            }
              break;
        case R.id.record_play_button:
        	sendBroadcast("com.torterio.recorder.play_recording");
            break;
        case R.id.record_stop_button:
        	sendBroadcast("com.torterio.recorder.stop_recording");
            break;
        case R.id.record_edit_button:
        	// Stop playback before editing
        	if (RecordService.recorderState == 2)
        		sendBroadcast("com.torterio.recorder.stop_recording");
        	sendBroadcast("com.torterio.recorder.edit_recording");
        	break;
        case R.id.record_discard_button:
        	discardConfirm();
        	break;
        case R.id.record_ad_button:
        	if (interstitialAd.isLoaded())
        		interstitialAd.show();
        	break;
        }
    } 
    
    protected void onStart(){
    	super.onStart();
    }
    public void onStop(){
    	super.onStop();
    }
    protected void onPause(){
    	super.onPause();
    }
    /**
     * Asks for confirmation before finishing the activity.
     */
    public void exit() {
		new AlertDialog.Builder(this)
        		.setTitle(R.string.exit_msg)
        		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			finish();
            		}
        		})
        		.setNegativeButton(R.string.cancel, null)
        		.show();
    }
    /**
     * Pairs with registerReceiver in onCreate.
     */
    public void onDestroy(){
    	super.onDestroy();
    	unregisterReceiver(myBroadcastReceiver);
    }
    private void updateTimerView(int state){
    	updateTimerView(state, 0, 0, 0);
    }
	/**
	 * Example: recording with recorder_progress 125 shows 125/60 = 2 and 125%60 = 5 through
	 * mTimerFormat, and playing 30 of 120 seconds sets the bar to 100*30/120 = 25; idle shows the
	 * full sample_length instead.
	 */
	private void updateTimerView(int state, int recorder_progress, int sample_length, int max_amplitude) {
        // state 1: recording, state 2: playing
        boolean ongoing = state == 1 || state == 2;
        long time = ongoing ? recorder_progress : sample_length;
        String timeStr = String.format(mTimerFormat, time/60, time%60);
        mTimerView.setText(timeStr);
        if(state == 2){
        	mPlayingProgress.setProgress((int)(100*time/sample_length));
        }
        else if (state == 1){
        	// Only during recording are the meter and remaining time refreshed, and
        	// updateTimeRemaining may stop the recording.
        	mVUMeter.setMaxAmplitude(state, max_amplitude);
            updateTimeRemaining();
        }
    }
	/**
	 * Stops recording when the calculator reports no time left, choosing the message from its
	 * current limit: 1 is maximum length, 2 is storage full, and anything else gives no message.
	 * The message waits for the next idle updateUi to post it.
	 */
	private void updateTimeRemaining() {
        long t = mRemainingTimeCalculator.timeRemaining(); 
        if (t<=0) {
            mSampleInterrupted = true;           
            int limit = mRemainingTimeCalculator.currentLowerLimit();
            switch (limit) {
              case 1:
                  mErrorUiMessage = getResources().getString(R.string.max_length_reached);
                  break;
              case 2:
                  mErrorUiMessage = getResources().getString(R.string.storage_is_full);
                  break;
              default:
                  mErrorUiMessage = null;
                  break;
            }
            sendBroadcast("com.torterio.recorder.stop_recording");
        } 
        else{
            Resources res = getResources();
        	String timeStr = "";
        	// Example: t = 45 shows 45 seconds, t = 300 shows 300/60+1 = 6 minutes, rounded up,
        	// and t of 540 or more leaves the message empty.
        	if (t < 60)
               	timeStr = String.format(res.getString(R.string.sec_available) ,t);
            else if (t < 540)
               	timeStr = String.format(res.getString(R.string.min_available) ,t/60+1);
            mStateMessage.setText(timeStr);
        }
      
    }
	/**
	 * The overloads fill missing arguments with 0 and an empty name, so updateUi() draws idle with
	 * no recording, which is how onClick shows storage errors.
	 */
	private void updateUi(){
		updateUi(0, 0);
	}
	private void updateUi(int state){
		updateUi(state, 0);
	}
	private void updateUi(int state, int sample_length){
		updateUi(state, sample_length, "");
	}
	/**
	 * Sets enabled, focusable and visibility for each control from state; in idle, sample_length
	 * decides whether a recording exists to play, edit or discard.
	 */
	private void updateUi(int state, int sample_length, String recording_name) {
		switch (state) {
        case 0: // idle
            if (sample_length == 0) {
                mRecordButton.setEnabled(true);
                mRecordButton.setFocusable(true);
                mPlayButton.setEnabled(false);
                mPlayButton.setFocusable(false);
                mStopButton.setEnabled(false);
                mStopButton.setFocusable(false);
                mRecordButton.requestFocus();
                
                mStateMessage.setVisibility(View.INVISIBLE);
                mStateLED.setVisibility(View.VISIBLE);
                mStateLED.setImageResource(R.drawable.idle_led);
                mEDLayout.setVisibility(View.INVISIBLE);
                mVUMeter.setVisibility(View.INVISIBLE);
                mPlayingProgress.setVisibility(View.INVISIBLE);
                mRecordingName.setVisibility(View.INVISIBLE);                
            } else {
                mRecordButton.setEnabled(true);
                mRecordButton.setFocusable(true);
                mPlayButton.setEnabled(true);
                mPlayButton.setFocusable(true);
                mStopButton.setEnabled(false);
                mStopButton.setFocusable(false);
                
                mStateMessage.setVisibility(View.GONE);
                mStateLED.setVisibility(View.INVISIBLE);
                mEDLayout.setVisibility(View.VISIBLE);
                mVUMeter.setVisibility(View.INVISIBLE);
                mPlayingProgress.setVisibility(View.INVISIBLE);
                mRecordingName.setText(recording_name);
                mRecordingName.setVisibility(View.VISIBLE);
            }
            // An interrupted sample keeps the idle LED visible even when a recording exists.
            if (mSampleInterrupted) {
                mStateLED.setImageResource(R.drawable.idle_led);
                mStateLED.setVisibility(View.VISIBLE);
                mVUMeter.setVisibility(View.INVISIBLE);
            }
            // The message is queued rather than shown inline, and cleared so it appears once.
            if (mErrorUiMessage != null) {
            	Message msg = new Message();
            	msg.obj = mErrorUiMessage;
            	call(UI_ALERT_MESSAGE, msg);
            	mErrorUiMessage = null;
            }
            break;
        case 1: // recording
            mRecordButton.setEnabled(false);
            mRecordButton.setFocusable(false);
            mPlayButton.setEnabled(false);
            mPlayButton.setFocusable(false);
            mStopButton.setEnabled(true);
            mStopButton.setFocusable(true);
            
            mStateMessage.setVisibility(View.VISIBLE);
            mStateLED.setVisibility(View.VISIBLE);
            mStateLED.setImageResource(R.drawable.recording_led);
            mEDLayout.setVisibility(View.INVISIBLE);
            mVUMeter.setVisibility(View.VISIBLE);
            mPlayingProgress.setVisibility(View.INVISIBLE);
            mRecordingName.setText(recording_name);
            mRecordingName.setVisibility(View.VISIBLE);
            break;
        case 2: // playing
            mRecordButton.setEnabled(true);
            mRecordButton.setFocusable(true);
            mPlayButton.setEnabled(false);
            mPlayButton.setFocusable(false);
            mStopButton.setEnabled(true);
            mStopButton.setFocusable(true);
            
            mStateMessage.setVisibility(View.GONE);
            mStateLED.setVisibility(View.GONE);
            mEDLayout.setVisibility(View.VISIBLE);
            mVUMeter.setVisibility(View.GONE);
            mPlayingProgress.setVisibility(View.VISIBLE);
            mRecordingName.setText(recording_name);
            mRecordingName.setVisibility(View.VISIBLE);
            break;
        default:
                break;
        }
        
        // Redraws the meter after its visibility or amplitude may have changed.
        mVUMeter.invalidate();        
    }
	/**
	 * Handles three service actions: update_animation only feeds the VU meter; update_ui redraws
	 * the whole state when update_state is true, otherwise just the timer; alert_dialog queues a
	 * dialog with the alert_message text. Missing int extras default to 0, which is the idle
	 * state.
	 */
	BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver(){                
		@Override                
		public void onReceive(Context context, Intent intent)                
		{                         
			String action = intent.getAction();    
			if(action.equals("com.torterio.recorder.update_animation")){
				int state = intent.getIntExtra("state", 0);
				int max_amplitude = intent.getIntExtra("max_amplitude", 0);
				mVUMeter.setMaxAmplitude(state, max_amplitude);
			}
			else if(action.equals("com.torterio.recorder.update_ui")){       
				int state = intent.getIntExtra("state", 0);
				boolean update_state = intent.getBooleanExtra("update_state", false);
        		int recorder_progress = intent.getIntExtra("recorder_progress", 0);
        		int sample_length = intent.getIntExtra("sample_length", 0);
        		int max_amplitude = intent.getIntExtra("max_amplitude", 0);
        		String recording_name = intent.getStringExtra("recording_name");
				if (update_state){
        			updateUi(state, sample_length, recording_name);
        			updateTimerView(state, recorder_progress, sample_length, max_amplitude);
        		}       
        		else{   	
        			updateTimerView(state, recorder_progress, sample_length, max_amplitude);
        			}                     	           
			}
			else if(action.equals("com.torterio.recorder.alert_dialog")){
				String messageStr = intent.getStringExtra("alert_message");
				Message msg = new Message();
            	msg.obj = messageStr;
            	call(UI_ALERT_DIALOG, msg);
			}
		}
        
    };
    /**
     * Not cancelable, so only its button dismisses it.
     */
    public void showAlertDialog(String s) {
         new AlertDialog.Builder(this)
                 .setTitle(R.string.app_name)
                 .setMessage(s)
                 .setPositiveButton(R.string.sure, null)
                 .setCancelable(false)
                 .show();
    }

     public static final int UI_ALERT_MESSAGE = 0;
     public static final int UI_ALERT_DIALOG = 1;
         
     /**
      * Created with the activity on the main thread, so messages queued by call are handled there
      * after the current callback returns.
      */
     public final Handler mMessageHandler = new Handler(){       
      	public void handleMessage(Message msg){
      		ui(msg.what, msg);
          	}        
     };
	/**
	 * UI_ALERT_MESSAGE goes to NF.alert and UI_ALERT_DIALOG to showAlertDialog; both cast msg.obj
	 * to a String.
	 */
	public void ui(int what, Message msg){
    	switch(what){
    	case UI_ALERT_MESSAGE:
    		NF.alert(this, (String)msg.obj);
    		break;
    	case UI_ALERT_DIALOG:
    		showAlertDialog((String)msg.obj);
    		break;
    	}
	}
	/**
	 * Sends a fresh message, so obj is null.
	 */
	public final void call(int what){
		call(what, new Message());
	}
    /**
     * Stores the code in msg.what so that ui can dispatch on it.
     */
    public final void call(int what, Message msg){
    	msg.what = what;
		mMessageHandler.sendMessage(msg);
	}

}

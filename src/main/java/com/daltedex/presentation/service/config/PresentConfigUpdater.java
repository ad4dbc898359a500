/*
 * Runs configuration refresh work on the looper of PresentConfigHandler.sThread, so DataChannel
 * calls happen on that thread instead of the caller's. Callers post one of two message codes:
 * WHAT_UPDATE runs the data channel with no arguments, either at once or after a random lag, and
 * PRESENTATION_UPDATE runs it with the current Ararat data after a delay the caller chooses.
 * Runtime failures are dropped unless PresentationSystem.DUMPINFO is set.
 */
package com.daltedex.presentation.service.config;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.daltedex.noah.ararat.DataChannel;
import com.daltedex.presentation.service.PresentationSystem;

import java.util.Random;

public class PresentConfigUpdater
{
	private static final String TAG = "PresentConfigUpdater";

	private Handler mHandler;

	private static final int WHAT_UPDATE = 1;

	private static final int PRESENTATION_UPDATE = 2;

	public PresentConfigUpdater()
	{
        mHandler = new Handler(PresentConfigHandler.sThread.getLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    if (msg.what == WHAT_UPDATE)
                    {
                        tryPrepareLocal();
                    }
                    if(msg.what == PRESENTATION_UPDATE)
                    {
                        fetchRemotePresentation();
                    }
                }
                catch (RuntimeException e)
                {
                    // With DUMPINFO off, the exception is discarded so this handler thread keeps
                    // processing later messages.
                    if (PresentationSystem.DUMPINFO)
                    {
                        throw e;
                    }
                }
                super.handleMessage(msg);
            }

            private void tryPrepareLocal()
            {
                if (PresentationSystem.DUMPINFO)
                {
                    Log.d(TAG, "PresentUpdater update in thread");
                }
                DataChannel.getInstance().runDataChannel();
            }

            private void fetchRemotePresentation(){
                if (PresentationSystem.DUMPINFO)
                {
                    Log.d(TAG, "PresentUpdater update in thread");
                }
                DataChannel.getInstance().runDataChannel(PresentationSystem.getInstance().getCurrentAraratData());
            }
        };
	}

	public void update()
	{
		update(false);
	}

	/**
	 * Launch the presentation config update, after a random wait. The default
	 * random wait range is 1 hour.
	 */
	public void updateWithDelay()
	{
		update(true);
	}

	public void update(final boolean withDelay)
	{
		Message msg = mHandler.obtainMessage(WHAT_UPDATE);
		if (withDelay)
		{
		    // The default window is one hour in milliseconds. A positive interval from the native
		    // app info replaces it, and a RemoteException keeps the default.
		    long interval = 3600000L;
		    try
		    {
                long updateCheckInterval = PresentationSystem.getInstance().getNativeAppInfo().getUpdateCheckInterval();
                if(updateCheckInterval > 0)
                    interval = updateCheckInterval;
            }
            catch (RemoteException e)
            {
            }
			// The lag is uniform in [0, interval), so the one-hour default yields a wait under 60
			// minutes. The log line divides by 1000 and 60 to show that wait in minutes.
			int randomLag = new Random().nextInt((int) interval);
            Log.i(TAG,"delay time: " + (float)randomLag/1000/60);
			mHandler.sendMessageDelayed(msg, randomLag);
		}
		else
		{
		    Log.i(TAG,"delay time: 0");
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Unlike update, this posts PRESENTATION_UPDATE with exactly the given delay and no
	 * randomness.
	 */
	public void forceUpdate(int delayMillis){
        Message msg = mHandler.obtainMessage(PRESENTATION_UPDATE);
        mHandler.sendMessageDelayed(msg,delayMillis);
    }
}

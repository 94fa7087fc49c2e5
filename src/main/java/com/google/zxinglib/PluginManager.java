/*
 * Adds a CaptureFragment to an activity's container and later removes it. The constructor keeps
 * the activity's support FragmentManager; with a null activity it stays null, and addFragment and
 * backToBrowserPage then do nothing. Each added fragment is recorded in mFragmentList.
 * backToBrowserPage removes all recorded fragments and then empties the list.
 */
package com.google.zxinglib;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {

    public static final String TAG = "Browser_ScanManager";
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private int mContainerId;
    private FragmentManager mFragmentManager;

    public PluginManager(FragmentActivity activity) {
    	if (activity == null) {
    		return;
    	}
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        mFragmentManager = fragmentManager;
    }

    /**
     * context must be a FragmentActivity or the cast throws ClassCastException; the container id
     * is stored for addFragment to use.
     */
    public void startScan(Context context,int containerID,boolean isNight) {
        Fragment captureFragment = CaptureFragment.newInstance();
        mContainerId = containerID;
        Bundle bundle = new Bundle();
        bundle.putInt("containers_id", mContainerId);
        bundle.putBoolean("is_night_mode", isNight);
        captureFragment.setArguments(bundle);
        addFragment((FragmentActivity)context,captureFragment);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void addFragment(FragmentActivity activity,Fragment fragment) {
    	if (activity == null || fragment == null || mFragmentManager == null) {
    		return;
    	}
    	
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // no_anim is used for both enter and exit.
        transaction.setCustomAnimations(R.anim.no_anim, R.anim.no_anim);
        transaction.add(mContainerId,fragment).commitAllowingStateLoss();

        // Forces the activity's pending transactions to run now rather than later, including this
        // add when mFragmentManager belongs to the same activity.
        activity.getSupportFragmentManager().executePendingTransactions();
        if (mFragmentList == null) {
            mFragmentList = new ArrayList<Fragment>();
        }
        mFragmentList.add(fragment);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void backToBrowserPage(){
    	if (mFragmentManager == null) {
    		return;
    	}
    	
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // With nothing recorded, no transaction is committed.
        if(mFragmentList != null && mFragmentList.size() > 0){
            for (Fragment fragment: mFragmentList) {
                fragmentTransaction.remove(fragment);
            }
            // A transaction may only be committed once
            fragmentTransaction.commitAllowingStateLoss();
            // Clearing the list makes a second call a no-op until startScan adds another fragment.
            mFragmentList.clear();
        }
    }

}

/*
 * Relays the fragment's lifecycle callbacks (resume, pause, stop, destroy, attach, detach and
 * hidden changes) to one listener. That listener is held in a static weak reference shared by
 * every instance of the class and its subclasses. Each override runs the framework method and then
 * passes this fragment to the listener, so the listener can tell instances apart. Because the
 * reference is weak, a listener that has been collected simply receives nothing.
 */
package com.priterel.nowbook.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {



    /**
     * The paused flag is true from onPause until the next onResume, and hidden mirrors the last
     * value given to onHiddenChanged.
     */
    private  boolean paused = false;
    private  boolean hidden = false;
    private  boolean enabled = true;
    /**
     * Being static, one listener observes all BaseFragment instances; being weak, holding it here
     * does not keep the listener alive.
     */
    private static WeakReference<FragmentLifecycleListener> listenerRef;

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        if(listenerRef != null){
            // Both checks are needed, and the same pair repeats in every callback below: the
            // reference may be unset, and its referent may already have been collected.
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentResumed(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentPaused(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentStopped(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentDestroyed(this);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentContextAttached(this);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentActivityChanged(this);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                // onDetach reports through onFragmentActivityChanged, the same callback
                // onAttach(Activity) uses, so the listener gets no separate detach event.
                listener.onFragmentActivityChanged(this);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // This is stored before the framework call and the listener notification, so hidden
        // already matches the new state when the listener runs.
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        if(listenerRef != null){
            FragmentLifecycleListener listener = listenerRef.get();
            if(listener != null){
                listener.onFragmentHiddenChanged(this,hidden);
            }
        }
    }


    public interface FragmentLifecycleListener{
         void onFragmentResumed(BaseFragment baseFragment);
         void onFragmentHiddenChanged(BaseFragment baseFragment,boolean hidden);
         void onFragmentPaused(BaseFragment baseFragment);
         void onFragmentStopped(BaseFragment baseFragment);
         void onFragmentDestroyed(BaseFragment baseFragment);
         void onFragmentActivityChanged(BaseFragment baseFragment);
         void onFragmentContextAttached(BaseFragment baseFragment);
    }
}

package retain;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A headless retained fragment, found by tag, that keeps one RetainedObject alive across
 * configuration changes.
 */
public class RetainerFragment extends Fragment {
    private RetainedObject retained;

    public static RetainerFragment findOrCreate(String tag, FragmentManager fm) {
        RetainerFragment fragment = (RetainerFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainerFragment();
            try {
                // Committing now lets a findFragmentByTag right after this call find the fragment.
                // commitNow throws while the manager is running another transaction.
                fm.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                // The fragment manager is busy with another transaction: add it with the next one.
                fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, onAttach and onDetach run on every configuration
        // change, and onDestroy runs only when the fragment is finally removed.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (retained != null)
            retained.onRetainerAttached(this, context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (retained != null)
            retained.onRetainerDetached(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (retained != null)
            retained.onRetainerDestroyed(this);
    }

    public RetainedObject getRetained() {
        return retained;
    }

    /**
     * Keeps the object; when the retainer is already attached the object hears it at once.
     */
    public void setRetained(RetainedObject retained) {
        this.retained = retained;
        if (retained != null && getContext() != null)
            retained.onRetainerAttached(this, getContext());
    }
}

/*
 * Inflates activity_main and, on a first start only, puts a SisterExpressionFragment into
 * R.id.container.
 */
package com.fendetra.badcat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendetra.badcat.fragments.SisterExpressionFragment;

/**
 * The launcher: six fixed images with their save buttons above the card stack fragment.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the earlier fragment, so adding again
        // here would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SisterExpressionFragment())
                    .commit();
        }
    }
}

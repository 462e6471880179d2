package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.ui.fragments.LoginCreateSubscriptionFragment;

/**
 * Host for LoginCreateSubscriptionFragment, which links the Play subscription to an account. The
 * "login_from" extra is handed on to the fragment.
 */
public class LoginCreateSubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, LoginCreateSubscriptionFragment.Companion.newInstance(getIntent().getIntExtra("login_from", 0)))
                    .commitAllowingStateLoss();
        }
    }
}

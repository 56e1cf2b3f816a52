package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's main screens (home and editor).
 */
public class BaseActivity extends AppCompatActivity {
}

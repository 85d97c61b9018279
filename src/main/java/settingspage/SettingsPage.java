/*
 * Builds the Settings page from the settings_page layout and shows the app version once, at
 * construction. It keeps the sound switch and AppPreferences in step: a user toggle writes the
 * preference, and onPageShown reads it back each time the page appears.
 */
package settingspage;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.wellelio.mittkorkort.R;

import app.util.DensityUtils;
import pages.BasePage;
import prefs.AppPreferences;

/**
 * The Settings page of the main screen: the sound on/off setting that the test screens read, and
 * the app version.
 */
public class SettingsPage extends BasePage {

    private SwitchCompat soundSwitch;

    public SettingsPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.settings_page, this, true);

        soundSwitch = findViewById(R.id.switchSound);
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // This also runs when onPageShown calls setChecked with a value that differs from
                // the switch, which writes the same stored value back.
                AppPreferences.setSoundEnabled(isChecked);
            }
        });
        ((TextView) findViewById(R.id.textViewVersion)).setText(DensityUtils.getAppVersion(context));
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.Settings);
    }

    @Override
    public void onPageShown() {
        soundSwitch.setChecked(AppPreferences.isSoundEnabled());
    }
}

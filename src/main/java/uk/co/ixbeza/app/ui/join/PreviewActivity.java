package uk.co.ixbeza.app.ui.join;

import android.os.Bundle;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.databinding.ActivityPreviewBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.PreviewMapFragment;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.Extras;

/**
 * Shows one map of the downloaded game before joining. The MAP extra names the map's server id
 * (the game's first map when it is missing or unknown); GAMES_MASTER shows every task group pin.
 */
public class PreviewActivity extends AbstractActivity {

    /**
     * Read by PreviewMapFragment once its view is laid out.
     */
    public LicenseeMap mapToSet;

    private ActivityPreviewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Set before the fragment is added, because the fragment reads it once laid out. A missing
        // MAP extra is passed as 0.
        mapToSet = GameManager.getInstance(this).getLicenseeMapForServerId(getIntent().getIntExtra(Extras.MAP, 0));

        binding.doneButton.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_done, "button_done", null));
        binding.doneButton.setOnClickListener(v -> finish());

        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // a new replace would swap it for a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preview_map_fragment, new PreviewMapFragment())
                    .commit();
        }
    }

    /**
     * Read from the intent on each call. False when the extra is absent.
     */
    public boolean isGamesMaster() {
        return getIntent().getBooleanExtra(Extras.GAMES_MASTER, false);
    }
}

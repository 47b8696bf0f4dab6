/*
 * Runs the join flow for the current game: it starts the file download at once, collects tribe,
 * captain, games-master or rejoin choices, a team name and a photo into one Player, and on Join
 * hands that player to GameManager before opening the tutorial or the main menu. The Join button
 * does two jobs, downloading or retrying until downloaded is true and joining after that. The
 * download runs on the thread pool, reports progress through a main-looper Handler registered with
 * FileUtils, and comes back through runOnUiThread. The WG_PREFS file carries the auth, rejoin PIN
 * and team photo entries that later screens read.
 */
package uk.co.ixbeza.app.ui.join;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.managers.DownloadManager;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.GameInformationActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.CameraHelper;
import uk.co.ixbeza.app.utils.CircularBitmapLoader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.utils.logging.LogCategory;
import uk.co.ixbeza.app.utils.logging.WGLog;

/**
 * The join screen of a downloaded game. It downloads the game's files and lets the team pick its
 * tribe (list or team code, or become captain), name and photo, then stores the team as the local
 * player and opens the tutorial or the game, whose stream service sends the join. A
 * pin@code/tribe code arrives through the REJOIN_PIN and TRIBE_ID prefs, a login through
 * PRE_AUTH_DATA.
 */
public class JoinActivity extends AbstractActivity {
    /**
     * Passed to CommonUtils.setBackground as its tag.
     */
    private static final String TAG = JoinActivity.class.getSimpleName();
    /**
     * onRequestPermissionsResult acts only on this request code; any other result is passed to
     * super and otherwise ignored.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private GameManager mGameManager;
    private SharedPreferences prefs;
    /**
     * A single editor is shared by every write here, and each write uses commit, which stores the
     * value before the next line runs.
     */
    private SharedPreferences.Editor editor;

    /**
     * The local team being joined; stored and made current only when Join is pressed.
     */
    private final Player player = new Player();
    /**
     * An empty name means a default name is chosen at join time; the rename dialog stores it
     * trimmed.
     */
    private String teamName = "";
    /**
     * Set from the REJOIN_PIN pref or the rejoin dialog; it lifts the tribe requirement in
     * joinClicked and is passed on to the tutorial.
     */
    private boolean isRejoin;
    // Set once the manager PIN has been entered correctly.
    private boolean gamesMaster;
    /**
     * True from startDownload until downloadFinished or downloadFailed; it gates the progress text
     * and the back-press confirmation.
     */
    private boolean downloading;
    /**
     * Once true it is never reset: the button then joins instead of downloading, and the map
     * preview and tutorial menu items can show.
     */
    private boolean downloaded;

    private LinearLayout step1Container;
    private LinearLayout step2Container;
    private LinearLayout progressAndJoin;
    private View fragmentContainer;
    private TextView txtStep1Content;
    private TextView txtTribeName;
    private ImageView tribeTrimImage;
    private LinearLayout selfieSection;
    private ImageView imgTeamPreview;
    private TextView txtTapToTake;
    private TextView downloadingText;
    private ProgressBar progressView;
    private Button btnJoinGame;

    private Camera camera;
    /**
     * cameraHelper being non-null is how teamPhotoClicked tells a second tap, which takes the
     * photo, from a first tap, which opens the preview.
     */
    private CameraHelper cameraHelper;
    // Set while a photo is being taken, until its picture arrives.
    private boolean takingPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        mGameManager = GameManager.getInstance(this);
        // Reached from AccessActivity after a restart with GAME_LOADED, before anything is loaded.
        if (mGameManager.getCurrentGame() == null || mGameManager.getCurrentTheme() == null) {
            mGameManager.setupPreloadedGame();
        }
        // The same prefs file supplies the REJOIN_PIN and TRIBE_ID entries read below.
        prefs = getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // A login hands over the server's token for the identifier typed there; both go into the
        // join request.
        AuthResponse preAuthData = getIntent().getParcelableExtra(Extras.PRE_AUTH_DATA);
        if (preAuthData != null) {
            editor.putString("AUTH_TOKEN", preAuthData.getPlayerAuthToken());
            editor.putString("AUTH_IDENTIFIER", getIntent().getStringExtra("AUTH_IDENTIFIER"));
            // Stored before the rest of the screen is set up, so the token is in place whatever
            // path the join takes.
            editor.commit();
        }

        // The pin part of a pin@code code rejoins an existing team.
        String rejoinPin = prefs.getString("REJOIN_PIN", "");
        if (!TextUtils.isEmpty(rejoinPin)) {
            player.setRejoinPin(rejoinPin);
            isRejoin = true;
        }
        player.setLocal(true);

        step1Container = findViewById(R.id.step1Container);
        step2Container = findViewById(R.id.step2Container);
        progressAndJoin = findViewById(R.id.progressAndJoin);
        fragmentContainer = findViewById(R.id.fragment_container);
        txtStep1Content = findViewById(R.id.txtStep1Content);
        txtTribeName = findViewById(R.id.txtTribeName);
        tribeTrimImage = findViewById(R.id.tribeTrimImage);
        selfieSection = findViewById(R.id.selfieSection);
        imgTeamPreview = findViewById(R.id.imgTeamPreview);
        txtTapToTake = findViewById(R.id.txtTapToTake);
        downloadingText = findViewById(R.id.downloadingText);
        progressView = findViewById(R.id.progressAndJoinView);
        btnJoinGame = findViewById(R.id.btnJoinGame);

        // From here on the current game and theme are assumed to be non-null, which
        // setupPreloadedGame is relied on to ensure.
        setTitle(mGameManager.getCurrentGame().getName());
        ((TextView) findViewById(R.id.txtStep1Heading)).setText(localized(R.string.join_step_1_label, "join_step_1_label"));
        ((TextView) findViewById(R.id.txtStep2Heading)).setText(localized(R.string.join_step_2_label, "join_step_2_label"));
        ((TextView) findViewById(R.id.txtStep2Content)).setText(localized(R.string.join_loaded_photo_hint, "join_loaded_photo_hint"));
        txtStep1Content.setText(localized(R.string.join_loaded_team_name_hint, "join_loaded_team_name_hint"));
        txtTapToTake.setText(localized(R.string.join_take_hint_label, "join_take_hint_label"));
        // The tribe label stays hidden until a tribe or captaincy is chosen.
        txtTribeName.setVisibility(View.GONE);
        if (mGameManager.getCurrentTheme().getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, findViewById(R.id.rlJoinContainer), mGameManager, TAG);
        }

        step1Container.setOnClickListener(v -> editTeamName());
        imgTeamPreview.setOnClickListener(v -> teamPhotoClicked());
        txtTapToTake.setOnClickListener(v -> teamPhotoClicked());
        // The button is disabled while a download runs, so a tap here before downloaded is set
        // only happens after a storage warning or a failure, and it starts the download again.
        btnJoinGame.setOnClickListener(v -> {
            if (downloaded) {
                joinClicked();
            } else {
                startDownload();
            }
        });

        // A team given in the code (code/tribe) is taken at once; otherwise a team game asks for
        // one, unless the team is rejoined, whose tribe the server keeps.
        String tribeId = prefs.getString("TRIBE_ID", "");
        boolean teamGame = mGameManager.getCurrentGame().isCollaborative();
        // For example, a team game with an empty TRIBE_ID and no rejoin PIN shows the list or code
        // entry and hides the steps, while a game that is not a team game always shows the steps.
        if (teamGame && !tribeId.isEmpty() && mGameManager.getCurrentGame().isCorrectTribeId(tribeId)) {
            didSelectTribeIdentifier(tribeId);
        } else {
            showTribeEntry(teamGame && !isRejoin);
        }

        // The download starts whatever tribe entry is showing, so the files load while the team
        // makes its choices.
        startDownload();
    }

    private String localized(int resId, String key) {
        return StringTranslator.getInstance(this).localizedStringForKey(resId, key, null);
    }

    /**
     * Shows the team list or the team code entry over the steps, or hides it again.
     */
    private void showTribeEntry(boolean show) {
        if (show) {
            // isPlayerSelectsTribe chooses between the list and the code entry; replace keeps
            // repeated opens from stacking fragments.
            Fragment fragment = mGameManager.getCurrentGame().isPlayerSelectsTribe()
                    ? new TribeSelectFragment() : new TribeCodeEntryFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // The entry fragment and the steps are never visible together.
        fragmentContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        step1Container.setVisibility(show ? View.GONE : View.VISIBLE);
        step2Container.setVisibility(show ? View.GONE : View.VISIBLE);
        progressAndJoin.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Used by onCreate for a tribe code from prefs; it always joins as an ordinary member, not as
     * captain.
     */
    public void didSelectTribeIdentifier(String tribeIdentifier) {
        didSelectTribeIdentifier(tribeIdentifier, false);
    }

    /**
     * Called by the team list and the team code entry, the latter from a background thread.
     */
    public void didSelectTribeIdentifier(String tribeIdentifier, boolean asCaptain) {
        // On the UI thread runOnUiThread runs the block at once; from the code entry's thread it
        // is queued.
        runOnUiThread(() -> {
            // A code that matches no tribe clears the player's tribe and leaves the label as it
            // was; joinClicked then shows the entry again unless asCaptain was set.
            Tribe tribe = TribeManager.getTribeForCode(this, tribeIdentifier);
            player.setTribe(tribe);
            player.setCaptain(asCaptain);
            showTribeEntry(false);
            if (tribe != null) {
                String name = tribe.getName();
                if (asCaptain) {
                    // For example, tribe "Red" chosen as captain is shown as "Red" followed by a
                    // space and the localized captain suffix.
                    name = name + " " + localized(R.string.menu_captain_suffix, "menu_captain_suffix");
                }
                txtTribeName.setText(name);
                txtTribeName.setVisibility(View.VISIBLE);
                tribeTrimImage.setBackgroundColor(tribe.hexToColor());
            }
        });
    }

    /**
     * A captain joins without a tribe; the server creates one and returns it in the join reply.
     */
    public void didSelectCaptain() {
        // Clears any tribe chosen earlier, so the captain joins tribeless and joinClicked's tribe
        // check is passed through isCaptain.
        player.setTribe(null);
        player.setCaptain(true);
        showTribeEntry(false);
        txtTribeName.setText(localized(R.string.captain_next_steps, "captain_next_steps"));
        txtTribeName.setVisibility(View.VISIBLE);
    }

    private void editTeamName() {
        // The dialog opens pre-filled with the current name, so cancelling or pressing OK without
        // edits keeps it.
        EditText input = new EditText(this);
        input.setText(teamName);
        input.setHint(localized(R.string.join_edit_hint_label, "join_edit_hint_label"));
        new AlertDialog.Builder(this)
                .setTitle(localized(R.string.join_change_team_name_label, "join_change_team_name_label"))
                .setView(input)
                .setPositiveButton(localized(R.string.button_ok, "button_ok"), (dialog, which) -> {
                    // Whitespace-only input becomes empty, which puts the hint back and later
                    // leads to a default name.
                    teamName = input.getText().toString().trim();
                    txtStep1Content.setText(teamName.isEmpty()
                            ? localized(R.string.join_loaded_team_name_hint, "join_loaded_team_name_hint") : teamName);
                })
                .setNegativeButton(localized(R.string.button_cancel, "button_cancel"), null)
                .show();
    }

    /**
     * The first tap shows the front camera in the photo section, the next tap takes the photo.
     */
    private void teamPhotoClicked() {
        if (cameraHelper != null) {
            takeTeamPhoto();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which opens the preview only if
            // the permission was granted; a denial leaves the photo section unchanged.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        } else {
            startCameraPreview();
        }
    }

    private void startCameraPreview() {
        camera = CameraHelper.getCameraInstance();
        if (camera == null) {
            WGLog.w("No camera available for the team photo", LogCategory.MEDIA);
            return;
        }
        // Tapping the live preview also takes the photo, the same as tapping the hint text.
        cameraHelper = new CameraHelper(this, this, camera, CommonUtils.isPhone(this), null);
        cameraHelper.setOnClickListener(v -> takeTeamPhoto());
        // Index 0 puts the preview first in the selfie section, and copying the preview image's
        // layout params gives it the same size as the image it replaces.
        selfieSection.addView(cameraHelper, 0, new LinearLayout.LayoutParams(imgTeamPreview.getLayoutParams()));
        imgTeamPreview.setVisibility(View.GONE);
    }

    private void stopCameraPreview() {
        // With no preview open this only makes sure the preview image is visible again.
        if (cameraHelper != null) {
            // Removing the surface releases the camera.
            selfieSection.removeView(cameraHelper);
            cameraHelper = null;
            camera = null;
            takingPhoto = false;
            // Both references are dropped before the release, so no later tap can reach a released
            // camera.
            CameraHelper.releaseCamera();
        }
        imgTeamPreview.setVisibility(View.VISIBLE);
    }

    /**
     * The photo is kept as TEAM_IMAGE_FILE, which the join uploads as the team's picture.
     */
    private void takeTeamPhoto() {
        // Extra taps are ignored until the picture callback below has run, because another picture
        // must not be taken before the JPEG callback returns.
        if (takingPhoto) {
            return;
        }
        takingPhoto = true;
        // The third argument of takePicture is the JPEG callback, so data holds the encoded JPEG
        // bytes.
        camera.takePicture(null, null, (data, takenBy) -> {
            takingPhoto = false;
            // The file name is fixed, so a retake overwrites the earlier photo.
            File photo = new File(getCacheDir(), "team_photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(data);
            } catch (IOException e) {
                WGLog.e("Could not save the team photo", LogCategory.FILE, e);
                // On a write failure the preview stays open and takingPhoto is already cleared, so
                // the next tap tries again.
                return;
            }
            editor.putString("TEAM_IMAGE_FILE", photo.getPath());
            editor.commit();
            stopCameraPreview();
            // The preview image becomes visible again in stopCameraPreview and then shows the
            // saved photo.
            CircularBitmapLoader.loadBitmapAsync(imgTeamPreview, photo.getPath());
            txtTapToTake.setText(localized(R.string.join_retake_hint_label, "join_retake_hint_label"));
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request returns empty grantResults, which the length check treats as not
        // granted.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview();
        }
    }

    /**
     * Downloads the game's files with progress, after checking there is room for them. The AR
     * and image recognition packs and checks are part of DownloadManager.downloadAssets.
     */
    private void startDownload() {
        // Storage is checked before anything else. When space is short the button becomes
        // Download, so a later tap runs this check again.
        if (DownloadManager.shouldTriggerStorageWarningForGame(this)) {
            showDownloadButton();
            new AlertDialog.Builder(this)
                    .setMessage(localized(R.string.storage_full, "storage_full"))
                    .setPositiveButton(localized(R.string.button_ok, "button_ok"), null)
                    .show();
            return;
        }
        downloading = true;
        // Disabling the button prevents a second download from starting while this one runs.
        btnJoinGame.setEnabled(false);
        btnJoinGame.setText(localized(R.string.join_game_join_button, "join_game_join_button"));
        progressView.setVisibility(View.VISIBLE);
        String loadingLabel = localized(R.string.join_game_loading_label, "join_game_loading_label");
        downloadingText.setText(loadingLabel);
        // Registered on the main looper so that handleMessage can change views directly. For
        // example, a msg.what of 104 is shown as 100%.
        FileUtils.setDownloadHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // msg.what is the percentage downloaded so far.
                if (downloading) {
                    downloadingText.setText(loadingLabel + " " + Math.min(msg.what, 100) + "%");
                }
            }
        });

        ThreadManager.getThreadPoolInstance().execute(() -> {
            // Background priority keeps the download from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ThreadManager.setThreadId("downloadAssets()");
            // Only a RuntimeException from downloadAssets is caught here, and it leads to the
            // retry dialog.
            try {
                DownloadManager.downloadAssets(JoinActivity.this);
                runOnUiThread(this::downloadFinished);
            } catch (RuntimeException e) {
                WGLog.e("Downloading the game's files failed", LogCategory.FILE, e);
                runOnUiThread(this::downloadFailed);
            }
        });
    }

    private void downloadFinished() {
        downloading = false;
        // Unregisters the progress handler as soon as the download has ended, whether it finished
        // or failed.
        FileUtils.setDownloadHandler(null);
        // A cancelled download has quit the game by now.
        if (isFinishing() || mGameManager.getCurrentGame() == null) {
            return;
        }
        // With downloaded set, the next tap on the button calls joinClicked instead of
        // startDownload.
        downloaded = true;
        progressView.setVisibility(View.GONE);
        downloadingText.setText(localized(R.string.join_loaded_label, "join_loaded_label"));
        btnJoinGame.setEnabled(true);
        // Rebuilds the menu so onCreateOptionsMenu can now show the map preview and tutorial
        // items.
        invalidateOptionsMenu();
    }

    private void downloadFailed() {
        downloading = false;
        FileUtils.setDownloadHandler(null);
        // If back-press cancellation has already finished the activity, no dialog is shown.
        if (isFinishing()) {
            return;
        }
        showDownloadButton();
        new AlertDialog.Builder(this)
                .setTitle(localized(R.string.error_loading_game_try_again_title, "error_loading_game_try_again_title"))
                .setMessage(localized(R.string.error_loading_game_try_again_message, "error_loading_game_try_again_message"))
                .setPositiveButton(localized(R.string.button_retry, "button_retry"), (dialog, which) -> startDownload())
                .setNegativeButton(localized(R.string.button_cancel, "button_cancel"), null)
                .show();
    }

    /**
     * downloaded is still false at this point, so the button's handler starts a download.
     */
    private void showDownloadButton() {
        progressView.setVisibility(View.GONE);
        downloadingText.setText(null);
        btnJoinGame.setText(localized(R.string.join_download_button, "join_download_button"));
        btnJoinGame.setEnabled(true);
    }

    /**
     * Stores the team as the local player and moves on. The join itself is sent by the stream
     * service that the game screen starts, after the tutorial, so that a rolling start set when
     * the tutorial ends goes with it.
     */
    private void joinClicked() {
        Game game = mGameManager.getCurrentGame();
        // A team game needs a tribe, unless joining as captain or games master or rejoining.
        if (game.isCollaborative() && player.getTribe() == null && !player.isCaptain() && !gamesMaster && !isRejoin) {
            showTribeEntry(true);
            return;
        }
        // A typed name takes precedence, then the games-master default, then the general team
        // default.
        if (!teamName.isEmpty()) {
            player.setName(teamName);
        } else if (gamesMaster) {
            player.setName(localized(R.string.join_gm_default_name, "join_gm_default_name"));
        } else {
            player.setName(localized(R.string.team_name_default, "team_name_default"));
        }
        // The camera is released before the screen closes.
        stopCameraPreview();

        // The start time is taken at the moment Join is pressed, converted to a string by
        // CommonUtils.
        mGameManager.setPlayerStartTime(CommonUtils.dateToString(new Date()));
        // createTeam and setTeam receive the same Player object, which now carries every choice
        // made on this screen.
        mGameManager.createTeam(player);
        mGameManager.setTeam(player);
        proceedToGame();
    }

    /**
     * The tutorial comes first when the game shows one; it opens the game when it is done.
     */
    private void proceedToGame() {
        Intent intent;
        if (mGameManager.getCurrentGame().shouldShowTutorial()) {
            intent = tutorialIntent();
            // ON_JOIN true marks that the tutorial is opened as part of a join, in contrast to the
            // menu's preview, which passes false.
            intent.putExtra("ON_JOIN", true);
            intent.putExtra(Extras.IS_REJOIN, isRejoin);
        } else {
            intent = new Intent(this, MainMenuActivity.class);
        }
        startActivity(intent);
        // Finishing here keeps the join screen out of the back stack once the team is stored.
        finish();
    }

    /**
     * A video tutorial plays in the video popup, an image tutorial (or one without a type or
     * video) in TutorialActivity.
     */
    private Intent tutorialIntent() {
        TutorialObject tutorialObject = mGameManager.getCurrentGame().getTutorialObject();
        // The video popup is used only for a VIDEO type that also has a video; any other case
        // falls through to TutorialActivity.
        if (tutorialObject != null && TutorialObject.TUTORIAL_TYPE.VIDEO.equals(tutorialObject.getTutorialType())
                && tutorialObject.getTutorialVideo() != null) {
            Intent intent = new Intent(this, VideoPopupActivity.class);
            intent.putExtra(Extras.TUTORIAL_VID_S3, tutorialObject.getTutorialVideo().getS3Key());
            intent.putExtra(Extras.LOADING_TUTORIAL_VIDEO, true);
            return intent;
        }
        return new Intent(this, TutorialActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When no game is current, the game-specific items keep the visibility set in the menu
        // resource.
        getMenuInflater().inflate(R.menu.welcome_activity_actions, menu);
        Game game = mGameManager.getCurrentGame();
        menu.findItem(R.id.action_enter_pin).setTitle(localized(R.string.action_manager_pin, "action_manager_pin"));
        menu.findItem(R.id.action_preview_map).setTitle(localized(R.string.action_preview_map, "action_preview_map"));
        menu.findItem(R.id.action_rejoin).setTitle(localized(R.string.action_rejoin, "action_rejoin"));
        menu.findItem(R.id.action_select_team).setTitle(localized(R.string.action_select_team, "action_select_team"));
        menu.findItem(R.id.action_show_tutorial).setTitle(localized(R.string.action_tutorial, "action_tutorial"));
        menu.findItem(R.id.action_view_game_information).setTitle(localized(R.string.title_event_information, "title_event_information"));
        if (game != null) {
            menu.findItem(R.id.action_enter_pin).setVisible(game.isGameManagersEnabled());
            menu.findItem(R.id.action_rejoin).setVisible(game.isRejoinPinEnabled());
            menu.findItem(R.id.action_select_team).setVisible(game.isCollaborative());
            menu.findItem(R.id.action_view_game_information).setVisible(game.isGameInformationEnabled());
            // These need the downloaded files.
            menu.findItem(R.id.action_preview_map).setVisible(downloaded && !mGameManager.getAllMaps().isEmpty());
            menu.findItem(R.id.action_show_tutorial).setVisible(downloaded && game.shouldShowTutorial());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_enter_pin) {
            askForPin(localized(R.string.join_manager_pin_title, "join_manager_pin_title"), this::didEnterManagerPin);
        } else if (id == R.id.action_rejoin) {
            askForPin(localized(R.string.alert_rejoin_title, "alert_rejoin_title"), this::didEnterRejoinPin);
        } else if (id == R.id.action_select_team) {
            showTribeEntry(true);
        } else if (id == R.id.action_preview_map) {
            Intent intent = new Intent(this, PreviewActivity.class);
            // The map extra is added only when the game has a default map.
            if (mGameManager.getCurrentGame().getDefaultMap() != null) {
                intent.putExtra(Extras.MAP, mGameManager.getCurrentGame().getDefaultMap().intValue());
            }
            // The games-master flag travels with the preview once the manager PIN has been
            // accepted.
            intent.putExtra(Extras.GAMES_MASTER, gamesMaster);
            startActivity(intent);
        } else if (id == R.id.action_show_tutorial) {
            Intent intent = tutorialIntent();
            intent.putExtra("ON_JOIN", false);
            startActivity(intent);
        } else if (id == R.id.action_view_game_information) {
            startActivity(new Intent(this, GameInformationActivity.class));
        } else {
            // Items not handled here, such as home, go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Receives a non-empty, trimmed PIN from askForPin.
     */
    private interface PinListener {
        void didEnterPin(String pin);
    }

    private void askForPin(String title, PinListener listener) {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(localized(R.string.button_ok, "button_ok"), (dialog, which) -> {
                    String pin = input.getText().toString().trim();
                    // An empty entry only shows a toast; the dialog still closes and the listener
                    // is not called.
                    if (pin.isEmpty()) {
                        Toast.makeText(this, localized(R.string.no_pin_entered, "no_pin_entered"), Toast.LENGTH_SHORT).show();
                    } else {
                        listener.didEnterPin(pin);
                    }
                })
                .setNegativeButton(localized(R.string.button_cancel, "button_cancel"), null)
                .show();
    }

    /**
     * The manager PIN is checked against the game's; a games master joins without a tribe and
     * sends the PIN with the join.
     */
    private void didEnterManagerPin(String pin) {
        // This is an exact string comparison; the input was already trimmed, so "1234 " matches a
        // manager PIN of "1234".
        if (pin.equals(mGameManager.getCurrentGame().getManagerPin())) {
            player.setPin(pin);
            player.setManager(true);
            player.setAdmin(true);
            // The tribe is cleared; gamesMaster then lifts the tribe requirement in joinClicked.
            player.setTribe(null);
            gamesMaster = true;
            showTribeEntry(false);
            txtTribeName.setVisibility(View.GONE);
            Toast.makeText(this, localized(R.string.join_gm_correct_pin, "join_gm_correct_pin"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, localized(R.string.join_gm_incorrect_pin, "join_gm_incorrect_pin"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A rejoin PIN, as in a pin@code code, joins the team it belongs to; the server returns its
     * tribe, name and photo.
     */
    private void didEnterRejoinPin(String pin) {
        // The PIN is not checked here. Saving it to REJOIN_PIN lets onCreate restore the rejoin if
        // this screen is created again.
        player.setRejoinPin(pin);
        isRejoin = true;
        editor.putString("REJOIN_PIN", pin);
        editor.commit();
        // The tribe entry is hidden because a rejoin needs no tribe choice.
        showTribeEntry(false);
    }

    /**
     * Back during the download asks first, then stops it; the stopped download quits the game.
     */
    @Override
    public void onBackPressed() {
        if (downloading) {
            new AlertDialog.Builder(this)
                    .setMessage(localized(R.string.cancel_loading_message, "cancel_loading_message"))
                    .setPositiveButton(localized(R.string.button_ok, "button_ok"), (dialog, which) -> {
                        // Downloads are disabled before finishing; when downloadFinished later
                        // runs, it sees isFinishing and returns early.
                        DownloadManager.setDownloadEnabled(this, false);
                        finish();
                    })
                    .setNegativeButton(localized(R.string.button_cancel, "button_cancel"), null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the screen is paused, so after returning the team must
        // tap again to reopen the preview.
        stopCameraPreview();
        super.onPause();
    }

}

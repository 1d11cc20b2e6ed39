package de.mileza.droidlauncherrcserver.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.AppIntroViewPager;
import com.github.paolorotolo.appintro.ISlidePolicy;
import com.github.paolorotolo.appintro.model.SliderPage;

import de.mileza.droidlauncherrcserver.R;

import java.util.concurrent.atomic.AtomicBoolean;

import net.lorrinex.droidlauncher.remote.FileCommands;
import net.lorrinex.droidlauncher.remote.FileTransferService;
import net.lorrinex.droidlauncher.remote.Packet;
import net.lorrinex.droidlauncher.remote.PermissionChecker;
import net.lorrinex.droidlauncher.remote.PermissionRequester;

/**
 * Permission intro: a welcome slide, one slide per missing permission, then a final slide. Done
 * reports the result to the remote side and opens MainActivity.
 */
public class PermReqActivity extends AppIntro {

    public static String TAG = PermReqActivity.class.getSimpleName();
    public FileTransferService.ClientListener permissionListener;
    /**
     * Static so slide fragments can advance the pager from onActivityResult; it holds the pager of
     * the most recently created activity until that activity is destroyed.
     */
    public static AppIntroViewPager slidePager;
    public static boolean pendingFlag = false;
    /**
     * Read by the storage slide's policy instead of re-checking, so it has to be set here in
     * onCreate and again when the permission is granted.
     */
    public static AtomicBoolean storageGranted = new AtomicBoolean();

    @Override
    public int getLayoutId() {
        return R.layout.activity_permreq;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        permissionListener = FileCommands.createCodeCallback(this);
        FileTransferService.addListener(permissionListener);

        SliderPage page = new SliderPage();
        page.setBgColor(getResources().getColor(R.color.my_material_deep_teal_200));
        page.setTitle(getString(R.string.intro_welcome));
        page.setDescription(getString(R.string.pemreq_subtitle));
        page.setImageDrawable(R.mipmap.ic_launcher);
        addSlide(AppIntroFragment.newInstance(page));

        // The storage slide is added only when the permission is missing, but the flag is set
        // either way so it matches the current state.
        if(!PermissionChecker.hasStoragePermission(getApplicationContext())) {
            storageGranted.set(false);
            addSlide(PermissionSlideFragment.forPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else {
            storageGranted.set(true);
        }

        if(!PermissionChecker.hasOverlayPermission(getApplicationContext())) {
            addSlide(PermissionSlideFragment.forPermission(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        }

        SliderPage endPage = new SliderPage();
        endPage.setBgColor(getResources().getColor(R.color.my_material_deep_teal_200));
        endPage.setTitle(getString(R.string.pemreq_final));
        addSlide(AppIntroFragment.newInstance(endPage));

        setBarColor(getResources().getColor(R.color.colorPrimaryDark));

        // With Skip hidden and Back ignored, the flow can only be left through Done.
        showSkipButton(false);
        setProgressButtonEnabled(true);

        setFadeAnimation();

        slidePager = this.pager;
    }

    @Override
    public void onDestroy() {
        FileTransferService.removeListener(permissionListener);
        if (slidePager == this.pager) {
            slidePager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    /**
     * Calling super would close the intro before the permissions are handled.
     */
    @Override
    public void onBackPressed() {
        // NO-OP, but don't call super
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        FileTransferService transferService = FileTransferService.initializeInstance(getApplicationContext());
        // Tells the remote side that the permission flow finished with a positive result.
        Packet result = new Packet(TAG, 48);
        result.put("result", true);
        transferService.sendMessage(result);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes must match the ones the slides use: 9100 for the runtime storage request and
        // 9301 for the overlay settings screen.
        switch(requestCode) {
            case 9100:
                // grantResults can be empty when the request is cancelled. A denial keeps the user
                // on the slide because its policy stays false.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageGranted.set(true);
                    pager.goToNextSlide();
                }
                break;
            case 9301:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pager.goToNextSlide();
                }
                break;
            default:
                break;
        }
    }

    public static class PermissionSlideFragment extends Fragment implements View.OnClickListener, ISlidePolicy {
        public String permission;

        /**
         * The permission is set through a factory, not constructor arguments, and survives
         * recreation through the saved state.
         */
        public static PermissionSlideFragment forPermission(String permission) {
            PermissionSlideFragment slide = new PermissionSlideFragment();
            slide.permission = permission;
            return slide;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
            View view = inflater.inflate(R.layout.fragment_permreq_overlay, container, false);
            Button button = view.findViewById(R.id.permButton);
            button.setOnClickListener(this);

            TextView label = view.findViewById(R.id.permTitle);
            TextView description = view.findViewById(R.id.permText);
            ImageView image = view.findViewById(R.id.permImage);

            // After recreation the field is empty, so it is read back from the bundle written in
            // onSaveInstanceState.
            if(savedInstance != null) {
                permission = savedInstance.getString("permission");
            }
            if(permission == null) {
                return view;
            }

            switch(permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    label.setText(R.string.pemreq_storage_title);
                    description.setText(R.string.pemreq_storage_text);
                    image.setImageResource(R.drawable.storage_black_48dp);
                    break;
                case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                    label.setText(R.string.pemreq_overlay_title);
                    description.setText(R.string.pemreq_overlay_text);
                    image.setImageResource(R.drawable.mouse_symbol_lr);
                    break;
                default:
                    break;
            }

            setHasOptionsMenu(true);

            return view;
        }

        public final void requestPermission(String permission, int requestCode) {
            PermissionRequester.requestPermissions(
                    requireActivity(),
                    new String[]{permission},
                    requestCode);
        }

        @Override
        public void onClick(View view) {

            // Storage is a runtime permission with a system dialog. Overlay has no such dialog and
            // is granted in a settings screen, so the two need separate paths.
            switch(permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            9100);
                    break;
                case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + requireActivity().getPackageName()));
                    startActivityForResult(intent, 9301);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch(requestCode) {
                case 9301:
                    // resultCode is ignored and the permission is queried again, because only the
                    // current grant state matters.
                    if (PermissionChecker.hasOverlayPermission(requireContext())) {
                        // The static pager is used because the fragment holds no reference of its
                        // own to it.
                        slidePager.goToNextSlide();
                    }
                    break;
                default:
                    // NO-OP
                    break;
            }
        }

        /**
         * AppIntro will not move past this slide while this returns false. Without a permission
         * the slide never blocks, and an unknown permission string always blocks.
         */
        @Override
        public boolean isPolicyRespected() {
            if(permission == null) {
                return true;
            }

            switch(permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return storageGranted.get();

                case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                    return PermissionChecker.hasOverlayPermission(requireContext());
                default:
                    // NO-OP
                    break;
            }
            return false;
        }

        @Override
        public void onUserIllegallyRequestedNextPage() {
            // NO-OP
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Lets onCreateView restore the permission after the fragment is recreated.
            outState.putString("permission", permission);
            super.onSaveInstanceState(outState);
        }
    }
}

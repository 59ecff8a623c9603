/*
 * A fragment without its own view that requests a set of runtime permissions and reports the
 * outcome to its host through PermissionCallback. onCreate reads the permission list and sends the
 * request, and onRequestPermissionsResult records whether an answer came and how a refusal
 * happened. Each onResume then runs checkPermissions, which calls onGranted when every permission
 * is held, or else, depending on those flags, waits, offers app settings, offers a retry or asks
 * again. The callback comes from the attached context only if it implements the interface, and it
 * is cleared together with the context in onDetach.
 */
package com.example.ugidnavar.favorites.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.ugidnavar.favorites.contact.image.AppActions;
import com.quamelio.favorites.free.R;

public class PermissionFragment extends Fragment {
    /**
     * Null when the host does not implement PermissionCallback; then a full grant is reported to
     * nobody and a denial only shows the dialogs.
     */
    private PermissionCallback callback;

    private Context context;

    /**
     * Until an answer arrives, checkPermissions does nothing about a refusal and waits for the
     * system dialog.
     */
    private boolean resultReceived;

    /**
     * True when a refused permission can still show a rationale, so the user may be asked again.
     */
    private boolean permissionsDenied;


    /**
     * Never reset once set, so later checks keep offering app settings until every permission is
     * granted.
     */
    private boolean permanentlyDenied;

    /**
     * Read from the arguments in onCreate and checked again on every checkPermissions call.
     */
    private String[] permissions;


    // Reports the grant, or after a denial offers the app settings or a retry.
    private void checkPermissions() {
        // 1 means every permission is granted. Any check result other than granted sets it to 0.
        int result = 1;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                result = 0;
            }
        }
        // Everything is granted but there is no callback to tell, so there is nothing to do.
        if (result != 0 && this.callback == null) {
            return;
        }

        // Order of outcomes: granted, then no answer yet, then permanent denial, then ordinary
        // denial, then an answer that recorded no refusal.
        if (result != 0) {
            this.callback.onGranted();
        } else if (!this.resultReceived) {
        } else {
            if (this.permanentlyDenied) {
                showSettingsDialog(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // The settings screen is opened with request code 12. onActivityResult
                        // only calls super, so the new state is picked up by the next
                        // checkPermissions call from onResume.
                        startActivityForResult(intent, 12);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // onDetach may have cleared the callback while the dialog was open.
                        if (callback != null) {
                            callback.onDenied();
                        }
                        dialog.dismiss();
                    }
                });
            } else if (this.permissionsDenied) {
                showRetryDialog(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDenied();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // An interrupted request reports no answer, so the permissions are asked again.
                requestPermissions();
            }
        }
    }

    /**
     * The list travels in the fragment arguments, which are kept when the fragment is recreated.
     */
    public static PermissionFragment newInstance(String[] permissions) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreate.
        bundle.putStringArray("permisssions", permissions);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestPermissions() {
        // Request code 11 is not checked in onRequestPermissionsResult.
        requestPermissions(permissions, 11);
    }

    private void showSettingsDialog(DialogInterface.OnClickListener onSettingsListener, DialogInterface.OnClickListener onCancelListener) {
        // Reads the attached context, so it must run between onAttach and onDetach.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.app_name));
        builder.setMessage(this.context.getString(R.string.permission_contacts_rationale));
        builder.setPositiveButton("App Settings", onSettingsListener);
        builder.setNegativeButton(this.context.getString(R.string.cancel), onCancelListener);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void showRetryDialog(DialogInterface.OnClickListener onDialogDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getString(R.string.app_name));
        builder.setMessage(this.context.getString(R.string.permission_contacts_rationale));
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Asks again; the answer updates the flags, which the next checkPermissions call
                // acts on.
                requestPermissions();
            }
        });
        builder.setNegativeButton(this.context.getString(R.string.cancel), onDialogDismissListener);
        builder.setCancelable(false);
        builder.create().show();
    }

    // A refusal without a rationale to show means the permission was denied for good.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each answer resets permissionsDenied, but permanentlyDenied keeps any earlier true
        // value.
        this.resultReceived = true;
        this.permissionsDenied = false;
        // Example: the first permission granted and the second refused with a rationale available
        // sets permissionsDenied to true.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            // The first refused permission decides the outcome and later entries are not examined.
            // With empty arrays, from an interrupted request, only the two resets above take effect.
            if (!shouldShowRequestPermissionRationale(permission) && result != PackageManager.PERMISSION_GRANTED) {
                this.permanentlyDenied = true;
                return;
            } else if (result != PackageManager.PERMISSION_GRANTED) {
                this.permissionsDenied = true;
                return;
            }
        }
    }

    public void onResume() {
        super.onResume();
        checkPermissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Hosts that don't implement the interface still get the dialogs but receive no callbacks.
        if (context instanceof PermissionCallback) {
            this.callback = (PermissionCallback) context;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance always sets this key; AppActions.getRequiredPermissions supplies the
            // list only for arguments without it.
            this.permissions = getArguments().containsKey("permisssions") ? getArguments().getStringArray("permisssions") : AppActions.getRequiredPermissions();
        }

        // Requests on every onCreate call, including when the fragment is recreated.
        requestPermissions();
    }

    public void onDetach() {
        super.onDetach();
        // From here on, the dialog methods that read context must not run.
        this.context = null;
        this.callback = null;
    }

    public interface PermissionCallback {
        void onDenied();

        void onGranted();
    }
}

/*
 * Shows a dialog as soon as the activity is created, telling the user that no PDF viewer is
 * installed. The Download button opens the store listing for a PDF viewer package, and the Cancel
 * button only closes the activity. Either button finishes the activity.
 */
package uk.co.valroro.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.badge.NoPdfViewerActivityBase;

public class NoPdfViewerActivity extends NoPdfViewerActivityBase {

    private void onDownloadClicked(DialogInterface dialogInterface, int i) {
        openStore("com.google.android.apps.pdfviewer");
        // Finishing after launching the store takes this dialog-less activity off the back stack.
        finish();
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    public final void openStore(String str) {
        try {
            // The market: link needs an installed store app. When nothing handles it,
            // ActivityNotFoundException switches to the store's web page for the same package id.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str)));
        } catch (ActivityNotFoundException unused) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + str)));
        }
    }

    public void showNoPdfViewerDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No PDF Viewer App")
                .setMessage("You don't have an app to view PDF files on your device but you can install the Google PDF Viewer to access this content")
                .setPositiveButton("Download", (dialog, which) -> onDownloadClicked(dialog, which))
                .setNegativeButton(uk.co.valroro.odins.R.string.cancel_button, (dialog, which) -> onCancelClicked(dialog, which))
                .show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Passing the activity itself as the context ties the dialog to this window.
        showNoPdfViewerDialog(this);
    }
}

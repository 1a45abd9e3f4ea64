/*
 * Shows the app's saved JPEG images in a grid and lets the user open or delete them. loadImages
 * lists the files off the main thread behind a progress dialog, and dismissing that dialog builds
 * the adapter over the images list. A tap, or Open in the long-press menu, records selectedUri. It
 * then either asks the application's ad manager to show an interstitial, passing this activity as
 * the ShareCallback, or calls shareImage directly, which starts ShareImageActivity. Deleting runs
 * through an options dialog, a confirmation dialog and FileSaver.deleteFile. pendingDeleteUri
 * names the image to drop from the grid on success.
 */
package com.ZenneZo.blemishremover;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import callbacks.DeleteCallback;
import com.bumptech.glide.Glide;
import listener.ShareCallback;
import util.FileSaver;

import java.util.List;

public class GalleryActivity extends AppCompatActivity implements ShareCallback {

    /**
     * Assigned by the background thread in loadImages and null until then; the adapter is built
     * over this same list.
     */
    private List<Uri> images ;
    private GridView grid;
    private DeleteCallback deleteCallback;
    private ImageAdapter adapter;
    /**
     * The image that shareImage opens; it is set by a tap or by the long-press menu before the ad
     * or share step runs.
     */
    private Uri selectedUri = null;
    /**
     * The image awaiting a confirmed delete; the delete callback removes it from the grid and
     * resets it to null on success.
     */
    private Uri pendingDeleteUri = null;
    private MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // app stays null when the application is not a MainApplication; the ad calls are then
        // replaced by a direct share, or skipped in onResume.
        if(getApplication() instanceof MainApplication){
            this.app = (MainApplication) getApplication();
        }
        grid = findViewById(R.id.gallery_grid);
        // Load Images
        loadImages();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes images directly because the adapter shows that same list in
                // the same order.
                selectedUri = images.get(position);
                if(app != null) {
                    app.adManager.showInterstitial(GalleryActivity.this, GalleryActivity.this);
                }else{
                    shareImage();
                }
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptions(images.get(position));
                return true;
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteCallback = new DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                // remove from adapter and notify
                adapter.remove(pendingDeleteUri);
                adapter.notifyDataSetChanged();

                // ArrayAdapter.remove works on the list given to its constructor, so images has
                // already shrunk here; an empty list brings back the no-pictures text.
                if (images.size() == 0) {
                    findViewById(R.id.txt_nopics).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.txt_nopics).setVisibility(View.GONE);
                }

                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                pendingDeleteUri = null;
            }

            @Override
            public void onDeleteError(String message) {
                // On failure only a toast is shown, and the grid keeps the image.
                Toast.makeText(GalleryActivity.this, getResources().getString(R.string.del_error_toast), Toast.LENGTH_SHORT).show();
            }
        };

        // The font must exist in assets under this exact name, or createFromAsset throws and the
        // activity fails to start.
        Typeface tf = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");
        TextView headerText = findViewById(R.id.headertext);
        headerText.setTypeface(tf);
        TextView noPicturesText = findViewById(R.id.txt_nopics);
        noPicturesText.setTypeface(tf);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(app != null){
            // This runs on every resume, so the banner is requested again each time the activity
            // returns to the foreground.
            app.adManager.loadBanner(findViewById(R.id.ad_container));
        }
    }

    private void loadImages() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.plzwait));
        // Not cancelable, so the user waits until the listing thread dismisses the dialog.
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ext = {"jpg", "jpeg", "JPG", "JPEG"};
                // DATE_DESC puts the newest images first in the grid; both letter cases of each
                // extension are passed to the listing.
                images = FileSaver.listImages(GalleryActivity.this, "Blemish Remover", ext, FileSaver.SortOrder.DATE_DESC);
                // Dismissing here triggers the dismiss listener below, so the grid is filled only
                // after images has been assigned.
                dialog.dismiss();
            }
        }).start();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter = new ImageAdapter(GalleryActivity.this, images);
                grid.setAdapter(adapter);
                if (images.size() == 0) {
                    findViewById(R.id.txt_nopics).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.txt_nopics).setVisibility(View.GONE);
                }
            }
        });
    }

    public class ImageAdapter extends ArrayAdapter<Uri> {
        Context context;

        public ImageAdapter(Context context, List<Uri> uris) {
            super(context, 0, uris);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder holder;
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle; its holder is kept in
                // the tag so that reuse skips findViewById.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
                holder = new ThumbnailHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }
            Uri uri = getItem(position);
            // thumbnail(0.1f) shows a tenth-size load first, no_image fills the cell while loading
            // and on error, and dontAnimate stops recycled cells from fading.
            Glide.with(context).load(uri).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.thumbnail);
            return convertView;
        }
    }

    class ThumbnailHolder {
        public ImageView thumbnail;

        public ThumbnailHolder(View itemView) {
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
        }
    }

    private void confirmDelete(Uri uri) {
        // Reuses the exit-alert layout and relabels its title, message and both buttons for
        // deletion.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(true);
        Resources resources = getResources();
        TextView headerText = dialog.findViewById(R.id.headertext);
        headerText.setText(resources.getString(R.string.delete));
        TextView messageText = dialog.findViewById(R.id.txt1);
        messageText.setText(resources.getString(R.string.delete_confirm));
        TextView deleteButton = dialog.findViewById(R.id.btn_yes);
        deleteButton.setText(resources.getString(R.string.delete));
        TextView cancelButton = dialog.findViewById(R.id.btn_no);
        cancelButton.setText(resources.getString(R.string.cancel));
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The result comes back through deleteCallback, which removes pendingDeleteUri
                // from the grid.
                FileSaver.deleteFile(GalleryActivity.this, uri, deleteCallback);
            }
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dims the screen behind the dialog to 0.8; it is set before show so that the window uses
        // it.
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.show();
    }

    private void showOptions(final Uri uri) {
        // Stored now so that Open shares this long-pressed image rather than one tapped earlier.
        selectedUri = uri;
        final Dialog dialog = new Dialog(GalleryActivity.this);
        // The no-title feature has to be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        dialog.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if(app != null) {
                    app.adManager.showInterstitial(GalleryActivity.this, GalleryActivity.this);
                }else {
                    shareImage();
                }
            }
        });

        dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                pendingDeleteUri = uri;
                confirmDelete(pendingDeleteUri);
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void shareImage(){
        // Nothing happens until an image has been picked, since selectedUri starts as null.
        if (selectedUri != null) {
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.setData(selectedUri);
            // Adds the caller's name under the "from" key alongside the image uri.
            intent.putExtra("from", "GalleryActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward results to FileSaver
        FileSaver.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Defers to the default back handling, which finishes the activity.
        super.onBackPressed();
    }
}

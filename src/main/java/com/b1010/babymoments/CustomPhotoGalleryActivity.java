/*
 * Shows a grid of the device's external images whose parent directory name matches the "folder"
 * extra, lets the user toggle selections, and returns the chosen paths. onCreate reads every image
 * row from MediaStore, newest _ID first, and keeps the matching rows in imageDatas. count caches
 * that list's size and bounds the adapter and both selection loops. Tapping a thumbnail flips its
 * ImageData flag, animates it and refreshes the action-bar title. The camera menu item packs the
 * selected paths into the "data" extra and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED.
 */
package com.b1010.babymoments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.b1010.babymoments.helpers.AnimationHelper;
import com.b1010.babymoments.helpers.Helper;

import java.util.ArrayList;

@SuppressLint("InlinedApi")
public class CustomPhotoGalleryActivity extends Activity {

	private GridView grdImages;
	private ImageAdapter imageAdapter;
	private ArrayList<ImageData> imageDatas;
    /**
     * count is set once from imageDatas.size() at the end of onCreate, and getCount and both
     * selection loops index up to it, so imageDatas must not change size afterwards.
     */
    private int columnWidth, count;

	/**
	 * Compared only against the last directory component of each path, so images in same-named
	 * folders at different locations are all shown together.
	 */
	private String folderName;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.import_images_title));
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		
		int orientation = getResources().getConfiguration().orientation;
		// Landscape doubles the grid from 3 to 6 columns.
		int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

		// getExtras() is dereferenced directly, so the activity must be started with an Intent
		// carrying a "folder" string.
		Bundle extras = getIntent().getExtras();
		folderName = extras.getString("folder");
		
		setContentView(R.layout.custom_gallery);

        grdImages = (GridView) findViewById(R.id.grdImages);

        int paddingPixels = Helper.getDpToPixels(3, this);

        // Calculating the width of each column
        columnWidth = (size.x - (paddingPixels*(3*columns-1))) / (3*columns);   // 3 is num cols of images
        // One padding gap sits between each pair of columns, so 3*columns-1 gaps are removed
        // before dividing. Portrait with size.x 1080 and 9 padding pixels: (1080 - 9*2) / 3 = 354.
        // Landscape with 1920: (1920 - 9*5) / 6 = 312 after integer division.
        grdImages.setColumnWidth(columnWidth);

        String[] STAR = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID };
        // Every external image is queried; the folder filter runs in Java below, and the
        // descending _ID order puts the newest inserted images first in the grid.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null, MediaStore.Images.Media._ID + " DESC");

        int id_column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        // Building array with id's of the images
        imageDatas = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {

            cursor.moveToPosition(i);
            ImageData imageData = new ImageData();
            imageData.id = cursor.getInt(id_column_index);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // The second-to-last part of the split path is the parent directory name, e.g.
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera".
            String[] path_parts = path.split("/");
            String folder = path_parts[path_parts.length-2];
            // The match is exact and case-sensitive; non-matching rows are dropped, so the list
            // index equals the grid position.
            if(folder.equals(folderName))
            {
	            imageData.arrPath = path;
	            imageData.folder = folder;
	            imageDatas.add(imageData);
            }
        }

        count = imageDatas.size();

        imageAdapter = new ImageAdapter();
        grdImages.setAdapter(imageAdapter);
        // The cursor is closed only after every row has been copied into ImageData objects, since
        // the adapter reads from the list rather than the cursor.
        cursor.close();

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.import_images, menu);
		MenuItem mi = menu.findItem(R.id.action_camera);
		
			mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Paths are joined with a trailing separator after each one: selecting "/a/x.jpg"
				// and "/a/y.jpg" yields "/a/x.jpg|/a/y.jpg|".
				String SelImages = "";
				int num = 0;
				for (int i = 0; i < count; i++) {
	
                    if (imageDatas.get(i).thumbnailsselection) {
						num++;
						SelImages = SelImages + imageDatas.get(i).arrPath + "|";
					}
	
				}
	
				// With nothing selected the activity stays open and only shows a toast.
				if (num == 0)
					Toast.makeText(getApplicationContext(), getString(R.string.need_select_images), Toast.LENGTH_LONG).show();
				else {
					Log.d("SelectedImages", SelImages);
					Intent i = new Intent();
					i.putExtra("data", SelImages);
					setResult(Activity.RESULT_OK, i);
					finish();
				}
	
				// Returning false leaves the click unconsumed, so the normal menu-item handling
				// also runs.
				return false;
			}
		});
		return true;
	}
	
	@Override
    public void onBackPressed()
    {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }   
	
	/**
	 * Sets Bitmap for the thumbnail ImageView
	 **/
	private void setBitmap(final ImageView iv, final int id) {
		// A recycled view shows only the thumbnail of the image last bound to it.
		iv.setTag(R.id.imgThumb, id);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {

                // Fetches the MINI_KIND thumbnail for the MediaStore image id off the UI thread.
                return MediaStore.Images.Thumbnails.getThumbnail(
                        getApplicationContext().getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Integer.valueOf boxes id so equals compares values with the boxed tag. A
				// mismatch means a later setBitmap call has retagged this view, and this older
				// bitmap is discarded.
				if (Integer.valueOf(id).equals(iv.getTag(R.id.imgThumb)))
                    iv.setImageBitmap(result);
			}
		}.execute();
	}
	
	/**
	  * ViewHolder
	  **/
	 class ViewHolder
	 {
		 CheckBox chkImage;
		 ImageView imgThumb;
		 int id;
	 }

	 /**
	  * An Adapter which populates photos in the GridView
	  **/
    public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {			
			// Returns the cached count rather than imageDatas.size().
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Views are inflated only when none is recycled, so the square thumbnail size and the
			// holder are set up once per view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.custom_gallery_item, null);
				holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
				ViewGroup.LayoutParams params = holder.imgThumb.getLayoutParams();
	            params.height = columnWidth;
	            params.width = columnWidth;

                holder.imgThumb.setLayoutParams(params);
	            holder.chkImage = (CheckBox) convertView.findViewById(R.id.chkImage);
	            convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

            // The checkbox id is overwritten with the current position on every bind. The click
            // listener reads it back, so after recycling a tap always refers to the row shown now.
            holder.chkImage.setId(position);
            holder.imgThumb.setId(position);
			// A fresh listener replaces the previous one on each bind. It toggles the model flag
			// and the checkbox together so they stay in step.
			holder.imgThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        int id = holder.chkImage.getId();
                        if (imageDatas.get(id).thumbnailsselection) {

                            // Deselecting plays the reverse of the value pairs used when
                            // selecting, restoring the thumbnail's normal look.
                            AnimationHelper.changeAlphaSize(holder.imgThumb, 0.6f, 1.0f, 0.8f, 1.0f, 200);

                            holder.chkImage.setChecked(false);
                            imageDatas.get(id).thumbnailsselection = false;
                        } else {

                            AnimationHelper.changeAlphaSize(holder.imgThumb, 1.0f, 0.6f, 1.0f, 0.8f, 200);

                            holder.chkImage.setChecked(true);
                            imageDatas.get(id).thumbnailsselection = true;
                        }
                        // The title is recounted after every toggle.
                        setTitleText();
                    }
			});
			
			// show thumb
			try {
                setBitmap(holder.imgThumb, imageDatas.get(position).id);
            }
			catch(Throwable e) {

            }
            // A recycled view still carries the previous row's checkbox state and animation, so
            // both are reapplied from the model here.
            holder.chkImage.setChecked(imageDatas.get(position).thumbnailsselection);
            holder.id = position;
            if (imageDatas.get(position).thumbnailsselection) {
                AnimationHelper.changeAlphaSize(holder.imgThumb, 1.0f, 0.6f, 1.0f, 0.8f, 200);
            } else {
                AnimationHelper.changeAlphaSize(holder.imgThumb, 0.6f, 1.0f, 0.8f, 1.0f, 200);
            }
            return convertView;
		}
	}

    private void setTitleText()
    {
        // Scans all count entries each call, so the title always matches the model rather than a
        // running tally.
        int num = 0;
        for (int i = 0; i < count; i++)
            if (imageDatas.get(i).thumbnailsselection)
                num++;

        // For example, three selected images give "3 " followed by the selected string resource.
        if(num > 0)
            getActionBar().setTitle(num + " " + getString(R.string.selected));
        else
            getActionBar().setTitle(getString(R.string.import_images_title));
    }

    /** Model holding all the data for each images */
    class ImageData
    {
        /**
         * id is the MediaStore _ID used for thumbnail lookup, thumbnailsselection is toggled by
         * taps, and arrPath is the full path returned to the caller.
         */
        private int id;
        private boolean thumbnailsselection;
        private String arrPath;
        private String folder;
    }
}

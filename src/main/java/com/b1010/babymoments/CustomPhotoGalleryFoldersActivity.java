/*
 * Lists each distinct parent folder that holds external images as a grid tile, thumbnailed by the
 * newest image found there. onCreate scans MediaStore rows by descending _ID, and a Hashtable
 * keyed by folder name keeps only the first row seen per folder. Tapping a tile starts
 * CustomPhotoGalleryActivity for that folder with request code SELECT_PICTURE. onActivityResult
 * forwards its "data" string as this activity's own RESULT_OK result and finishes, so the caller
 * receives the selected paths directly. Back returns RESULT_CANCELED.
 */
package com.b1010.babymoments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.b1010.babymoments.helpers.Helper;

import java.util.ArrayList;
import java.util.Hashtable;

public class CustomPhotoGalleryFoldersActivity extends Activity {

	private GridView grdImages;
	private ImageAdapter imageAdapter;
	private Button btnSelect;
	private ArrayList<FolderData> folders;
    private int columnWidth, count;
    /**
     * The same value launches the image grid and identifies its result in onActivityResult.
     */
    private int SELECT_PICTURE = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.import_images_title));
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		
		int orientation = getResources().getConfiguration().orientation;
		int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
		
		setContentView(R.layout.custom_gallery_folders);

        grdImages = (GridView) findViewById(R.id.grdImages);

        int paddingPixels = Helper.getDpToPixels(3, this);

        // Calculating the width of each column
        columnWidth = (size.x - (paddingPixels*(2*columns-1))) / (2*columns);   // 2 is num cols of images
        // Two columns in portrait: with size.x 1080 and 9 padding pixels, (1080 - 9*1) / 2 = 535
        // after integer division. In landscape, four columns: (1920 - 9*7) / 4 = 464.
        grdImages.setColumnWidth(columnWidth);

        String[] STAR = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID };
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null, MediaStore.Images.Media._ID + " DESC");

        int id_column_index = cursor.getColumnIndex(MediaStore.Images.Media._ID);

        // Building array with id's of the images
        folders = new ArrayList<>();

        // Maps a folder name to its FolderData so each folder is added to the ordered list once.
        Hashtable<String, FolderData> foldersFilter = new Hashtable<String, FolderData>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int id = cursor.getInt(id_column_index);
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String[] path_parts = path.split("/");
            String folder = path_parts[path_parts.length-2];
            // Because rows arrive newest first, the first id kept per folder is its newest image.
            // Rows 30 ".../Camera/c.jpg", 25 ".../Download/d.jpg" and 20 ".../Camera/b.jpg" give
            // Camera with id 30, then Download with id 25.
            if(!foldersFilter.containsKey(folder))
            {
	            FolderData data = new FolderData(folder, id);
	            foldersFilter.put(folder, data);
	            folders.add(data);
            }
        }

        count = folders.size();

        imageAdapter = new ImageAdapter();
        grdImages.setAdapter(imageAdapter);
        cursor.close();

	}

	@Override
    public void onBackPressed()
    {
		setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, such as backing out of the image grid, leave this activity open.
		if(resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE)
		{
			// The pipe-separated path string is forwarded unchanged.
			String selectedImages = data.getStringExtra("data");
			Intent i = new Intent();
			i.putExtra("data", selectedImages);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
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

                return MediaStore.Images.Thumbnails.getThumbnail(
                        getApplicationContext().getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            }

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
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
		 ImageView imgThumb;
		 TextView textView;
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
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.custom_gallery_folder_item, null);
				holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
				ViewGroup.LayoutParams params = holder.imgThumb.getLayoutParams();
	            params.height = columnWidth;
	            params.width = columnWidth;
                holder.textView = (TextView) convertView.findViewById(R.id.commonSettingsTextView);
                convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

            holder.textView.setId(position);
            String folderText = folders.get(position).folder;
            holder.textView.setText(folderText);
            holder.imgThumb.setId(position);
			// The plain tag holds the folder name for onClick. setBitmap uses the keyed tag
			// R.id.imgThumb, so the two do not overwrite each other.
			holder.imgThumb.setTag(folderText);
            holder.imgThumb.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	 Intent intent = new Intent(CustomPhotoGalleryFoldersActivity.this, CustomPhotoGalleryActivity.class);
	            	 String folder = v.getTag().toString();
	            	 intent.putExtra("folder", folder);
	            	 startActivityForResult(intent, SELECT_PICTURE);
	             }
         	});
			
			// show thumb
			try {
                // The tile shows the thumbnail of the newest image recorded for that folder.
                setBitmap(holder.imgThumb, folders.get(position).imageId);
            }
			catch(Throwable e) {
				e.printStackTrace();
            }

            holder.id = position;
            return convertView;
		}
	}

    /** Model holding all the data for each images */
    class FolderData
    {
    	/**
    	 * folder is both the tile label and the "folder" extra sent to the image grid, and imageId
    	 * is the image used for the tile's thumbnail.
    	 */
    	private final String folder;
        private int imageId;

		public FolderData(String folder, int imageId) {
			this.folder = folder;
			this.imageId = imageId;
		}

	}
}

/*
 * Shows the device's gallery images in a three-column grid inside a panel that slides up from the
 * bottom of the screen, can be dragged to the top, and can be dragged down to close. Tapping a
 * cell selects it, up to the number of images the host activity has open for editing, and each
 * selected cell shows its order number. A selection also records the image Uri and starts an
 * AsyncTask that decodes the bitmap and passes it, with its list position, to the activity.
 * Deselecting tells the activity to drop that position and renumbers the later selections.
 * onCreateView must run initVars first, because every later step uses its screen-derived sizes and
 * _activity. Closing waits until no decode task is still running before asking the activity to
 * remove the fragment.
 */
package co.melrarix.app.LegacyModules.Fragments;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.melrarix.app.LegacyModules.Activities.A_CameraEditor;
import co.melrarix.app.LegacyModules.Constants.ColorConstants;
import co.melrarix.app.LegacyModules.Utils.BorderDrawer;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;
import co.melrarix.app.LegacyModules.iFlex.iTextView;
import co.melrarix.app.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Legacy
public class F_SelectPhoto extends FragmentAutoUI {
    /**
     * Vertical start of the panel in the full layout, as a ratio of screen width. With a 1080 px
     * wide screen the panel rests at about y 1060.
     */
    private final float INTIAL_Y_APPEAR_FULL = 0.9813f; // expressed as RatioOfScreenWidthPX
    private final float INTIAL_Y_APPEAR_COMPACT = 1.0094f; // expressed as RatioOfScreenWidthPX
    /**
     * Unlike the width-based ratios, this is a ratio of screen height; it sets how far below the
     * screen top the panel sits when it is at the top.
     */
    private final float TOP_OFFSET = 0.05f;
    /**
     * Ratio of screen height. When the panel is at the top, dragging it down further than this
     * closes it on release.
     */
    private final float TOP_OFFSET_ALLOWANCE = 0.05f;
    private final float DRAG_HANDLE_WIDTH = 0.1719f; // expressed as RatioOfScreenWidthPX
    private final float DRAG_HANDLE_HEIGHT = 0.0219f; // expressed as RatioOfScreenWidthPX
    private final float DRAG_HANDLE_VIEW_HEIGHT = 0.1188f; // expressed as RatioOfScreenWidthPX

    /**
     * The host activity. initVars sets it from getActivity, so every later init step and callback
     * depends on initVars running first.
     */
    private A_CameraEditor _activity;
    private int _topOffset;
    private ImageAdapter _adapter;
    private GridView _gridView;
    private ImageView _dragHandle;
    private ImageView _dragHandleView;
    private ImageView background;

    /**
     * Resting y of the panel's top in screen pixels, chosen by isCompact in initVars.
     */
    private float _intialRawFragmentYAppear;
    private float _topOffsetAllowance;
    /**
     * Screen y of the drag handle view's bottom edge when the panel rests at its opening position.
     * The touch listeners compare the handle's current bottom with it to tell an upward drag from
     * a downward one.
     */
    private float _initialRawYBottomOfDragHandle;

    /**
     * Number of cells currently selected. It always equals the size of
     * _selectedListPositionsToSelectionNumbers and never exceeds _maxSelection.
     */
    private int _selectionCount;
    private int _mostRecentListPostion;
    /**
     * Grid position to the Uri of a selected image. onPostExecute looks here to find which
     * position a decoded bitmap belongs to.
     */
    public Map<Integer, Uri> _selectedListPositionsToUri;
    /**
     * Decoded bitmap to the Uri it came from. It is written from doInBackground on a worker thread
     * and read on the UI thread, which is why initVars wraps it in a synchronized map.
     */
    public Map<Bitmap, Uri> _bitmapToUri;
    /**
     * Grid position to its 1-based selection number. getView reads it to redraw recycled cells.
     */
    public Map<Integer, Integer> _selectedListPositionsToSelectionNumbers;
    private int _maxSelection;

    /**
     * Decode tasks still running. It goes up in onPreExecute and down in onPostExecute, both on
     * the UI thread, and closing waits until it reaches zero.
     */
    private int _activeBackgroundTasks;

    public F_SelectPhoto() {
        super();
    }

    /**
     * Set true only by moveFragmentToTop and reset only by initVars, so it stays true after the
     * panel has once reached the top.
     */
    boolean _fragmentAtTop;

    /**
     * Derives all sizes from the screen. With a 2000 px tall, 1080 px wide full layout, _topOffset
     * is 100, the panel rests at about 1059.8, and the handle bottom is 1059.8 + 128 = 1187.8.
     */
    private void initVars() {
        _activeBackgroundTasks = 0;
        _fragmentAtTop = false;
        _topOffsetAllowance = (int) (super.screenHeightPX() * TOP_OFFSET_ALLOWANCE);
        _topOffset = (int) ((int)super.screenHeightPX() * TOP_OFFSET);
        _compactRatio = 1.75f;
        _selectionCount = 0;
        _selectedListPositionsToSelectionNumbers = new HashMap<>();
        _selectedListPositionsToUri = new HashMap<>();
        _bitmapToUri = Collections.synchronizedMap(new HashMap<Bitmap, Uri>());
        _activity = (A_CameraEditor) getActivity();
        if (super.isCompact())
            _intialRawFragmentYAppear = super.screenWidthPX() * INTIAL_Y_APPEAR_COMPACT;
        else
            _intialRawFragmentYAppear = super.screenWidthPX() * INTIAL_Y_APPEAR_FULL;
        _initialRawYBottomOfDragHandle = _intialRawFragmentYAppear + (int) (DRAG_HANDLE_VIEW_HEIGHT * super.screenWidthPX());
        // The selection limit comes from the activity, so it holds one picked photo per open edit
        // image.
        _maxSelection = _activity.numberOfOpenEditImages();
    }

    /**
     * Full-size dark backdrop. It is added to root before the other views so it is drawn beneath
     * them.
     */
    private void initBackground() {
        background = new ImageView(getActivity());
        background.setBackgroundColor(ColorConstants.BLACK_LIGHT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(params);
        root.addView(background);
    }

    /**
     * Sets up the shared image loader with default settings on first use only. A second call would
     * find it already initialised and skip.
     */
    private void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * root is shorter than the screen by _topOffset, so at its top position it reaches the bottom
     * edge. It starts at y equal to the screen height, off-screen below, ready for beginOpen to
     * slide it up.
     */
    private void initRoot() {
        root = new RelativeLayout(getActivity());
        root.setLayoutParams(new RelativeLayout.LayoutParams((int) super.screenWidthPX(), (int) super.screenHeightPX() - _topOffset));
        root.setY(super.screenHeightPX());
    }

    /**
     * Builds the three-column grid that sits under the drag handle area and wires its click and
     * touch listeners.
     */
    private void initGridView() {
        _gridView = new GridView(getActivity());
        _gridView.setBackgroundColor(ColorConstants.BLACK_LIGHT);
        // Bottom padding of 5% of screen height, 100 px on a 2000 px screen, so the last row can
        // scroll clear of the bottom edge.
        final int paddingHackFix = (int) (0.05 * screenHeightPX()); // Manual padding from the bottom
        _gridView.setPadding(10, 0, 10, paddingHackFix);
        _gridView.setVerticalSpacing(10);
        _gridView.setHorizontalSpacing(10);
        _gridView.setGravity(Gravity.CENTER);
        _gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        _gridView.setNumColumns(REUSABLE_GRIDVIEW_NUM_COLS);

        _gridView.setY(DRAG_HANDLE_VIEW_HEIGHT * super.screenWidthPX());
        // Example: 2000 - 100 - 23 - 20 = 1857 px tall on a 2000 x 1080 screen.
        final int gridHeight = (int) super.screenHeightPX() - _topOffset - (int) (DRAG_HANDLE_HEIGHT * super.screenWidthPX()) - 20;
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                gridHeight);
        _gridView.setLayoutParams(p);

        // The adapter keeps a reference to this fragment to read selection numbers while binding
        // cells.
        _adapter = new ImageAdapter(getActivity(), F_SelectPhoto.this);
        _gridView.setAdapter(_adapter);

        _gridView.setOnItemClickListener(getGridViewOnItemClickListener());
        _gridView.setOnTouchListener(getGridViewOnTouchListener());

        root.addView(_gridView);
    }

    /**
     * Adds the visible pull-up icon, centred in a transparent full-width strip. The strip is the
     * view that receives the drag touches.
     */
    private void initDragHandle() {
        _dragHandle = new ImageView(_activity);
        _dragHandle.setImageResource(R.drawable.gallerypullupicon);
        _dragHandle.setMinimumWidth((int) (super.screenWidthPX() * DRAG_HANDLE_WIDTH));
        _dragHandle.setMinimumHeight((int) (super.screenWidthPX() * DRAG_HANDLE_HEIGHT));
        // Horizontal centring. On a 1080 px wide screen this is 540 - 92 = 448.
        _dragHandle.setX(super.screenWidthPX() / 2 - (int) (super.screenWidthPX() * DRAG_HANDLE_WIDTH/2));
        int dragViewHeight = (int) (super.screenWidthPX() * DRAG_HANDLE_VIEW_HEIGHT)/2;
        int dragHandleHeight = (int) (super.screenWidthPX() * DRAG_HANDLE_HEIGHT)/2;
        // Centres the icon vertically in the strip: 64 - 11 = 53 px on a 1080 px wide screen.
        _dragHandle.setY(dragViewHeight - dragHandleHeight /* Centering hack */);
        root.addView(_dragHandle);

        _dragHandleView = new ImageView(getActivity());
        _dragHandleView.setBackgroundColor(Color.TRANSPARENT);
        _dragHandleView.setMinimumWidth((int) (super.screenWidthPX()));
        _dragHandleView.setMinimumHeight((int) (super.screenWidthPX() * DRAG_HANDLE_VIEW_HEIGHT));
        _dragHandleView.setOnTouchListener(getDragHandleOnTouchListener());
        root.addView(_dragHandleView);
    }

    /**
     * Builds the panel in a fixed order: variables, root, backdrop, image loader, opening
     * animation, drag handle, then grid. Each step adds to root, so root must exist before the
     * others.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initVars();
        initRoot();
        initBackground();
        initImageLoader();
        // Starts the slide-up before the children are added. The animation runs on root, so the
        // handle and grid added just after still move with it.
        beginOpen();
        initDragHandle();
        initGridView();
        return root;
    }

    /**
     * Animates root to TOP_OFFSET of screen height, the same y that the drag clamps use for the
     * top position.
     */
    private void moveFragmentToTop() {
        root.animate().translationY( (int) (TOP_OFFSET * (int) super.screenHeightPX()));
        _fragmentAtTop = true;
    }

    /**
     * Slides the panel off the bottom of the screen. The activity is told as soon as the slide
     * starts, and the fragment is removed only after it ends and any decode tasks are done.
     */
    public void beginClose() {
        root.animate().translationY((int) super.screenHeightPX()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                _activity.onFragmentClose();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                closeFragmentAnimationComplete();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Slides the panel from off-screen to its resting y and asks the activity to show its
     * selection buttons when the slide ends. root.animate() hands back the view's single animator,
     * and setListener keeps this listener for later animations on root until beginClose replaces
     * it.
     */
    public void beginOpen() {
        root.animate().translationY(_intialRawFragmentYAppear).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                openFragmentAnimationComplete();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Runs after the close slide. While decode tasks are still running, it checks again every
     * second on a Handler, so the activity never removes the fragment before onPostExecute has
     * handed over every bitmap.
     */
    private void closeFragmentAnimationComplete() {
        // Wait for background tasks to finish
        if (_activeBackgroundTasks != 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeFragmentAnimationComplete();
                }
            }, 1000);
        } else {
            _activity.removeSelectPhotoFragment();
        }
    }

    private void openFragmentAnimationComplete() {
        _activity.showSelectionButtons();
    }

    /**
     * A tap on an unselected cell selects it with the next number and starts a decode. A tap on a
     * selected cell removes it and closes the gap in the numbering.
     */
    private AdapterView.OnItemClickListener getGridViewOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
                if (_selectedListPositionsToSelectionNumbers.get(listPosition) == null) {

                    // At the limit the tap is ignored. With a limit of 3, a fourth cell stays
                    // unselected until one of the three is tapped again.
                    if (_selectionCount == _maxSelection) {
                        System.out.println("Already at max selectable photos");
                        return;
                    }
                    _selectionCount++;
                    _selectedListPositionsToSelectionNumbers.put(listPosition, _selectionCount);
                    ((ReusableGridViewView) view).setAsSelected(_selectionCount);
                    _mostRecentListPostion = listPosition;

                    // Wrapped in an array because execute takes varargs. The same Uri object goes
                    // into _selectedListPositionsToUri and into the task, and onPostExecute relies
                    // on that.
                    final Uri [] uri = {_adapter.getURIForListPosition(listPosition)};
                    _selectedListPositionsToUri.put(listPosition, uri[0]);
                    ImageLoaderAsyncTask imageLoaderAsyncTask = new ImageLoaderAsyncTask();
                    imageLoaderAsyncTask.execute(uri);
                } else {
                    // Deselection. Example: with A=1, B=2 and C=3, removing B makes C 2 and brings
                    // the count from 3 to 2.
                    _activity.removeImageFromLibrary(listPosition);
                    Integer removedSelectionNumber = _selectedListPositionsToSelectionNumbers.get(listPosition);
                    _selectedListPositionsToSelectionNumbers.remove(listPosition);
                    ((ReusableGridViewView) view).setAsUnselected();
                    // Changing the value of a key already in a HashMap is not a structural change,
                    // so putting during this iteration does not break the iterator.
                    Iterator it = _selectedListPositionsToSelectionNumbers.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, Integer> pair = (Map.Entry) it.next();
                        Integer listPos= pair.getKey();
                        Integer selectionNumber= pair.getValue();
                        if (selectionNumber > removedSelectionNumber) {
                            selectionNumber--;
                            _selectedListPositionsToSelectionNumbers.put(listPos, selectionNumber);
                        }
                    }
                    _selectedListPositionsToUri.remove(listPosition);
                    _selectionCount--;
                    // Forces getView to rebind visible cells so the renumbered selections show
                    // their new numbers.
                    _adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Drags the panel with the finger on the transparent handle strip, then snaps it on release to
     * the top, back to rest, or closed.
     */
    private View.OnTouchListener getDragHandleOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int[] loc = new int[2];
                        _dragHandleView.getLocationOnScreen(loc);
                        if (loc[1] > TOP_OFFSET * 1.0) {
                            // Keeps the finger at the strip's vertical centre, clamped so the
                            // panel never rises above _topOffset. Example: rawY 80 with a 60 px
                            // strip gives 50, which is raised to 100 on a 2000 px tall screen.
                            int movement = (int) (event.getRawY() - _dragHandleView.getHeight()/2);
                            if (movement < _topOffset) {
                                movement = _topOffset;
                            }
                            root.setY(movement);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        int[] locations = new int[2];
                        _dragHandleView.getLocationOnScreen(locations);
                        // From the resting position, any upward release (handle bottom above its
                        // initial bottom) snaps to the top, a release more than 150 px below
                        // closes, anything between snaps back. At the top, a release less than
                        // _topOffsetAllowance below the top position snaps back and one further
                        // down closes; exactly equal matches neither branch and leaves the panel
                        // where released.
                        if (!_fragmentAtTop && locations[1] + _dragHandleView.getHeight() <  _initialRawYBottomOfDragHandle){
                            moveFragmentToTop();
                        } else if (!_fragmentAtTop) {
                            if (locations[1] + _dragHandleView.getHeight() > (_initialRawYBottomOfDragHandle + 150)) {
                                beginClose();
                            } else {
                                root.animate().translationY(_intialRawFragmentYAppear);
                            }
                        } else if (_fragmentAtTop && locations[1] - _topOffset < _topOffsetAllowance) {
                            moveFragmentToTop();
                        } else if (_fragmentAtTop && locations[1] - _topOffset > _topOffsetAllowance) {
                            beginClose();
                        }
                        break;
                }
                return true;
            }
        };
    }

    // This only handles drag
    private View.OnTouchListener getGridViewOnTouchListener() {
        // Lets a drag that starts on the handle strip and moves over the grid still move the
        // panel. Returning false leaves other touches to the grid for scrolling and item clicks.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] globalDragHandlePosition = new int[2];
                _dragHandleView.getLocationOnScreen(globalDragHandlePosition);

                // Touches above the drag handle are consumed
                if (event.getRawY() < globalDragHandlePosition[1]){
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Bottom of the handle strip on screen, plus one pixel.
                        int dragAdjustedPosition = globalDragHandlePosition[1] + _dragHandleView.getHeight() + 1;
                        if (dragAdjustedPosition < _initialRawYBottomOfDragHandle && !_fragmentAtTop) {
                            moveFragmentToTop();
                        }
                        // Returns false even after snapping, so the grid still handles the release
                        // as a possible click.
                        return false;
                    default:
                        // Panel movement applies only while ViewHelper reports the touch inside
                        // the handle strip.
                        final boolean isInside = ViewHelper.isPointInsideView(event.getX(), event.getRawY(), _dragHandleView);
                        if (isInside) {
                            // A touch at or below the resting handle bottom pins the panel at its
                            // resting y instead of following the finger down.
                            if (event.getRawY() >= _initialRawYBottomOfDragHandle) {
                                root.setY(_intialRawFragmentYAppear);
                            } else {
                                if (_dragHandleView.getY() + _dragHandleView.getHeight() > TOP_OFFSET * 1.0) {
                                    if (event.getRawY() - _dragHandleView.getHeight() < _topOffset) {
                                        root.setY((int) (TOP_OFFSET * (int) F_SelectPhoto.this.screenHeightPX()));
                                    } else {
                                        root.setY((int) event.getRawY() - _dragHandleView.getHeight());
                                    }
                                }
                                return true;
                            }
                        }
                }
                return false;
            }
        };
    }


    /**
     * Shows each cell's progress bar from 0 when loading starts and hides it on success or
     * failure.
     */
    public static SimpleImageLoadingListener simpleImageLoadingListner(final ViewHolder holder) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        };
    }

    public static ImageLoadingProgressListener imageLoadingProgressListener(final ViewHolder holder) {
        return new ImageLoadingProgressListener() {
            @Override public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percentage of bytes loaded. Example: 512 of 2048 gives 25.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        };
    }

    /**
     * Supplies the grid with one cell per gallery image. The list of images is read once, in the
     * constructor.
     */
    private static class ImageAdapter extends BaseAdapter {
        /* Grid View attributes */
        private Context _context;
        private String [] _imageUrls;
        private DisplayImageOptions options;
        F_SelectPhoto _fragementReference;

        ImageAdapter(Context context, F_SelectPhoto fragement) {
            _fragementReference = fragement;
            _context = context;
            _imageUrls = loadGalleryPhotos();

            // Each cell shows the gallery icon while loading, for an empty Uri, and on failure.
            // Bitmaps are cached in memory and on disk as RGB_565 and turned per their EXIF data.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.galleryicon)
                    .showImageForEmptyUri(R.drawable.galleryicon)
                    .showImageOnFail(R.drawable.galleryicon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * Queries every image row from external media storage and returns their file paths as URL
         * strings.
         */
        String [] loadGalleryPhotos() {

            // which image properties are we querying
            String[] projection = new String[] {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
            };

            final ArrayList<String> imageURLS = new ArrayList<>();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cur = _context.getContentResolver().query(images,
                    projection, // Which columns to return
                    null,       // Return all rows
                    null,
                    null);

            // A null cursor or one with no rows leaves the list empty, so getCount is 0 and the
            // grid shows nothing.
            if (cur != null && cur.moveToFirst()) {
                String path, album, timestamp;
                int pathColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);

                int albumColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                int timestampColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                do {
                    // Get the field values
                    path = cur.getString(pathColumn);
                    album = cur.getString(albumColumn);
                    timestamp = cur.getString(timestampColumn);

                    // Prefixes the path with the file scheme so the image loader and Uri.parse
                    // receive a file URL rather than a bare path.
                    path = "file://" + path;
                    // Place it first in the imageUrls list
                    imageURLS.add(0, path);
                } while (cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }
            return imageURLS.toArray(new String[imageURLS.size()]);
        }

        /**
         * The list position is used directly as an index into the array read once by the
         * constructor.
         */
        public Uri getURIForListPosition(int listPosition) {
            return Uri.parse(_imageUrls[listPosition]);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return _imageUrls.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through the ViewHolder tag. Every call resets the cell to unselected and
         * then reapplies its number if the position is selected, so a recycled cell never keeps
         * the badge of the image it showed before.
         */
        @Override
        public View getView(int listPosition, View convertView, ViewGroup parent) {
            View view = convertView;

            final ViewHolder holder;
            if (view == null) {
                view = new ReusableGridViewView(parent.getContext());
                holder = new ViewHolder();
                assert view != null;
                holder.imageView = ((ReusableGridViewView) view).imageView;
                holder.progressBar = ((ReusableGridViewView) view).progressBar;
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            ImageLoader.getInstance()
                    .displayImage(_imageUrls[listPosition], holder.imageView, options, simpleImageLoadingListner(holder), imageLoadingProgressListener(holder));
            ((ReusableGridViewView) view).setAsUnselected();
            if (_fragementReference._selectedListPositionsToSelectionNumbers.get(listPosition) != null) {
                int selectionNumer = _fragementReference._selectedListPositionsToSelectionNumbers.get(listPosition);
                ((ReusableGridViewView) view).setAsSelected(selectionNumer);
            }

            return view;
        }
    }

    /**
     * Column count. The 0.325 width ratio in ReusableGridViewView is sized for this value.
     */
    static private final int REUSABLE_GRIDVIEW_NUM_COLS = 3;

    /**
     * Square grid cell that stacks the image, a progress bar, and a border, circle and number
     * shown only while the cell is selected.
     */
    static private class ReusableGridViewView extends RelativeLayout {

        /**
         * Each cell's side as a ratio of screen width. Three cells take 97.5% of the width, and
         * the rest is left for spacing and padding.
         */
        private double _SCREEN_WIDTH_PERCENT_DIMENSION = 0.325; // Width dimension for REUSABLE_GRIDVIEW_NUM_COLS columns
        private double _SELECTION_CIRCLE_PERCENT_DIMENSION = 0.0625;
        private int _PADDING = 6;
        private int _BORDER_THICKNESS = 8;

        /**
         * Holds the number shown by setAsSelected. setAsUnselected leaves it unchanged.
         */
        private Integer _selectionNumber;
        public ImageView imageView;
        public ProgressBar progressBar;
        private ImageView _selectionBorder;
        private ImageView _selectionCircle;
        private iTextView _numberText;

        public ReusableGridViewView(Context context) {
            super(context);

            // Cell side in pixels, 351 on a 1080 px wide screen.
            int DIMENSION = (int) (_SCREEN_WIDTH_PERCENT_DIMENSION * ViewHelper.screenWidthPX(context));
            setLayoutParams(new AbsListView.LayoutParams(DIMENSION, DIMENSION));

            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            );

            // Will only be Visible if set
            _selectionBorder = BorderDrawer.createBorderImageView(context, DIMENSION, DIMENSION, _BORDER_THICKNESS, ColorConstants.MELRARIX_BLUE);
            _selectionBorder.setVisibility(View.INVISIBLE);



            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            );

            // Selection Circle -- useful for changing color scheme
            _selectionCircle = new ImageView(context);
            _selectionCircle.setImageResource(R.drawable.numeralicon);
            int circleDimension = (int) (_SELECTION_CIRCLE_PERCENT_DIMENSION * ViewHelper.screenWidthPX(context));
            _selectionCircle.setLayoutParams(new ViewGroup.LayoutParams(circleDimension, circleDimension));
            // Places the circle 14 px from the cell's top-left corner, inside the 8 px border plus
            // 6 px padding. The number text below uses the same offset so it sits over the circle.
            _selectionCircle.setX(_BORDER_THICKNESS + _PADDING);
            _selectionCircle.setY(_BORDER_THICKNESS + _PADDING);

            // Selection Number Text's
            _numberText = new iTextView(context);
            _numberText.setLayoutParams(new ViewGroup.LayoutParams(circleDimension, circleDimension));
            // The circle and number start visible with "1". getView always calls setAsUnselected
            // before a new cell is shown.
            _numberText.setText("1");
            _numberText.setTextColor(Color.WHITE);
            _numberText.setTextSize(100);
            _numberText.setBackgroundColor(Color.TRANSPARENT);
            _numberText.setX(_BORDER_THICKNESS + _PADDING);
            _numberText.setY(_BORDER_THICKNESS + _PADDING); // hackyCentering

            _numberText.setGravity(Gravity.CENTER);

            addView(imageView);
            addView(progressBar);
            addView(_selectionBorder);
            addView(_selectionCircle);
            addView(_numberText);
        }

        /**
         * Shows the border, circle and number, with the number set to the given 1-based selection
         * order.
         */
        public void setAsSelected(Integer number) {
            _selectionNumber = number;
            _selectionBorder.setVisibility(View.VISIBLE);
            _selectionCircle.setVisibility(View.VISIBLE);
            _numberText.setVisibility(View.VISIBLE);
            _numberText.setText(_selectionNumber.toString());
        }

        public void setAsUnselected() {
            _selectionBorder.setVisibility(View.INVISIBLE);
            _selectionCircle.setVisibility(View.INVISIBLE);
            _numberText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches a cell's image view and progress bar in the view's tag so getView does not look them
     * up again.
     */
    private static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Decodes one selected image off the UI thread and passes the bitmap to the activity if its
     * cell is still selected when decoding ends.
     */
    class ImageLoaderAsyncTask extends AsyncTask<Uri, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the decode, so the activity is prepared and the task
            // count goes up before close can check it.
            _activity.prepareForImageToBeAddedFromLibrary();
            _activeBackgroundTasks++;
        }

        /**
         * Opens the Uri's stream through the content resolver and decodes it on a worker thread.
         * The bitmap is keyed to its Uri so onPostExecute can find the grid position. On any
         * exception the result is null.
         */
        @Override
        protected Bitmap doInBackground(Uri... uris) {
            Bitmap bitmap;
            try {
                InputStream is = getActivity().getContentResolver().openInputStream(uris[0]);
                bitmap = BitmapFactory.decodeStream(is);
                _bitmapToUri.put(bitmap, uris[0]);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Was unable to load bitmap for " + uris[0].getPath());
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread. It finds the selected entry holding this exact Uri object, using
         * an identity check, and gives the bitmap with that position to the activity. If the cell
         * was deselected during decoding, its entry is gone and nothing is passed on.
         */
        protected void onPostExecute(Bitmap bitmap) {
            // Removed once read, so decoded bitmaps are not kept after their task.
            Uri uri = _bitmapToUri.remove(bitmap);
            Iterator it = _selectedListPositionsToUri.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Uri> pair = (Map.Entry) it.next();
                Integer listPos = pair.getKey();
                Uri theUri = pair.getValue();
                if (theUri == uri) {
                    _activity.addImageFromLibrary(bitmap, listPos);
                    break;
                }
            }
            // The task is finished whether or not its image was still selected
            _activeBackgroundTasks--;
        }
    }
}

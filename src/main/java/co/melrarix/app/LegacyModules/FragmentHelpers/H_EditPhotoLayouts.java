/*
 * Arranges up to four edit-image views inside one parent view according to a named layout, by
 * computing each view's size and position from the parent's stored width and height.
 * setMainViewPropertiesAndImages must run first: it fills the static fields that every other
 * method reads. setLayout then detaches every image view, cancels any earlier layout task and
 * starts a new one. The task hides the fragment's selection brackets, runs the matching prepare
 * method on a worker thread, then re-adds only as many views as the layout uses, refreshes
 * delete-button positions and notifies the fragment. Two helpers map between layout names and view
 * counts.
 */
package co.melrarix.app.LegacyModules.FragmentHelpers;

import android.os.AsyncTask;
import android.view.ViewGroup;

import co.melrarix.app.LegacyModules.Chicklets.K_EditImage;
import co.melrarix.app.LegacyModules.Fragments.F_EditPhoto;
import co.melrarix.app.LegacyModules.Utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H_EditPhotoLayouts {
    public static final String LAYOUT_SINGLE = "layoutsingle";
    public static final String LAYOUT_SIDE_BY_SIDE = "layoutdoublevertical";
    public static final String LAYOUT_TOP_OVER_BOTTOM = "layoutdoublehorizontal";
    public static final String LAYOUT_BIG_TOP_TWO_BOTTOM = "layoutbigtoptwosmall";
    public static final String LAYOUT_BIG_BOTTOM_TWO_TOP = "layoutbigbottomtwosmall";
    public static final String LAYOUT_LEFT_BIG_TWO_SMALL_RIGHT = "layoutbiglefttwosmall";
    public static final String LAYOUT_RIGHT_BIG_TWO_SMALL_LEFT = "layoutbigrighttwosmall";
    public static final String LAYOUT_FOUR = "layoutfoursmall";
    /**
     * Entries are grouped by view count, from one view to four, rather than in the order the
     * constants are declared.
     */
    public static final List<String> ALL_LAYOUTS = new ArrayList<String>(Arrays.asList(
            LAYOUT_SINGLE,
            LAYOUT_SIDE_BY_SIDE,
            LAYOUT_TOP_OVER_BOTTOM,
            LAYOUT_LEFT_BIG_TWO_SMALL_RIGHT,
            LAYOUT_RIGHT_BIG_TWO_SMALL_LEFT,
            LAYOUT_BIG_BOTTOM_TWO_TOP,
            LAYOUT_BIG_TOP_TWO_BOTTOM,
            LAYOUT_FOUR
    ));
    /**
     * Sets the view count of LAYOUT_FOUR and the bound of the delete-button loop in onPostExecute,
     * so _editImages needs at least four entries.
     */
    private static final int MAX_NUM_IMAGES = 4;
    /**
     * All state is static, so the class serves one main view at a time, and each call to
     * setMainViewPropertiesAndImages replaces the previous references.
     */
    private static ViewGroup _mainView;
    private static K_EditImage[] _editImages;
    private static int _mainViewWidth;
    private static int _mainViewHeight;
    private static String _layout;
    /**
     * Keeps the most recent task so the next setLayout call can cancel it before starting another.
     */
    private static LayoutAsyncTask _layoutAsyncTask;
    private static F_EditPhoto _editPhotoFragment;

    /**
     * Matches the name against each group of constants; a null or unknown name prints an error and
     * falls back to 1. For example, "layoutbigtoptwosmall" falls in the third group and returns 3.
     */
    public static int getNumberOfViewsSupportedByLayout(String layout) {
        int numViewsSupported = 1;
        if (LAYOUT_SINGLE.equals(layout)) {
            numViewsSupported = 1;
        } else if (LAYOUT_SIDE_BY_SIDE.equals(layout) || LAYOUT_TOP_OVER_BOTTOM.equals(layout)) {
            numViewsSupported = 2;
        } else if (LAYOUT_LEFT_BIG_TWO_SMALL_RIGHT.equals(layout) ||
                LAYOUT_RIGHT_BIG_TWO_SMALL_LEFT.equals(layout) ||
                LAYOUT_BIG_BOTTOM_TWO_TOP.equals(layout) ||
                LAYOUT_BIG_TOP_TWO_BOTTOM.equals(layout)) {
            numViewsSupported = 3;
        } else if (LAYOUT_FOUR.equals(layout)) {
            numViewsSupported = MAX_NUM_IMAGES;
        } else {
            System.out.println("Error bad layout passed for getNumberOfSupportedViews");
        }
        return numViewsSupported;
    }

    /**
     * Reverses the mapping for counts 1 to 4. Any other count prints an error and falls back to
     * LAYOUT_FOUR. Of the four three-view layouts, only LAYOUT_BIG_BOTTOM_TWO_TOP is returned for
     * 3.
     */
    public static String getLayoutThatSupportsNumberOfViews(int numViews) {
        String layoutName = LAYOUT_FOUR;
        if (numViews == 1) {
            layoutName = LAYOUT_SINGLE;
        } else if (numViews == 2) {
            layoutName = LAYOUT_SIDE_BY_SIDE;
        } else if (numViews == 3) {
            layoutName = LAYOUT_BIG_BOTTOM_TWO_TOP;
        } else if (numViews == 4) {
            layoutName = LAYOUT_FOUR;
        } else {
            System.out.println("Error bad number passed for getLayoutThatSupportsNumberOfViews");
        }
        return layoutName;
    }

    /**
     * True when at least as many views are in use as the layout shows. For example, 3 used views
     * with LAYOUT_SIDE_BY_SIDE (2) gives true, and 1 with LAYOUT_FOUR (4) gives false. An unknown
     * layout counts as 1.
     */
    public static boolean doesLayoutSupportNumberOfViews(int numUsedViews, String layout) {
        return (numUsedViews >= getNumberOfViewsSupportedByLayout(layout));
    }

    /**
     * Stores references and sizes only; nothing is measured or drawn until setLayout runs.
     */
    public static void setMainViewPropertiesAndImages(K_EditImage[] editImages,
                                                      ViewGroup mainView,
                                                      int mainViewWidth,
                                                      int mainViewHeight,
                                                      F_EditPhoto editPhotoFragment) {
        _mainView = mainView;
        _mainViewHeight = mainViewHeight;
        _mainViewWidth = mainViewWidth;
        _editImages = editImages;
        _editPhotoFragment = editPhotoFragment;
    }

    public static void setLayout(String layoutType) {
        // First remove all of the EditImage views from the main layout
        removeAllEditImagesFromParent();
        // Then draw them again with calculated coordinates
        if (_layoutAsyncTask != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the earlier task
            // does not re-add its views on top of the new layout's.
            _layoutAsyncTask.cancel(true);
        }
        _layoutAsyncTask = new LayoutAsyncTask();
        // The task reads this static field rather than a copy, so it uses whatever value is
        // current when doInBackground and onPostExecute run.
        _layout = layoutType;
        _layoutAsyncTask.execute();
    }

    /**
     * Detaches every image in the array, not just those the old layout used, so onPostExecute can
     * re-add exactly the ones the new layout needs.
     */
    private static void removeAllEditImagesFromParent() {
        for (int i = 0; i < _editImages.length; i++) {
            ViewHelper.removeViewFromParent(_editImages[i].getView());
        }
    }

    private static void prepareSingleLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth);
        editImage.setHeight(_mainViewHeight);
        editImage.setY(0);
        editImage.setX(0);
    }

    /**
     * Integer division drops odd pixels: with width 1081 each half is 540 and the second image
     * starts at x = 540, leaving one column uncovered.
     */
    private static void prepareSideBySideLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(0);
    }


    /**
     * Same split as side by side, but on height: the second image starts at y = height / 2.
     */
    private static void prepareTopOverBottomLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(0);
    }


    /**
     * Image 0 fills the left half at full height. Images 1 and 2 stack as quarters in the right
     * half.
     */
    private static void prepareLeftBigTwoSmallLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(0);

        editImage = _editImages[2];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
    }

    /**
     * Mirror of the left-big layout. Here the big full-height image is index 2 on the right, while
     * 0 and 1 stack on the left.
     */
    private static void prepareRightBigTwoSmallLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(0);

        editImage = _editImages[2];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(0);
    }

    /**
     * Image 0 spans the full width of the top half. Images 1 and 2 split the bottom half left and
     * right.
     */
    private static void prepareBigTopTwoSmallBottomLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(0);

        editImage = _editImages[2];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(_mainViewHeight / 2);
    }

    /**
     * Images 0 and 1 split the top half. The full-width image is index 2, in the bottom half.
     */
    private static void prepareBigBottomTwoSmallTopLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(0);

        editImage = _editImages[2];
        editImage.setWidth(_mainViewWidth);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(0);
    }

    /**
     * A 2x2 grid in row order: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. With a
     * 1000x800 parent each cell is 500x400, and image 3 sits at (500, 400).
     */
    private static void prepareFourLayout() {
        K_EditImage editImage = _editImages[0];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(0);
        editImage.setX(0);

        editImage = _editImages[1];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
        editImage.setY(0);

        editImage = _editImages[2];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(0);

        editImage = _editImages[3];
        editImage.setWidth(_mainViewWidth / 2);
        editImage.setHeight(_mainViewHeight / 2);
        editImage.setY(_mainViewHeight / 2);
        editImage.setX(_mainViewWidth / 2);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread, so only the size and position setters run off the UI thread.
     */
    static class LayoutAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            _editPhotoFragment.hideSelectionBrackets();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // _layout must not be null here, because a switch on a null String throws
            // NullPointerException.
            switch (_layout) {
                case LAYOUT_SINGLE:
                    prepareSingleLayout();
                    break;
                case LAYOUT_SIDE_BY_SIDE:
                    prepareSideBySideLayout();
                    break;
                case LAYOUT_TOP_OVER_BOTTOM:
                    prepareTopOverBottomLayout();
                    break;
                case LAYOUT_LEFT_BIG_TWO_SMALL_RIGHT:
                    prepareLeftBigTwoSmallLayout();
                    break;
                case LAYOUT_RIGHT_BIG_TWO_SMALL_LEFT:
                    prepareRightBigTwoSmallLayout();
                    break;
                case LAYOUT_BIG_BOTTOM_TWO_TOP:
                    prepareBigBottomTwoSmallTopLayout();
                    break;
                case LAYOUT_BIG_TOP_TWO_BOTTOM:
                    prepareBigTopTwoSmallBottomLayout();
                    break;
                case LAYOUT_FOUR:
                    prepareFourLayout();
                    break;
                // Leaves every image's size and position unchanged; onPostExecute still re-adds
                // one view, because the count falls back to 1.
                default:
                    System.out.println("Error bad layout passed to setLayout");
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Adds views in index order, so later indexes are added after earlier ones. Images
            // beyond the layout's count stay detached.
            int supportedViews = getNumberOfViewsSupportedByLayout(_layout);
            for (int v = 0; v < supportedViews; v++) {
                _mainView.addView(_editImages[v].getView());
            }
            // Runs for all four images whether or not they were re-added.
            for (int i = 0; i < MAX_NUM_IMAGES; i++) {
                _editImages[i].updateDeleteButtonPosition();
            }
            // Called last, after the views are attached and the buttons are repositioned.
            _editPhotoFragment.updateLayoutCompletedCallback();
        }
    }
}

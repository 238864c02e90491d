/*
 * Applies an image filter to the selected images of the deco screen's edit view in the background,
 * while a progress view is shown. The task runs in the AsyncTask order onPreExecute,
 * doInBackground, onPostExecute. doInBackground builds the filtered drawable through changeFilter,
 * and any throwable is held in mException. onPostExecute then sends that drawable to doSuccess, or
 * shows an error through doFailure. The images and the sticker list belong to the fragment and are
 * matched by index. This task reads them and changes their flags and filter ids.
 */
package net.zennetro.picosweet.deco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import net.zennetro.picosweet.core.R;
import net.zennetro.picosweet.entity.AddStickerEntity;
import net.zennetro.picosweet.util.Log;
import net.zennetro.picosweet.view.GlassView;
import net.zennetro.picosweet.view.MainEditView;

import org.norneren.ps_imageprocessor.FilterManipulator;

/**
 * フィルタ適用処理をバックグラウンドで実行するタスク。
 */
public class FilterApiCallableTask extends AsyncTask<Void, Void, Drawable> {
    private final String TAG = "FilterApiCallableTask";
    /*外部参照*/
    private Activity mActivity;
    /**
     * Shown in onPreExecute and hidden in onPostExecute, so it covers the whole time the filter
     * runs.
     */
    private View mProgressView;
    private DecoFragment mDecoFragment;
    private ArrayList<AddStickerEntity> mAddStickerList;
    private int mFilterNumber;
    /**
     * Set only in the background thread. onPostExecute reads it on the UI thread to choose between
     * the failure path and the success path.
     */
    private Throwable mException = null;

    public FilterApiCallableTask(Activity i_activity, int i_res_id,
                                 ArrayList<AddStickerEntity> i_addStickerList, int i_filterNumber, DecoFragment i_decoFragment) {
        this.mActivity = i_activity;
        this.mAddStickerList = i_addStickerList;
        this.mFilterNumber = i_filterNumber;
        this.mDecoFragment = i_decoFragment;

        // The cast means the view with this resource id must be a GlassView, or construction
        // throws ClassCastException.
        mProgressView = (GlassView) mActivity
                .findViewById(i_res_id);
    }

    @Override
    protected void onPreExecute() {
        Log.v(TAG, "onPreExecute");

        super.onPreExecute();

        // プログレスバーの表示のみ
        mProgressView.setVisibility(View.VISIBLE);

    }

    @Override
    protected Drawable doInBackground(Void... params) {
        Log.v(TAG, "doInBackground");
        try {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Catching
            // both lets onPostExecute still run and hide the progress view.
            return doExecute(mActivity);
        } catch (OutOfMemoryError e) {
            mException = e;
        } catch (Exception e) {
            mException = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Drawable i_result) {
        Log.v(TAG, "onPostExecute");

        // Hidden before the branch, so the success path and the failure path both remove the
        // progress view.
        mProgressView.setVisibility(View.GONE);
        //API結果を受け取って処理屋に投げ訳。

        if (mException != null) {
            doFailure(mActivity, i_result);

        } else {
            doSuccess(mActivity, i_result);

        }

    }

    /**
     * フィルタ番号が0ならnull、それ以外ならフィルタ適用結果を返す
     */
    protected Drawable doExecute(Activity i_activity) {
        Log.v(TAG, "doExecute");

        Drawable result;

        // Filter number 0 does no image work in the background. doSuccess sees the null result and
        // restores the images' own tmpDrawable instead.
        if (mFilterNumber == 0) {
            result = null;
        } else {
            result = changeFilter(mFilterNumber);
        }

        return result;
    }

    /**
     * フィルタを変更する
     */
    private Drawable changeFilter(int i_filterId) {
        Drawable result = null;

        int stk_len = mAddStickerList.size();
        // The last entry of mImages is never visited. For example, 3 stickers and 5 images give
        // len = min(3, 4) = 3, so indexes 0 to 2 are processed.
        int img_len = mDecoFragment.mMainEditView.mImages.size() - 1;
        int len = Math.min(stk_len, img_len);

        for (int i = 0; i < len; i++) {
            // アノテーション全選択フィルタ原点選択
            if (mAddStickerList.get(i).pFilterFlg) {

                if (mAddStickerList.get(i).addFilterId != i_filterId) {
                    FilterManipulator filter = new FilterManipulator(
                            mActivity.getResources());
                    filter.setContext(mActivity);

                    //今選択されたものから回転記録を抜き取る処理
                    MainEditView.Img img = mDecoFragment.mMainEditView.mImages.get(i);
                    // Unselected images are left alone, but a FilterManipulator has already been
                    // built for them.
                    if (img.pSelectFlg) {
                        if (img.flipFlg) {
                            Log.v(TAG, "img is flip");
                            // The cast requires tmpDrawable to be a BitmapDrawable. A flipped
                            // image goes through setFlip first, so the filter works on the flipped
                            // pixels.
                            Bitmap bitmap = ((BitmapDrawable) img.getTmpDrawable()).getBitmap();
                            result = filter.getFilterDrawable(
                                    mDecoFragment.mMainEditView.setFlip(bitmap), i_filterId);
                        } else {
                            Log.v(TAG, "img is not flip");
                            result = filter.getFilterDrawable(
                                    img.getTmpDrawable(), i_filterId);
                        }
                    }
                }
            } else {
                FilterManipulator filter = new FilterManipulator(
                        mActivity.getResources());
                filter.setContext(mActivity);

                MainEditView.Img img = mDecoFragment.mMainEditView.mImages.get(i);
                if (img.pSelectFlg) {
                    // The bitmap is read before the flip check. The unflipped bitmap is the one
                    // kept as pOriginalPic.
                    Bitmap bitmap = ((BitmapDrawable) img.getTmpDrawable()).getBitmap();
                    if (img.flipFlg) {
                        Log.v(TAG, "img is flip");
                        result = filter.getFilterDrawable(
                                mDecoFragment.mMainEditView.setFlip(bitmap), i_filterId);
                    } else {
                        Log.v(TAG, "img is not flip");
                        result = filter.getFilterDrawable(
                                img.getTmpDrawable(), i_filterId);
                    }
                    mAddStickerList.get(i).pOriginalPic = bitmap;
                }

            }

        }

        // result holds the drawable from the last selected image in index order. It stays null
        // when no image qualifies.
        return result;
    }

    /**
     * APIコールが成功した時に実行される
     *
     * @param i_activity  メインビューのactivity
     * @param i_apiResult フィルタ適用結果のDrawable
     */
    protected void doSuccess(Activity i_activity, Drawable i_apiResult) {
        Log.v(TAG, "doSuccess");

        // The same bound as changeFilter, so the sticker entries and the images line up by index.
        int stk_len = mAddStickerList.size();
        int img_len = mDecoFragment.mMainEditView.mImages.size() - 1;
        int len = Math.min(stk_len, img_len);

        if (i_apiResult != null) {
            if (mFilterNumber != 0) {
                // Only the selected images receive the drawable and filter id.
                for (int i = 0; i < len; i++) {
                    // Each selected image gets the same drawable through afterFilteringDoSuccess.
                    // Its filter id is set even when the sticker entry below is skipped.
                    if (!mDecoFragment.mMainEditView.mImages.get(i).pSelectFlg) continue;
                    mDecoFragment.mMainEditView.mImages.get(i).addFilterId = mFilterNumber;
                    if (mAddStickerList.get(i).pFilterFlg) {
                        // An entry already showing this filter is skipped. For filter 3, a
                        // selected entry with pFilterFlg true and addFilterId 3 is left unchanged.
                        if (mAddStickerList.get(i).addFilterId != mFilterNumber) {
                            mDecoFragment.afterFilteringDoSuccess(i_apiResult);
                            mAddStickerList.get(i).addFilterId = mFilterNumber;
                            mDecoFragment.filter_menu_current(i);
                            mAddStickerList.get(i).pFilterFlg = true;
                        }
                    } else {
                        // An entry with no filter yet always takes the result. It is then marked
                        // as filtered and given the current menu position.
                        mDecoFragment.afterFilteringDoSuccess(i_apiResult);
                        mAddStickerList.get(i).addFilterId = mFilterNumber;
                        mDecoFragment.filter_menu_current(i);
                        mAddStickerList.get(i).pFilterFlg = true;
                    }
                }

            } else {
                for (int i = 0; i < len; i++) {
                    if (mAddStickerList.get(i).pFilterFlg) {
                        if (mAddStickerList.get(i).addFilterId != mFilterNumber) {
                            mDecoFragment.afterFilteringDoSuccess(i_apiResult);
							/* フィルタのリソースを元に戻す	*/
                            mDecoFragment.mMainEditView.mImages.get(i).addFilterId = mFilterNumber;
                            mAddStickerList.get(i).addFilterId = mFilterNumber;
                            mDecoFragment.filter_menu_current(i);
                            mAddStickerList.get(i).pFilterFlg = true;
                        }
                    } else {
                        mDecoFragment.afterFilteringDoSuccess(i_apiResult);
                        mDecoFragment.mMainEditView.mImages.get(i).addFilterId = mFilterNumber;
                        mAddStickerList.get(i).addFilterId = mFilterNumber;
                        mDecoFragment.filter_menu_current(i);
                        mAddStickerList.get(i).pFilterFlg = true;
                    }
                }

            }
        } else if (mFilterNumber == 0) {
            // Filter 0 restores the original picture; a non-zero filter without a result changes
            // nothing.
            for (int i = 0; i < len; i++) {
                // For each selected image, its own tmpDrawable is shown again and flipFlg is
                // cleared. Both filter ids are set to 0, and pFilterFlg is still set to true.
                if (mDecoFragment.mMainEditView.mImages.get(i).pSelectFlg) {
                    mDecoFragment.afterFilteringDoSuccess(mDecoFragment.mMainEditView.mImages.get(i).tmpDrawable);
                    //そして同時に回転記録も復元
                    mDecoFragment.mMainEditView.mImages.get(i).flipFlg = false;
                            /* フィルタのリソースを元に戻す	*/
                    mDecoFragment.mMainEditView.mImages.get(i).addFilterId = mFilterNumber;
                    mAddStickerList.get(i).addFilterId = mFilterNumber;
                    mDecoFragment.filter_menu_current(i);
                    mAddStickerList.get(i).pFilterFlg = true;

                }
            }

        }
    }

    /**
     * APIコールが失敗した時に実行される
     *
     * @param i_activity  メインビューのactivity
     * @param i_apiResult フィルタ適用結果のDrawable
     */

    protected void doFailure(Activity i_activity, Drawable i_apiResult) {
        // Only an OutOfMemoryError is reported as lack of memory.
        Log.e(TAG, "doFailure:" + mException);
        // An OutOfMemoryError shows the out-of-memory message. Any other caught exception shows
        // the generic apply-effect failure message.
        Toast.makeText(i_activity, mException instanceof OutOfMemoryError
                ? R.string.error_out_of_memory : R.string.error_failed_to_apply_effect,
                Toast.LENGTH_LONG).show();
    }
}

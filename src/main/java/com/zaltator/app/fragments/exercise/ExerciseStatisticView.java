/*
 * Fills a ListView with one ExerciseStatisticItem row per exercise mode of a StatisticResult.
 * setupValues rebuilds the row data in count order and notifies the adapter, whose getView binds
 * each row and tints its bar from a cycling color list.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

import java.util.ArrayList;
import java.util.Map;

public class ExerciseStatisticView
{
    private ListView mListView;
    private ArrayList<ItemData> mItemDataArray;
    private StatisticAdapter mStatisticAdapter;
    /**
     * Five bar colors picked by row position, so the sixth row reuses the first. Rows are sorted
     * by count, so a color follows the row's rank, not the exercise.
     */
    private static int[] COLOR_IDS = {
            R.color.color_progressBar_walking,
            R.color.color_progressBar_jogging,
            R.color.color_progressBar_running,
            R.color.color_progressBar_ridding,
            R.color.color_progressBar_climbing};

    public static class ItemData {
        public CharSequence title;
        public int count;
        public int percent;
    }

    public ExerciseStatisticView(ListView listView) {
        this.mItemDataArray = new ArrayList<>();
        this.mListView = listView;
        this.mStatisticAdapter = new StatisticAdapter();
        this.mListView.setAdapter(mStatisticAdapter);
    }

    private Context getContext() {
        return mListView.getContext();
    }

    /**
     * result must not be null, but the query helper reports an empty span as null, so callers must
     * handle that case first. Adapter data changes belong on the main thread, and the helper's
     * listener runs on a worker thread.
     */
    public void setupValues(ExerciseQueryHelper.StatisticResult result) {
        this.mItemDataArray.clear();
        int count = result.totalExerciseCount;

        for (Map.Entry<Integer,Integer> entry : result.sortedEntries()) {
            ItemData item = new ItemData();
            if (S_Tools.is_S_OR_Z) {
                item.title = ExerciseUtility.exerciseName(getContext(), entry.getKey());
            }else{
                item.title = ExerciseUtility.S_exerciseName(getContext(),  entry.getKey());
            }

            item.count = entry.getValue();
            // Rounded share of the total: 3 of 8 gives 37.5, shown as 38. A zero total gives 0
            // instead of dividing by zero. The total also counts modes that have no row, so the
            // percentages can add up to less than 100.
            if (count == 0) {
                item.percent = 0;
            }
            else item.percent = Math.round(entry.getValue()/(float) count*100);
            mItemDataArray.add(item);
        }

        this.mStatisticAdapter.notifyDataSetChanged();
    }

    private class StatisticAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemDataArray == null ? 0 : mItemDataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemDataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are only created here, as ExerciseStatisticItem, so a recycled view can be cast
            // back.
            if (convertView == null) {
                convertView = new ExerciseStatisticItem(parent.getContext());
            }
            ItemData item = (ItemData) getItem(position);
            ExerciseStatisticItem statisticItem = (ExerciseStatisticItem) convertView;
            statisticItem.setTitle(item.title);
            statisticItem.setCount(item.count);
            statisticItem.setProgress(item.percent);
            int colorId = COLOR_IDS[position % COLOR_IDS.length];
            statisticItem.setProgressBarTint(ContextCompat.getColor(getContext(), colorId));
            return convertView;
        }
    }
}

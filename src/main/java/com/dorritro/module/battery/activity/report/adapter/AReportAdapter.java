package com.dorritro.module.battery.activity.report.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.dorritro.lib.core.db.entity.ReportEntity;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the report lists: the rows the user selected, keyed by the report's create_time, and the
 * listener told of each selection change.
 */
public abstract class AReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final HashMap<Long, ReportEntity> selectItems = new HashMap<>();

    private ItemOnClickListener listener;

    public HashMap<Long, ReportEntity> getSelectItems() {
        return selectItems;
    }

    public ItemOnClickListener getListener() {
        return listener;
    }

    public void setListener(ItemOnClickListener listener) {
        this.listener = listener;
    }

    public abstract void refresh(List<ReportEntity> datas);

    public abstract void add(List<ReportEntity> datas);

    public abstract void deleteSelectItems();

    public abstract void selectAll();

    public abstract void unSelectAll();

    /** Receives the clicked position, whether any row is selected, and whether all are. */
    public interface ItemOnClickListener {
        void onClick(int position, boolean hasSelect, boolean hasAllSelect);
    }
}

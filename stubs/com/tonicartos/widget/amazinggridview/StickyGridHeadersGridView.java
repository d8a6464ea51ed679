/*
 * Stand-in for StickyGridHeaders' grid view (the project's renamed copy of the library): a plain
 * GridView that shows the headers a StickyGridHeadersSimpleAdapter gives, each on its own row
 * above its section, scrolling with the items (headers are never sticky here). Listeners and
 * the checked-item calls see the adapter's own positions, as with the library.
 */
package com.tonicartos.widget.amazinggridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapterWrapper mWrapper;
    /**
     * Not initialised in its declaration: GridView's constructor sets it through setNumColumns.
     */
    private int mNumColumns;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A header is drawn across the whole row, wider than its own cell.
        setClipChildren(false);
    }

    /**
     * Kept for the library's API; headers scroll with the items either way.
     */
    public void setAreHeadersSticky(boolean sticky) {
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mNumColumns = numColumns;
        if (mWrapper != null) {
            mWrapper.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            mWrapper = new HeadersAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(mWrapper);
        } else {
            mWrapper = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener == null) {
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                return itemPosition >= 0 && listener.onItemLongClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(toGridPosition(position), value);
    }

    @Override
    public boolean isItemChecked(int position) {
        return super.isItemChecked(toGridPosition(position));
    }

    private int toItemPosition(int gridPosition) {
        return mWrapper == null ? gridPosition : mWrapper.toItemPosition(gridPosition);
    }

    private int toGridPosition(int itemPosition) {
        return mWrapper == null ? itemPosition : mWrapper.toGridPosition(itemPosition);
    }

    /**
     * Lays the adapter's items out in rows: every section starts with a row holding its header
     * and empty cells, and its last row is filled up with empty cells.
     */
    private class HeadersAdapterWrapper extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_FILLER = 2;

        private final StickyGridHeadersSimpleAdapter mAdapter;
        private final List<int[]> mCells = new ArrayList<>();
        private final List<Integer> mItemToGrid = new ArrayList<>();

        HeadersAdapterWrapper(StickyGridHeadersSimpleAdapter adapter) {
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    build();
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        private void build() {
            mCells.clear();
            mItemToGrid.clear();
            int count = mAdapter.getCount();
            for (int position = 0; position < count; position++) {
                if (position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1)) {
                    fillRow();
                    mCells.add(new int[]{TYPE_HEADER, position});
                    fillRow();
                }
                mItemToGrid.add(mCells.size());
                mCells.add(new int[]{TYPE_ITEM, position});
            }
            fillRow();
        }

        private void fillRow() {
            // In this stub a column count of zero or less, such as GridView's AUTO_FIT, lays the
            // cells out as one column, while the library works out the real count from the
            // measured width.
            int columns = mNumColumns > 0 ? mNumColumns : 1;
            while (mCells.size() % columns != 0) {
                mCells.add(new int[]{TYPE_FILLER, -1});
            }
        }

        int toItemPosition(int gridPosition) {
            if (gridPosition < 0 || gridPosition >= mCells.size()) {
                return -1;
            }
            int[] cell = mCells.get(gridPosition);
            return cell[0] == TYPE_ITEM ? cell[1] : -1;
        }

        int toGridPosition(int itemPosition) {
            return itemPosition >= 0 && itemPosition < mItemToGrid.size() ? mItemToGrid.get(itemPosition) : itemPosition;
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int[] cell = mCells.get(position);
            return cell[0] == TYPE_ITEM ? mAdapter.getItem(cell[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] cell = mCells.get(position);
            return cell[0] == TYPE_ITEM ? mAdapter.getItemId(cell[1]) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] cell = mCells.get(position);
            return cell[0] == TYPE_ITEM && mAdapter.isEnabled(cell[1]);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = mCells.get(position);
            switch (cell[0]) {
                case TYPE_ITEM:
                    return mAdapter.getItemViewType(cell[1]);
                case TYPE_HEADER:
                    return mAdapter.getViewTypeCount();
                default:
                    return mAdapter.getViewTypeCount() + 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = mCells.get(position);
            switch (cell[0]) {
                case TYPE_ITEM:
                    return mAdapter.getView(cell[1], convertView, parent);
                case TYPE_HEADER:
                    HeaderCell headerCell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                    View header = mAdapter.getHeaderView(cell[1], headerCell.getChildCount() > 0 ? headerCell.getChildAt(0) : null, headerCell);
                    if (headerCell.getChildCount() == 0 || headerCell.getChildAt(0) != header) {
                        headerCell.removeAllViews();
                        headerCell.addView(header);
                    }
                    return headerCell;
                default:
                    return convertView != null ? convertView : new View(getContext());
            }
        }
    }

    /**
     * Grid cell holding a header: it takes one column's width in the grid but lays its header
     * out across the grid's full width.
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int rowWidth = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (getChildCount() > 0) {
                View header = getChildAt(0);
                header.measure(MeasureSpec.makeMeasureSpec(Math.max(rowWidth, cellWidth), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
            }
            setMeasuredDimension(cellWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View header = getChildAt(0);
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            }
        }
    }
}
